// Stand-in for the Accessories mod's AccessoriesContainer: the slots of one slot type, worn and cosmetic.
package io.wispforest.accessories.api;

import java.util.StringJoiner;
import net.minecraft.class_1277;
import net.minecraft.class_1799;

public final class AccessoriesContainer {
    private final class_1277 accessories, cosmetics;

    AccessoriesContainer(String name, int size) { accessories = new Slots(name, size); cosmetics = new Slots(name + " (cosmetic)", size); }

    public class_1277 getAccessories() { return accessories; }
    public class_1277 getCosmeticAccessories() { return cosmetics; }

    /** Slots that print what they hold when that changes, as the mod shows what a player wears. */
    private static final class Slots extends class_1277 {
        private final String name;
        private String shown;

        Slots(String name, int size) { super(size); this.name = name; shown = contents(); }

        @Override public void method_5431() {
            String now = contents();
            if (!now.equals(shown)) System.out.println("[Accessories] " + name + " slots: " + now);
            shown = now;
        }

        private String contents() {
            StringJoiner j = new StringJoiner(", ");
            for (class_1799 s : items) j.add(s.method_7960() ? "empty" : s.method_7947() + " " + s.method_7909());
            return j.toString();
        }
    }
}

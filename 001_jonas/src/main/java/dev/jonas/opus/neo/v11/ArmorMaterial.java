/*
 * Holds armor stats keyed by ArmorItem.Type and converts them on demand into a class_1741 through
 * toNew, which ArmorItem's constructor calls. Materials wraps a material factory so that it is
 * built at most once.
 */
package dev.jonas.opus.neo.v11;

import com.google.common.base.Suppliers;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_10191;
import net.minecraft.class_1741;
import net.minecraft.class_1856;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8051;

public record ArmorMaterial(
        Map<ArmorItem.Type, Integer> defense,
        int enchantmentValue,
        Object equipSound,
        Supplier<class_1856> repair,
        List<Layer> layers,
        float toughness,
        float knockbackResistance
) {
    public int getDefense(ArmorItem.Type t) {
        // A Type with no entry in defense yields 0.
        return defense.getOrDefault(t, 0);
    }

    public class_1741 toNew(int durability) {
        Map<class_8051, Integer> map = new EnumMap<>(class_8051.class);
        // Each ArmorItem.Type key is replaced by its own class_8051; the five constants hold
        // distinct values, so no entry overwrites another.
        defense.forEach((type, value) -> map.put(type.type, value));
        // An equipSound that is already a class_6880 is used as is; any other value is cast to
        // class_3414 and wrapped by method_40223, so any other type throws ClassCastException.
        @SuppressWarnings("unchecked") class_6880<class_3414> sound =
                equipSound instanceof class_6880<?> h ? (class_6880<class_3414>) h : class_6880.method_40223((class_3414) equipSound);

        // Only the first layer's id is used, for both the repair tag and the class_5321 key, and
        // an empty layers list throws IndexOutOfBoundsException. If method_12832() gives "steel",
        // the tag path becomes "repairs_steel".
        class_2960 id = layers.get(0).id();
        return new class_1741(
                durability,
                map,
                enchantmentValue,
                sound,
                toughness,
                knockbackResistance,
                class_6862.method_40092(class_7924.field_41197, class_2960.method_60655(id.method_12836(), "repairs_" + id.method_12832())),
                class_5321.method_29179(class_10191.field_55214, id)
        );
    }

    public record Layer(class_2960 id) {
    }

    public static final class Materials {
        public Supplier<ArmorMaterial> register(String name, Supplier<ArmorMaterial> make) {
            // Suppliers.memoize calls make once, on the first get, and returns that same value
            // afterwards.
            return Suppliers.memoize(make::get);
        }

        public void register(Object bus) {
        }
    }
}

/*
 * Reads worn stacks out of the Accessories or Trinkets mod and puts stacks back, reaching each
 * mod's API only through methods looked up by name. The first public call runs a one-time lookup
 * that enables at most one backend, preferring Accessories. Both public methods then build a map
 * from string keys to containers: snapshot walks it to record each non-empty slot as a Slot plus a
 * copied stack, and put uses it to find the one container a Slot points at. A Slot's type is the
 * container key without its cosmetic suffix, so both methods must agree on that key format.
 */
package dev.jonas.remains;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1263;
import net.minecraft.class_1309;
import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * Reads and refills the Accessories or Trinkets slots. Both mods are optional, so every call goes through reflection and quietly does nothing when neither is installed.
 */
public final class CuriosLink {

    private CuriosLink() {}

    /** One worn slot: the container key it belongs to, which index, and whether it is a cosmetic one. */
    public record Slot(String type, int index, boolean cosmetic) {
        /**
         * Encodes the slot as one string; for example, type "a:ring", index 2, cosmetic gives
         * "a:ring#2#c", which of reads back.
         */
        public String key() {
            return type + "#" + index + (cosmetic ? "#c" : "");
        }

        /**
         * Splits on '#': "a:ring#2" gives a non-cosmetic slot at index 2 and "a:ring#2#c" a
         * cosmetic one, while "a:ring" or "a:ring#x" give null. Any third part other than "c" is
         * read as non-cosmetic.
         */
        public static @Nullable Slot of(String key) {
            String[] k = key.split("#");
            if (k.length < 2) {
                return null;
            }
            try {
                return new Slot(k[0], Integer.parseInt(k[1]), k.length > 2 && k[2].equals("c"));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** A stack together with the worn slot it sat in. */
    public record Held(Slot slot, class_1799 stack) {}

    // The APIs are loaded through reflection so neither mod is needed to play.
    private static boolean tried;
    /**
     * At most one of these ends up true, because Trinkets is probed only when Accessories is
     * absent or failed to resolve. Every other method picks its backend from these two flags.
     */
    private static boolean accessories;
    private static boolean trinkets;
    private static Method accGet;
    private static Method accContainers;
    private static Method accStacks;
    private static Method accCosmetics;
    private static Method trkGet;
    private static Method trkInventory;

    /**
     * The body runs once per process: tried is set before any lookup, so a failed lookup is never
     * retried.
     */
    private static void ready() {
        if (tried) {
            return;
        }
        tried = true;
        FabricLoader fl = FabricLoader.getInstance();
        if (fl.isModLoaded("accessories")) {
            try {
                Class<?> cap = Class.forName("io.wispforest.accessories.api.AccessoriesCapability");
                accGet = cap.getMethod("get", class_1309.class);
                accContainers = cap.getMethod("getContainers");
                Class<?> container = Class.forName("io.wispforest.accessories.api.AccessoriesContainer");
                accStacks = container.getMethod("getAccessories");
                accCosmetics = container.getMethod("getCosmeticAccessories");
                accessories = true;
            } catch (Throwable t) {
                // The jar is there but its API did not line up; whatever is slotted just goes into the ordinary inventory.
                RemainsMod.LOG.warn("Accessories is installed but its API could not be reached; its items will go into the inventory", t);
            }
        }
        if (!accessories && fl.isModLoaded("trinkets")) {
            try {
                trkGet = Class.forName("dev.emi.trinkets.api.TrinketsApi").getMethod("getTrinketComponent", class_1309.class);
                trkInventory = Class.forName("dev.emi.trinkets.api.TrinketComponent").getMethod("getInventory");
                trinkets = true;
            } catch (Throwable t) {
                RemainsMod.LOG.warn("Trinkets is installed but its API could not be reached; its items will go into the inventory", t);
            }
        }
    }

    /**
     * Keys are "a:<container>" and "a:<container>#c" for the normal and cosmetic Accessories
     * containers, or "t:<group>/<slot>" for Trinkets. The linked map keeps the order in which the
     * mod's own maps iterate. Reflection failures propagate to the caller, and an entity without a
     * capability or component yields an empty map.
     */
    private static Map<String, class_1263> containers(class_1309 e) throws Exception {
        Map<String, class_1263> out = new LinkedHashMap<>();
        if (accessories) {
            Object cap = accGet.invoke(null, e);
            if (cap == null) {
                return out;
            }
            for (Map.Entry<?, ?> en : ((Map<?, ?>) accContainers.invoke(cap)).entrySet()) {
                out.put("a:" + en.getKey(), (class_1263) accStacks.invoke(en.getValue()));
                out.put("a:" + en.getKey() + "#c", (class_1263) accCosmetics.invoke(en.getValue()));
            }
        } else if (trinkets) {
            // The Trinkets lookup returns an Optional, which is empty when the entity has no
            // component.
            Object comp = ((Optional<?>) trkGet.invoke(null, e)).orElse(null);
            if (comp == null) {
                return out;
            }
            for (Map.Entry<?, ?> group : ((Map<?, ?>) trkInventory.invoke(comp)).entrySet()) {
                for (Map.Entry<?, ?> slot : ((Map<?, ?>) group.getValue()).entrySet()) {
                    out.put("t:" + group.getKey() + "/" + slot.getKey(), (class_1263) slot.getValue());
                }
            }
        }
        return out;
    }

    /** Every worn stack, copied, with where it was. */
    public static List<Held> snapshot(class_1309 e) {
        List<Held> out = new ArrayList<>();
        ready();
        if (!accessories && !trinkets) {
            return out;
        }
        try {
            for (Map.Entry<String, class_1263> en : containers(e).entrySet()) {
                // Only the "#c" suffix marks a cosmetic container; stripping its two characters
                // gives back the type that put appends the suffix to again.
                boolean cos = en.getKey().endsWith("#c");
                String type = cos ? en.getKey().substring(0, en.getKey().length() - 2) : en.getKey();
                class_1263 c = en.getValue();
                if (c == null) {
                    continue;
                }
                for (int i = 0; i < c.method_5439(); i++) {
                    class_1799 st = c.method_5438(i);
                    if (!st.method_7960()) {
                        out.add(new Held(new Slot(type, i, cos), st.method_7972()));
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure ends the walk, but the stacks gathered before it are still returned.
            RemainsMod.LOG.debug("Could not read accessory slots", t);
        }
        return out;
    }

    /** Puts a stack back into a worn slot. False just means it could not be slotted. */
    public static boolean put(class_1309 e, Slot slot, class_1799 stack) {
        ready();
        if (!(accessories || trinkets) || stack.method_7960()) {
            return false;
        }
        try {
            class_1263 c = containers(e).get(slot.type() + (slot.cosmetic() ? "#c" : ""));
            // Refuses a missing container, an index past its end, or a slot that already holds
            // something, so put never replaces a worn stack.
            if (c == null || slot.index() >= c.method_5439() || !c.method_5438(slot.index()).method_7960()) {
                return false;
            }
            c.method_5447(slot.index(), stack);
            c.method_5431();
            return true;
        } catch (Throwable t) {
            RemainsMod.LOG.debug("Could not put an item back into an accessory slot", t);
            return false;
        }
    }
}

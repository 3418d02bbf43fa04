package dev.jonas.remains.opus.beast;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Maps bestiary boss trophies to the relic items made from them.
 */
public final class Relics {
    private Relics() {}

    /** trophy path → relic path, both in the bestiary namespace. */
    private static final Map<String, String> FROM = Map.of(
            "ember_heart_core", "molten_effigy",
            "colossus_heart", "glacier_fist",
            "sand_maw_tooth", "maw_cloak",
            "deep_mother_ink", "deep_pearl",
            "lightning_antler", "storm_crown",
            "trap_crown_nectar", "crown_seed");

    /** The relic for a bestiary trophy — null for anything else or if the relic isn't registered. */
    @Nullable
    public static class_1792 of(class_1792 trophy) {
        class_2960 id = class_7923.field_41178.method_10221(trophy);
        // Only the bestiary namespace is looked up. FROM is a Map.of, so a repeated trophy key
        // fails when the class loads.
        String made = id.method_12836().equals("bestiary") ? FROM.get(id.method_12832()) : null;
        if (made == null) return null;
        class_1792 found = class_7923.field_41178.method_63535(class_2960.method_60655("bestiary", made));
        // The registry's fallback item for a missing id is treated as not registered.
        return found == class_1802.field_8162 ? null : found;
    }
}

package dev.jonas.remains;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_173;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8567;

/** Butchering a dead animal's corpse with a knife.

 Knives are recognised by item tags, not classes. A knife empties the corpse and leaves bones; butchery's
 knives and cleavers also roll butchery's carcass loot table for the animal, and when that yields anything
 the carcass drops and the corpse block is removed. */
public final class Butchering {
    private Butchering() {}

    /**
     * A tag that no loaded mod defines simply matches nothing.
     */
    private static final List<class_6862<class_1792>> KNIVES = List.of(
            tag("farmersdelight:tools/knives"),
            tag("c:tools/knife"),
            tag("c:tools/knives"),
            tag("butchery:knives"),
            tag("butchery:cleaver"));

    /**
     * A subset of KNIVES; only these roll a carcass table.
     */
    private static final List<class_6862<class_1792>> BUTCHERY = List.of(
            tag("butchery:knives"),
            tag("butchery:cleaver"));

    /** Entity paths whose butchery carcass table is named after a variant instead. */
    private static final Map<String, String> CARCASS = Map.of(
            "mooshroom", "redmooshroom", "llama", "brown_llama",
            "trader_llama", "brown_llama", "axolotl", "blue_axolotl", "cat", "tabby", "horse", "regular_brown");

    private static class_6862<class_1792> tag(String id) {
        return class_6862.method_40092(class_7924.field_41197, class_2960.method_60654(id));
    }

    public static boolean knife(class_1799 stack) {
        for (class_6862<class_1792> t : KNIVES) if (stack.method_31573(t)) return true;
        return false;
    }

    private static boolean butcherys(class_1799 stack) {
        for (class_6862<class_1792> t : BUTCHERY) if (stack.method_31573(t)) return true;
        return false;
    }

    /** @return whether a freshly dropped butchery carcass or corpse item lies around the dead entity. */
    public static boolean carcassTaken(class_1309 dead) {
        if (!(dead.method_73183() instanceof class_3218 level)) return false;
        return !level.method_8390(class_1542.class, dead.method_5829().method_1014(2.0), item -> {
            if (item.field_6012 > 1) return false;
            class_2960 id = class_7923.field_41178.method_10221(item.method_6983().method_7909());
            return id.method_12836().equals("butchery")
                    && (id.method_12832().contains("carcass") || id.method_12832().contains("corpse"));
        }).isEmpty();
    }

    /** Butcher an animal corpse that has not yet reached {@link CorpseStage#TATTERED}.
     *
     * @return whether the corpse was butchered. */
    public static boolean butcher(class_3218 level, class_2338 pos, class_2680 state, CorpseBlockEntity corpse,
            class_1657 player, class_1799 knife) {
        // Stage is compared by ordinal, so this depends on TATTERED's position in CorpseStage's
        // declaration order.
        if (!corpse.isMob() || !Animals.is(corpse.mobKind())
                || state.method_11654(CorpseBlock.STAGE).ordinal() >= CorpseStage.TATTERED.ordinal()) return false;

        corpse.unpack(player);
        boolean cleaver = butcherys(knife);
        // Rolled before the corpse is cleared. Plain knives always get an empty list and so leave
        // bones.
        List<class_1799> carcass = cleaver ? carcass(level, corpse.mobKind()) : List.of();
        // Drop everything the corpse held.
        for (class_1799 loot : corpse.everything()) class_2248.method_9577(level, pos, loot.method_7972());
        corpse.clearAll();
        level.method_8396(null, pos, class_3417.field_14975, class_3419.field_15248, 1.0F, 0.7F);
        level.method_8396(null, pos, class_3417.field_15095, class_3419.field_15248, 0.8F, 0.6F);
        // Every successful butchering costs the knife one point of damage.
        knife.method_7970(1, player, class_1304.field_6173);

        if (!carcass.isEmpty()) {
            // The carcass drops as items and the corpse block goes.
            for (class_1799 item : carcass) class_2248.method_9577(level, pos, item);
            level.method_8650(pos, false);
        } else {
            // Without a carcass the corpse stays as bones, and its timer restarts from this tick.
            corpse.setSince(level.method_75260());
            corpse.sync();
            // Flag 3 updates neighbours and sends the change to clients.
            level.method_8652(pos, state.method_11657(CorpseBlock.STAGE, CorpseStage.BONES), 3);
        }
        return true;
    }

    /** Rolls butchery's carcass loot table for the kind; empty when there is none. */
    private static List<class_1799> carcass(class_3218 level, String kind) {
        // Only the path is used, so kinds from different namespaces that share a path share a
        // table.
        String path = class_2960.method_60654(kind).method_12832();
        // For example, horse looks up butchery:blocks/regular_brown_carcass_loot.
        path = CARCASS.getOrDefault(path, path);
        class_5321<class_52> key = class_5321.method_29179(class_7924.field_50079,
                class_2960.method_60655("butchery", "blocks/" + path + "_carcass_loot"));
        class_52 table = level.method_8503().method_58576().method_58295(key);
        // A key with no table yields field_948, which is compared by identity and treated as no
        // carcass.
        return table == class_52.field_948 ? List.of()
                : table.method_51878(new class_8567.class_8568(level).method_51875(class_173.field_1175));
    }
}

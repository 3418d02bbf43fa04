package dev.jonas.opus.forge.common;

import net.minecraft.class_1832;
import net.minecraft.class_2680;
import net.minecraft.class_3481;

/** Minimal {@code net.minecraftforge.common.TierSortingRegistry} shim. */
public final class TierSortingRegistry {

    private TierSortingRegistry() {}

    /** Vanilla-equivalent tier check: does {@code tier} suffice to harvest {@code state}? */
    public static boolean isCorrectTierForDrops(class_1832 tier, class_2680 state) {
        // The tags are checked in this order and the first match decides. A state in none of them
        // needs 0, so every tier passes.
        int need = state.method_26164(class_3481.field_33717) ? 3
                : state.method_26164(class_3481.field_33718) ? 2
                : state.method_26164(class_3481.field_33719) ? 1
                : 0;
        return tier.method_8024() >= need;
    }
}

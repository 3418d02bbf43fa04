package dev.jonas.remains.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_7059;
import net.minecraft.class_7869;
import net.minecraft.class_7924;

/**
 * Tells whether a structure placement lies too close to a configured town, by a configured
 * number of chunks.
 */
public final class Towns {
    private Towns() {}

    /** Structure sets to keep clear of towns. */
    private static final class_6862<class_7059> AWAY =
            class_6862.method_40092(class_7924.field_41248, class_2960.method_60655("remains", "away_from_towns"));
    /** Structure sets that constitute a town that must be avoided. */
    private static final class_6862<class_7059> TOWNS =
        class_6862.method_40092(class_7924.field_41248, class_2960.method_60655("remains", "towns"));

    /** How many chunks must separate a placement from a configured town. */
    private static final int CHUNKS = 6;

    /** What to know of a structure state, computed once and remembered. */
    private static final Map<class_7869, Known> KNOWN =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** A structure state, distilled down to the placements to check and the towns to avoid. */
    private record Known(Set<class_6874> away, List<class_6880<class_7059>> towns) {}

    /**
     * Whether the placement at the given chunk is close enough to a configured town to be unfit.
     * Placements not tagged to stay away from towns are never too near.
     */
    public static boolean tooNear(class_7869 state, class_6874 placement, int x, int z) {
        // Weak keys let an entry go once its state is unreachable; the synchronized map runs know
        // under its lock, so each state is distilled once even across threads.
        var k = KNOWN.computeIfAbsent(state, Towns::know);
        // Untagged placements return before any town is looked at.
        if (!k.away().contains(placement)) return false;
        for (var t : k.towns())
            if (state.method_46709(t, x, z, CHUNKS)) return true;
        return false;
    }

    /** Collect the tagged placements and town structure sets of a structure state. */
    private static Known know(class_7869 state) {
        // Membership is by reference, so a placement only matches when it is the very instance
        // held by one of the state's structure sets; an equal copy is not found.
        Set<class_6874> away = Collections.newSetFromMap(new IdentityHashMap<>());
        List<class_6880<class_7059>> towns = new ArrayList<>();
        for (var set : state.method_46697()) {
            // A set carrying both tags lands in both collections.
            if (set.method_40220(AWAY)) away.add(set.comp_349().comp_511());
            if (set.method_40220(TOWNS)) towns.add(set);
        }
        return new Known(away, towns);
    }
}

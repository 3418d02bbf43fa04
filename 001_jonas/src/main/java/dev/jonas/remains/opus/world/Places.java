/*
 * Finds the nearest structure of a given set to a position by combining two searches. Structures
 * listed in the registry entry named remains:places are located through RoadsApi.nearestPlace. All
 * other structures go to one chunk-generator search with a radius capped at 48. The closer result,
 * compared with method_10262 from the start position, is returned, or null when neither search
 * finds one.
 */
package dev.jonas.remains.opus.world;

import com.mojang.datafixers.util.Pair;

import dev.jonas.roads.api.RoadsApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7924;

public final class Places {
    public static final int RINGS = 3;

    private Places() {}

    /** The nearest of the given structures: listed ones through the road index, the rest by the generator's search. */
    @Nullable
    public static Pair<class_2338, class_6880<class_3195>> nearest(class_3218 level, class_6885<class_3195> set, class_2338 from) {
        // Uses a default radius of 16.
        return nearest(level, set, from, 16);
    }

    @Nullable
    public static Pair<class_2338, class_6880<class_3195>> nearest(class_3218 level, class_6885<class_3195> set, class_2338 from, int radius) {
        // If there is no entry for that id, dot is null and every structure falls through to the
        // generator search.
        var dot = level.method_30349().method_30530(class_7924.field_41248)
                .method_63535(class_2960.method_60655("remains", "places"));
        Set<class_6880<class_3195>> grid = new HashSet<>();
        if (dot != null) for (var e : dot.comp_510()) grid.add(e.comp_512());
        Pair<class_2338, class_6880<class_3195>> best = null;
        List<class_6880<class_3195>> rest = new ArrayList<>();
        for (var h : set) {
            // Structures without a registry key are skipped entirely and neither search looks for
            // them.
            var id = h.method_40230().map(key -> key.method_29177()).orElse(null);
            if (id == null) continue;
            if (!grid.contains(h)) {
                rest.add(h); // not in the places set: only the generator's search can find these
                continue;
            }
            // Each listed structure is looked up on its own, three rings out.
            var at = RoadsApi.nearestPlace(level, from, id, 3);
            if (at != null && (best == null || at.method_10262(from) < best.getFirst().method_10262(from)))
                best = Pair.of(at, h);
        }
        if (!rest.isEmpty())
            try {
                // All remaining structures are searched together in a single call.
                var hit = level.method_14178().method_12129().method_12103(
                        level, class_6885.method_40242(rest), from, Math.min(48, radius), false);
                if (hit != null && (best == null || hit.getFirst().method_10262(from) < best.getFirst().method_10262(from)))
                    best = hit;
            } catch (RuntimeException ignored) {} // a failed search leaves the best found so far
        return best;
    }

    @Nullable
    public static class_2338 nearest(class_3218 level, class_6862<class_3195> tag, class_2338 from, int radius) {
        var set = level.method_30349().method_30530(class_7924.field_41246).method_46733(tag);
        // A tag with no entries in the registry gives null without any search.
        if (set.isEmpty()) return null;
        var hit = nearest(level, set.get(), from, radius);
        return hit == null ? null : hit.getFirst();
    }
}

package dev.jonas.remains.opus.world.grand;

import com.mojang.datafixers.util.Pair;

import dev.jonas.remains.world.RemainsStructure;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2919;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_5820;
import net.minecraft.class_6872;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7059;
import net.minecraft.class_7869;
import net.minecraft.class_7924;

/**
 * Faster /locate for Remains structures on random-spread placements.
 *
 * <p>Walks the placement grid in rings of cells around the start, takes each cell's candidate
 * chunk and tests in parallel whether the structure would generate there. Any list holding a
 * structure that is not a Remains structure, or a placement other than random spread or
 * {@link NearSpawn}, is left to vanilla's search.
 */
public final class FastLocate {
    private FastLocate() {
    }

    /**
     * Sentinel: fast path does not apply; the caller should run vanilla's spiral. Distinct from
     * {@code null}, which means "searched and nothing nearby".
     */
    public static final Object PASS = new Object();

    /**
     * The accelerated search.
     *
     * @return {@link #PASS} to decline; otherwise the nearest hit as {@code Pair(pos, structure)},
     *     or {@code null} when nothing lies within the radius. Typed as {@code Object} so that
     *     {@link #PASS} fits; {@link #cast} reads a hit.
     */
    public static Object find(class_3218 level, class_6885<class_3195> structures,
                              class_2338 from, int radius) {
        class_7869 state = level.method_14178().method_46642();
        List<Pair<class_6872, class_6880<class_3195>>> spread = new ArrayList<>();
        boolean any = false;
        for (class_6880<class_3195> s : structures) {
            if (!(s.comp_349() instanceof RemainsStructure)) {
                return PASS; // Only Remains structures take the fast path.
            }
            for (class_6874 p : state.method_46708(s)) {
                if (p instanceof class_6872 r) {
                    spread.add(Pair.of(r, s));
                    any = true;
                } else if (!(p instanceof NearSpawn)) {
                    return PASS; // Any other placement kind: vanilla.
                }
            }
        }
        if (!any) {
            return PASS;
        }

        // Radius counts chunks, as it is divided by the grid step sp below; it never goes under
        // 200.
        radius = Math.max(radius, 200);
        // Chunk coordinates of the start; the shift floors negatives, so block -1 is chunk -1.
        int cx = from.method_10263() >> 4;
        int cz = from.method_10260() >> 4;
        long seed = state.method_46714();
        Pair<class_2338, class_6880<class_3195>> best = null;
        double bestD = Double.MAX_VALUE;
        int rings = 0;
        for (var e : spread) {
            // Rings needed = radius / sp + 1, e.g. 200 / 32 + 1 = 7; the placement reaching
            // furthest sets the count.
            rings = Math.max(rings, radius / Math.max(1, e.getFirst().method_41632()) + 1);
        }
        // Walk rings outward; once there is a hit, a placement's ring is skipped when none of
        // its cells can lie nearer than that hit.
        for (int ring = 0; ring <= rings; ring++) {
            // Collect ring cells first, then generate structure chunks in parallel, then score.
            List<Candidate> cands = new ArrayList<>();
            for (var e : spread) {
                class_6872 p = e.getFirst();
                int sp = p.method_41632();
                if (ring > radius / sp + 1) {
                    continue; // This ring lies beyond the radius for this placement.
                }
                double near = Math.max(0, (ring - 1) * sp - 1) * 16.0;
                if (best != null && near * near > bestD) {
                    continue; // No cell of this ring can beat the current hit.
                }
                // floorDiv keeps negative chunks in the right cell: chunk -1 with sp 32 is cell
                // -1, not 0.
                int gx = Math.floorDiv(cx, sp);
                int gz = Math.floorDiv(cz, sp);
                for (int i = -ring; i <= ring; i++) {
                    for (int j = -ring; j <= ring; j++) {
                        // Only the ring's border cells, at Chebyshev distance ring: 1 cell for
                        // ring 0, 8 * ring after that.
                        if (Math.max(Math.abs(i), Math.abs(j)) == ring) {
                            class_1923 c = p.method_40169(seed, (gx + i) * sp, (gz + j) * sp);
                            cands.add(new Candidate(c, e.getSecond(), p));
                        }
                    }
                }
            }
            // Runs generates concurrently, which is why SETS is a synchronized map.
            List<Candidate> hits = cands.parallelStream()
                    .filter(c -> generates(level, state, c)).toList();
            for (Candidate h : hits) {
                class_2338 at = h.placement().method_41636(h.chunk());
                // Compared at the hit's own height, so only horizontal distance decides.
                double d = at.method_10262(new class_2338(
                        from.method_10263(), at.method_10264(), from.method_10260()));
                if (d < bestD) {
                    bestD = d;
                    best = Pair.of(at, h.structure());
                }
            }
        }
        return best == null ? null : best;
    }

    private record Candidate(class_1923 chunk, class_6880<class_3195> structure, class_6874 placement) {
    }

    /// Whether the candidate's structure would generate at its chunk, taking the weighted pick
    /// of its structure set into account.
    private static boolean generates(class_3218 level, class_7869 state, Candidate c) {
        try {
            if (!c.placement().method_41639(state,
                    c.chunk().field_9181, c.chunk().field_9180)) {
                return false;
            }
            class_7059 set = setOf(level, c.placement());
            if (set == null || set.comp_510().size() <= 1) {
                // A lone structure needs no weighted pick.
                return valid(level, state, c.chunk(), c.structure().comp_349());
            }
            // Weighted draw without replacement, seeded per chunk: the first drawn entry whose
            // structure test passes is the one that generates.
            List<class_7059.class_7060> list = new ArrayList<>(set.comp_510());
            // Seeded from the world seed and the chunk coordinates, so the draw is the same for
            // every search of this chunk.
            class_2919 r = new class_2919(new class_5820(0));
            r.method_12663(state.method_46714(), c.chunk().field_9181, c.chunk().field_9180);
            int total = 0;
            for (var e2 : list) {
                total += e2.comp_513();
            }
            while (!list.isEmpty()) {
                // Picks entry k by weight: weights 3 and 1 give k = 0 for j in 0..2 and k = 1 for
                // j = 3.
                int j = r.method_43048(total);
                int k = 0;
                for (var e2 : list) {
                    j -= e2.comp_513();
                    if (j < 0) {
                        break;
                    }
                    k++;
                }
                var e2 = list.get(k);
                if (valid(level, state, c.chunk(), e2.comp_512().comp_349())) {
                    return e2.comp_512().comp_349() == c.structure().comp_349();
                }
                // Dropping the failed entry and its weight keeps the next draw within the
                // remaining total.
                list.remove(k);
                total -= e2.comp_513();
            }
            // No entry in the set passed its test.
            return false;
        } catch (RuntimeException e) {
            // A candidate whose test throws counts as not generating.
            return false;
        }
    }

    private static boolean valid(class_3218 level, class_7869 state,
                                 class_1923 chunk, class_3195 s) {
        class_3195.class_7149 ctx = new class_3195.class_7149(
                level.method_30349(), level.method_14178().method_12129(),
                level.method_14178().method_12129().method_12098(), state.method_46713(),
                level.method_14183(), state.method_46714(), chunk, level, s.method_41607()::method_40241);
        return s.method_47932(ctx).isPresent();
    }

    private static final java.util.Map<class_6874, class_7059> SETS =
            java.util.Collections.synchronizedMap(new java.util.IdentityHashMap<>());

    @Nullable
    private static class_7059 setOf(class_3218 level, class_6874 p) {
        // Keyed by identity of the placement object. When no set holds it the lookup yields null,
        // which computeIfAbsent does not store, so that search repeats on every call.
        return SETS.computeIfAbsent(p, k -> {
            for (class_7059 s : level.method_30349().method_30530(class_7924.field_41248)) {
                if (s.comp_511() == k) {
                    return s;
                }
            }
            return null;
        });
    }

    /// Types a hit returned by [#find].
    @Nullable
    public static Pair<class_2338, class_6880<class_3195>> cast(Object o) {
        // Unchecked: pass only a result of find that is not PASS.
        return (Pair<class_2338, class_6880<class_3195>>) o;
    }
}

package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.world.Plan;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

/**
 * Lighting for laid interiors: places sconces, braziers, rime crystals and icicles, and offers a
 * debug check that logs how much of a laid volume is walkable, how much of it is dark, and whether
 * each named room can be reached on foot from the entry.
 */
public final class Lights {

    private Lights() {}

    /** When set, {@link #check} gives no column any sky light (sealed volumes). */
    public static boolean noSky;

    /**
     * Both state tests must hold; a block that passes only one counts as open for bracing and for
     * the support checks here.
     */
    private static boolean solid(final class_2680 s) {
        return s.method_51366() && s.method_26225();
    }

    /** Face pointing away from a solid wall, for autobracing a lamp. */
    private static class_2350 away(final Plan p, final int i, final int h, final int j) {
        if (solid(p.get(i + 1, h, j))) return p.back();
        if (solid(p.get(i - 1, h, j))) return p.front;
        if (solid(p.get(i, h, j + 1))) return p.left();
        if (solid(p.get(i, h, j - 1))) return p.right;
        return null;
    }

    /** Wall sconce at (i,h,j) braced against a neighbouring wall; a standing light if a solid block stands under it. */
    public static void sconce(final Plan p, final int i, final int h, final int j) {
        // With no wall beside it and nothing solid below, nothing is placed.
        final class_2350 d = away(p, i, h, j);
        if (d != null) p.set(i, h, j, OpusBlocks.SCONCE.get().method_9564()
                .method_11657(class_2741.field_12481, d));
        else if (solid(p.get(i, h - 1, j))) p.set(i, h, j, class_2246.field_16541);
    }

    /** A standing brazier on a masonry plinth. */
    public static void brazier(final Plan p, final int i, final int h, final int j, final class_2680 plinth) {
        // The plinth replaces only a non-solid cell below; the brazier is always set, supported or
        // not.
        if (!solid(p.get(i, h - 1, j))) p.set(i, h - 1, j, plinth);
        p.set(i, h, j, OpusBlocks.BRAZIER.get());
    }

    /** Hang or brace a rime crystal; returns false if nothing solid to hold it. */
    public static boolean crystal(final Plan p, final int i, final int h, final int j) {
        // Only fills an empty cell, so existing blocks are never overwritten.
        if (!p.get(i, h, j).method_26215()) return false;
        class_2350 d = null;
        // Floor beats ceiling, and ceiling beats wall, when more than one could hold the crystal.
        if (solid(p.get(i, h - 1, j))) d = class_2350.field_11036;
        else if (solid(p.get(i, h + 1, j))) d = class_2350.field_11033;
        else d = away(p, i, h, j);  // wall mount
        if (d == null) return false;
        p.set(i, h, j, OpusBlocks.RIME_CRYSTAL.get().method_9564().method_11657(class_2741.field_12525, d));
        return true;
    }

    /** A pendant icicle running down from a ceiling: cell (i,h) where h+1 is solid ceiling. */
    public static void icicle(final Plan p, final int i, final int h, final int j, final int len) {
        // Without solid ceiling directly above, nothing hangs. A len of 0 or less places nothing.
        if (!solid(p.get(i, h + 1, j))) return;
        for (int k = 0; k < len; k++) {
            // Grows downward one cell per k. If len is 4 and the cell at h-2 is occupied, segments
            // go at h and h-1, and h-1 is then re-set as the tip.
            if (!p.get(i, h - k, j).method_26215()) {
                // stopped short of full length: seal this last placed seg as the tip if it ran free
                if (k > 0) p.set(i, h - k + 1, j, OpusBlocks.ICICLE.get().method_9564().method_11657(OpusBlocks.Icicle.TIP, true));
                return;
            }
            // Only the last segment of a full-length run is marked as the tip.
            p.set(i, h - k, j, OpusBlocks.ICICLE.get().method_9564().method_11657(OpusBlocks.Icicle.TIP, k == len - 1));
        }
    }

    /** Debug lighting verifier (OPUS_DEBUG): floods light from fixtures and open sky columns, walks the
     *  volume on foot from the entry, and logs the walked and dark cell counts, whether each room centre
     *  was reached, and the darkest areas. */
    public static void check(final Plan p, final String name,
                             final int i0, final int i1, final int h0, final int h1, final int j0, final int j1,
                             final int[] entry, final Object... rooms) {
        if (System.getenv("OPUS_DEBUG") == null) return;  // diagnostic walks are costly; opt-in only
        // Cell (i,h,j) is stored at index (i*H + h)*J + j. With H=10 and J=20, cell (1,2,3) is at
        // (10+2)*20+3 = 243. Moving one step in h changes the index by J.
        final int I = i1 - i0 + 1, H = h1 - h0 + 1, J = j1 - j0 + 1;
        // snapshot the volume into a flat array
        final class_2680[] states = new class_2680[I * H * J];
        for (int i = 0; i < I; i++) for (int h = 0; h < H; h++) for (int j = 0; j < J; j++)
            states[(i * H + h) * J + j] = p.get(i0 + i, h0 + h, j0 + j);

        // fixture light plus full daylight for every cell still open to the sky above it
        final int[] light = new int[states.length];
        final ArrayDeque<Integer> q = new ArrayDeque<>();
        for (int i = 0; i < I; i++) for (int j = 0; j < J; j++) {
            // Columns are scanned top-down, so sky is lost at the first opaque block and stays
            // lost below it. The two block kinds tested next are opaque but still pass light.
            boolean sky = !(noSky);  // sky light runs down the column until an opaque block stops it
            for (int h = H - 1; h >= 0; h--) {
                final int id = (i * H + h) * J + j;
                final class_2680 st = states[id];
                if (st.method_26225() && !st.method_27852(class_2246.field_10295)
                        && !st.method_27852(OpusBlocks.CLEAR_ICE.get())) sky = false;
                // A cell takes the larger of its own emission and full sky light of 15.
                final int s = Math.max(st.method_26213(), sky && !st.method_26225() ? 15 : 0);
                if (s > light[id]) { light[id] = s; q.add(id); }
            }
        }
        final int[][] D = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        // Each step loses one level, and a cell is re-queued only when its light rises, so the
        // flood ends. The same exempt blocks pass light here.
        while (!q.isEmpty()) {
            final int id = q.poll(), j = id % J, h = (id / J) % H, i = id / J / H;
            for (int[] d : D) {
                final int a = i + d[0], b = h + d[1], c = j + d[2];
                if (a < 0 || b < 0 || c < 0 || a >= I || b >= H || c >= J) continue;
                final int n = (a * H + b) * J + c;
                if ((states[n].method_26225() && !states[n].method_27852(class_2246.field_10295)
                        && !states[n].method_27852(OpusBlocks.CLEAR_ICE.get()))) continue;
                if (light[id] - 1 > light[n]) { light[n] = light[id] - 1; q.add(n); }
            }
        }

        // player solvable-walk reachability from the interior entry, across safely-droppable steps.
        final boolean[] seen = new boolean[states.length];
        // Reuses q, which is empty once the light flood has finished.
        int ei = entry[0] - i0, eh = entry[1] - h0, ej = entry[2] - j0;
        // land the seed on a standable cell near the declared entry
        for (int dy = 6; dy >= -6; dy--) {
            final int h = entry[1] - h0 + dy;
            // Keeping h within 1..H-2 keeps id-J and id+J inside the array.
            if (h < 1 || h >= H - 1) continue;
            final int id = (ei * H + h) * J + ej;
            if (!states[id].method_51366() && !states[id + J].method_51366()
                    && states[id - J].method_51366()) { eh = h; break; }
        }
        q.add((ei * H + eh) * J + ej); seen[(ei * H + eh) * J + ej] = true;
        int walk = 0, dark = 0;
        final Map<String, Integer> darkBins = new TreeMap<>();
        while (!q.isEmpty()) {
            final int id = q.poll(), j = id % J, h = (id / J) % H, i = id / J / H;
            walk++;
            // Cells below light level 8 count as dark. Bins group them per height on an 8-block
            // i/j grid: world i=13 falls in bin i8.
            if (light[id] < 8) { dark++; darkBins.merge("i" + ((i + i0) >> 3 << 3) + " h" + (h + h0)
                    + " j" + ((j + j0) >> 3 << 3), 1, Integer::sum); }
            for (int[] d : D) {
                if (d[1] != 0) continue;  // horizontal step; vertical = step-down scan below
                // The first usable height wins. A blocked cell at level or below stops this
                // direction, while a blocked cell one up lets the lower heights be tried. A cell
                // with neither a blocking floor nor fluid is skipped, which lets the walk drop up
                // to 3.
                for (int dy = 1; dy >= -3; dy--) {  // step up 1 or drop up to 3
                    final int a = i + d[0], b = h + dy, c = j + d[2];
                    if (a < 0 || b < 1 || c < 0 || a >= I || b >= H - 1 || c >= J) break;  // never walk outside the bounded laid volume
                    final int n = (a * H + b) * J + c;
                    final class_2680 st = states[n], head = states[n + J], below = states[n - J];
                    if (st.method_51366() || head.method_51366()) { if (dy <= 0) break; else continue; }
                    if (!below.method_51366() && below.method_26227().method_15769()
                            && st.method_26227().method_15769()) continue;
                    if (!seen[n]) { seen[n] = true; q.add(n); }
                    break;
                }
            }
        }
        final StringBuilder out = new StringBuilder();
        // rooms alternates a name with an int[] world position; an odd trailing element is
        // ignored.
        for (int k = 0; k + 1 < rooms.length; k += 2) {
            final int[] rc = (int[]) rooms[k + 1];
            boolean ok = false;
            // A room counts as reached if any walked cell lies within 2 of its centre on every
            // axis, a 5x5x5 cube.
            for (int di = -2; di <= 2 && !ok; di++) for (int dh = -2; dh <= 2 && !ok; dh++)
                for (int dj = -2; dj <= 2 && !ok; dj++) {
                    final int a = rc[0] + di - i0, b = rc[1] + dh - h0, c = rc[2] + dj - j0;
                    if (a >= 0 && b >= 0 && c >= 0 && a < I && b < H && c < J && seen[(a * H + b) * J + c]) ok = true;
                }
            out.append(' ').append(rooms[k]).append(ok ? "=ok" : "=UNREACHED");
        }
        // Up to 12 bins with the most dark cells. The sort is stable, so ties keep the TreeMap key
        // order.
        final List<Map.Entry<String, Integer>> worst = darkBins.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue()).limit(12).toList();
        Opus.LOG.info("LAIRCHECK {} walk={} dark={} rooms:{} darkest={}", name, walk, dark, out, worst);
    }
}

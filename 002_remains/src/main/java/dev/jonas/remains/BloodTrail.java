package dev.jonas.remains;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1936;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Turns a moving entity's blood into a trail on the ground, and lays pools and drops.
 */
public final class BloodTrail {

    /**
     * Horizontal moves shorter than this count as standing still and only add dwell. It is also
     * the floor for the span in the density, so a very short segment cannot give a huge density.
     */
    private static final double STEP = 0.2;
    private static final int FAINT = 26;

    private BloodTrail() {}

    /** One recorded contact. */
    private static final class Pt {
        /**
         * s is the path length from the start of the current run. Points 0.3 and then 0.5 apart
         * get s = 0, 0.3 and 0.8.
         */
        final double x, y, z, s;
        final float bleed;
        /** Ticks spent here. */
        int dwell = 1;

        Pt(class_243 at, double s, float bleed) {
            this.x = at.field_1352;
            this.y = at.field_1351;
            this.z = at.field_1350;
            this.s = s;
            this.bleed = bleed;
        }
    }

    /**
     * Records a moving entity's blood and lays it down as the path goes.
     *
     * The ground is painted while the entity walks, not all at once at the end.
     */
    public static final class Recorder {

        /** Flush after this many fresh segments. */
        private static final int FLUSH = 4;

        private final BloodColour colour;
        /** Shortest travel before anything is painted. */
        private final double minLength;
        private final long seed;
        /**
         * Lane positions are across the trail in units of the local half-width, on the same scale
         * as the clamped value across in band.
         */
        private final float[] laneAt, laneWide, laneFreq, lanePhase;
        private final double half;

        private final List<Pt> pts = new ArrayList<>();
        /** Segments below this index are painted and no longer touched. */
        private int done;
        private double travelled;
        /** Laid already dry. */
        private boolean old;

        public Recorder(BloodColour colour, double minLength, float width, class_5819 rnd) {
            this.colour = colour;
            this.minLength = minLength;
            this.seed = rnd.method_43055();
            int lanes = 3 + rnd.method_43048(3);
            this.laneAt = new float[lanes];
            this.laneWide = new float[lanes];
            this.laneFreq = new float[lanes];
            this.lanePhase = new float[lanes];
            for (int i = 0; i < lanes; i++) {
                // Lane i is placed inside the i-th of lanes equal slices of -0.8..0.8, so the
                // lanes keep their order across the trail.
                laneAt[i] = -0.8f + 1.6f * (i + 0.2f + rnd.method_43057() * 0.6f) / lanes;
                laneWide[i] = 0.09f + rnd.method_43057() * 0.10f;
                laneFreq[i] = 0.8f + rnd.method_43057() * 1.6f;
                lanePhase[i] = rnd.method_43057() * 6.283f;
            }
            this.half = class_3532.method_15363(width, 0.4f, 1.4f) * (0.23 + rnd.method_43058() * 0.08);
        }

        public double travelled() {
            return travelled;
        }

        /** Records where the blood was. */
        public void tick(class_1936 level, class_243 at, float bleed) {
            if (!pts.isEmpty()) {
                Pt last = pts.get(pts.size() - 1);
                double d = Math.sqrt(class_3532.method_33723(at.field_1352 - last.x)
                        + class_3532.method_33723(at.field_1350 - last.z));
                // A jump is the body being moved, not blood moving: leave a joint rather
                // than tearing a trail across the floor.
                if (d > 1.6 || Math.abs(at.field_1351 - last.y) > 1.6) {
                    // finish clears the points, so control falls through and this position starts
                    // a new run at s = 0.
                    finish(level);
                } else {
                    // Returning before travelled grows means standing in place builds dwell, never
                    // length.
                    if (d < STEP) {
                        last.dwell++;
                        return;
                    }
                    travelled += d;
                    pts.add(new Pt(at, last.s + d, bleed));
                    // Paints once at least FLUSH points lie past the painted index.
                    if (pts.size() - done >= FLUSH) {
                        paint(level, false);
                    }
                    return;
                }
            }
            pts.add(new Pt(at, 0, bleed));
        }

        /** Draws whatever is still pending and drops the path. */
        public void finish(class_1936 level) {
            paint(level, true);
            pts.clear();
            done = 0;
        }

        private void paint(class_1936 level, boolean end) {
            int n = pts.size();
            if (n == 0) {
                return;
            }
            // A short run only resets travelled when it ends, so it never counts toward the next
            // run. finish then clears its points, so it is never painted.
            if (travelled < minLength) {
                // Still too short to be a trail. Try again next flush or at the end.
                if (end) {
                    travelled = 0;
                }
                return;
            }

            // While walking, leave the last segment open: the next flush owns its joint.
            int limit = end ? n - 1 : n - 2;
            if (limit < done && !end) {
                return;
            }

            // Thickness follows how long the entity stayed per length of path.
            float[] dens = new float[n];
            float[] wide = new float[n];
            for (int k = 0; k < n; k++) {
                double reach = 0;
                int sides = 0;
                if (k > 0) {
                    reach += pts.get(k).s - pts.get(k - 1).s;
                    sides++;
                }
                if (k < n - 1) {
                    reach += pts.get(k + 1).s - pts.get(k).s;
                    sides++;
                }
                // A point with no neighbour uses STEP. If its dwell is 3 and its neighbours are
                // 0.2 and 0.4 away, the span is 0.3 and the density is 10.
                double span = Math.max(STEP, sides == 0 ? STEP : reach / sides);
                dens[k] = (float) (pts.get(k).dwell / span);
                // This gives 0.7 to 1.2 times half. A density of 10 gives half * 0.867.
                wide[k] = (float) (half * (0.7 + 0.5 * Math.min(1, dens[k] / 30.0)));
            }

            Canvas c = new Canvas(level, colour, seed);
            c.old = old;

            // Each column is painted once, from its nearest segment, with the neighbouring
            // segments across the seams taken into account.
            int from = Math.max(0, done - 1);
            int to = Math.min(n - 1, limit + 1);
            // Bounding boxes of neighbouring segments overlap. Each column is judged once per
            // flush, with px in the high 32 bits of the key and pz in the low 32.
            Set<Long> seen = new HashSet<>();
            for (int k = done; k < limit; k++) {
                Pt a = pts.get(k), b = pts.get(k + 1);
                // In band the width is at most 1.22 times the wider end, and the serrated edge at
                // most 1.18 times that, so about 1.44. A margin of 1.5 keeps every reachable
                // column inside the box.
                double r = Math.max(wide[k], wide[k + 1]) * 1.5 + 0.07;
                // Column coordinates are sixteenths of a block.
                int x0 = class_3532.method_15357((Math.min(a.x, b.x) - r) * 16);
                int x1 = class_3532.method_15357((Math.max(a.x, b.x) + r) * 16);
                int z0 = class_3532.method_15357((Math.min(a.z, b.z) - r) * 16);
                int z1 = class_3532.method_15357((Math.max(a.z, b.z) + r) * 16);
                for (int px = x0; px <= x1; px++) {
                    for (int pz = z0; pz <= z1; pz++) {
                        if (!seen.add(((long) px << 32) ^ (pz & 0xFFFFFFFFL))) {
                            continue;
                        }
                        band(c, px, pz, from, to, limit, dens, wide);
                    }
                }
            }

            // Standing wounds: a long dwell leaves a blot.
            for (int k = done; k < (end ? n : limit); k++) {
                Pt p = pts.get(k);
                if (p.dwell < 8) {
                    continue;
                }
                // Dwell 16 with bleed 1 gives 0.10 + 0.18 = 0.28, capped at 0.55.
                double r = Math.min(0.55, (0.10 + 0.045 * Math.sqrt(p.dwell)) * Math.sqrt(p.bleed));
                // The direction comes from the previous point. The first point yields (0, 0),
                // which blot treats as the x axis.
                c.blot(p.x, p.y, p.z, r, r * (0.75 + 0.2 * hash(k, 7, seed)),
                        p.x - pts.get(Math.max(0, k - 1)).x, p.z - pts.get(Math.max(0, k - 1)).z, p.bleed);
            }
            c.commit();

            if (end) {
                return;
            }
            // Keep the last segment open as the seam, and the one before as its left neighbour.
            int drop = Math.max(0, limit - 1);
            pts.subList(0, drop).clear();
            done = limit - drop;
        }

        /** Paints a single column from its nearest segment. */
        private void band(Canvas c, int px, int pz, int from, int to, int limit, float[] dens, float[] wide) {
            double x = (px + 0.5) / 16.0;
            double z = (pz + 0.5) / 16.0;

            // The segment nearest to the column centre.
            int best = -1;
            // bestSide is the signed offset from the segment's line. Its sign tells which side of
            // the direction of travel the column is on.
            double bestD = Double.MAX_VALUE, bestT = 0, bestSide = 0;
            for (int k = from; k < to; k++) {
                Pt a = pts.get(k), b = pts.get(k + 1);
                double dx = b.x - a.x, dz = b.z - a.z;
                double len2 = dx * dx + dz * dz;
                // A zero-length segment is treated as its start point.
                double t = len2 < 1e-9 ? 0 : class_3532.method_15350(((x - a.x) * dx + (z - a.z) * dz) / len2, 0, 1);
                double cx = a.x + dx * t, cz = a.z + dz * t;
                double d2 = class_3532.method_33723(x - cx) + class_3532.method_33723(z - cz);
                if (d2 < bestD) {
                    bestD = d2;
                    best = k;
                    bestT = t;
                    double len = Math.sqrt(len2);
                    bestSide = len < 1e-6 ? 0 : (dx * (z - a.z) - dz * (x - a.x)) / len;
                }
            }
            // Columns nearest a segment outside done to limit - 1 were painted earlier or belong
            // to a later flush.
            if (best < done || best >= limit) {
                return;
            }
            Pt a = pts.get(best), b = pts.get(best + 1);

            float t = (float) bestT;
            double s = class_3532.method_16436(t, a.s, b.s);
            double w = class_3532.method_16439(t, wide[best], wide[best + 1])
                    * (0.72 + 0.50 * noise(s * 0.9 + 40, seed));
            double dist = Math.sqrt(bestD);

            // A serrated edge, decided per column so neighbours and corners agree.
            double edge = w * (0.82 + 0.36 * hash(px, pz, seed));
            if (dist > edge) {
                return;
            }

            // Across is in half-widths, clamped to ±1.3 so edge columns still fall near the outer
            // lanes.
            double across = class_3532.method_15350(bestSide / w, -1.3, 1.3);
            float dn = class_3532.method_16439(t, dens[best], dens[best + 1]);
            float bleed = class_3532.method_16439(t, a.bleed, b.bleed);
            // Density 10 with bleed 1 gives 1 - e^-0.85, about 0.57.
            double wet = 1 - Math.exp(-dn * bleed * 0.085);

            // Lanes of heavier blood along the trail; between them visibly less, never none.
            double lane = 0;
            for (int i = 0; i < laneAt.length; i++) {
                double at = laneAt[i] + 0.12 * Math.sin(s * laneFreq[i] + lanePhase[i]);
                // The lane value is 1 on a lane's centre line and drops to 0 at laneWide from it.
                // Negative values are cut off in fill.
                lane = Math.max(lane, 1 - Math.abs(across - at) / laneWide[i]);
            }
            // At or below wetness 0.3 the gaps hold 0.34 of a lane. From 0.8 up they fill
            // completely.
            double between = 0.34 + 0.66 * smooth(0.3, 0.8, wet);
            double fill = between + (1 - between) * Math.max(0, lane);

            // Breakup where the blood thins out.
            double patch = 0.5 + 0.5 * noise(s * 1.7, seed) - (1f - Math.min(1f, bleed)) * 0.35;

            // The rim stays dim rather than fading out, so the margin has some body to it.
            double soft = Math.min(1, (edge - dist) / Math.max(0.03, w * 0.3));
            double amt = 255.0 * wet * fill * class_3532.method_15350(patch, 0, 1) * (0.55 + 0.45 * soft);

            // Height follows the path between its ends.
            c.put(px, pz, class_3532.method_16436(t, a.y, b.y), (int) amt);
        }
    }

    /**
     * Paints a pool around a point, stretched along the given direction, with a few drops around it.
     */
    public static void pool(class_1936 level, class_243 centre, class_243 along, BloodColour colour, class_5819 rnd) {
        // The bleed of 1.1 is capped at 1 inside blot.
        Canvas c = new Canvas(level, colour, rnd.method_43055());
        // One source, thick in the middle and feathering towards the edge.
        c.blot(centre.field_1352, centre.field_1351, centre.field_1350,
                0.62 + rnd.method_43058() * 0.12, 0.36 + rnd.method_43058() * 0.10,
                along.field_1352, along.field_1350, 1.1f);
        // Loose speckle, so the rim does not have to end where the body ends.
        for (int i = 0; i < 3 + rnd.method_43048(4); i++) {
            double ang = rnd.method_43058() * Math.PI * 2;
            double d = 0.6 + rnd.method_43058() * 0.4;
            c.drop(centre.field_1352 + Math.cos(ang) * d, centre.field_1351,
                    centre.field_1350 + Math.sin(ang) * d, rnd);
        }
        c.commit();
    }

    /** A few scattered drops around a point. */
    public static void drops(class_1936 level, class_243 at, BloodColour colour, class_5819 rnd) {
        Canvas c = new Canvas(level, colour, rnd.method_43055());
        int n = 1 + rnd.method_43048(3);
        for (int i = 0; i < n; i++) {
            c.drop(at.field_1352 + (rnd.method_43058() - 0.5) * 0.7, at.field_1351,
                    at.field_1350 + (rnd.method_43058() - 0.5) * 0.7, rnd);
        }
        c.commit();
    }

    /**
     * Lays a ready made path as an old, dry trail.
     */
    public static void scene(class_1936 level, List<class_243> path, BloodColour colour, float bleed, class_5819 rnd) {
        // With a minimum length of 0, any run is painted.
        Recorder r = new Recorder(colour, 0, 1, rnd);
        // Laid already dry.
        r.old = true;
        double pace = 0.06 + rnd.method_43058() * 0.10;
        // path must not be empty, since its last element is read after the loop. Equal
        // neighbouring points give len 0 and skip the inner loop, so there is no division by zero.
        for (int i = 1; i < path.size(); i++) {
            class_243 a = path.get(i - 1), b = path.get(i);
            double len = a.method_1022(b);
            for (double d = 0; d < len; d += pace) {
                r.tick(level, a.method_35590(b, d / len), bleed);
                if (rnd.method_43048(30) == 0) {
                    // A halt piles blood up where it happened.
                    for (int k = 4 + rnd.method_43048(14); k > 0; k--) {
                        // Repeated ticks at one spot only raise dwell. At 8 or more the point gets
                        // a blot.
                        r.tick(level, a.method_35590(b, d / len), bleed);
                    }
                }
                if (rnd.method_43048(20) == 0) {
                    // Now and then the pace changes.
                    pace = class_3532.method_15350(pace + (rnd.method_43058() - 0.5) * 0.08, 0.04, 0.22);
                }
            }
        }
        r.tick(level, path.get(path.size() - 1), bleed);
        r.finish(level);
    }

    /** Collects painted cells per block before writing them to the world. */
    private static final class Canvas {

        private final class_1936 level;
        private final BloodColour colour;
        private final long seed;
        private final Map<Long, class_2338> where = new HashMap<>();
        private final Map<class_2338, int[]> cells = new HashMap<>();
        /** New trail blocks are placed dry, and dry ones are not wetted again. */
        boolean old;

        Canvas(class_1936 level, BloodColour colour, long seed) {
            this.level = level;
            this.colour = colour;
            this.seed = seed;
        }

        void put(int px, int pz, double y, int amt) {
            if (amt <= 0) {
                return;
            }
            // A faint cell is either dropped or raised to a fixed minimum, decided per cell, so the
            // edge is drawn by where the pixels stop.
            if (amt < 36) {
                // hash lies in [0, 1), so a faint cell survives in roughly amt/36 of cells. Amount
                // 18 keeps about half.
                if (hash(px * 3 + 1, pz * 5 - 2, seed) * 36 > amt) {
                    return;
                }
                // 32 is above the 26 that commit requires, so a kept faint cell always counts.
                amt = 32;
            }
            int bx = px >> 4, bz = pz >> 4;
            int by = class_3532.method_15357(y + 0.25);
            // 26 bits each for the block x and z, and 12 for y. The chosen spot, or NOWHERE, is
            // cached per key, so each search runs once per canvas.
            long key = ((long) (bx & 0x3FFFFFF) << 38) | ((long) (bz & 0x3FFFFFF) << 12) | (by & 0xFFF);
            class_2338 at = where.computeIfAbsent(key, k -> spot(bx, by, bz));
            if (at == NOWHERE) {
                return;
            }
            int[] cell = cells.computeIfAbsent(at, k -> new int[256]);
            int i = (pz & 0xF) * 16 + (px & 0xF);
            // Within one canvas, overlapping strokes take the maximum, not the sum. Amounts are
            // summed only across commits, in the block entity.
            cell[i] = Math.max(cell[i], Math.min(255, amt));
        }

        /** Stamps a blob centred so its long axis leans along (dx, dz). */
        void blot(double x, double y, double z, double len, double wid, double dx, double dz, float bleed) {
            double l = Math.sqrt(dx * dx + dz * dz);
            double ux = l < 1e-6 ? 1 : dx / l, uz = l < 1e-6 ? 0 : dz / l;
            // The ragged rim reaches at most 0.82 + 0.30 + 0.08 = 1.2 of the ellipse, so 1.3
            // covers it. len and wid must be positive.
            double r = Math.max(len, wid) * 1.3;
            for (int px = class_3532.method_15357((x - r) * 16); px <= class_3532.method_15357((x + r) * 16); px++) {
                for (int pz = class_3532.method_15357((z - r) * 16); pz <= class_3532.method_15357((z + r) * 16); pz++) {
                    double ox = (px + 0.5) / 16.0 - x, oz = (pz + 0.5) / 16.0 - z;
                    double a = (ox * ux + oz * uz) / len;
                    double b = (oz * ux - ox * uz) / wid;
                    double d = Math.sqrt(a * a + b * b);
                    // A ragged rim, not a smooth one.
                    double rim = 0.82 + 0.30 * noise(Math.atan2(b, a) * 1.6 + 10, seed)
                            + 0.08 * hash(px, pz, seed);
                    if (d > rim) {
                        continue;
                    }
                    // Soft towards the edge, so a pool blends rather than stops.
                    double inner = 1 - d / rim;
                    // The centre gives 1.12 * 255, which put caps at 255. The rim gives about 158.
                    put(px, pz, y, (int) (255 * Math.min(1f, bleed) * (0.62 + 0.50 * inner)));
                }
            }
        }

        void drop(double x, double y, double z, class_5819 rnd) {
            int px = class_3532.method_15357(x * 16), pz = class_3532.method_15357(z * 16);
            int a = 150 + rnd.method_43048(90);
            put(px, pz, y, a);
            if (rnd.method_43057() < 0.6f) {
                // Neighbour pixels are 30 and 50 weaker than the drop itself.
                put(px + (rnd.method_43056() ? 1 : -1), pz, y, a - 30);
            }
            if (rnd.method_43057() < 0.35f) {
                put(px, pz + (rnd.method_43056() ? 1 : -1), y, a - 50);
            }
        }

        void commit() {
            for (Map.Entry<class_2338, int[]> e : cells.entrySet()) {
                int[] cell = e.getValue();
                boolean any = false;
                for (int v : cell) {
                    // A block whose cells are all below 26 is never placed.
                    any |= v >= 26;
                }
                if (!any) {
                    continue;
                }
                class_2338 pos = e.getKey();
                class_2680 st = level.method_8320(pos);
                if (!(st.method_26204() instanceof BloodTrailBlock)) {
                    // An existing trail block keeps its colour. New blood is only added into its
                    // cells.
                    st = RemainsBlocks.BLOOD_TRAIL.get().method_9564()
                            .method_11657(BloodTrailBlock.COLOUR, colour)
                            .method_11657(BloodTrailBlock.DRY, old);
                    level.method_8652(pos, st, 2);
                } else if (!old && st.method_11654(BloodTrailBlock.DRY)) {
                    // Blood deposited now is wet even where dried blood was already set.
                    level.method_8652(pos, st.method_11657(BloodTrailBlock.DRY, false), 2);
                }
                if (level.method_8321(pos) instanceof BloodTrailBlockEntity be) {
                    for (int i = 0; i < 256; i++) {
                        if (cell[i] > 0) {
                            be.add(i, cell[i]);
                        }
                    }
                    be.sync();
                }
            }
        }

        private class_2338 spot(int bx, int by, int bz) {
            // When this is false, every block resolves to NOWHERE and nothing is painted.
            if (!Brutality.blood(level)) {
                return NOWHERE;
            }
            class_2680 trail = RemainsBlocks.BLOOD_TRAIL.get().method_9564();
            // Looks at the given height and down to two blocks below.
            for (int dy = 0; dy >= -2; dy--) {
                class_2338 q = new class_2338(bx, by + dy, bz);
                class_2680 here = level.method_8320(q);
                if (here.method_26204() instanceof BloodTrailBlock) {
                    return q;
                }
                if (here.method_26204() instanceof BloodBlock) {
                    return NOWHERE;
                }
                // Only air or flat cover lets the search go on; anything else stops it.
                boolean open = here.method_26215() || flattened(here);
                if (!open) {
                    return NOWHERE;
                }
                if (trail.method_26184(level, q)) {
                    return q;
                }
            }
            return NOWHERE;
        }
    }

    /**
     * Compared by reference only, so its coordinates never matter.
     */
    private static final class_2338 NOWHERE = new class_2338(0, -1073741824, 0);

    /** Something walked onto rather than something blocking. */
    private static boolean flattened(class_2680 st) {
        return st.method_45474()
                     && st.method_26227().method_15769()
                     && !st.method_28498(class_2741.field_12533)
                     && !st.method_27852(class_2246.field_10477);
    }

    static float hash(int x, int z, long seed) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL);
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 29)) * 0x94D049BB133111EBL;
        // Keeps 24 bits, so the result lies in [0, 1) in steps of 1/2^24.
        return ((h ^ (h >>> 32)) >>> 40) / (float) (1 << 24);
    }

    /** Smoothed 1D value noise along a coordinate. */
    private static double noise(double x, long seed) {
        int i = class_3532.method_15357(x);
        double f = x - i;
        // Eases between hash values at whole numbers. The result stays between the two, in [0, 1],
        // and the same seed gives the same curve.
        f = f * f * (3 - 2 * f);
        return class_3532.method_16436(f, hash(i, 91, seed), hash(i + 1, 91, seed));
    }

    private static double smooth(double lo, double hi, double x) {
        double t = class_3532.method_15350((x - lo) / (hi - lo), 0, 1);
        // Gives 0 at lo, 1 at hi and 0.5 halfway. With 0.3 and 0.8, a wetness of 0.55 gives 0.5.
        return t * t * (3 - 2 * t);
    }
}

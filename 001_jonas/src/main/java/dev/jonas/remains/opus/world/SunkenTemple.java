package dev.jonas.remains.opus.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2472;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2902;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * A sunken temple: a flooded basin with a mosaic floor around a central dais,
 * a broken ring wall with shrines, houses and small towers, a ring of islands
 * joined by walkways, a colossus, two wrecks and a dome at the edge. The deep
 * mother's den sits at the centre.
 */
final class SunkenTemple {
    private SunkenTemple() {}

    static final class_2680 W = class_2246.field_10382.method_9564();
    /** Radius of the central mosaic. */
    static final int POOL = 18;
    /**
     * Radii are in blocks from the origin. The wall sits at RING_OUT and RING_OUT + 1, and EDGE
     * bounds every loop over the basin.
     */
    static final int RING_IN = 22, RING_OUT = 32, EDGE = 46;

    private static class_2680 pick(class_5819 rnd, class_2248... ws) {
        return ws[rnd.method_43048(ws.length)].method_9564();
    }

    /** Waterlogs the state if it has that property; other states are returned as they are. */
    private static class_2680 wet(class_2680 s) {
        return s.method_28498(class_2741.field_12508) ? s.method_11657(class_2741.field_12508, true) : s;
    }

    /** Place, waterlogging anything at or below the water line. */
    private static void put(Plan plan, int i, int y, int j, class_2680 s, int top) {
        plan.set(i, y, j, y <= top ? wet(s) : s);
    }

    static void build(class_5281 level, class_5819 rnd, class_2338 origin) {
        class_2350 facing = Grand.facing(level, rnd, origin, "sunken_temple");
        Plan plan = new Plan(level, rnd, origin, facing);
        // top is the water line in plan coordinates: the height level.method_8624 reports for the
        // origin's column, less one, made relative to the origin. With a height of 64 and an
        // origin at y 50, top is 13.
        int top = level.method_8624(class_2902.class_2903.field_13202, origin.method_10263(), origin.method_10260()) - 1 - origin.method_10264();
        if (top < 10) top = 10; // keep the basin at least this deep

        // Order matters. seabed fills the whole basin with W and clears twelve layers above it, so
        // every later step overwrites it. The later tests for W at y 0 then only pass on cells no
        // earlier structure took.
        seabed(plan, top);
        pool(plan, top);
        ring(plan, top);
        dome(Outskirts.on(plan, 0, 0, facing), top);
        beyond(plan, top);
        Beasts.den(level, "deep_mother", plan.at(0, top, 0));
    }

    /** The flooded basin and its floor, with a mosaic at the centre. */
    private static void seabed(Plan plan, int top) {
        for (int i = -EDGE; i <= EDGE; i++) for (int j = -EDGE; j <= EDGE; j++) {
            double r = Math.sqrt(i * i + j * j);
            if (r > EDGE) continue;
            for (int y = 0; y <= top; y++) plan.set(i, y, j, W); // the basin, full
            for (int y = top + 1; y <= top + 12; y++) plan.set(i, y, j, class_2246.field_10124);
            class_2248 floor;
            // The bands follow (int) r: every fifth band is one block and the band two past it
            // another, with a checkerboard between. The & 1 test gives the right parity for
            // negative i + j, where % 2 would give -1.
            if (r < POOL) {
                // Drowned mosaic: concentric rings over a checkerboard.
                floor = (((int) r) % 5 == 0) ? class_2246.field_10174
                    : (((int) r) % 5 == 2) ? class_2246.field_10297
                    : ((i + j) & 1) == 0 ? class_2246.field_10006 : class_2246.field_10135;
            } else if (r < RING_IN + 12) {
                floor = plan.rnd.method_43048(4) == 0 ? class_2246.field_10102
                    : pick(plan.rnd, class_2246.field_10056, class_2246.field_10065, class_2246.field_10006).method_26204();
            } else {
                // field_10102 is listed twice, so it is picked half the time. method_26204 turns
                // the picked state back into a block.
                floor = pick(plan.rnd, class_2246.field_10102, class_2246.field_10102, class_2246.field_10255, class_2246.field_10460).method_26204();
            }
            plan.set(i, -1, j, floor);
            for (int y = -2; y >= -4; y--) plan.set(i, y, j, class_2246.field_9979);
        }
    }

    private static void pool(Plan plan, int top) {
        // The dais at the centre of the basin.
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++)
            plan.set(i, 0, j, i == 0 && j == 0 ? class_2246.field_10044 : class_2246.field_23868);
        plan.set(0, 1, 0, wet(class_2246.field_10502.method_9564()));
        // A ring of short broken columns around the mosaic.
        for (int k = 0; k < 16; k++) {
            double a = Math.PI * 2 * k / 16;
            // The 16 columns stand on a circle of radius POOL - 1 = 17, and line 102 replaces the
            // mosaic under each.
            int i = (int) Math.round(Math.cos(a) * (POOL - 1)), j = (int) Math.round(Math.sin(a) * (POOL - 1));
            int h = 1 + plan.rnd.method_43048(3);
            // The bound top - 12 keeps the columns well under the water line. With top at its
            // minimum of 10 the bound is -2 and no column is built. With top 14 a column is at
            // most two blocks tall.
            for (int y = 0; y < h && y < top - 12; y++)
                put(plan, i, y, j, Plan.log(class_2246.field_10437, class_2350.class_2351.field_11052), top);
            plan.set(i, -1, j, class_2246.field_10174);
        }
    }

    private static void ring(Plan plan, int top) {
        // The broken ring wall, two blocks thick.
        for (int k = 0; k < 120; k++) {
            double a = Math.PI * 2 * k / 120;
            // sin(3a + 1) > 0.55 opens three gaps, a third of the circle apart.
            if (Math.sin(a * 3 + 1) > 0.55) continue; // gaps in the wall
            // Math.round(1.5 + 1.5 sin) gives 0 to 3, so the wall top runs from top + 1 to top +
            // 4. The outer layer (w 1) stops one block lower.
            int h = top + 1 + (int) Math.round(1.5 + Math.sin(a * 7) * 1.5);
            for (int w = 0; w < 2; w++) {
                int i = (int) Math.round(Math.cos(a) * (RING_OUT + w));
                int j = (int) Math.round(Math.sin(a) * (RING_OUT + w));
                for (int y = 0; y <= h - w; y++)
                    put(plan, i, y, j, y > top && plan.rnd.method_43048(4) == 0 ? class_2246.field_10065.method_9564()
                        : pick(plan.rnd, class_2246.field_10056, class_2246.field_10056, class_2246.field_10416, class_2246.field_10006), top);
                if (w == 0 && k % 4 == 0) plan.set(i, h + 1, j, class_2246.field_10252);
            }
            // Now and then something on top of the wall.
            int i = (int) Math.round(Math.cos(a) * RING_OUT), j = (int) Math.round(Math.sin(a) * RING_OUT);
            // This writes the same cell that line 118 may have set on every fourth step, so where
            // both happen this block wins.
            if (plan.rnd.method_43048(5) == 0) plan.set(i, h + 1, j, class_2246.field_10476.method_9564()
                .method_11657(class_2472.field_11472, 3).method_11657(class_2741.field_12508, false));
        }
        // Round shrines on the wall, each with a doorway facing the centre.
        for (int k = 0; k < 6; k++) {
            double a = Math.PI * 2 * k / 6 + 0.3;
            int cI = (int) Math.round(Math.cos(a) * (RING_OUT + 1)), cJ = (int) Math.round(Math.sin(a) * (RING_OUT + 1));
            int h = top + 4 + plan.rnd.method_43048(4);
            for (int di = -3; di <= 3; di++) for (int dj = -3; dj <= 3; dj++) {
                double d = Math.sqrt(di * di + dj * dj); if (d > 3.4) continue;
                boolean shell = d > 2.4;
                for (int y = 0; y <= h; y++) {
                    if (y > h - 2 && shell && plan.rnd.method_43048(3) == 0) continue;
                    // Door cells are shell cells within 0.4 radians of the direction from the
                    // shrine's centre to the basin centre. They are two blocks high, just above
                    // the water line.
                    boolean door = shell && y > top && y <= top + 2 && Math.abs(Math.atan2(dj, di) - Math.atan2(-cJ, -cI)) < 0.4;
                    // Inside the shell this overwrites whatever the ring wall left: a floor layer
                    // at top + 1, W below it and air above. The wall is hollowed wherever a shrine
                    // stands.
                    put(plan, cI + di, y, cJ + dj, shell && !door ? pick(plan.rnd, class_2246.field_10056, class_2246.field_10065, class_2246.field_10416)
                        : y == top + 1 ? class_2246.field_10071.method_9564()
                        : y <= top ? W : class_2246.field_10124.method_9564(), top);
                }
            }
            plan.set(cI, top + 3, cJ, class_2246.field_16541.method_9564().method_11657(class_2741.field_16561, false));
        }
        // Houses inside the ring, between the shrines.
        for (int k = 0; k < 6; k++) {
            // Offset by pi / 6 from the shrines, so each house stands halfway between two of them,
            // at radius 27.
            double a = Math.PI * 2 * k / 6 + Math.PI / 6 + 0.3;
            int dI = (int) Math.round(Math.cos(a) * (RING_IN + 5)), dJ = (int) Math.round(Math.sin(a) * (RING_IN + 5));
            house(plan, dI, dJ, a, top);
        }
        // Three squat towers, each with a block set before its face toward the centre.
        for (int k = 0; k < 3; k++) {
            double a = Math.PI * 2 * k / 3 + 1.0;
            int i = (int) Math.round(Math.cos(a) * (RING_IN + 1)), j = (int) Math.round(Math.sin(a) * (RING_IN + 1));
            for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++)
                for (int y = 0; y <= top + 4; y++) {
                    // Above top + 2 the four corners are dropped, leaving a cross-shaped top.
                    if (y > top + 2 && Math.abs(di) + Math.abs(dj) == 2) continue;
                    put(plan, i + di, y, j + dj, y > top + 1 ? class_2246.field_27114.method_9564()
                        : class_2246.field_10346.method_9564(), top);
                }
            plan.set(i, top + 5, j, class_2246.field_10309);
            // method_10147 snaps (-i, 0, -j) to the nearest direction, so eye lies two blocks from
            // the tower's centre toward the basin centre. Scenes.put takes a level position, not a
            // plan one.
            class_2338 eye = plan.at(i, top + 3, j).method_10079(class_2350.method_10147(-i, 0.0F, -j), 2);
            Scenes.put(plan.level, eye.method_10074(), class_2246.field_10517.method_9564());
        }
        // A ring of small islands standing on columns.
        {
            int n = 14;
            int[][] isl = new int[n][];
            for (int k = 0; k < n; k++) {
                double a = Math.PI * 2 * k / n + (k % 2) * 0.12, r = RING_IN + 2 + (k % 3) * 3;
                isl[k] = new int[] {(int) Math.round(Math.cos(a) * r), (int) Math.round(Math.sin(a) * r)};
                island(plan, isl[k][0], isl[k][1], top, k);
            }
            // Slab walkways between neighbouring islands, on posts every few blocks.
            for (int k = 0; k < n; k++) {
                // Links 3, 7 and 11 are left out, which breaks the chain of 14 islands in three
                // places. Link 13 wraps back to island 0.
                if (k % 4 == 3) continue;
                int[] a = isl[k], b = isl[(k + 1) % n];
                double dx = b[0] - a[0], dz = b[1] - a[1], len = Math.sqrt(dx * dx + dz * dz);
                // Starting at 2 and stopping at len - 2 keeps the deck off the island caps. Half
                // steps leave no cell along the line unset, though some are set twice.
                for (double s = 2; s <= len - 2; s += 0.5) {
                    if (k % 3 == 1 && Math.abs(s - len / 2) < 1.5) continue; // a missing deck plank
                    int i = (int) Math.round(a[0] + dx * s / len), j = (int) Math.round(a[1] + dz * s / len);
                    if (Math.sqrt(i * i + j * j) < POOL + 2) continue; // stay clear of the dais
                    plan.set(i, top + 1, j, class_2246.field_10236.method_9564().method_11657(class_2741.field_12485, class_2771.field_12681));
                    // (int) (s * 2) % 8 is 0 when s is a multiple of 4, so posts reach down to the
                    // seabed every four blocks along a span.
                    if ((int) (s * 2) % 8 == 0) for (int y = 0; y <= top; y++) put(plan, i, y, j, class_2246.field_10297.method_9564(), top);
                }
            }
        }
        // The pediment, then a gateway on the ring: two posts under a lintel.
        pediment(plan, -RING_OUT + 4, 0, top);
        for (int s = -1; s <= 1; s += 2) {
            for (int y = 0; y <= top + 7; y++) put(plan, RING_OUT, y, s * 3, y > top + 5 ? class_2246.field_10044.method_9564() : Plan.log(class_2246.field_10437, class_2350.class_2351.field_11052), top);
            plan.set(RING_OUT + 1, top + 1, s * 3, class_2246.field_10174);
        }
        for (int j = -3; j <= 3; j++) plan.set(RING_OUT, top + 8, j, class_2246.field_10237);
        // A walkway out to the gateway, lined with posts.
        for (int i = RING_IN - 2; i < RING_OUT; i++) {
            // This leaves out i 24 to 26, so of the posts every fourth block only those at i 20
            // and 28 are built.
            if (Math.abs(i - 25) <= 1) continue; // a gap in the walkway
            for (int j = -2; j <= 2; j++) {
                plan.set(i, top + 1, j, Math.abs(j) == 2 ? class_2246.field_10236.method_9564() : class_2246.field_10601.method_9564());
                if (i % 3 == 0 && Math.abs(j) == 2) for (int y = 0; y <= top; y++)
                    put(plan, i, y, j, class_2246.field_10297.method_9564(), top);
            }
            if (i % 4 != 0) continue;
            for (int s = -1; s <= 1; s += 2) {
                // i * 7 + s is positive here, so post tops fall between top + 2 and top + 4. At i
                // 20 with s -1, 139 % 3 = 1 gives top + 3.
                int hh = top + 2 + ((i * 7 + s) % 3);
                for (int y = top + 1; y <= hh; y++) plan.set(i, y, s * 4, Plan.log(class_2246.field_10437, class_2350.class_2351.field_11052));
                for (int y = 0; y <= top; y++) put(plan, i, y, s * 4, Plan.log(class_2246.field_10437, class_2350.class_2351.field_11052), top);
                if (i % 8 == 0)
                    plan.set(i, hh + 1, s * 4, class_2246.field_10476.method_9564()
                        .method_11657(class_2472.field_11472, 4).method_11657(class_2741.field_12508, false));
            }
        }
        // The great statue.
        colossus(plan, 0, -RING_OUT - 7, top);
        // Fallen columns lying on the seabed.
        for (int k = 0; k < 22; k++) {
            double a = plan.rnd.method_43058() * Math.PI * 2, r = POOL + 1 + plan.rnd.method_43058() * 12;
            int i = (int) Math.round(Math.cos(a) * r), j = (int) Math.round(Math.sin(a) * r);
            class_2350.class_2351 ax = plan.rnd.method_43056() ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051;
            int len = 2 + plan.rnd.method_43048(3);
            for (int l = 0; l < len; l++) {
                int ii = i + (ax == class_2350.class_2351.field_11048 ? l : 0), jj = j + (ax == class_2350.class_2351.field_11051 ? l : 0);
                // A log goes only where y 0 still holds W, so fallen columns never cut into
                // earlier structures. It is waterlogged through wet because it is placed with
                // plan.set, not put.
                if (plan.get(ii, 0, jj).method_27852(class_2246.field_10382)) plan.set(ii, 0, jj, wet(Plan.log(class_2246.field_10437, ax)));
            }
        }
        // Scattered growth on the open seabed.
        for (int k = 0; k < 160; k++) {
            double a = plan.rnd.method_43058() * Math.PI * 2, r = POOL + 1 + plan.rnd.method_43058() * 26;
            int i = (int) Math.round(Math.cos(a) * r), j = (int) Math.round(Math.sin(a) * r);
            // Growth goes only where y 0 and y 1 both still hold W, so it never lands under a
            // column, wall or island.
            if (plan.get(i, 0, j).method_27852(class_2246.field_10382) && plan.get(i, 1, j).method_27852(class_2246.field_10382))
                plan.set(i, 0, j, plan.rnd.method_43048(4) == 0 ? class_2246.field_10238.method_9564() : class_2246.field_10376.method_9564());
        }
        // A broad arrow laid on the seabed.
        for (int l = 0; l < 9; l++) for (int w = -1; w <= 1; w++) {
            // The arrow runs from j 16 to 24 while i steps back one block every two steps. The
            // last two steps, l 7 and 8, narrow to the centre line in a different block.
            int i = -RING_OUT + 11 - l / 2, j = RING_IN - 6 + l;
            if (l < 7 || w == 0) plan.set(i + w, 0, j, wet(l >= 7 ? class_2246.field_27114.method_9564() : class_2246.field_10346.method_9564()));
        }
        // Two wrecks on the surface.
        wreck(plan, (int) Math.round(Math.cos(2.2) * (RING_OUT - 4)), (int) Math.round(Math.sin(2.2) * (RING_OUT - 4)), top);
        wreck(plan, (int) Math.round(Math.cos(4.4) * (RING_OUT - 1)), (int) Math.round(Math.sin(4.4) * (RING_OUT - 1)), top);
    }

    /** A colossus standing out of the water: an overgrown body, head with a face,
     *  raised arms, a halo above and a broad footing on the seabed. */
    private static void colossus(Plan plan, int ci, int cj, int top) {
        for (int y = 0; y <= top + 16; y++) {
            int h = y - top; // height above the water line
            // Half-widths by height above water are 3 below h 6, 2 up to h 9, and 4 for the
            // shoulders at h 10. Negative h, below the water line, also takes 3, so the body
            // reaches the seabed.
            int hw = h < 6 ? 3 : h < 10 ? 2 : h < 11 ? 4 : 0; // shoulders at h == 10
            if (h >= 11) hw = 0;
            // The hw != 0 test ends the inner loop at once, so rows from h 11 up place nothing
            // here; the neck and head are added below.
            for (int di = -hw; di <= hw; di++) for (int dj = -1; dj <= 1 && hw != 0; dj++) {
                boolean weed = y <= top + 1 || plan.rnd.method_43048(6) == 0;
                class_2680 s = weed ? pick(plan.rnd, class_2246.field_10065, class_2246.field_10135, class_2246.field_27114)
                    : (di + h) % 4 == 0 && h < 6 ? class_2246.field_10346.method_9564() : class_2246.field_27114.method_9564();
                put(plan, ci + di, y, cj + dj, s, top);
            }
        }
        // Neck and head.
        for (int y = top + 11; y <= top + 14; y++) for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++)
            if (y != top + 11 || (di == 0 && dj == 0)) plan.set(ci + di, y, cj + dj, class_2246.field_27114);
        // The face.
        plan.set(ci, top + 13, cj + 2, class_2246.field_10517);
        for (int di = -1; di <= 1; di += 2) plan.set(ci + di, top + 13, cj + 2, class_2246.field_10412);
        // Crown.
        for (int di = -1; di <= 1; di++) plan.set(ci + di, top + 15, cj, di == 0 ? class_2246.field_10309 : class_2246.field_10629);
        plan.set(ci, top + 16, cj, class_2246.field_10516);
        // Arms raised from the shoulders.
        for (int s = -1; s <= 1; s += 2) for (int k = 0; k <= 5; k++)
            plan.set(ci + s * (4 + k / 2), top + 10 + k, cj, class_2246.field_27114);
        // A halo above the head.
        for (int di = -6; di <= 6; di++) for (int dj = -2; dj <= 2; dj++) {
            double d = Math.hypot(di / 6.0, dj / 2.0); if (d > 1) continue;
            plan.set(ci + di, top + 17, cj + dj, Math.abs(di) % 2 == 0 ? class_2246.field_10006 : class_2246.field_10297);
            if (d < 0.5) plan.set(ci + di, top + 18, cj + dj, class_2246.field_10174);
        }
        // Footing on the seabed.
        for (int di = -5; di <= 5; di++) for (int dj = -3; dj <= 3; dj++) {
            if (Math.hypot(di / 5.0, dj / 3.0) > 1) continue;
            put(plan, ci + di, 0, cj + dj, class_2246.field_27114.method_9564(), top);
        }
    }

    /** A roofless house inside the ring, facing the centre, with a raised floor
     *  and a container of caravan loot. */
    private static void house(Plan plan, int ci, int cj, double a, int top) {
        // face is the nearest direction toward the basin centre. sub's local i and j follow it, so
        // every house turns with its place on the ring.
        class_2350 face = class_2350.method_10147((float) -Math.cos(a), 0.0F, (float) -Math.sin(a));
        Plan sub = new Plan(plan.level, plan.rnd, plan.at(ci, 0, cj), face);
        for (int i = -4; i <= 4; i++) for (int j = -3; j <= 3; j++) {
            boolean edge = Math.abs(i) == 4 || Math.abs(j) == 3;
            if (!edge) { sub.set(i, -1, j, class_2246.field_10006); continue; }
            // Math.round(1.5 + 2 sin) gives 0 to 4, so the walls end between top + 1 and top + 5.
            int wh = top + 1 + (int) Math.round(1.5 + Math.sin(i * 0.9 + j) * 2);
            boolean door = i == 4 && Math.abs(j) <= 1;
            for (int y = 0; y <= wh; y++) {
                // The doorway is cut from three blocks below the water line up to the wall top.
                // With top 10, the door cells keep only y 0 to 7.
                if (door && y > top - 3) continue;
                put(sub, i, y, j, (y + i) % 5 == 0 ? class_2246.field_10552.method_9564()
                    : pick(sub.rnd, class_2246.field_10056, class_2246.field_10065, class_2246.field_23868), top);
            }
            if (plan.rnd.method_43048(4) == 0)
                sub.set(i, wh + 1, j, class_2246.field_10476.method_9564()
                    .method_11657(class_2472.field_11472, 2).method_11657(class_2741.field_12508, false));
        }
        for (int i = -3; i <= 0; i++) for (int j = -2; j <= 2; j++)
            sub.set(i, top + 1, j, class_2246.field_10623); // raised floor at the surface
        Scenes.container(sub.level, sub.rnd, sub.at(-3, top + 2, 2), class_2246.field_16328.method_9564(), ResourceIds.CARAVAN);
    }

    /** A small island: a column with a cap, braced by upside-down stairs when
     *  the cap stands clear of the water. */
    private static void island(Plan plan, int ci, int cj, int top, int k) {
        int h = top + 1 + k % 3;
        for (int y = 0; y < h; y++) put(plan, ci, y, cj, Plan.log(class_2246.field_10437, class_2350.class_2351.field_11052), top);
        boolean wide = k % 3 != 2;
        for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++) {
            if (!wide && !(di == 0 && dj == 0)) continue; // a narrow island keeps only its centre
            plan.set(ci + di, h, cj + dj, di == 0 && dj == 0 ? class_2246.field_10044 : class_2246.field_23868);
            // Stairs need the cap above top + 1 and a wide island, which in practice means k % 3
            // == 1. Each of the four side cells gets a stair turned toward the column.
            if (h - 1 > top && (di == 0 || dj == 0) && (di != 0 || dj != 0))
                plan.set(ci + di, h - 1, cj + dj, class_2246.field_10245.method_9564()
                    .method_11657(class_2741.field_12518, class_2760.field_12619).method_11657(class_2741.field_12481, class_2350.method_10147(-di, 0.0F, -dj)));
        }
        // Even islands take this block. Odd islands get the other block only when k % 5 is 1,
        // which means islands 1 and 11.
        if (k % 2 == 0) plan.set(ci, h + 1, cj, class_2246.field_10476.method_9564()
            .method_11657(class_2472.field_11472, 4).method_11657(class_2741.field_12508, false));
        else if (k % 5 == 1) plan.set(ci, h + 1, cj, class_2246.field_16541);
    }

    /** A pediment on posts, with a raised floor behind it and a treasure chest. */
    private static void pediment(Plan plan, int ci, int cj, int top) {
        // Capped posts.
        for (int j = -6; j <= 6; j += 3)
            for (int y = 0; y <= top + 4; y++)
                put(plan, ci, y, cj + j, y == top + 4 ? class_2246.field_10044.method_9564() : Plan.log(class_2246.field_10437, class_2350.class_2351.field_11052), top);
        for (int j = -7; j <= 7; j++) {
            plan.set(ci, top + 5, cj + j, class_2246.field_9978); // skirt
            // Each gable column rises h / 2 blocks with a stair on top. At j 0 the stair reaches
            // top + 8, and at |j| 6 or 7 nothing rises above the skirt.
            int h = 7 - Math.abs(j);
            for (int y = 1; y <= h / 2; y++)
                plan.set(ci, top + 5 + y, cj + j, y == h / 2
                    ? class_2246.field_10245.method_9564().method_11657(class_2741.field_12481, j > 0 ? plan.left() : plan.right)
                    : class_2246.field_23868.method_9564());
        }
        plan.set(ci + 1, top + 7, cj, class_2246.field_10174);
        for (int i = -4; i <= -1; i++) for (int j = -6; j <= 6; j++) {
            plan.set(ci + i, top + 1, cj + j, class_2246.field_10237.method_9564());
            if (j % 3 == 0) for (int y = 0; y <= top; y++) put(plan, ci + i, y, cj + j, class_2246.field_23868.method_9564(), top);
        }
        Scenes.container(plan.level, plan.rnd, plan.at(ci - 3, top + 2, cj + 2),
            class_2246.field_10034.method_9564().method_11657(class_2741.field_12481, plan.front), ResourceIds.TREASURE);
    }

    /** A wreck on the surface over a few posts, with its cargo and a drowned merchant. */
    private static void wreck(Plan plan, int ci, int cj, int top) {
        for (int k = -3; k <= 3; k++) {
            plan.set(ci + k, top + 1, cj, Plan.log(class_2246.field_10244, plan.front.method_10166()));
            if (k % 2 == 0) for (int s = -1; s <= 1; s += 2) {
                plan.set(ci + k, top + 1, cj + s, class_2246.field_10132);
                plan.set(ci + k, top + 2, cj + s * 2, class_2246.field_10132);
            }
            // Posts go under the hull only at k -3, 0 and 3, while the ribs on line 349 sit at k
            // -2, 0 and 2.
            for (int y = 0; y <= top; y++) if (k % 3 == 0) put(plan, ci + k, y, cj, class_2246.field_10056.method_9564(), top);
        }
        for (int y = top + 2; y <= top + 5; y++) plan.set(ci, y, cj, class_2246.field_10010); // mast stub
        plan.set(ci, top + 5, cj + 1, class_2246.field_10446);
        plan.set(ci - 2, top + 2, cj, class_2246.field_16328);
        Scenes.container(plan.level, plan.rnd, plan.at(ci + 2, top + 2, cj), class_2246.field_16328.method_9564(), ResourceIds.CARAVAN);
        Scenes.body(plan.level, plan.rnd, plan.at(ci - 1, top + 2, cj), plan.front,
            CorpseStage.BONES, CauseOfDeath.DROWNED, Mount.FLOOR,
            ResourceIds.id("merchant"), null, "", 0f);
    }

    /** A dome at the edge of the basin, rising from under the water, with a
     *  band of windows, a ring-shaped floor and an opening toward the basin. */
    private static void dome(Plan plan, int top) {
        int ci = 0, cj = EDGE - 5, R = 8;
        for (int i = -R; i <= R; i++) for (int j = -R; j <= R; j++)
            for (int y = 0; y <= top + R - 2; y++) {
                // Above top - 2 the distance is measured in three dimensions from a centre at y
                // top - 2, giving a half sphere. Below that only the horizontal distance counts,
                // so the shell continues down to the seabed as a cylinder.
                double dd = Math.sqrt(i * i + j * j + Math.pow(y - (top - 2), 2) * (y > top - 2 ? 1 : 0));
                boolean shell = dd <= R && dd > R - 1.2 && (y > top - 2 || Math.sqrt(i * i + j * j) > R - 1.2);
                // This leaves four gaps three blocks wide at top + 3, where the shell crosses the
                // two axes.
                boolean window = y == top + 3 && (Math.abs(i) <= 1 || Math.abs(j) <= 1);
                if (!shell || window) continue;
                put(plan, ci + i, y, cj + j, (y + i + j) % 6 == 0 ? class_2246.field_10006.method_9564()
                    : y > top + 4 ? class_2246.field_22115.method_9564() : class_2246.field_23868.method_9564(), top);
            }
        // A ring-shaped floor just above the water.
        for (int i = -R + 2; i <= R - 2; i++) for (int j = -R + 2; j <= R - 2; j++) {
            double r = Math.sqrt(i * i + j * j);
            // Only radii above 3 and up to 6 are kept, so the floor is a ring around an open
            // middle.
            if (r <= R - 2 && r > R - 5) plan.set(ci + i, top + 1, cj + j, class_2246.field_10236);
        }
        // The opening in the wall.
        for (int y = top + 1; y <= top + 3; y++) for (int i = -1; i <= 1; i++)
            plan.set(ci + i, y, cj - R + 1, y == top + 1 ? class_2246.field_10236.method_9564() : class_2246.field_10124.method_9564());
        // top + R - 3 is one below the apex at top + R - 2.
        plan.set(ci, top + R - 3, cj, class_2246.field_10174);
    }

    /** The outer seabed: tall broken columns, gardens, and patches in the floor. */
    private static void beyond(Plan plan, int top) {
        // A ring of tall columns behind the wall, kept clear of the dome.
        for (int k = 0; k < 7; k++) {
            double a = Math.PI * 2 * k / 7 + 0.4, r = EDGE - 9 + (k % 3) * 2;
            int i = (int) Math.round(Math.cos(a) * r), j = (int) Math.round(Math.sin(a) * r);
            // Skips any column within 10 blocks horizontally of (0, EDGE - 5), the dome's centre.
            if (i * i + (j - EDGE + 5) * (j - EDGE + 5) < 100) continue;
            int h = top - 3 + plan.rnd.method_43048(6);
            for (int y = 0; y <= h; y++) put(plan, i, y, j, Plan.log(class_2246.field_10437, class_2350.class_2351.field_11052), top);
        }
        class_2248[] coral = {class_2246.field_10629, class_2246.field_10309, class_2246.field_10516, class_2246.field_10464, class_2246.field_10000};
        class_2248[] fans = {class_2246.field_10339, class_2246.field_10125, class_2246.field_10618, class_2246.field_10169, class_2246.field_10134};
        // Gardens across the outer seabed.
        for (int k = 0; k < 420; k++) {
            // Draws uniformly over the square, then keeps only the annulus from POOL + 2 to EDGE -
            // 1.
            int i = plan.rnd.method_43048(EDGE * 2 + 1) - EDGE, j = plan.rnd.method_43048(EDGE * 2 + 1) - EDGE;
            double r = Math.sqrt(i * i + j * j);
            if (r < POOL + 2 || r > EDGE - 1 || !plan.get(i, 0, j).method_27852(class_2246.field_10382)) continue;
            int roll = plan.rnd.method_43048(10);
            if (roll < 4) { // a tall stalk, kept below the surface
                // h lies between 3 and top - 2, so the stalk's highest block, at h - 1, stays at
                // least three below the water line. With top 10, h runs from 3 to 8. The max keeps
                // the bound passed to method_43048 at least 1.
                int h = Math.min(top - 2, 3 + plan.rnd.method_43048(Math.max(1, top - 4)));
                for (int y = 0; y < h; y++) plan.set(i, y, j, y == h - 1 ? class_2246.field_9993.method_9564() : class_2246.field_10463.method_9564());
            } else if (roll < 6) plan.set(i, 0, j, coral[plan.rnd.method_43048(coral.length)]);
            else if (roll < 8) plan.set(i, 0, j, wet(fans[plan.rnd.method_43048(fans.length)].method_9564())); // fans
            else plan.set(i, 0, j, class_2246.field_10376);
        }
        // A few patches in the floor.
        for (int k = 0; k < 18; k++) {
            int i = plan.rnd.method_43048(EDGE * 2 + 1) - EDGE, j = plan.rnd.method_43048(EDGE * 2 + 1) - EDGE;
            double r = Math.sqrt(i * i + j * j);
            if (r < POOL + 2 || r > EDGE - 1) continue;
            plan.set(i, -1, j, k % 3 == 0 ? class_2246.field_10174 : class_2246.field_10166);
        }
    }
}

/*
 * Builds a mine structure during Minecraft world generation by writing blocks through a Plan made
 * from the level, the random source, the centre position and a facing, with every position given
 * as an (i, h, j) offset to that Plan. build runs the stages in a fixed order: plug fills a wobbly
 * disc down from h 0, clear empties the space above and paves a ring, and pit cuts five nested
 * levels down to BOTTOM. The headframe, four drifts, smelter hut, rim dressing and outer lamps are
 * then laid over what the earlier stages left. Later stages read blocks written by earlier ones,
 * so reordering them changes the result, and the shared random source is drawn in sequence, so any
 * added draw shifts every draw after it. Crew spawns and a Lights check follow once all blocks are
 * placed.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2443;
import net.minecraft.class_2680;
import net.minecraft.class_2768;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * The Ashen Mine: a stepped open pit of five 3-deep levels dug into a raised disc of fill, each level stepping
 * down to a narrower bench with a short staircase down one wall. A headframe stands over a central shaft, four
 * drifts spoke out at the bottom with rail and stocked containers, and a smelter hut and spoil heaps sit on the rim.
 */
final class AshenMine {
    private AshenMine() {}

    /**
     * Level 0's bench radius is R - 1 = 16, and each level below shrinks it by STEP; the rim pad,
     * rim posts, spoil heaps, headframe legs and drift lengths are all laid out from this value.
     */
    static final int R = 17; // pit radius reference
    static final int STEP = 3; // depth per level
    static final int LEVELS = 5;
    /**
     * Equals -STEP * LEVELS, the floor of the last level, which is also the drifts' floor height;
     * changing STEP or LEVELS without it puts the drifts and bottom fittings out of line with the
     * pit floor.
     */
    static final int BOTTOM = -15;

    /**
     * Unit steps in (i, j), each a quarter turn from the one before; drift k runs along DIRS[k],
     * and the staircases pair consecutive entries, so their two directions are always
     * perpendicular.
     */
    private static final int[][] DIRS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}};

    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        class_2350 d = Grand.facing(level, rnd, c, "ashen_mine");
        Plan p = new Plan(level, rnd, c, d);

        // plug must come first, because pit and the drifts cut into the fill it lays and clear's
        // skirt stops on it.
        plug(p);
        clear(p);
        pit(p);
        headframe(p);
        // Each drift gets its own length, R - 2 plus a random draw, so the four drifts differ in
        // reach.
        for (int k = 0; k < 4; k++) {
            drift(p, k, R - 2 + rnd.method_43048(6));
        }
        smelter(p);
        rim(p);
        mesaLamps(p);

        // crew
        Grand.folk(level, rnd, p.at(14, 1, 4), "ashen_warrior", 8);
        Grand.folk(level, rnd, p.at(-13, 1, -3), "ashen_warrior", 8);
        // Miner k stands in drift k at distance 5 + 2k, that is 5, 7, 9 and 11, just above the
        // floor at BOTTOM + 1.
        for (int k = 0; k < 4; k++) {
            int[] dir = DIRS[k];
            Grand.folk(level, rnd, p.at(dir[0] * (5 + 2 * k), BOTTOM + 1, dir[1] * (5 + 2 * k)), "ashen_miner", 10);
        }
        Grand.folk(level, rnd, p.at(1, BOTTOM + 1, 1), "ashen_miner", 6);

        // noSky is a static flag raised only around the check call and lowered straight after it,
        // so it is true only while check runs; check receives seven offset triples in the same (i,
        // h, j) form as p.at, interleaved with six labels.
        Lights.noSky = true;
        Lights.check(p, "ashen_mine", -40, 40,
                -16, 14, -40, 40,
                new int[]{R + 6, 1, 0}, "rim",
                new int[]{R - 1, 1, 0}, "bottom",
                new int[]{2, BOTTOM + 1, 2}, "drift0",
                new int[]{R, BOTTOM + 1, 0}, "drift1",
                new int[]{0, BOTTOM + 1, R}, "drift2",
                new int[]{-R, BOTTOM + 1, 0}, "drift3",
                new int[]{0, BOTTOM + 1, -R});
        Lights.noSky = false;
    }

    // ── a crinkled disc of fill beneath the site ──

    static final int PLUG = 27;

    private static void plug(Plan p) {
        for (int i = -PLUG - 3; i <= PLUG + 3; i++) {
            for (int j = -PLUG - 3; j <= PLUG + 3; j++) {
                // The wobble term (sin + cos) * 1.5 stays within ±3, which is why the loops reach
                // PLUG + 3: cells with hypot above PLUG + 3 are rejected anyway, while cells just
                // past PLUG are still kept where the wobble is negative.
                double r = Math.hypot(i, j) + (Math.sin(i * 0.7) + Math.cos(j * 0.6)) * 1.5;
                if (r > PLUG) continue;
                // The (int) cast truncates, so r = 0 gives base -19 - 13 = -32, r = 10 gives -27,
                // and from r = 27 outward base stays at -19; every kept column is filled up to h
                // 0.
                int base = -19 - (int) Math.max(0, (PLUG - r) / 2); // dish: deeper towards the centre
                for (int h = base; h <= 0; h++) {
                    // One draw per cell: under 6 gives the first block, 6 to 8 the second, and 9
                    // the third.
                    int k = p.rnd.method_43048(10);
                    p.set(i, h, j, k < 6 ? class_2246.field_10515 : k < 9 ? class_2246.field_22091 : class_2246.field_23869);
                }
            }
        }
    }

    private static void clear(Plan p) {
        for (int i = -35; i <= 35; i++) {
            for (int j = -35; j <= 35; j++) {
                double r = Math.hypot(i, j);
                if (r > 35) continue;
                // Inside radius R + 2 the cut reaches h 20; beyond that the ceiling drops by 1.2
                // per block, so r = 30 gives 20 - 13 = 7 and r = 35 gives 20 - 19 = 1.
                int top = r < R + 2 ? 20 : 20 - (int) ((r - R - 2) * 1.2);
                for (int h = 1; h <= top; h++) carve(p, i, h, j);
                // The ring starts just past 16, the radius cut by pit level 0, so the pad meets
                // that cut without overlapping it.
                if (r > R - 1 && r <= R + 6) { // pad + skirt down the cut
                    p.set(i, 0, j, pave(p.rnd));
                    // The skirt uses solidable's test and stops at the first cell that fails it or
                    // at h -6, so it fills gaps below the pad without replacing the ground it
                    // reaches.
                    for (int h = -1; h >= -6 && solidable(p, i, h, j); h--) p.set(i, h, j, class_2246.field_22091);
                }
            }
        }
    }

    private static void pit(Plan p) {
        for (int k = 0; k < LEVELS; k++) {
            // For example, k = 2 gives top -6, floor -9 and bench radius 10, and k = 4 ends at
            // floor -15, which is BOTTOM.
            int top = -STEP * k;
            int floor = -STEP * (k + 1);
            int rad = R - 1 - k * STEP; // bench radius
            for (int i = -rad; i <= rad; i++) {
                for (int j = -rad; j <= rad; j++) {
                    double r = Math.hypot(i, j);
                    if (r > rad) continue;
                    for (int h = floor + 1; h <= top; h++) carve(p, i, h, j);

                    // The outer STEP cells of each bench become the paved tread, while the inner
                    // cells are only lined because the next level carves them away; the last level
                    // is floored across its whole disc with a single block.
                    if (r > rad - STEP || k == LEVELS - 1) { // bench tread, and the pit floor
                        p.set(i, floor, j, k == LEVELS - 1 ? class_2246.field_29032.method_9564() : pave(p.rnd));
                    } else {
                        line(p, i, floor, j);
                    }
                }
            }
            if (k > 0) { // a ring of lamp posts on each bench
                for (int a = 0; a < 8; a++) {
                    double t = (a + 0.5) * Math.PI / 4;
                    int li = (int) Math.round(Math.cos(t) * (rad - 0.6));
                    int lj = (int) Math.round(Math.sin(t) * (rad - 0.6));
                    // Posts stand at eight angles offset by half a step, 0.6 inside the bench
                    // radius, and only where both cells above the floor pass method_26215.
                    if (p.get(li, floor + 1, lj).method_26215() && p.get(li, floor + 2, lj).method_26215()) {
                        p.set(li, floor + 1, lj, class_2246.field_23879);
                        p.set(li, floor + 2, lj, class_2246.field_16541);
                    }
                }
            }
            // Because this runs after the level's own carve, the stairs are not cut away, and the
            // next level's smaller radius never reaches them.
            if (k > 0) { // a short staircase down the level above's wall, set once this level is cut
                int[] dir = DIRS[(k - 1) % 4], side = DIRS[k % 4];
                int edge = rad + 1;
                for (int s = 0; s < 3; s++) {
                    int along = 2 - s;
                    for (int w = 0; w < 2; w++) {
                        // The steps are two cells deep, at radius rad and rad - 1 along dir, and
                        // three wide, at offsets 2, 1 and 0 along side; for k = 1 that puts them
                        // at radius 13 and 12, on bench 1's tread.
                        int i = dir[0] * (edge - 1 - w) + side[0] * along;
                        int j = dir[1] * (edge - 1 - w) + side[1] * along;
                        // The three steps drop 1, 2 and 3 below the upper floor (top). The last one
                        // is level with this floor (top - 3).
                        int h = top - 1 - s;
                        p.set(i, h, j, Plan.stair(class_2246.field_23861, p.front, false));
                        // Each step is backed by a column down to top - 3, the new floor, so
                        // nothing open remains beneath it; the lowest step already sits at that
                        // height and gets no column.
                        for (int u = h - 1; u >= top - 3; u--) p.set(i, u, j, class_2246.field_23874);
                    }
                }
            }
        }
        // the bottom of the pit: a centre block and four lit fires around it
        p.set(0, BOTTOM + 1, 0, class_2246.field_10593);
        // The fires sit two cells diagonally from the centre, at hypot 2.83, inside the bottom
        // level's radius of 4.
        for (int[] o : new int[][]{{2, 2}, {-2, 2}, {2, -2}, {-2, -2}}) {
            p.set(o[0], BOTTOM + 1, o[1], class_2246.field_17350.method_9564().method_11657(class_3922.field_17352, true));
        }
    }

    private static void headframe(Plan p) {
        // With top = R - 8 = 9, the legs rise from h 1 to h 9, the frame sits at 9 and the cap at
        // 10.
        int a = 4, top = R - 8;
        for (int[] o : new int[][]{{a, a}, {-a, a}, {a, -a}, {-a, -a}}) {
            int si = Integer.signum(o[0]), sj = Integer.signum(o[1]);
            int fi = si * (R - 1), fj = sj * (R - 1); // legs lean in from the pit's edge
            for (int h = 1; h <= top; h++) {
                // t runs from 0 to 1 along each leg, so a leg goes from (±16, ±16) at h 1 to (±4,
                // ±4) at h 9; for example, h 5 gives t = 0.5 and i = round(16 - 12 * 0.5) = 10.
                // top must stay above 1, or the divisor top - 1 reaches zero.
                double t = (double) (h - 1) / (top - 1);
                int i = (int) Math.round(fi + (o[0] - fi) * t);
                int j = (int) Math.round(fj + (o[1] - fj) * t);
                p.set(i, h, j, class_2246.field_23151);
            }
        }
        for (int i = -a; i <= a; i++) { // square frame with a crossbeam on top
            p.set(i, top, -a, class_2246.field_23874);
            p.set(i, top, a, class_2246.field_23874);
            p.set(-a, top, i, class_2246.field_23874);
            p.set(a, top, i, class_2246.field_23874);
            // The j = 0 row is the crossbeam, spanning the frame's middle from i -4 to 4.
            p.set(i, top, 0, class_2246.field_23874);
        }
        p.set(0, top + 1, 0, class_2246.field_23880);
        // From bottom to top, the centre column holds the centre block at BOTTOM + 1, the lit
        // hanging piece at BOTTOM + 2, this line from BOTTOM + 3 up to h 8, the crossbeam at 9 and
        // the cap at 10.
        for (int h = BOTTOM + 3; h < top; h++) { // hanging line down the shaft
            p.set(0, h, 0, class_2246.field_23985);
        }
        p.set(0, BOTTOM + 2, 0, class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true));
    }

    private static void drift(Plan p, int k, int len) {
        int[] dir = DIRS[k];
        // side is dir turned a quarter, so w offsets run across the drift; for example, dir (1, 0)
        // gives side (0, 1).
        int[] side = {-dir[1], dir[0]};
        // Drifts begin at distance 3, inside the bottom level's radius of 4, so they open straight
        // off the pit floor.
        int start = R - 14;
        for (int s = 0; s <= len; s++) {
            int ci = dir[0] * (start + s), cj = dir[1] * (start + s);
            for (int w = -1; w <= 1; w++) { // three-wide cut
                int i = ci + side[0] * w, j = cj + side[1] * w;
                // This floor replaces the pit floor wherever the two overlap, and the centre strip
                // takes a different block from the two sides.
                p.set(i, BOTTOM, j, w == 0 ? class_2246.field_23869.method_9564() : class_2246.field_22091.method_9564());
                for (int h = BOTTOM + 1; h <= BOTTOM + 3; h++) carve(p, i, h, j);
                // The ceiling and walls go through line, which fills only cells passing its test
                // and leaves other ground as it is.
                line(p, i, BOTTOM + 4, j);
            }
            for (int h = BOTTOM + 1; h <= BOTTOM + 3; h++) { // side walls
                line(p, ci + side[0] * 2, h, cj + side[1] * 2);
                line(p, ci - side[0] * 2, h, cj - side[1] * 2);
            }
            // The rail shape depends on both the drift's local axis and p.front's axis: when front
            // lies on the field_11048 axis, the two shapes swap.
            p.set(ci, BOTTOM + 1, cj, class_2246.field_10167.method_9564()
                    .method_11657(class_2443.field_11369, dir[0] != 0
                            ? (p.front.method_10166() == class_2350.class_2351.field_11048 ? class_2768.field_12674 : class_2768.field_12665)
                            : (p.front.method_10166() == class_2350.class_2351.field_11048 ? class_2768.field_12665 : class_2768.field_12674)));
            // Ribs fall at s = 2, 6, 10 and so on; each swaps the lined walls for posts, lays a
            // beam across the ceiling from w -2 to 2, and hangs a lamp in the carved cell beside
            // the rail.
            if (s % 4 == 2) { // timbered ribs with a hanging lamp
                for (int h = BOTTOM + 1; h <= BOTTOM + 3; h++) {
                    p.set(ci + side[0] * 2, h, cj + side[1] * 2, class_2246.field_23151);
                    p.set(ci - side[0] * 2, h, cj - side[1] * 2, class_2246.field_23151);
                }
                for (int w = -2; w <= 2; w++) p.set(ci + side[0] * w, BOTTOM + 4, cj + side[1] * w, class_2246.field_23874);
                p.set(ci + side[0], BOTTOM + 3, cj + side[1], class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
            }
            // Only the last eight steps, s from len - 7 to len, can get an insert, each with a
            // one-in-four draw.
            if (s > len - 8 && p.rnd.method_43048(4) == 0) { // odd blocks set into the walls near the end
                int w = p.rnd.method_43056() ? 2 : -2;
                p.set(ci + side[0] * w, BOTTOM + 1 + p.rnd.method_43048(3), cj + side[1] * w, class_2246.field_22109);
            }
        }
        // the end wall of the drift
        int ei = dir[0] * (start + len + 1), ej = dir[1] * (start + len + 1);
        // The end wall stands one step past the last cut, at start + len + 1, and closes the
        // three-wide bore; its middle cell at BOTTOM + 2 takes the same block as the wall inserts.
        for (int w = -1; w <= 1; w++) {
            for (int h = BOTTOM + 1; h <= BOTTOM + 3; h++) {
                p.set(ei + side[0] * w, h, ej + side[1] * w, (w == 0 && h == BOTTOM + 2) ? class_2246.field_22109 : class_2246.field_10515);
            }
        }
        // a stocked container near the end
        int ci = dir[0] * (start + len - 3), cj = dir[1] * (start + len - 3);
        // The container sits three steps before the end and one cell beside the rail, and is
        // stocked right after it is placed; the third stack's count is 1 only when its draw is 0,
        // and otherwise 0.
        p.set(ci + side[0], BOTTOM + 1, cj + side[1], class_2246.field_16328);
        p.stock(ci + side[0], BOTTOM + 1, cj + side[1], new class_1799[]{
                new class_1799(class_1802.field_8328, 16 + p.rnd.method_43048(32)),
                new class_1799(class_1802.field_8397, 4 + p.rnd.method_43048(12)),
                new class_1799(class_1802.field_22021, p.rnd.method_43048(6) == 0 ? 1 : 0)});
    }

    private static void smelter(Plan p) {
        // With i0 = -18 and j0 = -6, the hut spans i -23 to -18 and j -6 to 1; it is walled at i
        // -23, j -6 and j 1, and left open on the i -18 side facing the pit.
        int i0 = -(R + 1), j0 = -6;
        for (int i = i0 - 5; i <= i0; i++) { // a walled hut beside the rim
            for (int j = j0; j <= j0 + 7; j++) {
                p.set(i, 0, j, class_2246.field_23874);
                boolean wall = i == i0 - 5 || j == j0 || j == j0 + 7;
                for (int h = 1; h <= 4; h++) {
                    // Wall cells up to h 3 get one block, every h 4 cell becomes roof, and all
                    // remaining cells are set to field_10124, which empties the inside.
                    p.set(i, h, j, wall && h < 4 ? class_2246.field_23869.method_9564()
                            : h == 4 ? class_2246.field_23862.method_9564() : class_2246.field_10124.method_9564());
                }
            }
        }
        // Three blocks at j -5, -3 and -1 in row i -22, just inside the back wall, each with a
        // post above it at h 2.
        for (int j = j0 + 1; j <= j0 + 6; j += 2) { // facing blocks along the back wall
            p.set(i0 - 4, 1, j, Plan.facing(class_2246.field_16333, p.front));
            p.set(i0 - 4, 2, j, class_2246.field_23151);
        }
        // Replaces four floor cells at i -21, j -4 to -1.
        for (int j = j0 + 2; j <= j0 + 5; j++) p.set(i0 - 3, 0, j, class_2246.field_10164);
        p.set(i0 - 1, 1, j0 + 1, class_2246.field_16328);
        p.stock(i0 - 1, 1, j0 + 1, new class_1799[]{
                new class_1799(class_1802.field_22021, p.rnd.method_43048(3) == 0 ? 1 : 0),
                new class_1799(class_1802.field_8695, 2 + p.rnd.method_43048(5)),
                new class_1799(class_1802.field_8155, 6 + p.rnd.method_43048(10))});
        p.set(i0 - 1, 1, j0 + 6, class_2246.field_10535);
        p.set(i0 - 2, 3, j0 + 3, class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true));
    }

    private static void mesaLamps(Plan p) {
        for (int a = 0; a < 20; a++) {
            // Twenty points 18 degrees apart on radius 25; for example, a = 0 gives (25, 0) and a
            // = 5 gives (0, 25).
            double t = a * Math.PI / 10.0;
            int i = (int) Math.round(Math.cos(t) * 25.0);
            int j = (int) Math.round(Math.sin(t) * 25.0);
            // A post goes up only where the h 0 block passes method_51366 or fails method_26215,
            // and the three blocks above pass method_26215; because this stage runs last, the test
            // already sees the smelter, rim posts and spoil.
            if ((p.get(i, 0, j).method_51366() || !p.get(i, 0, j).method_26215())
                    && p.get(i, 1, j).method_26215() && p.get(i, 2, j).method_26215() && p.get(i, 3, j).method_26215()) {
                p.set(i, 1, j, class_2246.field_23879);
                p.set(i, 2, j, class_2246.field_23879);
                p.set(i, 3, j, class_2246.field_16541);
            }
        }
    }

    private static void rim(Plan p) {
        for (int a = 0; a < 12; a++) { // posts with fires around the rim, skipping the smelter's side
            double t = a * Math.PI / 6.0;
            int i = (int) Math.round(Math.cos(t) * (R + 2));
            int j = (int) Math.round(Math.sin(t) * (R + 2));
            // This drops only posts with i below -16 and j between -8 and 3, which is the
            // smelter's side; at radius 19 that removes just a = 6 at (-19, 0), because a = 5 and
            // a = 7 round to i = -16.
            if (i >= -16 || j <= -8 || j >= 3) {
                p.set(i, 1, j, class_2246.field_23151);
                p.set(i, 2, j, class_2246.field_23151);
                p.set(i, 3, j, class_2246.field_17350.method_9564().method_11657(class_3922.field_17352, true));
            }
        }
        for (int k = 0; k < 3; k++) { // spoil pyramids
            // The heaps sit at angles 0.6, 2.3 and 4.0 radians on radius R + 4 = 21; for example,
            // k = 0 lands at (17, 12).
            double t = 0.6 + k * 1.7;
            int ci = (int) Math.round(Math.cos(t) * (R + 4));
            int cj = (int) Math.round(Math.sin(t) * (R + 4));
            for (int dy = 0; dy < 3; dy++) {
                // Layers shrink from 5 by 5 to 3 by 3 to a single cell, and each cell is kept only
                // when its draw of 4 is not 0.
                for (int dx = -2 + dy; dx <= 2 - dy; dx++) {
                    for (int dz = -2 + dy; dz <= 2 - dy; dz++) {
                        if (p.rnd.method_43048(4) > 0) p.loose(ci + dx, 1 + dy, cj + dz, spoil(p.rnd));
                    }
                }
            }
        }
    }

    // ── worldgen helpers ────────────────────────────────────────────────────────

    private static void carve(Plan p, int i, int h, int j) {
        // Neighbours are found as world positions from p.at and sealed with Scenes.put directly on
        // the level, not through the Plan.
        p.set(i, h, j, class_2246.field_10124);
        class_2338 at = p.at(i, h, j);
        for (class_2350 n : class_2350.values()) {
            class_2338 q = at.method_10093(n);
            // seal any fluid next to the cut
            if (!p.level.method_8316(q).method_15769()) Scenes.put(p.level, q, class_2246.field_23869.method_9564());
        }
    }

    private static void line(Plan p, int i, int h, int j) {
        class_2680 s = p.get(i, h, j);
        // Fills only cells that pass method_26215 or method_45474 or whose fluid state fails
        // method_15769; one draw in five gives the second block.
        if (s.method_26215() || !s.method_26227().method_15769() || s.method_45474()) {
            p.set(i, h, j, p.rnd.method_43048(5) == 0 ? class_2246.field_22091 : class_2246.field_23869);
        }
    }

    private static boolean solidable(Plan p, int i, int h, int j) {
        class_2680 s = p.get(i, h, j);
        // Uses the same test as line, and clear uses it to decide how far down the skirt keeps
        // filling.
        return s.method_26215() || !s.method_26227().method_15769() || s.method_45474();
    }

    private static class_2680 pave(class_5819 r) {
        // One draw of 12: 0 gives the first block, 1 to 3 the second, and 4 to 11 the third.
        int k = r.method_43048(12);
        return (k == 0 ? class_2246.field_23880 : k < 4 ? class_2246.field_23875 : class_2246.field_23874).method_9564();
    }

    private static class_2680 spoil(class_5819 r) {
        int k = r.method_43048(10);
        // One draw of 10: under 5 gives the first block, 5 and 6 the second, 7 and 8 the third,
        // and 9 the last.
        class_2248 b = k < 5 ? class_2246.field_10515 : k < 7 ? class_2246.field_23869 : k < 9 ? class_2246.field_23077 : class_2246.field_10092;
        return b.method_9564();
    }
}

/*
 * Places small outdoor props around a site, each addressed by (i, j) offsets in a Plan's frame.
 * Most props first settle their spot onto the terrain surface through ground, on or dry, then
 * check with free that the cells above are clear and the block below is not replaceable. If that
 * check fails, they give up or skip that part. All variation draws on the plan's shared random
 * source, so the order of calls decides which variation each prop gets.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2482;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_3481;
import net.minecraft.class_5281;
import net.minecraft.class_5544;

/**
 * Small outdoor trim around places: trees and bushes with leaf decay off, gardens, fences, hay,
 * carts, washlines, outhouses, graves, boulders, stumps, crates, benches and lamps. All seeded
 * through the {@link Plan}.
 */
final class Outskirts {
    private Outskirts() {
    }

    // --- footing ----------------------------------------------------------

    static class_2338 ground(Plan p, int i, int j) {
        // Only the x and z of this position are used; the height comes from the surface search.
        var at = p.at(i, 0, j);
        var g = Scenes.surface(p.level, at.method_10263(), at.method_10260());
        // With no surface found, the plan's own position at height offset 0 is used unchanged.
        return g == null ? at : g;
    }

    static Plan on(Plan p, int i, int j, class_2350 d) {
        // The new plan shares the level and random source, but its origin is the settled ground
        // and it faces d, so later offsets are relative to that spot.
        return new Plan(p.level, p.rnd, ground(p, i, j), d);
    }

    /* Footprints land on the first listed spot whose surface lies within four blocks of the
     * plan's origin height, else on the first spot, settled by {@link #ground}. */

    static Plan dry(Plan p, int[][] spots, class_2350 d) {
        for (var s : spots) {
            var at = p.at(s[0], 0, s[1]);
            var g = Scenes.surface(p.level, at.method_10263(), at.method_10260());
            // Example: with the origin at height 64, a surface at 68 qualifies and one at 69 does
            // not.
            if (g != null && Math.abs(g.method_10264() - p.o.method_10264()) <= 4)
                return new Plan(p.level, p.rnd, g, d);
        }
        // The fallback takes the first spot whatever its height; an empty spots array throws here.
        return on(p, spots[0][0], spots[0][1], d);
    }

    /**
     * True when the up cells from g upward all pass Scenes.clear and the block under g passes the
     * ground test; with up 0 only the ground test runs.
     */
    private static boolean free(class_5281 level, class_2338 g, int up) {
        for (int h = 0; h < up; h++)
            if (!Scenes.clear(level, g.method_10086(h)))
                return false;
        return !level.method_8320(g.method_10074()).method_45474(); // never on replaceable ground
    }

    static void tree(Plan p, int i, int j, class_2248 log, class_2248 leaves) {
        var g = ground(p, i, j);
        var level = p.level;
        // Only three clear cells are required even though the trunk is taller; the canopy fills
        // only air, so blocked cells are just skipped.
        if (!free(level, g, 3))
            return;
        // Trunk height is 4, 5 or 6.
        int h = 4 + p.rnd.method_43048(3);
        var leaf = leaves.method_9564().method_11657(class_2397.field_11200, true);
        // Leaf layers run from two below the trunk top to one above it; for h 5 that is dy 3 to 6.
        // The two lower layers use radius 2 and the two upper ones radius 1.
        for (int dy = h - 2; dy <= h + 1; dy++) {
            int r = dy >= h ? 1 : 2;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    // Each outer corner of a radius-2 layer is dropped on a coin flip, which
                    // rounds the canopy.
                    if (r == 2 && Math.abs(dx) == 2 && Math.abs(dz) == 2 && p.rnd.method_43056())
                        continue;
                    // The topmost layer keeps only the centre and its four direct neighbours, a
                    // plus shape.
                    if (dy == h + 1 && Math.abs(dx) + Math.abs(dz) > 1)
                        continue;
                    var q = g.method_10069(dx, dy, dz);
                    if (level.method_8320(q).method_26215())
                        Scenes.put(level, q, leaf);
                }
        }
        // The trunk goes in after the leaves, so it overwrites the leaves placed in its own column
        // on the two lower layers.
        for (int dy = 0; dy < h; dy++)
            Scenes.put(level, g.method_10086(dy), log.method_9564());
    }

    /** A short tree with a three-block trunk and a canopy mixed from two kinds of leaves. */
    static void fruitTree(Plan p, int i, int j) {
        var g = ground(p, i, j);
        if (!free(p.level, g, 3))
            return;
        for (int dy = 0; dy < 3; dy++)
            Scenes.put(p.level, g.method_10086(dy), class_2246.field_10431.method_9564());
        // Layers 2 and 3 take cells within Manhattan distance 3 of the trunk, clipped to the 5x5
        // square; layer 4 takes only distance 1.
        for (int dy = 2; dy <= 4; dy++)
            for (int dx = -2; dx <= 2; dx++)
                for (int dz = -2; dz <= 2; dz++) {
                    int d = Math.abs(dx) + Math.abs(dz);
                    int cap = dy == 4 ? 1 : 3;
                    // On layer 2 the trunk column itself, at distance 0, is skipped because the
                    // top log sits there.
                    if (d > cap || (dy == 2 && d < 1))
                        continue;
                    var q = g.method_10069(dx, dy, dz);
                    // About one leaf in five is the first kind and the rest are the second, rolled
                    // per cell.
                    var leaf = p.rnd.method_43048(5) == 0 ? class_2246.field_28674
                            : class_2246.field_10503;
                    if (p.level.method_8320(q).method_26215())
                        Scenes.put(p.level, q, leaf.method_9564()
                                .method_11657(class_2397.field_11200, true));
                }
    }

    /** A pruned bush on one spot: one block, sometimes two. */
    static void bush(Plan p, int i, int j, class_2248 leaves) {
        var g = ground(p, i, j);
        // Only the ground cell must be clear; the optional second block needs its own cell clear
        // too.
        if (!free(p.level, g, 1))
            return;
        var leaf = leaves.method_9564().method_11657(class_2397.field_11200, true);
        Scenes.put(p.level, g, leaf);
        if (p.rnd.method_43056() && Scenes.clear(p.level, g.method_10084()))
            Scenes.put(p.level, g.method_10084(), leaf);
    }

    /**
     * A fenced garden of crop rows at random growth stages, with a gate on one side and water in
     * the middle, on the first bare plot found stepping outward from (i, j).
     */
    static void garden(Plan p, int i, int j, int halfL, int halfW, class_2248 fence, class_2248 gate) {
        // step outward in threes until a bare plot turns up or the plot would reach past 22 blocks
        int si = Integer.signum(i), sj = Integer.signum(j);
        Plan g = null;
        // Up to four candidate centres are tried, each shifted by 3k away from the origin along
        // the signs of i and j, while a zero coordinate stays put. Example: i 6, j -4 tries
        // (6,-4), (9,-7), (12,-10) and (15,-13).
        for (int k = 0; k < 4 && g == null; k++) {
            int ii = i + si * 3 * k, jj = j + sj * 3 * k;
            // The search stops once the plot's outer edge would pass 22 on either axis; for
            // example, halfL 3 at ii 20 gives 23.
            if (Math.max(Math.abs(ii) + halfL, Math.abs(jj) + halfW) > 22)
                break;
            if (bare(p, ii, jj, halfL, halfW))
                g = on(p, ii, jj, p.front);
        }
        // If no bare plot was found, nothing is placed.
        if (g == null)
            return;
        var crops = new class_2248[] { class_2246.field_10609, class_2246.field_10247, class_2246.field_10341,
                class_2246.field_10293 };
        for (int a = -halfL; a <= halfL; a++)
            for (int b = -halfW; b <= halfW; b++) {
                boolean edge = Math.abs(a) == halfL || Math.abs(b) == halfW;
                // Clears the cell above the crop level for every cell before deciding what the
                // cell holds.
                g.set(a, 1, b, class_2246.field_10124);
                Scenes.footing(p.level, g.at(a, 0, b), class_2246.field_10566.method_9564(), 4);
                // On the border ring the ground block goes at -1 and a fence at 0. The exception
                // is the cell at a == halfL, b == 0, which gets a gate set with the garden's
                // front.
                if (edge) {
                    g.set(a, -1, b, class_2246.field_10219);
                    g.set(a, 0, b, a == halfL && b == 0
                            ? gate.method_9564().method_11657(class_2349.field_11177, g.front)
                            : fence.method_9564());
                    continue;
                }
                if (b == 0 && a == 0) { // one water block for the whole garden
                    g.set(a, -1, b, class_2246.field_10382);
                    g.set(a, 0, b, class_2246.field_10124);
                    continue;
                }
                g.set(a, -1, b, class_2246.field_10362.method_9564()
                        .method_11657(class_2344.field_11009, 7));
                // The crop kind follows the row index b, and floorMod keeps negative rows in
                // range: b -1 picks crops[3] and b 1 picks crops[1].
                var crop = crops[Math.floorMod(b, crops.length)];
                var s = crop.method_9564();
                int age = p.rnd.method_43048(8); // random growth stage
                // A crop with the first age property takes the full roll of 0 to 7, one with the
                // other takes half of it (0 to 3), and one with neither keeps its default state.
                if (s.method_28498(class_2302.field_10835))
                    s = s.method_11657(class_2302.field_10835, age);
                else if (s.method_28498(class_2741.field_12497))
                    s = s.method_11657(class_2741.field_12497, age / 2);
                g.set(a, 0, b, s);
            }
    }

    /**
     * A plot is bare only when every column has a surface within three blocks of the plan origin's
     * height and rests on one of the listed blocks or tags; a single failing column rejects it.
     */
    private static boolean bare(Plan p, int i, int j, int halfL, int halfW) {
        for (int a = -halfL; a <= halfL; a++)
            for (int b = -halfW; b <= halfW; b++) {
                // Columns are offset by (a, b) from the candidate centre in the parent plan's
                // frame.
                var at = p.at(i + a, 0, j + b);
                var g = Scenes.surface(p.level, at.method_10263(), at.method_10260());
                if (g == null || Math.abs(g.method_10264() - p.o.method_10264()) > 3)
                    return false;
                var under = p.level.method_8320(g.method_10074());
                if (!under.method_26164(class_3481.field_29822) && !under.method_26164(class_3481.field_15466)
                        && !under.method_27852(class_2246.field_10255)
                        && !under.method_26164(class_3481.field_25806) && !under.method_27852(class_2246.field_10491)
                        && !under.method_27852(class_2246.field_10194))
                    return false;
            }
        return true;
    }

    /** A fence line between two points on one-block posts, leaving a double gap at {@code gapAt}. */
    static void fence(Plan p, int i0, int j0, int i1, int j1, class_2248 fence, int gapAt) {
        // Each step moves one block along every axis that differs, so the line is straight or
        // diagonal, and n counts the steps along the longer axis.
        int n = Math.max(Math.abs(i1 - i0), Math.abs(j1 - j0));
        for (int k = 0; k <= n; k++) {
            // Any gapAt beyond n, such as the 99 passed by graves, leaves the line unbroken.
            if (k == gapAt || k == gapAt + 1)
                continue;
            int i = i0 + Integer.signum(i1 - i0) * k;
            int j = j0 + Integer.signum(j1 - j0) * k;
            var g = ground(p, i, j);
            if (!Scenes.clear(p.level, g))
                continue;
            // Posts are not placed on top of this one block kind.
            if (p.level.method_8320(g.method_10074()).method_27852(class_2246.field_10194))
                continue;
            Scenes.put(p.level, g, fence.method_9564());
        }
    }

    /** A small stack of bales: two high on the spot, one beside it on each axis. */
    static void hay(Plan p, int i, int j) {
        for (int k = 0; k < 3; k++) {
            // k 0 is the spot itself, k 1 the cell at j+1 and k 2 the cell at i+1. Each is settled
            // on its own, so the bales follow the slope.
            var g = ground(p, i + (k == 2 ? 1 : 0), j + (k == 1 ? 1 : 0));
            if (!free(p.level, g, 2))
                continue;
            Scenes.put(p.level, g, class_2246.field_10359.method_9564());
            if (k == 0)
                Scenes.put(p.level, g.method_10084(), class_2246.field_10359.method_9564());
        }
    }

    /** A small cart: a raised bed of top slabs, wheels, shafts and a load on top. */
    static void cart(Plan p, int i, int j, class_2350 d) {
        var c = on(p, i, j, d);
        // Only the origin column is checked; the other cart cells are written without a check.
        if (!free(p.level, c.o, 2))
            return;
        for (int a = -1; a <= 1; a++)
            for (int b = 0; b <= 1; b++)
                c.set(a, 0, b, class_2246.field_10071.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12679));
        // Wheels go at the bed's corners at b -1 and b 2, set through Plan.shutter with the cart's
        // left or right.
        c.set(-1, 0, -1, Plan.shutter(class_2246.field_10323, c.left()));
        c.set(-1, 0, 2, Plan.shutter(class_2246.field_10323, c.right));
        c.set(1, 0, 2, Plan.shutter(class_2246.field_10323, c.right));
        c.loose(1, 0, -2, class_2246.field_10323.method_9564());
        // The two shafts stick out at a 2, level with the bed.
        c.set(2, 0, 0, class_2246.field_10020);
        c.set(2, 0, 1, class_2246.field_10020);
        c.set(-1, 1, 0, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        c.set(0, 1, 1, class_2246.field_10113);
    }

    /** A washline between two posts with a few things hung on it. */
    static void washing(Plan p, int i, int j) {
        var w = on(p, i, j, p.right);
        // Both post columns, at 0 and 4, need three clear cells.
        if (!free(p.level, w.o, 3) || !free(p.level, w.at(4, 0, 0), 3))
            return;
        for (int s = 0; s <= 4; s += 4) {
            w.set(s, 0, 0, class_2246.field_10020);
            w.set(s, 1, 0, class_2246.field_10020);
        }
        var cloth = new class_2248[] { class_2246.field_10466, class_2246.field_10290, class_2246.field_10466,
                class_2246.field_10473 };
        // The line at height 2 spans from 0 to 4 and joins the tops of the two-high posts.
        for (int a = 0; a <= 4; a++)
            w.set(a, 2, 0, class_2246.field_10020);
        // Each inner cell gets something hung with chance 3 in 4. Only whether the pick equals
        // field_10473 matters: that gives field_10113, and any other pick gives field_10486
        // through Plan.shutter.
        for (int a = 1; a <= 3; a++)
            if (p.rnd.method_43048(4) > 0)
                w.set(a, 1, 0, p.pick(cloth) == class_2246.field_10473
                        ? class_2246.field_10113.method_9564()
                        : Plan.shutter(class_2246.field_10486, w.right));
    }

    /** A privy: a walled 3x3 cell with a roof, a door and a pit below the middle. */
    static void outhouse(Plan p, int i, int j, class_2350 d) {
        var o = on(p, i, j, d);
        // Every cell of the 3x3 footprint must pass free for one block, or nothing is built.
        for (int a = -1; a <= 1; a++)
            for (int b = -1; b <= 1; b++)
                if (!free(p.level, o.at(a, 0, b), 1))
                    return;
        for (int a = -1; a <= 1; a++)
            for (int b = -1; b <= 1; b++) {
                Scenes.footing(p.level, o.at(a, 0, b), class_2246.field_10566.method_9564(), 3);
                // two-high walls with their own corner blocks, hollow in the middle
                for (int h = 0; h <= 1; h++)
                    o.set(a, h, b, a == 0 && b == 0 ? class_2246.field_10124.method_9564()
                            : (Math.abs(a) == 1 && Math.abs(b) == 1 ? class_2246.field_10037
                            : class_2246.field_9975).method_9564());
                // The roof layer covers all nine cells at height 2.
                o.set(a, 2, b, class_2246.field_10071);
            }
        // The door comes after the walls, so it replaces the wall at a 1, b 0.
        o.door(1, 0, 0, o.front, class_2246.field_10521);
        o.set(0, -1, 0, class_2246.field_17563); // the pit under the middle
    }

    /** A row of graves: a stone at the head, the odd thing on top or at the foot, a fence alongside. */
    static void graves(Plan p, int i, int j, int n, class_2350 d) {
        var g = on(p, i, j, d);
        for (int k = 0; k < n; k++) {
            // Graves sit two apart along b around the origin: n 3 gives b -2, 0, 2 and n 4 gives
            // -4, -2, 0, 2.
            int b = (k - n / 2) * 2;
            var head = ground(g, 0, b);
            // The foot is the head's neighbour toward the row's front and is not settled again, so
            // on a slope it may be off the ground.
            var foot = head.method_10093(g.front);
            if (!free(p.level, head, 2) || !free(p.level, foot, 1))
                continue;
            // The block under the foot is replaced, marking the grave in the ground.
            Scenes.put(p.level, foot.method_10074(), class_2246.field_10253.method_9564());
            Scenes.put(p.level, head, (p.rnd.method_43056() ? class_2246.field_10625
                    : class_2246.field_9990).method_9564());
            // One grave in three gets the extra block on top, with its property set by a coin
            // flip.
            if (p.rnd.method_43048(3) == 0 && Scenes.clear(p.level, head.method_10084()))
                Scenes.put(p.level, head.method_10084(), class_2246.field_27099.method_9564()
                        .method_11657(class_5544.field_27175, p.rnd.method_43056()));
            if (p.rnd.method_43056())
                Scenes.put(p.level, foot, class_2246.field_10449.method_9564());
        }
        // a fence along one side of the row, without a gap
        fence(g, -1, -n, -1, n, class_2246.field_10625, 99);
    }

    // --- scatter ----------------------------------------------------------

    /** Places nothing: no written signs stand in the open. */
    static void signpost(Plan p, int i, int j, class_2350 toward, class_2561... lines) {
    }

    // --- props ------------------------------------------------------------

    static void boulder(Plan p, int i, int j) {
        var g = ground(p, i, j);
        if (!free(p.level, g, 1))
            return;
        var st = new class_2248[] { class_2246.field_10445, class_2246.field_9989, class_2246.field_10115,
                class_2246.field_10340 };
        // Of the 2x2 footprint, the three cells with dx+dz < 2 always get stone and the far corner
        // only on a coin flip; these cells are not checked for clear.
        for (int dx = 0; dx <= 1; dx++)
            for (int dz = 0; dz <= 1; dz++)
                if (dx + dz < 2 || p.rnd.method_43056())
                    Scenes.put(p.level, g.method_10069(dx, 0, dz), p.pick(st).method_9564());
        // A coin flip also caps the spot with one more stone.
        if (p.rnd.method_43056())
            Scenes.put(p.level, g.method_10084(), p.pick(st).method_9564());
    }

    static void stump(Plan p, int i, int j, class_2248 log) {
        var g = ground(p, i, j);
        if (!free(p.level, g, 1))
            return;
        Scenes.put(p.level, g, log.method_9564());
        // Half the time one more block is set on the stump if that cell is clear.
        if (p.rnd.method_43056() && Scenes.clear(p.level, g.method_10084()))
            Scenes.put(p.level, g.method_10084(), class_2246.field_10484.method_9564());
    }

    static void crates(Plan p, int i, int j) {
        for (int k = 0; k < 3; k++) {
            // The three columns run along j and each is settled on its own. The middle one gets
            // the facing block, and only the first has one stacked on it.
            var g = ground(p, i, j + k);
            if (!free(p.level, g, 1))
                continue;
            Scenes.put(p.level, g, k == 1
                    ? Plan.facing(class_2246.field_16328, class_2350.field_11036)
                    : class_2246.field_9975.method_9564());
            if (k == 0 && Scenes.clear(p.level, g.method_10084()))
                Scenes.put(p.level, g.method_10084(), Plan.facing(class_2246.field_16328, class_2350.field_11036));
        }
    }

    static void bench(Plan p, int i, int j, class_2350 back) {
        var g = ground(p, i, j);
        // Seats go at g and one step along the direction derived from back, each as a stair set
        // with back.
        var along = back.method_10170();
        for (int k = 0; k <= 1; k++) {
            var q = g.method_10079(along, k);
            // There is no free check: a seat goes in only where its cell is clear, and the second
            // seat is not settled onto its own ground.
            if (!Scenes.clear(p.level, q))
                continue;
            Scenes.put(p.level, q, Plan.stair(class_2246.field_10569, back, false));
        }
    }

    static void lamp(Plan p, int i, int j, class_2248 post) {
        var g = ground(p, i, j);
        // The post is two blocks high with the light on top, so all three cells must be clear.
        if (!free(p.level, g, 3))
            return;
        Scenes.put(p.level, g, post.method_9564());
        Scenes.put(p.level, g.method_10084(), post.method_9564());
        Scenes.put(p.level, g.method_10086(2), class_2246.field_16541.method_9564());
    }
}

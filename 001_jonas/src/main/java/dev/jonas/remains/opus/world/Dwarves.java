package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;
import dev.jonas.remains.world.Templates;

import java.util.function.BiConsumer;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2768;
import net.minecraft.class_2771;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5544;
import net.minecraft.class_5556;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Dwarven settlement pieces: a smithy, a mine entrance, a hold and a deep
 * forge. The mine, the hold and the deep forge are placed from templates,
 * the smithy is built block by block.
 */
final class Dwarves {
    private Dwarves() {}

    /** Wall stone: mostly one kind, with two occasional variants. */
    private static class_2680 stone(class_5819 rnd) {
        int k = rnd.method_43048(10);
        class_2248 b = k == 0 ? class_2246.field_10416 : k == 1 ? class_2246.field_10115 : class_2246.field_10056;
        return b.method_9564();
    }

    private static class_2680 slab(class_2248 b, class_2771 t) {
        return b.method_9564().method_11657(class_2482.field_11501, t);
    }

    /** A lantern, hanging or standing. */
    private static class_2680 hang(boolean hanging) {
        return class_2246.field_16541.method_9564().method_11657(class_3749.field_16545,
                hanging);
    }

    private static class_2680 fire() {
        return class_2246.field_17350.method_9564().method_11657(class_3922.field_17352, true);
    }

    /** Places nothing. */
    private static void sign(class_5281 level, Plan p, int i, int j, class_2350 d) {}

    /** A 2x2 pile of loose ore blocks, some of them stacked two high. */
    private static void pile(Plan p, int i, int j) {
        // field_33508 fills two of the four slots.
        class_2248[] ore = {class_2246.field_33508, class_2246.field_10381,
                class_2246.field_33509, class_2246.field_33508};
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < 2; b++) {
                // A second block is tried only where the lower loose() call returned true.
                if (p.loose(i + a, 0, j + b, ore[p.rnd.method_43048(ore.length)].method_9564())
                        && p.rnd.method_43056()) {
                    p.loose(i + a, 1, j + b, ore[p.rnd.method_43048(ore.length)].method_9564());
                }
            }
        }
    }

    /** Lays the floor block one below slot 0 and fills footing beneath it. */
    private static void floor(Plan p, int i, int j, class_2680 top,
                              class_2680 footing) {
        // The floor sits at -1 so that slot 0 is the walking level above it.
        p.set(i, -1, j, top);
        Scenes.footing(p.level, p.at(i, -1, j), footing, 26);
    }

    /**
     * The default of 14 bounds the stair length when the ground never rises to meet it.
     */
    private static void steps(Plan p, int i0, int half) {
        steps(p, i0, half, 14);
    }

    /** A stair going down one block per step from {@code i0} outward, with a
     *  wall on each side, until the ground reaches the step's level. */
    private static void steps(Plan p, int i0, int half, int most) {
        // Step s has its tread at -1 - s and its walking level at -s, one lower for each block
        // outward.
        for (int s = 0; s < most; s++) {
            class_2338 col = p.at(i0 + s, 0, 0);
            // Only the centre column's height is tested, and the side columns follow that
            // decision.
            int ground = p.level.method_8624(class_2902.class_2903.field_13203,
                    col.method_10263(), col.method_10260());
            // The stair stops once the terrain here reaches the step's walking level, which is
            // origin y minus s.
            if (ground >= p.o.method_10264() - s) {
                break;
            }
            for (int j = -half; j <= half; j++) {
                p.set(i0 + s, -1 - s, j, Plan.stair(class_2246.field_10392,
                        p.back(), false));
                Scenes.footing(p.level, p.at(i0 + s, -1 - s, j),
                        class_2246.field_10445.method_9564(), 26);
                // Clears from the walking level up to 3 above the origin, so headroom grows with
                // depth: step 5 clears 9 cells.
                for (int h = -s; h <= 3; h++) {
                    p.set(i0 + s, h, j, class_2246.field_10124);
                }
            }
            // The side walls stand at j = ±(half + 1), level with the walking height. Half 1 gives
            // a 3-wide stair with walls at ±2.
            for (int side = -1; side <= 1; side += 2) {
                p.set(i0 + s, -s, side * (half + 1),
                        class_2246.field_10252);
                Scenes.footing(p.level, p.at(i0 + s, -s, side * (half + 1)),
                        class_2246.field_10445.method_9564(), 26);
            }
        }
    }

    /** Scatters loose stones on solid ground in a ring between {@code inner}
     *  and {@code outer} around {@code c}. */
    private static void rubble(class_5281 level, class_5819 rnd, class_2338 c,
                               int inner, int outer, int count) {
        for (int k = 0; k < count; k++) {
            double ang = rnd.method_43058() * Math.PI * 2;
            double r = inner + rnd.method_43058() * (outer - inner);
            class_2338 g = SettlementFeature.at(level, c, c.method_10069(
                    (int) Math.round(Math.cos(ang) * r), 0,
                    (int) Math.round(Math.sin(ang) * r)));
            // Skips cells that are not clear and cells whose block below is replaceable.
            if (!Scenes.clear(level, g)
                    || level.method_8320(g.method_10074()).method_45474()) {
                continue;
            }
            class_2248[] kinds = {class_2246.field_10445, class_2246.field_10115, class_2246.field_9989,
                    class_2246.field_10340};
            Scenes.put(level, g, kinds[rnd.method_43048(kinds.length)].method_9564());
            // Now and then a second stone beside it, or a block on top.
            if (rnd.method_43056()) {
                // The side stone needs the same clear cell and firm block below as the first.
                class_2338 n = g.method_10093(class_2350
                        .method_10139(rnd.method_43048(4)));
                if (Scenes.clear(level, n)
                        && !level.method_8320(n.method_10074()).method_45474()) {
                    Scenes.put(level, n, kinds[rnd.method_43048(kinds.length)].method_9564());
                }
            }
            if (rnd.method_43048(3) == 0) {
                Scenes.put(level, g.method_10084(), class_2246.field_10351.method_9564());
            }
        }
    }

    // ----- the mine opening ----------------------------------------------

    private static final class_2960 MINE = class_2960.method_60655(
            "remains", "dwarf/mine");
    private static final class_2338 MINE_PIVOT = new class_2338(19, 14, 30);
    private static final int MINE_DEPTH = 14;

    /** A base block flanked by trapdoors with a random ore block on top,
     *  placed only where both cells are clear. */
    private static void oreCart(Plan p, int i, int j) {
        // The base cell and the one above must both be clear, or nothing is placed. The trapdoor
        // flanks are each optional.
        class_2338 g = Outskirts.ground(p, i, j);
        if (!Scenes.clear(p.level, g) || !Scenes.clear(p.level, g.method_10084())) {
            return;
        }
        Scenes.put(p.level, g, class_2246.field_28904.method_9564());
        for (int k = 0; k <= 1; k++) {
            // k 0 takes the left flank and k 1 the right. Each shutter faces its own side.
            class_2338 q = g.method_10079(p.right, k == 0 ? -1 : 1);
            if (Scenes.clear(p.level, q)) {
                Scenes.put(p.level, q, Plan.shutter(class_2246.field_10453,
                        k == 0 ? p.left() : p.right));
            }
        }
        class_2680[] ore = {class_2246.field_33508.method_9564(),
                class_2246.field_10212.method_9564(),
                class_2246.field_27120.method_9564(),
                class_2246.field_33509.method_9564(),
                class_2246.field_10571.method_9564()};
        Scenes.put(p.level, g.method_10084(), p.pick(ore));
    }

    /** A log stack: three logs along one axis with three crossing on top. */
    private static void timber(Plan p, int i, int j) {
        for (int h = 0; h <= 1; h++) {
            for (int k = 0; k < 3; k++) {
                // The bottom row steps along i at j + 1, and the top row along j at i + 1, so they
                // cross above (i + 1, j + 1). Each column takes its own ground height.
                class_2338 g = Outskirts.ground(p, i + (h == 0 ? k : 1),
                        j + (h == 0 ? 1 : k)).method_10086(h);
                if (Scenes.clear(p.level, g)) {
                    // The log axis follows the row: the right axis for the bottom row, the front
                    // axis for the top.
                    Scenes.put(p.level, g, Plan.log(class_2246.field_10436, h == 0
                            ? p.right.method_10166() : p.front.method_10166()));
                }
            }
        }
    }

    /** Two two-high posts, a lantern on the first, a floor-mounted block past
     *  the second and another block on the other flank. */
    private static void rack(Plan p, int i, int j) {
        class_2338 g = Outskirts.ground(p, i, j);
        // The first post and its lantern need all three cells clear. The second post and the side
        // blocks each check only their own cells.
        if (!Scenes.clear(p.level, g) || !Scenes.clear(p.level, g.method_10084())
                || !Scenes.clear(p.level, g.method_10086(2))) {
            return;
        }
        Scenes.put(p.level, g, class_2246.field_29031.method_9564());
        Scenes.put(p.level, g.method_10084(), class_2246.field_29031.method_9564());
        Scenes.put(p.level, g.method_10086(2), class_2246.field_16541.method_9564());
        class_2338 q = g.method_10093(p.right);
        if (Scenes.clear(p.level, q) && Scenes.clear(p.level, q.method_10084())) {
            Scenes.put(p.level, q, class_2246.field_29031.method_9564());
            Scenes.put(p.level, q.method_10084(), class_2246.field_29031.method_9564());
            // s is two to the right of g, beyond the second post.
            class_2338 s = q.method_10093(p.right);
            if (Scenes.clear(p.level, s)) {
                Scenes.put(p.level, s, Plan.facing(class_2246.field_16337, p.right)
                        .method_11657(class_2741.field_12555,
                                class_2738.field_12471));
            }
        }
        class_2338 r = g.method_10093(p.left());
        if (Scenes.clear(p.level, r)) {
            Scenes.put(p.level, r, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        }
    }

    /** A stepped spoil heap, three layers shrinking upward, with gaps. */
    private static void heap(Plan p, int i, int j) {
        // Layer dy has half-width 2 - dy, giving 5x5, then 3x3, then a single cell at dy 2.
        for (int dy = 0; dy < 3; dy++) {
            for (int di = -2 + dy; di <= 2 - dy; di++) {
                for (int dj = -2 + dy; dj <= 2 - dy; dj++) {
                    if (p.rnd.method_43048(5) == 0) {
                        continue;
                    }
                    // Ground is taken per column, so each layer follows the terrain under it.
                    class_2338 g = Outskirts.ground(p, i + di, j + dj)
                            .method_10086(dy == 0 ? 0 : dy);
                    if (Scenes.clear(p.level, g)
                            && !p.level.method_8320(g.method_10074()).method_45474()) {
                        Scenes.put(p.level, g, (p.rnd.method_43048(3) == 0
                                ? class_2246.field_27165
                                : p.rnd.method_43056() ? class_2246.field_10255 : class_2246.field_29031)
                                .method_9564());
                    }
                }
            }
        }
    }

    /** A four-high figure of stacked blocks facing back against {@code d}, with
     *  one block beside it; placed only where all four cells are clear. */
    private static void guard(Plan p, int i, int j, class_2350 d) {
        class_2338 g = Outskirts.ground(p, i, j);
        // All four heights are checked before anything is placed, so a figure is never left
        // partial.
        for (int h = 0; h < 4; h++) {
            if (!Scenes.clear(p.level, g.method_10086(h))) {
                return;
            }
        }
        Scenes.put(p.level, g, class_2246.field_28904.method_9564());
        Scenes.put(p.level, g.method_10084(), class_2246.field_28892.method_9564());
        Scenes.put(p.level, g.method_10086(2), class_2246.field_28901.method_9564()
                .method_11657(class_2510.field_11571, d.method_10153()));
        Scenes.put(p.level, g.method_10086(3), class_2246.field_28903.method_9564());
        // The side block sits at the third cell's height, off to one side of d.
        class_2338 axe = g.method_10086(2).method_10093(d.method_10170());
        if (Scenes.clear(p.level, axe)) {
            Scenes.put(p.level, axe, class_2246.field_28899.method_9564());
        }
    }

    /** The mine entrance: a cleared forecourt 13 blocks out along {@code d},
     *  the mine template behind it and props around. Returns a point deep in
     *  the template, or {@code c} if the template could not be placed. */
    static class_2338 mine(class_5281 level, class_5819 rnd, class_2338 c,
                           class_2350 d) {
        // The forecourt origin is 13 out along d from c. Its height comes from the surface there,
        // or from c when Scenes.surface returns null.
        class_2338 f = c.method_10079(d, 13);
        class_2338 g = Scenes.surface(level, f.method_10263(), f.method_10260());
        Plan p = new Plan(level, rnd, new class_2338(f.method_10263(),
                g == null ? c.method_10264() : g.method_10264(),
                f.method_10260()), d);
        // The forecourt spans i 1 to 6 and j -7 to 7 (6 by 15 cells) and is cleared 7 high.
        for (int i = 1; i <= 6; i++) {
            for (int j = -7; j <= 7; j++) {
                floor(p, i, j, (rnd.method_43048(4) == 0
                        ? class_2246.field_10255
                        : class_2246.field_10253).method_9564(),
                        class_2246.field_10445.method_9564());
                for (int h = 0; h < 7; h++) {
                    if (!level.method_8320(p.at(i, h, j)).method_26215()) {
                        p.set(i, h, j, class_2246.field_10124);
                    }
                }
            }
        }
        // The template is anchored at -1, the same level as the forecourt floor.
        Templates.Placed t = Templates.place(level, rnd, MINE, p.at(0, -1, 0),
                MINE_PIVOT, d, class_2246.field_10445.method_9564());
        // On failure the forecourt stays built, no props are placed and c is returned.
        if (t == null) {
            return c;
        }
        // The mouth and the cut face, then the loose stone around it.
        Templates.cover(level, t.world(-3, 0, -12, 3, 6, -1), 4,
                t.world(0, 6, 0), 3, d);
        // Six tries for rubble, 7 to 12 blocks from a point 3 into the forecourt.
        rubble(level, rnd, p.at(3, 0, 0), 7, 12, 6);
        oreCart(p, 4, 4);
        timber(p, 2, 6);
        rack(p, 6, -6);
        heap(p, 9, -7);
        return t.world(0, -13, -25);
    }

    // ----- the deep forge --------------------------------------------------

    private static final class_2960 DEEP = class_2960.method_60655(
            "remains", "dwarf/deep_forge");
    private static final class_2338 DEEP_PIVOT = new class_2338(11, 1, 18);

    /** The deep chamber, placed at the first depth from y 12 downward, in
     *  steps of 8, where the rock is whole. Null if no depth fits or the
     *  template could not be placed. */
    @Nullable
    static class_2338 deepForge(class_5281 level, class_5819 rnd, class_2338 c,
                                 class_2350 d) {
        class_2338 door = null;
        // The depths tried are 12, 4, -4, -12, -20, -28 and -36, seven in all. The loop stops at
        // the first whole one.
        for (int y = 12; y >= -36 && door == null; y -= 8) {
            // The candidate door is 9 blocks out along d from c, at the trial height.
            class_2338 at = new class_2338(c.method_10263(), y, c.method_10260())
                    .method_10079(d, 9);
            if (whole(level, at, d)) {
                door = at;
            }
        }
        if (door == null) {
            return null;
        }
        Templates.Placed t = Templates.place(level, rnd, DEEP, door, DEEP_PIVOT,
                d, class_2246.field_29031.method_9564());
        if (t == null) {
            return null;
        }
        stair(level, t);
        // Interior writes use the template's own coordinates.
        BiConsumer<int[], class_2680> at = (q, st) ->
                Scenes.put(level, t.world(q[0] - 11, q[1] - 1, q[2] - 18), st);
        // toWall and toBack are the world directions of the template's +x and +z, read off
        // t.world. They therefore turn with the placement.
        class_2338 o0 = t.world(0, 0, 0);
        class_2350 toWall = class_2350.method_10147(
                t.world(1, 0, 0).method_10263() - o0.method_10263(), 0,
                t.world(1, 0, 0).method_10260() - o0.method_10260());
        class_2350 toBack = class_2350.method_10147(
                t.world(0, 0, 1).method_10263() - o0.method_10263(), 0,
                t.world(0, 0, 1).method_10260() - o0.method_10260());
        // Clear the chamber volume.
        for (int x = 17; x <= 21; x++) {
            // The cleared volume in local coordinates is x 17 to 21, z 9 to 17, y 2 to 7.
            for (int z = 9; z <= 17; z++) {
                for (int y = 2; y <= 7; y++) {
                    at.accept(new int[]{x, y, z}, class_2246.field_10124.method_9564());
                }
            }
        }
        // Three bunks along the wall, each with a chest at its foot and a
        // sconce beside it.
        for (int z : new int[]{10, 12, 14}) {
            // at() subtracts the pivot (11, 1, 18), so {22, 4, 10} becomes t.world(11, 3, -8).
            at.accept(new int[]{22, 4, z}, class_2246.field_28900.method_9564());
            at.accept(new int[]{23, 4, z}, class_2246.field_28900.method_9564());
            // Two bed halves at x 21 and 20 carry different part values and both face the wall.
            // The chest at x 19 faces the other way.
            at.accept(new int[]{21, 2, z}, class_2246.field_10069.method_9564()
                    .method_11657(class_2244.field_11177, toWall)
                    .method_11657(class_2244.field_9967, class_2742.field_12560));
            at.accept(new int[]{20, 2, z}, class_2246.field_10069.method_9564()
                    .method_11657(class_2244.field_11177, toWall)
                    .method_11657(class_2244.field_9967, class_2742.field_12557));
            at.accept(new int[]{19, 2, z}, class_2246.field_10034.method_9564()
                    .method_11657(class_2281.field_10768, toWall.method_10153()));
            // This Plan origin is pivot-relative, not local. t.world(10, 3, z + 1 - 18) is local
            // (21, 4, z + 1), beside the x 21 half of each bunk, one row over.
            Lights.sconce(new Plan(level, rnd, t.world(10, 3, z + 1 - 18), toWall),
                    0, 0, 0);
        }
        // A slab table with stair seats on both sides, things set on it, and
        // a lantern hung above.
        for (int x = 18; x <= 20; x++) {
            at.accept(new int[]{x, 2, 16}, class_2246.field_10071.method_9564()
                    .method_11657(class_2482.field_11501,
                            class_2771.field_12679));
            // The seats at z 15 and z 17 face opposite directions across the table row at z 16.
            at.accept(new int[]{x, 2, 15}, class_2246.field_10569.method_9564()
                    .method_11657(class_2510.field_11571, toBack.method_10153()));
            at.accept(new int[]{x, 2, 17}, class_2246.field_10569.method_9564()
                    .method_11657(class_2510.field_11571, toBack));
        }
        at.accept(new int[]{18, 3, 16}, class_2246.field_27099.method_9564()
                .method_11657(class_5544.field_27175, true));
        at.accept(new int[]{20, 3, 16}, class_2246.field_42752.method_9564());
        at.accept(new int[]{21, 2, 16}, class_2246.field_16328.method_9564());
        at.accept(new int[]{21, 2, 17}, class_2246.field_16328.method_9564());
        // The column runs from y 5 to y 8, one above the cleared volume. The lantern at y 4 hangs
        // under it.
        for (int y = 5; y <= 8; y++) {
            at.accept(new int[]{19, y, 16}, class_2246.field_23985.method_9564());
        }
        at.accept(new int[]{19, 4, 16}, hang(true));
        // Floor patch along the bunks.
        for (int x = 18; x <= 20; x++) {
            for (int z = 10; z <= 14; z++) {
                // Only x 18 and 19 are written, and x 20 keeps what the clearing left.
                if (x < 20) {
                    at.accept(new int[]{x, 1, z},
                            class_2246.field_28892.method_9564());
                }
            }
        }
        // Debug output of one corner when OPUS_DEBUG is set.
        if (System.getenv("OPUS_DEBUG") != null) {
            class_2338 cc = t.world(8, 1, -5);
            Opus.LOG.info("CORNER {} {} {} {}", cc.method_10263(), cc.method_10264(),
                    cc.method_10260(), (int) toWall.method_10144());
        }
        // Slab ledges along both side walls where there is air, with a piece
        // set on every other one.
        for (int z = -6; z <= -2; z++) {
            // These calls use t.world directly, so x ±4 and z -6 to -2 are offsets from the pivot,
            // not local values.
            for (int x : new int[]{-4, 4}) {
                class_2338 q = t.world(x, 1, z);
                if (!level.method_8320(q).method_26215()) {
                    continue;
                }
                Scenes.put(level, q, class_2246.field_10500.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12679));
                // z % 2 is 0 for -6, -4 and -2. The odd negatives give -1, so they never match.
                if (z % 2 == 0 && level.method_8320(q.method_10084()).method_26215()) {
                    Scenes.put(level, q.method_10084(), (z == -4
                            ? class_2246.field_27099 : x < 0 ? class_2246.field_23985
                            : class_2246.field_10495).method_9564());
                }
            }
        }
        return t.world(0, 1, -9);
    }

    /** Whether the sampled volume behind {@code door} lies inside the world
     *  height, holds no fluid and is at least nine tenths solid. */
    private static boolean whole(class_5281 level, class_2338 door, class_2350 d) {
        // a is the side axis that j sweeps across.
        class_2350 a = d.method_10170();
        int all = 0;
        int solid = 0;
        class_2338.class_2339 q = new class_2338.class_2339();
        // The grid takes 11 values of i (-19 to 1), 13 of j (-12 to 12) and 4 of h (0, 3, 6, 9),
        // giving 572 samples. They reach 19 blocks back against d, 12 to each side and 9 above the
        // door.
        for (int i = -19; i <= 1; i += 2) {
            for (int j = -12; j <= 12; j += 2) {
                for (int h = 0; h <= 9; h += 3) {
                    q.method_10103(door.method_10263() + d.method_10148() * i
                                    + a.method_10148() * j,
                            door.method_10264() + h,
                            door.method_10260() + d.method_10165() * i
                                    + a.method_10165() * j);
                    // A single sample outside the height range rejects this depth outright.
                    if (level.method_31606(q)) {
                        return false;
                    }
                    class_2680 s = level.method_8320(q);
                    if (!s.method_26227().method_15769()) {
                        return false; // fluid
                    }
                    all++;
                    // Anything that is not air counts as solid here.
                    if (!s.method_26215()) {
                        solid++;
                    }
                }
            }
        }
        // Only reached with all 572 samples counted. At least 515 must be non-air, since 572 x 0.9
        // = 514.8.
        return solid >= all * 0.9F;
    }

    /** A spiral stair shaft from the template's floor up to the ground at the
     *  exit, with a stepped roof and a brazier on top, corner posts, and a
     *  cleared, solid landing in front of the exit. */
    private static void stair(class_5281 level, Templates.Placed t) {
        // The eight cells around the centre column, in walking order.
        int[][] ring = {{0, -1}, {1, -1}, {1, 0}, {1, 1}, {0, 1}, {-1, 1},
                {-1, 0}, {-1, -1}};
        // The shaft centre is at z 3. Its rim lies at z 1 and z 5, and the exit column is at z 6,
        // one past the rim.
        int mz = 3;
        class_2338 exit = t.world(0, 0, mz + 3);
        // Find solid ground at the exit column, skipping air, replaceable
        // blocks and the two tagged kinds.
        int land = level.method_8624(class_2902.class_2903.field_13203,
                exit.method_10263(), exit.method_10260());
        // Walks down from the heightmap value while the block below is air, replaceable or one of
        // the tagged kinds. land ends as the first y above a solid block, or at the world bottom.
        while (land > level.method_31607()) {
            class_2680 s = level.method_8320(new class_2338(exit.method_10263(),
                    land - 1, exit.method_10260()));
            if (!s.method_26215() && !s.method_45474()
                    && !s.method_26164(class_3481.field_15475)
                    && !s.method_26164(class_3481.field_15503)) {
                break;
            }
            land--;
        }
        int floor = t.world(0, 0, 0).method_10264(); // the template's floor level
        // top is the number of levels from the template floor up to the exit ground. The openings,
        // the corner posts, the roof and the landing are all placed relative to it.
        int top = land - floor;
        // Worked number: the last stair sits at y = top - 1, where k = top - 2 + phase, which is 3
        // mod 8. That is ring cell {1, 1}, rising toward {0, 1} on the exit side. For top 20,
        // phase is 1 and k is 19.
        int phase = Math.floorMod(5 - top, 8); // the last stair always lands on the same ring cell
        class_2680 wall = class_2246.field_28900.method_9564();
        class_2680 step = class_2246.field_28892.method_9564();

        // The loop covers levels 0 to top + 4. Level 0 is a solid 5x5 floor, and level top + 4 is
        // the filled level under the roof.
        for (int y = 0; y <= top + 4; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = mz - 2; z <= mz + 2; z++) {
                    boolean rim = Math.abs(x) == 2 || Math.abs(z - mz) == 2;
                    if (y == 0) {
                        Scenes.put(level, t.world(x, y, z), step);
                    } else if (rim) {
                        // Openings in the shaft wall: three wide at the bottom,
                        // one wide towards the exit at the top.
                        boolean in = z == mz - 2 && Math.abs(x) <= 1 && y <= 3;
                        // The top opening is one wide and two high (top and top + 1), in the exit
                        // face directly beyond ring cell {0, 1}. The bottom opening is x -1 to 1
                        // on the z 1 face, levels 1 to 3.
                        boolean out = z == mz + 2 && x == 0 && y >= top
                                && y <= top + 1;
                        Scenes.put(level, t.world(x, y, z),
                                in || out ? class_2246.field_10124.method_9564() : wall);
                    }
                }
            }
            if (y == 0) {
                continue;
            }
            // In the centre column, level top + 4 is filled. Every sixth level from 3 (3, 9, 15
            // and so on) takes a different block, and all other levels take the step block.
            Scenes.put(level, t.world(0, y, mz), y > top + 3
                    ? class_2246.field_28896.method_9564()
                    : y % 6 == 3 ? class_2246.field_22122.method_9564() : step);
            // One stair per level, advancing around the ring.
            int k = y - 1 + phase;
            for (int r = 0; r < 8; r++) {
                class_2338 cell = t.world(ring[r][0], y, mz + ring[r][1]);
                if (y > top + 3) {
                    Scenes.put(level, cell,
                            class_2246.field_28896.method_9564());
                    continue;
                }
                // Branch order matters. At y = top - 1, cell 3 takes the stair branch before the
                // landing test, and cells 4 to 7 ({0,1}, {-1,1}, {-1,0}, {-1,-1}) then get the
                // landing floor beyond it.
                if (y < top && r == k % 8) {
                    class_2338 next = t.world(ring[(r + 1) % 8][0], y,
                            mz + ring[(r + 1) % 8][1]);
                    // Each stair faces the next ring cell. The next level's stair stands on that
                    // cell, one higher, and the branch below puts a step under it.
                    class_2350 up = class_2350.method_10147(
                            next.method_10263() - cell.method_10263(), 0,
                            next.method_10260() - cell.method_10260());
                    Scenes.put(level, cell, class_2246.field_28901
                            .method_9564()
                            .method_11657(class_2510.field_11571, up));
                } else if (y < top - 1 && r == (k + 1) % 8) {
                    // The block the next level's stair stands on.
                    Scenes.put(level, cell, step);
                } else if (y == top - 1 && r >= 4) {
                    // Landing floor at the top of the climb.
                    Scenes.put(level, cell, step);
                } else {
                    // Every other ring cell is emptied to leave walking room.
                    Scenes.put(level, cell, class_2246.field_10124.method_9564());
                }
            }
        }

        // A hanging lantern in the top of the shaft, then a stepped roof with
        // a brazier on it.
        Scenes.put(level, t.world(0, top + 3, mz), hang(true));
        // The lantern at top + 3 hangs from the filled level at top + 4, and this step sits under
        // it.
        Scenes.put(level, t.world(0, top + 2, mz), step);
        // Three roof rings at top + 5, + 6 and + 7, with half-widths 3, 2 and 1. Only the edge of
        // each ring is set. The lowest ring is 7x7, one wider than the 5x5 shaft.
        for (int t2 = 0; t2 < 3; t2++) {
            for (int x = -3 + t2; x <= 3 - t2; x++) {
                for (int z = mz - 3 + t2; z <= mz + 3 - t2; z++) {
                    if (Math.abs(x) == 3 - t2 || Math.abs(z - mz) == 3 - t2) {
                        Scenes.put(level, t.world(x, top + 5 + t2,
                                        z), t2 == 0
                                        ? class_2246.field_28896.method_9564()
                                        : slab(class_2246.field_28898,
                                        t2 == 1 ? class_2771.field_12682 : class_2771.field_12681));
                    }
                }
            }
        }
        // The 3x3 at top + 7 is filled solid over the last ring. The brazier goes on its centre at
        // top + 8.
        for (int x = -1; x <= 1; x++) {
            for (int z = mz - 1; z <= mz + 1; z++) {
                Scenes.put(level, t.world(x, top + 7, z),
                        class_2246.field_28896.method_9564());
            }
        }
        Scenes.put(level, t.world(0, top + 8, mz), OpusBlocks.BRAZIER.get()
                .method_9564());
        // Corner posts from the exit level up to the roof.
        for (int x : new int[]{-2, 2}) {
            for (int z : new int[]{mz - 2, mz + 2}) {
                // The posts run from top to top + 4. They are placed after the shaft, so they
                // replace its corner wall cells at those levels.
                for (int y = top; y <= top + 4; y++) {
                    Scenes.put(level, t.world(x, y, z), y == top + 4
                            ? class_2246.field_28904.method_9564()
                            : class_2246.field_28892.method_9564());
                }
            }
        }
        // A short pillar on each side outside the exit.
        for (int x : new int[]{-2, 2}) {
            // The pillars stand at z mz + 4, two past the rim. Each is built only where its base
            // cell is clear.
            class_2338 g = t.world(x, top, mz + 4);
            if (Scenes.clear(level, g)) {
                Scenes.put(level, g, class_2246.field_28892.method_9564());
                Scenes.put(level, g.method_10084(),
                        class_2246.field_28904.method_9564());
                Scenes.put(level, g.method_10086(2),
                        class_2246.field_28895.method_9564());
            }
        }
        // Solid ground in front of the exit, two deep, with the headroom
        // above it cleared.
        for (int x = -1; x <= 1; x++) {
            for (int z = mz + 3; z <= mz + 4; z++) {
                class_2338 g = t.world(x, top - 1, z);
                class_2680 under = level.method_8320(g);
                // Only air or replaceable cells at top - 1 are filled, so existing solid ground in
                // front of the exit is kept.
                if (under.method_26215() || under.method_45474()) {
                    Scenes.put(level, g, class_2246.field_29031.method_9564());
                }
                for (int y = top; y <= top + 2; y++) {
                    class_2338 q = t.world(x, y, z);
                    // Headroom clearing leaves cells holding fluid, and air, as they are.
                    if (level.method_8320(q).method_26227().method_15769()
                            && !level.method_8320(q).method_26215()) {
                        Scenes.put(level, q, class_2246.field_10124.method_9564());
                    }
                }
            }
        }
    }

    // ----- the smithy ------------------------------------------------------

    static class_2338 forge(class_5281 level, class_5819 rnd, class_2338 c,
                             class_2350 d) {
        Plan p = new Plan(level, rnd, c, d);
        // The yard in front of the smithy.
        for (int i = 4; i <= 8; i++) {
            // The yard spans i 4 to 8 and j -4 to 4, directly in front of the smithy's front wall
            // at i 3, and is cleared 4 high.
            for (int j = -4; j <= 4; j++) {
                floor(p, i, j, rnd.method_43048(5) == 0
                                ? class_2246.field_10056.method_9564()
                                : class_2246.field_10093.method_9564(),
                        class_2246.field_10445.method_9564());
                for (int h = 0; h < 4; h++) {
                    if (!Scenes.clear(level, p.at(i, h, j))) {
                        p.set(i, h, j, class_2246.field_10124);
                    }
                }
            }
        }
        // A 3-wide stair runs down from i 9, just past the yard, with walls at j ±2.
        steps(p, 9, 1);
        smithy(p);
        // A small hut with two beds beside the smithy.
        Plan h = new Plan(level, rnd, p.at(-1, 0, -8), d);
        // The hut is centred at (-1, -8) from the smithy: 5x5, walls at ±2, three high, roof at
        // level 3.
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                boolean wall = Math.abs(i) == 2 || Math.abs(j) == 2;
                floor(h, i, j, class_2246.field_10093.method_9564(),
                        class_2246.field_10445.method_9564());
                for (int k = 0; k < 3; k++) {
                    h.set(i, k, j, wall ? stone(rnd) : class_2246.field_10124.method_9564());
                }
                h.set(i, 3, j, class_2246.field_28900);
            }
        }
        // The door is in the i 2 wall. The beds at j -1 and 1 both face back.
        h.door(2, 0, 0, h.front, class_2246.field_10403);
        h.set(0, 1, 2, class_2246.field_10576);
        h.bed(0, 0, -1, h.back(), Plan.bedFor(class_2246.field_10314));
        h.bed(0, 0, 1, h.back(), Plan.bedFor(class_2246.field_10314));
        h.set(-1, 0, 0, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        h.set(0, 2, 0, hang(true));
        Villages.firePit(p, 6, 0, true, class_2246.field_10010);
        pile(p, 3, 5);
        pile(p, 4, -6);
        mineMouth(level, rnd, p, d);
        sign(level, p, 5, 3, d);
        SettlementFeature.lamp(level, p.at(8, 0, -3), class_2246.field_28903.method_9564());
        SettlementFeature.lamp(level, p.at(8, 0, 3), class_2246.field_28903.method_9564());
        // Runs after the buildings, in a ring 10 to 15 around c, and skips cells that are not
        // clear.
        rubble(level, rnd, c, 10, 15, 10);
        // Props around the yard.
        oreCart(p, 7, -6);
        timber(p, -6, 7);
        rack(p, 3, 7);
        // Two partly filled troughs in the yard.
        Plan trough = new Plan(level, rnd, p.at(5, 0, 5), d);
        trough.set(0, 0, 0, class_2246.field_27097.method_9564()
                .method_11657(class_5556.field_27206, 3));
        trough.set(0, 0, 1, class_2246.field_27097.method_9564()
                .method_11657(class_5556.field_27206, 2));
        // Two figures flanking the steps.
        guard(p, 10, -3, d);
        // The figures stand at i 10, j ±3, just outside the stair walls at ±2.
        guard(p, 10, 3, d);
        heap(p, -8, -9);
        return p.at(0, 0, 1);
    }

    // ----- pieces ------------------------------------------------------------

    private static void smithy(Plan p) {
        class_5819 rnd = p.rnd;
        for (int i = -3; i <= 3; i++) {
            for (int j = -3; j <= 3; j++) {
                boolean wall = Math.abs(i) == 3 || Math.abs(j) == 3;
                floor(p, i, j,
                        rnd.method_43048(6) == 0 ? class_2246.field_10360.method_9564()
                                : class_2246.field_10093.method_9564(),
                        wall ? class_2246.field_10056.method_9564()
                                : class_2246.field_10445.method_9564());
                // Walls are four high (h 0 to 3) with the ceiling at 4. The bottom course
                // sometimes takes another block.
                for (int h = 0; h < 4; h++) {
                    p.set(i, h, j, wall
                            ? (h == 0 && rnd.method_43048(3) == 0
                                ? class_2246.field_10065.method_9564()
                                : stone(rnd))
                            : class_2246.field_10124.method_9564());
                }
                p.set(i, 4, j, class_2246.field_28900);
            }
        }
        // Pitched roof with its ridge along i, gable ends filled.
        for (int i = -4; i <= 4; i++) {
            for (int j = -4; j <= 4; j++) {
                // Roof height depends on j: 8 on the ridge at j 0, down to 4 at j ±4. i -4 to 4
                // overhangs the walls by one at each end.
                int y = 4 + (4 - Math.abs(j));
                if (j == 0) {
                    p.set(i, y, j, class_2246.field_28898);
                } else {
                    p.set(i, y, j, Plan.stair(class_2246.field_28897,
                            j > 0 ? p.left() : p.right, false));
                }
                // The gables at the i ±3 walls are filled from the ceiling up to just under the
                // roof stair.
                if (Math.abs(i) == 3 && Math.abs(j) < 3) {
                    for (int g = 4; g < y; g++) {
                        p.set(i, g, j, class_2246.field_28900);
                    }
                }
            }
        }
        // A band along the top of the two gable walls.
        for (int j = -3; j <= 3; j++) {
            // Overwrites the top wall course (h 3) of both i walls.
            p.set(3, 3, j, class_2246.field_28904);
            p.set(-3, 3, j, class_2246.field_28904);
        }
        p.set(3, 6, 0, class_2246.field_10552);
        // The chimney: a 3x3 stack with a hollow flue.
        for (int h = 4; h <= 12; h++) {
            for (int i = -5; i <= -3; i++) {
                for (int j = -1; j <= 1; j++) {
                    // The flue is the centre column above h 4. Levels 4, 8 and 12 are band
                    // courses. The stack starts at i -5, outside the wall, and overwrites roof
                    // cells it crosses.
                    p.set(i, h, j, i == -4 && j == 0 && h > 4
                            ? class_2246.field_10124.method_9564()
                            : (h % 4 == 0 ? class_2246.field_28900
                                .method_9564() : class_2246.field_10056.method_9564()));
                }
            }
        }
        // Replaces the open top cell of the flue at h 12.
        p.set(-4, 12, 0, Extras.chimneyTop("deepslate"));
        // Corner buttresses, each capped with a stair.
        for (int[] b : new int[][]{{4, 4}, {4, -4}, {-4, 4}, {-4, -4}}) {
            for (int h = 0; h <= 2; h++) {
                // The caps face back on the +i corners and front on the -i corners.
                p.set(b[0], h, b[1], h == 2
                        ? Plan.stair(class_2246.field_10392, b[0] > 0 ? p.back() : p.front, false)
                        : class_2246.field_10056.method_9564());
            }
        }
        p.door(3, 0, 0, p.front, class_2246.field_10403);
        p.set(0, 2, -3, class_2246.field_10576);
        p.set(0, 2, 3, class_2246.field_10576);
        // Workstations and a stocked chest.
        p.set(-2, 0, -1, Plan.facing(class_2246.field_16333, p.front));
        p.set(-2, 0, 1, Plan.facing(class_2246.field_16333, p.front));
        // stock() below fills this same cell (-2, 0, 0).
        Scenes.container(p.level, p.rnd, p.at(-2, 0, 0),
                Plan.facing(class_2246.field_10034, p.front), ResourceIds.CAMP_HUMAN);
        p.stock(-2, 0, 0, new class_1799[]{new class_1799(class_1802.field_8620, 4 + rnd.method_43048(6)),
                new class_1799(class_1802.field_8713, 6 + rnd.method_43048(8)),
                new class_1799(class_1802.field_8397, 2 + rnd.method_43048(5)),
                new class_1799(class_1802.field_8403)});
        p.set(0, 0, -1, Plan.facing(class_2246.field_10535, p.right));
        p.set(1, 0, -2, class_2246.field_16329);
        p.set(2, 0, -2, Plan.facing(class_2246.field_16337, p.front));
        p.set(1, 0, 2, class_2246.field_27097.method_9564()
                .method_11657(class_5556.field_27206, 3));
        p.set(2, 0, 2, class_2246.field_27098);
        p.set(0, 3, 0, hang(true));
    }

    /** A rubble mound with a railed passage cut through it and a timber frame
     *  over the rails. */
    private static void mineMouth(class_5281 level, class_5819 rnd, Plan p,
                                  class_2350 d) {
        Plan m = new Plan(level, rnd, p.at(-3, 0, 8), d);
        for (int i = -4; i <= 4; i++) {
            for (int j = -4; j <= 4; j++) {
                int r2 = i * i + j * j;
                // Height by squared radius: 4 up to 2, 3 up to 6, 2 up to 12, 1 up to 18, none
                // beyond. For example (4, 0) gives 16, so one high, and the corners give 32, so
                // nothing.
                int h = r2 <= 2 ? 4 : r2 <= 6 ? 3 : r2 <= 12 ? 2 : r2 <= 18 ? 1 : 0;
                for (int k = 0; k < h; k++) {
                    m.set(i, k, j, (rnd.method_43048(4) == 0 ? class_2246.field_10115
                            : rnd.method_43056() ? class_2246.field_10340 : class_2246.field_10445)
                            .method_9564());
                }
                // Footing goes only under cells that received mound blocks.
                if (h > 0) {
                    Scenes.footing(level, m.at(i, -1, j),
                            class_2246.field_10445.method_9564(), 12);
                }
            }
        }
        // The passage through the mound, and the rails in it.
        for (int i = -3; i <= 4; i++) {
            // The passage is cut along j 0 from i -3 to 4, two high.
            for (int k = 0; k <= 1; k++) {
                m.set(i, k, 0, class_2246.field_10124);
            }
        }
        class_2768 shape = d.method_10166() == class_2350.class_2351.field_11051
                ? class_2768.field_12665 : class_2768.field_12674;
        // The rails run from i -3 to 5, one past the cut, through the frame at i 3.
        for (int i = -3; i <= 5; i++) {
            m.loose(i, 0, 0, class_2246.field_10167.method_9564()
                    .method_11657(class_2741.field_12507, shape));
        }
        // Frame posts and lintel.
        for (int j = -1; j <= 1; j += 2) {
            for (int k = 0; k <= 2; k++) {
                m.set(3, k, j, class_2246.field_10010);
            }
        }
        // The lintel at height 2 replaces the tops of both posts with logs across the passage.
        for (int j = -1; j <= 1; j++) {
            m.set(3, 2, j, Plan.log(class_2246.field_10010, m.right.method_10166()));
        }
        m.set(0, 1, -1, hang(false));
        m.set(1, 1, 1, hang(false));
    }

    // ----- the hold ---------------------------------------------------------

    private static final class_2960 HOLD = class_2960.method_60655(
            "remains", "dwarf/hold");
    private static final class_2338 HOLD_PIVOT = new class_2338(15, 0, 27);

    /** The hold: a templated hall 11 blocks out along {@code d}, with a floored
     *  forecourt, steps, lamps and props outside. Returns {@code c} if the
     *  template could not be placed. */
    static class_2338 hold(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        // The hold forecourt origin is 11 out along d, with its height from the surface, or from c
        // when that is null.
        class_2338 f = c.method_10079(d, 11);
        class_2338 g = Scenes.surface(level, f.method_10263(), f.method_10260());
        Plan p = new Plan(level, rnd, new class_2338(f.method_10263(),
                g == null ? c.method_10264() : g.method_10264(),
                f.method_10260()), d);
        for (int i = 2; i <= 6; i++) {
            for (int j = -6; j <= 6; j++) {
                // Marks every fourth diagonal, negative sums included. For example i 2, j -6 gives
                // -4, and -4 & 3 is 0.
                floor(p, i, j, ((i + j) & 3) == 0
                                ? class_2246.field_28896.method_9564()
                                : class_2246.field_28892.method_9564(),
                        class_2246.field_29031.method_9564());
                for (int h = 0; h < 7; h++) {
                    if (!level.method_8320(p.at(i, h, j)).method_26215()) {
                        p.set(i, h, j, class_2246.field_10124);
                    }
                }
            }
        }
        // The template is anchored at -1, level with the forecourt floor.
        Templates.Placed t = Templates.place(level, rnd, HOLD, p.at(0, -1, 0),
                HOLD_PIVOT, d, class_2246.field_29031.method_9564());
        if (t == null) {
            // On failure the forecourt remains and c is returned, with no cover, steps or props.
            return c;
        }
        Templates.cover(level, t.world(-15, 0, -27, 15, 10, -2), 7,
                t.world(0, 12, 0), 11, d);
        // Stairs down from the front.
        steps(p, 7, 2);
        rubble(level, rnd, p.at(4, 0, 0), 8, 13, 5);
        for (int s = -1; s <= 1; s += 2) {
            SettlementFeature.lamp(level, p.at(6, 0, s * 5), class_2246.field_28903.method_9564());
        }
        // The figures stand at j ±4, just outside the stair walls at ±3 that half 2 gives.
        guard(p, 7, -4, d);
        guard(p, 7, 4, d);
        oreCart(p, 4, -9);
        timber(p, 3, 8);
        heap(p, 9, -10);
        return p.at(-23, 0, 0);
    }
}

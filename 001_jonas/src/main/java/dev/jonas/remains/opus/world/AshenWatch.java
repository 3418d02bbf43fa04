package dev.jonas.remains.opus.world;

import dev.jonas.remains.world.Plan;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2482;
import net.minecraft.class_2680;
import net.minecraft.class_2771;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/** The Ashen Watch: a round stone YARD ringed by a crenellated wall,
 *  a tall TOWER in its middle with a fire on its top floor, and a
 *  causeway leading out through the gate.
 *  Origin = the yard's centre at ground level. */
final class AshenWatch {
    static final int Y = 11;
    static final int T = 4;       // tower footprint half-size
    static final int TOP = 24;    // tower top floor y
    static final int CAUSE = 26;

    private AshenWatch() {}

    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        var d = Grand.facing(level, rnd, c, "ashen_watch");
        var p = new Plan(level, rnd, c, d);
        clear(p);
        footing(p);
        yard(p);
        tower(p);
        causeway(p);
        // the watch itself: warriors in the yard, a pyromancer and a
        // warrior on the tower top
        Grand.folk(level, rnd, p.at(9, 1, 0), "ashen_warrior", 6);
        Grand.folk(level, rnd, p.at(-5, 1, 4), "ashen_warrior", 6);
        Grand.folk(level, rnd, p.at(1, TOP + 1, 1), "ashen_pyromancer", 2);
        Grand.folk(level, rnd, p.at(-1, TOP + 1, -1), "ashen_warrior", 2);
        // Runs after yard and tower because it reads back the blocks they placed to decide where
        // lamps may go.
        lamps(p);
        // lighting check over the whole ruin, sky light left out
        Lights.noSky = true;
        Lights.check(p, "ashen_watch", -(Y + 5), TOP + 15, -1, CAUSE + 1,
                -(Y + 5), Y + 5,
                new int[]{37, 1, 0}, "yard",
                new int[]{5, 1, 0}, "tower",
                new int[]{1, 1, 1}, "top",
                new int[]{T - 2, TOP + 1, T - 2});
        Lights.noSky = false;
    }

    /** A clean sheet: the air over the yard is cleared, higher over
     *  the tower. */
    private static void clear(Plan p) {
        for (int i = -Y - 2; i <= Y + 2; i++) {
            for (int j = -Y - 2; j <= Y + 2; j++) {
                if (Math.hypot(i, j) > Y + 1) continue;
                double r = Math.hypot(i, j);
                // Within r = 6 of the centre the air is cleared to y 29, enough for the lantern at
                // TOP + 3; elsewhere to y 5, above the wall's lamps at y 4.
                int top = r <= T + 2 ? 5 + TOP : 5;
                for (int h = 1; h <= top; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
            }
        }
    }

    /** Ground fill: a rough foundation under the yard, deepest in the
     *  middle and ragged along the rim. */
    private static void footing(Plan p) {
        for (int i = -(Y + 1); i <= Y + 1; i++) {
            for (int j = -(Y + 1); j <= Y + 1; j++) {
                double r = Math.hypot(i, j);
                // The sine term shifts the rim by up to 0.8 either way, giving the ragged edge.
                double edge = r + Math.sin(i * 1.3 + j * 0.7) * 0.8;
                if (edge > Y + 1) continue;
                // At the centre base is -20; at the rim it shrinks toward -8.
                int base = -8 - (int) Math.max(0.0, (Y + 1) - edge);
                for (int h = base; h < 0; h++) {
                    p.set(i, h, j, p.rnd.method_43048(5) == 0
                            ? class_2246.field_23869 : class_2246.field_22091);
                }
            }
        }
    }

    /* --------------------------------------------------------- yard */

    private static void yard(Plan p) {
        // the floor, and the curtain wall along its rim
        for (int i = -Y; i <= Y; i++) {
            for (int j = -Y; j <= Y; j++) {
                double r = Math.hypot(i, j);
                if (r > Y) continue;
                p.set(i, 0, j, pave(p.rnd));
                if (r > Y - 1) {
                    // Three blocks wide on the +x side, matching the causeway's open middle; the
                    // floor under it is still paved.
                    boolean gate = i > 0 && Math.abs(j) <= 1;
                    if (gate) continue;     // the way out, kept open
                    p.set(i, 1, j, class_2246.field_23874);
                    p.set(i, 2, j, class_2246.field_23874);
                    if (((i + j) & 1) == 0) {
                        p.set(i, 3, j, class_2246.field_23879);
                    }
                }
            }
        }
        // four lit fires around the tower
        for (var o : new int[][] {{6, -6}, {6, 6},
                                  {-6, 6}, {-6, -6}}) {
            p.set(o[0], 1, o[1], class_2246.field_23151);
            p.set(o[0], 2, o[1], class_2246.field_17350.method_9564()
                    .method_11657(class_3922.field_17352, true));
        }
        // the stores: a stocked one and a plain one beside it
        p.set(-7, 1, -2, class_2246.field_16328);
        // Stack sizes 8 to 23, 3 to 11, and 0 to 2; the last can be empty.
        p.stock(-7, 1, -2, new class_1799[] {
                new class_1799(class_1802.field_8107, 8 + p.rnd.method_43048(16)),
                new class_1799(class_1802.field_8397, 3 + p.rnd.method_43048(9)),
                new class_1799(class_1802.field_8135, p.rnd.method_43048(3))});
        p.set(-7, 1, 2, class_2246.field_16329);
    }

    /* ----------------------------------------------------- tower */

    private static void tower(Plan p) {
        // shaft walls, hollow inside, up the whole height
        for (int h = 1; h <= TOP; h++) {
            for (int i = -T - 1; i <= T + 1; i++) {
                for (int j = -T - 1; j <= T + 1; j++) {
                    double r = Math.hypot(i, j);
                    if (r > T + 0.3) continue;
                    // The wall is the band 3.2 < r <= 4.3; everything inside it is cleared to air.
                    boolean wall = r > T - 0.8;
                    boolean door = i == T && j == 0 && h <= 2;
                    boolean window = wall && h % 6 == 3
                            && (i == 0 || j == 0) && !(i == T && j == 0);
                    if (wall) {
                        // periodic stone courses, brick otherwise
                        p.set(i, h, j, (!door && !window) ? (h % 6 == 0
                                ? class_2246.field_23874.method_9564()
                                : brick(p.rnd))
                                : class_2246.field_10124.method_9564());
                    } else {
                        p.set(i, h, j, class_2246.field_10124);
                    }
                }
            }
        }
        // the spiral: a core column with slab steps winding round it
        p.set(0, 0, 0, class_2246.field_23874);
        int[][] ring = {{1, 0}, {1, 1}, {0, 1}, {-1, 1},
                        {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
        for (int h = 1; h <= TOP; h++) {
            p.set(0, h, 0, class_2246.field_23151);
            // One eighth of a turn per level, so the stair makes a full circuit every eight
            // floors.
            int[] a = ring[(h - 1) % 8];
            // Two slabs per level; even the diagonal one at (2, 2), r = 2.83, stays inside the
            // wall, which starts past r = 3.2.
            for (int k = 1; k <= 2; k++) {
                p.set(a[0] * k, h, a[1] * k, class_2246.field_23862
                        .method_9564().method_11657(class_2482.field_11501,
                                class_2771.field_12679));
            }
        }
        // the top floor: a hatch over the stairs, crenels round the edge
        for (int i = -T - 1; i <= T + 1; i++) {
            for (int j = -T - 1; j <= T + 1; j++) {
                double r = Math.hypot(i, j);
                // Reaches r = 5.3, one block past the shaft wall, so the top floor overhangs it.
                if (r > T + 1.3) continue;
                // Step h lies at ring[(h - 1) % 8]. The floor opens over steps TOP - 3 to TOP - 1,
                // whose climbers jump into it, and step TOP stays a slab level with the floor.
                boolean hatch = onStep(ring[(TOP - 4) % 8], i, j)
                        || onStep(ring[(TOP - 3) % 8], i, j)
                        || onStep(ring[(TOP - 2) % 8], i, j);
                boolean last = onStep(ring[(TOP - 1) % 8], i, j);
                p.set(i, TOP, j, hatch
                        ? class_2246.field_10124.method_9564()
                        : last ? class_2246.field_23862.method_9564()
                                .method_11657(class_2482.field_11501,
                                        class_2771.field_12679)
                        : pave(p.rnd));
                if (r > T + 0.4 && ((i + j) & 1) == 0) {
                    p.set(i, TOP + 1, j, class_2246.field_23879);
                }
            }
        }
        // the fire on the top floor, ringed round
        p.set(-2, TOP + 1, 0, class_2246.field_10515);
        p.set(-2, TOP + 2, 0, class_2246.field_10036);
        for (var o : new int[][] {{-3, 0}, {-1, 0}, {-2, 1}, {-2, -1}}) {
            p.set(o[0], TOP + 1, o[1], class_2246.field_10576);
        }
        // a standing lantern above the top floor
        p.set(2, TOP + 3, 2, class_2246.field_22110.method_9564()
                .method_11657(class_3749.field_16545, false));
    }

    /* ------------------------------------------------- causeway */

    /** A walled causeway out through the yard's gate, carried on
     *  arches with a deep pillar every fifth step. */
    private static void causeway(Plan p) {
        // The 26 must match CAUSE, which the light check uses for the causeway's reach.
        for (int s = 0; s <= 26; s++) {
            int i = Y + s;
            for (int j = -2; j <= 2; j++) {
                boolean edge = Math.abs(j) == 2;
                p.set(i, 0, j, edge ? class_2246.field_23874.method_9564()
                        : pave(p.rnd));
                p.set(i, 1, j, edge && s % 5 == 0
                        ? class_2246.field_23874.method_9564()
                        : edge ? class_2246.field_23879.method_9564()
                        : class_2246.field_10124.method_9564());
                // The causeway lies outside the cleared disc, so it clears its own headroom.
                for (int h = 2; h <= 4; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
                // arch pillars every 5, shallow spans between
                int ph = s % 5;
                // Arch depth by step within each group of five: a pillar down to y -12 at step 0,
                // y -2 at steps 1 and 4 beside it, and y -1 at steps 2 and 3 mid-span.
                int arch = ph == 0 ? -12
                        : -1 - (int) Math.round(
                                Math.sin(ph / 5.0 * Math.PI) * 0.0
                                + (ph == 1 || ph == 4 ? 1 : 0));
                for (int h = -1; h >= arch; h--) {
                    p.set(i, h, j, class_2246.field_22091);
                }
            }
            // lit fires on both rails over each pillar
            if (s % 5 == 0 && s > 0) {
                p.set(i, 2, -2, class_2246.field_17350.method_9564()
                        .method_11657(class_3922.field_17352, true));
                p.set(i, 2, 2, class_2246.field_17350.method_9564()
                        .method_11657(class_3922.field_17352, true));
            }
        }
    }

    /* ---------------------------------------------------- helpers */

    private static boolean onStep(int[] a, int i, int j) {
        return (i == a[0] && j == a[1]) || (i == 2 * a[0] && j == 2 * a[1]);
    }

    private static class_2680 pave(class_5819 r) {
        // 1 in 12 for the first block, 3 in 12 the second, 8 in 12 plain stone.
        int k = r.method_43048(12);
        return (k == 0 ? class_2246.field_23880 : k < 4
                ? class_2246.field_23875 : class_2246.field_23874)
                .method_9564();
    }

    private static class_2680 brick(class_5819 r) {
        // 1 in 14, 2 in 14, the rest (11 in 14) the third block.
        int k = r.method_43048(14);
        return (k == 0 ? class_2246.field_23880 : k < 3
                ? class_2246.field_23875 : class_2246.field_23869)
                .method_9564();
    }

    /** Lanterns along the curtain wall, kept off the gate, and hanging
     *  lanterns inside the tower. */
    private static void lamps(Plan p) {
        for (int a = 0; a < 16; a++) {
            // Half-step offset keeps the sixteen lamp angles off the x axis, on a circle of radius
            // 10.5 so they round onto the wall ring.
            double t = (a + 0.5) * Math.PI / 8.0;
            int i = (int) Math.round(Math.cos(t) * (Y - 0.5));
            int j = (int) Math.round(Math.sin(t) * (Y - 0.5));
            // The gate test is wider than the yard's (|j| <= 2, not 1) because step 0 rounds to
            // (10, 2) and step 15 to (10, -2); both stay bare.
            if (i > 0 && Math.abs(j) <= 2) continue;  // the gate
            // A lantern needs a crenel under it, so an empty spot gets one first; any other block
            // there means no lamp.
            if (p.get(i, 3, j).method_27852(class_2246.field_23879)
                    || p.get(i, 3, j).method_26215()) {
                p.set(i, 3, j, class_2246.field_23879);
                p.set(i, 4, j, class_2246.field_16541);
            }
        }
        // the tower: hanging lanterns at r = 2, under the stair's outer slabs where one is overhead
        for (int h = 4; h < TOP; h += 5) {
            for (var o : new int[][] {{T - 2, 0}, {-T + 2, 0},
                                      {0, T - 2}, {0, -T + 2}}) {
                // Only where something is overhead, so a hanging lantern never floats.
                if (p.get(o[0], h, o[1]).method_26215()
                        && !p.get(o[0], h + 1, o[1]).method_26215()) {
                    p.set(o[0], h, o[1], class_2246.field_16541
                            .method_9564().method_11657(
                                    class_3749.field_16545, true));
                }
            }
        }
    }
}

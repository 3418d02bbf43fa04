/*
 * Builds a walled foundry site through a Plan, which maps local coordinates (i, h, j) through the
 * centre c and a facing chosen by Grand.facing, with h = 0 as the plateau's top surface. build()
 * runs the steps in a fixed order: terrain (ground, clear, cliff, pool), then the hall and six
 * side buildings that share shell(), the yard, gatehouse and corner towers, doorways, furnished
 * rooms, free-standing lamps, spawned folk and a lighting check. Later steps overwrite or test
 * what earlier ones placed, so reordering the calls changes the result. Many placements first test
 * a cell with method_26215; "open" below means a cell passes that test. The block-mix helpers all
 * draw from the Plan's one random source, so adding or removing a draw shifts every later random
 * choice.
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
import net.minecraft.class_2399;
import net.minecraft.class_2443;
import net.minecraft.class_2680;
import net.minecraft.class_2768;
import net.minecraft.class_3749;
import net.minecraft.class_3865;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * A walled foundry on a raised plateau, backed by a cliff, with a hall, side
 * buildings, a yard, a gatehouse and corner towers.
 */
final class AshenFoundry {
    private AshenFoundry() {}

    /**
     * GATE is the i of the passage's outer end, where the lighting check's walk starts.
     */
    static final int GATE = 27;
    static final int Y = 33;

    // doorways cut through the side buildings' walls
    private static final int[][] DOORS = {{-11, -14}, {-4, -20}, {-11, 14}, {-4, 20}, {12, -14}, {12, 14}, {4, -20},
            {4, 20}};

    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        // Grand.facing picks the facing d from the level, random source and centre; every helper
        // below receives the same Plan, so all of them share its level, random source and facing.
        class_2350 d = Grand.facing(level, rnd, c, "ashen_foundry");
        Plan p = new Plan(level, rnd, c, d);

        // ground() lays the solid plateau at h <= 0 first, and clear() then empties only h >= 1,
        // so the two never overlap. cliff() and pool() must come after clear(), because clear's
        // box starts at i = -29 and would cut into both of them.
        ground(p);
        clear(p);
        cliff(p);
        pool(p);
        // The hall's first channel cell is at i = -19, on the pool's rim row, so hall() has to run
        // after pool() or the pool would refill it.
        hall(p);
        // The side buildings share walls with their neighbours: the first two both own i = -4, the
        // second and fifth both own i = 4, and the hall's walls at j = ±14 are also theirs. The
        // later shell repaints a shared wall, and the window test in side() sees whatever the
        // earlier building left there.
        side(p, -16, -4, -26, -14, 6);
        side(p, -4, 4, -26, -14, 6);
        side(p, -16, -4, 14, 26, 6);
        side(p, -4, 4, 14, 26, 6);
        side(p, 4, 18, -28, -14, 6);
        side(p, 4, 18, 14, 28, 6);
        yard(p);
        // gatehouse() follows yard() because its towers overwrite the yard wall's cells at i = 18,
        // |j| = 5.
        gatehouse(p);
        // towers at the four corners
        for (int[] t : new int[][] {{-16, -26}, {-16, 26}, {18, -28}, {18, 28}}) {
            // Each centre is an outer corner of one side building; for example (-16, -26) is a
            // corner of side(-16, -4, -26, -14). The 5 × 5 tower therefore straddles that corner
            // and, running after the shells, replaces those wall cells.
            tower(p, t[0], t[1]);
        }
        for (int[] o : DOORS) {
            // Doors are cut after every shell, tower and the gatehouse, so no later wall fill
            // closes them again.
            door(p, o[0], o[1]);
        }
        // Rooms are furnished after the doors because door() clears filled cells beside each
        // doorway at h 1..3. Done the other way round, it would remove furniture standing there.
        workshop(p);
        chamber(p);
        cooling(p);
        store(p);
        dormitory(p);
        armoury(p);

        // lamps() runs after every building, so its room test (three open cells above a floor that
        // passes method_51366) sees the finished layout.
        lamps(p);

        // lamp posts just outside the yard wall, where there is room
        for (int j : new int[] {-23, -19, -14, -9, 9, 14, 19, 23}) {
            // Only i = 20 is used, two cells past the yard wall at i = 18. Values with |j| < 9 are
            // left out. A post needs all three cells open, so one that would hit anything already
            // built is skipped.
            if (p.get(20, 1, j).method_26215() && p.get(20, 2, j).method_26215()
                    && p.get(20, 3, j).method_26215()) {
                p.set(20, 1, j, class_2246.field_23879);
                p.set(20, 2, j, class_2246.field_23879);
                p.set(20, 3, j, class_2246.field_16541);
            }
        }

        // The positions pass through p.at, so the folk follow the same facing and centre as the
        // blocks. They are placed after all building, inside the finished rooms.
        Grand.folk(level, rnd, p.at(-10, 1, -20), "ashen_pyromancer", 6);
        for (int k = 0; k < 4; k++) {
            // k = 0..3 gives j = -5, -11, 5, 11: two miners on each side of the hall's centre line
            // at i = -7.
            Grand.folk(level, rnd, p.at(-7, 1, k < 2 ? -5 - 6 * k : 5 + 6 * (k - 2)),
                    "ashen_miner", 5);
        }
        Grand.folk(level, rnd, p.at(8, 1, -6), "ashen_miner", 8);
        Grand.folk(level, rnd, p.at(10, 1, 6), "ashen_miner", 8);
        // (24, 1, ±3) lie inside the hollow interiors of the two gatehouse towers (i 19..24, |j|
        // 3..4).
        Grand.folk(level, rnd, p.at(24, 1, -3), "ashen_warrior", 4);
        Grand.folk(level, rnd, p.at(24, 1, 3), "ashen_warrior", 4);
        Grand.folk(level, rnd, p.at(11, 1, 21), "ashen_warrior", 5);
        // lighting check over the site, sampled at each named room
        Lights.noSky = true;
        // The checked box is i -30..30, h -1..13, j -32..32; the first triple is where the walk
        // starts, and each name is followed by the point it is reported under.
        Lights.check(p, "ashen_foundry", -30, 30, -1, 13, -32, 32,
                new int[] {GATE, 1, 0}, "yard",
                new int[] {9, 1, 0}, "hall",
                new int[] {-9, 1, 0}, "workshop",
                new int[] {-10, 1, -20}, "chamber",
                new int[] {0, 1, -20}, "cooling",
                new int[] {-10, 1, 20}, "store",
                new int[] {0, 1, 20}, "dormitory",
                new int[] {11, 1, -21}, "armoury",
                new int[] {11, 1, 21}, "tower", new int[] {22, 14, -3});
        // noSky is a static flag shared through Lights. It is set back right after the check, so
        // the setting covers only this one call.
        Lights.noSky = false;
    }

    // Lamp posts on the open plateau: a ring just inside the rim plus a
    // regular grid, kept clear of the buildings, the gate road and the cliff.
    private static void lamps(Plan p) {
        // The loop reaches past the plateau's rectangle, but cells outside it always fail: both
        // tests need e <= -2, and outside the rectangle edge() is at least -1.
        for (int i = -34; i <= 32; i++) {
            for (int j = -34; j <= 34; j++) {
                double e = edge(i, j);
                // Because 7i is always a multiple of 7, the second test reduces to floorMod(3j, 7)
                // == 0, which means j is a multiple of 7. The e band picks cells where the wave
                // terms run low, since inside the rectangle e is just the waves minus 2.
                boolean ring = e <= -3 && e >= -4.2
                        && Math.floorMod(i * 7 + j * 3, 7) == 0;
                // floorMod keeps the grid regular across negative values: i = -5 and j = -3
                // qualify just as i = 5 and j = 7 do.
                boolean grid = e <= -2 && Math.floorMod(i, 5) == 0 && Math.floorMod(j, 5) == 2;
                // The three excluded boxes keep posts off the block of buildings (i -19..18, |j|
                // <= 29), off the strip out to the gate passage's end at i = 27, and off the
                // cliff's foot. The remaining tests need a floor at h = 0 passing method_51366 and
                // three open cells above it.
                if ((ring || grid)
                        && !(i >= -19 && i <= 18 && Math.abs(j) <= 29)
                        && !(i <= 27 && Math.abs(j) <= 6)
                        && !(i <= -26 && Math.abs(j) <= 26)
                        && p.get(i, 0, j).method_51366() && p.get(i, 1, j).method_26215()
                        && p.get(i, 2, j).method_26215() && p.get(i, 3, j).method_26215()) {
                    p.set(i, 1, j, class_2246.field_23879);
                    p.set(i, 2, j, class_2246.field_23879);
                    p.set(i, 3, j, class_2246.field_16541);
                }
            }
        }
    }

    // signed distance to the plateau edge (negative inside), with a wavy rim
    private static double edge(int i, int j) {
        // Inside the rectangle i -31..29, |j| <= 31, both di and dj are 0, so e is the wave terms
        // minus 2 and stays between -4 and 0. At (0, 0) it is 0 + 0.8 - 2 = -1.2. Outside, di and
        // dj are whole numbers, so hypot is at least 1; the waves move it by at most 2, which
        // keeps e at -1 or above.
        double di = Math.max(0, Math.max(-31 - i, i - 29));
        double dj = Math.max(0, Math.abs(j) - 31);
        return Math.hypot(di, dj) + Math.sin(i * 0.9 + j * 0.4) * 1.2
                + Math.cos(j * 0.7) * 0.8
                - (di == 0 && dj == 0 ? 2 : 0);
    }

    // ---- the plateau ----

    private static void ground(Plan p) {
        for (int i = -36; i <= 34; i++) {
            for (int j = -36; j <= 36; j++) {
                double e = edge(i, j);
                if (e > 4) {
                    continue;
                }
                // deeper foundations further inside; beyond the rim the ground slopes away
                int base = -10 - (int) Math.max(0, -e) / 2;
                for (int h = base; h <= 0; h++) {
                    // Past the rim the column is cut to -(int)(e * 2). At e = 1.5 it stops at h =
                    // -3 and at e = 4 at h = -8, while for e below 0.5 the cast gives 0 and the
                    // column still reaches h = 0.
                    if (e > 0 && h > -(int) (e * 2)) {
                        continue;
                    }
                    int k = p.rnd.method_43048(10);
                    class_2680 s = (k < 6 ? class_2246.field_10515
                            : k < 9 ? class_2246.field_22091 : class_2246.field_23869).method_9564();
                    // The top layer inside the rim reuses the same k with a two-block mix, so the
                    // plateau surface never gets the first block of the general mix.
                    if (h == 0 && e <= 0) {
                        s = (k < 7 ? class_2246.field_22091 : class_2246.field_23869).method_9564();
                    }
                    p.set(i, h, j, s);
                }
            }
        }
    }

    // Clears the space above the plateau, lower the further past the rim.
    private static void clear(Plan p) {
        // The box runs out to i = 46 and |j| = 48, past the plateau, so the space above the slope
        // beyond the rim is also cleared.
        for (int i = -29; i <= 46; i++) {
            for (int j = -48; j <= 48; j++) {
                double e = edge(i, j);
                if (e > 14) {
                    continue;
                }
                // Full height 26 for e < -2, then a falling roof: e = 0 gives 26 - (int) 3.2 = 23,
                // e = 5 gives 26 - 11 = 15, and e = 14 gives 26 - 25 = 1. That last value meets
                // the skip just above for e > 14.
                int top = e < -2 ? 26 : 26 - (int) ((e + 2) * 1.6);
                for (int h = 1; h <= top; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
            }
        }
    }

    // ---- the cliff behind the foundry ----

    private static void cliff(Plan p) {
        for (int i = -40; i <= -26; i++) {
            for (int j = -26; j <= 26; j++) {
                double back = -26 - i; // 0 at the face, 14 at the far end
                double side = Math.abs(j) / 26.0;
                // The first factor falls from 1 at j = 0 to 0 at |j| = 26. The second stays 1
                // while back <= 3 and falls to 0 at back = 14. So the middle of the face peaks
                // near 24, while the far corners come down to the wave terms alone, within ±2.8.
                double top = 24 * (1 - Math.pow(side, 1.8))
                        * (1 - Math.pow(Math.max(0, back - 3) / 11.0, 1.6))
                        + Math.sin(j * 0.9 + i * 0.5) * 1.6
                        + Math.cos(j * 0.37 - i * 0.8) * 1.2;
                // the face is lowered except in the middle (|j| <= 3)
                if (back < 2 && Math.abs(j) > 3) {
                    // back < 2 holds only for the two front rows, i = -26 and -27.
                    top -= 3;
                }
                // Starting at h = -12 takes every cliff column below the plateau's deepest
                // foundation, which is also -12.
                for (int h = -12; h <= top; h++) {
                    int k = p.rnd.method_43048(10);
                    p.set(i, h, j, k < 5 ? class_2246.field_10515
                            : k < 8 ? class_2246.field_22091 : class_2246.field_23869);
                }
            }
        }
        // a column down the cliff face, walled in on three sides and capped
        for (int h = 1; h <= 17; h++) {
            // These sets come after the cliff fill and replace its cells: the column at i = -27, j
            // = 0, with side cells at j = ±1 and a back cell at i = -28.
            p.set(-27, h, 0, class_2246.field_10164);
            p.set(-27, h, -1, class_2246.field_22091);
            p.set(-27, h, 1, class_2246.field_22091);
            p.set(-28, h, 0, class_2246.field_22091);
        }
        // The cap sits at h = 18, one above the column's top at 17.
        p.set(-27, 18, 0, class_2246.field_10092);
    }

    private static void pool(Plan p) {
        // a sunken pool at the cliff's foot with a raised rim
        for (int i = -26; i <= -19; i++) {
            for (int j = -7; j <= 7; j++) {
                // The rim is the front row i = -19 and the sides |j| = 7. The back row i = -26
                // gets no rim; above h = 0 it keeps the cliff blocks already standing there.
                boolean rim = i == -19 || Math.abs(j) == 7;
                for (int h = -3; h <= 0; h++) {
                    p.set(i, h, j, class_2246.field_22091);
                }
                if (rim) {
                    p.set(i, 0, j, class_2246.field_23874);
                    // (i + j & 1) parses as ((i + j) & 1), a parity checkerboard that also works
                    // for negative sums: (-19, -7) gives -26, which is even, so it takes the first
                    // block.
                    p.set(i, 1, j, (i + j & 1) == 0 ? class_2246.field_23879
                            : class_2246.field_23874);
                } else {
                    p.set(i, -1, j, class_2246.field_10164);
                    p.set(i, 0, j, class_2246.field_10164);
                }
            }
        }
        // The two front rim corners are replaced at h = 1 and topped at h = 2 with the lit()
        // block.
        for (int[] o : new int[][] {{-19, -7}, {-19, 7}}) {
            p.set(o[0], 1, o[1], class_2246.field_23151);
            p.set(o[0], 2, o[1], lit(class_2246.field_17350));
        }
    }

    // ---- the hall ----

    private static void hall(Plan p) {
        int i0 = -18;
        int i1 = 0;
        int j0 = -14;
        int j1 = 14;
        int top = 9;
        shell(p, i0, i1, j0, j1, top);

        // pitched roof: two stair slopes meeting at a ridge
        for (int i = i0 - 1; i <= i1 + 1; i++) {
            // rise counts cells in from the nearer end. With i0 = -18 and i1 = 0 the roof spans i
            // -19..1, rise is 0 at both ends and 10 at the middle i = -9, so the ridge sits at h =
            // 19.
            int rise = Math.min(i - (i0 - 1), i1 + 1 - i);
            int h = top + rise;
            for (int j = j0 - 1; j <= j1 + 1; j++) {
                boolean gableEnd = j == j0 - 1 || j == j1 + 1;
                // The middle row (i0 + i1) / 2 = -9 gets a solid ridge block; each slope gets
                // stairs turned toward its own side.
                if (i == (i0 + i1) / 2) {
                    p.set(i, h, j, class_2246.field_23874);
                } else {
                    p.set(i, h, j, Plan.stair(class_2246.field_23878,
                            i < (i0 + i1) / 2 ? p.front : p.back(), false));
                }
                // gables are walls
                if (gableEnd || j == j0 || j == j1) {
                    // Gable fill covers the end rows j = ±15 and the wall rows j = ±14, from top +
                    // 1 up to just under the roof; at i = -9 that is h 10..18.
                    for (int g = top + 1; g < h; g++) {
                        p.set(i, g, j, brick(p.rnd));
                    }
                }
                // Everywhere else inside the walls, the space under the slopes is cleared, so the
                // hall's interior opens up into the roof.
                for (int g = top + 1; g < h && !gableEnd && j != j0 && j != j1 && i > i0 && i < i1; g++) {
                    p.set(i, g, j, class_2246.field_10124);
                }
            }
        }

        for (int i = i0 + 1; i < i1; i++) {
            for (int j = j0 + 1; j < j1; j++) {
                p.set(i, 0, j, pave(p.rnd));
            }
        }

        // channels from the pool into the hall, branching to the crucibles
        for (int i = -19; i <= -12; i++) {
            channel(p, i, 0);
        }
        // A cross channel at i = -12 from j -11 to 11. Three-cell branches at j = ±5 and ±11 then
        // end at i = -10, beside each crucible's base at i = -9.
        for (int j = -11; j <= 11; j++) {
            channel(p, -12, j);
        }
        for (int k : new int[] {-11, -5, 5, 11}) {
            for (int i = -12; i <= -10; i++) {
                channel(p, i, k);
            }
        }
        for (int k : new int[] {-11, -5, 5, 11}) {
            crucible(p, -9, k, top);
        }

        // rows of casts across the floor, leaving the centre clear
        for (int j = -11; j <= 11; j += 2) {
            // j runs -11, -9, ..., 11; the |j| < 2 test drops only -1 and 1, leaving ten rows of
            // four casts at i -6..-3.
            if (Math.abs(j) < 2) {
                continue;
            }
            for (int i = -6; i <= -3; i++) {
                // The first block is chosen when a draw of 4 is 0; other values give the second.
                boolean cast = p.rnd.method_43048(4) == 0;
                p.set(i, 1, j, cast ? class_2246.field_10205.method_9564()
                        : class_2246.field_23862.method_9564());
            }
        }
        // a window in the back wall
        for (int j = -3; j <= 3; j++) {
            for (int h = 2; h <= 6; h++) {
                // A 7 × 5 opening in the back wall i0 = -18, filled with this block at j -3..3, h
                // 2..6.
                p.set(i0, h, j, class_2246.field_10576);
            }
        }
        p.set(-15, 1, -12, Plan.facing(class_2246.field_10535, p.right));
        p.set(-15, 1, 12, Plan.facing(class_2246.field_10535, p.left()));
        // hanging lamps under the roof
        for (int j = -12; j <= 12; j += 4) {
            // j runs -12, -8, ..., 12, so each of the rows i = -15 and -3 gets seven drops. Each
            // is a three-block drop at h 7..9 ending in a lamp at h 6.
            for (int i : new int[] {-15, -3}) {
                for (int h = top - 2; h <= top; h++) {
                    p.set(i, h, j, class_2246.field_23985);
                }
                p.set(i, top - 3, j, class_2246.field_16541.method_9564()
                        .method_11657(class_3749.field_16545, true));
            }
        }
        // roof beams across the hall
        for (int i : new int[] {-15, -9, -3}) {
            for (int j = j0 + 1; j < j1; j++) {
                // Plan.log with axisJ(p) lays each beam along j, across the hall between its side
                // walls.
                p.set(i, top, j, Plan.log(class_2246.field_23151, axisJ(p)));
            }
        }
        // the hall's front entrance
        for (int j = -2; j <= 2; j++) {
            for (int h = 1; h <= 5; h++) {
                // The front entrance is five wide (j -2..2) and five high through the wall at i1 =
                // 0, with a lintel at h = 6.
                p.set(i1, h, j, class_2246.field_10124);
            }
        }
        p.set(i1, 6, 0, class_2246.field_23876);
    }

    // An open channel one block below the floor, lined underneath and at the
    // sides wherever it does not join another channel.
    private static void channel(Plan p, int i, int j) {
        // Each call digs the cell (i, j): lining at h = -2, the fill at h = -1, and an opened
        // floor cell at h = 0.
        p.set(i, -2, j, class_2246.field_22091);
        p.set(i, -1, j, class_2246.field_10164);
        p.set(i, 0, j, class_2246.field_10124);
        for (class_2350 s : new class_2350[] {class_2350.field_11043, class_2350.field_11035, class_2350.field_11034,
                class_2350.field_11039}) {
            // The first two directions step i by -1 and +1, and the last two step j by +1 and -1,
            // giving the four side neighbours of the cell.
            int di = s == class_2350.field_11043 ? -1 : s == class_2350.field_11035 ? 1 : 0;
            int dj = s == class_2350.field_11039 ? -1 : s == class_2350.field_11034 ? 1 : 0;
            // A neighbour that already holds the channel fill at h = -1 is left alone, so
            // adjoining channel cells stay joined; any other neighbour becomes lining. A cell
            // lined earlier is still dug out when channel() later runs on it, because the sets at
            // the top are unconditional.
            if (!p.get(i + di, -1, j + dj).method_27852(class_2246.field_10164)) {
                p.set(i + di, -1, j + dj, class_2246.field_22091);
            }
        }
    }

    // A crucible with a hood and a chimney through the roof, lit at the top.
    private static void crucible(Plan p, int i, int j, int top) {
        // The base at h = 0 replaces the hall floor. The three h = 1 neighbours set below cover
        // the +i and ±j sides and leave the -i side open toward the channel branch.
        p.set(i, 0, j, class_2246.field_23151);
        p.set(i, 1, j, class_2246.field_27098);
        for (int[] o : new int[][] {{1, 0}, {0, -1}, {0, 1}}) {
            p.set(i + o[0], 1, j + o[1], class_2246.field_23879);
        }
        // the hood ringing the chimney
        for (int[] o : new int[][] {{-1, -1}, {-1, 0}, {-1, 1}, {0, -1}, {0, 1},
            {1, -1}, {1, 0}, {1, 1}}) {
            p.set(i + o[0], 5, j + o[1], class_2246.field_23874);
        }
        // The chimney runs from h = 6 to top + 12, which is 21 when hall() passes top = 9: two
        // above the ridge at h = 19 for crucibles at i = -9.
        for (int h = 6; h <= top + 12; h++) {
            p.set(i, h, j, class_2246.field_23874);
        }
        p.set(i, top + 13, j, lit(class_2246.field_17350));
        for (int[] o : new int[][] {{-1, 0}, {1, 0}, {0, -1}, {0, 1}}) {
            // A ring of four stairs at h = top + 12 around the chimney. The facing is picked per
            // side: front on -i, back() on +i, right on -j, left() on +j.
            p.set(i + o[0], top + 12, j + o[1], Plan.stair(class_2246.field_23878,
                    o[0] < 0 ? p.front : o[0] > 0 ? p.back() : o[1] < 0 ? p.right : p.left(), true));
        }
        // The two cells at h 3 and 4 are set last, hanging under the hood above the block at h =
        // 1.
        p.set(i, 4, j, class_2246.field_23985);
        p.set(i, 3, j, class_2246.field_23985);
    }

    // ---- a side building with a flat roof ----

    static void side(Plan p, int i0, int i1, int j0, int j1, int top) {
        // With top = 6, as all calls in build() pass, the walls run h 1..5 and the flat roof sits
        // at h 6.
        shell(p, i0, i1, j0, j1, top);
        // flat roof with a crenellated rim
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                boolean rim = i == i0 || i == i1 || j == j0 || j == j1;
                p.set(i, top, j, rim ? class_2246.field_23874.method_9564() : roof(p.rnd));
                // Crenels stand on rim cells whose i + j is even, so they alternate along each
                // edge.
                if (rim && (i + j & 1) == 0) {
                    p.set(i, top + 1, j, class_2246.field_23879);
                }
            }
        }
        for (int i = i0 + 1; i < i1; i++) {
            for (int j = j0 + 1; j < j1; j++) {
                p.set(i, 0, j, pave(p.rnd));
            }
        }
        // windows in the walls where both sides are open
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                // Spots come every fourth cell from two past a corner and at least two cells from
                // either end: for j0 = -26, j1 = -14 that gives j = -24, -20, -16. Corners never
                // qualify, so exactly one of oi and oj below is nonzero.
                boolean wallI = (i == i0 || i == i1) && Math.floorMod(j - j0, 4) == 2
                        && j > j0 + 1 && j < j1 - 1;
                boolean wallJ = (j == j0 || j == j1) && Math.floorMod(i - i0, 4) == 2
                        && i > i0 + 1 && i < i1 - 1;
                // There are no windows at all when top is below 6.
                if (!wallI && !wallJ || top < 6) {
                    continue;
                }
                int oi = i == i0 ? -1 : i == i1 ? 1 : 0;
                int oj = j == j0 ? -1 : j == j1 ? 1 : 0;
                // The test reads the world as built so far: the outside and inside cells at h = 3
                // must both be open. On a wall shared with a neighbouring building, the result
                // depends on which building was built first.
                if (p.get(i + oi, 3, j + oj).method_26215() && p.get(i - oi, 3, j - oj).method_26215()) {
                    p.set(i, 2, j, class_2246.field_10576);
                    p.set(i, 3, j, class_2246.field_10576);
                }
            }
        }
        // hanging lamps under the ceiling
        for (int i = i0 + 2; i < i1 - 1; i += 4) {
            for (int j = j0 + 2; j < j1 - 1; j += 5) {
                p.set(i, top - 1, j, class_2246.field_16541.method_9564()
                        .method_11657(class_3749.field_16545, true));
            }
        }
    }

    // Walls from floor 1 up to `top` with posts every fourth block, a rim on
    // top, and eave stairs, buttresses and lamps around the outside.
    static void shell(Plan p, int i0, int i1, int j0, int j1, int top) {
        // Interior cells are emptied from h = 1 to top - 1, wall cells get posts or masonry, and
        // the wall's top course is set at h = top. The ring pass below decorates only cells that
        // are open at top - 1, so a building raised against an existing wall gets no eaves on that
        // side.
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                boolean wall = i == i0 || i == i1 || j == j0 || j == j1;
                for (int h = 1; h < top; h++) {
                    if (!wall) {
                        p.set(i, h, j, class_2246.field_10124);
                    } else {
                        // Posts fall on every fourth cell counted from i0 or j0; for the hall (j0
                        // = -14, j1 = 14) that is j = -14, -10, ..., 14, so both ends are posts.
                        // The h = 1 course of a non-post cell uses a separate block from brick().
                        boolean post = (i == i0 || i == i1) && Math.floorMod(j - j0, 4) == 0
                                || (j == j0 || j == j1) && Math.floorMod(i - i0, 4) == 0;
                        p.set(i, h, j, post ? Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052)
                                : (h == 1 ? class_2246.field_23869.method_9564() : brick(p.rnd)));
                    }
                }
                if (wall) {
                    p.set(i, top, j, class_2246.field_23874);
                }
            }
        }
        // the ring just outside the walls, corners excluded
        for (int i = i0 - 1; i <= i1 + 1; i++) {
            for (int j = j0 - 1; j <= j1 + 1; j++) {
                boolean out = i == i0 - 1 || i == i1 + 1 || j == j0 - 1 || j == j1 + 1;
                // Skips cells off the ring, and the ring's four diagonal corners, where two sides
                // would both apply.
                if (!out || (i == i0 - 1 || i == i1 + 1) && (j == j0 - 1 || j == j1 + 1)) {
                    continue;
                }
                // away is chosen per side of the ring: back() at i0 - 1, front at i1 + 1, left()
                // at j0 - 1, right at j1 + 1. The eave stair gets the reverse of it through
                // method_10153.
                class_2350 away = i == i0 - 1 ? p.back()
                        : i == i1 + 1 ? p.front : j == j0 - 1 ? p.left() : p.right;
                if (p.get(i, top - 1, j).method_26215()) {
                    p.set(i, top - 1, j,
                            Plan.stair(class_2246.field_23878, away.method_10153(), true));
                    // Same every-fourth rule as the wall posts, measured from i0 and j0, so each
                    // buttress lines up with a post.
                    boolean post = (i == i0 - 1 || i == i1 + 1) && Math.floorMod(j - j0, 4) == 0
                            || (j == j0 - 1 || j == j1 + 1) && Math.floorMod(i - i0, 4) == 0;
                    if (post) {
                        // a buttress at the foot of each post
                        for (int h = 1; h <= 2; h++) {
                            // Only open cells are filled: a stair at h 2 over a block at h 1.
                            if (p.get(i, h, j).method_26215()) {
                                p.set(i, h, j, h == 2
                                        ? Plan.stair(class_2246.field_23878, away.method_10153(), false)
                                        : class_2246.field_23869.method_9564());
                            }
                        }
                    }
                    // a hanging lamp between the posts
                    boolean mid = (i == i0 - 1 || i == i1 + 1) && Math.floorMod(j - j0, 4) == 2
                            || (j == j0 - 1 || j == j1 + 1) && Math.floorMod(i - i0, 4) == 2;
                    // Lamps go on ring cells two past a post (offset mod 4 == 2), halfway between
                    // posts, at top - 2 if that cell is open.
                    if (mid && p.get(i, top - 2, j).method_26215()) {
                        p.set(i, top - 2, j, class_2246.field_16541.method_9564()
                                .method_11657(class_3749.field_16545, true));
                    }
                }
            }
        }
    }

    // Cuts a doorway through a wall, widening it where the wall is not floored
    // on the far side, and sets a lintel above.
    private static void door(Plan p, int i, int j) {
        // The doorway column at h 1..3 is cleared unconditionally; then the two cells beside it
        // are checked.
        for (int h = 1; h <= 3; h++) {
            p.set(i, h, j, class_2246.field_10124);
        }
        // Doors with |j| == 14 sit in the walls at j = ±14 and are widened along j (cells j ± 1);
        // every other door is widened along i. For (-11, -14) the side cells are (-11, -15) and
        // (-11, -13).
        boolean acrossJ = Math.abs(j) == 14;
        for (int s = -1; s <= 1; s += 2) {
            for (int h = 1; h <= 3; h++) {
                int a = acrossJ ? i : i + s;
                int b = acrossJ ? j + s : j;
                // A side cell is cleared only if it is filled and the cell beneath it at h = 0 is
                // filled too.
                if (!p.get(a, h, b).method_26215() && !p.get(a, 0, b).method_26215()) {
                    p.set(a, h, b, class_2246.field_10124);
                }
            }
        }
        // The lintel at h = 4 replaces the wall block one course above the opening.
        p.set(i, 4, j, class_2246.field_23876);
    }

    // ---- the yard ----

    private static void yard(Plan p) {
        for (int i = 1; i <= 17; i++) {
            for (int j = -13; j <= 13; j++) {
                // The floor covers i 1..17 between the hall front and the wall at i = 18. Cells
                // with i mod 5 == 2 and j mod 5 == 0 (i = 2, 7, 12, 17 by j = -10, -5, 0, 5, 10)
                // take a separate block.
                p.set(i, 0, j, Math.floorMod(i, 5) == 2 && Math.floorMod(j, 5) == 0
                        ? class_2246.field_22122.method_9564() : pave(p.rnd));
            }
        }
        // the yard's front wall, open in the middle for the gatehouse
        for (int j = -14; j <= 14; j++) {
            // |j| <= 4 is left open here; gatehouse() fills |j| 2..5 with its towers and |j| <= 1
            // with the passage.
            if (Math.abs(j) <= 4) {
                continue;
            }
            for (int h = 1; h <= 5; h++) {
                // Courses: a base block at h 1, posts where floorMod(j, 4) == 0 (so j = -12 and -8
                // as well as 8 and 12), and brick() elsewhere up to h 5.
                p.set(18, h, j, h == 1 ? class_2246.field_23869.method_9564()
                        : Math.floorMod(j, 4) == 0 ? Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052)
                        : brick(p.rnd));
            }
            // (j & 1) matches floorMod(j, 2) for negative j as well, so the top course alternates
            // evenly across the gap.
            p.set(18, 6, j, (j & 1) == 0 ? class_2246.field_23879
                    : class_2246.field_23874);
        }
        // spoil heaps
        heap(p, 6, -9, 3);
        heap(p, 13, -8, 2);
        heap(p, 7, 9, 2);
        // a rail line across the yard
        for (int i = 2; i <= 17; i++) {
            // The rail runs along i at j = -2. Its shape value is picked by comparing axisJ(p)
            // with one fixed axis, because the rail's orientation in the world depends on the
            // facing.
            p.set(i, 1, -2, class_2246.field_10167.method_9564()
                    .method_11657(class_2443.field_11369,
                            axisJ(p) == class_2350.class_2351.field_11048 ? class_2768.field_12665
                                    : class_2768.field_12674));
        }
        // Posts near the yard's sides at i = 3, 10, 16, j = ±12, plus one at (9, 0), each topped
        // at h = 2 by the lit() block.
        for (int[] o : new int[][] {{3, -12}, {3, 12}, {10, -12}, {10, 12}, {16, -12}, {16, 12}, {9, 0}}) {
            p.set(o[0], 1, o[1], class_2246.field_23151);
            p.set(o[0], 2, o[1], lit(class_2246.field_17350));
        }
        // a crane: a mast, a beam over the rail, and a lamp hung from its end
        for (int h = 1; h <= 7; h++) {
            // The mast at (12, 4) rises to h 7. The beam at h 8 runs from j = 4 down to -1, and
            // the drop and lamp hang at j = -1, beside the rail row at j = -2.
            p.set(12, h, 4, class_2246.field_23151);
        }
        for (int j = 4; j >= -1; j--) {
            p.set(12, 8, j, Plan.log(class_2246.field_23151, axisJ(p)));
        }
        for (int h = 5; h <= 7; h++) {
            p.set(12, h, -1, class_2246.field_23985);
        }
        p.set(12, 4, -1, class_2246.field_16541.method_9564()
                .method_11657(class_3749.field_16545, true));
    }

    static void heap(Plan p, int i, int j, int r) {
        for (int a = -r; a <= r; a++) {
            for (int b = -r; b <= r; b++) {
                // Height is r minus the larger of |a| and |b|, plus 1 when a draw of 3 is 0. For r
                // = 3 the centre is 3 or 4 high and the outer ring 0 or 1, giving a stepped mound
                // with a rough top.
                int hh = r - Math.max(Math.abs(a), Math.abs(b)) + (p.rnd.method_43048(3) == 0 ? 1 : 0);
                for (int h = 1; h <= hh; h++) {
                    // Each block draws from 12 values: 0 gives the first block, 1-2 the second,
                    // 3-6 the third and 7-11 the fourth.
                    int k = p.rnd.method_43048(12);
                    p.set(i + a, h, j + b, k == 0 ? class_2246.field_23077
                            : k < 3 ? class_2246.field_10255
                            : k < 7 ? class_2246.field_23869
                            : class_2246.field_10515);
                }
            }
        }
    }

    private static void gatehouse(Plan p) {
        // s = -1 and 1 mirror every step across j = 0; each j below is s times a positive offset
        // jj.
        for (int s : new int[] {-1, 1}) {
            // a hollow tower on each side of the gate
            for (int i = 18; i <= 25; i++) {
                for (int jj = 2; jj <= 5; jj++) {
                    int j = s * jj;
                    // The walls are the outer edge of i 18..25 by jj 2..5, so the inner wall at jj
                    // = 2 lines the gate passage at |j| <= 1.
                    boolean wall = i == 18 || i == 25 || jj == 2 || jj == 5;
                    for (int h = 1; h <= 12; h++) {
                        // The post test reduces to the four corners, i 18 or 25 with jj 2 or 5.
                        // Interior cells are emptied for all of h 1..12.
                        p.set(i, h, j, !wall ? class_2246.field_10124.method_9564()
                                : (jj == 5 && (i == 18 || i == 25) || jj == 2 && (i == 18 || i == 25)
                                ? Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052)
                                : h == 1 ? class_2246.field_23869.method_9564() : brick(p.rnd)));
                    }
                    // Roof paving at h 13 and floor paving at h 0 cover every cell; crenels at h
                    // 14 go on wall cells with even i + jj.
                    p.set(i, 13, j, pave(p.rnd));
                    if (wall && (i + jj & 1) == 0) {
                        p.set(i, 14, j, class_2246.field_23879);
                    }
                    p.set(i, 0, j, pave(p.rnd));
                }
            }
            // a window in the front and a door onto the gate passage
            p.set(25, 5, s * 3, class_2246.field_10124);
            p.set(25, 5, s * 4, class_2246.field_10124);
            for (int h = 1; h <= 3; h++) {
                p.set(21, h, s * 2, class_2246.field_10124);
            }
            // A climbing column at i = 19, jj = 4, h 1..13 that runs through the roof course at h
            // 13; its facing is mirrored by s.
            for (int h = 1; h <= 13; h++) {
                p.set(19, h, s * 4, class_2246.field_9983.method_9564()
                        .method_11657(class_2399.field_11253, s > 0 ? p.left() : p.right));
            }
            p.set(22, 8, s * 3, class_2246.field_16541.method_9564()
                    .method_11657(class_3749.field_16545, true));
            p.set(20, 3, s * 3, class_2246.field_16541.method_9564()
                    .method_11657(class_3749.field_16545, true));
        }
        // the gate passage, roofed over between the towers
        for (int i = 18; i <= 27; i++) {
            for (int j = -1; j <= 1; j++) {
                p.set(i, 0, j, pave(p.rnd));
                for (int h = 1; h <= 5; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
                if (i <= 25) {
                    p.set(i, 6, j, class_2246.field_23874);
                }
                if (i <= 25) {
                    for (int h = 7; h <= 9; h++) {
                        p.set(i, h, j, class_2246.field_23874);
                    }
                }
                if (i <= 25) {
                    for (int h = 10; h <= 12; h++) {
                        p.set(i, h, j, class_2246.field_23874);
                    }
                }
                if (i <= 25) {
                    p.set(i, 13, j, pave(p.rnd));
                }
            }
        }
        // arch over the gate, with a lamp outside
        p.set(25, 5, 0, Plan.stair(class_2246.field_23878, p.back(), true));
        p.set(25, 5, -1, Plan.stair(class_2246.field_23878, p.right, true));
        p.set(25, 5, 1, Plan.stair(class_2246.field_23878, p.left(), true));
        p.set(25, 7, 0, class_2246.field_23880);
        // The lit() block stands at i = 26, one past the tower face, beside the block set into the
        // face at (25, 7, 0).
        p.set(26, 7, 0, lit(class_2246.field_17350));
        for (int s : new int[] {-1, 1}) {
            // Pillars at i = 26, j = ±2, just outside the tower fronts, two blocks high with a cap
            // at h 3.
            p.set(26, 3, s * 2, class_2246.field_22110);
            p.set(26, 2, s * 2, class_2246.field_23879);
            p.set(26, 1, s * 2, class_2246.field_23879);
        }
        // A lamp inside the passage at h 5, right under the fill that starts at h 6.
        p.set(22, 5, 0, class_2246.field_16541.method_9564()
                .method_11657(class_3749.field_16545, true));
    }

    // ---- a corner tower ----

    static void tower(Plan p, int ci, int cj) {
        // The walls form the edge of a 5 × 5 square from h 1 to 12, with posts at the four
        // corners. Inside, only h 7..12 is written (floors at 7 and 12, open between), so whatever
        // already stands inside below h 7 is kept.
        int top = 12;
        for (int i = ci - 2; i <= ci + 2; i++) {
            for (int j = cj - 2; j <= cj + 2; j++) {
                boolean wall = Math.abs(i - ci) == 2 || Math.abs(j - cj) == 2;
                boolean corner = Math.abs(i - ci) == 2 && Math.abs(j - cj) == 2;
                for (int h = 1; h <= top; h++) {
                    if (!wall) {
                        if (h >= 7) {
                            p.set(i, h, j, h == 7 || h == top ? pave(p.rnd)
                                    : class_2246.field_10124.method_9564());
                        }
                        continue;
                    }
                    p.set(i, h, j, corner ? Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052)
                            : (h == 1 ? class_2246.field_23869.method_9564() : brick(p.rnd)));
                }
                // Crenels at h 13 on wall cells with even i + j.
                if (wall && (i + j & 1) == 0) {
                    p.set(i, top + 1, j, class_2246.field_23879);
                }
            }
        }
        // an overhanging ring of stairs at the top, and a lamp in the middle
        for (int i = ci - 3; i <= ci + 3; i++) {
            for (int j = cj - 3; j <= cj + 3; j++) {
                // The ring at distance 3 overhangs the walls by one cell, and the test drops its
                // four diagonal corners. Each stair faces the direction chosen for its side: front
                // on -i, back() on +i, right on -j, left() on +j.
                boolean ring = Math.abs(i - ci) == 3 || Math.abs(j - cj) == 3;
                if (ring && (Math.abs(i - ci) != 3 || Math.abs(j - cj) != 3)) {
                    class_2350 in = Math.abs(i - ci) == 3 ? (i < ci ? p.front : p.back())
                            : (j < cj ? p.right : p.left());
                    p.set(i, top, j, Plan.stair(class_2246.field_23878, in, true));
                }
            }
        }
        for (int[] o : new int[][] {{2, 0}, {-2, 0}, {0, 2}, {0, -2}}) {
            // Four openings at h 10, one in the middle of each wall face, between the floors at 7
            // and 12.
            p.set(ci + o[0], 10, cj + o[1], class_2246.field_10124);
        }
        // The centre stack is set last: h 12 replaces the paving drawn there, and h 13 with the
        // lit() block at h 14 rise above the crenels.
        p.set(ci, top + 1, cj, class_2246.field_10576);
        p.set(ci, top + 2, cj, lit(class_2246.field_17350));
        p.set(ci, top, cj, class_2246.field_23874);
    }

    // ---- the rooms: workshop, chamber, cooling, store, dormitory, armoury ----

    private static void workshop(Plan p) {
        // The hearth stands in side(-16, -4, -26, -14), against its back wall at j = -26, with a
        // base at h 0 and a block at h 1.
        p.set(-10, 0, -25, class_2246.field_23151);
        p.set(-10, 1, -25, class_2246.field_27098);
        // lit furnaces on either side of the hearth
        p.set(-11, 1, -25, class_2246.field_16333.method_9564()
                .method_11657(class_3865.field_11104, p.right)
                .method_11657(class_3865.field_11105, true));
        p.set(-9, 1, -25, class_2246.field_16333.method_9564()
                .method_11657(class_3865.field_11104, p.right)
                .method_11657(class_3865.field_11105, true));
        // A hood of three stairs at h 4 over the row just in front of the hearth, j = -24.
        for (int i = -11; i <= -9; i++) {
            p.set(i, 4, -24, Plan.stair(class_2246.field_23878, p.left(), true));
        }
        p.set(-10, 2, -22, Plan.facing(class_2246.field_10535, p.front));
        p.set(-13, 1, -22, class_2246.field_16329);
        p.set(-7, 1, -22, class_2246.field_16337);
        p.set(-14, 1, -25, class_2246.field_16328);
        // p.stock fills the block set just above at (-14, 1, -25) with three stacks, each count a
        // fixed base plus a draw from the random source.
        p.stock(-14, 1, -25, new class_1799[] {
            new class_1799(class_1802.field_8695, 2 + p.rnd.method_43048(6)),
            new class_1799(class_1802.field_8620, 1 + p.rnd.method_43048(4)),
            new class_1799(class_1802.field_8713, 4 + p.rnd.method_43048(8))});
        p.set(-10, 1, -22, class_2246.field_23151);
        // Scenes.container is given the Plan's level and random source, the position and facing,
        // and the id ResourceIds.CAMP_ORC.
        Scenes.container(p.level, p.rnd, p.at(-6, 1, -25),
                Plan.facing(class_2246.field_10034, p.right), ResourceIds.CAMP_ORC);
    }

    private static void chamber(Plan p) {
        // The chamber is the building side(-4, 4, -26, -14).
        p.bed(-2, 1, -24, p.left(), class_2246.field_10069);
        for (int i = -3; i <= 3; i++) {
            for (int j = -25; j <= -15; j++) {
                // (i + j & 3) == 0 keeps cells where i + j is a multiple of 4, negatives included:
                // (-3, -25) gives -28 and is kept, (-3, -24) gives -27 and is skipped. Only open
                // cells get the block, so nothing placed earlier is replaced.
                if (p.get(i, 1, j).method_26215() && (i + j & 3) == 0) {
                    p.set(i, 1, j, class_2246.field_10106);
                }
            }
        }
        p.set(2, 1, -25, class_2246.field_16330);
        Scenes.container(p.level, p.rnd, p.at(-3, 1, -16),
                Plan.facing(class_2246.field_10034, p.back()), ResourceIds.TREASURE);
        p.set(3, 1, -16, lit(class_2246.field_17350));
    }

    private static void cooling(Plan p) {
        // three rows of racks
        for (int i = -14; i <= -6; i += 4) {
            // Racks run along j 16..24 at i = -14, -10, -6 inside side(-16, -4, 14, 26). Each rack
            // cell gets a base at h 1 and, at h 2, the first of two blocks when a draw of 3 is 0.
            for (int j = 16; j <= 24; j++) {
                p.set(i, 1, j, class_2246.field_23879);
                p.set(i, 2, j, p.rnd.method_43048(3) == 0 ? class_2246.field_10205.method_9564()
                        : class_2246.field_23862.method_9564());
            }
        }
        p.set(-15, 1, 25, class_2246.field_10593);
        p.set(-5, 1, 25, class_2246.field_10593);
        p.set(-10, 1, 25, class_2246.field_16328);
    }

    private static void store(Plan p) {
        // Five stacks at i = -3, j = 16, 18, ..., 24, each with a second block at h 2 when
        // method_43056 returns true.
        for (int j = 16; j <= 24; j += 2) {
            p.set(-3, 1, j, class_2246.field_10205);
            if (p.rnd.method_43056()) {
                p.set(-3, 2, j, class_2246.field_10205);
            }
        }
        Scenes.container(p.level, p.rnd, p.at(3, 1, 25),
                Plan.facing(class_2246.field_10034, p.back()), ResourceIds.TREASURE);
        Scenes.container(p.level, p.rnd, p.at(3, 1, 17),
                Plan.facing(class_2246.field_10034, p.back()), ResourceIds.CAMP_ORC);
        // This column is the doorway door() cut at (-4, 20) earlier; setting it here replaces that
        // opening with this block from h 1 to 3.
        for (int h = 1; h <= 3; h++) {
            p.set(-4, h, 20, class_2246.field_10576);
        }
    }

    private static void dormitory(Plan p) {
        // i = 6, 9, 12, 15 gives four beds along each long side of side(4, 18, -28, -14), at j =
        // -26 and -17, with opposite facings.
        for (int i = 6; i <= 16; i += 3) {
            p.bed(i, 1, -26, p.right, class_2246.field_10461);
            p.bed(i, 1, -17, p.left(), class_2246.field_10461);
        }
        // A post at the room's middle, (11, -21), topped by the lit() block.
        p.set(11, 1, -21, class_2246.field_23874);
        p.set(11, 2, -21, lit(class_2246.field_17350));
        Scenes.container(p.level, p.rnd, p.at(5, 1, -26),
                Plan.facing(class_2246.field_10034, p.front), ResourceIds.CAMP_ORC);
    }

    private static void armoury(Plan p) {
        // Six blocks at i = 6, 8, ..., 16 in the row j = 27, just inside the wall at j = 28.
        for (int i = 6; i <= 16; i += 2) {
            p.set(i, 1, 27, class_2246.field_16328);
        }
        Scenes.container(p.level, p.rnd, p.at(16, 1, 15),
                Plan.facing(class_2246.field_10034, p.back()), ResourceIds.CAMP_ORC);
        p.set(11, 1, 16, class_2246.field_16337);
        p.set(9, 1, 16, class_2246.field_16329);
        p.set(13, 1, 21, class_2246.field_23151);
        p.set(13, 2, 21, lit(class_2246.field_17350));
    }

    // ---- shared helpers ----

    static class_2680 lit(class_2248 b) {
        // Returns the default state of b with the boolean property class_3922.field_17352 set to
        // true; every lit() call in the file goes through here.
        return b.method_9564().method_11657(class_3922.field_17352, true);
    }

    static class_2350.class_2351 axisJ(Plan p) {
        // In shell() the +j side of a building is paired with p.right, so this is the axis j runs
        // along; beams and logs laid with it run along j.
        return p.right.method_10166();
    }

    static class_2680 pave(class_5819 r) {
        // One draw of 14: 0 gives the first block, 1-3 the second, 4-6 the third and 7-13 the
        // fourth, which takes half of the values.
        int k = r.method_43048(14);
        return (k == 0 ? class_2246.field_23880 : k < 4 ? class_2246.field_23875
                : k < 7 ? class_2246.field_23873 : class_2246.field_23874).method_9564();
    }

    static class_2680 roof(class_5819 r) {
        // One draw of 5; only 0 gives the first block.
        return (r.method_43048(5) == 0 ? class_2246.field_23869 : class_2246.field_23873).method_9564();
    }

    static class_2680 brick(class_5819 r) {
        // One draw of 16: 0-2 gives the first block, 3 the second and 4-15 the third, the same
        // block shell() uses for its wall tops.
        int k = r.method_43048(16);
        return (k < 3 ? class_2246.field_23875 : k == 3 ? class_2246.field_23869
                : class_2246.field_23874).method_9564();
    }
}

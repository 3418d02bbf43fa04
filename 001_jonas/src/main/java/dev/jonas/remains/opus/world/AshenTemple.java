package dev.jonas.remains.opus.world;

import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3749;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * The Ashen Temple: a forecourt at the entrance, then a long nave, a choir beyond it
 * and a balcony over a pool in the rock behind. Side ranges run along both flanks,
 * holding rows of cells, a scriptorium and a relic room, all linked to the main halls
 * by doorways.
 *
 * <p>Coordinates are local to the plan; see {@link Grand} for how the facing is chosen.
 */
final class AshenTemple {

    /** Local i of the temple's entrance. */
    static final int GATE = 31;

    private AshenTemple() {
    }

    /** Builds the Ashen temple over plan centre {@code c}. */
    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        class_2350 d = Grand.facing(level, rnd, c, "ashen_temple");
        Plan p = new Plan(level, rnd, c, d);

        // Ground only fills h <= 0 and clear only empties h >= 1, so these two don't undo each
        // other. The crag comes after the clearing, or its mound above h = 1 would be emptied
        // again. The lake comes after the crag and fills the bowl the crag leaves hollow.
        ground(p);
        clear(p);
        crag(p);
        lake(p);
        forecourt(p);
        nave(p);
        choir(p);
        // side ranges along both flanks of the nave and the choir
        AshenFoundry.side(p, -14, 14, -20, -8, 7);
        AshenFoundry.side(p, -14, 14, 8, 20, 7);
        AshenFoundry.side(p, -24, -14, -20, -8, 7);
        AshenFoundry.side(p, -24, -14, 8, 20, 7);
        // Run after the halls and side ranges so each doorway cuts through finished walls. The |j|
        // = 8 entries pierce the hall walls, and the |j| = 14 entries pierce the boundary at i =
        // -14 between the front and back ranges.
        for (int[] o : new int[][] {{2, -8}, {2, 8}, {-14, -14}, {-14, 14}, {-18, -8}, {-18, 8}, {-6, -8}, {-6, 8}}) {
            door(p, o[0], o[1]);
        }
        cells(p, -20, -9, true);    // cells in the west range
        cells(p, 9, 20, false);     // cells in the east range
        scriptorium(p);
        relics(p);
        balcony(p);
        for (int[] t : new int[][] {{-24, -20}, {-24, 20}}) {
            AshenFoundry.tower(p, t[0], t[1]);
        }
        // Kept near the end because its free-space tests read the blocks placed by everything
        // before it.
        lamps(p);

        // pyromancers inside, warriors at the gate
        Grand.folk(level, rnd, p.at(-14, 2, 0), "ashen_pyromancer", 4);
        Grand.folk(level, rnd, p.at(4, 1, -3), "ashen_pyromancer", 8);
        Grand.folk(level, rnd, p.at(10, 1, 3), "ashen_pyromancer", 8);
        Grand.folk(level, rnd, p.at(-4, 1, -14), "ashen_pyromancer", 6);
        Grand.folk(level, rnd, p.at(28, 1, -3), "ashen_warrior", 4);
        Grand.folk(level, rnd, p.at(28, 1, 3), "ashen_warrior", 4);

        // Reset straight after the check; other callers of Lights see the flag as false.
        Lights.noSky = true; // the light check ignores skylight while it runs over the temple
        Lights.check(p, "ashen_temple", -46, 34, -1, 16, -30, 30,
                new int[] {31, 1, 0}, "forecourt", new int[] {23, 1, 0}, "nave", new int[] {4, 1, 0},
                "choir", new int[] {-14, 2, 0}, "cellsW", new int[] {0, 1, -14}, "cellsE", new int[] {0, 1, 14},
                "scriptorium", new int[] {-19, 1, -14}, "relics", new int[] {-19, 1, 14},
                "balcony", new int[] {-28, 1, 0});
        Lights.noSky = false;
    }

    // --- the site -----------------------------------------------------------

    /**
     * Distance of (i,j) outside the temple's footprint, with a wobble to keep the rim
     * uneven; inside the footprint the value is lowered by 2.
     */
    private static double edge(int i, int j) {
        // The footprint runs from i -48 to 33 and j -28 to 28, and both distances are 0 inside it.
        double di = Math.max(0, Math.max(-48 - i, i - 33)); // distance beyond the footprint's ends
        double dj = Math.max(0, Math.abs(j) - 28);          // distance beyond the footprint's flanks
        // The wobble stays within ±2. Inside the footprint the result is therefore between -4 and
        // 0. Outside it at least one distance is 1 or more, so the result is at least -1. A test
        // of edge <= -2 therefore only passes inside the footprint. Example: at (0, 0) the value
        // is 0.8 - 2 = -1.2.
        return Math.hypot(di, dj) + Math.sin(i * 0.8 + j * 0.5) * 1.2 + Math.cos(j * 0.6) * 0.8
                - (di == 0 && dj == 0 ? 2 : 0);
    }

    /** Clears the air over the site, the cleared height falling off away from the footprint. */
    private static void clear(Plan p) {
        for (int i = -60; i <= 60; i++) {
            for (int j = -60; j <= 60; j++) {
                double e = edge(i, j);
                if (e > 14) continue;
                // Example heights: e = 0 clears up to h 21, e = 5 up to h 13, and e = 14 gives a
                // top of -1, so nothing is cleared there.
                int top = e < -2 ? 24 : 24 - (int) ((e + 2) * 1.6);
                for (int h = 1; h <= top; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
            }
        }
    }

    /** Solid mixed stone under the site, thinning out past the edge. */
    private static void ground(Plan p) {
        for (int i = -54; i <= 38; i++) {
            for (int j = -34; j <= 34; j++) {
                double e = edge(i, j);
                if (e > 4) continue;
                for (int h = -14; h <= 0; h++) {
                    // Past the edge only the deeper blocks are kept. At e = 2.5 only h <= -5 is
                    // filled, and at e = 4 only h <= -8.
                    if (e > 0 && h > -(int) (e * 2)) continue;
                    // A split of 5 in 10, 3 in 10 and 2 in 10 between the three stones, drawn per
                    // block from the shared p.rnd.
                    int k = p.rnd.method_43048(10);
                    p.set(i, h, j, (k < 5 ? class_2246.field_10515 : k < 8 ? class_2246.field_22091 : class_2246.field_23869).method_9564());
                }
            }
        }
    }

    /** A rock mound west of the temple, hollowed into a bowl that holds the pool. */
    private static void crag(Plan p) {
        for (int i = -54; i <= -22; i++) {
            for (int j = -30; j <= 30; j++) {
                // An ellipse centred on i = -38 with half-widths 16 along i and 30 along j. The i
                // loop spans exactly -38 ± 16.
                double di = (i + 38) / 16.0;
                double dj = j / 30.0;
                double r = Math.hypot(di, dj);
                if (r > 1.05) continue;
                double top = 26 * (1 - Math.pow(r, 2.2)) + Math.sin(i * 0.9 + j * 0.4) * 1.5 + Math.cos(j * 0.5 - i) * 1.1;
                // The bowl is a smaller ellipse (11 by 13) on the same centre, plus a channel at i
                // > -30, |j| < 12 that opens towards the temple. Hollow cells keep stone only
                // below h = -5.
                boolean bowl = Math.hypot((i + 38) / 11.0, j / 13.0) < 1 || (i > -30 && Math.abs(j) < 12);
                for (int h = -14; h <= top; h++) {
                    if (bowl && h >= -5) continue; // the bowl and its opening towards the temple stay hollow
                    int k = p.rnd.method_43048(10);
                    p.set(i, h, j, k < 5 ? class_2246.field_10515 : k < 8 ? class_2246.field_22091 : class_2246.field_23869);
                }
            }
        }
    }

    /** The pool in the crag's bowl, and the solid shelf between it and the temple. */
    private static void lake(Plan p) {
        for (int i = -50; i <= -30; i++) {
            for (int j = -14; j <= 14; j++) {
                // This must stay the same ellipse as the crag's bowl, or the pool spills onto
                // stone or leaves hollow gaps.
                if (Math.hypot((i + 38) / 11.0, j / 13.0) >= 1) continue; // outside the bowl
                // The pool is three deep. It overwrites the stone the crag left at h -7 and -6 and
                // fills the hollow at -5.
                for (int h = -7; h <= -5; h++) {
                    p.set(i, h, j, class_2246.field_10164);
                }
                p.set(i, -8, j, class_2246.field_22091);
            }
        }
        // Covers i -30..-24, |j| <= 11, which plugs the crag's channel (i > -30, |j| < 12) solid
        // up to h 0.
        for (int i = -30; i <= -24; i++) { // the shelf under the balcony
            for (int j = -11; j <= 11; j++) {
                for (int h = -8; h <= 0; h++) {
                    p.set(i, h, j, class_2246.field_22091);
                }
            }
        }
    }

    /**
     * The forecourt: a paved plaza with a clear central path, low crenellated walls on
     * both flanks and across the gate, a tall fire-topped pillar either side of the
     * path and lit posts along the approach.
     */
    private static void forecourt(Plan p) {
        // the plaza floor, a paved path down the middle and a checkered pattern either side
        for (int i = 18; i <= 31; i++) {
            for (int j = -12; j <= 12; j++) {
                // + binds tighter than &, so this tests the parity of i + j and gives a
                // checkerboard.
                p.set(i, 0, j, Math.abs(j) <= 2 ? AshenFoundry.pave(p.rnd)
                        : (i + j & 1) == 0 ? class_2246.field_23873.method_9564() : class_2246.field_23869.method_9564());
            }
        }
        // low crenellated walls along both flanks
        for (int i = 18; i <= 28; i++) {
            for (int s = -1; s <= 1; s += 2) {
                p.set(i, 1, s * 12, class_2246.field_23874);
                p.set(i, 2, s * 12, (i & 1) == 0 ? class_2246.field_23879 : class_2246.field_10124);
            }
        }
        // a matching wall across the plaza at the gate
        for (int j = -12; j <= 12; j++) {
            if (Math.abs(j) <= 2) continue; // the path stays open
            p.set(28, 1, j, class_2246.field_23874);
            p.set(28, 2, j, (j & 1) == 0 ? class_2246.field_23879.method_9564() : class_2246.field_10124.method_9564());
        }
        // a stepped pillar with a fire on top, either side of the path
        for (int s = -1; s <= 1; s += 2) {
            for (int a = 27; a <= 29; a++) {
                for (int b = 3; b <= 5; b++) {
                    // Stepped heights: 9 at the centre column, 8 at the edge middles, 7 at the
                    // corners. The fire at h 10 sits on the centre log.
                    for (int h = 1; h <= 9 - Math.abs(b - 4) - Math.abs(a - 28); h++) {
                        p.set(a, h, s * b, a == 28 && b == 4 ? Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052)
                                : AshenFoundry.brick(p.rnd));
                    }
                }
            }
            p.set(28, 10, s * 4, AshenFoundry.lit(class_2246.field_17350));
        }
        for (int i = 20; i <= 26; i += 3) { // lit posts along the approach
            for (int s = -1; s <= 1; s += 2) {
                p.set(i, 1, s * 6, class_2246.field_23151);
                p.set(i, 2, s * 6, class_2246.field_23151);
                p.set(i, 3, s * 6, AshenFoundry.lit(class_2246.field_17350));
            }
        }
    }

    // --- the main block -----------------------------------------------------

    /**
     * The nave: a long hall under a gabled roof, a row of columns down each side joined
     * by arched beams, windows in the side walls, lanterns hung down the middle and
     * rows of pews either side of the central aisle.
     */
    private static void nave(Plan p) {
        int i0 = -10, i1 = 18;
        int j0 = -8, j1 = 8;
        int top = 13;
        AshenFoundry.shell(p, i0, i1, j0, j1, top);

        // nave floor, a strip of its own down the central aisle
        for (int i = i0 + 1; i < i1; i++) {
            for (int j = j0 + 1; j < j1; j++) {
                p.set(i, 0, j, Math.abs(j) <= 1 ? class_2246.field_9986.method_9564() : AshenFoundry.pave(p.rnd));
            }
        }
        gable(p, i0, i1, j0, j1, top);

        // the columns: one each side on every fourth row, capped, with a fire at the foot
        for (int i = i0 + 3; i < i1; i += 4) {
            for (int s = -1; s <= 1; s += 2) {
                for (int h = 1; h <= 9; h++) {
                    p.set(i, h, s * 5, Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052));
                }
                p.set(i, 10, s * 5, class_2246.field_23876); // the column's capital
                p.set(i, 1, s * 4, AshenFoundry.lit(class_2246.field_17350));
            }
        }
        for (int i = i0 + 1; i < i1; i++) {
            for (int s = -1; s <= 1; s += 2) {
                // Columns stand at i -7, -3, 1, ... 17, where ph is 0. Phase 1 follows a column
                // and phase 3 precedes the next one, so the two upside-down stairs face opposite
                // ways and phase 2 is the solid keystone.
                int ph = Math.floorMod(i - i0 - 3, 4); // 0 = column, else a span of the beam between columns
                if (ph == 0) continue;
                p.set(i, 10, s * 5, class_2246.field_23874);
                if (ph == 2) { // the middle of the span
                    p.set(i, 9, s * 5, class_2246.field_23874);
                } else {
                    p.set(i, 9, s * 5, Plan.stair(class_2246.field_23878, ph == 1 ? p.front : p.back(), true));
                }
            }
        }

        // Windows fall one block before each column, at i -8, -4, ... 16.
        for (int i = i0 + 2; i < i1; i += 4) { // windows in the side walls between the columns
            for (int s = -1; s <= 1; s += 2) {
                for (int h = 8; h <= 11; h++) {
                    p.set(i, h, s * 8, class_2246.field_10576);
                }
            }
        }
        for (int i = i0 + 3; i < i1; i += 4) { // lanterns hung on chains down the nave
            // The ridge at j = 0 sits at top + 9 = 22, so the chain runs up to 21, just under it.
            for (int h = 9; h <= top + 8; h++) {
                p.set(i, h, 0, class_2246.field_23985);
            }
            p.set(i, 8, 0, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
        }
        for (int j = -1; j <= 1; j++) { // the main doorway onto the forecourt
            for (int h = 1; h <= 5; h++) {
                p.set(i1, h, j, class_2246.field_10124);
            }
        }
        p.set(i1, 6, 0, class_2246.field_23880);
        for (int j = -3; j <= 3; j++) { // the wide opening into the choir
            // The opening is seven wide. It is 7 high in the middle and 6 high at the outer blocks
            // (|j| = 3).
            for (int h = 1; h <= 7 - (Math.abs(j) == 3 ? 1 : 0); h++) {
                p.set(i0, h, j, class_2246.field_10124);
            }
        }
        // Rows at i -6, -4, ... 14, on |j| 2..4, leaving the three-wide aisle free.
        for (int i = i0 + 4; i < i1 - 2; i += 2) { // rows of pews either side of the aisle
            for (int j = -4; j <= 4; j++) {
                if (Math.abs(j) < 2) continue;
                p.set(i, 1, j, Plan.stair(class_2246.field_23861, p.front, false));
            }
        }
    }

    /** A pitched roof over a shell: stair slopes meeting at a ridge, the ends walled with brick. */
    private static void gable(Plan p, int i0, int i1, int j0, int j1, int top) {
        for (int j = j0 - 1; j <= j1 + 1; j++) {
            // The rise is 0 at j0 - 1 and j1 + 1 and peaks at the centre. For j -9..9 it reaches 9
            // at j = 0.
            int rise = Math.min(j - (j0 - 1), j1 + 1 - j);
            int h = top + rise;
            for (int i = i0 - 1; i <= i1 + 1; i++) {
                // Integer division. With j0 = -8 and j1 = 8 the ridge is j = 0. For an odd j0 + j1
                // the ridge would sit off centre.
                p.set(i, h, j, j == (j0 + j1) / 2 ? class_2246.field_23874.method_9564()
                        : Plan.stair(class_2246.field_23878, j < (j0 + j1) / 2 ? p.right : p.left(), false));
                // The roof overhangs one block past each end wall. These two layers are filled
                // with brick under the slope, and the rest under the slope is emptied.
                boolean end = i == i0 - 1 || i == i1 + 1 || i == i0 || i == i1;
                for (int g = top + 1; g < h; g++) {
                    p.set(i, g, j, end ? AshenFoundry.brick(p.rnd) : class_2246.field_10124.method_9564());
                }
            }
        }
    }

    /**
     * The choir beyond the nave: a raised dais holding a rimmed basin with a fire at its
     * centre, a lantern tower over the basin, a fire post either side and a flat roof.
     */
    private static void choir(Plan p) {
        // The choir's i1 is the nave's i0, so the two halls share the wall at i = -10.
        int i0 = -24, i1 = -10, j0 = -8, j1 = 8;
        int top = 13;
        AshenFoundry.shell(p, i0, i1, j0, j1, top);
        for (int i = i0 + 1; i < i1; i++) {
            for (int j = j0 + 1; j < j1; j++) {
                p.set(i, 0, j, AshenFoundry.pave(p.rnd));
            }
        }
        // the dais, with a row of steps up from the nave side
        for (int i = -21; i <= -12; i++) {
            for (int j = -6; j <= 6; j++) {
                p.set(i, 1, j, class_2246.field_23874);
            }
        }
        // One row of steps at i = -11, just in front of the dais edge at -12.
        for (int j = -6; j <= 6; j++) {
            p.set(-11, 1, j, Plan.stair(class_2246.field_23878, p.back(), false));
        }
        // the basin: a rim around its filling, crenellated on top
        for (int i = -19; i <= -15; i++) {
            for (int j = -2; j <= 2; j++) {
                // The basin overwrites the dais at h 1. Its floor at h 0 is replaced too.
                boolean rim = i == -19 || i == -15 || Math.abs(j) == 2;
                p.set(i, 1, j, rim ? class_2246.field_23880.method_9564() : class_2246.field_10164.method_9564());
                p.set(i, 0, j, class_2246.field_22091);
                if (rim) {
                    p.set(i, 2, j, (i + j & 1) == 0 ? class_2246.field_23879 : class_2246.field_10124);
                }
            }
        }
        p.set(-17, 2, 0, class_2246.field_10092);      // the fire in the middle of the basin
        p.set(-17, 3, 0, AshenFoundry.lit(class_2246.field_17350));
        // the lantern tower over the basin, windowed on its middle lines
        for (int i = -20; i <= -14; i++) {
            for (int j = -3; j <= 3; j++) {
                boolean wall = i == -20 || i == -14 || Math.abs(j) == 3;
                for (int h = top; h <= top + 8; h++) {
                    p.set(i, h, j, !wall ? class_2246.field_10124.method_9564()
                            : h % 4 == 2 && (i == -17 || j == 0) ? class_2246.field_10576.method_9564()
                            : AshenFoundry.brick(p.rnd));
                }
                if (wall && (i + j & 1) == 0) {
                    p.set(i, top + 9, j, class_2246.field_23879);
                }
            }
        }
        // a cornice of upside-down stairs around the tower
        for (int i = -21; i <= -13; i++) {
            for (int j = -4; j <= 4; j++) {
                boolean ring = i == -21 || i == -13 || Math.abs(j) == 4;
                if (!ring) continue;
                // |i + 17| == 4 marks the ring's i edges, so this drops the four corners.
                if (Math.abs(i + 17) == 4 && Math.abs(j) == 4) continue; // skip the corners
                p.set(i, top + 8, j, Plan.stair(class_2246.field_23878,
                        i == -21 ? p.front : i == -13 ? p.back() : j < 0 ? p.right : p.left(), true));
            }
        }
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                // The roof skips the tower footprint, so the open tower is not capped at h = top.
                if (i >= -20 && i <= -14 && Math.abs(j) <= 3) continue;
                boolean rim = i == i0 || i == i1 || j == j0 || j == j1;
                p.set(i, top, j, rim ? class_2246.field_23874.method_9564() : AshenFoundry.roof(p.rnd));
                if (rim && (i + j & 1) == 0) {
                    p.set(i, top + 1, j, class_2246.field_23879);
                }
            }
        }
        // a fire on a post either side of the basin
        for (int s = -1; s <= 1; s += 2) {
            int j = s * 5;
            p.set(-17, 2, j, class_2246.field_23874);
            for (int h = 3; h <= 5; h++) {
                p.set(-17, h, j, Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052));
            }
            p.set(-17, 6, j, class_2246.field_23876);
            p.set(-17, 7, j, AshenFoundry.lit(class_2246.field_17350));
        }
        for (int i = i0 + 2; i < i1; i += 4) { // hanging lanterns along the side walls
            for (int s = -1; s <= 1; s += 2) {
                p.set(i, 9, s * 7, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
            }
        }
        for (int j = -1; j <= 1; j++) { // the doorway out to the balcony
            for (int h = 2; h <= 5; h++) {
                p.set(i0, h, j, class_2246.field_10124);
            }
        }
        // The sill sits at h 1, level with the balcony floor.
        for (int j = -1; j <= 1; j++) { // the raised sill of that doorway
            p.set(i0, 1, j, class_2246.field_23874);
        }
    }

    /**
     * The balcony behind the choir: a railed terrace over the pool, held up on posts
     * and lit by fires on its rail.
     */
    private static void balcony(Plan p) {
        for (int i = -32; i <= -25; i++) {
            for (int j = -10; j <= 10; j++) {
                p.set(i, 1, j, AshenFoundry.pave(p.rnd));
                for (int h = 2; h <= 6; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
                // There is no rail at i = -25, the side against the choir doorway.
                boolean rim = i == -32 || Math.abs(j) == 10;
                if (rim) {
                    p.set(i, 2, j, (i + j & 1) == 0 ? class_2246.field_23879 : class_2246.field_23874);
                }
                p.set(i, 0, j, Plan.stair(class_2246.field_23878, p.front, true)); // underside
                for (int h = -8; h < 0; h++) {
                    // Posts stand only at i >= -30, over the shelf, and only every fifth j. The
                    // outer two rows overhang the pool.
                    if (i < -30 || Math.floorMod(j, 5) != 0) continue;
                    p.set(i, h, j, Plan.log(class_2246.field_23151, class_2350.class_2351.field_11052));
                }
            }
        }
        for (int[] o : new int[][] {{-32, -10}, {-32, 10}, {-25, -10}, {-25, 10},
                {-32, -5}, {-32, 0}, {-32, 5}, {-28, -10}, {-28, 10}}) {
            p.set(o[0], 2, o[1], class_2246.field_23151);
            p.set(o[0], 3, o[1], AshenFoundry.lit(class_2246.field_17350));
        }
    }

    /**
     * Lamp posts on open ground around the temple, outside the halls and the forecourt,
     * and hanging lanterns in the side ranges.
     */
    private static void lamps(Plan p) {
        for (int i = -24; i <= 36; i++) {
            for (int j = -32; j <= 32; j++) {
                // only on a grid, on solid ground with room above, away from the halls and the forecourt
                if (Math.floorMod(i, 5) == 1 && Math.floorMod(j, 5) == 2 && edge(i, j) <= -2 && !(i <= 17 && Math.abs(j) <= 21)
                        && !(i >= 18 && i <= 29 && Math.abs(j) <= 13) && p.get(i, 0, j).method_51366()
                        && p.get(i, 1, j).method_26215() && p.get(i, 2, j).method_26215() && p.get(i, 3, j).method_26215()
                        && p.get(i, 4, j).method_26215()) {
                    p.set(i, 1, j, class_2246.field_23879);
                    p.set(i, 2, j, class_2246.field_23879);
                    p.set(i, 3, j, class_2246.field_16541);
                }
            }
        }
        for (int i = -23; i <= 17; i += 4) { // hanging lanterns in the side ranges
            for (int s = -1; s <= 1; s += 2) {
                if (!p.get(i, 6, s * 9).method_26215()) continue; // only where the space is free
                p.set(i, 6, s * 9, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
            }
        }
    }

    // --- doorways -----------------------------------------------------------

    /**
     * Knocks a doorway three high through a wall with a lintel above, and clears rough
     * wall blocks from beside the opening.
     */
    private static void door(Plan p, int i, int j) {
        for (int h = 1; h <= 3; h++) {
            p.set(i, h, j, class_2246.field_10124);
        }
        p.set(i, 4, j, class_2246.field_23876); // the lintel
        for (int s = -1; s <= 1; s += 2) { // the neighbours of the opening
            for (int h = 1; h <= 3; h++) {
                // For walls at |j| == 8 the two faces of the wall are checked, at j ± 1. Elsewhere
                // the blocks beside the opening along i are checked.
                int a = Math.abs(j) == 8 ? i : i + s, b = Math.abs(j) == 8 ? j + s : j;
                if (Math.abs(j) == 14) {
                    a = i + s;                 // doorways at |j| == 14 clear along i
                    b = j;
                }
                class_2680 at = p.get(a, h, b);
                // Only these two block kinds are removed, and every other block stays.
                if (at.method_26215() || !(at.method_27852(class_2246.field_23869) || at.method_27852(class_2246.field_23878))) {
                    continue;
                }
                p.set(a, h, b, class_2246.field_10124);
            }
        }
    }

    /**
     * A row of cells: partitioned rooms behind a front wall with a doorway to each,
     * every cell with a bed, a hanging lantern and either a chest or a plain block.
     */
    private static void cells(Plan p, int j0, int j1, boolean west) {
        // West example: j0 = -20 gives outer = -19, the wall at -15 and the partitions over
        // -19..-16. East: the wall at 15 and the beds at 19.
        int outer = west ? j0 + 1 : j1 - 1;   // the far side of the row, where the beds stand
        int wall = west ? j0 + 5 : j1 - 5;     // the front wall, with the doorways
        int dir = west ? 1 : -1;
        for (int i = -13; i <= 13; i++) {
            // Partitions at i -13, -8, -3, 2, 7, 12. Doorways at -10, -5, 0, 5, 10 are two high,
            // with a solid block at h 3.
            boolean partition = Math.floorMod(i + 13, 5) == 0;
            boolean doorway = Math.floorMod(i + 13, 5) == 3;
            for (int h = 1; h <= 3; h++) {
                if (partition) { // the dividing walls between the cells
                    for (int j = outer; j != wall; j += dir) {
                        p.set(i, h, j, AshenFoundry.brick(p.rnd));
                    }
                }
                p.set(i, h, wall, doorway && h <= 2 ? class_2246.field_10124.method_9564()
                        : h == 3 ? class_2246.field_23874.method_9564() : AshenFoundry.brick(p.rnd));
            }
        }
        // Cells at i -11, -6, -1, 4, 9 each sit between two partitions. The bed is at i, the chest
        // or block at i + 2 and the lantern at i + 1.
        for (int i = -11; i <= 13; i += 5) { // each cell: bed, lantern, and a chest half the time
            p.bed(i, 1, outer, west ? p.left() : p.right, class_2246.field_10461);
            if (p.rnd.method_43056()) {
                Scenes.container(p.level, p.rnd, p.at(i + 2, 1, outer),
                        Plan.facing(class_2246.field_10034, west ? p.right : p.left()), ResourceIds.CAMP_ORC);
            } else {
                p.set(i + 2, 1, outer, class_2246.field_16330);
            }
            p.set(i + 1, 3, outer + dir, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
        }
    }

    /**
     * The scriptorium: shelves two high along the back wall, a few furnishings and a
     * stocked container.
     */
    private static void scriptorium(Plan p) {
        for (int i = -23; i <= -15; i += 2) { // shelves along the back wall, two high
            p.set(i, 1, -19, class_2246.field_10504);
        }
        for (int i = -23; i <= -15; i += 2) {
            p.set(i, 2, -19, class_2246.field_10504);
        }
        p.set(-20, 1, -14, class_2246.field_16330);
        p.set(-17, 1, -14, class_2246.field_16330);
        p.set(-22, 1, -10, class_2246.field_16336);
        p.set(-16, 1, -10, class_2246.field_16328);
        // The stock goes into the block placed at (-16, 1, -10) just above, so it must follow that
        // set. Counts are 4..13, 1..3 and 2..6.
        p.stock(-16, 1, -10, new class_1799[] {new class_1799(class_1802.field_8407, 4 + p.rnd.method_43048(10)),
                new class_1799(class_1802.field_8529, 1 + p.rnd.method_43048(3)), new class_1799(class_1802.field_8183, 2 + p.rnd.method_43048(5))});
    }

    /**
     * The relic room: a row of display blocks on plinths, two treasure chests and a lit
     * post.
     */
    private static void relics(Plan p) {
        for (int i = -23; i <= -15; i += 2) { // the display row, alternating blocks
            p.set(i, 1, 19, class_2246.field_23880);
            // Bit 1 flips at each step of 2, so i -23, -19, -15 get the first block and -21, -17
            // the second.
            p.set(i, 2, 19, (i & 2) == 0 ? class_2246.field_10177.method_9564() : class_2246.field_10205.method_9564());
        }
        Scenes.container(p.level, p.rnd, p.at(-20, 1, 11), Plan.facing(class_2246.field_10034, p.right), ResourceIds.TREASURE);
        Scenes.container(p.level, p.rnd, p.at(-17, 1, 11), Plan.facing(class_2246.field_10034, p.right), ResourceIds.TREASURE);
        p.set(-19, 1, 15, class_2246.field_23151); // a lit post
        p.set(-19, 2, 15, AshenFoundry.lit(class_2246.field_23860));
    }
}

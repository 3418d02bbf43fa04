/*
 * Generates a glacier structure through a Plan, writing blocks cell by cell in local coordinates:
 * i runs from the back edge BACK to the front face FRONT, h is height, and j runs across. build
 * calls the stages in sequence. Later stages read back with p.get what earlier ones wrote, so
 * carving cuts into the ice that glacier laid, and dressing tests the rooms already cut. Random
 * choices draw from p.rnd, so adding or removing a draw in one stage changes what every later
 * stage picks. jc and fh fix the tunnel's centreline and floor, and the long hall, crevasse and
 * ledge start from them.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_3730;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * The ice colossus hall: a glacier with a moraine apron in front of it, a tunnel into the ice,
 * and the long hall, lake, spring, crevasse and cathedral carved out behind it.
 */
final class GlacierHall {
    /** Back edge of the glacier (i). */
    static final int BACK = -92;
    /** Front face of the glacier (i). */
    static final int FRONT = 30;

    /**
     * These values give the cathedral dome before its wobble. It is centred at i = -58, j = 0,
     * with its floor at h = -12. It reaches i -82 to -34 and j -26 to 26, and rises to CF + CR_H =
     * 26. The nest, frieze, ledge, columns and wall lamps take their levels or bounds from them.
     */
    static final int CI = -58;     // cathedral centre i
    static final int CF = -12;     // cathedral floor y
    static final int CR_I = 24;    // cathedral semi i-axis
    static final int CR_J = 26;    // cathedral semi j-axis
    static final int CR_H = 38;    // cathedral semi height
    /**
     * At JUNC = 6 the tunnel floor fh(JUNC) is -3, and jc(JUNC) is about 5.0, which (int)
     * truncates to 4. The long-hall passage starts 2 below that j and the crevasse passage 2 above
     * it.
     */
    static final int JUNC = 6;     // tunnel i where the long hall and the crevasse branch off

    private GlacierHall() {}

    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        // Grand.facing picks the direction for this structure name. The Plan is anchored at a
        // position computed from c, that direction and 15, and the coordinates below are in that
        // Plan's local i, h, j frame.
        class_2350 front = Grand.facing(level, rnd, c, "ice_colossus_hall");
        Plan p = new Plan(level, rnd, c.method_10079(front, 15), front);
        // The order matters. glacier fills the ice the tunnel and rooms then carve, the long-hall
        // and lake passages end inside the lake and cathedral chambers, and cathedral builds the
        // nest before details scatters bones on it.
        glacier(p);
        foot(p);
        tunnel(p);
        longhall(p);
        lake(p);
        spring(p);
        crevasse(p);
        cathedral(p);
        // The labelled points are computed from the same JUNC, fh, jc and CF values the rooms are
        // carved from; for example, the fork is at (6, fh(6) + 1 = -2, 4). Moving a room means
        // moving its point here too.
        Lights.check(p, "ice_colossus_hall", -90, 58, -20, 44, -66, 50,
                new int[]{48, 1, 0},
                "mouth", new int[]{26, 1, 0},
                "fork", new int[]{JUNC, fh(JUNC) + 1, (int) jc(JUNC)},
                "longhall", new int[]{JUNC, fh(JUNC) + 1, -30},
                "lake", new int[]{-22, CF + 5, -24},
                "spring", new int[]{-38, CF + 5, -40},
                "crevasse", new int[]{JUNC, fh(JUNC) + 1, 21},
                "ledge", new int[]{-35, fh(-34) + 1, 0},
                "arena", new int[]{-50, CF + 1, 0},
                "nest", new int[]{-74, CF + 4, 0});
        // details runs after the cathedral is complete, so its air tests see the finished mound
        // and floor.
        details(p);
        // The den point (-56, CF + 1, 0) lies on the cathedral floor two blocks from CI, between
        // the ledge and the nest at i = -74.
        Beasts.den(level, "ice_colossus", p.at(-56, CF + 1, 0));
    }

    /** Loose bones around the nest and a few ice blocks on the cathedral floor. */
    private static void details(Plan p) {
        // Twelve of the fifteen bone spots sit at CF + 3, around the nest mound whose top tier
        // occupies CF + 3. The first two, (-79, CF + 3, ±3), lie directly under the hoard
        // containers that nest places at CF + 4.
        int[][] bones = {
            {-79, CF + 3, -3}, {-79, CF + 3, 3}, {-78, CF + 3, -2}, {-78, CF + 3, 2},
            {-77, CF + 3, -5}, {-77, CF + 3, 5}, {-76, CF + 3, 5}, {-74, CF + 3, -6},
            {-74, CF + 3, 6}, {-71, CF + 3, -6}, {-70, CF + 3, -3}, {-70, CF + 3, 3},
            {-55, CF + 1, 23}, {-52, CF + 1, 22}, {-52, CF + 2, 22}};
        for (int[] b : bones) {
            // The air test leaves existing blocks alone, so a spot inside the mound or under
            // clutter gets no bone.
            if (p.get(b[0], b[1], b[2]).method_26215()) {
                p.set(b[0], b[1], b[2], class_2246.field_10166);
            }
        }
        int[][] ice = {
            {-42, CF + 1, -2}, {-42, CF + 1, -1}, {-42, CF + 1, 0},
            {-42, CF + 1, 1}, {-42, CF + 1, 6}, {-41, CF + 1, 7},
            {-39, CF + 1, 7}, {-32, CF + 2, 2}, {-32, CF + 2, 3}, {-32, CF + 2, 4}};
        // These ice blocks go in without an air test, so they replace whatever the cathedral
        // stages left at those cells.
        for (int[] b : ice) {
            p.set(b[0], b[1], b[2], class_2246.field_10225);
        }
    }

    /** A banded ice mix, so the walls show layered rings. */
    static class_2680 ice(class_5819 r, int i, int h, int j) {
        // band tilts the height h by slow sine ripples along i and j, so the layers seen in the
        // walls are wavy rather than flat. At i = j = 0 it is just h.
        double band = h + 2.5 * Math.sin(i / 9.0) + 1.6 * Math.sin(j / 7.0);
        // Java's % keeps the sign of band, so adding 9 and taking % 9 again maps it into [0, 9).
        // For band = -2.5 this gives 6.5.
        double m = ((band % 9) + 9) % 9;
        // In each 9-block cycle, m below 0.7 is a thin layer that is one in three field_29032,
        // otherwise field_27165. m between 4.0 and 5.6 is a thicker layer that is three in four
        // field_10384. For h = 5 at i = j = 0, m is 5 and falls in that second layer.
        if (m < 0.7) {
            return (r.method_43048(3) == 0 ? class_2246.field_29032 : class_2246.field_27165).method_9564();
        }
        if (m > 4.0 && m < 5.6) {
            return (r.method_43048(4) == 0 ? class_2246.field_10225 : class_2246.field_10384).method_9564();
        }
        // Outside the layers, a draw from 30 gives field_27114 for 0, field_10384 for 1 to 5, and
        // field_10225 for the other 24. Every path takes at least one draw from r, so each call
        // advances the caller's random sequence.
        int k = r.method_43048(30);
        if (k == 0) {
            return class_2246.field_27114.method_9564();
        }
        if (k < 6) {
            return class_2246.field_10384.method_9564();
        }
        return class_2246.field_10225.method_9564();
    }

    /** Glacier surface height at (i, j); 0 where the column lies outside the glacier. */
    static int height(int i, int j) {
        // The range stops at 32, two past FRONT, matching the glacier loop's upper bound. A return
        // of 0 tells glacier to skip the column, and tells crevasse to clear only to f + 6.
        if (i > 32 || i < BACK) {
            return 0;
        }
        // the crest rises from the front, levels off, then falls away at the back
        double base;
        // The crest pieces join without a step: at i = -40 the front ramp gives 14 + 70 * 24 / 70
        // = 38, the plateau height. Behind i = -80 the crest drops 1.6 per block, reaching 18.8 at
        // BACK = -92.
        if (i > -40) {
            base = 14 + (FRONT - i) * 24.0 / 70.0;
        } else if (i > -80) {
            base = 38;
        } else {
            base = 38 - (-80 - i) * 1.6;
        }
        // width grows toward the back, then narrows past i = -80
        double w = 30 + (FRONT - i) * 0.14;
        // The half-width grows 0.14 per block back from FRONT, and past i = -80 it loses 1.4 per
        // block. Before the sine wobble it is 45.4 at i = -80 and about 30.3 at i = -92.
        if (i < -80) {
            w -= (-80 - i) * 1.4;
        }
        w += 2.5 * Math.sin(i / 7.0) + 1.5 * Math.sin(i / 3.1);
        // u is the column's distance from the centreline j = 0 as a fraction of the half-width; u
        // >= 1 lies past the glacier's edge.
        double u = Math.abs(j) / w;
        if (u >= 1.0) {
            return 0;
        }
        // The exponent 0.45 keeps the cross-section full near the middle and steep at the edges.
        // At u = 0.5 the factor is about 0.88, so a crest of 38 stands about 33 high there before
        // ripples.
        double h = base * Math.pow(1 - u * u, 0.45);
        h += 2.2 * Math.sin(i / 6.3 + j / 9.1) + 1.4 * Math.sin(j / 4.7 - i / 11.0);
        // diagonal fracture bands cut the high crest down near the front
        double cr = (((i * 0.9 + j * 0.35) % 17) + 17) % 17;
        // cr is a diagonal coordinate wrapped into [0, 17). Where it lies within 0.9 of 8, tall
        // columns (over 18) in front of i = -40 drop by 7, cutting notches across the crest.
        if (h > 18 && Math.abs(cr - 8) < 0.9 && i > -40) {
            h -= 7;
        }
        return (int) Math.round(h);
    }

    /** The glacier body: a banded ice shell, spires near the front and a weathered front face. */
    private static void glacier(Plan p) {
        // The half-width stays under 50 even at its widest, about 49.4 near i = -80, so the j
        // range -50 to 50 covers every ice column. Columns whose height is 0 or less are skipped.
        for (int i = BACK; i <= FRONT + 2; i++) {
            for (int j = -50; j <= 50; j++) {
                int top = height(i, j);
                if (top <= 0) {
                    continue;
                }
                // Columns 1 to 3 high form the thin margin. From h = -1 up they take moraine
                // instead of ice and get no snow; below -1 they keep the banded ice.
                boolean margin = top <= 3;      // thin edge: moraine instead of ice
                // The shell is solid from h = -24 up to top. Each cell comes from ice(), so the
                // layers line up across neighbouring columns. The top cell of a non-margin column
                // becomes field_10491.
                for (int h = -24; h <= top; h++) {
                    class_2680 s = ice(p.rnd, i, h, j);
                    if (margin && h >= -1) {
                        s = moraine(p.rnd);
                    } else if (h == top) {
                        s = class_2246.field_10491.method_9564();
                    }
                    p.set(i, h, j, s);
                }
                // snow on top, none on the thin edge
                if (!margin && p.rnd.method_43048(3) > 0) {
                    // Two non-margin columns in three get a snow layer at top + 1, with
                    // field_12536 set to 1, 2 or 3.
                    p.set(i, top + 1, j, class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, 1 + p.rnd.method_43048(3)));
                }
                // clear the air above the column
                for (int h = top + (margin ? 1 : 2); h <= top + 8; h++) {
                    // Clearing starts at top + 2 on ice columns, so the snow at top + 1 survives,
                    // and at top + 1 on the margin, which has none. It runs up to top + 8.
                    p.set(i, h, j, class_2246.field_10124);
                }
            }
        }
        // ice spires near the front
        for (int k = 0; k < 40; k++) {
            // Forty attempts pick a column within 9 blocks of the front face with |j| <= 34.
            // Attempts on columns lower than 10 are dropped, so the number of spires varies.
            int i = FRONT - p.rnd.method_43048(10);
            int j = -34 + p.rnd.method_43048(69);
            int top = height(i, j);
            if (top < 10) {
                continue;
            }
            int hgt = 3 + p.rnd.method_43048(6);
            int r = 1 + p.rnd.method_43048(2);
            for (int h = 1; h <= hgt; h++) {
                for (int di = -r; di <= r; di++) {
                    for (int dj = -r; dj <= r; dj++) {
                        // The integer h / 3 shrinks the radius every third level. With r = 2,
                        // levels 1 and 2 take cells with di² + dj² <= 5, levels 3 to 5 take <= 4,
                        // and levels 6 to 8 take <= 3. The top level hgt is field_10491.
                        if (di * di + dj * dj <= r * r + 1 - h / 3) {
                            p.set(i + di, top + h, j + dj,
                                    h == hgt ? class_2246.field_10491.method_9564() : ice(p.rnd, i, top + h, j));
                        }
                    }
                }
            }
        }
        // weather the front face
        for (int j = -40; j <= 40; j++) {
            for (int h = 0; h <= 30; h++) {
                // Only field_10225 cells on the plane i = FRONT change, one in three of them
                // becoming field_10384.
                if (p.get(FRONT, h, j).method_27852(class_2246.field_10225) && p.rnd.method_43048(3) == 0) {
                    p.set(FRONT, h, j, class_2246.field_10384);
                }
            }
        }
    }

    /** Smooth noise used for patchy dressing. */
    static double patch(int i, int j) {
        // Each term lies in [-1, 1], so the sum stays in [-3, 3]. Callers pick sparse or common
        // patches with thresholds such as -1.3, 0.6 and 1.7.
        return Math.sin(i / 3.7) + Math.cos(j / 4.3) + Math.sin((i + j) / 6.1);
    }

    private static class_2680 moraine(class_5819 r) {
        // A ten-way split: 0 to 3 (40%) is field_10255, 4 to 6 (30%) field_10445, 7 and 8 (20%)
        // field_10340, and 9 (10%) field_10115.
        int k = r.method_43048(10);
        return (k < 4 ? class_2246.field_10255 : k < 7 ? class_2246.field_10445 : k < 9 ? class_2246.field_10340 : class_2246.field_10115).method_9564();
    }

    /** The ground in front of the glacier: moraine ridges, boulders, a frozen stream, rune pillars and a camp. */
    private static void foot(Plan p) {
        // The apron covers i 31 to 56 and j -48 to 48. Ridges and ground patches are written
        // first; boulders, the stream, the pillars and the camp are written afterwards, over the
        // same cells where they meet.
        for (int i = FRONT + 1; i <= FRONT + 26; i++) {
            for (int j = -48; j <= 48; j++) {
                // moraine ridges: one across the front, one along each side
                double end = Math.abs(i - (FRONT + 20) - 3.0 * Math.sin(j / 6.0));
                double side = Math.abs(Math.abs(j) - 38 - 2.0 * Math.sin(i / 4.0));
                // Ridge height is 3 minus the distance to a ridge line, truncated. The front ridge
                // wiggles around i = 50, with a gap where |j| <= 4; the side ridges wiggle around
                // |j| = 38. A distance of 0.4 gives 2.6 and so height 2; distances above 2 give 0.
                int ridge = (int) Math.max(
                        end < 3 && Math.abs(j) > 4 ? 3 - end : 0,
                        side < 3 ? 3 - side : 0);
                if (ridge > 0) {
                    bed(p, i, j);   // moraine runs down to solid ground, no floating ridges
                }
                for (int h = 1; h <= ridge; h++) {
                    p.set(i, h, j, moraine(p.rnd));
                }
                // ground patches: gravel hollows, snow thinning out away from the glacier
                double n = patch(i, j);
                if (ridge == 0 && n < -1.3) {
                    p.set(i, 0, j, class_2246.field_10255);
                }
                // The snow threshold falls 0.04 per block toward the glacier, from 0.6 at i = 56
                // to -0.4 at i = 31, so more cells near the front pass it. n above 1.6 sets
                // field_12536 to 2 instead of 1.
                if (ridge == 0 && n > 0.6 - (FRONT + 26 - i) * 0.04) {
                    p.set(i, 1, j, class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, n > 1.6 ? 2 : 1));
                }
                // Ridge tops get a full field_10477 block at ridge + 1, under a stricter test (n >
                // 0.8) than flat ground.
                if (ridge > 0 && n > 0.8) {
                    p.set(i, ridge + 1, j, class_2246.field_10477);
                }
            }
        }
        // Boulder centres fall within i 34 to 57 and j -44 to 44, with radius 1 or 2. boulder
        // discards the ones near the stream.
        for (int k = 0; k < 14; k++) {  // boulders on the apron
            boulder(p, FRONT + 4 + p.rnd.method_43048(24), -44 + p.rnd.method_43048(89), 1 + p.rnd.method_43048(2));
        }
        // a frozen stream running out from the glacier front in a gravel bed
        for (int i = FRONT + 1; i <= FRONT + 30; i++) {
            // jj follows the same 2.5 * sin(i / 5) curve that boulder tests, so the stream and the
            // boulder exclusion line up. The stream runs on to FRONT + 30, four rows past the
            // apron loop.
            int jj = (int) Math.round(2.5 * Math.sin(i / 5.0));
            for (int j = jj - 1; j <= jj + 1; j++) {
                for (int h = 1; h <= 4; h++) {
                    p.set(i, h, j, class_2246.field_10124);     // the gully is open over the stream
                }
                p.set(i, 0, j, OpusBlocks.CLEAR_ICE.get());
                p.set(i, -1, j, class_2246.field_10255);
                if (j == jj - 1 || j == jj + 1) {
                    // For the two outer stream columns, the offset picks the cell one further out,
                    // at jj ± 2, so a lip borders the stream on both sides.
                    p.set(i, 0, j + (j < jj ? -1 : 1), class_2246.field_10255);   // gully lip
                }
            }
        }
        // rune-stone pillars on either side of the stream
        for (int s = -1; s <= 1; s += 2) {
            // The pillars stand at i = 36, j = ±9, six high, with RUNE_STONE at h = 5. field_9989
            // sits beside them on the outer side for the bottom two levels, field_10131 caps them
            // at 7, and a field_12536 = 3 snow layer lies at i + 1.
            int j = s * 9;
            int i = FRONT + 6;
            for (int h = 1; h <= 6; h++) {
                p.set(i, h, j, h == 5 ? OpusBlocks.RUNE_STONE.get().method_9564() : class_2246.field_10056.method_9564());
                if (h <= 2) {
                    p.set(i, h, j + s, class_2246.field_9989);
                }
            }
            p.set(i, 7, j, class_2246.field_10131);
            p.set(i + 1, 1, j, class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, 3));
        }
        // The camp at i = 42, j = 16 clears i 39 to 47 and j 9 to 20, which keeps it away from the
        // stream and from the pillars at i = 36.
        camp(p, FRONT + 12, 16);
    }

    /** Fill the ground below with moraine down to the first solid block, so nothing floats. */
    private static void bed(Plan p, int i, int j) {
        // The fill stops at the first cell Settle.solid accepts, or after five cells (h = 0 to
        // -4).
        for (int h = 0; h >= -4 && !Settle.solid(p.get(i, h, j)); h--) {
            p.set(i, h, j, moraine(p.rnd));
        }
    }

    private static void boulder(Plan p, int i, int j, int r) {
        // A boulder whose centre is within 4 of the stream's centreline is dropped before anything
        // is written.
        if (Math.abs(j - 2.5 * Math.sin(i / 5.0)) < 4) {
            return; // keep the frozen stream clear
        }
        for (int di = -r; di <= r; di++) {
            for (int dj = -r; dj <= r; dj++) {
                for (int h = 0; h <= r; h++) {
                    // The shape is a half-dome sitting from h = 1 upward. For r = 1 the base layer
                    // takes all 9 cells of the 3 by 3, and the layer above takes the 5 with di² +
                    // dj² <= 1. Base cells also get bed under them.
                    if (di * di + dj * dj + h * h <= r * r + 1) {
                        if (h == 0) {
                            bed(p, i + di, j + dj);
                        }
                        p.set(i + di, 1 + h, j + dj, p.rnd.method_43048(3) == 0 ? class_2246.field_10115 : class_2246.field_10340);
                    }
                }
            }
        }
        // Half the boulders get a field_12536 = 2 snow layer at 2 + r, one above the dome's top
        // cell.
        if (p.rnd.method_43056()) {
            p.set(i, 2 + r, j, class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, 2));
        }
    }

    private static void camp(Plan p, int i, int j) {
        // With f = 1, the clearing box spans h 1 to 4 and the pad sits one below, at h = 0.
        int f = 1;
        for (int di = -3; di <= 5; di++) { // clear the camp site
            for (int dj = -7; dj <= 4; dj++) {
                for (int h = 1; h <= 4; h++) {
                    p.set(i + di, f + h - 1, j + dj, class_2246.field_10124);
                }
            }
        }
        // The 5 by 7 pad lies inside the cleared box of 9 by 12.
        for (int di = -2; di <= 2; di++) { // floor pad
            for (int dj = -3; dj <= 3; dj++) {
                p.set(i + di, f - 1, j + dj, class_2246.field_10225);
            }
        }
        // the lean-to shelter
        for (int dj = -2; dj <= 2; dj++) {
            // Each of the five rows along j forms one cross-section of the lean-to. field_10020
            // sits at f + 2 on i, and field_10446 steps down to f at i - 2. A short field_10446
            // sits on i + 1, except in the middle row. At i + 2 the block is field_10466 for dj
            // -2, 0 and 2, and field_10446 otherwise.
            p.set(i, f + 2, j + dj, class_2246.field_10020);
            p.set(i - 1, f + 1, j + dj, class_2246.field_10446);
            p.set(i - 2, f, j + dj, class_2246.field_10446);
            if (dj != 0) {
                p.set(i + 1, f + 1, j + dj, class_2246.field_10446);
            }
            p.set(i + 2, f, j + dj, dj % 2 == 0 ? class_2246.field_10466 : class_2246.field_10446);
        }
        for (int s = -3; s <= 3; s += 6) { // posts at both ends
            p.set(i, f, j + s, class_2246.field_10020);
            p.set(i, f + 1, j + s, class_2246.field_10020);
            p.set(i, f + 2, j + s, class_2246.field_10020);
        }
        // a closed barrel and the camp's frozen dead
        p.set(i + 4, f, j, class_2246.field_17350.method_9564().method_11657(class_2741.field_12548, false));
        // One body lies past the barrel at i + 5, and the other behind the back slope at i - 3.
        Scenes.body(p.level, p.rnd, p.at(i + 5, f, j + 1), p.right,
                CorpseStage.FRESH, CauseOfDeath.FROZEN, Mount.FLOOR, null, null, "ice_colossus", 0.8f);
        Scenes.body(p.level, p.rnd, p.at(i - 3, f, j - 1), p.left(),
                CorpseStage.TATTERED, CauseOfDeath.FROZEN, Mount.FLOOR, null, null, "ice_colossus", 0f);
    }

    // ---- the tunnel --------------------------------------------------------

    /** Tunnel centreline j: straight near the mouth, curving off-axis deeper in. */
    static double jc(int i) {
        // Beyond i = JUNC + 16 = 22 the tunnel runs straight along j = 0. Deeper in it follows 5 *
        // sin((22 - i) / 10): about j = 4.7 at i = 10, and -3.2 at i = -34.
        return i > JUNC + 16 ? 0 : 5.0 * Math.sin((JUNC + 16 - i) / 10.0);
    }

    /** Tunnel floor y: level near the mouth, sloping down deeper in. */
    static int fh(int i) {
        // The floor is 0 from i = 20 outward and drops one block per 5.5 inward, rounded: fh(10) =
        // -2, fh(JUNC) = -3, and fh(-34) = -10, two above CF.
        return i >= JUNC + 14 ? 0 : -(int) Math.round((JUNC + 14 - i) / 5.5);
    }

    private static void tunnel(Plan p) {
        // The tunnel is carved slice by slice from the mouth at i = 32 inward to JUNC - 40 = -34.
        // Each slice takes at least two draws from p.rnd, for the crystal and icicle tests.
        for (int i = FRONT + 2; i >= JUNC - 40; i--) {
            double c = jc(i);
            int f = fh(i);
            // hw wavers between 2.6 and 3.8, and ht between 6 and 8.
            double hw = 3.2 + 0.6 * Math.sin(i / 4.3);
            double ht = 7.0 + 1.0 * Math.sin(i / 6.0);
            // t runs from 0 at i = 18 to 1 at i = 32, so at the mouth the half-width gains 4.5 and
            // the height gains 6.
            if (i > JUNC + 12) { // the mouth flares wider and taller toward the front
                double t = (i - (JUNC + 12)) / 14.0;
                hw += t * 4.5;
                ht += t * 6.0;
            }
            int jl = (int) Math.floor(c - hw - 2), jr = (int) Math.ceil(c + hw + 2);
            for (int j = jl; j <= jr; j++) {
                // dj and dh normalise the slice to a half-ellipse. It is widest, at hw + 0.5, on
                // row f + 1, and closes about ht above that row; the scan's extra 2 on each side
                // covers it.
                double dj = (j - c) / (hw + 0.5);
                for (int h = f + 1; h <= f + ht + 1.0; h++) {
                    double dh = (h - f - 1) / ht;
                    if (dj * dj + dh * dh <= 1.0) {
                        p.set(i, h, j, class_2246.field_10124);
                    }
                }
                if (Math.abs(j - c) <= hw) {
                    // The floor under hw is set on every slice. Only in front of the fork (i >
                    // JUNC) does the strip within 1.2 of c become CLEAR_ICE, three cells wide
                    // where c is whole; there, snow lies within 1.5 of the wall where patch
                    // exceeds -0.2.
                    p.set(i, f, j, Math.abs(j - c) < 1.2 && i > JUNC ? OpusBlocks.CLEAR_ICE.get().method_9564() : class_2246.field_10225.method_9564());
                    if (Math.abs(j - c) > hw - 1.5 && patch(i, j) > -0.2 && i > JUNC) {
                        p.set(i, f + 1, j, class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, Math.abs(j - c) > hw - 0.5 ? 2 : 1));
                    }
                }
            }
            // Lamps come every 5 rows from i = 20 inward. (i / 5) % 2 flips between 0 and a
            // nonzero value (1 or -1) at each step, so the wall side alternates for negative i
            // too.
            if (i % 5 == 0 && i < JUNC + 18) { // lamps set into alternating walls
                int s = (i / 5) % 2 == 0 ? 1 : -1;
                int wj = (int) Math.round(c);
                // The walk steps from the centreline toward the chosen wall while f + 3 is air,
                // stopping at the first solid cell or hw + 4 out. The column then goes into that
                // cell, with field_10174 in its middle one further in and field_10384 behind that.
                while (Math.abs(wj - c) < hw + 4 && p.get(i, f + 3, wj).method_26215()) {
                    wj += s;
                }
                for (int h = f + 2; h <= f + 4; h++) {
                    p.set(i, h, wj, OpusBlocks.CLEAR_ICE.get());
                    p.set(i, h, wj + s, h == f + 3 ? class_2246.field_10174 : OpusBlocks.CLEAR_ICE.get());
                    p.set(i, h, wj + 2 * s, class_2246.field_10384);
                }
            }
            // Every i divisible by 6, including 0 and negatives such as -6, puts field_10174 one
            // below the floor on the centreline.
            if (i % 6 == 0) {
                p.set(i, f - 1, (int) Math.round(c), class_2246.field_10174);
            }
            // One slice in three gets a crystal at a wall edge, with the side picked by a coin
            // flip.
            if (p.rnd.method_43048(3) == 0) {
                Lights.crystal(p, i, f + 1, (int) Math.round(c + (p.rnd.method_43056() ? 1 : -1) * hw));
            }
            if (p.rnd.method_43048(2) == 0) {
                // The icicle's j lies within 0.8 of hw either side of centre. It hangs from the
                // first solid cell above f + 1, searched up to f + 20.
                int j = (int) Math.round(c + (p.rnd.method_43058() * 2 - 1) * hw * 0.8);
                int top = f + 1;
                while (top < f + 20 && p.get(i, top + 1, j).method_26215()) {
                    top++;
                }
                Lights.icicle(p, i, top, j, 1 + p.rnd.method_43048(3));
            }
        }
    }

    // ---- the halls between ---------------------------------------------------

    /** Carve a rounded passage through waypoints {i, floor y, j}: the width undulates and the
     *  floor eases between the waypoint heights. Lit passages get a crystal every few steps. */
    private static void passage(Plan p, int[][] pts, double hw, int ht, boolean lit) {
        // Each consecutive pair of waypoints forms one segment, so a waypoint shared by two
        // segments is carved by both.
        for (int s = 0; s + 1 < pts.length; s++) {
            int[] a = pts[s], b = pts[s + 1];
            // n gives two steps per block along the longer axis, and at least 1, so the centres
            // advance half a block at a time. For example, {6, -3, 2} to {7, -3, -12} spans 14 in
            // j and gives n = 28.
            int n = Math.max(1, Math.max(Math.abs(b[0] - a[0]), Math.abs(b[2] - a[2])) * 2);
            for (int k = 0; k <= n; k++) {
                double t = (double) k / n;
                double ci = a[0] + (b[0] - a[0]) * t;
                double cj = a[2] + (b[2] - a[2]) * t;
                // The floor height is interpolated and rounded, so a change of height comes out as
                // one-block steps along the passage.
                int f = (int) Math.round(a[1] + (b[1] - a[1]) * t);
                double w = hw + 0.5 * Math.sin((ci + cj) / 3.0);
                for (int i = (int) Math.floor(ci - w - 1); i <= Math.ceil(ci + w + 1); i++) {
                    for (int j = (int) Math.floor(cj - w - 1); j <= Math.ceil(cj + w + 1); j++) {
                        // d is the horizontal distance as a fraction of w + 0.4, where w wobbles
                        // ±0.5 around hw. Cells past 1 are skipped, floor included.
                        double d = Math.hypot(i - ci, j - cj) / (w + 0.4);
                        if (d > 1) {
                            continue;
                        }
                        for (int h = f + 1; h <= f + ht; h++) {
                            double dh = (h - (f + 1)) / (double) ht;
                            // The bound 1.15 instead of 1 bulges the walls. At the rim (d = 1), a
                            // passage with ht = 5 stays open for dh up to about 0.39, which is
                            // rows f + 1 and f + 2.
                            if (d * d + dh * dh <= 1.15) {
                                p.set(i, h, j, class_2246.field_10124);
                            }
                        }
                        // Every cell of the disc gets a field_10225 floor at f, whether or not
                        // anything above it was cleared.
                        p.set(i, f, j, class_2246.field_10225);
                    }
                }
                // Lit passages get a crystal at k = 4, 12, 20 and so on, offset w along +i from
                // the centre, whatever direction the segment runs.
                if (lit && k % 8 == 4) {
                    Lights.crystal(p, (int) Math.round(ci + w), f + 1, (int) Math.round(cj));
                }
            }
        }
    }

    /** An irregular rounded chamber: radius wobbles with angle, so it never reads as a sphere. */
    private static void cavern(Plan p, int ci, int cj, int floor, int ri, int rj, int rh) {
        for (int i = ci - ri - 2; i <= ci + ri + 2; i++) {
            for (int j = cj - rj - 2; j <= cj + rj + 2; j++) {
                double ang = Math.atan2(j - cj, i - ci);
                // wob ranges from 0.87 to 1.13 and depends only on the angle, with ci as a phase.
                // The outline therefore dents and bulges radially while staying closed.
                double wob = 1.0 + 0.08 * Math.sin(ang * 5 + ci) + 0.05 * Math.sin(ang * 11);
                double u = (i - ci) / (ri * wob), v = (j - cj) / (rj * wob);
                double r2 = u * u + v * v;
                if (r2 > 1.0) {
                    continue;
                }
                for (int h = floor + 1; h <= floor + rh; h++) {
                    double dh = (h - floor - 1) / (double) rh;
                    // Inside the outline (r2 <= 1), cells are cleared up to where r2 + dh² reaches
                    // 1, a dome that is rh high at the centre.
                    if (r2 + dh * dh <= 1.0) {
                        p.set(i, h, j, class_2246.field_10124);
                    }
                }
                // Every cell inside the outline gets a field_10225 floor, whether or not it was
                // carved above.
                p.set(i, floor, j, class_2246.field_10225);
            }
        }
    }

    /** Scatter dressing over a just-carved chamber: icicles off the roof, crystals out from
     *  the centre toward the rim. */
    private static void dress(Plan p, int ci, int cj, int floor, int ri, int rj,
                              int icicles, int crystals) {
        // Icicle spots are drawn over the whole bounding box. Spots whose floor + 1 is not air,
        // such as cells outside the chamber, are skipped, so fewer icicles than requested can
        // appear.
        for (int k = 0; k < icicles; k++) {
            int i = ci - ri + p.rnd.method_43048(2 * ri + 1);
            int j = cj - rj + p.rnd.method_43048(2 * rj + 1);
            if (!p.get(i, floor + 1, j).method_26215()) {
                continue;
            }
            int top = floor + 1;
            while (top < floor + 40 && p.get(i, top + 1, j).method_26215()) {
                top++;
            }
            // An icicle is hung only when a roof was found more than 5 and under 40 above the
            // floor; a search that reaches floor + 40 means no roof, and the spot is skipped.
            // Roofs more than 10 up get lengths 1 to 4, lower roofs 1 or 2.
            if (top - floor > 5 && top - floor < 40) {
                Lights.icicle(p, i, top, j, 1 + p.rnd.method_43048(top - floor > 10 ? 4 : 2));
            }
        }
        int m = Math.max(ri, rj);
        for (int k = 0; k < crystals; k++) {
            // The rays are spread evenly round the circle, each jittered by up to half a sector.
            // With 34 crystals the sectors are about 10.6 degrees apart.
            double a = (k + p.rnd.method_43058() * 0.5) * Math.PI * 2 / crystals;
            int i = ci, j = cj;
            // The walk scales the ray by ri / m and rj / m, so it traces the chamber's
            // proportions, and keeps the last point whose floor + 1 is air. If the centre itself
            // is blocked, the cluster lands at the centre.
            for (int r = 0; r < m + 2; r++) {   // walk out until the wall, land on the floor
                int ni = ci + (int) Math.round(Math.cos(a) * r * ri / m);
                int nj = cj + (int) Math.round(Math.sin(a) * r * rj / m);
                if (!p.get(ni, floor + 1, nj).method_26215()) {
                    break;
                }
                i = ni;
                j = nj;
            }
            // Each cluster is two high, with a coin flip each for an extra crystal at i + 1 and at
            // j - 1.
            Lights.crystal(p, i, floor + 1, j);
            Lights.crystal(p, i, floor + 2, j);
            if (p.rnd.method_43056()) {
                Lights.crystal(p, i + 1, floor + 1, j);
            }
            if (p.rnd.method_43056()) {
                Lights.crystal(p, i, floor + 1, j - 1);
            }
        }
    }

    /** Scatter crystal clusters over a chamber floor on a jittered grid. */
    private static void glowFloor(Plan p, int i0, int i1, int j0, int j1, int floor, int step) {
        for (int i = i0; i <= i1; i += step) {
            // Java evaluates this left to right, so every second row starts step / 2 further along
            // j; with step 6 the rows start at j0 and j0 + 3 in turn.
            for (int j = j0 + (i - i0) / step % 2 * step / 2; j <= j1; j += step) {
                // Each grid point is jittered by -1, 0 or 1 in i and in j.
                int gi = i + p.rnd.method_43048(3) - 1, gj = j + p.rnd.method_43048(3) - 1;
                class_2680 f = p.get(gi, floor, gj);
                // A cluster goes in only where the cell above the floor is air or field_10477 and
                // the floor is field_10225, field_10491 or CLEAR_ICE; any other floor stays bare.
                // The cell above is cleared first.
                if ((p.get(gi, floor + 1, gj).method_26215() || p.get(gi, floor + 1, gj).method_27852(class_2246.field_10477))
                        && (f.method_27852(class_2246.field_10225) || f.method_27852(class_2246.field_10491) || f.method_27852(OpusBlocks.CLEAR_ICE.get()))) {
                    p.set(gi, floor + 1, gj, class_2246.field_10124);
                    Lights.crystal(p, gi, floor + 1, gj);
                    if (p.rnd.method_43056()) {
                        Lights.crystal(p, gi + 1, floor + 1, gj);
                    }
                    if (p.rnd.method_43056()) {
                        Lights.crystal(p, gi, floor + 1, gj + 1);
                    }
                }
            }
        }
    }

    // ---- the long hall ---------------------------------------------------------

    /** A hall built inside an ice cavern off the tunnel, its far end swallowed by the ice. */
    private static void longhall(Plan p) {
        // f is the tunnel floor at the fork, fh(JUNC) = -3. The entry passage, cavern, hall, ice
        // and the passage down to the lake all start from it.
        int f = fh(JUNC);
        // passage from the tunnel into the cavern
        passage(p, new int[][]{{JUNC, f, (int) jc(JUNC) - 2}, {7, f, -12}, {6, f, -18}}, 2.6, 5, true);
        // The entry passage runs from two j below the tunnel centre at the fork to j = -18, inside
        // this cavern. Before wobble, the cavern spans i -8 to 20 and j -53 to -15, with height
        // 16.
        cavern(p, JUNC, -34, f, 14, 19, 16);
        // This first glowFloor covers the fork, i 0 to 14 and j 0 to 8, on a step of 4.
        glowFloor(p, JUNC - 6, JUNC + 8, (int) jc(JUNC) - 4, (int) jc(JUNC) + 4, f, 4);
        // the hall: floor, and walls with posts and windows
        int i0 = JUNC - 5, i1 = JUNC + 5, j0 = -46, j1 = -24, ic = JUNC;
        // The hall covers i 1 to 11 and j -46 to -24, centred on ic = JUNC. Boundary cells get
        // field_10056 floor and carry the walls; interior cells get field_9975 floor.
        for (int i = i0; i <= i1; i++) {
            for (int j = j0; j <= j1; j++) {
                boolean edge = i == i0 || i == i1 || j == j0 || j == j1;
                p.set(i, f, j, edge ? class_2246.field_10056 : class_2246.field_9975);
                if (edge) {
                    // Posts stand on the long walls every fourth j from j0 (-46, -42 ... -26) and
                    // at the four corners. Other wall cells are field_10445 at the bottom and
                    // field_9975 above, up to f + 4.
                    boolean post = ((i == i0 || i == i1) && (j - j0) % 4 == 0) || ((j == j0 || j == j1) && (i == i0 || i == i1));
                    for (int h = f + 1; h <= f + 4; h++) {
                        class_2680 w = post ? class_2246.field_10436.method_9564()
                                : (h == f + 1 ? class_2246.field_10445.method_9564() : class_2246.field_9975.method_9564());
                        p.set(i, h, j, w);
                    }
                    // On the long walls, two past each post, a field_10323 goes in at f + 3,
                    // facing p.back() on i0 and p.front on i1, with field_12537 set true.
                    if ((i == i0 || i == i1) && (j - j0) % 4 == 2) {
                        p.set(i, f + 3, j, class_2246.field_10323.method_9564()
                                .method_11657(class_2741.field_12481, i == i0 ? p.back() : p.front).method_11657(class_2741.field_12537, true));
                    }
                }
            }
        }
        // pitched roof over the hall, gable ends filled in
        for (int j = j0 - 1; j <= j1 + 1; j++) {
            for (int di = -6; di <= 6; di++) {
                // The roof profile is h = f + 4 + (6 - |di|). The peak is at f + 10 over ic, the
                // roof sits at f + 5 on the walls at ic ± 5, and the eaves are at f + 4 at ic ± 6.
                // The j range runs one past each end.
                int h = f + 4 + (6 - Math.abs(di));
                int i = ic + di;
                if (di == 0) {
                    p.set(i, h, j, class_2246.field_10500);
                } else {
                    p.set(i, h, j, class_2246.field_10616.method_9564()
                            .method_11657(class_2741.field_12481, di < 0 ? p.front : p.back()));
                }
                // The gables fill from f + 5 up to just under the roof at j0 and j1. They skip the
                // eaves at |di| = 6, which already sit at f + 4.
                if (Math.abs(di) < 6 && (j == j0 || j == j1)) {
                    for (int y = f + 5; y < h; y++) {
                        p.set(i, y, j, class_2246.field_9975); // gable ends
                    }
                }
            }
        }
        // finials over both gables
        for (int jj : new int[]{j0 - 1, j1 + 1}) {
            // The finials stand on the overhang rows j0 - 1 and j1 + 1, at f + 11 and f + 12, just
            // above the peak.
            p.set(ic, f + 11, jj, class_2246.field_10020);
            p.set(ic, f + 12, jj, class_2246.field_10481);
        }
        // ridge beam
        for (int j = j0 + 1; j <= j1 - 1; j++) {
            // The beam runs at f + 9, directly under the peak, between the gables, with its axis
            // from p.right.
            p.set(ic, f + 9, j, class_2246.field_10436.method_9564().method_11657(class_2741.field_12496, p.right.method_10166()));
        }
        // doorway in the j1 end wall
        for (int i = ic - 1; i <= ic + 1; i++) {
            for (int h = f + 1; h <= f + 3; h++) {
                // The 3 by 3 patch of the j1 wall around ic is rebuilt as field_9975, leaving a
                // two-high opening at ic (f + 1 and f + 2), which is then passed to p.door.
                p.set(i, h, j1, (i == ic && h < f + 3) ? class_2246.field_10124 : class_2246.field_9975);
            }
        }
        p.door(ic, f + 1, j1, p.right, class_2246.field_10521);
        // the centre aisle and the rows on either side of it
        for (int j = -40; j <= -29; j++) {
            // The aisle runs from j -40 to -29 on ic. A field_17350 with field_12548 false goes at
            // j -39, -36, -33 and -30, where j % 3 is 0.
            p.set(ic, f, j, class_2246.field_10056);
            p.set(ic - 1, f + 1, j, class_2246.field_10131);
            p.set(ic + 1, f + 1, j, class_2246.field_10131);
            if (j % 3 == 0) {
                p.set(ic, f + 1, j, class_2246.field_17350.method_9564().method_11657(class_2741.field_12548, false));
            }
            for (int s = -1; s <= 1; s += 2) {
                // Rows of field_10071 stand at ic ± 3 and field_10569 at ic ± 4, facing p.back()
                // on the low side and p.front on the high side. One cell in three at ic ± 3 gets
                // an item from p.pick on top.
                p.set(ic + s * 3, f + 1, j, class_2246.field_10071.method_9564()
                        .method_11657(class_2741.field_12485, class_2771.field_12679));
                p.set(ic + s * 4, f + 1, j, class_2246.field_10569.method_9564()
                        .method_11657(class_2741.field_12481, s < 0 ? p.back() : p.front));
                if (p.rnd.method_43048(3) == 0) {
                    p.set(ic + s * 3, f + 2, j, p.pick(new class_2248[]{class_2246.field_27099, class_2246.field_42752, class_2246.field_27112}));
                }
            }
        }
        // Five field_16328 blocks run just inside each long wall, at j -42 to -26, every 4.
        for (int j = -42; j <= -26; j += 4) {   // along both long walls
            p.set(i0 + 1, f + 1, j, class_2246.field_16328);
            p.set(i1 - 1, f + 1, j, class_2246.field_16328);
        }
        // lanterns hung under the ridge
        for (int j = -43; j <= -27; j += 4) {
            // field_23985 at f + 8 sits just under the ridge beam, with field_22110 (field_16561
            // true) at f + 7 below it.
            p.set(ic, f + 8, j, class_2246.field_23985);
            p.set(ic, f + 7, j, class_2246.field_22110.method_9564().method_11657(class_2741.field_16561, true));
        }
        // the dead along the rows
        for (int k = 0; k < 5; k++) {
            // The five bodies alternate between ic - 4 and ic + 4 at j -38 to -30, every 2, facing
            // p.front and p.back() in turn.
            int j = -38 + k * 2;
            Scenes.body(p.level, p.rnd, p.at(ic + (k % 2 == 0 ? -4 : 4), f + 1, j),
                    k % 2 == 0 ? p.front : p.back(), CorpseStage.TATTERED, CauseOfDeath.FROZEN,
                    Mount.FLOOR, null, null, "ice_colossus", 0.3f);
        }
        // the ice swallows the j0 end of the hall
        for (int i = i0 - 4; i <= i1 + 4; i++) {
            // The ellipsoid is centred 6 outside the j0 wall, at (ic, f + 1, j0 - 6), with radii
            // 8, 10 and 13. Along j it reaches j0 + 4 = -42 at its centre, tapering, so only the
            // hall's far end fills.
            for (int j = j0 - 6; j <= j0 + 6; j++) {
                for (int h = f + 1; h <= f + 14; h++) {
                    double d = Math.pow((i - ic) / 8.0, 2) + Math.pow((j - j0 + 6) / 10.0, 2)
                            + Math.pow((h - f - 1) / 13.0, 2);
                    if (d > 1) {
                        continue;
                    }
                    class_2680 here = p.get(i, h, j);
                    // inside the hall the ice fills everything; outside only air, snow and roof blocks
                    boolean inside = i > i0 && i < i1 && j > j0 && h <= f + 4;
                    // Strictly inside the walls and no higher than the wall tops, every cell
                    // becomes CLEAR_ICE. The j0 wall and long-wall cells keep their blocks unless
                    // they are field_10436 posts, which are in the replaceable list.
                    if (inside) {
                        p.set(i, h, j, OpusBlocks.CLEAR_ICE.get());
                    } else if (here.method_26215() || here.method_27852(class_2246.field_10616) || here.method_27852(class_2246.field_10500)
                            || here.method_27852(class_2246.field_10477) || here.method_27852(class_2246.field_10436)) {
                        // Outside the hall, the ellipsoid's outer shell (d above 0.8) becomes
                        // field_10225 and its core field_10384.
                        p.set(i, h, j, d > 0.8 ? class_2246.field_10225.method_9564() : class_2246.field_10384.method_9564());
                    }
                }
            }
        }
        // the seat at the far end and the warriors frozen around it
        p.set(ic, f + 1, j0 + 1, class_2246.field_10569.method_9564().method_11657(class_2741.field_12481, p.left()));
        // The seat and its flanking blocks go in after the ice and replace it. The block at (ic, f
        // + 2, j0) replaces a cell of the j0 wall.
        p.set(ic - 1, f + 1, j0 + 1, class_2246.field_10244);
        p.set(ic + 1, f + 1, j0 + 1, class_2246.field_10244);
        p.set(ic, f + 2, j0, class_2246.field_10205);
        // The three warriors use kits 0, 2 and 3. The third stands at f + 2 over the seat, so its
        // two ice blocks fill f + 2 and f + 3.
        frozenWarrior(p, ic - 2, f + 1, j0 + 3, 0, p.right);
        frozenWarrior(p, ic + 2, f + 1, j0 + 3, 2, p.right);
        frozenWarrior(p, ic, f + 2, j0 + 1, 3, p.right);
        // an opening in the i0 wall and a passage down to the lake
        for (int j = -38; j <= -36; j++) {
            // The 3 by 3 gap in the i0 wall, at j -38 to -36, lines up with the passage that
            // starts at j = -37.
            for (int h = f + 1; h <= f + 3; h++) {
                p.set(i0, h, j, class_2246.field_10124);
            }
        }
        // The passage drops from -3 to -8, the lake floor CF + 4, and ends at (-12, -34) inside
        // the lake cavern.
        passage(p, new int[][]{{i0 - 1, f, -37}, {-8, f - 2, -36}, {-12, -8, -34}}, 2.2, 5, true);
        // dress reuses the cavern's centre and radii. Both dressing passes run after the hall, so
        // the hall's field_9975 floor fails glowFloor's floor test; glowFloor's box is the
        // cavern's bounding box.
        dress(p, JUNC, -34, f, 14, 19, 60, 34);
        glowFloor(p, -8, 20, -53, -15, f, 6);
        for (int k = 0; k < 4; k++) {   // lamps set into the cavern walls
            int j = -46 + k * 8;
            for (int s = -1; s <= 1; s += 2) {
                int i = JUNC + s * 2;
                // The walk starts at JUNC ± 2 and steps outward while f + 4 is air, up to 20 from
                // JUNC. The column goes into the first solid cell, with field_10174 in its middle
                // one cell further out.
                while (Math.abs(i - JUNC) < 20 && p.get(i, f + 4, j).method_26215()) {
                    i += s;
                }
                for (int h = f + 3; h <= f + 5; h++) {
                    p.set(i, h, j, OpusBlocks.CLEAR_ICE.get());
                    p.set(i + s, h, j, h == f + 4 ? class_2246.field_10174 : OpusBlocks.CLEAR_ICE.get());
                }
            }
        }
        // Crystals stand just inside both long walls at j -27, -33 and -39.
        for (int[] c : new int[][]{{i0 + 1, -27}, {i1 - 1, -27}, {i0 + 1, -33}, {i1 - 1, -33}, {i0 + 1, -39}, {i1 - 1, -39}}) {
            Lights.crystal(p, c[0], f + 1, c[1]);
        }
    }

    /** An armour stand frozen into a column of clear ice, its gear picked by variant k. */
    static void frozenWarrior(Plan p, int i, int y, int j, int k, class_2350 facing) {
        // The two ice blocks go in before the entity is created, so they remain even when creation
        // returns null and the method ends early.
        p.set(i, y, j, OpusBlocks.CLEAR_ICE.get());
        p.set(i, y + 1, j, OpusBlocks.CLEAR_ICE.get());
        class_1531 stand = class_1299.field_6131.method_5883(p.level.method_8410(), class_3730.field_16471);
        if (stand == null) {
            return;
        }
        class_2338 at = p.at(i, y, j);
        // The stand is centred on the block by adding 0.5 to the first and third coordinates, and
        // turned by the angle facing.method_10144 gives.
        stand.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, facing.method_10144(), 0f);
        class_1792[][] kits = {
                {class_1802.field_8743, class_1802.field_8523, class_1802.field_8396, class_1802.field_8660},
                {class_1802.field_8283, class_1802.field_8873, class_1802.field_8570, class_1802.field_8313},
                {class_1802.field_8283, class_1802.field_8523, class_1802.field_8218, class_1802.field_8660},
                {class_1802.field_8862, class_1802.field_8678, class_1802.field_8218, class_1802.field_8370}
        };
        // The kit is chosen by k % 4. k must not be negative, because Java's % would then give a
        // negative index; the callers pass 0 to 3.
        class_1792[] kit = kits[k % kits.length];
        class_1304[] slots = {
                class_1304.field_6169,
                class_1304.field_6174, class_1304.field_6172,
                class_1304.field_6166};
        // slots[s] pairs with kit[s] by position, so reordering either array changes which item
        // goes in which slot.
        for (int s = 0; s < 4; s++) {
            stand.method_5673(slots[s], new class_1799(kit[s]));
        }
        // The field_6173 item alternates with k's parity: field_8475 for even k, field_8371 for
        // odd k.
        stand.method_5673(class_1304.field_6173,
                new class_1799(k % 2 == 0 ? class_1802.field_8475 : class_1802.field_8371));
        stand.method_5673(class_1304.field_6171,
                new class_1799(class_1802.field_8255));
        p.level.method_8649(stand);
    }

    // ---- the side rooms ----------------------------------------------------

    /** The lake: a cavern floored with clear ice over deep water, a sunken walkway on its bed. */
    private static void lake(Plan p) {
        // The lake sits at floor CF + 4 = -8, where the long-hall passage arrives. The cavern is
        // centred at (-24, -32) with radii 14 by 18 and height 14.
        int f = CF + 4, ci = -24, cj = -32;
        cavern(p, ci, cj, f, 14, 18, 14);
        // clear ice over water, with lamps in the depths
        for (int i = ci - 14; i <= ci + 14; i++) {
            for (int j = cj - 18; j <= cj + 18; j++) {
                // Water fills a smaller ellipse of 11.5 by 15, leaving a shore ring. On the centre
                // row, j = cj + 15 gives r exactly 1 and is water, while cj + 16 is shore.
                double r = Math.pow((i - ci) / 11.5, 2) + Math.pow((j - cj) / 15.0, 2);
                if (r > 1) {
                    continue;
                }
                p.set(i, f, j, OpusBlocks.CLEAR_ICE.get());
                // Under the CLEAR_ICE surface at f lie six water layers, f - 6 to f - 1. The bed
                // at f - 7 is field_10384, with one cell in four field_10255.
                for (int h = f - 6; h < f; h++) {
                    p.set(i, h, j, class_2246.field_10382);
                }
                p.set(i, f - 7, j, p.rnd.method_43048(4) == 0 ? class_2246.field_10255 : class_2246.field_10384);
                // a regular grid of lamps at mid depth, a few stray ones lower down
                if (Math.floorMod(i, 6) == 0 && Math.floorMod(j + (i / 6) * 3, 6) == 0) {
                    // Grid lamps take i on multiples of 6 and shift j by 3 per grid row through (i
                    // / 6) * 3: at i = -24 they fall on j = -36, -30 ..., at i = -18 on j = -33,
                    // -27 .... Off the grid, the 1-in-25 draw happens only when the 1-in-18 draw
                    // fails.
                    p.set(i, f - 3, j, class_2246.field_10174);
                } else if (p.rnd.method_43048(18) == 0) {
                    p.set(i, f - 7, j, class_2246.field_10174);     // a rare glow on the bed
                } else if (p.rnd.method_43048(25) == 0) {
                    // This field_10166 replaces the lowest water layer in its cell.
                    p.set(i, f - 6, j, class_2246.field_10166);
                }
            }
        }
        // a sunken walkway along j, railed on both sides, with posts at both ends
        for (int dj = -7; dj <= 7; dj++) {
            // beam is the deck's half-width by distance from the centre along j: 2 within 3, 1 at
            // 4 and 5, 0 at 6 and 7.
            int beam = Math.abs(dj) > 5 ? 0 : (Math.abs(dj) > 3 ? 1 : 2);
            int j = cj + dj;
            // The deck's centre line lies at f - 6, on the bed, in the lowest water layer, with
            // its axis from p.right.
            p.set(ci, f - 6, j, class_2246.field_10010.method_9564().method_11657(class_2741.field_12496, p.right.method_10166()));
            for (int s = -1; s <= 1; s += 2) {
                for (int b = 1; b <= beam; b++) {
                    // Side blocks run out to beam, the outermost raised to f - 5, and the rail
                    // stands at beam + 1, at f - 4, with field_12508 true. With beam = 2 that is
                    // ci ± 1 at f - 6, ci ± 2 at f - 5, and rails at ci ± 3.
                    p.set(ci + s * b, f - 6 + (b == beam ? 1 : 0), j, class_2246.field_9975);
                }
                p.set(ci + s * (beam + 1), f - 4, j, class_2246.field_10569.method_9564()
                        .method_11657(class_2741.field_12481, s < 0 ? p.back() : p.front)
                        .method_11657(class_2741.field_12508, true));
            }
            if (Math.abs(dj) == 7) {
                for (int h = f - 6; h <= f - 2; h++) {   // posts
                    // At dj = ±7 the posts run from f - 6 to f - 2, replacing the deck's centre
                    // block there.
                    p.set(ci, h, j, class_2246.field_10132.method_9564().method_11657(class_2741.field_12508, true));
                }
            }
        }
        for (int h = f - 5; h <= f - 1; h++) {      // a pillar at the centre
            // The pillar runs from f - 5 to f - 1, between the deck at f - 6 and the ice surface
            // at f.
            p.set(ci, h, cj, class_2246.field_10037);
        }
        // a frozen waterfall down the low-j wall
        int fj = cj - 18;
        // The fall covers h = f to f + 14 against the low-j rim, fj = cj - 18 = -50.
        for (int h = f; h <= f + 14; h++) {
            for (int i = ci - 4; i <= ci + 4; i++) {
                // w swings between 2.8 and 4 with height, and the fall is thickest in the middle.
                // With w = 4, i = ci gives 1 + (int) 2.4 = 3 blocks, while i = ci ± 4 gives 1.
                double w = 4.0 - Math.abs(Math.sin(h / 2.5)) * 1.2;
                if (Math.abs(i - ci) > w) {
                    continue;
                }
                int j = fj;
                // The walk moves from the rim toward the centre through solid cells, stopping at
                // the first air cell or at cj. The ice is laid from that cell inward, onto the
                // room's surface.
                while (j < cj && !p.get(i, h, j).method_26215()) {
                    j++;
                }
                int depth = 1 + (int) ((w - Math.abs(i - ci)) * 0.6);
                for (int k = 0; k < depth; k++) {
                    p.set(i, h, j + k, (h + i) % 3 == 0 ? OpusBlocks.CLEAR_ICE.get().method_9564()
                            : class_2246.field_10384.method_9564());
                }
            }
        }
        // ice pillars around the shore
        for (int k = 0; k < 12; k++) {
            // Pillars aim at an ellipse of 12.5 by 16.5, between the water's edge and the cavern
            // wall, and a spot whose f + 1 is filled is skipped. They are 2 to 5 high, topped with
            // CLEAR_ICE.
            double a = p.rnd.method_43058() * Math.PI * 2;
            int i = ci + (int) Math.round(Math.cos(a) * 12.5), j = cj + (int) Math.round(Math.sin(a) * 16.5);
            if (!p.get(i, f + 1, j).method_26215()) {
                continue;
            }
            int hgt = 2 + p.rnd.method_43048(4);
            for (int h = 1; h <= hgt; h++) {
                p.set(i, f + h, j, h == hgt ? OpusBlocks.CLEAR_ICE.get() : class_2246.field_10225);
            }
        }
        // The chamber is dressed before its exit passage is cut. That passage leaves from (-30,
        // -18), drops to CF at (-42, -25), and ends at (-48, -22), inside the cathedral outline.
        dress(p, ci, cj, f, 14, 18, 70, 34);
        // the passage on toward the cathedral
        passage(p, new int[][]{{ci - 6, f, cj + 14}, {-34, f - 1, -24}, {-42, CF, -25}, {-48, CF, -22}}, 2.4, 6, true);
    }

    /** The spring: a small side cavern around a pool. */
    private static void spring(Plan p) {
        // The spring shares the lake's floor level. Its unlit entry starts at (-30, -40), inside
        // the lake cavern.
        int f = CF + 4, ci = -38, cj = -46;
        passage(p, new int[][]{{-30, f, -40}, {ci + 3, f, cj + 3}}, 2.0, 4, false);
        cavern(p, ci, cj, f, 7, 8, 7);
        for (int i = ci - 8; i <= ci + 8; i++) {
            for (int j = cj - 9; j <= cj + 9; j++) {
                double r = Math.hypot((i - ci) / 4.0, (j - cj) / 5.0);
                // Only cells with air above and a field_10225 floor change, which keeps the work
                // on the freshly carved floor. r is the distance on a 4 by 5 ellipse around the
                // centre.
                if (!p.get(i, f + 1, j).method_26215() || !p.get(i, f, j).method_27852(class_2246.field_10225)) {
                    continue;
                }
                // Inside r < 1 the pool is two water cells deep over a bottom block chosen by r <
                // 0.5; at (ci + 2, cj), r is exactly 0.5 and gets field_37576.
                if (r < 1.0) {   // the pool
                    p.set(i, f, j, class_2246.field_10382);
                    p.set(i, f - 1, j, class_2246.field_10382);
                    p.set(i, f - 2, j, r < 0.5 ? class_2246.field_10092 : class_2246.field_37576);
                } else {
                    // Around the pool, the floor is field_28681 up to r = 1.6 and field_28685
                    // beyond. Within r < 1.8, one cell in eight gets field_10112 on top and
                    // another one in eight gets field_28680.
                    p.set(i, f, j, r < 1.6 ? class_2246.field_28681 : class_2246.field_28685);
                    int k = p.rnd.method_43048(8);
                    if (r < 1.8 && k < 2) {
                        p.set(i, f + 1, j, k == 0 ? class_2246.field_10112 : class_2246.field_28680);
                    }
                }
            }
        }
        // hanging strands off the roof, the tip block at the bottom
        for (int k = 0; k < 22; k++) {
            // The strand spots lie within 5 in i and 6 in j of the centre, and the roof search
            // climbs at most to f + 12.
            int i = ci - 5 + p.rnd.method_43048(11), j = cj - 6 + p.rnd.method_43048(13);
            if (!p.get(i, f + 1, j).method_26215()) {
                continue;
            }
            int top = f + 1;
            while (top < f + 12 && p.get(i, top + 1, j).method_26215()) {
                top++;
            }
            int hgt = top - f;
            // Roofs under 3 above the floor are skipped. This also keeps the bound min(4, hgt - 2)
            // passed to method_43048 at 1 or more.
            if (hgt < 3) {
                continue;
            }
            // len is 2 to 5, but at most hgt - 1, so the cell at f + 1 stays open under the tip.
            // For hgt = 3 the only draw is 0 and len is 2.
            int len = Math.min(hgt - 1, 2 + p.rnd.method_43048(Math.min(4, hgt - 2)));
            for (int l = 0; l < len; l++) {
                // The strand is laid from the roof down. The lowest cell gets field_28675 and the
                // others field_28676, with field_28716 true on two cells in three.
                p.set(i, top - l, j,
                        (l == len - 1 ? class_2246.field_28675 : class_2246.field_28676).method_9564()
                                .method_11657(class_2741.field_28716, p.rnd.method_43048(3) > 0));
            }
        }
        Scenes.body(p.level, p.rnd, p.at(ci + 5, f + 1, cj + 3), p.back(),
                CorpseStage.BONES, CauseOfDeath.STARVED, Mount.FLOOR, null, null, "ice_colossus", 0.9f);
    }

    /** The crevasse: a narrow fissure off the tunnel fork, cut up through the glacier surface. */
    private static void crevasse(Plan p) {
        // The floor matches the fork at -3. Mirroring the long hall, the passage starts two j
        // above the tunnel centre and runs to j = 18, near the fissure.
        int f = fh(JUNC);
        passage(p, new int[][]{{JUNC, f, (int) jc(JUNC) + 2}, {5, f, 12}, {6, f, 18}}, 2.4, 5, true);
        // fissure winding around j = 22
        for (int i = -6; i <= 18; i++) {
            // The centre weaves 1.5 either side of j = 22. The floor width falls from 3 at the
            // fork to 1.5 at the ends, i = -6 and 18.
            double c = 22 + 1.5 * Math.sin(i / 3.0);
            double w = 3.0 - Math.abs(i - JUNC) / 12.0 * 1.5;  // narrows away from the fork
            for (int j = (int) Math.floor(c - w) - 1; j <= Math.ceil(c + w) + 1; j++) {
                int top = height(i, j);
                // Clearing reaches two above the glacier surface, so the slot breaks through it.
                // Where height returns 0 it reaches at least f + 6.
                for (int h = f + 1; h <= Math.max(top + 2, f + 6); h++) {  // clear up through the glacier
                    // ww narrows by 0.05 per block of height, but never below 0.8. At the fork, w
                    // = 3 becomes 1.5 at h = f + 30; at the ends, 1.5 reaches 0.8 by f + 14.
                    double ww = w - (h - f) * 0.05;  // walls angle in as they rise
                    if (Math.abs(j - c) <= Math.max(ww, 0.8)) {
                        p.set(i, h, j, class_2246.field_10124);
                    }
                }
                // The floor covers the full bottom width w, slightly wider than the first carved
                // row at w - 0.05.
                if (Math.abs(j - c) <= w) {
                    p.set(i, f, j, class_2246.field_10225);     // floor
                }
            }
        }
        // frozen warriors along the fissure
        for (int k = 0; k < 4; k++) {
            // The warriors stand at i -3, 2, 7 and 12, two off the centreline on alternating
            // sides, facing p.right and then p.left(), with kits 0 to 3 in turn.
            int i = -3 + k * 5;
            double c = 22 + 1.5 * Math.sin(i / 3.0);
            frozenWarrior(p, i, f + 1, (int) Math.round(c + (k % 2 == 0 ? -2 : 2)), k, k % 2 == 0 ? p.right : p.left());
        }
        for (int k = 0; k < 14; k++) {
            // The clutter spots lie within i -5 to 0 and j 21 to 23, and clutter lands only on air
            // at f + 1.
            int i = -5 + p.rnd.method_43048(6), j = 21 + p.rnd.method_43048(3);
            if (p.get(i, f + 1, j).method_26215()) {
                p.set(i, f + 1, j, p.rnd.method_43056() ? class_2246.field_10205 : class_2246.field_33510);
            }
        }
        Scenes.container(p.level, p.rnd, p.at(-5, f + 1, 22),
                class_2246.field_10034.method_9564().method_11657(class_2741.field_12481, p.front),
                ResourceIds.TREASURE);
        // two 2x2 pits sunk into the floor
        for (int[] pit : new int[][]{{12, 21}, {3, 22}}) {
            // Each pit is a 2 by 2 block of field_27879 from f - 3 up to f, replacing the floor;
            // the pits start at (12, 21) and (3, 22).
            for (int di = 0; di <= 1; di++) {
                for (int dj = 0; dj <= 1; dj++) {
                    for (int h = f - 3; h <= f; h++) {
                        p.set(pit[0] + di, h, pit[1] + dj, class_2246.field_27879);
                    }
                }
            }
        }
        Scenes.body(p.level, p.rnd, p.at(1, f + 1, 23), p.back(),
                CorpseStage.BONES, CauseOfDeath.FROZEN, Mount.FLOOR, null, null, "ice_colossus", 0.6f);
        // Crystals run along the +j side every 4 blocks from i = -4 to 16, two out from the
        // centreline.
        for (int i = -4; i <= 16; i += 4) {
            Lights.crystal(p, i, f + 1, (int) Math.round(22 + 1.5 * Math.sin(i / 3.0) + 2));
        }
    }

    /** The cathedral: the great domed chamber with its skylight, ice columns and ice curtain,
     *  the nest, the frieze and the ledge. */
    private static void cathedral(Plan p) {
        // the domed chamber, its outline wobbling with angle
        for (int i = CI - CR_I - 3; i <= CI + CR_I + 3; i++) {
            // The scan adds 3 to each radius because the wobble reaches 1.10: 24 * 1.10 = 26.4 and
            // 26 * 1.10 = 28.6 both stay inside it.
            for (int j = -CR_J - 3; j <= CR_J + 3; j++) {
                double ang = Math.atan2(j, i - CI);
                double wob = 1.0 + 0.06 * Math.sin(ang * 6 + 0.7) + 0.04 * Math.sin(ang * 13);
                double u = (i - CI) / (CR_I * wob), v = j / (CR_J * wob);
                double r2 = u * u + v * v;
                if (r2 > 1.0) {
                    continue;
                }
                // The dome is cleared from CF + 1 while r2 + dh² <= 1, so it stands CR_H high at
                // the centre and curves down toward the rim.
                for (int h = CF + 1; h <= CF + CR_H; h++) {
                    double dh = (h - CF - 1) / (double) CR_H;
                    if (r2 + dh * dh <= 1.0) {
                        p.set(i, h, j, class_2246.field_10124);
                    }
                }
                // Cells where patch exceeds 1.7 become field_10491; the rest of the floor is
                // field_10225.
                p.set(i, CF, j, patch(i, j) > 1.7 ? class_2246.field_10491 : class_2246.field_10225);
            }
        }
        // a skylight shaft down from the glacier surface, with drifted snow below it
        for (int i = CI - 14; i <= CI + 12; i++) {
            // The shaft runs from i -72 to -46, weaving 1.5 either side of j = 0. Its half-width
            // peaks at 3.2 at i = -59 and falls to 1.2 at both ends.
            double c = 1.5 * Math.sin(i / 5.0);
            double w = 3.2 - Math.abs(i - CI + 1) / 13.0 * 2.0;
            for (int j = (int) Math.floor(c - w); j <= Math.ceil(c + w); j++) {
                if (Math.abs(j - c) > w) {
                    continue;
                }
                // Clearing runs from h = 8, inside the dome, to three above the glacier surface,
                // so the shaft links the dome to the surface.
                for (int h = 8; h <= height(i, j) + 3; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
                // The snow is deepest under the shaft's middle: w = 3.2 gives round(3.2 * 1.6 + 1)
                // = 6, the cap Math.min allows.
                int depth = (int) Math.round(Math.max(1, (w - Math.abs(j - c)) * 1.6 + 1));
                p.set(i, CF + 1, j, class_2246.field_10477.method_9564().method_11657(class_2741.field_12536, Math.min(6, depth)));
            }
        }
        // four ice columns from the floor up to the dome, flared at foot and top
        for (int[] c : new int[][]{{-47, -13}, {-47, 13}, {-66, -14}, {-66, 14}}) {
            for (int h = CF + 1; h <= CF + CR_H; h++) {
                double dh = (h - CF - 1) / (double) CR_H;
                // The test allows 1.05 instead of 1, so a column runs a little past the dome's
                // surface into the ice. For (-47, ±13) it continues up to h = CF + 30 = 18.
                if (Math.pow((c[0] - CI) / (double) CR_I, 2) + Math.pow(c[1] / (double) CR_J, 2) + dh * dh > 1.05) {
                    break; // past the dome
                }
                // The radius is 3.8 and 3.0 on the first two levels, 2.2 at mid height, and grows
                // 0.12 per level above CF + 18, reaching 3.64 at CF + 30. The ±6 scan caps it at
                // 6.
                double r = 2.2 + Math.max(0, 3 - (h - CF)) * 0.8 + Math.max(0, h - CF - 18) * 0.12;
                for (int di = -6; di <= 6; di++) {
                    for (int dj = -6; dj <= 6; dj++) {
                        if (di * di + dj * dj <= r * r) {
                            p.set(c[0] + di, h, c[1] + dj,
                                    (h + di + dj) % 4 == 0 ? OpusBlocks.CLEAR_ICE.get().method_9564() : class_2246.field_10384.method_9564());
                        }
                    }
                }
            }
        }
        // an ice curtain down the back wall
        for (int h = CF + 1; h <= CF + 26; h++) {
            // The curtain spans CF + 1 to CF + 26 and j -6 to 6, with a half-width that waves
            // between 4.5 and 6.
            for (int j = -6; j <= 6; j++) {
                double w = 6.0 - Math.abs(Math.sin(h / 3.0)) * 1.5;
                if (Math.abs(j) > w) {
                    continue;
                }
                int i = CI - 26;
                // The walk starts at CI - 26 = -84, behind the rim, and moves through solid cells
                // to the first air. The curtain grows into the room from there, up to 1 + (int)(6
                // * 0.5) = 4 deep on j = 0 when w is 6.
                while (i < CI && !p.get(i, h, j).method_26215()) {
                    i++;
                }
                int depth = 1 + (int) ((w - Math.abs(j)) * 0.5);
                for (int k = 0; k < depth; k++) {
                    p.set(i + k, h, j, (h + j) % 3 == 0 ? OpusBlocks.CLEAR_ICE.get().method_9564() : class_2246.field_10384.method_9564());
                }
            }
        }
        // The mound, frieze and shelf come before the dressing passes, so dress and glowFloor see
        // them. dress then tries 160 icicles and 64 crystal rays.
        nest(p);
        ancestor(p);
        ledge(p);
        dress(p, CI, 0, CF, CR_I, CR_J, 160, 64);
        glowFloor(p, CI - CR_I, CI + CR_I, -CR_J, CR_J, CF, 6);
        // lamps set into the walls at two heights, ringed in clear ice
        for (int k = 0; k < 18; k++) {
            // Eighteen rays 20 degrees apart, turned by 0.2 rad, are cast at two heights: CF + 4 =
            // -8 and CF + 12 = 0.
            double a = k * Math.PI * 2 / 18 + 0.2;
            for (int lv : new int[]{4, 12}) {
                int h = CF + lv;
                double r = 0;
                int i = CI, j = 0;
                while (r < CR_I + 10) {
                    // The march steps r by 0.5 and scales i by CR_I / CR_J = 24/26 to follow the
                    // dome's proportions. It stops at the first non-air cell or when r reaches
                    // CR_I + 10 = 34.
                    int ni = CI + (int) Math.round(Math.cos(a) * r * CR_I / CR_J);
                    int nj = (int) Math.round(Math.sin(a) * r);
                    i = ni;
                    j = nj;
                    if (!p.get(i, h, j).method_26215()) {
                        break;
                    }
                    r += 0.5;
                }
                // i2 and j2 lie 1.2 further along the same ray, one cell deeper into the wall.
                int i2 = CI + (int) Math.round(Math.cos(a) * (r + 1.2) * CR_I / CR_J);
                int j2 = (int) Math.round(Math.sin(a) * (r + 1.2));
                for (int dh = -1; dh <= 1; dh++) {
                    // Only rows where the hit cell is solid change. The hit cell becomes
                    // CLEAR_ICE, and the cell behind it becomes field_10174 in the middle row and
                    // CLEAR_ICE above and below.
                    if (!p.get(i, h + dh, j).method_26215()) {
                        p.set(i, h + dh, j, OpusBlocks.CLEAR_ICE.get());
                        p.set(i2, h + dh, j2, dh == 0 ? class_2246.field_10174 : OpusBlocks.CLEAR_ICE.get());
                    }
                }
            }
        }
    }

    /** The nest: a stepped mound at the back of the cathedral, ringed with bone ribs, with its hoard. */
    private static void nest(Plan p) {
        // ni = -74 puts the mound 16 behind CI, so its lowest tier spans i -82 to -66.
        int ni = -74;
        // three shrinking tiers form the mound
        for (int t = 0; t < 3; t++) {
            // The tiers shrink from 8 by 11 to 5.8 by 8 to 3.6 by 5, at CF + 1, CF + 2 and CF + 3,
            // and the top tier is field_10491.
            double ri = 8 - t * 2.2, rj = 11 - t * 3;
            for (int i = ni - 10; i <= ni + 10; i++) {
                for (int j = -12; j <= 12; j++) {
                    if (Math.pow((i - ni) / ri, 2) + Math.pow(j / rj, 2) <= 1) {
                        p.set(i, CF + 1 + t, j, t == 2 ? class_2246.field_10491.method_9564() : class_2246.field_10225.method_9564());
                        // Each tier clears the cell above itself. The next, smaller tier refills
                        // that cell where it reaches, so air is left over each tier's exposed rim.
                        p.set(i, CF + 2 + t, j, class_2246.field_10124);
                    }
                }
            }
        }
        for (int k = 0; k < 10; k++) {   // bone ribs around the mound
            // The ten angles start at 0.471 rad and step by 1.70π / 9, ending near 5.812 rad. The
            // 0.942 rad left open is centred on angle 0, the +i side, where the steps climb the
            // mound.
            double a = 0.47123889803846897 + k * Math.PI * 1.70 / 9;
            int i = ni + (int) Math.round(Math.cos(a) * 5.5), j = (int) Math.round(Math.sin(a) * 7.5);
            // Each rib has two bones at radius 5.5 by 7.5, at CF + 4 and CF + 5, and a tip at 4.2
            // by 6.0 at CF + 6, so it leans in over the mound.
            int ii = ni + (int) Math.round(Math.cos(a) * 4.2), jj = (int) Math.round(Math.sin(a) * 6.0);
            p.set(i, CF + 4, j, class_2246.field_10166);
            p.set(i, CF + 5, j, class_2246.field_10166);
            p.set(ii, CF + 6, jj, class_2246.field_10166);
        }
        // clutter heaped on top of the mound
        for (int k = 0; k < 40; k++) {
            int i = ni - 3 + p.rnd.method_43048(7), j = -4 + p.rnd.method_43048(9);
            int h = CF + 4;
            // Clutter climbs from CF + 4, just above the top tier, past anything already there. At
            // CF + 7 it stops and writes, whether the cell is free or not.
            while (!p.get(i, h, j).method_26215() && h < CF + 7) {
                h++;
            }
            int r = p.rnd.method_43048(10);
            p.set(i, h, j, r < 4 ? class_2246.field_10205 : r < 7 ? class_2246.field_33510 : r < 9 ? class_2246.field_10491 : class_2246.field_10234);
        }
        Scenes.container(p.level, p.rnd, p.at(ni - 5, CF + 4, -3),
                class_2246.field_10034.method_9564().method_11657(class_2741.field_12481, p.front), ResourceIds.TREASURE);
        Scenes.container(p.level, p.rnd, p.at(ni - 5, CF + 4, 3),
                class_2246.field_10034.method_9564().method_11657(class_2741.field_12481, p.front), ResourceIds.TREASURE);
        // The angle from p.front.method_10144 is divided by 22.5 into 16 steps, then 8 is added
        // and the result is masked with 15 (+ binds before &). An angle of 90 gives 4 + 8 = 12,
        // and -90 gives -4 + 8 = 4.
        p.set(ni - 7, CF + 4, 0, class_2246.field_10337.method_9564().method_11657(class_2741.field_12532, (int) (p.front.method_10144() / 22.5f) + 8 & 15));
        for (int t = 0; t < 3; t++) {   // steps up the front of the mound
            for (int j = -2; j <= 2; j++) {
                // The steps are two deep in i per tier: i -66 and -67, then -68 and -69, then -70
                // and -71. This matches the tier edges at 8, 5.8 and 3.6 out, across j -2 to 2.
                p.set(ni + 8 - (int) (t * 2.2), CF + 1 + t, j, class_2246.field_10225);
                p.set(ni + 7 - (int) (t * 2.2), CF + 1 + t, j, class_2246.field_10225);
            }
        }
    }

    /** A bone frieze along the cathedral wall, and a bone figure at its end. */
    private static void ancestor(Plan p) {
        // The frieze runs near h0 = CF + 6 = -6 along the +j side, for i from CI - 14 to CI + 10.
        int h0 = CF + 6;
        for (int i = CI - 14; i <= CI + 10; i++) {
            // sh swings 2 above and below h0, with a period of about 44 blocks along i.
            int sh = h0 + (int) Math.round(Math.sin((i - CI) / 7.0) * 2);   // the frieze undulates
            // The bone lands on the last air cell before the first solid one along +j. That solid
            // cell can be a column instead of the dome wall, as near i = -66.
            int j = wallJ(p, i, sh, 1);
            p.set(i, sh, j, class_2246.field_10166.method_9564()
                    .method_11657(class_2741.field_12496, p.front.method_10166()));
            // Ribs hang where i - CI is a multiple of 3, from CI - 12 to CI + 6, seven in all.
            if ((i - CI) % 3 == 0 && i < CI + 8) {  // ribs hanging down from the frieze
                for (int k = 1; k <= 5; k++) {
                    // Each rib drops 5 cells, stepping away from the wall by 1, then 2, and
                    // staying 2 out.
                    p.set(i, sh - k, j - (k < 3 ? k : 2), class_2246.field_10166);
                }
            }
        }
        // the figure at the end of the frieze
        int si = CI + 11;
        // The figure starts at si = CI + 11 = -47, one past the frieze's end, at the j that wallJ
        // finds at h0.
        int sj = wallJ(p, si, h0, 1);
        for (int di = 0; di <= 3; di++) {   // body
            for (int dj = -2; dj <= 0; dj++) {
                for (int dh = -1; dh <= 1; dh++) {
                    p.set(si + di, h0 + dh, sj + dj, class_2246.field_10166);
                }
            }
        }
        // The face replaces a body cell on the low-j side, away from the wall.
        p.set(si + 1, h0, sj - 2, class_2246.field_22110);   // the face
        for (int di = 4; di <= 6; di++) {   // arms flung out along the frieze
            // The arms extend the body three cells along +i: one row at h0 + 1, the other at h0 -
            // 2, one below the body.
            p.set(si + di, h0 + 1, sj - 1, class_2246.field_10166);
            p.set(si + di, h0 - 2, sj - 1, class_2246.field_10166);
        }
    }

    /** Walks from j = 0 in direction s and returns the last j before a non-air block (at most 40 out). */
    private static int wallJ(Plan p, int i, int h, int s) {
        // The start cell is not tested, and j + s is tested before each step, so j stays on air.
        // It returns 0 when the first neighbour is solid.
        int j = 0;
        while (Math.abs(j) < 40 && p.get(i, h, j + s).method_26215()) {
            j += s;
        }
        return j;
    }

    /** The ledge: a raised ice shelf at the front of the cathedral, with steps down to the floor. */
    private static void ledge(Plan p) {
        // lf = fh(-34) = -10 is the tunnel floor at its innermost slice, i = JUNC - 40, so the
        // shelf meets the tunnel at its level, two above CF.
        int lf = fh(-34);
        // the shelf, solid ice down to the cathedral floor
        for (int i = CI + 17; i <= CI + 25; i++) {
            for (int j = -6; j <= 6; j++) {
                // The shelf spans i -41 to -33 and j -6 to 6. It is banded ice from CF up, topped
                // with field_10225 at lf, and cleared four high above.
                for (int h = CF; h <= lf; h++) {
                    p.set(i, h, j, h == lf ? class_2246.field_10225.method_9564() : ice(p.rnd, i, h, j));
                }
                for (int h = lf + 1; h <= lf + 4; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
            }
        }
        for (int j = -6; j <= 6; j++) {
            // Along the inner edge, two cells in three get field_10384, except at j -6 and -5.
            if (p.rnd.method_43048(3) > 0 && j > -5) {
                p.set(CI + 17, lf + 1, j, class_2246.field_10384);
            }
        }
        // steps down to the cathedral floor along one side
        for (int k = 0; k <= lf - CF; k++) {
            // There are lf - CF + 1 = 3 step columns, at i -41, -42 and -43, topped at -10, -11
            // and -12. The last one is level with the cathedral floor, and each is cleared four
            // high.
            int i = CI + 17 - k;
            for (int j = -6; j <= -4; j++) {
                for (int h = CF; h <= lf - k; h++) {
                    p.set(i, h, j, class_2246.field_10225);
                }
                for (int h = lf - k + 1; h <= lf - k + 4; h++) {
                    p.set(i, h, j, class_2246.field_10124);
                }
            }
        }
        // The crystals stand near the shelf's far end, at i = CI + 24 = -34, with j = ±5.
        Lights.crystal(p, CI + 24, lf + 1, 5);
        Lights.crystal(p, CI + 24, lf + 1, -5);
    }
}

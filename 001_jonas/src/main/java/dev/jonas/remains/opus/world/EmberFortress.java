package dev.jonas.remains.opus.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_3730;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/** Ember fortress: a walled keep on a platform over a lava hollow, with the throne hall on an isle at the west end. */
final class EmberFortress {

    /**
     * R also fixes derived spots: the gate block spans R-4..R+4 in x, the causeway starts at R+5,
     * the east shelves at R+34, and the hollow rim starts sloping at R+20.
     */
    static final int R = 42;          // wall / gate radius
    static final int TI = -22, TR = 11;   // throne hall centre (x) and radius
    /**
     * Both radii are Euclidean distances from (TI, 0). yardLights keeps braziers TR + 11 = 22 out,
     * beyond the moat ring at 19.
     */
    static final int ISLE = 15, MOAT = 19;   // isle outer radius / moat ring

    private EmberFortress() {}

    private static class_2680 st(class_5819 rnd, class_2248... blocks) {
        // This picks by index, so a block listed twice (as on line 118) gets two of the indices
        // and twice the share.
        return blocks[rnd.method_43048(blocks.length)].method_9564();
    }

    /** Mostly plain, occasionally varied — the standard wall brick. */
    private static class_2680 brick(class_5819 rnd) {
        // k == 0 gives the rarest variant and k from 1 to 3 the second one. Every other k gives
        // the plain brick.
        int k = rnd.method_43048(20);
        return (k == 0 ? class_2246.field_23880 : k < 4 ? class_2246.field_23875 : class_2246.field_23874).method_9564();
    }

    /** Octagonal ("round") distance — rim work that follows the walls. */
    static double oct(double i, double j) {
        double a = Math.abs(i), b = Math.abs(j);
        // This is the larger of the Chebyshev distance and the L1 distance over √2, which traces
        // an octagon. Example: (10, 0) gives 10, but (10, 10) gives 20/√2 ≈ 14.14, so a diagonal
        // point reaches band 42 at about |i| = |j| = 29.7.
        return Math.max(Math.max(a, b), (a + b) / Math.sqrt(2.0));
    }

    /**
     * The order matters, because each step overwrites what earlier steps placed. hollow clears the
     * space first and the gatehouse cuts through the wall. isle lays the moat across the x = -3
     * end of the yard road, then its bridge repaves it. throneHall stands on the isle, and
     * yardLights runs after every building so it only finds ground left free.
     */
    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        class_2350 d = Grand.facing(level, rnd, c, "ember_fortress");
        Plan p = new Plan(level, rnd, c, d);
        hollow(p);
        platform(p);
        wall(p);
        gatehouse(p);
        causeway(p);
        yard(p);
        forges(p);
        barracks(p);
        pens(p);
        treasury(p);
        yardLights(p);
        isle(p);
        throneHall(p);
        // Occupants (folk) — the court in the throne hall, a crowd in the yard.
        Grand.folk(level, rnd, p.at(-28, 4, 0), "ember_king", 5);
        Grand.folk(level, rnd, p.at(-18, 0, 3), "ashen_warlord", 6);
        Grand.folk(level, rnd, p.at(-18, 0, -3), "ashen_pyromancer", 6);
        // Ten folk stand on a circle of radius 10 around the fire pit at x = 14, well outside its
        // 4.3 rim. k = 0, 3, 6 and 9 are pyromancers and the other six are warriors. Example: k =
        // 0 stands at (24, 0).
        for (int k = 0; k < 10; k++) {                                  // ring around the fire pit
            double a = Math.PI * 2 * k / 10;
            Grand.folk(level, rnd, p.at((int) Math.round(14 + 10 * Math.cos(a)), 0, (int) Math.round(10 * Math.sin(a))),
                    k % 3 == 0 ? "ashen_pyromancer" : "ashen_warrior", 10);
        }
        // x = 48 is just past the flame emblem at R + 5, on the first bay of the causeway.
        for (int s = -1; s <= 1; s += 2) {                              // by the gate
            Grand.folk(level, rnd, p.at(48, 0, s * 2), "ashen_warrior", 3);
        }
        // Lighting check over the named spots, ignoring sky light.
        Lights.noSky = true;
        Lights.check(p, "ember_fortress", -60, 80, -4, 30, -60, 60,
                new int[]{72, 0, 0}, "gate", new int[]{42, 0, 0}, "yard", new int[]{20, 0, 0},
                "forge", new int[]{8, 0, -26}, "barracks", new int[]{14, 0, 24}, "pens", new int[]{-6, 0, 28},
                "treasury", new int[]{-6, 0, -29}, "throne", new int[]{-22, 0, 0}, "dais", new int[]{-29, 3, 0},
                "stair0", new int[]{28, 2, 15}, "stair6", new int[]{33, 8, 15}, "stairtop", new int[]{39, 13, 15},
                "rail", new int[]{41, 13, 15}, "wallwalk", new int[]{39, 13, 20});
        // This is reset so any later check counts sky light again.
        Lights.noSky = false;
    }

    // =========================================================================================================== ground
    private static void hollow(Plan p) {
        // The clearing reaches 98 so it covers the east shelves (x 76..94) and the causeway end at
        // 78.
        int out = 98;
        for (int i = -out; i <= out; i++) {
            for (int j = -out; j <= out; j++) {
                // The sine term wobbles the rim by up to 2.5 blocks, so the hollow edge is not a
                // perfect circle.
                double dd = Math.hypot(i, j) + Math.sin(i * 0.31 + j * 0.17) * 2.5;
                if (dd > out) continue;
                // R + 20 = 62 matches the dd < 62 test, so the slope starts at 40. Example: dd =
                // 80 gives 40 - (int) 19.8 = 21, and dd = 98 gives 40 - 39 = 1.
                int top = dd < 62 ? 40 : 40 - (int) ((dd - R - 20) * 1.1);   // rim shelves down toward the edge
                for (int y = -1; y <= top; y++) p.set(i, y, j, class_2246.field_10124);
                for (int y = -8; y <= -2; y++) p.set(i, y, j, class_2246.field_10164);
                // y = -9 is the floor that the platform pillars and causeway piers reach down to.
                p.set(i, -9, j, class_2246.field_22091);
            }
        }
        // Shelves stepping down to the east.
        for (int i = R + 34; i <= R + 52; i++) for (int j = -22; j <= 22; j++) {
            // (i - R - 38) is an int divided by 2.5, then truncated. Example: every i up to 80
            // gives top -1, and i = 94 gives 14 / 2.5 = 5.6, so top 4. Rows with |j| > 14 sit one
            // lower.
            int top = -1 + (int) Math.max(0, (i - R - 38) / 2.5) - (Math.abs(j) > 14 ? 1 : 0);
            for (int y = -9; y <= top; y++) p.set(i, y, j, y == top ? st(p.rnd, class_2246.field_23869, class_2246.field_22091, class_2246.field_23869) : class_2246.field_22091.method_9564());
        }
    }

    private static void platform(Plan p) {
        for (int i = -46; i <= 46; i++) {
            for (int j = -46; j <= 46; j++) {
                double o = oct(i, j);
                if (o > 45) continue;
                // Java % keeps the sign, but the != 0 test gives the same result for negative i
                // and j. The grid lines therefore fall on every multiple of 4 on both sides of the
                // centre.
                p.set(i, -1, j, (i % 4 != 0 && j % 4 != 0) ? st(p.rnd, class_2246.field_23873, class_2246.field_23873, class_2246.field_23869) : class_2246.field_23874.method_9564());
                p.set(i, -2, j, class_2246.field_23869);
                // This replaces the block just set at y = -2 on the outermost ring with a stair
                // turned away from the centre by outward().
                if (o > 44) p.set(i, -2, j, Plan.stair(class_2246.field_23878, outward(p, i, j), true));   // outboard rim
                boolean pillar = (Math.floorMod(i, 6) == 0 && Math.floorMod(j, 6) == 0) || (o > 43 && Math.floorMod(i + j, 5) == 0);
                if (pillar) for (int y = -9; y <= -3; y++)
                    p.set(i, y, j, y == -3 ? class_2246.field_23151.method_9564() : class_2246.field_22091.method_9564());
            }
        }
    }

    private static class_2350 outward(Plan p, int i, int j) {
        // The larger axis decides. On a diagonal, where |i| == |j|, the x axis wins.
        if (Math.abs(i) >= Math.abs(j)) return i > 0 ? p.front : p.back();
        return j > 0 ? p.right : p.left();
    }

    // ==================================================================================================== the outer wall
    private static void wall(Plan p) {
        // Wall band between octagonal distances 40 and 43: crenellations on the outer edge, a parapet on the inner one.
        for (int i = -44; i <= 44; i++) for (int j = -44; j <= 44; j++) {
            double o = oct(i, j);
            if (o < 40 || o > 43) continue;
            // The bands are: outer 42 < o ≤ 43, parapet 40 ≤ o < 41, and between them only the
            // walk surface at y = 12.
            boolean outer = o > 42;
            // This fills the full height first, and y = 9 and y = 12 are then overwritten, so this
            // line must come before them.
            for (int y = 0; y <= 11; y++) p.set(i, y, j, brick(p.rnd));
            p.set(i, 9, j, outer ? class_2246.field_23880.method_9564() : brick(p.rnd));
            p.set(i, 12, j, outer ? class_2246.field_23874.method_9564() : class_2246.field_23873.method_9564());
            if (outer) {
                p.set(i, 13, j, class_2246.field_23874);
                if (Math.floorMod(i + j, 3) != 0) p.set(i, 14, j, class_2246.field_23874);   // rough crenelations, with gaps
                else p.set(i, 14, j, class_2246.field_10124);
            } else {
                if (o < 41) p.set(i, 13, j, class_2246.field_23879);   // parapet on the inner face
                else p.set(i, 13, j, class_2246.field_10124);
            }
            p.set(i, 15, j, class_2246.field_10124); p.set(i, 16, j, class_2246.field_10124);     // keep the walkway clear
        }
        // Buttresses along the inner face, every other step.
        for (int k = 0; k < 64; k++) {
            double a = Math.PI * 2 * k / 64.0;
            // Buttresses follow a circle of radius 39, just inside the wall band at 40. Only even
            // k is used, so 32 of the 64 positions get one.
            int i = (int) Math.round(Math.cos(a) * 39), j = (int) Math.round(Math.sin(a) * 39);
            if (i > 32 && Math.abs(j) < 10) continue;                    // leave the gate sides open
            if (k % 2 != 0) continue;
            for (int y = 0; y <= 8; y++) p.set(i, y, j, y == 8 ? class_2246.field_23877.method_9564() : class_2246.field_23874.method_9564());
        }
        // Corner towers; every other one carries a spire.
        for (int k = 0; k < 8; k++) {
            double a = Math.PI * 2 * k / 8.0 + Math.PI / 8;
            // R / cos(π/8) ≈ 45.46 is the distance to a corner of the octagon, and the π/8 offset
            // aims at those corners. Example: k = 0 gives a tower at (42, 17).
            double rr = R / Math.cos(Math.PI / 8);
            int ci = (int) Math.round(Math.cos(a) * rr), cj = (int) Math.round(Math.sin(a) * rr);
            tower(p, ci, cj, 5, 22, k % 2 == 0);
        }
        // Stairs up to the wall walk on both sides of the gate.
        for (int s = -1; s <= 1; s += 2) for (int k = 0; k <= 12; k++) {
            // Each flight rises one block per step from x = 27 to 39. It is three wide at z =
            // ±14..±16 and reaches y = 12 to meet the wall walk surface.
            int i = 27 + k, j = s * 14;
            for (int dj = 0; dj <= 2; dj++) {
                int jj = j + s * dj;
                for (int y = 0; y < k; y++) p.set(i, y, jj, class_2246.field_23874);
                if (k < 12) p.set(i, k, jj, Plan.stair(class_2246.field_23878, p.front, false));
                else {
                    p.set(i, 12, jj, class_2246.field_23873);                 // landing
                    // This clears up to three parapet blocks beyond the landing so the flight
                    // opens onto the walk.
                    for (int di = 1; di <= 3; di++) if (p.get(i + di, 13, jj).method_27852(class_2246.field_23879)) p.set(i + di, 13, jj, class_2246.field_10124);
                }
                // The clearance is limited to oct < 40 so it never cuts into the wall band.
                for (int y = k + 1; y <= k + 3; y++) if (oct(i, jj) < 40) p.set(i, y, jj, class_2246.field_10124);   // head clearance
            }
        }
    }

    /** Tower centred at (ci, cj): hollow shaft with a floor at wall-walk level, crenellated top and a brazier. */
    private static void tower(Plan p, int ci, int cj, int r, int h, boolean spire) {
        for (int i = -r - 1; i <= r + 1; i++) for (int j = -r - 1; j <= r + 1; j++) {
            // Scaling by 0.96 rounds the footprint, and the loop runs to r + 1 to cover the larger
            // shape. Example with r = 5: (4, 4) has oct 5.66, scaled to 5.43, and is kept. (6, 0)
            // scales to 5.76 and is not.
            double o = oct(i, j) * 0.96;
            if (o > r + 0.5) continue;
            boolean edge = o > r - 1;
            for (int y = -1; y <= h; y++)
                p.set(ci + i, y, cj + j, (edge || y == h || y == 12 || y == -1) ? brick(p.rnd) : class_2246.field_10124.method_9564());
            if (edge && (i == 0 || j == 0)) for (int y : new int[]{6, 17})
                p.set(ci + i, y, cj + j, class_2246.field_10576);    // barred windows
            if (edge) {                                          // crenellated top
                p.set(ci + i, h + 1, cj + j, class_2246.field_23874);
                if (Math.floorMod(i + j, 2) == 0) p.set(ci + i, h + 2, cj + j, class_2246.field_23874);
            }
            if (edge) for (int y = h - 2; y <= h - 1; y++)
                if (Math.floorMod(i * 3 + j, 4) == 0) p.set(ci + i, y, cj + j, class_2246.field_23880);
        }
        // Open the wall walk through the tower.
        for (int y = 13; y <= 15; y++) for (int i = -r; i <= r; i++) for (int j = -r; j <= r; j++) {
            // This tests the global oct of each block, so only the part inside 40.3..42.7 is
            // opened, which is the wall band where the walk passes.
            double o = oct(ci + i, cj + j);
            if (Math.abs(o - 41.5) < 1.2 && oct(i, j) <= r) p.set(ci + i, y, cj + j, class_2246.field_10124);
        }
        for (int i = -r + 1; i <= r - 1; i++) for (int j = -r + 1; j <= r - 1; j++)
            if (oct(i, j) * 0.96 <= r - 1) p.set(ci + i, 12, cj + j, class_2246.field_23873);
        Lights.brazier(p, ci, h + 1, cj, class_2246.field_23874.method_9564());
        p.set(ci, 13, cj, class_2246.field_22110);
        if (spire) {                                       // spire with a gold tip
            for (int y = 0; y < 8; y++) {
                // Integer division steps the spire: y 0..2 is 5×5, y 3..5 is 3×3, and y 6..7 is
                // one block. It is offset 3 in x so the brazier at the tower centre stays clear.
                int rr = Math.max(0, 2 - y / 3);
                for (int i = -rr; i <= rr; i++) for (int j = -rr; j <= rr; j++)
                    p.set(ci + i + 3, h + 2 + y, cj + j, y >= 6 ? class_2246.field_10205.method_9564() : class_2246.field_23874.method_9564());
            }
            // The tip sits at h + 10, one above the spire's last layer at h + 9.
            p.set(ci + 3, h + 10, cj, class_2246.field_27171);
        }
        // Lava beacon on the outer face, except on the gate side.
        double a = Math.atan2(cj, ci);
        int si = ci + (int) Math.round(Math.cos(a) * (r + 1)), sj = cj + (int) Math.round(Math.sin(a) * (r + 1));
        // ci < 36 leaves out the two corner towers at x = 42 and the gatehouse towers, all of
        // which are on the gate side.
        if (ci < R - 6) {
            p.set(si, 16, sj, class_2246.field_23877);
            p.set(si, 17, sj, class_2246.field_10164);
        }
    }

    // ========================================================================================================= gatehouse
    private static void gatehouse(Plan p) {
        // Towers at z = ±8 with r = 5 reach z = ±3, so the passage block below overwrites their
        // inner edge.
        for (int s = -1; s <= 1; s += 2) tower(p, R, s * 8, 5, 20, false);
        // The passage cut through the square wall block (x 38..46).
        for (int i = R - 4; i <= R + 4; i++) for (int j = -4; j <= 4; j++) {
            for (int y = 0; y <= 17; y++) {
                // The passage is five wide with an arched top: |j| ≤ 1 is open to y = 6, and |j| =
                // 2 to y = 5.
                boolean passage = Math.abs(j) <= 2 && y <= 6 - (Math.abs(j) == 2 ? 1 : 0);
                p.set(i, y, j, passage ? class_2246.field_10124.method_9564()
                        : (y >= 15 ? ((Math.floorMod(j, 2) == 0 && y == 17) ? class_2246.field_10124.method_9564() : class_2246.field_23874.method_9564())
                        : brick(p.rnd)));
            }
        }
        for (int i = R - 4; i <= R + 4; i++) for (int j = -2; j <= 2; j++) p.set(i, -1, j, class_2246.field_23874);   // flush floor
        // Portcullis bars across the passage.
        for (int j = -2; j <= 2; j++) {
            // The bars at x = 44 hang at y = 5..6, leaving the lower passage open.
            p.set(44, 6, j, class_2246.field_10576); p.set(44, 5, j, class_2246.field_10576); p.set(41, 7, j, class_2246.field_10576);
        }
        // The flame emblem above the gate.
        int[][] flame = {{0,0},{1,0},{2,0},{3,0},{1,-1},{2,-1},{1,1},{2,1},{4,0},{3,1},{5,0}};
        // f[0] is the height above y = 9 and f[1] the z offset. Rows 0..1, 2..3 and 4..5 each take
        // their own block, so the flame spans y 9..14.
        for (int[] f : flame) p.set(R + 5, 9 + f[0], f[1], f[0] < 2 ? class_2246.field_10205 : (f[0] < 4 ? class_2246.field_23880 : class_2246.field_9986));
        for (int y = 8; y <= 15; y++) { p.set(R + 5, y, -3, class_2246.field_23879); p.set(R + 5, y, 3, class_2246.field_23879); }
        for (int s = -1; s <= 1; s += 2) {
            Lights.sconce(p, R - 4, 3, s * 2);                          // inside the passage
            Lights.sconce(p, R + 4, 3, s * 2);
            Lights.brazier(p, R + 6, 0, s * 4, class_2246.field_23874.method_9564());   // flank the gate
        }
    }

    // ========================================================================================================= causeway
    private static void causeway(Plan p) {
        int i0 = R + 5, i1 = 78;
        for (int i = i0; i <= i1; i++) {
            // Every 5th block a deep pier with a brazier post; the underside arches between the piers.
            int bay = Math.floorMod(i - i0, 5);
            for (int j = -4; j <= 4; j++) {
                p.set(i, -1, j, Math.abs(j) == 4 ? class_2246.field_23874.method_9564()
                        : (Math.abs(j) == 0 ? class_2246.field_9986.method_9564() : class_2246.field_23873.method_9564()));
                if (Math.abs(j) == 4) p.set(i, 0, j, bay == 0 ? class_2246.field_23874.method_9564() : class_2246.field_23879.method_9564());
                // From bay = (i - 47) mod 5, the drop per bay runs 8, 2, 1, 1, 2. Example: bay 1
                // has sin 36° ≈ 0.588, giving round(1.03) + 1 = 2. A pier with drop 8 fills y =
                // -9..-2, down to the hollow floor.
                int drop = (bay == 0
                        ? 8 : (int) Math.round(2.5 - 2.5 * Math.sin(Math.PI * bay / 5)) + 1);   // arch between the piers
                for (int y = -1 - drop; y <= -2; y++) p.set(i, y, j, class_2246.field_23874);
            }
            // Piers fall at x = 47, 52, ..., 77, and each gets a post and a brazier on both
            // parapets.
            if (bay == 0) for (int s = -1; s <= 1; s += 2) {
                p.set(i, 1, s * 4, class_2246.field_23874);
                Lights.brazier(p, i, 2, s * 4, class_2246.field_23874.method_9564());
            }
        }
        // Guardian statues at the outer end.
        for (int s = -1; s <= 1; s += 2) giant(p, i1 - 2, s * 7, s);
    }

    private static void giant(Plan p, int gi, int gj, int side) {
        for (int di = -1; di <= 1; di++) for (int dj = -2; dj <= 2; dj++) p.set(gi + di, -1, gj + dj, class_2246.field_23874);
        // Legs, body and shoulders.
        for (int y = 0; y <= 8; y++) for (int dj = -1; dj <= 1; dj++) {
            // At the centre, y ≤ 2 is skipped to part the legs. Off the centre, y ≥ 7 is skipped
            // to narrow the top.
            if ((y <= 2 && dj == 0) || (y >= 7 && dj != 0)) continue;   // legs apart, narrow top
            p.set(gi, y, gj + dj, y == 5 ? class_2246.field_23880.method_9564() : class_2246.field_23873.method_9564());
        }
        p.set(gi, 8, gj, class_2246.field_23879);
        for (int dj = -1; dj <= 1; dj += 2) p.set(gi, 6, gj + dj * 2, class_2246.field_23873);   // arms
        for (int y = 0; y <= 4; y++) p.set(gi + 1, y, gj, y == 4 ? class_2246.field_10205.method_9564() : class_2246.field_23985.method_9564());   // spear
        p.set(gi + 1, 4, gj - 1, class_2246.field_23864.method_9564());
        p.set(gi, 7, gj, class_2246.field_22423);
    }

    // ================================================================================================ the ash yard
    private static void yard(Plan p) {
        // Paved road from the throne isle to the gate.
        for (int i = -3; i <= R - 3; i++) for (int j = -2; j <= 2; j++)
            p.set(i, -1, j, Math.abs(j) == 2 ? class_2246.field_23874 : class_2246.field_9986);
        // Fire pit at x=14, z=0.
        int fi = 14;
        // The pit has three rings by distance: the core inside 2.3, a band out to 3.3, and a rim
        // out to 4.3.
        for (int i = -4; i <= 4; i++) for (int j = -4; j <= 4; j++) {
            double r = Math.hypot(i, j);
            if (r > 4.3) continue;
            p.set(fi + i, -1, j, class_2246.field_23874);
            if (r > 3.3) p.set(fi + i, 0, j, class_2246.field_23879);
            else if (r > 2.3) p.set(fi + i, 0, j, class_2246.field_23880);
            else { p.set(fi + i, 0, j, class_2246.field_10164); p.set(fi + i, -1, j, class_2246.field_23874); }
        }
        for (int y = 1; y <= 4; y++) p.set(fi, y, 0, y == 4 ? class_2246.field_10205 : class_2246.field_23879);
        // Two rows of posts beside the fire pit.
        for (int k = 0; k < 4; k++) {
            int i = 22 + k * 4, j = 10;
            p.set(i, 0, j, class_2246.field_23879); p.set(i, 1, j, class_2246.field_10359); p.set(i, 2, j, class_2246.field_22422);
            p.set(i, 0, j + 4, class_2246.field_23879); p.set(i, 1, j + 4, class_2246.field_23879); p.set(i, 2, j + 4, class_2246.field_10481);
        }
        // Lantern posts along the road.
        for (int i = 2; i <= 36; i += 7) for (int s = -1; s <= 1; s += 2) {
            p.set(i, 0, s * 4, class_2246.field_23879); p.set(i, 1, s * 4, class_2246.field_23879); p.set(i, 2, s * 4, class_2246.field_16541);
        }
        // Braziers in a grid over the yard, wherever the ground is free.
        for (int i = -2; i <= 34; i += 6) for (int j = -16; j <= 16; j += 8) {
            // This skips the road strip, anything past oct 37, any spot already built over, and
            // ground below that fails method_51366.
            if (Math.abs(j) < 6 || oct(i, j) > 37 || !p.get(i, 0, j).method_26215()
                    || !p.get(i, 1, j).method_26215() || !p.get(i, -1, j).method_51366()) continue;
            Lights.brazier(p, i, 0, j, class_2246.field_23874.method_9564());
        }
        // ...plus a perimeter ring out toward the walls.
        for (int k = 0; k < 12; k++) {
            // The 0.3 offset turns the ring off the axes, away from the road and gate. Unlike the
            // grid, it only checks that two blocks are open.
            double a = Math.PI * 2 * k / 12 + 0.3;
            int i = (int) Math.round(Math.cos(a) * 36), j = (int) Math.round(Math.sin(a) * 36);
            if (p.get(i, 0, j).method_26215() && p.get(i, 1, j).method_26215())
                Lights.brazier(p, i, 0, j, class_2246.field_23874.method_9564());
        }
    }

    /** Chain column from h upward, through at most 14 blocks of air. */
    static void chain(Plan p, int i, int h, int j) {
        // The chain stops at the first non-air block or after 14 blocks. If (i, h, j) is already
        // taken, nothing is placed.
        for (int y = h; y < h + 14 && p.get(i, y, j).method_26215(); y++) p.set(i, y, j, class_2246.field_23985);
    }

    // ========================================================================================================= buildings
    /** Hall shell with pillared walls, barred windows and a gabled roof along the long axis (x: i0..i1, z: j0..j1).
     *  Doors open in the +z wall when doorSide > 0, otherwise in the -z wall. */
    private static void hall(Plan p, int i0, int i1, int j0, int j1, int wh, int doorSide) {
        // These are integer halves. For the forges, j -34..-20 gives jc = -27 and half = 7.
        int jc = (j0 + j1) / 2, half = (j1 - j0) / 2;
        for (int i = i0; i <= i1; i++) for (int j = j0; j <= j1; j++) {
            boolean edge = i == i0 || i == i1 || j == j0 || j == j1;
            boolean corner = (i == i0 || i == i1) && (j == j0 || j == j1);
            p.set(i, -1, j, edge ? class_2246.field_23874 : class_2246.field_23873);
            for (int y = 0; y <= wh; y++) {
                class_2680 wall = corner || (edge && (Math.floorMod(i - i0, 5) == 0 && (j == j0 || j == j1))) ? class_2246.field_23151.method_9564()
                        : (y == 0 ? class_2246.field_23880.method_9564() : brick(p.rnd));
                p.set(i, y, j, edge ? wall : class_2246.field_10124.method_9564());
            }
            // Windows in the walls.
            if (((j == j0 || j == j1) && Math.floorMod(i - i0, 5) == 2) || ((i == i0 || i == i1) && Math.abs(j - jc) == 2)) {
                for (int y = 3; y <= 5; y++) p.set(i, y, j, class_2246.field_10576);
            }
        }
        // Gabled roof (ridge along x).
        for (int i = i0 - 1; i <= i1 + 1; i++) for (int dj = -half - 1; dj <= half + 1; dj++) {
            // Roof height falls one block per block out from the ridge. For the forges (wh 8, half
            // 7) the ridge is at y = 17 and the eaves at y = 9.
            int y = wh + 1 + (half + 1 - Math.abs(dj));
            int j = jc + dj;
            if (dj == 0) p.set(i, y, j, class_2246.field_23877);
            else p.set(i, y, j, Plan.stair(class_2246.field_23878, dj < 0 ? p.right : p.left(), false));
            if (i == i0 || i == i1) for (int yy = wh + 1; yy < y; yy++) p.set(i, yy, j, class_2246.field_23874);   // gable end
            if (dj != 0 && i > i0 && i < i1 && i > i0 - 1) p.set(i, y - 1, j, Plan.stair(class_2246.field_23878, dj < 0 ? p.left() : p.right, true));
        }
        // Door openings in the long wall on the door side.
        int dj = doorSide > 0 ? j1 : j0;
        // Door centres start at i0 + 4 and repeat every 8 while they stay ≤ i1 - 3. Each door is 3
        // wide and 4 high. Example: the treasury (i0 -16, i1 -2) gets only one door, at x = -12.
        for (int i = i0 + 4; i <= i1 - 3; i += 8)
            for (int di = -1; di <= 1; di++) for (int y = 0; y <= 3 - (Math.abs(di) == 1 ? 0 : 0); y++)
                p.set(i + di, y, dj, class_2246.field_10124);
    }

    // ================================================================================================== the forges
    private static void forges(Plan p) {
        // x: -6..22, z: -34..-20.
        int i0 = -6, i1 = 22, j0 = -34, j1 = -20;
        hall(p, i0, i1, j0, j1, 8, 1);
        // Four forge bays along the back wall: a lit furnace, a chimney stack, and an anvil in front.
        for (int k = 0; k < 4; k++) {
            // Bays fall at x = -2, 5, 12 and 19.
            int hi = i0 + 4 + k * 7;
            for (int di = -2; di <= 2; di++) {                        // lava bed behind bars against the wall
                p.set(hi + di, -1, j0 + 1, class_2246.field_10164);
                p.set(hi + di, 0, j0 + 1, class_2246.field_10576);
                for (int y = 4; y <= 6; y++) p.set(hi + di, y, j0 + 1, y == 4 ? Plan.stair(class_2246.field_23878, p.right, true) : class_2246.field_23874.method_9564());
            }
            p.set(hi, 1, j0 + 1, Plan.facing(class_2246.field_16333, p.right).method_11657(class_2741.field_12548, true)); // lit furnace
            p.set(hi - 1, 1, j0 + 1, class_2246.field_23874); p.set(hi + 1, 1, j0 + 1, class_2246.field_23874);      // hearth stones flanking the furnace
            // The stack ends at y = 18, one above the forge roof ridge at 17.
            for (int y = 7; y <= 18; y++) { p.set(hi, y, j0 + 1, y == 18 ? Extras.chimneyTop("deepslate") : class_2246.field_23874.method_9564()); }
            for (int y = 7; y <= 17; y++) { p.set(hi - 1, y, j0 + 1, class_2246.field_23874); p.set(hi + 1, y, j0 + 1, class_2246.field_23874); }   // widen the flue above the roofline
            p.set(hi, 0, j0 + 4, Plan.facing(class_2246.field_10535, p.front));
            p.set(hi + 2, 0, j0 + 4, k % 2 == 0 ? class_2246.field_27098.method_9564()
                    : class_2246.field_27097.method_9564().method_11657(class_2741.field_12513, 3));
            p.set(hi - 2, 0, j0 + 4, k % 2 == 0 ? class_2246.field_16329 : class_2246.field_16337);
        }
        // Central cauldron under a hanging chain.
        int ci = (i0 + i1) / 2, cj = (j0 + j1) / 2 + 1;
        for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++)
            p.set(ci + di, 0, cj + dj, (Math.abs(di) + Math.abs(dj) == 2) ? class_2246.field_23879.method_9564() : class_2246.field_23880.method_9564());
        p.set(ci, 1, cj, class_2246.field_27098);
        for (int y = 2; y <= 11; y++) chain(p, ci, y, cj);
        // Material stacks along the front wall.
        for (int k = 0; k < 8; k++) {
            // k 0..3 give x -3, -1, 1, 3, and k 4..7 jump 8 further to 13..19, leaving the
            // cauldron at x = 8 clear. z alternates between j1 - 2 and j1 - 3.
            int i = i0 + 3 + k * 2 + (k > 3 ? 8 : 0), j = j1 - 2 - (k % 2);
            if (Math.abs(i - ci) >= 3) p.set(i, 0, j, k % 3 == 0 ? class_2246.field_10205 : (k % 3 == 1 ? class_2246.field_33510 : class_2246.field_16328));
        }
        Scenes.container(p.level, p.rnd, p.at(i1 - 2, 0, j1 - 1), Plan.facing(class_2246.field_10034, p.left()), ResourceIds.CAMP_ORC);
        Scenes.container(p.level, p.rnd, p.at(i0 + 2, 0, j1 - 1), Plan.facing(class_2246.field_10034, p.left()), ResourceIds.CAMP_ORC);
        // Hanging lanterns down the middle, sconces on the front wall.
        for (int i = i0 + 3; i <= i1 - 3; i += 4) {
            chain(p, i, 7, cj); p.set(i, 6, cj, class_2246.field_16541.method_9564().method_11657(class_2741.field_16561, true));
            Lights.sconce(p, i, 3, j1 - 1);
        }
    }

    // ============================================================================================== the barracks
    private static void barracks(Plan p) {
        int i0 = 4, i1 = 26, j0 = 19, j1 = 31;   // x 4..26, z 19..31
        hall(p, i0, i1, j0, j1, 7, -1);   // doors in the -z wall
        // A row of bunks along the back wall, each with a chest beside it.
        for (int i = i0 + 2; i <= i1 - 2; i += 3) {
            // With a step of 3, i alternates even and odd, so the two blocks alternate.
            p.bed(i, 0, j1 - 2, p.right, i % 2 == 0 ? class_2246.field_10069 : class_2246.field_10461);
            if (i + 1 < i1) Scenes.container(p.level, p.rnd, p.at(i + 1, 0, j1 - 1), Plan.facing(class_2246.field_10034, p.left()), ResourceIds.CAMP_ORC);
        }
        // Long table down the middle with benches on both sides.
        for (int i = i0 + 4; i <= i1 - 4; i++) {
            p.set(i, 0, 24, class_2246.field_23877.method_9564().method_11657(class_2741.field_12485, class_2771.field_12679));
            p.set(i, 0, 23, Plan.stair(class_2246.field_23870, p.left(), false));
            p.set(i, 0, 25, Plan.stair(class_2246.field_23870, p.right, false));
            if (i % 3 == 0) p.set(i, 1, 24, p.rnd.method_43056() ? class_2246.field_27099 : class_2246.field_42752);
        }
        for (int s = 0; s < 2; s++) {   // armour stands at either end of the hall
            // Stands go at x = 5 and 25, each at z = 21 and 27, facing inward.
            int i = s == 0 ? i0 + 1 : i1 - 1;
            armour(p, i, 0, 21, s == 0 ? p.front : p.back());
            armour(p, i, 0, 27, s == 0 ? p.front : p.back());
        }
        for (int i = i0 + 5; i <= i1 - 5; i += 8) {
            chain(p, i, 6, 24); p.set(i, 5, 24, OpusBlocks.CHANDELIER.get());
        }
        // Hanging lanterns along both long walls.
        for (int i = i0 + 2; i <= i1 - 2; i += 4) {
            for (int j : new int[]{j0 + 2, j1 - 3}) {
                chain(p, i, 6, j);
                p.set(i, 5, j, class_2246.field_16541.method_9564().method_11657(class_2741.field_16561, true));
            }
        }
    }

    /** An armour stand at (i, y, j) facing the given direction, in full gear with a sword. */
    private static void armour(Plan p, int i, int y, int j, class_2350 facing) {
        class_1531 stand = class_1299.field_6131.method_5883(p.level.method_8410(), class_3730.field_16471);
        // The entity factory can return null, and then no stand is placed.
        if (stand == null) return;
        class_2338 at = p.at(i, y, j);
        // The +0.5 centres the stand on the block, and the yaw comes from the facing.
        stand.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, facing.method_10144(), 0.0F);
        stand.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8862));
        stand.method_5673(class_1304.field_6174, new class_1799(class_1802.field_22028));
        stand.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8416));
        stand.method_5673(class_1304.field_6166, new class_1799(class_1802.field_22030));
        stand.method_5673(class_1304.field_6173, new class_1799(class_1802.field_8825));
        // The stand is added to the level only after all five slots are filled.
        p.level.method_8649(stand);
    }

    // ============================================================================================= the beast pens
    private static void pens(Plan p) {
        int i0 = -16, i1 = 0, j0 = 24, j1 = 34;  // x -16..0, z 24..34
        hall(p, i0, i1, j0, j1, 6, -1);   // doors in the -z wall
        // Barred front of the stalls.
        for (int i = i0 + 1; i <= i1 - 1; i++) for (int y = 0; y <= 3; y++) {
            // Pillars fall at x = -12, -8 and -4 along the bars.
            p.set(i, y, j1 - 4, Math.floorMod(i - i0, 4) == 0 ? class_2246.field_23874.method_9564() : class_2246.field_10576.method_9564());
        }
        // Bodies go at x = -14, -10, -6 and -2, between those pillars and behind the bars at z =
        // 30.
        for (int i = i0 + 2; i <= i1 - 2; i += 4) {
            Scenes.body(p.level, p.rnd, p.at(i, 0, j1 - 2), p.left(), CorpseStage.TATTERED, CauseOfDeath.STARVED, Mount.WALL, null, null, "ashen", 0.5f);
            chain(p, i + 1, 2, j1 - 1); chain(p, i + 1, 3, j1 - 1);   // chains on the back wall
        }
        // A lit fire near the doors.
        p.set((i0 + i1) / 2, 0, j0 + 2, class_2246.field_23860.method_9564().method_11657(class_3922.field_17352, true));
        for (int i = i0 + 2; i <= i1 - 2; i += 4) {
            Lights.sconce(p, i, 3, j0 + 1);
            chain(p, i, 5, j0 + 4);
            p.set(i, 4, j0 + 4, class_2246.field_22110.method_9564().method_11657(class_2741.field_16561, true));
        }
    }

    // ===================================================================================================== treasury
    private static void treasury(Plan p) {
        int i0 = -16, i1 = -2, j0 = -36, j1 = -24;   // x -16..-2, z -36..-24
        hall(p, i0, i1, j0, j1, 6, 1);
        // Reface the walls in one block, filling the windows; the door openings stay open.
        for (int i = i0; i <= i1; i++) for (int j = j0; j <= j1; j++) {
            if (!(i == i0 || i == i1 || j == j0 || j == j1)) continue;
            // Only non-air blocks are replaced, so the door hall() cut at x = -12 stays open.
            for (int y = 0; y <= 6; y++) if (!p.get(i, y, j).method_26215()) p.set(i, y, j, class_2246.field_23880);
        }
        // Barred partition inside the entrance, with a door.
        int gi = (i0 + i1) / 2;
        // The partition runs along z = -27, with a two-high gap at gi = -9 for the door.
        for (int i = i0 + 1; i <= i1 - 1; i++) for (int y = 0; y <= 3; y++)
            p.set(i, y, j1 - 3, i == gi && y < 2 ? class_2246.field_10124 : class_2246.field_10576);
        p.door(gi, 0, j1 - 3, p.right, class_2246.field_9973);
        // Lever on a post beside the door.
        p.set(gi + 1, 1, j1 - 2, class_2246.field_10363.method_9564()
                .method_11657(class_2741.field_12555, class_2738.field_12475)
                .method_11657(class_2741.field_12481, p.right));
        p.set(gi + 1, 0, j1 - 2, class_2246.field_23874);
        // Heaps of gold and raw ore, stacked where they land.
        for (int k = 0; k < 26; k++) {
            int i = i0 + 1 + p.rnd.method_43048(i1 - i0 - 1), j = j0 + 1 + p.rnd.method_43048(j1 - j0 - 5);
            // This climbs over blocks already placed, but never above y = 3. At y = 3 it replaces
            // whatever is there.
            int y = 0; while (!p.get(i, y, j).method_26215() && y < 3) y++;
            p.set(i, y, j, p.rnd.method_43048(3) == 0 ? class_2246.field_33510 : class_2246.field_10205);
        }
        Scenes.container(p.level, p.rnd, p.at((i0 + i1) / 2, 0, j0 + 1), Plan.facing(class_2246.field_10034, p.right), ResourceIds.TREASURE);
        Lights.sconce(p, i0 + 1, 3, j1 - 1); Lights.sconce(p, i1 - 1, 3, j1 - 1);
        Lights.sconce(p, (i0 + i1) / 2, 4, j0 + 1);
    }

    /** Braziers on free ground across the yard, and sconces along the inner face of the wall. */
    private static void yardLights(Plan p) {
        for (int i = -38; i <= 36; i += 7) for (int j = -38; j <= 38; j += 7) {
            // This skips the road strip, spots past oct 38, and anything within TR + 11 = 22 of
            // the throne hall centre, which covers the isle and moat.
            if (Math.abs(j) < 5 || oct(i, j) > 38 || Math.hypot(i - TI, j) < TR + 11) continue;
            boolean free = true;   // 3x3 of open air over solid ground
            for (int di = -1; di <= 1 && free; di++) for (int dj = -1; dj <= 1 && free; dj++)
                if (!p.get(i + di, 0, j + dj).method_26215() || !p.get(i + di, 1, j + dj).method_26215()
                        || !p.get(i + di, -1, j + dj).method_51366()) free = false;
            if (free) Lights.brazier(p, i, 0, j, class_2246.field_23874.method_9564());
        }
        // Walk outward toward the wall and put a sconce on the last open spot before it.
        for (int k = 0; k < 72; k++) {
            double a = Math.PI * 2 * k / 72.0;
            int i = 0, j = 0;
            // This samples every half block from r = 34 toward the wall at y = 3. It keeps the
            // last open spot before the first block it meets.
            for (double r = 34; r < 42; r += 0.5) {
                int ni = (int) Math.round(Math.cos(a) * r), nj = (int) Math.round(Math.sin(a) * r);
                if (!p.get(ni, 3, nj).method_26215()) break;
                i = ni; j = nj;
            }
            // If the first sample is already blocked, (i, j) stays (0, 0), oct is 0 and no sconce
            // is placed.
            if (oct(i, j) > 36 && p.get(i, 3, j).method_26215()) Lights.sconce(p, i, 3, j);
        }
    }

    // ======================================================================================================= THE ISLE
    private static void isle(Plan p) {
        // The isle: a paved disc inside a lava moat.
        for (int i = -MOAT - 1; i <= MOAT + 1; i++) for (int j = -MOAT - 1; j <= MOAT + 1; j++) {
            // These are Euclidean rings around (TI, 0): the moat is 15.5 < r ≤ 19.5, the paving
            // rim 14 < r ≤ 15.5, and the low wall r > 14.5.
            double r = Math.hypot(i, j);
            if (r > MOAT + 0.5) continue;
            if (r > ISLE + 0.5) {
                for (int y = -3; y <= -1; y++) p.set(TI + i, y, j, class_2246.field_10164);   // the moat
                p.set(TI + i, 0, j, class_2246.field_10124);
            } else {
                p.set(TI + i, -1, j, r > ISLE - 1 ? class_2246.field_23874 : class_2246.field_23873);
                if (r > ISLE - 0.5) p.set(TI + i, 0, j, class_2246.field_23879);
            }
        }
        // Bridge across the moat on the yard side.
        for (int i = -8; i <= -2; i++) for (int j = -2; j <= 2; j++) {
            p.set(i, -1, j, Math.abs(j) == 2 ? class_2246.field_23874 : class_2246.field_9986);
            p.set(i, 0, j, Math.abs(j) == 2 ? class_2246.field_23879 : class_2246.field_10124);
        }
        // Posts stand at x = -8 and -1, at either end of the bridge, three blocks high with a
        // brazier on top.
        for (int s = -1; s <= 1; s += 2) for (int i : new int[]{-8, -1}) {
            for (int y = 0; y <= 2; y++) p.set(i, y, s * 3, class_2246.field_23874);
            Lights.brazier(p, i, 3, s * 3, class_2246.field_23874.method_9564());
        }
    }

    // ====================================================================================================== THE THRONE HALL
    private static void throneHall(Plan p) {
        int H = 13;
        // Round shell with a domed roof.
        for (int i = -12; i <= 12; i++) for (int j = -12; j <= 12; j++) {
            double r = Math.hypot(i, j);
            if (r > TR + 0.5) continue;
            // The shell band is 10.4 < r ≤ 11.5.
            boolean edge = r > TR - 0.6;   // the outer band is solid (hall wall)
            p.set(TI + i, -1, j, (int) r % 4 == 0 ? class_2246.field_23880 : class_2246.field_23874);
            for (int y = 0; y <= H; y++)
                p.set(TI + i, y, j, edge ? (y != 1 && y != H ? brick(p.rnd) : class_2246.field_23880.method_9564())
                        : class_2246.field_10124.method_9564());
            // Barred windows around the wall, none on the east side.
            double a = Math.atan2(j, i);
            // i < TR - 2 keeps windows off the east side by the door. The angle limit keeps them
            // off the west side behind the dais, where atan2 nears ±π. The even-step test leaves a
            // window every π/4.
            if (edge && Math.floorMod((int) Math.round(a / (Math.PI / 8)), 2) == 0 && Math.abs(a) < 2.670353755551324 && i < TR - 2) {
                for (int y = 4; y <= 9; y++) p.set(TI + i, y, j, class_2246.field_10576);
            }
            // The dome is an ellipse of height 9 over radius 11.5. Example: r = 0 gives 22, and r
            // = 8 gives 13 + round(6.46) = 19.
            int top = H + (int) Math.round(9 * Math.sqrt(Math.max(0, 1 - (r / (TR + 0.5)) * (r / (TR + 0.5)))));
            double ro = Math.min(TR + 0.5, r + 1.0);   // dome height one step further out, so the shell stays closed
            // Taking the height at r + 1 makes the shell run from that lower height up to top, so
            // steep parts of the dome stay closed. Example: r = 10 gives top 17 and outer 16, a
            // two-block shell.
            int outer = edge ? H : H + (int) Math.round(9 * Math.sqrt(Math.max(0, 1 - (ro / (TR + 0.5)) * (ro / (TR + 0.5)))));
            for (int y = H + 1; y <= top; y++) p.set(TI + i, y, j, class_2246.field_10124);
            // a / (π/4) * 4 counts in units of π/16. Taking every fourth of them puts a rib every
            // π/4.
            boolean rib = Math.floorMod((int) Math.round(a / (Math.PI / 4) * 4), 4) == 0;
            for (int y = Math.max(H + 1, Math.min(top, outer)); y <= top; y++)
                p.set(TI + i, y, j, rib ? class_2246.field_23880 : class_2246.field_23874);
            // This clears one block above the dome, dropping anything earlier steps left there.
            p.set(TI + i, top + 1, j, class_2246.field_10124);
        }
        // The crown on top of the dome.
        for (int y = H + 10; y <= H + 13; y++)
            p.set(TI, y, 0, y == H + 13 ? class_2246.field_10205 : (y == H + 11 ? class_2246.field_22122 : class_2246.field_23879));

        // Stepped buttresses around the outside of the hall.
        for (int k = 0; k < 8; k++) {
            double a = Math.PI * 2 * k / 8 + Math.PI / 8;
            // Only the two angles at ±π/8 have cos above 0.9, so six buttresses remain.
            if (Math.cos(a) > 0.9) continue;              // none on the east (door) side
            for (int t = 0; t <= 3; t++) {
                double r = 12 + t;
                int i = TI + (int) Math.round(Math.cos(a) * r), j = (int) Math.round(Math.sin(a) * r);
                // Steps sit at radius 12..15 with tops at y 12, 9, 6 and 3. The inner three are
                // air below their top block. Only the outermost, at the isle rim, reaches the
                // ground.
                int topY = H - 1 - t * 3;
                for (int y = 0; y <= topY; y++) p.set(i, y, j, (t != 3 && y != topY) ? class_2246.field_10124.method_9564() : class_2246.field_23874.method_9564());
                if (t == 3) p.set(i, topY + 1, j, class_2246.field_23879);
            }
        }
        // Doorway in the east wall.
        for (int j = -1; j <= 1; j++) for (int y = 0; y <= 4; y++) p.set(-11, y, j, class_2246.field_10124);
        // x = -11 is TI + TR, the hall's east edge, where the loop above cut the doorway.
        p.set(-11, 5, 0, class_2246.field_10205);
        // Ring of eight pillars inside the hall.
        for (int k = 0; k < 8; k++) {
            double a = Math.PI * 2 * k / 8 + Math.PI / 8;
            // Pillars sit at radius 7.5, offset by π/8 so they fall between the axes and clear the
            // carpet.
            int i = TI + (int) Math.round(Math.cos(a) * 7.5), j = (int) Math.round(Math.sin(a) * 7.5);
            for (int y = 0; y <= H; y++) p.set(i, y, j, (y == 0 || y >= H - 1) ? class_2246.field_23880.method_9564() : class_2246.field_23151.method_9564());
        }
        // Carpet from the door to the dais.
        for (int i = -27; i <= -12; i++) for (int j = -1; j <= 1; j++) p.set(i, -1, j, j == 0 ? class_2246.field_9986 : class_2246.field_10266);
        // Three-step dais at the west end.
        for (int t = 0; t < 3; t++) for (int i = -32; i <= -27 - t; i++) for (int j = -5 + t; j <= 5 - t; j++) {
            // This drops dais blocks that would land in the wall band.
            if (Math.hypot(i - TI, j) > TR - 0.6) continue;           // kept inside the wall
            p.set(i, t, j, t == 2 ? class_2246.field_23880 : class_2246.field_23874);
        }
        // The throne.
        int ti = -30;
        // The seat rests on the dais, whose top step at y = 2 covers x -32..-29.
        p.set(ti, 3, 0, Plan.stair(class_2246.field_23878, p.front, false));
        for (int y = 3; y <= 7; y++)
            p.set(ti - 1, y, 0, y == 7 ? class_2246.field_10205 : (y == 6 ? class_2246.field_22423 : class_2246.field_23880));
        for (int s = -1; s <= 1; s += 2) {
            p.set(ti, 3, s, Plan.stair(class_2246.field_23878, s < 0 ? p.right : p.left(), false));
            p.set(ti, 4, s, class_2246.field_10205);
            p.set(ti - 1, 4, s, class_2246.field_23880);
            p.set(ti - 1, 5, s, class_2246.field_23879);
            p.set(ti - 1, 6, s, class_2246.field_22110);
        }
        // Lava behind bars at the back of the dais.
        int bi = -32;
        // The bars at x = -32 and the mass behind them start at y = 3, above the top step.
        for (int j = -2; j <= 2; j++) for (int y = 3; y <= H - 1; y++) {
            p.set(bi - 2, y, j, brick(p.rnd));   // backing wall that holds the lava in
            p.set(bi - 1, y, j, class_2246.field_10164);
            p.set(bi, y, j, Math.abs(j) == 2 ? class_2246.field_23874 : class_2246.field_10576);
        }
        for (int s = -1; s <= 1; s += 2) forebear(p, -29, s * 5, s);
        // The chain starts at H + 7 = 20. The dome shell at the centre is at y = 22, so the chain
        // fills only 20 and 21, and the chandelier hangs below at 19.
        chain(p, TI, H + 7, 0);
        p.set(TI, H + 6, 0, OpusBlocks.CHANDELIER.get());
        // Braziers lining the carpet.
        for (int i = -25; i <= -14; i += 4) for (int s = -1; s <= 1; s += 2)
            Lights.brazier(p, i, 0, s * 3, class_2246.field_23874.method_9564());
        // Treasure chest beside the throne.
        Scenes.container(p.level, p.rnd, p.at(ti - 1, 3, -3), Plan.facing(class_2246.field_10034, p.front), ResourceIds.TREASURE);
    }

    /** A statue standing on the dais at (fi, fj), with one arm raised holding a brazier. */
    private static void forebear(Plan p, int fi, int fj, int side) {
        // Legs, body and shoulders.
        for (int y = 3; y <= 11; y++) for (int dj = -1; dj <= 1; dj++) {
            if ((y <= 5 && dj == 0) || (y >= 10 && dj != 0)) continue;
            p.set(fi, y, fj + dj, y == 8 ? class_2246.field_23880.method_9564() : class_2246.field_23873.method_9564());
        }
        p.set(fi, 11, fj, class_2246.field_23879);   // head
        p.set(fi, 10, fj, class_2246.field_22423);
        // aj is 3 blocks from the centre line, on the side toward the throne.
        int aj = fj - side * 2;                          // raised arm
        p.set(fi, 9, fj - side, class_2246.field_23873);
        p.set(fi, 10, aj, class_2246.field_23873); p.set(fi, 11, aj, OpusBlocks.BRAZIER.get());
    }
}

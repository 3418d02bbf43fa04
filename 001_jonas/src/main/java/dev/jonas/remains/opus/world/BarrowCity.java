/*
 * Generates a walled round town around a centre position, working in a local grid where i runs
 * along the plan's front direction, j along its right direction and y is height above the graded
 * ground. build runs the stages in a fixed order: it paves the plaza, the gate streets, two ring
 * roads and the side spokes; reserves the keep's disc; then builds the wall with towers and
 * gatehouses, the keep, the market, the lots beside the streets with their props and lamps, and
 * finally places the people through Grand.folk. A private Ground grid is shared by every stage and
 * records which cells are occupied and which are road, so lots, props and lamps only go on free
 * cells beside the streets. Each structure is drawn through its own Plan, centred and turned to
 * that structure's facing, while Scenes, Villages, Outskirts, Banners and Extras supply footings,
 * small buildings, props and banners.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.world.Banners;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2482;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_3749;
import net.minecraft.class_3867;
import net.minecraft.class_5281;
import net.minecraft.class_5556;
import net.minecraft.class_5819;

/**
 * The Barrow city: a round plaza, three gated streets, two ring roads, a walled keep,
 * and the people living in it.
 */
final class BarrowCity {
    /**
     * Radii in blocks from the centre. WALL is the town wall, OUTER and INNER are the two ring
     * roads, PLAZA is the central disc and KEEP is the distance of the keep's centre behind the
     * plaza, at i = -KEEP, j = 0. WARD only sets where the lamp rings start: WARD + 2 = 14.
     */
    static final int WALL = 52, OUTER = 38, INNER = 20, PLAZA = 10, KEEP = 33, WARD = 12;

    private BarrowCity() {
    }

    /**
     * Resource identifier in the "remains" namespace, used for the keep's loot containers.
     */
    private static class_2960 id(String path) {
        return class_2960.method_60655("remains", path);
    }

    /**
     * Occupancy map covering -(WALL + 4) to WALL + 4 on both axes. An index is shifted by WALL + 4
     * (56), which makes the arrays 113 by 113. used marks every cell claimed by road, wall, tower,
     * lot margin or prop. street marks road cells, and these are always in used as well, because
     * pave and plaza set both.
     */
    private static final class Ground {
        final boolean[][] used = new boolean[WALL * 2 + 9][WALL * 2 + 9];
        final boolean[][] street = new boolean[WALL * 2 + 9][WALL * 2 + 9];

        /**
         * Bounds test that the other accessors go through, so callers may pass coordinates beyond
         * the map without an index error.
         */
        boolean in(int i, int j) {
            return Math.abs(i) <= WALL + 4 && Math.abs(j) <= WALL + 4;
        }

        /**
         * Cells off the map count as taken, so free() rejects any rectangle that runs past the
         * edge.
         */
        boolean taken(int i, int j) {
            return !in(i, j) || used[i + WALL + 4][j + WALL + 4];
        }

        /**
         * Writes to cells off the map are ignored rather than rejected.
         */
        void take(int i, int j) {
            if (in(i, j)) used[i + WALL + 4][j + WALL + 4] = true;
        }

        /**
         * Off the map this is false, so street tests near the edge simply fail.
         */
        boolean isStreet(int i, int j) {
            return in(i, j) && street[i + WALL + 4][j + WALL + 4];
        }

        /**
         * Inclusive rectangle test over i0..i1 by j0..j1 that stops at the first taken cell; an
         * empty range returns true.
         */
        boolean free(int i0, int i1, int j0, int j1) {
            for (int i = i0; i <= i1; i++) for (int j = j0; j <= j1; j++)
                if (taken(i, j)) return false;
            return true;
        }

        void takeAll(int i0, int i1, int j0, int j1) {
            for (int i = i0; i <= i1; i++) for (int j = j0; j <= j1; j++) take(i, j);
        }
    }

    /**
     * The order of stages matters. pave() refuses cells that are used but not road, so roads go
     * down first and nothing later can be paved over. The keep disc is reserved before buildings()
     * looks for lots. people() runs last because its spawn checks read the finished blocks.
     */
    static void build(class_5281 level, class_5819 rnd, class_2338 centre) {
        class_2350 facing = Grand.facing(level, rnd, centre, "barrow_keep");
        Scenes.grade(level, centre, 55, 7);
        Plan plan = new Plan(level, rnd, centre, facing);
        Ground ground = new Ground();

        // Gate angles in radians, measured from the front axis (i) toward the right axis (j). One
        // gate faces straight ahead at 0; the two side gates sit near ±π/2, each jittered by up to
        // ±0.2. No gate faces π, where the keep stands.
        double[] gates = {0.0, Math.PI / 2 + (rnd.method_43058() - 0.5) * 0.4, -Math.PI / 2 + (rnd.method_43058() - 0.5) * 0.4};

        plaza(plan, ground);
        for (double a : gates) {
            // Each gate street is five cells wide (half 2) and runs from the plaza edge out to the
            // wall.
            street(plan, ground, a, PLAZA, WALL, 2);
        }
        // The inner ring is five wide and the outer ring three wide; ring() leaves both open
        // around the keep.
        ring(plan, ground, INNER, 2);
        ring(plan, ground, OUTER, 1);
        // Spoke candidates lie every π/6, from π/6 to 11π/6. The keep test drops 5π/6, π and 7π/6,
        // since each is within 0.75 rad of π. The gate test always drops π/2 and 3π/2, because
        // side gates move at most 0.2 rad. Six spokes remain, at 1, 2, 4, 8, 10 and 11 sixths of
        // π. π/3 survives because it stays at least about 0.32 rad from a jittered side gate.
        for (double a = Math.PI / 6; a < Math.PI * 2; a += Math.PI / 6) {
            if (Math.abs(a - Math.PI) < 0.75) continue;
            boolean gate = false;
            // IEEEremainder wraps the angle difference into [-π, π], so angles on either side of
            // zero compare by their true gap.
            for (double ga : gates) if (Math.abs(Math.IEEEremainder(a - ga, Math.PI * 2)) < 0.3) gate = true;
            if (gate) continue;
            // Each spoke is jittered by up to ±0.075 rad and runs three wide between the two
            // rings. Half of the spokes continue past the outer ring, turned by π/12, and stop 4
            // blocks short of the wall.
            double aa = a + (rnd.method_43058() - 0.5) * 0.15;
            street(plan, ground, aa, INNER, OUTER, 1);
            if (rnd.method_43056()) street(plan, ground, aa + Math.PI / 12, OUTER, WALL - 4, 1);
        }
        // Reserve the keep's grounds so nothing else is built there.
        for (int i = -KEEP - 14; i <= -KEEP + 14; i++) for (int j = -14; j <= 14; j++)
            if ((i + KEEP) * (i + KEEP) + j * j <= 14 * 14) ground.take(i, j);

        // wall() records its ring, towers and gatehouses in ground as it builds, so lots and props
        // later keep clear of them.
        wall(plan, ground, gates);
        // The keep gets its own plan at (-KEEP, 0) with the town's facing, so the keep's +i points
        // back toward the plaza.
        keep(new Plan(level, rnd, plan.at(-KEEP, 0, 0), facing), ground);
        market(plan, ground);
        buildings(plan, ground, gates);
        people(plan, ground, gates);
    }

    /* Paving and the axial streets.                                        */

    private static void pave(Plan plan, Ground ground, int i, int j) {
        // Skips cells off the map and cells held by anything other than road. A cell that is
        // already road is paved again with a fresh random block, which is how crossing streets and
        // rings merge.
        if (!ground.in(i, j) || (ground.used[i + WALL + 4][j + WALL + 4] && !ground.isStreet(i, j))) return;
        // Weighted pick out of ten: 4 give field_10445, 2 field_10115, 2 field_10056, 1
        // field_10255 and 1 field_9989, laid at level -1 under the street.
        int k = plan.rnd.method_43048(10);
        plan.set(i, -1, j, (k < 4 ? class_2246.field_10445 : k < 6 ? class_2246.field_10115
                : k < 8 ? class_2246.field_10056 : k < 9 ? class_2246.field_10255 : class_2246.field_9989).method_9564());
        // Clears levels 0 to 3 above the paving, but only at positions whose method_26215 check is
        // false.
        for (int h = 0; h <= 3; h++) {
            if (!plan.get(i, h, j).method_26215()) plan.set(i, h, j, class_2246.field_10124);
        }
        // Setting both maps makes the cell taken for lots and props while later streets can still
        // pave it.
        ground.take(i, j);
        ground.street[i + WALL + 4][j + WALL + 4] = true;
    }

    /**
     * Walks the centre line from r0 to r1 in half-block steps, so diagonal streets leave no gaps
     * after rounding. At each step it paves 2·half + 1 cells along the perpendicular (-sin a, cos
     * a). Example: a = 0 with half = 2 paves (round(r), -2..2) for every r.
     */
    private static void street(Plan plan, Ground ground, double a, int r0, int r1, int half) {
        for (double r = r0; r <= r1; r += 0.5) {
            double ci = Math.cos(a) * r, cj = Math.sin(a) * r;
            for (int w = -half; w <= half; w++) {
                int i = (int) Math.round(ci - Math.sin(a) * w), j = (int) Math.round(cj + Math.cos(a) * w);
                pave(plan, ground, i, j);
            }
        }
    }

    /**
     * Paves each cell whose distance from the centre is within half + 0.4 of r; for r = 20 and
     * half = 2 that is the band from 17.6 to 22.4. Cells within 15 of the keep centre (-KEEP, 0)
     * are left out, which is one more than the 14 that build() reserves.
     */
    private static void ring(Plan plan, Ground ground, int r, int half) {
        for (int i = -r - half; i <= r + half; i++) for (int j = -r - half; j <= r + half; j++) {
            double dd = Math.sqrt(i * i + j * j);
            if (Math.abs(dd - r) > half + 0.4 || (i + KEEP) * (i + KEEP) + j * j <= 15 * 15) continue;
            pave(plan, ground, i, j);
        }
    }

    /**
     * Fills the disc of radius PLAZA + 0.4. Cells beyond PLAZA - 1 form a field_10056 rim, and the
     * inside is a checkerboard chosen by the parity of i + j. Levels 0 to 3 are cleared
     * unconditionally and the cells are marked as road, so the gate streets, which start at radius
     * PLAZA, repave the rim cells they cross.
     */
    private static void plaza(Plan plan, Ground ground) {
        for (int i = -PLAZA; i <= PLAZA; i++) for (int j = -PLAZA; j <= PLAZA; j++) {
            double dd = Math.sqrt(i * i + j * j);
            if (dd > PLAZA + 0.4) continue;
            plan.set(i, -1, j, (dd > PLAZA - 1 ? class_2246.field_10056
                    : ((i + j) & 1) == 0 ? class_2246.field_10093 : class_2246.field_10115).method_9564());
            for (int h = 0; h <= 3; h++) plan.set(i, h, j, class_2246.field_10124);
            ground.take(i, j);
            ground.street[i + WALL + 4][j + WALL + 4] = true;
        }
    }

    /* The wall and its gates.                                              */

    private static void wall(Plan plan, Ground ground, double[] gates) {
        // The band from WALL - 1.5 to WALL + 0.5 is about two cells thick. Only cells beyond WALL
        // - 0.4 count as the outer face and get the course at height H.
        int H = 9;
        for (int i = -WALL - 2; i <= WALL + 2; i++) for (int j = -WALL - 2; j <= WALL + 2; j++) {
            double dd = Math.sqrt(i * i + j * j);
            if (dd < WALL - 1.5 || dd > WALL + 0.5) continue;
            double a = Math.atan2(j, i);
            boolean gate = false;
            for (double ga : gates) {
                // Multiplying the angular gap by WALL turns it into arc length, so each gate
                // leaves an opening about 6.4 blocks wide, 3.2 on either side.
                if (Math.abs(Math.IEEEremainder(a - ga, Math.PI * 2)) * WALL < 3.2) {
                    gate = true;
                }
            }
            // Gate cells are taken too, so no lot or prop ends up in the opening.
            ground.take(i, j);
            if (gate) {
                continue;
            }
            Scenes.footing(plan.level, plan.at(i, 0, j), class_2246.field_10445.method_9564(), 6);
            boolean outer = dd > WALL - 0.4;
            for (int h = 0; h < H; h++) plan.set(i, h, j, stone(plan.rnd));
            // On the outer face, cells at height H alternate by the parity of i + j between a
            // stone block and field_10252.
            if (outer && ((i + j) & 1) == 0) plan.set(i, H, j, stone(plan.rnd));
            else if (outer) plan.set(i, H, j, class_2246.field_10252);
            // Occasional arrow slit in the outer face.
            if (outer && plan.rnd.method_43048(14) == 0) plan.set(i, H - 3, j, class_2246.field_10124);
        }
        // Towers around the wall, skipping those that would sit on a gate.
        for (int k = 0; k < 12; k++) {
            // Twelve slots at π/12 + k·π/6, halfway between the spoke angles. The front gate at 0
            // is 0.26 rad from its nearest slots, so those towers always stand. Before jitter,
            // each side gate is also 0.26 rad from the slots at 5π/12 or 7π/12, so a jitter of
            // more than 0.04 rad toward one of them removes that tower.
            double a = Math.PI * 2 * k / 12.0 + Math.PI / 12;
            boolean near = false;
            for (double ga : gates) if (Math.abs(Math.IEEEremainder(a - ga, Math.PI * 2)) < 0.22) near = true;
            if (near) continue;
            // Towers have radius 4 and height 15 and stand on the wall's nominal radius.
            tower(plan, (int) Math.round(Math.cos(a) * WALL), (int) Math.round(Math.sin(a) * WALL), 4, 15, ground);
        }
        for (double a : gates) gatehouse(plan, ground, a);
    }

    /**
     * Weighted random stone: out of 12, 7 give field_10056, 2 field_10065, 2 field_10416 and 1
     * field_10115. It returns a default state, so callers that need the block take method_26204 of
     * it.
     */
    static class_2680 stone(class_5819 rnd) {
        int r = rnd.method_43048(12);
        return (r < 7 ? class_2246.field_10056 : r < 9 ? class_2246.field_10065 : r < 11 ? class_2246.field_10416 : class_2246.field_10115).method_9564();
    }

    /**
     * Round hollow tower centred on (ci, cj). Cells within r + 0.5 belong to it and those beyond r
     * - 0.6 form the shell. The inside gets a floor every five levels (y = 4, 9, 14), except at
     * (0, -1), where the ladder runs. Shell cells on the two axes get field_10285 at y % 5 == 2.
     */
    private static void tower(Plan plan, int ci, int cj, int r, int h, Ground ground) {
        for (int i = -r - 1; i <= r + 1; i++) for (int j = -r - 1; j <= r + 1; j++) {
            double dd = Math.sqrt(i * i + j * j);
            if (dd > r + 0.5) continue;
            ground.take(ci + i, cj + j);
            Scenes.footing(plan.level, plan.at(ci + i, 0, cj + j), class_2246.field_10445.method_9564(), 6);
            boolean wall = dd > r - 0.6;
            plan.set(ci + i, -1, cj + j, class_2246.field_10056);
            for (int y = 0; y < h; y++) {
                boolean floor = y % 5 == 4 && !wall && !(i == 0 && j == -1);
                plan.set(ci + i, y, cj + j, wall
                        ? ((y % 5 == 2) && (i == 0 || j == 0) ? class_2246.field_10285.method_9564() : stone(plan.rnd))
                        : floor ? class_2246.field_9975.method_9564() : class_2246.field_10124.method_9564());
            }
            // The shell's top at height h alternates by parity; the interior always gets floor at
            // h - 1.
            if (wall) plan.set(ci + i, h, cj + j, ((i + j) & 1) == 0 ? stone(plan.rnd) : class_2246.field_10252.method_9564());
            else plan.set(ci + i, h - 1, cj + j, class_2246.field_9975);
        }
        // Ladder up the inside, a conical roof, and the banner on top.
        for (int y = 0; y < h; y++) plan.set(ci, y, cj - 1, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, plan.right));
        // The ladder at (ci, cj - 1) is backed by a column of stone at cj - 2, which overwrites
        // the interior cells there.
        for (int y = 0; y < h; y++) plan.set(ci, y, cj - 2, stone(plan.rnd));
        // The roof is a cone of rings from radius r + 1 at y = h + 2, shrinking by one per level.
        // For r = 4 that gives radii 5 down to 0 at y = 17 to 22, a cap at h + r + 4 = 23 and the
        // banner at 24.
        for (int t = 0; t <= r + 1; t++) {
            int rr = r + 1 - t;
            for (int i = -rr; i <= rr; i++) for (int j = -rr; j <= rr; j++) {
                double dd = Math.sqrt(i * i + j * j);
                if (dd > rr + 0.5 || dd < rr - 0.7) continue;
                plan.set(ci + i, h + 2 + t, cj + j, class_2246.field_28896);
            }
        }
        plan.set(ci, h + r + 4, cj, class_2246.field_28899);
        class_2338 top = plan.at(ci, h + r + 5, cj);
        Banners.stand(plan.level, top, Banners.Faction.BARROW, plan.front.method_10161() * 4);
        // Doorway in the tower wall on the side facing the city centre.
        int di = Math.round(-Math.signum(ci) * (Math.abs(ci) > Math.abs(cj) ? r : 0));
        // The doorway goes on the dominant axis, on the side facing the centre, with dj winning a
        // tie. Example: the tower at π/12 sits at (50, 13); since |ci| > |cj|, di = -4 and dj = 0,
        // so levels 0 and 1 are opened at (46, 13).
        int dj = Math.round(-Math.signum(cj) * (Math.abs(cj) >= Math.abs(ci) ? r : 0));
        plan.set(ci + di, 0, cj + dj, class_2246.field_10124);
        plan.set(ci + di, 1, cj + dj, class_2246.field_10124);
        // field_16541 with field_16545 false goes at level 2 on the tower's centre column.
        plan.set(ci, 2, cj, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, false));
    }

    /**
     * Works in a plan gp centred on the wall point at angle a and facing out, using the plan
     * direction nearest to a. In gp, i runs outward through the wall and j runs across the
     * opening. The passage takes j = -2..2 and the two flanking towers take ±3..±7.
     */
    private static void gatehouse(Plan plan, Ground ground, double a) {
        class_2350 out = dir(plan, a);
        int ci = (int) Math.round(Math.cos(a) * WALL), cj = (int) Math.round(Math.sin(a) * WALL);
        Plan gp = new Plan(plan.level, plan.rnd, plan.at(ci, 0, cj), out);
        // Two flanking towers, hollow, with floors every five blocks and a crenellated top.
        for (int s = -1; s <= 1; s += 2) for (int i = -3; i <= 3; i++) for (int j = 3; j <= 7; j++) {
            // jj mirrors j onto both sides. Each tower is 7 deep (i = -3..3), 5 across and 14
            // high. It has floors at y = 4 and 9, and at y = 2, 7 and 12 it gets field_10285 in
            // the middle of its outward face, at i = 3 and j = 5.
            int jj = s * j;
            class_2338 w = gp.at(i, 0, jj);
            // gp is rotated, so the ground cell is found from the world position through takeWorld
            // rather than from gp coordinates.
            takeWorld(plan, ground, w);
            Scenes.footing(plan.level, w, class_2246.field_10445.method_9564(), 6);
            boolean edge = Math.abs(i) == 3 || j == 3 || j == 7;
            for (int y = 0; y < 14; y++) gp.set(i, y, jj, edge
                    ? (y % 5 == 2 && i == 3 && j == 5 ? class_2246.field_10285.method_9564() : stone(plan.rnd))
                    : (y % 5 == 4 ? class_2246.field_9975.method_9564() : class_2246.field_10124.method_9564()));
            if (edge) gp.set(i, 14, jj, ((i + j) & 1) == 0 ? stone(plan.rnd) : class_2246.field_10252.method_9564());
            else gp.set(i, 13, jj, class_2246.field_9975);
        }
        // Open passage with an arch and a walled deck above it.
        for (int i = -3; i <= 3; i++) for (int j = -2; j <= 2; j++) {
            // The passage is cleared six high. At level 6 the lines j = ±2 get stairs (j > 0
            // turned to gp.left(), j < 0 to gp.right) with stone between them. Levels 7 to 9 form
            // a deck walled on the i = ±3 faces, and at level 9 those faces alternate with
            // field_10252 on even j.
            for (int y = 0; y < 6; y++) gp.set(i, y, j, class_2246.field_10124);
            gp.set(i, 6, j, Math.abs(j) == 2 ? class_2246.field_10392.method_9564().method_11657(class_2741.field_12481, j > 0 ? gp.left() : gp.right).method_11657(class_2741.field_12518, class_2760.field_12619) : stone(plan.rnd));
            for (int y = 7; y < 10; y++) gp.set(i, y, j, Math.abs(i) == 3 ? stone(plan.rnd) : class_2246.field_10124.method_9564());
            gp.set(i, 9, j, (Math.abs(i) == 3 && (j & 1) == 0) ? class_2246.field_10252.method_9564() : gp.get(i, 9, j));
        }
        // A row of blocks across the top of the passage.
        for (int j = -2; j <= 2; j++) {
            // Placed after the arch, so field_23985 at level 6 replaces the arch stone along the
            // line i = 1.
            gp.set(1, 5, j, class_2246.field_10576);
            gp.set(1, 4, j, class_2246.field_10576);
            gp.set(1, 6, j, class_2246.field_23985);
        }
        // Paving through the gate, wall-mounted blocks and lamps on both sides.
        for (int i = -4; i <= 6; i++) for (int j = -2; j <= 2; j++)
            gp.set(i, -1, j, (plan.rnd.method_43048(4) == 0 ? class_2246.field_10115 : class_2246.field_10445).method_9564());
        for (int s = -1; s <= 1; s += 2) {
            // On each side, field_10279 faces out at (4, 4, ±3), while Outskirts.lamp is called
            // both outside at i = 5 and inside at i = -5.
            gp.set(4, 4, s * 3, class_2246.field_10279.method_9564().method_11657(class_2741.field_12481, out));
            Outskirts.lamp(gp, 5, s * 3, class_2246.field_10020);
            Outskirts.lamp(gp, -5, s * 3, class_2246.field_10020);
        }
        // The banners stand at height 15, one above each flanking tower's top course at 14.
        Banners.stand(plan.level, gp.at(0, 15, 5), Banners.Faction.BARROW, out.method_10161() * 4);
        Banners.stand(plan.level, gp.at(0, 15, -5), Banners.Faction.BARROW, out.method_10161() * 4);
    }

    /**
     * Projects the world offset from plan.o onto the town plan's front and right directions, using
     * each direction's method_10148 and method_10165 values as the two components. This gives the
     * grid (i, j) of a position built through another plan.
     */
    private static void takeWorld(Plan plan, Ground ground, class_2338 w) {
        // Map a world position back to plan coordinates for the ground map.
        int dx = w.method_10263() - plan.o.method_10263(), dz = w.method_10260() - plan.o.method_10260();
        int i = dx * plan.front.method_10148() + dz * plan.front.method_10165();
        int j = dx * plan.right.method_10148() + dz * plan.right.method_10165();
        ground.take(i, j);
    }

    /**
     * Snaps an angle to one of the plan's four directions. The larger of |cos a| and |sin a| picks
     * the axis, with ties going to front/back. Example: a = π/2 + 0.1 gives cos ≈ -0.10 and sin ≈
     * 0.995, so the result is right.
     */
    static class_2350 dir(Plan plan, double a) {
        double ci = Math.cos(a), cj = Math.sin(a);
        if (Math.abs(ci) >= Math.abs(cj)) return ci > 0 ? plan.front : plan.back();
        return cj > 0 ? plan.right : plan.left();
    }

    /* The market square.                                                   */

    private static void market(Plan plan, Ground ground) {
        // Monument in the middle of the square.
        for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++) {
            // A 5x5 basin: field_10252 around the rim and field_10382 in the inner 3x3 at level 0,
            // over field_10056.
            boolean rim = Math.abs(i) == 2 || Math.abs(j) == 2;
            plan.set(i, 0, j, rim ? class_2246.field_10252.method_9564() : class_2246.field_10382.method_9564());
            plan.set(i, -1, j, class_2246.field_10056);
        }
        // This column overwrites the basin's middle cell and rises to a field_10552 at level 3.
        for (int y = 0; y <= 3; y++) plan.set(0, y, 0, y == 3 ? class_2246.field_10552 : class_2246.field_10056);
        // Puts field_10382 at each neighbour of the column top given by
        // class_2350.class_2353.field_11062, through Scenes.put.
        for (class_2350 s : class_2350.class_2353.field_11062) {
            class_2338 q = plan.at(0, 3, 0).method_10093(s);
            Scenes.put(plan.level, q, class_2246.field_10382.method_9564());
        }
        plan.set(0, 4, 0, class_2246.field_16541);
        // Eight market stalls around the monument.
        class_2248[] awn = {class_2246.field_10314, class_2246.field_10490, class_2246.field_10170,
                class_2246.field_10514, class_2246.field_10095, class_2246.field_10446};
        for (int k = 0; k < 8; k++) {
            // Eight stalls stand on a radius-7 circle at π/8 + k·π/4; the first lands at (6, 3).
            // Each is turned toward the centre by passing dir(a + π). With only six awning blocks,
            // stalls 6 and 7 reuse the first two.
            double a = Math.PI * 2 * k / 8.0 + Math.PI / 8;
            int i = (int) Math.round(Math.cos(a) * 7.0), j = (int) Math.round(Math.sin(a) * 7.0);
            Villages.stall(new Plan(plan.level, plan.rnd, plan.at(i, 0, j), dir(plan, a + Math.PI)), awn[k % awn.length]);
        }
        // The hamlet board on the square.
        Outskirts.signpost(plan, 4, 2, plan.front,
                class_2561.method_43471("sign.remains.hamlet.1"),
                class_2561.method_43471("sign.remains.hamlet.2"),
                class_2561.method_43471("sign.remains.hamlet.3"),
                class_2561.method_43471("sign.remains.hamlet.4"));
        // A post-and-beam frame beside the square.
        Plan gal = new Plan(plan.level, plan.rnd, plan.at(-6, 0, -4), plan.right);
        // gal is turned to the town's right, so its local i runs along plan.right. It gets a post
        // five high at its origin (-6, 0, -4), a three-block beam at level 5 along gal's right
        // axis, field_23985 hanging at the beam's far end and a stair at the post's foot.
        for (int y = 0; y <= 4; y++) gal.set(0, y, 0, class_2246.field_10010);
        for (int j = 0; j <= 2; j++) gal.set(0, 5, j, Plan.log(class_2246.field_10010, gal.right.method_10166()));
        gal.set(0, 4, 2, class_2246.field_23985);
        gal.set(1, 0, 0, class_2246.field_10616.method_9564().method_11657(class_2741.field_12481, gal.back()));
        // Four lamps around the square.
        for (int k = 0; k < 4; k++) {
            // cos(π/4)·9 = 6.36 rounds to 6, so the four lamps stand at (±6, ±6), between the
            // stalls and the plaza rim.
            double a = Math.PI * 2 * k / 4.0 + Math.PI / 4;
            Outskirts.lamp(plan, (int) Math.round(Math.cos(a) * 9.0), (int) Math.round(Math.sin(a) * 9.0), class_2246.field_10020);
        }
    }

    /* Buildings along the streets.                                         */

    private enum Kind { COTTAGE, TOWNHOUSE, TALL, SHOP, SMITHY, TAVERN, CHAPEL, BARRACKS, STABLE, STORE, GARDEN, WELL }

    /**
     * Lot centre in the town grid, the direction its building faces, and half sizes: halfDeep
     * along that face and halfWide across it. A building therefore covers 2·halfDeep + 1 by
     * 2·halfWide + 1 cells.
     */
    private record Lot(int i, int j, class_2350 face, int halfDeep, int halfWide) {
    }

    /**
     * Lots are found from every road cell outside radius 11, which leaves out the plaza. The cells
     * are visited in shuffled order, so which street edge wins contested ground depends on the
     * random source.
     */
    private static void buildings(Plan plan, Ground ground, double[] gates) {
        List<Lot> lots = new ArrayList<>();
        List<int[]> cells = new ArrayList<>();
        for (int i = -WALL; i <= WALL; i++) for (int j = -WALL; j <= WALL; j++) {
            if (ground.isStreet(i, j)) {
                if (i * i + j * j > 11 * 11) cells.add(new int[]{i, j});
            }
        }
        // Fisher–Yates shuffle in place, drawing with plan.rnd.
        for (int n = cells.size() - 1; n > 0; n--) {
            int m = plan.rnd.method_43048(n + 1);
            int[] t = cells.get(n);
            cells.set(n, cells.get(m));
            cells.set(m, t);
        }
        for (int[] cell : cells) {
            int si = cell[0], sj = cell[1];
            for (class_2350 off : class_2350.class_2353.field_11062) {
                int oi = di(plan, off), oj = dj(plan, off);
                // A lot is tried toward off only if the cell behind is road and the road does not
                // go on for the next two cells ahead, that is, at the road's edge. Directions
                // where di and dj are both 0 pass the first test but fail the second, so they
                // never yield a lot.
                if (!ground.isStreet(si - oi, sj - oj)) continue;
                if (ground.isStreet(si + oi, sj + oj) && ground.isStreet(si + 2 * oi, sj + 2 * oj)) continue;
                // Both half sizes range from 2 to 4. The centre is hd + 2 cells out, which leaves
                // a one-cell strip before the front wall. Example: road cell (20, 5), off = front,
                // hd = 3, hw = 2 gives centre (25, 5) and footprint i 22..28 by j 3..7; if that is
                // free, i 21..29 by j 2..8 is taken, adding a one-cell margin all round.
                int hd = 2 + plan.rnd.method_43048(3), hw = 2 + plan.rnd.method_43048(3);
                int ci = si + oi * (hd + 2), cj = sj + oj * (hd + 2);
                // Drops lots whose centre lies beyond WALL - 4 - hd, so the building stays off the
                // wall.
                if (Math.sqrt(ci * ci + cj * cj) > WALL - 4 - hd) continue;
                int i0 = ci - (oi != 0 ? hd : hw), i1 = ci + (oi != 0 ? hd : hw);
                int j0 = cj - (oj != 0 ? hd : hw), j1 = cj + (oj != 0 ? hd : hw);
                if (!ground.free(i0, i1, j0, j1)) continue;
                ground.takeAll(i0 - 1, i1 + 1, j0 - 1, j1 + 1);
                // off.method_10153() becomes the lot's face, and the builders put their door at
                // +halfDeep along it.
                lots.add(new Lot(ci, cj, off.method_10153(), hd, hw));
            }
        }

        // Lots are classified in shuffled order, so the first ones that qualify take the capped
        // kinds.
        int tavern = 0, chapel = 0, barracks = 0;
        for (Lot l : lots) {
            double r = Math.sqrt(l.i * l.i + l.j * l.j);
            double a = Math.atan2(l.j, l.i);
            boolean byGate = false;
            for (double ga : gates) if (Math.abs(Math.IEEEremainder(a - ga, Math.PI * 2)) < 0.25 && r > OUTER) byGate = true;
            Kind k;
            // Up to two taverns (radius under 28, halfDeep ≥ 3) are chosen before the one chapel
            // (between the rings, halfDeep ≥ 4, halfWide ≥ 3). Next, lots beyond OUTER within 0.25
            // rad of a gate become barracks, stable, barracks for the first three, and a smithy or
            // a store after that.
            if (tavern < 2 && r < 28 && l.halfDeep >= 3) {
                k = Kind.TAVERN;
                tavern++;
            } else if (chapel < 1 && r > INNER && r < OUTER && l.halfDeep >= 4 && l.halfWide >= 3) {
                k = Kind.CHAPEL;
                chapel++;
            } else if (byGate && barracks < 3) {
                k = barracks % 2 == 0 ? Kind.BARRACKS : Kind.STABLE;
                barracks++;
            } else if (byGate) {
                k = plan.rnd.method_43056() ? Kind.SMITHY : Kind.STORE;
            } else if (l.halfDeep < 3 && l.halfWide < 3) {
                // Only lots with both half sizes equal to 2 reach here; a third of them become
                // gardens and the rest townhouses.
                k = plan.rnd.method_43048(3) == 0 ? Kind.GARDEN : Kind.TOWNHOUSE;
            } else {
                // Roll out of 20: townhouse 6, tall house 4, shop 3, cottage 2, smithy 1, garden
                // 2, well 1, store 1.
                int roll = plan.rnd.method_43048(20);
                k = roll < 6 ? Kind.TOWNHOUSE : roll < 10 ? Kind.TALL : roll < 13 ? Kind.SHOP
                        : roll < 15 ? Kind.COTTAGE : roll < 16 ? Kind.SMITHY : roll < 18 ? Kind.GARDEN
                        : roll < 19 ? Kind.WELL : Kind.STORE;
            }
            // Each building gets a plan centred on its lot and facing its face, so the builders
            // work in lot-local coordinates.
            Plan b = new Plan(plan.level, plan.rnd, plan.at(l.i, 0, l.j), l.face);
            switch (k) {
                case COTTAGE -> Villages.cottage(b);
                case TOWNHOUSE -> house(b, l.halfDeep, l.halfWide, 2);
                case TALL -> house(b, l.halfDeep, l.halfWide, 3);
                case SHOP -> {
                    house(b, l.halfDeep, l.halfWide, 2);
                    awning(b, l.halfDeep, l.halfWide);
                }
                case SMITHY -> smithy(b, l.halfDeep, l.halfWide);
                case TAVERN -> tavern(b, l.halfDeep, l.halfWide);
                case CHAPEL -> chapel(b, l.halfDeep, l.halfWide);
                case BARRACKS -> barracks(b, l.halfDeep, l.halfWide);
                case STABLE -> stable(b, l.halfDeep, l.halfWide);
                case STORE -> Villages.shed(b);
                // The garden's half sizes are capped at 3.
                case GARDEN -> Outskirts.garden(b, 0, 0, Math.min(3, l.halfDeep), Math.min(3, l.halfWide), class_2246.field_10020, class_2246.field_10291);
                case WELL -> {
                    Villages.well(b);
                    Outskirts.bench(b, -2, 2, b.back());
                    Outskirts.tree(b, -2, -2, class_2246.field_10431, class_2246.field_10503);
                }
            }
        }

        // Scatter props on free ground inside the wall.
        for (int k = 0; k < 90; k++) {
            // 90 tries at random cells in -WALL..WALL-1. A prop needs its whole 3x3 free and its
            // centre within WALL - 4, and then takes that 3x3.
            int i = plan.rnd.method_43048(WALL * 2) - WALL, j = plan.rnd.method_43048(WALL * 2) - WALL;
            double r = Math.sqrt(i * i + j * j);
            if (r > WALL - 4 || ground.taken(i, j) || !ground.free(i - 1, i + 1, j - 1, j + 1)) continue;
            ground.takeAll(i - 1, i + 1, j - 1, j + 1);
            // Out of six outcomes, trees get two and every other prop one.
            switch (plan.rnd.method_43048(6)) {
                case 0, 1 -> Outskirts.tree(plan, i, j, plan.rnd.method_43056() ? class_2246.field_10431 : class_2246.field_10511, class_2246.field_10503);
                case 2 -> Outskirts.crates(plan, i, j);
                case 3 -> Outskirts.hay(plan, i, j);
                case 4 -> Outskirts.bush(plan, i, j, class_2246.field_28673);
                default -> Outskirts.washing(plan, i, j);
            }
        }
        // Lamps beside the streets, on rings of rising radius.
        for (int r = WARD + 2; r <= WALL - 4; r += 7) {
            // Lamp rings at radii 14, 21, 28, 35 and 42, each sampled at 48 angles 7.5° apart;
            // only samples that land on a road cell get a lamp.
            for (int k = 0; k < 48; k++) {
                double a = Math.PI * 2 * k / 48.0;
                int i = (int) Math.round(Math.cos(a) * r), j = (int) Math.round(Math.sin(a) * r);
                if (!ground.isStreet(i, j)) continue;
                for (class_2350 s : class_2350.class_2353.field_11062) {
                    int ni = i + di(plan, s), nj = j + dj(plan, s);
                    // The lamp goes on the first neighbour, in field_11062 order, that is neither
                    // road nor taken and whose level 0 passes method_26215. Every road cell is
                    // taken, so this finds untouched ground beside the road, and the lot margins
                    // keep lamps off building plots.
                    if (ground.isStreet(ni, nj) || ground.taken(ni, nj) || !plan.get(ni, 0, nj).method_26215()) continue;
                    Outskirts.lamp(plan, ni, nj, class_2246.field_10020);
                    ground.take(ni, nj);
                    break;
                }
            }
        }
    }

    /**
     * Step along i for a direction: +1 for the plan's front, -1 for back, 0 otherwise.
     */
    static int di(Plan plan, class_2350 s) {
        return s == plan.front ? 1 : s == plan.back() ? -1 : 0;
    }

    /**
     * Step along j: +1 for the plan's right, -1 for left, 0 otherwise.
     */
    static int dj(Plan plan, class_2350 s) {
        return s == plan.right ? 1 : s == plan.left() ? -1 : 0;
    }

    private static final class_2248[] WALLS = {class_2246.field_10611, class_2246.field_27114,
            class_2246.field_10556, class_2246.field_10467};
    /**
     * house() reads each row as roof[0] for the slope stairs, roof[1] for the ridge and roof[2]
     * for the layer under the ridge.
     */
    private static final class_2248[][] ROOFS = {
            {class_2246.field_10616, class_2246.field_10500, class_2246.field_10075},
            {class_2246.field_10569, class_2246.field_10071, class_2246.field_9975},
            {class_2246.field_28897, class_2246.field_28898, class_2246.field_28896},
            {class_2246.field_37558, class_2246.field_37562, class_2246.field_37557}};

    /**
     * House of the given number of storeys, each fh = 4 high and centred on the plan origin, with
     * depth along i and width along j. Upper storeys jut one cell further at both ends of i.
     * Storeys are drawn in order, so each upper storey's floor at y0 - 1 replaces the top row of
     * the storey below, both inside and across the end walls.
     */
    static void house(Plan b, int hd, int hw, int floors) {
        class_2248 infill = b.pick(WALLS);
        class_2248[] roof = b.pick(ROOFS);
        int fh = 4;
        for (int f = 0; f < floors; f++) {
            int jut = f == 0 ? 0 : 1;
            int y0 = f * fh;
            for (int i = -hd - jut; i <= hd + jut; i++) for (int j = -hw; j <= hw; j++) {
                boolean edge = Math.abs(i) == hd + jut || Math.abs(j) == hw;
                boolean corner = Math.abs(i) == hd + jut && Math.abs(j) == hw;
                if (f == 0) {
                    // Ground-floor base: field_10445 on the edge, field_9975 inside, with a
                    // footing of 4 under it.
                    b.set(i, -1, j, edge ? class_2246.field_10445.method_9564() : class_2246.field_9975.method_9564());
                    Scenes.footing(b.level, b.at(i, -1, j), class_2246.field_10445.method_9564(), 4);
                } else if (!edge || Math.abs(i) == hd + jut) {
                    // Upper storeys lay floor under the interior and the end walls, including the
                    // jutting cells that have nothing beneath them.
                    b.set(i, y0 - 1, j, class_2246.field_9975);
                }
                for (int h = 0; h < fh; h++) {
                    int y = y0 + h;
                    if (!edge) {
                        b.set(i, y, j, class_2246.field_10124);
                        continue;
                    }
                    class_2680 s;
                    // Corners are always field_10010. Ground-floor walls are field_10056 at h = 0,
                    // field_10075 at h = 3 and field_10445 between.
                    if (corner) s = class_2246.field_10010.method_9564();
                    else if (f == 0) {
                        s = (h == 3 ? class_2246.field_10075 : h == 0 ? class_2246.field_10056 : class_2246.field_10445).method_9564();
                    } else if (h == 3) {
                        s = Plan.log(class_2246.field_10010, Math.abs(i) == hd + jut ? b.right.method_10166() : b.front.method_10166());
                    } else {
                        // slot is |j| on end walls and |i| on side walls. On upper storeys a slot
                        // divisible by 3 gets field_10010 and the rest the house's infill, so the
                        // posts fall every third cell.
                        int slot = Math.abs(i) == hd + jut ? Math.abs(j) : Math.abs(i);
                        s = slot % 3 == 0 ? class_2246.field_10010.method_9564() : infill.method_9564();
                    }
                    // Windows sit at h = 1 where slot % 3 == 1, away from corners and, on the
                    // ground floor, away from the door zone (i = hd, |j| ≤ 1). Example: with hw =
                    // 4, the end walls get windows only at |j| = 1, since |j| = 4 is a corner.
                    boolean window = h == 1 && !corner
                            && ((Math.abs(i) == hd + jut ? Math.abs(j) % 3 == 1 : Math.abs(i) % 3 == 1))
                            && !(f == 0 && i == hd && Math.abs(j) <= 1);
                    b.set(i, y, j, window ? class_2246.field_10285.method_9564() : s);
                }
            }
        }
        b.door(hd, 0, 0, b.front, class_2246.field_10521);
        b.set(hd + 1, 2, 0, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, false));

        // Pitched roof with its ridge running across the width, gables filled below it.
        int top = floors * fh;
        // span reaches one cell past the upper jut, and the roof also overhangs the side walls by
        // one (j = ±(hw + 1)). Example: hd = 3 with two storeys gives top = 8 and span = 5, so the
        // stairs climb from y = 8 at i = ±5 to the ridge at y = 13, with roof[2] under it at 12.
        int span = hd + 2;
        for (int i = -span; i <= span; i++) for (int j = -hw - 1; j <= hw + 1; j++) {
            int k = Math.abs(i);
            int y = top + (span - k);
            if (k == 0) {
                b.set(i, y - 1, j, roof[2]);
                b.set(i, y, j, roof[1]);
            } else {
                b.set(i, y, j, Plan.stair(roof[0], i > 0 ? b.back() : b.front, false));
            }
            // Gables fill the side walls from top up to just under the slope, only where k < span
            // - 1. On the ridge line, level top + 1 gets field_10285.
            if (Math.abs(j) == hw && k < span - 1) {
                for (int gy = top; gy < y; gy++) b.set(i, gy, j, gy == top + 1 && k == 0 ? class_2246.field_10285 : infill);
            }
        }
        // Chimney at the back with a furnace at its foot.
        int cj = b.rnd.method_43056() ? hw - 1 : -hw + 1;
        // The chimney stands one cell in from the back, on a random side at j = ±(hw - 1). Its
        // column reaches top + span + 1, one above the ridge: plain below top, Extras.chimneyShaft
        // above, with field_10181 facing front at its foot and Extras.chimneyTop on top.
        for (int y = 0; y <= top + span + 1; y++)
            b.set(-hd + 1, y, cj, y > top ? Extras.chimneyShaft("", class_2246.field_10104.method_9564()) : class_2246.field_10104.method_9564());
        b.set(-hd + 1, 0, cj, class_2246.field_10181.method_9564().method_11657(class_2741.field_12481, b.front));
        b.set(-hd + 1, top + span + 2, cj, Extras.chimneyTop(""));

        // Ground floor furnishings.
        b.set(0, 0, 0, class_2246.field_10124);
        // Ground-floor furnishing: field_10332 on field_10020 beside a stair facing left, and
        // field_16328 in the front corner.
        b.set(-1, 0, -1, class_2246.field_10020);
        b.set(-1, 1, -1, class_2246.field_10332);
        b.set(-1, 0, 0, Plan.stair(class_2246.field_10569, b.left(), false));
        b.set(hd - 1, 0, -hw + 1, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        // Upper floors: a ladder shaft by the back wall, bed, chest, rug and furnishings.
        for (int f = 1; f < floors; f++) {
            // The ladder shaft uses the side opposite the chimney (-cj). The ladder at -hd + 1
            // runs through storey f - 1 up to y = f·fh - 1 and replaces the floor cell it crosses,
            // which opens the hole to climb through. Behind it at -hd the block follows the
            // ground-floor wall pattern below fh and is field_10244 above.
            for (int y = (f - 1) * fh; y < f * fh; y++) {
                b.set(-hd, y, -cj, y >= fh ? class_2246.field_10244 : y == 0 ? class_2246.field_10056 : class_2246.field_10445);
                b.set(-hd + 1, y, -cj, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, b.front));
            }
            // Bed with a randomly picked block at j = hw - 2, and a loot container near the
            // opposite wall.
            b.bed(0, f * fh, hw - 2, b.back(), b.pick(new class_2248[]{
                    class_2246.field_10069, class_2246.field_10527, class_2246.field_10288, class_2246.field_10120}));
            Scenes.container(b.level, b.rnd, b.at(1, f * fh, -hw + 1),
                    Plan.facing(class_2246.field_10034, b.right), ResourceIds.CAMP_HUMAN);
            b.set(0, f * fh + 2, 0, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
            int y = f * fh;
            class_2248 rug = b.pick(new class_2248[]{
                    class_2246.field_10536, class_2246.field_10473, class_2246.field_10338, class_2246.field_10043});
            // The rug only fills cells that are empty, so the bed and other furniture stay in
            // place.
            for (int i = -1; i <= 1; i++) for (int j = -1; j <= 0; j++) if (b.get(i, y, j).method_26215()) b.set(i, y, j, rug);
            b.set(hd - 1, y, 0, class_2246.field_10071.method_9564().method_11657(class_2741.field_12485, class_2771.field_12679));
            b.set(hd - 1, y + 1, 0, class_2246.field_27099.method_9564().method_11657(class_2741.field_12548, true));
            b.set(hd - 2, y, 0, Plan.stair(class_2246.field_10569, b.back(), false));
            b.set(hd - 1, y, -hw + 1, Plan.facing(class_2246.field_16328, class_2350.field_11036));
            b.set(hd - 1, y + 1, -hw + 1, Plan.facing(class_2246.field_16328, class_2350.field_11036));
            b.set(-hd + 1, y, 0, class_2246.field_10504);
            b.set(-hd + 1, y + 1, 0, class_2246.field_10504);
            b.set(-hd + 1, y + 2, 0, class_2246.field_10495);
        }
        // Placed last: a field_16541 with field_16545 true at level 2 of the ground floor.
        b.set(0, fh - 2, 1, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
    }

    private static void awning(Plan b, int hd, int hw) {
        // Awning over the shop front.
        for (int j = -2; j <= 2; j++) {
            b.set(hd + 1, 3, j, Plan.stair(class_2246.field_10569, b.back(), false));
            if (Math.abs(j) == 2) b.set(hd + 1, 0, j, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        }
        // A second row at hd + 2, except j = 0; the block is picked anew for each cell.
        for (int j = -2; j <= 2; j++) if (j != 0) b.set(hd + 2, 3, j,
                b.pick(new class_2248[]{class_2246.field_10536, class_2246.field_10512}));
    }

    private static void smithy(Plan b, int hd, int hw) {
        // The house goes in a plan shifted one cell back, with depth max(2, hd - 2). With hd = 4
        // its ground floor covers lot cells i = -3..1, which leaves the front rows for the forge.
        house(new Plan(b.level, b.rnd, b.at(-1, 0, 0), b.front), Math.max(2, hd - 2), hw, 2);
        // Open forge front with its work blocks.
        for (int j = -hw; j <= hw; j++) {
            // The forge front at i = hd is cleared three high across the width, with field_10037
            // at both ends and field_10071 at level 3 over i = hd - 1 and hd.
            for (int h = 0; h < 3; h++) b.set(hd, h, j, Math.abs(j) == hw ? class_2246.field_10037.method_9564() : class_2246.field_10124.method_9564());
            b.set(hd, 3, j, class_2246.field_10071);
            b.set(hd - 1, 3, j, class_2246.field_10071);
        }
        b.set(hd, 0, -hw + 1, class_2246.field_16333.method_9564().method_11657(class_2741.field_12481, b.right));
        b.set(hd, 0, 1, Plan.facing(class_2246.field_10535, b.right));
        b.set(hd, 0, hw - 1, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));
        b.set(hd + 1, 0, 1, Plan.facing(class_2246.field_16337, b.front).method_11657(class_2741.field_12555, class_2738.field_12475));
    }

    private static void tavern(Plan b, int hd, int hw) {
        // Three storeys and one cell wider than the lot's halfWide, using the one-cell margin
        // reserved in buildings().
        house(b, hd, hw + 1, 3);
        // A long table with seats along both sides.
        for (int i = -hd + 2; i <= hd - 2; i++) {
            // A line of bottom slabs at j = 2 from -hd + 2 to hd - 2, with stairs at j = 1 and j =
            // 3 turned toward it.
            b.set(i, 0, 2, class_2246.field_10071.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679));
            b.set(i, 0, 3, Plan.stair(class_2246.field_10569, b.left(), false));
            b.set(i, 0, 1, Plan.stair(class_2246.field_10569, b.right, false));
        }
        for (int j = -hw; j <= -hw + 2; j++) b.set(-hd + 2, 0, j, Plan.facing(class_2246.field_16328, b.front));
        // Two benches outside, two cells beyond the front wall, facing back.
        Outskirts.bench(b, hd + 2, -3, b.back());
        Outskirts.bench(b, hd + 2, 2, b.back());
    }

    /**
     * Stone hall H = 7 high. On the side walls (|j| = hw), odd |i| get field_10578 at levels 2 to
     * 4.
     */
    private static void chapel(Plan b, int hd, int hw) {
        int H = 7;
        for (int i = -hd; i <= hd; i++) for (int j = -hw; j <= hw; j++) {
            boolean edge = Math.abs(i) == hd || Math.abs(j) == hw;
            b.set(i, -1, j, edge ? class_2246.field_10056 : class_2246.field_10093);
            Scenes.footing(b.level, b.at(i, -1, j), class_2246.field_10445.method_9564(), 4);
            for (int h = 0; h < H; h++) {
                boolean window = edge && h >= 2 && h <= 4 && Math.abs(j) == hw && Math.abs(i) % 2 == 1;
                // stone(b.rnd).method_26204() reduces the random stone to its block, so both
                // branches are blocks and a single method_9564 turns either one into a state.
                b.set(i, h, j, !edge ? class_2246.field_10124.method_9564()
                        : window ? class_2246.field_10578.method_9564()
                        : (h == 0 ? class_2246.field_10056 : stone(b.rnd).method_26204()).method_9564());
            }
        }
        // Roof with a ridge along the length and filled gable ends.
        for (int i = -hd - 1; i <= hd + 1; i++) for (int j = -hw - 1; j <= hw + 1; j++) {
            // Here the ridge runs along i at j = 0, with y = H + hw + 1 - |j|. Example: hw = 3
            // puts the eaves at j = ±4 on level 7 and the ridge on level 11.
            int k = Math.abs(j);
            int y = H + (hw + 1 - k);
            b.set(i, y, j, k == 0 ? class_2246.field_28898.method_9564()
                    : Plan.stair(class_2246.field_28897, j > 0 ? b.left() : b.right, false));
            // The end gables at |i| = hd are filled with field_10056 from H up to the slope where
            // |j| < hw.
            if (Math.abs(i) == hd && k < hw) for (int gy = H; gy < y; gy++) b.set(i, gy, j, class_2246.field_10056);
        }
        // At the back, field_27099 sits on field_10552 with field_27220 = 3 and field_12548 true,
        // and field_10118 fills levels 2 to 5 of the back wall.
        b.set(-hd + 1, 0, 0, class_2246.field_10552);
        b.set(-hd + 1, 1, 0, class_2246.field_27099.method_9564().method_11657(class_2741.field_27220, 3)
                .method_11657(class_2741.field_12548, true));
        for (int h = 2; h <= 5; h++) b.set(-hd, h, 0, class_2246.field_10118);
        // Pews in rows with a central aisle.
        for (int i = -hd + 3; i <= hd - 2; i += 2) for (int j = -hw + 1; j <= hw - 1; j++) {
            // Stair rows every second i from -hd + 3 to hd - 2, facing front, with j = 0 left
            // open.
            if (j == 0) continue;
            b.set(i, 0, j, Plan.stair(class_2246.field_10569, b.front, false));
        }
        // Door, and a belfry with a bell over the front.
        b.set(hd, 0, 0, class_2246.field_10124);
        // The door cell was cleared just before b.door places the field_10403 door.
        b.door(hd, 0, 0, b.front, class_2246.field_10403);
        // A 3x3 stone belfry straddles the front wall (i = hd - 1..hd + 1) from H to H + 7.
        for (int i = hd - 1; i <= hd + 1; i++) for (int j = -1; j <= 1; j++) for (int h = H; h < H + 8; h++) {
            // At levels H + 5 and H + 6, the cells with i = hd or j = 0 are opened, which forms a
            // plus through the centre column and keeps the four corners solid. The exclusion term
            // never matches such a cell.
            boolean open = h >= H + 5 && h <= H + 6 && (i == hd || j == 0) && !(Math.abs(j) == 1 && Math.abs(i - hd) == 1);
            b.set(i, h, j, open ? class_2246.field_10124.method_9564() : stone(b.rnd));
        }
        // The bell hangs in the centre of the opening at H + 6, with field_17104 set to
        // field_17099 and turned to the front.
        b.set(hd, H + 6, 0, class_2246.field_16332.method_9564().method_11657(class_2741.field_17104, class_3867.field_17099)
                .method_11657(class_2741.field_12481, b.front));
        // Above the belfry top: field_28896 at H + 8 and H + 9, field_27171 at H + 10.
        for (int t = 0; t < 3; t++) b.set(hd, H + 8 + t, 0, t == 2 ? class_2246.field_27171 : class_2246.field_28896);
        b.set(0, H - 1, 0, OpusBlocks.CHANDELIER.get());
        // Graves behind the back wall, starting at i = -hd - 3.
        Outskirts.graves(b, -hd - 3, 0, 3, b.front);
    }

    private static void barracks(Plan b, int hd, int hw) {
        house(b, hd, hw, 2);
        // Ground-floor beds every second i at j = hw - 2, turned to the left.
        for (int i = -hd + 1; i <= hd - 2; i += 2) b.bed(i, 0, hw - 2, b.left(), class_2246.field_10069);
        // j·2 over j = ±1, ±2 puts field_10020 through b.loose at j = ±2 and ±4, one cell in front
        // of the front wall.
        for (int j = -2; j <= 2; j++) if (j != 0) b.loose(hd + 1, 0, j * 2, class_2246.field_10020.method_9564());
        Villages.dummy(new Plan(b.level, b.rnd, b.at(hd + 3, 0, 3), b.front));
        Banners.stand(b.level, b.at(hd + 1, 0, -2), Banners.Faction.BARROW, b.front.method_10161() * 4);
    }

    private static void stable(Plan b, int hd, int hw) {
        // Open stall shed: field_10253 floor, levels 0 to 3 cleared and a slab roof at level 3.
        for (int i = -hd; i <= hd; i++) for (int j = -hw; j <= hw; j++) {
            b.set(i, -1, j, class_2246.field_10253);
            for (int h = 0; h <= 3; h++) b.set(i, h, j, class_2246.field_10124);
            // Both ends get field_10020 at the corners and at even j. The back end is then
            // overwritten solid with field_9975 three high, and a line at j = 0 splits the inside.
            if ((Math.abs(i) == hd && Math.abs(j) == hw) || (Math.abs(i) == hd && j % 2 == 0)) {
                for (int h = 0; h <= 2; h++) b.set(i, h, j, class_2246.field_10020);
            }
            if (i == -hd) for (int h = 0; h <= 2; h++) b.set(i, h, j, class_2246.field_9975);
            b.set(i, 3, j, class_2246.field_10071);
            if (j == 0 && i > -hd) b.set(i, 0, j, class_2246.field_10020);
        }
        // field_10359 every second cell along j = -hw + 1.
        for (int i = -hd + 1; i < hd; i += 2) b.set(i, 0, -hw + 1, class_2246.field_10359);
        b.set(-hd + 1, 0, hw - 1, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));
        // The front centre got field_10020 from the middle line and is cleared here as the way in.
        b.set(hd, 0, 0, class_2246.field_10124);
        // Two class_1299.field_6139 animals at the stable's origin.
        Villages.animals(b.level, b.rnd, b.o, 2, class_1299.field_6139, 2);
    }

    /* The keep.                                                            */

    private static void keep(Plan kp, Ground ground) {
        // Keep grounds in kp, centred at the town's (-KEEP, 0) with +i toward the plaza. R = 12 is
        // the curtain-wall radius: cells beyond R - 0.6 form the shell, and the inside is
        // re-floored and cleared 30 high.
        int R = 12;
        for (int i = -R - 1; i <= R + 1; i++) for (int j = -R - 1; j <= R + 1; j++) {
            double dd = Math.sqrt(i * i + j * j);
            if (dd > R + 0.5) continue;
            if (dd > R - 0.6) {
                // The gate gap faces the town: shell cells with i > 9 and |j| ≤ 2 are cleared five
                // high under a stone lintel at level 5.
                if (i > R - 3 && Math.abs(j) <= 2) {
                    // The gate gap in the curtain wall.
                    for (int h = 0; h < 5; h++) kp.set(i, h, j, class_2246.field_10124);
                    kp.set(i, 5, j, stone(kp.rnd));
                    kp.set(i, -1, j, class_2246.field_10445);
                } else {
                    Scenes.footing(kp.level, kp.at(i, 0, j), class_2246.field_10445.method_9564(), 6);
                    for (int h = 0; h < 7; h++) kp.set(i, h, j, stone(kp.rnd));
                    kp.set(i, 7, j, ((i + j) & 1) == 0 ? stone(kp.rnd) : class_2246.field_10252.method_9564());
                }
            } else {
                // Yard ground is field_10253 one time in five and field_10219 otherwise.
                kp.set(i, -1, j, kp.rnd.method_43048(5) == 0 ? class_2246.field_10253 : class_2246.field_10219);
                for (int h = 0; h < 30; h++) kp.set(i, h, j, class_2246.field_10124);
            }
        }
        // Paved path from the gate to the keep.
        for (int i = 4; i <= R; i++) for (int j = -1; j <= 1; j++) kp.set(i, -1, j, class_2246.field_10445);

        // The main block: 9x9, with floors every six blocks.
        int h = 4, H = 24, F = 6;
        // h = 4 makes a 9x9 block, H = 24 is its height and F = 6 the storey height.
        for (int i = -h; i <= h; i++) for (int j = -h; j <= h; j++) {
            boolean edge = Math.abs(i) == h || Math.abs(j) == h;
            Scenes.footing(kp.level, kp.at(i, -1, j), class_2246.field_10445.method_9564(), 6);
            kp.set(i, -1, j, edge ? class_2246.field_10056.method_9564() : class_2246.field_10093.method_9564());
            for (int y = 0; y < H; y++) {
                // Inner floors land at y % 6 == 5 below H - 1, that is 5, 11 and 17. The roof at H
                // is set separately.
                boolean floor = y % F == F - 1 && y < H - 1 && !edge;
                // Each face gets two windows per storey, at levels 1 to 3 where the coordinate
                // along the face is ±2. The edge gets a field_28892 band at every y % 6 == 5,
                // including 23.
                boolean window = edge && y % F >= 1 && y % F <= 3 && (Math.abs(i) == h ? Math.abs(j) : Math.abs(i)) == 2;
                kp.set(i, y, j, edge
                        ? (window ? class_2246.field_10285.method_9564()
                        : (y % F == F - 1 ? class_2246.field_28892.method_9564() : stone(kp.rnd)))
                        : (floor ? class_2246.field_10075.method_9564() : class_2246.field_10124.method_9564()));
            }
            kp.set(i, H, j, edge && ((i + j) & 1) == 0 ? stone(kp.rnd)
                    : edge ? class_2246.field_10252.method_9564() : class_2246.field_10056.method_9564());
        }
        // Doorway in the front wall.
        for (int y = 0; y < 3; y++) for (int j = -1; j <= 1; j++)
            kp.set(h, y, j, y == 2 && j != 0 ? stone(kp.rnd) : class_2246.field_10124.method_9564());

        // Stairs along one wall up to each floor.
        for (int f = 0; f < 3; f++) {
            // Each flight climbs six stairs along j = -h + 1 from i = -3 to 2, starting at y =
            // f·F; the last stair sits at floor level y0 + 5. Flights 0 to 2 reach floors 5, 11
            // and 17.
            int y0 = f * F;
            for (int s = 0; s < F; s++) {
                int i = -h + 1 + s;
                kp.set(i, y0 + s, -h + 1, Plan.stair(class_2246.field_10392, kp.front, false));
                // Clearing three levels over each step cuts through the floor above, which opens
                // the stairwell.
                for (int a = y0 + s + 1; a < y0 + s + 4; a++) kp.set(i, a, -h + 1, class_2246.field_10124);
            }
        }
        // Raised seat at the back of the hall.
        for (int j = -2; j <= 2; j++) {
            // A dais of field_28892 across j = -2..2 against the back wall, with stairs in front
            // of it facing back.
            kp.set(-h + 1, 0, j, class_2246.field_28892);
            kp.set(-h + 2, 0, j, Plan.stair(class_2246.field_28893, kp.back(), false));
        }
        // A stair seat facing front on the dais middle, with the cell above kept empty,
        // field_10314 at its sides and field_10279 on the back wall at j = ±2.
        kp.set(-h + 1, 1, 0, Plan.stair(class_2246.field_10616, kp.front, false));
        kp.set(-h + 1, 2, 0, class_2246.field_10124);
        for (int s = -1; s <= 1; s += 2) {
            kp.set(-h + 1, 1, s, class_2246.field_10314);
            kp.set(-h, 3, s * 2, class_2246.field_10279.method_9564().method_11657(class_2741.field_12481, kp.front));
        }
        kp.set(-h + 1, 4, 0, class_2246.field_10205);
        // The chandelier hangs at y = 4, just under the first floor at 5.
        kp.set(1, F - 2, 0, OpusBlocks.CHANDELIER.get());

        // Long table with seats in the hall.
        for (int i = -1; i <= 2; i++) {
            kp.set(i, 0, 2, class_2246.field_10500.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679));
            kp.set(i, 0, 3, Plan.stair(class_2246.field_10616, kp.left(), false));
        }
        // First upper floor: bed and chests.
        int y1 = F;
        // First upper floor at y = 6: bed, and two container calls at (-2, 6, 2) with two loot
        // ids.
        kp.bed(0, y1, 2, kp.back(), class_2246.field_10069);
        Scenes.container(kp.level, kp.rnd, kp.at(-2, y1, 2), Plan.facing(class_2246.field_10034, kp.front), ResourceIds.CAMP_HUMAN);
        Scenes.container(kp.level, kp.rnd, kp.at(-2, y1, 2), Plan.facing(class_2246.field_10034, kp.front), id("corpse/pouch_treasure"));
        kp.set(1, y1 + F - 2, 0, OpusBlocks.CHANDELIER.get());

        // Second upper floor: storage and work blocks along both walls.
        int y2 = 2 * F;
        // Second upper floor at y = 12: field_16328 along the back wall, field_10535 along the
        // front wall turned right, and field_16329 in the middle.
        for (int j = -2; j <= 2; j++) {
            kp.set(-h + 1, y2, j, Plan.facing(class_2246.field_16328, class_2350.field_11036));
            kp.set(h - 1, y2, j, j == 0 ? class_2246.field_16329.method_9564() : Plan.facing(class_2246.field_10535, kp.right));
        }
        // The back-wall middle is placed again through Scenes.container with a loot id.
        Scenes.container(kp.level, kp.rnd, kp.at(-h + 1, y2, 0), Plan.facing(class_2246.field_16328, class_2350.field_11036), id("chests/camp_human"));

        // Third upper floor: both walls lined, a work block in the middle.
        int y3 = 3 * F;
        // Third upper floor at y = 18: field_10504 three high along both walls, with the front
        // middle left empty.
        for (int j = -3; j <= 3; j++) for (int y = y3; y < y3 + 3; y++) {
            kp.set(-h + 1, y, j, class_2246.field_10504);
            kp.set(h - 1, y, j, j == 0 ? class_2246.field_10124.method_9564() : class_2246.field_10504.method_9564());
        }
        // field_16330 facing front in the middle, and a field_16541 light near the ceiling at 22.
        kp.set(0, y3, 0, Plan.facing(class_2246.field_16330, kp.front));
        kp.set(1, y3 + F - 2, 0, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));

        // Turrets on the four corners with conical roofs and banners.
        for (int si = -1; si <= 1; si += 2) for (int sj = -1; sj <= 1; sj += 2) {
            // Four turrets of radius 2.5, centred on the block's corners (±4, ±4) and 30 high.
            int ci = si * h, cj = sj * h;
            for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++) {
                double dd = Math.sqrt(i * i + j * j);
                if (dd > 2.5) continue;
                for (int y = 0; y < H + 6; y++) {
                    boolean inside = dd < 1.5 && Math.abs(ci + i) < h && Math.abs(cj + j) < h;
                    // Cells inside the main block's interior (|i| < h and |j| < h) are skipped, so
                    // the rooms stay open; the rest of the turret, including its centre column, is
                    // stone.
                    boolean keepRoom = Math.abs(ci + i) < h && Math.abs(cj + j) < h;
                    if (inside || keepRoom) continue;
                    // Outer-ring axis cells get field_10285 at y > 6 with y % 6 == 3, that is 9,
                    // 15, 21 and 27.
                    kp.set(ci + i, y, cj + j, y > 6 && y % 6 == 3 && (i == 0 || j == 0) && dd > 1.9
                            ? class_2246.field_10285.method_9564() : stone(kp.rnd));
                }
                // The turret top at H + 6 = 30 alternates by parity on the outer ring (dd > 1.9).
                if (dd > 1.9) kp.set(ci + i, H + 6, cj + j, ((i + j) & 1) == 0 ? stone(kp.rnd) : class_2246.field_10252.method_9564());
            }
            // Cone from radius 3 at H + 8 = 32 to a point at 35, capped at H + 12 = 36, with the
            // banner at 37.
            for (int t = 0; t <= 3; t++) {
                int rr = 3 - t;
                for (int i = -rr; i <= rr; i++) for (int j = -rr; j <= rr; j++) {
                    double dd = Math.sqrt(i * i + j * j);
                    if (dd > rr + 0.5 || dd < rr - 0.7) continue;
                    kp.set(ci + i, H + 8 + t, cj + j, class_2246.field_28896);
                }
            }
            kp.set(ci, H + 12, cj, class_2246.field_28899);
            Banners.stand(kp.level, kp.at(ci, H + 13, cj), Banners.Faction.BARROW, kp.front.method_10161() * 4);
        }
        // Ladder up to a hatch in the roof.
        for (int y = H - 6; y < H; y++) kp.set(h - 1, y, h - 1, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, kp.back()));
        // The ladder at (3, 18..23, 3) leads to a field_10323 in the roof at (3, 24, 3).
        kp.set(h - 1, H, h - 1, class_2246.field_10323);

        // Banner pole on the roof.
        for (int y = H + 1; y < H + 8; y++) kp.set(0, y, 0, class_2246.field_10020);
        // The pole stands from H + 1 to H + 7, with the banner on top at H + 8.
        Banners.stand(kp.level, kp.at(0, H + 8, 0), Banners.Faction.BARROW, kp.front.method_10161() * 4);

        // The yard: a stable, a well, training dummies and a garden.
        stable(new Plan(kp.level, kp.rnd, kp.at(-2, 0, -R + 4), kp.right), 3, 2);
        // The yard pieces sit inside the curtain wall's 12-block radius. The stable before this
        // was placed at (-2, -8), turned to kp.right, with half sizes 3 and 2.
        Villages.well(new Plan(kp.level, kp.rnd, kp.at(7, 0, 6), kp.front));
        Villages.dummy(new Plan(kp.level, kp.rnd, kp.at(5, 0, -7), kp.front));
        Villages.dummy(new Plan(kp.level, kp.rnd, kp.at(7, 0, -8), kp.front));
        Outskirts.garden(kp, -7, 8, 2, 2, class_2246.field_10020, class_2246.field_10291);
    }

    /* The people: the keep's household, guards at the gates and on the
       wall, merchants on the square, and townsfolk in the streets.       */

    private static void people(Plan plan, Ground ground, double[] gates) {
        class_5281 level = plan.level;
        class_5819 rnd = plan.rnd;

        // The keep: the lord, the officers, and guards at the door.
        Plan k = new Plan(level, rnd, plan.at(-KEEP, 0, 0), plan.front);
        // Rebuilds the keep's plan at the same point, so these offsets match keep(). The lord is
        // at i = -2 next to the dais at -3, the mage on the first upper floor at y = 6, and two
        // soldiers flank the curtain gate at i = 11.
        Grand.folk(level, rnd, k.at(-2, 0, 0), "lord_barrow", 4);
        Grand.folk(level, rnd, k.at(1, 0, -2), "barrow_commander", 6);
        Grand.folk(level, rnd, k.at(1, 0, 1), "barrow_general", 6);
        Grand.folk(level, rnd, k.at(2, 0, 2), "barrow_knight", 6);
        Grand.folk(level, rnd, k.at(0, 0, 3), "barrow_knight", 6);
        Grand.folk(level, rnd, k.at(1, 6, 0), "barrow_mage", 4);
        for (int s = -1; s <= 1; s += 2) Grand.folk(level, rnd, k.at(11, 0, s * 3), "barrow_soldier", 4);

        // Two soldiers and an archer inside each gate.
        for (double a : gates) {
            // Guards stand at radius WALL - 5 on each gate line. For the front gate at 0 that is
            // (47, 0) and (47, 1), with the archer at (48, -1).
            int ci = (int) Math.round(Math.cos(a) * (WALL - 5)), cj = (int) Math.round(Math.sin(a) * (WALL - 5));
            Grand.folk(level, rnd, plan.at(ci, 0, cj), "barrow_soldier", 5);
            Grand.folk(level, rnd, plan.at(ci, 0, cj + 1), "barrow_soldier", 5);
            Grand.folk(level, rnd, plan.at(ci + (int) Math.signum(Math.cos(a)), 0, cj - 1), "barrow_archer", 5);
        }
        // Archers and soldiers on the wall walk where it stands.
        for (int n = 0; n < 6; n++) {
            // Six spots at 0.3 + n·π/3 on radius WALL - 1, with archers on even n and soldiers on
            // odd n.
            double a = Math.PI * 2 * n / 6.0 + 0.3;
            int ci = (int) Math.round(Math.cos(a) * (WALL - 1)), cj = (int) Math.round(Math.sin(a) * (WALL - 1));
            // A guard is placed at level 10 only where level 10 passes method_26215 and level 9
            // fails it, so spots in a gate opening or with nothing at 9 get nobody.
            if (plan.get(ci, 10, cj).method_26215() && !plan.get(ci, 9, cj).method_26215())
                Grand.folk(level, rnd, plan.at(ci, 10, cj), n % 2 == 0 ? "barrow_archer" : "barrow_soldier", 8);
        }
        // Merchants around the monument.
        for (int n = 0; n < 6; n++) {
            // Merchants stand on a radius-5 circle, between the basin's edge at 2 and the stalls
            // at 7.
            double a = Math.PI * 2 * n / 6.0;
            Grand.folk(level, rnd, plan.at((int) Math.round(Math.cos(a) * 5.0), 0, (int) Math.round(Math.sin(a) * 5.0)), "merchant", 6);
        }
        // Townsfolk scattered on the street cells, a guard now and then.
        int placed = 0;
        // Up to 200 random tries in the box -OUTER..OUTER-1 place at most 18 people, each on a
        // road cell whose levels 0 and 1 both pass method_26215.
        for (int t = 0; t < 200 && placed < 18; t++) {
            int i = rnd.method_43048(OUTER * 2) - OUTER, j = rnd.method_43048(OUTER * 2) - OUTER;
            if (!ground.isStreet(i, j) || !plan.get(i, 0, j).method_26215() || !plan.get(i, 1, j).method_26215()) continue;
            // Every fifth one placed (placed % 5 == 4) is a soldier, so a full run gives 3
            // soldiers and 15 farmers.
            Grand.folk(level, rnd, plan.at(i, 0, j), placed % 5 == 4 ? "barrow_soldier" : "farmer", 14);
            placed++;
        }
        // Animals near the square.
        Villages.animals(level, rnd, plan.at(0, 0, 14), 6, class_1299.field_6132, 4);
        // Six class_1299.field_6132 were placed just past the plaza at (0, 14); four
        // class_1299.field_16281 go at (-14, 14).
        Villages.animals(level, rnd, plan.at(-14, 0, 14), 4, class_1299.field_16281, 2);
    }
}

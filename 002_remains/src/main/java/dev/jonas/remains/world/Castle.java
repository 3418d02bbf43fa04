/*
 * Builds a castle, or its ruin, into a level around centre c. build levels the site, then calls
 * one method per part: moat, curtain walls, gatehouse, corner towers, keep, bailey, dungeon and
 * the ground outside. Each part writes through a Plan in local (i, h, j) coordinates. Later steps
 * overwrite earlier ones at shared spots, so the call order in build decides which part wins; for
 * instance, the corner towers replace the curtain ends and the dungeon stair cuts through the hall
 * floor. Four-sided parts run once per side on plans turned about the same origin, all drawing
 * from one random source. For a ruin, build skips torches and banners, then decays blocks by kind,
 * height and breach, drops whatever loses contact with the ground layer, and strews rubble.
 */
package dev.jonas.remains.world;

import java.util.ArrayDeque;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2302;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2399;
import net.minecraft.class_2482;
import net.minecraft.class_2555;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_3709;
import net.minecraft.class_3749;
import net.minecraft.class_3867;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5544;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.class_8934;

/**
 * A walled castle: moat, four curtain walls with round corner towers, a
 * gatehouse, a keep with its hall and upper floors, a bailey and a dungeon
 * below. It can also be built as a ruin.
 *
 * All writes are in plan-local coordinates from the plan origin {@code o}
 * (i along the front direction, j along the right, h up), mapped into the
 * world by front + right.
 */
public final class Castle {
    static final int S = 12;          // curtain half-length
    static final int MOAT_IN = S + 2; // inner bank of the moat
    /**
     * With S = 12 the moat's stone edge is the square ring at Chebyshev distance 13, water fills
     * 14 to 17 and the bank is 18; ruin also scans out to this distance.
     */
    static final int MOAT_OUT = S + 5;

    private Castle() {
    }

    /**
     * Anchor points returned by build, each the origin shifted in local coordinates: heart (-6, 0,
     * 0) inside the keep hall, yard (4, 0, 0) on the road, stable (4, 0, -6), and gate (19, 0, 0)
     * on the road just past the bridge over i 14 to 17.
     */
    public record Built(class_2338 heart, class_2338 yard, class_2338 stable, class_2338 gate) {
    }

    public static Built build(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d, boolean ruin,
            Banners.Faction f) {
        Scenes.grade(level, c, 18, 4, true);
        Scenes.clearTrees(level, c, 26);
        Plan p = new Plan(level, rnd, c, d);
        ground(p);
        moat(p);
        for (int side = 0; side < 4; side++) {
            // Only side == 0, the unrotated plan, gets the gate passage. Each side writes i 10 to
            // 12 across j -12 to 12, so neighbouring sides overlap at the corners.
            curtain(turned(p, side), side == 0);
        }
        // Runs after all four curtains, so its towers and the raised wall over the passage replace
        // curtain blocks there.
        gatehouse(turned(p, 0), f, ruin);
        for (int side = 0; side < 4; side++) {
            Plan q = turned(p, side);
            // Radius-4 tower at local (12, 12), the front-right corner of each rotated plan, so
            // the four calls cover the four corners. It is written after the curtains, so its
            // round body replaces their overlapping ends.
            tower(q, S, S, 4, -3, 14, true, true);
            // Must follow tower: tower sets every interior cell at h 0 to field_10124 and fills
            // its wall band with stone, which would erase doorways and furniture placed earlier.
            cornerRooms(q, side);
        }
        keep(p, f, ruin);
        bailey(p);
        // dungeon runs after keep because its stairway opens the hall floor along j = 6. Run
        // earlier, keep's floor at h -1 would close it again.
        dungeon(p, ruin);
        outside(p);
        // The ruin pass comes last so it acts on every part. It scans h 0 to 30 only, so the
        // dungeon below stays whole.
        if (ruin)
            ruin(p);
        else
            torches(p);
        Scenes.tidy(level, c, 22);
        return new Built(p.at(-6, 0, 0), p.at(4, 0, 0), p.at(4, 0, -6), p.at(S + 7, 0, 0));
    }

    /** The same plan rotated clockwise by the given number of sides. */
    private static Plan turned(Plan p, int side) {
        class_2350 out = p.front;
        for (int k = 0; k < side; k++)
            out = out.method_10170();
        // Keeps the origin, level and random source, so each turned plan writes about the same
        // centre and shares one draw sequence. side 0 gives a plan with p's own front.
        return new Plan(p.level, p.rnd, p.o, out);
    }

    /** Weathered wall masonry; the lowest courses mix in more rubble and moss. */
    private static class_2680 stone(class_5819 rnd, int h) {
        // Draws r from 0 to 19 (method_43048(n) yields 0 to n - 1, as its use as an array index in
        // bailey requires). At h <= 0, r 0 to 6 gives field_10065 and r 7 or 8 gives field_9989.
        // At h = 1 only the second test applies, so r 0 to 8 gives field_9989. Higher up, r 0 to
        // 14 gives field_10056, 15 and 16 field_10065, 17 and 18 field_10416, and 19 field_47035.
        // Example: h = 0, r = 8 fails the first test and yields field_9989.
        int r = rnd.method_43048(20);
        if (h <= 0 && r < 7)
            return class_2246.field_10065.method_9564();
        if (h <= 1 && r < 9)
            return class_2246.field_9989.method_9564();
        return (r < 15 ? class_2246.field_10056
                : r < 17 ? class_2246.field_10065
                : r < 19 ? class_2246.field_10416
                : class_2246.field_47035).method_9564();
    }

    /** Fill for the mass the dungeon is carved out of. */
    private static class_2680 deep(class_5819 rnd) {
        // Draws 0 to 3 give field_10056, 4 and 5 field_10065, 6 field_10416, 7 and 8 field_10445,
        // and 9 field_9989, so about 40 percent of the mass is field_10056.
        int r = rnd.method_43048(10);
        return (r < 4 ? class_2246.field_10056
                : r < 6 ? class_2246.field_10065
                : r < 7 ? class_2246.field_10416
                : r < 9 ? class_2246.field_10445
                : class_2246.field_9989).method_9564();
    }

    private static class_2680 slab(class_2248 b, class_2771 t) {
        return b.method_9564().method_11657(class_2482.field_11501, t);
    }

    private static class_2680 hanging(class_2248 lantern) {
        return lantern.method_9564().method_11657(class_3749.field_16545, true);
    }

    /**
     * field_27174 gets 1 plus a draw below 3, so 1, 2 or 3. Callers pass !ruin as lit, except the
     * study candle (always true) and the bedchamber one (always false).
     */
    private static class_2680 candle(class_5819 rnd, boolean lit) {
        return class_2246.field_27099.method_9564()
                .method_11657(class_5544.field_27174, 1 + rnd.method_43048(3))
                .method_11657(class_5544.field_27175, lit);
    }

    /**
     * Identifier in the remains namespace; the paths used are chests/castle, chests/camp_human and
     * corpse/pouch_treasure.
     */
    private static class_2960 loot(String path) {
        return class_2960.method_60655("remains", path);
    }

    /** Sets a loot table on the container at the given spot. */
    private static void lootTable(Plan p, int i, int h, int j, String table) {
        // The container must already stand at the spot, which is why each call follows the
        // matching set or chestPair. The key combines the registry class_7924.field_50079 with
        // loot(table).
        class_8934.method_54868(p.level, p.rnd, p.at(i, h, j),
                class_5321.method_29179(class_7924.field_50079, loot(table)));
    }

    /** Facing for a stair at offset (di, dj) on a ring, taken from the dominant axis. */
    private static class_2350 toward(Plan q, int di, int dj) {
        // Picks the axis with the larger offset, with ties going to i, and returns the direction
        // pointing back toward the centre along it. Examples: (3, 1) gives back(); (-2, 2) is a
        // tie with di < 0 and gives front; (1, -4) gives right; (0, 0) falls to front. tower, cone
        // and roof use it for rim stairs.
        return Math.abs(di) >= Math.abs(dj) ? (di > 0 ? q.back() : q.front) : (dj > 0 ? q.left() : q.right);
    }

    /** Yard floor inside the curtain: a paved road toward the gate, mixed ground elsewhere. */
    private static void ground(Plan p) {
        class_5819 rnd = p.rnd;
        // Covers i and j from -9 to 9, the square just inside the curtains, whose inner face is at
        // 10 on every side.
        for (int i = -S + 3; i <= S - 3; i++)
            for (int j = -S + 3; j <= S - 3; j++) {
                class_2680 top;
                // The road is the three columns |j| <= 1 from i = 0, just in front of the keep
                // door at i = -1, out to i = 9 before the gate passage.
                if (Math.abs(j) <= 1 && i >= 0) { // the road toward the gate
                    // Draws 0 to 4 give field_10056, 5 and 6 field_10445, 7 and 8 field_10093, and
                    // 9 field_10255.
                    int r = rnd.method_43048(10);
                    top = (r < 5 ? class_2246.field_10056
                            : r < 7 ? class_2246.field_10445
                            : r < 9 ? class_2246.field_10093
                            : class_2246.field_10255).method_9564();
                } else {
                    // Draws 0 to 4 give field_10253, 5 and 6 field_10255, 7 field_10445, and 8 and
                    // 9 field_37556.
                    int r = rnd.method_43048(10);
                    top = (r < 5 ? class_2246.field_10253
                            : r < 7 ? class_2246.field_10255
                            : r < 8 ? class_2246.field_10445
                            : class_2246.field_37556).method_9564();
                }
                p.set(i, -1, j, top);
                Scenes.footing(p.level, p.at(i, -1, j), class_2246.field_10566.method_9564(), 6);
                // field_10124 is what every clearing step in this class writes. Here it goes only
                // where method_26215 is false, so spots that already pass are not rewritten, and
                // anything above h 4 is left alone.
                for (int h = 0; h <= 4; h++)
                    if (!p.get(i, h, j).method_26215())
                        p.set(i, h, j, class_2246.field_10124); // clear the yard
            }
    }

    /** The moat: a stone edge at the wall foot, a water ring, and a grass bank outside. */
    private static void moat(Plan p) {
        class_5819 rnd = p.rnd;
        // R = 18 reaches one past MOAT_OUT to include the bank. m is the Chebyshev distance, so
        // every ring below is a square. Example: (15, -3) has m = 15 and gets water; (18, 0) is
        // bank.
        int R = MOAT_OUT + 1;
        for (int i = -R; i <= R; i++)
            for (int j = -R; j <= R; j++) {
                int m = Math.max(Math.abs(i), Math.abs(j));
                // Cells with m up to 12 belong to the curtains and yard, which their own methods
                // write.
                if (m < S + 1)
                    continue;
                // Runs for every ring from the wall foot out to the bank.
                for (int h = 0; h <= 3; h++) // clear above the moat
                    if (!p.get(i, h, j).method_26215())
                        p.set(i, h, j, class_2246.field_10124);
                if (m == S + 1) {
                    // The edge goes four courses deep, h -4 to -1, below the water at h -1 and -2
                    // and its bed at -3.
                    for (int h = -4; h <= -1; h++)
                        p.set(i, h, j, stone(rnd, h));
                } else if (m <= MOAT_OUT) {
                    p.set(i, -1, j, class_2246.field_10382);
                    p.set(i, -2, j, class_2246.field_10382);
                    // The bed is field_10460 on one draw in three, otherwise field_10255.
                    p.set(i, -3, j, rnd.method_43048(3) == 0 ? class_2246.field_10460 : class_2246.field_10255);
                    Scenes.footing(p.level, p.at(i, -3, j), class_2246.field_10566.method_9564(), 6);
                    // About one water cell in 14 gets field_10588 at h 0.
                    if (rnd.method_43048(14) == 0)
                        p.set(i, 0, j, class_2246.field_10588);
                } else {
                    p.set(i, -2, j, stone(rnd, -2));
                    p.set(i, -3, j, stone(rnd, -3));
                    // The bank top is replaced only where it passes method_26215 or holds a
                    // non-empty fluid state, so existing ground there is kept.
                    if (p.get(i, -1, j).method_26215() || !p.get(i, -1, j).method_26227().method_15769())
                        p.set(i, -1, j, class_2246.field_10219);
                }
            }
    }

    /** One curtain wall with its walkway and battlements; on the front side it
     *  also gets the gate passage. */
    private static void curtain(Plan q, boolean gate) {
        // Writes the front side of the given plan; the four calls in build turn it onto each side.
        class_5819 rnd = q.rnd;
        for (int j = -S; j <= S; j++) {
            for (int i = S - 2; i <= S; i++) { // three blocks thick
                q.set(i, -1, j, stone(rnd, -1));
                Scenes.footing(q.level, q.at(i, -1, j), class_2246.field_10445.method_9564(), 8);
                for (int h = 0; h <= 6; h++) // solid wall up to the walk
                    q.set(i, h, j, i == S && h == 5 ? class_2246.field_10093.method_9564() : stone(rnd, h));
                // h 7 and 8 are cleared across all three rows: the space of the walk itself.
                for (int h = 7; h <= 8; h++) // open above it
                    q.set(i, h, j, class_2246.field_10124);
            }
            // o = 13 is one block outside the wall, the ring where moat placed its stone edge.
            int o = S + 1;
            // outer face: plinth step, corbel, parapet and merlons
            q.set(o, 0, j, Plan.stair(class_2246.field_10392, q.back(), false));
            q.set(o, 6, j, Plan.stair(class_2246.field_10392, q.back(), true));
            q.set(o, 7, j, stone(rnd, 7));
            // floorMod keeps the period of 3 unbroken across j = 0, so gaps fall at j = -11, -8,
            // -5, -2, 1, 4, 7, 10. With j % 3, -2 % 3 gives -2, and the negative side would lose
            // its gaps.
            if (Math.floorMod(j, 3) != 1)
                q.set(o, 8, j, stone(rnd, 8));
            else
                q.set(o, 8, j, class_2246.field_10124); // crenellation
        }
        // Only the front call, side 0, continues past here.
        if (!gate)
            return;
        // Cut the gate passage through the front wall and hang a grille in it.
        for (int i = S - 2; i <= S + 1; i++)
            for (int j = -1; j <= 1; j++) {
                q.set(i, -1, j, class_2246.field_10056);
                for (int h = 0; h <= 2; h++)
                    q.set(i, h, j, class_2246.field_10124);
                q.set(i, 3, j, j == 0 ? class_2246.field_10124.method_9564()
                        : Plan.stair(class_2246.field_10392, j > 0 ? q.right : q.left(), true));
            }
        // field_10576 fills h 2 across the outer row plus the open middle at h 3, leaving h 0 and
        // 1 cleared beneath it.
        for (int j = -1; j <= 1; j++)
            q.set(S, 2, j, class_2246.field_10576);
        q.set(S, 3, 0, class_2246.field_10576);
    }

    // ---------- gatehouse ----------

    private static void gatehouse(Plan q, Banners.Faction f, boolean ruin) {
        // The flanking towers at (13, ±4) with radius 2 have bodies spanning i 11 to 15 and j 2 to
        // 6 on each side, so they straddle the wall and the moat edge beside the passage.
        class_5819 rnd = q.rnd;
        // Twin flanking towers astride the passage.
        for (int s = -1; s <= 1; s += 2)
            tower(q, S + 1, 4 * s, 2, -3, 13, true, true);
        // The wall over the passage.
        for (int j = -1; j <= 1; j++) {
            // The gate front at i = 13 rises from h 4 to 10 between the towers, with field_10093
            // as the h 9 course; at h 11 only the middle is left open.
            for (int h = 4; h <= 10; h++)
                q.set(S + 1, h, j, h == 9 ? class_2246.field_10093.method_9564() : stone(rnd, h));
            q.set(S + 1, 11, j, j == 0 ? class_2246.field_10124.method_9564() : stone(rnd, 11));
            // Closes h 9 and 10 over the walk in i 10 to 12, so the walk at h 7 and 8 passes
            // beneath and the span links the two towers.
            for (int i = S - 2; i <= S; i++) {
                q.set(i, 9, j, stone(rnd, 9));
                q.set(i, 10, j, stone(rnd, 10));
            }
            // The row i = 14 carries a stair at h 9, stone at h 10 and, off-centre, stone at h 11,
            // projecting the top of the gate front out over the bridge.
            q.set(S + 2, 9, j, Plan.stair(class_2246.field_10392, q.back(), true));
            q.set(S + 2, 10, j, stone(rnd, 10));
            if (j != 0)
                q.set(S + 2, 11, j, stone(rnd, 11));
        }
        q.set(S + 1, 6, 0, class_2246.field_10552);
        if (!ruin) {
            // Both banners are skipped in a ruin. The outer one at (14, 8, 0) faces front; the
            // inner one at (9, 5, 0) faces back into the yard.
            Banners.wall(q.level, q.at(S + 2, 8, 0), f, q.front); // over the arch
            Banners.wall(q.level, q.at(S - 3, 5, 0), f, q.back());
        }

        // Outside: the bridge over the moat with low side walls, then the road and lamp posts.
        for (int i = S + 2; i <= S + 5; i++) {
            for (int j = -1; j <= 1; j++)
                q.set(i, -1, j, class_2246.field_10075);
            for (int s = -1; s <= 1; s += 2)
                if (Scenes.clear(q.level, q.at(i, 0, 2 * s))) {
                    q.set(i, -1, 2 * s, class_2246.field_10075);
                    q.set(i, 0, 2 * s, class_2246.field_10132);
                }
        }
        // The road over i 18 to 21 gets field_10253 on one draw in five, otherwise field_10194.
        for (int i = S + 6; i <= S + 9; i++)
            for (int j = -1; j <= 1; j++)
                q.set(i, -1, j, rnd.method_43048(5) == 0 ? class_2246.field_10253 : class_2246.field_10194);
        // Lamp posts stand at (18, 0, ±2), just past the bridge end.
        for (int s = -1; s <= 1; s += 2) {
            q.set(S + 6, 0, 2 * s, class_2246.field_10252);
            q.set(S + 6, 1, 2 * s, class_2246.field_10132);
            q.set(S + 6, 2, 2 * s, class_2246.field_16541);
        }
        // Continues from the road end at i = 21 to i = 25, ending at a j from -2 to 2 chosen by
        // one draw.
        Scenes.path(q.level, rnd, q.at(S + 9, 0, 0), q.at(S + 13, 0, rnd.method_43048(5) - 2));
    }

    // ---------- towers ----------

    /**
     * A round tower of radius {@code r} centred at (ci, cj), from {@code base}
     * to {@code top}, with a corbelled course and a cone roof above. With
     * {@code rooms} it gets two floors, arrow slits, a ladder and lanterns;
     * with {@code walk} the curtain walkway passes through its wall.
     */
    static void tower(Plan q, int ci, int cj, int r, int base, int top, boolean rooms, boolean walk) {
        // Bands are tested on squared distance. For whole-number d2, d2 <= r*r + r is the same as
        // d2 < (r + 0.5)^2, so each band is a circle of radius r + 0.5. For r = 4: inner = 12,
        // outer = 20, corbel = 30. So (4, 2) with d2 = 20 is wall, (5, 1) with 26 is the corbel
        // ring, and (5, 3) with 34 lies outside.
        class_5819 rnd = q.rnd;
        int outer = r * r + r;
        int inner = (r - 1) * (r - 1) + (r - 1);
        int corbel = (r + 1) * (r + 1) + (r + 1);
        // si and sj point from the origin toward the tower axis, with cj = 0 counted as positive.
        // Slits and the ladder go on the far side from the origin, and the lanterns one step
        // toward it. Both are 1 for the tower at (12, 12); a roof turret at ci = 0 gets si = 0 but
        // passes rooms = false.
        int si = Integer.signum(ci), sj = Integer.signum(cj == 0 ? 1 : cj);
        for (int di = -r - 1; di <= r + 1; di++)
            for (int dj = -r - 1; dj <= r + 1; dj++) {
                int d2 = di * di + dj * dj;
                int i = ci + di, j = cj + dj;
                // The ring between outer and corbel gets only one stair course, at top + 1,
                // overhanging the wall below.
                if (d2 <= corbel && d2 > outer) { // corbelled course at the cone's foot
                    q.set(i, top + 1, j, Plan.stair(class_2246.field_10392, toward(q, di, dj), true));
                    continue;
                }
                if (d2 > corbel)
                    continue;
                boolean wall = d2 > inner;
                // Only towers starting at or below ground get a footing; the roof turrets start at
                // h 16.
                if (base <= 0)
                    Scenes.footing(q.level, q.at(i, base, j), class_2246.field_10445.method_9564(), 10);
                for (int h = base; h <= top + 1; h++) {
                    class_2680 s;
                    if (wall) {
                        // Slits open at h 2, 3, 8, 9 and 13 where the wall crosses the two outward
                        // axes, one or two per storey around the floors at 6 and 11. Example: (16,
                        // h, 12) and (12, h, 16) for the tower at (12, 12).
                        boolean slit = (h == 2 || h == 3 || h == 8 || h == 9 || h == 13) && rooms
                                && ((di == r * si && dj == 0) || (di == 0 && dj == r * sj));
                        // Wall cells at h 7 and 8 in the curtain's three-row band (|i| or |j| from
                        // 10 to 12, with the other coordinate within 12) are cleared. For the
                        // tower at (12, 12), (10, 8) has d2 = 20 and is opened, so the walk runs
                        // through the tower.
                        boolean walkway = walk && (h == 7 || h == 8)
                                && ((inBand(i) && Math.abs(j) <= S) || (inBand(j) && Math.abs(i) <= S));
                        // The wall's top course at h = top is field_10093; all other wall cells,
                        // including top + 1, use stone(rnd, h).
                        s = slit || walkway ? class_2246.field_10124.method_9564()
                                : h == top ? class_2246.field_10093.method_9564() : stone(rnd, h);
                    } else if (h < 0 || h == base) // foundation and base course
                        s = stone(rnd, h);
                    else if (rooms && (h == 6 || h == 11))
                        s = class_2246.field_9975.method_9564(); // floors
                    else
                        s = class_2246.field_10124.method_9564();
                    q.set(i, h, j, s);
                }
            }
        if (rooms) {
            // Ladder up the inside wall.
            class_2350 c0 = sj > 0 ? q.left() : q.right;
            // The ladder runs from h 0 to top in the innermost cell next to the far wall, dj = (r
            // - 1) * sj, facing left when sj > 0. It is written after the floors, so it replaces
            // the floor block in its column at h 6 and 11 and leaves an opening there.
            for (int h = 0; h <= top; h++)
                q.set(ci, h, cj + (r - 1) * sj, class_2246.field_9983.method_9564()
                        .method_11657(class_2399.field_11253, c0));
            // A lantern on each floor.
            q.set(ci - si, 5, cj - sj, hanging(class_2246.field_16541));
            q.set(ci - si, 10, cj - sj, hanging(class_2246.field_16541));
        }
        // With radius r + 1, the cone's first layer has lim equal to corbel, so it covers the
        // corbel ring exactly, one level above it.
        cone(q, ci, cj, r + 1, top + 2);
    }

    /** Within the thickness of the curtain. */
    private static boolean inBand(int x) {
        // True for 10, 11 and 12 in either sign: the three rows of each curtain.
        return Math.abs(x) >= S - 2 && Math.abs(x) <= S;
    }

    /** A stepped cone roof: each layer half a block narrower than the last,
     *  stairs along its rim, and a cap at the tip. */
    static void cone(Plan q, int ci, int cj, int radius, int h0) {
        // rr shrinks by 0.5 per layer, so two layers share each whole-block step. Cells with d2
        // between the next layer's limit and this one's become rim stairs facing inward; the rest
        // get field_28896. For radius 5 at h0 = 16 (the corner towers), rr runs from 5 down to 0
        // over h 16 to 26. Then rr = -0.5 at h 27 places field_28899 there and field_27171 at 28.
        // The loop ends only through that return, after 2 * radius + 1 layers.
        for (int h = h0, layer = 0;; h++, layer++) {
            double rr = radius - layer * 0.5;
            if (rr < 0) {
                q.set(ci, h, cj, class_2246.field_28899);
                q.set(ci, h + 1, cj, class_2246.field_27171);
                return;
            }
            double lim = rr * rr + rr;
            double next = (rr - 0.5) * (rr - 0.5) + (rr - 0.5);
            for (int di = -radius; di <= radius; di++)
                for (int dj = -radius; dj <= radius; dj++) {
                    int d2 = di * di + dj * dj;
                    if (d2 > lim)
                        continue;
                    // At rr = 0 only the centre passes lim, and rr > 0 keeps it from becoming a
                    // stair, so the layer under the cap is one field_28896.
                    boolean eave = rr > 0 && d2 > next && (di != 0 || dj != 0);
                    q.set(ci + di, h, cj + dj, eave
                            ? Plan.stair(class_2246.field_28897, toward(q, di, dj), false)
                            : class_2246.field_28896.method_9564());
                }
        }
    }

    /** Doorways and furnishings for the corner tower on the given side. */
    private static void cornerRooms(Plan q, int side) {
        // (9, 10) and (10, 9) both lie at d2 = 13 from the axis, inside the radius-4 wall band of
        // 13 to 20, so clearing h 0 and 1 there cuts two doorways toward the yard, paved at h -1.
        int ci = S, cj = S; // tower axis in local coordinates
        for (int h = 0; h <= 1; h++) { // doorways from the yard
            q.set(ci - 3, h, cj - 2, class_2246.field_10124);
            q.set(ci - 2, h, cj - 3, class_2246.field_10124);
        }
        q.set(ci - 3, -1, cj - 2, class_2246.field_10056);
        q.set(ci - 2, -1, cj - 3, class_2246.field_10056);
        // Side 0 is the unrotated plan, so its tower is the corner beside the gate, and sides 1 to
        // 3 follow in the order turned gives them. Spots at h 7 and 12 sit on the floors at 6 and
        // 11.
        switch (side) {
            case 0 -> { // the gate side: stores
                q.set(ci + 1, 0, cj - 2, Plan.facing(class_2246.field_16328, class_2350.field_11036));
                q.set(ci + 2, 0, cj - 1, Plan.facing(class_2246.field_16328, class_2350.field_11036));
                // stock follows the set at the same spot and fills that block; the count is 12
                // plus a draw below 20, so 12 to 31.
                q.stock(ci + 1, 0, cj - 2, new class_1799(class_1802.field_8107, 12 + q.rnd.method_43048(20)));
                q.set(ci + 1, 7, cj - 2, class_2246.field_16331);
            }
            case 1 -> { // a bed upstairs
                q.set(ci + 1, 0, cj - 2, Plan.facing(class_2246.field_16328, class_2350.field_11036));
                q.set(ci + 2, 0, cj - 1, class_2246.field_10359);
                q.set(ci + 2, 1, cj - 1, class_2246.field_10359);
                q.bed(ci - 1, 7, cj + 1, q.front, class_2246.field_10069);
            }
            case 2 -> {
                // Places the block and gives it the chests/castle table in one call, where the
                // keep uses chestPair followed by lootTable.
                Scenes.container(q.level, q.rnd, q.at(ci + 1, 0, cj - 2),
                        class_2246.field_10034.method_9564(), loot("chests/castle"));
                q.set(ci + 2, 0, cj - 1, class_2246.field_16337);
                q.set(ci + 1, 12, cj - 2, Plan.facing(class_2246.field_16328, class_2350.field_11036));
            }
            default -> {
                q.set(ci + 1, 0, cj - 2, class_2246.field_10593);
                q.set(ci + 2, 0, cj - 1, Plan.facing(class_2246.field_16328, class_2350.field_11036));
                q.set(ci - 1, 7, cj + 1, class_2246.field_9980);
            }
        }
    }

    // ---------- the keep: hall, upper floors, roof ----------

    private static void keep(Plan p, Banners.Faction f, boolean ruin) {
        // The shell spans i -10 (back) to -1 (front) and j -7 to 7. The corner columns are
        // field_10093 at every height, and every wall carries field_10093 at h 6 and 11, level
        // with the interior floors. The interior has floors at 6 and 11 and a deck at 16, giving
        // storeys at h 0 to 5, 7 to 10 and 12 to 15.
        class_5819 rnd = p.rnd;
        int back = -10, fr = -1, hw = 7;
        for (int i = back; i <= fr; i++)
            for (int j = -hw; j <= hw; j++) {
                boolean wall = i == back || i == fr || Math.abs(j) == hw;
                boolean corner = (i == back || i == fr) && Math.abs(j) == hw;
                // & 1 gives the right parity for negative sums too. Example: i = -3, j = 0 gives 1
                // and field_10056; i = -4, j = 0 gives 0 and field_10093.
                p.set(i, -1,  j, wall ? stone(rnd, -1)
                        : ((i + j) & 1) == 0 ? class_2246.field_10093.method_9564()
                        : class_2246.field_10056.method_9564()); // chequered hall floor
                Scenes.footing(p.level, p.at(i, -1, j), class_2246.field_10445.method_9564(), 8);
                for (int h = 0; h <= 16; h++) {
                    class_2680 s;
                    if (wall) {
                        s = corner ? class_2246.field_10093.method_9564()
                                : (h == 6 || h == 11) ? class_2246.field_10093.method_9564()
                                : stone(rnd, h);
                    } else {
                        s = (h == 6 || h == 11) ? class_2246.field_9975.method_9564()
                                : h == 16 ? class_2246.field_10056.method_9564()
                                : class_2246.field_10124.method_9564();
                    }
                    p.set(i, h, j, s);
                }
            }
        // Windows on all three floors, in the side walls and the front.
        for (int h : new int[]{2, 8, 13}) {
            for (int i : new int[]{back + 3, back + 6}) {
                for (int s = -1; s <= 1; s += 2) {
                    p.set(i, h, hw * s, class_2246.field_10285);
                    p.set(i, h + 1, hw * s, class_2246.field_10285);
                }
            }
            for (int s = -1; s <= 1; s += 2) {
                p.set(fr, h, 4 * s, class_2246.field_10285);
                p.set(fr, h + 1, 4 * s, class_2246.field_10285);
            }
        }
        // The front door.
        p.door(fr, 0, 0, p.front, class_2246.field_10403);
        p.set(fr, 2, 0, class_2246.field_10552);
        // Lamp posts and banners on the front.
        for (int s = -1; s <= 1; s += 2) {
            p.set(fr + 1, 0, 2 * s, class_2246.field_10252);
            p.set(fr + 1, 1, 2 * s, class_2246.field_16541);
            if (!ruin)
                Banners.wall(p.level, p.at(fr + 1, 4, 2 * s), f, p.front);
        }
        if (!ruin)
            Banners.wall(p.level, p.at(fr + 1, 9, 0), f, p.front);

        // These run after the shell because they cut into it: the hall stair's ceiling hole, the
        // ladder through the upper floors and the roof parapet.
        hall(p, f, ruin);
        upstairs(p);
        roof(p);
    }

    /** The great hall on the keep's ground floor: a dais with a seat at the back
     *  wall, tables with benches, ceiling beams and the stair to the upper floor. */
    private static void hall(Plan p, Banners.Faction f, boolean ruin) {
        class_5819 rnd = p.rnd;
        // The dais and its step.
        for (int i = -9; i <= -8; i++)
            for (int j = -3; j <= 3; j++)
                p.set(i, 0, j, class_2246.field_23874);
        for (int j = -3; j <= 3; j++)
            p.set(-7, 0, j, Plan.stair(class_2246.field_23878, p.back(), false));
        p.set(-8, 1, 0, Plan.stair(class_2246.field_10616, p.back(), false)); // the seat
        for (int s = -1; s <= 1; s += 2) {
            p.set(-8, 1, s, slab(class_2246.field_23877, class_2771.field_12681));
            // field_17350's field_17352 property is set to !ruin, the same switch the hall candles
            // get.
            p.set(-8, 1, 3 * s, class_2246.field_17350.method_9564()
                    .method_11657(class_3922.field_17352, !ruin));
            if (!ruin)
                Banners.wall(p.level, p.at(-9, 3, 2 * s), f, p.front);
        }
        for (int h = 1; h <= 3; h++)
            p.set(-9, h, 0, class_2246.field_23874); // the seat's back
        p.set(-9, 4, 0, class_2246.field_10205);
        // A row of field_10536 runs along j = 0 from the dais step toward the door.
        for (int i = -6; i <= -2; i++)
            p.set(i, 0, 0, class_2246.field_10536);
        // Tables on both sides with benches at every second place.
        for (int s = -1; s <= 1; s += 2)
            for (int i = -5; i <= -2; i++) {
                // The tables run i -5 to -2 at j = ±3. A candle goes on one draw in three;
                // otherwise, one in five gets field_10183, about 2 in 15 overall.
                p.set(i, 0, 3 * s, slab(class_2246.field_10500, class_2771.field_12679));
                if (rnd.method_43048(3) == 0)
                    p.set(i, 1, 3 * s, candle(rnd, !ruin));
                else if (rnd.method_43048(5) == 0)
                    p.set(i, 1, 3 * s, class_2246.field_10183);
                // i & 1 tests oddness for negatives too, so benches stand only at i = -5 and -3,
                // on both sides of each table (j = ±2 and ±4).
                if ((i & 1) != 0) {
                    p.set(i, 0, 2 * s, Plan.stair(class_2246.field_10569, s > 0 ? p.left() : p.right, false));
                    p.set(i, 0, 4 * s, Plan.stair(class_2246.field_10569, s > 0 ? p.right : p.left(), false));
                }
            }
        // Ceiling beams across the hall, with lanterns hung below.
        for (int i : new int[]{-8, -5, -2})
            for (int j = -5; j <= 5; j++)
                p.set(i, 5, j, Plan.log(class_2246.field_10244, p.right.method_10166()));
        p.set(-5, 4, 0, hanging(class_2246.field_16541));
        p.set(-2, 4, 0, hanging(class_2246.field_16541));
        // The banners stand at j = 6 against the wall at j = 7, facing left into the hall.
        if (!ruin)
            for (int i : new int[]{-8, -5, -2})
                Banners.wall(p.level, p.at(i, 4, 6), f, p.left());
        // Stair up along the right wall, through a hole in the ceiling.
        for (int k = 0; k <= 5; k++) {
            int i = -9 + k;
            for (int h = 0; h < k; h++)
                p.set(i, h, -6, class_2246.field_10056);
            // Step k puts a stair at (-9 + k, k, -6) facing front and fills the cells below it, so
            // the flight climbs from (-9, 0) to (-4, 5) along the wall at j = -7.
            p.set(i, k, -6, Plan.stair(class_2246.field_10392, p.front, false));
        }
        // Opening (-5, 6) and (-4, 6) in the floor, plus (-5, 5) over the fourth step, gives
        // headroom from the top steps into the first floor.
        p.set(-5, 6, -6, class_2246.field_10124);
        p.set(-4, 6, -6, class_2246.field_10124);
        p.set(-5, 5, -6, class_2246.field_10124);
        // A row of field_10132 at j = 5 lines the opening that dungeon later cuts along j = 6,
        // from i = -3 to -8.
        for (int i = -8; i <= -3; i++)
            p.set(i, 0, 5, class_2246.field_10132);
    }

    /** The keep's upper floors: a bedchamber and a study on the first, a
     *  dormitory on the second, and a ladder up to the roof. */
    private static void upstairs(Plan p) {
        class_5819 rnd = p.rnd;
        // Partition wall with a door.
        for (int j = -6; j <= 6; j++) {
            // The partition at i = -6 splits the first floor: field_9975 inside, with field_10436
            // at its ends (j = ±6) and along h 10.
            for (int h = 7; h <= 10; h++)
                p.set(-6, h, j,
                        Math.abs(j) != 6 && h != 10 ? class_2246.field_9975 : class_2246.field_10436);
        }
        // The door is at j = 2. The bedchamber lies behind the partition at i -9 to -7, and the
        // study in front at i -5 to -2.
        p.door(-6, 7, 2, p.back(), class_2246.field_10521);
        // The bedchamber behind the partition.
        for (int i = -9; i <= -7; i++)
            for (int j = -6; j <= 6; j++)
                p.set(i, 7, j, class_2246.field_10536);
        p.bed(-7, 7, 0, p.back(), class_2246.field_10069);
        p.bed(-7, 7, -1, p.back(), class_2246.field_10069);
        p.set(-9, 7, -2, Plan.facing(class_2246.field_16328, p.front));
        p.set(-9, 8, -2, candle(rnd, false));
        p.set(-9, 7, 1, Plan.facing(class_2246.field_16328, p.front));
        p.set(-9, 8, 1, class_2246.field_10495);
        p.chestPair(-9, 7, 4, p.front, p.right);
        // The two lootTable calls address (-9, 7, 4) and the next spot along +j, (-9, 7, 5).
        lootTable(p, -9, 7, 4, "corpse/pouch_treasure");
        lootTable(p, -9, 7, 5, "chests/castle");
        for (int h = 7; h <= 8; h++) {
            // Two-high stacks at j -5 and -6 fill the chamber's -j end, facing front.
            p.set(-9, h, -5, Plan.facing(class_2246.field_16328, p.front));
            p.set(-9, h, -6, Plan.facing(class_2246.field_16328, p.front));
        }
        p.set(-8, 10, 0, hanging(class_2246.field_16541));
        // The study in front of the partition.
        for (int i = -5; i <= -2; i++)
            for (int h = 7; h <= 9; h++)
                p.set(i, h, 6, class_2246.field_10504);
        for (int j = 3; j <= 5; j++)
            for (int h = 7; h <= 9; h++)
                p.set(-5, h, j, class_2246.field_10504);
        p.set(-3, 7, 0, slab(class_2246.field_10500, class_2771.field_12679));
        p.set(-3, 7, 1, slab(class_2246.field_10500, class_2771.field_12679));
        p.set(-3, 8, 0, candle(rnd, true));
        p.set(-4, 7, 0, Plan.stair(class_2246.field_10569, p.back(), false));
        p.set(-4, 7, 1, Plan.stair(class_2246.field_10569, p.back(), false));
        p.set(-2, 7, 3, Plan.facing(class_2246.field_16330, p.back()));
        p.set(-2, 7, -2, class_2246.field_16336);
        p.set(-2, 7, 1, Plan.facing(class_2246.field_10034, p.back()));
        // Fills the chest just set at (-2, 7, 1); the drawn counts run 2 to 5 and 3 to 8.
        p.stock(-2, 7, 1, new class_1799(class_1802.field_8529, 2 + rnd.method_43048(4)),
                new class_1799(class_1802.field_8674), new class_1799(class_1802.field_8895),
                new class_1799(class_1802.field_8407, 3 + rnd.method_43048(6)), new class_1799(class_1802.field_8153, 2));
        for (int i = -5; i <= -4; i++)
            p.set(i, 7, -5, class_2246.field_10020);
        p.set(-3, 10, -2, hanging(class_2246.field_16541));

        // Ladder from the first floor up to the roof.
        for (int h = 7; h <= 16; h++) {
            if (!p.get(-1, h, -5).method_51367())
                p.set(-1, h, -5, class_2246.field_10056);
            p.set(-2, h, -5, class_2246.field_9983.method_9564()
                    .method_11657(class_2399.field_11253, p.back()));
        }
        // The dormitory: two rows of three beds, with barrels and chests at the walls.
        for (int i : new int[]{-9, -7, -5}) {
            p.bed(i, 12, 5, p.right, class_2246.field_10069);
            p.bed(i, 12, -5, p.left(), class_2246.field_10069);
        }
        for (int i : new int[]{-8, -6}) {
            p.set(i, 12, 6, Plan.facing(class_2246.field_16328, p.left()));
            p.set(i, 12, -6, Plan.facing(class_2246.field_16328, p.right));
        }
        p.stock(-8, 12, 6, new class_1799(class_1802.field_8107, 16), new class_1799(class_1802.field_8229, 4));
        p.chestPair(-9, 12, -1, p.front, p.right);
        // As on the first floor, the loot tables go on (-9, 12, -1) and the spot along +j, (-9,
        // 12, 0).
        lootTable(p, -9, 12, -1, "chests/castle");
        lootTable(p, -9, 12, 0, "chests/castle");
        p.set(-3, 12, 3, class_2246.field_16329);
        p.set(-2, 12, 3, Plan.facing(class_2246.field_16337, p.right));
        p.set(-3, 12, 1, Plan.facing(class_2246.field_10535, p.front));
        p.set(-2, 12, 5, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        p.stock(-2, 12, 5, new class_1799(class_1802.field_8371),
                new class_1799(class_1802.field_8255), new class_1799(class_1802.field_8620, 3));
        // The lanterns at h 15 hang under the roof deck at 16.
        p.set(-4, 15, 0, hanging(class_2246.field_16541));
        p.set(-8, 15, 0, hanging(class_2246.field_16541));
    }

    private static void roof(Plan p) {
        class_5819 rnd = p.rnd;
        // The ring sits one block outside the keep shell (back -11, front 0, half-width 8). It
        // carries a stair course facing inward at h 15, stone at 16 and 17, and merlons at h 18.
        int back = -11, fr = 0, hw = 8;
        // Parapet round the keep roof, corbelled out one block.
        for (int i = back; i <= fr; i++)
            for (int j = -hw; j <= hw; j++) {
                if (i != back && i != fr && Math.abs(j) != hw)
                    continue;
                class_2350 in = i == fr ? p.back() : i == back ? p.front : (j > 0 ? p.left() : p.right);
                p.set(i, 15, j, Plan.stair(class_2246.field_10392, in, true));
                p.set(i, 16, j, stone(rnd, 16));
                p.set(i, 17, j, stone(rnd, 17));
                // Merlons stand where i + j is even: (0, 8) gets stone, while (0, 7) is odd and
                // left open.
                p.set(i, 18, j, ((i + j) & 1) == 0 ? stone(rnd, 18) : class_2246.field_10124.method_9564());
            }
        for (int i : new int[]{back, fr})          // corner turrets
            for (int j : new int[]{-hw, hw})
                tower(p, i, j, 1, 16, 19, false, false);
        // The belfry in the middle of the roof, open through arches.
        int ci = -7, half = 2;
        for (int i = ci - half; i <= ci + half; i++)
            for (int j = -half; j <= half; j++) {
                boolean wall = Math.abs(i - ci) == half || Math.abs(j) == half;
                for (int h = 17; h <= 23; h++) {
                    // Arches open h 20 and 21 at the middle of each face, where i = -7 or j = 0,
                    // leaving the corners solid.
                    boolean arch = wall && (h == 20 || h == 21) && (i == ci || j == 0);
                    p.set(i, h, j, wall && !arch ? (h == 23 ? class_2246.field_10093.method_9564()
                            : stone(rnd, h)) : class_2246.field_10124.method_9564());
                }
                // The inside is cleared up to 22 and closed at h 23 by field_10056, the ceiling
                // the bell hangs under.
                if (!wall)
                    p.set(i, 23, j, class_2246.field_10056);
            }
        // Doorway onto the roof.
        p.set(ci + half, 17, 0, class_2246.field_10124);
        p.set(ci + half, 18, 0, class_2246.field_10124);
        // The bell, hung from the belfry ceiling.
        p.set(ci, 22, 0, class_2246.field_16332.method_9564()
                .method_11657(class_3709.field_16324, p.front)
                .method_11657(class_3709.field_16326, class_3867.field_17099));
        // A pyramid roof over the belfry, its tip at +29.
        for (int k = 0; k <= 3; k++) {
            // Layer k has half-width r = 3 - k at h = 24 + k. It steps in from 7 by 7 at h 24, one
            // wider than the belfry on each side, to a single field_28896 at h 27. Rim cells take
            // stairs facing the centre, except at r = 0.
            int r = 3 - k, h = 24 + k;
            for (int i = ci - r; i <= ci + r; i++)
                for (int j = -r; j <= r; j++) {
                    boolean rim = Math.abs(i - ci) == r || Math.abs(j) == r;
                    p.set(i, h, j, rim && r > 0
                            ? Plan.stair(class_2246.field_28897, toward(p, i - ci, j), false)
                            : class_2246.field_28896.method_9564());
                }
        }
        // Cap and tip above the last layer, at h 28 and 29.
        p.set(ci, 28, 0, class_2246.field_28899);
        p.set(ci, 29, 0, class_2246.field_27171);
    }

    // ---------- the bailey ----------

    private static void bailey(Plan p) {
        class_5819 rnd = p.rnd;
        // Stairs up the inside of the front wall on either side of the gate.
        for (int s = -1; s <= 1; s += 2)
            for (int k = 0; k <= 5; k++) {
                // Each flight climbs along the inner face at i = 9, from h 0 at j = ±3 beside the
                // road out to h 5 at j = ±8, with the cells under each step filled.
                int j = s * (3 + k);
                for (int h = 0; h < k; h++)
                    p.set(S - 3, h, j, class_2246.field_10056);
                p.set(S - 3, k, j, Plan.stair(class_2246.field_10392, s > 0 ? p.right : p.left(), false));
            }
        // A lean-to roof on posts along the left wall, with stores under it.
        for (int i = 0; i <= 7; i++) {
            // Over i 0 to 7, three stair courses rise from h 3 at j = -7 to h 5 at j = -9, toward
            // the left curtain, whose inner face is j = -10. Posts stand at i 1, 4 and 7.
            for (int k = 0; k <= 2; k++)
                p.set(i, 3 + k, -7 - k, Plan.stair(class_2246.field_10569, p.left(), false));
            if (i == 1 || i == 4 || i == 7)
                for (int h = 0; h <= 2; h++)
                    p.set(i, h, -7, class_2246.field_10132);
            // For i 1 to 6, one floor cell per row, at j = -8 or -9 by a coin draw, becomes
            // field_10253.
            if (i >= 1 && i <= 6)
                p.set(i, -1, rnd.method_43056() ? -8 : -9, class_2246.field_10253);
        }
        p.set(1, 0, -9, class_2246.field_10359);
        p.set(2, 0, -9, class_2246.field_10359);
        p.set(1, 1, -9, class_2246.field_10359);
        p.set(4, 0, -9, class_2246.field_27097.method_9564().method_11657(class_2741.field_12513, 3));
        p.set(3, 0, -8, class_2246.field_10020);
        p.set(5, 0, -8, class_2246.field_10020);
        p.set(6, 0, -9, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        p.set(4, 3, -8, hanging(class_2246.field_16541));
        // The well: a water shaft with a rim, corner posts and a little roof.
        for (int i = 4; i <= 6; i++)
            for (int j = -5; j <= -3; j++) {
                // The well covers i 4 to 6 and j -5 to -3, with the shaft at (5, -4). At h 0 the
                // shaft is cleared and the ring gets field_10252. The four posts stand where both
                // i != 5 and j != -4. At h 3, slabs cover the ring and field_10075 covers the
                // shaft.
                boolean mid = i == 5 && j == -4;          // the shaft
                for (int h = -3; h <= -1; h++)
                    p.set(i, h, j, mid ? class_2246.field_10382.method_9564() : stone(rnd, h));
                p.set(i, -4, j, class_2246.field_10056);
                p.set(i, 0, j, mid ? class_2246.field_10124 : class_2246.field_10252);
                if (!mid && i != 5 && j != -4) {           // corner posts
                    p.set(i, 1, j, class_2246.field_10132);
                    p.set(i, 2, j, class_2246.field_10132);
                }
                p.set(i, 3, j, mid ? class_2246.field_10075.method_9564()
                        : slab(class_2246.field_10071, class_2771.field_12681));
            }
        p.set(5, 2, -4, class_2246.field_23985);                // hanging over the shaft
        p.set(5, 1, -4, class_2246.field_23985);

        // A flower garden inside a hedge, with a tree and seating.
        class_2248[] flowers = {class_2246.field_10449, class_2246.field_9995, class_2246.field_10226,
                class_2246.field_10573, class_2246.field_10554, class_2246.field_10548, class_2246.field_10270,
                class_2246.field_10156, class_2246.field_10182};
        class_2680 hedge = class_2246.field_10503.method_9564().method_11657(class_2397.field_11200, true);
        // The garden is i 0 to 4, j 3 to 9, beside the road at |j| <= 1. Its hedge runs along i =
        // 4 and j = 3, with gaps at (4, 6) and (2, 3) paved with field_10194. Cells with i >= 1
        // and j >= 4 get a flower on two draws in three, and row i = 0 is cleared.
        for (int i = 0; i <= 4; i++)
            for (int j = 3; j <= 9; j++) {
                p.set(i, -1, j, class_2246.field_10219);
                boolean edge = i == 4 || j == 3;
                boolean gap = i == 4 && j == 6 || j == 3 && i == 2; // openings in the hedge
                if (edge && !gap)
                    p.set(i, 0, j, hedge);
                else if (i >= 1 && j >= 4 && rnd.method_43048(3) != 0)
                    p.set(i, 0, j, flowers[rnd.method_43048(flowers.length)]);
                else if (i == 0 && j >= 4)
                    p.set(i, 0, j, class_2246.field_10124);
            }
        p.set(4, -1, 6, class_2246.field_10194);
        p.set(2, -1, 3, class_2246.field_10194);
        // Runs after the flowers, so the trunk at (2, 0, 7) replaces any flower there.
        tree(p, 2, 7);
        p.set(0, 0, 4, Plan.stair(class_2246.field_10569, p.back(), false));
        p.set(0, 0, 5, Plan.stair(class_2246.field_10569, p.back(), false));
        p.set(0, 0, 6, class_2246.field_10598);

        for (int j : new int[]{5, 8}) {
            p.set(7, 0, j, class_2246.field_10020);
            p.set(7, 1, j, class_2246.field_10359);
            p.set(7, 2, j, Plan.facing(class_2246.field_10147, p.left()));
        }
        p.set(6, 0, 9, class_2246.field_10020);
        p.set(6, 1, 9, class_2246.field_22422);
        p.set(8, 0, 9, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        // Fills the container set just before at (8, 0, 9).
        p.stock(8, 0, 9, new class_1799(class_1802.field_8091), new class_1799(class_1802.field_8091),
                new class_1799(class_1802.field_8102));
        p.set(8, 0, -7, Plan.facing(class_2246.field_10535, p.front));
        p.set(7, 0, -9, class_2246.field_16329);
        p.set(8, 0, -9, class_2246.field_16333.method_9564().method_11657(class_2741.field_12481, p.right));
        p.set(8, 0, -8, class_2246.field_27098);
        // Lamp posts in the yard.
        for (int i : new int[]{3, 7})
            for (int s = -1; s <= 1; s += 2)
                if (Scenes.clear(p.level, p.at(i, 0, 2 * s))) {
                    p.set(i, 0, 2 * s, class_2246.field_10252);
                    p.set(i, 1, 2 * s, class_2246.field_10132);
                    p.set(i, 2, 2 * s, class_2246.field_16541);
                }
    }

    /** A small tree: a trunk under a round leaf canopy. */
    private static void tree(Plan p, int i, int j) {
        class_2680 leaves = class_2246.field_10503.method_9564().method_11657(class_2397.field_11200, true);
        // The test di^2 + dj^2 + 2(h - 3)^2 <= 5 gives a disc of 21 cells at h 3 and 9 cells at h
        // 2 and 4. Each leaf goes in only where Scenes.clear holds, and then on seven draws in
        // eight.
        for (int di = -2; di <= 2; di++)
            for (int dj = -2; dj <= 2; dj++)
                for (int h = 2; h <= 4; h++) {
                    int d = di * di + dj * dj + (h - 3) * (h - 3) * 2;
                    if (d <= 5 && Scenes.clear(p.level, p.at(i + di, h, j + dj)) && p.rnd.method_43048(8) != 0)
                        p.set(i + di, h, j + dj, leaves);
                }
        // The trunk is written after the leaves, so it replaces any leaf in its column at h 2 and
        // 3. h 4 keeps its leaf, and h 5 gets one without any test.
        for (int h = 0; h <= 3; h++)
            p.set(i, h, j, class_2246.field_10431);
        p.set(i, 5, j, leaves);
    }

    // ---------- the dungeon under the castle ----------

    private static void dungeon(Plan p, boolean ruin) {
        class_5819 rnd = p.rnd;
        // One solid mass, then the rooms carved out of it.
        for (int i = -S; i <= S; i++)
            for (int j = -(S - 3); j <= S - 3; j++)
                for (int h = -8; h <= -4; h++)
                    p.set(i, h, j, deep(rnd));
        // Corridor i -9 to 6 on j -1 to 1. Back rooms i -11 to -7 on j 3 to 8 and -8 to -3. Front
        // room i 7 to 11 on j -5 to 5, meeting the corridor's end at i = 6.
        room(p, -9, 6, -1, 1);   // the corridor
        room(p, -11, -7, 3, 8);
        room(p, -11, -7, -8, -3);
        room(p, 7, 11, -5, 5);
        // Vaulted corridor ceiling with lanterns on chains.
        for (int i = -9; i <= 6; i++)
            for (int s = -1; s <= 1; s += 2)
                p.set(i, -5, s, Plan.stair(class_2246.field_10392, s > 0 ? p.right : p.left(), true));
        for (int i = -8; i <= 4; i += 4) {
            p.set(i, -5, 0, hanging(class_2246.field_22110));
            p.set(i, -4, 0, class_2246.field_23985);
        }
        // Openings from the corridor into the end rooms.
        for (int h = -7; h <= -6; h++) {
            p.set(-9, h, 2, class_2246.field_10124);
            p.set(-9, h, -2, class_2246.field_10124);
            p.set(6, h, 0, class_2246.field_10124);
        }
        // Cells on both sides of the corridor, each behind bars with an open door.
        for (int i0 : new int[]{-5, -1, 3}) {
            for (int s = -1; s <= 1; s += 2) {
                room(p, i0, i0 + 2, s > 0 ? 3 : -4, s > 0 ? 4 : -3);
                for (int i = i0; i <= i0 + 2; i++)
                    for (int h = -7; h <= -5; h++)
                        p.set(i, h, 2 * s, class_2246.field_10576);
                class_2680 door = class_2246.field_9973.method_9564()
                        .method_11657(class_2323.field_10938, s > 0 ? p.left() : p.right)
                        .method_11657(class_2323.field_10945, true);
                // Both halves are written straight to the level with method_8652 and flag 2, not
                // through p.set. The two states differ only in field_10946: one at h -7, the other
                // at h -6.
                p.level.method_8652(p.at(i0 + 1, -7, 2 * s),
                        door.method_11657(class_2323.field_10946, class_2756.field_12607), 2);
                p.level.method_8652(p.at(i0 + 1, -6, 2 * s),
                        door.method_11657(class_2323.field_10946, class_2756.field_12609), 2);
                // back = 4s is the row farthest from the corridor. The draws there add a skull on
                // one in three, field_10166 on one in three, and field_10343 at the ceiling on one
                // in two.
                int back = 4 * s; // the cell's back row
                p.set(i0, -5, back, class_2246.field_23985);
                p.set(i0 + 2, -7, back, rnd.method_43056() ? class_2246.field_10359.method_9564()
                        : slab(class_2246.field_10071, class_2771.field_12681));
                if (rnd.method_43048(3) == 0)
                    Scenes.skull(p.level, rnd, p.at(i0 + 1, -7, back));
                if (rnd.method_43048(3) == 0)
                    p.set(i0, -7, back, class_2246.field_10166);
                if (rnd.method_43048(2) == 0)
                    p.set(i0 + 2, -5, back, class_2246.field_10343);
            }
        }
        // (5, -7, -4) is the far corner of the cell at i0 = 3, s = -1, so this container replaces
        // whatever the loop put there.
        Scenes.container(p.level, rnd, p.at(5, -7, -4),
                Plan.facing(class_2246.field_16328, class_2350.field_11036), loot("chests/camp_human"));
        // The back-left room.
        p.set(-10, -7, 5, slab(class_2246.field_10071, class_2771.field_12679));
        p.set(-10, -7, 6, slab(class_2246.field_10071, class_2771.field_12679));
        p.set(-10, -6, 5, candle(rnd, !ruin));
        p.set(-9, -7, 5, Plan.stair(class_2246.field_10569, p.front, false));
        p.set(-11, -7, 8, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        p.set(-11, -7, 7, Plan.facing(class_2246.field_16337, p.front));
        Scenes.container(p.level, rnd, p.at(-11, -7, 3),
                class_2246.field_10034.method_9564(), loot("chests/castle"));
        p.set(-9, -5, 7, hanging(class_2246.field_16541));
        // The storeroom: barrels along its wall.
        for (int i = -11; i <= -7; i++)
            for (int h = -7; h <= -6; h++)
                p.set(i, h, -8, Plan.facing(class_2246.field_16328, p.right));
        p.stock(-10, -7, -8, new class_1799(class_1802.field_8229, 3 + rnd.method_43048(5)),
                new class_1799(class_1802.field_8279, 2 + rnd.method_43048(4)));
        p.stock(-8, -7, -8, new class_1799(class_1802.field_8567, 4 + rnd.method_43048(6)),
                new class_1799(class_1802.field_8209, 2));
        p.set(-11, -7, -4, class_2246.field_10359);
        p.set(-11, -7, -3, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        p.set(-9, -5, -5, hanging(class_2246.field_16541));
        // The front room with its chests.
        for (int i : new int[]{8, 10}) {
            for (int s = -1; s <= 1; s += 2) {
                // In the front room, pairs stand at i 8-9 and 10-11 on j = ±3, each with a candle
                // on its first block.
                p.set(i, -7, 3 * s, class_2246.field_10093);
                p.set(i + 1, -7, 3 * s, class_2246.field_10093);
                p.set(i, -6, 3 * s, candle(rnd, !ruin));
            }
        }
        p.set(11, -7, 1, class_2246.field_10205);
        p.chestPair(11, -7, -1, p.back(), p.right);
        // As in the keep, the tables go on (11, -7, -1) and the spot along +j, (11, -7, 0).
        lootTable(p, 11, -7, -1, "chests/castle");
        lootTable(p, 11, -7, 0, "corpse/pouch_treasure");
        p.set(11, -6, 1, candle(rnd, !ruin));
        p.set(9, -5, 0, hanging(class_2246.field_22110));
        // The stairway down from the hall, walled in on both sides.
        for (int i = -8; i <= -2; i++)
            for (int h = -3; h <= -1; h++) {
                // The stairway runs in j = 6 between walls at j = 5 and 7, built only for h -3 to
                // -1, since from h -4 down the mass already encloses the flight.
                p.set(i, h, 5, class_2246.field_10056);
                p.set(i, h, 7, class_2246.field_10056);
            }
        // Step k sits at (-2 - k, -1 - k, 6) facing front, and h from -k to min(-k + 2, -1) above
        // it is cleared. The cap at -1 keeps the clearing below the hall level: k = 0 clears
        // nothing, k = 1 clears only -1, and from k = 3 on, three cells above each step are open.
        // The last step, k = 6, is (-8, -7, 6).
        for (int k = 0; k <= 6; k++) {
            int i = -2 - k;
            for (int h = -k; h <= Math.min(-k + 2, -1); h++)
                p.set(i, h, 6, class_2246.field_10124);
            p.set(i, -1 - k, 6, Plan.stair(class_2246.field_10392, p.front, false));
        }
        // Clutter hung under the ceiling; more of it in a ruin.
        for (int t = 0; t < (ruin ? 40 : 14); t++) {
            // i is drawn over -12 to 12 and j over -9 to 9, the mass footprint. A draw places
            // field_10343 only where h -5 passes method_26215 and h -4 does not, so the 40 or 14
            // draws are upper bounds.
            int i = rnd.method_43048(25) - S, j = rnd.method_43048(19) - S + 3;
            if (p.get(i, -5, j).method_26215() && !p.get(i, -4, j).method_26215())
                p.set(i, -5, j, class_2246.field_10343);
        }
    }

    private static void room(Plan p, int i0, int i1, int j0, int j1) {
        // Clears h -7 to -5 over the inclusive rectangle, written relative to the mass bottom at
        // -8.
        for (int i = i0; i <= i1; i++)
            for (int j = j0; j <= j1; j++)
                for (int h = -8 + 1; h <= -8 + 3; h++)
                    p.set(i, h, j, class_2246.field_10124);
    }

    // ---------- outside the moat ----------

    private static void outside(Plan p) {
        class_5819 rnd = p.rnd;
        // Two crop rows behind the castle, watered down the middle.
        class_2248[] crops = {class_2246.field_10293, class_2246.field_10609,
                class_2246.field_10247, class_2246.field_10341};
        for (int row = 0; row < 2; row++) {
            // Rows at i = -19 and -20 lie just past the moat bank at 18, behind the castle, over j
            // -9 to 9. Each row picks one crop by a single draw, and j = 0 gets water instead of
            // field_10362.
            int i = -(S + 7) - row; // just beyond the moat
            class_2248 crop = crops[rnd.method_43048(crops.length)];
            for (int j = -(S - 3); j <= S - 3; j++) {
                if (j == 0)
                    p.set(i, -1, j, class_2246.field_10382);
                else {
                    p.set(i, -1, j, class_2246.field_10362.method_9564()
                            .method_11657(class_2344.field_11009, 7));
                    // Only a class_2302 gets a planted state, with method_9828 given a draw from 0
                    // to method_9827() inclusive. Any other choice leaves the row with only its h
                    // -1 blocks.
                    if (crop instanceof class_2302 cb)
                        p.set(i, 0, j, cb.method_9828(rnd.method_43048(cb.method_9827() + 1)));
                }
            }
        }
        // Two trees flanking the approach.
        for (int s = -1; s <= 1; s += 2)
            tree(p, S + 7, 3 * s * 3);
        // Flowers and bushes on the grass outside the moat, off the road and the fields.
        class_2248[] flowers = {class_2246.field_10449, class_2246.field_10182,
                class_2246.field_10554, class_2246.field_9995};
        class_2680 bush = class_2246.field_10503.method_9564().method_11657(class_2397.field_11200, true);
        for (int t = 0; t < 70; t++) {
            // There are 70 draws over i and j from -20 to 20. Skipped are the moat and everything
            // inside it (Chebyshev <= 17), the road strip in front (i > 17, |j| <= 3) and the crop
            // strip behind (i < -17, |j| <= 9). Example: (19, 2) is road, (-18, 5) is crop strip,
            // and (5, -19) passes. A plant goes in only on field_10219 with Scenes.clear at h 0;
            // one in four is a bush.
            int i = rnd.method_43048(41) - MOAT_OUT - 3, j = rnd.method_43048(41) - MOAT_OUT - 3;
            if (Math.max(Math.abs(i), Math.abs(j)) <= MOAT_OUT || (i > MOAT_OUT && Math.abs(j) <= 3)
                    || (i < -MOAT_OUT && Math.abs(j) <= 9))
                continue;
            if (!p.get(i, -1, j).method_27852(class_2246.field_10219) || !Scenes.clear(p.level, p.at(i, 0, j)))
                continue;
            p.set(i, 0, j, rnd.method_43048(4) == 0 ? bush
                    : flowers[rnd.method_43048(flowers.length)].method_9564());
        }
    }

    private static void torches(Plan p) {
        for (int side = 0; side < 4; side++) {
            Plan q = turned(p, side);
            // On each side, a torch may go at (9, 3, j) for j -6, 0 and 6, against the inner face
            // at i = 10 and facing back into the yard; side 0's j = 0 is the gate passage. Each
            // needs Scenes.clear at the spot and a block at (10, 3, j) that fails method_26215. On
            // side 0 the bailey stairs put a stair at (9, 3, ±6).
            for (int j : new int[]{-6, 0, 6})
                if ((side != 0 || j != 0) && Scenes.clear(q.level, q.at(S - 3, 3, j))
                        && !q.get(S - 2, 3, j).method_26215())
                    q.set(S - 3, 3, j, class_2246.field_10099.method_9564()
                            .method_11657(class_2555.field_11731, q.back()));
        }
    }

    /**
     * Turns a direction into a one-block step by comparing it with the plan's directions: front
     * gives di = 1 and back -1, right gives dj = 1 and left -1, and any other direction gives 0.
     */
    private static final class BarrowStep { // step offsets of a direction in plan coordinates
        static int di(Plan p, class_2350 d) { return d == p.front ? 1 : d == p.back() ? -1 : 0; }
        static int dj(Plan p, class_2350 d) { return d == p.right ? 1 : d == p.left() ? -1 : 0; }
    }

    /**
     * Lets unsupported blocks fall: support floods out from the ground layer
     * through solid, non-fluid blocks, and everything above ground it does not
     * reach is removed.
     */
    private static void fallen(Plan p) {
        // R = 17 and H = 31 cover out to the moat's outer water ring and up through h 30, past the
        // belfry tip at 29. held is a flat grid indexed ((i + R) * W + (j + R)) * H + h, with 35 *
        // 35 * 31 = 37975 entries; (0, 0, 0) maps to (17 * 35 + 17) * 31 = 18972.
        int R = S + 5, H = 31, W = 2 * R + 1;
        boolean[] held = new boolean[W * W * H];
        ArrayDeque<int[]> todo = new ArrayDeque<>();
        for (int i = -R; i <= R; i++)
            for (int j = -R; j <= R; j++)
                if (!p.get(i, 0, j).method_26215()) {
                    held[((i + R) * W + (j + R)) * H] = true;       // rests on the ground layer
                    todo.add(new int[]{i, 0, j});
                }
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        // Breadth-first flood over the six face neighbours inside the box. A neighbour joins only
        // if it fails method_26215 and its fluid state passes method_15769, so other fluid-holding
        // blocks neither pass support on nor get removed. Each cell is marked when queued, so it
        // enters at most once.
        while (!todo.isEmpty()) {
            int[] c = todo.poll();
            for (int[] d : dirs) {
                int i = c[0] + d[0], h = c[1] + d[1], j = c[2] + d[2];
                if (i < -R || i > R || j < -R || j > R || h < 0 || h >= H)
                    continue;
                int k = ((i + R) * W + (j + R)) * H + h;
                if (held[k])
                    continue;
                class_2680 s = p.get(i, h, j);
                if (!s.method_26215() && s.method_26227().method_15769()) {
                    held[k] = true;
                    todo.add(new int[]{i, h, j});
                }
            }
        }
        // Removal starts at h 1, so the ground layer stays. A block is cleared when it would have
        // qualified for the flood but no chain of qualifying face neighbours links it to a seed.
        for (int i = -R; i <= R; i++)
            for (int j = -R; j <= R; j++)
                for (int h = 1; h < H; h++) {
                    if (held[((i + R) * W + (j + R)) * H + h])
                        continue;
                    class_2680 s = p.get(i, h, j);
                    if (!s.method_26215() && s.method_26227().method_15769())
                        p.set(i, h, j, class_2246.field_10124);
                }
    }

    // ---------- the breaking of it ----------

    private static void ruin(Plan p) {
        class_5819 rnd = p.rnd;
        // Two breaches in the side and back walls.
        int[][] breaches = new int[2][];
        for (int k = 0; k < 2; k++) {
            // Sides are 1 plus a draw below 3, so the gate side 0 gets no breach, and both draws
            // may pick the same side. Each point is on the middle curtain row, i = 11, of that
            // side, at j -6 to 6, stored as world x and z.
            Plan q = turned(p, 1 + rnd.method_43048(3)); // sides 1..3 hold the breaches
            class_2338 at = q.at(S - 1, 0, rnd.method_43048(13) - 6);
            breaches[k] = new int[]{at.method_10263(), at.method_10260()};
        }
        int R = MOAT_OUT;
        for (int i = -R; i <= R; i++)
            for (int j = -R; j <= R; j++) {
                // Columns are compared in world x and z, so points found on turned plans can be
                // tested here without converting back. A column is in a breach when its Manhattan
                // distance to either point is at most 3.
                class_2338 col = p.at(i, 0, j);
                boolean breach = false;
                for (int[] b : breaches)
                    if (Math.abs(col.method_10263() - b[0]) + Math.abs(col.method_10260() - b[1]) <= 3)
                        breach = true;
                // The scan runs upward from h 0, and earlier removals in it are visible to later
                // holds tests, which read the blocks as they now stand.
                for (int h = 0; h <= 30; h++) {
                    class_2680 s = p.get(i, h, j);
                    // Blocks passing method_26215 or holding fluid are skipped, as are field_10392
                    // and field_9983, which this scan never removes; fallen may still clear them.
                    if (s.method_26215() || !s.method_26227().method_15769()
                            || s.method_27852(class_2246.field_10392) || s.method_27852(class_2246.field_9983))
                        continue;
                    // Blocks under a stair or beside a ladder stay.
                    boolean holds = p.get(i, h + 1, j).method_27852(class_2246.field_10392);
                    for (class_2350 d : class_2350.class_2353.field_11062)
                        if (p.get(i + BarrowStep.di(p, d), h, j + BarrowStep.dj(p, d))
                                .method_27852(class_2246.field_9983))
                            holds = true;
                    if (holds)
                        continue;
                    float gone;
                    if (s.method_27852(class_2246.field_28896) || s.method_27852(class_2246.field_28897)
                            || s.method_27852(class_2246.field_28899) || s.method_27852(class_2246.field_27171)
                            || s.method_27852(class_2246.field_16332) || s.method_27852(class_2246.field_16541)) {
                        // Cone and belfry roofing, caps, the bell and field_16541 go on three
                        // draws in four.
                        gone = 0.75f; // roofing, the bell and lanterns
                    } else if (s.method_26164(class_3481.field_15471) || s.method_26164(class_3481.field_15502)
                            || s.method_26164(class_3481.field_15468) || s.method_26164(class_3481.field_16443)
                            || s.method_26164(class_3481.field_15479) || s.method_26164(class_3481.field_15494)
                            || s.method_27852(class_2246.field_10285)) {
                        // Blocks in the six listed tags, and field_10285, go at 0.55; those in
                        // field_15471 go at 0.3.
                        gone = s.method_26164(class_3481.field_15471) ? 0.3f : 0.55f;
                    } else if (s.method_26164(class_3481.field_15503) || s.method_26164(class_3481.field_20339)) {
                        // Blocks in tags field_15503 or field_20339 go at 0.40.
                        gone = 0.40f;
                    } else if (breach && h >= rnd.method_43048(2)) {
                        // From h 1 up, a breach column always takes 0.95. At h 0 it applies only
                        // when the draw of 0 or 1 comes up 0.
                        gone = 0.95f; // the breach itself
                    } else {
                        // Other blocks never go at h 5 or below; above that, the chance grows by
                        // 0.045 per level. h = 10 gives 0.225, h = 16 gives 0.495, and from h = 28
                        // the value exceeds 1.
                        gone = Math.max(0, (h - 5) * 0.045f); // masonry by height
                    }
                    // One method_43057 draw is compared with gone. A surviving field_10056 becomes
                    // field_10416 or field_10065 on one draw in three, split by a coin.
                    if (rnd.method_43057() < gone)
                        p.set(i, h, j, class_2246.field_10124);
                    else if (s.method_27852(class_2246.field_10056) && rnd.method_43048(3) == 0)
                        p.set(i, h, j, rnd.method_43056() ? class_2246.field_10416 : class_2246.field_10065);
                }
            }
        // Whatever no longer connects to the ground falls.
        fallen(p);
        // Rubble strewn over the ground.
        for (int t = 0; t < 90; t++) {
            // There are 90 draws over i and j from -15 to 15. A piece goes only where
            // Scenes.surface finds a spot no more than one above the origin's height and
            // Scenes.clear holds there, so anything higher, such as standing wall tops, is
            // skipped.
            int i = rnd.method_43048(31) - S - 3, j = rnd.method_43048(31) - S - 3;
            class_2338 g = Scenes.surface(p.level, p.at(i, 0, j).method_10263(), p.at(i, 0, j).method_10260());
            if (g == null || g.method_10264() > p.o.method_10264() + 1 || !Scenes.clear(p.level, g))
                continue;
            // Draws 0 and 1 give field_10445, 2 field_9989, 3 and 4 a field_10131 slab with
            // field_12681, and 5 field_28680.
            int r = rnd.method_43048(6);
            Scenes.put(p.level, g, r < 2 ? class_2246.field_10445.method_9564()
                    : r < 3 ? class_2246.field_9989.method_9564()
                    : r < 5 ? slab(class_2246.field_10131, class_2771.field_12681)
                    : class_2246.field_28680.method_9564());
        }
    }
}

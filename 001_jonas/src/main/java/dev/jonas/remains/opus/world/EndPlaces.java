package dev.jonas.remains.opus.world;

import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_2246;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * End structures: an observatory raised on terraces, and a wreck laid along the
 * most level bearing - both with loot containers and void folk keeping watch.
 */
final class EndPlaces {

    private EndPlaces() {}

    private static class_2960 id(String path) {
        return class_2960.method_60655("remains", path);
    }

    // ---------------------------------------------------------------------
    // Observatory: a lower terrace with a walled court, an upper terrace with a
    // domed gallery, stairs between them, two domed huts beside a front walkway,
    // canopies at the four outer corners and a walled garden behind.
    static void observatory(class_5281 level, class_5819 rnd, class_2338 c) {
        // The bearing is drawn from four values, so the whole layout turns with it; every p
        // coordinate below is relative to c and d.
        class_2350 d = class_2350.method_10139(rnd.method_43048(4));
        VoidCity.ground(level, c, 22, 10);
        Plan p = new Plan(level, rnd, c, d);
        // The lower terrace
        terrace(p, 12, 0, 5);
        // Walls of the court on the deck, the rest cleared
        for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) {
            // Beyond the outer ring at 10, walls run along the lines |x| = 4 and |z| = 4, only
            // outside the inner square. For example, (4, 7) is wall, but (4, 3) is not because max
            // is 4.
            boolean ring = Math.abs(x) == 10 || Math.abs(z) == 10
                    || ((Math.abs(x) == 4 || Math.abs(z) == 4) && Math.max(Math.abs(x), Math.abs(z)) > 4 && Math.abs(x) > 1 && Math.abs(z) > 1);
            for (int y = 0; y < 4; y++) {
                p.set(x, y, z, ring ? class_2246.field_10462.method_9564() : class_2246.field_10124.method_9564());
            }
        }
        // This opens a 3x3x3 passage through the ring at z = 10 and the terrace shell at z =
        // 11..12. It must come after both, or they would fill it again.
        for (int y = 0; y < 3; y++) for (int x = -1; x <= 1; x++) for (int z = 10; z <= 12; z++) {
            p.set(x, y, z, class_2246.field_10124);
        }
        // Beds, fittings and hanging lights in each quarter
        for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2) {
            // Beds sit at (+-7, +-8), one per quarter; the sign of sx picks which way each faces.
            p.bed(7 * sx, 0, 8 * sz, sx > 0 ? p.front : p.back(), class_2246.field_10019);
            p.set(6 * sx, 0, 6 * sz, Plan.facing(class_2246.field_16330, sz > 0 ? p.left() : p.right));
            p.set(7 * sx, 3, 7 * sz, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        }
        // Hanging lights at x = -6, 0 and 6 along the centre line.
        for (int x = -6; x <= 6; x += 6) p.set(x, 3, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        Scenes.container(level, rnd, p.at(-9, 0, 0), Plan.facing(class_2246.field_10034, p.front),
                id("corpse/pouch_treasure"));
        p.set(-9, 0, 2, class_2246.field_16336);

        // The upper terrace and its posts
        terrace(p, 7, 5, 4);
        // Posts at the corners replace the terrace's top block at y = 9. There is no post at (7,
        // 0), where the upper stair arrives.
        for (int[] cor : new int[][]{{7, 7}, {7, -7}, {-7, 7}, {-7, -7}, {-7, 0}, {0, 7}, {0, -7}}) {
            for (int y = 9; y < 13; y++) {
                p.set(cor[0], y, cor[1], y == 12 ? class_2246.field_10455 : class_2246.field_10505);
            }
        }
        // Stairs up to the lower terrace, then on to the upper one
        for (int k = 0; k < 5; k++) {
            for (int z = -2; z <= 2; z++) {
                p.set(17 - k, k, z, Plan.stair(class_2246.field_9992, p.back(), false));
                for (int y = k - 1; y >= 0; y--) p.set(17 - k, y, z, class_2246.field_10286);
                p.set(17 - k, -1, z, class_2246.field_10462);
            }
        }
        // Four steps from x = 11 to x = 8 at y 5..8, standing on the lower deck and filled down to
        // y = 5.
        for (int k = 0; k < 4; k++) {
            for (int z = -2; z <= 2; z++) {
                p.set(11 - k, 5 + k, z, Plan.stair(class_2246.field_9992, p.back(), false));
                for (int y = 5 + k - 1; y >= 5; y--) p.set(11 - k, y, z, class_2246.field_10286);
            }
        }
        // Domed gallery on the upper terrace, with a doorway toward the front
        int l = 9;
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 6; z++) for (int y = 0; y <= 7; y++) {
            // Weighting y by 0.8 makes the dome taller than it is wide. On the axis, y = 7 gives r
            // = 6.26, which is in the shell, while y = 6 gives 5.37, which is not, so the cap is
            // at y = 7.
            double r = Math.sqrt(x * x + z * z + y * y * 0.8);
            if (r > 6.5 || r < 5.5) continue;
            boolean pillar = y < 4 && (Math.abs(x) == Math.abs(z) || x == 0 || z == 0);
            // The doorway is on the +x side, facing the upper stair.
            boolean door = x >= 5 && Math.abs(z) <= 1 && y < 3;
            p.set(x, l + y, z, door ? class_2246.field_10124.method_9564()
                    : pillar ? class_2246.field_10505.method_9564()
                    : class_2246.field_10399.method_9564());
        }
        // Centre post, a rising run beside it and a light near the top
        for (int y = 0; y < 3; y++) p.set(0, l + y, 0, class_2246.field_10505);
        // k * 2 / 3 is integer division, giving rises 0, 0, 1, 2, 2, 3 for k = 0..5, so the run
        // climbs from (-2, l+3) to (3, l+6).
        for (int k = 0; k < 6; k++) p.set(k - 2, l + 3 + (k * 2 / 3), 0, class_2246.field_10286);
        // This sits one block past the run's top step.
        p.set(4, l + 6, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, p.front));
        p.set(-3, l, 2, Plan.facing(class_2246.field_16330, p.front));

        // Walkway out front, with posts and lights along it
        for (int x = 18; x <= 26; x++) {
            for (int z = -2; z <= 2; z++) {
                p.set(x, -1, z, z == 0 ? class_2246.field_10286 : class_2246.field_10462);
                // Posts go only at x = 18 and 24, and at z * 2 = +-4, two blocks outside the
                // walkway's edge.
                if (Math.abs(z) == 2 && x % 6 == 0) {
                    p.set(x, 0, z * 2, class_2246.field_10505);
                    p.set(x, 1, z * 2, class_2246.field_10455);
                }
            }
        }
        // Domed huts either side of the walkway
        for (int s = -1; s <= 1; s += 2) {
            // Each hut has its own Plan centred 24 out and 9 to either side, turned to face the
            // walkway.
            Plan h = new Plan(level, rnd, p.at(24, 0, 9 * s), s > 0 ? p.left() : p.right);
            for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
                h.set(x, -1, z, class_2246.field_10462);
                for (int y = 0; y <= 4; y++) {
                    double r = Math.sqrt(x * x + z * z + y * y * 0.9);
                    if (r > 3.6) continue;
                    // Only the 2.6..3.6 shell is built; inside is cleared. The x >= 2, z = 0, y <
                    // 2 gap is the hut's door.
                    h.set(x, y, z, (r > 2.6 && !(x >= 2 && z == 0 && y < 2))
                            ? (y == 1 && (x == 0 || z == 0) ? class_2246.field_10469.method_9564()
                            : class_2246.field_10286.method_9564())
                            : class_2246.field_10124.method_9564());
                }
            }
            h.bed(-1, 0, -1, h.back(), class_2246.field_10019);
            h.set(0, 2, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
            // This stands just outside the hut's door side in the hut's own coordinates.
            Grand.folk(level, rnd, h.at(4, 0, 1), "void_sentinel", 5);
        }
        // Folk in the gallery, on the deck and on the upper terrace
        Grand.folk(level, rnd, p.at(2, l, 3), "void_seer", 4);
        Grand.folk(level, rnd, p.at(-2, l, -3), "void_seer", 4);
        Grand.folk(level, rnd, p.at(0, 0, 6), "void_seer", 6);
        Grand.folk(level, rnd, p.at(0, 5, 9), "void_sentinel", 4);

        // Canopies at the four outer corners: four posts, a roof and a hanging light
        for (int s = -1; s <= 1; s += 2) for (int t = -1; t <= 1; t += 2) {
            // The corners (+-10, +-10) lie on the lower terrace, outside the upper one's radius 7.
            int px = 10 * s, pz = 10 * t;
            for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2) {
                for (int y = 5; y < 8; y++) p.set(px + sx, y, pz + sz, class_2246.field_10505);
            }
            for (int sx = -1; sx <= 1; sx++) for (int sz = -1; sz <= 1; sz++) {
                p.set(px + sx, 8, pz + sz, (sx == 0 && sz == 0) ? class_2246.field_10286 : class_2246.field_10175);
            }
            p.set(px, 7, pz, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
            p.set(px, 5, pz, Plan.facing(class_2246.field_16330, s > 0 ? p.back() : p.front));
        }

        // A walled garden behind the deck, and its keeper
        for (int x = -22; x <= -15; x++) for (int z = -5; z <= 5; z++) {
            // ((x * 3 + z * 5) & 7) == 0 is a mod-8 test that also holds for negative sums. For
            // example, (-20, 4) gives -40, which qualifies, so about one interior cell in eight
            // gets a block.
            boolean rim = x == -22 || x == -15 || Math.abs(z) == 5;
            p.set(x, -1, z, rim ? class_2246.field_10286 : class_2246.field_10471);
            if (rim) p.set(x, 0, z, class_2246.field_10175);
            else if (((x * 3 + z * 5) & 7) == 0) p.set(x, 0, z, class_2246.field_10528);
        }
        Grand.folk(level, rnd, p.at(-17, 0, 0), "void_seer", 6);
    }

    // ---------------------------------------------------------------------
    // True when the ground across an eleven-wide strip n blocks out along d
    // stays within three blocks of c's height.
    private static boolean level(class_5281 level, class_2338 c, class_2350 d, int n) {
        // A single point more than three blocks off c's height fails the whole strip.
        for (int w = -5; w <= 5; w++) {
            class_2338 q = c.method_10079(d, n).method_10079(d.method_10170(), w);
            int g = level.method_8624(class_2902.class_2903.field_13194, q.method_10263(), q.method_10260());
            if (Math.abs(g - c.method_10264()) > 3) return false;
        }
        return true;
    }

    // A square deck of radius r around the plan's origin, h high from y0, with
    // corner posts and an alternating edge course on top
    private static void terrace(Plan p, int r, int y0, int h) {
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            boolean edge = Math.abs(x) == r || Math.abs(z) == r;
            boolean corner = Math.abs(x) == r && Math.abs(z) == r;
            // Only a terrace starting at y = 0 lays its own footing; a raised one rests on
            // whatever lies below.
            if (y0 == 0) p.set(x, -1, z, class_2246.field_10462);
            for (int y = y0; y < y0 + h; y++) {
                p.set(x, y, z, corner ? class_2246.field_10505.method_9564()
                        : edge && y == y0 + h - 1 ? class_2246.field_10286.method_9564()
                        : class_2246.field_10462.method_9564());
            }
            // (x + z & 1) parses as ((x + z) & 1), so alternate edge cells get the block, and
            // negative sums keep the same parity.
            if (edge && (corner || (x + z & 1) == 0)) {
                p.set(x, y0 + h, z, corner ? class_2246.field_10455.method_9564()
                        : class_2246.field_10175.method_9564());
            }
        }
    }

    // ---------------------------------------------------------------------
    // Wreck: a round hollow at the origin and a sinking hull run out along the
    // most level bearing, with debris, loot, shelters behind and folk on watch.
    static void wreck(class_5281 level, class_5819 rnd, class_2338 c) {
        // This default is always replaced, since the first bearing scanned has n >= 6 > 0.
        class_2350 d = class_2350.field_11043;
        // Orient along the horizontal bearing with the longest level run
        int len = 0;
        for (class_2350 t : class_2350.class_2353.field_11062) {
            // The scan starts at 6, so ground within the hollow's reach is never tested. n ends in
            // 6..40, and ties keep the bearing scanned first.
            int n = 6;
            while (n < 40 && level(level, c, t, n)) n++;
            if (n > len) {
                len = n;
                d = t;
            }
        }
        // Round hollow shell at the origin, set on a footing
        int R = 4;
        for (int x = -R; x <= R; x++) for (int z = -R; z <= R; z++) {
            double d0 = Math.sqrt(x * x + z * z);
            if (d0 > R + 0.5) continue;
            Scenes.footing(level, c.method_10069(x, 0, z), class_2246.field_10471.method_9564(), 10);
            // 1 + sin(x + z) lies in 0..2, so top runs from 6 to 17; cells where the sine is near
            // -1 stay at 6.
            int top = 6 + (int) (rnd.method_43058() * 6 * (1 + Math.sin(x + z)));
            for (int y = 0; y < top; y++) Scenes.put(level, c.method_10069(x, y, z), d0 > R - 0.7
                    ? (rnd.method_43048(5) == 0 ? class_2246.field_10462 : class_2246.field_10286).method_9564()
                    : class_2246.field_10124.method_9564());
        }
        // The hull: a ring section at each step along the bearing on the surface,
        // broken every twelve steps, with a slab here and there inside
        for (int s = R + 2; s < len - 4; s++) {
            if (s % 12 < 2) continue;
            class_2338 axis = c.method_10079(d, s);
            class_2338 g = Scenes.surface(level, axis.method_10263(), axis.method_10260());
            if (g == null) continue;
            // For example, s 6..11 sinks 1, s 14..23 sinks 2, and s 38 and beyond sinks 4.
            int sink = 1 + s / 12; // sinks deeper the further out it runs
            for (int b = -R; b <= R; b++) for (int w = -R; w <= R; w++) {
                double r = Math.sqrt(b * b + w * w);
                if (r > R + 0.5 || r < R - 0.7) continue;
                // Each ring is centred R - sink above the ground, with b running across the
                // bearing and w upward.
                class_2338 q = g.method_10079(d.method_10170(), b).method_10086(w + R - sink);
                // This cuts the buried part of the ring at one block below ground. With sink 2, w
                // = -4 (offset -2) is dropped, while w = -3 (offset -1) is kept.
                if (q.method_10264() < g.method_10264() - 1) continue;
                Scenes.put(level, q, (rnd.method_43048(6) == 0 ? class_2246.field_10462
                        : rnd.method_43048(9) == 0 ? class_2246.field_10574
                        : class_2246.field_10286).method_9564());
            }
            if (s % 7 == 3) Scenes.put(level, g.method_10086(R - sink), class_2246.field_10175.method_9564()
                    .method_11657(class_2482.field_11501, class_2771.field_12679));
        }
        // Debris scattered on the ground either side of each break
        int[] breaks = {0, 12, 24, 36};
        for (int br : breaks) {
            if (br >= len) continue;
            for (int k = 0; k < 14; k++) {
                // This lands within two steps of the break along the bearing and 6..9 blocks to
                // the side, outside the ring's 4.5 radius.
                class_2338 at = c.method_10079(d, br + rnd.method_43048(5) - 2)
                        .method_10079(d.method_10170(), (rnd.method_43056() ? 1 : -1) * (6 + rnd.method_43048(4)));
                class_2338 q = at;
                // The search climbs up to six blocks to reach a clear cell, then drops onto ground
                // no lower than c minus 6. A spot more than four blocks off c's height is skipped.
                for (int up = 0; up < 6 && !Scenes.clear(level, q); up++) q = q.method_10084();
                while (Scenes.clear(level, q.method_10074()) && q.method_10264() > c.method_10264() - 6) q = q.method_10074();
                if (!Scenes.clear(level, q) || Math.abs(q.method_10264() - c.method_10264()) > 4) continue;
                class_2680 s2 = rnd.method_43048(4) == 0
                        ? class_2246.field_9992.method_9564().method_11657(class_2510.field_11571,
                                class_2350.method_10139(rnd.method_43048(4)))
                        : rnd.method_43048(3) == 0 ? class_2246.field_10175.method_9564()
                        : rnd.method_43056() ? class_2246.field_10286.method_9564()
                        : class_2246.field_10462.method_9564();
                Scenes.put(level, q, s2);
                if (rnd.method_43048(4) == 0 && Scenes.clear(level, q.method_10084()))
                    Scenes.put(level, q.method_10084(), class_2246.field_10175.method_9564());
            }
        }
        // Loot on nearby ground that stands on the footing block, and sentinels about
        for (int k = 0; k < 3; k++) {
            // Candidates lie within +-12 of c. Only cells standing on field_10471, the footing
            // block at the hollow, qualify, so fewer than three containers may appear; the first
            // draws the pouch table.
            class_2338 q = Scenes.surface(level, c.method_10263() + rnd.method_43048(25) - 12, c.method_10260() + rnd.method_43048(25) - 12);
            if (q == null || !Scenes.clear(level, q)
                    || !level.method_8320(q.method_10074()).method_27852(class_2246.field_10471)) continue;
            Scenes.container(level, rnd, q, class_2246.field_10034.method_9564()
                    .method_11657(class_2281.field_10768, class_2350.method_10139(rnd.method_43048(4))),
                    id(k == 0 ? "corpse/pouch_treasure" : "chests/camp_human"));
        }
        for (int k = 0; k < 3; k++) {
            class_2338 q = Scenes.surface(level, c.method_10263() + rnd.method_43048(17) - 8, c.method_10260() + rnd.method_43048(17) - 8);
            if (q == null) continue;
            Grand.folk(level, rnd, q, "void_sentinel", 10);
        }
        // Two small shelters behind the wreck, where the ground is near its level
        class_2350 back = d.method_10153();
        for (int s = -1; s <= 1; s += 2) {
            // The shelters stand 10 behind c, on the side opposite the hull, at 5 either side.
            // Each is skipped when its ground is more than three blocks off c's height.
            class_2338 at = c.method_10079(back, 10).method_10079(d.method_10170(), 5 * s);
            at = at.method_33096(level.method_8624(class_2902.class_2903.field_13194, at.method_10263(), at.method_10260()));
            if (Math.abs(at.method_10264() - c.method_10264()) > 3) continue;
            Plan p = new Plan(level, rnd, at, d.method_10170().method_10153());
            p.set(0, -1, 0, class_2246.field_10462);
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
                p.set(x, -1, z, class_2246.field_10462);
                if (Math.abs(x) == 2 && Math.abs(z) == 2) for (int y = 0; y < 3; y++)
                    p.set(x, y, z, class_2246.field_10505);
                p.set(x, 3, z, (Math.abs(x) == 2 || Math.abs(z) == 2) ? class_2246.field_10175 : class_2246.field_10286);
            }
            p.bed(-1, 0, 0, p.back(), class_2246.field_10019);
            p.set(0, 2, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        }
        // A lamp post behind the wreck with a seer beside it
        class_2338 lamp = c.method_10079(back, 10);
        lamp = lamp.method_33096(level.method_8624(class_2902.class_2903.field_13194, lamp.method_10263(), lamp.method_10260()));
        Scenes.put(level, lamp, class_2246.field_10505.method_9564());
        Scenes.put(level, lamp.method_10084(), class_2246.field_10455.method_9564());
        Grand.folk(level, rnd, lamp.method_10093(d.method_10170()), "void_seer", 6);
    }
}

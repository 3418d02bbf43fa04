package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2482;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/** A walled city on a shaped plateau: a central keep inside a gated ring, four main streets,
 *  a paved ring, and four quarters of public buildings and houses between the streets. */
final class VoidCity {
    private VoidCity() { }

    private static class_2960 id(String path) { return class_2960.method_60655("remains", path); }

    /**
     * R = 55 keeps the far end of the streets (WALL + 4 = 54) and the gate towers (out to 52) on
     * the levelled part of the plateau.
     */
    static final int WALL = 50, R = 55, BLEND = 14;

    /** centre-relative helper that turns a local plan into world coordinates */
    private record City(class_5281 level, class_5819 rnd, class_2338 mid) {
        class_2338 at(int dx, int y, int dz) { return mid.method_10069(dx, y, dz); }
        void set(int dx, int y, int dz, class_2680 state) { Scenes.put(level, at(dx, y, dz), state); }
        void set(int dx, int y, int dz, class_2248 b) { set(dx, y, dz, b.method_9564()); }
        /**
         * Reads the live level, so each air check sees what earlier steps placed; reordering the
         * build changes the result.
         */
        boolean air(int dx, int y, int dz) { return level.method_8320(at(dx, y, dz)).method_26215(); }
    }

    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        City city = new City(level, rnd, c.method_10062());
        // ground comes first because every later step builds on the surface it leaves at relative
        // y = -1 and y = 0.
        ground(level, city.mid, R, BLEND);
        streets(city);
        citadel(city);
        wall(city);
        // the four building kinds go round the quarters from a random start
        int turn = rnd.method_43048(4);
        // (q + turn) % 4 is a rotation, so each of the four building kinds appears exactly once.
        for (int q = 0; q < 4; q++) quarter(city, q, (q + turn) % 4);
    }

    // ── the plateau: flattened ground where there is terrain, a hanging underside where there is none ──

    /** Shapes the plateau around the centre: within R the ground is levelled to the centre's
     *  height and blended back into the terrain out to R + blend; columns without terrain get a
     *  hanging stone underside instead. Headroom is cleared above, and a margin beyond the lip
     *  is cleared as well. */
    static void ground(class_5281 level, class_2338 centre, int R, int blend) {
        // The parameter R shadows the class constant. rnd is null here, so nothing in this method
        // may draw from city.rnd().
        City city = new City(level, null, centre);
        // Fill stops at top - 1, so inside R the topmost solid block is at Y - 1, the same
        // relative y = -1 that streets and floors are laid at.
        int Y = city.mid.method_10264();
        int out  = R + blend;       // the shelf's outer lip
        int min  = level.method_31607();

        for (int dx = -out - 5; dx <= out + 5; dx++)
        for (int dz = -out - 5; dz <= out + 5; dz++) {
            double r = Math.sqrt(dx * dx + dz * dz);
            // Columns in the square but beyond out + 5.5 are skipped, which gives a round
            // footprint.
            if (r > out + 5.5) continue;
            int x = city.mid.method_10263() + dx, z = city.mid.method_10260() + dz;
            int g = level.method_8624(class_2902.class_2903.field_13194, x, z); // one past the surface
            if (r > out + 0.5) {                        // margin beyond the lip: clear above the ground (empty columns stay)
                // Columns whose height is within 4 of the world bottom are left as open air.
                if (g > min + 4) for (int y = g; y < g + 24; y++) Scenes.put(level, new class_2338(x, y, z), class_2246.field_10124.method_9564());
                continue;
            }

            boolean col  = g <= min + 4;                // no terrain in this column
            // t is 0 inside R and rises linearly to 1 at R + blend; the next line smooths it to
            // 3t² - 2t³. With blend 14, r = R + 7 gives 0.5 → 0.5, and r = R + 3.5 gives 0.25 →
            // 0.156.
            double  t    = r <= R ? 0 : Math.min(1, (r - R) / blend);
            t = t * t * (3 - 2 * t);

            int top, bottom;
            if (!col) {                                 // dig down: smooth into the hill above R
                // t = 0 gives the centre height and t = 1 the old ground. bottom = min(g, top)
                // fills only where top is above the old ground; where top is lower, the fill loop
                // is empty and the headroom clearing does the digging.
                top = (int) Math.round(Y + (g - Y) * t);
                bottom = Math.min(g, top);
            } else {                                    // hang an underside where there was nothing to hold
                if (r > out - 1) continue;              // the outer margin stays open air
                double f = r / out;
                // t is 0 inside R, so the underside's top sits at Y there and sags up to 5 blocks
                // by the lip.
                top = Y - (int) Math.round(t * 5.0);    // dip down toward the rim
                // The thickness is 3 + 40·(1 - f²): 43 blocks under the centre, 33 at half the lip
                // radius, 3 at the lip.
                int hang = (int) Math.round(3.0 + (1 - f * f) * 40.0);
                bottom = top - hang;                    // deepest under the centre
            }
            for (int y = bottom; y < top; y++) Scenes.put(level, new class_2338(x, y, z), class_2246.field_10471.method_9564());

            // clear headroom above the new surface
            int clear = col ? 0 : Math.max(g, top) + 24 - top;
            // For terrain columns the clearing reaches 24 above the higher of the old ground and
            // the new top, so terrain cut away by the levelling goes too. Hanging columns clear
            // nothing outside R.
            if (r <= R) clear = Math.max(clear, 8);                 // at least 8 blocks inside the city
            for (int y = top; y < top + clear; y++) Scenes.put(level, new class_2338(x, y, z), class_2246.field_10124.method_9564());
        }
    }

    /** A floating isle: a rough round top over a tapering rock root, with certain blocks
     *  cleared from the space above it. */
    static void island(class_5281 level, class_5819 rnd, class_2338 at, int r, int depth) {
        // rnd is drawn once per column of the square and once more per column kept, so the draw
        // order fixes the isle's shape.
        for (int dx = -r - 1; dx <= r + 1; dx++)
        for (int dz = -r - 1; dz <= r + 1; dz++) {
            double dd = Math.sqrt(dx * dx + dz * dz) + rnd.method_43058() * 0.6; // the coast is not round
            if (dd > r + 0.5) continue;
            // dd ≤ r + 0.5 keeps the factor positive, so down is at least 1. Example: r = 5, depth
            // = 10, dd = 0 and a jitter of 1.0 give 11.
            int down = (int) Math.round(depth * (1 - dd / (r + 1)) * (0.8 + rnd.method_43058() * 0.4)) + 1;
            for (int y = 0; y < down; y++) {             // the root tapers toward the edge; only air is filled
                class_2338 q = at.method_10069(dx, -1 - y, dz);
                if (level.method_8320(q).method_26215()) Scenes.put(level, q, class_2246.field_10471.method_9564());
            }
            // clear these blocks from the space above the isle
            for (int y = 0; y < 30; y++) {
                class_2338 q = at.method_10069(dx, y, dz); var s = level.method_8320(q);
                if (!s.method_26215() && (s.method_27852(class_2246.field_10471) || s.method_27852(class_2246.field_10021) || s.method_27852(class_2246.field_10528)))
                    Scenes.put(level, q, class_2246.field_10124.method_9564());
            }
            // Written last, this top layer replaces the root's top block. The outer 1.5 of the
            // radius keeps the root block, and the inside is a checkerboard.
            Scenes.put(level, at.method_10069(dx, -1, dz),
                dd > r - 1.5 ? class_2246.field_10471.method_9564() : (((dx + dz) & 1) == 0 ? class_2246.field_10286.method_9564() : class_2246.field_10462.method_9564()));
        }
    }

    // ── street network: four main streets, a paved ring, lamps ──────────────

    private static final int[][] AXES = {{1,0},{0,1},{-1,0},{0,-1}};

    private static void streets(City city) {
        // four main streets to the cardinals (quarters sit between them)
        for (int[] a : AXES)
            for (int along = 14; along <= WALL + 4; along++) {
                for (int w = -2; w <= 2; w++) {
                    // (a0, a1) runs along the street and (-a1, a0) across it.
                    int dx = a[0] * along - a[1] * w;
                    int dz = a[1] * along + a[0] * w;
                    // The street width -2..2 matches the gate test |offset| ≤ 2 in both the inner
                    // ring and the curtain wall. Streets start at 14, the inner ring's radius, and
                    // end at 54, past the wall.
                    city.set(dx, -1, dz, (w == 0) ? (along % 4 == 0 ? class_2246.field_10505 : class_2246.field_10286)
                                                  : (Math.abs(w) == 1 ? class_2246.field_10462 : class_2246.field_10462));
                    // Lamps stand at along = 20, 28, 36 and 44; 52 falls in the gap kept near the
                    // wall (47..53). w·3/2 is ±3 in integer arithmetic, one block beyond the
                    // paving.
                    if (Math.abs(w) == 2 && along % 8 == 4 && along > 16 && !(along >= WALL - 3 && along <= WALL + 3))
                        lamp(city, a[0] * along - a[1] * w * 3 / 2, a[1] * along + a[0] * w * 3 / 2);
                }
            }
        // the paved ring between citadel and the quarters
        for (int dx = -36; dx <= 36; dx++)
            for (int dz = -36; dz <= 36; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                // The ring is drawn after the streets, so its pattern wins where they cross.
                // house() repeats the 31.5..34.5 band, so change both together. lane() aims at
                // radius 33, the band's middle.
                if (r < 31.5 || r > 34.5) continue;
                // About one cell in eight gets the accent block.
                city.set(dx, -1, dz, ((dx * 7 + dz * 13) & 7) == 0 ? class_2246.field_10286 : class_2246.field_10462);
            }
    }

    private static void lamp(City city, int dx, int dz) {
        city.set(dx, 0, dz, class_2246.field_10505);
        city.set(dx, 1, dz, class_2246.field_10505);
        city.set(dx, 2, dz, class_2246.field_10455);
    }

    // ── the citadel at the centre ──────────────────────────────────────────────

    private static void citadel(City city) {
        // patterned floor around the keep, with a star on the diagonals
        for (int dx = -13; dx <= 13; dx++)
            for (int dz = -13; dz <= 13; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                if (r > 13) continue;
                boolean star = Math.abs(Math.abs(dx) - Math.abs(dz)) == 0 && r > 7.5 && r < 10.5;
                city.set(dx, -1, dz, star ? class_2246.field_22423
                             : (r > 7.5 && r < 8.6) ? class_2246.field_10540
                             : (((int) r & 1) == 0 ? class_2246.field_10286 : class_2246.field_10462));
            }
        // inner ring wall with four gates
        for (int dx = -15; dx <= 15; dx++)
            for (int dz = -15; dz <= 15; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                // The ring band is 13.25..14.75. The gate test makes openings as wide as the
                // streets.
                if (Math.abs(r - 14) > 0.75) continue;
                boolean gate = Math.abs(dx) <= 2 || Math.abs(dz) <= 2;
                for (int h = 0; h < 5; h++) {
                    if (gate && h < 4) continue;            // gates are open
                    // Row 4 runs over the gates as a lintel and checkers along the rest of the
                    // ring.
                    city.set(dx, h, dz, h == 4 ? ((dx + dz) & 1) == 0 ? class_2246.field_10286.method_9564()
                                                               : class_2246.field_10175.method_9564() : class_2246.field_10286.method_9564());
                }
                if (((dx * 3 + dz) & 7) == 0 && !gate) city.set(dx, 5, dz, class_2246.field_10455);
            }

        // the keep: a round tower that steps in at 18 and 34, with an inner floor every 9 storeys
        int R0 = 6, H = 50;
        for (int y = 0; y < H; y++) {
            // The shell radius is 6 below 18, 5 from 18 and 4 from 34. The ledge, opening and
            // helix radii below follow these breaks.
            int rr = y < 18 ? R0 : y < 34 ? R0 - 1 : R0 - 2;     // steps in with height
            for (int dx = -R0; dx <= R0; dx++)
                for (int dz = -R0; dz <= R0; dz++) {
                    double r = Math.sqrt(dx * dx + dz * dz);
                    if (r > rr + 0.5) continue;
                    boolean wall = r > rr - 0.7;
                    // The doorway clears an opening 3 wide and 3 high on the dx > 0 side. It is
                    // tested first, so it beats the wall.
                    boolean door = y < 3 && Math.abs(dz) <= 1 && dx > 0;     // the one way in
                    // Windows sit on the axes at y 4, 12, 20, 28, 36 and 44.
                    boolean window = wall && y % 8 == 4 && (dx == 0 || dz == 0);
                    boolean rib = wall && Math.abs(Math.abs(dx) - Math.abs(dz)) <= 0;
                    class_2680 s = door ? class_2246.field_10124.method_9564()
                        : window ? class_2246.field_10469.method_9564()
                        : wall ? (rib ? class_2246.field_10505 : class_2246.field_10286).method_9564()
                        : y == H - 1 ? class_2246.field_10286.method_9564()
                        : (y % 9 == 8 ? class_2246.field_10175.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679)
                                      : class_2246.field_10124.method_9564());
                    city.set(dx, y, dz, s);
                }
        }
        // ledges where the tower steps in; the core stays open
        for (int by : new int[]{18, 34}) {
            // Each ledge is centred one beyond the shell below it: 7 at 18 and 6 at 34.
            int rr = by == 18 ? R0 + 1 : R0;
            for (int dx = -rr - 1; dx <= rr + 1; dx++)
                for (int dz = -rr - 1; dz <= rr + 1; dz++) {
                    double r = Math.sqrt(dx * dx + dz * dz);
                    if (r > rr + 0.5 || r < rr - 2.2) continue;    // the core is clear; the ledge is a ring
                    // Occupied cells inside rr - 1 are left alone so the keep's own floors
                    // survive; from rr - 1 outward the ledge overwrites whatever is there, shell
                    // cells included.
                    if (!city.air(dx, by - 1, dz) && r < rr - 1) continue;
                    city.set(dx, by - 1, dz, class_2246.field_10175.method_9564()
                        .method_11657(class_2482.field_11501,
                                  city.air(dx, by - 1, dz) ? class_2771.field_12679
                                                           : class_2771.field_12682));
                    // The ledge's outer edge gets a railing, with a lamp at each axis point, e.g.
                    // (7, 0) at 18.
                    if (r > rr - 0.7) city.set(dx, by, dz,
                        ((dx == 0 || dz == 0) && Math.abs(dx + dz) == rr) ? class_2246.field_10455.method_9564()
                                                                           : class_2246.field_10152.method_9564());
                }
            for (int[] a : AXES) {
                // in equals the shell radius of the section above (5, then 4), so the two-high
                // openings go through that wall.
                int in = by == 18 ? R0 - 1 : R0 - 2;               // openings onto the ledge
                city.set(a[0] * in, by, a[1] * in, class_2246.field_10124);
                city.set(a[0] * in, by + 1, a[1] * in, class_2246.field_10124);
            }
        }
        // the stair helix: one slab per storey winding round the inside, with headroom above
        for (int y = 1; y < H - 2; y++) {
            // The angle advances π/7 per storey, one full turn every 14 storeys; at y = 7 it is 2π
            // and the step sits at (5, 0).
            double a = Math.PI + y * Math.PI / 7;
            // The helix radius is the section's shell radius minus one.
            int rr = y < 18 ? R0 - 1 : y < 34 ? R0 - 2 : R0 - 3;   // tucked to the inside of each section
            int dx = (int) Math.round(Math.cos(a) * rr), dz = (int) Math.round(Math.sin(a) * rr);
            city.set(dx, y, dz, class_2246.field_10175.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679)); // the step
            for (int h = 1; h <= 3; h++) city.set(dx, y + h, dz, class_2246.field_10124); // headroom of a step
        }
        // climb() runs after the helix and the ledge openings, so its hand-placed cells override
        // both. At storeys 34 and 35 its M cells land exactly on the four axis openings cut at 34.
        climb(city);
        rooms(city);
        // the apex: a mast on the roof with stairs round its foot
        for (int t = 0; t < 6; t++) city.set(0, H + t, 0, t < 2 ? class_2246.field_10505 : class_2246.field_10455);
        for (class_2350 s : class_2350.class_2353.field_11062)
            Scenes.put(city.level(), city.at(0, H, 0).method_10093(s), class_2246.field_9992.method_9564()
                .method_11657(class_2510.field_11571, s.method_10153()));
        // ground floor: a seat, a lamp, the chandelier and a chest
        city.set(-4, 0, 0, class_2246.field_9992.method_9564().method_11657(class_2510.field_11571, class_2350.field_11039));
        city.set(-5, 0, 0, class_2246.field_10505); city.set(-5, 1, 0, class_2246.field_10455);
        // The chandelier at 6 hangs from the block at 7.
        city.set(0, 6, 0, OpusBlocks.CHANDELIER.get()); city.set(0, 7, 0, class_2246.field_23985);
        Scenes.container(city.level(), city.rnd(), city.at(-3, 0, 3), class_2246.field_10034.method_9564()
            .method_11657(class_2281.field_10768, class_2350.field_11043), id("corpse/pouch_treasure"));
        for (int q = 0; q < 4; q++) { // four lamp posts around the keep
            // The posts at (±9, ±9), radius about 12.7, stand on the patterned floor inside the
            // inner ring.
            int qx = q < 2 ? 9 : -9, qz = (q & 1) == 0 ? 9 : -9;
            city.set(qx, 0, qz, class_2246.field_10505); city.set(qx, 1, qz, class_2246.field_10505); city.set(qx, 2, qz, class_2246.field_10455);
        }
        Grand.folk(city.level(), city.rnd(), city.at(-2, 0, 0), "void_elder", 5);           // the elder, on the way in
        Grand.folk(city.level(), city.rnd(), city.at(-9, 0, -3), "void_seer", 8);
        // Guards stand 12 out and 3 across each axis, radius about 12.4, just inside the inner
        // ring.
        for (int[] a : AXES) Grand.folk(city.level(), city.rnd(), city.at(a[0] * 12 + a[1] * 3, 0, a[1] * 12 + a[0] * 3), "void_sentinel", 4); // ring guard
    }

    /** Hand-placed cells along the stair helix, one row per storey: "y:dx,dz&lt;code&gt; ...".
     *  The trailing letter picks the block: slabs (s, t, d), solid (B), air (a), ladder (L),
     *  pane (M), wall (P); any other letter places a facing lamp block. */
    private static final String[] CLIMB = {
        "2:-4,-3s", "3:-2,-4s", "5:2,-4s", "6:4,-3s", "7:5,-1s", "8:3,-4t 4,-2a 5,-1a",
        "12:-2,4s", "13:-4,3s", "15:-5,-1s", "16:-3,-2s 0,-5S 0,5n 5,0W",
        "17:-5,0t -4,-2a -3,-4B -3,-2a -2,-2s",
        "18:2,-6a -5,-2d -5,0B -4,-2a -3,-4B -1,-5B",
        "19:-5,0B -3,-4B -1,-5B", "20:-1,-5B",
        "26:-2,4d 0,4a 1,3a 2,3t",
        "31:-1,-4a 1,-3t", "32:1,-4a", "33:-1,-4t 1,-4t 1,-2L 1,-1B 2,-3a",
        "34:-4,0M 0,-4M 0,4M 4,0M -1,-4B 1,-4B 1,-2L 1,-1B 2,-3B",
        "35:-4,0M 0,-4M 0,4M 4,0M 1,-4B 1,-2L 1,-1B 2,-3d 3,-1B",
        "49:1,-2a 2,-1L"
    };

    private static void climb(City city) {
        for (String line : CLIMB) {
            // Each cell needs one comma and one trailing code letter, and cells are separated by
            // single spaces; a double space yields an empty cell and the parse throws.
            int y = Integer.parseInt(line.substring(0, line.indexOf(':')));
            for (String cell : line.substring(line.indexOf(':') + 1).split(" ")) {
                int comma = cell.indexOf(','), last = cell.length() - 1;
                int dx = Integer.parseInt(cell.substring(0, comma)), dz = Integer.parseInt(cell.substring(comma + 1, last));
                Settle.keep(city.at(dx, y, dz));
                class_2680 s = switch (cell.charAt(last)) {
                    case 's' -> class_2246.field_10175.method_9564();
                    case 't' -> class_2246.field_10175.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12679);
                    case 'L' -> class_2246.field_9983.method_9564()
                        .method_11657(class_2399.field_11253, class_2350.field_11043);
                    case 'M' -> class_2246.field_10469.method_9564();
                    case 'P' -> class_2246.field_10152.method_9564();
                    case 'a' -> class_2246.field_10124.method_9564();
                    case 'B' -> class_2246.field_10286.method_9564();
                    case 'd' -> class_2246.field_10175.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12682);
                    // n and S pick their own facing; any other letter, W included, gets the third.
                    default -> class_2246.field_10455.method_9564().method_11657(class_2741.field_12525,
                        cell.charAt(last) == 'n' ? class_2350.field_11043 : cell.charAt(last) == 'S' ? class_2350.field_11035 : class_2350.field_11039);
                };
                city.set(dx, y, dz, s);
            }
        }
    }

    /** Furnishes the keep's floors, bottom to top; the vault near the top holds the treasure
     *  and the general. */
    private static void rooms(City city) {
        // floor at 9
        city.set(0, 9, 0, Plan.facing(class_2246.field_16330, class_2350.field_11034));
        // Each spot gets two stacked blocks; the second fit succeeds because the first now
        // supports it.
        for (int[] s : new int[][]{{0,3},{0,-3},{-3,0}}) { fit(city, s[0], 9, s[1], class_2246.field_10504.method_9564()); fit(city, s[0], 10, s[1], class_2246.field_10504.method_9564()); }
        fit(city, 2, 9, 2, class_2246.field_10333.method_9564());
        fit(city, -2, 9, -2, class_2246.field_16328.method_9564());
        for (int[] a : AXES) fit(city, a[0], 9, a[1], class_2246.field_10482.method_9564());
        Plan p = new Plan(city.level(), city.rnd(), city.mid(), class_2350.field_11034);
        // Each bed is placed only while both checked cells are still air, so a helix step or climb
        // cell there drops that bed.
        if (city.air(1, 18, 2) && city.air(0, 18, 2)) p.bed(1, 18, 2, class_2350.field_11039, class_2246.field_10019);
        if (city.air(1, 18, -2) && city.air(0, 18, -2)) p.bed(1, 18, -2, class_2350.field_11039, class_2246.field_10019);
        // floor at 18
        fit(city, -2, 18, 0, class_2246.field_16328.method_9564());
        // floor at 27
        city.set(0, 25, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        fit(city, 0, 27, 2, class_2246.field_16329.method_9564());
        fit(city, 2, 27, 1, class_2246.field_16337.method_9564().method_11657(class_2741.field_12555, class_2738.field_12475));
        fit(city, -2, 27, 0, class_2246.field_16328.method_9564());
        fit(city, -2, 27, 1, class_2246.field_16328.method_9564());
        // floor at 36
        city.set(0, 34, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        fit(city, 0, 36, 0, class_2246.field_10505.method_9564());
        fit(city, 0, 37, 0, class_2246.field_27161.method_9564());
        for (int[] a : AXES) fit(city, a[0], 36, a[1], class_2246.field_10482.method_9564());
        // the vault at 45
        Scenes.container(city.level(), city.rnd(), city.at(-1, 45, 0), Plan.facing(class_2246.field_10034, class_2350.field_11034), ResourceIds.TREASURE);
        Scenes.container(city.level(), city.rnd(), city.at(-1, 45, -1), Plan.facing(class_2246.field_16328, class_2350.field_11036), ResourceIds.TREASURE);
        city.set(0, 48, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        // folk may return null, so only a spawned general gets the "opus.keeper" string.
        Folk keeper = Grand.folk(city.level(), city.rnd(), city.at(1, 45, 0), "void_general", 2);
        if (keeper != null) keeper.method_5780("opus.keeper");
    }

    // places only on a free spot that has something below it
    private static void fit(City c, int dx, int y, int dz, class_2680 s) { if (c.air(dx, y, dz) && !c.air(dx, y - 1, dz)) c.set(dx, y, dz, s); }

    // ── the wall, the towers ───────────────────────────────────────

    private static void wall(City city) {
        int r0 = WALL;
        // curtain wall, open at the four gates
        for (int dx = -r0 - 2; dx <= r0 + 2; dx++)
            for (int dz = -r0 - 2; dz <= r0 + 2; dz++) {
                double r = Math.sqrt(dx * dx + dz * dz);
                // The band 49..51 is three cells thick, and the gates are as wide as the streets.
                if (r < r0 - 1 || r > r0 + 1) continue;
                boolean gate = Math.abs(dx) <= 2 || Math.abs(dz) <= 2;
                for (int h = 0; h < 6; h++) {
                    // Gate cells below 4 are set to air explicitly, which clears anything already
                    // there; row 4 is the lintel.
                    if (gate && h < 4) city.set(dx, h, dz, class_2246.field_10124);
                    else city.set(dx, h, dz, gate && h == 4 ? class_2246.field_10286 : class_2246.field_10462);
                }
                // Merlons go on the outer half of the band only, on every other cell.
                if (r > r0 + 0.2 && ((dx + dz) & 1) == 0) city.set(dx, 6, dz, class_2246.field_10001);
            }
        // small towers flanking each gate, larger ones on the diagonals
        for (int[] a : AXES) {
            for (int side = -1; side <= 1; side += 2)
                tower(city, a[0] * r0 - a[1] * 5 * side, a[1] * r0 + a[0] * 5 * side, 11, 2);
        }
        for (int q = 0; q < 4; q++) {
            double ang = Math.PI / 4 + q * Math.PI / 2;
            // round(50·cos 45°) = 35, so the diagonal towers stand at (±35, ±35), radius about
            // 49.5, on the wall band.
            tower(city, (int) Math.round(Math.cos(ang) * r0), (int) Math.round(Math.sin(ang) * r0), 15, 3);
        }
        // sentries just inside each gate
        for (int[] a : AXES) for (int side = -1; side <= 1; side += 2)
            Grand.folk(city.level(), city.rnd(), city.at(a[0] * (r0 - 3) - a[1] * 2 * side, 0, a[1] * (r0 - 3) + a[0] * 2 * side), "void_sentinel", 4);
    }

    /** A small stone tower: hollow shell, ladder to the top, parapet, a sentinel on the roof.
     *  Facings are derived from the tower's position relative to the city centre. */
    private static void tower(City city, int cx, int cz, int h, int half) {
        // in is the facing derived from the vector toward the centre; the door, ladder, slits and
        // roof watch all follow from it.
        class_2350 in = class_2350.method_10147(-cx, 0, -cz);
        for (int i = -half; i <= half; i++)
            for (int j = -half; j <= half; j++) {
                boolean edge = Math.abs(i) == half || Math.abs(j) == half;
                boolean corner = Math.abs(i) == half && Math.abs(j) == half;
                for (int y = 0; y < h; y++) {
                    // slits in the middle of each side, except the side facing away from the centre
                    boolean slit = edge && !corner && y % 4 == 2 && (i == 0 || j == 0) && !(i == -in.method_10148() * half && j == -in.method_10165() * half);
                    // The interior is cleared up to h - 1, so a tower stamped on the curtain wall
                    // hollows it out.
                    city.set(cx + i, y, cz + j, !edge ? class_2246.field_10124.method_9564()
                        : slit ? class_2246.field_10469.method_9564()
                        : (corner ? class_2246.field_10505 : class_2246.field_10462).method_9564());
                }
                city.set(cx + i, -1, cz + j, class_2246.field_10462);
            }
        // roof with a rim and corner lamps
        for (int i = -half - 1; i <= half + 1; i++)
            for (int j = -half - 1; j <= half + 1; j++) {
                // The roof overhangs the shell by one cell on every side.
                city.set(cx + i, h, cz + j, class_2246.field_10286);
                boolean rim = Math.abs(i) == half + 1 || Math.abs(j) == half + 1;
                if (rim) city.set(cx + i, h + 1, cz + j, class_2246.field_10152);
                if (Math.abs(i) == half + 1 && Math.abs(j) == half + 1) city.set(cx + i, h + 2, cz + j, class_2246.field_10455);
            }
        // doorway on the side facing the centre, with a ladder to the roof on the opposite side
        class_2338 door = city.at(cx, 0, cz).method_10079(in, half);
        // The doorway is cut after the shell so it survives.
        Scenes.put(city.level(), door, class_2246.field_10124.method_9564()); Scenes.put(city.level(), door.method_10084(), class_2246.field_10124.method_9564());
        class_2338 lad = city.at(cx, 0, cz).method_10079(in.method_10153(), half - 1);
        // The ladder runs 0..h-1 on the inside face opposite the door; the cell at h is cleared as
        // a hatch through the roof.
        for (int y = 0; y <= h; y++) Scenes.put(city.level(), lad.method_10086(y), y == h ? class_2246.field_10124.method_9564()
            : class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, in));
        // watch on the roof
        Grand.folk(city.level(), city.rnd(), city.at(cx, h + 1, cz).method_10093(in), "void_sentinel", 2);
    }

    // ── the quarters ────────────────────────────────────────────────────

    /** One quarter on a diagonal: a public building near the wall, a lane to the ring, three
     *  features inside the ring, and houses on both sides of the ring. */
    private static void quarter(City city, int q, int kind) {
        // Quarters sit on the diagonals between the streets. round(42·cos 45°) = 30, so each
        // building stands at (±30, ±30), radius about 42.4.
        double mid = Math.PI / 4 + q * Math.PI / 2;
        int bx = (int) Math.round(Math.cos(mid) * 42), bz = (int) Math.round(Math.sin(mid) * 42);
        // the building's door faces the centre
        Plan p = new Plan(city.level(), city.rnd(), city.at(bx, 0, bz),
            class_2350.method_10147(-bx, 0, -bz));
        switch (kind) { case 0 -> hall(p); case 1 -> library(p); case 2 -> garden(p); default -> market(p); }
        // For (30, 30): n = round(42.43 - 33) = 9, and skip = 6 leaves the first six steps to the
        // building, so steps 6..9 are laid.
        lane(city, bx, bz, 33, 6);                           // lane from the building to the ring
        // three features inside the ring: planter, bench or lamp post
        for (int n = -1; n <= 1; n++) {
            // The features sit at radius 19, ±0.3 rad around the diagonal, between the inner ring
            // (14) and the inner houses (25).
            double a = mid + n * 0.3;
            int sx = (int) Math.round(Math.cos(a) * 19), sz = (int) Math.round(Math.sin(a) * 19);
            // (n + 1 + q) % 3 rotates the features, so each quarter starts with a different one.
            switch ((n + 1 + q) % 3) {
                case 0 -> planter(city, sx, sz);
                case 1 -> bench(city, sx, sz, class_2350.method_10147(-sx, 0, -sz));
                default -> { // a lamp post with stairs around its foot
                    city.set(sx, 0, sz, class_2246.field_10505); city.set(sx, 1, sz, class_2246.field_10505); city.set(sx, 2, sz, class_2246.field_10455);
                    for (class_2350 s : class_2350.class_2353.field_11062)
                        Scenes.put(city.level(), city.at(sx, 0, sz).method_10093(s), class_2246.field_9992.method_9564().method_11657(class_2510.field_11571, s.method_10153()));
                }
            }
        }
        // houses inside the ring, doors facing out
        for (double off : new double[]{-0.4, 0.0, 0.4}) house(city, mid + off, 25, true);
        // houses near the wall, doors facing the centre
        for (double off : new double[]{-0.6, 0.6}) house(city, mid + off, 42, false);
        // Arc spacing is 0.4 rad at 25, about 10 blocks; 0.6 at 42, about 25; and 0.36 at 40,
        // about 14. The house on the negative side sits one block farther out.
        for (double off : new double[]{-0.36, 0.36}) house(city, mid + off, 40 + (off > 0 ? 0 : 1), false);
    }

    /** A 5x5 bed with a slab rim and two plants. */
    private static void planter(City city, int cx, int cz) {
        for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++) {
            boolean rim = Math.abs(i) == 2 || Math.abs(j) == 2;
            city.set(cx + i, -1, cz + j, rim ? class_2246.field_10286 : class_2246.field_10471);
            if (rim) city.set(cx + i, 0, cz + j, class_2246.field_10175);
        }
        city.set(cx, 0, cz, class_2246.field_10528); city.set(cx + 1, 0, cz - 1, class_2246.field_10528);
    }

    /** Two rows of stair seats facing each other across a lamp post. */
    private static void bench(City city, int cx, int cz, class_2350 face) {
        // The seat rows run along side, 2 ahead of and 2 behind the lamp, with their stairs facing
        // each other.
        class_2350 side = face.method_10170();
        class_2338 o = city.at(cx, 0, cz);
        for (int w = -1; w <= 1; w++) {
            Scenes.put(city.level(), o.method_10079(side, w).method_10079(face, -2),
                class_2246.field_9992.method_9564().method_11657(class_2510.field_11571, face.method_10153()));
            Scenes.put(city.level(), o.method_10079(side, w).method_10079(face, 2),
                class_2246.field_9992.method_9564().method_11657(class_2510.field_11571, face));
        }
        lamp(city, cx, cz);
    }

    /** A 3-wide path from the building at (bx, bz) to the ring at radius road. */
    private static void lane(City city, int bx, int bz, int road, int skip) {
        double r = Math.sqrt(bx * bx + bz * bz);
        // This is the unit vector toward the centre; (bx, bz) must not be the centre, or r is 0.
        double ux = -bx / r, uz = -bz / r;
        int n = (int) Math.round(Math.abs(r - road));
        for (int s = skip; s <= n; s++) for (int w = -1; w <= 1; w++) {
            // signum walks inward when the building is outside road and outward when it is inside.
            // At exactly road it is 0, and every cell lands on the building's own position.
            int x = (int) Math.round(bx + ux * s * Math.signum(r - road) - uz * w);
            int z = (int) Math.round(bz + uz * s * Math.signum(r - road) + ux * w);
            city.set(x, -1, z, w == 0 ? class_2246.field_10286 : class_2246.field_10462);
        }
    }

    private static void house(City city, double a, int r, boolean inner) {
        int hx = (int) Math.round(Math.cos(a) * r), hz = (int) Math.round(Math.sin(a) * r);
        // door away from the centre or toward it, chosen from its own position
        class_2350 face = inner ? class_2350.method_10147(hx, 0, hz)
            : class_2350.method_10147(-hx, 0, -hz);
        Plan p = new Plan(city.level(), city.rnd(), city.at(hx, 0, hz), face);
        // One house in three is a tower house. Because the draw order is int, then possibly
        // boolean, it shifts every later random result.
        if (city.rnd().method_43048(3) == 0) towerHouse(p); else dome(p, city.rnd().method_43056() ? class_2246.field_10286 : class_2246.field_10462);
        // a path out from the door
        for (int s = 4; s <= 8; s++) for (int w = -1; w <= 1; w++) {
            class_2338 q = p.at(s, -1, w);
            double qr = Math.sqrt(Math.pow(q.method_10263() - city.mid().method_10263(), 2) + Math.pow(q.method_10260() - city.mid().method_10260(), 2));
            // break ends only the current cross-row; later rows are still laid unless they also
            // fall in the band.
            if (qr > 31.5 && qr < 34.5) break;     // the ring keeps its own paving
            Scenes.put(city.level(), q, (w == 0 ? class_2246.field_10286 : class_2246.field_10462).method_9564());
        }
        // Each name appears twice, so seers and sentinels come up at even odds.
        String[] who = {"void_seer", "void_sentinel", "void_seer", "void_sentinel"};
        Grand.folk(city.level(), city.rnd(), p.at(2, 0, 2), who[city.rnd().method_43048(who.length)], 6);
    }

    /** A round dome house, built in the house's own frame: a door, windows, a bed and a chest. */
    private static void dome(Plan p, class_2248 stone) {
        for (int i = -4; i <= 4; i++)
            for (int j = -4; j <= 4; j++) {
                p.set(i, -1, j, class_2246.field_10462);
                for (int h = 0; h <= 5; h++) {
                    // h is scaled by 0.95. At the centre, h = 4 gives 3.8, which is shell, and h =
                    // 5 gives 4.75, which is outside, so the crown is at 4.
                    double dd = Math.sqrt(i * i + j * j + h * 0.95 * (h * 0.95));
                    if (dd > 4.6) continue;
                    boolean shell = dd > 3.6;
                    boolean door = i >= 3 && j == 0 && h < 2;
                    boolean window = shell && h == 2 && (i == 0 || j == 0) && !door;
                    p.set(i, h, j, shell && !door ? (window ? class_2246.field_10469.method_9564() : (h == 0 ? class_2246.field_10505.method_9564() : stone.method_9564()))
                        : class_2246.field_10124.method_9564());
                }
            }
        // These cells fall just outside the shell (√(16 + 8.12) ≈ 4.91 > 4.6) and would leave gaps
        // above the windows; this fills them.
        for (int[] a : AXES) p.set(a[0] * 4, 3, a[1] * 4, stone);
        // interior
        p.set(4, 2, 0, class_2246.field_9992.method_9564().method_11657(class_2510.field_11571, p.back()).method_11657(class_2510.field_11572, class_2760.field_12619));
        p.bed(-1, 0, -2, p.back(), class_2246.field_10019);
        Scenes.container(p.level, p.rnd, p.at(-2, 0, 1), Plan.facing(class_2246.field_10034, p.front), ResourceIds.TREASURE);
        p.set(0, 0, 2, Plan.facing(class_2246.field_16330, p.left()));
        // The lamp hangs under the crown at 4.
        p.set(0, 3, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
    }

    /** A square tower house: windows on two storeys, an inner floor reached by ladder, a bed
     *  above and a chest below. */
    private static void towerHouse(Plan p) {
        for (int i = -3; i <= 3; i++)
            for (int j = -3; j <= 3; j++) {
                boolean edge = Math.abs(i) == 3 || Math.abs(j) == 3;
                boolean corner = Math.abs(i) == 3 && Math.abs(j) == 3;
                p.set(i, -1, j, class_2246.field_10462);
                for (int h = 0; h < 9; h++) {
                    boolean door = i == 3 && j == 0 && h < 2;
                    // Windows sit at storeys 2 and 6 on cells with |i + j| odd. The back middle
                    // (-3, 0) stays solid as the ladder's backing.
                    boolean window = edge && !corner && (h == 2 || h == 6) && Math.abs(i + j) % 2 == 1 && !(i == -3 && j == 0);
                    p.set(i, h, j, !door && edge ? (window ? class_2246.field_10469.method_9564() : (corner ? class_2246.field_10505 : class_2246.field_10462).method_9564())
                              : (h == 4 && !edge ? class_2246.field_10175.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679) : class_2246.field_10124.method_9564()));
                }
                p.set(i, 9, j, edge ? class_2246.field_10175.method_9564() : class_2246.field_10286.method_9564());
            }
        // The ladder at (-2, 0) runs through the slab floor at 4, leaving the way up.
        for (int h = 0; h < 9; h++) p.set(-2, h, 0, h == 8 ? class_2246.field_10124.method_9564() : class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, p.front));
        p.set(-2, 4, 0, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, p.front));   // the ladder passes the inner floor
        // This solid centre carries the lamp hung at (0, 3, 0).
        p.set(0, 4, 0, class_2246.field_10286); // the middle of the inner floor
        p.bed(-1, 5, 1, p.back(), class_2246.field_10230);
        Scenes.container(p.level, p.rnd, p.at(1, 0, -2), Plan.facing(class_2246.field_10034, p.right), ResourceIds.TREASURE);
        p.set(0, 3, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        p.set(0, 7, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
    }

    // ── the public buildings: one front door, then inside ──────────────────────
    // Every building is built in its own frame and placed at the rotation of its face.

    private static void hall(Plan p) {
        int L = 9, W = 6;
        for (int i = -L; i <= L; i++)
            for (int j = -W; j <= W; j++) {
                boolean edge = Math.abs(i) == L || Math.abs(j) == W;
                // && binds tighter than ||, so columns stand every third cell along the long sides
                // and every third along the short ends.
                boolean column = edge && Math.abs(i) % 3 == 0 && Math.abs(j) == W || Math.abs(i) == L && Math.abs(j) % 3 == 0;
                p.set(i, -1, j, ((i + j) & 1) == 0 ? class_2246.field_10286 : class_2246.field_10462);
                for (int h = 0; h < 8; h++) {
                    // Every building puts its front door on local +i; here it is three wide and
                    // four high.
                    boolean door = i == L && Math.abs(j) <= 1 && h < 4;
                    boolean window = edge && !column && h >= 2 && h <= 5;
                    p.set(i, h, j, edge && !door ? (column ? class_2246.field_10505 : (window ? class_2246.field_10152 : class_2246.field_10462)).method_9564()
                              : class_2246.field_10124.method_9564());
                }
                // Layer s at 8 + s covers |j| ≤ W - 2s, and its outer two rows are stairs facing
                // inward; s = 0 has stairs at |j| 5..6. The last layer (s = 3, only j = 0) is the
                // solid ridge at 11.
                for (int s = 0; s < 4; s++) if (Math.abs(j) <= W - s * 2) {
                    class_2680 roof = Math.abs(j) >= W - s * 2 - 1 && s < 3
                        ? class_2246.field_9992.method_9564().method_11657(class_2510.field_11571, j > 0 ? p.left() : p.right)
                        : class_2246.field_10286.method_9564();
                    p.set(i, 8 + s, j, roof);
                }
            }
        // rows of stair seats either side of the aisle
        for (int i = -L + 3; i <= L - 2; i += 2) for (int j = -W + 2; j <= W - 2; j++) if (Math.abs(j) > 1)
            p.set(i, 0, j, Plan.stair(class_2246.field_9992, p.front, false));
        // the dais: a walkable step at the far end
        for (int j = -2; j <= 2; j++) p.set(-L + 1, 0, j, ((j & 1) == 0) ? class_2246.field_10286 : class_2246.field_10175);
        p.set(-L + 1, 1, 0, Plan.stair(class_2246.field_9992, p.back(), false));     // a chair facing the hall
        p.set(-L + 1, 1, -2, class_2246.field_10455); p.set(-L + 1, 1, 2, class_2246.field_10455);
        // chandeliers down the ridge
        for (int i = -4; i <= 4; i += 4) { p.set(i, 7, 0, class_2246.field_23985); p.set(i, 6, 0, OpusBlocks.CHANDELIER.get()); }
        // The elder stands just in front of the dais.
        Grand.folk(p.level, p.rnd, p.at(-L + 2, 0, 0), "void_elder", 4);
        Grand.folk(p.level, p.rnd, p.at(0, 0, 0), "void_seer", 6);
    }

    private static void library(Plan p) {
        int RR = 7, H = 16;
        for (int i = -RR; i <= RR; i++)
            for (int j = -RR; j <= RR; j++) {
                double dd = Math.sqrt(i * i + j * j);
                if (dd > RR + 0.5) continue;
                p.set(i, -1, j, class_2246.field_10286);
                for (int h = 0; h < H; h++) {
                    boolean wall = dd > RR - 0.7;
                    boolean door = i >= RR - 1 && Math.abs(j) <= 1 && h < 3;
                    // Floors at 4, 9 and 14 leave a central well of radius 2.6 open.
                    boolean floor = h % 5 == 4 && dd > 2.6 && !wall;
                    // Shelves line the inner face three high between floors.
                    boolean shelf = !wall && dd > RR - 1.7 && h % 5 != 4 && h % 5 != 3 && !(i > 3 && Math.abs(j) <= 2); // kept clear by the door
                    // Windows sit at 2, 7 and 12; the cell at (-RR, 0) stays solid behind the
                    // ladder.
                    boolean window = wall && h % 5 == 2 && Math.abs(i) != Math.abs(j) && (i == 0 || j == 0 || Math.abs(i) == 4 || Math.abs(j) == 4) && !(i == -RR && j == 0);
                    p.set(i, h, j, door ? class_2246.field_10124.method_9564()
                        : wall ? (window ? class_2246.field_10469 : (h % 5 == 4 ? class_2246.field_10505 : class_2246.field_10286)).method_9564()
                        : floor ? class_2246.field_10175.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679)
                        : (shelf ? class_2246.field_10504.method_9564() : class_2246.field_10124.method_9564()));
                }
                // Dome cells lie in the band 6.4..7.5, with height weighted by 1.4. At the centre
                // h = 6 gives √50.4 ≈ 7.1 and h = 7 gives 8.3, so the crown is at H + 6 = 22.
                for (int h = 0; h <= RR; h++) {
                    double d3 = Math.sqrt(i * i + j * j + h * h * 1.4);
                    if (d3 > RR + 0.5 || d3 < RR - 0.6) continue;
                    p.set(i, H + h, j, h == 0 ? class_2246.field_10286.method_9564() : class_2246.field_10399.method_9564());
                }
            }
        // a ladder up the back wall through every storey
        for (int y = 0; y < H; y++) p.set(-RR + 1, y, 0, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, p.front));
        p.set(0, 0, 0, Plan.facing(class_2246.field_16330, p.front));
        p.set(-2, 0, 0, class_2246.field_10485);
        p.set(2, 0, 2, Plan.facing(class_2246.field_16330, p.left())); p.set(2, 0, -2, Plan.facing(class_2246.field_16330, p.right));
        // H + RR - 2 = 21, just under the crown.
        p.set(0, H + RR - 2, 0, OpusBlocks.CHANDELIER.get());
        // This gives lamps at y 8 and 13 only.
        for (int y = 5; y < H; y += 5) p.set(0, y + 3, 0, class_2246.field_10455.method_9564().method_11657(class_2741.field_12525, class_2350.field_11033));
        Grand.folk(p.level, p.rnd, p.at(1, 0, 1), "void_seer", 5);
        Grand.folk(p.level, p.rnd, p.at(-1, 5, 3), "void_seer", 4);
    }

    private static void garden(Plan p) {
        int RR = 9;
        for (int i = -RR; i <= RR; i++)
            for (int j = -RR; j <= RR; j++) {
                double dd = Math.sqrt(i * i + j * j);
                if (dd > RR + 0.5) continue;
                boolean path = Math.abs(i) <= 1 || Math.abs(j) <= 1;
                boolean pool = dd < 2.5;
                boolean rim = Math.abs(dd - RR) < 0.6 || !path && (Math.abs(i) == 2 || Math.abs(j) == 2);
                // Water fills radius 1.6, a solid rim runs out to 2.5, and one solid layer lies
                // underneath.
                if (pool) { p.set(i, -1, j, dd < 1.6 ? class_2246.field_10382 : class_2246.field_10286); p.set(i, -2, j, class_2246.field_10286); }
                else { p.set(i, -1, j, path ? class_2246.field_10462 : class_2246.field_10471);
                    if (rim && !path) p.set(i, 0, j, class_2246.field_10175);          // bed rims
                    else if (!path && ((i * 5 + j * 3) & 7) == 0 && dd > 3.5) p.set(i, 0, j, class_2246.field_10528);
                }
            }
        // four lamp posts between the paths
        for (int[] a : AXES) { int sx = a[0]*6 + a[1]*6, sz = a[1]*6 - a[0]*6; p.set(sx, 0, sz, class_2246.field_10505); p.set(sx, 1, sz, class_2246.field_10505); p.set(sx, 2, sz, class_2246.field_10455); }
        Grand.folk(p.level, p.rnd, p.at(3, 0, 0), "void_seer", 7);
        Grand.folk(p.level, p.rnd, p.at(0, 0, 3), "void_sentinel", 7);
    }

    private static void market(Plan p) {
        int RR = 9;
        for (int i = -RR; i <= RR; i++)
            for (int j = -RR; j <= RR; j++) {
                // RR² + RR = 90 rounds the edge out: (9, 3) is in and (9, 4) is out.
                if (i * i + j * j > RR * RR + RR) continue; // the square is round
                p.set(i, -1, j, ((i + j) & 3) == 0 ? class_2246.field_10286 : class_2246.field_10462);
            }
        // a lamp post at the centre with a slab surround
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) p.set(i, 0, j, i == 0 && j == 0 ? class_2246.field_10505 : class_2246.field_10175);
        p.set(0, 1, 0, class_2246.field_10505); p.set(0, 2, 0, class_2246.field_10455);
        // six stalls around the centre
        int[][] at = {{6,0},{-6,0},{0,6},{0,-6},{4,4},{-4,-4}};
        // goods is indexed together with at, so both arrays must keep the same length.
        class_2248[] goods = {class_2246.field_16328, class_2246.field_10034, class_2246.field_16328, class_2246.field_10034, class_2246.field_16328, class_2246.field_16328};
        for (int n = 0; n < at.length; n++) {
            int ci = at[n][0], cj = at[n][1];
            // a 3-wide counter with posts at its ends
            for (int w = -1; w <= 1; w++) {
                // Stalls on the i axis (cj = 0) run their counter along j; all others, including
                // (4, 4), run it along i.
                int ii = ci + (cj == 0 ? 0 : w), jj = cj + (cj == 0 ? w : 0);
                p.set(ii, 0, jj, w == 0 ? goods[n].method_9564() : class_2246.field_9992.method_9564());
                p.set(ii, 3, jj, class_2246.field_10175); // awning spans the stall
                if (w != 0) { p.set(ii, 1, jj, class_2246.field_10001); p.set(ii, 2, jj, class_2246.field_10001); }
            }
        }
        Grand.folk(p.level, p.rnd, p.at(4, 0, 0), "void_seer", 6);
        Grand.folk(p.level, p.rnd, p.at(-4, 0, 1), "void_sentinel", 6);
        Grand.folk(p.level, p.rnd, p.at(0, 0, -4), "void_seer", 6);
    }

}

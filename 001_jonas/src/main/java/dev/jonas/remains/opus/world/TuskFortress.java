/*
 * Builds a circular stronghold around an origin: ground cover, a ditch, two palisade rings with
 * gate towers, a sunken pit, a longhouse, a camp ring with watchtowers, and the people who live
 * there. build is the one entry point. It picks a facing and grades the site, then hands a Plan
 * anchored at the origin, or new Plans re-anchored at offsets but sharing the same front, to
 * private helpers that work in local coordinates. Gates, road, bridge and skull-pikes all sit on
 * the positive-x side of each Plan. people runs last, so its clear-ground tests see the finished
 * buildings.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.world.Banners;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5556;
import net.minecraft.class_5819;

/**
 * The tusk stronghold: two log palisades with a ditch before the inner one, a
 * sunken fighting pit and a longhouse inside, and a camp between the walls
 * ringed by watchtowers.
 */
final class TuskFortress {

    /**
     * Most radial placements derive from this: the ground-cover disc, the camp circle at OUTER -
     * 11 = 37, watchtowers at OUTER - 2 = 46, the outer gate guards and the pikes starting at
     * OUTER + 4.
     */
    static final int OUTER = 48;   // outer palisade radius
    /**
     * The ditch spans INNER + 1.5 to INNER + 5.5 (29.5 to 33.5 for 28), and the pit and longhouse
     * centres, the road start and most people positions are offsets from this value.
     */
    static final int INNER = 28;   // inner palisade radius

    private TuskFortress() {}

    /**
     * Everything is placed relative to origin, reaching furthest along +x, where the last pike
     * sits at OUTER + 4 + 3 * 3 = 61.
     */
    static void build(class_5281 level, class_5819 rnd, class_2338 origin) {
        // The returned direction becomes the front of every Plan built here, so all sub-structures
        // share one orientation.
        class_2350 front = Grand.facing(level, rnd, origin, "tusk_stronghold");
        Scenes.grade(level, origin, 51, 7);
        Plan p = new Plan(level, rnd, origin, front);

        // mud and trampled dirt over the whole enclosure
        for (int x = -OUTER; x <= OUTER; x++) for (int z = -OUTER; z <= OUTER; z++) {
            // Keeps only the disc of radius OUTER, comparing squares to avoid a root: (40, 30)
            // gives 2500 > 2304 and is skipped.
            if (x * x + z * z > OUTER * OUTER) continue;
            // r runs 0 to 9: values 0 to 2 pick the first block (30%), 3 to 4 the second (20%), 5
            // the third (10%), and 6 to 9 leave the surface alone (40%).
            int r = rnd.method_43048(10);
            if (r < 6) p.set(x, -1, z,
                    (r < 3 ? class_2246.field_10253 : r < 5 ? class_2246.field_28685
                    : class_2246.field_37556).method_9564());
        }
        // a ring of packed earth between the lines
        for (int x = -OUTER; x <= OUTER; x++) for (int z = -OUTER; z <= OUTER; z++) {
            // Selects an annulus with 34 < d < 36.5 for OUTER 48, about 2.5 blocks wide. It lies
            // just beyond the ditch's outer edge at 33.5, and this later pass overwrites the first
            // where they overlap.
            double d = Math.hypot(x, z);
            if (d > OUTER - 14 && d < OUTER - 11.5)
                p.set(x, -1, z, (rnd.method_43048(4) == 0 ? class_2246.field_10255 : class_2246.field_37556).method_9564());
        }

        // The ditch band starts 1.5 beyond INNER, so it never touches the wall cells, which lie
        // within 0.55 of INNER.
        ditch(p, INNER);                 // the ditch just outside the inner palisade
        palisade(p, OUTER, 5, false);    // the outer palisade
        palisade(p, INNER, 4, true);     // the inner palisade with a walkway
        // Gates come after the palisades: each wall leaves a gap at x > 0, |z| <= 3, and the gate
        // towers fill |z| 4 to 6 just beside it.
        gate(p, OUTER);
        gate(p, INNER);

        // ===== the road in, the pit and the longhouse =====
        for (int x = INNER - 22; x <= OUTER; x++) for (int z = -2; z <= 2; z++)
            p.set(x, -1, z, (rnd.method_43048(3) == 0 ? class_2246.field_10255
                    : class_2246.field_37556).method_9564());
        // Each centre gets its own Plan with the same front, so pit() and longhouse() work in
        // coordinates local to that centre. The pit sits 16 blocks east of the middle and the
        // longhouse 10 west.
        pit(new Plan(level, rnd, p.at(INNER - 12, 0, 0), front));
        // The pit's centre lands at INNER - 12 = 16 and the longhouse's at -INNER + 18 = -10 along
        // the parent's x axis.
        longhouse(new Plan(level, rnd, p.at(-INNER + 18, 0, 0), front));

        // The camp and people are placed after every fixed structure so their ground lookups see
        // the final terrain.
        camp(p);
        people(p);
    }

    // ---------------- walls ----------------
    private static void palisade(Plan p, int radius, int height, boolean walkway) {
        // Scans a square one block wider than the radius so every cell near the circle is tested.
        for (int x = -radius - 1; x <= radius + 1; x++) for (int z = -radius - 1; z <= radius + 1; z++) {
            double d = Math.sqrt(x * x + z * z);
            // A tolerance of 0.55 keeps a ring about one block thick with no diagonal holes. For
            // radius 28, (20, 19) has d ≈ 27.59, off by 0.41, and is kept.
            if (Math.abs(d - radius) > 0.55) continue;
            // Leaves a gap seven blocks wide (z -3 to 3) on the +x side; gate() puts its towers at
            // |z| 4 to 6 beside it.
            if (x > 0 && Math.abs(z) <= 3) continue;          // gap left for the gate
            Scenes.footing(p.level, p.at(x, 0, z), class_2246.field_10566.method_9564(), 5);
            // The shaft height is height or height + 1, so the outer wall tops out at 5 or 6 and
            // the inner at 4 or 5, giving a ragged crest.
            int top = height + p.rnd.method_43048(2);
            // Only the ground-level block (y 0) has a 1 in 3 chance of the alternate block. The
            // crest placed next alternates by the parity of x + z, using floorMod so negative sums
            // such as -1 map to 1 rather than %'s -1.
            for (int y = 0; y < top; y++) p.set(x, y, z,
                    (y == 0 && p.rnd.method_43048(3) == 0 ? class_2246.field_10244 : class_2246.field_10010).method_9564());
            // sharpened crest: pointed blocks alternating with fences
            if (Math.floorMod(x + z, 2) == 0)
                p.set(x, top, z, class_2246.field_28048.method_9564()
                        .method_11657(class_2741.field_28062, class_2350.field_11036));
            else p.set(x, top, z, class_2246.field_10132);
            // Each wall cell is projected inward along its own angle onto a circle of radius - 1.5
            // to place the walkway. For radius 28, wall cell (0, 28) maps to (0, 27), since
            // round(26.5) is 27. Several wall cells can map to one walkway cell.
            if (walkway) {
                double ang = Math.atan2(z, x);
                int ix = (int) Math.round(Math.cos(ang) * (radius - 1.5));
                int iz = (int) Math.round(Math.sin(ang) * (radius - 1.5));
                // The walkway gap (|iz| <= 4) is one block wider than the wall gap so the walkway
                // stays clear of the gate towers' inner edge.
                if (ix > 0 && Math.abs(iz) <= 4) continue;
                p.set(ix, 2, iz, class_2246.field_10500.method_9564()
                        .method_11657(class_2741.field_12485, class_2771.field_12679));
                // Props go under the walkway wherever ix + iz is a multiple of 4. Java's % gives 0
                // for negative multiples too: (-27, -1) sums to -28, and -28 % 4 is 0.
                if ((ix + iz) % 4 == 0) { p.set(ix, 0, iz, class_2246.field_10132); p.set(ix, 1, iz, class_2246.field_10132); }
            }
        }
        // Only the inner ring, built with walkway true, gets the two access ladders.
        if (walkway) for (int side = -1; side <= 1; side += 2) {
            // a post and a ladder up to the walkway on each side of the gate
            int z0 = side * 6, x0 = (int) Math.round(Math.sqrt((radius - 1.5) * (radius - 1.5) - z0 * z0));
            // x0 comes from the walkway circle at z = ±6. For radius 28 it is round(sqrt(26.5² -
            // 36)) = round(25.81) = 26, so the post stands at x 25 and the ladder at x 24, facing
            // p.back().
            for (int y = 0; y <= 2; y++) p.set(x0 - 1, y, z0, class_2246.field_10010);
            for (int y = 0; y <= 2; y++) p.set(x0 - 2, y, z0, class_2246.field_9983.method_9564()
                    .method_11657(class_2399.field_11253, p.back()));
        }
    }

    private static void ditch(Plan p, int inner) {
        // The square reaches inner + 6, enough to cover the ditch's outer edge at inner + 5.5.
        for (int x = -inner - 6; x <= inner + 6; x++) for (int z = -inner - 6; z <= inner + 6; z++) {
            double d = Math.hypot(x, z);
            // Keeps the band 29.5 < d < 33.5 for inner 28, which is four blocks wide.
            if (d < inner + 1.5 || d > inner + 5.5) continue;
            // The two outer bands (d < 30.5 or d > 32.5) are cut 2 deep and the middle band 3
            // deep, giving a rounded profile.
            int depth = (d < inner + 2.5 || d > inner + 4.5) ? 2 : 3;   // deepest in the middle
            // The crossing strip, x > 0 and |z| <= 2, lines up with the road laid by build over z
            // -2 to 2.
            boolean crossing = x > 0 && Math.abs(z) <= 2;
            // Clears from -depth up through the surface at y 0.
            for (int y = -depth; y <= 0; y++) p.set(x, y, z, class_2246.field_10124);
            // A bed block goes just below the lowest cleared layer, with a 1 in 3 chance of the
            // alternate block.
            p.set(x, -depth - 1, z, (p.rnd.method_43048(3) == 0 ? class_2246.field_37576 : class_2246.field_37556).method_9564());
            // Stakes appear only in the 3-deep middle band, on a 1 in 3 roll, and never under the
            // crossing. They fill the two lowest air layers, y -3 and -2.
            if (depth == 3 && p.rnd.method_43048(3) == 0 && !crossing) {
                p.set(x, -3, z, class_2246.field_10132);                    // stakes
                p.set(x, -2, z, class_2246.field_28048.method_9564()
                        .method_11657(class_2741.field_28062, class_2350.field_11036));
            }
            // At the crossing a layer is written at y -1. The two edge rows (|z| == 2) get logs
            // along the front axis and the middle three rows logs along the right axis.
            if (crossing) p.set(x, -1, z, Math.abs(z) == 2 ? Plan.log(class_2246.field_10010, p.front.method_10166())
                    : Plan.log(class_2246.field_10037, p.right.method_10166()));
        }
    }

    private static void gate(Plan p, int radius) {
        // side -1 and +1 mirror the tower and trimmings across z = 0.
        for (int side = -1; side <= 1; side += 2) {
            // a gate tower on each side, hollow down the middle
            for (int x = radius - 1; x <= radius + 1; x++) for (int z = 4; z <= 6; z++)
                for (int y = 0; y < 8; y++) {
                    // Only the four corner columns of the 3 by 3 footprint are shell. The other
                    // cells get the fill block, except the centre column (radius, ±5), which stays
                    // air at every height but y 4, where it forms a floor.
                    boolean shell = (x == radius - 1 || x == radius + 1) && (z == 4 || z == 6);
                    p.set(x, y, side * z, shell ? class_2246.field_10010.method_9564()
                            : y == 4 ? class_2246.field_10075.method_9564()
                            : (x == radius && z == 5) ? class_2246.field_10124.method_9564()
                            : class_2246.field_10075.method_9564());
                }
            // This caps the hollow centre column at y 8 with its boolean property set to true.
            p.set(radius, 8, side * 5, class_2246.field_17350.method_9564()
                    .method_11657(class_3922.field_17352, true));
            for (int y = 0; y < 8; y++)
                p.set(radius, y, side * 5, y == 0 || y == 5 ? class_2246.field_10124.method_9564()
                        : p.get(radius, y, side * 5));
            // bone tusks curving up beside the gate
            for (int[] r : new int[][]{{3, 0}, {3, 1}, {3, 2}, {3, 3}, {3, 4}, {3, 5},
                    {2, 6}, {2, 7}, {1, 8}, {1, 9}}) {
                // Each pair is {|z|, y}: the tusk keeps |z| 3 up to y 5, then steps to |z| 2 at y
                // 6 to 7 and |z| 1 at y 8 to 9, so it curves in over the gateway. Blocks above y 5
                // use the right axis to show the lean.
                p.set(radius + 2, r[1], side * r[0], class_2246.field_10166.method_9564()
                        .method_11657(class_2741.field_12496, r[1] > 5 ? p.right.method_10166()
                                : class_2350.class_2351.field_11052));
            }
            // skulls looking down on whoever stands outside
            p.set(radius + 2, 7, side * 4, class_2246.field_10481.method_9564()
                    .method_11657(class_2741.field_12532, Villages.skullFacing(p.front)));
            // Each banner stands one block outside the tusks at |z| 5, with a rotation derived
            // from front so both banners match.
            Banners.stand(p.level, p.at(radius + 3, 0, side * 5),
                    Banners.Faction.TUSK, p.front.method_10161() * 4);
        }
        // a log lintel across the gateway
        for (int z = -4; z <= 4; z++) p.set(radius, 6, z, Plan.log(class_2246.field_10010, p.right.method_10166()));
        // This hangs at y 5 under the lintel at y 6, which spans z -4 to 4 and reaches the inner
        // tower corners at |z| 4. The skull below it sits at y 4.
        p.set(radius, 5, 0, class_2246.field_23985);   // hung from it
        p.set(radius, 4, 0, class_2246.field_10481.method_9564().method_11657(class_2741.field_12532, Villages.skullFacing(p.front)));
    }

    // ---------------- the central pit ----------------
    private static void pit(Plan p) {
        // R is the radius of the sunken floor. The rim occupies R < d <= R + 1 and the tiers R + 1
        // < d <= R + 4.
        int R = 9;
        // a sunken floor, a log-walled rim and tiers of seating around
        for (int x = -R - 4; x <= R + 4; x++) for (int z = -R - 4; z <= R + 4; z++) {
            double d = Math.sqrt(x * x + z * z);
            // Inside the floor radius the ground is cleared from y -2 to 3 and the floor laid at y
            // -3. About 1 in 5 floor cells use the alternate block, and about 1 in 25 get a block
            // at y -2.
            if (d <= R) {
                for (int y = -2; y <= 3; y++) p.set(x, y, z, class_2246.field_10124);
                p.set(x, -3, z, (p.rnd.method_43048(5) == 0 ? class_2246.field_10253 : class_2246.field_10102).method_9564());
                if (p.rnd.method_43048(25) == 0) p.set(x, -2, z, class_2246.field_10166);
            } else if (d <= R + 1) {                 // the rim
                // The rim wall runs below ground from y -3 to -1 and is capped at surface level.
                for (int y = -3; y <= -1; y++) p.set(x, y, z, class_2246.field_10010);
                p.set(x, 0, z, class_2246.field_10132);
            } else if (d <= R + 4 && x < R) {        // rising tiers to watch from
                // h is how many fill layers sit under the tier top: d 10.5 gives 0, 11.3 gives 1
                // and 12.9 gives 2. Only d exactly 13, as at (-13, 0), reaches 3.
                int h = (int) (d - R - 1);
                for (int y = 0; y < h; y++) p.set(x, y, z, class_2246.field_10075);
                p.set(x, h, z, class_2246.field_10071);
            }
        }
        // steps down on the east side, a gate at the top
        for (int i = 0; i < 3; i++) p.set(R - i, -1 - i, 0,
                class_2246.field_10616.method_9564().method_11657(class_2741.field_12481, p.back()));
        // The steps from the loop above fall from (9, -1) to (7, -3) into the pit. The gate
        // replaces the rim cap at (R + 1, 0, 0) directly above them.
        p.set(R + 1, 0, 0, class_2246.field_10196.method_9564().method_11657(class_2741.field_12481, p.front));
        // braziers around the rim
        for (int i = 0; i < 6; i++) {
            // Six braziers are spaced 60° apart, with a 0.5 radian offset so none lands at angle
            // 0, where the gate is. The first lands at (round(8.78), round(4.79)) = (9, 5) on the
            // rim cap.
            double a = 2 * Math.PI * i / 6 + 0.5;
            p.set((int) Math.round(Math.cos(a) * (R + 1)), 1, (int) Math.round(Math.sin(a) * (R + 1)),
                    OpusBlocks.BRAZIER.get());
        }
        // a seat on the west tiers, backed by bone
        p.set(-R - 3, 2, 0, class_2246.field_10166); p.set(-R - 3, 3, 0, class_2246.field_10166);
        // The stair at x -11 rests on the h = 1 tier, whose top is at y 1. The back column at x
        // -12 replaces that tier's top at y 2.
        p.set(-R - 2, 2, 0, Plan.stair(class_2246.field_23861, p.back(), false));
    }

    // ---------------- the longhouse ----------------
    private static void longhouse(Plan p) {
        // L is the half-length along x, W the half-width along z, and H the wall height in blocks.
        int L = 14, W = 5, H = 4;
        // clear the site and lay the floor
        for (int x = -L; x <= L; x++) for (int z = -W - 3; z <= W + 3; z++) {
            // A new floor is laid only inside the walls (|z| <= W); cells beyond are rewritten
            // with whatever block they already hold.
            p.set(x, -1, z, Math.abs(z) <= W ? class_2246.field_37556.method_9564() : p.get(x, -1, z));
            Scenes.footing(p.level, p.at(x, -1, z), class_2246.field_10566.method_9564(), 4);
            // Clears up to y H + W + 4 = 13, above the ridge at y 11.
            for (int y = 0; y <= H + W + 4; y++) if (Math.abs(z) <= W + 3) p.set(x, y, z, class_2246.field_10124);
            // log walls, with a different post every fourth block along the sides
            boolean side = Math.abs(z) == W && Math.abs(x) <= L;
            boolean gable = Math.abs(x) == L && Math.abs(z) <= W;
            // Side walls lay logs along the front axis and gables along the right axis, with the
            // alternate post at every x divisible by 4 on the sides.
            if (side || gable) for (int y = 0; y < H; y++)
                p.set(x, y, z, (Math.abs(x) % 4 == 0 && Math.abs(z) == W) ? class_2246.field_10244.method_9564()
                        : Plan.log(class_2246.field_10010, Math.abs(z) == W ? p.front.method_10166() : p.right.method_10166()));
        }
        // pitched roof with a ridge log along the top, gables filled in
        for (int x = -L - 1; x <= L + 1; x++) for (int z = -W - 2; z <= W + 2; z++) {
            // Roof height falls one block per block of |z|: y 11 at the ridge (z 0) and y 4 at the
            // eaves (|z| 7), level with the top of the walls.
            int y = H + (W + 2 - Math.abs(z));
            class_2680 roof = (Math.abs(x) + Math.abs(z)) % 5 == 0 ? class_2246.field_10113.method_9564()
                    : Math.abs(z) == W + 2 ? class_2246.field_10146.method_9564() : class_2246.field_10146.method_9564();
            p.set(x, y, z, z == 0 ? Plan.log(class_2246.field_10010, p.front.method_10166()) : roof);
            // Gables are filled from the wall top up to just below the roof, in a checker pattern
            // by the parity of fy + z; & 1 works for negative z as well.
            if (Math.abs(x) == L && Math.abs(z) < W)
                for (int fy = H; fy < y; fy++)
                    p.set(x, fy, z, ((fy + z) & 1) == 0 ? class_2246.field_10075 : class_2246.field_10146);
        }
        // The step of L * 2 + 4 = 32 gives exactly two passes, x = -16 and 16, capping the ridge
        // one block past the roof's overhang at ±15.
        for (int x = -L - 2; x <= L + 2; x += L * 2 + 4)
            p.set(x, H + W + 2, 0, Plan.log(class_2246.field_10010, p.front.method_10166()));
        // doorway at the east end and the step before it, clear of the pit's tiers, flanked by
        // bone posts and skulls
        for (int x = L; x <= L + 1; x++) for (int z = -1; z <= 1; z++) for (int y = 0; y < 3; y++) p.set(x, y, z, class_2246.field_10124);
        // The bone posts stand at x L + 1 = 15 and z ±2, just outside the three-wide doorway, with
        // skulls at y 4.
        for (int side = -1; side <= 1; side += 2) {
            for (int y = 0; y < 4; y++) p.set(L + 1, y, side * 2, class_2246.field_10166);
            p.set(L + 1, 4, side * 2, class_2246.field_10481.method_9564()
                    .method_11657(class_2741.field_12532, Villages.skullFacing(p.front)));
        }
        // hearth line down the middle: campfires every third block, smoke holes in the ridge
        for (int x = -L + 5; x <= L - 4; x++) {
            // The hearth runs from x -9 to 10 on the centre line, at y -1 under the floor level.
            p.set(x, -1, 0, class_2246.field_10445);
            // Java's % lets negative x qualify too, so the lit blocks fall at x -9, -6, -3, 0, 3,
            // 6 and 9.
            if (x % 3 == 0) p.set(x, 0, 0, class_2246.field_17350.method_9564()
                    .method_11657(class_3922.field_17352, true)); else p.set(x, 0, 0, class_2246.field_10351);
            // The smoke holes at x -6, 0 and 6 sit above every other lit hearth, cut into the
            // ridge at y H + W + 2 = 11.
            if (x % 6 == 0) p.set(x, H + W + 2, 0, class_2246.field_10124);
        }
        // posts down each side with skulls and lanterns, furnishings between
        for (int x = -L + 3; x <= L - 2; x += 4) for (int side = -1; side <= 1; side += 2) {
            // Posts stand at x -11, -7, -3, 1, 5 and 9 on both sides, at |z| 3, running up to y H
            // + 2.
            for (int y = 0; y <= H + 2; y++) p.set(x, y, side * 3, class_2246.field_10010);
            // Skulls hang on the aisle side of each post at |z| 2. The +z side uses p.left() and
            // the -z side p.right.
            p.set(x, 3, side * 2, class_2246.field_10481.method_9564()
                    .method_11657(class_2741.field_12532, Villages.skullFacing(side > 0 ? p.left() : p.right)));
            // The furnishings go in the strip at |z| 4, between the posts and the wall at |z| 5,
            // one and two blocks past each post.
            p.set(x + 1, 0, side * 4, class_2246.field_10473);
            p.set(x + 2, 0, side * 4, class_2246.field_10106);
            p.set(x + 1, 2, side * 3, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, false));
        }
        // slabs and upright barrels along the aisles
        for (int x = -L + 6; x <= L - 6; x += 6) for (int side = -1; side <= 1; side += 2) {
            // These pairs sit at x -8, -2 and 4 along the aisles at |z| 2.
            p.set(x, 0, side * 2, class_2246.field_10500.method_9564()
                    .method_11657(class_2741.field_12485, class_2771.field_12679));
            // The block's direction property points straight up.
            p.set(x + 1, 0, side * 2, class_2246.field_16328.method_9564()
                    .method_11657(class_2741.field_12525, class_2350.field_11036));
        }
        // the chief's dais and bone throne at the west end
        for (int x = -L + 1; x <= -L + 3; x++) for (int z = -W + 1; z <= W - 1; z++)
            p.set(x, 0, z, class_2246.field_23874);
        // The dais spans x -13 to -11 and z -4 to 4 at y 0. The stair at (-12, 1, 0) is the throne
        // seat, with its back column at x -13.
        p.set(-L + 2, 1, 0, Plan.stair(class_2246.field_23878, p.front, false));
        p.set(-L + 1, 1, 0, class_2246.field_10166); p.set(-L + 1, 2, 0, class_2246.field_10166); // throne back
        p.set(-L + 1, 3, 0, class_2246.field_10177.method_9564().method_11657(class_2741.field_12532,
                Villages.skullFacing(p.front)));
        for (int side = -1; side <= 1; side += 2) {
            // The arms use logs along the front axis, one block to each side of the seat.
            p.set(-L + 2, 1, side, Plan.log(class_2246.field_10166, p.front.method_10166()));   // throne arms
            // Each pair is {|z|, y}: the horns rise at |z| 2 for y 1 to 4, then close in to |z| 1
            // for y 5 to 6 behind the throne.
            for (int[] r : new int[][]{{2, 1}, {2, 2}, {2, 3}, {2, 4}, {1, 5}, {1, 6}})
                p.set(-L + 1, r[1], side * r[0], class_2246.field_10166);                      // bone horns behind the throne
            // The braziers sit on the dais at |z| 3, and the banners at its edge, |z| 4.
            p.set(-L + 1, 1, side * 3, OpusBlocks.BRAZIER.get());
            Banners.stand(p.level, p.at(-L + 2, 1, side * 4),
                    Banners.Faction.TUSK, p.front.method_10161() * 4);
        }
        // The container goes in the dais's north-west corner at (-13, 1, -4), faces front and is
        // filled from ResourceIds.TREASURE.
        Scenes.container(p.level, p.rnd, p.at(-L + 1, 1, -W + 1),
                class_2246.field_10034.method_9564().method_11657(class_2741.field_12481, p.front),
                ResourceIds.TREASURE);
    }

    // ---------------- the camp ----------------
    private static void camp(Plan p) {
        class_5281 w = p.level; class_5819 rnd = p.rnd;
        // One block appears twice in this array, so rnd.method_43048(3) picks it two times in
        // three.
        class_2680[] skins = {class_2246.field_10146.method_9564(), class_2246.field_10113.method_9564(),
                class_2246.field_10146.method_9564()};
        // camp sites with hearths in a ring between the palisades
        for (int i = 0; i < 14; i++) {
            // The half-step (i + 0.5) offsets the 14 angles by about 12.9° so no site lies exactly
            // at angle 0.
            double a = 2 * Math.PI * (i + 0.5) / 14;
            // Skips sites within about 31.8° of +x. Only i = 0 and i = 13 (cos ≈ 0.975) fall
            // inside, which leaves 12 sites.
            if (Math.cos(a) > 0.85) continue;            // the gate side stays open
            // Sites sit at radius 37, between the ditch's outer edge at 33.5 and the outer
            // palisade at 48.
            int cx = (int) Math.round(Math.cos(a) * (OUTER - 11)), cz = (int) Math.round(Math.sin(a) * (OUTER - 11));
            // Passes the angle opposite a, the bearing from the site back toward the centre, as
            // the sub-plan's facing.
            Plan s = Outskirts.on(p, cx, cz, BarrowCity.dir(p, a + Math.PI));
            Villages.firePit(s, 0, 0, true, class_2246.field_10010);
            // Picks a yurt when i is even, or on the +z side when i is a multiple of 3. For i = 3
            // that gives a yurt on +z and a tent on -z; for i = 5, two tents.
            for (int side = -1; side <= 1; side += 2)
                if (i % 2 == 0 || (side > 0 && i % 3 == 0)) // a round yurt
                    yurt(Outskirts.on(s, 0, side * 6, s.front));
                else                                        // otherwise a tent
                    Villages.tent(w, Outskirts.ground(s, -1, side * 5),
                            side > 0 ? s.left() : s.right, skins[rnd.method_43048(3)]);
            // The totem stands at (3, 3) in the site's frame; totem() stops after its first block
            // if loose fails.
            totem(Outskirts.on(s, 3, 3, s.front));
            s.loose(1, 0, 1, class_2246.field_16328.method_9564());
            s.loose(2, 0, -2, class_2246.field_10473.method_9564());
            s.loose(2, 0, -3, class_2246.field_10473.method_9564());
            if (i % 3 == 1) s.loose(-2, 0, 3, class_2246.field_10166.method_9564());
            if (i % 4 == 2) s.loose(3, 0, -1, class_2246.field_10179.method_9564());
            // Each site gets one yard behind its fire, chosen by i % 5. Among the kept sites i = 1
            // to 12, i = 5 and 10 get a forge.
            switch (i % 5) {
                case 0 -> forge(Outskirts.on(s, -3, 0, s.front));
                case 1 -> wargPen(Outskirts.on(s, -3, 0, s.front));
                case 2 -> cages(Outskirts.on(s, -3, 0, s.front));
                case 3 -> {   // two racks
                    Villages.rack(Outskirts.on(s, -5, -1, s.right), class_2246.field_10132);
                    Villages.rack(Outskirts.on(s, -5, 2, s.right), class_2246.field_10132);
                }
                default -> {   // training dummies and a target
                    Villages.dummy(Outskirts.on(s, -4, -2, s.front));
                    Villages.dummy(Outskirts.on(s, -4, 2, s.front));
                    Villages.butt(Outskirts.on(s, -9, -4, s.right));
                }
            }
        }
        // watchtowers spaced around inside the outer palisade
        for (int i = 0; i < 5; i++) {
            // Five towers sit 72° apart, offset by 36° so none blocks the gate at angle 0, at
            // radius 46 just inside the outer wall.
            double a = 2 * Math.PI * i / 5 + Math.PI * 0.2;
            Villages.watchtower(new Plan(w, rnd, Outskirts.ground(p,
                    (int) Math.round(Math.cos(a) * (OUTER - 2)), (int) Math.round(Math.sin(a) * (OUTER - 2))),
                    p.front), class_2246.field_10132, class_2246.field_10075, Banners.Faction.TUSK);
        }
        // lines of skull-pikes along the road outside the gate
        for (int i = 0; i < 4; i++) for (int side = -1; side <= 1; side += 2) {
            // The pikes stand at x 52, 55, 58 and 61 with z ±4, flanking the road outside the
            // outer gate at x 48.
            class_2338 s2 = Outskirts.ground(p, OUTER + 4 + i * 3, side * 4);
            // Each pike is two blocks high with a head at y 2, using the alternate head 1 in 3
            // times.
            for (int y = 0; y < 2; y++) Scenes.put(w, s2.method_10086(y), class_2246.field_10132.method_9564());
            Scenes.put(w, s2.method_10086(2), (rnd.method_43048(3) == 0 ? class_2246.field_10241
                    : class_2246.field_10481).method_9564().method_11657(class_2741.field_12532,
                    Villages.skullFacing(p.front)));
        }
    }

    /**
     * Builds on a disc of radius 3.4 with its door on the -x side.
     */
    private static void yurt(Plan p) {   // round hide yurt
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            double d = Math.hypot(x, z);
            if (d > 3.4) continue;
            // Clears six layers so earlier blocks never show through the hide.
            for (int y = 0; y <= 5; y++) p.set(x, y, z, class_2246.field_10124);
            // The wall ring is the outer band, d > 2.5, two blocks high and striped by the parity
            // of x + z.
            if (d > 2.5) for (int y = 0; y <= 1; y++)        // striped walls
                p.set(x, y, z, ((x + z) & 1) == 0 ? class_2246.field_10113 : class_2246.field_10146);
            // Roof height rises toward the middle: d ≈ 3.16 gives y 2, d 2 gives y 3 and d 1 gives
            // y 4. The centre cell (d 0) is left open because the roof is only written where d >
            // 0.8.
            int y2 = 2 + (int) Math.round(3 - d);
            if (d <= 3.4 && d > 0.8) p.set(x, Math.max(2, y2), z, d > 2.5 ? class_2246.field_10146 : class_2246.field_10113);
            // The floor is laid only inside the wall ring (d < 2.5).
            if (d < 2.5) p.set(x, -1, z, class_2246.field_37556);
        }
        // doorway
        for (int y = 0; y <= 1; y++) p.set(-3, y, 0, class_2246.field_10124);
        // The bone posts at (-3, ±1) replace two wall-ring cells on either side of the two-high
        // doorway at (-3, 0).
        for (int side = -1; side <= 1; side += 2) {   // bone door posts
            for (int y = 0; y <= 2; y++) p.set(-3, y, side, class_2246.field_10166);
        }
        p.set(0, 0, 2, class_2246.field_10473);   // furnishings inside
        p.set(1, 0, 2, class_2246.field_10106);
        p.set(0, 0, 0, class_2246.field_16541);
        p.set(1, 0, -2, class_2246.field_16328);
    }

    private static void totem(Plan p) {
        // Builds the rest only when p.loose reports success for the base block.
        if (!p.loose(0, 0, 0, class_2246.field_10010.method_9564())) return;
        // The column runs y 1 to 4, with the alternate block at y 3.
        for (int y = 1; y <= 4; y++) p.set(0, y, 0, y == 3 ? class_2246.field_10244 : class_2246.field_10010);
        for (int side = -1; side <= 1; side += 2) {
            // Arms stick out at y 4 toward ±z as logs along the right axis, each topped with a
            // skull at y 5.
            p.set(0, 4, side, Plan.log(class_2246.field_10166, p.right.method_10166()));     // arms
            p.set(0, 5, side, class_2246.field_10481.method_9564().method_11657(class_2741.field_12532,
                    Villages.skullFacing(p.front)));                 // a skull on each
        }
        p.set(0, 5, 0, class_2246.field_10177.method_9564().method_11657(class_2741.field_12532,
                Villages.skullFacing(p.front)));                     // and the crown
        // The shutter faces front from the column's +x side at y 2.
        p.set(1, 2, 0, Plan.shutter(class_2246.field_10323, p.front));
    }

    private static void forge(Plan p) {
        p.set(0, 0, 0, class_2246.field_27098);
        p.set(0, 0, 1, Plan.facing(class_2246.field_10105, p.right));
        p.set(0, 0, -1, class_2246.field_10381);
        // This block gets its integer property set to 3.
        p.set(1, 0, 1, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));
        // Faces p.right, with a second property set as well.
        p.set(-1, 0, 0, Plan.facing(class_2246.field_16337, p.right)
                .method_11657(class_2741.field_12555, class_2738.field_12475));
        // A three-block row at (-1, 2, z) forms a roof. The inner loops use x as a z offset, so
        // the posts land at the four corners (±1, ±2), each two blocks high.
        for (int x = -1; x <= 1; x++) { p.set(-1, 2, x, class_2246.field_10500);
            for (int side = -1; side <= 1; side += 2) if (Math.abs(x) == 1)
                for (int y = 0; y < 2; y++) p.set(side, y, x * 2, class_2246.field_10132); }
    }

    private static void wargPen(Plan p) {
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            // Only the perimeter of the 7 by 7 square gets fence, leaving a 5 by 5 inside. The
            // cell (3, 0) on the +x side becomes a gate facing front.
            if (Math.abs(x) == 3 || Math.abs(z) == 3)
                p.set(x, 0, z, (x == 3 && z == 0) ? class_2246.field_10196.method_9564()
                        .method_11657(class_2741.field_12481, p.front) : class_2246.field_10132.method_9564()); // the fence, with a gate
        }
        p.set(-2, 0, -2, class_2246.field_10166); p.set(-2, 0, 2, class_2246.field_10359);
        // Animals are spawned through Villages.animals at the pen's anchor p.o, the middle of the
        // fenced square.
        Villages.animals(p.level, p.rnd, p.o, 2, class_1299.field_6055, 3); // wolves
    }

    private static void cages(Plan p) {
        for (int side = -1; side <= 1; side += 2) {
            // Each cage gets its own Plan centred at z ±2, so the two 3 by 3 cages span z 1 to 3
            // and -3 to -1 and leave the line z 0 open between them.
            Plan c = new Plan(p.level, p.rnd, p.at(0, 0, side * 2), p.front);
            for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) {
                c.set(x, -1, z, class_2246.field_10075);
                // Every cell of the two-high box is a wall block except the hollow centre column,
                // which is left as air for its occupant.
                for (int y = 0; y < 2; y++) c.set(x, y, z, (x == 0 && z == 0)
                        ? class_2246.field_10124.method_9564() : class_2246.field_10576.method_9564());
                c.set(x, 2, z, class_2246.field_10500);
            }
            // Only the -z cage gets a captive, placed at its hollow centre.
            if (side < 0) SettlementFeature.captive(p.level, p.rnd, c.at(0, 0, 0));   // a captive in one cage
        }
    }

    // ---------------- the people ----------------
    private static void people(Plan p) {
        class_5281 w = p.level; class_5819 rnd = p.rnd;
        // The chief stands at x -21, local -11 in the longhouse's frame, on the dais just in front
        // of the throne at local -12, and at y 1 above the dais.
        Grand.folk(w, rnd, p.at(-INNER + 7, 1, 0), "chief_grukk", 4);
        Grand.folk(w, rnd, p.at(-INNER + 12, 0, 2), "tusk_warlord", 6);
        Grand.folk(w, rnd, p.at(-INNER + 11, 0, -4), "tusk_general", 6);
        Grand.folk(w, rnd, p.at(-INNER + 14, 0, -2), "tusk_shaman", 6);
        // Four warriors walk the longhouse aisle at x -12, -6, 0 and 6, alternating between z 3
        // and -3.
        for (int i = 0; i < 4; i++) Grand.folk(w, rnd, p.at(-INNER + 16 + i * 6, 0, i % 2 == 0 ? 3 : -3), "tusk_warrior", 8);
        // The pit centre is INNER - 12 = 16. At y -2 these two stand on the floor laid at y -3.
        Grand.folk(w, rnd, p.at(INNER - 12, -2, -2), "tusk_raider", 5);   // down in the pit
        Grand.folk(w, rnd, p.at(INNER - 12, -2, 2), "tusk_raider", 5);
        for (int side = -1; side <= 1; side += 2) {   // guards at both gates
            // Guards stand inside each gate's gap at x 46 and 26, z ±2.
            Grand.folk(w, rnd, p.at(OUTER - 2, 0, side * 2), "tusk_warrior", 4);
            Grand.folk(w, rnd, p.at(INNER - 2, 0, side * 2), "tusk_raider", 4);
        }
        // scatter the rest of the band between the palisades, up to 14 on clear ground
        int placed = 0;
        // The loop stops at 14 placements or after 120 attempts, whichever comes first, so crowded
        // ground can leave fewer than 14.
        for (int t = 0; t < 120 && placed < 14; t++) {
            double a = rnd.method_43058() * Math.PI * 2;
            // The radius is drawn from 31 to 40 inclusive.
            int rr = 31 + rnd.method_43048(10);
            class_2338 bp = Outskirts.ground(p, (int) Math.round(Math.cos(a) * rr), (int) Math.round(Math.sin(a) * rr));
            // Both the cell and the cell above must be clear, giving two blocks of headroom.
            if (Scenes.clear(w, bp) && Scenes.clear(w, bp.method_10084())) {
                String[] pack = {"tusk_raider", "tusk_raider", "tusk_hunter", "orc_herder", "tusk_warrior"};
                // Roles cycle by placement count. With all 14 placed that gives 6 raiders, 3
                // hunters, 3 herders and 2 warriors.
                Grand.folk(w, rnd, bp, pack[placed % pack.length], 10);
                placed++;
            }
        }
    }
}

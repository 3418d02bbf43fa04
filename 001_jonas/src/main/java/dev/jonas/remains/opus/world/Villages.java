/*
 * Builds five kinds of settlement (a farm hamlet, a walled war camp, an elf camp, a herder camp
 * and a trading post) and the smaller pieces they share, such as wells, tents, fire pits, pens,
 * towers, yurts, stalls, sheds and wagons. Each site method grades the ground around its centre
 * and wraps the level, random source, centre and direction in a Plan. It then calls piece builders
 * with new Plans at offsets from that one, turned left, right or back. Pieces write blocks through
 * Plan.set and Plan.loose, or through Scenes.put after Scenes.clear checks, so the order of calls
 * decides which piece overwrites or blocks another. The direction d marks the road side: the war
 * camp leaves a lane through its palisade toward d, and neither camp puts a tent or pavilion on
 * that side.
 */
package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.world.Banners;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;
import dev.jonas.remains.world.Templates;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2189;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_2482;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5544;
import net.minecraft.class_5556;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Holds only constants and static builders, so nothing carries over between calls except what has
 * been written to the level.
 */
final class Villages {

    private Villages() {}

    /**
     * Loot ids in the remains namespace handed to Scenes.container; the war camp and the yurts use
     * CAMP_ORC and the elf camp uses CAMP_ELF.
     */
    private static final class_2960 CAMP_HUMAN = class_2960.method_60655("remains", "chests/camp_human");
    private static final class_2960 CAMP_ORC = class_2960.method_60655("remains", "chests/camp_orc");
    private static final class_2960 CAMP_ELF = class_2960.method_60655("remains", "chests/camp_elf");

    /**
     * Makes a one-item stack with the field_50239 component set to the class_2561.method_43471
     * text of name. When lores is not null, it also gets a field_49632 component holding that one
     * line; with null lores it gets the name only. warCamp and wagon use it to stock containers
     * with three identical named items.
     */
    static class_1799 named(class_1792 items, String name, String lores) {
        class_1799 s = new class_1799(items);
        s.method_57379(class_9334.field_50239, class_2561.method_43471(name));
        if (lores != null)
            s.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43471(lores))));
        return s;
    }

    // --- the hamlet: cottages around a well, a field, a pen and the land around it ---

    static void farmHamlet(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        Scenes.grade(level, c, 16, 6, true);
        Plan p = new Plan(level, rnd, c, d);
        well(p);
        // Collects each cottage's returned position so that paths can be run from every one of
        // them once the other pieces stand.
        List<class_2338> doors = new ArrayList<>();
        // Both fixed cottages face the opposite of d; the optional one at (-12, 9) faces d.
        doors.add(cottage(new Plan(level, rnd, p.at(10, 0, -10), d.method_10153())));
        doors.add(cottage(new Plan(level, rnd, p.at(10, 0, 9), d.method_10153())));
        // nextInt(3) > 0 holds for 1 and 2, so the third cottage appears two times in three; the
        // extra garden further down tests doors.size() > 2 to follow it.
        if (rnd.method_43048(3) > 0) doors.add(cottage(new Plan(level, rnd, p.at(-12, 0, 9), d)));
        field(new Plan(level, rnd, p.at(-8, 0, -4), d));
        Landmarks.windmill(Outskirts.on(p, -15, -13, d));
        // The pen is turned counterclockwise from d and holds one of two mob types picked by a
        // coin flip; r = 2 puts its fence two blocks out from (1, 0, 11).
        pen(new Plan(level, rnd, p.at(1, 0, 11), d.method_10160()), class_2246.field_10620, class_2246.field_10188,
                2, rnd.method_43056() ? class_1299.field_6115 : class_1299.field_6085);
        // Paths run only after the cottages, field, windmill and pen are placed, from each stored
        // position to the cell beside the well at (2, 0, 0).
        for (class_2338 door : doors) Scenes.path(level, rnd, door, p.at(2, 0, 0));
        Scenes.path(level, rnd, p.at(-3, 0, 0), p.at(-4, 0, 3));
        lamp(p, 3, -3, class_2246.field_10020);
        lamp(p, -2, 5, class_2246.field_10020);
        // The banner goes in only when its cell and the cell above are clear. Its rotation is the
        // back direction's method_10161 index times four, the same step that skullFacing uses.
        class_2338 flag = p.at(3, 0, -5);
        if (Scenes.clear(level, flag) && Scenes.clear(level, flag.method_10084()))
            Banners.stand(level, flag, Banners.Faction.BARROW, d.method_10153().method_10161() * 4);

        // --- living it in: flowers, animals, chores, gardens, orchard, graves, trees and stones
        flowers(p, 16, 11);
        // Centred on the world position c, not on any child plan, with radius 6 and three tries; a
        // try on blocked ground is dropped rather than retried.
        animals(level, rnd, c, 6, class_1299.field_6132, 3);
        // The second block is set only when loose reports that the post below went in.
        if (p.loose(-2, 0, -8, class_2246.field_10020.method_9564()))
            p.set(-2, 1, -8, Plan.facing(class_2246.field_20422, d));
        woodpile(p, -5, 3);
        Outskirts.garden(p, 18, -10, 2, 3, class_2246.field_10620, class_2246.field_10188);
        Outskirts.garden(p, 18, 9, 2, 3, class_2246.field_10620, class_2246.field_10188);
        if (doors.size() > 2) Outskirts.garden(p, -20, 9, 1, 3, class_2246.field_10620, class_2246.field_10188);
        // Staggered row: k = 0..3 gives i = 1, -3, -7, -11 with j = -19, -18, -19, -18.
        for (int k = 0; k < 4; k++) Outskirts.fruitTree(p, 1 - k * 4, -19 + (k % 2));
        Outskirts.graves(p, -16, -17, 4, d);
        Outskirts.washing(p, -4, 15);
        Outskirts.outhouse(p, 19, 0, d.method_10153());
        Outskirts.hay(p, -15, -2);
        Outskirts.cart(p, -18, 2, d.method_10170());
        Outskirts.tree(p, -20, -5, class_2246.field_10431, class_2246.field_10503);
        Outskirts.tree(p, 20, 20, class_2246.field_10431, class_2246.field_10503);
        Outskirts.tree(p, 20, -20, class_2246.field_10511, class_2246.field_10539);
        Outskirts.tree(p, -9, 20, class_2246.field_10431, class_2246.field_10503);
        Outskirts.boulder(p, 13, 20);
        Outskirts.boulder(p, -20, -11);
        Outskirts.bench(p, 2, -2, d.method_10160());
        Outskirts.bush(p, 6, 3, class_2246.field_10503);
        Outskirts.bush(p, -2, 7, class_2246.field_28673);
    }

    /**
     * Digs a 3x3 shaft from h -5 to -1 under the origin. Its outer eight cells take a one-in-three
     * random mix, and the centre column holds field_10382 from h -4 to -2 between two field_10124
     * cells. At ground level the four corners of the ring (|i| + |j| = 2) use field_10056 and the
     * four edges the random mix.
     */
    static void well(Plan p) {
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
            boolean mid = i == 0 && j == 0;
            for (int h = -5; h <= -1; h++)
                p.set(i, h, j, mid && h >= -4 && h <= -2 ? class_2246.field_10382.method_9564()
                    : mid ? class_2246.field_10124.method_9564()
                    : (p.rnd.method_43048(3) == 0 ? class_2246.field_9989 : class_2246.field_10445).method_9564());
            if (!mid) p.set(i, 0, j, (Math.abs(i) + Math.abs(j) == 2 ? class_2246.field_10056
                : p.rnd.method_43048(3) == 0 ? class_2246.field_9989 : class_2246.field_10445).method_9564());
        }
        // The loop skips the centre at ground level, so the opening is set here.
        p.set(0, 0, 0, class_2246.field_10124);
        // Posts at j = -1 and 1 reach h 2 and carry a log beam along the right axis at h 3; two
        // field_23985 blocks hang from the middle of the beam down to h 1.
        for (int j = -1; j <= 1; j += 2) { p.set(0, 1, j, class_2246.field_10020); p.set(0, 2, j, class_2246.field_10020); }
        p.set(0, 3, -1, Plan.log(class_2246.field_10436, p.right.method_10166()));
        p.set(0, 3, 0, Plan.log(class_2246.field_10436, p.right.method_10166()));
        p.set(0, 3, 1, Plan.log(class_2246.field_10436, p.right.method_10166()));
        p.set(0, 2, 0, class_2246.field_23985);
        p.set(0, 1, 0, class_2246.field_23985);
        // Stairs on the two long sides face back and front, and field_10071 caps the middle row at
        // h 4 over the beam.
        for (int j = -1; j <= 1; j++) {
            p.set(1, 3, j, Plan.stair(class_2246.field_10569, p.back(), false));
            p.set(-1, 3, j, Plan.stair(class_2246.field_10569, p.front, false));
            p.set(0, 4, j, class_2246.field_10071);
        }
    }

    private static final class_2960[] COTTAGES = {
            class_2960.method_60655("remains", "hamlet/cottage_0"),
            class_2960.method_60655("remains", "hamlet/cottage_1") };
    /**
     * Pivot passed to Templates.place for turning the template by p.front.
     */
    private static final class_2338 COTTAGE_PIVOT = new class_2338(5, 0, 4);
    private static final int R = 14;

    /**
     * Places a randomly picked template one block below the origin, with field_10445 as the extra
     * state Templates.place takes. Returns p.at(5, 0, 0), which farmHamlet runs a path from.
     */
    static class_2338 cottage(Plan p) {
        Templates.place(p.level, p.rnd, p.pick(COTTAGES), p.at(0, -1, 0), COTTAGE_PIVOT, p.front,
                class_2246.field_10445.method_9564());
        return p.at(5, 0, 0); // the door
    }

    /**
     * Sets the opening at h 1 on (i, j). A Plan.shutter state goes one step out in direction out
     * and one step either way along right (across) or front (otherwise). Each shutter and the box
     * under the window are placed only where Scenes.clear allows, so nothing already there is
     * overwritten; the box appears one time in three.
     */
    private static void window(Plan p, int i, int j, class_2350 out, boolean across) {
        p.set(i, 1, j, class_2246.field_10285);
        class_2350 along = across ? p.right : p.front;
        for (int s = -1; s <= 1; s += 2) {
            class_2338 w = p.at(i, 1, j).method_10093(out).method_10079(along, s);
            if (Scenes.clear(p.level, w))
                Scenes.put(p.level, w, Plan.shutter(class_2246.field_10323, out));
        }
        class_2338 box = p.at(i, 0, j).method_10093(out);
        if (p.rnd.method_43048(3) == 0 && Scenes.clear(p.level, box))
            Scenes.put(p.level, box, class_2246.field_10323.method_9564()
                .method_11657(class_2741.field_12518, class_2760.field_12619).method_11657(class_2741.field_12481, out));
    }

    /**
     * Lays a 9x9 plot. The outer ring at h -1 is logs turned to run along each side, and the row i
     * = 0 is the channel. Every other cell gets field_10362 at h -1, with its class_2344 property
     * at 7, and a crop above it. Heights 0 and 1 are cleared over the whole plot first, so the
     * border cells stay open above their logs.
     */
    private static void field(Plan p) {
        class_2248[] crops = {class_2246.field_10293, class_2246.field_10293, class_2246.field_10609,
            class_2246.field_10247, class_2246.field_10341};
        for (int i = -4; i <= 4; i++) for (int j = -4; j <= 4; j++) {
            boolean edge = Math.abs(i) == 4 || Math.abs(j) == 4;
            p.set(i, 1, j, class_2246.field_10124);
            p.set(i, 0, j, class_2246.field_10124);
            if (edge) p.set(i, -1, j, Plan.log(class_2246.field_10431,
                Math.abs(i) == 4 ? p.right.method_10166() : p.front.method_10166()));
            else if (i == 0) { p.set(i, -1, j, class_2246.field_10382); p.set(i, -2, j, class_2246.field_10566); } // the water channel
            else {
                p.set(i, -1, j, class_2246.field_10362.method_9564().method_11657(class_2344.field_11009, 7));
                // The crop depends only on i, so a whole row matches, and the +3 on the positive
                // side keeps the two halves from mirroring. For example, i = -1 gives floorMod(-7,
                // 5) = 3 (field_10247), i = 1 gives 10 mod 5 = 0 (field_10293) and i = 3 gives 24
                // mod 5 = 4 (field_10341).
                class_2248 crop = crops[Math.floorMod(i * 7 + (i > 0 ? 3 : 0), crops.length)];
                class_2680 s = crop.method_9564();
                int max = crop == class_2246.field_10341 ? 3 : 7;
                // The age is a roll in 0..max plus one two times in three, capped at max, so high
                // ages are common. For max 7, a roll of 7 plus 1 caps at 7, while age 0 needs both
                // a roll of 0 and the one-in-three miss.
                int age = Math.min(max, p.rnd.method_43048(max + 1) + (p.rnd.method_43048(3) == 0 ? 0 : 1));
                // States with the class_2302 property take the age directly; otherwise field_12497
                // gets min(3, age), and a state with neither keeps its default.
                if (s.method_28498(class_2302.field_10835)) s = s.method_11657(class_2302.field_10835, age);
                else if (s.method_28498(class_2741.field_12497)) s = s.method_11657(class_2741.field_12497, Math.min(3, age));
                p.set(i, 0, j, s);
            }
        }
        // Stacks a post, a field_10359 and a front-facing field_10147 at (5, -5) just past the
        // plot corner, with a post on each side of the middle block.
        p.set(5, 0, -5, class_2246.field_10020);
        p.set(5, 1, -5, class_2246.field_10359);
        p.set(5, 2, -5, Plan.facing(class_2246.field_10147, p.front));
        p.set(5, 1, -6, class_2246.field_10020);
        p.set(5, 1, -4, class_2246.field_10020);
        // Two loose pieces at the opposite corner outside the plot; either may be left out.
        p.loose(-5, 0, 5, class_2246.field_17563.method_9564().method_11657(class_2741.field_17586, 4));
        p.loose(-5, 0, 4, class_2246.field_10359.method_9564());
    }

    /**
     * Clears a (2r + 1) square three high and fences its border, leaving one gate at (r, 0) that
     * faces front. For r = 2 the ring is the 16 border cells of a 5x5; for r = 3 it is 24 of a
     * 7x7. The fixtures sit in the inside corners at i = -r + 1. Mobs are spread within r - 1 of
     * the origin, which keeps them inside the fence, and 2 + nextInt(2) gives two or three tries.
     */
    private static void pen(Plan p, class_2248 fence, class_2248 gate, int r, class_1299<? extends class_1308> kind) {
        for (int i = -r; i <= r; i++) for (int j = -r; j <= r; j++) {
            for (int h = 0; h <= 2; h++) p.set(i, h, j, class_2246.field_10124);
            if (Math.abs(i) == r || Math.abs(j) == r) {
                if (i == r && j == 0) p.set(i, 0, j, gate.method_9564().method_11657(class_2349.field_11177, p.front));
                else p.set(i, 0, j, fence);
            }
        }
        p.set(-r + 1, 0, -r + 1, class_2246.field_10359);
        p.set(-r + 1, 0, r - 1, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));
        animals(p.level, p.rnd, p.o, r - 1, kind, 2 + p.rnd.method_43048(2));
    }

    /** A short stack of logs, stopping where the ground won't take them. */
    private static void woodpile(Plan p, int i, int j) {
        // All logs run along the right axis. The ground layer is three long and the upper layer
        // two, so the top rests on the first two. A failed ground log returns at once, which also
        // skips the block two steps to the side.
        class_2350.class_2351 ax = p.right.method_10166();
        for (int k = 0; k < 3; k++) {
            if (!p.loose(i, 0, j + k, Plan.log(class_2246.field_10431, ax))) return;
            if (k < 2) p.loose(i, 1, j + k, Plan.log(class_2246.field_10431, ax));
        }
        p.loose(i + 2, 0, j + 1, class_2246.field_10519.method_9564());
    }

    /** A two-block post with a lantern on top, only where all three blocks are clear. */
    private static void lamp(Plan p, int i, int j, class_2248 post) {
        class_2338 g = p.at(i, 0, j);
        if (!Scenes.clear(p.level, g) || !Scenes.clear(p.level, g.method_10084()) || !Scenes.clear(p.level, g.method_10086(2))) return;
        Scenes.put(p.level, g, post.method_9564());
        Scenes.put(p.level, g.method_10084(), post.method_9564());
        Scenes.put(p.level, g.method_10086(2), class_2246.field_16541.method_9564());
    }

    /** Scatters flowers on free grass around the plan's origin. */
    private static void flowers(Plan p, int count, int r) {
        class_2680[] kinds = { class_2246.field_10449.method_9564(), class_2246.field_10182.method_9564(),
            class_2246.field_10554.method_9564(), class_2246.field_9995.method_9564(),
            class_2246.field_16999.method_9564(), class_2246.field_10573.method_9564() };
        // Each try takes a cell in the square [-r, r] on the origin's world x and z, not turned
        // with the plan; for r = 11 both offsets span -11..11. A try plants only when the surface
        // exists, is clear and empty, and sits on field_10219, so fewer than count flowers is
        // normal.
        for (int k = 0; k < count; k++) {
            class_2338 g = Scenes.surface(p.level, p.o.method_10263() + p.rnd.method_43048(2 * r + 1) - r,
                p.o.method_10260() + p.rnd.method_43048(2 * r + 1) - r);
            if (g != null && Scenes.clear(p.level, g)
                && p.level.method_8320(g.method_10074()).method_27852(class_2246.field_10219) && p.level.method_8320(g).method_26215())
                Scenes.put(p.level, g, p.pick(kinds));
        }
    }

    /** Spawns up to n persistent mobs on clear ground within r of mid. */
    static void animals(class_5281 level, class_5819 rnd, class_2338 mid, int r,
                                         class_1299<? extends class_1308> type, int n) {
        // Picks columns in the same unturned square as flowers. A try is skipped when the surface
        // is null or the two cells the mob stands in are not both clear.
        for (int k = 0; k < n; k++) {
            class_2338 g = Scenes.surface(level, mid.method_10263() + rnd.method_43048(2 * r + 1) - r,
                mid.method_10260() + rnd.method_43048(2 * r + 1) - r);
            if (g == null || !Scenes.clear(level, g) || !Scenes.clear(level, g.method_10084())) continue;
            // The entity is built on the server level from method_8410; a null result skips the
            // try.
            var mob = type.method_5883(level.method_8410(), class_3730.field_16471);
            if (mob == null) continue;
            // Centres the mob on the block, with a random yaw in [0, 360) and pitch 0. It then
            // runs method_5943 with level.method_8404(g) and spawn reason field_16474 before
            // method_5971, and method_30771 adds it to the level.
            mob.method_5808(g.method_10263() + 0.5, g.method_10264(), g.method_10260() + 0.5, rnd.method_43057() * 360, 0);
            mob.method_5943(level, level.method_8404(g), class_3730.field_16474, null);
            mob.method_5971();
            level.method_30771(mob);
        }
    }

    // --- the camps ---

    static void tent(class_5281 level, class_2338 start, class_2350 open, class_2680 cloth) {
        class_2350 side = open.method_10170();
        // The two cloths the war camp uses, field_10146 and field_10113, get field_10132 poles;
        // any other cloth gets field_10299.
        class_2248 pole = cloth.method_27852(class_2246.field_10146) || cloth.method_27852(class_2246.field_10113)
            ? class_2246.field_10132 : class_2246.field_10299;
        for (int k = 0; k < 3; k++) {
            class_2338 q = start.method_10079(open.method_10153(), k);
            for (int h = 0; h <= 2; h++) Scenes.put(level, q.method_10086(h), class_2246.field_10124.method_9564()); // headroom
            Scenes.put(level, q.method_10093(side), cloth);
            Scenes.put(level, q.method_10093(side.method_10153()), cloth);
            Scenes.put(level, q.method_10093(side).method_10084(), cloth);
            Scenes.put(level, q.method_10093(side.method_10153()).method_10084(), cloth);
            Scenes.put(level, q.method_10086(2), cloth);
            Scenes.footing(level, q.method_10093(side), class_2246.field_10566.method_9564(), 2);
            Scenes.footing(level, q.method_10093(side.method_10153()), class_2246.field_10566.method_9564(), 2);
            Scenes.footing(level, q, class_2246.field_10566.method_9564(), 2);
        }
        for (int h = 0; h <= 2; h++) Scenes.put(level, start.method_10079(open.method_10153(), 3).method_10086(h), cloth); // the closing end
        for (int s = -1; s <= 1; s += 2) {
            // The poles stand one step in front of the opening, one on each side.
            class_2338 pole0 = start.method_10093(open).method_10079(side, s);
            if (Scenes.clear(level, pole0) && !level.method_8320(pole0.method_10074()).method_45474()) { // posts only on solid ground
                Scenes.put(level, pole0, pole.method_9564());
                if (Scenes.clear(level, pole0.method_10084())) Scenes.put(level, pole0.method_10084(), pole.method_9564());
            }
        }
        // Looks up the carpet by swapping _wool for _carpet in the cloth block's registry path.
        // The doorway carpet is placed at the end only when the block found is not a class_2189.
        class_2680 carpet = class_7923.field_41175.method_63535(class_7923.field_41175.method_10221(cloth.method_26204())
            .method_45134(s -> s.replace("_wool", "_carpet"))).method_9564();
        // The bed's foot is one slice in and its head two, facing away from the opening. Both
        // halves go to the level with flag 2, after the headroom clearing, so the clearing cannot
        // wipe them.
        class_2338 foot = start.method_10079(open.method_10153(), 1);
        class_2680 bed = Plan.bedFor(cloth.method_26204()).method_9564().method_11657(class_2244.field_11177, open.method_10153());
        level.method_8652(foot, bed.method_11657(class_2244.field_9967, class_2742.field_12557), 2);
        level.method_8652(foot.method_10093(open.method_10153()), bed.method_11657(class_2244.field_9967, class_2742.field_12560), 2);
        if (!(carpet.method_26204() instanceof class_2189)) Scenes.put(level, start, carpet);
    }

    /** A campfire on a stone bed, with log seats around it when a seat block is given. */
    static void firePit(Plan p, int i, int j, boolean lit, class_2248 seat) {
        // The 3x3 under the fire is the stone bed: field_10445 in the middle and a coin-flip mix
        // around it. With a seat block, logs go at (i ± 3, j) and (i ± 3, j + 1) along the right
        // axis and one at (i, j - 3) along the front axis. Each log uses loose, so any of them can
        // be left out; a null seat ends the method after the bed.
        p.set(i, 0, j, class_2246.field_17350.method_9564().method_11657(class_3922.field_17352, lit)
            .method_11657(class_3922.field_17564, p.front));
        p.set(i, -1, j, class_2246.field_10445);
        for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++)
            if (di != 0 || dj != 0) p.set(i + di, -1, j + dj,
                (p.rnd.method_43056() ? class_2246.field_10445 : class_2246.field_10255).method_9564());
        if (seat == null) return;
        for (int s = -1; s <= 1; s += 2) { p.loose(i + s * 3, 0, j, Plan.log(seat, p.right.method_10166())); // the log seats
            p.loose(i + s * 3, 0, j + 1, Plan.log(seat, p.right.method_10166())); }
        p.loose(i, 0, j - 3, Plan.log(seat, p.front.method_10166()));
    }

    static void warCamp(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        Scenes.grade(level, c, 15, 5);
        Plan p = new Plan(level, rnd, c, d);
        // Palisade: scans the 29x29 square in world offsets and keeps cells whose distance from c
        // is within 0.5 of 14, a ring about one block thick. For example, (14, 0) at 14.0 and (10,
        // 10) at 14.14 are kept, while (10, 9) at 13.45 is dropped.
        for (int dx = -14; dx <= 14; dx++) for (int dz = -14; dz <= 14; dz++) {
            double r = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(r - 14) > 0.5) continue;
            // along is the offset's dot product with d, and across its distance from the line
            // through c along d, measured with d turned clockwise. Cells with along > 0 and across
            // <= 1.5 leave a gap three wide on the d side, and one in nine of the other cells is
            // left out at random.
            double along = dx * d.method_10148() + dz * d.method_10165(), across = Math.abs(dx * d.method_10170().method_10148() + dz * d.method_10170().method_10165());
            if (along > 0 && across <= 1.5 || rnd.method_43048(9) == 0) continue; // the road lane left open
            // The post base comes from SettlementFeature.at for that world offset rather than from
            // the Plan.
            class_2338 g = SettlementFeature.at(level, c, c.method_10069(dx, 0, dz));
            // Each post is 2 or 3 blocks tall, with a field_10244 base one time in three, and is
            // capped with field_10132.
            int h = 2 + rnd.method_43048(2);
            for (int k = 0; k < h; k++) Scenes.put(level, g.method_10086(k), (k == 0 && rnd.method_43048(3) == 0
                ? class_2246.field_10244 : class_2246.field_10010).method_9564());
            Scenes.put(level, g.method_10086(h), class_2246.field_10132.method_9564());
        }
        // Gate frame at plan (14, ±2): two posts five high topped by field_10481 states rotated by
        // skullFacing(d), a log crossbar at h 4, and a field_23985 under its middle.
        for (int s = -1; s <= 1; s += 2) {
            for (int h = 0; h <= 4; h++) p.set(14, h, s * 2, class_2246.field_10010);
            p.set(14, 5, s * 2, class_2246.field_10481.method_9564().method_11657(class_2741.field_12532, skullFacing(d)));
        }
        for (int j = -1; j <= 1; j++) p.set(14, 4, j, Plan.log(class_2246.field_10010, p.right.method_10166()));
        p.set(14, 3, 0, class_2246.field_23985);
        firePit(p, 0, 0, true, class_2246.field_10010);
        class_2680[] cloths = {class_2246.field_10146.method_9564(), class_2246.field_10146.method_9564(), class_2246.field_10113.method_9564()};
        // On every horizontal side except d, a tent stands 5 out, opening toward the centre. The
        // two sides beside d also get one 9 out and 4 to the clockwise side, five tents in all.
        // The cloth array holds field_10146 twice, so that cloth is picked two times in three.
        for (class_2350 s : class_2350.class_2353.field_11062) {
            if (s == d) continue; // the road side stays open
            tent(level, SettlementFeature.at(level, c, c.method_10079(s, 5)), s.method_10153(), cloths[rnd.method_43048(cloths.length)]);
            if (s != d.method_10153()) tent(level, SettlementFeature.at(level, c, c.method_10079(s, 9).method_10079(s.method_10170(), 4)),
                s.method_10153(), cloths[rnd.method_43048(cloths.length)]);
        }
        watchtower(new Plan(level, rnd, p.at(-6, 0, 6), d), class_2246.field_10132, class_2246.field_10075, Banners.Faction.TUSK);
        watchtower(new Plan(level, rnd, p.at(8, 0, -8), d), class_2246.field_10132, class_2246.field_10075, Banners.Faction.TUSK);
        // j = -1 places a dummy at (7, -5) and j = 1 at (7, 7), both facing the opposite of d. The
        // boolean results of dummy and butt are not used here.
        for (int j = -1; j <= 1; j += 2) dummy(new Plan(level, rnd, p.at(7, 0, j < 0 ? -5 : 7), d.method_10153()));
        butt(new Plan(level, rnd, p.at(11, 0, 2), d.method_10153()));
        // Three posts at (4, 6..8); each is topped with field_27171 only where the post went in.
        for (int j = 6; j <= 8; j++) if (p.loose(4, 0, j, class_2246.field_10132.method_9564()))
            p.set(4, 1, j, class_2246.field_27171);
        rack(new Plan(level, rnd, p.at(-9, 0, -2), d.method_10170()), class_2246.field_10132);
        // Six loose tries in the 3x3 at i -10..-8, j 2..4; two tries can land on the same cell.
        for (int k = 0; k < 6; k++)
            p.loose(-10 + rnd.method_43048(3), 0, 2 + rnd.method_43048(3), class_2246.field_10166.method_9564());

        // Pairs at i = 17, 19 and 21 with j = ±3, ±4 and ±5, widening outward. A post is skipped
        // unless its ground cell and the two cells above are clear, and one head in three is
        // field_10241.
        for (int k = 0; k < 3; k++) for (int s = -1; s <= 1; s += 2) { // skull posts along the approach
            class_2338 g = Outskirts.ground(p, 17 + k * 2, s * (3 + k));
            if (!Scenes.clear(level, g) || !Scenes.clear(level, g.method_10084()) || !Scenes.clear(level, g.method_10086(2))) continue;
            Scenes.put(level, g, class_2246.field_10132.method_9564());
            Scenes.put(level, g.method_10084(), class_2246.field_10132.method_9564());
            Scenes.put(level, g.method_10086(2), (rnd.method_43048(3) == 0 ? class_2246.field_10241 : class_2246.field_10481)
                .method_9564().method_11657(class_2741.field_12532, skullFacing(d)));
        }
        // Forty tries in the 41x41 square; i² + j² < 225 rejects anything inside radius 15. For
        // example, (10, 10) gives 200 and is skipped, while (12, 10) gives 244 and is kept. Only a
        // field_10219 just under the ground point is replaced.
        for (int k = 0; k < 40; k++) {
            int i = rnd.method_43048(41) - 20, j = rnd.method_43048(41) - 20;
            if (i * i + j * j < 225) continue; // only outside the ring
            class_2338 g = Outskirts.ground(p, i, j).method_10074();
            if (level.method_8320(g).method_27852(class_2246.field_10219)) Scenes.put(level, g,
                (rnd.method_43048(3) == 0 ? class_2246.field_10520 : class_2246.field_10253).method_9564());
        }

        // Stumps at (-18, 14), (-15, 5) and (-12, -4).
        for (int k = 0; k < 3; k++) Outskirts.stump(p, -18 + k * 3, 14 - k * 9, class_2246.field_10010);
        Outskirts.boulder(p, -17, -12);
        Outskirts.boulder(p, 3, 18);
        // A small group in its own plan at (-6, -6). The block at (0, 0, -1) is stocked with three
        // named field_8475 stacks and 3 to 8 of field_8675, since nextInt(6) + 3 spans 3..8.
        Plan f = new Plan(level, rnd, p.at(-6, 0, -6), d);
        f.set(0, 0, 0, class_2246.field_27098);
        f.set(0, 0, 1, Plan.facing(class_2246.field_10105, p.right));
        f.set(1, 0, 0, Plan.facing(class_2246.field_16337, p.right).method_11657(class_2741.field_12555, class_2738.field_12475));
        f.set(0, 0, -1, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        f.stock(0, 0, -1, new class_1799[]{named(class_1802.field_8475, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
            named(class_1802.field_8475, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
            named(class_1802.field_8475, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
            new class_1799(class_1802.field_8675, 3 + rnd.method_43048(6))});
        f.set(-1, 0, 0, class_2246.field_10381);
        Scenes.container(level, rnd, p.at(-3, 0, 5), Plan.facing(class_2246.field_16328, class_2350.field_11036), CAMP_ORC);
        Scenes.container(level, rnd, p.at(-3, 0, 6), Plan.facing(class_2246.field_16328, class_2350.field_11036), CAMP_ORC);
        p.loose(2, 0, 3, class_2246.field_10166.method_9564());
        p.loose(3, 0, 3, class_2246.field_10166.method_9564().method_11657(class_2741.field_12496, p.right.method_10166()));
        // Banners at (8, ±3), each only where its cell and the one above are clear.
        for (int side = -1; side <= 1; side += 2) {
            class_2338 fl = p.at(8, 0, side * 3);
            if (Scenes.clear(level, fl) && Scenes.clear(level, fl.method_10084()))
                Banners.stand(level, fl, Banners.Faction.TUSK, d.method_10161() * 4);
        }
    }

    /** Skull rotation for a horizontal direction. */
    static int skullFacing(class_2350 d) { return (d.method_10161() * 4) & 0xF; }

    /** A training dummy, placed only on soft ground with room above. */
    static boolean dummy(Plan p) {
        // Both checks run before loose, so a refused spot places nothing; the result is the one
        // loose returns.
        if (!Scenes.clear(p.level, p.at(0, 1, 0)) || !earth(p)) return false;
        return p.loose(0, 0, 0, Plan.facing(OpusBlocks.TRAINING_DUMMY.get(), p.front));
    }

    /** Whether the block below the plan's origin is ground a post can stand in. */
    private static boolean earth(Plan p) {
        // Looks only at the block under the origin and returns true for three tags and five single
        // blocks.
        class_2680 s = p.get(0, -1, 0);
        return s.method_26164(class_3481.field_29822) || s.method_26164(class_3481.field_15466) || s.method_27852(class_2246.field_10255)
            || s.method_27852(class_2246.field_37556) || s.method_27852(class_2246.field_10491) || s.method_26164(class_3481.field_25806)
            || s.method_27852(class_2246.field_10194) || s.method_27852(class_2246.field_10445);
    }

    /** Archery target with a clear lane of eight blocks in front of it. */
    static boolean butt(Plan p) {
        // The lane runs along the plan's first axis for k = 1..8, two blocks high. Any blocked
        // cell returns false before anything is placed.
        for (int k = 1; k <= 8; k++) for (int h = 0; h <= 1; h++)
            if (!Scenes.clear(p.level, p.at(k, h, 0))) return false;
        if (!Scenes.clear(p.level, p.at(0, 1, 0)) || !earth(p)) return false;
        return p.loose(0, 0, 0, Plan.facing(OpusBlocks.ARCHERY_TARGET.get(), p.front));
    }

    /** Two posts under a crossbar with shutters hung between them and a campfire beside. */
    static void rack(Plan p, class_2248 post) {
        // Posts stand at j = -1 and 2, with the shutters at j = 0 and 1 between them. The crossbar
        // spans all four cells at h 2, and the lit campfire goes one step out at (1, 0, 0).
        if (!p.loose(0, 0, -1, post.method_9564()) || !p.loose(0, 0, 2, post.method_9564())) return;
        p.set(0, 1, -1, post); p.set(0, 1, 2, post);
        for (int j = -1; j <= 2; j++) p.set(0, 2, j, Plan.log(class_2246.field_10436, p.right.method_10166()));
        p.set(0, 1, 0, Plan.shutter(class_2246.field_10323, p.front));
        p.set(0, 1, 1, Plan.shutter(class_2246.field_10323, p.front));
        p.loose(1, 0, 0, class_2246.field_17350.method_9564().method_11657(class_3922.field_17352, true));
    }

    /** A platform on four corner posts, reached by a ladder, with a banner on top. */
    static void watchtower(Plan p, class_2248 post, class_2248 floor, Banners.Faction faction) {
        // Corner posts at (±1, ±1) run from h 0 to 5. The inner cells of the 3x3 are cleared up to
        // h 4, the platform at h 5 leaves the centre open as a hatch, and the eight outer cells at
        // h 6 form a rail.
        for (int i = -1; i <= 1; i += 2) for (int j = -1; j <= 1; j += 2)
            for (int h = 0; h <= 5; h++) p.set(i, h, j, post);
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
            for (int h = 0; h <= 4; h++) if (Math.abs(i) != 1 || Math.abs(j) != 1) p.set(i, h, j, class_2246.field_10124);
            p.set(i, 5, j, i == 0 && j == 0 ? class_2246.field_10124.method_9564() : floor.method_9564());
            if (Math.abs(i) == 1 || Math.abs(j) == 1) p.set(i, 6, j, post); // the rail
        }
        p.set(0, 5, 0, class_2246.field_10124);
        // The beam follows the post: field_10132 gets field_10010, field_10299 gets field_10511,
        // and anything else gets field_10037. The beam column at (0, 1) replaces the platform cell
        // there.
        class_2248 beam = post == class_2246.field_10132 ? class_2246.field_10010
            : post == class_2246.field_10299 ? class_2246.field_10511 : class_2246.field_10037;
        for (int h = 0; h <= 5; h++) p.set(0, h, 1, beam);
        // The field_9983 column fills the hatch from h 0 to 5 and faces p.left(), away from the
        // beam beside it at j = 1.
        for (int h = 0; h <= 5; h++) p.set(0, h, 0, class_2246.field_9983
            .method_9564().method_11657(class_2399.field_11253, p.left()));
        // Clears h 6 over the hatch and the beam, which opens a gap in the rail at (0, 6, 1).
        p.set(0, 6, 0, class_2246.field_10124);
        p.set(0, 6, 1, class_2246.field_10124);
        // The banner stands on the rail post at (1, 6, -1), that is at h 7, when that cell is
        // clear.
        class_2338 top = p.at(1, 6, -1).method_10084();
        if (Scenes.clear(p.level, top)) Banners.stand(p.level, top, faction, p.front.method_10161() * 4);
    }

    static void elfCamp(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        Scenes.grade(level, c, 13, 5);
        Plan p = new Plan(level, rnd, c, d);
        firePit(p, 0, 0, true, class_2246.field_10511);
        class_2680[] cloths = {class_2246.field_10170.method_9564(), class_2246.field_10170.method_9564(),
            class_2246.field_10113.method_9564()};
        class_2248[] stripes = {class_2246.field_10170, class_2246.field_10028, class_2246.field_10170};
        for (class_2350 s : class_2350.class_2353.field_11062) {
            if (s == d) continue;
            // One pavilion 9 out on each side except d, facing the centre. The stripes array holds
            // field_10170 twice, so that stripe is picked two times in three.
            Landmarks.pavilion(new Plan(level, rnd, SettlementFeature.at(level, c, c.method_10079(s, 9)),
                s.method_10153()), stripes[rnd.method_43048(stripes.length)]);
        }
        // Outskirts.dry gets five candidate offsets for the flet.
        Landmarks.flet(Outskirts.dry(p, new int[][]{{-12, 10}, {-12, -10}, {12, 10}, {12, -10}, {-14, 0}}, d));
        for (int side = -1; side <= 1; side += 2) lamp(p, 3, side * 3, class_2246.field_10299);
        // Fourteen tries in the 9x9 around the centre; each plants only on an empty cell over
        // field_10219.
        for (int k = 0; k < 14; k++) {
            int i = rnd.method_43048(9) - 4, j = rnd.method_43048(9) - 4;
            class_2338 g = p.at(i, 0, j);
            if (level.method_8320(g).method_26215() && level.method_8320(g.method_10074()).method_27852(class_2246.field_10219))
                Scenes.put(level, g, class_2246.field_28680.method_9564());
        }
        p.loose(9, 0, 0, class_2246.field_10359.method_9564());
        p.loose(9, 1, 0, class_2246.field_22422.method_9564());
        // The group at (-6, 3) is built only if its first piece goes in. The class_5544 state gets
        // 3 and true on its two properties.
        if (p.loose(-6, 0, 3, class_2246.field_28679.method_9564())) { p.loose(-6, 0, 2,
            class_2246.field_27100.method_9564().method_11657(class_5544.field_27174, 3)
            .method_11657(class_5544.field_27175, true)); p.loose(-5, 0, 3, class_2246.field_10548.method_9564());
            p.loose(-6, 0, 4, class_2246.field_10156.method_9564()); }
        class_2338 flag = p.at(2, 0, 0);
        if (Scenes.clear(level, flag) && Scenes.clear(level, flag.method_10084()))
            Banners.stand(level, flag, Banners.Faction.ELVES, d.method_10161() * 4);
        Scenes.container(level, rnd, p.at(-2, 0, 2), Plan.facing(class_2246.field_16328, class_2350.field_11036), CAMP_ELF);
        flowers(p, 10, 7);

        // j = -4, 0 and 4 give three two-block stacks along i = 15.
        for (int j = -4; j <= 4; j += 4) {
            p.loose(15, 0, j, class_2246.field_10359.method_9564());
            p.loose(15, 1, j, class_2246.field_22422.method_9564());
        }
        for (int j = -5; j <= 5; j++) p.loose(7, 0, j, class_2246.field_28680.method_9564());
        pool(Outskirts.on(p, -12, -9, d), 2);
        class_2680[] herbs = {class_2246.field_10112.method_9564(), class_2246.field_10548.method_9564(),
            class_2246.field_16999.method_9564(), class_2246.field_10226.method_9564(),
            class_2246.field_28680.method_9564()};
        // Twelve herbs picked from five states, in i -16..-9 and j -15..-6.
        for (int k = 0; k < 12; k++) p.loose(-16 + rnd.method_43048(8), 0, -15 + rnd.method_43048(10), p.pick(herbs));
        for (int k = 0; k < 10; k++) { // a loose ring of trees
            // The angles step by a tenth of a turn, with up to half a step of jitter, at radius
            // 18. k = 0 always lands in the skipped lane: its angle stays below 0.32, so i rounds
            // to 17 or 18 and j to at most 6. k = 9 is skipped once its jitter brings j above
            // -7.5, roughly u > 0.63, so eight or nine trees are tried.
            double a = (k + rnd.method_43057() * 0.5) * Math.PI * 2 / 10;
            int i = (int) Math.round(Math.cos(a) * 18), j = (int) Math.round(Math.sin(a) * 18);
            if (i > 12 && Math.abs(j) < 8) continue; // the road lane stays open
            boolean birch = rnd.method_43056();
            Outskirts.tree(p, i, j, birch ? class_2246.field_10511 : class_2246.field_10431, birch ? class_2246.field_10539 : class_2246.field_10503);
        }
        for (int k = 0; k < 6; k++)
            Outskirts.bush(p, rnd.method_43048(31) - 15, rnd.method_43048(31) - 15, class_2246.field_28673);
        Outskirts.lamp(p, -6, -5, class_2246.field_10299);
        Outskirts.lamp(p, 11, 6, class_2246.field_10299);
    }

    /** A round pool of radius r with a rim around it. */
    static void pool(Plan p, int r) {
        // Cells at distance up to r are water: field_10382 at h -1, and again at h -2 when the
        // distance is under r - 0.5, with field_10460 otherwise and field_10460 at h -3. Cells out
        // to r + 1.2 form the rim. For r = 2, (1, 0) at 1.0 is two deep and (2, 0) at 2.0 one
        // deep; (2, 1) at 2.24 and (3, 1) at 3.16 are rim, and (3, 2) at 3.61 is left alone.
        for (int i = -r - 1; i <= r + 1; i++) for (int j = -r - 1; j <= r + 1; j++) {
            double dist = Math.sqrt(i * i + j * j);
            if (dist > r + 1.2) continue;
            for (int h = 0; h <= 1; h++) p.set(i, h, j, class_2246.field_10124);
            if (dist <= r) {
                p.set(i, -1, j, class_2246.field_10382);
                p.set(i, -2, j, dist < r - 0.5 ? class_2246.field_10382.method_9564() : class_2246.field_10460.method_9564());
                p.set(i, -3, j, class_2246.field_10460);
                // One water cell in six also gets field_10588 at h 0.
                if (p.rnd.method_43048(6) == 0) p.set(i, 0, j, class_2246.field_10588);
            } else p.set(i, -1, j, (p.rnd.method_43056() ? class_2246.field_37576 : class_2246.field_28681).method_9564());
        }
    }

    /** A round yurt with felt walls, a domed roof, a fire, two beds and a chest. */
    static void yurt(Plan p, class_2248 felt, class_2248 band, class_2248 rug) {
        // Keeps cells within 3.5 of the centre. Distance 2.5 and beyond is wall, such as (3, 0) at
        // 3.0 and (2, 2) at 2.83, while (3, 2) at 3.61 is outside. Rugs cover two cells in three
        // of the ring from 1.3 to 2.1, such as (1, 1) at 1.41 and (2, 0) at 2.0.
        for (int di = -4; di <= 4; di++) for (int dj = -4; dj <= 4; dj++) {
            double r = Math.sqrt(di * di + dj * dj);
            if (r > 3.5) continue; // the round footprint
            p.set(di, -1, dj, r > 2.6 ? class_2246.field_9975 : class_2246.field_9975);
            // A footing of depth 3 goes under every floor cell.
            Scenes.footing(p.level, p.at(di, -1, dj), class_2246.field_10566.method_9564(), 3);
            for (int h = 0; h <= 4; h++) p.set(di, h, dj, class_2246.field_10124);
            if (r >= 2.5) { // the wall
                p.set(di, 0, dj, felt); p.set(di, 1, dj, band); p.set(di, 2, dj, felt);
            } else if (r >= 1.3 && r < 2.1 && p.rnd.method_43048(3) > 0) {
                p.set(di, 0, dj, rug);
            }
        }
        // The ring at h 3 covers distances below 3 and the cap at h 4 distances below 2, with
        // field_10558 on the four cells at distance 1. The centre, under 0.5, gets nothing at
        // either height.
        for (int di = -3; di <= 3; di++) for (int dj = -3; dj <= 3; dj++) { // the roof, open at the centre
            double r = Math.sqrt(di * di + dj * dj);
            if (r < 0.5) continue;
            if (r < 3) p.set(di, 3, dj, felt);
            if (r < 2) p.set(di, 4, dj, r < 1.2 ? class_2246.field_10558.method_9564() : felt.method_9564());
        }
        // Cuts the wall at (3, 0) at h 0 and 1 before p.door. Log jambs on j = ±1 reach h 2, and a
        // log turned along the right axis replaces the felt over the doorway.
        p.set(3, 0, 0, class_2246.field_10124); p.set(3, 1, 0, class_2246.field_10124);
        p.door(3, 0, 0, p.front, class_2246.field_10521);
        for (int s = -1; s <= 1; s += 2) for (int h = 0; h <= 2; h++) p.set(3, h, s, class_2246.field_10436);
        p.set(3, 2, 0, Plan.log(class_2246.field_10436, p.right.method_10166()));
        p.set(0, 0, 0, class_2246.field_17350.method_9564().method_11657(class_3922.field_17352, true));
        // Beds at j = ±2 on either side of the fire face back; their blocks come from Plan.bedFor
        // of the felt and the band.
        p.bed(0, 0, -2, p.back(), Plan.bedFor(felt));
        p.bed(0, 0, 2, p.back(), Plan.bedFor(band));
        Scenes.container(p.level, p.rnd, p.at(1, 0, -2), Plan.facing(class_2246.field_10034, p.right)
            .method_11657(class_2281.field_10768, p.right), CAMP_ORC);
        p.set(1, 0, 2, Plan.facing(class_2246.field_10083, p.left()));
        p.set(-2, 0, 0, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 2));
        p.set(0, 2, 0, class_2246.field_10124); // smoke hole over the fire
    }

    static void herderCamp(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        Scenes.grade(level, c, 15, 5);
        Plan p = new Plan(level, rnd, c, d);
        // Four yurts: two facing d at (-13, 9) and (-12, -8), one turned clockwise at (0, -8) and
        // one counterclockwise at (0, 8). The felt of the (0, 8) yurt is a coin flip.
        yurt(new Plan(level, rnd, p.at(-13, 0, 9), d), class_2246.field_10222, class_2246.field_10095, class_2246.field_10473);
        yurt(new Plan(level, rnd, p.at(0, 0, -8), d.method_10170()), class_2246.field_10113, class_2246.field_10314, class_2246.field_9977);
        yurt(new Plan(level, rnd, p.at(0, 0, 8), d.method_10160()), rnd.method_43056() ? class_2246.field_10446 : class_2246.field_10222,
            class_2246.field_10514, class_2246.field_10536);
        firePit(p, 1, 0, true, class_2246.field_10037);
        // The pen faces back from (8, 0) with r = 3, a 7x7 fence holding field_30052 mobs.
        Plan pen = new Plan(level, rnd, p.at(8, 0, 0), d.method_10153());
        pen(pen, class_2246.field_10020, class_2246.field_10291, 3, class_1299.field_30052);
        Landmarks.fold(Outskirts.on(p, 16, 12, d), 5, class_1299.field_6115, 4);
        Landmarks.fold(Outskirts.on(p, -4, -19, d.method_10170()), 4, class_1299.field_6115, 3);
        yurt(new Plan(level, rnd, p.at(-12, 0, -8), d), class_2246.field_10446, class_2246.field_10170, class_2246.field_10338);
        rack(Outskirts.on(p, -5, 14, d), class_2246.field_10020);
        rack(Outskirts.on(p, 6, -13, d.method_10170()), class_2246.field_10020);
        // A seven-cell line at j = -3..3 on i = -8, bending to i = -7 at both ends, with blocks
        // alternating by k. Two times in three the cell above gets a class_5544 state with a
        // random boolean. Half the time a field_10449 goes one step toward d, if that cell is
        // clear over field_10219.
        for (int k = 0; k < 7; k++) {
            int j = k - 3;
            class_2338 g = p.at(-7 - (Math.abs(j) == 3 ? 0 : 1), 0, j);
            if (!Scenes.clear(level, g)) continue;
            Scenes.put(level, g, (k % 2 == 0 ? class_2246.field_9990 : class_2246.field_10625).method_9564());
            if (rnd.method_43048(3) > 0 && Scenes.clear(level, g.method_10084()))
                Scenes.put(level, g.method_10084(), class_2246.field_27099.method_9564().method_11657(class_5544.field_27175, rnd.method_43056()));
            class_2338 fl = g.method_10093(d);
            if (rnd.method_43056() && Scenes.clear(level, fl) && level.method_8320(fl.method_10074()).method_27852(class_2246.field_10219))
                Scenes.put(level, fl, class_2246.field_10449.method_9564());
        }
        p.loose(3, 0, -3, class_2246.field_10359.method_9564());
        p.loose(3, 1, -3, class_2246.field_10359.method_9564());
        p.loose(4, 0, -3, class_2246.field_10359.method_9564());
        // The frame at i = -2 is built only when both posts, at j = 3 and 5, go in. The posts then
        // rise one more, field_10473 sits between them at h 1, and a log beam along the right axis
        // spans them at h 2.
        if (p.loose(-2, 0, 3, class_2246.field_10020.method_9564())
            && p.loose(-2, 0, 5, class_2246.field_10020.method_9564())) {
            p.set(-2, 1, 3, class_2246.field_10020); p.set(-2, 1, 5, class_2246.field_10020);
            p.set(-2, 1, 4, class_2246.field_10473);
            for (int j = 3; j <= 5; j++) p.set(-2, 2, j, Plan.log(class_2246.field_10436, p.right.method_10166()));
        }
        Plan fold = Outskirts.on(p, 15, -10, d.method_10153());
        // A hand-built fold that walks only the border of a 7x7. The gate at (3, 0) is set
        // directly, and the other border cells go on Outskirts.ground where clear, one in three of
        // them field_9990.
        for (int i = -3; i <= 3; i++) for (int j = -3; j <= 3; j++) {
            if (Math.abs(i) != 3 && Math.abs(j) != 3) continue;
            if (i == 3 && j == 0) { fold.set(i, 0, j, class_2246.field_10291.method_9564()
                .method_11657(class_2349.field_11177, fold.front)); continue; } // the gate
            class_2338 g = Outskirts.ground(fold, i, j);
            if (Scenes.clear(level, g))
                Scenes.put(level, g, (rnd.method_43048(3) == 0 ? class_2246.field_9990 : class_2246.field_10625).method_9564());
        }
        fold.loose(-2, 0, -2, class_2246.field_10359.method_9564());
        // Three field_6115 tries within 2 of the fold origin, inside the 5x5 its wall encloses.
        animals(level, rnd, fold.o, 2, class_1299.field_6115, 3);
        rack(new Plan(level, rnd, p.at(5, 0, 12), d), class_2246.field_10020);
        Outskirts.cart(p, -8, -14, d);
        Outskirts.hay(p, 12, 4);
        Outskirts.washing(p, -16, -4);
        // Trees at i = -19, -7, 5 and 17, alternating between j = 19 and -19.
        for (int k = 0; k < 4; k++) Outskirts.tree(p, -19 + k * 12, k % 2 == 0 ? 19 : -19,
            class_2246.field_10037, class_2246.field_9988);
        Outskirts.boulder(p, 19, 8);
        Outskirts.boulder(p, -19, -12);
        Outskirts.bush(p, -10, 16, class_2246.field_9988);
    }

    static void tradingPost(class_5281 level, class_5819 rnd, class_2338 c, class_2350 d) {
        Scenes.grade(level, c, 15, 5);
        Plan p = new Plan(level, rnd, c, d);
        Landmarks.wagonRing(p, 20, 10, 0.35);
        Landmarks.inn(new Plan(level, rnd, p.at(-13, 0, -2), d));
        int hi = 3, hj = 4; // house half-spans
        // A 7x9 house: the floor is rimmed with field_10056, the footing is 4 deep, everything is
        // cleared to h 8, and walls rise from h 0 to 3 on the border. The front wall, i = hi, is
        // open: a counter row at h 0 with field_16328 at j = ±2, field_10071 at h 1 except the
        // middle, nothing at h 2 and a log lintel at h 3.
        for (int i = -hi; i <= hi; i++) for (int j = -hj; j <= hj; j++) {
            p.set(i, -1, j, Math.abs(i) == hi || Math.abs(j) == hj ? class_2246.field_10056 : class_2246.field_9975);
            Scenes.footing(level, p.at(i, -1, j), class_2246.field_10445.method_9564(), 4);
            for (int h = 0; h <= 8; h++) p.set(i, h, j, class_2246.field_10124);
            boolean edge = Math.abs(i) == hi || Math.abs(j) == hj;
            boolean corner = Math.abs(i) == hi && Math.abs(j) == hj;
            if (edge) for (int h = 0; h <= 3; h++) {
                if (corner) p.set(i, h, j, class_2246.field_10037);
                else if (i == hi) { // the open front
                    if (h == 0) p.set(i, h, j, Math.abs(j) == 2 ? Plan.facing(class_2246.field_16328, p.front) :
                            class_2246.field_9975.method_9564());
                    else if (h == 1 && j != 0) p.set(i, h, j, class_2246.field_10071.method_9564());
                    else if (h == 3) p.set(i, h, j, Plan.log(class_2246.field_10436, p.right.method_10166()));
                } else p.set(i, h, j, h == 3 ? Plan.log(class_2246.field_10436, (Math.abs(i) == hi ? p.right : p.front).method_10166())
                    : h == 0 ? class_2246.field_10445.method_9564() : class_2246.field_9975.method_9564());
            }
        }
        // Removes the middle of the counter, so (3, 0..2, 0) is an open passage.
        p.set(hi, 0, 0, class_2246.field_10124);
        // A window in the middle of each side wall, with shutters along the front axis.
        for (int s = -1; s <= 1; s += 2) window(p, 0, s * hj, s > 0 ? p.right : p.left(), false);
        // The roof over i -4..4 and j -5..5 sits at h = 3 + (4 - |i|). i = 0 is the ridge at h 7,
        // with field_10075 under field_10500; the stairs drop from h 6 at |i| = 1 to the eaves at
        // h 3 at |i| = 4. The gable ends at j = ±4 are filled with field_9975 from h 4 up to just
        // under the roof where |i| < 3. At i = 0 that fill runs after the ridge, so it replaces
        // the ridge's lower block.
        for (int i = -hi - 1; i <= hi + 1; i++) for (int j = -hj - 1; j <= hj + 1; j++) {
            int k = Math.abs(i); int h = 3 + (hi + 1 - k);
            if (i == 0) { p.set(i, h - 1, j, class_2246.field_10075); p.set(i, h, j, class_2246.field_10500); }
            else p.set(i, h, j, Plan.stair(class_2246.field_10616, i < 0 ? p.front : p.back(), false));
            if (Math.abs(j) == hj && k < hi) for (int g = 4; g < h; g++) p.set(i, g, j, class_2246.field_9975);
        }
        // Runs after the roof, so at i = 4 these replace the eave stairs for j -4..4 with a stripe
        // alternating by floorMod(j, 2), which gives 1 for j = -3. Posts stand under both ends at
        // h 2.
        for (int j = -hj; j <= hj; j++) {
            p.set(hi + 1, 3, j, (Math.floorMod(j, 2) == 0 ? class_2246.field_10043 : class_2246.field_10466).method_9564());
            if (Math.abs(j) == hj) p.set(hi + 1, 2, j, class_2246.field_10020);
        }
        // Back-wall fittings at i = -2, skipping j = 0: a field_16328 facing front on each cell,
        // with a field_10504 above it on j = ±1 and ±3.
        for (int j = -hj + 1; j <= hj - 1; j++) { if (j == 0) continue;
            p.set(-hi + 1, 0, j, Plan.facing(class_2246.field_16328, p.front));
            if (j % 2 != 0 && Math.abs(j) != hj - 2) p.set(-hi + 1, 1, j, class_2246.field_10504);
        }
        // The middle of that row is a chest filled from the corpse/pouch_treasure table instead.
        Scenes.container(level, rnd, p.at(-hi + 1, 0, 0), Plan.facing(class_2246.field_10034, p.front).method_11657(class_2281.field_10768, p.front),
            class_2960.method_60655("remains", "corpse/pouch_treasure"));
        // Fixtures at both ends of the centre line. A field_16541 with its class_3749 flag set
        // stands at h 3, with field_10075 directly above it.
        p.set(0, 0, hj - 1, class_2246.field_16336); p.set(0, 0, -hj + 1, Plan.facing(class_2246.field_16330, p.right));
        p.set(0, 3, 0, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true)); p.set(0, 4, 0, class_2246.field_10075);
        // -hi + 1 + 1 is i = -1; the two beds at j = ±2 face back.
        p.bed(-hi + 1 + 1, 0, hj - 2, p.back(), class_2246.field_10527);
        p.bed(-hi + 1 + 1, 0, -hj + 2, p.back(), class_2246.field_10527);
        // Banners at (6, ±5), beyond the front corners.
        for (int s = -1; s <= 1; s += 2) {
            class_2338 f = p.at(hi + 3, 0, s * (hj + 1));
            if (Scenes.clear(level, f) && Scenes.clear(level, f.method_10084()))
                Banners.stand(level, f, Banners.Faction.GUILD, p.front.method_10161() * 4);
        }
        lamp(p, hi + 4, 0, class_2246.field_10020);
        // The wagon stands at (-7, 1), past the back wall, turned clockwise.
        wagon(new Plan(level, rnd, p.at(-hi - 4, 0, 1), d.method_10170()));
        Plan llamas = new Plan(level, rnd, p.at(1, 0, hj + 5), d);
        pen(llamas, class_2246.field_10020, class_2246.field_10291, 2, class_1299.field_6074);
        class_2248[] awn = {class_2246.field_10314, class_2246.field_10490,
            class_2246.field_10170, class_2246.field_10514};
        // k = -1..1 places stalls at (11, -7), (11, 0) and (11, 7), facing back, each with a
        // random awning.
        for (int k = -1; k <= 1; k++) stall(new Plan(level, rnd, p.at(11, 0, k * 7), d.method_10153()),
            awn[rnd.method_43048(awn.length)]);
        shed(new Plan(level, rnd, p.at(-3, 0, -12), d.method_10170()));
        well(new Plan(level, rnd, p.at(7, 0, 12), d));
        // Posts at i = -5 from j = -9 to -5, since -hj - 3 + j gives -7 + j.
        for (int j = -2; j <= 2; j++) p.loose(-hi - 2, 0, -hj - 3 + j, class_2246.field_10020.method_9564());
        Outskirts.cart(p, -12, 6, d.method_10160());
        Outskirts.crates(p, -hi - 1, hj + 1);
        // Four sign lines: the two keyed texts, each followed by a class_2561.method_43473 line.
        Outskirts.signpost(p, 17, -3, d, class_2561.method_43471("sign.remains.guild_post.1"),
            class_2561.method_43473(), class_2561.method_43471("sign.remains.guild_post.2"), class_2561.method_43473());
        Outskirts.tree(p, -18, 15, class_2246.field_10431, class_2246.field_10503);
        Outskirts.tree(p, 18, 17, class_2246.field_10431, class_2246.field_10503);
        Outskirts.tree(p, -17, -18, class_2246.field_10511, class_2246.field_10539);
        Outskirts.boulder(p, 15, -17);
        Outskirts.outhouse(p, -14, -4, d);
    }

    /** A market stall: posts and an awning over a counter, with goods behind it. */
    static void stall(Plan p, class_2248 awning) {
        // Clears a 3x5 four high. Posts at i = ±1 on the ends j = ±2 reach h 2. The counter along
        // i = 1 covers j -1..1, with field_16328 in the middle and field_10071 states on either
        // side. The awning at h 3 spans the whole 3x5, with stairs facing back on the i = 1 edge.
        for (int i = -1; i <= 1; i++) for (int j = -2; j <= 2; j++)
            for (int h = 0; h <= 3; h++) p.set(i, h, j, class_2246.field_10124);
        for (int j = -2; j <= 2; j++) {
            if (Math.abs(j) == 2) { for (int i = -1; i <= 1; i += 2) for (int h = 0; h <= 2; h++) p.set(i, h, j, class_2246.field_10020); }
            else p.set(1, 0, j, j == 0 ? Plan.facing(class_2246.field_16328, p.front) :
                class_2246.field_10071.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679));
            for (int i = -1; i <= 1; i++)
                p.set(i, 3, j, i == 1 ? Plan.stair(class_2246.field_10569, p.back(), false) : awning.method_9564());
        }
        class_2680[] goods = {class_2246.field_46283.method_9564(), class_2246.field_46282.method_9564(),
            class_2246.field_10359.method_9564(), Plan.facing(class_2246.field_16328, class_2350.field_11036), class_2246.field_42752.method_9564()};
        // Two goods behind the counter at i = -1, j = ±1, each picked on its own, so both can
        // match.
        p.set(-1, 0, -1, p.pick(goods)); p.set(-1, 0, 1, p.pick(goods));
    }

    /** A small walled shed with a pitched roof and a door. */
    static void shed(Plan p) {
        // A 5x7 footprint: floor and footing of field_10445 down to depth 4, walls from h 0 to 2
        // on the border with field_10037 corners, and everything else cleared up to h 4.
        for (int i = -2; i <= 2; i++) for (int j = -3; j <= 3; j++) {
            p.set(i, -1, j, class_2246.field_10445);
            Scenes.footing(p.level, p.at(i, -1, j), class_2246.field_10445.method_9564(), 4);
            boolean edge = Math.abs(i) == 2 || Math.abs(j) == 3;
            for (int h = 0; h <= 4; h++)
                p.set(i, h, j, edge && h <= 2 ? (Math.abs(i) == 2 && Math.abs(j) == 3 ? class_2246.field_10037 : class_2246.field_9975).method_9564() : class_2246.field_10124.method_9564());
        }
        for (int j = -3; j <= 3; j += 6) for (int i = -1; i <= 1; i++) p.set(i, 3, j, class_2246.field_9975); // gable ends
        // The roof spans i -3..3 and j -4..4, one past the walls. The ridge at i = 0 is
        // field_10071 at h 4, and the stairs step down with 5 - |i|: h 4 at |i| = 1, h 3 at 2 and
        // h 2 at 3.
        for (int i = -3; i <= 3; i++) for (int j = -4; j <= 4; j++) {
            int k = Math.abs(i); if (k == 0) p.set(i, 4, j, class_2246.field_10071);
            else p.set(i, 5 - k, j, Plan.stair(class_2246.field_10569, i < 0 ? p.front : p.back(), false));
        }
        // Clears the doorway cell in the front wall before p.door.
        p.set(2, 0, 0, class_2246.field_10124); p.door(2, 0, 0, p.front, class_2246.field_10521);
        // Shelving on i = -1 at j = ±1 and ±2: a field_16328 facing up at the ends, field_9975 in
        // the middle pair, and a coin-flip field_16328 on top of each.
        for (int j = -2; j <= 2; j++) if (j != 0) {
            p.set(-1, 0, j, Math.abs(j) == 2 ? Plan.facing(class_2246.field_16328, class_2350.field_11036) : class_2246.field_9975.method_9564());
            if (p.rnd.method_43056()) p.set(-1, 1, j, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        }
        p.set(1, 0, -2, class_2246.field_10359);
        p.set(0, 3, 0, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
    }

    /** A wagon bed with shutter sides, a stocked chest and a lantern. */
    static void wagon(Plan p) {
        // The bed is 3x2 at j = 0..1, cleared three high, with a field_10071 floor at h 0.
        for (int i = -1; i <= 1; i++) for (int j = 0; j <= 1; j++) {
            for (int h = 0; h <= 2; h++) p.set(i, h, j, class_2246.field_10124);
            p.set(i, 0, j, class_2246.field_10071.method_9564().method_11657(class_2482.field_11501, class_2771.field_12679));
        }
        // Shutters at j = -1 and 2 face left and right, on i = ±1 only.
        for (int i = -1; i <= 1; i += 2) {
            class_2338 l = p.at(i, 0, -1), r = p.at(i, 0, 2);
            Scenes.put(p.level, l, Plan.shutter(class_2246.field_10246, p.left()));
            Scenes.put(p.level, r, Plan.shutter(class_2246.field_10246, p.right));
        }
        // Two posts at i = 2, in front of the bed.
        p.set(2, 0, 0, class_2246.field_10020);
        p.set(2, 0, 1, class_2246.field_10020);
        // Cargo rests at h 1 on the floor: a field_10359, a field_16328 facing up, and a chest
        // turned right, stocked with three named field_8475 stacks and six field_8861.
        p.set(-1, 1, 0, class_2246.field_10359);
        p.set(-1, 1, 1, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        p.set(0, 1, 0, Plan.facing(class_2246.field_10034, p.right).method_11657(class_2281.field_10768, p.right));
        p.stock(0, 1, 0, new class_1799[]{named(class_1802.field_8475, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
            named(class_1802.field_8475, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
            named(class_1802.field_8475, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
            new class_1799(class_1802.field_8861, 6)});
        // A post at (1, 1, 1) carries the field_16541 at h 2.
        p.set(1, 1, 1, class_2246.field_10020);
        p.set(1, 2, 1, class_2246.field_16541);
    }
}

package dev.jonas.remains.opus.beast;

import com.mojang.datafixers.util.Pair;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.Tags;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.RemainsMod;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_18;
import net.minecraft.class_1959;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2399;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2510;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_3922;
import net.minecraft.class_5556;
import net.minecraft.class_6880;
import net.minecraft.class_7225;

/**
 * World-saved state of Brann's smithy: where it stands and how far its setup has gone
 * (placed, built, manned, ladder).
 */
public final class Smithy extends class_18 {

    private boolean placed, built, manned, ladder;
    private int x0, y0, z0;

    private void mendLadder(class_3218 level) {
        // restores the column by the loft and the strip beside it once the area is loaded
        class_2338 sill = new class_2338(x0 - 9, y0 + 1, z0 + 5);
        // Waits while y0 still holds the unbuilt sentinel or the loft is unloaded. ladder then
        // stays false, so tick retries every 100 ticks. The blocks set here must match the column
        // and strip in build's ladder step.
        if (y0 == Integer.MIN_VALUE || !level.method_8477(sill)) return;
        for (int y = 1; y <= 5; y++) {
            level.method_8652(new class_2338(x0 - 9, y0 + y, z0 + 5), class_2246.field_10010.method_9564(), 2);
        }
        for (int x = -13; x <= -9; x++) {
            level.method_8652(new class_2338(x0 + x, y0 + 6, z0 + 5),
                           class_2246.field_10075.method_9564(), 2);
        }
        ladder = true;
        method_80();
    }

    private static Smithy of(class_3218 level) {
        // Stored under "opus_smithy". When absent, a new Smithy starts unplaced with y0 0.
        return V11.computeIfAbsent(level.method_17983(), new V11.Factory<>(Smithy::new, Smithy::load, null),
                "opus_smithy");
    }

    private static Smithy load(class_2487 tag, class_7225.class_7874 registries) {
        Smithy smithy = new Smithy();
        smithy.placed = tag.method_68566("placed", false);
        smithy.built = tag.method_68566("built", false);
        // The manned flag is stored under "brann", and load and save must use the same keys.
        // Missing keys load as false and 0.
        smithy.manned = tag.method_68566("brann", false);
        smithy.ladder = tag.method_68566("ladder", false);
        smithy.x0 = tag.method_68083("x", 0);
        smithy.y0 = tag.method_68083("y", 0);
        smithy.z0 = tag.method_68083("z", 0);
        return smithy;
    }

    public class_2487 save(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10556("placed", placed);
        tag.method_10556("built", built);
        tag.method_10556("brann", manned);
        tag.method_10556("ladder", ladder);
        tag.method_10569("x", x0);
        tag.method_10569("y", y0);
        tag.method_10569("z", z0);
        return tag;
    }

    public static class_2338 where(class_3218 level) {
        Smithy smithy = of(level);
        return smithy.placed
            ? new class_2338(smithy.x0, smithy.y0 == Integer.MIN_VALUE ? 64 : smithy.y0, smithy.z0)
            : null;
    }

    /**
     * Static, so it is shared by all levels, is not saved and resets on restart. The low start
     * value lets the first call search at once.
     */
    private static long lastSearch = -100_000L;

    /**
     * Where the smithy stands. If no site is placed yet, searches for the nearest mountain biome
     * (at most once every 6000 ticks) and places it there; returns null while nothing is found.
     */
    @Nullable
    public static class_2338 ensure(class_3218 level, class_2338 near) {
        Smithy smithy = of(level);
        // A Y of Integer.MIN_VALUE means build has not set the floor yet, so 64 is reported until
        // then. where() does the same.
        if (smithy.placed) return new class_2338(smithy.x0, smithy.y0 == Integer.MIN_VALUE ? 64 : smithy.y0, smithy.z0);
        if (level.method_75260() - lastSearch < 6_000L) return null;
        lastSearch = level.method_75260();

        Pair<class_2338, class_6880<class_1959>> hit =
            level.method_42108(b -> b.method_40220(Tags.Biomes.IS_MOUNTAIN), near, 4800, 32, 64);
        if (hit == null) return null;
        RemainsMod.LOG.info("Brann's smithy chosen in the mountains at {}", hit.getFirst());
        raise(level, hit.getFirst());
        // Y is 64 because raise leaves y0 at the sentinel until build runs.
        return new class_2338(hit.getFirst().method_10263(), 64, hit.getFirst().method_10260());
    }

    public static void raise(class_3218 level, class_2338 at) {
        Smithy smithy = of(level);
        smithy.placed = true;
        // Clears built and manned so tick builds a new hall at this spot. ladder is left alone and
        // is set again by build.
        smithy.built = false;
        smithy.manned = false;
        smithy.x0 = at.method_10263();
        smithy.y0 = Integer.MIN_VALUE;   // sentinel until the build has settled Y
        smithy.z0 = at.method_10260();
        smithy.method_80();
    }

    // Advances the smithy one step at a time: choose a site, build it, man it, then keep the ladder.
    static void tick(ServerTickEvent.Post event) {
        class_3218 level = event.getServer().method_30002();
        Smithy smithy = of(level);
        if (!smithy.placed) {
            // Makes one attempt every 200 ticks.
            if (event.getServer().method_3780() % 200 == 100) smithy.choose(level);
            return;
        }
        if (!smithy.built) {
            // build and man return unchanged until their area is loaded, so they are retried every
            // tick.
            smithy.build(level);
        } else if (!smithy.manned) {
            smithy.man(level);
        } else if (!smithy.ladder && event.getServer().method_3780() % 100 == 0) {
            smithy.mendLadder(level);
        }
    }

    /**
     * Waits for a player walking a mountain biome at least 300 blocks from spawn and, with a
     * one-in-25 chance, places the smithy 70 blocks ahead of where that player is facing.
     */
    private void choose(class_3218 level) {
        for (class_3222 player : level.method_18456()) {
            if (player.method_7325() || player.method_68878()) continue;
            if (!level.method_23753(player.method_24515()).method_40220(Tags.Biomes.IS_MOUNTAIN)) continue;
            // Compares the squared distance against 300², so no square root is taken.
            if (player.method_24515().method_10262(V11.spawn(level)) < 300.0 * 300.0) continue;
            // Each qualifying player gets an independent one-in-25 roll. The first success places
            // the site and ends the loop.
            if (level.field_9229.method_43048(25) != 0) continue;
            class_243 ahead = player.method_73189().method_1019(
                class_243.method_1030(0.0F, player.method_36454()).method_1021(70.0));
            raise(level, class_2338.method_49638(ahead));
            return;
        }
    }

    // -------------------------------------------------------------------------------------
    // The hall's block plan, relative to (x0, y0, z0) with y counted from the floor.
    // It is collected first and then placed in one pass.
    // -------------------------------------------------------------------------------------

    private final Map<class_2338, class_2680> plan = new LinkedHashMap<>();

    /**
     * A later put to the same position replaces the state but keeps its first place in iteration
     * order. The hollowing and furniture therefore win over the shell, while blocks are still set
     * in the order the shell first listed them.
     */
    private void put(int x, int y, int z, class_2680 state) { plan.put(new class_2338(x0 + x, y0 + y, z0 + z), state); }

    private void fill(int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) put(x, y, z, state);
    }

    private static class_2680 b(class_2248 block) { return block.method_9564(); }

    /** Roof height over x: 11 in the middle, falling to 7 at the end walls. */
    private static int top(int x) { return 11 - (int)Math.round(4.0 * (x / 13.0) * (x / 13.0)); }

    private void build(class_3218 level) {
        // Wait until the whole footprint is loaded, then sink the floor 22 blocks under the surface.
        int[][] stand = {{-16,-12},{40,-12},{-16,12},{40,12},{0,0}};
        // Checks the corners and centre of x-16..x+40, z±12. It is retried each tick until all are
        // loaded, before anything is planned.
        for (int[] s : stand) if (!level.method_8477(new class_2338(x0 + s[0], 64, z0 + s[1]))) return;
        // Read from the chunk holding (x0, z0) with chunk-local coordinates. A height at or below
        // the minimum counts as not ready and is retried.
        int surface = level.method_22350(new class_2338(x0, 0, z0))
            .method_12005(class_2902.class_2903.field_13200, x0 & 15, z0 & 15);
        if (surface <= level.method_31607()) return;

        // For example, surface 120 gives floor 98. Near the bottom of the world the floor stays at
        // least 3 above the minimum height, so the hall then sits less than 22 deep.
        y0 = Math.max(surface - 22, level.method_31607() + 3);

        class_2680 air  = b(class_2246.field_10124);
        class_2680 wall = b(class_2246.field_28900);
        class_2680 floor= b(class_2246.field_28896);
        class_2680 gold = b(class_2246.field_23873);
        class_2680 nyx  = b(class_2246.field_23874);
        class_2680 rune = b(class_2246.field_10104);

        // Shell: solid walls with ribs every fourth row, then hollowed out above the floor.
        for (int x = -14; x <= 14; x++)
            for (int z = -9; z <= 9; z++)
                for (int y = 0; y <= top(x) + 1; y++)
                    put(x, y, z, z % 4 == 0 && y > 0 ? gold : wall);           // wall ribs
        // The hollow stops one block short of the shell on every side and below top(x). That
        // leaves one-thick walls and a roof two high, at top(x) and top(x)+1. For example,
        // top(0)=11, top(6)=10 and top(13)=7. Ribs inside are cleared, so they only remain in the
        // roof and the end walls.
        for (int x = -13; x <= 13; x++)
            for (int z = -8; z <= 8; z++) { put(x, 0, z, floor); for (int y = 1; y < top(x); y++) put(x, y, z, air); }

        // a strip along the axis of the floor
        for (int z = -6; z <= 8; z++) put(0, 0, z, b(class_2246.field_10205));
        for (int x : new int[]{-12, 12}) for (int z : new int[]{-6, -2, 2, 6}) {
            fill(x, 1, z, x, top(x) - 1, z, gold);      // pillars along the side walls
            put(x, 5, z, b(class_2246.field_23876));
        }
        // the forge block against the north wall, with three openings
        fill(-5, 1, -8, 5, 3, -6, nyx);
        for (int x : new int[]{-3, 0, 3}) { put(x, 2, -6, b(class_2246.field_17350)); put(x, 3, -6, air); }
        fill(-5, 4, -8, 5, 4, -6, b(class_2246.field_27138));
        // the chimney, stepping in and rising to the surface
        fill(-4, 5, -8, 4, 5, -7, rune);
        fill(-3, 6, -8, 3, 6, -7, rune);  fill(-2, 7, -8, 2, 7, -7, rune);
        // The chimney rises to 4 above the surface. With surface-y0 = 22 it runs from y 8 to 26
        // and the flue is open up to 24. Rows 25 and 26 get the cap block, and the top one is
        // replaced on the next line.
        for (int y = 8; y <= surface - y0 + 4; y++) { fill(-1, y, -8, 1, y, -6, rune);
            put(0, y, -7, y < surface - y0 + 3 ? air : b(class_2246.field_10359)); }  // the flue
        put(0, surface - y0 + 4, -7, class_2246.field_17350.method_9564().method_11657(class_3922.field_17353, true));
        fill(-3, 0, -5, 3, 0, -5, b(class_2246.field_10164));                       // sunk in front of the forge

        fill(-9, 1, -8, -8, 6, -8, b(class_2246.field_10092));
        put(-3, 1, -2, b(class_2246.field_10535)); put(3, 1, -2, b(class_2246.field_10535));
        put(-7, 1, -7, b(class_2246.field_16333)); put(7, 1, -7, b(class_2246.field_16329)); put(6, 1, -7, b(class_2246.field_16337));
        for (int x = 8; x <= 10; x++) put(x, 1, -4, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));
        // the trophy shelf on the north wall
        fill(8, 3, -8, 12, 7, -8, b(class_2246.field_10374));
        int[] trophies = {8, 9, 11, 12};
        class_2680[] relics = {b(class_2246.field_10166), b(class_2246.field_10384), b(class_2246.field_10092), b(class_2246.field_10174)};
        for (int i = 0; i < 4; i++) { put(trophies[i], 5, -8, relics[i]); put(trophies[i], 4, -8, b(class_2246.field_23873)); put(trophies[i], 6, -8, b(class_2246.field_23873)); }

        put(-8, 1, 2, b(class_2246.field_10132)); put(-8, 2, 2, b(class_2246.field_10470));
        put(-8, 1, 3, class_2246.field_10616.method_9564().method_11657(class_2510.field_11571, class_2350.field_11035));
        // a bed on the ground floor
        put(-12, 1, 1, class_2246.field_10288.method_9564().method_11657(class_2244.field_11177, class_2350.field_11039).method_11657(class_2244.field_9967, class_2742.field_12560));
        put(-11, 1, 1, class_2246.field_10288.method_9564().method_11657(class_2244.field_11177, class_2350.field_11039).method_11657(class_2244.field_9967, class_2742.field_12557));

        for (int z = -4; z <= 4; z += 4) { fill(-13, 1, z, -13, 3, z, b(class_2246.field_10132)); put(-13, 4, z, b(class_2246.field_10576)); }

        fill(-11, 1, 6, -9, 1, 7, b(class_2246.field_16328));
        put(-11, 2, 6, b(class_2246.field_33508)); put(-10, 2, 7, b(class_2246.field_33510));
        // the loft in the west end, with a second bed
        fill(-13, 6, -4, -9, 6, 4, b(class_2246.field_10075));             // loft floor
        fill(-8, 7, -4, -8, 7, 4, b(class_2246.field_10132));              // loft edge
        put(-12, 7, 1, class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, class_2350.field_11043).method_11657(class_2244.field_9967, class_2742.field_12557));
        put(-12, 7, 0, class_2246.field_10069.method_9564().method_11657(class_2244.field_11177, class_2350.field_11043).method_11657(class_2244.field_9967, class_2742.field_12560));
        put(-10, 7, -3, b(class_2246.field_16328));

        // the ladder up to the loft
        fill(-9, 1, 5, -9, 5, 5, b(class_2246.field_10010));
        fill(-13, 6, 5, -9, 6, 5, b(class_2246.field_10075));
        fill(-8, 1, 5, -8, 6, 5, class_2246.field_9983.method_9564().method_11657(class_2399.field_11253, class_2350.field_11034));
        put(-8, 7, 5, air);
        // hanging lights under the roof
        for (int x : new int[]{-6, 6}) for (int z : new int[]{-3, 4}) {
            fill(x, 8, z, x, top(x) - 1, z, b(class_2246.field_23985));
            put(x, 7, z, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
        }

        // a passage leading west out of the hall
        for (int x = -24; x <= -14; x++) {
            // At x=-14 this cuts through the west end wall into the hall.
            fill(x, 1, -1, x, 3, 1, air);
            put(x, 0, 0, b(class_2246.field_10340));
            put(x, 1, 0, b(class_2246.field_10167));
            // True for x = -24, -20 and -16.
            if (x % 4 == 0) fill(x, 1, -2, x, 3, -2, b(class_2246.field_10010));
        }
        // the road east: climbs one block per step until it meets the ground, ending in the door
        {
            int gx = 15;
            // The road takes at most 60 steps, each one east and one up. It stops at the first
            // step whose y reaches the ground there, measured from y0. For example, ground 22 ends
            // at k=21, x=36. If no step reaches the ground, gx stays 15.
            for (int k = 0; k < 60; k++) {
                int x = 15 + k, y = 1 + k;
                int ground = level.method_22350(new class_2338(x0 + x, 0, z0))
                    .method_12005(class_2902.class_2903.field_13200, (x0 + x) & 15, z0 & 15) - y0;
                fill(x, y - 1, -2, x, y - 1, 2, wall);      // the road climbs with the ground
                fill(x, y, -1, x, y + 3, 1, air);           // four high all the way
                fill(x, y, -2, x, y + 4, -2, wall);         // walls come with the road
                fill(x, y, 2, x, y + 4, 2, wall);
                fill(x, y + 4, -1, x, y + 4, 1, wall);
                // A light goes on every fifth step, starting at k=2.
                if (k % 5 == 2) put(x, y + 3, 0, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
                if (y >= ground) { gx = x; break; }
            }
            fill(14, 1, -1, 14, 3, 1, air); // open the hall's east wall to the road
            // the doorway: cheek walls and a header over it
            int gy = 1 + (gx - 15);
            fill(gx, gy, -3, gx, gy + 5, -3, nyx); fill(gx, gy, 3, gx, gy + 5, 3, nyx);
            fill(gx, gy + 5, -2, gx, gy + 5, 2, nyx);
            fill(gx, gy + 6, -3, gx, gy + 6, 3, b(class_2246.field_23876));
            put(gx, gy + 7, 0, b(class_2246.field_10205));
            fill(gx + 1, gy - 1, -4, gx + 1, gy - 1, -4, nyx); fill(gx + 1, gy - 1, 4, gx + 1, gy - 1, 4, nyx);
            put(gx + 1, gy, -4, b(class_2246.field_16541)); put(gx + 1, gy, 4, b(class_2246.field_16541));
        }

        // All early returns happen before any put, so the plan never holds a half-collected hall.
        // It is cleared here so a later raise and build start from an empty plan.
        for (Map.Entry<class_2338, class_2680> e : plan.entrySet()) level.method_8652(e.getKey(), e.getValue(), 2);
        plan.clear();
        built = true;
        ladder = true;   // the loft ladder is part of the plan
        method_80();
    }

    private void man(class_3218 level) {
        class_2338 seat = new class_2338(x0, y0 + 1, z0 - 3);     // in front of the forge
        // Retried each tick until the seat is loaded and the spawn call returns an entity. Only
        // then is manned set.
        if (!level.method_8477(seat)) return;
        Brann brann = Beasts.BRANN.get().method_47821(level, seat, class_3730.field_16467);
        if (brann != null) {
            brann.setHome(seat);
            brann.method_36456(0.0F);
            brann.method_5847(0.0F);
            manned = true;
            method_80();
        }
    }
}

/*
 * Decides where a dwarf palace can go and builds it from pieces that share one frame of reference.
 * For each candidate chunk it checks the biome, then samples terrain heights for each horizontal
 * facing to choose a hall floor and a gate position. It then emits a 4-by-5 grid of template
 * tiles, one stair-and-gate piece, and one piece per resident spawn. Each piece maps palace-space
 * coordinates through the same Layout rotation and origin. The stair piece saves enough of the
 * Layout to rebuild it on load. The stair and resident pieces only write or spawn inside the chunk
 * box they are handed, and visit reruns the same planning to teleport a command source to a named
 * spot.
 */
package dev.jonas.remains.opus.world;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.OpusStructures;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.world.SceneLog;
import dev.jonas.remains.world.Templates;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2510;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3470;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5425;
import net.minecraft.class_5539;
import net.minecraft.class_5742;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7138;
import net.minecraft.class_7151;
import net.minecraft.class_7924;
import net.minecraft.class_9822;

/** The dwarf palace: a grid of template tiles, a stair descending from a surface gate to the halls,
    and the residents posted inside. */
public class GreatHall extends class_3195 {
    /**
     * Decodes the standard structure settings plus a residents list. A config without that list
     * decodes to a palace with no residents.
     */
    public static final MapCodec<GreatHall> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            class_3195.method_42697(i),
            SettlementFeature.Resident.CODEC.listOf().optionalFieldOf("residents", List.of()).forGetter(s -> s.residents)
    ).apply(i, GreatHall::new));

    /**
     * Read when the generation stub's piece builder runs; each entry yields between its min and
     * max spawns.
     */
    private final List<SettlementFeature.Resident> residents;

    /**
     * Registration delegates entirely to OpusRoads.
     */
    public static void register() {
        OpusRoads.register();
    }

    public GreatHall(class_3195.class_7302 settings, List<SettlementFeature.Resident> residents) {
        super(settings);
        this.residents = residents;
    }

    @Override
    public class_7151<?> method_41618() {
        return OpusStructures.GREAT_HALL.get();
    }

    /**
     * Forwards to SettlementFeature.captive, passing the level's own random source.
     */
    public static void captive(class_3218 level, class_2338 cage) {
        SettlementFeature.captive(level, level.field_9229, cage);
    }

    /** Finds the nearest palace, plans its layout and teleports the source to the named spot in it. */
    public static int visit(class_2168 src, String where) {
        // Returns 0 without any feedback when the palace id is missing from the structure
        // registry.
        class_3218 level = src.method_9225();
        class_2378<class_3195> reg = level.method_30349().method_30530(class_7924.field_41246);
        Optional<class_6880.class_6883<class_3195>> holder = reg.method_10223(class_2960.method_60655("opus", "dwarf_palace"));
        if (holder.isEmpty()) {
            return 0;
        }
        // Nearest-structure search from the source's block position with a radius of 100. A null
        // result means none was found, and the method reports that and returns 0.
        var hit = level.method_14178().method_12129().method_12103(level,
                class_6885.method_40246(holder.get()), class_2338.method_49638(src.method_9222()), 100, false);
        if (hit == null) {
            src.method_9213(class_2561.method_43470("no palace within reach"));
            return 0;
        }
        // Plans from the chunk generator's height samples rather than placed blocks, so it arrives
        // at the layout that generation chose for that chunk.
        Layout l = plan(level.method_14178().method_12129(), level.method_14178().method_41248(), level, new class_1923(hit.getFirst()));
        if (l == null) {
            return 0;
        }
        // Spots are palace-space (x, y, z). Only "gate" depends on the layout: it stands 4 blocks
        // past door() and one block higher. Unknown names fall back to (0, 2, -16).
        int[] spot = switch (where) {
            case "gate" -> new int[]{0, l.drop() + 2, l.gate() + 10};
            case "cave" -> new int[]{0, 3, 52};
            case "bridge" -> new int[]{0, 2, 30};
            case "door" -> new int[]{0, 2, 4};
            case "throne" -> new int[]{0, 2, -60};
            default -> new int[]{0, 2, -16};
        };
        class_2338 p = l.world(spot[0], spot[1], spot[2]);
        // Yaw faces palace -z, into the halls toward the throne. The gate view pitches 10 degrees
        // and every other spot 5.
        float yaw = l.rot().method_10503(class_2350.field_11043).method_10144();
        // A source without an entity moves nothing, but the report is still sent and 1 is
        // returned.
        if (src.method_9228() != null) {
            src.method_9228().method_48105(level, p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5,
                    Set.of(), yaw, where.equals("gate") ? 10.0F : 5.0F, true);
        }
        src.method_9226(() -> class_2561.method_43470("palace " + where + " at " + p.method_23854()
                + ", facing " + l.front() + ", halls at y " + l.origin().method_10264()
                + ", gate " + l.door().method_23854()), false);
        return 1;
    }

    /** The planned palace: its facing, the hall origin, how far the gate sits above the hall floor,
        and the gate's z in palace space. */
    public record Layout(class_2350 front, class_2470 rot, class_2338 origin, int drop, int gate) {
        /** A coordinate in palace space (x across, y up, z out the gate) mapped through the facing. */
        class_2338 world(int x, int y, int z) {
            // Rotates about palace (0,0,0) and then offsets by origin. For example, a quarter turn
            // clockwise sends palace (0,0,10) to origin plus (-10,0,0).
            return origin.method_10081(new class_2338(x, y, z).method_10070(rot));
        }

        /** The point just outside the gate. */
        public class_2338 door() {
            // gate+6 is the stoop's outer row, and drop+1 is the gate's walking level.
            return world(0, drop + 1, gate + 6);
        }
    }

    /** Blocks of stair needed to climb {@code drop} levels: six steps, then a two-block landing, repeated. */
    static int stairLength(int drop) {
        // Subtracting one means a flight ending exactly at the top gets no trailing landing. Drop
        // 6 gives 6, drop 7 gives 8+0+1 = 9, and drop 13 gives 16+0+1 = 17. climbed() at each of
        // those lengths returns the drop.
        return (drop - 1) / 6 * 8 + (drop - 1) % 6 + 1;
    }

    /** Levels climbed after {@code s} blocks along the stair, capped at {@code drop}. */
    private static int climbed(int s, int drop) {
        // Each eight-block section adds six levels: its first six blocks climb one level each and
        // the two landing blocks none. climbed(7, 20) = 6 and climbed(9, 20) = 7.
        return Math.min(drop, s / 8 * 6 + Math.min(s % 8, 6));
    }

    /** Tries every horizontal facing at this chunk: the hall floor goes below the lowest sampled
        terrain (heights cached in {@code seen}), then the nearest gate z whose stair reaches the
        surface is chosen, provided the ground in front of the gate is dry. The facing with the
        nearest gate wins; null if none fits. */
    @Nullable
    public static Layout plan(class_2794 gen, class_7138 rs, class_5539 h, class_1923 cp) {
        int cx = cp.method_33940();
        int cz = cp.method_33942();
        // Shared across all facings because their sample points can hit the same column, and each
        // miss runs the generator. The key holds x in the high 32 bits and z in the low 32, so two
        // columns never share a key.
        Map<Long, Integer> seen = new HashMap<>();
        Layout best = null;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2470 rot = Templates.rotation(d);
            // The chunk centre lies at palace z 28, so the origin column sits 28 blocks behind it
            // along the rotated z axis. Its y stays 0 until a floor is chosen.
            class_2338 o = new class_2338(cx, 0, cz).method_10059(new class_2338(0, 0, GreatHall.CENTER_Z).method_10070(rot));
            IntBinaryOperator at = (dx, dz) -> {
                class_2338 w = o.method_10081(new class_2338(dx, 0, dz).method_10070(rot));
                return seen.computeIfAbsent(((long) w.method_10263() << 32) ^ (w.method_10260() & 0xffffffffL),
                        k -> gen.method_16397(w.method_10263(), w.method_10260(), class_2902.class_2903.field_13194, h, rs));
            };
            int halls = Integer.MAX_VALUE;
            int back = Integer.MAX_VALUE;
            int fore = Integer.MAX_VALUE;
            // A 9-by-8 grid over the hall footprint, x -52..60 and z -92..-8. The tile grid starts
            // 34 blocks below the origin, which is why this grid's clearance is 34.
            for (int x = -52; x <= 60; x += 14) {
                for (int z = -92; z <= 0; z += 12) {
                    halls = Math.min(halls, at.applyAsInt(x, z));
                }
            }
            // Two 5-by-4 grids cover the strip from the halls to the stair: z 1..28 needs 40
            // blocks of cover, z 29..56 needs 33.
            for (int x = -28; x <= 28; x += 14) {
                for (int z = 1; z <= 28; z += 9) {
                    back = Math.min(back, at.applyAsInt(x, z));
                }
                for (int z = 29; z <= 57; z += 9) {
                    fore = Math.min(fore, at.applyAsInt(x, z));
                }
            }
            // Example: lowest samples of 70 over the halls, 72 behind and 75 in front give min(36,
            // 32, 42) = 32, so the hall floor is y 32.
            int y = Math.min(halls - 34, Math.min(back - 40, fore - 33));
            // A facing whose floor would sit below LOWEST is dropped before any gate search.
            if (y < LOWEST) {
                continue;
            }
            int gate = -1;
            int drop = 0;
            // Walks outward two blocks at a time and stops at the first fit. The rise puts the
            // gate's walking level, drop+1 above the floor, at the sampled height. Example: floor
            // 32 and height 64 at z 100 give rise 31, and stairLength 41 is at most 42, so the
            // gate is 100 with drop 31.
            for (int z = 60; z <= MOST_Z && gate < 0; z += 2) {
                int rise = at.applyAsInt(0, z) - 1 - y;
                if (rise >= 1 && stairLength(rise) <= z - STAIR_Z) {
                    gate = z;
                    drop = rise;
                }
            }
            // Strict comparison means a later facing wins only with a strictly nearer gate.
            if (gate >= 0 && (best == null || gate < best.gate())) {
                // Checks the column three blocks past the gate. If its two heightmap samples
                // differ, this facing is discarded and the previous best stands.
                class_2338 g = o.method_10081(new class_2338(0, 0, gate + 3).method_10070(rot));
                if (gen.method_16397(g.method_10263(), g.method_10260(), class_2902.class_2903.field_13195, h, rs)
                        == gen.method_16397(g.method_10263(), g.method_10260(), class_2902.class_2903.field_13194, h, rs)) {
                    best = new Layout(d, rot, new class_2338(o.method_10263(), y, o.method_10260()), drop, gate);
                }
            }
        }
        return best;
    }

    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 ctx) {
        class_1923 cp = ctx.comp_568();
        int x = cp.method_33940();
        int z = cp.method_33942();
        // The surface height at the chunk centre gives both the biome sample height and the stub
        // position.
        int y = ctx.comp_562().method_18028(x, z, class_2902.class_2903.field_13194, ctx.comp_569(), ctx.comp_564());
        // The biome is sampled at quart coordinates, which are block coordinates divided by four.
        if (!ctx.comp_570().test(ctx.comp_562().method_12098().method_38109(
                class_5742.method_33100(x), class_5742.method_33100(y), class_5742.method_33100(z), ctx.comp_564().method_42371()))) {
            return Optional.empty();
        }
        Layout l = plan(ctx.comp_562(), ctx.comp_564(), ctx.comp_569(), cp);
        if (l == null) {
            return Optional.empty();
        }
        class_5819 rnd = ctx.comp_566();
        class_3485 templates = ctx.comp_565();
        // The stub sits at the chunk centre on the surface; its pieces are built only when the
        // builder lambda runs.
        return Optional.of(new class_3195.class_7150(new class_2338(x, y, z), b -> {
            for (int i = 0; i < 4; i++) {
                for (int k = 0; k < 5; k++) {
                    // Corners step by TILE from FIRST, covering palace x -50..77 and z -92..67.
                    // Each template id carries its grid cell.
                    class_2338 corner = FIRST.method_10069(i * TILE, 0, k * TILE);
                    b.method_35462(new Tile(templates, class_2960.method_60655("remains", "dwarf/palace_" + i + "_" + k),
                            l.rot(), corner, l.origin()));
                }
            }
            b.method_35462(new Descent(l));
            Map<String, Integer> used = new HashMap<>();
            class_2338 home = l.world(0, 1, -50);
            for (SettlementFeature.Resident r : residents) {
                // Inclusive range: min 2 and max 4 spawns 2, 3 or 4. When min is at least max,
                // exactly min is used.
                int n = r.min() >= r.max() ? r.min() : r.min() + rnd.method_43048(r.max() - r.min() + 1);
                for (int k = 0; k < n; k++) {
                    // Every heart spawn, including repeats, shares the throne point and is
                    // tethered there with range 3.
                    if (r.heart()) {
                        class_2338 throne = l.world(0, 4, -79);
                        b.method_35462(new Court(r.role(), throne, throne, 3, true));
                    } else {
                        String group = group(r.role());
                        int[][] spots = SPOTS.get(group);
                        // u counts residents already placed in this group across all entries,
                        // starting at 0. For forge, u = 4 picks post 1, (24, 1, -74), moved back
                        // one row to z -75.
                        int u = used.merge(group, 1, Integer::sum) - 1;
                        int[] s = spots[u % spots.length];
                        // All non-heart residents share the home point at palace (0, 1, -50) with
                        // range 42.
                        b.method_35462(new Court(r.role(), l.world(s[0], s[1], s[2] - u / spots.length), home, 42, false));
                    }
                }
            }
        }));
    }

    /** Posts for residents by group, in palace space; once a group's posts are used up, further
        residents line up one block further back. */
    private static final Map<String, int[][]> SPOTS = Map.of(
            "dais", new int[][]{{-3, 3, -73}, {3, 3, -73}, {-6, 2, -71}, {6, 2, -71}},
            "gate", new int[][]{{-5, 1, -18}, {5, 1, -18}, {-4, 1, -13},
                    {4, 1, -13}, {-3, 1, -6}, {3, 1, -6}, {0, 1, -21}},
            "forge", new int[][]{{26, 1, -70}, {24, 1, -74}, {-26, 1, -58}},
            "stores", new int[][]{{-26, 1, -45}, {26, 1, -45},
                    {-24, 1, -33}, {25, 1, -30}, {-28, 1, -72}},
            "hall", new int[][]{{-5, 1, -34}, {5, 1, -34}, {-5, 1, -44}, {5, 1, -44},
                    {-5, 1, -54}, {5, 1, -54}, {-5, 1, -62}, {5, 1, -62},
                    {-12, 1, -40}, {12, 1, -52}});

    /**
     * Where a soul serves: thanes at the dais, warriors at the gate, runesmiths by the forge,
     * miners by the stores; everyone else in the hall.
     */
    private static String group(class_2960 role) {
        // Matches on the id path only, and the first test wins, so a path containing both "thane"
        // and "miner" goes to the dais.
        String p = role.method_12832();
        if (p.contains("thane")) {
            return "dais";
        }
        if (p.contains("warrior")) {
            return "gate";
        }
        if (p.contains("runesmith")) {
            return "forge";
        }
        if (p.contains("miner")) {
            return "stores";
        }
        return "hall";
    }

    /**
     * Edge length in blocks of each template cell, and the step between tile corners.
     */
    private static final int TILE = 32;

    private static final class_2338 FIRST = new class_2338(-50, -34, -92);   // palace-space corner of the first tile

    private static final int CENTER_Z = 28;       // palace-space z of the structure's chunk

    private static final int STAIR_Z = 58;        // palace-space z where the stair begins

    private static final int MOST_Z = 140;        // farthest gate z tried

    private static final int LOWEST = -24;        // lowest hall floor y allowed

    private static final int TILES_X = 4, TILES_Z = 5;        // tile grid size

    /**
     * One template cell, placed at origin plus its palace-space corner.
     */
    public static final class Tile extends class_3470 {
        private final class_2338 corner;

        Tile(class_3485 m, class_2960 id, class_2470 rot, class_2338 corner, class_2338 origin) {
            // The template name stored in the piece is the id's string form.
            super(OpusStructures.TILE.get(), 0, m, id, id.toString(),
                    settings(rot, corner), origin.method_10081(corner));
            this.corner = corner;
        }

        public Tile(class_3485 m, class_2487 tag) {
            // On load, the placement settings are rebuilt from the saved rotation and corner with
            // the same helper used at creation.
            super(OpusStructures.TILE.get(), tag, m, id -> settings(
                    class_2470.valueOf(tag.method_68564("Rot", "")),
                    new class_2338(tag.method_68083("CX", 0), tag.method_68083("CY", 0), tag.method_68083("CZ", 0))));
            this.corner = new class_2338(tag.method_68083("CX", 0), tag.method_68083("CY", 0), tag.method_68083("CZ", 0));
        }

        private static class_3492 settings(class_2470 rot, class_2338 corner) {
            // Passing the negated corner as the placement pivot makes every tile turn about the
            // palace origin rather than its own corner, matching Layout.world.
            return new class_3492().method_15123(rot).method_15119(corner.method_35830(-1))
                    .method_15133(true).method_61020(class_9822.field_52237);
        }

        @Override
        protected void method_14943(class_6625 ctx, class_2487 tag) {
            super.method_14943(ctx, tag);
            // Saves exactly the keys the loading constructor reads.
            tag.method_10582("Rot", field_15434.method_15113().name());
            tag.method_10569("CX", corner.method_10263());
            tag.method_10569("CY", corner.method_10264());
            tag.method_10569("CZ", corner.method_10260());
        }

        @Override
        protected void method_15026(String name, class_2338 pos, class_5425 level, class_5819 rnd, class_3341 box) {
        }
    }

    /**
     * Spawns one resident at its post when its chunk generates; the heart resident is also noted
     * in the scene log.
     */
    public static final class Court extends class_3443 {
        private final class_2960 role;
        private final class_2338 at;
        private final class_2338 home;
        /**
         * Tether radius around home, applied through setHome.
         */
        private final int range;
        private final boolean heart;

        Court(class_2960 role, class_2338 at, class_2338 home, int range, boolean heart) {
            // The bounding box is the single block at the post, so only the chunk holding it has
            // anything to place.
            super(OpusStructures.COURT.get(), 0, new class_3341(at));
            this.role = role;
            this.at = at;
            this.home = home;
            this.range = range;
            this.heart = heart;
        }

        public Court(class_2487 tag) {
            super(OpusStructures.COURT.get(), tag);
            // Positions are stored packed as longs.
            this.role = class_2960.method_60654(tag.method_68564("Role", ""));
            this.at = class_2338.method_10092(tag.method_68080("At", 0L));
            this.home = class_2338.method_10092(tag.method_68080("Home", 0L));
            this.range = tag.method_68083("Range", 0);
            this.heart = tag.method_68566("Heart", false);
        }

        @Override
        protected void method_14943(class_6625 ctx, class_2487 tag) {
            tag.method_10582("Role", role.toString());
            tag.method_10544("At", at.method_10063());
            tag.method_10544("Home", home.method_10063());
            tag.method_10569("Range", range);
            tag.method_10556("Heart", heart);
        }

        @Override
        public void method_14931(class_5281 level, class_5138 structures, class_2794 gen, class_5819 rnd, class_3341 chunk, class_1923 cp, class_2338 pivot) {
            // Guards the spawn so it happens only in the chunk whose box contains the post.
            if (!chunk.method_14662(at)) {
                return;
            }

            Folk folk = OpusEntities.FOLK.get().method_5883(level.method_8410(), class_3730.field_16471);
            // If the entity cannot be created, nothing is spawned and no log note is made.
            if (folk == null) {
                return;
            }

            folk.setRole(role);
            // Centres the resident on the block and gives it a random yaw from 0 to 360 degrees.
            folk.method_5808(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, rnd.method_43057() * 360.0F, 0.0F);
            float yaw = folk.method_36454();
            // Copies the yaw into the remaining body and head yaw fields so they all face the same
            // way.
            folk.field_6220 = yaw;
            folk.field_6283 = yaw;
            folk.field_6259 = yaw;
            folk.field_6241 = yaw;
            folk.setHome(home, range);
            // Initialised with the local difficulty at the post, then spawned together with any
            // passengers.
            folk.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
            level.method_30771(folk);

            if (heart) {
                // Notes the post in the scene log once per heart spawn.
                SceneLog.note(level, "dwarf_palace", at);
            }
        }
    }

    /**
     * One piece for the stair corridor, gate front, stoop and brazier posts; the Layout alone
     * fixes where each block goes.
     */
    public static final class Descent extends class_3443 {
        private final Layout l;

        Descent(Layout l) {
            super(OpusStructures.DESCENT.get(), 0, box(l));
            this.l = l;
        }

        public Descent(class_2487 tag) {
            super(OpusStructures.DESCENT.get(), tag);
            // Facing is stored as a horizontal index; the rotation is recomputed through
            // Templates.rotation rather than saved.
            class_2350 f = class_2350.method_10139(tag.method_68083("Face", 0));
            this.l = new Layout(f, Templates.rotation(f),
                    new class_2338(tag.method_68083("OX", 0), tag.method_68083("OY", 0), tag.method_68083("OZ", 0)),
                    tag.method_68083("Drop", 0), tag.method_68083("Gate", 0));
        }

        private static class_3341 box(Layout l) {
            // The box is built from two corners in either order, since rotation can swap which
            // corner is lower. Across, x -6..6 covers the corridor (±3), gate (±4) and posts (±5);
            // z runs from just before the stair to one past the stoop; then the box grows by 14 on
            // y.
            return class_3341.method_34390(l.world(-6, -2, STAIR_Z - 1),
                    l.world(6, l.drop() + 10, l.gate() + 7)).method_59718(0, 14, 0);
        }

        @Override
        protected void method_14943(class_6625 ctx, class_2487 tag) {
            tag.method_10569("Face", l.front().method_10161());
            tag.method_10569("OX", l.origin().method_10263());
            tag.method_10569("OY", l.origin().method_10264());
            tag.method_10569("OZ", l.origin().method_10260());
            tag.method_10569("Drop", l.drop());
            tag.method_10569("Gate", l.gate());
        }

        /** The stair corridor climbing from the hall floor to the gate ({@link #stairLength}), the
            gate front, and the stoop outside it. */
        @Override
        public void method_14931(class_5281 level, class_5138 structures, class_2794 gen, class_5819 rnd, class_3341 chunk, class_1923 cp, class_2338 pivot) {
            class_2680 wall = class_2246.field_28900.method_9564();
            class_2680 trim = class_2246.field_28904.method_9564();
            class_2680 floor = class_2246.field_28892.method_9564();
            class_2680 roof = class_2246.field_28896.method_9564();
            // Stairs face palace +z, toward the gate, which is the climbing direction.
            class_2350 up = l.rot().method_10503(class_2350.field_11035);
            class_2680 step = class_2246.field_28901.method_9564().method_11657(class_2510.field_11571, up);
            // The gate's walking level, equal to the corridor's walking level once climbed()
            // reaches drop.
            int top = l.drop() + 1;
            for (int z = STAIR_Z; z <= l.gate(); z++) {
                int s = z - STAIR_Z;
                // Walking level for this column: floor block at lv-1 and a wall course beneath it
                // at lv-2.
                int lv = 1 + climbed(s, l.drop());
                // Trace with drop 7: s 0..5 each rise, s 6 and 7 form a flat landing at lv 7, s 8
                // rises to lv 8 = top, and every column after it is flat.
                boolean rise = climbed(s + 1, l.drop()) > climbed(s, l.drop());
                // Headroom is four blocks above the walking level, one more over a step.
                int head = lv + (rise ? 1 : 0) + 4;
                for (int x = -3; x <= 3; x++) {
                    for (int y = lv - 2; y <= head + 1; y++) {
                        class_2338 w = l.world(x, y, z);
                        // Each chunk writes only its own share of the corridor.
                        if (!chunk.method_14662(w)) {
                            continue;
                        }
                        class_2680 b;
                        if (Math.abs(x) == 3) {
                            // s % 8 == 7 is the second landing block of each section, which gets a
                            // trim band on the side walls.
                            b = s % 8 == 7 ? trim : wall;
                        } else if (y == lv - 2) {
                            b = wall;
                        } else if (y == lv - 1) {
                            b = floor;
                        } else if (y == lv && rise) {
                            b = step;
                        } else if (y == head + 1) {
                            b = s % 8 == 7 && x == 0 ? class_2246.field_22122.method_9564() : roof;
                        } else if (y == head && x == 0 && s % 8 == 3) {
                            // A hanging lantern at the centre of the ceiling in the middle of each
                            // flight.
                            b = class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true);
                        } else {
                            b = class_2246.field_10124.method_9564();
                        }
                        // Flag 2 updates clients without triggering neighbour block updates.
                        level.method_8652(w, b, 2);
                    }
                }
            }

            /*
             * The gate front: a 5-wide, 4-tall opening between banded pillars, a lintel and wall
             * course above it, then a stepped gable.
             */
            int g = l.gate();
            for (int x = -4; x <= 4; x++) {
                for (int y = top - 1; y <= top + 8; y++) {
                    class_2338 w = l.world(x, y, g);
                    if (!chunk.method_14662(w)) {
                        continue;
                    }
                    class_2680 b = null;
                    int a = Math.abs(x);
                    // The opening is 5 wide (|x| ≤ 2) and 4 tall, from top to top+3.
                    if (a <= 2 && y >= top && y <= top + 3) {
                        b = class_2246.field_10124.method_9564();   // the clear gate
                    } else if (a >= 3 && y <= top + 5) {
                        // Java's % is negative at y = top-1, so only top+2 gets a trim band, and
                        // top+5 caps each pillar.
                        b = y == top + 5 ? class_2246.field_10205.method_9564()
                                : (y - top) % 3 == 2 ? trim : class_2246.field_28892.method_9564();
                    } else if (y == top + 4) {
                        b = trim;
                    } else if (y == top + 5) {
                        b = wall;
                    } else if (y > top + 5 && a <= 4 - (y - top - 5)) {
                        /*
                         * The gable narrows by one block per course, edged with stairs.
                         */
                        int k = y - top - 5;
                        // Course k allows |x| ≤ 4-k, so widths are 7, 5 and 3. The outermost block
                        // of each course is a stair turned inward, and the single centre block at
                        // k = 3 is the apex.
                        b = a == 4 - k
                                ? class_2246.field_28901.method_9564().method_11657(class_2510.field_11571,
                                        l.rot().method_10503(x < 0 ? class_2350.field_11034 : class_2350.field_11039))
                                : a == 0 && k == 3 ? class_2246.field_10205.method_9564() : wall;
                    }
                    // Spots outside every case, such as above the gable's slopes, keep whatever
                    // block is already there.
                    if (b != null) {
                        level.method_8652(w, b, 2);
                    }
                }
            }
            /*
             * A paved stoop outside the gate, filled down to solid ground and cleared above.
             */
            for (int z = g + 1; z <= g + 6; z++) {
                for (int x = -4; x <= 4; x++) {
                    class_2338 w = l.world(x, top - 1, z);
                    if (!chunk.method_14662(w)) {
                        continue;
                    }
                    // z is at least 61 here, so x+z is positive and every fourth diagonal gets the
                    // roof block.
                    level.method_8652(w, (x + z & 3) == 0 ? roof : floor, 2);
                    class_2338.class_2339 q = w.method_25503();
                    // Fills downward at most 16 blocks, stopping at the first block that is solid,
                    // not replaceable and holds no fluid.
                    for (int d = 1; d <= 16; d++) {
                        q.method_10098(class_2350.field_11033);
                        class_2680 under = level.method_8320(q);
                        if (!under.method_26215() && !under.method_45474() && under.method_26227().method_15769()) {
                            break;
                        }
                        level.method_8652(q, class_2246.field_29031.method_9564(), 2);
                    }
                    // Clears six blocks of headroom above the paving.
                    for (int y = top; y <= top + 5; y++) {
                        class_2338 a = l.world(x, y, z);
                        if (!level.method_8320(a).method_26215()) {
                            level.method_8652(a, class_2246.field_10124.method_9564(), 2);
                        }
                    }
                }
            }
            // a brazier post on each side of the stoop
            for (int s = -1; s <= 1; s += 2) {
                // Posts stand at x ±5, one block beyond the stoop's edge, two blocks out from the
                // gate.
                class_2338 foot = l.world(5 * s, top, g + 2);
                if (!chunk.method_14662(foot)) {
                    continue;
                }
                class_2338.class_2339 q = foot.method_10074().method_25503();
                // Fills air or replaceable blocks under the post, at most 16, stopping at the
                // first block that is neither.
                for (int d = 0; d < 16 && (level.method_8320(q).method_26215() || level.method_8320(q).method_45474()); d++) {
                    level.method_8652(q, class_2246.field_29031.method_9564(), 2);
                    q.method_10098(class_2350.field_11033);
                }
                level.method_8652(foot, trim, 2);
                level.method_8652(foot.method_10084(), OpusBlocks.BRAZIER.get().method_9564(), 2);
                // Clears the block above the brazier.
                level.method_8652(foot.method_10086(2), class_2246.field_10124.method_9564(), 2);
            }
        }
    }
}

/*
 * Places one settlement of the configured kind. First it picks a centre near the middle of the
 * origin's 16-block cell: a cave floor when the dimension has a ceiling, otherwise the nearest
 * surface column in growing square rings. It then picks a facing, which is random unless Fronts
 * supplies one, and calls the builder for the kind. The builder returns the heart, and the switch
 * sets the yard, gate and wander range. Residents, road paths, tidying and Settle.box follow, all
 * between Scenes.begin and the closing Scenes.settle and Scenes.anchor(null). Helpers at the end
 * (captive, at, floor, tent, fire, lamp) are package-level building blocks for the builders.
 */
package dev.jonas.remains.opus.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.world.SceneLog;
import dev.jonas.remains.world.Scenes;
import dev.jonas.roads.api.RoadsApi;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_3542;
import net.minecraft.class_3730;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;

/**
 * A settlement: finds a spot, builds the configured kind facing its front, then places residents and paths.
 */
public class SettlementFeature extends class_3031<SettlementFeature.Config> {
    /**
     * Hands Config.CODEC to the base class, so feature configs for this feature are decoded
     * through it.
     */
    public SettlementFeature() {
        super(Config.CODEC);
    }

    public enum Kind implements class_3542 {
        FARM_HAMLET("farm_hamlet"),
        WAR_CAMP("war_camp"),
        ELF_CAMP("elf_camp"),
        HERDER_CAMP("herder_camp"),
        TRADING_POST("trading_post"),
        BARROW_KEEP("barrow_keep"),
        TUSK_STRONGHOLD("tusk_stronghold"),
        ELF_GROVE("elf_grove"),
        GUILD_HALL("guild_hall"),
        ASHEN_HOLD("ashen_hold"),
        VOID_SPIRE("void_spire"),
        BANDIT_HIDEOUT("bandit_hideout"),
        BARROW_OUTPOST("barrow_outpost"),
        LUMBER_CAMP("lumber_camp"),
        ELF_SHRINE("elf_shrine"),
        ASHEN_FORGE("ashen_forge"),
        DWARF_FORGE("dwarf_forge"),
        DWARF_HOLD("dwarf_hold"),
        DWARF_MINE("dwarf_mine"),
        DWARF_DEEP_FORGE("dwarf_deep_forge");

        /**
         * Built from values(); the string each constant passes to its constructor is what
         * method_15434 returns, so changing one changes the name config data must use.
         */
        public static final Codec<Kind> CODEC = class_3542.method_28140(Kind::values);
        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    /** A resident role with a count range; skipped when its required mod is not loaded. */
    public record Resident(
            class_2960 role, int min, int max, boolean heart, java.util.Optional<String> mod) {
        /**
         * min and max each accept 0 to 16 and default to 1. Nothing forces max >= min: for example
         * min 3 with max 1 is accepted, and placement then spawns exactly 3 before scaling.
         */
        public static final Codec<Resident> CODEC = RecordCodecBuilder.create(i -> i.group(
                        class_2960.field_25139.fieldOf("role").forGetter(Resident::role),
                        Codec.intRange(0, 16).optionalFieldOf("min", 1).forGetter(Resident::min),
                        Codec.intRange(0, 16).optionalFieldOf("max", 1).forGetter(Resident::max),
                        Codec.BOOL.optionalFieldOf("heart", false).forGetter(Resident::heart),
                        Codec.STRING.optionalFieldOf("mod").forGetter(Resident::mod))
                .apply(i, Resident::new));
    }

    /** Whether the kind is a capital. */
    public static boolean capital(Kind k) {
        // Exactly the six kinds whose switch branches call Capitals builders.
        return k == Kind.BARROW_KEEP
                || k == Kind.TUSK_STRONGHOLD
                || k == Kind.ELF_GROVE
                || k == Kind.GUILD_HALL
                || k == Kind.ASHEN_HOLD
                || k == Kind.VOID_SPIRE;
    }

    /**
     * residents defaults to an empty list, so a config giving only kind builds the settlement with
     * nobody in it.
     */
    public record Config(Kind kind, List<Resident> residents) implements class_3037 {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                        Kind.CODEC.fieldOf("kind").forGetter(Config::kind),
                        Resident.CODEC.listOf().optionalFieldOf("residents", List.of()).forGetter(Config::residents))
                .apply(i, Config::new));
    }

    @Override
    public boolean method_13151(class_5821<Config> ctx) {
        class_5281 level = ctx.method_33652();
        class_5819 rnd = ctx.method_33654();
        class_2338 origin = ctx.method_33655();
        // Clearing the low four bits rounds down to a multiple of 16 and adding 8 moves to the
        // cell middle, e.g. x 37 gives 32 + 8 = 40, and x -5 gives -16 + 8 = -8.
        int cx = (origin.method_10263() & ~15) + 8;
        int cz = (origin.method_10260() & ~15) + 8;

        class_2338 center = null;
        // dimensions with a ceiling: settle on an open cave floor near the chunk centre
        boolean roofed = level.method_8597().comp_643();
        if (roofed) {
            int[] room = roomSize(ctx.method_33656().kind());
            // Tried in order: the centre, four offsets of 5 along the axes, then four diagonals;
            // the first openFloor result that is not null wins.
            int[][] tries = {
                    {0, 0},
                    {5, 0},
                    {-5, 0},
                    {0, 5},
                    {0, -5},
                    {5, 5},
                    {-5, -5},
                    {5, -5},
                    {-5, 5}
            };
            for (int t = 0; t < tries.length && center == null; t++) {
                center = Scenes.openFloor(
                        level,
                        cx + tries[t][0],
                        cz + tries[t][1],
                        room[0],
                        room[1],
                        0.9f);
            }
            if (center == null) {
                return false;
            }
            // The cleared area is one wider than the footprint searched for, and the anchor height
            // is taken from the chosen floor. Because center is now set, the surface ring loop
            // below does not run.
            Scenes.clearCave(level, center, room[0] + 1, room[1]);
            Scenes.anchor(center.method_10264());
        }
        // otherwise search outward in rings for a surface spot
        outer:
        for (int r = 0; r <= 4 && center == null; r++) {
            // Ring r holds only the columns whose larger of |dx| and |dz| equals r, giving 1, 8,
            // 16, 24 and 32 columns for r 0 to 4. That is 81 columns of a 9 by 9 square, nearest
            // ring first, stopping at the first surface found.
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    center = Scenes.surface(level, cx + dx, cz + dz);
                    if (center != null) {
                        break outer;
                    }
                }
            }
        }
        if (center == null) {
            return false;
        }

        // Random pick among four values through method_10139; it is kept only when Fronts.face
        // returns null.
        class_2350 dir = class_2350.method_10139(rnd.method_43048(4));
        // a front from Fronts overrides the random direction
        class_2350 front =
                Fronts.face(
                        ctx.method_33656().kind().method_15434(),
                        Fronts.surface(
                                level.method_8410().method_14178().method_12129(),
                                level.method_8410().method_14178().method_41248(),
                                level),
                        cx,
                        cz);
        if (front != null) {
            dir = front;
        }
        // Must run before any builder places blocks, so the closing Scenes.settle covers
        // everything placed below.
        Scenes.begin();
        // Set to any value, OPUS_DEBUG enables this log of the kind and chosen centre.
        if (System.getenv("OPUS_DEBUG") != null) {
            Opus.LOG.info("SETTLEPOS {} {} {} {}", ctx.method_33656().kind().method_15434(), center.method_10263(), center.method_10264(), center.method_10260());
        }
        class_2338 heart = center; // where heart residents are placed
        class_2338 yard = center;
        class_2338 gate = null; // where paths end when set; otherwise the yard
        boolean inside = false; // residents are placed indoors
        int range; // how far from the yard residents are placed and wander
        // Village kinds keep heart at center; the other builders return it. For DWARF_HOLD the
        // yard is 5 blocks past the returned heart along dir and the gate 19 past center.
        // DWARF_DEEP_FORGE gives up when its builder returns null.
        switch (ctx.method_33656().kind()) {
            case FARM_HAMLET -> {
                Villages.farmHamlet(level, rnd, center, dir);
                range = 20;
            }
            case WAR_CAMP -> {
                Villages.warCamp(level, rnd, center, dir);
                range = 12;
            }
            case ELF_CAMP -> {
                Villages.elfCamp(level, rnd, center, dir);
                range = 14;
            }
            case HERDER_CAMP -> {
                Villages.herderCamp(level, rnd, center, dir);
                range = 16;
            }
            case TRADING_POST -> {
                Villages.tradingPost(level, rnd, center, dir);
                range = 14;
            }
            case BARROW_KEEP -> {
                heart = Capitals.barrowKeep(level, rnd, center, dir);
                range = 12;
            }
            case TUSK_STRONGHOLD -> {
                heart = Capitals.tuskStronghold(level, rnd, center, dir);
                range = 14;
            }
            case ELF_GROVE -> {
                heart = Capitals.elfGrove(level, rnd, center, dir);
                range = 14;
            }
            case GUILD_HALL -> {
                heart = Capitals.guildHall(level, rnd, center, dir);
                range = 12;
            }
            case ASHEN_HOLD -> {
                heart = Capitals.ashenHold(level, rnd, center, dir);
                range = 12;
            }
            case VOID_SPIRE -> {
                heart = Capitals.voidSpire(level, rnd, center, dir);
                range = 12;
            }
            case BANDIT_HIDEOUT -> {
                heart = Outposts.banditHideout(level, rnd, center, dir);
                range = 9;
            }
            case BARROW_OUTPOST -> {
                heart = Outposts.barrowOutpost(level, rnd, center, dir);
                range = 11;
            }
            case LUMBER_CAMP -> {
                heart = Outposts.lumberCamp(level, rnd, center, dir);
                range = 14;
            }
            case ELF_SHRINE -> {
                heart = Outposts.elfShrine(level, rnd, center, dir);
                range = 8;
            }
            case ASHEN_FORGE -> {
                heart = Outposts.ashenForge(level, rnd, center, dir);
                range = 8;
            }
            case DWARF_FORGE -> {
                heart = Dwarves.forge(level, rnd, center, dir);
                yard = center.method_10079(dir, 6);
                range = 12;
            }
            case DWARF_HOLD -> {
                heart = Dwarves.hold(level, rnd, center, dir);
                yard = heart.method_10079(dir, 5);
                gate = center.method_10079(dir, 19);
                inside = true;
                range = 14;
            }
            case DWARF_MINE -> {
                heart = Dwarves.mine(level, rnd, center, dir);
                yard = heart;
                gate = center.method_10079(dir, 19);
                inside = true;
                range = 12;
            }
            case DWARF_DEEP_FORGE -> {
                heart = Dwarves.deepForge(level, rnd, center, dir);
                if (heart == null) {
                    return false;
                }
                yard = heart;
                inside = true;
                range = 10;
            }
            // No current constant reaches here; it still clears the anchor so a later placement
            // does not inherit a cave height.
            default -> {
                Scenes.anchor(null);
                return false;
            }
        }
        for (Resident r : ctx.method_33656().residents()) {
            // A resident naming a mod that is not loaded spawns nobody; one with no mod always
            // counts.
            if (r.mod().isPresent() && !ModList.get().isLoaded(r.mod().get())) {
                continue;
            }
            // With min 2 and max 4 the draw is 2 + a value from 0 to 2, so 2, 3 or 4; with min >=
            // max it is just min.
            int n = r.min() >= r.max() ? r.min() : r.min() + rnd.method_43048(r.max() - r.min() + 1);
            double scaled = n * (double) OpusConfig.RESIDENTS.get(); // config multiplier; the fraction is a chance of one more
            // The whole part is kept and the fraction becomes a chance of one more: 3 residents at
            // a multiplier of 0.5 give 1.5, so 1, plus 1 more half the time.
            n = (int) scaled + (rnd.method_43058() < scaled - (int) scaled ? 1 : 0);
            for (int k = 0; k < n; k++) {
                if (r.heart()) {
                    // Heart residents get range 5, which in resident() narrows the search to a 3
                    // by 3 patch and allows falling back to the heart cell itself.
                    resident(level, rnd, heart, r.role(), 5, false);
                } else {
                    resident(level, rnd, yard, r.role(), range, inside);
                }
            }
        }
        // paths from the road entries to the gate, or the yard when there is none
        if (paths(ctx.method_33656().kind())) {
            // Road entries are looked up for the chunk containing center, not the origin's chunk.
            var caps = new class_1923(center);
            for (class_2338 end : (List<class_2338>) (List) RoadsApi.entries(level.method_8410(), caps)) {
                // Every entry gets its own path, so two entries give two paths meeting at the same
                // end.
                Scenes.path(level, rnd, end, gate != null ? gate : yard);
            }
        }
        // Settle.box covers 81 by 51 by 81 blocks, from 10 below to 40 above center, and clears
        // the positions kept through Settle.keep once it finishes.
        Scenes.tidy(level, center, 19);
        Settle.box(level, center.method_10069(-40, -10, -40), center.method_10069(40, 40, 40));
        if (System.getenv("OPUS_DEBUG") != null) {
            // Also logs the heart, the yard and dir's method_10144 value cast to int, for checking
            // layout against the facing.
            Opus.LOG.info("SETTLEVIEW {} {} {} {} {} {} {} {}", ctx.method_33656().kind().method_15434(),
                    heart.method_10263(),
                    heart.method_10264(),
                    heart.method_10260(),
                    yard.method_10263(),
                    yard.method_10264(),
                    yard.method_10260(),
                    (int) dir.method_10144());
        }
        // Runs after Settle.box; the anchor is reset only after this, on the successful path.
        Scenes.settle(level);
        Scenes.anchor(null);
        SceneLog.note(level, ctx.method_33656().kind().method_15434(), center);
        return true;
    }

    /** The cave-floor footprint a kind needs, as passed to Scenes.openFloor. */
    private static int[] roomSize(Kind k) {
        return switch (k) {
            case ASHEN_HOLD -> new int[] {10, 6};
            case ASHEN_FORGE -> new int[] {8, 7};
            default -> new int[] {8, 5};
        };
    }

    /** Which kinds get paths from the nearby road entries. */
    private static boolean paths(Kind k) {
        // Seven kinds get no paths: the barrow keep, ashen hold, void spire, bandit hideout, elf
        // shrine, ashen forge and deep forge.
        return switch (k) {
            case FARM_HAMLET, WAR_CAMP, ELF_CAMP, HERDER_CAMP, TRADING_POST, TUSK_STRONGHOLD, ELF_GROVE,
                            GUILD_HALL, BARROW_OUTPOST, LUMBER_CAMP, DWARF_FORGE, DWARF_HOLD, DWARF_MINE -> true;
            default -> false;
        };
    }

    /**
     * Overload used by resident(); true when the block under g passes method_26206 for its
     * field_11036 face.
     */
    private static boolean floor(class_5281 level, class_2338 g) {
        class_2338 b = g.method_10074();
        return level.method_8320(b).method_26206(level, b, class_2350.field_11036);
    }

    /** Spawns one resident near c, on a clear spot with a floor. */
    private static void resident(
            class_5281 level, class_5819 rnd, class_2338 c, class_2960 role, int range, boolean inside) {
        // Indoor placement gets 40 attempts and outdoor placement 12, ending early at the first
        // accepted spot.
        class_2338 at = null;
        for (int t = 0;
                t < (inside ? 40 : 12) && at == null;
                t++) {
            // The half-width of the square searched: 1 for heart residents (3 by 3), 6 indoors (13
            // by 13), otherwise 4 (9 by 9). range only picks the size here; the full range is used
            // for setHome.
            int span = range <= 5 ? 1 : (inside ? 6 : 4);
            class_2338 spot =
                    c.method_10069(
                            rnd.method_43048(2 * span + 1) - span, 0, rnd.method_43048(2 * span + 1) - span);
            // outdoors, fall back to the surface at that column
            if (!Scenes.clear(level, spot) || !Scenes.clear(level, spot.method_10084()) || !floor(level, spot)) {
                // Only outdoor yard residents retry at that column's surface; indoors or at the
                // heart, a failed spot ends this attempt.
                spot = range > 5 && !inside ? Scenes.surface(level, spot.method_10263(), spot.method_10260()) : null;
            }
            if (spot != null
                    && Scenes.clear(level, spot)
                    && Scenes.clear(level, spot.method_10084())
                    && floor(level, spot)) {
                at = spot;
            }
        }
        // The heart cell is accepted after a clear check alone, without the head-room or floor
        // checks.
        if (at == null && range <= 5 && Scenes.clear(level, c)) {
            at = c;
        }
        if (at == null) {
            return;
        }
        // When creation gives null, this resident is skipped and nothing is spawned.
        Folk folk = OpusEntities.FOLK.get().method_5883(level.method_8410(), class_3730.field_16471);
        if (folk == null) {
            return;
        }
        folk.setRole(role);
        // Centred in the block with a random yaw scaled up to a full turn, and pitch 0.
        folk.method_5808(
                at.method_10263() + 0.5,
                at.method_10264(),
                at.method_10260() + 0.5,
                rnd.method_43057() * 360f,
                0);
        // The yaw the entity ended up with is copied into all four fields, so head and body start
        // facing the same way.
        float yaw = folk.method_36454();
        folk.field_6220 = yaw;
        folk.field_6283 = yaw;
        folk.field_6259 = yaw; // no spawn-interpolation twist
        folk.field_6241 = yaw;
        // Home is the yard or heart passed in, not the spawn spot, so wandering is measured from
        // the settlement's centre.
        folk.setHome(c, range);
        // Initialised before being added to the level on the next line.
        folk.method_5943(level, level.method_8404(at), class_3730.field_16474, null);
        level.method_30771(folk);
    }

    /** Spawns a captive in a cage, empty-handed and wounded. */
    static void captive(class_5281 level, class_5819 rnd, class_2338 cage) {
        // Farmer appears twice, giving it a one-in-two chance; merchant and elf_druid get one in
        // four each.
        String[] who = {
                "farmer", "farmer", "merchant", "elf_druid"
        }; // soft folk, not soldiers
        Folk folk = OpusEntities.FOLK.get().method_5883(level.method_8410(), class_3730.field_16471);
        if (folk == null) {
            return;
        }
        // Roles are looked up under the remains namespace.
        folk.setRole(class_2960.method_60655("remains", who[rnd.method_43048(who.length)]));
        folk.method_5808(cage.method_10263() + 0.5, cage.method_10264(), cage.method_10260() + 0.5, rnd.method_43057() * 360f, 0);
        float yaw = folk.method_36454();
        folk.field_6220 = yaw;
        folk.field_6283 = yaw;
        folk.field_6259 = yaw;
        folk.field_6241 = yaw;
        folk.method_5943(level, level.method_8404(cage), class_3730.field_16474, null);
        folk.method_5673(class_1304.field_6173, class_1799.field_8037); // empty hands
        folk.method_5673(class_1304.field_6171, class_1799.field_8037);
        folk.method_6033(folk.method_6063() * 0.6f); // 60% health
        // Unlike residents, captives get no setHome; the cage position is passed to setCaptive
        // instead.
        folk.setCaptive(true, cage);
        level.method_30771(folk);
    }

    /** The surface at p, or p at c's height when there is no surface. */
    static class_2338 at(class_5281 level, class_2338 c, class_2338 p) {
        // When surface finds nothing, p's column is used at c's height, so the result is never
        // null.
        class_2338 g = Scenes.surface(level, p.method_10263(), p.method_10260());
        return g == null ? new class_2338(p.method_10263(), c.method_10264(), p.method_10260()) : g;
    }

    /** Lays a floor of the given state around mid below height y, with footing under it and four clear blocks above. */
    static void floor(
            class_5281 level, class_2338 mid, class_2350 d, int halfD, int halfW, int y, class_2680 state) {
        // Covers 2*halfD+1 steps along d by 2*halfW+1 across, e.g. halfD 2 and halfW 1 give 15
        // columns. Each column gets state at y-1 with footing under it, and the cells from y to
        // y+3 are cleared only where they are not already air.
        class_2350 across = d.method_10170();
        for (int i = -halfD; i <= halfD; i++) {
            for (int j = -halfW; j <= halfW; j++) {
                class_2338 p = mid.method_10079(d, i).method_10079(across, j);
                class_2338 f = new class_2338(p.method_10263(), y - 1, p.method_10260());
                Scenes.put(level, f, state);
                Scenes.footing(level, f, class_2246.field_10566.method_9564(), 4);
                for (int h = 0; h < 4; h++) {
                    class_2338 up = new class_2338(p.method_10263(), y + h, p.method_10260());
                    if (!level.method_8320(up).method_26215()) {
                        Scenes.put(level, up, class_2246.field_10124.method_9564());
                    }
                }
            }
        }
    }

    /** A tent; built by Villages. */
    static void tent(class_5281 level, class_2338 start, class_2350 open, class_2680 cloth) {
        // Delegates with the same arguments.
        Villages.tent(level, start, open, cloth);
    }

    /** A campfire facing d, lit or not. */
    static void fire(class_5281 level, class_2338 c, class_2350 d, boolean lit) {
        // Both properties are set on the same state, so a single put places the campfire already
        // lit or unlit and facing d.
        Scenes.put(level, c, class_2246.field_17350.method_9564()
                .method_11657(class_3922.field_17352, lit)
                .method_11657(class_3922.field_17564, d));
    }

    /** A post with a lantern on top, placed only where both cells are clear. */
    static void lamp(class_5281 level, class_2338 g, class_2680 post) {
        // Both the post cell and the lantern cell above must be clear, otherwise neither block is
        // placed.
        if (!Scenes.clear(level, g) || !Scenes.clear(level, g.method_10084())) {
            return;
        }
        Scenes.put(level, g, post);
        Scenes.put(level, g.method_10084(), class_2246.field_16541.method_9564());
    }
}

/*
 * Places one settlement scene per call. It finds a surface anchor near the middle of the origin's
 * chunk, picks a random facing and builds the configured kind through Villages, Capitals or
 * Outposts. It then spawns residents homed either to that anchor or to the heart the builder
 * returns. Scenes.begin runs before the build, and Scenes.tidy, Scenes.settle and SceneLog.note
 * run after the residents, so all writes fall between them. The static helpers below are small
 * building aids for scene code in this package.
 */
package dev.jonas.remains.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.Edition;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.RemainsEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/**
 * Stamps one settlement scene of the configured kind near the chunk centre and
 * populates it with residents. Kinds the current {@link Edition} hasn't built place nothing.
 */
public class SettlementFeature extends Feature<SettlementFeature.Config> {

    /**
     * Hands Config.CODEC to Feature so feature configs in data decode into a kind plus its
     * resident list.
     */
    public SettlementFeature() {
        super(Config.CODEC);
    }

    public enum Kind implements StringRepresentable {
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
        ASHEN_FORGE("ashen_forge");

        /**
         * Decoding matches the serialized names, so "war_camp" in data yields WAR_CAMP.
         */
        public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** One class of resident to populate the site with, by role; heart residents spawn at the site's heart. */
    public record Resident(ResourceLocation role, int min, int max, boolean heart) {
        /**
         * min and max each default to 1 and must lie in 0..16; the codec does not require min <=
         * max, and place treats min >= max as exactly min.
         */
        public static final Codec<Resident> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.CODEC.fieldOf("role").forGetter(Resident::role),
                Codec.intRange(0, 16).optionalFieldOf("min", 1).forGetter(Resident::min),
                Codec.intRange(0, 16).optionalFieldOf("max", 1).forGetter(Resident::max),
                Codec.BOOL.optionalFieldOf("heart", false).forGetter(Resident::heart)
        ).apply(i, Resident::new));
    }

    /** The unique strongholds. */
    public static boolean capital(Kind k) {
        // Exactly these six kinds are capitals; every village and outpost kind falls through to
        // false.
        return k == Kind.BARROW_KEEP || k == Kind.TUSK_STRONGHOLD || k == Kind.ELF_GROVE
                || k == Kind.GUILD_HALL || k == Kind.ASHEN_HOLD || k == Kind.VOID_SPIRE;
    }

    /** Capitals follow the bosses flag; every other site follows the living world. */
    public static boolean built(Kind k) {
        return capital(k) ? Edition.bosses() : Edition.living();
    }

    public record Config(Kind kind, List<Resident> residents) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Kind.CODEC.fieldOf("kind").forGetter(Config::kind),
                Resident.CODEC.listOf().optionalFieldOf("residents", List.of()).forGetter(Config::residents)
        ).apply(i, Config::new));
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        // Returning before any level access leaves the chunk untouched for kinds this edition does
        // not build.
        if (!built(ctx.config().kind())) return false;
        WorldGenLevel level = ctx.level();
        RandomSource rnd = ctx.random();
        BlockPos o = ctx.origin();
        // Masking with ~15 snaps to the chunk's lowest x, and +8 gives its middle; with two's
        // complement, x = -5 gives -16 + 8 = -8, so negative coordinates land in the right chunk.
        int cx = (o.getX() & ~15) + 8;
        int cz = (o.getZ() & ~15) + 8;

        // Anchor on the first surface found around the chunk centre, ring by ring (up to 4 blocks out).
        BlockPos c = null;
        // Ring r tests only cells whose larger offset is exactly r: r = 0 is the centre, r = 1 its
        // eight neighbours, up to a 9 by 9 square. The c == null guards stop all three loops at
        // the first hit.
        for (int r = 0; r <= 4 && c == null; r++)
            for (int dx = -r; dx <= r && c == null; dx++)
                for (int dz = -r; dz <= r && c == null; dz++)
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == r)
                        c = Scenes.surface(level, cx + dx, cz + dz);
        // No surface anywhere in that square means nothing is built.
        if (c == null) return false;
        // from2DDataValue maps 0..3 onto the four horizontal directions.
        Direction d = Direction.from2DDataValue(rnd.nextInt(4));
        Scenes.begin();

        // Build the scene; capitals and outposts return their heart, range bounds where residents go.
        int range;
        // Village builders return nothing, so for them the heart stays at the anchor.
        BlockPos heart = c;
        switch (ctx.config().kind()) {
            case FARM_HAMLET -> { Villages.farmHamlet(level, rnd, c, d); range = 20; }
            case WAR_CAMP -> { Villages.warCamp(level, rnd, c, d); range = 12; }
            case ELF_CAMP -> { Villages.elfCamp(level, rnd, c, d); range = 14; }
            case HERDER_CAMP -> { Villages.herderCamp(level, rnd, c, d); range = 16; }
            case TRADING_POST -> { Villages.tradingPost(level, rnd, c, d); range = 14; }
            case BARROW_KEEP     -> { heart = Capitals.barrowKeep(level, rnd, c, d);     range = 12; }
            case TUSK_STRONGHOLD -> { heart = Capitals.tuskStronghold(level, rnd, c, d); range = 14; }
            case ELF_GROVE       -> { heart = Capitals.elfGrove(level, rnd, c, d);       range = 14; }
            case GUILD_HALL      -> { heart = Capitals.guildHall(level, rnd, c, d);      range = 12; }
            case ASHEN_HOLD      -> { heart = Capitals.ashenHold(level, rnd, c, d);      range = 12; }
            case VOID_SPIRE      -> { heart = Capitals.voidSpire(level, rnd, c, d);      range = 12; }
            case BANDIT_HIDEOUT  -> { heart = Outposts.banditHideout(level, rnd, c, d); range = 9; }
            case BARROW_OUTPOST  -> { heart = Outposts.barrowOutpost(level, rnd, c, d); range = 11; }
            case LUMBER_CAMP     -> { heart = Outposts.lumberCamp(level, rnd, c, d);    range = 14; }
            case ELF_SHRINE      -> { heart = Outposts.elfShrine(level, rnd, c, d);     range = 8; }
            case ASHEN_FORGE     -> { heart = Outposts.ashenForge(level, rnd, c, d);    range = 8; }
            // Every current kind has its own case; this branch keeps range definitely assigned for
            // the compiler.
            default -> { return false; }
        }

        // Between min and max residents of each configured role.
        for (Resident r : ctx.config().residents()) {
            // With min 2 and max 5, nextInt(4) gives 0..3, so n is 2..5; with min 3 and max 1, n
            // is 3.
            int n = r.min() >= r.max() ? r.min() : r.min() + rnd.nextInt(r.max() - r.min() + 1);
            for (int k = 0; k < n; k++) {
                if (r.heart()) {
                    // Heart residents stay close around the heart.
                    resident(level, rnd, heart, r.role(), 5);
                } else {
                    // Non-heart residents scatter around the anchor, not the heart, and use the
                    // kind's range.
                    resident(level, rnd, c, r.role(), range);
                }
            }
        }

        // The tidy radius is 19 around the anchor for every kind, whatever its range.
        Scenes.tidy(level, c, 19);
        Scenes.settle(level);
        // Logs the kind's serialized name at the anchor.
        SceneLog.note(level, ctx.config().kind().getSerializedName(), c);
        return true;
    }

    /** Drops one role-bearing denizen at a random clear spot on the site, homed to c within range. */
    private static void resident(WorldGenLevel level, RandomSource rnd, BlockPos c, ResourceLocation role, int range) {
        BlockPos at = null;
        // At most 12 tries. Only heart calls pass range 5 or less, so s is 1 for them (offsets
        // -1..1) and 4 for all others (offsets -4..4), whatever their range.
        for (int t = 0; t < 12 && at == null; t++) {
            int s = range <= 5 ? 1 : 4;   // heart: stay next to the centre
            BlockPos g = c.offset(rnd.nextInt(2 * s + 1) - s, 0, rnd.nextInt(2 * s + 1) - s);
            // A spot needs two clear blocks over a non-air block. When that fails, heart tries are
            // dropped, while others fall back to the column's surface, which then only has to pass
            // the two-clear check.
            if (!Scenes.clear(level, g) || !Scenes.clear(level, g.above()) || level.getBlockState(g.below()).isAir())
                g = range <= 5 ? null : Scenes.surface(level, g.getX(), g.getZ());
            if (g != null && Scenes.clear(level, g) && Scenes.clear(level, g.above()))
                at = g;
        }
        // A heart resident with no spot stands on the centre itself if it is clear; other
        // residents are simply skipped.
        if (at == null && range <= 5 && Scenes.clear(level, c)) at = c;
        if (at == null) return;
        Folk folk = RemainsEntities.FOLK.get().create(level.getLevel());
        // create can return null, and then this resident is not spawned.
        if (folk == null) return;
        folk.setRole(role);
        folk.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, rnd.nextFloat() * 360, 0);
        // Home is the centre the caller passed (heart or anchor), with the same range that bounded
        // placement.
        folk.setHome(c, range);
        // Spawn setup runs with the STRUCTURE reason before the entity is added to the level.
        folk.finalizeSpawn(level, level.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        level.addFreshEntityWithPassengers(folk);
    }

    // surface at p's column, or p at c's height where there is none
    static BlockPos at(WorldGenLevel level, BlockPos c, BlockPos p) {
        BlockPos g = Scenes.surface(level, p.getX(), p.getZ());
        // A bare column keeps p's x and z and takes c's height; for example, p (10, 70, 3) with c
        // at y 64 gives (10, 64, 3).
        return g == null ? new BlockPos(p.getX(), c.getY(), p.getZ()) : g;
    }

    /**
     * One flat floor of the given state at y - 1 over the rectangle around mid,
     * with dirt footing below it and four blocks cleared above it.
     */
    static void floor(WorldGenLevel level, BlockPos mid, Direction d, int halfD, int halfW, int y, BlockState state) {
        // across is clockwise of d, so halfD spans along d and halfW across it; with halfD 2 and
        // halfW 1 the floor is 5 by 3.
        Direction across = d.getClockWise();
        for (int i = -halfD; i <= halfD; i++)
            for (int j = -halfW; j <= halfW; j++) {
                BlockPos p = mid.relative(d, i).relative(across, j);
                // The floor sits at y - 1 so that y is the standing level cleared above it.
                BlockPos f = new BlockPos(p.getX(), y - 1, p.getZ());
                Scenes.put(level, f, state);
                Scenes.footing(level, f, Blocks.DIRT.defaultBlockState(), 4);
                for (int h = 0; h < 4; h++) {
                    BlockPos up = new BlockPos(p.getX(), y + h, p.getZ());
                    // Only blocks that are not air are overwritten.
                    if (!level.getBlockState(up).isAir()) Scenes.put(level, up, Blocks.AIR.defaultBlockState());
                }
            }
    }

    /** Delegates to Villages.tent. */
    static void tent(WorldGenLevel level, BlockPos start, Direction open, BlockState cloth) {
        Villages.tent(level, start, open, cloth);
    }

    /** Campfire facing d, lit or not. */
    static void fire(WorldGenLevel level, BlockPos c, Direction d, boolean lit) {
        // Both LIT and FACING come from the arguments; other campfire properties keep their
        // defaults.
        Scenes.put(level, c, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, lit).setValue(CampfireBlock.FACING, d));
    }

    /** A post with a lantern on top, placed only where both blocks are clear. */
    static void lamp(WorldGenLevel level, BlockPos g, BlockState post) {
        // Both blocks are checked before either is placed, so a lamp is never left half built.
        if (!Scenes.clear(level, g) || !Scenes.clear(level, g.above())) return;
        Scenes.put(level, g, post);
        Scenes.put(level, g.above(), Blocks.LANTERN.defaultBlockState());
    }

}

package dev.jonas.remains.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Edition;
import dev.jonas.remains.Mount;
import dev.jonas.remains.RemainsConfig;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

import org.jetbrains.annotations.Nullable;

/**
 * The old corpses, lying around the world. A place is found on the ground, a body is laid there
 * (or, once in a while, mounted to a wall or hung from above), and blood is spread around it.
 *
 * Everything about them is data: how fresh, how they died, what they wear. A grave may also carry
 * a story tag ({@code story}) that is handed to the body.
 */
public class CorpseFeature extends Feature<CorpseFeature.Config> {

    public CorpseFeature() {
        super(Config.CODEC);
    }

    /** Where the sky has to be over a grave, for it to be drawn. */
    public enum Sky implements StringRepresentable {
        ANY("any"),
        OPEN("open"),
        COVERED("covered");

        private final String name;

        Sky(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** A grave is only laid where any of these blocks lies within the radius. */
    public record Near(TagKey<Block> blocks, int radius) {
        public static final Codec<Near> CODEC = RecordCodecBuilder.create(i -> i.group(
                TagKey.codec(Registries.BLOCK).fieldOf("blocks").forGetter(Near::blocks),
                Codec.intRange(1, 8).optionalFieldOf("radius", 3).forGetter(Near::radius)
        ).apply(i, Near::new));
    }

    /** A grave with a story: the story tag handed to the body, and how often. */
    public record Tale(String where, float chance) {
        public static final Codec<Tale> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("where").forGetter(Tale::where),
                Codec.FLOAT.optionalFieldOf("chance", 0.2f).forGetter(Tale::chance)
        ).apply(i, Tale::new));
    }

    public record Config(int tries,
                         int search,
                         float wallChance,
                         float hangChance,
                         Sky sky,
                         float second,
                         int group,
                         SimpleWeightedRandomList<ResourceLocation> outfits,
                         Optional<ResourceLocation> wallOutfit,
                         Optional<ResourceLocation> hangOutfit,
                         SimpleWeightedRandomList<CorpseStage> stages,
                         SimpleWeightedRandomList<CauseOfDeath> causes,
                         Optional<Near> near,
                         Optional<Tale> story,
                         float blood,
                         float rubble) implements FeatureConfiguration {

        private static final Codec<CorpseStage> STAGE = StringRepresentable.fromEnum(CorpseStage::values);
        private static final Codec<CauseOfDeath> CAUSE = StringRepresentable.fromEnum(CauseOfDeath::values);
        private static final Codec<Sky> SKY = StringRepresentable.fromEnum(Sky::values);

        /**
         * "tries" and "search" are unbounded, and a tries of 0 or below lays nothing. Wall and
         * hang chances default to 0, so mounts stay off unless set. Outfits, stages and causes
         * have no default.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("tries", 8).forGetter(Config::tries),
                Codec.INT.optionalFieldOf("search", 8).forGetter(Config::search),
                Codec.FLOAT.optionalFieldOf("wall_chance", 0f).forGetter(Config::wallChance),
                Codec.FLOAT.optionalFieldOf("hang_chance", 0f).forGetter(Config::hangChance),
                SKY.optionalFieldOf("sky", Sky.ANY).forGetter(Config::sky),
                Codec.FLOAT.optionalFieldOf("second", 0f).forGetter(Config::second),
                Codec.intRange(1, 12).optionalFieldOf("group", 1).forGetter(Config::group),
                SimpleWeightedRandomList.wrappedCodec(ResourceLocation.CODEC).fieldOf("outfits").forGetter(Config::outfits),
                ResourceLocation.CODEC.optionalFieldOf("wall_outfit").forGetter(Config::wallOutfit),
                ResourceLocation.CODEC.optionalFieldOf("hang_outfit").forGetter(Config::hangOutfit),
                SimpleWeightedRandomList.wrappedCodec(STAGE).fieldOf("stages").forGetter(Config::stages),
                SimpleWeightedRandomList.wrappedCodec(CAUSE).fieldOf("causes").forGetter(Config::causes),
                Near.CODEC.optionalFieldOf("near").forGetter(Config::near),
                Tale.CODEC.optionalFieldOf("story").forGetter(Config::story),
                Codec.FLOAT.optionalFieldOf("blood", 0.5f).forGetter(Config::blood),
                Codec.FLOAT.optionalFieldOf("rubble", 0f).forGetter(Config::rubble)
        ).apply(i, Config::new));
    }

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        // Both switches are read before any random draw, so a disabled world takes nothing from
        // the random source.
        if (!RemainsConfig.worldgen() || !Edition.corpses()) return false;

        RandomSource rnd = ctx.random();
        // nextDouble stays below 1, so a density of 0 never places anything and a density of 1 or
        // more always passes.
        if (rnd.nextDouble() >= RemainsConfig.density()) return false;

        Config cfg = ctx.config();
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();

        BlockPos first = lay(level, rnd, cfg, origin);
        if (first == null) return false;

        // Sometimes not one died, but several at once, the others within reach of the first.
        int spread = cfg.group() > 1 ? 11 : 7;
        // Each slot of the group rolls "second" on its own, so even a group of 1 can lay one extra
        // body. Offsets run from -5 to 5 for groups and from -3 to 3 otherwise, and lay adds its
        // own -4 to 4 on top. Extras that fail do not change the result.
        for (int k = 0; k < cfg.group(); k++) {
            if (rnd.nextFloat() < cfg.second()) {
                lay(level, rnd, cfg, first.offset(rnd.nextInt(spread) - spread / 2, 0, rnd.nextInt(spread) - spread / 2));
            }
        }

        return true;
    }

    /**
     * One grave. Returns where it lay, or {@code null} if none of the tries found a place for it.
     */
    @Nullable
    private BlockPos lay(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos around) {
        String where = cfg.story().map(Tale::where).orElse("");
        float story = cfg.story().map(Tale::chance).orElse(0f);

        for (int t = 0; t < cfg.tries(); t++) {
            // Each try moves up to four blocks from the centre on x and z, at the same height.
            BlockPos at = around.offset(rnd.nextInt(9) - 4, 0, rnd.nextInt(9) - 4);
            BlockPos floor = Scenes.ground(level, at, cfg.search());
            if (floor == null) continue;
            if (!sky(level, floor, cfg.sky())) continue;
            if (cfg.near().isPresent() && !near(level, floor, cfg.near().get())) continue;

            Direction facing = Direction.from2DDataValue(rnd.nextInt(4));
            // Empty or zero-weight lists fall back to the given stage and cause.
            CorpseStage stage = pick(cfg.stages(), rnd, CorpseStage.TATTERED);
            CauseOfDeath cause = pick(cfg.causes(), rnd, CauseOfDeath.UNKNOWN);

            // Sometimes the body is not lying in the world, but set into it: hung from above,
            // mounted to a wall.
            if (cfg.wallOutfit().isPresent() && rnd.nextFloat() < cfg.wallChance()) {
                // A failed wall or hang falls through to a floor body in the same try. The random
                // draws for it are spent either way.
                Direction wall = wall(level, floor, rnd);
                if (wall != null && Scenes.body(level, rnd, floor, wall, stage, cause, Mount.WALL,
                        cfg.wallOutfit().get(), null, where, story)) {
                    return floor;
                }
            }
            if (cfg.hangOutfit().isPresent() && rnd.nextFloat() < cfg.hangChance()) {
                BlockPos hook = hanging(level, floor);
                if (hook != null && Scenes.body(level, rnd, hook, facing, stage, cause, Mount.CEILING,
                        cfg.hangOutfit().get(), null, where, story)) {
                    // The hook is returned, not the floor. Extra graves of a group are then
                    // centred on the hanging spot, at its height.
                    return hook;
                }
            }

            // The feet need room to lie in. Then the dice decide the outfit.
            if (!Scenes.clear(level, floor.relative(facing.getOpposite()))) continue;

            // An empty or zero-weight outfit list gives a null outfit, which is passed on as it
            // is.
            ResourceLocation outfit = cfg.outfits().getRandom(rnd).map(WeightedEntry.Wrapper::data).orElse(null);
            if (!Scenes.body(level, rnd, floor, facing, stage, cause, Mount.FLOOR, outfit, null, where, story)) continue;

            // Blood around the body.
            Scenes.bloodAround(level, rnd, floor, facing, stage, cause, cfg.blood());
            // It can lie under a rockfall, too.
            if (cause == CauseOfDeath.CRUSHED && rnd.nextFloat() < cfg.rubble()) {
                rubble(level, rnd, floor, facing);
            }

            return floor;
        }
        return null;
    }

    /** Whether any block of the tag lies within the radius around this spot. */
    private static boolean near(WorldGenLevel level, BlockPos pos, Near near) {
        // The box reaches r out to the sides but only r - 1 up and down. Radius 3 checks 7 × 5 × 7
        // = 245 blocks; radius 1 checks only the spot's own layer.
        int r = near.radius();
        // betweenClosed hands out one reused mutable position. That works here because each one is
        // read at once and never kept.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-r, -(r - 1), -r), pos.offset(r, r - 1, r))) {
            if (level.getBlockState(p).is(near.blocks())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cobblestone and gravel scattered beside the body — the roof came down on this one. Only in
     * clear spots resting on sturdy ground.
     */
    private static void rubble(WorldGenLevel level, RandomSource rnd, BlockPos head, Direction facing) {
        BlockPos feet = head.relative(facing.getOpposite());
        Direction side = rnd.nextBoolean() ? facing.getClockWise() : facing.getCounterClockWise();

        // Order matters here. The last spot sits on the one beside the feet, which is handled
        // earlier in this loop, so that spot decides whether the last one has sturdy ground.
        BlockPos[] spill = {
                head.relative(side),
                feet.relative(side),
                feet.relative(facing.getOpposite()),
                head.relative(side).relative(side),
                feet.relative(side).above(),
        };

        for (int i = 0; i < spill.length; i++) {
            BlockPos p = spill[i];
            if (!Scenes.clear(level, p)) continue;
            // One spot in five stays empty. Of the rest, one in three gets cobblestone and the
            // others gravel.
            if (rnd.nextInt(5) == 0) continue;                      // gaps — not all of it fell
            if (!level.getBlockState(p.below())
                    .isFaceSturdy(level, p.below(), Direction.UP)) continue;

            Scenes.put(level, p, (rnd.nextInt(3) == 0 ? Blocks.COBBLESTONE : Blocks.GRAVEL)
                    .defaultBlockState());
        }
    }

    /** A spot to hang from, at least two blocks above the floor. */
    @Nullable
    private static BlockPos hanging(WorldGenLevel level, BlockPos floor) {
        BlockPos spot = CorpseBlock.hangSpot(level, floor);
        // A missing or lower spot rules out hanging for this try only.
        if (spot == null || spot.getY() < floor.getY() + 2) return null;
        return spot;
    }

    private static boolean sky(WorldGenLevel level, BlockPos pos, Sky want) {
        if (want == Sky.ANY) return true;
        // Open means the WORLD_SURFACE height is at most one above the spot, so no non-air block,
        // leaves or water included, lies over it.
        boolean open = level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()) <= pos.getY() + 1;
        return want == Sky.OPEN ? open : !open;
    }

    /** A solid wall at the back of this spot, if there is one. */
    @Nullable
    private static Direction wall(WorldGenLevel level, BlockPos pos, RandomSource rnd) {
        // Starting at a random side spreads the choice evenly when several walls are sturdy. The
        // result faces away from the wall.
        int turn = rnd.nextInt(4);
        for (int i = 0; i < 4; i++) {
            Direction back = Direction.from2DDataValue((turn + i) % 4);
            BlockPos behind = pos.relative(back);
            if (level.getBlockState(behind).isFaceSturdy(level, behind, back.getOpposite())) {
                return back.getOpposite();
            }
        }
        return null;
    }

    private static <T> T pick(SimpleWeightedRandomList<T> list, RandomSource rnd, T fallback) {
        return list.getRandom(rnd).map(WeightedEntry.Wrapper::data).orElse(fallback);
    }
}

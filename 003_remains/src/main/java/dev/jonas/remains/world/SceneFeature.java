/*
 * Builds one death scene per successful placement during world generation. place checks the global
 * switches, makes a density roll and looks for an existing corpse within ROOM blocks, then hands
 * the chosen kind to its builder. Each builder finds ground, lays down blocks relative to a
 * surface point and a random facing, and puts bodies down through Scenes.lay, Scenes.body or the
 * shared scatter helper. Most builders keep a told flag: once a body comes back carrying a story,
 * every later body in that scene gets a story chance of zero. Scenes.begin always runs before a
 * builder, while tidy, settle and the scene log run only after the builder returns true.
 */
package dev.jonas.remains.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Edition;
import dev.jonas.remains.Mount;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

import org.jetbrains.annotations.Nullable;

/**
 * Builds a whole death-scene out of the Remains' own pieces — campsites, execution crosses,
 * gallows, grave rows and more. Every scene spawns <em>several</em> bodies, each with its own
 * {@link dev.jonas.remains.CauseOfDeath}.
 */
public class SceneFeature extends Feature<SceneFeature.Config> {

    /**
     * Hands the config codec to Feature, so that this feature's worldgen data decodes into a
     * Config.
     */
    public SceneFeature() {
        super(Config.CODEC);
    }

    /**
     * The layouts place can build, one builder each in place's switch. The serialized name is what
     * the codec reads from the kind field. It is also what logName and Config.place fall back on.
     */
    public enum Kind implements StringRepresentable {
        CAMP("camp"), CROSS("cross"), GALLOWS("gallows"), HANGING_TREE("hanging_tree"),
        GRAVES("graves"), CASTLE("castle"), GREAT_BATTLE("great_battle"),
        SHIPWRECK("shipwreck"), CARAVAN("caravan"), HAMLET("hamlet");

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        /**
         * Lower-case name that StringRepresentable.fromEnum uses both to decode and to encode the
         * kind.
         */
        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /** Whose dead lie here — swaps materials, outfits and some details of the scene. */
    public enum Style implements StringRepresentable {
        /**
         * The style picks the Kit and the faction of camp banners. It also supplies the loot table
         * suffix and the sign translation segment. For example, ELF leads to
         * remains:chests/camp_elf and to sign.remains.cross.elf.1.
         */
        HUMAN("human"), ELF("elf"), ORC("orc");

        private final String name;

        Style(String name) {
            this.name = name;
        }

        @Override
        public String getSerializedName() {
            return name;
        }
    }

    /**
     * What to build.
     *
     * @param kind     the layout
     * @param style    materials, outfits, carpets
     * @param min/max  how many bodies to scatter
     * @param victims  who they were — weighted pool of outfit ids
     * @param foes     who did it, where the kind has an enemy; empty for kinds without one
     * @param foeChance chance each placed body is an enemy rather than a victim
     * @param stages   weighted decay stages
     * @param causes   weighted causes of death
     * @param story    chance a placed body carries a story
     * @param where    place name passed to the bodies (defaults to the kind)
     * @param sign     chance the scene gets a flanking sign
     * @param blood    chance of blood around a body
     */
    public record Config(
            Kind kind,
            Style style,
            int min,
            int max,
            SimpleWeightedRandomList<ResourceLocation> victims,
            SimpleWeightedRandomList<ResourceLocation> foes,
            float foeChance,
            SimpleWeightedRandomList<CorpseStage> stages,
            SimpleWeightedRandomList<CauseOfDeath> causes,
            float story,
            Optional<String> where,
            float sign,
            float blood
    ) implements FeatureConfiguration {

        /**
         * Decay stages and causes decode by their serialized enum names, so they can be the
         * entries of the weighted lists below.
         */
        private static final Codec<CorpseStage> STAGE = StringRepresentable.fromEnum(CorpseStage::values);
        private static final Codec<CauseOfDeath> CAUSE = StringRepresentable.fromEnum(CauseOfDeath::values);

        /**
         * Only kind, victims, stages and causes are required. Missing fields default to human
         * style, min 1, max 3, no foes, foe chance 0, story 0.3, sign 0.7 and blood 0.6. min and
         * max are each limited to 1 through 40; count copes with min above max.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                StringRepresentable.fromEnum(Kind::values).fieldOf("kind").forGetter(Config::kind),
                StringRepresentable.fromEnum(Style::values).optionalFieldOf("style", Style.HUMAN).forGetter(Config::style),
                Codec.intRange(1, 40).optionalFieldOf("min", 1).forGetter(Config::min),
                Codec.intRange(1, 40).optionalFieldOf("max", 3).forGetter(Config::max),
                SimpleWeightedRandomList.wrappedCodec(ResourceLocation.CODEC).fieldOf("victims").forGetter(Config::victims),
                SimpleWeightedRandomList.wrappedCodec(ResourceLocation.CODEC).optionalFieldOf("foes", SimpleWeightedRandomList.empty()).forGetter(Config::foes),
                Codec.FLOAT.optionalFieldOf("foe_chance", 0f).forGetter(Config::foeChance),
                SimpleWeightedRandomList.wrappedCodec(STAGE).fieldOf("stages").forGetter(Config::stages),
                SimpleWeightedRandomList.wrappedCodec(CAUSE).fieldOf("causes").forGetter(Config::causes),
                Codec.FLOAT.optionalFieldOf("story", 0.3f).forGetter(Config::story),
                Codec.STRING.optionalFieldOf("where").forGetter(Config::where),
                Codec.FLOAT.optionalFieldOf("sign", 0.7f).forGetter(Config::sign),
                Codec.FLOAT.optionalFieldOf("blood", 0.6f).forGetter(Config::blood)
        ).apply(i, Config::new));

        /**
         * Place name handed to every body: the configured where, or else the kind's serialized
         * name, such as great_battle.
         */
        String place() {
            return where.orElse(kind.getSerializedName());
        }

        /**
         * Picks a body count from min to max inclusive. With min 2 and max 5 this is 2 +
         * nextInt(4), giving 2 to 5. When max is not above min, for example min 4 and max 2, it
         * returns min without drawing a random number.
         */
        int count(RandomSource rnd) {
            return max <= min ? min : min + rnd.nextInt(max - min + 1);
        }
    }

    // Stock crucifixion poses, one picked per body.
    private static ResourceLocation pose(String name) {
        // Every pose lives in the remains namespace, so the name crucified becomes
        // remains:crucified.
        return ResourceLocation.fromNamespaceAndPath("remains", name);
    }

    /**
     * crosses picks one of these three uniformly for each body and passes it to Scenes.lay as the
     * pose.
     */
    private static final ResourceLocation[] CRUCIFIED = {
            pose("crucified"), pose("crucified_slumped"), pose("crucified_head_back")
    };

    /**
     * Radius that crowded scans for existing corpses. ROOM + 1, that is 15, is the radius passed
     * to Scenes.tidy after a scene succeeds and to Scenes.clearTrees by hamlet.
     */
    private static final int ROOM = 14;

    @Override
    public boolean place(FeaturePlaceContext<Config> ctx) {
        // With either switch off, nothing is built and the placement reports failure.
        if (!RemainsConfig.worldgen() || !Edition.corpses()) return false;
        // One random source drives every choice in the scene. For the density roll, a density of
        // 0.25 means nextDouble lands below it a quarter of the time, so three passes in four stop
        // before any block is touched.
        RandomSource rnd = ctx.random();
        // Density thins the whole pass, not individual bodies: a sparse world has fewer scenes.
        if (rnd.nextDouble() >= RemainsConfig.density()) return false;

        Config cfg = ctx.config();
        WorldGenLevel level = ctx.level();
        BlockPos o = ctx.origin();

        // The crowding test runs before anything is built, so a rejected origin leaves the world
        // unchanged.
        if (crowded(level, o)) return false;

        // begin must come before the builder. tidy and settle follow only when the builder returns
        // true.
        Scenes.begin();
        // Every builder gets the raw origin. castle, greatBattle, shipwreck and hamlet snap it to
        // the chunk middle themselves through centre.
        boolean ok = switch (cfg.kind()) {
            case CAMP -> camp(level, rnd, cfg, o);
            case CROSS -> crosses(level, rnd, cfg, o);
            case GALLOWS -> gallows(level, rnd, cfg, o);
            case HANGING_TREE -> hangingTree(level, rnd, cfg, o);
            case GRAVES -> graves(level, rnd, cfg, o);
            case CASTLE -> castle(level, rnd, cfg, o);
            case GREAT_BATTLE -> greatBattle(level, rnd, cfg, o);
            case SHIPWRECK -> shipwreck(level, rnd, cfg, o);
            case CARAVAN -> caravan(level, rnd, cfg, o);
            case HAMLET -> hamlet(level, rnd, cfg, o);
        };
        if (ok) {
            // Tidy reaches one block past the crowding radius, 15 blocks around the origin.
            Scenes.tidy(level, o, ROOM + 1);
            Scenes.settle(level);
        }
        // Logged at the ground above the origin, and only once the scene actually took.
        if (ok) {
            // When no surface is found above the origin, the raw origin is logged instead.
            BlockPos ground = Scenes.surface(level, o.getX(), o.getZ());
            SceneLog.note(level, logName(cfg), ground != null ? ground : o);
        }
        return ok;
    }

    /**
     * The identifier a scene is logged under: the kind, plus the style for camps, crosses and
     * graves.
     */
    public static String logName(Config cfg) {
        // A camp in elf style is logged as camp_elf, and a castle simply as castle. The other
        // seven kinds leave the style out even though their config carries one.
        return switch (cfg.kind()) {
            case CAMP, CROSS, GRAVES -> cfg.kind().getSerializedName() + "_" + cfg.style().getSerializedName();
            default -> cfg.kind().getSerializedName();
        };
    }

    /**
     * Maps a style to the banner faction of its own standards: human to BARROW, elf to ELVES, orc
     * to TUSK. Only camp uses this; castle and greatBattle name their factions directly.
     */
    private static Banners.Faction faction(Style style) {
        return switch (style) {
            case HUMAN -> Banners.Faction.BARROW;
            case ELF -> Banners.Faction.ELVES;
            case ORC -> Banners.Faction.TUSK;
        };
    }

    /** True when a corpse already lies within {@link #ROOM} blocks of the origin. */
    private static boolean crowded(WorldGenLevel level, BlockPos origin) {
        // Samples every second column from -14 to +14 on both axes, 15 by 15 = 225 columns. In
        // each column it reads eleven heights, from three below to seven above the heightmap top,
        // and stops at the first corpse block. The heightmap ignores leaves, so the window takes
        // in bodies lying under trees and bodies hung a few blocks up.
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -ROOM; dx <= ROOM; dx += 2) {
            for (int dz = -ROOM; dz <= ROOM; dz += 2) {
                int x = origin.getX() + dx;
                int z = origin.getZ() + dz;
                int top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                for (int y = top - 3; y <= top + 7; y++) {
                    if (level.getBlockState(p.set(x, y, z)).is(RemainsBlocks.CORPSE.get())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The blocks a style builds with. */
    private record Kit(BlockState cloth, BlockState log, BlockState fence, BlockState bedroll, BlockState sign) {
    }

    /**
     * Human builds with white wool, spruce and red carpet; elf with green wool, birch and lime
     * carpet; orc with brown wool, dark oak and brown carpet. The fence is used only for the orc
     * skull stake, and the bedroll only in camp tents.
     */
    private static Kit kit(Style style) {
        return switch (style) {
            case HUMAN -> new Kit(Blocks.WHITE_WOOL.defaultBlockState(), Blocks.SPRUCE_LOG.defaultBlockState(),
                    Blocks.SPRUCE_FENCE.defaultBlockState(), Blocks.RED_CARPET.defaultBlockState(),
                    Blocks.SPRUCE_SIGN.defaultBlockState());
            case ELF -> new Kit(Blocks.GREEN_WOOL.defaultBlockState(), Blocks.BIRCH_LOG.defaultBlockState(),
                    Blocks.BIRCH_FENCE.defaultBlockState(), Blocks.LIME_CARPET.defaultBlockState(),
                    Blocks.BIRCH_SIGN.defaultBlockState());
            case ORC -> new Kit(Blocks.BROWN_WOOL.defaultBlockState(), Blocks.DARK_OAK_LOG.defaultBlockState(),
                    Blocks.DARK_OAK_FENCE.defaultBlockState(), Blocks.BROWN_CARPET.defaultBlockState(),
                    Blocks.DARK_OAK_SIGN.defaultBlockState());
        };
    }

    /**
     * Lays a log along the given axis. A state without the pillar AXIS property comes back
     * unchanged, so callers can pass any block.
     */
    private static BlockState along(BlockState log, Direction.Axis axis) {
        return log.hasProperty(RotatedPillarBlock.AXIS) ? log.setValue(RotatedPillarBlock.AXIS, axis) : log;
    }

    /** The outfit one body wears — a foe with the config's foe chance, otherwise a victim. */
    @Nullable
    private static ResourceLocation who(Config cfg, RandomSource rnd) {
        // A foe is possible only when the foes list is non-empty. In that case nextFloat below
        // foeChance draws from foes, so a foeChance of 0.25 gives a foe outfit to about one body
        // in four. The fallback passed to pick is null, so the outfit may be null.
        boolean foe = !cfg.foes().isEmpty() && rnd.nextFloat() < cfg.foeChance();
        return Scenes.pick(foe ? cfg.foes() : cfg.victims(), rnd, null);
    }

    /** A cold campfire, a tent, log seats and stores, with the dead about it. */
    private boolean camp(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        // The camp is laid out from the surface point c along two axes: d, a random horizontal
        // facing, and a, which is d turned clockwise. Scenes.level with 4 and 1 must pass, or
        // nothing at all is built.
        BlockPos c = Scenes.surface(level, origin.getX(), origin.getZ());
        if (c == null || !Scenes.level(level, c, 4, 1)) return false;
        Scenes.trample(level, c, 5);

        Kit kit = kit(cfg.style());
        Direction d = Direction.from2DDataValue(rnd.nextInt(4));
        Direction a = d.getClockWise();

        // The fire, unlit.
        Scenes.put(level, c,
                Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false)
                        .setValue(CampfireBlock.FACING, d));

        // A three-block tent in front of it.
        BlockPos t = c.relative(d, 3);
        // Holds the tent's middle cells except the entrance row, that is the cells four and five
        // blocks from the fire along d.
        List<BlockPos> inside = new ArrayList<>();
        // Each of the three rows gets cloth on both sides along a and one cloth block over the
        // middle, which forms a low ridge three rows long.
        for (int k = 0; k < 3; k++) {
            BlockPos p = t.relative(d, k);
            Scenes.put(level, p.relative(a), kit.cloth());
            Scenes.put(level, p.relative(a.getOpposite()), kit.cloth());
            Scenes.put(level, p.above(), kit.cloth());
            // Footing under the tent walls and floor.
            Scenes.footing(level, p.relative(a), Blocks.DIRT.defaultBlockState(), 2);
            Scenes.footing(level, p.relative(a.getOpposite()), Blocks.DIRT.defaultBlockState(), 2);
            Scenes.footing(level, p, Blocks.DIRT.defaultBlockState(), 2);
            // The middle cell is opened to air only when it passes Scenes.clear or is replaceable,
            // so any other block there is left in place.
            if (Scenes.clear(level, p) || level.getBlockState(p).canBeReplaced()) {
                Scenes.put(level, p, Blocks.AIR.defaultBlockState());
            }
            if (k > 0) inside.add(p);
        }
        // Sometimes a bedroll inside.
        if (rnd.nextBoolean()) {
            // The bedroll goes on the first inside cell. The tent body, when there is one, lies on
            // the cell beyond it.
            Scenes.put(level, t.relative(d, 1), kit.bedroll());
        }

        // A wobbly seat of logs on either side.
        for (Direction side : new Direction[]{a, a.getOpposite()}) {
            // Each side's seat has a two-in-three chance. It must be within one block of the
            // fire's height and lies along d's axis, parallel to the tent line.
            BlockPos seat = Scenes.surface(level, c.relative(side, 2).getX(), c.relative(side, 2).getZ());
            if (seat != null && Math.abs(seat.getY() - c.getY()) <= 1 && rnd.nextInt(3) != 0) {
                Scenes.put(level, seat, along(kit.log(), d.getAxis()));
            }
        }

        // A barrel of stores.
        BlockPos stores = c.relative(d.getOpposite(), 2).relative(a, 2);
        // Stores go two blocks behind the fire and two to the a side. The loot table follows the
        // style, for example remains:chests/camp_orc.
        BlockPos sg = Scenes.surface(level, stores.getX(), stores.getZ());
        if (sg != null && Math.abs(sg.getY() - c.getY()) <= 1) {
            Scenes.container(level, rnd, sg,
                    Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP),
                    ResourceLocation.fromNamespaceAndPath("remains", "chests/camp_" + cfg.style().getSerializedName()));
        }

        // A lantern, or a bone block when the dead are orc.
        BlockPos lamp = c.relative(d.getOpposite(), 2).relative(a.getOpposite(), 2);
        // The lamp mirrors the stores on the other side of the fire, and it also needs its cell to
        // pass Scenes.clear.
        BlockPos lg = Scenes.surface(level, lamp.getX(), lamp.getZ());
        if (lg != null && Math.abs(lg.getY() - c.getY()) <= 1 && Scenes.clear(level, lg)) {
            Scenes.put(level, lg, cfg.style() == Style.ORC ? Blocks.BONE_BLOCK.defaultBlockState()
                    : Blocks.LANTERN.defaultBlockState());
        }

        // Often enough the camp leaves its flag behind as well.
        if (rnd.nextInt(4) != 0) {
            // The flag stands four blocks to the a side and one back. Both its cell and the one
            // above must pass Scenes.clear, and its rotation is random among 16.
            BlockPos flag = c.relative(a, 4).relative(d.getOpposite());
            BlockPos fg = Scenes.surface(level, flag.getX(), flag.getZ());
            if (fg != null && Math.abs(fg.getY() - c.getY()) <= 1 && Scenes.clear(level, fg)
                    && Scenes.clear(level, fg.above())) {
                Banners.stand(level, fg, faction(cfg.style()), rnd.nextInt(16));
            }
        }

        if (cfg.style() == Style.ORC) {
            // A skull stuck on a stake.
            BlockPos stake = c.relative(a.getOpposite(), 4).relative(d.getOpposite());
            // The stake mirrors the flag, four blocks to the other side and one back, and is a
            // fence post with a skull turned to a random one of 16 rotations.
            BlockPos s = Scenes.surface(level, stake.getX(), stake.getZ());
            if (s != null && Scenes.clear(level, s) && Scenes.clear(level, s.above())) {
                Scenes.put(level, s, kit.fence());
                Scenes.put(level, s.above(), Blocks.SKELETON_SKULL.defaultBlockState()
                        .setValue(BlockStateProperties.ROTATION_16, rnd.nextInt(16)));
            }
        }

        // And the dead: often one in the tent, the rest about the fire.
        int placed = 0;
        // One stage is drawn for the whole camp and shared by every body in it, including the one
        // in the tent.
        String where = cfg.place();
        boolean told = false; // one story per scene at most
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.TATTERED);
        // With a two-in-three chance a body lies in the tent's innermost cell. It always wears a
        // victim outfit rather than going through who, gets story chance 0 and gets no blood.
        if (!inside.isEmpty() && rnd.nextInt(3) != 0) {
            BlockPos head = inside.get(inside.size() - 1);
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.SLASHED);
            if (Scenes.body(level, rnd, head, d, stage, cause, Mount.FLOOR,
                    Scenes.pick(cfg.victims(), rnd, null), null, where, 0f)) {
                placed++;
            }
        }
        // Only human camps get the burnt wagon, two times in three, placed five blocks to the far
        // side and one forward.
        if (cfg.style() == Style.HUMAN && rnd.nextInt(3) > 0) {
            StoryDetails.burntWagon(level, rnd, c.relative(a.getOpposite(), 5).relative(d, 1), d);
        }
        int want = cfg.count(rnd);
        // Up to 30 tries around the fire at distance 2 to 5 in a random direction. For example,
        // radius 3 at an angle of 90 degrees lands at (0, +3) from c. Failed tries still count
        // against the limit, so fewer than want bodies may result.
        for (int tries = 0; tries < 30 && placed < want; tries++) {
            int r = 2 + rnd.nextInt(4);
            double ang = rnd.nextDouble() * Math.PI * 2;
            int x = c.getX() + (int) Math.round(Math.cos(ang) * r);
            int z = c.getZ() + (int) Math.round(Math.sin(ang) * r);
            BlockPos g = Scenes.surface(level, x, z);
            // The spot must be within one block of the fire's height and must pass Scenes.clear.
            // The cell behind the body's facing must pass it as well.
            if (g == null || Math.abs(g.getY() - c.getY()) > 1 || !Scenes.clear(level, g)) continue;
            Direction facing = Direction.from2DDataValue(rnd.nextInt(4));
            if (!Scenes.clear(level, g.relative(facing.getOpposite()))) continue;
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.SLASHED);
            // A return of 0 from lay means nothing was placed and does not count toward want. A
            // return of 2 marks the story as told, after which later bodies get story chance 0.
            float story = told ? 0f : cfg.story();
            int got = Scenes.lay(level, rnd, g, facing, stage, cause, Mount.FLOOR,
                    who(cfg, rnd), null, where, story);
            if (got != 0) {
                placed++;
                told |= got == 2;
                Scenes.bloodAround(level, rnd, g, facing, stage, cause, cfg.blood());
            }
        }
        // Orc camps get the elf hunter detail one time in two, after the bodies are down.
        if (cfg.style() == Style.ORC && rnd.nextBoolean()) {
            StoryDetails.elfHunterWasHere(level, rnd, c);
        }
        // Returns true even when no body was placed: the camp counts as built once the ground test
        // has passed.
        return true;
    }

    /** A row of crosses, each with a body on it. */
    private boolean crosses(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        BlockPos c = Scenes.surface(level, origin.getX(), origin.getZ());
        if (c == null || !Scenes.level(level, c, 4, 1)) return false;
        Scenes.trample(level, c, 6);

        Kit kit = kit(cfg.style());
        Direction d = Direction.from2DDataValue(rnd.nextInt(4));
        Direction a = d.getClockWise();
        // Bodies default to the OPENED stage when the stage pick falls back.
        int n = cfg.count(rnd);
        String where = cfg.place();
        boolean told = false;
        int built = 0;
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.OPENED);
        for (int i = 0; i < n; i++) {
            // Spreads the crosses four blocks apart, centred on c. With n = 3 the offsets along a
            // are -4, 0 and 4; with n = 1 the offset is 0.
            BlockPos at = c.relative(a, 4 * i - 2 * (n - 1));
            BlockPos b = Scenes.surface(level, at.getX(), at.getZ());
            if (b == null || Math.abs(b.getY() - c.getY()) > 1) continue;

            // Trunk planted to ground, cross-bar under the arms, body in front of it.
            BlockPos body = b.relative(d).above(2);
            // The body cell, one block in front of the trunk and two up, and the cell below it are
            // tested before any log goes down. A blocked spot therefore gets no trunk.
            if (!Scenes.clear(level, body) || !Scenes.clear(level, body.below())) continue;
            // The trunk is four logs, from the base to three up. The two cross-bar logs sit at
            // height two, level with the body, and lie along a's axis.
            for (int h = 0; h < 4; h++) {
                Scenes.put(level, b.above(h), along(kit.log(), Direction.Axis.Y));
            }
            Scenes.put(level, b.above(2).relative(a), along(kit.log(), a.getAxis()));
            Scenes.put(level, b.above(2).relative(a.getOpposite()), along(kit.log(), a.getAxis()));

            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.PIERCED);
            ResourceLocation pose = CRUCIFIED[rnd.nextInt(CRUCIFIED.length)];
            float story = told ? 0f : cfg.story();
            // WALL mount with one of the three crucifixion poses; the fallback cause is PIERCED.
            int got = Scenes.lay(level, rnd, body, d, stage, cause, Mount.WALL,
                    who(cfg, rnd), pose, where, story);
            if (got != 0) {
                // Arrows go in only after lay reports a body, since nail needs the corpse block
                // entity at that cell.
                nail(level, body, cfg.style(), rnd);
                built++;
                told |= got == 2;
                // Bare stages get no stain. Otherwise, with the blood chance, the surface cell in
                // front of the trunk is stained, with 3 or 0 chosen at random as the last
                // argument.
                if (!stage.bare() && rnd.nextFloat() < cfg.blood()) {
                    Scenes.stain(level, b.relative(d), d, rnd.nextBoolean() ? 3 : 0);
                }
                // One time in three a skull lands beside the foot of the cross, on a random side
                // along a.
                if (rnd.nextInt(3) == 0) Scenes.skull(level, rnd, b.relative(d).relative(rnd.nextBoolean() ? a : a.getOpposite()));
            }
        }
        // The sign needs at least one crucified body and the sign chance. It stands four blocks in
        // front of c, with lines such as sign.remains.cross.orc.1 through .4.
        if (built > 0 && rnd.nextFloat() < cfg.sign()) {
            BlockPos s = Scenes.surface(level, c.relative(d, 4).getX(), c.relative(d, 4).getZ());
            if (s != null && Scenes.clear(level, s)) {
                String k = "sign.remains.cross." + cfg.style().getSerializedName() + ".";
                Scenes.sign(level, s, d, kit.sign(),
                        Component.translatable(k + "1"), Component.translatable(k + "2"),
                        Component.translatable(k + "3"), Component.translatable(k + "4"));
            }
        }
        // Succeeds only when at least one body was put on a cross.
        return built > 0;
    }

    // Puts two or three arrows into a crucified body's arrow slots.
    private static void nail(WorldGenLevel level, BlockPos body, Style style, RandomSource rnd) {
        // Only a CorpseBlockEntity can take arrows; anything else at the body cell ends the call
        // without change.
        if (!(level.getBlockEntity(body) instanceof CorpseBlockEntity be)) return;
        // n is 3 two times in three and 2 otherwise.
        int n = 2 + (rnd.nextInt(3) == 0 ? 0 : 1);
        // Slots 10, 11 and 12 are all written each time. With n = 2, slot 12 receives an empty
        // stack.
        for (int i = 0; i < 3; i++) {
            ItemStack arrow = i < n ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
            if (!arrow.isEmpty()) {
                // Orc arrows are still vanilla arrows, renamed through the
                // item.remains.orcish_arrow translation key.
                if (style == Style.ORC) {
                    arrow.set(DataComponents.ITEM_NAME,
                            Component.translatable("item.remains.orcish_arrow"));
                }
            }
            be.put(10 + i, arrow);
        }
    }

    /** Two posts, a beam, and the hanged beneath it. */
    private boolean gallows(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        BlockPos c = Scenes.surface(level, origin.getX(), origin.getZ());
        if (c == null || !Scenes.level(level, c, 3, 1)) return false;
        Scenes.trample(level, c, 4);

        Kit kit = kit(cfg.style());
        Direction d = Direction.from2DDataValue(rnd.nextInt(4));
        Direction a = d.getClockWise();

        // posts either builds the whole frame or nothing. Ground trampling has already run by the
        // time it can fail.
        if (!posts(level, c, a, kit)) return false;

        // The gallows road detail is laid along a, the beam's axis.
        StoryDetails.gallowsRoad(level, rnd, c, a);

        // At most three hanged, one per slot at -2, 0 or +2 along the beam, and each slot is
        // removed once drawn. A count of 5 still gives three bodies, and no two bodies share a
        // slot.
        int n = Math.min(3, cfg.count(rnd));
        List<Integer> spots = new ArrayList<>(List.of(-2, 0, 2));
        String where = cfg.place();
        boolean told = false;
        int hung = 0;
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.BLOATED);
        for (int i = 0; i < n && !spots.isEmpty(); i++) {
            int k = spots.remove(rnd.nextInt(spots.size()));
            // Three above c is the cell under the beam, which posts lays four above c.
            BlockPos at = c.relative(a, k).above(3);
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.UNKNOWN);
            // Each hanged body faces either d or its opposite; the fallback cause is UNKNOWN.
            Direction facing = rnd.nextBoolean() ? d : d.getOpposite();
            float story = told ? 0f : cfg.story();
            int got = Scenes.lay(level, rnd, at, facing, stage, cause, Mount.CEILING,
                    who(cfg, rnd), null, where, story);
            if (got != 0) {
                hung++;
                told |= got == 2;
            }
        }
        // The sign needs at least one hanged body and the sign chance. It stands three blocks in
        // front, with gallows keys per style.
        if (hung > 0 && rnd.nextFloat() < cfg.sign()) {
            BlockPos s = Scenes.surface(level, c.relative(d, 3).getX(), c.relative(d, 3).getZ());
            if (s != null && Scenes.clear(level, s)) {
                String k = "sign.remains.gallows." + cfg.style().getSerializedName() + ".";
                Scenes.sign(level, s, d, kit.sign(),
                        Component.translatable(k + "1"), Component.translatable(k + "2"),
                        Component.translatable(k + "3"), Component.translatable(k + "4"));
            }
        }
        return hung > 0;
    }

    /**
     * First it only reads: the cells at heights two and three all along the line from -3 to +3
     * must pass Scenes.clear. Then it builds, and from that point it always returns true.
     */
    private static boolean posts(WorldGenLevel level, BlockPos c, Direction a, Kit kit) {
        for (int k = -3; k <= 3; k++) {
            if (!Scenes.clear(level, c.relative(a, k).above(2)) || !Scenes.clear(level, c.relative(a, k).above(3))) {
                return false;
            }
        }
        // Posts rooted in Scenes.surface, so they don't hover over slopes.
        for (int side : new int[]{-3, 3}) {
            // Each post runs from its own surface up to three above c, so a post on lower ground
            // is longer. With no surface found, the post starts at c's height.
            BlockPos post = c.relative(a, side);
            BlockPos g = Scenes.surface(level, post.getX(), post.getZ());
            int from = g == null ? c.getY() : g.getY();
            for (int y = from; y < c.getY() + 4; y++) {
                Scenes.put(level, new BlockPos(post.getX(), y, post.getZ()), along(kit.log(), Direction.Axis.Y));
            }
        }
        // A seven-long beam four above c, lying along a, joins the post tops.
        for (int k = -3; k <= 3; k++) {
            Scenes.put(level, c.relative(a, k).above(4), along(kit.log(), a.getAxis()));
        }
        return true;
    }

    /** Bodies hung from the branches of nearby trees. */
    private boolean hangingTree(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        // Hang spots come from CorpseBlock.hangSpot, so a rope is never hung in midair.
        List<BlockPos> hooks = new ArrayList<>();
        // Scans a 13 by 13 square, 169 columns around the raw origin. A column qualifies when its
        // surface passes Scenes.clear, hangSpot returns a spot at least two blocks above that
        // surface, and the block over the spot is leaves or a log.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                BlockPos g = Scenes.surface(level, origin.getX() + dx, origin.getZ() + dz);
                if (g == null || !Scenes.clear(level, g)) continue;
                BlockPos spot = CorpseBlock.hangSpot(level, g);
                if (spot == null || spot.getY() < g.getY() + 2) continue;
                // Only hang from leaves or logs.
                BlockState beam = level.getBlockState(spot.above());
                if (beam.is(BlockTags.LEAVES) || beam.is(BlockTags.LOGS)) hooks.add(spot);
            }
        }
        // Fewer than two qualifying hooks means nothing is built.
        if (hooks.size() < 2) return false;

        int n = cfg.count(rnd);
        String where = cfg.place();
        boolean told = false;
        List<BlockPos> used = new ArrayList<>();
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.OPENED);
        // Up to 40 random picks. A hook closer than Manhattan distance 3 to one already used is
        // skipped, and this also rejects drawing the same hook twice, at distance 0.
        for (int tries = 0; tries < 40 && used.size() < n; tries++) {
            BlockPos h = hooks.get(rnd.nextInt(hooks.size()));
            boolean close = false;
            for (BlockPos u : used) close |= u.distManhattan(h) < 3;
            if (close) continue;
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.UNKNOWN);
            float story = told ? 0f : cfg.story();
            int got = Scenes.lay(level, rnd, h, Direction.from2DDataValue(rnd.nextInt(4)),
                    stage, cause, Mount.CEILING, who(cfg, rnd), null, where, story);
            if (got != 0) {
                used.add(h);
                told |= got == 2;
            }
        }

        // Sometimes a skull on the ground under the tree.
        if (!used.isEmpty() && rnd.nextInt(2) == 0) {
            // The skull goes beside the ground found below the first hung body, on a random side,
            // with 6 as the search argument.
            BlockPos under = used.get(0);
            BlockPos g = Scenes.ground(level, under, 6);
            if (g != null) Scenes.skull(level, rnd, g.relative(Direction.from2DDataValue(rnd.nextInt(4))));
        }
        return !used.isEmpty();
    }

    /**
     * Digs a row of graves along a. Each grave is a two-cell pit two below the surface, with a
     * body in it and a style-specific marker above.
     */
    private boolean graves(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        BlockPos c = Scenes.surface(level, origin.getX(), origin.getZ());
        if (c == null || !Scenes.level(level, c, 3, 1)) return false;

        Kit kit = kit(cfg.style());
        Direction d = Direction.from2DDataValue(rnd.nextInt(4));
        Direction a = d.getClockWise();

        int n = cfg.count(rnd);
        int dug = 0;
        String where = cfg.place();
        for (int i = 0; i < n; i++) {
            // Spaces graves two apart, centred on c. With n = 4 the offsets are -3, -1, 1 and 3.
            BlockPos at = c.relative(a, 2 * i - (n - 1));
            BlockPos g = Scenes.surface(level, at.getX(), at.getZ());
            if (g == null || Math.abs(g.getY() - c.getY()) > 1) continue;
            // The body cell is two below the surface point. The legs cell lies one step back along
            // d at the same height.
            BlockPos grave = g.below(2);
            // A grave needs firm earth under it and solid ground to dig out for body and legs.
            BlockPos legs = grave.relative(d.getOpposite());
            // Air in either pit cell means there is nothing to dig, as over a cave mouth, so that
            // grave is skipped.
            if (!level.getBlockState(grave.below()).isFaceSturdy(level, grave.below(), Direction.UP)
                    || level.getBlockState(grave).isAir() || level.getBlockState(legs).isAir()) continue;
            // Dig first; fill it back in if no body could be placed.
            Scenes.put(level, legs, Blocks.AIR.defaultBlockState());
            Scenes.put(level, grave, Blocks.AIR.defaultBlockState());
            // Unlike the other kinds, stage and cause are drawn anew for every grave, and every
            // grave gets the full story chance with no per-scene limit.
            CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.BONES);
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.UNKNOWN);
            if (!Scenes.body(level, rnd, grave, d, stage, cause, Mount.FLOOR, who(cfg, rnd), null, where, cfg.story())) {
                // A failed body leaves both pit cells as dirt, whatever they were before digging.
                Scenes.put(level, grave, Blocks.DIRT.defaultBlockState());
                Scenes.put(level, legs, Blocks.DIRT.defaultBlockState());
                continue;
            }
            // Earth that has been turned.
            Scenes.put(level, g.below(), (cfg.style() == Style.ORC ? Blocks.COBBLESTONE : Blocks.COARSE_DIRT).defaultBlockState());
            // The cells one below the surface over both pit cells become turned earth: cobble and
            // mossy cobble for orcs, coarse dirt otherwise.
            Scenes.put(level, legs.above(), (cfg.style() == Style.ORC ? Blocks.MOSSY_COBBLESTONE : Blocks.COARSE_DIRT).defaultBlockState());
            dug++;

            // The name is read at the body cell, and the markers depend on the style.
            String name = Scenes.nameAt(level, grave);
            // Markers go at the surface cell over the body and one step ahead along d, at the head
            // end.
            BlockPos head = g.relative(d);
            switch (cfg.style()) {
                case HUMAN -> {
                    if (Scenes.clear(level, head)) {
                        Scenes.put(level, head, (rnd.nextBoolean() ? Blocks.MOSSY_COBBLESTONE_WALL : Blocks.COBBLESTONE_WALL).defaultBlockState());
                    }
                    if (Scenes.clear(level, g)) {
                        // Splits at the first space only. A name with no space leaves the third
                        // line empty; with more spaces, everything after the first word stays on
                        // the third line. The epitaph key takes an index from 0 to 5.
                        String[] parts = name.split(" ", 2);
                        Scenes.sign(level, g, d.getOpposite(), kit.sign(),
                                Component.translatable("sign.remains.grave.here_lies"),
                                Component.literal(parts[0]),
                                Component.literal(parts.length > 1 ? parts[1] : ""),
                                Component.translatable("sign.remains.grave.human." + rnd.nextInt(6)));
                    }
                }
                case ELF -> {
                    // Flowers at the head and a sign with the name.
                    if (Scenes.clear(level, head)) {
                        Scenes.put(level, head, (rnd.nextBoolean() ? Blocks.LILY_OF_THE_VALLEY : Blocks.CORNFLOWER).defaultBlockState());
                    }
                    if (Scenes.clear(level, g)) {
                        // Elf signs read: a blank line, the full name, one of four epitaphs, and a
                        // blank line.
                        Scenes.sign(level, g, d.getOpposite(), kit.sign(),
                                Component.empty(), Component.literal(name),
                                Component.translatable("sign.remains.grave.elf." + rnd.nextInt(4)),
                                Component.empty());
                    }
                }
                case ORC -> {
                    // A stone marker and a skull.
                    if (Scenes.clear(level, g)) Scenes.put(level, g, Blocks.COBBLESTONE_WALL.defaultBlockState());
                    // The orc skull is placed at the head cell without a Scenes.clear test in this
                    // method.
                    Scenes.skull(level, rnd, head);
                }
            }
        }
        return dug > 0;
    }

    /** Snaps to the middle of the origin's chunk. */
    private static BlockPos centre(BlockPos o) {
        // Clearing the low four bits snaps to the chunk's corner, and adding 8 moves to its
        // middle. For example, x 37 becomes 32 + 8 = 40, and x -5 becomes -16 + 8 = -8.
        return new BlockPos((o.getX() & ~15) + 8, o.getY(), (o.getZ() & ~15) + 8);
    }

    /** Scatters {@code want} bodies about {@code c} and returns how many lay. One story per scene
     *  at most, tracked through {@code told}. */
    private static int scatter(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos c,
                               int radius, int want, CorpseStage stage, boolean[] told,
                               int tolerance, boolean foes) {
        // Makes up to eight times want tries, for example 40 tries for 5 bodies. Positions are
        // uniform over a square of side 2 × radius + 1, not over a circle.
        int placed = 0;
        for (int tries = 0; tries < want * 8 && placed < want; tries++) {
            int x = c.getX() + rnd.nextInt(radius * 2 + 1) - radius;
            int z = c.getZ() + rnd.nextInt(radius * 2 + 1) - radius;
            BlockPos g = Scenes.surface(level, x, z);
            // A spot is rejected when its height is more than tolerance away from c, when it fails
            // Scenes.clear, or when it sits directly on a corpse block, which stops bodies from
            // stacking.
            if (g == null || Math.abs(g.getY() - c.getY()) > tolerance || !Scenes.clear(level, g)
                    || level.getBlockState(g.below()).is(RemainsBlocks.CORPSE.get())) {
                continue;
            }
            Direction facing = Direction.from2DDataValue(rnd.nextInt(4));
            if (!Scenes.clear(level, g.relative(facing.getOpposite()))) continue;
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.SLASHED);
            // told is a one-element array so that the flag set here reaches the caller and any
            // later scatter in the same scene, as with castle's two calls and shipwreck's deck
            // loop.
            float story = told[0] ? 0f : cfg.story();
            // With foes set, every body takes a foe outfit. Only castle passes true, and only when
            // its foes list is non-empty.
            ResourceLocation outfit = foes ? Scenes.pick(cfg.foes(), rnd, null) : who(cfg, rnd);
            int got = Scenes.lay(level, rnd, g, facing, stage, cause, Mount.FLOOR, outfit, null, cfg.place(), story);
            if (got != 0) {
                placed++;
                told[0] |= got == 2;
                Scenes.bloodAround(level, rnd, g, facing, stage, cause, cfg.blood());
            }
        }
        return placed;
    }

    /**
     * Stone bricks five times in ten, mossy three in ten, cracked two in ten.
     */
    private static BlockState stone(RandomSource rnd) {
        int r = rnd.nextInt(10);
        return (r < 5 ? Blocks.STONE_BRICKS : r < 8 ? Blocks.MOSSY_STONE_BRICKS : Blocks.CRACKED_STONE_BRICKS)
                .defaultBlockState();
    }

    /** The keep: four walls, a tower at each corner, a gate, a breach, and the dead in the yard. */
    private boolean castle(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        // The castle is centred on the chunk middle and needs Scenes.level with 8 and 2. With s =
        // 6 each wall runs 13 blocks, from -6 to +6.
        BlockPos c = Scenes.surface(level, centre(origin).getX(), centre(origin).getZ());
        if (c == null || !Scenes.level(level, c, 8, 2)) return false;
        Direction d = Direction.from2DDataValue(rnd.nextInt(4));
        Direction a = d.getClockWise();
        int s = 6; // wall half-width
        int height = 5;
        // breach is matched against each side's 2D index. breachAt runs from -3 to 3, and the gap
        // spans three cells centred on it.
        int breach = rnd.nextInt(4);
        int breachAt = rnd.nextInt(7) - 3; // where along the breached wall the gap is

        // Each pair of i and side sets the cell s out along out and i along out's clockwise turn.
        // The four sides together trace the square's perimeter, and each corner cell is visited by
        // two sides.
        for (int i = -s; i <= s; i++) {
            for (int side = 0; side < 4; side++) {
                Direction out = Direction.from2DDataValue(side);
                BlockPos base = c.relative(out, s).relative(out.getClockWise(), i);
                // Gate cells are i = -1 to 1 on the d side. Together with the h < 3 skip they
                // leave an opening three wide and three high.
                boolean gate = out == d && Math.abs(i) <= 1;
                boolean broken = side == breach && Math.abs(i - breachAt) <= 1;
                // A breached cell keeps 0 or 1 layers. Other cells reach the full 5 four times in
                // five, and otherwise 4, 3 or 2.
                int top = broken ? rnd.nextInt(2) : height - (rnd.nextInt(5) == 0 ? 1 + rnd.nextInt(3) : 0);
                // A wall on a slope must ford it, not float above it.
                Scenes.footing(level, base, Blocks.COBBLESTONE.defaultBlockState(), 5);
                for (int h = 0; h < top; h++) {
                    if (gate && h < 3) continue; // the gate opening is three high
                    // Walls crumble more the higher they rise.
                    if (rnd.nextFloat() < 0.04F + h * 0.07F) continue;
                    // At h = 0 a stone is skipped 4% of the time, and at h = 4 32% of the time.
                    Scenes.put(level, base.above(h), stone(rnd));
                }
                // Rubble where the stone came down.
                if (broken && rnd.nextBoolean()) {
                    // out points away from the centre, so the rubble lands one or two blocks
                    // inward, in the yard.
                    BlockPos spill = Scenes.surface(level, base.relative(out.getOpposite(), 1 + rnd.nextInt(2)).getX(),
                            base.relative(out.getOpposite(), 1 + rnd.nextInt(2)).getZ());
                    if (spill != null && Scenes.clear(level, spill)) {
                        Scenes.put(level, spill, Blocks.COBBLESTONE.defaultBlockState());
                    }
                }
            }
        }

        // Towers at the corners, taller than the walls.
        for (int cx : new int[]{-s, s}) {
            for (int cz : new int[]{-s, s}) {
                // Each corner gets a 3 by 3 tower 6 to 8 blocks tall. The outer ring thins with
                // height, skipped h × 6% of the time, up to 42% at h = 7, and the centre column
                // keeps only its floor.
                BlockPos corner = c.relative(d, cx).relative(a, cz);
                int top = height + 1 + rnd.nextInt(3);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos col = corner.relative(d, dx).relative(a, dz);
                        Scenes.footing(level, col, Blocks.COBBLESTONE.defaultBlockState(), 5);
                        for (int h = 0; h < top; h++) {
                            if ((dx != 0 || dz != 0) && rnd.nextFloat() < h * 0.06F) continue;
                            if (dx == 0 && dz == 0 && h > 0) continue; // the tower is hollow above its floor
                            Scenes.put(level, col.above(h), stone(rnd));
                        }
                    }
                }
            }
        }

        // The yard: cleared of plants, floored with gravel, coarse dirt and cobble.
        for (int dx = -s + 1; dx <= s - 1; dx++) {
            // The 11 by 11 yard inside the walls loses replaceable non-air blocks up to three
            // high. The block under each surface cell becomes gravel, coarse dirt or cobble, a
            // third each.
            for (int dz = -s + 1; dz <= s - 1; dz++) {
                BlockPos g = Scenes.surface(level, c.getX() + dx, c.getZ() + dz);
                if (g == null) continue;
                for (int h = 0; h < 3; h++) {
                    if (!level.getBlockState(g.above(h)).isAir() && level.getBlockState(g.above(h)).canBeReplaced()) {
                        Scenes.put(level, g.above(h), Blocks.AIR.defaultBlockState());
                    }
                }
                int r = rnd.nextInt(6);
                Scenes.put(level, g.below(), (r < 2 ? Blocks.GRAVEL : r < 4 ? Blocks.COARSE_DIRT : Blocks.COBBLESTONE).defaultBlockState());
            }
        }

        // A chest against the inner wall, and the defenders' banners.
        BlockPos store = Scenes.surface(level, c.relative(d.getOpposite(), s - 2).relative(a, s - 2).getX(),
                c.relative(d.getOpposite(), s - 2).relative(a, s - 2).getZ());
        // The chest stands in the back corner, s - 2 behind and s - 2 toward a, and faces d.
        if (store != null && Scenes.clear(level, store)) {
            Scenes.container(level, rnd, store,
                    Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, d),
                    ResourceLocation.fromNamespaceAndPath("remains", "chests/castle"));
        }
        // Two banners stand four behind c at ±2 along a, each two times in three. Their rotation
        // is d's 2D index times 4, so both share the same one of four quarter turns.
        for (int k = -1; k <= 1; k += 2) {
            BlockPos flag = c.relative(d.getOpposite(), s - 2).relative(a, k * 2);
            BlockPos fg = Scenes.surface(level, flag.getX(), flag.getZ());
            if (fg != null && Scenes.clear(level, fg) && Scenes.clear(level, fg.above()) && rnd.nextInt(3) != 0) {
                Banners.stand(level, fg, Banners.Faction.BARROW, d.get2DDataValue() * 4);
            }
        }
        // When the scene has foes, one foe standard before the gate.
        if (!cfg.foes().isEmpty()) {
            // A single TUSK standard stands two past the gate wall and two toward a, whatever the
            // foes list holds.
            BlockPos flag = c.relative(d, s + 2).relative(a, 2);
            BlockPos fg = Scenes.surface(level, flag.getX(), flag.getZ());
            if (fg != null && Scenes.clear(level, fg) && Scenes.clear(level, fg.above())) {
                Banners.stand(level, fg, Banners.Faction.TUSK, rnd.nextInt(16));
            }
        }

        // The dead: most of them inside the yard, a few foes before the gate.
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.TATTERED);
        // The yard holds the main count within radius 4 and height tolerance 2. When foes exist, 2
        // to 4 more bodies, all foes, lie within radius 3 of a point three past the gate. Both
        // scatters share one told flag.
        boolean[] told = {false};
        int inside = scatter(level, rnd, cfg, c, s - 2, cfg.count(rnd), stage, told, 2, false);
        int outside = cfg.foes().isEmpty() ? 0
                : scatter(level, rnd, cfg, c.relative(d, s + 3), 3, 2 + rnd.nextInt(3), stage, told, 2, true);
        return inside + outside > 0;
    }

    /** Churned ground, a few standards, and bodies wherever they fell. */
    private boolean greatBattle(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        // The battle is centred on the chunk middle, needs Scenes.level with 12 and 3, and is
        // trampled out to 12.
        BlockPos c = Scenes.surface(level, centre(origin).getX(), centre(origin).getZ());
        if (c == null || !Scenes.level(level, c, 12, 3)) return false;
        Scenes.trample(level, c, 12);

        // Tear up the turf.
        for (int k = 0; k < 90; k++) {
            // 90 samples across ±16 on both axes. Only ground tagged as dirt changes, to mud one
            // time in three and to coarse dirt otherwise.
            BlockPos g = Scenes.surface(level, c.getX() + rnd.nextInt(33) - 16, c.getZ() + rnd.nextInt(33) - 16);
            if (g != null && level.getBlockState(g.below()).is(BlockTags.DIRT)) {
                Scenes.put(level, g.below(), (rnd.nextInt(3) == 0 ? Blocks.MUD : Blocks.COARSE_DIRT).defaultBlockState());
            }
        }

        // Banners driven in where the lines stood; some of them only bare fence posts.
        Banners.Faction[] sides = {
                Banners.Faction.BARROW, Banners.Faction.BARROW,
                Banners.Faction.TUSK, Banners.Faction.TUSK,
                Banners.Faction.ELVES
        };
        // Three to six standards within ±14 of the centre. One in three is a bare spruce fence.
        // The rest draw from the sides array, which weights BARROW and TUSK at two in five each
        // and ELVES at one in five.
        int standards = 3 + rnd.nextInt(4);
        for (int k = 0; k < standards; k++) {
            BlockPos g = Scenes.surface(level, c.getX() + rnd.nextInt(29) - 14, c.getZ() + rnd.nextInt(29) - 14);
            if (g == null || !Scenes.clear(level, g) || !Scenes.clear(level, g.above())) continue;
            if (rnd.nextInt(3) == 0) {
                Scenes.put(level, g, Blocks.SPRUCE_FENCE.defaultBlockState());
            } else {
                Banners.stand(level, g, sides[rnd.nextInt(sides.length)], rnd.nextInt(16));
            }
        }

        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.TATTERED);
        boolean[] told = {false};
        int want = cfg.count(rnd);
        // Bodies spread over radius 16 with a height tolerance of 3. The battlefield detail is
        // added after them.
        int placed = scatter(level, rnd, cfg, c, 16, want, stage, told, 3, false);

        StoryDetails.battlefield(level, rnd, c, 16);
        return placed > 0;
    }

    /** A wrecked hull on a beach, a barrel in its hold, and the dead aboard and about it. */
    private boolean shipwreck(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        // The wreck needs sand directly under the surface point, and Scenes.level with 6 and 2.
        BlockPos c = Scenes.surface(level, centre(origin).getX(), centre(origin).getZ());
        if (c == null || !level.getBlockState(c.below()).is(BlockTags.SAND)
                || !Scenes.level(level, c, 6, 2)) return false;
        // a runs along the keel; w is the cross axis.
        Direction a = Direction.from2DDataValue(rnd.nextInt(4)); // keel axis
        Direction w = a.getClockWise();
        BlockState plank = (rnd.nextBoolean() ? Blocks.SPRUCE_PLANKS : Blocks.DARK_OAK_PLANKS).defaultBlockState();
        BlockState log = Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState();
        // Bedded in the sand, not standing on surface().
        int y0 = c.getY() - 1;
        // The stove-in side is j = 2 or j = -2. stoveFrom runs from -3 to 1, and the smashed
        // stretch covers four cells, from i = stoveFrom to stoveFrom + 3.
        int stove = rnd.nextBoolean() ? 2 : -2; // the side that was stove in
        int stoveFrom = rnd.nextInt(5) - 3;

        List<BlockPos> deck = new ArrayList<>();
        for (int i = -5; i <= 5; i++) {
            for (int j = -2; j <= 2; j++) {
                // The hull's half-width along w: 2 amidships, 1 at i = ±4, and 0 at the ends,
                // giving rows 5, 3 and 1 wide.
                int half = Math.abs(i) >= 5 ? 0 : Math.abs(i) == 4 ? 1 : 2;
                if (Math.abs(j) > half) continue;
                BlockPos col = new BlockPos(c.getX(), y0, c.getZ()).relative(a, i).relative(w, j);
                // A keel log down the middle, planks elsewhere.
                Scenes.put(level, col, j == 0 ? along(log, a.getAxis()) : plank);
                // Side columns sit at the hull's edge. At the ends, where half is 0, the lone keel
                // column counts as side, so the bow and stern rise as posts.
                boolean side = Math.abs(j) == half;
                boolean smashed = j == stove && i >= stoveFrom && i <= stoveFrom + 3;
                for (int h = 1; h <= 2; h++) {
                    BlockPos p = col.above(h);
                    // Side planks stay 92% of the time at the first level and 70% at the second.
                    // Smashed side cells get no planks.
                    if (side && !smashed && rnd.nextFloat() > (h == 2 ? 0.3f : 0.08f)) {
                        Scenes.put(level, p, plank);
                    } else if (!side) {
                        Scenes.put(level, p, Blocks.AIR.defaultBlockState());
                        if (h == 1) deck.add(p);
                    }
                }
                // One in three smashed columns throws a spruce slab onto the surface two further
                // out on the stove side.
                if (smashed && rnd.nextInt(3) == 0) {
                    BlockPos g = Scenes.surface(level, col.relative(w, Integer.signum(stove) * 2).getX(),
                            col.relative(w, Integer.signum(stove) * 2).getZ());
                    if (g != null && Scenes.clear(level, g)) {
                        Scenes.put(level, g, Blocks.SPRUCE_SLAB.defaultBlockState()); // debris on the sand
                    }
                }
            }
        }

        // A broken mast of random height.
        BlockPos mast = new BlockPos(c.getX(), y0 + 1, c.getZ());
        // The mast is 3 to 6 fence posts tall and rises from the middle deck cell.
        int tall = 3 + rnd.nextInt(4);
        for (int h = 0; h < tall; h++) Scenes.put(level, mast.above(h), Blocks.SPRUCE_FENCE.defaultBlockState());
        // Only masts of 5 or more carry a sail. It occupies the two rows just below the top, at j
        // = ±1 only, and each wool block appears 40% of the time.
        if (tall >= 5) {
            for (int j = -1; j <= 1; j++) { // a sail in rags
                for (int h = tall - 3; h < tall - 1; h++) {
                    if (j == 0 || rnd.nextFloat() >= 0.6f) continue;
                    Scenes.put(level, mast.above(h).relative(w, j), Blocks.WHITE_WOOL.defaultBlockState());
                }
            }
        }

        // A barrel somewhere on the deck.
        if (!deck.isEmpty()) {
            // The mast stands on a deck cell, so drawing that cell skips the barrel rather than
            // replacing the mast. The treasure table is used one time in five, the supply table
            // otherwise, and both are in the vanilla namespace.
            BlockPos hold = deck.get(rnd.nextInt(deck.size()));
            if (!hold.equals(mast)) {
                Scenes.container(level, rnd, hold,
                        Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP),
                        ResourceLocation.withDefaultNamespace(
                                rnd.nextInt(5) == 0 ? "chests/shipwreck_treasure" : "chests/shipwreck_supply"));
            }
        }

        // Up to two bodies aboard, the rest scattered about the wreck.
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.BLOATED);
        boolean[] told = {false};
        int aboard = 0;
        // Six tries place at most two bodies on deck, facing along the keel. The fallback cause is
        // DROWNED, and the told flag carries on into the scatter.
        for (int k = 0; k < 6 && aboard < 2 && !deck.isEmpty(); k++) {
            BlockPos p = deck.get(rnd.nextInt(deck.size()));
            Direction f = rnd.nextBoolean() ? a : a.getOpposite();
            if (!Scenes.clear(level, p) || !Scenes.clear(level, p.relative(f.getOpposite()))) continue;
            int got = Scenes.lay(level, rnd, p, f, stage, Scenes.pick(cfg.causes(), rnd, CauseOfDeath.DROWNED),
                    Mount.FLOOR, who(cfg, rnd), null, cfg.place(), told[0] ? 0f : cfg.story());
            if (got != 0) {
                aboard++;
                told[0] |= got == 2;
            }
        }
        // The scatter result is not checked: the wreck returns true once the hull is built, even
        // with no body at all.
        scatter(level, rnd, cfg, c, 9, cfg.count(rnd), stage, told, 2, false);
        return true;
    }

    /** A stopped caravan on a road: carts, spilled goods, a guild standard, and the dead. */
    private boolean caravan(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        // The caravan uses the raw origin, needs Scenes.level with 6 and 2, and is trampled out to
        // 7.
        BlockPos c = Scenes.surface(level, origin.getX(), origin.getZ());
        if (c == null || !Scenes.level(level, c, 6, 2)) return false;
        Scenes.trample(level, c, 7);
        Direction a = Direction.from2DDataValue(rnd.nextInt(4)); // direction of travel
        Direction w = a.getClockWise();

        // One standard still up; the guild's own.
        BlockPos flag = c.relative(w, 3);
        // The guild standard stands three across the road, two times in three, with a random one
        // of 16 rotations.
        BlockPos fg = Scenes.surface(level, flag.getX(), flag.getZ());
        if (fg != null && Scenes.clear(level, fg) && Scenes.clear(level, fg.above()) && rnd.nextInt(3) != 0) {
            Banners.stand(level, fg, Banners.Faction.GUILD, rnd.nextInt(16));
        }

        // The road underneath, between the carts: path where the grass has been beaten off.
        for (int i = -8; i <= 8; i++) {
            // The road runs 17 blocks along a and 2 wide. Only grass turns to path, four times in
            // five, so spots of grass remain.
            for (int j = -1; j <= 0; j++) {
                BlockPos g = Scenes.surface(level, c.relative(a, i).relative(w, j).getX(), c.relative(a, i).relative(w, j).getZ());
                if (g != null && level.getBlockState(g.below()).is(Blocks.GRASS_BLOCK) && rnd.nextInt(5) != 0) {
                    Scenes.put(level, g.below(), Blocks.DIRT_PATH.defaultBlockState());
                }
            }
        }

        // The lead cart: log axles under a plank bed.
        BlockPos w1 = c.relative(a, 3);
        // The lead cart covers three rows along a and two across. The end rows get a log axle
        // across the road with a plank above it; the middle row gets a plank at ground level.
        for (int i = -1; i <= 1; i++) {
            for (int j = 0; j <= 1; j++) {
                BlockPos p = w1.relative(a, i).relative(w, j);
                BlockPos g = Scenes.surface(level, p.getX(), p.getZ());
                if (g == null) continue;
                if (i != 0) Scenes.put(level, g, along(Blocks.DARK_OAK_LOG.defaultBlockState(), w.getAxis()));
                Scenes.put(level, g.above(i != 0 ? 1 : 0), Blocks.SPRUCE_PLANKS.defaultBlockState());
            }
        }
        // The second cart, tipped over, with a loose wheel beside it.
        BlockPos w2 = c.relative(a, -3).relative(w, 1);
        // The tipped cart is three rows of planks, each topped by a slab one time in two. The
        // loose wheel is an upright log two further across.
        for (int i = -1; i <= 1; i++) {
            BlockPos g = Scenes.surface(level, w2.relative(a, i).getX(), w2.relative(a, i).getZ());
            if (g == null) continue;
            Scenes.put(level, g, Blocks.SPRUCE_PLANKS.defaultBlockState());
            if (rnd.nextBoolean()) Scenes.put(level, g.above(), Blocks.SPRUCE_SLAB.defaultBlockState());
        }
        BlockPos wheel = Scenes.surface(level, w2.relative(w, 2).getX(), w2.relative(w, 2).getZ());
        if (wheel != null && Scenes.clear(level, wheel)) {
            Scenes.put(level, wheel, along(Blocks.DARK_OAK_LOG.defaultBlockState(), Direction.Axis.Y));
        }

        // Spilled goods between and around the carts.
        for (int k = 0; k < 5; k++) {
            // Five tries within ±5 of c. Each spot that passes Scenes.clear gets a barrel, hay, a
            // slab or a carpet, with equal chance.
            BlockPos g = Scenes.surface(level, c.getX() + rnd.nextInt(11) - 5, c.getZ() + rnd.nextInt(11) - 5);
            if (g == null || !Scenes.clear(level, g)) continue;
            switch (rnd.nextInt(4)) {
                case 0 -> Scenes.container(level, rnd, g,
                        Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.from2DDataValue(rnd.nextInt(4))),
                        ResourceLocation.fromNamespaceAndPath("remains", "chests/caravan"));
                case 1 -> Scenes.put(level, g, Blocks.HAY_BLOCK.defaultBlockState());
                case 2 -> Scenes.put(level, g, Blocks.SPRUCE_SLAB.defaultBlockState()); // broken crate lid
                default -> Scenes.put(level, g, (rnd.nextBoolean() ? Blocks.WHITE_CARPET : Blocks.BROWN_CARPET).defaultBlockState());
            }
        }

        // One crate left untouched.
        BlockPos crate = Scenes.surface(level, w2.relative(w, -2).relative(a, 1).getX(), w2.relative(w, -2).relative(a, 1).getZ());
        // The untouched crate sits two to the other side of the tipped cart and one forward, and
        // faces w.
        if (crate != null) StoryDetails.untouchedCrate(level, rnd, crate, w);

        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.OPENED);
        boolean[] told = {false};
        // Bodies spread over radius 7 with the tight height tolerance of 1.
        return scatter(level, rnd, cfg, c, 7, cfg.count(rnd), stage, told, 1, false) > 0;
    }

    /** A small village: a well, a ring of ruined houses, one with a cellar, and a church. */
    private boolean hamlet(WorldGenLevel level, RandomSource rnd, Config cfg, BlockPos origin) {
        // Clear the square of trees first.
        Scenes.clearTrees(level, centre(origin), ROOM + 1);
        // Trees are cleared within ROOM + 1 of the chunk middle before its surface is read. The
        // hamlet then needs Scenes.level with 10 and 3.
        BlockPos c = Scenes.surface(level, centre(origin).getX(), centre(origin).getZ());
        if (c == null || !Scenes.level(level, c, 10, 3)) return false;
        Scenes.trample(level, c, 13);

        // The well: a cobble ring with water in it.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // Eight cobble walls ring c: four beside it and four diagonal, reached by stepping
            // clockwise from each side. Water goes one below c, and c itself is opened to air.
            Scenes.put(level, c.relative(dir), Blocks.COBBLESTONE_WALL.defaultBlockState());
            Scenes.put(level, c.relative(dir).relative(dir.getClockWise()), Blocks.COBBLESTONE_WALL.defaultBlockState());
        }
        Scenes.put(level, c.below(), Blocks.WATER.defaultBlockState());
        Scenes.put(level, c, Blocks.AIR.defaultBlockState());

        // Three or four houses sit evenly around the well at radius 9 from a random starting
        // angle. Four houses, for example, stand a quarter turn apart.
        int houses = 3 + rnd.nextInt(2);
        double turn = rnd.nextDouble() * Math.PI * 2;
        boolean cellar = false;
        for (int hI = 0; hI < houses; hI++) {
            double ang = turn + hI * Math.PI * 2 / houses;
            BlockPos hc = Scenes.surface(level, c.getX() + (int) Math.round(Math.cos(ang) * 9),
                    c.getZ() + (int) Math.round(Math.sin(ang) * 9));
            // A house whose surface is more than three off the well's height is skipped. Its turn
            // in the ring is then left empty.
            if (hc == null || Math.abs(hc.getY() - c.getY()) > 3) continue;
            // The door faces the well. A house at angle 0 lies east of the well, where the cosine
            // dominates and is positive, so its door faces WEST.
            Direction door = Math.abs(Math.cos(ang)) > Math.abs(Math.sin(ang))
                    ? (Math.cos(ang) > 0 ? Direction.WEST : Direction.EAST)
                    : (Math.sin(ang) > 0 ? Direction.NORTH : Direction.SOUTH);

            // Each house covers 5 by 5 cells around hc, with a cobble or coarse dirt floor and
            // cobble footing below. Interior cells lose replaceable non-air up to four high; only
            // the edge ring gets wall blocks.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos p = hc.offset(dx, 0, dz);
                    Scenes.put(level, p.below(), (rnd.nextInt(3) == 0 ? Blocks.COARSE_DIRT : Blocks.COBBLESTONE).defaultBlockState());
                    Scenes.footing(level, p.below(), Blocks.COBBLESTONE.defaultBlockState(), 3);
                    boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                    for (int h = 0; h < 4; h++) {
                        BlockPos q = p.above(h);
                        if (!wall) {
                            if (!level.getBlockState(q).isAir() && level.getBlockState(q).canBeReplaced()) {
                                Scenes.put(level, q, Blocks.AIR.defaultBlockState());
                            }
                            continue;
                        }
                        // The doorway is the middle of the door-side wall, two high. Layer 3 is
                        // never built, so walls reach at most three blocks. Gaps appear 5%, 30%
                        // and 55% of the time by height. The bottom layer is cobble; higher layers
                        // are stripped dark oak one time in three and oak planks otherwise.
                        boolean doorway = p.equals(hc.relative(door, 2)) && h < 2;
                        if (doorway || h == 3 || rnd.nextFloat() < (h == 0 ? 0.05f : h == 1 ? 0.3f : 0.55f)) continue;
                        BlockState b = h == 0 ? Blocks.COBBLESTONE.defaultBlockState()
                                : rnd.nextInt(3) == 0 ? Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                                : Blocks.OAK_PLANKS.defaultBlockState();
                        Scenes.put(level, q, b);
                    }
                }
            }
            // A few rugs on the floor.
            for (int k = 0; k < 3; k++) {
                // Three tries for light gray rugs in the house's middle 3 by 3, each only where
                // the cell passes Scenes.clear.
                BlockPos p = hc.offset(rnd.nextInt(3) - 1, 0, rnd.nextInt(3) - 1);
                if (Scenes.clear(level, p)) Scenes.put(level, p, Blocks.LIGHT_GRAY_CARPET.defaultBlockState());
            }
            // The first house that stands gets a cellar.
            if (!cellar) {
                // Only the first house that passes the height test gets the cellar.
                StoryDetails.cellar(level, rnd, hc, door);
                cellar = true;
            }
        }

        // The church, facing the well.
        double ca = turn + Math.PI / houses;
        // The church stands at radius 13, halfway in angle between the first two house slots, and
        // must be within two of the well's height. Its facing toward the well uses the same rule
        // as the doors.
        BlockPos church = Scenes.surface(level, c.getX() + (int) Math.round(Math.cos(ca) * 13),
                c.getZ() + (int) Math.round(Math.sin(ca) * 13));
        if (church != null && Math.abs(church.getY() - c.getY()) <= 2) {
            Direction toWell = Math.abs(Math.cos(ca)) > Math.abs(Math.sin(ca))
                    ? (Math.cos(ca) > 0 ? Direction.WEST : Direction.EAST)
                    : (Math.sin(ca) > 0 ? Direction.NORTH : Direction.SOUTH);
            StoryDetails.church(level, rnd, church, toWell);
        }

        // A few hay bales about the square.
        for (int k = 0; k < 3; k++) {
            // Three tries for hay bales within ±7 of the well.
            BlockPos g = Scenes.surface(level, c.getX() + rnd.nextInt(15) - 7, c.getZ() + rnd.nextInt(15) - 7);
            if (g != null && Scenes.clear(level, g)) Scenes.put(level, g, Blocks.HAY_BLOCK.defaultBlockState());
        }

        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.OPENED);
        boolean[] told = {false};
        // Bodies spread over radius 13, reaching past the houses, with a height tolerance of 2.
        return scatter(level, rnd, cfg, c, 13, cfg.count(rnd), stage, told, 2, false) > 0;
    }
}

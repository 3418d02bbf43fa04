/*
 * Builds five outpost scenes (a stockaded bandit camp, a stone watch-post, a logging camp, a moss
 * shrine and a blackstone forge) into a world-generation level. Each builder takes the level, a
 * random source, a centre position and a facing direction, and returns one position inside the
 * scene it built. Most placement goes through Plan objects, which turn local offsets into world
 * positions relative to an origin and a facing. Some scenes open a sub-Plan for each feature, with
 * its own origin and sometimes a turned facing. Several steps overwrite blocks that an earlier
 * step placed, so the order of placement matters. The RandomSource is drawn in a fixed order, so a
 * given seed and centre give the same layout only while that order stays unchanged.
 */
package dev.jonas.remains.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Outpost scenes: a bandit hideout, a barrow watch-post, an elf shrine, an
 * ash-waste forge and a lumber camp that takes its wood from nearby trees.
 */
final class Outposts {
    private Outposts() {}

    /**
     * Puts a path in this mod's namespace; for example id("merchant") gives remains:merchant.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("remains", path);
    }

    /**
     * Identifiers handed as the last argument to Scenes.container when a chest or barrel is
     * placed.
     */
    private static final ResourceLocation CAMP_HUMAN = id("chests/camp_human");
    private static final ResourceLocation CAMP_ELF = id("chests/camp_elf");
    private static final ResourceLocation CARAVAN = id("chests/caravan");

    /** Bandit camp inside a log stockade, with tents, spoils, a lookout and a cage. */
    static BlockPos banditHideout(WorldGenLevel level, RandomSource rnd,
            BlockPos c, Direction d) {
        // Grading runs before any block is placed, so every later placement is laid onto the
        // ground it leaves.
        Scenes.grade(level, c, 9, 4);
        Plan p = new Plan(level, rnd, c, d);

        // Ragged log stockade around the clearing, left open toward the front
        // for the road.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                // Keeps only cells whose distance from the centre is within 0.5 of 8, a ring about
                // one block thick. For example (8,0) gives r=8 and (6,6) gives r≈8.49, so both are
                // kept, while (7,7) gives r≈9.9 and is skipped.
                double r = Math.sqrt(dx * dx + dz * dz);
                if (Math.abs(r - 8.0) > 0.5) {
                    continue;
                }
                // along is the cell's offset projected onto the facing; across is its absolute
                // sideways offset along the clockwise axis.
                double along = dx * d.getStepX() + dz * d.getStepZ();
                double across = Math.abs(dx * d.getClockWise().getStepX()
                        + dz * d.getClockWise().getStepZ());
                // Cells ahead of the centre with across 0 or 1 are skipped, which leaves a gap
                // three cells wide in front. The gate posts at sideways offsets ±2 fall just
                // outside that gap.
                if (along > 0.0 && across <= 1.5) {
                    continue; // the road mouth
                }
                // About one ring cell in six is left empty, so the wall is ragged.
                if (rnd.nextInt(6) == 0) {
                    continue;
                }
                BlockPos g = SettlementFeature.at(level, c, c.offset(dx, 0, dz));
                // Posts are 1 to 3 logs high plus a fence cap, so 2 to 4 blocks in all.
                int h = 1 + rnd.nextInt(3);
                for (int k = 0; k < h; k++) {
                    Scenes.put(level, g.above(k), Blocks.SPRUCE_LOG.defaultBlockState());
                }
                Scenes.put(level, g.above(h), Blocks.SPRUCE_FENCE.defaultBlockState());
            }
        }
        // s takes only -1 and +1, one post on each side of the road mouth, each four blocks high
        // (h 0 to 3).
        for (int s = -1; s <= 1; s += 2) { // gate posts
            for (int h = 0; h <= 3; h++) {
                p.set(8, h, s * 2, Blocks.STRIPPED_SPRUCE_LOG);
            }
        }
        // The gate is placed already open, facing the plan's right.
        p.set(8, 0, -1, Blocks.SPRUCE_FENCE_GATE.defaultBlockState()
                .setValue(FenceGateBlock.FACING, p.right)
                .setValue(FenceGateBlock.OPEN, true));

        // Cook-fire with a hitching bar overhead.
        Villages.firePit(p, 0, 0, true, Blocks.SPRUCE_LOG);
        // Fence posts on both sides of the fire, one block high here; the next two lines raise
        // them to two.
        for (int s = -1; s <= 1; s += 2) {
            p.set(0, 0, s, Blocks.SPRUCE_FENCE);
        }
        p.set(0, 1, -1, Blocks.SPRUCE_FENCE);
        p.set(0, 1, 1, Blocks.SPRUCE_FENCE);
        // The chain sits between the two raised fence tops, with its axis along p.right, so it
        // spans them as the hitching bar.
        p.set(0, 1, 0, Blocks.CHAIN.defaultBlockState().setValue(BlockStateProperties.AXIS, p.right.getAxis()));

        // Three tents.
        BlockState[] cloth = {
                Blocks.BROWN_WOOL.defaultBlockState(),
                Blocks.GRAY_WOOL.defaultBlockState(),
                Blocks.GREEN_WOOL.defaultBlockState(),
                Blocks.BLUE_WOOL.defaultBlockState(),
        };
        // The facing direction itself is left out, so no tent stands in the road mouth; the three
        // tents go to the right, the left and the back.
        Direction[] round = {d.getClockWise(), d.getCounterClockWise(), d.getOpposite()};
        for (Direction s : round) {
            // Each tent stands five blocks from the centre and faces back toward the fire; its
            // cloth colour is drawn separately for each tent.
            Villages.tent(level, SettlementFeature.at(level, c, c.relative(s, 5)),
                    s.getOpposite(), cloth[rnd.nextInt(cloth.length)]);
        }
        // The wagon's plan is turned a quarter clockwise from the camp's facing.
        Villages.wagon(new Plan(level, rnd, p.at(4, 0, 4), d.getClockWise()));

        // Spoils heap: a caravan barrel, a loot chest, hay and a carpet.
        Plan heap = new Plan(level, rnd, p.at(-3, 0, 5), d);
        // A barrel facing up using the caravan table, with a chest facing the camp direction
        // beside it using the human camp table.
        Scenes.container(level, rnd, heap.at(0, 0, 0),
                Plan.facing(Blocks.BARREL, Direction.UP), CARAVAN);
        Scenes.container(level, rnd, heap.at(0, 0, 1),
                Blocks.CHEST.defaultBlockState().setValue(net.minecraft.world.level.block.ChestBlock.FACING, d),
                CAMP_HUMAN);
        heap.loose(1, 0, 0, Blocks.HAY_BLOCK.defaultBlockState());
        heap.loose(0, 1, 0, Blocks.BROWN_CARPET.defaultBlockState());

        // The lookout stand, reached by a ladder.
        lookout(new Plan(level, rnd, p.at(-5, 0, -5), d));

        // The cage, and what the last one in it became.
        Plan cage = new Plan(level, rnd, p.at(-4, 0, 3), d);
        // The cage is 3x3: a plank floor at -1, two layers with iron bars on the eight edge cells,
        // and a slab roof at height 2.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                cage.set(i, -1, j, Blocks.SPRUCE_PLANKS);
                for (int h = 0; h <= 1; h++) {
                    // The middle cell is set to air on both layers so that the body placed
                    // afterward has an open cell.
                    cage.set(i, h, j, Math.abs(i) == 1 || Math.abs(j) == 1
                            ? Blocks.IRON_BARS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
                cage.set(i, 2, j, Blocks.SPRUCE_SLAB);
            }
        }
        // The body goes into the cage's cleared middle cell. It comes after the cage loop because
        // a later set of that cell would replace it.
        Scenes.body(level, rnd, cage.at(0, 0, 0), d, CorpseStage.BLOATED,
                CauseOfDeath.STARVED, Mount.FLOOR, id("merchant"), null, "", 0.0f);

        // A bone block and a pot lying about.
        p.loose(2, 0, -2, Blocks.BONE_BLOCK.defaultBlockState()
                .setValue(BlockStateProperties.AXIS, p.front.getAxis()));
        p.loose(-2, 0, 2, Blocks.DECORATED_POT.defaultBlockState());

        // Trampling runs last, after every block of the scene has been placed.
        Scenes.trample(level, c, 7);
        return c;
    }

    /** A plank platform on four fence posts with a railing, climbed by ladder. */
    private static void lookout(Plan t) {
        // Four fence posts at the corners (±1, ±1), three blocks high, carry the deck.
        for (int i = 0; i <= 1; i++) {
            for (int j = 0; j <= 1; j++) {
                for (int h = 0; h <= 2; h++) {
                    t.set(i * 2 - 1, h, j * 2 - 1, Blocks.SPRUCE_FENCE);
                }
            }
        }
        // A 3x3 plank deck at height 3, with a fence railing on its eight edge cells at height 4.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                t.set(i, 3, j, Blocks.SPRUCE_PLANKS);
                if (Math.abs(i) == 1 || Math.abs(j) == 1) {
                    t.set(i, 4, j, Blocks.SPRUCE_FENCE);
                }
            }
        }
        // Log column with a ladder up its face.
        for (int h = 0; h <= 4; h++) {
            // A five-high log column two cells out from the deck, with the ladder on the cell
            // between it and the deck, facing t.front.
            t.set(-3, h, 0, Blocks.SPRUCE_LOG);
        }
        for (int h = 0; h <= 4; h++) {
            t.set(-2, h, 0, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, t.front));
        }
        t.set(-1, 3, 0, Blocks.SPRUCE_PLANKS); // landing at the ladder top
        // Removes the railing fence where the ladder meets the deck, so a climber can step off.
        t.set(-1, 4, 0, Blocks.AIR);
        // This set comes after the railing loop, so the lantern replaces the corner fence at
        // (1,4,1).
        t.set(1, 4, 1, Blocks.LANTERN);
    }

    /** Stone watch-tower with a stable, paddock, training dummy, gibbet and banners. */
    static BlockPos barrowOutpost(WorldGenLevel level, RandomSource rnd,
            BlockPos c, Direction d) {
        // Grading comes before any placement here as well.
        Scenes.grade(level, c, 9, 4);
        Plan p = new Plan(level, rnd, c, d);

        // The watch-tower.
        BlockPos heart = tower(new Plan(level, rnd, p.at(-3, 0, -3), d));

        // Lean-to stable with hay and a water trough.
        Plan s = new Plan(level, rnd, p.at(-2, 0, 5), d);
        for (int i = -2; i <= 2; i++) {
            for (int j = -1; j <= 1; j++) {
                // The eave rises from 2 at the front row (j=-1) to 4 at the back row (j=1), which
                // makes the lean-to slope.
                int eave = 3 + j;
                for (int h = 0; h < eave; h++) {
                    s.set(i, h, j, Blocks.AIR);
                }
                s.set(i, -1, j, Blocks.COARSE_DIRT);
                boolean end = Math.abs(i) == 2;
                // The front corners get log posts. The back row and the end cells get a
                // cobblestone course with logs at the back corners and planks elsewhere. The inner
                // front cells stay open.
                if (end && j == -1) {
                    for (int h = 0; h < eave; h++) {
                        s.set(i, h, j, Blocks.SPRUCE_LOG);
                    }
                } else if (j == 1 || end) {
                    for (int h = 0; h < eave; h++) {
                        s.set(i, h, j, h == 0 ? Blocks.COBBLESTONE
                                : (end && j == 1) ? Blocks.SPRUCE_LOG : Blocks.SPRUCE_PLANKS);
                    }
                }
                // Each column is capped with a stair at its own eave height, so the stairs step up
                // toward the back as the roof.
                s.set(i, eave, j, Plan.stair(Blocks.SPRUCE_STAIRS, s.right, false));
            }
        }
        // Hay is stacked two high on one side of the stall and a full cauldron (level 3) stands on
        // the other.
        s.set(-1, 0, 0, Blocks.HAY_BLOCK);
        s.set(-1, 1, 0, Blocks.HAY_BLOCK);
        s.set(1, 0, 0, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
        s.set(0, 1, 1, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, false));

        // Fenced paddock with horses.
        Plan pad = new Plan(level, rnd, p.at(-2, 0, 5).relative(d.getCounterClockWise(), 4), d);
        // Fences trace the edge of a 7x5 rectangle; only cells on the outer edge (|i|=3 or |j|=2)
        // are placed.
        for (int i = -3; i <= 3; i++) {
            for (int j = -2; j <= 2; j++) {
                if (Math.abs(i) == 3 || Math.abs(j) == 2) {
                    // One edge cell, at i=3 and j=0, takes a gate facing pad.front in place of a
                    // fence.
                    if (i == 3 && j == 0) {
                        pad.loose(i, 0, j, Blocks.SPRUCE_FENCE_GATE.defaultBlockState()
                                .setValue(FenceGateBlock.FACING, pad.front));
                    } else {
                        pad.loose(i, 0, j, Blocks.SPRUCE_FENCE.defaultBlockState());
                    }
                }
            }
        }
        Villages.animals(level, rnd, pad.o, 1, EntityType.HORSE, 2);

        // Training dummy on a post; the cook-fire.
        Plan dummy = new Plan(level, rnd, p.at(3, 0, 1), d);
        // The hay body and pumpkin head are set only when loose reports that the post was placed.
        if (dummy.loose(0, 0, 0, Blocks.SPRUCE_FENCE.defaultBlockState())) {
            dummy.set(0, 1, 0, Blocks.HAY_BLOCK);
            dummy.set(0, 2, 0, Plan.facing(Blocks.CARVED_PUMPKIN, d));
        }
        Villages.firePit(p, 3, -3, rnd.nextBoolean(), Blocks.SPRUCE_LOG);

        // Gibbet with a hanging body.
        Plan g = new Plan(level, rnd, p.at(6, 0, -4), d);
        // Two dark oak posts at j=±2, five blocks high, on a cobblestone sill that runs under the
        // whole frame.
        for (int side = -1; side <= 1; side += 2) {
            for (int h = 0; h <= 4; h++) {
                g.set(0, h, side * 2, Blocks.DARK_OAK_LOG);
            }
        }
        for (int j = -1; j <= 1; j++) {
            // The crossbeam logs at the top are turned to lie along the axis of g.right, joining
            // the two posts.
            g.set(0, 4, j, Plan.log(Blocks.DARK_OAK_LOG, g.right.getAxis()));
        }
        for (int j = -2; j <= 2; j++) {
            g.set(0, -1, j, Blocks.COBBLESTONE);
        }
        // The body is hung from the beam at height 3 (Mount.CEILING) and faces either the camp
        // direction or its opposite, at random.
        Scenes.body(level, rnd, g.at(0, 3, 0), rnd.nextBoolean() ? d : d.getOpposite(),
                CorpseStage.BLOATED, CauseOfDeath.UNKNOWN, Mount.CEILING,
                id("wanderer"), null, "", 0.0f);

        // A waymark board at the approach.
        BlockPos board = g.at(1, 0, 3);
        // The board is put up only when both its fence cell and the sign cell above are clear.
        if (Scenes.clear(level, board) && Scenes.clear(level, board.above())) {
            Scenes.put(level, board, Blocks.DARK_OAK_FENCE.defaultBlockState());
            Scenes.sign(level, board.above(), d,
                    net.minecraft.world.level.block.Blocks.DARK_OAK_SIGN.defaultBlockState(),
                    net.minecraft.network.chat.Component.translatable("sign.remains.outpost.1"),
                    net.minecraft.network.chat.Component.translatable("sign.remains.outpost.2"),
                    net.minecraft.network.chat.Component.translatable("sign.remains.outpost.3"),
                    net.minecraft.network.chat.Component.translatable("sign.remains.outpost.4"));
        }

        // Banners flanking the approach.
        for (int side = -1; side <= 1; side += 2) {
            // Banners stand on each side of the approach at sideways ±2 and are skipped where
            // either the cell or the one above it is taken.
            BlockPos fl = p.at(8, 0, side * 2);
            if (Scenes.clear(level, fl) && Scenes.clear(level, fl.above())) {
                // get2DDataValue gives 0 to 3, so the value passed is 0, 4, 8 or 12, a
                // quarter-turn step on a 16-step scale.
                Banners.stand(level, fl, Banners.Faction.BARROW, d.get2DDataValue() * 4);
            }
        }

        // Path from the tower out to the edge of the camp.
        Scenes.path(level, rnd, p.at(0, 0, -3), p.at(9, 0, 0));
        return heart;
    }

    /** Two-floor stone tower with an inside ladder, beds, stores and a banner on top; returns its base centre. */
    private static BlockPos tower(Plan t) {
        // A 5x5 footprint: edge cells become walls from height 0 to 8, and inner cells become air
        // with plank floors at heights 4 and 8.
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                boolean wall = Math.abs(i) == 2 || Math.abs(j) == 2;
                t.set(i, -1, j, Blocks.STONE_BRICKS);
                // Each floor cell gets a cobblestone footing; the 5 is passed to Scenes.footing as
                // its last argument.
                Scenes.footing(t.level, t.at(i, -1, j), Blocks.COBBLESTONE.defaultBlockState(), 5);
                for (int h = 0; h <= 8; h++) {
                    if (wall) {
                        // The && short-circuits, so nextInt(3) is drawn only on the bottom course.
                        // About a third of those blocks are mossy, and any block not mossy is
                        // cracked with a 1-in-7 chance.
                        t.set(i, h, j, h == 0 && t.rnd.nextInt(3) == 0
                                ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                                : t.rnd.nextInt(7) == 0 ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                : Blocks.STONE_BRICKS.defaultBlockState());
                    } else {
                        t.set(i, h, j, h == 4 || h == 8 ? Blocks.SPRUCE_PLANKS : Blocks.AIR);
                    }
                }
                // + binds tighter than &, so this tests whether i+j is even, which puts a wall
                // block on every other edge cell; for example (2,0) gets one and (2,1) does not.
                if (wall && (i + j & 1) == 0) {
                    t.set(i, 9, j, Blocks.STONE_BRICK_WALL);
                }
            }
        }
        // The four corners all have an even i+j and so received a wall block above; this replaces
        // those with full bricks.
        for (int i = -2; i <= 2; i += 4) {
            for (int j = -2; j <= 2; j += 4) {
                t.set(i, 9, j, Blocks.STONE_BRICKS);
            }
        }
        t.door(2, 0, 0, t.front, Blocks.SPRUCE_DOOR);
        // Windows two blocks high at heights 5 and 6, in the middle of all four sides.
        for (int h = 5; h <= 6; h++) {
            t.set(2, h, 0, Blocks.AIR);
            t.set(-2, h, 0, Blocks.AIR);
            t.set(0, h, 2, Blocks.AIR);
            t.set(0, h, -2, Blocks.AIR);
        }
        // Ground-floor windows at height 1 on the two sides with j=±2; the side with the door gets
        // none.
        t.set(0, 1, 2, Blocks.AIR);
        t.set(0, 1, -2, Blocks.AIR);
        // The ladder runs the full height through both floors, replacing the floor planks at
        // heights 4 and 8 in that cell.
        for (int h = 0; h <= 8; h++) {
            t.set(-1, h, -1, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, t.front));
        }
        t.bed(0, 0, 1, t.back(), Blocks.RED_BED);
        t.set(1, 0, -1, Plan.facing(Blocks.BARREL, Direction.UP));
        // The barrel receives 16 to 32 arrows, three bread and a bow.
        t.stock(1, 0, -1, new ItemStack(Items.ARROW, 16 + t.rnd.nextInt(17)),
                new ItemStack(Items.BREAD, 3), new ItemStack(Items.BOW));
        t.set(-1, 0, 1, Blocks.CRAFTING_TABLE);
        t.set(0, 3, 0, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));

        // Upper floor: loot chest and a second bed.
        Scenes.container(t.level, t.rnd, t.at(1, 5, 1),
                Blocks.CHEST.defaultBlockState().setValue(net.minecraft.world.level.block.ChestBlock.FACING, t.left()),
                CAMP_HUMAN);
        t.bed(0, 5, -1, t.front, Blocks.RED_BED);
        t.set(0, 7, 0, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // Banner on the battlements.
        BlockPos top = t.at(1, 9, 1);
        // The banner stands on the top floor at height 9, inside the battlements, turned to the
        // tower's facing.
        Banners.stand(t.level, top, Banners.Faction.BARROW, t.front.get2DDataValue() * 4);
        return t.at(0, 0, 0);
    }

    /** Logging camp at the forest's edge. */
    static BlockPos lumberCamp(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction d) {
        // Sample nearby trees so the camp uses the local wood; oak otherwise.
        Block log = Blocks.OAK_LOG;
        // Up to 40 columns are sampled inside a 25x25 square around the centre (offsets -12 to
        // 12), each checked four blocks upward. This runs before grading, so trees that grading
        // might disturb are still in place.
        for (int t = 0; t < 40; t++) {
            BlockPos q = SettlementFeature.at(level, c, c.offset(rnd.nextInt(25) - 12, 0, rnd.nextInt(25) - 12));
            for (int h = 0; h < 4; h++) {
                BlockState st = level.getBlockState(q.above(h));
                // Mangrove roots are excluded by name even when they match the LOGS tag.
                if (st.is(net.minecraft.tags.BlockTags.LOGS) && !st.is(net.minecraft.world.level.block.Blocks.MANGROVE_ROOTS)) {
                    log = st.getBlock();
                    // Setting t to 40 ends the outer loop once the break leaves the inner one, so
                    // the first log found wins.
                    t = 40;
                    break;
                }
            }
        }
        // The wood type is already fixed before grading starts.
        Scenes.grade(level, c, 10, 4);
        Plan p = new Plan(level, rnd, c, d);

        // The cabin.
        BlockPos door = Villages.cottage(new Plan(level, rnd, p.at(-4, 0, 0), d),
                2, 3, Blocks.SPRUCE_STAIRS, false);

        Villages.firePit(p, 3, 4, true, log);

        // Log piles behind the camp.
        Direction.Axis along = p.front.getAxis();
        // Two piles, in rows j=-6 and j=-8.
        for (int pile = 0; pile < 2; pile++) {
            int j = -6 - pile * 2;
            for (int i = -2; i <= 3; i++) {
                // Each pile has a bottom row six logs long (i -2 to 3). A second layer goes on the
                // first five logs and a third goes at random on i -1 to 1, but only above a bottom
                // log that loose reports as placed.
                if (p.loose(i, 0, j, Plan.log(log, along))) {
                    if (i < 3) {
                        p.loose(i, 1, j, Plan.log(log, along));
                    }
                    if (i > -2 && i < 2 && rnd.nextBoolean()) {
                        p.loose(i, 2, j, Plan.log(log, along));
                    }
                }
            }
        }

        // Felled stumps ringing the clearing.
        for (int k = 0; k < 7; k++) {
            // Angle is uniform, and the radius runs from 7 to 10 before rounding, so the stumps
            // fall outside the graded middle.
            double ang = rnd.nextDouble() * Math.PI * 2.0;
            double r = 7.0 + rnd.nextDouble() * 3.0;
            BlockPos g = SettlementFeature.at(level, c, c.offset((int) Math.round(Math.cos(ang) * r), 0,
                    (int) Math.round(Math.sin(ang) * r)));
            // A stump is placed only in a clear cell whose block below can't be replaced, so it
            // stands on solid ground; half of them are stripped.
            if (Scenes.clear(level, g) && !level.getBlockState(g.below()).canBeReplaced()) {
                Scenes.put(level, g, (rnd.nextBoolean() ? log : strippedOf(log)).defaultBlockState());
            }
        }

        // A felled tree: trunk on the ground with its crown of leaves.
        Plan fell = new Plan(level, rnd, p.at(6, 0, -3), d.getClockWise());
        // The trunk is six logs lying along the fell plan's axis, which is turned clockwise from
        // the camp.
        for (int i = 0; i < 6; i++) {
            fell.loose(i, 0, 0, Plan.log(log, fell.front.getAxis()));
        }
        Block leaves = leavesOf(log);
        for (int i = 6; i <= 8; i++) {
            for (int j = -1; j <= 1; j++) {
                for (int h = 0; h <= 1; h++) {
                    // Each leaf cell has a 3-in-4 chance. On the upper layer the cells with |j|=1
                    // are kept only at i=7, so the crown narrows to a cross on top.
                    if (rnd.nextInt(4) > 0 && !(h == 1 && Math.abs(j) == 1 && i != 7)) {
                        fell.loose(i, h, j, leaves.defaultBlockState()
                                .setValue(LeavesBlock.PERSISTENT, true));
                    }
                }
            }
        }

        // Saw pit: stripped logs over a trench and a stonecutter.
        Plan pit = new Plan(level, rnd, p.at(3, 0, -3), d);
        // A trench one block deep and three long is cleared, with coarse dirt as its bottom.
        for (int i = -1; i <= 1; i++) {
            pit.set(i, -1, 0, Blocks.AIR);
            pit.set(i, -2, 0, Blocks.COARSE_DIRT);
        }
        // Two stripped logs lie across the trench, lying along pit.front's axis.
        pit.set(0, 0, 0, Plan.log(strippedOf(log), pit.front.getAxis()));
        pit.set(-1, 0, 0, Plan.log(strippedOf(log), pit.front.getAxis()));
        // The stonecutter faces pit.back and sits beside the trench, on coarse dirt.
        pit.set(2, 0, 0, Plan.facing(Blocks.STONECUTTER, pit.back()));
        pit.set(2, -1, 0, Blocks.COARSE_DIRT);

        // Log cart.
        Plan cart = new Plan(level, rnd, p.at(4, 0, 7), d);
        // A 3x2x3 space is cleared first, then a bed of top-half slabs is laid with a layer of
        // logs on it.
        for (int i = -1; i <= 1; i++) {
            for (int j = 0; j <= 1; j++) {
                for (int h = 0; h <= 2; h++) {
                    cart.set(i, h, j, Blocks.AIR);
                }
                cart.set(i, 0, j, Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP));
                cart.set(i, 1, j, Plan.log(log, cart.front.getAxis()));
            }
        }
        // The trapdoor wheels go on both ends of both long sides (i=±1), facing outward on each
        // side.
        for (int i = -1; i <= 1; i += 2) {
            Scenes.put(level, cart.at(i, 0, -1), Plan.shutter(Blocks.DARK_OAK_TRAPDOOR, cart.left()));
            Scenes.put(level, cart.at(i, 0, 2), Plan.shutter(Blocks.DARK_OAK_TRAPDOOR, cart.right));
        }
        cart.set(2, 0, 0, Blocks.SPRUCE_FENCE);
        cart.set(2, 0, 1, Blocks.SPRUCE_FENCE);

        // Chopping block.
        p.loose(1, 0, 1, strippedOf(log).defaultBlockState());

        // Barrel with axes and bread beside the door.
        Scenes.put(level, door.relative(d.getClockWise(), 2),
                Plan.facing(Blocks.BARREL, Direction.UP));
        // The barrel is filled slot by slot, iron axe in 0, stone axe in 4 and two to four bread
        // in 9, and only if the block at that spot has a Container block entity.
        if (level.getBlockEntity(door.relative(d.getClockWise(), 2)) instanceof Container box) {
            box.setItem(0, new ItemStack(Items.IRON_AXE));
            box.setItem(4, new ItemStack(Items.STONE_AXE));
            box.setItem(9, new ItemStack(Items.BREAD, 2 + rnd.nextInt(3)));
        }

        // Paths from the door past the fire pit and out of the camp.
        Scenes.path(level, rnd, door, p.at(3, 0, 4));
        Scenes.path(level, rnd, p.at(3, 0, 4), p.at(10, 0, 6));
        return door;
    }

    /** Stripped variant of the given log, or stripped oak if there is none. */
    private static Block strippedOf(Block log) {
        // Builds the stripped name by prefixing the registry path; for example spruce_log becomes
        // stripped_spruce_log.
        ResourceLocation k = BuiltInRegistries.BLOCK.getKey(log);
        Block b = BuiltInRegistries.BLOCK.get(k.withPath("stripped_" + k.getPath()));
        // The block registry returns air for an unknown key, so a log with no stripped form, or
        // one already stripped (stripped_stripped_…), falls back to stripped oak.
        return b == Blocks.AIR ? Blocks.STRIPPED_OAK_LOG : b;
    }

    /** Leaves matching the given log, or oak leaves if there are none. */
    private static Block leavesOf(Block log) {
        ResourceLocation k = BuiltInRegistries.BLOCK.getKey(log);
        // Replaces "_log" in the path with "_leaves"; for example dark_oak_log becomes
        // dark_oak_leaves.
        Block b = BuiltInRegistries.BLOCK.get(k.withPath(k.getPath().replace("_log", "_leaves")));
        // Checks for a leaves block rather than for air, so a path without "_log" (which looks up
        // the log itself) or an unknown name both fall back to oak leaves.
        return b instanceof net.minecraft.world.level.block.LeavesBlock ? b : Blocks.OAK_LEAVES;
    }

    /**
     * Moss clearing with a ring of standing stones, a pond beside an azalea
     * tree, a candle altar, an offering barrel and an elven banner.
     */
    static BlockPos elfShrine(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction d) {
        // Grading comes before any placement.
        Scenes.grade(level, c, 6, 3);
        Plan p = new Plan(level, rnd, c, d);

        // A disc of moss.
        for (int i = -5; i <= 5; i++) {
            for (int j = -5; j <= 5; j++) {
                // i²+j²≤22 gives a disc of radius about 4.7. About two thirds of its floor cells
                // are mossed, and about a fifth of the cells get carpet where the space above is
                // air.
                if (i * i + j * j <= 22) {
                    if (rnd.nextInt(3) > 0) {
                        p.set(i, -1, j, Blocks.MOSS_BLOCK);
                    }
                    if (rnd.nextInt(5) == 0 && p.get(i, 0, j).isAir()) {
                        p.set(i, 0, j, Blocks.MOSS_CARPET);
                    }
                }
            }
        }

        // The standing ring: eight stones at an even spread, some toppled.
        for (int k = 0; k < 8; k++) {
            // Eight stones, 45 degrees apart, turned by the facing's index in quarter turns, at
            // radius 6. For example k=0 gives (6,0) and k=1 gives cos 45°·6≈4.24, which rounds to
            // (4,4).
            double ang = Math.PI * 2.0 * k / 8 + d.get2DDataValue() * Math.PI / 2.0;
            BlockPos g = SettlementFeature.at(level, c, c.offset(
                    (int) Math.round(Math.cos(ang) * 6), 0, (int) Math.round(Math.sin(ang) * 6)));
            // One stone in five is toppled: a single block with a slab beside it, pointing in the
            // horizontal direction picked by k%4.
            if (rnd.nextInt(5) == 0) {
                Scenes.put(level, g, Blocks.MOSSY_STONE_BRICKS.defaultBlockState());
                Scenes.put(level, g.relative(Direction.from2DDataValue(k % 4)),
                        Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState());
            } else {
                // Standing stones are 2 to 4 blocks tall. Only the 4-high ones get a lantern; the
                // others get a chiselled cap or one to three lit white candles.
                int h = 2 + rnd.nextInt(3);
                for (int y = 0; y < h; y++) {
                    Scenes.put(level, g.above(y), (rnd.nextInt(3) == 0 ? Blocks.MOSSY_COBBLESTONE
                            : Blocks.MOSSY_STONE_BRICKS).defaultBlockState());
                }
                Scenes.put(level, g.above(h), h >= 4
                        ? Blocks.LANTERN.defaultBlockState()
                        : (rnd.nextBoolean() ? Blocks.CHISELED_STONE_BRICKS.defaultBlockState()
                        : Blocks.WHITE_CANDLE.defaultBlockState()
                                .setValue(net.minecraft.world.level.block.CandleBlock.CANDLES, 1 + rnd.nextInt(3))
                                .setValue(net.minecraft.world.level.block.CandleBlock.LIT, true)));
            }
        }

        // The pond in the middle, rimmed with mossy cobblestone.
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                // A 3x3 pond, one block deep over mud. About one cell in four gets a lily pad on
                // the surface and the rest are cleared to air.
                p.set(i, -1, j, Blocks.WATER);
                p.set(i, -2, j, Blocks.MUD);
                if (rnd.nextInt(4) == 0) {
                    p.set(i, 0, j, Blocks.LILY_PAD);
                } else {
                    p.set(i, 0, j, Blocks.AIR);
                }
            }
        }
        // The rim ring at i or j = ±2 replaces the moss floor there with mossy cobblestone.
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                if (Math.abs(i) == 2 || Math.abs(j) == 2) {
                    p.set(i, -1, j, Blocks.MOSSY_COBBLESTONE);
                }
            }
        }

        // A small tree beside the pond: birch trunk under an azalea canopy.
        Plan tree = new Plan(level, rnd, p.at(-3, 0, 0), d);
        for (int h = 0; h <= 3; h++) {
            tree.set(0, h, 0, Blocks.BIRCH_LOG);
        }
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                for (int h = 3; h <= 5; h++) {
                    // Cells are ranked by Manhattan distance plus a layer cost (1 at h=3, 0 at
                    // h=4, 2 at h=5). With r≤3 that gives diamonds of radius 2, 3 and 1, so the
                    // canopy is widest in its middle layer.
                    int r = Math.abs(i) + Math.abs(j) + (h == 5 ? 2 : h == 3 ? 1 : 0);
                    // The trunk cell at h=3 is skipped so the top log stays, and each remaining
                    // canopy cell is dropped one time in six.
                    if (r <= 3 && !(i == 0 && j == 0 && h < 4) && rnd.nextInt(6) != 0) {
                        tree.set(i, h, j, (rnd.nextInt(3) == 0 ? Blocks.AZALEA_LEAVES
                                : Blocks.FLOWERING_AZALEA_LEAVES).defaultBlockState()
                                .setValue(net.minecraft.world.level.block.LeavesBlock.PERSISTENT, true));
                    }
                }
            }
        }

        // The altar on the other side of the pond: a stone with lit green candles.
        Plan altar = new Plan(level, rnd, p.at(3, 0, 0), d);
        altar.set(0, 0, 0, Blocks.POLISHED_ANDESITE);
        altar.set(0, 1, 0, Blocks.GREEN_CANDLE.defaultBlockState()
                .setValue(net.minecraft.world.level.block.CandleBlock.CANDLES, 3)
                .setValue(net.minecraft.world.level.block.CandleBlock.LIT, true));

        // Flowers on the moss around the pond.
        BlockState[] flowers = {
                Blocks.LILY_OF_THE_VALLEY.defaultBlockState(), Blocks.ALLIUM.defaultBlockState(),
                Blocks.BLUE_ORCHID.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState(),
        };
        // Ten tries inside a 9x9 square (offsets -4 to 4); a try that misses leaves no flower, so
        // there are at most ten.
        for (int k = 0; k < 10; k++) {
            int i = rnd.nextInt(9) - 4;
            int j = rnd.nextInt(9) - 4;
            // Any try inside the 5x5 pond and rim is thrown away.
            if (Math.abs(i) <= 2 && Math.abs(j) <= 2) {
                continue; // basin stays clear
            }
            BlockPos at = p.at(i, 0, j);
            // A flower is placed only in a clear cell that sits on a moss block, so it never lands
            // on the rim or on bare ground.
            if (Scenes.clear(level, at) && level.getBlockState(at.below()).is(Blocks.MOSS_BLOCK)) {
                Scenes.put(level, at, flowers[rnd.nextInt(flowers.length)]);
            }
        }

        // Offering barrel.
        Scenes.container(level, rnd, p.at(3, 0, 2),
                Plan.facing(Blocks.BARREL, Direction.UP).setValue(net.minecraft.world.level.block.BarrelBlock.FACING, Direction.UP),
                CAMP_ELF);

        // Elven banner.
        BlockPos fl = p.at(5, 0, 2);
        // The banner stands only where both its cell and the one above are clear.
        if (Scenes.clear(level, fl) && Scenes.clear(level, fl.above())) {
            Banners.stand(level, fl, Banners.Faction.ELVES, d.get2DDataValue() * 4);
        }

        // Returns the cell between the pond rim and the altar.
        return p.at(2, 0, 0);
    }

    /** Blackstone forge shed with a lava channel, anvils and furnaces. */
    static BlockPos ashenForge(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction d) {
        // No grading call here; the floor and footings below level the site themselves.
        Plan p = new Plan(level, rnd, c, d);
        // Blackstone floor on basalt footings, with the space above cleared.
        for (int i = -5; i <= 5; i++) {
            for (int j = -5; j <= 5; j++) {
                // (i+j)&3 is 0 on every fourth diagonal, so gilded blocks form diagonal stripes;
                // for example (0,0), (1,3) and (2,2) are gilded.
                p.set(i, -1, j, (i + j & 3) == 0 ? Blocks.GILDED_BLACKSTONE : Blocks.POLISHED_BLACKSTONE_BRICKS);
                Scenes.footing(level, p.at(i, -1, j), Blocks.BASALT.defaultBlockState(), 8);
                for (int h = 0; h <= 5; h++) {
                    p.set(i, h, j, Blocks.AIR);
                }
            }
        }

        // Three-walled shed roofed with slabs.
        for (int i = -4; i <= 2; i++) {
            // The shed spans i -4 to 2 and j -3 to 3. It has a back wall at i=-4 and side walls at
            // |j|=3, with the front (i=2) left open apart from its two corners.
            for (int j = -3; j <= 3; j++) {
                boolean back = i == -4;
                boolean side = Math.abs(j) == 3;
                boolean front = i == 2;
                for (int h = 0; h <= 3; h++) {
                    if (back || side) {
                        p.set(i, h, j, h == 3 ? Blocks.CHISELED_POLISHED_BLACKSTONE : Blocks.BLACKSTONE);
                    }
                }
                // The front corners are set after the side walls and replace them with polished
                // basalt pillars.
                if (front && Math.abs(j) == 3) {
                    for (int h = 0; h <= 3; h++) {
                        p.set(i, h, j, Blocks.POLISHED_BASALT);
                    }
                }
                // The roof has a brick border on the edge cells and slabs over the inner cells.
                p.set(i, 4, j, (Math.abs(j) == 3 || i == -4 || i == 2)
                        ? Blocks.POLISHED_BLACKSTONE_BRICKS : Blocks.POLISHED_BLACKSTONE_SLAB);
            }
        }

        // Lava channel along the back wall.
        for (int j = -2; j <= 2; j++) {
            // The lava lies in the floor layer itself, at -1, with blackstone underneath to hold
            // it.
            p.set(-3, -1, j, Blocks.LAVA);
            p.set(-3, -2, j, Blocks.BLACKSTONE);
        }
        p.set(-3, 0, -2, Blocks.CHAIN);

        // Anvils, blast furnaces, smithing table and hanging soul lanterns.
        p.set(-1, 0, -1, Plan.facing(Blocks.ANVIL, p.right));
        p.set(-1, 0, 1, Plan.facing(Blocks.CHIPPED_ANVIL, p.right));
        p.set(-3, 0, 2, Plan.facing(Blocks.BLAST_FURNACE, p.front)
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true));
        p.set(-3, 1, 2, Plan.facing(Blocks.BLAST_FURNACE, p.front)
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true));
        p.set(-3, 0, -2, Plan.facing(Blocks.BLAST_FURNACE, p.front)
                .setValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.LIT, true));
        p.set(0, 0, 2, Blocks.LAVA_CAULDRON);
        p.set(1, 0, -2, Plan.facing(Blocks.SMITHING_TABLE, p.front));
        // j takes -2, 0 and 2: three soul lanterns hung from chains under the roof.
        for (int j = -2; j <= 2; j += 2) {
            p.set(-1, 3, j, Blocks.CHAIN);
            p.set(-1, 2, j, Blocks.SOUL_LANTERN.defaultBlockState()
                    .setValue(LanternBlock.HANGING, true));
        }

        // Stores barrel: a golden sword, ingots and a rare scrap of netherite.
        p.set(1, 0, 2, Plan.facing(Blocks.BARREL, Direction.UP));
        // The netherite scrap has a 1-in-8 chance of a count of one; otherwise its stack has count
        // 0, which Minecraft treats as empty.
        p.stock(1, 0, 2, new ItemStack(Items.GOLDEN_SWORD),
                new ItemStack(Items.GOLD_INGOT, 2 + rnd.nextInt(4)),
                new ItemStack(Items.IRON_INGOT, 1 + rnd.nextInt(3)),
                new ItemStack(Items.NETHERITE_SCRAP, rnd.nextInt(8) == 0 ? 1 : 0));

        // Nether ores scattered in front of the shed.
        for (int k = 0; k < 6; k++) {
            // The ores fall in rows 3 and 4, just in front of the shed, at sideways offsets -3 to
            // 3. Two tries can pick the same cell.
            int i = 3 + rnd.nextInt(2);
            int j = rnd.nextInt(7) - 3;
            p.loose(i, 0, j, (rnd.nextBoolean() ? Blocks.NETHER_GOLD_ORE : Blocks.NETHER_QUARTZ_ORE).defaultBlockState());
        }

        // A lit soul campfire.
        p.set(4, 0, -3, Blocks.SOUL_CAMPFIRE.defaultBlockState()
                .setValue(net.minecraft.world.level.block.CampfireBlock.LIT, true));

        // Magma blocks scattered in the floor.
        for (int k = 0; k < 4; k++) {
            // Four magma blocks replace floor cells at i 3 to 5 and j -5 to -2; repeated picks of
            // one cell simply overwrite it.
            p.set(3 + rnd.nextInt(3), -1, -5 + rnd.nextInt(4), Blocks.MAGMA_BLOCK);
        }
        // Returns the floor cell between the two anvils.
        return p.at(-1, 0, 0);
    }
}

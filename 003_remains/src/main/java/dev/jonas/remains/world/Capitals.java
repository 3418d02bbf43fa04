package dev.jonas.remains.world;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Mount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Builders for the larger compounds. Each takes the level, a random source, a centre and a facing.
 * Each lays its pieces out relative to facing and right = facing.getClockWise(), and returns a
 * position in or just in front of the compound.
 */
final class Capitals {

    private Capitals() {
    }

    /**
     * Loot table ids in the "remains" namespace. The path must be a valid resource path (lowercase
     * letters, digits, _ - . /), or construction throws.
     */
    private static ResourceLocation loot(String path) {
        return ResourceLocation.fromNamespaceAndPath("remains", path);
    }

    private static BlockState stone(RandomSource rnd) {
        // nextInt(10) gives plain stone bricks for 0 to 5 (60%), mossy for 6 and 7 (20%), and
        // cracked for 8 and 9 (20%).
        int r = rnd.nextInt(10);
        return (r < 6 ? Blocks.STONE_BRICKS : r < 8 ? Blocks.MOSSY_STONE_BRICKS : Blocks.CRACKED_STONE_BRICKS)
                .defaultBlockState();
    }

    /**
     * Keeps x and z and sets y, for buildings laid out at one fixed height rather than following
     * the ground.
     */
    private static BlockPos atHeight(BlockPos pos, int height) {
        return new BlockPos(pos.getX(), height, pos.getZ());
    }

    static BlockPos barrowKeep(
            WorldGenLevel level, RandomSource rnd, BlockPos center, Direction facing
    ) {
        // COMPOUND: a square walled keep. Stone walls with a barred gate, corner towers taller
        // than the walls, a dirt floor, a barracks of four beds under an awning, a smithy
        // corner, and a stone longhall with a high seat. Built level at the centre's height.
        Direction right = facing.getClockWise();
        int span = 15;        // half-size of the wall ring; corner towers stand on its corners
        int wallHeight = 6;
        int baseY = center.getY();
        Scenes.grade(level, center, span + 3, 6);
        Scenes.trample(level, center, span + 4);
        // Coarse dirt floor, with gravel and cobblestone scattered through it.
        SettlementFeature.floor(level, center, facing, span - 1, span - 1, baseY,
                Blocks.COARSE_DIRT.defaultBlockState());
        // Covers the inner cells from -(span - 1) to span - 1. One in three has its block under
        // the floor height replaced, with gravel or cobblestone equally likely.
        for (int i = -span + 1; i < span; i++) {
            for (int j = -span + 1; j < span; j++) {
                if (rnd.nextInt(3) == 0) {
                    Scenes.put(level, atHeight(center.relative(facing, i).relative(right, j), baseY - 1),
                            (rnd.nextBoolean() ? Blocks.GRAVEL : Blocks.COBBLESTONE).defaultBlockState());
                }
            }
        }
        // Walls on all four sides, with a three-wide gate facing the principal axis.
        for (int i = -span; i <= span; i++) {
            // Sides run in 2D data order (south, west, north, east). Each corner column is reached
            // twice, at i = span on one side and i = -span on the next, and is simply written
            // again.
            for (int side = 0; side < 4; side++) {
                Direction out = Direction.from2DDataValue(side);
                BlockPos base = atHeight(center.relative(out, span)
                        .relative(out.getClockWise(), i), baseY);
                // The gate is three wide on the side toward facing. Courses 0 and 1 are cleared,
                // and course 2 gets iron bars across the top of the opening.
                boolean gate = out == facing && Math.abs(i) <= 1;
                Scenes.footing(level, base.below(), Blocks.COBBLESTONE.defaultBlockState(), 6);
                Scenes.put(level, base.below(), Blocks.COBBLESTONE.defaultBlockState());
                for (int k = 0; k < wallHeight; k++) {
                    if (gate && k < 3) {
                        Scenes.put(level, base.above(k),
                                k == 2 ? Blocks.IRON_BARS.defaultBlockState() : Blocks.AIR.defaultBlockState());
                    } else {
                        Scenes.put(level, base.above(k), stone(rnd));
                    }
                }
                // crenellations atop the wall
                if ((i & 1) == 0) Scenes.put(level, base.above(wallHeight), stone(rnd));
            }
        }
        // Corner towers, three courses taller than the wall.
        for (int cx : new int[]{-span, span}) {
            for (int cz : new int[]{-span, span}) {
                // Corners lie at (±span, ±span). Each tower is 3x3 centred on a wall corner, so it
                // juts one block both outside and inside the wall.
                BlockPos corner = atHeight(center.relative(facing, cx).relative(right, cz), baseY);
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos col = corner.relative(facing, dx).relative(right, dz);
                        Scenes.footing(level, col.below(), Blocks.COBBLESTONE.defaultBlockState(), 6);
                        // Solid from -1 to wallHeight + 2, three courses above the wall's top at
                        // wallHeight - 1.
                        for (int k = -1; k < wallHeight + 3; k++) {
                            Scenes.put(level, col.above(k), stone(rnd));
                        }
                        // With dx and dz in -1 to 1, an even sum picks the four corner columns and
                        // the centre, so five of the nine get a merlon.
                        if ((dx + dz & 1) == 0) Scenes.put(level, col.above(wallHeight + 3), stone(rnd));
                    }
                }
            }
        }
        // Two war banners flank the gate.
        for (int side = -1; side <= 1; side += 2) {
            // Banners stand two blocks outside the gate wall, three to each side of the
            // centreline, and need two clear blocks.
            BlockPos banner = SettlementFeature.at(level, center,
                    center.relative(facing, span + 2).relative(right, side * 3));
            if (Scenes.clear(level, banner) && Scenes.clear(level, banner.above())) {
                Banners.stand(level, banner, Banners.Faction.BARROW, facing.get2DDataValue() * 4);
            }
        }
        // Barracks: a row of red beds along one side wall.
        for (int k = 0; k < 4; k++) {
            // Four bunks with feet at right -(span - 3) = -12, two apart along facing at -4, -2, 0
            // and 2. The heads land at -13, two blocks in from the wall at -15.
            BlockPos foot = atHeight(center.relative(right, -(span - 3)).relative(facing, -4 + k * 2), baseY);
            // BedBlock.FACING points from foot to head. With right.getOpposite() the head must go
            // one step toward right.getOpposite(), and both halves carry the same FACING.
            BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, right.getOpposite());
            // Flag 2 sends the change to clients without notifying neighbours. Foot and head are
            // written back to back as a pair.
            level.setBlock(foot, bed.setValue(BedBlock.PART, BedPart.FOOT), 2);
            level.setBlock(foot.relative(right.getOpposite()), bed.setValue(BedBlock.PART, BedPart.HEAD), 2);
        }
        // Spruce-slab awning over the bunks, stepped down toward its front on dark-oak posts.
        for (int i = -5; i <= 3; i++) {
            // The awning covers i -5 to 3 and j -14 to -11 (span - 1 to span - 4), over the bunks.
            for (int j = -(span - 1); j <= -(span - 4); j++) {
                BlockPos col = atHeight(center.relative(right, j).relative(facing, i), baseY);
                boolean front = j == -(span - 4);
                // Posts stand at both ends and the middle of the front row, three high under the
                // front slabs at +3.
                if (front && (i == -5 || i == 3 || i == -1)) {
                    for (int k = 0; k < 3; k++) {
                        Scenes.put(level, col.above(k), Blocks.DARK_OAK_FENCE.defaultBlockState());
                    }
                }
                boolean high = j <= -(span - 2);
                // The three rows step down half a block each toward the front. The two back rows
                // are bottom slabs at +4, the middle row a top slab at +3, and the front row a
                // bottom slab at +3.
                SlabType type = !high && !front ? SlabType.TOP : SlabType.BOTTOM;
                Scenes.put(level, col.above(high ? 4 : 3),
                        Blocks.SPRUCE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, type));
            }
        }
        // A lantern post at the end of the bunks.
        BlockPos smithy = atHeight(center.relative(right, -(span - 3)).relative(facing, 5), baseY);
        // Right -12 and facing 5, beyond the awning's end at 3.
        Scenes.put(level, smithy, Blocks.DARK_OAK_FENCE.defaultBlockState());
        Scenes.put(level, smithy.above(), Blocks.LANTERN.defaultBlockState());
        // Smithy corner: smithing table, grindstone and a loot barrel.
        BlockPos rack = atHeight(center.relative(right, span - 3).relative(facing, 2), baseY);
        // On the far side at right +12: the table at facing 2, the grindstone at 3, the barrel at
        // 1.
        Scenes.put(level, rack, Blocks.SMITHING_TABLE.defaultBlockState());
        Scenes.put(level, rack.relative(facing), Blocks.GRINDSTONE.defaultBlockState());
        Scenes.container(level, rnd, rack.relative(facing.getOpposite()),
                Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP),
                loot("chests/castle"));
        // LONGHOUSE: the main hall, with its doorway on the centreline.
        int hw = 6, hd = 8, hh = 7;
        // The hall centre is span - hd - 2 = 5 blocks behind the keep centre, so the hall runs
        // from -13 to +3 along facing. Its back wall stays inside the keep wall at -15, with the
        // roof overhang at -14 between them.
        BlockPos hall = atHeight(center.relative(facing, -(span - hd - 2)), baseY);
        for (int i = -hd; i <= hd; i++) {
            for (int j = -hw; j <= hw; j++) {
                BlockPos col = hall.relative(facing, i).relative(right, j);
                boolean edge = Math.abs(i) == hd || Math.abs(j) == hw;
                Scenes.put(level, col.below(), Blocks.POLISHED_ANDESITE.defaultBlockState());
                for (int k = 0; k < hh; k++) {
                    BlockPos p = col.above(k);
                    if (!edge) {
                        Scenes.put(level, p, Blocks.AIR.defaultBlockState());
                    } else {
                        // A one-wide, two-high opening on the centreline of the front gable; the
                        // door placed later fills it.
                        boolean door = i == hd && j == 0 && k < 2;
                        // Windows sit only on the side walls, in courses 2 and 3, at even i with
                        // |i| below hd - 1, that is i = -6, -4, ..., 6.
                        boolean window = (k == 2 || k == 3) && !door
                                && Math.abs(j) == hw && (i & 1) == 0 && Math.abs(i) < hd - 1;
                        Scenes.put(level, p, door ? Blocks.AIR.defaultBlockState()
                                : window ? Blocks.GLASS_PANE.defaultBlockState() : stone(rnd));
                    }
                }
            }
        }
        // VAULTED ROOF: a steep gabled roof, stair courses climbing to a deepslate-tile ridge,
        // with the gable ends filled in stone.
        for (int i = -hd - 1; i <= hd + 1; i++) {
            for (int j = -hw - 1; j <= hw + 1; j++) {
                BlockPos col = hall.relative(facing, i).relative(right, j);
                int k = Math.abs(j);
                // Roof height falls one block per step out from the ridge. With hh 7 and hw 6 the
                // ridge column (j 0) sits at 7 + 7 - 1 = 13. The wall column (|j| 6) sits at 7,
                // just over the wall's top course at 6. The overhang (|j| 7) sits at 6, level with
                // that course.
                int rh = hh + (hw + 1 - k) - 1;
                if (j == 0) {
                    Scenes.put(level, col.above(rh), Blocks.DEEPSLATE_TILES.defaultBlockState());
                    Scenes.put(level, col.above(rh + 1),
                            Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState());
                } else {
                    Scenes.put(level, col.above(rh), Blocks.DEEPSLATE_TILE_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, j < 0 ? right : right.getOpposite()));
                }
                // Gable infill goes only on the two end rows (|i| == hd) and only inside the side
                // walls (k < hw). It fills from the wall top up to just under the stair at rh, so
                // the wall and overhang columns get none.
                if (Math.abs(i) == hd && k < hw) {
                    for (int g = hh; g < rh; g++) Scenes.put(level, col.above(g), stone(rnd));
                }
            }
        }
        // PILLARS: two rows of stone-brick columns inside the hall, chiselled at foot and head.
        for (int i = -hd + 2; i <= hd - 2; i += 3) {
            // Pillars stand at i -6, -3, 0, 3 and 6, and at j ±4.
            for (int j : new int[]{-(hw - 2), hw - 2}) {
                for (int k = 0; k < hh; k++) {
                    Scenes.put(level, hall.relative(facing, i).relative(right, j).above(k),
                            (k == 0 || k == hh - 1 ? Blocks.CHISELED_STONE_BRICKS
                                    : Blocks.STONE_BRICKS).defaultBlockState());
                }
            }
        }
        // CEILING BEAMS: stripped dark-oak rafters across the hall.
        for (int i : new int[]{-5, -2, 1, 4}) {
            // Beams at height hh run across the hall along right's axis, over j -5 to 5.
            for (int j = -hw + 1; j <= hw - 1; j++) {
                Scenes.put(level, hall.relative(facing, i).relative(right, j).above(hh),
                        Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState()
                                .setValue(RotatedPillarBlock.AXIS, right.getAxis()));
            }
        }
        // Dark oak door in the gable wall, on the centreline.
        BlockPos doorAt = hall.relative(facing, hd);
        BlockState door = Blocks.DARK_OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, facing.getOpposite());
        // Must come after the wall loop, which writes air into the doorway and would otherwise
        // erase the door.
        level.setBlock(doorAt, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), 2);
        level.setBlock(doorAt.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 2);
        // A red carpet runs the hall from the door to the high seat at the far end.
        for (int i = -hd + 2; i < hd; i++) {
            // Starts at -hd + 2, so the carpet stops one short of the seat row at -hd + 1.
            Scenes.put(level, hall.relative(facing, i), Blocks.RED_CARPET.defaultBlockState());
        }
        // High seat under the far vault, flanked by gold blocks.
        BlockPos seat = hall.relative(facing, -hd + 1);
        for (int j = -1; j <= 1; j++) {
            Scenes.put(level, seat.relative(right, j), Blocks.POLISHED_ANDESITE.defaultBlockState());
        }
        // A stair's FACING points to its raised back. facing.getOpposite() turns the back to the
        // far wall and the seat toward the door and carpet.
        Scenes.put(level, seat.above(), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, facing.getOpposite()));
        Scenes.put(level, seat.relative(right).above(), Blocks.GOLD_BLOCK.defaultBlockState());
        Scenes.put(level, seat.relative(right.getOpposite()).above(), Blocks.GOLD_BLOCK.defaultBlockState());
        // Lanterns hang under the rafters down the centre of the hall; red wool tops the pillars.
        for (int i : new int[]{-5, -2, 1, 4}) {
            // These i values match the ceiling beams, so each lantern hangs at hh - 1 directly
            // under a stripped log at hh.
            level.setBlock(hall.relative(facing, i).above(hh - 1),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), 2);
        }
        // Runs after the pillar loop, so the wool replaces each pillar's chiselled top course at
        // hh - 1.
        for (int i = -hd + 2; i <= hd - 2; i += 3) {
            for (int j : new int[]{-(hw - 2), hw - 2}) {
                Scenes.put(level, hall.relative(facing, i).relative(right, j).above(hh - 1),
                        Blocks.RED_WOOL.defaultBlockState());
            }
        }
        // The chief's coffer beside the high seat.
        Scenes.container(level, rnd, hall.relative(facing, -hd + 1).relative(right, 2),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, right.getOpposite()),
                loot("corpse/pouch_treasure"));
        // One step behind the hall centre, at floor height on the carpet line.
        return hall.relative(facing, -1);
    }

    static BlockPos tuskStronghold(
            WorldGenLevel level, RandomSource rnd, BlockPos center, Direction facing
    ) {
        // COMPOUND: a tusk warband den - a round log palisade with a gate, wool tents inside,
        // a chief's hut deeper in, fires and banners by the gate, and two captives' cages.
        Direction right = facing.getClockWise();
        int radius = 14;
        Scenes.grade(level, center, radius + 1, 5);
        Scenes.trample(level, center, radius + 1);
        // The palisade, with the principal axis opened as the gate.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Keeps cells within half a block of the radius-14 circle, a ring about one block
                // thick.
                if (Math.abs(dist - radius) > 0.5) continue;
                double along = dx * facing.getStepX() + dz * facing.getStepZ();
                // along is the offset projected on facing, and across is the absolute projection
                // on right. Only the forward half (along > 0) is opened, five cells wide (across
                // -2 to 2), so the rear of the ring stays closed.
                double across = Math.abs(dx * right.getStepX() + dz * right.getStepZ());
                if (along > 0 && across <= 2) continue; // gate
                BlockPos g = SettlementFeature.at(level, center, center.offset(dx, 0, dz));
                // Each palisade post is 3 or 4 logs tall, topped by one fence.
                int hgt = 3 + rnd.nextInt(2);
                for (int k = 0; k < hgt; k++) Scenes.put(level, g.above(k), Blocks.DARK_OAK_LOG.defaultBlockState());
                Scenes.put(level, g.above(hgt), Blocks.DARK_OAK_FENCE.defaultBlockState());
            }
        }
        // Fires either side of the centre, and banners inside the gate.
        for (int side = -1; side <= 1; side += 2) {
            BlockPos fire = SettlementFeature.at(level, center, center.relative(right, side * 5));
            SettlementFeature.fire(level, fire, facing, true);
            BlockPos banner = SettlementFeature.at(level, center,
                    center.relative(facing, radius - 2).relative(right, side * 3));
            if (Scenes.clear(level, banner) && Scenes.clear(level, banner.above())) {
                Banners.stand(level, banner, Banners.Faction.TUSK, facing.get2DDataValue() * 4);
            }
        }
        // A ring of wool tents, each opening toward the centre.
        BlockState[] cloths = {Blocks.BLACK_WOOL.defaultBlockState(), Blocks.BROWN_WOOL.defaultBlockState()};
        for (int k = 0; k < 6; k++) {
            // Six tents at radius 9, 60 degrees apart, with the whole ring turned by 0.4 radians
            // (about 23 degrees).
            double ang = Math.PI * 2 * k / 6 + 0.4;
            BlockPos at = center.offset((int) Math.round(Math.cos(ang) * 9), 0,
                    (int) Math.round(Math.sin(ang) * 9));
            // Keep clear of the gate and of the chief's hut.
            if (at.distSqr(center.relative(facing, 9)) < 16) continue;
            // distSqr is squared. Under 16 drops tents within 4 blocks of the point at facing 9;
            // under 25 drops those within 5 blocks of facing -8.
            if (at.distSqr(center.relative(facing, -8)) < 25) continue;
            // getNearest on the vector back to the centre gives the horizontal direction closest
            // to pointing inward.
            Direction open = Direction.getNearest(center.getX() - at.getX(), 0, center.getZ() - at.getZ());
            SettlementFeature.tent(level, SettlementFeature.at(level, center, at), open,
                    cloths[rnd.nextInt(2)]);
        }
        // Chief's hut deeper in: low, black wool over a packed-mud floor.
        BlockPos chief = SettlementFeature.at(level, center, center.relative(facing, -9));
        for (int i = -2; i <= 2; i++) {
            for (int j = -3; j <= 3; j++) {
                BlockPos col = chief.relative(facing, i).relative(right, j);
                // Integer division: |j| 0 and 1 give a ridge at 3, and |j| 2 and 3 give eaves at
                // 2.
                int top = 3 - Math.abs(j) / 2; // roofline, lower at the eaves
                for (int k = 0; k <= top; k++) {
                    boolean wall = Math.abs(j) == 3 || i == -2 || k == top;
                    // Front-row cells with |j| 0 to 2 below the roofline are skipped, not cleared
                    // to air. They are left as they were, forming a five-wide opening.
                    if (i == 2 && Math.abs(j) < 3 && k < top) continue; // doorway opening
                    Scenes.put(level, col.above(k),
                            wall ? Blocks.BLACK_WOOL.defaultBlockState() : Blocks.AIR.defaultBlockState());
                }
                Scenes.put(level, col.below(), Blocks.PACKED_MUD.defaultBlockState());
            }
        }
        // Chief's seat before the hut: a bone-block throne, skull trophy, coffer inside.
        BlockPos seat = chief.relative(facing, 3);
        // The seat is three blocks in front of the hut centre, one beyond its front row at i 2.
        // The second bone block and the skull sit on that front row.
        Scenes.put(level, seat, Blocks.BONE_BLOCK.defaultBlockState());
        Scenes.put(level, seat.relative(facing.getOpposite()), Blocks.BONE_BLOCK.defaultBlockState());
        // ROTATION_16 has sixteen steps per turn, so a quarter turn is 4. The 2D data value (south
        // 0, west 1, north 2, east 3) times 4 lines the skull up with facing; east gives 12.
        Scenes.put(level, seat.relative(facing.getOpposite()).above(),
                Blocks.SKELETON_SKULL.defaultBlockState()
                        .setValue(BlockStateProperties.ROTATION_16, facing.get2DDataValue() * 4));
        Scenes.container(level, rnd, chief.relative(right, 2),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing),
                loot("corpse/pouch_treasure"));
        // Fenced cages on both flanks, some holding a starved captive.
        for (int side = -1; side <= 1; side += 2) {
            BlockPos cage = SettlementFeature.at(level, center,
                    center.relative(facing, 4).relative(right, side * 9));
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    BlockPos col = cage.relative(facing, i).relative(right, j);
                    // Every cell but the centre is fence, two high, leaving a one-block pen under
                    // the slab roof.
                    boolean edge = i != 0 || j != 0;
                    for (int k = 0; k < 2; k++) {
                        Scenes.put(level, col.above(k), edge ? Blocks.DARK_OAK_FENCE.defaultBlockState()
                                : Blocks.AIR.defaultBlockState());
                    }
                    Scenes.put(level, col.above(2), Blocks.DARK_OAK_SLAB.defaultBlockState());
                }
            }
            // About half the cages get a corpse, and its loot table is picked 50/50 between the
            // two captive tables.
            if (rnd.nextBoolean()) {
                Corpses.place(level, cage, Direction.from2DDataValue(rnd.nextInt(4)),
                        CorpseStage.TATTERED, CauseOfDeath.STARVED, Mount.FLOOR, rnd,
                        loot(rnd.nextBoolean() ? "captive_human" : "captive_elf"));
            }
        }
        // One step in front of the seat, four ahead of the hut centre.
        return seat.relative(facing);
    }

    static BlockPos elfGrove(
            WorldGenLevel level, RandomSource rnd, BlockPos center, Direction facing
    ) {
        // COMPOUND: a glade camp. A ring of tall birch and oak trunks with persistent leaf
        // crowns, a ring of mossy standing stones around a central fire, a birch pavilion with
        // a bed and a hanging lantern, green tents, a banner and flowers on the moss.
        Direction right = facing.getClockWise();
        Scenes.grade(level, center, 12, 5);
        Scenes.trample(level, center, 12);
        // Moss patches over the grass of the glade.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                // Only cells inside the radius-9 disc (81 = 9 squared) are used, and one in three
                // is skipped, so moss covers about two thirds.
                if (dx * dx + dz * dz > 81 || rnd.nextInt(3) == 0) continue;
                BlockPos g = Scenes.surface(level, center.getX() + dx, center.getZ() + dz);
                if (g == null) continue;
                // Only grass turns to moss; other surfaces stay as they are.
                if (level.getBlockState(g.below()).is(Blocks.GRASS_BLOCK)) {
                    Scenes.put(level, g.below(), Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }
        // The ring of trees, each a tall trunk with a persistent leaf crown.
        for (int k = 0; k < 8; k++) {
            // Eight trees at radius 11, 45 degrees apart. Even k are birch and odd k oak, each 8
            // to 11 logs tall.
            double ang = Math.PI * 2 * k / 8.0;
            BlockPos base = SettlementFeature.at(level, center,
                    center.offset((int) Math.round(Math.cos(ang) * 11), 0,
                            (int) Math.round(Math.sin(ang) * 11)));
            int hgt = 8 + rnd.nextInt(4);
            BlockState log = (k % 2 == 0 ? Blocks.BIRCH_LOG : Blocks.OAK_LOG).defaultBlockState();
            // PERSISTENT leaves do not decay, however far they are from a log.
            BlockState leaf = (k % 2 == 0 ? Blocks.BIRCH_LEAVES : Blocks.OAK_LEAVES)
                    .defaultBlockState().setValue(LeavesBlock.PERSISTENT, true);
            for (int y = 0; y < hgt; y++) Scenes.put(level, base.above(y), log);
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        // Keeps a diamond of Manhattan radius 3 around the trunk top at hgt - 1.
                        // It skips the two trunk cells there (dy -1 and 0 on the centre column).
                        // The air check also leaves any existing block in place.
                        if (Math.abs(dx) + Math.abs(dz) + Math.abs(dy) > 3 || dx == 0 && dz == 0 && dy < 1) {
                            continue;
                        }
                        BlockPos p = base.offset(dx, hgt - 1 + dy, dz);
                        if (level.getBlockState(p).isAir()) Scenes.put(level, p, leaf);
                    }
                }
            }
        }
        // A ring of mossy standing stones around the centre.
        for (int k = 0; k < 6; k++) {
            double ang = Math.PI * 2 * k / 6.0;
            BlockPos g = SettlementFeature.at(level, center,
                    center.offset((int) Math.round(Math.cos(ang) * 5), 0,
                            (int) Math.round(Math.sin(ang) * 5)));
            // Stones alternate 2 and 3 tall, with odd k the taller.
            for (int y = 0; y < 2 + (k & 1); y++) {
                Scenes.put(level, g.above(y), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
            }
        }
        // The glade fire at the centre.
        SettlementFeature.fire(level, center, facing, true);
        // PAVILION: a birch-roofed shelter on fence posts, edged with flowering azalea.
        BlockPos pav = SettlementFeature.at(level, center, center.relative(facing, -8));
        for (int i = -2; i <= 2; i++) {
            for (int j = -2; j <= 2; j++) {
                BlockPos col = pav.relative(facing, i).relative(right, j);
                // Fence posts stand only at the four corners, three high. Every other cell of the
                // 5x5 is cleared to air up to the roof.
                boolean post = Math.abs(i) == 2 && Math.abs(j) == 2;
                for (int k = 0; k < 3; k++) {
                    Scenes.put(level, col.above(k), post ? Blocks.BIRCH_FENCE.defaultBlockState()
                            : Blocks.AIR.defaultBlockState());
                }
                boolean rim = Math.abs(i) == 2 || Math.abs(j) == 2;
                // The roof steps up twice. At +3 it has top slabs round the rim and planks inside.
                // At +4 bottom slabs cover the inner 3x3, with a plank at the centre.
                Scenes.put(level, col.above(3), rim
                        ? Blocks.BIRCH_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP)
                        : Blocks.BIRCH_PLANKS.defaultBlockState());
                if (!rim) {
                    Scenes.put(level, col.above(4), (i == 0 && j == 0 ? Blocks.BIRCH_PLANKS
                            : Blocks.BIRCH_SLAB).defaultBlockState());
                }
                if (rim && rnd.nextInt(3) > 0) { // azalea leaves under the eaves
                    // Moves one block outward from the rim. Corner cells, where both |i| and |j|
                    // are 2, go out along facing.
                    BlockPos out = col.above(3).relative(Math.abs(i) == 2
                            ? (i > 0 ? facing : facing.getOpposite())
                            : (j > 0 ? right : right.getOpposite()));
                    // Two in three rim cells try, and a leaf goes only into air.
                    if (level.getBlockState(out).isAir()) {
                        Scenes.put(level, out, Blocks.FLOWERING_AZALEA_LEAVES.defaultBlockState()
                                .setValue(LeavesBlock.PERSISTENT, true));
                    }
                }
                Scenes.put(level, col.below(), Blocks.MOSS_BLOCK.defaultBlockState());
            }
        }
        // A white bed under the pavilion.
        BlockPos foot = pav.relative(right, 1).relative(facing, 1);
        // The head goes one step toward facing.getOpposite(), matching the bed's FACING. The bed
        // lies at i 1 and 0, one block right of the centre.
        BlockState qb = Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, facing.getOpposite());
        level.setBlock(foot, qb.setValue(BedBlock.PART, BedPart.FOOT), 2);
        level.setBlock(foot.relative(facing.getOpposite()), qb.setValue(BedBlock.PART, BedPart.HEAD), 2);
        // Green tents facing the fire, kept away from the pavilion.
        for (int k = 0; k < 3; k++) {
            // Three tents at radius 7, at 22.5, 67.5 and 112.5 degrees. The set is turned half a
            // turn when facing's 2D data value is odd.
            double ang = Math.PI * 2 * (k + 0.5) / 8.0 + (facing.get2DDataValue() & 1) * Math.PI;
            BlockPos t = SettlementFeature.at(level, center,
                    center.offset((int) Math.round(Math.cos(ang) * 7), 0, (int) Math.round(Math.sin(ang) * 7)));
            Direction toFire = Direction.getNearest(center.getX() - t.getX(), 0, center.getZ() - t.getZ());
            // A tent within 6 blocks (Manhattan) of the pavilion centre is not built.
            if (t.distManhattan(pav) > 6) {
                SettlementFeature.tent(level, t, toFire, Blocks.GREEN_WOOL.defaultBlockState());
            }
        }
        // Written after the pavilion loop, which would otherwise clear it. It sits one step behind
        // the centre, clear of the bed.
        Scenes.put(level, pav.relative(facing, -1),
                Blocks.BIRCH_STAIRS.defaultBlockState().setValue(StairBlock.FACING, facing.getOpposite()));
        // Hangs from the plank at +3 over the pavilion centre.
        level.setBlock(pav.above(2), Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), 2);
        // The elven standard near the fire.
        BlockPos flag = SettlementFeature.at(level, center, center.relative(facing, 3));
        if (Scenes.clear(level, flag) && Scenes.clear(level, flag.above())) {
            Banners.stand(level, flag, Banners.Faction.ELVES, facing.get2DDataValue() * 4);
        }
        // Flowers scattered on the moss.
        BlockState[] flowers = {Blocks.CORNFLOWER.defaultBlockState(), Blocks.LILY_OF_THE_VALLEY.defaultBlockState(),
                Blocks.ALLIUM.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState()};
        // 22 tries in a 19x19 square (-9 to 9). A flower is set only on a clear cell over moss, so
        // other tries place nothing.
        for (int k = 0; k < 22; k++) {
            BlockPos g = Scenes.surface(level, center.getX() + rnd.nextInt(19) - 9,
                    center.getZ() + rnd.nextInt(19) - 9);
            if (g != null && Scenes.clear(level, g) && level.getBlockState(g.below()).is(Blocks.MOSS_BLOCK)) {
                Scenes.put(level, g, flowers[rnd.nextInt(flowers.length)]);
            }
        }
        return pav;
    }

    static BlockPos guildHall(
            WorldGenLevel level, RandomSource rnd, BlockPos center, Direction facing
    ) {
        // GUILD HALL: a long timber hall with a row of barrels near the door, coffers and
        // barrels along the back wall, lanterns hanging from the ceiling, and banners out front.
        Direction right = facing.getClockWise();
        int hd = 8;   // front-to-back half-depth
        int hw = 7;   // side-to-side half-width
        int hh = 6;   // wall height (headroom for a player)
        int baseY = center.getY();

        Scenes.grade(level, center, hd + 5, 6);
        Scenes.trample(level, center, hd + 4);

        // Floor, then walls of stone brick below and spruce above, log corners, a three-wide
        // door gap and a course of windows.
        SettlementFeature.floor(level, center, facing, hd, hw, baseY, Blocks.SPRUCE_PLANKS.defaultBlockState());
        // Only the wall ring is written here; interior cells keep what the floor and grading left.
        for (int i = -hd; i <= hd; i++) {
            for (int j = -hw; j <= hw; j++) {
                BlockPos col = atHeight(center.relative(facing, i).relative(right, j), baseY);
                boolean edge = Math.abs(i) == hd || Math.abs(j) == hw;
                boolean corner = Math.abs(i) == hd && Math.abs(j) == hw;
                for (int k = 0; k < hh; k++) {
                    if (edge) {
                        // A three-wide, three-high door gap in the front wall at i == hd.
                        boolean door = i == hd && Math.abs(j) <= 1 && k < 3;
                        // One window course at k 2, on a checker of i + j that also holds for
                        // negative values. No windows go at corners or in the door gap.
                        boolean window = k == 2 && !corner && !door && ((i + j) & 1) == 0;
                        // Corners are spruce logs full height. Other wall cells are stone brick
                        // for k 0 and 1, planks above.
                        BlockState wall = corner ? Blocks.SPRUCE_LOG.defaultBlockState()
                                : (k < 2 ? Blocks.STONE_BRICKS.defaultBlockState()
                                : Blocks.SPRUCE_PLANKS.defaultBlockState());
                        Scenes.put(level, col.above(k), door ? Blocks.AIR.defaultBlockState()
                                : (window ? Blocks.GLASS_PANE.defaultBlockState() : wall));
                    }
                }
            }
        }

        // Gabled roof (dark oak) rising toward the ridge, with an overhang.
        for (int i = -hd - 1; i <= hd + 1; i++) {
            for (int j = -hw - 1; j <= hw + 1; j++) {
                BlockPos col = atHeight(center.relative(facing, i).relative(right, j), baseY);
                int k = Math.abs(j);
                // Same slope as the keep's hall. hh 6 and hw 7 put the ridge at 6 + 8 - 1 = 13,
                // the wall column at 6 just over the top course at 5, and the overhang at 5.
                int rh = hh + (hw + 1 - k) - 1;
                if (j == 0) {
                    Scenes.put(level, col.above(rh), Blocks.DARK_OAK_PLANKS.defaultBlockState());
                    Scenes.put(level, col.above(rh + 1), Blocks.DARK_OAK_SLAB.defaultBlockState());
                } else {
                    Scenes.put(level, col.above(rh), Blocks.DARK_OAK_STAIRS.defaultBlockState()
                            .setValue(StairBlock.FACING, j < 0 ? right : right.getOpposite()));
                }
                // Gable infill in spruce planks on the end rows, between the wall top and the roof
                // stair, inside the side walls only.
                if (Math.abs(i) == hd && k < hw) {
                    for (int g = hh; g < rh; g++) Scenes.put(level, col.above(g), Blocks.SPRUCE_PLANKS.defaultBlockState());
                }
            }
        }

        // A row of barrels across the hall near the door, leaving the centre aisle open.
        for (int j = -hw + 1; j < hw; j++) {
            // |j| <= 1 stays open, a three-wide aisle in line with the door.
            if (Math.abs(j) > 1) {
                Scenes.put(level, atHeight(center.relative(facing, hd - 4).relative(right, j), baseY),
                        Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP));
            }
        }
        // The back wall: two loot chests beside the centre, barrels and gold blocks elsewhere.
        for (int j = -hw + 1; j < hw; j++) {
            BlockPos v = atHeight(center.relative(facing, -hd + 1).relative(right, j), baseY);
            // The two chests sit at j -1 and +1. The centre and the other cells get a gold block
            // one time in three, otherwise a barrel.
            if (Math.abs(j) == 1) {
                Scenes.container(level, rnd, v,
                        Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing),
                        loot("corpse/pouch_treasure"));
            } else {
                Scenes.put(level, v, (rnd.nextInt(3) == 0 ? Blocks.GOLD_BLOCK
                        : Blocks.BARREL).defaultBlockState());
            }
        }
        // Lectern and cartography table near the back wall.
        Scenes.put(level, atHeight(center.relative(facing, -hd + 3).relative(right, 2), baseY), Blocks.LECTERN.defaultBlockState());
        Scenes.put(level, atHeight(center.relative(facing, -hd + 3).relative(right, -2), baseY), Blocks.CARTOGRAPHY_TABLE.defaultBlockState());

        // Hanging lanterns along the ceiling.
        for (int i : new int[]{-5, -1, 3}) {
            // Lanterns hang at the top interior course, hh - 1, along the centreline.
            level.setBlock(atHeight(center.relative(facing, i), baseY + hh - 1),
                    Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), 2);
        }

        // Guild banners out front.
        for (int side = -1; side <= 1; side += 2) {
            BlockPos banner = SettlementFeature.at(level, center,
                    center.relative(facing, hd + 2).relative(right, side * 3));
            if (Scenes.clear(level, banner) && Scenes.clear(level, banner.above())) {
                // These banners use facing.getOpposite()'s rotation, unlike the other compounds.
                Banners.stand(level, banner, Banners.Faction.GUILD, facing.getOpposite().get2DDataValue() * 4);
            }
        }
        // One step behind the centre, at floor height.
        return atHeight(center.relative(facing, -1), baseY);
    }

    static BlockPos ashenHold(
            WorldGenLevel level, RandomSource rnd, BlockPos center, Direction facing
    ) {
        // COMPOUND: a blackstone raider hold. A soul campfire at the centre, three blackstone
        // roundhouses facing it, magma set into the ground, a crying-obsidian shrine with a
        // skull, and a loot barrel.
        Scenes.put(level, center, Blocks.SOUL_CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, true));
        // The hold is built on the ground as it is, with no grading or trampling, and the campfire
        // sits at center as given.
        for (int k = 0; k < 3; k++) { // the roundhouses, doors toward the fire
            // Three huts at radius 7, 120 degrees apart, each turned by up to 0.4 radians at
            // random.
            double ang = Math.PI * 2 * k / 3 + rnd.nextDouble() * 0.4;
            BlockPos hut = SettlementFeature.at(level, center, center.offset(
                    (int) Math.round(Math.cos(ang) * 7), 0, (int) Math.round(Math.sin(ang) * 7)));
            Direction door = Direction.getNearest(
                    center.getX() - hut.getX(), 0, center.getZ() - hut.getZ());
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    double r = Math.sqrt(dx * dx + dz * dz);
                    // The 5x5 loses its four corners (r about 2.83). Cells like (2,1), at r about
                    // 2.24, stay, leaving 21.
                    if (r > 2.6) continue;
                    BlockPos col = hut.offset(dx, 0, dz);
                    Scenes.put(level, col.below(), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                    // Wall cells have r of 2 or about 2.24. The inner 3x3, with r up to about
                    // 1.41, is floor space.
                    boolean wall = r > 1.5;
                    // The door is the wall cell two steps toward the fire. It is two high, with a
                    // blackstone lintel at y 2.
                    boolean gap = wall && dx == door.getStepX() * 2 && dz == door.getStepZ() * 2;
                    for (int y = 0; y < 3; y++) {
                        // Each wall block is gilded one time in eight, drawn separately.
                        BlockState st = (wall && !gap)
                                ? (rnd.nextInt(8) == 0 ? Blocks.GILDED_BLACKSTONE : Blocks.BLACKSTONE)
                                .defaultBlockState() : Blocks.AIR.defaultBlockState();
                        if (gap && y == 2) st = Blocks.BLACKSTONE.defaultBlockState();
                        Scenes.put(level, col.above(y), st);
                    }
                    // Full blackstone covers the inner 3x3 and slabs cover the wall ring.
                    Scenes.put(level, col.above(3), r < 1.5
                            ? Blocks.BLACKSTONE.defaultBlockState()
                            : Blocks.BLACKSTONE_SLAB.defaultBlockState());
                }
            }
            // Hangs under the full block at +3 over the hut centre.
            level.setBlock(hut.above(2),
                    Blocks.SOUL_LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true), 2);
        }
        for (int k = 0; k < 6; k++) { // magma set into the ground, never under the fire
            // Six tries in a 13x13 square (-6 to 6); a null surface is skipped.
            BlockPos mg = Scenes.surface(level, center.getX() + rnd.nextInt(13) - 6,
                    center.getZ() + rnd.nextInt(13) - 6);
            if (mg == null || mg.equals(center)) continue;
            Scenes.put(level, mg.below(), Blocks.MAGMA_BLOCK.defaultBlockState());
        }
        // Shrine: a crying obsidian altar under a skeleton skull.
        BlockPos shrine = SettlementFeature.at(level, center, center.relative(facing, 4));
        Scenes.put(level, shrine, Blocks.CRYING_OBSIDIAN.defaultBlockState());
        // The skull keeps rotation 0 whatever facing is.
        Scenes.put(level, shrine.above(), Blocks.SKELETON_SKULL.defaultBlockState()
                .setValue(BlockStateProperties.ROTATION_16, 0));
        Scenes.container(level, rnd, SettlementFeature.at(level, center, center.relative(facing, -3)),
                Blocks.BARREL.defaultBlockState().setValue(BarrelBlock.FACING, Direction.UP),
                loot("chests/camp_orc"));
        return center.relative(facing, 1); // between the fire and the shrine
    }

    static BlockPos voidSpire(
            WorldGenLevel level, RandomSource rnd, BlockPos center, Direction facing
    ) {
        // COMPOUND: a purpur tower on a round paved court, with windows up its faces, end rods
        // on its top, obsidian obelisks around it, chorus flowers and a loot chest inside.
        // The tower door faces facing.
        int baseY = center.getY();
        // The court: a disc paved in a checker of purpur and end stone bricks.
        for (int dx = -12; dx <= 12; dx++) {
            // The court is the disc of radius 12 (144 = 12 squared).
            for (int dz = -12; dz <= 12; dz++) {
                if (dx * dx + dz * dz <= 144) {
                    BlockPos g = SettlementFeature.at(level, center, center.offset(dx, 0, dz));
                    // Checker by parity of dx + dz. The + binds tighter than &, so this is (dx +
                    // dz) & 1. & 1 also gives the right parity for negative sums, where % 2 would
                    // give -1.
                    Scenes.put(level, g.below(), (dx + dz & 1) == 0
                            ? Blocks.PURPUR_BLOCK.defaultBlockState()
                            : Blocks.END_STONE_BRICKS.defaultBlockState());
                }
            }
        }
        // The tower: a hollow 5x5 shaft with pillar corners, a door on facing, capped with a
        // purpur slab roof and end rods.
        int hgt = 12 + rnd.nextInt(4);
        // The tower is 12 to 15 courses tall.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean wall = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                // Windows fall at courses 2, 6 and 10, and also at 14 when hgt exceeds 14.
                for (int y = 0; y < hgt; y++) {
                    // Uses center's own height rather than SettlementFeature.at, so the tower
                    // stands at baseY.
                    BlockPos p = new BlockPos(center.getX() + dx, baseY + y, center.getZ() + dz);
                    // A one-wide, two-high door in the wall cell two steps along facing.
                    boolean door = dx == facing.getStepX() * 2 && dz == facing.getStepZ() * 2 && y < 2;
                    boolean window = wall && y % 4 == 2
                            && (dx == 0 || dz == 0); // centre of each face, every fourth course
                    Scenes.put(level, p, wall && !door
                            ? (window ? Blocks.PURPLE_STAINED_GLASS_PANE.defaultBlockState()
                            : (Math.abs(dx) == 2 && Math.abs(dz) == 2
                            ? Blocks.PURPUR_PILLAR : Blocks.PURPUR_BLOCK).defaultBlockState())
                            : Blocks.AIR.defaultBlockState());
                }
                // A slab cap over the full 5x5, one above the top course.
                Scenes.put(level, new BlockPos(center.getX() + dx, baseY + hgt, center.getZ() + dz),
                        Blocks.PURPUR_SLAB.defaultBlockState());
            }
        }
        Scenes.put(level, new BlockPos(center.getX(), baseY + hgt + 1, center.getZ()), Blocks.END_ROD.defaultBlockState());
        Scenes.put(level, new BlockPos(center.getX(), baseY + hgt + 2, center.getZ()), Blocks.END_ROD.defaultBlockState());
        // Six end-rod obelisks ringing the court.
        for (int k = 0; k < 6; k++) {
            // Six obelisks at radius 9, 60 degrees apart, each three obsidian with an end rod on
            // top.
            double ang = Math.PI * 2 * k / 6.0;
            BlockPos g = SettlementFeature.at(level, center,
                    center.offset((int) Math.round(Math.cos(ang) * 9), 0, (int) Math.round(Math.sin(ang) * 9)));
            for (int y = 0; y < 3; y++) {
                Scenes.put(level, g.above(y), Blocks.OBSIDIAN.defaultBlockState());
            }
            Scenes.put(level, g.above(3), Blocks.END_ROD.defaultBlockState());
        }
        // Chorus flowers on bare end stone away from the tower; a chest inside the tower.
        for (int k = 0; k < 5; k++) {
            BlockPos g = SettlementFeature.at(level, center, center.offset(
                    rnd.nextInt(15) - 7, 0, rnd.nextInt(15) - 7));
            if (g.distSqr(center) <= 16 || !Scenes.clear(level, g)
                    || level.getBlockState(g.below()).is(Blocks.END_STONE_BRICKS)) continue;
            if (level.getBlockState(g.below()).is(Blocks.END_STONE)) {
                Scenes.put(level, g, Blocks.CHORUS_FLOWER.defaultBlockState());
            }
        }
        // (+1, +1) lies inside the 3x3 hollow, on the tower floor.
        Scenes.container(level, rnd,
                new BlockPos(center.getX() + 1, baseY, center.getZ() + 1),
                Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing),
                loot("corpse/pouch_treasure"));
        // Five ahead of the centre, three beyond the door.
        return SettlementFeature.at(level, center, center.relative(facing, 5));
    }
}

package dev.jonas.remains.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * A building site in its own terms: {@code i} runs along {@code front}, {@code j} along
 * {@code right}, {@code h} up from the origin. Everything else is written in those terms, so a
 * building does not care which way it faces.
 */
final class Plan {

    final WorldGenLevel level;
    final RandomSource rnd;

    /** The origin all local coordinates are counted from. */
    final BlockPos o;

    final Direction front;
    final Direction right;

    Plan(WorldGenLevel level, RandomSource rnd, BlockPos origin, Direction front) {
        this.level = level;
        this.rnd = rnd;
        this.o = origin.immutable();
        this.front = front;
        this.right = front.getClockWise();
    }

    Direction back() {
        return this.front.getOpposite();
    }

    Direction left() {
        return this.right.getOpposite();
    }

    BlockPos at(int i, int h, int j) {
        // With front NORTH, right is EAST, so at(2, 1, 3) is two north, three east and one up from
        // o.
        return this.o.relative(this.front, i).relative(this.right, j).above(h);
    }

    /** Puts a block i along the front, h up, j to the right. */
    void set(int i, int h, int j, BlockState state) {
        Scenes.put(this.level, at(i, h, j), state);
    }

    void set(int i, int h, int j, Block block) {
        set(i, h, j, block.defaultBlockState());
    }

    /** Puts a block only into a clear spot with something solid under it; returns whether it did. */
    boolean loose(int i, int h, int j, BlockState state) {
        BlockPos p = at(i, h, j);
        if (!Scenes.clear(this.level, p)) return false;
        // Anything replaceable below, air and plants included, refuses the block, and the spot
        // itself must be clear too.
        if (this.level.getBlockState(p.below()).canBeReplaced()) return false;
        Scenes.put(this.level, p, state);
        return true;
    }

    BlockState get(int i, int h, int j) {
        return this.level.getBlockState(at(i, h, j));
    }

    void box(int i0, int i1, int h0, int h1, int j0, int j1, BlockState state) {
        // Bounds are inclusive on all three axes. A range given high to low sets nothing.
        for (int i = i0; i <= i1; i++)
            for (int h = h0; h <= h1; h++)
                for (int j = j0; j <= j1; j++)
                    set(i, h, j, state);
    }

    // ===== Shapes ==================================================================================

    /** A stair facing {@code facing}, upside down if asked. */
    static BlockState stair(Block stair, Direction facing, boolean upsideDown) {
        return stair.defaultBlockState()
                .setValue(StairBlock.FACING, facing)
                .setValue(StairBlock.HALF, upsideDown ? Half.TOP : Half.BOTTOM);
    }

    /** A log along the given axis. */
    static BlockState log(Block wood, Direction.Axis axis) {
        return wood.defaultBlockState().setValue(RotatedPillarBlock.AXIS, axis);
    }

    /** The block turned toward {@code facing}, if it has a facing property. */
    static BlockState facing(Block block, Direction facing) {
        BlockState state = block.defaultBlockState();
        // Horizontal facing is tried before full facing. A block with neither comes back
        // unchanged.
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
        }
        if (state.hasProperty(BlockStateProperties.FACING)) {
            return state.setValue(BlockStateProperties.FACING, facing);
        }
        return state;
    }

    /** An open trapdoor, standing as a shutter. */
    static BlockState shutter(Block trapdoor, Direction out) {
        return trapdoor.defaultBlockState()
                .setValue(TrapDoorBlock.FACING, out)
                .setValue(TrapDoorBlock.OPEN, true);
    }

    // ===== Furnishings =============================================================================

    /** Two halves: the foot at the given spot, the head toward {@code head}. */
    void bed(int i, int h, int j, Direction head, Block bed) {
        BlockPos foot = at(i, h, j);
        BlockState state = bed.defaultBlockState().setValue(BedBlock.FACING, head);
        // Both halves are written straight to the level with client updates only, not through
        // Scenes.put. The foot goes first, then the head one block toward head.
        this.level.setBlock(foot, state.setValue(BedBlock.PART, BedPart.FOOT), Block.UPDATE_CLIENTS);
        this.level.setBlock(foot.relative(head), state.setValue(BedBlock.PART, BedPart.HEAD), Block.UPDATE_CLIENTS);
    }

    /** Two halves, facing away from {@code out}. */
    void door(int i, int h, int j, Direction out, Block door) {
        BlockPos lower = at(i, h, j);
        // The door's own facing is the opposite of out.
        BlockState state = door.defaultBlockState().setValue(DoorBlock.FACING, out.getOpposite());
        this.level.setBlock(lower, state.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER), Block.UPDATE_CLIENTS);
        this.level.setBlock(lower.above(), state.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), Block.UPDATE_CLIENTS);
    }

    /** The bed of the same colour as a wool or carpet block; a brown bed if there is none. */
    static Block bedFor(Block blanket) {
        // The path is swapped word for word, so red_wool and red_carpet both become red_bed. It is
        // looked up in the minecraft namespace, so a block from another namespace or a name that
        // is no bed gives a brown bed.
        String wool = BuiltInRegistries.BLOCK.getKey(blanket).getPath()
                .replace("_wool", "_bed").replace("_carpet", "_bed");
        Block bed = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(wool));
        return bed instanceof BedBlock ? bed : Blocks.BROWN_BED;
    }

    // ===== Spill ===================================================================================

    /**
     * Puts the items into random empty slots of the container at this spot. An item that finds no
     * empty slot in eight tries is left out; without a container, nothing is stocked.
     */
    void stock(int i, int h, int j, ItemStack... items) {
        if (!(this.level.getBlockEntity(at(i, h, j)) instanceof Container container)) return;
        for (ItemStack item : items) {
            if (item.isEmpty()) continue;
            // A full or nearly full container silently drops the item after eight misses.
            for (int t = 0; t < 8; t++) {
                int slot = this.rnd.nextInt(container.getContainerSize());
                if (container.getItem(slot).isEmpty()) {
                    container.setItem(slot, item);
                    break;
                }
            }
        }
    }

    <T> T pick(T[] from) {
        // The array must not be empty, or nextInt throws.
        return from[this.rnd.nextInt(from.length)];
    }
}

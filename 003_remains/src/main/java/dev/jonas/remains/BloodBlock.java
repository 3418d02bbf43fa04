/*
 * Defines a thin stain block that lies either flat on the block below or flush against a
 * horizontal neighbour, as chosen by WALL and FACING. Its shape, survival check and neighbour
 * updates all find the supporting block through supportPos, so a stain vanishes once that support
 * no longer offers a sturdy face. Player placement prefers the clicked side wall, falls back to
 * the floor, and takes KIND from a hash of the position. Only floor stains tick randomly, which is
 * where rain and drying remove them.
 */
package dev.jonas.remains;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A thin blood stain, either flat on the floor or flush against a wall.
 * {@code KIND} selects one of four looks. Floor stains wash away in rain, and
 * drop stains also dry up over time.
 */
public class BloodBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<BloodBlock> CODEC = simpleCodec(BloodBlock::new);

    public static final BooleanProperty WALL = BooleanProperty.create("wall");
    /**
     * KIND spans 0 to 3, matching the four look constants below and the two-bit variant computed
     * in getStateForPlacement.
     */
    public static final IntegerProperty KIND = IntegerProperty.create("kind", 0, 3);

    public static final int SPLASH = 0;
    public static final int DROPS = 1;
    public static final int DRAG = 2;
    public static final int SMEAR = 3;
    private static final VoxelShape FLOOR = Block.box(0, 0, 0, 16, 0.5, 16);

    public static final int RUN = 0;
    public static final int HAND = 1;
    public static final int SPRAY = 2;
    public static final int DRIPS = 3;

    /**
     * Indexed by FACING's get2DDataValue; FACING only holds horizontal directions and all four
     * slots are filled, so a wall lookup never meets an empty slot.
     */
    private static final VoxelShape[] ON_WALL = new VoxelShape[4];

    static {
        // Half-pixel slab flush against the supporting face
        ON_WALL[Direction.NORTH.get2DDataValue()] = Block.box(0, 0, 15.5, 16, 16, 16);
        // FACING points away from the support, so a south-facing stain hugs the north side of its
        // cell, with z running from 0 to 0.5.
        ON_WALL[Direction.SOUTH.get2DDataValue()] = Block.box(0, 0, 0, 16, 16, 0.5);
        ON_WALL[Direction.WEST.get2DDataValue()] = Block.box(15.5, 0, 0, 16, 16, 16);
        ON_WALL[Direction.EAST.get2DDataValue()] = Block.box(0, 0, 0, 0.5, 16, 16);
    }

    public BloodBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(WALL, false)
                .setValue(KIND, SPLASH));
    }

    @Override protected MapCodec<BloodBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WALL, KIND);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.getValue(WALL) ? ON_WALL[state.getValue(FACING).get2DDataValue()] : FLOOR;
    }

    // ---- placement ----------------------------------------------------------

    private static BlockPos supportPos(BlockState state, BlockPos pos) {
        // A wall stain faces out of its wall, so its support is the opposite neighbour; for
        // example, FACING EAST means the block to the west.
        return state.getValue(WALL) ? pos.relative(state.getValue(FACING).getOpposite()) : pos.below();
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos support = supportPos(state, pos);
        // The face checked is the one turned toward the stain: the support's top for a floor
        // stain, or its FACING side for a wall stain.
        Direction face = state.getValue(WALL) ? state.getValue(FACING) : Direction.UP;
        return level.getBlockState(support).isFaceSturdy(level, support, face);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState other,
                                     LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // Only a change in the supporting neighbour triggers a recheck; turning into air removes
        // the stain, while changes elsewhere leave it as it is.
        return otherPos.equals(supportPos(state, pos)) && !canSurvive(state, level, pos)
                ? Blocks.AIR.defaultBlockState() : state;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        // Each decal picks its own look from its position: varied without an RNG
        int variant = (int) (Mth.getSeed(pos) >>> 7 & 3);
        // Against a side: stick to the wall that was clicked
        Direction face = ctx.getClickedFace();
        // A click on a top or bottom face skips the wall attempt and goes straight to the floor.
        if (face.getAxis().isHorizontal()) {
            BlockState wall = defaultBlockState().setValue(WALL, true).setValue(FACING, face)
                    .setValue(KIND, variant);
            if (wall.canSurvive(ctx.getLevel(), pos)) return wall;
        }
        // Otherwise lie flat on the floor
        BlockState floor = defaultBlockState().setValue(FACING, ctx.getHorizontalDirection())
                .setValue(KIND, variant);
        // Returning null when neither the wall nor the floor can hold the stain cancels the
        // placement.
        return floor.canSurvive(ctx.getLevel(), pos) ? floor : null;
    }

    // ---- drying -------------------------------------------------------------

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Wall stains never tick, so neither rain nor drying removes them.
        return !state.getValue(WALL);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource rng) {
        // Rain is checked one block above the stain. When there is no rain or the 1-in-3 roll
        // fails, a DROPS stain still gets its 1-in-40 drying roll on that tick.
        if (level.isRainingAt(pos.above()) && rng.nextInt(3) == 0) {
            level.removeBlock(pos, false); // washed away
        } else if (state.getValue(KIND) == DROPS && rng.nextInt(40) == 0) {
            level.removeBlock(pos, false); // drops dry up
        }
        // other kinds only go away in rain
    }
}

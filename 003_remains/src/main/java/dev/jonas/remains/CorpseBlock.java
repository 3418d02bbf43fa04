/*
 * Puts a corpse in the world as a block that lies on the floor, sits against a wall or hangs under
 * a ceiling. Mount, facing, decay stage, cause of death and waterlogging live in the block state,
 * and the body's contents live in a CorpseBlockEntity. Placement picks a mount from the clicked
 * face, and setPlacedBy may shift a hanging body under a beam and then rolls or keeps its look.
 * Each use opens the editor or searches the body, giving out a page first and then one item per
 * use. A body that loses its pin or hold is brought down by cutDown, while random ticks age it and
 * client ticks spawn particles at middle().
 */
package dev.jonas.remains;

import com.mojang.serialization.MapCodec;

import dev.jonas.remains.chronicle.Chronicle;
import dev.jonas.remains.world.SceneLog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SimpleWaterloggedBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Three resting places for a body: on the FLOOR, on the WALL (held by an arrow),
 * or hanging from the CEILING.
 */
public class CorpseBlock extends HorizontalDirectionalBlock implements EntityBlock, SimpleWaterloggedBlock {

    /**
     * simpleCodec rebuilds the block through the one-argument Properties constructor; codec()
     * hands this out.
     */
    public static final MapCodec<CorpseBlock> CODEC = CorpseBlock.simpleCodec(CorpseBlock::new);

    public static final EnumProperty<CorpseStage> STAGE = EnumProperty.create("stage", CorpseStage.class);
    public static final EnumProperty<CauseOfDeath> CAUSE = EnumProperty.create("cause", CauseOfDeath.class);
    /**
     * MOUNT is set in getStateForPlacement and rewritten to FLOOR only by the client-side branch
     * of cutDown; it drives shape, support block and particle origin.
     */
    public static final EnumProperty<Mount> MOUNT = EnumProperty.create("mount", Mount.class);
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Covers the whole footprint and is 5 pixels high.
     */
    private static final VoxelShape FLOOR_SHAPE = Block.box(0, 0, 0, 16, 5, 16);
    /**
     * A 10 by 10 column that is the full block high, for a body hanging from above.
     */
    private static final VoxelShape HANGING_SHAPE = Block.box(3, 0, 3, 13, 16, 13);
    /**
     * Indexed by FACING.get2DDataValue(); each box hugs the side opposite the facing. For example,
     * NORTH fills z 10 to 16 along the south edge, which is the block support() picks as the wall
     * for that facing.
     */
    private static final VoxelShape[] WALL_SHAPE = new VoxelShape[4];
    static {
        WALL_SHAPE[Direction.NORTH.get2DDataValue()] = Block.box(2, 0, 10, 14, 16, 16);
        WALL_SHAPE[Direction.SOUTH.get2DDataValue()] = Block.box(2, 0, 0, 14, 16, 6);
        WALL_SHAPE[Direction.WEST.get2DDataValue()] = Block.box(10, 0, 2, 16, 16, 14);
        WALL_SHAPE[Direction.EAST.get2DDataValue()] = Block.box(0, 0, 2, 6, 16, 14);
    }

    /**
     * The default is a dry floor corpse of bare bones with an unknown cause, facing north.
     */
    public CorpseBlock(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(STAGE, CorpseStage.BONES)
                .setValue(CAUSE, CauseOfDeath.UNKNOWN)
                .setValue(MOUNT, Mount.FLOOR)
                .setValue(WATERLOGGED, false));
    }

    @Override
    protected MapCodec<CorpseBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CorpseBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property set in the constructor must be registered here, or setValue on the
        // default state would throw.
        builder.add(FACING, STAGE, CAUSE, MOUNT, WATERLOGGED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // FLOOR falls into the default branch.
        return switch (state.getValue(MOUNT)) {
            case WALL -> WALL_SHAPE[state.getValue(FACING).get2DDataValue()];
            case CEILING -> HANGING_SHAPE;
            default -> FLOOR_SHAPE;
        };
    }

    // ===== the beam it hangs from =====================================

    /** How far up hangSpot looks for a beam. */
    public static final int HANG_SEARCH = 6;

    /** The block the body rests on, per mount. */
    private static BlockPos support(BlockState state, BlockPos pos) {
        // FACING points away from the wall, so the wall is the neighbour on the opposite side. For
        // example, a body facing EAST rests on the block to its west.
        return switch (state.getValue(MOUNT)) {
            case WALL -> pos.relative(state.getValue(FACING).getOpposite());
            case CEILING -> pos.above();
            default -> pos.below();
        };
    }

    /** True if the block here is solid enough to hang from: neither air nor replaceable. */
    public static boolean holds(LevelReader level, BlockPos at) {
        // Air and replaceable blocks cannot carry a body; anything else can.
        BlockState st = level.getBlockState(at);
        return !st.isAir() && !st.canBeReplaced();
    }

    /** The block just below the first beam within HANG_SEARCH blocks above, if it and the block under it are free; null otherwise. Applying it is up to the caller. */
    @Nullable
    public static BlockPos hangSpot(LevelReader level, BlockPos from) {
        // Scans 1 to HANG_SEARCH blocks up and stops at the first block that holds, without trying
        // higher ones. For example, a beam at from.above(3) gives from.above(2), provided it and
        // from.above(1) are free. If either is occupied the result is null even if a later beam
        // would fit.
        for (int d = 1; d <= HANG_SEARCH; d++) {
            BlockPos beam = from.above(d);
            if (!holds(level, beam)) continue;
            BlockPos at = beam.below();
            return free(level, at, from) && free(level, at.below(), from) ? at : null;
        }
        return null;
    }

    /**
     * The starting position counts as free because the corpse being relocated occupies it.
     */
    private static boolean free(LevelReader level, BlockPos at, BlockPos self) {
        return at.equals(self) || level.getBlockState(at).canBeReplaced();
    }

    /**
     * Moves the corpse block from one position to another, carrying its block
     * entity data along so the body is not lost on the way.
     */
    public static void move(Level level, BlockPos from, BlockPos to, BlockState state) {
        // Moving onto itself would remove the block and set it again for nothing.
        if (from.equals(to)) return;
        CompoundTag saved = null;
        if (level.getBlockEntity(from) instanceof CorpseBlockEntity be) {
            // The contents are snapshotted and then emptied, so the drop loop in onRemove, run by
            // removeBlock, finds no stacks to scatter.
            saved = be.saveCustomOnly(level.registryAccess());
            be.all().clear();
        }
        level.removeBlock(from, false);
        // setBlock creates a fresh block entity at the target, which then receives the snapshot
        // and is synced.
        level.setBlock(to, state, Block.UPDATE_ALL);
        if (saved != null && level.getBlockEntity(to) instanceof CorpseBlockEntity moved) {
            moved.loadCustomOnly(saved, level.registryAccess());
            moved.sync();
        }
    }

    /** Opens the corpse editor menu for the block at pos. */
    public static void openEditor(net.minecraft.server.level.ServerPlayer player, BlockPos pos) {
        // The block position goes into the extra open buffer, and the server-side CorpseMenu is
        // built with the same position. The title is the corpse block's name.
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inv, who) -> new dev.jonas.remains.menu.CorpseMenu(id, inv, pos),
                RemainsBlocks.CORPSE.get().getName()),
                buf -> buf.writeBlockPos(pos));
    }

    /** The preferred facing if the block behind it holds, otherwise the first horizontal facing that does; null if none. */
    @Nullable
    public static Direction wallFacing(LevelReader level, BlockPos pos, Direction prefer) {
        // The preferred facing wins whenever its wall holds. Otherwise the plane order NORTH,
        // EAST, SOUTH, WEST decides. For example, with prefer NORTH, no block to the south and a
        // solid block to the west, the loop returns EAST.
        if (holds(level, pos.relative(prefer.getOpposite()))) return prefer;
        for (Direction d : Direction.Plane.HORIZONTAL)
            if (holds(level, pos.relative(d.getOpposite()))) return d;
        return null;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // A floor corpse also survives on a replaceable block such as grass. Wall and ceiling
        // corpses need a block that passes holds().
        BlockPos at = support(state, pos);
        // a floor corpse only needs something other than air below it
        if (state.getValue(MOUNT) == Mount.FLOOR) return !level.getBlockState(at).isAir();
        return holds(level, at);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState other, LevelAccessor level, BlockPos pos, BlockPos otherPos) {
        // The usual waterlogged step: schedule a water tick so neighbouring water keeps flowing.
        if (state.getValue(WATERLOGGED)) level.scheduleTick(pos, Fluids.WATER, Fluids.WATER.getTickDelay(level));
        // the body breaks once the block it rests on can no longer hold it
        boolean towardSupport = support(state, pos).equals(otherPos);
        // Only a change at the support position can break the body. Turning it into air removes
        // it, and onRemove then drops its contents.
        return towardSupport && !canSurvive(state, level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // A waterlogged corpse reports a water source so the block acts as filled with water.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Without a corpse block entity there is nothing to edit or search.
        if (!(level.getBlockEntity(pos) instanceof CorpseBlockEntity be)) return InteractionResult.PASS;

        // creative players, or anyone when the config allows it, open the
        // editor unless sneaking; everyone else searches the body
        if ((player.getAbilities().instabuild || RemainsConfig.survivalEditor()) && !player.isShiftKeyDown()) {
            if (player instanceof net.minecraft.server.level.ServerPlayer sp) CorpseBlock.openEditor(sp, pos);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        boolean hung = state.getValue(MOUNT) == Mount.CEILING;
        // With searching disabled in the config, non-editors get no reaction at all.
        if (!RemainsConfig.searchable()) return InteractionResult.PASS;

        // unpack runs on the server before the stripped check, so what it does can affect whether
        // the body counts as stripped.
        if (!level.isClientSide) be.unpack(player);

        // A stripped floor or wall body only shows the empty message. A stripped hanging body goes
        // on to be cut down.
        if (be.stripped() && !hung) {
            if (!level.isClientSide)
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.remains.empty"), true);
            return InteractionResult.PASS;
        }
        // Everything below changes the world, so it runs on the server only.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        // a stripped hanging body is cut down
        if (be.stripped()) {
            // The pitch varies randomly between 0.9 and 1.1.
            level.playSound(null, pos, SoundEvents.LEASH_KNOT_BREAK, SoundSource.BLOCKS, 0.8f, 0.9f + level.getRandom().nextFloat() * 0.2f);
            cutDown(state, level, pos);
            return InteractionResult.CONSUME;
        }

        // a page is handed out before any of the items
        if (be.hasPage()) {
            if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                Chronicle.page(sp, be.pageStory(), be.pagePart());
                if (be.markSearched(sp.getUUID())) Chronicle.searchedOnly(sp, be);
                SceneLog.forget(sp.serverLevel(), pos);
            }
            be.setPage(null, 0);
            be.sync();
            level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1, 0.9f);
            // The page may have been the last thing on a hanging body; if the body now reads as
            // stripped, it comes down.
            if (hung && be.stripped()) cutDown(state, level, pos);
            return InteractionResult.CONSUME;
        }

        // Read before takeOne, because taking the arrow can clear pinned. The value picks the
        // sound and decides whether a wall body falls.
        boolean wasPinned = be.pinned();
        net.minecraft.world.item.ItemStack taken = be.takeOne();
        if (taken.isEmpty()) return InteractionResult.PASS;
        // the name is read before the stack ever reaches an inventory
        net.minecraft.network.chat.Component name = taken.getHoverName();
        int count = taken.getCount();

        if (player instanceof net.minecraft.server.level.ServerPlayer sp)
            Chronicle.took(sp, be, taken, count);

        // add returns false when not everything fit, and taken then holds only the remainder,
        // which is dropped at the player.
        if (!player.getInventory().add(taken))
            player.drop(taken, false); // inventory full

        // A pinned body sounds like a grindstone, a bare stage like armour and anything else like
        // a honey step. Pitch ranges from 0.7 to 0.9.
        level.playSound(null, pos,
                wasPinned ? SoundEvents.GRINDSTONE_USE
                        : state.getValue(STAGE).bare() ? SoundEvents.ARMOR_EQUIP_GENERIC.value() : SoundEvents.HONEY_BLOCK_STEP,
                SoundSource.BLOCKS, 0.6f, 0.7f + level.getRandom().nextFloat() * 0.2f);

        int left = be.left();
        // For example, three arrows give the prefix "3x " and a single item gives none. took shows
        // how many stacks remain, and took_last is used once left reaches zero.
        String prefix = count > 1 ? count + "x " : "";
        player.displayClientMessage(left > 0
                ? net.minecraft.network.chat.Component.translatable("message.remains.took", prefix, name, left)
                : net.minecraft.network.chat.Component.translatable("message.remains.took_last", prefix, name), true);

        // Runs after every item taken, so each search step carries its own risk of sickness.
        sicken(state, player, level.getRandom());

        // the arrow pinning a wall body was taken, or a hanging body is stripped
        if (state.getValue(MOUNT) == Mount.WALL && wasPinned && !be.pinned()) {
            cutDown(state, level, pos);
        } else if (hung && be.stripped()) {
            level.playSound(null, pos, SoundEvents.LEASH_KNOT_BREAK, SoundSource.BLOCKS, 0.8f, 0.9f);
            cutDown(state, level, pos);
        }
        return InteractionResult.CONSUME;
    }

    /** Brings down a wall or ceiling corpse at pos; floor corpses are left alone. */
    public static void cutDown(Level level, BlockPos pos) {
        // Re-reads the state at pos, so a stale or non-corpse block and any floor corpse are
        // ignored.
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof CorpseBlock block && state.getValue(MOUNT) != Mount.FLOOR)
            block.cutDown(state, level, pos);
    }

    /** On the server the body comes down as a falling body entity carrying its contents; otherwise it is moved down to the ground below as a floor corpse. */
    private void cutDown(BlockState state, Level level, BlockPos pos) {
        // The falling-entity path needs both a server level and the block entity. Otherwise the
        // block falls back to being moved.
        if (level instanceof net.minecraft.server.level.ServerLevel server
                && level.getBlockEntity(pos) instanceof CorpseBlockEntity be) {
            // The contents are carried into a tag and emptied first, so removeBlock further down
            // drops no stacks.
            CompoundTag body = FallingBody.carry(be, level);
            be.all().clear();
            boolean wall = state.getValue(MOUNT) == Mount.WALL;
            Direction out = state.getValue(FACING);
            // feet rest on top of the first solid block found just below
            double feetY = wall ? pos.getY() : pos.getY() - 0.8;
            BlockPos.MutableBlockPos cursor = pos.mutable();
            for (int i = 0; i < 3 && feetY < cursor.getY(); i++) {
                cursor.move(Direction.DOWN);
                if (!level.getBlockState(cursor).getCollisionShape(level, cursor).isEmpty()) {
                    feetY = Math.max(feetY, cursor.getY() + 1);
                    break;
                }
            }
            // A wall body's feet sit 0.3 out from the block centre in its facing direction; a
            // hanging body's feet stay centred.
            Vec3 feet = new Vec3(
                    pos.getX() + 0.5 + (wall ? out.getStepX() * 0.3 : 0),
                    feetY,
                    pos.getZ() + 0.5 + (wall ? out.getStepZ() * 0.3 : 0));
            // A wall body keeps its outward facing; a hanging body gets a random yaw from 0 to
            // 360.
            float yaw = wall ? out.toYRot() : level.getRandom().nextFloat() * 360;
            // a wall body gets a small push away from the wall
            Vec3 push = wall ? new Vec3(out.getStepX() * 0.06, 0.02, out.getStepZ() * 0.06) : Vec3.ZERO;
            level.removeBlock(pos, false); // the contents were already carried over
            // The fourth and fifth arguments differ by mount, and for a hanging body the fifth
            // varies randomly between 0.6 and 1.6.
            FallingBody.drop(server, feet, yaw, wall ? 6 : 2, wall ? 1.2f : 0.6f + level.getRandom().nextFloat(), push, body,
                    state.getValue(STAGE), state.getValue(CAUSE));
            level.playSound(null, pos, wall ? SoundEvents.ARROW_HIT : SoundEvents.LEASH_KNOT_BREAK, SoundSource.BLOCKS, 0.8f, 0.9f);
            return;
        }

        // otherwise the block drops straight down as a floor corpse
        BlockPos landing = pos;
        BlockPos.MutableBlockPos probe = pos.mutable();
        for (int i = 0; i < 8; i++) {
            probe.move(Direction.DOWN);
            if (!level.getBlockState(probe).canBeReplaced()) break;
            landing = probe.immutable();
        }
        // Facing, stage and cause carry over. Waterlogging follows the landing block's fluid, not
        // the old state.
        BlockState floor = defaultBlockState()
                .setValue(FACING, state.getValue(FACING))
                .setValue(STAGE, state.getValue(STAGE))
                .setValue(CAUSE, state.getValue(CAUSE))
                .setValue(MOUNT, Mount.FLOOR)
                .setValue(WATERLOGGED, level.getFluidState(landing).getType() == net.minecraft.world.level.material.Fluids.WATER);
        // If the landing has air below it, for example a drop of more than 8 blocks of air, the
        // body stays where it was, still mounted.
        if (!floor.canSurvive(level, landing)) return;
        // Landing in place rewrites only the state; since the block stays the same, onRemove keeps
        // the contents.
        if (landing.equals(pos)) level.setBlock(pos, floor, Block.UPDATE_ALL);
        else move(level, pos, landing, floor);
        if (level.getBlockEntity(landing) instanceof CorpseBlockEntity moved) {
            // The body gets a random floor pose, a turn between -30 and 30 degrees from
            // nextInt(61) - 30, and keeps its person.
            moved.look(Poses.pick(level.registryAccess(), Poses.FLOOR, level.getRandom()),
                    level.getRandom().nextInt(61) - 30, moved.person());
            moved.sync();
        }
        level.playSound(null, landing, SoundEvents.BONE_BLOCK_FALL, SoundSource.BLOCKS, 0.9f, 0.8f);
    }

    @Override
    protected net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, BlockState state,
                                                                  Level level, BlockPos pos, Player player, net.minecraft.world.InteractionHand hand,
                                                                  BlockHitResult hit) {
        // Only a name tag that carries a custom name renames the body. The name is also made
        // visible, and one tag is consumed on the server.
        if (stack.is(net.minecraft.world.item.Items.NAME_TAG) && stack.has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)
                && level.getBlockEntity(pos) instanceof CorpseBlockEntity be) {
            if (!level.isClientSide) {
                be.setName(stack.getHoverName().getString());
                be.setShowName(true);
                be.sync();
                level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 0.8f, 1.0f);
                stack.consume(1, player);
            }
            return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        // Any other item falls through to useWithoutItem, so searching still works with a full
        // hand.
        return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // the player breaking the body still gets its page
        if (player instanceof net.minecraft.server.level.ServerPlayer sp
                && level.getBlockEntity(pos) instanceof CorpseBlockEntity be && be.hasPage()) {
            Chronicle.page(sp, be.pageStory(), be.pagePart());
            be.setPage(null, 0);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState other, boolean moved) {
        // drop the contents when the block goes away
        if (!state.is(other.getBlock())) {
            if (level.getBlockEntity(pos) instanceof CorpseBlockEntity be) {
                // unpack(null) runs before the drop loop with no player involved; every non-empty
                // stack in all() then drops at the block's corner coordinates.
                be.unpack(null);
                for (net.minecraft.world.item.ItemStack stack : be.all())
                    if (!stack.isEmpty()) Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
                be.all().clear();
            }
        }
        super.onRemove(state, level, pos, other, moved);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        // Water at the clicked position makes the new corpse waterlogged. Facing defaults to the
        // placer's horizontal direction.
        boolean water = ctx.getLevel().getFluidState(pos).getType() == net.minecraft.world.level.material.Fluids.WATER;
        Direction face = ctx.getClickedFace();
        BlockState state = defaultBlockState().setValue(WATERLOGGED, water)
                .setValue(FACING, ctx.getHorizontalDirection());

        // A click on a block's side gives a wall body facing out of that side. For example,
        // clicking the east face gives facing EAST, resting on the clicked block to the west.
        if (face.getAxis().isHorizontal()) {
            BlockState wall = state.setValue(MOUNT, Mount.WALL).setValue(FACING, face);
            if (wall.canSurvive(ctx.getLevel(), pos)) return wall;
        }
        // Clicking the underside of a block gives a hanging body, but only if the block above
        // holds.
        if (face == Direction.DOWN) {
            BlockState hung = state.setValue(MOUNT, Mount.CEILING);
            if (hung.canSurvive(ctx.getLevel(), pos)) return hung;
        }
        // The floor fallback is returned without a canSurvive check.
        return state.setValue(MOUNT, Mount.FLOOR);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, net.minecraft.world.item.ItemStack stack) {
        Mount mount = state.getValue(MOUNT);
        BlockPos at = pos;
        // a ceiling corpse moves to hang just below the nearest beam above
        if (mount == Mount.CEILING) {
            // A null or unchanged spot leaves the body where it was placed; at follows it when it
            // moves.
            BlockPos spot = hangSpot(level, pos);
            if (spot != null && !spot.equals(pos)) { move(level, pos, spot, state); at = spot; }
        }
        if (!(level.getBlockEntity(at) instanceof CorpseBlockEntity be)) return;

        RandomSource rnd = level.getRandom();
        // A stack with block entity data is a copy of an existing body. A NAME component on the
        // stack overrides any stored name.
        boolean cloned = stack.has(DataComponents.BLOCK_ENTITY_DATA);
        String name = stack.get(RemainsComponents.NAME.get());

        if (cloned) {
            // a cloned body keeps its name, and is re-rolled only when its pose
            // does not fit the mount it was placed on
            if (name == null) name = be.name();
            // A cloned body keeps its person when re-rolled.
            if (be.resolvePose().mount() != mount) Corpses.roll(level.registryAccess(), be, rnd, be.person());
        } else {
            // A PERSON component means the block entity already holds a person, so it is reused;
            // otherwise a random human is rolled. Creative placers get a preserved body, and the
            // decay clock starts now.
            Person who = stack.has(RemainsComponents.PERSON.get()) ? be.person() : Person.random(Race.HUMAN, rnd);
            Corpses.roll(level.registryAccess(), be, rnd, who);
            be.setPreserved(placer instanceof net.minecraft.world.entity.player.Player player && player.getAbilities().instabuild);
            be.setSince(level.getGameTime());
        }
        if (name != null) be.setName(name);

        // a wall corpse is pinned by an arrow
        if (mount == Mount.WALL && !be.pinned())
            be.put(10, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW));
        be.sync();
    }

    @Override
    public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, BlockPos pos, BlockState state) {
        // the picked stack keeps the stage, cause, person and name
        if (level.getBlockEntity(pos) instanceof CorpseBlockEntity be) {
            // Without a block entity, the picked stack falls back to Person.DEFAULT and has no
            // name.
            net.minecraft.world.item.ItemStack copy = RemainsBlocks.stack(state.getValue(STAGE), state.getValue(CAUSE), be.person());
            if (!be.name().isEmpty()) copy.set(RemainsComponents.NAME.get(), be.name());
            return copy;
        }
        return RemainsBlocks.stack(state.getValue(STAGE), state.getValue(CAUSE), Person.DEFAULT);
    }

    // ===== decay + particles ===========================================

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // BONES is never ticked, so it is where decay ends.
        return state.getValue(STAGE) != CorpseStage.BONES;
    }

    @Override
    protected void randomTick(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource rnd) {
        if (!RemainsConfig.decay()) return;
        // Preserved bodies, bodies whose cause keeps them and bodies in biomes cold enough to snow
        // never decay.
        if (!(level.getBlockEntity(pos) instanceof CorpseBlockEntity be) || be.preserved()) return;
        CauseOfDeath cause = state.getValue(CAUSE);
        // preserving causes of death and cold biomes stop the decay
        if (cause.keeps() || level.getBiome(pos).value().coldEnoughToSnow(pos)) return;

        long now = level.getGameTime();
        // A since of 0 means the clock was never set; the first tick only stamps it.
        if (be.since() == 0L) { be.setSince(now); be.setChanged(); return; }
        // For example, with 24000 ticks per stage and since at 1000, a tick at 20000 does nothing
        // and one at 26000 advances. Random ticks are sparse, so real stages usually last longer
        // than the setting.
        if (now - be.since() < RemainsConfig.ticksPerStage()) return;

        be.setSince(now);
        level.setBlock(pos, state.setValue(STAGE, state.getValue(STAGE).next()), Block.UPDATE_ALL);
    }

    /** Searching a rotting body may make the player sick; creative players are spared. */
    private static void sicken(BlockState state, Player player, RandomSource rnd) {
        // Creative players, bodies kept by their cause, fresh bodies and bare stages never cause
        // sickness.
        if (!RemainsConfig.sickness() || player.getAbilities().instabuild) return;
        CorpseStage stage = state.getValue(STAGE);
        if (state.getValue(CAUSE).keeps() || stage == CorpseStage.FRESH || stage.bare()) return;
        // Hunger strikes with a 35% chance on a bloated body and 20% otherwise, for 200 ticks.
        // Nausea adds a 10% chance on bloated bodies only, for 140 ticks.
        if (rnd.nextFloat() < (stage == CorpseStage.BLOATED ? 0.35f : 0.2f))
            player.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 0));
        if (stage == CorpseStage.BLOATED && rnd.nextFloat() < 0.1f)
            player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 140, 0));
    }

    /** Where the middle of the body sits, so particles come from the body rather than the block's center. */
    public static Vec3 middle(BlockState state, BlockPos pos) {
        Direction head = state.getValue(FACING);
        return switch (state.getValue(MOUNT)) {
            case WALL -> Vec3.atCenterOf(pos).add(0, -0.4, 0);
            case CEILING -> Vec3.atCenterOf(pos).add(0, -0.9, 0);
            // behind the head
            case FLOOR -> Vec3.atBottomCenterOf(pos).add(head.getStepX() * -0.7, 0.15, head.getStepZ() * -0.7);
        };
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource rnd) {
        CorpseStage stage = state.getValue(STAGE);
        CauseOfDeath cause = state.getValue(CAUSE);
        Vec3 center = middle(state, pos);

        // the block entity can switch the flies off
        boolean flies = !(level.getBlockEntity(pos) instanceof CorpseBlockEntity be) || be.flies();
        // Flies need the config switch, a stage with flies and a cause that does not keep the
        // body. Waterlogged and burnt bodies get none. Bloated bodies spawn flies on half the
        // ticks and others on a quarter.
        if (RemainsConfig.flies() && flies && stage.flies() && !cause.keeps() && !state.getValue(WATERLOGGED)
                && cause != CauseOfDeath.BURNT && rnd.nextInt(stage == CorpseStage.BLOATED ? 2 : 4) == 0)
            level.addParticle(RemainsParticles.FLY.get(), center.x + (rnd.nextDouble() - 0.5) * 0.9,
                    center.y + 0.2 + rnd.nextDouble() * 0.5, center.z + (rnd.nextDouble() - 0.5) * 0.9, 0, 0, 0);

        // Only a fresh burnt body smokes, on one tick in five, drifting upward.
        if (cause == CauseOfDeath.BURNT && stage == CorpseStage.FRESH && rnd.nextInt(5) == 0)
            level.addParticle(ParticleTypes.SMOKE, center.x + (rnd.nextDouble() - 0.5) * 0.6, center.y + 0.2, center.z + (rnd.nextDouble() - 0.5) * 0.6, 0, 0.02, 0);

        // Frozen bodies shed a slowly falling snowflake on one tick in eighteen, whatever their
        // stage.
        if (cause == CauseOfDeath.FROZEN && rnd.nextInt(18) == 0)
            level.addParticle(ParticleTypes.SNOWFLAKE, center.x + (rnd.nextDouble() - 0.5) * 0.8, center.y + 0.4, center.z + (rnd.nextDouble() - 0.5) * 0.8, 0, -0.01, 0);

        // Poisoned bodies show a coloured effect particle on one tick in sixteen, but only in
        // stages that also have flies.
        if (cause == CauseOfDeath.POISONED && stage.flies() && rnd.nextInt(16) == 0)
            level.addParticle(net.minecraft.core.particles.ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF6E8A2A),
                    center.x + (rnd.nextDouble() - 0.5) * 0.6, center.y + 0.25, center.z + (rnd.nextDouble() - 0.5) * 0.6, 0, 0, 0);
    }
}

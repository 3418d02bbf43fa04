package dev.jonas.remains;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

/**
 * The lead that ties a corpse to a block: what it may hold on, untying it, and checking that
 * its anchor still holds.
 */
public final class Tether {

    private Tether() {
    }

    /** A tether holds on fences, or on a sturdy face. */
    public static boolean holds(BlockGetter level, BlockPos pos, Direction face) {
        // Fences hold from any side. Any other block needs the stored face to be sturdy.
        return level.getBlockState(pos).is(BlockTags.FENCES)
                || level.getBlockState(pos).isFaceSturdy(level, pos, face);
    }

    /**
     * Unties the corpse: the lead goes to the player (or drops if there is none or no room;
     * creative players get nothing), the knot breaks audibly and the body is cut down.
     */
    public static void untie(ServerLevel level, BlockPos body, CorpseBlockEntity be, @Nullable ServerPlayer to) {
        // Read the anchor before clearing it, because the knot sound plays at the anchor, not at
        // the body.
        BlockPos at = be.tether();
        if (at == null) return;
        be.setTether(null, -1);
        be.setChanged();
        // Sync only while a corpse block still stands at the body position. When it is already
        // gone, there is nothing to update.
        if (level.getBlockState(body).getBlock() instanceof CorpseBlock) be.sync();
        Vec3 knot = Vec3.atCenterOf(body);
        if (to == null || !to.getAbilities().instabuild) {
            ItemStack lead = new ItemStack(Items.LEAD);
            if (to == null || !to.getInventory().add(lead))
                Containers.dropItemStack(level, knot.x, knot.y, knot.z, lead);
        }
        level.playSound(null, at, SoundEvents.LEASH_KNOT_BREAK, SoundSource.BLOCKS, 0.8f, 1.0f);
        CorpseBlock.cutDown(level, body);
    }

    /** Unties the corpse once its loaded anchor no longer holds. */
    public static void check(ServerLevel level, BlockPos body, CorpseBlockEntity be) {
        BlockPos at = be.tether();
        // An anchor in an unloaded chunk is not read, so a corpse is never cut down only because
        // its anchor is out of range.
        if (at == null || !level.isLoaded(at)) return;
        // The face is stored as a 3D data value, 0 to 5.
        if (!holds(level, at, Direction.from3DDataValue(be.tetherFace()))) untie(level, body, be, null);
    }
}

package dev.jonas.remains.client;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Line-of-sight check from the camera to a world point, cast against
 * {@link ClipContext.Block#VISUAL} shapes. Results are cached per key for a
 * few ticks, since renderers ask every frame.
 */
final class Sight {

    private Sight() {
    }

    /**
     * Each value packs the game tick shifted left by one, with the result in bit 0: tick 100 and
     * visible store 201.
     */
    private static final Long2LongOpenHashMap SEEN = new Long2LongOpenHashMap();
    /** How many game ticks a cached result stays valid. */
    private static final int KEEP = 6;

    /**
     * @param key cache key for the point being asked about
     * @param at the point in the world being asked about
     * @param self a block whose hit still counts as visible, or null
     */
    static boolean visible(long key, Vec3 at, @Nullable BlockPos self) {
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            return false;
        }
        final long now = mc.level.getGameTime();
        final long have = SEEN.getOrDefault(key, Long.MIN_VALUE);
        // Long.MIN_VALUE marks a missing entry. A result stored at tick 100 is reused through tick
        // 105, and the key must always stand for the same point, or a stale answer comes back.
        if (have != Long.MIN_VALUE && now - (have >> 1) < KEEP) {
            return (have & 1L) == 1L;
        }
        final Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        final BlockHitResult hit = mc.level.clip(new ClipContext(eye, at,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mc.player));
        // The point counts as seen if the ray hits nothing, hits the given block, or stops within
        // 0.5 blocks of the point (0.25 squared).
        final boolean seen = hit.getType() == HitResult.Type.MISS
                || self != null && hit.getBlockPos().equals(self)
                || hit.getLocation().distanceToSqr(at) < 0.25;
        // Past 4096 entries the whole cache is dropped, so it never grows without bound; later
        // calls simply cast again.
        if (SEEN.size() > 4096) {
            SEEN.clear();
        }
        SEEN.put(key, now << 1 | (seen ? 1 : 0));
        return seen;
    }
}

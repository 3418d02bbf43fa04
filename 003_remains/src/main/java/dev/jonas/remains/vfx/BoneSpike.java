/*
 * Spawns on the server as a spike that waits delay ticks, then erupts on the tick where tickCount
 * equals that delay: it throws up block particles, plays a bone sound and damages every living
 * entity in a slightly enlarged box, skipping the owner, its allies and dead entities. The delay
 * is synced data, so both sides read the same value. The spike removes itself STAND + 6 ticks
 * after erupting. The save hooks read and write nothing.
 */
package dev.jonas.remains.vfx;

import dev.jonas.remains.living.RemainsEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A bone spike that erupts from the ground after a delay, hurting and lifting
 * whatever stands on it, then disappears.
 */
public class BoneSpike extends Entity {
    /**
     * Synced to clients, so delay() gives the same value on both sides.
     */
    private static final EntityDataAccessor<Integer> DELAY =
            SynchedEntityData.defineId(BoneSpike.class, EntityDataSerializers.INT);
    /**
     * The shown code uses STAND only in the discard limit, so eruption to removal spans STAND + 6
     * = 24 ticks.
     */
    public static final int STAND = 18; // ticks aloft

    /**
     * Held as a UUID and looked up at eruption; if no entity is found, o is null and nobody is
     * skipped as owner or ally.
     */
    @Nullable private UUID owner;
    private float damage = 6.0f;

    public BoneSpike(EntityType<? extends BoneSpike> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Thrust a spike at (x, y, z), erupting after {@code delay} ticks of fuse. */
    public static void place(ServerLevel level, LivingEntity owner, double x, double y, double z, int delay, float damage) {
        BoneSpike s = new BoneSpike(RemainsEntities.BONE_SPIKE.get(), level);
        s.owner = owner.getUUID();
        s.damage = damage;
        // Set before addFreshEntity so the entity is added with its delay already in place.
        s.entityData.set(DELAY, delay);
        s.setPos(x, y, z);
        s.setYRot(level.random.nextFloat() * 360f);
        level.addFreshEntity(s);
    }

    public int delay() { return entityData.get(DELAY); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(DELAY, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // up counts ticks since eruption. Example, delay 10: erupts when tickCount is 10 and is
        // discarded once tickCount passes 34.
        int up = tickCount - delay();
        // The equality test fires at most once; the server-only work inside erupt keeps the client
        // from dealing damage.
        if (up == 0) erupt();
        if (up > STAND + 6) discard();
    }

    private void erupt() {
        // Samples the block 0.2 below the spike to pick the particle texture.
        BlockPos under = BlockPos.containing(getX(), getY() - 0.2, getZ());
        BlockState ground = level().getBlockState(under);
        if (level() instanceof ServerLevel level) {
            if (!ground.isAir()) {
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ground),
                        getX(), getY() + 0.1, getZ(), 10, 0.3, 0.05, 0.3, 0.12);
            }
            level.playSound(null, blockPosition(), SoundEvents.BONE_BLOCK_BREAK, SoundSource.HOSTILE, 1f, 0.7f + random.nextFloat() * 0.3f);
            Entity o = owner == null ? null : level.getEntity(owner);
            // Box grown by 0.3 horizontally and 0.6 vertically on each side.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.3, 0.6, 0.3))) {
                if (e == o || (o != null && o.isAlliedTo(e)) || !e.isAlive()) continue;
                // The upward push of 0.35 applies only when hurt reports the damage landed, so
                // targets that take no damage are not lifted.
                if (e.hurt(damageSources().indirectMagic(this, o), damage)) e.push(0, 0.35, 0);
            }
        }
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}

/*
 * Each tick the projectile is in one of three modes. While flying, it tests its move vector for
 * hits and slows under drag and gravity. After a block hit it is stuck with zero velocity. Once
 * returning, it homes on the owner's eyes. The fields back and stuck choose the mode, and life
 * bounds both the outward flight and the total lifetime. Both hit handlers share ink, and done
 * ends the spear, rewarding the thrower only on a catch.
 */
package dev.jonas.remains.opus.beast;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The thrown deep trident. Hits deal heavy damage and douse nearby creatures in
 * ink (blindness, slowness, and — for players — the inked effect). After hitting
 * something, sticking in terrain for a moment, or flying long enough, it flies
 * back to the thrower; catching it clears the trident's cooldown.
 */
public class DeepSpear extends Projectile {
    /**
     * Never reset once true. It switches tick to homing, and canHitEntity then refuses all
     * entities.
     */
    private boolean back;
    /**
     * -1 means not stuck. onHitBlock sets it to 0 and tick counts up from there.
     */
    private int stuck = -1;
    /**
     * Ticks since spawn. Over 40 ends the outward flight, and over 400 discards the spear.
     */
    private int life;

    public DeepSpear(EntityType<? extends DeepSpear> type, Level level) {
        super(type, level);
    }

    DeepSpear(Level level, Player thrower) {
        this(Forged.DEEP_SPEAR.get(), level);
        setOwner(thrower);
        // Starts 0.15 below eye height. No velocity is set here, so without one it would only
        // fall.
        setPos(thrower.getX(), thrower.getEyeY() - 0.15, thrower.getZ());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public boolean returning() {
        return back;
    }

    @Override
    public void tick() {
        super.tick();
        life++;
        Entity owner = getOwner();
        // Only the server discards. A missing, dead or other-dimension owner, or old age, ends the
        // spear through done(false), which clears no cooldown.
        if (!level().isClientSide && (owner == null || !owner.isAlive()
                || owner.level() != level() || life > 400)) {
            done(false);
            return;
        }
        if (back) {
            noPhysics = true; // flies back through walls
            Vec3 home = owner.getEyePosition().subtract(position());
            // A catch is any point within 1.6 blocks of the owner's eyes.
            if (!level().isClientSide && home.length() < 1.6) {
                done(true);
                return;
            }
            // Keeps 80% of the old velocity and adds 0.35 toward the owner, so along a steady
            // direction speed settles at 0.35 / 0.2 = 1.75 blocks per tick.
            setDeltaMovement(getDeltaMovement().scale(0.8).add(home.normalize().scale(0.35)));
        } else if (stuck >= 0) {
            setDeltaMovement(Vec3.ZERO);
            // stuck starts at 0, so back is set on the 13th stuck tick.
            if (++stuck > 12) {
                back = true; // returns after a short while stuck
            }
        } else {
            // The hit test uses the current velocity before drag. onHit dispatches to the handlers
            // below, which set back or stuck for the following ticks.
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                onHit(hit);
            }
            double drag = isInWater() ? 0.97 : 0.99;
            // Water drag is 0.97 against 0.99 in air, and gravity is 0.04 per tick.
            setDeltaMovement(getDeltaMovement().scale(drag).add(0, -0.04, 0));
            if (life > 40) {
                back = true; // nothing hit in time — return
            }
        }
        Vec3 move = getDeltaMovement();
        // Position is stepped here by the velocity chosen above, in every mode.
        setPos(getX() + move.x, getY() + move.y, getZ() + move.z);
        if (stuck < 0 || back) {
            ProjectileUtil.rotateTowardsMovement(this, 0.5f);
        }
        // Particles are sent every second tick, with a different effect and colour while
        // returning.
        if (level() instanceof ServerLevel sl && tickCount % 2 == 0) {
            BeastFx.one(sl, back ? BeastFx.SPRAY : BeastFx.INK, back ? 0xB8DCF0 : 0x2A1838, 0.8f,
                    position(), Vec3.ZERO);
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return super.canHitEntity(entity) && !back && stuck < 0;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!(level() instanceof ServerLevel sl)) {
            return;
        }
        Entity owner = getOwner();
        // Fixed damage of 10. With no owner, the spear itself is credited as the attacker.
        result.getEntity().hurt(damageSources().trident(this, owner == null ? this : owner), 10);
        ink(sl, result.getEntity().position().add(0, result.getEntity().getBbHeight() / 2f, 0));
        // Reverses at a tenth of its speed, so the return begins from a small rebound.
        setDeltaMovement(getDeltaMovement().scale(-0.1));
        back = true;
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        // Moves back 0.3 along the flight direction from the impact point.
        setPos(result.getLocation().subtract(getDeltaMovement().normalize().scale(0.3)));
        stuck = 0;
        if (level() instanceof ServerLevel sl) {
            sl.playSound(null, blockPosition(), SoundEvents.TRIDENT_HIT_GROUND, SoundSource.PLAYERS, 1f, 0.8f);
            ink(sl, result.getLocation()); // ink splashes around the impact
        }
    }

    /**
     * Affects living entities in a box reaching 3 blocks from the point, excluding the owner.
     */
    private void ink(ServerLevel level, Vec3 at) {
        Entity owner = getOwner();
        for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(3), e -> e != owner && e.isAlive())) {
            near.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80));
            // Slowness at amplifier 1, which is level II.
            near.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1));
            if (near instanceof Player) {
                near.addEffect(new MobEffectInstance(Beasts.INKED, 60));
            }
        }
        BeastFx.burst(level, BeastFx.INK, 0x1A0A1E, 2.6f, at, 36, 1.4, 0.08, 0.05);
        level.playSound(null, BlockPos.containing(at), SoundEvents.SQUID_SQUIRT, SoundSource.PLAYERS, 1.2f, 0.7f);
    }

    private void done(boolean caught) {
        // Only a catch by a player owner clears the trident cooldown and plays the return sound.
        if (getOwner() instanceof Player thrower && caught) {
            thrower.getCooldowns().removeCooldown(Forged.DEEP_TRIDENT.get());
            level().playSound(null, thrower.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 1f, 0.9f);
        }
        discard();
    }
}

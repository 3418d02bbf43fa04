package dev.jonas.remains.opus.boss;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * A fang of root that erupts from the ground and bites whatever
 * is over it, then sinks away. Like an evoker's fangs, with a
 * spray of rooted dirt particles when it breaks through.
 */
public class RootFang extends Entity {
	/** Ticks before the fang starts; the bite follows eight ticks later. */
	private int warmup;
	/**
	 * Counts down only after start; the server discards at -1, so the fang lives 23 ticks past its
	 * start.
	 */
	private int life = 22;
	private boolean started;
	private boolean told;
	private float damage = 6;
	@Nullable private LivingEntity owner;

	public RootFang(EntityType<? extends RootFang> type, Level level) {
		super(type, level);
	}

	/**
	 * Sets owner, warmup and damage before adding the fang, so its first tick already sees them.
	 */
	public static RootFang at(ServerLevel level, LivingEntity owner, double x, double y, double z,
			float yaw, int warmup, float damage) {
		RootFang f = new RootFang(King.ROOT_FANG.get(), level);
		f.moveTo(x, y, z, yaw, 0);
		f.owner = owner;
		f.warmup = warmup;
		f.damage = damage;
		level.addFreshEntity(f);
		return f;
	}

	@Override protected void defineSynchedData(SynchedEntityData.Builder b) {}

	@Override public void tick() {
		super.tick();
		if (level().isClientSide) {
			// The client counts life only after event 4. At 14 it is on the same tick as the
			// server bite.
			if (started && --life == 14)
				for (int i = 0; i < 10; i++)
					level().addParticle(new BlockParticleOption(
									ParticleTypes.BLOCK, Blocks.ROOTED_DIRT.defaultBlockState()),
							getX() + (random.nextDouble() - 0.5) * 0.8, getY() + 0.1,
							getZ() + (random.nextDouble() - 0.5) * 0.8, 0, 0.15, 0);
			return;
		}
		// With warmup W the fang starts on tick W+1. The bite comes when warmup reaches -8, seven
		// ticks after the start event.
		if (--warmup >= 0) return;
		if (warmup == -8) bite();
		if (!told) {
			level().broadcastEntityEvent(this, (byte)4);
			told = true;
		}
		if (--life < 0) discard();
	}

	private void bite() {
		for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().inflate(0.2, 0, 0.2)))
			if (e.isAlive() && e != owner
					&& !(owner != null && (owner.isAlliedTo(e) || e.isAlliedTo(owner)))
					&& !(e instanceof Player p && (p.isCreative() || p.isSpectator())))
				if (KingThrown.shielded(e, position()))
					level().playSound(null, e.blockPosition(), SoundEvents.SHIELD_BLOCK,
							SoundSource.PLAYERS, 1, 0.9f);
				else if (e.hurt(damageSources().indirectMagic(this, owner), damage))
					e.addEffect(
							new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 2), owner);
	}

	@Override public void handleEntityEvent(byte id) {
		if (id != 4) {
			super.handleEntityEvent(id);
			return;
		}
		started = true;
		if (!isSilent())
			level().playLocalSound(getX(), getY(), getZ(), SoundEvents.ROOTED_DIRT_BREAK,
					getSoundSource(), 1, 0.6f + random.nextFloat() * 0.3f, false);
		if (!isSilent())
			level().playLocalSound(getX(), getY(), getZ(), SoundEvents.EVOKER_FANGS_ATTACK,
					getSoundSource(), 0.6f, 0.7f, false);
	}

	/**
	 * Returns 0 before start, then rises over 20 ticks: life 12 with partial 0.5 gives 1 - 9.5/20
	 * = 0.525; at life 2 or less it holds at 1.
	 */
	public float progress(float partial) {
		if (!started) return 0;
		int i = life - 2;
		return i <= 0 ? 1 : 1 - (i - partial) / 20;
	}

	/**
	 * Never saved, so the save hooks below stay empty.
	 */
	@Override public boolean shouldBeSaved() {return false;}

	@Override protected void readAdditionalSaveData(CompoundTag tag) {}
	@Override protected void addAdditionalSaveData(CompoundTag tag) {}
}

package dev.jonas.remains.vfx;

import dev.jonas.remains.RemainsParticles;
import dev.jonas.remains.living.RemainsEntities;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A single projectile that carries its own kind, so one entity covers fire bolts, meteors and
 * void shards.  A meteor is the same mechanism aimed from overhead, and a void shard is the only
 * bolt that bends toward its target.
 *
 * <p>The server owns the flight.  It moves the bolt, decides the hit, and deals the damage; the
 * clients only draw the trail.
 */
public class SpellBolt extends Projectile {

	public enum Kind { FIRE, METEOR, VOID }

	private static final EntityDataAccessor<Integer> KIND =
		SynchedEntityData.defineId(SpellBolt.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> COLOUR =
		SynchedEntityData.defineId(SpellBolt.class, EntityDataSerializers.INT);

	private float damage = 5;
	@Nullable
	private LivingEntity target;
	private int life;
	
	public SpellBolt(EntityType<? extends SpellBolt> type, Level level) {
		super(type, level);
		// No vanilla collision; the bolt moves only by setPos in tick, and the server's hit test
		// decides what it strikes.
		this.noPhysics = true;
	}

	/**
	 * Fires a bolt from the given point toward the target.  Speed is in blocks per tick; only a
	 * void shard bends toward the target afterwards.
	 */
	public static SpellBolt shoot(ServerLevel level, LivingEntity caster, Kind kind, int colour,
			Vec3 from, LivingEntity target, float speed, float damage) {
		var b = new SpellBolt(RemainsEntities.SPELL_BOLT.get(), level);
		b.setOwner(caster);
		b.entityData.set(KIND, kind.ordinal());
		b.entityData.set(COLOUR, colour);
		b.damage = damage;
		b.target = target;
		b.setPos(from);
		// Aims at the bounding-box centre. If from is that centre, the normalised vector is zero
		// and the bolt hangs until its life runs out.
		Vec3 aim = target.getBoundingBox().getCenter().subtract(from).normalize().scale(speed);
		b.setDeltaMovement(aim);
		level.addFreshEntity(b);
		return b;
	}

	/** A meteor drops onto the target from a point above it. */
	public static SpellBolt drop(ServerLevel level, LivingEntity caster, int colour, LivingEntity target, float damage) {
		// Starts within 1.5 blocks sideways and 11 to 14 blocks above the target's feet, which at
		// 0.9 blocks per tick is about 12 to 16 ticks of fall.
		Vec3 over = target.position().add((level.random.nextDouble() - 0.5) * 3,
			11 + level.random.nextDouble() * 3, (level.random.nextDouble() - 0.5) * 3);
		return shoot(level, caster, Kind.METEOR, colour, over, target, 0.9f, damage);
	}

	public Kind kind() {
		// The kind travels as its ordinal, so reordering Kind changes what existing bolts become.
		// floorMod keeps any stored int in range; with three kinds, -1 maps to index 2, VOID.
		return Kind.values()[Math.floorMod(entityData.get(KIND), Kind.values().length)];
	}

	public int colour() {
		return entityData.get(COLOUR);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder b) {
		// Kind 0 is FIRE.
		b.define(KIND, 0);
		b.define(COLOUR, 0xFF7A20);
	}

	@Override
	public void tick() {
		super.tick();
		// About six seconds at 20 ticks per second, whether or not anything was hit.
		if (++life > 120) {
			discard();
			return;
		}

		Vec3 v = getDeltaMovement();
		if (!level().isClientSide) {
			// Void shards are the only bolt that steers.
			if (kind() == Kind.VOID && target != null && target.isAlive()) {
				Vec3 want = target.getBoundingBox().getCenter().subtract(position()).normalize().scale(v.length());
				// Each tick the shard moves 12% of the way from its velocity toward the ideal one,
				// so it turns gradually instead of snapping onto the target.
				v = v.add(want.subtract(v).scale(0.12));
			}
			// The hit test follows the motion stored from last tick, so a shard's steering below
			// reaches the hit test one tick later.
			HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
			if (hit.getType() != HitResult.Type.MISS) {
				onHit(hit);
				// Skips the move; onHit has already discarded the bolt.
				return;
			}
		} else trail(v);

		// Both sides run this move, so clients advance the bolt themselves between updates.
		setDeltaMovement(v);
		setPos(position().add(v));
		updateRotation();
	}

	/** The client-side trail: a handful of particles a tick behind the bolt. */
	private void trail(Vec3 v) {
		Level level = level();
		int c = colour();
		switch (kind()) {
			case FIRE, METEOR -> {
				int n = kind() == Kind.METEOR ? 4 : 3;
				for (int i = 0; i < n; i++) {
					// Particles are spread back along up to 80% of this tick's motion, filling the
					// gap between positions.
					Vec3 p = position().subtract(v.scale(random.nextDouble() * 0.8));
					level.addParticle(RemainsParticles.EMBER.get().of(c, 0.045f + random.nextFloat() * 0.045f),
						p.x + (random.nextDouble() - 0.5) * 0.15,
						p.y + (random.nextDouble() - 0.5) * 0.15,
						p.z + (random.nextDouble() - 0.5) * 0.15,
						-v.x * 0.08 + (random.nextDouble() - 0.5) * 0.03,
						-v.y * 0.08 + 0.02,
						-v.z * 0.08 + (random.nextDouble() - 0.5) * 0.03);
				}
				if (random.nextInt(kind() == Kind.METEOR ? 2 : 3) == 0) {
					level.addParticle(ParticleTypes.SMOKE,
						getX() - v.x * 0.5, getY() - v.y * 0.5, getZ() - v.z * 0.5, 0, 0.02, 0);
				}
			}
			case VOID -> {
				if (random.nextInt(2) == 0) {
					// Shards start on a sphere of radius 0.9 and drift inward while keeping the
					// bolt's pace.
					Vec3 off = new Vec3(random.nextDouble() - 0.5, random.nextDouble() - 0.5,
						random.nextDouble() - 0.5).normalize().scale(0.9);
					level.addParticle(RemainsParticles.SHARD.get().of(c, 0.045f + random.nextFloat() * 0.03f),
						getX() + off.x, getY() + off.y, getZ() + off.z,
						-off.x * 0.18 + v.x, -off.y * 0.18 + v.y, -off.z * 0.18 + v.z);
				}
			}
		}
	}

	@Override
	protected boolean canHitEntity(Entity e) {
		// With no owner, any living entity can be hit.
		return super.canHitEntity(e) && e instanceof LivingEntity
			&& (getOwner() == null || !getOwner().isAlliedTo(e));
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		if (!(level() instanceof ServerLevel level) || !(hit.getEntity() instanceof LivingEntity e)) return;
		Entity owner = getOwner();
		// When the hurt is refused, fire and levitation are skipped but the impact burst still
		// plays.
		boolean hurt = e.hurt(damageSources().indirectMagic(this, owner), damage);
		switch (kind()) {
			case FIRE -> {
				if (hurt) e.igniteForSeconds(3);
			}
			case METEOR -> {
				if (hurt) e.igniteForSeconds(5);
			}
			case VOID -> {
				// A void shard briefly lifts the thing it strikes.
				if (hurt) {
					e.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 30, 0), owner);
					Vfx.ring(level, RemainsParticles.RING.get().of(colour(), 0.5f, 1.3f, 30f), e.getX(), e.getY() + 0.05, e.getZ());
					Vfx.ring(level, RemainsParticles.RING.get().of(colour(), 0.35f, 1.2f, 30f), e.getX(), e.getY() + 0.6, e.getZ());
				}
			}
		}
		impact(level, hit.getLocation());
	}

	@Override
	protected void onHitBlock(BlockHitResult hit) {
		if (!(level() instanceof ServerLevel level)) return;
		impact(level, hit.getLocation());
		// A meteor that lands does a little damage around it and may set things on fire.
		if (kind() == Kind.METEOR) {
			level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(hit.getBlockPos())),
				hit.getLocation().x, hit.getLocation().y + 0.2, hit.getLocation().z, 12, 0.4, 0.2, 0.4, 0.15);
			// Splash reaches 1.8 blocks past the bolt's box for 60% damage, so 5 becomes 3. Allies
			// of the owner are spared through canHitEntity.
			for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(1.8), this::canHitEntity)) {
				if (e.hurt(damageSources().indirectMagic(this, getOwner()), damage * 0.6f))
					e.igniteForSeconds(3);
			}
		}
	}

	@Override
	protected void onHit(HitResult hit) {
		// super.onHit dispatches to onHitEntity or onHitBlock; discarding afterwards lets each
		// bolt strike once.
		super.onHit(hit);
		discard();
	}

	/** The burst that marks where a bolt struck, drawn where the hit happened. */
	private void impact(ServerLevel level, Vec3 at) {
		int c = colour();
		switch (kind()) {
			case FIRE, METEOR -> {
				Vfx.burst(level, RemainsParticles.EMBER.get().of(c, 0.09f), at,
					kind() == Kind.METEOR ? 22 : 14, 0.25, 0.14);
				Vfx.ring(level, RemainsParticles.RING.get().of(c, kind() == Kind.METEOR ? 0.9f : 0.5f, 2.5f, 10f),
					at.x, at.y + 0.05, at.z);
				level.playSound(null, at.x, at.y, at.z, SoundEvents.FIRECHARGE_USE, SoundSource.HOSTILE, 0.8f, 1.1f);
			}
			case VOID -> {
				Vfx.burst(level, RemainsParticles.SHARD.get().of(c, 0.07f), at, 14, 0.3, 0.12);
				level.playSound(null, at.x, at.y, at.z, SoundEvents.SHULKER_BULLET_HIT, SoundSource.HOSTILE, 0.8f, 0.7f);
			}
		}
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double d) {
		// Compares squared distance, so this renders within 64 blocks.
		return d < 64 * 64;
	}
}

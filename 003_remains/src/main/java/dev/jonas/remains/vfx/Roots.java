package dev.jonas.remains.vfx;

import dev.jonas.remains.RemainsParticles;
import dev.jonas.remains.living.RemainsEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A short-lived root effect placed at an entity's feet. It stays still, sheds
 * motes and petals on the client and disappears after its life runs out.
 */
public class Roots extends Entity {
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.defineId(Roots.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(Roots.class, EntityDataSerializers.INT);

    /** Plain root web. */
    public static final int HOLD = 0;
    /** Blooming web, with a denser cloud of motes. */
    public static final int BLOOM = 1;

    public Roots(EntityType<? extends Roots> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Grow a root web under {@code at}, retracting after {@code life} ticks. */
    public static void grow(ServerLevel level, Entity at, int life) {
        make(level, at, life, HOLD);
    }

    /** The same web as {@link #grow}, in bloom mode. */
    public static void bloom(ServerLevel level, Entity at, int life) {
        make(level, at, life, BLOOM);
    }

    /**
     * Life and mode are set before the entity is added, so it never ticks with the defaults.
     */
    private static void make(ServerLevel level, Entity at, int life, int mode) {
        Roots r = new Roots(RemainsEntities.ROOTS.get(), level);
        r.entityData.set(LIFE, life);
        r.entityData.set(MODE, mode);
        r.setPos(at.getX(), at.getY(), at.getZ());
        r.setYRot(level.random.nextFloat() * 360f);
        level.addFreshEntity(r);
    }

    public int life() { return entityData.get(LIFE); }
    public int mode() { return entityData.get(MODE); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        // Defaults apply when nothing was set, including after a reload, since nothing is saved.
        b.define(LIFE, 80);
        b.define(MODE, HOLD);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) motes();
        // Runs on both sides. The server's discard is what removes the entity for everyone.
        if (tickCount > life()) discard();
    }

    /** Client-side motes rising around the web; now and then a petal drifting down. */
    private void motes() {
        // fades in over the first ticks and out over the last ones
        float f = Math.min(1f, Math.min(tickCount / 6f, (life() - tickCount) / 10f));
        if (f <= 0f) return;
        boolean bloom = mode() == BLOOM;
        int n = bloom ? 3 : 2;
        for (int i = 0; i < n; i++) {
            // f doubles as the chance that each mote spawns, thinning the cloud while fading.
            if (random.nextFloat() > f) continue;
            double a = random.nextDouble() * Math.PI * 2;
            // bloom fills the disc, the plain web keeps to a ring
            double r = bloom ? random.nextDouble() * 1.1 : 1.05 + random.nextDouble() * 0.15;
            double x = getX() + Math.cos(a) * r;
            double z = getZ() + Math.sin(a) * r;
            int colour = bloom
                    ? (random.nextBoolean() ? 0xE8FF9A : 0x9AF070)
                    : (random.nextInt(3) == 0 ? 0xB8FF70 : 0x58D040);
            level().addParticle(RemainsParticles.MOTE.get().of(colour, 0.05f + random.nextFloat() * 0.05f),
                    x, getY() + 0.05, z,
                    -Math.cos(a) * 0.01, 0.03 + random.nextDouble() * 0.04, -Math.sin(a) * 0.01);
        }
        // Petals come at a 1 in 5 chance per tick in bloom and 1 in 7 otherwise, regardless of
        // fade.
        if (random.nextInt(bloom ? 5 : 7) == 0) {
            level().addParticle(RemainsParticles.PETAL.get().of(bloom ? 0xFFB0C8 : 0x6AB040, 0.09f),
                    getX() + random.nextGaussian() * 0.5,
                    getY() + 1.6 + random.nextDouble() * 0.6,
                    getZ() + random.nextGaussian() * 0.5,
                    0, -0.02, 0);
        }
    }

    /**
     * Nothing is saved; a reloaded web falls back to life 80 and HOLD.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}

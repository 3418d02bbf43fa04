package dev.jonas.remains.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;

/**
 * A fly circling the point it was spawned at. The number alive at once is capped.
 */
public class FlyParticle extends TextureSheetParticle {

    /** most flies alive at once */
    private static final int BUDGET = 300;
    /**
     * The count is shared by all flies. It goes up in the constructor and down once in remove,
     * because the removed check stops a second call counting twice.
     */
    private static int alive;
    /** The level the count belongs to; a new level starts the count again from zero. */
    private static WeakReference<ClientLevel> countedLevel = new WeakReference<>(null);

    private final SpriteSet sprites;

    /** The centre each fly orbits, fixed where it was spawned. */
    private final double cx, cy, cz;

    /** Each fly carries its own orbit, so they do not move in lockstep. */
    private final float phase, speed, radius, climb;

    protected FlyParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.cx = x;
        this.cy = y;
        this.cz = z;
        // Each fly lives 40 to 109 ticks.
        this.lifetime = 40 + random.nextInt(70);
        this.quadSize = 0.03f + random.nextFloat() * 0.015f;
        this.gravity = 0;
        this.hasPhysics = false;

        this.phase = random.nextFloat() * 6.283f;
        this.speed = 0.28f + random.nextFloat() * 0.3f;
        this.radius = 0.12f + random.nextFloat() * 0.28f;
        this.climb = 0.08f + random.nextFloat() * 0.1f;

        setSprite(sprites.get(0, 1));
        alive++;
    }

    @Override
    public void tick() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // Age is compared before it is incremented, so a fly moves on ages 1 to lifetime and is
        // removed on the next tick.
        if (age++ >= lifetime) {
            remove();
            return;
        }
        // Horizontal offsets stay within radius plus 0.05 and vertical offsets within climb, so
        // the fly never drifts from its anchor.
        float t = age * speed + phase;
        // a Lissajous weave around the fixed anchor, never away from it
        setPos(cx + Math.cos(t) * radius + Math.sin(t * 2.7f) * 0.05,
                cy + Math.sin(t * 1.9f) * climb,
                cz + Math.sin(t * 1.3f) * radius + Math.cos(t * 3.1f) * 0.05);
        // With a maximum of 1, the sprite alternates between the first and last frames of the set
        // each tick.
        setSprite(sprites.get(age % 2, 1)); // a flutter of wings, two frames over
    }

    @Override
    public void remove() {
        if (!removed) alive--;
        super.remove();
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public @Nullable Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y,
                double z, double dx, double dy, double dz) {
            if (countedLevel.get() != level) {
                countedLevel = new WeakReference<>(level);
                alive = 0;
            }
            // Once the budget is reached no particle is created, so spawn requests are silently
            // dropped.
            return alive >= BUDGET ? null : new FlyParticle(level, x, y, z, sprites);
        }
    }
}

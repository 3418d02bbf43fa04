/*
 * Animates one textured quad in one of eight behaviours chosen by Kind. The Glow options supply a
 * packed colour, a size and two spare values. The constructor turns these, with the spawn position
 * and velocity, into a per-kind lifetime, motion and roll. tick then reshapes colour, size, alpha
 * and position from the age fraction, and render lays the flat kinds into a fixed plane instead of
 * facing the camera.
 */
package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.remains.vfx.Glow;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * A single quad particle shared by the spell effects (see {@link Kind} for the
 * behaviours). Colour, size, roll and light are set per kind so paths can
 * curve and flat shapes hold their plane.
 */
public class SpellParticle extends TextureSheetParticle {

    public enum Kind { EMBER, MOTE, SHARD, PETAL, RING, HEX, SLIT, SNORE }

    private final Kind kind;
    private final SpriteSet sprites;
    /**
     * Spawn colour as 0 to 1 channels, kept because EMBER's palette blends back to it each tick.
     * 0xFF8000 gives 1, about 0.5 and 0.
     */
    private final float r0;
    private final float g0;
    private final float b0;
    /**
     * Size at spawn. Each tick scales quadSize from this value rather than from the last one.
     */
    private final float base;
    /**
     * Kind-specific spare channels: a is the ring end scale, hex yaw and homing
     * mote lifetime; b is the ring and slit lifetime and marks a homing mote.
     */
    private final float a;
    private final float b;
    /**
     * Spawn position, also used as a per-particle phase for the MOTE pulse and the PETAL sway.
     */
    private final double sx;
    private final double sy;
    private final double sz;
    /**
     * The velocity arguments as given. For a homing mote they are the target point it travels to.
     */
    private final double tx;
    private final double ty;
    private final double tz;
    private final boolean homing;
    /**
     * Roll added each tick by SHARD, PETAL and RING.
     */
    private float spin;

    SpellParticle(ClientLevel level, double x, double y, double z,
                  double vx, double vy, double vz, Glow o, Kind kind, SpriteSet sprites) {
        super(level, x, y, z);
        this.kind = kind;
        this.sprites = sprites;
        r0 = (o.colour() >> 16 & 0xFF) / 255F;
        g0 = (o.colour() >> 8 & 0xFF) / 255F;
        b0 = (o.colour() & 0xFF) / 255F;
        base = o.size();
        a = o.a();
        b = o.b();
        quadSize = base;
        sx = x;
        sy = y;
        sz = z;
        homing = kind == Kind.MOTE && b == 1F;
        tx = vx;
        ty = vy;
        tz = vz;
        hasPhysics = kind == Kind.PETAL; // petals land and stop drifting
        gravity = 0;
        friction = 0.9F;
        setColor(r0, g0, b0);
        pickSprite(sprites);
        // Random starting roll, which SNORE overrides with a fixed tilt.
        roll = oRoll = random.nextFloat() * Mth.TWO_PI;
        switch (kind) {
            case EMBER -> {
                lifetime = 12 + random.nextInt(10);
                xd = vx;
                yd = vy + 0.015D;
                zd = vz;
                friction = 0.9F;
            }
            case MOTE -> {
                if (homing) {
                    // Lifetime comes from a, floored at 4 ticks: an a of 20 lives 20 ticks and an
                    // a of 2.5 lives 4. The mote has no velocity because tick places it directly.
                    lifetime = Math.max(4, (int) a);
                    xd = yd = zd = 0;
                } else {
                    lifetime = 14 + random.nextInt(14);
                    xd = vx;
                    yd = vy;
                    zd = vz;
                    // Negative gravity makes the mote rise slowly.
                    gravity = -0.002F;
                }
            }
            case SHARD -> {
                lifetime = 10 + random.nextInt(8);
                xd = vx;
                yd = vy;
                zd = vz;
                friction = 0.82F;
                spin = (random.nextFloat() - 0.5F) * 0.6F;
            }
            case PETAL -> {
                lifetime = 30 + random.nextInt(24);
                xd = vx;
                yd = vy;
                zd = vz;
                gravity = 0.012F;
                friction = 0.95F;
                spin = (random.nextFloat() - 0.5F) * 0.2F;
            }
            case RING -> {
                // A positive b sets the lifetime, otherwise it is 14 ticks. SLIT does the same
                // with 16.
                lifetime = b > 0F ? (int) b : 14;
                xd = yd = zd = 0;
                spin = 0.02F;
            }
            case HEX -> {
                lifetime = 9;
                xd = yd = zd = 0;
            }
            case SLIT -> {
                lifetime = b > 0F ? (int) b : 16;
                xd = yd = zd = 0;
            }
            case SNORE -> {
                lifetime = 40;
                xd = 0;
                yd = 0.018D;
                zd = 0;
                // Friction 1 keeps the upward drift constant.
                friction = 1F;
                oRoll = roll = -0.2F;
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        final float t = (float) age / lifetime;
        // Saved before any change so render can blend between the old and new roll.
        oRoll = roll;
        switch (kind) {
            case EMBER -> {
                // the fire palette: white-hot core, then spell colour, then darkening
                if (t < 0.15F) {
                    // At t 0.1, k is about 0.67, giving roughly (1, 0.93, 0.6).
                    final float k = t / 0.15F;
                    setColor(1F, Mth.lerp(k, 1F, 0.9F), Mth.lerp(k, 0.9F, 0.45F));
                } else if (t < 0.4F) {
                    final float k = (t - 0.15F) / 0.25F;
                    setColor(Mth.lerp(k, 1F, r0), Mth.lerp(k, 0.9F, g0), Mth.lerp(k, 0.45F, b0));
                } else {
                    final float k = (t - 0.4F) / 0.6F;
                    setColor(Mth.lerp(k, r0, r0 * 0.5F), Mth.lerp(k, g0, g0 * 0.2F),
                            Mth.lerp(k, b0, b0 * 0.15F));
                }
                quadSize = base * (1F - 0.85F * t);
                // Opaque until t 0.55, then linear, so t 0.775 gives alpha 0.5.
                alpha = t < 0.55F ? 1F : 1F - (t - 0.55F) / 0.45F;
                if (age % 3 == 0) {
                    // get picks a frame by the ratio of its two arguments, so a random 0 to 3 out
                    // of 3 gives a random frame every third tick.
                    setSprite(sprites.get(random.nextInt(4), 3));
                }
                xd += (random.nextFloat() - 0.5F) * 0.01F;
                zd += (random.nextFloat() - 0.5F) * 0.01F;
            }
            case MOTE -> {
                if (homing) {
                    // eased path to the target point, with a small hop in the middle
                    final float e = t * t * (3F - 2F * t);
                    // The hop peaks at mid flight; a base of 0.1 gives 0.55 blocks.
                    final double lift = Math.sin(t * Math.PI) * b0Height();
                    setPos(Mth.lerp(e, sx, tx), Mth.lerp(e, sy, ty) + lift,
                            Mth.lerp(e, sz, tz));
                    // The previous position is set to the new one, so render draws the mote there
                    // for the whole tick without interpolating.
                    xo = x;
                    yo = y;
                    zo = z;
                }
                // a pulse, then a fade over the last third
                quadSize = base * (0.7F + 0.3F * Mth.sin(age * 1.3F + (float) sx));
                if (t > 0.7F) {
                    // At t 0.85 the size is scaled by 0.75 and alpha is 0.5.
                    quadSize *= 0.5F + 0.5F * (1F - t) / 0.3F;
                    alpha = (1F - t) / 0.3F;
                }
            }
            case SHARD -> {
                roll += spin;
                quadSize = base * (1F - 0.6F * t);
                alpha = t < 0.6F ? 1F : 1F - (t - 0.6F) / 0.4F;
            }
            case PETAL -> {
                roll += spin;
                xd += Mth.sin(age * 0.25F + (float) sx) * 0.004F;
                zd += Mth.cos(age * 0.21F + (float) sz) * 0.004F;
                // Once landed, sideways drift is cleared each tick.
                if (onGround) {
                    xd = zd = 0;
                }
            }
            case RING -> {
                roll += spin;
                // expansion front: fast out, slow settle to the end scale
                final float e = 1F - (1F - t) * (1F - t);
                // A non-positive a falls back to an end scale of 3. At t 0.5, e is 0.75 and the
                // ring is 2.5 times base.
                quadSize = base * Mth.lerp(e, 1F, a <= 0F ? 3F : a);
                alpha = t < 0.5F ? 1F : 1F - (t - 0.5F) / 0.5F;
            }
            case HEX -> {
                // Grows over the first two ticks, 0.7 then 0.85 of base. Alpha fades over the last
                // 4 ticks, so with lifetime 9, age 7 gives 0.5.
                quadSize = base * (age < 2 ? 0.7F + age * 0.15F : 1F);
                alpha = age < lifetime - 4 ? 1F : (lifetime - age) / 4F;
            }
            case SLIT -> {
                // a lid curve: opening, held open, shutting again
                final float open = t < 0.3F ? t / 0.3F : t > 0.7F ? (1F - t) / 0.3F : 1F;
                // At t 0.15 the lid is half open, and the 0.05 floor keeps the quad from
                // vanishing.
                quadSize = base * Math.max(0.05F, open);
            }
            case SNORE -> {
                xd = Mth.sin(age * 0.18F) * 0.006F;
                quadSize = base * (0.6F + 0.6F * t);
                alpha = t < 0.7F ? 1F : (1F - t) / 0.3F;
                // Halfway through, at age 20 of 40, switches to the last sprite frame.
                if (age == lifetime / 2) {
                    setSprite(sprites.get(1, 1));
                }
            }
        }
    }

    /** Peak height of a homing mote's hop. */
    private double b0Height() {
        return 0.35D + base * 2F;
    }

    @Override
    public void render(VertexConsumer buf, Camera camera, float partial) {
        switch (kind) {
            case RING -> {
                // Tipped flat by the X rotation and spun about the vertical by the interpolated
                // roll.
                final Quaternionf q = new Quaternionf().rotateY(Mth.lerp(partial, oRoll, roll))
                        .rotateX(-Mth.HALF_PI);
                renderRotatedQuad(buf, camera, q, partial);
            }
            case HEX -> {
                // Stands upright at a yaw of minus a degrees. A second quad turned half a turn
                // faces the other way.
                final Quaternionf q = new Quaternionf().rotateY((float) Math.toRadians(-a));
                renderRotatedQuad(buf, camera, q, partial);
                renderRotatedQuad(buf, camera, new Quaternionf(q).rotateY(Mth.PI), partial);
            }
            case SLIT -> {
                // follows the camera's yaw while staying upright
                final Quaternionf q = new Quaternionf()
                        .rotateY((float) Math.toRadians(-camera.getYRot() + 180F));
                renderRotatedQuad(buf, camera, q, partial);
            }
            default -> super.render(buf, camera, partial);
        }
    }

    @Override
    protected int getLightColor(float partial) {
        // petals and snores take world light; everything else is full bright
        return kind == Kind.PETAL || kind == Kind.SNORE
                ? super.getLightColor(partial) : 0xF000F0;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * The kind is fixed per registered particle type, and each spawn passes its own Glow options.
     */
    public record Provider(SpriteSet sprites, Kind kind) implements ParticleProvider<Glow> {

        @Override
        public Particle createParticle(Glow o, ClientLevel level, double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new SpellParticle(level, x, y, z, vx, vy, vz, o, kind, sprites);
        }
    }
}

package dev.jonas.remains.opus.client;

import dev.jonas.remains.opus.beast.BeastFx;
import dev.jonas.remains.opus.vfx.Glow;

import net.minecraft.class_1058;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3940;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;
import net.minecraft.class_7923;

/**
 * Client-side breath particle, tinted from a {@link Glow} preset. Each {@link Kind} has its own
 * motion and fade: smoke rises and swells, fire curls upward and shrinks, sparks and magma fall
 * and bounce, shards tumble and drag, and frost, sand and spray stick once they land.
 */
public class BeastParticle extends class_3940 {

    /** Which motion + shading profile a mote uses. */
    public enum Kind { SMOKE, FLAME, SPARK, FROST, SHARD, SAND, SPRAY, INK, MAGMA, DUST }

    private final Kind kind;
    private final class_4002 sprites;
    private final float base;
    private float spin;
    /** Per-mote wander phase, so the frost motes drift apart. */
    private float sway;
    /** Ground bounces survived so far. */
    private int bounces;

    /**
     * Constructs a mote whose size, lifetime and fade come from its Glow preset and its Kind; the
     * sprite left null by super is set at the end of this constructor.
     */
    BeastParticle(final class_638 level, final double x, final double y, final double z,
                  final double vx, final double vy, final double vz,
                  final Glow glow, final Kind kind, final class_4002 sprites) {
        super(level, x, y, z, (class_1058) null);
        this.kind = kind;
        this.sprites = sprites;
        // The mote's size starts at a quarter of the preset's size, e.g. 0.8 gives 0.2. The
        // per-tick scaling in method_3070 multiplies this value, so it must stay fixed.
        this.base = glow.size() * 0.25F;
        this.field_17867 = this.base;
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
        // True only for the kinds whose landing is handled in method_3070: SHARD, SPARK and MAGMA
        // bounce, while FROST, SAND and SPRAY stick. Keep this list in step with those branches.
        this.field_3862 = (kind == Kind.SAND) || (kind == Kind.MAGMA)
                || (kind == Kind.SHARD) || (kind == Kind.SPARK) || (kind == Kind.FROST) || (kind == Kind.SPRAY);
        this.sway = this.field_3840.method_43057() * 6.2831855F;
        // Brightness varies slightly per mote so a burst doesn't read as one flat colour.
        final float r = ((glow.colour() >> 16) & 0xFF) / 255F;
        final float g = ((glow.colour() >> 8) & 0xFF) / 255F;
        final float b = (glow.colour() & 0xFF) / 255F;
        final float jitter = 0.9F + (this.field_3840.method_43057() * 0.2F);
        this.method_74305(Math.min(1F, r * jitter), Math.min(1F, g * jitter), Math.min(1F, b * jitter));
        // Both angle fields start at the same random value, so the first frame shows no sweep.
        this.field_62637 = this.field_62638 = this.field_3840.method_43057() * 6.2831855F;
        switch (kind) {
            case SMOKE -> {
                this.field_3847 = 70 + this.field_3840.method_43048(50);
                this.field_28786 = 0.94F;
                this.field_3844 = -0.012F;          // gently buoyant so the whole plume lifts
                this.spin = (this.field_3840.method_43057() - 0.5F) * 0.03F;
                this.field_62636 = 0.85F;
            }
            case FLAME -> {
                this.field_3847 = 12 + this.field_3840.method_43048(10);
                this.field_28786 = 0.90F;
                this.field_3844 = -0.02F;           // fire curls upward
            }
            case SPARK -> {
                this.field_3847 = 18 + this.field_3840.method_43048(16);
                this.field_28786 = 0.96F;
                this.field_3844 = 0.05F;            // sparks fall
            }
            case FROST -> {
                // Soft pale ice that drifts in the gusts and then settles as slow, spinning scraps.
                this.field_3847 = 70 + this.field_3840.method_43048(50);
                this.field_28786 = 0.90F;
                this.field_3844 = 0.012F;           // settles gently, slower than a spark's fall
                this.spin = (this.field_3840.method_43057() - 0.5F) * 0.08F;
            }
            case SHARD -> {
                this.field_3847 = 40 + this.field_3840.method_43048(20);
                this.field_28786 = 0.985F;
                this.field_3844 = 0.07F;            // shards are heavy and drop hard
                this.spin = (this.field_3840.method_43057() - 0.5F) * 0.6F; // initial tumble
            }
            case SAND -> {
                // Thrown, carried, settle; angular flecks falling under gravity.
                this.field_3847 = 24 + this.field_3840.method_43048(16);
                this.field_28786 = 0.97F;
                this.field_3844 = 0.05F;
                this.spin = (this.field_3840.method_43057() - 0.5F) * 0.2F;
            }
            case SPRAY -> {
                // Pressurised droplets that fly, fall and fade out.
                this.field_3847 = 18 + this.field_3840.method_43048(14);
                this.field_28786 = 0.97F;
                this.field_3844 = 0.045F;
                this.field_62636 = 0.8F;
            }
            case INK -> {
                // Slow, nearly weightless haze that blooms in size as it ages.
                this.field_3847 = 60 + this.field_3840.method_43048(40);
                this.field_28786 = 0.90F;
                this.field_3844 = -0.002F;
                this.field_62636 = 0.9F;
                this.spin = (this.field_3840.method_43057() - 0.5F) * 0.02F;
            }
            case MAGMA -> {
                // Weighty molten fragments: carry, fall and settle.
                this.field_3847 = 30 + this.field_3840.method_43048(20);
                this.field_28786 = 0.97F;
                this.field_3844 = 0.05F;
                this.spin = (this.field_3840.method_43057() - 0.5F) * 0.2F;
            }
            case DUST -> {
                // Faint fog that barely rises and dissolves.
                this.field_3847 = 34 + this.field_3840.method_43048(18);
                this.field_28786 = 0.90F;
                this.field_3844 = -0.001F;
                this.field_62636 = 0.75F;
            }
        }
        // These four kinds start on sprite 0 because their tail in method_3070 advances the sprite
        // with age. The others pick one of four at random and keep it.
        this.method_74307(
                sprites.method_18138(kind == Kind.SMOKE || kind == Kind.FLAME || kind == Kind.DUST || kind == Kind.INK
                        ? 0 : this.field_3840.method_43048(4), 4));
    }

    @Override
    public void method_3070() {
        // Speed and grounded state are read before super.method_3070() changes them. The bounce
        // uses the speed from before the impact, and the landing branch runs only on the tick the
        // mote touches down.
        final double vy = this.field_3869;
        final boolean wasDown = this.field_3845;

        // Frost motes wander on a sine drift, the "gentle gusts" of a breath floating on still air.
        if (this.kind == Kind.FROST && !this.field_3845) {
            this.field_3852 += class_3532.method_15374((this.field_3866 * 0.25F) + this.sway) * 0.0035D;
            this.field_3850 += class_3532.method_15362((this.field_3866 * 0.21F) + this.sway) * 0.0035D;
            // Cap the fall speed so they drift rather than drop.
            if (this.field_3869 < -0.06D) {
                this.field_3869 = -0.06D;
            }
        }

        super.method_3070();

        if (this.field_3845 && !wasDown) {
            if ((this.kind == Kind.SHARD || this.kind == Kind.SPARK || this.kind == Kind.MAGMA)
                    && vy < -0.08D && this.bounces < 2) {
                // A fast hard landing bounces once or twice before it settles.
                this.field_3869 = -vy * 0.35D;
                this.field_3852 *= 0.7D;
                this.field_3850 *= 0.7D;
                // Clearing the grounded flag lets the next landing be detected as a new touchdown.
                this.field_3845 = false;
                this.bounces++;
            } else if (this.kind == Kind.FROST || this.kind == Kind.SAND || this.kind == Kind.SPRAY) {
                // Scraps and grains stick where they land and hang there awhile,
                // then go when their life runs out.
                this.field_3852 = this.field_3850 = 0D;
                this.spin = 0F;
                // The age jumps to at least 70% of the lifetime, so a stuck mote lingers for the
                // remaining 30%. For example, with a lifetime of 100, at most 30 ticks are left.
                // Math.max keeps an older mote from being made younger.
                this.field_3866 = Math.max(this.field_3866, (int) (this.field_3847 * 0.7F));
            }
        }
        if (this.field_3845 && this.kind == Kind.SHARD) {
            // Grounded shards slide to a stop and stop turning.
            this.field_3852 *= 0.8D;
            this.field_3850 *= 0.8D;
            this.spin *= 0.7F;
        }

        // field_62638 always holds the previous value of field_62637 before the spin is added.
        this.field_62638 = this.field_62637;
        this.field_62637 += this.spin;

        // Kind-specific tail: steer the fade/size/sprite from how far through its life the mote is.
        final float life = this.field_3866 / (float) this.field_3847;
        switch (this.kind) {
            case SMOKE -> {
                // Grows as it rises; dissolves in the last stretch.
                this.field_17867 = this.base * (1F + (life * 2.4F));
                this.field_62636 = 0.85F * (life < 0.6F ? 1F : 1F - ((life - 0.6F) / 0.4F));
                // The frame index is clamped to 3, so a life of 1.0 still maps to the last of the
                // four sprites.
                this.method_74307(this.sprites.method_18138(Math.min(3, (int) (life * 4)), 4));
            }
            case FLAME -> {
                // Shrinks and gutters out.
                this.field_17867 = this.base * (1F - (life * 0.7F));
                this.method_74307(this.sprites.method_18138(Math.min(3, (int) (life * 4)), 4));
            }
            case SPARK, MAGMA -> {
                // Hold bright almost to the end, then snuff; slow on the ground.
                if (life > 0.7F) {
                    this.field_62636 = 1F - ((life - 0.7F) / 0.3F);
                }
                if (this.field_3845 && this.kind != Kind.FROST) {
                    this.field_3852 *= 0.6D;
                    this.field_3850 *= 0.6D;
                }
            }
            case FROST, SHARD -> {
                // Pop in, hold, then fade.
                if (life < 0.08F) {
                    this.field_62636 = life / 0.08F;
                } else if (life > 0.7F) {
                    this.field_62636 = 1F - ((life - 0.7F) / 0.3F);
                } else {
                    this.field_62636 = 1F;
                }
            }
            case SPRAY -> this.field_62636 = 0.8F * (1F - life);
            case INK -> {
                // Blooms as it drifts, spreading out before it dissolves to nothing.
                this.field_17867 = this.base * (1F + (life * 1.8F));
                this.field_62636 = 0.9F * (life < 0.7F ? 1F : 1F - ((life - 0.7F) / 0.3F));
                this.method_74307(this.sprites.method_18138(Math.min(3, (int) (life * 4)), 4));
            }
            case DUST -> {
                // Fades out while slowly growing.
                this.field_17867 = this.base * (1F + (life * 1.6F));
                this.field_62636 = 0.75F * (1F - life);
                this.method_74307(this.sprites.method_18138(Math.min(3, (int) (life * 4)), 4));
            }
        }
    }

    protected class_3940.class_11941 method_74255() {
        return class_3940.class_11941.field_62641;
    }

    @Override
    protected int method_3068(final float partialTick) {
        // Emissive kinds are full-bright; the rest take the world's light.
        return switch (this.kind) {
            case FLAME, SPARK, FROST, MAGMA -> 0x00F000F0;
            default -> super.method_3068(partialTick);
        };
    }

    /** Spawns a client mote from a {@link Glow} preset; registered for the particle type client-side. */
    public record Provider(class_4002 sprites, Kind kind) implements class_707<Glow> {
        @Override
        public class_703 method_3090(final Glow type, final class_638 level, final double x, final double y, final double z,
                                     final double vx, final double vy, final double vz, final class_5819 random) {
            // When OpusClientConfig.spawn declines, this returns null, so no mote is created.
            if (!OpusClientConfig.spawn(false, level.field_9229)) {
                return null;
            }
            return new BeastParticle(level, x, y, z, vx, vy, vz, type, this.kind, this.sprites);
        }
    }

    /** Client-side receiver for a packed {@link BeastFx} batch: spawns one mote per point. */
    public static void batch(final BeastFx.Batch batch) {
        // No level is loaded yet, so the whole batch is dropped.
        final class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return;
        }
        for (final BeastFx.Batch.One one : batch.all()) {
            // Entries whose registered type is not a Glow.Type are skipped without error.
            if (class_7923.field_41180.method_10200(one.type()) instanceof Glow.Type glow) {
                level.method_8406(glow.of(one.colour(), one.size()), one.x(), one.y(), one.z(), one.vx(), one.vy(), one.vz());
            }
        }
    }
}

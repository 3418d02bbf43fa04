package dev.jonas.remains.opus.client;

import dev.jonas.remains.opus.vfx.Glow;

import net.minecraft.class_1058;
import net.minecraft.class_11944;
import net.minecraft.class_3532;
import net.minecraft.class_3940;
import net.minecraft.class_4002;
import net.minecraft.class_4184;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

import org.joml.Quaternionf;

/**
 * One billboard particle whose motion, colour, size, lifetime and orientation depend on its {@link Kind}.
 * Size, colour and the two extra parameters come from the {@link Glow} options.
 *
 * <p>Per-kind motion:
 * <ul>
 *   <li>{@link Kind#MOTE} — either drifts with its velocity, or (when {@code b == 1}) homes from its
 *       spawn point to the target passed as velocity along a lifted arc.</li>
 *   <li>{@link Kind#EMBER} — rises slightly, jitters sideways and cools from white through the
 *       spell colour to a dark coal.</li>
 *   <li>{@link Kind#SHARD} — fast spin, shrinks and fades.</li>
 *   <li>{@link Kind#PETAL} — slow fall with sideways sway; stops drifting on the ground.</li>
 *   <li>{@link Kind#RING} — flat, spinning ring that expands and fades.</li>
 *   <li>{@link Kind#HEX} — short two-sided flash facing a fixed yaw.</li>
 *   <li>{@link Kind#SLIT} — vertical quad facing the camera's yaw that opens, holds and shuts.</li>
 *   <li>{@link Kind#SNORE} — rises slowly with a sway, grows and fades; takes world light.</li>
 *   <li>{@link Kind#FLASH} — white bloom that grows, shifts to the theme colour and fades.</li>
 * </ul>
 */
public class SpellParticle extends class_3940 {

	public enum Kind { EMBER, MOTE, SHARD, PETAL, RING, HEX, SLIT, SNORE, FLASH }

	private final Kind kind;
	private final class_4002 sprites;
	private final float r0;
	private final float g0;
	private final float b0;
	private final float base;
	private final float primary;
	private final float secondary;
	private final double sx;
	private final double sy;
	private final double sz;
	private final double tx;
	private final double ty;
	private final double tz;
	private final boolean homing;

	private float spin;

	SpellParticle(class_638 level, double x, double y, double z,
			double vx, double vy, double vz,
			Glow glow, Kind kind, class_4002 sprites) {
		super(level, x, y, z, (class_1058) null);
		this.kind = kind;
		this.sprites = sprites;
		int colour = glow.colour();
		this.r0 = ((colour >> 16) & 0xFF) / 255f;
		this.g0 = ((colour >> 8) & 0xFF) / 255f;
		this.b0 = (colour & 0xFF) / 255f;
		this.base = glow.size();
		this.primary = glow.a();
		this.secondary = glow.b();
		this.field_17867 = base;
		this.sx = x;
		this.sy = y;
		this.sz = z;
		// Homing needs b to be exactly 1; any other value gives a drifting mote.
		this.homing = kind == Kind.MOTE && secondary == 1f;
		// For homing motes the velocity arguments carry the target position.
		this.tx = vx;
		this.ty = vy;
		this.tz = vz;
		// Only petals collide with blocks, so they can land and stop drifting.
		this.field_3862 = kind == Kind.PETAL;
		this.field_3844 = 0f;
		this.field_28786 = 0.9f;
		method_74305(r0, g0, b0);
		method_74307(sprites.method_18139(this.field_3840));
		// One random starting angle in [0, 2π), written to both angle fields so the first frame's
		// blend has nothing to turn through.
		this.field_62638 = this.field_62637 = this.field_3840.method_43057() * 6.2831855f;
		switch (kind) {
			case EMBER:
				this.field_3847 = 12 + this.field_3840.method_43048(10);
				this.field_3852 = vx;
				this.field_3869 = vy + 0.015;
				this.field_3850 = vz;
				this.field_28786 = 0.9f;
				break;
			case MOTE:
				// The homing lifetime is a truncated to an int with a floor of 4, so a = 2.7 still
				// gives 4 ticks.
				this.field_3847 = homing ? Math.max(4, (int) primary) : 14 + this.field_3840.method_43048(14);
				if (!homing) {
					this.field_3852 = vx;
					this.field_3869 = vy;
					this.field_3850 = vz;
					this.field_3844 = -0.002f;
				} else {
					// Start motionless: position is driven by the homing curve each tick.
					this.field_3852 = this.field_3869 = this.field_3850 = 0;
				}
				break;
			case SHARD:
				this.field_3847 = 10 + this.field_3840.method_43048(8);
				this.field_3852 = vx;
				this.field_3869 = vy;
				this.field_3850 = vz;
				this.field_28786 = 0.82f;
				this.spin = (this.field_3840.method_43057() - 0.5f) * 0.6f;
				break;
			case PETAL:
				this.field_3847 = 30 + this.field_3840.method_43048(24);
				this.field_3852 = vx;
				this.field_3869 = vy;
				this.field_3850 = vz;
				this.field_3844 = 0.012f;
				this.field_28786 = 0.95f;
				this.spin = (this.field_3840.method_43057() - 0.5f) * 0.2f;
				break;
			case RING:
				this.field_3847 = secondary > 0 ? (int) secondary : 14;
				this.field_3852 = this.field_3869 = this.field_3850 = 0;
				this.spin = 0.02f;
				break;
			case HEX:
				this.field_3847 = 9;
				this.field_3852 = this.field_3869 = this.field_3850 = 0;
				break;
			case SLIT:
				this.field_3847 = secondary > 0 ? (int) secondary : 16;
				this.field_3852 = this.field_3869 = this.field_3850 = 0;
				break;
			case SNORE:
				this.field_3847 = 40;
				this.field_3852 = 0;
				this.field_3869 = 0.018;
				this.field_3850 = 0;
				this.field_28786 = 1f;
				this.field_62637 = this.field_62638 = -0.2f; // fixed slight tilt
				break;
			case FLASH:
				this.field_3847 = secondary > 0 ? (int) secondary : 5;
				this.field_3852 = this.field_3869 = this.field_3850 = 0;
				method_74305(1f, 1f, 1f);
				method_74307(sprites.method_18138(0, 1));
				break;
		}
	}

	@Override
	public void method_3070() {
		super.method_3070();
		float t = (float) this.field_3866 / this.field_3847;
		// The old angle is copied before a kind adds its spin, so RING rendering can blend from
		// last tick's angle to this one with the partial tick.
		this.field_62638 = this.field_62637;
		switch (kind) {
			case EMBER -> {
				// White-hot start, then the spell colour, then a dark coal.
				if (t < 0.15f) {
					float k = t / 0.15f;
					method_74305(1f, class_3532.method_16439(k, 1f, 0.9f), class_3532.method_16439(k, 0.9f, 0.45f));
				} else if (t < 0.4f) {
					// k rescales t from 0.15–0.4 back to 0–1, so this stretch ends exactly on the
					// spell colour.
					float k = (t - 0.15f) / 0.25f;
					method_74305(class_3532.method_16439(k, 1f, r0), class_3532.method_16439(k, 0.9f, g0), class_3532.method_16439(k, 0.45f, b0));
				} else {
					float k = (t - 0.4f) / 0.6f;
					method_74305(class_3532.method_16439(k, r0, r0 * 0.5f), class_3532.method_16439(k, g0, g0 * 0.2f), class_3532.method_16439(k, b0, b0 * 0.15f));
				}
				this.field_17867 = base * (1f - t * 0.85f);
				// Full alpha until t = 0.55, then linear down, e.g. t = 0.775 gives 0.5.
				this.field_62636 = t < 0.55f ? 1f : 1f - (t - 0.55f) / 0.45f;
				// The sprite changes only every third tick, not every tick.
				if (this.field_3866 % 3 == 0) {
					method_74307(sprites.method_18138(this.field_3840.method_43048(4), 3));
				}
				// Horizontal jitter so ember swarms shimmer.
				this.field_3852 += (this.field_3840.method_43057() - 0.5f) * 0.01f;
				this.field_3850 += (this.field_3840.method_43057() - 0.5f) * 0.01f;
			}
			case MOTE -> {
				if (homing) {
					// Smoothstep from the spawn point to the target, lifted along an arc.
					float e = t * t * (3f - 2f * t);
					double lift = Math.sin(t * Math.PI) * b0Height();
					method_3063(class_3532.method_16436(e, sx, tx),
							class_3532.method_16436(e, sy, ty) + lift, class_3532.method_16436(e, sz, tz));
					this.field_3858 = this.field_3874;
					this.field_3838 = this.field_3854;
					this.field_3856 = this.field_3871;
				}
				// Pulses between 0.4 and 1.0 of base. Adding sx to the phase keeps motes spawned
				// at different x out of step.
				this.field_17867 = base * (0.7f + 0.3f * class_3532.method_15374(this.field_3866 * 1.3f + (float) sx));
				// Shrink and fade over the last part of the life.
				if (t > 0.7f) {
					// At t = 0.85 the size factor and alpha are both 0.5.
					this.field_17867 *= 0.5f + 0.5f * (1f - t) / 0.3f;
					this.field_62636 = (1f - t) / 0.3f;
				}
			}
			case SHARD -> {
				this.field_62637 += spin;
				this.field_17867 = base * (1f - t * 0.6f);
				this.field_62636 = t < 0.6f ? 1f : 1f - (t - 0.6f) / 0.4f;
			}
			case PETAL -> {
				this.field_62637 += spin;
				// Sway sideways; stop drifting once on the ground.
				this.field_3852 += class_3532.method_15374(this.field_3866 * 0.25f + (float) sx) * 0.004f;
				this.field_3850 += class_3532.method_15362(this.field_3866 * 0.21f + (float) sz) * 0.004f;
				if (this.field_3845) {
					this.field_3850 = 0;
					this.field_3852 = 0;
				}
			}
			case RING -> {
				this.field_62637 += spin;
				// Ease-out e = 1 − (1 − t)²: t = 0.5 gives 0.75, so with the default 3× target the
				// ring is already at 2.5 × base.
				float e = 1f - (1f - t) * (1f - t);
				this.field_17867 = base * class_3532.method_16439(e, 1f, primary <= 0 ? 3f : primary);
				this.field_62636 = t < 0.5f ? 1f : 1f - (t - 0.5f) / 0.5f;
			}
			case HEX -> {
				// Snap in, hold, vanish.
				this.field_17867 = base * (this.field_3866 < 2 ? 0.7f + this.field_3866 * 0.15f : 1f);
				// Alpha drops over the last 4 ticks. With the fixed 9-tick life, tick 7 gives 0.5.
				this.field_62636 = this.field_3866 < this.field_3847 - 4 ? 1f : (this.field_3847 - this.field_3866) / 4f;
			}
			case SLIT -> {
				// Open, hold, shut.
				float open = t < 0.3f ? t / 0.3f : (t > 0.7f ? (1f - t) / 0.3f : 1f);
				// The 0.05 floor leaves a thin sliver instead of zero size.
				this.field_17867 = base * Math.max(0.05f, open);
			}
			case SNORE -> {
				// Sway sideways while rising; grow and fade near the end.
				this.field_3852 = class_3532.method_15374(this.field_3866 * 0.18f) * 0.006f;
				this.field_17867 = base * (0.6f + 0.6f * t);
				this.field_62636 = t < 0.7f ? 1f : (1f - t) / 0.3f;
				// Integer division: with 40 ticks the sprite switches once, at tick 20.
				if (this.field_3866 == this.field_3847 / 2) {
					method_74307(sprites.method_18138(1, 1));
				}
			}
			case FLASH -> {
				// Eased growth from half size up to the target scale.
				float growTo = primary > 0 ? primary : 2.5f;
				// At t = 0.5 with the default 2.5 target, the size is 0.5 + 2 × 0.75 = 2.0 × base.
				this.field_17867 = base * (0.5f + (growTo - 0.5f) * (1f - (1f - t) * (1f - t)));
				// Colour goes from white to the theme colour while fading out.
				method_74305(class_3532.method_16439(t, 1f, r0), class_3532.method_16439(t, 1f, g0), class_3532.method_16439(t, 1f, b0));
				this.field_62636 = (1f - t) * (1f - t);
				if (t > 0.4f) {
					method_74307(sprites.method_18138(1, 1));
				}
			}
		}
	}

	private double b0Height() {
		// The arc peak grows with size: base 0.1 gives a 0.55 lift at t = 0.5.
		return 0.35 + base * 2;
	}

	@Override
	public void method_3074(class_11944 buffer, class_4184 camera, float partialTickTime) {
		switch (kind) {
			case RING -> {
				// Lie flat in the XZ plane regardless of camera, spinning around Y.
				var q = new Quaternionf()
						.rotateY(class_3532.method_16439(partialTickTime, this.field_62638, this.field_62637))
						.rotateX(-1.5707964f);
				method_60373(buffer, camera, q, partialTickTime);
			}
			case HEX -> {
				// a is read as a yaw in degrees. The second quad, turned a further π, makes the
				// flash visible from behind.
				var q = new Quaternionf().rotateY((float) Math.toRadians(-primary));
				method_60373(buffer, camera, q, partialTickTime);
				method_60373(buffer, camera, new Quaternionf(q).rotateY(3.1415927f), partialTickTime);
			}
			case SLIT -> {
				// Vertical quad turned to the camera's yaw.
				var q = new Quaternionf().rotateY((float) Math.toRadians(-camera.method_19330() + 180));
				method_60373(buffer, camera, q, partialTickTime);
			}
			default -> super.method_3074(buffer, camera, partialTickTime);
		}
	}

	@Override
	protected int method_3068(float partialTickTime) {
		// Full bright, except petals and snore blobs, which take the world's light.
		return kind == Kind.PETAL || kind == Kind.SNORE ? super.method_3068(partialTickTime) : 0xF000F0;
	}

	protected class_3940.class_11941 method_74255() {
		return class_3940.class_11941.field_62641;
	}

	public record Provider(class_4002 sprites, Kind kind) implements class_707<Glow> {
		@Override
		public class_703 method_3090(Glow glow, class_638 level,
				double x, double y, double z, double vx, double vy, double vz, class_5819 random) {
			// The client config decides whether this particle spawns; rings, hexes and slits are flagged.
			if (!OpusClientConfig.spawn(
					kind == Kind.RING || kind == Kind.HEX || kind == Kind.SLIT, level.field_9229)) return null;
			return new SpellParticle(level, x, y, z, vx, vy, vz, glow, kind, sprites);
		}
	}
}

package dev.jonas.remains.opus.vfx;

import dev.jonas.remains.opus.OpusParticles;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Named particle shapes, so callers send a shape by name instead of writing the loop themselves.
 */
public final class Vfx {
	private Vfx() {
	}

	/** One particle, drawn by the server and seen by those watching. */
	public static void one(class_3218 level, Glow glow, double x, double y, double z) {
		// A count of one with zero spread and zero speed places exactly one particle at the given
		// point.
		level.method_65096(glow, x, y, z, 1, 0, 0, 0, 0);
	}

	/** A ring marker, sent as a single particle. */
	public static void ring(class_3218 level, Glow glow, double x, double y, double z) {
		one(level, glow, x, y, z);
	}

	/** A puff at a place. */
	public static void burst(class_3218 level, Glow glow, class_243 at, int n, double spread, double speed) {
		level.method_65096(glow, at.field_1352, at.field_1351, at.field_1350, n, spread, spread, spread, speed);
	}

	/** A mote flying from one point to another. */
	public static void fly(class_3218 level, int colour, float size, class_243 from, class_243 to, int lifetime) {
		Glow mote = OpusParticles.MOTE.get().of(colour, size, lifetime, 1f);
		// With a count of zero the three offsets are handed to the particle as given rather than
		// used as spread, so they carry the destination; speed 1.0 leaves them unscaled.
		level.method_65096(mote, from.field_1352, from.field_1351, from.field_1350, 0, to.field_1352, to.field_1351,
				to.field_1350, 1.0);
	}

	/**
	 * A hex rune set beside the warded entity on the side of `from`, facing it.
	 */
	public static void ward(class_3218 level, class_1297 warded, class_1297 from, int colour) {
		class_243 mid = warded.method_5829().method_1005();
		class_243 dir = from.method_33571().method_1020(mid);
		// Dropping the height keeps the rune upright and level with the warded entity's middle.
		dir = new class_243(dir.field_1352, 0, dir.field_1350).method_1029();
		// A warded entity 0.6 wide gets its rune 0.74 blocks out from its centre.
		class_243 at = mid.method_1019(dir.method_1021(warded.method_17681() * 0.9 + 0.2));
		// A direction of (0, 0, 1) gives yaw 0, and (1, 0, 0) gives -90.
		float yaw = (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
		one(level, OpusParticles.HEX.get().of(colour, 0.55f, yaw, 0f), at.field_1352, at.field_1351 + 0.1,
				at.field_1350);
	}

	/**
	 * Six hex runes around the warded entity, alternating low and high, and a ring under its feet.
	 */
	public static void wardAround(class_3218 level, class_1297 warded, int colour) {
		class_243 mid = warded.method_5829().method_1005();
		double r = warded.method_17681() * 0.9 + 0.25;
		for (int k = 0; k < 6; k++) {
			// Odd runes turn a further 0.3 radians, so k = 1 sits at about 77 degrees instead of
			// 60.
			double a = k * Math.PI / 3.0 + (k % 2) * 0.3;
			double dx = Math.cos(a);
			double dz = Math.sin(a);
			float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
			double y = mid.field_1351 + (k % 2 == 0 ? -0.25 : 0.35);
			one(level, OpusParticles.HEX.get().of(colour, 0.5f, yaw, 0f), mid.field_1352 + dx * r, y,
					mid.field_1350 + dz * r);
		}
		ring(level, OpusParticles.RING.get().of(colour, 0.6f, 1.6f, 16f),
				warded.method_23317(), warded.method_23318() + 0.06, warded.method_23321());
	}
}

package dev.jonas.remains.vfx;

import dev.jonas.remains.RemainsParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Helpers that send {@link Glow} particles from the server to the clients.
 *
 * <p>A {@link Glow} carries its own settings, so what is left here is how many to send and where.
 */
public final class Vfx {
	private Vfx() {}

	/** One glowing shape, sent once to the clients in reach. */
	public static void one(ServerLevel level, Glow glow, double x, double y, double z) {
		level.sendParticles(glow, x, y, z, 1, 0, 0, 0, 0);
	}

	/** A ring, sent as a single shape. */
	public static void ring(ServerLevel level, Glow glow, double x, double y, double z) {
		one(level, glow, x, y, z);
	}

	/** A scatter of the same shape, for a spray with no pattern to it. */
	public static void burst(ServerLevel level, Glow glow, Vec3 at, int n, double spread, double speed) {
		level.sendParticles(glow, at.x, at.y, at.z, n, spread, spread, spread, speed);
	}

	/**
	 * One mote carried from one point to another over the given number of ticks.  With a count of
	 * zero the offsets are sent as the particle's motion, which here carries the destination.
	 */
	public static void fly(ServerLevel level, int colour, float size, Vec3 from, Vec3 to, int ticks) {
		Glow g = RemainsParticles.MOTE.get().of(colour, size, ticks, 1f);
		// Count zero makes the offsets a motion scaled by speed; a speed of 1 passes to unscaled.
		// It is a position, not an offset from from.
		level.sendParticles(g, from.x, from.y, from.z, 0, to.x, to.y, to.z, 1);
	}

	/**
	 * Draws a hex sign beside a creature, on the side facing the attacker and turned toward it.
	 */
	public static void ward(ServerLevel level, Entity warded, Entity from, int colour) {
		Vec3 mid = warded.getBoundingBox().getCenter();
		Vec3 dir = from.getEyePosition().subtract(mid);
		// Flattened to the horizontal; an attacker straight above gives a zero direction and the
		// sign sits at the centre.
		dir = new Vec3(dir.x, 0, dir.z).normalize();
		// Sits just outside the creature: a width of 0.6 puts it 0.74 blocks from the centre.
		Vec3 at = mid.add(dir.scale(warded.getBbWidth() * 0.9 + 0.2));

		// Direction (0, 0, 1) gives 0 degrees and (-1, 0, 0) gives 90.
		float yaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
		one(level, RemainsParticles.HEX.get().of(colour, 0.55f, yaw, 0f), at.x, at.y + 0.1, at.z);
	}
}

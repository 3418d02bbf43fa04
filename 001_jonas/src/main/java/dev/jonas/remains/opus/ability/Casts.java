package dev.jonas.remains.opus.ability;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.beast.BeastFx;
import dev.jonas.remains.opus.net.OpusNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6025;

/**
 * Server-side helpers for abilities: casts that run over several ticks, target selection,
 * and the hit and bolt effects.
 */
public final class Casts {
	private Casts() {
	}

	/**
	 * A cast still casting. {@link #tick} runs once every server tick; return {@code true} when
	 * it is finished.
	 */
	@FunctionalInterface
	public interface Running {
		/** @param t the tick count since this cast started */
		boolean tick(int t);
	}

	/**
	 * The level is kept with the job, but tick() runs every job whatever its level.
	 */
	private static final class Job {
		final class_3218 level;
		final Running tick;
		int t;

		Job(class_3218 level, Running tick) {
			this.level = level;
			this.tick = tick;
		}
	}

	/**
	 * Touched only from run() and the server tick, both on the server thread.
	 */
	private static final List<Job> JOBS = new ArrayList<>();

	public static void run(class_3218 l, Running tick) {
		JOBS.add(new Job(l, tick));
	}

	static void tick(ServerTickEvent.Post e) {
		if (JOBS.isEmpty()) return;
		// Iterate a copy, since a running cast may start others.
		for (Job j : new ArrayList<>(JOBS)) {
			boolean done;
			try {
				// The counter is bumped first, so the first call sees t = 1. The cap is 1200
				// ticks, one minute at 20 ticks a second, so a cast that never reports done is
				// dropped after that.
				done = j.tick.tick(++j.t) || j.t > 1200; // a cast never lasts forever
			} catch (RuntimeException ex) {
				// A failing cast is logged and dropped instead of breaking the server tick.
				Opus.LOG.error("A power failed while it lasted", ex);
				done = true;
			}
			// Removal is by identity, since Job does not override equals.
			if (done) JOBS.remove(j);
		}
	}

	/** Whether a power of {@code p} may strike {@code x}: alive, not a spectator or armor stand,
	 * not one of the player's own tamed creatures, and not an ally. */
	public static boolean foe(class_1657 p, class_1309 x) {
		// These checks run before the owner and team checks, so the player, dead entities,
		// spectators and armor stands are never struck.
		if (x == p || !x.method_5805() || x.method_7325() || x instanceof class_1531) return false;
		// The player's own tamed creatures are spared; foreign owners stay fair game.
		if (x instanceof class_6025 o && p.method_5667().equals(V11.ownerUuid(o))) return false;
		// Other players are decided here alone and never reach the last check.
		if (x instanceof class_1657 o) return !o.method_68878() && p.method_7256(o);
		return !x.method_5722(p);
	}

	/** The foes inside a box. */
	public static List<class_1309> foes(class_1657 p, class_238 box) {
		return p.method_73183().method_8390(class_1309.class, box, x -> foe(p, x));
	}

	/**
	 * The foes within a sphere of radius r around c. The box inflated by r is only a coarse
	 * filter; squared distance is then compared with r squared, so r = 3 compares against 9.
	 */
	public static List<class_1309> foes(class_1657 p, class_243 c, double r) {
		return p.method_73183().method_8390(class_1309.class, new class_238(c, c).method_1014(r),
				x -> foe(p, x) && x.method_5707(c) <= r * r);
	}

	/** The horizontal direction the player faces. */
	public static class_243 flat(class_1657 p) {
		return class_243.method_1030(0, p.method_36454());
	}

	/**
	 * The floor at {@code at}'s column: the first block, from two above down to four below, with
	 * a sturdy top and nothing solid over it, or {@code at} itself when no floor is near.
	 */
	public static class_243 floor(class_3218 l, class_243 at) {
		class_2338 b = class_2338.method_49638(at);
		// Seven blocks are scanned top down, so the highest floor in the range wins.
		for (int dy = 2; dy >= -4; dy--) {
			class_2338 q = b.method_10069(0, dy, 0);
			if (l.method_8320(q).method_26206(l, q, class_2350.field_11036)
					&& l.method_8320(q.method_10084()).method_26220(l, q.method_10084()).method_1110()) {
				// Keeps the original x and z and sets y to the top face of the found block. For
				// example, a floor block at y 63 gives y 64.0.
				return new class_243(at.field_1352, q.method_10264() + 1, at.field_1350);
			}
		}
		return at;
	}

	/**
	 * The block under {@code at}, or dirt when that is air or holds a fluid.
	 */
	public static class_2680 ground(class_3218 l, class_243 at) {
		class_2680 s = l.method_8320(class_2338.method_49638(at).method_10074());
		// The dirt fallback gives callers a block state even over air or water.
		return s.method_26215() || !s.method_26227().method_15769() ? class_2246.field_10566.method_9564() : s;
	}

	/** Damage as the player's attack with the target's invulnerability frames cleared; on a hit,
	 * a flash, sparks and a sweep sound. */
	public static boolean hurt(class_3218 l, class_1657 p, class_1309 x, float dmg, int colour) {
		// Cleared before the damage call so that several hits in one tick or in quick succession
		// all land.
		x.field_6008 = 0;
		boolean took = x.method_64420(l.method_48963().method_48802(p), dmg);
		if (took) {
			// The effects sit at 60% of the target's height. For example, a 2.0-tall target gets
			// them 1.2 above its feet.
			class_243 c = x.method_73189().method_1031(0.0, x.method_17682() * 0.6, 0.0);
			l.method_65096(OpusParticles.FLASH.get().of(colour, 0.55F, 1.6F, 3.0F), c.field_1352, c.field_1351,
					c.field_1350, 1, 0, 0, 0, 0);
			BeastFx.burst(l, BeastFx.SPARK, colour, 0.7F, c, 8, 0.25, 0.3, 0.35);
			l.method_8396(null, x.method_24515(), class_3417.field_14840, class_3419.field_15248,
					0.7F, 0.9F + l.field_9229.method_43057() * 0.2F);
		}
		return took;
	}

	/** A bolt of light between two points, sent to nearby players, with sparks and a flash
	 * at its end. */
	public static void zap(class_3218 l, class_243 from, class_243 to, int colour, int ticks) {
		// Only players within 96 blocks of the end point receive the bolt.
		PacketDistributor.sendToPlayersNear(l, null, to.field_1352, to.field_1351, to.field_1350, 96.0,
				new OpusNetwork.Zap(from.field_1352, from.field_1351, from.field_1350, to.field_1352, to.field_1351,
						to.field_1350, colour, ticks));
		BeastFx.burst(l, BeastFx.SPARK, colour, 0.6F, to, 14, 0.25, 0.3, 0.3);
		l.method_65096(OpusParticles.FLASH.get().of(colour, 0.7F, 2.6F, 4.0F), to.field_1352, to.field_1351,
				to.field_1350, 1, 0, 0, 0, 0);
	}

	/** A push: adds {@code d}'s horizontal parts and {@code up} to the entity's motion. */
	public static void shove(class_1309 x, class_243 d, double up) {
		x.method_5762(d.field_1352, up, d.field_1350);
		x.field_6037 = true;
	}
}

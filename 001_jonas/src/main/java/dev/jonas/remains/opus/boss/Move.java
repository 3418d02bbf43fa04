package dev.jonas.remains.opus.boss;

/** The King's vocabulary. Each move is one pose, and the pose is what you read. */
public enum Move {
	/**
	 * Order is pose, windup, rest, phase, near, far, weight: LUNGE telegraphs for 16 ticks, locks
	 * out for 90, is open from phase 1, reaches from 3 to 9, and has weight 3.
	 */
	LUNGE(Pose.THRUST, 16, 90, 1, 3, 9, 3),
	SWEEP(Pose.SPIN, 14, 80, 1, 0, 3.2, 3),
	CLEAVE(Pose.OVERHEAD, 12, 50, 1, 0, 4.2, 4),
	VOLLEY(Pose.SIGNAL, 30, 180, 2, 0, 24, 2),
	SHIELD_BASH(Pose.BASH, 10, 70, 1, 0, 3.5, 3),
	THREE_CUTS(Pose.COMBO, 14, 120, 2, 0, 4.2, 3),
	SLAM(Pose.SLAM, 18, 110, 1, 0, 4.5, 3),
	CHARGE(Pose.CHARGE, 20, 140, 1, 5, 14, 3),

	CHOP(Pose.OVERHEAD, 12, 45, 1, 0, 4, 4),
	LEAP(Pose.LEAP, 22, 160, 2, 5, 16, 3),
	WHIRLWIND(Pose.WHIRL, 16, 170, 2, 0, 8, 3),
	BOULDER(Pose.HEAVE, 20, 120, 1, 5, 16, 3),
	ROOT_FIELD(Pose.KNEEL, 20, 130, 1, 0, 16, 3),
	THORNS(Pose.FAN, 14, 70, 1, 2, 14, 4),
	MOONBEAM(Pose.SKYCALL, 14, 80, 1, 0, 18, 3),
	MOONFALL(Pose.ASCEND, 22, 200, 3, 0, 20, 2),
	VINE_LASH(Pose.LASH, 12, 80, 1, 3, 10, 3),
	SPIRIT_STAGS(Pose.SUMMON, 26, 180, 2, 0, 18, 2),

	KNIVES(Pose.FAN, 10, 60, 1, 2, 11, 4),
	STAB(Pose.THRUST, 10, 50, 1, 0, 6, 3),
	COIN_BOMBS(Pose.FLICK, 26, 150, 1, 0, 14, 3),
	/**
	 * Poses are shared (CLOAK serves three moves), so the pose alone does not say which move is
	 * coming.
	 */
	VANISH(Pose.CLOAK, 8, 200, 1, 0, 3.5, 3),
	BACKSTAB(Pose.CROUCH, 14, 150, 2, 2, 12, 3),
	FLURRY(Pose.FLURRY, 10, 90, 1, 0, 3.5, 3),

	FLAME_WHIP(Pose.LASH, 12, 55, 1, 0, 5, 4),
	ERUPTION(Pose.SLAM, 22, 120, 1, 0, 16, 3),
	EMBER_RAIN(Pose.OFFER, 26, 160, 1, 0, 16, 2),
	METEOR(Pose.CALL_DOWN, 32, 240, 3, 0, 20, 3),
	FIRE_BREATH(Pose.BREATH, 16, 130, 1, 0, 8, 3),
	FIRE_LINE(Pose.POUND, 14, 100, 1, 2, 13, 3),

	VOID_VOLLEY(Pose.POINT, 18, 70, 1, 2, 18, 4),
	SHARD_NOVA(Pose.CURL, 18, 110, 1, 0, 8, 3),
	GRAVITY(Pose.CLENCH, 30, 200, 2, 0, 10, 3),
	RIFT_STEP(Pose.CLOAK, 8, 150, 1, 0, 3.5, 3),
	RIFT_CROSS(Pose.CRUCIFORM, 22, 150, 1, 0, 14, 3),
	SINGULARITY(Pose.HOLD, 24, 200, 2, 0, 16, 2),

	HAMMERFALL(Pose.SLAM, 20, 100, 1, 0, 12, 4),
	STONE_WALL(Pose.KNEEL, 14, 280, 1, 5, 30, 2),
	CHAIN_HAMMER(Pose.THROW, 16, 110, 1, 4, 17, 3),
	ROCKFALL(Pose.POUND, 18, 220, 2, 0, 26, 2),
	BLOSSOM(Pose.OFFER, 20, 240, 2, 0, 16, 2),
	CHANDELIER(Pose.LASH, 24, 220, 2, 0, 18, 2),
	/**
	 * Longest rest and lowest weight of all moves, so it is the rarest.
	 */
	MIRROR(Pose.CLOAK, 16, 400, 2, 0, 20, 1),
	STAFF_SWEEP(Pose.SPIN, 10, 45, 1, 0, 3.4, 5);

	public final Pose pose;
	/** Ticks of telegraph before the effect lands. */
	public final int windup;
	/** Ticks of lockout after. */
	public final int rest;
	/** Which phase can reach for it (1, 2, or 3). */
	public final int phase;
	/** Lower bound of the range band. */
	public final double near;
	/** Upper bound of the range band. */
	public final double far;
	/** How much the King favors it. */
	public final int weight;

	Move(Pose pose, int windup, int rest, int phase, double near, double far, int weight) {
		this.pose = pose;
		this.windup = windup;
		this.rest = rest;
		this.phase = phase;
		this.near = near;
		this.far = far;
		this.weight = weight;
	}

	/** The body language: everything you need to read the next half-second. */
	public enum Pose {
		NONE,
		OVERHEAD, THRUST, SPIN, SLAM,
		CAST, THROW, LEAP, ROAR, STUNNED, SIGNAL, BASH, COMBO, CHARGE, WHIRL,
		HEAVE, KNEEL, FAN, SKYCALL, ASCEND, LASH, SUMMON, FLICK, CLOAK, CROUCH, FLURRY,
		OFFER, CALL_DOWN, BREATH, POUND, POINT,
		CURL, CLENCH, CRUCIFORM, HOLD, DRINK
		;

		/** Ticks after impact the move holds before control returns. */
		public int follow() {
			// COMBO holds 28 ticks after impact, versus 9 for any pose not listed.
			return switch (this) {
				case SPIN -> 16;
				case COMBO -> 28;
				case KNEEL, ASCEND, POUND, CURL, HOLD -> 14;
				case FLURRY -> 24;
				case BREATH -> 26;
				case CRUCIFORM -> 24;
				// Covers NONE and every pose not named above.
				default -> 9;
			};
		}
	}
}

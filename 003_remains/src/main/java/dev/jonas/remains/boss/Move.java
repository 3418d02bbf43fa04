package dev.jonas.remains.boss;

/** A boss's repertoire entry: pose, timing, phase, distance band and weight. */
public enum Move {
    /**
     * Arguments are pose, windup, rest, phase, near, far, weight. LUNGE winds up 16 ticks, rests
     * 90, is phase 1, fits 3 to 9 blocks and weighs 3.
     */
    LUNGE(Pose.THRUST, 16, 90, 1, 3.0, 9.0, 3),
    SWEEP(Pose.SPIN, 14, 80, 1, 0, 3.2, 3),
    CLEAVE(Pose.OVERHEAD, 12, 50, 1, 0, 4.2, 4),
    VOLLEY(Pose.CAST, 30, 180, 2, 0, 24.0, 2),
    SLAM(Pose.SLAM, 18, 110, 1, 0, 4.5, 3),
    CHARGE(Pose.THRUST, 20, 140, 1, 5.0, 14.0, 3),
    CHOP(Pose.OVERHEAD, 12, 45, 1, 0, 4.0, 4),
    LEAP(Pose.LEAP, 22, 160, 2, 5.0, 16.0, 3),
    ROOT_FIELD(Pose.CAST, 20, 130, 1, 0, 16.0, 3),
    THORNS(Pose.THROW, 14, 70, 1, 2.0, 14.0, 4),
    MOONBEAM(Pose.CAST, 24, 90, 1, 0, 18.0, 3),
    MOONFALL(Pose.CAST, 34, 220, 3, 0, 20.0, 2),
    KNIVES(Pose.THROW, 10, 60, 1, 2.0, 11.0, 4),
    STAB(Pose.THRUST, 10, 50, 1, 0, 6.0, 3),
    COIN_BOMBS(Pose.THROW, 26, 150, 1, 0, 14.0, 3),
    VANISH(Pose.CAST, 8, 200, 1, 0, 3.5, 3),
    FLAME_WHIP(Pose.OVERHEAD, 12, 55, 1, 0, 5.0, 4),
    ERUPTION(Pose.SLAM, 22, 120, 1, 0, 16.0, 3),
    EMBER_RAIN(Pose.CAST, 26, 160, 1, 0, 16.0, 2),
    METEOR(Pose.CAST, 32, 240, 3, 0, 20.0, 3),
    VOID_VOLLEY(Pose.CAST, 18, 70, 1, 2.0, 18.0, 4),
    SHARD_NOVA(Pose.SLAM, 18, 110, 1, 0, 8.0, 3),
    GRAVITY(Pose.CAST, 30, 200, 2, 0, 10.0, 3),
    RIFT_STEP(Pose.CAST, 8, 150, 1, 0, 3.5, 3);

    public final Pose pose;
    /** Ticks of wind-up before the move lands; {@code rest} ticks follow it. */
    public final int windup;
    public final int rest;
    /**
     * The table uses phases 1 to 3.
     */
    public final int phase;
    /** The distance band {@code near..far} the move is meant for. */
    public final double near;
    public final double far;
    /**
     * A relative weight; the table uses 2 to 4.
     */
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

    /** The animation poses a boss can take. */
    public enum Pose { NONE, OVERHEAD, THRUST, SPIN, SLAM, CAST, THROW, LEAP, ROAR, STUNNED }
}

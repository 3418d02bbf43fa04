package dev.jonas.remains;

import net.minecraft.util.StringRepresentable;

/**
 * Why the body came to rest: how much it bleeds, what kind of pool it leaves,
 * its tint and how its shape is scaled.
 */
public enum CauseOfDeath implements StringRepresentable {
    /**
     * byName matches these strings and returns the first match, so names must stay distinct. A
     * renamed entry makes the old string resolve to UNKNOWN.
     */
    UNKNOWN("unknown", 1f, Pool.BLOOD, 0xFFFFFF),
    PIERCED("pierced", 1.15f, Pool.BLOOD, 0xFFFFFF),
    BURNT("burnt", 0f, Pool.NONE, 0xFFFFFF),
    MAULED("mauled", 1.4f, Pool.BLOOD, 0xFFFFFF),
    CRUSHED("crushed", 0.55f, Pool.BLOOD, 0xFFFFFF),
    STARVED("starved", 0.08f, Pool.BLOOD, 0xFFFFFF),
    FROZEN("frozen", 1f, Pool.FROST, 0xD8E6FF),
    DROWNED("drowned", 0f, Pool.NONE, 0xD0DCDA),
    POISONED("poisoned", 0.7f, Pool.BILE, 0xE4F0D4),
    SLASHED("slashed", 1.5f, Pool.BLOOD, 0xFFFFFF),
    BEHEADED("beheaded", 1.7f, Pool.BLOOD, 0xFFFFFF);

    /** What the surface around the body looks like, if anything. */
    public enum Pool { NONE, BLOOD, FROST, BILE }

    private final String name;
    /**
     * Bleeding.bleeds compares this against 0.3; causes with no pool use 0.
     */
    private final float bleed;
    private final Pool pool;
    /**
     * 0xFFFFFF leaves colours unchanged; only FROZEN, DROWNED and POISONED differ.
     */
    private final int tint;      // RGB

    CauseOfDeath(String name, float bleed, Pool pool, int tint) {
        this.name = name;
        this.bleed = bleed;
        this.pool = pool;
        this.tint = tint;
    }

    public float bleed() { return bleed; }
    public Pool pool() { return pool; }
    public int tint() { return tint; }

    /** True if the body was burnt. */
    public boolean chars() {
        return this == BURNT;
    }

    /** True if the body was frozen. */
    public boolean keeps() {
        return this == FROZEN;
    }

    /** Shape scale: starved bodies are thinner, identity otherwise. */
    public float thin() {
        return this == STARVED ? 0.84f : 1f;
    }

    /** Shape scale: crushed bodies are flatter, identity otherwise. */
    public float flat() {
        return this == CRUSHED ? 0.7f : 1f;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /**
     * Never returns null: an unknown or null name yields UNKNOWN.
     */
    public static CauseOfDeath byName(String name) {
        for (var c : values()) {
            if (c.name.equals(name)) return c;
        }
        return UNKNOWN;
    }
}

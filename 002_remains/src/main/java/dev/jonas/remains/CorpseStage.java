package dev.jonas.remains;

import net.minecraft.class_3542;

/**
 * How far a corpse has decayed, in order from fresh to bones.
 */
public enum CorpseStage implements class_3542 {

    /**
     * Blood falls with each stage, from 1 at fresh to 0.06 at bones. Only tattered and bones are
     * bare.
     */
    FRESH("fresh", false, 1f),
    BLOATED("bloated", false, 0.72f),
    OPENED("opened", false, 0.45f),
    TATTERED("tattered", true, 0.22f),
    BONES("bones", true, 0.06f);

    private final String name;
    /** Whether the body is down to bare bones. */
    private final boolean bare;
    private final float blood;

    CorpseStage(final String name, final boolean bare, final float blood) {
        this.name = name;
        this.bare = bare;
        this.blood = blood;
    }

    public boolean bare() {
        return this.bare;
    }

    public float blood() {
        return this.blood;
    }

    /** Size multiplier for a swollen body. */
    public float swell() {
        return switch (this) {
            case BLOATED -> 1.16f;
            case OPENED -> 1.05f;
            default -> 1.0f;
        };
    }

    /** Whether flies gather at this stage. */
    public boolean flies() {
        return this == FRESH || this == BLOATED || this == OPENED;
    }

    public CorpseStage next() {
        // Advances by declaration order, so the constants must stay in decay order. BONES is the
        // last stage and stays put.
        return this == BONES ? this : values()[this.ordinal() + 1];
    }

    @Override
    public String method_15434() {
        return this.name;
    }

    public static CorpseStage byName(final String name) {
        for (final CorpseStage s : values()) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        // Unknown or null names give FRESH.
        return FRESH;
    }
}

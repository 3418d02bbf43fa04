package dev.jonas.remains;

import net.minecraft.util.StringRepresentable;

/**
 * The decay stages of a corpse, from fresh to bones.
 */
public enum CorpseStage implements StringRepresentable {
    /**
     * Declaration order is the decay order; next() steps by ordinal, so reordering changes the
     * progression.
     */
    FRESH("fresh", false, 1.0f),
    BLOATED("bloated", false, 0.72f),
    OPENED("opened", false, 0.45f),
    TATTERED("tattered", true, 0.22f),
    BONES("bones", true, 0.06f);

    private final String name;
    /**
     * True for the last two stages, where only remains are left.
     */
    private final boolean bare;
    /**
     * How much of the fresh body's blood a stage still carries.
     */
    private final float blood;

    CorpseStage(String name, boolean bare, float blood) {
        this.name = name;
        this.bare = bare;
        this.blood = blood;
    }

    /** Whether only remains are left at this stage. */
    public boolean bare() {
        return bare;
    }

    /** Fraction of the fresh blood that survives this stage: 1 leaves it fully red. */
    public float blood() {
        return blood;
    }

    /**
     * How much this stage has swelled, as a scale factor; 1 for stages that don't swell.
     */
    public float swell() {
        return switch (this) {
            // Bloating peaks at 16% larger and eases to 5% once opened.
            case BLOATED -> 1.16f;
            case OPENED -> 1.05f;
            default -> 1.0f;
        };
    }

    /**
     * Whether flies gather at this stage: only the first three.
     */
    public boolean flies() {
        return this == FRESH || this == BLOATED || this == OPENED;
    }

    public CorpseStage next() {
        // BONES is final and returns itself, so calling next repeatedly never runs off the end.
        return this == BONES ? this : values()[ordinal() + 1];
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    public static CorpseStage byName(String name) {
        for (CorpseStage s : values()) {
            if (s.name.equals(name)) return s;
        }
        // Unknown names, null included, come back as FRESH.
        return FRESH;
    }
}

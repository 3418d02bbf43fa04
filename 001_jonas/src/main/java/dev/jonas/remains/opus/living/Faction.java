package dev.jonas.remains.opus.living;

import com.mojang.serialization.Codec;

import net.minecraft.class_3542;

/** The powers of the land, and who fights whom. */
public enum Faction implements class_3542 {
    BARROW("barrow", -7460318),
    VILLAGE("village", -5207478),
    GUILD("guild", -13743494),
    TUSK("tusk", -14014940),
    HERDERS("herders", -8754614),
    ELVES("elves", -12685778),
    FREE("free", -7697782),
    BANDIT("bandit", -10864086),
    ASHEN("ashen", -7718370),
    VOIDBORN("voidborn", -11916694),
    DWARVES("dwarves", -7710166),
    UNDEAD("undead", -10851766);

    /**
     * The codec reads and writes the name strings, so renaming one breaks stored values.
     */
    public static final Codec<Faction> CODEC = class_3542.method_28140(Faction::values);

    private final String name;
    public final int colour;

    Faction(String name, int colour) { this.name = name; this.colour = colour; }

    /** The hunter's nature, against one prey. Everyone else is left alone. */
    private boolean attacks(Faction o) {
        // This is a switch expression with no default, so each new constant needs a case here.
        return switch (this) {
            case BARROW -> o == TUSK || o == HERDERS || o == BANDIT;
            case VILLAGE, GUILD, FREE -> o == BANDIT;             // only the road's scum marks them
            case TUSK -> o == BARROW || o == VILLAGE || o == ELVES || o == FREE || o == BANDIT;
            case HERDERS -> false;           // they hunt nothing themselves
            case ELVES -> o == TUSK || o == BANDIT;
            // BANDIT, ASHEN and UNDEAD attack everything but their own kind, so they also fight
            // each other.
            case BANDIT -> o != BANDIT;
            case ASHEN -> o != ASHEN;
            case VOIDBORN -> o == BANDIT;
            case DWARVES -> o == TUSK || o == BANDIT;
            case UNDEAD -> o != UNDEAD;
        };
    }

    /** Symmetric: two fight when their nature fights theirs from either side. */
    public boolean hostile(Faction o) {
        // One side suffices. HERDERS attack nothing, yet BARROW hunts them, so both report
        // hostile.
        return attacks(o) || o.attacks(this);
    }

    /** Factions that attack you on sight, whatever you have done. */
    public boolean hostileToPlayers() {
        return this == TUSK || this == BANDIT || this == ASHEN || this == UNDEAD;
    }

    @Override
    public String method_15434() {
        return name;
    }
}

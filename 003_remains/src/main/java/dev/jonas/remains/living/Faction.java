/*
 * Lists the factions, each with a serialized name and a colour, and decides hostility between
 * them. attacks is one-way, and hostile makes it mutual by checking both directions. So a faction
 * that never starts fights is still hostile to any faction that attacks it. Hostility to players
 * is a separate fixed set.
 */
package dev.jonas.remains.living;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The sides folk belong to. */
public enum Faction implements StringRepresentable {
    BARROW("barrow", -7460318),
    VILLAGE("village", -5207478),
    GUILD("guild", -13743494),
    TUSK("tusk", -14014940),
    HERDERS("herders", -8754614),
    ELVES("elves", -12685778),
    FREE("free", -7697782),
    BANDIT("bandit", -10864086),
    ASHEN("ashen", -7718370),
    VOIDBORN("voidborn", -11916694);

    /**
     * The codec uses the lowercase names returned by getSerializedName.
     */
    public static final Codec<Faction> CODEC = StringRepresentable.fromEnum(Faction::values);
    private final String name;
    public final int colour;
    Faction(String name, int colour) { this.name = name; this.colour = colour; }

    /** Whether this faction starts fights with the other. */
    private boolean attacks(Faction other) {
        return switch (this) {
            case BARROW -> other == TUSK || other == HERDERS || other == BANDIT;
            case VILLAGE, GUILD, FREE -> other == BANDIT;
            case TUSK -> other == BARROW || other == VILLAGE || other == ELVES || other == FREE || other == BANDIT;
            // HERDERS are still hostile to BARROW, TUSK, BANDIT and ASHEN, since each of those
            // attacks them.
            case HERDERS -> false; // Never starts a fight.
            case ELVES -> other == TUSK || other == BANDIT;
            case BANDIT -> other != BANDIT;
            case ASHEN -> other != ASHEN;
            case VOIDBORN -> other == BANDIT;
        };
    }

    /** Hostile if either side attacks the other. */
    public boolean hostile(Faction other) {
        return attacks(other) || other.attacks(this);
    }

    /** Whether this faction attacks players. */
    public boolean hostileToPlayers() {
        return this == TUSK || this == BANDIT || this == ASHEN;
    }

    @Override public String getSerializedName() { return name; }
}

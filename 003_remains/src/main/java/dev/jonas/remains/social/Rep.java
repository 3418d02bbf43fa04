/*
 * Turns a faction reputation value into one of eight tiers, each with a chat colour and a
 * translated label, and holds the threshold constants used with reputation. of keeps the last tier
 * whose start is at or below the value, so the constants must stay in ascending order. Example: 24
 * gives LIKED, -30 gives HOSTILE, and anything below -100 stays HATED.
 */
package dev.jonas.remains.social;

import dev.jonas.remains.living.Faction;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Reputation tiers. A number between -100 and 100 per faction;
 * each tier starts at its own value.
 */
public enum Rep {
    HATED(-100, ChatFormatting.DARK_RED),
    HOSTILE(-59, ChatFormatting.RED),
    WARY(-29, ChatFormatting.GOLD),
    UNKNOWN(-9, ChatFormatting.GRAY),
    LIKED(10, ChatFormatting.GREEN),
    FRIEND(25, ChatFormatting.DARK_GREEN),
    HONORED(50, ChatFormatting.AQUA),
    EXALTED(80, ChatFormatting.LIGHT_PURPLE);

    /**
     * TALK, OATH, RECRUIT and FULL equal the starts of LIKED, FRIEND, HONORED and EXALTED. ATTACK
     * and NO_WORK sit one below WARY and UNKNOWN.
     */
    public static final int MIN = -100, MAX = 100;
    public static final int TALK = 10;
    public static final int OATH = 25;
    public static final int RECRUIT = 50;
    public static final int FULL = 80;
    public static final int ATTACK = -30;
    public static final int NO_WORK = -10;

    public final int from;
    public final ChatFormatting colour;

    Rep(int from, ChatFormatting colour) {
        this.from = from;
        this.colour = colour;
    }

    public static Rep of(int value) {
        Rep out = HATED;
        for (Rep r : values()) if (value >= r.from) out = r;
        return out;
    }

    public Component text() {
        // Locale.ROOT keeps the translation key independent of the system locale.
        return Component.translatable("rep.remains." + name().toLowerCase(Locale.ROOT))
            .withStyle(colour);
    }

    /** Whether the player can swear an oath to this faction. */
    public static boolean swornTo(Faction f) {
        // Every faction except BANDIT and FREE qualifies.
        return f != Faction.BANDIT && f != Faction.FREE;
    }
}

package dev.jonas.remains.opus.social;

import dev.jonas.remains.opus.living.Faction;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * Named bands of a faction reputation value, each with the colour it is shown in.
 */
public enum Rep {
    /**
     * Bands must stay in ascending order of `from`, because of() keeps the last band it reaches.
     */
    HATED(-100, class_124.field_1079),
    HOSTILE(-59, class_124.field_1061),
    WARY(-29, class_124.field_1065),
    UNKNOWN(-9, class_124.field_1080),
    LIKED(+10, class_124.field_1060),
    FRIEND(+25, class_124.field_1077),
    HONORED(+50, class_124.field_1075),
    EXALTED(+80, class_124.field_1076);

    /** The range of a reputation value. */
    public static final int MIN = -100;
    /**
     * Each `from` is the lowest value in its band. A value of -100 or less is HATED.
     */
    public static final int MAX = 100;
    /** Thresholds for talking, oaths, recruiting and full standing, then for attacking and refusing work. */
    public static final int TALK = 10, OATH = 25,
            RECRUIT = 50, FULL = 80,
            /**
             * -30 lies just below WARY's -29, so attacking starts in the top of the HOSTILE band.
             */
            ATTACK = -30,
            /**
             * -10 lies just below UNKNOWN's -9, so refusing work starts in the top of the WARY
             * band.
             */
            NO_WORK = -10;

    public final int from;
    public final class_124 colour;

    Rep(int from, class_124 colour) {
        this.from = from;
        this.colour = colour;
    }

    /**
     * Example: 15 reaches LIKED (10) but not FRIEND (25). Values below -100 still give HATED.
     */
    public static Rep of(int value) {
        Rep out = HATED;
        for (Rep r : values()) if (value >= r.from) out = r;
        return out;
    }

    public class_2561 text() {
        // The key is built from the constant's name, for example "rep.remains.hated".
        return class_2561.method_43471("rep.remains." + name().toLowerCase(Locale.ROOT)).method_27692(colour);
    }

    /** Bandits and free folk cannot be sworn to. */
    public static boolean swornTo(Faction f) {
        return f != Faction.BANDIT && f != Faction.FREE;
    }
}

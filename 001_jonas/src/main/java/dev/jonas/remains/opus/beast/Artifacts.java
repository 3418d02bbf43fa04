package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.bus.api.IEventBus;

import net.minecraft.class_1657;
import net.minecraft.class_2960;

/**
 * Brann's favour, kept on the player, and the aliases that map retired Opus
 * item ids onto Bestiary's items.
 */
public final class Artifacts {
    private Artifacts() {}

    /** gone name -> bestiary name. */
    private static final String[][] GONE = {
        {"stormscale_aegis", "colossus_heart"},
        {"thunderstep_greaves", "lightning_antler"},
        {"frostfire_crown", "ember_heart_core"},
        {"abyssal_legguards", "deep_mother_eye"},
        {"maw_of_storms", "sand_maw_tooth"}};

    private static final String FAVOUR = "opus_brann_favour";

    public static int favour(class_1657 p) { return Persist.of(p).method_68083(FAVOUR, 0); }

    /**
     * n is added as is, with no bound, so a negative n lowers the favour.
     */
    public static void addFavour(class_1657 p, int n) {
        Persist.of(p).method_10569(FAVOUR, favour(p) + n);
    }

    static void register(IEventBus bus) {
        // Each retired "opus:" id becomes an alias of the matching "bestiary:" id in Beasts.ITEMS.
        for (String[] a : GONE) Beasts.ITEMS.addAlias(
            class_2960.method_60655("opus", a[0]), class_2960.method_60655("bestiary", a[1]));
    }
}

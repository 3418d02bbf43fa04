package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.ClientTickEvent;
import dev.jonas.opus.neo.neoforge.client.event.SelectMusicEvent;
import dev.jonas.remains.opus.living.Folk;

import javax.annotation.Nullable;

import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;

/**
 * Plays a boss theme while a fighting boss is within range. Each of the three
 * bosses has its own cue ({@code music.dwarf_king}, {@code music.ember_king},
 * {@code music.high_seer}), with {@code _p2} and {@code _p3} variants for the
 * later phases. A change of cue stops the current theme and starts the new one.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class RulerMusic {

    /** The theme currently playing ({@code null} = silent). */
    @Nullable private static class_1109 playing;
    /** Which cue that theme is. */
    @Nullable private static String theme;
    /** Checks in a row without a fight nearby; the theme only stops after
     *  several, so a single missed check doesn't cut it off. */
    private static int quiet;

    private RulerMusic() {}

    /** The cue for a fight at {@code f}'s phase ({@code null} = silent). */
    @Nullable
    private static String themeOf(Folk f) {
        // Silent unless the phase is above 0, method_5805 holds and there is a styleBoss; a
        // styleBoss other than the three listed is also silent.
        int phase = f.fightPhase();
        if (phase <= 0 || !f.method_5805() || f.styleBoss() == null) return null;
        String base = switch (f.styleBoss()) {
            case DWARF_KING -> "dwarf_king";
            case EMBER_KING -> "ember_king";
            case HIGH_SEER -> "high_seer";
            default -> null;
        };
        if (base == null) return null;
        // Phase 1 plays the base cue, phase 2 adds _p2, and phase 3 or more adds _p3, so
        // EMBER_KING at phase 4 gives "ember_king_p3".
        return base + (phase >= 3 ? "_p3" : phase == 2 ? "_p2" : "");
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) {
            // Leaving the world must not leave our clip registered with the
            // sound engine; hand control back to vanilla at once.
            stop(mc);
            return;
        }
        // Only one tick in ten of the level's method_75260 count scans, so the 8 quiet checks
        // below last about 80 ticks.
        if (mc.field_1687.method_75260() % 10L != 0L) return;

        String want = null;
        for (Folk f : mc.field_1687.method_18467(Folk.class,
                mc.field_1724.method_5829().method_1014(56.0))) {
            want = themeOf(f);
            // The first Folk with a cue wins, so with several in range the list order decides.
            if (want != null) break;
        }
        if (want != null) quiet = 0;
        else if (++quiet < 8) return;

        if (want == null) {
            stop(mc);
            return;
        }
        if (want.equals(theme) && playing != null && mc.method_1483().method_4877(playing)) return;

        stop(mc);
        theme = want;
        mc.method_1538().method_4859();
        playing = new class_1109(
                class_2960.method_60655("opus", "music." + want),
                class_3419.field_15253, 1.0F, 1.0F, class_1113.method_43221(),
                true, 0, class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
        mc.method_1483().method_4873(playing);
    }

    /** Silences the regular game music while a theme plays. */
    @SubscribeEvent
    public static void music(SelectMusicEvent e) {
        if (playing != null) e.setMusic(null);
    }

    private static void stop(class_310 mc) {
        // Clearing theme as well makes the next wanted cue count as a change, so it starts a fresh
        // clip.
        if (playing != null) mc.method_1483().method_4870(playing);
        playing = null;
        theme = null;
    }
}

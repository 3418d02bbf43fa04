package dev.jonas.remains;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.neoforged.fml.ModList;

/**
 * Which edition this jar was built as.
 *
 * <p>Read from the resource {@code /remains_edition.txt}; defaults to {@link #OPUS} when the file
 * is missing, empty or unreadable.
 */
public enum Edition {
    CORPSES,
    OPUS;

    /** What this build was made as. Read once, when the class is loaded. */
    public static final Edition CURRENT = load();

    private static Edition load() {
        // The stream is closed by try-with-resources on every path.
        try (InputStream in = Edition.class.getResourceAsStream("/remains_edition.txt")) {
            if (in == null) return OPUS; // no edition file
            String s = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .readLine();
            // Only the first line counts. Locale.ROOT keeps upper-casing independent of the system
            // locale, so "opus" becomes OPUS. An unknown name makes valueOf throw.
            return s == null ? OPUS : Edition.valueOf(s.trim().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return OPUS;
        }
    }

    /**
     * Always true: corpses are part of every edition.
     */
    public static boolean corpses() {
        return true;
    }

    /** True in the {@link #OPUS} edition. */
    public static boolean living() {
        return CURRENT == OPUS;
    }

    /**
     * True in the {@link #OPUS} edition.
     */
    public static boolean bosses() {
        return CURRENT == OPUS;
    }

    /**
     * True when the skarrn mod is loaded.
     */
    public static boolean bestiary() {
        // The mod list is queried on every call, not cached like CURRENT.
        return ModList.get().isLoaded("skarrn");
    }
}

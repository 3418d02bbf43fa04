package dev.jonas.remains;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

/**
 * The player's own choices for the menu, in their own file (~/.vaskar/prefs.properties) rather
 * than a config, so modpacks neither ship nor reset them.
 */
public final class VaskarPrefs {

    public static final String PAUSE_BUTTONS = "pause_buttons";
    public static final String TITLE_SCENES = "title_scenes";
    public static final String LOADING_SCREEN = "loading_screen";

    private VaskarPrefs() {
    }

    /**
     * Filled once, on first use. Later edits to the file on disk are not seen until the game
     * restarts.
     */
    private static Properties cache;

    private static Path file() {
        return Path.of(System.getProperty("user.home"), ".vaskar", "prefs.properties");
    }

    private static synchronized Properties load() {
        if (cache != null) return cache;
        Properties p = new Properties();
        try (var in = Files.newBufferedReader(file())) {
            p.load(in);
        } catch (Exception no) {
            // First run: defaults it is (the file appears when the player first flips something).
        }
        // Cached even when reading failed, so a missing or broken file is not read again.
        cache = p;
        return p;
    }

    /** On unless the player wrote "off"; a missing key counts as on. */
    public static boolean on(String key) {
        // The value is trimmed and compared case-sensitively: " off " counts as off, while "OFF"
        // or any other text counts as on.
        return !"off".equals(load().getProperty(key, "on").trim());
    }

    public static synchronized void set(String key, boolean on) {
        Properties p = load();
        // The change lands in memory first, then the whole set is written back, replacing the
        // file.
        p.setProperty(key, on ? "on" : "off");
        try {
            Files.createDirectories(file().getParent());
            try (var out = Files.newBufferedWriter(file())) {
                p.store(out, "Your own choices for Vaskar's mods (Remains, Opus, Bestiary). Modpacks do not ship this file.");
            }
        } catch (Exception e) {
            // Read-only home or full disk: the toggle still works for this session.
        }
    }
}

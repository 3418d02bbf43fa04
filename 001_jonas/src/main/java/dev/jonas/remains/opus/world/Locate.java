package dev.jonas.remains.opus.world;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_6862;

/** Nearest-structure lookup for a structure tag; delegates to {@link Places}. */
public final class Locate {
    private Locate() {}

    /** Nearest structure of {@code tag} within {@code radius} of {@code from}. Null if none found. */
    @Nullable
    public static class_2338 nearest(final class_3218 level, final class_6862<class_3195> tag, final class_2338 from, final int radius) {
        // Passes null through when nothing lies within radius.
        return Places.nearest(level, tag, from, radius);
    }
}

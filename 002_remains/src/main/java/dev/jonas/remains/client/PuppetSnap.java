package dev.jonas.remains.client;

import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

/** Captures a corpse's pose and puts it back later. */
public final class PuppetSnap {
    private PuppetSnap() {}

    /**
     * Null when the entity has no pose. Otherwise it is only meant for restore.
     */
    @Nullable
    public static Object capture(class_1297 e) {
        return PuppetPoses.snap(e);
    }

    public static void restore(class_1297 e, @Nullable Object snap) {
        // Null or any other value is ignored.
        if (snap instanceof Object[] s) PuppetPoses.restore(e, s);
    }
}

package dev.jonas.remains.neo;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_2487;
import net.minecraft.class_3730;

import org.jetbrains.annotations.Nullable;

/**
 * Access to an entity's persistent compound tag.
 */
public final class Persist {
    private Persist() {}

    public interface Holder {
        class_2487 remains$persistent();
    }

    public static class_2487 of(class_1297 e) {
        // The entity must implement Holder, otherwise the cast throws ClassCastException.
        return ((Holder) e).remains$persistent();
    }

    /** The spawn type recorded on the mob, if any. */
    @Nullable
    public static class_3730 spawnType(class_1308 mob) {
        // A missing key reads as "", which means no record. A name that is not an exact constant
        // name also yields null.
        String spawnTypeName = of(mob).method_68564("remains:spawn_type", "");
        if (spawnTypeName.isEmpty()) return null;
        try { return class_3730.valueOf(spawnTypeName); } catch (IllegalArgumentException e) { return null; }
    }
}

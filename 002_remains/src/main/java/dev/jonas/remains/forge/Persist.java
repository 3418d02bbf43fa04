package dev.jonas.remains.forge;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_2487;
import net.minecraft.class_3730;

import org.jetbrains.annotations.Nullable;

/**
 * Per-entity persistent NBT storage, provided by entities implementing {@link Holder}.
 */
public final class Persist {
    private Persist() {
    }

    public interface Holder {
        class_2487 remains$persistent();
    }

    /** The entity's persistent NBT. */
    public static class_2487 of(class_1297 e) {
        // Every entity passed here must implement Holder, or the cast fails.
        return ((Holder) e).remains$persistent();
    }

    /** The spawn type stored under {@code remains:spawn_type}, or null if absent or unknown. */
    @Nullable
    public static class_3730 spawnType(class_1308 mob) {
        String name = of(mob).method_10558("remains:spawn_type");
        // An empty result is treated as absent.
        if (name.isEmpty())
            return null;
        try {
            // Must match an enum constant's name exactly. Unknown names return null instead of
            // throwing.
            return class_3730.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

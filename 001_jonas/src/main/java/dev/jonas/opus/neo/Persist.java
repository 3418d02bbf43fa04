package dev.jonas.opus.neo;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_2487;
import net.minecraft.class_3730;

import org.jetbrains.annotations.Nullable;

/**
 * Persistent extra data kept on entities.
 */
public final class Persist {
    public static final String PLAYER_PERSISTED = "PlayerPersisted";

    private Persist() {
    }

    /** Implemented by entities to expose their persistent data. */
    public interface Holder {
        class_2487 opus$persistent();
    }

    /**
     * Throws ClassCastException if the entity does not implement Holder.
     */
    public static class_2487 of(class_1297 entity) {
        return ((Holder) entity).opus$persistent();
    }

    /** The spawn reason stored under {@code remains:spawn_type}, or null if none is stored or it is unknown. */
    @Nullable
    public static class_3730 spawnType(class_1308 mob) {
        // The stored name must match a constant name exactly, case included. Anything else, like
        // an empty value, gives null rather than throwing.
        String spawnType = of(mob).method_68564("remains:spawn_type", "");
        if (spawnType.isEmpty()) {
            return null;
        }
        try {
            return class_3730.valueOf(spawnType);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

package dev.jonas.opus.forge;

/**
 * Access to an entity's persistent data tag, exposed by entities through {@link Holder}.
 */
public final class Persist {
    private Persist() {}

    public interface Holder {
        net.minecraft.class_2487 opus$persistent();
    }

    public static net.minecraft.class_2487 of(net.minecraft.class_1297 e) {
        // e must implement Holder, otherwise the cast throws ClassCastException.
        return ((Holder) e).opus$persistent();
    }

    /**
     * The spawn type stored in the mob's persistent data, or null if it is absent or unknown.
     */
    public static @org.jetbrains.annotations.Nullable net.minecraft.class_3730 spawnType(
            net.minecraft.class_1308 mob) {
        String name = of(mob).method_10558("remains:spawn_type");
        // An empty name is treated as no spawn type.
        if (name.isEmpty()) return null;
        try {
            // The name must match a constant exactly; any other name gives null.
            return net.minecraft.class_3730.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

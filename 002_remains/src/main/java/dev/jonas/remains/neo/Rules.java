package dev.jonas.remains.neo;

import net.minecraft.class_12279;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/** Game rule access. */
public final class Rules {
    private Rules() {
    }

    /** The value of {@code rule} for the given level. */
    public static <T> T get(class_1937 level, class_12279<T> rule) {
        // Server levels read their own rules.
        if (level instanceof class_3218 serverLevel) return serverLevel.method_64395().method_76185(rule);
        // Other levels fall back to the running server's overworld rules, then the default.
        MinecraftServer server = Server.get();
        return server != null
                ? server.method_30002().method_64395().method_76185(rule)
                : rule.method_76156();
    }

    /**
     * Always reads the overworld's rules.
     */
    public static <T> T get(MinecraftServer server, class_12279<T> rule) {
        return server.method_30002().method_64395().method_76185(rule);
    }

    public static <T> void set(MinecraftServer server, class_12279<T> rule, T value) {
        // Writes to the overworld's rules; the server is passed along with the change.
        server.method_30002().method_64395().method_76186(rule, value, server);
    }
}

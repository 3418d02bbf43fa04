package dev.jonas.opus.neo;

import net.minecraft.class_12279;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Game rule access, from a level or from the server.
 */
public final class Rules {
    private Rules() {
    }

    /** The rule's value for this level, else the running server's, else the rule's default. */
    public static <T> T get(class_1937 level, class_12279<T> rule) {
        // Server levels read their own rules. Any other level reads the running server's
        // overworld, and with no server it reads the rule's default.
        if (level instanceof class_3218 serverLevel) {
            return serverLevel.method_64395().method_76185(rule);
        }
        MinecraftServer server = Server.get();
        return server != null
                ? server.method_30002().method_64395().method_76185(rule)
                : rule.method_76156();
    }

    /** The rule's value in the server's overworld. */
    public static <T> T get(MinecraftServer server, class_12279<T> rule) {
        return server.method_30002().method_64395().method_76185(rule);
    }

    /**
     * Writes to the overworld's rules, the same set that get with a server reads.
     */
    public static <T> void set(MinecraftServer server, class_12279<T> rule, T value) {
        server.method_30002().method_64395().method_76186(rule, value, server);
    }
}

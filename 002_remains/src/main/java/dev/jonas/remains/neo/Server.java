package dev.jonas.remains.neo;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Static holder for the current server: set when it is starting, cleared when it has stopped.
 */
public final class Server {
    private Server() {
    }

    private static MinecraftServer server;

    /**
     * Null before a server starts and after it stops, so callers must check.
     */
    public static MinecraftServer get() {
        return server;
    }

    static void init() {
        ServerLifecycleEvents.SERVER_STARTING.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);
    }
}

package dev.jonas.opus.neo;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Holds the running server, from its starting event until it has stopped.
 */
public final class Server {
    private Server() {
    }

    private static MinecraftServer server;

    /**
     * Must be registered before a server starts. Outside the starting-to-stopped span, get returns
     * null.
     */
    static void init() {
        ServerLifecycleEvents.SERVER_STARTING.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);
    }

    public static MinecraftServer get() {
        return server;
    }
}

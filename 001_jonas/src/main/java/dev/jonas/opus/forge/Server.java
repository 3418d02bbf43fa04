package dev.jonas.opus.forge;

import net.minecraft.server.MinecraftServer;

/**
 * The running server, tracked from the lifecycle events. Null until a server starts,
 * and null again once it stops.
 */
public final class Server {
    private Server() {}

    /**
     * Written from the lifecycle listeners below.
     */
    private static MinecraftServer server;

    /**
     * Each call registers another pair of listeners, so this is called once.
     */
    static void init() {
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
            .SERVER_STARTING.register(s -> server = s);
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
            .SERVER_STOPPED.register(s -> server = null);
    }

    /**
     * Null outside the window between SERVER_STARTING and SERVER_STOPPED.
     */
    public static MinecraftServer get() {
        return server;
    }
}

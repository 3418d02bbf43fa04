/*
 * Holds the current server from SERVER_STARTING until SERVER_STOPPED; get returns null before a
 * server starts and after it stops.
 */
package dev.jonas.remains.forge;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Tracks the running server.
 */
public final class Server {
    private static MinecraftServer server;

    private Server() {
    }

    static void init() {
        // init must run before the first start, or the field stays null.
        ServerLifecycleEvents.SERVER_STARTING.register(s -> server = s);
        ServerLifecycleEvents.SERVER_STOPPED.register(s -> server = null);
    }

    /** Null outside a running server. */
    public static MinecraftServer get() {
        return server;
    }
}

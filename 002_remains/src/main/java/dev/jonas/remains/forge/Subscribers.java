/*
 * Lists fully qualified subscriber class names that FabricMain.load resolves with Class.forName,
 * so each entry must match an existing class exactly.
 */
package dev.jonas.remains.forge;

/**
 * Event subscriber classes, listed by name and loaded reflectively.
 */
final class Subscribers {
    /**
     * FabricMain reads only this array, not CLIENT; any entry that fails to resolve throws
     * IllegalStateException during onInitialize.
     */
    static final String[] COMMON = {
    };

    /** Client-only subscribers. */
    static final String[] CLIENT = {
            "dev.jonas.remains.client.Autoshot",
            "dev.jonas.remains.client.BrutalityClient",
            "dev.jonas.remains.client.CharCubes",
            "dev.jonas.remains.client.DiscordInvite",
            "dev.jonas.remains.client.DragClient",
            "dev.jonas.remains.client.HintQueue",
            "dev.jonas.remains.client.HurtLook",
            "dev.jonas.remains.client.LooseRods",
            "dev.jonas.remains.client.MobDecay",
            "dev.jonas.remains.client.Moments",
            "dev.jonas.remains.client.PlayerLook",
            "dev.jonas.remains.client.PuppetHooks",
            "dev.jonas.remains.client.RemainsClient",
            "dev.jonas.remains.client.Shake",
    };
}

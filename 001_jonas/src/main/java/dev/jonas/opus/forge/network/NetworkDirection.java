package dev.jonas.opus.forge.network;

/** Forge-style packet direction tag. */
public enum NetworkDirection {
    /**
     * SimpleChannel's server receiver tags every incoming context PLAY_TO_SERVER.
     */
    PLAY_TO_SERVER, PLAY_TO_CLIENT, LOGIN_TO_SERVER, LOGIN_TO_CLIENT
}

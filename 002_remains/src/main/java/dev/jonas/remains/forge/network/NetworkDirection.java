package dev.jonas.remains.forge.network;

/** Directional phase of a packet. */
public enum NetworkDirection {
    /**
     * Only the constant is stored in the context; nothing here behaves differently per value.
     */
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT,
    LOGIN_TO_SERVER,
    LOGIN_TO_CLIENT,
}

package dev.jonas.opus.neo.client;

/**
 * Global camera roll accumulator shared by effects.
 */
public final class CameraRoll {

    /**
     * Mutable static that starts at 0; nothing in this class ever resets it.
     */
    public static float roll;

    private CameraRoll() {}
}

/*
 * Builds the client-side config spec once, in a static initializer, and keeps handles to its three
 * values in private fields that the accessors read. RemainsMod registers SPEC as the CLIENT
 * config.
 */
package dev.jonas.remains;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client only: how the world is drawn, not how it works. */
public final class RemainsClientConfig {

    public static final ModConfigSpec SPEC;

    private static ModConfigSpec.BooleanValue NAMES;
    private static ModConfigSpec.DoubleValue DISTANCE;
    private static ModConfigSpec.BooleanValue SHAKE;

    static {
        // configure runs the lambda on a new builder and returns a pair. The lambda fills the
        // static fields as a side effect and returns null, because no settings object is needed,
        // so only the spec on the right is kept.
        var built = new ModConfigSpec.Builder().configure(b -> {

            b.comment("Names over bodies, the way a player's name is drawn over them.").push("names");
            NAMES = b.comment("Whether a body's name is drawn over it at all.")
                    .define("enabled", true);
            // Defaults to 12 blocks, and values outside 1 to 64 are rejected by the spec.
            DISTANCE = b.comment("How close, in blocks, you have to be to read it.")
                    .defineInRange("distance", 12.0, 1.0, 64.0);
            b.pop();

            b.comment("The fights with the six who rule.").push("bosses");
            SHAKE = b.comment("Whether the camera shakes a little when a heavy blow lands near you.")
                    .define("camera_shake", true);
            b.pop();

            return null;
        });
        SPEC = built.getRight();
    }

    private RemainsClientConfig() {}

    public static boolean names()        { return NAMES.get(); }
    public static double  distance()     { return DISTANCE.get(); }

    public static boolean shake() { return SHAKE.get(); }
}

/*
 * Builds the common config spec in a static initializer, grouped into worldgen, handling, decay
 * and ambience sections, and keeps a handle to each value in a private field. Public accessors
 * read the current value each time they are called, so callers see reloaded settings without
 * caching them. ticksPerStage alone derives a value, converting the minutes setting into game
 * ticks. RemainsMod registers SPEC as the COMMON config.
 */
package dev.jonas.remains;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Common settings: world generation, handling, decay and ambience of bodies. */
public final class RemainsConfig {

    public static final ModConfigSpec SPEC;

    //  Worldgen

    private static ModConfigSpec.BooleanValue WORLDGEN;
    /**
     * Defaults to 1.0, and the spec accepts 0.0 up to 4.0.
     */
    private static ModConfigSpec.DoubleValue  DENSITY;

    //  Handling

    private static ModConfigSpec.BooleanValue SEARCHABLE;
    /**
     * Defaults to false, so the editor stays creative-only unless a server turns this on.
     */
    private static ModConfigSpec.BooleanValue SURVIVAL_EDITOR;
    private static ModConfigSpec.BooleanValue SICKNESS;

    //  Decay

    private static ModConfigSpec.BooleanValue DECAY;
    /**
     * Stored in real minutes rather than ticks, and turned into ticks by ticksPerStage.
     */
    private static ModConfigSpec.DoubleValue  DECAY_MINUTES;

    //  Ambience

    private static ModConfigSpec.BooleanValue FLIES;

    static {
        // The same pattern as the client config: the lambda fills the fields and returns null, and
        // only the spec from getRight is kept.
        var built = new ModConfigSpec.Builder().configure(b -> {

            b.comment("Bodies placed by world generation.").push("worldgen");
            WORLDGEN = b.comment(
                            "Whether this mod places any bodies in the world at all.",
                            "Off leaves the block, the command and the data pack hooks working.")
                    .define("enabled", true);
            DENSITY = b.comment(
                            "How much of what the data pack asks for actually gets placed.",
                            "1.0 is as written, 0.5 is half as many, 2.0 is twice - anything over 1",
                            "can only place what the data pack already tried to place.")
                    .defineInRange("density", 1.0, 0.0, 4.0);
            b.pop();

            b.comment("What a player can do with a body.").push("handling");
            SEARCHABLE = b.comment(
                            "Whether a body can be searched by hand, one thing per click.",
                            "Off makes every body scenery and nothing drops from searching.")
                    .define("searchable", true);
            SURVIVAL_EDITOR = b.comment(
                            "Whether the editor opens in survival as well as creative.",
                            "Meant for build servers. On, anybody can restyle and dress any body.")
                    .define("survival_editor", false);
            SICKNESS = b.comment(
                            "Whether going through a body that has started to rot can turn a",
                            "player's stomach: a little hunger, and now and then nausea.")
                    .define("sickness", true);
            b.pop();

            b.comment("Bodies going on rotting where they lie.").push("decay");
            DECAY = b.comment(
                            "Whether bodies left in the world move on through the stages by themselves.",
                            "Bodies placed in creative, and bodies the editor marks as kept, never do;",
                            "nor does anybody frozen, or lying somewhere cold enough to snow.")
                    .define("enabled", true);
            // The spec allows 1 to 100000 minutes, with a default of 60.
            DECAY_MINUTES = b.comment(
                            "Real minutes, on average, a body spends in each stage before the next.",
                            "A Minecraft day is twenty.")
                    .defineInRange("minutes_per_stage", 60.0, 1.0, 100000.0);
            b.pop();

            b.comment("What you see and hear around a body.").push("ambience");
            FLIES = b.comment("Flies over bodies that still have flesh on them.")
                    .define("flies", true);
            b.pop();

            return null;
        });
        SPEC = built.getRight();
    }

    private RemainsConfig() {}

    public static boolean worldgen()        { return WORLDGEN.get(); }
    public static double  density()         { return DENSITY.get(); }
    public static boolean searchable()      { return SEARCHABLE.get(); }
    public static boolean survivalEditor()  { return SURVIVAL_EDITOR.get(); }
    public static boolean sickness()        { return SICKNESS.get(); }
    public static boolean decay()           { return DECAY.get(); }

    /** Ticks a body stands in one stage, on average; never under a second. */
    public static long ticksPerStage() {
        // Minutes times 60 seconds times 20 ticks per second. The default of 60 gives 60 × 60 × 20
        // = 72000 ticks. The spec's lowest value of 1 minute gives 1200, so in-range values never
        // reach the 20-tick floor. Math.round on a double returns a long, and even the top value,
        // 120000000 ticks, fits easily.
        return Math.max(20L, Math.round(DECAY_MINUTES.get() * 60.0 * 20.0));
    }

    public static boolean flies()           { return FLIES.get(); }
}

/*
 * Builds the client-side config spec once, when the class is first loaded. It holds three toggles,
 * all on by default, under a "map" section; they choose which parts of the Chronicle's atlas are
 * given to a supported minimap as waypoints. Opus registers SPEC under its own file name, and
 * other code reads the toggles through the public fields.
 */
package dev.jonas.remains.opus;

/** Client config for opus: how the Chronicle's atlas shows up on a map. */
public final class OpusClientConfig {

    public static final net.neoforged.neoforge.common.ModConfigSpec SPEC;

    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue MAP_TASK;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue MAP_SEATS;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue MAP_PLACES;

    static {
        var b = new net.neoforged.neoforge.common.ModConfigSpec.Builder();
        b.comment("With JourneyMap, FTB Chunks or Xaero's Minimap, the Chronicle's atlas shows up on that map as Opus's own",
                        "waypoints: never saved among your own, given again each time you join. Without any of them this does nothing.")
                .push("map");
        MAP_TASK = b.comment("Where the ring points: your next task, or the seat of your people.").define("task", true);
        MAP_SEATS = b.comment("The seats of the rulers and of your own people, once found.").define("seats", true);
        MAP_PLACES = b.comment("Every settlement, camp and stronghold found.").define("places", true);
        // Closing the section before build keeps the three keys under map, as map.task, map.seats
        // and map.places.
        b.pop();
        SPEC = b.build();
    }

    private OpusClientConfig() {
    }
}

// Stand-in for the FTB Chunks mod's client entry point: draws its map's waypoints each client tick.
package dev.ftb.mods.ftbchunks.standin;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.stub.maps.Shown;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class FtbChunksMod implements ClientModInitializer {
    private static final Shown SHOWN = new Shown("FTB Chunks");

    @Override public void onInitializeClient() { ClientTickEvents.END_CLIENT_TICK.register(c -> show()); }

    /** Draws the map: the waypoints that are not hidden. */
    static void show() {
        List<String> on = new ArrayList<>();
        for (Waypoint w : FTBChunksAPI.clientApi().getWaypointManager().orElseThrow().getAllWaypoints())
            if (!w.isHidden()) on.add(Shown.waypoint(w.getName(), w.getPos().method_10263(), w.getPos().method_10264(), w.getPos().method_10260()));
        SHOWN.show(on);
    }
}

package dev.jonas.remains.opus.client.maps;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.client.waypoint.Waypoint;
import dev.ftb.mods.ftbchunks.api.client.waypoint.WaypointManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * FTB Chunks: transient waypoints in the mark's colour, with its label, for
 * the current dimension only. The previous batch is removed before each show.
 */
final class FtbChunksLink implements MapLink.Target {
    /**
     * Only the waypoints this link created, so the next show removes its own batch and nothing
     * else.
     */
    private final List<Waypoint> added = new ArrayList<>();

    @Override
    public String name() {
        return "FTB Chunks";
    }

    @Override
    public void show(List<MapLink.Mark> marks) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;
        WaypointManager wm = FTBChunksAPI.clientApi().getWaypointManager().orElse(null);
        if (wm == null) return;
        // The old batch must go before the duplicate check below, or it would block its own marks
        // from being re-added.
        for (Waypoint w : added) wm.removeWaypoint(w);
        added.clear();
        for (MapLink.Mark m : marks) {
            // Dimension keys are compared by reference.
            if (m.dim() != level.method_27983()) continue;
            // Skip spots that already carry a waypoint.
            if (wm.getAllWaypoints().stream().anyMatch(w -> w.getPos().equals(m.pos()))) continue;
            // Forces full alpha onto the mark's 0xRRGGBB colour.
            added.add(wm.addTransientWaypointAt(m.pos(), m.label())
                    .setColor(0xFF000000 | m.colour())
                    .setHidden(false));
        }
    }
}

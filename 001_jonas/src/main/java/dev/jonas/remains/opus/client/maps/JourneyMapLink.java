/*
 * Places the atlas marks on JourneyMap as client waypoints. JourneyMap calls the nested Plugin's
 * initialize(), which stores the client API in a static field; show() does nothing until that has
 * happened. Each show removes every waypoint under the mod id and creates the two groups on first
 * use. It then adds one waypoint per mark, sorted into the beacon group or the map-only group by
 * Mark.beacon().
 */
package dev.jonas.remains.opus.client.maps;

import com.mojang.logging.LogUtils;

import java.util.List;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.api.v2.common.waypoint.WaypointGroup;

/**
 * JourneyMap: client waypoints in two groups, one shown on the map only, the
 * other (beacon marks) also shown in the world with a beacon.
 */
final class JourneyMapLink implements MapLink.Target {
    private static final String MOD = "opus";
    private WaypointGroup places;
    private WaypointGroup aims;

    @Override
    public String name() {
        return "JourneyMap";
    }

    @Override
    public void show(List<MapLink.Mark> marks) {
        IClientAPI api = Plugin.api;
        if (api == null) return;
        // Clearing first means each show replaces the previous set instead of adding duplicates.
        api.removeAllWaypoints(MOD);
        // Both groups are made together, so checking places alone is enough.
        if (places == null) {
            // Places stay on the map only; aims also show in the world.
            places = group(api, "Opus", false);
            aims = group(api, "Opus ✦", true);
        }
        for (MapLink.Mark m : marks) {
            Waypoint w = WaypointFactory.createClientWaypoint(MOD, m.pos(), m.label(), m.dim(), false);
            w.setColor(m.colour());
            (m.beacon() ? aims : places).addWaypoint(w);
            api.addWaypoint(MOD, w);
        }
        LogUtils.getLogger().debug("Opus atlas: {} waypoints on JourneyMap", marks.size());
    }

    private static WaypointGroup group(IClientAPI api, String name, boolean inWorld) {
        // An existing group with this name is reused rather than added again.
        WaypointGroup g = api.getWaypointGroupByName(MOD, name);
        if (g == null) {
            g = WaypointFactory.createWaypointGroup(MOD, name);
            g.setPersistent(false);
            g.setLocked(true);
            api.addWaypointGroup(g);
        }
        // The group's own display settings override the player's defaults.
        g.setOverrideSettings(true);
        // inWorld switches the in-world display and the beacon together; every group is shown on
        // the map.
        g.setShowInWorld(inWorld);
        g.setShowBeacon(inWorld);
        g.setShowOnMap(true);
        return g;
    }

    @SuppressWarnings("unused")
    @JourneyMapPlugin(apiVersion = "2.0.0-SNAPSHOT")
    public static final class Plugin implements IClientPlugin {
        /**
         * Written by initialize() and read by show(); it stays null until JourneyMap has
         * initialised the plugin.
         */
        static IClientAPI api;

        @Override
        public void initialize(IClientAPI jm) {
            api = jm;
        }

        public String getModId() {
            return MOD;
        }
    }
}

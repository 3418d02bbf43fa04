// Stand-in for the JourneyMap mod itself: hands its client API to the plugins given to it (the "journeymap" entry points), keeps the waypoints they add, takes the waypoint text it reads in chat, and shows the current dimension's waypoints on its map.
package journeymap.standin;

import dev.stub.maps.Shown;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.common.waypoint.Waypoint;
import journeymap.api.v2.common.waypoint.WaypointFactory;
import journeymap.api.v2.common.waypoint.WaypointGroup;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_7924;

public final class JourneyMap implements IClientAPI {
    public static final JourneyMap INSTANCE = new JourneyMap();
    /** JourneyMap's waypoint text: [name:"NAME", x:X, y:Y, z:Z, dim:DIMENSION]. */
    private static final Pattern TEXT = Pattern.compile("\\[name:\"([^\"]*)\", x:(-?\\d+), y:(-?\\d+), z:(-?\\d+), dim:([^\\]]+)]");
    public final List<Waypoint> waypoints = new ArrayList<>();
    public final List<WaypointGroup> groups = new ArrayList<>();
    private final Shown shown = new Shown("JourneyMap");

    private JourneyMap() {}

    public static void load(Collection<? extends IClientPlugin> plugins) {
        for (IClientPlugin p : plugins) p.initialize(INSTANCE);
    }

    public void addWaypoint(String modId, Waypoint waypoint) { waypoints.add(waypoint); }
    /** Removes the mod's waypoints, from the map and from its groups. */
    public void removeAllWaypoints(String modId) {
        waypoints.removeIf(w -> w.getModId().equals(modId));
        for (WaypointGroup g : groups) g.getWaypoints().removeIf(w -> w.getModId().equals(modId));
    }
    public void addWaypointGroup(WaypointGroup group) { groups.add(group); }
    public WaypointGroup getWaypointGroupByName(String modId, String name) {
        for (WaypointGroup g : groups) if (g.getModId().equals(modId) && g.getName().equals(name)) return g;
        return null;
    }

    /** A message the client showed: each waypoint text in it becomes the player's waypoint (the real mod makes it a link to click). */
    public void read(String message) {
        Matcher m = TEXT.matcher(message);
        while (m.find()) {
            class_2338 pos = new class_2338(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
            if (waypoints.stream().noneMatch(w -> w.getName().equals(m.group(1)) && w.getBlockPos().equals(pos)))
                addWaypoint("journeymap", WaypointFactory.createClientWaypoint("journeymap", pos, m.group(1), class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(m.group(5))), true));
        }
    }

    /** Draws the map: the waypoints of the dimension the player is in. */
    public void show(class_638 level) {
        List<String> on = new ArrayList<>();
        for (Waypoint w : waypoints)
            if (level != null && w.getDimension().equals(level.method_27983()))
                on.add(Shown.waypoint(w.getName(), w.getBlockPos().method_10263(), w.getBlockPos().method_10264(), w.getBlockPos().method_10260()) + " in " + w.getDimension().method_29177());
        shown.show(on);
    }
}

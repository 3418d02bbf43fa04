// Stand-in for Xaero's Minimap world manager: holds the custom waypoint maps mods fill, by key, and the player's own waypoints.
package xaero.hud.minimap.world;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_2960;
import xaero.common.minimap.waypoints.Waypoint;

public class MinimapWorldManager {
    private final Map<class_2960, Int2ObjectMap<Waypoint>> custom = new LinkedHashMap<>();
    /** The player's own waypoints (the real mod keeps them in waypoint sets of each world). */
    public final List<Waypoint> waypoints = new ArrayList<>();

    public Int2ObjectMap<Waypoint> getCustomWaypoints(class_2960 key) { return custom.computeIfAbsent(key, k -> new Int2ObjectLinkedOpenHashMap<>()); }
    public Map<class_2960, Int2ObjectMap<Waypoint>> getAllCustomWaypoints() { return custom; }
}

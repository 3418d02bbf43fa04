// Part of the stand-in host: what a map stand-in (JourneyMap, Xaero's minimap, FTB Chunks) shows, so each waypoint it comes to show or stops showing is printed once.
package dev.stub.maps;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class Shown {
	private final String map;
	private Set<String> last = Set.of();

	public Shown(String map) { this.map = map; }

	/** A waypoint as the maps print it: its name and position. */
	public static String waypoint(String name, int x, int y, int z) { return "\"" + name + "\" at " + x + " " + y + " " + z; }

	/** The map shows these waypoints now (each as its name and position): prints those it did not show before and those it no longer shows. */
	public void show(Collection<String> waypoints) {
		Set<String> now = new LinkedHashSet<>(waypoints);
		for (String w : now) if (!last.contains(w)) System.out.println("[" + map + "] shows waypoint " + w);
		for (String w : last) if (!now.contains(w)) System.out.println("[" + map + "] no longer shows waypoint " + w);
		last = now;
	}
}

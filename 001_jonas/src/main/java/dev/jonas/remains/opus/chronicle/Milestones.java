/*
 * Lists the milestone achievements as fixed key, stat and minimum triples that are read in order
 * from one immutable list.
 */
package dev.jonas.remains.opus.chronicle;

import java.util.List;

/**
 * Milestone achievements: each names a progress stat and the minimum it must reach.
 */
public final class Milestones {
	private Milestones() {}

	public record Milestone(String key, String stat, int min) {}

	/**
	 * Stat names are the keys of Progress.Stat, and Stat.byKey resolves any other name to
	 * DISCOVERED. ProgressTrigger treats each minimum as inclusive.
	 */
	public static final List<Milestone> ALL = List.of(
			new Milestone("first_body", "discovered", 1),
			new Milestone("grim_tourist", "discovered", 25),
			new Milestone("undertaker", "discovered", 100),
			new Milestone("walker", "discovered", 300),
			new Milestone("grave_robber", "looted", 1),
			new Milestone("scavenger", "looted", 25),
			new Milestone("vulture", "looted", 100),
			new Milestone("finders_keepers", "items", 50),
			new Milestone("hoarder", "items", 500),
			new Milestone("fortune", "wealthy", 1),
			new Milestone("deep_pockets", "wealthy", 5)
	);
}

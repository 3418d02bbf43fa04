/*
 * a fixed table of unlock thresholds, each pairing a key with a stat name and a minimum count;
 * every stat name used here is one of the keys in Progress.Stat.
 */
package dev.jonas.remains.chronicle;

import java.util.List;

/**
 * the default ladders. an entry unlocks when its stat reaches min.
 */
public final class Milestones {
  private Milestones() {}

  public record Milestone(String key, String stat, int min) {}

  /**
   * entries are grouped by stat with rising minimums, so a player with 30 discoveries has passed
   * first_body and grim_tourist but not undertaker or walker.
   */
  public static final List<Milestone> ALL =
      List.of(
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
          new Milestone("deep_pockets", "wealthy", 5),
          new Milestone("last_words", "parts", 1),
          new Milestone("archivist", "parts", 25),
          new Milestone("first_tale", "stories", 1),
          new Milestone("chronicler", "stories", 9));
}

/*
 * holds one player's counters and the sets of collected parts and finished stories, and saves them
 * through a codec. get turns a Stat into a number: the int fields are read directly, while parts
 * and stories are the sizes of their sets. Stat.byKey maps a stored stat name back to that enum.
 */
package dev.jonas.remains.chronicle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * what a player has come to know. the list of these fields is hardcoded into the codec; a stat key
 * that isn't one of these counts as discovered. to add a new kind of statistic, add a field here and
 * a case in {@link #get}.
 */
public final class Progress {
  public int discovered;
  public int looted;
  public int items;
  public int wealthy;
  public boolean book;
  /**
   * these are sets, so collecting the same part or finishing the same story twice leaves its stat
   * unchanged.
   */
  public final Set<String> parts = new HashSet<>();
  public final Set<String> finished = new HashSet<>();

  public int get(Stat s) {
    return switch (s) {
      case DISCOVERED -> discovered;
      case LOOTED -> looted;
      case ITEMS -> items;
      case WEALTHY -> wealthy;
      // PARTS and STORIES count distinct entries rather than keeping running totals like the int
      // fields.
      case PARTS -> parts.size();
      case STORIES -> finished.size();
    };
  }

  public enum Stat {
    DISCOVERED("discovered"),
    LOOTED("looted"),
    ITEMS("items"),
    WEALTHY("wealthy"),
    PARTS("parts"),
    STORIES("stories");

    public final String key;

    Stat(String key) {
      this.key = key;
    }

    /**
     * a null key also falls through to DISCOVERED, since String.equals returns false for null.
     */
    public static Stat byKey(String k) {
      for (Stat s : values()) if (s.key.equals(k)) return s;
      return DISCOVERED;
    }
  }

  /**
   * every field is optional with a zero, empty or false default, so a save missing any of them
   * still decodes; the sets are written as lists in HashSet iteration order, which is not fixed.
   */
  public static final Codec<Progress> CODEC =
      RecordCodecBuilder.create(
          i ->
              i.group(
                      Codec.INT.optionalFieldOf("discovered", 0).forGetter(p -> p.discovered),
                      Codec.INT.optionalFieldOf("looted", 0).forGetter(p -> p.looted),
                      Codec.INT.optionalFieldOf("items", 0).forGetter(p -> p.items),
                      Codec.INT.optionalFieldOf("wealthy", 0).forGetter(p -> p.wealthy),
                      Codec.STRING
                          .listOf()
                          .optionalFieldOf("parts", List.of())
                          .forGetter(p -> new ArrayList<>(p.parts)),
                      Codec.STRING
                          .listOf()
                          .optionalFieldOf("finished", List.of())
                          .forGetter(p -> new ArrayList<>(p.finished)),
                      Codec.BOOL.optionalFieldOf("book", false).forGetter(p -> p.book))
                  .apply(
                      i,
                      (discovered, looted, items, wealthy, parts, finished, book) -> {
                        // decoding fills a fresh Progress because parts and finished are final
                        // sets that can be added to but not assigned; duplicates in a stored list
                        // collapse here.
                        var p = new Progress();
                        p.book = book;
                        p.discovered = discovered;
                        p.looted = looted;
                        p.items = items;
                        p.wealthy = wealthy;
                        p.parts.addAll(parts);
                        p.finished.addAll(finished);
                        return p;
                      }));
}

/*
 * Holds a player's four milestone counters, the book flag and a set of hints already given, with a
 * codec to save and load them. The get method maps a Stat to its counter, so a criterion that
 * names a stat as a string can read it through Stat.byKey.
 */
package dev.jonas.remains.opus.chronicle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The counts the milestones are judged on, with the book flag and the hints already given.
 */
public final class Progress {
	public int discovered;
	public int looted;
	public int items;
	public int wealthy;
	/** Whether the player has the book. */
	public boolean book;
	/** Hints already given. */
	public final Set<String> hints = new HashSet<>();

	/**
	 * The switch covers all four constants, so it needs no default branch.
	 */
	public int get(Stat s) {
		return switch (s) {
			case DISCOVERED -> discovered;
			case LOOTED -> looted;
			case ITEMS -> items;
			case WEALTHY -> wealthy;
		};
	}

	public enum Stat {
		DISCOVERED("discovered"), LOOTED("looted"), ITEMS("items"), WEALTHY("wealthy");
		public final String key;
		Stat(String key) { this.key = key; }

		public static Stat byKey(String key) {
			for (Stat s : values()) if (s.key.equals(key)) return s;
			// An unknown or misspelled key silently falls back to DISCOVERED instead of failing.
			return DISCOVERED;
		}
	}

	/**
	 * Every field is optional, so empty data decodes to zero counts, no book and no hints. Hints
	 * are saved as a list whose order follows the set's iteration.
	 */
	public static final Codec<Progress> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.INT.optionalFieldOf("discovered", 0).forGetter(p -> p.discovered),
			Codec.INT.optionalFieldOf("looted", 0).forGetter(p -> p.looted),
			Codec.INT.optionalFieldOf("items", 0).forGetter(p -> p.items),
			Codec.INT.optionalFieldOf("wealthy", 0).forGetter(p -> p.wealthy),
			Codec.BOOL.optionalFieldOf("book", false).forGetter(p -> p.book),
			Codec.STRING.listOf().optionalFieldOf("hints", List.of()).forGetter(p -> new ArrayList<>(p.hints))
	).apply(i, (discovered, looted, items, wealthy, book, hints) -> {
		Progress p = new Progress();
		p.hints.addAll(hints);
		p.book = book;
		p.discovered = discovered;
		p.looted = looted;
		p.items = items;
		p.wealthy = wealthy;
		return p;
	}));
}

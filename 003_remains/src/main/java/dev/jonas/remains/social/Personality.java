/*
 * derives a folk's humor, temper, stance and per-faction attitude from its uuid alone, so the same
 * folk gets the same personality on every call. of seeds one Random with the uuid's high bits and
 * draws from it in a fixed order: humor, temper, stance, then a spread roll for each other faction
 * in Faction order. changing that order or any weight changes every existing folk.
 */
package dev.jonas.remains.social;

import dev.jonas.remains.living.Faction;
import dev.jonas.remains.living.Folk;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

// pure per-uuid. never stored.
public record Personality(Humor humor, Temper temper, Stance stance, Map<Faction, Integer> attitude) {

	public enum Humor { NONE, DRY, CRUDE, DARK, SILLY }
	public enum Temper { FRIENDLY, GRUFF, NERVOUS, PROUD, WEARY }
	public enum Stance { LINE, DOUBTER, HARDLINER }

	// Faction.ordinal() x Faction.ordinal(). -2..+2.
	private static final int[][] BASE = {
		{  2,  1,  1, -2, -1,  0,  0, -2, -1, -1 },
		{  0,  2,  0, -2, -1,  1,  1, -2, -2, -1 },
		{  1,  0,  2,  0,  0,  0,  1, -2,  0,  1 },
		{ -2, -1,  1,  2, -1, -2, -1, -1,  0, -1 },
		{ -2,  0,  0, -1,  2,  1,  0, -1, -1,  0 },
		{ -1,  0, -1, -2,  1,  2,  0, -2, -2,  0 },
		{  0,  1,  1, -1,  0,  0,  2, -2, -1,  0 },
		{ -2, -1, -1, -1, -1, -1,  0,  2, -1, -1 },
		{ -1, -1, -1,  0, -1, -2, -1, -1,  2, -2 },
		{  0,  0,  1, -1,  0,  0,  0, -1, -1,  2 },
	};

	public static int base(Faction from, Faction about) {
		return BASE[from.ordinal()][about.ordinal()];
	}

	public static Personality of(Folk folk) {
		Random rnd = new Random(folk.getUUID().getMostSignificantBits() ^ 0x5DEECE66DL);
		Faction side = folk.faction();
		Humor humor = pick(rnd, humorWeights(side), Humor.values());
		Temper temper = pick(rnd, new int[] { 3, 2, 2, 2, 2 }, Temper.values());
		Stance stance = pick(rnd, new int[] { 6, 2, 2 }, Stance.values());
		Map<Faction, Integer> att = new EnumMap<>(Faction.class);
		for (Faction other : Faction.values()) {
			int adj = base(side, other);
			// the folk's own faction keeps its table value and takes no random draw.
			if (other != side) {
				// the doubter softens every dislike by one step.
				if (stance == Stance.DOUBTER && adj < 0) {
					adj++;
				}
				// the hardliner hardens it: every rival at -2, the indifferent at -1.
				if (stance == Stance.HARDLINER && adj < 0) {
					adj = -2;
				}
				if (stance == Stance.HARDLINER && adj == 0) {
					adj = -1;
				}
				// a little spread so folk of one faction don't all agree.
				if (rnd.nextInt(7) == 0) {
					adj += rnd.nextBoolean() ? 1 : -1;
				}
			}
			// clamped after the spread, so a base of +2 bumped up by one stays +2.
			att.put(other, Math.max(-2, Math.min(2, adj)));
		}
		return new Personality(humor, temper, stance, att);
	}

	/**
	 * weights follow Humor's order of NONE, DRY, CRUDE, DARK, SILLY.
	 */
	private static int[] humorWeights(Faction side) {
		return switch (side) {
			case TUSK -> new int[] { 2, 0, 5, 3, 1 };
			case ELVES -> new int[] { 3, 5, 0, 1, 1 };
			case BARROW -> new int[] { 3, 3, 1, 3, 1 };
			case GUILD -> new int[] { 2, 4, 1, 1, 2 };
			case VILLAGE -> new int[] { 2, 1, 2, 1, 4 };
			case HERDERS -> new int[] { 3, 2, 1, 1, 3 };
			case BANDIT -> new int[] { 1, 1, 4, 3, 1 };
			case ASHEN -> new int[] { 4, 1, 0, 4, 0 };
			case VOIDBORN -> new int[] { 5, 3, 0, 1, 1 };
			default -> new int[] { 2, 2, 2, 2, 2 };
		};
	}

	/**
	 * e.g. weights {6, 2, 2} sum to 10, so a draw of 0 to 5 gives LINE, 6 to 7 DOUBTER and 8 to 9
	 * HARDLINER. a weight of 0 is never chosen. w and of must be the same length and the weights
	 * must have a positive sum.
	 */
	private static <T> T pick(Random rnd, int[] w, T[] of) {
		int sum = 0;
		for (int x : w) {
			sum += x;
		}
		int left = rnd.nextInt(sum);
		for (int i = 0; i < w.length; i++) {
			left -= w[i];
			if (left < 0) {
				return of[i];
			}
		}
		return of[0];
	}

	public int about(Faction f) {
		return attitude.getOrDefault(f, 0);
	}
}

package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Ext;
import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.Tags;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.gear.Aurum;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Coins;
import dev.jonas.remains.opus.social.Lines;
import dev.jonas.remains.opus.social.PlaceMap;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.SocialItems;
import dev.jonas.remains.opus.social.Texts;
import dev.jonas.remains.opus.world.grand.NearSpawn;
import dev.jonas.skarrn.entity.SkarrnCorpseEntity;
import dev.jonas.skarrn.entity.SkarrnEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1806;
import net.minecraft.class_1814;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_21;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_6872;
import net.minecraft.class_6880;
import net.minecraft.class_7059;
import net.minecraft.class_7138;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Vaskar's favour: a debt the player pays by bringing an antler or delivering a letter. Refusing, or
 * letting the term run out, brings a heavier curse each time; past the last level comes the hunt.
 */
public final class Favour {
	
	/** the antler item Vaskar asks for. */
	public static final class_2960 ANTLER = class_2960.method_60655("bestiary", "lightning_antler");

		/**
		 * The antler item, from the bestiary or else the skarrn mod; {@code null} when neither provides it.
		 */
		@Nullable
		public static class_1792 antler() {
			// The registry returns its fallback item, never null, for an unknown id. The
			// comparison stands for "missing", and the skarrn namespace is tried with the same
			// path.
			class_1792 i = class_7923.field_41178.method_63535(ANTLER);
			if (i == class_1802.field_8162)
				i = class_7923.field_41178.method_63535(class_2960.method_60655("skarrn", ANTLER.method_12832()));
		return i == class_1802.field_8162 ? null : i;
	}
	/** the structure whose biomes mark a burnt clearing (see {@link #clearing}). */
	private static final class_5321<class_3195> CLEARING =
			class_5321.method_29179(class_7924.field_41246, class_2960.method_60655("bestiary", "burnt_clearing"));
	/** keys in the player's persistent data. */
	static final String STATE = "remains_wiz_favour", SINCE = "remains_wiz_favour_at",
			LEVEL = "remains_wiz_curse", HUNT = "remains_wiz_hunt", OMEN = "remains_wiz_omen";
	/** the hunt's two steps: the omen first, the strike this many ticks later. */
	static final long OMEN_TICKS = 100;
	public static final int NONE = 0, ASKED = 1, SETTLED = 3;
	
	private static final long DAY = 24_000L;
	/** default term — three Minecraft days. */
	static final long TERM = 3 * DAY;
	static final String DAYS = "remains_wiz_favour_days";

	// the curse's bouts recur this often, in ticks
	private static final int BOUT = 120 * 50;
	
	private static final int LAST = 4;
	
	/** this player's term in ticks — the stored day count, else {@link #TERM}. */
	static long term(class_3222 p) {
		int d = Persist.of(p).method_68083(DAYS, 0);
		// d is an int and DAY a long, so the product is a long. For example, 5 days gives 120000
		// ticks.
		return d > 0 ? d * DAY : TERM;
	}
	/** days granted for a walk: three plus one per 800 blocks, at most twenty. */
	static int daysFor(double distance) {
		// For example, 1000 blocks gives 3 + ceil(1.25) = 5 days, 0 blocks gives 3, and from 13600
		// blocks on the cap of 20 holds.
		return (int) Math.min(20, 3 + Math.ceil(distance / 800));
	}

	/** the chosen sub-quest. */
	static final String KIND = "remains_wiz_favour_kind",
			// set once the term has been extended
			EXTENDED = "remains_wiz_favour_more",
			/** the clearing an antler quest points at. */
			CLEAR = "remains_wiz_favour_clear",
			/** the clearings this player has already been sent to. */
			CLEARS = "remains_wiz_favour_clears";
	/** the sub-quest kinds. */
	public static final String ANTLER_KIND = "antler", LETTER = "letter",
			SCALE = "scale";

	/** days to bring Vaskar's letter across. */
	static final int LETTER_DAYS = 5;

	static int state(class_3222 p) { return Persist.of(p).method_68083(STATE, NONE); }
	static int level(class_3222 p) { return Persist.of(p).method_68083(LEVEL, 0); }

	/** heavily armoured, or carrying a weapon that adds 6 or more attack damage. */
	static boolean armed(class_3222 p) {
		if (p.method_45325(class_5134.field_23724) >= 16) return true;
		for (class_1799 st : p.method_31548().method_67533()) {
			if (st.method_7960()) continue;
			// A stack counts only through a modifier on that attribute, of that operation, with an
			// amount of 6 or more. One such stack is enough.
			for (var e : Ext.getAttributeModifiers(st).comp_2393()) {
				if (e.comp_2395().method_55838(class_5134.field_23721)
						&& e.comp_2396().comp_2450() == class_1322.class_1323.field_6328
						&& e.comp_2396().comp_2449() >= 6) return true;
			}
		}
		return false;
	}

	/** the favour falls due: in debt, nothing asked yet, and armed. */
	static boolean due(class_3222 p) {
		return Persist.of(p).method_68566("remains_wiz_debt", false) && state(p) == NONE && armed(p);
	}

	/** there is an ask still open — its term running. */
	public static boolean pending(class_3222 p) { return state(p) == ASKED; }

	/** ready to be collected: not hunted, and either carrying the item or past the term. */
	static boolean collecting(class_3222 p) {
		if (!pending(p) || hunted(p)) return false;
		if (carries(p)) return true;
		// SINCE is reset by ask, choose, heavier, a new map and arrival, so each of those starts
		// the term over.
		return p.method_51469().method_75260() - Persist.of(p).method_68080(SINCE, 0L) >= term(p);
	}

	/** the hunt is on for a pending favour. */
	public static boolean hunted(class_3222 p) { return pending(p) && Persist.of(p).method_68566(HUNT, false); }

	/** asks the favour and hands out its first sub-quest. */
	static class_5250 ask(class_3222 p, Random r) {
		set(p, ASKED);
		Persist.of(p).method_10551(KIND);
		class_5250 said = choose(p, kinds().get(0), r);
		// Reads the kind after choose(), because the antler may have fallen back to the letter.
		p.method_7353(Texts.word(kind(p).equals(LETTER) ? "msg.favour.asked.letter" : "msg.favour.asked").method_27692(class_124.field_1065), false);
		return said;
	}

	/** days left on the term, rounded up — never negative. */
	public static int daysLeft(class_3222 p) {
		long left = term(p) - (p.method_51469().method_75260() - Persist.of(p).method_68080(SINCE, 0L));
		// Ceiling division: 1 tick left gives 1 day, 24000 gives 1, 24001 gives 2. A negative
		// remainder truncates toward zero and is held at 0.
		return (int) Math.max(0, (left + DAY - 1) / DAY);
	}

	/** the pending favour shown as a quest; {@code null} when none is pending. */
	@Nullable
	public static Quest task(class_3222 p) {
		if (!pending(p)) return null;
		var data = Persist.of(p);
		// With no kind chosen yet, the quest item becomes "favour_choose". With no target found,
		// the dimension becomes "opus:nowhere" and home falls back to the player's position.
		String k = choosing(p) ? "choose" : data.method_68564(KIND, "");
		class_2338 target = null;
		String dim = "minecraft:overworld";
		switch (k) {
			case "antler" -> target = data.method_10545(CLEAR)
					? class_2338.method_10092(data.method_68080(CLEAR, 0L)) : null;
			case "letter" -> {
				var nether = p.method_51469().method_8503().method_3847(class_1937.field_25180);
				target = nether == null ? null
						: NearSpawn.where(nether, class_2960.method_60655("opus", "ashen_hold")).orElse(null);
				dim = "minecraft:the_nether";
			}
			default -> {
			}
		}
		var q = new Quest();
		q.type = Quest.Type.STORY;
		q.main = true;
		q.item = "favour_" + k;
		q.place = "heist:favour";
		q.giverName = "Vaskar";
		q.faction = "free";
		q.dim = target != null ? dim : "opus:nowhere";
		q.home = target != null ? target : p.method_24515();
		q.target = target;
		q.have = daysLeft(p);
		q.need = level(p); // the curse level
		q.made = p.method_51469().method_75260();
		// The seed depends only on the sub-quest kind, so it stays the same across calls.
		q.seed = q.item.hashCode();
		return q;
	}

	/** a favour is pending but no sub-quest is chosen yet. */
	public static boolean choosing(class_3222 p) {
		return pending(p) && !Persist.of(p).method_10545(KIND);
	}

	/** the chosen sub-quest — "" while nothing is. */
	public static String kind(class_3222 p) {
		return Persist.of(p).method_68564(KIND, "");
	}

	/** the selectable sub-quests — the antler when its item exists, else the letter. */
	public static List<String> kinds() {
		return antler() != null ? List.of(ANTLER_KIND) : List.of(LETTER);
	}

	/** take a specific sub-quest — starts its term and hands over what it needs. */
	public static class_5250 choose(class_3222 p, String chose, Random r) {
		Persist.of(p).method_10582(KIND, chose);
		Persist.of(p).method_10544(SINCE, p.method_51469().method_75260());
		// Without a stored day count, term() falls back to TERM. map() or the letter branch then
		// sets the length this sub-quest gets.
		Persist.of(p).method_10551(DAYS); // a fresh term — its own length
		class_1799 give = null;
		switch (chose) {
			case ANTLER_KIND -> {
				give = map(p);
				// The letter branch never recurses, so this falls back at most once. The return
				// skips the hand-over below, because the nested call has already done it.
				if (give == null) return choose(p, LETTER, r); // no clearing found — fall back to the letter
			}
			default -> {
				Persist.of(p).method_10569(DAYS, LETTER_DAYS);
				give = new class_1799(SocialItems.LETTER.get());
				give.method_57379(class_9334.field_50239, Texts.word("item.vaskar_letter"));
				class_2487 mark = new class_2487();
				mark.method_10556("opus_vaskar_letter", true); // a stack with this mark is THE letter — not a look-alike
				give.method_57379(class_9334.field_49628, class_9279.method_57456(mark));
				class_1799 map = PlaceMap.of(place("ashen_hold"));
				if (!p.method_31548().method_7394(map)) p.method_7328(map, false);
			}
		}
		if (!p.method_31548().method_7394(give)) p.method_7328(give, false);
		if (chose.equals(ANTLER_KIND)) p.method_7353(Texts.word(
				"msg.favour.term", (int) (term(p) / DAY), Persist.of(p).method_10550(DAYS + "_way")).method_27692(class_124.field_1065), false);
		return Lines.pick(chose.equals(ANTLER_KIND) ? "wiz.favour.call" : "wiz.favour.pick." + chose, r);
	}

	/** the Place with this name, else the first one. */
	private static PlaceMap.Place place(String id) {
		for (PlaceMap.Place pl : PlaceMap.PLACES) if (pl.name().equals(id)) return pl;
		return PlaceMap.PLACES.get(0);
	}

	/** advances the chosen sub-quest: the antler hints and re-maps, the one-time extension, the letter's delivery. */
	private static void progress(class_3222 p) {
		var data = Persist.of(p);
		String kind = data.method_68564(KIND, "");
		boolean there = switch (kind) {
			case ANTLER_KIND -> data.method_10545(CLEAR) && p.method_24515().method_19771(class_2338.method_10092(data.method_68080(CLEAR, 0L)), 48.0);
			case LETTER -> p.method_51469().method_27983() == class_1937.field_25180;
			default -> false;
		};
		// no antler yet, but a Skarrn corpse is nearby
		if (kind.equals(ANTLER_KIND) && !carries(p)
				&& !p.method_51469().method_18467(SkarrnCorpseEntity.class, p.method_5829()
				.method_1014(24)).isEmpty())
			p.method_7353(Texts.word("msg.favour.antler_hand").method_27692(class_124.field_1065), true);
		// at the clearing with no Skarrn and no corpse around: point to the next clearing, or fall back to the letter
		if (kind.equals(ANTLER_KIND) && data.method_10545(CLEAR) && !carries(p)) {
			class_2338 spot = class_2338.method_10092(data.method_68080(CLEAR, 0L));
			// Uses the player's own y, so only horizontal distance to the clearing counts. The
			// Skarrn and corpse checks use a box 80 wide each way and 48 up and down.
			if (p.method_24515().method_19771(new class_2338(spot.method_10263(), p.method_31478(), spot.method_10260()), 24.0)
					&& p.method_51469().method_8477(spot)
					&& p.method_51469().method_8390(class_1309.class,
							new class_238(spot).method_1009(80.0, 48.0, 80.0),
							x -> x instanceof SkarrnEntity).isEmpty()
					&& p.method_51469().method_18467(SkarrnCorpseEntity.class,
							new class_238(spot).method_1009(80.0, 48.0, 80.0)).isEmpty()) {
				class_1799 next = map(p);
				// New clearing: the term restarts from now, and EXTENDED is dropped so arriving
				// there restarts it once more. map() has already stored the new CLEAR and DAYS.
				if (next != null) {
					data.method_10544(SINCE, p.method_51469().method_75260());
					data.method_10551(EXTENDED);
					if (!p.method_31548().method_7394(next)) p.method_7328(next, false);
					p.method_7353(Texts.word(
							"msg.favour.skarrn_gone", data.method_68083(DAYS, 0)).method_27692(class_124.field_1065), false);
				} else {
					// No clearing left: switch to the letter, which restarts the term at
					// LETTER_DAYS. The return skips the rest of progress for this tick.
					data.method_10551(CLEAR);
					choose(p, LETTER, new Random());
					p.method_7353(Texts.word("msg.favour.skarrn_none").method_27692(class_124.field_1065), false);
				}
				return;
			}
		}
		// EXTENDED is cleared only by a new map and by settle(). choose() leaves it, so a letter
		// taken after an antler extension gets no restart on arrival.
		if (there && !data.method_68566(EXTENDED, false)) { // arrived: the term restarts, once
			data.method_10556(EXTENDED, true);
			data.method_10544(SINCE, p.method_51469().method_75260());
			p.method_7353(Texts.word("msg.favour.extended").method_27692(class_124.field_1065), false);
		}
		if (kind.equals(LETTER) && p.method_51469().method_27983() == class_1937.field_25180) {
			Optional<class_2338> hold =
					NearSpawn.where(p.method_51469(), class_2960.method_60655("opus", "ashen_hold"));
			if (hold.isPresent() && p.method_24515().method_19771(
					new class_2338(hold.get().method_10263(), p.method_31478(), hold.get().method_10260()), 48.0)) {
				if (take(p)) {
					settle(p);
					p.method_7353(Texts.word("msg.favour.delivered").method_27692(class_124.field_1060), false);
				}
			}
		}
	}

	/**
	 * A map to the nearest clearing not yet handed out, recording it and the term it grants; {@code null}
	 * when none is found.
	 */
	@Nullable
	private static class_1799 map(class_3222 p) {
		class_3218 level = p.method_51469();
		long t0 = System.nanoTime();
		var data = Persist.of(p);
		List<class_2338> before = new ArrayList<>();
		for (long l : data.method_10565(CLEARS).orElse(new long[0])) before.add(class_2338.method_10092(l));
		class_2338 at = clearing(level, p.method_24515(), before);
		RemainsMod.LOG.info("Vaskar's map: Skarrn clearing for {} at {} ({} ms)", p.method_5477().getString(), at, (System.nanoTime() - t0) / 1_000_000);
		if (at == null) return null;
		data.method_10544(CLEAR, at.method_10063());
		double dist = Math.sqrt(Math.pow(at.method_10263() - p.method_23317(), 2) + Math.pow(at.method_10260() - p.method_23321(), 2));
		data.method_10569(DAYS, daysFor(dist)); // far walk, longer term
		// For example, 1234 blocks gives round(24.68) = 25, stored as 1250.
		data.method_10569(DAYS + "_way", (int) Math.round(dist / 50) * 50); // distance rounded to 50 blocks
		// Grows the stored list by one slot and appends this clearing, so later searches skip it.
		long[] seen = Arrays.copyOf(data.method_10565(CLEARS).orElse(new long[0]),
				data.method_10565(CLEARS).orElse(new long[0]).length + 1);
		seen[seen.length - 1] = at.method_10063();
		data.method_10564(CLEARS, seen);
		class_1799 map = class_1806.method_8005(
				level, at.method_10263(), at.method_10260(), (byte) 2, true, true);
		class_1806.method_8002(level, map);
		class_22.method_110(map, at, "+", class_21.field_110);
		map.method_57379(class_9334.field_50239, Texts.word("item.skarrn_map"));
		return map;
	}

	private static final class_5321<class_7059> CLEARINGS =
			class_5321.method_29179(class_7924.field_41248, class_2960.method_60655("bestiary", "burnt_clearings"));
	// when set, the search appends each candidate chunk and its surface y
	@Nullable public static StringBuilder DEBUG;

	/**
	 * The burnt clearing nearest {@code from}, found from the structure set's spread placement and the
	 * generator's biomes and heights; {@code null} when the structure or its set is missing.
	 */
	@Nullable
	public static class_2338 clearing(class_3218 level, class_2338 from) {
		return clearing(level, from, List.of());
	}

		/** As above, but skipping spots within 64 blocks of any in {@code passed}. */
		@Nullable
		public static class_2338 clearing(class_3218 level,
				class_2338 from, List<class_2338> passed) {
		var sets = level.method_30349().method_30530(class_7924.field_41248);
		var set = sets.method_29107(CLEARINGS);
		class_3195 structure =
				level.method_30349().method_30530(class_7924.field_41246).method_29107(CLEARING);
		// The search works only with a spread placement. Any other placement type gives null.
		if (set == null || structure == null || !(set.comp_511() instanceof class_6872 spread)) return null;
		class_2794 gen = level.method_14178().method_12129();
		class_7138 rand = level.method_14178().method_41248();
		long seed = level.method_14178().method_46642().method_46714();
		int spacing = spread.method_41632();
		// A block coordinate becomes a chunk (>> 4), then a placement region. floorDiv keeps
		// negative chunks in the right region: chunk -1 with spacing 32 gives region -1, where
		// plain division would give 0.
		int fieldX = Math.floorDiv(from.method_10263() >> 4, spacing), fieldZ = Math.floorDiv(from.method_10260() >> 4, spacing);
		class_2338 best = null; double bestD = Double.MAX_VALUE;
		// Regions are searched outward in square rings up to 16 away, so at most 33 by 33 regions.
		// The first ring holding any candidate ends the loop, and the nearest candidate within
		// that ring wins.
		for (int ring = 0; ring <= 16 && best == null; ring++) for (int dx = -ring; dx <= ring; dx++) for (int dz = -ring; dz <= ring; dz++) {
			if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) continue; // outward, ring by ring — the first ring with a hit ends the search
			class_1923 chunk = spread.method_40169(seed, (fieldX + dx) * spacing, (fieldZ + dz) * spacing);
			int x = chunk.method_33940(), z = chunk.method_33942();
			// A first biome test at a fixed height rejects candidates before their surface height
			// is computed.
			if (!woods(gen, rand, structure, x, gen.method_16398() + 8, z)) continue;
			int y = gen.method_18028(x, z, class_2902.class_2903.field_13194, level, rand);
			if (DEBUG != null) DEBUG.append(chunk).append(" y").append(y).append("; ");
			// The surface point must also be in a clearing biome and lie more than one block above
			// that same reference height.
			if (!woods(gen, rand, structure, x, y, z) || y <= gen.method_16398() + 1) continue;
			int slope = 0;
			// Slope is the largest height difference to four points 12 blocks out. Anything over 7
			// is rejected.
			for (int[] o : new int[][] { { -12, 0 }, { 12, 0 }, { 0, -12 }, { 0, 12 } })
				slope = Math.max(slope, Math.abs(gen.method_18028(x + o[0], z + o[1], class_2902.class_2903.field_13194, level, rand) - y));
			if (slope > 7) continue; // too steep
			boolean all = true;
			for (int[] o : new int[][] { { -20, 0 }, { 20, 0 }, { 0, -20 }, { 0, 20 } })
				all &= woods(gen, rand, structure, x + o[0], y, z + o[1]);
			if (!all) continue; // the surroundings must be clearing biome too
			boolean old = false;
			// Earlier clearings exclude a square, not a circle: both |dx| and |dz| under 64, so
			// 127 blocks wide.
			for (var n : passed) old |= Math.abs(n.method_10263() - x) < 64 && Math.abs(n.method_10260() - z) < 64;
			if (old) continue;
			// Squared distance is enough for picking the nearest.
			double d = from.method_10262(new class_2338(x, y, z));
			if (d < bestD) { bestD = d; best = new class_2338(x, y, z); }
		}
		return best;
	}

	/** whether the biome at this point is one the clearing structure may generate in. */
	private static boolean woods(class_2794 gen, class_7138 rand,
			class_3195 structure, int x, int y, int z) {
		return structure.method_41607().method_40241(gen.method_12098().method_38109(
				class_5742.method_33100(x), class_5742.method_33100(y), class_5742.method_33100(z), rand.method_42371()));
	}

	/** a reminder line, sharper once cursed. */
	static class_5250 remind(class_3222 p, Random r) {
		return Lines.pick(level(p) > 0 ? "wiz.favour.cursed" : "wiz.favour.remind", r);
	}

	/** carrying the wanted item — never for the letter, which is delivered instead. */
	public static boolean carries(class_3222 p) {
		class_1792 want = wanted(p);
		// A carried letter never counts, so collecting() does not fire on it. The letter is paid
		// only by delivery in progress().
		return want != null && p.method_31548().method_18861(want) > 0 && !kind(p).equals(LETTER);
	}

	/** the item this sub-quest wants — {@code null} for any other kind. */
	@Nullable
	private static class_1792 wanted(class_3222 p) {
		return switch (kind(p)) {
			case LETTER -> SocialItems.LETTER.get();
			case ANTLER_KIND -> antler();
			default -> null;
		};
	}

	/** OUR letter, specifically — the stack with the errand's mark. */
	private static boolean vaskars(class_1799 stack) {
		class_9279 data = stack.method_58694(class_9334.field_49628);
		return data != null && data.method_57461().method_68566("opus_vaskar_letter", false);
	}

	/** hands in the wanted item; settles the favour when it is taken. */
	public static boolean give(class_3222 p) {
		if (!pending(p) || !take(p)) return false;
		settle(p);
		p.method_7353(Texts.word("msg.favour.paid").method_27692(class_124.field_1060), false);
		return true;
	}

	private static boolean take(class_3222 p) {
		class_1792 want = wanted(p);
		if (want == null) return false;
		// Removes one item, from the first matching slot only. For the letter, only a stack with
		// the errand's mark matches, so a plain letter is ignored.
		for (int i = 0; i < p.method_31548().method_5439(); i++)
			if (p.method_31548().method_5438(i).method_31574(want)
					&& (!kind(p).equals(LETTER) || vaskars(p.method_31548().method_5438(i)))) {
				p.method_31548().method_5438(i).method_7934(1);
				return true;
			}
		return false;
	}

	/** refusing a pending favour brings the first curse; once cursed, refusing changes nothing. */
	public static void refuse(class_3222 p) {
		// Only an uncursed favour can be refused into a curse. Refusing again has no effect.
		if (!pending(p) || level(p) > 0) return;
		heavier(p);
	}

	private static void heavier(class_3222 p) {
		int lv = level(p) + 1;
		Persist.of(p).method_10569(LEVEL, lv);
		Persist.of(p).method_10544(SINCE, p.method_51469().method_75260()); // the term restarts
		// The message index is 0, 1, 2 for levels 1, 2, 3, and stays 2 beyond that.
		OpusNetwork.Note.send(p, Texts.word(
				"msg.favour.cursed." + Math.min(2, lv - 1)).method_27692(class_124.field_1064));
	}

	private static void set(class_3222 p, int s) {
		Persist.of(p).method_10569(STATE, s);
		Persist.of(p).method_10544(SINCE, p.method_51469().method_75260());
	}

	/** closes the favour: clears its data, the debt, the curse and the curse's effects. */
	private static void settle(class_3222 p) {
		// SETTLED is not NONE, so due() stays false afterwards. CLEARS and SINCE are left as they
		// are.
		Persist.of(p).method_10569(STATE, SETTLED);
		Persist.of(p).method_10551(KIND);
		Persist.of(p).method_10551(EXTENDED);
		Persist.of(p).method_10551(CLEAR);
		Persist.of(p).method_10551(DAYS);
		Persist.of(p).method_10569(LEVEL, 0);
		Persist.of(p).method_10551(HUNT);
		Persist.of(p).method_10551(OMEN);
		Persist.of(p).method_10556("remains_wiz_debt", false);
		p.method_6016(V11.effect(class_1294.field_5909));
		p.method_6016(V11.effect(class_1294.field_5899));
		p.method_6016(V11.effect(class_1294.field_5916));
	}

	/**
	 * The hunt: nothing happens while the player holds nothing worth taking; otherwise an omen, and the
	 * strike {@link #OMEN_TICKS} later.
	 */
	static void hunt(class_3222 p) {
		var data = Persist.of(p);
		// Dropping every valuable clears the omen, so the player gets a fresh omen and a full
		// OMEN_TICKS wait once valuables are held again.
		if (!worthTaking(p)) {
			data.method_10551(OMEN);
			return;
		}
		long now = p.method_51469().method_75260();
		if (!data.method_10545(OMEN)) {
			data.method_10544(OMEN, now);
			OpusNetwork.Note.send(p, Texts.word("msg.favour.omen").method_27692(class_124.field_1064));
			V11.notify(p, class_3417.field_15203, class_3419.field_15251, 0.8f, 0.6f);
			return;
		}
		if (now - data.method_68080(OMEN, 0L) >= OMEN_TICKS)
			strike(p.method_51469(), null, p);
	}

	/** takes the whole inventory, settles the favour and kills the player. */
	static void strike(class_3218 level, @Nullable Folk vaskar, class_3222 p) {
		class_1661 inv = p.method_31548();
		// Every slot is emptied before settle and the kill. With no Folk given, the other damage
		// source is used.
		for (int i = 0; i < inv.method_5439(); i++) inv.method_5447(i, class_1799.field_8037);
		settle(p);
		p.method_7353(Texts.word("msg.favour.taken").method_27692(class_124.field_1079), false);
		level.method_65096(class_2398.field_22246,
				p.method_23317(), p.method_23318() + 1, p.method_23321(), 40, 0.4, 0.8, 0.4, 0.05);
		p.method_64420(vaskar != null
				? p.method_48923().method_48815(vaskar, vaskar) : p.method_48923().method_48831(), Float.MAX_VALUE);
	}

	/** whether the player holds anything worth taking: enough coin, or a valuable item. */
	static boolean worthTaking(class_3222 p) {
		if (Coins.held(p) >= 2000) return true;
		class_1661 inv = p.method_31548();
		for (int i = 0; i < inv.method_5439(); i++) {
			class_1799 stack = inv.method_5438(i);
			if (stack.method_7960()) continue;
			if (stack.method_7942()
					|| stack.method_7932() == class_1814.field_8903
					|| stack.method_7932() == class_1814.field_8904
					|| stack.method_31573(Tags.Items.GEMS_DIAMOND)
					|| stack.method_31573(Tags.Items.GEMS_EMERALD)
					|| stack.method_31573(Tags.Items.INGOTS_GOLD)
					|| stack.method_31573(Tags.Items.INGOTS_NETHERITE)
					|| stack.method_31574(class_1802.field_22021)
					|| stack.method_31574(class_1802.field_22019)
					|| stack.method_31574(Aurum.INGOT.get()))
					return true;
			if (V11.armourAsset(stack) != null && Set.of("minecraft:diamond", "minecraft:netherite")
					.contains(V11.armourAsset(stack).toString()))
				return true;
			if (V11.madeOf(stack, class_1802.field_8477, class_1802.field_22020))
				return true;
		}
		return false;
	}

	/**
	 * Runs each tick while a favour is pending: advances the sub-quest, applies the curse's effects and
	 * drives the hunt. Returns whether the favour is ready to be collected.
	 */
	static boolean tick(class_3222 p) {
		if (!pending(p)) return false;
		// A scale quest, or none at all, is switched to the first selectable kind.
		if (kind(p).equals(SCALE) || choosing(p)) { // a scale quest or none chosen: switch to the default kind
			choose(p, kinds().get(0), new Random());
			OpusNetwork.Note.send(p, Texts.word("msg.favour.skarrn_now").method_27692(class_124.field_1065));
		}
		progress(p);
		// progress() may have settled the favour, for example by delivering the letter.
		if (!pending(p)) return false;
		int lv = level(p);
		// Amplifier 1 from level 1, raised to 2 from level 3.
		if (lv >= 1) effect(p, class_1294.field_5909, 200, lv >= 3 ? 2 : 1);
		// True for the first 100 ticks of every BOUT (6000 ticks), counted from SINCE. Anything
		// that resets SINCE also restarts the bout cycle.
		boolean bout = (p.method_51469().method_75260() - Persist.of(p).method_68080(SINCE, 0L)) % BOUT < 100;
		if (lv >= 2 && bout) effect(p, class_1294.field_5899, 200, 0);
		if (lv >= 3 && bout) effect(p, class_1294.field_5916, 300, 0);
		if (hunted(p)) hunt(p);
		return collecting(p);
	}

	/** applies the effect unless an equal or stronger one with enough time left is already running. */
	private static void effect(class_3222 p, class_6880<class_1291> e, int ticks, int amp) {
		class_1293 has = p.method_6112(e);
		// A weaker running effect is removed first so the stronger one replaces it. An equal one
		// is refreshed once under 120 ticks remain.
		if (has != null && has.method_5578() < amp) p.method_6016(e);
		if (has == null || has.method_5578() < amp || has.method_5584() < 120)
			p.method_6092(new class_1293(V11.effect(e), ticks, amp, true, false, true));
	}

	/** The reckoning: the item if it can be had, else a heavier curse, else the hunt or the strike. */
	static class_5250 collect(
			class_3218 level, Folk vaskar, class_3222 p, Random r) {
		// The letter cannot be paid at a reckoning, only delivered.
		if (!kind(p).equals(LETTER) && take(p)) {
			settle(p);
			p.method_7353(Texts.word("msg.favour.paid").method_27692(class_124.field_1060), false);
			return Lines.pick("wiz.favour.thanks", r);
		}
		// Each reckoning below LAST raises the curse one level, from 0 to 1, 1 to 2 and 2 to 3.
		// Only a reckoning at level 3 goes on to the hunt or the strike.
		if (level(p) + 1 < LAST) {
			heavier(p);
			return Lines.pick("wiz.favour.curse", r);
		}
		// Nothing worth taking: the hunt is flagged and the omen cleared, and tick() drives hunt()
		// from then on.
		if (!worthTaking(p)) {
			Persist.of(p).method_10556(HUNT, true);
			Persist.of(p).method_10551(OMEN);
			p.method_7353(Texts.word("msg.favour.later").method_27692(class_124.field_1064), false);
			return Lines.pick("wiz.favour.later", r);
		}
		strike(level, vaskar, p);
		return Lines.pick("wiz.favour.reckoning", r);
	}
}

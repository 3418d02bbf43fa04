/*
 * Builds a general's spoken lines from the saved war map, and only in the server's main level
 * while wars are enabled. war counts the holds within AROUND of the general, keeps the most
 * recently taken one and appends one sentence each for losses, gains, fresh news, a fallen or
 * headless enemy, a nearby army and a headless own side. council picks one hold to free or strike
 * and stores its packed position in the player's persistent data. target(p) reads that mark back
 * and clears it on arrival. lore picks a numbered line from the LORE counts.
 */
package dev.jonas.remains.opus.war;

import dev.jonas.opus.neo.Persist;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.social.QuestGen;
import dev.jonas.remains.opus.social.Texts;

import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * What a general says about the war, spoken from what the war map knows.
 *
 * Asked about the war ({@link #war}) he reports holds kept, lost and won nearby, the latest news,
 * fallen enemies and armies on the march; in council ({@link #council}) he names a hold to free or
 * strike and marks it as the player's target.
 */
public final class GeneralTalk {

	/** Radius within which a general speaks of holds. */
	private static final int AROUND = 900;

	private GeneralTalk() {
	}

	/**
	 * A null role gives false; otherwise the role id's path must end in "_general".
	 */
	public static boolean is(Folk f) {
		return f.role() != null && f.role().method_12832().endsWith("_general");
	}

	/**
	 * The faction name becomes the last part of text keys, as in "general.war.far." plus this
	 * value.
	 */
	private static String people(Folk f) {
		return f.faction().method_15434();
	}

	/** A question answered about the war as the map knows it — from whoever stands near. */
	public static class_2561 war(class_3222 p, Folk f, Random r) {
		class_3218 level = p.method_51469();
		Faction side = f.faction();
		// Outside wars, or in another level, a faction-flavoured reply comes back before the map
		// is loaded.
		if (!OpusConfig.WARS.get() || level != level.method_8503().method_30002()) {
			return Texts.word("general.war.far." + people(f));
		}
		WarMap map = WarMap.get(level.method_8503());
		War.headless(level, map);
		int held = 0;
		int lost = 0;
		int won = 0;
		WarMap.Hold fresh = null;
		// Seat holds are skipped for every count and for the news. lost and won exclude each
		// other, but a won hold that is not empty also counts as held.
		for (WarMap.Hold h : map.within(f.method_24515(), AROUND)) {
			if (h.seat) {
				continue;
			}
			if (h.owner == side && !h.empty) {
				held++;
			}
			if (h.founder == side && h.owner != side) {
				lost++;
			}
			if (h.founder != side && h.owner == side) {
				won++;
			}
			// takenAt above zero marks a hold that was ever taken; on equal times the first one
			// found is kept.
			if (h.takenAt > 0 && (fresh == null || h.takenAt > fresh.takenAt)) {
				fresh = h;
			}
		}
		class_5250 out = Texts.word("general.war.held", held);
		if (lost > 0) {
			out.method_27693(" ").method_10852(Texts.word("general.war.lost", lost));
		}
		if (won > 0) {
			out.method_27693(" ").method_10852(Texts.word("general.war.won", won));
		}
		// News older than 168_000 ticks, seven in-game days, is left out.
		if (fresh != null && level.method_75260() - fresh.takenAt < 168_000L) {
			out.method_27693(" ").method_10852(latest(level, f, fresh));
		}
		// At most one enemy sentence is added: the loop breaks on the first enemy that is headless
		// or whose general fell, and for the same enemy the headless check wins.
		for (Faction e : QuestGen.enemies(side)) {
			if (map.heart.getOrDefault(e, 1f) < 1f) {
				out.method_27693(" ").method_10852(Texts.word("general.war.headless", Texts.side(e)));
				break;
			}
			Generals.General g = map.generals.get(e);
			// A fallen general is mentioned for 120_000 ticks, five in-game days, after fellAt.
			if (g != null && !g.active && level.method_75260() - g.fellAt < 120_000) {
				out.method_27693(" ").method_10852(Texts.word("general.war.fallen", Texts.side(e)));
				break;
			}
		}
		for (Armies.Army a : map.armies) {
			// 810_000 is 900 squared, the same reach as AROUND. Only the first army in list order
			// within it is named.
			if (a.lastSeen.method_10262(f.method_24515()) < 810_000) {
				out.method_27693(" ").method_10852(Texts.word(
						a.side == side ? "general.war.ours_march" : "general.war.army",
						Texts.side(a.side), Texts.where(level, f.method_24515(), a.lastSeen)));
				break;
			}
		}
		// A side missing from heart counts as 1, so it reads as ruled.
		if (map.heart.getOrDefault(side, 1f) < 1f) {
			out.method_27693(" ").method_10852(Texts.word("general.war.our_ruler." + people(f)));
		}
		return out;
	}

	private static class_2561 latest(class_3218 level, Folk f, WarMap.Hold h) {
		class_2561 place = class_2561.method_43471("atlas.remains." + h.kind);
		class_2561 where = Texts.where(level, f.method_24515(), h.pos);
		// Event codes 1 to 3 choose repelled, razed or settled; any other value, 0 included, reads
		// as taken by the current owner.
		return switch (h.event) {
			case 1 -> Texts.word("general.war.latest.repelled", place, where,
					h.loser == null ? Texts.word("general.war.somebody") : Texts.side(h.loser));
			case 2 -> Texts.word("general.war.latest.razed", place, where);
			case 3 -> Texts.word("general.war.latest.settled", place, where);
			default -> Texts.word("general.war.latest.taken", place, where, Texts.side(h.owner));
		};
	}

	/** A general at the table with the map — planning, not ceremony. */
	public static class_2561 council(class_3222 p, Folk f) {
		class_3218 level = p.method_51469();
		if (!OpusConfig.WARS.get() || level != level.method_8503().method_30002()) {
			return Texts.word("general.council.none." + people(f));
		}
		Faction side = f.faction();
		WarMap map = WarMap.get(level.method_8503());
		WarMap.Hold free = null;
		WarMap.Hold weak = null;
		for (WarMap.Hold h : map.within(f.method_24515(), AROUND)) {
			// free is the nearest hold this side founded but lost, and weak is the lowest-strength
			// hold held by a hostile side; on ties the earlier hold stays. free is preferred over
			// weak.
			if (h.seat || h.empty) {
				continue;
			}
			if (h.founder == side && h.owner != side
					&& (free == null || h.pos.method_10262(f.method_24515())
							< free.pos.method_10262(f.method_24515()))) {
				free = h;
			}
			if (h.owner != side && side.hostile(h.owner)
					&& (weak == null || h.strength < weak.strength)) {
				weak = h;
			}
		}
		WarMap.Hold aim = free != null ? free : weak;
		if (aim == null) {
			return Texts.word("general.council.none." + people(f));
		}
		// The mark is written before the reply and replaces any earlier one.
		target(p, aim.pos);
		class_2561 place = class_2561.method_43471("atlas.remains." + aim.kind);
		class_2561 where = Texts.where(level, f.method_24515(), aim.pos);
		return free != null
				? Texts.word("general.council.free", place, where, Texts.side(aim.owner))
				: Texts.word("general.council.strike", place, where, Texts.side(aim.owner));
	}

	private static final String TARGET = "opus_war_target";

	/**
	 * The position is packed into a long under TARGET in the player's Persist data.
	 */
	static void target(class_3222 p, class_2338 pos) {
		Persist.of(p).method_10544(TARGET, pos.method_10063());
	}

	/** The marked target, cleared once the player comes within 24 blocks of it. */
	public static @Nullable class_2338 target(class_3222 p) {
		if (!Persist.of(p).method_10545(TARGET)) {
			return null;
		}
		class_2338 pos = class_2338.method_10092(Persist.of(p).method_68080(TARGET, 0));
		// 24 * 24 = 576 squared blocks; coming that close removes the key, so the next call also
		// gives null.
		if (p.method_24515().method_10262(pos) < 24 * 24) {
			Persist.of(p).method_10551(TARGET);
			return null;
		}
		return pos;
	}

	/** A lore line by people, from the set for a ruled or a headless side. */
	public static class_2561 lore(class_3222 p, Folk f, Random r) {
		String people = people(f);
		WarMap map = WarMap.get(p.method_51469().method_8503());
		War.headless(p.method_51469(), map);
		// The heart value is read after War.headless has run. For example, heart 0.5 for tusk
		// gives key "general.lore.tusk.dead" with count 2, so the reply is line .0 or .1.
		boolean ruled = map.heart.getOrDefault(f.faction(), 1f) >= 1f;
		String key = "general.lore." + people + (ruled ? "" : ".dead");
		int n = LORE.getOrDefault(key, 0);
		if (n == 0) {
			return Texts.word("general.lore." + people + ".0");
		}
		return Texts.word(key + "." + r.nextInt(n));
	}

	/**
	 * The number of lore lines under each key; nextInt(n) picks from 0 to n-1.
	 */
	private static final Map<String, Integer> LORE = Map.ofEntries(
			Map.entry("general.lore.barrow", 3),
			Map.entry("general.lore.barrow.dead", 2),
			Map.entry("general.lore.tusk", 3),
			Map.entry("general.lore.tusk.dead", 2),
			Map.entry("general.lore.elves", 3),
			Map.entry("general.lore.elves.dead", 2),
			Map.entry("general.lore.dwarves", 3),
			Map.entry("general.lore.dwarves.dead", 2),
			Map.entry("general.lore.ashen", 3),
			Map.entry("general.lore.ashen.dead", 2),
			Map.entry("general.lore.voidborn", 3),
			Map.entry("general.lore.voidborn.dead", 2));
}

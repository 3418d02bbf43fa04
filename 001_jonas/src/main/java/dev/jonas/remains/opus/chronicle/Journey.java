/*
 * Defines a criterion whose instances carry a string key, and decides which keys a player has
 * earned. The tick method reads the player's social standing, atlas, heist state, persisted favour
 * and curse counts, and bestiary, then calls grant for each condition that holds. Because it
 * re-checks everything on each call, it re-grants every key whose condition still holds. The
 * killed method updates a per-race kill count in persisted player data before granting kill keys.
 * The grant method fires the criterion held in Chronicle.JOURNEY, matching instances by exact key.
 * The snapshot method builds one tag per shown "opus" advancement, ordered so that each
 * advancement follows its ancestors.
 */
package dev.jonas.remains.opus.chronicle;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.player.AdvancementEvent;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.opus.social.Titles;
import dev.jonas.remains.telemetry.Telemetry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_185;
import net.minecraft.class_2048;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4558;
import net.minecraft.class_5258;
import net.minecraft.class_8779;

/**
 * Criterion for the journey advancements, granted by key, plus the checks that decide which keys a
 * player has earned and a snapshot of the "opus" advancements for display.
 */
public final class Journey extends class_4558<Journey.Instance> {
	/**
	 * The key must equal the string passed to grant exactly; the optional player condition is
	 * returned through comp_2029.
	 */
	public record Instance(Optional<class_5258> player, String key) implements class_4558.class_8788 {
		@Override
		public Optional<class_5258> comp_2029() {
			return this.player;
		}

		/**
		 * "player" may be absent, but "key" is required, so a criterion definition without a key
		 * fails to decode.
		 */
		public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
				class_2048.field_47250.optionalFieldOf("player").forGetter(Instance::comp_2029),
				Codec.STRING.fieldOf("key").forGetter(Instance::key)
		).apply(i, Instance::new));
	}

	@Override
	public Codec<Instance> method_54937() {
		return Instance.CODEC;
	}

	/** Reports the first earning of each "opus" or "remains" advancement to telemetry. */
	public static void register() {
		NeoForge.EVENT_BUS.addListener((AdvancementEvent.AdvancementEarnEvent e) -> {
			class_2960 id = e.getAdvancement().comp_1919();
			// Only the "opus" and "remains" namespaces are reported; every other advancement
			// returns early.
			if (!id.method_12836().equals("opus") && !id.method_12836().equals("remains")) return;
			if (e.getAdvancement().comp_1920().comp_1913().isEmpty()) return; // advancements without a display are skipped
			// The path's slashes become dots, so remains:war/first_blood is reported as
			// "adv.remains.war.first_blood".
			Telemetry.first("adv." + id.method_12836() + "." + id.method_12832().replace('/', '.'));
		});
	}

	/**
	 * These names limit which factions count toward the best reputation and the per-people grants,
	 * and friend_of_all needs a friend count equal to this list's size, which is nine.
	 */
	private static final List<String> PEOPLES = List.of("barrow", "village", "guild", "tusk", "herders", "elves", "dwarves", "ashen", "voidborn");

	public static class_2499 snapshot(class_3222 p) {
		class_2499 out = new class_2499();
		// Sort by the chain of parent ids, so each advancement follows its ancestors.
		List<class_8779> all = new ArrayList<>(p.method_51469().method_8503().method_3851().method_12893());
		Map<class_2960, class_8779> byId = new java.util.HashMap<>();
		for (class_8779 h : all) byId.put(h.comp_1919(), h);
		java.util.Map<class_2960, String> path = new java.util.HashMap<>();
		// Memoised and recursive: an advancement's path is its parent's path, a slash, then its
		// own id. A root, an unknown id or a self-parent yields just the id, so opus:a/root then
		// opus:a/x gives "opus:a/root/opus:a/x".
		java.util.function.Function<class_2960, String> pathOf = new java.util.function.Function<>() {
			public String apply(class_2960 id) {
				String known = path.get(id); if (known != null) return known;
				class_8779 h = byId.get(id);
				Optional<class_2960> parent = h == null ? Optional.empty() : h.comp_1920().comp_1912();
				String out = (parent.isPresent() && !parent.get().equals(id) ? apply(parent.get()) + "/" : "") + id;
				path.put(id, out); return out;
			}
		};
		// A parent's path is a prefix of its child's path, so a plain string sort puts the parent
		// first.
		all.sort(Comparator.comparing(h -> pathOf.apply(h.comp_1919())));
		for (class_8779 h : all) {
			class_2960 id = h.comp_1919();
			if (!id.method_12836().equals("opus")) continue;
			if (id.method_12832().endsWith("/root")) continue; // tab roots are left out
			if (h.comp_1920().comp_1913().isEmpty()) continue; // no display, nothing to show
			class_185 d = h.comp_1920().comp_1913().get();
			if (!(d.method_811().method_10851() instanceof class_2588 t)) continue; // only translatable titles
			class_2487 a = new class_2487();
			// The tab is the path before the first slash, so "story/begin" gives "story"; a path
			// without a slash gives an empty tab.
			a.method_10582("tab", id.method_12832().substring(0, id.method_12832().indexOf('/') < 0 ? 0 : id.method_12832().indexOf('/')));
			a.method_10582("title", t.method_11022());
			a.method_10582("frame", d.method_815().method_15434());
			// Read from the player's own progress for this advancement.
			a.method_10556("done", p.method_14236().method_12882(h).method_740());
			out.add(a);
		}
		return out;
	}

	/** Fires the journey criterion whose key matches. */
	public static void grant(class_3222 p, String key) {
		Chronicle.JOURNEY.get().method_22510(p, inst -> inst.key().equals(key));
	}

	/** Counts kills per race and grants the kill milestones at 1, 10 and 50. */
	public static void killed(class_3222 p, Folk f) {
		String race = f.race().method_15434();
		class_2487 kept = Persist.of(p).method_68568("PlayerPersisted");
		class_2487 kills = kept.method_68568("opus_kills");
		// Counts start at 0 for a race not seen before; the updated inner tag is written back at
		// both levels.
		int n = kills.method_68083(race, 0) + 1;
		kills.method_10569(race, n);
		kept.method_10566("opus_kills", kills);
		Persist.of(p).method_10566("PlayerPersisted", kept);
		// Lower milestones are granted again each time; for example, a 10th kill grants both the
		// _1 and _10 keys.
		for (int at : new int[]{1, 10, 50}) if (n >= at) grant(p, "kill_" + race + "_" + at);
		if (f.role() != null && f.role().method_12832().equals("tusk_warlord")) grant(p, "kill_tusk_warlord");
	}

	/** Grants every journey advancement whose condition the player now meets. */
	public static void tick(class_3222 p) {
		Titles.tick(p);
		Standing s = Social.of(p);
		// Starting at MIN_VALUE means that, with no matching faction, none of the reputation
		// thresholds fire.
		int best = Integer.MIN_VALUE;
		for (Faction f : Faction.values()) if (PEOPLES.contains(f.method_15434())) best = Math.max(best, s.rep(f));
		// The number of tasks done is the sum over all entries in the done map.
		int done = 0; for (int n : s.done.values()) done += n;
		if (done >= 1) grant(p, "first_task");
		if (done >= 10) grant(p, "ten_tasks");
		if (best >= 25) grant(p, "friend");
		if (best >= 50) grant(p, "honored");
		if (best >= 80) grant(p, "exalted");
		if (s.oath != null) grant(p, "sworn");
		if (s.step == dev.jonas.remains.opus.social.Standing.Step.HERO) grant(p, "hero");
		if (!s.recruits.isEmpty()) grant(p, "hired");
		// Counts distinct rulers, since several seats may share one.
		Atlas a = Atlas.of(p);
		int seats = 0; for (String ruler : new java.util.HashSet<>(Atlas.RULERS.values())) if (a.foundSeat(ruler)) seats++;
		if (seats >= 1) grant(p, "seat_found");
		// This compares against the count of distinct rulers, so an empty RULERS map grants
		// all_seats even when no seat is found.
		if (seats >= new java.util.HashSet<>(Atlas.RULERS.values()).size()) grant(p, "all_seats");
		// Per-people standing.
		int friends = 0;
		for (Faction f : Faction.values()) {
			String side = f.method_15434();
			if (!PEOPLES.contains(side)) continue;
			int v = s.rep(f);
			if (v >= 25) { grant(p, "friend_" + side); friends++; }
			if (v >= 80) grant(p, "exalted_" + side);
		}
		if (friends >= PEOPLES.size()) grant(p, "friend_of_all");
		Heist.State hs = Heist.of(p);
		if (hs.road != Heist.Road.NONE) grant(p, "heist_begun");
		if (hs.road == Heist.Road.SHADOW) grant(p, "heist_shadow");
		if (hs.road == Heist.Road.BLOOD) grant(p, "heist_blood");
		// The vault counts as open once the step is past OPEN_VAULT, unless the road was given up.
		if (hs.step.ordinal() > Heist.Step.OPEN_VAULT.ordinal() && !hs.roadGivenUp) grant(p, "vault_open");
		if (hs.kingslayer) grant(p, "kingslayer");
		if (hs.step == Heist.Step.DONE && !hs.roadGivenUp) grant(p, "heist_done");
		if (hs.ore == Heist.Ore.DONE && !hs.oreGivenUp) grant(p, "aurum");
		// Both favour and curse are plain persisted ints that default to 0.
		int favour = Persist.of(p).method_68083("remains_wiz_favour", 0);
		if (favour >= 1) grant(p, "favour_asked");
		if (favour >= 3) grant(p, "favour_settled");
		if (Persist.of(p).method_68083("remains_wiz_curse", 0) >= 1) grant(p, "cursed");
		// One key per place kind; several places of one kind grant the same key again.
		for (Atlas.Place pl : a.places()) grant(p, "found_" + pl.kind());
		if (a.placesFound() >= 10) grant(p, "wanderer");
		if (a.placesFound() >= 30) grant(p, "cartographer");
		// The bestiary feat needs every typed entry known.
		int all = 0, seen = 0;
		java.util.Set<class_2960> known = dev.jonas.skarrn.bestiary.Bestiary.known(p);
		for (dev.jonas.skarrn.bestiary.Bestiary.Holder h : dev.jonas.skarrn.bestiary.Bestiary.all(p.method_51469())) {
			// Entries without a type are not counted.
			if (h.entry().type().isEmpty()) continue;
			all++;
			if (known.contains(h.id())) seen++;
		}
		// The all > 0 check keeps an empty or untyped bestiary from granting the feat.
		if (all > 0 && seen >= all) grant(p, "bestiary");
	}
}

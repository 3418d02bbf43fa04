/*
 * Runs a branching conversation with Brann for one player. Every flag the player has unlocked is a
 * boolean in one tag kept under KEY in the player's persistent data, next to the time of the last
 * visit. greeting picks the opening line, options builds the root menu, and answer maps each
 * chosen node id to a spoken line plus the next menu. The private builders make those menus from
 * the flags, the held item and the favour tier. Within a case, flags are learned before the next
 * menu is built, so that menu already reflects them.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.Persist;
import dev.jonas.remains.opus.gear.Aurum;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.net.OpusNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Brann's conversation tree. What the player has learned from him is kept in persistent
 * player data, and deeper talk opens only as the player's favour grows.
 */
final class BrannTalk {
	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private BrannTalk() {}

	// node ids
	static final int WHO = 200, LUCK = 201, GOLD = 202, ALONE = 203, KIN = 204, HEARD = 205;
	/**
	 * Node ids share one int space with the plain action numbers 1 and 3 to 8 passed to
	 * BeastTalk.main and BeastTalk.opt. answer has no case for those numbers and returns false for
	 * them.
	 */
	static final int MAKES = 206, COST = 207, BROUGHT = 208, WALL = 209, OK = 210, LEAVE = 211;
	static final int AURUM_Q = 212, MASTER_Q = 213;
	static final int C_FORGE = 220, C_TRADE = 221, C_TALK = 222, CORE = 223, WAR = 224, ME = 225;
	static final int S1 = 230, S1_B = 231, S1_C = 232, S1_WHY = 233;
	static final int S2 = 240, S2_B = 241, S2_YES = 242, S2_NO = 243;
	static final int S3 = 250, S3_B = 251, S3_SEEK = 252, S3_SORRY = 253;
	static final int CRAFT = 226, CRAFT_B = 227, CRAFT_C = 228, VASKAR = 229;
	static final int STORIES = 260, WALLS = 261, W_TOOTH = 262, W_SCALE = 263, W_CORE = 264, W_EYE = 265;
	static final int FOUGHT = 270, FOUGHT_B = 271, FOUGHT_KEEP = 272, FOUGHT_TELL = 273;

	// --- tiers --------------------------------------------------------------------

	static final int CUSTOMER = 2, REGULAR = 5, FRIEND = 9;

	/**
	 * Name of the tag in persistent player data that holds every conversation flag and the "last"
	 * timestamp.
	 */
	private static final String KEY = "opus_brann_talk";

	/**
	 * Every read and write goes through this lookup; learn and seen store the tag back with
	 * method_10566 after each change.
	 */
	private static class_2487 known(class_1657 player) {
		return Persist.of(player).method_68568(KEY);
	}

	/**
	 * A flag that was never learned reads as false.
	 */
	static boolean knows(class_1657 player, String what) {
		return known(player).method_68566(what, false);
	}

	/**
	 * Learning a flag twice is harmless: it stays true and is written again. Nothing here ever
	 * clears a flag.
	 */
	static void learn(class_1657 player, String what) {
		class_2487 tag = known(player);
		tag.method_10556(what, true);
		Persist.of(player).method_10566(KEY, tag);
	}

	/**
	 * Returns 0 when the player has never been seen, so a first greeting measures the absence from
	 * time 0.
	 */
	private static long lastSeen(class_1657 player) {
		return known(player).method_68080("last", 0L);
	}

	/**
	 * Stores the current time from the player's method_73183 under "last"; greeting calls this
	 * every time, after reading the old value.
	 */
	private static void seen(class_1657 player) {
		class_2487 tag = known(player);
		tag.method_10544("last", player.method_73183().method_75260());
		Persist.of(player).method_10566(KEY, tag);
	}

	/**
	 * Checks the highest threshold first: a favour of 9 or more gives "friend", 5 to 8 "regular",
	 * 2 to 4 "customer", and 1 or less "stranger".
	 */
	static String tier(class_1657 player) {
		int favour = Artifacts.favour(player);
		return favour >= FRIEND ? "friend" : favour >= REGULAR ? "regular"
				: favour >= CUSTOMER ? "customer" : "stranger";
	}

	/**
	 * Before "met" is learned the bare title is shown; afterwards the tier is added, e.g. a favour
	 * of 6 fills "brann.title_tier" with "brann.tier.regular".
	 */
	static class_5250 title(class_1657 player) {
		boolean met = knows(player, "met");
		return met ? BeastTalk.t("brann.title_tier", BeastTalk.t("brann.title"),
				BeastTalk.t("brann.tier." + tier(player))) : BeastTalk.t("brann.title");
	}

	// --- Aurum doors ------------------------------------------------------------

	private static boolean aurumKnown(class_1657 player) {
		// Once learned, this flag keeps the result true even after the template, ingot and heist
		// progress are gone.
		if (knows(player, "aurum"))
			return true;
		// Holding a template, holding an ingot, or any heist ore state other than NONE each counts
		// as knowing about Aurum.
		boolean has = BeastTalk.count(player, Aurum.TEMPLATE.get()) > 0
				|| BeastTalk.count(player, Aurum.INGOT.get()) > 0
				|| Heist.of(player).ore != Heist.Ore.NONE;
		if (has)
			learn(player, "aurum");
		return has;
	}

	/**
	 * A trophy is whatever Brann.buys accepts for the item in the main hand.
	 */
	private static boolean trophyInHand(class_1657 player) {
		return Brann.buys(player.method_6047().method_7909());
	}

	// --- rendering ---------------------------------------------------------------

	private static void say(class_3222 player, Brann brann, class_2561 line, List<OpusNetwork.Option> opts) {
		// Every node reply goes through here with the last argument false; in this class only
		// LEAVE calls BeastTalk.say directly, passing true and no options.
		BeastTalk.say(player, brann, line, title(player), opts, false);
	}

	/** The line he opens with. */
	static class_2561 greeting(class_3222 player, Brann brann, boolean woken, boolean ready) {
		// Computed before seen() overwrites the stored time, so it is the real gap since the
		// previous greeting.
		long away = player.method_51469().method_75260() - lastSeen(player);
		boolean met = knows(player, "met");
		// The time is stored on every greeting, whichever line is returned.
		seen(player);

		// The checks run in priority order and the first match wins: woken, Aurum ready, first
		// meeting, a pending woke remark, a pending letter remark, a held trophy, a long absence,
		// then a random tier line.
		if (woken) {
			learn(player, "woke");
			return BeastTalk.t(met ? "brann.woken_again" : "brann.woken");
		}
		if (ready)
			return BeastTalk.t("brann.aurum_ready");
		// "met" is set only by choosing WHO, HEARD or BROUGHT, so a player who leaves during the
		// introduction gets a first-meeting line again.
		if (!met) {
			// The heist sent the player to find him.
			if (Heist.of(player).ore == Heist.Ore.FIND_BRANN)
				return BeastTalk.t("brann.g.sent");
			return BeastTalk.t(brann.hammering() ? "brann.hello" : "brann.g.first");
		}
		// The "_told" flags make each of these remarks play only once.
		if (knows(player, "woke") && !knows(player, "woke_told")) {
			learn(player, "woke_told");
			return BeastTalk.t("brann.g.woke_told");
		}
		// The letter remark also waits until more than 24000 units have passed since the previous
		// greeting.
		if (knows(player, "letter_yes") && !knows(player, "letter_told") && away > 24000) {
			learn(player, "letter_told");
			return BeastTalk.t("brann.g.letter_told");
		}
		if (trophyInHand(player))
			return trophyLine(player.method_6047());
		// Five times 24000 is 120000, so for a regular an absence of 130000 gives
		// "brann.g.long.regular", while 100000 falls through to the random line.
		if (away > 24000L * 5)
			return BeastTalk.t("brann.g.long." + tier(player));
		// Appends one of four numbered variants to the tier key, e.g. "brann.g.customer.2".
		return BeastTalk.t("brann.g." + tier(player) + "." + player.method_59922().method_43048(4));
	}

	private static class_5250 trophyLine(class_1799 stack) {
		class_1792 item = stack.method_7909();
		// Compares the item with the five named trophies; any other item Brann buys gets the
		// generic "brann.trophy.any" line.
		String k = item == Beasts.SAND_MAW_TOOTH.get() ? "tooth"
				: item == Beasts.COLOSSUS_HEART.get() ? "heart"
				: item == Beasts.EMBER_CORE.get() ? "core"
				: item == Beasts.DEEP_EYE.get() ? "eye"
				: item == Beasts.CROWN_LOBE.get() ? "lobe" : "any";
		return BeastTalk.t("brann.trophy." + k);
	}

	/** The menu for the current root state. */
	static List<OpusNetwork.Option> options(class_3222 player, Brann brann) {
		List<OpusNetwork.Option> opts = new ArrayList<>();

		// The fetch option comes first whenever it applies, even before the player has met him.
		if (brann.aurumReadyFor(player))
			opts.add(BeastTalk.main(6, "brann.ask_fetch"));

		// Not met yet: only the introductory choices.
		if (!knows(player, "met")) {
			// Before the meeting the method returns early, so none of the core entries below
			// appear.
			opts.add(BeastTalk.opt(WHO, "brann.o.who"));
			opts.add(BeastTalk.opt(HEARD, "brann.o.heard"));
			if (trophyInHand(player))
				opts.add(BeastTalk.main(BROUGHT, "brann.o.brought"));
			opts.add(BeastTalk.opt(LEAVE, "brann.o.leave"));
			return opts;
		}
		// Knowing about the forging opens the core menus.
		if (knows(player, "forging"))
			learn(player, "core");

		// Without the forging flag, HEARD takes the place of the forge menu. With it, the forge
		// menu is a main option whenever a trophy is held.
		if (!knows(player, "forging")) {
			opts.add(BeastTalk.opt(HEARD, "brann.o.heard"));
			if (trophyInHand(player))
				opts.add(BeastTalk.main(BROUGHT, "brann.o.brought"));
		} else {
			opts.add(trophyInHand(player)
					? BeastTalk.main(C_FORGE, "brann.o.forge_menu")
					: BeastTalk.opt(C_FORGE, "brann.o.forge_menu"));
		}
		// Once met, every root menu has trade, talk and the closing action 3.
		opts.add(BeastTalk.opt(C_TRADE, "brann.o.trade_menu"));
		opts.add(BeastTalk.opt(C_TALK, "brann.o.talk_menu"));
		opts.add(BeastTalk.opt(3, "bye"));
		return opts;
	}

	private static List<OpusNetwork.Option> forging(class_3222 player) {
		List<OpusNetwork.Option> opts = new ArrayList<>();
		// A forge offer needs an item that both counts as a trophy and has a Forged result;
		// otherwise the MAKES question takes its place.
		if (trophyInHand(player) && Forged.forge(player.method_6047().method_7909()) != null)
			opts.add(BeastTalk.main(1, "brann.ask_forge", Integer.valueOf(16)));
		else
			opts.add(BeastTalk.opt(MAKES, "brann.o.makes"));

		// The relic offer checks only the held item, not trophyInHand.
		if (Relics.of(player.method_6047().method_7909()) != null)
			opts.add(BeastTalk.main(7, "brann.ask_relic", Integer.valueOf(40)));

		if (aurumKnown(player)) {
			// The first time, Aurum is raised as the AURUM_Q question. Only after that answer is
			// the Aurum action offered, and then only while a template is carried.
			if (!knows(player, "aurum_told"))
				opts.add(BeastTalk.opt(AURUM_Q, "brann.o.aurum_q"));
			else if (BeastTalk.count(player, Aurum.TEMPLATE.get()) > 0)
				opts.add(BeastTalk.main(5, "brann.ask_aurum"));
		}
		// Each submenu ends with an entry back to CORE, which rebuilds the root menu.
		opts.add(BeastTalk.opt(CORE, "back"));
		return opts;
	}

	private static List<OpusNetwork.Option> trading(class_3222 player) {
		List<OpusNetwork.Option> opts = new ArrayList<>();
		// Selling needs a held trophy; the template offer also needs Aurum known and a Forged
		// result for that item.
		if (trophyInHand(player)) {
			opts.add(BeastTalk.main(8, "brann.ask_sell", Integer.valueOf(20)));
			if (aurumKnown(player) && Forged.forge(player.method_6047().method_7909()) != null)
				opts.add(BeastTalk.opt(4, "brann.ask_template"));
		}
		// WALL disappears from both trading and forgingTalk once it has been heard.
		if (!knows(player, "wall"))
			opts.add(BeastTalk.opt(WALL, "brann.o.wall"));
		opts.add(BeastTalk.opt(CORE, "back"));
		return opts;
	}

	private static List<OpusNetwork.Option> talking(class_3222 player) {
		List<OpusNetwork.Option> opts = new ArrayList<>();
		int favour = Artifacts.favour(player);
		opts.add(BeastTalk.opt(ME, "brann.o.me"));
		opts.add(BeastTalk.opt(CRAFT, "brann.o.craft"));
		opts.add(BeastTalk.opt(WAR, "brann.o.war"));
		// STORIES opens at CUSTOMER favour, so a stranger sees only three topics and back.
		if (favour >= CUSTOMER)
			opts.add(BeastTalk.opt(STORIES, "brann.o.stories"));
		opts.add(BeastTalk.opt(CORE, "back"));
		return opts;
	}

	private static List<OpusNetwork.Option> stories(class_3222 player) {
		List<OpusNetwork.Option> opts = new ArrayList<>();
		int favour = Artifacts.favour(player);
		// S1 stays on the list; after "s1" is learned its label changes to the retelling one.
		opts.add(BeastTalk.opt(S1, knows(player, "s1") ? "brann.o.s1_again" : "brann.o.s1"));
		opts.add(BeastTalk.opt(WALLS, "brann.o.walls"));
		// Each later story needs the one before it heard plus a higher tier: S2 at favour 5 after
		// s1, S3 at favour 9 after s2.
		if (favour >= REGULAR && knows(player, "s1"))
			opts.add(BeastTalk.opt(S2, "brann.o.s2"));
		if (favour >= FRIEND && knows(player, "s2"))
			opts.add(BeastTalk.opt(S3, "brann.o.s3"));
		opts.add(BeastTalk.opt(C_TALK, "back"));
		return opts;
	}

	/**
	 * A fixed list; each wall topic leads back here, so the topics can be heard in any order.
	 */
	private static List<OpusNetwork.Option> walls() {
		return List.of(
				BeastTalk.opt(W_TOOTH, "brann.o.w_tooth"),
				BeastTalk.opt(W_SCALE, "brann.o.w_scale"),
				BeastTalk.opt(W_CORE, "brann.o.w_core"),
				BeastTalk.opt(W_EYE, "brann.o.w_eye"),
				BeastTalk.opt(STORIES, "back"));
	}

	/**
	 * Serves players who have not yet reached the core menus; OK leaves it and marks "core"
	 * learned.
	 */
	private static List<OpusNetwork.Option> forgingTalk(class_3222 player) {
		List<OpusNetwork.Option> opts = new ArrayList<>();
		opts.add(BeastTalk.opt(MAKES, "brann.o.makes"));
		opts.add(BeastTalk.opt(COST, "brann.o.cost"));
		if (trophyInHand(player))
			opts.add(BeastTalk.main(BROUGHT, "brann.o.brought"));
		if (!knows(player, "wall"))
			opts.add(BeastTalk.opt(WALL, "brann.o.wall"));
		opts.add(BeastTalk.opt(OK, "brann.o.ok"));
		return opts;
	}

	/** Answer a branch. Returns true when the choice was one of his, false otherwise. */
	static boolean answer(class_3222 player, Brann brann, int choice) {
		// Each case says one line and hands over the next menu; an id not listed returns false
		// without saying anything.
		switch (choice) {
			case WHO -> {
				learn(player, "met");
				say(player, brann, BeastTalk.t("brann.n.who"), List.of(
						BeastTalk.opt(LUCK, "brann.o.luck"),
						BeastTalk.opt(GOLD, "brann.o.gold"),
						BeastTalk.opt(ALONE, "brann.o.alone")));
			}
			case LUCK -> say(player, brann, BeastTalk.t("brann.n.luck"), List.of(
					BeastTalk.opt(HEARD, "brann.o.heard"),
					BeastTalk.opt(ALONE, "brann.o.alone"),
					BeastTalk.opt(LEAVE, "brann.o.leave")));
			case GOLD -> {
				learn(player, "forging");
				say(player, brann, BeastTalk.t("brann.n.gold"), forgingTalk(player));
			}
			case ALONE -> say(player, brann, BeastTalk.t("brann.n.alone"), List.of(
					BeastTalk.opt(KIN, "brann.o.kin"),
					BeastTalk.opt(HEARD, "brann.o.heard"),
					BeastTalk.opt(LEAVE, "brann.o.leave")));
			case KIN -> {
				learn(player, "kin_hint");
				say(player, brann, BeastTalk.t("brann.n.kin"), List.of(
						BeastTalk.opt(HEARD, "brann.o.heard"),
						BeastTalk.opt(LEAVE, "brann.o.leave")));
			}
			case HEARD -> {
				learn(player, "met");
				learn(player, "forging");
				say(player, brann, BeastTalk.t("brann.n.forging"), forgingTalk(player));
			}
			// Once "core" is known, MAKES leads back into the forge menu instead of the
			// introductory forging talk.
			case MAKES -> say(player, brann, BeastTalk.t("brann.what", 16),
					knows(player, "core") ? forging(player) : forgingTalk(player));
			case COST -> say(player, brann, BeastTalk.t("brann.n.cost", 16), forgingTalk(player));
			// Showing a trophy skips the whole introduction by learning met, forging and core at
			// once.
			case BROUGHT -> {
				learn(player, "met");
				learn(player, "forging");
				learn(player, "core");
				say(player, brann, trophyLine(player.method_6047()), forging(player));
			}
			// Goes back to trading or forgingTalk depending on "core", matching the two menus that
			// offer WALL.
			case WALL -> {
				learn(player, "wall");
				say(player, brann, BeastTalk.t("brann.n.wall", 20),
						knows(player, "core") ? trading(player) : forgingTalk(player));
			}
			case OK -> {
				learn(player, "core");
				say(player, brann, BeastTalk.t("brann.n.ok"), options(player, brann));
			}
			case LEAVE -> BeastTalk.say(player, brann, BeastTalk.t("brann.n.leave"), title(player), List.of(), true);

			case AURUM_Q -> {
				learn(player, "aurum_told");
				// Joins the two translated lines with a single space.
				say(player, brann, BeastTalk.t("brann.n.aurum").method_27693(" ")
						.method_10852(BeastTalk.t("brann.what_aurum")), forging(player));
			}
			case MASTER_Q -> {
				learn(player, "master");
				say(player, brann, BeastTalk.t("brann.n.master"), forging(player));
			}
			case C_FORGE -> say(player, brann, BeastTalk.t(trophyInHand(player) ? "brann.n.forge_menu_trophy" : "brann.n.forge_menu"),
					forging(player));
			case C_TRADE -> say(player, brann, BeastTalk.t(trophyInHand(player) ? "brann.n.trade_menu" : "brann.n.trade_none"),
					trading(player));
			// Below CUSTOMER favour the reply changes, but the same talking menu follows.
			case C_TALK -> say(player, brann, BeastTalk.t(Artifacts.favour(player) < CUSTOMER
					? "brann.n.talk_little" : "brann.n.talk_menu"), talking(player));
			case CORE -> say(player, brann, BeastTalk.t("brann.n.core"), options(player, brann));
			// FOUGHT is put first only at REGULAR favour and only until it has been heard. talking
			// then adds five entries (ME, CRAFT, WAR, STORIES, back), making six, so the cap of
			// five drops the final back entry. In every other case the list has four or five
			// entries and is left as it is.
			case WAR -> {
				List<OpusNetwork.Option> opts = new ArrayList<>();
				if (Artifacts.favour(player) >= REGULAR && !knows(player, "fought"))
					opts.add(BeastTalk.opt(FOUGHT, "brann.o.fought"));
				opts.addAll(talking(player));
				say(player, brann, BeastTalk.t("brann.n.war." + player.method_59922().method_43048(5)),
						opts.size() > 5 ? opts.subList(0, 5) : opts);
			}
			case ME -> say(player, brann, BeastTalk.t("brann.who"),
					List.of(BeastTalk.opt(VASKAR, "brann.o.vaskar"), BeastTalk.opt(C_TALK, "back")));
			// Picks one of three numbered variants each time.
			case VASKAR -> say(player, brann, BeastTalk.t("brann.n.vaskar." + player.method_59922().method_43048(3)),
					talking(player));
			// CRAFT steps through three lines in turn, and only the last step learns "craft".
			case CRAFT -> say(player, brann, BeastTalk.t("brann.c.a"), one(CRAFT_B, "brann.o.craft_b"));
			case CRAFT_B -> say(player, brann, BeastTalk.t("brann.c.b"), one(CRAFT_C, "brann.o.craft_c"));
			case CRAFT_C -> {
				learn(player, "craft");
				say(player, brann, BeastTalk.t("brann.c.c"), talking(player));
			}

			// --- the stories: deepening, one choice ---
			case S1 -> say(player, brann, BeastTalk.t("brann.s1.a"), one(S1_B, "brann.o.s1_b"));
			case S1_B -> say(player, brann, BeastTalk.t("brann.s1.b"), List.of(
					BeastTalk.opt(S1_C, "brann.o.s1_c"),
					BeastTalk.opt(S1_WHY, "brann.o.s1_why")));
			// Both answers end the first story and mark it heard, which is what lets stories offer
			// S2.
			case S1_C, S1_WHY -> {
				learn(player, "s1");
				say(player, brann, BeastTalk.t(choice == S1_C ? "brann.s1.c" : "brann.s1.why"), stories(player));
			}
			// Once "s2" is learned, S2 plays a short retelling and goes straight back to the
			// stories menu.
			case S2 -> {
				say(player, brann, BeastTalk.t(knows(player, "s2") ? "brann.s2.again" : "brann.s2.a"),
						knows(player, "s2") ? stories(player) : one(S2_B, "brann.o.s2_b"));
			}
			case S2_B -> say(player, brann, BeastTalk.t("brann.s2.b"), List.of(
					BeastTalk.opt(S2_YES, "brann.o.s2_yes"),
					BeastTalk.opt(S2_NO, "brann.o.s2_no")));
			// The choice is kept as "letter_yes" or "letter_no"; greeting later uses "letter_yes"
			// for a one-time remark.
			case S2_YES, S2_NO -> {
				learn(player, "s2");
				learn(player, choice == S2_YES ? "letter_yes" : "letter_no");
				say(player, brann, BeastTalk.t(choice == S2_YES ? "brann.s2.yes" : "brann.s2.no"), stories(player));
			}
			case S3 -> {
				say(player, brann, BeastTalk.t(knows(player, "s3") ? "brann.s3.again" : "brann.s3.a"),
						knows(player, "s3") ? stories(player) : one(S3_B, "brann.o.s3_b"));
			}
			case S3_B -> say(player, brann, BeastTalk.t("brann.s3.b"), List.of(
					BeastTalk.opt(S3_SEEK, "brann.o.s3_seek"),
					BeastTalk.opt(S3_SORRY, "brann.o.s3_sorry")));
			case S3_SEEK, S3_SORRY -> {
				learn(player, "s3");
				say(player, brann, BeastTalk.t(choice == S3_SEEK ? "brann.s3.seek" : "brann.s3.sorry"), stories(player));
			}

			case STORIES -> say(player, brann, BeastTalk.t("brann.n.stories"), stories(player));
			case WALLS -> say(player, brann, BeastTalk.t("brann.n.walls"), walls());

			// Indexes the name array by the offset from W_TOOTH: W_CORE (264) minus 262 gives 2,
			// "core". The four ids must stay consecutive and in this order.
			case W_TOOTH, W_SCALE, W_CORE, W_EYE -> say(player, brann,
					BeastTalk.t("brann.w." + new String[]{"tooth", "scale", "core", "eye"}[choice - W_TOOTH]),
					walls());

			case FOUGHT -> say(player, brann, BeastTalk.t("brann.f.a"), one(FOUGHT_B, "brann.o.fought_b"));
			case FOUGHT_B -> say(player, brann, BeastTalk.t("brann.f.b"), List.of(
					BeastTalk.opt(FOUGHT_KEEP, "brann.o.fought_keep"),
					BeastTalk.opt(FOUGHT_TELL, "brann.o.fought_tell")));
			// The ending chosen is stored next to "fought", which removes FOUGHT from the WAR
			// menu.
			case FOUGHT_KEEP, FOUGHT_TELL -> {
				learn(player, "fought");
				learn(player, choice == FOUGHT_KEEP ? "fought_keep" : "fought_tell");
				say(player, brann, BeastTalk.t(choice == FOUGHT_KEEP ? "brann.f.keep" : "brann.f.tell"), talking(player));
			}
			default -> {
				return false;
			}
		}
		return true;
	}

	/** A single option leading on. */
	private static List<OpusNetwork.Option> one(int id, String key) {
		return List.of(BeastTalk.opt(id, key));
	}

	/** A short action-bar remark about what he is doing. */
	static void bark(class_3222 player, int doing) {
		// Action codes 1, 5, 6 and 7 share the work remarks, 2 and 3 each have their own, and any
		// other code gives no remark.
		String k = switch (doing) {
			case 1, 5, 6, 7 -> "work";
			case 2 -> "eat";
			case 3 -> "sleep";
			default -> null;
		};
		if (k == null)
			return;
		// Puts one of five numbered variants, e.g. "brann.bark.eat.3", inside the "brann.bark"
		// line.
		player.method_7353(BeastTalk.t("brann.bark",
				BeastTalk.t("brann.bark." + k + "." + player.method_59922().method_43048(5))), true);
	}

}

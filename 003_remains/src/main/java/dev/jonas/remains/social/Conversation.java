/*
 * Runs a server-side talk between one player and one folk as a small state machine. open builds a
 * State, stores it in STATES under the player's UUID and greets. choose takes each button id the
 * client sends back and either answers or moves State.menu to "offer", "oath" or "recruit". Every
 * reply goes through say, which rebuilds the option list from the menu and the player's Standing
 * and sends it in a Talk packet. open must run before choose does anything, and end or the default
 * branch drops the state, after which say sends no options.
 */
package dev.jonas.remains.social;

import dev.jonas.remains.Edition;
import dev.jonas.remains.chronicle.Chronicle;
import dev.jonas.remains.living.Faction;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.Role;
import dev.jonas.remains.living.Speech;
import dev.jonas.remains.net.RemainsNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 *   The talk itself. A state machine per (player, folk): what submenu is
 * open, what was last offered, what has been tried.
 */
public final class Conversation {
	private Conversation() {}

	/**
	 * Button ids are sent to the client inside each Option and come back as the id argument to
	 * choose; any id the switch does not list falls to the default branch, which ends the talk.
	 */
	public static final int WHO = 0, HOW = 1, NEWS = 2, JOKE = 3, WORK = 4;
	/**
	 * Opinion buttons take the range from OPINION up to OPINION plus the number of factions, one
	 * id per ordinal, so the next block of ids must stay above that range.
	 */
	public static final int OPINION = 10; // + faction
	public static final int ACCEPT = 30, HAGGLE = 31, MORE = 32, DECLINE = 33;
	public static final int TURNIN = 40, PROGRESS = 41, ABANDON = 42, DELIVER = 43;
	public static final int OATH = 50, SWEAR = 51, NOTYET = 52, RENOUNCE = 53;
	public static final int RECRUIT = 60, PAY = 61, TOOMUCH = 62;
	public static final int FOLLOW = 63, GUARD = 64, DISMISS = 65;
	public static final int TRADE = 70, COMEWITHME = 71;
	public static final int SEAT = 80;
	public static final int BYE = 99;

	/**
	 * Per-talk state; folk lets choose ignore presses that name a different folk than the one this
	 * talk was opened with.
	 */
	private static final class State {
		final UUID folk;
		/**
		 * Any menu value other than "offer", "oath" or "recruit" makes options build the root
		 * list.
		 */
		String menu = "root";
		Quest offer;
		boolean haggled;
		/**
		 * Set by recruit and read both by PAY and by the pay button's label; zero means no price
		 * has been quoted in this talk.
		 */
		int price;
		final List<Faction> topics = new ArrayList<>(); // who we can gossip about
		int jokes;
		/**
		 * The small-talk and opinion ids offered this visit; open fills it, and options shows only
		 * ids found here.
		 */
		List<Integer> chat = List.of();
		State(UUID folk) { this.folk = folk; }
	}
	/**
	 * Keyed by player, so each player has at most one open talk and opening with another folk
	 * replaces the previous state.
	 */
	private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

	// Roles that count as officers; uniques always do.
	private static final Set<String> OFFICERS = Set.of(
			"barrow_commander", "barrow_knight", "lord_barrow", "farmer",
			"master_voss", "guild_alchemist", "merchant",
			"tusk_warlord", "chief_grukk", "tusk_shaman", "herder_shaman",
			"elf_captain", "elf_queen", "elf_druid",
			"ashen_warlord", "ashen_pyromancer", "void_elder", "void_seer");

	public static boolean officer(Folk f) {
		ResourceLocation r = f.role();
		return f.unique() || (r != null && OFFICERS.contains(r.getPath()));
	}

	/** Open a talk: pick the topics for this visit and greet. */
	public static void open(ServerPlayer p, Folk f) {
		// A fresh State on every open discards any earlier menu, offer, joke count and quoted
		// price.
		State st = new State(f.getUUID());
		Personality pers = Personality.of(f);
		// Topic pool: the first enemy and one other faction, picked by the
		// folk and the player's time in the world.
		List<Faction> enemies = QuestGen.enemies(f.faction());
		// get(0) needs QuestGen.enemies to return at least one faction.
		st.topics.add(enemies.get(0));
		Faction[] others = {Faction.BARROW, Faction.TUSK, Faction.ELVES, Faction.GUILD, Faction.HERDERS, Faction.VILLAGE};
		// Low UUID bits plus tickCount/2400 turn into an index from 0 to 5; floorMod keeps it in
		// range when the sum is negative, e.g. -7 gives 5. The pick moves on only every 2400 ticks
		// of the player's time.
		Faction other = others[Math.floorMod((int) (f.getUUID().getLeastSignificantBits()
				+ p.tickCount / 2400), others.length)];
		// topics ends with one entry, the enemy, or two, when the rotated pick differs from both
		// the enemy and the folk's own faction.
		if (other != st.topics.get(0) && other != f.faction()) st.topics.add(other);
		Standing s = Social.of(p);
		// This overwrites the last entry, so with a single topic the sworn faction replaces the
		// enemy rather than joining it.
		if (s.oath != null && !st.topics.contains(s.oath) && s.oath != f.faction())
			st.topics.set(st.topics.size() - 1, s.oath); // the sworn faction is worth gossiping about

		// Which chat buttons this visit: three picked at random from the
		// small talk and the topics.
		List<Integer> chatAll = new ArrayList<>(List.of(WHO, HOW, NEWS, JOKE));
		for (Faction t : st.topics) chatAll.add(OPINION + t.ordinal());
		Collections.shuffle(chatAll, rnd(f, p));
		// chatAll has the four small-talk ids plus at least one topic, so three ids are always
		// kept; copying drops the tie to the shuffled list.
		st.chat = new ArrayList<>(chatAll.subList(0, Math.min(3, chatAll.size())));

		// Stored before the greeting because say looks the state up to build the options.
		STATES.put(p.getUUID(), st);

		// The first lasting conversation with anyone opens the heart a
		// little: standing creeps from meeting toward trusting, once.
		if (s.step == Standing.Step.MEET) {
			s.step = Standing.Step.TRUST;
			p.setData(Social.STANDING, s);
			p.displayClientMessage(Texts.word("msg.step", Social.stepText(s)).withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
		}

		Random r = rnd(f, p);
		Component hello;
		// Greeting priority: a folk hired by this player, then a stranded folk, then a coin flip
		// for a temper line. A null hello falls back to Speech's greet line, then to "...".
		if (f.hiredBy() != null && f.hiredBy().equals(p.getUUID()))
			hello = Texts.word("recruit.hired");
		else if (f.stranded() != null)
			hello = Lines.pick("rescue.found", r);
		else if (r.nextBoolean())
			hello = Lines.first(r, new Object[0],
					"open." + Texts.key(pers.temper()), "open.friendly");
		else hello = null;
		Component line = hello != null ? hello : Speech.line(f, "greet");
		say(p, f, line != null ? line : Component.literal("..."), Speech.Gesture.WAVE, false);
	}

	/**
	 * Seeded from the folk's UUID, the game time times seven and the player's UUID, so every call
	 * in the same tick for the same pair yields the same sequence.
	 */
	private static Random rnd(Folk f, ServerPlayer p) {
		return new Random(f.getUUID().getMostSignificantBits()
				^ p.level().getGameTime() * 7L ^ p.getUUID().getLeastSignificantBits());
	}

	/** Handle a button press from the client. */
	public static void choose(ServerPlayer p, Folk f, int id) {
		State st = STATES.get(p.getUUID());
		// Presses are dropped when no talk is open or the talk belongs to another folk.
		if (st == null || !st.folk.equals(f.getUUID())) return;
		ServerLevel level = p.serverLevel();
		Standing s = Social.of(p);
		Personality pers = Personality.of(f);
		Random r = rnd(f, p);
		Texts.key(pers.temper());

		// opinions are a block past OPINION, one per faction
		if (id >= OPINION && id < OPINION + Faction.values().length) {
			Faction about = Faction.values()[id - OPINION];
			say(p, f, Texts.opinion(f, pers, about, r), Speech.Gesture.NONE, false);
			return;
		}
		switch (id) {
			case WHO -> {
				String name = f.given().isEmpty() ? f.getName().getString() : f.given();
				Role role = f.roleData();
				// The ruler line is tried first for unique folk and for titled Ashen or Voidborn
				// folk; if it yields null, the ordinary who line is used.
				boolean first = f.unique() || ((f.faction() == Faction.ASHEN || f.faction() == Faction.VOIDBORN)
						&& role != null && role.title().isPresent());
				Component l = first ? Speech.line(f, "ruler", name) : null;
				if (l == null) l = Speech.line(f, "who", name);
				say(p, f, l != null ? l : f.getName(), Speech.Gesture.NOD, false);
			}
			case HOW -> say(p, f, Texts.small(f, pers, r), Speech.Gesture.NONE, false);
			case NEWS -> {
				// nextInt(3) > 0 tries a rumour two times in three; when that yields null, elves
				// may tell of the skarrn, then the plain news line, then "...".
				Component c = r.nextInt(3) > 0 ? Speech.rumour(f) : null;
				// With the bestiary on, elves sometimes tell of the skarrn instead.
				if (c == null && f.faction() == Faction.ELVES && Edition.bestiary() && r.nextInt(3) == 0)
					c = Speech.line(f, "news_skarrn");
				if (c == null) c = Speech.line(f, "news");
				say(p, f, c != null ? c : Component.literal("..."),
						c != null ? Speech.Gesture.POINT : Speech.Gesture.SCRATCH, false);
			}
			case JOKE -> {
				st.jokes++;
				// The third and every later JOKE press in one talk gets the joke.again line
				// instead of a fresh joke.
				Component c = st.jokes > 2 ? Lines.pick("joke.again", r) : Texts.joke(f, pers, r);
				say(p, f, c, pers.humor() == Personality.Humor.NONE ? Speech.Gesture.NONE
						: Speech.Gesture.CHEER, false);
			}
			case WORK -> work(p, f, st, s, pers, r);
			case ACCEPT -> accept(p, f, st, s, pers, r);
			case HAGGLE -> haggle(p, f, st, s, pers, r);
			case MORE -> say(p, f, st.offer != null ? Texts.why(st.offer) : Component.literal("..."),
					Speech.Gesture.SCRATCH, false);
			case DECLINE -> {
				st.menu = "root"; st.offer = null;
				say(p, f, Lines.pick("q.decline", r), Speech.Gesture.NONE, false);
			}
			case TURNIN -> turnIn(p, f, st, s, r);
			case PROGRESS -> say(p, f, Lines.pick("q.progress", r), Speech.Gesture.NONE, false);
			case ABANDON -> {
				// Marks every unfinished, non-main quest from this folk as stage 2. removeIf then
				// clears every stage-2 quest in the log, whoever gave it, and the folk's faction
				// loses 3 reputation.
				for (Quest q : s.quests) if (f.getUUID().equals(q.giver)
						&& q.stage != 2 && !q.main) q.stage = 2;
				s.quests.removeIf(q -> q.stage == 2);
				p.setData(Social.STANDING, s);
				Social.rep(p, f.faction(), -3, false);
				say(p, f, Lines.pick("q.abandon", r), Speech.Gesture.NONE, false);
			}
			case DELIVER -> deliver(p, f, s, r);
			// An oath needs no current oath, at least 25 reputation with the folk's faction and an
			// officer; only then does the oath menu open.
			case OATH -> {
				if (s.oath != null) {
					say(p, f, Texts.word("oath.other", Texts.dat(s.oath)), Speech.Gesture.NONE, false);
					return;
				}
				if (s.rep(f.faction()) < 25) {
					say(p, f, Texts.word("oath.notfriend"), Speech.Gesture.NONE, false);
					return;
				}
				if (!officer(f)) {
					say(p, f, Texts.word("oath.notofficer"), Speech.Gesture.NONE, false);
					return;
				}
				st.menu = "oath";
				say(p, f, Texts.word("oath.offer", Texts.acc(f.faction()),
						Texts.word("gift." + f.faction().getSerializedName())),
						Speech.Gesture.NONE, false);
			}
			case SWEAR -> {
				// choose accepts any id, not only the ones on offer, so SWEAR repeats the OATH
				// checks and silently does nothing if they fail.
				if (s.oath != null || s.rep(f.faction()) < 25 || !officer(f)) return;
				s.oath = f.faction();
				s.sworn = level.getGameTime();
				s.doneSinceOath = 0;
				p.setData(Social.STANDING, s);
				Social.rep(p, f.faction(), 5, true);
				// Standing is read again because Social.rep has just run and the step is judged
				// from the fresh value.
				Social.step(p, Social.of(p));
				st.menu = "root";
				say(p, f, Texts.word("oath.sworn"), Speech.Gesture.CHEER, false);
			}
			case NOTYET -> {
				st.menu = "root";
				say(p, f, Lines.pick("q.decline", r), Speech.Gesture.NONE, false);
			}
			case RENOUNCE -> {
				Faction was = s.oath;
				s.oath = null;
				p.setData(Social.STANDING, s);
				// The 30-point loss only applies when an oath was actually held.
				if (was != null) Social.rep(p, was, -30, false);
				Social.step(p, Social.of(p));
				say(p, f, Texts.word("oath.renounced"), Speech.Gesture.NONE, false);
			}
			case RECRUIT -> recruit(p, f, st, s);
			case PAY -> {
				// price > 0 proves a quote was given and recruitable is checked again; Coins.pay
				// comes last, so money is only taken once the other checks pass.
				if (st.price > 0 && recruitable(p, f, s) == null && Coins.pay(p, st.price)) {
					f.hire(p.getUUID());
					s.recruits.add(f.getUUID());
					p.setData(Social.STANDING, s);
					st.menu = "root";
					say(p, f, Texts.word("recruit.hired"), Speech.Gesture.CHEER, false);
				} else say(p, f, Texts.word("recruit.poor"), Speech.Gesture.NONE, false);
			}
			case TOOMUCH -> {
				st.menu = "root";
				say(p, f, Lines.pick("q.decline", r), Speech.Gesture.NONE, false);
			}
			case FOLLOW -> {
				// Order code 0 with no position is used for following, code 1 with the folk's
				// current block for guarding.
				f.order(0, null);
				say(p, f, Texts.word("recruit.follow"), Speech.Gesture.NOD, false);
			}
			case GUARD -> {
				f.order(1, f.blockPosition());
				say(p, f, Texts.word("recruit.guard"), Speech.Gesture.NOD, false);
			}
			case DISMISS -> {
				f.release();
				s.recruits.remove(f.getUUID());
				p.setData(Social.STANDING, s);
				say(p, f, Texts.word("recruit.dismiss"), Speech.Gesture.WAVE, true);
			}
			case TRADE -> {
				// The state is removed before the trade screen opens, so later say calls for this
				// player send no options.
				end(p);
				f.openTrade(p);
			}
			case COMEWITHME -> {
				// Only a stranded folk answers; otherwise no reply is sent.
				if (f.stranded() != null) {
					f.hire(p.getUUID());
					f.order(0, null);
					say(p, f, Lines.pick("rescue.follow", r), Speech.Gesture.NOD, false);
				}
			}
			case SEAT -> {
				// Only a sworn player can be given the last quest; it joins the log and the step
				// becomes LAST.
				Quest last = s.oath == null ? null
						: Social.last(level, p, f, s.oath);
				if (last == null) {
					say(p, f, Lines.pick("q.none", r), Speech.Gesture.NONE, false);
				} else {
					s.quests.add(last);
					s.step = Standing.Step.LAST;
					p.setData(Social.STANDING, s);
					say(p, f, Texts.word("last.ask", Texts.outlaw(last),
							Texts.where(level, f.blockPosition(), last.target)),
							Speech.Gesture.POINT, false);
				}
			}
			default -> {
				// State is removed first; say also sends end=true, and stopTalking runs after say
				// because say calls keepTalking.
				STATES.remove(p.getUUID());
				Component c = Speech.line(f, "bye");
				say(p, f, c != null ? c : Component.literal("..."), Speech.Gesture.WAVE, true);
				f.stopTalking();
			}
		}
	}

	/** Forget the player's open talk. */
	public static void end(ServerPlayer p) {
		STATES.remove(p.getUUID());
	}

	/** Ask for work: offer a fresh quest unless the folk is wary, the log is full or nothing fits. */
	private static void work(ServerPlayer p, Folk f, State st, Standing s, Personality pers, Random r) {
		// Refusal order: reputation of -10 or less, then five or more side quests, then no quest,
		// a quest whose seed is already in the log, or a task turned in to this folk today.
		if (s.rep(f.faction()) <= -10) {
			say(p, f, Lines.pick("q.wary", r), Speech.Gesture.NONE, false);
			return;
		}
		if (s.sideQuests() >= 5) {
			say(p, f, Lines.pick("q.full", r), Speech.Gesture.NONE, false);
			return;
		}
		Quest q = QuestGen.make(p.serverLevel(), f, p.getUUID());
		if (q == null || s.quests.stream().anyMatch(x -> x.seed == q.seed)
				|| recentlyDone(s, f, p.serverLevel())) {
			say(p, f, Lines.pick("q.none", r), Speech.Gesture.SCRATCH, false);
			return;
		}
		st.offer = q;
		st.haggled = false;
		// The offer menu brings up accept, haggle, more and decline.
		st.menu = "offer";
		say(p, f, Texts.pitch(p.serverLevel(), q, pers), Speech.Gesture.NONE, false);
	}

	private static boolean recentlyDone(Standing s, Folk f, ServerLevel l) {
		// A folk who had a task turned in today has no more work until tomorrow.
		long day = l.getGameTime() / 24000L;
		return f.getPersistentData().getLong("remains_done_" + day) != 0;
	}

	private static void haggle(ServerPlayer p, Folk f, State st, Standing s, Personality pers, Random r) {
		if (st.offer == null || st.haggled) return;
		// haggled is set before the roll, so each offer gets one try, and options then hides
		// HAGGLE.
		st.haggled = true;
		// Example: reputation 30 and a PROUD temper give 35 + 15 - 15 = 35, and a Guild oath
		// raises it to 50. Rolls 0 to 49 succeed and lift a reward of 100 to 130; otherwise a
		// PROUD folk rolling above 85 withdraws the offer and costs 2 reputation.
		int base = 35 + s.rep(f.faction()) / 2;
		int shift = switch (pers.temper()) {
			case NERVOUS -> 20; case PROUD -> -15; case GRUFF -> -10; default -> 0; };
		int chance = base + shift;
		// Guild tutelage makes a bargainer.
		if (s.oath == Faction.GUILD) chance += 15;
		int roll = r.nextInt(100);
		if (roll < chance) {
			st.offer.reward = Math.round(st.offer.reward * 1.3f);
			say(p, f, Lines.pick("q.haggle.yes", r, Coins.text(st.offer.reward)),
					Speech.Gesture.NOD, false);
		} else if (pers.temper() == Personality.Temper.PROUD && roll > 85) {
			st.offer = null; st.menu = "root";
			Social.rep(p, f.faction(), -2, false);
			say(p, f, Lines.pick("q.haggle.insulted", r), Speech.Gesture.NONE, false);
		} else {
			say(p, f, Lines.pick("q.haggle.no", r), Speech.Gesture.NONE, false);
		}
	}

	private static void accept(ServerPlayer p, Folk f, State st, Standing s, Personality pers, Random r) {
		Quest q = st.offer;
		if (q == null) return;
		// The offer is cleared before the quest joins the log, so a second ACCEPT press finds
		// nothing.
		st.offer = null;
		st.menu = "root";
		s.quests.add(q);
		p.setData(Social.STANDING, s);
		Chronicle.ensureBook(p);
		if (q.type == Quest.Type.DELIVER) {
			ItemStack letter = Social.tagged(SocialItems.LETTER.get(), q,
					Texts.word("item.letter", q.giverName),
					Texts.word("item.letter.lore", Texts.to(q.place, q.home, q.target)));
			// A letter that does not fit in the inventory is dropped at the player's feet.
			if (!p.getInventory().add(letter)) p.drop(letter, false);
		}
		p.displayClientMessage(Texts.word("msg.accepted", Texts.summary(p.serverLevel(), q))
				.withStyle(net.minecraft.ChatFormatting.YELLOW), false);
		say(p, f, Lines.first(r, new Object[0],
				"q.accept." + Texts.key(pers.temper()), "q.accept.friendly"),
				Speech.Gesture.NOD, false);
	}

	private static void turnIn(ServerPlayer p, Folk f, State st, Standing s, Random r) {
		// Iterates a copy of the log, so changes to s.quests during the loop do not disturb it;
		// only the first finishable quest from this folk is handed in per press.
		for (Quest q : new ArrayList<>(s.quests)) {
			if (!f.getUUID().equals(q.giver) || q.stage == 2) continue;
			// Gather kept in pack — verify and take, then finish.
			if (q.type == Quest.Type.GATHER && q.stage == 0) {
				var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(q.item));
				if (p.getInventory().countItem(item) < q.need) continue;
				int left = q.need;
				for (int i = 0; i < p.getInventory().getContainerSize() && left > 0; i++) {
					ItemStack it = p.getInventory().getItem(i);
					if (it.is(item)) { int k = Math.min(left, it.getCount()); it.shrink(k); left -= k; }
				}
			} else if (q.stage != 1) continue;
			if (q.type == Quest.Type.MISSING)
				Social.take(p, SocialItems.KEEPSAKE.get(), q.id);
			MutableComponent thanks;
			if (q.type == Quest.Type.MISSING || q.type == Quest.Type.RESCUE)
				thanks = Lines.pick("q.thanks." + Texts.key(q.type) + "."
						+ (q.female ? "f" : "m"), r);
			else thanks = q.main ? Texts.word("last.done") : Lines.pick("q.thanks.any", r);
			Social.finish(p, q);
			// Sets today's flag on the folk, which makes recentlyDone refuse new work until the
			// day number changes.
			f.getPersistentData().putLong("remains_done_" + p.level().getGameTime() / 24000L, 1);
			say(p, f, thanks, Speech.Gesture.CHEER, false);
			return;
		}
		say(p, f, Lines.pick("q.progress", r), Speech.Gesture.NONE, false);
	}

	private static void deliver(ServerPlayer p, Folk f, Standing s, Random r) {
		for (Quest q : s.quests) {
			// Only the first matching letter is delivered; when none matches, no reply is sent.
			if (q.type != Quest.Type.DELIVER || !q.open() || !letterFor(p, f, q)) continue;
			Social.take(p, SocialItems.LETTER.get(), q.id);
			Component c = Lines.pick("deliver.receive", r, q.giverName);
			Social.finish(p, q);
			say(p, f, c, Speech.Gesture.NOD, false);
			return;
		}
	}

	private static boolean letterFor(ServerPlayer p, Folk f, Quest q) {
		// The letter goes to the enemy faction if one is named, else to the quest's faction. The
		// receiver must be of that faction, not the giver, within 72 blocks of the target and
		// facing a player who carries the letter.
		String to = q.enemy.isEmpty() ? q.faction : q.enemy;
		return q.target != null && f.faction().getSerializedName().equals(to)
				&& !f.getUUID().equals(q.giver) && f.blockPosition().closerThan(q.target, 72.0)
				&& Social.carries(p, SocialItems.LETTER.get(), q.id);
	}

	/** Why not, if not — else null. */
	private static @Nullable Component recruitable(ServerPlayer p, Folk f, Standing s) {
		Role r = f.roleData();
		if (f.hiredBy() != null) return Lines.pick("q.none", new Random());
		if (s.rep(f.faction()) < 50) return Texts.word("recruit.untrusted");
		boolean sworn = s.oath == f.faction();
		// Cap on recruits: 1 when not sworn to this faction, 2 when sworn, 4 when sworn with at
		// least 80 reputation.
		int cap = !sworn ? 1 : s.rep(f.faction()) >= 80 ? 4 : 2;
		if (s.recruits.size() >= cap) return Texts.word("recruit.full");
		// Only plain fighters come along; named folk, titled folk and traders stay.
		if (r != null && r.combat() != Role.Combat.NONE
				&& !f.unique() && !r.title().isPresent()
				&& f.job() != Role.Job.TRADE)
			return null;
		return Lines.pick("q.none", new Random());
	}

	/** Hiring fee by what they bring. */
	public static int price(Folk f) {
		Role r = f.roleData();
		if (r == null) return 200;
		// Example: health 20 and damage 4 give 60 + 80 + 60 = 200, with 90 more if the role has
		// spells; (p + 5) / 10 * 10 rounds to the nearest ten, so 163 becomes 160 and 165 becomes
		// 170.
		int p = 60 + Math.round(r.health() * 4 + r.damage() * 15)
				+ (r.spells().isEmpty() ? 0 : 90);
		return (p + 5) / 10 * 10;
	}

	private static void recruit(ServerPlayer p, Folk f, State st, Standing s) {
		Component no = recruitable(p, f, s);
		if (no != null) {
			say(p, f, no, Speech.Gesture.NONE, false);
			return;
		}
		boolean sworn = s.oath == f.faction();
		// Outsiders pay 1.6 times the rounded fee, so 200 becomes 320, but 210 becomes 336, off
		// the tens.
		st.price = sworn ? price(f) : Math.round(price(f) * 1.6f);
		st.menu = "recruit";
		say(p, f, Texts.word(sworn ? "recruit.price" : "recruit.price.outsider",
				Coins.text(st.price)), Speech.Gesture.NONE, false);
	}

	// ------------ packet plumbing ------------

	private static List<RemainsNetwork.Option> options(ServerPlayer p, Folk f, State st) {
		// Builds the buttons for the current menu; say calls it after every reply, so the list
		// always reflects state changed by the last press.
		List<RemainsNetwork.Option> out = new ArrayList<>();
		Standing s = Social.of(p);
		switch (st.menu) {
			case "offer" -> {
				out.add(opt(ACCEPT, Texts.word("opt.accept")));
				if (!st.haggled) out.add(opt(HAGGLE, Texts.word("opt.haggle")));
				out.add(opt(MORE, Texts.word("opt.more")));
				out.add(opt(DECLINE, Texts.word("opt.decline")));
			}
			case "oath" -> {
				out.add(opt(SWEAR, Texts.word("opt.swear")));
				out.add(opt(NOTYET, Texts.word("opt.notyet")));
			}
			case "recruit" -> {
				out.add(opt(PAY, Texts.word("opt.pay", Coins.text(st.price))));
				out.add(opt(TOOMUCH, Texts.word("opt.toomuch")));
			}
			default -> {
				boolean mine = f.hiredBy() != null && f.hiredBy().equals(p.getUUID());
				// A stranded soul may simply come along.
				if (f.stranded() != null && !mine) {
					for (Quest q : s.quests) {
						if (q.type == Quest.Type.RESCUE && q.open() && f.getUUID().equals(q.targetId)) {
							out.add(opt(COMEWITHME, Texts.word("opt.comewithme")));
						}
					}
				}
				// Quest verbs for this giver
				Quest ready = null, pending = null;
				// The first ready and the first pending quest from this giver are kept. A gather
				// quest counts as ready as soon as the inventory holds enough, matching what
				// turnIn accepts.
				for (Quest q : s.quests) {
					if (q.stage == 2 || !f.getUUID().equals(q.giver)) continue;
					boolean isReady = q.stage == 1
							|| (q.type == Quest.Type.GATHER && p.getInventory().countItem(
									BuiltInRegistries.ITEM.get(ResourceLocation.parse(q.item))) >= q.need);
					if (isReady && ready == null) ready = q;
					else if (!isReady && pending == null) pending = q;
				}
				// TURNIN takes priority over PROGRESS, and ABANDON is never shown for a main
				// quest.
				if (ready != null) out.add(opt(TURNIN, Texts.word("opt.turnin")));
				else if (pending != null) {
					out.add(opt(PROGRESS, Texts.word("opt.progress")));
					if (!pending.main) out.add(opt(ABANDON, Texts.word("opt.abandon")));
				}
				for (Quest q : s.quests) {
					if (q.type == Quest.Type.DELIVER && q.open() && letterFor(p, f, q)) {
						out.add(opt(DELIVER, Texts.word("opt.deliver", q.giverName))); break;
					}
				}
				if (mine && f.stranded() == null) {
					out.add(opt(FOLLOW, Texts.word("opt.follow")));
					out.add(opt(GUARD, Texts.word("opt.guard")));
					out.add(opt(DISMISS, Texts.word("opt.dismiss")));
				}
				// For a sworn player at the SEAT step, an officer of the sworn faction shows SEAT
				// under the work label in place of WORK. The officer must be near the seat or
				// unique, unless no seat is set.
				if (s.step == Standing.Step.SEAT && s.oath == f.faction() && officer(f)
						&& (s.seat == null || f.blockPosition().closerThan(s.seat, 96.0) || f.unique()))
					out.add(opt(SEAT, Texts.word("opt.work")));
				else if (!mine && f.stranded() == null && Edition.living()) out.add(opt(WORK, Texts.word("opt.work")));
				if (Trades.trades(f, p)) out.add(opt(TRADE, Texts.word("opt.trade")));
				// Chat buttons appear in this fixed order, whatever order the shuffle in open
				// produced.
				if (st.chat.contains(WHO)) out.add(opt(WHO, Texts.word("opt.who")));
				if (st.chat.contains(HOW)) out.add(opt(HOW, Texts.word("opt.how")));
				if (st.chat.contains(NEWS)) out.add(opt(NEWS, Texts.word("opt.news")));
				for (Faction t : st.topics)
					if (st.chat.contains(OPINION + t.ordinal()))
						out.add(opt(OPINION + t.ordinal(), Texts.word("opt.opinion", Texts.dat(t))));
				if (st.chat.contains(JOKE)) out.add(opt(JOKE, Texts.word("opt.joke")));
				if (Rep.swornTo(f.faction()) && officer(f) && s.oath == null && Edition.living())
					out.add(opt(OATH, Texts.word("opt.oath")));
				if (s.oath == f.faction() && officer(f)) out.add(opt(RENOUNCE, Texts.word("opt.renounce")));
				if (f.hiredBy() == null && s.oath == f.faction() && f.stranded() == null && Edition.living()) out.add(opt(RECRUIT, Texts.word("opt.recruit")));
				// BYE closes every root list and maps to the default branch of choose.
				out.add(opt(BYE, Texts.word("opt.bye")));
			}
		}
		return out;
	}

	private static RemainsNetwork.Option opt(int id, Component label) {
		return new RemainsNetwork.Option(id, label);
	}

	private static void say(ServerPlayer p, Folk f, Component line, Speech.Gesture g, boolean end) {
		// No options are sent when the talk is ending or no state exists for the player.
		State st = STATES.get(p.getUUID());
		List<RemainsNetwork.Option> opts = end || st == null ? List.of() : options(p, f, st);
		Standing s = Social.of(p);
		Component tier = Texts.word("tier", Texts.side(f.faction()), s.tier(f.faction()).text());
		PacketDistributor.sendToPlayer(p, new RemainsNetwork.Talk(
				f.getId(), f.faction().ordinal(), line, tier, opts, end));
		Speech.speak(f, line, g, false);
		// Runs even when end is true; callers that stop the talk, such as the default branch, call
		// stopTalking afterwards.
		f.keepTalking(p);
	}
}

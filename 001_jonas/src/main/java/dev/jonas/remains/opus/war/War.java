package dev.jonas.remains.opus.war;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.RegisterCommandsEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDeathEvent;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Succession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/**
 * Wars between the factions over the places on the {@link WarMap}: turns
 * settled on paper for places near players, raids and liberation fought out
 * in view, and the {@code /opus war} commands.
 */
public final class War {
	private War() {
	}

	public static void register() {
		NeoForge.EVENT_BUS.addListener(War::tick);
		NeoForge.EVENT_BUS.addListener(War::commands);
		NeoForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
			// A dying Folk tagged opus_general whose level is a class_3218 is reported to
			// Generals.
			if (e.getEntity() instanceof Folk f && f.method_5752().contains("opus_general")
					&& f.method_73183() instanceof class_3218 sl)
				Generals.fell(sl, f);
		});
	}

	private static void tick(ServerTickEvent.Post e) {
		MinecraftServer server = e.getServer();
		if (!OpusConfig.WARS.get()) return;
		// The pieces of war that tick fast are cheap and per-loaded-place;
		// the strengths drift only on a turn.
		int t = server.method_3780();
		// The three passes can never land on the same tick. Ticks with t % 40 == 7 all have t % 20
		// == 7, so they never meet the takeover pass at 3. Ticks with t % 100 == 11 all have t %
		// 20 == 11, so they never meet either of the other two.
		if (t % 40 == 7) WarMap.get(server).catchUp(server);
		class_3218 level = server.method_30002();
		WarMap map = WarMap.get(server);
		if (t % 20 == 3) {
			// At most one pending takeover is applied per pass.
			for (WarMap.Hold h : map.holds())
				if (h.pending() && level.method_8393(h.pos.method_10263() >> 4, h.pos.method_10260() >> 4)
						&& Takeover.ready(level, h)) {
					Takeover.apply(level, h);
					map.applied(h);
					// A place that is ready later waits for the next pass, 20 ticks on.
					break;
				}
		}
		if (t % 100 == 11) {
			Armies.watch(level, map);
			raids(level, map);
			liberate(level, map);
		}
		long now = level.method_75260();
		// This is measured against level time, not the tick counter. If time is set back below
		// lastTurn, the difference goes negative and no turn runs until time passes lastTurn
		// again.
		if (now - map.lastTurn < OpusConfig.WAR_TURN.get()) return;
		map.lastTurn = now;
		map.method_80();
		turn(level, map);
	}

	/** A turn, from one overworld, for the holds a player can see; takes count. */
	static int turn(class_3218 level, WarMap map) {
		map.catchUp(level.method_8503());
		class_5819 rnd = level.field_9229;
		int radius = OpusConfig.WAR_RADIUS.get();
		List<WarMap.Hold> live = new ArrayList<>();
		// A place seen by several players joins once, so it grows and is fought over once per
		// turn.
		for (var p : level.method_18456())
			for (WarMap.Hold h : map.within(p.method_24515(), radius))
				if (!live.contains(h)) live.add(h);
		// Runs before step so this turn's fights use the rulers' current state.
		headless(level, map);
		return step(level, map, live, rnd, level.method_75260());
	}

	private static final Map<Faction, String> RULERS = Map.of(
			Faction.BARROW, "lord_barrow", Faction.TUSK, "chief_grukk",
			Faction.ELVES, "elf_queen", Faction.GUILD, "master_voss",
			Faction.DWARVES, "dwarf_king", Faction.ASHEN, "ember_king",
			Faction.VOIDBORN, "high_seer");

	/** Lowers the heart of every side whose ruler is dead, more so while the
	 *  throne stands vacant. */
	static void headless(class_3218 level, WarMap map) {
		// Cleared first so that a side whose ruler no longer counts as dead falls back to the
		// default heart of 1.0.
		map.heart.clear();
		for (var e : RULERS.entrySet()) {
			if (!dev.jonas.remains.opus.living.Uniques.isDead(level,
					net.minecraft.class_2960.method_60655("remains", e.getValue())))
				continue;
			map.heart.put(e.getKey(), Succession.vacant(level, e.getKey()) ? 0.75f : 0.85f);
		}
	}

	/** One turn over a set of places at a time; returns how many changed. Reusable by balance(). */
	static int step(@Nullable class_3218 level, WarMap map,
			List<WarMap.Hold> live, class_5819 rnd, long now) {
		int front = OpusConfig.WAR_FRONT.get();
		// Tempo fades, each tribe reads how the rest stand, the hill builds places.
		map.recent.replaceAll((f, v) -> v * 0.7f);
		map.share.clear();
		java.util.Map<Faction, Integer> built = new java.util.EnumMap<>(Faction.class),
				held = new java.util.EnumMap<>(Faction.class);
		// Seats are left out. 'built' counts the places each side founded, while 'held' counts the
		// places each side owns, taken ones included, so share can exceed 1. A side that founded
		// nothing here gets no entry and is read as 1.
		for (var h : live) if (!h.seat) {
			built.merge(h.founder, 1, Integer::sum);
			if (!h.empty) held.merge(h.owner, 1, Integer::sum);
		}
		for (var e : built.entrySet())
			map.share.put(e.getKey(), (float) held.getOrDefault(e.getKey(), 0) / e.getValue());
		for (var h : live)
			h.strength = Math.min(100, h.strength + (h.seat ? 15 : h.owner == h.founder ? 8 : 5));
		map.now = now;
		Generals.turn(map, rnd, now);
		int takes = 0, most = OpusConfig.WAR_TAKES.get();
		List<WarMap.Hold> order = new ArrayList<>(live);
		// The cap on takes is met in this order. Shuffling keeps the same places from always being
		// fought over first.
		Collections.shuffle(order, new java.util.Random(rnd.method_43055()));
		for (var target : order) {
			if (takes >= most) break;
			if (target.seat) continue;
			if (target.empty) {
				// An empty place is resettled by its founders on about one turn in five, at
				// strength 40. This does not count toward the cap on takes.
				if (rnd.method_43057() < 0.2f) {
					map.take(target, target.founder, now);
					target.strength = 40;
				}
				continue;
			}
			// At most one attacker acts on a target per turn. An attacker whose roll fails is
			// passed over, and the first whose roll succeeds ends the loop whatever follows.
			for (var from : map.within(target.pos, front)) {
				if (from == target || !attacks(from.owner, target)) continue;
				// Retaking a place you founded, or attacking one whose founder you are not hostile
				// to, uses 2.0 instead of conquest(). Example: Barrow at strength 100 against a
				// hostile-founded place gives 0.1 * 0.9 * 0.6 = 0.054; retaking its own place
				// gives 0.18. A recent value of 1 divides the chance by 1.6.
				double chance = 0.1 * from.strength / 100.0
						* zeal(from.owner) * (from.seat ? 1.5 : 1.0)
						* (from.owner != target.founder && from.owner.hostile(target.founder)
								? conquest(from.owner) : 2.0)
						/ (1.0 + 0.6 * map.recent.getOrDefault(from.owner, 0f))
						* (Generals.leads(map, from.owner) ? 1.5 : 1.0);
				if (rnd.method_43058() >= chance) continue;
				// When an army marches, the paper fight is dropped and the outcome is left to the
				// army. The break means no other attacker tries this target this turn. In
				// balance() level is null, so armies never march there.
				if (level != null && Armies.seen(level, from, target)
						&& Armies.march(level, map, from, target)) break;
				if (fight(map, from, target, rnd)) {
					// Bandits raze what they win unless configured to hold it.
					win(map, from.owner, target, now);
					takes++;
					break; // one fight a place per turn
				}
				map.repel(target, from.owner, now);
				Generals.risk(map, from.owner, rnd, now);
				break;
			}
		}
		return takes;
	}

	/** A side wins a place. Bandits destroy what they take unless policy spares it;
	 *  a side that is not hostile to the founders hands the place back to them. */
	static void win(WarMap map, Faction side, WarMap.Hold target, long now) {
		// A side keeps what it wins if it founded the place, is hostile to the founders, or the
		// founders are Bandits. Otherwise the place goes back to its founders.
		if (side == Faction.BANDIT && !OpusConfig.WAR_BANDITS.get()) map.raze(target, now);
		else if (side == target.founder || side.hostile(target.founder) || target.founder == Faction.BANDIT)
			map.take(target, side, now);
		else map.take(target, target.founder, now);
	}

	// How readily a side attacks places whose founders it is hostile to.
	private static double conquest(Faction f) {
		return switch (f) {
			case TUSK, BANDIT -> 1.0;
			case BARROW -> 0.6;
			default -> 0.3;
		};
	}

	// How often a side goes to war at all; sides with 0 never start a fight.
	private static double zeal(Faction f) {
		return switch (f) {
			case TUSK -> 0.9;
			case BANDIT -> 0.6;
			case BARROW -> 0.9;
			case ELVES, DWARVES -> 0.9;
			default -> 0.0;
		};
	}

	// Raids near players: a taking shown, not instant. Whether the place holds
	// is decided when the raid begins, from the balance of strengths and morale.
	private static final java.util.Map<Long, Raid> RAIDED = new java.util.HashMap<>();
	/** Last place changed by a command: the target of {@code /opus war tp last}. */
	@Nullable
	private static WarMap.Hold last;

	private record Raid(Faction side, double odds, boolean holds) {}

	/** The odds that a place holds against a side, as the war sees it. */
	static double odds(WarMap map, Faction side, WarMap.Hold h) {
		int sum = 0, n = 0;
		for (var o : map.within(h.pos, 600)) {
			if (o.owner != side || o.empty) continue;
			sum += o.strength;
			n++;
		}
		// The attack is the mean strength of the side's non-empty places within 600, or 40 if it
		// has none. Example with heart 1 and drive 1: a mean of 60 at zeal 0.9 gives 54. Against a
		// defence of 50 with no multipliers, the odds are 50 / 104, about 0.48.
		double atk = (n == 0 ? 40 : (double) sum / n)
				* map.heart.getOrDefault(side, 1.0f) * Math.max(0.6, zeal(side))
				* Generals.drive(map, side, map.now)
				/ (1.0 + 0.6 * map.recent.getOrDefault(side, 0f));
		double help = 0;
		for (var o : map.within(h.pos, 400))
			if (o != h && !o.empty && o.owner != Faction.BANDIT && !o.owner.hostile(h.owner)
					&& o.owner.hostile(side))
				help += o.strength * (o.seat ? 0.35 : 0.2);
		// This local 'last' shadows the static field 'last'. Here it is the defender's multiplier:
		// share 0.25 gives 1 + 2.5 * 0.75 = 2.875, and share 1 or more gives 1.0.
		double last = 1.0 + 2.5 * Math.max(0f, 1f - map.share.getOrDefault(h.owner, 1f));
		double def = (h.strength + Math.min(35, help)) * walls(h.kind) * last * guards(h)
				* (1f + map.heart.getOrDefault(h.owner, 1.0f)) / 2.0;
		return def / (atk + def);
	}

	/** Where a raid by {@code role} should ride: {@code proposed}, unless the
	 *  place there is not worth raiding; then the nearest place within 600 of
	 *  {@code from} that is, or null if there is none. */
	@Nullable
	public static class_2338 raidTarget(class_3218 level, class_2960 role, class_2338 from, class_2338 proposed) {
		if (!OpusConfig.WARS.get()) return proposed;
		dev.jonas.remains.opus.living.Role r = dev.jonas.remains.opus.living.Roles.get(role);
		if (r == null) return proposed;
		Faction side = r.faction();
		WarMap map = WarMap.get(level.method_8503());
		long now = level.method_75260();
		// A takenAt of 0 means the place was never taken.
		java.util.function.Predicate<WarMap.Hold> worth = h -> !h.seat && !h.empty && attacks(side, h)
				// Places taken within the last 72000 ticks are spared, unless
				// their last event was 1.
				&& (h.takenAt == 0 || now - h.takenAt > 72_000L || h.event == 1);
		// The proposal is only replaced when a place within 48 of it is not worth raiding. Null
		// means nothing within 600 is worth riding to.
		WarMap.Hold there = map.nearest(proposed, 48);
		if (there != null && !worth.test(there)) {
			WarMap.Hold best = null;
			for (var h : map.within(from, 600))
				if (worth.test(h) && (best == null
						|| h.pos.method_10262(from) < best.pos.method_10262(from)))
					best = h;
			RemainsMod.LOG.info("war: {} raiders turn from {} at {} to {}", side, there.kind, there.pos,
					best == null ? "nowhere" : best.kind + " at " + best.pos);
			return best == null ? null : best.pos;
		}
		return proposed;
	}

	private static void raids(class_3218 level, WarMap map) {
		map.now = level.method_75260();
		java.util.Set<Long> seen = new java.util.HashSet<>();
		for (var p : level.method_18456()) {
			for (WarMap.Hold h : map.within(p.method_24515(), 192)) {
				// Places already taken on paper and waiting to be shown are left to the takeover
				// pass. 'seen' stops a place near two players from being handled twice.
				if (h.seat || h.empty || h.pending() || !seen.add(h.pos.method_10063())) continue;
				if (!Takeover.loaded(level, h)) continue;
				int r = Takeover.reach(h.kind);
				// The raider box reaches r + 12 out and 16 up and down; the defenders' box below
				// reaches r + 6 out and 24 up and down.
				List<Folk> raiders = level.method_8390(Folk.class,
						new class_238(h.pos).method_1009(r + 12, 16, r + 12),
						f -> f.method_5805() && raider(f, h, r));
				if (raiders.isEmpty()) {
					// No raiders left: a raid under way counts as beaten off.
					Raid r0 = RAIDED.remove(h.pos.method_10063());
					if (r0 != null) {
						map.repel(h, r0.side(), level.method_75260());
						h.quiet = true;
					}
					continue;
				}
				List<Folk> home = level.method_8390(Folk.class,
						new class_238(h.pos).method_1009(r + 6, 24, r + 6),
						f -> f.method_5805() && !f.roamer() && !f.captive()
								&& f.roleData() != null && f.roleData().faction() == h.owner);
				// raider() only admits folk with roleData, so the first raider's side is always
				// set.
				Faction against = raiders.get(0).roleData().faction();
				if (!RAIDED.containsKey(h.pos.method_10063())) {
					double power = 0, threat = 0;
					for (Folk f : home) power += fighter(f);
					for (Folk f : raiders) threat += fighter(f);
					// This is the defenders' share of fighting power, with walls applied. The 0.01
					// keeps the denominator above zero. Example: power 3 at a dwarf_hold gives
					// 4.5; against threat 3 that is 4.5 / 7.51, about 0.60. The map's odds then
					// count for 35% and this count for 65%.
					double real = power * walls(h.kind) / (power * walls(h.kind) + threat + 0.01);
					double odds = 0.35 * odds(map, against, h) + 0.65 * real;
					// Holding or falling is rolled once, when the raid is first seen. Later passes
					// read the stored Raid and never reroll it.
					RAIDED.put(h.pos.method_10063(), new Raid(against, odds,
							level.field_9229.method_43058() < odds));
					// A distant place calls on its friends; one far from all of
					// them stands alone as before.
					reinforce(level, map, h, r, against, odds);
					RemainsMod.LOG.info("war: {} raid {} at {}, odds of holding {}, {}", against, h.kind,
							h.pos, String.format("%.2f", odds),
							RAIDED.get(h.pos.method_10063()).holds() ? "it will hold" : "it will fall");
				}
				boolean holds = RAIDED.get(h.pos.method_10063()).holds();
				// The defenders are strengthened, more so if the place is to hold;
				// then the raiders are also weakened.
				for (Folk f : home) {
					// These last 120 ticks and are renewed on every 100-tick pass, so they never
					// lapse while the raid goes on. The amplifier is higher when the place is to
					// hold.
					f.method_6092(new class_1293(V11.effect(class_1294.field_5907), 120, holds ? 2 : 0, true, false));
					f.method_6092(new class_1293(V11.effect(class_1294.field_5924), 120, holds ? 1 : 0, true, false));
					if (holds) f.method_6092(new class_1293(V11.effect(class_1294.field_5910), 120, 0, true, false));
				}
				if (holds) for (Folk f : raiders)
					f.method_6092(new class_1293(V11.effect(class_1294.field_5911), 120, 1, true, false));
				// The outcome rolled at the start only decides the buffs. The place still falls
				// once no home folk are left alive in the box, even if holds is true.
				if (!home.isEmpty()) continue; // held for now; the next pass decides again
				// The place fell: the side with the most raiders takes it and
				// its own settle in.
				java.util.Map<Faction, Integer> sides = new java.util.EnumMap<>(Faction.class);
				for (Folk f : raiders) sides.merge(f.roleData().faction(), 1, Integer::sum);
				Faction side = java.util.Collections.max(sides.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
				win(map, side, h, level.method_75260());
				// This hold fell to a visible battle.
				h.quiet = true;
				// Raiders only settle in when event is 0.
				if (h.event == 0)
					for (Folk f : raiders)
						if (f.roleData().faction() == side) f.settleHome(h.pos, r);
				RAIDED.remove(h.pos.method_10063());
				RemainsMod.LOG.info("war: {} took {} at {} in front of a player", side, h.kind, h.pos);
			}
		}
	}

	private static boolean raider(Folk f, WarMap.Hold h, int r) {
		if (f.roleData() == null || f.captive()) return false;
		Faction side = f.roleData().faction();
		if (side == h.owner || !attacks(side, h)) return false;
		// Only the ones come to raid: roamers, and folk who belong elsewhere.
		return f.roamer() || f.home() == null
				|| f.home().method_10262(h.pos) > (double) (r * 2) * (r * 2);
	}

	/** The nearest friendly place within 400 blocks sends up to four folk to
	 *  help {@code h}, spawned at its edge on that place's side and out of
	 *  sight of players; how many grows with the friends' strength and the
	 *  odds of holding. */
	private static void reinforce(class_3218 level, WarMap map, WarMap.Hold h, int r,
			Faction against, double odds) {
		double help = 0;
		WarMap.Hold from = null;
		for (var o : map.within(h.pos, 400)) {
			if (o == h || o.empty || o.owner.hostile(h.owner) || !o.owner.hostile(against)
					|| o.owner == Faction.BANDIT) continue;
			help += o.strength * (o.seat ? 0.35 : 0.2);
			if (from == null || o.pos.method_10262(h.pos) < from.pos.method_10262(h.pos))
				from = o;
		}
		// Example: help 40 at odds 0.75 gives round(2 + 1) = 3. Help 20 at odds 0.25 gives 0, so
		// no one is sent. The result is clamped to between 0 and 4.
		int n = (int) Math.max(0, Math.min(4, Math.round(help / 20 + (odds - 0.5) * 4)));
		if (n <= 0 || from == null) return;
		double dx = from.pos.method_10263() - h.pos.method_10263();
		double dz = from.pos.method_10260() - h.pos.method_10260();
		// At least 1, so a friend at the same x and z does not divide by zero; the edge is then
		// the place's own centre.
		double len = Math.max(1, Math.sqrt(dx * dx + dz * dz));
		// This is r + 10 blocks out from the centre, toward the friend. Example: r 20 with the
		// friend due east puts the edge 30 blocks east.
		class_2338 edge = h.pos.method_10069((int) (dx / len * (r + 10)), 0, (int) (dz / len * (r + 10)));
		for (var p : level.method_18456())
			if (p.method_24515().method_10262(edge) < 24 * 24) return; // never spawn in sight of a player
		// The Hold is owned by the helping side, so the roles drawn are of the helpers' people.
		List<class_2960> roles = Takeover.garrison(level, new WarMap.Hold(h.pos, "help", from.owner, false), level.field_9229);
		int sent = 0;
		for (class_2960 role : roles) {
			if (sent >= n) break;
			// If no ground is found, that role is skipped, so fewer than n may arrive.
			class_2338 at = Takeover.ground(level, edge, 3, level.field_9229);
			if (at == null) continue;
			Folk f = dev.jonas.remains.opus.living.FolkEggItem.spawn(level, at, role);
			if (f == null) continue;
			f.setHome(h.pos, r);
			sent++;
		}
		RemainsMod.LOG.info("war: {} sent {} to help {} at {}", from.owner, sent, h.kind, h.pos);
	}

	/**
	 * A taken place near a player, with no defenders left in it, is freed:
	 * given back to its founders, and the player is told.
	 */
	private static void liberate(class_3218 level, WarMap map) {
		for (var p : level.method_18456()) {
			WarMap.Hold h = map.nearest(p.method_24515(), 40);
			if (h == null || h.owner == h.founder || h.pending() || h.seat) continue;
			int r = Takeover.reach(h.kind);
			if (p.method_24515().method_10262(h.pos) > (double) (r + 8) * (r + 8)) continue;
			if (!Takeover.loaded(level, h)) continue;
			if (Armies.defenders(level, h, r) > 0) continue;
			map.take(h, h.founder, level.method_75260());
			h.quiet = true; // the freeing was the event
			p.method_7353(net.minecraft.class_2561.method_43469("message.opus.war.freed",
					net.minecraft.class_2561.method_43471("atlas.remains." + h.kind))
							.method_27692(net.minecraft.class_124.field_1065), false);
		}
	}

	// Who attacks whom: the warring sides go after any hostile place, Bandits
	// only small ones.
	static boolean attacks(Faction side, WarMap.Hold target) {
		if (target.empty || target.seat || side == target.owner || !side.hostile(target.owner)) return false;
		return switch (side) {
			case TUSK, BARROW, ELVES, DWARVES -> true;
			case BANDIT -> WarMap.small(target.kind);
			default -> false;
		};
	}

	/**
	 * One fight, settled on paper: whoever has more strength rolled against
	 * more, true when the attacker wins. The dice are there so
	 * that two near-equal sides do not hand places to whoever was asked first.
	 */
	static boolean fight(WarMap map, WarMap.Hold from, WarMap.Hold target, class_5819 rnd) {
		// Each side rolls between 0.6 and 1.4 times its worth. At 100 against 60 the ranges
		// overlap, 60 to 140 against 36 to 84, so the weaker side can still win.
		double atk = from.strength * (0.6 + rnd.method_43058() * 0.8)
				* (from.seat ? 1.3 : 1) * map.heart.getOrDefault(from.owner, 1.0f)
				* Generals.drive(map, from.owner, map.now);
		// Holds within 400 blocks that are friendly to the defender and hostile
		// to the attacker lend the defender part of their strength.
		double help = 0;
		for (var h : map.within(target.pos, 400))
			if (h != target && !h.empty && h.owner != Faction.BANDIT && !h.owner.hostile(target.owner)
					&& h.owner.hostile(from.owner))
				help += h.strength * (h.seat ? 0.35 : 0.2);
		// A people that has lost much of what it built defends its last places
		// harder.
		double last = 1.0 + 2.5 * Math.max(0f, 1f - map.share.getOrDefault(target.owner, 1f));
		double def = (target.strength + Math.min(35, help)) * (0.6 + rnd.method_43058() * 0.8)
				* walls(target.kind) * last * guards(target)
				* (1f + map.heart.getOrDefault(target.owner, 1.0f)) / 2.0;
		if (atk > def) {
			// Strength floors at 10. A winner pays 25, while a loser pays 20 and its target 10.
			from.strength = Math.max(10, from.strength - 25);
			target.strength = 35; // whatever walked in holds it loosely
			return true;
		}
		from.strength = Math.max(10, from.strength - 20);
		target.strength = Math.max(10, target.strength - 10);
		return false;
	}

	/**
	 * How well a side guards its places; {@link #walls} does the same for
	 * what a place is built of.
	 */
	static double guards(WarMap.Hold h) {
		return switch (h.owner) {
			case VILLAGE -> 0.55;
			case HERDERS -> 0.7;
			case GUILD -> 0.8;
			default -> 1.0;
		};
	}

	/** What one body is worth in a siege: non-fighters 0.1, fighters by health and damage. */
	static double fighter(Folk f) {
		dev.jonas.remains.opus.living.Role r = f.roleData();
		if (r == null || r.combat() == dev.jonas.remains.opus.living.Role.Combat.NONE) return 0.1;
		// Health times damage, kept between 0.2 and 3.
		double v = Math.max(0.2, Math.min(3.0, r.health() * Math.max(1f, r.damage()) / 100.0));
		// Farmers, traders and herders fight at about a third of their worth.
		switch (r.job()) {
			case FARM, TRADE, HERD -> v *= 0.35;
			default -> {
			}
		}
		// A general counts three times over.
		return v * (f.method_5752().contains("opus_general") ? 3 : 1);
	}

	private static double walls(String kind) {
		return switch (kind) {
			case "dwarf_hold" -> 1.5;
			case "barrow_outpost", "dwarf_mine" -> 1.3;
			case "war_camp" -> 1.35; // palisade
			case "dwarf_forge" -> 1.2;
			default -> 1.0;
		};
	}

	// /opus war: the map made readable, turns for testing, takeovers by hand.
	private static void commands(RegisterCommandsEvent e) {
		e.getDispatcher().register(net.minecraft.class_2170.method_9247("opus")
				.requires(s -> V11.perm(s, 2))
				.then(net.minecraft.class_2170.method_9247("war")
						.then(net.minecraft.class_2170.method_9247("list")
								.executes(c -> list(c.getSource(), 600))
								.then(net.minecraft.class_2170.method_9244("radius",
										com.mojang.brigadier.arguments.IntegerArgumentType.integer(16, 10000))
										.executes(c -> list(c.getSource(),
												com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "radius")))))
						.then(net.minecraft.class_2170.method_9247("take")
								.then(net.minecraft.class_2170.method_9244("side", StringArgumentType.word())
										.suggests((c, b) -> net.minecraft.class_2172.method_9265(sides(), b))
										.executes(c -> take(c.getSource(), StringArgumentType.getString(c, "side")))))
						.then(net.minecraft.class_2170.method_9247("tp")
								.then(net.minecraft.class_2170.method_9244("kind", StringArgumentType.word())
										.suggests((c, b) -> net.minecraft.class_2172.method_9265(WarMap.FOUNDERS.keySet(), b))
										.executes(c -> visit(c.getSource(), StringArgumentType.getString(c, "kind")))))
						.then(net.minecraft.class_2170.method_9247("repel")
								.then(net.minecraft.class_2170.method_9244("side", StringArgumentType.word())
										.suggests((c, b) -> net.minecraft.class_2172.method_9265(sides(), b))
										.executes(c -> event(c.getSource(), StringArgumentType.getString(c, "side"), 1))))
						.then(net.minecraft.class_2170.method_9247("raze")
								.executes(c -> event(c.getSource(), "bandit", 2)))
						.then(net.minecraft.class_2170.method_9247("general")
								.then(net.minecraft.class_2170.method_9244("side", StringArgumentType.word())
										.suggests((c, b) -> net.minecraft.class_2172.method_9265(sides(), b))
										.executes(c -> {
											Faction f = WarMap.faction(StringArgumentType.getString(c, "side"));
											if (f == null || Generals.role(f) == null) return 0;
											WarMap m = WarMap.get(c.getSource().method_9211());
											m.generals.computeIfAbsent(f, k -> new Generals.General()).active = true;
											m.method_80();
											c.getSource().method_9226(() -> net.minecraft.class_2561.method_43470(
													"a general of " + f.method_15434() + " is in the field"), true);
											return 1;
										})))
						.then(net.minecraft.class_2170.method_9247("army")
								.executes(c -> army(c.getSource())))
						.then(net.minecraft.class_2170.method_9247("turn")
								.executes(c -> turns(c.getSource(), 1))
								.then(net.minecraft.class_2170.method_9244("n",
										com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 200))
										.executes(c -> turns(c.getSource(),
												com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(c, "n")))))));
	}

	private static java.util.List<String> sides() {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (Faction f : Faction.values()) out.add(f.method_15434());
		return out;
	}

	private static int list(class_2168 src, int radius) {
		MinecraftServer server = src.method_9211();
		WarMap map = WarMap.get(server);
		map.catchUp(server);
		class_2338 at = class_2338.method_49638(src.method_9222());
		List<WarMap.Hold> near = map.within(at, radius);
		near.sort(java.util.Comparator.comparingDouble(h -> h.pos.method_10262(at)));
		src.method_9226(() -> net.minecraft.class_2561.method_43470(
				near.size() + " places within " + radius), false);
		for (var h : near.subList(0, Math.min(20, near.size()))) {
			src.method_9226(() -> net.minecraft.class_2561.method_43470(
					String.format("%s %d %d %d: %s%s (built by %s, strength %d)%s", h.kind,
							h.pos.method_10263(), h.pos.method_10264(), h.pos.method_10260(),
							h.owner.method_15434(), h.seat ? " [seat]" : "",
							h.founder.method_15434(), h.strength,
							h.pending() ? " - not yet seen" : "")), false);
		}
		return near.size();
	}

	/** {@code what}: 1 to repel, anything else to raze. */
	private static int event(class_2168 src, String side, int what) {
		Faction f = WarMap.faction(side);
		dev.jonas.remains.opus.war.WarMap map = dev.jonas.remains.opus.war.WarMap.get(src.method_9211());
		map.catchUp(src.method_9211()); // settle due takings first
		WarMap.Hold h = map.nearest(class_2338.method_49638(src.method_9222()), 200);
		// Seats are refused here as well.
		if (f == null || h == null || h.seat) {
			src.method_9213(net.minecraft.class_2561.method_43470("no such side, or no place but a seat within 200 blocks"));
			return 0;
		}
		if (what == 1) map.repel(h, f, src.method_9225().method_75260());
		else map.raze(h, src.method_9225().method_75260());
		last = h;
		src.method_9226(() -> net.minecraft.class_2561.method_43470(
				h.kind + " at " + h.pos.method_23854() + (what == 1 ? " beat off " + side : " sacked")), true);
		return 1;
	}

	private static int take(class_2168 src, String side) {
		Faction f = WarMap.faction(side);
		dev.jonas.remains.opus.war.WarMap map = dev.jonas.remains.opus.war.WarMap.get(src.method_9211());
		map.catchUp(src.method_9211());
		WarMap.Hold h = map.nearest(class_2338.method_49638(src.method_9222()), 200);
		if (f == null || h == null) {
			src.method_9213(net.minecraft.class_2561.method_43470(f == null ? "no such side" : "no place within 200 blocks"));
			return 0;
		}
		// A seat never changes hands by command.
		if (h.seat) {
			src.method_9213(net.minecraft.class_2561.method_43470(
					h.kind + " is a ruler's seat: it never falls"));
			return 0;
		}
		map.take(h, f, src.method_9225().method_75260());
		last = h;
		src.method_9226(() -> net.minecraft.class_2561.method_43470(
				h.kind + " at " + h.pos.method_23854() + " now held by " + side
						+ (Takeover.ready(src.method_9225(), h) ? "" : " (changes when its land is loaded)")), true);
		return 1;
	}

	private static int visit(class_2168 src, String kind) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
		net.minecraft.class_3222 p = src.method_9207();
		class_3218 level = src.method_9225();
		class_2338 from = p.method_24515(), at = null;
		WarMap map = WarMap.get(src.method_9211());
		map.catchUp(src.method_9211());
		// Places farther than 3000 blocks are ignored here and fall through to the structure
		// search.
		double best = 3000.0 * 3000.0;
		int extra = 6; // a step back, so you land looking at it, not in it
		// "last": the place last changed by a command, seen from 48 blocks
		// off; any other word starting with "last" lands close to it.
		if (kind.startsWith("last") && last != null) {
			at = last.pos;
			extra = kind.equals("last") ? 48 : 6;
			kind = last.kind;
		} else {
			for (WarMap.Hold h : map.holds())
				if (h.kind.equals(kind) && h.pos.method_10262(from) < best) {
					best = h.pos.method_10262(from);
					at = h.pos;
				}
		}
		if (at == null) { // not on the war map: the nearest generated structure of that kind
			net.minecraft.class_2378<net.minecraft.class_3195> reg = level.method_30349()
					.method_30530(net.minecraft.class_7924.field_41246);
			var holder = reg.method_10223(net.minecraft.class_2960.method_60655("opus", kind));
			if (holder.isPresent()) {
				var hit = dev.jonas.remains.opus.world.Places.nearest(level,
						net.minecraft.class_6885.method_40246(holder.get()), from, 48);
				if (hit != null) at = hit.getFirst();
			}
		}
		if (at == null) {
			src.method_9213(net.minecraft.class_2561.method_43470("no " + kind + " found"));
			return 0;
		}
		// Land diagonally beyond the place's reach, facing its centre.
		int r = dev.jonas.remains.opus.war.Takeover.reach(kind) + extra;
		String k = kind;
		// Lands r blocks out on both x and z, a diagonal from the centre.
		int x = at.method_10263() + r, z = at.method_10260() + r;
		// Load the chunk first, so the surface height can be read.
		level.method_8497(x >> 4, z >> 4);
		// Standing on the surface block: heightmap y plus 1.
		int y = level.method_8624(net.minecraft.class_2902.class_2903.field_13203, x, z);
		// Yaw 0 faces +z. With the place at (-r, -r) from the landing spot this gives atan2(r, -r)
		// = 135 degrees, toward -x and -z. A pitch of 25 looks slightly down.
		float yaw = (float) Math.toDegrees(Math.atan2(-(at.method_10263() - x), at.method_10260() - z));
		V11.teleport(p, level, x + 0.5, y + 1, z + 0.5, yaw, 25f);
		var to = at;
		src.method_9226(() -> net.minecraft.class_2561.method_43470("WARTP " + k + " " + to.method_23854()), false);
		return 1;
	}

	private static int army(class_2168 src) {
		WarMap map = WarMap.get(src.method_9211());
		map.catchUp(src.method_9211());
		WarMap.Hold target = map.nearest(class_2338.method_49638(src.method_9222()), 200), from = null;
		if (target == null || target.seat) {
			src.method_9213(net.minecraft.class_2561.method_43470("no place to attack within 200 blocks"));
			return 0;
		}
		double best = Double.MAX_VALUE;
		// Picks the nearest hold within the front that would attack the target.
		for (var h : map.within(target.pos, OpusConfig.WAR_FRONT.get()))
			if (h != target && attacks(h.owner, target) && h.pos.method_10262(target.pos) < best) {
				best = h.pos.method_10262(target.pos);
				from = h;
			}
		if (from == null) {
			src.method_9213(net.minecraft.class_2561.method_43470("nobody near enough to attack " + target.kind));
			return 0;
		}
		WarMap.Hold f = from;
		boolean ok = Armies.march(src.method_9225(), map, from, target);
		src.method_9226(() -> net.minecraft.class_2561.method_43470(ok
				? "ARMY " + f.owner.method_15434() + " from " + f.kind + " on " + target.kind
				: "no loaded ground on the way for an army"), true);
		return ok ? 1 : 0;
	}

	private static int turns(class_2168 src, int n) {
		WarMap map = WarMap.get(src.method_9211());
		int taken = 0;
		// Each turn also runs catchUp and headless. lastTurn is left alone, so the scheduled turn
		// still comes on time.
		for (int i = 0; i < n; i++) taken += turn(src.method_9211().method_30002(), map);
		int t = taken;
		src.method_9226(() -> net.minecraft.class_2561.method_43470(
				n + " turns of the war: " + t + " places changed hands"), true);
		return taken;
	}

	/**
	 * How big a party should ride out, as a multiplier on its fixed size.
	 * Bandits and caravans grow with the war nearby; a tribe's parties grow
	 * with the strength of its own places, so a tribe that lost what it had
	 * rides out weaker.
	 */
	public static float partyScale(class_3218 level, class_2338 at, String party) {
		if (!OpusConfig.WARS.get()) return 1.0f;
		WarMap map = WarMap.get(level.method_8503());
		List<WarMap.Hold> near = map.within(at, 600);
		if (near.isEmpty()) return 1.0f; // no places nearby
		int taken = 0;
		for (var h : near) if (h.owner != h.founder) taken++;
		// Example: one taken place and one army give 2 / 3. Bandits then ride at 1.67 times size,
		// caravans at 1.33.
		float war = Math.min(1, (taken + map.armies.size()) / 3f);
		// The tribe this party is from, when its name says so.
		Faction side = party.startsWith("barrow") ? Faction.BARROW
				: party.startsWith("tusk") ? Faction.TUSK
				: party.startsWith("elf") ? Faction.ELVES : null;
		if (side != null) {
			int sum = 0, n = 0;
			for (var h : near) if (h.owner == side) { sum += h.strength; n++; }
			// Nowhere of theirs here: a small party. Strong holds here: a full one.
			return n == 0 ? 0.7f : 0.6f + 0.8f * (float) sum / (n * 100f);
		}
		return switch (party) {
			case "bandits" -> 1.0f + war;        // raiders gather for a war on
			case "guild_caravan" -> 1.0f + 0.5f * war;
			default -> 1.0f;
		};
	}

	/**
	 * Something true and nearby to talk about: the nearest place within 600
	 * blocks, but not where you stand, that changed hands lately, and which
	 * way it lies.
	 */
	@Nullable
	public static net.minecraft.class_2561 news(class_3218 level, class_2338 at) {
		if (!OpusConfig.WARS.get()) return null;
		WarMap.Hold best = null;
		double d = 600.0 * 600.0;
		for (var h : WarMap.get(level.method_8503()).within(at, 600))
			if (h.takenAt > 0 && level.method_75260() - h.takenAt < 168_000L
					&& h.pos.method_10262(at) > 40.0 * 40.0 // not where you stand
					&& h.pos.method_10262(at) < d) {
				d = h.pos.method_10262(at);
				best = h;
			}
		if (best == null) return null;
		int dx = best.pos.method_10263() - at.method_10263();
		int dz = best.pos.method_10260() - at.method_10260();
		// Goes by the larger axis, with ties going to north or south; +z is south.
		String dir = Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? "e" : "w") : (dz > 0 ? "s" : "n");
		net.minecraft.class_2561 place = net.minecraft.class_2561.method_43471("atlas.remains." + best.kind);
		net.minecraft.class_2561 way = net.minecraft.class_2561.method_43471("talk.remains.dir." + dir);
		// A place back with its founders is told as freed, any other as taken.
		return best.owner == best.founder
				? net.minecraft.class_2561.method_43469("talk.opus.war.freed", place, way)
				: net.minecraft.class_2561.method_43469("talk.opus.war.taken", place, way,
						net.minecraft.class_2561.method_43471("talk.remains.dat." + best.owner.method_15434()));
	}

	// The map's marks, read off the same ledger the war is run from.

	/**
	 * The place within 40 blocks of {@code x, z} to mark on a map, if it is
	 * not a seat and has changed hands; null off the overworld.
	 */
	@Nullable
	public static WarMap.Hold onMap(class_3218 level, String dim, int x, int z) {
		// Matched against the overworld's id as a string.
		if (!OpusConfig.WARS.get() || !dim.equals(level.method_8503().method_30002()
				.method_27983().method_29177().toString())) return null;
		WarMap.Hold h = WarMap.get(level.method_8503()).nearest(new class_2338(x, 64, z), 40);
		return h == null || h.seat || h.takenAt == 0 ? null : h;
	}

	/** A mark's colour: empty places grey, held ones in their holder's own colour. */
	public static int colour(WarMap.Hold h) {
		// Clears the top byte, leaving 0xRRGGBB.
		return h.empty ? 0x6a6a6a : h.owner.colour & 0x00ffffff;
	}

	public static net.minecraft.class_2561 held(WarMap.Hold h) {
		if (h.empty) return net.minecraft.class_2561.method_43471("gui.opus.war.ruin");
		if (h.owner == h.founder) return net.minecraft.class_2561.method_43471("gui.opus.war.own");
		return net.minecraft.class_2561.method_43469("gui.opus.war.held",
				net.minecraft.class_2561.method_43471("talk.remains.dat." + h.owner.method_15434()));
	}

	/** An army on the map: its side, where it was last seen and where it marches. */
	public record ArmyMark(Faction side, class_2338 at, class_2338 to) {
		public net.minecraft.class_2561 label() {
			return net.minecraft.class_2561.method_43469("gui.opus.war.army",
					net.minecraft.class_2561.method_43471("talk.remains.party.war_" + side.method_15434()));
		}
	}

	/**
	 * The armies last seen within {@code reach} of {@code at}; none off the
	 * overworld.
	 */
	public static java.util.List<ArmyMark> armies(class_3218 level, class_2338 at, int reach) {
		java.util.List<ArmyMark> out = new java.util.ArrayList<>();
		// The overworld is matched by identity, not by name.
		if (!OpusConfig.WARS.get() || level != level.method_8503().method_30002()) return out;
		for (var a : WarMap.get(level.method_8503()).armies)
			if (a.lastSeen.method_10262(at) < (double) reach * reach)
				out.add(new ArmyMark(a.side, a.lastSeen, a.target));
		return out;
	}

	/**
	 * The owner of the nearest place within {@code reach}, or null if there is none.
	 */
	@Nullable
	public static Faction holder(class_3218 level, class_2338 at, int reach) {
		WarMap.Hold h = WarMap.get(level.method_8503()).nearest(at, reach);
		return h == null ? null : h.owner;
	}

	/** Checks the war rules on an in-memory map; null if all pass, else what went wrong. */
	public static String selfCheck(class_5819 rnd) {
		WarMap m = new WarMap();
		WarMap.Hold keep = m.add(new class_2338(0, 64, 0), "barrow_keep");
		WarMap.Hold camp = m.add(new class_2338(200, 64, 0), "war_camp");
		WarMap.Hold hamlet = m.add(new class_2338(100, 64, 100), "farm_hamlet");
		WarMap.Hold hold = m.add(new class_2338(-200, 64, 0), "dwarf_hold");
		m.take(keep, Faction.TUSK, 1);
		// A seat handed to another side by take must keep its owner and not become pending.
		if (keep.owner != Faction.BARROW || keep.pending()) return "a seat fell";
		if (attacks(Faction.BANDIT, hold)) return "bandits went after a dwarf hold";
		// The Tusk go after hamlets; the Guild leaves them alone.
		if (!attacks(Faction.TUSK, hamlet)) return "the Tusk left a hamlet alone";
		if (attacks(Faction.GUILD, hamlet)) return "the Guild attacked a hamlet";
		m.take(hamlet, Faction.TUSK, 10);
		if (!hamlet.pending() || hamlet.loser != Faction.VILLAGE) return "a taken hamlet did not wait to be shown";
		m.applied(hamlet);
		// Taken back by its founders, the hamlet is theirs again.
		m.take(hamlet, Faction.VILLAGE, 20);
		if (hamlet.loser != Faction.TUSK || hamlet.owner != hamlet.founder) return "the hamlet was not given back";
		if (!(Takeover.race(Faction.DWARVES) == dev.jonas.remains.Race.DWARF
				&& Takeover.race(Faction.TUSK) == dev.jonas.remains.Race.ORC))
			return "the dead are of the wrong people";
		if (Takeover.stage(0) != dev.jonas.remains.CorpseStage.FRESH
				|| Takeover.stage(480_000) != dev.jonas.remains.CorpseStage.BONES)
			return "the dead are not as old as the fight";
		// A seat never falls, however often it loses.
		for (int i = 0; i < 50; i++) {
			// Reset every round so each of the 50 fights starts from full strength.
			camp.strength = 100;
			if (fight(m, camp, keep, rnd)) m.take(keep, camp.owner, 30 + i);
		}
		return keep.owner == Faction.BARROW ? null : "a seat fell to fighting";
	}

	/**
	 * Many turns over a made-up field of places, all run by the same {@link
	 * #step} as the world. Returns the tally and, if a side ended with too
	 * much or too little, what went wrong (null otherwise).
	 */
	public static String[] balance(long seed, int turns) { return balance(seed, turns, null); }

	public static String[] balance(long seed, int turns, @Nullable Faction headless) {
		class_5819 rnd = class_5819.method_43049(seed);
		WarMap m = new WarMap();
		String[] kinds = {"farm_hamlet", "farm_hamlet", "farm_hamlet", "farm_hamlet",
				"lumber_camp", "lumber_camp", "trading_post", "trading_post",
				"barrow_outpost", "barrow_outpost", "war_camp", "war_camp", "war_camp",
				"elf_camp", "elf_camp", "elf_shrine", "herder_camp",
				"dwarf_hold", "dwarf_forge", "dwarf_mine", "bandit_hideout"};
		int n = 12;
		for (int x = 0; x < n; x++) for (int z = 0; z < n; z++) {
			String kind = kinds[rnd.method_43048(kinds.length)];
			if (x == 2 && z == 2) kind = "barrow_keep";
			if (x == 9 && z == 9) kind = "tusk_stronghold";
			if (x == 2 && z == 9) kind = "elf_grove";
			if (x == 9 && z == 2) kind = "guild_hall";
			// Laid out as a 12 by 12 grid, 260 apart with up to 59 blocks of jitter, with the four
			// seats at the corners of the inner square.
			m.add(new class_2338(x * 260 + rnd.method_43048(60), 64, z * 260 + rnd.method_43048(60)), kind);
		}
		List<WarMap.Hold> all = m.holds();
		// step never clears heart, so this lowered morale lasts every turn.
		if (headless != null) m.heart.put(headless, 0.75f); // as far as the headless rule runs
		Map<Faction, Integer> before = count(all);
		for (int t = 0; t < turns; t++) {
			step(null, m, all, rnd, 1000L + t * 72_000L);
			// No player to watch: a world with no one on it settles what it
			// decided this turn now, so the next one fights from where this one
			// left off instead of from where it stood when it began.
			for (var h : all) h.applied = h.takenAt;
		}
		Map<Faction, Integer> after = count(all);
		int places = 0, empty = 0;
		for (var h : all) if (!h.seat) { places++; if (h.empty) empty++; }
		// With a headless side only that side is checked, and it must lose
		// ground; otherwise every side must keep roughly its share.
		String wrong = null;
		for (Faction f : new Faction[]{Faction.BARROW, Faction.TUSK, Faction.ELVES, Faction.DWARVES}) {
			int b = before.getOrDefault(f, 0), a = after.getOrDefault(f, 0);
			// Example with 10 places at the start: a headless side must end with 3 to 9, and any
			// other side with 4 to 20.
			if (headless != null ? f == headless && b > 0 && (a < b * 0.25 || a >= b)
					: b > 0 && (a < b * 0.4 || a > b * 2))
				wrong = f.method_15434() + " went from " + b + " to " + a;
		}
		return new String[]{"before " + before + " after " + after + " empty " + empty, wrong};
	}

	private static Map<Faction, Integer> count(List<WarMap.Hold> all) {
		Map<Faction, Integer> c = new EnumMap<>(Faction.class);
		// Seats and empty places are not counted.
		for (var h : all) if (!h.seat && !h.empty) c.merge(h.owner, 1, Integer::sum);
		return c;
	}
}

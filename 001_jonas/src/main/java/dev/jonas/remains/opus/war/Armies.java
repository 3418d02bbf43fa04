package dev.jonas.remains.opus.war;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.Mounts;
import dev.jonas.remains.opus.world.Routes;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * Marching armies: a handful of roaming folk, some of them mounted, sent from one hold against
 * another. While a player is near the road the march is walked out; otherwise it is settled on the
 * war map.
 */
final class Armies {
	/**
	 * In blocks, measured flat from the road between two holds.
	 */
	static final int SEEN = 256;
	static final int MOST = 2;
	static final long LONGEST = 48_000L;      // two in-game days of marching, then judgement

	private Armies() {
	}

	/** One march in the saved data: who goes, from where, to where, who is still walking. */
	static final class Army {
		final Faction side;
		final class_2338 from;
		final class_2338 target;
		final long started;
		final List<UUID> members = new ArrayList<>();
		boolean arrived;
		class_2338 lastSeen;             // last known position of the march

		Army(Faction side, class_2338 from, class_2338 target, long started) {
			this.side = side;
			this.from = from;
			this.target = target;
			this.started = started;
			this.lastSeen = from;
		}

		class_2487 save() {
			class_2487 c = new class_2487();
			c.method_10582("Side", side.method_15434());
			c.method_10544("From", from.method_10063());
			c.method_10544("Target", target.method_10063());
			c.method_10544("Started", started);
			c.method_10556("Arrived", arrived);
			c.method_10544("LastSeen", lastSeen.method_10063());
			class_2499 l = new class_2499();
			for (UUID u : members) {
				l.add(Nbt.uuid(u));
			}
			c.method_10566("Members", l);
			return c;
		}

		static @Nullable Army load(class_2487 c) {
			Faction side = WarMap.faction(c.method_68564("Side", ""));
			if (side == null) {
				return null;
			}
			Army a = new Army(side, class_2338.method_10092(c.method_68080("From", 0L)),
					class_2338.method_10092(c.method_68080("Target", 0L)), c.method_68080("Started", 0L));
			a.arrived = c.method_68566("Arrived", false);
			if (c.method_10545("LastSeen")) {
				a.lastSeen = class_2338.method_10092(c.method_68080("LastSeen", 0L));
			}
			for (class_2520 t : c.method_68569("Members")) {
				a.members.add(Nbt.uuid(t));
			}
			return a;
		}
	}

	/** Is the road between these two holds under a player's eyes? False when armies are off. */
	static boolean seen(class_3218 level, WarMap.Hold from, WarMap.Hold target) {
		if (!OpusConfig.WAR_ARMIES.get()) {
			return false;
		}
		for (class_3222 p : level.method_18456()) {
			if (!p.method_7325() && near(p.method_24515(), from.pos, target.pos, SEEN)) {
				return true;
			}
		}
		return false;
	}

	static boolean near(class_2338 p, class_2338 a, class_2338 b, int d) {
		double ax = a.method_10263();
		double az = a.method_10260();
		double bx = b.method_10263() - ax;
		double bz = b.method_10260() - az;
		double px = p.method_10263() - ax;
		double pz = p.method_10260() - az;
		double len = bx * bx + bz * bz;
		// Projects the player onto the road and clamps to its ends; when both holds share a spot,
		// the distance is taken from that spot.
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + pz * bz) / len));
		double dx = px - t * bx;
		double dz = pz - t * bz;
		// Compared squared, so SEEN 256 becomes 65536.
		return dx * dx + dz * dz <= (double) d * d;
	}

	/**
	 * Raise the host and send it. False when the most armies already march, when no starting
	 * ground is found, or when nobody could be raised.
	 */
	static boolean march(class_3218 level, WarMap map, WarMap.Hold from, WarMap.Hold target) {
		if (map.armies.size() >= MOST) {
			return false;
		}
		class_2338 start = start(level, from.pos, target.pos);
		if (start == null) {
			return false;
		}
		class_5819 rnd = level.field_9229;
		boolean general = Generals.leads(map, from.owner) && Generals.role(from.owner) != null;
		// Strength scales the host between 4 and the configured size, e.g. size 12 at strength 50
		// gives 4 + round(8 * 0.5) = 8.
		int size = general ? OpusConfig.WAR_ARMY_SIZE.get()
				: 4 + Math.round((OpusConfig.WAR_ARMY_SIZE.get() - 4) * from.strength / 100f);
		String[] roles = roles(from.owner);
		if (general) {
			roles = roles.clone();
			roles[0] = Generals.role(from.owner);
		}
		if (roles.length == 0) {
			return false;   // this faction has no host to send
		}
		Army army = new Army(from.owner, from.pos, target.pos, level.method_75260());
		army.lastSeen = start;
		String party = "war_" + from.owner.method_15434();
		Folk lead = null;
		for (int i = 0; i < size; i++) {
			// The first marcher stands on the start; the rest scatter up to 3 blocks each way and
			// fall back to the start when no open spot is found.
			class_2338 at = i == 0 ? start : open(level, start.method_10069(
					rnd.method_43048(7) - 3, 0, rnd.method_43048(7) - 3));
			// Only the first marcher takes the leader role; later ones draw from the common file.
			String role = roles[i == 0 ? 0 : 1 + rnd.method_43048(roles.length - 1)];
			Folk f = FolkEggItem.spawn(level, at == null ? start : at, class_2960.method_60655("remains", role));
			if (f == null) {
				continue;
			}
			f.setRoamer(party, target.pos);
			// If the first spawn fails, the next folk that spawns leads even though it carries a
			// common role.
			if (lead == null) {
				lead = f;
				if (general) {
					Generals.lead(map, from.owner, f);
				}
			} else {
				f.setLeader(lead.method_5667());
			}
			f.refreshGoals();
			if (rnd.method_43057() < mounted(from.owner)) {
				Mounts.mount(level, f);
			}
			army.members.add(f.method_5667());
		}
		// A march with no one raised is not recorded.
		if (army.members.isEmpty()) {
			return false;
		}
		map.armies.add(army);
		map.method_80();
		RemainsMod.LOG.info("war: an army of {} ({}) marches from {} on {} at {}",
				army.members.size(), from.owner, start, target.kind, target.pos);
		return true;
	}

	/** The march's host: the leader first, then the common file. */
	private static String[] roles(Faction f) {
		return switch (f) {
			case BARROW -> new String[] {
					"barrow_commander", "barrow_soldier", "barrow_soldier", "barrow_archer", "barrow_knight"};
			case TUSK -> new String[] {
					"tusk_warlord", "tusk_raider", "tusk_raider", "tusk_warrior", "tusk_hunter", "tusk_shaman"};
			case ELVES -> new String[] {"elf_warden", "elf_ranger", "elf_ranger", "elf_druid"};
			case DWARVES -> new String[] {"dwarf_thane", "dwarf_warrior", "dwarf_warrior", "dwarf_ironbreaker",
					"dwarf_runesmith"};
			case BANDIT -> new String[] {"bandit", "bandit", "bandit_archer"};
			default -> new String[0];
		};
	}

	/** Chance that a marcher rides. */
	private static float mounted(Faction f) {
		return switch (f) {
			case BARROW -> 0.25f;
			case TUSK -> 0.30f;
			case BANDIT -> 0.40f;
			default -> 0f;
		};
	}

	/**
	 * Where the army sets out: the first loaded spot along the route, out of players' sight and at
	 * least 40 blocks short of the target, with standing room over dry ground.
	 */
	private static @Nullable class_2338 start(class_3218 level, class_2338 from, class_2338 to) {
		List<class_2338> way = Routes.route(level, from, to);
		if (way == null || way.isEmpty()) {
			way = List.of(from, to);
		}
		List<class_2338> steps = new ArrayList<>();
		for (int i = 0; i + 1 < way.size(); i++) {
			class_2338 a = way.get(i);
			class_2338 b = way.get(i + 1);
			// Each leg is cut into steps about 8 blocks apart, e.g. a 40-block leg gives 5 steps;
			// height is left at 0 and found later from the heightmap.
			int n = Math.max(1, (int) (Math.sqrt(a.method_10262(b)) / 8));
			for (int k = 0; k < n; k++) {
				steps.add(new class_2338(a.method_10263() + (b.method_10263() - a.method_10263()) * k / n, 0,
						a.method_10260() + (b.method_10260() - a.method_10260()) * k / n));
			}
		}
		steps.add(to);
		for (class_2338 s : steps) {
			// 1600 is 40 squared; steps run toward the target, so the search stops at the first
			// step this close.
			if (s.method_33096(0).method_10262(to.method_33096(0)) < 1600) {
				break;          // too close to the target
			}
			if (!level.method_22340(s)) {
				continue;
			}
			boolean watched = false;
			for (class_3222 p : level.method_18456()) {
				// The player's height is set to 0 to match the steps, so 4096 is 64 blocks
				// measured flat.
				if (p.method_24515().method_33096(0).method_10262(s) < 4096) {
					watched = true;
				}
			}
			if (watched) {
				continue;
			}
			class_2338 g = open(level, level.method_8598(class_2902.class_2903.field_13203, s));
			// The block below must hold no fluid, so the host never starts on water.
			if (g != null && level.method_8316(g.method_10074()).method_15769()) {
				return g;
			}
		}
		return null;
	}

	/** The first spot going up, within 14 blocks, where two blocks stand clear. */
	private static @Nullable class_2338 open(class_3218 level, class_2338 p) {
		for (int i = 0; i < 14; i++, p = p.method_10084()) {
			if (level.method_8320(p).method_26220(level, p).method_1110()
					&& level.method_8320(p.method_10084()).method_26220(level, p.method_10084()).method_1110()) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Tracks each march: ends it when beaten or when it took an undefended hold, and settles it on
	 * the map once no player is near, its ground is unloaded, or it has marched too long.
	 */
	static void watch(class_3218 level, WarMap map) {
		// Iterates a copy because end() removes from the live list.
		for (Army a : new ArrayList<>(map.armies)) {
			WarMap.Hold target = map.at(a.target);
			WarMap.Hold from = map.at(a.from);
			List<Folk> alive = new ArrayList<>();
			for (UUID u : a.members) {
				if (level.method_66347(u) instanceof Folk f && f.method_5805()) {
					alive.add(f);
				}
			}
			if (!alive.isEmpty()) {
				// The first living member stands for the whole march.
				a.lastSeen = alive.get(0).method_24515();
				map.method_80();
			}
			// Counts as unloaded only when nobody answers and the last known chunk is not loaded;
			// nobody answering on loaded ground means the host died.
			boolean unloaded = alive.isEmpty()
					&& (!level.method_22340(a.lastSeen) || !level.method_37116(
							class_1923.method_37232(a.lastSeen)));
			if (target == null || from == null) {
				end(map, a);
				continue;
			}
			int reach = Takeover.reach(target.kind);
			boolean there = false;
			for (Folk f : alive) {
				// With a reach of 16, any marcher within 24 blocks counts as there.
				if (f.method_24515().method_10262(target.pos) < (double) (reach + 8) * (reach + 8)) {
					there = true;
				}
			}
			if (there) {
				a.arrived = true;
			}
			long age = level.method_75260() - a.started;
			// The host died on the road while its ground was loaded
			if (alive.isEmpty() && !unloaded) {
				from.strength = Math.max(10, from.strength - 25);
				RemainsMod.LOG.info("war: the {} army against {} is beaten", a.side, target.kind);
				end(map, a);
			// Took it without a fight: no defenders left and the army settles in
			} else if (a.arrived && defenders(level, target, reach) == 0 && !alive.isEmpty()) {
				War.win(map, a.side, target, level.method_75260());
				target.quiet = true;
				for (Folk f : alive) {
					f.settleHome(target.pos, reach);
				}
				a.members.clear();
				RemainsMod.LOG.info("war: {} took {} at {} in the open", a.side, target.kind, target.pos);
				end(map, a);
			// Still on the road under a player's eyes, and not yet too long
			} else if (!unloaded && anyoneNear(level, a) && age <= LONGEST) {
				// wait under the eyes
			// Nobody watches, its ground is unloaded, or too long passed: the map decides
			} else {
				// Strength shrinks by the share still alive, e.g. 60 with 3 of 6 alive gives 30;
				// with none alive it falls to the floor of 10.
				from.strength = Math.max(10, from.strength * Math.max(1, alive.size()) / Math.max(1, a.members.size()));
				// The map fights only against a hold the army does not already own and is allowed
				// to attack.
				if (target.owner != a.side && War.attacks(a.side, target)) {
					if (War.fight(map, from, target, level.field_9229)) {
						War.win(map, a.side, target, level.method_75260());
					} else {
						map.repel(target, a.side, level.method_75260());
					}
				}
				for (Folk f : alive) {
					f.method_31472();
				}
				end(map, a);
			}
		}
	}

	private static boolean anyoneNear(class_3218 level, Army a) {
		for (class_3222 p : level.method_18456()) {
			if (near(p.method_24515(), a.from, a.target, SEEN)) {
				return true;
			}
		}
		return false;
	}

	/** How many of the holder's own settled folk stand at home. */
	static int defenders(class_3218 level, WarMap.Hold h, int reach) {
		// Searches reach + 6 blocks to each side and 24 blocks up and down around the hold.
		return level.method_8390(Folk.class, new class_238(h.pos).method_1009(
				reach + 6, 24.0, reach + 6),
				f -> f.method_5805() && !f.roamer() && !f.captive() && f.roleData() != null
						&& f.roleData().faction() == h.owner).size();
	}

	private static void end(WarMap map, Army a) {
		map.armies.remove(a);
		map.method_80();
	}
}

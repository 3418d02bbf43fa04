package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Texts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Seats left open by dead rulers. Once the mourning time has passed and the seat is loaded,
 * an heir of the court (or a newly spawned one) takes the seat as regent, and the ruler's
 * killer loses standing with the faction.
 */
public final class Succession extends class_18 {
	private static final String REGENT = "opus_regent";

	/** The mourning time in ticks, from the configured days. */
	private static long waitTicks() {
		ModConfigSpec.IntValue c = OpusConfig.SUCCESSION_DAYS;
		// One day is 24000 ticks, so 3 days wait 72000 ticks. The default days are used until the
		// config has loaded.
		return 24000L * (OpusConfig.SPEC.isLoaded() ? c.get() : c.getDefault());
	}

	/** The heir role for each ruler role. */
	private static final Map<String, String> HEIRS = Map.of(
		"dwarf_king",      "dwarf_thane",
		"lord_barrow",     "barrow_commander",
		"chief_grukk",     "tusk_warlord",
		"elf_queen",       "elf_captain",
		"master_voss",     "merchant",
		"ember_king",      "ashen_warlord",
		"high_seer",       "void_elder");

	/**
	 * since is a game time read when the ruler died. killer is null when no player did it.
	 */
	private record Vacancy(String role, String faction, class_5321<class_1937> dim, class_2338 seat, long since,
						   @Nullable UUID killer) {}

	private final List<Vacancy> open = new ArrayList<>();

	private static Succession get(class_3218 level) {
		// Kept in the overworld's storage whatever level is passed, so one list covers every
		// dimension.
		return V11.computeIfAbsent(level.method_8503().method_30002().method_17983(),
			new V11.Factory<>(Succession::new, Succession::load, null), "opus_succession");
	}

	private static Succession load(class_2487 tag, class_7225.class_7874 provider) {
		Succession s = new Succession();
		// Missing fields load as an empty string or 0.
		for (class_2520 element : tag.method_68569("open")) {
			class_2487 entry = (class_2487) element;
			s.open.add(new Vacancy(entry.method_68564("role", ""),
				entry.method_68564("faction", ""),
				class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(entry.method_68564("dim", ""))),
				class_2338.method_10092(entry.method_68080("seat", 0L)),
				entry.method_68080("since", 0L),
				entry.method_10545("killer") ? Nbt.uuid(entry.method_10580("killer")) : null));
		}
		return s;
	}

	public class_2487 save(class_2487 tag, class_7225.class_7874 provider) {
		class_2499 list = new class_2499();
		for (Vacancy v : open) {
			class_2487 entry = new class_2487();
			entry.method_10582("role", v.role());
			entry.method_10582("faction", v.faction());
			entry.method_10582("dim", v.dim().method_29177().toString());
			entry.method_10544("seat", v.seat().method_10063());
			entry.method_10544("since", v.since());
			if (v.killer() != null) entry.method_10566("killer", Nbt.uuid(v.killer()));
			list.add(entry);
		}
		tag.method_10566("open", list);
		return tag;
	}

	public static void register() {
		NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) -> {
			// Succession is checked once every 1200 ticks, at tick 600 of each cycle.
			if (event.getServer().method_3780() % 1200 == 600) {
				get(event.getServer().method_30002()).tick(event.getServer());
			}
		});
	}

	/** Opens a vacancy when a ruler with an heir role dies and succession is enabled. */
	public static void died(class_3218 level, Folk ruler, @Nullable class_3222 killer) {
		if (ruler.role() == null || !HEIRS.containsKey(ruler.role().method_12832())) return;
		if (!OpusConfig.on(OpusConfig.SUCCESSION)) return;
		Succession s = get(level);
		// The seat falls back to where the ruler died when the ruler had no home.
		class_2338 seat = ruler.home() != null ? ruler.home() : ruler.method_24515();
		s.open.add(new Vacancy(ruler.role().method_12832(), ruler.faction().method_15434(),
			level.method_27983(), seat, level.method_75260(), killer == null ? null : killer.method_5667()));
		// Marked dirty so the new vacancy is written with the next save.
		s.method_80();
	}

	private void tick(MinecraftServer server) {
		long now = server.method_30002().method_75260();
		boolean changed = false;
		Iterator<Vacancy> it = open.iterator();
		while (it.hasNext()) {
			Vacancy v = it.next();
			// The wait is read from the config on every pass, so a changed setting applies to
			// seats already open.
			if (now - v.since() < waitTicks()) continue;
			class_3218 level = server.method_3847(v.dim());
			if (level == null || !level.method_8477(v.seat())) continue;     // wait until the seat is loaded
			// A seat that cannot be filled stays open and is tried again on the next pass.
			if (crown(level, v)) {
				it.remove();
				changed = true;
			}
		}
		// Marked dirty only when a seat was actually filled.
		if (changed) method_80();
	}

	/** Finds or spawns the heir and makes them regent at the seat; false if there is none. */
	private static boolean crown(class_3218 level, Vacancy v) {
		String heirRole = HEIRS.get(v.role());
		// Folk already tagged as regent are skipped, so one heir cannot take two seats.
		List<Folk> court = level.method_8390(Folk.class, new class_238(v.seat()).method_1014(64),
			f -> f.method_5805() && f.role() != null && f.role().method_12832().equals(heirRole)
				&& !f.method_5752().contains(REGENT));
		// The first heir found is used, and one is spawned only when the court has none. A failed
		// spawn leaves the vacancy open.
		Folk heir = court.isEmpty()
			? FolkEggItem.spawn(level, v.seat(), class_2960.method_60655("remains", heirRole))
			: court.get(0);
		if (heir == null) return false;

		heir.method_5780(REGENT);
		heir.method_5971();
		heir.setHome(v.seat(), 12);
		Faction side = Texts.faction(v.faction());
		class_2561 name = heir.method_5476();
		heir.method_5665(Texts.word("regent." + v.role(), name));

		level.method_8503().method_3760().method_43514(
			Texts.word("msg.succession", name, side == null ? class_2561.method_43470(v.faction()) : Texts.acc(side))
				.method_27692(class_124.field_1065),
			false);

		// The ruler's killer, if online, loses standing with the faction.
		if (v.killer() != null && side != null) {
			var player = level.method_8503().method_3760().method_14602(v.killer());
			if (player != null) Social.rep(player, side, -15, false);
		}
		RemainsMod.LOG.info("succession: {} takes the seat of {} at {}", name.getString(), v.role(), v.seat());
		return true;
	}

	/**
	 * Ends every open vacancy's wait and runs a pass at once. Returns how many seats were
	 * filled by that pass.
	 */
	public static int hurry(MinecraftServer server) {
		Succession s = get(server.method_30002());
		int n = s.open.size();
		// Moving since back by one full wait makes every vacancy due on the pass below. Seats that
		// still cannot be filled stay open but are now already due.
		s.open.replaceAll(v -> new Vacancy(v.role(), v.faction(), v.dim(), v.seat(),
			v.since() - waitTicks(), v.killer()));
		s.tick(server);
		// Only vacancies removed by this pass count as filled.
		return n - s.open.size();
	}

	/** Whether the faction has a seat left open. */
	public static boolean vacant(class_3218 level, Faction side) {
		// Compared by the faction's id string, as stored in the vacancy.
		return get(level).open.stream().anyMatch(v -> v.faction().equals(side.method_15434()));
	}

	/** Whether the folk holds a seat as regent. */
	public static boolean regent(Folk f) {
		return f.method_5752().contains(REGENT);
	}
}

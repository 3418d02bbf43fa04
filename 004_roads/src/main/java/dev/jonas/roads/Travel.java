package dev.jonas.roads;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** On-foot counting: groundedness checks run off-thread, advancement grants back on the server thread. */
final class Travel {
	private Travel() {}

	/**
	 * walked is the total horizontal distance in blocks. seen holds every road kind the player has
	 * stood on.
	 */
	record Log(double walked, Set<String> seen) {}

	/** Walked distance and road kinds seen per player, stored as "vaskar_roads_travel" in the overworld. */
	static final class Book extends SavedData {
		final Map<UUID, Log> logs = new HashMap<>();

		static Book load(CompoundTag t, HolderLookup.Provider r) {
			Book b = new Book();
			for (String k : t.getAllKeys()) {
				CompoundTag e = t.getCompound(k);
				Set<String> seen = new HashSet<>();
				for (Tag s : e.getList("seen", Tag.TAG_STRING)) seen.add(s.getAsString());
				// Keys that are not UUIDs are dropped on load.
				try { b.logs.put(UUID.fromString(k), new Log(e.getDouble("walked"), seen)); } catch (IllegalArgumentException ignored) {}
			}
			return b;
		}

		@Override
		public CompoundTag save(CompoundTag t, HolderLookup.Provider r) {
			logs.forEach((id, log) -> {
				CompoundTag e = new CompoundTag();
				e.putDouble("walked", log.walked());
				ListTag seen = new ListTag();
				// The list is sorted so the saved order does not depend on set iteration.
				log.seen().stream().sorted().forEach(s -> seen.add(StringTag.valueOf(s)));
				e.put("seen", seen);
				t.put(id.toString(), e);
			});
			return t;
		}

		static Book of(ServerPlayer p) {
			// The data always lives in overworld storage, whatever dimension the player is in.
			return p.server.overworld().getDataStorage()
				.computeIfAbsent(new SavedData.Factory<>(Book::new, Book::load, null), "vaskar_roads_travel");
		}
	}

	/**
	 * Each entry is {blocks walked, index into MILE_IDS}. For example, 10000 blocks grants
	 * MILE_IDS[1], "road/wayfarer".
	 */
	private static final int[][] MILES = {{1000, 0}, {10000, 1}, {100000, 2}};
	private static final String[] MILE_IDS = {"road/journeyman", "road/wayfarer", "road/roadwarden"};

	private static final Map<UUID, double[]> LAST = new ConcurrentHashMap<>(); // x, z, dim hash
	private static final Set<UUID> BUSY = ConcurrentHashMap.newKeySet();
	/**
	 * A single daemon thread runs lookups one at a time and does not keep the JVM alive.
	 */
	private static final ExecutorService LOOK = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "Vaskars Roads travel");
		t.setDaemon(true);
		return t;
	});

	static void tick(ServerPlayer p) {
		// Checks run once every 20 ticks, about once a second at the normal tick rate. The
		// 40-block cap below is tied to this interval.
		if (p.tickCount % 20 != 0) return;
		look(p);
	}

	private static void look(ServerPlayer p) {
		// A player with a check still in flight is skipped before LAST is updated. The next check
		// then measures distance from the older position, across the longer gap.
		if (p.isSpectator() || !BUSY.add(p.getUUID())) return;
		ServerLevel level = p.serverLevel();
		double x = p.getX(), y = p.getY(), z = p.getZ();
		// The position is recorded before the road lookup. Each counted distance therefore runs
		// from the previous check, whatever ground that stretch crossed. It only counts if the
		// current spot is on a road.
		double[] last = LAST.put(p.getUUID(), new double[]{x, z, level.dimension().location().hashCode()});
		double moved = 0;
		// The first check after a dimension change, and the very first check, count zero distance.
		if (last != null && last[2] == level.dimension().location().hashCode()) {
			moved = Math.sqrt((x - last[0]) * (x - last[0]) + (z - last[1]) * (z - last[1]));
			if (moved > 40) moved = 0; // too far for one check interval, not counted
		}
		// Riding a vehicle that is on the ground also counts as grounded.
		boolean grounded = p.onGround() || (p.getVehicle() != null && p.getVehicle().onGround());
		double walked = moved;
		LOOK.execute(() -> {
			String kind = null;
			// A failing lookup is treated as off-road. The server-thread callback is still posted,
			// so BUSY is always cleared.
			try { kind = grounded ? kind(level, x, y, z) : null; } catch (RuntimeException ignored) {}
			String found = kind;
			// BUSY is removed on the server thread, and a removed player is not counted.
			level.getServer().execute(() -> {
				BUSY.remove(p.getUUID());
				if (found != null && !p.isRemoved()) count(p, found, walked);
			});
		});
	}

	/** null off the road. In the Nether, "nether_crossing" on bridges and causeways, "nether" elsewhere. */
	static String kind(ServerLevel level, double x, double y, double z) {
		// Nether modes 1 and 3 count as crossings.
		if (level.dimension() == Level.NETHER) {
			byte mode = NetherRoads.under(level, x, y, z);
			if (mode < 0) return null;
			return (mode == 1 || mode == 3) ? "nether_crossing" : "nether";
		}
		// In the overworld, mode 1 is a bridge, mode 2 a tunnel, and anything else is named by its
		// style.
		Roads.Spot s = Roads.under(level, x, y, z);
		if (s == null) return null;
		String dim = level.dimension().location().toString();
		return switch (dim) {
			case "minecraft:overworld" -> s.mode() == 1 ? "bridge"
				: s.mode() == 2 ? "tunnel"
				: s.style().name().toLowerCase(Locale.ROOT);
			case "minecraft:the_end" -> "end";
			case "aether:the_aether" -> "aether";
			case "twilightforest:twilight_forest" -> "twilight";
			default -> dim.startsWith("ad_astra:") ? "planets"
				: dim.equals("undergarden:undergarden") ? "undergarden" : "elsewhere";
		};
	}

	private static void count(ServerPlayer p, String kind, double moved) {
		Book book = Book.of(p);
		// The default's Set.of() is immutable, so the set is copied before adding. The Log is
		// replaced, never mutated.
		Log log = book.logs.getOrDefault(p.getUUID(), new Log(0, Set.of()));
		Set<String> seen = new HashSet<>(log.seen());
		boolean fresh = seen.add(kind);
		Log now = new Log(log.walked() + moved, seen);
		book.logs.put(p.getUUID(), now);
		book.setDirty();

		// The root criterion is awarded on every on-road check.
		award(p, "road/root", "walked");
		// This only fires the first time a kind is seen. Style names fall to "every_land" with the
		// kind as the criterion, so that advancement needs one criterion per style.
		if (fresh) award(p, "road/" + switch (kind) {
			case "nether" -> "nether";
			case "nether_crossing" -> "lava_sea";
			case "end" -> "end";
			case "aether" -> "aether";
			case "twilight" -> "twilight";
			case "planets" -> "planets";
			case "undergarden" -> "undergarden";
			case "elsewhere" -> "elsewhere";
			case "bridge" -> "bridge";
			case "tunnel" -> "tunnel";
			default -> "every_land";
		}, kind);
		// Milestones are tested on every check. award skips those already done.
		for (int[] m : MILES)
			if (now.walked() >= m[0]) award(p, MILE_IDS[m[1]], "walked");
	}

	/**
	 * A missing advancement or criterion is ignored, and a finished advancement is not awarded
	 * again.
	 */
	private static void award(ServerPlayer p, String path, String criterion) {
		AdvancementHolder a = p.server.getAdvancements().get(VaskarRoads.id(path));
		if (a == null) return;
		if (!a.value().criteria().containsKey(criterion)) return;
		if (!p.getAdvancements().getOrStartProgress(a).isDone()) p.getAdvancements().award(a, criterion);
	}
}

/*
 * Keeps the saved ownership state of every Hold in the overworld, together with armies, generals
 * and a turn counter. catchUp turns new SceneLog entries of a kind listed in FOUNDERS into Holds
 * owned by their founder. take, repel and raze then change a Hold and stamp it; stamp also flags
 * the map for saving. A Hold whose takenAt differs from applied stays pending until applied copies
 * the stamp across. load and save round-trip holds, armies, generals and LastTurn through NBT;
 * recent, share, heart and now are not written and start empty after a load.
 */
package dev.jonas.remains.opus.war;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.world.SceneLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * The living map: each Hold's owner changes as faction armies take, repel or raze.
 * Holds are founded from SceneLog entries.
 *
 * Seats never change hands. A razed Hold falls back to its founder but stands empty,
 * and whoever takes it next settles it.
 */
public final class WarMap extends class_18 {
    /**
     * One Hold per block position, keyed in holds by the position's packed long. pos, kind,
     * founder and seat are fixed, and take, repel and raze rewrite the rest.
     */
    public static final class Hold {
        public final class_2338 pos;
        public final String kind;
        public final Faction founder;
        public final boolean seat;
        public Faction owner;

        /**
         * New Holds start at 60, but a loaded Hold without a Strength tag gets 0.
         */
        public int strength = 60;
        /** Stamped on every take, repel or raze; {@code applied} trails it until the event is handled. */
        public long takenAt;       public long applied;
        /**
         * Every stamp clears this flag. Nothing in this class sets it true, but load and save
         * carry it.
         */
        public boolean quiet;
        /** 0 took 1 repelled 2 razed 3 settled. */
        public int event;
        /** A razed Hold stands empty until someone takes it, which counts as settling. */
        public boolean empty;
        /**
         * loser and winner describe the latest event. For a take or raze they are the old owner
         * and the new one (BANDIT for a raze); for a repel the attacker loses and the owner wins.
         */
        public @Nullable Faction loser;
        public @Nullable Faction winner;

        /**
         * Every Hold begins owned by its founder and not empty, with event 0 (TAKEN) and takenAt
         * equal to applied, so it is not pending.
         */
        Hold(class_2338 pos, String kind, Faction founder, boolean seat) {
            this.pos = pos; this.kind = kind; this.founder = founder; this.seat = seat;
            this.owner = founder;
        }

        /**
         * True from a stamp until applied runs. An inequality test is enough because stamp only
         * ever moves takenAt forward.
         */
        public boolean pending() { return applied != takenAt; }
    }

    /** The faction that founds each kind of hold. */
    static final Map<String, Faction> FOUNDERS = Map.ofEntries(
            Map.entry("farm_hamlet", Faction.VILLAGE), Map.entry("lumber_camp", Faction.VILLAGE),
            Map.entry("war_camp", Faction.TUSK),
            Map.entry("elf_camp", Faction.ELVES), Map.entry("elf_shrine", Faction.ELVES),
            Map.entry("herder_camp", Faction.HERDERS), Map.entry("trading_post", Faction.GUILD),
            Map.entry("barrow_outpost", Faction.BARROW),
            Map.entry("dwarf_forge", Faction.DWARVES), Map.entry("dwarf_hold", Faction.DWARVES),
            Map.entry("dwarf_mine", Faction.DWARVES),
            Map.entry("barrow_keep", Faction.BARROW), Map.entry("tusk_stronghold", Faction.TUSK),
            Map.entry("elf_grove", Faction.ELVES), Map.entry("guild_hall", Faction.GUILD),
            Map.entry("bandit_hideout", Faction.BANDIT));

    /**
     * Seats are the five kinds listed. take and raze return early for them, but repel still stamps
     * them.
     */
    static boolean seat(String kind) {
        return switch (kind) {
            case "barrow_keep", "tusk_stronghold", "elf_grove", "guild_hall", "bandit_hideout" -> true;
            default -> false;
        };
    }

    static boolean small(String kind) { return kind.equals("farm_hamlet") || kind.equals("lumber_camp") || kind.equals("trading_post"); }

    /**
     * Keyed by the position packed into a long, so two entries at one position share a single
     * Hold.
     */
    private final Map<Long, Hold> holds = new HashMap<>();
    /**
     * SceneLog entry count at the last scan. Starting at -1 makes the first catchUp scan, since a
     * size is never negative; the field is not saved, so every load rescans once.
     */
    private int seen = -1;

    /**
     * Saved and loaded as LastTurn; nothing in this class changes it.
     */
    long lastTurn;
    /** Armies in the field, saved with the map. */
    final List<Armies.Army> armies = new ArrayList<>();

    /**
     * Looks up the map stored under "opus_war" on the overworld's saved-state manager, passing
     * WarMap::new for a fresh map and load for saved data.
     */
    public static WarMap get(MinecraftServer server) {
        return V11.computeIfAbsent(server.method_30002().method_17983(),
                new V11.Factory<>(WarMap::new, WarMap::load, null), "opus_war");
    }

    /** New overworld SceneLog entries of a known kind become Holds, owned by their founder. Idle costs nothing. */
    void catchUp(MinecraftServer server) {
        List<SceneLog.Entry> all = SceneLog.get(server).entries();
        // Only the entry count is compared. A call with no new entries returns without walking the
        // list, and any change in the count triggers a full rescan.
        if (all.size() == seen) return;
        seen = all.size();
        // The overworld's dimension id as a string, matched against each entry's dim.
        String over = server.method_30002().method_27983().method_29177().toString();
        boolean changed = false;
        for (SceneLog.Entry entry : all) {
            if (!entry.dim().equals(over)) continue;
            Faction founder = FOUNDERS.get(entry.kind());
            // Unknown kinds are skipped, and an existing Hold is never replaced, so a rescan keeps
            // owners that war has changed.
            if (founder == null || holds.containsKey(entry.pos().method_10063())) continue;
            holds.put(entry.pos().method_10063(), new Hold(entry.pos(), entry.kind(), founder, seat(entry.kind())));
            changed = true;
        }
        // Flags the map for saving only when a Hold was added.
        if (changed) this.method_80();
    }

    /**
     * Builds a Hold without SceneLog and overwrites any Hold at pos. The founder and first owner
     * come from FOUNDERS, so callers pass a kind listed there.
     */
    Hold add(class_2338 pos, String kind) {
        Hold hold = new Hold(pos, kind, FOUNDERS.get(kind), seat(kind));
        holds.put(pos.method_10063(), hold);
        return hold;
    }

    public @Nullable Hold at(class_2338 pos) { return holds.get(pos.method_10063()); }
    /**
     * The list is new, but its Holds are the live objects, so changing a field changes the map.
     */
    public List<Hold> holds() { return new ArrayList<>(holds.values()); }

    /**
     * Compares squared 3D distances: radius 8 gives a bound of 64, and a Hold at squared distance
     * 64 still counts. Because of <=, a tie goes to whichever Hold the HashMap yields last.
     * Returns null when no Hold is inside the radius.
     */
    public @Nullable Hold nearest(class_2338 pos, int radius) {
        Hold best = null;
        double bestD = (double) radius * radius;
        for (Hold hold : holds.values()) {
            double dist = hold.pos.method_10262(pos);
            if (dist <= bestD) { best = hold; bestD = dist; }
        }
        return best;
    }

    public List<Hold> within(class_2338 pos, int radius) {
        List<Hold> found = new ArrayList<>();
        // Only X and Z are compared, so height is ignored. Long arithmetic keeps dx*dx from
        // overflowing for positions far apart.
        long r2 = (long) radius * radius;
        for (Hold hold : holds.values()) {
            long dx = hold.pos.method_10263() - pos.method_10263();
            long dz = hold.pos.method_10260() - pos.method_10260();
            if (dx * dx + dz * dz <= r2) found.add(hold);
        }
        return found;
    }

    /** The stamp always moves forward, even when {@code now} has not. */
    public void take(Hold hold, Faction to, long now) {
        // Seats never change hands, and a take by the current owner does nothing. That includes
        // the founder taking back a razed Hold it already owns, which stays empty.
        if (hold.seat || hold.owner == to) return;
        hold.loser = hold.owner; hold.winner = to; hold.owner = to;
        // Taking an empty (razed) Hold is recorded as SETTLED, and any other take as TAKEN.
        hold.event = hold.empty ? SETTLED : TAKEN;
        hold.empty = false;
        stamp(hold, now);
    }

    /** Assault turned back: no ownership change, but the event is stamped. */
    public void repel(Hold hold, Faction by, long now) {
        // There is no seat check here, so a seat can record a repel. The owner is unchanged.
        hold.loser = by; hold.winner = hold.owner; hold.event = REPELLED;
        stamp(hold, now);
    }

    public static final int TAKEN = 0, REPELLED = 1, RAZED = 2, SETTLED = 3;

    /** Razed by bandits: the Hold is left empty. */
    public void raze(Hold hold, long now) {
        // Seats cannot be razed.
        if (hold.seat) return;
        hold.loser = hold.owner; hold.winner = Faction.BANDIT;
        hold.owner = hold.founder; // ownership reverts to the founder while it stands empty
        hold.empty = true;
        hold.event = RAZED;
        stamp(hold, now);
    }

    private void stamp(Hold hold, long now) {
        // Worked: with takenAt 100, a now of 100 or 50 gives 101, while a now of 200 gives 200.
        // The stamp moves strictly forward, so the Hold turns pending again even when applied
        // matched the old stamp.
        hold.takenAt = Math.max(now, hold.takenAt + 1);
        hold.quiet = false;
        // Only TAKEN counts toward recent, so settling a razed Hold adds nothing.
        if (hold.event == TAKEN) recent.merge(hold.owner, 1f, Float::sum);
        this.method_80();
    }

    /**
     * Clears pending by matching applied to the latest stamp. If another stamp lands first, the
     * Hold stays pending.
     */
    void applied(Hold hold) { hold.applied = hold.takenAt; this.method_80(); }

    /** {@code recent} counts takes per faction. */
    final Map<Faction, Float> recent = new EnumMap<>(Faction.class), share = new EnumMap<>(Faction.class);
    /**
     * recent, share and heart are not written by save, so they are empty after load.
     */
    final Map<Faction, Float> heart = new EnumMap<>(Faction.class);
    long now;
    /** Each faction's general, saved with the map. */
    final Map<Faction, Generals.General> generals = new java.util.EnumMap<>(Faction.class);

    // --- NBT ---

    private static WarMap load(class_2487 tag, class_7225.class_7874 registries) {
        // Every section is optional, and missing tags fall back to defaults.
        WarMap war = new WarMap();
        war.lastTurn = tag.method_68080("LastTurn", 0L);
        class_2487 generals = tag.method_68568("Generals");
        for (String key : generals.method_10541()) {
            Faction fa = faction(key);
            // Generals whose key names no faction are dropped.
            if (fa != null) war.generals.put(fa, Generals.General.load(generals.method_68568(key)));
        }
        // Armies survive a restart.
        for (class_2520 el : tag.method_68569("Armies")) {
            Armies.Army army = Armies.Army.load((class_2487) el);
            // An army whose load returns null is left out.
            if (army != null) war.armies.add(army);
        }
        for (class_2520 element : tag.method_68569("Holds")) {
            class_2487 data = (class_2487) element;
            Faction founder = faction(data.method_68564("Founder", ""));
            Faction owner = faction(data.method_68564("Owner", ""));
            // A Hold without a matching founder is dropped. A missing or unmatched owner falls
            // back to the founder.
            if (founder == null) continue;
            String kind = data.method_68564("Kind", "");
            // Seat is recomputed from kind rather than stored, so seat() decides it for saved
            // Holds as well.
            Hold hold = new Hold(class_2338.method_10092(data.method_68080("Pos", 0L)), kind, founder, seat(kind));
            hold.owner = owner == null ? founder : owner;
            hold.loser = faction(data.method_68564("Loser", ""));
            hold.winner = faction(data.method_68564("Winner", ""));
            hold.strength = data.method_68083("Strength", 0);
            hold.takenAt = data.method_68080("TakenAt", 0L);
            hold.applied = data.method_68080("Applied", 0L);
            hold.quiet = data.method_68566("Quiet", false);
            hold.event = data.method_68083("Event", 0);
            hold.empty = data.method_68566("Empty", false);
            war.holds.put(hold.pos.method_10063(), hold);
        }
        return war;
    }

    /**
     * Linear search over each faction's string id. Returns null when none matches, which load
     * treats as an absent field.
     */
    static @Nullable Faction faction(String id) {
        for (Faction faction : Faction.values()) if (faction.method_15434().equals(id)) return faction;
        return null;
    }

    /**
     * Loser and Winner are written only when set, which matches load's null fallback. recent,
     * share, heart and now are not written.
     */
    public class_2487 save(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (Hold hold : holds.values()) {
            class_2487 data = new class_2487();
            data.method_10544("Pos", hold.pos.method_10063());
            data.method_10582("Kind", hold.kind);
            data.method_10582("Founder", hold.founder.method_15434());
            data.method_10582("Owner", hold.owner.method_15434());
            if (hold.loser != null) data.method_10582("Loser", hold.loser.method_15434());
            if (hold.winner != null) data.method_10582("Winner", hold.winner.method_15434());
            data.method_10569("Strength", hold.strength);
            data.method_10544("TakenAt", hold.takenAt);
            data.method_10544("Applied", hold.applied);
            data.method_10556("Quiet", hold.quiet);
            data.method_10569("Event", hold.event);
            data.method_10556("Empty", hold.empty);
            list.add(data);
        }
        tag.method_10566("Holds", list);
        tag.method_10544("LastTurn", lastTurn);
        class_2499 armies = new class_2499();
        for (Armies.Army army : this.armies) armies.add(army.save());
        tag.method_10566("Armies", armies);
        class_2487 gens = new class_2487();
        for (Map.Entry<Faction, Generals.General> e : generals.entrySet())
            gens.method_10566(e.getKey().method_15434(), e.getValue().save());
        tag.method_10566("Generals", gens);
        return tag;
    }
}

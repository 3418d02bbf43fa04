/*
 * Keeps world-wide records of uniquely named villager roles: who holds each role, which roles are
 * dead, when each died, and where a successor should appear. Every static entry point fetches one
 * shared instance through get and marks it dirty after each change, so all levels see the same
 * records. On servers that shared reports true, tick brings back dead roles after the succession
 * delay by spawning a new villager at the recorded seat. The four collections round-trip through
 * save and load as tags keyed by the role id.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.boss.BossFight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_4844;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class Uniques extends class_18 {

    private final Map<String, UUID> alive = new HashMap<>();
    private final Set<String> dead = new HashSet<>();
    private final Map<String, Long> deadAt = new HashMap<>();
    private final Map<String, Long> seat = new HashMap<>();

    /**
     * Measured against the level time read in tick; at 24000 per day this is three days.
     */
    public static final long SUCCESSION = 72000L;

    public static boolean shared(MinecraftServer server) {
        // With one player and neither server flag set this is false, so tick never spawns
        // successors there.
        return server.method_3816() || server.method_3860() || server.method_3788() > 1;
    }

    public static void tick(class_3218 level) {
        // shared worlds only
        if (!shared(level.method_8503())) return;
        Uniques data = get(level);
        // Iterates a copy because matching keys are removed from dead inside the loop.
        for (String key : new ArrayList<>(data.dead)) {
            Long died = data.deadAt.get(key);
            Long dot = data.seat.get(key);
            // Roles marked dead without a seat are never revived here; only take or forget lifts
            // their mark.
            if (died == null || dot == null) continue;
            // Example: a role that died at time 10000 becomes eligible from 82000 onward.
            if (level.method_75260() - died < SUCCESSION) continue;
            // only when the seat is loaded
            class_2338 seat = class_2338.method_10092(dot);
            if (!level.method_37118(seat)) continue;
            // need a player within 64 blocks of the seat
            if (level.method_18459(seat.method_10263(), seat.method_10264(), seat.method_10260(), 64, false) == null) continue;
            // The dead mark is cleared and saved before spawning, so if spawn returns null the
            // role is still freed for the next claim; the seat entry is kept.
            data.dead.remove(key);
            data.deadAt.remove(key);
            data.method_80();
            Folk folk = FolkEggItem.spawn(level, seat, class_2960.method_12829(key));
            if (folk != null) {
                folk.setHome(seat, 16);
                level.method_8503().method_3760().method_43514(class_2561.method_43469("message.opus.unique_successor", folk.method_5476()).method_27692(class_124.field_1065), false);
            }
        }
    }

    private static Uniques get(class_3218 level) {
        // Creates empty data on first use or loads it from the stored tag under this key.
        return V11.computeIfAbsent(level.method_8503().method_30002().method_17983(), new V11.Factory<>(Uniques::new, Uniques::load, null), "remains_uniques");
    }

    /** Whether that uniquely named villager may be claimed by this UUID. */
    public static boolean claim(class_3218 level, @Nullable class_2960 role, UUID who) {
        if (role == null) return false;
        // The test flag lets any claim through without recording anything.
        if (BossFight.test) return true;
        Uniques data = get(level);
        String key = role.toString();
        if (data.dead.contains(key)) return false;
        UUID held = data.alive.get(key);
        // The first claimant wins and is persisted; afterwards only that same UUID is accepted.
        if (held == null) {
            data.alive.put(key, who);
            data.method_80();
            return true;
        }
        return held.equals(who);
    }

    /**
     * Unlike claim, this overrides any holder and lifts a death mark unconditionally, leaving the
     * death time and seat in place.
     */
    public static void take(class_3218 level, @Nullable class_2960 role, UUID who) {
        if (role == null) return;
        Uniques data = get(level);
        data.dead.remove(role.toString());
        data.alive.put(role.toString(), who);
        data.method_80();
    }

    public static void died(class_3218 level, @Nullable class_2960 role) {
        died(level, role, null);
    }

    /** Marks the role dead and records when; the seat, if given, is where a successor will appear. */
    public static void died(class_3218 level, @Nullable class_2960 role, @Nullable class_2338 seat) {
        if (role == null) return;
        Uniques data = get(level);
        data.alive.remove(role.toString());
        data.dead.add(role.toString());
        // A repeated death overwrites the time; the seat is replaced only when one is given, so an
        // earlier seat persists.
        data.deadAt.put(role.toString(), level.method_75260());
        if (seat != null) data.seat.put(role.toString(), seat.method_10063());
        data.method_80();
    }

    /** Clears all living claims and dead marks. */
    public static void forget(class_3218 level) {
        // Death times and seats survive this; tick ignores them until the role is marked dead
        // again.
        Uniques data = get(level);
        data.alive.clear();
        data.dead.clear();
        data.method_80();
    }

    /** Has this named been marked dead on this world? */
    public static boolean isDead(class_3218 level, class_2960 role) {
        return get(level).dead.contains(role.toString());
    }

    private static Uniques load(class_2487 tag, class_7225.class_7874 registries) {
        Uniques data = new Uniques();
        var alive = tag.method_68568("Alive");
        for (String key : alive.method_10541()) data.alive.put(key, Nbt.uuid(alive.method_10580(key)));
        // List entries that are not strings are read as an empty role key.
        for (var entry : tag.method_68569("Dead")) data.dead.add(entry.method_68658().orElse(""));
        var at = tag.method_68568("DeadAt");
        // Missing or unreadable times and seats load as 0.
        for (String key : at.method_10541()) data.deadAt.put(key, at.method_68080(key, 0L));
        var seats = tag.method_68568("Seat");
        for (String key : seats.method_10541()) data.seat.put(key, seats.method_68080(key, 0L));
        return data;
    }

    /**
     * Each map is written as a compound keyed by role id, and the dead set as a list of strings,
     * matching the names load reads.
     */
    public class_2487 save(class_2487 tag, class_7225.class_7874 registries) {
        class_2487 alive = new class_2487();
        this.alive.forEach((key, id) -> alive.method_67494(key, class_4844.field_25122, id));
        tag.method_10566("Alive", alive);
        class_2499 dead = new class_2499();
        for (String key : this.dead) dead.add(class_2519.method_23256(key));
        tag.method_10566("Dead", dead);
        class_2487 at = new class_2487();
        this.deadAt.forEach(at::method_10544);
        tag.method_10566("DeadAt", at);
        class_2487 seats = new class_2487();
        this.seat.forEach(seats::method_10544);
        tag.method_10566("Seat", seats);
        return tag;
    }
}

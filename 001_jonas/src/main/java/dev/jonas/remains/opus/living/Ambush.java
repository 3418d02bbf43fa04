package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.social.Lines;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.world.Routes;

import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Road encounters: from time to time a player near a road meets a bandit ambush or a guild caravan,
 * and escorts in progress are ticked.
 */
public final class Ambush {
    /** Ticks between checks. */
    private static final int EVERY = 200;   // every ten seconds
    /** Per-player rest, in ticks, after an ambush or a caravan. */
    private static final int AMBUSH_REST = 12000;
    /**
     * At 20 ticks a second, a caravan rests 3600 ticks (3 minutes) and an ambush 12000 (10
     * minutes).
     */
    private static final int CARAVAN_REST = 3600;
    /**
     * These keys are stored in the player's persistent data, so renaming them loses the saved
     * times.
     */
    private static final String LAST_AMBUSH = "opus_ambush_at";
    private static final String LAST_CARAVAN = "opus_caravan_at";

    private Ambush() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(Ambush::tick);
    }

    private static void tick(ServerTickEvent.Post e) {
        // Runs on every 200th server tick only.
        if (e.getServer().method_3780() % EVERY != 0) return;
        var level = e.getServer().method_30002();
        long now = level.method_75260();
        // with the gamerule off no encounters happen, but escorts still run
        if (!level.method_64395().method_76185(class_1928.field_19390)) {
            for (var p : level.method_18456()) {
                // Seeding with the time and the player's UUID bits gives each player a different
                // roll on the same tick.
                if (Escort.escorting(p)) Escort.tick(p, level, new Random(now ^ p.method_5667().getLeastSignificantBits()));
                else Escort.forget(p);
            }
            return;
        }
        for (var p : level.method_18456()) {
            // This runs before the spectator skip so that stale escort state is dropped for every
            // player.
            if (!Escort.escorting(p)) Escort.forget(p);
            if (p.method_7325() || p.method_68878()) continue;
            // an escort takes the place of any encounter
            if (Escort.escorting(p)) {
                Escort.tick(p, level, new Random(now ^ p.method_5667().getLeastSignificantBits()));
                continue;
            }
            if (Roaming.crowded(level, p)) continue;
            var road = Routes.nearest(level, p.method_24515(), 8, 80);
            if (road == null) continue;
            // A stamp is written only when something actually spawned, so a failed spawn retries
            // at the next check. A missed or empty ambush falls through to the caravan roll in the
            // same check.
            class_2487 d = Persist.of(p);
            // the time check first, so the dice only roll once the rest is over
            if (now - d.method_68080(LAST_AMBUSH, 0L) > AMBUSH_REST
                    && OpusConfig.on(OpusConfig.AMBUSHES)
                    && level.field_9229.method_43057() < OpusConfig.get(OpusConfig.AMBUSH_CHANCE)
                    && ambush(level, p, road, false) > 0) d.method_10544(LAST_AMBUSH, now);
            else if (now - d.method_68080(LAST_CARAVAN, 0L) > CARAVAN_REST
                    && OpusConfig.on(OpusConfig.CARAVANS)
                    && level.field_9229.method_43057() < OpusConfig.get(OpusConfig.CARAVAN_CHANCE)
                    && caravan(level, p, road) > 0) d.method_10544(LAST_CARAVAN, now);
        }
    }

    /**
     * Bandits ahead of a caravan led by {@code lead}, each set on a random member of it. Returns
     * how many were spawned.
     */
    public static int raid(class_3218 level, Folk lead, @Nullable class_3222 friend) {
        // Gathers the lead and every living folk whose leader is the lead, within 32 blocks around
        // the lead's box.
        var caravan = level.method_8390(Folk.class, lead.method_5829().method_1014(32.0),
            f -> f.method_5805() && (f == lead || lead.method_5667().equals(f.leader())));
        var to = lead.destination();
        var along = to == null
            ? lead.method_5720().method_18805(1, 0, 1)
            : class_243.method_24953(to).method_1020(lead.method_73189()).method_18805(1, 0, 1);
        // A near-zero heading falls back to +x. Otherwise it is normalised so the distances below
        // are in blocks.
        along = along.method_1027() < 1.0e-4 ? new class_243(1, 0, 0) : along.method_1029();
        // Turns the heading a quarter turn in the horizontal plane: (x, z) becomes (-z, x), so +x
        // gives +z.
        var side = new class_243(-along.field_1350, 0, along.field_1352);
        var r = new Random(level.method_75260() ^ lead.method_5667().getLeastSignificantBits());
        // Three or four bandits.
        int n = 3 + r.nextInt(2);
        var made = 0;
        Folk first = null;
        for (int i = 0; i < n; i++) {
            // Each bandit is 12 to 16 blocks ahead and 4 to 6 blocks to alternating sides.
            var at = lead.method_73189().method_1019(along.method_1021(12 + r.nextInt(5)))
                .method_1019(side.method_1021((i % 2 == 0 ? 1 : -1) * (4 + r.nextInt(3))));
            var g = ground(level, class_2338.method_49638(at));
            if (g == null) continue;
            var b = FolkEggItem.spawn(level, g, role(i == 0 ? "bandit" : r.nextInt(3) == 0 ? "bandit_archer" : "bandit"));
            if (b == null) continue;
            made++;
            if (first == null) first = b;
            b.setRoamer("bandits", Roaming.onward(level, g));
            b.refreshGoals();
            // Each bandit targets a random caravan member. With no members found, they get no
            // target.
            if (!caravan.isEmpty()) b.method_5980(caravan.get(r.nextInt(caravan.size())));
        }
        if (first != null) Speech.speak(first, Lines.pick("ambush.caravan", r), Speech.Gesture.POINT, true);
        return made;
    }

    /** Whether bandits let this player pass: a standing of at least 10 with them. */
    public static boolean spared(class_3222 p) {
        return Social.of(p).rep(Faction.BANDIT) >= 10;
    }

    /**
     * A bandit party on the road ahead of the player. They attack unless the player is spared and
     * {@code force} is off. Returns how many were spawned.
     */
    public static int ambush(class_3218 level, class_3222 p, @Nullable double[] road, boolean force) {
        if (road == null) road = Routes.nearest(level, p.method_24515(), 32, 0);
        // along the road if there is one, turned to the way the player faces
        var along = road == null
            ? p.method_5720().method_18805(1, 0, 1).method_1029()
            : new class_243(road[3], 0, road[4]);
        if (along.method_1027() < 1.0e-4) along = new class_243(1, 0, 0);
        // If the road direction points away from where the player looks, it is reversed so the
        // party ends up in front.
        if (along.method_1026(p.method_5720()) < 0) along = along.method_1021(-1);
        var side = new class_243(-along.field_1350, 0, along.field_1352);
        // The party's centre is 18 blocks ahead.
        var mid = p.method_73189().method_1019(along.method_1021(18.0));
        boolean friends = spared(p) && !force;
        var r = new Random(level.method_75260() ^ p.method_5667().getLeastSignificantBits());
        // Three to five bandits.
        int n = 3 + r.nextInt(3);
        var made = 0;
        Folk lead = null;
        for (int i = 0; i < n; i++) {
            // Each bandit is scattered -3 to 3 blocks along the road and 4 to 6 to alternating
            // sides.
            var at = mid.method_1019(along.method_1021(r.nextInt(7) - 3))
                .method_1019(side.method_1021((i % 2 == 0 ? 1 : -1) * (4 + r.nextInt(3))));
            var g = ground(level, class_2338.method_49638(at));
            if (g == null) continue;
            // the first is always a plain bandit, the rest archers one time in three
            var f = FolkEggItem.spawn(level, g, role(i == 0 ? "bandit" : r.nextInt(3) == 0 ? "bandit_archer" : "bandit"));
            if (f == null) continue;
            made++;
            f.setRoamer("bandits", Roaming.onward(level, g));
            // The first one spawned leads, and the rest follow it by UUID.
            if (lead == null) lead = f; else f.setLeader(lead.method_5667());
            f.refreshGoals();
            f.method_5988().method_35111(p);
            // Spared players are only looked at, never targeted.
            if (!friends) f.method_5980(p);
        }
        if (lead != null) Speech.speak(lead, Lines.pick(friends ? "ambush.spare" : "ambush.call", r),
            friends ? Speech.Gesture.WAVE : Speech.Gesture.POINT, true);
        RemainsMod.LOG.debug("ambush of {} on {} ({})", made, p.method_5477().getString(), friends ? "let by" : "attacking");
        return made;
    }

    /**
     * A guild caravan that starts some way along the road and travels past the player. Without a
     * road it is sent from the player's position.
     */
    public static int caravan(class_3218 level, class_3222 p, @Nullable double[] road) {
        if (road == null) road = Routes.nearest(level, p.method_24515(), 32, 0);
        // The road array holds a point at indices 0 to 2 and a horizontal direction at indices 3
        // and 4.
        if (road == null) return Roaming.send(level, p.method_24515(), "guild_caravan", null);
        // a random one of the road's two directions
        var along = new class_243(road[3], 0, road[4]);
        if (level.field_9229.method_43056()) along = along.method_1021(-1);
        // the farthest loaded road point between 72 and 40 blocks out
        for (int back = 72; back >= 40; back -= 8) {
            var from = Routes.nearest(level, class_2338.method_49637(
                road[0] + along.field_1352 * back, road[1], road[2] + along.field_1350 * back), 16, 0);
            if (from == null) continue;
            var start = ground(level, class_2338.method_49637(from[0], from[1], from[2]));
            if (start == null || !level.method_22340(start)) continue;
            // headed 160 blocks past the player the other way
            var to = class_2338.method_49637(
                road[0] - along.field_1352 * 160.0, road[1], road[2] - along.field_1350 * 160.0);
            return Roaming.sendFrom(level, start, "guild_caravan", to);
        }
        // Returns 0 when no start point is loaded, so the caller leaves the rest stamp unset.
        return 0;
    }

    /** The first free two-block space at or above the surface of a column, null over water or unloaded ground. */
    @Nullable
    private static class_2338 ground(class_3218 level, class_2338 near) {
        if (!level.method_22340(near)) return null;
        var g = level.method_8598(class_2902.class_2903.field_13203, near);
        // Water or other fluid at the top block or just below it rejects the column.
        if (!level.method_8316(g).method_15769() || !level.method_8316(g.method_10074()).method_15769()) return null;
        // Climbs at most 14 blocks looking for two stacked blocks with empty collision shapes.
        for (int i = 0; i < 14; i++) {
            if (level.method_8320(g).method_26220(level, g).method_1110()
                && level.method_8320(g.method_10084()).method_26220(level, g.method_10084()).method_1110()) return g;
            g = g.method_10084();
        }
        return null;
    }

    private static class_2960 role(String path) {
        return class_2960.method_60655("remains", path);
    }
}

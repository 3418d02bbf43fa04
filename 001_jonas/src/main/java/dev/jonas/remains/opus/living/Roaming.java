package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.tick.EntityTickEvent;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.MobConfig;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.war.War;
import dev.jonas.remains.opus.world.Locate;
import dev.jonas.remains.opus.world.Routes;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public final class Roaming {

    private Roaming() {
    }

    /**
     * The parties that roam: kind, leader role, followers as role with min..max, where they go (a
     * structure tag under {@code remains}, or {@code patrol}), draw weight and the chance to ride.
     */
    private static final List<Party> PARTIES = List.of(
            new Party("tusk_warband", "tusk_warlord",
                    List.of(new Member("tusk_raider", 2, 4), new Member("tusk_hunter", 0, 2), new Member("tusk_shaman", 0, 1)),
                    "raid/tusk", 5, 0.3F),
            new Party("barrow_patrol", "barrow_commander",
                    List.of(new Member("barrow_soldier", 2, 3), new Member("barrow_archer", 1, 2), new Member("barrow_mage", 0, 1)),
                    "raid/barrow", 5, 0.25F),
            new Party("bandits", "bandit",
                    List.of(new Member("bandit", 1, 3), new Member("bandit_archer", 1, 2)),
                    "raid/bandit", 4, 0.45F),
            new Party("guild_caravan", "guild_guard",
                    List.of(new Member("merchant", 1, 2), new Member("guild_guard", 1, 2), new Member("guild_alchemist", 0, 1)),
                    "trade", 3, 0.5F),
            new Party("trader", "merchant",
                    List.of(new Member("guild_guard", 0, 1), new Member("merchant", 0, 1)),
                    "trade", 5, 0.5F),
            new Party("adventurers", "adventurer", List.of(new Member("adventurer", 1, 3)), "adventure", 4, 0.25F),
            new Party("beggar", "beggar", List.of(), "patrol", 2, 0.0F),
            new Party("noble_retinue", "noble", List.of(new Member("guild_guard", 1, 2)), "patrol", 2, 0.5F),
            new Party("arms_dealer", "arms_dealer", List.of(), "patrol", 2, 0.5F),
            new Party("elf_hunters", "elf_warden",
                    List.of(new Member("elf_ranger", 2, 3), new Member("elf_druid", 0, 1)),
                    "raid/elves", 3, 0.0F),
            new Party("barrow_riders", "barrow_commander", List.of(new Member("barrow_knight", 2, 3)), "patrol", 4, 1.0F),
            new Party("tusk_riders", "tusk_warlord", List.of(new Member("tusk_raider", 2, 4)), "patrol", 4, 1.0F),
            new Party("herder_drove", "orc_herder",
                    List.of(new Member("orc_herder", 1, 2), new Member("herder_shaman", 0, 1)),
                    "patrol", 2, 1.0F),
            new Party("tusk_foot", "tusk_warrior",
                    List.of(new Member("tusk_raider", 2, 3), new Member("tusk_hunter", 1, 2)),
                    "patrol", 3, 0.0F),
            new Party("tusk_host", "tusk_general",
                    List.of(new Member("tusk_warrior", 2, 3), new Member("tusk_raider", 2, 3), new Member("tusk_shaman", 0, 1)),
                    "patrol", 1, 0.3F),
            new Party("barrow_host", "barrow_general",
                    List.of(new Member("barrow_knight", 1, 2), new Member("barrow_soldier", 2, 3), new Member("barrow_archer", 1, 2)),
                    "patrol", 1, 0.3F),
            new Party("elf_host", "elf_general",
                    List.of(new Member("elf_warden", 1, 2), new Member("elf_ranger", 2, 3), new Member("elf_druid", 0, 1)),
                    "patrol", 1, 0.0F),
            new Party("ashen_host", "ashen_general",
                    List.of(new Member("ashen_warrior", 2, 3), new Member("ashen_pyromancer", 1, 2)),
                    "patrol", 1, 0.0F),
            new Party("dwarf_host", "dwarf_general",
                    List.of(new Member("dwarf_ironbreaker", 1, 2), new Member("dwarf_warrior", 2, 3), new Member("dwarf_runesmith", 0, 1)),
                    "patrol", 1, 0.0F),
            new Party("barrow_column", "barrow_knight",
                    List.of(new Member("barrow_soldier", 3, 5), new Member("barrow_archer", 1, 2)),
                    "patrol", 3, 0.2F));

    static final String PATROL = "patrol";

    public static void register() {
        NeoForge.EVENT_BUS.addListener(Roaming::tick);
        NeoForge.EVENT_BUS.addListener(Roaming::calm);
    }

    /**
     * Folk with no player within the configured range skip most of their ticks, unless something
     * holds them: a target, a hirer, a fight, being unique, riding or being ridden.
     */
    private static void calm(EntityTickEvent.Pre e) {
        if (!(e.getEntity() instanceof Folk folk) || !(folk.method_73183() instanceof class_3218 level)) return;
        int beyond = OpusConfig.CALM_BEYOND.get();
        // A range of zero or less turns calming off.
        if (beyond <= 0) return;
        // Adding the entity id staggers which tick each folk is let through, so they do not all
        // run on the same tick.
        if (((level.method_75260() + folk.method_5628()) & 3) == 0) return; // one tick in four runs regardless
        if (folk.method_5968() != null || folk.hiredBy() != null || folk.unique() || folk.fight() != null
                || folk.method_5765() || folk.method_5782()) return;
        // Keep a flag, do not re-search the world every tick.
        if (((level.method_75260() + folk.method_5628()) % 20) == 1 || folk.farFromPlayers == 0) {
            // 2 means no player within range and 1 means one is near. 0 is kept for "not yet
            // checked", so a stale flag can lag by up to 19 ticks.
            folk.farFromPlayers = (byte) (level.method_18460(folk, beyond) == null ? 2 : 1);
        }
        if (folk.farFromPlayers == 2) e.setCanceled(true);
    }

    /** Whether there are already as many folk round the player as the config allows. */
    public static boolean crowded(class_3218 level, class_1657 p) {
        int cap = OpusConfig.PEOPLE_NEAR.get();
        return level.method_18467(Folk.class, p.method_5829().method_1014(128.0)).size() >= cap;
    }

    private static void tick(ServerTickEvent.Post e) {
        // ROAMING_EVERY is in seconds; 30 gives one pass every 600 ticks.
        if (e.getServer().method_3780() % (OpusConfig.ROAMING_EVERY.get() * 20) != 0) return;
        class_3218 level = e.getServer().method_30002();
        if (!level.method_64395().method_76185(class_1928.field_19390)) return;
        for (class_3222 p : level.method_18456()) {
            // ROAMING_CHANCE is rolled separately for each player.
            if (p.method_7325() || level.field_9229.method_43057() >= OpusConfig.ROAMING_CHANCE.get() || crowded(level, p)) continue;
            // Not if enough roamers are about this player already.
            int near = level.method_8390(Folk.class, p.method_5829().method_1014(160.0), Folk::roamer).size();
            if (near >= OpusConfig.ROAMERS_NEAR.get()) continue;
            Party party = pick(level.field_9229);
            if (party != null) send(level, p.method_24515(), party, p);
        }
    }

    @Nullable
    private static Party pick(class_5819 rnd) {
        int total = PARTIES.stream().mapToInt(Roaming::weight).sum();
        // Every party has spawning off or weight zero, so none is sent.
        if (total <= 0) return null;
        int k = rnd.method_43048(total);
        for (Party party : PARTIES) {
            // Weighted draw. With weights 5, 5 and 4 the total is 14, and k = 7 gives 7-5=2 and
            // then 2-5=-3, so the second party is picked. A party of weight 0 can never take the
            // draw, because k starts at zero or above.
            if ((k -= weight(party)) < 0) return party;
        }
        // Reached only if the weights change between the sum and this loop. With steady weights
        // the draw always lands inside the list.
        return null;
    }

    /** A party's draw: the configured weight, none if its spawning is off, or the built-in one. */
    private static int weight(Party p) {
        if (p.leader().startsWith("dwarf_")) {
        }
        var c = MobConfig.party(p.key());
        return c == null ? p.weight() : c.spawning().get() ? c.weight().get() : 0;
    }

    /** The built-in weights keyed by party. */
    public static Map<String, Integer> defaultWeights() {
        Map<String, Integer> m = new LinkedHashMap<>();
        for (Party p : PARTIES) m.put(p.key(), p.weight());
        return m;
    }

    /** @return the party kinds there are. */
    public static List<String> kinds() {
        return PARTIES.stream().map(Party::key).toList();
    }

    public static int send(class_3218 level, class_2338 around, String kind, @Nullable class_3222 near) {
        // An unknown kind sends nothing and returns 0.
        return PARTIES.stream().filter(p -> p.key().equals(kind)).findFirst()
                .map(p -> send(level, around, p, near)).orElse(0);
    }

    private static int send(class_3218 level, class_2338 around, Party party, @Nullable class_3222 near) {
        class_5819 rnd = level.field_9229;
        class_2338 start = null;
        // Up to ten tries; if all fail, nothing is sent.
        for (int t = 0; t < 10 && start == null; t++) {
            double a = rnd.method_43058() * Math.PI * 2.0;
            // With no player the party starts 12 blocks out. With one it starts 56 to 87 blocks
            // out.
            double r = near == null ? 12 : 56 + rnd.method_43048(32);
            int x = around.method_10263() + (int) (Math.cos(a) * r);
            int z = around.method_10260() + (int) (Math.sin(a) * r);
            if (level.method_22340(new class_2338(x, 0, z))) {
                class_2338 g = level.method_8598(class_2902.class_2903.field_13203, new class_2338(x, 0, z));
                if (level.method_8316(g).method_15769() && level.method_8316(g.method_10074()).method_15769()) {
                    g = open(level, g);
                    if (g != null) start = g;
                }
            }
        }
        if (start == null) return 0;
        // A patrol heads for a random far point. Others head for the nearest structure with the
        // tag, searched with radius 24.
        class_2338 to = party.goesTo().equals(PATROL)
                ? onward(level, start)
                : destination(level, start, party.goesTo());
        // A raid lets the war pick what it goes for.
        if (to != null && party.goesTo().startsWith("raid/")) to = War.raidTarget(level, role(party.leader()), start, to);
        if (to == null) {
            // Nothing to head for: march 200 blocks from the start, through the centre and on.
            class_243 across = class_243.method_24953(around).method_1020(class_243.method_24953(start)).method_1029().method_1021(200.0);
            to = class_2338.method_49638(class_243.method_24953(start).method_1019(across));
        }
        return sendFrom(level, start, party, to);
    }

    /**
     * Sends a party of the given kind from exactly {@code start} toward {@code to}.
     * @return its size, or 0 if the kind is unknown or the leader did not spawn.
     */
    public static int sendFrom(class_3218 level, class_2338 start, String kind, class_2338 to) {
        return PARTIES.stream().filter(p -> p.key().equals(kind)).findFirst()
                .map(p -> sendFrom(level, start, p, to)).orElse(0);
    }

    private static int sendFrom(class_3218 level, class_2338 start, Party party, class_2338 to) {
        class_5819 rnd = level.field_9229;
        // If the leader fails, no followers are spawned at all.
        Folk lead = FolkEggItem.spawn(level, start, role(party.leader()));
        if (lead == null) return 0;
        lead.setRoamer(party.key(), to);
        lead.refreshGoals();
        // The leader rides whenever the chance is above zero; followers roll for it below.
        if (party.mounted() > 0.0F) Mounts.mount(level, lead);
        int n = 1;
        for (Member m : party.members()) {
            // min..max inclusive. For 2..4 this gives 2, 3 or 4.
            int count = m.min() + rnd.method_43048(m.max() - m.min() + 1);
            var pc = MobConfig.party(party.key());
            // Rounded half up, so 3 at a size of 1.5 gives 5.
            if (pc != null) count = (int) Math.round(count * pc.size().get());
            // The war scale can bring a count to zero, which spawns none of this member.
            count = Math.round(count * War.partyScale(level, start, party.key()));
            for (int i = 0; i < count; i++) {
                // Scatters followers -2..2 blocks in x and z. With no open spot found, the
                // follower spawns at start.
                class_2338 at = open(level, level.method_8598(class_2902.class_2903.field_13203, start.method_10069(rnd.method_43048(5) - 2, 0, rnd.method_43048(5) - 2)));
                Folk f = FolkEggItem.spawn(level, at == null ? start : at, role(m.role()));
                if (f != null) {
                    f.setRoamer(party.key(), to);
                    f.setLeader(lead.method_5667());
                    f.refreshGoals();
                    if (rnd.method_43057() < party.mounted()) Mounts.mount(level, f);
                    n++;
                }
            }
        }
        RemainsMod.LOG.debug("a {} of {} set off from {} for {}", party.key(), n, start, to);
        // The leader plus every follower that spawned.
        return n;
    }

    /** The first spot at or above p, within 14 blocks, with two blocks of open space. */
    @Nullable
    private static class_2338 open(class_3218 level, class_2338 p) {
        // Looks at p and up to 13 blocks above it. Both the spot and the block over it must have
        // an empty collision shape.
        for (int i = 0; i < 14; i++, p = p.method_10084()) {
            if (level.method_8320(p).method_26220(level, p).method_1110()
                    && level.method_8320(p.method_10084()).method_26220(level, p.method_10084()).method_1110()) return p;
        }
        return null;
    }

    /** A point 110 to 200 blocks off in a random direction, at the same height. */
    static class_2338 onward(class_1937 level, class_2338 from) {
        class_5819 rnd = level.field_9229;
        double a = rnd.method_43058() * Math.PI * 2.0;
        // 110 to 199 blocks.
        double r = 110 + rnd.method_43048(90);
        return new class_2338(from.method_10263() + (int) (Math.cos(a) * r), from.method_10264(), from.method_10260() + (int) (Math.sin(a) * r));
    }

    static boolean patrols(String key) {
        return PARTIES.stream().anyMatch(p -> p.key().equals(key) && p.goesTo().equals(PATROL));
    }

    private static class_2960 role(String path) {
        return class_2960.method_60655("remains", path);
    }

    @Nullable
    private static class_2338 destination(class_3218 level, class_2338 from, String tag) {
        try {
            return Locate.nearest(level, class_6862.method_40092(class_7924.field_41246,
                    class_2960.method_60655("remains", tag)), from, 24);
        } catch (RuntimeException e) {
            return null; // nothing to be found for this tag
        }
    }

    /**
     * Used with String.matches, which must match the whole key, so only these four exact party
     * keys count as raids.
     */
    private static final String RAID = "tusk_warband|barrow_patrol|bandits|elf_hunters";

    /** The party settles at its destination; a raid warns the players near it. */
    static void arrive(Folk leader, class_2338 to) {
        class_1937 level = leader.method_73183();
        // The filter keeps the leader too. Party members beyond 32 blocks keep their leader and do
        // not settle.
        List<Folk> party = new ArrayList<>(level.method_8390(Folk.class, leader.method_5829().method_1014(32.0),
                f -> f.roamer() && f.party().equals(leader.party())));
        for (Folk f : party) {
            f.setLeader(null);
            f.settleAt(to, 20);
        }
        leader.settleAt(to, 20);
        if (level instanceof class_3218 s && leader.party().matches(RAID)) {
            for (class_3222 p : s.method_18456()) {
                // 16384 is 128 squared, so players within 128 blocks are warned.
                if (p.method_5707(class_243.method_24953(to)) < 16_384) {
                    p.method_7353(class_2561.method_43469("message.remains.raid",
                            class_2561.method_43471("party.remains." + leader.party())).method_27692(class_124.field_1061), false);
                }
            }
        }
    }

    private record Party(String key, String leader, List<Member> members, String goesTo, int weight, float mounted) {
    }

    private record Member(String role, int min, int max) {
    }

    /** Keeps a follower at its slot beside the party leader. */
    public static class Follow extends class_1352 {
        private final Folk folk;
        private int lost;

        public Follow(Folk folk) {
            this.folk = folk;
            method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Nullable
        private Folk leader() {
            UUID id = folk.leader();
            if (id == null || !(folk.method_73183() instanceof class_3218 level)) return null;
            return level.method_66347(id) instanceof Folk f && f.method_5805() ? f : null;
        }

        @Override
        public boolean method_6264() {
            if (folk.method_5968() != null || folk.leader() == null) return false;
            Folk l = leader();
            if (l == null) {
                // The leader is gone: after a while the follower goes its own way.
                if (++this.lost > 100) takeOver();
                return false;
            }
            this.lost = 0;
            // 36 is 6 squared, so following starts beyond 6 blocks.
            return folk.method_5858(l) > 36;
        }

        @Override
        public boolean method_6266() {
            Folk l = leader();
            // 2.25 is 1.5 squared, so following stops within 1.5 blocks of the slot.
            return l != null && folk.method_5968() == null && folk.method_5707(slot(l)) > 2.25;
        }

        @Override
        public void method_6268() {
            Folk l = leader();
            if (l == null) return;
            // Far behind, with no player near either of them: appear at the slot instead of walking.
            if (folk.method_5858(l) > 576 && folk.field_6012 % 40 == 0 && folk.method_73183() instanceof class_3218 s
                    && s.method_18459(folk.method_23317(), folk.method_23318(), folk.method_23321(), 64.0, false) == null
                    && s.method_18459(l.method_23317(), l.method_23318(), l.method_23321(), 64.0, false) == null) {
                class_243 s2 = slot(l);
                class_2338 p = s.method_8598(class_2902.class_2903.field_13203, class_2338.method_49638(s2));
                // A riding follower moves its mount, so the rider is not pulled off.
                class_1297 mover = folk.method_5765() && folk.method_5854() != null
                        ? folk.method_5854() : folk;
                mover.method_5859(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
                return;
            }
            folk.walkTo(slot(l).field_1352, l.method_23318(), slot(l).field_1350, 1.0);
        }

        /** A stable place beside the leader, fanned out per follower. */
        private class_243 slot(Folk l) {
            // floorMod keeps k in 0..7 even for a negative hash.
            int k = Math.floorMod(folk.method_5667().hashCode(), 8); // the eight slots, in a ring
            // Each follower sits at the slot its UUID picks.
            double a = Math.toRadians(l.method_36454()) + (k - 3.5) * 0.38;
            double r = 2.5 + (k % 3) * 1.2;
            return new class_243(l.method_23317() + Math.sin(a) * r, l.method_23318(), l.method_23321() - Math.cos(a) * r);
        }

        /** The leader is gone: go on alone. */
        private void takeOver() {
            folk.setLeader(null);
            folk.refreshGoals();
        }
    }

    /** Walks a roamer to its destination, along a route if there is one, else straight on. */
    public static class Travel extends class_1352 {
        private final Folk folk;
        private int stuck;
        private int side; // the wall-follow side, once we are against something
        private class_243 last = class_243.field_1353;
        /** The route in hand, so the march does not re-path every tick. */
        @Nullable private List<class_2338> route;
        @Nullable private class_2338 routeTo;
        private int leg;

        public Travel(Folk folk) {
            this.folk = folk;
            method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }

        @Override
        public boolean method_6264() {
            return folk.destination() != null && folk.method_5968() == null;
        }

        @Override
        public boolean method_38846() {
            return true; // tick every tick
        }

        @Override
        public void method_6268() {
            class_2338 to = folk.destination();
            if (to == null) return;
            class_243 here = folk.method_73189();
            class_243 there = class_243.method_24955(to);
            // Arrived within ten blocks: a patrol picks a new point and walks on, anyone else settles.
            if (Math.sqrt((there.field_1352 - here.field_1352) * (there.field_1352 - here.field_1352) + (there.field_1350 - here.field_1350) * (there.field_1350 - here.field_1350)) < 10) {
                if (Roaming.patrols(folk.party())) {
                    folk.setDestination(Roaming.onward(folk.method_73183(), folk.method_24515()));
                } else {
                    Roaming.arrive(folk, to);
                }
                return;
            }
            // A short halt in every ten seconds.
            if (folk.field_6012 % 200 < 30) {
                folk.method_5942().method_6340();
                return;
            }
            // Every three seconds: stuck if it has barely moved since the last look.
            if (folk.field_6012 % 60 == 0) {
                // Counts three-second looks with less than 1 of progress. Any real movement resets
                // the count to zero.
                stuck = here.method_1025(last) < 1 ? stuck + 1 : 0;
                last = here;
            }
            // A route to the destination, walked in legs.
            if ((route == null || !to.equals(routeTo)) && folk.method_73183() instanceof class_3218 ls) {
                route = Routes.route(ls, folk.method_24515(), to);
                routeTo = to;
                leg = 0;
                double best = Double.MAX_VALUE;
                // Starting at the nearest waypoint keeps a fresh route from walking back to its
                // first point.
                for (int k = 0; k < route.size(); k++) { // begin at the nearest leg
                    double d = route.get(k).method_19770(here);
                    if (d < best) { best = d; leg = k; }
                }
            }
            if (route != null && leg < route.size()) {
                class_2338 w = route.get(leg);
                double dx = w.method_10263() + 0.5 - here.field_1352, dz = w.method_10260() + 0.5 - here.field_1350;
                // Within 5 blocks horizontally (25 = 5 squared) the waypoint counts as reached.
                if (dx * dx + dz * dz < 25) leg++;
                else if (folk.method_5942().method_6357() || stuck > 0) {
                    folk.walkTo(w.method_10263() + 0.5, w.method_10264(), w.method_10260() + 0.5, folk.method_5765() ? 1.1 : 0.75);
                    // stuck > 2 is about nine seconds without progress on this leg.
                    if (stuck > 2) { leg++; stuck = 0; } // a leg that will not be walked is skipped
                }
                return;
            }
            // Once free again, the next block picks its side anew.
            if (stuck == 0) side = 0; // free again: forget which way round the wall was
            // Long stuck with no route: jump ahead along the straight line, if the ground there will hold.
            if (stuck > 10 && folk.method_73183() instanceof class_3218 s
                    && s.method_18459(here.field_1352, here.field_1351, here.field_1350, 64.0, false) == null) { // nobody is watching this one
                class_2338 p = s.method_8598(class_2902.class_2903.field_13203,
                        class_2338.method_49638(here.method_1019(there.method_1020(here).method_1029().method_1021(Math.min(24, Math.sqrt((there.field_1352 - here.field_1352) * (there.field_1352 - here.field_1352) + (there.field_1350 - here.field_1350) * (there.field_1350 - here.field_1350)))))));
                if (!s.method_8320(p.method_10074()).method_51176()) {
                    folk.method_5942().method_6340();
                    // As in Follow, a rider moves its mount so the two stay together.
                    class_1297 mover = folk.method_5765() && folk.method_5854() != null
                            ? folk.method_5854() : folk;
                    mover.method_5859(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5);
                    stuck = 0;
                    return;
                }
            }
            // Tick % 60 == 1 is the tick after the stuck look, so a stuck folk re-aims once per
            // look even while its path still runs.
            boolean blocked = folk.method_5942().method_6357() || (stuck > 3 && folk.field_6012 % 60 == 1);
            if (blocked) {
                class_243 dir = there.method_1020(here).method_1029();
                // Against something: veer off toward the lower side and feel along it.
                if (stuck > 3) {
                    if (side == 0) {
                        var l = dir.method_1024(1.5707964F);
                        var r = dir.method_1024(-1.5707964F);
                        // side is 1 if the ground 16 blocks along l is no higher than along r,
                        // otherwise -1. A tie goes to l.
                        side = folk.method_73183().method_8624(class_2902.class_2903.field_13203,
                                (int) (here.field_1352 + l.field_1352 * 16), (int) (here.field_1350 + l.field_1350 * 16))
                                <= folk.method_73183().method_8624(class_2902.class_2903.field_13203,
                                (int) (here.field_1352 + r.field_1352 * 16), (int) (here.field_1350 + r.field_1350 * 16)) ? 1 : -1;
                    }
                    // Turns 0.8 of a right angle (72 degrees) toward the chosen side.
                    dir = dir.method_1024(side * (float) (Math.PI / 2) * 0.8F);
                }
                // Never the far side of the world: a nearer point, advanced on each refresh.
                class_243 step = dir.method_1021(Math.min(20, Math.sqrt((there.field_1352 - here.field_1352) * (there.field_1352 - here.field_1352) + (there.field_1350 - here.field_1350) * (there.field_1350 - here.field_1350))));
                class_2338 p = folk.method_73183().method_8598(class_2902.class_2903.field_13203,
                        class_2338.method_49638(here.method_1019(step)));
                folk.walkTo(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5, folk.method_5765() ? 1.1 : 0.75);
            }
        }
    }
}

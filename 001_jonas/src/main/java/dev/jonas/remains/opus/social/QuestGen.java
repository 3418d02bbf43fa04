package dev.jonas.remains.opus.social;

import com.mojang.datafixers.util.Pair;

import dev.jonas.remains.Names;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.compat.Compat;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Role;
import dev.jonas.remains.opus.living.Roles;
import dev.jonas.remains.opus.world.Places;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_6908;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Builds quests for a quest giver from their faction, role and the world around them.
 *
 * <p>Gathers read a pool shaped by the giver's faction or role, with the reward capped below what
 * the market already charges. A quest that cannot be filled is not offered at all.
 */
public final class QuestGen {
    private QuestGen() {}

    /**
     * One gather entry: item id, how many are asked for, and the base reward per item before the
     * 1.35 markup and the market cap.
     */
    private record Want(String item, int count, float each) {}

    /**
     * Factions without an entry get null from WANTS.get, so their GATHER quests fail to fill and
     * another type is tried.
     */
    private static final Map<Faction, List<Want>> WANTS = Map.of(
            Faction.VILLAGE,   List.of(new Want("minecraft:wheat", 16, 1), new Want("minecraft:carrot", 12, 1),
                    new Want("minecraft:leather", 6, 3), new Want("minecraft:white_wool", 8, 2),
                    new Want("minecraft:iron_ingot", 4, 8), new Want("minecraft:coal", 12, 1)),
            Faction.BARROW,    List.of(new Want("minecraft:arrow", 32, 0.3f), new Want("minecraft:iron_ingot", 6, 8),
                    new Want("minecraft:leather", 8, 3), new Want("minecraft:bread", 12, 2),
                    new Want("minecraft:string", 8, 1), new Want("minecraft:shield", 1, 40)),
            Faction.GUILD,     List.of(new Want("minecraft:gold_ingot", 4, 15), new Want("minecraft:iron_ingot", 8, 8),
                    new Want("minecraft:emerald", 3, 20), new Want("minecraft:leather", 10, 3),
                    new Want("minecraft:paper", 16, 1), new Want("minecraft:amethyst_shard", 6, 4)),
            Faction.TUSK,      List.of(new Want("minecraft:cooked_beef", 10, 3), new Want("minecraft:iron_ingot", 6, 8),
                    new Want("minecraft:bone", 16, 1), new Want("minecraft:coal", 16, 1),
                    new Want("minecraft:cooked_porkchop", 10, 3)),
            Faction.HERDERS,   List.of(new Want("minecraft:wheat", 20, 1), new Want("minecraft:white_wool", 8, 2),
                    new Want("minecraft:sweet_berries", 16, 1)),
            Faction.ELVES,     List.of(new Want("minecraft:sweet_berries", 16, 1), new Want("minecraft:oak_sapling", 8, 2),
                    new Want("minecraft:honey_bottle", 3, 8), new Want("minecraft:feather", 12, 1)),
            Faction.ASHEN,     List.of(new Want("minecraft:blaze_rod", 4, 15), new Want("minecraft:quartz", 16, 2),
                    new Want("minecraft:magma_cream", 4, 8), new Want("minecraft:gold_nugget", 27, 1)),
            Faction.VOIDBORN,  List.of(new Want("minecraft:ender_pearl", 4, 15), new Want("minecraft:chorus_fruit", 12, 2),
                    new Want("minecraft:popped_chorus_fruit", 8, 3)),
            Faction.DWARVES,   List.of(new Want("minecraft:raw_iron", 12, 6), new Want("minecraft:coal", 24, 1),
                    new Want("minecraft:gold_ingot", 3, 15), new Want("minecraft:wheat", 24, 1),
                    new Want("minecraft:oak_log", 16, 1), new Want("minecraft:raw_copper", 16, 2)));

    /**
     * Gathers for the odd roles: a beggar asks for food and comfort, a noble for rare things.
     * Engineers' parts take precedence over these.
     */
    private static final List<Want> BEGGAR = List.of(
            new Want("minecraft:bread", 3, 1), new Want("minecraft:pumpkin_pie", 1, 3),
            new Want("minecraft:cake", 1, 6), new Want("minecraft:leather_boots", 1, 4),
            new Want("minecraft:honey_bottle", 1, 3), new Want("minecraft:rabbit_stew", 1, 4),
            new Want("minecraft:candle", 2, 2), new Want("minecraft:white_wool", 4, 1));
    /**
     * Nobles triple the capped reward (at least 30), so these entries can pay well over their base
     * price.
     */
    private static final List<Want> NOBLE = List.of(
            new Want("minecraft:axolotl_bucket", 1, 20), new Want("minecraft:rabbit_foot", 2, 8),
            new Want("minecraft:nautilus_shell", 1, 15), new Want("minecraft:music_disc_13", 1, 30),
            new Want("minecraft:glow_berries", 12, 1), new Want("minecraft:painting", 1, 6),
            new Want("minecraft:golden_carrot", 4, 4), new Want("minecraft:turtle_scute", 1, 15),
            new Want("minecraft:pink_petals", 8, 1), new Want("minecraft:goat_horn", 1, 18),
            new Want("minecraft:spyglass", 1, 12), new Want("minecraft:frog_spawn", 1, 10),
            new Want("minecraft:sniffer_egg", 1, 60));

    /**
     * Beggar is checked before noble. Null means the giver has neither role and uses the normal
     * pools.
     */
    @Nullable
    private static List<Want> odd(Folk f) {
        return isRole(f, "beggar") ? BEGGAR : isRole(f, "noble") ? NOBLE : null;
    }

    /**
     * Only the path of the role id is compared, so a role with that name counts in any namespace.
     */
    private static boolean isRole(Folk f, String role) {
        return f.role() != null && f.role().method_12832().equals(role);
    }

    // Only present when Create is: the pool is built from a mod that can be missing.
    private static boolean engineer(Folk f) {
        // Any role whose path ends in "_engineer" counts, but only while Create is present.
        // Without it the WORKS ids would not resolve.
        return f.role() != null && f.role().method_12832().endsWith("_engineer") && Compat.CREATE.here();
    }

    /** Create parts an engineer asks for. */
    private static final List<Want> WORKS = List.of(
            new Want("create:andesite_alloy", 32, 0.8f),
            new Want("create:cogwheel", 16, 1),
            new Want("create:iron_sheet", 8, 3),
            new Want("create:brass_ingot", 6, 5),
            new Want("create:electron_tube", 3, 12),
            new Want("create:precision_mechanism", 1, 50));

    /** Whom each faction fights; factions not listed fight bandits. */
    private static final Map<Faction, List<Faction>> HUNTS = Map.ofEntries(
            Map.entry(Faction.BARROW, List.of(Faction.TUSK, Faction.BANDIT)),
            Map.entry(Faction.VILLAGE, List.of(Faction.BANDIT, Faction.TUSK)),
            Map.entry(Faction.GUILD, List.of(Faction.BANDIT)),
            Map.entry(Faction.TUSK, List.of(Faction.BARROW, Faction.ELVES)),
            Map.entry(Faction.HERDERS, List.of(Faction.BANDIT, Faction.BARROW)),
            Map.entry(Faction.ELVES, List.of(Faction.TUSK, Faction.BANDIT)),
            Map.entry(Faction.BANDIT, List.of(Faction.BARROW, Faction.GUILD)),
            Map.entry(Faction.ASHEN, List.of(Faction.VOIDBORN)),
            Map.entry(Faction.VOIDBORN, List.of(Faction.ASHEN)),
            Map.entry(Faction.UNDEAD, List.of(Faction.VILLAGE)),
            Map.entry(Faction.DWARVES, List.of(Faction.TUSK, Faction.BANDIT)));

    /**
     * Callers such as SLAY read index 0, so every list here must hold at least one faction.
     */
    public static List<Faction> enemies(Faction f) {
        return HUNTS.getOrDefault(f, List.of(Faction.BANDIT));
    }

    /** Whether the faction can be met in this level's dimension. */
    public static boolean livesIn(Faction f, class_3218 level) {
        class_5321<class_1937> d = level.method_27983();
        return switch (f) {
            case ASHEN -> d == class_1937.field_25180 || d == class_1937.field_25179;    // nether or overworld
            case VOIDBORN -> d == class_1937.field_25181;
            default -> d == class_1937.field_25179;                                     // overworld
        };
    }

    /** Factions a giver sends deliveries to, own faction first. */
    public static List<Faction> friends(Faction f) {
        return switch (f) {
            case BARROW -> List.of(Faction.BARROW, Faction.VILLAGE, Faction.GUILD);
            case VILLAGE -> List.of(Faction.VILLAGE, Faction.GUILD, Faction.BARROW);
            case GUILD -> List.of(Faction.GUILD, Faction.VILLAGE, Faction.BARROW);
            case HERDERS -> List.of(Faction.HERDERS, Faction.ELVES);
            case ELVES -> List.of(Faction.ELVES, Faction.HERDERS);
            default -> List.of(f);
        };
    }

    // ---- generation ----

    /** Weighted pool of the quest types this giver could offer. */
    private static List<Quest.Type> kinds(Folk giver) {
        List<Quest.Type> out = new ArrayList<>();
        // Beggars and nobles only ever get GATHER, however their faction is weighted.
        if (odd(giver) != null) {
            // needs, not a craft: beggars hunger, nobles collect oddities
            add(out, Quest.Type.GATHER, 1);
            return out;
        }
        Faction f = giver.faction();
        boolean trades = giver.job() == Role.Job.TRADE;
        // The weights are repeat counts: an engineer's GATHER at 8 against HUNT at 2 is drawn four
        // times as often.
        add(out, Quest.Type.GATHER, engineer(giver) ? 8 : trades ? 4 : 2);
        add(out, Quest.Type.DELIVER, trades ? 4 : 2);
        add(out, Quest.Type.MISSING, f == Faction.VILLAGE || f == Faction.HERDERS ? 4 : 2);
        add(out, Quest.Type.RESCUE, f == Faction.VILLAGE || f == Faction.HERDERS || f == Faction.GUILD ? 2 : 1);
        add(out, Quest.Type.HUNT, 2);
        // grudges only when one is available to this faction
        if (!Grudges.available(f).isEmpty()) add(out, Quest.Type.GRUDGE, 2);
        if (f != Faction.ASHEN && f != Faction.VOIDBORN) {
            add(out, Quest.Type.BOUNTY, f == Faction.BARROW || f == Faction.GUILD ? 3 : 2);
            // A weight of 0 adds nothing, so a homeless giver never rolls DEFEND here.
            add(out, Quest.Type.DEFEND, giver.home() != null ? 2 : 0);
        }
        add(out, Quest.Type.SLAY, f == Faction.TUSK || f == Faction.BARROW || f == Faction.ELVES ? 3 : 1);
        add(out, Quest.Type.SCOUT, f == Faction.TUSK || f == Faction.BARROW ? 2 : 1);
        return out;
    }

    /**
     * Types disabled in OpusConfig are left out whatever their weight.
     */
    private static void add(List<Quest.Type> l, Quest.Type t, int times) {
        if (!OpusConfig.task(t)) return;               // a silenced quest is simply never offered
        for (int i = 0; i < times; i++) l.add(t);
    }

    /** The day's quest for this giver and player, seeded so it repeats within the same day. */
    @javax.annotation.Nullable
    public static Quest make(class_3218 level, Folk giver, UUID player) {
        // 24000 ticks make one day, so the seed stays the same all day and changes at the next.
        long day = level.method_75260() / 24000L;
        // Mixing giver, player and day gives each player a different quest from the same giver.
        long seed = giver.method_5667().getLeastSignificantBits() * 31 + player.getMostSignificantBits() * 17 + day * 7919;
        class_5819 rnd = class_5819.method_43049(seed);
        List<Quest.Type> kinds = kinds(giver);
        // At most 6 types are tried. Null comes back once the pool is used up or all tries have
        // failed.
        for (int tries = 0; tries < 6 && !kinds.isEmpty(); tries++) {
            // The drawn entry is taken out first, so the same type is not drawn again from its
            // remaining weights.
            Quest.Type t = kinds.remove(rnd.method_43048(kinds.size()));
            // Each try gets its own quest seed, seed + tries, while rnd carries on across tries.
            Quest q = base(level, giver, t, seed + tries);
            if (fill(level, giver, q, rnd)) return q;
            // this type could not be filled: drop its other weights too
            kinds.removeIf(k -> k == t);
        }
        return null;
    }

    /** A quest of the given type with a fresh seed; the config is not consulted. */
    @javax.annotation.Nullable
    public static Quest forced(class_3218 level, Folk giver, Quest.Type t) {
        // The seed comes from the level's random, so a forced quest does not repeat. kinds() and
        // OpusConfig are bypassed.
        long seed = level.field_9229.method_43055();
        Quest q = base(level, giver, t, seed);
        return fill(level, giver, q, class_5819.method_43049(seed)) ? q : null;
    }

    private static Quest base(class_3218 level, Folk giver, Quest.Type t, long seed) {
        Quest q = new Quest();
        q.type = t;
        q.seed = seed;
        q.made = level.method_75260();
        q.faction = giver.faction().method_15434();
        q.giver = giver.method_5667();
        // When the giver has no given name, the display name is used instead.
        q.giverName = giver.given().isEmpty() ? giver.method_5477().getString() : giver.given();
        // A giver without a home is anchored where they stand now, and distances are measured from
        // there.
        q.home = giver.home() != null ? giver.home() : giver.method_24515();
        q.dim = level.method_27983().method_29177().toString();
        return q;
    }

    private static boolean fill(class_3218 level, Folk giver, Quest q, class_5819 rnd) {
        Faction f = giver.faction();
        switch (q.type) {
            case GATHER -> {
                // Engineer parts take precedence over beggar or noble pools, which take precedence
                // over the faction pool.
                List<Want> wants = engineer(giver) ? WORKS : odd(giver) != null ? odd(giver) : WANTS.get(f);
                if (wants == null || wants.isEmpty()) return false;
                Want w = wants.get(rnd.method_43048(wants.size()));
                q.item = w.item();
                q.need = w.count();
                // The reward is capped below the cheapest trade price, so buying the items to
                // hand them in does not pay.
                q.reward = Math.round(w.count() * w.each() * 1.35f) + 6;
            // Example: 16 wheat at 1 each gives round(21.6) + 6 = 28. If the cheapest price is
            // 1.5, the cap is floor(1.5 × 16 × 0.9) = 21.
            var quested = class_7923.field_41178.method_63535(class_2960.method_60654(w.item()));
            float market = dev.jonas.remains.opus.social.Trades.cheapest(quested);
            // A price of 0 or less leaves the uncapped reward. The floor of 2 applies only when
            // capping.
            if (market > 0)
                q.reward = Math.max(2, Math.min(q.reward,
                        (int) Math.floor(market * w.count() * 0.9f)));     // below buying it
                q.rep = 4;
                // The noble and beggar rules run after the market cap, so a noble's reward can
                // exceed it.
                if (isRole(giver, "noble")) {                            // nobles pay well for rarities
                    q.reward = Math.max(q.reward * 3, 30);
                }
                if (isRole(giver, "beggar")) {
                    q.reward = Math.min(q.reward, 6);                    // beggars can only pay coppers
                }
            }
            case MISSING, RESCUE -> {
                // Only RESCUE looks for a hostages structure, and it must be more than 64 blocks
                // away.
                Found camp = q.type == Quest.Type.RESCUE
                        ? place(level, q.home, "hostages", rnd, 64) : null;     // "not next door"
                // Without a camp, the target is a wild point 140 to 360 blocks out, and q.place
                // stays unset.
                class_2338 at = camp != null ? camp.pos() : wild(level, q.home, rnd, 140, 360);
                if (at == null) return false;
                if (camp != null) q.place = camp.kind();
                q.target = at;
                // Ashen and voidborn givers get someone of their faction's race. All others get
                // their own race.
                person(q, Texts.race(f) == Race.ASHEN || Texts.race(f) == Race.VOIDBORN ? Texts.race(f) : giver.race(), rnd);
                // RESCUE pays 70 to 99 and MISSING pays 40 to 64.
                q.reward = q.type == Quest.Type.RESCUE ? 70 + rnd.method_43048(30) : 40 + rnd.method_43048(25);
                q.rep = q.type == Quest.Type.RESCUE ? 8 : 6;
            }
            case BOUNTY -> {
                class_2338 at = wild(level, q.home, rnd, 160, 400);
                if (at == null) return false;
                q.target = at;
                // bounty targets are always human
                person(q, Race.HUMAN, rnd);
                // Pays 100 to 149 for a target 160 to 400 blocks from home.
                q.reward = 100 + rnd.method_43048(50);
                q.rep = 9;
            }
            case SLAY -> {
                // Only the first enemy is tried. If it cannot be met here, SLAY fails even when a
                // later enemy could.
                Faction e = enemies(f).get(0);
                // Needs foes CAPABLE of fighting; and only quest for them here if they live here too.
                if (fighters(e).isEmpty() || !livesIn(e, level)) return false;
                q.enemy = e.method_15434();
                q.need = 3 + rnd.method_43048(4);
                // Example: need 4 gives 4 × 14 + 10 = 66 reward and 7 rep.
                q.reward = q.need * 14 + 10;
                q.rep = 3 + q.need;
            }
            case DELIVER -> {
                Found to = null;
                Faction recipient = f;
                // Friends are tried in order, own faction first, and the first one with a home
                // structure beyond 100 blocks wins.
                for (Faction x : friends(f))
                    if ((to = place(level, q.home, "home/" + x.method_15434(), rnd, 100)) != null) {
                        recipient = x;
                        break;
                    }
                if (to == null) return false;
                // the recipient faction is kept in the enemy field
                q.enemy = recipient.method_15434();
                q.target = to.pos();
                q.place = to.kind();
                double d = Math.sqrt(to.pos().method_10262(q.home));
                // method_10262 is a squared distance, hence the sqrt. 500 blocks adds 500 / 25 =
                // 20 for a reward of 38.
                q.reward = 18 + (int) (d / 25);
                q.rep = 4;
            }
            case SCOUT -> {
                // a structure tagged as enemy ground for the giver's faction
                Found to = place(level, q.home, "enemy/" + f.method_15434(), rnd, 64);
                if (to == null) return false;
                q.target = to.pos();
                q.place = to.kind();
                q.reward = 35 + rnd.method_43048(25);
                q.rep = 5;
            }
            case HUNT -> {
                // Asks for 5 to 9 kills, so the reward runs from 40 to 64.
                q.need = 5 + rnd.method_43048(5);
                q.reward = q.need * 6 + 10;
                q.rep = 4;
            }
            case GRUDGE -> {
                List<net.minecraft.class_2960> avail = Grudges.available(f);
                if (avail.isEmpty()) return false;
                net.minecraft.class_2960 id = avail.get(rnd.method_43048(avail.size()));
                Grudge g = Grudges.get(id);
                if (g == null) return false;
                q.item = id.toString();
                // A unique grudge asks for one and pays 220 to 279. Otherwise 5 to 9 are asked,
                // for need × 20 + 20.
                q.need = g.unique() ? 1 : 5 + rnd.method_43048(5);
                q.reward = g.unique() ? 220 + rnd.method_43048(60) : q.need * 20 + 20;
                q.rep = g.unique() ? 14 : 6;
            }
            case DEFEND -> {
                Faction e = null;
                for (Faction x : enemies(f))
                    // the first enemy with fighters that lives in this dimension
                    if (!fighters(x).isEmpty() && livesIn(x, level)) {
                        e = x;
                        break;
                    }
                // The home check is repeated here because forced() can ask for DEFEND from a
                // homeless giver.
                if (e == null || giver.home() == null) return false;
                q.enemy = e.method_15434();
                // Asks for 3 to 5, so the reward runs from 134 to 150.
                q.need = 3 + rnd.method_43048(3);
                q.reward = 110 + q.need * 8;
                q.rep = 10;
            }
        }
        return true;
    }

    /** Rolls the person a quest is about: their race, variant, sex and given name. */
    private static void person(Quest q, Race race, class_5819 rnd) {
        Person p = Person.random(race, rnd);
        int t = 0;
        // bounty targets are re-rolled toward a man, up to 12 times
        while (q.type == Quest.Type.BOUNTY && t < 12 && p.race().female(p.variant())) {
            p = Person.random(race, rnd);
            t++;
        }
        // After 12 re-rolls a bounty target can still be female. q.female records the actual roll.
        q.race = p.race().ordinal();
        q.variant = p.variant();
        q.female = p.race().female(p.variant());
        // Names.roll must return at least one word, since only the first one is kept.
        q.targetName = Names.roll(p, rnd).split(" ")[0];   // given name only
    }

    /** The combat roles of a faction, in a stable order so a pick replays. */
    public static List<class_2960> fighters(Faction f) {
        List<class_2960> out = new ArrayList<>();
        for (var e : Roles.all().entrySet()) {
            Role r = e.getValue();
            // unique and titled roles are left out
            if (r.faction() == f && r.combat() != Role.Combat.NONE && !r.unique()
                    && r.title().isEmpty()) out.add(e.getKey());
        }
        // Sorting gives the same order regardless of how the roles map iterates.
        out.sort(null);
        return out;
    }

    /**
     * A random surface point between min and max blocks from the given point. Null after 12
     * rejected tries.
     */
    @javax.annotation.Nullable
    public static class_2338 wild(class_3218 level, class_2338 from, class_5819 rnd, int min, int max) {
        for (int t = 0; t < 12; t++) {
            double a = rnd.method_43058() * Math.PI * 2;
            // The distance is spread evenly between min and max, and the angle is spread evenly
            // around the circle.
            double d = min + rnd.method_43058() * (max - min);
            int x = from.method_10263() + (int) (Math.cos(a) * d);
            int z = from.method_10260() + (int) (Math.sin(a) * d);
            var b = level.method_23753(new class_2338(x, 64, z));
            if (b.method_40220(class_6908.field_36509) || b.method_40220(class_6908.field_36511)
                    || b.method_40220(class_6908.field_36508)) continue;   // biomes with these tags are skipped
            // When this dimension-type flag holds, the height lookup is skipped and y stays at 64.
            if (level.method_8597().comp_643()) return new class_2338(x, 64, z);
            int y = level.method_14178().method_12129().method_16397(x, z,
                    class_2902.class_2903.field_13203, level, level.method_14178().method_41248());
            // A column whose surface height is not above method_8615 is rejected and the next try
            // is made.
            if (y > level.method_8615()) return new class_2338(x, y, z);
        }
        return null;
    }

    /** A real structure a quest points at: its position and the place it proved to be. */
    public record Found(class_2338 pos, String kind) {}

    /**
     * The nearest structure of a "remains" tag, found from a few probes around the point, farther
     * than {@code notWithin} and no farther than 1600 blocks. The kind is the id of the structure
     * found, not the tag asked for.
     */
    @javax.annotation.Nullable
    public static Found place(class_3218 level, class_2338 from, String tag, class_5819 rnd, int notWithin) {
        class_2378<class_3195> reg = level.method_30349().method_30530(class_7924.field_41246);
        Optional<class_6885.class_6888<class_3195>> set = reg.method_46733(
                class_6862.method_40092(class_7924.field_41246, class_2960.method_60655("remains", tag)));
        // If the tag does not exist in the structure registry, nothing is offered.
        if (set.isEmpty()) return null;
        // probe a few points 200 blocks out
        for (int t = 0; t < 3; t++) {
            // Each probe lies 200 blocks from the point in a random direction. The search starts
            // from there, but the distance limits are checked against the original point.
            double a = rnd.method_43058() * Math.PI * 2;
            class_2338 probe = from.method_10069((int) (Math.cos(a) * 200), 0, (int) (Math.sin(a) * 200));
            // Any exception from the lookup ends the search at once, without trying the remaining
            // probes.
            try {
                Pair<class_2338, class_6880<class_3195>> hit = Places.nearest(level, set.get(), probe);
                if (hit == null) continue;
                class_2338 at = hit.getFirst();
                // The comparison is squared on both sides: notWithin 64 rejects anything at or
                // within 64 blocks, and anything past 1600 blocks is rejected.
                if (at.method_10262(from) <= notWithin * (double) notWithin || at.method_10262(from) > 1600 * 1600) continue;
                // A holder without a registry key is reported as "farm_hamlet".
                String kind = hit.getSecond().method_40230()
                        .map(k -> k.method_29177().method_12832())
                        .orElse("farm_hamlet");
                return new Found(at, kind);
            } catch (RuntimeException e) {
                return null;       // a failed lookup offers nothing
            }
        }
        return null;
    }
}

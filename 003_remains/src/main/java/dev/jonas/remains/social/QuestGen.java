/*
 * Builds one quest for an NPC giver by drawing a quest kind from a weighted list, then filling the
 * quest's target, counts and reward from faction tables, biome checks and structure placement.
 * make seeds a RandomSource from the giver's UUID, the player's UUID and the in-game day, so the
 * same three inputs give the same random sequence. forced seeds from the level's random for one
 * chosen kind. Each attempt calls base for the fields taken from the giver, then fill for the
 * kind-specific fields. When fill returns false because the world or tables cannot supply what
 * that kind needs, make drops the kind and draws again.
 */
package dev.jonas.remains.social;

import dev.jonas.remains.Names;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.living.Faction;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.Role;
import dev.jonas.remains.living.Roles;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * Builds quests for a giver. Targets and places are taken from the
 * world (biomes and structure placement), nothing is scanned.
 */
public final class QuestGen {

    private QuestGen() {}

    /** An item a faction asks for: how many, and the value of each. */
    private record Want(String item, int count, float each) {}

    /**
     * GATHER picks one entry per faction uniformly; count becomes the amount asked and each feeds
     * the reward. A faction with no entry here, such as BANDIT, makes fill return false for
     * GATHER. Example: VILLAGE iron_ingot gives 4 × 8 × 1.35 = 43.2, rounded to 43, plus 6 = 49.
     */
    private static final Map<Faction, List<Want>> WANTS = Map.of(
        Faction.VILLAGE, List.of(
            new Want("minecraft:wheat", 16, 1), new Want("minecraft:carrot", 12, 1),
            new Want("minecraft:leather", 6, 3), new Want("minecraft:white_wool", 8, 2),
            new Want("minecraft:iron_ingot", 4, 8), new Want("minecraft:coal", 12, 1)),
        Faction.BARROW, List.of(
            new Want("minecraft:arrow", 32, 0.3f), new Want("minecraft:iron_ingot", 6, 8),
            new Want("minecraft:leather", 8, 3), new Want("minecraft:bread", 12, 2),
            new Want("minecraft:string", 8, 1), new Want("minecraft:shield", 1, 40)),
        Faction.GUILD, List.of(
            new Want("minecraft:gold_ingot", 4, 15), new Want("minecraft:iron_ingot", 8, 8),
            new Want("minecraft:emerald", 3, 20), new Want("minecraft:leather", 10, 3),
            new Want("minecraft:paper", 16, 1), new Want("minecraft:amethyst_shard", 6, 4)),
        Faction.TUSK, List.of(
            new Want("minecraft:cooked_beef", 10, 3), new Want("minecraft:iron_ingot", 6, 8),
            new Want("minecraft:bone", 16, 1), new Want("minecraft:coal", 16, 1),
            new Want("minecraft:cooked_porkchop", 10, 3)),
        Faction.HERDERS, List.of(
            new Want("minecraft:wheat", 20, 1), new Want("minecraft:white_wool", 8, 2),
            new Want("minecraft:sweet_berries", 16, 1)),
        Faction.ELVES, List.of(
            new Want("minecraft:sweet_berries", 16, 1), new Want("minecraft:oak_sapling", 8, 2),
            new Want("minecraft:honey_bottle", 3, 8), new Want("minecraft:feather", 12, 1)),
        Faction.ASHEN, List.of(
            new Want("minecraft:blaze_rod", 4, 15), new Want("minecraft:quartz", 16, 2),
            new Want("minecraft:magma_cream", 4, 8), new Want("minecraft:gold_nugget", 27, 1)),
        Faction.VOIDBORN, List.of(
            new Want("minecraft:ender_pearl", 4, 15), new Want("minecraft:chorus_fruit", 12, 2),
            new Want("minecraft:popped_chorus_fruit", 8, 3)));

    /** Who a faction counts as an enemy, for slay contracts. */
    public static List<Faction> enemies(Faction f) {
        // SLAY uses only the first faction in the list, while DEFEND walks the list in order. Any
        // faction without its own case gets BANDIT.
        return switch (f) {
            case VILLAGE -> List.of(Faction.BANDIT, Faction.TUSK);
            case BARROW -> List.of(Faction.TUSK, Faction.BANDIT);
            case GUILD -> List.of(Faction.BANDIT);
            case TUSK -> List.of(Faction.BARROW, Faction.ELVES);
            case HERDERS -> List.of(Faction.BANDIT, Faction.BARROW);
            case ELVES -> List.of(Faction.TUSK, Faction.BANDIT);
            case BANDIT -> List.of(Faction.BARROW, Faction.GUILD);
            case ASHEN -> List.of(Faction.VOIDBORN);
            case VOIDBORN -> List.of(Faction.ASHEN);
            default -> List.of(Faction.BANDIT);
        };
    }

    /** Who a faction sends deliveries to, itself first. */
    public static List<Faction> friends(Faction f) {
        // DELIVER tries these factions in order, so the giver's own faction is the preferred
        // recipient. Any faction without its own case delivers only to itself.
        return switch (f) {
            case VILLAGE -> List.of(Faction.VILLAGE, Faction.GUILD, Faction.BARROW);
            case BARROW -> List.of(Faction.BARROW, Faction.VILLAGE, Faction.GUILD);
            case GUILD -> List.of(Faction.GUILD, Faction.VILLAGE, Faction.BARROW);
            case HERDERS -> List.of(Faction.HERDERS, Faction.ELVES);
            case ELVES -> List.of(Faction.ELVES, Faction.HERDERS);
            default -> List.of(f);
        };
    }

    /** The kinds this person can offer, weighted by who they are. */
    private static List<Quest.Type> kinds(Folk giver) {
        // Weights are expressed as repeated entries, and make picks a uniform index, so a kind
        // added four times is four times as likely as one added once. Example: a VILLAGE trader
        // with a home and no grudges gets GATHER 4, DELIVER 4, MISSING 4, RESCUE 2, HUNT 2, BOUNTY
        // 2, DEFEND 2, SLAY 1 and SCOUT 1, so GATHER is drawn with chance 4/22.
        List<Quest.Type> out = new ArrayList<>();
        Faction f = giver.faction();
        boolean trader = giver.job() == Role.Job.TRADE;
        add(out, Quest.Type.GATHER, trader ? 4 : 2);
        add(out, Quest.Type.DELIVER, trader ? 4 : 2);
        add(out, Quest.Type.MISSING, f == Faction.VILLAGE || f == Faction.HERDERS ? 4 : 2);
        add(out, Quest.Type.RESCUE, f == Faction.VILLAGE || f == Faction.HERDERS || f == Faction.GUILD ? 2 : 1);
        add(out, Quest.Type.HUNT, 2);
        if (!Grudges.available(f).isEmpty()) add(out, Quest.Type.GRUDGE, 2);
        // ASHEN and VOIDBORN givers never get BOUNTY or DEFEND from this list.
        if (f != Faction.ASHEN && f != Faction.VOIDBORN) {
            add(out, Quest.Type.BOUNTY, f == Faction.BARROW || f == Faction.GUILD ? 3 : 2);
            // A weight of 0 adds nothing, so a giver without a home never draws DEFEND here.
            add(out, Quest.Type.DEFEND, giver.home() != null ? 2 : 0);
        }
        add(out, Quest.Type.SLAY, f == Faction.TUSK || f == Faction.BARROW
            || f == Faction.ELVES ? 3 : 1);
        add(out, Quest.Type.SCOUT, f == Faction.TUSK || f == Faction.BARROW ? 2 : 1);
        return out;
    }

    /**
     * Appends n copies of t. Zero or negative n leaves the list unchanged.
     */
    private static void add(List<Quest.Type> list, Quest.Type t, int n) {
        for (int i = 0; i < n; i++) list.add(t);
    }

    /**
     * Make one quest for this giver, deterministic on (npc, player,
     * day). Returns null when no kind could be filled.
     */
    @Nullable
    public static Quest make(ServerLevel level, Folk giver, UUID player) {
        // There are 24000 ticks in a Minecraft day, so the seed changes once per in-game day.
        long day = level.getGameTime() / 24000L;
        // Overflow in this product and sum simply wraps. Each attempt stores seed + tries, so
        // retries carry distinct seeds.
        long seed = giver.getUUID().getLeastSignificantBits() * 31L
            + player.getMostSignificantBits() * 17L + day * 7919L;
        RandomSource rnd = RandomSource.create(seed);
        List<Quest.Type> kinds = kinds(giver);
        // At most six kinds are tried, and the loop stops early once every kind has been removed.
        for (int tries = 0; tries < 6 && !kinds.isEmpty(); tries++) {
            // remove takes out only one copy of the drawn kind. The removeIf below clears its
            // other copies so a failed kind is not drawn again.
            Quest.Type t = kinds.remove(rnd.nextInt(kinds.size()));
            Quest q = base(level, giver, t, seed + tries);
            if (fill(level, giver, q, rnd)) return q;
            kinds.removeIf(k -> k == t);
        }
        // Reached after six failed attempts, or when no kinds are left.
        return null;
    }

    /** Make a quest of a specific kind, with a random seed. */
    @Nullable
    public static Quest forced(ServerLevel level, Folk giver, Quest.Type t) {
        // The same seed is stored on the quest and also drives fill, so the random choices can be
        // reproduced from q.seed.
        long seed = level.random.nextLong();
        Quest q = base(level, giver, t, seed);
        return fill(level, giver, q, RandomSource.create(seed)) ? q : null;
    }

    /**
     * Sets the fields that every quest kind shares. The caller must then run fill before the quest
     * is usable.
     */
    private static Quest base(ServerLevel level, Folk giver, Quest.Type t, long seed) {
        Quest q = new Quest();
        q.type = t; q.seed = seed;
        q.made = level.getGameTime();
        q.faction = giver.faction().getSerializedName();
        q.giver = giver.getUUID();
        // Falls back to the entity's display name when the given name is empty.
        q.giverName = giver.given().isEmpty() ? giver.getName().getString() : giver.given();
        // Serves as the centre for every distance search in fill. The giver's current position is
        // used when there is no home.
        q.home = giver.home() != null ? giver.home() : giver.blockPosition();
        q.dim = level.dimension().location().toString();
        return q;
    }

    /**
     * Each branch returns false before writing any kind-specific field, so a rejected quest only
     * carries base's fields.
     */
    private static boolean fill(ServerLevel level, Folk giver, Quest q, RandomSource rnd) {
        Faction f = giver.faction();
        switch (q.type) {
            case GATHER -> {
                List<Want> w = WANTS.get(f);
                if (w == null || w.isEmpty()) return false;
                Want want = w.get(rnd.nextInt(w.size()));
                q.item = want.item(); q.need = want.count();
                // This is a 35% markup plus 6. Example: arrows give 32 × 0.3 × 1.35 = 12.96,
                // rounded to 13, plus 6 = 19.
                q.reward = Math.round(want.count() * want.each() * 1.35f) + 6;
                q.rep = 4;
            }
            case MISSING, RESCUE -> {
                // Searches a ring 140 to 360 blocks from the quest's home.
                BlockPos at = wild(level, q.home, rnd, 140, 360);
                if (at == null) return false;
                q.target = at;
                // The person takes the giver's race, unless Texts maps the faction to ASHEN or
                // VOIDBORN, in which case that race is used.
                person(q, Texts.race(f) != Race.ASHEN && Texts.race(f) != Race.VOIDBORN
                    ? giver.race() : Texts.race(f), rnd);
                // nextInt(n) yields 0 to n-1, so RESCUE pays 70 to 99 and MISSING pays 40 to 64.
                q.reward = q.type == Quest.Type.RESCUE ? 70 + rnd.nextInt(30) : 40 + rnd.nextInt(25);
                q.rep = q.type == Quest.Type.RESCUE ? 8 : 6;
            }
            case BOUNTY -> {
                BlockPos at = wild(level, q.home, rnd, 160, 400);
                if (at == null) return false;
                q.target = at;
                person(q, Race.HUMAN, rnd);
                // The reward ranges from 100 to 149.
                q.reward = 100 + rnd.nextInt(50);
                q.rep = 9;
            }
            case SLAY -> {
                // Only the first enemy is considered. If that faction has no fighter roles, the
                // kind fails.
                Faction e = enemies(f).get(0);
                if (fighters(e).isEmpty()) return false;
                q.enemy = e.getSerializedName();
                // need ranges from 3 to 6. Example: need 5 gives a reward of 5 × 14 + 10 = 80 and
                // rep 8.
                q.need = 3 + rnd.nextInt(4);
                q.reward = q.need * 14 + 10;
                q.rep = 3 + q.need;
            }
            case DELIVER -> {
                // The first friendly faction with a holding in range
                // becomes the recipient.
                Found to = null; Faction recipient = f;
                for (Faction x : friends(f)) {
                    // Looks up the structure tag remains:home/<faction>, at least 100 blocks from
                    // home.
                    to = place(level, q.home, "home/" + x.getSerializedName(), rnd, 100);
                    if (to != null) { recipient = x; break; }
                }
                if (to == null) return false;
                // The recipient faction's name is stored in the enemy field.
                q.enemy = recipient.getSerializedName();
                q.target = to.pos(); q.place = to.kind();
                // The reward adds one per 25 blocks of straight-line distance. Example: 600 blocks
                // gives 18 + 24 = 42.
                double d = Math.sqrt(to.pos().distSqr(q.home));
                q.reward = 18 + (int) (d / 25);
                q.rep = 4;
            }
            case SCOUT -> {
                // Find a place of the faction's enemies.
                Found to = place(level, q.home, "enemy/" + f.getSerializedName(), rnd, 64);
                if (to == null) return false;
                q.target = to.pos(); q.place = to.kind();
                q.reward = 35 + rnd.nextInt(25);
                q.rep = 5;
            }
            case DEFEND -> {
                Faction e = null;
                for (Faction x : enemies(f)) if (!fighters(x).isEmpty()) { e = x; break; }
                // The home is checked again because forced can request DEFEND for a giver with no
                // home.
                if (e == null || giver.home() == null) return false;
                q.enemy = e.getSerializedName();
                // need ranges from 3 to 5, so the reward runs from 134 to 150.
                q.need = 3 + rnd.nextInt(3);
                q.reward = 110 + q.need * 8;
                q.rep = 10;
            }
            case HUNT -> {
                // need ranges from 5 to 9, so the reward runs from 40 to 64.
                q.need = 5 + rnd.nextInt(5);
                q.reward = q.need * 6 + 10;
                q.rep = 4;
            }
            case GRUDGE -> {
                List<ResourceLocation> avail = Grudges.available(f);
                if (avail.isEmpty()) return false;
                ResourceLocation id = avail.get(rnd.nextInt(avail.size()));
                Grudge g = Grudges.get(id);
                // A listed id may have no grudge entry, in which case the kind fails.
                if (g == null) return false;
                q.item = id.toString();
                // A unique grudge asks for a single target and pays 220 to 279 with rep 14.
                // Otherwise 5 to 9 are needed and the reward is need × 20 + 20, from 120 to 200.
                q.need = g.unique() ? 1 : 5 + rnd.nextInt(5);
                q.reward = g.unique() ? 220 + rnd.nextInt(60) : q.need * 20 + 20;
                q.rep = g.unique() ? 14 : 6;
            }
            default -> { return true; }
        }
        return true;
    }

    /**
     * Rolls a random person and stores its race ordinal, variant, sex and the first word of a
     * rolled name.
     */
    private static void person(Quest q, Race race, RandomSource rnd) {
        Person p = Person.random(race, rnd);
        q.race = p.race().ordinal(); q.variant = p.variant();
        q.female = p.race().female(p.variant());
        q.targetName = Names.roll(p, rnd).split(" ")[0];
        // A human bounty target rolls a second name, which replaces the first and draws more
        // values from rnd.
        if (race == Race.HUMAN && q.type == Quest.Type.BOUNTY) {
            q.targetName = Names.roll(p, rnd).split(" ")[0];
        }
    }

    /** Ids of a faction's common combat roles, sorted. */
    public static List<ResourceLocation> fighters(Faction f) {
        // Keeps roles of faction f that fight and are neither unique nor titled.
        List<ResourceLocation> out = new ArrayList<>();
        for (var e : Roles.all().entrySet()) {
            Role r = e.getValue();
            if (r.faction() == f && r.combat() != Role.Combat.NONE
                && !r.unique() && r.title().isEmpty()) {
                out.add(e.getKey());
            }
        }
        // A null comparator sorts by ResourceLocation's natural order, so the result does not
        // depend on Roles.all() iteration order.
        out.sort(null);
        return out;
    }

    /** A point on dry land in a ring around the given position. */
    @Nullable
    public static BlockPos wild(ServerLevel level, BlockPos from, RandomSource rnd,
                                int min, int max) {
        // Up to 12 random points are tried at a uniform angle and a distance between min and max.
        for (int t = 0; t < 12; t++) {
            double a = rnd.nextDouble() * Math.PI * 2;
            double d = min + rnd.nextDouble() * (max - min);
            int x = from.getX() + (int) (Math.cos(a) * d);
            int z = from.getZ() + (int) (Math.sin(a) * d);
            // The biome is sampled at y 64, and ocean, river and deep-ocean points are skipped.
            Holder<Biome> b = level.getBiome(new BlockPos(x, 64, z));
            if (b.is(BiomeTags.IS_OCEAN) || b.is(BiomeTags.IS_RIVER)
                || b.is(BiomeTags.IS_DEEP_OCEAN)) continue;
            // In a dimension with a ceiling, such as the Nether, the point is returned at y 64
            // without a height lookup.
            if (level.dimensionType().hasCeiling()) return new BlockPos(x, 64, z);
            // The height comes from the chunk generator's terrain estimate rather than from loaded
            // blocks.
            int y = level.getChunkSource().getGenerator().getBaseHeight(x, z,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, level, level.getChunkSource().randomState());
            // Points at or below sea level are rejected.
            if (y > level.getSeaLevel()) return new BlockPos(x, y, z);
        }
        return null;
    }

    /**
     * kind is the path of the structure's registry key.
     */
    public record Found(BlockPos pos, String kind) {}

    /**
     * Nearest structure in a tag of this mod, found by vanilla's
     * placement rule, between notWithin and 1600 blocks away.
     */
    @Nullable
    public static Found place(ServerLevel level, BlockPos from, String tag,
                              RandomSource rnd, int notWithin) {
        // Returns null if this mod's structure tag does not exist.
        var reg = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        Optional<HolderSet.Named<Structure>> set = reg.getTag(TagKey.create(
            Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("remains", tag)));
        if (set.isEmpty()) return null;
        for (int t = 0; t < 3; t++) {
            double a = rnd.nextDouble() * Math.PI * 2;
            // Each of three tries searches from a probe 200 blocks out at a random angle. Passing
            // false does not skip structures that were already found.
            BlockPos probe = from.offset((int) (Math.cos(a) * 200), 0, (int) (Math.sin(a) * 200));
            try {
                var hit = level.getChunkSource().getGenerator()
                    .findNearestMapStructure(level, set.get(), probe, 64, false);
                if (hit == null) continue;
                BlockPos at = hit.getFirst();
                // Rejects hits within notWithin blocks, comparing squared distances in double.
                // Example: notWithin 100 means distSqr must exceed 10000.
                if (at.distSqr(from) <= (double) notWithin * notWithin) continue;
                if (at.distSqr(from) > 1600.0 * 1600.0) continue;
                // Falls back to farm_hamlet when the structure holder has no key.
                String kind = hit.getSecond().unwrapKey()
                    .map(k -> k.location().getPath()).orElse("farm_hamlet");
                return new Found(at, kind);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}

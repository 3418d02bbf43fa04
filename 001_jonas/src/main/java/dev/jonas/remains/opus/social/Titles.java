/*
 * Keeps a fixed roster of earnable titles, each a threshold test over counts the player already
 * has elsewhere (reputation, chronicle, atlas, heists, vanilla stats, advancements, persisted NBT)
 * or over tallies kept here. Per-player state lives in one attachment, read with of and written
 * back with save after each change. tick tests every title not yet earned, records the new ones
 * and announces them. wear and list back the /titles command. The listeners hooked in register add
 * the worn title to the display and tab names, and greeting and address choose a title for folk to
 * speak.
 */
package dev.jonas.remains.opus.social;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.opus.neo.Ext;
import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.attachment.AttachmentType;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerInteractEvent;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.neoforge.registries.NeoForgeRegistries;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.chronicle.Atlas;
import dev.jonas.remains.opus.chronicle.Chronicle;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Role;
import dev.jonas.remains.opus.living.Wanderer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2499;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2621;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3468;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.class_8779;

/** Earnable titles: each one is a threshold over counts the player already has (loot, reputation,
 *  kills, stats, advancements). Earned titles are stored per player, one can be worn next to the
 *  name, and folk may greet the player by one of them. */
public final class Titles {

    /**
     * Static holder only; nothing creates an instance.
     */
    private Titles() {
    }

    /* ---------------------------------------------------------- the rarity --- */

    public enum Rarity {
        /**
         * The declaration order is the rarity order. tick, list and address compare ordinals, and
         * tick's sound choice tests against LEGENDARY, so reordering changes sorting, scoring and
         * which sound plays.
         */
        COMMON(class_124.field_1068),
        RARE(class_124.field_1078),
        EPIC(class_124.field_1064),
        LEGENDARY(class_124.field_1065),
        MYTHICAL(class_124.field_1061);

        /**
         * Applied by word and by styled, so a title's name and its rarity word share one colour.
         */
        public final class_124 color;

        Rarity(class_124 color) {
            this.color = color;
        }

        public class_2561 word() {
            // The key comes from the lowercased constant name, e.g. EPIC gives
            // "title.opus.rarity.epic".
            return class_2561.method_43471("title.opus.rarity." + name().toLowerCase(Locale.ROOT)).method_27692(color);
        }
    }

    /* ---------------------------------------------------------- a title --- */

    /** A title: its translation key, its rarity, the people it belongs to (if any), and the rule that
     *  decides whether the player has earned it. */
    public record Title(String key, Rarity rarity, @Nullable Faction people, Predicate<class_3222> earned) {
        /**
         * Uncoloured, with the key appended to a fixed prefix, e.g. "wayfarer" gives
         * "title.opus.wayfarer"; styled adds the rarity colour.
         */
        public class_5250 name() {
            return class_2561.method_43471("title.opus." + key);
        }
    }

    /* ------------------------------------------ what is kept (the NBT) --- */

    /** What is stored per player: the earned titles, the worn one, and the tallies not kept elsewhere. */
    public static final class Held {
        /**
         * Insertion order is the order titles were earned, which is also the order address walks
         * them. Duplicate keys from saved data collapse into one.
         */
        public final Set<String> earned = new LinkedHashSet<>();
        /** The worn title's key; empty when none is worn. */
        public String worn = "";
        /** Loot chests opened. */
        public int chests;
        /** Defenceless or captive folk killed. */
        public int innocents;
        /** Folk of the player's own race killed. */
        public int kin;
        /**
         * Every field is optional with a default, so data that lacks a field decodes to an empty
         * set, an empty worn key or a zero tally. The set is written as a list copy.
         */
        public static final Codec<Held> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.listOf().optionalFieldOf("earned", List.of()).forGetter(h -> new ArrayList<>(h.earned)),
                Codec.STRING.optionalFieldOf("worn", "").forGetter(h -> h.worn),
                Codec.INT.optionalFieldOf("chests", 0).forGetter(h -> h.chests),
                Codec.INT.optionalFieldOf("innocents", 0).forGetter(h -> h.innocents),
                Codec.INT.optionalFieldOf("kin", 0).forGetter(h -> h.kin))
                .apply(i, Held::fromFields));

        /**
         * Builds a fresh Held from the decoded fields; the boxed counts unbox into the int
         * tallies.
         */
        private static Held fromFields(List<String> earned, String worn, Integer chests, Integer innocents, Integer kin) {
            Held h = new Held();
            h.earned.addAll(earned);
            h.worn = worn;
            h.chests = chests;
            h.innocents = innocents;
            h.kin = kin;
            return h;
        }
    }

    /**
     * Entries registered here only take effect once register hands this register to the mod bus.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "opus");
    /**
     * Each player starts with an empty Held, saved through CODEC. copyOnDeath carries earned
     * titles, the worn key and the tallies over to the respawned player.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Held>> HELD =
            ATTACHMENTS.register("titles", () -> AttachmentType.builder(Held::new)
                    .serialize(Held.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * Returns the player's live attachment; callers change its fields and then pass it to save.
     */
    public static Held of(class_1657 p) {
        return Attach.get(p, HELD);
    }

    /**
     * Every mutating path here calls this after changing fields, so the attachment is set again
     * with the updated object.
     */
    private static void save(class_1657 p, Held h) {
        Attach.set(p, HELD, h);
    }

    /* -------------------- the provinces ---------------------- */

    static final List<Faction> PEOPLES = List.of(Faction.BARROW, Faction.VILLAGE, Faction.GUILD,
            Faction.TUSK, Faction.HERDERS, Faction.ELVES, Faction.DWARVES, Faction.ASHEN,
            Faction.VOIDBORN);
    /** The peoples with a ruler that can be slain. */
    static final List<Faction> RULED = List.of(Faction.DWARVES, Faction.BARROW, Faction.TUSK,
            Faction.ELVES, Faction.GUILD, Faction.ASHEN, Faction.VOIDBORN);
    /** The races the Bane titles are counted for. */
    private static final List<String> RACES = List.of("orc", "elf", "dwarf", "human", "ashen", "voidborn");

    /**
     * Built once at class initialisation. PEOPLES, RULED and RACES sit above this line because
     * build reads them directly. BEASTS and OLD_POWERS, declared further down, are only read
     * inside predicates, which run after initialisation.
     */
    public static final List<Title> ALL = build();

    /* ------------------------------------------------------------- the roster --- */

    private static int rep(class_3222 p, Faction f) {
        // The player's reputation with one people, read from Social.
        return Social.of(p).rep(f);
    }

    /** Everything looted: the Chronicle's haul plus the loot chests opened. */
    private static int looted(class_3222 p) {
        // e.g. a Chronicle haul of 7 plus 3 chests opened gives 10, enough for grave_robber.
        return Chronicle.of(p).looted + of(p).chests;
    }

    private static int kills(class_3222 p, String race) {
        // Walks the persisted compound "PlayerPersisted", then "opus_kills", then the race's
        // entry, with 0 passed as the fallback.
        return Persist.of(p).method_68568("PlayerPersisted").method_68568("opus_kills").method_68083(race, 0);
    }

    /** How many of the ruled peoples' rulers the player has slain. */
    private static int rulersSlain(class_3222 p) {
        // Counts the RULED peoples whose ruler Heist reports slain, so the result runs from 0 to
        // RULED.size().
        Heist.State h = Heist.of(p);
        int n = 0;
        for (Faction f : RULED) {
            if (h.slew(f)) n++;
        }
        return n;
    }

    private static List<Title> build() {
        // Titles are added roughly in rising rarity, and that order breaks ties in tick's and
        // list's stable sorts.
        List<Title> l = new ArrayList<>();
        l.add(new Title("grave_robber", Rarity.COMMON, null, p -> looted(p) >= 10));
        l.add(new Title("wayfarer", Rarity.COMMON, null, p -> Atlas.of(p).placesFound() >= 10));
        for (Faction f : PEOPLES) {
            // One title per people, keyed by the faction's name. The people is set so address can
            // prefer it for that people's speakers.
            l.add(new Title("friend_" + f.method_15434(), Rarity.COMMON, f,
                    p -> rep(p, f) >= Rep.FRIEND.from));
        }
        l.add(new Title("scavenger", Rarity.RARE, null, p -> looted(p) >= 100));
        l.add(new Title("oathsworn", Rarity.RARE, null, p -> Social.of(p).oath != null));
        l.add(new Title("cartographer", Rarity.RARE, null, p -> Atlas.of(p).placesFound() >= 30));
        // Earned when at least one people rates the player below the hostile threshold.
        l.add(new Title("outlaw", Rarity.RARE, null,
                p -> PEOPLES.stream().anyMatch(f -> rep(p, f) < Rep.HOSTILE.from)));
        for (Faction f : PEOPLES) {
            l.add(new Title("honoured_" + f.method_15434(), Rarity.RARE, f,
                    p -> rep(p, f) >= Rep.HONORED.from));
        }
        for (String race : RACES) {
            // faction returns null for "human", so bane_human is tied to no people while the other
            // bane titles are.
            l.add(new Title("bane_" + race, Rarity.RARE, faction(race),
                    p -> kills(p, race) >= 50));
        }
        l.add(new Title("vulture", Rarity.EPIC, null, p -> looted(p) >= 500));
        l.add(new Title("deep_pockets", Rarity.EPIC, null, p -> Chronicle.of(p).wealthy >= 5));
        for (Faction f : PEOPLES) {
            l.add(new Title("hero_" + f.method_15434(), Rarity.EPIC, f,
                    p -> rep(p, f) >= Rep.EXALTED.from));
        }
        for (Faction f : RULED) {
            l.add(new Title("slayer_" + f.method_15434(), Rarity.EPIC, f,
                    p -> Heist.of(p).slew(f)));
        }
        l.add(new Title("hero", Rarity.LEGENDARY, null,
                p -> Social.of(p).step == Standing.Step.HERO));
        l.add(new Title("hero_of_the_realm", Rarity.LEGENDARY, null,
                p -> PEOPLES.stream().filter(f -> rep(p, f) >= Rep.EXALTED.from).count() >= 4));
        l.add(new Title("doom_of_kings", Rarity.LEGENDARY, null, p -> rulersSlain(p) >= 3));
        l.add(new Title("beloved_of_all", Rarity.MYTHICAL, null,
                p -> PEOPLES.stream().allMatch(f -> rep(p, f) >= Rep.EXALTED.from)));
        l.add(new Title("enemy_of_the_world", Rarity.MYTHICAL, null,
                p -> PEOPLES.stream().allMatch(f -> rep(p, f) < Rep.HOSTILE.from)));
        // Needs every ruled people's ruler slain, 7 with the list as it stands.
        l.add(new Title("end_of_kings", Rarity.MYTHICAL, null, p -> rulersSlain(p) >= RULED.size()));
        l.add(new Title("the_conductor", Rarity.MYTHICAL, null, Titles::conductor));
        // more appends the remaining titles, then copyOf makes the roster unmodifiable.
        more(l);
        return List.copyOf(l);
    }

    /** A vanilla custom statistic's value. */
    private static int stat(class_3222 p, class_2960 custom) {
        // Looks up the stat entry for this custom statistic id and reads the player's counter for
        // it.
        return p.method_14248().method_15025(class_3468.field_15419.method_14956(custom));
    }

    /** Kills of one entity type, read off the vanilla stats by id. Unknown ids count as none. */
    private static int killed(class_3222 p, String id) {
        // An unparsable id yields null and an unregistered one fails the containment check; both
        // return 0 instead of resolving a registry entry.
        class_2960 rl = class_2960.method_12829(id);
        if (rl == null || !class_7923.field_41177.method_10250(rl)) return 0;
        return p.method_14248().method_15025(class_3468.field_15403.method_14956(class_7923.field_41177.method_63535(rl)));
    }

    /** Whether the advancement with this id is done. An unknown one counts as not done. */
    private static boolean done(class_3222 p, String id) {
        class_2960 rl = class_2960.method_12829(id);
        // adv stays null when the id cannot be parsed, when there is no server, or when the lookup
        // finds nothing.
        class_8779 adv = rl == null || p.method_51469().method_8503() == null ? null
                : p.method_51469().method_8503().method_3851().method_12896(rl);
        // Only a found advancement whose progress reports done counts.
        return adv != null && p.method_14236().method_12882(adv).method_740();
    }

    /** The bestiary's beasts, by entity id. */
    static final List<String> BEASTS = List.of(
            "bestiary:skarrn", "bestiary:sand_maw", "bestiary:ice_colossus",
            "bestiary:ember_heart", "bestiary:deep_mother", "bestiary:trap_crown");
    /** The vanilla bosses. */
    static final List<String> OLD_POWERS = List.of(
            "minecraft:ender_dragon", "minecraft:wither", "minecraft:warden", "minecraft:elder_guardian");

    /** Whether the beast's entity type is registered at all. */
    private static boolean beastHere(String id) {
        class_2960 rl = class_2960.method_12829(id);
        return rl != null && class_7923.field_41177.method_10250(rl);
    }

    /** The remaining titles: beasts, bosses, vanilla stats, advancements, tasks and kills of the defenceless. */
    private static void more(List<Title> l) {
        // Pairs of title key and beast entity id; each pair becomes an EPIC title needing one
        // kill.
        String[][] beasts = {
                {"skarrnsbane", "bestiary:skarrn"},
                {"wormbreaker", "bestiary:sand_maw"},
                {"colossus_feller", "bestiary:ice_colossus"},
                {"quencher", "bestiary:ember_heart"},
                {"bane_of_the_deep", "bestiary:deep_mother"},
                {"crownbreaker", "bestiary:trap_crown"}};
        for (String[] b : beasts) {
            // Each lambda captures its own pair b, so every title checks its own beast.
            l.add(new Title(b[0], Rarity.EPIC, null, p -> killed(p, b[1]) >= 1));
        }
        l.add(new Title("beast_hunter", Rarity.LEGENDARY, null,
                p -> BEASTS.stream().filter(Titles::beastHere).allMatch(b -> killed(p, b) >= 1)
                        && BEASTS.stream().anyMatch(Titles::beastHere)));
        l.add(new Title("great_hunter", Rarity.LEGENDARY, null,
                p -> BEASTS.stream().mapToInt(b -> killed(p, b)).sum() >= 15));

        l.add(new Title("dragonslayer", Rarity.EPIC, null, p -> killed(p, "minecraft:ender_dragon") >= 1));
        l.add(new Title("witherbane", Rarity.EPIC, null, p -> killed(p, "minecraft:wither") >= 1));
        l.add(new Title("tide_breaker", Rarity.RARE, null, p -> killed(p, "minecraft:elder_guardian") >= 1));
        l.add(new Title("silencer", Rarity.LEGENDARY, null, p -> killed(p, "minecraft:warden") >= 1));
        // The same statistic as dragonslayer, with a threshold of 5 kills instead of 1.
        l.add(new Title("dragonbane", Rarity.LEGENDARY, null, p -> killed(p, "minecraft:ender_dragon") >= 5));
        l.add(new Title("bane_of_old_powers", Rarity.LEGENDARY, null,
                p -> OLD_POWERS.stream().allMatch(b -> killed(p, b) >= 1)));
        // Joins bane_of_old_powers, the registered-beast rule (without beast_hunter's at-least-one
        // check) and end_of_kings.
        l.add(new Title("godslayer", Rarity.MYTHICAL, null,
                p -> OLD_POWERS.stream().allMatch(b -> killed(p, b) >= 1)
                        && BEASTS.stream().filter(Titles::beastHere).allMatch(b -> killed(p, b) >= 1)
                        && rulersSlain(p) >= RULED.size()));

        // One statistic feeds four tiers at 1, 10, 50 and 200.
        class_2960 pk = class_3468.field_15404;
        l.add(new Title("bloodied", Rarity.COMMON, null, p -> stat(p, pk) >= 1));
        l.add(new Title("duelist", Rarity.RARE, null, p -> stat(p, pk) >= 10));
        l.add(new Title("butcher", Rarity.EPIC, null, p -> stat(p, pk) >= 50));
        l.add(new Title("scourge_of_men", Rarity.LEGENDARY, null, p -> stat(p, pk) >= 200));

        // Two tiers on this statistic, at 25 and 100.
        class_2960 deaths = class_3468.field_15421;
        l.add(new Title("unlucky", Rarity.COMMON, null, p -> stat(p, deaths) >= 25));
        l.add(new Title("deaths_old_friend", Rarity.RARE, null, p -> stat(p, deaths) >= 100));
        l.add(new Title("deathless", Rarity.LEGENDARY, null,
                p -> stat(p, class_3468.field_15400) >= 1440000));
        // done returns false for unknown ids, so an advancement that is not loaded keeps its title
        // unearned.
        l.add(new Title("through_the_fire", Rarity.COMMON, null, p -> done(p, "minecraft:nether/root")));
        l.add(new Title("gold_seeker", Rarity.RARE, null, p -> done(p, "minecraft:nether/find_bastion")));
        l.add(new Title("ashwalker", Rarity.EPIC, null, p -> done(p, "minecraft:nether/explore_nether")));
        l.add(new Title("netherforged", Rarity.EPIC, null, p -> done(p, "minecraft:nether/netherite_armor")));
        // Needs three separate sources: an advancement, the wither kill stat and Ashen reputation.
        l.add(new Title("lord_of_cinders", Rarity.LEGENDARY, null,
                p -> done(p, "minecraft:nether/explore_nether") && killed(p, "minecraft:wither") >= 1
                        && rep(p, Faction.ASHEN) >= Rep.EXALTED.from));
        l.add(new Title("edge_walker", Rarity.COMMON, null, p -> done(p, "minecraft:end/root")));
        l.add(new Title("void_treader", Rarity.RARE, null, p -> done(p, "minecraft:end/find_end_city")));
        l.add(new Title("skyfarer", Rarity.RARE, null, p -> done(p, "minecraft:end/elytra")));
        l.add(new Title("keeper_of_the_egg", Rarity.EPIC, null, p -> done(p, "minecraft:end/dragon_egg")));
        l.add(new Title("starborn", Rarity.LEGENDARY, null,
                p -> done(p, "minecraft:end/elytra") && killed(p, "minecraft:ender_dragon") >= 1
                        && rep(p, Faction.VOIDBORN) >= Rep.EXALTED.from));
        // Three tiers on the summed task count: 10, 50 and 150.
        l.add(new Title("errand_runner", Rarity.COMMON, null, p -> tasks(p) >= 10));
        l.add(new Title("the_reliable", Rarity.RARE, null, p -> tasks(p) >= 50));
        l.add(new Title("hand_of_many", Rarity.EPIC, null, p -> tasks(p) >= 150));
        l.add(new Title("captain", Rarity.RARE, null, p -> Social.of(p).recruits.size() >= 3));
        l.add(new Title("seeker_of_thrones", Rarity.RARE, null, p -> done(p, "opus:journey/all_seats")));
        l.add(new Title("loremaster", Rarity.EPIC, null, p -> done(p, "opus:journey/bestiary")));
        l.add(new Title("vaskars_debtor", Rarity.COMMON, null, p -> done(p, "opus:journey/cursed")));
        l.add(new Title("the_shadow", Rarity.EPIC, null, p -> done(p, "opus:journey/heist_shadow")));
        l.add(new Title("master_thief", Rarity.LEGENDARY, null, p -> done(p, "opus:journey/heist_done")));
        class_2960 walk = class_3468.field_15377;
        // Three tiers on one statistic: 1_000_000, 10_000_000 and 50_000_000.
        l.add(new Title("long_strider", Rarity.COMMON, null, p -> stat(p, walk) >= 1_000_000));
        l.add(new Title("pilgrim", Rarity.RARE, null, p -> stat(p, walk) >= 10_000_000));
        l.add(new Title("worldwalker", Rarity.EPIC, null, p -> stat(p, walk) >= 50_000_000));
        l.add(new Title("angler", Rarity.COMMON, null, p -> stat(p, class_3468.field_15391) >= 100));
        l.add(new Title("herdmaster", Rarity.COMMON, null,
                p -> stat(p, class_3468.field_15410) >= 50));
        l.add(new Title("village_hero", Rarity.RARE, null, p -> stat(p, class_3468.field_19257) >= 1));
        // innocents tiers are 5, 25, 100 and 300. villagers_bane reads villager kills alone, which
        // innocents also includes.
        l.add(new Title("cutthroat", Rarity.COMMON, null, p -> innocents(p) >= 5));
        l.add(new Title("the_cruel", Rarity.RARE, null, p -> innocents(p) >= 25));
        l.add(new Title("villagers_bane", Rarity.RARE, null, p -> killed(p, "minecraft:villager") >= 20));
        l.add(new Title("terror_of_the_land", Rarity.EPIC, null, p -> innocents(p) >= 100));
        l.add(new Title("the_dread", Rarity.LEGENDARY, null, p -> innocents(p) >= 300));
        // Reads the kin tally kept by killedFolk.
        l.add(new Title("kinslayer", Rarity.EPIC, null, p -> of(p).kin >= 10));
        // One statistic with two tiers, 1000 and 5000.
        l.add(new Title("slaughterer", Rarity.RARE, null, p -> stat(p, class_3468.field_15414) >= 1000));
        l.add(new Title("reaper", Rarity.EPIC, null, p -> stat(p, class_3468.field_15414) >= 5000));
    }

    /** Defenceless lives taken: the folk tallied by {@link #killedFolk} plus villagers and wandering traders. */
    private static int innocents(class_3222 p) {
        // e.g. 2 tallied folk plus 3 villagers and no traders gives 5, enough for cutthroat.
        return of(p).innocents + killed(p, "minecraft:villager") + killed(p, "minecraft:wandering_trader");
    }

    /* ---------------------------------------------------- the passive counts --- */

    /** Tallies a folk kill: non-combatants and captives count as innocents, folk of the player's race as kin. */
    public static void killedFolk(class_3222 p, Folk f) {
        // While titles are off, folk kills add nothing to either tally.
        if (!OpusConfig.on(OpusConfig.TITLES)) return;
        Held h = of(p);
        boolean changed = false;
        // Both tests can hit one kill: a captive of the player's own race raises innocents and
        // kin.
        if (f.combatKind() == Role.Combat.NONE || f.captive()) {
            h.innocents++;
            changed = true;
        }
        // Only checked when Kins is on; the player's race is compared with the victim's by
        // reference.
        if (Kins.on() && Kins.race(p) == f.race()) {
            h.kin++;
            changed = true;
        }
        // Written back only if one of the tallies moved.
        if (changed) save(p, h);
    }

    /** Total of all tasks done. */
    private static int tasks(class_3222 p) {
        int n = 0;
        // Adds every count in Social's done map; an empty map gives 0.
        for (int v : Social.of(p).done.values()) n += v;
        return n;
    }

    @Nullable private static Faction faction(String race) {
        // "human" and any unlisted race fall to null, meaning no people.
        return switch (race) {
            case "orc" -> Faction.TUSK;
            case "elf" -> Faction.ELVES;
            case "dwarf" -> Faction.DWARVES;
            case "ashen" -> Faction.ASHEN;
            case "voidborn" -> Faction.VOIDBORN;
            default -> null;
        };
    }

    /* ------------------------------------------------------------- the ceremony --- */

    @Nullable
    public static Title get(String key) {
        // Linear scan over ALL. A key with no title, such as a stored key no longer in the roster,
        // gives null, and callers skip it.
        for (Title t : ALL) {
            if (t.key().equals(key)) return t;
        }
        return null;
    }

    public static void register(IEventBus bus) {
        // The attachment register goes on the bus passed in, while the four listeners go on
        // NeoForge.EVENT_BUS.
        Opus.alias(ATTACHMENTS);
        ATTACHMENTS.register(bus);
        NeoForge.EVENT_BUS.addListener(Titles::opened);
        NeoForge.EVENT_BUS.addListener(Titles::nameFormat);
        NeoForge.EVENT_BUS.addListener(Titles::tabName);
        NeoForge.EVENT_BUS.addListener(Titles::login);
    }

    /** Grants every newly earned title and announces them, rarest first. */
    public static void tick(class_3222 p) {
        // With titles off, nothing is granted or announced.
        if (!OpusConfig.on(OpusConfig.TITLES)) return;
        Held h = of(p);
        // Taken before any grant, so it marks the call that gives the player their first title
        // ever.
        boolean firstEver = h.earned.isEmpty();
        List<Title> got = new ArrayList<>();
        for (Title t : ALL) {
            // Earned keys are skipped before testing, so each title is granted at most once and
            // its predicate stops running after that.
            if (!h.earned.contains(t.key()) && t.earned().test(p)) {
                h.earned.add(t.key());
                got.add(t);
            }
        }
        // No new titles means no save and no message.
        if (got.isEmpty()) return;
        save(p, h);
        // Only on the player's first grant ever does Wanderer.callNow run.
        if (firstEver) Wanderer.callNow(p, false);
        // Descending rarity; the stable sort keeps roster order within one rarity, so got.get(0)
        // is the rarest.
        got.sort((a, b) -> b.rarity().compareTo(a.rarity()));
        // At most three titles reach TitleSync.earned, e.g. five new titles give three calls.
        for (int i = 0; i < Math.min(3, got.size()); i++) {
            TitleSync.earned(p, got.get(i));
        }
        Title top = got.get(0);
        // One or two titles each get a line with a wear link. Three or more share one line with
        // the count, the rarest title and a link to /titles.
        if (got.size() <= 2) {
            for (Title t : got) {
                p.method_7353(class_2561.method_43469("title.opus.earned", styled(t), t.rarity().word())
                        .method_27693(" ").method_10852(equipLink(t)), false);
            }
        } else {
            p.method_7353(class_2561.method_43469("title.opus.earned_many", got.size(), styled(top), top.rarity().word())
                    .method_27693(" ").method_10852(class_2561.method_43471("title.opus.see_all").method_27694(s -> s
                            .method_10977(class_124.field_1060).method_10958(new class_2558.class_10609("/titles")))), false);
        }
        // The rarest new title picks the sound: LEGENDARY or MYTHICAL plays the first, lower
        // rarities the second.
        V11.notify(p, top.rarity().ordinal() >= Rarity.LEGENDARY.ordinal()
                        ? class_3417.field_15195 : class_3417.field_14709,
                class_3419.field_15248, 0.6F, 1.2F);
    }

    /* --------------------------------------------------------------- the worn tail --- */

    public static Function<Title, class_2561> SHOW = Titles::styled;
    public static Consumer<Title> EARNED = t -> { };

    static String wornKey(class_1657 p) {
        // Empty when titles are off, the same as when none is worn.
        return OpusConfig.on(OpusConfig.TITLES) ? of(p).worn : "";
    }

    /** The worn title: synced from the server on the client, read from the attachment on the server. */
    @Nullable
    public static Title worn(class_1657 p) {
        // The first branch asks TitleSync for the synced key. The other reads the attachment and
        // gives null when titles are off.
        String key = p.method_73183().method_8608() ? TitleSync.worn(p.method_5667())
                : OpusConfig.on(OpusConfig.TITLES) ? of(p).worn : null;
        // A null key, an empty key or a key missing from the roster all mean no worn title.
        return key == null || key.isEmpty() ? null : get(key);
    }

    /** A title's name in its rarity's colour. */
    public static class_5250 styled(Title t) {
        return t.name().method_27692(t.rarity().color);
    }

    /** A clickable link that wears the title. */
    private static class_2561 equipLink(Title t) {
        // Clicking runs "/titles wear <key>" for this title; hovering shows the wear_hover text.
        return class_2561.method_43471("title.opus.wear_link").method_27694(s -> s
                .method_10977(class_124.field_1060)
                .method_10958(new class_2558.class_10609("/titles wear " + t.key()))
                .method_10949(new class_2568.class_10613(class_2561.method_43471("title.opus.wear_hover"))));
    }

    /* --------------------------------------------------- the {@code /titles} card --- */

    /** Wears an earned title, or takes the worn one off when the key is empty. */
    public static boolean wear(class_3222 p, String key) {
        Held h = of(p);
        // An empty key is always accepted and takes the title off. An unearned key returns false
        // and changes nothing.
        if (!key.isEmpty() && !h.earned.contains(key)) return false;
        h.worn = key;
        save(p, h);
        // After saving, both names are rebuilt and TitleSync.broadcast runs, so the new title
        // shows at once.
        Ext.refreshDisplayName(p);
        Ext.refreshTabListName(p);
        TitleSync.broadcast(p);
        return true;
    }

    /** The lines of the {@code /titles} listing. */
    public static List<class_2561> list(class_3222 p) {
        Held h = of(p);
        List<class_2561> out = new ArrayList<>();
        List<Title> mine = new ArrayList<>();
        // Collected in roster order, then sorted rarest first.
        for (Title t : ALL) if (h.earned.contains(t.key())) mine.add(t);
        mine.sort((a, b) -> b.rarity().compareTo(a.rarity()));
        // Header with the earned count and the roster size, e.g. 3 of the full list.
        out.add(class_2561.method_43469("title.opus.list", mine.size(), ALL.size()).method_27692(class_124.field_1065));
        for (Title t : mine) {
            class_5250 line = class_2561.method_43470(" ").method_10852(styled(t)).method_10852(class_2561.method_43470("  "))
                    .method_10852(class_2561.method_43470("(").method_10852(t.rarity().word()).method_27693(")")
                            .method_27692(class_124.field_1063));
            // The worn title gets a marker in place of its wear link.
            if (t.key().equals(h.worn)) {
                line.method_27693(" ").method_10852(class_2561.method_43471("title.opus.worn").method_27692(class_124.field_1080));
            } else {
                line.method_27693(" ").method_10852(equipLink(t));
            }
            out.add(line);
        }
        // With nothing earned a hint line is added; the take-off link appears only when something
        // is worn.
        if (mine.isEmpty()) {
            out.add(class_2561.method_43471("title.opus.none_yet").method_27692(class_124.field_1080));
        } else if (!h.worn.isEmpty()) {
            out.add(class_2561.method_43471("title.opus.take_off").method_27694(s -> s
                    .method_10977(class_124.field_1080).method_10958(new class_2558.class_10609("/titles wear none"))));
        }
        return out;
    }

    /* ----------------------------------------------- how the world takes the name --- */

    /** Sometimes a greeting that names one of the player's titles; likelier the rarer the title. */
    @Nullable
    public static class_5250 greeting(class_3222 p, Folk f, Random r) {
        Title t = address(p, f, r);
        if (t == null) return null;
        // Base chance by rarity, from 0.15 for COMMON up to 1.0 for MYTHICAL.
        float chance = switch (t.rarity()) {
            case COMMON -> 0.15F;
            case RARE -> 0.35F;
            case EPIC -> 0.55F;
            case LEGENDARY -> 0.8F;
            case MYTHICAL -> 1.0F;
        };
        // e.g. an EPIC title of the speaker's own people becomes 0.8, and a LEGENDARY one is
        // capped at 1.0 rather than 1.05.
        if (t.people() == f.faction()) chance = Math.min(1.0F, chance + 0.25F);
        // nextFloat is below 1, so a chance of 1.0 always passes.
        if (r.nextFloat() >= chance) return null;
        // Harm done to the speaker's enemies reads as fame, not infamy.
        boolean foeOfFoe = t.people() != null && t.people() != f.faction() && t.people().hostile(f.faction());
        // Infamous titles read as fame when the title's people is hostile toward the speaker's
        // people.
        String kind = infamous(t) && !foeOfFoe ? "infamy" : "fame";
        // One of four variants, e.g. "title.opus.greet.fame.2", filled with the player's name and
        // the styled title.
        return class_2561.method_43469("title.opus.greet." + kind + "." + r.nextInt(4), p.method_5477(), styled(t));
    }

    /** The title a speaker would address the player by: the rarest one, preferring the speaker's own people, ties broken at random. */
    @Nullable
    public static Title address(class_3222 p, @Nullable Folk speaker, Random r) {
        // Titles off means no title to address.
        if (!OpusConfig.on(OpusConfig.TITLES)) return null;
        Held h = of(p);
        // A null speaker or a speaker with no faction leaves side null, which turns off both the
        // skipping and the own-people bonus.
        Faction side = speaker == null ? null : speaker.faction();
        Title best = null;
        int bestScore = -1, ties = 0;
        for (String k : h.earned) {
            Title t = get(k);
            if (t == null) continue;
            // Titles tied to another people are skipped, except some slayings of that people.
            if (t.people() != null && side != null && t.people() != side) {
                boolean blood = k.startsWith("slayer_") || k.startsWith("bane_");
                // e.g. an elf speaker keeps slayer_tusk when TUSK is hostile to ELVES or ELVES is
                // not hostile to TUSK, but always skips friend_tusk.
                if (!(blood && (t.people().hostile(side) || !side.hostile(t.people())))) continue;
            }
            // Rarity dominates: an own-people EPIC scores 5, another EPIC 4, and any LEGENDARY 6.
            int score = t.rarity().ordinal() * 2 + (side != null && t.people() == side ? 1 : 0);
            // A strictly higher score resets the tie count to 1.
            if (score > bestScore) {
                best = t;
                bestScore = score;
                ties = 1;
            } else if (score == bestScore) {
                ties++;
                // The k-th tied title replaces best with chance 1/k, which leaves each tied title
                // equally likely.
                if (r.nextInt(ties) == 0) best = t;
            }
        }
        return best;
    }

    /** Whether the player has looted every bestiary music disc; false when there are none. */
    static boolean conductor(class_3222 p) {
        // The list of looted disc ids kept under "PlayerPersisted".
        class_2499 took = Persist.of(p).method_68568("PlayerPersisted").method_68569("bestiary_discs_looted");
        Set<String> have = new HashSet<>();
        // Each entry is read with "" as the fallback and gathered into a set for lookups.
        for (int i = 0; i < took.size(); i++) have.add(took.method_68577(i, ""));
        boolean any = false;
        for (class_2960 id : class_7923.field_41178.method_10235()) {
            // Only ids in the "bestiary" namespace whose path starts with "music_disc_" count.
            if (id.method_12836().equals("bestiary") && id.method_12832().startsWith("music_disc_")) {
                any = true;
                // The first such id the player lacks ends the check with false.
                if (!have.contains(id.toString())) return false;
            }
        }
        // Still false when no matching id was found, so the title needs at least one disc.
        return any;
    }

    /** Whether a title speaks of ill deeds. */
    public static boolean infamous(Title t) {
        String k = t.key();
        // The "slayer_" and "bane_" prefixes cover every title generated by those loops; the rest
        // are named one by one.
        return k.startsWith("slayer_") || k.startsWith("bane_") || k.equals("outlaw")
                || k.equals("enemy_of_the_world") || k.equals("doom_of_kings") || k.equals("end_of_kings")
                || k.equals("grave_robber") || k.equals("scavenger") || k.equals("bloodied")
                || k.equals("duelist") || k.equals("butcher") || k.equals("scourge_of_men")
                || k.equals("vaskars_debtor") || k.equals("the_shadow") || k.equals("master_thief")
                || k.equals("reaper") || k.equals("godslayer")
                || k.equals("cutthroat") || k.equals("the_cruel") || k.equals("villagers_bane")
                || k.equals("terror_of_the_land") || k.equals("the_dread") || k.equals("kinslayer") || k.equals("vulture");
    }

    /* ---------------------------- the events --- */

    /** Counts a loot chest opened by a non-spectator. */
    private static void opened(PlayerInteractEvent.RightClickBlock e) {
        // Needs a server player who is not a spectator, a class_2621 block entity at the clicked
        // position, and a non-null method_54869 on it.
        if (e.getEntity() instanceof class_3222 p && !p.method_7325()
                && p.method_51469().method_8321(e.getPos()) instanceof class_2621 c
                && c.method_54869() != null) {
            Held h = of(p);
            // Each qualifying click adds one, and looted counts it toward grave_robber, scavenger
            // and vulture.
            h.chests++;
            save(p, h);
        }
    }

    /** Appends the worn title to the display name. */
    private static void nameFormat(PlayerEvent.NameFormat e) {
        // worn picks the synced or the stored key depending on the side.
        Title t = worn(e.getEntity());
        if (t == null) return;
        // On the side where the check is true the SHOW hook renders the title; elsewhere styled
        // does.
        class_2561 shown = e.getEntity().method_73183().method_8608() ? SHOW.apply(t) : styled(t);
        // Appends ", " and the title to a copy of the current display name.
        e.setDisplayname(e.getDisplayname().method_27661()
                .method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1080)).method_10852(shown));
    }

    /** Appends the worn title to the tab list name. */
    private static void tabName(PlayerEvent.TabListNameFormat e) {
        // Reads the worn key straight from the attachment and builds from the plain name, not the
        // current tab name.
        Title t = get(of(e.getEntity()).worn);
        if (t == null) return;
        e.setDisplayName(e.getEntity().method_5477().method_27661()
                .method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1080)).method_10852(styled(t)));
    }

    private static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // Only server players are handled: TitleSync.welcome runs first, then both names are
        // rebuilt so a worn title shows on login.
        if (e.getEntity() instanceof class_3222 p) {
            TitleSync.welcome(p);
            Ext.refreshDisplayName(p);
            Ext.refreshTabListName(p);
        }
    }
}

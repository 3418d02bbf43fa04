/*
 * Builds the common config spec once, in the class's static block. Each public field is one
 * setting made by a single builder, grouped by push and pop into the world, players, wars,
 * population, trade, vaskar, roads, tasks, rulers and titles sections. SPEC is built last, and
 * Opus registers it as the COMMON config. Task kinds get one toggle each, kept in a private map
 * keyed by quest type. Readers use on, get and task, which give fallback answers while the config
 * is not yet loaded, or they read the fields directly.
 */
package dev.jonas.remains.opus;

/** The common config of opus: every choice it offers a world. */
public final class OpusConfig {
    /**
     * Assigned last in the static block, after every setting has been defined on the builder.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec SPEC;

    /**
     * world.seatsPerWorld: default 1, accepted range 1 to 8.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue SEATS;

    /**
     * Under the players section; both toggles are on by default.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue PEOPLES;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue PEOPLE_ARMOUR;

    /**
     * Under the wars section, which also holds GENERALS further down; WAR_BANDITS is the only
     * toggle there whose default is false.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue WARS;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue WAR_ARMIES;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue WAR_CORPSES;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue WAR_BANDITS;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue WAR_TURN;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue WAR_RADIUS;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue WAR_FRONT;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue WAR_TAKES;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue WAR_ARMY_SIZE;

    /**
     * These sit under population, except DYNAMIC_PRICES, STOCK and the three weights, which sit
     * under trade.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue ROAMING_CHANCE;
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue RESIDENTS;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue DYNAMIC_PRICES;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue STOCK;
    /**
     * The three price weights each run from 0 to 3, with a default of 1.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue STANDING_WEIGHT;
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue WAR_WEIGHT;
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue DEMAND_WEIGHT;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue ROAMING_EVERY;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue ROAMERS_NEAR;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue PEOPLE_NEAR;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue CALM_BEYOND;

    /**
     * Under the vaskar section; both are on by default.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue VASKAR_MEETING;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue VASKAR_VISITS;

    /**
     * AMBUSHES, CARAVANS and their chances sit under roads, TASKS under tasks, SUCCESSION and
     * SUCCESSION_DAYS under rulers, TITLES under titles, and GENERALS under wars.
     */
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue AMBUSHES;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue CARAVANS;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue TASKS;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue SUCCESSION;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue GENERALS;
    public static final net.neoforged.neoforge.common.ModConfigSpec.BooleanValue TITLES;
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue AMBUSH_CHANCE;
    public static final net.neoforged.neoforge.common.ModConfigSpec.DoubleValue CARAVAN_CHANCE;
    public static final net.neoforged.neoforge.common.ModConfigSpec.IntValue SUCCESSION_DAYS;

    /**
     * Holds one toggle per quest type. The static block fills it with every type except STORY, so
     * STORY has no entry and task() lets TASKS alone decide it.
     */
    private static final java.util.Map<dev.jonas.remains.opus.social.Quest.Type,
            net.neoforged.neoforge.common.ModConfigSpec.BooleanValue> TASK_KINDS
            = new java.util.EnumMap<>(dev.jonas.remains.opus.social.Quest.Type.class);

    static {
        // One builder makes every setting; the push and pop pairs below must stay balanced, or
        // later keys land in the wrong section.
        var b = new net.neoforged.neoforge.common.ModConfigSpec.Builder();

        b.push("world");
        // defineInRange takes the default, minimum and maximum in that order: here the default is
        // 1, and values run from 1 to 8.
        SEATS = b.comment("How many of each ruler's seat (the dwarf king's palace, Barrowburg, the war fortress, ...) and of each great",
                        "beast's lair a world has, spread round the spawn between 1500 and 5000 blocks out. Set it to the number of",
                        "players for one each. Takes effect for land not yet made.")
                .defineInRange("seatsPerWorld", 1, 1,8);
        b.pop();

        b.push("players");
        PEOPLES = b.comment("Whether players choose a people when they first come into a world: man, orc, elf or dwarf, each with its",
                        "own size, health and strengths, figure and standing with the land. Off, everybody is a man as before.")
                .define("peoples", true);
        PEOPLE_ARMOUR = b.comment("Whether armour is drawn on an orc's, elf's or dwarf's own figure (fitted to it). Off, it still protects",
                        "but is not seen. Armour that another mod draws on a model of its own is never drawn on these figures.")
                .define("peopleArmour", true);
        b.pop();

        b.push("wars");
        // The key enabled also appears under tasks and titles; the sections keep the three apart
        // as wars.enabled, tasks.enabled and titles.enabled.
        WARS = b.comment("Whether the peoples take each other's places while nobody looks: banners, residents and the dead change",
                        "when a player comes back. The rulers' seats never fall.")
                .define("enabled", true);
        // At 24000 ticks a day, the default of 72000 is three days; the bounds of 1200 and 720000
        // are one minute and thirty days at 20 ticks a second.
        WAR_TURN = b.comment("How many ticks one turn of the war lasts (24000 is a day: three days as made).")
                .defineInRange("turnTicks", 72_000, 1_200, 720_000);
        WAR_RADIUS = b.comment("How far from a player places take part in the war, in blocks.")
                .defineInRange("warRadius", 2_000, 200, 10_000);
        WAR_FRONT = b.comment("How far apart two places may be for one to attack the other, in blocks.")
                .defineInRange("frontRange", 500, 100, 2_000);
        // At 0, no place changes hands in a turn.
        WAR_TAKES = b.comment("At most this many places change hands in one turn.")
                .defineInRange("maxTakesPerTurn", 2, 0, 20);
        GENERALS = b.comment("Whether now and then one of a ruler's best rises to lead the war for them: their side attacks more",
                        "often and harder while the general is in the field.")
                .define("generals", true);
        WAR_ARMIES = b.comment("Whether an attack that passes near a player marches there as an army on the roads.")
                .define("visibleArmies", true);
        WAR_ARMY_SIZE = b.comment("The most people one army has.")
                .defineInRange("maxArmySize", 16, 4, 40);
        WAR_CORPSES = b.comment("Whether the losers lie dead in a place that was taken.")
                .define("corpses", true);
        WAR_BANDITS = b.comment("Whether bandits hold the small places they take (hamlets, lumber camps, trading posts). Off, they",
                        "sack them and go, and the place stands empty until its own people come back.")
                .define("banditsTakePlaces", false);
        b.pop();

        // Calling comment before push attaches the text to the section itself rather than to a
        // key.
        b.comment("How many of the living there are, for servers: the parties on the roads, the people of new places, and how",
                        "hard those far from every player work the server.")
                .push("population");
        // Each try succeeds with this probability, so at the default of 0.08 and the 30-second
        // interval a party comes about once in 12.5 tries, roughly every six minutes per player,
        // when no cap stops it.
        ROAMING_CHANCE = b.comment("The chance, every few seconds and for each player, that a party on the roads (a patrol, a caravan,",
                        "raiders, adventurers, a beggar...) comes out near them. 0 for none.")
                .defineInRange("roamingChance", 0.08, 0.0, 1.0);
        ROAMING_EVERY = b.comment("How many seconds between those chances.")
                .defineInRange("roamingEverySeconds", 30, 5, 3600);
        ROAMERS_NEAR = b.comment("No new party while this many travellers are already within 160 blocks of the player.")
                .defineInRange("maxRoamersNear", 8, 0, 64);
        PEOPLE_NEAR = b.comment("No new party, ambush or caravan at all while this many of the living (any kind, settled or travelling)",
                        "are within 128 blocks of the player. The cap that keeps a crowded corner of the world from growing.")
                .defineInRange("maxPeopleNear", 40, 0, 512);
        // A multiplier from 0 to 2 on each new place's residents; the default of 1.0 leaves the
        // numbers as made.
        RESIDENTS = b.comment("How many people live in the places made from now on (villages, camps, outposts), times this.",
                        "0.5 for half. The rulers and their courts are not counted.")
                .defineInRange("residents", 1.0, 0.0, 2.0);
        CALM_BEYOND = b.comment("The living further than this many blocks from every player think only every fourth tick: they",
                        "stand, walk and go about their day more coarsely where nobody sees them. 0 to let them think every tick.")
                .defineInRange("calmBeyond", 48, 0, 256);
        b.pop();

        b.comment("How the living trade: prices that follow the player's standing, a people's plight in war, and what a trader",
                        "has and wants. Own trades come from data packs: data/<namespace>/opus/trades/*.json (see Opus's docs).")
                .push("trade");
        DYNAMIC_PRICES = b.comment("Prices that move. Off: the old fixed prices (friends a little less, foes a little more).")
                .define("dynamicPrices", true);
        STOCK = b.comment("Traders have only so many of each ware a day, and what is bought out costs a little more until morning.")
                .define("stock", true);
        STANDING_WEIGHT = b.comment("How much standing moves prices, times this: 1 is hated +30 %, exalted -15 %.")
                .defineInRange("standingWeight", 1.0, 0.0, 3.0);
        WAR_WEIGHT = b.comment("How much a people's plight (its ruler dead, its places lost) moves the price of arms, armour and food.")
                .defineInRange("warWeight", 1.0, 0.0, 3.0);
        DEMAND_WEIGHT = b.comment("How fast a trader tires of the same ware brought again and again.")
                .defineInRange("demandWeight", 1.0, 0.0, 3.0);
        b.pop();

        b.comment("Vaskar the Wanderer, who hands every new player the Chronicle and comes back now and then with news.").push("vaskar");
        VASKAR_MEETING = b.comment("Whether he finds a new player a little after they come into the world and hands them the Chronicle.")
                .define("firstMeeting", true);
        VASKAR_VISITS = b.comment("Whether he comes back later, when he has something to say: a tip, a favour owed, a debt to collect.",
                        "Off, he still gets a player out of the king's strongroom once.")
                .define("visits", true);
        b.pop();

        b.comment("What waits on the roads, for a player travelling them away from the places people live.").push("roads");
        AMBUSHES = b.comment("Whether bandits lie in wait where the road bends.")
                .define("ambushes", true);
        // At 0.05 a try, about one try in twenty succeeds, so ambushes average one every 200
        // seconds on a road until the ten-minute limit applies.
        AMBUSH_CHANCE = b.comment("The chance of an ambush every ten seconds on a road (at most one in ten minutes).")
                .defineInRange("ambushChance", 0.05, 0.0, 1.0);
        CARAVANS = b.comment("Whether the Guild's caravans go by, guards and all.")
                .define("caravans", true);
        // At 0.08, the average is one caravan every 125 seconds, so the three-minute limit is what
        // usually paces them.
        CARAVAN_CHANCE = b.comment("The chance of a caravan every ten seconds on a road (at most one in three minutes).")
                .defineInRange("caravanChance", 0.08, 0.0, 1.0);
        b.pop();

        b.comment("The tasks the living give: bounties, rescues, letters and the rest. A kind turned off is never asked;",
                        "tasks already taken stand.")
                .push("tasks");
        TASKS = b.comment("Whether the living give tasks at all.").define("enabled", true);
        // Every quest type except STORY gets a key named by its enum name in lower case, so BOUNTY
        // becomes tasks.bounty, on by default; Locale.ROOT keeps the key the same whatever the
        // machine's locale.
        for (var type : dev.jonas.remains.opus.social.Quest.Type.values()) {
            if (type == dev.jonas.remains.opus.social.Quest.Type.STORY) continue;
            // Any type outside the ten listed cases gets an empty comment through the default
            // branch.
            TASK_KINDS.put(type, b.comment(switch (type) {
                        case BOUNTY -> "Somebody with a price on their head, and the ones with them.";
                        case RESCUE -> "Somebody is stuck out there alive: bring them home.";
                        case MISSING -> "Somebody went out and did not come back: bring their keepsake home.";
                        case DELIVER -> "Carry a sealed letter to another place.";
                        case SCOUT -> "Go and look at an enemy's place and say what you saw.";
                        case DEFEND -> "A raid is on its way: stand with them until it is beaten.";
                        case SLAY -> "Kill so many of a side the giver is at war with.";
                        case GATHER -> "Bring so much of something.";
                        case HUNT -> "Kill so many of the things of the night near the place.";
                        case GRUDGE -> "A people's grudge against a particular wild thing: kill that kind.";
                        default -> "";
                    })
                    .define(type.name().toLowerCase(java.util.Locale.ROOT), true));
        }
        b.pop();

        b.comment("The rulers whose seats are the boss fights (their strength is in opus-mobs.toml).").push("rulers");
        SUCCESSION = b.comment("Whether one of the court takes a dead ruler's seat after a while. Off, the seat stays empty.")
                .define("succession", true);
        SUCCESSION_DAYS = b.comment("How many days after a ruler's death the new one takes the seat.")
                .defineInRange("successionDays", 3, 1, 100);
        b.pop();

        b.comment("Titles a feat earns, worn next to a player's name, by which the living address them.").push("titles");
        TITLES = b.comment("Whether titles are earned, worn and spoken. Off, none are given and none is shown; those earned are kept.")
                .define("enabled", true);
        b.pop();

        // Every final field has been assigned above; building the spec fixes the layout against
        // which the file on disk is read.
        SPEC = b.build();
    }

    /** Whether a toggle is on; true while the config is not yet loaded. */
    public static boolean on(net.neoforged.neoforge.common.ModConfigSpec.BooleanValue value) {
        // isLoaded is checked first, so value.get() is reached only once the file has been read.
        return !SPEC.isLoaded() || value.get();
    }

    /** A number's value, or its default while the config is not yet loaded. */
    public static double get(net.neoforged.neoforge.common.ModConfigSpec.DoubleValue value) {
        // Before loading, ROAMING_CHANCE, for example, gives its default of 0.08; IntValues have
        // no such helper here and are read directly.
        return SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    /** Whether tasks of this kind may be given at all: the master switch over each kind's own. */
    public static boolean task(dev.jonas.remains.opus.social.Quest.Type type) {
        // Example: with TASKS off, every type gives false; with TASKS on and bounty off, BOUNTY
        // gives false; STORY has no entry, so with TASKS on it gives true.
        var value = TASK_KINDS.get(type);
        return on(TASKS) && (value == null || on(value));
    }

    private OpusConfig() {
    }
}

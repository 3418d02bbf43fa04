package dev.jonas.remains.opus;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.fml.ModContainer;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.common.world.BiomeModifier;
import dev.jonas.opus.neo.neoforge.common.world.ModifiableBiomeInfo;
import dev.jonas.opus.neo.neoforge.event.entity.EntityJoinLevelEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.neoforge.registries.NeoForgeRegistries;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.opus.living.Roaming;
import dev.jonas.skarrn.beasts.Beast;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5134;
import net.minecraft.class_5483;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * {@code opus-mobs.toml}: every mob Opus creates, each in a section of its own.
 * <p>
 * The file is kept with each world (server config), and a server sends it to
 * whoever joins. Its defaults are the numbers the mod is made with; health,
 * armor and speed are laid on as mobs come into the world, so a change reaches
 * the ones already there the next time they are loaded.
 * <p>
 * The file carries whether they come into the world at all, how tough, how
 * hard-hitting and how fast they are, the wild warg spawns and the parties on
 * the roads.
 *
 * @see Spawns
 */
public final class MobConfig {

    public static final ModConfigSpec SPEC;

    private MobConfig() {}

    /** One creature's tunables, with the defaults they were defined with. Damage is null for a creature defined
     * with a negative damage, speed for one defined with a negative speed. */
    private record Mob(
            ModConfigSpec.BooleanValue spawning, ModConfigSpec.DoubleValue health,
            @Nullable ModConfigSpec.DoubleValue damage, ModConfigSpec.DoubleValue armor,
            @Nullable ModConfigSpec.DoubleValue speed,
            double health0, double damage0, double armor0, double speed0) { }

    /** One kind of party on the roads: whether it goes out at all, how often against the others, and how many of
     * each kind of member go with the leader, times this. */
    public record Party(
            ModConfigSpec.BooleanValue spawning, ModConfigSpec.IntValue weight, ModConfigSpec.DoubleValue size) { }

    /* Every configured creature by key: "folk/<role>" for people, the entity id's path for the rest. */
    private static final Map<String, Mob> MOBS = new LinkedHashMap<>();

    /** The road parties' settings, by party key. */
    private static final Map<String, Party> PARTIES = new LinkedHashMap<>();

    public static final ModConfigSpec.DoubleValue HEALTH, DAMAGE;
    public static final ModConfigSpec.IntValue WARG_WEIGHT, WARG_MIN, WARG_MAX;

    // Each role as "name side health damage speed".
    private static final String[] ROLES = {
            "adventurer free 24 1 .31", "ashen_pyromancer ashen 26 1 .3", "ashen_warlord ashen 60 3.5 .3",
            "ashen_warrior ashen 32 2 .31", "bandit bandit 20 1 .32", "bandit_archer bandit 18 1 .32",
            "barrow_archer barrow 20 1 .3", "barrow_commander barrow 44 2.5 .3", "barrow_general barrow 100 4 .3",
            "barrow_knight barrow 34 2 .28", "barrow_mage barrow 20 1 .28", "barrow_soldier barrow 24 1 .3",
            "chief_grukk rulers 320 4 .3", "dorn dwarves 20 1 .27", "dwarf_ancestor dwarves 70 5 .27",
            "dwarf_engineer dwarves 34 2 .25", "dwarf_general dwarves 130 4 .27", "dwarf_ironbreaker dwarves 46 2.5 .25",
            "dwarf_king rulers 260 4 .26", "dwarf_miner dwarves 20 1 .27", "dwarf_runesmith dwarves 26 1 .26",
            "dwarf_thane dwarves 120 3.5 .26", "dwarf_warrior dwarves 32 2 .27", "elf_captain elves 40 2.5 .33",
            "elf_druid elves 20 1 .3", "elf_general elves 100 4 .3", "elf_queen rulers 220 1 .3",
            "elf_ranger elves 20 1 .33", "elf_warden elves 26 1.5 .32", "elster bandit 60 3 .32",
            "ember_king rulers 280 4 .3", "ember_smith ashen 50 3 .28", "farmer village 16 1 .3",
            "guild_alchemist guild 18 1 .29", "guild_engineer guild 18 1 .28", "guild_guard guild 26 1 .3",
            "herder_shaman herders 22 1 .28", "high_seer rulers 240 1 .3", "informant free 24 1 .31",
            "lord_barrow rulers 240 3 .27", "master_voss rulers 200 3 .29", "merchant guild 16 1 .28",
            "nal bandit 36 2 .27", "orc_herder herders 22 1 .3", "tusk_general tusk 100 4 .3",
            "ashen_general ashen 100 4.5 .3",
            "tusk_hunter tusk 22 1 .31", "tusk_raider tusk 26 1 .32", "tusk_shaman tusk 24 1 .29",
            "tusk_warlord tusk 55 3 .3", "tusk_warrior tusk 36 2 .29", "void_elder voidborn 55 1 .3",
            "void_general voidborn 110 4 .31", "void_seer voidborn 26 1 .3", "void_sentinel voidborn 34 2 .32",
            "voss_double guild 6 1.5 .3", "seer_double voidborn 6 .5 .3",
            "wanderer free 120 2 .26", "undead_human undead 22 1 .23", "undead_orc undead 30 2 .22",
            "undead_elf undead 18 1 .25", "undead_dwarf undead 28 1.5 .21"
    };
    /**
     * This order is the order of the sections in the file. Every side used in ROLES other than
     * "rulers" must appear here, or its roles get no section and no entry, and then spawn freely
     * with their built-in numbers.
     */
    private static final String[] SIDES = {
            "village", "guild", "dwarves", "elves", "barrow", "tusk", "herders", "bandit", "ashen", "voidborn",
            "undead", "free"
    };
    private static final String T = "opus.configuration.mobs.";

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Vaskars Opus - every mob, one section each. The defaults are the numbers the mod is made with.",
                "Kept with each world (serverconfig/); put a copy in defaultconfigs/ for every new world. A server sends",
                "it to whoever joins. In game: Mods > Vaskars Opus > Config.", "",
                "  spawning  false: no new ones come into the world - not by themselves, not in their places or parties,",
                "            not from eggs or /summon. Turning off a person a story or task needs (a ruler, Dorn, Elster,",
                "            Nal, the informant, Master Voss) leaves that story without them.",
                "  health    their full health in half-hearts.",
                "  damage    the weight of their blows: everything they do - weapons, arrows, spells, a great beast's",
                "            attacks - is scaled by this over the default.",
                "  armor     armor points; for people on top of what they wear.",
                "  speed     how fast they walk (the game's movement speed: a zombie has 0.23).",
                "  weight, minGroup, maxGroup, biomes   for the animals that come of themselves: how often, how many and where.",
                "",
                "Health, armor and speed are laid on whenever a mob comes into the world, so a change reaches the ones",
                "already there the next time they are loaded. Spawn weights take effect when the world is next opened.")
                .translation(T + "global").push("global");
        // The health floor of 0.05 keeps max health from being multiplied to nothing. Damage may
        // go to 0, which makes Opus mobs harmless.
        HEALTH = b.comment("Every Opus mob's health is multiplied by this, on top of its own setting.")
                .translation(T + "healthMultiplier").defineInRange("healthMultiplier", 1.0D, 0.05D, 20.0D);
        DAMAGE = b.comment("Every Opus mob's damage is multiplied by this, on top of its own setting.")
                .translation(T + "damageMultiplier").defineInRange("damageMultiplier", 1.0D, 0.0D, 20.0D);
        b.pop();

        b.comment("The wild wargs that hunt at night under the open sky, and the ones the orcs ride.")
                .translation("entity.opus.warg").push("warg");
        mob(b, "warg", 40.0D, 7.0D, 2.0D, 0.32D);
        WARG_WEIGHT = b.comment("How often wild wargs come against the other night monsters (a zombie has 100). 0 for never.")
                .translation(T + "weight").defineInRange("weight", 12, 0, 1000);
        WARG_MIN = b.comment("Smallest pack.").translation(T + "minGroup").defineInRange("minGroup", 1, 1, 16);
        WARG_MAX = b.comment("Largest pack (never below minGroup).").translation(T + "maxGroup").defineInRange("maxGroup", 3, 1, 16);
        b.pop();

        b.comment("Master Brann. The great beasts are set in the Bestiary's config now.")
                .translation(T + "beasts").push("beasts");
        b.comment("Master Brann, the smith under the hill. He does not fight, so he has no damage.");
        // A damage of -1 leaves out Brann's damage setting; damage() then uses the global
        // multiplier alone.
        beast(b, "brann", 40.0D, -1.0D, 0.0D, 0.25D);
        b.pop();

        b.comment("The rulers whose seats are the boss fights, and Master Voss of the Guild.").translation(T + "rulers").push("rulers");
        people(b, "rulers");
        b.pop();

        b.comment("The people by side: villagers, soldiers, raiders, mages. The leader of a bounty gets 1.6 times their",
                "role's health, a champion 2.2 times, on top of this.").translation(T + "people").push("people");
        for (String side : SIDES) {
            b.translation("talk.remains.group." + side).push(side);
            people(b, side);
            if (side.equals("undead")) {
                // Only the undead side gets a natural-spawn section of its own.
                Spawns.define(b, "undead", b.comment("Whether the risen come up by themselves in the dark of the overworld at all.")
                        .translation(T + "spawning").define("spawning", true),
                        30, 1, 2, "#minecraft:is_overworld");
            }
            b.pop();
        }
        b.pop();

        b.comment("The parties on the roads, sent out now and then near a player. weight: how often this kind comes against",
                "the others; size: how many of each kind of member go with the leader, times this (the leader always goes).",
                "A member whose role is turned off stays at home; a party whose leader is, does not go out.")
                .translation(T + "parties").push("parties");
        // Party keys and their default weights come from Roaming; PARTIES is filed under the same
        // keys.
        for (Map.Entry<String, Integer> p : Roaming.defaultWeights().entrySet()) {
            b.translation("party.remains." + p.getKey()).push(p.getKey());
            PARTIES.put(p.getKey(), new Party(
                    b.comment("Whether this kind goes out at all.").translation(T + "spawning").define("spawning", true),
                    b.comment("How often this kind goes out against the others.").translation(T + "partyWeight")
                            .defineInRange("weight", p.getValue(), 0, 1000),
                    b.comment("How many go with the leader, times this.").translation(T + "size").defineInRange("size", 1.0D, 0.0D, 4.0D)));
            b.pop();
        }
        b.pop();
        // MOBS and PARTIES are filled while the spec is being built, so both are complete once
        // SPEC is set.
        SPEC = b.build();
    }

    /** A section of its own for one creature, named by its entity id, holding its tunables. */
    private static void beast(ModConfigSpec.Builder b, String which, double health, double damage, double armor, double speed) {
        b.translation("entity.opus." + which).push(which);
        mob(b, which, health, damage, armor, speed);
        b.pop();
    }

    /** The people from {@link #ROLES} that belong to this group, each with their game numbers. */
    private static void people(ModConfigSpec.Builder b, String group) {
        for (String r : ROLES) {
            // Each entry must be exactly five space-separated fields. The name must match the role
            // id's path, since lookups use "folk/" plus that path.
            String[] f = r.split(" ");
            if (!f[1].equals(group)) continue;
            b.translation("role.remains." + f[0]).push(f[0]);
            // People are all defined with a default armor of 0 and always have a damage setting.
            mob(b, "folk/" + f[0], Double.parseDouble(f[2]), Double.parseDouble(f[3]), 0.0D, Double.parseDouble(f[4]));
            b.pop();
        }
    }

    /** Defines a mob's tunables in the current section and files them under its key. A negative damage or speed
     * leaves that setting out. */
    private static void mob(ModConfigSpec.Builder b, String key, double health, double damage, double armor, double speed) {
        var spawning = b.comment("Whether new ones come into the world.").translation(T + "spawning").define("spawning", true);
        var hp = b.comment("Full health, in half-hearts.").translation(T + "health")
                .defineInRange("health", health, 1.0D, 4096.0D);
        var dmg = damage < 0 ? null : b.comment("The weight of their blows; everything they do is scaled by it over the default.")
                .translation(T + "damage").defineInRange("damage", damage, 0.0D, 1024.0D);
        var ar = b.comment("Armor points" + (key.startsWith("folk/") ? ", on top of what they wear." : "."))
                .translation(T + "armor").defineInRange("armor", armor, 0.0D, 30.0D);
        var sp = speed < 0 ? null : b.comment("How fast they walk (a zombie has 0.23).").translation(T + "speed")
                .defineInRange("speed", speed, 0.01D, 2.0D);
        MOBS.put(key, new Mob(spawning, hp, dmg, ar, sp, health, damage, armor, speed));
    }

    private static boolean loaded() {
        return SPEC.isLoaded();
    }

    /** The settings for a party, or {@code null} before the config is loaded or for a kind it does not name. */
    @Nullable
    public static Party party(String key) {
        // Before load, callers get null even for a known kind.
        return loaded() ? PARTIES.get(key) : null;
    }

    /** The config's entry for this creature, {@code null} when it has none. */
    @Nullable
    private static Mob of(class_1297 e) {
        if (e instanceof Folk f) {
            var role = f.role();
            // A Folk is keyed by its role, not its entity type; a Folk with no role has no entry.
            return role == null ? null : MOBS.get("folk/" + role.method_12832());
        }
        var id = class_7923.field_41177.method_10221(e.method_5864());
        // Only the opus namespace is looked up, by the id's path alone.
        return "opus".equals(id.method_12836()) ? MOBS.get(id.method_12832()) : null;
    }

    /** Whether this is a living creature of one of Opus's own entity types, with a config entry or not. */
    private static boolean ours(class_1297 e) {
        return (e instanceof class_1309)
                && "opus".equals(class_7923.field_41177.method_10221(e.method_5864()).method_12836());
    }

    // ---------------------------------------------------------------- the gates -----------------------------------

    /** Whether new ones of this creature come into the world at all: a creature without an entry always may, and so
     * does everything before the config is loaded. */
    public static boolean spawns(class_1297 e) {
        // Before load, nothing is held back.
        if (!loaded()) return true;
        Mob mob = of(e);
        return mob == null || mob.spawning().get();
    }

    /** Whether folk of this role may come into the world; true for no role, a role without an entry, or before the
     * config is loaded. */
    public static boolean roleSpawns(@Nullable class_2960 role) {
        if (!loaded() || role == null) return true;
        // The "folk/" prefix must match the key people() files the role under.
        Mob mob = MOBS.get("folk/" + role.method_12832());
        return mob == null || mob.spawning().get();
    }

    /** The holder for {@link WargSpawns}, added by {@link #register}. */
    private static final DeferredRegister<MapCodec<? extends BiomeModifier>> MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "opus");

    static {
        // Static blocks run in textual order, and MODIFIERS is declared above this block, so it
        // already exists here.
        MODIFIERS.register("warg_spawns", () -> WargSpawns.CODEC);
    }

    /** The factor a beast's configured speed stands to its default: 1 without a speed setting or while the config
     * is not loaded yet. */
    public static double pace(Beast b) {
        if (!loaded()) return 1.0D;
        MobConfig.Mob mob = of(b);
        // The setting's range starts at 0.01 and the defaults given are positive. For example,
        // 0.16 over a default of 0.32 gives a pace of 0.5.
        return mob == null || mob.speed() == null ? 1.0D : mob.speed().get() / mob.speed0();
    }

    /** The multiplier a mob's damage comes with: the global multiplier times the mob's own over its default. */
    private static double damage(class_1297 e) {
        MobConfig.Mob mob = of(e);
        double g = DAMAGE.get();
        // A mob with no damage setting, or a default of 0 or below (Brann, at -1), gets only the
        // global factor, and this also keeps the division clear of zero. For example, a global 1.5
        // with a damage of 2 over a default of 1 gives 3.
        return mob == null || mob.damage() == null || mob.damage0() <= 0 ? g : g * mob.damage().get() / mob.damage0();
    }

    /** Lay a creature's settings onto it: max health, armor and (for one that is not a beast) speed from its config
     * entry, with max health also times the global health multiplier. Health keeps its share of the maximum; a fresh
     * spawn comes in on full. */
    public static void apply(class_1309 e, boolean freshSpawn) {
        if (!loaded()) return;
        Mob mob = of(e);
        float max = e.method_6063();
        // Health is taken as a share of the old maximum before the modifier changes it. For
        // example, 12 of 24 is 0.5; if the maximum then becomes 48, the mob comes back with 24. A
        // maximum of 0 counts as full.
        float frac = max > 0 ? e.method_6032() / max : 1.0F;
        // The factor is the global multiplier times the role's setting over its default. For
        // example, 1.0 × 48 / 24 = 2, which gives a modifier of 1.0. Both ranges start above zero,
        // so k is never zero or negative.
        double k = HEALTH.get() * (mob == null ? 1.0D : mob.health().get() / mob.health0());
        set(e, class_5134.field_23716, k - 1.0D, class_1322.class_1323.field_6330);
        // A mob read back with a changed maximum keeps its share, but never less than 1, so
        // rounding cannot set a living mob to 0. With an unchanged maximum, health is left as it
        // is.
        if (freshSpawn) e.method_6033(e.method_6063());
        else if (e.method_6063() != max) e.method_6033(Math.max(1.0F, frac * e.method_6063()));
        if (mob == null) return;
        set(e, class_5134.field_23724, mob.armor().get() - mob.armor0(), class_1322.class_1323.field_6328);
        // A beast's speed goes through pace() instead.
        if (mob.speed() != null && !(e instanceof Beast))
            set(e, class_5134.field_23719, mob.speed().get() / mob.speed0() - 1.0D,
                    class_1322.class_1323.field_6330);
    }

    /** The one modifier Opus puts on these attributes: one with the same id is replaced rather than stacked, and
     * amount zero takes the modifier off. */
    private static final class_2960 ID = class_2960.method_60655("opus", "config");

    private static void set(class_1309 e, class_6880<class_1320> attr,
                            double amount, class_1322.class_1323 op) {
        // An entity without this attribute is left alone.
        class_1324 a = e.method_5996(attr);
        if (a == null) return;
        // Near-zero amounts count as zero, so a ratio that lands a hair off 1 from rounding takes
        // the modifier off rather than leaving a tiny one.
        if (Math.abs(amount) < 1.0E-6D) a.method_6200(ID);
        else a.method_61163(new class_1322(ID, amount, op));
    }

    // -------------------------------------------------------------- the events -------------------------------------

    /** Tag marking a mob that has come into a world before. */
    private static final String SEEN = "opus_seen";

    private static void join(EntityJoinLevelEvent event) {
        // ours() has already checked for a living entity, which the cast below rests on.
        if (event.getLevel().method_8608() || !ours(event.getEntity())) return;
        class_1309 e = (class_1309) event.getEntity();
        // Only an entity without the tag is held to the spawning gate. Ones already tagged pass,
        // so turning a creature off stops new ones only.
        boolean first = !e.method_5752().contains(SEEN);
        // Turned off: a new one never comes in.
        if (first && !spawns(e)) {
            event.setCanceled(true);
            return;
        }
        // The tag is added after the gate, so a cancelled one never carries it.
        if (first) e.method_5780(SEEN);
        // A fresh spawn comes in on full; one read back from disk keeps the health it had (apply grows the pool around it).
        apply(e, first && !event.loadedFromDisk());
    }

    private static void hurt(LivingIncomingDamageEvent event) {
        // damage() reads config values with no load check of its own, so this return must come
        // first.
        if (!loaded()) return;
        class_1297 by = event.getSource().method_5529();
        if (by == null || !ours(by)) return;
        double scale = damage(by);
        // A 4-point blow at a scale of 3 becomes 12. The source must itself be a living Opus
        // entity; anything it does without being named as the source is not scaled.
        if (scale != 1.0D) event.setAmount((float) (event.getAmount() * scale));
    }

    /**
     * The wild wargs that prowl the night under the open sky: a weight, a pack, and which biomes. Off means none at
     * all; everything about its weight and its pack lives in the config.
     */
    public record WargSpawns(class_6885<class_1959> biomes) implements BiomeModifier {
        /** At most one log line, from whichever biome comes first. */
        private static boolean told;

        public static final MapCodec<WargSpawns> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                class_1959.field_26750.fieldOf("biomes").forGetter(WargSpawns::biomes)
        ).apply(i, WargSpawns::new));

        @Override
        public void modify(class_6880<class_1959> biome,
                           BiomeModifier.Phase phase,
                           ModifiableBiomeInfo.BiomeInfo.Builder builder) {
            // Spawns are only added in the ADD phase, and only for the biomes the modifier names.
            if (phase != BiomeModifier.Phase.ADD || !biomes.method_40241(biome)) return;
            // Before the config is read, fall back to the defaults.
            int weight = loaded() ? WARG_WEIGHT.get() : 12;
            // These fallbacks must stay in step with the defaults defined for weight, minGroup and
            // maxGroup (12, 1, 3).
            int lo = loaded() ? WARG_MIN.get() : 1;
            int hi = loaded() ? WARG_MAX.get() : 3;
            // told is never reset, so the line is logged once for as long as the class stays
            // loaded.
            if (!told) {
                told = true;
                Opus.LOG.info("wild wargs: weight {}, packs of {} to {}{}", weight, lo, hi,
                        loaded() ? "" : " (config not read yet)");
            }
            // A weight of 0 adds no spawn entry at all. "warg" always has an entry, defined under
            // the warg section above. Before load, the spawning switch is not consulted, so the
            // defaults are added.
            if (weight <= 0 || (loaded() && !MOBS.get("warg").spawning().get())) return;
            // Math.max keeps a pack from having a maximum below its minimum. For example, minGroup
            // 4 with maxGroup 2 gives packs of 4 to 4.
            builder.getMobSpawnSettings().addSpawn(class_1311.field_6302, weight,
                    new class_5483.class_1964(OpusEntities.WARG.get(), lo, Math.max(lo, hi)));
        }

        @Override
        public MapCodec<? extends BiomeModifier> codec() {
            return CODEC;
        }
    }

    public static void register(IEventBus bus, ModContainer container) {
        // The type and the file name are what the class comment describes: kept per world and sent
        // to joining players.
        container.registerConfig(ModConfig.Type.SERVER, SPEC, "opus-mobs.toml");
        MODIFIERS.register(bus);
        Spawns.register(bus);
        // The modifiers and Spawns go on the bus passed in, while the join and damage listeners go
        // on the game's event bus.
        NeoForge.EVENT_BUS.addListener(MobConfig::join);
        NeoForge.EVENT_BUS.addListener(MobConfig::hurt);
    }
}

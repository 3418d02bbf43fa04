/*
 * Declares the opus entity types and egg items on two deferred registers in the opus namespace,
 * along with the role list the folk egg hatches from. Each type is built lazily by its supplier
 * when its register runs, so the holders and their get calls work only after register has attached
 * both registers to the bus. That same call adds listeners that give folk, wargs and undead their
 * attribute sets and set ground spawn rules for wargs and undead. Undead reuse the folk attribute
 * set rather than having one of their own.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.common.DeferredSpawnEggItem;
import dev.jonas.opus.neo.neoforge.event.entity.EntityAttributeCreationEvent;
import dev.jonas.opus.neo.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.vfx.BoneSpike;
import dev.jonas.remains.opus.vfx.Doorway;
import dev.jonas.remains.opus.vfx.Echo;
import dev.jonas.remains.opus.vfx.Roots;
import dev.jonas.remains.opus.vfx.SpellBolt;

import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_9169;

/**
 * The opus entity types, their spawn eggs, the roles the folk egg can hatch, and the
 * spawn rules and attributes they need.
 */
public final class OpusEntities {
    /**
     * Holds the entity types; register must attach it to the bus before any holder below is
     * resolved.
     */
    public static final DeferredRegister<class_1299<?>> TYPES =
            DeferredRegister.create(class_7924.field_41266, "opus");

    /**
     * Holds the egg items; FOLK_EGG and the typed spawn eggs below are created when it runs.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("opus");

    /**
     * Folk use a 0.6 by 1.8 box with 1.62 and -0.6 as the further offsets; the key given to the
     * final build call repeats the registered name, opus:folk, as each type below does.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<Folk>> FOLK =
            TYPES.register("folk", () -> class_1299.class_1300.method_5903(Folk::new, class_1311.field_6294)
                    .method_17687(0.6f, 1.8f).method_55687(1.62f).method_55691(-0.6f)
                    .method_27299(10)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "folk"))));

    /**
     * Wargs share the undead's category instead of the folk one, and are larger at 1.45 by 1.65.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<Warg>> WARG =
            TYPES.register("warg", () -> class_1299.class_1300.method_5903(Warg::new, class_1311.field_6302)
                    .method_17687(1.45f, 1.65f).method_55687(1.4f).method_55689(1.5f)
                    .method_27299(10)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "warg"))));

    /**
     * Undead copy the folk box and offsets but pass 8 instead of 10 to method_27299.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<Undead>> UNDEAD =
            TYPES.register("undead", () -> class_1299.class_1300.method_5903(Undead::new, class_1311.field_6302)
                    .method_17687(0.6f, 1.8f).method_55687(1.62f).method_55691(-0.6f)
                    .method_27299(8)
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "undead"))));

    /**
     * The five effect types share one category and the method_5904 call; they differ in size and
     * in the method_27300 value, which is 1 for the bolt and the doorway and 20 for the others.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<SpellBolt>> SPELL_BOLT =
            TYPES.register("spell_bolt", () -> class_1299.class_1300.<SpellBolt>method_5903(
                            SpellBolt::new, class_1311.field_17715)
                    .method_17687(0.4f, 0.4f).method_27299(8).method_27300(1)
                    .method_5904()
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "spell_bolt"))));

    public static final DeferredHolder<class_1299<?>, class_1299<BoneSpike>> BONE_SPIKE =
            TYPES.register("bone_spike", () -> class_1299.class_1300.<BoneSpike>method_5903(
                            BoneSpike::new, class_1311.field_17715)
                    .method_17687(0.7f, 1.2f).method_27299(8).method_27300(20)
                    .method_5904()
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "bone_spike"))));

    public static final DeferredHolder<class_1299<?>, class_1299<Roots>> ROOTS =
            TYPES.register("roots", () -> class_1299.class_1300.<Roots>method_5903(
                            Roots::new, class_1311.field_17715)
                    .method_17687(1.2f, 0.6f).method_27299(8).method_27300(20)
                    .method_5904().method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "roots"))));

    /**
     * The doorway is the only type that also calls method_5901, and it is the largest, at 2.0 by
     * 3.1.
     */
    public static final DeferredHolder<class_1299<?>, class_1299<Doorway>> DOORWAY =
            TYPES.register("doorway", () -> class_1299.class_1300.<Doorway>method_5903(
                            Doorway::new, class_1311.field_17715)
                    .method_17687(2.0f, 3.1f).method_27299(8).method_27300(1)
                    .method_5904().method_5901()
                    .method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "doorway"))));

    public static final DeferredHolder<class_1299<?>, class_1299<Echo>> ECHO =
            TYPES.register("echo", () -> class_1299.class_1300.<Echo>method_5903(
                            Echo::new, class_1311.field_17715)
                    .method_17687(0.6f, 1.8f).method_27299(8).method_27300(20)
                    .method_5904().method_5905(class_5321.method_29179(class_7924.field_41266, class_2960.method_60655("opus", "echo"))));

    /**
     * The folk egg is a FolkEggItem rather than a typed spawn egg; the roles it can hatch are
     * listed in EGGS.
     */
    public static final DeferredItem<class_1792> FOLK_EGG = ITEMS.register("folk_egg",
            () -> new FolkEggItem(new class_1792.class_1793()));

    /**
     * The typed eggs take the holder rather than the built type, so the egg can be constructed
     * before the type is resolved; the two ints are the egg's base and spot colours.
     */
    public static final DeferredItem<class_1792> WARG_EGG = ITEMS.register("warg_spawn_egg",
            () -> new DeferredSpawnEggItem(WARG, 0x2E2A28, 0xC0281A, new class_1792.class_1793()));

    public static final DeferredItem<class_1792> UNDEAD_EGG = ITEMS.register("undead_spawn_egg",
            () -> new DeferredSpawnEggItem(UNDEAD, 0x5A6A4A, 0x3A2A22, new class_1792.class_1793()));

    // egg spot colours shared by several roles
    private static final int HUMAN = 0xE0B088;
    private static final int ELF   = 0xD6E6B0;
    private static final int ORC   = 0x6E8A4A;

    /**
     * Shared by eight roles, among them lord_barrow, chief_grukk and dwarf_king.
     */
    private static final int GOLD  = 0xFFD040;

    /** The roles the folk egg can hatch, each with its faction and spot colour. */
    public static final List<Egg> EGGS = withoutMountainFolk(List.of(
            new Egg("barrow_soldier",   Faction.BARROW,  HUMAN),
            new Egg("barrow_archer",    Faction.BARROW,  HUMAN),
            new Egg("barrow_knight",    Faction.BARROW,  0xC8C8D0),
            new Egg("farmer",           Faction.VILLAGE, HUMAN),
            new Egg("merchant",         Faction.GUILD,   HUMAN),
            new Egg("guild_guard",      Faction.GUILD,   0xC8C8D0),
            new Egg("tusk_raider",      Faction.TUSK,    ORC),
            new Egg("tusk_warrior",     Faction.TUSK,    0x4A5A3A),
            new Egg("tusk_hunter",     Faction.TUSK,    0x8AA05A),
            new Egg("orc_herder",      Faction.HERDERS,  ORC),
            new Egg("elf_ranger",       Faction.ELVES,   ELF),
            new Egg("elf_warden",        Faction.ELVES,   0xE8F0D0),
            new Egg("adventurer",       Faction.FREE,    HUMAN),
            new Egg("underjoker",       Faction.FREE,    0xE8C020),
            new Egg("wanderer",         Faction.FREE,    0x8AD8FF),
            new Egg("bandit",           Faction.BANDIT,  HUMAN),
            new Egg("bandit_archer",    Faction.BANDIT,  0x9A7A5A),
            new Egg("barrow_mage",      Faction.BARROW,  0xFF8A30),
            new Egg("barrow_commander", Faction.BARROW,  0xE0E0E8),
            new Egg("lord_barrow",      Faction.BARROW,  GOLD),
            new Egg("tusk_shaman",      Faction.TUSK,    0xE8E0C8),
            new Egg("tusk_warlord",     Faction.TUSK,    0xA02020),
            new Egg("tusk_general",    Faction.TUSK,    0x6A1410),
            new Egg("ashen_general",    Faction.ASHEN,   0xD8481A),
            new Egg("barrow_general",   Faction.BARROW,  0x8E2A22),
            new Egg("elf_general",     Faction.ELVES,   0x2E7044),
            new Egg("dwarf_general",    Faction.DWARVES, 0x2E4C82),
            new Egg("chief_grukk",      Faction.TUSK,    GOLD),
            new Egg("elf_druid",        Faction.ELVES,   0x8AD060),
            new Egg("elf_captain",      Faction.ELVES,   0xE0E0E8),
            new Egg("elf_queen",        Faction.ELVES,   GOLD),
            new Egg("guild_alchemist",  Faction.GUILD,   10510544),
            new Egg("master_voss",      Faction.GUILD,   GOLD),
            new Egg("herder_shaman",  Faction.HERDERS,   0xE8E0C8),
            new Egg("ashen_warrior",    Faction.ASHEN,   0xFF7A20),
            new Egg("ashen_pyromancer", Faction.ASHEN,   GOLD),
            new Egg("ashen_warlord",    Faction.ASHEN,   0xFFB030),
            new Egg("ember_king",     Faction.ASHEN,   GOLD),
            new Egg("void_sentinel",    Faction.VOIDBORN, 0xE070FF),
            new Egg("void_seer",        Faction.VOIDBORN, 0xF0C0FF),
            new Egg("void_elder",       Faction.VOIDBORN, 0xFFFFFF),
            new Egg("void_general",     Faction.VOIDBORN, 0xC000F0),
            new Egg("high_seer",        Faction.VOIDBORN, GOLD),
            new Egg("voss_double",      Faction.GUILD,   0x808090),
            new Egg("dwarf_miner",      Faction.DWARVES, 0xC49A78),
            new Egg("dwarf_warrior",   Faction.DWARVES, 0xB2521C),
            new Egg("dwarf_ironbreaker",  Faction.DWARVES, 0x4A4E58),
            new Egg("dwarf_runesmith", Faction.DWARVES, 0xE87A20),
            new Egg("dwarf_thane",       Faction.DWARVES, 0x8A6A2A),
            new Egg("dwarf_king",       Faction.DWARVES, GOLD),
            new Egg("informant",      Faction.FREE,    0x6A6A70),
            new Egg("elster",            Faction.BANDIT,  0x101018),
            new Egg("nal",             Faction.BANDIT,  0x3A3A3A),
            new Egg("dorn",      Faction.DWARVES, 0x7A4A8A),
            new Egg("ember_smith", Faction.ASHEN,   0xFF5A10)
    ));

    /** Passes the list through unchanged; the dwarven roles stay in. */
    private static List<Egg> withoutMountainFolk(List<Egg> eggs) {
        // Because the argument comes back as is, EGGS keeps all 55 roles in declaration order, and
        // since it comes from List.of it cannot be changed or hold null.
        return eggs;
    }

    /**
     * Call this with the bus that fires the registry, attribute and placement events; both
     * listeners are added only through this call, and each register is aliased through Opus before
     * it is attached.
     */
    public static void register(IEventBus bus) {
        Opus.alias(TYPES);
        TYPES.register(bus);
        Opus.alias(ITEMS);
        ITEMS.register(bus);
        bus.addListener(OpusEntities::attributes);
        bus.addListener(OpusEntities::placements);
    }

    /** Wargs and undead spawn on the ground, replacing any other placement rule. */
    private static void placements(RegisterSpawnPlacementsEvent e) {
        // Both types use the same placement and heightmap values; each class's canSpawn decides,
        // spot by spot, whether a natural spawn goes ahead.
        e.register(WARG.get(), class_9169.field_48745,
                class_2902.class_2903.field_13203,
                Warg::canSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
        e.register(UNDEAD.get(), class_9169.field_48745,
                class_2902.class_2903.field_13203,
                Undead::canSpawn,
                RegisterSpawnPlacementsEvent.Operation.REPLACE);
    }

    private static void attributes(EntityAttributeCreationEvent e) {
        // Only folk, wargs and undead get attribute sets here; method_26866 turns each builder
        // into the finished set.
        e.put(FOLK.get(), Folk.attributes().method_26866());
        e.put(WARG.get(), Warg.attributes().method_26866());
        // Undead take the folk builder, so any change to folk attributes changes undead as well.
        e.put(UNDEAD.get(), Folk.attributes().method_26866());
    }

    private static boolean isNotMountainFolk(Egg egg) {
        // Judges by role prefix alone: dwarf_king counts as mountain folk, but dorn, a DWARVES
        // egg, does not.
        return !egg.role().startsWith("dwarf_");
    }

    /** One egg: the role it hatches, its faction and its spot colour. */
    public record Egg(String role, Faction faction, int spots) {}
}

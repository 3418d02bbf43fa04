/*
 * Registers the Living tier's entity types and the folk spawn egg under the "remains" namespace,
 * and lists one egg entry per role with its faction and spot colour. The folk mob and five effect
 * entities are built here, all but the falling body marked not to be saved with the world. The
 * spell bolt and falling body send position updates every tick, while the spike, roots and echo
 * send them only every 20 ticks. register must run before any holder is read, because each holder
 * resolves only once its register has been attached to the bus.
 */
package dev.jonas.remains.living;

import dev.jonas.remains.FallingBody;
import dev.jonas.remains.vfx.BoneSpike;
import dev.jonas.remains.vfx.Echo;
import dev.jonas.remains.vfx.Roots;
import dev.jonas.remains.vfx.SpellBolt;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Living tier's registry: the folk, the spell effect entities and the folk egg.
 */
public final class RemainsEntities {
    /**
     * Only a holder of static registrations, so it is never instantiated.
     */
    private RemainsEntities() {}

    /**
     * Each register call below returns a holder whose get() works only after this register has
     * been attached to the bus in register.
     */
    public static final DeferredRegister<EntityType<?>> TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "remains");
    /**
     * Holds the folk egg item under the same namespace as the entity types.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("remains");

    /**
     * Folk get the same box and eye height as a player, 0.6 by 1.8 with eyes at 1.62, and are
     * tracked by clients out to 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Folk>> FOLK = TYPES.register("folk",
            () -> EntityType.Builder.of(Folk::new, MobCategory.CREATURE)
                    .sized(0.6f, 1.8f)
                    .eyeHeight(1.62f)
                    .ridingOffset(-0.6f)
                    .clientTrackingRange(10)
                    .build("folk"));

    /** A spell projectile. Not saved with the world. */
    public static final DeferredHolder<EntityType<?>, EntityType<SpellBolt>> SPELL_BOLT =
            TYPES.register("spell_bolt",
                    () -> EntityType.Builder.<SpellBolt>of(SpellBolt::new, MobCategory.MISC)
                            .sized(0.4f, 0.4f)
                            .clientTrackingRange(8).updateInterval(1).noSave()
                            .build("spell_bolt"));

    /** A spike of bone rising from the ground. Not saved with the world. */
    public static final DeferredHolder<EntityType<?>, EntityType<BoneSpike>> BONE_SPIKE =
            TYPES.register("bone_spike",
                    () -> EntityType.Builder.<BoneSpike>of(BoneSpike::new, MobCategory.MISC)
                            .sized(0.7f, 1.2f)
                            .clientTrackingRange(8).updateInterval(20).noSave()
                            .build("bone_spike"));

    /** Roots growing up from the ground. Not saved with the world. */
    public static final DeferredHolder<EntityType<?>, EntityType<Roots>> ROOTS =
            TYPES.register("roots",
                    () -> EntityType.Builder.<Roots>of(Roots::new, MobCategory.MISC)
                            .sized(1.2f, 0.6f)
                            .clientTrackingRange(8).updateInterval(20).noSave()
                            .build("roots"));

    /** A body falling through the air. */
    public static final DeferredHolder<EntityType<?>, EntityType<FallingBody>> FALLING_BODY =
            TYPES.register("falling_body",
                    () -> EntityType.Builder.<FallingBody>of(FallingBody::new, MobCategory.MISC)
                            .sized(0.6f, 0.6f)
                            .clientTrackingRange(10).updateInterval(1)
                            .build("falling_body"));

    /** A person-sized echo. Not saved with the world. */
    public static final DeferredHolder<EntityType<?>, EntityType<Echo>> ECHO =
            TYPES.register("echo",
                    () -> EntityType.Builder.<Echo>of(Echo::new, MobCategory.MISC)
                            .sized(0.6f, 1.8f)
                            .clientTrackingRange(8).updateInterval(20).noSave()
                            .build("echo"));

    /** The spawn egg for folk. */
    public static final DeferredItem<Item> FOLK_EGG =
            ITEMS.register("folk_egg", () -> new FolkEggItem(new Item.Properties()));

    /**
     * Spot colours in 0xRRGGBB form that several eggs share; entries with a colour of their own
     * give it as a literal.
     */
    private static final int HUMAN = 0xE0B088;
    private static final int ELF = 0xD6E6B0;
    private static final int ORC = 0x6E8A4A;
    private static final int GOLD = 0xFFD040;

    /** One spawn egg per role, with its faction and spot colour. */
    public record Egg(String role, Faction faction, int spots) {}

    /**
     * An unmodifiable list kept in the order written here; no check stops a role from appearing
     * twice.
     */
    public static final List<Egg> EGGS = List.of(
            new Egg("barrow_soldier", Faction.BARROW, HUMAN),
            new Egg("barrow_archer", Faction.BARROW, HUMAN),
            new Egg("barrow_knight", Faction.BARROW, 0xC8C8D0),
            new Egg("farmer", Faction.VILLAGE, HUMAN),
            new Egg("merchant", Faction.GUILD, HUMAN),
            new Egg("guild_guard", Faction.GUILD, 0xC8C8D0),
            new Egg("tusk_raider", Faction.TUSK, ORC),
            new Egg("tusk_warrior", Faction.TUSK, 0x4A5A3A),
            new Egg("tusk_hunter", Faction.TUSK, 0x8AA05A),
            new Egg("orc_herder", Faction.HERDERS, ORC),
            new Egg("elf_ranger", Faction.ELVES, ELF),
            new Egg("elf_warden", Faction.ELVES, 0xE8F0D0),
            new Egg("adventurer", Faction.FREE, HUMAN),
            new Egg("bandit", Faction.BANDIT, HUMAN),
            new Egg("bandit_archer", Faction.BANDIT, 0x9A7A5A),
            new Egg("barrow_mage", Faction.BARROW, 0xFF8A30),
            new Egg("barrow_commander", Faction.BARROW, 0xE0E0E8),
            new Egg("lord_barrow", Faction.BARROW, GOLD),
            new Egg("tusk_shaman", Faction.TUSK, 0xE8E0C8),
            new Egg("tusk_warlord", Faction.TUSK, 0xA02020),
            new Egg("chief_grukk", Faction.TUSK, GOLD),
            new Egg("elf_druid", Faction.ELVES, 0x8AD060),
            new Egg("elf_captain", Faction.ELVES, 0xE0E0E8),
            new Egg("elf_queen", Faction.ELVES, GOLD),
            new Egg("guild_alchemist", Faction.GUILD, 0xA060D0),
            new Egg("master_voss", Faction.GUILD, GOLD),
            new Egg("herder_shaman", Faction.HERDERS, 0xE8E0C8),
            new Egg("ashen_warrior", Faction.ASHEN, 0xFF7A20),
            new Egg("ashen_pyromancer", Faction.ASHEN, GOLD),
            new Egg("ashen_warlord", Faction.ASHEN, 0xFFB030),
            new Egg("ember_king", Faction.ASHEN, GOLD),
            new Egg("void_sentinel", Faction.VOIDBORN, 0xE070FF),
            new Egg("void_seer", Faction.VOIDBORN, 0xF0C0FF),
            new Egg("void_elder", Faction.VOIDBORN, 0xFFFFFF),
            new Egg("high_seer", Faction.VOIDBORN, GOLD),
            new Egg("voss_double", Faction.GUILD, 0x808090));

    /**
     * Attaches both registers and then the attribute listener to the same bus; without the
     * listener the folk type would have no attribute set, which every living entity type needs.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
        ITEMS.register(bus);
        bus.addListener(RemainsEntities::attributes);
    }

    /**
     * FOLK.get() resolves here because this event fires only after entity types have been
     * registered.
     */
    private static void attributes(EntityAttributeCreationEvent e) {
        // Supplies the attribute values built by Folk.attributes for the folk type.
        e.put(FOLK.get(), Folk.attributes().build());
    }
}

/*
 * Builds the three ward armour materials and their four-piece item sets, and hands out stacks for
 * the creative tab. Each material is a deferred entry in MATERIALS, and each set item takes the
 * supplier of its material, so the materials must be declared before the sets that use them.
 * register(bus) attaches only the material register to the mod bus. honoured keeps a per-player
 * flag for each faction so its message is sent at most once while that flag is stored.
 */
package dev.jonas.remains.opus.gear;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.v11.ArmorItem;
import dev.jonas.opus.neo.v11.ArmorMaterial;
import dev.jonas.remains.opus.OpusItems;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Rep;
import dev.jonas.remains.opus.social.Texts;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1856;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

/**
 * The ward kit: three materials, three sets.
 *
 * <ul>
 *   <li><b>Cinderhide</b> - sturdy, with a little knockback resistance.</li>
 *   <li><b>Emberleaf</b> - the lightest of the three, and the most enchantable.</li>
 *   <li><b>Salamander scale</b> - the heaviest and toughest of the three.</li>
 * </ul>
 *
 * <p>{@link #honoured} tells a player once when a faction's standing reaches {@link Rep#HONORED}.
 */
public final class Wards {
    private Wards() {}

    // ---- materials ----
    public static final ArmorMaterial.Materials MATERIALS = new ArmorMaterial.Materials();

    /**
     * MATERIALS must be declared above these fields, since material() registers into it during
     * static init and would find it null otherwise.
     */
    public static final Supplier<ArmorMaterial> CINDERHIDE = material(
            "cinderhide", 2, 6, 5, 2, 9, 1.0F, 0.05F, class_1802.field_8745);
    public static final Supplier<ArmorMaterial> EMBERLEAF = material(
            "emberleaf", 2, 5, 4, 2, 22, 0.0F, 0.0F, class_1802.field_8276);
    public static final Supplier<ArmorMaterial> SALAMANDER = material(
            "salamander", 3, 7, 5, 3, 12, 1.5F, 0.0F, class_1802.field_8620);

    /**
     * Cinderhide, for example, gives helmet 2, chestplate 6, leggings 5, boots 2, enchantability
     * 9, toughness 1.0 and knockback resistance 0.05.
     */
    private static Supplier<ArmorMaterial> material(String name,
                                                    int helmet, int chestplate, int leggings, int boots,
                                                    int enchant, float toughness, float knockback,
                                                    class_1792 repairTag) {
        // The BODY slot reuses the chestplate value, and the layer texture id is "opus" plus the
        // material name.
        return MATERIALS.register(name, () -> new ArmorMaterial(
                new EnumMap<>(Map.of(
                        ArmorItem.Type.BOOTS, boots,
                        ArmorItem.Type.LEGGINGS, leggings,
                        ArmorItem.Type.CHESTPLATE, chestplate,
                        ArmorItem.Type.HELMET, helmet,
                        ArmorItem.Type.BODY, chestplate)),
                enchant,
                class_3417.field_14862,
                () -> class_1856.method_8101(repairTag),
                List.of(new ArmorMaterial.Layer(class_2960.method_60655("opus", name))),
                toughness, knockback));
    }

    // ---- pieces ----
    public static final List<DeferredItem<Piece>> CINDERHIDE_SET = set("cinderhide", CINDERHIDE, 18);
    /**
     * Sets come after the materials because each set captures a material supplier.
     */
    public static final List<DeferredItem<Piece>> EMBERLEAF_SET = set("emberleaf", EMBERLEAF, 16);
    public static final List<DeferredItem<Piece>> SALAMANDER_SET = set("salamander", SALAMANDER, 24);

    /**
     * Yields four items in helmet, chestplate, leggings, boots order, each with an id of the
     * material name, an underscore and the slot name.
     */
    private static List<DeferredItem<Piece>> set(String name,
                                                 Supplier<ArmorMaterial> material, int durabilityPerPoint) {
        return List.of(
                ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS).stream()
                .map(slot -> OpusItems.ITEMS.register(name + "_" + slot.getName(), () ->
                        new Piece(material, slot, durabilityPerPoint)))
                .toList();
    }

    /**
     * Only the materials are registered here; the pieces are registered through OpusItems.ITEMS.
     */
    public static void register(IEventBus bus) {
        MATERIALS.register(bus);
    }

    /** Every ward, for the creative tab. */
    public static List<class_1799> creative() {
        // Resolves each deferred item with get(), so it must run after item registration; the
        // result is twelve stacks, set by set.
        return Stream.of(CINDERHIDE_SET, EMBERLEAF_SET, SALAMANDER_SET)
                .flatMap(List::stream)
                .map(it -> new class_1799(it.get()))
                .toList();
    }

    /**
     * Tells a player, once per faction, when the standing with the Tusk, Elves or Barrow
     * rises to {@link Rep#HONORED} or above.
     */
    public static void honoured(class_3222 player, Faction faction, Rep before, Rep after) {
        // Returns unless the new standing is at least HONORED and strictly above the old one; a
        // change from HONORED to HONORED stops here.
        if (after.ordinal() < Rep.HONORED.ordinal() || before.ordinal() >= after.ordinal()) return;
        String side = switch (faction) {
            // Only these three factions have a message; any other faction maps to null and is
            // ignored.
            case TUSK -> "tusk"; case ELVES -> "elves"; case BARROW -> "barrow"; default -> null;
        };
        if (side == null) return;
        class_2487 data = Persist.of(player);
        // The flag is read with a default of false and set before sending, so a second rise for
        // the same faction sends nothing.
        if (data.method_68566("opus_ward_told_" + side, false)) return;
        data.method_10556("opus_ward_told_" + side, true);
        OpusNetwork.Note.send(player,
                Texts.word("msg.ward_honoured." + side).method_27692(class_124.field_1065));
    }

    /** Piece item: armour plus the ward tooltip line. */
    public static final class Piece extends ArmorItem {
        /**
         * Durability comes from the slot's getDurability with the per-point value of the set, e.g.
         * 18 for cinderhide.
         */
        Piece(Supplier<ArmorMaterial> material, ArmorItem.Type slot, int durabilityPerPoint) {
            super(material, slot, new class_1792.class_1793()
                    .method_24359()
                    .method_7894(class_1814.field_8907)
                    .method_7895(slot.getDurability(durabilityPerPoint)));
        }

        @Override
        public void method_67187(class_1799 stack, class_1792.class_9635 ctx,
                                 class_10712 display, Consumer<class_2561> add, class_1836 flag) {
            // Appends the ward line through the list that V11.lines builds over the tooltip
            // consumer.
            List<class_2561> lines = V11.lines(add);
            lines.add(class_2561.method_43471("item.opus.aurum.ward")
                    .method_27692(class_124.field_1065));
        }
    }
}

/*
 * Declares the Aurum gear under the opus namespace: ore, raw and ingot items, a template, four
 * armor pieces, a rune axe, their armor material and two marker components, all as deferred
 * registrations. register(bus) attaches these registries to the event bus, along with the Wards,
 * NetherRules and Heist setup. Armor upgrading is split across several methods: workable tells
 * whether a stack qualifies, and upgrade produces the result. A vanilla diamond or netherite piece
 * becomes the Aurum piece for the same slot and keeps its components, and a netherite base also
 * gains the ON_NETHERITE marker and stronger stats. Other mods' armor is instead copied with the
 * WARDED marker, which wards later counts. Piece tooltips read ON_NETHERITE to say which base a
 * piece came from.
 */
package dev.jonas.remains.opus.gear;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredBlock;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.v11.ArmorItem;
import dev.jonas.opus.neo.v11.ArmorMaterial;
import dev.jonas.opus.neo.v11.AxeItem;
import dev.jonas.opus.neo.v11.Tiers;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.OpusItems;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_1836;
import net.minecraft.class_1856;
import net.minecraft.class_2248;
import net.minecraft.class_2498;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3417;
import net.minecraft.class_3481;
import net.minecraft.class_3620;
import net.minecraft.class_3902;
import net.minecraft.class_4970;
import net.minecraft.class_5134;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9139;
import net.minecraft.class_9274;
import net.minecraft.class_9285;
import net.minecraft.class_9331;
import net.minecraft.class_9334;

public final class Aurum {

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Aurum() {}

    /**
     * Holds the armor material registrations; MATERIAL is read through it and it is attached to
     * the bus in register.
     */
    public static final ArmorMaterial.Materials MATERIALS = new ArmorMaterial.Materials();

    // Marker components carried by a single stack; saved with it and synced to clients
    public static final DeferredRegister.DataComponents COMPONENTS
        = DeferredRegister.createDataComponents(class_7924.field_49659, "opus");
    /** Set on another mod's armor once it has been warded. */
    public static final DeferredHolder<class_9331<?>, class_9331<class_3902>> WARDED
        = COMPONENTS.registerComponentType("aurum_warded",
        builder -> builder.method_57881(class_3902.field_51563).method_57882(class_9139.method_56431(class_3902.field_17274)));
    /** Set on pieces that were upgraded from netherite armor. */
    public static final DeferredHolder<class_9331<?>, class_9331<class_3902>> ON_NETHERITE
        = COMPONENTS.registerComponentType("on_netherite",
        builder -> builder.method_57881(class_3902.field_51563).method_57882(class_9139.method_56431(class_3902.field_17274)));

    /** The Aurum armor material, repaired with Aurum ingots. */
    public static final Supplier<ArmorMaterial> MATERIAL = MATERIALS.register("aurum",
        () -> new ArmorMaterial(
            new EnumMap<>(Map.of(ArmorItem.Type.HELMET, 3, ArmorItem.Type.CHESTPLATE, 8,
                ArmorItem.Type.LEGGINGS, 6, ArmorItem.Type.BOOTS, 3, ArmorItem.Type.BODY, 11)),
            15, class_3417.field_14761, () -> class_1856.method_8101(Aurum.INGOT.get()),
            List.of(new ArmorMaterial.Layer(class_2960.method_60655("opus", "aurum"))),
            2f, 0f));

    /**
     * Declared before ORE_ITEM, which wraps this block as its item.
     */
    public static final DeferredBlock<class_2248> ORE = OpusBlocks.BLOCKS.register("aurum_ore", () -> new class_2248(
        class_4970.class_2251.method_9637().method_31710(class_3620.field_33532).method_29292()
            .method_9629(25f, 1200f).method_9626(class_2498.field_29033)));
    public static final DeferredItem<class_1747> ORE_ITEM
        = OpusItems.ITEMS.registerSimpleBlockItem(ORE, new class_1792.class_1793().method_24359());
    public static final DeferredItem<class_1792> RAW = OpusItems.ITEMS.register("raw_aurum",
        () -> new class_1792(new class_1792.class_1793().method_24359()));
    public static final DeferredItem<class_1792> INGOT = OpusItems.ITEMS.register("aurum_ingot",
        () -> new class_1792(new class_1792.class_1793().method_24359().method_7894(class_1814.field_8907)));
    /**
     * Built as Described, so its tooltip is its own translation key plus .desc.
     */
    public static final DeferredItem<class_1792> TEMPLATE = OpusItems.ITEMS.register("aurum_template",
        () -> new Described(new class_1792.class_1793().method_7889(1).method_24359().method_7894(class_1814.field_8903)));

    /**
     * Each piece is registered as aurum_ followed by its armor type's name, through piece below.
     */
    public static final DeferredItem<Piece> HELMET = piece(ArmorItem.Type.HELMET);
    public static final DeferredItem<Piece> CHESTPLATE = piece(ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Piece> LEGGINGS = piece(ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Piece> BOOTS = piece(ArmorItem.Type.BOOTS);

    public static final DeferredItem<RuneAxe> RUNE_AXE = OpusItems.ITEMS.register("rune_axe",
        RuneAxe::new);

    private static DeferredItem<Piece> piece(ArmorItem.Type type) {
        return OpusItems.ITEMS.register("aurum_" + type.getName(), () -> new Piece(type));
    }

    /**
     * Each call hands one registry or feature setup the same bus; the deferred entries above are
     * attached to the bus through these calls.
     */
    public static void register(IEventBus bus) {
        MATERIALS.register(bus);
        Wards.register(bus);
        COMPONENTS.register(bus);
        NetherRules.register(bus);
        Heist.register(bus);
    }

    /**
     * One stack of each item with count one, listed ore, materials, template, armor from head to
     * feet, then the axe.
     */
    public static List<class_1799> creative() {
        return List.of(new class_1799(ORE_ITEM.get()), new class_1799(RAW.get()), new class_1799(INGOT.get()),
            new class_1799(TEMPLATE.get()),
            new class_1799(HELMET.get()), new class_1799(CHESTPLATE.get()),
            new class_1799(LEGGINGS.get()), new class_1799(BOOTS.get()),
            new class_1799(RUNE_AXE.get()));
    }

    /**
     * The Aurum piece a diamond or netherite armor item turns into, matched by slot.
     * Anything else has none.
     */
    private static @Nullable Piece pieceFor(class_1799 base) {
        // Each check pairs one diamond item with one netherite item for the same slot; the second
        // item of each pair is one of the four that netherite() tests.
        if (base.method_31574(class_1802.field_8805) || base.method_31574(class_1802.field_22027)) return HELMET.get();
        if (base.method_31574(class_1802.field_8058) || base.method_31574(class_1802.field_22028)) return CHESTPLATE.get();
        if (base.method_31574(class_1802.field_8348) || base.method_31574(class_1802.field_22029)) return LEGGINGS.get();
        if (base.method_31574(class_1802.field_8285) || base.method_31574(class_1802.field_22030)) return BOOTS.get();
        return null;
    }

    /** Whether the upgrade applies: vanilla diamond or netherite armor, or another mod's armor. */
    public static boolean workable(class_1799 base) {
        // True for vanilla diamond or netherite armor, which has a matching piece, or for unwarded
        // foreign armor; an Aurum piece itself matches neither.
        return pieceFor(base) != null || foreign(base);
    }

    /**
     * Armor from a mod other than vanilla or this one that is not warded yet. Upgrading it only
     * marks it as warded and leaves the item itself as it is.
     */
    public static boolean foreign(class_1799 base) {
        // Rejects non-armor, stacks already carrying WARDED, and Aurum pieces, so a foreign piece
        // can be warded only once.
        if (!(base.method_7909() instanceof ArmorItem) || base.method_57826(WARDED.get()) || base.method_7909() instanceof Piece) return false;
        // Decides by the namespace of the item's registry id: othermod:boots is foreign, while
        // minecraft:... and opus:... are not.
        var ns = class_7923.field_41178.method_10221(base.method_7909()).method_12836();
        return !ns.equals("minecraft") && !ns.equals("opus");
    }

    /** Whether the stack counts as a ward: tagged as one, or warded by the upgrade. */
    public static boolean wards(class_1799 stack) {
        // Upgraded foreign armor counts as a ward through its WARDED marker even if the
        // NetherRules tag does not include it.
        return stack.method_31573(NetherRules.WARD) || stack.method_57826(WARDED.get());
    }

    public static boolean netherite(class_1799 base) {
        return base.method_31574(class_1802.field_22027) || base.method_31574(class_1802.field_22028)
            || base.method_31574(class_1802.field_22029) || base.method_31574(class_1802.field_22030);
    }

    /** The upgrade result, whatever its slot. The base's components, such as enchantments and name, carry over. */
    public static class_1799 upgrade(class_1799 base) {
        // Foreign armor is handled first and keeps its own item; only a copy gains the marker, so
        // the caller's stack is left unchanged.
        if (foreign(base)) {
            var out = base.method_7972();
            out.method_57379(WARDED.get(), class_3902.field_17274);
            return out;
        }
        var piece = pieceFor(base);
        // A non-matching base gives back an unmodified copy, so callers that need a real result
        // should check workable first.
        if (piece == null) return base.method_7972();
        // Builds a new stack of the Aurum item, then reapplies the base's component changes onto
        // it so enchantments and name survive the item swap.
        var out = new class_1799(piece);
        out.method_57366(base.method_57380());
        if (netherite(base)) {
            // All three modifiers below share the id built from the type name, for example
            // armor.chestplate for a chestplate, and apply in the equipment group for that piece's
            // slot.
            var type = piece.getType();
            var id = class_2960.method_60656("armor." + type.getName());
            var group = class_9274.method_59524(type.getSlot());
            out.method_57379(ON_NETHERITE.get(), class_3902.field_17274);
            // a netherite base gives more durability plus armor toughness and knockback resistance
            out.method_57379(class_9334.field_50072, type.getDurability(37));
            // Sets the whole attribute-modifier component, so armor is restated here from
            // MATERIAL's defense for the slot (chestplate 8, helmet 3) beside a toughness of 3 and
            // knockback resistance of 0.1 for every slot.
            out.method_57379(class_9334.field_49636, class_9285.method_57480()
                .method_57487(class_5134.field_23724, new class_1322(id, MATERIAL.get().getDefense(type), class_1322.class_1323.field_6328), group)
                .method_57487(class_5134.field_23725, new class_1322(id, 3, class_1322.class_1323.field_6328), group)
                .method_57487(class_5134.field_23718, new class_1322(id, 0.1, class_1322.class_1323.field_6328), group)
                .method_57486());
        }
        return out;
    }

    /** An Aurum armor piece. Piglins stay neutral to whoever wears it. */
    public static final class Piece extends ArmorItem {

        /**
         * Durability comes from the type with factor 33; pieces made from netherite get 37 through
         * upgrade.
         */
        Piece(ArmorItem.Type type) {
            super(MATERIAL, type, new class_1792.class_1793().method_24359()
                .method_7894(class_1814.field_8903).method_7895(type.getDurability(33)));
        }

        /**
         * Returns true for every stack and every wearer.
         */
        public boolean makesPiglinsNeutral(class_1799 stack, class_1309 wearer) {
            return true;
        }

        /**
         * Pieces without the ON_NETHERITE marker, which upgrade adds only for a netherite base,
         * show the on_diamond line.
         */
        public void method_67187(class_1799 stack, class_1792.class_9635 ctx, class_10712 display,
                                 Consumer<class_2561> add, class_1836 flag) {
            var lines = V11.lines(add);
            lines.add(class_2561.method_43471(stack.method_57826(Aurum.ON_NETHERITE.get())
                ? "item.opus.aurum.on_netherite" : "item.opus.aurum.on_diamond").method_27692(class_124.field_1080));
            lines.add(class_2561.method_43471("item.opus.aurum.ward").method_27692(class_124.field_1065));
        }
    }

    /**
     * An unbreakable netherite-tier axe that mines everything axe-mineable at netherite speed.
     */
    public static final class RuneAxe extends AxeItem {

        /**
         * The component set to the unit value is what makes the axe unbreakable; createAttributes
         * gets attack damage 6 and speed -3 on the netherite tier.
         */
        RuneAxe() {
            super(Tiers.NETHERITE, new class_1792.class_1793()
                .method_24359().method_7894(class_1814.field_8904)
                .method_57349(class_9334.field_49630, class_3902.field_17274)
                .method_57348(AxeItem.createAttributes(Tiers.NETHERITE, 6, -3f)));
        }

        @Override
        public float method_58404(class_1799 stack, class_2680 state) {
            // Only blocks in the tag get the fixed netherite speed; all others fall back to the
            // normal axe speed.
            return state.method_26164(class_3481.field_33713) ? Tiers.NETHERITE.getSpeed() : super.method_58404(stack, state);
        }

        /** Axe-mineable blocks drop only where the netherite tier is enough for them. */
        @Override
        public boolean method_58405(class_1799 stack, class_2680 state) {
            // For tagged blocks, drops are allowed unless the block is also in netherite's
            // incorrect-for-drops tag; other blocks use the normal check.
            return state.method_26164(class_3481.field_33713) ? !state.method_26164(Tiers.NETHERITE.getIncorrectBlocksForDrops())
                : super.method_58405(stack, state);
        }

        /**
         * Adds two lines, the item's description and the shared nether_arms line, under the same
         * keys for every stack.
         */
        public void method_67187(class_1799 stack, class_1792.class_9635 ctx, class_10712 display,
                                 Consumer<class_2561> add, class_1836 flag) {
            var lines = V11.lines(add);
            lines.add(class_2561.method_43471("item.opus.rune_axe.desc").method_27695(class_124.field_1080, class_124.field_1056));
            lines.add(class_2561.method_43471("item.opus.nether_arms").method_27692(class_124.field_1065));
        }
    }

    /** An item whose tooltip shows its translated ".desc" line. */
    static class Described extends class_1792 {
        Described(class_1792.class_1793 props) {
            super(props);
        }

        /**
         * The key is derived from the item's own translation key, so for the template it is that
         * key followed by .desc.
         */
        public void method_67187(class_1799 stack, class_1792.class_9635 ctx, class_10712 display,
                                 Consumer<class_2561> add, class_1836 flag) {
            var lines = V11.lines(add);
            lines.add(class_2561.method_43471(method_7876() + ".desc")
                .method_27695(class_124.field_1080, class_124.field_1056));
        }
    }
}

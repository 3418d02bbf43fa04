/*
 * Registers five items in the remains namespace through a NeoForge deferred register: copper,
 * silver and gold coins, a sealed letter and a keepsake. register must be called with the mod
 * event bus before registration runs, and the DeferredItem fields resolve only after that.
 */
package dev.jonas.remains.social;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Coins, letters and keepsakes.
 */
public final class SocialItems {

    private SocialItems() {}

    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("remains");

    public static final DeferredItem<Item> COPPER = ITEMS.register("copper_coin",
        () -> new Item(new Item.Properties()));
    public static final DeferredItem<Item> SILVER = ITEMS.register("silver_coin",
        () -> new Item(new Item.Properties()));
    /**
     * The gold coin is the only item with UNCOMMON rarity.
     */
    public static final DeferredItem<Item> GOLD = ITEMS.register("gold_coin",
        () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    /**
     * The letter and the keepsake both stack to one.
     */
    public static final DeferredItem<Item> LETTER = ITEMS.register("sealed_letter",
        () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> KEEPSAKE = ITEMS.register("keepsake",
        () -> new Item(new Item.Properties().stacksTo(1)));

    public static void register(IEventBus bus) { ITEMS.register(bus); }
}

/*
 * Declares the social items (three coins, a sealed letter and a keepsake) as suppliers on one
 * deferred item register, then hooks that register to an event bus in register. Items are built
 * only when the register runs, so the fields hold handles rather than items.
 */
package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.Opus;

import net.minecraft.class_1792;
import net.minecraft.class_1814;

/** Coins, sealed letters and keepsakes. */
public final class SocialItems {
    private SocialItems() {}

    /**
     * Every entry below is keyed under the opus namespace, so copper_coin becomes
     * opus:copper_coin.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("opus");

    public static final DeferredItem<class_1792> COPPER = ITEMS.register("copper_coin",
            () -> new class_1792(new class_1792.class_1793()));
    public static final DeferredItem<class_1792> SILVER = ITEMS.register("silver_coin",
            () -> new class_1792(new class_1792.class_1793()));
    /**
     * Unlike the other two coins, the gold coin also sets a rarity on its properties.
     */
    public static final DeferredItem<class_1792> GOLD = ITEMS.register("gold_coin",
            () -> new class_1792(new class_1792.class_1793().method_7894(class_1814.field_8907)));

    /** A sealed letter; does not stack. */
    public static final DeferredItem<class_1792> LETTER = ITEMS.register("sealed_letter",
            () -> new class_1792(new class_1792.class_1793().method_7889(1)));

    /** A keepsake; does not stack. */
    public static final DeferredItem<class_1792> KEEPSAKE = ITEMS.register("keepsake",
            () -> new class_1792(new class_1792.class_1793().method_7889(1)));

    public static void register(IEventBus bus) {
        Opus.alias(ITEMS);
        ITEMS.register(bus);
    }
}

/*
 * Declares the enchantment registry under the "remains" namespace through a deferred register, and
 * defines one enchantment, Slayer, in it. Slayer is accepted only on stacks whose item is an
 * instance of one of four item classes, and its two level-based overrides return constants.
 * Entries are created only after register hands the deferred register to an event bus.
 */
package dev.jonas.remains;

import dev.jonas.remains.forge.eventbus.api.IEventBus;
import dev.jonas.remains.forge.registries.DeferredRegister;
import dev.jonas.remains.forge.registries.RegistryObject;

import net.minecraft.class_1304;
import net.minecraft.class_1743;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1829;
import net.minecraft.class_1835;
import net.minecraft.class_1886;
import net.minecraft.class_1887;
import net.minecraft.class_7924;

public final class RemainsEnchantments {
    private RemainsEnchantments() {}

    public static final DeferredRegister<class_1887> ENCHANTMENTS =
            DeferredRegister.create(class_7924.field_41265, "remains");

    /** The Slayer enchantment, for the main hand. */
    public static final RegistryObject<class_1887> SLAYER = ENCHANTMENTS.register("slayer",
            () -> new class_1887(class_1887.class_1888.field_9090, class_1886.field_9074,
                    new class_1304[]{class_1304.field_6173}) {
                /** Only the item classes checked here may carry it. */
                @Override
                public boolean method_8192(class_1799 stack) {
                    // Because instanceof is used, items of any subclass of these four classes pass
                    // too; every other item is rejected.
                    return stack.method_7909() instanceof class_1829
                            || stack.method_7909() instanceof class_1743
                            || stack.method_7909() instanceof class_1835
                            || stack.method_7909() instanceof class_1811;
                }

                // Both this override and the one below ignore level, returning 15 and 65 for every
                // level.
                @Override
                public int method_8182(int level) {
                    return 15;
                }

                @Override
                public int method_20742(int level) {
                    return 65;
                }
            });

    /**
     * Attaches the deferred register to the given bus so that SLAYER and any later entries get
     * registered.
     */
    static void register(IEventBus bus) {
        ENCHANTMENTS.register(bus);
    }
}

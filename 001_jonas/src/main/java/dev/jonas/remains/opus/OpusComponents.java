/*
 * Declares one item data component, "target", which holds a global position, in a component
 * register under the opus namespace; Opus calls register during construction.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;

import net.minecraft.class_4208;
import net.minecraft.class_7924;
import net.minecraft.class_9331;

public final class OpusComponents {
    private OpusComponents() {
    }

    public static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents(class_7924.field_49659, Opus.MODID);

    /** The global position an item points to. */
    public static final DeferredHolder<class_9331<?>, class_9331<class_4208>> TARGET =
            COMPONENTS.registerComponentType("target",
                    b -> b.method_57881(class_4208.field_25066).method_57882(class_4208.field_48451));

    /**
     * The alias comes first, while TARGET is already a static field, so remains_opus:target
     * resolves too.
     */
    static void register(IEventBus bus) {
        Opus.alias(COMPONENTS);
        COMPONENTS.register(bus);
    }
}

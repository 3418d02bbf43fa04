package dev.jonas.opus.neo.neoforge.common;

import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_1826;

/**
 * Same as {@link class_1826} but takes its {@link class_1299} from a {@link Supplier}.
 * The colour arguments are ignored.
 */
public class DeferredSpawnEggItem extends class_1826 {
    public DeferredSpawnEggItem(
        Supplier<? extends class_1299<? extends class_1308>> type,
        int backgroundColor,
        int highlightColor,
        class_1792.class_1793 properties
    ) {
        // The supplier is read once, during construction, so the entity type must already be
        // obtainable then. Both colour arguments are never used.
        super(properties.method_72499(type.get()));
    }
}

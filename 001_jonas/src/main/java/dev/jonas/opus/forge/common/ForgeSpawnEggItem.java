/*
 * Spawn egg item whose entity type comes from a supplier read once in the constructor, so that
 * supplier must already yield its type when the item is built; the colors and properties pass
 * through unchanged.
 */
package dev.jonas.opus.forge.common;

import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_1826;

/** Minimal {@code net.minecraftforge.common.ForgeSpawnEggItem} shim. */
public class ForgeSpawnEggItem extends class_1826 {

    @SuppressWarnings("unchecked")
    public ForgeSpawnEggItem(Supplier<? extends class_1299<? extends class_1308>> type,
                             int backgroundColor, int highlightColor, class_1792.class_1793 props) {
        super((class_1299<? extends class_1308>) type.get(), backgroundColor, highlightColor, props);
    }
}

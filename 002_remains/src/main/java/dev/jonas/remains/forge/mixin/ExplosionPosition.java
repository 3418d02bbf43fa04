/*
 * Accessor interface exposing the double fields field_9195, field_9192 and field_9189 of
 * class_1927 as remains$x, remains$y and remains$z.
 */
package dev.jonas.remains.forge.mixin;

import net.minecraft.class_1927;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1927.class)
public interface ExplosionPosition {
    @Accessor("field_9195")
    double remains$x();

    @Accessor("field_9192")
    double remains$y();

    @Accessor("field_9189")
    double remains$z();
}

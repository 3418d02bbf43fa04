/*
 * Mixin accessor interface that lets other code read the x, y and z coordinates held in a
 * class_1927 instance's private fields.
 */
package dev.jonas.opus.forge.mixin;

import net.minecraft.class_1927;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the explosion's private origin. */
@Mixin(class_1927.class)
public interface ExplosionPosition {

    /**
     * Mixin generates each getter from the named field, so callers cast a class_1927 instance to
     * this interface to read it.
     */
    @Accessor("field_9195")
    double opus$x();

    @Accessor("field_9192")
    double opus$y();

    @Accessor("field_9189")
    double opus$z();
}

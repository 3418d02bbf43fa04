/*
 * Cast a class_1927 instance to this interface to call the generated getter.
 */
package dev.jonas.remains.mixin;

import net.minecraft.class_1927;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the explosion's radius. */
@Mixin(class_1927.class)
public interface ExplosionAccess {
    @Accessor("field_9190")
    float remains$radius();
}

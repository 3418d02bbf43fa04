/*
 * Gives read access to the class_2487 kept in field_60404 of any class_11362, by casting that
 * instance to this interface.
 */
package dev.jonas.opus.neo.mixin;

import net.minecraft.class_11362;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_11362.class)
public interface TagValueOutputAccess {
    @Accessor("field_60404")
    class_2487 opus$output();
}

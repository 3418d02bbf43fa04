/*
 * Gives read access to the class_2487 kept in field_60382 of any class_11352, by casting that
 * instance to this interface.
 */
package dev.jonas.opus.neo.mixin;

import net.minecraft.class_11352;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_11352.class)
public interface TagValueInputAccess {
    @Accessor("field_60382")
    class_2487 opus$input();
}

/*
 * Exposes method_19325 of class_4184 so other code can call it through a cast, passing yaw then
 * pitch.
 */
package dev.jonas.opus.forge.mixin.client;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_4184.class)
public interface CameraAccess {
    @Invoker("method_19325") void opus$setRotation(float yaw, float pitch);
}

/*
 * Mixin invoker interface: casting a class_4184 instance to it exposes its method_19325, taking
 * yaw and pitch.
 */
package dev.jonas.remains.forge.mixin.client;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the camera's {@code setRotation}. */
@Mixin(class_4184.class)
public interface CameraAccess {

    /**
     * Mixin supplies the body, which forwards straight to method_19325.
     */
    @Invoker("method_19325")
    void remains$setRotation(float yaw, float pitch);
}

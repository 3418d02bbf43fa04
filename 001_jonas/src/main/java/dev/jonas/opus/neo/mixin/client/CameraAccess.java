package dev.jonas.opus.neo.mixin.client;

import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Lets the camera-angles event set the camera's look angles. */
@Mixin(class_4184.class)
public interface CameraAccess {

    /**
     * Arguments go in the order yaw, then pitch, which is how GameRendererMixin passes them.
     */
    @Invoker("method_19325")
    void opus$setRotation(float yRot, float xRot);
}

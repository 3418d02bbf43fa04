/*
 * Runs right after class_4184.method_19321 inside method_3188 and fires ComputeCameraAngles. The
 * event is seeded with the camera's method_19330 and method_19329 values and a roll of 0. The
 * event's yaw and pitch go back onto the camera through CameraAccess, and its roll is applied to
 * the pose stack.
 */
package dev.jonas.opus.forge.mixin.client;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.client.event.ViewportEvent;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererMixin {
    @Shadow @Final private class_4184 field_18765;

    /**
     * Because require = 0, the game still loads if this injection point is not found, and the hook
     * then does nothing.
     */
    @Inject(method = "method_3188(FJLnet/minecraft/class_4587;)V", require = 0,
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V", shift = At.Shift.AFTER))
    private void opus$angles(float partialTicks, long nanoTime, class_4587 stack, CallbackInfo ci) {
        class_4184 c = field_18765;
        ViewportEvent.ComputeCameraAngles e = Bus.INSTANCE.fire(
            new ViewportEvent.ComputeCameraAngles(c, partialTicks, c.method_19330(), c.method_19329(), 0f));
        ((CameraAccess) c).opus$setRotation(e.getYaw(), e.getPitch());
        // A roll of exactly 0 skips the rotation. Any other roll rotates the pose stack by that
        // many degrees about the axis held in class_7833.field_40718.
        if (e.getRoll() != 0f) stack.method_22907(class_7833.field_40718.rotationDegrees(e.getRoll()));
    }
}

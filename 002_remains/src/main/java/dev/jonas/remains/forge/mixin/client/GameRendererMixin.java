package dev.jonas.remains.forge.mixin.client;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.client.event.ViewportEvent;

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

/**
 * Lets {@link ViewportEvent.ComputeCameraAngles} adjust the final yaw/pitch/roll right
 * after {@code Camera.setup}. A non-zero roll is applied to the pose stack.
 * {@code require = 0} keeps this a quiet no-op where the {@code Camera.setup} target
 * isn't present.
 */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    @Shadow @Final private class_4184 field_18765;

    /**
     * With require = 0, a missing INVOKE target leaves the hook unapplied instead of failing
     * startup.
     */
    @Inject(
            method = "method_3188(FJLnet/minecraft/class_4587;)V",
            require = 0,
            at = @At(
                    value = "INVOKE",
                    shift = At.Shift.AFTER,
                    target = "Lnet/minecraft/class_4184;method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V"))
    private void remains$angles(float partialTick, long nanos, class_4587 pose, CallbackInfo ci) {
        class_4184 c = this.field_18765;
        // Seeded with the camera's current angles and a roll of 0.0F; fire returns the event so
        // listener changes can be read back.
        ViewportEvent.ComputeCameraAngles e = Bus.INSTANCE.fire(new ViewportEvent.ComputeCameraAngles(
                c, partialTick, c.method_19330(), c.method_19329(), 0.0F));
        ((CameraAccess) c).remains$setRotation(e.getYaw(), e.getPitch());
        // Exact zero skips the extra rotation entirely, leaving the pose stack untouched.
        if (e.getRoll() != 0.0F) {
            pose.method_22907(class_7833.field_40718.rotationDegrees(e.getRoll()));
        }
    }
}

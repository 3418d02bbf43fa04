package dev.jonas.opus.neo.mixin.client;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.client.CameraRoll;
import dev.jonas.opus.neo.neoforge.client.event.ViewportEvent;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererMixin {

    @Shadow
    @Final
    private class_4184 field_18765;

    @Unique
    private float opus$roll;

    /**
     * The camera angles hook: fires right after the camera update so a listener's angles are applied
     * on top of it. {@code require = 0} leaves the hook optional.
     */
    @Inject(method = "method_76295", require = 0, at = @At(value = "INVOKE", shift = At.Shift.AFTER, target = "Lnet/minecraft/class_4184;method_19321(Lnet/minecraft/class_1937;Lnet/minecraft/class_1297;ZZF)V"))
    private void opus$angles(class_9779 delta, CallbackInfo ci) {
        class_4184 c = field_18765;
        // Roll starts at 0 every call, so with no listener the roll handed on is 0 and never last
        // frame's value.
        var e = Bus.INSTANCE.post(new ViewportEvent.ComputeCameraAngles(
                c, delta.method_60637(true), c.method_19330(), c.method_19329(), 0.0F));

        // Yaw and pitch go to the camera; the roll is handed over through CameraRoll.
        ((CameraAccess) c).opus$setRotation(e.getYaw(), e.getPitch());
        // The field is overwritten on each call, so it holds only the most recent frame's roll.
        CameraRoll.roll = e.getRoll();
    }
}

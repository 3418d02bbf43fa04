/*
 * At the head of method_3219 in class_759, fires RenderArmEvent for the client's field_1724 and
 * the requested side. When a listener cancels the event, the whole method is skipped.
 */
package dev.jonas.opus.forge.mixin.client;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.client.event.RenderArmEvent;

import net.minecraft.class_1306;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_759.class)
public abstract class OpusArmMixin {
    @Shadow @Final private class_310 field_4050;

    @Inject(method = "method_3219(Lnet/minecraft/class_4587;" +
        "Lnet/minecraft/class_4597;IFFLnet/minecraft/class_1306;)V", at = @At("HEAD"), cancellable = true)
    private void opus$arm(class_4587 pose, class_4597 buf, int light,
                          float equipProgress, float swingProgress, class_1306 side, CallbackInfo ci) {
        // With no field_1724 on the client there is nothing to put in the event, so none fires and
        // the method runs normally.
        if (field_4050.field_1724 == null) return;
        // The event receives only the pose, buffers, light, field_1724 and side, not the equip or
        // swing progress.
        var e = new RenderArmEvent(pose, buf, light, field_4050.field_1724, side);
        if (Bus.INSTANCE.fire(e).isCanceled()) ci.cancel();
    }
}

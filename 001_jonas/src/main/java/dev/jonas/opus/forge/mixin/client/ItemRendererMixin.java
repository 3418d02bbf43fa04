/*
 * At the head of method_23179, asks SeparateTransforms for a model for the current stack and
 * display mode. If it gets a model other than the one passed in, it cancels the call and reruns
 * the method with that model.
 */
package dev.jonas.opus.forge.mixin.client;

import dev.jonas.opus.neo.SeparateTransforms;

import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_918.class)
public abstract class ItemRendererMixin {
    @Inject(method = "method_23179(Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;IILnet/minecraft/class_1087;)V", at = @At("HEAD"), cancellable = true)
    private void opus$perspective(class_1799 stack, class_811 mode, boolean left,
                                  class_4587 pose, class_4597 buf, int light, int overlay,
                                  class_1087 model, CallbackInfo ci) {
        class_1087 other = SeparateTransforms.swap(stack, mode);
        // The rerun enters this same hook again. Whenever swap returns the model already passed
        // in, the other != model check stops a further rerun. A null result lets the original
        // model render.
        if (other != null && other != model) {
            ci.cancel();
            ((class_918) (Object) this).method_23179(stack, mode, left, pose, buf, light, overlay, other);
        }
    }
}

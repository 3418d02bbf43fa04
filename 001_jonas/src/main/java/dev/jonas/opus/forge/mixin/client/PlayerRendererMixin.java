/*
 * At the head of method_4215 in class_1007, posts RenderPlayerEvent.Pre with this renderer and the
 * draw arguments. When post returns true, the render is canceled.
 */
package dev.jonas.opus.forge.mixin.client;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.client.event.RenderPlayerEvent;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {
    @Inject(method =
        "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
        at = @At("HEAD"), cancellable = true)
    private void opus$pre(class_742 player, float yRot,
                          float partialTick, class_4587 pose, class_4597 buf, int light, CallbackInfo ci) {
        // Canceling at HEAD skips the whole of method_4215, so that call draws nothing for this
        // player.
        if (Bus.INSTANCE.post(new RenderPlayerEvent.Pre(player,
            (class_1007) (Object) this, partialTick, pose, buf, light))) {
            ci.cancel();
        }
    }
}

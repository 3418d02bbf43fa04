/*
 * Hooks the head of class_1007's method_4215 and posts RenderPlayerEvent.Pre with the class_742,
 * this renderer, partial tick, pose, buffer and light. A true result from post cancels the whole
 * call.
 */
package dev.jonas.remains.forge.mixin.client;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.client.event.RenderPlayerEvent;

import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancellable pre-event for player rendering. */
@Mixin(class_1007.class)
public abstract class PlayerRendererMixin {

    /**
     * The yaw parameter is taken only to match the target signature and is not passed to the
     * event.
     */
    @Inject(method = "method_4215(Lnet/minecraft/class_742;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"), cancellable = true)
    private void remains$pre(class_742 p, float yaw, float pt, class_4587 pose, class_4597 buf,
            int light, CallbackInfo ci) {
        // The (Object) cast lets the mixin hand itself to the event as class_1007.
        if (Bus.INSTANCE.post(new RenderPlayerEvent.Pre(p, (class_1007) (Object) this, pt, pose, buf, light))) {
            ci.cancel();
        }
    }
}

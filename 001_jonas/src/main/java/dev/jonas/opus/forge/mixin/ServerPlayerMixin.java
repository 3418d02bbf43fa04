/*
 * At the start of method_6078 on class_3222, posts a LivingDeathEvent with the player and its
 * class_1282 argument. If post returns true, the original method is cancelled and none of its body
 * runs.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.entity.living.LivingDeathEvent;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts {@link LivingDeathEvent} for players and honours its cancellation. */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "method_6078(Lnet/minecraft/class_1282;)V", at = @At("HEAD"), cancellable = true)
    private void opus$death(class_1282 source, CallbackInfo ci) {
        // Unlike fire in the other mixins here, post returns a boolean, and true cancels the call.
        if (Bus.INSTANCE.post(new LivingDeathEvent((class_3222) (Object) this, source))) {
            ci.cancel();
        }
    }
}

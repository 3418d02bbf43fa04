package dev.jonas.remains.forge.mixin;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.event.entity.living.LivingDeathEvent;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Player deaths post their death event here; {@link LivingEntityMixin} skips
 * players. A canceled event stops the death.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "method_6078(Lnet/minecraft/class_1282;)V", at = @At("HEAD"), cancellable = true)
    private void remains$death(class_1282 source, CallbackInfo ci) {
        // Cancelling at HEAD skips all of the original death handling for this player.
        if (Bus.INSTANCE.post(new LivingDeathEvent((class_3222) (Object) this, source))) ci.cancel();
    }
}

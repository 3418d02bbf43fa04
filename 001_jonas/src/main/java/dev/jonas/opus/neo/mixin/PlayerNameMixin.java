/*
 * Lets bus listeners rewrite the class_2561 that class_1657.method_5476 returns: at every return,
 * the computed value goes into a PlayerEvent.NameFormat, and the event's getDisplayname result
 * replaces it.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerEvent;

import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class PlayerNameMixin {
    @Inject(method = "method_5476", at = @At("RETURN"), cancellable = true)
    private void opus$name(CallbackInfoReturnable<class_2561> cir) {
        // The replacement is unconditional, so whatever getDisplayname gives back, null included,
        // becomes the return value.
        cir.setReturnValue(Bus.INSTANCE.post(new PlayerEvent.NameFormat((class_1657) (Object) this,
                cir.getReturnValue())).getDisplayname());
    }
}

/*
 * After method_12878 on class_2985 returns, this checks whether the call reported success. It also
 * checks whether the progress for that advancement, found through the shadowed method_12882, now
 * answers true to method_740. Only when both hold does it fire an earn event on Bus.INSTANCE for
 * the shadowed field_13391 player. A false return, or an advancement still incomplete, fires
 * nothing.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.entity.player.AdvancementEvent;

import net.minecraft.class_161;
import net.minecraft.class_167;
import net.minecraft.class_2985;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Fires {@link AdvancementEvent.AdvancementEarnEvent} when a granted criterion completes an advancement. */
@Mixin(class_2985.class)
public abstract class OpusAdvancementsMixin {
    @Shadow private class_3222 field_13391;

    @Shadow
    public abstract class_167 method_12882(class_161 advancement);

    @Inject(
        method = "method_12878(Lnet/minecraft/class_161;Ljava/lang/String;)Z",
        at = @At("RETURN")
    )
    private void opus$earned(class_161 advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // Testing the return value first skips the progress lookup whenever the grant did not take
        // effect; the && short-circuits.
        if (cir.getReturnValueZ() && this.method_12882(advancement).method_740()) {
            Bus.INSTANCE.fire(new AdvancementEvent.AdvancementEarnEvent(field_13391, advancement));
        }
    }
}

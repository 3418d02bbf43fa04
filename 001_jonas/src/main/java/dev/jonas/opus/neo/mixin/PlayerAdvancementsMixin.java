/*
 * Posts an earn event from the return of the award method when the grant returned true and the
 * progress found through method_12882 reports method_740 true afterwards.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.entity.player.AdvancementEvent;

import net.minecraft.class_167;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_8779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * {@code AdvancementEvent.AdvancementEarnEvent}, posted when a criterion grant succeeds and
 * the advancement is then complete.
 */
@Mixin(class_2985.class)
public abstract class PlayerAdvancementsMixin {
    @Shadow
    private class_3222 field_13391;

    @Shadow
    public abstract class_167 method_12882(class_8779 advancement);

    @Inject(method = "method_12878", at = @At(value = "RETURN"))
    private void opus$earned(class_8779 advancement, String criterion, CallbackInfoReturnable<Boolean> cir) {
        // The return value is checked first, so a failed grant never triggers the progress lookup;
        // a successful grant that leaves the progress incomplete posts nothing.
        if (cir.getReturnValueZ() && this.method_12882(advancement).method_740()) {
            Bus.INSTANCE.post(new AdvancementEvent.AdvancementEarnEvent(field_13391, advancement));
        }
    }
}

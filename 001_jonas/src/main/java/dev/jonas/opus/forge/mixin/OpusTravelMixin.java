/*
 * Injects into method_5731 on both class_1297 and class_3222 and fires a travel event with the
 * entity and its destination's method_27983 value. When a listener cancels it, method_5731 returns
 * null at once and the original body does not run.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.entity.EntityTravelToDimensionEvent;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fires {@link EntityTravelToDimensionEvent} before an entity (a player included)
 * travels between dimensions.
 */
@Mixin({class_1297.class, class_3222.class})
public abstract class OpusTravelMixin {
    // Both classes are listed as targets so the hook is applied to method_5731 as declared in each
    // of them.
    @Inject(
        method = "method_5731(Lnet/minecraft/class_3218;)Lnet/minecraft/class_1297;",
        at = @At("HEAD"), cancellable = true
    )
    private void opus$travel(class_3218 to, CallbackInfoReturnable<class_1297> cir) {
        EntityTravelToDimensionEvent event = Bus.INSTANCE.fire(
            new EntityTravelToDimensionEvent((class_1297) (Object) this, to.method_27983()));
        // A cancelled event hands callers null in place of the entity that method_5731 would
        // otherwise return.
        if (event.isCanceled()) {
            cir.setReturnValue(null);
        }
    }
}

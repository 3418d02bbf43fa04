/*
 * Lets bus listeners stop an entity from changing dimension. The mixin targets both class_1297 and
 * class_3222 and hooks the start of method_5731 and method_61275; require = 0 means a target
 * lacking either method is not an error. Both hooks share opus$ask, which ignores moves whose
 * destination level key equals the entity's current one and returns null when
 * EntityTravelToDimensionEvent is canceled.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.entity.EntityTravelToDimensionEvent;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_5454;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({class_1297.class, class_3222.class})
public abstract class TravelMixin {
    @Inject(method = "method_5731(Lnet/minecraft/class_5454;)Lnet/minecraft/class_1297;", at = @At("HEAD"), cancellable = true, require = 0)
    private void opus$travel(class_5454 to, CallbackInfoReturnable<class_1297> cir) {
        opus$ask(to, cir);
    }

    @Inject(method = "method_61275(Lnet/minecraft/class_5454;)Lnet/minecraft/class_3222;", at = @At("HEAD"), cancellable = true, require = 0)
    private void opus$travelPlayer(class_5454 to, CallbackInfoReturnable<class_3222> cir) {
        opus$ask(to, cir);
    }

    private void opus$ask(class_5454 to, CallbackInfoReturnable<?> cir) {
        class_1297 self = (class_1297) (Object) this;
        // The keys are compared with ==, so a move within the same level posts no event.
        if (to.comp_2820().method_27983() == self.method_73183().method_27983()) return;
        if (Bus.INSTANCE.post(new EntityTravelToDimensionEvent(self, to.comp_2820().method_27983())).isCanceled())
            cir.setReturnValue(null);
    }
}

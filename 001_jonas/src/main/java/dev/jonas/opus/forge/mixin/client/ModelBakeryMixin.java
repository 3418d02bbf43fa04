/*
 * When method_45876 finishes, posts ModifyBakingResult carrying the loader's method_4734 result,
 * so listeners work on what the method produced.
 */
package dev.jonas.opus.forge.mixin.client;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.client.event.ModelEvent;

import net.minecraft.class_1088;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1088.class)
public abstract class ModelBakeryMixin {
    @Inject(method = "method_45876(Ljava/util/function/BiFunction;)V", at =
        @At("TAIL"))
    private void opus$baked(CallbackInfo ci) {
        var loader = (class_1088) (Object) this;
        // The event is posted at TAIL, after the target's own work, and nothing here can cancel
        // that work.
        Bus.INSTANCE.post(new ModelEvent.ModifyBakingResult(loader.method_4734()));
    }
}

package dev.jonas.remains.forge.mixin.client;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.client.event.ModelEvent;

import net.minecraft.class_1088;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs {@link ModelEvent.ModifyBakingResult} with the baked model map as a {@code TAIL}
 * inject in {@code ModelBakery#method_45876}.
 */
@Mixin(class_1088.class)
public abstract class ModelBakeryMixin {

    @Inject(method = "method_45876(Ljava/util/function/BiFunction;)V", at = @At("TAIL"))
    private void remains$baked(CallbackInfo ci) {
        // Runs after method_45876 completes and hands over the map from method_4734; the result of
        // post is ignored.
        Bus.INSTANCE.post(new ModelEvent.ModifyBakingResult(
                ((class_1088) (Object) this).method_4734()));
    }
}

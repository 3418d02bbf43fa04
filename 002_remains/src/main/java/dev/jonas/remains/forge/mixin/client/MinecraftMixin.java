/*
 * At the head of class_310's method_1511, posts an InputEvent.InteractionKeyMappingTriggered. A
 * cancelled post aborts the method before any of its own code runs.
 */
package dev.jonas.remains.forge.mixin.client;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.client.event.InputEvent;

import net.minecraft.class_1268;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires a cancellable {@link InputEvent.InteractionKeyMappingTriggered} for the pick-block key. */
@Mixin(class_310.class)
public abstract class MinecraftMixin {

    /**
     * cancellable = true is what allows ci.cancel() below.
     */
    @Inject(method = "method_1511()V", at = @At("HEAD"), cancellable = true)
    private void remains$pick(CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        // The event always gets the literal 2, key field_1871 from field_1690, and
        // class_1268.field_5808.
        if (Bus.INSTANCE.post(new InputEvent.InteractionKeyMappingTriggered(
                2, mc.field_1690.field_1871, class_1268.field_5808))) {
            ci.cancel();
        }
    }
}

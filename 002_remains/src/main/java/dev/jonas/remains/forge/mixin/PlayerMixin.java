/*
 * Brackets each class_1657 method_5773 call with TickEvent.PlayerTickEvent posts, START at the
 * head and END at the tail, and ignores the post results.
 */
package dev.jonas.remains.forge.mixin;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.event.TickEvent;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerMixin {
    @Inject(method = "method_5773()V", at = @At("HEAD"))
    private void remains$tickPre(CallbackInfo ci) {
        // No level side check is made here, unlike ExplosionMixin, so the events are posted
        // wherever this tick runs.
        Bus.INSTANCE.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, (class_1657) (Object) this));
    }

    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void remains$tickPost(CallbackInfo ci) {
        Bus.INSTANCE.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, (class_1657) (Object) this));
    }
}

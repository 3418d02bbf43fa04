/*
 * Wraps method_5773 on class_1657. A PlayerTickEvent with phase START is posted on Bus.INSTANCE
 * before the body, and one with phase END after it, both for the same player. Neither injection is
 * cancellable, so what post returns cannot stop the tick.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.TickEvent;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Bridges player tick into the {@link TickEvent.PlayerTickEvent} phases. */
@Mixin(class_1657.class)
public abstract class PlayerMixin {
    @Inject(method = "method_5773()V", at = @At("HEAD"))
    private void opus$tickPre(CallbackInfo ci) {
        Bus.INSTANCE.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, (class_1657) (Object) this));
    }

    /**
     * TAIL places this post before the method's final return, so an early return inside
     * method_5773 would skip the END event.
     */
    @Inject(method = "method_5773()V", at = @At("TAIL"))
    private void opus$tickPost(CallbackInfo ci) {
        Bus.INSTANCE.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, (class_1657) (Object) this));
    }
}

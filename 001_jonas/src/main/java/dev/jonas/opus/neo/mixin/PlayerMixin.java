/*
 * Brackets each run of class_1657.method_5773 with bus events: PlayerTickEvent.Pre is posted
 * before the body runs and PlayerTickEvent.Post is posted just before the final return.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class PlayerMixin {
    @Inject(method = "method_5773", at = @At("HEAD"))
    private void opus$tickPre(CallbackInfo ci) {
        Bus.INSTANCE.post(new PlayerTickEvent.Pre((class_1657) (Object) this));
    }

    /**
     * TAIL hooks only the last return, so if method_5773 returns early or throws, Post is not
     * posted and Pre is left unpaired; neither event's result is checked.
     */
    @Inject(method = "method_5773", at = @At("TAIL"))
    private void opus$tickPost(CallbackInfo ci) {
        Bus.INSTANCE.post(new PlayerTickEvent.Post((class_1657) (Object) this));
    }
}

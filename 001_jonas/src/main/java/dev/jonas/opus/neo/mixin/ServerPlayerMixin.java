/*
 * Posts bus events from three class_3222 methods: LivingDeathEvent before method_6078 runs, where
 * cancellation stops the method; PlayerContainerEvent.Open after method_14235 finishes; and
 * PlayerContainerEvent.Close before method_14247 runs.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDeathEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerContainerEvent;

import net.minecraft.class_1282;
import net.minecraft.class_1703;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ServerPlayerMixin {
    @Inject(method = "method_6078", at = @At("HEAD"), cancellable = true)
    private void opus$death(class_1282 source, CallbackInfo ci) {
        if (Bus.INSTANCE.post(new LivingDeathEvent((class_3222) (Object) this, source)).isCanceled()) ci.cancel();
    }

    @Inject(method = "method_14235", at = @At("TAIL"))
    private void opus$opened(class_1703 menu, CallbackInfo ci) {
        class_3222 self = (class_3222) (Object) this;
        // No Open event is posted when the menu passed in is the player's own field_7498.
        if (menu != self.field_7498) Bus.INSTANCE.post(new PlayerContainerEvent.Open(self, menu));
    }

    @Inject(method = "method_14247", at = @At("HEAD"))
    private void opus$closed(CallbackInfo ci) {
        class_3222 self = (class_3222) (Object) this;
        // Because this runs at HEAD, field_7512 is read before the body of method_14247 can change
        // it; when it equals field_7498, no Close is posted.
        if (self.field_7512 != self.field_7498) Bus.INSTANCE.post(new PlayerContainerEvent.Close(self, self.field_7512));
    }
}

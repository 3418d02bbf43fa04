/*
 * Hooks three methods of class_3222. After method_14235 finishes with a menu, an Open event fires
 * unless that menu is the player's field_7498. Before method_14247 runs, a Close event fires for
 * the current field_7512 unless it is field_7498. After method_14206 returns null, a
 * TabListNameFormat event may supply a replacement name.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.entity.player.PlayerContainerEvent;
import dev.jonas.opus.forge.event.entity.player.PlayerEvent;

import net.minecraft.class_1703;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Fires the container open/close and tab list name events on the server. */
@Mixin(class_3222.class)
public abstract class OpusServerPlayerMixin {
    @Inject(method = "method_14235(Lnet/minecraft/class_1703;)V", at = @At("TAIL"))
    private void opus$opened(class_1703 menu, CallbackInfo ci) {
        class_3222 self = (class_3222) (Object) this;
        // The comparison is by reference, so only the exact field_7498 instance is skipped.
        if (menu != self.field_7498) {
            Bus.INSTANCE.fire(new PlayerContainerEvent.Open(self, menu));
        }
    }

    /**
     * Injecting at HEAD reads field_7512 before method_14247's body can change it, so the event
     * names the menu being closed.
     */
    @Inject(method = "method_14247()V", at = @At("HEAD"))
    private void opus$closed(CallbackInfo ci) {
        class_3222 self = (class_3222) (Object) this;
        if (self.field_7512 != self.field_7498) {
            Bus.INSTANCE.fire(new PlayerContainerEvent.Close(self, self.field_7512));
        }
    }

    @Inject(method = "method_14206()Lnet/minecraft/class_2561;", at = @At("RETURN"), cancellable = true)
    private void opus$tab(CallbackInfoReturnable<class_2561> cir) {
        // A non-null name from the original method is kept and the event never fires, so listeners
        // only fill in a missing name.
        if (cir.getReturnValue() != null) {
            return;
        }
        class_2561 c = Bus.INSTANCE.fire(
            new PlayerEvent.TabListNameFormat((class_3222) (Object) this)).getDisplayName();
        // If listeners leave the display name null, the original null result stands.
        if (c != null) {
            cir.setReturnValue(c);
        }
    }
}

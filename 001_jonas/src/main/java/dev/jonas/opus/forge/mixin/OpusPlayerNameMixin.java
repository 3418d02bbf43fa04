/*
 * After method_5476 on class_1657 builds its name, this wraps that value in a NameFormat event and
 * fires it on Bus.INSTANCE. It then returns whatever display name the event holds afterwards, so
 * listeners can substitute their own.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.entity.player.PlayerEvent;

import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets mods rename players via {@link PlayerEvent.NameFormat}. */
@Mixin(class_1657.class)
public abstract class OpusPlayerNameMixin {
    @Inject(method = "method_5476()Lnet/minecraft/class_2561;", at = @At("RETURN"), cancellable = true)
    private void opus$name(CallbackInfoReturnable<class_2561> cir) {
        PlayerEvent.NameFormat event = Bus.INSTANCE.fire(
            new PlayerEvent.NameFormat((class_1657) (Object) this, cir.getReturnValue()));
        // The return value is replaced on every call, whether or not any listener changed the
        // name.
        cir.setReturnValue(event.getDisplayname());
    }
}

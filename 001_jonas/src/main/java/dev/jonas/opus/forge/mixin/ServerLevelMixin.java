/*
 * At the start of method_8649 on class_3218, offers each class_1542 to Hooks.capture. When capture
 * returns true, the method returns true without running its body, so the entity is not added.
 * Other entities, and items that capture declines, pass through unchanged.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Hooks;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets {@link Hooks#capture} take item entities before they are added to the level. */
@Mixin(class_3218.class)
public abstract class ServerLevelMixin {
    @Inject(method = "method_8649(Lnet/minecraft/class_1297;)Z", at = @At("HEAD"), cancellable = true)
    private void opus$capture(class_1297 e, CallbackInfoReturnable<Boolean> cir) {
        // Returning true reports success to the caller even though the original add never
        // happened.
        if (e instanceof class_1542 item && Hooks.capture(item)) {
            cir.setReturnValue(true);
        }
    }
}

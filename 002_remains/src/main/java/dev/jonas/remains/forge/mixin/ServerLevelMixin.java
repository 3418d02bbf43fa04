/*
 * Intercepts method_8649 at its head and hands each class_1542 to Hooks.capture.
 */
package dev.jonas.remains.forge.mixin;

import dev.jonas.remains.forge.Hooks;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Item entities taken by Hooks.capture are reported as spawned but never added
 * to the world.
 */
@Mixin(class_3218.class)
public abstract class ServerLevelMixin {
    @Inject(method = "method_8649(Lnet/minecraft/class_1297;)Z", at = @At("HEAD"), cancellable = true)
    private void remains$capture(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // Other entities, and items for which Hooks.capture returns false, continue into the
        // original method.
        if (entity instanceof class_1542 item && Hooks.capture(item)) {
            // Setting the return value skips the rest of method_8649.
            cir.setReturnValue(true);
        }
    }
}

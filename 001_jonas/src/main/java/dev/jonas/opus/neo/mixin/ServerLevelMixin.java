/*
 * Adds two hooks to class_3218. Before method_8649 runs, a class_1542 that Hooks.capture accepts
 * is swallowed, and the method returns true without doing its own work. Every call to method_5773
 * inside method_18762 is wrapped, so EntityTickEvent.Pre can skip the tick and
 * EntityTickEvent.Post follows a completed tick.
 */
package dev.jonas.opus.neo.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.Hooks;
import dev.jonas.opus.neo.neoforge.event.tick.EntityTickEvent;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
public abstract class ServerLevelMixin {
    @Inject(method = "method_8649", at = @At("HEAD"), cancellable = true)
    private void opus$capture(class_1297 e, CallbackInfoReturnable<Boolean> cir) {
        // Other entity types, and items that capture declines, go through method_8649 unchanged.
        if (e instanceof class_1542 item && Hooks.capture(item)) cir.setReturnValue(true);
    }

    @WrapOperation(method = "method_18762",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5773()V"))
    private void opus$tick(class_1297 e, Operation<Void> tick) {
        // A canceled Pre skips both the tick itself and the Post event.
        if (Bus.INSTANCE.post(new EntityTickEvent.Pre(e)).isCanceled()) return;
        tick.call(e);
        Bus.INSTANCE.post(new EntityTickEvent.Post(e));
    }
}

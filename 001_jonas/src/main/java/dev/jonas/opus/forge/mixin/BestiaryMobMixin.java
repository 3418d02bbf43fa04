package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.entity.living.LivingChangeTargetEvent;

import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes the {@code class_1308.method_5980} target change to an event-bus post.
 */
@Mixin(class_1308.class)
public abstract class BestiaryMobMixin {

    /**
     * Fires {@link LivingChangeTargetEvent} on the server; cancelling it keeps the mob's previous target.
     *
     * @param target the would-be new target (may be null).
     * @param ci     the callback cancelled when the event is denied.
     */
    @Inject(method = "method_5980(Lnet/minecraft/class_1309;)V", at = @At("HEAD"), cancellable = true)
    private void opus$target(class_1309 target, CallbackInfo ci) {
        class_1308 self = (class_1308) (Object) this;
        // Client-side levels skip the event; it fires only on the server.
        if (self.method_37908().field_9236) {
            return;
        }
        if (Bus.INSTANCE.fire(new LivingChangeTargetEvent(self, target)).isCanceled()) {
            // Cancelling at HEAD skips the assignment, so the previous target stays, even when the
            // new target is null.
            ci.cancel();
        }
    }
}

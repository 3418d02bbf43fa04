/*
 * Wraps the per-hand render call made inside method_22976, so a RenderHandEvent is posted before
 * each hand is drawn. When post returns true, that hand is not drawn. Otherwise the wrapped call
 * runs with its arguments unchanged.
 */
package dev.jonas.opus.forge.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.client.event.RenderHandEvent;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_759.class)
public abstract class ItemInHandRendererMixin {
    /**
     * WrapOperation replaces only this one call site, so the rest of method_22976 runs as usual.
     * Other wrappers on the same call still chain through original.
     */
    @WrapOperation(method = "method_22976(FLnet/minecraft/class_4587;" +
        "Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V", at =
        @At(value = "INVOKE", target = "Lnet/minecraft/class_759;method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V"))
    private void opus$hand(class_759 self, class_742 player, float partialTick, float pitch,
                           class_1268 hand, float swingProgress, class_1799 stack, float equipProgress,
                           class_4587 pose, class_4597 buf, int light, Operation<Void> original) {
        // The event gets every argument except the renderer and the player, in a different order
        // from the wrapped call, with the item stack last.
        if (Bus.INSTANCE.post(new RenderHandEvent(hand, pose, buf, light,
            partialTick, pitch, swingProgress, equipProgress, stack))) return;
        // All eleven arguments are forwarded in their original order, so the call matches what
        // would have run without this wrapper.
        original.call(self, player, partialTick, pitch, hand, swingProgress, stack, equipProgress, pose, buf, light);
    }
}

/*
 * Wraps the single call to method_3228 inside class_759's method_22976. Each time, it first posts
 * a RenderHandEvent carrying the hand, pose, buffer, light, the float arguments and the stack. If
 * the post reports cancellation, the hand call is skipped; otherwise it runs with the arguments it
 * received.
 */
package dev.jonas.remains.forge.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.client.event.RenderHandEvent;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Wraps the first-person hand model call with {@link RenderHandEvent}. */
@Mixin(class_759.class)
public abstract class ItemInHandRendererMixin {

    /**
     * WrapOperation replaces only this one invoke site. The handler's parameters must mirror the
     * target's arguments in order, with the receiver first and the Operation last.
     */
    @WrapOperation(
            method = "method_22976(FLnet/minecraft/class_4587;Lnet/minecraft/class_4597$class_4598;Lnet/minecraft/class_746;I)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_759;method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V"))
    private void remains$hand(class_759 self, class_742 player, float pt, float pitch,
            class_1268 hand, float swing, class_1799 stack, float equip,
            class_4587 pose, class_4597 buf, int light, Operation<Void> original) {
        // The event takes a different order from the call: for example, the stack moves from sixth
        // place to last.
        if (Bus.INSTANCE.post(new RenderHandEvent(hand, pose, buf, light, pt, pitch, swing, equip, stack))) {
            return; // cancelled -> skip the hand render
        }
        // Going through original keeps any other wrappers on the same call in the chain.
        original.call(self, player, pt, pitch, hand, swing, stack, equip, pose, buf, light);
    }
}

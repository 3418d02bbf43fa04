/*
 * Replaces the boolean produced by the method_31573 tag check inside class_1657.method_75201. The
 * stack from method_6047 only qualifies if that check passed or its item is a SwordItem;
 * Overrides.PERFORM is then asked about ItemAbilities.SWORD_SWEEP.
 */
package dev.jonas.opus.neo.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.jonas.opus.neo.Overrides;
import dev.jonas.opus.neo.neoforge.common.ItemAbilities;
import dev.jonas.opus.neo.v11.SwordItem;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_1657.class)
public abstract class SweepMixin {
    @ModifyExpressionValue(method = "method_75201",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1799;method_31573(Lnet/minecraft/class_6862;)Z"))
    private boolean opus$sweeps(boolean sword) {
        class_1799 stack = ((class_1657) (Object) this).method_6047();
        if (!sword && !(stack.method_7909() instanceof SwordItem)) return false;
        // A Boolean answer decides the result; any non-Boolean result, null included, yields true.
        return !(Overrides.PERFORM.call(stack.method_7909(), stack, ItemAbilities.SWORD_SWEEP) instanceof Boolean b) || b;
    }
}

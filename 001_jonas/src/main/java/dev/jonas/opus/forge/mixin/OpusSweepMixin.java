/*
 * Inside method_7324 on class_1657, this intercepts the boolean of each "? instanceof SwordItem"
 * test, with SwordItem bound to class_1829 by @Definition. The held item decides whether that test
 * passes by answering Overrides.PERFORM for ToolActions.SWORD_SWEEP. The value can only turn from
 * true to false, never from false to true.
 */
package dev.jonas.opus.forge.mixin;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.jonas.opus.forge.common.ToolActions;
import dev.jonas.opus.neo.Overrides;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1829;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Asks the held sword whether it can perform {@link ToolActions#SWORD_SWEEP}, so it may opt out of the sweep attack. */
@Mixin(class_1657.class)
public abstract class OpusSweepMixin {
    @ModifyExpressionValue(
        method = "method_7324(Lnet/minecraft/class_1297;)V",
        at = @At(value = "MIXINEXTRAS:EXPRESSION"))
    @Definition(id = "SwordItem", type = class_1829.class)
    @Expression("? instanceof SwordItem")
    private boolean opus$sweeps(boolean sword) {
        // A held item that is not a class_1829 stays false without consulting the override.
        if (!sword) {
            return false;
        }
        class_1799 stack = ((class_1657) (Object) this).method_6047();
        Object action = Overrides.PERFORM.call(stack.method_7909(), stack, ToolActions.SWORD_SWEEP);
        // Any answer that is not a Boolean, null included, keeps the original true; only a false
        // Boolean turns the test false. A null answer gives true, and Boolean.FALSE gives false.
        return !(action instanceof Boolean b) || b;
    }
}

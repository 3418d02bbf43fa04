package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Registered status effects may reach the living-entity effect methods as our registry
 * holder; unwrapping it at the call boundary hands them the real delegate, while any
 * other holder passes through untouched.
 */
@Mixin(class_1309.class)
public abstract class LivingEffectsMixin {
    /**
     * This is the same unwrap as EffectHolderMixin, at HEAD of each listed method. argsOnly
     * matches by type, so each method needs exactly one class_6880 parameter.
     */
    @ModifyVariable(method = {"method_6059", "method_6112", "method_6016", "method_6111"},
            at = @At("HEAD"), argsOnly = true)
    private class_6880<class_1291> opus$registered(class_6880<class_1291> effect) {
        return effect instanceof DeferredHolder<?, ?> d ? (class_6880<class_1291>) d.getDelegate() : effect;
    }
}

/*
 * Rewrites the holder argument at the head of the effect-instance constructor, so the built
 * instance stores the delegate instead of the wrapper.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** {@link #opus$registered} unwraps our registry holders before a status effect instance is built. */
@Mixin(class_1293.class)
public abstract class EffectHolderMixin {
    @ModifyVariable(method = "<init>(Lnet/minecraft/class_6880;IIZZZLnet/minecraft/class_1293;)V",
            at = @At("HEAD"), argsOnly = true)
    private static class_6880<class_1291> opus$registered(class_6880<class_1291> effect) {
        // Only DeferredHolder instances are replaced, via getDelegate; any other holder, including
        // null, is returned unchanged.
        return effect instanceof DeferredHolder<?, ?> d ? (class_6880<class_1291>) d.getDelegate() : effect;
    }
}

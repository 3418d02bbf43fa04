/*
 * Before the static method_58 on class_14 computes a class_7 for a position, this reads the block
 * state there. If Overrides.PATH_TYPE has an entry for the block's class, it calls that entry. A
 * class_7 result replaces the original computation; any other result, null included, lets the
 * original method run.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.neo.Overrides;

import net.minecraft.class_14;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_7;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets blocks override the path type at their position through {@link Overrides#PATH_TYPE}. */
@Mixin(class_14.class)
public abstract class OpusPathTypeMixin {
    @Inject(
        method = "method_58(Lnet/minecraft/class_1922;Lnet/minecraft/class_2338;)Lnet/minecraft/class_7;",
        at = @At("HEAD"), cancellable = true
    )
    private static void opus$blockSays(class_1922 level, class_2338 pos, CallbackInfoReturnable<class_7> cir) {
        class_2680 state = level.method_8320(pos);
        // With nothing registered for this block class, the method returns here and the original
        // path logic runs untouched.
        if (Overrides.PATH_TYPE.get(state.method_26204().getClass()).isEmpty()) {
            return;
        }
        // The last argument is passed as null, and the Object result is type-checked below rather
        // than cast directly.
        Object type = Overrides.PATH_TYPE.call(state.method_26204(), state, level, pos, null);
        // Only a class_7 result cancels the original method; setReturnValue works here because the
        // injection is declared cancellable.
        if (type instanceof class_7 t) {
            cir.setReturnValue(t);
        }
    }
}

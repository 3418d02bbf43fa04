package dev.jonas.opus.neo.mixin;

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

/**
 * Lets a block class with a registered {@link Overrides#PATH_TYPE} override decide its
 * pathfinding type; if the override returns no path type, vanilla's logic runs.
 */
@Mixin(class_14.class)
public abstract class PathTypeMixin {
    @Inject(method = "method_58", at = @At("HEAD"), cancellable = true)
    private static void opus$blockSays(class_1922 level, class_2338 pos, CallbackInfoReturnable<class_7> cir) {
        class_2680 state = level.method_8320(pos);
        // The override is looked up by the block's getClass(). With no override registered, this
        // exits before any call.
        if (Overrides.PATH_TYPE.get(state.method_26204().getClass()).isEmpty()) return;
        // The last argument is null. Any result that is not a class_7, null included, falls
        // through to the original logic.
        if (Overrides.PATH_TYPE.call(state.method_26204(), state, level, pos, null) instanceof class_7 t) {
            cir.setReturnValue(t);
        }
    }
}

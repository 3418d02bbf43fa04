package dev.jonas.opus.forge.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1297;
import net.minecraft.class_3726;
import net.minecraft.class_3959;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets the {@link class_3959} constructor accept a null entity by falling back to an empty
 * collision context.
 */
@Mixin(class_3959.class)
public abstract class ClipContextMixin {

    /**
     * Substitutes an empty collision context when {@code entity} is null.
     *
     * @param entity    the blocking entity, possibly null.
     * @param original  the original {@code class_3726.method_16195} call.
     * @return the collision context to use.
     */
    @WrapOperation(
            method = "<init>(Lnet/minecraft/class_243;Lnet/minecraft/class_243;Lnet/minecraft/class_3959$class_3960;Lnet/minecraft/class_3959$class_242;Lnet/minecraft/class_1297;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3726;method_16195(Lnet/minecraft/class_1297;)Lnet/minecraft/class_3726;"))
    private class_3726 opus$noEntity(class_1297 entity, Operation<class_3726> original) {
        // A null entity takes method_16194's entity-free context and never reaches method_16195; a
        // non-null entity goes through the original call unchanged.
        return entity == null ? class_3726.method_16194() : original.call(entity);
    }
}

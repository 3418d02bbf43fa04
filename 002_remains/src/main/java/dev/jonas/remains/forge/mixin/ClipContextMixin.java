/*
 * Redirects the shape-context factory call inside the five-argument class_3959 constructor, so a
 * null entity argument no longer reaches method_16195.
 */
package dev.jonas.remains.forge.mixin;

import net.minecraft.class_1297;
import net.minecraft.class_3726;
import net.minecraft.class_3959;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(class_3959.class)
public abstract class ClipContextMixin {
    // A null entity is allowed for block-only raycasts and gets an empty shape context.
    @Redirect(
            method = "<init>(Lnet/minecraft/class_243;Lnet/minecraft/class_243;" +
                    "Lnet/minecraft/class_3959$class_3960;" +
                    "Lnet/minecraft/class_3959$class_242;" +
                    "Lnet/minecraft/class_1297;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3726;method_16195(" +
                    "Lnet/minecraft/class_1297;)Lnet/minecraft/class_3726;")
    )
    private class_3726 remains$noEntity(class_1297 entity) {
        // Non-null entities still go through method_16195 as before, so only the null case behaves
        // differently.
        return entity == null ? class_3726.method_16194() : class_3726.method_16195(entity);
    }
}

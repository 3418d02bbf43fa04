/*
 * After method_31424 on class_3218 returns, a null result is retried through Parts.byId with the
 * same level and integer id, and a non-null answer replaces it. A non-null original result is kept
 * as it is.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Parts;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Falls back to {@link Parts#byId} when no entity is found for the looked-up id. */
@Mixin(class_3218.class)
public abstract class ServerLevelPartsMixin {
    @Inject(method = "method_31424(I)Lnet/minecraft/class_1297;", at = @At("RETURN"), cancellable = true)
    private void opus$part(int id, CallbackInfoReturnable<class_1297> cir) {
        // Parts.byId is asked only when the level's own lookup found nothing, so it cannot
        // override an entity the level already returns for that id.
        if (cir.getReturnValue() == null) {
            class_1297 p = Parts.byId((class_3218) (Object) this, id);
            // If Parts.byId also returns null, the original null result stands.
            if (p != null) {
                cir.setReturnValue(p);
            }
        }
    }
}

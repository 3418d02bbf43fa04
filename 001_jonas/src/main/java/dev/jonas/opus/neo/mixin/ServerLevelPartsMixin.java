/*
 * Extends the lookup by integer id in class_3218.method_31424: when the method finds nothing,
 * Parts.byId is asked for an entity with that id in this level, and its result is returned
 * instead.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Parts;

import net.minecraft.class_1297;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
public abstract class ServerLevelPartsMixin {
    @Inject(method = "method_31424", at = @At("RETURN"), cancellable = true)
    private void opus$part(int id, CallbackInfoReturnable<class_1297> cir) {
        // A non-null result from the method always wins, so Parts only fills in misses.
        if (cir.getReturnValue() != null) return;
        class_1297 p = Parts.byId((class_3218) (Object) this, id);
        if (p != null) cir.setReturnValue(p);
    }
}

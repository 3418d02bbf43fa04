/*
 * Posts an ExplosionEvent.Detonate after method_8348 finishes, passing the level, the explosion
 * itself and a new list.
 */
package dev.jonas.remains.forge.mixin;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.event.level.ExplosionEvent;

import java.util.ArrayList;

import net.minecraft.class_1927;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1927.class)
public abstract class ExplosionMixin {
    @Shadow @Final private class_1937 field_9187;

    // Posts ExplosionEvent.Detonate on the server once the explosion has been computed.
    @Inject(method = "method_8348()V", at = @At("TAIL"))
    private void remains$detonate(CallbackInfo ci) {
        if (field_9187.field_9236) return;
        // Neither the list nor the post result is read afterwards, so listeners cannot change this
        // explosion through them here.
        Bus.INSTANCE.post(new ExplosionEvent.Detonate(
                field_9187, (class_1927) (Object) this, new ArrayList<>()));
    }
}

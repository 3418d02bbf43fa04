package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.level.ExplosionEvent;

import java.util.ArrayList;

import net.minecraft.class_1927;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires {@link ExplosionEvent.Detonate} on the server at the end of {@code class_1927#method_8348}.
 */
@Mixin(class_1927.class)
public abstract class ExplosionMixin {

    @Shadow
    @Final
    private class_1937 field_9187;

    /**
     * Posts the detonate event with an empty entity list.
     *
     * @param ci the callback.
     */
    @Inject(method = "method_8348()V", at = @At("TAIL"))
    private void opus$detonate(CallbackInfo ci) {
        // Client-side explosions skip the event.
        if (field_9187.field_9236) {
            return;
        }
        // The list is new and empty on each call, and the result of post is not read, so
        // cancelling changes nothing here.
        Bus.INSTANCE.post(new ExplosionEvent.Detonate(field_9187, (class_1927) (Object) this, new ArrayList<>()));
    }
}

/*
 * Hooks the end of method_14491, the dispatcher's method that takes a resource manager, and posts
 * an AddLayers event once that method has finished. The shadowed fields supply the parts of the
 * event's context that the method itself does not receive.
 */
package dev.jonas.opus.forge.mixin.client;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.client.event.EntityRenderersEvent;

import java.util.Map;

import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_327;
import net.minecraft.class_3300;
import net.minecraft.class_5599;
import net.minecraft.class_5617;
import net.minecraft.class_759;
import net.minecraft.class_776;
import net.minecraft.class_897;
import net.minecraft.class_898;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {
    @Shadow private Map<class_1299<?>, class_897<?>> field_4696;
    @Shadow private Map<String, class_897<? extends class_1657>> field_4687;
    @Shadow @Final private class_918 field_27759;
    @Shadow @Final private class_776 field_38886;
    @Shadow @Final private class_759 field_38887;
    @Shadow @Final private class_327 field_4689;
    @Shadow @Final private class_5599 field_27760;

    @Inject(method = "method_14491(Lnet/minecraft/class_3300;)V", at =
        @At("TAIL"))
    private void opus$layers(class_3300 manager, CallbackInfo ci) {
        // The context is built from this dispatcher, its shadowed collaborators and the same
        // manager this call received.
        var context = new class_5617.class_5618((class_898) (Object) this, field_27759,
            field_38886, field_38887, manager, field_27760, field_4689);
        // Because this runs at TAIL, both maps hold whatever the target method left in them. The
        // entity-type-keyed map and the String-keyed map are handed over together with the
        // context.
        Bus.INSTANCE.post(new EntityRenderersEvent.AddLayers(field_4696, field_4687, context));
    }
}

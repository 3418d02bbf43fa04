/*
 * Injects at the end of class_898's method_14491. It builds a class_5617.class_5618 from the
 * dispatcher's shadowed collaborators plus the class_3300 argument of that method, then posts
 * EntityRenderersEvent.AddLayers on Bus.INSTANCE with both renderer maps and that context.
 */
package dev.jonas.remains.forge.mixin.client;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.client.event.EntityRenderersEvent;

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

/**
 * Fires {@link EntityRenderersEvent.AddLayers} at the end of the renderer reload, so the
 * entity and player renderers the event hands out are already built.
 */
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {

    /**
     * Both maps, this one keyed by class_1299 and the next by String, go to the event exactly as
     * these fields hold them at TAIL.
     */
    @Shadow private Map<class_1299<?>, class_897<?>> field_4696;
    @Shadow private Map<String, class_897<? extends class_1657>> field_4687;
    /**
     * These five final fields exist here only to fill the context constructor below.
     */
    @Shadow @Final private class_918 field_27759;
    @Shadow @Final private class_776 field_38886;
    @Shadow @Final private class_759 field_38887;
    @Shadow @Final private class_327 field_4689;
    @Shadow @Final private class_5599 field_27760;

    @Inject(method = "method_14491(Lnet/minecraft/class_3300;)V", at = @At("TAIL"))
    private void remains$layers(class_3300 manager, CallbackInfo ci) {
        // The (Object) cast is needed because the compiler sees the mixin type, while at runtime
        // this is the class_898 instance. Argument order must match the class_5618 constructor.
        class_5617.class_5618 context = new class_5617.class_5618(
                (class_898) (Object) this, this.field_27759, this.field_38886, this.field_38887,
                manager, this.field_27760, this.field_4689);
        // The boolean from post is ignored, so listeners cannot cancel anything here.
        Bus.INSTANCE.post(new EntityRenderersEvent.AddLayers(this.field_4696, this.field_4687, context));
    }
}

/*
 * Fires two viewport events at the end of the fog setup and fog colour methods of class_758, so
 * listeners can change fog distances, shape and colour. The fog values are read back from
 * RenderSystem, and the colour comes from three shadowed static fields. Each result is written
 * back only under a condition.
 */
package dev.jonas.opus.forge.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.client.event.ViewportEvent;

import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_758.class)
public abstract class FogRendererMixin {
    @Shadow private static float field_4034;
    @Shadow private static float field_4033;
    @Shadow private static float field_4032;

    @Inject(method = "method_3211(Lnet/minecraft/class_4184;" +
        "Lnet/minecraft/class_758$class_4596;FZF)V", at = @At("TAIL"))
    private static void opus$fog(class_4184 camera, class_758.class_4596 type,
                                 float distance, boolean thick, float partialTick, CallbackInfo ci) {
        // The event starts from the fog start, end and shape that the target method has just set
        // on RenderSystem, so listeners see the values it produced.
        var e = Bus.INSTANCE.fire(new ViewportEvent.RenderFog(camera,
            partialTick, type, RenderSystem.getShaderFogStart(),
            RenderSystem.getShaderFogEnd(), RenderSystem.getShaderFogShape()));
        // Listener values are applied only when the event is canceled. An uncanceled event leaves
        // the target's fog in place, even if listeners changed the event's values.
        if (e.isCanceled()) {
            RenderSystem.setShaderFogStart(e.getNearPlaneDistance());
            RenderSystem.setShaderFogEnd(e.getFarPlaneDistance());
            RenderSystem.setShaderFogShape(e.getFogShape());
        }
    }

    @Inject(method = "method_3210(Lnet/minecraft/class_4184;" +
        "FLnet/minecraft/class_638;IF)V", at = @At("TAIL"))
    private static void opus$colour(class_4184 camera, float partialTick, class_638 level,
                                    int distance, float darkenFactor, CallbackInfo ci) {
        // The event is seeded with the three static colour fields, which the target has filled by
        // the time TAIL runs. The comparison below shows that field_4034 is red, field_4033 green
        // and field_4032 blue.
        var e = Bus.INSTANCE.fire(new ViewportEvent.ComputeFogColor(camera,
            partialTick, field_4034, field_4033, field_4032));
        // This is an exact float comparison. When all three channels come back unchanged, neither
        // the fields nor the clear colour are rewritten.
        if (e.getRed() != field_4034 || e.getGreen() != field_4033 ||
            e.getBlue() != field_4032) {
            field_4034 = e.getRed();
            field_4033 = e.getGreen();
            field_4032 = e.getBlue();
            // The clear colour follows the new fields, with alpha fixed at 0.
            RenderSystem.clearColor(field_4034, field_4033, field_4032, 0f);
        }
    }
}

/*
 * Gives bus listeners a veto over class_2424.method_10363: before the body runs, a
 * BlockEvent.PortalSpawnEvent is posted carrying the level, the shadowed field_11316 position and
 * the block state at that position, and a canceled event stops the method.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.level.BlockEvent;

import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2424;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2424.class)
public abstract class PortalShapeMixin {
    /**
     * Mirrors the target's final field; while it is null, no event is posted and method_10363 runs
     * unchanged.
     */
    @Shadow
    @Final
    private class_2338 field_11316;

    @Inject(method = "method_10363", at = @At("HEAD"), cancellable = true)
    private void opus$portal(class_1936 level, CallbackInfo ci) {
        if (field_11316 != null && Bus.INSTANCE
                .post(new BlockEvent.PortalSpawnEvent(level, field_11316, level.method_8320(field_11316))).isCanceled())
            ci.cancel();
    }
}

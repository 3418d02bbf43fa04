/*
 * At the start of method_10363 on class_2424, fires a portal spawn event built from the shadowed
 * level and position fields and the block state at that position. If a listener cancels the event,
 * the whole original method is skipped. When the position field is null, no event fires and the
 * method runs normally.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.level.BlockEvent;

import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2424;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Fires {@link BlockEvent.PortalSpawnEvent} before portal blocks are created. */
@Mixin(class_2424.class)
public abstract class OpusPortalShapeMixin {
    @Shadow @Final private class_1936 field_11318;
    @Shadow private class_2338 field_11316;

    @Inject(method = "method_10363()V", at = @At("HEAD"), cancellable = true)
    private void opus$portal(CallbackInfo ci) {
        // With no position there is no state to read, so the event is skipped and the original
        // method proceeds.
        if (field_11316 == null) {
            return;
        }
        BlockEvent.PortalSpawnEvent event = Bus.INSTANCE.fire(
            new BlockEvent.PortalSpawnEvent(field_11318, field_11316,
                field_11318.method_8320(field_11316)));
        // ci.cancel() returns from method_10363 before its body runs; this needs cancellable =
        // true on the injection.
        if (event.isCanceled()) {
            ci.cancel();
        }
    }
}

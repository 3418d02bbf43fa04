/*
 * Hooks the return of the block item's placement method and turns a successful placement into a
 * place event on the shared bus.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.level.BlockEvent;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** NeoForge {@code BlockEvent.EntityPlaceEvent}, posted only on the server once a placement succeeded. */
@Mixin(class_1747.class)
public abstract class BlockItemMixin {
    @Inject(method = "method_7712", at = @At("RETURN"))
    private void opus$placed(class_1750 ctx, CallbackInfoReturnable<class_1269> cir) {
        // All three checks must pass (the level check, a result for which method_23665 is true,
        // and a non-null placer), so the event never carries a null entity.
        if (!ctx.method_8045().method_8608() && cir.getReturnValue().method_23665() && ctx.method_8036() != null) {
            Bus.INSTANCE.post(new BlockEvent.EntityPlaceEvent(ctx.method_8045(), ctx.method_8037(),
                    ctx.method_8045().method_8320(ctx.method_8037()), ctx.method_8036()));
        }
    }
}

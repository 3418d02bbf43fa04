/*
 * After method_7712 on class_1747 returns, fires a place event carrying the context's level,
 * position, the block state now at that position, and the acting entity. The event fires only when
 * the level's field_9236 flag is clear, the result's method_23665 is true, and the context names
 * an entity.
 */
package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.level.BlockEvent;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Fires {@link BlockEvent.EntityPlaceEvent} when an entity places a block via an item. */
@Mixin(class_1747.class)
public abstract class OpusBlockItemMixin {
    @Inject(
        method = "method_7712(Lnet/minecraft/class_1750;)Lnet/minecraft/class_1269;",
        at = @At("RETURN")
    )
    private void opus$placed(class_1750 ctx, CallbackInfoReturnable<class_1269> cir) {
        // When field_9236 is set, nothing fires, whatever the result was.
        if (ctx.method_8045().field_9236) {
            return;
        }
        if (!cir.getReturnValue().method_23665() || ctx.method_8036() == null) {
            return;
        }
        // The state is read after the original method returned, so it is whatever occupies the
        // position once placement has run.
        Bus.INSTANCE.fire(new BlockEvent.EntityPlaceEvent(
            ctx.method_8045(), ctx.method_8037(),
            ctx.method_8045().method_8320(ctx.method_8037()), ctx.method_8036()));
    }
}

/*
 * Adds two client hooks. One lets listeners veto method_1511 by posting an interaction event, and
 * the other lets listeners replace the screen passed to method_1507 before the method uses it.
 */
package dev.jonas.opus.forge.mixin.client;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.client.event.InputEvent;
import dev.jonas.opus.forge.client.event.ScreenEvent;

import net.minecraft.class_1268;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MinecraftMixin {
    @Inject(method = "method_1511()V", at = @At("HEAD"), cancellable = true)
    private void opus$pick(CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        // Every event argument is fixed: the constant 2, the options field field_1871 and hand
        // field_5808. When post returns true, the whole of method_1511 is skipped.
        var e = new InputEvent.InteractionKeyMappingTriggered(2,
            mc.field_1690.field_1871, class_1268.field_5808);
        if (Bus.INSTANCE.post(e)) {
            ci.cancel();
        }
    }

    @ModifyVariable(method = "method_1507(Lnet/minecraft/class_437;)V", at =
        @At("HEAD"), argsOnly = true)
    private class_437 opus$opening(class_437 next) {
        // A null screen is passed straight through, and no event is posted for it.
        if (next == null) return null;
        class_310 mc = (class_310) (Object) this;
        var e = new ScreenEvent.Opening(mc.field_1755, next);
        Bus.INSTANCE.post(e);
        // Whatever getNewScreen returns after posting replaces the method's argument. The boolean
        // returned by post is ignored here.
        return e.getNewScreen();
    }
}

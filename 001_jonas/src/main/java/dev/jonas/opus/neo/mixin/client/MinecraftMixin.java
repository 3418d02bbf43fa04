package dev.jonas.opus.neo.mixin.client;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.client.event.InputEvent;
import dev.jonas.opus.neo.neoforge.client.event.ScreenEvent;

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

    /** Item pick - cancelled when a listener cancels the interaction key event for the pick key. */
    @Inject(method = "method_1511", at = @At("HEAD"), cancellable = true)
    private void opus$pick(CallbackInfo ci) {
        class_310 mc = (class_310) (Object) this;
        // A cancel drops the whole pick. The event is always built with field_1871 and field_5808,
        // whatever is under the cursor.
        if (Bus.INSTANCE
                .post(new InputEvent.InteractionKeyMappingTriggered(
                        2, mc.field_1690.field_1871, class_1268.field_5808))
                .isCanceled()) {
            ci.cancel();
        }
    }

    /**
     * {@code setScreen} - lets a listener divert the opened screen: replace it by returning a new one,
     * suppress it by returning null. Closing (a null screen) passes through untouched.
     */
    @ModifyVariable(method = "method_1507", at = @At("HEAD"), argsOnly = true)
    private class_437 opus$opening(class_437 next) {
        // Closing never fires the event, so a listener cannot turn a close into an open.
        if (next == null) {
            return null;
        }
        class_310 mc = (class_310) (Object) this;
        var e = new ScreenEvent.Opening(mc.field_1755, next);
        // The result replaces the argument, so a null from getNewScreen reaches method_1507 as the
        // same value a close passes.
        return Bus.INSTANCE.post(e).getNewScreen();
    }
}

/*
 * Two head handlers on the mob's target setter share the opus$target field: the inject posts the
 * event and stores it unless it is cancelled, and the argument modifier reads and clears it and
 * substitutes the listener's chosen target.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingChangeTargetEvent;

import net.minecraft.class_1308;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** {@code LivingChangeTargetEvent}: posted on the server for every mob retarget; cancelling it skips the change. */
@Mixin(class_1308.class)
public abstract class MobTargetMixin {
    @Unique
    private LivingChangeTargetEvent opus$target;

    @Inject(method = "method_5980", at = @At("HEAD"), cancellable = true)
    private void opus$change(class_1309 target, CallbackInfo ci) {
        // Cleared first so that an event left from an earlier call, whether that call was on the
        // client side or cancelled, never carries over into this one.
        opus$target = null;
        if (((class_1308) (Object) this).method_73183().method_8608()) return;
        LivingChangeTargetEvent e = Bus.INSTANCE.post(new LivingChangeTargetEvent((class_1308) (Object) this, target));
        if (e.isCanceled()) ci.cancel();
        else opus$target = e;
    }

    @ModifyVariable(method = "method_5980", at = @At("HEAD"), argsOnly = true)
    private class_1309 opus$newTarget(class_1309 target) {
        LivingChangeTargetEvent e = opus$target;
        // Clearing after the read means each stored event is used at most once; with no stored
        // event, the original target passes through.
        opus$target = null;
        return e != null ? e.getNewAboutToBeSetTarget() : target;
    }
}

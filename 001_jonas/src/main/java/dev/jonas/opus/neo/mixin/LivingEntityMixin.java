/*
 * Injects bus events into the death, drop, heal and experience paths of living entities. The drops
 * method is bracketed: its head starts a capture for this entity in Hooks and its tail finishes it
 * with the level, source and a flag, so the two calls must stay paired.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.Hooks;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDeathEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingExperienceDropEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingHealEvent;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code LivingDeathEvent} (cancellable), the {@code LivingDropsEvent} capture
 * windows, {@code LivingHealEvent}, and {@code LivingExperienceDropEvent}
 * (which mutates the dropped amount).
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    @Shadow
    protected int field_6238;

    @Inject(method = "method_6078", at = @At("HEAD"), cancellable = true)
    private void opus$death(class_1282 source, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (self instanceof class_3222) return; // server players are not posted here
        // Cancelling stops the death method at its head, so nothing after it in that method runs.
        if (Bus.INSTANCE.post(new LivingDeathEvent(self, source)).isCanceled()) ci.cancel();
    }

    @Inject(method = "method_16080", at = @At("HEAD"))
    private void opus$dropsStart(class_3218 level, class_1282 source, CallbackInfo ci) {
        Hooks.startCapture((class_1309) (Object) this);
    }

    @Inject(method = "method_16080", at = @At("TAIL"))
    private void opus$dropsEnd(class_3218 level, class_1282 source, CallbackInfo ci) {
        // The last argument is true only when field_6238 is positive.
        Hooks.finishCapture((class_1309) (Object) this, level, source, field_6238 > 0);
    }

    @ModifyVariable(method = "method_6025", at = @At("HEAD"), argsOnly = true)
    private float opus$heal(float amount) {
        LivingHealEvent e = Bus.INSTANCE.post(new LivingHealEvent((class_1309) (Object) this, amount));
        // A cancelled heal returns 0, so the method still runs but with no amount; otherwise the
        // listener's amount is used.
        return e.isCanceled() ? 0.0F : e.getAmount();
    }

    /**
     * Only the third argument of the experience spawn call, the amount, is replaced, and a
     * cancelled event gives 0. The event also receives the value of method_66280 on this entity.
     */
    @ModifyArg(method = "method_23883",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1303;method_31493(Lnet/minecraft/class_3218;Lnet/minecraft/class_243;I)V"),
            index = 2)
    private int opus$experience(int amount) {
        LivingExperienceDropEvent e = Bus.INSTANCE.post(new LivingExperienceDropEvent(
                (class_1309) (Object) this, ((class_1309) (Object) this).method_66280(), amount));
        return e.isCanceled() ? 0 : e.getDroppedExperience();
    }
}

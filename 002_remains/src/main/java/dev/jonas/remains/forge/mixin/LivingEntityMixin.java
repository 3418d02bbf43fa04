/*
 * Hooks class_1309 to post living events onto Bus: a tick event, death events for non-players, and
 * heal, experience-drop and damage events whose listeners can rewrite or cancel the amount. Damage
 * reporting depends on call order: method_6074 first records its source, and then its method_6033
 * call has the new health rewritten.
 */
package dev.jonas.remains.forge.mixin;

import dev.jonas.remains.forge.Bus;
import dev.jonas.remains.forge.Hooks;
import dev.jonas.remains.forge.event.entity.living.LivingDamageEvent;
import dev.jonas.remains.forge.event.entity.living.LivingDeathEvent;
import dev.jonas.remains.forge.event.entity.living.LivingEvent;
import dev.jonas.remains.forge.event.entity.living.LivingExperienceDropEvent;
import dev.jonas.remains.forge.event.entity.living.LivingHealEvent;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    /**
     * Shadowed int; finishCapture receives only whether it is above zero.
     */
    @Shadow protected int field_6238;
    /**
     * Shadowed player, passed to LivingExperienceDropEvent along with the entity.
     */
    @Shadow protected class_1657 field_6258;
    @Shadow public abstract float method_6032();

    /**
     * Source from the latest method_6074 call; it stays null until the first call and is
     * overwritten, not cleared, by each later one.
     */
    @Unique private class_1282 remains$hurtBy;

    @Inject(method = "method_5773()V", at = @At("HEAD"))
    private void remains$tick(CallbackInfo ci) {
        // Posted at the head of each method_5773 call, so listeners see the entity before its own
        // update; the post result is ignored.
        Bus.INSTANCE.post(new LivingEvent.LivingTickEvent((class_1309) (Object) this));
    }

    // Players get their death event from ServerPlayerMixin; every other
    // living entity posts it here, and a canceled event stops the death.
    @Inject(method = "method_6078(Lnet/minecraft/class_1282;)V", at = @At("HEAD"), cancellable = true)
    private void remains$death(class_1282 source, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (self instanceof class_3222) return;
        if (Bus.INSTANCE.post(new LivingDeathEvent(self, source))) ci.cancel();
    }

    // Bracket the death drops with the drop capture window.
    @Inject(method = "method_16080(Lnet/minecraft/class_1282;)V", at = @At("HEAD"))
    private void remains$dropsStart(class_1282 source, CallbackInfo ci) {
        Hooks.startCapture((class_1309) (Object) this);
    }

    @Inject(method = "method_16080(Lnet/minecraft/class_1282;)V", at = @At("TAIL"))
    private void remains$dropsEnd(class_1282 source, CallbackInfo ci) {
        Hooks.finishCapture((class_1309) (Object) this, source, field_6238 > 0);
    }

    @ModifyVariable(method = "method_6025(F)V", at = @At("HEAD"), argsOnly = true)
    private float remains$heal(float amount) {
        // fire returns the posted event, unlike post, so the possibly changed amount can be read
        // back; a canceled heal becomes a heal of 0.
        LivingHealEvent event = Bus.INSTANCE.fire(new LivingHealEvent((class_1309) (Object) this, amount));
        return event.isCanceled() ? 0 : event.getAmount();
    }

    @ModifyArg(method = "method_23883()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_1303;method_31493(Lnet/minecraft/class_3218;" +
                            "Lnet/minecraft/class_243;I)V"),
            index = 2)
    private int remains$experience(int amount) {
        // Rewrites only argument index 2, the int amount of the class_1303.method_31493 call; an
        // event lowered to 3 drops 3, and a canceled one drops 0.
        LivingExperienceDropEvent event = Bus.INSTANCE.fire(
                new LivingExperienceDropEvent((class_1309) (Object) this, field_6258, amount));
        return event.isCanceled() ? 0 : event.getDroppedExperience();
    }

    // Remember the damage source so the health change set in method_6074
    // can be reported as a LivingDamageEvent.
    @Inject(method = "method_6074(Lnet/minecraft/class_1282;F)V", at = @At("HEAD"))
    private void remains$hurtStart(class_1282 source, float amount, CallbackInfo ci) {
        remains$hurtBy = source;
    }

    @ModifyArg(method = "method_6074(Lnet/minecraft/class_1282;F)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_6033(F)V"))
    private float remains$damage(float newHealth) {
        // Health before the method_6033 call, read through the shadowed method_6032.
        float before = method_6032();
        float dealt = before - newHealth;
        // Calls with no recorded source, or with no loss (health unchanged or raised), pass
        // through untouched.
        if (remains$hurtBy == null || dealt <= 0) return newHealth;
        LivingDamageEvent event = Bus.INSTANCE.fire(
                new LivingDamageEvent((class_1309) (Object) this, remains$hurtBy, dealt));
        // Listeners see the loss, not the new health. Health 20 set to 14 gives a dealt value of
        // 6; a listener lowering it to 4 yields 16, and a canceled event keeps 20.
        return event.isCanceled() ? before : before - event.getAmount();
    }
}

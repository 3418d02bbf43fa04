package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.Hooks;
import dev.jonas.opus.forge.event.entity.living.LivingDamageEvent;
import dev.jonas.opus.forge.event.entity.living.LivingDeathEvent;
import dev.jonas.opus.forge.event.entity.living.LivingEvent;
import dev.jonas.opus.forge.event.entity.living.LivingExperienceDropEvent;
import dev.jonas.opus.forge.event.entity.living.LivingHealEvent;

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

/**
 * Living-entity hooks: posts {@link LivingEvent.LivingTickEvent} each tick, fires
 * {@link LivingDeathEvent} cancellably for non-server-player victims, brackets the loot drop with
 * the drop hooks, and routes heal, experience drop and damage through their events.
 */
@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    @Shadow
    protected int field_6238;

    @Shadow
    protected class_1657 field_6258;

    @Unique
    private class_1282 opus$hurtBy;

    @Shadow
    public abstract float method_6032();

    /**
     * Posts the living-tick event for every living entity.
     *
     * @param ci the callback.
     */
    @Inject(method = "method_5773()V", at = @At("HEAD"))
    private void opus$tick(CallbackInfo ci) {
        // Posted at HEAD on both sides, before the original tick; cancellation is not checked.
        Bus.INSTANCE.post(new LivingEvent.LivingTickEvent((class_1309) (Object) this));
    }

    /**
     * Fires {@code LivingDeathEvent} at the head of death; cancelling it cancels the death.
     * Server players are skipped here.
     *
     * @param source the lethal damage source.
     * @param ci     the callback cancelled when the event is cancelled.
     */
    @Inject(method = "method_6078(Lnet/minecraft/class_1282;)V", at = @At("HEAD"), cancellable = true)
    private void opus$death(class_1282 source, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;

        // Server players skip this hook, so their death is never cancelled here.
        if (self instanceof class_3222) {
            return;
        }
        if (Bus.INSTANCE.post(new LivingDeathEvent(self, source))) {
            // Cancelling at HEAD skips the whole death routine.
            ci.cancel();
        }
    }

    /**
     * Opens the drop capture for the duration of {@code method_16080}; the finishing call closes it.
     *
     * @param source the lethal damage source.
     * @param ci     the callback.
     */
    @Inject(method = "method_16080(Lnet/minecraft/class_1282;)V", at = @At("HEAD"))
    private void opus$dropsStart(class_1282 source, CallbackInfo ci) {
        // Pairs with opus$dropsEnd at TAIL of the same call; the two must stay matched.
        Hooks.startCapture((class_1309) (Object) this);
    }

    /**
     * Closes the drop capture with the captured entries.
     *
     * @param source the lethal damage source.
     * @param ci     the callback.
     */
    @Inject(method = "method_16080(Lnet/minecraft/class_1282;)V", at = @At("TAIL"))
    private void opus$dropsEnd(class_1282 source, CallbackInfo ci) {
        Hooks.finishCapture((class_1309) (Object) this, source, field_6238 > 0);
    }

    /**
     * Routes the heal amount through {@link LivingHealEvent}; a cancelled event heals nothing.
     *
     * @param amount the incoming heal amount.
     * @return the post-event amount, or 0 when cancelled.
     */
    @ModifyVariable(method = "method_6025(F)V", at = @At("HEAD"), argsOnly = true)
    private float opus$heal(float amount) {
        LivingHealEvent event = Bus.INSTANCE.fire(new LivingHealEvent((class_1309) (Object) this, amount));
        // A cancel heals 0 rather than skipping the method.
        return event.isCanceled() ? 0.0F : event.getAmount();
    }

    /**
     * Mutates the experience dropped on death through {@link LivingExperienceDropEvent}; cancelling it
     * drops 0.
     *
     * @param amount the {@code method_31493} amount argument at the injection site.
     * @return the (possibly mutated) amount, or 0 when cancelled.
     */
    @ModifyArg(method = "method_23883()V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1303;method_31493(Lnet/minecraft/class_3218;Lnet/minecraft/class_243;I)V"), index = 2)
    private int opus$experience(int amount) {
        LivingExperienceDropEvent event = Bus.INSTANCE.fire(new LivingExperienceDropEvent((class_1309) (Object) this, field_6258, amount));
        // A cancel drops 0 experience; otherwise the listeners' amount is passed on.
        return event.isCanceled() ? 0 : event.getDroppedExperience();
    }

    /**
     * Remembers the damage source for the later {@code method_6033} hook.
     *
     * @param source the incoming damage source.
     * @param amount the incoming damage amount.
     * @param ci     the callback.
     */
    @Inject(method = "method_6074(Lnet/minecraft/class_1282;F)V", at = @At("HEAD"))
    private void opus$hurtStart(class_1282 source, float amount, CallbackInfo ci) {
        // Stored here because opus$damage receives only the new health, not the source.
        opus$hurtBy = source;
    }

    /**
     * Routes the dealt damage through {@link LivingDamageEvent} by mutating the value passed to
     * {@code method_6033} (the new health): a cancelled event keeps the current health, an amended
     * one subtracts the event amount instead.
     *
     * @param newHealth the new health value passed to {@code method_6033}.
     * @return the current health when cancelled, the health minus the event amount otherwise.
     */
    @ModifyArg(method = "method_6074(Lnet/minecraft/class_1282;F)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_6033(F)V"))
    private float opus$damage(float newHealth) {
        // Current health, read before method_6033 applies the new value.
        float before = method_6032();
        // For example, health 20 and new health 14 give dealt 6; an event amount of 4 then returns
        // 16.
        float dealt = before - newHealth;
        // With no known source, or with no loss at all (a heal or zero damage), the value passes
        // through and no event fires.
        if (opus$hurtBy == null || dealt <= 0.0F) {
            return newHealth;
        }
        LivingDamageEvent event = Bus.INSTANCE.fire(new LivingDamageEvent((class_1309) (Object) this, opus$hurtBy, dealt));
        // A cancel keeps health at its previous value; otherwise the listeners' amount replaces
        // the vanilla loss.
        return event.isCanceled() ? before : before - event.getAmount();
    }
}

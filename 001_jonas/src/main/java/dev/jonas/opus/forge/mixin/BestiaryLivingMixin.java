package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.entity.living.LivingAttackEvent;
import dev.jonas.opus.forge.event.entity.living.LivingHurtEvent;
import dev.jonas.opus.forge.event.entity.living.MobEffectEvent;
import dev.jonas.opus.forge.eventbus.api.Event;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes living-entity attack, hurt and effect-applicability hooks to the {@link LivingAttackEvent},
 * {@link LivingHurtEvent} and {@link MobEffectEvent} subscriptions.
 */
@Mixin(class_1309.class)
public abstract class BestiaryLivingMixin {

    /**
     * Fires {@link LivingAttackEvent} on the server; cancelling it rejects the attack.
     *
     * @param source the damage source.
     * @param amount the damage amount.
     * @param cir    the returnable set to false when cancelled.
     */
    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), cancellable = true)
    private void opus$attack(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        // A level with field_9236 set skips the event, so it fires only on the server side.
        if (self.method_37908().field_9236) {
            return;
        }
        // fire returns the event after listeners run, so the cancel flag reflects every listener.
        if (Bus.INSTANCE.fire(new LivingAttackEvent(self, source, amount)).isCanceled()) {
            // Setting a value on this cancellable HEAD injection skips the whole original method,
            // and the attack reports false.
            cir.setReturnValue(false);
        }
    }

    /**
     * Routes incoming damage through {@link LivingHurtEvent}; a cancelled event deals no damage.
     *
     * @param amount the incoming damage amount.
     * @param source the damage source.
     * @return the post-event amount, or 0 when cancelled.
     */
    @ModifyVariable(method = "method_6074(Lnet/minecraft/class_1282;F)V", at = @At("HEAD"), argsOnly = true)
    private float opus$hurt(float amount, class_1282 source) {
        // Unlike the attack hook, this one has no side check and fires on whichever side calls
        // method_6074.
        LivingHurtEvent event = Bus.INSTANCE.fire(new LivingHurtEvent((class_1309) (Object) this, source, amount));
        // A cancel becomes 0 damage rather than skipping the method, so the rest of method_6074
        // still runs.
        return event.isCanceled() ? 0.0F : event.getAmount();
    }

    /**
     * Routes the applicability decision through {@link MobEffectEvent.Applicable}; a {@code DENY} result
     * blocks the effect and an {@code ALLOW} result forces it, falling through to vanilla otherwise.
     *
     * @param effect the instance about to be applied.
     * @param cir    the returnable overridden by the event result.
     */
    @Inject(method = "method_6049(Lnet/minecraft/class_1293;)Z", at = @At("HEAD"), cancellable = true)
    private void opus$applicable(class_1293 effect, CallbackInfoReturnable<Boolean> cir) {
        // Any result other than DENY or ALLOW leaves cir untouched, and the original check
        // decides.
        MobEffectEvent.Applicable event = Bus.INSTANCE.fire(new MobEffectEvent.Applicable((class_1309) (Object) this, effect));
        if (event.getResult() == Event.Result.DENY) {
            cir.setReturnValue(false);
        } else if (event.getResult() == Event.Result.ALLOW) {
            cir.setReturnValue(true);
        }
    }
}

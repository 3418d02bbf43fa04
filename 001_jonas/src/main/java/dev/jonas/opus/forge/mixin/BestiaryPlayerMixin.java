package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.event.entity.living.LivingDamageEvent;
import dev.jonas.opus.forge.event.entity.living.LivingHurtEvent;

import net.minecraft.class_1282;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Routes the player's damage handling ({@code class_1657.method_6074}) to the {@link
 * LivingHurtEvent} and {@link LivingDamageEvent} subscriptions.
 */
@Mixin(class_1657.class)
public abstract class BestiaryPlayerMixin {

    @Unique
    private class_1282 opus$by;

    /**
     * Routes incoming player damage through {@link LivingHurtEvent}; cancelling it deals no damage.
     *
     * @param amount the incoming damage amount.
     * @param source the damage source.
     * @return the post-event amount, or 0 when cancelled.
     */
    @ModifyVariable(method = "method_6074(Lnet/minecraft/class_1282;F)V", at = @At("HEAD"), argsOnly = true)
    private float opus$hurt(float amount, class_1282 source) {
        opus$by = source;
        // Fires at HEAD with the raw incoming amount, before method_6036 changes it.
        LivingHurtEvent event = Bus.INSTANCE.fire(new LivingHurtEvent((class_1657) (Object) this, source, amount));
        // A cancel becomes 0 rather than skipping the method, so method_6074 still runs with no
        // damage.
        return event.isCanceled() ? 0.0F : event.getAmount();
    }

    /**
     * Routes the damage left after {@code method_6036} through {@link LivingDamageEvent}, zeroing it
     * when cancelled so nothing applies.
     *
     * @param amount the amount produced by {@code method_6036}.
     * @param source the damage source.
     * @return the post-event amount, or 0 when cancelled.
     */
    @ModifyVariable(method = "method_6074(Lnet/minecraft/class_1282;F)V", at = @At(value = "INVOKE_ASSIGN", target = "Lnet/minecraft/class_1657;method_6036(Lnet/minecraft/class_1282;F)F"), argsOnly = true)
    private float opus$damage(float amount, class_1282 source) {
        // INVOKE_ASSIGN runs just after method_6036's result is stored, so this sees the amount
        // after method_6036, not the raw input.
        LivingDamageEvent event = Bus.INSTANCE.fire(new LivingDamageEvent((class_1657) (Object) this, source, amount));
        // Zero on cancel; otherwise the listeners' amount replaces the value method_6036 produced.
        return event.isCanceled() ? 0.0F : event.getAmount();
    }
}

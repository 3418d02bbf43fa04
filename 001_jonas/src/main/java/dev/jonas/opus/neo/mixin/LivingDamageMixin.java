/*
 * Routes three living-entity paths through the bus: the whole hurt method is wrapped so the
 * incoming event runs before it, the amount right after the armour step is replaced by the Pre
 * event's new damage, and effect applicability can be forced either way.
 */
package dev.jonas.opus.neo.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.MobEffectEvent;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * {@code LivingIncomingDamageEvent} (pre-armour, can cancel) and
 * {@code LivingDamageEvent.Pre} (post-armour, mutates the amount), plus the
 * {@code MobEffectEvent.Applicable} veto on effect application.
 */
@Mixin(class_1309.class)
public abstract class LivingDamageMixin {
    @WrapMethod(method = "method_64397")
    private boolean opus$incoming(class_3218 level, class_1282 source, float amount, Operation<Boolean> hurt) {
        class_1309 self = (class_1309) (Object) this;
        LivingIncomingDamageEvent e = Bus.INSTANCE.post(new LivingIncomingDamageEvent(self, source, amount));
        // A cancelled incoming event returns false without calling the wrapped method, so none of
        // its logic runs; otherwise the event's amount, possibly changed by listeners, is passed
        // on instead of the original.
        if (e.isCanceled()) return false;
        return hurt.call(level, source, e.getAmount());
    }

    /**
     * INVOKE_ASSIGN fires right after method_6036 returns its value, and the float argument is
     * rewritten from there on. For example, if that step turns 10 into 6 and a listener sets 3,
     * the rest of the method uses 3.
     */
    @ModifyVariable(method = "method_6074",
            at = @At(value = "INVOKE_ASSIGN", target = "Lnet/minecraft/class_1309;method_6036(Lnet/minecraft/class_1282;F)F"),
            argsOnly = true)
    private float opus$afterArmour(float amount, class_3218 level, class_1282 source, float original) {
        return Bus.INSTANCE.post(new LivingDamageEvent.Pre((class_1309) (Object) this, source, amount)).getNewDamage();
    }

    @Inject(method = "method_6049", at = @At("HEAD"), cancellable = true)
    private void opus$applicable(class_1293 effect, CallbackInfoReturnable<Boolean> cir) {
        MobEffectEvent.Applicable e = Bus.INSTANCE.post(new MobEffectEvent.Applicable((class_1309) (Object) this, effect));
        // Any other result leaves the return value alone, so the original check runs as normal.
        if (e.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) cir.setReturnValue(false);
        else if (e.getResult() == MobEffectEvent.Applicable.Result.APPLY) cir.setReturnValue(true);
    }
}

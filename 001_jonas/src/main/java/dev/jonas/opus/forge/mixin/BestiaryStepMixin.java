package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.common.ForgeMod;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds {@link ForgeMod#STEP_HEIGHT_ADDITION} to the effective step height returned by
 * {@code class_1297#method_49476} for living entities.
 */
@Mixin(class_1297.class)
public abstract class BestiaryStepMixin {

    /**
     * Adds the STEP_HEIGHT_ADDITION attribute to an entity's base step height. Guarded by
     * {@code isBound} since the attribute may not be registered.
     *
     * @param cir the returnable whose step height is augmented by the attribute.
     */
    @Inject(method = "method_49476()F", at = @At("RETURN"), cancellable = true)
    private void opus$step(CallbackInfoReturnable<Float> cir) {
        // isBound guards get(), because the attribute may not be registered; non-living entities
        // are left unchanged.
        if ((Object) this instanceof class_1309 living && ForgeMod.STEP_HEIGHT_ADDITION.isBound()) {
            class_1324 attribute = living.method_5996(ForgeMod.STEP_HEIGHT_ADDITION.get());
            // A null means the entity lacks the attribute; a zero would add nothing, so the return
            // value stays untouched.
            if (attribute != null && attribute.method_6194() != 0.0) {
                // Summed in double, then narrowed to float; for example, base 0.6 plus 0.5 gives
                // 1.1.
                cir.setReturnValue((float) (cir.getReturnValueF() + attribute.method_6194()));
            }
        }
    }
}

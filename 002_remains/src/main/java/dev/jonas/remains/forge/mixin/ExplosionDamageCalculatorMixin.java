/*
 * Overrides the explosion resistance lookup at the head of method_29555 when the state's block is
 * a CorpseBlock; all other blocks run the unchanged method.
 */
package dev.jonas.remains.forge.mixin;

import dev.jonas.remains.CorpseBlock;

import java.util.Optional;

import net.minecraft.class_1922;
import net.minecraft.class_1927;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3610;
import net.minecraft.class_5362;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Corpse blocks supply their own explosion resistance, still capped from below
 * by the fluid's resistance.
 */
@Mixin(class_5362.class)
public abstract class ExplosionDamageCalculatorMixin {
    @Inject(method = "method_29555(Lnet/minecraft/class_1927;Lnet/minecraft/class_1922;" +
                    "Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;Lnet/minecraft/class_3610;)Ljava/util/Optional;",
            at = @At("HEAD"), cancellable = true)
    private void remains$resistance(class_1927 explosion, class_1922 level, class_2338 pos,
                                    class_2680 state, class_3610 fluid,
                                    CallbackInfoReturnable<Optional<Float>> cir) {
        if (state.method_26204() instanceof CorpseBlock corpse) {
            // Setting the return value skips the rest of the method. For example, a corpse
            // resistance of 1.5 in a fluid whose method_15760 gives 100 yields Optional.of(100.0),
            // while a fluid giving 0 yields 1.5.
            cir.setReturnValue(Optional.of(Math.max(
                    corpse.getExplosionResistance(state, level, pos, explosion), fluid.method_15760())));
        }
    }
}

package dev.jonas.remains.mixin;

import dev.jonas.remains.world.Towns;

import net.minecraft.class_6874;
import net.minecraft.class_7869;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rejects a place the structure placement would allow when {@code Towns.tooNear} reports it
 * too close to a town.
 */
@Mixin(class_6874.class)
public abstract class TownsMixin {
	@Inject(method = "method_41639", at = @At("RETURN"), cancellable = true)
	private void remains$awayFromTowns(class_7869 state, int x, int z, CallbackInfoReturnable<Boolean> cir) {
		// The check runs only on places already accepted, so it can turn true into false but never
		// allows a rejected place.
		if (cir.getReturnValueZ() && Towns.tooNear(state, (class_6874) (Object) this, x, z)) {
			cir.setReturnValue(false);
		}
	}
}

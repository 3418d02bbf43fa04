/*
 * Hooks the end of class_757's method_3190 and hands the instance's shadowed class_310 field to
 * BodyPick.picked, so that update follows the vanilla pick.
 */
package dev.jonas.remains.mixin;

import dev.jonas.remains.client.BodyPick;

import net.minecraft.class_310;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Updates the body pick once the vanilla pick method has finished.
 */
@Mixin(class_757.class)
public abstract class GameRendererPickMixin {
    /**
     * Shadowed reference to the target class's own final field; it is read, never reassigned.
     */
    @Shadow @Final class_310 field_4015;

    /**
     * TAIL runs before the method's return, so BodyPick sees whatever the vanilla method set
     * during this call.
     */
    @Inject(method = "method_3190(F)V", at = @At("TAIL"))
    private void remains$bodies(float partialTick, CallbackInfo ci) {
        BodyPick.picked(this.field_4015);
    }
}

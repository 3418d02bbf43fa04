/*
 * Gives every class_1297 a lazily created compound through Persist.Holder; method_5647 writes it
 * under "ForgeData" on save, and method_5651 reads it back on load.
 */
package dev.jonas.remains.forge.mixin;

import dev.jonas.remains.forge.Persist;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class EntityMixin implements Persist.Holder {
    @Unique
    private class_2487 remains$data;

    @Override
    public class_2487 remains$persistent() {
        // Created on first request, so entities never asked for data carry none and save nothing
        // extra.
        if (remains$data == null) remains$data = new class_2487();
        return remains$data;
    }

    @Inject(method = "method_5647(Lnet/minecraft/class_2487;)Lnet/minecraft/class_2487;",
            at = @At("TAIL"))
    private void remains$save(class_2487 tag, CallbackInfoReturnable<class_2487> cir) {
        // Nothing is written while the compound was never created or while method_33133 reports
        // true.
        if (remains$data != null && !remains$data.method_33133()) {
            tag.method_10566("ForgeData", remains$data.method_10553());
        }
    }

    @Inject(method = "method_5651(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void remains$load(class_2487 tag, CallbackInfo ci) {
        if (tag.method_10573("ForgeData", 10)) {
            // The loaded entry replaces any data already held; if the key or type check fails, the
            // current data is kept.
            remains$data = tag.method_10562("ForgeData").method_10553();
        }
    }
}

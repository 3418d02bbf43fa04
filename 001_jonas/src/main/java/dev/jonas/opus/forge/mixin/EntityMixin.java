package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Persist;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Backs {@link Persist.Holder} with a single lazily created compound, saved under the
 * {@code ForgeData} key.
 */
@Mixin(class_1297.class)
public abstract class EntityMixin implements Persist.Holder {

    @Unique
    private class_2487 opus$data;

    @Override
    public class_2487 opus$persistent() {
        // Created on first access, so entities that never use it carry no compound and save
        // nothing.
        if (opus$data == null) {
            opus$data = new class_2487();
        }
        return opus$data;
    }

    /**
     * Writes the persistent data under the {@code ForgeData} key when not empty.
     *
     * @param tag the compound being built for this entity.
     * @param cir the already filled returnable.
     */
    @Inject(method = "method_5647(Lnet/minecraft/class_2487;)Lnet/minecraft/class_2487;", at = @At("TAIL"))
    private void opus$save(class_2487 tag, CallbackInfoReturnable<class_2487> cir) {
        // A compound that is missing or empty writes no ForgeData key.
        if (opus$data != null && !opus$data.method_33133()) {
            // Saved as a copy, so later edits to opus$data do not alter the written tag.
            tag.method_10566("ForgeData", opus$data.method_10553());
        }
    }

    /**
     * Reads the persistent data back from the {@code ForgeData} key when present.
     *
     * @param tag the compound being loaded for this entity.
     * @param ci  the already filled callback.
     */
    @Inject(method = "method_5651(Lnet/minecraft/class_2487;)V", at = @At("TAIL"))
    private void opus$load(class_2487 tag, CallbackInfo ci) {
        // 10 is the NBT compound type id; a missing ForgeData key, or one of another type, leaves
        // the current data as it is.
        if (tag.method_10573("ForgeData", 10)) {
            // Copied, so the loaded tag and this entity's data share no state.
            opus$data = tag.method_10562("ForgeData").method_10553();
        }
    }
}

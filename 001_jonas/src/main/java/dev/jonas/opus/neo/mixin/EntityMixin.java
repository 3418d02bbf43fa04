package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Persist;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every entity the {@code getPersistentData} store: a compound saved with
 * the entity under {@code OpusNeoData} when it is not empty, and read back on load.
 */
@Mixin(class_1297.class)
public abstract class EntityMixin implements Persist.Holder {
    @Unique
    private class_2487 opus$data;

    @Override
    public class_2487 opus$persistent() {
        // The compound is created lazily, so entities whose store was never touched save nothing.
        if (opus$data == null) opus$data = new class_2487();
        return opus$data;
    }

    @Inject(method = "method_5647", at = @At("TAIL"))
    private void opus$save(class_11372 out, CallbackInfo ci) {
        // An empty compound is not written, so a cleared store leaves no OpusNeoData key behind.
        if (opus$data != null && !opus$data.method_33133()) {
            out.method_71468("OpusNeoData", class_2487.field_25128, opus$data.method_10553());
        }
    }

    @Inject(method = "method_5651", at = @At("TAIL"))
    private void opus$load(class_11368 in, CallbackInfo ci) {
        // If the key is absent, opus$data keeps whatever it held before; loading never clears it.
        in.method_71426("OpusNeoData", class_2487.field_25128).ifPresent(t -> opus$data = t.method_10553());
    }
}

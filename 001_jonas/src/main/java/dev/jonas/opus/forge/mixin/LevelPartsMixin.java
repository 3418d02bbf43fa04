package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.Parts;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_5575;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds {@link Parts} part-entities to the level's entity-in-box lookups.
 */
@Mixin(class_1937.class)
public abstract class LevelPartsMixin {

    /** Adds parts in the box that pass {@code test} and are not already listed. */
    @Inject(method = "method_8333(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;Ljava/util/function/Predicate;)Ljava/util/List;", at = @At("RETURN"))
    private void opus$parts(class_1297 except, class_238 box, Predicate<? super class_1297> test, CallbackInfoReturnable<List<class_1297>> cir) {
        // Parts are appended to the list the original method returned.
        List<class_1297> list = cir.getReturnValue();
        // Skips the excluded entity, anything test rejects and entries already listed, so nothing
        // is added twice.
        Parts.inBox((class_1937) (Object) this, box,
                entity -> entity != except && test.test(entity) && !list.contains(entity),
                list::add);
    }

    /** Adds typed parts in the box that pass {@code pred} and are not already listed, up to {@code max}. */
    @Inject(method = "method_47575(Lnet/minecraft/class_5575;Lnet/minecraft/class_238;Ljava/util/function/Predicate;Ljava/util/List;I)V", at = @At("RETURN"))
    private void opus$typedParts(class_5575 test, class_238 box, Predicate pred, List out, int max, CallbackInfo ci) {
        // Already at or above max: no parts are added.
        if (out.size() >= max) {
            return;
        }
        Parts.inBox((class_1937) (Object) this, box,
                entity -> {
                    // A null from method_31796 means no match, and that entity is skipped.
                    Object typed = test.method_31796(entity);
                    return typed != null && pred.test(typed) && !out.contains(typed);
                },
                entity -> {
                    // Checked again on each add because several parts can pass the filter; with
                    // max 5 and 4 listed, only one part gets in.
                    if (out.size() < max) {
                        out.add(test.method_31796(entity));
                    }
                });
    }
}

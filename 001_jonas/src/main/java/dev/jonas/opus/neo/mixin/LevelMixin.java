package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.Parts;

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
 * Adds entity parts found by {@link Parts} inside the queried box to the world's entity queries.
 *
 * <p>Additive only: nothing the query already found is removed, and parts already in the result are
 * not added twice. The typed query respects its result limit.
 */
@Mixin(class_1937.class)
public abstract class LevelMixin {
    @Inject(method = "method_8333(Lnet/minecraft/class_1297;Lnet/minecraft/class_238;Ljava/util/function/Predicate;)Ljava/util/List;",
            at = @At("RETURN"))
    private void opus$parts(class_1297 except, class_238 box, Predicate<? super class_1297> test,
                            CallbackInfoReturnable<List<class_1297>> cir) {
        // Parts are appended to the same list the caller gets back.
        List<class_1297> list = cir.getReturnValue();
        // Parts get the same exclusion and predicate as the query itself. contains() keeps each
        // part from appearing twice.
        Parts.inBox((class_1937) (Object) this, box, p -> p != except && test.test(p) && !list.contains(p), list::add);
    }

    @Inject(method = "method_47575(Lnet/minecraft/class_5575;Lnet/minecraft/class_238;Ljava/util/function/Predicate;Ljava/util/List;I)V",
            at = @At("RETURN"))
    private void opus$typedParts(class_5575 test, class_238 box, Predicate pred, List out, int max, CallbackInfo ci) {
        // For example, with max 3 and 3 results, this returns before any part is looked at.
        if (out.size() >= max) return;
        Parts.inBox((class_1937) (Object) this, box, p -> {
            Object t = test.method_31796(p);
            // Duplicates are checked on the converted value t, because that is what ends up in
            // `out`.
            return t != null && pred.test(t) && !out.contains(t);
        }, p -> {
            // The size is checked again on every add. With max 3 and 2 results, only one part gets
            // in.
            if (out.size() < max) out.add(test.method_31796(p));
        });
    }
}

/*
 * Wraps the explosion's call that gathers block positions, copies the result into a new list and
 * posts a Detonate event with that list before the explosion continues with the same list.
 */
package dev.jonas.opus.neo.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.neoforge.event.level.ExplosionEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** NeoForge {@code ExplosionEvent.Detonate}: fired after the destroyed-block set is gathered. */
@Mixin(class_9892.class)
public abstract class ExplosionMixin {
    @Shadow
    @Final
    private class_3218 field_52622;

    @WrapOperation(method = "method_61737", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/class_9892;method_61740()Ljava/util/List;"))
    private List<class_2338> opus$detonate(class_9892 self, Operation<List<class_2338>> original) {
        // Because the list is a fresh ArrayList, listeners can add or remove positions whatever
        // list type the wrapped call returned, and the explosion then uses what they left in it.
        List<class_2338> blocks = new ArrayList<>(original.call(self));
        Bus.INSTANCE.post(new ExplosionEvent.Detonate(field_52622, self, new ArrayList<>(), blocks));
        return blocks;
    }
}

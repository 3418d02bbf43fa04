/*
 * Stamps a registry key onto newly built item and block property objects while
 * DeferredRegister.MAKING holds one. Each nested mixin runs at the end of its target's
 * constructor, reads MAKING and, if the key passes method_31163 for the matching registry
 * (field_41197 for class_1792.class_1793, field_41254 for class_4970.class_2251), passes it to
 * that object's setter. MAKING must therefore be set before the properties are constructed.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;

import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Only holds the two nested mixins; the private constructor prevents instances.
 */
public final class PropertiesMixin {
    private PropertiesMixin() {
    }

    @Mixin(class_1792.class_1793.class)
    public static abstract class ItemProps {
        @Inject(method = "<init>", at = @At("TAIL"))
        private void opus$id(CallbackInfo ci) {
            class_5321<?> key = DeferredRegister.MAKING.get();
            // Only a key accepted by method_31163 for field_41197 is cast and applied; a null
            // MAKING or any other key leaves the properties untouched.
            if (key != null && key.method_31163(class_7924.field_41197))
                ((class_1792.class_1793) (Object) this).method_63686((class_5321<class_1792>) key);
        }
    }

    @Mixin(class_4970.class_2251.class)
    public static abstract class BlockProps {
        @Inject(method = "<init>", at = @At("TAIL"))
        private void opus$id(CallbackInfo ci) {
            class_5321<?> key = DeferredRegister.MAKING.get();
            if (key != null && key.method_31163(class_7924.field_41254))
                ((class_4970.class_2251) (Object) this).method_63500((class_5321<class_2248>) key);
        }
    }
}

/*
 * Applies the key held in DeferredRegister.MAKING while items and blocks are constructed. The
 * accessor interfaces expose fields of class_1792.class_1793 and class_4970.class_2251, so that
 * the constructor injections in ItemId and BlockId can check whether a key is already set. Those
 * injections run right after the Object super-constructor call, before any other constructor code.
 */
package dev.jonas.opus.neo.mixin;

import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;

import net.minecraft.class_10162;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class RegistryIdMixin {
    private RegistryIdMixin() {
    }

    @Mixin(class_1792.class_1793.class)
    public interface ItemPropsAccess {
        @Accessor("field_54117")
        class_5321<class_1792> opus$id();

        @Accessor("field_54118")
        class_10162<class_1792, String> opus$descriptionId();

        /**
         * Mixin replaces this placeholder body with a read of the static field_54116, so the
         * AssertionError is reached only if the accessor is not applied.
         */
        @Accessor("field_54116")
        static class_10162<class_1792, String> opus$itemName() {
            throw new AssertionError();
        }
    }

    @Mixin(class_4970.class_2251.class)
    public interface BlockPropsAccess {
        @Accessor("field_54006")
        class_5321<class_2248> opus$id();
    }

    @Mixin(class_1792.class)
    public static abstract class ItemId {
        @Inject(method = "<init>", at = @At(value = "INVOKE", target = "Ljava/lang/Object;<init>()V", shift = At.Shift.AFTER))
        private void opus$id(class_1792.class_1793 props, CallbackInfo ci) {
            class_5321<?> key = DeferredRegister.MAKING.get();
            // Returns without changes when MAKING is empty or holds a key that method_31163 does
            // not match against field_41197.
            if (key == null || !key.method_31163(class_7924.field_41197)) return;
            var access = (ItemPropsAccess) (Object) props;
            // An id already present on the properties is kept; only a null one is filled from
            // MAKING.
            if (access.opus$id() == null) props.method_63686((class_5321<class_1792>) key);
            // Uses reference equality: method_63685 runs only for a class_1747 instance whose
            // field_54118 is still the very object in the static field_54116, so a properties
            // object that was given any other field_54118 is left alone.
            if ((Object) this instanceof class_1747 && access.opus$descriptionId() == ItemPropsAccess.opus$itemName())
                props.method_63685();
        }
    }

    @Mixin(class_4970.class)
    public static abstract class BlockId {
        @Inject(method = "<init>", at = @At(value = "INVOKE", target = "Ljava/lang/Object;<init>()V", shift = At.Shift.AFTER))
        private void opus$id(class_4970.class_2251 props, CallbackInfo ci) {
            class_5321<?> key = DeferredRegister.MAKING.get();
            // Same rule for blocks: field_54006 is filled only when it is null and the key passes
            // method_31163 for field_41254.
            if (key != null && key.method_31163(class_7924.field_41254) && ((BlockPropsAccess) (Object) props).opus$id() == null)
                props.method_63500((class_5321<class_2248>) key);
        }
    }
}

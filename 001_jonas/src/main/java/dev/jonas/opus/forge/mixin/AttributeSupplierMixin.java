package dev.jonas.opus.forge.mixin;

import dev.jonas.opus.forge.event.entity.EntityAttributeModificationEvent;

import java.util.function.Consumer;

import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_5132;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes {@link EntityAttributeModificationEvent#EVERYWHERE} attributes resolvable on every
 * attribute supplier, so they are granted to all entities. Instances are created lazily.
 */
@Mixin(class_5132.class)
public abstract class AttributeSupplierMixin {

    /**
     * Creates the instance lazily when the supplier has none for the attribute.
     *
     * @param onDirty   the instance callback.
     * @param attribute the requested attribute.
     * @param cir       the returnable to override when granted by the event.
     */
    @Inject(method = "method_26863(Ljava/util/function/Consumer;Lnet/minecraft/class_1320;)Lnet/minecraft/class_1324;", at = @At("RETURN"), cancellable = true)
    private void opus$everywhere(Consumer<class_1324> onDirty, class_1320 attribute, CallbackInfoReturnable<class_1324> cir) {
        // Runs at RETURN, so an instance the supplier already has always wins; only a missing one
        // is filled in.
        if (cir.getReturnValue() == null && EntityAttributeModificationEvent.EVERYWHERE.contains(attribute)) {
            // A fresh instance bound to the caller's callback on every call; this hook does not
            // add it to the supplier's map.
            cir.setReturnValue(new class_1324(attribute, onDirty));
        }
    }

    /**
     * Treats an event-granted attribute as always present.
     *
     * @param attribute the requested attribute.
     * @param cir       the returnable to override when granted by the event.
     */
    @Inject(method = "method_27310(Lnet/minecraft/class_1320;)Z", at = @At("RETURN"), cancellable = true)
    private void opus$has(class_1320 attribute, CallbackInfoReturnable<Boolean> cir) {
        // Only turns false into true; a true from the original method is left alone.
        if (!cir.getReturnValueZ() && EntityAttributeModificationEvent.EVERYWHERE.contains(attribute)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Supplies the default value for an event-granted attribute not yet instantiated.
     *
     * @param attribute the requested attribute.
     * @param cir       the returnable set to the default when transient.
     */
    @Inject(method = "method_26862(Lnet/minecraft/class_1320;)D", at = @At("HEAD"), cancellable = true)
    private void opus$value(class_1320 attribute, CallbackInfoReturnable<Double> cir) {
        // Runs at HEAD and cancels, so the original lookup never handles a granted attribute that
        // has no map entry.
        if (EntityAttributeModificationEvent.EVERYWHERE.contains(attribute)
                && !((AttributeSupplierAccess) (Object) this).opus$instances().containsKey(attribute)) {
            // Uses the value method_6169 gives for the attribute, since the supplier holds no
            // instance to read.
            cir.setReturnValue(attribute.method_6169());
        }
    }

    /**
     * Supplies the base default for an event-granted attribute not yet instantiated.
     *
     * @param attribute the requested attribute.
     * @param cir       the returnable set to the default when transient.
     */
    @Inject(method = "method_26864(Lnet/minecraft/class_1320;)D", at = @At("HEAD"), cancellable = true)
    private void opus$base(class_1320 attribute, CallbackInfoReturnable<Double> cir) {
        // Same check as opus$value, so value and base agree for granted attributes that have no
        // instance.
        if (EntityAttributeModificationEvent.EVERYWHERE.contains(attribute)
                && !((AttributeSupplierAccess) (Object) this).opus$instances().containsKey(attribute)) {
            // Also uses method_6169, so base and value are equal until an instance exists.
            cir.setReturnValue(attribute.method_6169());
        }
    }
}

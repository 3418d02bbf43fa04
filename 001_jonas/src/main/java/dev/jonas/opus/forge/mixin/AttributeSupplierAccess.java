package dev.jonas.opus.forge.mixin;

import java.util.Map;

import net.minecraft.class_1320;
import net.minecraft.class_1324;
import net.minecraft.class_5132;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the supplier's instance map so the {@code AttributeSupplierMixin} hooks can check whether
 * an attribute already has an instance.
 */
@Mixin(class_5132.class)
public interface AttributeSupplierAccess {

    /**
     * @return the supplier's {@link class_1324} instance map.
     */
    @Accessor("field_23713")
    Map<class_1320, class_1324> opus$instances();
}

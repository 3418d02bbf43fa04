package dev.jonas.opus.forge.client.extensions.common;

import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_572;
import net.minecraft.class_756;

public interface IClientItemExtensions {

    /**
     * Overrides nothing, so it returns the given armor model unchanged and has no custom renderer.
     */
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {};

    /**
     * Model used for rendering the armor; by default the given original model.
     */
    default class_572<?> getHumanoidArmorModel(
            class_1309 entityLiving,
            class_1799 itemStack,
            class_1304 armorSlot,
            class_572<?> modelIn
    ) {
        return modelIn;
    }

    /**
     * Custom item renderer, or null for none.
     */
    default class_756 getCustomRenderer() {
        // Callers must null-check this result before rendering.
        return null;
    }
}

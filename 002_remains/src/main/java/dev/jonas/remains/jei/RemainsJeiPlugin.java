/*
 * Registers one JEI information page for the corpse item; its text comes from the translation key
 * "jei.remains.corpse".
 */
package dev.jonas.remains.jei;

import dev.jonas.remains.RemainsBlocks;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.jetbrains.annotations.NotNull;

/**
 * JEI integration: registers a description page for the corpse item.
 */
@JeiPlugin
public class RemainsJeiPlugin implements IModPlugin {

    @Override
    public @NotNull class_2960 getPluginUid() {
        // Distinct from the Jade provider id "remains:corpse", although both use the "remains"
        // namespace.
        return class_2960.method_60655("remains", "jei_plugin");
    }

    @Override
    public void registerRecipes(@NotNull IRecipeRegistration registration) {
        // The item is resolved from its holder at the moment JEI calls this method.
        registration.addIngredientInfo(RemainsBlocks.CORPSE_ITEM.get(),
                class_2561.method_43471("jei.remains.corpse"));
    }
}

/*
 * Hooks the mod into JEI. The annotation lets JEI find the plugin, and the fixed uid identifies
 * it. The plugin makes folk eggs with different roles show as separate entries and adds an info
 * page for the corpse item. JEI calls each registration method itself, and no state is kept
 * between them.
 */
package dev.jonas.remains.jei;

import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.living.FolkEggItem;
import dev.jonas.remains.living.RemainsEntities;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

@JeiPlugin
public class RemainsJeiPlugin implements IModPlugin {

    @Override
    public @NotNull ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("remains", "jei_plugin");
    }

    @Override
    public void registerItemSubtypes(@NotNull ISubtypeRegistration registration) {
        // The subtype data is the egg's role id, so eggs with different roles are told apart; a
        // plain egg returns null.
        registration.registerSubtypeInterpreter(RemainsEntities.FOLK_EGG.get(), new ISubtypeInterpreter<>() {
            @Override
            public Object getSubtypeData(ItemStack st, UidContext ctx) {
                return FolkEggItem.role(st);
            }

            @Override
            public @NotNull String getLegacyStringSubtypeInfo(ItemStack st, UidContext ctx) {
                var r = FolkEggItem.role(st);
                // The legacy string form is declared non-null, so a plain egg maps to the empty
                // string instead.
                return r == null ? "" : r;
            }
        });
    }

    @Override
    public void registerRecipes(@NotNull IRecipeRegistration registration) {
        // The info text is a translation key, so its wording is resolved from the language files.
        registration.addIngredientInfo(RemainsBlocks.CORPSE_ITEM.get(),
                Component.translatable("jei.remains.corpse"));
    }
}

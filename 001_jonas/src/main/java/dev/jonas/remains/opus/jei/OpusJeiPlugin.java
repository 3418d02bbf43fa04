/*
 * Registers the mod with JEI under the id opus:jei_plugin. It splits folk eggs by role and vault
 * keys by kind so each shows as its own entry. It adds origin pages for armour sets and an info
 * page for each spoil item, and once the runtime is up it removes the flame grate item from the
 * ingredient list.
 */
package dev.jonas.remains.opus.jei;

import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.opus.living.Spoils;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

/**
 * JEI integration: item subtypes, info pages, and items hidden from the list.
 */
@JeiPlugin
public class OpusJeiPlugin implements IModPlugin {
    @Override
    public @NotNull class_2960 getPluginUid() {
        return class_2960.method_60655("opus", "jei_plugin");
    }

    @Override
    public void registerItemSubtypes(@NotNull ISubtypeRegistration registration) {
        // Folk eggs split by role,
        registration.registerSubtypeInterpreter(OpusEntities.FOLK_EGG.get(), new ISubtypeInterpreter<class_1799>() {
            @Override
            public Object getSubtypeData(class_1799 stack, UidContext ctx) {
                // The role may be null here; only the legacy string below maps null to an empty
                // string.
                return FolkEggItem.role(stack);
            }

            @Override
            public @NotNull String getLegacyStringSubtypeInfo(class_1799 stack, UidContext ctx) {
                String role = FolkEggItem.role(stack);
                return role == null ? "" : role;
            }
        });
        // vault keys by kind.
        registration.registerSubtypeInterpreter(OpusBlocks.VAULT_KEY.get(), new ISubtypeInterpreter<class_1799>() {
            @Override
            public Object getSubtypeData(class_1799 stack, UidContext ctx) {
                // Both methods share kind(), so the two subtype keys always agree.
                return kind(stack);
            }

            @Override
            public @NotNull String getLegacyStringSubtypeInfo(class_1799 stack, UidContext ctx) {
                return kind(stack);
            }

            private String kind(class_1799 stack) {
                // ROYAL is checked first, so a key carrying both components counts as royal; a key
                // with neither gives "".
                return stack.method_57826(Heist.ROYAL.get()) ? "royal" : stack.method_57826(Heist.COPY.get()) ? "copy" : "";
            }
        });
    }

    @Override
    public void registerRecipes(@NotNull IRecipeRegistration registration) {
        // An origin page for each armour set; pieces that are not registered are skipped.
        String[][] sets = {                                                 // title, pieces...
                {"aurum", "aurum_helmet", "aurum_chestplate", "aurum_leggings", "aurum_boots"},
                {"cinderhide", "cinderhide_helmet", "cinderhide_chestplate", "cinderhide_leggings", "cinderhide_boots"},
                {"emberleaf", "emberleaf_helmet", "emberleaf_chestplate", "emberleaf_leggings", "emberleaf_boots"},
                {"salamander", "salamander_helmet", "salamander_chestplate", "salamander_leggings", "salamander_boots"},
                {"frost_mail", "bestiary:frost_mail"},
        };
        // Each row holds the page title suffix first and item ids after it, which is why the inner
        // loop starts at index 1.
        for (String[] set : sets) {
            List<class_1799> stacks = new ArrayList<>();
            for (int i = 1; i < set.length; i++) {
                // An id with a namespace, such as "bestiary:frost_mail", is used as is. A bare name
                // goes under "opus".
                class_2960 id = set[i].contains(":") ? class_2960.method_60654(set[i])
                        : class_2960.method_60655("opus", set[i]);
                // Ids with no registered item give an empty Optional and are skipped, so the
                // frost_mail page appears only when bestiary:frost_mail exists.
                class_7923.field_41178.method_17966(id).ifPresent(it -> stacks.add(new class_1799(it)));
            }
            // A set with no registered pieces gets no page at all.
            if (!stacks.isEmpty()) {
                registration.addIngredientInfo(stacks, VanillaTypes.ITEM_STACK,
                        class_2561.method_43471("jei.opus.origin." + set[0]));
            }
        }
        // An info page for each spoil.
        for (DeferredHolder<class_1792, ? extends class_1792> spoil : Spoils.ITEMS.getEntries()) {
            // The key uses only the path of the spoil id, so a spoil with path foo reads
            // "jei.opus.spoil.foo" whatever its namespace.
            registration.addIngredientInfo(spoil.get(),
                    class_2561.method_43471("jei.opus.spoil." + spoil.getId().method_12832()));
        }
    }

    @Override
    public void onRuntimeAvailable(@NotNull IJeiRuntime runtime) {
        // The flame grate item is kept out of the ingredient list.
        runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK,
                List.of(new class_1799(OpusBlocks.FLAME_GRATE_ITEM.get())));
    }
}

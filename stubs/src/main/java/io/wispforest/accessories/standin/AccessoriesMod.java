// Stand-in for the Accessories mod's main entry point: using an item that fits a slot type puts it into a free slot of that type.
package io.wispforest.accessories.standin;

import io.wispforest.accessories.api.AccessoriesCapability;
import io.wispforest.accessories.api.AccessoriesContainer;
import java.util.Map;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1263;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

public class AccessoriesMod implements ModInitializer {
    @Override public void onInitialize() {
        UseItemCallback.EVENT.register((player, level, hand) -> equip(player, player.method_5998(hand)) ? class_1269.field_5812 : class_1269.field_5811);
    }

    /** Puts one of the stack into the first free slot of a slot type it fits (the item tag accessories:TYPE); false when none is free. */
    static boolean equip(class_1657 player, class_1799 st) {
        for (Map.Entry<String, AccessoriesContainer> e : AccessoriesCapability.get(player).getContainers().entrySet()) {
            if (!st.method_31573(class_6862.method_40092(class_7924.field_41197, class_2960.method_60655("accessories", e.getKey())))) continue;
            class_1263 slots = e.getValue().getAccessories();
            for (int i = 0; i < slots.method_5439(); i++)
                if (slots.method_5438(i).method_7960()) { slots.method_5447(i, st.method_7971(1)); return true; }
        }
        return false;
    }
}

// Stand-in for the Distant Horizons mod's client entry point: draws its far chunks each time the level is drawn.
package com.seibel.distanthorizons.standin;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_310;

public class DistantHorizonsMod implements ClientModInitializer {
    @Override public void onInitializeClient() {
        WorldRenderEvents.END_MAIN.register(c -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 != null && mc.method_1560() != null) DistantHorizons.draw(mc.field_1687, mc.method_1560().method_24515());
        });
    }
}

/*
 * Puts the two blood blocks into a single client render layer, once, when init is called.
 */
package dev.jonas.remains.forge;

import dev.jonas.remains.RemainsBlocks;

import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.minecraft.class_1921;
import net.minecraft.class_2248;

final class ClientBlocks {
    private ClientBlocks() {}

    static void init() {
        BlockRenderLayerMap.INSTANCE.putBlocks(class_1921.method_23583(),
                new class_2248[]{RemainsBlocks.BLOOD.get(), RemainsBlocks.BLOOD_TRAIL.get()});
    }
}

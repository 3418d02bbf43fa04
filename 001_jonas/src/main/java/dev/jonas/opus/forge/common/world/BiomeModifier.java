package dev.jonas.opus.forge.common.world;

import com.mojang.serialization.Codec;

import net.minecraft.class_1959;
import net.minecraft.class_6880;

/**
 * Minimal {@code net.minecraftforge.common.world.BiomeModifier} shim.
 */
public interface BiomeModifier {

    /** Phase in which a modification is applied. */
    enum Phase {
        BEFORE_EVERYTHING, ADD, REMOVE, MODIFY, AFTER_EVERYTHING
    }

    /**
     * The builder writes through to the Fabric modification context, so changes take effect
     * immediately.
     */
    void modify(class_6880<class_1959> biome, Phase phase,
                ModifiableBiomeInfo.BiomeInfo.Builder builder);

    Codec<? extends BiomeModifier> codec();
}

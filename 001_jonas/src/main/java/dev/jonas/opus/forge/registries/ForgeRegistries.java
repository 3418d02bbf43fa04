/*
 * Exposes fixed IForgeRegistry wrappers over registries held in class_7923 fields. Forge-style
 * code can look up keys and values through them, or pass them to DeferredRegister.create, which
 * keeps only the wrapped registry's key. Keys adds one registry key in the forge namespace.
 */
package dev.jonas.opus.forge.registries;

import com.mojang.serialization.Codec;

import dev.jonas.opus.forge.common.world.BiomeModifier;

import net.minecraft.class_1291;
import net.minecraft.class_1299;
import net.minecraft.class_1320;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2396;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

public final class ForgeRegistries {
    private ForgeRegistries() {}

    /**
     * The wrapper keeps a reference to the class_7923 field's registry, so reads see whatever that
     * registry holds when they are made.
     */
    public static final IForgeRegistry<class_1320> ATTRIBUTES =
        new IForgeRegistry<>(class_7923.field_41190);

    public static final class Keys {
        private Keys() {}
        /**
         * Built from an id alone with method_29180; no registry for this key is created in this
         * class.
         */
        public static final class_5321<class_2378<Codec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
            class_5321.method_29180(new class_2960("forge", "biome_modifier_serializers"));
    }

    public static final IForgeRegistry<class_1291> MOB_EFFECTS =
        new IForgeRegistry<>(class_7923.field_41174);

    public static final IForgeRegistry<class_3414> SOUND_EVENTS =
        new IForgeRegistry<>(class_7923.field_41172);

    /**
     * The explicit type arguments here are equivalent to the diamond used above.
     */
    public static final IForgeRegistry<class_2248> BLOCKS =
        new IForgeRegistry<class_2248>(class_7923.field_41175);

    public static final IForgeRegistry<class_1792> ITEMS =
        new IForgeRegistry<class_1792>(class_7923.field_41178);

    public static final IForgeRegistry<class_1299<?>> ENTITY_TYPES =
        new IForgeRegistry<class_1299<?>>(class_7923.field_41177);

    public static final IForgeRegistry<class_2396<?>> PARTICLE_TYPES =
        new IForgeRegistry<class_2396<?>>(class_7923.field_41180);

    public static final IForgeRegistry<class_2591<?>> BLOCK_ENTITY_TYPES =
        new IForgeRegistry<class_2591<?>>(class_7923.field_41181);
}

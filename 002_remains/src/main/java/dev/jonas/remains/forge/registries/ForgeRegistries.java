/*
 * Exposes five fixed registry views as static constants, each built once when the class
 * initializes, from the matching class_7923 field; callers such as DeferredRegister.create take
 * one to get its registry key.
 */
package dev.jonas.remains.forge.registries;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2396;
import net.minecraft.class_2591;
import net.minecraft.class_7923;

/** The vanilla registries as {@link IForgeRegistry} views. */
public final class ForgeRegistries {
    /**
     * Private constructor, since the class only holds constants.
     */
    private ForgeRegistries() {}

    /**
     * The IForgeRegistry constructor is package-private, and this works because both classes share
     * a package.
     */
    public static final IForgeRegistry<class_2248> BLOCKS = new IForgeRegistry<>(class_7923.field_41175);
    public static final IForgeRegistry<class_1792> ITEMS = new IForgeRegistry<>(class_7923.field_41178);
    public static final IForgeRegistry<class_1299<?>> ENTITY_TYPES = new IForgeRegistry<>(class_7923.field_41177);
    public static final IForgeRegistry<class_2396<?>> PARTICLE_TYPES = new IForgeRegistry<>(class_7923.field_41180);
    public static final IForgeRegistry<class_2591<?>> BLOCK_ENTITY_TYPES = new IForgeRegistry<>(class_7923.field_41181);
}

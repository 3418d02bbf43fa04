/*
 * Declares the mod's three world-generation feature types (corpse, scene and settlement) in a
 * deferred register under the namespace remains, each built by its no-argument constructor.
 */
package dev.jonas.remains.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RemainsFeatures {

    private RemainsFeatures() {
    }

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(Registries.FEATURE, "remains");

    public static final DeferredHolder<Feature<?>, CorpseFeature> CORPSE =
            FEATURES.register("corpse", CorpseFeature::new);

    public static final DeferredHolder<Feature<?>, SceneFeature> SCENE =
            FEATURES.register("scene", SceneFeature::new);

    public static final DeferredHolder<Feature<?>, SettlementFeature> SETTLEMENT =
            FEATURES.register("settlement", SettlementFeature::new);

    /**
     * Attaches the register to the given event bus; until this has run and registration has
     * happened, the holders above have no value.
     */
    public static void register(IEventBus bus) {
        FEATURES.register(bus);
    }
}

/*
 * Declares two world-generation feature types, the settlement and nether-spring features, in a
 * feature register under the opus namespace. Opus calls register during construction, which adds
 * old-namespace aliases and hands the register to the mod bus.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.world.SettlementFeature;
import dev.jonas.remains.opus.world.grand.NetherSprings;

import net.minecraft.class_3031;
import net.minecraft.class_7924;

/** Opus's world-generation features. */
public final class OpusFeatures {
    private OpusFeatures() {}

    public static final DeferredRegister<class_3031<?>> FEATURES
            = DeferredRegister.create(
            class_7924.field_41267, Opus.MODID);

    public static final DeferredHolder<class_3031<?>,
            SettlementFeature> SETTLEMENT
            = FEATURES.register("settlement", SettlementFeature::new);

    public static final DeferredHolder<class_3031<?>,
            NetherSprings> NETHER_SPRINGS
            = FEATURES.register("nether_springs", NetherSprings::new);

    /**
     * The alias comes first, so both features also resolve as remains_opus:settlement and
     * remains_opus:nether_springs.
     */
    static void register(IEventBus bus) {
        Opus.alias(FEATURES);
        FEATURES.register(bus);
    }
}

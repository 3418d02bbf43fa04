/*
 * Declares one Glow.Type registration per listed name in the "opus" namespace and collects them
 * all in the single PARTICLES register. Each public holder is built through glow while the class
 * initialises, and register then aliases the register through Opus and attaches it to the event
 * bus.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.vfx.Glow;

import net.minecraft.class_2396;
import net.minecraft.class_7924;

/** The particle types registered under the {@code opus} namespace, all of them {@link Glow.Type}. */
public final class OpusParticles {
    private OpusParticles() {}

    /**
     * PARTICLES must stay declared above the holders, because static fields initialise in text
     * order and glow reads PARTICLES; moving it below them would make every glow call hit a null
     * register.
     */
    public static final DeferredRegister<class_2396<?>> PARTICLES =
            DeferredRegister.create(class_7924.field_41210, "opus");

    public static final DeferredHolder<class_2396<?>, Glow.Type> EMBER = glow("ember");

    public static final DeferredHolder<class_2396<?>, Glow.Type> MOTE = glow("mote");

    public static final DeferredHolder<class_2396<?>, Glow.Type> SHARD = glow("shard");

    public static final DeferredHolder<class_2396<?>, Glow.Type> PETAL = glow("petal");

    public static final DeferredHolder<class_2396<?>, Glow.Type> RING = glow("ring");

    public static final DeferredHolder<class_2396<?>, Glow.Type> HEX = glow("hex");

    public static final DeferredHolder<class_2396<?>, Glow.Type> SLIT = glow("slit");

    public static final DeferredHolder<class_2396<?>, Glow.Type> SNORE = glow("snore");

    public static final DeferredHolder<class_2396<?>, Glow.Type> FLASH = glow("flash");

    /**
     * Glow.Type::new is handed over as a constructor reference, so no Glow.Type is built here; the
     * holder is what the rest of the code keeps.
     */
    private static DeferredHolder<class_2396<?>, Glow.Type> glow(String name) {
        return PARTICLES.register(name, Glow.Type::new);
    }

    static void register(IEventBus bus) {
        // The register is passed to Opus.alias before it is attached to the bus.
        Opus.alias(PARTICLES);
        PARTICLES.register(bus);
    }
}

/*
 * Registers the mod's particle types on one register that register attaches to the mod bus: a
 * plain fly particle, and eight glow particles built through the glow helper.
 */
package dev.jonas.remains;

import dev.jonas.remains.vfx.Glow;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RemainsParticles {

    private RemainsParticles() {}

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, RemainsMod.MODID);

    /**
     * The false argument leaves the client's normal particle limiting in force for flies.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> FLY =
            PARTICLES.register("fly", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, Glow.Type>
            EMBER = glow("ember"), MOTE  = glow("mote"),
            SHARD = glow("shard"), PETAL = glow("petal"),
            RING  = glow("ring"),  HEX   = glow("hex"),
            SLIT  = glow("slit"),  SNORE = glow("snore");

    /**
     * Glow.Type::new serves as the supplier, so each name gets its own Glow.Type instance, made
     * when the registry fires.
     */
    private static DeferredHolder<ParticleType<?>, Glow.Type> glow(String name) {
        return PARTICLES.register(name, Glow.Type::new);
    }

    static void register(IEventBus bus) {
        PARTICLES.register(bus);
    }
}

/*
 * Registers three data component types that can be attached to item stacks: the person a body was,
 * a name string and a position in a dimension. Each is persistent, so it is saved with the stack,
 * and network synchronized, so clients receive it. That is how CorpseItem's tooltip can read
 * PERSON and NAME on the client. register attaches the register to the mod bus.
 */
package dev.jonas.remains;

import com.mojang.serialization.Codec;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RemainsComponents {

    private RemainsComponents() {}

    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, RemainsMod.MODID);

    /** Who the body was. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Person>> PERSON = COMPONENTS.registerComponentType(
            "person", b -> b.persistent(Person.CODEC).networkSynchronized(Person.STREAM_CODEC));

    /** The body's name. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> NAME = COMPONENTS.registerComponentType(
            "name", b -> b.persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    /** A position in a dimension. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> TARGET = COMPONENTS.registerComponentType(
            "target", b -> b.persistent(GlobalPos.CODEC).networkSynchronized(GlobalPos.STREAM_CODEC));

    /**
     * RemainsMod calls this from its constructor, alongside the other registers.
     */
    static void register(IEventBus bus) {
        COMPONENTS.register(bus);
    }
}

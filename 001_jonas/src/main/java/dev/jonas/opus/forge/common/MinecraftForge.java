/*
 * Exposes the shared Bus.INSTANCE as the static EVENT_BUS field; the class cannot be instantiated.
 */
package dev.jonas.opus.forge.common;

import dev.jonas.opus.forge.Bus;
import dev.jonas.opus.forge.eventbus.api.IEventBus;

/** Minimal {@code net.minecraftforge.common.MinecraftForge} shim. */
public final class MinecraftForge {

    public static final IEventBus EVENT_BUS = Bus.INSTANCE;

    private MinecraftForge() {}
}

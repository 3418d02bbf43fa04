package dev.jonas.opus.neo.neoforge.common;

import dev.jonas.opus.neo.Bus;
import dev.jonas.opus.neo.bus.api.IEventBus;

/**
 * Opus's view of the {@code net.neoforged.neoforge.common.NeoForge} constant class.
 *
 * <p>{@code NeoForge.EVENT_BUS} is {@link Bus#INSTANCE}.
 */
public final class NeoForge {

    /**
     * The global event bus.
     */
    public static final IEventBus EVENT_BUS = Bus.INSTANCE;

    /**
     * Constants only. EVENT_BUS is the same object as Bus.INSTANCE, so both names refer to one
     * bus.
     */
    private NeoForge() {}
}

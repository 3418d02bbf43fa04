package dev.jonas.opus.forge.eventbus.api;

/** Ordering priority for {@link IEventBus} listeners. Forge API compatibility shim. */
public enum EventPriority {
    /**
     * Constants run from highest to lowest priority, so ordinal order follows that ranking.
     */
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}

package dev.jonas.opus.forge.eventbus.api;

import java.util.function.Consumer;

/**
 * Lightweight compatibility shim of Forge's {@code IEventBus}.
 */
public interface IEventBus {

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Registers the handlers of an object. */
    void register(Object target);

    /** Posts an event in place; returns {@code true} when it was cancelled. */
    boolean post(Event event);
}

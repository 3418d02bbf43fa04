/*
 * Contract for registering Event listeners and posting events; the addListener overloads
 * optionally add a priority, a skip-cancelled flag and an explicit event class.
 */
package dev.jonas.remains.forge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean skipCancelled, Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, boolean skipCancelled, Class<T> type, Consumer<T> listener);

    void register(Object target);

    /**
     * Mixins in this code cancel the action they guard when this returns true.
     */
    boolean post(Event event);
}

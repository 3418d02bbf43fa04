/*
 * Bus contract: listeners attach by handler alone, with a priority, or for an explicit event
 * class, and post returns an event of the posted type.
 */
package dev.jonas.opus.neo.bus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> handler);
    <T extends Event> void addListener(EventPriority priority, Consumer<T> handler);
    <T extends Event> void addListener(Class<T> type, Consumer<T> handler);
    void register(Object subscriber);
    <T extends Event> T post(T event);
}

/*
 * Contract for events that carry a canceled flag which can be set and read back.
 */
package dev.jonas.opus.neo.bus.api;

public interface ICancellableEvent {
    void setCanceled(boolean canceled);
    boolean isCanceled();
}

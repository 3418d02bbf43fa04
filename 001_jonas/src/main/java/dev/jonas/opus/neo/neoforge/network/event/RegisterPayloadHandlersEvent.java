package dev.jonas.opus.neo.neoforge.network.event;

import dev.jonas.opus.neo.bus.api.Event;
import dev.jonas.opus.neo.neoforge.network.registration.PayloadRegistrar;

/** Event whose handlers obtain a {@link PayloadRegistrar} to register their payload types. */
public class RegisterPayloadHandlersEvent extends Event {
    /**
     * Each call returns a new registrar, and the version string has no effect.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}

package dev.jonas.opus.neo.neoforge.network.handling;

/** Callback for a received payload together with its {@link IPayloadContext}. */
@FunctionalInterface
public interface IPayloadHandler<T> {
    /**
     * Called once per received payload, with a context built fresh for that payload.
     */
    void handle(T payload, IPayloadContext context);
}

package dev.jonas.opus.neo.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1657;

/** The per-packet context handed to an {@link IPayloadHandler}. */
public interface IPayloadContext {
    /** The player the packet came from. */
    class_1657 player();

    /** Runs the task on the server thread; the future completes once it has run. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}

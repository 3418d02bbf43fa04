package dev.jonas.remains.forge.network;

import dev.jonas.remains.forge.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Inbound-packet event shim. The packet handler gets a {@link Context} whose
 * {@link Context#enqueueWork} hands work to the context's executor.
 */
public class NetworkEvent extends Event {

    /** The per-packet context handlers read the sender off. */
    public static final class Context {
        private final NetworkDirection direction;
        @Nullable
        private final class_3222 sender;
        private final Consumer<Runnable> executor;

        /**
         * The sender is nullable, so handlers must check it before use.
         */
        public Context(NetworkDirection direction, @Nullable class_3222 sender, Consumer<Runnable> executor) {
            this.direction = direction;
            this.sender = sender;
            this.executor = executor;
        }

        /**
         * Enqueue {@code work} on the executor and return a future that completes once it
         * has run.
         */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            CompletableFuture<Void> f = new CompletableFuture<>();
            // The future completes only after work returns normally; if work throws, it never
            // completes.
            executor.accept(() -> {
                work.run();
                f.complete(null);
            });
            // Returned at once, possibly still incomplete, unless the executor runs the task
            // inline.
            return f;
        }

        @Nullable
        public class_3222 getSender() { return sender; }

        public NetworkDirection getDirection() { return direction; }

        /** No-op. */
        public void setPacketHandled(boolean handled) {
        }
    }
}

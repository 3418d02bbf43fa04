package dev.jonas.opus.forge.network;

import dev.jonas.opus.forge.eventbus.api.Event;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Packet context. {@code enqueueWork} hands the runnable to the executor supplied by the receiver.
 */
public class NetworkEvent extends Event {

    public static final class Context {
        private final NetworkDirection direction;
        @Nullable private final class_3222 sender;
        private final Consumer<Runnable> executor;

        /**
         * The executor decides where enqueued work runs; the server receiver passes the server's
         * execute. sender may be null, so callers of getSender must check it.
         */
        public Context(NetworkDirection direction, @Nullable class_3222 sender, Consumer<Runnable> executor) {
            this.direction = direction;
            this.sender = sender;
            this.executor = executor;
        }

        // The returned future completes once the work has run on the executor.
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // If work throws, complete is skipped, the future stays pending and the exception goes
            // to the executor.
            var f = new CompletableFuture<Void>();
            executor.accept(() -> {
                work.run();
                f.complete(null);
            });
            return f;
        }

        @Nullable
        public class_3222 getSender() { return sender; }

        public NetworkDirection getDirection() { return direction; }

        // No-op.
        public void setPacketHandled(boolean handled) {}
    }
}

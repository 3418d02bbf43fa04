package dev.jonas.opus.neo.neoforge.network.registration;

import dev.jonas.opus.neo.neoforge.network.handling.IPayloadContext;
import dev.jonas.opus.neo.neoforge.network.handling.IPayloadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Registers payload types and their handlers on fabric's C2S/S2C play channels. The version is
 *  ignored, as are {@code optional/versioned}. */
public final class PayloadRegistrar {
    /**
     * The version is dropped, so registrars made with different versions behave the same.
     */
    public PayloadRegistrar(String version) {}

    /** Client→server payload: registers the C2S type and a global server receiver that runs the handler. */
    public <T extends class_8710> PayloadRegistrar playToServer(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec,
                                                                IPayloadHandler<T> handler) {
        // Fabric's type registry rejects a type registered twice in one direction. A type can
        // therefore go through playToServer or playBidirectional only once.
        PayloadTypeRegistry.playC2S().register(type, codec);
        ServerPlayNetworking.registerGlobalReceiver(type, (payload, ctx) ->
                handler.handle(payload, new IPayloadContext() {
                    @Override
                    public class_1657 player() {
                        // The player whose connection delivered this packet.
                        return ctx.player();
                    }

                    @Override
                    public CompletableFuture<Void> enqueueWork(Runnable task) {
                        // The returned future comes from the server's executor and is passed on
                        // unchanged.
                        return ctx.server().method_20493(task);
                    }
                }));
        return this;
    }

    /** Server→client payload: registers the S2C type and records the handler in {@link #CLIENT}. */
    public <T extends class_8710> PayloadRegistrar playToClient(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec,
                                                                IPayloadHandler<T> handler) {
        PayloadTypeRegistry.playS2C().register(type, codec);
        // This only records the handler. Nothing receives these payloads until the client side
        // reads CLIENT.
        CLIENT.add(new ClientHandler<>(type, handler));
        return this;
    }

    /** Client-side handlers recorded as {@code (type, handler)} for the client side to hook up. */
    public static final List<ClientHandler<?>> CLIENT = new ArrayList<>();

    /**
     * Keeping type and handler under one T lets the client pair them without an unchecked cast.
     */
    public record ClientHandler<T extends class_8710>(class_8710.class_9154<T> type, IPayloadHandler<T> handler) {}

    /** Both directions: registers the C2S half and records the S2C handler in {@link #CLIENT}. */
    public <T extends class_8710> PayloadRegistrar playBidirectional(class_8710.class_9154<T> type, class_9139<? super class_9129, T> codec,
                                                                     IPayloadHandler<T> handler) {
        // The C2S registration runs first. If it throws, no client handler is recorded and no S2C
        // type is registered.
        playToServer(type, codec, handler);
        CLIENT.add(new ClientHandler<>(type, handler));
        PayloadTypeRegistry.playS2C().register(type, codec);
        return this;
    }

    /** No-op; returns this registrar. */
    public PayloadRegistrar optional() {
        return this;
    }

    /** No-op; the version is ignored. */
    public PayloadRegistrar versioned(String version) {
        return this;
    }
}

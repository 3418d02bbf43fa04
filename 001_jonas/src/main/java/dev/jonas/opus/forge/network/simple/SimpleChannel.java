/*
 * Maps message classes to numeric ids and codecs on one named channel. registerMessage fills both
 * lookup tables and installs the server receiver on first use. Outgoing objects pass through
 * encode, which writes the id byte and then the encoder's output. Incoming buffers pass through
 * receive, which reads that byte, decodes, and calls the handler. Sending to the server goes
 * through the static toServer hook, so this class never contacts a client connection itself.
 */
package dev.jonas.opus.forge.network.simple;

import dev.jonas.opus.forge.network.NetworkDirection;
import dev.jonas.opus.forge.network.NetworkEvent;
import dev.jonas.opus.forge.network.PacketDistributor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1255;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * A set of messages bound to one {@link class_2960}, each prefixed with a one-byte id. The server
 * receiver is registered on the first registerMessage.
 */
public final class SimpleChannel {
    private final class_2960 name;

    public record Message<M>(int id, Class<M> type, BiConsumer<M, class_2540> encoder,
                             Function<class_2540, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    /**
     * byId serves receive and byType serves encode. Registering an id or class that is already
     * present replaces the earlier entry in that map.
     */
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private boolean serverHooked;

    /** Hook that sends a payload to the server; the default throws when there is no client. */
    public static BiConsumer<class_2960, class_2540> toServer = (n, b) -> {
        throw new IllegalStateException("no client here");
    };

    /** Every channel, in creation order. */
    public static final List<SimpleChannel> ALL = new ArrayList<>();

    /** Hook for installing a channel's client-side receiver. */
    public static Consumer<SimpleChannel> clientReceiver;

    public SimpleChannel(class_2960 name) {
        this.name = name;
        // Each constructed channel is appended to ALL, including those made through
        // NetworkRegistry.
        ALL.add(this);
    }

    public class_2960 name() { return name; }

    @SuppressWarnings("unchecked")
    public <M> void registerMessage(int id, Class<M> type,
                                    BiConsumer<M, class_2540> encoder,
                                    Function<class_2540, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                                    Optional<NetworkDirection> direction) {
        // The direction argument is not read. Any registered message can be received by the server
        // receiver whatever direction is given.
        var m = new Message<>(id, type, encoder, decoder, handler);
        byId.put(id, m);
        byType.put(type, m);
        // The flag keeps registerGlobalReceiver from being called a second time for this channel's
        // name.
        if (!serverHooked) {
            serverHooked = true;
            // The context's executor is the server's class_1255 execute method, so enqueueWork
            // hands the work to it and completes the future after it runs.
            ServerPlayNetworking.registerGlobalReceiver(name, (server, player, networkHandler, buf, sender) ->
                    receive(buf, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player,
                            ((class_1255) (Object) server)::execute)));
        }
    }

    public <M> void registerMessage(int id, Class<M> type,
                                    BiConsumer<M, class_2540> encoder,
                                    Function<class_2540, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    /** Receive path: dispatch a buffer to its handler. Unknown ids are ignored. */
    @SuppressWarnings("unchecked")
    public void receive(class_2540 buf, NetworkEvent.Context ctx) {
        // The id is read as an unsigned byte, so only ids 0 to 255 round-trip. For example,
        // writeByte(300) is read back as 44.
        var m = (Message<Object>) byId.get((int) buf.readUnsignedByte());
        // On an unknown id, the rest of the buffer is left unread and no handler runs.
        if (m == null) return;
        var msg = m.decoder().apply(buf);
        m.handler().accept(msg, () -> ctx);
    }

    @SuppressWarnings("unchecked")
    private class_2540 encode(Object msg) {
        // The lookup uses the exact runtime class, so an instance of a subclass of a registered
        // type throws here.
        var m = (Message<Object>) byType.get(msg.getClass());
        if (m == null) throw new IllegalArgumentException("unknown message " + msg.getClass());
        var buf = PacketByteBufs.create();
        // The id byte has to come first because receive reads it before decoding.
        buf.writeByte(m.id());
        m.encoder().accept(msg, buf);
        return buf;
    }

    public void sendToServer(Object msg) {
        toServer.accept(name, encode(msg));
    }

    public void send(PacketDistributor.PacketTarget target, Object msg) {
        // A server-bound target never touches its player supplier.
        if (target.toServer()) {
            sendToServer(msg);
            return;
        }
        // encode runs once per recipient, so each player gets its own buffer. An empty collection
        // sends nothing.
        for (var p : target.players().get()) {
            ServerPlayNetworking.send(p, name, encode(msg));
        }
    }

    public void sendTo(Object msg, class_3222 player) {
        ServerPlayNetworking.send(player, name, encode(msg));
    }
}

package dev.jonas.remains.forge.network.simple;

import dev.jonas.remains.forge.network.NetworkDirection;
import dev.jonas.remains.forge.network.NetworkEvent;
import dev.jonas.remains.forge.network.PacketDistributor;

import java.util.ArrayList;
import java.util.Collection;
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
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Drop-in for {@code SimpleChannel}: an id-keyed message registry with an
 * explicit encoder/decoder per message, dispatching to {@code Supplier<Context>}
 * handlers. {@link #sendToServer} goes through the client hook; the first
 * registered message hooks a server-side receiver for this channel.
 */
public final class SimpleChannel {
    private final class_2960 name;

    public record Message<M>(int id, Class<M> type, BiConsumer<M, class_2540> encoder,
                             Function<class_2540, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private boolean serverHooked;

    /** How to send a buffer on a channel to the server; replaced on the client side. */
    public static BiConsumer<class_2960, class_2540> toServer = (n, b) -> {
        // Stays in place until the client side installs its own sender.
        throw new IllegalStateException("no client here");
    };

    /** All channels created so far. */
    public static final List<SimpleChannel> ALL = new java.util.ArrayList<>();
    public static java.util.function.Consumer<SimpleChannel> clientReceiver;

    public SimpleChannel(class_2960 name) {
        this.name = name;
        // Every channel is added in construction order and never removed.
        ALL.add(this);
    }

    public class_2960 name() { return name; }

    public <M> void registerMessage(int id, Class<M> type,
            BiConsumer<M, class_2540> encoder, Function<class_2540, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        Message<M> m = new Message<>(id, type, encoder, decoder, handler);
        // Registering an id or a type a second time replaces the earlier message for it.
        byId.put(id, m);
        byType.put(type, m);
        // Only the first registration hooks the receiver. It reads byId when each packet arrives,
        // so messages registered later are still dispatched.
        if (!serverHooked) {                       // first message registers the server-side receiver
            serverHooked = true;
            ServerPlayNetworking.registerGlobalReceiver(name,
                (server, player, h, buf, s) -> receive(buf,
                    new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player,
                        server::execute)));
        }
    }

    public <M> void registerMessage(int id, Class<M> type,
            BiConsumer<M, class_2540> encoder, Function<class_2540, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    /** Run by the receiving sides: decode the id-prefixed buffer and dispatch. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void receive(class_2540 buf, NetworkEvent.Context ctx) {
        // The id is read back as a signed byte, so only ids in -128..127 round-trip. An unknown id
        // drops the whole packet and leaves the rest of the buffer unread.
        Message<Object> m = (Message<Object>) byId.get((int) buf.readByte());
        if (m == null) return;
        Object msg = m.decoder().apply(buf);
        // The handler's supplier returns the same context on every call.
        m.handler().accept(msg, () -> ctx);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class_2540 encode(Object msg) {
        // The lookup uses the exact runtime class, so a subclass of a registered type is rejected.
        Message<Object> m = (Message<Object>) byType.get(msg.getClass());
        if (m == null) throw new IllegalArgumentException("unknown message " + msg.getClass());
        class_2540 buf = PacketByteBufs.create();
        // The id prefix must come before the payload because receive reads it first.
        buf.writeByte(m.id());
        m.encoder().accept(msg, buf);
        return buf;
    }

    /** Client → server. */
    public void sendToServer(Object msg) {
        toServer.accept(name, encode(msg));
    }

    /** Server → client(s) per the distributor target. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void send(PacketDistributor.PacketTarget target, Object msg) {
        // A server-bound target goes through the client hook, so on a server this throws with the
        // default hook.
        if (target.toServer()) { sendToServer(msg); return; }
        // The message is encoded again for each player, so every send gets its own buffer.
        for (class_3222 p : (Collection<class_3222>) (Collection) target.players().get()) {
            ServerPlayNetworking.send(p, name, encode(msg));
        }
    }

    /** Point-to-point server → one player. */
    public void sendTo(Object msg, class_3222 player) {
        ServerPlayNetworking.send(player, name, encode(msg));
    }
}

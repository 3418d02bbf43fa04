// Stand-in for the connection between the integrated server and the client, both in this process: payloads are
// encoded with their registered codec when sent, queued, and decoded and handled at the end of the server's next
// tick, at the start of the client's (before it ticks its level, as the game's client takes its packets), or when
// deliver() is called (the server's also before each typed console line).
package net.fabricmc.fabric.impl.networking;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class Transport {
	private Transport() {}

	private static volatile class_3222 player;
	private static final Queue<Runnable> TO_CLIENT = new ConcurrentLinkedQueue<>();
	private static final Queue<Runnable> TO_SERVER = new ConcurrentLinkedQueue<>();

	/** The client is connected as this server player (ServerPlayConnectionEvents.JOIN does it; null disconnects
	 *  and drops what is queued). */
	public static void connect(class_3222 serverPlayer) {
		player = serverPlayer;
		if (serverPlayer == null) { TO_CLIENT.clear(); TO_SERVER.clear(); }
	}

	public static class_3222 player() { return player; }


	static {
		ServerTickEvents.END_SERVER_TICK.register(s -> drain(TO_SERVER));
		ClientTickEvents.START_CLIENT_TICK.register(c -> drain(TO_CLIENT));
	}

	/** Handles every queued payload, the server's first; returns how many were handled. */
	public static int deliver() {
		return drain(TO_SERVER) + drain(TO_CLIENT);
	}

	/** Handles the payloads the client has sent so far, as the server reads its connection in order; returns how many. */
	public static int deliverToServer() { return drain(TO_SERVER); }

	private static int drain(Queue<Runnable> queue) {
		int n = 0;
		for (Runnable r; (r = queue.poll()) != null; n++) r.run();
		return n;
	}

	public static void toClient(class_3222 to, class_8710 payload) {
		class_9129 buf = encode(PayloadTypeRegistry.playS2C(), payload, to.method_56673());
		// Only the connected player has a client; payloads for other (fake) players go nowhere.
		if (to != player) return;
		TO_CLIENT.add(() -> receiveOnClient(payload.method_56479(), buf));
	}

	/** One of the game's own packets for the client (not a payload): handled in order with the payloads sent to it. */
	public static void toClient(Runnable packet) { if (player != null) TO_CLIENT.add(packet); }

	public static void toServer(class_8710 payload) {
		class_3222 from = player;
		if (from == null) throw new IllegalStateException("the client is not connected to a server");
		class_9129 buf = encode(PayloadTypeRegistry.playC2S(), payload, from.method_56673());
		TO_SERVER.add(() -> receiveOnServer(payload.method_56479(), buf, from));
	}

	@SuppressWarnings("unchecked")
	private static <T extends class_8710> class_9129 encode(PayloadTypeRegistry<class_9129> registry, class_8710 payload, class_5455 registries) {
		class_8710.class_9154<T> type = (class_8710.class_9154<T>) payload.method_56479();
		class_9139<? super class_9129, T> codec = registry.get(type);
		if (codec == null) throw new IllegalArgumentException("payload type " + type + " is not registered for this direction");
		class_9129 buf = new class_9129(Unpooled.buffer(), registries);
		codec.encode(buf, (T) payload);
		return buf;
	}

	private static <T extends class_8710> void receiveOnClient(class_8710.class_9154<T> type, class_9129 buf) {
		T payload = PayloadTypeRegistry.playS2C().get(type).decode(buf);
		ClientPlayNetworking.PlayPayloadHandler<T> h = ClientPlayNetworking.receiver(type);
		if (h == null) { System.err.println("[network] no client receiver for " + type); return; }
		h.receive(payload, new ClientPlayNetworking.Context() {
			public class_310 client() { return class_310.method_1551(); }
			public class_746 player() { return class_310.method_1551().field_1724; }
			public net.fabricmc.fabric.api.networking.v1.PacketSender responseSender() { return ClientPlayNetworking::send; }
		});
	}

	private static <T extends class_8710> void receiveOnServer(class_8710.class_9154<T> type, class_9129 buf, class_3222 from) {
		T payload = PayloadTypeRegistry.playC2S().get(type).decode(buf);
		ServerPlayNetworking.PlayPayloadHandler<T> h = ServerPlayNetworking.receiver(type);
		if (h == null) { System.err.println("[network] no server receiver for " + type); return; }
		h.receive(payload, new ServerPlayNetworking.Context() {
			public MinecraftServer server() { return from.method_5682(); }
			public class_3222 player() { return from; }
			public net.fabricmc.fabric.api.networking.v1.PacketSender responseSender() { return p -> ServerPlayNetworking.send(from, p); }
		});
	}
}

/*
 * Base event for a client player's login and logout, holding the player and connection as final
 * fields set once by the constructor. Both may be null. LoggingIn and LoggingOut add no data of
 * their own, so handlers tell the two apart only by subclass.
 */
package dev.jonas.remains.forge.client.event;

import dev.jonas.remains.forge.eventbus.api.Event;

import net.minecraft.class_2535;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

public abstract class ClientPlayerNetworkEvent extends Event {

	@Nullable
	private final class_746 player;

	@Nullable
	private final class_2535 connection;

	protected ClientPlayerNetworkEvent(@Nullable class_746 player, @Nullable class_2535 connection) {
		this.player = player;
		this.connection = connection;
	}

	@Nullable
	public class_746 getPlayer() {
		return player;
	}

	@Nullable
	public class_2535 getConnection() {
		return connection;
	}

	/**
	 * Its parameters carry no nullable marks, but the values go to the same nullable fields
	 * unchanged.
	 */
	public static class LoggingIn extends ClientPlayerNetworkEvent {
		public LoggingIn(class_746 player, class_2535 connection) {
			super(player, connection);
		}
	}

	public static class LoggingOut extends ClientPlayerNetworkEvent {
		public LoggingOut(@Nullable class_746 player, @Nullable class_2535 connection) {
			super(player, connection);
		}
	}
}

package dev.jonas.opus.neo.neoforge.client.event;

import dev.jonas.opus.neo.bus.api.Event;

import net.minecraft.class_2535;
import net.minecraft.class_746;

import org.jetbrains.annotations.Nullable;

/**
 * A local client connection entering or tearing down. These mirror
 * {@code neoforge.client.event.ClientPlayerNetworkEvent.LoggingIn}/{@code .LoggingOut}.
 */
public abstract class ClientPlayerNetworkEvent extends Event {

	/**
	 * LoggingIn passes these without null checks, so only LoggingOut is documented as possibly
	 * null.
	 */
	@Nullable private final class_746 player;
	@Nullable private final class_2535 connection;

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

	/** Fired when the client joins. */
	public static class LoggingIn extends ClientPlayerNetworkEvent {
		public LoggingIn(class_746 player, class_2535 connection) {
			super(player, connection);
		}
	}

	/** Fired when the client disconnects. {@code getPlayer()} and {@code getConnection()} may be
	 *  null. */
	public static class LoggingOut extends ClientPlayerNetworkEvent {
		/**
		 * Handlers must null-check both getters before use, since either argument may be null
		 * here.
		 */
		public LoggingOut(@Nullable class_746 player, @Nullable class_2535 connection) {
			super(player, connection);
		}
	}
}

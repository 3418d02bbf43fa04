package dev.jonas.opus.neo.neoforge.client.event;

import dev.jonas.opus.neo.bus.api.CancellableEvent;

import net.minecraft.class_2561;

/** Client chat-receive hook for player and system messages. Cancellable. */
public class ClientChatReceivedEvent extends CancellableEvent {

	private final class_2561 message;
	/**
	 * True for system messages, false for player chat; one event class covers both.
	 */
	private final boolean system;
	/** True for a system message shown on the action bar. */
	private final boolean overlay;

	public ClientChatReceivedEvent(class_2561 message, boolean system, boolean overlay) {
		this.message = message;
		this.system = system;
		this.overlay = overlay;
	}

	public class_2561 getMessage() {
		return message;
	}

	public boolean isSystem() {
		return system;
	}

	public boolean isOverlay() {
		return overlay;
	}
}

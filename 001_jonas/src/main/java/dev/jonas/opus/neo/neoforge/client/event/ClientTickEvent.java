package dev.jonas.opus.neo.neoforge.client.event;

import dev.jonas.opus.neo.bus.api.Event;

/** Client-tick hooks with a pre- and a post-tick variant. */
public abstract class ClientTickEvent extends Event {

	/** Fired before the client tick. */
	public static class Pre extends ClientTickEvent {
	}

	/** Fired after the client tick. */
	public static class Post extends ClientTickEvent {
	}
}

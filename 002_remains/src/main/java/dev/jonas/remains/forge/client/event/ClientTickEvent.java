/*
 * Empty Pre and Post subclasses mark the two tick phases and carry no data.
 */
package dev.jonas.remains.forge.client.event;

import dev.jonas.remains.forge.eventbus.api.Event;

public abstract class ClientTickEvent extends Event {

	public static class Pre extends ClientTickEvent {
	}

	public static class Post extends ClientTickEvent {
	}
}

/*
 * Event pairing a player with an input object, both fixed at construction. getEntity returns the
 * player, and getInput returns the same input instance that was handed in, not a copy.
 */
package dev.jonas.remains.forge.client.event;

import dev.jonas.remains.forge.eventbus.api.Event;

import net.minecraft.class_1657;
import net.minecraft.class_744;

public class MovementInputUpdateEvent extends Event {

	private final class_1657 player;

	private final class_744 input;

	public MovementInputUpdateEvent(class_1657 player, class_744 input) {
		this.player = player;
		this.input = input;
	}

	public class_1657 getEntity() {
		return player;
	}

	public class_744 getInput() {
		return input;
	}
}

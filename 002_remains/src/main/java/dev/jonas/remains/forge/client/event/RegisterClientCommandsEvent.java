/*
 * Event that hands command registrars a Brigadier dispatcher and a build context. getDispatcher
 * returns the exact dispatcher passed to the constructor, so commands that handlers add are seen
 * by whoever fired the event.
 */
package dev.jonas.remains.forge.client.event;

import com.mojang.brigadier.CommandDispatcher;

import dev.jonas.remains.forge.eventbus.api.Event;

import net.minecraft.class_2168;
import net.minecraft.class_7157;

public class RegisterClientCommandsEvent extends Event {

	private final CommandDispatcher<class_2168> dispatcher;

	private final class_7157 context;

	public RegisterClientCommandsEvent(CommandDispatcher<class_2168> dispatcher, class_7157 context) {
		this.dispatcher = dispatcher;
		this.context = context;
	}

	public CommandDispatcher<class_2168> getDispatcher() {
		return dispatcher;
	}

	/**
	 * Returns the second constructor argument, stored in the field context.
	 */
	public class_7157 getBuildContext() {
		return context;
	}
}

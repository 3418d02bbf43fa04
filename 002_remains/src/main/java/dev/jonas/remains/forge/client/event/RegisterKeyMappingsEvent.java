/*
 * Event whose register method passes each key mapping straight to Fabric's KeyBindingHelper, so it
 * is registered during that call.
 */
package dev.jonas.remains.forge.client.event;

import dev.jonas.remains.forge.eventbus.api.Event;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;

public class RegisterKeyMappingsEvent extends Event {

	public void register(class_304 key) {
		KeyBindingHelper.registerKeyBinding(key);
	}
}

package dev.jonas.opus.neo.neoforge.client.event;

import dev.jonas.opus.neo.bus.api.Event;
import dev.jonas.opus.neo.client.LegacyTints;

import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_1935;
import net.minecraft.class_2248;
import net.minecraft.class_322;

/** Colour-handler registration grouped under one namespace, as NeoForge's
 *  {@code RegisterColorHandlersEvent.Item} / {@code .Block}. */
public abstract class RegisterColorHandlersEvent extends Event {

	/** NeoForge's {@code RegisterColorHandlersEvent.Item}: maps each item to an {@code ItemColor}
	 *  in {@link LegacyTints#BY_ITEM}. */
	public static class Item extends RegisterColorHandlersEvent {

		public void register(LegacyTints.ItemColor color, class_1935... items) {
			// Keyed by method_8389() of each entry, so two entries with the same key overwrite
			// each other and the last registration wins.
			for (class_1935 i : items) LegacyTints.BY_ITEM.put(i.method_8389(), color);
		}
	}

	/** NeoForge's {@code RegisterColorHandlersEvent.Block}: maps each block to a {@code BlockColor}. */
	public static class Block extends RegisterColorHandlersEvent {

		public void register(class_322 color, class_2248... blocks) {
			// Unlike Item, blocks go to fabric's ColorProviderRegistry rather than LegacyTints.
			ColorProviderRegistry.BLOCK.register(color, blocks);
		}
	}
}

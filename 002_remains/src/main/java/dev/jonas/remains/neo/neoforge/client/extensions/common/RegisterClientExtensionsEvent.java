package dev.jonas.remains.neo.neoforge.client.extensions.common;

import dev.jonas.opus.neo.bus.api.Event;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1935;

/**
 * Fabric-side replacement for NeoForge's {@code RegisterClientExtensionsEvent}.
 *
 * <p>Registers a {@link BuiltinItemRendererRegistry} renderer per item that
 * delegates to {@link IClientItemExtensions#getCustomRenderer()}.
 */
public class RegisterClientExtensionsEvent extends Event {
	/**
	 * Registers {@code ext}'s custom renderer against each item.
	 *
	 * @param ext   the client extensions carrying a custom renderer
	 * @param items the items to attach the renderer to
	 */
	public void registerItem(IClientItemExtensions ext, class_1935... items) {
		// An empty items array registers nothing.
		for (class_1935 item : items) {
			IClientItemExtensions.BY_ITEM.put(item.method_8389(), ext);
			// getCustomRenderer is called on every render, not once at registration. A renderer
			// that changes later is picked up, and a null result fails only when the item is
			// drawn.
			BuiltinItemRendererRegistry.INSTANCE.register(item,
				(stack, mode, matrices, vertexConsumers, light, overlay) ->
					ext.getCustomRenderer().method_3166(stack, mode, matrices, vertexConsumers, light, overlay));
		}
	}
}

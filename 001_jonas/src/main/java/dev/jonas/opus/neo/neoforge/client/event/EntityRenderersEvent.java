package dev.jonas.opus.neo.neoforge.client.event;

import dev.jonas.opus.neo.bus.api.Event;

import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_11954;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_5599;
import net.minecraft.class_5601;
import net.minecraft.class_5607;
import net.minecraft.class_5614;
import net.minecraft.class_5616;
import net.minecraft.class_5617;
import net.minecraft.class_922;

import org.jetbrains.annotations.Nullable;

/** Entity-renderer registration grouped under one namespace, as NeoForge's
 *  {@code EntityRenderersEvent.*}. Renderers and layer definitions go through Fabric's static
 *  {@code EntityRendererRegistry} / {@code EntityModelLayerRegistry}. */
public abstract class EntityRenderersEvent extends Event {

	/** NeoForge's {@code EntityRenderersEvent.RegisterRenderers}: registers entity and block-entity
	 *  renderer factories. */
	public static class RegisterRenderers extends EntityRenderersEvent {

		public <T extends class_1297> void registerEntityRenderer(
				class_1299<? extends T> type, class_5617<T> provider) {
			// Goes straight to fabric's static registry. The event keeps no state, so registration
			// takes effect at this call.
			EntityRendererRegistry.register(type, provider);
		}

		/** Registers a block-entity renderer factory through the static vanilla registry. */
		public <T extends class_2586, S extends class_11954> void registerBlockEntityRenderer(
				class_2591<? extends T> type, class_5614<T, S> provider) {
			// Also static: the event keeps no list of its own, and the registry holds the factory
			// directly.
			class_5616.method_32144(type, provider);
		}
	}

	/** NeoForge's {@code EntityRenderersEvent.AddLayers}: hands over one renderer with its entity
	 *  type and factory context. */
	public static class AddLayers extends EntityRenderersEvent {
		private final class_1299<?> type;
		private final class_922<?, ?, ?> renderer;
		private final class_5617.class_5618 context;

		public AddLayers(class_1299<?> type, class_922<?, ?, ?> renderer, class_5617.class_5618 context) {
			this.type = type;
			this.renderer = renderer;
			this.context = context;
		}

		/** The entity types rendered here — always just the one type. */
		public java.util.Set<class_1299<?>> getEntityTypes() {
			// Set.of gives an immutable one-element set and throws on null, so type must be
			// non-null.
			return java.util.Set.of(type);
		}

		/** The carried renderer, unchecked-cast to the caller's type; the argument is ignored. */
		@SuppressWarnings("unchecked")
		@Nullable
		public <R> R getRenderer(class_1299<?> type) {
			// The same renderer comes back for any type argument. A wrong R only fails with
			// ClassCastException where the caller uses the result.
			return (R) renderer;
		}

		public class_5599 getEntityModels() {
			// Read from the same context that getContext returns.
			return context.method_32170();
		}

		/** The full renderer-factory context. */
		public class_5617.class_5618 getContext() {
			return context;
		}
	}

	/** NeoForge's {@code EntityRenderersEvent.RegisterLayerDefinitions}: registers a layer model for
	 *  a {@code class_5601} ref. */
	public static class RegisterLayerDefinitions extends EntityRenderersEvent {

		public void registerLayerDefinition(class_5601 layer, Supplier<class_5607> supplier) {
			// supplier::get adapts the Supplier to fabric's provider interface; the supplier is
			// not invoked here.
			EntityModelLayerRegistry.registerModelLayer(layer, supplier::get);
		}
	}
}

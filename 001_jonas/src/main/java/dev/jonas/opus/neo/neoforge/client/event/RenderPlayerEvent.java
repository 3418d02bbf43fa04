package dev.jonas.opus.neo.neoforge.client.event;

import dev.jonas.opus.neo.bus.api.CancellableEvent;
import dev.jonas.opus.neo.client.legacy.PlayerModel;

import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

/**
 * 3D player render (the {@code RenderPlayerEvent} analogue). Cancellable.
 *
 * <p>{@link #getRenderer()} returns one shared {@link Renderer} whose model is a lazily baked
 * {@link PlayerModel#baked()}; {@link #forget()} drops it so the next request bakes it anew.
 */
public abstract class RenderPlayerEvent extends CancellableEvent {
	/** Baked on demand the first time it is requested after a {@link #forget}. */
	private static PlayerModel<class_742> model;
	/** Mirrors {@code RenderPlayerEvent.getRenderer()}: hands out the shared baked model. */
	public static final class Renderer {
		public PlayerModel<class_742> getModel() {
			// The first call after startup or after forget() bakes a new model; later calls return
			// the same instance until forget() clears it.
			if (model == null) model = PlayerModel.baked();
			return model;
		}
	}
	/**
	 * One Renderer shared by every event. It holds no state of its own and reads the static model
	 * field.
	 */
	private static final Renderer RENDERER = new Renderer();

	/** Drop the baked model so it re-bakes on the next request. */
	public static void forget() { model = null; }

	private final class_1657 player;
	private final float partialTick;
	private final class_4587 poseStack;
	private final class_4597 buffers;
	private final int light;

	protected RenderPlayerEvent(class_1657 player, float partialTick, class_4587 poseStack,
			class_4597 buffers, int light) {
		this.player = player;
		this.partialTick = partialTick;
		this.poseStack = poseStack;
		this.buffers = buffers;
		this.light = light;
	}

	public class_1657 getEntity() {
		return player;
	}

	/**
	 * The same RENDERER is returned for Pre and Post and for every player, so getModel() is never
	 * per player.
	 */
	public Renderer getRenderer() {
		return RENDERER;
	}

	public float getPartialTick() {
		return partialTick;
	}

	public class_4587 getPoseStack() {
		return poseStack;
	}

	public class_4597 getMultiBufferSource() {
		return buffers;
	}

	public int getPackedLight() {
		return light;
	}

	public static class Pre extends RenderPlayerEvent {
		public Pre(class_1657 p, float t, class_4587 s, class_4597 b, int l) {
			super(p, t, s, b, l);
		}
	}

	public static class Post extends RenderPlayerEvent {
		public Post(class_1657 p, float t, class_4587 s, class_4597 b, int l) {
			super(p, t, s, b, l);
		}
	}
}

/*
 * Event describing one player's render call. It carries the same six values as the living-entity
 * event but uses fixed player and renderer types instead of generics. Each value is a final field
 * set once by the protected constructor and returned unchanged by its getter, and getEntity
 * returns the player. Pre and Post differ only in type, so handlers choose the render phase by
 * subclass.
 */
package dev.jonas.remains.forge.client.event;

import dev.jonas.remains.forge.eventbus.api.Event;

import net.minecraft.class_1007;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public abstract class RenderPlayerEvent extends Event {

	private final class_1657 player;
	private final class_1007 renderer;
	private final float partialTick;
	private final class_4587 poseStack;
	private final class_4597 buffers;
	/**
	 * The raw packed light int, passed through without unpacking or checks.
	 */
	private final int light;

	protected RenderPlayerEvent(class_1657 player, class_1007 renderer, float partialTick, class_4587 poseStack, class_4597 buffers, int light) {
		this.player = player;
		this.renderer = renderer;
		this.partialTick = partialTick;
		this.poseStack = poseStack;
		this.buffers = buffers;
		this.light = light;
	}

	public class_1657 getEntity() {
		return player;
	}

	public class_1007 getRenderer() {
		return renderer;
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
		public Pre(class_1657 player, class_1007 renderer, float partialTick, class_4587 poseStack, class_4597 buffers, int light) {
			super(player, renderer, partialTick, poseStack, buffers, light);
		}
	}

	public static class Post extends RenderPlayerEvent {
		public Post(class_1657 player, class_1007 renderer, float partialTick, class_4587 poseStack, class_4597 buffers, int light) {
			super(player, renderer, partialTick, poseStack, buffers, light);
		}
	}
}

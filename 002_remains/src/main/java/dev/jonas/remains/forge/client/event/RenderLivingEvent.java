/*
 * Event describing one living entity's render call: the entity, its renderer, the partial tick,
 * pose stack, buffer source and packed light. Each is a final field set once by the protected
 * constructor and returned unchanged by its getter. The generics bind the renderer to entity type
 * T and model type M, so getRenderer yields a renderer already typed for the entity from
 * getEntity, with no casts needed. Pre and Post add nothing but their type, so handlers pick the
 * phase by subclass.
 */
package dev.jonas.remains.forge.client.event;

import dev.jonas.remains.forge.eventbus.api.Event;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_922;

public abstract class RenderLivingEvent<T extends class_1309, M extends class_583<T>> extends Event {

    private final T entity;
    private final class_922<T, M> renderer;
    /**
     * Stored exactly as passed, with no range check.
     */
    private final float partialTick;
    private final class_4587 poseStack;
    private final class_4597 buffers;
    /**
     * Kept as the raw packed int. getPackedLight returns it without unpacking.
     */
    private final int light;

    protected RenderLivingEvent(T entity,
                                class_922<T, M> renderer,
                                float partialTick,
                                class_4587 poseStack,
                                class_4597 buffers,
                                int light) {
        this.entity = entity;
        this.renderer = renderer;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.buffers = buffers;
        this.light = light;
    }

    public T getEntity() {
        return entity;
    }

    public class_922<T, M> getRenderer() {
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

    public static class Pre<T extends class_1309, M extends class_583<T>> extends RenderLivingEvent<T, M> {
        public Pre(T entity, class_922<T, M> renderer, float partialTick, class_4587 poseStack, class_4597 buffers, int light) {
            super(entity, renderer, partialTick, poseStack, buffers, light);
        }
    }

    public static class Post<T extends class_1309, M extends class_583<T>> extends RenderLivingEvent<T, M> {
        public Post(T entity, class_922<T, M> renderer, float partialTick, class_4587 poseStack, class_4597 buffers, int light) {
            super(entity, renderer, partialTick, poseStack, buffers, light);
        }
    }
}

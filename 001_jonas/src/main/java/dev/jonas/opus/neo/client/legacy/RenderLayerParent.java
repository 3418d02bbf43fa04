package dev.jonas.opus.neo.client.legacy;

import net.minecraft.class_1297;
import net.minecraft.class_2960;

/**
 * The object layers ask for their model and base texture, so the layers can read
 * {@code getModel()} / {@code getTextureLocation(entity)} directly.
 */
public interface RenderLayerParent<T extends class_1297, M extends EntityModel<T>> {
    /**
     * getParentModel reads this on every call.
     */
    M getModel();

    class_2960 getTextureLocation(T entity);
}

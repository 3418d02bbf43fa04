package dev.jonas.opus.neo.client.legacy;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * A legacy-style render layer: it reads its model and base texture from its {@link RenderLayerParent} and
 * renders with the {@code (poseStack, buffer, light, entity, limbSwing, limbSwingAmount, partialTick,
 * ageInTicks, netHeadYaw, headPitch)} signature.
 *
 * <p>{@code renderType} takes a {@link class_2960} texture location and resolves the render type from it.
 */
public abstract class RenderLayer<T extends class_1297, M extends EntityModel<T>> {
    /**
     * Nothing is cached here. The model and texture are asked of the parent on every call.
     */
    private final RenderLayerParent<T, M> parent;

    public RenderLayer(RenderLayerParent<T, M> parent) {
        this.parent = parent;
    }

    public M getParentModel() {
        return parent.getModel();
    }

    protected class_2960 getTextureLocation(T entity) {
        return parent.getTextureLocation(entity);
    }

    public abstract void render(class_4587 pose, class_4597 buffers, int light, T entity, float limbSwing,
                                float limbAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);

    /**
     * The render type comes from the model's renderType for this texture, and the overlay is
     * computed with a fixed 0.0F. The color is passed through unchanged.
     */
    protected static <T extends class_1309> void renderColoredCutoutModel(EntityModel<T> model, class_2960 texture,
                                                                          class_4587 pose, class_4597 buffers, int light, T entity, int color) {
        model.renderToBuffer(pose, buffers.method_73477(model.renderType(texture)), light,
                LivingEntityRenderer.getOverlayCoords(entity, 0.0F), color);
    }

    /**
     * partialTick comes after headPitch here, unlike render(), so check argument order when
     * forwarding.
     */
    protected static <T extends class_1309> void coloredCutoutModelCopyLayerRender(EntityModel<T> parentModel, EntityModel<T> model,
                                                                                   class_2960 texture, class_4587 pose, class_4597 buffers, int light, T entity,
                                                                                   float limbSwing, float limbAmount, float ageInTicks, float netHeadYaw, float headPitch, float partialTick, int color) {
        // This returns before copying anything, so when method_5767 is true, `model` keeps its
        // previous pose and nothing is drawn.
        if (entity.method_5767())
            return;
        // The order matters: copy from the parent, then prepare, then setupAnim, then draw. Each
        // step builds on the pose left by the one before.
        parentModel.copyPropertiesTo(model);
        model.prepareMobModel(entity, limbSwing, limbAmount, partialTick);
        model.setupAnim(entity, limbSwing, limbAmount, ageInTicks, netHeadYaw, headPitch);
        renderColoredCutoutModel(model, texture, pose, buffers, light, entity, color);
    }
}

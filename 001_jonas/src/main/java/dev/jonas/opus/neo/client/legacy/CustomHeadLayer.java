/*
 * render layer that draws the head-slot stack as an item attached to the parent humanoid's head
 * part. Empty stacks are skipped, as are stacks whose equippable component names the head slot and
 * carries an asset id; everything else goes through ItemDraw.renderStatic with display context
 * field_4316.
 */
package dev.jonas.opus.neo.client.legacy;

import dev.jonas.opus.neo.client.ItemDraw;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_9334;

/*
    draws the item in the head slot on the wearer's head.
*/
public class CustomHeadLayer<T extends class_1309, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    public CustomHeadLayer(RenderLayerParent<T, M> parent, Object models, Object itemInHandRenderer) {
        super(parent);
    }

    @Override
    public void render(class_4587 matrixStack, class_4597 vertexConsumerProvider, int light, T entity, float limbSwing,
            float limbAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        class_1799 stack = entity.method_6118(class_1304.field_6169);
        if (stack.method_7960())
            return;
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        // all three must hold to skip; e.g. a head-slot item with an equippable component but no
        // asset id is still drawn here.
        if (equippable != null && equippable.comp_3174() == class_1304.field_6169 && equippable.comp_3176().isPresent())
            return; // an equippable head already draws itself
        matrixStack.method_22903();
        ((HumanoidModel<?>) this.getParentModel()).getHead().method_22703(matrixStack);
        // the offsets from here on are relative to the head part applied above: -0.25 on Y, a 180
        // degree turn, then a 0.625 scale with Y and Z flipped.
        matrixStack.method_46416(0.0f, -0.25f, 0.0f);
        matrixStack.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
        matrixStack.method_22905(0.625f, -0.625f, -0.625f);
        ItemDraw.renderStatic(stack, class_811.field_4316, light, class_4608.field_21444,
                matrixStack, vertexConsumerProvider,
                entity.method_73183(), entity.method_5628());
        matrixStack.method_22909();
    }
}

/*
 * Draws the entity's two held stacks at the parent HumanoidModel's hands. render decides which
 * stack goes to which arm from the entity's method_6068 side. renderArmWithItem then moves the
 * pose stack onto that arm, turns and offsets it, and hands the stack to ItemDraw.renderStatic.
 */
package dev.jonas.opus.neo.client.legacy;

import dev.jonas.opus.neo.client.ItemDraw;

import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;
import net.minecraft.class_811;

/** Minimal held-item layer: renders the mainhand/offhand stacks at the arms
 *  via {@link ItemDraw}. */
public class ItemInHandLayer<T extends class_1309, M extends HumanoidModel<T>>
        extends RenderLayer<T, M> {

    public ItemInHandLayer(RenderLayerParent<T, M> parent, Object itemInHandRenderer) {
        super(parent);
    }

    @Override
    public void render(class_4587 pose, class_4597 buffers, int light, T entity,
                       float limbSwing, float limbAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        // If method_6068 returns field_6183, method_6047 goes to the right arm and method_6079 to
        // the left. Otherwise the two are swapped.
        boolean right = entity.method_6068() == class_1306.field_6183;
        class_1799 leftStack = right ? entity.method_6079() : entity.method_6047();
        class_1799 rightStack = right ? entity.method_6047() : entity.method_6079();
        // Returns before touching the pose stack when both hands are empty.
        if (leftStack.method_7960() && rightStack.method_7960()) return;

        pose.method_22903();
        renderArmWithItem(entity, rightStack, class_811.field_4320, class_1306.field_6183, pose, buffers, light);
        renderArmWithItem(entity, leftStack, class_811.field_4323, class_1306.field_6182, pose, buffers, light);
        pose.method_22909();
    }

    /**
     * Each call pushes and pops its own pose, so one hand's translation never carries over to the
     * other. The parent model must be a HumanoidModel, or the cast on the next line fails.
     */
    protected void renderArmWithItem(class_1309 entity, class_1799 stack, class_811 ctx,
                                     class_1306 arm, class_4587 pose, class_4597 buffers, int light) {
        if (stack.method_7960()) return;
        pose.method_22903();
        // Move to the hand, then apply the held-item framing.
        ((HumanoidModel<?>) this.getParentModel()).translateToHand(arm, pose);
        pose.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
        pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        boolean left = arm == class_1306.field_6182;
        // The x offset is ±1/16, taking its sign from the arm side.
        pose.method_46416((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);
        ItemDraw.renderStatic(stack, ctx, light, class_4608.field_21444, pose, buffers,
                entity.method_73183(), entity.method_5628());
        pose.method_22909();
    }
}

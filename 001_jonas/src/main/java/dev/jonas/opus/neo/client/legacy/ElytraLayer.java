/*
 * render layer that draws wings for the chest-slot stack when its equippable component carries an
 * asset id with non-empty wing layers (field_54127). The class_563 model is built once, on the
 * first such draw, and kept. Each call fills a fresh class_10034 from the entity's field_52447
 * values interpolated by tickDelta plus two entity flags, poses the model with it, then draws
 * every layer and, for foil stacks, a glint pass.
 */
package dev.jonas.opus.neo.client.legacy;

import net.minecraft.class_10034;
import net.minecraft.class_10186;
import net.minecraft.class_10192;
import net.minecraft.class_12249;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1664;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_563;
import net.minecraft.class_742;
import net.minecraft.class_8685;
import net.minecraft.class_9334;

/*
    draws the wings of an equippable worn in the chest slot.
*/
public class ElytraLayer<T extends class_1309, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    /**
     * null until the first entity with wing layers is drawn.
     */
    private class_563 model;

    public ElytraLayer(RenderLayerParent<T, M> parent, Object models) {
        super(parent);
    }

    @Override
    public void render(class_4587 pose, class_4597 buffers, int light, T entity, float limbSwing, float limbSwingAmount,
            float tickDelta, float age, float headYaw, float headPitch) {
        class_1799 stack = entity.method_6118(class_1304.field_6174);
        class_10192 e = stack.method_58694(class_9334.field_54196);
        // only the asset id is required here; unlike the armour layer, the equippable's slot is
        // not compared.
        if (e == null || e.comp_3176().isEmpty())
            return;
        var layers = class_310.method_1551().method_1561().field_55290
                .method_64087(e.comp_3176().get())
                .method_63996(class_10186.class_10190.field_54127);
        if (layers.isEmpty())
            return;
        if (this.model == null)
            this.model = new class_563(
                    class_310.method_1551().method_31974().method_32072(class_5602.field_27559));
        class_10034 state = new class_10034();
        state.field_53415 = entity.field_52447.method_61404(tickDelta);
        state.field_53416 = entity.field_52447.method_61405(tickDelta);
        state.field_53417 = entity.field_52447.method_61406(tickDelta);
        state.field_53410 = entity.method_18276();
        state.field_53411 = entity.method_6128();
        // the model is posed from this state before any layer is drawn, so every layer and the
        // glint share that pose.
        this.model.method_17079(state);
        class_2960 own = own(entity);
        pose.method_22903();
        pose.method_46416(0.0f, 0.0f, 0.125f);
        for (var layer : layers) {
            // when own returns null, e.g. for a non-player or a player with neither texture
            // available, the layer's own texture is used.
            class_2960 tex = (layer.comp_3173() && own != null)
                    ? own
                    : layer.method_64007(class_10186.class_10190.field_54127);
            this.model.method_60879(pose,
                    buffers.method_73477(class_12249.method_75966(tex)),
                    light, class_4608.field_21444);
        }
        if (stack.method_7958())
            this.model.method_60879(pose,
                    buffers.method_73477(class_12249.method_75989()),
                    light, class_4608.field_21444);
        pose.method_22909();
    }

    // the player's own wing texture: the skin's elytra, else the cape when it is shown
    private static class_2960 own(class_1309 entity) {
        if (!(entity instanceof class_742 player))
            return null;
        class_8685 skin = player.method_52814();
        if (skin.comp_1628() != null)
            return skin.comp_1628().comp_3627();
        // the cape counts only while the player shows the field_7559 model part; the skin's elytra
        // texture needs no such check.
        if (skin.comp_1627() != null && player.method_74091(class_1664.field_7559))
            return skin.comp_1627().comp_3627();
        return null;
    }
}

/*
 * render layer that draws worn armour for the chest, legs, feet and head slots, each through
 * piece(). A slot is drawn only when its stack's equippable component names that same slot and
 * carries an asset id. Legs use the inner model and the other three slots share the outer one, so
 * visibility is reset for every piece. Equipment layers come from the assets given to the
 * constructor when that is a class_10201, otherwise from the game's.
 */
package dev.jonas.opus.neo.client.legacy;

import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.minecraft.class_10186;
import net.minecraft.class_10192;
import net.minecraft.class_10197;
import net.minecraft.class_10201;
import net.minecraft.class_1058;
import net.minecraft.class_10725;
import net.minecraft.class_12249;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_4722;
import net.minecraft.class_5601;
import net.minecraft.class_5605;
import net.minecraft.class_5607;
import net.minecraft.class_572;
import net.minecraft.class_8053;
import net.minecraft.class_9282;
import net.minecraft.class_9334;
import net.minecraft.class_9848;

import org.jetbrains.annotations.Nullable;

/*
    chest, legs, feet, head. copies the wearer's pose into the inner (legs) or
    outer model, shows the parts that slot covers, renders the equipment layers,
    then the trim, then the enchant glint.
*/
public class HumanoidArmorLayer<T extends class_1309, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    /**
     * both layers share the id opus:legacy_armor and differ only in their layer name.
     */
    public static final class_5601 INNER = new class_5601(class_2960.method_60655("opus", "legacy_armor"), "inner");
    public static final class_5601 OUTER = new class_5601(class_2960.method_60655("opus", "legacy_armor"), "outer");

    private final A inner;
    private final A outer;
    private final @Nullable class_10201 assets;

    // model layers for the inner and outer armour models
    public static void registerLayers() {
        // inner is built with class_5605(0.5f) and outer with class_5605(1.0f), both with 64 by 32
        // as the last two arguments.
        EntityModelLayerRegistry.registerModelLayer(INNER,
                () -> class_5607.method_32110(
                        class_572.method_32011(new class_5605(0.5f), 0.0f),
                        64, 32));
        EntityModelLayerRegistry.registerModelLayer(OUTER,
                () -> class_5607.method_32110(
                        class_572.method_32011(new class_5605(1.0f), 0.0f),
                        64, 32));
    }

    public HumanoidArmorLayer(RenderLayerParent<T, M> parent, A inner, A outer, @Nullable Object assets) {
        super(parent);
        this.inner = inner;
        this.outer = outer;
        // any other object, including null, leaves assets null, and piece then falls back to the
        // game's equipment assets.
        this.assets = assets instanceof class_10201 a ? a : null;
    }

    @Override
    public void render(class_4587 pose, class_4597 buffers, int light,
            T entity, float limbSwing, float limbAmount, float partialTick,
            float ageInTicks, float netHeadYaw, float headPitch) {
        piece(pose, buffers, entity, class_1304.field_6174, light); // chest + arms
        piece(pose, buffers, entity, class_1304.field_6172, light); // legs
        piece(pose, buffers, entity, class_1304.field_6166, light); // feet
        piece(pose, buffers, entity, class_1304.field_6169, light); // head
    }

    private void piece(class_4587 pose, class_4597 buffers, T entity,
            class_1304 slot, int light) {
        class_1799 stack = entity.method_6118(slot);
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        // e.g. a head equippable placed in the chest slot fails the slot check and draws nothing
        // from this layer.
        if (equippable == null || equippable.comp_3174() != slot || equippable.comp_3176().isEmpty())
            return;
        A model = slot == class_1304.field_6172 ? inner : outer;
        // the parent's state is copied before visibility is set and before the hook runs, so the
        // hook receives an already prepared model.
        getParentModel().copyPropertiesTo(model);
        setPartVisibility(model, slot);
        Model targetModel = getArmorModelHook(entity, stack, slot, model);
        // the same type selects the layers, their textures and the trim sprite.
        class_10186.class_10190 type = slot == class_1304.field_6172
                ? class_10186.class_10190.field_54126 // humanoid_leggings
                : class_10186.class_10190.field_54125; // humanoid
        var equipmentAssets = assets != null
                ? assets
                : class_310.method_1551().method_1561().field_55290;
        var layers = equipmentAssets
                .method_64087(equippable.comp_3176().get())
                .method_63996(type);
        // 0 is the default when the stack carries no dye, so colour() treats 0 as undyed.
        int dyed = class_9282.method_57470(stack, 0);
        for (class_10186.class_10189 layer : layers) {
            int colour = colour(layer, dyed);
            // a layer whose colour comes out 0 is skipped entirely.
            if (colour == 0)
                continue;
            targetModel.renderToBuffer(pose,
                    buffers.method_73477(class_12249.method_75966(layer.method_64007(type))),
                    light, class_4608.field_21444, colour);
        }
        class_8053 trim = stack.method_58694(class_9334.field_49607);
        if (trim != null) {
            // the trim sprite is looked up in atlas field_56379 by trim, layer type and asset id,
            // and the buffer is routed through the sprite's method_24108 before drawing with
            // colour -1.
            class_1058 armor = class_310.method_1551().method_72703()
                    .method_73025(class_10725.field_56379)
                    .method_4608(new class_10197.class_10199(trim, type,
                            equippable.comp_3176().get()).method_65573());
            targetModel.renderToBuffer(pose,
                    armor.method_24108(buffers.method_73477(
                            class_4722.method_48480(trim.comp_3180().comp_349().comp_1905()))),
                    light, class_4608.field_21444, -1);
        }
        // glint goes last, over the same model as the layers and trim.
        if (stack.method_7958())
            targetModel.renderToBuffer(pose,
                    buffers.method_73477(class_12249.method_75989()),
                    light, class_4608.field_21444, -1);
    }

    // dyed colour when dyeable, else the default tint (0 means hide this layer)
    private static int colour(class_10186.class_10189 layer, int dyed) {
        // e.g. a layer without dye info draws as 0xFFFFFFFF; a dyeable layer on a dyed stack takes
        // the dye through method_61334; on an undyed stack it takes its default, and with no
        // default it gets 0 and is hidden.
        if (layer.comp_3172().isEmpty())
            return 0xFFFFFFFF;
        if (dyed != 0)
            return class_9848.method_61334(dyed);
        return layer.comp_3172().get().comp_3170()
                .map(class_9848::method_61334).orElse(0);
    }

    // which parts of the copied model this slot shows
    protected void setPartVisibility(A model, class_1304 slot) {
        // all parts are hidden first because the outer model serves chest, feet and head in turn,
        // and the previous slot's parts would otherwise still show.
        model.setAllVisible(false);
        switch (slot) {
            case field_6169 -> {
                model.head.field_3665 = true;
                model.hat.field_3665 = true;
            }
            case field_6174 -> {
                model.body.field_3665 = true;
                model.rightArm.field_3665 = true;
                model.leftArm.field_3665 = true;
            }
            case field_6172 -> {
                model.body.field_3665 = true;
                model.rightLeg.field_3665 = true;
                model.leftLeg.field_3665 = true;
            }
            case field_6166 -> {
                model.rightLeg.field_3665 = true;
                model.leftLeg.field_3665 = true;
            }
            default -> {
            }
        }
    }

    // override to choose which model draws the piece
    protected Model getArmorModelHook(T entity, class_1799 stack,
            class_1304 slot, A model) {
        return model;
    }
}

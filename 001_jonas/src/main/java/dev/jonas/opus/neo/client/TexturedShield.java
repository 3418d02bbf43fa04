/*
 * item model that draws both parts of a shield model with a texture named in the item model
 * definition. The definition is decoded into Unbaked, which holds only that texture id; baking
 * builds the class_600 from the baked layer field_27595 and pairs it with the texture. The stack
 * adds no state, so the state type is Void and method_65695 returns null.
 */
package dev.jonas.opus.neo.client;

import com.mojang.serialization.MapCodec;

import java.util.function.Consumer;

import net.minecraft.class_10515;
import net.minecraft.class_10517;
import net.minecraft.class_11659;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5602;
import net.minecraft.class_600;
import net.minecraft.class_811;

import org.joml.Vector3fc;

/*
    shield model drawn with the texture given in the item model definition.
*/
public record TexturedShield(class_600 model, class_2960 texture) implements class_10515<Void> {

    public record Unbaked(class_2960 texture) implements class_10515.class_10516 {
        public static final MapCodec<Unbaked> CODEC = class_2960.field_25139.fieldOf("texture")
                .xmap(Unbaked::new, Unbaked::texture);

        public class_10515<?> method_65698(class_10515.class_11695 ctx) {
            return new TexturedShield(new class_600(ctx.comp_3391().method_32072(class_5602.field_27595)), texture);
        }

        public MapCodec<Unbaked> method_65696() {
            return CODEC;
        }
    }

    @Override
    public void method_65694(Void state, class_811 ctx, class_4587 pose, class_11659 collector,
            int light, int overlay, boolean foil, int outline) {
        pose.method_22903();
        pose.method_22905(1, -1, -1);
        class_1921 rt = model.method_23500(texture);
        // both parts share one render type, pose, light, overlay and foil flag.
        collector.method_73493(model.method_23775(), pose, rt, light, overlay, null, false, foil);
        collector.method_73493(model.method_23774(), pose, rt, light, overlay, null, false, foil);
        pose.method_22909();
    }

    public void method_72175(Consumer<Vector3fc> out) {
        class_4587 pose = new class_4587();
        // same (1, -1, -1) transform as the render path, so the reported points line up with the
        // drawn parts.
        pose.method_22905(1, -1, -1);
        model.method_63512().method_72152(pose, out);
    }

    @Override
    public Void method_65695(class_1799 stack) {
        return null;
    }

    public static void register() {
        // definitions pick this model by the id opus:textured_shield.
        class_10517.field_55453.method_65325(class_2960.method_60655("opus", "textured_shield"), Unbaked.CODEC);
    }
}

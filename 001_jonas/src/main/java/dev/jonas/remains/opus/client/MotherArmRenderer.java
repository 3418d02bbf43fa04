package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.legacy.EntityRenderer;
import dev.jonas.remains.opus.ability.MotherArm;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/**
 * Renders the Mother's arm: the {@code deep_arm} beast, a chain of ten segments {@code a0}..{@code a9}.
 * The arm rises in, writhes, rears back, slams down and sinks away again, all driven by its age.
 */
final class MotherArmRenderer extends EntityRenderer<MotherArm> {
    private static final String NAME = "deep_arm";
    private static final class_2960 TEX = BeastModel.texture(NAME);
    private static final int SEGS = 10;
    private static final float SCALE = 0.42f;

    private final BeastModel<MotherArm> model;

    MotherArmRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        model = new BeastModel<>(ctx.method_32167(BeastModel.layer(NAME)), NAME, MotherArmRenderer::pose);
        model.follow = 0.75f;
        this.field_4673 = 0;
    }

    @Override
    public class_2960 getTextureLocation(final MotherArm e) {
        return TEX;
    }

    @Override
    public void render(final MotherArm e, final float yaw, final float pt, final class_4587 pose,
                       final class_4597 buf, final int light) {
        pose.method_22903();
        pose.method_22907(class_7833.field_40716.rotationDegrees(-e.method_36454()));
        // Negating both X and Y is a half-turn about Z, so the mesh is turned over without
        // mirroring it.
        pose.method_22905(-SCALE, -SCALE, SCALE);
        pose.method_46416(0, -1.501f, 0);
        model.partialTick = pt;
        model.setupAnim(e, 0, 0, e.age(pt), 0, 0);
        model.renderToBuffer(pose, buf.method_73477(model.renderType(TEX)), light, class_4608.field_21444, 0xFFFFFFFF);
        pose.method_22909();
        super.render(e, yaw, pt, pose, buf, light);
    }

    /** Smoothstep on a clamped input. */
    private static float ease(final float x) {
        final float u = class_3532.method_15363(x, 0, 1);
        // Gives 0.5 at 0.5 and 0.15625 at 0.25, with zero slope at both ends.
        return u * u * (3 - 2 * u);
    }

    /** The arm's shape over its lifetime; does nothing when the model has no {@code a0} bone. */
    static void pose(final BeastModel<?> model, final MotherArm e, final float age, final float pt) {
        // Without a0 the arm keeps its model pose.
        if (!model.has("a0")) return;
        final float t = e.age(pt);
        // Rise in over the first 6 ticks, sink away again after 27.
        float up = t < 6 ? ease(t / 6) : 1;
        // The sink runs from tick 27 to 36 and takes over only where it is lower than the rise.
        if (t > 27) up = Math.min(up, 1 - ease((t - 27) / 9));
        // At up = 0 the root is offset by the full 170 units; at up = 1 by none.
        model.bone("a0").field_3656 += (1 - up) * 170;
        // Rear back between 13 and 18, then slam down; an early burst flexes the chain once.
        final float rear = t < 13 ? 0 : t < 18 ? ease((t - 13) / 5) : 0;
        // Equal to (t - 18) / 3: the slam completes by tick 21 and stays at 1, which stops the
        // writhe through live.
        final float slam = t < 18 ? 0 : ease((t - 19 + 1) / 3);
        // A single half sine: 0 at ticks 0 and 12, peaking at tick 6.
        final float burst = t < 12 ? class_3532.method_15374(class_3532.method_15363(t / 12, 0, 1) * (float) Math.PI) : 0;
        for (int i = 0; i < SEGS; i++) {
            final class_630 bone = model.bone("a" + i);
            // 0 at the root segment, 1 at the tip.
            final float k = i / (SEGS - 1f);
            final float live = up * (1 - slam);
            // The two root segments take only a quarter of the slam bend.
            final float bend = i < 2 ? 0.25f : 1.0f;
            // A slow writhe while alive, plus the rear, slam and burst swings.
            bone.field_3654 += 0.08f * class_3532.method_15374(age * 0.3f - i * 0.55f) * live + 0.03f * k * live
                    - 0.09f * rear * (0.5f + k) + 0.21f * slam * bend - 0.1f * burst * k;
            bone.field_3674 += 0.05f * class_3532.method_15374(age * 0.2f - i * 0.5f + 1.3f) * live;
        }
    }
}

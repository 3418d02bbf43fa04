/*
 * Draws the Brann beast with one fixed texture and a BeastModel whose bones are set by the static
 * pose method, which is handed to the model as a callback when the renderer is built. render
 * stores the partial tick on the model and then hands off to MobRenderer. pose applies head
 * tracking and walk swing first, then adds an offset for the activity code from brann.doing().
 * When method_6113 is true it applies only a breathing head tilt instead. A Glow layer is added
 * only when BeastModel.glows reports one for this name, and it draws the parent model a second
 * time into the GLOW render type.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.legacy.MobRenderer;
import dev.jonas.opus.neo.client.legacy.RenderLayer;
import dev.jonas.opus.neo.client.legacy.RenderLayerParent;
import dev.jonas.remains.opus.beast.Brann;

import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_630;

/** Renders the {@link Brann} beast: texture, optional glow layer and the pose below. */
public class BrannRenderer extends MobRenderer<Brann, BeastModel<Brann>> {
    /**
     * The texture, the glow texture, the model layer and the glow check are all looked up under
     * this one name.
     */
    private static final String NAME = "brann";
    private static final class_2960 TEX = BeastModel.texture(NAME);
    /**
     * Built once when the class loads, and used only by the Glow layer below.
     */
    private static final class_1921 GLOW = class_12249.method_76014(BeastModel.glowTexture(NAME));

    public BrannRenderer(class_5617.class_5618 ctx) {
        // The model receives BrannRenderer::pose as its posing step. pose finds bones by name, so
        // the baked layer has to supply the names it asks for, or posing is skipped or partial.
        super(ctx, new BeastModel<>(ctx.method_32167(BeastModel.layer(NAME)), NAME, BrannRenderer::pose), 0.5F);
        // Without a glow texture no layer is added, so GLOW is never drawn.
        if (BeastModel.glows(NAME)) addLayer(new Glow(this));
    }

    @Override
    public class_2960 getTextureLocation(Brann brann) {
        return TEX;
    }

    @Override
    public void render(Brann brann, float yaw, float pt, class_4587 pose, class_4597 buf, int light) {
        // This is set before super.render so the model has this frame's partial tick when it
        // poses. The field keeps the last frame's value between calls.
        model.partialTick = pt;
        super.render(brann, yaw, pt, pose, buf, light);
    }

    /** Poses Brann's bones, which are looked up by name from the model. */
    static void pose(BeastModel<?> model, Brann brann, float age, float pt) {
        class_630 head = model.bone("head");
        class_630 armR = model.bone("arm-1");
        class_630 armL = model.bone("arm1");
        class_630 legR = model.bone("leg-1");
        class_630 legL = model.bone("leg1");
        // Nothing is changed unless both head and armR exist. The other limbs are null-checked
        // where they are used, but the body bone is not.
        if (head == null || armR == null) return; // model shape doesn't match the pose

        // When method_6113 is true, head tracking, walk swing and activity poses are all skipped,
        // and only the head pitch breathes.
        if (brann.method_6113()) {
            // no limb swing, a slow breath
            head.field_3654 -= 0.15f + 0.03f * class_3532.method_15374(age * 0.08f);
            return;
        }

        // head tracks the look direction relative to the body
        head.field_3675 += class_3532.method_15393(class_3532.method_16439(pt, brann.field_6259, brann.field_6241)
                - class_3532.method_16439(pt, brann.field_6220, brann.field_6283)) * (float) (Math.PI / 180.0);
        // Head pitch is interpolated by pt between field_6004 and method_36455, then turned from
        // degrees to radians. For example, 30 degrees gives about 0.524.
        head.field_3654 += class_3532.method_16439(pt, brann.field_6004, brann.method_36455()) * (float) (Math.PI / 180.0);

        // walk: opposite legs, arms counter-swing, eased by how hard it's actually walking
        float walk = brann.field_42108.method_48572(pt);
        // gait is capped at 1, so fast movement cannot push the swing past its base size.
        float gait = Math.min(1.0f, brann.field_42108.method_48570(pt));
        // The legs get s in opposite directions and the arms get 0.6 of it. For example, s = 0.5
        // moves the legs by 0.5 and the arms by 0.3, with the arms opposite to their legs.
        float s = class_3532.method_15362(walk * 0.9f) * 0.8f * gait;
        if (legR != null) legR.field_3654 += s;
        if (legL != null) legL.field_3654 -= s;
        armR.field_3654 -= s * 0.6f;
        if (armL != null) armL.field_3654 += s * 0.6f;

        // Codes 3, 4, 0 and any code without a case fall to the idle sway in default.
        switch (brann.doing()) {
            case 1 -> { // forelimb snaps down on a 40-tick cycle, head dips
                float t = (age % 40f) / 40f;
                // For the first 75% of the cycle c rises along method_15374 over a quarter turn.
                // After that it drops linearly, reaching 0 at t = 0.83. For example, t = 0.79
                // gives 1 - 0.04/0.08 = 0.5, which lowers armR by 1.0.
                float c = t < 0.75f ? class_3532.method_15374(t / 0.75f * 1.5707964f) : 1f - (t - 0.75f) / 0.08f;
                // Past t = 0.83 the linear drop goes negative. Bounding it to 0..1 keeps the arm
                // at rest for the rest of the cycle.
                c = class_3532.method_15363(c, 0f, 1f);
                armR.field_3654 -= 2.0f * c;
                head.field_3654 += 0.35f * 1f;
                if (armL != null) armL.field_3654 -= 0.5f;
            }
            case 2 -> { // deep crouch, one foreleg flicks out and rakes
                float t = (age % 60f) / 60f;
                // Only the first half of the 60-tick cycle rakes. In the second half c is 0 and
                // armL stays at the fixed 0.4 offset.
                float c = t < 0.5f ? class_3532.method_15374(t / 0.5f * 3.1415927f) : 0f;
                if (armL != null) {
                    armL.field_3654 -= 1.7f * c + 0.4f;
                    armL.field_3675 -= 0.4f * c;
                }
                head.field_3654 += 0.1f - 0.15f * c;
                class_630 body = model.bone("body");
                body.field_3656 += 2.0f; // lower the body
                if (legR != null) legR.field_3654 -= 1.3f;
                if (legL != null) legL.field_3654 -= 1.3f;
            }
            case 5 -> { // both forelegs forward with a slow breath, head bowed
                armR.field_3654 -= 1.25f + 0.06f * class_3532.method_15374(age * 0.2f);
                // The phase is shifted by 0.5, so the two forelegs breathe slightly out of step.
                if (armL != null) armL.field_3654 -= 1.25f + 0.06f * class_3532.method_15374(age * 0.2f + 0.5f);
                head.field_3654 += 0.3f;
            }
            case 6 -> { // forelegs trembling, head and body tilted
                armR.field_3654 -= 0.7f + 0.08f * class_3532.method_15374(age * 0.9f);
                if (armL != null) armL.field_3654 -= 0.7f + 0.08f * class_3532.method_15374(age * 0.9f + 1f);
                head.field_3654 += 0.55f;
                model.bone("body").field_3654 += 0.25f;
            }
            case 7 -> { // one foreleg held up and swaying
                armR.field_3654 -= 0.95f + 0.2f * class_3532.method_15374(age * 0.35f);
                armR.field_3675 += 0.3f * class_3532.method_15362(age * 0.35f);
                if (armL != null) armL.field_3654 -= 0.6f;
                head.field_3654 += 0.45f;
            }
            default -> {
                // idle sway
                armR.field_3654 += 0.05f * class_3532.method_15374(age * 0.05f);
            }
        }
    }

    /** Glow layer drawn with a fixed light value. */
    private static final class Glow extends RenderLayer<Brann, BeastModel<Brann>> {
        Glow(RenderLayerParent<Brann, BeastModel<Brann>> parent) {
            super(parent);
        }

        @Override
        public void render(class_4587 pose, class_4597 buf, int light, Brann entity,
                           float ls, float limb, float pt, float age, float yaw, float pitch) {
            // The parent model is drawn again with the fixed light value 15728640 rather than the
            // light argument, so the glow does not follow world lighting.
            this.getParentModel().renderToBuffer(pose, buf.method_73477(GLOW),
                    15728640, class_4608.field_21444, -1);
        }
    }
}

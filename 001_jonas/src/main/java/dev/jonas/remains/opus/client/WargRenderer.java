/*
 * Draws each warg scaled by SIZE on all three axes, with a coat chosen from its UUID hash. Two
 * layers follow: harness gear while harnessed, and eyes tinted between AMBER and RED by the warg's
 * wildEyes value. Both layers return early when method_5767 is true. The harness layer switches
 * the shared model's gear visibility for its own draw and switches it back to -1 afterwards.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.legacy.MobRenderer;
import dev.jonas.opus.neo.client.legacy.RenderLayer;
import dev.jonas.opus.neo.client.legacy.RenderLayerParent;
import dev.jonas.remains.opus.living.Warg;

import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

/** Renders wargs with a coat picked by UUID, harness gear and glowing eyes. */
public class WargRenderer extends MobRenderer<Warg, WargModel> {
    /** Coats picked by UUID hash; the plain coat is three times as likely as each other. */
    private static final class_2960[] COATS = {
            tex("warg"), tex("warg"), tex("warg"), tex("warg_black"), tex("warg_brown")
    };
    /** Harness textures, indexed by gear. */
    private static final class_2960[] GEAR = {tex("warg_tusk"), tex("warg_herders")};
    private static final class_2960 EYES = tex("warg_eyes");
    private static final class_1921 EYES_TYPE = class_12249.method_76014(EYES);
    private static final int AMBER = 0xE0A020, RED = 0xFF1408;
    static final float SIZE = 1.15f;

    private static class_2960 tex(String name) {
        return class_2960.method_60655("opus", "textures/entity/warg/" + name + ".png");
    }

    public WargRenderer(class_5617.class_5618 ctx) {
        super(ctx, new WargModel(ctx.method_32167(WargModel.LAYER)), 1.25f);
        addLayer(new Harness(this));
        addLayer(new Eyes(this));
    }

    @Override
    public class_2960 getTextureLocation(Warg w) {
        // floorMod keeps negative hashes in range: a hash of -7 gives index 3, the black coat. The
        // same UUID always gets the same coat.
        return COATS[Math.floorMod(w.method_5667().hashCode(), COATS.length)];
    }

    private static final class Harness extends RenderLayer<Warg, WargModel> {
        Harness(RenderLayerParent<Warg, WargModel> parent) { super(parent); }

        @Override
        public void render(class_4587 pose, class_4597 buf, int light, Warg w,
                float limbSwing, float limbAmount, float pt, float age, float yaw, float pitch) {
            if (!w.harnessed(pt) || w.method_5767()) return;
            // A gear of 1 picks the herders harness; every other value, including any out of
            // range, falls back to index 0, so GEAR is never indexed past its end.
            int people = w.gear() == 1 ? 1 : 0;
            getParentModel().showGear(people);
            renderColoredCutoutModel(getParentModel(), GEAR[people], pose, buf, light, w, -1);
            // Reset so the gear chosen for this draw does not stay shown on the model for later
            // draws.
            getParentModel().showGear(-1);
        }
    }

    /** Glowing eyes, shifting from amber toward red as the warg grows wild. */
    private static final class Eyes extends RenderLayer<Warg, WargModel> {
        Eyes(RenderLayerParent<Warg, WargModel> parent) { super(parent); }

        @Override
        public void render(class_4587 pose, class_4597 buf, int light, Warg w,
                float limbSwing, float limbAmount, float pt, float age, float yaw, float pitch) {
            if (w.method_5767()) return;
            // While the colour is changing, it flickers back every fourth beat.
            float t = w.wildEyes(pt);
            // Swapping t for 1 − t mirrors the blend, so 0.3 shows as 0.7 whenever (int)(age × 3)
            // is a multiple of four. At exactly 0 or 1 there is no flicker.
            if (t > 0f && t < 1f && (int) (age * 3f) % 4 == 0) t = 1f - t;
            int c = lerp(t, AMBER, RED);
            getParentModel().renderToBuffer(pose, buf.method_73477(EYES_TYPE), 0xF00000,
                    class_4608.field_21444, c);
        }
    }

    @Override
    protected void scale(Warg w, class_4587 pose, float pt) {
        pose.method_22905(SIZE, SIZE, SIZE);
    }

    @Override
    protected float getFlipDegrees(Warg w) { return 90f; }

    private static int lerp(float t, int from, int to) {
        // Each channel is blended and truncated on its own, then packed with full alpha; at t =
        // 0.5 this gives red 239, green 90, blue 20.
        int red = (int) class_3532.method_16439(t, from >> 16 & 255, to >> 16 & 255);
        int green = (int) class_3532.method_16439(t, from >> 8 & 255, to >> 8 & 255);
        int blue = (int) class_3532.method_16439(t, from & 255, to & 255);
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }
}

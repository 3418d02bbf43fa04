package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.legacy.LivingEntityRenderer;
import dev.jonas.opus.neo.client.legacy.RenderLayer;
import dev.jonas.opus.neo.client.legacy.RenderLayerParent;

import net.minecraft.class_12249;
import net.minecraft.class_1309;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * Fades the next wound stage's texture in over the beast as its health falls toward that stage.
 */
final class Wounds<T extends class_1309> extends RenderLayer<T, BeastModel<T>> {
    private final String name;

    Wounds(RenderLayerParent<T, BeastModel<T>> parent, String name) {
        super(parent);
        this.name = name;
    }

    /** Progress toward the next wound stage: 0 just past a threshold, 1 at the next one; 0 when dead or below a third. */
    static float towardNext(class_1309 e) {
        // Health as a fraction of maximum health.
        float f = e.method_6032() / e.method_6063();
        if (e.method_29504() || f < 1f / 3f) return 0f;
        float from = f >= 2f / 3f ? 1f : 2f / 3f;
        // At f = 0.8 the next stage is 0.2 × 3 = 0.6 of the way. At f = 0.5 it is 0.5. At exactly
        // 2/3 it is 1, because that value still counts against the top band.
        return class_3532.method_15363((from - f) * 3f, 0f, 1f);
    }

    @Override
    public void render(class_4587 pose, class_4597 buf, int light, T e,
                       float limbSwing, float limbAmount, float pt, float age, float yaw, float pitch) {
        if (e.method_5767()) return; // invisible beasts show no wounds
        float k = towardNext(e);
        // Near-zero progress would draw an invisible pass, so it is skipped.
        if (k < 0.04f) return;
        // The stage is capped at 2, so the last stage fades toward itself.
        int next = Math.min(2, BeastModel.stage(e) + 1);
        // Alpha peaks at 242 of 255, so the next stage's texture never fully covers the current
        // one.
        int alpha = (int) (255f * k * 0.95f);
        getParentModel().renderToBuffer(pose, buf.method_73477(class_12249.method_76000(BeastModel.texture(name, next))),
                light, LivingEntityRenderer.getOverlayCoords(e, 0), (alpha << 24) | 0xFFFFFF);
    }
}

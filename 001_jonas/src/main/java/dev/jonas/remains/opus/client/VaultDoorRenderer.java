/*
 * Maps one interpolated open fraction onto the door model each frame. The first 35% turns the
 * wheel and moves the bolt slides, the next 10% draws the leaf back, and the rest swings it with
 * easing. Part handles are fetched once in the constructor by the names VaultDoorModel gives them.
 * Every pose value is written fresh from the fraction on each call, so nothing carries over
 * between doors drawn by this renderer.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.LegacyBER;
import dev.jonas.remains.opus.works.VaultDoor;

import net.minecraft.class_12249;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5601;
import net.minecraft.class_5607;
import net.minecraft.class_5614;
import net.minecraft.class_630;
import net.minecraft.class_7833;

/** Animates the vault door model from open/openO. */
public class VaultDoorRenderer extends LegacyBER<VaultDoor.Swing> {
    public static final class_5601 LAYER = new class_5601(class_2960.method_60655("opus", "vault_door"), "main");
    private static final class_2960 TEX = class_2960.method_60655("opus", "textures/entity/vault_door.png");
    private static final class_2960 GLOW = class_2960.method_60655("opus", "textures/entity/vault_door_glow.png");

    private final class_630 frame, leaf, wheel;
    /** The eight bolt slides. */
    private final class_630[] slides = new class_630[8];

    public VaultDoorRenderer(class_5614.class_5615 context) {
        class_630 root = context.method_32140(LAYER);
        frame = root.method_32086("frame");
        leaf = root.method_32086("leaf");
        wheel = leaf.method_32086("wheel");
        // Eight matches the bolt0 to bolt7 parts built in VaultDoorModel.
        for (int k = 0; k < 8; k++) slides[k] = leaf.method_32086("bolt" + k).method_32086("slide" + k);
    }

    public static class_5607 layer() { return VaultDoorModel.create(); }

    /** Progress of k through [from, to], clamped to 0..1. Phase 1 turns the wheel with the bolts stepping out; phase 2 withdraws the leaf; phase 3 swings it. */
    private static float phase(float k, float from, float to) {
        return class_3532.method_15363((k - from) / (to - from), 0f, 1f);
    }

    @Override
    public void render(VaultDoor.Swing be, float pt, class_4587 ps, class_4597 buf, int light, int overlay) {
        // Blends openO toward open by the partial tick so the motion stays smooth between ticks.
        float k = class_3532.method_16439(pt, be.openO, be.open);
        float spin = phase(k, 0f, 0.35f);
        float pull = phase(k, 0.35f, 0.45f);
        // At k = 0.5, swing is (0.5 − 0.45) / 0.55 ≈ 0.091, eased to about 0.023; at k = 0.725 it
        // is 0.5 both before and after easing.
        float swing = phase(k, 0.45f, 1f);
        swing = swing * swing * (3f - 2f * swing); // eased at both ends

        // At full progress the wheel has turned 1.5π, three quarters of a turn, and the leaf has
        // swung 0.58π, about 104 degrees.
        wheel.field_3674 = spin * (float) Math.PI * 1.5f;
        for (class_630 s : slides) s.field_3656 = spin * 6f; // the bolts slide as the wheel turns
        leaf.field_3655 = -3.5f * pull;
        leaf.field_3675 = swing * (float) Math.PI * 0.58f;

        ps.method_22903();
        ps.method_22904(0.5, 1.5, 0.5);
        ps.method_22907(class_7833.field_40716.rotationDegrees(-be.method_11010().method_11654(VaultDoor.field_11177).method_10144()));
        ps.method_22905(1f, -1f, -1f); // model space is flipped on y and z

        class_4588 vc = buf.method_73477(class_12249.method_75990(TEX));
        frame.method_22698(ps, vc, light, class_4608.field_21444);
        leaf.method_22698(ps, vc, light, class_4608.field_21444);
        // The glow texture drawn again over the leaf.
        leaf.method_22698(ps, buf.method_73477(class_12249.method_76014(GLOW)), light, class_4608.field_21444);
        ps.method_22909();
    }

    public class_238 getRenderBoundingBox(VaultDoor.Swing be) {
        // Grown by 3.5 on each side because the swinging leaf reaches well past the one block it
        // is anchored to.
        return new class_238(be.method_11016()).method_1014(3.5);
    }

    @Override
    public boolean shouldRenderOffScreen(VaultDoor.Swing be) { return true; }
}

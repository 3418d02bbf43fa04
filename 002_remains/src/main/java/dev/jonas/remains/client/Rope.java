package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Texture-less polygons of rope, drawn with the leash render type.
 */
public final class Rope {

    private static final float WIDTH = 0.025f;

    private Rope() {}

    /** Draws a closed loop of rope through the given points, relative to the pose. */
    public static void loop(PoseStack pose, MultiBufferSource buf, int light, Vec3... points) {
        // The leash type takes colour and light per vertex, with no texture.
        VertexConsumer vc = buf.getBuffer(RenderType.leash());
        // The last point joins back to the first; no points draw nothing.
        for (int i = 0; i < points.length; i++)
            line(pose, vc, points[i], points[(i + 1) % points.length], light, light, 0f);
    }

    private static void line(PoseStack pose, VertexConsumer vc, Vec3 a, Vec3 b, int la, int lb, float sag) {
        pose.pushPose();
        // Vertices below are relative to a.
        pose.translate(a.x, a.y, a.z);

        Matrix4f m = pose.last().pose();
        float dx = (float) (b.x - a.x), dy = (float) (b.y - a.y), dz = (float) (b.z - a.z);
        // Horizontal length only; a near-vertical segment falls back to a fixed offset along x.
        float len = Mth.sqrt(dx * dx + dz * dz);
        // Offset across the cord in the horizontal plane.
        float sx = len < 1e-4f ? WIDTH / 2f : dz / len * WIDTH / 2f;
        float sz = len < 1e-4f ? 0f : dx / len * WIDTH / 2f;

        // About eight links per block of length, at least two.
        int steps = Math.max(2, Math.round(Mth.sqrt(dx * dx + dy * dy + dz * dz) * 8));

        // Two strips: one forward, then one back along the same links.
        for (int i = 0; i <= steps; i++)
            pair(vc, m, dx, dy, dz, la, lb, WIDTH, WIDTH, sx, sz, sag, i, steps, false);
        // The back strip swaps which edge is raised, so the two ribbons cross and the cord shows
        // from either side.
        for (int i = steps; i >= 0; i--)
            pair(vc, m, dx, dy, dz, la, lb, WIDTH, 0f, sx, sz, sag, i, steps, true);

        pose.popPose();
    }

    private static void pair(VertexConsumer vc, Matrix4f m, float dx, float dy, float dz, int la, int lb,
                             float thick, float up, float sx, float sz, float sag, int i, int steps, boolean back) {
        float t = (float) i / steps;
        // Block and sky light are blended separately from one end to the other.
        int light = LightTexture.pack(
                (int) Mth.lerp(t, LightTexture.block(la), LightTexture.block(lb)),
                (int) Mth.lerp(t, LightTexture.sky(la), LightTexture.sky(lb)));

        // Alternate links are darkened, offset by one on the back strip.
        float shade = (i % 2 == (back ? 1 : 0)) ? 0.7f : 1f;
        float r = 0.50f * shade, g = 0.40f * shade, bl = 0.30f * shade;

        // Parabolic sag, zero at both ends.
        float x = dx * t, y = dy * t - sag * 4 * t * (1 - t), z = dz * t;
        vc.addVertex(m, x - sx, y + up, z + sz).setColor(r, g, bl, 1f).setLight(light);
        vc.addVertex(m, x + sx, y + thick - up, z - sz).setColor(r, g, bl, 1f).setLight(light);
    }
}

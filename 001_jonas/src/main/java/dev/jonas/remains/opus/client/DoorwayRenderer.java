/*
 * Draws a Doorway entity in two parts. The first is a sheet of ten columns that rises to a height
 * set by d.sheet() and is shaped by Portal.top. The second is a band traced along Portal.outline
 * up to the fraction d.drawn(). Both are written straight into vertex buffers, rotated by the
 * entity's yaw, so the across axis runs along (cos, sin) and the plane normal along (-sin, cos).
 * The colour is d.colour() scaled by time-based waves. Every quad is emitted in both windings so
 * it shows from either side.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.Draw;
import dev.jonas.opus.neo.client.legacy.EntityRenderer;
import dev.jonas.remains.opus.vfx.Doorway;
import dev.jonas.remains.opus.vfx.Portal;

import net.minecraft.class_1058;
import net.minecraft.class_1059;
import net.minecraft.class_12249;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

/**
 * Renders a {@link Doorway}: a textured sheet filling the portal shape up to its current
 * height, and a glowing band tracing the outline as far as it has been drawn.
 */
public class DoorwayRenderer extends EntityRenderer<Doorway> {
    private static final class_2960 SHEET =
            class_2960.method_60655("opus", "block/door_sheet");
    /** Columns across the whole span. */
    private static final int COLS = 10;
    /** Half-width of the outline band. */
    private static final float BAND = 0.055f;

    public DoorwayRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    @Override
    public void render(Doorway d, float entityYaw, float pt, class_4587 pose, class_4597 buffers, int packedLight) {
        float w = d.width();
        // A doorway with no width draws nothing, not even the super.render step at the end.
        if (w <= 0) return;
        double yaw = Math.toRadians(d.method_36454());
        float c = (float) Math.cos(yaw), s = (float) Math.sin(yaw);
        float pxX = -s, pxZ = c; // normal of the doorway plane
        float age = d.field_6012 + pt;
        int argb = d.colour();
        // Only the red, green and blue bytes are used. The alpha byte of the colour is ignored.
        float tr = ((argb >> 16) & 0xFF) / 255f, tg = ((argb >> 8) & 0xFF) / 255f, tb = (argb & 0xFF) / 255f;
        class_4587.class_4665 last = pose.method_23760();

        float sheet = d.sheet();
        if (sheet > 0) {
            class_1058 sprite = Draw.blockSprite(SHEET);
            // The top scales linearly, so sheet 1 reaches 3.05 and sheet 0.5 reaches 1.525. Each
            // column is also capped by Portal.top.
            float top = (float) (sheet * 3.05);
            // two passes over the same quads with different render types
            for (int pass = 0; pass < 2; pass++) {
                // Both passes write the same geometry. Pass 0 uses method_75994 with the body
                // brightness, and pass 1 uses method_76014 with a separate wave.
                class_4588 out = buffers.method_73477(pass == 0
                        ? class_12249.method_75994(class_1059.field_5275)
                        : class_12249.method_76014(class_1059.field_5275));
                for (int col = 0; col < COLS; col++) {
                    // The columns split -0.95..0.95 evenly. For example, column 0 spans -0.95 to
                    // -0.76.
                    float a0 = (float) (0.95 * (-1.0 + 2.0 * col / COLS));
                    float a1 = (float) (0.95 * (-1.0 + 2.0 * (col + 1) / COLS));
                    // the portal's height at each edge of this column, capped by the sheet
                    float h0 = Math.min(top, (float) Portal.top(a0));
                    float h1 = Math.min(top, (float) Portal.top(a1));
                    // texture offset so each column wraps from its own unit
                    float u0 = (float) Math.floor(a0 + 0.0001);
                    // At most four unit slabs are drawn, and the loop stops once the slab passes
                    // the taller edge of the column.
                    for (int slab = 0; slab < 4 && slab < Math.max(h0, h1); slab++) {
                        float lo0 = Math.min(slab + 1, h0), lo1 = Math.min(slab + 1, h1);
                        // lo0 and lo1 hold the slab's upper edge and hi0 and hi1 its lower edge,
                        // both clipped to the edge heights. For example, with h0 = 1.5 and h1 =
                        // 2.5, slab 2 has zero height on the left edge, which makes a triangle.
                        float hi0 = Math.min(slab, lo0), hi1 = Math.min(slab, lo1);
                        // the slab's 4 corners: (across, height)
                        float[][] q = {{a0, hi0}, {a1, hi1}, {a1, lo1}, {a0, lo0}};
                        for (int face = 0; face < 2; face++) { // one face each way
                            for (int k = 0; k < 4; k++) {
                                // The back face walks the corners in reverse order, so it faces
                                // the other way.
                                float[] v = q[face == 0 ? k : 3 - k];
                                // The across coordinate is scaled by the width along (c, s). The
                                // height goes straight into y.
                                float px = v[0] * w * c, pz = v[0] * w * s, py = v[1];
                                float su = sprite.method_4580(class_3532.method_15363(v[0] - u0, 0f, 1f));
                                // v counts down from the top of each slab, so the texture repeats
                                // once per unit of height.
                                float sv = sprite.method_4570(class_3532.method_15363(slab + 1 - v[1], 0f, 1f));
                                float body = 0.82f + 0.18f * class_3532.method_15374(age * 0.13f + v[1] * 2.1f + v[0] * 3.3f);
                                // brighter near the top edge while the sheet is still rising
                                float thirst = sheet < 1f && top - v[1] < 0.25f ? 1.6f : 1f;
                                // Only pass 0 uses thirst, capped at 1. Pass 1 is 0.35 plus a wave
                                // scaled by 0.25.
                                float level = pass == 0
                                        ? Math.min(1f, body * thirst)
                                        : 0.35f + 0.25f * class_3532.method_15374(age * 0.21f - v[1] * 1.7f + v[0] * 2.0f);
                                float shade = face == 0 ? 1f : -1f; // normal flips for the back face
                                out.method_56824(last, px, py, pz).method_22915(tr * level, tg * level, tb * level, 1f)
                                        .method_22913(su, sv).method_22922(class_4608.field_21444)
                                        .method_60803(0xF000F0).method_60831(last, pxX * shade, 0f, pxZ * shade);
                            }
                        }
                    }
                }
            }
        }

        float band = d.drawn();
        if (band > 0) {
            // a pulsing band along the drawn part of the outline
            class_4588 out = buffers.method_73477(class_12249.method_76003());
            float beat = 0.75f + 0.25f * class_3532.method_15374(age * 0.3f);
            // There are eighty segments per full outline, with at least one. For example, band 0.5
            // gives 40 segments.
            int n = Math.max(1, (int) (band * 80));
            for (int i = 0; i < n; i++) {
                double[] p0 = Portal.outline(band * i / n), p1 = Portal.outline(band * (i + 1) / n);
                // The outline's first coordinate is scaled by the width. The second is not scaled
                // and becomes the height (written as y below).
                float ax = (float) p0[0] * w, az = (float) p0[1], bx = (float) p1[0] * w, bz = (float) p1[1];
                float dx = bx - ax, dz = bz - az, len = class_3532.method_15355(dx * dx + dz * dz);
                if (len < 1e-5) continue; // skip degenerate segments
                // The offset perpendicular to the segment within the plane gives the band a
                // half-width of BAND.
                float nx = -dz / len * BAND, nz = dx / len * BAND;
                // one quad in the doorway plane, one crossing it
                float[][] faces = {
                        {ax - nx, az - nz, 0}, {bx - nx, bz - nz, 0},
                        {bx + nx, bz + nz, 0}, {ax + nx, az + nz, 0},
                };
                // The cross quad is pushed ±BAND along the plane normal, so the band still shows
                // when viewed edge-on.
                float[][] cross = {{ax, az, -BAND}, {bx, bz, -BAND}, {bx, bz, BAND}, {ax, az, BAND}};
                for (float[][] face : new float[][][]{faces, cross}) {
                    for (int side = 0; side < 2; side++) for (int k = 0; k < 4; k++) { // both sides
                        float[] v = face[side == 0 ? k : 3 - k];
                        // v[2] is the offset along the normal. It is 0 for the in-plane quad.
                        float wx = v[0] * c + v[2] * pxX, wz = v[0] * s + v[2] * pxZ;
                        // The colour is moved halfway toward white, and beat is used as alpha. For
                        // example, tr = 0.2 becomes 0.6.
                        out.method_56824(last, wx, v[1], wz)
                                .method_22915(Math.min(1f, tr * 0.5f + 0.5f), Math.min(1f, tg * 0.5f + 0.5f),
                                        Math.min(1f, tb * 0.5f + 0.5f), beat);
                    }
                }
            }
        }
        super.render(d, entityYaw, pt, pose, buffers, packedLight);
    }

    @Override
    public class_2960 getTextureLocation(Doorway entity) {
        // This points at the block atlas, the same atlas that both sheet passes draw from.
        return class_1059.field_5275;
    }
}

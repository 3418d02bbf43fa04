package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.RenderLevelStageEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_12249;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.joml.Matrix4f;

/**
 * Ground telegraphs for spells.
 *
 * <p>Every marking is a mesh laid on the ground: a grid of quads whose heights
 * follow the collision shapes of the blocks below.
 *
 * <p>Two kinds. A {@code CIRCLE} is a set of rings around its centre with a
 * low wall standing on its edge. A {@code LINE} is a strip of the given width
 * running forward along the yaw. Both fill up as their time runs, then flash
 * and fade out once it has run out.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class SpellMarks {

    private static final int CIRCLE = 0;
    /**
     * Any other shape value makes add return without adding a mark.
     */
    private static final int LINE = 2;

    private static final float GLOW = 0.18F;

    private SpellMarks() {}

    /**
     * One marking, baked once when it is added.
     * The mesh is {@code nu × nv} points over {@code (along, in)}.
     */
    private static final class Mark {
        final long start;
        final int ticks;
        final float r, g, b;
        final double ox, oy, oz;
        final int nu, nv;
        /** Per point: x and z relative to the block origin, surface y, along [0,1], in (world). */
        final float[] pts;
        final double cx;
        final double cz;
        /** Non-zero for circles, which get a wall on their edge. */
        float wall;

        Mark(long start, int ticks, int c, double ox, double oy, double oz,
                int nu, int nv, float[] pts, double cx, double cz) {
            this.start = start;
            this.ticks = ticks;
            // c is read as 0xRRGGBB and its top byte is ignored, so 0xFF8000 gives r 1, g about
            // 0.5 and b 0.
            this.r = ((c >> 16) & 0xFF) / 255f;
            this.g = ((c >> 8) & 0xFF) / 255f;
            this.b = (c & 0xFF) / 255f;
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
            this.nu = nu;
            this.nv = nv;
            this.pts = pts;
            this.cx = cx;
            this.cz = cz;
        }
    }

    /**
     * Marks leave this list only through clear, or in render once p passes 1.3 or when there is no
     * level.
     */
    private static final List<Mark> ACTIVE = new ArrayList<>();

    /**
     * Radii of the circle's rings: evenly spaced up to just inside the edge,
     * then a tight band around the edge itself.
     */
    private static float[] steps(float radius, float spacing) {
        List<Float> s = new ArrayList<>();
        // With radius 1 and spacing 0.2 the rings fall at 0, 0.2, 0.4 and 0.6, then from 0.75 to
        // 1.18 around the edge, 11 in all. The max below clamps tail rings to 0 for radii under
        // 0.25.
        for (float u = 0f; u < radius - 0.25f; u += spacing) s.add(u);
        // Tight band around the edge.
        float[] tail = {-0.25f, -0.12f, -0.05f, 0f, 0.05f, 0.1f, 0.18f};
        // The 0f offset gives a ring at exactly radius, whose in is exactly 0; wall finds the edge
        // by that.
        for (float off : tail) s.add(radius + off);
        float[] out = new float[s.size()];
        for (int i = 0; i < out.length; i++) out[i] = Math.max(0f, s.get(i));
        return out;
    }

    public static void add(int shape, double ox, double oy, double oz, float yaw,
            float radius, float w, int ticks, int color) {
        class_638 global = class_310.method_1551().field_1687;
        if (global == null) return;
        float[] pts;
        int nu;
        int nv;
        if (shape == CIRCLE) {
            float[] steps = steps(radius, 0.2f);
            nu = steps.length;
            // Segments around the circle, scaled with the radius.
            nv = Math.max(48, Math.min(128, (int) (radius * 28)));
            // Each ring holds nv + 1 points, and the last, at 2π, repeats the first, so the mesh
            // closes without wrapping indices.
            pts = new float[nu * (nv + 1) * 5];
            for (int i = 0; i < nu; i++) {
                for (int j = 0; j <= nv; j++) {
                    double a = j * Math.PI * 2 / nv;
                    double x = Math.cos(a) * steps[i];
                    double z = Math.sin(a) * steps[i];
                    // along: fraction of the radius; in: distance inside the edge.
                    put(global, pts, (i * (nv + 1) + j) * 5, ox, oy, oz, x, z,
                            Math.min(1f, steps[i] / radius), radius - steps[i]);
                }
            }
            // From here on nv counts points per ring, the row stride that render and wall index
            // by.
            nv++;
        } else if (shape == LINE) {
            float half = w / 2f;
            // For a LINE, radius is the length. Points run every 0.25 and the last is clamped to
            // the end, so radius 1.1 gives 0, 0.25, 0.5, 0.75, 1.0 and 1.1.
            float[] us = new float[(int) Math.ceil(radius / 0.25f) + 1];
            for (int i = 0; i < us.length; i++) us[i] = Math.min(radius, i * 0.25f);
            // Columns are packed around each side, some of them outside it, so the narrow rim has
            // vertices to show on.
            float[] vs = {-half - 0.18f, -half - 0.05f, -half, -half + 0.05f,
                    -half + 0.12f, -half / 2f, 0f, half / 2f,
                    half - 0.12f, half - 0.05f, half, half + 0.05f, half + 0.18f};
            nu = us.length;
            nv = vs.length;
            double yaw2 = Math.toRadians(yaw);
            // Yaw 0 points forward along +z and yaw 90 along -x. The sideways axis (fz, -fx) puts
            // positive vs on +x at yaw 0.
            double fx = -Math.sin(yaw2);
            double fz = Math.cos(yaw2);
            pts = new float[nu * nv * 5];
            for (int i = 0; i < nu; i++) {
                for (int j = 0; j < nv; j++) {
                    double x = fx * us[i] + fz * vs[j];
                    double z = fz * us[i] - fx * vs[j];
                    // in: distance to the nearer side or to the far end.
                    float in = Math.min(half - Math.abs(vs[j]),
                            radius - us[i] + 0.0001f);
                    put(global, pts, (i * nv + j) * 5, ox, oy, oz, x, z,
                            us[i] / radius, in);
                }
            }
        } else {
            return;
        }
        // ticks is at least 1, so render never divides by zero. ox and oz are floored to the
        // block, while cx and cz keep the exact centre for clear.
        Mark mark = new Mark(global.method_75260(), Math.max(1, ticks), color,
                Math.floor(ox), oy, Math.floor(oz), nu, nv, pts, ox, oz);
        if (shape == CIRCLE) mark.wall = radius;
        ACTIVE.add(mark);
    }

    /** One point: 3-D position from the ground, plus the two fields. */
    private static void put(class_638 level, float[] pts, int k, double ox,
            double oy, double oz, double x, double z, float along, float in) {
        float y = ground(level, ox + x, oy, oz + z);
        // With no ground found, the point sits just above oy.
        if (Float.isNaN(y)) y = (float) oy + 0.03f;
        // x and z are stored relative to the floored origin, which keeps the floats small far from
        // the world origin. y is stored as absolute height.
        pts[k] = (float) (ox - Math.floor(ox) + x);
        pts[k + 1] = (float) (oz - Math.floor(oz) + z);
        pts[k + 2] = y;
        pts[k + 3] = along;
        pts[k + 4] = in;
    }

    /** Removes every mark whose centre lies within {@code radius} of {@code (cx, cz)}. */
    public static void clear(double cx, double cz, float radius) {
        ACTIVE.removeIf(m -> (m.cx - cx) * (m.cx - cx)
                + (m.cz - cz) * (m.cz - cz) <= radius * radius);
    }

    /**
     * The ground under {@code (x, z)} near {@code y}: the top of the highest
     * collision box over that point, searching from two blocks above {@code y}
     * down to five below. {@code NaN} if nothing is found.
     */
    private static float ground(class_638 level, double x, double y, double z) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        int bx = class_3532.method_15357(x);
        int bz = class_3532.method_15357(z);
        double lx = x - bx;
        double lz = z - bz;
        // Eight blocks are tried from the top down, and the first with a box under the point wins.
        // The result is the highest surface in range, not the one nearest y.
        for (int yy = class_3532.method_15357(y) + 2; yy >= class_3532.method_15357(y) - 5; yy--) {
            pos.method_10103(bx, yy, bz);
            class_2680 s = level.method_8320(pos);
            class_265 shape = s.method_26220(level, pos);
            if (shape.method_1110()) continue;
            double top = -1;
            for (class_238 face : shape.method_1090()) {
                if (lx >= face.field_1323 && lx <= face.field_1320
                        && lz >= face.field_1321 && lz <= face.field_1324) {
                    top = Math.max(top, face.field_1325);
                }
            }
            // top stays -1 when no box covers the point, and the search goes on below. The 0.035
            // lift keeps the mesh just off the face it lies on.
            if (top >= 0) return (float) (yy + top + 0.035);
        }
        return Float.NaN;
    }

    /**
     * Brightness of one point, 0..1: a sharp rim at the edge, a faint wash
     * that fills in as progress {@code p} passes the point, a bright front at
     * {@code p}, and a flash once the mark has run out. {@code in} is the
     * distance inside the edge; outside it only the rim shows.
     */
    private static float light(float along, float in, float p, float fade, float pop) {
        // The rim: narrower inside the edge than outside.
        float halo = (float) Math.exp(-(in * in) / (in >= 0f ? 0.0016 : 0.006));
        // Inside, the rim falls to e^-1 at in = 0.04; outside, at in = -0.04, it still keeps about
        // 0.77.
        if (in < 0f) return halo * 0.9f * fade;
        // The moving front, only while the mark is still filling.
        float ring = p <= 1 ? 0.45f * (float) Math.exp(
                -(along - p) * (along - p) / 0.0025) : 0f;
        // A faint wash, brighter where the front has passed.
        float floor = 0.1f + (along <= p ? 0.28f : 0f);
        // Past p = 1 the front is gone and every along is at most p, so the wash sits at 0.38 plus
        // the 0.5 flash.
        float v = Math.max(halo * 0.95f, floor + ring)
                + pop * 0.5f;
        return Math.min(1f, v * fade);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ACTIVE.isEmpty()) return;
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            ACTIVE.clear();
            return;
        }
        float pt = e.getPartialTick().method_60637(false);
        double now = level.method_75260() + pt;
        class_243 cam = e.getCamera().method_71156();

        class_4597.class_4598 buf = class_310.method_1551().method_22940()
                .method_23000();
        class_4588 vc = buf.method_73477(class_12249.method_76023());
        class_4587 pose = new class_4587();
        Matrix4f m = pose.method_23760().method_23761();
        Iterator<Mark> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Mark mark = it.next();
            // p is elapsed time over ticks: from 0 to 1 while the mark fills, then from 1 to 1.3
            // for the flash and fade.
            float p = (float) ((now - mark.start) / mark.ticks);
            if (p > 1.3f) { // fully faded out
                it.remove();
                continue;
            }
            // Fades in over the first fifth of the time, then out linearly; p 1.15 gives 0.5.
            float fade = p > 1f ? 1f - (p - 1f) / 0.3f : Math.min(1f, p * 5f);
            float pop = p > 1f ? 1f : 0f;
            // Offsets are made camera-relative in double before the float cast, because the pose
            // stays identity.
            float ox = (float) (mark.ox - cam.field_1352);
            // Surface y in pts is absolute, so only the camera height is subtracted.
            float oy = (float) -cam.field_1351;
            float oz = (float) (mark.oz - cam.field_1350);

            // The ground mesh, one quad per grid cell.
            float[] c = mark.pts;
            for (int i = 0; i + 1 < mark.nu; i++) {
                for (int j = 0; j + 1 < mark.nv; j++) {
                    // Corners run (i,j), (i,j+1), (i+1,j+1), (i+1,j), keeping one winding for
                    // every quad.
                    int k0 = (i * mark.nv + j) * 5;
                    int k1 = (i * mark.nv + j + 1) * 5;
                    int k2 = ((i + 1) * mark.nv + j + 1) * 5;
                    int k3 = ((i + 1) * mark.nv + j) * 5;
                    corner(vc, m, c, k0, ox, oy, oz, mark, p, fade, pop);
                    corner(vc, m, c, k1, ox, oy, oz, mark, p, fade, pop);
                    corner(vc, m, c, k2, ox, oy, oz, mark, p, fade, pop);
                    corner(vc, m, c, k3, ox, oy, oz, mark, p, fade, pop);
                }
            }
            if (mark.wall > 0) wall(vc, m, mark, ox, oy, oz, p, fade, pop);
        }
        buf.method_22994(class_12249.method_76023());
    }

    /**
     * The wall on a circle's edge: along the ring that lies on the edge, a quad
     * runs up from the ground, solid at the foot and transparent at the top.
     * It grows as the mark fills and shoots up once the mark has run out.
     */
    private static void wall(class_4588 vc, Matrix4f m, Mark mark,
            float ox, float oy, float oz, float p, float fade, float pop) {
        // The last ring lying exactly on the edge.
        int row = -1;
        for (int i = 0; i < mark.nu; i++) {
            // Keeps the last matching ring; a circle always has one, from the 0f tail offset.
            if (Math.abs(mark.pts[i * mark.nv * 5 + 4]) < 1e-4) row = i;
        }
        if (row < 0) return;
        // Height grows from 0.25 to 0.6 while filling, then to 1.6 times that, 0.96, at p 1.3.
        float top = 0.25f + 0.35f * Math.min(1f, p);
        if (p > 1f) top *= 1f + (p - 1f) * 2f;
        float lift = 0.55f * fade + pop * 0.3f; // alpha at the foot
        // The mark's colour washed towards white.
        float r = class_3532.method_16439(0.35f, mark.r, 1f);
        float g = class_3532.method_16439(0.35f, mark.g, 1f);
        float b = class_3532.method_16439(0.35f, mark.b, 1f);
        for (int j = 0; j + 1 < mark.nv; j++) {
            int k0 = (row * mark.nv + j) * 5;
            int k1 = (row * mark.nv + j + 1) * 5;
            float ax = ox + mark.pts[k0], az = oz + mark.pts[k0 + 1],
                    ay = oy + mark.pts[k0 + 2];
            float bx = ox + mark.pts[k1], bz = oz + mark.pts[k1 + 1],
                    by = oy + mark.pts[k1 + 2];
            // Two quads per span, one for each side of the wall.
            vc.method_22918(m, ax, ay, az).method_22915(r, g, b, lift);
            vc.method_22918(m, bx, by, bz).method_22915(r, g, b, lift);
            vc.method_22918(m, bx, by + top, bz).method_22915(r, g, b, 0f);
            vc.method_22918(m, ax, ay + top, az).method_22915(r, g, b, 0f);
            vc.method_22918(m, ax, ay + top, az).method_22915(r, g, b, 0f);
            vc.method_22918(m, bx, by + top, bz).method_22915(r, g, b, 0f);
            vc.method_22918(m, bx, by, bz).method_22915(r, g, b, lift);
            vc.method_22918(m, ax, ay, az).method_22915(r, g, b, lift);
        }
    }

    /** One mesh vertex: alpha from {@link #light}, colour whitened near the
     *  edge and during the flash. */
    private static void corner(class_4588 vc, Matrix4f m, float[] c, int k,
            float ox, float oy, float oz, Mark mark, float p, float fade, float pop) {
        float in = c[k + 4];
        float v = light(c[k + 3], in, p, fade, pop);
        // Whitening peaks at 0.45 on the edge and falls to e^-1 at 0.035 from it. During the flash
        // it is at least 0.6.
        float g = Math.max(pop * 0.6f, (float) Math.exp(-(in * in) / 0.0012)
                * 0.45f);
        // pts holds x, z, y, so the second and third slots swap here.
        vc.method_22918(m, ox + c[k], oy + c[k + 2], oz + c[k + 1])
                .method_22915(class_3532.method_16439(g, mark.r, 1f), class_3532.method_16439(g, mark.g, 1f),
                        class_3532.method_16439(g, mark.b, 1f), v);
    }
}

package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.RenderLevelStageEvent;
import dev.jonas.remains.client.Shake;
import dev.jonas.remains.opus.net.OpusNetwork;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
 * Draws incoming {@link OpusNetwork.Telegraph}s on the ground as a field of small cells
 * (circle, ring, line or cone) that fill in from the centre as the windup progresses,
 * flash white when it completes and then fade out. Other shape codes hand off to the
 * screen shake, spell marks, or clear nearby telegraphs.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class Telegraphs {
    private static final int CIRCLE = 0;
    private static final int RING = 1;
    private static final int LINE = 2;
    private static final int CONE = 3;

    private Telegraphs() {
    }

    /**
     * Each of the n cells takes five floats in cells: x offset, z offset, surface height, fill
     * progress and rim flag (1 or 0). The colour channels are stored as 0..1.
     */
    private record Active(long start, int ticks, float r, float g, float b, float[] cells, int n,
                          float cell, double cx, double cz) {
        Active(long start, int ticks, int colour, float[] cells, int n, float cell, double cx,
               double cz) {
            // Only the low 24 bits of colour are read, so any alpha byte is ignored. For example,
            // 0xFF8000 gives r=1, g≈0.5, b=0.
            this(start, ticks, ((colour >> 16) & 0xFF) / 255f, ((colour >> 8) & 0xFF) / 255f,
                    (colour & 0xFF) / 255f, cells, n, cell, cx, cz);
        }
    }

    /**
     * Every entry here has a matching ORIGINS entry. Each removal below drops both, or the
     * identity map keeps dead telegraphs.
     */
    private static final List<Active> ACTIVE = new ArrayList<>();

    public static void add(OpusNetwork.Telegraph t) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return;
        // This test must come before the general negative-shape branch, otherwise a shake would
        // clear telegraphs instead.
        if (t.shape() == -2) { // screen shake
            Shake.add(t.x(), t.y(), t.z(), t.a(), t.b(), t.ticks());
            return;
        }
        if (t.shape() >= 16) { // placed spell mark
            SpellMarks.add(t.shape() - 16, t.x(), t.y(), t.z(),
                    t.yaw(), t.a(), t.b(), t.ticks(), t.colour());
            return;
        }
        if (t.shape() < 0) { // clear marks and telegraphs within radius a
            SpellMarks.clear(t.x(), t.z(), t.a());
            ACTIVE.removeIf(act -> {
                boolean gone = ((act.cx - t.x()) * (act.cx - t.x())
                        + (act.cz - t.z()) * (act.cz - t.z())) <= t.a() * t.a();
                if (gone) {
                    ORIGINS.remove(act);
                }
                return gone;
            });
            return;
        }
        // A ring reaches to its outer radius b. Other shapes reach to a.
        float reach = switch (t.shape()) {
            case RING -> t.b();
            case LINE -> t.a();
            default -> t.a();
        };
        double yaw = Math.toRadians(t.yaw());
        // Facing vector: yaw 0 points along +z, yaw 90 along -x.
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        float CELL = reach <= 6 ? 0.25f : 0.5f;
        // The grid gets one block of margin past the reach. For example, reach 4 with 0.25 cells
        // gives span 20, a 41x41 grid.
        int span = (int) Math.ceil((reach + 1) / CELL);
        // Coarser cells keep the whole grid within the cap, so a large tell is sampled in full.
        while ((2L * span + 1) * (2L * span + 1) > 3000) {
            CELL *= 2;
            span = (int) Math.ceil((reach + 1) / CELL);
        }
        // Capped at 3000 cells.
        float[] out = new float[Math.min(3000, (2 * span + 1) * (2 * span + 1)) * 5];
        int n = 0;
        for (int i = -span; i <= span && n < 3000; i++) {
            for (int j = -span; j <= span && n < 3000; j++) {
                double dx = (i + 0.5) * CELL;
                double dz = (j + 0.5) * CELL;
                float along = along(t, dx, dz, fx, fz);
                if (along < 0) continue;
                // A cell is on the rim when any neighbour lies outside the shape.
                boolean rim = along(t, dx + CELL, dz, fx, fz) < 0 || along(t, dx - CELL, dz, fx, fz) < 0
                        || along(t, dx, dz + CELL, fx, fz) < 0 || along(t, dx, dz - CELL, fx, fz) < 0;
                double x = t.x() + dx, z = t.z() + dz;
                float h = ground(level, x, t.y(), z);
                // A cell with no ground in the search range is dropped, so n counts only placed
                // cells.
                if (Float.isNaN(h)) continue;
                int k = n * 5;
                out[k] = (float) dx;
                out[k + 1] = (float) dz;
                out[k + 2] = h;
                out[k + 3] = along; // progress at which the fill front reaches this cell
                out[k + 4] = rim ? 1 : 0;
                n++;
            }
        }
        // If no cell found ground, nothing is added.
        if (n == 0) return;
        float[] cells = new float[n * 5];
        System.arraycopy(out, 0, cells, 0, n * 5);
        for (int k = 0; k < n; k++) { // store offsets from a whole-valued centre
            // For example, x=100.7 adds 0.7 to every x offset while the origin stays 100. The
            // large world coordinate is then combined with the camera in double precision at
            // render time.
            cells[k * 5] += (float) (t.x() - Math.floor(t.x()));
            cells[k * 5 + 1] += (float) (t.z() - Math.floor(t.z()));
        }
        // Ticks is at least 1, so the progress division in render never divides by zero.
        var a = new Active(level.method_75260(), Math.max(1, t.ticks()), t.colour(), cells, n, CELL, t.x(), t.z());
        ORIGINS.put(a, new double[]{Math.floor(t.x()), Math.floor(t.z())});
        ACTIVE.add(a);
    }

    /** Floored centre per telegraph; the cell offsets are relative to it. */
    private static final Map<Active, double[]> ORIGINS = new IdentityHashMap<>();

    /**
     * Progress (0..1) at which the fill front reaches this cell, or -1 if the cell lies
     * outside the shape.
     */
    private static float along(OpusNetwork.Telegraph t, double dx, double dz, double fx, double fz) {
        return switch (t.shape()) {
            case CIRCLE -> {
                double d = Math.sqrt(dx * dx + dz * dz);
                // For example, a=4 and d=2 give progress 0.5.
                yield d <= t.a() ? (float) (d / t.a()) : -1;
            }
            case RING -> {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The 0.01 floor keeps a zero-width ring from dividing by zero.
                yield d < t.a() || d > t.b() ? -1 : (float) ((d - t.a()) / Math.max(0.01, t.b() - t.a()));
            }
            case LINE -> {
                double f = dx * fx + dz * fz;
                double s = Math.abs(dx * fz - dz * fx);
                // f is the distance ahead along the facing and s the sideways distance, so b is
                // the full width of the line.
                yield f < 0 || f > t.a() || s > t.b() / 2 ? -1 : (float) (f / t.a());
            }
            case CONE -> {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Cells within 0.3 of the apex are left out, which also keeps the division by d
                // away from zero. b is the half-angle in radians.
                if (d > t.a() || d < 0.3) yield -1;
                double cos = (dx * fx + dz * fz) / d;
                yield cos >= Math.cos(t.b()) ? (float) (d / t.a()) : -1;
            }
            default -> -1;
        };
    }

    /**
     * Height just above the topmost collision surface under the point, searching from two
     * blocks above to five below; NaN if there is none.
     */
    private static float ground(class_638 level, double x, double y, double z) {
        class_2338.class_2339 p = new class_2338.class_2339();
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        // The in-block fraction, 0..1, is compared against shape boxes in block-local coordinates.
        double lx = x - bx, lz = z - bz;
        // Eight blocks are checked from the top down, and the first box covering the point wins.
        for (int yy = class_3532.method_15357(y) + 2; yy >= class_3532.method_15357(y) - 5; yy--) {
            p.method_10103(bx, yy, bz);
            class_2680 s = level.method_8320(p);
            class_265 shape = s.method_26220(level, p);
            if (shape.method_1110()) continue;
            double top = -1;
            for (class_238 b : shape.method_1090())
                if (lx >= b.field_1323 && lx <= b.field_1320 && lz >= b.field_1321 && lz <= b.field_1324)
                    top = Math.max(top, b.field_1325);
            // The 0.03 lift keeps the quads from z-fighting with the block face.
            if (top >= 0) return (float) (yy + top + 0.03);
        }
        return Float.NaN;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // The event fires once per stage, so drawing happens only at one stage.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (ACTIVE.isEmpty()) return;
        var mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        if (level == null) {
            ACTIVE.clear();
            ORIGINS.clear();
            return;
        }
        float partial = e.getPartialTick().method_60637(false);
        // Fractional ticks let the fill move smoothly between ticks.
        double now = level.method_75260() + partial;
        class_243 cam = e.getCamera().method_71156();
        class_4587 pose = new class_4587();
        class_4597.class_4598 buf = mc.method_22940().method_23000();
        class_4588 vc = buf.method_73477(class_12249.method_76023());
        Matrix4f m = pose.method_23760().method_23761();
        Iterator<Active> it = ACTIVE.iterator();
        while (it.hasNext()) {
            var a = it.next();
            float half = a.cell / 2;
            // p runs 0..1 during the windup and 1..1.25 during the fade. The fade-in is full by
            // p=1/6, and p=1.125 gives half alpha. With 20 ticks, removal comes 25 ticks after
            // start.
            float p = (float) ((now - a.start) / a.ticks);
            if (p > 1.25f) {
                ORIGINS.remove(a);
                it.remove();
                continue;
            }
            double[] o = ORIGINS.get(a);
            // The camera offset is taken in double before the cast to float.
            float ox = (float) (o[0] - cam.field_1352), oz = (float) (o[1] - cam.field_1350), oy = (float) -cam.field_1351;
            // Short fade-in so it appears rather than pops.
            float fade = p > 1f ? 1 - (p - 1f) / 0.25f : Math.min(1f, p * 6f);
            // Once the windup is done the cells turn white while they fade out.
            float flash = p > 1f ? 1f : 0f;
            float[] c = a.cells;
            for (int k = 0; k < a.n; k++) {
                int i = k * 5;
                boolean filled = c[i + 3] <= p; // the front has reached it
                boolean rim = c[i + 4] > 0;
                // Rim brightest, reached cells medium, the rest faint; freshly reached cells glow briefly.
                float alpha = (rim ? 0.8f : filled ? 0.42f : 0.13f) * fade;
                // Non-rim cells glow for 0.08 of the windup after the front reaches them, which is
                // 4 ticks when ticks is 50.
                if (!rim && filled && p - c[i + 3] < 0.08f) {
                    alpha = Math.min(1f, alpha + 0.25f * fade);
                }
                // flash is either 0 or 1, so each cell shows either its own colour or white.
                float r = class_3532.method_16439(flash, a.r, 1f), g = class_3532.method_16439(flash, a.g, 1f),
                        b = class_3532.method_16439(flash, a.b, 1f);
                float x = ox + c[i], z = oz + c[i + 1], y = oy + c[i + 2];
                // one flat quad per cell
                vc.method_22918(m, x - half, y, z - half).method_22915(r, g, b, alpha);
                vc.method_22918(m, x - half, y, z + half).method_22915(r, g, b, alpha);
                vc.method_22918(m, x + half, y, z + half).method_22915(r, g, b, alpha);
                vc.method_22918(m, x + half, y, z - half).method_22915(r, g, b, alpha);
            }
        }
        // Ends the batch, so the quads from every telegraph are drawn together.
        buf.method_22994(class_12249.method_76023());
    }

}

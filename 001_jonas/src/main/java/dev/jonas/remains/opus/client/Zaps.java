/*
 * Keeps a client-side list of lightning strokes and draws them each frame. add() turns a network
 * Zap into a Stroke stamped with the current world tick and a random seed. render() runs at the
 * AFTER_PARTICLES stage and drops strokes whose lifetime is over. For each remaining stroke it
 * builds a jittered path with jag() and passes it to draw() twice: wide and coloured, then narrow
 * and white. Forks along the path are built and drawn the same way. The ACTIVE list is shared by
 * add() and render(), and is pruned or cleared inside render().
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.RenderLevelStageEvent;
import dev.jonas.remains.opus.net.OpusNetwork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_638;

import org.joml.Matrix4f;

/**
 * Draws lightning strokes: a jagged camera-facing ribbon with a coloured glow
 * around a white core, with forks off the middle. Each stroke flickers and
 * fades over its ticks, and its zigzag changes every other tick.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class Zaps {

    private Zaps() {
    }

    /**
     * start is the world tick at add(); ticks is the lifetime, at least 1; seed fixes the stroke's
     * shape so it does not reshuffle every frame.
     */
    private record Stroke(class_243 from, class_243 to, float r, float g, float b,
                          long start, int ticks, long seed) {
    }

    private static final List<Stroke> ACTIVE = new ArrayList<>();

    public static void add(OpusNetwork.Zap z) {
        class_638 level = class_310.method_1551().field_1687;
        // With no client level there is no tick to stamp, so the zap is dropped.
        if (level == null) return;
        int c = z.colour();
        // Unpacks the colour as 0xRRGGBB: for 0x3399FF, r = 0x33/255 = 0.2, g = 0.6, b = 1.0.
        // Math.max(1, ...) keeps ticks positive, because render() divides by it.
        ACTIVE.add(new Stroke(new class_243(z.x0(), z.y0(), z.z0()),
            new class_243(z.x1(), z.y1(), z.z1()),
            ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f,
            level.method_75260(), Math.max(1, z.ticks()), level.field_9229.method_43055()));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // The event fires for several stages; strokes are drawn once per frame, at
        // AFTER_PARTICLES, and nothing is set up when no stroke is active.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) return;
        class_638 level = class_310.method_1551().field_1687;
        // Without a level, strokes left over from a world are discarded rather than kept for the
        // next one.
        if (level == null) { ACTIVE.clear(); return; }
        float partial = e.getPartialTick().method_60637(false);
        // now includes the partial tick, so t and the fade move smoothly between ticks.
        double now = level.method_75260() + partial;
        class_243 cam = e.getCamera().method_71156();

        class_4597.class_4598 buf = class_310.method_1551().method_22940().method_23000();
        class_4588 vc = buf.method_73477(class_12249.method_76023());
        Matrix4f m = new class_4587().method_23760().method_23761();

        Iterator<Stroke> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Stroke s = it.next();
            // t runs from 0 at the start tick to 1 at the end: with ticks = 10, five and a half
            // ticks in gives t = 0.55, and from t = 1 the stroke is removed.
            float t = (float) ((now - s.start) / s.ticks);
            if (t >= 1f) { it.remove(); continue; }
            // Flicker, then fade.
            long age = level.method_75260() - s.start;
            // age counts whole ticks, so brightness alternates between full and 0.7 from one tick
            // to the next, with the seed offsetting which ticks are bright.
            float flick = ((age + s.seed) % 2L == 0L) ? 1f : 0.7f;
            // Squaring t keeps the stroke bright early and fades it quickly at the end: t = 0.5
            // gives 0.75 and t = 0.9 gives 0.19, before the flicker factor.
            float fade = (1f - t * t) * flick;

            // age / 2 changes every second tick, so all frames within those two ticks rebuild the
            // same zigzag and the same forks from the same seed.
            Random rnd = new Random(s.seed + age / 2L);
            List<class_243> path = jag(s.from, s.to, rnd, 0.45);
            // The coloured glow is written before the white core, so the core lands on top of it.
            draw(vc, m, path, cam, 0.16f, s.r, s.g, s.b, 0.55f * fade);
            draw(vc, m, path, cam, 0.05f, 1, 1, 1, 0.95f * fade);

            // Forks off the middle.
            class_243 dir = s.to.method_1020(s.from).method_1029();
            for (int i = 1; i < path.size() - 1; i++) {
                // Each inner point forks with about a 30% chance; the end points never fork.
                if (rnd.nextFloat() > 0.3f) continue;
                class_243 at = path.get(i);
                // A fork runs 0.4 to 0.9 along the stroke's direction from its kink, then shifts
                // by up to 0.55 either way on each axis.
                class_243 end = at.method_1019(dir.method_1021(0.4 + rnd.nextDouble() * 0.5))
                    .method_1031((rnd.nextDouble() - 0.5) * 1.1,
                        (rnd.nextDouble() - 0.5) * 1.1,
                        (rnd.nextDouble() - 0.5) * 1.1);
                // Forks jitter with less spread and are drawn thinner and fainter than the main
                // stroke.
                List<class_243> fork = jag(at, end, rnd, 0.25);
                draw(vc, m, fork, cam, 0.08f, s.r, s.g, s.b, 0.4f * fade);
                draw(vc, m, fork, cam, 0.025f, 1, 1, 1, 0.7f * fade);
            }
        }
        // Once every stroke is written, the buffer source is called with the same render type that
        // gave vc.
        buf.method_22994(class_12249.method_76023());
    }

    /** Splits the segment into kinks, jittering every inner point by up to half the spread. */
    private static List<class_243> jag(class_243 from, class_243 to, Random rnd, double spread) {
        class_243 d = to.method_1020(from);
        // There are at least three kinks; longer segments get one per 0.9 of method_1033. A value
        // of 4.5 gives 5 kinks and 6 points.
        int kinks = Math.max(3, (int) (d.method_1033() / 0.9));
        List<class_243> out = new ArrayList<>(kinks + 1);
        for (int k = 0; k <= kinks; k++) {
            class_243 p = from.method_1019(d.method_1021((double) k / kinks));
            // Only inner points move, so the path still starts at from and ends at to; each axis
            // shifts by less than spread / 2.
            if (k > 0 && k < kinks)
                p = p.method_1031((rnd.nextDouble() - 0.5) * spread,
                    (rnd.nextDouble() - 0.5) * spread, (rnd.nextDouble() - 0.5) * spread);
            out.add(p);
        }
        return out;
    }

    /** A camera-facing ribbon along the path, width in block-units. */
    private static void draw(class_4588 vc, Matrix4f m, List<class_243> path, class_243 cam,
                             float w, float r, float g, float b, float a) {
        int n = path.size();
        for (int i = 0; i + 1 < n; i++) {
            class_243 p0 = path.get(i);
            class_243 p1 = path.get(i + 1);
            // side is built from the segment and the offset to the camera. When its method_1027
            // value is under 1e-8 it cannot be normalised, so that segment is skipped.
            class_243 side = p1.method_1020(p0).method_1036(cam.method_1020(p0));
            if (side.method_1027() < 1e-8) continue;
            // Width tapers to 60% toward the end of the path: with w = 0.16 and 6 points, the
            // first segment starts at 0.16 and the last ends at 0.096.
            float w0 = w * (1f - 0.4f * i / (n - 1));
            float w1 = w * (1f - 0.4f * (i + 1) / (n - 1));
            class_243 s = side.method_1029();
            // Corners sit w0 and w1 to each side of the path points and are made relative to the
            // camera before being written.
            class_243 a0 = p0.method_1019(s.method_1021(w0)).method_1020(cam);
            class_243 b0 = p0.method_1020(s.method_1021(w0)).method_1020(cam);
            class_243 a1 = p1.method_1019(s.method_1021(w1)).method_1020(cam);
            class_243 b1 = p1.method_1020(s.method_1021(w1)).method_1020(cam);
            vc.method_22918(m, (float) a0.field_1352, (float) a0.field_1351, (float) a0.field_1350).method_22915(r, g, b, a);
            vc.method_22918(m, (float) b0.field_1352, (float) b0.field_1351, (float) b0.field_1350).method_22915(r, g, b, a);
            vc.method_22918(m, (float) b1.field_1352, (float) b1.field_1351, (float) b1.field_1350).method_22915(r, g, b, a);
            vc.method_22918(m, (float) a1.field_1352, (float) a1.field_1351, (float) a1.field_1350).method_22915(r, g, b, a);
            // The same quad again in reverse winding, so it shows from both sides.
            vc.method_22918(m, (float) a1.field_1352, (float) a1.field_1351, (float) a1.field_1350).method_22915(r, g, b, a);
            vc.method_22918(m, (float) b1.field_1352, (float) b1.field_1351, (float) b1.field_1350).method_22915(r, g, b, a);
            vc.method_22918(m, (float) b0.field_1352, (float) b0.field_1351, (float) b0.field_1350).method_22915(r, g, b, a);
            vc.method_22918(m, (float) a0.field_1352, (float) a0.field_1351, (float) a0.field_1350).method_22915(r, g, b, a);
        }
    }
}

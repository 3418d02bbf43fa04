/*
 * Draws three spell effects by writing vertex geometry by hand: a bolt with a fading trail, a
 * cluster of ground spikes, and a ground rune circle with optional tubes that wrap a held entity.
 * Each renderer works out positions relative to the entity's pose origin and sends them through
 * the shared vertex and quad helpers. Each vertex gets its colour, alpha, UV, overlay, light and
 * an upward normal. Layers with the same texture are drawn in different ways by asking the buffer
 * source for a translucent, additive or solid render type. All motion is derived from entity age
 * plus the partial tick, so no animation state is stored apart from the cached root shapes.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.FxTypes;
import dev.jonas.opus.neo.client.legacy.EntityRenderer;
import dev.jonas.remains.opus.vfx.BoneSpike;
import dev.jonas.remains.opus.vfx.Roots;
import dev.jonas.remains.opus.vfx.SpellBolt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;

import org.joml.Vector3f;

/** Renderers for the spell bolts, bone spikes and roots. */
public final class SpellRenderers {
    private SpellRenderers() {}

    /**
     * Builds a texture id in the "remains" namespace under textures/entity/spell/, so "flame"
     * becomes the path textures/entity/spell/flame.png.
     */
    private static class_2960 tex(String name) {
        return class_2960.method_60655("remains", "textures/entity/spell/" + name + ".png");
    }

    static final class_2960 FLAME = tex("flame");
    static final class_2960 VOID_CORE = tex("void_core");
    static final class_2960 VOID_RIM = tex("void_rim");
    static final class_2960 BONE = tex("bone");
    static final class_2960 ROOT = tex("root");
    static final class_2960 TRAIL = tex("trail");

    /**
     * Packed light value given to every glowing layer in place of the light the renderer receives.
     */
    private static final int FULL = 0xF000F0;

    /**
     * Holder class: ADDITIVE is built when Types is first used, on the first additive draw, not
     * when SpellRenderers itself initialises.
     */
    private static final class Types {
        static final Function<class_2960, class_1921> ADDITIVE =
                class_156.method_34866(FxTypes::add);
    }

    /**
     * Writes one vertex. The position goes through the pose matrix, and the colour is split from a
     * 0xRRGGBB int with alpha passed separately, so bits above 24 are ignored. Then come the UV, a
     * fixed overlay, the given light and a normal of (0, 1, 0). Example: 0xFFF0C8 gives red 255,
     * green 240, blue 200.
     */
    private static void vertex(class_4588 vc, class_4587.class_4665 pose, Vector3f p,
            float u, float v, int argb, int alpha, int light) {
        vc.method_22918(pose.method_23761(), p.x, p.y, p.z)
                .method_1336((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, alpha)
                .method_22913(u, v)
                .method_22922(class_4608.field_21444)
                .method_60803(light)
                .method_60831(pose, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Emits corners a, b, c, d with UVs (1,0), (0,0), (0,1), (1,1), so callers must pass corners
     * in that order around the quad.
     */
    private static void quad(class_4588 vc, class_4587.class_4665 pose, Vector3f a, Vector3f b,
            Vector3f c, Vector3f d, int argb, int alpha, int light) {
        vertex(vc, pose, a, 1.0f, 0.0f, argb, alpha, light);
        vertex(vc, pose, b, 0.0f, 0.0f, argb, alpha, light);
        vertex(vc, pose, c, 0.0f, 1.0f, argb, alpha, light);
        vertex(vc, pose, d, 1.0f, 1.0f, argb, alpha, light);
    }

    /**
     * A flickering flame tongue along the flight direction, facing the camera,
     * with a fading ribbon trail behind it; the void kind draws a spinning orb
     * instead of the tongue.
     */
    public static class Bolt extends EntityRenderer<SpellBolt> {
        public Bolt(class_5617.class_5618 ctx) {
            super(ctx);
        }

        @Override
        public void render(SpellBolt e, float yaw, float partial, class_4587 pose,
                class_4597 buf, int light) {
            // Camera and bolt positions for this partial tick; toCam is the unit vector from the
            // bolt towards the camera.
            class_243 cam = field_4676.field_4686.method_71156();
            class_243 at = e.method_30950(partial);
            class_243 toCam = cam.method_1020(at).method_1029();
            float age = e.field_6012 + partial;

            // The trail is drawn first for every kind, including the void kind that returns
            // straight after its orb.
            ribbon(e, pose.method_23760(), buf, at, cam);

            if (e.kind() == SpellBolt.Kind.VOID) {
                orb(e, pose, buf, age);
                return;
            }

            // Flight direction is the normalised velocity. If the squared speed is under 1e-6 it
            // falls back to straight down, so it never normalises a zero vector.
            class_243 v = e.method_18798();
            class_243 d = v.method_1027() < 1.0e-6 ? new class_243(0, -1, 0) : v.method_1029();
            // side is perpendicular to both flight and view, so the flat tongue lies across the
            // screen. If the bolt flies straight at the camera, the cross product vanishes and a
            // nearly vertical axis is used instead. The 0.01 keeps that axis from being parallel
            // to a purely vertical flight.
            class_243 side = d.method_1036(toCam);
            if (side.method_1027() < 1.0e-6) side = d.method_1036(new class_243(0, 1, 0.01));
            side = side.method_1029();

            // Meteors are scaled by 1.6. flick adds two sines at different rates, so the width
            // wobbles between 0.85 and 1.15 of its base, with 1.15 when both sines peak together.
            float big = e.kind() == SpellBolt.Kind.METEOR ? 1.6f : 1.0f;
            float flick = 1.0f + 0.10f * class_3532.method_15374(age * 1.9f)
                    + 0.05f * class_3532.method_15374(age * 3.7f);
            class_4587.class_4665 p = pose.method_23760();
            // A translucent tongue in the bolt colour reaching 0.26 ahead of and 1.0 behind the
            // centre, then a narrower additive core half that length on top, both scaled by big.
            tongue(buf.method_73477(class_12249.method_76002(FLAME)), p, d, side,
                    0.34f * big * flick, 0.26f * big, 1.00f * big, e.colour(), 200);
            tongue(buf.method_73477(Types.ADDITIVE.apply(FLAME)), p, d, side,
                    0.15f * big * flick, 0.20f * big, 0.50f * big, 0xFFF0C8, 0xFF);
        }

        /**
         * The trail behind the bolt: a translucent strip in the bolt's colour
         * (a dark one for the void) under a thinner additive core.
         */
        private static void ribbon(SpellBolt e, class_4587.class_4665 p,
                class_4597 buf, class_243 at, class_243 cam) {
            // With fewer than two recorded points no trail is drawn.
            if (e.trail.size() < 2) return;
            // Cut the trail to a bounded arc-length behind the projectile.
            List<class_243> pts = new ArrayList<>(e.trail.size() + 1);
            // The strip starts at the current interpolated position, so it joins the bolt even
            // between recorded points.
            pts.add(at);
            // Longest trail per kind, in world units, measured along the points.
            double max = switch (e.kind()) {
                case FIRE -> 3.0;
                case STAR -> 2.5;
                case METEOR -> 3.5;
                case VOID -> 2.0;
            };
            double run = 0;
            // Walks the stored points from the head, skipping any closer than 0.01 to the last
            // kept point and summing the distances. The point that would overshoot max is replaced
            // by one cut partway along its segment. Example: max 3.0, run 2.6 and a next segment
            // 1.0 long adds a point 0.4 along it and stops.
            for (class_243 q : e.trail) {
                class_243 last = pts.get(pts.size() - 1);
                double d = q.method_1022(last);
                if (d < 0.01) continue;
                if (run + d > max) {
                    pts.add(last.method_1019(q.method_1020(last).method_1021((max - run) / d)));
                    break;
                }
                run += d;
                pts.add(q);
            }
            // Every point may have been skipped as too close, leaving only the head.
            if (pts.size() < 2) return;
            // Half-width of the trail at its head, per kind.
            float w = switch (e.kind()) {
                case FIRE -> 0.20f;
                case STAR -> 0.14f;
                case METEOR -> 0.34f;
                case VOID -> 0.22f;
            };
            // Void trails use a different render type and a dark strip 1.3 times wider; other
            // kinds use the bolt colour. Both then get an additive core at 40% width.
            if (e.kind() == SpellBolt.Kind.VOID) {
                strip(buf.method_73477(class_12249.method_76000(TRAIL)), p, pts, at, cam,
                        w * 1.3f, 0x1A0A24, 190);
            } else {
                strip(buf.method_73477(class_12249.method_76002(TRAIL)), p, pts, at, cam,
                        w, e.colour(), 170);
            }
            strip(buf.method_73477(Types.ADDITIVE.apply(TRAIL)), p, pts, at, cam,
                    w * 0.4f, e.kind() == SpellBolt.Kind.VOID ? e.colour() : 0xFFF4DC, 0xE6);
        }

        /**
         * Camera-facing quad strip along the trail, widest at the head and
         * narrowing and fading towards the end.
         */
        private static void strip(class_4588 vc, class_4587.class_4665 p,
                List<class_243> pts, class_243 at, class_243 cam, float w, int argb, int alpha) {
            // Caller guarantees n >= 2, so the divisions by n - 1 below never divide by zero.
            int n = pts.size();
            Vector3f[] l = new Vector3f[n], r = new Vector3f[n];
            for (int i = 0; i < n; i++) {
                class_243 c = pts.get(i);
                // dir runs from the next point back to this one; for the last point it runs from
                // this point to the previous one. Either way every point uses the same head-ward
                // sense.
                class_243 dir = i + 1 < n ? c.method_1020(pts.get(i + 1))
                        : pts.get(i - 1).method_1020(c);
                // Crossing with the direction to the camera makes each cross-section face the
                // viewer; a vertical fallback covers segments pointing at the camera.
                class_243 side = dir.method_1036(cam.method_1020(c));
                if (side.method_1027() < 1.0e-8) side = new class_243(0, 1, 0);
                // k falls from 1 at the head to 0 at the tail, so the half-width shrinks from w to
                // 15% of w. With n = 5 and w = 0.2, point 2 has k = 0.5 and half-width 0.2 * 0.575
                // = 0.115.
                float k = 1.0f - (float) i / (n - 1);
                side = side.method_1029().method_1021(w * (0.15 + 0.85 * k));
                // Vertices are offsets from at, the head position, not world coordinates.
                class_243 o = c.method_1020(at);
                l[i] = new Vector3f((float) (o.field_1352 + side.field_1352),
                        (float) (o.field_1351 + side.field_1351),
                        (float) (o.field_1350 + side.field_1350));
                r[i] = new Vector3f((float) (o.field_1352 - side.field_1352),
                        (float) (o.field_1351 - side.field_1351),
                        (float) (o.field_1350 - side.field_1350));
            }
            // One quad per segment. Alpha fades linearly to 0 at the tail and v runs 0 to 1 along
            // the strip. With alpha 170 and n = 3, the three points get alpha 170, 85 and 0.
            for (int i = 0; i + 1 < n; i++) {
                int a0 = (int) (alpha * (1.0f - (float) i / (n - 1)));
                int a1 = (int) (alpha * (1.0f - (float) (i + 1) / (n - 1)));
                float v0 = (float) i / (n - 1), v1 = (float) (i + 1) / (n - 1);
                vertex(vc, p, l[i], 0, v0, argb, a0, FULL);
                vertex(vc, p, r[i], 1, v0, argb, a0, FULL);
                vertex(vc, p, r[i + 1], 1, v1, argb, a1, FULL);
                vertex(vc, p, l[i + 1], 0, v1, argb, a1, FULL);
            }
        }

        /**
         * A rectangle 2w wide lying along d, from head units ahead of the centre to tail units
         * behind it, spread across by side.
         */
        private static void tongue(class_4588 vc, class_4587.class_4665 p, class_243 d,
                class_243 side, float w, float head, float tail, int argb, int alpha) {
            Vector3f h = new Vector3f((float) d.field_1352, (float) d.field_1351, (float) d.field_1350)
                    .mul(head);
            Vector3f t = new Vector3f((float) d.field_1352, (float) d.field_1351, (float) d.field_1350)
                    .mul(-tail);
            Vector3f s = new Vector3f((float) side.field_1352, (float) side.field_1351, (float) side.field_1350)
                    .mul(w);
            quad(vc, p, new Vector3f(h).add(s), new Vector3f(h).sub(s),
                    new Vector3f(t).sub(s), new Vector3f(t).add(s), argb, alpha, FULL);
        }

        /**
         * Turns the pose by the camera rotation so the quads face the viewer. It then draws a
         * core, a rim spinning one way, and a larger, fainter rim spinning the other way.
         */
        private void orb(SpellBolt e, class_4587 pose, class_4597 buf, float age) {
            pose.method_22903();
            pose.method_22907(field_4676.field_4686.method_23767());
            float pulse = 1.0f + 0.08f * class_3532.method_15374(age * 0.8f);
            class_4587.class_4665 p = pose.method_23760();
            float c = 0.42f * pulse;
            quad(buf.method_73477(class_12249.method_76000(VOID_CORE)), p,
                    new Vector3f(c, c, 0), new Vector3f(-c, c, 0),
                    new Vector3f(-c, -c, 0), new Vector3f(c, -c, 0), 0xFFFFFF, 0xFF, FULL);
            // Inner push so the first rim's spin is undone before the outer rim is rotated.
            pose.method_22903();
            pose.method_22907(class_7833.field_40718.rotation(age * 0.15f));
            float r = 0.52f * pulse;
            quad(buf.method_73477(Types.ADDITIVE.apply(VOID_RIM)), pose.method_23760(),
                    new Vector3f(r, r, 0), new Vector3f(-r, r, 0),
                    new Vector3f(-r, -r, 0), new Vector3f(r, -r, 0), e.colour(), 0xFF, FULL);
            // Back to the camera-facing pose only; the outer rim's rotation does not add to the
            // first rim's.
            pose.method_22909();
            pose.method_22907(class_7833.field_40718.rotation(-age * 0.09f + 0.7f));
            // The outer rim pulses against the core: when pulse is 1.08, o is 0.70 * 0.92 = 0.644.
            float o = 0.70f * (2.0f - pulse);
            quad(buf.method_73477(Types.ADDITIVE.apply(VOID_RIM)), pose.method_23760(),
                    new Vector3f(o, o, 0), new Vector3f(-o, o, 0),
                    new Vector3f(-o, -o, 0), new Vector3f(o, -o, 0), 0xE8C8FF, 0x6E, FULL);
            // Matches the push at the start of orb, so the caller's pose is left unchanged.
            pose.method_22909();
        }

        @Override
        public class_2960 getTextureLocation(SpellBolt e) {
            // Only the texture reported for the entity; each layer above picks its own texture.
            return FLAME;
        }
    }

    /**
     * Three lit bone spikes that thrust out of the ground once the entity's
     * delay has passed, then sink back again.
     */
    public static class Spike extends EntityRenderer<BoneSpike> {
        // {x, z, height, base half-width, lean}
        private static final float[][] SPIKES = {
            {0f, 0f, 1.25f, 0.20f, 0.12f},
            {0.28f, 0.12f, 0.80f, 0.14f, -0.20f},
            {-0.22f, 0.20f, 0.62f, 0.11f, 0.25f},
        };

        public Spike(class_5617.class_5618 ctx) {
            super(ctx);
        }

        @Override
        public void render(BoneSpike e, float yaw, float partial, class_4587 pose,
                class_4597 buf, int light) {
            // Ticks since the entity's delay ran out; nothing is drawn before then.
            float up = e.field_6012 + partial - e.delay();
            if (up < 0) return;
            // rise eases out over 3 ticks as 1 - (1 - x)^2, sink ramps linearly from tick 18 to
            // 24, and out is rise times (1 - sink). At up = 1.5, rise is 0.75; at up = 21, out is
            // 0.5.
            float rise = class_3532.method_15363(up / 3f, 0, 1);
            rise = 1 - (1 - rise) * (1 - rise);
            float sink = class_3532.method_15363((up - 18f) / 6f, 0, 1);
            float out = rise * (1 - sink);

            // Turn the spike cluster with the entity's yaw.
            pose.method_22903();
            pose.method_22907(class_7833.field_40716.rotationDegrees(-e.method_36454()));
            // One buffer, using the light passed in, for all three spikes.
            class_4588 vc = buf.method_73477(class_12249.method_75994(BONE));
            for (float[] s : SPIKES) {
                float h = s[2];
                // The base drops a further (1 - out) * h below -0.30. At out = 0 the tip, which
                // sits 0.30 above base + h, lands exactly at 0, so the whole spike is underground.
                float base = -0.30f - (1 - out) * h;
                spike(vc, pose.method_23760(), s[0], s[1], base, h, s[3], s[4], light);
            }
            pose.method_22909();
        }

        /**
         * Four-sided pyramid with no bottom face. Each side is written as a four-vertex quad with
         * the tip repeated. The tip leans by lean * 0.3 in x and lean * 0.15 in z.
         */
        private static void spike(class_4588 vc, class_4587.class_4665 p,
                float x, float z, float y0, float h, float r, float lean, int light) {
            Vector3f tip = new Vector3f(x + lean * 0.3f, y0 + h + 0.30f, z + lean * 0.15f);
            Vector3f[] c = {
                new Vector3f(x - r, y0, z - r), new Vector3f(x + r, y0, z - r),
                new Vector3f(x + r, y0, z + r), new Vector3f(x - r, y0, z + r),
            };
            for (int k = 0; k < 4; k++) {
                // (k + 1) % 4 closes the last side back onto corner 0.
                Vector3f a = c[k], b = c[(k + 1) % 4];
                vertex(vc, p, tip, 0.5f, 0.0f, 0xFFFFFF, 0xFF, light);
                vertex(vc, p, tip, 0.5f, 0.0f, 0xFFFFFF, 0xFF, light);
                vertex(vc, p, a, 0.0f, 1.0f, 0xFFFFFF, 0xFF, light);
                vertex(vc, p, b, 1.0f, 1.0f, 0xFFFFFF, 0xFF, light);
            }
        }

        @Override
        public class_2960 getTextureLocation(BoneSpike e) {
            return BONE;
        }
    }

    /**
     * A spinning rune circle on the ground; in roots mode, bark tubes also
     * grow out of the ground, spiral up around the held entity and sink away
     * over the last ten ticks of the entity's life.
     */
    public static class Root extends EntityRenderer<Roots> {
        private static final class_2960 BARK = tex("root_bark");
        private static final class_2960 RUNE_ROOTS = tex("rune_roots");
        private static final class_2960 RUNE_BLOOM = tex("rune_bloom");

        /**
         * N roots per entity, SEG segments for a fully grown root, SIDES faces around each tube.
         */
        private static final int N = 6;
        private static final int SEG = 30;
        private static final int SIDES = 7;

        public Root(class_5617.class_5618 ctx) {
            super(ctx);
        }

        @Override
        public void render(Roots e, float yaw, float partial, class_4587 pose,
                class_4597 buf, int light) {
            float age = e.field_6012 + partial;
            // Mode 1 is the bloom variant: circle only, with a faster 5-tick fade-in.
            boolean bloom = e.mode() == 1;
            // Fade in, and fade out over the last ten ticks.
            float grow = class_3532.method_15363(age / (bloom ? 5f : 7f), 0, 1);
            // let counts down over the last 10 ticks of life(); f is the smaller of fade-in and
            // fade-out. With life 100 at age 95, let is 0.5.
            float let = class_3532.method_15363(((float) e.life() - age) / 10f, 0, 1);
            float f = Math.min(grow, let);
            // Below 0.01 nothing is drawn.
            if (f <= 0.01f) return;

            circle(pose, buf, age, f, bloom);
            if (bloom) return;
            roots(e, pose, buf, light, f, age);
        }

        /** Two additive passes of the spinning rune texture, flat on the ground. */
        private void circle(class_4587 pose, class_4597 buf, float age, float f, boolean bloom) {
            int col = bloom ? 0xD8F07A : 0x5CE04A;
            // The radius grows from 60% to 100% as f rises; in roots mode at f = 0.5 it is 1.45 *
            // 0.8 = 1.16. spin is in degrees, forward for bloom and backward for roots.
            float r = (bloom ? 1.25f : 1.45f) * (0.6f + 0.4f * f);
            float spin = age * (bloom ? 2.2f : -1.4f);
            for (int pass = 0; pass < 2; pass++) { // soft outer skirt, crisp core
                pose.method_22903();
                // Raised 0.03 above the origin, the second pass a further 0.005, so the two quads
                // do not share a plane.
                pose.method_22904(0, 0.03 + pass * 0.005, 0);
                pose.method_22907(class_7833.field_40716.rotationDegrees(spin));
                // The first pass is 12% larger with alpha up to 70; the second has alpha up to
                // 230. Both are scaled by f.
                float s = pass == 0 ? r * 1.12f : r;
                int a = (int) ((pass == 0 ? 70 : 230) * f);
                class_4588 vc = buf.method_73477(Types.ADDITIVE.apply(bloom ? RUNE_BLOOM : RUNE_ROOTS));
                class_4587.class_4665 p = pose.method_23760();
                // The core colour is moved 35% of the way towards white.
                int c = pass == 0 ? col : mix(col, 0xFFFFFF, 0.35f);
                vertex(vc, p, new Vector3f(-s, 0, -s), 0, 0, c, a, FULL);
                vertex(vc, p, new Vector3f(-s, 0, s), 0, 1, c, a, FULL);
                vertex(vc, p, new Vector3f(s, 0, s), 1, 1, c, a, FULL);
                vertex(vc, p, new Vector3f(s, 0, -s), 1, 0, c, a, FULL);
                pose.method_22909();
            }
        }

        private static int mix(int a, int b, float t) {
            // Per-channel linear blend of two 0xRRGGBB colours: t = 0 gives a and t = 1 gives b.
            // Example: 0x5CE04A with white at 0.35 gives red 92 + 0.35 * 163 = 149.05, truncated
            // to 149.
            int r = (int) class_3532.method_16439(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
            int g = (int) class_3532.method_16439(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
            int bl = (int) class_3532.method_16439(t, a & 0xFF, b & 0xFF);
            return (r << 16) | (g << 8) | bl;
        }

        /** Opaque bark tubes, then a faint additive glow pass over the same tubes. */
        private void roots(Roots e, class_4587 pose, class_4597 buf, int light, float f, float age) {
            tubes(e, pose.method_23760(), buf.method_73477(class_12249.method_75994(BARK)), light, age,
                    1.0f, 0xFFFFFF, 0xFF);
            // The glow pass uses tubes 1.3 times thicker, the fixed light value, and alpha 24
            // scaled by f.
            tubes(e, pose.method_23760(), buf.method_73477(Types.ADDITIVE.apply(BARK)), FULL, age,
                    1.3f, 0x2E8A20, (int) (24f * f));
        }

        /** Per-root random shape, seeded from the entity id. */
        private record Shape(double a0, double r0, double turn, double top, double thick,
                float sway, float delay) {}

        /**
         * Shapes are cached per entity; weak keys let an entry drop once the entity object is
         * otherwise unreferenced. A rebuilt entry is identical because the seed depends only on
         * the entity id.
         */
        private static final Map<Roots, Shape[]> SHAPES = new WeakHashMap<>();

        private static Shape[] shapes(Roots e) {
            return SHAPES.computeIfAbsent(e, en -> {
                Random rnd = new Random(en.method_5628() * 31L);
                Shape[] out = new Shape[N];
                // For each root: a start angle spread 360/N degrees apart with -15 to +14 degrees
                // of jitter, and a start radius of 0.95 to 1.35. Then 1 to 1.7 full turns,
                // alternating direction with k, and a top of 0.35 to 0.65 of the height. Last come
                // a thickness of 0.075 to 0.115, a sway phase, and a start delay of 0 to 4 ticks.
                for (int k = 0; k < N; k++) out[k] = new Shape(
                    Math.toRadians(k * (360.0 / N) + rnd.nextInt(30) - 15),
                    0.95 + rnd.nextDouble() * 0.4,
                    ((k % 2 == 0) ? 1 : -1) * Math.PI * 2.0 * (1.0 + rnd.nextDouble() * 0.7),
                    0.35 + rnd.nextDouble() * 0.3,
                    0.075 + rnd.nextDouble() * 0.04,
                    (float) (rnd.nextDouble() * 6.28),
                    rnd.nextFloat() * 4f);
                return out;
            });
        }

        private static double ease(double x) {
            // Cubic ease-out with its input clamped to [0, 1]: ease(0.5) = 1 - 0.125 = 0.875.
            x = class_3532.method_15350(x, 0, 1);
            return 1 - (1 - x) * (1 - x) * (1 - x);
        }

        /**
         * Point on a root at parameter t: over the first 30% it arcs out of
         * the ground and swings in to the wrap radius, then it spirals upward
         * around the held entity, scaled by its height.
         */
        private static class_243 along(Shape s, double t, double yaw,
                double wrap, double height, double sink) {
            double split = 0.30;
            double ang, rad, y;
            // First stretch: u runs 0 to 1 over the arc, the angle turns only 6% of turn, the
            // radius eases from r0 in to wrap, and y rises and falls like a sine arch.
            if (t < split) {
                double u = t / split;
                ang = yaw + s.a0() + s.turn() * 0.06 * u;
                rad = class_3532.method_16436(ease(u), s.r0(), wrap);
                y = -0.15 + Math.sin(u * Math.PI) * 0.32 + u * 0.12;
            } else {
                double u = (t - split) / (1 - split);
                ang = yaw + s.a0() + s.turn() * (0.06 + u);
                rad = wrap + Math.sin(u * 14 + s.sway()) * 0.012;
                y = 0.12 + height * s.top() * u + 0.25 * u * u;
            }
            // Polar to Cartesian around the entity origin, lowered by sink.
            return new class_243(Math.cos(ang) * rad, y - sink, Math.sin(ang) * rad);
        }

        /**
         * One pass of the root tubes: each grows after its own delay, its
         * wrap radius tightens around the held entity, and near the end of
         * the entity's life the tubes shorten and sink into the ground.
         */
        private void tubes(Roots e, class_4587.class_4665 p, class_4588 vc, int light,
                float age, float fat, int colour, int alpha) {
            Shape[] shapes = shapes(e);
            class_1297 held = e.held();
            // The held entity's half-width and height size the spiral; without a held entity, 0.3
            // and 1.8 are used.
            double half = held != null ? held.method_17681() / 2 : 0.3;
            double height = held != null ? held.method_17682() : 1.8;
            double yaw = Math.toRadians(e.method_36454());
            // sink ramps from 0 to 1 over the last 10 ticks of life, alongside the fade in render.
            double sink = class_3532.method_15363((age - (e.life() - 10)) / 10f, 0, 1);
            for (int k = 0; k < N; k++) {
                Shape shp = shapes[k];
                // Each root grows over 9 ticks after its own delay, eased. Its wrap radius starts
                // 0.20 wider and closes to half + 0.07 between 7 and 13 ticks after that delay.
                double grow = ease((age - shp.delay()) / 9.0);
                if (grow <= 0.01) continue;
                double squeeze = 0.20 * (1 - ease((age - shp.delay() - 7f) / 6.0));
                double wrap = half + 0.07 + squeeze;
                // len is how far along the curve the root reaches; sinking cuts it to 40% at most.
                // segs follows len with a floor of 2, so len 0.5 gives 15.
                double len = grow * (1 - sink * 0.6);
                int segs = Math.max(2, (int) Math.round(SEG * len));

                Vector3f[] prev = null;
                for (int i = 0; i <= segs; i++) {
                    double t = len * i / segs;
                    // A point 0.01 further along gives a finite-difference tangent. The min keeps
                    // the probe at t <= 1, so the tangent can collapse at the very end and falls
                    // back to vertical.
                    class_243 c = along(shp, t, yaw, wrap, height, sink * 1.2);
                    class_243 tan = along(shp, Math.min(1, t + 0.01), yaw, wrap, height, sink * 1.2)
                            .method_1020(c);
                    if (tan.method_1027() < 1.0e-10) tan = new class_243(0, 1, 0);
                    tan = tan.method_1029();
                    // Frame for each ring: n1 is horizontal and perpendicular to the tangent, or
                    // the x axis when the tangent is vertical; n2 completes the frame.
                    class_243 n1 = tan.method_1036(new class_243(0, 1, 0));
                    if (n1.method_1027() < 1.0e-6) n1 = new class_243(1, 0, 0);
                    n1 = n1.method_1029();
                    class_243 n2 = tan.method_1036(n1).method_1029();
                    // tip tapers the last 0.06 of the root down to 15% of the radius. The radius
                    // also shrinks from 1.15 towards 0.45 times thick as t goes to 1.
                    double tip = Math.min(1, (len - t) / 0.06 + 0.15);
                    double rr = shp.thick() * fat * (1.15 - t * 0.7) * tip;
                    // SIDES + 1 points, the last at angle 2π over the first, so u can run all the
                    // way to 1 without wrapping.
                    Vector3f[] ring = new Vector3f[SIDES + 1];
                    for (int s = 0; s <= SIDES; s++) {
                        double q = s * 2 * Math.PI / SIDES;
                        ring[s] = v(c.method_1019(n1.method_1021(Math.cos(q) * rr))
                                .method_1019(n2.method_1021(Math.sin(q) * rr)));
                    }
                    // From the second ring on, each side gets a quad joining it to the previous
                    // ring, with v equal to the fraction of segments done.
                    if (prev != null) {
                        float v0 = (float) ((i - 1) / (double) segs), v1 = (float) (i / (double) segs);
                        for (int s = 0; s < SIDES; s++) {
                            float u0 = s / (float) SIDES, u1 = (s + 1) / (float) SIDES;
                            vertex(vc, p, prev[s], u0, v0, colour, alpha, light);
                            vertex(vc, p, prev[s + 1], u1, v0, colour, alpha, light);
                            vertex(vc, p, ring[s + 1], u1, v1, colour, alpha, light);
                            vertex(vc, p, ring[s], u0, v1, colour, alpha, light);
                        }
                    }
                    prev = ring;
                }
            }
        }

        private static Vector3f v(class_243 p) {
            return new Vector3f((float) p.field_1352, (float) p.field_1351, (float) p.field_1350);
        }

        @Override
        public class_2960 getTextureLocation(Roots e) {
            return BARK;
        }
    }
}

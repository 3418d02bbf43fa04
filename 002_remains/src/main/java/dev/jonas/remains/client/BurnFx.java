package dev.jonas.remains.client;

import dev.jonas.remains.CorpseBlockEntity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9848;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The burning of a corpse, worked out from the model itself.
 *
 * <p>The model's quads are captured and transformed into block space, which gives, for every pixel
 * of the skin:</p>
 * <ul>
 *   <li>its position on the body, in block space, and</li>
 *   <li>its size on the surface,</li>
 * </ul>
 * and that is turned into the order in which the fire spreads across it.
 */
public final class BurnFx {

    /** One per corpse block entity; dropped once the block entity has been removed. */
    private static final Map<CorpseBlockEntity, BurnFx> ALL = new WeakHashMap<>();

    public static BurnFx of(CorpseBlockEntity be, class_2960 skin, class_2960 bone, boolean boneKind) {
        // The textures and kind are used only when no state exists yet for this block entity;
        // later calls return the existing state unchanged.
        return ALL.computeIfAbsent(be, b -> new BurnFx(b, skin, bone, boneKind));
    }

    /** Drops the state, and releases the textures, of corpses whose block entity has been removed. */
    static void sweep() {
        ALL.entrySet().removeIf(e -> {
            // Entries stay until method_11015 reports true for their key; their textures are
            // released before the entry goes.
            if (!e.getKey().method_11015()) return false;
            e.getValue().skin.release();
            if (e.getValue().bone != null) e.getValue().bone.release();
            return true;
        });
    }

    /** Releases every registered texture and forgets all state. */
    static void clear() {
        for (BurnFx fx : ALL.values()) {
            fx.skin.release();
            if (fx.bone != null) fx.bone.release();
        }
        ALL.clear();
    }

    /**
     * One layer of the corpse, skin or bone: its own pixels, its own burning order and its own
     * textures.
     */
    private static final class Layer {
        final int w, h;
        /** The pristine pixels of the layer. */
        final int[] source;
        /** the burn progress at which the fire reaches each pixel */
        final float[] time;
        /** whether the pixel was found on a quad of the model; only those have a position and size */
        final boolean[] mapped;
        final float[] pos, size;
        final boolean[] gone;
        final class_1011 body, glow;
        final class_1043 bodyTex, glowTex;
        final class_2960 bodyId, glowId;
        int count; // mapped

        Layer(class_2960 skin, String name) {
            class_1011 src;
            try (InputStream in = class_310.method_1551().method_1478().open(skin)) {
                src = class_1011.method_4309(in);
            } catch (Exception ex) {
                // If the texture cannot be opened or read, the layer falls back to a new 64×64
                // image.
                src = new class_1011(64, 64, true);
            }
            w = src.method_4307();
            h = src.method_4323();
            source = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    source[y * w + x] = class_9848.method_61337(src.method_61940(x, y));
            src.close();
            time = new float[w * h];
            gone = new boolean[w * h];
            mapped = new boolean[w * h];
            pos = new float[w * h * 3];
            size = new float[w * h];
            body = new class_1011(w, h, true);
            glow = new class_1011(w, h, true);
            bodyTex = new class_1043(() -> "remains", body);
            glowTex = new class_1043(() -> "remains", glow);
            // a distinct id per layer instance, so the skin and the bone layer never share a texture
            String key = name + "/" + Integer.toHexString(System.identityHashCode(this));
            bodyId = class_2960.method_60655("remains", "burn/" + key + "/body");
            glowId = class_2960.method_60655("remains", "burn/" + key + "/glow");
            class_310.method_1551().method_1531().method_4616(bodyId, bodyTex);
            class_310.method_1551().method_1531().method_4616(glowId, glowTex);
            // a provisional order until the model has been measured
            for (int i = 0; i < source.length; i++) {
                body.method_4305(i % w, i / w, source[i]);
                // Provisional times lie in 0.04..0.64, from a per-texel hash.
                time[i] = 0.04f + 0.6f * (float) hash(i % w, i / w, 11);
            }
            bodyTex.method_4524();
        }

        void release() {
            class_310.method_1551().method_1531().method_4615(bodyId);
            class_310.method_1551().method_1531().method_4615(glowId);
        }
    }

    private final Layer skin;
    private final Layer bone; // null when the corpse is bone kind

    private boolean first = true;
    private final boolean boneKind;
    private boolean lit, headRead, scanned;
    private float progress = 0f, applied = -1f;
    private class_2338 at = class_2338.field_10980;
    private final float seed;

    private BurnFx(CorpseBlockEntity be, class_2960 skinTexture, class_2960 boneTexture,
                   boolean boneKind) {
        this.skin = new Layer(skinTexture, "skin");
        this.bone = boneKind ? null : new Layer(boneTexture, "bone");
        this.boneKind = boneKind;
        // a seed from the block position, so corpses with the same skin do not burn the same way
        this.seed = (float) (100 * hash((int) be.method_11016().method_10063(), (int) (be.method_11016().method_10063() >> 32), 3));
    }

    /** whether the model has been measured and the burning order set */
    public boolean scanned() { return scanned; }

    /** whether the head has been read yet */
    public boolean headRead() { return headRead; }
    public void headDone() { headRead = true; }

    /** whether this corpse is bone kind: it has no separate bone layer */
    public boolean boneKind() { return boneKind; }
    public float progress() { return progress; }
    public boolean lit() { return lit; }
    public class_2960 skinBody() { return skin.bodyId; }
    public class_2960 skinGlow() { return skin.glowId; }
    /**
     * bone is null for bone kind corpses, so these two are only for corpses that are not.
     */
    public class_2960 boneBody() { return bone.bodyId; }
    public class_2960 boneGlow() { return bone.glowId; }
    public String counts() {
        return skin.count + " pixels of skin" + (bone != null ? ", " + bone.count + " of bone" : "");
    }

    /**
     * Reading the model: a vertex consumer that remembers the quads instead of drawing them.
     */
    public static class Capture implements class_4588 {
        /** {x, y, z, u, v} */
        final List<float[]> vertices = new ArrayList<>();

        /** Ignored: only positions and texture coordinates are kept. */
        public class_4588 method_75298(float q) { return this; }

        @Override public class_4588 method_22912(float x, float y, float z) {
            vertices.add(new float[]{x, y, z, 0, 0});
            return this;
        }
        /// Split into its components; the colour itself is not kept.
        @Override public class_4588 method_39415(int color) {
            // Alpha uses an unsigned shift so it comes out as 0..255.
            return method_1336((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, color >>> 24);
        }
        @Override public class_4588 method_1336(int r, int g, int b, int a) { return this; }
        @Override public class_4588 method_22913(float u, float v) {
            // Texture coordinates go to the most recent vertex, so a vertex call must come first;
            // with none recorded the lookup at index -1 throws.
            float[] last = vertices.get(vertices.size() - 1);
            last[3] = u;
            last[4] = v;
            return this;
        }
        @Override public class_4588 method_60796(int u, int v) { return this; }
        @Override public class_4588 method_22921(int u, int v) { return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { return this; }
    }

    /**
     * A {@link class_4597} with one live consumer: the first request gets the capture, every later
     * one gets {@link #NOTHING}, which records nothing.
     */
    public static final class CaptureBuffer implements class_4597 {
        public final Capture capture = new Capture();
        /**
         * Both overrides are needed: the inherited texture-coordinate call reads the last recorded
         * vertex and would throw on this never-filled list, and the vertex call would otherwise
         * record quads from every later render type.
         */
        private static final class_4588 NOTHING = new Capture() {
            @Override public class_4588 method_22912(float x, float y, float z) { return this; }
            @Override public class_4588 method_22913(float u, float v) { return this; }
        };
        private boolean given;

        @Override public class_4588 method_73477(class_1921 type) {
            if (given) return NOTHING;
            given = true;
            return capture;
        }
    }

    /**
     * Finds where each pixel of the layer lies on the captured quads, in block space, and how big it
     * is there. Pixels already mapped keep their first position.
     */
    public void readSkin(Capture c, Matrix4f toBlock) { read(skin, c, toBlock); }
    public void readBone(Capture c, Matrix4f toBlock) { read(bone, c, toBlock); }

    /** The model has been measured; put the pixels in burning order. */
    public void scanDone() {
        scanned = true;
        // The skin is ordered by the rank of how susceptible each measured pixel is.
        double[] g = new double[skin.source.length];
        int n = 0;
        for (int i = 0; i < g.length; i++)
            if (skin.mapped[i]) g[i] = spot(skin, i);
        double[] sorted = new double[skin.count];
        // Only mapped texels are sorted; the unmapped entries of g stay 0 and are never read.
        for (int i = 0; i < g.length; i++) if (skin.mapped[i]) sorted[n++] = g[i];
        Arrays.sort(sorted);
        // Skin burn times fall in 0.04..0.60, or 0.04..0.97 when there is no bone layer to follow.
        double span = boneKind ? 0.93 : 0.56;
        for (int i = 0; i < g.length; i++)
            if (skin.mapped[i]) skin.time[i] = (float) (0.04 + span * rank(sorted, g[i]));
        if (bone == null) return;
        // The bone continues the skin's rank with some noise of its own, and is then spread over its
        // own range by rank.
        double[] t = new double[bone.source.length];
        double[] order = new double[bone.count];
        n = 0;
        for (int i = 0; i < t.length; i++) {
            if (!bone.mapped[i]) continue;
            float x = bone.pos[i * 3], y = bone.pos[i * 3 + 1], z = bone.pos[i * 3 + 2];
            // Bone is ranked against the skin's sorted values, so it tracks where the skin above
            // it goes, then lifted by 0.05 plus up to 0.22 of noise.
            t[i] = 0.04 + 0.56 * rank(sorted, spot(bone, i)) + 0.05 + 0.22 * noise(x * 4 + seed + 40, y * 4, z * 4);
            order[n++] = t[i];
        }
        Arrays.sort(order);
        for (int i = 0; i < t.length; i++)
            if (bone.mapped[i]) bone.time[i] = (float) (0.1 + 0.87 * rank(order, t[i]));
    }

    /** where a value sits among the sorted ones, as 0..1 */
    private static double rank(double[] sorted, double v) {
        int lo = 0, hi = sorted.length;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (sorted[mid] < v) lo = mid + 1;
            else hi = mid;
        }
        // Equal values share the lowest index among them; e.g. sorted {1, 2, 3} with v = 2 gives
        // 1/2 = 0.5. One value or none gives 0.
        return sorted.length <= 1 ? 0 : Math.min(1, (double) lo / (sorted.length - 1));
    }

    /** How late this bit of skin burns, before ranking; higher burns later. */
    private double spot(Layer l, int i) {
        float x = l.pos[i * 3], y = l.pos[i * 3 + 1], z = l.pos[i * 3 + 2];
        // noise over two scales
        double n = 0.55 * noise(x * 4 + seed, y * 4, z * 4) + 0.3 * noise(x * 10 + seed, y * 10 + 7, z * 10);
        // the lower parts burn later
        double up = 1 - class_3532.method_15350(y / 0.5, 0, 1);
        // Noise adds up to 0.85, height up to 0.12 (1 at y = 0, 0 from y = 0.5 up) and a per-texel
        // jitter up to 0.08.
        return n + 0.12 * up + 0.08 * hash(i % l.w, i / l.w, 4);
    }

    private static void read(Layer l, Capture c, Matrix4f toBlock) {
        List<float[]> v = c.vertices;

        Vector3f p = new Vector3f();
        // Vertices are taken four at a time as one quad; a trailing group of fewer than four is
        // ignored.
        for (int q = 0; q + 3 < v.size(); q += 4) {
            // the four corners of one quad, in block space, with the texture coordinates the model made
            float[][] k = new float[4][];
            for (int i = 0; i < 4; i++) {
                float[] s = v.get(q + i);
                toBlock.transformPosition(s[0], s[1], s[2], p);
                k[i] = new float[]{p.x, p.y, p.z, s[3], s[4]};
            }
            // the quad as a flat map: position(u,v) = k0 + a*e1 + b*e3
            float du1 = k[1][3] - k[0][3], dv1 = k[1][4] - k[0][4];
            float du3 = k[3][3] - k[0][3], dv3 = k[3][4] - k[0][4];
            float det = du1 * dv3 - du3 * dv1;
            // Quads whose texture coordinates are collinear cannot be inverted and map no texels.
            if (Math.abs(det) < 1e-9f) continue;
            float umin = min(k), umax = max(k), vmin = min4(k[0][4], k[1][4], k[2][4], k[3][4]),
                    vmax = max4(k[0][4], k[1][4], k[2][4], k[3][4]);
            float[] e1 = new float[]{k[1][0] - k[0][0], k[1][1] - k[0][1], k[1][2] - k[0][2]};
            float[] e3 = new float[]{k[3][0] - k[0][0], k[3][1] - k[0][1], k[3][2] - k[0][2]};
            // how far one texel reaches on the body for this quad, and so its size
            float iw = 1f / l.w;
            // These are the changes in a and b for a step of one texel in u (1/w) or v (1/h); su
            // and sv are then the block-space lengths of those steps, and the texel's size is
            // their mean.
            float au = iw * dv3 / det, bu = -dv1 / l.w / det, av = -du3 / l.h / det, bv = du1 / l.h / det;
            double su = Math.sqrt(sq(au * e1[0] + bu * e3[0]) + sq(au * e1[1] + bu * e3[1]) + sq(au * e1[2] + bu * e3[2]));
            double sv = Math.sqrt(sq(av * e1[0] + bv * e3[0]) + sq(av * e1[1] + bv * e3[1]) + sq(av * e1[2] + bv * e3[2]));
            float edge = (float) ((su + sv) / 2);

            // the texels within the quad's texture bounds
            for (int ty = (int) Math.floor(vmin * l.h + .01f); ty < Math.ceil(vmax * l.h - .01f); ty++)
                for (int tx = (int) Math.floor(umin * l.w + .01f); tx < Math.ceil(umax * l.w - .01f); tx++) {
                    if (tx < 0 || ty < 0 || tx >= l.w || ty >= l.h) continue;
                    int i = ty * l.w + tx;
                    // The first quad to claim a texel keeps it, and fully transparent texels are
                    // never mapped, so they get no position and never burn in order.
                    if (l.mapped[i] || (l.source[i] >>> 24) == 0) continue;
                    // this texel in the quad's own coordinates, inverted
                    float u = (tx + .5f) / l.w - k[0][3], vv = (ty + .5f) / l.h - k[0][4];
                    float a = (u * dv3 - vv * du3) / det, b = (du1 * vv - dv1 * u) / det;
                    // The 0.001 slack keeps texels that lie exactly on a shared quad edge.
                    if (a < -.001f || a > 1.001f || b < -.001f || b > 1.001f) continue; // outside this quad
                    l.mapped[i] = true;
                    l.count++;
                    // Position comes from corner 0 and edges toward corners 1 and 3 only, so
                    // corner 2 is taken to complete a parallelogram.
                    l.pos[i * 3] = k[0][0] + a * e1[0] + b * e3[0];
                    l.pos[i * 3 + 1] = k[0][1] + a * e1[1] + b * e3[1];
                    l.pos[i * 3 + 2] = k[0][2] + a * e1[2] + b * e3[2];
                    l.size[i] = edge;
                }
        }
    }

    private static float min(float[][] k) { return Math.min(Math.min(k[0][3], k[1][3]), Math.min(k[2][3], k[3][3])); }
    private static float max(float[][] k) { return Math.max(Math.max(k[0][3], k[1][3]), Math.max(k[2][3], k[3][3])); }
    private static float max4(float a, float b, float c, float d) { return Math.max(Math.max(a, b), Math.max(c, d)); }
    private static float min4(float a, float b, float c, float d) { return Math.min(Math.min(a, b), Math.min(c, d)); }
    private static double sq(double d) { return d * d; }

    public void update(float p, boolean lit, class_2338 at) {
        this.lit = lit;
        this.at = at;
        // progress never goes back
        p = Math.max(p, progress);
        progress = p;
        // Until the model is measured only progress is recorded; after that, changes below 0.0015
        // are skipped once a first apply has happened, since applied starts at -1.
        if (!scanned || (Math.abs(p - applied) < 0.0015f && applied >= 0)) return;
        // when the first update already finds it well burnt, nothing falls off for what is gone
        boolean silent = first && p > 0.02f;
        first = false;
        applied = p;
        apply(skin, p, silent);
        if (bone != null) apply(bone, p, silent);
    }

    private void apply(Layer l, float p, boolean silent) {
        for (int i = 0; i < l.source.length; i++) {
            int c = l.source[i];
            if ((c >>> 24) == 0) continue;
            int x = i % l.w, y = i / l.w;
            float d = l.time[i] - p; // <= 0: burnt away, near 0: about to go, > 0: not yet
            if (d <= 0) {
                // gone is set once per texel, so CharCubes.release is called at most once for each
                // one and never for unmapped texels.
                if (!l.gone[i]) {
                    l.gone[i] = true;
                    l.body.method_4305(x, y, 0);
                    l.glow.method_4305(x, y, 0);
                    if (!silent && l.mapped[i])
                        CharCubes.release(at.method_10263() + l.pos[i * 3], at.method_10264() + l.pos[i * 3 + 1],
                                at.method_10260() + l.pos[i * 3 + 2], l.size[i], c);
                }
                continue;
            }
            // it chars as the fire nears, soot darkens it all, and only the edge and embers glow
            double burnt = d < .06f ? 0.92 * (1 - d / .06) : 0;
            // Soot caps at 0.45 from p = 0.9 on, then scaled per texel by 0.5..1.
            double soot = Math.min(0.45, p * 0.5) * (0.5 + 0.5 * hash(x, y, 5));
            l.body.method_4305(x, y, mix(c, 0x0D1116, Math.max(burnt, soot)));

            int g = 0;
            // Nothing glows before progress passes 0.005; embers appear only on texels whose hash
            // exceeds 0.99.
            if (p > 0.005f) {
                if (d < .003f) g = argb(255, 255, 220, 100);      // the very edge is in flame
                else if (d < .008f) g = argb(220, 255, 120, 24);
                else if (d < .016f) g = argb(170, 170, 40, 10);
                else if (d < .5f && hash(x, y, 9) > .99) g = argb(130, 255, 90, 20); // embers
            }
            l.glow.method_4305(x, y, g);
        }
        l.bodyTex.method_4524();
        l.glowTex.method_4524();
    }

    // stable per-texel value in 0..1
    static double hash(int x, int y, int seed) {
        // Int multiplication wraps, so the result is fixed for given inputs on every run.
        int h = x * 0x165667B1 + y * 0x27D4EB2F + seed * 0x4BF19F61;
        h = (h ^ (h >>> 13)) * 0x4BF19F61;
        h ^= h >>> 16;
        // The low 24 bits over 2^24 give a value in [0, 1).
        return (h & 0xFFFFFF) / (double) 0x1000000;
    }

    private static double lattice(int x, int y, int z) {
        return hash(x * 7 + z * 131, y * 13 + z * 17, 21);
    }

    /** value noise on an integer lattice, smoothly interpolated */
    static double noise(double x, double y, double z) {
        int xi = (int) Math.floor(x), yi = (int) Math.floor(y), zi = (int) Math.floor(z);
        // Smoothstep (3t² − 2t³) makes the blend flat at lattice points, so the noise has no
        // creases there.
        double fx = smooth(x - xi), fy = smooth(y - yi), fz = smooth(z - zi);
        double a = class_3532.method_16436(fx, lattice(xi, yi, zi), lattice(xi + 1, yi, zi));
        double b = class_3532.method_16436(fx, lattice(xi, yi + 1, zi), lattice(xi + 1, yi + 1, zi));
        double c = class_3532.method_16436(fx, lattice(xi, yi, zi + 1), lattice(xi + 1, yi, zi + 1));
        double d = class_3532.method_16436(fx, lattice(xi, yi + 1, zi + 1), lattice(xi + 1, yi + 1, zi + 1));
        return class_3532.method_16436(fz, class_3532.method_16436(fy, a, b), class_3532.method_16436(fy, c, d));
    }
    private static double smooth(double t) { return t * t * (3 - 2 * t); }

    /**
     * Red sits in the low byte and blue in bits 16..23; mix reads the same layout, so 0x0D1116
     * there means red 0x16, green 0x11, blue 0x0D.
     */
    static int argb(int a, int r, int g, int b) { return (a << 24) | (b << 16) | (g << 8) | r; }

    static int mix(int c, int to, double k) {
        int r = (int) class_3532.method_16436(k, c & 0xFF, to & 0xFF);
        int g = (int) class_3532.method_16436(k, (c >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) class_3532.method_16436(k, (c >> 16) & 0xFF, (to >> 16) & 0xFF);
        // The source alpha is kept as it is; only the colour channels are blended.
        return (c & 0xFF000000) | (b << 16) | (g << 8) | r;
    }
}

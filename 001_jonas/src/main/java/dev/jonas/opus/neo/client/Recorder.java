/*
 * builds one growable Tape per render type and later submits every non-empty tape to its
 * collector. method_73477 returns the tape for a type, creating it on first request, and drawing
 * code writes vertices into it as into any vertex consumer; each vertex takes 8 floats and 4 ints,
 * the last int being a bit set of the optional elements actually given. flush comes after drawing:
 * it submits the tapes in first-request order, then forgets them, so the recorder can collect the
 * next batch.
 */
package dev.jonas.opus.neo.client;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/*
    buffer source that records whatever is drawn into it, per render type,
    and replays it into the collector on flush.
*/

public final class Recorder implements class_4597 {
    /**
     * insertion order decides submission order in flush, and asking for the same type twice
     * returns the same tape, so its vertices accumulate.
     */
    private final Map<class_1921, Tape> tapes = new LinkedHashMap<>();
    public final class_11659 collector;
    public final @Nullable class_12075 camera;

    public Recorder(class_11659 collector, @Nullable class_12075 camera) {
        this.collector = collector;
        this.camera = camera;
    }

    public static @Nullable Recorder of(class_4597 buffers) {
        return (buffers instanceof Recorder r) ? r : null;
    }

    /*
        camera rotation of the recorder, or of the game camera when there is none.
    */
    public static Quaternionf orientation(class_4597 buffers) {
        Recorder r = of(buffers);
        // both branches copy the rotation into a new Quaternionf, so callers may change the result
        // freely.
        if (r != null && r.camera != null)
            return new Quaternionf(r.camera.field_63081);
        return new Quaternionf(class_310.method_1551().field_1773.method_19418().method_23767());
    }

    @Override
    public class_4588 method_73477(class_1921 type) {
        return tapes.computeIfAbsent(type, t -> new Tape());
    }

    public int count() {
        int n = 0;
        for (Tape t : tapes.values())
            n += t.count;
        return n;
    }

    public void flush() {
        class_4587 none = new class_4587();
        for (Map.Entry<class_1921, Tape> e : tapes.entrySet()) {
            Tape t = e.getValue();
            if (t.count > 0)
                collector.method_73483(none, e.getKey(), (pose, vc) -> t.play(vc));
        }
        tapes.clear();
    }

    /*
        growable vertex tape. flags record which optional elements were set so only
        those are replayed.
    */
    private static final class Tape implements class_4588 {
        /**
         * 8 floats and 4 ints per vertex, so both arrays start with room for 64 vertices and
         * always double together.
         */
        private float[] floats = new float[512]; // pos(3), uv(2), nx,ny,nz
        private int[] ints = new int[256]; // argb, overlay(u|v<<16), light(u|v<<16), flags
        private int count;

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            // count is raised first, so count - 1 indexes the new vertex, and every setter below
            // writes into the most recent vertex.
            count++;
            // e.g. the 65th vertex needs 65 * 8 = 520 floats, more than 512, so floats grow to
            // 1024 and ints to 512.
            if (count * 8 > floats.length) {
                floats = Arrays.copyOf(floats, floats.length * 2);
                ints = Arrays.copyOf(ints, ints.length * 2);
            }
            int i = (count - 1) * 8, j = (count - 1) * 4;
            floats[i] = x;
            floats[i + 1] = y;
            floats[i + 2] = z;
            ints[j] = 0xFFFFFFFF;
            ints[j + 3] = 0;
            return this;
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a) {
            // each component must lie in 0..255; e.g. (255, 0, 0, 255) packs to 0xFFFF0000.
            return method_39415(a << 24 | r << 16 | g << 8 | b);
        }

        @Override
        public class_4588 method_39415(int argb) {
            // setters called before any vertex are ignored.
            if (count == 0) return this;
            ints[(count - 1) * 4] = argb;
            // flag bits: 1 colour, 2 uv, 4 overlay, 8 light, 16 normal.
            ints[(count - 1) * 4 + 3] |= 1;
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            if (count == 0) return this;
            floats[(count - 1) * 8 + 3] = u;
            floats[(count - 1) * 8 + 4] = v;
            ints[(count - 1) * 4 + 3] |= 2;
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) { // overlay coords
            if (count == 0) return this;
            // u keeps its low 16 bits and v sits above it; e.g. (10, 240) packs to 0x00F0000A,
            // which play splits back with & 0xFFFF and >>> 16.
            ints[(count - 1) * 4 + 1] = (u & 0xFFFF) | (v << 16);
            ints[(count - 1) * 4 + 3] |= 4;
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) { // lightmap coords
            if (count == 0) return this;
            ints[(count - 1) * 4 + 2] = (u & 0xFFFF) | (v << 16);
            ints[(count - 1) * 4 + 3] |= 8;
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            if (count == 0) return this;
            int i = (count - 1) * 8;
            floats[i + 5] = x;
            floats[i + 6] = y;
            floats[i + 7] = z;
            ints[(count - 1) * 4 + 3] |= 16;
            return this;
        }

        // not recorded, so a no-op
        public class_4588 method_75298(float w) {
            return this;
        }

        /**
         * every vertex replays its position, then only the flagged elements, always in the order
         * colour, uv, overlay, light, normal, whatever order they were set in.
         */
        void play(class_4588 vc) {
            for (int v = 0; v < count; v++) {
                int i = v * 8, j = v * 4, flags = ints[j + 3];
                vc.method_22912(floats[i], floats[i + 1], floats[i + 2]);
                if ((flags & 1) != 0) vc.method_39415(ints[j]);
                if ((flags & 2) != 0) vc.method_22913(floats[i + 3], floats[i + 4]);
                if ((flags & 4) != 0) vc.method_60796(ints[j + 1] & 0xFFFF, ints[j + 1] >>> 16);
                if ((flags & 8) != 0) vc.method_22921(ints[j + 2] & 0xFFFF, ints[j + 2] >>> 16);
                if ((flags & 16) != 0) vc.method_22914(floats[i + 5], floats[i + 6], floats[i + 7]);
            }
        }
    }
}

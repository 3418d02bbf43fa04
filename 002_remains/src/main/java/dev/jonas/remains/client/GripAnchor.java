package dev.jonas.remains.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_583;
import net.minecraft.class_630;

import org.joml.Vector3f;

/**
 * Captures where a model part of an entity sits at the end of its render, and
 * answers with that place to whoever asks between frames. Also keeps an eased
 * render offset per body.
 */
public final class GripAnchor {
    private GripAnchor() {}

    /** Which part to capture on the entity's next render. */
    private static final Map<class_1297, Integer> WANT = new WeakHashMap<>();

    /** The last captured place, for whoever asks between frames. */
    private static final Map<class_1297, Vector3f> SEEN = new WeakHashMap<>();

    /** The current render offset of each body. */
    private static final Map<Object, class_243> SHIFT = new WeakHashMap<>();

    public static void want(class_1297 stand, int part) {
        WANT.put(stand, part);
        // This drops any stale place, so seen() gives null until the next capture lands.
        SEEN.remove(stand);
    }

    /**
     * Called at the end of the entity's render. Takes the wanted part's box
     * point - its bottom for parts 2 and up, its middle otherwise - through
     * the root and part transforms of the pose, and stores where it lands.
     */
    public static void capture(class_1297 e, class_583<?> model, class_4587 pose) {
        // Removing the request makes each want() good for one capture only.
        Integer which = WANT.remove(e);
        if (which == null) return;
        class_630 part = PuppetPoses.creaturePart(model, which);
        if (part == null) return;
        float[] b = WoundDecals.boxOf(part);
        if (b == null) return;
        // Only the pose matrix is copied, so the transforms below leave the render's own pose
        // untouched.
        class_4587 copy = new class_4587();
        copy.method_23760().method_23761().set(pose.method_23760().method_23761());
        // The root transform is skipped when the wanted part is the root, so it is not applied
        // twice.
        if (model instanceof class_583<?> h && h.method_63512() != part) h.method_63512().method_22703(copy);
        part.method_22703(copy);
        float y = which >= 2 ? b[1] + b[4] : b[1] + b[4] / 2;
        // Dividing by 16 turns model pixels into blocks. A box starting at y 0 and 12 tall gives
        // 0.75 for its bottom point.
        Vector3f c = new Vector3f((b[0] + b[3] / 2) / 16, y / 16, (b[2] + b[5] / 2) / 16);
        copy.method_23760().method_23761().transformPosition(c);
        SEEN.put(e, c);
    }

    public static Vector3f seen(class_1297 stand) {
        return SEEN.get(stand);
    }

    /** The body's current render offset, zero when it has none. */
    public static class_243 shift(Object body) {
        return SHIFT.getOrDefault(body, class_243.field_1353);
    }

    /**
     * Moves the body's offset by a fixed step per call: decays it while not
     * held and drops it once it is negligible; while held, adds to it.
     */
    public static void settle(Object body, class_243 off, boolean held) {
        class_243 s = shift(body);
        if (!held) {
            // At 0.85 per call, an offset of 1.5 falls to about 0.3 after ten calls. It is dropped
            // once its length is under 0.001.
            s = s.method_1021(0.85);
            if (s.method_1027() < 1e-6) {
                SHIFT.remove(body);
                return;
            }
        } else {
            // Each held call adds 0.6 of off.
            s = s.method_1019(off.method_1021(0.6));
            // Cap the length at 1.5.
            if (s.method_1033() > 1.5) s = s.method_1029().method_1021(1.5);
        }
        SHIFT.put(body, s);
    }
}

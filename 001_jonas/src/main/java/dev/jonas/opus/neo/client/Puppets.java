package dev.jonas.opus.neo.client;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_1047;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;
import net.minecraft.class_922;

/**
 * Draws entities through their vanilla renderers from inside a recorded pass, submitting
 * to the recorder's collector.
 */
public final class Puppets {

    private Puppets() {}

    /** Extract + submit {@code e} at the CURRENT pose (caller translates/rotates). */
    public static void draw(class_1297 e, class_4587 pose, class_4597 buf, int light) {
        Recorder rec = Recorder.of(buf);
        // Buffers not backed by a recorder draw nothing.
        if (rec == null) return;
        class_898 d = class_310.method_1551().method_1561();
        // Extracted at partial tick 0. The next lines override the light and clear fields, so the
        // caller's light wins.
        class_10017 st = d.method_72977(e, 0f);
        st.field_61820 = light;
        st.field_61823.clear();
        st.field_53335 = false;
        st.field_53337 = null;
        st.field_61821 = 0;
        // With zero offsets, the caller's pose alone places the entity. A recorder without a
        // camera, such as LegacyLayer's, gets a fresh camera state.
        d.method_72976(st, rec.camera != null ? rec.camera : new class_12075(), 0, 0, 0, pose, rec.collector);
    }

    /** The texture the entity's living renderer uses, or the missing-texture location. */
    public static class_2960 texture(class_1309 e) {
        if (class_310.method_1551().method_1561().method_3953(e)
            instanceof class_922 r) {
            // Assumes a living renderer's state has the cast type. Any other renderer yields the
            // missing-texture location.
            return r.method_3885((class_10042) r.method_62425(e, 0f));
        }
        return class_1047.method_4539();
    }

    /** The entity's vanilla render state, extracted at partial tick 0. */
    public static class_10017 state(class_1297 e) {
        // Uses partial tick 0, not the current frame's value.
        return class_310.method_1551().method_1561().method_3953(e).method_62425(e, 0f);
    }
}

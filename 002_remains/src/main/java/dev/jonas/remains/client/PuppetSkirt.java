package dev.jonas.remains.client;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2350;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_575;
import net.minecraft.class_583;
import net.minecraft.class_619;
import net.minecraft.class_630;

/**
 * Draws a posed corpse's jacket (or whole robed torso) as two parts: the
 * upper half on the body, the lower half turned with the legs like a skirt.
 */
public final class PuppetSkirt {
    private PuppetSkirt() {}

    /** Just what's needed to rebuild the garment. */
    private record Robe(class_630 body, boolean torso, float grow, int texHeight) {}

    /** Garment per corpse this render: what to draw it from. */
    private static final Map<class_1297, Robe> WANT = new WeakHashMap<>();

    /** Garment shape (without body) → its two parts, built once per shape. */
    private static final Map<Robe, class_630[]> SETS = new java.util.HashMap<>();

    /**
     * Hides the body's jacket, or the whole body for robed models, and marks
     * it to be drawn as a skirt instead. Does nothing when the model has no
     * jacket or the part is already hidden.
     */
    static void take(class_1297 e, class_583<?> model, class_630 body, java.util.List<class_630> hidden) {
        // Texture height is 128 rows for this entity type and 64 otherwise. It is part of the
        // shape key.
        int h = e.method_5864() == class_1299.field_6145 ? 128 : 64;
        Robe r;
        // Both robed models hide the whole body. Other models need a "jacket" child, or nothing
        // happens.
        if ((Object) model instanceof class_575) { r = new Robe(body, true, 0.5f, h); }
        else if ((Object) model instanceof class_619) { r = new Robe(body, true, 0.05f, h); }
        else { if (!body.method_41919("jacket")) return; r = new Robe(body, false, 0.5f, h); }
        class_630 gone = r.torso() ? body : body.method_32086("jacket");
        // Returning early leaves WANT unchanged and keeps the part from entering hidden twice.
        if (!gone.field_3665) return;
        gone.field_3665 = false;
        hidden.add(gone);
        // The entry lasts until drop, not just for this render.
        WANT.put(e, r);
    }

    static void drop(class_1297 e) { WANT.remove(e); }

    public static boolean wants(class_1297 e) { return WANT.containsKey(e); }

    /** Draws the skirt for {@code e}, if one was taken and the entity is posed. */
    public static void render(class_1297 e, class_4587 pose, class_4588 vc,
                              int light, int overlay, int colour) {
        Robe r = WANT.get(e);
        float[][] l = PuppetPoses.limbs(e);
        if (r == null || l == null) return;
        // The key leaves body null, so every model with the same shape shares one pair of parts.
        class_630[] set = SETS.computeIfAbsent(
                new Robe(null, r.torso(), r.grow(), r.texHeight()), PuppetSkirt::halves);
        pose.method_22903();
        // Applying the body's transform first makes both halves follow the body.
        r.body().method_22703(pose);
        set[0].method_22699(pose, vc, light, overlay, colour);
        // The lower half is shared, so its rotation is set fresh before each draw. It is the
        // average of both legs, e.g. pitches of 20° and 40° give 30°.
        class_630 below = set[1];
        below.field_3654 = rad((l[3][0] + l[4][0]) / 2f);
        below.field_3675 = rad((l[3][1] + l[4][1]) / 2f);
        below.field_3674 = rad((l[3][2] + l[4][2]) / 2f);
        below.method_22699(pose, vc, light, overlay, colour);
        pose.method_22909();
    }

    /** The garment as two parts: the upper one, and the lower one hinged 12 px down, 0.02 inside on x and z. */
    private static class_630[] halves(Robe r) {
        float g = r.grow();
        // The inset turns grow 0.5 into 0.48, so the lower half's sides sit just inside the
        // upper's.
        float in = g - 0.02f;
        float w = 64f; float h = r.texHeight();
        EnumSet<class_2350> sides = EnumSet.of(class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039);
        java.util.List<class_630.class_628> upper = new java.util.ArrayList<>();
        if (r.torso()) // the torso itself, drawn with the upper half
            upper.add(new class_630.class_628(16, 20, -4f, 0f, -3f, 8f, 12f, 6f, 0f, 0f, 0f, false, w, h, EnumSet.allOf(class_2350.class)));
        // the jacket, open at the top
        upper.add(new class_630.class_628(0, 38, -4f, 0f, -3f, 8f, 12f, 6f, g, g, g, false, w, h, EnumSet.complementOf(EnumSet.of(class_2350.field_11036))));
        List<class_630.class_628> lower = List.of(
                new class_630.class_628(0, 50, -4f, 0f, -3f, 8f, 8f, 6f, in, g, in, false, w, h, sides),
                new class_630.class_628(0, 38, -4f, 8f, -3f, 8f, 0f, 6f, in, g, in, false, w, h, EnumSet.of(class_2350.field_11036)));
        class_630 below = new class_630(lower, Map.of());
        // The hinge at y = 12 is the upper half's bottom edge, so the lower half swings from where
        // they meet.
        below.method_2851(0f, 12f, 0f);
        return new class_630[]{ new class_630(upper, Map.of()), below };
    }

    /**
     * For example, 90 gives about 1.571.
     */
    private static float rad(float deg) { return deg * (float) (Math.PI / 180.0); }
}

package dev.jonas.remains.opus.ability;

import dev.jonas.opus.neo.Nbt;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * One arbitrarily-posed block - spawned, moved, given a glow, posed, or taken back,
 * all from an Opus. Extends the vanilla Block Display rather than carrying its own
 * renderer: vanilla already displays any block at any transform and already
 * interpolates that transform on the client.
 */
public class PowerBlock extends class_8113.class_8115 {
    /**
     * Ticks left; used when spawn does not set it.
     */
    private int life = 100;

    // what we are showing - kept so pose and glow can adjust it without restating it
    private class_2680 shown;
    private boolean bright;
    private int blockLight = 15, skyLight = 15;

    public PowerBlock(class_1299<?> t, class_1937 l) { super(t, l); }

    public static PowerBlock spawn(class_3218 l, class_2680 state, class_243 at, int life) {
        PowerBlock p = Abilities.POWER_BLOCK.get().method_5883(l, class_3730.field_16471);
        if (p == null) return null;
        p.life = life;
        p.shown = state;
        p.method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0);
        // an unlit display renders dark, so give it explicit light: climb up to four
        // blocks past solid ground at the display's position and take the light there.
        class_2338 far = class_2338.method_49638(at);
        // far ends at most four blocks above the start.
        for (int k = 0; k < 4 && l.method_8320(far).method_26216(); k++) far = far.method_10084();
        p.bright = true;
        // Light is sampled once, here. Later moves keep this brightness.
        p.blockLight = l.method_8314(class_1944.field_9282, far);
        p.skyLight = l.method_8314(class_1944.field_9284, far);
        // Initial pose: unrotated, unit size, centred, no easing.
        p.apply(state, new Quaternionf(), new Vector3f(1), Pivot.CENTRE, 0);
        l.method_8649(p); return p;
    }

    /** CENTRE turns about its middle; BOTTOM about its foot, so a column grows the way columns do. */
    public enum Pivot { CENTRE, BOTTOM }

    /** Re-pose in place, easing over interpolationTicks. */
    public PowerBlock pose(Quaternionf rot, Vector3f size, Pivot pivot, int interpolationTicks) {
        apply(shown, rot, size, pivot, interpolationTicks);
        return this;
    }

    /** Force full block and sky light, whatever surrounds the display. */
    public PowerBlock bright() {
        this.bright = true;
        this.skyLight = 15;
        this.blockLight = 15;
        // The tag carries only block state and brightness.
        method_5749(Nbt.in(base(), method_56673()));
        return this;
    }

    private class_2487 base() {
        class_2487 t = new class_2487();
        t.method_10566("block_state", class_2512.method_10686(shown));
        // spawn always sets bright, so every spawned block carries explicit light.
        if (bright) {
            class_2487 b = new class_2487();
            b.method_10569("block", blockLight);
            b.method_10569("sky", skyLight);
            t.method_10566("brightness", b);
        }
        return t;
    }

    /** Change what we show - without a new entity. Takes effect with the next pose, move or glow. */
    public PowerBlock block(class_2680 state) {
        this.shown = state;
        return this;
    }

    /** Move to at, smoothly over ticks ticks (clamped to 0..59). */
    public PowerBlock to(class_243 at, int ticks) {
        class_2487 t = base();
        // For example, 100 becomes 59 and -3 becomes 0.
        t.method_10569("teleport_duration", Math.max(0, Math.min(59, ticks)));
        method_5749(Nbt.in(t, method_56673()));
        // the entity position moves too
        method_5808(at.field_1352, at.field_1351, at.field_1350, method_36454(), method_36455());
        return this;
    }

    /** Outline this block in a colour, through anything. The game draws it. */
    public PowerBlock glow(int colour) {
        method_5834(true);
        class_2487 t = base();
        t.method_10569("glow_color_override", colour);
        method_5749(Nbt.in(t, method_56673()));
        return this;
    }

    public void life(int ticks) { this.life = ticks; }

    private void apply(class_2680 s, Quaternionf rot, Vector3f size, Pivot pivot, int interp) {
        // Storing s here lets later glow, move and pose calls restate it.
        this.shown = s;
        // offset the cube so the pivot sits on the entity, then rotate the offset
        // so the block turns about that pivot.
        Vector3f off = new Vector3f(-size.x / 2f, pivot == Pivot.BOTTOM ? 0 : -size.y / 2f, -size.z / 2f);
        rot.transform(off);
        class_2487 tr = new class_2487();
        tr.method_10566("translation", floats(off.x, off.y, off.z));
        // quaternion stored as x, y, z, w
        tr.method_10566("left_rotation", floats(rot.x, rot.y, rot.z, rot.w));
        tr.method_10566("scale", floats(size.x, size.y, size.z));
        // Identity here, so scale runs along the block's own axes before left_rotation turns it.
        tr.method_10566("right_rotation", floats(0, 0, 0, 1));
        class_2487 t = base();
        t.method_10566("transformation", tr);
        t.method_10569("interpolation_duration", interp);
        // 0 starts the easing at once.
        t.method_10569("start_interpolation", 0);
        // ease position changes over two ticks
        t.method_10569("teleport_duration", 2);
        t.method_10548("view_range", 2F);   // render from farther than the default
        method_5749(Nbt.in(t, method_56673()));
    }

    private static class_2499 floats(float... v) {
        class_2499 l = new class_2499();
        // Order matters; each value becomes one float entry.
        for (float f : v) l.add(class_2494.method_23244(f));
        return l;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Only the server counts life down.
        if (method_73183().method_8608()) return;
        // Pre-decrement: life 100 ends on the 100th tick, and 0 or less ends on the first.
        if (--life <= 0) method_31472();
    }

    @Override public boolean method_31746() { return false; }
}

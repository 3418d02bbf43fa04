package dev.jonas.remains.opus.client;

import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1297;

/**
 * Per-entity blend weights: one weight per slot, ramped toward on (1) or off (0) at a chosen
 * speed. Held in memory only, keyed weakly by entity so it is discarded with it.
 */
public final class Blend {

    private Blend() {
    }

    private static final Map<class_1297, float[]> WEIGHTS = new WeakHashMap<>();
    private static final Map<class_1297, long[]> SEEN = new WeakHashMap<>();
    private static final int SLOTS = 8;

    /**
     * Advances one entity's weight in {@code slot} toward on (1) or off (0) by real elapsed
     * time and returns its smoothstep position. A full ramp takes roughly {@code seconds};
     * a slot's first call snaps straight to the target, and each step is capped at 0.1s.
     */
    public static float of(final class_1297 entity, final int slot, final boolean on, final float seconds) {
        final float[] weights = WEIGHTS.computeIfAbsent(entity, e -> {
            final float[] fresh = new float[SLOTS];
            // NaN marks a slot that has never been used, so its first call snaps to the target.
            // The zero in seen is never read on that path.
            Arrays.fill(fresh, Float.NaN);
            return fresh;
        });
        final long[] seen = SEEN.computeIfAbsent(entity, e -> new long[SLOTS]);

        final long now = System.nanoTime();
        final float target = on ? 1F : 0F;
        if (Float.isNaN(weights[slot])) {
            weights[slot] = target;
        } else {
            // The gap is capped at 0.1s, so a long pause moves the weight at most 0.1/seconds. The
            // 0.01 floor keeps a zero or negative duration from dividing badly.
            final float dt = Math.min(0.1F, (now - seen[slot]) / 1e9F);
            final float step = dt / Math.max(0.01F, seconds);
            weights[slot] = (weights[slot] < target)
                    ? Math.min(target, weights[slot] + step)
                    : Math.max(target, weights[slot] - step);
        }
        seen[slot] = now;

        final float t = weights[slot];
        // This is smoothstep. For example, 0.25 maps to 0.15625, while 0.5 and the ends are
        // unchanged.
        return t * t * (3F - 2F * t);
    }
}

package dev.jonas.remains.client;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3959;

/** Line-of-sight checks from the camera: one ray per key, cached for a few ticks. */
public final class Sight {
    private Sight() {}

    /** key -> game time of the last check, shifted left over a "visible" bit. */
    private static final Long2LongOpenHashMap SEEN = new Long2LongOpenHashMap();
    /**
     * A result is reused while it is under this many ticks old.
     */
    private static final int KEEP = 6;

    /** Whether {@code at} can be seen from the camera. A ray that stops on
     *  {@code self} still counts as visible. */
    public static boolean visible(long key, class_243 at, @Nullable class_2338 self) {
        var mc = class_310.method_1551();
        // No level or player: nothing counts as visible.
        if (mc.field_1687 == null || mc.field_1724 == null) return false;

        long now = mc.field_1687.method_75260();
        // Long.MIN_VALUE marks a key with no entry.
        long have = SEEN.getOrDefault(key, Long.MIN_VALUE);
        // have >> 1 recovers the check time. Ages 0 to 5 reuse bit 0.
        if (have != Long.MIN_VALUE && now - (have >> 1) < KEEP) return (have & 1) == 1;

        var eye = mc.field_1773.method_19418().method_71156();
        var hit = mc.field_1687.method_17742(new class_3959(eye, at, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, mc.field_1724));
        // Visible if the ray hits nothing, stops on self, or ends near the target point.
        boolean seen = hit.method_17783() == class_239.class_240.field_1333
                || (self != null && hit.method_17777().equals(self))
                || hit.method_17784().method_1025(at) < 0.25;

        // Crude size bound: the whole cache is dropped, and every key is rechecked on next use.
        if (SEEN.size() > 4096) SEEN.clear();
        // Time in the upper bits, visibility in bit 0.
        SEEN.put(key, (now << 1) | (seen ? 1 : 0));
        return seen;
    }
}

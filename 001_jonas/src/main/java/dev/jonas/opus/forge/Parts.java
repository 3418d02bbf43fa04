package dev.jonas.opus.forge;

import dev.jonas.opus.forge.entity.PartEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;

/**
 * Tracks the part entities of multi-part entities and which owners are loaded, so parts can be
 * found by bounding box and by id.
 */
public final class Parts {
    /**
     * A shared empty array, so lookups for owners without parts need no null check.
     */
    private static final PartEntity<?>[] NONE = new PartEntity[0];
    /** Weak: once the owner is gone there is nothing to track. */
    private static final Map<class_1297, PartEntity<?>[]> MADE = Collections.synchronizedMap(new WeakHashMap<>());
    /** Owners with registered parts that are currently loaded. */
    private static final List<class_1297> LIVE = new CopyOnWriteArrayList<>();

    private Parts() {}

    /** Registers {@code part} as one of {@code parent}'s parts. */
    public static void made(class_1297 parent, PartEntity<?> part) {
        // Locked explicitly because the get-then-put pair is not atomic even on a synchronized
        // map.
        synchronized (MADE) {
            var old = MADE.get(parent);
            // The array grows by one per call, keeping registration order; three calls give parts
            // at indices 0, 1 and 2.
            var now = old == null ? new PartEntity<?>[1] : Arrays.copyOf(old, old.length + 1);
            now[now.length - 1] = part;
            MADE.put(parent, now);
        }
    }

    /** The parts registered for {@code e}, or null if there are none. */
    public static PartEntity<?>[] of(class_1297 e) {
        // The stored array itself is returned.
        return MADE.get(e);
    }

    /** Whether any parts are registered for {@code e}. */
    public static boolean multi(class_1297 e) {
        return MADE.containsKey(e);
    }

    public static void loaded(class_1297 e) {
        // Only owners with registered parts are tracked. The contains check keeps a repeated load
        // from adding a duplicate.
        if (MADE.containsKey(e) && !LIVE.contains(e)) LIVE.add(e);
    }

    public static void unloaded(class_1297 e) {
        LIVE.remove(e);
    }

    /**
     * Passes every part of a loaded owner in {@code level} whose box intersects {@code box} and
     * that {@code test} accepts to {@code out}; removed owners are dropped along the way.
     */
    public static void inBox(class_1937 level, class_238 box, java.util.function.Predicate<class_1297> test, java.util.function.Consumer<class_1297> out) {
        if (LIVE.isEmpty()) return;
        // Iteration over the copy-on-write list works on a snapshot, so removing from it inside
        // the loop is allowed.
        for (var owner : LIVE) {
            if (owner.method_37908() != level) continue;
            // Removed owners are only pruned here; byId still scans them.
            if (owner.method_31481()) {
                LIVE.remove(owner);
                continue;
            }
            for (var p : MADE.getOrDefault(owner, NONE)) {
                if (p.method_5829().method_994(box) && test.test(p)) out.accept(p);
            }
        }
    }

    /**
     * A linear scan over every part of each loaded owner in the level. Returns null when no part
     * has the id.
     */
    public static class_1297 byId(class_1937 level, int id) {
        for (var owner : LIVE) {
            if (owner.method_37908() != level) continue;
            for (var p : MADE.getOrDefault(owner, NONE)) {
                if (p.method_5628() == id) return p;
            }
        }
        return null;
    }
}

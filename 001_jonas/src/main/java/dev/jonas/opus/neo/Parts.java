package dev.jonas.opus.neo;

import dev.jonas.opus.neo.neoforge.entity.PartEntity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;

/**
 * Tracks the part entities made for multi-part entities, and which of those owners are loaded.
 */
public final class Parts {
    private Parts() {
    }

    private static final PartEntity<?>[] NONE = new PartEntity<?>[0];

    /** The parts made for each owner. Owners are weak keys, so an owner that is gone drops out. */
    private static final Map<class_1297, PartEntity<?>[]> MADE =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Builds a new array one longer and stores that, so an array already returned by of is never
     * written to here. A second part for one owner gives a length-2 array.
     */
    public static void made(class_1297 whole, PartEntity<?> part) {
        synchronized (MADE) {
            PartEntity<?>[] old = MADE.get(whole);
            PartEntity<?>[] now = old == null ? new PartEntity<?>[1] : Arrays.copyOf(old, old.length + 1);
            now[now.length - 1] = part;
            MADE.put(whole, now);
        }
    }

    /**
     * Null when no part was made for this owner. This is the stored array itself, so callers must
     * not write into it.
     */
    public static PartEntity<?>[] of(class_1297 whole) {
        return MADE.get(whole);
    }

    /** Whether any parts were made for this entity. */
    public static boolean multi(class_1297 e) {
        return MADE.containsKey(e);
    }

    /** Loaded owners that have parts; removed when unloaded or found removed. */
    private static final List<class_1297> LIVE = new CopyOnWriteArrayList<>();

    /**
     * Only owners that already have parts are tracked, each at most once. An owner whose first
     * part is made after this runs stays untracked until loaded is called again.
     */
    public static void loaded(class_1297 whole) {
        if (MADE.containsKey(whole) && !LIVE.contains(whole)) {
            LIVE.add(whole);
        }
    }

    public static void unloaded(class_1297 whole) {
        LIVE.remove(whole);
    }

    /** Hands to {@code out} every part in this level whose box meets {@code body} and which passes {@code test}. */
    public static void inBox(class_1937 level, class_238 body, Predicate<class_1297> test,
                             Consumer<class_1297> out) {
        // Skips the loop when nothing is tracked.
        if (LIVE.isEmpty()) {
            return;
        }
        // The list iterates a snapshot, so removing an owner inside the loop does not disturb it.
        for (class_1297 whole : LIVE) {
            if (whole.method_73183() != level) {
                continue;
            }
            // Removed owners are dropped here only; byId still walks them until an inBox call
            // passes their level.
            if (whole.method_31481()) {
                LIVE.remove(whole);
                continue;
            }
            // NONE covers an owner whose weak map entry is already gone.
            for (PartEntity<?> part : MADE.getOrDefault(whole, NONE)) {
                if (part.method_5829().method_994(body) && test.test(part)) {
                    out.accept(part);
                }
            }
        }
    }

    /** The part in this level with the given entity id, or null. */
    public static class_1297 byId(class_1937 level, int id) {
        for (class_1297 whole : LIVE) {
            if (whole.method_73183() != level) {
                continue;
            }
            for (PartEntity<?> part : MADE.getOrDefault(whole, NONE)) {
                if (part.method_5628() == id) {
                    return part;
                }
            }
        }
        return null;
    }
}

package dev.jonas.remains.opus.social;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.jonas.remains.RemainsMod;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4080;
import net.minecraft.class_5250;

/**
 * The NPCs' talk. How many lines each kind has is read from
 * {@code remains/talk.json}; the lines themselves are translation keys.
 */
public final class Lines extends class_4080<Map<String, Integer>> {
    private static final class_2960 FILE = class_2960.method_60655("remains", "remains/talk.json");
    /**
     * The map is replaced as a whole on apply, so readers see either the old map or the new one.
     * Before the first load it is empty and every kind counts zero.
     */
    private static volatile Map<String, Integer> counts = Map.of();

    @Override
    protected Map<String, Integer> method_18789(class_3300 manager, class_3695 profiler) {
        Map<String, Integer> out = new HashMap<>();
        // A missing file yields an empty map, so every kind then has no lines.
        manager.method_14486(FILE).ifPresent(res -> {
            try (Reader r = res.method_43039()) {
                JsonObject root = new Gson().fromJson(r, JsonObject.class);
                for (var e : root.entrySet()) {
                    // getAsInt throws on a non-number, which stops reading the file. Entries read
                    // before that point are kept and returned.
                    out.put(e.getKey(), e.getValue().getAsInt());
                }
            } catch (Exception e) {
                RemainsMod.LOG.error("talk.json is broken", e);
            }
        });
        return out;
    }

    @Override
    protected void method_18788(Map<String, Integer> loaded, class_3300 manager, class_3695 profiler) {
        counts = loaded;
    }

    /** How many lines of this kind exist; zero for unknown kinds. */
    public static int count(String kind) {
        return counts.getOrDefault(kind, 0);
    }

    /** Whether any line of this kind exists. */
    public static boolean has(String kind) {
        return count(kind) > 0;
    }

    /** A random line of this kind, or null if there is none. */
    @Nullable
    public static class_5250 pick(String kind, Random rnd, Object... args) {
        int n = count(kind);
        if (n <= 0) {
            return null;
        }
        // Builds the key talk.remains.<kind>.<i> with i in 0..n-1. A kind with a count of 3 uses
        // the suffixes 0, 1 and 2.
        return class_2561.method_43469("talk.remains." + kind + "." + rnd.nextInt(n), args);
    }

    /** A line of the first kind, in order, that has lines; null if none has. */
    @Nullable
    public static class_5250 first(Random rnd, Object[] args, String... kinds) {
        // A random number is consumed only for kinds that have lines, since pick returns before
        // drawing otherwise.
        for (String k : kinds) {
            class_5250 c = pick(k, rnd, args);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /** The non-null parts joined with spaces on one line. */
    public static class_5250 join(class_2561... parts) {
        // When every part is null, the result is an empty component, never null.
        class_5250 out = class_2561.method_43473();
        boolean any = false;
        for (class_2561 c : parts) {
            if (c == null) continue;
            if (any) {
                out.method_27693(" ");
            }
            out.method_10852(c);
            any = true;
        }
        return out;
    }
}

package dev.jonas.remains.opus.client;

import dev.jonas.remains.RemainsMod;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2477;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

/**
 * Nags about missing translations — once per key, in the log — without touching display: it wraps
 * the active language and, whenever the language falls through to its own fallback text for a mod
 * key, tells the developer once. Translations keep working normally.
 */
final class MissingLang extends class_2477 {
    private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();

    private final class_2477 inner;

    private MissingLang(class_2477 inner) {
        this.inner = inner;
    }

    static void wrap() {
        class_2477 now = class_2477.method_10517();
        // Re-wrapping an existing MissingLang is skipped, so repeated calls never stack wrappers.
        if (!(now instanceof MissingLang)) class_2477.method_29427(new MissingLang(now));
    }

    @Override
    public String method_4679(String key, String fallback) {
        // Warns only when the caller passed the key itself as fallback and the key is a mod key.
        // SEEN.add comes last, so only warned keys are recorded and repeats return false.
        if (!inner.method_4678(key) && fallback.equals(key) && (key.contains("opus") || key.contains("remains")) && SEEN.add(key)) {
            RemainsMod.LOG.warn("Missing translation: {}", key);
        }
        // Display always comes from the wrapped language; this class only logs.
        return inner.method_4679(key, fallback);
    }

    @Override
    public boolean method_4678(String key) {
        return inner.method_4678(key);
    }

    @Override
    public boolean method_29428() {
        return inner.method_29428();
    }

    @Override
    public class_5481 method_30934(class_5348 text) {
        return inner.method_30934(text);
    }
}

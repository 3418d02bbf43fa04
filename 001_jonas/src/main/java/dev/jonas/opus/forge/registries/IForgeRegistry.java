/*
 * Wraps one class_2378 and forwards each Forge-named query to a single method on it. It keeps no
 * state besides that reference.
 */
package dev.jonas.opus.forge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/** Forge-shaped view over a vanilla registry (reads route to the same {@code class_2378}). */
public final class IForgeRegistry<T> {
    private final class_2378<T> registry;

    /**
     * Package-private, so instances come from inside this package, such as ForgeRegistries'
     * constants.
     */
    IForgeRegistry(class_2378<T> registry) {
        this.registry = registry;
    }

    /**
     * DeferredRegister.create keeps only this key, and registerNow later uses it to look the
     * registry up again.
     */
    public class_5321<? extends class_2378<T>> getRegistryKey() {
        return registry.method_30517();
    }

    public class_2960 getKey(T value) {
        return registry.method_10221(value);
    }

    public T getValue(class_2960 id) {
        return registry.method_10223(id);
    }

    public boolean containsKey(class_2960 id) {
        return registry.method_10250(id);
    }

    public Collection<T> getValues() {
        // A new list is built from the stream on every call.
        return registry.method_10220().toList();
    }

    public Set<class_2960> getKeys() {
        return registry.method_10235();
    }
}

/*
 * Wraps one class_2378 instance and forwards each lookup straight to it, with no caching or state
 * of its own; DeferredRegister.create reads getRegistryKey to key its deferred entries.
 */
package dev.jonas.remains.forge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;

/**
 * Drop-in for {@code IForgeRegistry}: a thin lookup view over a vanilla registry
 * (entries are registered through {@link DeferredRegister}).
 */
public final class IForgeRegistry<T> {
    private final class_2378<T> registry;

    /**
     * Package-private, so instances are created inside this package, as ForgeRegistries does.
     */
    IForgeRegistry(class_2378<T> registry) { this.registry = registry; }

    public class_5321<? extends class_2378<T>> getRegistryKey() {
        return registry.method_30517();
    }

    public class_2960 getKey(T value) { return registry.method_10221(value); }

    public T getValue(class_2960 id) { return registry.method_10223(id); }

    public boolean containsKey(class_2960 id) { return registry.method_10250(id); }

    /**
     * Builds a new list from the registry's stream on every call.
     */
    public Collection<T> getValues() { return registry.method_10220().toList(); }

    public Set<class_2960> getKeys() { return registry.method_10235(); }
}

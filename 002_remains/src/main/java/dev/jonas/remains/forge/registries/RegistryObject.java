package dev.jonas.remains.forge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

/**
 * Drop-in for {@code RegistryObject}: a handle to a deferred entry,
 * resolved by {@link DeferredRegister} during vanilla registration.
 */
public final class RegistryObject<T> implements java.util.function.Supplier<T> {
    private final class_5321<T> key;
    /**
     * Stays null until DeferredRegister.registerNow assigns it. The handle has no other writer.
     */
    T value;   // filled by DeferredRegister

    RegistryObject(class_5321<T> key) { this.key = key; }

    @Override
    public T get() {
        // Fails loudly before the flush rather than handing out null.
        if (value == null) throw new IllegalStateException("not registered yet: " + key.method_29177());
        return value;
    }

    public boolean isPresent() { return value != null; }

    public class_2960 getId() { return key.method_29177(); }

    /**
     * Always present, because the key is set at construction.
     */
    public Optional<class_5321<T>> getKey() { return Optional.of(key); }

    public Optional<T> asOptional() { return Optional.ofNullable(value); }
}

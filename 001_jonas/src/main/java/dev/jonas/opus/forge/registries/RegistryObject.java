package dev.jonas.opus.forge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5321;

/** A deferred handle on one entry; {@link #get} reads it once the register-pass has run. */
public final class RegistryObject<T> implements Supplier<T> {
    private final class_5321<T> key;
    // Filled by DeferredRegister.registerAll.
    T value;

    RegistryObject(class_5321<T> key) {
        this.key = key;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("not registered yet: " + key.method_29177());
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public class_2960 getId() {
        return key.method_29177();
    }

    public Optional<class_5321<T>> getKey() {
        // Always present, even before registration; isPresent tells whether a value exists.
        return Optional.of(key);
    }

    public Optional<T> asOptional() {
        return Optional.ofNullable(value);
    }
}

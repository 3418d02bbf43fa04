package dev.jonas.opus.neo.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/** A {@link Supplier} plus registry key for one registry entry. {@link #get()} throws until the
 *  entry has been registered. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final class_5321<R> key;

    /** Set by {@link DeferredRegister} once the entry is registered; null until then. */
    T value;

    protected DeferredHolder(class_5321<R> key) {
        this.key = key;
    }

    /**
     * Creates a plain holder. Blocks and items get their own subclasses from the typed registers.
     */
    public static <R, T extends R> DeferredHolder<R, T> create(class_5321<R> key) {
        return new DeferredHolder<>(key);
    }

    @Override
    public T get() {
        // Null means unbound, so a bound holder can never hold a null value.
        if (value == null) throw new IllegalStateException("not registered yet: " + key.method_29177());
        return value;
    }

    /** Alias for {@link #get()}. */
    public T value() {
        return get();
    }

    /** Whether this holder has been given its registered value. */
    public boolean isBound() {
        // This reads the field directly. Wrappers that override get() must override this as well.
        return value != null;
    }

    /** This holder's registry id. */
    public class_2960 getId() {
        return key.method_29177();
    }

    public class_5321<R> getKey() {
        return key;
    }

    /** The registry entry for this key, looked up in the live registry at call time. */
    public class_6880<R> getDelegate() {
        // An unchecked cast: R has to match the registry that the key names.
        class_2378<R> reg = (class_2378<R>) class_7923.field_41167.method_63535(key.method_41185());
        return reg.method_46747(key);
    }
}

package dev.jonas.opus.neo.neoforge.registries;

import net.minecraft.class_1792;

/** Wraps holders from the skarrn registries as this package's holder types, with the same key;
 *  {@code get()} and {@code isBound()} are forwarded to the wrapped holder. */
public final class Linked {
    private Linked() {}

    public static <R, T extends R> DeferredHolder<R, T> link(dev.jonas.skarrn.neo.neoforge.registries.DeferredHolder<R, T> of) {
        // Only the key is copied. value() goes through the overridden get(), so it is forwarded as
        // well.
        return new DeferredHolder<R, T>(of.getKey()) {
            @Override
            public T get() { return of.get(); }

            @Override
            public boolean isBound() { return of.isBound(); }
        };
    }

    public static <I extends class_1792> DeferredItem<I> link(dev.jonas.skarrn.neo.neoforge.registries.DeferredItem<I> of) {
        // method_8389 and toStack also go through the forwarded get().
        return new DeferredItem<I>(of.getKey()) {
            @Override
            public I get() { return of.get(); }

            @Override
            public boolean isBound() { return of.isBound(); }
        };
    }
}

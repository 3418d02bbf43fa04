package dev.jonas.opus.neo.neoforge.registries;

import dev.jonas.opus.neo.bus.api.Event;

import java.util.Set;

import net.minecraft.class_2960;

/** Registration event; {@link #getRegistry()} returns an empty view. */
public class RegisterEvent extends Event {
    /**
     * Each call returns a new empty Aliases, and nothing added to it is kept.
     */
    public Aliases getRegistry() { return new Aliases(); }

    /** Always has no keys; aliases are ignored. */
    public static final class Aliases {
        /**
         * An immutable empty set, whatever has been passed to addAlias.
         */
        public Set<class_2960> keySet() { return Set.of(); }

        /** No-op. */
        public void addAlias(class_2960 from, class_2960 to) {
        }
    }
}

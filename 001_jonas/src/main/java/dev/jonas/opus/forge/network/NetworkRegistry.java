/*
 * Gives Forge-style callers a factory for SimpleChannel; the channel is built from the name alone.
 */
package dev.jonas.opus.forge.network;

import dev.jonas.opus.forge.network.simple.SimpleChannel;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    /**
     * The version supplier and predicates are accepted for Forge compatibility but ignored.
     */
    public static SimpleChannel newSimpleChannel(class_2960 name,
                                                 Supplier<String> version,
                                                 Predicate<String> client,
                                                 Predicate<String> server) {
        // Every call builds a new channel, even for a name used before, and the constructor adds
        // it to SimpleChannel.ALL, so repeated calls leave duplicates there.
        return new SimpleChannel(name);
    }
}

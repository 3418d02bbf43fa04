package dev.jonas.remains.forge.network;

import dev.jonas.remains.forge.network.simple.SimpleChannel;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.class_2960;

/** Factory for channels. Only the channel name is used; the version arguments are ignored. */
public final class NetworkRegistry {
    private NetworkRegistry() {}

    public static SimpleChannel newSimpleChannel(class_2960 name,
                                                 Supplier<String> networkProtocolVersion,
                                                 Predicate<String> clientAcceptedVersions,
                                                 Predicate<String> serverAcceptedVersions) {
        // The version supplier and both predicates are never called, so no version check takes
        // place.
        return new SimpleChannel(name);
    }
}

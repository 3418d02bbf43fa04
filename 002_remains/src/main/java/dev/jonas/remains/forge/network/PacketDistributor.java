/*
 * Each constant pairs a function, which maps a Supplier of its argument type to recipient
 * class_3222 players, with a toServer flag. with and noArg bind an argument into a PacketTarget
 * whose players supplier defers the work until called, so both the Supplier and the player query
 * run then, not at binding time. SERVER resolves to no players and only sets toServer.
 */
package dev.jonas.remains.forge.network;

import dev.jonas.remains.forge.Server;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * Targeting helpers. {@link PacketTarget} carries both the resolved audience and
 * whether the packet must travel client->server.
 */
public final class PacketDistributor<T> {

    /**
     * Receives the caller's Supplier itself, so get() happens inside the function.
     */
    private final Function<Supplier<T>, Collection<class_3222>> targets;
    private final boolean toServer;

    private PacketDistributor(Function<Supplier<T>, Collection<class_3222>> targets, boolean toServer) {
        this.targets = targets;
        this.toServer = toServer;
    }

    public static final PacketDistributor<class_3222> PLAYER =
            new PacketDistributor<>(p -> List.of(p.get()), false);

    /**
     * When Server.get() returns null, the result is an empty list instead of a PlayerLookup call.
     * Server.get() is called once for the check and again for the lookup.
     */
    public static final PacketDistributor<Void> ALL =
            new PacketDistributor<>(v -> Server.get() == null ? List.of() : PlayerLookup.all(Server.get()), false);

    public static final PacketDistributor<Void> SERVER =
            new PacketDistributor<>(v -> List.of(), true);

    public static final PacketDistributor<class_1297> TRACKING_ENTITY =
            new PacketDistributor<>(e -> PlayerLookup.tracking(e.get()), false);

    public static final PacketDistributor<class_1297> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>(e -> {
                class_1297 entity = e.get();
                // The LinkedHashSet keeps the trackers' order and stops the entity from appearing
                // twice if it is already among them. It is appended only when it is a class_3222.
                Set<class_3222> out = new LinkedHashSet<>(PlayerLookup.tracking(entity));
                if (entity instanceof class_3222 sp) out.add(sp);
                return out;
            }, false);

    public PacketTarget with(Supplier<T> what) {
        return new PacketTarget(() -> this.targets.apply(what), this.toServer);
    }

    /**
     * Binds a supplier of null: ALL and SERVER ignore it, but PLAYER would hand null to List.of,
     * which throws NullPointerException.
     */
    public PacketTarget noArg() {
        return new PacketTarget(() -> this.targets.apply(() -> null), this.toServer);
    }

    public record PacketTarget(Supplier<Collection<class_3222>> players, boolean toServer) {
    }
}

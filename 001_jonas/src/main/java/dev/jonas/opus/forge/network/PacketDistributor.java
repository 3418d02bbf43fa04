/*
 * Decides who receives an outgoing packet: each distributor turns a supplier of its typed argument
 * into a collection of class_3222 recipients, or marks the packet as bound for the server. A
 * caller picks a distributor, binds its argument with with or noArg, and passes the resulting
 * PacketTarget to SimpleChannel.send. Recipients are worked out only when send calls
 * players().get(), not when the target is built.
 */
package dev.jonas.opus.forge.network;

import dev.jonas.opus.forge.Server;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class PacketDistributor<T> {
    private final Function<Supplier<T>, Collection<class_3222>> targets;
    private final boolean toServer;

    private PacketDistributor(Function<Supplier<T>, Collection<class_3222>> targets, boolean toServer) {
        this.targets = targets;
        this.toServer = toServer;
    }

    /**
     * NEAR compares each player's method_5649 result against r2 * r2. With r2 = 8, it keeps
     * players whose value is below 64. It skips excluded by reference equality.
     */
    public record TargetPoint(class_3222 excluded, double x, double y, double z, double r2, class_5321<class_1937> dim) {}

    public static final PacketDistributor<class_3222> PLAYER =
        new PacketDistributor<>(p -> List.of(p.get()), false);

    /**
     * If Server.get() returns null, the result is an empty list rather than an error. Server.get()
     * is called a second time for the lookup itself.
     */
    public static final PacketDistributor<Void> ALL =
        new PacketDistributor<>(v -> Server.get() == null ? List.of()
            : PlayerLookup.all(Server.get()), false);

    /**
     * Yields no players; its true toServer flag makes SimpleChannel.send route the message through
     * sendToServer instead.
     */
    public static final PacketDistributor<Void> SERVER =
        new PacketDistributor<>(v -> List.of(), true);

    public static final PacketDistributor<class_1297> TRACKING_ENTITY =
        new PacketDistributor<>(e -> PlayerLookup.tracking(e.get()), false);

    public static final PacketDistributor<class_1297> TRACKING_ENTITY_AND_SELF =
        new PacketDistributor<>(e -> {
            final class_1297 entity = e.get();
            // The LinkedHashSet keeps the trackers' order and stops the entity appearing twice if
            // it is already among its own trackers.
            final Set<class_3222> out = new LinkedHashSet<>(PlayerLookup.tracking(entity));
            // The entity is added only when it is itself a class_3222.
            if (entity instanceof class_3222 sp) out.add(sp);
            return out;
        }, false);

    public static final PacketDistributor<TargetPoint> NEAR =
        new PacketDistributor<>(p -> {
            final TargetPoint tp = p.get();
            final MinecraftServer server = Server.get();
            // With no server or no level for the key, there are no recipients.
            if (server == null) return List.of();
            final class_3218 level = server.method_3847(tp.dim());
            if (level == null) return List.of();
            return level.method_18456().stream()
                .filter(sp -> sp != tp.excluded() && sp.method_5649(tp.x(), tp.y(), tp.z()) < tp.r2() * tp.r2())
                .toList();
        }, false);

    public static final PacketDistributor<class_5321<class_1937>> DIMENSION =
        new PacketDistributor<>(p -> {
            final MinecraftServer server = Server.get();
            final class_3218 level = server == null ? null : server.method_3847(p.get());
            // The copy fixes the player list at the moment the target is resolved.
            return level == null ? List.of() : List.copyOf(level.method_18456());
        }, false);

    public PacketTarget with(Supplier<T> what) {
        // The supplier is captured, not called, so a target built early still reflects the players
        // present at send time.
        return new PacketTarget(() -> targets.apply(what), toServer);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public PacketTarget noArg() {
        // The argument supplier returns null, so noArg suits distributors whose function never
        // calls get, such as ALL and SERVER.
        return new PacketTarget(() -> targets.apply((Supplier<T>) (Supplier) (() -> null)), toServer);
    }

    public record PacketTarget(Supplier<Collection<class_3222>> players, boolean toServer) {}
}

/*
 * Sends network payloads either to the server, through the replaceable toServer sender, or to
 * chosen groups of server players through Fabric's ServerPlayNetworking. Every player-targeted
 * method funnels into sendToPlayer, which sends the first payload and then each extra payload in
 * argument order. The group methods differ only in how they pick players: by distance from a
 * point, every player on the current server, one dimension's players, or those tracking an entity.
 */
package dev.jonas.opus.neo.neoforge.network;

import dev.jonas.opus.neo.Server;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import org.jetbrains.annotations.Nullable;

/** Static helpers for sending payloads to the server or to groups of players. */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** Client→server sender. Throws until a client replaces it. */
    public static Consumer<class_8710> toServer = p -> { throw new IllegalStateException("no client here"); };

    public static void sendToServer(class_8710 payload, class_8710... more) {
        // Uses whatever sender toServer holds at call time, so this throws until a client has
        // assigned one.
        toServer.accept(payload);
        for (class_8710 p : more) toServer.accept(p);
    }

    public static void sendToPlayer(class_3222 player, class_8710 payload, class_8710... more) {
        ServerPlayNetworking.send(player, payload);
        for (class_8710 p : more) ServerPlayNetworking.send(player, p);
    }

    public static void sendToPlayersNear(class_3218 level, @Nullable class_3222 except, double x, double y, double z, double radius,
                                         class_8710 payload, class_8710... more) {
        for (class_3222 p : level.method_18456()) {
            // Compared by identity; a null except never matches, so no player is skipped.
            if (p == except) continue;
            // The comparison is strict against radius squared: with radius 4 the bound is 16, and
            // a result of exactly 16 is not sent.
            if (p.method_5649(x, y, z) < radius * radius) sendToPlayer(p, payload, more);
        }
    }

    public static void sendToAllPlayers(class_8710 payload, class_8710... more) {
        // With no current server this returns quietly and sends nothing.
        if (Server.get() == null) return;
        for (class_3222 p : PlayerLookup.all(Server.get())) sendToPlayer(p, payload, more);
    }

    public static void sendToPlayersInDimension(class_3218 level, class_8710 payload, class_8710... more) {
        for (class_3222 p : PlayerLookup.world(level)) sendToPlayer(p, payload, more);
    }

    /** Everyone tracking the entity. */
    public static void sendToPlayersTrackingEntity(class_1297 entity, class_8710 payload, class_8710... more) {
        for (class_3222 p : PlayerLookup.tracking(entity)) sendToPlayer(p, payload, more);
    }

    /** Tracking players plus the entity itself when it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(class_1297 entity, class_8710 payload, class_8710... more) {
        sendToPlayersTrackingEntity(entity, payload, more);
        // The entity receives its own copy only when it is a server player.
        if (entity instanceof class_3222 sp) sendToPlayer(sp, payload, more);
    }
}

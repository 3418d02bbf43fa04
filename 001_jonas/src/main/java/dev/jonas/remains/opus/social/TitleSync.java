/*
 * Carries worn titles from server to clients and announces newly earned titles to their owner. On
 * the server, broadcast sends one player's worn key to everyone, and welcome first sends a joiner
 * every other player's key, then broadcasts the joiner's own. On the receiving side, handle
 * records each key in WORN, which worn reads, and refreshes that player's shown name if it is in
 * the level. Earned is a separate packet that passes a title to the EARNED hook.
 */
package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.Ext;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.opus.neo.neoforge.network.handling.IPayloadContext;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Syncs worn titles: every player's worn title is broadcast when it changes, newcomers receive everyone else's, and
 * the client refreshes the display name of the player concerned.
 */
public record TitleSync(UUID who, String key) implements class_8710 {
    public static final class_8710.class_9154<TitleSync> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("opus", "title"));
    /**
     * Encodes the UUID first and then the key string, and decodes them in the same order into a
     * new record.
     */
    public static final class_9139<ByteBuf, TitleSync> STREAM_CODEC = class_9139.method_56435(
            class_4844.field_48453, TitleSync::who,
            class_9135.field_48554, TitleSync::key, TitleSync::new);

    /**
     * Written only by handle, one key per player UUID, with a later packet replacing the earlier
     * key; nothing here removes entries.
     */
    private static final Map<UUID, String> WORN = new ConcurrentHashMap<>();

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    @Nullable
    static String worn(UUID who) {
        return WORN.get(who);
    }

    /** Told whenever someone's worn title changes. */
    static void broadcast(class_3222 player) {
        // Fake players get no packet, and neither does a player whose level has no server to send
        // through.
        if (player instanceof FakePlayer || player.method_51469().method_8503() == null)
            return;
        PacketDistributor.sendToAllPlayers(new TitleSync(player.method_5667(), Titles.wornKey(player)));
    }

    /** On join: everyone else's worn title, then this player's own to all. */
    static void welcome(class_3222 player) {
        if (player instanceof FakePlayer || player.method_51469().method_8503() == null)
            return;
        // The joiner is skipped here because broadcast below already sends its own title to every
        // player, the joiner included.
        for (class_3222 other : player.method_51469().method_8503().method_3760().method_14571())
            if (other != player)
                PacketDistributor.sendToPlayer(player, new TitleSync(other.method_5667(), Titles.wornKey(other)));
        broadcast(player);
    }

    /** Server to client: a title was earned. */
    public record Earned(String key) implements class_8710 {
        public static final class_8710.class_9154<Earned> TYPE = new class_8710.class_9154<>(
                class_2960.method_60655("opus", "title_earned"));
        public static final class_9139<ByteBuf, Earned> STREAM_CODEC = class_9135.field_48554.method_56432(
                Earned::new, Earned::key);

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }

        public static void handle(Earned msg, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                // A key this side does not know resolves to null and is dropped without error.
                Titles.Title title = Titles.get(msg.key());
                if (title != null)
                    Titles.EARNED.accept(title);
            });
        }
    }

    static void earned(class_3222 player, Titles.Title title) {
        if (player instanceof FakePlayer || player.method_51469().method_8503() == null)
            return;
        PacketDistributor.sendToPlayer(player, new Earned(title.key()));
    }

    public static void handle(TitleSync msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Stored even when the player is not yet found in the level, so worn still returns the
            // key later.
            WORN.put(msg.who(), msg.key());
            // Re-derive the shown name immediately.
            class_1937 level = ctx.player().method_73183();
            class_1657 who = level.method_18470(msg.who());
            if (who != null)
                Ext.refreshDisplayName(who);
        });
    }
}

/*
 * Connects the Chronicle to game events: server player ticks, item right-clicks and item pickups.
 * On a tick, look, Guide.tick and Atlas.tick run at staggered intervals, and both item events pass
 * the stack to Chronicle.read so pages count the moment the item is used or picked up. register
 * must be called once to add the three listeners.
 */
package dev.jonas.remains.chronicle;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ChronicleEvents {
    private ChronicleEvents() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ChronicleEvents::tick);
        NeoForge.EVENT_BUS.addListener(ChronicleEvents::use);
        NeoForge.EVENT_BUS.addListener(ChronicleEvents::pickup);
    }

    private static void tick(PlayerTickEvent.Post e) {
        // Adding the entity id spreads players across ticks. For id 13, look runs at tickCount 7,
        // 27 and so on, Guide.tick at 34, 74 and so on, and Atlas.tick at 10, 50 and so on, and
        // spectators are skipped.
        if (e.getEntity() instanceof ServerPlayer player && !player.isSpectator()
                && (player.tickCount + player.getId()) % 20 == 0) {
            Chronicle.look(player);
        }
        if (e.getEntity() instanceof ServerPlayer player && !player.isSpectator()
                && (player.tickCount + player.getId()) % 40 == 7) {
            Guide.tick(player);
        }
        if (e.getEntity() instanceof ServerPlayer player && !player.isSpectator()
                && (player.tickCount + player.getId()) % 40 == 23) {
            Atlas.tick(player);
        }
    }

    /** Right-clicking an item records the story page it carries, if any. */
    private static void use(PlayerInteractEvent.RightClickItem e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            Chronicle.read(p, e.getItemStack());
        }
    }

    /** Pages count the moment they are picked up, not the next time they are read. */
    private static void pickup(ItemEntityPickupEvent.Post e) {
        if (e.getPlayer() instanceof ServerPlayer p) {
            Chronicle.read(p, e.getOriginalStack());
        }
    }
}

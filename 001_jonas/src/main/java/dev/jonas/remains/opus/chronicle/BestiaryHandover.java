/*
 * Takes over the item registered as bestiary:bestiary. register adds two NeoForge event-bus
 * listeners. One cancels that item's right-click and, for a server player, sends an OpenChronicle
 * packet built from Chronicle.snapshot with "jump" set to "bestiary". The other appends a
 * translated line to the item's tooltip.
 */
package dev.jonas.remains.opus.chronicle;

import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.player.ItemTooltipEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerInteractEvent;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.opus.net.OpusNetwork;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_7923;

/**
 * Using the Bestiary book opens the Chronicle at its bestiary page instead, and the book's
 * tooltip says so.
 */
public final class BestiaryHandover {

    private BestiaryHandover() {}

    private static final class_2960 BOOK = class_2960.method_60655("bestiary", "bestiary");

    public static void register() {
        NeoForge.EVENT_BUS.addListener(BestiaryHandover::use);
        NeoForge.EVENT_BUS.addListener(BestiaryHandover::tooltip);
    }

    private static boolean isBook(class_1799 stack) {
        // Matches on the registry id of the stack's item, so any stack of that item counts
        // regardless of its data.
        return BOOK.equals(class_7923.field_41178.method_10221(stack.method_7909()));
    }

    private static void use(PlayerInteractEvent.RightClickItem event) {
        if (!isBook(event.getItemStack())) return;
        event.setCanceled(true); // the book's own use never runs
        // The result is set together with the cancel, so the interaction reports field_5812.
        event.setCancellationResult(class_1269.field_5812);
        // Only a server player is sent the packet, but the sound below plays for any player
        // entity.
        if (event.getEntity() instanceof class_3222 player) {
            class_2487 data = Chronicle.snapshot(player);
            data.method_10582("jump", "bestiary");
            PacketDistributor.sendToPlayer(player, new OpusNetwork.OpenChronicle(data));
        }
        event.getEntity().method_5783(class_3417.field_17481, 1f, 1f);
    }

    private static void tooltip(ItemTooltipEvent event) {
        if (isBook(event.getItemStack()))
            event.getToolTip().add(class_2561.method_43471("item.opus.bestiary.handover")
                    .method_27692(class_124.field_1063));
    }
}

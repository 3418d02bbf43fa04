/*
 * Registers NeoForge event listeners that drive the chronicle's background work. After each player
 * tick, a server player for whom method_7325 is false gets periodic calls to Chronicle.look,
 * Guide, MapMarks, Atlas and Journey. Logging in or changing dimension clears that player's
 * MapMarks.
 */
package dev.jonas.remains.opus.chronicle;

import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerEvent;
import dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent;

import net.minecraft.class_3222;

public final class ChronicleEvents {
    private ChronicleEvents() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener(ChronicleEvents::tick);
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof class_3222 player) MapMarks.forget(player);
        });
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerChangedDimensionEvent e) -> {
            if (e.getEntity() instanceof class_3222 player) MapMarks.forget(player);
        });
    }

    /**
     * Adding method_5628 to field_6012 staggers the work across players. Look runs when the sum
     * mod 20 is 0 (residues 0 and 20 of 40), and the other four use 40-tick residues 7, 13, 23 and
     * 31, so no two share a tick; a sum of 47 gives 47 % 40 = 7, so only Guide.tick runs.
     */
    private static void tick(PlayerTickEvent.Post e) {
        if (e.getEntity() instanceof class_3222 player && !player.method_7325()
                && (player.field_6012 + player.method_5628()) % 20 == 0) Chronicle.look(player);
        if (e.getEntity() instanceof class_3222 player && !player.method_7325()
                && (player.field_6012 + player.method_5628()) % 40 == 7) Guide.tick(player);
        if (e.getEntity() instanceof class_3222 player && !player.method_7325()
                && (player.field_6012 + player.method_5628()) % 40 == 31) MapMarks.tick(player);
        if (e.getEntity() instanceof class_3222 player && !player.method_7325()
                && (player.field_6012 + player.method_5628()) % 40 == 23) Atlas.tick(player);
        if (e.getEntity() instanceof class_3222 player && !player.method_7325()
                && (player.field_6012 + player.method_5628()) % 40 == 13) Journey.tick(player);
    }
}

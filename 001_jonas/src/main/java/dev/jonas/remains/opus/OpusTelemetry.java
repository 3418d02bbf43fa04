/*
 * Listens for living deaths and, when the dead entity is a class_3222 killed by a Folk, bumps a
 * counter keyed by the killer's race; if that Folk also has a fight, it bumps another counter
 * keyed by the fight's kind.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDeathEvent;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.telemetry.Telemetry;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

public final class OpusTelemetry {

    private OpusTelemetry() {
    }

    /**
     * Counts players killed by folk, by race, and by boss fight kind.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            if (!(e.getEntity() instanceof class_3222)) return;

            class_1297 killer = e.getSource().method_5529();
            // A null killer also fails this instanceof test and returns here.
            if (!(killer instanceof Folk folk)) return;

            Telemetry.count("opus.player_killed_by." + folk.race().method_15434());
            if (folk.fight() != null)
                Telemetry.count("opus.boss_killed_player." + folk.fight().kind.key());
        });
    }
}

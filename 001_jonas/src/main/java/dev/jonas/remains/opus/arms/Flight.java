/*
 * Event listeners that give tagged arrows their special flight and impact. Bow calls straighten,
 * which turns gravity off and tags the arrow; tick then leaves a trail each tick and undoes both
 * once the arrow stops moving or passes 60 ticks. Crossbow calls hammer, which only tags; struck
 * then pushes the damaged entity sideways and slightly up, scaled down by its field_23718
 * attribute.
 */
package dev.jonas.remains.opus.arms;

import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.tick.EntityTickEvent;

import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * Event handling for tagged arrows. Straight arrows fly without gravity for a while and leave a
 * trail; hammer bolts knock back what they hit.
 */
public final class Flight {
    private Flight() {}

    public static void register() {
        // These go on the NeoForge.EVENT_BUS, not the bus handed to Arms.register for the items.
        NeoForge.EVENT_BUS.addListener(Flight::tick);
        NeoForge.EVENT_BUS.addListener(Flight::struck);
    }

    public static final String STRAIGHT = "opus.straight";
    public static final String HAMMER = "opus.hammer";

    /** Past this many ticks in flight, a straight arrow falls under gravity again. */
    private static final int STRAIGHT_TICKS = 60;

    static void straighten(class_1665 arrow) {
        arrow.method_5875(true);
        arrow.method_5780(STRAIGHT);
    }

    static void hammer(class_1665 arrow) {
        arrow.method_5780(HAMMER);
    }

    private static void tick(EntityTickEvent.Post event) {
        if (! (event.getEntity() instanceof class_1665 arrow) || ! (arrow.method_73183() instanceof class_3218 level)
                || ! arrow.method_5752().contains(STRAIGHT)) {
            return;
        }

        // An age above 1 skips the first tick; a method_1028 value below 1.0e-6 against the stored
        // field_6014, field_6036 and field_5969 coordinates counts as not moving.
        boolean stuck = arrow.field_6012 > 1
                && arrow.method_73189().method_1028(arrow.field_6014, arrow.field_6036, arrow.field_5969) < 1.0e-6;
        if (stuck || arrow.field_6012 > STRAIGHT_TICKS) {
            arrow.method_5875(false);
            // With the tag gone, later ticks return at the first check.
            arrow.method_5738(STRAIGHT);
            return;
        }

        class_243 motion = arrow.method_18798();
        // Two particles, half a motion step behind the arrow.
        level.method_65096(class_2398.field_23190, arrow.method_23317() - motion.field_1352 * 0.5, arrow.method_23318() - motion.field_1351 * 0.5, arrow.method_23321() - motion.field_1350 * 0.5, 2, 0.04, 0.04, 0.04, 0.0);
    }

    private static void struck(LivingDamageEvent.Post event) {
        if (! (event.getSource().method_5526() instanceof class_1665 arrow)
                || ! arrow.method_5752().contains(HAMMER)) {
            return;
        }

        class_1309 hit = event.getEntity();
        // With the attribute at 0.4, resist is 0.6, giving a horizontal push of 0.54 and a lift of
        // 0.12; at 1.0 or more resist is 0, the push is zero and nothing is applied.
        double resist = Math.max(0.0, 1.0 - hit.method_45325(class_5134.field_23718));
        class_243 push = arrow.method_18798().method_18805(1.0, 0.0, 1.0).method_1029().method_1021(0.9 * resist);
        if (push.method_1027() > 0.0) {
            hit.method_5762(push.field_1352, 0.2 * resist, push.field_1350);
            hit.field_6037 = true;
        }

        if (hit.method_73183() instanceof class_3218 level) {
            level.method_65096(class_2398.field_11205, hit.method_23317(), hit.method_23323(0.5), hit.method_23321(), 8, 0.2, 0.2, 0.2, 0.2);
            level.method_43128(null, hit.method_23317(), hit.method_23318(), hit.method_23321(), class_3417.field_14833, class_3419.field_15248, 0.25f, 1.6f);
        }
    }
}

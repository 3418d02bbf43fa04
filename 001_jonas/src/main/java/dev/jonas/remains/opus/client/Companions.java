/*
 * Draws a HUD panel of up to six living Folk nearby whose master is the local player, nearest
 * first. An entity query is cached in static fields and refreshed at most every ten ticks, going
 * by the counter from method_75260. Each frame copies that list and drops entries that have died
 * or left the current world since the scan. Each row shows a clipped portrait, the name, a
 * distance tag beyond 16 metres, and a health bar coloured by fraction.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.Gui;
import dev.jonas.remains.opus.living.Folk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_490;
import net.minecraft.class_9779;

/**
 * The Companions panel: a small HUD list of the player's own living folk nearby, with a
 * portrait, name, distance and health bar each. Hidden with the GUI and the debug overlay.
 */
public final class Companions {
    private Companions() {}

    private static List<Folk> seen = List.of();
    /**
     * Starting at MIN_VALUE / 2 makes now - seenAt at least 10 on the first call without
     * overflowing.
     */
    private static long seenAt = Long.MIN_VALUE / 2;

    public static void render(class_332 g, class_9779 dt) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        if (mc.field_1690.field_1842 || mc.method_53526().method_53536()) return; // out of the game's way
        UUID me = mc.field_1724.method_5667();
        // the entity scan is the costly part: redo it at most every ten ticks
        long now = mc.field_1687.method_75260();
        // The scan also reruns when the counter goes backwards. It is skipped when the counter has
        // not changed.
        if (now != seenAt && (now - seenAt >= 10 || now < seenAt)) {
            seenAt = now;
            // Entities are searched within a box grown by 96 around the player. me.equals(master)
            // rejects folk with a null master.
            seen = mc.field_1687.method_8390(Folk.class,
                    mc.field_1724.method_5829().method_1014(96),
                    f -> f.method_5805() && me.equals(f.master()));
        }
        List<Folk> mine = new ArrayList<>(seen);
        // The cached list can be up to ten ticks old, so each frame re-checks that the folk is
        // alive and still in the current world.
        mine.removeIf(f -> !f.method_5805() || f.method_73183() != mc.field_1687);
        if (mine.isEmpty()) return;
        // method_5858 is the squared distance (the value is square-rooted into metres below),
        // which gives the same order as plain distance.
        mine.sort(java.util.Comparator.comparingDouble(mc.field_1724::method_5858));
        class_327 font = mc.field_1772;
        int x = 4, y = 4, w = 104, head = 14;
        int rows = Math.min(mine.size(), 6); // a panel, not a second hotbar
        // The backdrop is 11 pixels for the header plus 16 for each row that is shown.
        g.method_25294(x - 2, y - 2, x + head + 3 + w + 2, y + 11 + rows * 16, 0x66000000);
        Gui.drawString(g, font, class_2561.method_43471("gui.opus.companions"), x, y, 0xFFE8D9A8, true);
        y += 12;
        for (int i = 0; i < rows; i++) {
            Folk f = mine.get(i);
            g.method_25294(x, y, x + head, y + head, 0xFF3A3020);
            g.method_44379(x, y, x + head, y + head);
            float s = Math.max(0.5f, f.method_17682());
            int scale = 11;
            // feetY sits at y + 1 + round(11 × (s/2 + 0.05)). For example, s = 1.8 gives
            // round(10.45) = 10, so feetY = y + 11. The height s is floored at 0.5.
            int feetY = y + 1 + Math.round(scale * (s + 0.05f - s / 2f));
            // portrait of the companion, clipped to the square above
            class_490.method_2486(g, x - 20, feetY - 80, x + head + 20, feetY + 80, scale,
                    0, x + head / 2f, feetY - 40, f);
            // This ends the clip region begun for the portrait square, so it does not clip the
            // text.
            g.method_44380();
            int tx = x + head + 3;
            String name = f.method_5476().getString();
            int far = (int) Math.sqrt(mc.field_1724.method_5858(f));
            String tail = far > 16 ? " " + far + "m" : "";
            // The name is cut to the row width minus the tail's width, so the distance tag never
            // overlaps it.
            name = font.method_27523(name, w - font.method_1727(tail));
            Gui.drawString(g, font, name, tx, y, f.method_5968() != null ? 0xFFFFB070 : 0xFFFFFFFF, true);
            if (!tail.isEmpty()) Gui.drawString(g, font, tail, tx + w - font.method_1727(tail), y, 0xFFAAAAAA, true);
            // Max health is floored at 1, which avoids dividing by zero. For example, 15 of 20
            // gives 0.75, which fills 78 of 104 pixels in green.
            float ratio = class_3532.method_15363(f.method_6032() / Math.max(1f, f.method_6063()), 0f, 1f);
            int filled = Math.round(w * ratio);
            // Above half is green, above a quarter is yellow, and anything lower is red.
            int colour = ratio > 0.5f ? 0xFF5FBF4F : ratio > 0.25f ? 0xFFD8B040 : 0xFFD04838;
            g.method_25294(tx, y + 10, tx + w, y + 12, 0xFF2A2A2A);
            g.method_25294(tx, y + 10, tx + filled, y + 12, colour);
            y += 16;
        }
    }
}

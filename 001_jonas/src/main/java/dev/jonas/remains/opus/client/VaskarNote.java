/*
 * Queues text notes and shows one at a time from render, which is meant to run each frame. show
 * only appends, and render takes the next queued note once the current one has been up longer than
 * its length in milliseconds. The current note, its start time and its length are static state
 * shared across calls. render returns before touching the queue when there is no world or the HUD
 * is hidden, so queued notes wait, though a showing note's time keeps running.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.Gui;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_9779;

/**
 * A short parchment note shown under the top of the screen for a while, then gone.
 * Notes are queued so two never show at once.
 */
public final class VaskarNote {
    private VaskarNote() {}

    private static final class_2960 PARCHMENT = class_2960.method_60655("remains", "textures/gui/talk_parchment.png");
    private static final int INK = 0xFF3A2814;
    private static final int EDGE = 0xFF4A3420;
    private static final int RUBRIC = 0xFF9A2A1C;
    private static final int W = 260;

    private static final Deque<class_2561> WAITING = new ArrayDeque<>();
    private static class_2561 showing;
    private static long since;
    private static long length;

    /**
     * ArrayDeque rejects null, so passing null throws here.
     */
    public static void show(class_2561 text) {
        WAITING.add(text);
    }

    public static void render(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1690.field_1842) return; // no world, or the HUD is hidden

        long now = class_156.method_658();
        if (showing == null || now - since > length) {
            showing = WAITING.poll();
            if (showing == null) return;
            // A 60-character note gets 2,000 + 60 × 83 = 6,980 ms; 338 characters or more hit the
            // 30,000 ms cap.
            since = now;
            // Reading time grows with the text's length, capped at thirty seconds.
            length = Math.min(30_000L, 2_000L + showing.getString().length() * 83L);
        }

        class_327 font = mc.field_1772;
        // Rewrapped from the plain string on every frame at 240 pixels wide, so any styling in the
        // original text is not kept.
        List<class_5481> lines = font.method_1728(class_2561.method_43470(showing.getString()), W - 20);
        int h = 26 + lines.size() * 10;
        int x = (g.method_51421() - W) / 2;
        int y = 6;

        // Fades in, holds, then fades out.
        float age = now - since;
        // Ramps in over the first 400 ms and out over the last 1,000 ms; with a length of 6,980,
        // an age of 200 gives 0.5.
        float alpha = Math.min(1f, Math.min(age / 400f, (length - age) / 1000f));
        if (alpha <= 0.02f) return;
        g.method_51448().pushMatrix();
        g.method_44379(x, y, x + W, y + h);
        for (int py = y; py < y + h; py += 128)
            for (int px = x; px < x + W; px += 128)
                g.method_25290(class_10799.field_56883, PARCHMENT, px, py, 0, 0, 128, 128, 128, 128);
        g.method_44380();

        int a = ((int) (alpha * 255)) << 24;
        g.method_73198(x, y, W, h, (EDGE & 0xFFFFFF) | a);
        Gui.drawString(g, font, class_2561.method_43471("opus.note.vaskar"), x + 10, y + 7, (RUBRIC & 0xFFFFFF) | a, false);
        for (int i = 0; i < lines.size(); i++)
            Gui.drawString(g, font, lines.get(i), x + 10, y + 19 + i * 10, (INK & 0xFFFFFF) | a, false);
        g.method_51448().popMatrix();
    }
}

package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.Ext;
import dev.jonas.opus.neo.client.Gui;
import dev.jonas.remains.opus.social.Titles;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_742;
import net.minecraft.class_9779;

/**
 * Titles coloured by their RARITY - COMMON flat light grey, RARE a slowly breathing blue,
 * EPIC a violet sweep, LEGENDARY a gold sweep, MYTHICAL a wobbling red-magenta hue with a
 * white sweep.
 *
 * And when one is EARNED: a big announcement across the upper screen, the letters
 * appearing one by one, with sounds for the local player.
 */
public final class TitleFx {
    private TitleFx() {
    }

    /** Colour of letter {@code i} of {@code n} for {@code rarity}, at time {@code ms}. */
    public static int color(Titles.Rarity rarity, int i, int n, long ms) {
        float t = ms / 1000f;
        return switch (rarity) {
            case COMMON -> 0xE6E6E6;
            // Brightness swings 0.74..1.02. shade clips the top, and the per-letter phase makes
            // the wave travel.
            case RARE -> shade(0x4F8DFF, 0.88f + 0.14f * class_3532.method_15374(t * 2.4f - i * 0.35f));
            case EPIC -> sweep(0x9B3FE0, 0xE7B8FF, i, n, t, 2.6f, 2.2f);
            case LEGENDARY -> sweep(0xE2A21A, 0xFFF6CC, i, n, t, 2.0f, 1.6f);
            case MYTHICAL -> {
                // Hue wobbling around red, with a white sweep running along it.
                float h = 0.97f + 0.06f * class_3532.method_15374(t * 1.7f - i * 0.45f);
                // h spans 0.91..1.03. Subtracting the whole part wraps 1.02 to 0.02, keeping the
                // hue in 0..1.
                int base = class_3532.method_15369(h - (int) h, 0.85f, 1f);
                yield sweep(base, 0xFFFFFF, i, n, t, 3.4f, 1.2f);
            }
        };
    }

    /** A bright band sweeping along the letters every {@code every} seconds. */
    private static int sweep(int base, int light, int i, int n, float t, float every, float width) {
        // The band runs from -3 to n+3 so it enters and leaves off the word. For example, every=2,
        // n=10 and t=1 give at=5.
        float at = (t % every) / every * (n + 6) - 3f;
        // Weight falls from 1 at the band centre to 0 at width letters away. It is squared before
        // mixing for a sharper peak.
        float k = Math.max(0f, 1f - Math.abs(i - at) / width);
        return mix(base, light, k * k);
    }

    private static int mix(int a, int b, float k) {
        int r = (int) class_3532.method_16439(k, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
        int g = (int) class_3532.method_16439(k, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
        int bl = (int) class_3532.method_16439(k, a & 0xFF, b & 0xFF);
        // Only the RGB bits are returned. Callers add alpha themselves.
        return r << 16 | g << 8 | bl;
    }

    private static int shade(int c, float k) {
        int r = class_3532.method_15340((int) (((c >> 16) & 0xFF) * k), 0, 255);
        int g = class_3532.method_15340((int) (((c >> 8) & 0xFF) * k), 0, 255);
        int b = class_3532.method_15340((int) ((c & 0xFF) * k), 0, 255);
        return r << 16 | g << 8 | b;
    }

    // ----- Over-head live rendering -----

    /** The title's name with each letter in its animated rarity colour. */
    public static class_5250 animated(Titles.Title title) {
        String s = title.name().getString();
        // One timestamp is used so all letters share the same moment.
        long ms = class_156.method_658();
        var out = class_2561.method_43473();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            out.method_10852(class_2561.method_43470(String.valueOf(s.charAt(i)))
                    .method_27696(class_2583.field_24360.method_27703(
                            class_5251.method_27717(color(title.rarity(), i, n, ms)))));
        }
        return out;
    }

    /**
     * Refreshes the display name of every player wearing a non-COMMON title so the animated
     * colours keep moving; skipped while the game is paused.
     */
    public static void tick() {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.method_1493()) return;
        for (class_742 p : mc.field_1687.method_18456()) {
            var worn = Titles.worn(p);
            if (worn != null && worn.rarity() != Titles.Rarity.COMMON) {
                Ext.refreshDisplayName(p);
            }
        }
    }

    // ----- Announcements -----

    private record Shown(Titles.Title title, long start, long length) {
    }

    private static final Deque<Titles.Title> WAITING = new ArrayDeque<>();
    private static Shown showing;
    private static boolean closed;

    /** A new title earned: queue its announcement, keeping at most four waiting. */
    public static void earned(Titles.Title t) {
        // While four are waiting, further titles are dropped.
        if (WAITING.size() < 4) WAITING.add(t);
    }

    /**
     * Announcement length in milliseconds.
     */
    private static long length(Titles.Rarity r) {
        return switch (r) {
            case COMMON -> 3000;
            case RARE -> 3600;
            case EPIC -> 4400;
            case LEGENDARY -> 5600;
            case MYTHICAL -> 7200;
        };
    }

    private static void sound(Titles.Rarity r, boolean end) {
        var mc = class_310.method_1551();
        class_3414 snd;
        if (end) snd = r == Titles.Rarity.MYTHICAL ? class_3417.field_14981
                : class_3417.field_15195;
        else snd = switch (r) {
            case COMMON -> class_3417.field_14793.comp_349();
            case RARE -> class_3417.field_26980;
            case EPIC -> class_3417.field_15119;
            case LEGENDARY -> class_3417.field_14703;
            case MYTHICAL -> class_3417.field_14891;
        };
        if (mc.field_1724 != null)
            mc.field_1724.method_5783(snd, end && r == Titles.Rarity.MYTHICAL ? 0.35f : 0.8f, 1f);
    }

    public static void render(class_332 g, class_9779 delta) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1690.field_1842) return;
        long now = class_156.method_658();
        // The next title starts once the current length has passed, and its opening sound plays
        // then.
        if (showing == null || now - showing.start() > showing.length()) {
            var next = WAITING.poll();
            if (next == null) {
                showing = null;
                return;
            }
            showing = new Shown(next, now, length(next.rarity()));
            closed = false;
            sound(next.rarity(), false);
        }
        var t = showing.title();
        var r = t.rarity();
        long age = now - showing.start();
        // Fades in over 300 ms and out over the last 700. For example, length 3000 at age 2650
        // gives 0.5.
        float alpha = class_3532.method_15363(Math.min(age / 300f, (showing.length() - age) / 700f), 0f, 1f);
        // The queue has already advanced above, so skipping faint frames does not stall it.
        if (alpha <= 0.02f) return;
        class_327 font = mc.field_1772;
        String words = t.name().getString();
        int n = words.length();
        // Scale is 1.5 plus 0.25 per ordinal step. This and the ordinal comparisons below rely on
        // the enum's declaration order.
        float big = 1.5f + r.ordinal() * 0.25f;
        int cx = g.method_51421() / 2;
        int cy = (int) (g.method_51443() * 0.24f);
        int w = (int) (font.method_1727(words) * big) + 60;
        int a = (int) (alpha * 255);
        int band = (int) (34 + 10 * big);
        // The edge colour steps one letter every 60 ms. max(1, n) avoids a modulo by zero on an
        // empty name.
        int edge = color(r, (int) (age / 60L % Math.max(1, n)), n, now);
        var pose = g.method_51448();
        pose.pushMatrix();
        // A dark band, strongest in the middle and fading out to the sides.
        fillH(g, cx - w / 2 - 40, cy - band / 2, cx, cy + band / 2, alpha);
        fillHRight(g, cx, cy - band / 2, cx + w / 2 + 40, cy + band / 2, alpha);
        // Edge lines - the top/bottom of the band, drawn in.
        if (r.ordinal() >= Titles.Rarity.EPIC.ordinal()) {
            int line = (a << 24) | edge;
            // The lines grow outward from the centre over 500 ms.
            int reach = (int) ((w / 2 + 40) * Math.min(1f, age / 500f));
            g.method_25294(cx - reach, cy - band / 2, cx + reach, cy - band / 2 + 1, line);
            g.method_25294(cx - reach, cy + band / 2 - 1, cx + reach, cy + band / 2, line);
        }
        // Rotating rays: 8 for LEGENDARY, 14 for MYTHICAL.
        if (r.ordinal() >= Titles.Rarity.LEGENDARY.ordinal()) {
            pose.pushMatrix();
            pose.translate(cx, cy);
            int rays = r == Titles.Rarity.MYTHICAL ? 14 : 8;
            for (int k = 0; k < rays; k++) {
                pose.pushMatrix();
                // The rays turn 12 degrees per second.
                pose.rotate((float) Math.toRadians(k * 360f / rays + age * 0.012f));
                int len = (int) (band * 1.6f * Math.min(1f, age / 700f));
                g.method_25294(0, -1, len, 1, (((int) (alpha * 70)) << 24) | edge);
                pose.popMatrix();
            }
            pose.popMatrix();
        }
        // The label, small and calm above the title.
        var rarity = class_2561.method_43469("title.opus.unlocked",
                r.word().getString().toUpperCase(Locale.ROOT));
        int rw = font.method_27525(rarity);
        Gui.drawString(g, font, rarity, cx - rw / 2, cy - band / 2 + 4, (a << 24) | color(r, 0, 1, now), true);
        // Letters appear one by one, each popping in enlarged and shrinking to size;
        // MYTHICAL spells them out more slowly.
        float step = r == Titles.Rarity.MYTHICAL ? 70f : 40f;
        float x = cx - font.method_1727(words) * big / 2;
        for (int i = 0; i < n; i++) {
            // The first letter appears at 250 ms, then one every step ms.
            float since = age - 250L - i * step;
            // Later letters start later still, so none after this one is due.
            if (since < 0) break;
            // A letter starts at 1.6x and shrinks to 1x over 160 ms.
            float pop = since < 160f ? 1f + 0.6f * (1f - since / 160f) : 1f;
            String ch = String.valueOf(words.charAt(i));
            float cw = font.method_1727(ch) * big;
            pose.pushMatrix();
            pose.translate(x + cw / 2, cy + 4);
            pose.scale(big * pop, big * pop);
            int ca = (int) (a * Math.min(1f, since / 120f));
            // The letter is drawn centred on the translated origin so the pop scales around its
            // middle.
            Gui.drawString(g, font, ch, -font.method_1727(ch) / 2, -4, (ca << 24) | color(r, i, n, now), true);
            pose.popMatrix();
            x += cw;
        }
        // A closing sound once the last letter lands, for LEGENDARY and above.
        long done = 250L + (long) (n * step);
        // Plays once, on the first frame at or after done. For MYTHICAL with 10
        // letters, that is from 950 ms.
        if (r.ordinal() >= Titles.Rarity.LEGENDARY.ordinal() && age >= done && !closed) {
            closed = true;
            sound(r, true);
        }
        pose.popMatrix();
    }

    /**
     * Darkness rises left to right, from 160/24 up to 160, toward the centre. fillHRight mirrors
     * it.
     */
    private static void fillH(class_332 g, int x0, int y0, int x1, int y1, float alpha) {
        int steps = 24;
        for (int k = 0; k < steps; k++) {
            int xa = x0 + (x1 - x0) * k / steps, xb = x0 + (x1 - x0) * (k + 1) / steps;
            int a = (int) (alpha * 160 * (k + 1) / steps);
            g.method_25294(xa, y0, xb, y1, a << 24);
        }
    }

    private static void fillHRight(class_332 g, int x0, int y0, int x1, int y1, float alpha) {
        int steps = 24;
        for (int k = 0; k < steps; k++) {
            int xa = x0 + (x1 - x0) * k / steps, xb = x0 + (x1 - x0) * (k + 1) / steps;
            int a = (int) (alpha * 160 * (steps - k) / steps);
            g.method_25294(xa, y0, xb, y1, a << 24);
        }
    }

}

/*
 * Wraps the draw context's text calls so that every colour first passes through argb, which fills
 * in an opaque alpha byte when the caller gives plain RGB. Overloads cover plain strings, text
 * components and ordered text, with and without a shadow flag, plus centred and word-wrapped
 * variants.
 */
package dev.jonas.opus.neo.client;

import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5348;
import net.minecraft.class_5481;

/**
 * HUD text helpers with ARGB colours (0xAARRGGBB); a colour with a zero alpha byte
 * is drawn opaque.
 */
public final class Gui {

    private Gui() {}

    /** Force the alpha byte opaque if a caller passed plain RGB. */
    public static int argb(int c) {
        // The unsigned shift isolates the alpha byte without sign extension for alphas of 0x80 and
        // above. For example, 0x00FF8800 becomes 0xFFFF8800, while 0x80FF8800 is returned
        // unchanged. As a result, a fully transparent colour can't be passed through these
        // helpers.
        return (c >>> 24) == 0 ? c | 0xFF000000 : c;
    }

    public static void drawString(class_332 g, class_327 f, String s, int x, int y, int color) {
        g.method_25303(f, s, x, y, argb(color));
    }

    /**
     * Overloads that take a shadow flag forward it unchanged, beside the colour after argb.
     */
    public static void drawString(class_332 g, class_327 f, String s, int x, int y, int color, boolean shadow) {
        g.method_51433(f, s, x, y, argb(color), shadow);
    }

    public static void drawString(class_332 g, class_327 f, class_2561 s, int x, int y, int color) {
        g.method_27535(f, s, x, y, argb(color));
    }

    public static void drawString(class_332 g, class_327 f, class_2561 s, int x, int y, int color, boolean shadow) {
        g.method_51439(f, s, x, y, argb(color), shadow);
    }

    public static void drawString(class_332 g, class_327 f, class_5481 s, int x, int y, int color) {
        g.method_35720(f, s, x, y, argb(color));
    }

    public static void drawString(class_332 g, class_327 f, class_5481 s, int x, int y, int color, boolean shadow) {
        g.method_51430(f, s, x, y, argb(color), shadow);
    }

    public static void drawCenteredString(class_332 g, class_327 f, String s, int x, int y, int color) {
        g.method_25300(f, s, x, y, argb(color));
    }

    public static void drawCenteredString(class_332 g, class_327 f, class_2561 s, int x, int y, int color) {
        g.method_27534(f, s, x, y, argb(color));
    }

    public static void drawCenteredString(class_332 g, class_327 f, class_5481 s, int x, int y, int color) {
        g.method_35719(f, s, x, y, argb(color));
    }

    public static void drawWordWrap(class_332 g, class_327 f, class_5348 text, int x, int y, int width, int color) {
        g.method_65179(f, text, x, y, width, argb(color));
    }

    public static void drawWordWrap(class_332 g, class_327 f, class_5348 text, int x, int y, int width, int color,
        boolean shadow) {
        g.method_51440(f, text, x, y, width, argb(color), shadow);
    }
}

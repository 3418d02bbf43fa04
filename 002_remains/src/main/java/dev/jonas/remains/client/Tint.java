package dev.jonas.remains.client;

import dev.jonas.remains.forge.client.ForgeHooksClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.class_1738;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3879;
import net.minecraft.class_4057;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_630;

/** Helpers for packed ARGB tints and armour textures. */
public final class Tint {
    private Tint() {}

    /**
     * The alpha byte is shifted down before masking. For example, 0x80FF0000 gives a = 128/255,
     * about 0.502, and r = 1.0.
     */
    public static float a(int c) { return (c >>> 24 & 0xFF) / 255.0F; }
    public static float r(int c) { return (c >> 16 & 0xFF) / 255.0F; }
    public static float g(int c) { return (c >> 8 & 0xFF) / 255.0F; }
    public static float b(int c) { return (c & 0xFF) / 255.0F; }

    public static void render(class_630 part, class_4587 pose, class_4588 vc, int light, int overlay, int argb) {
        // The tint is packed as ARGB, but the call takes red, green, blue, then alpha.
        part.method_22699(pose, vc, light, overlay, r(argb), g(argb), b(argb), a(argb));
    }

    public static void render(class_3879 model, class_4587 pose, class_4588 vc, int light, int overlay, int argb) {
        model.method_2828(pose, vc, light, overlay, r(argb), g(argb), b(argb), a(argb));
    }

    /** The vanilla armour texture path for a piece, honouring a namespace in the material name. */
    public static class_2960 armour(class_1738 item, boolean inner, boolean overlay) {
        String name = item.method_7686().method_7694();
        String domain = "minecraft";
        // Only the first colon splits. For example, "mymod:steel" gives
        // mymod:textures/models/armor/steel_layer_2_overlay.png for an inner overlay.
        int colon = name.indexOf(':');
        if (colon >= 0) {
            domain = name.substring(0, colon);
            name = name.substring(colon + 1);
        }
        return new class_2960(domain, "textures/models/armor/" + name + "_layer_"
                + (inner ? 2 : 1) + (overlay ? "_overlay" : "") + ".png");
    }

    /**
     * Draws a worn piece's base and, for dyed pieces, its overlay after it,
     * skipping the piece when a needed texture does not exist.
     */
    public static void worn(class_1738 item, class_1799 stack, boolean inner,
                            BiConsumer<class_1921, Integer> draw) {
        if (item instanceof class_4057 dyed) {
            class_2960 cloth = texture(item, stack, inner, null);
            class_2960 over = texture(item, stack, inner, "overlay");
            // A dyed piece draws both layers or neither, so a missing overlay skips the base as
            // well.
            if (cloth == null || over == null) return;
            // The dye colour is forced opaque. For example, 0xA06032 becomes 0xFFA06032.
            draw.accept(class_1921.method_25448(cloth), 0xFF000000 | dyed.method_7800(stack));
            // The overlay is drawn after the base with -1, which is 0xFFFFFFFF, so it is left
            // untinted.
            draw.accept(class_1921.method_25448(over), -1);
        } else {
            class_2960 cloth = texture(item, stack, inner, null);
            if (cloth != null) draw.accept(class_1921.method_25448(cloth), -1);
        }
    }

    /**
     * Entries are never removed here, so each texture is looked up in the resource manager at most
     * once.
     */
    private static final Map<class_2960, Boolean> EXISTS = new ConcurrentHashMap<>();

    /** A piece's texture, through the registered overrides, or null if none exists. */
    private static class_2960 texture(class_1738 item, class_1799 stack, boolean inner, String type) {
        class_2960 tex = armour(item, inner, type != null);
        try {
            // No entity is passed, only the stack.
            String s = ForgeHooksClient.getArmorTexture(null, stack, tex.toString(),
                    item.method_7685(), type);
            // A null result keeps the default path.
            if (s != null) tex = new class_2960(s);
        } catch (RuntimeException ignored) {
            // a failing texture override leaves the default
        }
        // Whether the texture exists is cached per texture.
        return EXISTS.computeIfAbsent(tex,
                t -> class_310.method_1551().method_1478().method_14486(t).isPresent()) ? tex : null;
    }
}

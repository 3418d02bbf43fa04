package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.Ext;
import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.EventPriority;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.client.Gui;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.ScreenEvent;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.telemetry.Cta;
import dev.jonas.remains.telemetry.Telemetry;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1074;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3928;
import net.minecraft.class_407;
import net.minecraft.class_424;
import net.minecraft.class_435;
import net.minecraft.class_437;
import net.minecraft.class_5481;

/**
 * Loading screens: while a loading screen is up, fill it with a random picture from
 * {@code textures/gui/loading} (scaled to fill the frame at its native aspect, slowly pushing inward
 * and drifting to one side), over a flat black fill. Runs at {@link EventPriority#LOWEST}.
 *
 * <p>Over that backdrop it draws a progress bar (fed by the vanilla screens' progress when there is
 * one, otherwise a calm pace that never claims completion), the screen's title, and one rotating tip
 * from the {@code opus.loading.tip.N} keys.
 *
 * <p><b>CTA surfaces:</b> {@code cta_*} pictures and {@code opus.loading.cta.N} tips join the shuffle
 * at the {@link Cta} rates {@code loading_picture} / {@code loading_tip} (defaults {@code 0.1} and
 * {@code 0.05}). A thanks line naming up to eight supporters may take the tip's slot at
 * {@code loading_thanks} (default {@code 0.08}). A CTA tip is only drawn when its destination exists.
 * Seen counts go to {@link Telemetry} per picture, per tip and per pair; a community link opened
 * shortly after a loading screen credits the picture and tip it showed, with Discord clicks counted
 * under {@code community.loading_*.discord_clicked.*}.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class LoadingScreens {
    private LoadingScreens() {
    }

    private static final String DIR = "textures/gui/loading";
    private static final class_2960 TEX = class_2960.method_60655("opus", "loading_picture");

    private static final double CTA_PICTURE = 0.10, CTA_TIP = 0.05;
    private static int tips = -1;

    private static int ctaTips;
    private static final long NEW_LOAD_AFTER_MS = 2500L;
    private static final Random RND = new Random();
    private static List<class_2960> pictures, ctaPictures;
    private static final Deque<class_2960> recentPictures = new ArrayDeque<>();
    private static final Deque<Integer> recentTips = new ArrayDeque<>();
    private static class_1043 texture;
    private static int texW = 16, texH = 9;
    private static class_2561 tip;
    private static boolean tipIsCta;
    private static String seenPicture = "none", seenTip = "none";
    private static long seenAt;
    private static final long ATTRIBUTE_MS = 30 * 60 * 1000L;
    private static long lastSeen;
    private static float shown;
    private static long started;
    private static boolean picSide;

    static boolean isLoading(class_437 screen) {
        if (screen instanceof class_3928 || screen instanceof class_435 || screen instanceof class_424) return true;
        String c = screen.getClass().getName().toLowerCase(Locale.ROOT);
        // Vanilla screens count only through the three types above; other mods' screens are
        // matched by class name, and anything under net.minecraft is excluded from the name test.
        return !c.startsWith("net.minecraft") && (c.contains("loading") || c.contains("progressscreen") || c.contains("worldload"));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(ScreenEvent.Render.Post event) {
        class_437 screen = event.getScreen();
        if (!isLoading(screen) || !OpusClientConfig.loadingScreens()) return;
        long now = System.currentTimeMillis();
        // Frames more than NEW_LOAD_AFTER_MS apart count as a new loading screen and roll a fresh
        // picture and tip.
        if (now - lastSeen > NEW_LOAD_AFTER_MS) begin(now);
        // Updated after the check, so the gap is measured between consecutive rendered frames.
        lastSeen = now;
        draw(event.getGuiGraphics(), screen, now);
    }

    /** One loading screen ~ one roll: a random picture (maybe one with a call on it) and a tip or thanks. */
    private static void begin(long now) {
        started = now;
        // The bar restarts from empty on every roll, because draw never lets shown decrease.
        shown = 0;
        picSide = RND.nextBoolean();
        if (pictures == null) find();
        List<class_2960> calls = new ArrayList<>();
        for (class_2960 pic : ctaPictures) if (callOk("loading_pic_" + name(pic))) calls.add(pic);
        // A CTA picture is forced when there are no plain pictures; otherwise it wins at the
        // loading_picture rate.
        boolean cta = !calls.isEmpty() && (pictures.isEmpty() || RND.nextDouble() < rate("loading_picture", CTA_PICTURE));
        class_2960 pic = cta ? pickCall(calls) : pick(pictures);
        if (pic != null) load(pic);
        // tips stays -1 only until the first roll, so both counts are taken once and never
        // refreshed.
        if (tips < 0) {
            tips = count("opus.loading.tip.");
            ctaTips = count("opus.loading.cta.");
        }
        List<String> tipCalls = new ArrayList<>();
        for (int c = 0; c < ctaTips; c++) if (callOk("loading_tip_cta_" + c) && tipPossible(c)) tipCalls.add("loading_tip_cta_" + c);
        // A CTA tip is forced when there are no plain tips; otherwise it wins at the loading_tip
        // rate.
        String call = !tipCalls.isEmpty() && (tips == 0 || RND.nextDouble() < rate("loading_tip", CTA_TIP))
                ? pickCallId(tipCalls) : null;
        tipIsCta = call != null;
        // A thanks line naming supporters may replace a plain tip; with no supporters a tip is rolled instead.
        String thanks = tipIsCta ? "" : supporterNames();
        if (!thanks.isEmpty() && RND.nextDouble() < rate("loading_thanks", 0.08)) {
            tipIsCta = true;
            tip = class_2561.method_43469("opus.loading.thanks", thanks);
            seenTip = "thanks";
            cta("shown", "loading_thanks");
        } else if (tips == 0 && !tipIsCta) {
            tip = null;
        } else if (!tipIsCta) {
            // anti-streak, like the pictures: avoid a tip from the last ~two thirds of the pool
            int guard = 0, i;
            // After 51 tries a recent tip is accepted, so a small pool cannot loop forever.
            do i = RND.nextInt(tips); while (recentTips.contains(i) && guard++ < 50);
            // The window keeps tips * 2 / 3 entries: 9 tips keep the last 6. A single tip gives a
            // window of 0, which empties the deque every time.
            recentTips.addLast(i);
            while (recentTips.size() > tips * 2 / 3) recentTips.removeFirst();
            tip = class_2561.method_43471("opus.loading.tip." + i);
            seenTip = "tip";
        } else {
            // Recovers N from the id "loading_tip_cta_N" built above.
            int c = Integer.parseInt(call.substring("loading_tip_cta_".length()));
            tip = class_2561.method_43469("opus.loading.cta." + c, goalText());
            seenTip = "cta_" + c;
            cta("shown", call);
        }
        // Plain pictures are not told apart in telemetry; they all report as "world".
        seenPicture = cta && pic != null ? name(pic) : "world";
        if (cta && pic != null) cta("shown", "loading_pic_" + name(pic));
        seenAt = now;
        tally("opus.loading.shown");
        // Seen counts per picture, per tip and per pair.
        tally("community.loading_picture.seen." + seenPicture);
        tally("community.loading_tip.seen." + seenTip);
        tally("community.loading_pair.seen." + seenPicture + "." + seenTip);
    }

    private static String name(class_2960 pic) {
        // Strips the directory and the extension, e.g. "textures/gui/loading/a.png" becomes "a".
        // find only admits .jpg and .png, so a dot is always present.
        String n = pic.method_12832().substring(pic.method_12832().lastIndexOf('/') + 1);
        return n.substring(0, n.lastIndexOf('.'));
    }

    private static boolean callOk(String id) {
        try { return Cta.weight(id) > 0; }
        catch (Throwable t) { return true; } // without Cta every call counts as on
    }

    private static double rate(String key, double fallback) {
        try { return Cta.rate(key, fallback); }
        catch (Throwable t) { return fallback; }
    }

    private static class_2960 pickCall(List<class_2960> from) {
        List<String> ids = new ArrayList<>();
        for (class_2960 pic : from) ids.add("loading_pic_" + name(pic));
        String id;
        // Falls back to a uniform pick when Cta fails, returns null or returns an id not in the
        // list.
        try { id = Cta.pick(ids); } catch (Throwable t) { return pick(from); }
        if (id == null) return pick(from);
        for (class_2960 pic : from) if (("loading_pic_" + name(pic)).equals(id)) return pic;
        return pick(from);
    }

    private static String pickCallId(List<String> ids) {
        try { String id = Cta.pick(ids); if (id != null) return id; } catch (Throwable ignored) { }
        // Callers only pass a non-empty list, so nextInt gets a positive bound.
        return ids.get(RND.nextInt(ids.size()));
    }

    /** A CTA tip needs its destination: tips 8 and 9 need a donate link, tip 9 also a goal. */
    private static boolean tipPossible(int c) {
        try {
            if (c == 8 || c == 9) {
                if (Cta.link("donate").isEmpty()) return false;
                if (c == 9 && Cta.goal() == null) return false;
            }
        } catch (Throwable ignored) { // without Cta only the tips before 8 are possible
            return c < 8;
        }
        return true;
    }

    /** "A, B & C" for the thanks line, at most eight names. */
    private static String supporterNames() {
        try {
            List<Cta.Supporter> list = Cta.supporters();
            if (list.isEmpty()) return "";
            List<String> names = new ArrayList<>();
            for (Cta.Supporter s : list) {
                // Names past the eighth are dropped.
                if (names.size() >= 8) break;
                names.add(s.name());
            }
            // Gives one name as is, "A & B" for two, and "A, B & C" for three.
            if (names.size() == 1) return names.get(0);
            return String.join(", ", names.subList(0, names.size() - 1)) + " & " + names.get(names.size() - 1);
        } catch (Throwable t) {
            return "";
        }
    }

    private static String goalText() {
        try { Cta.Goal g = Cta.goal(); return g == null ? "" : g.text(); }
        catch (Throwable t) { return ""; }
    }

    /**
     * Produces keys such as "cta.shown.loading_thanks".
     */
    private static void cta(String what, String id) { tally("cta." + what + "." + id); }

    private static void tally(String key) {
        try { Telemetry.count(key); } catch (Throwable ignored) { }
    }

    /** Click credit: a link screen opening within {@link #ATTRIBUTE_MS} of a loading screen credits what it showed. */
    @SubscribeEvent
    public static void linkAsked(ScreenEvent.Opening event) {
        // A seenAt of 0 means no credit window is open.
        if (!(event.getNewScreen() instanceof class_407 link) || seenAt == 0) return;
        if (System.currentTimeMillis() - seenAt > ATTRIBUTE_MS) return;
        String url;
        try {
            // The URL lives in a private field; if it cannot be read, the click is not credited.
            Field f = Ext.field(class_407.class, "url");
            f.setAccessible(true);
            url = String.valueOf(f.get(link));
        } catch (Exception e) {
            return;
        }
        boolean discord = url.contains("discord.gg") || url.contains("discord.com");
        // Every community-link click credits the picture/tip that stood behind it;
        // Discord additionally gets its own buckets below.
        if (discord || url.contains("ko-fi.com") || url.contains("curseforge.com") || url.contains("modrinth.com")) {
            if (!seenPicture.equals("world")) cta("clicked", "loading_pic_" + seenPicture);
            // "cta_3" becomes "loading_tip_cta_3", the same id counted as shown in begin.
            if (seenTip.startsWith("cta_")) cta("clicked", "loading_tip_" + seenTip);
        }
        if (!discord) {
            seenAt = 0; // any other link ends the credit window
            return;
        }
        tally("community.loading_picture.discord_clicked." + seenPicture);
        tally("community.loading_tip.discord_clicked." + seenTip);
        tally("community.loading_pair.discord_clicked." + seenPicture + "." + seenTip);
        // The window closes after one Discord click, so a loading screen is credited at most once.
        seenAt = 0;
    }

    private static int count(String prefix) {
        // Probes keys from 0 upward and stops at the first gap: tip.0 to tip.4 plus tip.6 gives 5.
        int n = 0;
        while (class_1074.method_4663(prefix + n)) n++;
        return n;
    }

    private static void find() {
        pictures = new ArrayList<>();
        ctaPictures = new ArrayList<>();
        Map<class_2960, class_3298> found = class_310.method_1551().method_1478().method_14488(DIR,
                rl -> rl.method_12832().endsWith(".jpg") || rl.method_12832().endsWith(".png"));
        for (class_2960 rl : found.keySet()) {
            String n = rl.method_12832().substring(rl.method_12832().lastIndexOf('/') + 1);
            (n.startsWith("cta_") ? ctaPictures : pictures).add(rl);
        }
    }

    private static class_2960 pick(List<class_2960> from) {
        if (from.isEmpty()) return null;
        int guard = 0;
        class_2960 pic;
        // After 51 tries a recent picture is accepted.
        do pic = from.get(RND.nextInt(from.size())); while (recentPictures.contains(pic) && guard++ < 50);
        // One window shared by both lists holds two thirds of all pictures, at least 1: 6 plain
        // plus 3 CTA keeps 6.
        recentPictures.addLast(pic);
        while (recentPictures.size() > Math.max(1, (pictures.size() + ctaPictures.size()) * 2 / 3)) recentPictures.removeFirst();
        return pic;
    }

    private static void load(class_2960 pic) {
        class_310 mc = class_310.method_1551();
        try (InputStream in = mc.method_1478().open(pic)) {
            class_1011 img;
            if (pic.method_12832().endsWith(".png")) {
                img = class_1011.method_4309(in);
            } else {
                // JPEGs go through ImageIO; red and blue are swapped into the image's channel order.
                BufferedImage image = ImageIO.read(in);
                img = new class_1011(image.getWidth(), image.getHeight(), false);
                for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) {
                    int argb = image.getRGB(x, y);
                    // Alpha is forced opaque: 0x00112233 becomes 0xFF332211.
                    img.method_4305(x, y, 0xFF000000 | (argb & 0xFF) << 16 | (argb & 0xFF00) | (argb >> 16 & 0xFF));
                }
            }
            // draw uses these for the aspect. Before the first successful load they stay 16 by 9.
            texW = img.method_4307();
            texH = img.method_4323();
            // Every picture is registered under the one id TEX, so the previous texture is closed
            // before being replaced.
            if (texture != null) texture.close();
            texture = new class_1043(() -> "opus", img);
            mc.method_1531().method_4616(TEX, texture);
        } catch (Exception e) {
            // On failure the previous picture, if any, stays on screen.
            Opus.LOG.warn("Could not show the loading picture {}", pic, e);
        }
    }

    /** The vanilla screens expose their progress only through private fields. */
    private static float progress(class_437 screen) {
        try {
            if (screen instanceof class_3928) {
                Field f = Ext.field(class_3928.class, "smoothedProgress");
                f.setAccessible(true);
                return f.getFloat(screen);
            }
            if (screen instanceof class_435) {
                Field f = Ext.field(class_435.class, "progress");
                f.setAccessible(true);
                // This field holds a whole percentage, so 40 becomes 0.4.
                return f.getInt(screen) / 100f;
            }
            // -1 tells draw that no progress is known.
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static void draw(class_332 graphics, class_437 screen, long now) {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        int w = graphics.method_51421(), h = graphics.method_51443();
        graphics.method_51448().pushMatrix();
        graphics.method_51448().translate(0, 0);

        graphics.method_25294(0, 0, w, h, 0xFF000000);

        float t = (now - started) / 1000f;
        if (texture != null) {
            // Fill the frame at the picture's native aspect (crop the overflow axis, never
            // letterbox), and push slowly inward while drifting to one side.
            float push = 1 + 0.06f * Math.min(1, t / 25f);
            // The larger ratio covers both axes: a 1600x900 picture on 1920x1080 gives k = 1.2, or
            // 1.272 at full push.
            float k = Math.max((float) w / texW, (float) h / texH) * push;
            int dw = Math.round(texW * k), dh = Math.round(texH * k);
            // At full push the drift is 0.06 * w * 0.2, about 23 px on a 1920-wide screen.
            int dx = (w - dw) / 2 + Math.round((push - 1) * w * 0.2f * (picSide ? 1 : -1)), dy = (h - dh) / 2;
            graphics.method_25302(class_10799.field_56883, TEX, dx, dy, 0, 0, dw, dh, texW, texH, texW, texH);
        }
        // Black overlay alpha falls from 255 to 0 over 0.6 s; at 0.3 s it is 127.
        if (t < 0.6f) graphics.method_25294(0, 0, w, h, (int) (255 * (1 - t / 0.6f)) << 24); // fade in from black

        // Dim the bottom band — the layout below is drawn straight over whatever is behind it.
        int band = Math.min(70, h / 4);
        graphics.method_25296(0, h - band, w, h, 0, 0xD0000000);

        int m = 12; // left margin
        // The progress bar: follow the vanilla progress when there is one, otherwise creep toward 90%, so it never falsely shows "done".
        float target = progress(screen);
        // The ease-in curve reaches about 0.57 at 6 s and only approaches 0.9.
        if (target < 0) target = 0.9f * (1 - (float) Math.exp(-t / 6f));
        // Moves 8% of the remaining gap per frame and never backwards, so the speed depends on
        // frame rate.
        shown += (Math.max(shown, target) - shown) * 0.08f;
        int bh = 3, by = h - 8;
        graphics.method_25294(m, by, w - m, by + bh, 0x60FFFFFF);
        int head = m + Math.round((w - 2 * m) * class_3532.method_15363(shown, 0, 1));
        graphics.method_25294(m, by, head, by + bh, 0xFFE8C068);
        // A brighter 2 px head, one pixel taller above and below the bar.
        graphics.method_25294(Math.max(m, head - 2), by - 1, head, by + bh + 1, 0xFFFFF2C8);

        // Tip stacked above the bar (wrapped to half the screen).
        if (tip != null) {
            int tw = Math.max(160, w / 2);
            List<class_5481> lines = font.method_1728(tip, tw);
            // Leaves room for every wrapped line (9 px plus 1 gap each), the 9 px label plus 2
            // gap, and 6 px above the bar.
            int y = by - 6 - lines.size() * (9 + 1) - 9 - 2;
            // A call is labelled in blue, a plain tip in gold.
            Gui.drawString(graphics, font, class_2561.method_43471(tipIsCta ? "opus.loading.cta" : "opus.loading.tip"),
                    m, y, tipIsCta ? 0xFF7289DA : 0xFFE8C068, true);
            y += 9 + 2;
            for (class_5481 line : lines) {
                Gui.drawString(graphics, font, line, m, y, 0xFFEFEFEF, true);
                y += 9 + 1;
            }
        }
        class_2561 title = screen.method_25440();
        if (title != null && !title.getString().isEmpty()) {
            int tw = font.method_27525(title);
            // Right-aligned against the same margin as the left side.
            Gui.drawString(graphics, font, title, w - m - tw, 8, 0xFFBBBBBB, true);
        }

        graphics.method_51448().popMatrix();
    }
}

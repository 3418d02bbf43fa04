package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.Ext;
import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.client.Gui;
import dev.jonas.opus.neo.client.GuiFigure;
import dev.jonas.opus.neo.client.ItemDraw;
import dev.jonas.opus.neo.client.legacy.HumanoidModel;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.neoforge.client.event.ScreenEvent;
import dev.jonas.remains.RemainsClientConfig;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.telemetry.Cta;
import dev.jonas.remains.telemetry.Telemetry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.class_1074;
import net.minecraft.class_12249;
import net.minecraft.class_1306;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5481;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Vector3f;

/**
 * Animated figure beside the title menu: it waves when the menu opens, idles with small motions, follows the mouse with
 * its head and now and then shows a speech bubble, optionally with a link that opens behind a confirmation screen.
 * A link button stands under its feet.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class TitleWave {

    private TitleWave() {}

    /** Peoples the figure can belong to; also the key segment of its lines. */
    private static final String[] PEOPLES = {"human", "orc", "elf", "dwarf"};
    /** Model look per people, in the order of PEOPLES. */
    private static final String[] LOOKS = {"human_barrow_soldier", "orc_warrior", "elf_ranger", "dwarf_warrior"};

    /** Measured per look: height above the feet and half width, in model units. */
    private static final Map<String, float[]> SIZES = new HashMap<>();

    /** Fallback when no Discord link is configured. */
    static final String DISCORD = "https://discord.gg/example";

    private static final Random RND = new Random();
    private static final Map<String, FolkModel> MODELS = new HashMap<>();
    private static int people = -1;
    private static class_1799 held;
    /** Items the figure of each people may hold. */
    private static final class_1792[][] HELD = {
            {class_1802.field_8371, class_1802.field_8255},
            {class_1802.field_8475, class_1802.field_8062},
            {class_1802.field_8102, class_1802.field_8371},
            {class_1802.field_8403, class_1802.field_8475},
    };
    private static long opened;
    private static class_437 menu;

    private enum Act {WAVE, REST, NOD, STRETCH, SCRATCH, LOOK_AWAY, SHRUG, TALK, SHOUT, SWING}

    private static Act act = Act.REST;
    private static long actAt;
    private static long actLen;
    private static long nextAct;

    private static String line;
    /** Key of the shown line, prefixed with the people; used for telemetry. */
    private static String lineKey;
    /** The shown line is a Discord offer: the talking pose points differently. */
    private static boolean lineDiscord;
    /** Target of a click on the bubble, or null. */
    private static String lineUrl;
    /** Telemetry name of the line's link, or null. */
    private static String lineCall;
    /** Translation key of the link text under the line, or null. */
    private static String lineLink;
    private static long lineAt;
    private static long lineLen;
    private static long nextLine;
    private static final List<String> said = new ArrayList<>();
    /** Last bubble rectangle (x0, y0, x1, y1) for the hit test. */
    private static int[] bubble;

    private static int lastMouseX;
    private static int lastMouseY;

    /** Rectangle (x0, y0, x1, y1) of the drawn figure, for the hover test. */
    private static int[] figure;
    /** The mouse was over the figure in the last frame. */
    private static boolean hovered;
    /** No new reaction to the mouse before this time. */
    private static long calmUntil;

    /** The link button under the figure. */
    private static class_4185 stand;
    /** Link kind of the button: "support" or "discord". */
    private static String standKind;
    /** No line of this menu visit has finished yet. */
    private static boolean firstLine;
    /** When the button pulse started, or -1. */
    private static long pulseAt = -1;
    /** Reflective access to the cubes and children of a model part. */
    private static Field cubesField;
    private static Field childrenField;

    @SubscribeEvent
    public static void opened(ScreenEvent.Init.Post e) {
        if (!(e.getScreen() instanceof class_442) || !OpusClientConfig.menuFigure()) return;
        long now = class_156.method_658();
        // A re-init of the same title screen instance, such as after a resize, counts as the same
        // visit; people stays -1 until the first visit, so the very first init is never "same".
        boolean same = people >= 0 && e.getScreen() == menu;
        if (!same) {
            // The button's link: support or discord at random, discord when there is no support link.
            String donate = link("support");
            standKind = !donate.isEmpty() && (RND.nextBoolean() || link("discord").isEmpty())
                ? "support" : "discord";
            tally("cta.shown.menu_button_" + standKind);
        }
        String kind = standKind;
        // kind is a copy, so the button keeps the link chosen at creation even if standKind
        // changes later.
        stand = class_4185.method_46430(class_2561.method_43471(kind.equals("support")
                ? "menu.remains.donate.button" : "menu.remains.discord.button")
                .method_27694(st -> st.method_36139(kind.equals("support") ? 0xFFD84A : 0xB4C0FF)),
            b -> openLink(link(kind), "menu_button_" + kind)).method_46434(0, 0, 80, 20).method_46431();
        // Hidden until render has placed it and confirmed there is room and a link.
        stand.field_22764 = false;
        e.addListener(stand);
        // A re-init of the same menu keeps figure, item and line.
        if (same) return;
        menu = e.getScreen();
        // A different people than last time.
        int last = people;
        // Draws again until the people differs from the last one; the length check prevents an
        // endless loop with a single people.
        do {
            people = RND.nextInt(PEOPLES.length);
        } while (people == last && PEOPLES.length > 1);
        held = RND.nextBoolean() ? new class_1799(HELD[people][RND.nextInt(HELD[people].length)]) : null;
        opened = now;
        act = Act.WAVE;
        // The wave starts 300 ms after opening and ends at 2500 ms, while the first line is due at
        // 250 ms, so that line appears during the wave and talking only starts once the wave is
        // over.
        actAt = 300;
        actLen = 2200;
        nextAct = actAt + actLen;
        line = null;
        bubble = null;
        nextLine = 250;
        firstLine = true;
        pulseAt = -1;
    }

    private static FolkModel model(String look) {
        // When the factory returns null, HashMap stores no entry, so a look whose model failed is
        // tried again on every call.
        return MODELS.computeIfAbsent(look, l -> {
            var layer = FolkModels.layer(l);
            if (layer == null) return null;
            try {
                var m = new FolkModel(class_310.method_1551().method_31974().method_32072(layer));
                m.hands(FolkModels.hand(l, false), FolkModels.hand(l, true));
                m.young = false;
                return m;
            } catch (Exception ex) {
                Opus.LOG.warn("No model for the menu figure {}", l, ex);
                return null;
            }
        });
    }

    /** How tall this look stands above its feet, in model units (the feet are at y 1.5). */
    private static float height(String look) {
        return size(look)[0];
    }

    /** How far the model reaches to the side of its centre, in model units. */
    private static float halfWidth(String look) {
        return size(look)[1];
    }

    // Measured once per look from the cube corners of the rest pose.
    private static float[] size(String look) {
        return SIZES.computeIfAbsent(look, l -> {
            FolkModel m = model(l);
            // This zero size is stored for good, so the look is never measured again; render skips
            // the figure when its height is not positive.
            if (m == null) return new float[]{0, 0};
            // Model y points down and the feet are at 1.5, so the smallest y is the top; e.g. a
            // top corner at y -0.5 gives a height of 2.0.
            float[] top = {1.5f, 0};
            for (var p : new class_630[]{m.head, m.hat, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg}) {
                p.method_41923();
                top(p, new class_4587(), top);
            }
            return new float[]{1.5f - top[0], top[1]};
        });
    }

    /**
     * Walks a part and its children the way the renderer does and widens the measurement by every cube corner:
     * top[0] is the highest y, top[1] the largest |x|.
     */
    private static void top(class_630 p, class_4587 pose, float[] top) {
        if (!p.field_3665) return;
        try {
            if (cubesField == null) {
                cubesField = Ext.field(class_630.class, "cubes");
                childrenField = Ext.field(class_630.class, "children");
                cubesField.setAccessible(true);
                childrenField.setAccessible(true);
            }
            // Push and pop around each part, so a child's transform stacks on its parent's and
            // does not leak to its siblings.
            pose.method_22903();
            p.method_22703(pose);
            // With this flag set the part's own cubes are skipped, but its children are still
            // walked.
            if (!p.field_38456) for (var c : (List<class_630.class_628>) cubesField.get(p)) {
                // The eight corners of each cube; cube coordinates are in 1/16 model units, hence
                // the division by 16.
                for (float x : new float[]{c.field_3645, c.field_3648})
                    for (float y : new float[]{c.field_3644, c.field_3647})
                        for (float z : new float[]{c.field_3643, c.field_3646}) {
                            Vector3f v = pose.method_23760().method_23761()
                                .transformPosition(x / 16, y / 16, z / 16, new Vector3f());
                            top[0] = Math.min(top[0], v.y);
                            top[1] = Math.max(top[1], Math.abs(v.x));
                        }
            }
            for (class_630 child : ((Map<String, class_630>) childrenField.get(p)).values()) top(child, pose, top);
            pose.method_22909();
        } catch (ReflectiveOperationException ex) {
            // If the fields cannot be read, assume a top of at least -0.5, i.e. a height of at
            // least 2.0; the width is left as it is.
            top[0] = Math.min(top[0], -0.5f);
        }
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post e) {
        if (!(e.getScreen() instanceof class_442) || people < 0 || !OpusClientConfig.menuFigure()) return;
        class_332 g = e.getGuiGraphics();
        int w = g.method_51421();
        int h = g.method_51443();
        int room = w / 2 - 128;   // the strip left of the centered menu
        // The button is hidden first so it does not stay visible at an old place on frames that
        // draw no figure.
        if (stand != null) stand.field_22764 = false;
        if (room < 60) return;

        String look = LOOKS[people];
        FolkModel m = model(look);
        if (m == null) return;
        lastMouseX = e.getMouseX();
        lastMouseY = e.getMouseY();
        long t = class_156.method_658() - opened;
        float age = t / 50f;

        // step runs before poked, so a reaction to the mouse overrides the act chosen this frame;
        // both run before the pose is built.
        step(t);
        poked(t);

        float hgt = height(look);
        float half = halfWidth(look);
        if (hgt <= 0) return;

        // One scale for all looks, fitted to the tallest and widest of them.
        float tallest = 0;
        float widest = 0;
        for (String l : LOOKS) {
            tallest = Math.max(tallest, height(l));
            widest = Math.max(widest, halfWidth(l));
        }
        // Pixels per model unit: the tallest look may fill 74 % of the height, and 2.4 half-widths
        // (at least 0.3) must fit in the strip, then 10 % less. Example: h 480, tallest 2.0, room
        // 299, widest 0.5 gives min(177.6, 244.2) × 0.9 ≈ 160.
        float px = 0.9f * Math.min(h * 0.74f / tallest, (room - 6) / (2.4f * Math.max(0.3f, widest)));
        int cx = room / 2 + 2;
        // The button stands centered under the figure's feet.
        int bh = 20;
        int bw = class_3532.method_15340(room - 8, 60, 110);
        // The figure and button are centred vertically together, but the button keeps at least 24
        // px above the bottom. Example: h 480, px 160, height 2 gives min(436, 390) = 390.
        int foot = Math.min(h - 24 - bh, Math.round((h + px * hgt - bh) / 2f));
        if (stand != null && !link(standKind).isEmpty() && RemainsClientConfig.menuButtons()) {
            stand.method_55444(bw, bh, cx - bw / 2, foot);
            stand.field_22764 = true;
            // A single short pulse after the first line has finished.
            float u = pulseAt < 0 ? 1 : (t - pulseAt) / 700f;
            if (u >= 0 && u < 1) {
                float k = 1 + 0.12f * class_3532.method_15374(u * 3.1415927f);
                g.method_51448().pushMatrix();
                g.method_51448().translate(cx, foot + bh / 2f);
                g.method_51448().scale(k, k);
                g.method_51448().translate(-cx, -(foot + bh / 2f));
                stand.method_25394(g, e.getMouseX(), e.getMouseY(), e.getPartialTick());
                // A colored wash over the button that swells with the pulse.
                int a = (int) (110 * class_3532.method_15374(u * 3.1415927f));
                g.method_25294(cx - bw / 2, foot, cx - bw / 2 + bw, foot + bh,
                    (a << 24) | (standKind.equals("support") ? 0xFFD84A : 0x8EA1E1));
                g.method_51448().popMatrix();
            } else {
                stand.method_25394(g, e.getMouseX(), e.getMouseY(), e.getPartialTick());
            }
        }
        // Screen rectangle of the drawn figure, used by the hover test.
        figure = new int[]{Math.round(cx - px * half), Math.round(foot - px * hgt),
            Math.round(cx + px * half), foot};

        pose(m, t, age, cx, foot - px * 1.2f, w, h);
        GuiFigure.draw(g, figure[0] - 40, figure[1] - 40, figure[2] + 40, foot + 20, (ps, buf) -> {
            ps.method_22903();
            // Moves from the centre of the area given to GuiFigure.draw to cx and the feet; the
            // area's vertical centre is (figure[1] - 40 + foot + 20) / 2.
            ps.method_46416(cx - (figure[0] + figure[2]) / 2f, foot - (figure[1] + foot - 20) / 2f, 0.0f);
            ps.method_22905(px, px, -px);
            ps.method_22907(class_7833.field_40718.rotationDegrees(180));
            ps.method_22907(class_7833.field_40716.rotationDegrees(-18));
            ps.method_22905(-1, -1, 1);
            // Lifts the model so its feet, at y 1.5, land on the foot line.
            ps.method_46416(0.0f, -1.501f, 0.0f);
            // 0xF000F0 is full brightness, so the figure is not darkened by any world light.
            m.renderToBuffer(ps, buf.method_73477(class_12249.method_75994(FolkModels.texture(look))),
                0xF000F0, class_4608.field_21444);
            if (held != null && !held.method_7960()) {
                ps.method_22903();
                m.translateToHand(class_1306.field_6183, ps);
                ps.method_22907(class_7833.field_40714.rotationDegrees(-90));
                ps.method_22907(class_7833.field_40716.rotationDegrees(180));
                // Place the item in the fist of the model, if the look defines one.
                float[] fist = FolkModels.hand(look, false);
                if (fist != null) ps.method_46416(-fist[0] / 16, (2 - fist[2]) / 16, -fist[1] / 16);
                else ps.method_46416(0.0625f, 0.125f, -0.625f);
                ItemDraw.renderStatic(held, class_811.field_4320,
                    0xF000F0, class_4608.field_21444, ps, buf, null, 0);
                ps.method_22909();
            }
            // Emissive layer for looks that glow.
            if (FolkModels.glows(look)) m.renderToBuffer(ps, buf.method_73477(
                class_12249.method_76014(FolkModels.glow(look))), 0xF000F0, class_4608.field_21444);
            ps.method_22909();
        });

        float headTop = foot - px * height(look);
        say(g, t, cx, (int) headTop, room, w);
    }

    /** The act program: the opening wave, then at random a pause or a motion; talking while a line runs. */
    private static void step(long t) {
        if (t >= nextAct) {
            // An act that ends while a line still runs is followed by talking for the rest of the
            // line, which is how a line begun during the wave still gets its talking pose.
            if (line != null && t < lineAt + lineLen) {
                act = Act.TALK;
                actLen = lineAt + lineLen - t;
            } else {
                double r = RND.nextDouble();
                // Chances: rest 45 %, nod 12 %, stretch 10 %, scratch 12 %, look away 11 %, shrug
                // 10 %.
                act = r < 0.45 ? Act.REST : r < 0.57 ? Act.NOD : r < 0.67 ? Act.STRETCH
                    : r < 0.79 ? Act.SCRATCH : r < 0.9 ? Act.LOOK_AWAY : Act.SHRUG;
                // A rest lasts 3 to 7 s.
                actLen = act == Act.REST ? 3000 + RND.nextInt(4000)
                    : act == Act.STRETCH ? 2600 : act == Act.NOD ? 1100 : 2000;
            }
            actAt = t;
            nextAct = t + actLen;
        }
        if (line == null && t >= nextLine) {
            pickLine();
            if (line != null) {
                lineAt = t;
                // Example: a 40-character line stays 2600 + 2200 = 4800 ms.
                lineLen = 2600 + 55L * line.length();   // reading time grows with the line (~18 chars per second)
                // The opening wave is never cut short by a line.
                if (act != Act.WAVE) {
                    act = Act.TALK;
                    actAt = t;
                    actLen = lineLen;
                    nextAct = t + lineLen;
                }
                tally("community.menu_line.shown." + lineKey);
                if (lineCall != null) tally("cta.shown." + lineCall);
            }
        } else if (line != null && t > lineAt + lineLen + 400) {
            // The line is over: the next one comes after a randomized pause.
            if (firstLine) {
                firstLine = false;
                pulseAt = t;
            }
            line = null;
            bubble = null;
            // With the defaults the pause is 9 to 21 s; max is kept at least 1 s above min, so the
            // random span is never zero or negative.
            long min = (long) (1000 * (double) cta(() -> Cta.rate("menu_line_min_s", 9.0), 9.0));
            long max = Math.max(min + 1000, (long) (1000 * (double) cta(() -> Cta.rate("menu_line_max_s", 21.0), 21.0)));
            nextLine = t + min + (long) (RND.nextDouble() * (max - min));
        }
    }

    /**
     * Reaction when the mouse enters the figure: a swing when it holds an item (mostly), otherwise a shout with a line.
     * Not during the opening wave, and only with motions enabled.
     */
    private static void poked(long t) {
        boolean on = figure != null && lastMouseX >= figure[0] && lastMouseX < figure[2]
            && lastMouseY >= figure[1] && lastMouseY < figure[3];
        // Only entering the figure reacts; staying on it does not trigger again.
        boolean entered = on && !hovered;
        hovered = on;
        if (!entered || t < calmUntil || act == Act.WAVE || !OpusClientConfig.menuFigureMoves()) return;
        boolean armed = held != null && !held.method_7960();
        // With an item in hand, two of three reactions are swings.
        act = armed && RND.nextInt(3) > 0 ? Act.SWING : Act.SHOUT;
        actAt = t;
        actLen = act == Act.SWING ? 1100 : 1500;
        nextAct = t + actLen;
        // After a reaction the figure stays calm for 2.5 s beyond the act.
        calmUntil = t + actLen + 2500;
        if (act == Act.SHOUT) {
            String p = "opus.menu.shout." + PEOPLES[people] + ".";
            int n = 0;
            while (class_1074.method_4663(p + n)) n++;
            if (n > 0) {
                line = class_1074.method_4662(p + RND.nextInt(n));
                lineKey = PEOPLES[people] + ".shout";
                lineDiscord = false;
                lineCall = null;
                lineLink = null;
                lineUrl = null;
                lineAt = t;
                lineLen = 1300;
                bubble = null;
            }
        }
        // Counted even when no shout line exists.
        tally("community.menu_figure.poked." + act.name().toLowerCase(Locale.ROOT));
    }

    /** The configured link of a kind, or empty; "discord" falls back to DISCORD. */
    private static String link(String kind) {
        String name = switch (kind) {
            case "discord" -> "discord";
            case "support" -> "donate";
            case "follow" -> "curseforge_opus";
            default -> "";
        };
        if (name.isEmpty()) return "";
        String u = cta(() -> Cta.link(name), "");
        // Only discord has a built-in fallback, so link("discord") is never empty.
        return u.isEmpty() && kind.equals("discord") ? DISCORD : u;
    }

    /** Calls into Cta with a fallback for any failure. */
    private static <T> T cta(Supplier<T> s, T fallback) {
        // Catches every Throwable, including errors, so a failing Cta never breaks the menu.
        try { return s.get(); } catch (Throwable t) { return fallback; }
    }

    private static void pickLine() {
        String p = "opus.menu.say." + PEOPLES[people] + ".";
        List<String> keys = new ArrayList<>();
        String[] kinds = {"joke", "view", "tongue"};
        // Now and then a link line instead: the button's kind for the first line, otherwise discord.
        String call = firstLine && standKind != null ? standKind : "discord";
        if (!link(call).isEmpty()
            && RND.nextDouble() < 0.1 * (double) cta(() -> Cta.weight("menu_" + call), 1.0)) kinds = new String[]{call};
        for (String kind : kinds)
            for (int i = 0; class_1074.method_4663(p + kind + "." + i); i++) {
                String k = kind + "." + i;
                if (!said.contains(PEOPLES[people] + "." + k)) keys.add(k);
            }
        // No line this frame; since nextLine has already passed, the next frame picks again from
        // the cleared list.
        if (keys.isEmpty()) {   // everything heard: start over
            said.clear();
            return;
        }
        String k = keys.get(RND.nextInt(keys.size()));
        said.add(PEOPLES[people] + "." + k);
        // said keeps only the 12 most recent people-prefixed keys, so older lines can come back
        // before all are heard.
        if (said.size() > 12) said.remove(0);
        lineKey = PEOPLES[people] + "." + k;
        lineDiscord = k.startsWith("discord");
        // The kind is the text before the first dot, e.g. "joke.3" gives "joke"; only "support",
        // "discord" and "follow" map to a link, so other kinds get no url, call or link text.
        String kind = k.substring(0, k.indexOf('.'));
        lineUrl = link(kind);
        if (lineUrl.isEmpty()) lineUrl = null;
        lineCall = lineUrl == null ? null : "menu_" + kind;
        lineLink = lineUrl == null ? null : "opus.menu.say." + kind + "_link";
        line = class_1074.method_4662(p + k);
        // The support line carries the current goal, if there is one.
        if (kind.equals("support")) {
            Cta.Goal g = cta(Cta::goal, null);
            if (g != null) line += " (" + g.text() + ")";
        }
    }

    /** The pose of the figure: breathing idle, the current act, head following the mouse. */
    private static void pose(FolkModel m, long t, float age, int cx, float headY, int w, int h) {
        // Resetting every frame keeps the += changes of NOD and TALK from piling up across frames.
        for (var p : new class_630[]{m.head, m.hat, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg})
            p.method_41923();
        if (!OpusClientConfig.menuFigureMoves()) {
            // A still stand when motions are off.
            m.rightArm.field_3674 = 0.07f;
            m.leftArm.field_3674 = -0.07f;
            m.head.field_3675 = -0.2f;
            // The hat copies the head's rotation unless it hangs under the head as a child and
            // follows it anyway.
            if (!m.head.method_41919("hat")) HumanoidModel.copy(m.hat, m.head);
            return;
        }
        // Breathing and looking towards the mouse.
        float breathe = class_3532.method_15374(age * 0.09f);
        m.rightArm.field_3674 = 0.07f + 0.03f * breathe;
        m.leftArm.field_3674 = -0.07f - 0.03f * breathe;
        m.rightArm.field_3654 = 0.03f * breathe;
        m.leftArm.field_3654 = -0.03f * breathe;
        float follow = class_3532.method_15363((lastMouseX - cx) / (float) w * 1.4f, -0.7f, 0.9f) - 0.25f;
        float rise = class_3532.method_15363((lastMouseY - headY) / (float) h * 0.9f, -0.35f, 0.4f);
        m.head.field_3675 = follow;
        m.head.field_3654 = rise + 0.02f * breathe;

        // The motion runs over the act time: ease in and out, so the pose never pops.
        float u = actLen <= 0 ? 1 : (float) (t - actAt) / actLen;
        if (u < 0 || u > 1) u = 1;
        // e rises over the first quarter and falls over the last: u 0.1 gives ease(0.4) = 0.352,
        // and u 0.5 gives 1.
        float e = ease(Math.min(1, u * 4)) * ease(Math.min(1, (1 - u) * 4));

        float tk = (t - actAt) / 50f;
        switch (act) {
            case WAVE -> {
                // Right arm raised, waving from side to side.
                m.rightArm.field_3654 = class_3532.method_16439(e, m.rightArm.field_3654, -2.6f);
                m.rightArm.field_3675 = class_3532.method_16439(e, m.rightArm.field_3675, 0.15f);
                m.rightArm.field_3674 = class_3532.method_16439(e, m.rightArm.field_3674,
                    0.32f + 0.3f * class_3532.method_15374(tk * 0.75f));
                m.head.field_3674 = class_3532.method_16439(e, 0f, -0.08f);
                m.head.field_3675 = class_3532.method_16439(e, m.head.field_3675, -0.1f);
                m.head.field_3654 = class_3532.method_16439(e, m.head.field_3654, -0.05f);
            }
            // u × 4π runs two full sine periods: two nods.
            case NOD -> m.head.field_3654 += e * 0.28f * class_3532.method_15374(u * 3.1415927f * 4);
            case STRETCH -> {
                // Both arms up, head back.
                m.rightArm.field_3654 = class_3532.method_16439(e, m.rightArm.field_3654, -3.0f);
                m.leftArm.field_3654 = class_3532.method_16439(e, m.leftArm.field_3654, -3.0f);
                m.rightArm.field_3674 = class_3532.method_16439(e, m.rightArm.field_3674, 0.4f);
                m.leftArm.field_3674 = class_3532.method_16439(e, m.leftArm.field_3674, -0.4f);
                m.head.field_3654 = class_3532.method_16439(e, m.head.field_3654, -0.4f);
                m.head.field_3675 = class_3532.method_16439(e, m.head.field_3675, 0f);
            }
            case SCRATCH -> {
                // The hand behind the head with small strokes.
                m.rightArm.field_3654 = class_3532.method_16439(e, m.rightArm.field_3654, -2.6f);
                m.rightArm.field_3675 = class_3532.method_16439(e, m.rightArm.field_3675, -0.9f);
                m.rightArm.field_3674 = class_3532.method_16439(e, m.rightArm.field_3674,
                    -0.4f + 0.09f * class_3532.method_15374(tk * 1.6f));
                m.head.field_3654 = class_3532.method_16439(e, m.head.field_3654, 0.15f);
                m.head.field_3674 = class_3532.method_16439(e, m.head.field_3674, 0.12f);
            }
            case LOOK_AWAY -> {
                // A glance to the side.
                m.head.field_3675 = class_3532.method_16439(e, m.head.field_3675, -0.95f);
                m.head.field_3654 = class_3532.method_16439(e, m.head.field_3654, -0.08f);
            }
            case SHRUG -> {
                // Both arms half up and out, head tilted.
                float s = e * (0.6f + 0.4f * class_3532.method_15374(u * 3.1415927f));
                m.rightArm.field_3654 = class_3532.method_16439(s, m.rightArm.field_3654, -0.55f);
                m.leftArm.field_3654 = class_3532.method_16439(s, m.leftArm.field_3654, -0.55f);
                m.rightArm.field_3674 = class_3532.method_16439(s, m.rightArm.field_3674, 0.75f);
                m.leftArm.field_3674 = class_3532.method_16439(s, m.leftArm.field_3674, -0.75f);
                m.head.field_3674 = class_3532.method_16439(s, m.head.field_3674, 0.14f);
            }
            case TALK -> {
                // Gesturing with the left hand to the beat; for a Discord line the arm is held out sideways.
                float beat = Math.abs(class_3532.method_15374(tk * 0.22f));
                if (lineDiscord) {
                    m.leftArm.field_3654 = class_3532.method_16439(e, m.leftArm.field_3654, -0.25f);
                    m.leftArm.field_3675 = class_3532.method_16439(e, m.leftArm.field_3675, 0f);
                    m.leftArm.field_3674 = class_3532.method_16439(e, m.leftArm.field_3674, -2.45f - 0.06f * beat);
                } else {
                    m.leftArm.field_3654 += e * (-0.35f - 0.3f * beat);
                    m.leftArm.field_3674 += e * (0.1f * beat);
                }
                m.rightArm.field_3654 += e * -0.18f * Math.abs(class_3532.method_15374(tk * 0.3f + 1));
                m.head.field_3654 += e * 0.06f * class_3532.method_15374(tk * 0.6f);
            }
            case SHOUT -> {
                // Arms spread, head thrown back.
                m.rightArm.field_3654 = class_3532.method_16439(e, m.rightArm.field_3654, -0.35f);
                m.leftArm.field_3654 = class_3532.method_16439(e, m.leftArm.field_3654, -0.35f);
                m.rightArm.field_3674 = class_3532.method_16439(e, m.rightArm.field_3674,
                    0.55f + 0.05f * class_3532.method_15374(tk * 2.2f));
                m.leftArm.field_3674 = class_3532.method_16439(e, m.leftArm.field_3674,
                    -0.55f - 0.05f * class_3532.method_15374(tk * 2.2f));
                m.head.field_3654 = class_3532.method_16439(e, m.head.field_3654, -0.45f);
                m.head.field_3675 = class_3532.method_16439(e, m.head.field_3675, -0.15f);
            }
            case SWING -> {
                // Wind up over the first 35 %, then a quick strike down and across.
                float wind = class_3532.method_15363(u / 0.35f, 0f, 1f);
                float cut = class_3532.method_15363((u - 0.35f) / 0.2f, 0f, 1f);
                float x = class_3532.method_16439(ease(cut),
                    class_3532.method_16439(ease(wind), m.rightArm.field_3654, -2.7f), -0.6f);
                float y = class_3532.method_16439(ease(cut), class_3532.method_16439(ease(wind), 0f, 0.25f), -0.55f);
                m.rightArm.field_3654 = class_3532.method_16439(e, m.rightArm.field_3654, x);
                m.rightArm.field_3675 = class_3532.method_16439(e, m.rightArm.field_3675, y);
                m.head.field_3654 = class_3532.method_16439(e, m.head.field_3654, 0.05f);
                m.leftArm.field_3654 = class_3532.method_16439(e, m.leftArm.field_3654, -0.4f);
            }
        }
        if (!m.head.method_41919("hat")) HumanoidModel.copy(m.hat, m.head);
    }

    /** The speech bubble above the figure's head; the line appears letter by letter. */
    private static void say(class_332 g, long t, int cx, int headTop, int room, int w) {
        if (line == null) return;
        class_327 font = class_310.method_1551().field_1772;
        long since = t - lineAt;
        // Fades in over 180 ms and out over the last 300 ms before lineLen + 400, the moment step
        // removes the line.
        float fade = class_3532.method_15363(Math.min(since / 180f, (lineLen + 400 - since) / 300f), 0, 1);
        if (fade <= 0) return;
        // Bubble width 90 to 200 px; the 90 px floor wins when the strip is narrower.
        int maxW = Math.max(90, Math.min(200, room - 12));
        List<class_5481> rows = font.method_1728(class_2561.method_43470(line), maxW - 12);
        int tw = 0;
        for (var r : rows) tw = Math.max(tw, font.method_30880(r));
        if (lineLink != null) tw = Math.max(tw, font.method_27525(class_2561.method_43471(lineLink)));   // room for the link line
        int bw = tw + 12;
        int bh = rows.size() * (font.field_2000 + 1) + 9 + (lineLink != null ? font.field_2000 + 2 : 0);

        // The right edge stays at w / 2 - 134, left of the menu.
        int x0 = class_3532.method_15340(cx - bw / 3, 4, w / 2 - 134 - bw);
        // Keeps the left edge at 4 even when the upper bound falls below it.
        if (x0 < 4) x0 = 4;
        // Keeps the bubble's top at least 4 px from the top of the screen.
        int y1 = Math.max(bh + 4, headTop - 10);
        int y0 = y1 - bh;

        int a = (int) (fade * 255);
        // The background alpha is capped at 235, so it stays slightly see-through.
        int bg = (Math.min(235, a) << 24) | 0xF4EEDC;
        int edge = (a << 24) | 0x3A2E22;
        g.method_51448().pushMatrix();
        g.method_51448().translate(0, 0);
        // Two overlapping rectangles and single corner pixels give the box rounded corners.
        g.method_25294(x0 + 1, y0, x0 + bw - 1, y1, bg);
        g.method_25294(x0, y0 + 1, x0 + bw, y1 - 1, bg);
        g.method_25294(x0 + 1, y0 - 1, x0 + bw - 1, y0, edge);
        g.method_25294(x0 + 1, y1, x0 + bw - 1, y1 + 1, edge);
        g.method_25294(x0 - 1, y0 + 1, x0, y1 - 1, edge);
        g.method_25294(x0 + bw, y0 + 1, x0 + bw + 1, y1 - 1, edge);
        g.method_25294(x0, y0, x0 + 1, y0 + 1, edge);
        g.method_25294(x0 + bw - 1, y0, x0 + bw, y0 + 1, edge);
        g.method_25294(x0, y1 - 1, x0 + 1, y1, edge);
        g.method_25294(x0 + bw - 1, y1 - 1, x0 + bw, y1, edge);
        // The tail pointing down to the figure.
        int tx = class_3532.method_15340(cx, x0 + 8, x0 + bw - 8);
        for (int i = 0; i < 6; i++) {
            // Each of the six rows is one pixel narrower on both sides.
            g.method_25294(tx - 4 + i, y1 + i, tx + 3 - i, y1 + i + 1, bg);
            g.method_25294(tx - 5 + i, y1 + i, tx - 4 + i, y1 + i + 1, edge);
            g.method_25294(tx + 3 - i, y1 + i, tx + 4 - i, y1 + i + 1, edge);
        }

        // Typed out at ~40 chars per second.
        int shown = (int) (since / 25);
        int y = y0 + 5;
        int ink = (Math.max(4, a) << 24) | 0x2B2118;
        for (var r : rows) {
            StringBuilder sb = new StringBuilder();
            r.accept((i, st, cp) -> {
                sb.appendCodePoint(cp);
                return true;
            });
            String s = sb.toString();
            if (shown <= 0) break;
            String part = s.length() <= shown ? s : s.substring(0, shown);
            shown -= s.length();
            Gui.drawString(g, font, part, x0 + 6, y, ink, false);
            y += font.field_2000 + 1;
        }
        // The link text under the line once it is fully shown, underlined on hover.
        if (lineLink != null && since > line.length() * 25L) {
            class_2561 c = class_2561.method_43471(lineLink);
            // Uses the bubble of the previous frame; the whole bubble counts as the link, as in
            // the click test.
            boolean over = bubble != null && lastMouseX >= bubble[0] && lastMouseX < bubble[2]
                && lastMouseY >= bubble[1] && lastMouseY < bubble[3];
            Gui.drawString(g, font, c, x0 + 6, y1 - 4 - font.field_2000,
                (Math.max(4, a) << 24) | (over ? 0x4752C4 : 0x5865F2), false);
            if (over) g.method_25294(x0 + 6, y1 - 4, x0 + 6 + font.method_27525(c), y1 - 3, (a << 24) | 0x4752C4);
        }
        g.method_51448().popMatrix();
        // Stored after drawing for the hover and click tests; the tail is not part of it.
        bubble = new int[]{x0, y0, x0 + bw, y1};
    }

    /** Opens a link behind the confirmation screen and returns to the previous screen afterwards. */
    private static void openLink(String url, String call) {
        if (url.isEmpty()) return;
        tally("cta.clicked." + call);
        class_310 mc = class_310.method_1551();
        // The current screen is restored after the confirmation, whether it is accepted or not.
        class_437 back = mc.field_1755;
        mc.method_1507(new class_407(yes -> {
            if (yes) {
                tally("cta.opened." + call);
                class_156.method_668().method_670(url);
            }
            mc.method_1507(back);
        }, url, true));
    }

    @SubscribeEvent
    public static void click(ScreenEvent.MouseButtonPressed.Pre e) {
        // A click inside a bubble with a link opens it.
        if (!(e.getScreen() instanceof class_442) || line == null || lineUrl == null || bubble == null) return;
        double x = e.getMouseX();
        double y = e.getMouseY();
        if (x < bubble[0] || x >= bubble[2] || y < bubble[1] || y >= bubble[3]) return;
        // Cancelled so the click does not also reach a menu button under the bubble.
        e.setCanceled(true);
        tally("community.menu_line.clicked." + lineKey);
        if (lineCall != null) tally("cta.clicked." + lineCall);
        // Copied, because the line fields may change before the confirmation is answered.
        String url = lineUrl;
        String call = lineCall;
        class_310 mc = class_310.method_1551();
        class_437 back = mc.field_1755;
        mc.method_1507(new class_407(yes -> {
            if (yes) {
                tally("community.menu_line.opened." + lineKey);
                if (call != null) tally("cta.opened." + call);
                class_156.method_668().method_670(url);
            }
            mc.method_1507(back);
        }, url, true));
    }

    /** Counts a telemetry key; failures are ignored. */
    private static void tally(String key) {
        try {
            Telemetry.count(key);
        } catch (Throwable e) {}
    }

    /** Hermite smoothing: the motions enter and leave without a popping corner. */
    private static float ease(float x) {
        // Smoothstep: 0 → 0, 0.5 → 0.5, 1 → 1, with zero slope at both ends.
        return x * x * (3 - 2 * x);
    }
}

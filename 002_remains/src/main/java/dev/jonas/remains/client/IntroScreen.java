package dev.jonas.remains.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jonas.remains.telemetry.Telemetry;

import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.SoundType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "remains", value = Dist.CLIENT)
public final class IntroScreen extends Screen {
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("remains", "intro_frame");
    private static final int W = 640, H = 360;
    private static final int INK = 0xFF181818, PAPER = 0xFFF8F8F2;
    private static boolean asked;

    private final Screen next;
    private JsonObject timeline;
    private DynamicTexture tex;
    private long t0 = -1;
    private int shown = -1, cue, lastLetters;
    private boolean choosing;

    private IntroScreen(Screen next) {
        super(Component.translatable("intro.remains.title"));
        this.next = next;
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening e) {
        if (asked || !(e.getNewScreen() instanceof TitleScreen title) || Telemetry.chosen()) return;
        if (!FMLEnvironment.production && !Boolean.getBoolean("remains.intro")) return;
        asked = true;
        e.setNewScreen(new IntroScreen(title));
    }

    @Override
    protected void init() {
        if (timeline == null) {
            try (var in = Minecraft.getInstance().getResourceManager().open(loc("timeline.json"))) {
                timeline = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                // No movie to show: go straight to the question.
                choosing = true;
            }
        }
        if (tex == null) {
            tex = new DynamicTexture(W, H, false);
            Minecraft.getInstance().getTextureManager().register(TEX, tex);
        }
        if (choosing) {
            int bw = Math.min(360, width - 40), x = (width - bw) / 2, y = height / 2 - 8;
            addRenderableWidget(Button.builder(Component.translatable("intro.remains.yes"), b -> answer(true, "support")).bounds(x, y, bw, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("intro.remains.promise"), b -> answer(false, "promise")).bounds(x, y + 24, bw, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("intro.remains.no"), b -> answer(false, "no")).bounds(x, y + 48, bw, 20).build());
        } else {
            var skip = Component.translatable("intro.remains.skip");
            addRenderableWidget(new PlainTextButton(10, height - 18, font.width(skip), 10, skip, b -> skip(), font));
        }
    }

    private static ResourceLocation loc(String file) {
        return ResourceLocation.fromNamespaceAndPath("remains", "intro/" + file);
    }

    private void skip() {
        choosing = true;
        Minecraft.getInstance().getSoundManager().stop();
        rebuildWidgets();
    }

    private void answer(boolean yes, String how) {
        Telemetry.choose(yes, how);
        Minecraft.getInstance().setScreen(next);
    }

    @Override
    public void removed() {
        if (tex != null) {
            Minecraft.getInstance().getTextureManager().release(TEX);
            tex = null;
        }
    }

    @Override
    public boolean shouldCloseOnEsc() { return false; } // the question must be answered

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_ESCAPE && !choosing) { skip(); return true; }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public void tick() {
        if (!choosing) Minecraft.getInstance().getMusicManager().stopPlaying();
        if (SHOTS != null && FMLEnvironment.production) return;
        if (SHOTS != null) shots();
    }

    // Dev only: screenshots at the listed seconds of the movie, then one of the choice, then quit.
    private static final String SHOTS = System.getProperty("remains.intro.shots");
    private int shot;

    private void shots() {
        var mc = Minecraft.getInstance();
        var at = SHOTS.split(",");
        if (shot < at.length && !choosing && t0 >= 0 && seconds() >= Double.parseDouble(at[shot])) {
            Screenshot.grab(mc.gameDirectory, "intro_" + at[shot] + ".png", mc.getMainRenderTarget(), c -> {});
            if (++shot == at.length) skip();
        } else if (choosing && shot >= at.length) {
            if (shot++ == at.length + 5) Screenshot.grab(mc.gameDirectory, "intro_choice.png", mc.getMainRenderTarget(), c -> {});
            if (shot > at.length + 10) mc.stop(); // a few ticks after the last capture
        }
    }

    private double seconds() {
        if (t0 < 0) t0 = Util.getMillis();
        return (Util.getMillis() - t0) / 1000.0;
    }

    private void frame(int i) {
        if (i == shown || tex == null) return;
        try (var in = Minecraft.getInstance().getResourceManager().open(loc(String.format("f%04d.jpg", 1 + 2 * i)))) {
            BufferedImage img = ImageIO.read(in);
            var px = tex.getPixels();
            if (img == null || px == null) return;
            int[] rgb = img.getRGB(0, 0, W, H, null, 0, W);
            for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) {
                int c = rgb[y * W + x];
                px.setPixelRGBA(x, y, 0xFF000000 | (c & 0xFF) << 16 | (c & 0xFF00) | (c >> 16 & 0xFF));
            }
            tex.upload();
            shown = i;
        } catch (Exception ignored) {}
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, 0xFF000000);
        if (timeline == null) return;
        int fw = Math.min(width, height * 16 / 9), fh = fw * 9 / 16;
        int fx = (width - fw) / 2, fy = (height - fh) / 2;
        if (choosing) {
            // Hold a dimmed frame from just after the last bubble starts.
            var bs = timeline.getAsJsonArray("bubbles");
            double at = bs.get(bs.size() - 1).getAsJsonObject().get("start").getAsDouble() + 1.2;
            frame((int) (at * timeline.get("fps").getAsInt()));
            if (shown >= 0) g.blit(TEX, fx, fy, fw, fh, 0, 0, W, H, W, H);
            g.fill(0, 0, width, height, 0x90000000);
            return;
        }
        double t = seconds();
        if (t >= timeline.get("length").getAsDouble()) { skip(); return; }
        frame(Math.min(timeline.get("frames").getAsInt() - 1, (int) (t * timeline.get("fps").getAsInt())));
        sounds(t);
        if (shown >= 0) g.blit(TEX, fx, fy, fw, fh, 0, 0, W, H, W, H);
        bubbles(g, t, fx, fy, fw, fh);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt); // the buttons
        if (choosing) {
            int bw = Math.min(360, width - 40);
            g.drawCenteredString(font, title, width / 2, height / 2 - 52, 0xFFFFD866);
            var lines = font.getSplitter().splitLines(Component.translatable("intro.remains.info"), bw, Style.EMPTY);
            for (int i = 0; i < lines.size(); i++) {
                g.drawCenteredString(font, lines.get(i).getString(), width / 2, height / 2 - 36 + i * 10, 0xFFCCCCCC);
            }
        }
    }

    private void bubbles(GuiGraphics g, double t, int fx, int fy, int fw, int fh) {
        var bs = timeline.getAsJsonArray("bubbles");
        var hide = timeline.getAsJsonArray("hide");
        for (int i = 0; i < bs.size(); i++) {
            var b = bs.get(i).getAsJsonObject();
            double start = b.get("start").getAsDouble(), typed = b.get("typed").getAsDouble();
            double until = i + 1 < bs.size() ? bs.get(i + 1).getAsJsonObject().get("start").getAsDouble() : 1e9;
            if (t < start || t >= until) continue;
            if (i == bs.size() - 1 && t >= hide.get(0).getAsDouble() && t < hide.get(1).getAsDouble()) continue;

            String text = Component.translatable("intro.remains.line." + i).getString();
            int maxW = Math.max(120, (int) (fw * 0.34));
            List<String> lines = new ArrayList<>();
            for (var fl : font.getSplitter().splitLines(text, maxW, Style.EMPTY)) lines.add(fl.getString());
            int total = 0;
            for (String l : lines) total += l.length();
            int letters = (int) Math.min(total, Math.floor(total * (t - start) / Math.max(0.01, typed - start)));
            if (letters > lastLetters + 2 && letters < total) {
                // Quiet, high click while the text types.
                Minecraft.getInstance().getSoundManager().play(
                        SimpleSoundInstance.forUI(
                                SoundEvents.UI_BUTTON_CLICK.value(), 1.9f, 0.05f));
                lastLetters = letters;
            } else if (letters < lastLetters) lastLetters = letters;

            int tw = 0;
            for (String l : lines) tw = Math.max(tw, font.width(l));
            int pad = 5, bw = tw + pad * 2, bh = lines.size() * 10 + pad * 2 - 2;
            int x = fx + (int) (fw * 0.60), y = fy + (int) (fh * 0.322) - bh;
            g.fill(x + 1, y, x + bw - 1, y + bh, INK);
            g.fill(x, y + 1, x + bw, y + bh - 1, INK);
            g.fill(x + 1, y + 1, x + bw - 1, y + bh - 1, PAPER);
            for (int k = 0; k < 4; k++) { // the comic tail, pointing down
                g.fill(x + 5 - k * 2, y + bh - 1 + k * 2, x + 11 - k * 3, y + bh + 1 + k * 2, INK);
                if (k < 3) g.fill(x + 6 - k * 2, y + bh - 1 + k * 2, x + 10 - k * 3, y + bh + k * 2, PAPER);
            }
            int left = letters;
            for (int l = 0; l < lines.size() && left > 0; l++) {
                var s = lines.get(l);
                String part = s.substring(0, Math.min(s.length(), left));
                left -= s.length();
                g.drawString(font, part, x + pad, y + pad + l * 10, INK, false);
            }
        }
    }

    private void sounds(double t) {
        var cues = timeline.getAsJsonArray("cues");
        while (cue < cues.size() && cues.get(cue).getAsJsonArray().get(1).getAsDouble() <= t) {
            String name = cues.get(cue).getAsJsonArray().get(0).getAsString();
            cue++;
            SoundEvent s;
            float pitch = 1, vol = 0.8f;
            switch (name) {
                case "step" -> { s = SoundType.GRAVEL.getStepSound(); vol = 0.3f; pitch = 0.9f + (float) Math.random() * 0.2f; }
                case "bow" -> s = SoundEvents.ARROW_SHOOT;
                case "arrow_hit" -> { s = SoundEvents.ARROW_HIT; pitch = 0.8f; }
                case "hurt" -> s = SoundEvents.PLAYER_HURT;
                case "zombie" -> s = SoundEvents.ZOMBIE_AMBIENT;
                case "ignite" -> s = SoundEvents.FLINTANDSTEEL_USE;
                case "fire" -> { s = SoundEvents.FIRE_AMBIENT; vol = 1; }
                case "thud" -> { s = SoundEvents.GENERIC_BIG_FALL; vol = 0.5f; }
                case "zombie_hurt" -> s = SoundEvents.ZOMBIE_HURT;
                case "zombie_death" -> s = SoundEvents.ZOMBIE_DEATH;
                case "fizz" -> { s = SoundEvents.FIRE_EXTINGUISH; vol = 0.25f; pitch = 0.8f + (float) Math.random() * 0.4f; }
                default -> { continue; }
            }
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(s, pitch, vol));
        }
    }
}

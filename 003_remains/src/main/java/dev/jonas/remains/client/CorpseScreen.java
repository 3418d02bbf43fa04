/*
 * Client-side container screen for a corpse block, showing a searchable, scrollable pose list, a
 * four-tab panel of -/+ value lines and button rows, and a 3D preview of the block entity that can
 * be spun by dragging. Changes reach the server in two ways: most controls send a numeric button
 * id through the menu and the game mode, while pose-editor nudges and pastes send a whole
 * CorpsePose and keep it in `pending`. Until the server's copy matches, the preview and values
 * show that pending pose. Drawing and input use the same layout constants and the same helpers
 * (lines, visible, line, button, over), so a click, scroll or tooltip lands on what was drawn.
 * containerTick counts down the pending pose and the status message.
 */
package dev.jonas.remains.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.Mount;
import dev.jonas.remains.menu.CorpseMenu;
import dev.jonas.remains.net.RemainsNetwork;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The dresser. Three things on one face: the pose catalogue (search + picker), the tabs
 * (look/place/pose/more) and the pose editor with a copyable JSON. The preview turns
 * when dragged with the mouse.
 */
public class CorpseScreen extends AbstractContainerScreen<CorpseMenu> {

    /**
     * Blitted with TEX_W/TEX_H as the sheet size, so the knob and arrow u offsets (302, 310, 322)
     * point into the 512x256 sheet to the right of the 300x240 background.
     */
    private static final ResourceLocation BG = ResourceLocation.fromNamespaceAndPath("remains", "textures/gui/corpse.png");
    private static final int TEX_W = 512, TEX_H = 256;

    // Pose picker column.
    private static final int LIST_X = 7, LIST_Y = 17, LIST_W = 110, LIST_H = 93;
    /**
     * Relative to leftPos/topPos; init insets the unbordered EditBox 2 px inside this rectangle.
     */
    private static final int SEARCH_X = 9, SEARCH_Y = 19, SEARCH_W = 106, SEARCH_H = 12;
    /**
     * Seven 11 px rows from y=32 cover 77 px, the same as BAR_H, which mouseClicked uses as the
     * row area's height.
     */
    private static final int ROW_X = 9, ROW_Y = 32, ROW_W = 96, ROW_H = 11, ROWS = 7;
    /**
     * The knob travels BAR_H - KNOB_H = 61 px along this track.
     */
    private static final int BAR_X = 107, BAR_Y = 32, BAR_W = 8, BAR_H = 77;
    /**
     * Centre is (121 + 58/2, 17 + 93/2) = (150, 63.5), where preview() places the model; a press
     * here starts a spin drag.
     */
    private static final int PREV_X = 121, PREV_Y = 17, PREV_W = 58, PREV_H = 93;

    // Tab panel.
    private static final int PANEL_X = 183, PANEL_W = 110;
    /**
     * Four tabs start at x=185, 189, 211, 237 and 263; tabs() trims any tab that would cross
     * x=291.
     */
    private static final int TAB_X = 185, TAB_Y = 19, TAB_W = 26, TAB_H = 11, TABS = 4;
    /**
     * Six 13 px lines from y=32 end at y=110; lines() entries past the sixth are neither drawn nor
     * hit by line().
     */
    private static final int LINE_Y = 32, LINE_H = 13, LINES = 6;
    /**
     * Source u/v offsets in BG; both arrows are ARROW x ARROW (10x10) pixels.
     */
    private static final int KNOB_U = 302, KNOB_V = 0, KNOB_W = 6, KNOB_H = 16, LEFT_U = 310, RIGHT_U = 322, ARROW_V = 0, ARROW = 10;

    /**
     * Text colour for labels; the fill colours below carry explicit alpha, HOVER being a
     * translucent white wash at 0x40 alpha.
     */
    private static final int LABEL = 0x404040;
    private static final int PICKED = 0xFF3F6BC4;   // the chosen pose's row
    private static final int HOVER = 0x40FFFFFF;

    /** A -/+ step handler: the direction and whether a fine step is wanted. */
    @FunctionalInterface
    private interface Stepper { void step(int dir, boolean fine); }

    /** One tab entry: a label, the current value, and -/+ steps. */
    private record Value(String key, Supplier<Component> value, Stepper step) implements Line {}

    /** A row of buttons; each key is both its label (gui.remains.<key>) and tooltip (.hint). */
    private record Buttons(String[] keys, Runnable[] runs) implements Line {}

    /** One rendered line of a tab. */
    private interface Line {}

    private EditBox search;
    /**
     * Index of the first row shown; it may exceed the filtered list's range and is clamped at use
     * by first() and poseList.
     */
    private int scroll;
    /**
     * Set by a press on the scroll bar, cleared by any mouse release; while set, drags move the
     * list.
     */
    private boolean dragBar;
    /**
     * Grows by twice the horizontal drag delta with no wrapping; preview() rotates by spin minus
     * the facing's yaw.
     */
    private float spin;          // cadaver yaw, dragged with the mouse
    private boolean dragBody;
    /**
     * Index into TAB_KEYS and the switch in lines(); only a tab click changes it.
     */
    private int tab;

    /** Which limb the pose editor is handling. */
    private CorpsePose.Part part = CorpsePose.Part.HEAD;

    /** Our own edit, shown before the server's echo arrives for the lag. */
    @Nullable private CorpsePose pending;
    /**
     * Set to 20 by sendPose; when it runs out, pending is dropped even if no matching pose has
     * arrived.
     */
    private int pendingTicks;

    /** A short-lived status line drawn over the preview: "copied", "pasted" and the like. */
    @Nullable private Component status;
    /**
     * Set to 40 by say(); when it reaches zero the status line is cleared.
     */
    private int statusTicks;

    /**
     * Order must match the case numbers in lines(): 0 look, 1 place, 2 pose, 3 more.
     */
    private static final String[] TAB_KEYS = {"look", "place", "pose", "more"};

    public CorpseScreen(CorpseMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 300;
        imageHeight = 240;
        // With imageHeight 240 this puts the inventory label at y=146, 94 px above the bottom
        // edge.
        inventoryLabelY = imageHeight - 94;
    }

    /**
     * Runs on opening and again on every resize, building a fresh EditBox each time.
     */
    @Override
    protected void init() {
        super.init();
        titleLabelX = 8;
        titleLabelY = 6;
        inventoryLabelX = 8;
        // Keeps the typed query across a resize, since the old box is replaced rather than moved.
        String was = search == null ? "" : search.getValue();
        // EditBox positions are absolute screen coordinates, unlike renderLabels, which draws
        // relative to leftPos/topPos.
        search = new EditBox(font, leftPos + SEARCH_X + 2, topPos + SEARCH_Y + 2, SEARCH_W - 4, SEARCH_H - 2,
                Component.translatable("gui.remains.search"));
        search.setBordered(false);
        search.setMaxLength(48);
        search.setTextColor(0xE0E0E0);
        search.setHint(Component.translatable("gui.remains.search.hint").withStyle(s -> s.withColor(0x909090)));
        search.setValue(was);
        // Any change to the query jumps the list back to its first match.
        search.setResponder(v -> scroll = 0);
        addRenderableWidget(search);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        CorpseBlockEntity be;
        if (pending != null) {
            be = menu.corpse();
            // Drops the local pose once the block entity's custom pose equals it, or after 20
            // ticks regardless, so a rejected or altered edit stops masking the server state.
            if (--pendingTicks <= 0 || (be != null && pending.equals(be.customPose()))) pending = null;
        }
        // statusTicks at zero means no countdown is running, so a cleared status is not cleared
        // again.
        if (statusTicks > 0 && --statusTicks == 0) status = null;
    }

    /**
     * Built afresh on every call from render, tooltips, clicks and scrolls, so the suppliers
     * always read current state and the part cycler sees the current `part`.
     */
    private List<Line> lines() {
        return switch (tab) {
            case 0 -> List.of(    // look
                value("stage", () -> state("gui.remains.stage.", CorpseBlock.STAGE), 0, 1),
                value("cause", () -> state("gui.remains.cause.", CorpseBlock.CAUSE), 2, 3),
                value("race", () -> be(b -> Component.translatable("race.remains." + b.person().race().getSerializedName())), 13, 14),
                value("person", () -> be(b -> Component.translatable(b.person().langKey())), 10, 11),
                value("blood", () -> be(b -> Component.translatable("gui.remains.blood." + b.blood())), 15, 16),
                value("keep", () -> be(b -> Component.translatable(b.preserved() ? "gui.remains.keep.yes" : "gui.remains.keep.no")), 17, 17));
            // Skew sends its own ids for fine steps; lift and reach move by 0.02, or 0.005 with
            // shift, and roll moves by 5 or 1 degree, all as pose edits.
            case 1 -> List.of(    // place
                value("mount", () -> state("gui.remains.mount.", CorpseBlock.MOUNT), 4, 5),
                value("facing", () -> state("gui.remains.facing.", CorpseBlock.FACING), 6, 7),
                new Value("skew", () -> be(b -> Component.literal((int) b.skew() + "°")),
                    (d, fine) -> send(fine ? (d < 0 ? 20 : 21) : (d < 0 ? 8 : 9))),
                new Value("lift", () -> Component.literal(String.format(Locale.ROOT, "%.2f", pose().lift())),
                    (d, fine) -> nudge(CorpsePose.Part.BODY, 0, d * (fine ? 0.005F : 0.02F))),
                new Value("reach", () -> Component.literal(String.format(Locale.ROOT, "%.2f", pose().reach())),
                    (d, fine) -> nudge(CorpsePose.Part.BODY, 1, d * (fine ? 0.005F : 0.02F))),
                new Value("roll", () -> degrees(pose().roll()),
                    (d, fine) -> nudge(CorpsePose.Part.BODY, 2, d * (fine ? 1 : 5))));
            // Pitch, yaw and roll act on whichever limb `part` names; steps are 5 degrees, or 1
            // with shift.
            case 2 -> List.of(    // pose editor
                new Value("part", () -> Component.translatable("gui.remains.part." + part.name().toLowerCase(Locale.ROOT)),
                    (d, fine) -> {
                        // With n parts, the expression maps to 1..n-1: from ordinal 1 with d = -1,
                        // floorMod(-1, n-1) + 1 = n-1 wraps to the last part, and from n-1 with d
                        // = +1 it gives 1. Changing the part is local only and sends nothing.
                        CorpsePose.Part[] all = CorpsePose.Part.values();
                        // Cycles through every part but the first.
                        int i = Math.floorMod(part.ordinal() - 1 + d, all.length - 1) + 1;
                        part = all[i];
                    }),
                new Value("pitch", () -> degrees(pose().limb(part).pitch()),
                    (d, fine) -> nudge(part, 0, d * (fine ? 1 : 5))),
                new Value("yaw", () -> degrees(pose().limb(part).yaw()),
                    (d, fine) -> nudge(part, 1, d * (fine ? 1 : 5))),
                new Value("limb_roll", () -> degrees(pose().limb(part).roll()),
                    (d, fine) -> nudge(part, 2, d * (fine ? 1 : 5))),
                new Buttons(new String[] {"mirror", "reset"}, new Runnable[] {
                    () -> send(19),
                    () -> { pending = null; send(18); }}),
                new Buttons(new String[] {"copy", "paste"}, new Runnable[] {this::copy, this::paste}));
            // Name shows only the first space-separated word, or "-" when empty; both directions
            // send the same id, and the tooltip shows the full name.
            case 3 -> List.of(    // more
                new Value("name", () -> be(b -> Component.literal(b.name().isEmpty() ? "-" : b.name().split(" ")[0])),
                    (d, fine) -> send(22)),
                value("show_name", () -> be(b -> Component.translatable(b.showName() ? "gui.remains.yes" : "gui.remains.no")), 23, 23),
                value("flies", () -> be(b -> Component.translatable(b.flies() ? "gui.remains.yes" : "gui.remains.no")), 24, 24),
                value("wealthy", () -> be(b -> Component.translatable(b.wealthy() ? "gui.remains.yes" : "gui.remains.no")), 25, 25));
            // Any tab outside 0..3 gives an empty panel.
            default -> List.of();
        };
    }

    /**
     * The stepper ignores `fine`: a negative direction sends `back` and anything else sends `on`.
     * Where both are equal (keep, show_name, flies, wealthy), either arrow sends the same id.
     */
    private Value value(String key, Supplier<Component> v, int back, int on) {
        return new Value(key, v, (d, fine) -> send(d < 0 ? back : on));
    }

    /**
     * Reads from the menu's block state; the CorpseBlock check comes first because getValue throws
     * for a property the state lacks.
     */
    private Component state(String prefix, Property<?> prop) {
        BlockState st = menu.state();
        if (!(st.getBlock() instanceof CorpseBlock)) return Component.empty();
        Object v = st.getValue(prop);
        // Directions use their lower-case name, StringRepresentable values their serialized name,
        // and anything else toString.
        String name = (v instanceof Direction d) ? d.getName()
            : (v instanceof StringRepresentable sr) ? sr.getSerializedName() : v.toString();
        return Component.translatable(prefix + name);
    }

    /**
     * Gives an empty component while the menu has no block entity, so value lines render blank
     * instead of failing.
     */
    private Component be(Function<CorpseBlockEntity, Component> f) {
        CorpseBlockEntity b = menu.corpse();
        return b == null ? Component.empty() : f.apply(b);
    }

    /**
     * Math.round rounds half up: 12.5 shows as 13°, and -12.5 as -12°.
     */
    private static Component degrees(float v) {
        return Component.literal(Math.round(v) + "°");
    }

    /**
     * Precedence is the local pending edit, then the block entity's resolved pose, then
     * CorpsePose.FALLBACK when there is no block entity.
     */
    private CorpsePose pose() {
        if (pending != null) return pending;
        CorpseBlockEntity be = menu.corpse();
        return be == null ? CorpsePose.FALLBACK : be.resolvePose();
    }

    /**
     * Axis 0, 1 or 2 picks the value inside limb p. For example, a coarse + on pitch at 30 builds
     * a pose with 35 there, which is passed through sane() and then sendPose.
     */
    private void nudge(CorpsePose.Part p, int axis, float by) {
        CorpsePose now = pose();
        sendPose(now.with(p, axis, now.limb(p).get(axis) + by).sane());
    }

    /** Show the pose at once, send it, and keep showing it until the echo lands. */
    private void sendPose(CorpsePose p) {
        // Each call restarts the 20-tick window, so rapid nudges stack on the newest local pose
        // rather than a lagging server copy.
        pending = p;
        pendingTicks = 20;
        PacketDistributor.sendToServer(new RemainsNetwork.EditPose(menu.pos(), Optional.of(p)));
    }

    private void copy() {
        if (minecraft == null) return;
        // Copies pose(), so an unconfirmed local edit is what lands on the clipboard.
        minecraft.keyboardHandler.setClipboard(pose().json());
        say("gui.remains.copied");
    }

    private void paste() {
        if (minecraft == null) return;
        // Only a parsed pose is sent, after passing through on(menu.mount()); unreadable clipboard
        // text just shows the failure status.
        Optional<CorpsePose> p = CorpsePose.parse(minecraft.keyboardHandler.getClipboard());
        if (p.isPresent()) {
            sendPose(p.get().on(menu.mount()));
            say("gui.remains.pasted");
        } else {
            say("gui.remains.paste_failed");
        }
    }

    /**
     * Replaces any status already shown and restarts its 40-tick countdown.
     */
    private void say(String key) {
        status = Component.translatable(key);
        statusTicks = 40;
    }

    /** The poses whose name or path matches the search. */
    private List<ResourceLocation> visible() {
        List<ResourceLocation> all = menu.poses();
        // The query is trimmed and lower-cased; an empty query returns the menu's list as is.
        String q = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return all;
        // The path test swaps spaces for underscores, so typing "hang low" matches a path
        // containing "hang_low" even when the display name differs.
        String path = q.replace(' ', '_');
        return all.stream()
            .filter(id -> name(id).getString().toLowerCase(Locale.ROOT).contains(q)
                || id.getPath().contains(path))
            .toList();
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        // Copies the 300x240 region from the sheet's top-left corner.
        g.blit(BG, leftPos, topPos, 0, 0, imageWidth, imageHeight, TEX_W, TEX_H);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Drawn after super.render so tooltips sit above the widgets and labels.
        tooltips(g, mx, my);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // The mouse is converted to screen-local coordinates because label drawing here is offset
        // by leftPos/topPos.
        int x = mx - leftPos, y = my - topPos;
        g.drawString(font, title, titleLabelX, titleLabelY, LABEL, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL, false);
        g.drawString(font, Component.translatable("gui.remains.group.worn"), 27, 114, LABEL, false);
        g.drawString(font, Component.translatable("gui.remains.group.pockets"), 141, 114, LABEL, false);
        g.drawString(font, Component.translatable("gui.remains.group.pins"), 219, 114, LABEL, false);

        // Re-roll is the one verb without a panel row of its own.
        Component roll = Component.translatable("gui.remains.reroll");
        // Right-aligned 8 px from the right edge; overRoll uses the same formula so the hit box
        // matches the text. The label is white with a shadow while hovered.
        int rollX = imageWidth - 8 - font.width(roll);
        g.drawString(font, roll, rollX, 6, overRoll(x, y) ? 0xFFFFFF : LABEL, overRoll(x, y));

        poseList(g, x, y);
        tabs(g, x, y);
        panel(g, x, y);
        // The preview comes last among label drawing, and its overlay text is pushed to z 400 so
        // it sits over the model.
        preview(g);
    }

    private void poseList(GuiGraphics g, int mx, int my) {
        List<ResourceLocation> poses = visible();
        CorpseBlockEntity be = menu.corpse();
        // The row is highlighted only when no custom pose is set; with a custom pose, no row is
        // marked.
        ResourceLocation now = be != null && be.customPose() == null ? be.poseId() : null;

        if (poses.isEmpty()) {
            g.drawString(font, Component.translatable("gui.remains.search.none"), 12, 35, 0x707070, false);
            return;
        }

        // For example, with 10 poses, first ranges over 0..3, so a stale scroll of 5 shows rows
        // 3..9.
        int first = Mth.clamp(scroll, 0, Math.max(0, poses.size() - ROWS));
        for (int i = 0; i < ROWS && first + i < poses.size(); i++) {
            ResourceLocation id = poses.get(first + i);
            int y = ROW_Y + ROW_H * i;
            boolean picked = id.equals(now);
            boolean over = over(mx, my, ROW_X, y, ROW_W, ROW_H);
            if (picked) g.fill(ROW_X, y, ROW_X + ROW_W, y + ROW_H, PICKED);
            else if (over) g.fill(ROW_X, y, ROW_X + ROW_W, y + ROW_H, HOVER);
            // Names are cut to fit ROW_W - 6 = 90 px.
            String name = font.plainSubstrByWidth(name(id).getString(), ROW_W - 6);
            g.drawString(font, name, ROW_X + 3, y + 2, picked ? 0xFFFFFF : 0x404040, picked);
        }

        // The knob is drawn only when the list overflows, which also keeps the division below from
        // being by zero.
        if (poses.size() > ROWS) {
            int span = BAR_H - KNOB_H;
            // With 10 poses and first = 3, at = 32 + round(61 × 3/3) = 93, so the knob ends at
            // 109, the bottom of the track; first = 0 puts it at 32.
            int at = BAR_Y + Math.round(span * ((float) first / (poses.size() - ROWS)));
            g.blit(BG, BAR_X + 1, at, KNOB_U, KNOB_V, KNOB_W, KNOB_H, TEX_W, TEX_H);
        }
    }

    private void tabs(GuiGraphics g, int mx, int my) {
        for (int i = 0; i < TABS; i++) {
            int x = TAB_X + TAB_W * i;
            // The last tab gets one extra pixel; each fill stops at x + w - 1, leaving a 1 px gap
            // between tabs.
            int w = i == TABS - 1 ? TAB_W + 1 : TAB_W;
            if (x + w - 1 > PANEL_X + PANEL_W - 2) w = PANEL_X + PANEL_W - 1 - x;
            boolean on = i == tab;
            // The active tab is light with a white top and left edge; others are dark and get the
            // hover wash.
            g.fill(x, TAB_Y, x + w - 1, TAB_Y + TAB_H, on ? 0xFFC6C6C6 : 0xFF6E6E6E);
            if (on) {
                g.fill(x, TAB_Y, x + w - 1, TAB_Y + 1, 0xFFFFFFFF);
                g.fill(x, TAB_Y, x + 1, TAB_Y + TAB_H, 0xFFFFFFFF);
            } else if (over(mx, my, x, TAB_Y, w - 1, TAB_H)) {
                g.fill(x, TAB_Y, x + w - 1, TAB_Y + TAB_H, HOVER);
            }
            small(g, Component.translatable("gui.remains.tab." + TAB_KEYS[i]), x + (w - 1) / 2f, TAB_Y + 3.5f,
                on ? 0x303030 : 0xE0E0E0, true);
        }
    }

    private void panel(GuiGraphics g, int mx, int my) {
        List<Line> lines = lines();
        // Draws at most LINES rows; each Value line has its arrows at PANEL_X+3 and PANEL_X+97 and
        // a hover strip between them.
        for (int i = 0; i < lines.size() && i < LINES; i++) {
            int y = LINE_Y + LINE_H * i;
            Line line = lines.get(i);
            if (line instanceof Value v) {
                if (over(mx, my, PANEL_X + 14, y, PANEL_W - 28, LINE_H))
                    g.fill(PANEL_X + 14, y, PANEL_X + PANEL_W - 14, y + LINE_H, HOVER);
                g.blit(BG, PANEL_X + 3, y + 2, LEFT_U, ARROW_V, ARROW, ARROW, TEX_W, TEX_H);
                g.blit(BG, PANEL_X + 97, y + 2, RIGHT_U, ARROW_V, ARROW, ARROW, TEX_W, TEX_H);
                if (over(mx, my, PANEL_X + 3, y + 2, ARROW, ARROW))
                    g.fill(PANEL_X + 3, y + 2, PANEL_X + 3 + ARROW, y + 2 + ARROW, HOVER);
                if (over(mx, my, PANEL_X + 97, y + 2, ARROW, ARROW))
                    g.fill(PANEL_X + 97, y + 2, PANEL_X + 97 + ARROW, y + 2 + ARROW, HOVER);
                small(g, Component.translatable("gui.remains." + v.key()), PANEL_X + 16, y + 4f, 0x585858, false);
                Component value = v.value().get();
                String shown = font.plainSubstrByWidth(value.getString(), 52);
                // The value is cut to 52 px and right-aligned to end 16 px before the panel's
                // right edge, clear of the right arrow.
                g.drawString(font, shown, PANEL_X + PANEL_W - 16 - font.width(shown), y + 3, 0xFFFFFF, true);
            } else if (line instanceof Buttons b) {
                int n = b.keys().length;
                // The row is split evenly: with two keys, each button is (110-8)/2 = 51 px wide
                // and drawn 49 px wide, leaving a 2 px gap.
                int w = (PANEL_W - 8) / n;
                for (int k = 0; k < n; k++) {
                    int x = PANEL_X + 4 + w * k;
                    boolean over = over(mx, my, x, y + 1, w - 2, LINE_H - 2);
                    g.fill(x, y + 1, x + w - 2, y + LINE_H - 1, over ? 0xFFA8A8A8 : 0xFF8B8B8B);
                    g.fill(x, y + 1, x + w - 2, y + 2, 0xFFE0E0E0);
                    g.fill(x, y + LINE_H - 2, x + w - 2, y + LINE_H - 1, 0xFF555555);
                    small(g, Component.translatable("gui.remains." + b.keys()[k]), x + (w - 2) / 2f, y + 4f, 0xFFFFFF, true);
                }
            }
        }
    }

    /** Draws text at 0.75 scale, optionally centred on x. */
    private void small(GuiGraphics g, Component text, float x, float y, int color, boolean centred) {
        PoseStack pose = g.pose();
        pose.pushPose();
        // At 0.75 scale, text is width × 0.75 px wide, so shifting by width × 0.375 centres it on
        // x.
        pose.translate(centred ? x - font.width(text) * 0.375f : x, y, 0f);
        // Push/pop around the scale keeps it from leaking into later drawing.
        pose.scale(0.75f, 0.75f, 1f);
        g.drawString(font, text, 0, 0, color, false);
        pose.popPose();
    }

    private void preview(GuiGraphics g) {
        CorpseBlockEntity be = menu.corpse();
        // No preview without a block entity, a registered renderer, or a state whose block is
        // CorpseBlock; the state checks guard the property reads below.
        if (be == null || minecraft == null) return;

        BlockEntityRenderer<CorpseBlockEntity> renderer =
            minecraft.getBlockEntityRenderDispatcher().getRenderer(be);
        if (renderer == null) return;

        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof CorpseBlock)) return;

        Direction head = state.getValue(CorpseBlock.FACING);
        boolean upright = state.getValue(CorpseBlock.MOUNT) != Mount.FLOOR;
        boolean hung = state.getValue(CorpseBlock.MOUNT) == Mount.CEILING;
        // Vertical centre of the model: ceiling mounts ask CorpseRenderer.neck and subtract 0.45,
        // other non-floor mounts use 0.05, and floor mounts use 0.12.
        float middle = hung ? CorpseRenderer.neck(be.getLevel(), be.getBlockPos()) - 0.45f
            : upright ? 0.05f : 0.12f;

        PoseStack pose = g.pose();
        pose.pushPose();
        // (150, 63.5) is the preview rectangle's centre; z 220 lifts the model above the
        // background.
        pose.translate(150, 63.5f, 220f);
        // 30 GUI pixels per block; the negative z flips depth to suit GUI rendering.
        pose.scale(30, 30, -30);
        // GUI y grows downward, so a half turn about Z keeps the model's up pointing up on screen.
        pose.mulPose(Axis.ZP.rotationDegrees(180f));
        pose.mulPose(Axis.XP.rotationDegrees(upright ? 12f : 52f));
        // Subtracting the facing's yaw makes the starting view the same whatever way the corpse
        // faces; spin adds the user's drag.
        pose.mulPose(Axis.YP.rotationDegrees(spin - head.toYRot()));
        // The -0.5 offsets centre the block on the pivot; corpses on the floor also shift 0.72
        // blocks along their facing step.
        pose.translate(-0.5f - (upright ? 0f : head.getStepX() * 0.72f), -middle,
            -0.5f - (upright ? 0f : head.getStepZ() * 0.72f));

        MultiBufferSource.BufferSource buf = minecraft.renderBuffers().bufferSource();
        // Flushes pending GUI draws before the model's own buffers, so earlier GUI elements don't
        // draw out of order with the model.
        g.flush();
        Lighting.setupForEntityInInventory();
        // A static switch read by the renderer; the finally block restores it even if rendering
        // throws.
        CorpseRenderer.labels = false;
        try {
            // 0xF000F0 is the packed maximum block and sky light, so the preview is lit fully
            // whatever the world light is.
            renderer.render(be, 0, pose, buf, 0xF000F0, OverlayTexture.NO_OVERLAY);
        } finally {
            CorpseRenderer.labels = true;
        }
        // The model batch is drawn before lighting is switched back to the item setup.
        buf.endBatch();
        Lighting.setupFor3DItems();
        pose.popPose();

        // Drawn in front of the model.
        pose.pushPose();
        // z 400 puts the overlay text in front of the model translated to z 220.
        pose.translate(0, 0, 400f);
        if (be.customPose() != null)
            small(g, Component.translatable("gui.remains.own_pose"), 150f, 20f, 0xE8E8E8, true);
        if (status != null)
            small(g, status, 150f, 101f, 0xFFFFA0, true);
        pose.popPose();
    }

    // ─── Tooltips ──────────────────────────────────────────────────────────

    private void tooltips(GuiGraphics g, int mx, int my) {
        int x = mx - leftPos, y = my - topPos;

        if (overRoll(x, y)) {
            g.renderComponentTooltip(font, List.of(Component.translatable("gui.remains.reroll"),
                Component.translatable("gui.remains.reroll.hint").withStyle(s -> s.withColor(0xA0A0A0))), mx, my);
            return;
        }

        int line = line(x, y);
        List<Line> lines = lines();
        if (line >= 0 && line < lines.size() && lines.get(line) instanceof Value v) {
            CorpseBlockEntity be = menu.corpse();
            // The panel shows only the first word of the name, so the tooltip gives the whole
            // name.
            if (v.key().equals("name") && be != null) {
                g.renderComponentTooltip(font, List.of(Component.literal(be.name()),
                    Component.translatable("gui.remains.name.hint").withStyle(s -> s.withColor(0xA0A0A0))), mx, my);
                return;
            }
            g.renderComponentTooltip(font, List.of(Component.translatable("gui.remains." + v.key()),
                Component.translatable("gui.remains.cycle").withStyle(s -> s.withColor(0xA0A0A0))), mx, my);
        } else if (line >= 0 && line < lines.size() && lines.get(line) instanceof Buttons b) {
            int k = button(b, x);
            // Gaps between buttons give -1 and show no tooltip.
            if (k >= 0) g.renderComponentTooltip(font,
                List.of(Component.translatable("gui.remains." + b.keys()[k] + ".hint")
                    .withStyle(s -> s.withColor(0xA0A0A0))), mx, my);
        } else if (over(x, y, LIST_X, LIST_Y, LIST_W, LIST_H)) {
            g.renderComponentTooltip(font, List.of(Component.translatable("gui.remains.pose")), mx, my);
        }
    }

    // ─── Shared helpers ────────────────────────────────────────────────────

    private static Component name(ResourceLocation id) {
        String key = "pose." + id.getNamespace() + "." + id.getPath();
        if (I18n.exists(key)) return Component.translatable(key);
        String[] words = id.getPath().split("_");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return Component.literal(sb.toString());
    }

    // ─── Input ─────────────────────────────────────────────────────────────

    @Override
    public boolean mouseClicked(double mxd, double myd, int button) {
        // Checked in order: the re-roll label (left button only), tabs, panel lines, pose rows,
        // scroll bar, preview; only a miss on all of them reaches super, which handles slots.
        int x = (int) mxd - leftPos, y = (int) myd - topPos;

        if (button == 0 && overRoll(x, y)) return send(12);

        for (int i = 0; i < TABS; i++)
            if (over(x, y, TAB_X + TAB_W * i, TAB_Y, TAB_W, TAB_H)) {
                tab = i;
                click();
                return true;
            }

        int li = line(x, y);
        List<Line> lines = lines();
        if (li >= 0 && li < lines.size()) {
            int ly = LINE_Y + LINE_H * li;
            // Shift asks for a fine step on lines that support one.
            boolean fine = hasShiftDown();
            if (lines.get(li) instanceof Value v) {
                if (over(x, y, PANEL_X + 3, ly + 2, ARROW, ARROW)) v.step().step(-1, fine);
                else if (over(x, y, PANEL_X + 97, ly + 2, ARROW, ARROW)) v.step().step(1, fine);
                else v.step().step(button == 1 ? -1 : 1, fine);
                click();
                return true;
            }
            if (lines.get(li) instanceof Buttons b) {
                int k = button(b, x);
                if (k >= 0) {
                    b.runs()[k].run();
                    click();
                }
                // A Buttons line consumes the click even in the gap between buttons.
                return true;
            }
        }

        if (over(x, y, ROW_X, ROW_Y, ROW_W, BAR_H)) {
            List<ResourceLocation> poses = visible();
            // The row is first(poses) + (y - 32) / 11; for example, y = 60 with first = 3 picks
            // index 3 + 2 = 5.
            int i = first(poses) + (y - ROW_Y) / ROW_H;
            if (i >= 0 && i < poses.size()) {
                // Buttons index the full catalogue, not the filtered list.
                int at = menu.poses().indexOf(poses.get(i));
                // Clears the local edit so a catalogue pick isn't hidden behind an unconfirmed
                // custom pose.
                pending = null;
                // Ids are 64 + the catalogue index; the 4032 cap keeps them at or below 4095, and
                // a pose missing from the catalogue or past the cap is swallowed.
                return at < 0 || at >= 4032 ? true
                    : send(64 + at);
            }
            // Clicks below the last row still count as handled.
            return true;
        }

        if (over(x, y, BAR_X, BAR_Y, BAR_W, BAR_H)) {
            dragBar = true;
            scrollTo(y);
            return true;
        }

        if (over(x, y, PREV_X, PREV_Y, PREV_W, PREV_H)) {
            dragBody = true;
            return true;
        }

        return super.mouseClicked(mxd, myd, button);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // While searching, keys go to the box only; Esc still closes the screen.
        if (key != GLFW.GLFW_KEY_ESCAPE && search != null && search.isFocused()) {
            search.keyPressed(key, scan, mods);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean charTyped(char c, int mods) {
        // Typed characters go to the box only while it has focus.
        if (search != null && search.isFocused()) return search.charTyped(c, mods);
        return super.charTyped(c, mods);
    }

    @Override
    public boolean mouseDragged(double mxd, double myd, int button, double dx, double dy) {
        if (dragBar) {
            // Converts to screen-local y, the coordinate scrollTo expects.
            scrollTo((int) myd - topPos);
            return true;
        }
        if (dragBody) {
            // Twice the horizontal drag delta is added as degrees of yaw; vertical drag is
            // ignored.
            spin += (float) dx * 2f;
            return true;
        }
        return super.mouseDragged(mxd, myd, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mxd, double myd, int button) {
        // Any button release ends both drags.
        dragBar = false;
        dragBody = false;
        return super.mouseReleased(mxd, myd, button);
    }

    @Override
    public boolean mouseScrolled(double mxd, double myd, double dx, double dy) {
        int x = (int) mxd - leftPos, y = (int) myd - topPos;
        if (over(x, y, LIST_X, LIST_Y, LIST_W, LIST_H)) {
            // One row per notch; wheel up lowers scroll. For example, 10 poses bound it to 0..3.
            scroll = Mth.clamp(scroll - (int) Math.signum(dy), 0, Math.max(0, visible().size() - ROWS));
            return true;
        }
        int l = line(x, y);
        List<Line> lines = lines();
        if (l >= 0 && l < lines.size() && lines.get(l) instanceof Value v) {
            // On a value line, wheel up steps +1 and wheel down steps -1, with shift giving a fine
            // step.
            v.step().step(dy > 0 ? 1 : -1, hasShiftDown());
            return true;
        }
        return super.mouseScrolled(mxd, myd, dx, dy);
    }

    /**
     * Maps the knob's centre to a row: with 10 poses (over = 3), y = 70 gives f = (70 - 32 - 8)/61
     * ≈ 0.49 and scroll = round(1.48) = 1.
     */
    private void scrollTo(int y) {
        List<ResourceLocation> poses = visible();
        int over = Math.max(0, poses.size() - ROWS);
        // Nothing to scroll when every match fits.
        if (over == 0) return;
        float f = Mth.clamp((y - BAR_Y - KNOB_H / 2f) / (BAR_H - KNOB_H), 0, 1);
        scroll = Math.round(f * over);
    }

    /**
     * Always returns true so callers can return it directly to consume the click, even when the
     * early check stops it from sending.
     */
    private boolean send(int id) {
        if (minecraft == null || minecraft.player == null || minecraft.gameMode == null) return true;
        // The id goes to the server only when the client-side menu accepts it in clickMenuButton.
        if (menu.clickMenuButton(minecraft.player, id))
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        click();
        return true;
    }

    private void click() {
        if (minecraft != null) minecraft.getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    private int first(List<ResourceLocation> poses) {
        // Same clamp poseList uses, so a click hits the row that was drawn.
        return Mth.clamp(scroll, 0, Math.max(0, poses.size() - ROWS));
    }

    /** Which tab line is under this point, or -1. */
    private int line(int x, int y) {
        // Covers x from 185 up to 290 and y from 32; for example, y = 60 gives (60-32)/13 = 2, and
        // anything past the sixth line gives -1.
        if (x < TAB_X || x >= PANEL_X + PANEL_W - 2 || y < LINE_Y) return -1;
        int i = (y - LINE_Y) / LINE_H;
        return i < LINES ? i : -1;
    }

    /** Which button of a Buttons line this point is over, or -1. */
    private static int button(Buttons b, int x) {
        int n = b.keys().length;
        int w = (PANEL_W - 8) / n;
        // With two keys w = 51, so x = 240 gives (240-187)/51 = 1.
        int k = (x - PANEL_X - 4) / w;
        // The explicit x >= PANEL_X + 4 test is needed because integer division truncates toward
        // zero, so x = 186 would otherwise give k = 0.
        return x >= PANEL_X + 4 && k >= 0 && k < n ? k : -1;
    }

    private boolean overRoll(int x, int y) {
        Component roll = Component.translatable("gui.remains.reroll");
        int rollX = imageWidth - 8 - font.width(roll);
        // An 11 px tall box from y = 5, covering the label drawn at y = 6.
        return over(x, y, rollX, 5, font.width(roll), 11);
    }

    private static boolean over(int x, int y, int bx, int by, int bw, int bh) {
        // Half-open bounds: the right and bottom edges (bx+bw, by+bh) are outside.
        return x >= bx && x < bx + bw && y >= by && y < by + bh;
    }
}

/*
 * Client side of conversations with Folk entities. An Act message goes straight to the addressed
 * entity's onAct, while Talk messages either feed the open Window for the same speaker or open a
 * new one. The Window types the speaker's line out a little each tick, shows numbered option
 * buttons only once typing is done, and sends the pick as a TalkChoice to the server, or -1 when
 * the player leaves early. The static portrait flag is raised only around the window's entity
 * render, and inWindow reports whether an entity is the current speaker.
 */
package dev.jonas.remains.client;

import dev.jonas.remains.living.Folk;
import dev.jonas.remains.net.RemainsNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** Plays {@link RemainsNetwork.Act} gestures and runs the {@link Window conversation}
 *  screen. The screen does not pause the game. */
public final class Talking {

    /** Set while the portrait model is being rendered. */
    static boolean portrait;

    private Talking() {}

    public static void act(RemainsNetwork.Act msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        // The id is resolved in the client level; an unknown id or one that is not a Folk is
        // ignored, and an absent line is passed on as null.
        if (mc.level.getEntity(msg.entity()) instanceof Folk f) {
            f.onAct(msg.line().orElse(null), msg.gesture());
        }
    }

    public static void talk(RemainsNetwork.Talk msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || !(mc.level.getEntity(msg.entity()) instanceof Folk f)) return;
        // A follow-up for the speaker already on screen reuses its window; a message for another
        // Folk replaces the screen, and an ending message with no window open is dropped rather
        // than opening one.
        if (mc.screen instanceof Window w && w.folk == f) {
            w.said(msg);
        } else if (!msg.end()) {
            mc.setScreen(new Window(f, msg));
        }
    }

    /** The conversation panel. */
    static final class Window extends Screen {
        final Folk folk;
        private int colour;
        private net.minecraft.network.chat.Component line = net.minecraft.network.chat.Component.empty();
        private net.minecraft.network.chat.Component tier = net.minecraft.network.chat.Component.empty();
        private java.util.List<RemainsNetwork.Option> options = java.util.List.of();
        private boolean end;
        /**
         * Set once a choice is sent and cleared by the next said(), so the buttons stay hidden and
         * a second pick is ignored meanwhile.
         */
        private boolean waiting;
        /**
         * Characters revealed so far, kept fractional so slow typing speeds add up across ticks.
         */
        private float shown;
        private int lastBlip;
        /**
         * Ticks counted after a parting line is fully typed; drives both the auto-close and the
         * "..." hint.
         */
        private int after;
        private final java.util.List<net.minecraft.client.gui.components.Button> buttons = new java.util.ArrayList<>();

        Window(Folk folk, RemainsNetwork.Talk msg) {
            super(folk.getDisplayName());
            this.folk = folk;
            said(msg);
        }

        /** Take the speaker's next line in and start typing it out. */
        void said(RemainsNetwork.Talk msg) {
            line = msg.line();
            tier = msg.tier();
            options = msg.options();
            end = msg.end();
            var all = dev.jonas.remains.living.Faction.values();
            // Any faction index out of range, negatives included, falls back to opaque grey.
            colour = msg.faction() >= 0 && msg.faction() < all.length
                    ? all[msg.faction()].colour : 0xFF8A8A8A;
            shown = 0;
            lastBlip = 0;
            // Pitch varies randomly between 0.9 and 1.1 at half volume.
            Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN,
                    0.9f + folk.getRandom().nextFloat() * 0.2f, 0.5f));
            after = 0;
            waiting = false;
            // rebuildWidgets reruns init to resize the panel and rebuild the buttons for the new
            // options; from the constructor minecraft is still null, and init runs once the screen
            // is shown.
            if (minecraft != null) rebuildWidgets();
        }

        private int panelW() {
            // Capped at 400 pixels, keeping a 10-pixel margin on each side on narrower screens.
            return Math.min(400, width - 20);
        }

        /**
         * Not a constant: init recomputes it for each line, and panelY and the button rows read
         * it, so it must be set before they are placed.
         */
        private int PANEL_H = 100;

        private int panelX() {
            return (width - panelW()) / 2;
        }

        private int panelY() {
            return height - PANEL_H - 12;
        }

        @Override
        protected void init() {
            buttons.clear();
            // Wrapping the whole line gives the final row count, so the panel does not grow as the
            // text types out; the 84 pixels are the portrait column and margins.
            var wrapped = reveal(font, line.getString(), line.getString().length(), panelW() - 84);
            int textRows = wrapped.size();
            // Long labels flow onto the next row rather than running off the panel.
            int left = 74;
            int right = panelW() - 8;
            record Spot(int x, int rowIndex, int w) {}
            java.util.List<Spot> placed = new java.util.ArrayList<>();
            int x = left;
            int row = 0;
            for (int i = 0; i < (end ? 0 : options.size()); i++) {
                var label = net.minecraft.network.chat.Component
                        .literal(i < 9 ? (i + 1) + ". " : "")
                        .append(options.get(i).label());
                int w = Math.min(right - left, font.width(label) + 12);
                // A button only starts a new row if it overflows and is not already first in its
                // row, so an over-wide label gets a row of its own at the capped width.
                if (x + w > right && x > left) {
                    x = left;
                    row++;
                }
                placed.add(new Spot(x, row, w));
                x += w + 3;
            }
            // Even with no options a non-ending line reserves one button row.
            int rows = end ? 0 : row + 1;
            // Example: 5 text rows and 2 button rows give 30 + 55 + 8 + 40 = 133; 3 text rows and
            // 1 button row give 91, raised to the 100 minimum.
            PANEL_H = Math.max(100, 30 + textRows * 11 + 8 + rows * 20);

            for (int i = 0; i < placed.size(); i++) {
                var s = placed.get(i);
                int id = options.get(i).id();
                var label = net.minecraft.network.chat.Component
                        .literal(i < 9 ? (i + 1) + ". " : "")
                        .append(options.get(i).label());
                // Rows stack upward from the panel's bottom edge, 20 pixels apart: the last row
                // sits 26 pixels above it, the one before 46.
                int y = panelY() + PANEL_H - 6 - (rows - s.rowIndex()) * 20;
                var b = net.minecraft.client.gui.components.Button.builder(
                        label, btn -> choose(id))
                        .bounds(panelX() + s.x(), y, s.w(), 18).build();
                buttons.add(addRenderableWidget(b));
            }
            showButtons();
        }

        private boolean typed() {
            return shown >= line.getString().length();
        }

        /** Choices appear only once the line has been typed out. */
        private void showButtons() {
            // Also called every tick, because typing finishes in tick and the buttons start
            // hidden.
            for (var b : buttons) b.visible = typed() && !waiting;
        }

        /**
         * Sends the option's own id, not its button index, together with the speaker's entity id.
         */
        private void choose(int opt) {
            if (waiting) return;
            waiting = true; // one choice per line
            showButtons();
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new RemainsNetwork.TalkChoice(folk.getId(), opt));
        }

        @Override
        public void tick() {
            Minecraft mc = Minecraft.getInstance();
            // 81 is 9 blocks squared, so walking more than 9 blocks from the speaker closes the
            // window.
            if (folk.isRemoved() || !folk.isAlive() || mc.player == null
                    || mc.player.distanceToSqr(folk) > 81) {
                onClose(); // speaker gone or out of reach
                return;
            }
            int len = line.getString().length();
            if (shown < len) {
                // Each tick reveals len/45 characters but at least 1.5, so long lines finish in
                // about 45 ticks and a 30-character line in 20.
                shown = Math.min(len, shown + Math.max(1.5f, len / 45f));
            } else if (end && ++after > 50) {
                onClose(); // a parting line closes on its own after a while
            }
            showButtons();
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Only a click on the panel while typing skips ahead; clicks elsewhere fall through to
            // super, where the buttons are still hidden.
            if (!typed() && mx >= panelX() && mx <= panelX() + panelW()
                    && my >= panelY() && my <= panelY() + PANEL_H) {
                shown = line.getString().length(); // skip to the end
                return true;
            }
            // Once a parting line is typed, a click anywhere dismisses it.
            if (end && typed()) { onClose(); return true; }
            return super.mouseClicked(mx, my, button);
        }

        @Override
        public boolean keyPressed(int key, int scan, int mods) {
            // 49 to 57 are the GLFW key codes for the top-row digits 1 to 9, matching the "1." to
            // "9." prefixes given in init.
            if (key >= 49 && key <= 57) { // 1–9 answer the matching option
                int i = key - 49;
                // A first press only finishes the typing; a second press makes the pick.
                if (!typed()) shown = line.getString().length();
                else if (!end && i < options.size()) choose(options.get(i).id());
                return true; // swallow digit keys
            }
            // The inventory key closes the window.
            if (minecraft != null && minecraft.options.keyInventory.matches(key, scan)) {
                onClose();
                return true;
            }
            return super.keyPressed(key, scan, mods);
        }

        @Override
        public void onClose() {
            // Closing before the end tells the server the conversation was left.
            if (!end) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new RemainsNetwork.TalkChoice(folk.getId(), -1));
            }
            // Marking the window ended keeps a later onClose from sending a second leave message.
            end = true;
            super.onClose();
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }

        @Override
        public void renderBackground(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partial) {
            // No dimming behind the panel.
        }

        @Override
        public void render(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partial) {
            int x = panelX(), y = panelY(), w = panelW(), h = PANEL_H;
            // Forces full alpha on the faction colour; the bottom rule then swaps that alpha for
            // 0x80, a half-transparent line.
            int edge = 0xFF000000 | colour;
            g.fill(x, y, x + w, y + h, 0xE0100E0C);
            g.fill(x, y, x + w, y + 2, edge);
            g.fill(x, y + h - 1, x + w, y + h, edge & 0x80FFFFFF);

            // Portrait slot; the scissor keeps the model inside the frame.
            int fh = 86;
            g.fill(x + 6, y + 8, x + 66, y + 8 + fh, 0xFF1C1A18);
            g.renderOutline(x + 6, y + 8, 60, fh, edge);
            g.enableScissor(x + 7, y + 9, x + 65, y + 7 + fh);
            // The model scale shrinks with race height, e.g. a height of 2 gives 22; heights under
            // 1 count as 1, and the scale is truncated to int when passed.
            float scale = 44 / Math.max(1, folk.race().height());
            // The whole figure has to fit the slot, feet to crown, or the tall
            // races walk out through the top of it.
            int x1 = x + 7, y1 = y + 2, x2 = x + 65, y2 = y + 100 + 70;
            // The render box reaches far below the panel so the figure fits; the scissor set above
            // clips it back to the frame.
            float ex = (x1 + x2) / 2f, ey = (y1 + y2) / 2f;
            // portrait is true only for the duration of this one entity render.
            portrait = true;
            net.minecraft.client.gui.screens.inventory.InventoryScreen
                    .renderEntityInInventoryFollowsMouse(g, x1, y1, x2, y2,
                    (int) scale, 0.0625f, ex + (mouseX - ex) * 0.12f, ey - 55f + (mouseY - ey) * 0.12f, folk);
            portrait = false;
            g.disableScissor();

            g.drawString(font, folk.getDisplayName(), x + 74, y + 9,
                    0xFF000000 | brighten(colour), true);
            g.drawString(font, tier, x + w - 8 - font.width(tier), y + 9, 0xFFB8B0A0, true);

            String all = line.getString();
            // Rounding up shows a character as soon as typing has begun on it.
            int n = net.minecraft.util.Mth.clamp((int) Math.ceil(shown), 0, all.length());
            int ty = y + 24;
            for (String out : reveal(font, all, n, w - 84)) {
                g.drawString(font, out, x + 74, ty, 0xFFE8E2D6, false);
                ty += 11;
            }
            // The "..." hint waits 12 ticks after a parting line is fully typed.
            if (end && typed() && after > 12) {
                g.drawString(font, "...", x + w - 18, y + h - 14, 0x80E8E2D6, false);
            }
            super.render(g, mouseX, mouseY, partial);
        }

        /**
         * Adds 0x5A to each channel, capped at 255, and drops alpha: 0x8A8A8A becomes 0xE4E4E4,
         * while a 0xC0 channel caps at 0xFF.
         */
        private static int brighten(int c) {
            int r = (c >> 16) & 0xff, gr = (c >> 8) & 0xff, b = c & 0xff;
            return (Math.min(255, r + 0x5A) << 16) | (Math.min(255, gr + 0x5A) << 8)
                    | Math.min(255, b + 0x5A);
        }
    }

/** The first {@code n} characters of {@code all}, wrapped into lines
 *  {@code width} wide; stops at the first line with nothing shown yet. */
static java.util.List<String> reveal(net.minecraft.client.gui.Font font, String all, int n, int width) {
    java.util.List<String> out = new java.util.ArrayList<>();
    int pos = 0;
    for (net.minecraft.network.chat.FormattedText part
            : font.getSplitter().splitLines(net.minecraft.network.chat.FormattedText.of(all),
                width, net.minecraft.network.chat.Style.EMPTY)) {
        String s = part.getString();
        // The splitter drops the spaces it breaks at, so searching from pos realigns each piece
        // with its true offset; without this, later lines would reveal a few characters early.
        int at = all.indexOf(s, pos); // square the literal text against our own string
        if (at >= 0) pos = at;
        int k = net.minecraft.util.Mth.clamp(n - pos, 0, s.length());
        // Example: "Hello there friend" split into "Hello there" and "friend" with n = 8 gives
        // just "Hello th"; the second piece starts at 12, at or past n, so the loop stops. With n
        // = 0 the list is empty.
        if (n <= pos) break;
        out.add(s.substring(0, k));
        pos += s.length();
    }
    return out;
}

/** Wrapped lines partially revealed, plus the full wrapped row count, which
 *  does not change as {@code n} grows. */
record Revealed(java.util.List<String> lines, int rows) {}

/**
 * Like reveal but walks every wrapped piece: rows counts all of them, and only pieces with at
 * least one revealed character are added, so rows stays fixed as n grows.
 */
static Revealed revealRows(net.minecraft.client.gui.Font font, String all, int n, int width) {
    java.util.List<String> out = new java.util.ArrayList<>();
    int pos = 0, rows = 0;
    for (net.minecraft.network.chat.FormattedText part
            : font.getSplitter().splitLines(net.minecraft.network.chat.FormattedText.of(all),
                width, net.minecraft.network.chat.Style.EMPTY)) {
        rows++;
        String s = part.getString();
        int at = all.indexOf(s, pos);
        if (at >= 0) pos = at;
        int k = net.minecraft.util.Mth.clamp(n - pos, 0, s.length());
        if (k > 0) out.add(s.substring(0, k));
        pos += s.length();
    }
    return new Revealed(out, rows);
}

    /** Whether {@code e} is the speaker in the open conversation window. */
    public static boolean inWindow(net.minecraft.world.entity.Entity e) {
        // Compares by identity with the window's Folk; false whenever any other screen, or none,
        // is open.
        return Minecraft.getInstance().screen instanceof Window w && w.folk == e;
    }
}

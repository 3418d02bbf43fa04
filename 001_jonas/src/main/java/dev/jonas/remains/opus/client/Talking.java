package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.Gui;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Talker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5348;

/// Client side of folk talk: gestures and lines from the server, and the conversation
/// window where a line types itself out and the numbered answers sit underneath.
public final class Talking {
    /// True exactly while the conversation window draws its folk portrait, so renderers can tell.
    static boolean portrait;

    private Talking() {}

    public static void act(OpusNetwork.Act msg) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        class_1297 folk = mc.field_1687.method_8469(msg.entity());
        if (folk instanceof Folk f) f.onAct(msg.line().orElse(null), msg.gesture());
    }

    public static void talk(OpusNetwork.Talk msg) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null || !(mc.field_1687.method_8469(msg.entity()) instanceof class_1309 folk)
                || Talker.of(folk) == null) return;
        // A message for the folk already in the window updates it in place. An ended message never
        // opens a new window, and one about a different folk is dropped.
        if (mc.field_1755 instanceof Window w && w.folk == folk) w.said(msg);
        else if (!msg.end()) mc.method_1507(new Window(folk, msg));
    }

    /// The conversation window: a parchment panel at the bottom of the screen with the folk's
    /// likeness on the left and the line and answers beside it. Closing it on an unended talk
    /// tells the server (`TalkChoice(-1)`).
    static final class Window extends class_437 {
        private static final class_2960 PARCHMENT = class_2960.method_60655("remains",
                "textures/gui/talk_parchment.png");
        private static final int INK = 0xFF3A2814, FADED = 0xFF8E7B5C,
                RUBRIC = 0xFF9A2A1C, EDGE = 0xFF4A3420,
                GILT = 0xFFB08A3C, HOVER = 0x30704A22;
        private static final int ROW = 12, FACE_W = 58, FACE_H = 84, TEXT_X = 74;

        final class_1309 folk;
        private int colour;
        private class_2561 line = class_2561.method_43473(), tier = class_2561.method_43473();
        private List<OpusNetwork.Option> options = List.of();
        private boolean end, waiting;
        private float shown; // how much of `line` has typed out, in characters
        private int lastBlip, after; // ticks since an ended line finished typing
        /// `places` holds, per option: {x, firstRow, width, rows}, laid out from the live panel
        /// width; `rowsY` is the screen y of the first option row.
        private int rowsY;
        private final List<int[]> places = new ArrayList<>();

        Window(class_1309 folk, OpusNetwork.Talk msg) {
            super(folk.method_5476());
            this.folk = folk;
            said(msg);
        }

        void said(OpusNetwork.Talk msg) {
            this.line = msg.line(); this.tier = msg.tier(); this.options = msg.options();
            this.end = msg.end();
            // Any index out of range, negative included, falls back to grey.
            this.colour = msg.faction() >= 0 && msg.faction() < Faction.values().length
                    ? Faction.values()[msg.faction()].colour : 0xFF8A8A8A;
            // Resetting the cursor, after and waiting lets the new line type from the start and
            // reopens answering.
            this.shown = 0;
            this.lastBlip = 0;
            // a soft blip on every fresh line
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_4757(class_3417.field_17481,
                            0.9f + folk.method_59922().method_43057() * 0.2f, 0.5f));
            after = 0;
            this.waiting = false;
            // once the screen is open, re-lay the options for the new line
            if (field_22787 != null) method_41843();
        }

        /// The panel is at most 400 wide and grows in height to fit the line and its options.
        private int panelW() { return Math.min(400, field_22789 - 20); }
        private int PANEL_H = 100; // recomputed from the line/options every layout; 100 floors the
                                   // parchment so a short file still has a full panel
        private int panelX() { return (field_22789 - panelW()) / 2; }
        private int panelY() { return field_22790 - PANEL_H - 12; }
        /**
         * Example: a 400-wide panel leaves 316 for text.
         */
        private int textW() { return panelW() - TEXT_X - 10; }

        /// Lay every option out within the live panel width. If all options, one per row, fit the
        /// height budget they are listed that way; otherwise they go into a grid (half-width cells
        /// first, then cells sized to their labels), with any label too wide for a cell taking a
        /// full-width row of its own. The panel height follows whichever layout was taken.
        @Override protected void method_25426() {
            // Measured on the full line, not the live `shown` cursor, so the layout stays stable
            // while the line types.
            int lineRows = reveal(field_22793, line.getString(), line.getString().length(), textW()).size();
            // An ended talk lays out no options.
            int labels = end ? 0 : options.size();
            // rough row count for numbered buttons flowing side by side, for the height budget
            int x = 0, stackedRows = labels > 0 ? 1 : 0;
            for (int i = 0; i < labels; i++) {
                int w = Math.min(textW(), field_22793.method_1727((i + 1) + ". " + options.get(i).label().getString()) + 12);
                if (x + w > textW() && x > 0) { x = 0; stackedRows++; }
                x += w + 3;
            }
            // Example: 3 line rows and 2 stacked rows give max(100, 30 + 33 + 8 + 40) = 111.
            int needed = Math.max(100, 30 + lineRows * 11 + 8 + stackedRows * 20);
            // The header this window draws: title, the rule at y 20, the line from y 26 onward.
            final int header = 26;
            // Example: 3 line rows with options give 26 + 33 + 5 = 64.
            int top = header + lineRows * 11 + (labels > 0 ? 5 : 0);
            places.clear();
            int x2 = 0, rows = 0;
            // one option per row is taken whenever all of them fit the budget that way
            int glyphRows = 0;
            for (int i = 0; i < labels; i++) glyphRows += lines(i, textW()).size();
            // Example: top 64 with 3 wrapped label rows gives 64 + 36 + 6 = 106. Against a budget
            // of 111 the options are listed one per row.
            boolean stacked = top + glyphRows * ROW + 6 <= needed;
            int half = textW() / 2;
            for (int pass = 0; pass < 2; pass++) {
                places.clear(); x2 = 0; rows = 0;
                for (int i = 0; i < labels; i++) {
                    // 22 pixels beyond the label covers the number column and the margin lines()
                    // keeps back.
                    int full = field_22793.method_1727(label(i)) + 22;
                    // Pass 0 takes only labels that fit a half cell. Wider ones, and every label
                    // when stacked, fall to a full-width row.
                    if (!stacked && full <= textW() && (pass != 0 || full <= half)) {
                        int slot = pass == 0 ? half : full;
                        // a cell never starts past the right edge of the column
                        if (x2 + slot > textW() && x2 > 0) { x2 = 0; rows++; }
                        places.add(new int[]{x2, rows, slot, 1});
                        x2 += slot;
                    } else {
                        // The wrapped height h is reserved, so a long label pushes every later
                        // option down by h rows.
                        if (x2 > 0) rows++; // a full-width row starts its own line
                        int h = lines(i, textW()).size();
                        places.add(new int[]{0, rows, textW(), h}); rows += h;
                        x2 = 0;
                    }
                }
                // the list or a fitting grid is taken; otherwise the second pass tries label-sized cells
                if (stacked || top + (labels == 0 ? 0 : x2 > 0 ? rows + 1 : rows) * ROW + 6 <= needed) break;
            }
            // When x2 > 0 the last grid row is partly filled and not yet counted in rows, so it
            // adds one.
            int total = labels == 0 ? 0 : (x2 > 0 ? rows + 1 : rows);
            this.PANEL_H = Math.max(100, top + total * ROW + 6);
            // rowsY is read through panelY(), which depends on PANEL_H, so it has to be set after
            // the new height or the option rows would sit at the old panel's offset.
            this.rowsY = panelY() + top;
        }

        private String label(int i) {
            OpusNetwork.Option o = options.get(i);
            // Flag bit 1 adds the prefix here, so the prefix is counted in every measured width
            // and wrap.
            return ((o.flags() & 1) != 0 ? "❖ " : "") + o.label().getString();
        }

        /// Option `i`'s label, wrapped to width `w`. The layout reserves these heights and `render`
        /// prints them, the same split both times.
        private List<String> lines(int i, int w) {
            // The cell keeps 18 pixels back, because the label is drawn 10 pixels right of the
            // number.
            return reveal(field_22793, label(i), label(i).length(), w - 18);
        }

        private boolean typed() { return shown >= line.getString().length(); }
        private boolean answering() { return typed() && !waiting && !end; }

        @Override public boolean method_25421() { return false; }

        @Override
        public void method_25393() {
            var mc = class_310.method_1551();
            // Compared as squared distance: a reach of 9 for Folk and 30 for other living
            // entities.
            if (folk.method_31481() || !folk.method_5805() || mc.field_1724 == null
                    || mc.field_1724.method_5858(folk) > (folk instanceof Folk ? 9.0 * 9.0 : 30.0 * 30.0)) {
                method_25419();
                return;
            }
            int len = line.getString().length();
            if (shown < len) {
                // typewriter: a steady pace, quicker for long lines
                shown = Math.min(len, shown + Math.max(1.5f, len / 45f));
            } else if (end && ++after > Math.max(60, len * 5 / 3)) {
                method_25419(); // an ended talk closes itself after about a read
            }
        }

        @Override
        public boolean method_25402(class_11909 event, boolean doubleClick) {
            double mx = event.comp_4798(), my = event.comp_4799();
            // a click on the panel skips the typing first
            if (!typed() && mx >= panelX() && mx <= panelX() + panelW()
                    && my >= panelY() && my <= panelY() + PANEL_H) {
                shown = line.getString().length();
                return true;
            }
            if (end && typed()) { method_25419(); return true; }
            int i = rowAt(mx, my);
            if (i >= 0) { choose(options.get(i).id()); return true; }
            return super.method_25402(event, doubleClick);
        }

        @Override
        public boolean method_25404(class_11908 event) {
            int key = event.comp_4795();
            int scan = event.comp_4796();
            // 1–9 answer their numbered option
            if (key >= 49 && key <= 57) {
                int i = key - 49;
                if (!typed()) shown = line.getString().length(); // the first key reveals the line
                else if (answering() && i < options.size()) choose(options.get(i).id());
                return true;
            }
            // The key is rebuilt from its key and scan code alone before it is matched against the
            // binding.
            if (field_22787 != null && field_22787.field_1690.field_1822.method_1417(new class_11908(key, scan, 0))) {
                method_25419();
                return true;
            }
            return super.method_25404(event);
        }

        private void choose(int id) {
            // waiting blocks a second answer until the server's next line arrives, because only
            // said() clears it.
            if (waiting) return;
            waiting = true;
            class_310.method_1551().method_1483().method_4873(class_1109.method_4757(
                    class_3417.field_15015.comp_349(), 1.4f, 0.25f));
            PacketDistributor.sendToServer(new OpusNetwork.TalkChoice(folk.method_5628(), id));
        }

        /// The option whose laid-out cell holds `mx,my`, reading `places`; used for both the
        /// hover highlight and the click.
        private int rowAt(double mx, double my) {
            if (!answering()) return -1;
            // The 3-pixel inset and the by - 1 top match the hover wash drawn at bx - 3, by - 1.
            int x0 = panelX() + TEXT_X - 3;
            // This reads both lists, so it stops at the shorter one.
            for (int i = 0; i < places.size() && i < options.size(); i++) {
                int[] pl = places.get(i);
                int bx = x0 + pl[0], by = rowsY + pl[1] * ROW - 1;
                if (mx >= bx && mx < bx + pl[2] && my >= by && my < by + pl[3] * ROW) return i;
            }
            return -1;
        }

        @Override
        public void method_25419() {
            // Only an unended talk reports -1. Setting end afterwards means a second close sends
            // nothing more.
            if (!end) PacketDistributor.sendToServer(new OpusNetwork.TalkChoice(folk.method_5628(), -1));
            end = true;
            super.method_25419();
        }

        /// No background: the world stays visible behind the box.
        @Override public void method_25420(class_332 g, int mouseX, int mouseY, float partial) {}

        @Override public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
            int x = panelX(), y = panelY(), w = panelW(), h = PANEL_H;
            sheet(g, x, y, w, h);

            // The folk's likeness in an ink-framed box, to the left of the words.
            int px = x + 7, py = y + 8;
            // Clipping from here to the disable call below keeps the portrait inside the face box.
            g.method_73198(px - 1, py - 1, FACE_W + 2, FACE_H + 2, EDGE); // the ink frame
            g.method_25294(px, py, px + FACE_W, py + FACE_H, 0xFFAE966A);
            g.method_25296(px, py + FACE_H / 2, px + FACE_W, py + FACE_H, 0x00553311, 0x50553311);
            g.method_44379(px, py, px + FACE_W, py + FACE_H);

            Talker talker = Talker.of(folk);
            float[] port = talker != null ? talker.portrait() : null;
            // This stays set for the entity draw only, so renderers see true just for the
            // portrait.
            portrait = true;
            if (port != null) {
                // the talker's own portrait framing: scale from its frame height, raised by its offset
                float s = 79.799995f / port[0];
                float cx = px + FACE_W / 2f, cy = py + FACE_H / 2f;
                // The head follows the mouse at 5% of its offset from the frame centre.
                class_490.method_2486(g, px, py, px + FACE_W, py + FACE_H, (int) s,
                        port[1] - folk.method_17682() / 2f,
                        cx + (mouseX - cx) * 0.05f, cy + (mouseY - cy) * 0.05f, folk);
            } else {
                // Full body sized from the folk renderer's crown height and breadth when available,
                // estimated from the bounding box otherwise.
                float h2 = Math.max(0.5f, folk.method_17682());
                FolkRenderer fr = folk instanceof Folk fk
                        && class_310.method_1551().method_1561().method_3953(fk) instanceof FolkRenderer r ? r : null;
                float exact = fr != null ? fr.crown((Folk) folk) : -1f;
                float head = (exact > 0 ? exact : h2 * 0.83f + 0.8f)
                        + 0.12f + (folk instanceof Folk nf && nf.race() == Race.VOIDBORN ? 0.22f : 0f);
                // breadth caps the scale so wide bodies still fit the frame; 50 otherwise
                float lo = fr != null ? fr.breadth((Folk) folk) : -1f;
                // Example: a breadth of 1.5 gives min(50, 36) = 36.
                float fit = lo > 0 ? Math.min(50f, 54f / lo) : 50f;
                // Example: fit 50, head 2.0 and height 1.8 give 50 × 1.1 = 55, so the feet sit at
                // py + 59.
                int feetY = py + 4 + Math.round(fit * (head - h2 / 2f));
                int mx0 = px, my0 = feetY - 168, mx1 = px + FACE_W, my1 = feetY + 168;
                float cx = (mx0 + mx1) / 2f, cy = (my0 + my1) / 2f; // drawn up generously, clipped to the frame
                class_490.method_2486(g, mx0, my0, mx1, my1,
                        Math.round(fit), 0, cx + (mouseX - cx) * 0.12f, cy + (mouseY - cy) * 0.12f, folk);
            }
            portrait = false;
            g.method_44380();
            seal(g, px + FACE_W / 2, py + FACE_H + 1); // the wax stamp below the face

            // Name + tier + the ink rule, then the lines
            Gui.drawString(g, field_22793, folk.method_5476().getString(), x + TEXT_X, y + 9, 0xFF000000 | ink(colour), false);
            String standing = tier.getString();
            Gui.drawString(g, field_22793, standing, x + w - 10 - field_22793.method_1727(standing), y + 9, FADED, false);
            rule(g, x + TEXT_X, x + w - 10, y + 20);

            String all = line.getString();
            // The cursor is fractional, so a value of 1.5 shows 2 characters.
            int n = class_3532.method_15340((int) Math.ceil(shown), 0, all.length());
            int ly = y + 26;
            // This wraps at the same textW() the layout measured, so the reserved rows match what
            // is painted.
            for (String ln : reveal(field_22793, all, n, textW())) {
                Gui.drawString(g, field_22793, ln, x + TEXT_X, ly, INK, false);
                ly += 11;
            }
            if (answering()) {
                // one hover read decides the whole cell (`rowAt`), laid out from `places`
                int hot = rowAt(mouseX, mouseY);
                for (int i = 0; i < options.size() && i < places.size(); i++) {
                    OpusNetwork.Option o = options.get(i);
                    int[] pl = places.get(i);
                    int by = rowsY + pl[1] * ROW, bx = x + TEXT_X + pl[0];
                    boolean main = (o.flags() & 1) != 0, asked = (o.flags() & 2) != 0;
                    // hovered cell: a tinted wash with a gold bar on its left edge
                    if (i == hot) {
                        g.method_25294(bx - 3, by - 1, bx + pl[2] - 4, by + pl[3] * ROW - 2, HOVER);
                        g.method_25294(bx - 3, by - 1, bx - 2, by + pl[3] * ROW - 2, GILT);
                    }
                    // main options in rubric, already asked ones faded, the rest in ink
                    int c = main ? RUBRIC : asked ? FADED : INK;
                    // Options past the ninth get a blank number because no digit key reaches them.
                    String num = i < 9 ? String.valueOf(i + 1) : " "; // digit keys reach 1-9
                    g.method_25294(0, 0, 0, 0, 0);
                    Gui.drawString(g, field_22793, num, bx, by + 1, FADED, false);
                    // a hover darkens the label, unless it was already asked
                    int lc = i == hot && !asked ? (main ? 0xFFB8321F : 0xFF1E140A) : c;
                    int row = by + 1;
                    // Wrapped to the cell width the layout reserved. A grid cell holds one row,
                    // because its label width is at most slot - 22 while lines() wraps at slot -
                    // 18.
                    for (String ln : lines(i, pl[2])) {
                        Gui.drawString(g, field_22793, ln, bx + 10, row, lc, false);
                        row += ROW;
                    }
                }
            }
            // an ended talk shows a trailing mark once it has sat a moment
            if (end && typed() && after > 12) {
                Gui.drawString(g, field_22793, "...", x + w - 18, y + h - 14, FADED, false);
            }
            super.method_25394(g, mouseX, mouseY, partial);
        }

        /// The parchment sheet: the 128×128 `textures/gui/talk_parchment.png` tiled across the
        /// panel, soft shading at the top and bottom edges, a dark ink frame and an inner gold line.
        private void sheet(class_332 g, int x, int y, int w, int h) {
            g.method_44379(x, y, x + w, y + h);
            // Whole 128-pixel tiles overrun the panel, and the clip trims the last partial ones.
            for (int ty = y; ty < y + h; ty += 128)
                for (int tx = x; tx < x + w; tx += 128)
                    g.method_25290(class_10799.field_56883, PARCHMENT, tx, ty, 0, 0, 128, 128, 128, 128);
            g.method_44380();
            // soft shading along the top edge
            g.method_25296(x, y, x + w, y + 5, 0x38553311, 0x00553311);
            // and along the bottom edge
            g.method_25296(x, y + h - 5, x + w, y + h, 0x00553311, 0x38553311);
            // the dark ink frame, then a faint gold line two pixels in
            g.method_73198(x, y, w, h, EDGE);
            g.method_73198(x + 2, y + 2, w - 4, h - 4, 0x70B08A3C);
        }

        /// One hairline with a gold mote at the centre, underlining the folk's name.
        private static void rule(class_332 g, int x0, int x1, int y) {
            g.method_25294(x0, y, x1, y + 1, 0x90A07A30);
            int mx = (x0 + x1) / 2;
            g.method_25294(mx - 1, y - 1, mx + 2, y + 2, GILT); // a warm point on the line
            g.method_25294(mx - 2, y, mx + 3, y + 1, GILT);
        }

        /// The folk's seal below the face: a rounded wax blob in their faction colour (inked so it
        /// reads on parchment) with a small dark square pressed into it.
        private void seal(class_332 g, int cx, int cy) {
            int wash = 0xFF000000 | ink(colour);
            // Three overlapping rectangles, 9×13, 13×9 and 11×11, make a 13-pixel blob with
            // stepped corners.
            g.method_25294(cx - 4, cy - 6, cx + 5, cy + 7, wash);
            g.method_25294(cx - 6, cy - 4, cx + 7, cy + 5, wash);
            g.method_25294(cx - 5, cy - 5, cx + 6, cy + 6, wash);
            g.method_73198(cx - 2, cy - 2, 5, 5, 0x60000000); // the pressed mark
        }

        /// This faction's colour darkened to three fifths so it reads as ink on parchment
        /// (keeps the hue, loses the glow).
        private static int ink(int rgb) {
            // Example: grey 0x8A8A8A becomes 0x525252, since 138 × 3 / 5 = 82. Alpha is not kept.
            int r = (rgb >> 16 & 0xFF) * 3 / 5, gg = (rgb >> 8 & 0xFF) * 3 / 5, b = (rgb & 0xFF) * 3 / 5;
            return (r << 16) | (gg << 8) | b;
        }
    }

    /// The words already said, as wrapped lines, clipped to the first `n` characters — the
    /// typewriter, word-wrapped by the SAME split that paints them so a line never pops when it
    /// completes. (Last line may be the partial one.)
    static List<String> reveal(class_327 font, String all, int n, int width) {
        var out = new ArrayList<String>();
        int pos = 0;
        for (var part : font.method_27527().method_27495(class_5348.method_29430(all), width, class_2583.field_24360)) {
            String s = part.getString();
            // The split may trim a line (a wrap eats the space it breaks on), so `pos += s.length()`
            // alone drifts. Re-anchor at the line's real position in the source. Past the end of
            // what is showing nothing is said yet, so no further lines are added.
            int at = all.indexOf(s, pos);
            if (at >= 0) pos = at;
            // This is how much of this row is visible. For example, with n = 10 and a 6-character
            // row anchored at 8, k = 2 and "ab" of "abcdef" is drawn.
            int k = class_3532.method_15340(n - pos, 0, s.length());
            // Stops at the first row with nothing showing yet, so the list only covers revealed
            // rows. The layout gets the full row count by passing the whole length as n.
            if (n <= pos) break;
            out.add(s.substring(0, k));
            pos += s.length();
        }
        return out;
    }

    /// `reveal`'s lines together with the total number of wrapped rows, including rows the
    /// reveal has not reached yet.
    record Revealed(List<String> lines, int rows) {}

    /// Like `reveal`, but keeps walking the whole text: unrevealed rows are not painted but are
    /// still counted in `rows`.
    static Revealed revealRows(class_327 font, String all, int n, int width) {
        var out = new ArrayList<String>();
        int pos = 0, rows = 0;
        for (var part : font.method_27527().method_27495(class_5348.method_29430(all), width, class_2583.field_24360)) {
            // Counted before the reveal check, and with no early stop, so unrevealed rows still
            // count.
            rows++; // every wrapped row counts, revealed or not
            String s = part.getString();
            int at = all.indexOf(s, pos);
            if (at >= 0) pos = at;
            int k = class_3532.method_15340(n - pos, 0, s.length());
            // a row whose first glyph is still unseen adds no line
            if (k > 0) out.add(s.substring(0, k));
            pos += s.length();
        }
        return new Revealed(out, rows);
    }

    /// Is this entity the folk the open conversation window is about?
    public static boolean inWindow(class_1297 e) {
        return class_310.method_1551().field_1755 instanceof Window w && w.folk == e;
    }

    /// Is the point within `reach` of the camera (squared-distance check)?
    public static boolean cameraNear(double x, double y, double z, double reach) {
        // Squares the reach instead of taking a root. A point exactly at reach counts as not near.
        return class_310.method_1551().field_1773.method_19418()
                .method_71156().method_1028(x, y, z) < reach * reach;
    }

}

/*
 * Shows a two-page book screen built entirely from one CompoundTag of player progress, including a
 * pannable, zoomable chunk atlas. On each init, build and its chapter helpers append Line records
 * to one flat list, and init cuts that list into pages and records the page where each named
 * section starts. Each frame, render draws the two pages of the current spread and the ribbon
 * tabs, and records clickable rectangles, the map's position and any tooltip. The mouse handlers
 * then read those values from the last frame. The atlas is painted into a dynamic texture from
 * chunk keys and packed map colours. Dragging moves the view locally and, on release, asks the
 * server for a new window, which atlasView applies.
 */
package dev.jonas.remains.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.jonas.remains.Edition;
import dev.jonas.remains.chronicle.Milestones;
import dev.jonas.remains.net.RemainsNetwork;
import dev.jonas.remains.social.SocialItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Chronicle: a two-page book with a contents page, the next things to do,
 * an atlas of known places, and, depending on the edition, the social pages,
 * the story journals, letters, milestones and the epilogue.
 */
public class ChronicleScreen extends Screen {
    /**
     * Drawn by the Cover line at three times its size; COVER_W and COVER_H are passed as both the
     * region and the full texture size, so the whole image is used.
     */
    private static final net.minecraft.resources.ResourceLocation COVER =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("remains", "textures/gui/chronicle_cover.png");

    /** Splat textures stamped over the pages of a story's last part. */
    private static final net.minecraft.resources.ResourceLocation[] SPLAT = {
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("remains", "textures/gui/splat_0.png"),
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("remains", "textures/gui/splat_1.png"),
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("remains", "textures/gui/splat_2.png")};

    /** Size of the cover painting, in pixels. */
    private static final int COVER_W = 29, COVER_H = 35;

    /**
     * W and H are the leather board in GUI pixels. PAGE_W is the text column used for wrapping,
     * centring and right-aligning. PAGE_H is the height budget init fills before it starts a new
     * page; for example, fifteen 10-pixel Text lines fill exactly 150.
     */
    private static final int W = 292, H = 184, PAGE_W = 124, PAGE_H = 150;

    // Text colours.
    private static final int INK = 0x3B2A1E, HEAD = 0x6E1E14, MUTED = 0x8A7658;
    /**
     * Text colours are plain RGB with no alpha byte; the fills elsewhere in the screen use full
     * ARGB literals instead.
     */
    private static final int GREEN = 0x2F6B22, GOLD = 0x9A6E12;

    /** A ribbon bookmark on the book's edge; an unknown one is drawn darkened. */
    private record Section(String id, Component title, int colour, boolean known, net.minecraft.world.item.ItemStack icon) {}
    /**
     * Each ribbon row steps RIBBON_H + RIBBON_GAP = 23 pixels down. ribbons and mouseClicked both
     * derive tab positions from these constants, so the hit areas line up with the drawn tabs.
     */
    private static final int RIBBON_W = 14, RIBBON_H = 20, RIBBON_GAP = 3;

    // ---- the book -------------------------------------------------------

    /** A drawable line on a page, with its height. */
    private interface Line { int height(); void draw(ChronicleScreen s, GuiGraphics g, int x, int y); }
    /**
     * Every text line is 10 pixels high. A centred line is shifted by half the spare width; for
     * example, a 60-pixel line gets dx = (124 - 60) / 2 = 32.
     */
    private record Text(FormattedCharSequence text, int colour, boolean centred) implements Line {
        public int height() { return 10; }
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {
            Font font = Minecraft.getInstance().font;
            int dx = centred ? (PAGE_W - font.width(text)) / 2 : 0;
            g.drawString(font, text, x + dx, y, colour, false);
        }
    }
    /**
     * Only vertical space. When a Gap is what would overflow a page, init drops it instead of
     * starting the new page with blank space.
     */
    private record Gap(int height) implements Line {
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {}
    }

    /** One table-of-contents line, numbered by whatever page it leads to. */
    private record Entry(Component label, String target, int colour, int indent) implements Line {
        public int height() { return 10; }
        /**
         * The page number is looked up in starts when the line is drawn, not when it is built, so
         * it always reflects the finished layout. It is shown one-based: a section starting at
         * page index 4 prints "5". The label is cut to its first wrapped line so it never runs
         * into the number. A hot rectangle and its target are added on every draw; render clears
         * both lists first, so only entries on the visible spread can be clicked.
         */
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {
            Font font = Minecraft.getInstance().font;
            Integer page = s.starts.get(target);
            String n = page == null ? "" : String.valueOf(page + 1);
            int room = PAGE_W - indent - font.width(n) - 4;
            FormattedCharSequence label = font.split(this.label, Math.max(10, room)).get(0);
            g.drawString(font, label, x + indent, y, colour, false);
            g.drawString(font, n, x + PAGE_W - font.width(n), y, MUTED, false);
            s.hot.add(new int[]{x, y - 1, PAGE_W, 10});
            s.hotTarget.add(target);
        }
    }

    /** One stat as a bar, so progress reads at a glance instead of as a fraction of digits. */
    private record Bar(Component label, int value, int target) implements Line {
        public int height() { return 18; }
        /**
         * The number text is capped at the target, so overshooting reads as "10/10", while the bar
         * is clamped to the inner width. For example, value 3 of target 10 with bw 122 gives
         * round(36.6) = 37 filled pixels. The fill turns green once the value reaches the target.
         */
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {
            Font font = Minecraft.getInstance().font;
            boolean done = value >= target;
            g.drawString(font, label, x, y, done ? GREEN : INK, false);
            String n = Math.min(value, target) + "/" + target;
            g.drawString(font, n, x + PAGE_W - font.width(n), y, done ? GREEN : MUTED, false);
            int bw = PAGE_W - 2;
            int fillW = Mth.clamp(Math.round(bw * value / (float) target), 0, bw);
            g.fill(x, y + 10, x + PAGE_W, y + 10 + 5, 0xFF5A4636);
            g.fill(x + 1, y + 11, x + 1 + bw, y + 10 + 4, 0xFFC8B896);
            if (fillW > 0) g.fill(x + 1, y + 11, x + 1 + fillW, y + 10 + 4, done ? 0xFF4FAE3A : 0xFF8E6A3A);
        }
    }

    /** The journal's own painted cover, set on the page like an illustration. */
    private record Cover() implements Line {
        /**
         * Three times the 35-pixel cover height gives 105 pixels of painting, leaving 6 pixels
         * below it before the next line.
         */
        public int height() { return 111; }
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {
            int k = 3;
            // Centres the scaled painting: (124 - 29 * 3) / 2 = 18 pixels in from the page edge.
            // The pose is scaled after translating, so the blit can work in unscaled texture
            // pixels.
            int cx = x + (PAGE_W - COVER_W * k) / 2;
            g.pose().pushPose();
            g.pose().translate(cx, y, 0);
            g.pose().scale(k, k, 1f);
            g.blit(COVER, 0, 0, 0, 0, COVER_W, COVER_H, COVER_W, COVER_H);
            g.pose().popPose();
        }
    }

    /** A page break: takes no room, and names the page that follows it when it has a section. */
    private record Break(String section) implements Line {
        /**
         * init consumes every Break while paginating, so a Break never sits on a page and its draw
         * is never reached. A null section starts a page without naming it.
         */
        public int height() { return 0; }
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {}
    }

    /** A divider: two thin strokes with a small knot in the middle. */
    private record Rule() implements Line {
        public int height() { return 7; }
        /**
         * The strokes run from 14 pixels inside each edge to 4 pixels short of the centre, and two
         * overlapping fills form a small diamond knot at mid.
         */
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {
            int mid = x + PAGE_W / 2;
            g.fill(x + 14, y + 2, mid - 4, y + 3, 0xFFB4A07C);
            g.fill(mid + 4, y + 2, x + PAGE_W - 14, y + 3, 0xFFB4A07C);
            g.fill(mid - 1, y, mid + 1, y + 5, 0xFF8E2A22);
            g.fill(mid - 2, y + 1, mid + 2, y + 4, 0xFF8E2A22);
        }
    }

    /** A short coloured rule under a heading: the faction the story belongs to. */
    private record Band(int colour) implements Line {
        public int height() { return 5; }
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {
            // The band is inset 30 pixels on each side and is 2 pixels tall; its height of 5
            // leaves 3 pixels of space below it.
            g.fill(x + 30, y, x + PAGE_W - 30, y + 2, colour);
        }
    }

    /** A splat stamped somewhere on its page; takes no room. */
    private record Stain(int seed) implements Line {
        /**
         * Takes no room and draws nothing in the normal pass; the screen's draw method paints it
         * in a first pass under the text, placing it from this seed and the page index.
         */
        public int height() { return 0; }
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {}
    }

    /**
     * Replaces whatever screen is open. The tag is kept by reference, and init later removes its
     * "jump" key.
     */
    public static void open(CompoundTag data) { Minecraft.getInstance().setScreen(new ChronicleScreen(data)); }

    /**
     * The progress tag all chapters read from; init also edits it by removing "jump" once it has
     * been honoured.
     */
    private final CompoundTag data;
    /**
     * Laid-out pages, each a list of Lines whose heights fit PAGE_H, except that a single line
     * taller than the budget still gets a page of its own.
     */
    private final List<List<Line>> pages = new ArrayList<>();
    /**
     * Section id to the index of the first page after its Break. Page indices start at 0, and
     * spread k shows pages 2k and 2k+1.
     */
    private final Map<String, Integer> starts = new HashMap<>();
    /**
     * Ribbons in the order they were added. That order decides which ones hang on the right edge
     * and which on the left, and it is the order current() scans.
     */
    private final List<Section> ribbons = new ArrayList<>();
    /**
     * Clickable rectangles as {x, y, width, height}, parallel to hotTarget by index; both are
     * refilled during each render by the Entry lines drawn.
     */
    private final List<int[]> hot = new ArrayList<>();
    private final List<String> hotTarget = new ArrayList<>();
    /**
     * Index of the open pair of pages; always kept between 0 and (pages.size() - 1) / 2.
     */
    private int spread;

    /** The atlas texture, painted from the chunk map colours the server sends. */
    private static final net.minecraft.resources.ResourceLocation ATLAS_TEX =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("remains", "chronicle_atlas");
    /**
     * The map is square and as wide as the text column; AtlasMap reports this as its height, so it
     * takes 124 of a page's 150 pixels.
     */
    private static final int MAP = 124;
    /**
     * Side of the painted square in texels; paintAtlasTexture sets it to 194, which is 97 chunks
     * at two texels each.
     */
    private int texSize;
    /**
     * Set once the texture is registered or re-uploaded; drawAtlas skips the painted map and
     * removed skips the release until then.
     */
    private boolean texReady;
    private net.minecraft.client.renderer.texture.DynamicTexture texObj;
    /**
     * Kept between repaints so a new window rewrites the same image and re-uploads it instead of
     * registering a second texture.
     */
    @Nullable private com.mojang.blaze3d.platform.NativeImage texImg;
    /** Map magnification: 1, 2 or 4. */
    private int zoom = 2;
    /** Where the map was drawn this frame, -1 when it was not. */
    private int mapX = -1, mapY;
    /**
     * The last mouse position passed to render; the Line draw methods and drawAtlas use it for
     * hover tests during the same frame.
     */
    private int mouseX, mouseY;
    /**
     * The tooltip to show at the end of this frame; the map's markers and the player arrow set it,
     * and render falls back to the hovered place row.
     */
    @Nullable private List<Component> tip;
    /** The chunk the current texture was painted around. */
    private int viewCx, viewCz;
    /**
     * Packed chunk positions, parallel by index to viewCols, which holds four map-colour bytes per
     * chunk.
     */
    private long[] viewKeys = new long[0];
    private int[] viewCols = new int[0];
    /**
     * True while the view follows the player. A drag clears it; recentre sets it again. While it
     * is false, init leaves the server's atlas window alone.
     */
    private boolean live = true;
    /** How far the view is dragged from its centre, in chunks. */
    private float panDX, panDZ;
    /**
     * Keeps a drag alive after the cursor leaves the map, until the left button is released.
     */
    private boolean dragging;
    /**
     * The place whose list row the mouse is over this frame; drawAtlas compares it by identity to
     * outline the same tag on the map.
     */
    @Nullable private CompoundTag hoverPlace;
    /**
     * Becomes true after the first init, so later re-inits, such as on a resize, keep the reader's
     * spread instead of jumping back to the "next" page.
     */
    private boolean opened;

    /**
     * Only stores the tag; the book is laid out in init, once the screen has its font and size.
     */
    public ChronicleScreen(CompoundTag data) {
        super(Component.translatable("item.remains.chronicle"));
        this.data = data;
    }

    /**
     * Runs on open and again whenever the screen is re-initialised, rebuilding ribbons, pages and
     * starts from scratch; spread, zoom and pan survive between runs.
     */
    @Override protected void init() {
        super.init();
        pages.clear();
        starts.clear();
        ribbons.clear();
        // The whole book as one flat sequence of lines; page boundaries exist only as Break
        // markers until the loop below cuts it into pages.
        List<Line> all = new ArrayList<>();
        build(all);
        // Layout: a chapter starts a new page, and no line is cut across two.
        List<Line> page = new ArrayList<>();
        int used = 0;
        for (Line l : all) {
            if (l instanceof Break b) {
                if (!page.isEmpty()) pages.add(page);
                page = new ArrayList<>();
                used = 0;
                // Recorded after the flush, so the section maps to the index of the page about to
                // be filled. If the current page was empty, no page is added and the section
                // shares that index.
                if (b.section() != null) starts.put(b.section(), pages.size());
                continue;
            }
            // The line does not fit, so it moves whole to a new page. A line is still added to an
            // empty page even when it alone exceeds PAGE_H, which stops the loop from spinning.
            if (used + l.height() > PAGE_H && !page.isEmpty()) {
                pages.add(page);
                page = new ArrayList<>();
                used = 0;
                // A Gap that lands at a page break is discarded, so no page begins with blank
                // space.
                if (l instanceof Gap) continue;
            }
            page.add(l);
            used += l.height();
        }
        // Flushes the final partial page; an empty trailing page is never added.
        if (!page.isEmpty()) pages.add(page);
        // Where the book opens. A requested jump wins and is cleared; otherwise
        // the first opening goes to the "next" page when there is more than one part.
        if (data.contains("jump") && starts.containsKey(data.getString("jump"))) {
            // Halving the page index gives the spread; for example, a section at page 5 opens
            // spread 2, which shows pages 4 and 5. Removing the key means a later re-init does not
            // jump again.
            spread = starts.get(data.getString("jump")) / 2;
            data.remove("jump");
        } else if (!opened && data.getInt("parts") > 1 && starts.containsKey("next")) {
            // Only on the first opening, and only when the "parts" stat is above 1; otherwise
            // spread stays at 0, the title page.
            spread = starts.get("next") / 2;
        }
        opened = true;
        // The clamp keeps spread in range after the page count changes; for example, 7 pages allow
        // spreads 0 to 3, and the last shows page 6 with an empty right page.
        spread = Mth.clamp(spread, 0, Math.max(0, (pages.size() - 1) / 2));
        // Take the server's atlas window unless the view has been panned away.
        if (data.contains("atlas") && live) {
            CompoundTag a = data.getCompound("atlas");
            viewCx = a.getInt("cx");
            viewCz = a.getInt("cz");
            viewKeys = a.getLongArray("keys");
            viewCols = a.getIntArray("cols");
        }
        // Repaints even when the window was not replaced, so the texture exists again after
        // removed released it; paintAtlasTexture returns early when there is no atlas data.
        paintAtlasTexture();
    }

    /**
     * Wraps the component to the column width, and each wrapped row becomes its own 10-pixel line,
     * so the paginator can break between rows of one paragraph.
     */
    private void text(List<Line> out, Component c, int colour) {
        for (var s : font.split(c, PAGE_W)) out.add(new Text(s, colour, false));
    }

    private void centred(List<Line> out, Component c, int colour) {
        for (var s : font.split(c, PAGE_W)) out.add(new Text(s, colour, true));
    }

    /**
     * Shortcut for a translatable component, returned mutable so callers can chain a style.
     */
    private static MutableComponent tr(String key, Object... args) {
        return Component.translatable(key, args);
    }

    /**
     * Numerals only for 1 to 10; anything else falls back to digits, so roman(4) is "IV",
     * roman(12) is "12" and roman(0) is "0".
     */
    private static String roman(int n) {
        String[] r = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X"};
        return n >= 1 && n <= r.length ? r[n - 1] : String.valueOf(n);
    }

    /**
     * Full ARGB, since Band fills with it directly; an unrecognised faction string gets the same
     * red as the default case.
     */
    private static int factionColour(String f) {
        return switch (f) {
            case "orc" -> 0xFF2A2624;
            case "elf" -> 0xFF3E6E2E;
            case "guild" -> 0xFF2E4A7A;
            default -> 0xFF8E2A22;
        };
    }

    /**
     * Groups story order numbers into three acts: 1 to 3 is act 1, 4 to 6 act 2, and anything
     * above 6 act 3; zero and negatives also count as act 1.
     */
    private static int act(int order) { return order <= 3 ? 1 : order <= 6 ? 2 : 3; }

    /**
     * Edition flags, read once per screen instance. They decide which ribbons, contents entries
     * and chapters build emits, and which intro text is chosen.
     */
    private final boolean dead = Edition.corpses();
    private final boolean living = Edition.living();
    private final boolean rulersToo = Edition.bosses();

    /** Everything the Chronicle knows, laid out in the book's own chapters. */
    private void build(List<Line> out) {
        // Stories with several parts are journals; single-part ones are letters,
        // listed only once found.
        ListTag list = data.getList("list", 10);
        // Multi-part stories, in the order the list gives them; the contents, the story chapter
        // and the "next" lookups all follow this order.
        List<CompoundTag> journals = new ArrayList<>();
        List<CompoundTag> letters = new ArrayList<>();
        // Counts every single-part story, including one with no parts at all, while letters only
        // gets those whose one part is found; the letters chapter prints both as "found of total".
        int lettersTotal = 0;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag st = list.getCompound(i);
            ListTag parts = st.getList("parts", 10);
            // A story with an empty parts list is not a journal; it lands in the else branch and
            // only counts towards lettersTotal.
            if (parts.size() > 1) journals.add(st);
            else { lettersTotal++; if (!parts.isEmpty() && parts.getCompound(0).getBoolean("found")) letters.add(st); }
        }
        // False when there are no journals, so the epilogue ribbon stays dark and the epilogue
        // stays locked even if the "stories" stat is positive.
        boolean allRead = !journals.isEmpty() && data.getInt("stories") >= journals.size();

        // One ribbon per section; the epilogue's stays dark until every story is read.
        ribbons.add(new Section("next", tr("gui.remains.next"), 0xFF2F6B22, true, icon(Items.COMPASS)));
        ribbons.add(new Section("contents", tr("gui.remains.chronicle.contents"), 0xFF6E1E14, true, icon(Items.BOOK)));
        ribbons.add(new Section("atlas", tr("gui.remains.atlas"), 0xFF4A6A7A, true, icon(Items.FILLED_MAP)));
        // The first seven ribbons hang on the right edge. When both the living and corpse ribbons
        // are added, making eight, the epilogue ribbon is the one moved to the left edge.
        if (living) {
            ribbons.add(new Section("tasks", tr("talk.remains.book.road"), 0xFF3A6A3A, true, icon(Items.WRITABLE_BOOK)));
            ribbons.add(new Section("peoples", tr("talk.remains.book.affiliation"), 0xFF6A5A2A, true, icon(SocialItems.GOLD.get())));
        }
        if (dead) {
            ribbons.add(new Section("story", tr("gui.remains.chronicle.story"), 0xFF8E2A22, true, icon(Items.IRON_SWORD)));
            ribbons.add(new Section("milestones", tr("gui.remains.chronicle.milestones"), 0xFFB08A2A, true, icon(Items.GOLD_INGOT)));
            ribbons.add(new Section("epilogue", tr("gui.remains.chronicle.epilogue"), 0xFF4A1A3A, allRead, icon(Items.SKELETON_SKULL)));
        }

        // Title page: the painted cover, the title and the introduction.
        out.add(new Gap(4));
        // Leads with a small Gap so the painting does not touch the page top; the Cover's 111
        // pixels leave room for roughly the title and subtitle on the first page.
        out.add(new Cover());
        centred(out, tr("gui.remains.chronicle.title").withStyle(s -> s.withBold(true)), HEAD);
        centred(out, tr("gui.remains.chronicle.subtitle").withStyle(s -> s.withItalic(true)), MUTED);
        out.add(new Gap(6));
        centred(out, tr("gui.remains.chronicle.intro").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        // The introduction depends on which edition is running.
        String intro = living ? "gui.remains.chronicle.intro.text"
                : dead ? "gui.remains.chronicle.intro.text.corpses"
                : "gui.remains.chronicle.intro.text.bosses";
        // The translated intro is split at blank lines; each paragraph is wrapped separately and
        // followed by a 5-pixel gap, so paragraph spacing survives wrapping.
        for (String para : Component.translatable(intro).getString().split("\n\n")) {
            text(out, Component.literal(para), INK);
            out.add(new Gap(5));
        }

        // Emitted before the contents Break, so the "next" chapter follows the title pages and
        // comes before the contents in page order.
        next(out, journals, allRead);

        // --- Contents: the book reads its own table of contents. -------------
        out.add(new Break("contents"));
        centred(out, tr("gui.remains.chronicle.contents").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        // Entries only carry a target id; their page numbers are filled in at draw time from
        // starts, after this list has been paginated.
        out.add(new Entry(tr("gui.remains.next").withStyle(s -> s.withBold(true)), "next", HEAD, 0));
        out.add(new Entry(tr("gui.remains.atlas").withStyle(s -> s.withBold(true)), "atlas", HEAD, 0));
        if (living) {
            out.add(new Entry(tr("talk.remains.book.road").withStyle(s -> s.withBold(true)), "tasks", HEAD, 0));
            out.add(new Entry(tr("talk.remains.book.affiliation").withStyle(s -> s.withBold(true)), "peoples", HEAD, 0));
        }
        if (dead) {
            out.add(new Entry(tr("gui.remains.chronicle.story").withStyle(s -> s.withBold(true)), "story", HEAD, 0));
            // A muted act heading is printed whenever a journal's act differs from the previous
            // one's, so journals listed out of act order would repeat headings.
            int act = 0;
            for (CompoundTag st : journals) {
                int a = act(st.getInt("order"));
                if (a != act) { act = a; text(out, Component.literal("  ")
                        .append(tr("gui.remains.chronicle.act." + a)).withStyle(s -> s.withItalic(true)), MUTED); }
                // An unread story shows a placeholder title in the muted colour but still links to
                // its own page through its id.
                boolean known = found(st) > 0;
                Component label = known ? tr(st.getString("title")) : tr("gui.remains.chronicle.unread");
                out.add(new Entry(label, st.getString("id"), known ? INK : MUTED, 8));
            }
            out.add(new Gap(3));
            out.add(new Entry(tr("gui.remains.chronicle.milestones").withStyle(s -> s.withBold(true)), "milestones", HEAD, 0));
            out.add(new Entry(tr("gui.remains.chronicle.epilogue").withStyle(s -> s.withBold(true)), "epilogue", allRead ? HEAD : MUTED, 0));
        }

        // --- Tasks and reputation, living edition only. ----------------------
        if (living) social(out);

        // --- The atlas. -------------------------------------------------------
        atlas(out);
        // Ends build here, so these chapters' sections never enter starts, and jumps to them find
        // nothing.
        if (!dead) return;      // the remaining chapters belong to the corpses edition
        // --- The story: each journal in turn. ---------------------------------
        out.add(new Break("story"));
        centred(out, tr("gui.remains.chronicle.story").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        // Reuses the same key as the tally below: the "stories" stat against the number of
        // journals.
        centred(out, tr("gui.remains.chronicle.stat.stories", data.getInt("stories"), journals.size()), MUTED);
        out.add(new Gap(6));
        text(out, tr("gui.remains.chronicle.story.about"), INK);
        out.add(new Gap(6));
        if (data.contains("next")) {
            CompoundTag next = null;
            // Scans every journal with no break, so if two share the wanted id the last one wins;
            // next stays null when the id matches none.
            for (CompoundTag st : journals) if (st.getString("id").equals(data.getString("next"))) next = st;
            if (next != null) {
                int part = data.getInt("next_part");
                // next_part is one-based, hence part - 1 when indexing the parts list; roman(part)
                // shows the same number to the reader.
                String where = next.getList("parts", 10).getCompound(part - 1).getString("where");
                text(out, tr("gui.remains.chronicle.next").withStyle(s -> s.withBold(true)), HEAD);
                Component title = found(next) > 0 ? tr(next.getString("title")) : tr("gui.remains.chronicle.unread");
                text(out, tr("gui.remains.chronicle.next.part", roman(part), title), INK);
                text(out, tr("book.remains.next." + where).withStyle(s -> s.withItalic(true)), GREEN);
                out.add(new Gap(4));
                text(out, tr("gui.remains.chronicle.ring").withStyle(s -> s.withItalic(true)), MUTED);
            }
        } else if (allRead) {
            text(out, tr("gui.remains.chronicle.all_read").withStyle(s -> s.withItalic(true)), GREEN);
        }
        int act = 0;
        for (CompoundTag st : journals) {
            int a = act(st.getInt("order"));
            // Passes the act only when it changes from the previous journal's, and 0 otherwise, so
            // journal prints each act heading once per run of the same act.
            journal(out, st, a != act ? a : 0);
            act = a;
        }

        // --- The letters: single-part stories that have been found. ----------
        out.add(new Gap(6));
        centred(out, tr("gui.remains.chronicle.letters").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        // Shows how many single-part stories have been found out of all of them.
        centred(out, tr("gui.remains.chronicle.count", letters.size(), lettersTotal), MUTED);
        out.add(new Gap(6));
        if (letters.isEmpty()) text(out, tr("gui.remains.chronicle.letters_none").withStyle(s -> s.withItalic(true)), MUTED);
        for (CompoundTag st : letters) {
            text(out, tr(st.getString("title")).withStyle(s -> s.withBold(true)), HEAD);
            CompoundTag pt = st.getList("parts", 10).getCompound(0);
            text(out, tr("place.remains." + pt.getString("where")).withStyle(s -> s.withItalic(true)), MUTED);
            // Tag type 8 reads the page keys as strings; each is translated and wrapped on its
            // own.
            ListTag pages = pt.getList("pages", 8);
            for (int p = 0; p < pages.size(); p++) text(out, tr(pages.getString(p)), INK);
            out.add(new Gap(8));
        }
        // Printed only once at least one letter is found and some remain; with none found, the
        // "letters_none" line above covers it.
        if (!letters.isEmpty() && letters.size() < lettersTotal)
            text(out, tr("gui.remains.chronicle.letters_left").withStyle(s -> s.withItalic(true)), MUTED);

        // --- The milestones, each as a progress bar. -------------------------
        out.add(new Break("milestones"));
        centred(out, tr("gui.remains.chronicle.milestones").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        // A milestone counts as done when its stat reaches the minimum; each one also gets a Bar
        // below, which turns green on the same test.
        int done = 0;
        for (var m : Milestones.ALL) if (data.getInt(m.stat()) >= m.min()) done++;
        centred(out, tr("gui.remains.chronicle.count", done, Milestones.ALL.size()), MUTED);
        out.add(new Gap(4));
        for (var m : Milestones.ALL)
            out.add(new Bar(tr("advancements.remains." + m.key() + ".title"), data.getInt(m.stat()), m.min()));

        // --- The tally of stats. ----------------------------------------------
        out.add(new Gap(6));
        centred(out, tr("gui.remains.chronicle.tally").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        out.add(new Gap(2));
        for (String k : new String[]{"discovered", "looted", "items", "wealthy", "parts"})
            text(out, tr("gui.remains.chronicle.stat." + k, data.getInt(k)), k.equals("wealthy") ? GOLD : INK);
        // Counted against the journal total, like the story chapter heading.
        text(out, tr("gui.remains.chronicle.stat.stories", data.getInt("stories"), journals.size()), INK);
        out.add(new Gap(6));
        text(out, tr("gui.remains.chronicle.how").withStyle(s -> s.withItalic(true)), MUTED);

        // ---- the epilogue, only once every story is read ---------------------
        out.add(new Break("epilogue"));
        centred(out, tr("gui.remains.chronicle.epilogue").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        out.add(new Gap(4));
        // The epilogue's heading is always emitted, so its ribbon and contents entry have a page
        // even while it is locked.
        if (!allRead) {
            text(out, tr("gui.remains.chronicle.epilogue_locked").withStyle(s -> s.withItalic(true)), MUTED);
        } else for (int i = 1; I18n.exists("epilogue.remains." + i); i++) {
            text(out, tr("epilogue.remains." + i), INK);
            out.add(new Gap(5));
        }
    }

    /** Parses a JSON text component; empty when there is none or no level to read it with. */
    private net.minecraft.network.chat.Component json(String s) {
        // Returns an empty component for a null or empty string and when no level is loaded,
        // because parsing needs the level's registry access; a failed parse also gives an empty
        // component.
        if (s == null || s.isEmpty() || Minecraft.getInstance().level == null) return Component.empty();
        Component c = Component.Serializer.fromJson(s, Minecraft.getInstance().level.registryAccess());
        return c == null ? Component.empty() : c;
    }

    /**
     * The living edition's chapters, taken from the "social" sub-tag: the current step, open
     * quests, standing and coins, then a fixed faction list under its own Break. A missing sub-tag
     * yields empty strings and lists, which print as empty lines or the "none" text.
     */
    private void social(List<Line> out) {
        CompoundTag t = data.getCompound("social");
        out.add(new Break("tasks"));
        centred(out, tr("talk.remains.book.road").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        text(out, json(t.getString("step")), GREEN);
        out.add(new Gap(4));
        text(out, tr("gui.remains.chronicle.ring").withStyle(s -> s.withItalic(true)), MUTED);

        out.add(new Gap(8));
        text(out, tr("talk.remains.book.quests").withStyle(s -> s.withBold(true)), HEAD);
        ListTag qs = t.getList("quests", 10);
        if (qs.isEmpty()) text(out, tr("talk.remains.book.none").withStyle(s -> s.withItalic(true)), MUTED);
        for (int i = 0; i < qs.size(); i++) {
            CompoundTag q = qs.getCompound(i);
            out.add(new Gap(3));
            // A star marks a quest flagged "main" and a bullet marks the rest; a quest flagged
            // "back" is drawn green.
            text(out, Component.literal(q.getBoolean("main") ? "\u2726 " : "\u2022 ").append(json(q.getString("text"))),
                    q.getBoolean("back") ? GREEN : INK);
            text(out, json(q.getString("by")).copy().withStyle(s -> s.withItalic(true)), MUTED);
        }

        out.add(new Gap(8));
        text(out, tr("talk.remains.book.standing").withStyle(s -> s.withBold(true)), HEAD);
        String oath = t.getString("oath");
        // An empty oath string picks the no-oath text; otherwise the oath is parsed as JSON and
        // placed into the oath line.
        text(out, oath.isEmpty() ? tr("talk.remains.book.nooath") : tr("talk.remains.book.oath", json(oath)), INK);
        text(out, tr("talk.remains.book.coins", json(t.getString("coins"))), GOLD);
        out.add(new Gap(3));
        ListTag reps = t.getList("reps", 10);
        for (int i = 0; i < reps.size(); i++) text(out, json(reps.getCompound(i).getString("text")), INK);

        // ---- the peoples -----------------------------------------------------
        out.add(new Break("peoples"));
        centred(out, tr("talk.remains.book.affiliation").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        for (String para : Component.translatable("talk.remains.book.affiliation.text").getString().split("\n\n")) {
            text(out, Component.literal(para), INK);
            out.add(new Gap(5));
        }
        // A fixed order of eight faction keys; each gets a bold name and an italic gift line,
        // whatever the player's standing.
        for (String f : new String[]{"barrow", "village", "guild", "tusk", "herders", "elves", "ashen", "voidborn"}) {
            text(out, tr("talk.remains.side." + f).withStyle(s -> s.withBold(true)), HEAD);
            text(out, tr("talk.remains.gift." + f).withStyle(s -> s.withItalic(true)), INK);
            out.add(new Gap(3));
        }
    }

    /** The reputation tiers and the value each one starts at. */
    private static final String[] TIERS = {"liked", "friend", "honored", "exalted"};
    /**
     * Tier thresholds, parallel by index to TIERS: index t names the tier that starts at
     * TIER_AT[t].
     */
    private static final int[] TIER_AT = {10, 25, 50, 80};

    /**
     * The "next" page: the next story part to find, the open tasks, the
     * reputations closest to their next tier, the rulers, and hints on trade
     * and the atlas.
     */
    private void next(List<Line> out, List<CompoundTag> journals, boolean allRead) {
        // Builds only from data already in the tag; each block is gated by its edition flag,
        // except the closing atlas hint, which is always added.
        out.add(new Break("next"));
        centred(out, tr("gui.remains.next").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        text(out, tr("gui.remains.next.intro").withStyle(s -> s.withItalic(true)), MUTED);
        out.add(new Gap(5));

        // The next story part to find.
        CompoundTag next = null;
        if (dead) {
            // Same last-match lookup as in the story chapter; with no "next" key or no matching
            // journal, the else branch shows the start or all-read line.
            if (data.contains("next")) for (CompoundTag st : journals) if (st.getString("id").equals(data.getString("next"))) next = st;
            if (next != null) {
                int part = data.getInt("next_part");
                // Until any part of the story is found, its title stays hidden behind the
                // new-story text.
                if (found(next) > 0) text(out, tr("gui.remains.next.story", roman(part), tr(next.getString("title"))), HEAD);
                else text(out, tr("gui.remains.next.story_new"), HEAD);
                String where = next.getList("parts", 10).getCompound(part - 1).getString("where");
                text(out, tr("book.remains.next." + where).withStyle(s -> s.withItalic(true)), GREEN);
                text(out, tr("gui.remains.next.ring").withStyle(s -> s.withItalic(true)), MUTED);
            } else {
                text(out, tr(allRead ? "gui.remains.next.story_none" : "gui.remains.next.story_start"), HEAD);
            }
            out.add(new Gap(5));
        }

        // ---- the open tasks and the closest reputation tiers -----------------
        if (living) {
            CompoundTag social = data.getCompound("social");
            ListTag qs = social.getList("quests", 10);
            if (qs.isEmpty()) {
                text(out, tr("gui.remains.next.tasks_none"), HEAD);
            } else {
                text(out, tr("gui.remains.next.tasks", qs.size()), HEAD);
                // Lists at most the first three quests; the heading line above carries the full
                // count.
                for (int i = 0; i < Math.min(3, qs.size()); i++)
                    text(out, Component.literal("\u2022 ").append(json(qs.getCompound(i).getString("text"))),
                            qs.getCompound(i).getBoolean("back") ? GREEN : INK);
                text(out, tr("gui.remains.next.ring").withStyle(s -> s.withItalic(true)), MUTED);
            }
            out.add(new Gap(5));

            text(out, tr("gui.remains.next.standing"), HEAD);
            ListTag reps = social.getList("reps", 10);
            // The sides closest to their next tier, and what that tier unlocks.
            List<CompoundTag> close = new ArrayList<>();
            for (int i = 0; i < reps.size(); i++) {
                CompoundTag r = reps.getCompound(i);
                // Keeps only sides from -29 up to below 80 that name a side. At 80 or above,
                // tierAfter would still return the last tier and the gap would be zero or
                // negative.
                if (r.getInt("value") >= -29 && r.getInt("value") < 80 && r.contains("side")) close.add(r);
            }
            // Sorted by points still needed for the next tier, smallest first; for example, 45 (5
            // to "honored") comes before 12 (13 to "friend").
            close.sort((a, b) -> Integer.compare(gap(a.getInt("value")), gap(b.getInt("value"))));
            for (int i = 0; i < Math.min(4, close.size()); i++) {
                CompoundTag r = close.get(i);
                int v = r.getInt("value");
                // For v = 30 this gives t = 2, so the line reads 20 points to "honored", with the
                // unlock text for that tier.
                int t = tierAfter(v);
                text(out, tr("gui.remains.next.tier", tr("talk.remains.side." + r.getString("side")),
                        TIER_AT[t] - v, tr("rep.remains." + TIERS[t])), INK);
                text(out, tr("gui.remains.next.unlock." + TIERS[t]).withStyle(s -> s.withItalic(true)), MUTED);
            }
            text(out, tr("gui.remains.next.standing_how").withStyle(s -> s.withItalic(true)), MUTED);
            out.add(new Gap(5));
        }

        // ---- the rulers, and where they hold their seat ----------------------
        if (rulersToo) {
            // Each ruler gets exactly one line: dead, found, or hidden, with the place kind of its
            // seat named as a hint.
            text(out, tr("gui.remains.next.rulers"), HEAD);
            ListTag rulers = data.getList("rulers", 10);
            for (int i = 0; i < rulers.size(); i++) {
                CompoundTag r = rulers.getCompound(i);
                Component who = tr("role.remains." + r.getString("role"));
                if (r.getBoolean("dead")) text(out, tr("gui.remains.next.ruler_dead", who), MUTED);
                else if (r.getBoolean("found")) text(out, tr("gui.remains.next.ruler_found", who), GREEN);
                else text(out, tr("gui.remains.next.ruler_hidden", who, tr("atlas.remains." + seatOf(r.getString("role")))), INK);
            }
            out.add(new Gap(5));
        }

        // ---- trade, living edition only --------------------------------------
        if (living) {
            text(out, tr("gui.remains.next.trade"), HEAD);
            out.add(new Gap(5));
        }

        // ---- the atlas --------------------------------------------------------
        text(out, tr("gui.remains.next.atlas"), HEAD);
    }

    /**
     * Returns the index of the first threshold above v; for example, v = 9 gives 0, v = 25 gives 2
     * (50), and any v of 80 or more falls through to the last index.
     */
    private static int tierAfter(int v) {
        for (int t = 0; t < TIER_AT.length; t++) if (v < TIER_AT[t]) return t;
        return TIER_AT.length - 1;
    }

    /**
     * Points left to the next tier; for example, gap(-29) is 10 + 29 = 39.
     */
    private static int gap(int v) { return TIER_AT[tierAfter(v)] - v; }

    /** The atlas place kind each ruler's seat is. */
    private static String seatOf(String role) {
        // Any role not listed, including an empty string, falls to the default seat.
        return switch (role) {
            case "lord_barrow" -> "barrow_keep";
            case "chief_grukk" -> "tusk_stronghold";
            case "elf_queen" -> "elf_grove";
            case "master_voss" -> "guild_hall";
            case "ember_king" -> "ashen_hold";
            default -> "void_spire";
        };
    }

    // ---- the atlas -------------------------------------------------------------

    /** The atlas map itself, a square the width of the page. */
    private record AtlasMap() implements Line {
        /**
         * Delegates drawing to the screen, which also records where the map landed this frame so
         * clicks, scrolls and drags can test against it.
         */
        public int height() { return MAP; }
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) { s.drawAtlas(g, x, y); }
    }

    /**
     * Puts the map alone on the atlas section's page, then a nameless Break forces the list of
     * places onto the next page.
     */
    private void atlas(List<Line> out) {
        CompoundTag a = data.getCompound("atlas");
        out.add(new Break("atlas"));
        centred(out, tr("gui.remains.atlas").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        out.add(new AtlasMap());
        // Then, on a new page: the list of known places.
        out.add(new Break(null));
        centred(out, tr("gui.remains.atlas.places").withStyle(s -> s.withBold(true)), HEAD);
        out.add(new Rule());
        text(out, tr(a.getBoolean("sky") ? "gui.remains.atlas.help" : "gui.remains.atlas.nomap")
                .withStyle(s -> s.withItalic(true)), MUTED);
        out.add(new Gap(4));
        ListTag places = a.getList("places", 10);
        if (places.isEmpty()) text(out, tr("gui.remains.atlas.empty").withStyle(s -> s.withItalic(true)), MUTED);
        // Nearest first.
        List<CompoundTag> sorted = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) sorted.add(places.getCompound(i));
        double px = a.getDouble("px"), pz = a.getDouble("pz");
        // Ordered by squared distance from the player's position in the tag; skipping the square
        // root keeps the same order.
        sorted.sort((first, second) -> Double.compare(dist2(first, px, pz), dist2(second, px, pz)));
        for (CompoundTag p : sorted) out.add(new PlaceLine(p));
    }

    /**
     * The squared horizontal distance in blocks; height is ignored.
     */
    private static double dist2(CompoundTag p, double px, double pz) {
        double dx = p.getInt("x") - px, dz = p.getInt("z") - pz;
        return dx * dx + dz * dz;
    }

    /** A place in the list: colour swatch, name and distance; hovering it highlights it on the map. */
    private record PlaceLine(CompoundTag place) implements Line {
        /**
         * Hover is tested against the row's own screen rectangle during draw and stored in
         * hoverPlace, which render uses for the tooltip and drawAtlas for the outline.
         */
        public int height() { return 10; }
        public void draw(ChronicleScreen s, GuiGraphics g, int x, int y) {
            Font font = Minecraft.getInstance().font;
            // kindColour gives RGB, so alpha is ORed in before filling the 5x5 swatch.
            int colour = kindColour(place.getString("kind"));
            g.fill(x, y + 2, x + 5, y + 7, 0xFF000000 | colour);
            Component name = tr("atlas.remains." + place.getString("kind"));
            String far = s.distance(place.getInt("x"), place.getInt("z"));
            // The name gets what is left after the 8-pixel swatch indent, the distance text and a
            // 3-pixel space, and is cut to its first wrapped line.
            int room = PAGE_W - 8 - font.width(far) - 3;
            g.drawString(font, font.split(name, Math.max(10, room)).get(0), x + 8, y,
                    place.getBoolean("dead") ? MUTED : INK, false);
            // distance and bearing, right-aligned
            g.drawString(font, far, x + PAGE_W - font.width(far), y, MUTED, false);
            if (s.mouseX >= x && s.mouseX < x + PAGE_W && s.mouseY >= y - 1 && s.mouseY < y + 9)
                s.hoverPlace = place;
        }
    }

    /** Distance in blocks and a short bearing, or a dot when close by. */
    private String distance(int x, int z) {
        // Measured from the player position stored in the atlas tag, not the live player; under 16
        // blocks only a dot is shown.
        CompoundTag a = data.getCompound("atlas");
        double dx = x - a.getDouble("px"), dz = z - a.getDouble("pz");
        int d = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        return d < 16 ? "•" : d + " " + I18n.get("gui.remains.dirshort." + dir(dx, dz));
    }

    /** Eight compass words, by where the bearing points. */
    private static String dir(double dx, double dz) {
        // atan2(dx, -dz) puts 0 degrees at north (negative z) and 90 at east. For example, dx = 10
        // and dz = -10 give 45, which is "ne"; 350 degrees rounds to index 8, and % 8 wraps it
        // back to "n".
        double a = Math.toDegrees(Math.atan2(dx, -dz));
        if (a < 0) a += 360;
        String[] eight = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};
        return eight[(int) Math.round(a / 45) % 8];
    }

    /** A place's tooltip: its kind, its ruler if it has one, and the distance. */
    private List<Component> placeTip(CompoundTag p) {
        // The gold kind name always comes first and the distance line always last; the ruler line
        // appears only for places that have one, red while alive and grey once dead.
        List<Component> out = new ArrayList<>();
        out.add(tr("atlas.remains." + p.getString("kind")).withStyle(ChatFormatting.GOLD));
        if (p.contains("ruler")) {
            Component who = tr("role.remains." + p.getString("ruler"));
            out.add(p.getBoolean("dead")
                    ? tr("gui.remains.atlas.dead", who).withStyle(ChatFormatting.GRAY)
                    : tr("gui.remains.atlas.alive", who).withStyle(ChatFormatting.RED));
        }
        out.add(far(p.getInt("x"), p.getInt("z")));
        return out;
    }

    /**
     * The tooltip counterpart of distance: the same rounding and 16-block cutoff, but as a
     * translated component with the full direction word.
     */
    private Component far(int x, int z) {
        CompoundTag a = data.getCompound("atlas");
        double dx = x - a.getDouble("px"), dz = z - a.getDouble("pz");
        int d = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        if (d < 16) return tr("gui.remains.atlas.here").withStyle(ChatFormatting.GRAY);
        return tr("gui.remains.atlas.dist", d, tr("gui.remains.dir." + dir(dx, dz)))
                .withStyle(ChatFormatting.GRAY);
    }

    /**
     * The first matching test wins, so the order matters: "elf_dead" is green from the elf test
     * before the "_dead" test is reached, and "barrow_dead" is red from the barrow test. It
     * returns RGB without alpha.
     */
    private static int kindColour(String kind) {
        if (kind.startsWith("barrow") || kind.equals("castle")) return 0xB8342A;
        if (kind.startsWith("tusk") || kind.equals("war_camp") || kind.contains("orc")) return 0x3A3430;
        if (kind.startsWith("elf") || kind.contains("elf")) return 0x3E8A2E;
        if (kind.startsWith("guild") || kind.equals("trading_post") || kind.equals("caravan")) return 0x2E5AA0;
        if (kind.startsWith("ashen")) return 0xE0601A;
        if (kind.startsWith("void")) return 0x9A50D8;
        if (kind.startsWith("bandit")) return 0x7A5030;
        if (kind.contains("hamlet") || kind.equals("village") || kind.equals("lumber_camp") || kind.equals("herder_camp")) return 0xC89A40;
        if (kind.endsWith("_dead") || kind.contains("grave") || kind.contains("cross") || kind.equals("gallows")
                || kind.equals("hanging_tree") || kind.contains("battle") || kind.equals("shipwreck") || kind.equals("camp_human"))
            return 0x6E1E14;
        return 0x5A5A5A;
    }

    /**
     * Paints the atlas texture: noisy parchment, then the map colours of every
     * known chunk around the view centre, two texture pixels per chunk.
     */
    private void paintAtlasTexture() {
        // Without an atlas tag, nothing is painted and texReady keeps its old value.
        if (!data.contains("atlas")) return;
        // A wider square around the page so panning has somewhere to go before the
        // server is asked.
        int shown = 48;
        // (48 * 2 + 1) * 2 = 194 texels: 97 chunks across, the centre chunk plus 48 on each side,
        // at two texels per chunk.
        texSize = (shown * 2 + 1) * 2;
        var img = texImg;
        boolean fresh = img == null;
        // The image is allocated once; later repaints overwrite every pixel, which works because
        // texSize never changes.
        if (fresh) img = new com.mojang.blaze3d.platform.NativeImage(texSize, texSize, false);
        // A fixed seed gives the same parchment grain on every repaint, so applying a new window
        // does not make the background flicker.
        java.util.Random rnd = new java.util.Random(1234);
        for (int y = 0; y < texSize; y++) for (int x = 0; x < texSize; x++) {
            int n = rnd.nextInt(10);
            img.setPixelRGBA(x, y, abgr(220 - n, 206 - n, 172 - n));
        }
        long[] keys = viewKeys;
        int[] cols = viewCols;
        int cx = viewCx, cz = viewCz;
        // Walks the shorter of the two arrays, so a length mismatch drops the extra entries
        // instead of throwing.
        for (int i = 0; i < Math.min(keys.length, cols.length); i++) {
            int x = ChunkPos.getX(keys[i]) - cx + shown;
            int z = ChunkPos.getZ(keys[i]) - cz + shown;
            // Chunk offsets run from 0 to 96 inclusive; chunks outside the square are skipped.
            if (x < 0 || z < 0 || x > shown * 2 || z > shown * 2) continue;
            // Each chunk packs four map colours, one per byte, drawn as a 2x2 block.
            for (int k = 0; k < 4; k++) {
                // Byte k goes to texel (k & 1, k >> 1) of the chunk's 2x2 block: k = 0 top-left, 1
                // top-right, 2 bottom-left, 3 bottom-right.
                int packed = cols[i] >> (k * 8) & 0xFF;
                int rgb = mapRgb(packed);
                // Only a zero colour id makes mapRgb return 0; that texel keeps the parchment
                // painted above it.
                if (rgb != 0) img.setPixelRGBA(x * 2 + (k & 1), z * 2 + (k >> 1), rgb);
            }
        }
        // The first paint registers the texture under ATLAS_TEX; later ones only re-upload the
        // changed image to the same texture object.
        if (fresh) {
            texImg = img;
            texObj = new net.minecraft.client.renderer.texture.DynamicTexture(img);
            Minecraft.getInstance().getTextureManager().register(ATLAS_TEX, texObj);
        } else {
            texObj.upload();
        }
        texReady = true;
    }

    /** Applies an atlas window sent by the server, if the Chronicle is open. */
    public static void atlasView(CompoundTag data) {
        // Ignored unless a Chronicle is the open screen, so a late reply after closing is dropped.
        if (!(Minecraft.getInstance().screen instanceof ChronicleScreen s)) return;
        s.applyView(data);
    }

    /**
     * Replaces the window even while the view is panned, because it moves panDX and panDZ by the
     * same amount the centre moved.
     */
    private void applyView(CompoundTag w) {
        // Shift the pan by the centre's move so the view stays on the same place.
        int newCx = w.getInt("cx"), newCz = w.getInt("cz");
        // Keeps viewCx + panDX fixed; for example, centre 10 with pan 5 looks at chunk 15, and a
        // new centre of 15 makes the pan 0.
        panDX -= newCx - viewCx;
        panDZ -= newCz - viewCz;
        viewCx = newCx;
        viewCz = newCz;
        viewKeys = w.getLongArray("keys");
        viewCols = w.getIntArray("cols");
        paintAtlasTexture();
    }

    /** Bring the view back to the window around the player. */
    private void recentre() {
        // Restores the window from the atlas tag, which is the one around the player, and resumes
        // following.
        if (!data.contains("atlas")) return;
        CompoundTag a = data.getCompound("atlas");
        live = true;
        panDX = panDZ = 0;
        viewCx = a.getInt("cx");
        viewCz = a.getInt("cz");
        viewKeys = a.getLongArray("keys");
        viewCols = a.getIntArray("cols");
        paintAtlasTexture();
    }

    /** Ask the server for the window around the chunk the view was panned to. */
    private void requestPan() {
        // Rounds the fractional pan to the nearest whole chunk before sending it as the requested
        // centre.
        int cx = viewCx + Math.round(panDX), cz = viewCz + Math.round(panDZ);
        PacketDistributor.sendToServer(new RemainsNetwork.AtlasViewRequest(cx, cz));
    }

    /** The colour a packed map byte (colour id and brightness) means, faded
     *  towards the parchment; 0 for no colour. */
    private static int mapRgb(int packed) {
        // The top six bits are the MapColor id and the low two bits the brightness index; id 0
        // means no colour and returns 0.
        int id = packed >> 2 & 0x3F;
        int bright = packed & 3;
        if (id == 0) return 0;
        MapColor c = MapColor.byId(id);
        int mod = MapColor.Brightness.byId(bright).modifier;
        // Each channel is scaled by the brightness modifier out of 255.
        int r = (c.col >> 16 & 0xFF) * mod / 255, g = (c.col >> 8 & 0xFF) * mod / 255, b = (c.col & 0xFF) * mod / 255;
        // fade towards the parchment colour
        r = (r * 2 + 216) / 3; g = (g * 2 + 200) / 3; b = (b * 2 + 160) / 3;
        // The faded channels are two parts map colour to one part parchment; for example, a red of
        // 0 becomes (0 + 216) / 3 = 72.
        return abgr(r, g, b);
    }

    /** NativeImage pixels are ABGR. */
    private static int abgr(int r, int g, int b) {
        // Always sets full alpha, so a painted pixel is never 0 and cannot be mistaken for
        // mapRgb's "no colour" result.
        return 0xFF000000 | (b & 0xFF) << 16 | (g & 0xFF) << 8 | (r & 0xFF);
    }

    /** Draws the atlas map with its places, the story and task marks and the player. */
    private void drawAtlas(GuiGraphics g, int x, int y) {
        // Recording the origin marks the map as drawn this frame; render resets mapX to -1 first,
        // so input handlers only react to a map that is on the open spread.
        mapX = x; mapY = y;
        CompoundTag a = data.getCompound("atlas");
        g.fill(x - 1, y - 1, x + MAP + 1, y + MAP + 1, 0xFF6A5436);
        if (texReady) {
            // The window side in texels: 194, 97 or 48 for zoom 1, 2 or 4, always drawn into the
            // same 124 pixels.
            int win = texSize / zoom;
            int centre = texSize / 2;
            // Where the player stands inside the painted square, in texture
            // pixels from its middle, while the view follows the player.
            float inX = 0, inZ = 0;
            if (live) {
            // Measured from the middle of the centre chunk's two texels; for example, a player at
            // block 16 * viewCx + 8 gives inX = 0. When not live, only the pan moves the window.
            inX = (float) ((a.getDouble("px") / 16 - viewCx) * 2 - 1);
            inZ = (float) ((a.getDouble("pz") / 16 - viewCz) * 2 - 1);
            }
            inX += panDX * 2;
            inZ += panDZ * 2;
            // The window may not leave the square.
            float u0 = Mth.clamp(centre + inX - win / 2f, 0, texSize - win);
            float v0 = Mth.clamp(centre + inZ - win / 2f, 0, texSize - win);
            g.blit(ATLAS_TEX, x, y, MAP, MAP, u0, v0, win, win, texSize, texSize);
            // Screen pixels per texel; for example, 124 / 97 is about 1.28 at zoom 2.
            float scale = (float) MAP / win;
            // World block coordinates to screen coordinates.
            BiFunction<Double, Double, float[]> to = (wx, wz) -> new float[] {
                    x + ((float) ((wx / 16 - viewCx + 48) * 2) - u0) * scale,
                    y + ((float) ((wz / 16 - viewCz + 48) * 2) - v0) * scale};
        // The places first, then the story and task marks, then the player.
        ListTag places = a.getList("places", 10);
        // Places off the visible window are skipped; a ruler's seat gets a larger, gold-framed
        // mark and, once dead, a pale X across it.
        for (int i = 0; i < places.size(); i++) {
            CompoundTag p = places.getCompound(i);
            float[] at = to.apply((double) p.getInt("x"), (double) p.getInt("z"));
            if (at[0] < x || at[1] < y || at[0] >= x + MAP || at[1] >= y + MAP) continue;
            boolean ruler = p.contains("ruler");
            int col = 0xFF000000 | kindColour(p.getString("kind"));
            int mx0 = (int) at[0], my0 = (int) at[1];
            if (ruler) {
                g.fill(mx0 - 4, my0 - 4, mx0 + 5, my0 + 5, 0xFFD8A830);
                g.fill(mx0 - 3, my0 - 3, mx0 + 4, my0 + 4, col);
                if (p.getBoolean("dead"))
                    for (int k = -3; k <= 3; k++) {
                        g.fill(mx0 + k, my0 + k, mx0 + k + 1, my0 + k + 1, 0xFFE8DCC0);
                        g.fill(mx0 + k, my0 - k, mx0 + k + 1, my0 - k + 1, 0xFFE8DCC0);
                    }
            } else {
                g.fill(mx0 - 2, my0 - 2, mx0 + 3, my0 + 3, 0xFF2A1E14);
                g.fill(mx0 - 1, my0 - 1, mx0 + 2, my0 + 2, col);
            }
            // The hover radius matches the mark size, 5 pixels for ruler seats and 3 for other
            // places; a hovered mark overwrites any tooltip set earlier in the loop.
            boolean over = Math.abs(mouseX - at[0]) <= (ruler ? 5 : 3) && Math.abs(mouseY - at[1]) <= (ruler ? 5 : 3);
            if (over || p == hoverPlace) {
                int h = 0xFFFFFFFF;
                g.fill(mx0 - 5, my0 - 5, mx0 + 6, my0 - 4, h);
                g.fill(mx0 - 5, my0 + 5, mx0 + 6, my0 + 6, h);
                g.fill(mx0 - 5, my0 - 5, mx0 - 4, my0 + 6, h);
                g.fill(mx0 + 5, my0 - 5, mx0 + 6, my0 + 6, h);
            }
            if (over) tip = placeTip(p);
        }
        // The story and task marks are drawn even when their targets lie outside the window; mark
        // clamps them to the map's edge.
        if (a.contains("sx")) mark(g, to.apply((double) a.getInt("sx"), (double) a.getInt("sz")),
                x, y, 0xFFB01E14, true, tr("gui.remains.atlas.story"), a.getInt("sx"), a.getInt("sz"));
        if (a.contains("tx")) mark(g, to.apply((double) a.getInt("tx"), (double) a.getInt("tz")),
                x, y, 0xFF2F8A22, false, tr("gui.remains.atlas.task"), a.getInt("tx"), a.getInt("tz"));
        // The player: an arrow pointing along the yaw.
        float[] me = to.apply(a.getDouble("px"), a.getDouble("pz"));
        // The arrow is drawn while its centre is up to 4 pixels outside the map, so it does not
        // vanish abruptly at the edge.
        if (me[0] >= x - 4 && me[0] < x + MAP + 4 && me[1] >= y - 4 && me[1] < y + MAP + 4) {
            double yaw = Math.toRadians(a.getFloat("yaw"));
            // With Minecraft yaw, yaw 0 gives forward (0, 1), pointing to positive z and down the
            // map; the side vector is forward turned a quarter turn.
            double fx = -Math.sin(yaw), fz = Math.cos(yaw); // forward on the map
            double rx = fz, rz = -fx; // perpendicular to forward
            cursor(g, me[0], me[1], fx, fz, rx, rz);
            if (Math.abs(mouseX - me[0]) <= 4 && Math.abs(mouseY - me[1]) <= 4)
                tip = List.of(tr(live ? "gui.remains.atlas.you" : "gui.remains.atlas.you.away").withStyle(ChatFormatting.WHITE));
        }
        } // painted map
        // The north label sits top right whether or not the texture is ready.
        g.drawString(font, "N", x + MAP - 8, y + 2, 0xFF2A1E14, false);
        // shown while the view is panned away from the player
        if (!live) g.drawString(font, I18n.get("gui.remains.atlas.panned"), x + 2, y + 2, 0xFF6E1E14, false);
    }

    /* The player arrow: a dark outline, a light fill, and a dark pixel behind it.
       f is the step forward, r the step to the side. */
    private static void cursor(GuiGraphics g, float cx, float cy, double fx, double fz, double rx, double rz) {
            // Each table row is {steps forward, half width}, so the arrow narrows to a single
            // pixel at its tip, 5 steps ahead; the fill rows sit one step inside the outline, and
            // the lone pixel sits one step behind the centre.
            int ol = 0xFF1A1A1A, fi = 0xFFF4F0E4, pip = 0xFF1A1A1A;
            int[][] outline = {{5,0},{4,1},{3,2},{2,3},{1,3},{0,2},{-1,2},{-2,1}};
            int[][] fill   = {{4,0},{3,1},{2,2},{1,2},{0,1}};
            for (int[] row : outline) cursorRow(g, cx, cy, fx, fz, rx, rz, row[0], row[1], ol);
            for (int[] row : fill)   cursorRow(g, cx, cy, fx, fz, rx, rz, row[0], row[1], fi);
            cursorPixel(g, cx, cy, fx, fz, rx, rz, -1, 0, pip);
    }

    private static void cursorRow(GuiGraphics g, float cx, float cy, double fx, double fz, double rx, double rz,
                                  int f, int hw, int col) {
        // Plots 2 * hw + 1 pixels across the row, centred on the forward axis.
        for (int r = -hw; r <= hw; r++) cursorPixel(g, cx, cy, fx, fz, rx, rz, f, r, col);
    }

    private static void cursorPixel(GuiGraphics g, float cx, float cy, double fx, double fz, double rx, double rz,
                                    int f, int r, int col) {
        // Rotates a forward and side offset into screen space and rounds to the nearest pixel, so
        // the shape turns with the yaw; the drawn result is stepped at most angles.
        int px = Math.round((float) (cx + fx * f + rx * r));
        int py = Math.round((float) (cy + fz * f + rz * r));
        g.fill(px, py, px + 1, py + 1, col);
    }

    /** A story mark (a cross) or a task mark (a square), kept inside the map's
     *  edge, with a tooltip naming it and its distance. */
    private void mark(GuiGraphics g, float[] at, int x, int y, int col, boolean cross, Component what, int wx, int wz) {
        // The clamp keeps the 7-pixel mark wholly inside the map, so an off-window target shows at
        // the border in its direction.
        float cx = Mth.clamp(at[0], x + 3, x + MAP - 4), cy = Mth.clamp(at[1], y + 3, y + MAP - 4);
        int mx = (int) cx, my = (int) cy;
        if (cross) for (int k = -3; k <= 3; k++) {
            g.fill(mx + k, my + k, mx + k + 1, my + k + 2, col);
            g.fill(mx + k, my - k, mx + k + 1, my - k + 2, col);
        }
        else {
            g.fill(mx - 3, my - 3, mx + 4, my - 2, col);
            g.fill(mx - 3, my + 3, mx + 4, my + 4, col);
            g.fill(mx - 3, my - 3, mx - 2, my + 4, col);
            g.fill(mx + 3, my - 3, mx + 4, my + 4, col);
        }
        // The tooltip colours the name with the mark's RGB and adds the distance from far.
        if (Math.abs(mouseX - cx) <= 4 && Math.abs(mouseY - cy) <= 4)
            tip = List.of(what.copy().withColor(col & 0xFFFFFF), far(wx, wz));
    }

    private static net.minecraft.world.item.ItemStack icon(net.minecraft.world.item.Item item) {
        return new net.minecraft.world.item.ItemStack(item);
    }

    /**
     * Counts the parts flagged as found; for example, 2 of 3 makes the journal show "2/3" and
     * hides the missing part's text.
     */
    private static int found(CompoundTag st) {
        ListTag parts = st.getList("parts", 10);
        int n = 0;
        for (int p = 0; p < parts.size(); p++) if (parts.getCompound(p).getBoolean("found")) n++;
        return n;
    }

    /** One story: its act, faction band, title and every part, found or not. */
    private void journal(List<Line> out, CompoundTag st, int act) {
        // The Break uses the story id, which matches the contents Entry's target, so the number in
        // the contents leads to this page.
        String id = st.getString("id");
        ListTag parts = st.getList("parts", 10);
        int found = found(st);
        out.add(new Break(id));
        if (act > 0) centred(out, tr("gui.remains.chronicle.act." + act).withStyle(s -> s.withItalic(true)), MUTED);
        out.add(new Band(factionColour(st.getString("faction"))));

        // Nothing found yet: only where the first part lies.
        if (found == 0) {
            centred(out, tr("gui.remains.chronicle.unread").withStyle(s -> s.withBold(true)), MUTED);
            out.add(new Gap(6));
            text(out, tr("gui.remains.chronicle.unknown").withStyle(s -> s.withItalic(true)), MUTED);
            text(out, tr("book.remains.next." + parts.getCompound(0).getString("where")).withStyle(s -> s.withItalic(true)), GREEN);
            return;
        }

        centred(out, tr(st.getString("title")).withStyle(s -> s.withBold(true)), HEAD);
        if (st.contains("author"))
            centred(out, tr("gui.remains.chronicle.by", st.getString("author")).withStyle(s -> s.withItalic(true)), MUTED);
        centred(out, tr("gui.remains.chronicle.count", found, parts.size()), found == parts.size() ? GREEN : MUTED);
        out.add(new Gap(4));
        // The hint key is built from the path of the id read as a resource location; the hint is
        // shown only if a translation exists.
        String about = "story.remains." + ResourceLocation.parse(id).getPath() + ".hint";
        if (I18n.exists(about)) {
            text(out, tr(about).withStyle(s -> s.withItalic(true)), GREEN);
            out.add(new Gap(6));
        }
        for (int p = 0; p < parts.size(); p++) {
            CompoundTag pt = parts.getCompound(p);
            String where = pt.getString("where");
            if (pt.getBoolean("found")) {
                // Stains go only on the last part's pages, one before its heading and one before
                // each page after the first, seeded from the id's hash plus the page number.
                if (p == parts.size() - 1) out.add(new Stain(id.hashCode()));   // the last part gets stains
                text(out, tr("gui.remains.chronicle.part", roman(p + 1), tr("place.remains." + where))
                        .withStyle(s -> s.withBold(true)), HEAD);
                ListTag pages = pt.getList("pages", 8);
                for (int k = 0; k < pages.size(); k++) {
                    if (p == parts.size() - 1 && k > 0) out.add(new Stain(id.hashCode() + k));
                    text(out, tr(pages.getString(k)), INK);
                    out.add(new Gap(3));
                }
            } else {
                text(out, tr("gui.remains.chronicle.missing", roman(p + 1)).withStyle(s -> s.withBold(true)), MUTED);
                text(out, tr("book.remains.next." + where).withStyle(s -> s.withItalic(true)), GREEN);
            }
            out.add(new Gap(5));
        }
    }

    // ---- drawing --------------------------------------------------------

    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        // super.render runs first; then all per-frame hover, map and hotspot state is cleared
        // before any Line draws and refills it.
        super.render(g, mx, my, pt);
        hot.clear();
        hotTarget.clear();
        mouseX = mx;
        mouseY = my;
        mapX = -1;
        tip = null;
        hoverPlace = null;
        // The book is centred on the screen; mouseClicked repeats this same arithmetic, so both
        // must change together.
        int x0 = (width - W) / 2, y0 = (height - H) / 2;
        // the ribbon stubs, behind the cover
        ribbons(g, x0, y0, mx, my, false);
        // the cover
        g.fill(x0 - 1, y0 - 1, x0 + W + 1, y0 + H + 1, 0xFF120A0E);
        g.fill(x0, y0, x0 + W, y0 + H, 0xFF5C3626);
        g.fill(x0 + 2, y0 + 2, x0 + W - 2, y0 + H - 2, 0xFF48291D);
        corners(g, x0, y0);
        // px0 and px1 are the left and right paper origins; each sheet is 136 by 170 pixels.
        int px0 = x0 + 8, px1 = x0 + W / 2 + 2, py = y0 + 7, pw = PAGE_W + 12, ph = H - 14;
        // Paper, and the shade along each page's spine edge.
        g.fill(px0, py, px0 + pw, py + ph, 0xFFE8DCC0);
        g.fill(px1, py, px1 + pw, py + ph, 0xFFE8DCC0);
        g.fill(px0 + pw - 6, py, px0 + pw, py + ph, 0xFFD6C8A6);
        g.fill(px1, py, px1 + 6, py + ph, 0xFFD6C8A6);
        g.fill(x0 + W / 2 - 2, y0 + 4, x0 + W / 2 + 2, y0 + H - 4, 0xFF2A1612);   // the gutter

        // Text starts 4 pixels into the left sheet and 6 into the right one, clearing the right
        // sheet's 6-pixel spine shade.
        int left = spread * 2;
        draw(g, left, px0 + 4, py + 5, px0, py, pw, ph);
        draw(g, left + 1, px1 + 6, py + 5, px1, py, pw, ph);
        String nl = String.valueOf(left + 1), nr = String.valueOf(left + 2);
        // Page numbers are one-based and only printed for pages that exist, so a missing right
        // page on the last spread gets no number.
        if (left < pages.size()) g.drawString(font, nl, px0 + pw / 2 - font.width(nl) / 2, py + ph - 10, MUTED, false);
        if (left + 1 < pages.size()) g.drawString(font, nr, px1 + pw / 2 - font.width(nr) / 2, py + ph - 10, MUTED, false);
        // The back arrow shows only after the first spread, and the forward arrow only while a
        // further page exists.
        if (spread > 0) arrow(g, px0 + 3, py + ph - 12, false, over(mx, my, px0 + 3, py + ph - 12));
        if (left + 2 < pages.size()) arrow(g, px1 + pw - 17, py + ph - 12, true, over(mx, my, px1 + pw - 17, py + ph - 12));

        // The ribbon tabs lie over the book.
        ribbons(g, x0, y0, mx, my, true);
        // A hovered place in the list shows its tooltip unless the map set one.
        if (hoverPlace != null && tip == null) tip = placeTip(hoverPlace);
        // Drawn last, so the tooltip covers the ribbons and pages.
        if (tip != null) g.renderComponentTooltip(font, tip, mx, my);
    }

    /** How many ribbons hang on the right edge before the rest move to the left one. */
    private static int ribbonMax() {
        // The number of ribbons on the right edge; index seven and up hang on the left, and both
        // ribbons and mouseClicked use this value.
        return Math.max(1, 7);
    }

    /** The ribbons: stubs behind the book, tabs with an icon in front; the hovered
     *  and the open one reach further out. */
    private void ribbons(GuiGraphics g, int x0, int y0, int mx, int my, boolean front) {
        // Called twice per frame: once behind the board for the stubs, once in front for the tabs.
        // The hover state found in the front pass gives the tooltip.
        int y = y0 + 6;
        int max = ribbonMax();
        int hover = -1;
        String here = current();
        for (int i = 0; i < ribbons.size(); i++) {
            Section s = ribbons.get(i);
            // The first `max` hang on the right edge, the rest on the left.
            boolean leftSide = i >= max;
            // Left-side ribbons restart their row count at zero, so the eighth ribbon sits level
            // with the first.
            int row = leftSide ? i - max : i;
            int ry = y + row * (RIBBON_H + RIBBON_GAP);
            int x = leftSide ? x0 + 2 : x0 + W - 2;   // hanging OUTSIDE the board, not resting on it
            // The hit area covers the tab plus its greatest reach, RIBBON_W + 6 = 20 pixels out
            // from the board edge; mouseClicked uses the same test.
            boolean over = leftSide ? mx > x - RIBBON_W - 6 && mx <= x && my >= ry && my < ry + RIBBON_H
                                    : mx >= x && mx < x + RIBBON_W + 6 && my >= ry && my < ry + RIBBON_H;
            if (over) hover = i;
            boolean open = s.id().equals(here);
            // A hovered tab sticks out 5 pixels further and the open section's tab 3, with hover
            // winning.
            int reach = over ? 5 : (open ? 3 : 0);
            // Unknown sections are drawn at half brightness and later get a dark overlay on top of
            // the icon as well.
            int colour = s.known() ? s.colour() : darker(s.colour());
            if (!front) {
                // The coloured stub where each one joins the binding.
                if (leftSide) g.fill(x, ry, x + 6, ry + RIBBON_H, colour);
                else g.fill(x - 6, ry, x, ry + RIBBON_H, colour);
            } else {
                // The tab grows outward from the board edge on either side; xa and xb order the
                // two ends so the fills always get a left and right in order.
                int x1 = leftSide ? x - (RIBBON_W + reach) : x + RIBBON_W + reach;
                int xa = Math.min(x, x1), xb = Math.max(x, x1);
                g.fill(xa, ry, xb, ry + RIBBON_H, colour);   // the tab, hanging free of the board
                g.fill(xa, ry, xb, ry + 1, 0x40FFFFFF);   // a sheen along the top
                g.fill(xa, ry + RIBBON_H - 1, xb, ry + RIBBON_H, 0x50000000); // and a shade along the foot
                if (leftSide) g.fill(xa, ry + 1, xa + 1, ry + RIBBON_H - 1, 0x30000000);
                else g.fill(xb - 1, ry + 1, xb, ry + RIBBON_H - 1, 0x30000000);
                // The section's icon, out on the tab.
                g.pose().pushPose();
                // On the left side the icon is moved further left as the tab reaches out, so it
                // stays on the tab.
                g.pose().translate(leftSide ? (float) (x - 13 - reach) : x + 1 + reach, ry + 4, 0);
                g.pose().scale(0.75f, 0.75f, 1f);
                g.renderItem(s.icon(), 0, 0);
                g.pose().popPose();
                if (!s.known()) g.fill(xa, ry, xb, ry + RIBBON_H, 0x66000000);
            }
        }
        if (front && hover >= 0) g.renderTooltip(font, ribbons.get(hover).title(), mx, my);
    }

    /** The section whose start is the last one at or before the open spread. */
    private String current() {
        // Chooses, among ribbon sections whose start spread is at or before the open one, the one
        // with the greatest start page; before any of them, for example on the title spread, it
        // falls back to "contents".
        String best = "contents";
        int bestStart = -1;
        for (Section s : ribbons) {
            Integer start = starts.get(s.id());
            if (start != null && start / 2 <= spread && start > bestStart) { best = s.id(); bestStart = start; }
        }
        return best;
    }

    /**
     * Halves each channel and forces full alpha; for example, 0xFF4A1A3A becomes 0xFF250D1D.
     */
    private static int darker(int argb) {
        int r = (argb >> 16 & 255) / 2, gr = (argb >> 8 & 255) / 2, b = (argb & 255) / 2;
        return 0xFF000000 | r << 16 | gr << 8 | b;
    }

    /** The book's corner pieces, so it reads as bound rather than floating. */
    private static void corners(GuiGraphics g, int x0, int y0) {
        // Each corner is a right triangle of side 7, mirrored by the two bits of the corner index;
        // fx flips it to the right edge and fy to the bottom.
        int s = 7;
        for (int corner = 0; corner < 4; corner++) {
            boolean fx = (corner & 1) != 0, fy = (corner & 2) != 0;
            for (int v = 0; v < s; v++) for (int u = 0; u < s - v; u++) {
                int x = fx ? x0 + W - 1 - u : x0 + u;
                int y = fy ? y0 + H - 1 - v : y0 + v;
                // The hypotenuse is darkest, the outer edges on the top and left sides are light,
                // the other edges and the row inside the hypotenuse are mid grey, and the rest is
                // lighter grey.
                int c = (u + v == s - 1) ? 0xFF2E2C34
                        : (u == 0 && !fx || v == 0 && !fy) ? 0xFFDADAE2
                        : (u == 0 || v == 0 || u + v == s - 2) ? 0xFF6C6C76 : 0xFFA4A4AC;
                g.fill(x, y, x + 1, y + 1, c);
            }
            // a rivet near each corner
            int rx = fx ? x0 + W - 3 : x0 + 2, ry = fy ? y0 + H - 3 : y0 + 2;
            g.fill(rx, ry, rx + 1, ry + 1, 0xFF2E2C34);
        }
    }

    /**
     * Out-of-range pages, such as the right page of the last spread, draw nothing; stains go down
     * in a first pass so the text is drawn over them.
     */
    private void draw(GuiGraphics g, int page, int x, int y, int px, int py, int pw, int ph) {
        if (page < 0 || page >= pages.size()) return;
        for (Line l : pages.get(page)) {
            if (l instanceof Stain st) {
                // Placed from the seed and the page, so it stays put between frames.
                int seed = st.seed() * 31 + page;
                // floorMod keeps a negative hash on the page. With pw = 136, x falls between px +
                // 8 and px + 87, so the 48-pixel splat ends before the sheet's edge.
                int sx = px + 8 + Math.floorMod(seed, Math.max(1, pw - 56));
                // With ph = 170, y falls between py + 10 and py + 103, keeping the splat above the
                // page number.
                int sy = py + 10 + Math.floorMod(seed >> 5, Math.max(1, ph - 76));
                // Higher bits of the same seed choose one of the three splat textures, so a stain
                // keeps its image from frame to frame.
                g.blit(SPLAT[Math.floorMod(seed >> 9, SPLAT.length)], sx, sy, 0, 0, 48, 48, 48, 48);
            }
        }
        // Lines stack by their reported heights; a Break or Stain adds 0.
        for (Line l : pages.get(page)) { l.draw(this, g, x, y); y += l.height(); }
    }

    /**
     * The glyph is centred in the same 16 by 11 box that over() tests, and is highlighted while
     * hovered.
     */
    private void arrow(GuiGraphics g, int x, int y, boolean right, boolean hover) {
        String a = right ? "▶" : "◀";
        g.drawString(font, a, x + (16 - font.width(a)) / 2, y + 1, hover ? HEAD : MUTED, false);
    }

    /**
     * A 16 by 11 hit box; mouseClicked tests the arrow boxes even when the arrow is not drawn, and
     * go then ignores a turn that changes nothing.
     */
    private static boolean over(int mx, int my, int x, int y) {
        return mx >= x && mx < x + 16 && my >= y && my < y + 11;
    }

    /**
     * Only the translucent dim is drawn behind the book, with no blurred world background.
     */
    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        renderTransparentBackground(g);
    }

    /**
     * Relative turn; go clamps it, so turning past either end does nothing.
     */
    private void turn(int by) { go(spread + by); }

    /**
     * The page-turn sound plays only when the spread actually changes.
     */
    private void go(int target) {
        int next = Mth.clamp(target, 0, Math.max(0, (pages.size() - 1) / 2));
        if (next == spread) return;
        spread = next;
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0F));
    }

    /**
     * An id with no section in starts is ignored.
     */
    private void jump(String section) {
        Integer page = starts.get(section);
        if (page != null) go(page / 2);
    }

    /**
     * Order of precedence: a right-click on the map, then the ribbons, then the contents entries,
     * then the arrows; the first hit consumes the click. Every test uses the positions from the
     * last render.
     */
    @Override public boolean mouseClicked(double mxd, double myd, int button) {
        int x0 = (width - W) / 2, y0 = (height - H) / 2;
        int px0 = x0 + 8, px1 = x0 + W / 2 + 2, py = y0 + 7, pw = PAGE_W + 12, ph = H - 14;
        int mx = (int) mxd, my = (int) myd;
        // Right-click on the map re-centres on the player; left-clicks on the map fall through to
        // the other tests.
        if (button == 1 && mapX >= 0 && mx >= mapX && mx < mapX + MAP && my >= mapY && my < mapY + MAP) {
            recentre(); // right-click on the map returns to the player
            return true;
        }
        int max = ribbonMax();
        for (int i = 0; i < ribbons.size(); i++) {
            boolean leftSide = i >= max;
            int row = leftSide ? i - max : i;
            int ry = y0 + 6 + row * (RIBBON_H + RIBBON_GAP), rx = leftSide ? x0 + 2 : x0 + W - 2;
            boolean hit = leftSide ? mx > rx - RIBBON_W - 6 && mx <= rx : mx >= rx && mx < rx + RIBBON_W + 6;
            if (hit && my >= ry && my < ry + RIBBON_H) { jump(ribbons.get(i).id()); return true; }
        }
        // Index i in hot matches index i in hotTarget, because both were appended together in
        // Entry.draw.
        for (int i = 0; i < hot.size(); i++) {
            int[] r = hot.get(i);
            if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) {
                jump(hotTarget.get(i));
                return true;
            }
        }
        if (over(mx, my, px0 + 3, py + ph - 12)) { turn(-1); return true; }
        if (over(mx, my, px1 + pw - 17, py + ph - 12)) { turn(1); return true; }
        return super.mouseClicked(mxd, myd, button);
    }

    @Override public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        if (mapX >= 0 && mx >= mapX && mx < mapX + MAP && my >= mapY && my < mapY + MAP) {
            // Over the map the wheel zooms; elsewhere it turns pages.
            int was = zoom;
            // Wheel up doubles the zoom up to 4 and wheel down halves it down to 1; the sound
            // plays only if the level changed.
            zoom = dy > 0 ? Math.min(4, zoom * 2) : Math.max(1, zoom / 2);
            if (zoom != was) Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 1.4F, 0.4F));
            return true;
        }
        // Away from the map, wheel up turns back a spread and wheel down forward; the event is
        // always consumed.
        turn(dy > 0 ? -1 : 1);
        return true;
    }

    /** Drag to look around: only beginning on the map, kept until the button lets go,
     *  so sliding off the map mid-drag does not drop it. */
    @Override public boolean mouseDragged(double mxd, double myd, int button, double dx, double dy) {
        int mx = (int) mxd, my = (int) myd;
        // A drag begins only on the map's last-frame rectangle, and dragging then keeps it going
        // wherever the cursor moves.
        if (button == 0 && (dragging || mapX >= 0 && mx >= mapX && mx < mapX + MAP && my >= mapY && my < mapY + MAP)) {
            dragging = true;
            live = false; // the view no longer follows the player
            // The content follows the cursor.
            float win = (float) texSize / zoom;
            float scale = (float) MAP / win;
            // Screen pixels become texels by dividing by scale, and chunks by halving again; for
            // example, at zoom 2 a 10-pixel drag moves about 3.9 chunks. The subtraction makes the
            // content follow the cursor.
            panDX -= (float) (dx / scale) / 2f;
            panDZ -= (float) (dy / scale) / 2f;
            return true;
        }
        return super.mouseDragged(mxd, myd, button, dx, dy);
    }

    @Override public boolean mouseReleased(double mxd, double myd, int button) {
        // Ask the server for the new window once the drag ends.
        if (dragging && button == 0) {
            dragging = false;
            // One request per drag; the reply comes back through atlasView.
            requestPan();
            return true;
        }
        return super.mouseReleased(mxd, myd, button);
    }

    /**
     * Releases the registered atlas texture and drops the image references; a later init repaints
     * and registers a fresh one.
     */
    @Override public void removed() {
        super.removed();
        if (texReady) Minecraft.getInstance().getTextureManager().release(ATLAS_TEX);
        texReady = false;
        texObj = null;
        texImg = null;
    }

    /**
     * Arrow keys and page keys turn one spread, and Home returns to the first spread.
     */
    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (key == 262 || key == 267) { turn(1); return true; }   // right / page down
        if (key == 263 || key == 266) { turn(-1); return true; }  // left / page up
        if (key == 268) { go(0); return true; }                   // home -> first spread
        return super.keyPressed(key, scan, mods);
    }

    /**
     * The game keeps running while the book is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}

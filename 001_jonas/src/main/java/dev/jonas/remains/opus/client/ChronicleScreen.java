/*
 * Shows a compound tag as a two-page book that can be turned page by page. Each time the screen is
 * initialised it works out the book's size. It then has build() and the chapter methods produce
 * one flat list of Line records, and flows that list onto Page objects, with Break, Keep, Spread,
 * Anchor and AtlasSpread acting as layout markers. The flow also stores each chapter's first page
 * in starts. Rendering draws the current spread, and while drawing, the interactive lines add
 * their hitboxes to hot and hotTarget, so a click is matched against what the last frame drew. The
 * chart is an image painted from chunk keys and packed map colours. It is repainted whenever a new
 * view arrives through atlasView, and the pan and zoom fields are shared between drawAtlas and the
 * mouse handlers.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.client.Gui;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.opus.chronicle.Atlas;
import dev.jonas.remains.opus.chronicle.Milestones;
import dev.jonas.remains.opus.client.maps.MapLink;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.SocialItems;
import dev.jonas.skarrn.bestiary.Bestiary;
import dev.jonas.skarrn.bestiary.BestiaryEntry;
import dev.jonas.skarrn.client.BestiaryScreens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_1074;
import net.minecraft.class_10799;
import net.minecraft.class_1109;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3620;
import net.minecraft.class_3730;
import net.minecraft.class_407;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_490;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_746;
import net.minecraft.class_9848;

/**
 * The Chronicle: an open book laid out page by page from a data tag, with
 * chapter ribbons on the binding and a two-page atlas spread.
 */
public class ChronicleScreen extends class_437 {

  /**
   * Ids under which paintBinding registers its generated images. An id is released before it is
   * registered again at a new size, and released once more when the screen closes.
   */
  private static final class_2960 PAPER_TEX = class_2960.method_60655("remains", "chronicle_paper");
  private static final class_2960 LEATHER_TEX = class_2960.method_60655("remains", "chronicle_leather");

  // ink colours on the cream paper
  static final int INK = 3877406;
  /**
   * Like INK, these are RGB values with no alpha byte: some callers OR in 0xFF000000, others pass
   * the value as it is.
   */
  static final int HEAD = 7216660;
  static final int MUTED = 9074264;
  static final int GREEN = 3107618;
  static final int GOLD = 10120722;
  /**
   * Unlike the values above, this one is a negative int, so its top byte is already set and it is
   * used directly for rules and the dashes beside folios.
   */
  static final int RULE = -4939652;

  // book layout, in gui pixels
  private static final int RIBBON_W = 14, RIBBON_H = 20, RIBBON_GAP = 3;
  /**
   * Space kept for the running head and the folio: th is the page height minus both, and page()
   * starts placing lines at py + HEAD_H.
   */
  private static final int HEAD_H = 17, FOOT_H = 15;
  /**
   * Horizontal margins: OUTER on the outer side of a page, INNER toward the spine. tw is pw minus
   * both.
   */
  private static final int OUTER = 10, INNER = 12;

  /**
   * The whole chronicle tag. The build methods read it, and the layout also changes it: the "jump"
   * key is removed once it has been used, so a later re-layout does not jump again.
   */
  private final class_2487 data;
  /**
   * Book size and top-left corner in gui pixels, recomputed in method_25426 from the screen size.
   */
  private int bw, bh, x0, y0;
  /**
   * Page width and height, the x of the left and right pages, and the y of the page tops.
   * paintBinding sizes its paper from these.
   */
  private int pw, ph, lx, rx, py;
  /**
   * Text column width and usable page height. They are package-visible because the Line records
   * read them through the screen they are given.
   */
  int tw, th;

  /**
   * Filled by the flow in method_25426 and cleared before each new layout; the index into this
   * list is the 0-based page number.
   */
  private final List<Page> pages = new ArrayList<>();
  /**
   * Chapter ids and Anchor ids mapped to 0-based page indexes; Entry prints value + 1, and act
   * turns a value into a spread with / 2.
   */
  private final Map<String, Integer> starts = new HashMap<>();
  /**
   * Sections in the order open() was called. A ribbon's index decides whether it sits on the right
   * or left edge and which digit key jumps to it.
   */
  private final List<Section> ribbons = new ArrayList<>();
  // hitboxes from the last draw, for clicks
  private final List<int[]> hot = new ArrayList<>();
  private final List<String> hotTarget = new ArrayList<>();
  /**
   * 0-based spread index; the left page is spread * 2 and the right page spread * 2 + 1.
   */
  private int spread;
  /**
   * Set after the first layout, so the automatic jump to the "next" chapter happens only once and
   * not on every resize.
   */
  private boolean opened;
  /**
   * Mouse position from the latest render, kept so lines can test for hover while they draw.
   */
  int mouseX, mouseY;
  /**
   * The hover tooltip for this frame. It is reset to null at the start of render, the last hovered
   * item that sets it wins, and it is drawn after everything else.
   */
  @Nullable List<class_2561> tip;

  /**
   * covered marks the right half of the atlas spread; page() returns at once for such a page,
   * because the map has already been drawn over it.
   */
  private record Page (List<Line> lines, String section, boolean covered) { }

  /**
   * numeral is taken from NUMERALS by the order in which part() registered the section.
   */
  private record Section (String id, class_2561 title, int colour, class_1799 icon, String numeral) { }

  /** A line the chronicle knows how to draw and how to measure. */
  interface Line {
    /**
     * The vertical advance used both when flowing lines onto pages and when stacking them in
     * page().
     */
    int height();
    void draw(ChronicleScreen s, class_332 g, int x, int y);
  }

  // the atlas page: one image, painted when the chart arrives, blitted each frame
  private static final class_2960 ATLAS_TEX = class_2960.method_60655("remains", "chronicle_atlas");
  /**
   * Side of the chart grid in texels before the second doubling: 2 * (2 * 48 + 1) = 194. The
   * registered image is twice that, 388.
   */
  private int texSize;
  /**
   * Until the first paint, drawAtlas draws only the frame. It is set false again on close.
   */
  private boolean texReady;
  private class_1043 texObj;
  /**
   * Kept so that a repaint writes into the same image and only has to upload it, instead of
   * registering a new texture.
   */
  private @Nullable class_1011 texImg;

  // the chart view; the wheel zooms, dragging pans
  private int zoom = 2;
  /**
   * -1 means no full map was drawn this frame. render resets it, and drawAtlas sets it only for
   * the full map, so overMap is false on every other spread.
   */
  private int mapX = -1, mapY, mapW, mapH;
  /**
   * Chunk coordinates at the centre of the painted chart; the grid covers 48 chunks on each side
   * of them.
   */
  private int viewCx, viewCz;
  /**
   * Parallel with viewCols: packed chunk positions and, for each one, four packed map colours.
   */
  private long[] viewKeys = new long[0];
  private int[] viewCols = new int[0];
  /**
   * True while the map follows the player. Dragging or clicking a place sets it false, and
   * recentre sets it true again.
   */
  private boolean live = true;
  /**
   * How far, in chunks, the shown centre sits from viewCx/viewCz. drawAtlas multiplies it by 2 to
   * get texels.
   */
  private float panDX, panDZ;
  /**
   * Time of the last pan request, used to limit drag requests to one every 150 ms.
   */
  private long panAsked;
  private boolean dragging;

  /**
   * Size of the current paper texture, compared in paintBinding to decide whether to paint again.
   */
  private int paperW, paperH;
  private int leatherW, leatherH;
  private @Nullable class_1043 paperObj;
  private @Nullable class_1043 leatherObj;

  /**
   * Replaces whatever screen is open with a new chronicle built on this tag.
   */
  public static void open (class_2487 data) {
    class_310.method_1551().method_1507(new ChronicleScreen(data));
  }

  public ChronicleScreen (class_2487 data) {
    super(class_2561.method_43471("item.remains.chronicle"));
    this.data = data;
  }

  /**
   * indent 0 is a plain line, a negative indent is the first line of a bullet, and a positive
   * indent is a continuation line of a bullet.
   */
  private record Text (class_5481 text, int colour, boolean centred, int indent) implements Line {
    Text (class_5481 text, int colour, boolean centred) {
      this(text, colour, centred, 0);
    }
    @Override public int height () { return 10; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      // Centred: (tw - width) / 2, so tw 150 with text width 90 gives 30. Otherwise Math.abs means
      // -8 and 8 both indent by 8, which lines continuation lines up under the first line's text.
      int dx = centred ? (s.tw - font.method_30880(text)) / 2 : Math.abs(indent);
      // a negative indent is the first line of a bullet: it gets the mark
      if (indent < 0) bulletMark(g, x + 1, y + 3, colour);
      Gui.drawString(g, font, text, x + dx, y, colour, false);
    }
  }

  /** A small cross, drawn rather than typed. */
  private static void bulletMark (class_332 g, int x, int y, int colour) {
    // The alpha byte is forced so a plain RGB colour shows. The two fills make a 3-pixel plus sign
    // centred on (x + 1, y + 1).
    int c = 0xFF000000 | colour;
    g.method_25294(x + 1, y, x + 2, y + 3, c);
    g.method_25294(x, y + 1, x + 3, y + 2, c);
  }

  /**
   * Draws nothing; its height alone spaces the lines. The flow drops a Gap that would fall at the
   * top of a new page.
   */
  private record Gap (int height) implements Line {
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) { }
  }

  /** Forces a page turn; a section name also starts a new chapter on a left page. */
  private record Break (@Nullable String section) implements Line {
    /**
     * Zero height: the flow loop handles a Break and continues, so a Break is never placed on a
     * page.
     */
    @Override public int height () { return 0; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) { }
  }

  private record ChapterHead (Section sec) implements Line {
    @Override public int height () { return 27; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      // Icon centre 9 pixels in from the corner. The darker disc is one pixel wider than the
      // coloured one, which makes a rim, and the 16-pixel icon is drawn at cx - 8 so it is centred
      // on the disc.
      int cx = x + 9, cy = y + 9;
      disc(g, cx, cy, 9, 0xFF000000 | darker(sec.colour()));
      disc(g, cx, cy, 8, 0xFF000000 | sec.colour());
      g.method_51427(sec.icon(), cx - 8, cy - 8);
      g.method_51448().pushMatrix();
      // After this translate and the 0.75 scale, the chapter numeral is drawn at 0, 0 in the
      // scaled space.
      g.method_51448().translate(x + 22, y + 1);
      g.method_51448().scale(0.75F, 0.75F);
      Gui.drawString(g, font, class_1074.method_4662("gui.remains.chronicle.chapter", sec.numeral()), 0, 0,
        0xFF000000 | sec.colour(), false);
      g.method_51448().popMatrix();
      Gui.drawString(g, font, sec.title().method_27661().method_27694(st -> st.method_10982(true)), x + 22, y + 9,
        HEAD, false);
      // Two rules across the whole text width, one dark and one in the section colour, close off
      // the 27-pixel head.
      g.method_25294(x, y + 21, x + s.tw, y + 22, -10861002);
      g.method_25294(x, y + 23, x + s.tw, y + 24, 0xFF000000 | sec.colour());
    }
  }

  private record Sub (class_2561 text) implements Line {
    @Override public int height () { return 13; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      class_2561 c = text.method_27661().method_27694(st -> st.method_10982(true));
      // w is capped at tw. The rule is drawn only when at least 6 pixels remain, starting 4 pixels
      // after the text and running to the column's edge.
      int w = Math.min(font.method_27525(c), s.tw);
      Gui.drawString(g, font, c, x, y + 1, HEAD, false);
      if (w + 6 < s.tw) g.method_25294(x + w + 4, y + 5, x + s.tw, y + 6, RULE);
    }
  }

  /** A contents line: numeral, title, dotted leader and page number. */
  private record Entry (Section sec) implements Line {
    @Override public int height () { return 15; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      // The page number is read at draw time, after the flow has filled starts. A missing id
      // leaves the number blank, and the leader then runs up to 3 pixels before the right edge.
      Integer page = s.starts.get(sec.id());
      String n = page == null ? "" : String.valueOf(page + 1);
      // The hover area is the same 13-pixel-high box that is added to hot below, so underlining
      // matches what a click hits.
      boolean over = s.mouseX >= x && s.mouseX < x + s.tw && s.mouseY >= y && s.mouseY < y + 13;
      g.method_51448().pushMatrix();
      g.method_51448().translate(x, y + 1);
      g.method_51448().scale(0.75F, 0.75F);
      g.method_51427(sec.icon(), 0, 0);
      g.method_51448().popMatrix();
      String numeral = sec.numeral();
      Gui.drawString(g, font, numeral, x + 15, y + 3, 0xFF000000 | sec.colour(), false);
      // The title column starts at a fixed offset measured from "VIII", so titles line up whatever
      // numeral comes before them.
      int tx = x + 15 + font.method_1727("VIII") + 5;
      class_2561 label = sec.title().method_27661().method_27694(st -> st.method_10982(true).method_30938(over));
      Gui.drawString(g, font, label, tx, y + 3, HEAD, false);
      int from = tx + font.method_27525(label) + 3;
      int to = x + s.tw - font.method_1727(n) - 3;
      // Leader dots every 3 pixels, from 3 pixels after the title to 3 pixels before the page
      // number. If the title is long enough, from >= to and no dots are drawn.
      for (int dx = from; dx < to; dx += 3) g.method_25294(dx, y + 10, dx + 1, y + 11, -6255510);
      Gui.drawString(g, font, n, x + s.tw - font.method_1727(n), y + 3, MUTED, false);
      // Clicking the entry goes through act's default branch, which looks the section id up in
      // starts and turns to its spread.
      s.hot.add(new int[] { x, y, s.tw, 13 });
      s.hotTarget.add(sec.id());
    }
  }

  private record Link (class_2561 text, String target, int colour) implements Line {
    @Override public int height () { return 11; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      // Right-aligned on the column. The hover test and the hitbox reach 2 pixels beyond the text
      // on each side and 1 pixel above it.
      int w = font.method_27525(text);
      boolean over = s.mouseX >= x + s.tw - w - 2 && s.mouseX < x + s.tw + 2 && s.mouseY >= y - 1
        && s.mouseY < y + 10;
      Gui.drawString(g, font, text.method_27661().method_27694(st -> st.method_30938(over)), x + s.tw - w, y,
        0xFF000000 | colour, false);
      s.hot.add(new int[] { x + s.tw - w - 2, y - 1, w + 4, 11 });
      s.hotTarget.add(target);
    }
  }

  private record Bar (class_2561 label, int value, int target) implements Line {
    @Override public int height () { return 21; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      // Done means value >= target. The count shown is capped at the target, so 412 against 300
      // reads "300/300", and the fill fraction is clamped to 0..1.
      boolean done = value >= target;
      String l = clip(font, label.getString(), s.tw - 12);
      if (done) tick(g, x, y + 1, GREEN);
      Gui.drawString(g, font, l, x + (done ? 10 : 0), y, done ? GREEN : INK, false);
      String n = Math.min(value, target) + "/" + target;
      int nw = font.method_1727(n);
      // Width is always reserved for at least "300/300", so bars with short counts end at the same
      // x and line up down the page.
      int bw = s.tw - Math.max(nw, font.method_1727("300/300")) - 4;
      Gui.drawString(g, font, n, x + s.tw - nw, y + 10, done ? GREEN : MUTED, false);
      meter(g, x, y + 11, bw, class_3532.method_15363((float) value / target, 0.0F, 1.0F),
        done ? -11555270 : -7443910);
    }
  }

  /**
   * A check mark built from five small fills, rising from lower left to upper right.
   */
  private static void tick (class_332 g, int x, int y, int colour) {
    int c = 0xFF000000 | colour;
    g.method_25294(x, y + 3, x + 2, y + 5, c);
    g.method_25294(x + 2, y + 5, x + 3, y + 7, c);
    g.method_25294(x + 3, y + 3, x + 4, y + 6, c);
    g.method_25294(x + 4, y + 1, x + 5, y + 4, c);
    g.method_25294(x + 5, y, x + 6, y + 2, c);
  }

  /**
   * Frame, inner face and a one-pixel highlight row. The fill width is round((w - 2) * part), so w
   * 100 at part 0.5 fills 49 pixels, and a fill of zero draws nothing.
   */
  private static void meter (class_332 g, int x, int y, int w, float part, int fill) {
    g.method_25294(x, y, x + w, y + 6, -10861002);
    g.method_25294(x + 1, y + 1, x + w - 1, y + 5, -3293800);
    g.method_25294(x + 1, y + 1, x + w - 1, y + 2, -4609920);
    int fw = Math.round((w - 2) * part);
    if (fw > 0) {
      g.method_25294(x + 1, y + 1, x + 1 + fw, y + 5, fill);
      g.method_25294(x + 1, y + 1, x + 1 + fw, y + 2, 1090519039);
    }
  }

  /** Keeps the following block together: turns the page if it would not fit. */
  private record Keep (int need) implements Line {
    /**
     * The flow only reads need and continues, so a Keep is never placed on a page.
     */
    @Override public int height () { return 0; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) { }
  }

  /** Starts the following lines on a fresh spread. */
  private record Spread () implements Line {
    /**
     * The flow closes the open page and adds a flourish page if needed, so the lines after it
     * begin on a left page.
     */
    @Override public int height () { return 0; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) { }
  }

  /** An invisible mark: records the page it lands on under an id, for links. */
  private record Anchor (String id) implements Line {
    /**
     * Records pages.size(), which is the index the page now being filled will get, so the id
     * points at the page holding the next line.
     */
    @Override public int height () { return 0; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) { }
  }

  /**
   * The name is clipped to leave the right-hand text plus 8 pixels. An empty target still adds a
   * hitbox, but act finds nothing in starts for it, so a click does nothing.
   */
  private record Row (class_2561 name, class_2561 right, int rightColour, String target, boolean dim) implements Line {
    @Override public int height () { return 12; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      boolean over = s.mouseX >= x && s.mouseX < x + s.tw && s.mouseY >= y - 1 && s.mouseY < y + 10;
      int rw = font.method_27525(right);
      String n = clip(font, name.getString(), s.tw - rw - 8);
      Gui.drawString(g, font, class_2561.method_43470(n).method_27694(st -> st.method_30938(over)), x, y,
        dim ? MUTED : INK, false);
      Gui.drawString(g, font, right, x + s.tw - rw, y, rightColour, false);
      s.hot.add(new int[] { x, y - 1, s.tw, 11 });
      s.hotTarget.add(target);
    }
  }

  /** One rung of a people's standing ladder. */
  private record Rung (class_2561 tier, int colour, List<class_5481> what, boolean reached, boolean here)
      implements Line {
    /**
     * 11 for the tier line, 10 for each description line and 3 below; a rung with two description
     * lines is 34 high.
     */
    @Override public int height () { return 11 + what.size() * 10 + 3; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      // A bar in the tier colour, just left of the text, marks the rung the people stand on now.
      if (here) g.method_25294(x - 4, y - 1, x - 2, y + height() - 4, 0xFF000000 | colour);
      if (reached) tick(g, x, y + 1, GREEN);
      Gui.drawString(g, font, tier.method_27661().method_27694(st -> st.method_10982(true)), x + 10, y,
        reached ? colour : MUTED, false);
      for (int i = 0; i < what.size(); i++)
        Gui.drawString(g, font, what.get(i), x + 10, y + 11 + i * 10, reached ? INK : MUTED, false);
    }
  }

  /** A framed creature: the live model if known, a shadow with a '?' if not. */
  private record Creature (@Nullable class_1299<?> type, boolean seen, int height) implements Line {
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      // The frame is 6 pixels shorter than the line, which leaves space below it.
      int h = height - 6;
      g.method_25294(x, y, x + s.tw, y + h, 570425344);
      g.method_73198(x, y, s.tw, h, -4609921);
      class_1309 e = type != null ? s.creature(type) : null;
      // A creature that exists but has not been seen is posed facing the frame's centre, with a
      // large '?' over it. Only a seen creature follows the mouse.
      if (e != null && !seen) {
        draw(s, g, x, y, h, e, x + s.tw / 2, y + h / 2, 0.12F, 0.09F, 0.07F);
        g.method_51448().pushMatrix();
        g.method_51448().translate(x + s.tw / 2.0F, y + h / 2.0F);
        g.method_51448().scale(3.0F, 3.0F);
        Gui.drawString(g, font, "?", -font.method_1727("?") / 2, -4, 15260864, false);
        g.method_51448().popMatrix();
        return;
      }
      // No entity, either because there is no type or because creating it failed: only a muted '?'
      // is drawn.
      if (e == null) {
        g.method_51448().pushMatrix();
        g.method_51448().translate(x + s.tw / 2.0F, y + h / 2.0F);
        g.method_51448().scale(3.0F, 3.0F);
        Gui.drawString(g, font, "?", -font.method_1727("?") / 2, -4, MUTED, false);
        g.method_51448().popMatrix();
        return;
      }
      draw(s, g, x, y, h, e, s.mouseX, s.mouseY, 1.0F, 1.0F, 1.0F);
    }

    /** The vanilla inventory paperdoll, scaled to fit the frame. */
    private static void draw (ChronicleScreen s, class_332 g, int x, int y, int h, class_1309 e, int lookX,
                              int lookY, float r, float gr, float b) {
      // The larger the body, the smaller the scale. Height is fitted to h - 10 and width to tw -
      // 16 against 1.6 times the body width, with 0.3 as a floor on each divisor. For a body 1.8
      // by 0.6 with h 100 and tw 160, this gives min(90 / 1.8, 144 / 0.96) = 50.
      float fit = Math.min((h - 10) / Math.max(0.3F, e.method_17682()),
        (s.tw - 16) / Math.max(0.3F, e.method_17681() * 1.6F));
      // Clamped to 4..60, so tiny bodies are not blown up without limit and large ones stay
      // visible.
      int scale = Math.max(4, Math.min(60, (int) fit));
      class_490.method_2486(g, x + 1, y + 1, x + s.tw - 1, y + h - 1, scale, 0.0625F, lookX, lookY, e);
    }
  }

  // the posed entities, one per type for the whole book
  private final Map<class_1299<?>, class_1309> creatures = new HashMap<>();
  /**
   * Indent for bullets: text is wrapped to tw - BULLET, and each line is shifted by this amount.
   */
  private static final int BULLET = 8;

  @Nullable class_1309 creature (class_1299<?> type) {
    // There is no level to create entities in, so nothing is drawn.
    if (class_310.method_1551().field_1687 == null) return null;
    return creatures.computeIfAbsent(type, t -> {
      try {
        class_1297 entity = t.method_5883(class_310.method_1551().field_1687, class_3730.field_16471);
        // Only living entities can be posed; anything else maps to null, and so does any throwable
        // thrown during creation.
        return entity instanceof class_1309 l ? l : null;
      } catch (Throwable err) {
        return null;
      }
    });
  }

  private record Flourish (int height) implements Line {
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      // The ornament's reach is a third of the column width, but never more than 40 pixels, so it
      // stays small on wide pages.
      flourish(g, x + s.tw / 2, y + height / 2, Math.min(40, s.tw / 3));
    }
  }

  static void flourish (class_332 g, int cx, int cy, int reach) {
    // Two rule arms that leave a 5-pixel gap each side of the centre, each ending in a 3-pixel
    // upright tick.
    g.method_25294(cx - reach, cy, cx - 5, cy + 1, RULE);
    g.method_25294(cx + 5, cy, cx + reach, cy + 1, RULE);
    g.method_25294(cx - reach, cy - 1, cx - reach + 1, cy + 2, RULE);
    g.method_25294(cx + reach - 1, cy - 1, cx + reach, cy + 2, RULE);
    for (int k = -3; k <= 3; k++) {
      // A diamond with row half-widths 3 - |k|: 7 pixels wide at the centre row, down to 1 pixel
      // at k = ±3.
      int w = 3 - Math.abs(k);
      g.method_25294(cx - w, cy + k, cx + w + 1, cy + k + 1, -7460318);
    }
    g.method_25294(cx, cy - 1, cx + 1, cy, -1862270977);
  }

  static void disc (class_332 g, int cx, int cy, int r, int colour) {
    for (int dy = -r; dy <= r; dy++) {
      // The extra r * 0.8 fills out the top and bottom rows. For r 3 at dy 3 it gives
      // floor(sqrt(2.4)) = 1, a 3-pixel row, where the plain circle formula would give a single
      // pixel.
      int w = (int) Math.floor(Math.sqrt(r * r - dy * dy + r * 0.8));
      g.method_25294(cx - w, cy + dy, cx + w + 1, cy + dy + 1, colour);
    }
  }

  /** Cuts a string to fit, ending it with an ellipsis. */
  static String clip (class_327 font, String s, int room) {
    // Text that fits is returned unchanged. Otherwise it is cut to room minus the ellipsis width
    // (never below 10 pixels), trailing space is trimmed, and an ellipsis is appended. When room
    // is very small the result can still be wider than room.
    if (font.method_1727(s) <= room) return s;
    return font.method_27523(s, Math.max(10, room - font.method_1727("\u2026"))).trim() + "\u2026";
  }

  /** The same colour at 60% brightness. */
  static int darker (int rgb) {
    // Each channel is multiplied by 6 / 10 in integer arithmetic, so 100 becomes 60. The alpha
    // byte is dropped, and callers add it back.
    return (rgb >> 16 & 0xFF) * 6 / 10 << 16 | (rgb >> 8 & 0xFF) * 6 / 10 << 8 | (rgb & 0xFF) * 6 / 10;
  }

  /** The goal card, with a needle pointing toward the target if there is one. */
  private record Goal (List<class_5481> lines, boolean has, @Nullable int[] at) implements Line {
    /**
     * 14 pixels above the text, 10 per line and 10 more for the distance line when there is a
     * target; never less than 36. Three lines with a target give 54.
     */
    @Override public int height () { return Math.max(36, 14 + lines.size() * 10 + (at != null ? 10 : 0)); }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      int h = height() - 4;
      card(g, x, y, s.tw, h, has ? -13669598 : -7702952);
      g.method_51448().pushMatrix();
      g.method_51448().translate(x + 6, y + 4);
      g.method_51448().scale(0.75F, 0.75F);
      Gui.drawString(g, font, class_1074.method_4662("gui.remains.now.goal"), 0, 0, -13669598, false);
      g.method_51448().popMatrix();
      // The dial sits 15 pixels in and is centred in the space below the 8-pixel label row.
      int nx = x + 15, ny = y + 8 + (h - 8) / 2;
      disc(g, nx, ny, 9, -10861002);
      disc(g, nx, ny, 8, -1055025);
      class_746 me = class_310.method_1551().field_1724;
      if (at != null && me != null) {
        // The vector from the player to the centre of the target block.
        double dx = at[0] + 0.5 - me.method_23317(), dz = at[1] + 0.5 - me.method_23321();
        double yaw = Math.toRadians(me.method_36454());
        // forward and right of the player
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        // Dot products with the forward vector and the right vector (-fz, fx). atan2(right, ahead)
        // is the clockwise angle from where the player faces: 0 points the needle straight up, and
        // a target directly to the right points it right.
        double ahead = dx * fx + dz * fz, right = dx * -fz + dz * fx;
        double a = Math.atan2(right, ahead);
        needle(g, nx, ny, Math.sin(a), -Math.cos(a));
      } else g.method_25294(nx - 1, ny - 1, nx + 2, ny + 2, -7702952);

      int ty = y + 13;
      for (class_5481 l : lines) {
        Gui.drawString(g, font, l, x + 29, ty, has ? HEAD : MUTED, false);
        ty += 10;
      }
      // The distance line sits under the goal text and is drawn only under the same condition that
      // gave height() its extra 10 pixels.
      if (at != null && me != null)
        Gui.drawString(g, font, s.far(at[0], at[1]).getString(), x + 29, ty, MUTED, false);
    }
  }

  static void card (class_332 g, int x, int y, int w, int h, int accent) {
    // Background, then top, bottom and right edges, then a 2-pixel accent bar on the left in the
    // given colour.
    g.method_25294(x, y, x + w, y + h, 510544426);
    g.method_25294(x, y, x + w, y + 1, 1619025984);
    g.method_25294(x, y + h - 1, x + w, y + h, 1619025984);
    g.method_25294(x + w - 1, y, x + w, y + h, 1619025984);
    g.method_25294(x, y, x + 2, y + h, accent);
  }

  /** A compass needle along (vx, vy): red head, dark tail. */
  private static void needle (class_332 g, int cx, int cy, double vx, double vy) {
    // (px, pyy) is perpendicular to the needle's direction and is used to give it width.
    double px = -vy, pyy = vx;
    for (int f = -6; f <= 7; f++) {
      // Half-width tapers toward both ends: for the head it is (7 - f) / 3, so f 1 is 5 pixels
      // wide and f 7 a single pixel; for the tail it is (6 + f) / 3. Only f > 0 is drawn in the
      // head colour.
      int half = f >= 0 ? (7 - f) / 3 : (6 + f) / 3;
      for (int r = -half; r <= half; r++) {
        int x = (int) Math.round(cx + vx * f + px * r);
        int y = (int) Math.round(cy + vy * f + pyy * r);
        g.method_25294(x, y, x + 1, y + 1, f > 0 ? -5756900 : -12965348);
      }
    }
    g.method_25294(cx, cy, cx + 1, cy + 1, -1517400);
  }

  /** The seven steps of the road, with the current one marked and named. */
  private record Road (int step) implements Line {
    /**
     * N nodes with N - 1 stretches between them. The hard-coded 6 in the divisions below equals N
     * - 1 and must change with it.
     */
    private static final int N = 7;
    @Override public int height () { return 30; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      int cy = y + 7, x0 = x + 5, span = s.tw - 10;
      // walked stretches solid, the rest dotted
      for (int i = 0; i < N - 1; i++) {
        // Nodes sit at x0 + span * i / 6, so a span of 160 puts them at offsets 0, 26, 53, 80,
        // 106, 133 and 160.
        int a = x0 + span * i / 6, b = x0 + span * (i + 1) / 6;
        if (i < step) g.method_25294(a, cy, b, cy + 1, -10861002);
        else for (int dx = a + 3; dx < b - 2; dx += 3) g.method_25294(dx, cy, dx + 1, cy + 1, -6255510);
      }
      for (int i = 0; i < N; i++) {
        int cx = x0 + span * i / 6;
        if (i < step) disc(g, cx, cy, 3, -10861002);
        else if (i == step) {
          disc(g, cx, cy, 5, -9811418);
          disc(g, cx, cy, 4, -2578384);
          g.method_25294(cx - 1, cy - 2, cx, cy - 1, -1593835521);
        } else {
          disc(g, cx, cy, 3, -7702952);
          disc(g, cx, cy, 2, -1516352);
        }
        // Hovering within 5 pixels of a node shows that step's name and its position, such as
        // "3/7".
        if (s.mouseX >= cx - 5 && s.mouseX <= cx + 5 && s.mouseY >= cy - 5 && s.mouseY <= cy + 5)
          s.tip = List.of(class_2561.method_43471("gui.remains.road." + (i + 1)),
            class_2561.method_43470((i + 1) + "/" + N).method_27692(class_124.field_1080));
      }
      // The step is clamped to 0..6, so a value outside the range still names an end node instead
      // of missing a key.
      String name = class_1074.method_4662("gui.remains.road." + (class_3532.method_15340(step, 0, 6) + 1));
      int cx = x0 + span * class_3532.method_15340(step, 0, 6) / 6;
      int w = font.method_1727(name);
      // The label is centred under the current node but clamped so it never leaves the text
      // column.
      int lx = class_3532.method_15340(cx - w / 2, x, x + s.tw - w);
      Gui.drawString(g, font, name, lx, y + 16, GOLD, false);
    }
  }

  /** A small, non-interactive view of the atlas; clicking it opens the atlas chapter. */
  private record MiniMap (int height) implements Line {
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      // Not the full view: drawAtlas uses zoom 4, always follows the player, skips the furniture
      // and leaves mapX alone, so dragging and the wheel ignore it.
      s.drawAtlas(g, x + 1, y + 1, s.tw - 2, height - 4, false);
      // A click anywhere on the small map runs act("atlas"), which turns to the atlas chapter
      // through starts.
      s.hot.add(new int[] { x, y, s.tw, height - 2 });
      s.hotTarget.add("atlas");
    }
  }

  /** The atlas takes a whole spread of its own. */
  private record AtlasSpread () implements Line {
    /**
     * The flow places it alone on a page. page() recognises that page and draws the full map
     * across both halves, so this draw is never reached.
     */
    @Override public int height () { return 0; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) { }
  }

  /** A task card: what is asked, and who asks, smaller underneath. */
  private record Task (List<class_5481> text, List<class_5481> by, boolean main, boolean back) implements Line {
    /**
     * 6 above the text, 10 per text line, 9 per "by" line and 3 below. The card itself is drawn 3
     * pixels shorter than the line.
     */
    @Override public int height () { return 6 + text.size() * 10 + by.size() * 9 + 3; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      // The accent colour favours a task ready to hand in, then a main task, then anything else.
      card(g, x, y, s.tw, height() - 3, back ? -11555270 : main ? -2578384 : -7443910);
      int ty = y + 4;
      for (class_5481 l : text) {
        Gui.drawString(g, font, l, x + 6, ty, back ? GREEN : INK, false);
        ty += 10;
      }
      for (class_5481 l : by) {
        g.method_51448().pushMatrix();
        g.method_51448().translate(x + 6, ty);
        Gui.drawString(g, font, l, 0, 0, MUTED, false);
        g.method_51448().popMatrix();
        // "By" lines step 9 pixels, one less than text lines, and height() counts them the same
        // way.
        ty += 9;
      }
    }
  }

  /** A standing bar from -100 to 100, ticked at the tier floors. */
  private record RepBar (class_2561 name, class_2561 tier, int tierColour, int value, boolean sworn) implements Line {
    @Override public int height () { return 21; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      class_2561 n = sworn ? class_2561.method_43470("\u2726 ").method_10852(name) : name;
      Gui.drawString(g, font, n.method_27661().method_27694(st -> st.method_10982(true)), x, y, HEAD, false);
      // the bar length fits the longest tier label, so it does not change with the value
      int widest = 0;
      // The widest translated tier label is measured on every draw and decides the bar's width, so
      // every people's bar has the same length.
      for (String t : TIERS)
        widest = Math.max(widest, font.method_1727(class_1074.method_4662("rep.remains." + t)));
      int tw = font.method_27525(tier);
      int bw = s.tw - widest - 4;
      int by = y + 11;
      Gui.drawString(g, font, tier, x + s.tw - tw, y + 10, tierColour, false);
      // Standing is clamped to -100..100 and mapped onto half the bar either side of the middle.
      // With bw 120, mid is x + 60 and half is 59, so a standing of 50 ends at mid + 30 (29.5
      // rounded).
      int mid = x + bw / 2, half = bw / 2 - 1;
      g.method_25294(x, by, x + bw, by + 6, -10861002);
      g.method_25294(x + 1, by + 1, x + bw - 1, by + 5, -3293800);
      int to = mid + Math.round(half * class_3532.method_15340(value, -100, 100) / 100.0F);
      // Positive standing fills right of the middle, negative fills left, and zero draws no fill.
      if (to > mid) g.method_25294(mid, by + 1, to, by + 5, -11555270);
      else if (to < mid) g.method_25294(to, by + 1, mid, by + 5, -4705238);
      g.method_25294(Math.min(mid, to), by + 1, Math.max(mid, to), by + 2, 1090519039);
      // Ticks at the floors of the four positive tiers from TIER_FROM. None are drawn on the
      // negative side.
      for (int at : new int[] { 10, 25, 50, 80 }) {
        int tx = mid + Math.round(half * at / 100.0F);
        g.method_25294(tx, by, tx + 1, by + 6, -10861002);
      }
      g.method_25294(mid, by - 1, mid + 1, by + 7, -12899810);
    }
  }

  /** A ruler: a seal (crossed when dead, crowned when found) and where to find them. */
  private record Ruler (class_2561 who, List<class_5481> seat, boolean found, boolean dead) implements Line {
    /**
     * One name line plus 10 per seat line, but never less than the 24 the seal needs.
     */
    @Override public int height () { return Math.max(24, 12 + seat.size() * 10); }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      int cx = x + 8, cy = y + 9;
      disc(g, cx, cy, 8, -11913694);
      // The face colour depends on state: dead, found or unknown. Below it, dead gets a cross,
      // found gets a crown of four fills, and unknown gets a '?'.
      disc(g, cx, cy, 7, dead ? -7699336 : found ? -4705238 : -3293800);
      if (dead) {
        for (int k = -3; k <= 3; k++) {
          g.method_25294(cx + k, cy + k, cx + k + 1, cy + k + 1, -14017004);
          g.method_25294(cx + k, cy - k, cx + k + 1, cy - k + 1, -14017004);
        }
      } else if (found) {
        g.method_25294(cx - 3, cy, cx + 4, cy + 3, -997296);
        g.method_25294(cx - 3, cy - 2, cx - 2, cy, -997296);
        g.method_25294(cx, cy - 3, cx + 1, cy, -997296);
        g.method_25294(cx + 3, cy - 2, cx + 4, cy, -997296);
      } else Gui.drawString(g, font, "?", cx - font.method_1727("?") / 2 + 1, cy - 4, -9807296, false);
      // The name is styled with a flag tied to dead, and drawn muted in that case.
      Gui.drawString(g, font, who.method_27661().method_27694(st -> st.method_10982(true).method_36140(dead)),
        x + 21, y + 1, dead ? MUTED : HEAD, false);
      int ty = y + 11;
      for (class_5481 l : seat) {
        Gui.drawString(g, font, l, x + 21, ty, dead ? MUTED : found ? GREEN : INK, false);
        ty += 10;
      }
    }
  }

  /** A known place: pin, name and distance; clicking centres the atlas on it. */
  private record PlaceLine (class_2487 place) implements Line {
    @Override public int height () { return 11; }
    @Override public void draw (ChronicleScreen s, class_332 g, int x, int y) {
      class_327 font = class_310.method_1551().field_1772;
      boolean over = s.mouseX >= x && s.mouseX < x + s.tw && s.mouseY >= y - 1 && s.mouseY < y + 10;
      if (over) g.method_25294(x - 2, y - 1, x + s.tw + 2, y + 10, 577653290);
      // Colour, position, kind and dead are read with defaults of 0, "" and false, so a place tag
      // with missing keys still draws.
      pin(g, x + 3, y + 4, 0xFF000000 | place.method_68083("colour", 0));
      String far = s.distance(place.method_68083("x", 0), place.method_68083("z", 0));
      // The name gets the column width minus 10 for the pin and 2 spacings of distance width.
      String n = clip(font, placeName(place.method_68564("kind", "")).getString(),
        s.tw - 12 - font.method_1727(far) - 3);
      Gui.drawString(g, font, n, x + 10, y, place.method_68566("dead", false) ? MUTED : INK, false);
      Gui.drawString(g, font, far, x + s.tw - font.method_1727(far), y, MUTED, false);
      s.hot.add(new int[] { x, y - 1, s.tw, 11 });
      // act parses this "place:x,z" target back into numbers to pan the map.
      s.hotTarget.add("place:" + place.method_68083("x", 0) + "," + place.method_68083("z", 0));
      if (over) {
        List<class_2561> t = new ArrayList<>(s.placeTip(place));
        t.add(class_2561.method_43471("gui.remains.atlas.click").method_27692(class_124.field_1063));
        s.tip = t;
      }
    }
  }

  /**
   * Runs when the screen first opens and again whenever it is re-initialised, including the
   * supporter-list callback below. Everything that depends on size, and the whole page flow, is
   * rebuilt here.
   */
  @Override
  protected void method_25426 () {
    super.method_25426();
    // Screen width minus 56, clamped to 300..460 and made even so both halves match: a 427-wide
    // screen gives 371, then 370.
    bw = class_3532.method_15340(field_22789 - 56, 300, 460) & ~1;
    // Height minus 28, clamped between 190 and the smaller of 290 and two thirds of the width. bw
    // 370 caps it at 246. Because bw is at least 300, the upper bound is never below 200.
    bh = class_3532.method_15340(field_22790 - 28, 190, Math.min(290, bw * 2 / 3));
    x0 = (field_22789 - bw) / 2;
    y0 = (field_22790 - bh) / 2;
    // With bw 370: pw 173, tw 151. With bh 246: ph 230, th 198.
    pw = bw / 2 - INNER;
    ph = bh - 16;
    lx = x0 + OUTER;
    // The right page starts 2 pixels past the spine, and paintBinding treats the space between the
    // two pages as the gutter.
    rx = x0 + bw / 2 + 2;
    py = y0 + 8;
    tw = pw - OUTER - INNER;
    th = ph - HEAD_H - FOOT_H;

    // All three lists are rebuilt from nothing, because this method runs again on every resize.
    pages.clear();
    starts.clear();
    ribbons.clear();
    List<Line> all = new ArrayList<>();
    build(all);
    // flow the lines onto pages
    List<Line> page = new ArrayList<>();
    // Lines before the first chapter belong to "cover", which has no parts entry, so page() draws
    // no running head above them.
    String section = "cover";
    int used = 0;
    for (Line l : all) {
      if (l instanceof Break b) {
        // Only a page with something on it is closed, so two Breaks in a row do not leave an empty
        // page.
        if (!page.isEmpty()) pages.add(new Page(page, section, false));
        page = new ArrayList<>();
        used = 0;
        if (b.section() != null) {
          // a new chapter starts on a left page
          if (pages.size() % 2 == 1) pages.add(new Page(List.of(new Flourish(th)), section, false));
          section = b.section();
          // If pages.size() was odd, the flourish filled the right page first. For example, with 5
          // pages the flourish becomes page 5, so the chapter starts on page 6, the left page of
          // spread 3.
          starts.put(section, pages.size());
        }
        continue;
      }
      if (l instanceof Keep k) {
        // a block taller than a page only asks for half a page
        int want = k.need() <= th ? k.need() : th / 2;
        // For example, with th 198 and 150 used, a need of 60 turns the page, while a 300-pixel
        // block only asks for 99. An empty page is never closed, so a block that does not fit
        // still starts on it.
        if (used + want > th && !page.isEmpty()) {
          pages.add(new Page(page, section, false));
          page = new ArrayList<>();
          used = 0;
        }
        continue;
      }
      if (l instanceof Spread) {
        // Same closing and padding as a chapter Break, but without changing the section or
        // recording a start.
        if (!page.isEmpty()) pages.add(new Page(page, section, false));
        page = new ArrayList<>();
        used = 0;
        if (pages.size() % 2 == 1) pages.add(new Page(List.of(new Flourish(th)), section, false));
        continue;
      }
      if (l instanceof Anchor a) {
        // The page still being filled will take index pages.size() when it is closed, so the
        // anchor points at it.
        starts.put(a.id(), pages.size());
        continue;
      }
      if (l instanceof AtlasSpread) {
        // the atlas gets a whole spread: its own left page and a covered right one
        if (page.size() == 1 && page.get(0) instanceof ChapterHead) page.clear();
        if (!page.isEmpty()) pages.add(new Page(page, section, false));
        if (pages.size() % 2 == 1) pages.add(new Page(List.of(new Flourish(th)), section, false));
        // The map page, then a covered page that reserves the right half. Both count toward page
        // numbers and the spread arithmetic.
        pages.add(new Page(List.of(l), section, false));
        pages.add(new Page(List.of(), section, true));
        page = new ArrayList<>();
        used = 0;
        continue;
      }
      // Normal overflow. A Gap that would open the new page is dropped, so a page never starts
      // with blank space.
      if (used + l.height() > th && !page.isEmpty()) {
        pages.add(new Page(page, section, false));
        page = new ArrayList<>();
        used = 0;
        if (l instanceof Gap) continue;
      }
      page.add(l);
      used += l.height();
    }
    // The last page is closed here, so the final lines are not lost when no Break follows them.
    if (!page.isEmpty()) pages.add(new Page(page, section, false));

    // "page:N" uses printed, 1-based numbers: (N - 1) / 2 turns page 5 into spread 2, whose left
    // page is index 4. A number that does not parse leaves spread as it was, and the key is
    // removed either way.
    if (data.method_68564("jump", "").startsWith("page:")) {
      // pages are 1-based, as printed on the folios
      try {
        spread = (Integer.parseInt(data.method_68564("jump", "").substring(5)) - 1) / 2;
      } catch (NumberFormatException ignored) { }
      data.method_10551("jump");
    } else if (data.method_10545("jump") && starts.containsKey(data.method_68564("jump", ""))) {
      spread = starts.get(data.method_68564("jump", "")) / 2;
      data.method_10551("jump");
    } else if (!opened && starts.containsKey("next")
      && (data.method_68568("social").method_10545("ring")
      || !data.method_68568("social").method_68564("oath", "").isEmpty())) {
      // only on the first layout, not on every resize
      spread = starts.get("next") / 2;
    }
    opened = true;
    // Clamped to the last spread: 9 pages give a maximum of 8 / 2 = 4. A saved spread that points
    // past a shorter layout is pulled back.
    spread = class_3532.method_15340(spread, 0, Math.max(0, (pages.size() - 1) / 2));
    // While the map is panned away, live is false and the view received during the pan is kept.
    // Otherwise the view is reset from the tag.
    if (data.method_10545("atlas") && live) {
      class_2487 a = data.method_68568("atlas");
      viewCx = a.method_68083("cx", 0);
      viewCz = a.method_68083("cz", 0);
      viewKeys = a.method_10565("keys").orElse(new long[0]);
      viewCols = a.method_10561("cols").orElse(new int[0]);
    }
    // Returns at once when the tag has no atlas. paintBinding repaints only when the size has
    // changed.
    paintAtlasTexture();
    paintBinding();
    Supporters.refresh(() -> {
      // re-lay the book when the supporter list arrives, if it is still open
      if (field_22787 != null && field_22787.field_1755 == this) method_25423(field_22789, field_22790);
    });
  }

  private void text (List<Line> out, class_2561 c, int colour) {
    // Each wrapped line of the component becomes its own Text line at the column width.
    for (class_5481 s : field_22793.method_1728(c, tw)) out.add(new Text(s, colour, false));
  }

  private void bullet (List<Line> out, class_2561 c, int colour) {
    // hanging bullet: the first line carries the mark, the rest stand indented under it
    List<class_5481> lines = field_22793.method_1728(c, tw - BULLET);
    for (int i = 0; i < lines.size(); i++)
      out.add(new Text(lines.get(i), colour, false, i == 0 ? -BULLET : BULLET));
  }

  private void centred (List<Line> out, class_2561 c, int colour) {
    for (class_5481 s : field_22793.method_1728(c, tw)) out.add(new Text(s, colour, true));
  }

  private void muted (List<Line> out, class_2561 c) {
    // Restyles a copy, so the caller's component is left untouched, and draws it in MUTED.
    text(out, c.method_27661().method_27694(s -> s.method_10978(true)), MUTED);
  }

  private static class_5250 placeName (String kind) {
    // A mutable copy, so callers can restyle it without touching the shared name.
    return Atlas.name(kind).method_27661();
  }

  private static class_5250 tr (String key, Object... args) {
    return class_2561.method_43469(key, args);
  }

  /**
   * Insertion order matters: contents entries and numerals both follow the order part() was called
   * in.
   */
  private final Map<String, Section> parts = new LinkedHashMap<>();
  private static final String[] NUMERALS = { "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X" };

  private void part (String id, class_2561 title, int colour, class_1792 icon) {
    // The numeral is chosen by current size, so at most ten sections fit, the length of NUMERALS.
    parts.put(id, new Section(id, title, colour, new class_1799(icon), NUMERALS[parts.size()]));
  }

  /**
   * The id must already have been registered with part(). The Break makes the chapter start on a
   * left page and records its start page, and the head is its first line.
   */
  private void open (List<Line> out, String id) {
    Section p = parts.get(id);
    out.add(new Break(id));
    ribbons.add(p);
    out.add(new ChapterHead(p));
  }

  /**
   * Sections are registered first, so the contents page can list every chapter before any chapter
   * is laid out. The page numbers themselves are filled in from starts at draw time.
   */
  private void build (List<Line> out) {
    parts.clear();
    part("next", tr("gui.remains.next"), GREEN, class_1802.field_8251);
    part("tasks", tr("gui.remains.tasks"), 3828282, class_1802.field_8674);
    part("peoples", tr("gui.remains.peoples"), 9071146, SocialItems.GOLD.get());
    part("rulers", tr("gui.remains.rulers"), 6957658, class_1802.field_8862);
    part("bestiary", tr("gui.remains.bestiary"), 8010282, class_1802.field_8606);
    part("atlas", tr("gui.remains.atlas"), 3828362, class_1802.field_8204);
    part("milestones", tr("gui.remains.chronicle.milestones"), 11569706, class_1802.field_8695);
    part("help", tr("gui.remains.help"), 5921386, class_1802.field_16539);
    part("credits", tr("gui.remains.credits"), 11550810, class_1802.field_8397);
    // the title page
    out.add(new Gap(Math.max(4, th / 10)));
    out.add(new Flourish(9));
    out.add(new Gap(4));
    centred(out, tr("gui.remains.chronicle.title").method_27694(s -> s.method_10982(true)), HEAD);
    class_746 me = class_310.method_1551().field_1724;
    if (me != null)
      centred(out, tr("gui.remains.chronicle.of", me.method_5477()).method_27694(s -> s.method_10978(true)), MUTED);
    out.add(new Gap(4));
    out.add(new Flourish(9));
    out.add(new Gap(10));
    centred(out, tr("gui.remains.chronicle.about"), INK);
    out.add(new Gap(8));
    centred(out, tr("gui.remains.chronicle.remark").method_27694(s -> s.method_10978(true)), MUTED);
    // Handled in act, which opens a screen pre-filled with "/remark ".
    out.add(new Link(tr("gui.remains.chronicle.remark.link"), "remark", 3037856));
    // the contents
    out.add(new Break(null));
    centred(out, tr("gui.remains.chronicle.contents").method_27694(s -> s.method_10982(true)), HEAD);
    out.add(new Flourish(9));
    out.add(new Gap(2));
    for (Section p : parts.values()) out.add(new Entry(p));
    out.add(new Gap(6));
    muted(out, tr("gui.remains.chronicle.start"));
    // The chapter methods run in the same order the sections were registered, so ribbon positions
    // and digit keys agree with the numerals.
    now(out);
    tasks(out);
    peoples(out);
    rulers(out);
    bestiary(out);
    atlas(out);
    milestones(out);
    help(out);
    credits(out);
  }

  /** A serialized text component, or empty if there is none or no level to read it with. */
  private class_2561 json (String s) {
    if (s != null && !s.isEmpty() && class_310.method_1551().field_1687 != null) {
      // Parsed with the level's registry access, which is why a missing level gives an empty
      // component.
      class_2561 c = V11.fromJson(s, class_310.method_1551().field_1687.method_30349());
      return c == null ? class_2561.method_43473() : c;
    }
    return class_2561.method_43473();
  }

  private void now (List<Line> out) {
    open(out, "next");
    class_2487 social = data.method_68568("social");
    class_2487 atlas = data.method_68568("atlas");
    // Whether a ring task exists decides the goal text, the bold styling and the colours of the
    // goal card.
    boolean ringTask = social.method_10545("ring");
    String ringText = ringTask ? json(social.method_68564("ring", "")).getString() : "";
    class_2561 goal = ringTask ? json(social.method_68564("ring", "")) : tr("gui.remains.now.talk");
    // Wrapped to tw - 34, because the text starts at x + 29 beside the dial. The goal is cut to
    // four lines so the card stays small.
    List<class_5481> goalLines = field_22793.method_1728(goal.method_27661()
      .method_27694(s -> s.method_10982(ringTask)), tw - 34);
    if (goalLines.size() > 4) goalLines = goalLines.subList(0, 4);
    out.add(new Gap(2));
    out.add(new Goal(goalLines, ringTask,
      atlas.method_10545("tx") ? new int[] { atlas.method_68083("tx", 0), atlas.method_68083("tz", 0) } : null));
    out.add(new Sub(tr("talk.remains.book.road")));
    out.add(new Road(social.method_68083("step_i", 0)));
    // The step's own text is shown only when hero is 0.
    if (social.method_68083("hero", 0) == 0) {
      class_2561 step = json(social.method_68564("step", ""));
      // not when it only repeats the goal above
      if (!step.getString().equals(ringText)) muted(out, step);
    }
    out.add(new Gap(4));
    out.add(new Sub(tr("gui.remains.now.you")));
    if (!social.method_68564("race", "").isEmpty())
      text(out, tr("gui.remains.now.race", tr("kin.opus.race." + social.method_68564("race", ""))), INK);
    String oath = social.method_68564("oath", "");
    text(out, oath.isEmpty() ? tr("talk.remains.book.nooath") : tr("talk.remains.book.oath", json(oath)), INK);
    // The seat line has three cases: no recorded seat, no "hx" in the atlas, or an actual
    // distance.
    if (!oath.isEmpty()) {
      class_2561 seat;
      if (!social.method_10545("sx")) seat = tr("gui.remains.now.seat.unknown");
      else if (!atlas.method_10545("hx")) seat = tr("gui.remains.now.seat.elsewhere");
      else seat = class_2561.method_43470(distance(social.method_68083("sx", 0), social.method_68083("sz", 0)));
      text(out, tr("gui.remains.now.seat", seat), INK);
    }
    text(out, tr("talk.remains.book.coins", json(social.method_68564("coins", ""))), GOLD);

    out.add(new Break(null));
    out.add(new Sub(tr("gui.remains.now.next")));
    List<class_2561> more = new ArrayList<>();
    class_2499 qs = social.method_68569("quests");
    class_2561 task = null;
    // a task ready to hand in comes first, then the first one that is not the goal
    for (int i = 0; i < qs.size() && task == null; i++)
      if (qs.method_68582(i).method_68566("back", false)) task = json(qs.method_68582(i).method_68564("text", ""));
    // The second pass runs only if no task was ready to hand in, and takes the first task that is
    // not the goal.
    for (int i = 0; i < qs.size() && task == null; i++) {
      class_2561 t = json(qs.method_68582(i).method_68564("text", ""));
      if (!t.getString().equals(ringText)) task = t;
    }
    // The check is repeated because a task picked by the first pass can have the same text as the
    // goal.
    if (task != null && !task.getString().equals(ringText)) more.add(task);
    class_2561 close = closestTier(social);
    if (close != null) more.add(close);
    class_2499 rulers = data.method_68569("rulers");
    // Only the first ruler that is found and still alive is mentioned.
    for (int i = 0; i < rulers.size(); i++) {
      class_2487 r = rulers.method_68582(i);
      if (r.method_68566("found", false) && !r.method_68566("dead", false)) {
        more.add(tr("gui.remains.now.ruler", tr("role.remains." + r.method_68564("role", ""))));
        break;
      }
    }
    // Falls back to one hint so the list is never empty.
    if (more.isEmpty()) more.add(ringTask ? tr("gui.remains.now.talk") : tr("gui.remains.now.explore"));
    // track the height used, so the mini map can take what is left of the page
    int used = 13;
    // At most three items. Each adds its wrapped lines times 10 plus 3 for the Gap: a two-line
    // bullet adds 3 lines to out and (3 - 1) * 10 + 3 = 23 pixels. The starting 13 is the Sub at
    // the top of the page.
    for (int i = 0; i < Math.min(3, more.size()); i++) {
      int before = out.size();
      bullet(out, more.get(i), INK);
      out.add(new Gap(3));
      used += (out.size() - before - 1) * 10 + 3;
    }
    // The first-steps list is shown only to players with no oath.
    if (social.method_68564("oath", "").isEmpty()) {
      Set<String> got = new HashSet<>();
      class_2499 advs = data.method_68569("advs");
      for (int i = 0; i < advs.size(); i++)
        if (advs.method_68582(i).method_68566("done", false)) got.add(advs.method_68582(i).method_68564("title", ""));
      out.add(new Gap(4));
      out.add(new Sub(tr("gui.remains.now.first")));
      // 4 for the Gap plus 13 for the Sub.
      used += 17;
      String[][] steps = { { "place", "atlas" }, { "first_task", "tasks" }, { "friend", "peoples" },
        { "sworn", "peoples" } };
      for (String[] st : steps) {
        // The "place" step counts as done when the atlas has any place. The other steps look for
        // the matching advancement title among the finished ones.
        boolean done = st[0].equals("place") ? !atlas.method_68569("places").isEmpty()
          : got.contains("advancements.opus.journey." + st[0] + ".title");
        out.add(new Row(tr("gui.remains.now.first." + st[0]),
          done ? class_2561.method_43470("\u2714") : class_2561.method_43473(), GREEN, st[1], done));
        used += 12;
      }
    }
    if (data.method_10545("atlas") && atlas.method_68566("sky", false)) {
      out.add(new Gap(4));
      // What is left of the page after the gap and about one caption line. With th 198 and 80 used
      // this is 102, and below 48 the small map is left out.
      int room = th - used - 4 - 12;
      if (room >= 48) {
        text(out, tr("gui.remains.now.map").method_27694(s -> s.method_10978(true)), MUTED);
        out.add(new MiniMap(room));
      }
    }
  }

  /**
   * TIERS, TIER_FROM and TIER_COLOUR are parallel by index. Index 3, "unknown", covers -9..9 and
   * is where a people with no standing sits.
   */
  private static final String[] TIERS = { "hated", "hostile", "wary", "unknown", "liked", "friend", "honored",
    "exalted" };
  /** The lowest standing of each tier. */
  private static final int[] TIER_FROM = { -100, -59, -29, -9, 10, 25, 50, 80 };
  private static final int[] TIER_COLOUR = { 11141120, 12595248, 11565080, 8026746, 3050030, 1993246, 1997450,
    10107552 };

  private static int tier (int v) {
    // Keeps the last floor that v reaches: 30 gives 5 (friend, from 25), -10 gives 2 (wary), and
    // anything below -100 still gives 0.
    int t = 0;
    for (int i = 0; i < TIER_FROM.length; i++) if (v >= TIER_FROM[i]) t = i;
    return t;
  }

  /** The people closest to their next tier, from neutral up. */
  private @Nullable class_2561 closestTier (class_2487 social) {
    class_2499 reps = social.method_68569("reps");
    class_2487 best = null;
    int bestGap = Integer.MAX_VALUE;
    for (int i = 0; i < reps.size(); i++) {
      class_2487 r = reps.method_68582(i);
      int v = r.method_68083("value", 0);
      int t = tier(v);
      if (r.method_10545("side") && PEOPLES.contains(r.method_68564("side", "")) && t >= 3 && t < TIERS.length - 1) {
        int gap = TIER_FROM[t + 1] - v;
        if (gap < bestGap) {
          bestGap = gap;
          best = r;
        }
      }
    }
    if (best == null) return null;
    int v = best.method_68083("value", 0);
    // The tier is recomputed from the chosen entry to name the next tier and the points still
    // needed.
    int t = tier(v) + 1;
    return tr("gui.remains.now.tier", tr("talk.remains.side." + best.method_68564("side", "")), TIER_FROM[t] - v,
      tr("rep.remains." + TIERS[t]));
  }

  /**
   * Order of the standing list and of the per-people spreads. Only these sides are considered for
   * the closest tier.
   */
  private static final List<String> PEOPLES = List.of("barrow", "village", "guild", "tusk", "herders", "elves",
    "dwarves", "ashen", "voidborn");

  private void tasks (List<Line> out) {
    class_2487 t = data.method_68568("social");
    open(out, "tasks");
    class_2499 qs = t.method_68569("quests");
    out.add(new Sub(tr("gui.remains.tasks.open")));
    // An empty quest list gets a muted line, then the loop below adds nothing.
    if (qs.isEmpty()) muted(out, tr("talk.remains.book.none"));
    for (int i = 0; i < qs.size(); i++) {
      class_2487 q = qs.method_68582(i);
      class_2561 line = json(q.method_68564("text", ""));
      if (q.method_68566("main", false)) line = class_2561.method_43470("\u2726 ").method_10852(line);
      // Text and the giver's line are both wrapped to tw - 10, leaving room for the card's accent
      // and padding.
      out.add(new Task(field_22793.method_1728(line, tw - 10),
        field_22793.method_1728(json(q.method_68564("by", "")).method_27661()
          .method_27694(s -> s.method_10978(true)), tw - 10),
        q.method_68566("main", false), q.method_68566("back", false)));
      // The track toggle is offered only for far tasks that carry a key. Its label and colour flip
      // with the tracked state.
      if (q.method_68566("far", false) && !q.method_68564("key", "").isEmpty()) {
        boolean tracked = q.method_68566("tracked", false);
        out.add(new Link(tr(tracked ? "gui.remains.tasks.untrack" : "gui.remains.tasks.track"),
          "track:" + q.method_68564("key", ""), tracked ? 11020316 : GREEN));
      }
      // an explicit flag decides; without one, every task but the main one can be dropped
      boolean cancel = q.method_10545("cancel") ? q.method_68566("cancel", false) : !q.method_68566("main", false);
      // A cancel link needs an id, and act parses the text after "cancel:" as a UUID.
      if (cancel && q.method_10545("id"))
        out.add(new Link(tr("gui.remains.tasks.cancel"), "cancel:" + Nbt.uuid(q.method_10580("id")), 9316898));
      out.add(new Gap(4));
    }
  }

  /**
   * "village" and "herders" have no entry, so their spreads skip the ruler line and the ruler
   * wording on the honored rung.
   */
  private static final Map<String, String> RULER_OF = Map.of(
    "barrow", "lord_barrow", "tusk", "chief_grukk", "elves", "elf_queen",
    "guild", "master_voss", "ashen", "ember_king", "dwarves", "dwarf_king",
    "voidborn", "high_seer");

  private static final int UP = 2;

  // the atlas palette: paper, and one flat colour per kind of land
  private static final int PAPER_R = 226, PAPER_G = 211, PAPER_B = 174;
  private static final int SEA = 7311278, GRASS = 10728046, FOREST = 7442511,
    SAND = 14469008, ROCK = 10393482, SNOW = 15789798, ICE = 12900578,
    EARTH = 11439970, REDSAND = 13209178, NETHER = 9325118;

  private void peoples (List<Line> out) {
    class_2487 t = data.method_68568("social");
    open(out, "peoples");
    muted(out, tr("gui.remains.peoples.about"));
    out.add(new Gap(4));
    // Peoples missing from the list read as 0, which is the neutral tier.
    Map<String, Integer> value = new HashMap<>();
    class_2499 reps = t.method_68569("reps");
    for (int i = 0; i < reps.size(); i++)
      value.put(reps.method_68582(i).method_68564("side", ""), reps.method_68582(i).method_68083("value", 0));
    String sworn = t.method_68564("oath_side", "");
    for (String f : PEOPLES) {
      int at = tier(value.getOrDefault(f, 0));
      class_2561 name = capital(tr("talk.remains.side." + f));
      if (f.equals(sworn)) name = class_2561.method_43470("\u2726 ").method_10852(name);
      out.add(new Row(name, tr("rep.remains." + TIERS[at]), TIER_COLOUR[at], "people:" + f, false));
    }
    out.add(new Break(null));
    out.add(new Sub(tr("gui.remains.help.standing")));
    // Counts up from 1 while a key with the next number exists, so the number of bullets follows
    // the language file.
    for (int i = 1; class_1074.method_4663("gui.remains.help.standing." + i); i++)
      bullet(out, tr("gui.remains.help.standing." + i), INK);
    // one spread per people: the standing, what comes next, and the ladder
    for (String f : PEOPLES) {
      int v = value.getOrDefault(f, 0);
      int at = tier(v);
      // The Spread comes before the Anchor, so "people:" links land on the left page of that
      // people's spread.
      out.add(new Spread());
      out.add(new Anchor("people:" + f));
      out.add(new RepBar(capital(tr("talk.remains.side." + f)), tr("rep.remains." + TIERS[at]), TIER_COLOUR[at],
        v, f.equals(sworn)));
      String ruler = RULER_OF.get(f);
      if (ruler != null) muted(out, tr("gui.remains.people.ruler", tr("role.remains." + ruler)));
      if (at < TIERS.length - 1) {
        // below neutral, point at "liked" rather than the next bad tier
        int next = Math.max(at + 1, 4);
        // For example, a standing of -40 is hostile (index 1), so next is 4 (liked, from 10) and
        // the line asks for 50 more.
        text(out, tr("gui.remains.people.next", TIER_FROM[next] - v, tr("rep.remains." + TIERS[next])), INK);
      } else text(out, tr("gui.remains.people.top"), GREEN);
      // Extra warning text only for the three lowest tiers.
      if (at <= 2) text(out, tr("gui.remains.people.bad." + TIERS[at]), 12071978);
      out.add(new Gap(6));
      out.add(new Sub(tr("gui.remains.people.gift")));
      text(out, tr("talk.remains.gift." + f), INK);
      if (f.equals(sworn))
        text(out, tr("gui.remains.people.sworn").method_27694(s -> s.method_10978(true)), GREEN);
      out.add(new Gap(6));
      out.add(new Link(tr("gui.remains.people.back"), "peoples", MUTED));
      out.add(new Break(null));
      out.add(new Sub(tr("gui.remains.people.ladder")));
      // Rungs from liked upward. A rung counts as reached when the current tier is at or above it,
      // and it is marked as here only when the tier is equal.
      for (int r = 4; r < TIERS.length; r++) {
        List<class_5481> what = field_22793.method_1728(r == 6 && ruler != null
          ? tr("gui.remains.people.rung.honored.ruler", tr("role.remains." + ruler))
          : tr("gui.remains.people.rung." + TIERS[r]), tw - 10);
        out.add(new Rung(tr("gui.remains.people.at", tr("rep.remains." + TIERS[r]), TIER_FROM[r]),
          TIER_COLOUR[r], what, at >= r, at == r));
      }
    }
  }

  private static class_2561 capital (class_2561 c) {
    String t = c.getString();
    // Uppercases the first character. The result is a new literal, so any styling on the input is
    // dropped.
    return t.isEmpty() ? c : class_2561.method_43470(t.substring(0, 1).toUpperCase(Locale.ROOT) + t.substring(1));
  }

  private void rulers (List<Line> out) {
    open(out, "rulers");
    muted(out, tr("gui.remains.rulers.about"));
    out.add(new Gap(5));
    class_2499 rulers = data.method_68569("rulers");
    for (int i = 0; i < rulers.size(); i++) {
      class_2487 r = rulers.method_68582(i);
      boolean gone = r.method_68566("dead", false);
      boolean found = r.method_68566("found", false);
      // Three cases: dead, found with its seat named, or hidden with its seat named.
      class_2561 seat = gone
        ? tr("gui.remains.rulers.dead")
        : found
          ? tr("gui.remains.rulers.found", placeName(seatOf(r.method_68564("role", ""))))
          : tr("gui.remains.rulers.hidden", placeName(seatOf(r.method_68564("role", ""))));
      out.add(new Ruler(tr("role.remains." + r.method_68564("role", "")), field_22793.method_1728(seat, tw - 22),
        found, gone));
      out.add(new Gap(3));
    }
  }

  /**
   * Any role not listed falls through to the default seat.
   */
  private static String seatOf (String role) {
    return switch (role) {
      case "lord_barrow" -> "barrow_keep";
      case "chief_grukk" -> "tusk_stronghold";
      case "elf_queen" -> "elf_grove";
      case "master_voss" -> "guild_hall";
      case "ember_king" -> "ashen_hold";
      case "dwarf_king" -> "dwarf_palace";
      default -> "void_spire";
    };
  }

  private void bestiary (List<Line> out) {
    open(out, "bestiary");
    List<Bestiary.Holder> all = new ArrayList<>();
    for (Bestiary.Holder h : Bestiary.all(class_310.method_1551().field_1687))
      if (h.entry().type().isPresent()) all.add(h);
    int seen = 0;
    for (Bestiary.Holder h : all) if (BestiaryScreens.knows(h.id())) seen++;
    centred(out, tr("gui.remains.bestiary.count", seen, all.size()), MUTED);
    out.add(new Gap(2));
    muted(out, tr("gui.remains.bestiary.about"));
    out.add(new Gap(4));
    if (all.isEmpty()) muted(out, tr("talk.remains.book.none"));
    for (Bestiary.Holder h : all) {
      boolean known = BestiaryScreens.knows(h.id());
      String where = BestiaryEntry.key(h.id(), "where");
      // Unknown creatures show the generic label, followed by a hint of where they live when such
      // a key exists.
      class_2561 unknown = class_1074.method_4663(where)
        ? tr("gui.skarrn.bestiary.unknown").method_27693(" - ").method_10852(tr(where))
        : tr("gui.skarrn.bestiary.unknown");
      out.add(new Row(known ? tr(BestiaryEntry.key(h.id(), "title")) : unknown,
        known ? class_2561.method_43470("\u2714") : class_2561.method_43473(), GREEN,
        "beast:" + h.id(), !known));
    }
    // a spread per known creature, a single page per unknown one
    for (Bestiary.Holder h : all) {
      boolean known = BestiaryScreens.knows(h.id());
      // A known creature gets a whole spread, with its model on the left and its text on the
      // right; an unknown one gets a single page.
      out.add(known ? new Spread() : new Break(null));
      out.add(new Anchor("beast:" + h.id()));
      out.add(new Sub(known ? tr(BestiaryEntry.key(h.id(), "title")) : tr("gui.skarrn.bestiary.unknown")));
      out.add(new Creature(h.entry().type().orElse(null), known,
        known ? Math.min(170, th - 70) : Math.min(90, th / 3)));
      String where = BestiaryEntry.key(h.id(), "where");
      if (class_1074.method_4663(where)) muted(out, tr("gui.remains.bestiary.where", tr(where)));
      out.add(new Gap(6));
      if (!known) {
        muted(out, tr("gui.remains.bestiary.hint"));
        out.add(new Gap(6));
      }
      out.add(new Link(tr("gui.remains.people.back"), "bestiary", MUTED));
      if (known) {
        out.add(new Break(null));
        text(out, tr(BestiaryEntry.key(h.id(), "text")), INK);
      }
    }
  }

  private void atlas (List<Line> out) {
    class_2487 a = data.method_68568("atlas");
    open(out, "atlas");
    // The marker comes straight after the chapter head, so the map takes the spread the chapter
    // opens on.
    out.add(new AtlasSpread());
    out.add(new Sub(tr("gui.remains.atlas.places")));
    if (!a.method_68566("sky", false)) muted(out, tr("gui.remains.atlas.nomap"));
    class_2499 places = a.method_68569("places");
    if (places.isEmpty()) muted(out, tr("gui.remains.atlas.empty"));
    List<class_2487> sorted = new ArrayList<>();
    for (int i = 0; i < places.size(); i++) sorted.add(places.method_68582(i));
    // nearest first
    double px = a.method_68563("px", 0.0);
    double pz = a.method_68563("pz", 0.0);
    // Squared distances order the places the same way real distances would, so no square root is
    // needed.
    sorted.sort((p1, p2) -> Double.compare(dist2(p1, px, pz), dist2(p2, px, pz)));
    for (String group : List.of("seat", "place")) {
      // Seats are listed first, then other places. The filter keeps the nearest-first order inside
      // each group.
      List<class_2487> in = sorted.stream().filter(p1 -> group(p1).equals(group)).toList();
      if (in.isEmpty()) continue;
      out.add(new Gap(3));
      text(out, tr("gui.remains.atlas.group." + group).method_27694(s -> s.method_10982(true)), MUTED);
      for (class_2487 p : in) out.add(new PlaceLine(p));
    }
    List<String> maps = MapLink.names();
    if (!maps.isEmpty()) {
      out.add(new Gap(6));
      out.add(new Flourish(7));
      muted(out, tr("gui.remains.atlas.onmap", String.join(", ", maps)));
    }
  }

  private static String group (class_2487 p) {
    // Any place carrying a ruler counts as a seat.
    return p.method_10545("ruler") ? "seat" : "place";
  }

  private void milestones (List<Line> out) {
    open(out, "milestones");
    int done = 0;
    // Counts each milestone whose stat in the tag has reached its minimum; a missing stat reads as
    // 0.
    for (Milestones.Milestone m : Milestones.ALL) if (data.method_68083(m.stat(), 0) >= m.min()) done++;
    centred(out, tr("gui.remains.chronicle.count", done, Milestones.ALL.size()), MUTED);
    out.add(new Gap(4));
    for (Milestones.Milestone m : Milestones.ALL)
      out.add(new Bar(tr("advancements.remains." + m.key() + ".title"), data.method_68083(m.stat(), 0), m.min()));
    class_2499 advs = data.method_68569("advs");
    for (String tab : List.of("journey", "war", "beasts", "places")) {
      List<class_2487> in = new ArrayList<>();
      for (int i = 0; i < advs.size(); i++)
        if (advs.method_68582(i).method_68564("tab", "").equals(tab)) in.add(advs.method_68582(i));
      // A tab with no entries gets no page.
      if (in.isEmpty()) continue;
      int got = (int) in.stream().filter(a1 -> a1.method_68566("done", false)).count();
      out.add(new Break(null));
      out.add(new Sub(tr("advancements.opus." + tab + ".root.title")));
      centred(out, tr("gui.remains.chronicle.count", got, in.size()), MUTED);
      out.add(new Gap(2));
      for (class_2487 a : in) {
        boolean has = a.method_68566("done", false);
        // Challenge and goal frames get their own colours, and every other frame gets GREEN.
        int colour = a.method_68564("frame", "").equals("challenge") ? 9058976
          : a.method_68564("frame", "").equals("goal") ? 1993354 : GREEN;
        out.add(new Row(tr(a.method_68564("title", "")),
          has ? class_2561.method_43470("\u2714") : class_2561.method_43473(), colour, "", !has));
      }
    }
  }

  private void credits (List<Line> out) {
    open(out, "credits");
    centred(out, tr("gui.remains.credits.thanks"), INK);
    out.add(new Gap(6));
    List<Supporters.Supporter> list = Supporters.list();
    if (list.isEmpty())
      muted(out, tr(Supporters.failed() ? "gui.remains.credits.offline"
        : Supporters.loaded() ? "gui.remains.credits.none" : "gui.remains.credits.asking"));
    for (int i = 0; i < list.size(); i++) {
      Supporters.Supporter sp = list.get(i);
      // Whole totals print with no decimals and others with two, so 5.0 gives "5" and 4.5 gives
      // "4.50". Two currency codes become symbols, and any other code is printed as it is.
      String amount = String.format(Locale.ROOT, sp.total() == Math.floor(sp.total()) ? "%.0f %s" : "%.2f %s",
        sp.total(), "EUR".equals(sp.currency()) ? "\u20ac" : "USD".equals(sp.currency()) ? "$" : sp.currency());
      // A supporter with a rank shows its rank label in place of an amount.
      if (sp.rank() > 0) {
        int colour = sp.rank() == 4 ? 12092939 : sp.rank() == 3 ? 10167064 : sp.rank() == 2 ? 3037856 : MUTED;
        out.add(new Row(class_2561.method_43470(sp.name()), tr("gui.remains.credits.rank." + sp.rank()), colour,
          "", false));
      } else {
        // gold, silver and bronze for the first three
        int colour = i == 0 ? 12092939 : i == 1 ? 9079450 : i == 2 ? 10510378 : MUTED;
        out.add(new Row(class_2561.method_43470(i + 1 + ". " + sp.name()), class_2561.method_43470(amount),
          colour, "", false));
      }
    }
    out.add(new Gap(8));
    out.add(new Flourish(9));
    centred(out, tr("gui.remains.credits.join").method_27694(st -> st.method_10978(true)), MUTED);
    // act shows a confirmation screen before opening this link.
    out.add(new Link(tr("gui.remains.credits.link"), "kofi", 3037856));
  }

  private void help (List<Line> out) {
    open(out, "help");
    for (String topic : List.of("ring", "dead", "tasks", "standing", "tiers", "oath", "hiring",
        "coins", "trade", "rulers", "beasts", "vault", "maps", "remark")) {
      // A topic whose heading key is missing is skipped entirely.
      if (!class_1074.method_4663("gui.remains.help." + topic)) continue;
      List<Line> block = new ArrayList<>();
      block.add(new Sub(tr("gui.remains.help." + topic)));
      for (int i = 1; class_1074.method_4663("gui.remains.help." + topic + "." + i); i++)
        bullet(block, tr("gui.remains.help." + topic + "." + i), INK);
      // The Keep carries the block's summed height, so a topic is split across pages only if it is
      // taller than one page.
      out.add(new Keep(block.stream().mapToInt(Line::height).sum()));
      out.addAll(block);
      out.add(new Gap(6));
    }
  }

  private static double dist2 (class_2487 p, double px, double pz) {
    // Squared distance, used only to sort.
    double dx = p.method_68083("x", 0) - px;
    double dz = p.method_68083("z", 0) - pz;
    return dx * dx + dz * dz;
  }

  /** A short distance and compass direction, or a dot when it is right here. */
  String distance (int x, int z) {
    double[] me = here();
    double dx = x - me[0];
    double dz = z - me[1];
    int d = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    // d is rounded to whole blocks. At 1000 or more it is shown with one decimal and a k, so 1530
    // becomes "1.5k"; under 16 a dot is shown in place of a distance and direction.
    String far = d >= 1000 ? String.format(Locale.ROOT, "%.1fk", d / 1000.0F) : String.valueOf(d);
    return d < 16 ? "\u2022" : far + " " + class_1074.method_4662("gui.remains.dirshort." + dir(dx, dz));
  }

  /** The player's position, or the one recorded in the atlas tag when there is no player. */
  private double[] here () {
    class_746 me = class_310.method_1551().field_1724;
    // The live player position when there is one, so distances follow the player without a new
    // tag.
    if (me != null) return new double[] { me.method_23317(), me.method_23321() };
    class_2487 a = data.method_68568("atlas");
    return new double[] { a.method_68563("px", 0.0), a.method_68563("pz", 0.0) };
  }

  private static String dir (double dx, double dz) {
    // atan2(dx, -dz) gives 0 for north (negative z) and 90 for east. Rounding to 45-degree sectors
    // and taking % 8 folds angles of 337.5 and above back to north. dx 10, dz 10 gives 135, which
    // is "se".
    double a = Math.toDegrees(Math.atan2(dx, -dz));
    if (a < 0.0) a += 360.0;
    String[] eight = { "n", "ne", "e", "se", "s", "sw", "w", "nw" };
    return eight[(int) Math.round(a / 45.0) % 8];
  }

  List<class_2561> placeTip (class_2487 p) {
    List<class_2561> out = new ArrayList<>();
    out.add(placeName(p.method_68564("kind", "")).method_27692(class_124.field_1065));
    if (p.method_10545("held"))
      out.add(json(p.method_68564("held", "")).method_27661().method_54663(0xFF000000 | p.method_68083("colour", 0)));
    if (p.method_10545("ruler")) {
      class_2561 who = tr("role.remains." + p.method_68564("ruler", ""));
      out.add(p.method_68566("dead", false) ? tr("gui.remains.atlas.dead", who).method_27692(class_124.field_1080)
        : tr("gui.remains.atlas.alive", who).method_27692(class_124.field_1061));
    }
    out.add(far(p.method_68083("x", 0), p.method_68083("z", 0)));
    return out;
  }

  class_2561 far (int x, int z) {
    // Same measurement as distance(), but returned as a translated, styled component for tooltips.
    double[] me = here();
    double dx = x - me[0];
    double dz = z - me[1];
    int d = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    if (d < 16) return tr("gui.remains.atlas.here").method_27692(class_124.field_1080);
    return tr("gui.remains.atlas.dist", d, tr("gui.remains.dir." + dir(dx, dz))).method_27692(class_124.field_1080);
  }

  /** Paints the chart into the atlas texture once; each frame only blits it. */
  private void paintAtlasTexture () {
    if (!data.method_10545("atlas")) return;
    // 48 chunks each side of the centre make a grid 97 chunks wide. Each chunk is 2 by 2 texels,
    // so texSize is 194 and the final image 388.
    int shown = 48;
    texSize = (shown * 2 + 1) * 2;
    int n = texSize;
    int big = n * 2;
    int[] land = new int[n * n];
    long[] keys = viewKeys;
    int[] cols = viewCols;
    // each chunk carries four packed map colours, one per quarter
    for (int i = 0; i < Math.min(keys.length, cols.length); i++) {
      // Offset from the view centre into the grid. Chunks outside 0..96 on either axis are
      // skipped.
      int x = class_1923.method_8325(keys[i]) - viewCx + shown;
      int z = class_1923.method_8332(keys[i]) - viewCz + shown;
      if (x >= 0 && z >= 0 && x <= shown * 2 && z <= shown * 2) {
        for (int k = 0; k < 4; k++) {
          // Byte k of the chunk's int. Bit 0 of k picks the column and bit 1 the row, so k 0 is
          // top-left, 1 top-right, 2 bottom-left and 3 bottom-right.
          int packed = cols[i] >> k * 8 & 0xFF;
          int rgb = paint(packed);
          // A colour of 0 is left as 0, which the painting below treats as blank paper.
          if (rgb != 0) {
            int at = (z * 2 + (k >> 1)) * n + x * 2 + (k & 1);
            land[at] = rgb;
          }
        }
      }
    }
    // double the image again with an edge-aware (EPX-style) upscale, so coasts are not staircases
    int[] up = new int[big * big];
    boolean[] upWet = new boolean[big * big];
    for (int y = 0; y < n; y++) {
      for (int x = 0; x < n; x++) {
        // e is the centre, b above, h below, d left, f right; edges reuse e.
        int e = land[y * n + x];
        int b = y > 0 ? land[(y - 1) * n + x] : e;
        int h = y < n - 1 ? land[(y + 1) * n + x] : e;
        int d = x > 0 ? land[y * n + x - 1] : e;
        int f = x < n - 1 ? land[y * n + x + 1] : e;
        // Only when both opposite pairs differ does a quarter copy the neighbour it shares with
        // its two adjacent sides; otherwise all four quarters copy e.
        boolean go = b != h && d != f;
        int[] q = { go && d == b ? d : e, go && b == f ? f : e, go && d == h ? d : e, go && h == f ? f : e };
        for (int k = 0; k < 4; k++) {
          int at = (y * 2 + (k >> 1)) * big + x * 2 + (k & 1);
          up[at] = q[k];
          // Water is marked for each output texel, so the coast tests below do not have to look
          // colours up again.
          upWet[at] = q[k] != 0 && isWater(q[k]);
        }
      }
    }
    class_1011 img = texImg;
    // The image size is fixed by shown, so an existing image can be painted over in place.
    boolean fresh = img == null;
    if (fresh) img = new class_1011(big, big, false);
    // A fixed seed gives the same grain on every repaint, so the paper does not flicker when a new
    // view arrives.
    Random rnd = new Random(1234L);
    for (int y = 0; y < big; y++) {
      for (int x = 0; x < big; x++) {
        int at = y * big + x;
        int c = up[at];
        // The big image has 4 texels per chunk; this converts back to world chunk coordinates for
        // the grid.
        int wx = Math.floorDiv(x, 4) - shown + viewCx;
        int wz = Math.floorDiv(y, 4) - shown + viewCz;
        // a faint grid every eight chunks
        boolean grid = Math.floorMod(wx, 8) == 0 && x % 4 == 0 || Math.floorMod(wz, 8) == 0 && y % 4 == 0;
        // Grain of 0..6 on every texel. Land uses half of it, and paper uses all of it.
        int grain = rnd.nextInt(7);
        if (c == 0) {
          int r = PAPER_R - grain;
          int g = PAPER_G - grain;
          int b = PAPER_B - grain;
          if (grid && (x + y & 1) == 0) {
            r -= 16;
            g -= 16;
            b -= 14;
          }
          img.method_4305(x, y, abgr(r, g, b));
        } else {
          int r = c >> 16 & 0xFF;
          int g = c >> 8 & 0xFF;
          int b = c & 0xFF;
          boolean water = upWet[at];
          int landNear = 0;
          int paperNear = 0;
          int waterNear = 0;
          // A 5 by 5 look around the texel. Blank paper scores 3 when it touches the texel
          // directly and 1 otherwise. Water texels score land the same way, while land texels
          // count only water that touches them directly.
          for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
              if (dx != 0 || dy != 0) {
                int xx = x + dx;
                int yy = y + dy;
                if (xx >= 0 && yy >= 0 && xx < big && yy < big) {
                  int o = yy * big + xx;
                  boolean close = Math.abs(dx) + Math.abs(dy) == 1;
                  if (up[o] == 0) {
                    paperNear += close ? 3 : 1;
                  } else if (upWet[o] != water) {
                    if (water) landNear += close ? 3 : 1;
                    else if (close) waterNear++;
                  }
                }
              }
            }
          }
          if (water) {
            // a dark coastline, and shallows lighter near land
            boolean coast = false;
            for (int[] s : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
              int xx = x + s[0];
              int yy = y + s[1];
              if (xx >= 0 && yy >= 0 && xx < big && yy < big && up[yy * big + xx] != 0
                && !upWet[yy * big + xx]) coast = true;
            }
            if (coast) {
              r = 58;
              g = 82;
              b = 110;
            } else if (landNear > 0) {
              r += 22;
              g += 20;
              b += 14;
            }
          } else if (waterNear > 0) {
            r = (r + 230) / 2;
            g = (g + 216) / 2;
            b = (b + 168) / 2;
          }
          // fade into the paper at the edge of what is known
          if (paperNear > 0) {
            // The fade grows with how much paper is near, up to 75%: a score of 8 moves the colour
            // halfway to paper.
            float t = Math.min(0.75F, paperNear / 16.0F);
            r = Math.round(r + (PAPER_R - r) * t);
            g = Math.round(g + (PAPER_G - g) * t);
            b = Math.round(b + (PAPER_B - b) * t);
          }
          if (grid && (x + y & 1) == 0) {
            r -= 12;
            g -= 12;
            b -= 10;
          }
          img.method_4305(x, y, abgr(r - grain / 2, g - grain / 2, b - grain / 2));
        }
      }
    }
    // The first paint registers the texture under ATLAS_TEX. Later paints reuse the registered
    // object and only refresh it.
    if (fresh) {
      texImg = img;
      texObj = new class_1043(() -> "opus", img);
      class_310.method_1551().method_1531().method_4616(ATLAS_TEX, texObj);
    } else texObj.method_4524();
    texReady = true;
  }

  private static boolean isWater (int rgb) {
    // The sea and its two shaded variants, which are the only values paint returns for sea.
    return (rgb & 0xFFFFFF) == SEA || (rgb & 0xFFFFFF) == shade(SEA, 1) || (rgb & 0xFFFFFF) == shade(SEA, -1);
  }

  /** A packed map colour (id and brightness) to the atlas's flat palette; 0 for nothing. */
  private static int paint (int packed) {
    // The upper six bits are the map colour id, and the lower two are brightness. Brightness 2
    // lightens, 0 darkens and the others leave the base.
    int id = packed >> 2 & 0x3F;
    int bright = packed & 3;
    if (id == 0) return 0;
    class_3620 c = class_3620.method_38479(id);
    if (c == class_3620.field_16019) return SEA;
    int base;
    if (c == class_3620.field_15999 || c == class_3620.field_15997) base = GRASS;
    else if (c == class_3620.field_16004 || c == class_3620.field_15995 || c == class_3620.field_16001) base = FOREST;
    else if (c == class_3620.field_15986 || c == class_3620.field_15979 || c == class_3620.field_16025) base = SAND;
    else if (c == class_3620.field_16023 || c == class_3620.field_33532 || c == class_3620.field_15976
      || c == class_3620.field_16005 || c == class_3620.field_15978 || c == class_3620.field_15993) base = ROCK;
    else if (c == class_3620.field_16022) base = SNOW;
    else if (c == class_3620.field_16016) base = ICE;
    else if (c == class_3620.field_16000 || c == class_3620.field_15996 || c == class_3620.field_16017
      || c == class_3620.field_15977) base = EARTH;
    else if (c == class_3620.field_15987 || c == class_3620.field_15981 || c == class_3620.field_15982
      || c == class_3620.field_15992 || c == class_3620.field_16013 || c == class_3620.field_16003
      || c == class_3620.field_15988) base = REDSAND;
    else if (c == class_3620.field_16012 || c == class_3620.field_25702 || c == class_3620.field_25703
      || c == class_3620.field_25705) base = NETHER;
    else {
      // anything else: its own colour, washed halfway into the paper
      int r = c.field_16011 >> 16 & 0xFF;
      int g = c.field_16011 >> 8 & 0xFF;
      int b = c.field_16011 & 0xFF;
      // Any colour without its own entry is mixed halfway with the paper, so it sits softly on the
      // chart.
      base = (r + PAPER_R) / 2 << 16 | (g + PAPER_G) / 2 << 8 | (b + PAPER_B) / 2;
    }
    return shade(base, bright == 2 ? 1 : bright == 0 ? -1 : 0);
  }

  private static int shade (int rgb, int way) {
    if (way == 0) return rgb;
    // A lighter shade adds 10 to each channel and a darker one subtracts 12, clamped to 0..255.
    int d = way > 0 ? 10 : -12;
    int r = class_3532.method_15340((rgb >> 16 & 0xFF) + d, 0, 255);
    int g = class_3532.method_15340((rgb >> 8 & 0xFF) + d, 0, 255);
    int b = class_3532.method_15340((rgb & 0xFF) + d, 0, 255);
    return r << 16 | g << 8 | b;
  }

  /** A new atlas view for the open chronicle, if one is open. */
  public static void atlasView (class_2487 data) {
    // The static entry point for a new view. It acts only while a chronicle is the current screen.
    if (class_310.method_1551().field_1755 instanceof ChronicleScreen cs) cs.applyView(data);
  }

  private void applyView (class_2487 w) {
    int newCx = w.method_68083("cx", 0);
    int newCz = w.method_68083("cz", 0);
    // keep the visible spot where it is as the view's centre moves
    panDX -= newCx - viewCx;
    panDZ -= newCz - viewCz;
    viewCx = newCx;
    viewCz = newCz;
    viewKeys = w.method_10565("keys").orElse(new long[0]);
    viewCols = w.method_10561("cols").orElse(new int[0]);
    paintAtlasTexture();
  }

  private void recentre () {
    // Returns the view to the one in the tag, clears the pan and follows the player again.
    if (!data.method_10545("atlas")) return;
    class_2487 a = data.method_68568("atlas");
    live = true;
    panDZ = 0.0F;
    panDX = 0.0F;
    viewCx = a.method_68083("cx", 0);
    viewCz = a.method_68083("cz", 0);
    viewKeys = a.method_10565("keys").orElse(new long[0]);
    viewCols = a.method_10561("cols").orElse(new int[0]);
    paintAtlasTexture();
  }

  private void requestPan () {
    // The pan is rounded to whole chunks before it is sent.
    int cx = viewCx + Math.round(panDX);
    int cz = viewCz + Math.round(panDZ);
    PacketDistributor.sendToServer(new OpusNetwork.AtlasViewRequest(cx, cz));
  }

  private static int abgr (int r, int g, int b) {
    // Packs red into the low byte and blue into the high colour byte, the layout tint reads back
    // with r = c & 0xFF.
    return 0xFF000000 | (b & 0xFF) << 16 | (g & 0xFF) << 8 | r & 0xFF;
  }

  private static void pin (class_332 g, int cx, int cy, int col) {
    // A dark diamond of radius 3 with a coloured diamond of radius 2 inside and one highlight
    // pixel.
    for (int k = -3; k <= 3; k++) {
      int w = 3 - Math.abs(k);
      g.method_25294(cx - w, cy + k, cx + w + 1, cy + k + 1, -14017004);
    }
    for (int k = -2; k <= 2; k++) {
      int w = 2 - Math.abs(k);
      g.method_25294(cx - w, cy + k, cx + w + 1, cy + k + 1, col);
    }
    g.method_25294(cx - 1, cy - 1, cx, cy, -1862270977);
  }

  /** A compass rose with a red north point. */
  private void rose (class_332 g, int cx, int cy) {
    int ink = -12965348, red = -5756900;
    // The north arm is 7 long and its first two rows are 3 pixels wide; only this arm is red. The
    // east and west arms are 5 long.
    for (int k = 1; k <= 7; k++) {
      int w = k <= 2 ? 1 : 0;
      g.method_25294(cx - w, cy - k, cx + w + 1, cy - k + 1, red);
      g.method_25294(cx - w, cy + k, cx + w + 1, cy + k + 1, ink);
    }
    for (int k = 1; k <= 5; k++) {
      int w = k <= 2 ? 1 : 0;
      g.method_25294(cx + k, cy - w, cx + k + 1, cy + w + 1, ink);
      g.method_25294(cx - k, cy - w, cx - k + 1, cy + w + 1, ink);
    }
    g.method_25294(cx - 1, cy - 1, cx + 2, cy + 2, ink);
    g.method_25294(cx, cy, cx + 1, cy + 1, -1911890);
    Gui.drawString(g, field_22793, "N", cx - field_22793.method_1727("N") / 2 + 1, cy - 16, ink, false);
  }

  /** The player's arrowhead, rotated by its forward (fx, fz) and right (rx, rz) vectors. */
  private static void cursor (class_332 g, float cx, float cy, double fx, double fz, double rx, double rz) {
    // Each pair is a distance along the facing and a half-width across it. The outline's tip is at
    // 5 and its widest rows at 2 and 1, and the fill sits one step inside.
    int[][] outline = { { 5, 0 }, { 4, 1 }, { 3, 2 }, { 2, 3 }, { 1, 3 }, { 0, 2 }, { -1, 2 }, { -2, 1 } };
    int[][] fill = { { 4, 0 }, { 3, 1 }, { 2, 2 }, { 1, 2 }, { 0, 1 } };
    for (int[] row : outline) cursorRow(g, cx, cy, fx, fz, rx, rz, row[0], row[1], -15066598);
    for (int[] row : fill) cursorRow(g, cx, cy, fx, fz, rx, rz, row[0], row[1], -724764);
    cursorPixel(g, cx, cy, fx, fz, rx, rz, -1, 0, -15066598);
  }

  private static void cursorRow (class_332 g, float cx, float cy, double fx, double fz, double rx, double rz, int f,
                                 int hw, int col) {
    for (int r = -hw; r <= hw; r++) cursorPixel(g, cx, cy, fx, fz, rx, rz, f, r, col);
  }

  private static void cursorPixel (class_332 g, float cx, float cy, double fx, double fz, double rx, double rz, int f,
                                   int r, int col) {
    // Moves f steps along the facing and r steps along the right vector, so the shape turns with
    // the player's yaw.
    int px = Math.round((float) (cx + fx * f + rx * r));
    int py = Math.round((float) (cy + fz * f + rz * r));
    g.method_25294(px, py, px + 1, py + 1, col);
  }

  /** Draws the chart into a framed box; the full version is interactive and carries its furniture. */
  void drawAtlas (class_332 g, int x, int y, int w, int h, boolean full) {
    class_2487 a = data.method_68568("atlas");
    // Only the full map records its box; overMap and dragging depend on that box.
    if (full) {
      mapX = x;
      mapY = y;
      mapW = w;
      mapH = h;
    }
    g.method_25294(x - 3, y - 3, x + w + 3, y + h + 3, -11913694);
    g.method_25294(x - 2, y - 2, x + w + 2, y + h + 2, -1911890);
    g.method_25294(x - 1, y - 1, x + w + 1, y + h + 1, -8757184);
    // the corners
    for (int[] c : new int[][] { { x - 4, y - 4 }, { x + w + 1, y - 4 }, { x - 4, y + h + 1 }, { x + w + 1, y + h + 1 } }) {
      g.method_25294(c[0], c[1], c[0] + 3, c[1] + 3, -11913694);
      g.method_25294(c[0] + 1, c[1] + 1, c[0] + 2, c[1] + 2, -5207494);
    }
    // Before the first paint only the frame is drawn.
    if (!texReady) return;
    int z = full ? zoom : 4;
    // With texSize 194 and zoom 2, the window is 97 texels wide; a 300 by 180 box makes it 58.2
    // texels tall.
    float winX = (float) texSize / z;
    float winZ = winX * h / w;
    float centre = texSize / 2.0F;
    // follow the player unless the full map has been panned away
    boolean follow = live || !full;
    // Player chunk offset from the view centre, times 2 texels per chunk, minus 1: px 160 with
    // viewCx 8 gives (10 - 8) * 2 - 1 = 3.
    float inX = follow ? (float) ((a.method_68563("px", 0.0) / 16.0 - viewCx) * 2.0 - 1.0) : 0.0F;
    float inZ = follow ? (float) ((a.method_68563("pz", 0.0) / 16.0 - viewCz) * 2.0 - 1.0) : 0.0F;
    if (full) {
      // The pan is kept in chunks and doubled to texels here, the same 2 per chunk as above.
      inX += panDX * 2.0F;
      inZ += panDZ * 2.0F;
    }
    // The window is clamped to stay inside the texture. The vertical bound drops to 0 when the
    // window is taller than the texture.
    float u0 = class_3532.method_15363(centre + inX - winX / 2.0F, 0.0F, texSize - winX);
    float v0 = class_3532.method_15363(centre + inZ - winZ / 2.0F, 0.0F, Math.max(0.0F, texSize - winZ));
    g.method_44379(x, y, x + w, y + h);
    // Offsets and sizes are doubled because the registered image is twice texSize on each side.
    g.method_25302(class_10799.field_56883, ATLAS_TEX, x, y, u0 * 2.0F, v0 * 2.0F, w, h, Math.round(winX * 2.0F),
      Math.round(winZ * 2.0F), texSize * 2, texSize * 2);
    // Screen pixels per small-grid texel; scaleBar turns it into pixels per block.
    float scale = w / winX;
    int shown = 48;
    // world position to screen position, the same mapping for every mark
    BiFunction<Double, Double, float[]> to = (wx, wz) -> new float[] {
      x + ((float) ((wx / 16.0 - viewCx + shown) * 2.0) - u0) * scale,
      y + ((float) ((wz / 16.0 - viewCz + shown) * 2.0) - v0) * scale };
    class_2499 places = a.method_68569("places");
    for (int i = 0; i < places.size(); i++) {
      class_2487 p = places.method_68582(i);
      float[] at = to.apply((double) p.method_68083("x", 0), (double) p.method_68083("z", 0));
      // Marks more than 4 pixels outside the box are skipped. Marks nearer the edge are still
      // drawn and may overhang the frame.
      if (at[0] < x - 4 || at[1] < y - 4 || at[0] >= x + w + 4 || at[1] >= y + h + 4) continue;
      boolean ruler = p.method_10545("ruler");
      int col = 0xFF000000 | p.method_68083("colour", 0);
      int mx0 = (int) at[0], my0 = (int) at[1];
      if (ruler) seal(g, mx0, my0, col, p.method_68566("dead", false));
      else pin(g, mx0, my0, col);
      // Seals react within 5 pixels and pins within 3. When marks overlap, the last one drawn sets
      // the tooltip.
      if (full && Math.abs(mouseX - at[0]) <= (ruler ? 5 : 3) && Math.abs(mouseY - at[1]) <= (ruler ? 5 : 3)) {
        ring(g, mx0, my0, -1);
        tip = placeTip(p);
      }
    }
    class_2499 armies = a.method_68569("armies");
    for (int i = 0; i < armies.size(); i++) {
      class_2487 m = armies.method_68582(i);
      float[] at = to.apply((double) m.method_68083("x", 0), (double) m.method_68083("z", 0));
      if (at[0] < x - 4 || at[1] < y - 4 || at[0] >= x + w + 4 || at[1] >= y + h + 4) continue;
      blades(g, (int) at[0], (int) at[1], 0xFF000000 | m.method_68083("colour", 0));
      if (full && Math.abs(mouseX - at[0]) <= 4.0F && Math.abs(mouseY - at[1]) <= 4.0F)
        tip = List.of(json(m.method_68564("label", "")).method_27661().method_27692(class_124.field_1061),
          far(m.method_68083("x", 0), m.method_68083("z", 0)));
    }
    if (a.method_10545("hx")) {
      float[] at = to.apply((double) a.method_68083("hx", 0), (double) a.method_68083("hz", 0));
      banner(g, (int) at[0], (int) at[1]);
      // The hover test is shifted up 3 pixels because the flag rises above its anchor point.
      if (full && Math.abs(mouseX - at[0]) <= 4.0F && Math.abs(mouseY - at[1] + 3.0F) <= 5.0F)
        tip = List.of(tr("gui.remains.now.seat", tr("talk.remains.side." + a.method_68564("hside", "")))
          .method_27692(class_124.field_1065), far(a.method_68083("hx", 0), a.method_68083("hz", 0)));
    }
    if (a.method_10545("tx"))
      target(g, to.apply((double) a.method_68083("tx", 0), (double) a.method_68083("tz", 0)), x, y, w, h, full,
        a.method_68083("tx", 0), a.method_68083("tz", 0));
    float[] me = to.apply(a.method_68563("px", 0.0), a.method_68563("pz", 0.0));
    if (me[0] >= x - 4 && me[0] < x + w + 4 && me[1] >= y - 4 && me[1] < y + h + 4) {
      // The arrow uses the position and yaw stored in the tag, not the live player, so it matches
      // the painted view.
      double yaw = Math.toRadians(a.method_66563("yaw", 0.0F));
      double fx = -Math.sin(yaw), fz = Math.cos(yaw);
      // Right vector (fz, -fx), derived from the facing so the cursor turns as one shape.
      double rx = fz, rz = -fx;
      cursor(g, me[0], me[1], fx, fz, rx, rz);
      if (full && Math.abs(mouseX - me[0]) <= 4.0F && Math.abs(mouseY - me[1]) <= 4.0F)
        tip = List.of(tr(live ? "gui.remains.atlas.you" : "gui.remains.atlas.you.away")
          .method_27692(class_124.field_1068));
    }
    // Pairs with the call made just before the blit. The furniture below is drawn after it.
    g.method_44380();
    if (!full) return;
    // The compass, scale bar, legend, buttons and title plate appear only on the full map.
    rose(g, x + 14, y + 21);
    scaleBar(g, x + 6, y + h - 8, scale);
    legend(g, x + w - 4, y + h - 4);
    buttons(g, x + w - 4, y + 4);
    class_2561 name = tr("gui.remains.atlas").method_27694(s -> s.method_10982(true));
    // The plate is 12 pixels wider than the title, centred on the map, and overlaps the top of the
    // frame.
    int nw = field_22793.method_27525(name) + 12, nx = x + (w - nw) / 2;
    g.method_25294(nx, y - 6, nx + nw, y + 7, -11913694);
    g.method_25294(nx + 1, y - 5, nx + nw - 1, y + 6, -1516352);
    Gui.drawString(g, field_22793, name, nx + 6, y - 3, HEAD, false);
    if (!live) {
      String away = class_1074.method_4662("gui.remains.atlas.panned");
      Gui.drawString(g, field_22793, away, x + (w - field_22793.method_1727(away)) / 2, y + 9, -9560556, false);
    }
  }

  /** A ruler's seat: a round seal, crossed when the ruler is dead. */
  private static void seal (class_332 g, int cx, int cy, int col, boolean dead) {
    // A dark rim, an inner ring, and the owner's colour in the middle.
    disc(g, cx, cy, 5, -14017004);
    disc(g, cx, cy, 4, -2578384);
    disc(g, cx, cy, 3, col);
    if (dead) {
      for (int k = -3; k <= 3; k++) {
        g.method_25294(cx + k, cy + k, cx + k + 1, cy + k + 1, -1516352);
        g.method_25294(cx + k, cy - k, cx + k + 1, cy - k + 1, -1516352);
      }
    }
  }

  /** A hover square around a mark. */
  private static void ring (class_332 g, int cx, int cy, int col) {
    g.method_25294(cx - 6, cy - 6, cx + 7, cy - 5, col);
    g.method_25294(cx - 6, cy + 6, cx + 7, cy + 7, col);
    g.method_25294(cx - 6, cy - 6, cx - 5, cy + 7, col);
    g.method_25294(cx + 6, cy - 6, cx + 7, cy + 7, col);
  }

  /** An army: crossed blades on a dark disc. */
  private static void blades (class_332 g, int cx, int cy, int col) {
    disc(g, cx, cy, 4, -14017004);
    for (int k = -3; k <= 3; k++) {
      g.method_25294(cx + k, cy + k, cx + k + 1, cy + k + 1, col);
      g.method_25294(cx + k, cy - k, cx + k + 1, cy - k + 1, -1516352);
    }
  }

  /** Home: a flag on a pole. */
  private static void banner (class_332 g, int x, int y) {
    g.method_25294(x, y - 9, x + 1, y + 1, -14017004);
    g.method_25294(x + 1, y - 9, x + 7, y - 4, -14017004);
    g.method_25294(x + 1, y - 8, x + 6, y - 5, -2578384);
    g.method_25294(x + 5, y - 5, x + 6, y - 4, -14017004);
    g.method_25294(x - 1, y, x + 2, y + 1, -14017004);
  }

  /** The task target, clamped to the map edge; it loses its centre dot when off the map. */
  private void target (class_332 g, float[] at, int x, int y, int w, int h, boolean full, int wx, int wz) {
    // A target outside a 4 to 5 pixel inset is clamped onto the edge. Its centre dot then takes
    // the fill colour, so it disappears.
    boolean off = at[0] < x + 4 || at[1] < y + 4 || at[0] > x + w - 5 || at[1] > y + h - 5;
    int cx = (int) class_3532.method_15363(at[0], x + 4, x + w - 5);
    int cy = (int) class_3532.method_15363(at[1], y + 4, y + h - 5);
    int col = -13661662;
    disc(g, cx, cy, 4, -15058414);
    disc(g, cx, cy, 3, col);
    disc(g, cx, cy, 1, off ? col : -1511216);
    if (full && Math.abs(mouseX - cx) <= 4 && Math.abs(mouseY - cy) <= 4)
      tip = List.of(tr("gui.remains.atlas.task").method_54663(6278986), far(wx, wz));
  }

  /** The map key, in the bottom right corner. */
  private void legend (class_332 g, int rx, int by) {
    String[] keys = { "seat", "place", "home", "task", "army" };
    int w = 0;
    for (String k : keys)
      w = Math.max(w, field_22793.method_1727(class_1074.method_4662("gui.remains.atlas.legend." + k)));
    // The box width is three quarters of the widest label plus 20 for the symbols. Each key gets 8
    // pixels of height, plus 5 more.
    int bw = (int) (w * 0.75F) + 20, bh = keys.length * 8 + 5, x = rx - bw, y = by - bh;
    g.method_25294(x, y, x + bw, y + bh, -655827776);
    g.method_25294(x, y, x + bw, y + 1, -8757184);
    g.method_25294(x, y, x + 1, y + bh, -8757184);
    for (int i = 0; i < keys.length; i++) {
      int cy = y + 6 + i * 8, cx = x + 6;
      switch (keys[i]) {
        case "seat" -> {
          disc(g, cx, cy, 3, -2578384);
          disc(g, cx, cy, 2, -4705238);
        }
        case "place" -> pin(g, cx, cy, -3630528);
        case "army" -> blades(g, cx, cy, -4705238);
        case "dead" -> pin(g, cx, cy, -9560556);
        case "home" -> banner(g, cx - 2, cy + 4);
        default -> {
          disc(g, cx, cy, 3, -13661662);
          disc(g, cx, cy, 1, -1511216);
        }
      }
      g.method_51448().pushMatrix();
      g.method_51448().translate(x + 12, cy - 3);
      g.method_51448().scale(0.75F, 0.75F);
      Gui.drawString(g, field_22793, class_1074.method_4662("gui.remains.atlas.legend." + keys[i]), 0, 0, INK, false);
      g.method_51448().popMatrix();
    }
  }

  /** Zoom in, zoom out and recentre buttons down the right edge. */
  private void buttons (class_332 g, int rx, int y) {
    String[][] b = { { "zoom+", "+", "gui.remains.atlas.zoomin" }, { "zoom-", "-", "gui.remains.atlas.zoomout" },
      { "centre", "\u25ce", "gui.remains.atlas.centre" } };
    for (int i = 0; i < b.length; i++) {
      // 13-pixel squares stacked 14 pixels apart. Their hitboxes go into hot, and their ids are
      // handled in act.
      int x = rx - 13, by = y + i * 14;
      boolean over = mouseX >= x && mouseX < x + 13 && mouseY >= by && mouseY < by + 13;
      g.method_25294(x, by, x + 13, by + 13, -11913694);
      g.method_25294(x + 1, by + 1, x + 12, by + 12, over ? -725802 : -1911890);
      g.method_25294(x + 1, by + 11, x + 12, by + 12, RULE);
      Gui.drawString(g, field_22793, b[i][1], x + 7 - field_22793.method_1727(b[i][1]) / 2, by + 3, HEAD, false);
      hot.add(new int[] { x, by, 13, 13 });
      hotTarget.add(b[i][0]);
      if (over) tip = List.of(tr(b[i][2]));
    }
  }

  /** A scale bar in blocks, picking the longest round length that fits in 40 pixels. */
  private void scaleBar (class_332 g, int x, int y, float pxPerUnit) {
    // pxPerUnit is per texel, and a texel is half a chunk, that is 8 blocks.
    float pxPerBlock = pxPerUnit / 8.0F;
    int blocks = 50;
    // Keeps the largest length that fits in 40 pixels, or 50 if none does. At 0.39 pixels per
    // block, 100 blocks make 39 pixels, so 100 is chosen.
    for (int b : new int[] { 50, 100, 200, 250, 500, 1000, 2000 })
      if (b * pxPerBlock <= 40.0F) blocks = b;
    // Never shorter than 8 pixels, even when 50 blocks would be smaller.
    int len = Math.max(8, Math.round(blocks * pxPerBlock));
    int half = len / 2;
    g.method_25294(x - 1, y - 1, x + len + 1, y + 3, -12965348);
    g.method_25294(x, y, x + half, y + 2, -12965348);
    g.method_25294(x + half, y, x + len, y + 2, -1911890);
    g.method_51448().pushMatrix();
    g.method_51448().translate(x + len + 3, y - 2);
    g.method_51448().scale(0.75F, 0.75F);
    Gui.drawString(g, field_22793, blocks + " m", 0, 0, -12965348, false);
    g.method_51448().popMatrix();
  }

  /** Paints the paper and leather textures, again only when the book's size changes. */
  private void paintBinding () {
    // One image spans both pages and the gutter between them.
    int w = rx + pw - lx;
    int h = ph;
    if (paperObj == null || paperW != w || paperH != h) {
      if (paperObj != null) class_310.method_1551().method_1531().method_4615(PAPER_TEX);
      paperW = w;
      paperH = h;
      class_1011 img = new class_1011(w, h, false);
      // Fixed seeds give the same paper each time the size repeats.
      Random rnd = new Random(77L);
      float[] blot = noise(w, h, 24, rnd);
      float[] fine = noise(w, h, 5, rnd);
      // The gap between the pages. With lx = x0 + 10, rx = x0 + bw / 2 + 2 and pw = bw / 2 - 12 it
      // comes to 4 pixels.
      int gutter = rx - lx - pw;
      for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
          boolean inGutter = x >= pw && x < pw + gutter;
          float v = 0.0F;
          v += (blot[y * w + x] - 0.5F) * 14.0F;
          v += (fine[y * w + x] - 0.5F) * 5.0F;
          v += rnd.nextInt(5) - 2;
          // darker toward the page edges and into the spine
          int lxIn = x < pw ? x : x - pw - gutter;
          // Distance to the nearest edge of the texel's own page; the last 6 pixels darken by 2.2
          // for each step.
          int edge = Math.min(Math.min(lxIn, pw - 1 - lxIn), Math.min(y, h - 1 - y));
          if (edge < 6) v -= (6 - edge) * 2.2F;
          int toSpine = x < pw ? pw - 1 - x : x - pw - gutter;
          // A quadratic shadow toward the spine: 256 / 14, about 18, right at the fold, and
          // nothing beyond 16 pixels.
          if (!inGutter && toSpine < 16) v -= (16 - toSpine) * (16 - toSpine) / 14.0F;
          int r = 234;
          int gg = 222;
          int b = 194;
          if (inGutter) {
            r = 58;
            gg = 34;
            b = 24;
          }
          // Blue moves 1.2 times as much, so shading leans warm.
          img.method_4305(x, y, abgr(clamp(r + v), clamp(gg + v), clamp(b + v * 1.2F)));
        }
      }
      // fibres
      for (int i = 0; i < w * h / 180; i++) {
        int x = rnd.nextInt(w);
        int y = rnd.nextInt(h);
        int len = 2 + rnd.nextInt(5);
        for (int k = 0; k < len && x + k < w; k++) tint(img, x + k, y, 7);
      }
      // stains
      for (int i = 0; i < 9; i++) {
        int cx = rnd.nextInt(w);
        int cy = rnd.nextInt(h);
        int r = 2 + rnd.nextInt(5);
        for (int dy = -r; dy <= r; dy++) {
          for (int dx = -r; dx <= r; dx++) {
            if (dx * dx + dy * dy <= r * r && cx + dx >= 0 && cy + dy >= 0 && cx + dx < w && cy + dy < h)
              tint(img, cx + dx, cy + dy, -4 - (r * r - dx * dx - dy * dy) / Math.max(1, r * 2));
          }
        }
      }
      paperObj = new class_1043(() -> "opus", img);
      class_310.method_1551().method_1531().method_4616(PAPER_TEX, paperObj);
    }
    // The leather covers the whole book, so it depends on bw and bh, not on the page size.
    if (leatherObj == null || leatherW != bw || leatherH != bh) {
      if (leatherObj != null) class_310.method_1551().method_1531().method_4615(LEATHER_TEX);
      leatherW = bw;
      leatherH = bh;
      class_1011 img = new class_1011(bw, bh, false);
      Random rnd = new Random(31L);
      float[] mottle = noise(bw, bh, 10, rnd);
      float[] wide = noise(bw, bh, 40, rnd);
      for (int y = 0; y < bh; y++) {
        for (int x = 0; x < bw; x++) {
          float v = (mottle[y * bw + x] - 0.5F) * 16.0F + (wide[y * bw + x] - 0.5F) * 14.0F + rnd.nextInt(5)
            - 2.0F;
          int edge = Math.min(Math.min(x, bw - 1 - x), Math.min(y, bh - 1 - y));
          if (edge < 4) v -= (4 - edge) * 6;
          int r = 98;
          int gg = 56;
          int b = 38;
          // a gilt line just inside the edge
          if (edge == 3) {
            r = 208;
            gg = 168;
            b = 88;
            v *= 0.4F;
          } else if (edge == 4) v -= 16.0F;
          img.method_4305(x, y, abgr(clamp(r + v), clamp(gg + v * 0.8F), clamp(b + v * 0.6F)));
        }
      }
      leatherObj = new class_1043(() -> "opus", img);
      class_310.method_1551().method_1531().method_4616(LEATHER_TEX, leatherObj);
    }
  }

  /** Smoothed value noise on a grid of the given cell size. */
  private static float[] noise (int w, int h, int cell, Random rnd) {
    // Two extra cells in each direction keep the gx + 1 and gy + 1 lookups inside the grid.
    int gw = w / cell + 2;
    int gh = h / cell + 2;
    float[] grid = new float[gw * gh];
    for (int i = 0; i < grid.length; i++) grid[i] = rnd.nextFloat();
    float[] out = new float[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int gx = x / cell;
        int gy = y / cell;
        float fx = (float) (x % cell) / cell;
        float fy = (float) (y % cell) / cell;
        // Smoothstep on the cell fraction, so values blend without visible cell edges before the
        // four corners are mixed.
        fx = fx * fx * (3.0F - 2.0F * fx);
        fy = fy * fy * (3.0F - 2.0F * fy);
        float a = grid[gy * gw + gx];
        float b = grid[gy * gw + gx + 1];
        float c = grid[(gy + 1) * gw + gx];
        float d = grid[(gy + 1) * gw + gx + 1];
        out[y * w + x] = class_3532.method_16439(fy, class_3532.method_16439(fx, a, b),
          class_3532.method_16439(fx, c, d));
      }
    }
    return out;
  }

  private static void tint (class_1011 img, int x, int y, int by) {
    // Reads the pixel back in the same byte order abgr writes, adds the tint, and gives blue 1.3
    // times the change.
    int c = class_9848.method_61337(img.method_61940(x, y));
    int r = c & 0xFF;
    int g = c >> 8 & 0xFF;
    int b = c >> 16 & 0xFF;
    img.method_4305(x, y, abgr(clamp(r + by), clamp(g + by), clamp(b + by * 1.3F)));
  }

  private static int clamp (float v) {
    // Rounds and keeps a channel inside 0..255, so darkening and tinting never wrap.
    return class_3532.method_15340(Math.round(v), 0, 255);
  }

  @Override
  public void method_25394 (class_332 g, int mx, int my, float pt) {
    super.method_25394(g, mx, my, pt);
    // Cleared each frame because lines add their hitboxes while they draw; clicks use what this
    // frame leaves.
    hot.clear();
    hotTarget.clear();
    mouseX = mx;
    mouseY = my;
    mapX = -1;
    tip = null;
    // ribbon tails behind the cover, then the cover, page edges and paper
    ribbons(g, mx, my, false);
    g.method_25294(x0 + 3, y0 + 4, x0 + bw + 3, y0 + bh + 4, 1342177280);
    g.method_25290(class_10799.field_56883, LEATHER_TEX, x0, y0, 0.0F, 0.0F, bw, bh, bw, bh);
    // Three stacked page edges, alternating between two colours.
    for (int k = 3; k >= 1; k--) {
      g.method_25294(lx + k, py + ph, lx + pw - 2, py + ph + k, k % 2 == 0 ? -3622762 : -2306904);
      g.method_25294(rx + 2, py + ph, rx + pw - k, py + ph + k, k % 2 == 0 ? -3622762 : -2306904);
    }
    g.method_25290(class_10799.field_56883, PAPER_TEX, lx, py, 0.0F, 0.0F, paperW, paperH, paperW, paperH);
    int left = spread * 2;
    page(g, left, lx + 10, true);
    page(g, left + 1, rx + 12, false);
    // The back arrow is shown only after the first spread, and the forward arrow only when a page
    // exists beyond this spread.
    if (spread > 0) arrow(g, lx + 4, py + ph - 13, false, over(mx, my, lx + 4, py + ph - 13));
    if (left + 2 < pages.size())
      arrow(g, rx + pw - 20, py + ph - 13, true, over(mx, my, rx + pw - 20, py + ph - 13));
    ribbons(g, mx, my, true);
    if (tip != null) g.method_51434(field_22793, tip, mx, my);
  }

  private void page (class_332 g, int index, int x, boolean leftSide) {
    if (index < 0 || index >= pages.size()) return;
    Page p = pages.get(index);
    if (p.covered()) return;
    if (!p.lines().isEmpty() && p.lines().get(0) instanceof AtlasSpread) {
      // the atlas is drawn across both pages
      drawAtlas(g, lx + 10, py + 12, rx + pw - 12 + 2 - (lx + 10), ph - 12 - 15 - 4, true);
      folio(g, index, lx, true);
      folio(g, index + 1, rx, false);
      return;
    }
    // running head: the book's title on the left, the chapter on the right
    Section sec = parts.get(p.section());
    // Left pages show the book's title and right pages show the chapter title. Pages outside any
    // registered section have no head.
    String head = sec == null ? ""
      : (leftSide ? class_1074.method_4662("gui.remains.chronicle.title") : sec.title().getString())
        .toUpperCase(Locale.ROOT);
    // Skipped on the page that opens a chapter, because its head already names it.
    if (sec != null && !(p.lines().get(0) instanceof ChapterHead)) {
      g.method_51448().pushMatrix();
      int hw = Math.round(field_22793.method_1727(head) * 0.75F);
      g.method_51448().translate(leftSide ? x : x + tw - hw, py + 6);
      g.method_51448().scale(0.75F, 0.75F);
      Gui.drawString(g, field_22793, head, 0, 0, -6661564, false);
      g.method_51448().popMatrix();
      g.method_25294(x, py + 13, x + tw, py + 14, 1619025984);
    }
    int y = py + HEAD_H;
    for (Line l : p.lines()) {
      // a page holding only a flourish gets it centred
      if (l instanceof Flourish f && p.lines().size() == 1) {
        f.draw(this, g, x, py + ph / 2 - f.height() / 2);
        break;
      }
      l.draw(this, g, x, y);
      y += l.height();
    }
    folio(g, index, leftSide ? lx : rx, leftSide);
  }

  /** The page number at the foot of the page. */
  private void folio (class_332 g, int index, int pageX, boolean leftSide) {
    if (index >= pages.size()) return;
    String n = String.valueOf(index + 1);
    // Centred on the text column: 10 pixels in on the left page and 12 on the right, the same
    // offsets page() draws with.
    int cx = pageX + (leftSide ? 10 + tw / 2 : 12 + tw / 2);
    int y = py + ph - 11;
    int w = field_22793.method_1727(n);
    Gui.drawString(g, field_22793, n, cx - w / 2, y, MUTED, false);
    g.method_25294(cx - w / 2 - 9, y + 4, cx - w / 2 - 3, y + 5, RULE);
    g.method_25294(cx + w / 2 + 3, y + 4, cx + w / 2 + 9, y + 5, RULE);
  }

  /** How many ribbons fit down the right edge; the rest go on the left. */
  private int ribbonMax () {
    // With bh 246, (246 - 12) / 23 gives 10 ribbons on the right edge before any go to the left.
    return Math.max(1, (bh - 12) / (RIBBON_H + RIBBON_GAP));
  }

  /** The chapter ribbons: tails behind the cover, tabs in front of it. */
  private void ribbons (class_332 g, int mx, int my, boolean front) {
    int max = ribbonMax();
    int hover = -1;
    String here = current();
    for (int i = 0; i < ribbons.size(); i++) {
      Section s = ribbons.get(i);
      boolean leftSide = i >= max;
      // Left-side ribbons start again from the top, indexed from max.
      int ry = y0 + 8 + (leftSide ? i - max : i) * (RIBBON_H + RIBBON_GAP);
      int x = leftSide ? x0 + 2 : x0 + bw - 2;
      boolean over = leftSide ? mx > x - RIBBON_W - 6 && mx <= x && my >= ry && my < ry + RIBBON_H
        : mx >= x && mx < x + RIBBON_W + 6 && my >= ry && my < ry + RIBBON_H;
      if (over) hover = i;
      // hovered and current ribbons stick out further
      int reach = over ? 6 : s.id().equals(here) ? 4 : 0;
      int colour = 0xFF000000 | s.colour();
      if (!front) {
        // Tails show 6 pixels past the cover on their side and are drawn before the cover, so the
        // cover hides most of them.
        if (leftSide) g.method_25294(x, ry, x + 6, ry + RIBBON_H, colour);
        else g.method_25294(x - 6, ry, x, ry + RIBBON_H, colour);
      } else {
        int x1 = leftSide ? x - (RIBBON_W + reach) : x + RIBBON_W + reach;
        int xa = Math.min(x, x1), xb = Math.max(x, x1);
        g.method_25294(xa, ry, xb, ry + RIBBON_H, colour);
        g.method_25294(xa, ry, xb, ry + 1, 1358954495);
        g.method_25294(xa, ry + RIBBON_H - 1, xb, ry + RIBBON_H, 1610612736);
        // Dots every 2 pixels near the top edge of the tab.
        for (int k = xa + 1; k < xb - 2; k += 2) g.method_25294(k, ry + 2, k + 1, ry + 3, 1090519039);
        g.method_51448().pushMatrix();
        g.method_51448().translate(leftSide ? x - 13 - reach : x + 1 + reach, ry + 4);
        g.method_51448().scale(0.75F, 0.75F);
        g.method_51427(s.icon(), 0, 0);
        g.method_51448().popMatrix();
      }
    }
    if (front && hover >= 0) {
      Section s = ribbons.get(hover);
      // The tooltip gives the title, then the numeral and the ribbon's 1-based position.
      tip = List.of(s.title(),
        class_2561.method_43470(s.numeral() + "  \u00b7  " + (hover + 1)).method_27692(class_124.field_1063));
    }
  }

  /** The section of the left page now open. */
  private String current () {
    int page = spread * 2;
    // Past the last page this reports "cover", so no ribbon is marked current.
    return page < pages.size() ? pages.get(page).section() : "cover";
  }

  private void arrow (class_332 g, int x, int y, boolean right, boolean hover) {
    int c = hover ? -9560556 : -7702952;
    String a = right ? "\u25b6" : "\u25c0";
    Gui.drawString(g, field_22793, a, x + (16 - field_22793.method_1727(a)) / 2, y + 2, c, false);
    if (hover) g.method_25294(x + 2, y + 11, x + 14, y + 12, c);
  }

  private static boolean over (int mx, int my, int x, int y) {
    return mx >= x && mx < x + 16 && my >= y && my < y + 12;
  }

  public void method_25420 (class_332 g, int mx, int my, float pt) {
    method_52752(g);
  }

  private void turn (int by) {
    go(spread + by);
  }

  private void go (int target) {
    // Clamped to the last spread. The page-turn sound plays only when the spread really changes.
    int next = class_3532.method_15340(target, 0, Math.max(0, (pages.size() - 1) / 2));
    if (next == spread) return;
    spread = next;
    class_310.method_1551().method_1483().method_4873(class_1109.method_4758(class_3417.field_17481, 1.0F));
  }

  /** Runs a click target: a command, a place on the map, or a page anchor. */
  private void act (String what) {
    if (what.startsWith("track:")) {
      PacketDistributor.sendToServer(new OpusNetwork.TrackQuest(what.substring(6)));
      return;
    }
    if (what.startsWith("cancel:")) {
      PacketDistributor.sendToServer(new OpusNetwork.CancelQuest(UUID.fromString(what.substring(7))));
      return;
    }
    if (what.startsWith("place:")) {
      // pan the atlas to the place and open it
      String[] xz = what.substring(6).split(",");
      live = false;
      // The pan is set so the view centre plus the pan lands on the place's chunk, minus half a
      // chunk, and the map stops following the player.
      panDX = Integer.parseInt(xz[0]) / 16.0F - viewCx - 0.5F;
      panDZ = Integer.parseInt(xz[1]) / 16.0F - viewCz - 0.5F;
      zoom = Math.max(zoom, 4);
      requestPan();
      // Then falls into the default branch, which turns to the atlas chapter.
      what = "atlas";
    }
    switch (what) {
      case "zoom+", "zoom-" -> {
        int was = zoom;
        // Doubling or halving keeps zoom within 1, 2, 4 and 8; a click at a limit changes nothing
        // and plays no sound.
        zoom = what.equals("zoom+") ? Math.min(8, zoom * 2) : Math.max(1, zoom / 2);
        if (zoom != was)
          class_310.method_1551().method_1483().method_4873(class_1109.method_4757(class_3417.field_17484, 1.4F, 0.4F));
      }
      case "centre" -> recentre();
      case "kofi" -> {
        String url = "https://support.example/chronicle";
        // Asks before opening the link. Either way this same screen instance is shown again, which
        // runs the layout again.
        class_310.method_1551().method_1507(new class_407(yes -> {
          if (yes) class_156.method_668().method_670(url);
          class_310.method_1551().method_1507(this);
        }, url, true));
      }
      case "remark" -> class_310.method_1551().method_1507(new class_408("/remark ", false));
      default -> {
        Integer page = starts.get(what);
        // Anything else is looked up as a chapter or anchor id; an unknown id does nothing.
        if (page != null) go(page / 2);
      }
    }
  }

  @Override
  public boolean method_25402 (class_11909 event, boolean doubled) {
    // Clicks are tried in order: right click on the map, ribbons, hitboxes from the last frame,
    // then the two page arrows.
    double mxd = event.comp_4798();
    double myd = event.comp_4799();
    int button = event.method_74245();
    int mx = (int) mxd;
    int my = (int) myd;
    // right click on the map recentres it
    if (button == 1 && overMap(mx, my)) {
      recentre();
      return true;
    }
    int max = ribbonMax();
    // The same geometry as ribbons(), so a click hits exactly the tab that was drawn.
    for (int i = 0; i < ribbons.size(); i++) {
      boolean leftSide = i >= max;
      int ry = y0 + 8 + (leftSide ? i - max : i) * (RIBBON_H + RIBBON_GAP);
      int rxp = leftSide ? x0 + 2 : x0 + bw - 2;
      boolean hit = leftSide ? mx > rxp - RIBBON_W - 6 && mx <= rxp : mx >= rxp && mx < rxp + RIBBON_W + 6;
      if (hit && my >= ry && my < ry + RIBBON_H) {
        act(ribbons.get(i).id());
        return true;
      }
    }
    // The first box that contains the point wins, in draw order.
    for (int i = 0; i < hot.size(); i++) {
      int[] r = hot.get(i);
      if (mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3]) {
        act(hotTarget.get(i));
        return true;
      }
    }
    if (over(mx, my, lx + 4, py + ph - 13)) {
      turn(-1);
      return true;
    }
    if (over(mx, my, rx + pw - 20, py + ph - 13)) {
      turn(1);
      return true;
    }
    return super.method_25402(event, doubled);
  }

  private boolean overMap (double mx, double my) {
    // False whenever no full map was drawn in the last frame.
    return mapX >= 0 && mx >= mapX && mx < mapX + mapW && my >= mapY && my < mapY + mapH;
  }

  public boolean method_25401 (double mx, double my, double dx, double dy) {
    // the wheel zooms over the map and turns pages elsewhere
    if (overMap(mx, my)) {
      // Scrolling up zooms in over the map and turns back a page elsewhere.
      act(dy > 0.0 ? "zoom+" : "zoom-");
      return true;
    }
    turn(dy > 0.0 ? -1 : 1);
    return true;
  }

  @Override
  public boolean method_25403 (class_11909 event, double dx, double dy) {
    double mxd = event.comp_4798();
    double myd = event.comp_4799();
    int button = event.method_74245();
    if (button == 0 && (dragging || overMap(mxd, myd))) {
      dragging = true;
      live = false;
      // Screen pixels per small-grid texel. Dividing the drag by it gives texels, and halving
      // gives chunks; the minus makes the chart follow the cursor.
      float scale = mapW / ((float) texSize / zoom);
      panDX -= (float) (dx / scale) / 2.0F;
      panDZ -= (float) (dy / scale) / 2.0F;
      // ask for a new view at most every 150 ms, and only once panned two chunks
      long now = class_156.method_658();
      // Requests also need the pan to have reached two chunks on either axis.
      if (now - panAsked > 150L && Math.max(Math.abs(panDX), Math.abs(panDZ)) >= 2.0F) {
        panAsked = now;
        requestPan();
      }
      return true;
    }
    return super.method_25403(event, dx, dy);
  }

  @Override
  public boolean method_25406 (class_11909 event) {
    event.comp_4798();
    event.comp_4799();
    int button = event.method_74245();
    // A final request when the drag ends, so the view matches where it stopped.
    if (dragging && button == 0) {
      dragging = false;
      requestPan();
      return true;
    }
    return super.method_25406(event);
  }

  @Override
  public void method_25432 () {
    // Releases the three textures and clears the fields, so a reopened instance paints and
    // registers them again.
    super.method_25432();
    class_1060 tm = class_310.method_1551().method_1531();
    if (texReady) tm.method_4615(ATLAS_TEX);
    if (paperObj != null) tm.method_4615(PAPER_TEX);
    if (leatherObj != null) tm.method_4615(LEATHER_TEX);
    texReady = false;
    texObj = null;
    texImg = null;
    leatherObj = null;
    paperObj = null;
  }

  @Override
  public boolean method_25404 (class_11908 event) {
    int key = event.comp_4795();
    event.comp_4796();
    event.comp_4797();
    // right arrow or page down
    if (key == 262 || key == 267) {
      turn(1);
      return true;
    }
    // left arrow or page up
    if (key == 263 || key == 266) {
      turn(-1);
      return true;
    }
    // home
    if (key == 268) {
      go(0);
      return true;
    }
    // 1-9 jump to a chapter
    if (key >= 49 && key <= 57 && key - 49 < ribbons.size()) {
      act(ribbons.get(key - 49).id());
      return true;
    }
    return super.method_25404(event);
  }

  public boolean method_25421 () {
    return false;
  }
}

package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.world.Banners;
import dev.jonas.remains.world.Plan;
import dev.jonas.remains.world.Scenes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2771;
import net.minecraft.class_3481;
import net.minecraft.class_3749;
import net.minecraft.class_5281;
import net.minecraft.class_5556;
import net.minecraft.class_5819;
import net.minecraft.class_6862;

/**
 * ELF GROVE — a living canopy-city: one great queen's tree ringed by six tall trees, joined by
 * arched skywalks, with decks, homes and a hall high up, and a glade, pool and gardens on the floor.
 */
final class ElfHaven {
    private static final int LOW = 12;
    private static final int HIGH = 22;
    private static final int TOP = 32;

    private ElfHaven() {}

    static void build(class_5281 level, class_5819 rnd, class_2338 c) {
        class_2350 d = Grand.facing(level, rnd, c, "elf_grove");
        Scenes.grade(level, c, 44, 8);
        Plan p = new Plan(level, rnd, c, d);

        // ── forest floor: rooted patches and scattered plants ──
        for (int i = -44; i <= 44; i++) {
            for (int j = -44; j <= 44; j++) {
                if (i * i + j * j > 44 * 44) continue;
                int m = rnd.method_43048(12);
                class_2680 g = p.get(i, -1, j);
                // only on solid, dry ground that isn't leaves
                boolean ground = g.method_51367() && g.method_26227().method_15769()
                        && !g.method_26164(BlockTagsLeaves.LEAVES);
                if (ground) {
                    if (m < 4) p.set(i, -1, j, class_2246.field_28681);
                    class_2338 at = p.at(i, 0, j);
                    if (level.method_8320(at).method_26215() && rnd.method_43048(9) == 0)
                        Scenes.put(level, at, (m < 4 ? class_2246.field_28680
                                : rnd.method_43056() ? class_2246.field_10112 : class_2246.field_10548).method_9564());
                }
            }
        }

        // ── the seven trees: the queen's tree and six ring trees 30 blocks out ──
        List<Tree> trees = new ArrayList<>();
        trees.add(new Tree(-6, 0, 3, true));
        for (int k = 0; k < 6; k++) {
            // The extra π/6 turns the ring by 30 degrees. For k = 0 this gives cos·30 ≈ 25.98 and
            // sin·30 = 15, so the first ring tree stands at (26, 15).
            double a = k * Math.PI * 2 / 6 + 0.5235987755982988;
            trees.add(new Tree((int) Math.round(Math.cos(a) * 30), (int) Math.round(Math.sin(a) * 30), 2, false));
        }
        for (Tree t : trees) tree(p, t);

        // ── skywalks: queen's tree ↔ ring trees high, ring trees ↔ each other lower ──
        for (int k = 1; k < trees.size(); k++) {
            bridge(p, trees.get(0), trees.get(k), HIGH);
            // k % 6 + 1 links each ring tree to the next and wraps tree 6 back to tree 1. The
            // queen's tree must stay at index 0 for both calls.
            bridge(p, trees.get(k), trees.get(k % 6 + 1), LOW);
        }

        // ── canopy decks ──
        String[] uses = {"home", "archers", "healers", "home", "store", "home"};
        for (int k = 1; k < trees.size(); k++) {
            Tree t = trees.get(k);
            // uses has one entry per ring tree, so its length must match the six ring trees. The
            // radius t.r + 4 equals the deck radius that tree() lays at LOW and HIGH.
            furnish(new Plan(level, rnd, p.at(t.i, LOW, t.j), d), uses[k - 1], t.r + 4);
            furnish(new Plan(level, rnd, p.at(t.i, HIGH, t.j), d), k % 2 == 0 ? "home" : "archers", t.r + 4);
        }
        queensHall(new Plan(level, rnd, p.at(trees.get(0).i, TOP, trees.get(0).j), d));
        // 7 is the queen's LOW deck radius, t.r + 4 with r = 3.
        furnish(new Plan(level, rnd, p.at(trees.get(0).i, LOW, trees.get(0).j), d), "council", 7);

        ground(p);
        people(p, trees);
    }

    /** One great tree: trunk column, root spurs, two or three deck levels, a spiral stair and a
     *  leafy crown. */
    private static void tree(Plan p, Tree t) {
        class_5281 level = p.level;
        // Only the queen's trunk is tall enough to carry the TOP deck at 32. Ring trunks of 31
        // clear HIGH and hold the crown.
        int h = t.queen ? 42 : 31;
        class_2680 log = (t.queen ? class_2246.field_10307 : class_2246.field_10307).method_9564();
        for (int y = -2; y < h; y++) {
            // The layers from y = -2 to 1 are one block wider, which flares the foot of the trunk.
            int r = t.r + (y < 2 ? 1 : 0);
            for (int di = -r; di <= r; di++)
                for (int dj = -r; dj <= r; dj++)
                    if (di * di + dj * dj <= r * r + 1) p.set(t.i + di, y, t.j + dj, log);
        }
        // root spurs — three blocks out on each side, set on the surface where it is clear
        for (class_2350 dir : class_2350.class_2353.field_11062)
            for (int k = 1; k <= 3; k++) {
                class_2338 at = p.at(t.i + BarrowCity.di(p, dir) * (t.r + k), 0, t.j + BarrowCity.dj(p, dir) * (t.r + k));
                class_2338 g = Scenes.surface(level, at.method_10263(), at.method_10260());
                if (g != null && Scenes.clear(level, g)) Scenes.put(level, g, class_2246.field_10307.method_9564());
            }
        // deck levels: a ring round the trunk with a railed rim, lanterns and braces beneath
        for (int y : t.queen ? new int[]{12, 22, 32} : new int[]{12, 22}) {
            // The queen's TOP deck reaches r + 8 = 11, so queensHall's pillars at radius 8 stand
            // on it. Every other deck reaches r + 4.
            int R = t.r + (y == TOP ? 8 : 4);
            for (int di = -R; di <= R; di++)
                for (int dj = -R; dj <= R; dj++) {
                    double dd = Math.sqrt(di * di + dj * dj);
                    // Keeps an annulus: cells inside the trunk (≤ r + 0.5) and past R + 0.4 are
                    // skipped. The band beyond R − 0.8 becomes the rim.
                    if (dd > R + 0.4 || dd <= t.r + 0.5) continue;
                    class_2680 deck = dd > R - 0.8 ? class_2246.field_10374.method_9564()
                            : class_2246.field_9975.method_9564();
                    p.set(t.i + di, y - 1, t.j + dj, deck);
                    // Only leaves are cleared from the four blocks above the deck. Other blocks
                    // there are left standing.
                    for (int yy = y; yy < y + 4; yy++) if (p.get(t.i + di, yy, t.j + dj).method_26164(BlockTagsLeaves.LEAVES)) p.set(t.i + di, yy, t.j + dj, class_2246.field_10124);
                    if (dd > R - 0.8) p.set(t.i + di, y, t.j + dj, ((di + dj) % 5 == 0 && y != TOP ? class_2246.field_10299.method_9564() : class_2246.field_10299.method_9564()));
                }
            for (int k = 0; k < 6; k++) {     // lanterns round the deck
                double a = k * Math.PI * 2 / 6;
                int di = (int) Math.round(Math.cos(a) * (R - 1)), dj = (int) Math.round(Math.sin(a) * (R - 1));
                p.set(t.i + di, y + 1, t.j + dj, class_2246.field_16541.method_9564());
                p.set(t.i + di, y, t.j + dj, class_2246.field_10299);
            }
            // braces — eight spokes climbing out from the trunk under each deck
            for (int k = 0; k < 8; k++) {
                double a = k * Math.PI * 2 / 8;
                for (int s = 1; s <= 3; s++) {
                    int di = (int) Math.round(Math.cos(a) * (t.r + s)), dj = (int) Math.round(Math.sin(a) * (t.r + s));
                    // With s = 1 to 3 the spoke sits at y − 4, y − 3 and y − 2, rising as it moves
                    // out to meet the deck underside at y − 1.
                    p.set(t.i + di, y - 1 - (4 - s), t.j + dj, class_2246.field_10366);
                }
            }
        }
        // spiral stair round the trunk up to the top deck
        int top = t.queen ? TOP : HIGH;
        // Counted in half-blocks, so the stair ends at the height of the top deck: 44 half-steps
        // on ring trees, 64 on the queen's.
        int halves = top * 2;
        Map<Long, Integer> laid = new HashMap<>();   // half-step last laid in each column
        // Quarter steps sample the spiral densely enough that no column between steps is skipped.
        for (int u = 0; u <= halves * 4; u++) {
            double hs = u / 4.0;               // height in half-blocks
            int half = (int) Math.round(hs);
            // hs is in half-blocks, so 24 half-steps give 2π, which is one turn per twelve blocks.
            double a = hs * Math.PI / 12.0;    // one full turn per twelve blocks of height
            for (double w = 1.0; w <= 2.8; w += 0.6) {
                int di = (int) Math.round(Math.cos(a) * (t.r + w)), dj = (int) Math.round(Math.sin(a) * (t.r + w));
                // dj is masked to 32 bits so a negative dj does not sign-extend over the di half
                // of the key.
                long cell = ((long) di << 32) ^ (dj & 0xffffffffL);
                Integer had = laid.get(cell);
                // Dense sampling hits a column several times in a row. This stops stacked slabs,
                // while one turn later (24 half-steps) the column can take a new step.
                if (had != null && Math.abs(had - half) < 6) continue;   // column already stepped within three blocks
                laid.put(cell, half);
                // even half-steps take a bottom slab, odd ones a top slab
                int yb = half % 2 == 0 ? half / 2 - 1 : (half - 1) / 2;
                class_2771 type = half % 2 == 0 ? class_2771.field_12679 : class_2771.field_12681;
                p.set(t.i + di, yb, t.j + dj, class_2246.field_10071.method_9564().method_11657(class_2741.field_12485, type));
                // Clears three blocks of headroom above every step, cutting through the decks it
                // passes.
                for (int yy = yb + 1; yy <= yb + 3; yy++) p.set(t.i + di, yy, t.j + dj, class_2246.field_10124);
            }
        }
        // crown — a flattened ball of persistent leaves with gaps, some in bloom
        class_2680 leaf = class_2246.field_10503.method_9564().method_11657(class_2397.field_11200, true);
        class_2680 bloom = class_2246.field_28674.method_9564().method_11657(class_2397.field_11200, true);
        int cr = t.queen ? 13 : 9;
        for (int y = h - 6; y <= h + 3; y++) {
            // An ellipse 5.5 tall centred at h − 1.5; y stays within 4.5 of the centre, so the
            // root is never negative. For cr = 9 the radius is 9 near the middle and 5 at y = h −
            // 6.
            int r = (int) Math.round(cr * Math.sqrt(1 - Math.pow((y - (h - 1.5)) / 5.5, 2)));
            for (int di = -r; di <= r; di++)
                for (int dj = -r; dj <= r; dj++) {
                    // One cell in seven is left open, so the crown has gaps.
                    if (di * di + dj * dj > r * r || p.rnd.method_43048(7) == 0) continue;
                    // Only air is filled, so the trunk, decks and stair are never overwritten.
                    if (p.get(t.i + di, y, t.j + dj).method_26215()) p.set(t.i + di, y, t.j + dj, p.rnd.method_43048(9) == 0 ? bloom : leaf);
                }
        }
    }

    /**
     * i and j are offsets from the grove centre, and r is the trunk radius.
     */
    private record Tree(int i, int j, int r, boolean queen) {}

    /** A skywalk between two trees at height y: a three-wide slab deck arching up mid-span, fence
     *  rails along the span and a fence arch with a hanging lantern at its centre. */
    private static void bridge(Plan p, Tree a, Tree b, int y) {
        double dx = b.i - a.i, dz = b.j - a.j, len = Math.sqrt(dx * dx + dz * dz);
        double ux = dx / len, uz = dz / len;
        // The walk starts and ends 1.5 blocks inside each tree's deck radius (r + 4), so it
        // overlaps both pads.
        double from = a.r + 4 - 1.5, to = len - b.r - 4 + 1.5;
        // deck only arches over the void past the canopy pads; inside them it runs flat at pad height
        Map<Long, Integer> deck = new HashMap<>();   // cell → arch half-step; the lowest wins
        for (double s = from; s <= to; s += 0.25) {
            // The max keeps t finite when the span between pads is shorter than a block.
            double t = (s - from) / Math.max(1, to - from);
            // half peaks at 3 mid-span. Since yb = y − 1 − half / 2, half 0 or 1 puts the slab at
            // y − 1 and half 2 or 3 at y − 2.
            int half = (int) Math.round(Math.sin(t * Math.PI) * 3);
            // The 1.6 blocks at each end stay at half 0, level with the pads.
            boolean end = s < from + 1.6 || s > to - 1.6;
            if (end) half = 0;
            for (int w = -1; w <= 1; w++) {            // 3 wide
                int i = (int) Math.round(a.i + ux * s - uz * w), j = (int) Math.round(a.j + uz * s + ux * w);
                long key = ((long) i << 32) ^ (j & 0xffffffffL);
                Integer had = deck.get(key);
                // Samples 0.25 apart revisit cells, and each cell keeps the smallest half seen.
                if (had != null && had <= half) continue;       // a lower step already owns this cell
                deck.put(key, half);
                int yb = y - 1 - half / 2;
                class_2771 type = half % 2 == 0 ? class_2771.field_12679 : class_2771.field_12681;
                // On the flat ends, a deck block the tree already laid at y − 1 is left in place.
                if (end && p.get(i, y - 1, j).method_27852(class_2246.field_9975)) continue;
                p.set(i, yb, j, class_2246.field_10071.method_9564().method_11657(class_2741.field_12485, type));
                // A bottom slab clears any slab directly beneath it that an earlier, higher-half
                // sample left behind.
                if (half % 2 == 0 && p.get(i, yb - 1, j).method_27852(class_2246.field_10071)) p.set(i, yb - 1, j, class_2246.field_10124);
                for (int yy = yb + 1; yy <= yb + 3; yy++) {          // headroom over the deck; edge rails at foot level stay mid-span
                    class_2680 here = p.get(i, yy, j);
                    if (w == 0 || !here.method_27852(class_2246.field_10299) || yy != yb + 1 || end) p.set(i, yy, j, class_2246.field_10124);
                }
            }
            if (!end)   // fence rails along both edges — in the central span only
                for (int w = -2; w <= 2; w += 4) {
                    // w / 2.0 is ±1, so the rails rise from the outermost deck columns, one block
                    // above the slab.
                    int i2 = (int) Math.round(a.i + ux * s - uz * (w / 2.0) * 1), j2 = (int) Math.round(a.j + uz * s + ux * (w / 2.0));
                    int yb = y - 1 - half / 2;
                    class_2680 under = p.get(i2, yb, j2);
                    if (under.method_27852(class_2246.field_10071) && p.get(i2, yb + 1, j2).method_26215()) p.set(i2, yb + 1, j2, class_2246.field_10299);
                }
        }
        // arch over the middle of the span with a hanging lantern
        double mid = (from + to) / 2;
        int mi = (int) Math.round(a.i + ux * mid), mj = (int) Math.round(a.j + uz * mid);
        // The arch springs from y − 2, so the lintel lands at y + 2 and the lantern at y + 1.
        int my = y - 1 - 1;
        for (int w = -1; w <= 1; w += 2)
            for (int i = (int) Math.round(a.i + ux * mid - uz * w), j = (int) Math.round(a.j + uz * mid + ux * w); ; ) {
                for (int h = 1; h <= 3; h++) if (p.get(i, my + h, j).method_26215() || p.get(i, my + h, j).method_27852(class_2246.field_10299)) p.set(i, my + h, j, class_2246.field_10299);
                break;
            }
        for (int w = -1; w <= 1; w++) p.set((int) Math.round(a.i + ux * mid - uz * w), my + 4, (int) Math.round(a.j + uz * mid + ux * w), class_2246.field_10366);   // lintel
        p.set(mi, my + 3, mj, class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true));
    }

    private static void furnish(Plan q, String use, int R) {
        for (int side = -1; side <= 1; side += 2) {     // one setup per side of the deck
            // Each setup sits R − 3 out on either side: 3 on ring-tree decks and 4 on the queen's
            // LOW deck.
            int i0 = side * (R - 3);
            switch (use) {
                case "home" -> {
                    q.bed(i0, 0, -1, q.right, side > 0 ? class_2246.field_10561 : class_2246.field_10120);
                    int cj = 1;
                    while (cj > -3 && !(q.get(i0, 1, cj).method_26215() && q.get(i0, 0, cj).method_26215())) cj--;
                    Scenes.container(q.level, q.rnd, q.at(i0, 0, cj), Plan.facing(class_2246.field_10034, side > 0 ? q.back() : q.front),
                            ResourceIds.CAMP_ELF);
                    q.set(i0 - side, 0, 2, class_2246.field_33918);
                    canopy(q, i0, 0);
                }
                case "archers" -> {
                    q.set(i0, 0, 0, class_2246.field_22422);
                    q.set(i0, 1, 0, class_2246.field_10359);
                    q.set(i0, 0, 2, class_2246.field_16331);
                    q.set(i0, 0, -2, Plan.facing(class_2246.field_16328, class_2350.field_11036));
                    Banners.stand(q.level, q.at(i0 - side, 0, -3),
                            Banners.Faction.ELVES, q.front.method_10161() * 4);
                }
                case "healers" -> {
                    for (int j = -2; j <= 2; j++) {
                        q.set(i0, 0, j, class_2246.field_10128);
                        q.set(i0 - side, 0, j, j % 2 == 0 ? class_2246.field_10333 : class_2246.field_10273);
                    }
                    q.set(i0 - side * 2, 0, 0, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));
                    canopy(q, i0, 0);
                }
                case "store" -> {
                    for (int j = -2; j <= 2; j++) {
                        q.set(i0, 0, j, Plan.facing(class_2246.field_16328, class_2350.field_11036));
                        if (j % 2 == 0) q.set(i0, 1, j, class_2246.field_10359);
                    }
                    Scenes.container(q.level, q.rnd, q.at(i0 + side, 0, 0), Plan.facing(class_2246.field_10034, side > 0 ? q.back() : q.front), ResourceIds.CAMP_ELF);
                }
                // Every use not named above falls here, including "council".
                default -> {        // council: rows of benches and a rune stone
                    for (int j = -3; j <= 3; j++) q.set(i0, 0, j, Plan.stair(class_2246.field_10408, side > 0 ? q.front : q.back(), false));
                    q.set(i0 - side * 2, 0, 0, class_2246.field_10059);
                    q.set(i0 - side * 2, 1, 0, OpusBlocks.RUNE_STONE.get());
                }
            }
        }
    }

    /** A small canopy over a deck spot: two posts and a two-layer roof. */
    private static void canopy(Plan q, int i, int j) {
        for (int s = -2; s <= 2; s += 4)
            for (int y = 0; y < 3; y++) q.set(i, y, j + s, class_2246.field_10299);
        for (int dj = -2; dj <= 2; dj++)
            for (int di = 0; di <= 1; di++) {
                // Leaves out the roof cell at y 2 where each post stands.
                if (Math.abs(dj) != 2 || di != 0) q.set(i + di, 2, j + dj, class_2246.field_10486.method_9564().method_11657(class_2741.field_12518, class_2760.field_12619));
                q.set(i + di, 3, j + dj, di == 0 ? class_2246.field_10466 : class_2246.field_10040);
            }
    }

    /** The queen's hall on the top deck of the great tree: a ring of pillars, a paved aisle, a
     *  throne with banners and braziers, and a coffer. */
    private static void queensHall(Plan q) {
        // ring of ten pillars, each capped with blossoming leaves
        int R = 10;
        for (int k = 0; k < 10; k++) {
            double a = k * Math.PI * 2 / 10;
            int i = (int) Math.round(Math.cos(a) * (R - 2)), j = (int) Math.round(Math.sin(a) * (R - 2));
            // Pillars stand at radius R − 2 = 8, inside the top deck's radius of 11.
            for (int y = 0; y < 6; y++) q.set(i, y, j, y == 0 || y == 5 ? class_2246.field_10044 : class_2246.field_10437);
            q.set(i, 6, j, class_2246.field_28674.method_9564().method_11657(class_2397.field_11200, true));
        }
        // floor: a paved aisle with a centre line
        for (int i = -R + 3; i <= R - 3; i++)
            for (int j = -2; j <= 2; j++)
                q.set(i, -1, j, j == 0 ? class_2246.field_28681 : class_2246.field_10148);
        // the throne and its tall back
        int bi = -R + 4;
        // bi = −6 puts the throne one block inside the aisle's end at −7, with its back at −7.
        q.set(bi, 0, 0, Plan.stair(class_2246.field_10408, q.back(), false));
        q.set(bi - 1, 0, 0, class_2246.field_10366);
        for (int y = 1; y <= 4; y++) q.set(bi - 1, y, 0, class_2246.field_10366);
        for (int s = -1; s <= 1; s += 2) {
            q.set(bi, 0, s, class_2246.field_10366);
            q.set(bi, 1, s, class_2246.field_28674.method_9564().method_11657(class_2397.field_11200, true));
            // s · (y − 1) spreads the blossoms out to ±1, ±2 and ±3 as they climb the throne back.
            for (int y = 2; y <= 4; y++) q.set(bi - 1, y, s * (y - 1), class_2246.field_28674.method_9564().method_11657(class_2397.field_11200, true));
            Banners.stand(q.level, q.at(bi + 1, 0, s * 3),
                    Banners.Faction.ELVES, q.front.method_10161() * 4);
            q.set(bi + 2, 0, s * 4, OpusBlocks.BRAZIER.get());
        }
        q.set(0, 0, 0, class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));
        q.set(0, 5, 0, OpusBlocks.CHANDELIER.get());
        Scenes.container(q.level, q.rnd, q.at(bi + 1, 0, 2), Plan.facing(class_2246.field_10034, q.front), ResourceIds.TREASURE);   // coffer
    }

    /** The forest floor: a pool ringed with lanterns, posts at the edge, a pillar glade round a
     *  rune stone, gardens and bushes. */
    private static void ground(Plan p) {
        Villages.pool(Outskirts.on(p, 10, 0, p.front), 4);
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI * 2 / 8;
            p.loose((int) Math.round(10 + Math.cos(a) * 6), 0, (int) Math.round(Math.sin(a) * 6), class_2246.field_16541.method_9564());
        }
        for (int j = -6; j <= 6; j += 6) {
            p.loose(38, 0, j, class_2246.field_10359.method_9564());
            p.loose(38, 1, j, class_2246.field_22422.method_9564());
        }
        // glade: a ring of seven short pillars, every other one topped with a lit light
        for (int k = 0; k < 7; k++) {
            double a = k * Math.PI * 2 / 7;
            class_2338 g = Outskirts.ground(p, (int) Math.round(-34 + Math.cos(a) * 4), (int) Math.round(Math.sin(a) * 4));
            // Even k gives a two-block pillar and odd k a three-block one. Only the even, shorter
            // ones get the light, at height 2.
            for (int y = 0; y < 2 + k % 2; y++) Scenes.put(p.level, g.method_10086(y), class_2246.field_10065.method_9564());
            if (k % 2 == 0) Scenes.put(p.level, g.method_10086(2 + k % 2), class_2246.field_27099.method_9564().method_11657(class_2741.field_12548, true));
        }
        Scenes.put(p.level, Outskirts.ground(p, -34, 0), OpusBlocks.RUNE_STONE.get().method_9564());   // rune stone at the glade's centre
        // gardens in a row on one side
        for (int k = 0; k < 4; k++) Outskirts.garden(p, -10 + k * 7, 34, 2, 2, class_2246.field_10299, class_2246.field_10513);
        // The offsets run from −40 to 40, inside the graded radius of 44.
        for (int k = 0; k < 12; k++) Outskirts.bush(p, p.rnd.method_43048(81) - 40, p.rnd.method_43048(81) - 40, class_2246.field_28673);
    }

    /** The grove's folk: the queen and her court on the top deck, two per ring tree, scouts below. */
    private static void people(Plan p, List<Tree> trees) {
        Tree q = trees.get(0);
        Grand.folk(p.level, p.rnd, p.at(q.i - 5, TOP, q.j), "elf_queen", 4);
        Grand.folk(p.level, p.rnd, p.at(q.i + 4, TOP, q.j + 3), "elf_captain", 6);
        Grand.folk(p.level, p.rnd, p.at(q.i + 3, TOP, q.j - 3), "elf_general", 6);
        Grand.folk(p.level, p.rnd, p.at(q.i + 4, TOP, q.j - 3), "elf_warden", 6);
        String[] who = {"elf_ranger", "elf_druid", "elf_warden", "elf_ranger", "elf_ranger", "elf_druid"};
        // one on each deck of every ring tree
        for (int k = 1; k < trees.size(); k++) {
            Tree t = trees.get(k);
            // t.r + 3 stands inside the LOW deck rim at t.r + 4. The HIGH spawn is on the opposite
            // side.
            Grand.folk(p.level, p.rnd, p.at(t.i + t.r + 3, LOW, t.j), who[k - 1], 6);
            Grand.folk(p.level, p.rnd, p.at(t.i - t.r - 3, HIGH, t.j), k % 2 == 0 ? "elf_ranger" : "elf_warden", 6);
        }
        for (int k = 0; k < 4; k++) {       // scouts on the ground
            class_2338 g = Outskirts.ground(p, 14 + k * 4, (k % 2 == 0 ? -1 : 1) * 8);
            Grand.folk(p.level, p.rnd, g, "elf_ranger", 12);
        }
    }

    /** The leaves block tag. */
    private static final class BlockTagsLeaves {
        static final class_6862<class_2248> LEAVES = class_3481.field_15503;
    }
}

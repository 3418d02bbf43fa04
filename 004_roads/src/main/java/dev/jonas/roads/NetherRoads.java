/*
 * Plans roads between structures tagged CONNECTED in one level, and tells, for any block position,
 * which kind of road is built there. A Net per level is made lazily by net() and kept in NETS. It
 * samples terrain columns into bit masks, finds structure places per cell of 16 by 16 chunks,
 * decides which pairs are joined, and lays each joined pair as a Way. A Way is a bent cubic curve
 * resampled to about one point per block, with half-block heights and a build mode per point.
 * under() asks near() for the ways crossing a chunk and picks the closest point. Nodes, ways and
 * columns are memoized in bounded concurrent maps that are cleared whole when full.
 */
package dev.jonas.roads;

import dev.jonas.roads.api.Place;
import dev.jonas.roads.api.PlaceRule;
import dev.jonas.roads.api.RoadsApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2350;
import net.minecraft.class_6880;
import net.minecraft.class_2378;
import net.minecraft.class_7924;
import net.minecraft.class_5321;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_6862;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_4966;
import net.minecraft.class_1959;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_7869;
import net.minecraft.class_5820;
import net.minecraft.class_7138;
import net.minecraft.class_2919;
import net.minecraft.class_3195;
import net.minecraft.class_7059;
import net.minecraft.class_6872;
import net.minecraft.class_6874;

import org.jetbrains.annotations.Nullable;

/**
 * Roads between the connected structures of the nether.
 */
public final class NetherRoads {

    /**
     * Only static members and nested types; never instantiated.
     */
    private NetherRoads() {
    }

    /** Structures that get a road to their neighbours. */
    static final class_6862<class_3195> CONNECTED =
            class_6862.method_40092(class_7924.field_41246, VaskarRoads.id("nether_connected"));

    /**
     * Places we know, and how far around they still own. Anything else answers
     * for itself, by {@link PlaceRule} or by the default radius.
     */
    static final Map<String, Integer> VANILLA = Map.of(
            "minecraft:fortress", 40,
            "minecraft:bastion_remnant", 30,
            "minecraft:ruined_portal_nether", 8);

    /**
     * Build modes stored per point in Way.mode and returned by under(); ROAD has a floor below,
     * BRIDGE has open air below, TUNNEL has rock close overhead.
     */
    static final byte ROAD = 0;
    static final byte BRIDGE = 1;
    static final byte TUNNEL = 2;
    /** Over lava close below. */
    static final byte CAUSEWAY = 3;
    /** Chunks per side of one cell of the node cache. */
    static final int CELL = 16;
    /** Lava sea level. */
    static final int SEA = 32;
    /**
     * OVER_SEA, two above SEA, is the height a road wants over the sea; LOW to HIGH is the band
     * where wish() and terrain() look for a floor. heights() compares wishes to OVER_SEA exactly,
     * so sea samples must keep this exact value.
     */
    static final int OVER_SEA = 34, LOW = 33, HIGH = 48;
    /** Longer than this over one patch of sea, and the middle earns its arches. */
    static final int SPAN_SEA = 40, ARCHES = 39;
    static final int FLAT = 10;
    /**
     * Length of the straight stub laid out from a gate along its face, used in end() and for the
     * trunk points lay() adds.
     */
    static final int TRUNK = 14;
    /**
     * Largest distance in blocks between two nodes that can be joined; also the search radius of
     * nearest().
     */
    static final int FAR = 1000;
    /**
     * Sentinel height meaning the node stands on the land, so heights() samples its road height
     * with landAt().
     */
    static final int LAND = Integer.MIN_VALUE;

    // -- things that stand somewhere -----------------------------------------

    record Node(int x, int z, class_2960 id, Place place, int ground,
                int gx, int gz, int face, int avoid) {
        /**
         * face is -1 for a node without a gate, else the index passed to class_2350.method_10139
         * in end() and stretch().
         */
        boolean faced() { return face >= 0; }
        boolean onLand() { return ground == LAND; }
        boolean grand() { return place.grand(); }
        /**
         * Packs x into the high 32 bits and z into the low 32, so distinct positions give distinct
         * keys; x = 1, z = -1 gives 0x1FFFFFFFF. way() orders and hashes pairs by it, and several
         * loops use it to tell nodes apart.
         */
        long key() { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }
    }

    // -- a way between ---------------------------------------------------------

    static final class Way {
        /**
         * Endpoints in key order, since way() swaps them before laying.
         */
        final Node a, b;
        /**
         * Number of points; x and z hold positions about one block apart, s heights on a
         * half-block grid, mode the build kind and hw the half-width, all of length n.
         */
        int n;
        float[] x, z, s;
        byte[] mode;
        float[] hw;
        /**
         * Block bounds of every point, widened by its half-width plus 0.7; near() and under() use
         * them as a quick reject before any per-point test.
         */
        int minX, maxX, minZ, maxZ;

        Way(Node a, Node b) {
            this.a = a;
            this.b = b;
        }
    }

    // -- the run in the nether ---------------------------------------------------

    record Col(long s0, long s1, long l0, long l1) {
        /**
         * Bit i of the masks stands for height BASE + i, so the 128 bits cover heights 16 to 143.
         */
        static final int BASE = 16;

        /**
         * Counting heights outside the band as solid keeps floor() from finding headroom above its
         * top.
         */
        boolean solid(int y) {
            int i = y - BASE;
            if (i < 0 || i >= 128) {
                return true;
            }
            // s0 holds heights 16 to 79 and s1 heights 80 to 143; the unsigned shift brings the
            // wanted bit to position 0.
            return ((i < 64 ? s0 >>> i : s1 >>> (i - 64)) & 1L) != 0;
        }

        boolean lava(int y) {
            int i = y - BASE;
            // Outside the band nothing is lava.
            if (i < 0 || i >= 128) {
                return false;
            }
            return ((i < 64 ? l0 >>> i : l1 >>> (i - 64)) & 1L) != 0;
        }

        boolean sea() {
            // Reads exactly two heights: lava at 31 with an open, lava-free block at 32, which is
            // SEA.
            return lava(BASE + 15) && !solid(BASE + 16) && !lava(BASE + 16);
        }

        /**
         * The first height from {@code from} to {@code to} with solid ground below and
         * three free blocks above, or -1.
         */
        int floor(int from, int to) {
            // Scans upward, so the lowest fitting height wins; lava at or just below y rules a
            // spot out even when the headroom is free. With stone at 40 and air from 41 to 43,
            // floor(33, 48) returns 41 unless a lower spot fits first.
            for (int y = from; y <= to; y++) {
                if (solid(y - 1) && !lava(y - 1) && !solid(y) && !solid(y + 1) && !solid(y + 2)
                        && !lava(y)) {
                    return y;
                }
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------------------

    static final class Net {
        final class_3218 level;
        final long seed;
        final class_2794 gen;
        final class_7138 rs;
        final class_7869 state;
        /**
         * Distance within which joined() uses the closer-third-node test; read from config once
         * per Net.
         */
        final int reach;

        /** Sets that spread their places at random. */
        private final List<Source> sources = new ArrayList<>();
        /** Sets that do not spread themselves, but ask their places where they want to be. */
        private final List<Fixed> fixed = new ArrayList<>();

        private record Source(class_7059 set, class_6872 p) {
        }

        private record Fixed(class_7059 set, List<class_1923> at) {
        }

        /**
         * Node lists per cell, keyed by the cell indices packed like Node.key.
         */
        private final Map<Long, List<Node>> cells = new ConcurrentHashMap<>();
        /**
         * Laid ways per node pair; an empty Optional records a pair that is not joined or could
         * not be laid, so it is not tried again.
         */
        private final Map<Long, Optional<Way>> ways = new ConcurrentHashMap<>();
        /**
         * Sampled columns by packed block position.
         */
        private final Map<Long, Col> columns = new ConcurrentHashMap<>();

        /**
         * Reads seed, generator, random state and structure state from the level once, then walks
         * every structure set and keeps only those with at least one CONNECTED entry.
         */
        Net(class_3218 level) {
            this.level = level;
            this.seed = level.method_8412();
            this.gen = level.method_14178().method_12129();
            this.rs = level.method_14178().method_41248();
            this.state = level.method_14178().method_46642();
            this.reach = RoadsConfig.NETHER_REACH.get();
            class_2378<class_7059> sets = level.method_30349().method_30530(class_7924.field_41248);
            for (class_6880.class_6883<class_7059> h : sets.method_42017().toList()) {
                class_7059 s = h.comp_349();
                boolean any = false;
                // One tagged entry keeps the whole set, because node() must pick among all its
                // entries as the set itself would.
                for (class_7059.class_7060 e : s.comp_510()) {
                    if (e.comp_512().method_40220(CONNECTED)) {
                        any = true;
                    }
                }
                if (!any) {
                    continue;
                }
                // Sets with a class_6872 placement can be sampled region by region in find(); any
                // other set takes part only if RoadsApi.sites() has an entry for its id, whose
                // positions are fetched here once and kept.
                if (s.comp_511() instanceof class_6872 p) {
                    sources.add(new Source(s, p));
                } else {
                    RoadsApi.Sites at = RoadsApi.sites().get(h.method_40237().method_29177());
                    if (at != null) {
                        try {
                            fixed.add(new Fixed(s, List.copyOf(at.in(state))));
                        } catch (RuntimeException ex) {
                            VaskarRoads.LOG.warn("Nether roads: could not ask where {} puts its places",
                                    h.method_40237().method_29177(), ex);
                        }
                    }
                }
            }
            VaskarRoads.LOG.info("Nether roads of {}: places of {} spread sets and {} others",
                    level.method_27983().method_29177(), sources.size(), fixed.size());
        }

        /** One column of the nether, cached. The same questions get asked of it a thousand times. */
        Col column(int x, int z) {
            // Same packing as Node.key.
            long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
            Col c = columns.get(key);
            if (c != null) {
                return c;
            }
            // Bounds the cache by clearing it whole once it passes 80,000 entries; later calls
            // just resample.
            if (columns.size() > 80_000) {
                columns.clear();
            }
            // Samples the column through the generator, for heights 16 to 143.
            class_4966 nc = gen.method_26261(x, z, level, rs);
            long s0 = 0, s1 = 0, l0 = 0, l1 = 0;
            for (int i = 0; i < 128; i++) {
                class_2680 st = nc.method_32892(Col.BASE + i);
                // Each block counts as lava, solid or neither; lava is tested first, so no height
                // is both, which sea() and floor() rely on.
                boolean lava = !st.method_26227().method_15769();
                boolean solid = !st.method_26215() && !lava;
                if (solid) {
                    if (i < 64) {
                        s0 |= 1L << i;
                    } else {
                        s1 |= 1L << (i - 64);
                    }
                }
                if (lava) {
                    if (i < 64) {
                        l0 |= 1L << i;
                    } else {
                        l1 |= 1L << (i - 64);
                    }
                }
            }
            c = new Col(s0, s1, l0, l1);
            columns.put(key, c);
            return c;
        }

        /** The noise biome at a block position. */
        class_6880<class_1959> biome(int x, int y, int z) {
            // The biome source is queried in units of four blocks, hence the shifts by 2.
            return gen.method_12098().method_38109(x >> 2, y >> 2, z >> 2, rs.method_42371());
        }

        /** Where a road would like to be: just over the sea, on a low floor, or NaN if neither. */
        float wish(int x, int z) {
            // Sea wins over any floor; a NaN is filled in later by heights() through
            // interpolation.
            Col c = column(x, z);
            if (c.sea()) {
                return OVER_SEA;
            }
            int f = c.floor(LOW, HIGH);
            return f < 0 ? Float.NaN : f;
        }

        // -- the nodes -------------------------------------------------------------

        List<Node> cell(int i, int j) {
            // Cell i, j covers chunks i*CELL to i*CELL+15 along x and j*CELL to j*CELL+15 along z.
            long key = ((long) i << 32) ^ (j & 0xFFFFFFFFL);
            List<Node> l = cells.get(key);
            if (l != null) {
                return l;
            }
            // Cleared whole past 16,384 cells to bound memory; lists are rebuilt on demand.
            if (cells.size() > 16_384) {
                cells.clear();
            }
            l = find(i, j);
            cells.put(key, l);
            return l;
        }

        /**
         * A place is kept only if its chunk lies in this cell, so each place lands in exactly one
         * cell and nodesWithin() never sees it twice.
         */
        private List<Node> find(int i, int j) {
            List<Node> out = new ArrayList<>();
            int c0 = i * CELL, c1 = c0 + CELL - 1, d0 = j * CELL, d1 = d0 + CELL - 1;
            for (Source src : sources) {
                int sp = src.p().method_41632();
                // Walks every placement region overlapping the cell, with spacing sp. With CELL 16
                // and sp 27, cell 1 covers chunks 16 to 31, so regions 0 and 1 are asked, and the
                // chunk each returns is kept only if it falls inside the cell.
                for (int a = Math.floorDiv(c0, sp); a <= Math.floorDiv(c1, sp); a++) {
                    for (int b = Math.floorDiv(d0, sp); b <= Math.floorDiv(d1, sp); b++) {
                        // Asks the placement for the chunk of the region whose corner chunk is
                        // a*sp, b*sp, from the level seed.
                        class_1923 at = src.p().method_40169(seed, a * sp, b * sp);
                        if (at.field_9181 < c0 || at.field_9181 > c1 || at.field_9180 < d0 || at.field_9180 > d1) {
                            continue;
                        }
                        Node n = node(src.set(), at);
                        if (n != null) {
                            out.add(n);
                        }
                    }
                }
            }
            // Fixed positions are just filtered to the cell.
            for (Fixed f : fixed) {
                for (class_1923 at : f.at()) {
                    if (at.field_9181 < c0 || at.field_9181 > c1 || at.field_9180 < d0 || at.field_9180 > d1) {
                        continue;
                    }
                    Node n = node(f.set(), at);
                    if (n != null) {
                        out.add(n);
                    }
                }
            }
            return out.isEmpty() ? List.of() : out;
        }

        /** Picks which structure of the set would spawn here - the settings of the set decide. */
        @Nullable
        private Node node(class_7059 set, class_1923 cp) {
            // Chunks the placement itself rejects are dropped before any structure is tried.
            class_6874 placement = set.comp_511();
            if (!placement.method_41639(state, cp.field_9181, cp.field_9180)) {
                return null;
            }
            List<class_7059.class_7060> list = new ArrayList<>(set.comp_510());
            // Seeded from the structure seed and chunk, so repeated calls for one chunk draw the
            // same sequence.
            class_2919 r = new class_2919(new class_5820(0L));
            r.method_12663(state.method_46714(), cp.field_9181, cp.field_9180);
            int total = 0;
            for (class_7059.class_7060 e : list) {
                total += e.comp_513();
            }
            // Weighted draw without replacement: each round picks an entry by weight and tries its
            // stub; on failure the entry and its weight are removed and it draws again. With
            // weights 3 and 1 the total is 4: k from 0 to 2 picks the first entry, k of 3 the
            // second.
            while (!list.isEmpty() && total > 0) {
                int k = r.method_43048(total);
                int l = 0;
                for (class_7059.class_7060 e : list) {
                    k -= e.comp_513();
                    if (k < 0) {
                        break;
                    }
                    l++;
                }
                class_7059.class_7060 e = list.get(l);
                class_3195 s = e.comp_512().comp_349();
                class_3195.class_7149 ctx = new class_3195.class_7149(
                        level.method_30349(), gen, gen.method_12098(), rs,
                        level.method_14183(), state.method_46714(), cp, level,
                        s.method_41607()::method_40241);
                Optional<class_3195.class_7150> stub;
                // A structure that throws while being tried counts as not fitting here.
                try {
                    stub = s.method_47932(ctx);
                } catch (RuntimeException ex) {
                    stub = Optional.empty();
                }
                if (stub.isPresent()) {
                    // Only tagged structures get a road.
                    if (!e.comp_512().method_40220(CONNECTED)) {
                        return null;
                    }
                    // The y of the stub's position is passed on as the place's height.
                    return place(e.comp_512(), cp, stub.get().comp_2489().method_10264());
                }
                list.remove(l);
                total -= e.comp_513();
            }
            return null;
        }

        @Nullable
        private Node place(class_6880<class_3195> s, class_1923 cp, int y) {
            // A structure without a registry key has no id to look up and gets no node.
            class_2960 id = s.method_40230().map(class_5321::method_29177).orElse(null);
            if (id == null) {
                return null;
            }
            int x = cp.method_33940(), z = cp.method_33942();
            // Both height callbacks give the stub's y at the node's own block and ground()
            // anywhere else.
            PlaceRule.Context ctx = new PlaceRule.Context(
                    level, gen, rs, cp, x, z, id,
                    (px, pz) -> px == x && pz == z ? y : ground(px, pz),
                    (px, pz) -> px == x && pz == z ? y : ground(px, pz));
            PlaceRule rule = RoadsApi.rule(id);
            // Bastions keep their own height; the other known places stand on the land.
            int at = id.toString().equals("minecraft:bastion_remnant") ? y
                    : (VANILLA.containsKey(id.toString()) ? LAND : y);
            // A registered PlaceRule decides the place; otherwise the radius comes from VANILLA or
            // the configured default, at the height chosen above.
            Place p = rule != null
                    ? rule.resolve(ctx)
                    : Place.of(VANILLA.getOrDefault(id.toString(), RoadsConfig.DEFAULT_RADIUS.get())).at(at);
            // A null place, or one that does not connect, yields no node and so no roads.
            if (p == null || !p.connect()) {
                return null;
            }
            Place.Gate g = p.gate();
            // Height order: a gate's y, then the place's own level unless it is LAND, then LAND
            // for a VANILLA id without a rule, else the stub's y.
            int ground = g != null ? g.y()
                    : p.level() != LAND ? p.level()
                    : (rule == null && VANILLA.containsKey(id.toString()) ? LAND : y);
            if (g != null) {
                // A gated node keeps its centre for distances but starts its road from the gate.
                return new Node(x, z, id, p, ground, g.x(), g.z(), g.face().method_10161(), p.radius());
            }
            return new Node(x, z, id, p, ground, x, z, -1, p.radius());
        }

        /** Sea level over the sea, else the first floor from sea level up, else sea level. */
        private int ground(int x, int z) {
            // Unlike wish(), floors are searched from 32 to 120, and a missing floor falls back to
            // SEA rather than NaN.
            Col c = column(x, z);
            if (c.sea()) {
                return SEA;
            }
            int f = c.floor(SEA, 120);
            return f < 0 ? SEA : f;
        }

        /**
         * Returns every node within r of the point. A cell spans CELL*16 = 256 blocks; all cells
         * the square x±r, z±r touches are loaded, then filtered by distance. For x 300 and r 100,
         * cells 0 and 1 along x are visited.
         */
        List<Node> nodesWithin(float x, float z, float r) {
            List<Node> out = new ArrayList<>();
            int span = CELL * 16;
            for (int i = (int) Math.floor((x - r) / span); i <= (int) Math.floor((x + r) / span); i++) {
                for (int j = (int) Math.floor((z - r) / span); j <= (int) Math.floor((z + r) / span); j++) {
                    for (Node n : cell(i, j)) {
                        if (Roads.dist(n.x(), n.z(), x, z) <= r) {
                            out.add(n);
                        }
                    }
                }
            }
            return out;
        }

        // -- which ways dare come through here ---------------------------------------

        List<Way> near(class_1923 cp) {
            // Only nodes within 64*CELL = 1024 blocks of the chunk's block position are paired.
            final float cx = cp.method_33940(), cz = cp.method_33942();
            List<Node> around = nodesWithin(cx, cz, 64 * CELL);
            List<Way> out = new ArrayList<>();
            for (int u = 0; u < around.size(); u++) {
                for (int v = u + 1; v < around.size(); v++) {
                    Node a = around.get(u), b = around.get(v);
                    float d = Roads.dist(a.x(), a.z(), b.x(), b.z());
                    if (d > FAR) {
                        continue;
                    }
                    // Cheap reject before way(): the chunk must lie in the pair's box padded by
                    // half their distance, 40, TRUNK and the larger gate offset. For nodes 400
                    // apart without gates the pad is 200 + 40 + 14 = 254.
                    float pad = d * 0.5f + 40 + TRUNK + Math.max(
                            Roads.dist(a.x(), a.z(), a.gx(), a.gz()),
                            Roads.dist(b.x(), b.z(), b.gx(), b.gz()));
                    if (cx < Math.min(a.x(), b.x()) - pad || cx > Math.max(a.x(), b.x()) + pad
                            || cz < Math.min(a.z(), b.z()) - pad || cz > Math.max(a.z(), b.z()) + pad) {
                        continue;
                    }
                    // Lays or fetches the way; pairs that are not joined return null.
                    Way w = way(a, b);
                    if (w == null) {
                        continue;
                    }
                    // Exact test against the laid way's bounds, with 8 blocks around the chunk
                    // position and 6 more around the way.
                    if (cx + 8 < w.minX - 6 || cx - 8 > w.maxX + 6
                            || cz + 8 < w.minZ - 6 || cz - 8 > w.maxZ + 6) {
                        continue;
                    }
                    out.add(w);
                }
            }
            return out;
        }

        /**
         * All ways with at least one end within {@code r} of the point.
         */
        List<Way> waysAround(float x, float z, float r) {
            // Searches r + FAR so that every partner of a node within r, which may lie up to FAR
            // further out, is in the list.
            List<Node> around = nodesWithin(x, z, r + FAR);
            // An identity set, since way() hands back its cached object for a pair while that
            // entry is cached.
            Set<Way> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (int u = 0; u < around.size(); u++) {
                for (int v = u + 1; v < around.size(); v++) {
                    Node a = around.get(u), b = around.get(v);
                    if (Roads.dist(a.x(), a.z(), b.x(), b.z()) > FAR) {
                        continue;
                    }
                    if (Roads.dist(a.x(), a.z(), x, z) > r && Roads.dist(b.x(), b.z(), x, z) > r) {
                        continue;
                    }
                    Way w = way(a, b);
                    if (w != null) {
                        seen.add(w);
                    }
                }
            }
            return new ArrayList<>(seen);
        }

        // -- laying a way ----------------------------------------------------------

        @Nullable
        Way way(Node a, Node b) {
            // Orders the pair by key so both orders share one cache entry and one laid shape.
            if (Long.compare(a.key(), b.key()) > 0) {
                Node t = a;
                a = b;
                b = t;
            }
            // Hashes the ordered pair into one long key.
            long key = Roads.mix(a.key() * 31L + b.key());
            Optional<Way> w = ways.get(key);
            if (w != null) {
                return w.orElse(null);
            }
            // Cleared whole past 4096 pairs to bound memory.
            if (ways.size() > 4096) {
                ways.clear();
            }
            // Unjoined pairs are cached as empty too.
            Way made = joined(a, b) ? lay(a, b) : null;
            ways.put(key, Optional.ofNullable(made));
            return made;
        }

        /**
         * Within {@link #reach}, two places are joined unless a third one is closer to both;
         * past it, only when one is the other's nearest neighbour.
         */
        private boolean joined(Node a, Node b) {
            // Pairs closer than both avoid radii plus CELL are never joined, which also keeps
            // end() from dividing by zero.
            float d = Roads.dist(a.x(), a.z(), b.x(), b.z());
            if (d < a.avoid() + b.avoid() + CELL || d > FAR) {
                return false;
            }
            if (d > reach) {
                return nearest(a) == b.key() || nearest(b) == a.key();
            }
            // A relative-neighbourhood test: a third node closer than d to both ends blocks the
            // road. With a and b 300 apart and c 200 from each, they are not joined. Searching
            // within d of a suffices, since a blocker must be that close to a.
            for (Node c : nodesWithin(a.x(), a.z(), d)) {
                // Comparing keys also skips another node object at the same position as an end.
                if (c == a || c == b || c.key() == a.key() || c.key() == b.key()) {
                    continue;
                }
                if (Math.max(Roads.dist(a.x(), a.z(), c.x(), c.z()),
                        Roads.dist(b.x(), b.z(), c.x(), c.z())) < d) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Key of the closest other node within FAR, or 0 if there is none.
         */
        private long nearest(Node a) {
            long best = 0;
            float bd = Float.MAX_VALUE;
            for (Node c : nodesWithin(a.x(), a.z(), FAR)) {
                if (c.key() == a.key()) {
                    continue;
                }
                float d = Roads.dist(a.x(), a.z(), c.x(), c.z());
                if (d < bd) {
                    bd = d;
                    best = c.key();
                }
            }
            return best;
        }

        /**
         * Returns {x, z, dx, dz}: where the curve starts for n and the unit direction it leaves
         * in. A gated node starts TRUNK blocks out from its gate along the face; any other starts
         * on its avoid circle facing the other node. Both add 0.5 to sit on block centres.
         */
        private static float[] end(Node n, Node other) {
            if (n.faced()) {
                class_2350 f = class_2350.method_10139(n.face());
                return new float[]{n.gx() + 0.5f + f.method_10148() * TRUNK, n.gz() + 0.5f + f.method_10165() * TRUNK,
                        f.method_10148(), f.method_10165()};
            }
            float dx = other.x() - n.x(), dz = other.z() - n.z();
            float l = (float) Math.sqrt(dx * dx + dz * dz);
            dx /= l;
            dz /= l;
            float r = n.avoid();
            return new float[]{n.x() + 0.5f + dx * r, n.z() + 0.5f + dz * r, dx, dz};
        }

        @Nullable
        private Way lay(Node a, Node b) {
            // Curve ends and directions; the gate trunks are added back as straight points after
            // the curve is sampled.
            float[] ea = end(a, b), eb = end(b, a);
            float ax = ea[0], az = ea[1], bx = eb[0], bz = eb[1];
            float d = Roads.dist(ax, az, bx, bz);
            // Ends under 8 blocks apart get no road.
            if (d < 8) {
                return null;
            }
            // Unit vector perpendicular to the chord, along which the bends shift the curve.
            float px = -(bz - az) / d, pz = (bx - ax) / d;

            // Nodes that can matter for the cost: within half the chord plus 10 cells of its
            // midpoint.
            List<Node> others = nodesWithin((ax + bx) / 2, (az + bz) / 2, d / 2 + 10 * CELL);
            float[] bends = {0, 0.16f, -0.16f, 0.32f, -0.32f, 0.5f, -0.5f};
            float bestCost = Float.MAX_VALUE, bestOff = 0;
            // Tangent length of the inner control points, d/3 capped at 90; for d = 300 it is 90.
            float L = Math.min(d / 3, 90);
            // Tries seven bends, straight first then ±16, ±32 and ±50 percent of the chord, and
            // keeps the cheapest. Cost is arc length weighted by terrain, plus 400 near other
            // places, 40 deep inside its own ends, and 400 for cutting across a port's trunk.
            for (float bend : bends) {
                float off = bend * d;
                float[] c = controls(ax, az, ea, bx, bz, eb, L, px * off, pz * off);
                float cost = 0;
                // At least 8 samples, about one per 3 blocks.
                int steps = Math.max(8, (int) (d / 3));
                float lx = ax, lz = az;
                for (int t = 1; t <= steps; t++) {
                    float[] q = bez(c, (float) t / steps);
                    float seg = Roads.dist(lx, lz, q[0], q[1]);
                    lx = q[0];
                    lz = q[1];
                    cost += seg * terrain((int) Math.floor(q[0]), (int) Math.floor(q[1]));
                    for (Node o : others) {
                        float r = Roads.dist(q[0], q[1], o.x(), o.z());
                        boolean own = o.key() == a.key() || o.key() == b.key();
                        if (r < o.avoid() + (own ? -1 : 8)) {
                            cost += own ? 40 : 400;
                        }
                        // A trunk cut across a port would seal the way in.
                        if (o.faced() && stretch(o, q[0], q[1], 8)) {
                            cost += 400;
                        }
                    }
                }
                // Straighter curves win close calls: for d = 300 and bend 0.16 this adds 14.4.
                cost += Math.abs(bend) * d * 0.3f;
                if (cost < bestCost) {
                    bestCost = cost;
                    bestOff = off;
                }
            }

            float[] c = controls(ax, az, ea, bx, bz, eb, L, px * bestOff, pz * bestOff);
            List<float[]> pts = new ArrayList<>();
            pts.add(new float[]{ax, az});
            // Resamples the chosen curve at about one point per block: it steps in d*4+64 small
            // parameter increments and emits a point each time the travelled length passes another
            // block, carrying the remainder.
            int fine = (int) (d * 4) + 64;
            float carry = 0, lx = ax, lz = az;
            for (int t = 1; t <= fine; t++) {
                float[] q = bez(c, (float) t / fine);
                carry += Roads.dist(lx, lz, q[0], q[1]);
                lx = q[0];
                lz = q[1];
                if (carry >= 1) {
                    pts.add(q);
                    carry -= 1;
                }
            }
            // Makes the exact end the last point unless a sample already lies within half a block
            // of it.
            if (Roads.dist(pts.get(pts.size() - 1)[0], pts.get(pts.size() - 1)[1], bx, bz) > 0.5f) {
                pts.add(new float[]{bx, bz});
            }
            // Prepends the trunk back to a's gate. Each point goes to index 0, so the list starts
            // at t = TRUNK, the gate centre since end() put ax TRUNK blocks out, and reaches t = 1
            // just before ax.
            if (a.faced()) {
                for (int t = 1; t <= TRUNK; t++) {
                    pts.add(0, new float[]{ax - ea[2] * t, az - ea[3] * t});
                }
            }
            // Likewise appends b's trunk, from next to bx back to b's gate.
            if (b.faced()) {
                for (int t = 1; t <= TRUNK; t++) {
                    pts.add(new float[]{bx - eb[2] * t, bz - eb[3] * t});
                }
            }

            Way w = new Way(a, b);
            final int n;
            w.n = n = pts.size();
            w.x = new float[n];
            w.z = new float[n];
            w.s = new float[n];
            w.hw = new float[n];
            w.mode = new byte[n];
            for (int k = 0; k < n; k++) {
                w.x[k] = pts.get(k)[0];
                w.z[k] = pts.get(k)[1];
            }

            // A pair whose ends cannot be met at half a block per point gets no way; way() caches
            // that null.
            if (!heights(w)) {
                return null;
            }
            modes(w);
            // The 0.7 margin on the bounds matches the reach under() tests around each point.
            float base = RoadsConfig.WIDTH.get().floatValue() * 2.5f;
            w.minX = w.minZ = Integer.MAX_VALUE;
            w.maxX = w.maxZ = Integer.MIN_VALUE;
            for (int k = 0; k < n; k++) {
                // A block wider within 96 steps of a grand place.
                float toGrand = Math.min(a.grand() ? k : Float.MAX_VALUE,
                        b.grand() ? n - 1 - k : Float.MAX_VALUE);
                w.hw[k] = (toGrand < 96 ? base + 1 : base);
                w.minX = Math.min(w.minX, (int) Math.floor(w.x[k] - w.hw[k] - 0.7f));
                w.maxX = Math.max(w.maxX, (int) Math.ceil(w.x[k] + w.hw[k] + 0.7f));
                w.minZ = Math.min(w.minZ, (int) Math.floor(w.z[k] - w.hw[k] - 0.7f));
                w.maxZ = Math.max(w.maxZ, (int) Math.ceil(w.z[k] + w.hw[k] + 0.7f));
            }
            return w;
        }

        /** Inside the length of a port's trunk, across it. */
        static boolean stretch(Node n, float x, float z, float across) {
            // Splits the offset from the node centre into a part along the face and a part across
            // it; gate is how far the gate lies along the face. True when the point is past the
            // centre, at most 2 beyond the gate, and within across blocks sideways.
            class_2350 f = class_2350.method_10139(n.face());
            float rx = x - n.x(), rz = z - n.z();
            float along = rx * f.method_10148() + rz * f.method_10165();
            float off = Math.abs(rx * f.method_10165() - rz * f.method_10148());
            float gate = (n.gx() - n.x()) * f.method_10148() + (n.gz() - n.z()) * f.method_10165();
            return along > 0 && along < gate + 2 && off < across;
        }

        /**
         * Cost per block: 1.2 over sea, 2.2 with no floor from LOW to HIGH, else 1 plus 1 per 40
         * of floor height above LOW; a floor at 48 costs 1.375.
         */
        private float terrain(int x, int z) {
            Col c = column(x, z);
            if (c.sea()) {
                return 1.2f;
            }
            int f = c.floor(LOW, HIGH);
            if (f < 0) {
                return 2.2f;
            }
            return 1 + (f - LOW) / 40f;
        }

        //@formatter:off
        private static float[] controls(float ax, float az, float[] ea, float bx, float bz, float[] eb,
                                        float L, float ox, float oz) {
            // Cubic control points: the two ends, and each end pushed L along its leaving
            // direction and then by the shared offset ox, oz, which bends the whole curve to one
            // side.
            return new float[]{ax, az, ax + ea[2] * L + ox, az + ea[3] * L + oz,
                    bx + eb[2] * L + ox, bz + eb[3] * L + oz, bx, bz};
        }
        //@formatter:on

        private static float[] bez(float[] c, float t) {
            // Bernstein weights of the cubic Bézier at t; they sum to 1, so t = 0 and t = 1 give
            // the end points.
            float u = 1 - t, a = u * u * u, b = 3 * u * u * t, cc = 3 * u * t * t, d = t * t * t;
            return new float[]{a * c[0] + b * c[2] + cc * c[4] + d * c[6],
                    a * c[1] + b * c[3] + cc * c[5] + d * c[7]};
        }

        // -- heights on the 0.5-grid ---------------------------------------------------

        private boolean heights(Way w) {
            // Fills w.s so every step is at most half a block, snapped to half blocks. Land ends
            // sample landAt() at their first and last point; others use the node's ground.
            final int n = w.n;
            float ha = w.a.onLand() ? landAt(w.x[0], w.z[0]) : w.a.ground();
            float hb = w.b.onLand() ? landAt(w.x[n - 1], w.z[n - 1]) : w.b.ground();
            // Each of the n-1 steps may change height by 0.5, with one block of slack; for n = 41
            // the ends may differ by at most 19.
            if (Math.abs(ha - hb) > 0.5f * (n - 1) - 1) {
                return false;
            }

            float[] wish = new float[n];
            // Terrain is sampled only at even points, halving column lookups; odd points take the
            // NaN-aware mean of their neighbours, or the previous one at the end.
            for (int k = 0; k < n; k += 2) {
                wish[k] = wish((int) Math.floor(w.x[k]), (int) Math.floor(w.z[k]));
            }
            for (int k = 1; k < n; k += 2) {
                wish[k] = k + 1 < n ? avg(wish[k - 1], wish[k + 1]) : wish[k - 1];
            }
            // Where no height is wished, interpolate between the known ones and the ends.
            int last = -1;
            // With 40 at point 2 and 44 at point 6, points 3 to 5 become 41, 42 and 43; ha and hb
            // stand in beyond the ends.
            for (int k = 0; k <= n; k++) {
                if (k >= n || !Float.isNaN(wish[k])) {
                    float from = last < 0 ? ha : wish[last];
                    float to = k < n ? wish[k] : hb;
                    for (int m = last + 1; m < k; m++) {
                        wish[m] = from + (to - from) * (m - last) / (k - last);
                    }
                    last = k;
                }
            }

            // Over a long stretch of sea, the middle is raised to arch height.
            for (int k = 0; k < n; ) {
                // Runs are found by exact equality with OVER_SEA, the value sea samples set.
                if (wish[k] != OVER_SEA) {
                    k++;
                    continue;
                }
                int m = k;
                while (m < n && wish[m] == OVER_SEA) m++;
                // A run from point 10 to 59, 50 points, gets points 14 to 55 raised to ARCHES,
                // leaving four at each end at sea height.
                if (m - k >= SPAN_SEA) {
                    for (int q = k + 4; q < m - 4; q++) {
                        wish[q] = ARCHES;
                    }
                }
                k = m;
            }

            float[] sm = new float[n];
            // Box average over up to 29 points, fewer near the ends.
            final int R = 14;
            for (int k = 0; k < n; k++) {
                float sum = 0;
                int cnt = 0;
                for (int m = Math.max(0, k - R); m <= Math.min(n - 1, k + R); m++) {
                    sum += wish[m];
                    cnt++;
                }
                sm[k] = sum / cnt;
            }

            // Flat lengths at each end: 10 points, or 24 for a gated end, at most a third of the
            // way.
            int fa = Math.min(10 + (w.a.faced() ? 14 : 0), (n - 1) / 3);
            int fb = Math.min(10 + (w.b.faced() ? 14 : 0), (n - 1) / 3);
            // If holding both ends flat leaves too few points to climb the height gap, no end is
            // held flat.
            if (Math.abs(ha - hb) > 0.5f * (n - 1 - fa - fb) - 1) {
                fb = fa = 0;
            }
            // Clamps the smoothed height into the range reachable from both ends at half a block
            // per point beyond their flat stretches.
            for (int k = 0; k < n; k++) {
                int ka = Math.max(0, k - fa), kb = Math.max(0, n - 1 - k - fb);
                float lo = Math.max(ha - 0.5f * ka, hb - 0.5f * kb);
                float hi = Math.min(ha + 0.5f * ka, hb + 0.5f * kb);
                w.s[k] = Math.max(lo, Math.min(hi, sm[k]));
            }
            // Three forward and backward passes limit each neighbouring step to half a block.
            for (int pass = 0; pass < 3; pass++) {
                for (int k = 1; k < n; k++) {
                    w.s[k] = Math.max(w.s[k - 1] - 0.5f, Math.min(w.s[k - 1] + 0.5f, w.s[k]));
                }
                for (int k = n - 2; k >= 0; k--) {
                    w.s[k] = Math.max(w.s[k + 1] - 0.5f, Math.min(w.s[k + 1] + 0.5f, w.s[k]));
                }
            }
            // Flat stretches are then forced to their end height.
            for (int k = 0; k <= fa; k++) {
                w.s[k] = ha;
            }
            for (int k = 0; k <= fb; k++) {
                w.s[n - 1 - k] = hb;
            }
            for (int k = 0; k < n; k++) {
                // Snaps to the 0.5 grid; Math.round rounds halves up, so 40.25 becomes 40.5.
                w.s[k] = Math.round(w.s[k] * 2) / 2f;
            }
            return true;
        }

        /**
         * Unlike ground(), looks only up to 90 and falls back to OVER_SEA when no floor is found.
         */
        private float landAt(float x, float z) {
            Col c = column((int) Math.floor(x), (int) Math.floor(z));
            if (c.sea()) {
                return OVER_SEA;
            }
            int f = c.floor(LOW, 90);
            return f < 0 ? OVER_SEA : f;
        }

        private static float avg(float a, float b) {
            if (Float.isNaN(a)) {
                return b;
            }
            if (Float.isNaN(b)) {
                return a;
            }
            return (a + b) / 2;
        }

        // -- how it is built -----------------------------------------------------------

        private void modes(Way w) {
            // Chooses a mode per point from the column under it, then tidies short runs.
            int n = w.n;
            for (int k = 0; k < n; k++) {
                int y = (int) Math.floor(w.s[k]);
                Col c = column((int) Math.floor(w.x[k]), (int) Math.floor(w.z[k]));
                // Counts solid blocks among the six heights 4 to 9 above the road.
                int roof = 0;
                for (int h = y + 4; h <= y + 9; h++) {
                    if (c.solid(h)) {
                        roof++;
                    }
                }
                // Ground below: a tunnel under enough rock close overhead, else a road.
                boolean under = c.solid(y - 1) || c.solid(y - 2);
                if (under) {
                    // A tunnel needs at least four of those six solid, one of them among the
                    // lowest two; otherwise the road stays open.
                    w.mode[k] = roof >= 4 && (c.solid(y + 4) || c.solid(y + 5)) ? TUNNEL : ROAD;
                } else {
                    boolean lava = false;
                    // Lava 2 to 5 blocks below an unsupported point makes a causeway; deeper or no
                    // lava gives a bridge.
                    for (int h = y - 2; h >= y - 5; h--) {
                        if (c.lava(h)) {
                            lava = true;
                        }
                    }
                    w.mode[k] = lava ? CAUSEWAY : BRIDGE;
                }
            }
            // Order matters: short tunnels become road, short bridges become causeway, short
            // causeways, including ones just made, become bridge, and road runs under 3 become
            // bridge.
            runs(w.mode, TUNNEL, 6, ROAD);
            runs(w.mode, BRIDGE, 4, CAUSEWAY);
            runs(w.mode, CAUSEWAY, 8, BRIDGE);
            runs(w.mode, ROAD, 3, BRIDGE);
            // After this the first and last three points are never tunnel.
            for (int k = 0; k < Math.min(3, n); k++) {
                if (w.mode[k] == TUNNEL) {
                    w.mode[k] = ROAD;
                }
                if (w.mode[n - 1 - k] == TUNNEL) {
                    w.mode[n - 1 - k] = ROAD;
                }
            }
        }

        /**
         * Replaces every maximal run of kind shorter than min with into. With min 6, four TUNNEL
         * points between roads become ROAD.
         */
        private static void runs(byte[] mode, byte kind, int min, byte into) {
            for (int k = 0; k < mode.length; ) {
                if (mode[k] != kind) {
                    k++;
                    continue;
                }
                int m = k;
                while (m < mode.length && mode[m] == kind) m++;
                if (m - k < min) {
                    for (int q = k; q < m; q++) {
                        mode[q] = into;
                    }
                }
                k = m;
            }
        }
    }

    // -- for the thing that puts it into the blocks ---------------------------------

    /**
     * What is built over there, where a way is met:
     * -1 = not a way, 0 = on the floor, 1 = bridge, 2 = tunnel, 3 = causeway.
     */
    static byte under(class_3218 level, double px, double py, double pz) {
        // Takes the mode of the nearest point whose half-width plus 0.7 reaches the position
        // horizontally and whose height is within 2.5 of py, across all ways near its chunk; -1
        // when none fits or the level has no Net.
        Net nether = net(level);
        if (nether == null) {
            return -1;
        }
        byte best = -1;
        double bestD = Double.MAX_VALUE;
        // Shifting the block position by 4 gives its chunk.
        for (Way w : nether.near(new class_1923((int) Math.floor(px) >> 4, (int) Math.floor(pz) >> 4))) {
            if (px < w.minX || px > w.maxX || pz < w.minZ || pz > w.maxZ) {
                continue;
            }
            for (int k = 0; k < w.n; k++) {
                double dx = w.x[k] - px, dz = w.z[k] - pz;
                double d = dx * dx + dz * dz;
                double r = w.hw[k] + 0.7;
                // Squared distances are compared, so the radius is squared too.
                if (d >= bestD || d > r * r) {
                    continue;
                }
                if (Math.abs(py - w.s[k]) > 2.5) {
                    continue;
                }
                bestD = d;
                best = w.mode[k];
            }
        }
        return best;
    }

    // ---------------------------------------------------------------------------

    private static final Map<class_3218, Optional<Net>> NETS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Drops the level's Net with all its caches; the next net() call builds a fresh one.
     */
    static void unloaded(class_3218 level) {
        NETS.remove(level);
    }

    @Nullable
    static Net net(class_3218 level) {
        // A level that does not qualify is remembered as empty, so the config checks run once per
        // level until unloaded() clears it. The Net is built inside computeIfAbsent, under the
        // synchronized map's lock.
        return NETS.computeIfAbsent(level, l ->
                        (RoadsConfig.ENABLED.get()
                                && RoadsConfig.NETHER.get()
                                && l.method_27983() == class_1937.field_25180)
                                ? Optional.of(new Net(l))
                                : Optional.empty())
                .orElse(null);
    }
}

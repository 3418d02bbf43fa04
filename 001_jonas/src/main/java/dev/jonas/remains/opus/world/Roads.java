package dev.jonas.remains.opus.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Roads, laid between places as a network of graph edges. A dedicated
 * {@code remains:places} structure-set with a random-spread placement gives
 * one candidate point per grid cell. Edges run along the grid and across one
 * diagonal per quad; each is laid deterministically from the seed and terrain
 * and then cached.
 */
final class Roads {
    private Roads() {}

    static final ResourceLocation PLACES = ResourceLocation.fromNamespaceAndPath("remains", "places");

    /** Max height change of the deck per column. */
    static final float SLOPE = 0.45f;

    /** Clearance radius around each place kind; roads start outside it. */
    private static final Map<String, Integer> TARGETS = Map.ofEntries(
            Map.entry("farm_hamlet", 22),
            Map.entry("hamlet", 17),
            Map.entry("herder_camp", 15),
            Map.entry("trading_post", 13),
            Map.entry("lumber_camp", 15),
            Map.entry("war_camp", 16),
            Map.entry("elf_camp", 12),
            Map.entry("barrow_outpost", 15),
            Map.entry("castle", 17),
            Map.entry("dwarf_forge", 15),
            Map.entry("dwarf_hold", 19),
            Map.entry("dwarf_mine", 15),
            Map.entry("barrow_keep", 25),
            Map.entry("tusk_stronghold", 25),
            Map.entry("elf_grove", 21),
            Map.entry("guild_hall", 20),
            Map.entry("dwarf_palace", 29));

    static final Set<String> CAPITALS = Set.of("barrow_keep", "tusk_stronghold",
            "elf_grove", "guild_hall", "dwarf_palace");

    /**
     * These are the values stored in Edge.mode.
     */
    static final byte NORMAL = 0;
    static final byte BRIDGE = 1;
    static final byte TUNNEL = 2;

    /** Biome-derived look of a road run. */
    enum Style { TEMPERATE, FOREST, DESERT, BADLANDS, SNOW, STONE, SWAMP, JUNGLE, SAVANNA }

    /** Picks the road style for a biome. */
    static Style style(Holder<Biome> b) {
        if (b.is(BiomeTags.IS_BADLANDS)) return Style.BADLANDS;
        // && binds tighter than ||, so this means desert, or a beach warmer than 1.0.
        if (b.is(Biomes.DESERT) || b.is(BiomeTags.IS_BEACH) && b.value().getBaseTemperature() > 1.0f) return Style.DESERT;
        if (b.is(Biomes.SWAMP) || b.is(Biomes.MANGROVE_SWAMP)) return Style.SWAMP;
        if (b.is(BiomeTags.IS_JUNGLE)) return Style.JUNGLE;
        if (b.is(BiomeTags.IS_SAVANNA)) return Style.SAVANNA;
        // Any cold biome reads as snow, ahead of the mountain and forest tags.
        if (b.value().getBaseTemperature() <= 0.15f) return Style.SNOW;
        if (b.is(BiomeTags.IS_MOUNTAIN) || b.is(Biomes.STONY_SHORE)
                || b.is(Biomes.WINDSWEPT_HILLS) || b.is(Biomes.WINDSWEPT_GRAVELLY_HILLS))
            return Style.STONE;
        if (b.is(BiomeTags.IS_FOREST) || b.is(BiomeTags.IS_TAIGA)) return Style.FOREST;
        return Style.TEMPERATE;
    }

    private static boolean narrow(Style s) { return s == Style.FOREST || s == Style.JUNGLE; }

    record Node(int i, int j, int x, int z, String kind, int avoid, int ground) {
        boolean settled() { return kind != null; }
        /**
         * The lookup always succeeds, because findNode keeps only kinds found in TARGETS.
         */
        int radius() { return kind == null ? 0 : TARGETS.get(kind); }
    }

    /** One graph edge, fully laid; points exist for every column, live-filtered. */
    static final class Edge {
        final Node a, b;
        final boolean highway;
        /**
         * Every array below holds n entries, with index 0 at a and n − 1 at b.
         */
        int n;
        float[] x, z, s, hw;
        /** Terrain floor height at each column. */
        float[] ground;
        float[] toPlace;
        byte[] mode;      // 0 ground, 1 elevated, 2 cut
        Style[] style;
        boolean[] live, royal, stone;
        int minX, maxX, minZ, maxZ;

        Edge(Node a, Node b, boolean highway) { this.a = a; this.b = b; this.highway = highway; }

        /** Edge column adjacent to one node, or -1 when that end is not live. */
        int endAt(Node node) {
            // A node whose cell differs from a's is taken as b.
            int k = node.i() == a.i() && node.j() == a.j() ? 0 : n - 1;
            return live[k] ? k : -1;
        }
    }

    // ---- the cell graph --------------------------------------------------------

    static final class Net {
        final ServerLevel level;
        final long seed;
        final ChunkGenerator gen;
        final RandomState rs;
        final BiomeSource biomes;
        final ChunkGeneratorStructureState state;
        final RandomSpreadStructurePlacement placement;
        final StructureSet set;
        final int spacing;

        private final Map<Long, Node> nodes = new ConcurrentHashMap<>();
        private final Map<Long, Optional<Edge>> edges = new ConcurrentHashMap<>();

        Net(ServerLevel level, StructureSet set, RandomSpreadStructurePlacement placement) {
            this.level = level;
            this.seed = level.getSeed();
            this.gen = level.getChunkSource().getGenerator();
            this.rs = level.getChunkSource().randomState();
            this.biomes = gen.getBiomeSource();
            this.state = level.getChunkSource().getGeneratorState();
            this.set = set;
            this.placement = placement;
            this.spacing = placement.spacing();
        }

        /**
         * floorDiv keeps negative chunks in the lower cell: chunk −1 with spacing 32 is cell −1,
         * not 0.
         */
        int cell(int chunk) { return Math.floorDiv(chunk, spacing); }

        int floor(int x, int z) {
            return gen.getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
        }

        int surface(int x, int z) {
            return gen.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, rs);
        }

        Holder<Biome> biome(int x, int y, int z) {
            return biomes.getNoiseBiome(QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z), rs.sampler());
        }

        Node node(int i, int j) {
            // i fills the high 32 bits and j's bits the low 32, so every pair of ints gets its own
            // key.
            long key = (long) i << 32 ^ (j & 0xffffffffL);
            Node n = nodes.get(key);
            if (n != null) return n;
            // The whole cache is dropped past its limit. Nodes are rebuilt from the seed, so this
            // costs only time, and two threads building the same node get equal results.
            if (nodes.size() > 16384) nodes.clear();
            n = findNode(i, j);
            nodes.put(key, n);
            return n;
        }

        private Node findNode(int i, int j) {
            // Cell (i, j) covers chunks i·spacing up to (i+1)·spacing − 1, and the placement gives
            // one candidate chunk in it.
            ChunkPos cp = placement.getPotentialStructureChunk(seed, i * spacing, j * spacing);
            int x = cp.getMiddleBlockX(), z = cp.getMiddleBlockZ();
            String kind = null;
            if (placement.isStructureChunk(state, cp.x, cp.z)) {
                List<StructureSet.StructureSelectionEntry> list = new ArrayList<>(set.structures());
                // The random is seeded from the level seed and this chunk alone, so every caller
                // draws the same sequence and picks the same kind.
                WorldgenRandom r = new WorldgenRandom(new LegacyRandomSource(0L));
                r.setLargeFeatureSeed(state.getLevelSeed(), cp.x, cp.z);
                int total = 0;
                for (var e : list) total += e.weight();
                while (!list.isEmpty() && total > 0) {
                    // This is a weighted pick. With weights 3 and 1, a draw of 3 passes the first
                    // entry and lands on index 1.
                    int k = r.nextInt(total);
                    int l = 0;
                    for (var e : list) {
                        k -= e.weight();
                        if (k < 0) break;
                        l++;
                    }
                    StructureSet.StructureSelectionEntry e = list.get(l);
                    Structure s = e.structure().value();
                    Structure.GenerationContext ctx = new Structure.GenerationContext(
                            level.registryAccess(), gen, biomes, rs, level.getStructureManager(),
                            state.getLevelSeed(), cp, level, s.biomes()::contains);
                    if (s.findValidGenerationPoint(ctx).isPresent()) {
                        // Only the key's path is kept, so kinds match TARGETS by name, whatever
                        // their namespace.
                        kind = e.structure().unwrapKey().map(ResourceKey::location).map(k2 -> k2.getPath()).orElse(null);
                        break;
                    }
                    // A kind that cannot generate here is dropped along with its weight, and the
                    // draw repeats over the rest.
                    list.remove(l);
                    total -= e.weight();
                }
            }
            // Kinds outside TARGETS still get avoid 13, but they are then treated as unsettled.
            int avoid = kind == null ? 0 : TARGETS.containsKey(kind) ? TARGETS.get(kind) : 13;
            if (kind != null && !TARGETS.containsKey(kind)) kind = null;
            return new Node(i, j, x, z, kind, avoid, floor(x, z));
        }

        // ---- topology --------------------------------------------------------

        boolean rowHighway(int j) { return hash(seed, 0x51ed, j, 7) % 100 < 26; }
        boolean colHighway(int i) { return hash(seed, 0x2c9b, i, 11) % 100 < 26; }
        boolean onHighway(Node n) { return rowHighway(n.j()) || colHighway(n.i()); }

        /** Which diagonal splits the quad at (qi, qj); the same from every cell that asks. */
        boolean diagonalUp(int qi, int qj) { return (hash(seed, qi, qj, 3) & 1) == 0; }

        /** Endpoints of a lattice-direction edge through cell (i, j). */
        Node from(int qi, int qj, int dir) { return dir == 3 ? node(qi + 1, qj) : node(qi, qj); }

        /**
         * Dir 0 runs along i, dir 1 along j, and dirs 2 and 3 are the two diagonals.
         */
        Node to(int qi, int qj, int dir) {
            return switch (dir) {
                case 0 -> node(qi + 1, qj);
                case 1 -> node(qi, qj + 1);
                case 2 -> node(qi + 1, qj + 1);
                default -> node(qi, qj + 1);
            };
        }

        /** Every edge incident to a node, as [qi, qj, dir]. */
        List<int[]> incident(int i, int j) {
            // Lattice lines touch every node, but a diagonal only where its quad splits that way,
            // so the list holds four to eight entries.
            List<int[]> l = new ArrayList<>(8);
            l.add(new int[]{i, j, 0});
            l.add(new int[]{i - 1, j, 0});
            l.add(new int[]{i, j, 1});
            l.add(new int[]{i, j - 1, 1});
            if (diagonalUp(i, j)) l.add(new int[]{i, j, 2});
            if (diagonalUp(i - 1, j - 1)) l.add(new int[]{i - 1, j - 1, 2});
            if (!diagonalUp(i - 1, j)) l.add(new int[]{i - 1, j, 3});
            if (!diagonalUp(i, j - 1)) l.add(new int[]{i, j - 1, 3});
            return l;
        }

        private boolean highway(int qi, int qj, int dir) {
            return (dir == 0 && rowHighway(qj)) || (dir == 1 && colHighway(qi));
        }

        /**
         * Highways are always laid. Between two places, lattice lines are always laid and
         * diagonals 55 times in 100. Between a place and a highway node it is 70 in 100, and
         * otherwise never.
         */
        private boolean base(int qi, int qj, int dir) {
            if (highway(qi, qj, dir)) return true;
            Node a = from(qi, qj, dir), b = to(qi, qj, dir);
            // qi * 4 + dir gives each of a quad's four lines its own roll.
            int roll = hash(seed, qi * 4 + dir, qj, 17) % 100;
            if (a.settled() && b.settled()) return dir < 2 || roll < 55;
            if ((a.settled() && onHighway(b)) || (b.settled() && onHighway(a))) return roll < 70;
            return false;
        }

        private boolean isolated(Node n) {
            for (int[] e : incident(n.i(), n.j())) if (base(e[0], e[1], e[2])) return false;
            return true;
        }

        private int[] pick(Node n) {
            int[] best = null;
            int bestScore = Integer.MAX_VALUE;
            for (int[] e : incident(n.i(), n.j())) {
                Node a = from(e[0], e[1], e[2]), b = to(e[0], e[1], e[2]);
                // Ends are compared by cell, because after a cache clear the same cell may come
                // back as a different instance.
                Node other = a != n && (a.i() != n.i() || a.j() != n.j()) ? a : b;
                // Tiers of 1000 rank the other end as settled, then on a highway, then neither. A
                // diagonal adds 500 and the hash stays below 500, so neither can push a pick into
                // the next tier.
                int score = (other.settled() ? 0 : onHighway(other) ? 1 : 2) * 1000
                        + (e[2] >= 2 ? 500 : 0)
                        + hash(seed, e[0] * 4 + e[2], e[1], 23) % 500;
                if (score < bestScore) { bestScore = score; best = e; }
            }
            return best;
        }

        /** True when this edge is the pick of a settled endpoint that has no other road. */
        private boolean forced(int qi, int qj, int dir) {
            // Either end reaches the same pick from the same seed, so the answer does not depend
            // on which end asks first.
            for (Node n : new Node[]{from(qi, qj, dir), to(qi, qj, dir)}) {
                if (!n.settled() || !isolated(n)) continue;
                int[] p = pick(n);
                if (p != null && p[0] == qi && p[1] == qj && p[2] == dir) return true;
            }
            return false;
        }

        /**
         * The laid edge for one lattice line, or null. Any chunk that calls this
         * gets the same geometry, so both endpoints see one road.
         */
        Edge edge(int qi, int qj, int dir) {
            // qi goes above bit 34, qj's low 30 bits go in bits 2 to 31, and dir goes in the low
            // two bits. Keys stay distinct while qi and qj each fit in 30 bits.
            long key = (long) qi << 34 ^ ((long) (qj & 0x3fffffff) << 2) ^ dir;
            Optional<Edge> e = edges.get(key);
            // An empty Optional records a line that has no road, so only a null from the map means
            // not yet computed.
            if (e != null) return e.orElse(null);
            // As with nodes, clearing only costs the time to lay edges again.
            if (edges.size() > 4096) edges.clear();
            Edge made = null;
            if (base(qi, qj, dir) || forced(qi, qj, dir)) {
                made = lay(from(qi, qj, dir), to(qi, qj, dir), highway(qi, qj, dir),
                        hash(seed, qi * 4 + dir, qj, 29));
            }
            edges.put(key, Optional.ofNullable(made));
            return made;
        }

        /** Laid edges close enough to a chunk to matter, from its own and neighbouring cells. */
        List<Edge> near(ChunkPos cp) {
            int ci = cell(cp.x), cj = cell(cp.z);
            int x0 = cp.getMinBlockX(), z0 = cp.getMinBlockZ();
            List<Edge> out = new ArrayList<>();
            // Quad q joins nodes in cells q and q+1, so quads ci−2 to ci+1 are exactly those with
            // a node in this cell or a neighbouring one.
            for (int qi = ci - 2; qi <= ci + 1; qi++)
                for (int qj = cj - 2; qj <= cj + 1; qj++)
                    for (int dir = 0; dir < 4; dir++) {
                        if (dir == 2 && !diagonalUp(qi, qj)) continue;
                        if (dir == 3 && diagonalUp(qi, qj)) continue;
                        // Node positions come straight from the placement, which skips node()'s
                        // structure check for quads that turn out too far away.
                        ChunkPos pa = placement.getPotentialStructureChunk(seed,
                                (dir == 3 ? qi + 1 : qi) * spacing, qj * spacing);
                        ChunkPos pb = placement.getPotentialStructureChunk(seed,
                                (dir == 0 || dir == 2 ? qi + 1 : qi) * spacing,
                                (dir == 0 ? qj : qj + 1) * spacing);
                        // A quadratic curve strays at most half its control offset from the chord.
                        // With the ±80 clamp that is 40 blocks, plus 2.2 of sway, which stays
                        // inside this 64-block margin.
                        int reach = 64;
                        int lo = Math.min(pa.getMiddleBlockX(), pb.getMiddleBlockX()) - reach;
                        int hi = Math.max(pa.getMiddleBlockX(), pb.getMiddleBlockX()) + reach;
                        int loz = Math.min(pa.getMiddleBlockZ(), pb.getMiddleBlockZ()) - reach;
                        int hiz = Math.max(pa.getMiddleBlockZ(), pb.getMiddleBlockZ()) + reach;
                        if (x0 + 15 < lo || x0 > hi || z0 + 15 < loz || z0 > hiz) continue;
                        Edge e = edge(qi, qj, dir);
                        if (e == null) continue;
                        if (x0 + 15 < e.minX || x0 > e.maxX || z0 + 15 < e.minZ || z0 > e.maxZ) continue;
                        out.add(e);
                    }
            return out;
        }

        /** Nodes of a chunk's cell and its eight neighbours. */
        List<Node> nodesNear(ChunkPos cp) {
            int ci = cell(cp.x), cj = cell(cp.z);
            List<Node> out = new ArrayList<>();
            for (int i = ci - 1; i <= ci + 1; i++)
                for (int j = cj - 1; j <= cj + 1; j++)
                    out.add(node(i, j));
            return out;
        }

        // ---- laying an edge --------------------------------------------------
        // Every decision below reads terrain the whole region shares, so both
        // endpoints run it identically and land on one road.

        private Edge lay(Node a, Node b, boolean highway, int h) {
            float ax = a.x, az = a.z, bx = b.x, bz = b.z;
            float dx = bx - ax, dz = bz - az, len = (float) Math.sqrt(dx * dx + dz * dz);
            // Places closer than 24 blocks get no road between them.
            if (len < 24f) return null;
            float ux = dx / len, uz = dz / len, px = -uz, pz = ux;

            // A lateral offset, chosen to avoid steep, wet and ocean ground.
            float bestC = 0, bestCost = Float.MAX_VALUE;
            float[] tries = {0f, 0.22f, -0.22f, 0.44f, -0.44f};
            // h is never negative, so the jitter lies between −0.1 and just under 0.1. For len
            // 200, a try of 0.22 and a jitter of 0.05, c comes to 54 blocks.
            float jitter = ((h % 200) - 100) / 100f * 0.1f;
            for (float t0 : tries) {
                // The clamp keeps any road from bowing more than 80 blocks aside.
                float c = Math.max(-80f, Math.min(80f, (t0 + jitter) * len));
                float cx = (ax + bx) / 2 + px * c, cz = (az + bz) / 2 + pz * c;
                // Cost adds 18 for an offset as long as the edge, 1.5 per block of climb between
                // the 17 samples, 8 per sample with three or more blocks above the floor, and 200
                // per ocean sample.
                float cost = Math.abs(c) / len * 18f;
                int prev = Integer.MIN_VALUE;
                for (int q = 0; q <= 16; q++) {
                    float t = q / 16f, u = 1 - t;
                    // This is a quadratic Bézier with its control point at (cx, cz); the final
                    // points below use the same curve.
                    int sx = Math.round(u * u * ax + 2 * u * t * cx + t * t * bx);
                    int sz = Math.round(u * u * az + 2 * u * t * cz + t * t * bz);
                    int g = floor(sx, sz), w = surface(sx, sz);
                    if (prev != Integer.MIN_VALUE) cost += Math.abs(g - prev) * 1.5f;
                    prev = g;
                    if (w - g >= 3) cost += 8f;
                    if (biome(sx, g, sz).is(BiomeTags.IS_OCEAN)) cost += 200f;
                }
                if (cost < bestCost) { bestCost = cost; bestC = c; }
            }
            float cx = (ax + bx) / 2 + px * bestC, cz = (az + bz) / 2 + pz * bestC;

            // Gentle meander: a sine half-envelope, zero at both ends, so the
            // road still meets both of its ends.
            float phase = ((h >>> 8) % 628) / 100f;
            // There is about one wave per 70 blocks, and at least one.
            float waves = Math.max(1, Math.round(len / 70f));
            List<float[]> pts = new ArrayList<>();
            // The curve is oversampled at four steps per block, and a point is kept each time a
            // block has been walked, so columns lie about one block apart. The last step is always
            // kept, and with next to no sway there it ends on b.
            int steps = (int) (len * 4) + 8;
            float lx = ax, lz = az, walked = 0;
            pts.add(new float[]{ax, az});
            for (int q = 1; q <= steps; q++) {
                float t = (float) q / steps, u = 1 - t;
                float bxT = u * u * ax + 2 * u * t * cx + t * t * bx;
                float bzT = u * u * az + 2 * u * t * cz + t * t * bz;
                float tx = 2 * u * (cx - ax) + 2 * t * (bx - cx);
                float tz = 2 * u * (cz - az) + 2 * t * (bz - cz);
                float tl = (float) Math.sqrt(tx * tx + tz * tz);
                float sway = 2.2f * (float) Math.sin(Math.PI * t)
                        * (float) Math.sin(2 * Math.PI * waves * t + phase);
                // Sway pushes sideways along the curve's normal, which is the tangent turned a
                // quarter.
                float fx = bxT - tz / tl * sway, fz = bzT + tx / tl * sway;
                walked += (float) Math.sqrt((fx - lx) * (fx - lx) + (fz - lz) * (fz - lz));
                lx = fx; lz = fz;
                if (walked >= 1.0f || q == steps) {
                    pts.add(new float[]{fx, fz});
                    walked = 0;
                }
            }

            int n = pts.size();
            Edge e = new Edge(a, b, highway);
            e.n = n;
            e.x = new float[n]; e.z = new float[n];
            for (int k = 0; k < n; k++) { e.x[k] = pts.get(k)[0]; e.z[k] = pts.get(k)[1]; }

            // Ground readings every 4 columns, interpolated between, so the noise
            // calls stay rare even for a long edge.
            float[] ground = new float[n];
            int[] water = new int[n];
            boolean[] river = new boolean[n], ocean = new boolean[n];
            Style[] style = new Style[n];
            int prev = -1;
            for (int k = 0; k < n; k++) {
                // Only every fourth column and the last are sampled. Columns between them get
                // linear ground and the water of the nearer sample.
                if (k % 4 != 0 && k != n - 1) continue;
                int sx = Math.round(e.x[k]), sz = Math.round(e.z[k]);
                int g = floor(sx, sz), w = surface(sx, sz);
                ground[k] = g;
                // A surface at least one block above the floor is read as water at that height; 0
                // means none.
                water[k] = w - g >= 1 ? w : 0;
                for (int q = prev + 1; q < k && prev >= 0; q++) {
                    float f = (float) (q - prev) / (k - prev);
                    ground[q] = ground[prev] + (ground[k] - ground[prev]) * f;
                    water[q] = f < 0.5f ? water[prev] : water[k];
                }
                prev = k;
            }
            // The biome is read every 8 columns and applied to that block of 8.
            for (int k = 0; k < n; k += 8) {
                int sx = Math.round(e.x[k]), sz = Math.round(e.z[k]);
                Holder<Biome> bio = biome(sx, (int) ground[k], sz);
                Style st = style(bio);
                boolean riv = bio.is(BiomeTags.IS_RIVER), oc = bio.is(BiomeTags.IS_OCEAN);
                for (int q = k; q < Math.min(n, k + 8); q++) {
                    style[q] = st;
                    river[q] = riv;
                    ocean[q] = oc;
                }
            }

            // Wet: deep water, or any water over a river. Any water over ocean blocks.
            boolean[] wet = new boolean[n], blocked = new boolean[n];
            for (int k = 0; k < n; k++) {
                int depth = water[k] == 0 ? 0 : water[k] - Math.round(ground[k]);
                wet[k] = depth >= 3 || (depth >= 1 && river[k]);
                blocked[k] = ocean[k] && depth >= 1;
            }
            // A wet run longer than 72 columns is blocked.
            int run = 0;
            for (int k = 0; k < n; k++) {
                run = wet[k] ? run + 1 : 0;
                // Once a wet run passes 72 columns, the whole run is marked blocked, and each
                // further wet column extends it.
                if (run > 72) for (int q = k - run + 1; q <= k; q++) blocked[q] = true;
            }

            boolean[] live = new boolean[n];
            {
                // Only the first and last blocked columns count. Everything between them, plus six
                // columns on either side, is dropped, so at most one stretch at each end can stay
                // live. For example, blocks at 50 and 120 leave only columns below 44 and above
                // 126.
                int b1 = -1, b2 = -1;
                for (int k = 0; k < n; k++) if (blocked[k]) { if (b1 < 0) b1 = k; b2 = k; }
                for (int k = 0; k < n; k++) {
                    boolean ok = b1 < 0 || k < b1 - 6 || k > b2 + 6;
                    float da = dist(e.x[k], e.z[k], ax, az), db = dist(e.x[k], e.z[k], bx, bz);
                    // Columns inside a settled end's clearance radius are never live, so the road
                    // begins at the place's edge.
                    if ((a.settled() && da < a.radius()) || (b.settled() && db < b.radius())) ok = false;
                    live[k] = ok;
                }
            }
            // A fragment too short to be a road is no fragment at all.
            for (int k = 0; k < n; ) {
                if (!live[k]) { k++; continue; }
                int q = k;
                while (q < n && live[q]) q++;
                // Live stretches under 10 columns are dropped.
                if (q - k < 10) for (int r = k; r < q; r++) live[r] = false;
                k = q;
            }

            // Target deck height: smoothed ground, two above the water over wet
            // columns, limited to SLOPE per column. Ends at unsettled nodes ramp
            // to that node's ground.
            float[] tgt = new float[n], need = new float[n];
            for (int k = 0; k < n; k++) {
                float sum = 0; int cnt = 0;
                // A seven-column window, shorter at the ends; wet columns count at water + 2.
                for (int q = Math.max(0, k - 3); q <= Math.min(n - 1, k + 3); q++) {
                    sum += wet[q] ? water[q] + 2 : ground[q]; cnt++;
                }
                tgt[k] = sum / cnt;
                // -1e9 means no height is required.
                need[k] = wet[k] ? water[k] + 2 : -1e9f;
            }
            // Two sweeps make up[k] the least of tgt[q] + SLOPE·|k−q| over all q, and down[k] the
            // greatest of tgt[q] − SLOPE·|k−q|. wetMin spreads each wet column's required height
            // outward the same way, falling SLOPE per column.
            float[] up = tgt.clone(), down = tgt.clone(), wetMin = need.clone();
            for (int k = 1; k < n; k++) {
                up[k] = Math.min(up[k], up[k - 1] + SLOPE);
                down[k] = Math.max(down[k], down[k - 1] - SLOPE);
                wetMin[k] = Math.max(wetMin[k], wetMin[k - 1] - SLOPE);
            }
            for (int k = n - 2; k >= 0; k--) {
                up[k] = Math.min(up[k], up[k + 1] + SLOPE);
                down[k] = Math.max(down[k], down[k + 1] - SLOPE);
                wetMin[k] = Math.max(wetMin[k], wetMin[k + 1] - SLOPE);
            }
            float[] s = new float[n];
            // The deck sits midway between the two envelopes, but never below what a nearby wet
            // column needs.
            for (int k = 0; k < n; k++) s[k] = Math.max((up[k] + down[k]) / 2f, wetMin[k]);
            // An unsettled end pins the first five columns to that node's ground, then lets the
            // band widen by SLOPE per column. Nine columns in, the deck lies within 1.8 of that
            // ground.
            for (int k = 0; k < n; k++) {
                if (!a.settled()) s[k] = Math.max(a.ground - SLOPE * Math.max(0, k - 5),
                        Math.min(a.ground + SLOPE * Math.max(0, k - 5), s[k]));
                int kb = n - 1 - k;
                if (!b.settled()) s[k] = Math.max(b.ground - SLOPE * Math.max(0, kb - 5),
                        Math.min(b.ground + SLOPE * Math.max(0, kb - 5), s[k]));
            }

            // Bridge over wet columns or well above ground, cut well below it;
            // runs too short for either fall back to ground.
            byte[] mode = new byte[n];
            for (int k = 0; k < n; k++) {
                // A column is a bridge where the deck is 4.5 or more above ground, and a cut where
                // it is 5.5 or more below.
                mode[k] = wet[k] || s[k] - ground[k] >= 4.5f ? 1 : ground[k] - s[k] >= 5.5f ? (byte) 2 : (byte) 0;
            }
            // Cut runs under 6 columns and bridge runs under 3 columns revert to ground.
            smoothRuns(mode, (byte) 2, 6);
            smoothRuns(mode, (byte) 1, 3);
            // Bridges gain two columns at each end, and a short ground gap before
            // the next bridge is bridged as well.
            for (int k = 0; k < n; k++) {
                if (mode[k] != 1) continue;
                int q = k;
                while (q < n && mode[q] == 1) q++;
                // Only ground columns are widened; cuts keep their mode.
                for (int r = Math.max(0, k - 2); r < k; r++) if (mode[r] == 0) mode[r] = 1;
                for (int r = q; r < Math.min(n, q + 2); r++) if (mode[r] == 0) mode[r] = 1;
                // This looks up to five columns past the widened end. If another bridge starts
                // there, the gap is bridged too: a run ending at 20 with the next starting at 25
                // fills columns 20 to 24.
                int gap = q + 2;
                while (gap < n && mode[gap] == 0 && gap < q + 7) gap++;
                if (gap < n && gap < q + 7 && mode[gap] == 1)
                    for (int r = q; r < gap; r++) mode[r] = 1;
                // This skips past the run, so with the loop's own step the next look is two
                // columns beyond it.
                k = Math.max(k, q + 1);
            }

            float[] toPlace = new float[n], hw = new float[n];
            boolean[] royal = new boolean[n];
            for (int k = 0; k < n; k++) {
                // An unsettled end gets a distance of 1e9, so it never counts as near.
                float da = a.settled() ? dist(e.x[k], e.z[k], ax, az) - a.radius() : 1e9f;
                float db = b.settled() ? dist(e.x[k], e.z[k], bx, bz) - b.radius() : 1e9f;
                toPlace[k] = Math.min(da, db);
                // The distance test comes first, so CAPITALS.contains never sees a null kind,
                // which a Set.of set rejects with an exception.
                royal[k] = (da < 72 && CAPITALS.contains(a.kind)) || (db < 72 && CAPITALS.contains(b.kind));
                // Half width: wide near places and capitals, narrow in forest and
                // jungle, a little wider there on highways, capped in cuttings.
                float w = narrow(style[k]) ? 1.5f : 2.5f;
                // Near means within 44 blocks of a clearance edge.
                if (toPlace[k] < 44 || royal[k]) w = 3.5f;
                else if (highway && narrow(style[k])) w = 2.0f;
                if (mode[k] == 2) w = Math.min(w, 2.5f);
                hw[k] = w;
            }
            // Averaged over neighbouring columns so width changes taper.
            float[] sm = new float[n];
            // This is a 21-column mean, so a change from 1.5 to 3.5 takes about 20 columns to
            // complete.
            for (int k = 0; k < n; k++) {
                float sum = 0; int cnt = 0;
                for (int q = Math.max(0, k - 10); q <= Math.min(n - 1, k + 10); q++) { sum += hw[q]; cnt++; }
                sm[k] = sum / cnt;
            }
            // Stone bridges on highways, high spans, dry or rocky ground and
            // royal approaches.
            boolean[] stone = new boolean[n];
            // Each bridge run takes one stone flag, set by a highway, any column more than 8 above
            // ground, any desert, badlands or stone column, or royal at its first column.
            for (int k = 0; k < n; k++) {
                if (mode[k] != 1) continue;
                int q = k;
                float high = 0;
                boolean dry = false;
                while (q < n && mode[q] == 1) {
                    high = Math.max(high, s[q] - ground[q]);
                    dry |= style[q] == Style.DESERT || style[q] == Style.BADLANDS || style[q] == Style.STONE;
                    q++;
                }
                boolean st = highway || high > 8 || dry || royal[k];
                for (int r = k; r < q; r++) stone[r] = st;
                k = q;
            }

            e.s = s; e.hw = sm; e.ground = ground; e.mode = mode; e.style = style; e.live = live;
            e.royal = royal; e.stone = stone; e.toPlace = toPlace;
            int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
            boolean any = false;
            for (int k = 0; k < n; k++) {
                if (!live[k]) continue;
                any = true;
                minX = Math.min(minX, (int) Math.floor(e.x[k])); maxX = Math.max(maxX, (int) Math.ceil(e.x[k]));
                minZ = Math.min(minZ, (int) Math.floor(e.z[k])); maxZ = Math.max(maxZ, (int) Math.ceil(e.z[k]));
            }
            // With no live columns there is no road, and edge() caches that as an empty line.
            if (!any) return null;
            // The padding of 8 covers the widest half width of 3.5 with room to spare.
            e.minX = minX - 8; e.maxX = maxX + 8; e.minZ = minZ - 8; e.maxZ = maxZ + 8;
            return e;
        }
    }

    /** Resets runs of one mode shorter than min back to ground. */
    private static void smoothRuns(byte[] mode, byte kind, int min) {
        for (int k = 0; k < mode.length; ) {
            if (mode[k] != kind) { k++; continue; }
            int q = k;
            while (q < mode.length && mode[q] == kind) q++;
            if (q - k < min) for (int r = k; r < q; r++) mode[r] = 0;
            k = q;
        }
    }

    static float dist(float x0, float z0, float x1, float z1) {
        float dx = x1 - x0, dz = z1 - z0;
        return (float) Math.sqrt(dx * dx + dz * dz);
    }

    // ---- deterministic helpers ------------------------------------------------

    static long mix(long x) {
        x ^= x >>> 33; x *= 0xff51afd7ed558ccdL;
        x ^= x >>> 33; x *= 0xc4ceb9fe1a85ec53L; x ^= x >>> 33;
        return x;
    }

    static int hash(long seed, int a, int b, int salt) {
        // The result is masked to 31 bits, so callers can take % without getting negatives.
        return (int) (mix(seed ^ mix(a * 0x9e3779b97f4a7c15L ^ mix(b * 0xc2b2ae3d27d4eb4fL + salt))) & 0x7fffffffL);
    }

    // ---- net cache, one per level ---------------------------------------------

    private static final Map<ServerLevel, Optional<Net>> NETS = Collections.synchronizedMap(new WeakHashMap<>());

    /** First live point of each road leaving this chunk's place, when it lies close to the place. */
    static List<BlockPos> entries(ServerLevel level, ChunkPos cp) {
        Net net = net(level);
        if (net == null) return List.of();
        int i = net.cell(cp.x), j = net.cell(cp.z);
        Node n = net.node(i, j);
        if (!n.settled()) return List.of();
        List<BlockPos> out = new ArrayList<>();
        for (int[] c : net.incident(i, j)) {
            Edge e = net.edge(c[0], c[1], c[2]);
            if (e == null) continue;
            // The place's end is found by cell, and the walk starts from that end.
            boolean first = n.i() == e.a.i() && n.j() == e.a.j();
            for (int t = 0; t < e.n; t++) {
                int k = first ? t : e.n - 1 - t;
                if (!e.live[k]) continue;
                // Only the first live column counts, and only when it lies within 40 blocks of the
                // clearance edge; the loop stops there either way.
                if (e.toPlace[k] < 40) out.add(new BlockPos(
                        (int) Math.floor(e.x[k]), (int) Math.floor(e.s[k]), (int) Math.floor(e.z[k])));
                break;
            }
        }
        return out;
    }

    static Net net(ServerLevel level) {
        // The synchronized map runs computeIfAbsent under its lock, so each level builds only one
        // Net.
        return NETS.computeIfAbsent(level, l -> {
            var set = l.registryAccess().registryOrThrow(Registries.STRUCTURE_SET)
                    .getHolder(ResourceKey.create(Registries.STRUCTURE_SET, PLACES));
            // Without the places set or a random-spread placement there is no net, and entries
            // returns nothing.
            if (set.isEmpty()) return Optional.empty();
            StructurePlacement placement = set.get().value().placement();
            if (!(placement instanceof RandomSpreadStructurePlacement p)) return Optional.empty();
            return Optional.of(new Net(l, set.get().value(), p));
        }).orElse(null);
    }
}

package dev.jonas.roads;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3481;
import net.minecraft.class_1923;
import net.minecraft.class_5281;
import net.minecraft.class_1972;
import net.minecraft.class_2248;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3031;
import net.minecraft.class_5821;
import net.minecraft.class_3111;

/**
 * Places the nether road through a chunk.
 *
 * <p>From the surrounding guide curve (see {@link NetherRoads}) it works out, column by column,
 * whether the carriageway lies on the ground, in a tunnel, on an arch or on a causeway, and draws
 * it. It touches its own chunk and the ground up to 16 blocks around it.
 */
public class NetherRoadFeature extends class_3031<class_3111> {

    public NetherRoadFeature() { super(class_3111.field_24893); }

    /**
     * d is the plain distance from the point to sample k. side is +1 or -1 by which side of the
     * way's tangent the point lies on, and +1 when it lies exactly on the line.
     */
    private record Hit(NetherRoads.Way w, int k, float d, int side) {}

    /** Nearest surface point to (cx, cz) across the ways, with its distance and which side. */
    private static Hit nearest(List<NetherRoads.Way> ways, float cx, float cz, float reach) {
        Hit best = null;
        for (NetherRoads.Way w : ways) {
            // A whole way is skipped without looking at its samples when the point lies outside
            // its bounding box widened by reach.
            if (cx < w.minX - reach || cx > w.maxX + reach || cz < w.minZ - reach || cz > w.maxZ + reach) continue;
            int bk = -1;
            float bd = Float.MAX_VALUE;
            for (int k = 0; k < w.n; k++) {
                float dx = w.x[k] - cx, dz = w.z[k] - cz;
                // Samples more than reach + 2 away along either axis are skipped before any
                // distance is taken. A way whose samples are all skipped gives no hit at all.
                if (dx > reach + 2 || dx < -reach - 2 || dz > reach + 2 || dz < -reach - 2) continue;
                float d = dx * dx + dz * dz;
                if (d < bd) { bd = d; bk = k; }
            }
            if (bk < 0) continue;
            float d = (float) Math.sqrt(bd);
            // Ways compete by how far the point lies beyond their own hw, not by centre distance,
            // so a wide way can win over a nearer narrow one. d 4 with hw 3 gives 1 and beats d 2
            // with hw 0.5, which gives 1.5. On a tie the earlier way keeps the hit.
            if (best != null && (d - w.hw[bk]) >= (best.d - best.w.hw[best.k])) continue;
            float[] t = tangent(w, bk);
            // The sign of this 2D cross product of the tangent with the offset to the point gives
            // the side.
            float cross = t[0] * (cz - w.z[bk]) - t[1] * (cx - w.x[bk]);
            best = new Hit(w, bk, d, cross >= 0 ? 1 : -1);
        }
        return best;
    }

    /** Describes the nearest way to a column, for debugging. */
    static String explain(NetherRoads.Net net, int x, int z) {
        class_1923 cp = new class_1923(x >> 4, z >> 4);
        List<NetherRoads.Way> ways = net.near(cp);
        // Uses the same reach of 5 and the same 200-block node radius as place(), so it reports
        // what place() would see.
        Hit h = nearest(ways, x + 0.5f, z + 0.5f, 5f);
        List<NetherRoads.Node> nodes = net.nodesWithin(cp.method_33940(), cp.method_33942(), 200f);
        if (h == null) return ways.size() + " ways near, none at " + x + " " + z;
        return ways.size() + " ways near; way " + h.w.a.x() + "," + h.w.a.z() + "->" + h.w.b.x() + "," + h.w.b.z()
                + " k " + h.k + " d " + h.d + " hw " + h.w.hw[h.k] + " s " + h.w.s[h.k]
                + " mode " + h.w.mode[h.k] + " inPlace " + inPlace(nodes, h.w, x, z);
    }

    static float[] tangent(NetherRoads.Way w, int k) {
        // The tangent spans up to two samples either way, clamped at the ends, which evens out
        // small kinks. A way of one sample, or one with coincident samples, has no direction and
        // gets +x.
        int a = Math.max(0, k - 2), b = Math.min(w.n - 1, k + 2);
        float dx = w.x[b] - w.x[a], dz = w.z[b] - w.z[a];
        float l = (float) Math.sqrt(dx * dx + dz * dz);
        if (l < 1e-4f) return new float[]{1, 0};
        return new float[]{dx / l, dz / l};
    }

    @Override
    public boolean method_13151(class_5821<class_3111> ctx) {
        class_5281 level = ctx.method_33652();
        NetherRoads.Net net = NetherRoads.net(level.method_8410());
        if (net == null) return false;

        class_1923 cp = new class_1923(ctx.method_33655());
        List<NetherRoads.Way> ways = net.near(cp);
        if (ways.isEmpty()) return false;

        List<NetherRoads.Node> nodes = net.nodesWithin(cp.method_33940(), cp.method_33942(), 200f);
        // Chunks holding structure references are built with care, except in basalt deltas.
        boolean built = !level.method_8392(cp.field_9181, cp.field_9180).method_12179().entrySet().stream()
                .allMatch(r -> r.getValue().isEmpty());
        // careful starts false and is set per column below, because it depends on the biome at
        // each column.
        Builder b = new Builder(level, level.method_8412(), false);
        b.x0 = cp.method_8326();
        b.z0 = cp.method_8328();

        int x0 = cp.method_8326(), z0 = cp.method_8328();
        for (int x = x0; x < x0 + 16; x++) for (int z = z0; z < z0 + 16; z++) {
            Hit h = nearest(ways, x + 0.5f, z + 0.5f, 5f);
            // Columns are taken out to hw + 2.2 so the band past the shoulder still gets its lava
            // sealed. Beyond hw + 1.2, column() does nothing else.
            if (h == null || h.d > h.w.hw[h.k] + 2.2f) continue;
            if (inPlace(nodes, h.w, x, z)) continue;
            // The biome is sampled at the road's own height, truncated from w.s.
            b.careful = built && !net.biome(x, (int) h.w.s[h.k], z).method_40225(class_1972.field_22077);
            b.column(x, z, h);
        }
        // Road columns in the surrounding chunks are cleared again where a deck already lies.
        for (int x = x0 - 16; x < x0 + 32; x++) for (int z = z0 - 16; z < z0 + 32; z++) {
            // The surrounding loop covers the 48 by 48 area that get and set can reach. The
            // smaller reach of 3 and the d <= hw test keep this pass to the carriageway itself.
            if ((x >> 4) == cp.field_9181 && (z >> 4) == cp.field_9180) continue;
            Hit h = nearest(ways, x + 0.5f, z + 0.5f, 3f);
            if (h == null || h.d > h.w.hw[h.k] || inPlace(nodes, h.w, x, z)) continue;
            b.careful = built && !net.biome(x, (int) h.w.s[h.k], z).method_40225(class_1972.field_22077);
            b.reclear(x, z, h);
        }
        // any is set only by column(), so furnishing, damming and the island sweep run only when
        // this chunk's own columns were built.
        if (!b.any) return false;
        // Furnishing runs before dam() so the spots opened for lamp posts are dammed too. It also
        // runs before the join pass, because it takes bridge posts off the join list.
        b.furnish(cp, ways, nodes);
        b.dam();
        for (class_2338 j : b.joins) {
            // updateFromNeighbourShapes connects each wall to its neighbours. Flag 2 sends the
            // change to clients without neighbour updates.
            class_2680 s = level.method_8320(j), joined = class_2248.method_9582(s, level, j);
            if (joined != s) level.method_8652(j, joined, 2);
        }
        // Loose blocks left floating around the road are cleared.
        if (b.lo <= b.hi)
            b.islands(x0 - 13, b.lo - 8, z0 - 13, 42, (b.hi - b.lo) + 30, 42);
        return true;
    }

    /** True where (x, z) lies inside a node's avoid radius, or in front of a faced node up to its gate. */
    private static boolean inPlace(List<NetherRoads.Node> nodes, NetherRoads.Way w, int x, int z) {
        for (NetherRoads.Node n : nodes) {
            // The avoid radius is shrunk by one block, and a node with avoid 0 or less never
            // excludes anything.
            if (n.avoid() > 0 && Roads.dist(x + 0.5f, z + 0.5f, n.x(), n.z()) < n.avoid() - 1) return true;
            if (n.faced()) {
                net.minecraft.class_2350 f = net.minecraft.class_2350.method_10139(n.face());
                float rx = x + 0.5f - n.x(), rz = z + 0.5f - n.z();
                // along is the distance in front of the node along its facing, across the sideways
                // distance. The excluded band is 12 blocks wide and ends half a block short of the
                // gate's offset along the facing.
                float along = rx * f.method_10148() + rz * f.method_10165();
                float across = Math.abs(rx * f.method_10165() - rz * f.method_10148());
                float gate = (n.gx() - n.x()) * f.method_10148() + (n.gz() - n.z()) * f.method_10165();
                if (along > 0 && along < gate - 0.5f && across < 6) return true;
            }
        }
        return false;
    }

    /** Writes the road's blocks for one chunk and the ground around it. */
    private static final class Builder {
        final class_5281 level;
        final long seed;
        boolean careful;
        final class_2338.class_2339 p = new class_2338.class_2339();
        // Positions cleared for the road; dam() spreads out from them.
        final List<class_2338> opened = new ArrayList<>();
        // Parapet walls whose shapes are joined once placing is done.
        final List<class_2338> joins = new ArrayList<>();
        boolean any;
        /** Ways near the chunk, so onWay can tell whether a spot lies on a carriageway. */
        List<NetherRoads.Way> ways = List.of();
        // Lowest and highest road levels placed, for the island sweep.
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        // Minimum block corner of the chunk being placed; get and set reach 16 blocks beyond it.
        int x0, z0;

        Builder(class_5281 level, long seed, boolean careful) {
            this.level = level;
            this.seed = seed;
            this.careful = careful;
        }

        class_2680 get(int x, int y, int z) {
            // Outside the 48 by 48 area around the chunk, reads give bedrock, so solid() is true
            // and land() false there, and nothing is built against what lies beyond. Writes there
            // are dropped.
            if (x < x0 - 16 || x >= x0 + 32 || z < z0 - 16 || z >= z0 + 32)
                return class_2246.field_9987.method_9564();
            return level.method_8320(p.method_10103(x, y, z));
        }
        void set(int x, int y, int z, class_2680 s) {
            if (x < x0 - 16 || x >= x0 + 32 || z < z0 - 16 || z >= z0 + 32) return;
            level.method_8652(p.method_10103(x, y, z), s, 2);
        }
        boolean solid(int x, int y, int z) {
            class_2680 s = get(x, y, z);
            // Lava and replaceable blocks such as plants do not count as solid.
            return !s.method_26215() && s.method_26227().method_15769() && !s.method_45474();
        }
        /** Clears a block for the road if it may be cleared, and records the spot. */
        void open(int x, int y, int z) {
            class_2680 s = get(x, y, z);
            // A block that may not be cleared ends this call unrecorded, so dam() does not spread
            // from it. Air is recorded as it is.
            if (!s.method_26215()) {
                if (!land(s, careful)) return;
                set(x, y, z, AIR);
                // A cut log takes the rest of its tree with it.
                if (s.method_26164(class_3481.field_15475)) fell(x, y + 1, z);
            }
            opened.add(new class_2338(x, y, z));
        }

        /** Removes the trunk above (x, y, z) and the crown connected to it. */
        void fell(int x, int y, int z) {
            int top = y;
            // At most 32 trunk blocks are removed. Neither the trunk nor the crown is checked
            // against land() or careful.
            while (top < y + 32 && get(x, top, z).method_26164(class_3481.field_15475)) { set(x, top, z, AIR); top++; }
            // With no trunk above and no crown block resting directly on the cut, there is nothing
            // to fell.
            if (top == y && !cap(get(x, top, z))) return;
            ArrayDeque<class_2338> q = new ArrayDeque<>();
            Set<class_2338> seen = new HashSet<>();
            q.add(new class_2338(x, top, z));
            // The crown is searched down to 12 below the trunk's top, for hanging growth.
            while (!q.isEmpty() && seen.size() < 3000) {
                class_2338 c = q.poll();
                if (!seen.add(c)) continue;
                // The seen set stops the search at 3000 positions, counting those outside the
                // bounds. Sideways the search keeps within 7 blocks of the trunk, and upward
                // within 4 above its top.
                if (Math.abs(c.method_10263() - x) > 7 || Math.abs(c.method_10260() - z) > 7
                        || c.method_10264() < top - 12 || c.method_10264() > top + 4) continue;
                class_2680 s = get(c.method_10263(), c.method_10264(), c.method_10260());
                if (!cap(s) && !s.method_26164(class_3481.field_15475)) continue;
                set(c.method_10263(), c.method_10264(), c.method_10260(), AIR);
                for (class_2350 d : class_2350.values()) q.add(c.method_10093(d));
            }
        }
        /** Blocks of a fungus crown. */
        static boolean cap(class_2680 s) {
            return s.method_27852(class_2246.field_10541) || s.method_27852(class_2246.field_22115)
                    || s.method_27852(class_2246.field_22122) || s.method_27852(class_2246.field_22123)
                    || s.method_27852(class_2246.field_22124);
        }
        /** Sets the block only where the one there may be replaced. */
        void put(int x, int y, int z, class_2680 s) {
            if (land(get(x, y, z), careful)) set(x, y, z, s);
        }
        /** Fills downward until solid ground, at most 72 blocks. */
        void fill(int x, int y, int z, class_2680 s) {
            // Filling stops at the first solid block, after 72 blocks, or just above the minimum
            // build height, which is never filled.
            for (int h = y; h > y - 72 && h > level.method_31607(); h--) {
                class_2680 at = get(x, h, z);
                if (!at.method_26215() && at.method_26227().method_15769() && !at.method_45474()) return;
                set(x, h, z, s);
            }
        }

        /**
         * The low 16 bits give 0 to 65535. The salt keeps different uses at the same column
         * independent.
         */
        int roll(int x, int z, int salt) { return Roads.hash(seed, x, z, salt) & 0xffff; }

        /** The surface the road is made of, varied along the way, with gilded stones on wide ways. */
        class_2680 pave(int x, int z, boolean grand) {
            // Out of 100: a grand way gets 6 gilded, 12 cracked, 12 polished and 70 bricks. Other
            // ways get 18 cracked, 12 polished and 70 bricks.
            int r = roll(x, z, 41) % 100;
            if (grand && r < 6) return GILDED;
            if (r < 18) return CRACKED;
            if (r < 30) return POLISHED;
            return BRICKS;
        }

        /** True if every block from y0 to y1 may be cleared. */
        boolean free(int x, int z, int y0, int y1) {
            for (int y = y0; y <= y1; y++) if (!land(get(x, y, z), careful)) return false;
            return true;
        }

        void column(int x, int z, Hit h) {
            NetherRoads.Way w = h.w;
            int k = h.k;
            byte mode = w.mode[k];
            float hw = w.hw[k];
            // The road level is kept in half blocks. w.s[k] 64.6 gives hs 129: y 64, a slab at 64
            // over a deck at 63, and headroom from 65 to 67. A level of 64.2 gives hs 128: a full
            // deck at 63 and headroom from 64 to 67.
            int hs = Math.round(w.s[k] * 2f);
            int y = hs >> 1;
            boolean half = (hs & 1) == 1;
            // With hw 3 the bands are: paving up to d 1.8, edge to 3, shoulder to 4.2, and lava
            // sealing only to 5.2, the reach set in place().
            boolean edge = h.d > hw - 1.2f;
            boolean out = h.d > hw;
            boolean grand = hw > 3f;
            int top = y + 4;
            // Past the shoulder only lava is sealed off.
            if (h.d > hw + 1.2f) { seal(x, z, y - 1, y + 4); return; }
            // If any block from y to y + 4 may not be cleared, the column is left wholly untouched
            // and does not count toward lo, hi or any.
            if (!free(x, z, y, top)) return;
            lo = Math.min(lo, y);
            hi = Math.max(hi, y);
            any = true;

            if (out) {
                // On the shoulder a tunnel gets its side wall, other roads only have lava sealed.
                if (mode == 2) wallUp(x, z, y, y + 4);
                else seal(x, z, y - 1, y + 4);
                return;
            }
            // Edge tiles are kerb, except in a tunnel where they are bricks.
            class_2680 deck = edge ? (mode == 2 ? BRICKS : KERB) : pave(x, z, grand);
            // Kerb stands upright.
            if (deck == KERB) deck = KERB.method_11657(net.minecraft.class_2465.field_11459,
                    net.minecraft.class_2350.class_2351.field_11052);
            // The deck replaces only clearable ground, but the slab is set whatever lies there.
            if (land(get(x, y - 1, z), careful)) set(x, y - 1, z, deck);
            if (half) set(x, y, z, SLAB);

            int from = half ? y + 1 : y;
            for (int yy = from; yy <= y + 3; yy++) open(x, yy, z);
            // Lava above an open road is drained or capped.
            if (mode != 2) fall(x, z, y + 4);

            switch (mode) {
                case 0 -> {
                    bear(x, z, y, k, edge);
                    thin(x, z, y + 4);
                    // Only where the ground falls away beside it does the road get a parapet.
                    if (edge && drop(x, z, y, h)) parapet(x, z, y, half);
                }
                case 2 -> {
                    // A tunnel: a brick lip closes the ceiling where rock hangs just above it.
                    open(x, y + 3, z);
                    if (!solid(x, y + 4, z) && (solid(x, y + 5, z) || solid(x, y + 6, z)))
                        set(x, y + 4, z, BRICKS);
                    // At an edge under a solid ceiling, the top headroom block becomes brick where
                    // open() could not clear it, and otherwise on about one such column in three.
                    if (edge && solid(x, y + 4, z) && (!solid(x, y + 3, z) || roll(x, z, 7) % 3 == 0))
                        set(x, y + 3, z, BRICKS);
                    bear(x, z, y, k, edge);
                    if (edge && drop(x, z, y, h)) parapet(x, z, y, half);
                }
                case 3 -> {
                    // A causeway is filled from below the deck down to ground, up to 72 blocks,
                    // without the four-block limit of bear().
                    fill(x, y - 2, z, edge ? BRICKS : SMOOTH);
                    thin(x, z, y + 4);
                    if (edge) parapet(x, z, y, half);
                }
                default -> {
                    thin(x, z, y + 4);
                    arch(x, z, y, k, edge);
                    if (edge) parapet(x, z, y, half);
                }
            }
        }

        /** Fills under the deck down to ground within four blocks, otherwise carries it on an arch. */
        void bear(int x, int z, int y, int k, boolean edge) {
            int gap = 0;
            while (gap < 4 && !solid(x, y - 2 - gap, z)) gap++;
            if (gap < 4) fill(x, y - 2, z, edge ? BRICKS : SMOOTH);
            else arch(x, z, y, k, edge);
        }

        /** Arch spans of 14 samples: a basalt pier between spans, the arch deepening toward the piers. */
        void arch(int x, int z, int y, int k, boolean edge) {
            int span = 14;
            // u of 0 or 1, that is k of 7 or 8 modulo 14, carries the pier. Edge columns there get
            // the deepest arch instead.
            int u = Math.floorMod(k + 7, span);
            if (u <= 1 && !edge) {
                fill(x, y - 2, z, class_2246.field_23151.method_9564());
                return;
            }
            double t = (double) (u - 1) / (span - 2);
            // Depth runs from 4 at the piers to 1 mid-span. u 2 gives t 1/12 and depth 3, u 7
            // gives t 0.5 and depth 1, u 13 gives t 1 and depth 4.
            int depth = 1 + (int) Math.round(3.0 * (1.0 - Math.sin(Math.PI * Math.max(0.0, Math.min(1.0, t)))));
            // Courses run from y - 2 down to y - 1 - depth and go only into clearable blocks. On
            // edge columns the lowest course is cracked.
            for (int d = 2; d <= depth + 1; d++) put(x, y - d, z, d == depth + 1 && edge ? CRACKED : BRICKS);
        }

        /** Sets a parapet wall at the road's edge; its shape is joined later. */
        void parapet(int x, int z, int y, boolean half) {
            // On a half step the wall stands on bricks set in place of the slab.
            if (half) set(x, y, z, BRICKS);
            int at = half ? y + 1 : y;
            set(x, at, z, WALL);
            joins.add(new class_2338(x, at, z));
        }

        /** A block the road's deck is made of. */
        static boolean deck(class_2680 s) {
            return s.method_27852(class_2246.field_23874) || s.method_27852(class_2246.field_23875)
                    || s.method_27852(class_2246.field_23873) || s.method_27852(class_2246.field_23151)
                    || s.method_27852(class_2246.field_23880) || s.method_27852(class_2246.field_23877);
        }

        /** Clears the road again over a column outside this chunk that already carries a deck,
         *  or paves it where lava or magma lies at deck level. */
        void reclear(int x, int z, Hit h) {
            NetherRoads.Way w = h.w;
            int hs = Math.round(w.s[h.k] * 2f), y = hs >> 1;
            boolean half = (hs & 1) == 1;
            // Only a column already showing a deck block at y - 1, or a slab at y, is reopened.
            // Lava or magma at deck level is paved first, so such a column counts too.
            class_2680 floor = get(x, y - 1, z);
            if (floor.method_26227().method_15767(net.minecraft.class_3486.field_15518)
                    || floor.method_27852(class_2246.field_10092)) {
                set(x, y - 1, z, pave(x, z, w.hw[h.k] > 3f));
                if (half) set(x, y, z, SLAB);
            } else if (!deck(floor) && !(half && deck(get(x, y, z)))) return;
            lo = Math.min(lo, y);
            hi = Math.max(hi, y);
            int from = half ? y + 1 : y;
            // Blocks that may not be cleared stay and are not recorded. Air is recorded, so dam()
            // also spreads from these columns.
            for (int yy = from; yy <= y + 3; yy++) {
                class_2680 s = get(x, yy, z);
                if (!s.method_26215() && land(s, careful)) open(x, yy, z);
                else if (s.method_26215()) opened.add(new class_2338(x, yy, z));
            }
            if (w.mode[h.k] != 2) fall(x, z, y + 4);
        }

        /** True where the ground falls away just outside the road on this column's side. */
        boolean drop(int x, int z, int y, Hit h) {
            float[] t = tangent(h.w, h.k);
            // The probe lies 1.6 blocks out from the column, perpendicular to the way on the hit's
            // side, rounded to whole blocks. The ground counts as falling away when neither of the
            // two blocks under deck level there is solid.
            int ox = Math.round(-t[1] * h.side * 1.6f), oz = Math.round(t[0] * h.side * 1.6f);
            if (ox == 0 && oz == 0) return false;
            return !solid(x + ox, y - 1, z + oz) && !solid(x + ox, y - 2, z + oz);
        }

        /** Climbs through the air above the road: flowing lava is removed, a lava source is turned
         *  to blackstone and ends the climb, as does any other block. Lava beside each air step is
         *  capped by ledge. */
        void fall(int x, int z, int from) {
            class_2680 stone = class_2246.field_23869.method_9564();
            // The climb covers at most 64 blocks and stays below the top build layer.
            for (int y = from; y < from + 64 && y < level.method_31600() - 1; y++) {
                class_2680 s = get(x, y, z);
                if (s.method_26227().method_15767(net.minecraft.class_3486.field_15518)) {
                    set(x, y, z, s.method_26227().method_15771() ? stone : AIR);
                    if (s.method_26227().method_15771()) return;
                }
                else if (!s.method_26215()) return;
                ledge(x, y, z);
            }
        }

        /** Turns lava around a column at height y into blackstone, spreading over nearby ledges. */
        void ledge(int x, int y, int z) {
            ledgeAt(x, y, z);
        }

        private void ledgeAt(int x, int y, int z) {
            class_2680 stone = class_2246.field_23869.method_9564();
            Map<Long, Integer> seen = new HashMap<>();
            ArrayDeque<int[]> q = new ArrayDeque<>();
            q.add(new int[]{x, z, 0});
            // Column keys hold x in the upper 32 bits and z in the lower. Masking z stops a
            // negative z from overwriting x's bits.
            seen.put(((long) x << 32) ^ (z & 0xffffffffL), 0);
            // The start column itself is never changed. The search ends once 80 columns have been
            // seen. It spreads only through air standing on solid ground, to at most 7 steps out,
            // checking one step further for lava. Lava it finds is turned to stone but not spread
            // through.
            while (!q.isEmpty() && seen.size() < 80) {
                int[] c = q.poll();
                for (class_2350 d : class_2350.class_2353.field_11062) {
                    int nx = c[0] + d.method_10148(), nz = c[1] + d.method_10165();
                    long key = ((long) nx << 32) ^ (nz & 0xffffffffL);
                    if (seen.containsKey(key)) continue;
                    seen.put(key, c[2] + 1);
                    class_2680 s = get(nx, y, nz);
                    if (s.method_26227().method_15767(net.minecraft.class_3486.field_15518)) {
                        set(nx, y, nz, stone);
                        continue;
                    }
                    if (c[2] < 7 && s.method_26215() && solid(nx, y - 1, nz)) {
                        q.add(new int[]{nx, nz, c[2] + 1});
                        if (get(nx, y + 1, nz).method_26227().method_15767(net.minecraft.class_3486.field_15518))
                            set(nx, y + 1, nz, stone);
                        for (class_2350 e : class_2350.class_2353.field_11062)
                            if (get(nx + e.method_10148(), y + 1, nz + e.method_10165()).method_26227()
                                    .method_15767(net.minecraft.class_3486.field_15518))
                                set(nx + e.method_10148(), y + 1, nz + e.method_10165(), stone);
                    }
                }
            }
        }

        /** Opens a solid layer under four blocks thick above the road when air lies above it. */
        void thin(int x, int z, int from) {
            int h = from;
            while (h < from + 4 && solid(x, h, z)) h++;
            if (h == from || h == from + 4 || !get(x, h, z).method_26215()) return;
            for (int yy = from; yy < h; yy++) open(x, yy, z);
        }

        void seal(int x, int z, int y0, int y1) {
            for (int y = y0; y <= y1; y++)
                if (get(x, y, z).method_26227().method_15767(net.minecraft.class_3486.field_15518))
                    set(x, y, z, class_2246.field_23869.method_9564());
        }

        /** Builds a tunnel's side wall from y0 to y1, capped with bricks, on a footing filled down
         *  to ground that lies within a few blocks. */
        void wallUp(int x, int z, int y0, int y1) {
            // A footing is needed only when the block below is not solid and the wall's bottom is
            // air or fluid. With no ground in the three blocks under that, no wall is built at
            // all.
            if (!solid(x, y0 - 1, z) && (get(x, y0, z).method_26215() || !get(x, y0, z).method_26227().method_15769())) {
                if (!solid(x, y0 - 2, z) && !solid(x, y0 - 3, z) && !solid(x, y0 - 4, z)) return;
                fill(x, y0 - 1, z, BRICKS);
            }
            for (int y = y0; y <= y1; y++) {
                class_2680 s = get(x, y, z);
                // Only air or fluid is replaced, so rock already standing becomes part of the
                // wall.
                if (s.method_26215() || !s.method_26227().method_15769()) set(x, y, z, y == y1 ? BRICKS : POLISHED);
            }
        }

        // How far dam() spreads through air from the opened spots.
        static final int DAM = 5;

        /** Turns lava next to the opened space into blackstone, spreading through air up to DAM
         *  blocks out, sideways and upward. */
        void dam() {
            Map<class_2338, Integer> dist = new HashMap<>();
            ArrayDeque<class_2338> q = new ArrayDeque<>();
            // Every opened spot starts at distance 0, and a spot listed twice is queued once.
            for (class_2338 o : opened) if (dist.putIfAbsent(o, 0) == null) q.add(o);
            class_2680 stone = class_2246.field_23869.method_9564();
            while (!q.isEmpty()) {
                class_2338 o = q.poll();
                int d0 = dist.get(o);
                for (class_2350 d : class_2350.values()) {
                    // Spreading never goes down, so lava directly under the opened space is not
                    // reached here.
                    if (d == class_2350.field_11033) continue;
                    class_2338 n = o.method_10093(d);
                    if (dist.containsKey(n)) continue;
                    class_2680 s = get(n.method_10263(), n.method_10264(), n.method_10260());
                    // Lava is turned to stone but not spread from. Air is spread through while
                    // under DAM steps, so lava up to 6 steps out is reached.
                    if (s.method_26227().method_15767(net.minecraft.class_3486.field_15518)) {
                        set(n.method_10263(), n.method_10264(), n.method_10260(), stone);
                        dist.put(n, d0 + 1);
                    } else if (d0 < DAM && s.method_26215()) {
                        dist.put(n, d0 + 1);
                        q.add(n);
                    }
                }
            }
        }

        /** Gates at tunnel mouths, pillars and hanging lanterns in tunnels, lanterns on bridge
         *  parapets and lamp posts beside the road on the ground. */
        void furnish(class_1923 cp, List<NetherRoads.Way> ways, List<NetherRoads.Node> nodes) {
            // ways is set first because onWay(), used below and in portal(), reads it. Before this
            // it is empty, and onWay() is always false.
            this.ways = ways;
            for (NetherRoads.Way w : ways) {
                for (int k = 0; k < w.n; k++) {
                    int x = (int) Math.floor(w.x[k]), z = (int) Math.floor(w.z[k]);
                    // Only samples within 14 blocks of the chunk's middle are looked at. The in()
                    // checks below keep each chunk to its own part of a feature that crosses the
                    // border.
                    if (Math.abs(x - cp.method_33940()) > 14 || Math.abs(z - cp.method_33942()) > 14) continue;
                    int hs = Math.round(w.s[k] * 2f);
                    int y = hs >> 1;
                    boolean half = (hs & 1) == 1;
                    byte mode = w.mode[k];
                    float[] t = tangent(w, k);
                    float hw = w.hw[k];

                    // A gate stands where a tunnel begins or ends.
                    if (mode == 2 && (k > 0 && w.mode[k - 1] != 2
                            || k < w.n - 1 && w.mode[k + 1] != 2)) {
                        portal(cp, nodes, w, k, y, t, hw);
                        continue;
                    }
                    // Inside a tunnel: pillars along both sides, lanterns hanging from the ceiling.
                    if (mode == 2) {
                        // Every 8th sample gets a pillar half a block outside each edge. A pillar
                        // is placed only where that column is off every carriageway and clear for
                        // four blocks.
                        if (k % 8 == 0) for (int s = -1; s <= 1; s += 2) {
                            int px = (int) Math.floor(w.x[k] - t[1] * s * (hw + 0.5f));
                            int pz = (int) Math.floor(w.z[k] + t[0] * s * (hw + 0.5f));
                            if (!in(cp, px, pz) || inPlace(nodes, w, px, pz) || onWay(px, pz)
                                    || !free(px, pz, y, y + 3)) continue;
                            for (int yy = y; yy <= y + 2; yy++) set(px, yy, pz, KERB);
                            set(px, y + 3, pz, BRICKS);
                        }
                        // Ceiling lanterns hang at samples 4, 16, 28 and so on, only under a solid
                        // ceiling.
                        if (k % 12 == 4 && in(cp, x, z) && get(x, y + 3, z).method_26215() && solid(x, y + 4, z)
                                && !inPlace(nodes, w, x, z))
                            set(x, y + 3, z, net.minecraft.class_2246.field_22110.method_9564()
                                    .method_11657(net.minecraft.class_3749.field_16545, true));
                        continue;
                    }
                    // The first and last four samples of a way get no lamps or lanterns.
                    if (k < 4 || k > w.n - 5) continue;

                    boolean bridge = mode == 1 || mode == 3;
                    int every = bridge ? 9 : 24;
                    if (k % every != 0) continue;
                    for (int s = -1; s <= 1; s += 2) {
                        // Lamp posts stand on one side only; bridges get lanterns on both parapets.
                        if (!bridge && s == 1) continue;
                        // On a bridge the lantern spot lies 0.6 inside the edge, on the parapet. A
                        // lamp post stands 0.8 outside the edge.
                        float off = bridge ? hw - 0.6f : hw + 0.8f;
                        int px = (int) Math.floor(w.x[k] - t[1] * s * off);
                        int pz = (int) Math.floor(w.z[k] + t[0] * s * off);
                        if (!in(cp, px, pz) || inPlace(nodes, w, px, pz)) continue;
                        if (!bridge && onWay(px, pz)) continue;
                        int base = half ? y + 1 : y;
                        if (bridge) {
                            class_2680 under = get(px, base, pz);
                            // The parapet wall becomes a brick post carrying a lantern.
                            if (under.method_27852(class_2246.field_23879)) {
                                set(px, base, pz, BRICKS);
                                // The spot is no longer a wall, so it leaves the join list.
                                joins.remove(new class_2338(px, base, pz));
                                if (get(px, base + 1, pz).method_26215())
                                    set(px, base + 1, pz, class_2246.field_22110.method_9564());
                            }
                            continue;
                        }
                        mark(px, pz, y, w.hw[k] > 3f);
                    }
                }
            }
        }

        /** A gate across a tunnel mouth: kerb pillars beside the road, a lintel over it with a
         *  chiseled or gilded keystone, and lanterns hanging at its edges. */
        void portal(class_1923 cp, List<NetherRoads.Node> nodes, NetherRoads.Way w, int k, int y, float[] t, float hw) {
            float nx = -t[1], nz = t[0];
            // Both pillar sides are judged across the whole gate, not just this chunk's part, so
            // neighbouring chunks agree on whether the gate is built.
            boolean[] stands = new boolean[2];
            List<int[]> spots = new ArrayList<>();
            Set<Long> done = new HashSet<>();
            // Offsets step by half a block, and a column met twice keeps its first offset. The
            // offset is stored doubled in an int, so hw 2.3 gives o -3.3, stored as -7 and read
            // back as -3.5.
            for (float o = -hw - 1f; o <= hw + 1.01f; o += 0.5f) {
                int px = (int) Math.floor(w.x[k] + nx * o), pz = (int) Math.floor(w.z[k] + nz * o);
                if (!done.add(((long) px << 32) ^ (pz & 0xffffffffL))) continue;
                spots.add(new int[]{px, pz, Math.round(o * 2)});
                if (Math.abs(o) <= hw || inPlace(nodes, w, px, pz) || onWay(px, pz)) continue;
                if (free(px, pz, y - 1, y + 4)) stands[o < 0 ? 0 : 1] = true;
            }
            if (!stands[0] || !stands[1]) return; // both pillars need room to stand
            for (int[] sp : spots) {
                int px = sp[0], pz = sp[1];
                float o = sp[2] / 2f;
                if (!in(cp, px, pz) || inPlace(nodes, w, px, pz)) continue;
                if (Math.abs(o) > hw) {
                    if (onWay(px, pz) || !free(px, pz, y - 1, y + 4)) continue;
                    // Below the pillar's base the gap from y - 2 down is filled to ground, up to
                    // 72 blocks.
                    if (!solid(px, y - 2, pz)) fill(px, y - 2, pz, BRICKS);
                    set(px, y - 1, pz, BRICKS);
                    for (int yy = y; yy <= y + 3; yy++) set(px, yy, pz, KERB.method_11657(
                            net.minecraft.class_2465.field_11459,
                            net.minecraft.class_2350.class_2351.field_11052));
                    set(px, y + 4, pz, BRICKS);
                    continue;
                }
                // The lintel goes only over clearable blocks or bricks already there.
                if (!land(get(px, y + 4, pz), careful)
                        && !get(px, y + 4, pz).method_27852(class_2246.field_23874)) continue;
                set(px, y + 4, pz, Math.abs(o) < 0.5f ? (w.hw[k] > 3f ? GILDED : CHISELED) : BRICKS);
                // Lanterns hang under the lintel in the outer 1.2 blocks of the carriageway.
                if (Math.abs(o) > hw - 1.2f && get(px, y + 3, pz).method_26215())
                    set(px, y + 3, pz, class_2246.field_22110.method_9564()
                            .method_11657(net.minecraft.class_3749.field_16545, true));
            }
        }

        /** A lamp post beside the road: an upright kerb, a chiseled or gilded block and a soul
         *  lantern, on a footing where the ground is close below. */
        void mark(int x, int z, int y, boolean grand) {
            if (!free(x, z, y - 1, y + 3)) return;
            for (int yy = y; yy <= y + 3; yy++) if (!get(x, yy, z).method_26215() && !land(get(x, yy, z), careful)) return;
            if (!solid(x, y - 1, z)) {
                // Without ground at y - 1, a footing is built only when ground lies at y - 2 or y
                // - 3. Otherwise no post is placed.
                if (!solid(x, y - 2, z) && !solid(x, y - 3, z)) return;
                set(x, y - 1, z, BRICKS);
                fill(x, y - 2, z, SMOOTH);
            }
            // The post leaves y + 3 open above its lantern.
            for (int yy = y; yy <= y + 3; yy++) open(x, yy, z);
            set(x, y, z, KERB.method_11657(net.minecraft.class_2465.field_11459,
                    net.minecraft.class_2350.class_2351.field_11052));
            set(x, y + 1, z, grand ? GILDED : CHISELED);
            set(x, y + 2, z, class_2246.field_22110.method_9564());
        }

        /** True where (x, z) lies on the carriageway of one of the ways near this chunk. */
        boolean onWay(int x, int z) {
            Hit h = nearest(ways, x + 0.5f, z + 0.5f, 4f);
            return h != null && h.d <= h.w.hw[h.k];
        }

        /** True where (x, z) lies in the chunk being placed. */
        static boolean in(class_1923 cp, int x, int z) { return (x >> 4) == cp.field_9181 && (z >> 4) == cp.field_9180; }

        /** Clears groups of loose blocks in the box that touch neither a firm block nor the box's edge. */
        void islands(int x0, int y0, int z0, int dx, int dy, int dz) {
            // place() starts the box 13 blocks before the chunk and makes it 42 wide, from x0 - 13
            // to x0 + 28, inside the area get reaches. Vertically it runs from 8 below the lowest
            // road level to 21 above the highest. kind holds 0 for air, 1 for loose and 2 for
            // anything else, indexed (x * dy + y) * dz + z.
            byte[] kind = new byte[dx * dy * dz];
            for (int x = 0; x < dx; x++) for (int y = 0; y < dy; y++) for (int z = 0; z < dz; z++) {
                class_2680 s = get(x0 + x, y0 + y, z0 + z);
                kind[(x * dy + y) * dz + z] = (byte) (s.method_26215() ? 0 : loose(s) ? 1 : 2);
            }
            boolean[] seen = new boolean[kind.length];
            var q = new ArrayDeque<Integer>();
            var group = new ArrayList<Integer>();
            for (int start = 0; start < kind.length; start++) {
                if (kind[start] != 1 || seen[start]) continue;
                // A group touching the box's edge may be held from outside it.
                group.clear();
                q.add(start);
                seen[start] = true;
                boolean held = false;
                while (!q.isEmpty()) {
                    int i = q.poll(), z = i % dz, y = (i / dz) % dy, x = i / dz / dy;
                    group.add(i);
                    if (kind[i] == 2 || x == 0 || y == 0 || z == 0 || x == dx - 1 || y == dy - 1 || z == dz - 1) held = true;
                    // Groups join through all 26 neighbours, corners included, and through firm
                    // blocks. A loose group touching a firm block even diagonally is held.
                    for (int a = -1; a <= 1; a++) for (int b = -1; b <= 1; b++) for (int c = -1; c <= 1; c++) {
                        int nx = x + a, ny = y + b, nz = z + c;
                        if (nx < 0 || ny < 0 || nz < 0 || nx >= dx || ny >= dy || nz >= dz) continue;
                        int n = (nx * dy + ny) * dz + nz;
                        if (kind[n] != 0 && !seen[n]) { seen[n] = true; q.add(n); }
                    }
                }
                // An unheld group holds only loose blocks, since reaching any firm one marks it
                // held.
                if (!held) for (int i : group) set(x0 + i / dz / dy, y0 + (i / dz) % dy, z0 + i % dz, AIR);
            }
        }
    }

    static final class_2680 AIR = class_2246.field_10124.method_9564();
    static final class_2680 BRICKS = class_2246.field_23874.method_9564();
    static final class_2680 CRACKED = class_2246.field_23875.method_9564();
    static final class_2680 POLISHED = class_2246.field_23873.method_9564();
    static final class_2680 GILDED = class_2246.field_23880.method_9564();
    static final class_2680 KERB = class_2246.field_23151.method_9564();
    static final class_2680 SMOOTH = class_2246.field_29032.method_9564();
    static final class_2680 WALL = class_2246.field_23879.method_9564();
    static final class_2680 SLAB = class_2246.field_23877.method_9564();
    static final class_2680 CHISELED = class_2246.field_23876.method_9564();

    /** True if the road may clear or build over this block: air, nether terrain, lava, soft or
     *  replaceable dry blocks, and basalt or blackstone where not careful. */
    static boolean land(class_2680 s, boolean careful) {
        if (s.method_26215()) return true;
        if (s.method_27852(net.minecraft.class_2246.field_10515)
                || s.method_27852(net.minecraft.class_2246.field_10114)
                || s.method_27852(net.minecraft.class_2246.field_22090)
                || s.method_27852(net.minecraft.class_2246.field_10092)
                || s.method_27852(net.minecraft.class_2246.field_10255)
                || s.method_27852(net.minecraft.class_2246.field_10171)
                || s.method_27852(net.minecraft.class_2246.field_10213)
                || s.method_27852(net.minecraft.class_2246.field_23077)
                || s.method_27852(net.minecraft.class_2246.field_22120)
                || s.method_27852(net.minecraft.class_2246.field_22113)
                || s.method_27852(net.minecraft.class_2246.field_10541)
                || s.method_27852(net.minecraft.class_2246.field_22115)
                || s.method_27852(net.minecraft.class_2246.field_22122)
                || s.method_27852(net.minecraft.class_2246.field_10166)
                || s.method_27852(net.minecraft.class_2246.field_22109)
                || s.method_26164(net.minecraft.class_3481.field_15475)
                || s.method_27852(net.minecraft.class_2246.field_10036)
                || s.method_27852(net.minecraft.class_2246.field_22089)
                || s.method_27852(net.minecraft.class_2246.field_10164)) return true;
        // Replaceable dry blocks such as plants.
        if (s.method_45474() && s.method_26227().method_15769()) return true;
        // Soft blocks without collision, fluid or block entity.
        if (!s.method_51366() && s.method_26227().method_15769() && !s.method_31709()
                && s.method_26204().method_36555() < 0.5f) return true;
        // In careful columns basalt and blackstone stop the road, so in chunks with structure
        // references outside basalt deltas the road keeps to softer ground.
        return !careful && (s.method_27852(net.minecraft.class_2246.field_22091)
                || s.method_27852(net.minecraft.class_2246.field_23869));
    }

    /** Blocks that may be cleared as part of a floating island; logs count. */
    private static boolean loose(class_2680 s) {
        // Unlike land(), this counts basalt and blackstone whatever careful is. It leaves out
        // lava, fire, bone blocks and ancient debris, and counts plants.
        return s.method_27852(net.minecraft.class_2246.field_10515)
                || s.method_27852(net.minecraft.class_2246.field_10114)
                || s.method_27852(net.minecraft.class_2246.field_22090)
                || s.method_27852(net.minecraft.class_2246.field_10092)
                || s.method_27852(net.minecraft.class_2246.field_10255)
                || s.method_27852(net.minecraft.class_2246.field_10171)
                || s.method_27852(net.minecraft.class_2246.field_10213)
                || s.method_27852(net.minecraft.class_2246.field_23077)
                || s.method_27852(net.minecraft.class_2246.field_22120)
                || s.method_27852(net.minecraft.class_2246.field_22113)
                || s.method_27852(net.minecraft.class_2246.field_10541)
                || s.method_27852(net.minecraft.class_2246.field_22115)
                || s.method_27852(net.minecraft.class_2246.field_22122)
                || s.method_27852(net.minecraft.class_2246.field_22091)
                || s.method_27852(net.minecraft.class_2246.field_23869)
                || s.method_26164(net.minecraft.class_3481.field_15475)
                || (s.method_45474() && s.method_26227().method_15769() && !s.method_26215());
    }
}

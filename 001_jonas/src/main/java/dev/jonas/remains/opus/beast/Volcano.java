/*
 * Keeps one saved record per world for a volcano site and moves it through three stages from the
 * server tick: founding a centre, shaping the terrain a slice of columns per tick, then spawning
 * the Ember Heart asleep on the vent floor. tick() picks the stage from the flags placed, built
 * and woke, while ensure() and choose() found the site through raise(), which resets all progress.
 * build() walks a shared, distance-sorted list of footprint columns and shapes each with column(),
 * using the noise-driven cone() and river(), resuming from the saved counter next after a restart.
 * Once every column is done, details() adds the causeway, gate, guard post, vents and river pools
 * in the same tick, and later ticks call wake().
 */
package dev.jonas.remains.opus.beast;

import com.mojang.datafixers.util.Pair;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.Tags;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.RemainsMod;
import dev.jonas.skarrn.beasts.EmberHeart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1299;
import net.minecraft.class_18;
import net.minecraft.class_1928;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3730;
import net.minecraft.class_3749;
import net.minecraft.class_3865;
import net.minecraft.class_3922;
import net.minecraft.class_6880;
import net.minecraft.class_7225;

/**
 * The Fire Mountain: a volcano placed once per world, built a few columns per tick around its centre,
 * and then woken by spawning the sleeping Ember Heart on its vent floor.
 */
public final class Volcano extends class_18 {
    /**
     * R0 is the cone's radius, H its peak above the base, CR the vent floor's radius and FLOOR the
     * floor's height above the base; LAND is the radius that clear() samples, and LAND + 6 = 118
     * is the radius columns() covers. PER_TICK caps the columns shaped per tick.
     */
    static final int R0 = 72, H = 58, CR = 22, FLOOR = 42, LAND = 112,
            PER_TICK = 40;

    /**
     * Saved under the keys placed, built and golem; raise() sets placed and clears the other two,
     * build() sets built and wake() sets woke, so tick() moves through them strictly in that
     * order.
     */
    private boolean placed, built, woke; // founded, built, woken — the volume, then the heart's sleep
    /**
     * cy starts as the height given to raise() and is replaced by the median ground whenever
     * build() runs with next at 0. next indexes columns() and is saved, so a restart resumes at
     * the same column.
     */
    private int cx, cy, cz, next;        // centre (y = its base); next = outward-sorted columns built so far

    /**
     * Looks up the record named opus_volcano through V11.computeIfAbsent, passing the no-argument
     * constructor for a fresh record and load() for a saved one.
     */
    private static Volcano of(class_3218 l) {
        return V11.computeIfAbsent(l.method_17983(), new V11.Factory<>(Volcano::new, Volcano::load, null),
                "opus_volcano");
    }
    /**
     * Missing keys fall back to false or 0, so an empty tag gives an unplaced record; woke is read
     * from the key golem to match save().
     */
    private static Volcano load(class_2487 t, class_7225.class_7874 r) {
        Volcano v = new Volcano();
        v.placed = t.method_68566("placed", false); v.built = t.method_68566("built", false);
        v.woke = t.method_68566("golem", false);
        v.cx = t.method_68083("x", 0); v.cy = t.method_68083("y", 0); v.cz = t.method_68083("z", 0);
        v.next = t.method_68083("next", 0); return v;
    }
    /**
     * The key names must stay in step with load(); woke is written under golem.
     */
    public class_2487 save(class_2487 t, class_7225.class_7874 r) {
        t.method_10556("placed", placed); t.method_10556("built", built); t.method_10556("golem", woke);
        t.method_10569("x", cx); t.method_10569("y", cy); t.method_10569("z", cz); t.method_10569("next", next);
        return t;
    }
    /** Where the mountain rises once founded, or null before that. */
    public static class_2338 where(class_3218 l) {
        Volcano v = of(l);
        return v.placed ? new class_2338(v.cx, v.cy, v.cz) : null;
    }

    /**
     * Static, so it is shared by every level and starts over on restart; its start value lets the
     * first ensure() search run at once, because any game time of -94000 or more is already 6000
     * ticks past it.
     */
    private static long lastSearch = -100_000;             // game time of the last biome search
    /**
     * Filled lazily by columns(); the offsets depend only on LAND, so one list serves every site.
     */
    private static List<int[]> columns;

    /** Returns the mountain's centre, founding it near a badlands, savanna or mountain biome if none exists
     *  yet. The biome search runs at most once every 6000 ticks. */
    @Nullable
    public static class_2338 ensure(class_3218 l, class_2338 b) {
        Volcano v = of(l);
        // An existing site is returned at its stored base height, which build() may already have
        // moved from the 64 used at founding.
        if (v.placed) return new class_2338(v.cx, v.cy, v.cz);
        // only one Fire Mountain per world
        if (!dev.jonas.skarrn.beasts.Beasts.Ledger.free(l, "ember_heart")) return null;
        // lastSearch is updated before the search runs, so a failed search also blocks new ones
        // for 6000 ticks and the calls in between return null.
        if (l.method_75260() - lastSearch < 6000) return null;
        lastSearch = l.method_75260();
        class_2338 spawn = V11.spawn(l);
        // a search starting close to spawn is pushed 500 blocks out from spawn, in the player's direction
        class_2338 start = b;
        // Example: a player 100 blocks east of spawn gives dxs = 100, dzs = 0, dist = 100, so the
        // search starts 500 blocks east of spawn at the player's height; at 400 blocks or more the
        // player's own position is used.
        double dxs = b.method_10263() - spawn.method_10263(), dzs = b.method_10260() - spawn.method_10260();
        double dist = Math.sqrt(dxs * dxs + dzs * dzs);
        if (dist < 400) {
            // Right at spawn the direction is forced to point roughly along +x, so the division
            // below never uses a length under 1.
            if (dist < 1) { dist = 1; dxs = 1; }
            start = class_2338.method_49637(spawn.method_10263() + dxs / dist * 500, b.method_10264(),
                    spawn.method_10260() + dzs / dist * 500);
        }
        Pair<class_2338, class_6880<class_1959>> found = l.method_42108(e -> e.method_40220(Tags.Biomes.IS_BADLANDS)
                        || e.method_40220(Tags.Biomes.IS_SAVANNA)
                        || e.method_40220(Tags.Biomes.IS_MOUNTAIN), start,
                4800, 32, 64);
        if (found == null) return null;
        class_2338 at = found.getFirst();
        // The result is compared with 400 * 400, a squared distance, so any biome found within 400
        // blocks of spawn is refused and nothing is founded this time.
        if (at.method_10262(spawn) < 400.0 * 400) return null;
        RemainsMod.LOG.info("the Fire Mountain chosen at {}", at);
        // The site is founded at height 64; build() replaces that with the sampled median ground
        // before shaping any column.
        raise(l, new class_2338(at.method_10263(), 64, at.method_10260()));
        // The ledger entry follows raise() directly; both ensure() and choose() check Ledger.free
        // before founding.
        dev.jonas.skarrn.beasts.Beasts.Ledger.born(l, "ember_heart");
        return new class_2338(at.method_10263(), 64, at.method_10260());
    }
    /** Place the volume at the given centre and start building it from scratch. */
    public static void raise(class_3218 l, class_2338 at) {
        Volcano v = of(l);
        // Resetting next and the flags restarts building from the innermost column at the new
        // centre; blocks already placed around an earlier centre are left as they are.
        v.placed = true; v.built = false; v.woke = false; v.next = 0;
        v.cx = at.method_10263(); v.cy = at.method_10264(); v.cz = at.method_10260();
        v.method_80();
    }

    static void tick(ServerTickEvent.Post e) {
        class_3218 l = e.getServer().method_30002();
        Volcano v = of(l);
        // Before a site exists, choose() is tried only on every 200th server tick.
        if (!v.placed) { if (e.getServer().method_3780() % 200 == 0) v.choose(l); return; }
        // build() sets built in the tick it finishes, so wake() first runs in a later tick.
        if (!v.built) v.build(l); else if (!v.woke) v.wake(l);
    }
    /** No structure under the footprint, sampled every 16 blocks out to {@link #LAND}. */
    private static boolean clear(class_3218 l, class_2338 c) {
        // Offsets step by 16 from -112 to 112, 15 values per axis, and points outside the circle
        // of radius LAND are skipped.
        int sp = LAND;
        for (int dx = -sp; dx <= sp; dx += 16) for (int dz = -sp; dz <= sp; dz += 16) {
            if (dx * dx + dz * dz > sp * sp) continue;
            class_2338 p = c.method_10069(dx, 0, dz);
            if (l.method_27056().method_38852(l.method_8598(class_2902.class_2903.field_13202, p))) return false;
            // The second test only applies when the sample's chunk is loaded; an unloaded chunk
            // passes it, so only the first test can reject that point.
            if (l.method_8393(p.method_10263() >> 4, p.method_10260() >> 4)
                    && !l.method_8497(p.method_10263() >> 4, p.method_10260() >> 4).method_12021().isEmpty()) return false;
        }
        return true;
    }
    private void choose(class_3218 l) {
        // Nothing is founded while the boolean game rule read here is false.
        if (!(Boolean) l.method_64395().method_76185(class_1928.field_19390)) return;
        if (!dev.jonas.skarrn.beasts.Beasts.Ledger.free(l, "ember_heart")) return;
        // The first player who passes every test below founds the site, and the break then ends
        // the loop, so at most one site is raised per call.
        for (class_3222 p : l.method_18456()) {
            if (p.method_7325() || p.method_68878()) continue;
            class_6880<class_1959> b = l.method_23753(p.method_24515());
            if (!(b.method_40220(Tags.Biomes.IS_BADLANDS) || b.method_40220(Tags.Biomes.IS_SAVANNA)
                    || b.method_40220(Tags.Biomes.IS_MOUNTAIN))) continue;
            // Players within 400 blocks of spawn are skipped, the same squared-distance limit
            // ensure() uses.
            if (p.method_24515().method_10262(V11.spawn(l)) < 400.0 * 400) continue;
            // A 1-in-20 roll per qualifying player per call; with calls every 200 ticks, a lone
            // qualifying player gets a site on average once every 4000 ticks.
            if (l.field_9229.method_43048(20) != 0) continue;
            // 160 blocks ahead of the player, within ±60° of their facing
            class_243 at = p.method_73189().method_1019(class_243.method_1030(0.0F,
                    p.method_36454() + (l.field_9229.method_43057() - 0.5F) * 120.0F).method_1021(160.0));
            // Only x and z of the target are kept; the height becomes the surface height read at
            // that spot, before the footprint is checked.
            class_2338 foot = l.method_8598(class_2902.class_2903.field_13203, class_2338.method_49638(at));
            if (!clear(l, foot)) continue;
            raise(l, foot);
            dev.jonas.skarrn.beasts.Beasts.Ledger.born(l, "ember_heart");
            break;
        }
    }

    /**
     * The guard post's centre relative to the gate's centre; details() and guardPost(level) both
     * read these, so the cabin and the reported position move together.
     */
    public static final int GUARD_DX = 12;
    public static final int GUARD_DZ = 1;

    /**
     * Radius LAND + 6 gives a circle of offsets that the sort orders by squared distance, so the
     * vent floor is shaped first and details() only runs once the outermost ring is done;
     * List.sort is stable, so equal distances keep their insertion order.
     */
    private static List<int[]> columns() {       // every column of the footprint, nearest first
        if (columns == null) {
            columns = new ArrayList<>();
            int r = LAND + 6;
            for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++)
                if (dx * dx + dz * dz <= r * r) columns.add(new int[]{dx, dz});
            columns.sort((a, b) -> Integer.compare(a[0] * a[0] + a[1] * a[1], b[0] * b[0] + b[1] * b[1]));
        }
        return columns;
    }
    /**
     * The same x and z always give the same value, so a rebuild of the same centre shapes the same
     * terrain; the long constants promote the products to 64 bits before mixing, and 16 bits of
     * the result are scaled into the range.
     */
    private static double hash(int x, int z) {             // deterministic corner noise in [-0.5, 0.5]
        long h = x * 341873128712L + z * 132897987541L;
        h = (h ^ (h >>> 13)) * 25214903917L;
        return ((h >>> 16) & 0xFFFFL) / 65535.0 - 0.5;
    }
    /**
     * Example: lq = 24 and x = 30 give gx = 1 and fx = 0.25, smoothed to 0.15625, so the x blend
     * weights corner gx by 0.84375 and gx + 1 by 0.15625; floorDiv keeps negative coordinates
     * continuous, as x = -1 gives gx = -1 and fx = 23/24.
     */
    private static double smooth(int x, int z, int lq) {   // lattice noise with smoothstep interpolation
        int gx = Math.floorDiv(x, lq), gz = Math.floorDiv(z, lq);
        double fx = (x - gx * lq) / (double) lq, fz = (z - gz * lq) / (double) lq;
        fx = fx * fx * (3 - 2 * fx); fz = fz * fz * (3 - 2 * fz);
        double a = hash(gx, gz), b = hash(gx + 1, gz), c = hash(gx, gz + 1), d = hash(gx + 1, gz + 1);
        return (a * (1 - fx) + b * fx) * (1 - fz) + (c * (1 - fx) + d * fx) * fz;
    }
    /** Highest solid ground block, skipping logs, leaves, replaceable plants and fluids. */
    private static int groundAt(class_3218 l, int x, int z) {
        class_2791 chunk = l.method_22350(new class_2338(x, 0, z));
        // Starts at the chunk's heightmap top for the local column (x & 0xF, z & 0xF) and scans
        // downward from there.
        int y = chunk.method_12005(class_2902.class_2903.field_13202, x & 0xF, z & 0xF);
        class_2338.class_2339 p = new class_2338.class_2339(x, y, z);
        // If nothing qualifies, the loop ends one block above the world's minimum height and
        // returns that y, which build() treats as too low to use.
        for (; y > l.method_31607() + 1; y--) {
            class_2680 s = l.method_8320(p.method_33098(y));
            // Air, blocks in either tag, blocks that method_45474 reports, anything holding a
            // fluid and the three listed blocks are all passed over; the first block that fails
            // none of the tests is the ground.
            if (!s.method_26215() && !s.method_26164(class_3481.field_15475) && !s.method_26164(class_3481.field_15503)
                    && !s.method_45474() && s.method_26227().method_15769() && !s.method_27852(class_2246.field_10491)
                    && !s.method_27852(class_2246.field_10211) && !s.method_27852(class_2246.field_10029))
                return y;
        }
        return y;
    }
    private boolean loaded(class_3218 l, int x, int z) {
        // Only the chunk holding x and z is checked, so a column counts as loaded even while its
        // neighbours are not.
        return l.method_8393(x >> 4, z >> 4);
    }
    private void build(class_3218 l) {
        // Building waits until the centre chunk is loaded and does not save while it waits.
        if (!loaded(l, cx, cz)) return;
        if (next == 0) {
            // the base height is the median ground of the centre and four points 12 blocks out
            int[] ys = new int[5];
            int i = 0;
            for (int[] c : new int[][]{{0, 0}, {-12, 0}, {12, 0}, {0, -12}, {0, 12}}) {
                // Any unloaded sample ends the tick; next stays 0, so the median is taken again
                // from scratch on the next try.
                if (!loaded(l, cx + c[0], cz + c[1])) return;
                ys[i++] = groundAt(l, cx + c[0], cz + c[1]);
            }
            Arrays.sort(ys);
            cy = ys[2];
            // A base within two blocks of the world's bottom means groundAt found no ground, so
            // the tick ends with next still 0 and the base is sampled again later.
            if (cy <= l.method_31607() + 2) return;
        }
        List<int[]> cols = columns();
        // Both the time budget and PER_TICK bound the loop, whichever is reached first.
        long until = System.nanoTime() + 2_500_000L; // at most 2.5 ms per tick
        int i = 0;
        while (i < PER_TICK && next < cols.size() && System.nanoTime() < until) {
            int[] c = cols.get(next);
            // An unloaded column stops the tick without advancing next, so columns are always
            // shaped in sorted order and none is skipped.
            if (!loaded(l, cx + c[0], cz + c[1])) break;
            column(l, c[0], c[1]);
            i++;
            next++;
        }
        // details() runs in the same tick as the last column, whatever time remains in the budget.
        if (next >= cols.size()) {
            details(l);
            built = true;
        }
        // Called after every tick that gets this far, as after each other change to the saved
        // fields.
        method_80();
    }
    /** Surface height above the base: flat vent floor inside {@link #CR}, a rim, then a ridged cone. */
    private static double cone(double dist, double ang, int x, int z) {
        if (dist < CR) return FLOOR;
        // Nine ridges around the circle, up to 3.5 blocks high, fading in over the first 10 blocks
        // past CR and out to nothing at R0.
        double ridge = 3.5 * Math.sin(ang * 9 + smooth(x, z, 24) * 6) * Math.min(1, (dist - CR) / 10.0)
                * Math.max(0, 1 - dist / R0);
        // The rim band from CR to CR + 4 stands 17 above the floor, give or take 1.5 blocks of
        // noise.
        if (dist < CR + 4) return FLOOR + 17 + smooth(x, z, 6) * 3;
        double t = (dist - CR - 4) / (R0 - CR - 4);
        return H * Math.pow(Math.max(0, 1 - t), 1.6) + ridge + smooth(x, z, 12) * 5;
    }
    /** Directions of the four lava rivers running down the flanks. */
    private static final double[] RIVERS = {Math.toRadians(30.0), Math.toRadians(115.0), Math.toRadians(200.0),
            Math.toRadians(300.0)};
    private static boolean river(double dist, double ang, int x, int z) {
        // The wrapped angle difference times dist is the sideways distance from a river's centre
        // line; example: at dist 40 the half-width is 1.6 + 1 = 2.6, a lane about 5 blocks wide,
        // and lanes exist only from 25 to 78 blocks out.
        if (dist < 25 || dist > 78) return false;
        for (double base : RIVERS) {
            double wobble = smooth(x, z, 16) * 0.5;
            double off = Math.atan2(Math.sin(ang - base - wobble), Math.cos(ang - base - wobble)) * dist;
            if (Math.abs(off) < 1.6 + dist / 40) return true;
        }
        return false;
    }

    private void column(class_3218 l, int dx, int dz) {
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Angles run from +x toward +z, the same convention used by RIVERS and by the vent, pillar
        // and pool angles.
        double ang = Math.atan2(dz, dx);
        int x = cx + dx, z = cz + dz;
        int ground = groundAt(l, x, z);
        class_2338.class_2339 p = new class_2338.class_2339();
        // the apron lifts the foot by up to 5 blocks and fades to zero 40 blocks past the cone
        double apron = 5.0 * Math.pow(Math.max(0.0, 1.0 - Math.max(0.0, dist - R0) / 40.0), 2.0);
        int top;
        if (dist < R0) {
            // The apron is left off inside the rim band, so the vent floor stays exactly FLOOR
            // above the base.
            top = cy + (int) Math.round(cone(dist, ang, x, z) + (dist < CR + 4 ? 0 : apron));
            // Beyond dist 30, existing ground that rises higher than the cone is kept, up to H - 4
            // above the base, so tall terrain there is not cut down.
            if (dist > 30) top = Math.max(top, Math.min(ground, cy + H - 4));
        } else {
            // Outside the cone the column is never set lower than the existing ground; apron and
            // noise can only raise it.
            top = Math.max(ground, cy + (int) Math.round(apron + smooth(x, z, 10) * 2 * apron / 5));
        }
        // Within 76 blocks everything above the surface up to 14 over the peak is cleared; farther
        // out only 32 blocks above the surface are checked.
        int clear = dist < 76 ? cy + H + 14 : top + 32;
        for (int y = top + 1; y <= clear; y++) {
            class_2680 ex = l.method_8320(p.method_10103(x, y, z));
            // Within 76 any block is replaced with air; farther out only the soft kinds listed are
            // touched, and a block holding a fluid is written back unchanged.
            if (!ex.method_26215() && (dist < 76 || ex.method_26164(class_3481.field_15475)
                    || ex.method_26164(class_3481.field_15503) || ex.method_45474()
                    || ex.method_27852(class_2246.field_10491) || ex.method_27852(class_2246.field_10029)
                    || ex.method_27852(class_2246.field_10211)))
                l.method_8652(p, !ex.method_26227().method_15769() && !(dist < 76)
                        ? ex : class_2246.field_10124.method_9564(), 2);
        }
        boolean flow = river(dist, ang, x, z);
        double n = smooth(x * 3, z * 3, 5); double m = hash(x, z);
        // Near the cone the fill starts four below the lower of ground and surface, closing any
        // gap under the new surface; from dist 84 on only the top three blocks are rewritten.
        int from = dist < 84 ? Math.min(ground, top) - 4 : top - 2;
        for (int y = from; y <= top; y++) {
            int depth = top - y;
            int rel = y - cy;
            class_2680 st;
            // Only the surface block follows the noise; below it a river gets one fixed layer, the
            // next three layers are one block, and deeper blocks switch on whether they are less
            // than 6 above the base.
            if (depth == 0) {
                if (flow) {
                    st = class_2246.field_10092.method_9564();
                } else if (dist < R0) {
                    // Above 50 over the base the surface depends on m alone; lower on the cone n
                    // picks first and m decides only when n is between -0.2 and 0.15.
                    st = rel > 50 ? (m > 0.3 ? class_2246.field_10092 : class_2246.field_23869).method_9564()
                            : n > .15 ? class_2246.field_22091.method_9564()
                            : n < -.2 ? class_2246.field_27165.method_9564()
                            : m > .46 ? class_2246.field_10092.method_9564() : class_2246.field_23869.method_9564();
                } else {
                    st = n > .2 ? class_2246.field_22091.method_9564()
                            : n > 0 ? class_2246.field_27165.method_9564()
                            : n > -.2 ? class_2246.field_10253.method_9564()
                            : m > .4 ? class_2246.field_10092.method_9564() : class_2246.field_29032.method_9564();
                }
            } else if (flow && depth == 1) {
                st = class_2246.field_10540.method_9564();
            } else {
                st = depth < 4 ? class_2246.field_23869.method_9564()
                        : rel < 6 ? class_2246.field_27165.method_9564() : class_2246.field_22091.method_9564();
            }
            l.method_8652(p.method_10103(x, y, z), st, 2);
        }
        // a ring of lava around the arena
        if (dist >= 18 && dist < 21)
            l.method_8652(p.method_10103(x, top, z), class_2246.field_10164.method_9564(), 2);
        // Runs after the surface is placed, so the pillars stand on it and the pools replace floor
        // blocks.
        if (dist < 17) arena(l, p, x, z, dx, dz, top);
        // scattered spires on the outer foot
        if (dist >= 78 && dist < LAND && hash(x * 7, z * 13) > 0.497)
            for (int y = 1; y <= 3 + (int) ((hash(x, z * 3) + 0.5) * 6); y++)
                l.method_8652(p.method_10103(x, top + y, z), class_2246.field_22091.method_9564(), 2);
    }
    /** The vent floor: five pillars on a ring of radius 11 and two small pools on the east-west axis. */
    private void arena(class_3218 l, class_2338.class_2339 p, int x, int z, int dx, int dz,
                       int floor) {
        for (int k = 0; k < 5; k++) {
            // Pillar centres sit at 54 + 72k degrees, 11 blocks out; columns within 1.6 of a
            // centre get a pillar 4, 5, 6, 4 and 5 tall for k = 0 to 4, one taller for columns
            // within 0.8, which also get a different top block.
            double a = Math.toRadians(54 + 72 * k);
            double ox = dx - Math.cos(a) * 11, oz = dz - Math.sin(a) * 11;
            double r = Math.sqrt(ox * ox + oz * oz);
            if (r > 1.6) continue;
            int h = 4 + k % 3 + (r < 0.8 ? 1 : 0);
            for (int y = 1; y <= h; y++)
                l.method_8652(p.method_10103(x, floor + y, z), y == h && r < 0.8
                        ? class_2246.field_23873.method_9564() : class_2246.field_22091.method_9564(), 2);
        }
        for (int k = 0; k < 2; k++) {
            // Pools at 0 and 180 degrees lie 15 blocks along +x and -x; with radius 1.7 they reach
            // 16.7, inside the 17 that column() passes to arena().
            double a = Math.toRadians(k * 180);
            double ox = dx - Math.cos(a) * 15, oz = dz - Math.sin(a) * 15;
            if (ox * ox + oz * oz > 1.7 * 1.7) continue;
            l.method_8652(p.method_10103(x, floor - 1, z), class_2246.field_23869.method_9564(), 2);
            l.method_8652(p.method_10103(x, floor, z), class_2246.field_10382.method_9564(), 2);
        }
    }

    /** The causeway up to the vent floor, its gate, the guard post, vents and the river sources. */
    private void details(class_3218 l) {
        class_2338.class_2339 p = new class_2338.class_2339();
        // foot must match the 74 in guardPost(level); footY is one above the ground at the
        // causeway's southern end.
        int foot = 74;
        int footY = groundAt(l, cx, cz + foot) + 1;
        int floorY = cy + FLOOR + 1;
        // a 5-wide tunnel climbing from the southern foot to the vent floor
        for (int dz = 18; dz <= foot; dz++) {
            // t is 0 at dz = 74 and reaches 1 at dz = 18, since foot - CR + 4 = 56; example: dz =
            // 46 gives t = 0.5, halfway between footY and floorY.
            double t = (double) (foot - dz) / (foot - CR + 4);
            int fy = (int) Math.round(footY + (floorY - footY) * t);
            for (int dx = -2; dx <= 2; dx++) {
                for (int y = fy; y < fy + 5; y++)
                    l.method_8652(p.method_10103(cx + dx, y, cz + dz), class_2246.field_10124.method_9564(), 2);
                l.method_8652(p.method_10103(cx + dx, fy - 1, cz + dz), class_2246.field_23151.method_9564(), 2);
            }
            // Side walls and the roof below fill only air, so rock the tunnel passes through is
            // kept.
            for (int dx : new int[]{-3, 3})
                for (int y = fy; y < fy + 5; y++)
                    if (l.method_8320(p.method_10103(cx + dx, y, cz + dz)).method_26215())
                        l.method_8652(p, class_2246.field_22091.method_9564(), 2);
            for (int dx = -2; dx <= 2; dx++)
                if (l.method_8320(p.method_10103(cx + dx, fy + 5, cz + dz)).method_26215())
                    l.method_8652(p, class_2246.field_23869.method_9564(), 2);
            // Every sixth row gets one block set into each side wall, two above the tunnel floor.
            if (dz % 6 == 0) {
                l.method_8652(p.method_10103(cx - 3, fy + 2, cz + dz), class_2246.field_10092.method_9564(), 2);
                l.method_8652(p.method_10103(cx + 3, fy + 2, cz + dz), class_2246.field_10092.method_9564(), 2);
            }
        }
        // the gate at the causeway's foot
        int gz = cz + foot;
        int gy = footY;
        // Below the gate, blocks that method_45474 reports are filled in the four rows under its
        // foot.
        for (int dx = -5; dx <= 5; dx++)
            for (int y = gy - 4; y < gy; y++)
                if (l.method_8320(p.method_10103(cx + dx, y, gz)).method_45474())
                    l.method_8652(p, class_2246.field_23869.method_9564(), 2);
        // Posts stand where |dx| is 3 or 4, all eight rows high, and rows 6 and 7 span the full
        // width, leaving an opening 5 wide and 6 high that lines up with the 5-wide tunnel.
        for (int y = 0; y < 8; y++)
            for (int dx = -4; dx <= 4; dx++) {
                boolean post = Math.abs(dx) >= 3;
                boolean lintel = y >= 6;
                if (post || lintel)
                    l.method_8652(p.method_10103(cx + dx, gy + y, gz),
                            (lintel ? class_2246.field_23876 : class_2246.field_23874).method_9564(), 2);
            }
        for (int dx : new int[]{-5, 5}) {
            l.method_8652(p.method_10103(cx + dx, gy, gz), class_2246.field_23874.method_9564(), 2);
            l.method_8652(p.method_10103(cx + dx, gy + 1, gz), class_2246.field_17350.method_9564(), 2);
        }
        // The cabin's centre sits GUARD_DX east and GUARD_DZ south of the gate's centre, at the
        // gate's height.
        guardPost(l, cx + GUARD_DX, gy, gz + GUARD_DZ);
        // six vents on the rim, ten more scattered round the foot
        for (int k = 0; k < 6; k++) {
            // Six vents 60 degrees apart, offset by 0.3 rad, 24 blocks out, which lies in the rim
            // band between CR and CR + 4.
            double a = k * Math.PI / 3 + 0.3;
            vent(l, cx + (int) Math.round(Math.cos(a) * 24), cz + (int) Math.round(Math.sin(a) * 24));
        }
        for (int k = 0; k < 10; k++) {
            // Angles and distances come from hash, so the ten spots are the same on each build;
            // distances run from 82 to 106.
            double a2 = hash(k, 7) * Math.PI * 2 + k, d2 = 82 + (hash(k, 11) + 0.5) * 24;
            vent(l, cx + (int) Math.round(Math.cos(a2) * d2), cz + (int) Math.round(Math.sin(a2) * d2));
        }
        // a lava pool where each river leaves the cone
        for (double a : RIVERS) {
            // Each pool sits 80 blocks out along its river's bearing, just past where the lanes
            // stop at 78.
            int sx = cx + (int) Math.round(Math.cos(a) * 80), sz = cz + (int) Math.round(Math.sin(a) * 80);
            int sy = groundAt(l, sx, sz);
            // The disc i*i + j*j <= 5 covers the 5x5 square minus its four corners, 21 columns:
            // two pool layers over one block, with three layers of air above.
            for (int i = -2; i <= 2; i++) for (int j = -2; j <= 2; j++)
                if (i * i + j * j <= 5) {
                    for (int y = sy - 1; y <= sy; y++)
                        l.method_8652(p.method_10103(sx + i, y, sz + j), class_2246.field_10164.method_9564(), 2);
                    l.method_8652(p.method_10103(sx + i, sy - 2, sz + j), class_2246.field_22091.method_9564(), 2);
                    for (int y = sy + 1; y <= sy + 3; y++)
                        l.method_8652(p.method_10103(sx + i, y, sz + j), class_2246.field_10124.method_9564(), 2);
                }
            // a rim around the pool where the ground is soft or wet
            for (int i = -3; i <= 3; i++) for (int j = -3; j <= 3; j++) {
                // The ring covers squared distances 6 to 13, within the 7x7 square but without its
                // corners or the pool itself.
                int dd = i * i + j * j; if (dd <= 5 || dd > 13) continue;
                for (int y = sy - 2; y <= sy; y++) {
                    class_2680 es = l.method_8320(p.method_10103(sx + i, y, sz + j));
                    if (es.method_45474() || !es.method_26227().method_15769())
                        l.method_8652(p, class_2246.field_23869.method_9564(), 2);
                }
            }
        }
    }

    /** Where the guard post stands once the mountain is built, or null before that. */
    public static class_2338 guardPost(class_3218 l) {
        Volcano v = of(l);
        if (v.placed && v.built) {
            // Uses the same foot offset, GUARD_DX and GUARD_DZ as details(); they must change
            // together. The gate's top lintel row, 7 above the foot, is now the highest block in
            // that column, so the foot lies 7 below it.
            int foot = 74;
            return new class_2338(v.cx + GUARD_DX, groundAt(l, v.cx, v.cz + foot) - 7, v.cz + foot + GUARD_DZ);
        }
        return null;
    }

    /** An 11x9 cabin beside the gate, open to the south. */
    private void guardPost(class_3218 l, int mx, int y, int mz) {
        class_2338.class_2339 p = new class_2338.class_2339();
        class_2680 wall = class_2246.field_23874.method_9564();
        class_2680 floor = class_2246.field_23873.method_9564();
        class_2680 roof = class_2246.field_23872.method_9564();
        class_2680 air = class_2246.field_10124.method_9564();
        // Each of the 11x9 columns gets soft ground filled, a floor block, five rows of wall or
        // air and a top row.
        for (int dx = -5; dx <= 5; dx++) for (int dz = -4; dz <= 4; dz++) {
            int ox = mx + dx, oz = mz + dz;
            // fill soft ground under the floor
            for (int dn = -4; dn < 0; dn++)
                if (l.method_8320(p.method_10103(ox, y + dn, oz)).method_45474())
                    l.method_8652(p, class_2246.field_23869.method_9564(), 2);
            l.method_8652(p.method_10103(ox, y - 1, oz), floor, 2);
            // edge covers the east, west and north sides; the south side is wall except a doorway
            // 5 wide (dx -2 to 2) and 4 high.
            boolean edge = Math.abs(dx) == 5 || dz == -4, south = dz == 4;
            for (int yy = 0; yy < 5; yy++) {
                class_2680 s = air;
                if (edge) s = wall;
                if (south && (Math.abs(dx) >= 3 || yy == 4)) s = wall; // the south doorway
                l.method_8652(p.method_10103(ox, y + yy, oz), s, 2);
            }
            // The top row is roof inside and wall along the border.
            l.method_8652(p.method_10103(ox, y + 5, oz), Math.abs(dx) != 5 && Math.abs(dz) != 4 ? roof : wall, 2);
        }
        // corner pillars
        for (int dx : new int[]{-5, 5}) for (int dz : new int[]{-4, 4}) for (int i = 0; i < 6; i++)
            l.method_8652(p.method_10103(mx + dx, y + i, mz + dz), class_2246.field_23876.method_9564(), 2);
        l.method_8652(p.method_10103(mx - 4, y, mz - 3), class_2246.field_16333.method_9564()
                .method_11657(class_3865.field_11104, class_2350.field_11034), 2);
        l.method_8652(p.method_10103(mx - 3, y, mz - 3), class_2246.field_10535.method_9564(), 2);
        // The fixed blocks below sit at offsets from the cabin's centre; those at y - 1 replace
        // floor blocks placed above.
        l.method_8652(p.method_10103(mx - 4, y - 1, mz - 1), class_2246.field_10164.method_9564(), 2);
        l.method_8652(p.method_10103(mx - 4, y - 1, mz - 2), class_2246.field_10164.method_9564(), 2);
        l.method_8652(p.method_10103(mx - 4, y, mz - 1), class_2246.field_10576.method_9564(), 2);
        l.method_8652(p.method_10103(mx - 4, y, mz - 2), class_2246.field_10576.method_9564(), 2);
        for (int i = 1; i <= 6; i++)
            l.method_8652(p.method_10103(mx - 4, y + i, mz - 3), i < 6 ? class_2246.field_23879.method_9564()
                    : class_2246.field_17350.method_9564(), 2);
        for (int dx : new int[]{-2, 3}) {
            l.method_8652(p.method_10103(mx + dx, y, mz - 3), wall, 2);
            l.method_8652(p.method_10103(mx + dx, y + 1, mz - 3), class_2246.field_17350.method_9564(), 2);
        }
        for (int dz = -2; dz <= 1; dz++)
            l.method_8652(p.method_10103(mx + 4, y, mz + dz), class_2246.field_22132.method_9564(), 2);
        // Four blocks at dx -3, -1, 1 and 3 along the centre row replace floor blocks.
        for (int dx = -3; dx <= 3; dx += 2)
            l.method_8652(p.method_10103(mx + dx, y - 1, mz), class_2246.field_9986.method_9564(), 2);
        l.method_8652(p.method_10103(mx, y + 3, mz - 3), class_2246.field_10092.method_9564(), 2);
        l.method_8652(p.method_10103(mx - 2, y + 4, mz + 3),
                class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true), 2);
        l.method_8652(p.method_10103(mx + 2, y + 4, mz + 3),
                class_2246.field_16541.method_9564().method_11657(class_3749.field_16545, true), 2);
    }

    /** A lit campfire over a block set into the ground, walled on its open sides. */
    private void vent(class_3218 l, int x, int z) {
        class_2338.class_2339 p = new class_2338.class_2339();
        // The block under the ground top is replaced, and the ground top itself holds the campfire
        // with the boolean property set to true.
        int y = groundAt(l, x, z);
        l.method_8652(p.method_10103(x, y - 1, z), class_2246.field_10359.method_9564(), 2);
        l.method_8652(p.method_10103(x, y, z), class_2246.field_17350.method_9564()
                .method_11657(class_3922.field_17353, true), 2);
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}})
            if (l.method_8320(p.method_10103(x + d[0], y, z + d[1])).method_26215())
                l.method_8652(p, class_2246.field_22091.method_9564(), 2);
    }

    /** Spawns the Ember Heart asleep on the vent floor once that position is loaded. */
    private void wake(class_3218 l) {
        class_2338 at = new class_2338(cx, cy + FLOOR + 1, cz);
        // Nothing happens until method_8477 allows the floor position, and the check repeats every
        // tick.
        if (!l.method_8477(at)) return;
        EmberHeart g = (EmberHeart) (Object) ((class_1299) dev.jonas.skarrn.beasts.Beasts.EMBER_HEART.get())
                .method_47821(l, at, class_3730.field_16467);
        // If the spawn call returns null, woke stays false and the spawn is tried again next tick.
        if (g != null) {
            // sleep() is called before woke is set, so the record never marks a heart as woken
            // that was not put to sleep.
            g.sleep();
            woke = true;
            method_80();
        }
    }
}

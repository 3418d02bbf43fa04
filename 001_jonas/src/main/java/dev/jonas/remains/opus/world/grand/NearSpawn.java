package dev.jonas.remains.opus.world.grand;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.opus.neo.Ext;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.level.LevelEvent;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.OpusStructures;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import net.minecraft.class_1923;
import net.minecraft.class_1936;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2382;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2919;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.class_5820;
import net.minecraft.class_6874;
import net.minecraft.class_6875;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_6895;
import net.minecraft.class_7059;
import net.minecraft.class_7869;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * A structure placed in a ring around the world origin. Candidates come from a golden-angle
 * sequence seeded by the world seed, are scored in parallel, and the first acceptable one (or
 * else the best scored) is taken. Each further seat is searched the same way, kept apart from
 * the ones already chosen.
 */
public class NearSpawn extends class_6874 {
    /**
     * min and max are block distances from the origin. Radius 0 turns off ground scoring and
     * biome_radius 0 turns off the biome ring. A y of 64, stated or defaulted, makes judge sample
     * biomes at the surface once the level is known.
     */
    public record Ring(
            int min, int max, int tries, class_6885<class_1959> biomes, int y, int radius,
            int tolerance, boolean sea, int country
    ) {
        public static final Codec<Ring> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 30000).fieldOf("min").forGetter(Ring::min),
                Codec.intRange(0, 30000).fieldOf("max").forGetter(Ring::max),
                Codec.intRange(1, 2000).optionalFieldOf("tries", 600).forGetter(Ring::tries),
                class_6895.method_40340(class_7924.field_41236).fieldOf("biomes").forGetter(Ring::biomes),
                Codec.INT.optionalFieldOf("y", 64).forGetter(Ring::y),
                Codec.INT.optionalFieldOf("radius", 0).forGetter(Ring::radius),
                Codec.INT.optionalFieldOf("tolerance", 12).forGetter(Ring::tolerance),
                Codec.BOOL.optionalFieldOf("sea", false).forGetter(Ring::sea),
                Codec.intRange(0, 256).optionalFieldOf("biome_radius", 0).forGetter(Ring::country)
        ).apply(i, Ring::new));
    }

    public static final MapCodec<NearSpawn> CODEC = RecordCodecBuilder.mapCodec(i -> method_41637(i)
            .and(Ring.CODEC.fieldOf("ring").forGetter(near -> near.ring))
            .apply(i, NearSpawn::new));

    final Ring ring;
    final int min;
    final int max;
    final int tries;
    final int y;
    final class_6885<class_1959> biomes;
    /**
     * Keyed by seed and never cleared, so each seed keeps one list for the life of this placement.
     */
    private final Map<Long, List<class_1923>> chosen = new ConcurrentHashMap<>();

    public NearSpawn(class_2382 salt, class_6874.class_7154 spacing, float separation, int spread, Optional<class_6874.class_7152> frequency, Ring ring) {
        super(salt, spacing, separation, spread, frequency);
        this.ring = ring;
        this.min = ring.min();
        this.max = ring.max();
        this.tries = ring.tries();
        this.biomes = ring.biomes();
        this.y = ring.y();
    }

    private static Field sourceField;

    /**
     * The field is looked up once and kept. A failed lookup returns null, is tried again on the
     * next call, and makes one() fall back to an unscored candidate.
     */
    private static class_1966 source(class_7869 random) {
        try {
            if (sourceField == null) {
                sourceField = Ext.field(class_7869.class, "biomeSource");
                sourceField.setAccessible(true);
            }
            return (class_1966) sourceField.get(random);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /** Levels, remembered by their structure state as they load. */
    static final Map<class_7869, class_3218> LEVELS = Collections.synchronizedMap(new WeakHashMap<>());

    @Nullable
    public static class_3218 levelOf(class_7869 random) { return LEVELS.get(random); }

    /** Register the level load hook. */
    public static void register() {
        // Only server levels are stored, keyed by their structure state. Until this has run for a
        // level, land() scores 0 and judge() samples at the ring's y. judge() reads the map from
        // parallel streams, hence the synchronized wrapper. An unloaded level's entry is removed
        // when the level unloads.
        NeoForge.EVENT_BUS.addListener((LevelEvent.Load event) -> {
            class_1936 raw = event.getLevel();
            if (raw instanceof class_3218 level) LEVELS.put(level.method_14178().method_46642(), level);
        });
        NeoForge.EVENT_BUS.addListener((LevelEvent.Unload event) -> {
            class_1936 raw = event.getLevel();
            if (raw instanceof class_3218 level) LEVELS.remove(level.method_14178().method_46642());
        });
    }

    /**
     * How uneven and how wet the ground around a site is: the height spread of the sampled
     * floors plus a penalty for each wrong sample. -1 if the centre itself is wrong; 0 when no
     * radius is set or no level is known.
     */
    private int land(class_7869 rnd, class_1923 pos) {
        if (ring.radius() <= 0) return 0;
        class_3218 level = LEVELS.get(rnd);
        if (level == null) return 0;
        class_2794 gen = level.method_14178().method_12129();
        int x = pos.method_33940(), z = pos.method_33942();
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE, wet = 0;
        // Nine samples: k 0 is the centre, and k 1..8 sit radius blocks out at 45° steps. The
        // spread uses floor heights, and each bad ring sample adds 20. For example, floors 60..66
        // with two wet samples score 6 + 40 = 46, over the default tolerance of 12.
        for (int k = 0; k < 9; k++) {
            int px = x, pz = z;
            if (k > 0) {
                double ang = 2 * Math.PI * k / 8.0;
                px += (int) Math.round(Math.cos(ang) * ring.radius());
                pz += (int) Math.round(Math.sin(ang) * ring.radius());
            }
            int h = gen.method_16397(px, pz, class_2902.class_2903.field_13194, level, rnd.method_46713());
            int f = gen.method_16397(px, pz, class_2902.class_2903.field_13195, level, rnd.method_46713());
            // a sea site wants deep water, a land site dry ground
            boolean bad = ring.sea() ? (h - f < 14) : h != f;
            if (bad && k == 0) return -1;
            if (bad) wet++;
            lo = Math.min(lo, f);
            hi = Math.max(hi, f);
        }
        return (hi - lo) + wet * 20;
    }

    public class_1923 choose(class_7869 rnd) { return all(rnd).get(0); }

    /** The chosen chunks, one per seat, computed once per seed; the first is the main one. */
    public List<class_1923> all(class_7869 rnd) {
        // Seats are found in order, each seeded with seed*31 + i*7919 and kept apart from those
        // before it. The list is cached for the seed, so the seat count and a level still missing
        // at the first call stay fixed afterwards.
        return chosen.computeIfAbsent(rnd.method_46714(), seed -> {
            int n = 1;
            // Before the config is loaded, get throws, leaving a single seat.
            try { n = OpusConfig.SEATS.get(); } catch (IllegalStateException ignored) {}
            List<class_1923> found = new ArrayList<>();
            for (int i = 0; i < n; i++)
                found.add(one(rnd, seed * 31 + i * 7919L, found));
            return found;
        });
    }

    /**
     * Scores a candidate: -2 if its biome is wrong or it is too near a taken seat, otherwise the
     * land score, raised by 1000 when its surroundings leave the biome set.
     */
    private int judge(class_7869 rnd, class_1966 source, class_1923 pos, List<class_1923> found) {
        // with the default y, sample the biome at the surface
        int y = this.y;
        class_3218 lv = LEVELS.get(rnd);
        // An explicit y of 64 takes this branch too.
        if (lv != null && this.y == 64) y = lv.method_14178().method_12129().method_16397(
                pos.method_33940(), pos.method_33942(),
                class_2902.class_2903.field_13194, lv, rnd.method_46713());
        class_6880<class_1959> b = source.method_38109(pos.method_33940() >> 2, y >> 2, pos.method_33942() >> 2, rnd.method_46713().method_42371());
        if (!biomes.method_40241(b)) return -2;
        // with a biome radius, look around the site on two rings
        int far = ring.country();
        // 24 samples: 16 at far in 22.5° steps, then 8 at far/2 in 45° steps. biome_radius 32
        // checks 32 and 16 blocks out.
        for (int k = 0; far > 0 && k < 24; k++) {
            int r = k < 16 ? far : far / 2;
            double ang = 2 * Math.PI * k / (k < 16 ? 16 : 8);
            int bx = pos.method_33940() + (int) Math.round(Math.cos(ang) * r);
            int bz = pos.method_33942() + (int) Math.round(Math.sin(ang) * r);
            if (!biomes.method_40241(source.method_38109(bx >> 2, y >> 2, bz >> 2, rnd.method_46713().method_42371()))) {
                // Sites closer than 100 chunks to a taken seat by Manhattan distance are refused;
                // 60 east and 45 north is 105 and passes. Leaving the biome set adds 1000, so such
                // a site passes tolerance only when tolerance is 1000 or more. A -1 land score
                // passes through unchanged.
                for (class_1923 s : found) if (Math.abs(s.field_9181 - pos.field_9181) + Math.abs(s.field_9180 - pos.field_9180) < 100) return -2;
                int rise = land(rnd, pos);
                return rise < 0 ? rise : rise + 1000;
            }
        }
        for (class_1923 s : found) if (Math.abs(s.field_9181 - pos.field_9181) + Math.abs(s.field_9180 - pos.field_9180) < 100) return -2;
        return land(rnd, pos);
    }

    /**
     * One seat: the first candidate within tolerance, else the best scored, else a chunk far
     * out of the world.
     */
    private class_1923 one(class_7869 rnd, long seed, List<class_1923> found) {
        class_1966 source = source(rnd);
        if (source == null) return spot(seed, 0);

        class_1923 best = null;
        int bestRise = Integer.MAX_VALUE;
        final int batch = 64;
        // The first pass covers candidates 0..tries-1 in the min..max ring. The second covers
        // tries..2*tries-1 in the max..1.6*max ring and runs only while no candidate has scored 0
        // or more. Results are read in index order, so parallel scoring never changes the pick.
        for (int k0 = 0; k0 < tries * 2 && (k0 < tries || best == null); k0 += batch) {
            final int from = k0;
            final int to = Math.min(k0 + batch, k0 < tries ? tries : tries * 2);
            if (to <= from) continue;
            class_1923[] tryList = new class_1923[to - from];
            for (int k = from; k < to; k++) {
                tryList[k - from] = k < tries ? spot(seed, k) : spot(seed, k, max, (int) (max * 1.6));
            }
            int[] rise = IntStream.range(0, tryList.length)
                    .parallel().map(i -> judge(rnd, source, tryList[i], found)).toArray();
            for (int i = 0; i < tryList.length; i++) {
                if (rise[i] >= 0 && rise[i] <= ring.tolerance()) {
                    if (System.getenv("OPUS_DEBUG") != null) Opus.LOG.info("near_spawn {} chose {} (try {})", method_41645(), tryList[i], from + i);
                    return tryList[i];
                }
                // Ties keep the earlier candidate.
                if (rise[i] >= 0 && rise[i] < bestRise) { bestRise = rise[i]; best = tryList[i]; }
            }
            // With tries 600, the last first-pass batch is 576..599. k0 is set to 536, so the
            // loop's +64 lands on 600.
            if (to == tries) {
                k0 = tries - batch;   // the wider pass starts exactly at `tries`
            }
        }

        // no good pick yet: comb the whole ring on a grid, nearest the middle radius first
        if (ring.country() > 0 && (best == null || bestRise > ring.tolerance())) {
            List<class_1923> grid = new ArrayList<>();
            final int step = 48;
            final int mid = (min + max) / 2;
            for (int x = -max; x <= max; x += step) for (int z = -max; z <= max; z += step) {
                double r = Math.sqrt((double) x * x + (double) z * z);
                if (r < min || r > max) continue;
                grid.add(new class_1923(x >> 4, z >> 4));
            }
            // Ties on distance are broken by chunk, so the comb order is repeatable.
            grid.sort(Comparator.<class_1923>comparingDouble(g -> Math.abs(
                            Math.sqrt((double) g.method_33940() * g.method_33940() + (double) g.method_33942() * g.method_33942()) - mid))
                    .thenComparingInt(g -> g.field_9181).thenComparingInt(g -> g.field_9180));
            for (int from = 0; from < grid.size(); from += 256) {
                List<class_1923> part = grid.subList(from, Math.min(grid.size(), from + 256));
                int[] r = part.parallelStream().mapToInt(g -> judge(rnd, source, g, found)).toArray();
                for (int i = 0; i < r.length; i++) {
                    if (r[i] >= 0 && r[i] <= ring.tolerance()) {
                        if (System.getenv("OPUS_DEBUG") != null) Opus.LOG.info("near_spawn {} combed {}", method_41645(), part.get(i));
                        return part.get(i);
                    }
                    if (r[i] >= 0 && r[i] < bestRise) { bestRise = r[i]; best = part.get(i); }
                }
            }
        }
        if (System.getenv("OPUS_DEBUG") != null) Opus.LOG.info("near_spawn {} fell back to {} (rise {})", method_41645(), best, bestRise);
        // A seat that finds nothing gets this far-off chunk, and nearest() skips it by field_9181.
        return best != null ? best : new class_1923(33554431, 33554431);
    }

    /** The k-th candidate chunk in the ring between min and max blocks from the origin. */
    class_1923 spot(long seed, int k) {
        return spot(seed, k, min, max);
    }

    class_1923 spot(long seed, int k, int min, int max) {
        // A fresh source with the same seed is built on every call, so both draws are equal for
        // every k. The angle offset and the radial offset stay fixed for the whole sequence, and
        // the same k always gives the same chunk.
        class_5819 r = new class_2919(new class_5820(seed ^ method_41645() * 341873128712L));
        // k advances the angle by the golden angle in radians, and f by 0.618034 mod 1, spreading
        // candidates around and across the ring.
        double ang = r.method_43058() * Math.PI * 2 + k * 2.399963;
        double f = (k * 0.618034 + r.method_43058()) % 1.0;
        // d is spread evenly over the ring's area, not its radius: min 0, max 1000 and f 0.25 give
        // 500.
        double d = Math.sqrt((double) min * min + f * ((double) max * max - (double) min * min));
        // The shift turns blocks into chunks and floors negatives, so -20 becomes -2.
        return new class_1923((int) Math.round(Math.cos(ang) * d) >> 4, (int) Math.round(Math.sin(ang) * d) >> 4);
    }

    @Override
    protected boolean method_40168(class_7869 random, int x, int z) {
        // The first call for a seed runs the whole search.
        for (class_1923 chunk : all(random)) if (chunk.field_9181 == x && chunk.field_9180 == z) return true;
        return false;
    }

    @Override
    public class_6875<?> method_40166() {
        return OpusStructures.NEAR_SPAWN.get();
    }

    /** Where a structure set with a near-spawn placement puts its main structure, at the ring's y. */
    public static Optional<class_2338> where(class_3218 level, class_2960 set) {
        class_2378<class_7059> reg = level.method_30349().method_30530(class_7924.field_41248);
        class_7059 entry = reg.method_63535(set);
        if (entry != null && entry.comp_511() instanceof NearSpawn spawn) {
            // Uses the first seat and the ring's y, not the ground height there.
            class_1923 pos = spawn.choose(level.method_14178().method_46642());
            return Optional.of(new class_2338(pos.method_33940(), spawn.y, pos.method_33942()));
        }
        return Optional.empty();
    }

    /**
     * The nearest of the already found structure and the near-spawn seats of the given
     * structures, measured horizontally.
     */
    public static Pair<class_2338, class_6880<class_3195>> nearest(class_3218 level, class_6885<class_3195> structures, class_2338 origin, Pair<class_2338, class_6880<class_3195>> found) {
        class_7869 rnd = level.method_14178().method_46642();
        // A null found starts with no limit, and found is kept when no seat is nearer.
        double min = found == null ? Double.MAX_VALUE : found.getFirst().method_10262(origin);
        Pair<class_2338, class_6880<class_3195>> out = found;
        for (class_6880<class_3195> entry : structures) {
            for (class_6874 sp : rnd.method_46708(entry)) {
                if (!(sp instanceof NearSpawn spawn)) continue;
                for (class_1923 at : spawn.all(rnd)) {
                    if (at.field_9181 == 33554431) continue;
                    class_2338 pos = new class_2338(at.method_33940(), spawn.y, at.method_33942());
                    // The origin is moved to the seat's y, so only horizontal distance counts.
                    double d = pos.method_10262(new class_2338(origin.method_10263(), spawn.y, origin.method_10260()));
                    if (d < min) { min = d; out = Pair.of(pos, entry); }
                }
            }
        }
        return out;
    }
}

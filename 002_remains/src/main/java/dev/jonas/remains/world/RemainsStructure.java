package dev.jonas.remains.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_4966;
import net.minecraft.class_5742;
import net.minecraft.class_6796;
import net.minecraft.class_6880;
import net.minecraft.class_7151;

/**
 * A structure made of one piece that places a placed feature. {@code biome_y} fixes the height used for the
 * biome check; the optional {@code flat}, {@code rise} and {@code open} checks decide whether a chunk may
 * start the structure, and {@code open} also picks its floor height.
 */
public class RemainsStructure extends class_3195 {

    /**
     * biome_y, flat, open and rise are all optional. A missing field turns its check off.
     */
    public static final MapCodec<RemainsStructure> CODEC = RecordCodecBuilder.mapCodec(
        instance -> instance.group(
                method_42697(instance),
                class_6796.field_35730.fieldOf("feature").forGetter(s -> s.feature),
                Codec.INT.optionalFieldOf("biome_y").forGetter(s -> s.biomeY),
                Flat.CODEC.optionalFieldOf("flat").forGetter(s -> s.flat),
                Open.CODEC.optionalFieldOf("open").forGetter(s -> s.open),
                Rise.CODEC.optionalFieldOf("rise").forGetter(s -> s.rise)
            )
            .apply(instance, RemainsStructure::new)
    );


    /** A grid of samples over {@code radius}: surface heights may spread by at most {@code tolerance} + 1, and both heightmaps must agree at every sample. */
    public record Flat(int radius, int tolerance) {
        public static final Codec<Flat> CODEC = RecordCodecBuilder.create(
            i -> i.group(
                    Codec.intRange(0, 24).fieldOf("radius").forGetter(Flat::radius),
                    Codec.intRange(0, 16).fieldOf("tolerance").forGetter(Flat::tolerance)
            )
            .apply(i, Flat::new)
        );
    }

    /** A floor level with {@code height} blocks of open air above it across a disc of {@code radius}. */
    public record Open(int radius, int height) {
        public static final Codec<Open> CODEC = RecordCodecBuilder.create(
            i -> i.group(
                    Codec.intRange(1, 24).fieldOf("radius").forGetter(Open::radius),
                    Codec.intRange(2, 16).fieldOf("height").forGetter(Open::height)
            )
            .apply(i, Open::new)
        );
    }

    /** On some horizontal side, the ground toward {@code back} must stand between {@code min} and {@code max} blocks above the ground at {@code front}. */
    public record Rise(int front, int back, int min, int max) {
        public static final Codec<Rise> CODEC = RecordCodecBuilder.create(
            i -> i.group(
                    Codec.intRange(-24, 24).fieldOf("front").forGetter(Rise::front),
                    Codec.intRange(-24, 24).fieldOf("back").forGetter(Rise::back),
                    Codec.intRange(0, 64).fieldOf("min").forGetter(Rise::min),
                    Codec.intRange(0, 128).fieldOf("max").forGetter(Rise::max)
            )
            .apply(i, Rise::new)
        );

        /** The ground height toward the back minus the ground height at the front, along {@code dir}. */
        public int of(BiFunction<Integer, Integer, Integer> heights, int x, int z, class_2350 dir) {
            // Example: dir east, front -4, back 10 gives a front sample at x-4 and back samples at
            // x+10 and x+4.
            int front = heights.apply(x + dir.method_10148() * this.front, z + dir.method_10165() * this.front);
            // the lower of two back samples, six blocks apart
            int back = Math.min(
                heights.apply(x + dir.method_10148() * this.back, z + dir.method_10165() * this.back),
                heights.apply(x + dir.method_10148() * (this.back - 6), z + dir.method_10165() * (this.back - 6))
            );
            return back - front;
        }
    }

    /** Decides whether a surface structure start is too close to others. */
    public interface Crowding {
        boolean crowded(class_3195.class_7149 context, class_3195 structure);
    }

    /** Nothing counts as crowded until a check is set. */
    private static volatile Crowding crowding = (c, s) -> false;


    public static void crowding(Crowding v) { crowding = v; }

    private final class_6880<class_6796> feature;

    private final Optional<Integer> biomeY;

    private final Optional<Flat> flat;

    private final Optional<Open> open;

    private final Optional<Rise> rise;

    /** Structures with a fixed biome height count as underground and skip the crowding check. */
    public boolean underground() { return this.biomeY.isPresent(); }

    public RemainsStructure(
        class_3195.class_7302 settings,
        class_6880<class_6796> feature,
        Optional<Integer> biomeY,
        Optional<Flat> flat,
        Optional<Open> open,
        Optional<Rise> rise
    ) {
        super(settings);
        this.feature = feature;
        this.biomeY = biomeY;
        this.flat = flat;
        this.open = open;
        this.rise = rise;
    }

    @Override
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 context) {
        class_1923 chunk = context.comp_568();
        int x = chunk.method_33940();
        int z = chunk.method_33942();
        // Without biome_y, the biome is read at the surface height of the chunk centre.
        int y = this.biomeY
            .orElseGet(
                () -> context.comp_562().method_18028(x, z, class_2902.class_2903.field_13194, context.comp_569(), context.comp_564())
            );
        // Biome lookups take quart coordinates, one quarter of block coordinates.
        if (!context.comp_570()
            .test(
                context.comp_562()
                    .method_12098()
                    .method_38109(class_5742.method_33100(x), class_5742.method_33100(y), class_5742.method_33100(z), context.comp_564().method_42371())
            )) {
            return Optional.empty();
        }
        // The checks run in the order flat, rise, open. Only open changes y, and the crowding
        // check comes last.
        if (this.flat.isPresent() && !flat(context, x, z, this.flat.get())) return Optional.empty();
        if (this.rise.isPresent() && !rise(context, x, z, this.rise.get())) return Optional.empty();
        if (this.open.isPresent()) {
            Integer floor = open(context, x, z, this.open.get());
            if (floor == null) return Optional.empty();
            y = floor;
        }
        if (!underground() && crowding.crowded(context, this)) return Optional.empty();
        return Optional.of(
            new class_3195.class_7150(new class_2338(x, y, z), builder -> builder.method_35462(new FeaturePiece(this.feature, chunk, context.comp_569())))
        );
    }

    /** Samples a 5x5 grid spread over the radius and checks it against the {@link Flat} limits. */
    private static boolean flat(class_3195.class_7149 context, int x, int z, Flat filter) {
        // centre and corners first, so uneven ground is rejected early
        int[][] seeds = {{0, 0}, {-2, -2}, {2, 2}, {-2, 2}, {2, -2}};
        List<int[]> cells = new ArrayList<>();
        for (int[] s : seeds) cells.add(s);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            boolean seeded = false;
            for (int[] s : seeds) if (s[0] == dx && s[1] == dz) seeded = true;
            if (!seeded) cells.add(new int[] { dx, dz });
        }
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        int[] tops = new int[cells.size()];
        for (int i = 0; i < cells.size(); i++) {
            // Offsets are cell × radius / 2, truncated toward zero. Radius 5 gives offsets -5, -2,
            // 0, 2, 5.
            int cx = x + cells.get(i)[0] * filter.radius() / 2;
            int cz = z + cells.get(i)[1] * filter.radius() / 2;
            tops[i] = context.comp_562().method_18028(cx, cz, class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
            low = Math.min(low, tops[i]);
            high = Math.max(high, tops[i]);
            // Tolerance 0 still allows a one-block spread. The check stops at the first sample
            // that breaks the limit.
            if (high - low > filter.tolerance() + 1) return false;
        }
        // every sample's surface must match the floor heightmap
        for (int i = 0; i < cells.size(); i++) {
            int cx = x + cells.get(i)[0] * filter.radius() / 2;
            int cz = z + cells.get(i)[1] * filter.radius() / 2;
            int hole = context.comp_562().method_18028(cx, cz, class_2902.class_2903.field_13195, context.comp_569(), context.comp_564());
            if (tops[i] != hole) return false;
        }
        return true;
    }

    private static boolean rise(class_3195.class_7149 context, int x, int z, Rise rise) {
        BiFunction<Integer, Integer, Integer> heights = (px, pz) -> context.comp_562()
            .method_18028(px, pz, class_2902.class_2903.field_13194, context.comp_569(), context.comp_564());
        // any horizontal side may pass
        for (class_2350 side : class_2350.class_2353.field_11062) {
            int score = rise.of(heights, x, z, side);
            // A side out of range is skipped, not failed.
            if (score < rise.min() || score > rise.max()) continue;
            // the front sample's surface must match the floor heightmap
            int fx = x + side.method_10148() * rise.front();
            int fz = z + side.method_10165() * rise.front();
            if (heights.apply(fx, fz) != context.comp_562()
                .method_18028(fx, fz, class_2902.class_2903.field_13195, context.comp_569(), context.comp_564())) continue;
            return true;
        }
        return false;
    }

    /** The highest floor level that nearly all sampled columns of the disc accept, or null when none does. */
    private static Integer open(class_3195.class_7149 context, int x, int z, Open filter) {
        int radius = filter.radius();
        // Example: radius 16 samples every 4 blocks. Radii below 8 sample every 2 blocks.
        int step = Math.max(2, radius / 4);
        List<int[]> chunks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx += step) for (int dz = -radius; dz <= radius; dz += step) {
            // The centre is left out here because it votes through self. Radius 1 yields no outer
            // samples, so only the centre votes.
            if ((dx != 0 || dz != 0) && dx * dx + dz * dz <= radius * radius) chunks.add(new int[] { dx, dz });
        }
        int voters = chunks.size() + 1;
        // candidates come from the centre column, scanned from the top down; deaths counts the columns that reject each level
        class_4966 self = context.comp_562().method_26261(x, z, context.comp_569(), context.comp_564());
        List<Integer> candidates = new ArrayList<>();
        // Indexed by y, so it covers levels up to 110. Only levels 110 down to 33 are scanned,
        // whatever the level height.
        int[] deaths = new int[111];
        for (int y = 110; y > 32; y--) {
            // A candidate needs a solid block directly below and at least two clear blocks.
            if (!self.method_32892(y - 1).method_26215() && floor(self, y, 2)) {
                candidates.add(y);
                // The centre counts as one rejection when it lacks the full height.
                if (!floor(self, y, filter.height())) deaths[y] = 1;
            }
        }
        // at most a tenth of the columns may reject a level
        int budget = voters - (int) Math.ceil(voters * 0.9f);
        candidates.removeIf(y -> deaths[y] > budget);

        for (int[] chunk : chunks) {
            // Stops sampling once no level survives.
            if (candidates.isEmpty()) return null;
            class_4966 view = context.comp_562().method_26261(x + chunk[0], z + chunk[1], context.comp_569(), context.comp_564());
            // deaths grows only on a rejection. A level is removed once its count passes the
            // budget.
            candidates.removeIf(y -> floor(view, y, filter.height()) ? false : ++deaths[y] > budget);
        }
        // candidates were added from the top down, so this is the highest surviving level
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    /**
     * One column's verdict for a floor at {@code y}: a non-air block within nine blocks below with no fluid
     * on the way down, and {@code height} blocks of air without fluid from {@code y} up.
     */
    private static boolean floor(class_4966 column, int y, int height) {
        boolean ground = false;
        // The scan stops at the first non-air block. A fluid at or above that block, even in the
        // ground block itself, rejects the column.
        for (int i = 1; i <= 9 && !ground; i++) {
            class_2680 gap = column.method_32892(y - i);
            if (!gap.method_26227().method_15769()) return false;
            ground = !gap.method_26215();
        }
        if (!ground) return false;
        // Checks the blocks from y to y + height - 1.
        for (int i = 0; i < height; i++) {
            class_2680 up = column.method_32892(y + i);
            if (!up.method_26215() || !up.method_26227().method_15769()) return false;
        }
        return true;
    }

    @Override
    public class_7151<?> method_41618() {
        return RemainsStructures.TYPE.get();
    }
}

/*
 * Decodes a grand structure from data, decides whether a chunk may start one, and returns a single
 * Piece that covers the site. With a fixed y, only the builder, the biome and an optional open-air
 * check apply. Otherwise, height readings at the centre and on two rings decide wetness and
 * steepness before the builder and biome tests. The Piece saves only its builder and y. It
 * rebuilds the plan from a key of seed, home chunk, builder and dimension, so every chunk it
 * covers draws from the same build.
 */
package dev.jonas.remains.opus.world.grand;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusStructures;
import dev.jonas.remains.opus.world.Grand;

import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_4076;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6625;
import net.minecraft.class_7151;

/** One grand structure. `builder` names the recipe; the blocks come from Grand. */
public class GrandStructure extends class_3195 {
    /**
     * Decoding rejects values outside the ranges. An absent y selects height-based placement,
     * flat_radius 0 turns off the footprint check, and open_above 0 skips the air check.
     */
    public static final MapCodec<GrandStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            method_42697(i),
            Codec.STRING.fieldOf("builder").forGetter(grand -> grand.builder),
            Codec.intRange(1, 6).fieldOf("reach").forGetter(grand -> grand.reach),
            Codec.intRange(0, 64).optionalFieldOf("flat_radius", 24).forGetter(grand -> grand.flatRadius),
            Codec.intRange(0, 32).optionalFieldOf("tolerance", 8).forGetter(grand -> grand.tolerance),
            Codec.INT.optionalFieldOf("y").forGetter(grand -> grand.fixedY),
            Codec.BOOL.optionalFieldOf("sea", false).forGetter(grand -> grand.sea),
            Codec.BOOL.optionalFieldOf("chosen", false).forGetter(grand -> grand.chosen),
            Codec.intRange(0, 64).optionalFieldOf("open_above", 0).forGetter(grand -> grand.openAbove)
    ).apply(i, GrandStructure::new));

    /**
     * Looked up through Grand.known and Grand.build; an unknown name makes placement return empty
     * without any debug log.
     */
    final String builder;
    /**
     * In chunks: the Piece box reaches reach*16 blocks past the home chunk on each side, so reach
     * 2 gives a box 16+2*32 = 80 blocks wide.
     */
    final int reach;
    final int flatRadius;
    final int tolerance;
    final Optional<Integer> fixedY;
    final boolean sea;
    final boolean chosen;
    final int openAbove;

    public GrandStructure(class_3195.class_7302 config, String builder, int reach, int flatRadius, int tolerance, Optional<Integer> fixedY, boolean sea, boolean chosen, int openAbove) {
        super(config);
        this.openAbove = openAbove;
        this.builder = builder;
        this.reach = reach;
        this.flatRadius = flatRadius;
        this.tolerance = tolerance;
        this.fixedY = fixedY;
        this.sea = sea;
        this.chosen = chosen;
    }

    /**
     * Read once at class load and set by any value of the variable. It skips the biome tests and
     * the shallow-sea test, but not the wet, ring or steepness checks.
     */
    private static final boolean ANY_BIOME = System.getenv("OPUS_ANY_BIOME") != null;
    private static final boolean DEBUG = System.getenv("OPUS_DEBUG") != null;

    /**
     * Logs the reason only under DEBUG and returns an empty Optional of any type, so rejecting
     * call sites can return it directly.
     */
    private static <T> Optional<T> no(String why, class_1923 chunk, String builder) {
        if (DEBUG) Opus.LOG.info("grand {} at {}: {}", builder, chunk, why);
        return Optional.empty();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Optional<class_3195.class_7150> method_38676(class_3195.class_7149 ctx) {
        class_1923 chunk = ctx.comp_568();
        int x = chunk.method_33940();
        int z = chunk.method_33942();
        class_2794 gen = ctx.comp_562();

        if (fixedY.isPresent()) {
            int y = fixedY.get();
            if (!Grand.known(builder)) return Optional.empty();
            // The biome is sampled at quarter resolution: block coordinates are shifted right by
            // 2, so block 100 becomes 25.
            if (!ANY_BIOME && !ctx.comp_570().test(gen.method_12098().method_38109(x >> 2, y >> 2, z >> 2, ctx.comp_564().method_42371()))) {
                return Optional.empty();
            }
            // the space above the site, at the centre and on a ring around it, must be air
            if (openAbove > 0) {
                // Nine columns: k 0 to 7 lie on a ring of radius 10 at 45 degree steps, and k 8 is
                // the centre. In each column, every third block from y+2 is tested, so openAbove
                // 10 checks y+2, y+5 and y+8.
                for (int k = 0; k < 9; k++) {
                    double ang = 2 * Math.PI * k / 8.0;
                    int rr = k == 8 ? 0 : 10;
                    class_4966 col = gen.method_26261(x + (int) Math.round(Math.cos(ang) * rr), z + (int) Math.round(Math.sin(ang) * rr), ctx.comp_569(), ctx.comp_564());
                    for (int dy = 2; dy <= openAbove; dy += 3) if (!col.method_32892(y + dy).method_26215()) {
                        return no("not open over " + y, chunk, builder);
                    }
                }
            }
            return Optional.of(new class_3195.class_7150(new class_2338(x, y, z), p -> p.method_35462(new Piece(builder, chunk, reach, y, ctx.comp_569().method_31607(), ctx.comp_569().method_31600()))));
        }

        // Two readings of the centre column; the code treats y above floor as water over the
        // ground.
        int y = gen.method_16397(x, z, class_2902.class_2903.field_13194, ctx.comp_569(), ctx.comp_564());
        int floor = gen.method_16397(x, z, class_2902.class_2903.field_13195, ctx.comp_569(), ctx.comp_564());
        // A chosen site skips not only the terrain checks but also Grand.known and the biome test.
        if (chosen) {
            // the site is already chosen: skip the land checks, and start sea structures
            // at the water floor
            int py = sea ? floor : y;
            if (DEBUG) Opus.LOG.info("grand {} starts at {} y {}", builder, chunk, py);
            return Optional.of(new class_3195.class_7150(new class_2338(x, py, z), p -> p.method_35462(new Piece(builder, chunk, reach, py, ctx.comp_569().method_31607(), ctx.comp_569().method_31600()))));
        }
        // a sea grand sits on the sea-floor: the column over the centre is allowed to be
        // water, but only if it is deep, and the footprint/level checks use the floor
        if (sea) {
            // The water must be at least 14 blocks deep: y 62 over floor 50 gives 12 and is
            // rejected.
            if (y - floor < 14 && !ANY_BIOME) return no("sea too shallow " + (y - floor), chunk, builder);
            y = floor;
        }
        // A land site needs y equal to floor. Both kinds need the start more than 2 above the
        // lowest height.
        if ((!sea && y != floor) || y <= ctx.comp_569().method_31607() + 2) return no("wet " + y + "/" + floor, chunk, builder);

        // footprint: the ground around it must be level and, for a land grand, dry
        int lo = y, hi = y;
        // Sixteen samples in the same eight directions, k 0 to 7 at flatRadius and k 8 to 15 at
        // half of it. Radius 24 samples rings at 24 and 12; radius 1 makes the inner ring 0, which
        // samples the centre.
        for (int k = 0; k < 16 && flatRadius > 0; k++) {
            double ang = 2 * Math.PI * k / 8.0;
            int r = k < 8 ? flatRadius : flatRadius / 2;
            int ox = x + (int) Math.round(Math.cos(ang) * r);
            int oz = z + (int) Math.round(Math.sin(ang) * r);
            int h = gen.method_16397(ox, oz, class_2902.class_2903.field_13194, ctx.comp_569(), ctx.comp_564());
            int f = gen.method_16397(ox, oz, class_2902.class_2903.field_13195, ctx.comp_569(), ctx.comp_564());
            // A sea site measures its floor, while a single wet sample rejects a land site.
            if (sea) { h = f; } else if (h != f) { return no("wet ring", chunk, builder); }
            lo = Math.min(lo, h);
            hi = Math.max(hi, h);
        }
        // lo and hi start at the centre height, so heights from 60 to 70 give a spread of 10,
        // which tolerance 8 rejects.
        if (hi - lo > tolerance) return no("steep " + (hi - lo), chunk, builder);

        if (!Grand.known(builder)) return Optional.empty();
        if (!ANY_BIOME && !ctx.comp_570().test(gen.method_12098().method_38109(x >> 2, y >> 2, z >> 2, ctx.comp_564().method_42371()))) {
            return no("biome", chunk, builder);
        }
        // An effectively final copy for the lambda, since y may have been reassigned to the floor.
        int fy = y;
        return Optional.of(new class_3195.class_7150(new class_2338(x, y, z), p -> p.method_35462(new Piece(builder, chunk, reach, fy, ctx.comp_569().method_31607(), ctx.comp_569().method_31600()))));
    }

    @Override
    public class_7151<?> method_41618() {
        return OpusStructures.GRAND.get();
    }

    /** One chunk's worth of a grand: the whole plan, drawn clipped to this chunk. */
    public static class Piece extends class_3443 {
        private final String builder;
        private final int y;

        /**
         * The box spans reach chunks around home horizontally and minY to maxY-1 vertically.
         * Placement passes the height accessor's two bounds, so the piece covers the full height.
         */
        Piece(String builder, class_1923 home, int reach, int y, int minY, int maxY) {
            super(OpusStructures.GRAND_PIECE.get(), 0, new class_3341(
                    home.method_8326() - reach * 16, minY, home.method_8328() - reach * 16,
                    home.method_8327() + reach * 16, maxY - 1, home.method_8329() + reach * 16));
            this.builder = builder;
            this.y = y;
        }

        /**
         * Rebuilds a saved piece; missing tags fall back to an empty builder and y 0, and the box
         * comes from the superclass.
         */
        public Piece(class_6625 ctx, class_2487 tag) {
            super(OpusStructures.GRAND_PIECE.get(), tag);
            this.builder = tag.method_68564("Builder", "");
            this.y = tag.method_68083("Y", 0);
        }

        @Override
        protected void method_14943(class_6625 ctx, class_2487 tag) {
            tag.method_10582("Builder", builder);
            tag.method_10569("Y", y);
        }

        /**
         * Recovers the site chunk from the piece's box, since the chunk itself is not saved.
         */
        class_1923 home() {
            return new class_1923(class_4076.method_18675(this.field_15315.method_22874().method_10263()),
                    class_4076.method_18675(this.field_15315.method_22874().method_10260()));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void method_14931(class_5281 world, class_5138 structures, class_2794 generator, class_5819 random, class_3341 bounds, class_1923 chunk, class_2338 genPos) {
            class_1923 home = home();
            long seed = world.method_8412();
            // Long arithmetic wraps on overflow. Changing the seed, the home chunk, the builder or
            // the dimension id changes the key.
            long key = seed * 31 + home.method_8324() * 17L + builder.hashCode() + world.method_8410().method_27983().method_29177().hashCode();
            // the plan is built around the site's centre, not this chunk
            class_2338 centre = new class_2338(home.method_33940(), y, home.method_33942());
            // the random source is seeded from the site key, so every chunk sees the same build
            class_5819 rnd = class_5819.method_43049(key);
            // The same key and the random source seeded from it are passed for every chunk of this
            // site.
            GrandPlan plan = GrandPlan.get(key, world, generator, world.method_8410().method_14178().method_41248(),
                    paper -> Grand.build(builder, paper, rnd, centre), rnd);
            // widen the paste area by a chunk on each side, clipped to the piece's box
            class_3341 wide = new class_3341(bounds.method_35415() - 16, bounds.method_35416(), bounds.method_35417() - 16,
                    bounds.method_35418() + 16, bounds.method_35419(), bounds.method_35420() + 16);
            class_3341 share = this.field_15315.method_14657(wide) ? new class_3341(
                    Math.max(wide.method_35415(), this.field_15315.method_35415()), wide.method_35416(), Math.max(wide.method_35417(), this.field_15315.method_35417()),
                    Math.min(wide.method_35418(), this.field_15315.method_35418()), wide.method_35419(), Math.min(wide.method_35420(), this.field_15315.method_35420()))
                    : bounds;
            // Both the widened share and the chunk's own bounds go to paste.
            plan.paste(world, share, bounds);
        }
    }
}

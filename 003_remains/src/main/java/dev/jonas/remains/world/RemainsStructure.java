package dev.jonas.remains.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.Edition;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A placed scene: a locator with one piece. The feature does the work.
 */
public class RemainsStructure extends Structure {

    /** {@code biome_y} pins the Y used for the biome check and the start position. */
    public static final MapCodec<RemainsStructure> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            settingsCodec(i),
            PlacedFeature.CODEC.fieldOf("feature").forGetter(s -> s.feature),
            Codec.INT.optionalFieldOf("biome_y").forGetter(s -> s.biomeY),
            Flat.CODEC.optionalFieldOf("flat").forGetter(s -> s.flat)
    ).apply(i, RemainsStructure::new));

    /** Reject sites whose footprint isn't flat. */
    public record Flat(int radius, int tolerance) {
        /**
         * Radius 0 collapses all 25 samples onto the centre, so the check then only tests for
         * water there.
         */
        public static final Codec<Flat> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 24).fieldOf("radius").forGetter(Flat::radius),
                Codec.intRange(0, 16).fieldOf("tolerance").forGetter(Flat::tolerance)
        ).apply(i, Flat::new));
    }

    private final Holder<PlacedFeature> feature;
    private final Optional<Integer> biomeY;
    private final Optional<Flat> flat;

    public RemainsStructure(StructureSettings settings, Holder<PlacedFeature> feature,
                            Optional<Integer> biomeY, Optional<Flat> flat) {
        super(settings);
        this.feature = feature;
        this.biomeY = biomeY;
        this.flat = flat;
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext ctx) {
        // Checked before any height or biome sampling, so a disabled scene costs no noise lookups.
        if (!inEdition(ctx)) return Optional.empty();

        // The scene is centred on the middle of the chunk.
        ChunkPos c = ctx.chunkPos();
        int x = c.getMiddleBlockX();
        int z = c.getMiddleBlockZ();
        // When biome_y is set it replaces the surface height for both the biome check and the
        // start position.
        int y = biomeY.orElseGet(() ->
                ctx.chunkGenerator().getFirstOccupiedHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                        ctx.heightAccessor(), ctx.randomState()));
        // Biomes are sampled at quart resolution, so block coordinates are shifted down to 4-block
        // cells first.
        if (!ctx.validBiome().test(ctx.chunkGenerator().getBiomeSource().getNoiseBiome(
                QuartPos.fromBlock(x), QuartPos.fromBlock(y), QuartPos.fromBlock(z), ctx.randomState().sampler())))
            return Optional.empty();

        // Optionally require a flat, dry footprint around the center.
        if (flat.isPresent() && !flat(ctx, x, z, flat.get())) return Optional.empty();

        // The start uses the pinned or surface Y. The single piece is sized from the chunk, not
        // from the footprint radius.
        return Optional.of(new GenerationStub(new BlockPos(x, y, z),
                builder -> builder.addPiece(new FeaturePiece(feature, c, ctx.heightAccessor()))));
    }

    /** Settlement features follow their kind; all other features follow the corpse edition. */
    private boolean inEdition(GenerationContext ctx) {
        // Unwraps the placed feature to its configured feature, whose config type decides which
        // toggle applies.
        ConfiguredFeature<?, ?> configured = feature.value().feature().value();
        if (configured.config() instanceof SettlementFeature.Config cfg)
            return SettlementFeature.built(cfg.kind());
        return Edition.corpses();
    }

    private static boolean flat(GenerationContext ctx, int x, int z, Flat flat) {
        // Sample on a 5×5 lattice spanning the radius.
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (int sx = -2; sx <= 2; sx++) for (int sz = -2; sz <= 2; sz++) {
            // Integer division truncates toward zero. With radius 5 the offsets are -5, -2, 0, 2,
            // 5, so odd radii give an uneven lattice.
            int ox = x + (sx * flat.radius() / 2);
            int oz = z + (sz * flat.radius() / 2);
            // Land only: over water the surface and the ocean floor differ.
            int h = ctx.chunkGenerator().getFirstOccupiedHeight(ox, oz,
                    Heightmap.Types.WORLD_SURFACE_WG, ctx.heightAccessor(), ctx.randomState());
            int floor = ctx.chunkGenerator().getFirstOccupiedHeight(ox, oz,
                    Heightmap.Types.OCEAN_FLOOR_WG, ctx.heightAccessor(), ctx.randomState());
            // Any sample where water lies above the floor makes the two heights differ, and one
            // such sample rejects the whole site.
            if (h != floor) return false;
            lo = Math.min(lo, h);
            hi = Math.max(hi, h);
        }
        // One block of extra slack on top of the tolerance.
        return hi - lo <= flat.tolerance() + 1;
    }

    @Override
    public StructureType<?> type() {
        return RemainsStructures.TYPE.get();
    }
}

/*
 * Wraps a placed feature in a structure piece whose box spans its home chunk plus sixteen blocks
 * on every side, so the feature may write into neighbouring chunks. Only the home chunk runs the
 * feature, drawing it through Blueprint.make and pasting the result over the whole box. Every
 * other chunk the piece touches looks up a blueprint under the same key and pastes just its own
 * slice. The piece keeps only the feature's registry key, saved and read back under the tag
 * "Feature".
 */
package dev.jonas.remains.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * Draws a placed feature as a structure piece, so that it may reach into the neighbouring chunks
 * around its home chunk.
 *
 * See {@link Blueprint}.
 */
public class FeaturePiece extends StructurePiece {

    private final ResourceKey<PlacedFeature> feature;

    public FeaturePiece(Holder<PlacedFeature> feature, ChunkPos chunk, LevelHeightAccessor height) {
        super(RemainsStructures.PIECE.get(), 0, new BoundingBox(
                chunk.getMinBlockX() - 16, height.getMinBuildHeight(), chunk.getMinBlockZ() - 16,
                chunk.getMaxBlockX() + 16, height.getMaxBuildHeight() - 1, chunk.getMaxBlockZ() + 16
        ));
        // An unregistered holder has no key to save, so construction fails here instead of
        // yielding a piece that could not be written out.
        this.feature = feature.unwrapKey().orElseThrow(
                () -> new IllegalStateException("a remains structure needs a registered placed feature"));
    }

    public FeaturePiece(StructurePieceSerializationContext ctx, CompoundTag tag) {
        super(RemainsStructures.PIECE.get(), tag);
        // Reads back the key written by addAdditionalSaveData, so the tag name must match on both
        // sides.
        this.feature = ResourceKey.create(Registries.PLACED_FEATURE, ResourceLocation.parse(tag.getString("Feature")));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.putString("Feature", this.feature.location().toString());
    }

    /** The chunk at the centre of the piece — the one the feature is placed from. */
    public ChunkPos home() {
        // The box reaches 16 blocks evenly past the home chunk, so its centre stays inside it: for
        // chunk x=2 (blocks 32..47) the box runs 16..63, the centre x is 40, and 40 >> 4 gives 2.
        return new ChunkPos(
                SectionPos.blockToSectionCoord(this.boundingBox.getCenter().getX()),
                SectionPos.blockToSectionCoord(this.boundingBox.getCenter().getZ())
        );
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                            RandomSource rnd, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
        ChunkPos home = home();
        // Keyed by home chunk, feature and dimension, so each dimension keeps its own blueprint.
        long key = Blueprint.key(home, this.feature.location().hashCode() * 17L
                + level.getLevel().dimension().location().hashCode());

        // Other chunks only paste their part of a blueprint already drawn.
        if (!chunk.equals(home)) {
            // If the home chunk has not been processed yet, no blueprint is found and this chunk
            // pastes nothing from the piece.
            Blueprint b = Blueprint.get(key);
            if (b != null) b.paste(level, chunkBox);
            return;
        }

        // If the key no longer resolves in the registry, nothing is placed.
        level.registryAccess().registry(Registries.PLACED_FEATURE)
                .flatMap(r -> r.getHolder(this.feature))
                .ifPresent(h -> {
                    // The feature is placed from the home chunk's minimum corner at the lowest
                    // build height.
                    BlockPos origin = new BlockPos(chunk.getMinBlockX(), level.getMinBuildHeight(), chunk.getMinBlockZ());
                    Blueprint b = Blueprint.make(key, level, paper -> h.value().place(paper, generator, rnd, origin));
                    // Pastes across the whole piece box rather than only chunkBox.
                    b.paste(level, this.boundingBox);
                });
    }
}

/*
 * Registers the structure type and the piece type in the "remains" namespace through deferred
 * registers, and builds structure tag keys for scene kinds. register(bus) has to run during mod
 * setup, because RemainsStructure.type() calls TYPE.get(), which only resolves once the registry
 * has been filled.
 */
package dev.jonas.remains.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RemainsStructures {

    private RemainsStructures() {
    }

    public static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(
            Registries.STRUCTURE_TYPE, "remains");
    public static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(
            Registries.STRUCTURE_PIECE, "remains");

    /**
     * The outer lambda is the registry supplier. The inner lambda is the StructureType itself,
     * whose one method returns RemainsStructure.CODEC.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<RemainsStructure>> TYPE =
            TYPES.register("remains", () -> () -> RemainsStructure.CODEC);
    /**
     * The FeaturePiece constructor reference serves as the piece type that rebuilds pieces from
     * saved chunk data.
     */
    public static final DeferredHolder<StructurePieceType, StructurePieceType> PIECE =
            PIECES.register("feature", () -> FeaturePiece::new);

    /** The structure tag {@code remains:where/<kind>}. */
    public static TagKey<Structure> where(String kind) {
        // For example, where("camp") gives the tag remains:where/camp.
        return TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("remains", "where/" + kind));
    }

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        PIECES.register(bus);
    }
}

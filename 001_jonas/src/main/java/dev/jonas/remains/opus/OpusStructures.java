/*
 * Creates three registers under the "opus" namespace, for structure types, structure pieces and
 * placement types, and fills them with holders at class initialisation. Types and the placement
 * map to codecs from GreatHall, GrandStructure and NearSpawn; pieces map to factories that rebuild
 * a GreatHall or GrandStructure piece from a context and a tag. register attaches the placement
 * register to the bus without aliasing, then aliases and attaches the type register and the piece
 * register, in that order.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.world.GreatHall;
import dev.jonas.remains.opus.world.grand.GrandStructure;
import dev.jonas.remains.opus.world.grand.NearSpawn;

import net.minecraft.class_3773;
import net.minecraft.class_6875;
import net.minecraft.class_7151;
import net.minecraft.class_7924;

/** Structure registries for the deck's own worldgen. */
public final class OpusStructures {
    private OpusStructures() {}

    public static final DeferredRegister<class_7151<?>> TYPES =
            DeferredRegister.create(class_7924.field_41231, "opus");

    public static final DeferredRegister<class_3773> PIECES =
            DeferredRegister.create(class_7924.field_41227, "opus");

    /**
     * The outer lambda is the supplier the register calls later; the inner lambda is the
     * class_7151 value itself, which returns GreatHall.CODEC.
     */
    public static final DeferredHolder<class_7151<?>, class_7151<GreatHall>> GREAT_HALL =
            TYPES.register("great_hall", () -> () -> GreatHall.CODEC);

    /**
     * The three GreatHall pieces differ only in what they take from the context: Tile gets
     * ctx.comp_135() and the tag, while Descent and Court are built from the tag alone.
     */
    public static final DeferredHolder<class_3773, class_3773> TILE =
            PIECES.register("great_hall_tile", () -> (ctx, tag) -> new GreatHall.Tile(ctx.comp_135(), tag));

    public static final DeferredHolder<class_3773, class_3773> DESCENT =
            PIECES.register("great_hall_descent", () -> (ctx, tag) -> new GreatHall.Descent(tag));

    public static final DeferredHolder<class_3773, class_3773> COURT =
            PIECES.register("great_hall_court", () -> (ctx, tag) -> new GreatHall.Court(tag));

    public static final DeferredHolder<class_7151<?>, class_7151<GrandStructure>> GRAND =
            TYPES.register("grand", () -> () -> GrandStructure.CODEC);

    /**
     * Unlike the GreatHall pieces, GrandStructure.Piece receives the whole context.
     */
    public static final DeferredHolder<class_3773, class_3773> GRAND_PIECE =
            PIECES.register("grand_piece", () -> (ctx, tag) -> new GrandStructure.Piece(ctx, tag));

    public static final DeferredRegister<class_6875<?>> PLACEMENTS =
            DeferredRegister.create(class_7924.field_41228, "opus");

    /** The structure placement type backed by {@link NearSpawn}. */
    public static final DeferredHolder<class_6875<?>, class_6875<NearSpawn>> NEAR_SPAWN =
            PLACEMENTS.register("near_spawn", () -> () -> NearSpawn.CODEC);

    static void register(IEventBus bus) {
        // PLACEMENTS is attached first and is the only one of the three registers not passed to
        // Opus.alias.
        PLACEMENTS.register(bus);
        Opus.alias(TYPES);
        TYPES.register(bus);
        Opus.alias(PIECES);
        PIECES.register(bus);
    }
}

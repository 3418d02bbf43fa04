/*
 * Registers the one block entity type, which ties CorpseBlockEntity to the corpse block.
 * RemainsMod's constructor attaches it through register, after RemainsBlocks.
 */
package dev.jonas.remains;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RemainsBlockEntities {

    private RemainsBlockEntities() {}

    public static final DeferredRegister<BlockEntityType<?>> TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, RemainsMod.MODID);

    /**
     * The supplier runs only when the registry fires, so RemainsBlocks.CORPSE.get() already
     * resolves here. build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CorpseBlockEntity>> CORPSE =
            TYPES.register("corpse", () ->
                    BlockEntityType.Builder.of(CorpseBlockEntity::new, RemainsBlocks.CORPSE.get())
                            .build(null));

    static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}

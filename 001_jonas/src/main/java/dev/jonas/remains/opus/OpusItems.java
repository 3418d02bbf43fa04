/*
 * Declares the mod's two items, the chronicle and the place map, in an item register under the
 * opus namespace. Opus calls register during construction, which adds old-namespace aliases and
 * hands the register to the mod bus.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.opus.chronicle.ChronicleItem;
import dev.jonas.remains.opus.social.PlaceMap;

import net.minecraft.class_1792;

/** Opus's items. */
public final class OpusItems {
    private OpusItems() {}

    public static final DeferredRegister.Items ITEMS
            = DeferredRegister.createItems(Opus.MODID);

    /**
     * The register's supplier builds the ChronicleItem only when the registry is filled, not when
     * this field is set.
     */
    public static final DeferredItem<class_1792> CHRONICLE
            = ITEMS.register("chronicle", () -> new ChronicleItem(
            new class_1792.class_1793().method_7889(1)));

    public static final DeferredItem<class_1792> PLACE_MAP
            = ITEMS.register("place_map", PlaceMap::new);

    static void register(IEventBus bus) {
        Opus.alias(ITEMS);
        ITEMS.register(bus);
    }
}

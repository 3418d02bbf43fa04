package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.opus.neo.neoforge.registries.Linked;
import dev.jonas.remains.opus.living.Favour;
import dev.jonas.skarrn.ability.StormScythe;

import net.minecraft.class_1792;

/**
 * The trophy forges — each boss trophy maps to the relic item it forges into.
 */
public final class Forged {
    private Forged() {
    }

    /**
     * Each handle links to the item of the same name in the ability module's Forged.
     */
    public static final DeferredItem<class_1792> SAND_RIPPER = Linked.link(dev.jonas.skarrn.ability.Forged.SAND_RIPPER);
    public static final DeferredItem<class_1792> FROST_MAIL = Linked.link(dev.jonas.skarrn.ability.Forged.FROST_MAIL);
    public static final DeferredItem<class_1792> EMBER_HAMMER = Linked.link(dev.jonas.skarrn.ability.Forged.EMBER_HAMMER);
    public static final DeferredItem<class_1792> DEEP_TRIDENT = Linked.link(dev.jonas.skarrn.ability.Forged.DEEP_TRIDENT);

    /** Nothing to register here; the items are linked from elsewhere. */
    @SuppressWarnings("EmptyMethod")
    static void register(IEventBus bus) {
    }

    /** the relic a trophy forges into, or null if it forges into nothing. */
    public static class_1792 forge(class_1792 trophy) {
        // Trophies are matched by item instance identity, in this order.
        if (trophy == Beasts.SAND_MAW_TOOTH.get()) return SAND_RIPPER.get();
        if (trophy == Beasts.COLOSSUS_HEART.get()) return FROST_MAIL.get();
        if (trophy == Beasts.EMBER_CORE.get()) return EMBER_HAMMER.get();
        if (trophy == Beasts.DEEP_EYE.get()) return DEEP_TRIDENT.get();
        class_1792 antler = Favour.antler();
        // The null check keeps a null trophy from matching a missing antler and forging a scythe.
        if (antler != null && trophy == antler) return StormScythe.SCYTHE.get();
        return null;
    }
}

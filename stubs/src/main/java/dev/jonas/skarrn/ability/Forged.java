// Stand-in for the skarrn mod's class dev.jonas.skarrn.ability.Forged: the relics forged from beast trophies.
package dev.jonas.skarrn.ability;

import dev.jonas.skarrn.neo.neoforge.registries.DeferredItem;

import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public final class Forged {
    private Forged() {}

    public static final DeferredItem<class_1792> SAND_RIPPER = DeferredItem.plain("sand_ripper");
    public static final DeferredItem<class_1792> FROST_MAIL = DeferredItem.plain("frost_mail");
    /** Raised while use is held down (opus' HammerHand winds it up over the use). */
    public static final DeferredItem<class_1792> EMBER_HAMMER = DeferredItem.register("ember_hammer", p -> new class_1792(p) {
        @Override public int method_7881(class_1799 st, class_1309 who) { return 72000; }
    });
    public static final DeferredItem<class_1792> DEEP_TRIDENT = DeferredItem.plain("deep_trident");
}

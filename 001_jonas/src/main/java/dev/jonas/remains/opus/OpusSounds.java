/*
 * Declares the deck's sound events in one register under the "opus" namespace. Each public holder
 * comes from sound, which registers the entry under its plain name and builds the event from an id
 * made of "opus" and that same name, so the registry name and the event's own id always agree.
 * register hands the register to Opus.alias and then attaches it to the event bus, the same
 * two-step order the other registries in this package use. Holders are grouped by use, such as
 * wizard, swings, the ashen and voidborn creatures, and effects, but the grouping carries no
 * meaning in code.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;

import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7924;

/** The deck's own sounds, each a variable-range event with the id {@code opus:<name>}. */
public final class OpusSounds {
    private OpusSounds() {}

    /**
     * SOUNDS has to stay above the holder fields, since Java runs static initialisers top to
     * bottom and sound dereferences SOUNDS; placed lower, the first holder would meet a null
     * register.
     */
    public static final DeferredRegister<class_3414> SOUNDS =
            DeferredRegister.create(class_7924.field_41225, "opus");

    public static final DeferredHolder<class_3414, class_3414> WIZARD_APPEAR = sound("wizard_appear");
    public static final DeferredHolder<class_3414, class_3414> WIZARD_VANISH = sound("wizard_vanish");
    public static final DeferredHolder<class_3414, class_3414> WIZARD_CAST = sound("wizard_cast");

    public static final DeferredHolder<class_3414, class_3414> SWING_LIGHT = sound("swing_light");

    public static final DeferredHolder<class_3414, class_3414> SWING_HEAVY = sound("swing_heavy");
    public static final DeferredHolder<class_3414, class_3414> SHIELD_BASH = sound("shield_bash");
    public static final DeferredHolder<class_3414, class_3414> ROCK_RIP = sound("rock_rip");

    public static final DeferredHolder<class_3414, class_3414> ASHEN_HURT = sound("ashen_hurt");
    public static final DeferredHolder<class_3414, class_3414> ASHEN_DEATH = sound("ashen_death");
    public static final DeferredHolder<class_3414, class_3414> ASHEN_IDLE = sound("ashen_idle");
    public static final DeferredHolder<class_3414, class_3414> ASHEN_STEP = sound("ashen_step");

    public static final DeferredHolder<class_3414, class_3414> VOIDBORN_HURT = sound("voidborn_hurt");
    public static final DeferredHolder<class_3414, class_3414> VOIDBORN_DEATH = sound("voidborn_death");
    public static final DeferredHolder<class_3414, class_3414> VOIDBORN_IDLE = sound("voidborn_idle");
    public static final DeferredHolder<class_3414, class_3414> VOIDBORN_STEP = sound("voidborn_step");
    public static final DeferredHolder<class_3414, class_3414> VOIDBORN_BLINK = sound("voidborn_blink");

    public static final DeferredHolder<class_3414, class_3414> ROCK_IMPACT = sound("rock_impact");
    public static final DeferredHolder<class_3414, class_3414> WHIRL = sound("whirl");
    public static final DeferredHolder<class_3414, class_3414> VINE_LASH = sound("vine_lash");
    public static final DeferredHolder<class_3414, class_3414> SPIRIT_CALL = sound("spirit_call");
    public static final DeferredHolder<class_3414, class_3414> HOOVES = sound("hooves");
    public static final DeferredHolder<class_3414, class_3414> SMOKE_STEP = sound("smoke_step");
    public static final DeferredHolder<class_3414, class_3414> FIRE_BREATH = sound("fire_breath");
    public static final DeferredHolder<class_3414, class_3414> FIRE_BURST = sound("fire_burst");
    public static final DeferredHolder<class_3414, class_3414> RIFT = sound("rift");
    public static final DeferredHolder<class_3414, class_3414> VOID_PULL = sound("void_pull");
    public static final DeferredHolder<class_3414, class_3414> VOID_BURST = sound("void_burst");

    /**
     * The lambda captures name and is given to register as a supplier, so class_3414.method_47908
     * runs only when the register calls it, not when this field is initialised. Example:
     * sound("rift") registers under "rift", and the event it builds carries the id opus:rift.
     */
    private static DeferredHolder<class_3414, class_3414> sound(String name) {
        return SOUNDS.register(name, () -> class_3414.method_47908(class_2960.method_60655("opus", name)));
    }

    /**
     * Opus.alias sees the register before it is attached to the bus; the same order is used in
     * OpusParticles and OpusStructures.
     */
    public static void register(IEventBus bus) {
        Opus.alias(SOUNDS);
        SOUNDS.register(bus);
    }
}

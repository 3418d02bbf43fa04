/*
 * Spawns a mount under a folk rider and seats the rider on it. Riders who are orcish by faction or
 * race get a warg from Warg.carry. Everyone else gets a newly created horse that is placed at the
 * rider, set up for the local difficulty, tamed and tagged. It is then given a coat and barding by
 * faction, added to the level and ridden.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.remains.Race;

import javax.annotation.Nullable;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1498;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_3730;
import net.minecraft.class_5148;
import net.minecraft.class_5149;
import net.minecraft.class_5819;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

/**
 * Mounts for folk: a tamed horse with a coat and barding chosen by faction, or a warg for
 * orcish riders.
 */
public final class Mounts {
    private Mounts() {}

    /** The tag put on every horse minted here. */
    public static final String TAG = "remains_mount";

    /**
     * Returns the warg or the horse, or null when the horse type cannot create an entity; the
     * horse copies the rider's position and yaw, with a pitch of 0.
     */
    @Nullable
    public static class_1308 mount(class_3218 level, Folk rider) {
        Faction f = rider.faction();
        if (Warg.orcish(f) || rider.race() == Race.ORC)   // orcish folk ride wargs
            return Warg.carry(level, rider);
        class_1498 horse = class_1299.field_6139.method_5883(level, class_3730.field_16471);
        if (horse == null) return null;
        class_5819 rnd = level.field_9229;
        horse.method_5808(rider.method_23317(), rider.method_23318(), rider.method_23321(), rider.method_36454(), 0f);
        horse.method_5943(level, level.method_8404(rider.method_24515()),
                class_3730.field_16467, null);
        horse.method_6766(true);
        horse.method_5780(TAG);
        Faction side = rider.faction();
        // Barrow, tusk and guild horses each get one of two fixed coats, chosen by a random
        // boolean; any other faction draws from all coats, and markings are always drawn from all
        // values.
        class_5149 coat = switch (side) {
            case BARROW -> rnd.method_43056() ? class_5149.field_23821
                    : class_5149.field_23816;
            case TUSK -> rnd.method_43056() ? class_5149.field_23820
                    : class_5149.field_23822;
            case GUILD -> rnd.method_43056() ? class_5149.field_23818
                    : class_5149.field_23817;
            default -> class_5149.values()[rnd.method_43048(class_5149.values().length)];
        };
        horse.method_27076(coat, class_5148.values()[rnd.method_43048(class_5148.values().length)]);
        class_1799 armor = switch (side) {
            // A barrow rider whose method_6063 value is 30 or more gets the first item; below 30
            // the rider gets the tintable barding that tusk riders always get.
            case BARROW -> new class_1799(rider.method_6063() >= 30f ? class_1802.field_8578 : class_1802.field_18138);
            case TUSK -> new class_1799(class_1802.field_18138);
            default -> class_1799.field_8037;
        };
        // Only that barding item is dyed, so the other barrow item keeps its own colour; the tint
        // is 0x4A3A2A for tusk and 0x7A2020 for barrow.
        if (armor.method_31574(class_1802.field_18138))
            // tint the barding by faction
            armor.method_57379(class_9334.field_49644,
                    new class_9282(side == Faction.TUSK ? 0x4A3A2A : 0x7A2020));
        // Only a non-empty stack is equipped on the horse.
        if (!armor.method_7960()) horse.method_56678(armor);
        level.method_8649(horse);
        // The horse is added to the level before the rider mounts, so the rider boards an entity
        // that is already in the world.
        rider.method_5873(horse, true, true);
        return horse;
    }
}

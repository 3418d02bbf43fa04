/*
 * Turns a living entity's death and its damage source into a DeathBlow: a unit horizontal
 * direction, a push strength, and, for projectiles, where the hit landed and which stack is left
 * in or kept from the body. of tries its cases in order: a damage tag, a projectile (tridents
 * apart), a direct melee hit by a living attacker, and a weak default. Only the projectile case
 * sets a non-zero reach, and only a trident without the checked enchantment sets thrown.
 */
package dev.jonas.remains;

import javax.annotation.Nullable;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1685;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_243;
import net.minecraft.class_3489;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8103;

/**
 * The death, seen from the ground: which way the blow came from, how hard it was, and what was left in the body.
 */
public record DeathBlow(class_243 dir, double force, boolean whole, class_1799 pin,
                        double height, double side, double reach,
                        class_1799 keep, @Nullable class_1297 thrown) {

    public static DeathBlow of(class_1309 dead, class_1282 s) {
        class_1297 direct = s.method_5526();
        class_1297 by = s.method_5529();
        class_243 from = direct != null ? direct.method_73189() : by != null ? by.method_73189() : null;
        // Points from the source toward the body with the vertical part dropped; with neither
        // entity it starts as zero.
        class_243 dir = from == null ? class_243.field_1353 : dead.method_73189().method_1020(from).method_18805(1, 0, 1);
        // A near-zero vector, from no source or a source at the body's own spot, is replaced by a
        // random horizontal direction, so dir always has length one.
        dir = dir.method_1027() < 1.0e-6 ? class_243.method_1030(0, dead.method_59922().method_43057() * 360f) : dir.method_1029();

        if (s.method_48789(class_8103.field_42249)) {
            return new DeathBlow(dir, 0.22, true, class_1799.field_8037, 0.5, 0, 0, class_1799.field_8037, null);
        }

        if (direct instanceof class_1665 arrow) {
            class_243 v = arrow.method_18798();
            class_243 flat = v.method_18805(1, 0, 1);
            if (flat.method_1027() > 1.0e-6) {
                dir = flat.method_1029();
            }
            double speed = v.method_1033();
            // Hit height relative to the body; for example, 1.2 above the feet on a 1.8-tall body
            // gives 0.67, and bodies under 0.5 tall are divided by 0.5 instead.
            double height = (arrow.method_23318() - dead.method_23318()) / Math.max(dead.method_17682(), 0.5);
            class_243 off = arrow.method_73189().method_1020(dead.method_73189()).method_18805(1, 0, 1);
            class_243 across = off.method_1020(dir.method_1021(off.method_1026(dir)));
            // Signed sideways offset: with dir (1,0,0) and offset (0.3,0,0.2), the along-part 0.3
            // is removed and the dot with the perpendicular (0,0,1) gives 0.2.
            double side = across.method_1026(new class_243(-dir.field_1350, 0, dir.field_1352));

            if (arrow instanceof class_1685 trident) {
                class_1799 st = trident.method_54759().method_7972();
                if (level(dead, st, class_1893.field_9120) > 0) {
                    // Loyalty brings it home: nothing is stuck in the body and the trident flies back.
                    return new DeathBlow(dir, 0.12, false, class_1799.field_8037, height, side, 0, class_1799.field_8037, null);
                }
                return new DeathBlow(dir, 0.16, false, st, height, side, 3.0, st, trident);
            }

            // Fast arrows pass through three times in four, and pin holds an arrow only then,
            // while keep always does. Force grows with speed; for example, speed 3 gives 0.135.
            boolean through = speed > 1.6 && dead.method_59922().method_43057() < 0.75f;
            class_1799 arrowItem = new class_1799(class_1802.field_8107);
            return new DeathBlow(dir, 0.03 + 0.035 * speed, false, through ? arrowItem : class_1799.field_8037,
                    height, side, 2.2, arrowItem, null);
        }

        if (by instanceof class_1309 attacker && direct == by) {
            class_1799 w = attacker.method_6047();
            double f;
            if (w.method_31574(class_1802.field_49814)) {
                f = 0.20;
            } else if (w.method_31573(class_3489.field_42612)) {
                f = 0.13;
            } else if (w.method_31573(class_3489.field_42611) || w.method_31574(class_1802.field_8547)) {
                f = 0.08;
            } else {
                f = w.method_7960() ? 0.05 : 0.07; // A bare hand hits softest.
            }
            // Adds 0.06 per enchantment level on the weapon, so a 0.13 weapon at level 2 gives
            // 0.25.
            f += 0.06 * level(dead, w, class_1893.field_9121);
            return new DeathBlow(dir, f, false, class_1799.field_8037, 0.75, 0, 0, class_1799.field_8037, null);
        }

        return new DeathBlow(dir, 0.015, false, class_1799.field_8037, 0.75, 0, 0, class_1799.field_8037, null);
    }

    /**
     * Reads the enchantment's level on the stack through the entity's registries; an empty stack
     * or an enchantment missing from the registry counts as zero.
     */
    private static int level(class_1309 e, class_1799 st, class_5321<class_1887> key) {
        if (st.method_7960()) {
            return 0;
        }
        return e.method_73183().method_30349().method_46759(class_7924.field_41265)
                .flatMap(r -> r.method_46746(key)).map(h -> class_1890.method_8225(h, st)).orElse(0);
    }
}

/*
 * Crossbow that raises the base damage of each arrow it fires and tags it as a hammer bolt, so
 * Flight's damage listener pushes back whatever it hurts; its tooltip is the shared description
 * line.
 */
package dev.jonas.remains.opus.arms;

import dev.jonas.opus.neo.V11;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/** A crossbow whose bolts hit harder and knock their target back. */
public class Crossbow extends class_1764 {
    public final float damage;

    public Crossbow(float damage, class_1792.class_1793 props) {
        super(props);
        this.damage = damage;
    }

    @Override
    protected class_1676 method_57344(class_1937 level, class_1309 shooter, class_1799 weapon, class_1799 ammo, boolean crit) {
        class_1676 projectile = super.method_57344(level, shooter, weapon, ammo, crit);
        if (projectile instanceof class_1665 arrow) {
            // Scales the arrow's existing base damage: with the registered 1.6, a base of 2.0
            // becomes 3.2. Projectiles that are not class_1665 come back untouched and untagged.
            arrow.method_7438(V11.baseDamage(arrow) * this.damage);
            Flight.hammer(arrow);
        }
        return projectile;
    }

    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 flag) {
        List<class_2561> lines = V11.lines(tooltip);
        Arms.describe(this, lines);
    }
}

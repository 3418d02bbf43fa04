/*
 * Sword item that carries an Edge: each hit runs the edge's effects and then the parent's hit
 * handling, the edge alone decides the method_58403 value, blunt edges refuse the sweep ability,
 * and the tooltip is the shared description line.
 */
package dev.jonas.remains.opus.arms;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.ItemAbilities;
import dev.jonas.opus.neo.neoforge.common.ItemAbility;
import dev.jonas.opus.neo.v11.SwordItem;
import dev.jonas.opus.neo.v11.Tier;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** A sword that applies its edge to whatever it hits; blunt edges cannot sweep. */
public class Blade extends SwordItem {
    public final Edge edge;

    public Blade(Tier tier, Edge edge, class_1792.class_1793 props) {
        super(tier, props);
        this.edge = edge;
    }

    @Override
    public void method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        this.hurtEnemy(stack, target, attacker);
    }
    /**
     * Edge effects run before the parent's hit handling; method_7873 ignores the returned value.
     */
    private boolean hurtEnemy(class_1799 stack, class_1309 target, class_1309 attacker) {
        this.edge.struck(stack, target, attacker);
        return V11.run(() -> super.method_7873(stack, target, attacker));
    }

    /**
     * Ignores amount and source: a PIERCE blade against a target with 8 armor gives 2.0, any
     * non-pierce edge 0.0.
     */
    public float method_58403(class_1297 target, float amount, class_1282 source) {
        return this.edge.bonus(target);
    }

    /**
     * Blunt edges are BLUNT, PIERCE, QUAKE and QUAKE_BURN. Any other ability is answered by the
     * sword's defaults.
     */
    public boolean canPerformAction(class_1799 stack, ItemAbility ability) {
        // For a blunt edge asked about SWORD_SWEEP this is false without consulting the parent;
        // every other case takes the parent's answer.
        return ! (this.edge.blunt() && ability == ItemAbilities.SWORD_SWEEP) && super.canPerformAction(stack, ability);
    }

    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 flag) {
        List<class_2561> lines = V11.lines(tooltip);
        Arms.describe(this, lines);
    }
}

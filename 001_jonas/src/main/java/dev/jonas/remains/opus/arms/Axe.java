/*
 * Axe item that runs its Edge's strike effects on each hit, ahead of the parent's own hit
 * handling, and shows the shared description line as its tooltip.
 */
package dev.jonas.remains.opus.arms;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.v11.AxeItem;
import dev.jonas.opus.neo.v11.Tier;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** An axe that applies its edge to whatever it hits. */
public class Axe extends AxeItem {
    public final Edge edge;

    public Axe(Tier tier, Edge edge, class_1792.class_1793 props) {
        super(tier, props);
        this.edge = edge;
    }

    @Override
    public void method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        this.hurtEnemy(stack, target, attacker);
    }
    /**
     * The edge acts first; the parent's result from V11.run is returned here, but method_7873
     * drops it.
     */
    private boolean hurtEnemy(class_1799 stack, class_1309 target, class_1309 attacker) {
        this.edge.struck(stack, target, attacker);
        return V11.run(() -> super.method_7873(stack, target, attacker));
    }

    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 flag) {
        // V11.lines adapts the tooltip consumer to a list so Arms.describe can add to it.
        List<class_2561> lines = V11.lines(tooltip);
        Arms.describe(this, lines);
    }
}

package dev.jonas.remains.opus.arms;

import dev.jonas.opus.neo.V11;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_10712;
import net.minecraft.class_1309;
import net.minecraft.class_1665;
import net.minecraft.class_1676;
import net.minecraft.class_1753;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/** A bow with its own draw time, arrow speed, damage and spread. */
public class Bow extends class_1753 {
    /**
     * Ticks to reach full pull; must be positive, since both power() and release divide by it.
     */
    public final int draw;
    /**
     * Velocity, damage and spread are multipliers on the vanilla values, so 1.0 leaves each one
     * unchanged.
     */
    public final float velocity;
    public final float damage;
    public final float spread;
    public final boolean straight;

    public Bow(int draw, float velocity, float damage, float spread, boolean straight, class_1792.class_1793 props) {
        super(props);
        this.draw = draw;
        this.velocity = velocity;
        this.damage = damage;
        this.spread = spread;
        this.straight = straight;
    }

    /**
     * Called once the arrow's base damage has been set. Straight bows mark the arrow to fly
     * without gravity.
     */
    public void loosed(class_1665 arrow) {
        if (this.straight) {
            Flight.straighten(arrow);
        }
    }

    /** Pull progress for the held ticks, with this bow's draw time scaled onto the vanilla twenty ticks. */
    public float power(int ticks) {
        // With a 30-tick draw, 15 held ticks become round(15 * 20 / 30) = 10, which is half of the
        // vanilla pull.
        return method_7722(Math.round(ticks * 20.0f / this.draw));
    }

    /** Releases with the held time rescaled so the vanilla release sees this bow's draw time. */
    @Override
    public boolean method_7840(class_1799 stack, class_1937 level, class_1309 who, int timeLeft) {
        // Always reports the release as handled, whatever the vanilla release did.
        this.releaseUsing(stack, level, who, timeLeft);
        return true;
    }
    private void releaseUsing(class_1799 stack, class_1937 level, class_1309 who, int timeLeft) {
        int use = this.method_7881(stack, who);
        int held = use - timeLeft;
        // Passes a fake time-left so that vanilla's own (use - timeLeft) equals the scaled hold.
        // With a 12-tick draw, 6 held ticks read as 10.
        super.method_7840(stack, level, who, (use - Math.round(held * 20.0f / this.draw)));
    }

    @Override
    protected class_1676 method_57344(class_1937 level, class_1309 shooter, class_1799 weapon, class_1799 ammo, boolean crit) {
        class_1676 projectile = super.method_57344(level, shooter, weapon, ammo, crit);
        if (projectile instanceof class_1665 arrow) {
            // Scales the base damage vanilla already gave the arrow. It must run before loosed(),
            // which relies on that damage being set.
            arrow.method_7438(V11.baseDamage(arrow) * this.damage);
            this.loosed(arrow);
        }
        return projectile;
    }

    @Override
    protected void method_7763(class_1309 shooter, class_1676 p, int index, float speed, float inaccuracy, float angle, @Nullable class_1309 target) {
        // Spread scales inaccuracy only: 1.5 makes it half again as wide, and 0.0 removes it.
        super.method_7763(shooter, p, index, speed * this.velocity, inaccuracy * this.spread, angle, target);
    }

    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 display, Consumer<class_2561> tooltip, class_1836 flag) {
        List<class_2561> lines = V11.lines(tooltip);
        Arms.describe(this, lines);
    }
}

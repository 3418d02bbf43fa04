package dev.jonas.remains.living;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Archers. Walk to bow range, draw, loose. Back off if the target is too close. Give up the draw when the target stays hidden too long. */
public class BowGoal extends Goal {
    private static final double FAR = 15, NEAR = 6;
    private final Folk folk;
    /** Ticks the target has been in sight (positive) or out of sight (negative). */
    private int seen, cooldown;

    public BowGoal(Folk folk) {
        this.folk = folk;
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override public boolean canUse() {
        LivingEntity t = folk.getTarget();
        return t != null && t.isAlive() && folk.isHolding(i -> i.getItem() instanceof BowItem);
    }

    @Override public void start() { folk.setAggressive(true); }
    @Override public void stop() { folk.setAggressive(false); folk.stopUsingItem(); seen = 0; }

    @Override public boolean requiresUpdateEveryTick() { return true; }

    @Override public void tick() {
        var t = folk.getTarget();
        if (t == null) return;
        double d = folk.distanceToSqr(t);
        boolean see = folk.getSensing().hasLineOfSight(t);
        // The counter resets to zero whenever sight changes, then counts up while seen and down
        // while hidden. Three ticks in view followed by two out gives 1, 2, 3, -1, -2.
        seen = see ? Math.max(0, seen) + 1 : Math.min(0, seen) - 1;

        // Approach the target when it is beyond 15 blocks (225 squared) or out of sight. Between 6
        // and 15 blocks, hold still.
        if (d > FAR * FAR || !see) folk.walkTo(t, 1.0);
        else if (d < NEAR * NEAR) {
            // Too close. Back up.
            if (folk.getNavigation().isDone()) {
                // A new retreat point is only picked once the last path is done, so the archer
                // does not re-path every tick.
                var away = DefaultRandomPos.getPosAway(folk, 8, 4, t.position());
                if (away != null) folk.walkTo(away.x, away.y, away.z, 1.2);
            }
        } else folk.getNavigation().stop();
        folk.getLookControl().setLookAt(t, 30, 30);

        if (folk.isUsingItem()) {
            if (seen < -40) folk.stopUsingItem(); // Two seconds out of sight.
            else if (see && folk.getTicksUsingItem() >= 20) {
                int drawn = folk.getTicksUsingItem();
                folk.stopUsingItem();
                folk.performRangedAttack(t, BowItem.getPowerForTime(drawn));
                // Pause before drawing again.
                cooldown = 20 + folk.getRandom().nextInt(20);
            }
        } else if (--cooldown <= 0 && seen > 0) {
            folk.startUsingItem(ProjectileUtil.getWeaponHoldingHand(folk, Items.BOW));
        }
    }
}

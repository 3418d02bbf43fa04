package dev.jonas.remains.opus.living;

import dev.jonas.remains.opus.arms.Bow;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1753;
import net.minecraft.class_243;
import net.minecraft.class_5532;

/**
 * Shooting at the target with a bow: close in when it is too far or out of sight, give ground when
 * it is too near, and otherwise stand and shoot.
 */
public class BowGoal extends class_1352 {
    /** Beyond this, close in before shooting. */
    private static final double FAR = 15.0;
    /** Closer than this, give ground. */
    private static final double NEAR = 6.0;
    private final Folk folk;
    private int seen;      // consecutive ticks with sight, negative without: draws hold through brief cover
    private int cooldown;

    public BowGoal(Folk folk) {
        this.folk = folk;
        // Claims these control flags so other goals needing them cannot run alongside.
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 t = folk.method_5968();
        // Runs only with a living target and a bow held.
        return t != null && t.method_5805() && folk.method_24520(i -> i.method_7909() instanceof class_1753);
    }

    @Override
    public void method_6269() {
        folk.method_19540(true);
    }

    @Override
    public void method_6270() {
        folk.method_19540(false);
        folk.method_6021();        // release any draw in progress
        // Resets sight so the next start does not inherit an old run.
        seen = 0;
    }

    @Override
    public boolean method_38846() {
        return true;               // tick every tick, so draws are timed exactly
    }

    @Override
    public void method_6268() {
        class_1309 t = folk.method_5968();
        if (t == null) return;
        // This is the squared distance, compared against 225 (FAR²) and 36 (NEAR²).
        double d = folk.method_5858(t);
        boolean see = folk.method_5985().method_6369(t);
        // A run of sight counts up from 1 and a blind tick restarts at -1. For example, 5 then a
        // blind tick gives -1.
        seen = see ? Math.max(0, seen) + 1 : Math.min(0, seen) - 1;

        if (d > FAR * FAR || !see) folk.walkTo(t, 1.0);
        else if (d < NEAR * NEAR) {
            // give ground, once the last move is done
            if (folk.method_5942().method_6357()) {
                // May find no position, in which case the folk stays put this tick.
                class_243 away = class_5532.method_31511(folk, 8, 4, t.method_73189());
                if (away != null) folk.walkTo(away.field_1352, away.field_1351, away.field_1350, 1.2);
            }
        } else folk.method_5942().method_6340();   // optimal band: stand still and shoot

        folk.method_5988().method_6226(t, 30.0F, 30.0F);

        if (folk.method_6115()) {
            // After more than 40 ticks (2 seconds) unseen, the draw is dropped without a shot.
            if (seen < -40) folk.method_6021();   // out of sight too long: lower the bow
            else if (see && folk.method_6048() >= draw()) {
                int drawn = folk.method_6048();
                folk.method_6021();
                // a vanilla bow falls back to charge-scaled power
                folk.method_7105(t, folk.method_5998(folk.bowHand()).method_7909() instanceof Bow b
                    ? b.power(drawn)
                    : class_1753.method_7722(drawn));
                // Waits 20 to 39 ticks before the next draw.
                cooldown = 20 + folk.method_59922().method_43048(20);
            }
        } else if (--cooldown <= 0 && seen > 0) folk.method_6019(folk.bowHand());
    }

    /** Ticks to a full draw of the folk's bow, 20 for a vanilla one. */
    private int draw() {
        return folk.method_5998(folk.bowHand()).method_7909() instanceof Bow b ? b.draw : 20;
    }
}

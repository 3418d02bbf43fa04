package dev.jonas.remains;

import javax.annotation.Nullable;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * A scavenger bird: it flies in to a corpse, sits and pecks at it, and flies off when a
 * player comes too close, when it is hurt, or after a while.
 */
public class Crow extends class_1308 {
    /**
     * Synced flags, so both sides see whether it is airborne or pecking.
     */
    private static final class_2940<Boolean> FLYING = class_2945.method_12791(Crow.class, class_2943.field_13323);
    private static final class_2940<Boolean> PECKING = class_2945.method_12791(Crow.class, class_2943.field_13323);

    /**
     * Shy ranges in blocks, compared squared in scared(): 8 becomes 64.
     */
    private static final double SHY = 8;
    private static final double SHY_SNEAKING = 3.5;

    // the corpse it is headed to or sitting on
    @Nullable
    private class_2338 body;

    private enum Mind {IN, ON, OFF}

    /**
     * It starts OFF, so a crow never sent anywhere takes off on its first update and leaves.
     */
    private Mind mind = Mind.OFF;
    private class_243 perch = class_243.field_1353;
    private int timer;
    private int peck;
    private int hop;

    public Crow(class_1299<? extends Crow> type, class_1937 level) {
        super(type, level);
        // no collision while airborne
        this.field_5960 = true;
        // it moves by its own velocity only
        method_5875(true);
    }

    public static class_5132.class_5133 attributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 4)
                .method_26868(class_5134.field_23719, 0.3);
    }

    @Override
    protected void method_5693(class_2945.class_9222 b) {
        super.method_5693(b);
        b.method_56912(FLYING, true);
        b.method_56912(PECKING, false);
    }

    /** Whether it is airborne. */
    public boolean flying() {
        return field_6011.method_12789(FLYING);
    }

    /** Whether it is pecking at the body. */
    public boolean pecking() {
        return field_6011.method_12789(PECKING);
    }

    /** Sends it flying in to the corpse at {@code corpse}. */
    public void sendTo(class_2338 corpse) {
        this.body = corpse;
        mind = Mind.IN;
        perch = spotOn(corpse);
        timer = 0;
    }

    /**
     * A random spot near the middle of the corpse, at the height the body sank to.
     */
    private class_243 spotOn(class_2338 corpse) {
        var st = method_73183().method_8320(corpse);
        class_243 mid = st.method_26204() instanceof CorpseBlock ? CorpseBlock.middle(st, corpse) : class_243.method_24955(corpse);
        // the body sits below its block when it sank
        float sink = Corpses.sink(method_73183(), corpse);
        double y = corpse.method_10264() - (Float.isNaN(sink) ? 0 : sink) + 0.3F;
        return new class_243(mid.field_1352 + (field_5974.method_43058() - 0.5) * 0.9, y, mid.field_1350 + (field_5974.method_43058() - 0.5) * 0.9);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6017 = 0;
        // Behaviour runs only where method_8608 is false. The flags above carry the visible state
        // across.
        if (method_73183().method_8608()) return;
        timer++;

        // the body is gone or no longer fleshy, or a player came too close: fly off
        if (mind != Mind.OFF && (this.body == null || !Scavengers.fleshy(method_73183(), this.body) || scared()))
            leave();

        switch (mind) {
            case IN -> comeIn();
            case ON -> sit();
            case OFF -> goAway();
        }
    }

    private void comeIn() {
        class_243 to = perch.method_1020(method_73189());
        double d = to.method_1033();
        // close enough, or flying in for too long: land on the perch
        if (d < 0.25 || timer > 600) {
            method_5814(perch.field_1352, perch.field_1351, perch.field_1350);
            method_18799(class_243.field_1353);
            mind = Mind.ON;
            timer = 0;
            // Collision comes back on only once it sits.
            field_5960 = false;
            field_6011.method_12778(FLYING, false);
            return;
        }
        // Speed scales with distance: 2 blocks gives 0.16. It is clamped to 0.08 near and 0.38
        // from 4.75 blocks out. Each update moves 15 percent of the way to this velocity.
        double speed = class_3532.method_15350(d * 0.08, 0.08, 0.38);
        class_243 want = to.method_1029().method_1021(speed);
        method_18799(method_18798().method_35590(want, 0.15));
        face(method_18798());
    }

    private void sit() {
        method_18799(class_243.field_1353);

        // now and then it pecks for a while
        if (peck > 0 && --peck == 0) field_6011.method_12778(PECKING, false);
        if (peck == 0 && field_5974.method_43048(30) == 0) {
            peck = 10 + field_5974.method_43048(25);
            field_6011.method_12778(PECKING, true);
        }

        // a hop along the meat: same body, somewhere new
        if (hop > 0) {
            hop--;
            class_243 at = method_73189().method_35590(perch, 0.35);
            // The hop lasts 5 updates, closing 35 percent of the gap each time. Height rises along
            // a sine: at hop 4 it is about 0.11 above the perch, and at 0 it lands at perch
            // height.
            method_5814(at.field_1352, perch.field_1351 + Math.sin(hop / 5.0 * Math.PI) * 0.18, at.field_1350);
        } else if (field_5974.method_43048(120) == 0 && this.body != null) {
            class_243 next = spotOn(this.body);
            face(next.method_1020(method_73189()));
            perch = next;
            hop = 5;
        }
        if (field_5974.method_43048(200) == 0) {
            float yaw = method_36454() + (field_5974.method_43057() - 0.5f) * 120;
            method_36456(yaw);
            field_6283 = yaw;
            field_6241 = yaw;
        }

        // The threshold is rerolled every update. Leaving is likely soon after 2400 and certain by
        // 3600.
        if (timer > 2400 + field_5974.method_43048(1200)) leave();
    }

    private void goAway() {
        if (timer == 1) {
            // take off away from the nearest player, or in a random direction
            class_1657 p = method_73183().method_18460(this, 32);
            class_243 away = p == null ? class_243.method_1030(0, field_5974.method_43057() * 360)
                    : method_73189().method_1020(p.method_73189()).method_18805(1, 0, 1);
            // With the player straight above or below, the flattened vector is near zero and
            // cannot be normalised, so a fixed heading is used.
            if (away.method_1027() < 1.0E-4) away = new class_243(1, 0, 0);
            away = away.method_1029().method_1024((field_5974.method_43057() - 0.5f) * 1.2f);
            method_18799(away.method_1021(0.15).method_1031(0, 0.3, 0));
        }
        class_243 v = method_18798();
        // keep the horizontal heading, climbing fast at first
        final var side = v.method_18805(1, 0, 1);
        // Same guard for a near-vertical velocity.
        class_243 want = (side.method_1027() < 1.0E-4 ? new class_243(0.1, 0, 0) : side).method_1029().method_1021(0.5)
                .method_1031(0, timer < 30 ? 0.3 : 0.1, 0);
        method_18799(v.method_35590(want, 0.08));
        face(method_18798());

        class_1657 near = method_73183().method_18460(this, 96);
        // It is removed after 400 updates, or after 60 once no player is within 96 blocks.
        if (timer > 400 || (timer > 60 && near == null)) method_31472();
    }

    private void leave() {
        // OFF is set before the loop, so neighbours calling leave back on this bird return at
        // once. This ends the chain.
        if (mind == Mind.OFF) return;
        mind = Mind.OFF;
        timer = 0;
        field_5960 = true;
        field_6011.method_12778(FLYING, true);
        field_6011.method_12778(PECKING, false);
        method_5783(class_3417.field_14925, 0.6f, 0.8f + field_5974.method_43057() * 0.2f);
        if (field_5974.method_43048(2) == 0) caw();
        // the flock lifts together: one spooked bird takes its neighbours up in the same beat
        for (var c : method_73183().method_18467(Crow.class, method_5829().method_1014(6)))
            if (c != this && c.mind != Mind.OFF) c.leave();
    }

    // whether a player other than a spectator is within shy range; sneaking ones may come closer
    private boolean scared() {
        for (var p : method_73183().method_18456()) {
            if (p.method_7325()) continue;
            double r = p.method_18276() ? SHY_SNEAKING : SHY;
            if (p.method_5858(this) < r * r) return true;
        }
        return false;
    }

    private void face(class_243 v) {
        // A near-zero vector gives no usable heading, so the yaw is kept.
        if (v.method_37268() < 1.0E-5) return;
        // The radians-to-degrees factor. The 90 offset turns the atan2 angle into the entity's
        // yaw. Each call turns it by at most 20 toward that yaw.
        float yaw = (float) (class_3532.method_15349(v.field_1350, v.field_1352) * 57.29577951308232) - 90.0F;
        method_36456(class_3532.method_15388(method_36454(), yaw, 20));
        field_6283 = method_36454();
        field_6241 = method_36454();
    }

    private void caw() {
        method_5783(class_3417.field_15132, 0.9f, 0.45f + field_5974.method_43057() * 0.1f);
    }

    public void method_5966() {
        // silent while flying off
        if (flying() && mind != Mind.IN) return;
        caw();
    }

    public int method_5970() {
        return 240;
    }

    // moves by its own velocity only
    public void method_6091(class_243 input) {
        // Player or AI input is ignored. Only the velocity set above moves it.
        method_5784(class_1313.field_6308, method_18798());
    }

    @Override
    public boolean method_64397(class_3218 level, class_1282 source, float amount) {
        boolean hit = super.method_64397(level, source, amount);
        // Only a hit that lands makes it leave, and only where method_8608 is false.
        if (hit && !method_73183().method_8608()) leave();
        return hit;
    }

    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15077;
    }

    protected class_3414 method_6002() {
        return class_3417.field_15234;
    }

    public float method_6017() {
        return 0.55f;
    }

    public boolean method_5747(double distance, float multiplier, class_1282 source) {
        return false;
    }

    public boolean method_5810() {
        return false;
    }

    protected void method_6087(class_1297 other) {
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    public boolean method_5974(double distance) {
        return true;
    }

    // gone once no player is within 128 blocks
    public void method_5982() {
        // Checked only in a class_3218.
        if (method_73183() instanceof class_3218 && method_73183().method_18460(this, 128) == null)
            method_31472();
    }
}

/*
 * Runs a wolf-like mob in two roles switched by a synced bound flag: wild, where wrapped targeting
 * goals choose prey, and bound, where the server tick ties it to a handler and bites that
 * handler's target. carry builds a bound warg and seats an orc on it. rider() then tracks the
 * handler through the live passenger, a cached entity or a stored UUID, while a counter tallies
 * the ticks it is missing. A dead, missing or removed handler starts a countdown that ends in
 * runWild, and an entity event lets clients replay the shake as an interpolated animation with
 * particles. Save and load keep the bound flag, the gear byte and the handler UUID.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Nbt;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_10824;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1267;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1359;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1472;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_3988;
import net.minecraft.class_4048;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

/**
 * A war-beast. Left to itself it hunts like a wolf and spares orcs of the
 * {@link Folk}; bound, it carries an orc handler.
 * <p>
 * The orc swings as itself while seated, and the warg bites whatever its
 * handler is after. Once the handler dies or stays missing, the warg shakes
 * the binding loose and goes wild.
 */
public class Warg extends class_1588 {
    /**
     * Synced so clients see the role; set only by carry, runWild and load, and read through
     * bound().
     */
    private static final class_2940<Boolean> BOUND =
            class_2945.method_12791(Warg.class, class_2943.field_13323);
    /**
     * Holds TUSK_GEAR or HERDER_GEAR; carry picks it from the orc's faction.
     */
    private static final class_2940<Byte> GEAR =
            class_2945.method_12791(Warg.class, class_2943.field_13319);

    public static final byte TUSK_GEAR = 0;
    public static final byte HERDER_GEAR = 1;

    /** Entity event: the dismount shake starts. */
    public static final byte SHAKE = 70;
    /**
     * Server countdown length; the client steps 1/20 per tick, so it treats the shake as
     * SHAKE_TICKS / 20 = 2.0 units long.
     */
    public static final int SHAKE_TICKS = 40;

    /**
     * Saved under "Rider", so after a reload rider() can find the handler again by looking it up
     * in the level.
     */
    @Nullable private UUID rider;
    /** The handler last seen astride. */
    @Nullable private class_1309 riderSeen;
    /**
     * Consecutive server ticks without a usable handler; reset to 0 whenever one is found.
     */
    private int missing;
    /**
     * turning counts the shake down from SHAKE_TICKS to 0, and while it is nonzero it runs Shake
     * and blocks new wild targeting; biteCooldown is the number of ticks until the next bite.
     */
    private int turning, biteCooldown;
    private boolean shaking;
    /**
     * Client-only animation state: shakeAnim is the current position and shakeAnimO the previous
     * tick's, kept for interpolation.
     */
    private float shakeAnim, shakeAnimO;

    public Warg(class_1299<? extends Warg> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 8;
    }

    public static class_5132.class_5133 attributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 40.0D)
                .method_26868(class_5134.field_23721, 7.0D)
                .method_26868(class_5134.field_23719, 0.32D)
                .method_26868(class_5134.field_23717, 32.0D)
                .method_26868(class_5134.field_23718, 0.4D)
                .method_26868(class_5134.field_23724, 2.0D)
                .method_26868(class_5134.field_47761, 1.1D);
    }

    /**
     * For the two spawn reasons tested, the position must also pass two extra level checks before
     * the shared check; every other reason uses the shared check alone.
     */
    public static boolean canSpawn(class_1299<Warg> type, class_5425 level,
                                   class_3730 reason, class_2338 pos, class_5819 rnd) {
        if (level.method_8407() == class_1267.field_5801) return false;
        if (reason == class_3730.field_16459 || reason == class_3730.field_16472) {
            return level.method_8311(pos)
                    && method_20679(level, pos, rnd)
                    && method_20636(type, level, reason, pos, rnd);
        }
        return method_20636(type, level, reason, pos, rnd);
    }

    @Override
    protected void method_5693(class_2945.class_9222 b) {
        super.method_5693(b);
        // Defaults make a freshly spawned warg wild with tusk gear.
        b.method_56912(BOUND, false);
        b.method_56912(GEAR, TUSK_GEAR);
    }

    public byte gear() { return field_6011.method_12789(GEAR); }
    public boolean bound() { return field_6011.method_12789(BOUND); }

    @Override
    protected void method_5959() {
        // Lower priority numbers win, so Shake preempts movement and combat goals that need the
        // same controls, and WaitForRider runs ahead of the melee goal.
        field_6201.method_6277(0, new class_1347(this));
        field_6201.method_6277(1, new Shake());
        field_6201.method_6277(2, new WaitForRider());
        field_6201.method_6277(3, new class_1359(this, 0.45f));
        field_6201.method_6277(4, new class_1366(this, 1.35D, true));
        field_6201.method_6277(7, new class_1394(this, 0.8D));
        field_6201.method_6277(8, new class_1361(this, class_1657.class, 10f));
        field_6201.method_6277(8, new class_1376(this));
        // Wild role only: a bound warg leaves the chase to its handler.
        field_6185.method_6277(1, new Wild<>(new class_1399(this).method_6318(Warg.class)));
        field_6185.method_6277(2, new Wild<>(new class_1400<>(this, class_1657.class, true)));
        field_6185.method_6277(3, new Wild<>(new class_1400<>(this, class_1309.class, 10, true, false,
                (e, level) -> prey(e))));
    }

    /** Wolf prey, but never orc-on-orc. */
    private boolean prey(class_1309 e) {
        // Living Folk count as prey only when their faction is not orcish.
        if (e instanceof Folk f) return f.method_5805() && !orcish(f.faction());
        if (e instanceof class_3988) return true;
        // method_43048(4) yields 0 to 3, so this kind is accepted as prey one time in four.
        return e instanceof class_1472 && field_5974.method_43048(4) == 0;
    }

    public static boolean orcish(Faction f) {
        // Shared by prey and the ally check, so wild wargs neither hunt nor fight either orc
        // faction.
        return f == Faction.TUSK || f == Faction.HERDERS;
    }

    /** Wild-role wrapper: a bound or shaking warg keeps its hands off targets. */
    private class Wild<G extends class_1352> extends class_1352 {
        private final G goal;
        /**
         * Copies the wrapped goal's control flags so the wrapper competes for the same controls.
         */
        Wild(G goal) { this.goal = goal; method_6265(goal.method_6271()); }
        public boolean method_6264() { return !bound() && turning == 0 && goal.method_6264(); }
        /**
         * A shake happens only while bound is still set, so a running chase stops on its next
         * check; turning matters only when a chase would start.
         */
        public boolean method_6266() { return !bound() && goal.method_6266(); }
        public void method_6269() { goal.method_6269(); }
        public void method_6270() { goal.method_6270(); }
        public boolean method_38846() { return goal.method_38846(); }
        public void method_6268() { goal.method_6268(); }
    }

    /** The whole dismount: stand still until the shake has played out. */
    private class Shake extends class_1352 {
        Shake() {
            // Claims all four control types, so no lower-priority goal that needs any of them runs
            // alongside.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18407, class_1352.class_4134.field_18408));
        }
        public boolean method_6264() { return turning > 0; }
        /**
         * Stops pathing and drops the target once, when the shake begins.
         */
        public void method_6269() { method_5942().method_6340(); method_5980(null); }
    }

    /** A bound warg without a passenger goes back to its handler and takes it up again. */
    private class WaitForRider extends class_1352 {
        WaitForRider() { method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406)); }

        public boolean method_6264() {
            // Needs a remembered handler that is alive; if only the UUID is known, the server tick
            // must resolve it first.
            return bound() && !method_5782() && riderSeen != null && riderSeen.method_5805();
        }

        public void method_6268() {
            class_1309 r = riderSeen;
            if (r == null) return;
            method_5988().method_6226(r, 30f, 30f);
            // Squared distances: beyond 3 blocks it paths to the handler, and within 3 it stands
            // still.
            double d = method_5858(r);
            if (d > 9) method_5942().method_6335(r, 1.0D);
            else method_5942().method_6340();
            // The handler is re-seated only within 2.5 blocks, only when it is Folk with no target
            // of its own, and only when both of its flag checks are false.
            if (d < 6.25 && !r.method_6113() && !r.method_5765() && r instanceof Folk f
                    && f.method_5968() == null) {
                r.method_5873(Warg.this, true, true);
            }
        }
    }

    /**
     * The handoff, server-side. Spawns a bound warg at the orc, adds it to the
     * level, mounts the orc onto it and returns it, or null if it could not be
     * created.
     */
    @Nullable
    public static Warg carry(class_3218 level, Folk orc) {
        Warg w = OpusEntities.WARG.get().method_5883(level, class_3730.field_16471);
        // Creation can fail, and callers get null.
        if (w == null) return null;
        // Takes the orc's position and yaw, with pitch set to 0.
        w.method_5808(orc.method_23317(), orc.method_23318(), orc.method_23321(), orc.method_36454(), 0f);
        w.method_5943(level, level.method_8404(orc.method_24515()),
                class_3730.field_16467, null);
        // Binding state is set before the warg is added, so its first tick already sees it bound
        // with a handler.
        w.field_6011.method_12778(BOUND, true);
        w.field_6011.method_12778(GEAR, orc.faction() == Faction.HERDERS ? HERDER_GEAR : TUSK_GEAR);
        w.rider = orc.method_5667();
        w.riderSeen = orc;
        // The tag marks a carried warg; runWild removes it again.
        w.method_5780("remains_mount");
        w.method_5971();
        level.method_8649(w);
        // The orc mounts only after the warg is in the level.
        orc.method_5873(w, true, true);
        return w;
    }

    /**
     * Whoever keeps us bound: the actual passenger, else the remembered
     * handler.
     */
    @Nullable
    private class_1309 rider(class_3218 level) {
        // A living passenger wins and refreshes both caches, so the saved UUID follows whoever
        // actually rides.
        if (method_31483() instanceof class_1309 on) {
            riderSeen = on;
            rider = on.method_5667();
            return on;
        }
        // A cached handler that is still present counts even when it is not aboard.
        if (riderSeen != null && !riderSeen.method_31481()) return riderSeen;
        // The UUID lookup runs only when nothing is cached; a failed lookup leaves null. A cached
        // but removed handler is returned as is, and the tick handles it.
        if (riderSeen == null && rider != null
                && level.method_66347(rider) instanceof class_1309 back) riderSeen = back;
        return riderSeen;
    }

    @Override
    protected void method_5958(class_3218 serverLevel) {
        super.method_5958(serverLevel);
        class_3218 level = (class_3218) method_73183();
        // The shake countdown overrides everything else; runWild fires on the tick turning reaches
        // 0, SHAKE_TICKS ticks after startShake.
        if (turning > 0) {
            method_5942().method_6340();
            if (--turning == 0) runWild();
            return;
        }
        if (!bound()) return;
        // Clears any target each tick, so a bound warg never chases on its own.
        method_5980(null);
        class_1309 r = rider(level);
        // Usable means present, not dead and not removed for the field_26998 reason.
        if (r != null && !r.method_31481() && !r.method_29504() && r.method_35049() != class_1297.class_5529.field_26998) {
            missing = 0;
            // The cooldown only runs down while a usable handler exists.
            if (biteCooldown > 0) biteCooldown--;
            // It bites only while the handler is actually aboard, and only at the handler's own
            // target.
            if (r instanceof Folk f && method_31483() == f) {
                class_1309 t = f.method_5968();
                // Compares squared distance, so the reach is 2.8 blocks (7.84 squared), and line
                // of sight is also required.
                if (t != null && t.method_5805() && biteCooldown == 0
                        && method_5858(t) < 2.8D * 2.8D && method_6057(t)) {
                    method_6104(class_1268.field_5808);
                    method_6121(level, t);
                    // After a bite there are 30 ticks before the next one.
                    biteCooldown = 30;
                }
            }
            return;
        }
        if (r != null && r.method_31481() && r.method_35049() != class_1297.class_5529.field_26998) {
            // A discarded handler takes its warg with it; otherwise forget the stale one.
            if (r.method_35049() == class_1297.class_5529.field_26999) {
                method_31472();
                return;
            }
            // Clearing the cache makes the next rider() call look the handler up again by UUID.
            riderSeen = null;
        }
        // && binds tighter than ||, so a dead handler or a field_26998 removal starts the shake at
        // once; otherwise missing is incremented, and the 201st handlerless tick in a row starts
        // it.
        if (r != null && (r.method_29504() || r.method_35049() == class_1297.class_5529.field_26998)
                || ++missing > 200) startShake();
    }

    private void startShake() {
        // Keeps a running shake from restarting.
        if (turning > 0) return;
        turning = SHAKE_TICKS;
        method_5772();
        method_5942().method_6340();
        // Clients start their animation from this entity event, through method_5711.
        method_73183().method_8421(this, SHAKE);
        method_5783(class_3417.field_15042, 1.2f, 0.65f);
    }

    private void runWild() {
        field_6011.method_12778(BOUND, false);
        // Removes the tag that carry added.
        method_5738("remains_mount");
        rider = null;
        riderSeen = null;
        method_5783(class_3417.field_57074.get(class_10824.class_10825.field_57092).comp_3779().comp_349(), 2.5f, 0.55f);
        // Feral again: it turns on the nearest player.
        class_1657 p = method_73183().method_18460(this, 16);
        if (p != null && !p.method_68878() && !p.method_7325()) method_5980(p);
    }

    /**
     * Bound wargs always answer true; wild ones fall back to the inherited rule.
     */
    @Override public boolean method_17326() { return bound() || super.method_17326(); }

    @Override
    public boolean method_5974(double distance) {
        // Returns false whenever the warg is bound or mid-shake, so only a settled wild warg
        // reaches the distance-based check.
        return !bound() && turning == 0 && super.method_5974(distance);
    }

    @Override
    protected boolean method_61416(class_1297 other) {
        // While bound with a Folk aboard, allies are the rider and whatever the rider counts as
        // allied; while wild, allies are orcish Folk.
        if (bound() && method_31483() instanceof Folk f) return other == f || f.method_5722(other);
        if (!bound() && other instanceof Folk f) return orcish(f.faction());
        return super.method_61416(other);
    }

    public boolean method_5931() { return false; }

    // ---- the shake: a client animation and a haze of particles ----

    @Override
    public void method_5711(byte id) {
        // Restarts the animation from 0 each time the event arrives.
        if (id == SHAKE) { shaking = true; shakeAnimO = 0f; shakeAnim = 0f; }
        else super.method_5711(id);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_73183().method_8608() || !shaking) return;
        shakeAnimO = shakeAnim;
        // Steps 0.05 per tick, so the end test at 2.0 trips about SHAKE_TICKS ticks after the
        // event.
        shakeAnim += 1f / 20f;
        if (shakeAnimO >= SHAKE_TICKS / 20f) { shaking = false; shakeAnimO = shakeAnim = 0f; return; }
        // Bits flying off mid-shake, among puffs of cloud.
        if (shakeAnim > 0.3f) {
            // Truncates sin((s - 0.3)π) × 6. At s = 0.8 that is 6 particles; at s = 1.3 it is
            // about 0; beyond 1.3 the result goes negative and the loop does not run.
            int n = (int) (class_3532.method_15374((shakeAnim - 0.3f) * (float) Math.PI) * 6);
            for (int i = 0; i < n; i++) {
                // Scatters particles within 0.6 of the warg's width horizontally, and from 60% to
                // 100% of its height vertically.
                double x = method_23317() + (field_5974.method_43058() * 2 - 1) * method_17681() * 0.6;
                double z = method_23321() + (field_5974.method_43058() * 2 - 1) * method_17681() * 0.6;
                double y = method_23318() + method_17682() * (0.6 + field_5974.method_43058() * 0.4);
                // Before 1.2, one particle in three is an item particle flung outward; every other
                // particle drifts slowly upward.
                if (shakeAnim < 1.2f && field_5974.method_43048(3) == 0)
                    method_73183().method_8406(new class_2392(class_2398.field_11218, new class_1799(class_1802.field_8745)),
                            x, y, z, (field_5974.method_43058() - 0.5) * 0.3, 0.2, (field_5974.method_43058() - 0.5) * 0.3);
                else
                    method_73183().method_8406(class_2398.field_11203, x, y, z, 0, 0.02, 0);
            }
        }
    }

    /** Render-side: 0 at the start of the shake, 1 once it has played out. */
    public float shakeProgress(float pt) {
        // Interpolates between ticks and divides by 2.0, clamped to [0, 1]; for example, shakeAnim
        // at 1.0 gives 0.5.
        return shaking ? class_3532.method_15363(class_3532.method_16439(pt, shakeAnimO, shakeAnim) / (SHAKE_TICKS / 20f), 0f, 1f) : 0f;
    }

    /** The body-shake roll while it lasts. */
    public float bodyRoll(float pt, float lag) {
        if (!shaking) return 0f;
        // Runs over 1.8 units, offset by lag. sin(fπ) swells and fades while sin(11fπ) oscillates
        // 5.5 times, and the peak amplitude is 0.15π.
        float f = class_3532.method_15363((class_3532.method_16439(pt, shakeAnimO, shakeAnim) + lag) / 1.8f, 0f, 1f);
        return class_3532.method_15374(f * (float) Math.PI) * class_3532.method_15374(f * (float) Math.PI * 11) * 0.15f * (float) Math.PI;
    }

    /** Tack shows while bound, until the shake is nearly half through. */
    public boolean harnessed(float pt) { return bound() && shakeProgress(pt) < 0.45f; }

    /** Eyes go wild as the shake goes on; fully wild once unbound. */
    public float wildEyes(float pt) {
        if (!bound()) return 1f;
        float s = shakeProgress(pt);
        // Ramps from 0 at progress 0.3 up to 1 at progress 0.8.
        return class_3532.method_15363((s - 0.3f) / 0.5f, 0f, 1f);
    }

    // ---- riding geometry & presentation ----

    @Override
    protected class_243 method_52533(class_1297 e, class_4048 dim, float scale) {
        // The seat sits a little behind the default attachment point.
        return super.method_52533(e, dim, scale)
                .method_1019(class_243.method_1030(0f, method_36454()).method_1021(-0.15));
    }

    @Override protected class_3414 method_5994() {
        return bound()
                ? class_3417.field_57074.get(class_10824.class_10825.field_57087).comp_3783().comp_349()
                : class_3417.field_57074.get(class_10824.class_10825.field_57087).comp_3781().comp_349();
    }
    @Override protected class_3414 method_6011(class_1282 source) { return class_3417.field_57074.get(class_10824.class_10825.field_57087).comp_3782().comp_349(); }
    @Override protected class_3414 method_6002() { return class_3417.field_57074.get(class_10824.class_10825.field_57087).comp_3780().comp_349(); }
    @Override protected void method_5712(class_2338 pos, class_2680 state) { method_5783(class_3417.field_14772, 0.3f, 0.7f); }
    /**
     * Subtracting two random floats in [0, 1) gives a spread in (-1, 1), so the result stays
     * within 0.55 ± 0.08.
     */
    @Override public float method_6017() { return 0.55f + (field_5974.method_43057() - field_5974.method_43057()) * 0.08f; }
    @Override protected float method_6107() { return 1.2f; }
    @Override public int method_5970() { return 160; }

    // ---- persistence ----

    @Override
    protected void method_5652(class_11372 out) {
        super.method_5652(out);
        // Everything is written into one nested tag, and the UUID only when a handler is known.
        class_2487 tag = new class_2487();
        tag.method_10556("Bound", bound());
        tag.method_10567("Gear", gear());
        if (rider != null) tag.method_10566("Rider", Nbt.uuid(rider));
        Nbt.put(out, tag);
    }

    @Override
    protected void method_5749(class_11368 in) {
        super.method_5749(in);
        class_2487 tag = Nbt.tag(in);
        // Missing keys fall back to unbound, tusk gear and no handler. The cached entity is not
        // stored, so after loading rider() resolves the UUID.
        field_6011.method_12778(BOUND, tag.method_68566("Bound", false));
        field_6011.method_12778(GEAR, tag.method_68562("Gear", TUSK_GEAR));
        rider = tag.method_10545("Rider") ? Nbt.uuid(tag.method_10580("Rider")) : null;
    }
}

package dev.jonas.remains.client;

import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.Lying;
import dev.jonas.remains.Mount;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3965;

/**
 * Lets the crosshair pick corpses lying on the floor. The box aimed at is built from the body's
 * own points rather than from its block, and a corpse only takes the pick when nothing nearer
 * is already hit.
 */
public final class BodyPick
{
    private BodyPick() {}

    /** What the box was built from: if any of it changes the box is rebuilt. */
    private record Box(class_2680 state, long pose, class_238 box) {}

    /** Weak, so a corpse that is gone does not leave its box behind. */
    private static final Map<CorpseBlockEntity, Box> BOXES = new WeakHashMap<>();

    /**
     * Replaces the crosshair target when a floor corpse's box is hit nearer than what is targeted
     * already.
     */
    public static void picked(class_310 mc)
    {
        class_1297 eye = mc.method_1560();
        // Spectators keep the normal pick.
        if (eye == null || mc.field_1687 == null || mc.field_1724 == null || mc.field_1724.method_7325()) return;

        double reach = mc.field_1724.method_55754();
        class_243 from = eye.method_5836(1f);
        class_243 to = from.method_1019(eye.method_5828(1f).method_1021(reach));

        // Whatever is already hit and nearer keeps the pick.
        class_239 now = mc.field_1765;
        // Distances are kept squared. On a miss the bound is reach squared.
        double best = now != null && now.method_17783() != class_239.class_240.field_1333
            ? now.method_17784().method_1025(from) : reach * reach;

        class_3965 found = null;

        // The search radius is reach rounded up plus 2 blocks. For example, a reach of 4.5 gives
        // 7.
        int r = (int)Math.ceil(reach) + 2;
        class_1923 lo = new class_1923(class_2338.method_49637(from.field_1352 - r, 0, from.field_1350 - r));
        class_1923 hi = new class_1923(class_2338.method_49637(from.field_1352 + r, 0, from.field_1350 + r));
        for (int cx = lo.field_9181; cx <= hi.field_9181; cx++)
        for (int cz = lo.field_9180; cz <= hi.field_9180; cz++)
        {
            // Chunks that are not loaded are skipped.
            if (!mc.field_1687.method_8393(cx, cz)) continue;
            for (class_2586 be : mc.field_1687.method_8497(cx, cz).method_12214().values())
            {
                if (!(be instanceof CorpseBlockEntity body)) continue;
                // A cheap squared distance filter before the box is built. For r = 7, the bound is
                // 81.
                if (be.method_11016().method_19770(from) > (r + 2) * (r + 2)) continue;
                class_238 box = box(body);
                if (box == null) continue;

                Optional<class_243> at = box.method_992(from, to);
                if (at.isEmpty()) continue;
                double d = at.get().method_1025(from);
                // Only a strictly nearer hit wins; on a tie the earlier one is kept.
                if (d >= best) continue;
                best = d;

                // The hit point, pulled inside the corpse's own block and reported on its top face.
                class_2338 p = body.method_11016();
                // The clamp to 0.49 around the block centre keeps the point inside the corpse's
                // block even when the body reaches past it.
                class_243 c = class_243.method_24953(p);
                class_243 on = at.get();
                class_243 in = new class_243(
                    Math.max(c.field_1352 - 0.49, Math.min(c.field_1352 + 0.49, on.field_1352)),
                    Math.max(c.field_1351 - 0.49, Math.min(c.field_1351 + 0.49, on.field_1351)),
                    Math.max(c.field_1350 - 0.49, Math.min(c.field_1350 + 0.49, on.field_1350)));
                found = new class_3965(in, class_2350.field_11036, p, false);
            }
        }
        // The existing target is left alone unless a corpse won.
        if (found != null) mc.field_1765 = found;
    }

    /**
     * The box aimed at: the bounds of the body's own points ({@link Lying#points}), grown a
     * touch. Cached on the block state and the pose; null for corpses not on the floor or when
     * the points cannot be had.
     */
    private static class_238 box(CorpseBlockEntity be)
    {
        class_2680 state = be.method_11010();
        // Only a corpse on the floor gets a box.
        if (state.method_11654(CorpseBlock.MOUNT) != Mount.FLOOR) return null;

        // A key for the pose it is drawn at: offsets, skew, tilt and the resolved pose.
        long pose = Double.doubleToLongBits(be.offX()) * 31 + Double.doubleToLongBits(be.offZ()) * 17
            + Float.floatToIntBits(be.skew()) + Float.floatToIntBits(be.tilt()) * 7L
            + be.resolvePose().hashCode();
        Box known = BOXES.get(be);
        // State is compared by identity, since block states are shared instances.
        if (known != null && known.state() == state && known.pose() == pose) return known.box();

        class_238 box = null;
        try
        {
            // Any runtime failure while getting the points leaves the box null.
            double[][] pts = Lying.points(be.method_10997(), be.method_11016(), state, be);
            if (pts != null)
            {
                double lx = 1e9, ly = 1e9, lz = 1e9, hx = -1e9, hy = -1e9, hz = -1e9;
                for (double[] q : pts)
                {
                    lx = Math.min(lx, q[0]); ly = Math.min(ly, q[1]); lz = Math.min(lz, q[2]);
                    hx = Math.max(hx, q[0]); hy = Math.max(hy, q[1]); hz = Math.max(hz, q[2]);
                }
                // The bounds of all points are grown by 0.15 on every side.
                box = new class_238(lx, ly, lz, hx, hy, hz)
                    .method_1014(0.15)
                    .method_35575(be.method_11016().method_10264());
            }
        }
        catch (RuntimeException ignored) {}
        // A failure is cached too, as a missing box.
        BOXES.put(be, new Box(state, pose, box));
        return box;
    }
}

package dev.jonas.remains.opus.vfx;

import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.living.OpusEntities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1268;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9381;

/** A doorway drawn at runtime: a particle frame that traces itself out, then fills with a sheet of
 * light, backed by a {@link Doorway} entity that carries its render state.
 *
 * <p>Open portals are ticked from the server tick. A portal closes when asked to, or on its own a
 * while after it has opened; closing narrows it to nothing rather than removing it at once. */
public final class Portal {

    /** Ticks for the two tips to meet. */
    public static final int DRAW = 60;

    /** Ticks for the light to condense inside what has been drawn. */
    private static final int FILL = 16;

    // World space, in blocks: the frame's half-width, the height of its sides and of its crown.
    public static final double W = 0.95;
    public static final double SIDE = 1.85;
    public static final double TOP = 3.05;

    /** Ticks for the sheet to come apart again. */
    private static final int SHUT = 14;

    /**
     * Shared by every level and held only in memory; an entry leaves when its tick returns false.
     */
    private static final List<Portal> OPEN = new ArrayList<>();

    private final class_3218 level;
    /** The middle of the threshold, on the ground. */
    private final class_243 feet;
    /** Unit vector along the doorway (the frame's across-axis). */
    private final class_243 across;
    /** Unit vector out of the threshold. */
    private final class_243 facing;
    private final int colour;

    private int age;
    private int closeAt = -1;
    @Nullable
    private class_1309 drawer;
    /** The doorway entity standing where this one is, discarded when the portal has closed. */
    @Nullable
    private Doorway body;

    private Portal(class_3218 level, class_243 feet, class_243 across, int colour) {
        this.level = level;
        this.feet = feet;
        this.across = across;
        // across turned a quarter turn in the horizontal plane, (x, 0, z) to (-z, 0, x), so it
        // stays unit length; across (1, 0, 0) gives facing (0, 0, 1).
        this.facing = new class_243(-across.field_1350, 0, across.field_1352);
        this.colour = colour;
    }

    /**
     * Call once: each call adds another listener, and every portal would then tick that many times
     * per server tick. Nothing reached from tick may call draw, because adding to OPEN during this
     * loop breaks the iterator.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            Iterator<Portal> it = OPEN.iterator();
            while (it.hasNext()) {
                if (!it.next().tick()) {
                    it.remove();
                }
            }
        });
    }

    /** Begin drawing a doorway here, with no drawer. */
    public static Portal draw(class_3218 level, class_243 feet, float yaw, int colour) {
        return draw(level, feet, yaw, colour, null);
    }

    /** Begin drawing a doorway. The optional {@code drawer} is shown tracing the frame while it is
     * being drawn. */
    public static Portal draw(class_3218 level, class_243 feet, float yaw, int colour,
            @Nullable class_1309 drawer) {
        double r = Math.toRadians(yaw);
        // A yaw of 0 gives across (1, 0, 0), and a yaw of 90 gives (0, 0, 1).
        Portal p = new Portal(level, feet, new class_243(Math.cos(r), 0, Math.sin(r)), colour);
        p.drawer = drawer;

        Doorway d = new Doorway(OpusEntities.DOORWAY.get(), level);
        d.method_5808(feet.field_1352, feet.field_1351, feet.field_1350, yaw, 0);
        d.set(0f, 0f, 1f, colour);
        // body is kept only if the spawn succeeded; otherwise the portal still runs, with
        // particles alone.
        if (level.method_8649(d)) {
            p.body = d;
        }

        OPEN.add(p);
        level.method_43128(null, feet.field_1352, feet.field_1351 + 1, feet.field_1350, class_3417.field_43154,
                class_3419.field_15254, 1f, 0.7f);
        return p;
    }

    /** Whether the frame is drawn and the sheet inside has fully formed. */
    public boolean open() {
        // True from age 76 on.
        return age >= DRAW + FILL;
    }

    /** The middle of the doorway, 1.3 blocks above the threshold. */
    public class_243 centre() {
        return feet.method_1031(0, 1.3, 0);
    }

    public class_243 feet() {
        return feet;
    }

    public class_243 facing() {
        return facing;
    }

    /** Close the portal {@code in} ticks from now. The soonest requested close is the one that
     * stands. */
    public void close(int in) {
        // A negative closeAt means no close is set. An in of 0 starts narrowing on the next tick,
        // and a negative one starts it partway through.
        if (closeAt < 0 || closeAt > age + in) {
            closeAt = age + in;
        }
    }

    // ---- the frame -----------------------------------------------------------------------------

    /** The doorway's silhouette at parameter {@code t ∈ [0,1]}: an arched gate — two plain sides
     * and a curved head — given as frame coordinates {@code {across, up}}, {@code across} in
     * {@code [-W, W]}. */
    public static double[] outline(double t) {
        // t runs up the left side (t < 0.25), over the head, then down the right side to its foot.
        // t = 0.125 gives {-0.95, 0.925}. The branches meet at t = 0.25 and 0.75, so the path is
        // continuous.
        double side = 0.25;
        if (t < side) {
            return new double[]{-W, t / side * SIDE};
        }
        if (t > 1 - side) {
            return new double[]{W, (1 - t) / side * SIDE};
        }
        // s goes from 0 at each spring to 1 at the crown.
        double s = t < 0.5 ? (t - side) / (0.5 - side) : (1 - side - t) / (0.5 - side);
        double u = -W * (1 - s * s);                  // ±W at the spring, 0 at the crown
        return new double[]{t < 0.5 ? u : -u, curve(s)};
    }

    /** Height of the head at across-position {@code u} (in {@code [-W, W]}). */
    public static double top(double u) {
        // Inverts u = W(1 - s²) from outline. The clamp gives |u| > W the side height instead of a
        // square root of a negative number.
        double a = Math.min(1, Math.abs(u) / W);
        return curve(Math.sqrt(1 - a));
    }

    private static double curve(double s) {
        // A quadratic Bézier from SIDE at s = 0 to TOP at s = 1, with a control height of TOP -
        // 0.2; s = 0.5 gives 2.65.
        return (1 - s) * (1 - s) * SIDE + 2 * (1 - s) * s * (TOP - 0.2) + s * s * TOP;
    }

    private class_243 rim(double t, double width) {
        double[] uv = outline(t);
        // width scales only the across offset, so a closing frame narrows but keeps its height.
        return feet.method_1019(across.method_1021(uv[0] * width)).method_1031(0, uv[1], 0);
    }

    /** A point on the inky plane: across-fraction {@code fu ∈ [-1,1]}, up-fraction {@code fv} of the
     * local height. */
    private class_243 inside(double fu, double fv, double width) {
        // The height lookup uses the full-width position, so the sheet keeps its height as it
        // narrows.
        return feet.method_1019(across.method_1021(fu * W * width)).method_1031(0, fv * top(fu * W), 0);
    }

    // ---- the life of it ------------------------------------------------------------------------

    private boolean tick() {
        age++;
        // Close on its own a minute after it has fully opened.
        if (closeAt < 0 && age > DRAW + FILL + 60 * 20) {
            closeAt = age;
        }
        // Once closing, the frame narrows to nothing over SHUT ticks.
        double width = closeAt < 0 || age < closeAt ? 1 : 1 - (age - closeAt) / (double) SHUT;
        // Width stays 1 up to and including closeAt, then loses 1/14 per tick. A portal that
        // closes at 1277 reaches 0 and ends at 1291.
        if (width <= 0) {
            class_243 c = centre();
            level.method_65096(class_2398.field_11207, c.field_1352, c.field_1351, c.field_1350, 16, 0.05, 0.6, 0.05, 0.08);
            // A single white flash as it goes out.
            level.method_65096(class_9381.method_58256(class_2398.field_17909, -1), c.field_1352, c.field_1351, c.field_1350,
                    1, 0, 0, 0, 0);
            level.method_43128(null, c.field_1352, c.field_1351, c.field_1350, class_3417.field_26942, class_3419.field_15254, 0.8f, 1.5f);
            if (body != null) {
                body.method_31472();
            }
            // Returning false is what takes the portal out of OPEN.
            return false;
        }

        // drawn rises from 0 to 1 over DRAW ticks. The sheet value is clamped, so it stays 0 until
        // age passes DRAW.
        double drawn = Math.min(1, age / (double) DRAW);
        if (body != null) {
            body.set((float) drawn, (float) Math.max(0, Math.min(1, (age - DRAW) / (double) FILL)),
                    (float) width, colour);
        }

        // Particles along the part of the frame drawn so far.
        if (age % 6 == 0) {
            // A random start within one 0.12 step keeps the bursts from landing on the same
            // points; a full frame gets about 8 particles.
            for (double t = level.field_9229.method_43058() * 0.12; t <= drawn; t += 0.12) {
                class_243 q = rim(t, width);
                level.method_65096(class_2398.field_11207, q.field_1352, q.field_1351, q.field_1350, 1, 0, 0, 0, 0);
            }
        }

        // Past halfway, a row of particles rises along the threshold.
        if (drawn > 0.5 && age % 3 == 0) {
            // Nine points. Steps of 0.25 are exact in binary, so fu reaches 1.
            for (double fu = -1; fu <= 1; fu += 0.25) {
                class_243 q = feet.method_1019(across.method_1021(fu * W * width)).method_1031(0, 0.05, 0);
                level.method_65096(class_2398.field_11215, q.field_1352, q.field_1351 + 0.3, q.field_1350, 1, 0.05, 0.1, 0.05, 0.2);
            }
        }

        // Returning here keeps every sheet effect out until age reaches DRAW.
        if (age < DRAW) {
            // The pen at the end of the stroke, and if there is a drawer, a line of motes from it
            // to the pen.
            class_243 pen = rim(drawn, 1);
            level.method_65096(class_2398.field_11207, pen.field_1352, pen.field_1351, pen.field_1350, 2, 0.03, 0.03, 0.03, 0.01);
            level.method_65096(class_2398.field_29644, pen.field_1352, pen.field_1351, pen.field_1350, 3, 0.06, 0.06, 0.06, 0.05);
            if (drawer != null && drawer.method_5805()) {
                class_243 eye = drawer.method_33571();
                // The motes start 1.1 blocks from the drawer's eyes toward the pen and 0.2 higher,
                // and nine of them span the gap to the pen.
                class_243 tip = eye.method_1019(pen.method_1020(eye).method_1029().method_1021(1.1)).method_1031(0, 0.2, 0);
                for (int k = 0; k <= 8; k++) {
                    class_243 q = tip.method_35590(pen, k / 8.0);
                    level.method_65096(OpusParticles.MOTE.get().of(colour, 0.045f), q.field_1352, q.field_1351, q.field_1350, 1, 0, 0, 0, 0);
                }
                level.method_65096(class_2398.field_11207, tip.field_1352, tip.field_1351, tip.field_1350, 1, 0.01, 0.01, 0.01, 0.005);
                if (drawer instanceof class_1308 m) {
                    m.method_5988().method_6230(pen.field_1352, pen.field_1351, pen.field_1350, 30, 30);
                }
                if (age % 15 == 0) {
                    drawer.method_23667(class_1268.field_5808, true);
                }
            }
            if (age % 8 == 0) {
                // Pitch climbs from 0.7 to 1.5 as the frame is drawn.
                level.method_43128(null, pen.field_1352, pen.field_1351, pen.field_1350, class_3417.field_26980,
                        class_3419.field_15254, 0.7f, 0.7f + 0.8f * (float) drawn);
            }
            return true;
        }

        double sheet = Math.min(1, (age - DRAW) / (double) FILL);
        // Reached exactly once, because the drawing branch returned on every earlier tick.
        if (age == DRAW) {
            level.method_43128(null, feet.field_1352, feet.field_1351 + 1, feet.field_1350, class_3417.field_14703,
                    class_3419.field_15254, 0.8f, 1.6f);
        }
        if (age == DRAW + FILL) {
            Vfx.burst(level, OpusParticles.SHARD.get().of(colour, 0.08f), centre(), 24, 0.4, 0.14);
            level.method_43128(null, feet.field_1352, feet.field_1351 + 1, feet.field_1350, class_3417.field_14941,
                    class_3419.field_15254, 1f, 0.8f);
        }

        // Motes scattered over the part of the sheet that has formed.
        for (int i = 0; i < 6; i++) {
            // The up-fraction is scaled by sheet, so motes fall only in the formed lower part.
            class_243 q = inside(level.field_9229.method_43058() * 2 - 1, level.field_9229.method_43058() * sheet, width);
            level.method_65096(OpusParticles.MOTE.get().of(colour, 0.05f), q.field_1352, q.field_1351, q.field_1350, 1, 0, 0, 0, 0);
        }

        // Once fully formed, motes circle within it.
        if (sheet >= 1) {
            double turn = age * 0.12;
            class_243 c = centre();
            for (int k = 0; k < 3; k++) {
                double a = turn + k * Math.PI * 2 / 3;
                // The radius saws from 0.2 to about 0.97 over 24 ticks. The three motes are 120°
                // and 7 ticks apart.
                double r = 0.2 + (age + k * 7) % 24 / 30.0;
                class_243 q = c.method_1019(across.method_1021(Math.cos(a) * r * W * width)).method_1031(0, Math.sin(a) * r * 1.2, 0);
                level.method_65096(class_2398.field_23190, q.field_1352, q.field_1351, q.field_1350, 1, 0, 0, 0, 0.01);
            }
            if (age % 6 == 0) {
                level.method_65096(class_2398.field_11214, c.field_1352, c.field_1351, c.field_1350, 4, 0.38 * width, 0.8, 0.38 * width, 0.3);
            }
        }
        return true;
    }
}

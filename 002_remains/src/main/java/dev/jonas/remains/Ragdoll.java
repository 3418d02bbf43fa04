package dev.jonas.remains;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_265;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/*
    A Verlet particle body: a rigid trunk of nine points, with a head, two hands and two feet
    on angle-limited limbs, colliding with the block shapes of the world around it.
 */
public final class Ragdoll {

    /**
     * The order of these indices is relied on. The nine trunk points must come first, because
     * TRUNK loops run over 0..8. The limb ends must start at HEAD, because tick() tests i >= HEAD.
     * The hands and the feet must each be adjacent, because clear() loops over HAND_R..HAND_L and
     * FOOT_R..FOOT_L.
     */
    public static final int NECK   = 0;
    public static final int SH_R   = 1;
    public static final int SH_L   = 2;
    public static final int HIP_R  = 3;
    public static final int HIP_L  = 4;
    public static final int CHEST  = 5;
    public static final int BACK   = 6;
    public static final int BELLY  = 7;
    public static final int RUMP   = 8;
    public static final int HEAD   = 9;
    public static final int HAND_R = 10;
    public static final int HAND_L = 11;
    public static final int FOOT_R = 12;
    public static final int FOOT_L = 13;
    public static final int N      = 14;

    /** Neck, shoulders, hips, chest, back, belly, rump: the points held rigidly together. */
    private static final int TRUNK = 9;

    /**
     * Rest points in model pixels, indexed by the part constants; y grows downward, from the head
     * at -4 to the feet at 24. rest() divides by 16, so a foot at 24 px lies 1.5 blocks below the
     * neck at height 1.
     */
    static final float[][] REST = {
            {  0,  0,  0 }, { -5,  2,  0 }, {  5,  2,  0 }, { -1.9f, 12, 0 }, { 1.9f, 12, 0 },
            {  0,  4, -2 }, {  0,  4,  2 }, {  0, 10, -2 }, {  0, 10,  2 },
            {  0, -4,  0 }, { -5, 12,  0 }, {  5, 12,  0 }, { -1.9f, 24, 0 }, { 1.9f, 24, 0 },
    };

    /** The bones of one figure: resting points in model pixels, whether they are already at the body's own scale, and whether it lies like an animal. */
    public record Figure(float[][] px, boolean own, boolean animal) {
        public static final Figure MAN = new Figure(REST, false);

        public Figure(float[][] px, boolean own) { this(px, own, false); }
    }

    /** What a mod that builds standing bodies offers: the resting points it gives one, if it builds one at all. */
    public interface Builds {
        @Nullable float[][] figure(Person who, String look);
    }

    @Nullable
    public static Builds builds;

    /** The figure a body is drawn with: an animal's, a remnant's, or a person's. */
    public static Figure figure(CorpseBlockEntity be, CorpseStage stage) {
        if (be.isMob() && Animals.is(be.mobKind())) return Animals.figure(be.mobKind());
        if (be.isMob() && Remnants.figure(be.mobKind()) != null) return Remnants.figure(be.mobKind());
        return figure(be.person(), be.look(), stage);
    }

    /** A mod's own build if there is one, the plain man if not. */
    public static Figure figure(Person who, String look, CorpseStage stage) {
        // A bare stage always falls back to the plain man, whatever a mod offers.
        if (builds != null && !stage.bare()) {
            float[][] f = builds.figure(who, look == null ? "" : look);
            // Only a build with exactly N points is taken. It is marked own, so its points are not
            // scaled again by the race.
            if (f != null && f.length == N) return new Figure(f, true);
        }
        return Figure.MAN;
    }

    /**
     * Base radii in blocks, scaled by race width in the constructor; radius(int) returns these
     * unscaled.
     */
    private static final float[] RADIUS = {
            0.125f, 0.125f, 0.125f, 0.125f, 0.125f,   // neck, shoulders, hips
            0.03f, 0.03f, 0.03f, 0.03f,               // chest, back, belly, rump
            0.23f, 0.11f, 0.11f,                      // head and hands
            0.12f, 0.12f,                             // feet
    };

    /**
     * How readily a part yields to the constraints joining it: 0 does not move at all,
     * higher values yield more.
     */
    private static final float[] GIVE = {
            1, 1, 1, 1, 1, 1, 1, 1, 1,
            1.1f, 2.2f, 2.2f,
            0.7f, 0.7f,
    };

    /**
     * Every per-step value compounds twice per tick. AIR, 0.98^0.5 per step, gives 0.98 per tick,
     * and HAULED gives 0.55. Gravity of 0.02 per step adds up to 0.04 per tick.
     */
    private static final int STEPS = 2;
    /** Constraint rounds per step. */
    private static final int ROUNDS = 8;

    /** Pull downward per step, in blocks. */
    private static final double GRAVITY = 0.02;

    /** Each limb: the joint it swings from, its end, its side, and its swing and spread limits in degrees. */
    private enum Limb {
        /**
         * The swing and spread limits are in degrees; side is -1 for right, +1 for left and 0 for
         * the head. Swing 0 is straight along the down axis for arms and legs and straight up for
         * the head, so an arm's 175 is nearly overhead.
         */
        HEAD(NECK, Ragdoll.HEAD, 0, -55, 60, -40, 40),
        RIGHT_ARM(SH_R, HAND_R, -1, -70, 175, -25, 165),
        LEFT_ARM(SH_L, HAND_L, 1, -70, 175, -25, 165),
        RIGHT_LEG(HIP_R, FOOT_R, -1, -55, 105, -12, 55),
        LEFT_LEG(HIP_L, FOOT_L, 1, -55, 105, -12, 55);

        final int joint, end, side;
        final float backMost, forwardMost, inMost, outMost;

        Limb(int joint, int end, int side, float back, float front, float in, float out) {
            this.joint = joint; this.end = end; this.side = side;
            this.backMost = back; this.forwardMost = front; this.inMost = in; this.outMost = out;
        }
    }

    /** Damping per step for a free body in air. */
    private static final double AIR = Math.pow(0.98, 0.5);
    /** Damping per step while the body is held. */
    private static final double HAULED = Math.pow(0.55, 0.5);

    /**
     * Verlet state: x/y/z is where a part is now and px/py/pz where it was a step ago. The
     * velocity is only ever their difference, so writing the previous position is how speed is set
     * or removed.
     */
    private final double[] x = new double[N], y = new double[N], z = new double[N];
    private final double[] px = new double[N], py = new double[N], pz = new double[N];
    private final float[] radius = new float[N];
    private final double[] len = new double[Limb.values().length];
    /**
     * Rest distances between every pair of trunk points, kept exactly by trunk().
     */
    private final double[][] rigid = new double[TRUNK][TRUNK];

    private final boolean[] wet = new boolean[N];
    private final float[] give = GIVE.clone();
    private int pin = -1;
    private double pinX, pinY, pinZ;
    private boolean pinned;
    /** The parts held from outside: they go where their hands lead them. */
    private int[] held = {};
    /** Each held part is led between two points over a tick, never jumped. */
    private final double[][] hand = new double[2][3], handWas = new double[2][3];
    private final List<class_238> boxes = new ArrayList<>();
    private final boolean animal;
    /** Roll pushes given since the body was last let go; capped so the rolling stops. */
    private int rolled;

    private static final double JUMP = 0.9;
    private static final double FLUNG = 0.6;
    private static final double FALL = 0.45;
    private static final double LIMP = 0.12;

    /**
     * give must be adjusted before anything reads it; the rest lengths and radii come from the
     * same rest() the builders use.
     */
    private Ragdoll(Race race, Figure fig) {
        this.animal = fig.animal();
        if (this.animal) {                           // an animal's limb ends yield less, its head more
            give[HAND_L] = give[HAND_R] = 0.9f; give[HEAD] = 1.3f;
        }
        float[][] r = rest(race, fig);
        for (int i = 0; i < TRUNK; i++)
            for (int j = 0; j < TRUNK; j++)
                rigid[i][j] = dist(r[i], r[j]);
        for (Limb l : Limb.values()) len[l.ordinal()] = dist(r[l.joint], r[l.end]);
        for (int i = 0; i < N; i++) radius[i] = RADIUS[i] * race.width();
    }

    /**
     * Pixels to blocks. An own figure is taken as already scaled, so only the /16 applies. For
     * example, shoulder x -5 px at width 1 gives -0.3125 blocks.
     */
    private static float[][] rest(Race race, Figure fig) {
        float[][] r = new float[N][3];
        for (int i = 0; i < N; i++) {
            r[i][0] = fig.px()[i][0] * (fig.own() ? 1 : race.width()) / 16f;
            r[i][1] = fig.px()[i][1] * (fig.own() ? 1 : race.height()) / 16f;
            r[i][2] = fig.px()[i][2] * (fig.own() ? 1 : race.depth()) / 16f;
        }
        return r;
    }

    private static double dist(float[] a, float[] b) {
        return Math.sqrt(class_3532.method_27285(a[0] - b[0]) + class_3532.method_27285(a[1] - b[1]) + class_3532.method_27285(a[2] - b[2]));
    }

    // -- construction --

    /**
     * A body standing on the given feet, turned by yaw, tipped over by tilt, spinning by
     * spin degrees per tick and pushed by push. The starting velocities are stored as the
     * difference between the current and previous positions.
     */
    public static Ragdoll standing(Race race, class_243 feet, float yaw, float tilt, float spin, class_243 push, class_5819 rnd) {
        return standing(race, Figure.MAN, feet, yaw, tilt, spin, push, rnd);
    }

    public static Ragdoll standing(Race race, Figure fig, class_243 feet, float yaw, float tilt, float spin, class_243 push, class_5819 rnd) {
        Ragdoll d = new Ragdoll(race, fig);
        float[][] r = rest(race, fig);
        float footY = r[FOOT_R][1];
        // The tilt rotates each point about the local x axis, in the ly/lz plane, before the yaw
        // turns the result.
        double ct = Math.cos(Math.toRadians(tilt)), st = Math.sin(Math.toRadians(tilt));
        class_243 over = class_243.method_1030(0, yaw);
        // The spin becomes radians per tick. An animal's spin is tripled plus 1.5 degrees in its
        // sign, so 10 gives 31.5. A spin of 0.0 still yields 1.5 and -0.0 yields -1.5, so an
        // animal never starts without spin.
        double w = Math.toRadians(fig.animal() ? spin * 3 + Math.copySign(1.5, spin) : spin);
        // mid is halfway down the trunk, about which an animal's length is centred; back is 0 for
        // the plain man, whose feet sit at z 0.
        double mid = (r[NECK][1] + r[HIP_R][1]) / 2, back = -r[FOOT_R][2];

        for (int i = 0; i < N; i++) {
            // Rest pose to local coordinates; an animal lies along its length.
            double lx = -r[i][0], ly = footY - r[i][1], lz = r[i][2];
            // An animal is laid along its length: pixel y becomes local x, z becomes height and x
            // becomes sideways.
            if (fig.animal()) { lx = r[i][1] - mid; ly = r[i][2] + back; lz = r[i][0]; }
            double ty = ly * ct - lz * st, tz = ly * st + lz * ct;
            double wx = lx * over.field_1350 + tz * over.field_1352, wz = -lx * over.field_1352 + tz * over.field_1350;
            // The feet land on the given point: ly = footY - r[i][1] is 0 at the feet and grows
            // upward, so a head at -4 px with height 1 sits 1.75 blocks above them.
            d.x[i] = feet.field_1352 + wx; d.y[i] = feet.field_1351 + ty; d.z[i] = feet.field_1350 + wz;

            // A spin carries every part by its own swing; the shove carries them all together.
            double vx = push.field_1352 + over.field_1352 * w * ty;
            // The vertical speed comes from the spin about the horizontal axis, taken against how
            // far forward the part sits.
            double vy = push.field_1351 - w * tz;
            double vz = push.field_1350 + over.field_1350 * w * ty;
            double shake = i == HAND_L || i == HAND_R ? 0.14 : (i >= HEAD ? 0.05 : 0.01); // hands are shaken hardest
            vx += (rnd.method_43058() - 0.5) * shake;
            // The -0.3 bias makes the random vertical kick upward on average, by 0.1 × shake.
            vy += (rnd.method_43058() - 0.3) * shake * 0.5;
            vz += (rnd.method_43058() - 0.5) * shake;
            // The previous position is set one velocity behind, so the first step moves each part
            // by exactly that velocity.
            d.px[i] = d.x[i] - vx; d.py[i] = d.y[i] - vy; d.pz[i] = d.z[i] - vz;
        }
        return d;
    }

    /** A body placed at the given points, at rest. */
    public static Ragdoll posed(Race race, double[][] at) {
        return posed(race, Figure.MAN, at);
    }

    /**
     * at needs N rows of three coordinates; previous equals current, so the body starts with no
     * speed.
     */
    public static Ragdoll posed(Race race, Figure fig, double[][] at) {
        Ragdoll d = new Ragdoll(race, fig);
        for (int i = 0; i < N; i++) {
            d.x[i] = d.px[i] = at[i][0];
            d.y[i] = d.py[i] = at[i][1];
            d.z[i] = d.pz[i] = at[i][2];
        }
        return d;
    }

    /** Shrinks the head to almost nothing, for a body without one. */
    public void headless() { radius[HEAD] = 0.02f; }

    /** Someone holds these parts, and the body hangs from them until they let go. */
    public void hold(int... parts) {
        // letGo() runs first so that parts from an earlier hold get their give back. There are at
        // most two parts, because hand and handWas have two slots.
        letGo();
        held = parts.clone();
        for (int k = 0; k < held.length; k++) {
            int i = held[k];
            hand[k][0] = handWas[k][0] = x[i]; hand[k][1] = handWas[k][1] = y[i]; hand[k][2] = handWas[k][2] = z[i];
            give[i] = 0; // held still, by the one who holds it
        }
    }

    /** Lead a held part toward where its hold is now; it is moved there over the next tick. */
    public void lead(int k, class_243 to) {
        // An index past the held parts is ignored.
        if (k >= held.length) return;
        double dx = to.field_1352 - handWas[k][0], dy = to.field_1351 - handWas[k][1], dz = to.field_1350 - handWas[k][2];
        // 0.81 is 0.9 squared. The first hold jumping more than 0.9 blocks moves the whole body,
        // and its handWas, rather than stretching the hand across the gap within one tick.
        if (k == 0 && dx * dx + dy * dy + dz * dz > 0.81) shift(dx, dy, dz); // a long jump of the first hold moves the whole body along
        hand[k][0] = to.field_1352; hand[k][1] = to.field_1351; hand[k][2] = to.field_1350;
    }

    /** Let go of every held part: all parts stay where they are and lose their speed. */
    public void letGo() {
        // The roll count restarts, and every part loses its speed, because previous is set to
        // current.
        rolled = 0;
        for (int i : held) give[i] = GIVE[i]; // free again
        held = new int[0];
        for (int i = 0; i < N; i++) { px[i] = x[i]; py[i] = y[i]; pz[i] = z[i]; }
    }

    public int[] held() { return held.clone(); }

    /** Move the whole body rigidly: its hands with it, so that they are still being held where they were put. */
    private void shift(double dx, double dy, double dz) {
        for (int i = 0; i < N; i++) { x[i] += dx; y[i] += dy; z[i] += dz; px[i] += dx; py[i] += dy; pz[i] += dz; }
        for (double[] w : handWas) { w[0] += dx; w[1] += dy; w[2] += dz; }
    }

    /** Move the held parts to the point t of the way between their old and new holds. */
    private void carry(double t) {
        for (int k = 0; k < held.length; k++) {
            int i = held[k];
            double nx = class_3532.method_16436(t, handWas[k][0], hand[k][0]),
                    ny = class_3532.method_16436(t, handWas[k][1], hand[k][1]),
                    nz = class_3532.method_16436(t, handWas[k][2], hand[k][2]);
            px[i] = x[i]; py[i] = y[i]; pz[i] = z[i]; // verlet reads speed off this pair, so the hand's motion counts as velocity
            x[i] = nx; y[i] = ny; z[i] = nz;
        }
    }

    /** Put the held parts back on their holds after the constraints have pushed them. */
    private void keep(double t) {
        for (int k = 0; k < held.length; k++) {
            int i = held[k];
            x[i] = class_3532.method_16436(t, handWas[k][0], hand[k][0]);
            y[i] = class_3532.method_16436(t, handWas[k][1], hand[k][1]);
            z[i] = class_3532.method_16436(t, handWas[k][2], hand[k][2]);
        }
    }

    /**
     * Nudges a body lying on its back or belly over onto its side: the parts above the
     * middle are pushed across the body, and gravity does the rest.
     */
    private void roll() {
        // At most 51 calls get past this check between let-gos; after that an animal stays as it
        // lies.
        if (rolled++ > 50) return;
        double[][] f = frame();
        // f[2][1] is the front axis' vertical part. Below 0.5 the front is within 30 degrees of
        // horizontal, so the body counts as lying on its side.
        if (Math.abs(f[2][1]) < 0.5) return; // over, or near enough
        double hx = f[0][0], hz = f[0][2], h = Math.sqrt(hx * hx + hz * hz);
        if (h < 1e-4) { hx = 1; hz = 0; h = 1; }
        double side = f[0][1] > 0 ? -1 : 1;
        double mid = (y[NECK] + y[HIP_R] + y[HIP_L]) / 3;
        for (int i = 0; i < N; i++) {
            if (y[i] <= mid) continue;
            // 0.006 per step, reaching full strength 0.25 blocks above the trunk's middle height.
            // Subtracting it from the previous position adds it to the velocity.
            double push = 0.006 * side * Math.min(1, (y[i] - mid) * 4);
            px[i] -= hx / h * push; pz[i] -= hz / h * push;
        }
    }

    // -- simulation --

    /** Advance one tick. Returns how far the body moved. */
    public double tick(class_1937 level) {
        // Block boxes and water are sampled once per tick, from positions before stepping; both
        // steps use them.
        gather(level);
        for (int i = 0; i < N; i++)
            wet[i] = level.method_8316(class_2338.method_49637(x[i], y[i], z[i])).method_15767(class_3486.field_15517);

        double most = 0;
        double[] ox = x.clone(), oy = y.clone(), oz = z.clone();
        for (int s = 0; s < STEPS; s++) {
            // With two steps, held parts are half way to their new hold after the first and on it
            // after the second.
            double t = (s + 1) / (double) STEPS;   // how far along its way each held part is in this step
            // Joint velocities are taken before any part moves this step, so every limb end blends
            // toward the same snapshot.
            double[] jvx = new double[N], jvy = new double[N], jvz = new double[N];
            for (Limb l : Limb.values()) {
                // each limb end gets its joint's velocity
                jvx[l.end] = x[l.joint] - px[l.joint];
                jvy[l.end] = y[l.joint] - py[l.joint];
                jvz[l.end] = z[l.joint] - pz[l.joint];
            }
            for (int i = 0; i < N; i++) {
                if (isHeld(i)) continue; // the held parts are placed by their holds
                // water, being held and being pinned each damp differently
                double drag = wet[i] ? 0.85 : held.length > 0 ? HAULED : pinned ? 0.9 : AIR;
                // Water wins over being held, which wins over being pinned. Held parts are skipped
                // here entirely.
                double vx = (x[i] - px[i]) * drag;
                double vy = (y[i] - py[i]) * drag;
                double vz = (z[i] - pz[i]) * drag;
                // Free limb ends drift toward their joint's velocity.
                if (i >= HEAD && held.length == 0) {
                    // Only 12% toward the joint's velocity per step, and only while nothing is
                    // held.
                    vx = class_3532.method_16436(0.12, vx, jvx[i] * drag);
                    vy = class_3532.method_16436(0.12, vy, jvy[i] * drag);
                    vz = class_3532.method_16436(0.12, vz, jvz[i] * drag);
                }

                // Cap the horizontal and the falling speed.
                double flat = Math.sqrt(vx * vx + vz * vz);
                // Caps per step of 0.6 horizontal and 0.45 falling keep a flung body from
                // tunnelling through thin blocks between collision passes.
                if (flat > 0.6) { vx *= 0.6 / flat; vz *= 0.6 / flat; }
                if (vy < -0.45) vy = -0.45;
                px[i] = x[i]; py[i] = y[i]; pz[i] = z[i];
                // In water, gravity drops to 0.003 per step.
                x[i] += vx; y[i] += vy - (wet[i] ? 0.003 : GRAVITY); z[i] += vz;
            }
            if (animal && held.length == 0) roll();
            // The order matters: held parts are placed, then the pin is driven, then the
            // constraints pull the rest after them.
            carry(t); // held parts are moved before the constraints see them

            drive();
            // The light setting halves the constraint rounds, trading stiffness for speed.
            int n = RemainsConfig.light() ? 4 : ROUNDS;
            for (int k = 0; k < n; k++) {
                trunk();
                for (Limb l : Limb.values()) limb(l);
                apart(FOOT_R, FOOT_L, 0.2);
                if (!animal) clear();
                if (held.length < 2) apart(HAND_R, HAND_L, 0.18);
                for (int i = 0; i < N; i++) collide(i, false);
                // The pin and the holds are reapplied after every collision pass, so they always
                // win over the constraints and the blocks.
                hold();                                          // put the pinned part back on its point
                keep(t);
            }
            for (int i = 0; i < N; i++) collide(i, true);  // a last pass, with friction
            hold();
            keep(t);
        }

        // The hold's end point becomes the next tick's start. Without this, carry() would lerp
        // from a stale point.
        for (int k = 0; k < held.length; k++) System.arraycopy(hand[k], 0, handWas[k], 0, 3);

        // The return value is the largest per-part distance over the tick, summed over the three
        // axes.
        for (int i = 0; i < N; i++) most = Math.max(most, Math.abs(x[i] - ox[i]) + Math.abs(y[i] - oy[i]) + Math.abs(z[i] - oz[i]));
        return most;
    }

    // -- interaction --

    /** Adds the velocity v to the given parts; the rest of the body is dragged along by the constraints. */
    public void hit(int[] parts, class_243 v) {
        // Lowering the previous position raises the next step's velocity by v, in blocks per step.
        // A part listed twice gets v twice.
        for (int i : parts) {
            px[i] -= v.field_1352; py[i] -= v.field_1351; pz[i] -= v.field_1350;
        }
    }

    /** Pins a part to a point: it is pulled there at a fixed pace, then held there. */
    public void pinTo(int part, class_243 at) {
        // Give is left alone until the part arrives; drive() then sets it to 0.
        pin = part;
        pinX = at.field_1352; pinY = at.field_1351; pinZ = at.field_1350;
        pinned = false;
    }

    public void unpin() {
        if (pin >= 0) give[pin] = GIVE[pin]; // free again
        pin = -1;
        pinned = false;
    }

    /** The pinned part once it has reached its point, else -1. */
    public int pinned() {
        return pinned ? pin : -1;
    }

    /** Pull the pinned part toward its point at a fixed pace, and stop there. */
    private void drive() {
        if (pin < 0 || pinned) return;
        double dx = pinX - x[pin], dy = pinY - y[pin], dz = pinZ - z[pin];
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // 0.225 blocks per step, so 0.45 per tick toward the point.
        final double step = 0.225;
        // Within one step it snaps onto the point and becomes immovable for the constraints.
        if (d <= step) { pinned = true; give[pin] = 0; hold(); return; }
        x[pin] += dx / d * step; y[pin] += dy / d * step; z[pin] += dz / d * step;
        // The rest of the body follows through the constraints.
    }

    private boolean isHeld(int i) {
        for (int h : held) if (h == i) return true;
        return false;
    }

    // -- steering --

    /** Keeps a pinned part fixed on its point. */
    private void hold() {
        if (!pinned) return;
        // The previous position is set too, so the pinned part carries no speed.
        x[pin] = px[pin] = pinX; y[pin] = py[pin] = pinY; z[pin] = pz[pin] = pinZ;
    }

    // -- collision --

    /** Collects the collision boxes of the blocks around the body's current and previous positions. */
    private void gather(class_1937 level) {
        // Both current and previous positions are covered, so the whole path of a step is
        // searched.
        boxes.clear();
        // The search grows each side by 0.8, which covers the largest radius plus a step's motion.
        double lx = Double.MAX_VALUE, ly = lx, lz = lx, hx = -lx, hy = -lx, hz = -lx;
        for (int i = 0; i < N; i++) {
            lx = Math.min(lx, Math.min(x[i], px[i])); ly = Math.min(ly, Math.min(y[i], py[i])); lz = Math.min(lz, Math.min(z[i], pz[i]));
            hx = Math.max(hx, Math.max(x[i], px[i])); hy = Math.max(hy, Math.max(y[i], py[i])); hz = Math.max(hz, Math.max(z[i], pz[i]));
        }
        // Searched once for the whole body while it is compact; once for each part when it
        // has flown apart, so a far-flung part does not make one huge search.
        if (hx - lx < 6 && hy - ly < 6 && hz - lz < 6) {
            // This is taken only while the body spans under 6 blocks on every axis.
            class_238 around = new class_238(lx, ly, lz, hx, hy, hz).method_1014(0.8);
            for (class_265 s : level.method_20812(null, around)) boxes.addAll(s.method_1090());
            return;
        }
        // Per-part searches overlap, and the set keeps each box once, so a part is not pushed
        // twice by the same box.
        Set<class_238> seen = new HashSet<>();
        for (int i = 0; i < N; i++) {
            class_238 around = new class_238(Math.min(x[i], px[i]), Math.min(y[i], py[i]), Math.min(z[i], pz[i]),
                    Math.max(x[i], px[i]), Math.max(y[i], py[i]), Math.max(z[i], pz[i])).method_1014(0.8);
            for (class_265 s : level.method_20812(null, around))
                for (class_238 b : s.method_1090()) if (seen.add(b)) boxes.add(b);
        }
    }

    // -- satisfaction --

    private void trunk() {
        // All 36 pairs of the nine trunk points are held at full stiffness, which keeps the trunk
        // rigid.
        for (int i = 0; i < TRUNK; i++)
            for (int j = i + 1; j < TRUNK; j++)
                hold(i, j, rigid[i][j], 1.0);
    }

    /**
     * Each end moves in proportion to its give. For example, with gi = gj = 1, length 1.2 and rest
     * 1, each end moves 0.1, closing the gap. A give of 0 never moves, and if both are 0 nothing
     * happens. Points that coincide are skipped, having no direction.
     */
    private void hold(int i, int j, double d, double stiff) {
        double dx = x[j] - x[i], dy = y[j] - y[i], dz = z[j] - z[i];
        double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (l < 1e-9) return;
        double gi = give[i], gj = give[j];
        if (gi + gj <= 0) return;
        double k = stiff * (l - d) / l / (gi + gj);
        x[i] += dx * k * gi; y[i] += dy * k * gi; z[i] += dz * k * gi;
        x[j] -= dx * k * gj; y[j] -= dy * k * gj; z[j] -= dz * k * gj;
    }

    /** Keeps the head and hands out of the torso, the hands out of the head, and the hands off the feet. */
    private void clear() {
        // The clearance scales with the chest radius, which is the race width times 0.03, but
        // never below 0.6 × 0.06 = 0.036. At width 1 it is 0.06.
        double off = 0.06 * Math.max(0.6, radius[CHEST] / 0.03);
        for (int t = CHEST; t <= RUMP; t++) {
            apart(HEAD, t, radius[HEAD] + 0.12);
            apart(HAND_R, t, radius[HAND_R] + off);
            apart(HAND_L, t, radius[HAND_L] + off);
        }
        apart(HAND_R, HEAD, radius[HEAD] + 0.06);
        apart(HAND_L, HEAD, radius[HEAD] + 0.06);
        for (int h = HAND_R; h <= HAND_L; h++)
            for (int f = FOOT_R; f <= FOOT_L; f++) apart(h, f, 0.12);
    }

    /**
     * apart() only pushes; parts already d or farther apart are left alone.
     */
    private void apart(int i, int j, double d) {
        double dx = x[j] - x[i], dy = y[j] - y[i], dz = z[j] - z[i];
        if (dx * dx + dy * dy + dz * dz >= d * d) return;
        hold(i, j, d, 0.5);   // pushed apart at half strength
    }

    // -- arms --

    /** The body's own axes, from the shoulders and the hips: across the shoulders, down toward the hips, and out of the front. */
    private double[][] frame() {
        // The down axis has its part along the shoulders removed, and the front axis is across ×
        // down.
        double lx = x[SH_L] - x[SH_R], ly = y[SH_L] - y[SH_R], lz = z[SH_L] - z[SH_R];
        double l = Math.sqrt(lx * lx + ly * ly + lz * lz);
        lx /= l; ly /= l; lz /= l;
        double dx = (x[HIP_L] + x[HIP_R]) / 2 - x[NECK], dy = (y[HIP_L] + y[HIP_R]) / 2 - y[NECK], dz = (z[HIP_L] + z[HIP_R]) / 2 - z[NECK];
        double dot = dx * lx + dy * ly + dz * lz;
        dx -= lx * dot; dy -= ly * dot; dz -= lz * dot;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx /= d; dy /= d; dz /= d;
        return new double[][] {
                { lx, ly, lz }, { dx, dy, dz },
                { ly * dz - lz * dy, lz * dx - lx * dz, lx * dy - ly * dx },
        };
    }

    /** Clamps a limb's swing and spread to its limits and moves its end to the limb's length from the joint in that direction. */
    private void limb(Limb l) {
        // The frame is rebuilt for every limb, since trunk and limb corrections move the shoulders
        // and hips between calls.
        double[][] f = frame();
        int j = l.joint, e = l.end;
        double ex = x[e] - x[j], ey = y[e] - y[j], ez = z[e] - z[j];
        double el = Math.sqrt(ex * ex + ey * ey + ez * ez);
        if (el < 1e-9) return;
        // The limb's direction in the body's axes.
        double a = (ex * f[0][0] + ey * f[0][1] + ez * f[0][2]) / el;
        double b = (ex * f[1][0] + ey * f[1][1] + ez * f[1][2]) / el;
        double c = (ex * f[2][0] + ey * f[2][1] + ez * f[2][2]) / el;
        double swing, out;
        if (l.side == 0) { // the head has no side
            // The head is measured against up (-b) and has no side, so its spread is signed by the
            // across axis directly.
            swing = Math.toDegrees(Math.atan2(-c, -b));
            out = Math.toDegrees(Math.asin(class_3532.method_15350(a, -1, 1)));
        } else {
            swing = Math.toDegrees(Math.atan2(-c, b));
            out = Math.toDegrees(Math.asin(class_3532.method_15350(a * l.side, -1, 1)));
        }
        // An animal's legs have their own limits.
        double back = l.backMost, fore = l.forwardMost, in = l.inMost, outMost = l.outMost;
        // An animal's legs use fixed limits in place of the per-limb ones.
        if (animal && l.side != 0) { back = 15; fore = 165; in = -30; outMost = 75; }
        double s2 = class_3532.method_15350(swing, back, fore), o2 = class_3532.method_15350(out, in, outMost);
        // A held end may point anywhere, but its length is still enforced below.
        if (isHeld(e)) { s2 = swing; o2 = out; } // a held end is not limited
        double na, nb, nc;
        // Within limits the direction is kept and only the length is restored.
        if (s2 == swing && o2 == out) {
            na = a; nb = b; nc = c;
        } else {
            double so = Math.sin(Math.toRadians(o2)), co = Math.cos(Math.toRadians(o2));
            double ss = Math.sin(Math.toRadians(s2)), cs = Math.cos(Math.toRadians(s2));
            if (l.side == 0) { na = so; nb = -co * cs; } else { na = so * l.side; nb = co * cs; }
            nc = -co * ss;
        }
        double L = len[l.ordinal()];
        double tx = x[j] + (na * f[0][0] + nb * f[1][0] + nc * f[2][0]) * L;
        double ty = y[j] + (na * f[0][1] + nb * f[1][1] + nc * f[2][1]) * L;
        double tz = z[j] + (na * f[0][2] + nb * f[1][2] + nc * f[2][2]) * L;

        // The joint takes a share of the correction.
        double ge = give[e], gj = give[j] * 0.5;
        // The joint counts at half its give. For example, a hand at 2.2 against a shoulder at 0.5
        // takes 2.2/2.7, about 81% of the correction, and the shoulder moves the rest the opposite
        // way.
        if (ge + gj <= 0) return;
        double k = ge / (ge + gj);
        double mx = tx - x[e], my = ty - y[e], mz = tz - z[e];
        x[e] += mx * k; y[e] += my * k; z[e] += mz * k;
        x[j] -= mx * (1 - k); y[j] -= my * (1 - k); z[j] -= mz * (1 - k);
    }

    /** Pushes part i out of the collected boxes; with rub, also applies friction and bounce to its velocity. */
    private void collide(int i, boolean rub) {
        double r = radius[i];
        // The friction pass reaches 0.03 further, so a part resting just off a surface still feels
        // friction, though it is not pushed there.
        double reach = rub ? r + 0.03 : r;
        for (class_238 b : boxes) {
            if (x[i] < b.field_1323 - reach || x[i] > b.field_1320 + reach || y[i] < b.field_1322 - reach
                    || y[i] > b.field_1325 + reach || z[i] < b.field_1321 - reach || z[i] > b.field_1324 + reach) continue;
            double cx = class_3532.method_15350(x[i], b.field_1323, b.field_1320);
            double cy = class_3532.method_15350(y[i], b.field_1322, b.field_1325);
            double cz = class_3532.method_15350(z[i], b.field_1321, b.field_1324);
            double dx = x[i] - cx, dy = y[i] - cy, dz = z[i] - cz;
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 >= reach * reach) continue;
            double nx, ny, nz, push;
            if (d2 > 1e-12) {
                double d = Math.sqrt(d2);
                nx = dx / d; ny = dy / d; nz = dz / d;
                push = Math.max(r - d, 0);
            } else {
                // Inside the box: leave by the shallowest face, or by the face it came in through.
                double[] pen = { x[i] - b.field_1323, b.field_1320 - x[i], y[i] - b.field_1322,
                        b.field_1325 - y[i] - 0.05, z[i] - b.field_1321, b.field_1324 - z[i] };
                // The top face's depth is reduced by 0.05, favouring an exit upward.
                int m = 0;
                for (int k = 1; k < 6; k++) if (pen[k] < pen[m]) m = k;
                // Where the part was last step overrides the shallowest face, so a fast part
                // leaves the way it entered; coming from above wins first.
                if (py[i] >= b.field_1325) m = 3;
                else if (px[i] <= b.field_1323) m = 0;
                else if (px[i] >= b.field_1320) m = 1;
                else if (pz[i] <= b.field_1321) m = 4;
                else if (pz[i] >= b.field_1324) m = 5;
                nx = m == 0 ? -1 : m == 1 ? 1 : 0;
                ny = m == 2 ? -1 : m == 3 ? 1 : 0;
                nz = m == 4 ? -1 : m == 5 ? 1 : 0;
                // The push reaches past the face by the radius as well.
                push = Math.max(pen[m], 0) + r;
            }
            x[i] += nx * push; y[i] += ny * push; z[i] += nz * push;
            if (rub) {
                double vx = x[i] - px[i], vy = y[i] - py[i], vz = z[i] - pz[i];
                double vn = vx * nx + vy * ny + vz * nz;
                double tx = vx - nx * vn, ty = vy - ny * vn, tz = vz - nz * vn;
                // Grip is 0.45 on a floor, 0.7 while held and 0.25 on walls.
                double grip = ny > 0.5 ? (held.length > 0 ? 0.7 : 0.45) : 0.25;
                // Hitting faster than 0.12 bounces back 15%, so vn -0.2 leaves 0.03. Slower hits
                // lose their inward speed, and outward speed is kept.
                double back = vn < -0.12 ? -vn * 0.15 : Math.max(vn, 0);
                vx = tx * (1 - grip) + nx * back;
                vy = ty * (1 - grip) + ny * back;
                vz = tz * (1 - grip) + nz * back;
                px[i] = x[i] - vx; py[i] = y[i] - vy; pz[i] = z[i] - vz;
            }
        }
    }

    public static float radius(int i) { return RADIUS[i]; }

    public class_243 point(int i) { return new class_243(x[i], y[i], z[i]); }

    /**
     * The middle is the average of the neck and both hips.
     */
    public class_243 middle() {
        return new class_243((x[NECK] + x[HIP_L] + x[HIP_R]) / 3, (y[NECK] + y[HIP_L] + y[HIP_R]) / 3, (z[NECK] + z[HIP_L] + z[HIP_R]) / 3);
    }

    public double lowest() {
        double m = Double.MAX_VALUE;
        for (int i = 0; i < N; i++) m = Math.min(m, y[i]);
        return m;
    }

    /**
     * The parts that are drawn: the joints, the head and the limb ends. The inner trunk
     * points are left out.
     */
    public static final int[] SHOWN = { NECK, SH_R, SH_L, HIP_R, HIP_L, HEAD, HAND_R, HAND_L, FOOT_R, FOOT_L };

    /** The shown parts' positions relative to from, three floats each. */
    public float[] shown(class_243 from) {
        // The layout is SHOWN order with three floats per part, 30 in all, which limbs() pairs
        // depend on.
        float[] out = new float[SHOWN.length * 3];
        for (int k = 0; k < SHOWN.length; k++) {
            int i = SHOWN[k];
            out[k * 3] = (float) (x[i] - from.field_1352);
            out[k * 3 + 1] = (float) (y[i] - from.field_1351);
            out[k * 3 + 2] = (float) (z[i] - from.field_1350);
        }
        return out;
    }

    // -- posture --

    public static float[][] limbs(double[][] p, double[][] f) { return limbs(p, f, false); }

    public static float[][] limbs(double[][] p, double[][] f, boolean animal) {
        // Each limb's joint and end as indices in SHOWN order: neck-head, shoulders-hands, hips-feet.
        int[][] pairs = { { 0, 5 }, { 1, 6 }, { 2, 7 }, { 3, 8 }, { 4, 9 } };
        // The pairs index SHOWN order. frame(p) reads NECK..HIP_L, which are 0..4 in both orders.
        // A limb of zero length is skipped and stays {0, 0}.
        float[][] out = new float[pairs.length][2]; // {pitch, yaw}
        for (int k = 0; k < pairs.length; k++) {
            double[] j = p[pairs[k][0]], e = p[pairs[k][1]];
            double ex = e[0] - j[0], ey = e[1] - j[1], ez = e[2] - j[2];
            double el = Math.sqrt(ex * ex + ey * ey + ez * ez);
            if (el < 1e-9) continue;
            double a = (ex * f[0][0] + ey * f[0][1] + ez * f[0][2]) / el;
            double b = (ex * f[1][0] + ey * f[1][1] + ez * f[1][2]) / el;
            double c = (ex * f[2][0] + ey * f[2][1] + ez * f[2][2]) / el;
            // An animal's legs swap down and front.
            if (animal && k > 0) { double nb = -c, nc = b; b = nb; c = nc; } // an animal's legs are measured against its lying axes
            if (k == 0) { // the head
                out[k][0] = (float) Math.toDegrees(Math.asin(class_3532.method_15350(-c, -1, 1)));
                out[k][1] = (float) Math.toDegrees(Math.atan2(a, -b));
            } else {
                out[k][0] = (float) Math.toDegrees(Math.asin(class_3532.method_15350(c, -1, 1)));
                out[k][1] = (float) Math.toDegrees(Math.atan2(-a, b));
            }
        }
        return out;
    }

    /**
     * The body's own axes read off the given points: across the shoulders, down toward the
     * hips, and out of the front. With {@code flat} the down axis is kept horizontal.
     */
    public static double[][] frame(double[][] p, boolean flat) {
        // Across the body: shoulder to shoulder.
        double lx = p[SH_L][0] - p[SH_R][0], ly = p[SH_L][1] - p[SH_R][1], lz = p[SH_L][2] - p[SH_R][2];
        // The flat variant is not normalised along the shoulders first, so its down and across
        // axes stay horizontal.
        double dx = (p[HIP_L][0] + p[HIP_R][0]) / 2 - p[NECK][0];
        double dy = (p[HIP_L][1] + p[HIP_R][1]) / 2 - p[NECK][1];
        double dz = (p[HIP_L][2] + p[HIP_R][2]) / 2 - p[NECK][2];
        if (flat) {
            // The down axis is flattened onto the ground; if that leaves nothing, one is taken across the shoulders.
            dy = 0; double h = Math.sqrt(dx * dx + dz * dz);
            // If the neck is straight above the hips, a horizontal axis at right angles to the
            // shoulders is used, and x as a last resort.
            if (h < 1e-6) { dx = -lz; dz = lx; h = Math.sqrt(dx * dx + dz * dz); if (h < 1e-6) { dx = 1; h = 1; } }
            dx /= h; dz /= h;
            double dot = lx * dx + lz * dz; lx -= dx * dot; lz -= dz * dot;
            double l = Math.sqrt(lx * lx + ly * ly + lz * lz); lx /= l; ly /= l; lz /= l;
        } else {
            double l = Math.sqrt(lx * lx + ly * ly + lz * lz); lx /= l; ly /= l; lz /= l;
            double dot = dx * lx + dy * ly + dz * lz; dx -= lx * dot; dy -= ly * dot; dz -= lz * dot;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz); dx /= d; dy /= d; dz /= d;
        }
        return new double[][] { { lx, ly, lz }, { dx, dy, dz }, { ly * dz - lz * dy, lz * dx - lx * dz, lx * dy - ly * dx } };
    }

    // -- save --

    public class_2487 save() {
        // Positions and previous positions are stored as raw bits, 84 longs, so the velocity
        // survives the round trip exactly. Holds, rolls and gives are not saved.
        class_2487 t = new class_2487();
        long[] a = new long[N * 6];
        for (int i = 0; i < N; i++) {
            a[i * 6] = Double.doubleToLongBits(x[i]); a[i * 6 + 1] = Double.doubleToLongBits(y[i]); a[i * 6 + 2] = Double.doubleToLongBits(z[i]);
            a[i * 6 + 3] = Double.doubleToLongBits(px[i]); a[i * 6 + 4] = Double.doubleToLongBits(py[i]); a[i * 6 + 5] = Double.doubleToLongBits(pz[i]);
        }
        t.method_10564("P", a);
        if (pin >= 0) {
            t.method_10569("Pin", pin);
            t.method_10549("PinX", pinX); t.method_10549("PinY", pinY); t.method_10549("PinZ", pinZ);
            t.method_10556("Pinned", pinned);
        }
        return t;
    }

    @Nullable
    public static Ragdoll load(Race race, class_2487 t) {
        return load(race, Figure.MAN, t);
    }

    @Nullable
    public static Ragdoll load(Race race, Figure fig, class_2487 t) {
        // A missing or mis-sized array rejects the whole body.
        long[] a = t.method_10565("P").orElse(new long[0]);
        if (a.length != N * 6) return null;
        Ragdoll d = new Ragdoll(race, fig);
        for (int i = 0; i < N; i++) {
            d.x[i] = Double.longBitsToDouble(a[i * 6]); d.y[i] = Double.longBitsToDouble(a[i * 6 + 1]); d.z[i] = Double.longBitsToDouble(a[i * 6 + 2]);
            d.px[i] = Double.longBitsToDouble(a[i * 6 + 3]); d.py[i] = Double.longBitsToDouble(a[i * 6 + 4]); d.pz[i] = Double.longBitsToDouble(a[i * 6 + 5]);
        }
        if (t.method_10545("Pin")) {
            d.pinTo(t.method_68083("Pin", 0), new class_243(t.method_68563("PinX", 0), t.method_68563("PinY", 0), t.method_68563("PinZ", 0)));
            // A reached pin is restored as arrived and immovable, without driving it again.
            if (t.method_68566("Pinned", false)) { d.pinned = true; d.give[d.pin] = 0; }
        }
        return d;
    }
}

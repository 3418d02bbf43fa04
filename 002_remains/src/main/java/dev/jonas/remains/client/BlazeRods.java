package dev.jonas.remains.client;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Blaze rods falling from a body. Each rod is one Verlet stick of fixed length; rods collide
 * with the ground, with each other and with the head. Every rod is held in place until its
 * own release time. A run is kept per key and advanced in fixed steps; it starts over when
 * the seed changes or time runs backwards.
 */
public final class BlazeRods {
    public static final int N = 12;

    /**
     * LEN is the fixed rod length and R the rod radius, so two rods touch when their axes are 2R =
     * 0.125 apart. GRAVITY is the fall added per step, and STEP is the time one step covers.
     */
    private static final float LEN = 0.5F, R = 0.0625F, GRAVITY = 0.01F, STEP = 0.5F;

    // Verlet nodes (2 per rod) + per-rod prev-position + per-rod release schedule.
    private final float[][] tops = new float[N][3], bots = new float[N][3];
    private final float[][] topPrev = new float[N][3], botPrev = new float[N][3];
    private final float[] rodRelease = new float[N];
    private final float[] head = new float[3], headPrev = new float[3];
    private float headRelease;

    private float time;
    private final long seed;

    private BlazeRods(long seed) {
        this.seed = seed;
    }

    private static final Map<Object, BlazeRods> RUNS = new WeakHashMap<>();

    /** The run for one key, started over when the seed changes or time goes back. */
    public static BlazeRods heap(Object key, long seed, float t, float[][][] start, float[] head) {
        BlazeRods r = RUNS.get(key);
        // Going back by less than one unit keeps the run; advance then does nothing until time
        // catches up.
        if (r == null || r.seed != seed || t < r.time - 1F) {
            r = new BlazeRods(seed);
            r.begin(start, head);
            RUNS.put(key, r);
        }
        // With the cap, a fresh run takes at most 400 steps in one call.
        r.advance(Math.min(t, 200F)); // the simulation never runs past 200
        return r;
    }

    /** Rods and head at their start positions, each rod given a small outward and sideways
     *  velocity. The head is held until time 8. */
    private void begin(float[][][] start, float[] fall) {
        // Seeded, so the same seed replays the same pushes, leans and release times.
        Random rnd = new Random(seed);
        for (int i = 0; i < N; i++) {
            set(tops[i], start[i][0]);
            set(bots[i], start[i][1]);
            // A small push outward along the horizontal direction from the centre, plus a little spin.
            float ox = tops[i][0] + bots[i][0], oz = tops[i][2] + bots[i][2];
            // Floored so that a rod straddling the vertical axis does not divide by zero. ox and
            // oz are twice the midpoint, which only matters as a direction.
            float L = Math.max(0.01F, class_3532.method_15355(ox * ox + oz * oz));
            float prd = 0.01F + rnd.nextFloat() * 0.02F;
            float pang = (rnd.nextFloat() - 0.5F) * 0.05F;
            for (int k = 0; k < 3; k++) {
                topPrev[i][k] = tops[i][k];
                botPrev[i][k] = bots[i][k];
            }
            // Shift each bottom a little in a random horizontal direction so the rods lean.
            float splay = 0.02F + rnd.nextFloat() * 0.03F, sang = rnd.nextFloat() * 6.2831855F;
            bots[i][0] += class_3532.method_15362(sang) * splay;
            bots[i][2] += class_3532.method_15374(sang) * splay;
            topPrev[i][0] -= ox / L * prd + pang;
            topPrev[i][2] -= oz / L * prd;
            botPrev[i][0] -= ox / L * prd - pang;
            botPrev[i][2] -= oz / L * prd + pang * 0.5F;
            // Rods let go one after another.
            rodRelease[i] = 10F + i * 1.3F + rnd.nextFloat() * 1.5F;
        }
        set(this.head, fall);
        set(headPrev, fall);
        headRelease = 8F;
    }

    private void advance(float to) {
        // Only whole steps are taken, and the remainder waits for the next call. From time 0,
        // advancing to 1.2 takes two steps and leaves time at 1.0.
        for (; time + STEP <= to; ) {
            time += STEP;
            step();
        }
    }

    private void step() {
        for (int i = 0; i < N; i++) {
            if (time < rodRelease[i]) { // held: no momentum builds up yet
                set(topPrev[i], tops[i]);
                set(botPrev[i], bots[i]);
            } else {
                verlet(tops[i], topPrev[i]);
                verlet(bots[i], botPrev[i]);
            }
        }
        if (time >= headRelease) verlet(head, headPrev);
        else set(headPrev, head); // held: frozen in place, no momentum banked
        // Four relaxation passes; more passes make contacts stiffer. Held rods still take the
        // length and ground corrections here; holding only keeps their velocity at zero.
        for (int iter = 0; iter < 4; iter++) {
            for (int i = 0; i < N; i++) {
                length(tops[i], bots[i]);
                ground(tops[i], topPrev[i]);
                ground(bots[i], botPrev[i]);
            }
            for (int i = 0; i < N; i++)
                for (int j = i + 1; j < N; j++) apart(i, j);
            for (int i = 0; i < N; i++) headOff(i);
            if (head[1] < R * 4) { // the head rests above the ground
                head[1] = R * 4;
                rub(head, headPrev, 0.6F);
            }
        }
    }

    private static void verlet(float[] p, float[] prev) {
        // Velocity is p - prev, and 98.5% of it is kept each step. A fall levels off near 0.01 /
        // 0.015 ≈ 0.67 per step.
        float vx = (p[0] - prev[0]) * 0.985F, vy = (p[1] - prev[1]) * 0.985F, vz = (p[2] - prev[2]) * 0.985F;
        set(prev, p);
        p[0] += vx;
        p[1] += vy - GRAVITY;
        p[2] += vz;
    }

    /** Keep two nodes one rod-length apart. */
    private static void length(float[] a, float[] b) {
        float dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
        float d = class_3532.method_15355(dx * dx + dy * dy + dz * dz);
        if (d < 1.0e-5F) return;
        // Each node takes half the error. At d = 0.6, s is about 0.083, so both ends move 0.05
        // toward each other, leaving 0.5.
        float s = (d - LEN) / d * 0.5F;
        a[0] += dx * s;
        a[1] += dy * s;
        a[2] += dz * s;
        b[0] -= dx * s;
        b[1] -= dy * s;
        b[2] -= dz * s;
    }

    private static void ground(float[] p, float[] prev) {
        // Nodes rest at height R, so the rod's surface, not its axis, touches y = 0.
        if (p[1] >= R) return;
        p[1] = R;
        float vy = p[1] - prev[1]; // bounce a little, then let the rub settle it
        // The vertical velocity reverses at a quarter: a node arriving at -0.2 per step leaves at
        // +0.05.
        prev[1] = p[1] + vy * 0.25F;
        rub(p, prev, 0.55F);
    }

    /** Horizontal slide loses speed: only the given share of it is kept. */
    private static void rub(float[] p, float[] prev, float horizontal) {
        // Only x and z are touched; vertical velocity is left to gravity and the bounce.
        prev[0] = p[0] - (p[0] - prev[0]) * horizontal;
        prev[2] = p[2] - (p[2] - prev[2]) * horizontal;
    }

    /** Push two rods apart at their closest points. A rod that is still held does not move,
     *  so a free rod touching it takes the whole push. */
    private void apart(int i, int j) {
        float[] u = new float[2];
        closest(tops[i], bots[i], tops[j], bots[j], u);
        float cix = tops[i][0] + (bots[i][0] - tops[i][0]) * u[0];
        float ciy = tops[i][1] + (bots[i][1] - tops[i][1]) * u[0];
        float ciz = tops[i][2] + (bots[i][2] - tops[i][2]) * u[0];
        float cjx = tops[j][0] + (bots[j][0] - tops[j][0]) * u[1];
        float cjy = tops[j][1] + (bots[j][1] - tops[j][1]) * u[1];
        float cjz = tops[j][2] + (bots[j][2] - tops[j][2]) * u[1];
        float dx = cjx - cix, dy = cjy - ciy, dz = cjz - ciz;
        float d = class_3532.method_15355(dx * dx + dy * dy + dz * dz);
        float gap = R * 2;
        if (d >= gap) return;
        if (d < 1.0e-5F) {
            dx = 0;
            dy = 1;
            dz = 0;
            d = 1; // exactly crossed: push along +Y
        }
        // Because p is doubled and then weighted, two free rods each move half the overlap, and
        // together they close it exactly.
        float p = (gap - d) / d * 0.5F;
        boolean hi = time >= rodRelease[i], hj = time >= rodRelease[j];
        // If both rods are free, each takes 0.5. If one is held, the free one takes 1. If both are
        // held, neither moves.
        float wi = hi ? (hj ? 0.5F : 1F) : 0F, wj = hj ? (hi ? 0.5F : 1F) : 0F;
        move(tops[i], bots[i], u[0], -dx * p * 2 * wi, -dy * p * 2 * wi, -dz * p * 2 * wi);
        move(tops[j], bots[j], u[1], dx * p * 2 * wj, dy * p * 2 * wj, dz * p * 2 * wj);
    }

    private void headOff(int i) {
        if (time < headRelease) return; // a held head is not pushed by the rods
        float[] u = new float[1];
        float c = onSegment(head, tops[i], bots[i]);
        float cx = tops[i][0] + (bots[i][0] - tops[i][0]) * c;
        float cy = tops[i][1] + (bots[i][1] - tops[i][1]) * c;
        float cz = tops[i][2] + (bots[i][2] - tops[i][2]) * c;
        float dx = head[0] - cx, dy = head[1] - cy, dz = head[2] - cz;
        float d = class_3532.method_15355(dx * dx + dy * dy + dz * dz),
                gap = R + 0.25F; // rod surface + a head's radius
        // Coincident points give no direction and are skipped.
        if (d >= gap || d < 1.0e-5F) return;
        // The head moves 0.8 of the overlap. A free rod takes the other 0.2 and a held rod takes
        // none, so against a held rod the overlap only shrinks to 20%.
        float p = (gap - d) / d;
        head[0] += dx * p * 0.8F;
        head[1] += dy * p * 0.8F;
        head[2] += dz * p * 0.8F;
        if (time >= rodRelease[i]) // and the head leans on a free rod
            move(tops[i], bots[i], c, -dx * p * 0.2F, -dy * p * 0.2F, -dz * p * 0.2F);
        rub(head, headPrev, 0.8F);
    }

    private static void move(float[] a, float[] b, float u, float dx, float dy, float dz) {
        // At u = 0.5 each end moves half the shift, so the contact point itself moves only half of
        // it.
        float wa = 1 - u, wb = u;
        a[0] += dx * wa;
        a[1] += dy * wa;
        a[2] += dz * wa;
        b[0] += dx * wb;
        b[1] += dy * wb;
        b[2] += dz * wb;
    }

    /** Parameter of the nearest point on a - b to p (clamped). */
    private static float onSegment(float[] p, float[] a, float[] b) {
        float dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2], L = dx * dx + dy * dy + dz * dz;
        // A zero-length segment returns its first end.
        if (L < 1.0e-8F) return 0;
        return class_3532.method_15363(((p[0] - a[0]) * dx + (p[1] - a[1]) * dy + (p[2] - a[2]) * dz) / L, 0, 1);
    }

    /** Closest points on two segments (the standard clamped solution). */
    private static void closest(float[] p1, float[] q1, float[] p2, float[] q2, float[] out) {
        float d1x = q1[0] - p1[0], d1y = q1[1] - p1[1], d1z = q1[2] - p1[2];
        float d2x = q2[0] - p2[0], d2y = q2[1] - p2[1], d2z = q2[2] - p2[2];
        float rx = p1[0] - p2[0], ry = p1[1] - p2[1], rz = p1[2] - p2[2];
        float a = d1x * d1x + d1y * d1y + d1z * d1z, e = d2x * d2x + d2y * d2y + d2z * d2z;
        float f = d2x * rx + d2y * ry + d2z * rz, c = d1x * rx + d1y * ry + d1z * rz;
        float b = d1x * d2x + d1y * d2y + d1z * d2z, denom = a * e - b * b, s = 0, t;
        // For near-parallel segments s stays 0, and t and the clamps pick the points.
        if (denom > 1.0e-8F) s = class_3532.method_15363((b * f - c * e) / denom, 0, 1);
        // t follows from s. When t falls outside 0..1 it is clamped, and s is recomputed from that
        // end.
        t = (b * s + f) / e;
        if (t < 0) {
            t = 0;
            s = class_3532.method_15363(-c / a, 0, 1);
        } else if (t > 1) {
            t = 1;
            s = class_3532.method_15363((b - c) / a, 0, 1);
        }
        out[0] = s;
        out[1] = t;
    }

    private static void set(float[] a, float[] b) {
        a[0] = b[0];
        a[1] = b[1];
        a[2] = b[2];
    }

    /**
     * The live arrays are returned, so changes made through them alter the run.
     */
    public float[] head() {
        return head;
    }

    public float[] top(int i) {
        return tops[i];
    }

    public float[] bottom(int i) {
        return bots[i];
    }

    /**
     * Draws one rod part placed at the top end and oriented along the line from top to bottom,
     * twisted about that line.
     */
    public static void draw(class_630 rod, float[] top, float[] bottom, float roll,
                            class_4587 pose, class_4588 vc, int light, int colour) {
        Vector3f y = new Vector3f(top[0] - bottom[0], top[1] - bottom[1], top[2] - bottom[2]);
        if (y.lengthSquared() < 1.0e-8F) return;
        y.normalize().negate(); // the part's local +Y runs top -> bottom
        // The reference axis is swapped when the rod is near vertical, so the cross product never
        // degenerates.
        Vector3f ref = Math.abs(y.y) < 0.9F ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        // x, y and z form a right-handed basis with y along the rod.
        Vector3f x = new Vector3f(ref).cross(y).normalize(), z = new Vector3f(x).cross(y).normalize();
        x.rotateAxis(roll, y.x, y.y, y.z); // twist the cross-section about the rod axis
        z.rotateAxis(roll, y.x, y.y, y.z);
        pose.method_22903();
        // The columns are the basis vectors and the top end, so the part's origin lands on the top
        // and its +Y follows the rod.
        pose.method_34425(new Matrix4f(x.x, x.y, x.z, 0, y.x, y.y, y.z, 0, z.x, z.y, z.z, 0,
                top[0], top[1], top[2], 1));
        rod.field_3657 = -1F;
        rod.field_3656 = 0;
        rod.field_3655 = -1F;
        rod.field_3674 = 0;
        rod.field_3675 = 0;
        rod.field_3654 = 0;
        rod.field_3665 = true;
        rod.method_22699(pose, vc, light, class_4608.field_21444, colour);
        pose.method_22909();
    }

    // --- swing ------------------------------------------------------------------------------
    /**
     * Per-key state of the hanging rods: each rod is a pendulum swinging about x and z, driven
     * by the horizontal acceleration of the point it hangs from.
     */
    private static final class Swing {
        final float[] ax = new float[N], az = new float[N], vx = new float[N], vz = new float[N];
        float hx, hy, hz, hvx, hvy, hvz;
        long last;
        boolean started;
    }

    private static final Map<Object, Swing> SWINGS = new WeakHashMap<>();

    /**
     * The rods hanging from the point (hx, hy, hz), as [top, bottom] pairs relative to
     * (ox, oy, oz). Stepped in real frame time.
     */
    public static float[][][] hanging(Object key, double hx, double hy, double hz, double ox, double oy, double oz) {
        Swing s = SWINGS.computeIfAbsent(key, k -> new Swing());
        long now = System.nanoTime();
        // The first call steps nothing. Later frames are capped at 0.05 s, so a long frame does
        // not kick the rods.
        float dt = s.started ? class_3532.method_15363((now - s.last) / 1.0e9F, 0F, 0.05F) : 0F;
        s.last = now;
        if (!s.started) {
            s.started = true;
            s.hx = (float) hx;
            s.hy = (float) hy;
            s.hz = (float) hz;
        }
        // Horizontal velocity and acceleration of the hanging point, by finite differences.
        float hvx = dt > 0 ? ((float) hx - s.hx) / dt : 0F;
        float hvz = dt > 0 ? ((float) hz - s.hz) / dt : 0F;
        float hax = dt > 0 ? (hvx - s.hvx) / dt : 0F;
        float haz = dt > 0 ? (hvz - s.hvz) / dt : 0F;
        // Clamped so that a jump or a sudden stop gives at most ±60 per s².
        hax = class_3532.method_15363(hax, -60F, 60F);
        haz = class_3532.method_15363(haz, -60F, 60F);
        s.hvx = hvx;
        s.hvz = hvz;
        s.hx = (float) hx;
        s.hy = (float) hy;
        s.hz = (float) hz;
        float[][][] out = new float[N][2][3];
        for (int i = 0; i < N; i++) {
            // Lengths cycle through 0.45, 0.5 and 0.55. At 0.5, g is 19.6, a natural rate of about
            // 4.4 rad/s.
            float len = LEN * (0.9F + 0.1F * (i % 3));
            float g = 9.8F / len, zeta = 2.2F + 0.15F * (i % 4);
            // damped pendulum; the support's acceleration enters as -A/L
            float idx = -g * class_3532.method_15374(s.ax[i]) - zeta * s.vx[i] - hax / len * class_3532.method_15362(s.ax[i]);
            float idz = -g * class_3532.method_15374(s.az[i]) - zeta * s.vz[i] - haz / len * class_3532.method_15362(s.az[i]);
            // The velocity is updated first and then moves the angle, which keeps the damped swing
            // stable at these step sizes.
            s.vx[i] += idx * dt;
            s.vz[i] += idz * dt;
            s.ax[i] = class_3532.method_15363(s.ax[i] + s.vx[i] * dt, -1.3F, 1.3F); // clamped so a rod never wraps
            s.az[i] = class_3532.method_15363(s.az[i] + s.vz[i] * dt, -1.3F, 1.3F);
            // tops spread in a small spiral around the hanging point
            float fan = i * 2.4F, fr = 0.03F + 0.02F * (i % 3);
            // Subtracting the origin in double before the cast keeps precision far from the world
            // origin.
            float tx = (float) (hx - ox) + class_3532.method_15362(fan) * fr;
            float ty = (float) (hy - oy) - 0.02F * (i % 2);
            float tz = (float) (hz - oz) + class_3532.method_15374(fan) * fr;
            float splay = 0.12F;
            float dx = class_3532.method_15374(s.ax[i]) + class_3532.method_15362(fan) * splay;
            float dz = class_3532.method_15374(s.az[i]) + class_3532.method_15374(fan) * splay;
            // The horizontal part is capped at 0.95, so dy is at most -0.22 and the rod always
            // points down. For example, dx² + dz² = 0.5 gives dy = -0.71.
            float dy = -class_3532.method_15355(Math.max(0.05F, 1F - Math.min(0.95F, dx * dx + dz * dz)));
            float l = class_3532.method_15355(dx * dx + dy * dy + dz * dz);
            out[i][0] = new float[]{tx, ty, tz};
            // Normalising makes each rod exactly len long. l is at least 0.22, so there is no
            // division by zero.
            out[i][1] = new float[]{tx + dx / l * len, ty + dy / l * len, tz + dz / l * len};
        }
        return out;
    }
}

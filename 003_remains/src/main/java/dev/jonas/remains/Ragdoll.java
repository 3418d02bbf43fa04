/*
 * Simulates a limp body as fourteen points moved by Verlet integration, built from a race's scaled
 * rest pose either by standing or by load. Velocity is never stored: it is the gap between current
 * and previous positions, so standing, hit, hold and collision friction all set velocity by
 * rewriting the previous positions. Each tick gathers nearby block boxes and checks water once,
 * then runs two substeps. Each substep integrates and drives the pin, then relaxes the trunk
 * distances, limb angle limits, hand and foot separation, block collisions and the pin hold eight
 * times. The static frame and limbs helpers turn the points exported by shown into body axes and
 * limb angles, and save and load keep the exact bits of both position sets.
 */
package dev.jonas.remains;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Ragdoll {

    /**
     * Indices into the point arrays, with N the point count; NECK through RUMP (0 to 8) form the
     * trunk and the last five are limb ends.
     */
    public static final int NECK = 0, SH_R = 1, SH_L = 2, HIP_R = 3, HIP_L = 4;
    public static final int CHEST = 5, BACK = 6, BELLY = 7, RUMP = 8, HEAD = 9;
    public static final int HAND_R = 10, HAND_L = 11, FOOT_R = 12, FOOT_L = 13, N = 14;

    /**
     * Points below this index (0 to 8) are held rigid; it equals HEAD's index, so the head, hands
     * and feet fall outside the trunk.
     */
    private static final int TRUNK = HEAD;

    // Rest pose in model pixels, measured from the neck with y pointing down.
    private static final float[][] REST = {
        {  0f,   0f,  0f}, { -5f,  2f,  0f}, {5f,  2f, 0f}, { -1.9f, 12f,  0f},
        {1.9f, 12f,  0f},  {  0f,  4f, -2f}, {0f,  4f, 2f}, {0f,     10f, -2f},
        {  0f, 10f,  2f},   {0f,  -4f,  0f}, {-5f, 12f, 0f}, {5f,    12f, 0f},
        {-1.9f,24f,  0f},  {1.9f, 24f,  0f},
    };

    // Collision radius of each point, scaled by the race's width.
    private static final float[] RADIUS = {
        0.125f, 0.125f, 0.125f, 0.125f, 0.125f, 0.03f, 0.03f, 0.03f, 0.03f,
        0.23f, 0.11f, 0.11f, 0.12f, 0.12f,
    };

    // How readily each point yields when a constraint pulls on it.
    private static final float[] GIVE = {
        1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1.1f, 2.2f, 2.2f, 0.7f, 0.7f,
    };

    /**
     * STEPS Verlet substeps per tick, each followed by ROUNDS relaxation passes over all
     * constraints.
     */
    private static final int STEPS = 2, ROUNDS = 8;
    /**
     * Taken off y once per substep for dry points; wet points use 0.003 instead.
     */
    private static final double GRAVITY = 0.02;

    // Each limb's joint, end point, side and angle limits in degrees.
    private enum Limb {
        /**
         * Side 0 marks the head, whose angles limb() measures away from the hips instead of toward
         * them.
         */
        HEAD(NECK, Ragdoll.HEAD, 0, -55f, 60f, -40f, 40f),
        RIGHT_ARM(SH_R, HAND_R, -1, -70f, 175f, -25f, 165f),
        LEFT_ARM(SH_L, HAND_L, 1, -70f, 175f, -25f, 165f),
        RIGHT_LEG(HIP_R, FOOT_R, -1, -55f, 105f, -12f, 55f),
        LEFT_LEG(HIP_L, FOOT_L, 1, -55f, 105f, -12f, 55f);

        /**
         * side is -1 for right limbs and 1 for left; limb() multiplies the sideways component by
         * it, so a positive out angle means away from the body's middle on either side.
         */
        final int joint, end, side;
        /**
         * Swing limits bound the angle in the plane of the neck-to-hips and third frame axes; out
         * limits bound the tilt toward the shoulder axis.
         */
        final float backMost, forwardMost, inMost, outMost;

        Limb(int joint, int end, int side, float backMost, float forwardMost, float inMost, float outMost) {
            this.joint = joint;
            this.end = end;
            this.side = side;
            this.backMost = backMost;
            this.forwardMost = forwardMost;
            this.inMost = inMost;
            this.outMost = outMost;
        }
    }

    // Air drag of 0.98 per tick, split over the two substeps.
    private static final double AIR = Math.pow(0.98, 0.5);

    /**
     * Current positions in world coordinates.
     */
    private final double[] x = new double[N], y = new double[N], z = new double[N];
    /**
     * Previous positions; x minus px is one substep's velocity, so anything that rewrites px
     * changes velocity.
     */
    private final double[] px = new double[N], py = new double[N], pz = new double[N];
    private final float[] radius = new float[N];
    /**
     * Rest length from joint to end for each limb, indexed by Limb ordinal; limb() restores it on
     * every pass.
     */
    private final double[] len = new double[Limb.values().length];
    /**
     * Rest distances between trunk point pairs; trunk() reads only entries with i < j.
     */
    private final double[][] rigid = new double[TRUNK][TRUNK];
    private final boolean[] wet = new boolean[N];              // which points are in water this tick
    private final float[] give = GIVE.clone();                 // zeroed for the pinned point
    private int pin = -1;                                      // point driven toward the pin, -1 for none
    private double pinX, pinY, pinZ;
    private boolean pinned;                                    // true once the point has reached the pin
    private final List<AABB> boxes = new ArrayList<>();        // collision boxes, gathered once per tick

    /**
     * Leaves every position at zero; standing and load fill both position sets afterwards.
     */
    private Ragdoll(Race race) {
        float[][] r = rest(race);
        for (int i = 0; i < TRUNK; i++)
            for (int j = 0; j < TRUNK; j++)
                rigid[i][j] = dist(r[i], r[j]);
        for (Limb l : Limb.values())
            len[l.ordinal()] = dist(r[l.joint], r[l.end]);
        for (int i = 0; i < N; i++)
            radius[i] = RADIUS[i] * race.width();
    }

    /**
     * Converts REST from pixels to blocks by dividing by 16, scaling x by the race's width, y by
     * its height and z by its depth; y still points down.
     */
    private static float[][] rest(Race race) {
        float[][] r = new float[N][3];
        for (int i = 0; i < N; i++) {
            r[i][0] = REST[i][0] * race.width() / 16f;
            r[i][1] = REST[i][1] * race.height() / 16f;
            r[i][2] = REST[i][2] * race.depth() / 16f;
        }
        return r;
    }

    private static double dist(float[] a, float[] b) {
        return Math.sqrt(Mth.square(a[0] - b[0]) + Mth.square(a[1] - b[1]) + Mth.square(a[2] - b[2]));
    }

    // In the air. Feet where they are, rest pose leaning by tilt toward yaw, born with velocity.
    public static Ragdoll standing(Race race, Vec3 feet, float yaw, float tilt, float spin, Vec3 push, RandomSource rnd) {
        Ragdoll d = new Ragdoll(race);
        float[][] r = rest(race);
        // Both feet rest at y 24, the lowest rest point; subtracting each point's y from it turns
        // y upward with the feet at zero.
        float footY = r[FOOT_R][1];
        double ct = Math.cos(Math.toRadians(tilt)), st = Math.sin(Math.toRadians(tilt));
        // A horizontal unit vector for the yaw; local z is carried onto it and local x onto its
        // horizontal perpendicular (over.z, -over.x).
        Vec3 over = Vec3.directionFromRotation(0, yaw);
        double w = Math.toRadians(spin); // radians per tick
        for (int i = 0; i < N; i++) {
            double lx = -r[i][0], ly = footY - r[i][1], lz = r[i][2]; // x mirrored
            // With tilt 90, a point one block up (ly 1, lz 0) ends at ty 0, tz 1, lying flat along
            // the yaw direction.
            double ty = ly * ct - lz * st, tz = ly * st + lz * ct;    // tilt about x

            // rotate by yaw
            double wx = lx * over.z + tz * over.x;
            double wz = -lx * over.x + tz * over.z;

            d.x[i] = feet.x + wx;
            d.y[i] = feet.y + ty;
            d.z[i] = feet.z + wz;

            // Velocity is stored as the previous position. Hands shake most, the trunk least.
            double vx = push.x + over.x * w * ty;
            double vy = push.y -  w * tz;
            double vz = push.z + over.z * w * ty;
            // Hands are checked first, so i >= HEAD here means the head and both feet; vertical
            // noise spans -0.3 to 0.7 of half the shake and so leans upward.
            double shake = (i == HAND_R || i == HAND_L) ? 0.14 :
                    i >= HEAD       ? 0.05 : 0.01;
            vx += (rnd.nextDouble() - 0.5) * shake;
            vy += (rnd.nextDouble() - 0.3) * shake * 0.5;
            vz += (rnd.nextDouble() - 0.5) * shake;
            // Storing position minus velocity makes the first Verlet step move each point by that
            // velocity times drag.
            d.px[i] = d.x[i] - vx;
            d.py[i] = d.y[i] - vy;
            d.pz[i] = d.z[i] - vz;
        }
        return d;
    }

    // One whole tick. Returns the largest distance any point moved.
    public double tick(Level level) {
        // Boxes and wetness come from the positions at the start of the tick and serve both
        // substeps.
        gather(level);
        for (int i = 0; i < N; i++) {
            BlockPos at = BlockPos.containing(x[i], y[i], z[i]);
            wet[i] = level.getFluidState(at).is(FluidTags.WATER);
        }

        double most = 0;
        double[] ox = x.clone(), oy = y.clone(), oz = z.clone();
        for (int s = 0; s < STEPS; s++) {
            for (int i = 0; i < N; i++) {
                // Water's 0.85 wins over the pinned 0.9; otherwise AIR, which squared over the two
                // substeps gives 0.98 per tick.
                double drag = wet[i] ? 0.85 : pinned ? 0.9 : AIR;
                double vx = (x[i] - px[i]) * drag;
                double vy = (y[i] - py[i]) * drag;
                double vz = (z[i] - pz[i]) * drag;
                px[i] = x[i];
                py[i] = y[i];
                pz[i] = z[i];
                x[i] += vx;
                y[i] += vy - (wet[i] ? 0.003 : GRAVITY);
                z[i] += vz;
            }
            drive(); // reaching after the verlet step, before the constraints
            // Each round runs every constraint in a fixed order; since each one partly undoes the
            // others, repeating lets them settle together.
            for (int k = 0; k < ROUNDS; k++) {
                trunk();
                for (Limb l : Limb.values())
                    limb(l);
                apart(FOOT_R, FOOT_L, 0.20); // feet and hands must not overlap
                apart(HAND_R, HAND_L, 0.18);
                for (int i = 0; i < N; i++)
                    collide(i, false);
                hold();
            }
            // Friction and bounce run once per substep, after the rounds, on settled positions.
            for (int i = 0; i < N; i++)
                collide(i, true);
            hold(); // and last, so no constraint moves the pinned point
        }
        // Movement is |dx|+|dy|+|dz| per point against the tick's start, so a point moved by
        // (0.03, -0.04, 0) counts 0.07.
        for (int i = 0; i < N; i++)
            most = Math.max(most, Math.abs(x[i] - ox[i]) + Math.abs(y[i] - oy[i]) + Math.abs(z[i] - oz[i]));
        return most;
    }

    // Adds the velocity v to the given points.
    public void hit(int[] parts, Vec3 v) {
        // Lowering the previous position by v raises x minus px by v, so the next Verlet step
        // carries the point v further, before drag.
        for (int i : parts) {
            px[i] -= v.x;
            py[i] -= v.y;
            pz[i] -= v.z;
        }
    }

    // Starts driving a point toward a fixed position.
    public void pinTo(int part, Vec3 at) {
        // Clears pinned, so the point is driven again until drive() reaches the new position.
        pin = part;
        pinX = at.x;
        pinY = at.y;
        pinZ = at.z;
        pinned = false;
    }

    /**
     * The point index only once it has reached the pin; while it is still being driven, -1.
     */
    public int pinned() {
        return pinned ? pin : -1;
    }

    // Moves the pinned point one fixed step toward the pin; once there it locks in place.
    private void drive() {
        if (pin < 0 || pinned)
            return;
        double dx = pinX - x[pin], dy = pinY - y[pin], dz = pinZ - z[pin];
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Distance per substep, 0.45 per tick; from 1.0 away, ignoring constraint pulls, four
        // calls bring it to 0.1 and the fifth locks it.
        double step = 0.225;
        if (d <= step) {
            pinned = true;
            // With zero give, hold(int, int, double, double) and limb() leave this point still and
            // move its partner by the whole correction.
            give[pin] = 0;
            hold();
            return;
        }
        x[pin] += dx / d * step;
        y[pin] += dy / d * step;
        z[pin] += dz / d * step;
    }

    // Keeps the pinned point at the pin, with no velocity.
    private void hold() {
        // Setting the previous position equal to the current one also zeroes its velocity.
        if (!pinned)
            return;
        x[pin] = px[pin] = pinX;
        y[pin] = py[pin] = pinY;
        z[pin] = pz[pin] = pinZ;
    }

    // Collects the block collision boxes around the body once per tick.
    private void gather(Level level) {
        boxes.clear();
        double lx = Double.MAX_VALUE, ly = lx, lz = lx, hx = -lx, hy = -lx, hz = -lx;
        for (int i = 0; i < N; i++) {
            // Previous positions are included so the box also covers the path of the last step.
            lx = Math.min(lx, Math.min(x[i], px[i]));
            ly = Math.min(ly, Math.min(y[i], py[i]));
            lz = Math.min(lz, Math.min(z[i], pz[i]));
            hx = Math.max(hx, Math.max(x[i], px[i]));
            hy = Math.max(hy, Math.max(y[i], py[i]));
            hz = Math.max(hz, Math.max(z[i], pz[i]));
        }
        // The 0.8 margin leaves room for point radii and movement during the tick; collide only
        // ever sees blocks inside it.
        AABB around = new AABB(lx, ly, lz, hx, hy, hz).inflate(0.8);
        // A block's shape can split into several boxes, and all are kept.
        for (VoxelShape s : level.getBlockCollisions(null, around))
            boxes.addAll(s.toAabbs());
    }

    // Keeps the trunk points at their rest distances, fully rigid.
    private void trunk() {
        // Visits all 36 pairs of the nine trunk points at stiffness 1, so each pair alone would
        // land exactly at its rest distance.
        for (int i = 0; i < TRUNK; i++)
            for (int j = i + 1; j < TRUNK; j++)
                hold(i, j, rigid[i][j], 1.0);
    }

    /**
     * Distance constraint shared by give: with length l 1.2, target d 1.0, stiffness 1 and both
     * gives 1, k is 0.2/1.2/2, each point moves 0.1 toward the other and the distance becomes 1.0.
     */
    private void hold(int i, int j, double d, double stiff) {
        double dx = x[j] - x[i], dy = y[j] - y[i], dz = z[j] - z[i];
        double l = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Coincident points give no direction to push along.
        if (l < 1e-9)
            return;
        double gi = give[i], gj = give[j];
        // Both points fixed, so neither can move.
        if (gi + gj <= 0)
            return;
        double k = stiff * (l - d) / l / (gi + gj);
        x[i] += dx * k * gi;
        y[i] += dy * k * gi;
        z[i] += dz * k * gi;
        x[j] -= dx * k * gj;
        y[j] -= dy * k * gj;
        z[j] -= dz * k * gj;
    }

    // Pushes two points apart when they come closer than gap.
    private void apart(int l, int r, double gap) {
        double dx = x[r] - x[l], dy = y[r] - y[l], dz = z[r] - z[l];
        // Squared distances are compared to skip a root; only pushes, never pulls.
        if (dx * dx + dy * dy + dz * dz < gap * gap)
            hold(l, r, gap, 0.5);
    }

    // Body frame: shoulder axis, neck-to-hips axis, and their cross product.
    private double[][] frame() {
        // Unit shoulder axis from the right shoulder to the left.
        double lx = x[SH_L] - x[SH_R], ly = y[SH_L] - y[SH_R], lz = z[SH_L] - z[SH_R];
        double l = Math.sqrt(lx * lx + ly * ly + lz * lz);
        lx /= l;
        ly /= l;
        lz /= l;
        double dx = (x[HIP_L] + x[HIP_R]) / 2 - x[NECK];
        double dy = (y[HIP_L] + y[HIP_R]) / 2 - y[NECK];
        double dz = (z[HIP_L] + z[HIP_R]) / 2 - z[NECK];
        // Removes the shoulder component of neck-to-hips so the first two axes are square to each
        // other.
        double dot = dx * lx + dy * ly + dz * lz;
        dx -= lx * dot;
        dy -= ly * dot;
        dz -= lz * dot;
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        dx /= d;
        dy /= d;
        dz /= d;
        // The third axis is their cross product, completing a right-handed orthonormal frame.
        return new double[][] {{lx, ly, lz}, {dx, dy, dz}, {
            ly * dz - lz * dy, lz * dx - lx * dz, lx * dy - ly * dx
        }};
    }

    // Clamps a limb's angles to its limits and restores its length.
    private void limb(Limb s) {
        // Recomputed for each limb, since the trunk pass and earlier limbs have moved the
        // shoulders and hips.
        double[][] f = frame();
        int j = s.joint, e = s.end;

        double ex = x[e] - x[j], ey = y[e] - y[j], ez = z[e] - z[j];
        double el = Math.sqrt(ex * ex + ey * ey + ez * ez);
        if (el < 1e-9)
            return;
        // Unit direction of the limb in body axes: a along the shoulders, b along neck-to-hips, c
        // along the third axis.
        double a = (ex * f[0][0] + ey * f[0][1] + ez * f[0][2]) / el;
        double b = (ex * f[1][0] + ey * f[1][1] + ez * f[1][2]) / el;
        double c = (ex * f[2][0] + ey * f[2][1] + ez * f[2][2]) / el;

        double swing, out;
        if (s.side == 0) { // the head points away from the hips
            // Measured from -b, so an upright head has swing 0.
            swing = Math.toDegrees(Math.atan2(-c, -b));
            out = Math.toDegrees(Math.asin(Mth.clamp(a, -1, 1)));
        } else {
            // A limb hanging toward the hips has swing 0; a right hand held straight out sideways
            // (a -1) has out 90, while a leg there is clamped to 55.
            swing = Math.toDegrees(Math.atan2(-c, b));
            out = Math.toDegrees(Math.asin(Mth.clamp(a * s.side, -1, 1)));
        }
        double s2 = Mth.clamp(swing, s.backMost, s.forwardMost);
        double o2 = Mth.clamp(out, s.inMost, s.outMost);

        double na = a, nb = b, nc = c;
        // Only a clamped limb gets a new direction, built by inverting the angle formulas; an
        // unclamped one keeps its direction and just has its length restored.
        if (s2 != swing || o2 != out) {
            double so = Math.sin(Math.toRadians(o2)), co = Math.cos(Math.toRadians(o2));
            double ss = Math.sin(Math.toRadians(s2)), cs = Math.cos(Math.toRadians(s2));
            if (s.side == 0) {
                na = so;
                nb = -co * cs;
                nc = -co * ss;
            } else {
                na = so * s.side;
                nb = co * cs;
                nc = -co * ss;
            }
        }

        // Target end position: the joint plus the direction times rest length.
        double L = len[s.ordinal()];
        double tx = x[j] + (na * f[0][0] + nb * f[1][0] + nc * f[2][0]) * L;
        double ty = y[j] + (na * f[0][1] + nb * f[1][1] + nc * f[2][1]) * L;
        double tz = z[j] + (na * f[0][2] + nb * f[1][2] + nc * f[2][2]) * L;

        // The joint's give is halved so the end moves more: an arm's hand takes 2.2/2.7, about 81
        // percent, a foot 0.7/1.2, about 58 percent.
        double ge = give[e], gj = give[j] * 0.5;
        if (ge + gj <= 0)
            return;
        double k = ge / (ge + gj);
        double mx = tx - x[e], my = ty - y[e], mz = tz - z[e];
        x[e] += mx * k;
        y[e] += my * k;
        z[e] += mz * k;
        // The joint moves the opposite way by the rest, so afterwards end minus joint equals the
        // target offset exactly.
        x[j] -= mx * (1 - k);
        y[j] -= my * (1 - k);
        z[j] -= mz * (1 - k);
    }

    // Pushes a point out of nearby blocks; with rub it also applies friction and bounce.
    private void collide(int i, boolean rub) {
        double r = radius[i];
        // With rub the reach widens by 0.03, so a point resting just off a surface gets friction
        // even though it needs no push.
        double reach = rub ? r + 0.03 : r;
        for (AABB box : boxes) {
            // Cheap reject before computing the distance to the box.
            if (x[i] < box.minX - reach || x[i] > box.maxX + reach || y[i] < box.minY - reach
                    || y[i] > box.maxY + reach || z[i] < box.minZ - reach || z[i] > box.maxZ + reach)
                continue;
            // Clamping gives the box's closest point to the point's centre.
            double cx = Mth.clamp(x[i], box.minX, box.maxX);
            double cy = Mth.clamp(y[i], box.minY, box.maxY);
            double cz = Mth.clamp(z[i], box.minZ, box.maxZ);
            double dx = x[i] - cx, dy = y[i] - cy, dz = z[i] - cz;
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 >= reach * reach)
                continue;

            // Out along the nearest direction; from inside the box, out the shallowest face.
            double nx, ny, nz, push;
            if (d2 > 1e-12) {
                double d = Math.sqrt(d2);
                nx = dx / d;
                ny = dy / d;
                nz = dz / d;
                // Pushes out to exactly the radius; in the extra rub band the push is zero.
                push = Math.max(r - d, 0);
            } else {
                // Centre inside the box: depths to the six faces, with the top made 0.05 shallower
                // so it wins when nearly tied; 0.1 below the top and 0.12 from a side goes out the
                // top.
                double[] pen = {
                    x[i] - box.minX, box.maxX - x[i], y[i] - box.minY, box.maxY - y[i] - 0.05,
                    z[i] - box.minZ, box.maxZ - z[i]
                };
                int m = 0;
                for (int k = 1; k < 6; k++)
                    if (pen[k] < pen[m])
                        m = k;
                nx = m == 0 ? -1 : m == 1 ? 1 : 0;
                ny = m == 2 ? -1 : m == 3 ? 1 : 0;
                nz = m == 4 ? -1 : m == 5 ? 1 : 0;
                // Moves past the face, then one radius further.
                push = Math.max(pen[m], 0) + r;
            }
            x[i] += nx * push;
            y[i] += ny * push;
            z[i] += nz * push;

            if (rub) { // friction along the surface, a small bounce off it
                double vx = x[i] - px[i], vy = y[i] - py[i], vz = z[i] - pz[i];
                double vn = vx * nx + vy * ny + vz * nz;
                double tx = vx - nx * vn, ty = vy - ny * vn, tz = vz - nz * vn;
                // Up-facing surfaces (ny above 0.5) grip harder, 0.45 against 0.25 for walls and
                // ceilings.
                double grip = ny > 0.5 ? 0.45 : 0.25;
                // Hitting faster than 0.12 rebounds at 15 percent (vn -0.2 gives 0.03); slower
                // inward motion stops, and outward motion is kept.
                double back = vn < -0.12 ? -vn * 0.15 : Math.max(vn, 0);
                vx = tx * (1 - grip) + nx * back;
                vy = ty * (1 - grip) + ny * back;
                vz = tz * (1 - grip) + nz * back;
                // Writes the new velocity back through the previous position.
                px[i] = x[i] - vx;
                py[i] = y[i] - vy;
                pz[i] = z[i] - vz;
            }
        }
    }

    /**
     * Unscaled rest radius; instances scale theirs by the race's width.
     */
    public static float radius(int i) {
        return RADIUS[i];
    }

    public Vec3 point(int i) {
        return new Vec3(x[i], y[i], z[i]);
    }

    /**
     * Average of the neck and both hips.
     */
    public Vec3 middle() {
        return new Vec3((x[NECK] + x[HIP_L] + x[HIP_R]) / 3, (y[NECK] + y[HIP_L] + y[HIP_R]) / 3,
                (z[NECK] + z[HIP_L] + z[HIP_R]) / 3);
    }

    // Lowest y of any point.
    public double lowest() {
        double m = Double.MAX_VALUE;
        for (int i = 0; i < N; i++)
            m = Math.min(m, y[i]);
        return m;
    }

    /**
     * Offsets from the given origin as floats, three per SHOWN entry in SHOWN order.
     */
    public float[] shown(Vec3 from) {
        float[] out = new float[SHOWN.length * 3];
        for (int k = 0; k < SHOWN.length; k++) {
            int i = SHOWN[k];
            out[k * 3] = (float) (x[i] - from.x);
            out[k * 3 + 1] = (float) (y[i] - from.y);
            out[k * 3 + 2] = (float) (z[i] - from.z);
        }
        return out;
    }

    /**
     * The first five entries equal their own indices, so frame(double[][], boolean) can index p
     * with NECK through HIP_L; head, hands and feet sit at 5 to 9.
     */
    public static final int[] SHOWN = {NECK, SH_R, SH_L, HIP_R, HIP_L, HEAD, HAND_R, HAND_L, FOOT_R, FOOT_L};

    // Pitch and yaw of each limb in degrees, relative to frame f. p holds the shown points.
    public static float[][] limbs(double[][] p, double[][] f) {
        // Pairs run from joint to end: neck to head, shoulders to hands, hips to feet.
        int[][] pairs = {{0, 5}, {1, 6}, {2, 7}, {3, 8}, {4, 9}}; // indices into SHOWN
        float[][] out = new float[5][2];
        for (int k = 0; k < 5; k++) {
            double[] j = p[pairs[k][0]], e = p[pairs[k][1]];
            double ex = e[0] - j[0], ey = e[1] - j[1], ez = e[2] - j[2];
            double el = Math.sqrt(ex * ex + ey * ey + ez * ez);
            // A zero-length limb keeps angles of 0.
            if (el < 1e-9)
                continue;
            double a = (ex * f[0][0] + ey * f[0][1] + ez * f[0][2]) / el;
            double b = (ex * f[1][0] + ey * f[1][1] + ez * f[1][2]) / el;
            double c = (ex * f[2][0] + ey * f[2][1] + ez * f[2][2]) / el;
            // No side mirroring here, unlike limb(), so mirrored left and right poses give yaws of
            // opposite sign.
            if (k == 0) {
                out[k][0] = (float) Math.toDegrees(Math.asin(Mth.clamp(-c, -1, 1)));
                out[k][1] = (float) Math.toDegrees(Math.atan2(a, -b));
            } else {
                out[k][0] = (float) Math.toDegrees(Math.asin(Mth.clamp(c, -1, 1)));
                out[k][1] = (float) Math.toDegrees(Math.atan2(-a, b));
            }
        }
        return out;
    }

    // Body frame from the shown points; flat keeps the forward axis horizontal.
    public static double[][] frame(double[][] p, boolean flat) {
        // Same axes as the private frame(), but computed from an array of shown points.
        double lx = p[SH_L][0] - p[SH_R][0], ly = p[SH_L][1] - p[SH_R][1], lz = p[SH_L][2] - p[SH_R][2];
        double dx = (p[HIP_L][0] + p[HIP_R][0]) / 2 - p[NECK][0];
        double dy = (p[HIP_L][1] + p[HIP_R][1]) / 2 - p[NECK][1];
        double dz = (p[HIP_L][2] + p[HIP_R][2]) / 2 - p[NECK][2];
        if (flat) {
            // Forward is levelled; falls back to across the shoulders, then to x.
            dy = 0;
            // Near zero when neck-to-hips is vertical; the fallback is the horizontal
            // perpendicular to the shoulder axis, then x.
            double h = Math.sqrt(dx * dx + dz * dz);
            if (h < 1e-6) {
                dx = -lz;
                dz = lx;
                h = Math.sqrt(dx * dx + dz * dz);
                if (h < 1e-6) {
                    dx = 1;
                    h = 1;
                }
            }
            dx /= h;
            dz /= h;
            // Only x and z are projected, since the levelled axis has no y; the shoulder axis
            // keeps its y before normalising.
            double dot = lx * dx + lz * dz;
            lx -= dx * dot;
            lz -= dz * dot;
            double l = Math.sqrt(lx * lx + ly * ly + lz * lz);
            lx /= l;
            ly /= l;
            lz /= l;
        } else {
            // The shoulder axis leads, forward is made square to it.
            double l = Math.sqrt(lx * lx + ly * ly + lz * lz);
            lx /= l;
            ly /= l;
            lz /= l;
            double dot = dx * lx + dy * ly + dz * lz;
            dx -= lx * dot;
            dy -= ly * dot;
            dz -= lz * dot;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            dx /= d;
            dy /= d;
            dz /= d;
        }
        return new double[][] {{lx, ly, lz}, {dx, dy, dz}, {ly * dz - lz * dy, lz * dx - lx * dz, lx * dy - ly * dx}};
    }

    // Positions and previous positions of every point, stored as raw bits.
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        // Six longs per point: x, y, z, then px, py, pz; raw bits round-trip exactly, velocities
        // included.
        long[] a = new long[N * 6];
        for (int i = 0; i < N; i++) {
            a[i * 6] = Double.doubleToLongBits(x[i]);
            a[i * 6 + 1] = Double.doubleToLongBits(y[i]);
            a[i * 6 + 2] = Double.doubleToLongBits(z[i]);
            a[i * 6 + 3] = Double.doubleToLongBits(px[i]);
            a[i * 6 + 4] = Double.doubleToLongBits(py[i]);
            a[i * 6 + 5] = Double.doubleToLongBits(pz[i]);
        }
        t.putLongArray("P", a);
        // Pin data is written only while a point is being driven or held.
        if (pin >= 0) {
            t.putInt("Pin", pin);
            t.putDouble("PinX", pinX);
            t.putDouble("PinY", pinY);
            t.putDouble("PinZ", pinZ);
            t.putBoolean("Pinned", pinned);
        }
        return t;
    }

    // Null when the stored array has the wrong length.
    @Nullable public static Ragdoll load(Race race, CompoundTag t) {
        long[] a = t.getLongArray("P");
        // 14 points times six values, 84 longs.
        if (a.length != N * 6)
            return null;
        // Rest lengths, radii and trunk distances are rebuilt from the race passed in, not read
        // from the tag.
        Ragdoll d = new Ragdoll(race);
        for (int i = 0; i < N; i++) {
            d.x[i] = Double.longBitsToDouble(a[i * 6]);
            d.y[i] = Double.longBitsToDouble(a[i * 6 + 1]);
            d.z[i] = Double.longBitsToDouble(a[i * 6 + 2]);
            d.px[i] = Double.longBitsToDouble(a[i * 6 + 3]);
            d.py[i] = Double.longBitsToDouble(a[i * 6 + 4]);
            d.pz[i] = Double.longBitsToDouble(a[i * 6 + 5]);
        }
        if (t.contains("Pin")) {
            // pinTo clears pinned, so the saved flag and zero give are set after it.
            d.pinTo(t.getInt("Pin"), new Vec3(t.getDouble("PinX"), t.getDouble("PinY"), t.getDouble("PinZ")));
            if (t.getBoolean("Pinned")) { d.pinned = true; d.give[d.pin] = 0; }
        }
        return d;
    }
}

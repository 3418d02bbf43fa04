package dev.jonas.remains.boss;

import dev.jonas.remains.net.RemainsNetwork;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A ground telegraph shape: a circle, a ring, a forward line or a forward cone.
 * {@code a} and {@code b} are the shape's sizes (circle: radius; ring: inner and
 * outer radius; line: length and width; cone: radius and half-angle in radians).
 * {@link #contains} tests whether a point or an entity stands inside it, and
 * {@link #show} sends it to nearby players as a {@link RemainsNetwork.Telegraph}.
 */
public record Area(int shape, Vec3 at, float yaw, float a, float b) {
    /**
     * These ids go into the telegraph's shape field; -1 and -2 are used by clear and shake below,
     * so new shapes must not take them.
     */
    public static final int CIRCLE = 0;
    public static final int RING = 1;
    public static final int LINE = 2;
    public static final int CONE = 3;

    public static Area circle(Vec3 at, float r) {
        return new Area(CIRCLE, at, 0, r, 0);
    }

    public static Area ring(Vec3 at, float inner, float outer) {
        return new Area(RING, at, 0, inner, outer);
    }

    /** Forward strip from {@code from} along {@code yaw}: {@code length} blocks long,
     *  {@code width} blocks wide. */
    public static Area line(Vec3 from, float yaw, float length, float width) {
        return new Area(LINE, from, yaw, length, width);
    }

    /** Forward-facing cone from {@code from}, {@code radius} blocks long, opening by
     *  {@code halfAngle} (radians) to either side of the {@code yaw} centerline. */
    public static Area cone(Vec3 from, float yaw, float radius, float halfAngle) {
        return new Area(CONE, from, yaw, radius, halfAngle);
    }

    /**
     * Horizontal target test: true if the entity's centre or any of the four
     * points half its width away along the x and z axes falls inside.
     */
    public boolean contains(Entity e) {
        // Only the centre and four edge midpoints are tested, not the bounding box corners. A 0.6
        // wide entity is hit if any point 0.3 along x or z is inside.
        return contains(e.position())
                || contains(e.position().add(e.getBbWidth() / 2, 0, 0))
                || contains(e.position().add(-e.getBbWidth() / 2, 0, 0))
                || contains(e.position().add(0, 0, e.getBbWidth() / 2))
                || contains(e.position().add(0, 0, -e.getBbWidth() / 2));
    }

    public boolean contains(Vec3 p) {
        // Every shape is a flat slab: points more than 3.5 blocks above or below the origin never
        // count.
        if (Math.abs(p.y - at.y) > 3.5) return false;
        double dx = p.x - at.x;
        double dz = p.z - at.z;
        // Forward/side basis from the yaw, used by the oriented shapes.
        double yr = Math.toRadians(yaw);
        // Unit forward vector. Yaw 0 gives (0, 1), along +z; yaw 90 gives (-1, 0).
        double fx = -Math.sin(yr), fz = Math.cos(yr);    // forward
        return switch (shape) {
            // Squared comparison avoids a sqrt. With radius 3, the point dx=2, dz=2 is inside (8
            // <= 9).
            case CIRCLE -> dx * dx + dz * dz <= a * a;
            case RING -> {
                double d = dx * dx + dz * dz;
                // Both edges are inclusive. If inner is larger than outer, nothing is ever inside.
                yield d >= a * a && d <= b * b;
            }
            // Forward strip: a little slack behind the origin and at the sides.
            case LINE -> {
                double along = dx * fx + dz * fz;
                // Distance off the centreline. Width 2 hits up to 1.3 to either side and from 0.5
                // behind the origin.
                double across = Math.abs(dx * fz - dz * fx);
                yield along >= -0.5 && along <= a && across <= b / 2 + 0.3;
            }
            // Forward cone: within radius and within half-angle off forward (cosine test),
            // with a small always-hit core so anyone standing against the wielder is caught.
            case CONE -> {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The d < 0.8 test runs first, so d is never zero when dividing. Half-angle pi/4
                // accepts directions whose cosine is at least 0.707.
                yield d <= a && (d < 0.8 || (dx * fx + dz * fz) / d >= Math.cos(b));
            }
            default -> false;
        };
    }

    /** Screen shake for everyone near {@code at}, sent as a telegraph with shape -2;
     *  the unused fields are zeros. */
    public static void shake(ServerLevel level, Vec3 at, float power, float radius, int ticks) {
        // Sent 4 blocks wider than the shake radius.
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, radius + 4,
                new RemainsNetwork.Telegraph(-2, at.x, at.y, at.z, 0, power, radius, ticks, 0));
    }

    /** Sends the clear cue (shape -1) with radius {@code r} to players within 96 blocks. */
    public static void clear(ServerLevel level, Vec3 at, float r) {
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, 96,
                new RemainsNetwork.Telegraph(-1, at.x, at.y, at.z, 0, r, 0, 0, 0));
    }

    /** Sends this shape as a telegraph in the given colour to players within 72 blocks. */
    public void show(ServerLevel level, int ticks, int colour) {
        PacketDistributor.sendToPlayersNear(level, null, at.x, at.y, at.z, 72,
                new RemainsNetwork.Telegraph(shape, at.x, at.y, at.z, yaw, a, b,
                        ticks, colour));
    }

}

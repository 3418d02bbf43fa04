package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.remains.net.RemainsNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Ground telegraphs for area attacks. Each shape is sampled into cells that sit
 * on the terrain under them; over the wind-up the fill spreads through the
 * shape behind a near-solid rim, and the tell flashes white when it resolves
 * before fading out.
 */
@EventBusSubscriber(modid = "remains", value = Dist.CLIENT)
public final class Telegraphs {

    private Telegraphs() {}

    /**
     * Shape codes as sent in the packet; negative codes are commands, not shapes.
     */
    private static final int CIRCLE = 0, RING = 1, LINE = 2, CONE = 3;

    /** Upper bound on the cells sampled for one tell. */
    private static final int MAX_CELLS = 3000;

    private static final class Active {
        final long start;
        final int ticks;
        final float r, g, b;
        /** Flattened cell records: {x and z offset from the origin block
         *  corner, ground y, fill threshold, rim flag} — 5 floats each. */
        final float[] cells;
        final int n;
        final float cell;
        final double cx, cz;

        Active(long start, int ticks, int colour, float[] cells, int n, float cell,
               double cx, double cz) {
            this.cell = cell; this.cx = cx; this.cz = cz;
            this.start = start;
            this.ticks = ticks;
            this.r = ((colour >> 16) & 0xff) / 255f;
            this.g = ((colour >> 8) & 0xff) / 255f;
            this.b = (colour & 0xff) / 255f;
            this.cells = cells;
            this.n = n;
        }
    }

    private static final java.util.List<Active> ACTIVE = new java.util.ArrayList<>();

    public static void add(RemainsNetwork.Telegraph t) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        // Shape -2 is a screen shake, not a telegraph.
        if (t.shape() == -2) {
            dev.jonas.remains.client.Shake.add(t.x(), t.y(), t.z(), t.a(), t.b(), t.ticks());
            return;
        }
        // Any other negative shape clears every tell centred within radius a
        // of (x, z), along with its origin.
        if (t.shape() < 0) {
            ACTIVE.removeIf(a -> {
                boolean gone = (a.cx - t.x()) * (a.cx - t.x()) + (a.cz - t.z()) * (a.cz - t.z()) <= (t.a() * t.a());
                // Keeps ORIGINS in step with ACTIVE; render looks every tell up there.
                if (gone) ORIGINS.remove(a);
                return gone;
            });
            return;
        }
        float reach = switch (t.shape()) {
            case CIRCLE -> t.a();
            // A ring reaches out to its outer radius b.
            case RING -> t.b();
            case LINE -> t.a();
            case CONE -> t.a();
            default -> t.a();
        };
        double yaw = Math.toRadians(t.yaw());
        // Forward unit vector for a yaw in degrees: yaw 0 points along +z, yaw 90 along -x.
        double fx = -Math.sin(yaw), fz = Math.cos(yaw);
        float CELL = reach <= 6 ? 0.25f : 0.5f; // finer cells for small tells
        // For example, reach 5 at 0.25 gives a span of 24 and a 49×49 grid; reach 20 at 0.5 gives
        // 85×85, which is over the cap.
        int span = (int) Math.ceil((reach + 1f) / CELL);
        // Coarser cells keep the whole grid within the cap, so a large tell is sampled in full.
        while ((2L * span + 1) * (2L * span + 1) > MAX_CELLS) {
            CELL *= 2;
            span = (int) Math.ceil((reach + 1f) / CELL);
        }
        float[] out = new float[Math.min(MAX_CELLS, (2 * span + 1) * (2 * span + 1)) * 5];
        int n = 0;
        // Once MAX_CELLS is reached, no further rows or columns are sampled.
        for (int i = -span; i <= span && n < MAX_CELLS; i++) {
            for (int j = -span; j <= span && n < MAX_CELLS; j++) {
                // Sample at cell centres.
                double dx = (i + 0.5) * CELL, dz = (j + 0.5) * CELL;
                float along = along(t, dx, dz, fx, fz);
                if (along < 0) continue;
                // Border-ring: inside the field, at least one neighbour isn't.
                boolean rim = along(t, dx + CELL, dz, fx, fz) < 0
                        || along(t, dx - CELL, dz, fx, fz) < 0
                        || along(t, dx, dz + CELL, fx, fz) < 0
                        || along(t, dx, dz - CELL, fx, fz) < 0;
                // Each cell sits on the ground under it, searched around the caster's height.
                double x = t.x() + dx, z = t.z() + dz;
                float h = ground(level, x, t.y(), z);
                if (Float.isNaN(h)) continue; // no ground within reach
                int k = n * 5;
                out[k] = (float) dx;
                out[k + 1] = (float) dz;
                out[k + 2] = h;
                out[k + 3] = along;
                out[k + 4] = rim ? 1f : 0f;
                n++;
            }
        }
        if (n == 0) return; // no ground under any cell
        float[] cells = new float[n * 5];
        // Keeps only the cells actually filled.
        System.arraycopy(out, 0, cells, 0, n * 5);
        // Make the offsets relative to the origin block's corner.
        for (int k = 0; k < n; k++) {
            // The large block coordinate stays in double in ORIGINS and is subtracted from the
            // camera in double; the floats hold only small offsets, keeping them precise far from
            // the world origin.
            cells[k * 5] += (float) (t.x() - Math.floor(t.x()));
            cells[k * 5 + 1] += (float) (t.z() - Math.floor(t.z()));
        }
        // A wind-up of at least one tick keeps the progress division finite.
        var a = new Active(level.getGameTime(), Math.max(1, t.ticks()), t.colour(), cells, n, CELL, t.x(), t.z());
        // Identity-keyed, so each tell maps to its own origin even if two are alike.
        ORIGINS.put(a, new double[]{Math.floor(t.x()), Math.floor(t.z())});
        ACTIVE.add(a);
    }

    /** The block corner each tell's cells are offset from. */
    private static final java.util.Map<Active, double[]> ORIGINS = new java.util.IdentityHashMap<>();

    /** How far into the shape a point lies along its fill direction, 0 to 1,
     *  or -1 outside the shape. */
    private static float along(RemainsNetwork.Telegraph t, double dx, double dz, double fx, double fz) {
        return switch (t.shape()) {
            case CIRCLE -> {
                double d = Math.sqrt(dx * dx + dz * dz);
                yield d <= t.a() ? (float) (d / t.a()) : -1f;
            }
            case RING -> {
                double d = Math.sqrt(dx * dx + dz * dz);
                // The width is floored at 0.01 so a zero-width ring does not divide by zero.
                yield d < t.a() || d > t.b() ? -1f : (float) ((d - t.a()) / Math.max(0.01, t.b() - t.a()));
            }
            case LINE -> {
                // f is distance along the facing; s is sideways distance. The strip is a long and
                // b wide in total.
                double f = dx * fx + dz * fz, s = Math.abs(dx * fz - dz * fx);
                yield f < 0 || f > t.a() || s > t.b() / 2 ? -1f : (float) (f / t.a());
            }
            case CONE -> {
                double d = Math.sqrt(dx * dx + dz * dz);
                // Points within 0.3 of the apex are left out; b is the half-angle in radians.
                if (d > t.a() || d < 0.3) yield -1f;
                double cos = (dx * fx + dz * fz) / d;
                yield cos >= Math.cos(t.b()) ? (float) (d / t.a()) : -1f;
            }
            default -> -1f;
        };
    }

    /** Top of the ground under a point as absolute world y, searched from two
     *  blocks above {@code y} down to five below, lifted slightly; {@code NaN}
     *  if nothing solid is found. */
    private static float ground(ClientLevel level, double x, double y, double z) {
        var p = new net.minecraft.core.BlockPos.MutableBlockPos();
        int bx = net.minecraft.util.Mth.floor(x), bz = net.minecraft.util.Mth.floor(z);
        double lx = x - bx, lz = z - bz;
        // Scans eight block levels, from floor(y)+2 down to floor(y)-5.
        for (int yy = net.minecraft.util.Mth.floor(y) + 2; yy >= net.minecraft.util.Mth.floor(y) - 5; yy--) {
            p.set(bx, yy, bz);
            var s = level.getBlockState(p);
            var shape = s.getCollisionShape(level, p);
            if (shape.isEmpty()) continue;
            // The highest collision box top covering this (x, z).
            double top = -1;
            for (var box : shape.toAabbs()) {
                if (lx >= box.minX && lx <= box.maxX && lz >= box.minZ && lz <= box.maxZ) {
                    top = Math.max(top, box.maxY);
                }
            }
            // No box covers this exact point (a partial block such as a fence), so the search goes
            // on downward.
            if (top < 0) continue;
            // The 0.03 lift keeps quads just above the surface rather than on the same plane.
            return (float) (yy + top + 0.03);
        }
        return Float.NaN;
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || ACTIVE.isEmpty()) return;
        ClientLevel level = Minecraft.getInstance().level;
        // With no level, every tell is dropped at once.
        if (level == null) { ACTIVE.clear(); ORIGINS.clear(); return; }
        float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        double now = level.getGameTime() + partial;
        Vec3 cam = e.getCamera().getPosition();
        // An identity pose; vertices are already camera-relative.
        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buf = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer vc = buf.getBuffer(RenderType.debugQuads());
        var m = pose.last().pose();
        var it = ACTIVE.iterator();
        while (it.hasNext()) {
            var a = it.next();
            float half = a.cell / 2f;
            // Progress through the wind-up; past 1 the tell flashes and fades out.
            float p = (float) ((now - a.start) / a.ticks);
            if (p > 1.25f) { ORIGINS.remove(a); it.remove(); continue; }
            double[] o = ORIGINS.get(a);
            float ox = (float) (o[0] - cam.x), oz = (float) (o[1] - cam.z);
            float oy = (float) (-cam.y);
            // Fades in over the first sixth of the wind-up and out over the last quarter; p = 1.1
            // gives 0.6.
            float fade = p > 1f ? 1f - (p - 1f) / 0.25f : Math.min(1f, p * 6f);
            float flash = p > 1f ? 1f : 0f;
            float[] c = a.cells;
            for (int k = 0; k < a.n; k++) {
                int i = k * 5;
                boolean filled = c[i + 3] <= p;
                boolean rim = c[i + 4] > 0f;
                // The border-ring is near-solid; the fill is a faint wash up to
                // the advancing front.
                float alpha = (rim ? 0.8f : filled ? 0.42f : 0.13f) * fade;
                // The front: the cells the fill just reached glow, so the line
                // visibly leads the field outward.
                if (!rim && filled && (p - c[i + 3]) < 0.08f) alpha = Math.min(1f, alpha + 0.25f * fade);
                // After resolving, the colour goes fully white.
                float r = Mth.lerp(flash, a.r, 1f), g = Mth.lerp(flash, a.g, 1f), b = Mth.lerp(flash, a.b, 1f);
                float x = ox + c[i], z = oz + c[i + 1];
                // Each cell at its own ground height.
                float y = oy + c[i + 2];
                vc.addVertex(m, x - half, y, z - half).setColor(r, g, b, alpha);
                vc.addVertex(m, x - half, y, z + half).setColor(r, g, b, alpha);
                vc.addVertex(m, x + half, y, z + half).setColor(r, g, b, alpha);
                vc.addVertex(m, x + half, y, z - half).setColor(r, g, b, alpha);
            }
        }
        // Draws the whole batch once every tell has been added.
        buf.endBatch(RenderType.debugQuads());
    }
}

package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.remains.BloodBlock;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsMod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A puddle that spreads from a corpse. The ground around it is sampled into a
 * grid of cells, blood is added at source cells under the body, and each step
 * lets it flow to lower or shallower neighbours, running off ledges and into
 * gaps. Against a wall it also draws streaks down the wall. Simulation steps
 * and new pools are capped per frame.
 */
final class BloodPool {

    /**
     * The grid is 40 cells of 0.125 blocks, so 5 blocks a side. ORIGIN -2 makes it cover x and z
     * from -2 to 3 relative to the corpse block, which is two blocks of margin around it.
     */
    private static final int SIZE = 40;
    private static final float CELL = 0.125F;
    private static final float ORIGIN = -2.0F;
    /**
     * A neighbour more than 0.3 higher blocks the flow. One more than 0.3 lower counts as a ledge
     * that blood runs over.
     */
    private static final float LEDGE = 0.3F;
    /** Most simulation steps a pool ever takes; after that it counts as settled. */
    private static final int MAX_STEPS = 1400;
    private static final ResourceLocation FILM =
            ResourceLocation.fromNamespaceAndPath("remains", "textures/entity/corpse/pool/film.png");
    /**
     * Weak keys let a pool go once its block entity is no longer referenced elsewhere.
     */
    private static final Map<CorpseBlockEntity, BloodPool> POOLS = new WeakHashMap<>();

    // per-frame budgets for simulation steps and new pools, refilled every 4 ms
    private static final int FRAME_STEPS = 120;
    private static final int FRAME_NEW = 3;
    private static final double SEEN = 40.0;
    private static long refillAt;
    private static int stepsLeft, newLeft;

    private static void refill() {
        long now = System.nanoTime();
        // The budgets are shared by every pool and are reset at most once per 4 ms. Frames shorter
        // than that draw from the same allowance.
        if (now - refillAt > 4_000_000L) {
            refillAt = now;
            stepsLeft = FRAME_STEPS;
            newLeft = FRAME_NEW;
        }
    }

    private final long key;

    // terrain: surface height per cell, NaN = no ground (gap/void). Film = depth a cell
    // holds before it spills, varied per cell.
    private final float[] height = new float[SIZE * SIZE];
    private final float[] film = new float[SIZE * SIZE];
    // water, double-buffered and advanced by the CA step
    private float[] water = new float[SIZE * SIZE];
    private float[] next = new float[SIZE * SIZE];
    // per cell per direction (+x,-x,+z,-z): amount that ran over a ledge or gap, and the
    // height it runs down to
    private final float[] runAmount = new float[SIZE * SIZE * 4];
    private final float[] runBottom = new float[SIZE * SIZE * 4];

    // source cells and their share of the blood
    private final int[] sources;
    private final float[] share;
    private final float total;
    private final boolean flows;
    private float given;
    // bounding box of wet+source cells, so step() scans only near them
    private int minX = SIZE, maxX = -1, minZ = SIZE, maxZ = -1;

    // settle state
    private int steps;
    private boolean settled;
    /** An old wound: run at full volume up to MAX_STEPS instead of animating the bleed. */
    private boolean catchingUp;
    // render cache: quads from the last build
    private float[] quads = new float[0];
    private int quadFloats;
    private int builtSteps = -1;
    private float builtR, builtG, builtB, builtA;

    // drips down the nearest wall when the corpse sits against one
    private final Direction wall;
    private final float wallX, wallZ, wallTop, wallBottom;

    private BloodPool(long key, Level level, CorpseBlockEntity be, float total, float thick) {
        this.key = key;
        this.total = total;
        this.flows = true;
        BlockPos pos = be.getBlockPos();
        // Seeding from the position gives a rebuilt pool at the same block the same film pattern.
        Random rnd = new Random(pos.asLong() * 31 + 7);

        // sample the ground height under each cell centre; fluid or no ground is a void
        for (int i = 0; i < SIZE * SIZE; i++) {
            int cx = i % SIZE;
            int cz = i / SIZE;
            float x = ORIGIN + (cx + 0.5F) * CELL;
            float z = ORIGIN + (cz + 0.5F) * CELL;
            height[i] = ground(level, pos, x, z);
            // The product of two randoms leans towards thin films. The depth ranges over
            // 0.0035..0.0125 times thick, so 0.0175..0.0625 for frost.
            film[i] = (0.0035F + rnd.nextFloat() * rnd.nextFloat() * 0.009F) * thick;
        }

        // A floor corpse bleeds from five points along its length, weighted towards the
        // middle; otherwise from one point, moved against the wall for a wall mount.
        BlockState state = be.getBlockState();
        Mount mount = state.getValue(CorpseBlock.MOUNT);
        Direction head = state.getValue(CorpseBlock.FACING);
        CorpsePose pose = be.resolvePose();
        List<Integer> src = new ArrayList<>();
        List<Float> amt = new ArrayList<>();
        Direction w = null;
        float wx = 0, wz = 0, wt = 0, wb = 0;
        if (mount == Mount.FLOOR) {
            float yaw = (float) Math.toRadians(CorpseRenderer.yawOf(head) + be.skew());
            float ox = 0.5F + be.offX(), oz = 0.5F + be.offZ();
            float reach = pose.reach();
            for (int k = 0; k < 5; k++) {
                // The points sit at 0.2, 0.35, 0.5, 0.65 and 0.8 of the reach. Their weights sum
                // to 1, and points off the grid or over a void are dropped and the rest
                // renormalised.
                float along = reach * (0.2F + 0.15F * k);
                float x = ox + along * Mth.sin(yaw);
                float z = oz + along * Mth.cos(yaw);
                int c = cell(x, z);
                if (c < 0 || Float.isNaN(height[c])) continue;
                src.add(c);
                // the middle point bleeds most, the ends least
                amt.add(k == 2 ? 0.34F : (k == 1 || k == 3) ? 0.22F : 0.11F);
            }
        } else {
            float x = 0.5F, z = 0.5F;
            if (mount == Mount.WALL) {
                // The side behind the head is tried first. The first sturdy face found becomes the
                // wall.
                for (Direction d : new Direction[]{head.getOpposite(), head}) {
                    BlockPos p = pos.relative(d);
                    if (level.getBlockState(p).isFaceSturdy(level, p, d.getOpposite())) {
                        w = d;
                        break;
                    }
                }
                if (w != null) {
                    x += w.getStepX() * 0.4F;
                    z += w.getStepZ() * 0.4F;
                    // 0.495 puts the streak line just inside the block edge, against the wall
                    // face.
                    wx = 0.5F + w.getStepX() * 0.495F;
                    wz = 0.5F + w.getStepZ() * 0.495F;
                    wt = 0.9F;
                }
            }
            int c = cell(x, z);
            if (c >= 0 && !Float.isNaN(height[c])) {
                src.add(c);
                amt.add(1F);
                // The streaks end at the ground height of the source cell, where the puddle
                // starts.
                wb = height[c];
            } else w = null;
        }
        sources = src.stream().mapToInt(Integer::intValue).toArray();
        share = new float[amt.size()];
        float sum = 0;
        for (float a : amt) sum += a;
        // The floor of 1e-6 keeps an empty source list from dividing by zero. With no sources the
        // pool gets no blood at all.
        for (int i = 0; i < share.length; i++) share[i] = amt.get(i) / Math.max(sum, 1e-6F);

        if (Boolean.getBoolean("remains.pooldebug")) {
            StringBuilder sb = new StringBuilder("pool at " + pos + " mount " + mount + " head " + head
                    + " wall " + w + " reach " + pose.reach() + " off " + be.offX() + "," + be.offZ()
                    + " sources " + src + "\n");
            for (int cz = 0; cz < SIZE; cz++) {
                for (int cx = 0; cx < SIZE; cx++) {
                    float v = height[cx + cz * SIZE];
                    // One character pair per cell: '.' is a void, '#' is ground above 0.9, and
                    // anything else is the height in eighths of a block.
                    sb.append(Float.isNaN(v) ? " ." : (v > 0.9F ? " #" : String.format("%2d", Math.round(v * 8))));
                }
                sb.append('\n');
            }
            RemainsMod.LOG.info(sb.toString());
        }

        wall = w;
        wallX = wx;
        wallZ = wz;
        wallTop = wt;
        wallBottom = wb;
    }

    private static int cell(float x, float z) {
        // floor, not a cast, so points left of ORIGIN fall outside. For example x = 2.99 gives
        // cell 39, and x = 3.0 gives 40, so -1.
        int cx = (int) Math.floor((x - ORIGIN) / CELL);
        int cz = (int) Math.floor((z - ORIGIN) / CELL);
        return cx >= 0 && cz >= 0 && cx < SIZE && cz < SIZE ? cx + cz * SIZE : -1;
    }

    /** Ground Y from the block column under (x,z): the shape top must lie under that x,z (gap = void). */
    private static float ground(Level level, BlockPos pos, float x, float z) {
        int bx = Mth.floor(x);
        int bz = Mth.floor(z);
        double lx = x - bx;
        double lz = z - bz;
        // Scans from one block above the corpse down to three below. Fluid met before any ground
        // makes the cell a void.
        for (int dy = 1; dy >= -3; dy--) {
            BlockPos p = pos.offset(bx, dy, bz);
            BlockState st = level.getBlockState(p);
            if (!st.getFluidState().isEmpty()) return Float.NaN;
            // Corpse and blood blocks are skipped so the pool lies on the ground under them.
            if (st.getBlock() instanceof CorpseBlock || st.getBlock() instanceof BloodBlock) continue;
            VoxelShape shape = st.getCollisionShape(level, p);
            if (shape.isEmpty()) continue;
            double top = -1.0;
            for (AABB b : shape.toAabbs())
                if (lx >= b.minX && lx <= b.maxX && lz >= b.minZ && lz <= b.maxZ)
                    top = Math.max(top, b.maxY);
            // No collision box covers this exact x,z, so look further down. This is how gaps
            // between fence posts or stairs become voids.
            if (top < 0.0) continue;
            if (dy == 1 && top > 0.0) return 1.0F + (float) top;
            // Heights are relative to the corpse block's floor. A bottom slab one block down gives
            // -1 + 0.5 = -0.5.
            return dy + (float) top;
        }
        return Float.NaN;
    }

    /** Advance one step: fill to `want`, then let blood that outruns the film depth spill downhill. */
    private void step(float want) {
        // given only rises, and each step adds just the difference to the new target, split by
        // share.
        if (given < want) {
            float add = want - given;
            given = want;
            for (int k = 0; k < sources.length; k++) {
                int c = sources[k];
                water[c] += add * share[k];
                minX = Math.min(minX, c % SIZE);
                maxX = Math.max(maxX, c % SIZE);
                minZ = Math.min(minZ, c / SIZE);
                maxZ = Math.max(maxZ, c / SIZE);
            }
        }
        if (!flows) return;
        // Flows are computed from the old water array and written into next. The result does not
        // depend on the order cells are visited.
        System.arraycopy(water, 0, next, 0, water.length);
        float moved = 0;
        // neighbours: +x, -x, +z, -z
        final int[] dx = {1, -1, 0, 0};
        final int[] dz = {0, 0, 1, -1};
        final float[] out = new float[4];
        int x0 = Math.max(0, minX - 1);
        int x1 = Math.min(SIZE - 1, maxX + 1);
        int z0 = Math.max(0, minZ - 1);
        int z1 = Math.min(SIZE - 1, maxZ + 1);
        for (int cz = z0; cz <= z1; cz++) {
            for (int cx = x0; cx <= x1; cx++) {
                int i = cx + cz * SIZE;
                // Only blood above a cell's film depth can move.
                float spare = water[i] - film[i];
                if (spare <= 1e-6F || Float.isNaN(height[i])) continue;
                float level = height[i] + water[i];

                Arrays.fill(out, 0);
                float sum = 0;
                for (int d = 0; d < 4; d++) {
                    int nx = cx + dx[d], nz = cz + dz[d];
                    if (nx < 0 || nz < 0 || nx >= SIZE || nz >= SIZE) continue;
                    int j = nx + nz * SIZE;
                    if (Float.isNaN(height[j])) {
                        // no ground: blood spills off the edge
                        out[d] = spare * 0.3F;
                    } else {
                        if (height[j] > height[i] + LEDGE) continue;  // too high to climb
                        if (height[j] < height[i] - LEDGE) out[d] = spare * 0.3F;
                        else {
                            float drop = level - (height[j] + water[j]);
                            // Between cells of similar height, 20% of the surface difference moves
                            // per step.
                            if (drop > 0) out[d] = drop * 0.2F;
                        }
                    }
                    sum += out[d];
                }
                if (sum <= 0) continue;
                // Scales the outflows so their sum never exceeds spare. With spare 0.01 and a
                // wanted sum of 0.015, k is 0.667.
                float k = sum > spare ? spare / sum : 1;
                for (int d = 0; d < 4; d++) {
                    if (out[d] <= 0) continue;
                    float flow = out[d] * k;
                    int j = (cx + dx[d]) + (cz + dz[d]) * SIZE;
                    next[i] -= flow;
                    moved += flow;
                    // record the run over a ledge or into a gap for drawing
                    if (Float.isNaN(height[j]) || height[j] < height[i] - LEDGE) {
                        runAmount[i * 4 + d] += flow;
                        // A run into a void is drawn ending 0.7 below the cell.
                        runBottom[i * 4 + d] = Float.isNaN(height[j]) ? height[i] - 0.7F : height[j];
                    }
                    if (!Float.isNaN(height[j])) {
                        next[j] += flow;
                        int nx = cx + dx[d], nz = cz + dz[d];
                        minX = Math.min(minX, nx);
                        maxX = Math.max(maxX, nx);
                        minZ = Math.min(minZ, nz);
                        maxZ = Math.max(maxZ, nz);
                    }
                }
            }
        }
        float[] swap = water;
        water = next;
        next = swap;
        // Settled means nothing moved this step and at least 99.9% of the total has been given.
        if (moved < 1e-6F && given >= total * 0.999F) settled = true;
    }

    /** Blood out after `ticks`: approaches the total exponentially. */
    private float bled(long ticks) {
        // The time constant is 220 ticks: 63% is out after 220 ticks and about 95% after 660.
        return total * (1 - (float) Math.exp(-ticks / 220.0));
    }

    /** Grow the pool for this wound. false = an old wound is still catching up; don't draw it yet. */
    private boolean advance(long ticks) {
        if (settled) return true;

        // an old wound runs straight to its final size over as many frames as the step
        // budget needs; otherwise the pool follows the bleed, two steps per tick.
        if (steps == 0 && ticks > MAX_STEPS) catchingUp = true;
        if (catchingUp) {
            while (steps < MAX_STEPS && !settled && stepsLeft > 0) {
                steps++;
                stepsLeft--;
                step(total);
            }
            if (steps >= MAX_STEPS) settled = true;
            return settled;
        }
        // Two steps per tick, capped at MAX_STEPS.
        int target = (int) Math.min(MAX_STEPS, ticks * 2L);
        // at most this many steps per pool per frame
        int budget = 40;
        // Limited both by this pool's 40 and by the shared stepsLeft.
        while (steps < target && budget-- > 0 && stepsLeft > 0 && !settled) {
            steps++;
            stepsLeft--;
            step(bled(steps / 2));
        }
        // A pool following a fresh bleed is drawn while it grows.
        return true;
    }

    static void render(CorpseBlockEntity be, PoseStack pose, MultiBufferSource buf, int light, CorpseStage stage,
            CauseOfDeath cause) {
        Level level = be.getLevel();
        // blood() == 2 draws nothing, and blood() == 1 draws at 55%.
        if (level == null || be.blood() == 2 || cause.pool() == CauseOfDeath.Pool.NONE) return;
        float amount = be.blood() == 1 ? 0.55F : 1.0F;
        float r, g, b, a;
        float thick = 1;
        Race race = be.person().race();
        switch (cause.pool()) {
            case FROST -> {
                a = 0.85F * amount;
                r = 0.85F;
                g = 0.93F;
                b = 1.0F;
                thick = 5;
            }
            case BILE -> {
                a = Math.min(1F, (0.25F + stage.blood()) * cause.bleed() * amount);
                r = 0.55F;
                g = 0.6F;
                b = 0.25F;
            }
            default -> {
                a = stage.blood() * cause.bleed() * amount;
                float wet = Math.min(1F, a * 1.4F);
                r = 0.33F + 0.17F * wet;
                g = 0.07F + 0.02F * (1 - wet);
                b = 0.06F;
                if (race == Race.ASHEN) {
                    // ash doesn't bleed red: gray-brown
                    r = 0.20F;
                    g = 0.14F;
                    b = 0.12F;
                } else if (race == Race.VOIDBORN) {
                    // void pools are dark purple
                    r = 0.36F;
                    g = 0.16F;
                    b = 0.52F;
                }
            }
        }
        if (a <= 0.02F) return;

        a = Math.min(1F, a);
        // Combines the inputs that shape the pool; a different key rebuilds it. Offsets are
        // truncated to thousandths and skew to a whole number, so smaller changes keep the old
        // pool.
        long key = be.getBlockPos().asLong() * 1000003L + be.blood() * 101
                + be.getBlockState().getValue(CorpseBlock.MOUNT).ordinal() * 7
                + be.getBlockState().getValue(CorpseBlock.FACING).ordinal() * 13
                + (long) (be.offX() * 1000) * 7919 + (long) (be.offZ() * 1000) * 17 + (long) be.skew() * 131
                + cause.ordinal() * 3;
        Vec3 eye = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        if (eye.distanceToSqr(be.getBlockPos().getCenter()) > SEEN * SEEN) return;

        refill();
        BloodPool p = POOLS.get(be);
        if (p == null || p.key != key) {
            // Nothing is drawn for this corpse until a later frame has room.
            if (newLeft <= 0) return; // new pools per frame are capped; the rest start on later frames
            newLeft--;
            // volume follows the bleed amount; frost gets half again as much
            float total = 1.2F * amount * Math.min(1.6F, cause.bleed()) * (thick > 1 ? 1.5F : 1F);
            p = new BloodPool(key, level, be, total, thick);
            POOLS.put(be, p);
        }
        // Non-fresh corpses, or ones without a start time, count as long dead and take the
        // catch-up path. A quarter of Long.MAX_VALUE keeps ticks * 2L from overflowing.
        long ago = (stage == CorpseStage.FRESH && be.since() > 0) ? level.getGameTime() - be.since() : Long.MAX_VALUE / 4;
        // Clamps a start time later than the current game time to zero.
        if (!p.advance(Math.max(0, ago))) return;
        p.draw(pose, buf, light, r, g, b, a);
    }

    /** Draws the pool, rebuilding its quads when they changed. */
    private void draw(PoseStack pose, MultiBufferSource buf, int light, float r, float g, float b, float a) {
        // rebuild only when the surface actually changed (time step advanced or color moved),
        // rather than each frame.
        if (steps != builtSteps || r != builtR || g != builtG || b != builtB || a != builtA) {
            quadFloats = 0;
            build(r, g, b, a);
            builtSteps = steps;
            builtR = r;
            builtG = g;
            builtB = b;
            builtA = a;
        }
        if (quadFloats == 0) return;
        VertexConsumer vc = buf.getBuffer(RenderType.entityTranslucent(FILM));
        PoseStack.Pose matrix = pose.last();
        float[] q = quads;
        // Seven floats per vertex (xyz, rgba) and four vertices per quad.
        for (int k = 0; k < quadFloats; k += 7) {
            vc.addVertex(matrix, q[k], q[k + 1], q[k + 2])
                    .setColor(q[k + 3], q[k + 4], q[k + 5], q[k + 6])
                    .setUv(q[k] * 0.5F, q[k + 2] * 0.5F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(matrix, 0, 1, 0);
        }
    }

    private void build(float r, float g, float b, float a) {
        for (int i = 0; i < SIZE * SIZE; i++) {
            // 0.0015 is the depth where cover() starts above zero, so drier cells draw nothing.
            if (water[i] < 0.0015F || Float.isNaN(height[i])) continue;
            int cx = i % SIZE;
            int cz = i / SIZE;
            float x0 = ORIGIN + cx * CELL, z0 = ORIGIN + cz * CELL, x1 = x0 + CELL, z1 = z0 + CELL;
            float y = height[i] + 0.012F; // lifted off the slab top so coplanar quads never z-fight
            // deeper cells are drawn slightly darker
            float deep = Math.min(1F, 0.6F + water[i] * 25F);
            float rr = r * (1.15F - 0.3F * deep), gg = g * (1.15F - 0.3F * deep), bb = b * (1.15F - 0.3F * deep);
            put(rr, gg, bb, a * corner(cx, cz, i), x0, y, z0);
            put(rr, gg, bb, a * corner(cx, cz + 1, i), x0, y, z1);
            put(rr, gg, bb, a * corner(cx + 1, cz + 1, i), x1, y, z1);
            put(rr, gg, bb, a * corner(cx + 1, cz, i), x1, y, z0);
        }
        // runs over ledges and gaps: from the cell's edge down to the lower surface, fading as they go
        final int[] dx = {1, -1, 0, 0};
        final int[] dz = {0, 0, 1, -1};
        for (int i = 0; i < SIZE * SIZE; i++) {
            for (int d = 0; d < 4; d++) {
                float amt = runAmount[i * 4 + d];
                if (amt < 0.003F) continue;
                int cx = i % SIZE, cz = i / SIZE;
                float ex = ORIGIN + (cx + 0.5F + dx[d] * 0.5F) * CELL;
                float ez = ORIGIN + (cz + 0.5F + dz[d] * 0.5F) * CELL;
                float top = height[i] + 0.012F;
                float bottom = runBottom[i * 4 + d];
                float wa = a * Math.min(1F, 0.35F + amt * 12F);
                float half = (CELL / 2) * Math.min(1F, 0.4F + amt * 8F);
                float px = dx[d] == 0 ? half : 0, pz = dz[d] == 0 ? half : 0;
                // Pushed 0.004 outward so the run sits just clear of the ledge face.
                float ox = dx[d] * 0.004F, oz = dz[d] * 0.004F;
                put(r, g, b, wa, ex - px + ox, top, ez - pz + oz);
                put(r, g, b, wa, ex + px + ox, top, ez + pz + oz);
                put(r, g, b, wa * 0.25F, ex + px * 0.4F + ox, bottom, ez + pz * 0.4F + oz);
                put(r, g, b, wa * 0.25F, ex - px * 0.4F + ox, bottom, ez - pz * 0.4F + oz);
            }
        }
        // streaks down the wall the body lies against, lengthening as blood is given
        if (wall != null && given > total * 0.05F) {
            float k = Math.min(1F, given / total);
            float bottom = Mth.lerp(k, wallTop, wallBottom + 0.012F);
            float ax = wall.getStepX() == 0 ? 1F : 0F, az = wall.getStepZ() == 0 ? 1F : 0F;
            // Moves the streaks 0.006 away from the wall face, back towards the corpse.
            float ox = -wall.getStepX() * 0.006F, oz = -wall.getStepZ() * 0.006F;
            // Seeded with the key so the streak layout stays the same across rebuilds.
            Random rnd = new Random(key);
            float top = wallTop + 0.25F;
            quadV(r * 0.8F, g, b, a * 0.85F, wallX + ox, wallZ + oz, ax, az, -0.20F, 0.20F, wallTop - 0.15F, top, 0.7F);
            int runs = 3 + rnd.nextInt(3);
            for (int s = 0; s < runs; s++) {
                float at = (rnd.nextFloat() - 0.5F) * 0.34F;
                // The first streak is always full length and the widest.
                float len = s == 0 ? 1F : 0.25F + rnd.nextFloat() * 0.75F;
                float w = s == 0 ? 0.060F : 0.025F + rnd.nextFloat() * 0.025F;
                float bot = Mth.lerp(len, wallTop, bottom);
                float sx = wallX + ox + ax * at, sz = wallZ + oz + az * at;
                put(r * 0.8F, g, b, a * 0.9F, sx - ax * w, wallTop, sz - az * w);
                put(r * 0.8F, g, b, a * 0.9F, sx + ax * w, wallTop, sz + az * w);
                put(r * 0.8F, g, b, a * (s == 0 ? 0.75F : 0.35F), sx + ax * w * .45F, bot, sz + az * w * .45F);
                put(r * 0.8F, g, b, a * (s == 0 ? 0.75F : 0.35F), sx - ax * w * .45F, bot, sz - az * w * .45F);
            }
        }
    }

    private void quadV(float r, float g, float b, float a, float x, float z, float ax, float az, float lo, float hi, float y0, float y1, float fade) {
        put(r, g, b, a * fade, x + ax * lo, y0, z + az * lo);
        put(r, g, b, a * fade, x + ax * hi, y0, z + az * hi);
        // The top edge is 70% as wide and fades to 40% alpha.
        put(r, g, b, a * 0.4F, x + ax * hi * .7F, y1, z + az * hi * .7F);
        put(r, g, b, a * 0.4F, x + ax * lo * .7F, y1, z + az * lo * .7F);
    }

    private float corner(int vx, int vz, int self) {
        // corner value = average coverage of the cells touching it, so the puddle edge
        // is a smooth ramp pushing across the terrain as it grows (not a stair-step)
        float sum = 0;
        for (int ox = -1; ox <= 0; ox++) {
            for (int oz = -1; oz <= 0; oz++) {
                int cx2 = vx + ox, cz2 = vz + oz;
                int j = cx2 + cz2 * SIZE;
                // j is used only after the bounds check passes.
                boolean level = cx2 >= 0 && cz2 >= 0 && cx2 < SIZE && cz2 < SIZE
                        && !Float.isNaN(height[j]) && Math.abs(height[j] - height[self]) <= 0.05F;
                // cells off the grid, without ground or at another height count as half
                // of this cell's own cover
                sum += level ? cover(j) : cover(self) * 0.5F;
            }
        }
        // For example, a fully covered cell whose three other neighbours at this corner are dry at
        // the same height gives 1/4 = 0.25.
        return sum / 4F;
    }

    /** Coverage of a cell from its depth, 0 when dry up to 1. */
    private float cover(int j) {
        // Coverage is 0 at depth 0.0015 and 1 at 0.0075.
        return Mth.clamp((water[j] - 0.0015F) / 0.006F, 0F, 1F);
    }

    private void put(float r, float g, float b, float a, float x, float y, float z) {
        // Grows by doubling, starting at 256. A rebuild resets quadFloats but keeps the array.
        if (quadFloats + 7 > quads.length) quads = Arrays.copyOf(quads, Math.max(256, quads.length * 2));
        float[] q = quads;
        int k = quadFloats;
        q[k] = x;
        q[k + 1] = y;
        q[k + 2] = z;
        q[k + 3] = r;
        q[k + 4] = g;
        q[k + 5] = b;
        q[k + 6] = a;
        quadFloats = k + 7;
    }
}

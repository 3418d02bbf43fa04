package dev.jonas.remains;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Decides which deaths bleed and writes blood stains into the world: sprays
 * onto nearby walls and floors, drag trails along a path, and single drips.
 */
public final class Bleeding {

    private Bleeding() {}

    /** Whether this cause of death on this race leaves blood. */
    public static boolean bleeds(CauseOfDeath cause, Race race) {
        // Needs a BLOOD pool and a bleed above 0.3. STARVED (0.08) never bleeds and CRUSHED (0.55)
        // does. FROZEN fails despite a bleed of 1 because its pool is FROST.
        return cause.pool() == CauseOfDeath.Pool.BLOOD
                && race != Race.ASHEN && race != Race.VOIDBORN
                && cause.bleed() > 0.3f;
    }

    /**
     * Throws a few jets of blood from the wound along the direction of the hit,
     * staining the wall they hit or the floor where they end.
     */
    public static void spray(ServerLevel level, Vec3 wound, Vec3 facing,
                             float strength, CauseOfDeath cause, RandomSource rng) {
        // A zero facing gives no direction, so stop before it is normalized.
        if (facing.lengthSqr() < 1.0e-6) return; // no direction to spray in

        // One jet always; one more for a strong hit and one more for a cut.
        int jets = 1 + (strength > 0.1f ? 1 : 0)
                + (cause == CauseOfDeath.SLASHED || cause == CauseOfDeath.BEHEADED ? 1 : 0);

        // Jets start from the horizontal hit direction, spread sideways and tilted upwards.
        Vec3 horizontal = new Vec3(facing.x, 0.0, facing.z).normalize();
        // Jet count example: a SLASHED hit with strength 0.5 gives 1 + 1 + 1 = 3 jets. Each jet is
        // then kept with an 80% chance.
        for (int i = 0; i < jets; i++) {
            // Some jets leave no mark at all
            if (rng.nextFloat() > 0.80f) continue;
            // Each jet is offset up to ±0.35 sideways and 0.15 to 0.4 upwards, then renormalized
            // to unit length.
            Vec3 jet = horizontal.add((rng.nextDouble() - 0.5) * 0.7,
                    0.15 + rng.nextDouble() * 0.25,
                    (rng.nextDouble() - 0.5) * 0.7).normalize();
            // Reach is 1.2 to 2.6 blocks.
            double length = 1.2 + rng.nextDouble() * 1.4;

            // Fluid.ANY lets a liquid surface stop a jet as well as a colliding block.
            BlockHitResult hit = level.clip(new ClipContext(wound,
                    wound.add(jet.scale(length)), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.ANY, CollisionContext.empty()));
            // Only side faces take a wall stain. A hit on a top or bottom face goes to the floor
            // branch.
            if (hit.getType() == HitResult.Type.BLOCK
                    && hit.getDirection().getAxis().isHorizontal()) {
                // The stain goes in the block in front of the hit face, with FACING pointing out
                // of the wall, so its support is the hit block.
                BlockPos at = hit.getBlockPos().relative(hit.getDirection());
                wall(level, at, hit.getDirection(), BloodBlock.DRAG);
            } else {
                // No wall hit: stain the floor below where the jet hit or ran out
                Vec3 end = hit.getType() == HitResult.Type.BLOCK
                        ? hit.getLocation() : wound.add(jet.scale(length));
                // atan2(-x, z) turns the jet into a yaw: a jet along +z gives 0°, which fromYRot
                // maps to SOUTH.
                floor(level, BlockPos.containing(end.x, end.y, end.z),
                        Direction.fromYRot(Math.toDegrees(Math.atan2(-jet.x, jet.z))),
                        rng.nextBoolean() ? BloodBlock.SPLASH : BloodBlock.DROPS);
            }
        }
    }

    /**
     * Lays a drag trail along the given path, one stain per new block, facing
     * the direction of movement. Points that barely moved and blocks close to
     * {@code under} are skipped.
     */
    public static void drag(ServerLevel level, List<Vec3> path, BlockPos under) {
        // At least two points are needed to form one step.
        if (path.size() < 2) return;
        BlockPos last = null;
        for (int i = 1; i < path.size(); i++) {
            Vec3 from = path.get(i - 1);
            Vec3 to = path.get(i);
            Vec3 step = to.subtract(from);
            // 0.0004 is 0.02 squared, so horizontal steps under 0.02 blocks are skipped.
            if (step.horizontalDistanceSqr() < 0.0004) continue; // no ground covered
            // The 0.2 lift moves a point that sits slightly low back into its block, e.g. y 63.9
            // counts as block 64.
            BlockPos floor = BlockPos.containing(to.x, to.y + 0.2, to.z);
            // last only stops immediate repeats; a block revisited later is caught by floor()
            // finding its stain. A distance under 1.1 skips under and its six face neighbours but
            // not diagonals (√2).
            if (floor.equals(last) || floor.closerThan(under, 1.1)) continue;
            last = floor;
            floor(level, floor, Direction.fromYRot(Math.toDegrees(
                    Math.atan2(-step.x, step.z))), BloodBlock.DRAG);
        }
    }

    /** Drops a single stain at the feet, facing a random direction. */
    public static void drip(ServerLevel level, BlockPos feet, RandomSource rng) {
        floor(level, feet, Direction.from2DDataValue(rng.nextInt(4)), BloodBlock.DROPS);
    }

    // Searches up to three blocks down for an air block the stain can rest in.
    private static void floor(ServerLevel level, BlockPos at, Direction facing, int kind) {
        // Tries at and up to three blocks below it: four positions in all.
        for (int dy = 0; dy >= -3; dy--) {
            BlockPos pos = at.above(dy);
            var state = level.getBlockState(pos);
            if (!state.isAir()) {
                // Already stained here
                if (dy == 0 && state.getBlock() instanceof BloodBlock) return;
                // A replaceable block without fluid is passed over, and the search continues below
                // it.
                if (state.canBeReplaced() && state.getFluidState().isEmpty()) continue;
                return; // solid ground or fluid
            }
            var stain = RemainsBlocks.BLOOD.get().defaultBlockState()
                    .setValue(BloodBlock.FACING, facing)
                    .setValue(BloodBlock.KIND, kind);
            // Air without a sturdy floor beneath lets the search drop another block.
            if (stain.canSurvive(level, pos)) {
                level.setBlock(pos, stain, Block.UPDATE_ALL);
                return;
            }
        }
    }

    private static void wall(ServerLevel level, BlockPos at, Direction out, int kind) {
        // Only fills air and never replaces an existing block, including another stain.
        if (!level.getBlockState(at).isAir()) return;
        var stain = RemainsBlocks.BLOOD.get().defaultBlockState()
                .setValue(BloodBlock.WALL, true)
                .setValue(BloodBlock.FACING, out)
                .setValue(BloodBlock.KIND, kind);
        if (stain.canSurvive(level, at)) {
            level.setBlock(at, stain, Block.UPDATE_ALL);
        }
    }
}

package dev.jonas.remains;

import dev.jonas.remains.outfit.Outfit;
import dev.jonas.remains.outfit.Outfits;
import dev.jonas.remains.world.SceneLog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Places corpse blocks and dresses them: pose, name, outfit, loot and weathering of the carried
 * gear.
 */
public final class Corpses {
    /**
     * Chance that a dressed corpse is marked wealthy and gets the treasure pouch loot table.
     */
    public static final float WEALTHY_CHANCE = 0.05F;

    private Corpses() {}

    /**
     * Places a corpse on {@code pos} and dresses it. Returns false if a floor corpse finds no way
     * to lie, if the block could not be set, or if no corpse block entity ended up there.
     *
     * <p>A floor corpse may be turned away from {@code facing} when there is no room to lie that
     * way. {@code outfit} names the outfit to put on it (resolved through {@link
     * Outfits#get(ResourceLocation)}), or is null for a corpse without outfit items or loot.
     */
    public static boolean place(
            LevelAccessor level,
            BlockPos pos,
            Direction facing,
            CorpseStage stage,
            CauseOfDeath cause,
            Mount mount,
            RandomSource rnd,
            @Nullable ResourceLocation outfit) {
        // Only floor corpses need room to lie down. Other mounts keep the given facing and always
        // reach setBlock.
        if (mount == Mount.FLOOR) {
            Direction lies = lies(level, pos, facing, rnd);
            if (lies == null) return false;
            facing = lies;
        }
        // Only still water (Fluids.WATER) waterlogs the corpse. Flowing water has its own fluid
        // type, so it leaves WATERLOGGED false.
        BlockState state = RemainsBlocks.CORPSE
                .get()
                .defaultBlockState()
                .setValue(CorpseBlock.FACING, facing)
                .setValue(CorpseBlock.STAGE, stage)
                .setValue(CorpseBlock.CAUSE, cause)
                .setValue(CorpseBlock.MOUNT, mount)
                .setValue(CorpseBlock.WATERLOGGED, level.getFluidState(pos).getType() == Fluids.WATER);

        // This flag sends the change to clients without notifying neighbours. Dressing relies on
        // the block entity that setBlock creates here.
        if (!level.setBlock(pos, state, Block.UPDATE_CLIENTS)) return false;
        return dress(level, pos, rnd, outfit);
    }

    /**
     * The way to lie on a ground block, or null if none fits. Tries {@code prefer} first, then the
     * two side turns (in random order), then the opposite direction, and takes the first whose leg
     * block is replaceable, has ground below it, and differs in ground height from the head's
     * block by no more than 0.55.
     */
    @Nullable
    public static Direction lies(LevelAccessor level, BlockPos pos, Direction prefer, RandomSource rnd) {
        // The head needs solid ground under it. If the block below has no collision shape, no
        // direction can work.
        float here = top(level, pos.below());
        if (Float.isNaN(here)) return null;

        Direction[] order = {prefer, prefer.getClockWise(), prefer.getCounterClockWise(), prefer.getOpposite()};
        if (rnd.nextBoolean()) {
            // A little variety in which side the body turns first, so not
            // every corpse in a field lies the same way.
            Direction t = order[1];
            order[1] = order[2];
            order[2] = t;
        }
        for (Direction d : order) {
            // The head stays on pos and the legs go one block behind the facing. Lying north puts
            // the legs on the south neighbour.
            BlockPos legs = pos.relative(d.getOpposite());
            BlockState at = level.getBlockState(legs);
            if (!at.canBeReplaced()) continue;
            // The legs may only be in fluid if the head is in fluid too.
            if (!at.getFluidState().isEmpty() && level.getFluidState(pos).isEmpty()) continue;
            float there = top(level, legs.below());
            if (Float.isNaN(there)) continue;
            // Both heights are shape tops at the same y level. A full block (1.0) beside a slab
            // (0.5) passes. A full block beside a carpet (0.0625) fails.
            if (Math.abs(there - here) > 0.55F) continue; // at most a small step up or down
            return d;
        }
        return null;
    }

    /**
     * The top of the collision shape of the block at {@code at}, or NaN where it has none.
     */
    private static float top(LevelAccessor level, BlockPos at) {
        VoxelShape shape = level.getBlockState(at).getCollisionShape(level, at);
        if (shape.isEmpty()) return Float.NaN;
        // This can exceed 1, for example with fences. A tall block beside a full block then fails
        // the 0.55 step test.
        return (float) shape.max(Direction.Axis.Y);
    }

    /**
     * Places a floor corpse with an unknown cause of death.
     */
    public static boolean place(
            LevelAccessor level,
            BlockPos pos,
            Direction facing,
            CorpseStage stage,
            RandomSource rnd,
            @Nullable ResourceLocation outfit) {
        return place(level, pos, facing, stage, CauseOfDeath.UNKNOWN, Mount.FLOOR, rnd, outfit);
    }

    /**
     * Dresses the corpse already at {@code pos}: rolls its person, pose and name, puts on the
     * outfit and its loot, and weathers the carried gear. Returns false if there is no corpse
     * block entity at {@code pos}.
     */
    public static boolean dress(LevelAccessor level, BlockPos pos, RandomSource rnd, @Nullable ResourceLocation outfit) {
        if (!(level.getBlockEntity(pos) instanceof CorpseBlockEntity be)) return false;
        // Without an outfit the corpse still gets a person, pose and name.
        Outfit kit = outfit == null ? Outfit.EMPTY : Outfits.get(outfit);
        // An outfit that defines no person, or no outfit at all, falls back to a random human.
        Person who = kit.person(rnd).orElseGet(() -> Person.random(Race.HUMAN, rnd));
        // The look is rolled before the outfit so the name is drawn for the same person.
        roll(level.registryAccess(), be, rnd, who);
        if (outfit != null) {
            dress(be, kit, rnd, level.registryAccess());
            kit.loot().ifPresent(t -> be.setLoot(ResourceKey.create(Registries.LOOT_TABLE, t), rnd.nextLong()));
            // This is rolled only for outfitted corpses. It runs after the outfit's loot, so a
            // wealthy corpse always ends with the pouch table.
            if (rnd.nextFloat() < WEALTHY_CHANCE) {
                be.setWealthy(true);
                SceneLog.note(level, "rich", pos);
                // Replaces the outfit's loot table with the treasure pouch.
                be.setLoot(ResourceKey.create(Registries.LOOT_TABLE,
                                ResourceLocation.fromNamespaceAndPath("remains", "corpse/pouch_treasure")),
                        rnd.nextLong());
            }
        }
        // Weathering runs after dressing so freshly put-on gear is aged as well.
        weather(be, rnd);
        // Only a full Level has clients to sync to. Other accessors skip it, for example during
        // world generation.
        if (level instanceof net.minecraft.world.level.Level) be.sync();
        return true;
    }

    /**
     * Places and dresses a corpse like the other overloads, then replaces the rolled pose with
     * {@code pose}, keeping a fifth of the rolled skew.
     */
    public static boolean place(
            LevelAccessor level,
            BlockPos pos,
            Direction facing,
            CorpseStage stage,
            CauseOfDeath cause,
            Mount mount,
            RandomSource rnd,
            @Nullable ResourceLocation outfit,
            ResourceLocation pose) {
        if (!place(level, pos, facing, stage, cause, mount, rnd, outfit)) return false;
        if (level.getBlockEntity(pos) instanceof CorpseBlockEntity be) {
            // The person is kept and the skew shrinks. A rolled 25 becomes 5.
            be.look(pose, be.skew() * 0.2F, be.person());
            if (level instanceof net.minecraft.world.level.Level) be.sync();
        }
        return true;
    }

    /**
     * Rolls the corpse's look: a pose picked for its mount, a skew, and a name for {@code who}.
     * {@code access} may be null.
     */
    public static void roll(@Nullable RegistryAccess access, CorpseBlockEntity be, RandomSource rnd, Person who) {
        Mount mount = be.getBlockState().getValue(CorpseBlock.MOUNT);
        be.look(Poses.pick(access, Poses.of(mount), rnd), skew(mount, rnd), who);
        be.setName(Names.roll(who, rnd));
    }

    /**
     * Ages the carried gear to the corpse's stage: food rots or turns to bone meal, damageable
     * items lose durability. Fresh corpses and causes that keep their gear are left alone.
     */
    public static void weather(CorpseBlockEntity be, RandomSource rnd) {
        CorpseStage stage = be.getBlockState().getValue(CorpseBlock.STAGE);
        if (stage == CorpseStage.FRESH || be.getBlockState().getValue(CorpseBlock.CAUSE).keeps()) return;
        boolean bare = stage.bare();
        // Gear slots run 0..12, the same upper bound that dressing uses for pins.
        for (int slot = 0; slot < 13; slot++) {
            ItemStack st = be.gear(slot);
            if (st.isEmpty()) continue;
            // Rotten flesh is already spoiled. Golden apples are exempt and stay unchanged.
            if (st.has(DataComponents.FOOD) && !st.is(Items.ROTTEN_FLESH)
                    && !st.is(Items.GOLDEN_APPLE) && !st.is(Items.ENCHANTED_GOLDEN_APPLE)) {
                // Bare corpses leave at most some bone meal; otherwise food becomes rotten flesh
                // (only sometimes while bloated).
                if (bare) be.put(slot, rnd.nextInt(3) == 0 ? new ItemStack(Items.BONE_MEAL, 1 + rnd.nextInt(2)) : ItemStack.EMPTY);
                else if (stage != CorpseStage.BLOATED || rnd.nextBoolean()) {
                    // The stack shrinks to at most 3. Sixteen bread become 3 rotten flesh, and two
                    // bread become 2.
                    be.put(slot, new ItemStack(Items.ROTTEN_FLESH, Math.min(st.getCount(), 3)));
                }
            } else if (st.isDamageableItem()) {
                // Durability loss, never breaking the item outright.
                float more = bare ? 0.18F + rnd.nextFloat() * 0.20F : 0.05F + rnd.nextFloat() * 0.10F;
                // Damage is capped at max - 1, so at least one point of durability always remains.
                st.setDamageValue(Math.min(st.getMaxDamage() - 1, st.getDamageValue() + (int) (st.getMaxDamage() * more)));
            }
        }
    }

    /**
     * The lie's angle off its facing: -9..9 for a wall corpse, -30..30 otherwise.
     */
    public static float skew(Mount mount, RandomSource rnd) {
        // nextInt(19) gives 0..18, shifted to -9..9. nextInt(61) gives 0..60, shifted to -30..30.
        return mount == Mount.WALL ? rnd.nextInt(19) - 9 : rnd.nextInt(61) - 30;
    }

    /**
     * Puts {@code outfit} on {@code be}: entries with a slot index go into that slot, pocket
     * entries fill free slots from 6 up to 10, pin entries free slots from 10 up to 13.
     */
    public static void dress(CorpseBlockEntity be, Outfit outfit, RandomSource rnd) {
        dress(be, outfit, rnd, null);
    }

    public static void dress(CorpseBlockEntity be, Outfit outfit, RandomSource rnd, @Nullable RegistryAccess access) {
        int pocket = 6;
        int pin = 10;
        for (Outfit.Entry entry : outfit.entries()) {
            int slot = entry.index();
            // Entries with a fixed slot skip the chance roll here. An empty roll leaves that slot
            // untouched.
            if (slot >= 0) {
                ItemStack st = entry.roll(rnd, access);
                if (!st.isEmpty()) be.put(slot, st);
                continue;
            }
            if (rnd.nextFloat() >= entry.chance()) continue;
            // Pins and pockets each continue from where the previous entry of their kind stopped.
            boolean isPin = slot == -2;
            int end = isPin ? 13 : 10;
            // The count is inclusive. min 1 and max 3 give 1 + nextInt(3), that is 1..3. When min
            // >= max, the count is just min.
            int count = entry.min() >= entry.max() ? entry.min() : entry.min() + rnd.nextInt(entry.max() - entry.min() + 1);
            for (int k = 0; k < count; k++) {
                int at = isPin ? pin : pocket;
                // Skip occupied slots; stop when the range is full. Pockets run from 6 and pins
                // from 10, so the two ranges cannot meet.
                while (at < end && !be.gear(at).isEmpty()) at++;
                // This ends only the current entry. Later entries still try and stop the same way.
                if (at >= end) break;
                ItemStack st = entry.single().roll(rnd, access);
                // An empty roll uses up one of the count but does not move the cursor.
                if (!st.isEmpty()) {
                    be.put(at, st);
                    if (isPin) pin = at + 1;
                    else pocket = at + 1;
                }
            }
        }
    }
}

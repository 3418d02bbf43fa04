package dev.jonas.remains.world;

import dev.jonas.remains.CorpseBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BellAttachType;
import net.minecraft.world.level.block.state.properties.Half;

/**
 * Field-scene dressing: worn swords on a battlefield, elven arrows in the dead, an
 * untouched crate, a burnt wagon, a path, a cellar and a ruined church.
 */
final class StoryDetails {

    private StoryDetails() {}

    /** An arrow named as an elven arrow through its translation key. */
    static ItemStack elvenArrow() {
        ItemStack st = new ItemStack(Items.ARROW);
        // The item is still a plain arrow; only its displayed name comes from the translation key.
        st.set(DataComponents.ITEM_NAME, Component.translatable("item.remains.elven_arrow"));
        return st;
    }

    /** Puts the arrow into the first empty one of the corpse's slots 10 to 12. */
    static void arrowIn(WorldGenLevel level, BlockPos body, ItemStack arrow) {
        // If there is no corpse block entity at body, nothing happens.
        if (!(level.getBlockEntity(body) instanceof CorpseBlockEntity be)) return;
        // A corpse holds at most three arrows; with slots 10 to 12 all full, the arrow is dropped.
        for (int i = 10; i < 13; i++)
            if (be.gear(i).isEmpty()) { be.put(i, arrow); return; }
    }

    /** Positions of every corpse within r horizontally and dy vertically of a centre. */
    static List<BlockPos> bodies(WorldGenLevel level, BlockPos c, int r, int dy) {
        List<BlockPos> out = new ArrayList<>();
        // The box is (2r+1) x (2dy+1) x (2r+1), so r 6 and dy 2 means 845 lookups. betweenClosed
        // reuses one mutable position, hence immutable().
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -dy, -r), c.offset(r, dy, r))) {
            BlockEntity be = level.getBlockEntity(p);
            if (be instanceof CorpseBlockEntity) out.add(p.immutable());
        }
        return out;
    }

    /**
     * Wears down most of the swords held by the corpses near c to nearly broken,
     * and puts an elven arrow into about one in five of them.
     */
    static void battlefield(WorldGenLevel level, RandomSource rnd, BlockPos c, int r) {
        for (BlockPos p : bodies(level, c, r, 4)) {
            if (!(level.getBlockEntity(p) instanceof CorpseBlockEntity be)) continue;
            // two in three held swords are left with little durability
            ItemStack hand = be.gear(0);
            // nextInt(3) > 0 holds two times in three.
            if (hand.getItem() instanceof SwordItem && hand.isDamageableItem() && rnd.nextInt(3) > 0) {
                ItemStack worn = hand.copy();
                // Leaves 1 to max/12 durability: with a maximum of 250 the damage is 229 to 249.
                // Math.max keeps the nextInt bound at least 1 for items with a maximum under 12.
                worn.setDamageValue(worn.getMaxDamage() - 1 - rnd.nextInt(Math.max(1, worn.getMaxDamage() / 12)));
                be.put(0, worn);
            }
            // ~1 in 5: an elven arrow
            if (rnd.nextInt(5) == 0) StoryDetails.arrowIn(level, p, StoryDetails.elvenArrow());
        }
    }

    /** Elven arrows in up to three of the bodies near c. */
    static void elfHunterWasHere(WorldGenLevel level, RandomSource rnd, BlockPos c) {
        int n = 0;
        for (BlockPos p : bodies(level, c, 6, 2)) {
            // Each body is skipped one time in three, and the loop runs to the end, so bodies
            // found earlier in the scan are the likelier ones to get arrows.
            if (n >= 3 || rnd.nextInt(3) == 0) continue;
            arrowIn(level, p, elvenArrow());
            n++;
        }
    }

    /** A chest with three named cleavers and some wheat, placed only where g is clear. */
    static void untouchedCrate(WorldGenLevel level, RandomSource rnd, BlockPos g, Direction facing) {
        if (!Scenes.clear(level, g)) return;
        Scenes.put(level, g, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing));
        // Items go in only if the placed block has a container.
        if (!(level.getBlockEntity(g) instanceof Container box)) return;
        // Cleavers fill slots 11, 12 and 13; slot then ends at 14, so the 4 to 8 wheat go in slot
        // 18.
        int slot = 11;
        for (int k = 0; k < 3; k++)
            box.setItem(slot++, Villages.named(Items.IRON_AXE, "item.remains.orcish_cleaver", "lore.remains.gull_mark"));
        box.setItem(slot + 4, new ItemStack(Items.WHEAT, 4 + rnd.nextInt(5)));
    }

    /** A burnt-out wagon: a charred bed, one wheel and a cold campfire at one end. */
    static void burntWagon(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction along) {
        Direction across = along.getClockWise();
        // Six bed columns, 3 along by 2 across; each is a gap one time in five, otherwise coal,
        // log or slab with equal odds.
        for (int i = -1; i <= 1; i++)            // the bed: charred timbers
            for (int j = 0; j <= 1; j++) {
                BlockPos col = c.relative(along, i).relative(across, j);
                BlockPos g = Scenes.surface(level, col.getX(), col.getZ());
                // Columns whose surface is more than one block above or below c are skipped.
                if (g == null || !Scenes.clear(level, g) || Math.abs(g.getY() - c.getY()) > 1) continue;
                int r = rnd.nextInt(5);
                if (r == 0) continue;  // gap
                Scenes.put(level, g, (r == 1 ? Blocks.COAL_BLOCK
                        : r == 2 ? Blocks.STRIPPED_DARK_OAK_LOG : Blocks.DARK_OAK_SLAB).defaultBlockState());
                // The log is set again, lying along the wagon's length.
                if (r == 2) Scenes.put(level, g, Plan.log(Blocks.STRIPPED_DARK_OAK_LOG, along.getAxis()));
            }
        // the wheel: a trapdoor at the side
        BlockPos wheel = Scenes.surface(level, c.relative(across, -1).getX(), c.relative(across, -1).getZ());
        if (wheel != null && Scenes.clear(level, wheel))
            Scenes.put(level, wheel, Plan.shutter(Blocks.DARK_OAK_TRAPDOOR, across.getOpposite()));
        // the fire, out at one end — cold now
        BlockPos ash = Scenes.surface(level, c.relative(along, 2).getX(), c.relative(along, 2).getZ());
        if (ash != null && Scenes.clear(level, ash))
            Scenes.put(level, ash, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, false));
    }

    /** A worn path along c and an upturned stair as a stool beside c. */
    static void gallowsRoad(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction along) {
        Direction across = along.getClockWise();
        // a path two to three blocks to the side, over grass and dirt
        for (int i = -9; i <= 9; i++)
            for (int j = 2; j <= 3; j++) {
                BlockPos col = c.relative(along, i).relative(across, j);
                BlockPos g = Scenes.surface(level, col.getX(), col.getZ());
                if (g == null) continue;
                BlockState top = level.getBlockState(g.below());
                if ((top.is(Blocks.GRASS_BLOCK) || top.is(Blocks.DIRT)) && rnd.nextInt(6) > 0)
                    Scenes.put(level, g.below(), Blocks.DIRT_PATH.defaultBlockState());
            }
        // the stool, diagonal to c
        BlockPos stool = c.relative(along, rnd.nextBoolean() ? 1 : -1).relative(across, rnd.nextBoolean() ? 1 : -1);
        if (Scenes.clear(level, stool) && !level.getBlockState(stool.below()).canBeReplaced())
            Scenes.put(level, stool, Blocks.SPRUCE_STAIRS.defaultBlockState()
                    .setValue(StairBlock.FACING, Direction.from2DDataValue(rnd.nextInt(4))).setValue(StairBlock.HALF, Half.TOP));
    }

    /** A cobblestone cellar under floorMid, reached by trapdoor and ladder, with a bed, a candle, a barrel and a tally sign. */
    static void cellar(WorldGenLevel level, RandomSource rnd, BlockPos floorMid, Direction door) {
        Plan p = new Plan(level, rnd, floorMid, door);
        // cobblestone walls and floor around a hollow room
        for (int i = -2; i <= 2; i++)
            for (int j = -2; j <= 2; j++)
                for (int h = -4; h <= -2; h++) {
                    // The rim columns and the h = -4 floor are stone, leaving a 3x3 hollow two
                    // blocks high at h -3 and -2.
                    boolean wall = Math.abs(i) == 2 || Math.abs(j) == 2 || h == -4;
                    p.set(i, h, j, wall ? (rnd.nextInt(4) == 0 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE).defaultBlockState()
                            : Blocks.AIR.defaultBlockState());
                }
        // the trapdoor in the floor and the ladder down
        p.set(-1, -1, 0, Blocks.SPRUCE_TRAPDOOR.defaultBlockState().setValue(TrapDoorBlock.FACING, door).setValue(TrapDoorBlock.HALF, Half.TOP));
        // The ladder column at (-1, 0) lies inside the hollow, right under the trapdoor.
        for (int h = -3; h <= -2; h++)
            p.set(-1, h, 0, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, door));
        // a bed and one unlit candle
        p.bed(1, -3, -1, p.back(), Blocks.WHITE_BED);
        p.set(1, -3, 1, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, false).setValue(CandleBlock.CANDLES, 1));
        // a barrel and the tally sign
        p.set(-1, -3, 1, Plan.facing(Blocks.BARREL, Direction.UP));
        BlockPos sign = p.at(0, -2, -1);
        Scenes.sign(level, sign, p.right, Blocks.SPRUCE_WALL_SIGN.defaultBlockState(),
                Component.literal("..."), Component.literal("997, 998,"), Component.literal("999,"), Component.literal("1000."));
    }

    /** A ruined stone church: crumbling walls, scattered pews, an altar with candles and a bell. */
    static void church(WorldGenLevel level, RandomSource rnd, BlockPos g, Direction front) {
        Plan p = new Plan(level, rnd, g, front);
        // the footprint, nine by seven, walls crumbling higher up
        for (int i = -4; i <= 4; i++)
            for (int j = -3; j <= 3; j++) {
                // The footprint is 9 by 7, with walls on i = ±4 and j = ±3. Each floor block is
                // cracked one time in three.
                boolean wall = Math.abs(i) == 4 || Math.abs(j) == 3;
                p.set(i, -1, j, (rnd.nextInt(3) == 0 ? Blocks.CRACKED_STONE_BRICKS : Blocks.STONE_BRICKS).defaultBlockState());
                Scenes.footing(level, p.at(i, -1, j), Blocks.COBBLESTONE.defaultBlockState(), 3);
                for (int h = 0; h <= 4; h++) {
                    // Inside the walls, everything from h 0 to 4 is cleared to air.
                    if (!wall) { if (!p.get(i, h, j).isAir()) p.set(i, h, j, Blocks.AIR); continue; }
                    // The door is a 3-wide, 3-high opening in the i = 4 wall.
                    if (i == 4 && Math.abs(j) <= 1 && h < 3) { p.set(i, h, j, Blocks.AIR); continue; } // the door
                    // The chance of a gap is h * 0.2: none at the base, 20% at h 1 and 80% at h 4.
                    if (rnd.nextFloat() < h * 0.2f) continue;                                          // gaps, worse high
                    // Cracked bricks appear only above h 1, one time in three; otherwise a block
                    // is mossy one time in four.
                    p.set(i, h, j, (h > 1 && rnd.nextInt(3) == 0 ? Blocks.CRACKED_STONE_BRICKS : rnd.nextInt(4) == 0 ? Blocks.MOSSY_STONE_BRICKS : Blocks.STONE_BRICKS).defaultBlockState());
                }
            }
        // pews: stairs with gaps in the nave
        for (int i = -1; i <= 2; i++)
            for (int j = -2; j <= 2; j++)
                if (j != 0 && rnd.nextInt(4) != 0)
                    p.set(i, 0, j, Plan.stair(Blocks.DARK_OAK_STAIRS, rnd.nextInt(6) == 0 ? p.right : p.front, false));
        // the altar and two unlit candles
        p.set(-3, 0, 0, Blocks.POLISHED_ANDESITE);
        p.set(-3, 1, 0, Blocks.CANDLE.defaultBlockState().setValue(CandleBlock.LIT, false).setValue(CandleBlock.CANDLES, 2));
        // the bell on the floor
        p.set(2, 0, 0, Blocks.BELL.defaultBlockState().setValue(BellBlock.FACING, p.right).setValue(BellBlock.ATTACHMENT, BellAttachType.FLOOR));
        // scattered detritus on the floor
        for (int k = 0; k < 5; k++) p.loose(1 + rnd.nextInt(3), 0, rnd.nextInt(5) - 2, Blocks.COBBLESTONE.defaultBlockState());
        for (int k = 0; k < 5; k++) p.loose(rnd.nextInt(7) - 3, 0, rnd.nextInt(5) - 2, Blocks.LIGHT_GRAY_CARPET.defaultBlockState());
    }
}

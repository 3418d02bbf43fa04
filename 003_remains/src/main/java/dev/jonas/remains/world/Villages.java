/*
 * Builds small settlements during world generation: a farm hamlet, an orc war camp, an elf camp, a
 * herders' camp and a trading post, each with buildings, props, loot containers and spawned
 * animals. Every settlement builder first calls Scenes.grade around its centre c, then creates a
 * Plan at c facing d and places blocks by local offsets through it. Sub-structures such as
 * cottages, pens, yurts and the wagon get their own Plan at an offset, usually turned, so one
 * routine serves any placement. Tents, fire pits, watchtowers, pens, lamps, flowers and animals
 * are shared among the camps. All randomness is drawn in call order from the one RandomSource, so
 * changing the order of calls changes the layout a seed produces.
 */
package dev.jonas.remains.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * Settlement builders: a farm hamlet, camps of orcs, elves and herders,
 * and a trading post, with their furnishings, pens and animals.
 */
final class Villages {

    /**
     * Holds only static builders, so it is never instantiated.
     */
    private Villages() {}

    /**
     * Loot table ids that Scenes.container fills containers from: the human one goes into cottage
     * chests, the orc one into war-camp barrels and yurt chests, the elf one into the elf camp's
     * barrel.
     */
    private static final ResourceLocation CAMP_HUMAN =
            ResourceLocation.fromNamespaceAndPath("remains", "chests/camp_human");
    private static final ResourceLocation CAMP_ORC =
            ResourceLocation.fromNamespaceAndPath("remains", "chests/camp_orc");
    private static final ResourceLocation CAMP_ELF =
            ResourceLocation.fromNamespaceAndPath("remains", "chests/camp_elf");

    /**
     * Builds a one-item stack whose name is a translation key rather than literal text, so the
     * client resolves it in the player's language; a null lore sets no LORE component, otherwise
     * the lore is one translated line.
     */
    static ItemStack named(Item item, String name, String lore) {
        ItemStack st = new ItemStack(item);
        st.set(DataComponents.ITEM_NAME, Component.translatable(name));
        if (lore != null) st.set(DataComponents.LORE, new ItemLore(List.of(Component.translatable(lore))));
        return st;
    }

    /**
     * Calls Scenes.grade around c before anything is placed, then builds in the plan's frame: a
     * well at the origin, two or three cottages, a crop field, a pen, paths from every cottage
     * door to a spot beside the well, and scattered props.
     */
    static void farmHamlet(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction d) {
        Scenes.grade(level, c, 14, 6);
        Plan p = new Plan(level, rnd, c, d);

        well(p);
        List<BlockPos> doors = new ArrayList<>();
        Block[] roofs = {Blocks.SPRUCE_STAIRS, Blocks.DARK_OAK_STAIRS, Blocks.SPRUCE_STAIRS};
        // Each cottage gets its own Plan at an offset, turned so its front, where the door is,
        // points another way; cottage returns the block just outside its door, collected here for
        // the paths.
        doors.add(cottage(new Plan(level, rnd, p.at(9, 0, -6), d.getOpposite()), 2, 3,
                p.pick(roofs), true));
        doors.add(cottage(new Plan(level, rnd, p.at(9, 0, 7), d.getOpposite()), 3, 2,
                p.pick(roofs), false));
        // nextInt(3) > 0 holds for 1 and 2, so the third cottage appears two times in three.
        if (rnd.nextInt(3) > 0)
            doors.add(cottage(new Plan(level, rnd, p.at(-1, 0, -11), d.getClockWise()), 2, 2,
                    p.pick(roofs), rnd.nextBoolean()));

        field(new Plan(level, rnd, p.at(-8, 0, -4), d));
        // The pen's animal is picked here on a coin flip: sheep or cow.
        pen(new Plan(level, rnd, p.at(-7, 0, 8), d.getClockWise()),
                Blocks.OAK_FENCE, Blocks.OAK_FENCE_GATE, 2,
                rnd.nextBoolean() ? EntityType.SHEEP : EntityType.COW);

        // Paths are laid after all buildings, from each returned doorstep to (2, 0, 0), just
        // outside the well's rim at i = 1.
        for (BlockPos door : doors) Scenes.path(level, rnd, door, p.at(2, 0, 0));
        Scenes.path(level, rnd, p.at(-3, 0, 0), p.at(-4, 0, 3));

        // The notice board needs two clear cells: the fence post at ground level and the sign on
        // top of it, facing d.
        BlockPos board = p.at(2, 0, 3);
        if (Scenes.clear(level, board) && Scenes.clear(level, board.above())) {
            Scenes.put(level, board, Blocks.SPRUCE_FENCE.defaultBlockState());
            Scenes.sign(level, board.above(), d, Blocks.SPRUCE_SIGN.defaultBlockState(),
                    Component.translatable("sign.remains.hamlet.1"),
                    Component.translatable("sign.remains.hamlet.2"),
                    Component.translatable("sign.remains.hamlet.3"),
                    Component.translatable("sign.remains.hamlet.4"));
        }

        lamp(p, 3, -3, Blocks.SPRUCE_FENCE);
        lamp(p, -2, 5, Blocks.SPRUCE_FENCE);
        BlockPos flag = p.at(3, 0, -5);
        // A banner's 16-step rotation is the 2D data value of the reversed direction times four;
        // values 0 to 3 become 0, 4, 8 or 12, the four axis-aligned rotations.
        if (Scenes.clear(level, flag) && Scenes.clear(level, flag.above()))
            Banners.stand(level, flag, Banners.Faction.BARROW, d.getOpposite().get2DDataValue() * 4);

        flowers(p, 16, 11);
        // Chickens roam free around c rather than in a pen: up to three tries within 6 blocks.
        animals(level, rnd, c, 6, EntityType.CHICKEN, 3);
        // The beehive goes on top of the post only when loose reports that the post was placed, so
        // a rejected post also skips the hive.
        if (p.loose(-2, 0, -8, Blocks.SPRUCE_FENCE.defaultBlockState()))
            p.set(-2, 1, -8, Plan.facing(Blocks.BEEHIVE, d));

        woodpile(p, 4, 9);
    }

    /**
     * A 3 by 3 shaft four blocks deep with water in its middle column, a rim at ground level, and
     * a small roofed winch of two fence posts, a log beam across them and a chain hanging into the
     * shaft.
     */
    private static void well(Plan p) {
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
            boolean mid = i == 0 && j == 0;
            // h runs from -4 to -1; the middle column gets water from -3 to -1 over a stone floor
            // at -4, while the eight outer columns are stone with one chance in three of moss.
            for (int h = -4; h <= -1; h++)
                p.set(i, h, j, mid && h >= -3 ? Blocks.WATER.defaultBlockState()
                        : (p.rnd.nextInt(3) == 0 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE).defaultBlockState());
            // At ground level the four corners, where |i| + |j| = 2 (e.g. i = 1, j = -1), are
            // stone bricks and the four edge midpoints are cobblestone, mossy one time in three;
            // the middle cell is opened next.
            if (!mid) p.set(i, 0, j, (Math.abs(i) + Math.abs(j) == 2 ? Blocks.STONE_BRICKS
                    : p.rnd.nextInt(3) == 0 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE).defaultBlockState());
        }
        // Opens the shaft mouth so the water below is reachable.
        p.set(0, 0, 0, Blocks.AIR);
        for (int j = -1; j <= 1; j += 2) { p.set(0, 1, j, Blocks.SPRUCE_FENCE); p.set(0, 2, j, Blocks.SPRUCE_FENCE); }
        // The beam runs along j, the plan's right axis, across the posts at j = -1 and j = 1.
        p.set(0, 3, -1, Plan.log(Blocks.STRIPPED_SPRUCE_LOG, p.right.getAxis()));
        p.set(0, 3, 0, Plan.log(Blocks.STRIPPED_SPRUCE_LOG, p.right.getAxis()));
        p.set(0, 3, 1, Plan.log(Blocks.STRIPPED_SPRUCE_LOG, p.right.getAxis()));
        // Two chain links hang from the beam's middle down toward the open shaft.
        p.set(0, 2, 0, Blocks.CHAIN);
        p.set(0, 1, 0, Blocks.CHAIN);
        // A tiny roof: stairs at i = 1 facing back and at i = -1 facing front lean on each other,
        // capped by a slab row at h = 4.
        for (int j = -1; j <= 1; j++) {
            p.set(1, 3, j, Plan.stair(Blocks.SPRUCE_STAIRS, p.back(), false));
            p.set(-1, 3, j, Plan.stair(Blocks.SPRUCE_STAIRS, p.front, false));
            p.set(0, 4, j, Blocks.SPRUCE_SLAB);
        }
    }

    /* ---- the cottage ---- */

    static BlockPos cottage(Plan p, int hi, int hj, Block roof, boolean whitewash) {
        // Builds a timber-framed cottage centred on the plan origin, 2 * hi + 1 blocks along the
        // front axis and 2 * hj + 1 along the right axis, and returns the doorstep (hi + 1, 0, 0).
        // i grows toward p.front (the door at i = hi faces front) and j toward p.right (the window
        // at j = hj faces right). The ridge slab and plank follow the roof stair's wood: dark oak
        // stairs pair with dark oak, anything else with spruce.
        Block slab = roof == Blocks.DARK_OAK_STAIRS ? Blocks.DARK_OAK_SLAB : Blocks.SPRUCE_SLAB;
        Block roofPlank = roof == Blocks.DARK_OAK_STAIRS ? Blocks.DARK_OAK_PLANKS : Blocks.SPRUCE_PLANKS;
        // Whitewashed cottages get white terracotta between the timbers; otherwise a coin flip
        // picks oak or spruce planks.
        BlockState infill = whitewash ? Blocks.WHITE_TERRACOTTA.defaultBlockState()
                : (p.rnd.nextBoolean() ? Blocks.OAK_PLANKS : Blocks.SPRUCE_PLANKS).defaultBlockState();

        // First pass: floor at h = -1 with a cobblestone rim, footing down to four blocks under
        // it, and the whole volume cleared up to 3 + hj, the height of the ridge slab, so no
        // terrain is left inside.
        for (int i = -hi; i <= hi; i++) for (int j = -hj; j <= hj; j++) {
            boolean edge = Math.abs(i) == hi || Math.abs(j) == hj;
            p.set(i, -1, j, edge ? Blocks.COBBLESTONE : Blocks.SPRUCE_PLANKS);
            Scenes.footing(p.level, p.at(i, -1, j), Blocks.COBBLESTONE.defaultBlockState(), 4);
            for (int h = 0; h <= 3 + hj; h++) p.set(i, h, j, Blocks.AIR);
        }
        // Second pass builds only the walls: corners get three-high stripped log posts, other wall
        // cells a cobblestone sill, an infill row and a stripped log plate at h = 2 lying along
        // the wall.
        for (int i = -hi; i <= hi; i++) for (int j = -hj; j <= hj; j++) {
            boolean iEdge = Math.abs(i) == hi;
            boolean jEdge = Math.abs(j) == hj;
            if (!iEdge && !jEdge) continue;
            if (iEdge && jEdge) {
                for (int h = 0; h <= 2; h++) p.set(i, h, j, Blocks.STRIPPED_SPRUCE_LOG);
            } else {
                // On a wall at |i| = hi the wall runs along j, the right axis; on |j| = hj it runs
                // along the front axis.
                Direction.Axis along = iEdge ? p.right.getAxis() : p.front.getAxis();
                p.set(i, 0, j, p.rnd.nextInt(6) == 0 ? Blocks.MOSSY_COBBLESTONE : Blocks.COBBLESTONE);
                p.set(i, 1, j, infill);
                p.set(i, 2, j, Plan.log(Blocks.STRIPPED_SPRUCE_LOG, along));
            }
        }
        // windows
        for (int s = -1; s <= 1; s += 2) window(p, 0, s * hj, s > 0 ? p.right : p.left(), false);
        // The side windows from the loop above sit mid-wall at j = ±hj; this one is centred in the
        // back wall, and a cottage with hj of at least 3 also gets two front windows at j = ±2
        // flanking the door.
        window(p, -hi, 0, p.back(), true);
        if (hj >= 3) { window(p, hi, 2, p.front, true); window(p, hi, -2, p.front, true); }
        // The door sits in the front wall at j = 0; the torch goes beside it at j = 1, outside the
        // wall, only if the wall block there is solid.
        p.door(hi, 0, 0, p.front, Blocks.SPRUCE_DOOR);
        if (p.get(hi, 1, 1).isSolid())
            p.set(hi + 1, 1, 1, Blocks.WALL_TORCH.defaultBlockState()
                    .setValue(WallTorchBlock.FACING, p.front));

        // gable roof
        int top = 3 + hj;
        // The gable's ridge runs along i at j = 0 and the roof reaches one block past the walls on
        // every side. Height falls one per step from the ridge, h = 2 + (hj + 1 - |j|): for hj = 2
        // the ridge slab is at 5 over a plank at 4, |j| = 1 gets stairs at 4, |j| = 2 at 3 and the
        // eave at |j| = 3 at 2.
        for (int i = -hi - 1; i <= hi + 1; i++) for (int j = -hj - 1; j <= hj + 1; j++) {
            int k = Math.abs(j);
            int h = 2 + (hj + 1 - k);
            if (j == 0) { p.set(i, h - 1, j, roofPlank); p.set(i, h, j, slab); }
            else p.set(i, h, j, Plan.stair(roof, j < 0 ? p.right : p.left(), false));
            // On the two overhanging ends (|i| = hi + 1) an upside-down stair under each sloped
            // stair closes the underside; the eave row |j| = hj + 1 gets none.
            if (Math.abs(i) == hi + 1 && k > 0 && k <= hj)
                p.set(i, h - 1, j, Plan.stair(roof, j < 0 ? p.left() : p.right, true));
            // The gable triangles in the front and back walls are filled with infill from h = 3 up
            // to just under the roof, replacing the ridge plank there; for hj = 2 at j = 0 that
            // fills 3 and 4.
            if (Math.abs(i) == hi && k < hj)
                for (int g = 3; g < h; g++) p.set(i, g, j, infill);
        }
        // The front gable gets a small window at h = 4 over the door; set after the infill, it
        // replaces the infill block there.
        if (hj >= 2) p.set(hi, 4, 0, Blocks.GLASS_PANE);

        // the rafters and the lantern that hangs from them
        for (int j = -hj + 1; j <= hj - 1; j++)
            p.set(0, 3, j, Plan.log(Blocks.STRIPPED_SPRUCE_LOG, p.right.getAxis()));
        // Rafter logs cross the room at h = 3 along j, stopping one short of each side wall; the
        // lantern hangs under the middle one.
        p.set(0, 2, 0, Blocks.LANTERN.defaultBlockState()
                .setValue(LanternBlock.HANGING, true));

        // the smoker and its chimney
        int cj = hj - 1;
        // The smoker stands one row in from the back wall at j = hj - 1, and its chimney replaces
        // the back wall at i = -hi in the same row.
        p.set(-hi + 1, 0, cj, Plan.facing(Blocks.SMOKER, p.front));
        // The stack rises from the floor to top + 2, two above the ridge: cobblestone for the
        // first two blocks, bricks above.
        for (int h = 0; h <= top + 2; h++)
            p.set(-hi, h, cj, h == 0 || h == 1 ? Blocks.COBBLESTONE : Blocks.BRICKS);
        // A non-signal campfire one above the ridge inside the stack; for hj = 2, top = 5, so it
        // sits at 6 under the brick at 7.
        p.set(-hi, top + 1, cj, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.SIGNAL_FIRE, false));
        // Any horizontal neighbour of the campfire that is air or a roof stair becomes brick, so
        // the fire is walled in on every side instead of opening onto the roof slope.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos q = p.at(-hi, top + 1, cj).relative(side);
            if (p.level.getBlockState(q).isAir() || p.level.getBlockState(q).getBlock() instanceof StairBlock)
                Scenes.put(p.level, q, Blocks.BRICKS.defaultBlockState());
        }
        p.set(-hi + 1, 1, cj, Blocks.AIR);

        // the bed, the chest, the furnishings
        p.bed(-hi + 2, 0, -hj + 1, p.back(), p.pick(new Block[]{Blocks.RED_BED, Blocks.BROWN_BED, Blocks.LIGHT_GRAY_BED}));
        // The carpet goes at i = -hi + 3 when that is still inside the room, which holds for hi of
        // at least 2 (hi = 2 gives -1 against an inner limit of 1); otherwise it uses -hi + 2.
        p.set(-hi + 3 <= hi - 1 ? -hi + 3 : -hi + 2, 0, -hj + 1,
                p.rnd.nextBoolean() ? Blocks.RED_CARPET : Blocks.BROWN_CARPET);
        // Larger cottages get more beds: a second in the next row when hj is at least 3 and a
        // third at j = 0 when hi is at least 3, so the hamlet's 2 by 3 and 3 by 2 cottages have
        // two each and the 2 by 2 one has one.
        if (hj >= 3) p.bed(-hi + 2, 0, -hj + 2, p.back(), p.pick(new Block[]{Blocks.RED_BED, Blocks.BROWN_BED, Blocks.YELLOW_BED}));
        if (hi >= 3) p.bed(-hi + 2, 0, 0, p.back(), Blocks.BROWN_BED);
        // The chest in the front corner on the left side is filled from the human camp loot table
        // and faces right.
        Scenes.container(p.level, p.rnd, p.at(hi - 1, 0, -hj + 1),
                Plan.facing(Blocks.CHEST, p.right).setValue(ChestBlock.FACING, p.right), CAMP_HUMAN);
        // The table and its stair chair sit in the front row on the other side, at j = hj - 1.
        int tj = hj - 1;
        // a small table
        p.set(hi - 1, 0, tj, Blocks.SPRUCE_FENCE);
        // A pressure plate on a fence post serves as the table top; the chair's condition hi - 2 >
        // -hi + 1 means 2 * hi > 3, which holds for every hi of 2 or more (hi = 2 gives 0 > -1).
        p.set(hi - 1, 1, tj, Blocks.SPRUCE_PRESSURE_PLATE);
        // a stair as a chair at the table
        if (hi >= 2 && hi - 2 > -hi + 1)
            p.set(hi - 2, 0, tj, Plan.stair(Blocks.SPRUCE_STAIRS, p.back(), false));
        // one workstation for the household's trade
        Block[] trade = {Blocks.LOOM, Blocks.COMPOSTER, Blocks.BARREL,
                Blocks.CAULDRON, Blocks.FLETCHING_TABLE, Blocks.BOOKSHELF};
        // Cottages with hi of at least 3 put the workstation by the left wall at (0, -hj + 1);
        // narrower ones put it at the back wall's middle, (-hi + 1, 0).
        if (hi >= 3) p.set(0, 0, -hj + 1, p.pick(trade));
        else p.set(-hi + 1, 0, 0, p.pick(trade));
        // The returned spot is the doorstep outside the front wall, which farmHamlet uses as a
        // path end.
        return p.at(hi + 1, 0, 0);
    }

    /**
     * Places a pane at h = 1 in wall cell (i, j), then a trapdoor shutter on each side of it one
     * block out toward out. along is the wall's own direction: p.right for front and back walls
     * (across = true), p.front for side walls. Shutters and the sill only go into cells
     * Scenes.clear accepts.
     */
    private static void window(Plan p, int i, int j, Direction out, boolean across) {
        p.set(i, 1, j, Blocks.GLASS_PANE);
        Direction along = across ? p.right : p.front;
        for (int s = -1; s <= 1; s += 2) {
            BlockPos w = p.at(i, 1, j).relative(out).relative(along, s);
            if (Scenes.clear(p.level, w)) Scenes.put(p.level, w,
                    Plan.shutter(Blocks.SPRUCE_TRAPDOOR, out));
        }
        // some windows get a trapdoor sill below
        BlockPos box = p.at(i, 0, j).relative(out);
        // One window in three also gets a top-half trapdoor at h = 0 under it, facing out, as a
        // sill.
        if (p.rnd.nextInt(3) == 0 && Scenes.clear(p.level, box))
            Scenes.put(p.level, box, Blocks.SPRUCE_TRAPDOOR.defaultBlockState()
                    .setValue(BlockStateProperties.HALF, Half.TOP)
                    .setValue(BlockStateProperties.HORIZONTAL_FACING, out));
    }

    /**
     * A 9 by 9 plot centred on the plan: an oak log border at h = -1, a water channel down the
     * middle row i = 0 over dirt, and moist farmland with crops in the rest. The two layers above
     * ground are cleared first so crops and border are not buried.
     */
    private static void field(Plan p) {
        Block[] crops = {Blocks.WHEAT, Blocks.WHEAT, Blocks.CARROTS, Blocks.POTATOES, Blocks.BEETROOTS};
        for (int i = -4; i <= 4; i++) for (int j = -4; j <= 4; j++) {
            boolean edge = Math.abs(i) == 4 || Math.abs(j) == 4;
            p.set(i, 1, j, Blocks.AIR);
            p.set(i, 0, j, Blocks.AIR);
            if (edge) p.set(i, -1, j, Plan.log(Blocks.OAK_LOG,
                    Math.abs(i) == 4 ? p.right.getAxis() : p.front.getAxis()));
            else if (i == 0) { p.set(i, -1, j, Blocks.WATER); p.set(i, -2, j, Blocks.DIRT); }
            else {
                p.set(i, -1, j, Blocks.FARMLAND.defaultBlockState().setValue(FarmBlock.MOISTURE, 7));
                // The crop depends only on i, so each row across j is one crop: floorMod(i * 7 +
                // (i > 0 ? 3 : 0), 5) gives i = -3 → 4 beetroots, -2 → 1 wheat, -1 → 3 potatoes, 1
                // → 0 wheat, 2 → 2 carrots, 3 → 4 beetroots.
                Block crop = crops[Math.floorMod(i * 7 + (i > 0 ? 3 : 0), crops.length)];
                BlockState s = crop.defaultBlockState();
                // Beetroots only grow to age 3, the other crops to 7.
                int max = (crop == Blocks.BEETROOTS) ? 3 : 7;
                // Age is a roll from 0 to max, plus one two times in three, capped at max: for
                // wheat a roll of 7 plus 1 is clamped back to 7, so the ripe age is more likely
                // than any other single age.
                int age = Math.min(max, p.rnd.nextInt(max + 1) + (p.rnd.nextInt(3) == 0 ? 0 : 1));
                // Crops with CropBlock.AGE take the age directly; one without it but with AGE_3,
                // such as beetroots, gets it clamped to 3.
                if (s.hasProperty(CropBlock.AGE)) s = s.setValue(CropBlock.AGE, age);
                else if (s.hasProperty(BlockStateProperties.AGE_3))
                    s = s.setValue(BlockStateProperties.AGE_3, Math.min(3, age));
                p.set(i, 0, j, s);
            }
        }
        // A scarecrow just outside the field's corner: a fence post, a hay body, a carved pumpkin
        // head facing front, and fence arms on either side at j = -6 and -4.
        p.set(5, 0, -5, Blocks.SPRUCE_FENCE);
        p.set(5, 1, -5, Blocks.HAY_BLOCK);
        p.set(5, 2, -5, Plan.facing(Blocks.CARVED_PUMPKIN, p.front));
        // the scarecrow's arms
        p.set(5, 1, -6, Blocks.SPRUCE_FENCE);
        p.set(5, 1, -4, Blocks.SPRUCE_FENCE);
        // compost and the bales waiting to be carried in
        p.loose(-5, 0, 5, Blocks.COMPOSTER.defaultBlockState()
                .setValue(BlockStateProperties.LEVEL_COMPOSTER, 4));
        // The half-full composter (level 4) and this hay bale sit outside the opposite corner;
        // both go through loose, so a rejected spot is simply left empty.
        p.loose(-5, 0, 4, Blocks.HAY_BLOCK.defaultBlockState());
    }

    /**
     * Builds a square fenced pen of radius r around the plan origin with the gate at (r, 0, 0)
     * facing front, then spawns animals of kind inside. The interior is cleared three high first,
     * and a hay block and a full water cauldron stand in two inner corners.
     */
    private static void pen(Plan p, Block fence, Block gate, int r, EntityType<? extends Mob> kind) {
        for (int i = -r; i <= r; i++) for (int j = -r; j <= r; j++) {
            for (int h = 0; h <= 2; h++) p.set(i, h, j, Blocks.AIR);
            if (Math.abs(i) == r || Math.abs(j) == r) {
                if (i == r && j == 0)
                    p.set(i, 0, j, gate.defaultBlockState().setValue(FenceGateBlock.FACING, p.front));
                else p.set(i, 0, j, fence);
            }
        }
        // a manger of hay and a trough
        p.set(-r + 1, 0, -r + 1, Blocks.HAY_BLOCK);
        p.set(-r + 1, 0, r - 1, Blocks.WATER_CAULDRON.defaultBlockState()
                .setValue(LayeredCauldronBlock.LEVEL, 3));
        // Animals are placed within r - 1 of the origin, one short of the fence line; 2 +
        // nextInt(2) gives 2 or 3 tries, and failed tries are not repeated.
        animals(p.level, p.rnd, p.o, r - 1, kind, 2 + p.rnd.nextInt(2));
    }

    /**
     * Stacks logs lying along the right axis in a row of three at (i, j) to (i, j + 2), with a
     * second layer on the first two. The early return stops the pile at the first ground log loose
     * rejects, so no upper log goes over a missing one and the stripped log two blocks off is
     * skipped too.
     */
    private static void woodpile(Plan p, int i, int j) {
        Direction.Axis ax = p.right.getAxis();
        for (int k = 0; k < 3; k++) {
            if (!p.loose(i, 0, j + k, Plan.log(Blocks.OAK_LOG, ax))) return;
            if (k < 2) p.loose(i, 1, j + k, Plan.log(Blocks.OAK_LOG, ax));
        }
        p.loose(i + 2, 0, j + 1, Blocks.STRIPPED_OAK_LOG.defaultBlockState());
    }

    /**
     * A two-post lamp: nothing is placed unless the ground cell and the two above it are all
     * clear, so a lamp is never left half-built.
     */
    private static void lamp(Plan p, int i, int j, Block post) {
        BlockPos g = p.at(i, 0, j);
        if (!Scenes.clear(p.level, g) || !Scenes.clear(p.level, g.above())
                || !Scenes.clear(p.level, g.above(2))) return;
        Scenes.put(p.level, g, post.defaultBlockState());
        Scenes.put(p.level, g.above(), post.defaultBlockState());
        Scenes.put(p.level, g.above(2), Blocks.LANTERN.defaultBlockState());
    }

    /**
     * Makes n attempts at random columns in a square of half-width r around the origin (r = 11
     * draws offsets from -11 to 11); a flower only goes on air over grass, so attempts landing
     * anywhere else place nothing.
     */
    private static void flowers(Plan p, int n, int r) {
        BlockState[] kinds = {
                Blocks.POPPY.defaultBlockState(), Blocks.DANDELION.defaultBlockState(),
                Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.CORNFLOWER.defaultBlockState(),
                Blocks.SWEET_BERRY_BUSH.defaultBlockState(), Blocks.AZURE_BLUET.defaultBlockState()};
        for (int k = 0; k < n; k++) {
            // Scenes.surface can return null for a column; such attempts are skipped.
            BlockPos g = Scenes.surface(p.level, p.o.getX() + p.rnd.nextInt(r * 2 + 1) - r,
                    p.o.getZ() + p.rnd.nextInt(r * 2 + 1) - r);
            if (g == null || !Scenes.clear(p.level, g)
                    || !p.level.getBlockState(g.below()).is(Blocks.GRASS_BLOCK)
                    || !p.level.getBlockState(g).isAir()) continue;
            Scenes.put(p.level, g, p.pick(kinds));
        }
    }

    /** Spawns up to n persistent mobs on clear ground within r of mid. */
    static void animals(WorldGenLevel level, RandomSource rnd, BlockPos mid, int r,
                        EntityType<? extends Mob> type, int n) {
        // Each try picks a column in the square of half-width r around mid and needs two clear
        // cells for the mob's body; a failed try is dropped, so fewer than n mobs may appear.
        for (int k = 0; k < n; k++) {
            BlockPos g = Scenes.surface(level, mid.getX() + rnd.nextInt(r * 2 + 1) - r,
                    mid.getZ() + rnd.nextInt(r * 2 + 1) - r);
            if (g == null || !Scenes.clear(level, g) || !Scenes.clear(level, g.above())) continue;
            // create is given the server level behind the world-generation view; a null result
            // skips the try.
            Mob m = type.create(level.getLevel());
            if (m == null) continue;
            // The mob is centred on its block with a random yaw from 0 to 360 degrees and level
            // pitch.
            m.moveTo(g.getX() + 0.5, g.getY(), g.getZ() + 0.5, rnd.nextFloat() * 360.0F, 0.0F);
            // finalizeSpawn with the STRUCTURE spawn type rolls the mob's spawn-time traits;
            // setPersistenceRequired keeps it from despawning when no player is near.
            m.finalizeSpawn(level, level.getCurrentDifficultyAt(g), MobSpawnType.STRUCTURE, null);
            m.setPersistenceRequired();
            // addFreshEntityWithPassengers also adds any riders finalizeSpawn gave the mob.
            level.addFreshEntityWithPassengers(m);
        }
    }

    /**
     * Builds a tent three rows deep whose doorstep is start and whose opening faces open: in each
     * row going back the centre column is cleared and cloth forms the two side walls two high and
     * the ridge at h = 2. Black or brown cloth gets dark oak poles, every other cloth birch.
     */
    static void tent(WorldGenLevel level, BlockPos start, Direction open,
                     BlockState cloth) {
        Direction sideways = open.getClockWise();
        Block pole = cloth.is(Blocks.BLACK_WOOL) || cloth.is(Blocks.BROWN_WOOL)
                ? Blocks.DARK_OAK_FENCE : Blocks.BIRCH_FENCE;
        // walls and ridge, over a cleared doorstep
        for (int k = 0; k < 3; k++) {
            BlockPos q = start.relative(open.getOpposite(), k);
            for (int h = 0; h <= 2; h++) Scenes.put(level, q.above(h), Blocks.AIR.defaultBlockState());
            Scenes.put(level, q.relative(sideways), cloth);
            Scenes.put(level, q.relative(sideways.getOpposite()), cloth);
            Scenes.put(level, q.relative(sideways).above(), cloth);
            Scenes.put(level, q.relative(sideways.getOpposite()).above(), cloth);
            Scenes.put(level, q.above(2), cloth);
            // Dirt footing goes two blocks under both side walls and the floor of each row.
            Scenes.footing(level, q.relative(sideways), Blocks.DIRT.defaultBlockState(), 2);
            Scenes.footing(level, q.relative(sideways.getOpposite()), Blocks.DIRT.defaultBlockState(), 2);
            Scenes.footing(level, q, Blocks.DIRT.defaultBlockState(), 2);
        }
        // closed at the back
        for (int h = 0; h <= 2; h++)
            Scenes.put(level, start.relative(open.getOpposite(), 3).above(h), cloth);
        // poles, where there is ground to stand on
        for (int s = -1; s <= 1; s += 2) {
            // Poles stand one step in front of the doorstep, one to each side; each needs a clear
            // cell over a block that cannot be replaced, and gets a second fence on top only if
            // that cell is clear too.
            BlockPos pole0 = start.relative(open).relative(sideways, s);
            if (Scenes.clear(level, pole0) && !level.getBlockState(pole0.below()).canBeReplaced()) {
                Scenes.put(level, pole0, pole.defaultBlockState());
                if (Scenes.clear(level, pole0.above()))
                    Scenes.put(level, pole0.above(), pole.defaultBlockState());
            }
        }
        // a carpet and a bed inside
        @SuppressWarnings("deprecation")
        BlockState carpet = BuiltInRegistries.BLOCK
                .get(BuiltInRegistries.BLOCK.getKey(cloth.getBlock())
                        .withPath(x -> x.replace("_wool", "_carpet")))
                .defaultBlockState();
        // The bed's foot lies one row in from the doorstep and its head in the row behind.
        BlockPos foot = start.relative(open.getOpposite(), 1);
        // bedFor picks the bed from the cloth's block; facing away from the opening puts the head
        // deeper in the tent.
        BlockState bed = Plan.bedFor(cloth.getBlock()).defaultBlockState()
                .setValue(BedBlock.FACING, open.getOpposite());
        // Both halves are written directly with flag 2, which updates clients without neighbour
        // updates, so the foot is not checked against its missing head before the head is placed.
        level.setBlock(foot, bed.setValue(BedBlock.PART, BedPart.FOOT), 2);
        level.setBlock(foot.relative(open.getOpposite()), bed.setValue(BedBlock.PART, BedPart.HEAD), 2);
        // The carpet comes from swapping _wool for _carpet in the cloth's registry path, e.g.
        // black_wool to black_carpet; a path with no such block looks up as air, and then no
        // carpet is laid on the doorstep.
        if (!(carpet.getBlock() instanceof AirBlock)) Scenes.put(level, start, carpet);
    }

    /**
     * A campfire in a ring of cobblestone and gravel, with log seats around it.
     */
    static void firePit(Plan p, int i, int j, boolean lit, Block seat) {
        // (i, j) is in the plan's frame; the fire's base and the ring of eight cobblestone or
        // gravel cells are at h = -1. Seats are logs placed through loose, two on each side three
        // blocks out along i and one three blocks toward -j, so a rejected spot just loses that
        // seat.
        p.set(i, 0, j, Blocks.CAMPFIRE.defaultBlockState()
                .setValue(CampfireBlock.LIT, lit).setValue(CampfireBlock.FACING, p.front));
        p.set(i, -1, j, Blocks.COBBLESTONE);
        for (int di = -1; di <= 1; di++) for (int dj = -1; dj <= 1; dj++)
            if (di != 0 || dj != 0)
                p.set(i + di, -1, j + dj, (p.rnd.nextBoolean()
                        ? Blocks.COBBLESTONE : Blocks.GRAVEL).defaultBlockState());
        for (int s = -1; s <= 1; s += 2) {
            p.loose(i + s * 3, 0, j, Plan.log(seat, p.right.getAxis()));
            p.loose(i + s * 3, 0, j + 1, Plan.log(seat, p.right.getAxis()));
        }
        p.loose(i, 0, j - 3, Plan.log(seat, p.front.getAxis()));
    }

    /**
     * An orc war camp: a log palisade with a skull-topped gate, a fire pit,
     * tents, a watchtower, a forge and banners at the gate.
     */
    static void warCamp(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction d) {
        // Calls Scenes.grade over radius 11 first; the palisade, gate and props are then placed in
        // the plan's frame around c, with the tower and forge given their own plans.
        Scenes.grade(level, c, 11, 5);
        Plan p = new Plan(level, rnd, c, d);

        // the palisade: filled log columns around the outer rim of the camp
        for (int dx = -10; dx <= 10; dx++) for (int dz = -10; dz <= 10; dz++) {
            // Only cells whose distance from the centre is within 0.5 of 10 form the ring: (10, 0)
            // and (7, 7), at about 9.90, qualify, while (7, 8), at about 10.63, does not.
            double r = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(r - 10.0) > 0.5) continue;
            // leave the gate open to the road, and thin it out elsewhere
            double along = dx * d.getStepX() + dz * d.getStepZ();
            // along is the cell's offset toward d and across its distance from the d axis; with d
            // east, (10, 0) and (10, ±1) have along 10 and across at most 1 and are skipped,
            // leaving a three-wide gap that the posts at j = ±2 frame.
            double across = Math.abs(dx * d.getClockWise().getStepX()
                    + dz * d.getClockWise().getStepZ());
            if (along > 0 && across <= 1.5) continue;
            // One ring cell in nine is left empty, giving a ragged wall.
            if (rnd.nextInt(9) == 0) continue;
            // Each column stands at the position SettlementFeature.at returns for that spot, not
            // at c's height.
            BlockPos g = SettlementFeature.at(level, c, c.offset(dx, 0, dz));
            // Two or three logs high, the bottom one stripped one time in three, capped with a
            // fence.
            int h = 2 + rnd.nextInt(2);
            for (int k = 0; k < h; k++)
                Scenes.put(level, g.above(k), (k == 0 && rnd.nextInt(3) == 0
                        ? Blocks.STRIPPED_DARK_OAK_LOG : Blocks.DARK_OAK_LOG).defaultBlockState());
            Scenes.put(level, g.above(h), Blocks.DARK_OAK_FENCE.defaultBlockState());
        }

        // two skull-topped gate posts, a crossbeam and a hanging chain
        for (int s = -1; s <= 1; s += 2) {
            // Gate posts five logs high at j = ±2 on the ring's front, each topped by a skeleton
            // skull whose 16-step rotation is d's 2D data value times four.
            for (int h = 0; h <= 4; h++)
                p.set(10, h, s * 2, Blocks.DARK_OAK_LOG);
            p.set(10, 5, s * 2, Plan.facing(Blocks.SKELETON_SKULL, d)
                    .setValue(BlockStateProperties.ROTATION_16,
                            d.get2DDataValue() * 4));
        }
        // A log crossbeam at h = 4 spans between the posts, with a chain hanging from its middle.
        for (int j = -1; j <= 1; j++)
            p.set(10, 4, j, Plan.log(Blocks.DARK_OAK_LOG, p.right.getAxis()));
        p.set(10, 3, 0, Blocks.CHAIN);

        firePit(p, 0, 0, true, Blocks.DARK_OAK_LOG);

        // tents around the fire
        BlockState[] cloths = {Blocks.BLACK_WOOL.defaultBlockState(),
                Blocks.BLACK_WOOL.defaultBlockState(),
                Blocks.BROWN_WOOL.defaultBlockState()};
        // Tents stand five blocks out in the three directions other than d, so none blocks the
        // gate, and each opens toward the fire.
        for (Direction s : Direction.Plane.HORIZONTAL) {
            if (s == d) continue;
            tent(level, SettlementFeature.at(level, c, c.relative(s, 5)),
                    s.getOpposite(), cloths[rnd.nextInt(cloths.length)]);
        }

        // a watchtower in one corner of the camp
        watchtower(new Plan(level, rnd, p.at(-6, 0, 6), d),
                Blocks.DARK_OAK_FENCE, Blocks.DARK_OAK_PLANKS, Banners.Faction.TUSK);

        // the forge: lava cauldron, anvil, grindstone, a barrel of arms and coal
        Plan f = new Plan(level, rnd, p.at(-6, 0, -6), d);
        // The forge is centred at (-6, 0, -6): a lava cauldron with the anvil, grindstone, arms
        // barrel and a coal block around it.
        f.set(0, 0, 0, Blocks.LAVA_CAULDRON);
        f.set(0, 0, 1, Plan.facing(Blocks.CHIPPED_ANVIL, p.right));
        f.set(1, 0, 0, Plan.facing(Blocks.GRINDSTONE, p.right)
                .setValue(BlockStateProperties.ATTACH_FACE, AttachFace.FLOOR));
        // gull-marked cleavers and iron nuggets in the barrel
        f.set(0, 0, -1, Plan.facing(Blocks.BARREL, Direction.UP));
        // The barrel is placed first, then stock is given the same cell with three named cleavers
        // and 3 to 8 iron nuggets (3 + nextInt(6)).
        f.stock(0, 0, -1, named(Items.IRON_AXE, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
                named(Items.IRON_AXE, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
                named(Items.IRON_AXE, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
                new ItemStack(Items.IRON_NUGGET, 3 + rnd.nextInt(6)));
        f.set(-1, 0, 0, Blocks.COAL_BLOCK);
        // two loot barrels
        Scenes.container(level, rnd, p.at(-3, 0, 5),
                Plan.facing(Blocks.BARREL, Direction.UP), CAMP_ORC);
        // Two loot barrels side by side near the watchtower corner, filled from the orc table.
        Scenes.container(level, rnd, p.at(-3, 0, 6),
                Plan.facing(Blocks.BARREL, Direction.UP), CAMP_ORC);
        // a pile of bones
        p.loose(2, 0, 3, Blocks.BONE_BLOCK.defaultBlockState());
        // The second bone block lies on its side along the right axis.
        p.loose(3, 0, 3, Blocks.BONE_BLOCK.defaultBlockState()
                .setValue(BlockStateProperties.AXIS, p.right.getAxis()));
        // banners flanking the gate
        for (int side = -1; side <= 1; side += 2) {
            // Banners two blocks inside the gate at j = ±3, placed only where the cell and the one
            // above are clear, turned toward d.
            BlockPos fl = p.at(8, 0, side * 3);
            if (Scenes.clear(level, fl) && Scenes.clear(level, fl.above()))
                Banners.stand(level, fl, Banners.Faction.TUSK, d.get2DDataValue() * 4);
        }
    }

    /**
     * A four-post tower with a platform, a ladder up through a hatch and a
     * banner on top.
     */
    static void watchtower(Plan p, Block post, Block floor, Banners.Faction f) {
        // A 3 by 3 tower centred on the plan: post columns at the four corners from 0 to 5, the
        // inside cleared to 4, a platform of the floor block at h = 5 with an opening at its
        // centre, and a rail of post blocks around the rim at h = 6. The beam log follows the post
        // wood: dark oak, birch, otherwise spruce.
        for (int i = -1; i <= 1; i += 2) for (int j = -1; j <= 1; j += 2)
            for (int h = 0; h <= 5; h++) p.set(i, h, j, post);
        for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++) {
            for (int h = 0; h <= 4; h++)
                if (Math.abs(i) != 1 || Math.abs(j) != 1) p.set(i, h, j, Blocks.AIR);
            p.set(i, 5, j, (i == 0 && j == 0) ? Blocks.AIR.defaultBlockState()
                    : floor.defaultBlockState());
            if (Math.abs(i) == 1 || Math.abs(j) == 1) p.set(i, 6, j, post);
        }
        p.set(0, 5, 0, Blocks.AIR);
        // a log beam with the ladder against it
        Block beam = post == Blocks.DARK_OAK_FENCE ? Blocks.DARK_OAK_LOG
                : post == Blocks.BIRCH_FENCE ? Blocks.BIRCH_LOG : Blocks.SPRUCE_LOG;
        // The beam fills (0, h, 1) from 0 to 5; the ladder at (0, h, 0) faces left, so it rests
        // against the beam on its right and climbs through the platform's centre.
        for (int h = 0; h <= 5; h++) p.set(0, h, 1, beam);
        for (int h = 0; h <= 5; h++)
            p.set(0, h, 0, Blocks.LADDER.defaultBlockState()
                    .setValue(LadderBlock.FACING, p.left()));
        // The rail cell over the beam is opened, and the one over the ladder kept clear, so a
        // climber can step off onto the platform.
        p.set(0, 6, 0, Blocks.AIR);
        p.set(0, 6, 1, Blocks.AIR);
        // The banner stands on the rail post above the (1, -1) corner, at h = 7, facing front.
        BlockPos top = p.at(1, 6, -1).above();
        if (Scenes.clear(p.level, top)) Banners.stand(p.level, top, f, p.front.get2DDataValue() * 4);
    }

    /**
     * An elf camp: a fire pit, tents of green wool, birch lamps, moss, an
     * archery target and a flowering azalea with candles.
     */
    static void elfCamp(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction d) {
        // Calls Scenes.grade over radius 10 first; the fire pit sits at the centre and tents,
        // lamps and props are laid around it in the plan's frame.
        Scenes.grade(level, c, 10, 3);
        Plan p = new Plan(level, rnd, c, d);

        firePit(p, 0, 0, true, Blocks.BIRCH_LOG);

        BlockState[] cloths = {Blocks.GREEN_WOOL.defaultBlockState(),
                Blocks.GREEN_WOOL.defaultBlockState(), Blocks.BROWN_WOOL.defaultBlockState()};
        for (Direction s : Direction.Plane.HORIZONTAL) {
            if (s == d) continue;
            BlockPos g = SettlementFeature.at(level, c, c.relative(s, 5));
            tent(level, g, s.getOpposite(), cloths[rnd.nextInt(cloths.length)]);
        }

        // paired birch lanterns between the tents
        for (int side = -1; side <= 1; side += 2) lamp(p, 3, side * 3, Blocks.BIRCH_FENCE);

        // moss patches on the grass
        for (int k = 0; k < 14; k++) {
            // 14 moss tries at offsets from -4 to 4 around the centre; a try only counts on air
            // over grass, so the fire pit and other blocks are left alone.
            int i = rnd.nextInt(9) - 4, j = rnd.nextInt(9) - 4;
            BlockPos g = p.at(i, 0, j);
            if (level.getBlockState(g).isAir()
                    && level.getBlockState(g.below()).is(Blocks.GRASS_BLOCK))
                Scenes.put(level, g, Blocks.MOSS_CARPET.defaultBlockState());
        }

        // the butts and the mark
        p.loose(9, 0, 0, Blocks.HAY_BLOCK.defaultBlockState());
        // An archery butt nine blocks out toward the front: a target on a hay bale.
        p.loose(9, 1, 0, Blocks.TARGET.defaultBlockState());
        // a flowering azalea with lit candles and flowers around it
        if (p.loose(-6, 0, 3, Blocks.FLOWERING_AZALEA.defaultBlockState())) {
            // The three lit candles and the flowers go around the azalea only when the azalea
            // itself was placed.
            p.loose(-6, 0, 2, Blocks.WHITE_CANDLE.defaultBlockState()
                    .setValue(CandleBlock.CANDLES, 3).setValue(CandleBlock.LIT, true));
            p.loose(-5, 0, 3, Blocks.LILY_OF_THE_VALLEY.defaultBlockState());
            p.loose(-6, 0, 4, Blocks.WHITE_TULIP.defaultBlockState());
        }

        // their banner
        BlockPos flag = p.at(2, 0, 0);
        // The elf banner stands two blocks in front of the fire, turned toward d, only if both
        // cells are clear.
        if (Scenes.clear(level, flag) && Scenes.clear(level, flag.above()))
            Banners.stand(level, flag, Banners.Faction.ELVES, d.get2DDataValue() * 4);
        // the loot barrel, a step from the fire
        Scenes.container(level, rnd, p.at(-2, 0, 2),
                Plan.facing(Blocks.BARREL, Direction.UP), CAMP_ELF);

        // Ten flower tries within 7 blocks, fewer and closer than the hamlet's 16 within 11.
        flowers(p, 10, 7);
    }

    /** A round felt yurt with a cone roof and a smoke-hole. */
    static void yurt(Plan p, Block felt, Block band, Block rug) {
        // Everything within 3.5 of the centre is floored with spruce planks over a dirt footing
        // and cleared five high; from 2.5 out the ring becomes a three-high wall of felt, band,
        // felt. (3, 0) at 3.0 and (2, 2) at about 2.83 are wall, (3, 2) at about 3.61 is outside,
        // and (1, 1) at about 1.41 lies in the rug ring from 1.3 to below 2.1, which gets the rug
        // two times in three.
        for (int di = -4; di <= 4; di++) for (int dj = -4; dj <= 4; dj++) {
            double r = Math.sqrt(di * di + dj * dj);
            if (r > 3.5) continue;
            p.set(di, -1, dj, r > 2.6 ? Blocks.SPRUCE_PLANKS : Blocks.SPRUCE_PLANKS);
            Scenes.footing(p.level, p.at(di, -1, dj), Blocks.DIRT.defaultBlockState(), 3);
            for (int h = 0; h <= 4; h++) p.set(di, h, dj, Blocks.AIR);
            if (r >= 2.5) {
                p.set(di, 0, dj, felt); p.set(di, 1, dj, band); p.set(di, 2, dj, felt);
            } else if (r >= 1.3 && r < 2.1 && p.rnd.nextInt(3) > 0) {
                p.set(di, 0, dj, rug);
            }
        }
        // the cone roof and its tuft
        for (int di = -3; di <= 3; di++) for (int dj = -3; dj <= 3; dj++) {
            // The roof is a felt disk at h = 3 for distances under 3.0 and a smaller one at h = 4
            // under 2.0, whose core under 1.2 is stripped spruce wood, e.g. (1, 0) wood and (1, 1)
            // felt. The centre cell is skipped on both layers, leaving the smoke-hole.
            double r = Math.sqrt(di * di + dj * dj);
            if (r < 0.5) continue;
            if (r < 3.0) p.set(di, 3, dj, felt);
            if (r < 2.0) p.set(di, 4, dj, r < 1.2 ? Blocks.STRIPPED_SPRUCE_WOOD.defaultBlockState()
                    : felt.defaultBlockState());
        }
        // the door and its frame
        p.set(3, 0, 0, Blocks.AIR);
        // The wall cells at (3, 0) are opened for the door, which is flanked by stripped log posts
        // at j = ±1 and topped by a lintel at h = 2 along the right axis.
        p.set(3, 1, 0, Blocks.AIR);
        p.door(3, 0, 0, p.front, Blocks.SPRUCE_DOOR);
        for (int s = -1; s <= 1; s += 2)
            for (int h = 0; h <= 2; h++) p.set(3, h, s, Blocks.STRIPPED_SPRUCE_LOG);
        p.set(3, 2, 0, Plan.log(Blocks.STRIPPED_SPRUCE_LOG, p.right.getAxis()));
        // the hearth in the middle, a bed on each side of it
        p.set(0, 0, 0, Blocks.CAMPFIRE.defaultBlockState().setValue(CampfireBlock.LIT, true));
        // The lit campfire takes the centre; the beds at j = -2 and j = 2 get their colours from
        // felt and band through bedFor.
        p.bed(0, 0, -2, p.back(), Plan.bedFor(felt));
        p.bed(0, 0, 2, p.back(), Plan.bedFor(band));
        // a chest, and a loom across from it
        Scenes.container(p.level, p.rnd, p.at(1, 0, -2),
                Plan.facing(Blocks.CHEST, p.right).setValue(ChestBlock.FACING, p.right),
                CAMP_ORC);
        // The chest at j = -2 faces right and is filled from the orc loot table; the loom across
        // at j = 2 faces left.
        p.set(1, 0, 2, Plan.facing(Blocks.LOOM, p.left()));
        // a water cauldron
        p.set(-2, 0, 0, Blocks.WATER_CAULDRON.defaultBlockState()
                .setValue(LayeredCauldronBlock.LEVEL, 2));
        p.set(0, 2, 0, Blocks.AIR); // clear above the fire
    }

    /**
     * A herders' camp: two yurts, a fire pit, a goat pen, a row of stone
     * posts with candles, a sign, hay and a drying rack.
     */
    static void herderCamp(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction d) {
        // Calls Scenes.grade over radius 12 first, then lays out two yurts, a fire pit, a goat
        // pen, a post row and small props in the plan's frame.
        Scenes.grade(level, c, 12, 5);
        Plan p = new Plan(level, rnd, c, d);

        // The two yurts stand eight blocks to either side along j, one turned clockwise and the
        // other counterclockwise from d, so their fronts point in opposite directions.
        yurt(new Plan(level, rnd, p.at(0, 0, -8), d.getClockWise()),
                Blocks.BROWN_WOOL, Blocks.RED_WOOL, Blocks.ORANGE_CARPET);
        yurt(new Plan(level, rnd, p.at(0, 0, 8), d.getCounterClockWise()),
                rnd.nextBoolean() ? Blocks.WHITE_WOOL : Blocks.LIGHT_GRAY_WOOL,
                Blocks.BLUE_WOOL, Blocks.RED_CARPET);
        // a cooking fire and the ring of stones around it
        firePit(p, 1, 0, true, Blocks.SPRUCE_LOG);

        // the goat pen
        Plan pen = new Plan(level, rnd, p.at(8, 0, 0), d.getOpposite());
        // The goat pen of radius 3 sits eight blocks toward the front in a plan turned opposite to
        // d, so its gate, at the pen's own front, faces back toward the camp.
        pen(pen, Blocks.SPRUCE_FENCE, Blocks.SPRUCE_FENCE_GATE, 3, EntityType.GOAT);

        // a row of seven stone posts, some with candles and poppies
        for (int k = 0; k < 7; k++) {
            // j runs from -3 to 3; the two end posts stand at i = -7 and the five inner ones a
            // step further out at -8, bending the row into a shallow arc. Even k gives a mossy
            // wall, so both ends and every other post are mossy.
            int j = k - 3;
            BlockPos g = p.at(-7 - (Math.abs(j) == 3 ? 0 : 1), 0, j);
            if (!Scenes.clear(level, g)) continue;
            Scenes.put(level, g, (k % 2 == 0 ? Blocks.MOSSY_COBBLESTONE_WALL
                    : Blocks.COBBLESTONE_WALL).defaultBlockState());
            // Two posts in three get a candle, lit on a coin flip, if the cell above is clear.
            if (rnd.nextInt(3) > 0 && Scenes.clear(level, g.above()))
                Scenes.put(level, g.above(), Blocks.CANDLE.defaultBlockState()
                        .setValue(CandleBlock.LIT, rnd.nextBoolean()));
            // A poppy may grow one block toward d from each post, only on grass.
            BlockPos fl = g.relative(d);
            if (rnd.nextBoolean() && Scenes.clear(level, fl)
                    && level.getBlockState(fl.below()).is(Blocks.GRASS_BLOCK))
                Scenes.put(level, fl, Blocks.POPPY.defaultBlockState());
        }

        // a sign before the posts
        BlockPos sign = p.at(-6, 0, 0);
        // The sign at (-6, 0, 0) faces d and fills only its middle two lines.
        if (Scenes.clear(level, sign))
            Scenes.sign(level, sign, d, Blocks.SPRUCE_SIGN.defaultBlockState(),
                    Component.empty(),
                    Component.translatable("sign.remains.seven.1"),
                    Component.translatable("sign.remains.seven.2"),
                    Component.empty());

        // hay bales
        p.loose(3, 0, -3, Blocks.HAY_BLOCK.defaultBlockState());
        // Two hay bales stacked at (3, -3) with a third beside them.
        p.loose(3, 1, -3, Blocks.HAY_BLOCK.defaultBlockState());
        p.loose(4, 0, -3, Blocks.HAY_BLOCK.defaultBlockState());

        // a drying rack
        if (p.loose(-2, 0, 3, Blocks.SPRUCE_FENCE.defaultBlockState())
                && p.loose(-2, 0, 5, Blocks.SPRUCE_FENCE.defaultBlockState())) {
            // The rack is built only if both ground posts went down; && means the second is not
            // tried when the first fails. Above them: second fence posts, a brown carpet hung
            // between at h = 1, and a stripped log bar along the top at h = 2.
            p.set(-2, 1, 3, Blocks.SPRUCE_FENCE);
            p.set(-2, 1, 5, Blocks.SPRUCE_FENCE);
            p.set(-2, 1, 4, Blocks.BROWN_CARPET);
            for (int j = 3; j <= 5; j++)
                p.set(-2, 2, j, Plan.log(Blocks.STRIPPED_SPRUCE_LOG, p.right.getAxis()));
        }
    }

    /**
     * A trading post: a timber house with a counter front and an awning,
     * barrels, bookshelves, a cartography table, a lectern, beds, guild
     * banners, a wagon and a llama pen.
     */
    static void tradingPost(WorldGenLevel level, RandomSource rnd, BlockPos c, Direction d) {
        // Builds a 7 by 9 house (hi = 3, hj = 4) with a stone brick floor rim, a dark oak roof
        // whose ridge runs along j, and a counter front, then its yard: awning, banners, a lamp, a
        // wagon behind and a llama pen to the side. The volume is cleared to h = 8, above the
        // ridge at 7.
        Scenes.grade(level, c, 10, 5);
        Plan p = new Plan(level, rnd, c, d);
        int hi = 3, hj = 4;

        // walls, with a counter and barrels along the front
        for (int i = -hi; i <= hi; i++) for (int j = -hj; j <= hj; j++) {
            p.set(i, -1, j, Math.abs(i) != hi && Math.abs(j) != hj
                    ? Blocks.SPRUCE_PLANKS : Blocks.STONE_BRICKS);
            Scenes.footing(level, p.at(i, -1, j), Blocks.COBBLESTONE.defaultBlockState(), 4);
            for (int h = 0; h <= 8; h++) p.set(i, h, j, Blocks.AIR);
            boolean edge = Math.abs(i) == hi || Math.abs(j) == hj;
            boolean corner = Math.abs(i) == hi && Math.abs(j) == hj;
            if (!edge) continue;
            // Wall heights 0 to 3: spruce log corners; the front wall (i = hi) has barrels at j =
            // ±2 and planks at floor level, slabs at h = 1 except the doorway column j = 0,
            // nothing at h = 2 so the counter is open above the slabs, and a beam at 3; the other
            // walls get cobblestone, two rows of planks and a beam along the wall.
            for (int h = 0; h <= 3; h++) {
                if (corner) p.set(i, h, j, Blocks.SPRUCE_LOG);
                else if (i == hi) { // the front: a counter of slabs over barrels and planks
                    if (h == 0) p.set(i, h, j, Math.abs(j) == 2
                            ? Plan.facing(Blocks.BARREL, p.front) : Blocks.SPRUCE_PLANKS.defaultBlockState());
                    else if (h == 1 && j != 0) p.set(i, h, j, Blocks.SPRUCE_SLAB.defaultBlockState());
                    else if (h == 3) p.set(i, h, j, Plan.log(Blocks.STRIPPED_SPRUCE_LOG, p.right.getAxis()));
                } else p.set(i, h, j, h == 3 ? Plan.log(Blocks.STRIPPED_SPRUCE_LOG,
                        Math.abs(i) == hi ? p.right.getAxis() : p.front.getAxis())
                        : h == 0 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.SPRUCE_PLANKS.defaultBlockState());
            }
        }
        // Opens the doorway in the middle of the front wall.
        p.set(hi, 0, 0, Blocks.AIR);
        // Windows only go in the two side walls at j = ±4.
        for (int s = -1; s <= 1; s += 2) window(p, 0, s * hj, s > 0 ? p.right : p.left(), false);

        // gable in dark oak
        for (int i = -hi - 1; i <= hi + 1; i++) for (int j = -hj - 1; j <= hj + 1; j++) {
            // Here height depends on i: h = 3 + (hi + 1 - |i|) puts the ridge slab at 7 over a
            // plank at 6 for i = 0, stairs at 6, 5 and 4 for |i| = 1 to 3, and the eave at |i| = 4
            // at 3. The side gables at j = ±hj are filled with planks from 4 up to under the roof.
            int k = Math.abs(i);
            int h = 3 + (hi + 1 - k);
            if (i == 0) { p.set(i, h - 1, j, Blocks.DARK_OAK_PLANKS); p.set(i, h, j, Blocks.DARK_OAK_SLAB); }
            else p.set(i, h, j, Plan.stair(Blocks.DARK_OAK_STAIRS, i < 0 ? p.front : p.back(), false));
            if (Math.abs(j) == hj && k < hi)
                for (int g = 4; g < h; g++) p.set(i, g, j, Blocks.SPRUCE_PLANKS);
        }

        // a striped awning out front on two fence posts
        for (int j = -hj; j <= hj; j++) {
            // floorMod keeps the stripes alternating through negative j: floorMod(-1, 2) is 1
            // (white) and floorMod(-2, 2) is 0 (blue). The carpets lie at h = 3 one block in front
            // of the front wall, with fence posts at the two ends at h = 2.
            p.set(hi + 1, 3, j, (Math.floorMod(j, 2) == 0 ? Blocks.BLUE_CARPET
                    : Blocks.WHITE_CARPET).defaultBlockState());
            if (Math.abs(j) == hj) p.set(hi + 1, 2, j, Blocks.SPRUCE_FENCE);
        }

        // barrels and bookshelves along the back wall
        for (int j = -hj + 1; j <= hj - 1; j++) {
            // The back row skips j = 0, which the chest takes; bookshelves stand on the barrels
            // where j is odd, i.e. j = ±1 and ±3.
            if (j == 0) continue;
            p.set(-hi + 1, 0, j, Plan.facing(Blocks.BARREL, p.front));
            if (j % 2 != 0 && Math.abs(j) != hj - 2)
                p.set(-hi + 1, 1, j, Blocks.BOOKSHELF);
        }
        // the treasure chest
        Scenes.container(level, rnd, p.at(-hi + 1, 0, 0),
                Plan.facing(Blocks.CHEST, p.front).setValue(ChestBlock.FACING, p.front),
                ResourceLocation.fromNamespaceAndPath("remains", "corpse/pouch_treasure"));
        // The back-centre chest draws from a corpse pouch loot table rather than a camp table; a
        // cartography table and a lectern stand at the two ends of the middle row.
        p.set(0, 0, hj - 1, Blocks.CARTOGRAPHY_TABLE);
        p.set(0, 0, -hj + 1, Plan.facing(Blocks.LECTERN, p.right));
        // a hanging lantern
        p.set(0, 3, 0, Blocks.LANTERN.defaultBlockState().setValue(LanternBlock.HANGING, true));
        // a plank to hang the lantern from
        p.set(0, 4, 0, Blocks.DARK_OAK_PLANKS);

        // two beds
        p.bed(-hi + 1 + 1, 0, hj - 2, p.back(), Blocks.BLUE_BED);
        // Both beds stand at i = -hi + 2 = -1, at j = 2 and j = -2, facing back.
        p.bed(-hi + 1 + 1, 0, -hj + 2, p.back(), Blocks.BLUE_BED);
        // guild banners out front
        for (int s = -1; s <= 1; s += 2) {
            // Guild banners at (6, ±5), three blocks out from the front wall and one beyond each
            // side wall, turned to face opposite d.
            BlockPos f = p.at(hi + 3, 0, s * (hj + 1));
            if (Scenes.clear(level, f) && Scenes.clear(level, f.above()))
                Banners.stand(level, f, Banners.Faction.GUILD, d.getOpposite().get2DDataValue() * 4);
        }
        // The lamp stands four blocks in front of the doorway.
        lamp(p, hi + 4, 0, Blocks.SPRUCE_FENCE);

        // a wagon and a llama pen
        wagon(new Plan(level, rnd, p.at(-hi - 4, 0, 1), d.getClockWise()));
        // The wagon stands behind the house at (-7, 0, 1), turned clockwise from d; the llama pen
        // of radius 2 is centred at j = 9, so its fence spans j = 7 to 11, two cells clear of the
        // side wall at j = 4.
        Plan llamas = new Plan(level, rnd, p.at(1, 0, hj + 5), d);
        pen(llamas, Blocks.SPRUCE_FENCE, Blocks.SPRUCE_FENCE_GATE, 2, EntityType.LLAMA);
    }

    /**
     * Builds a small cart in the plan's frame: a bed of top-half slabs at h = 0 over i = -1 to 1
     * and j = 0 to 1, cleared three high, trapdoor wheels just outside each long side at j = -1
     * and j = 2, two fence posts at i = 2, and a load of hay, a barrel and a chest.
     */
    static void wagon(Plan p) {
        for (int i = -1; i <= 1; i++) for (int j = 0; j <= 1; j++) {
            for (int h = 0; h <= 2; h++) p.set(i, h, j, Blocks.AIR);
            p.set(i, 0, j, Blocks.SPRUCE_SLAB.defaultBlockState()
                    .setValue(SlabBlock.TYPE, SlabType.TOP)); // hull boards
        }
        // trapdoor wheels on both sides
        for (int i = -1; i <= 1; i += 2) {
            BlockPos l = p.at(i, 0, -1);
            BlockPos r = p.at(i, 0, 2);
            // Each wheel faces away from the bed: left at j = -1, right at j = 2.
            Scenes.put(p.level, l, Plan.shutter(Blocks.DARK_OAK_TRAPDOOR, p.left()));
            Scenes.put(p.level, r, Plan.shutter(Blocks.DARK_OAK_TRAPDOOR, p.right));
        }
        // axle fence and the load: hay, a barrel
        p.set(2, 0, 0, Blocks.SPRUCE_FENCE);
        p.set(2, 0, 1, Blocks.SPRUCE_FENCE);
        p.set(-1, 1, 0, Blocks.HAY_BLOCK);
        p.set(-1, 1, 1, Plan.facing(Blocks.BARREL, Direction.UP));
        // the wagon's chest
        p.set(0, 1, 0, Plan.facing(Blocks.CHEST, p.right).setValue(ChestBlock.FACING, p.right));
        // The chest is set first, then stocked with three named cleavers and six wheat.
        p.stock(0, 1, 0, named(Items.IRON_AXE, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
                named(Items.IRON_AXE, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
                named(Items.IRON_AXE, "item.remains.orcish_cleaver", "lore.remains.gull_mark"),
                new ItemStack(Items.WHEAT, 6));
        // lantern on a post
        p.set(1, 1, 1, Blocks.SPRUCE_FENCE);
        // A lantern on a fence post at the load's corner.
        p.set(1, 2, 1, Blocks.LANTERN);
    }
}

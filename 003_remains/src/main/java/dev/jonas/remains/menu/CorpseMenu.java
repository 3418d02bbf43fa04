/*
 * Builds the menu that edits a corpse block. It wraps the corpse block entity's 13 gear slots as a
 * Container and lays them out next to the player's inventory. It also turns numbered button clicks
 * into edits. On the client a click is only acknowledged. On the server each click re-reads the
 * block entity and state at pos, changes either a block-state property or a block-entity field,
 * and then calls sync. A mount change may move the corpse to another position and reopen the
 * editor there. Edit rights go through mayEdit, both on each click and in stillValid.
 */
package dev.jonas.remains.menu;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Names;
import dev.jonas.remains.Person;
import dev.jonas.remains.Poses;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsConfig;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

/**
 * Menu behind the corpse editor: the corpse's gear slots, the player's
 * inventory, and the edit buttons.
 */
public class CorpseMenu extends AbstractContainerMenu {
    /* Buttons: one per direction wherever there are two ways to go. Pose
       buttons start at POSE; the offset indexes the sorted pose list. */
    public static final int STAGE_BACK = 0, STAGE_ON = 1;
    public static final int CAUSE_BACK = 2, CAUSE_ON = 3;
    public static final int MOUNT_BACK = 4, MOUNT_ON = 5;
    public static final int FACING_BACK = 6, FACING_ON = 7;
    public static final int SKEW_BACK = 8, SKEW_ON = 9;
    public static final int PERSON_BACK = 10, PERSON_ON = 11;
    public static final int REROLL = 12;
    public static final int RACE_BACK = 13, RACE_ON = 14;
    public static final int BLOOD_BACK = 15, BLOOD_ON = 16;
    public static final int KEEP = 17;
    /* Clears the custom pose. */
    public static final int RESET_POSE = 18;
    public static final int MIRROR = 19;
    /* One-step skew nudges. */
    public static final int SKEW_BACK_FINE = 20, SKEW_ON_FINE = 21;
    /* Roll a name for the body and show it, or toggle showing the name. */
    public static final int NAME_ROLL = 22, NAME_SHOW = 23;
    public static final int FLIES = 24;
    public static final int WEALTHY = 25;
    /**
     * Ids from POSE up pick a pose by offset into poses(): id 64 is the first pose, id 66 the
     * third.
     */
    public static final int POSE = 64, POSE_MAX = 4096;

    private static final int SKEW_STEP = 5; // skew change per click
    private static final int GEAR_Y = 124;
    private static final int WORN_X = 27;
    private static final int POCKET_X = 141;
    private static final int PIN_X = 219;
    /**
     * Maps screen order to gear index: the first four worn slots on screen show gear 2 to 5, and
     * the last two show gear 0 and 1.
     */
    private static final int[] WORN = {2, 3, 4, 5, 0, 1};
    private static final int INV_X = 69, INV_Y = 158;
    private static final int HOTBAR_Y = 216;

    private final Container gear;
    private final ContainerLevelAccess access;
    private final Level level;
    private final BlockPos pos;

    public CorpseMenu(int id, Inventory inv, BlockPos pos) {
        super(RemainsMenus.CORPSE.get(), id);
        this.level = inv.player.level();
        this.pos = pos;
        // On the client there is no level access, so the block and distance part of stillValid
        // passes there and only mayEdit decides.
        this.access = level.isClientSide ? ContainerLevelAccess.NULL : ContainerLevelAccess.create(level, pos);
        /* Gear slots edit the corpse's own inventory; without a corpse they
           fall back to an empty container. */
        this.gear = level.getBlockEntity(pos) instanceof CorpseBlockEntity corpse ? new Gear(corpse) : new SimpleContainer(13);
        // Only the server calls unpack, and it does so before any slot is added.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CorpseBlockEntity corpse) {
            corpse.unpack(inv.player);
        }

        /* Gear row: worn, the four pockets, the three pins; then the player's
           inventory and hotbar. */
        for (int i = 0; i < WORN.length; i++) {
            // Slot i sits 18 pixels right of slot i-1 and shows gear WORN[i]: i = 0 is at x = 27
            // showing gear 2, and i = 4 is at x = 99 showing gear 0.
            addSlot(new Slot(gear, WORN[i], WORN_X + 18 * i, GEAR_Y));
        }
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(gear, 6 + i, POCKET_X + 18 * i, GEAR_Y));
        }
        for (int i = 0; i < 3; i++) {
            // Pins are gear 10 to 12; the wall mount writes its arrow into gear 10.
            addSlot(new Slot(gear, 10 + i, PIN_X + 18 * i, GEAR_Y));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory uses Inventory indices 9 to 35; row 1, column 2 is index 9 + 9 +
                // 2 = 20, drawn at (105, 176).
                addSlot(new Slot(inv, 9 + row * 9 + col, INV_X + 18 * col, INV_Y + 18 * row));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar is Inventory 0 to 8, so menu slots 13 to 39 are the main inventory and 40 to
            // 48 the hotbar.
            addSlot(new Slot(inv, col, INV_X + 18 * col, HOTBAR_Y));
        }
    }

    /* Creative players may always edit; survival players only when the config allows it. */
    public static boolean mayEdit(Player player) {
        return player.getAbilities().instabuild || RemainsConfig.survivalEditor();
    }

    public BlockPos pos() {
        return pos;
    }

    /** Null once the corpse block entity is gone. */
    public @Nullable CorpseBlockEntity corpse() {
        // Looked up fresh each call, so it reflects a corpse that was moved or broken since the
        // menu opened.
        return level.getBlockEntity(pos) instanceof CorpseBlockEntity corpse ? corpse : null;
    }

    public BlockState state() {
        return level.getBlockState(pos);
    }

    public Mount mount() {
        BlockState state = state();
        // Falls back to FLOOR when the block at pos is no longer a corpse.
        return state.getBlock() instanceof CorpseBlock ? state.getValue(CorpseBlock.MOUNT) : Mount.FLOOR;
    }

    /**
     * The ids of every pose for the current mount, sorted by id.
     */
    public List<ResourceLocation> poses() {
        // Keeps only poses of the current mount and sorts them by id string, which gives the fixed
        // order that clickMenuButton relies on when it turns a POSE id into an index; without the
        // registry the list is empty.
        Mount mount = mount();
        return level.registryAccess().registry(CorpsePose.REGISTRY)
                .map(registry -> registry.entrySet().stream()
                        .filter(e -> e.getValue().mount() == mount)
                        .map(e -> e.getKey().location())
                        .sorted(Comparator.comparing(ResourceLocation::toString))
                        .toList())
                .orElse(List.of());
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!mayEdit(player)) {
            return false;
        }
        // The client reports success without touching anything; the real edit happens when the
        // server runs the same id.
        if (level.isClientSide) {
            return true;
        }
        // A missing block entity or a replaced block makes every button fail.
        if (!(level.getBlockEntity(pos) instanceof CorpseBlockEntity corpse)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof CorpseBlock)) {
            return false;
        }
        if (id >= POSE) {
            List<ResourceLocation> poses = poses();
            int i = id - POSE;
            // An offset past the end of the list, for example id 70 with only five poses, is
            // refused.
            if (i >= poses.size()) {
                return false;
            }
            // Changes only the pose; the current skew and person are passed back unchanged.
            corpse.look(poses.get(i), corpse.skew(), corpse.person());
            corpse.sync();
            return true;
        }
        return switch (id) {
            // Stage, cause, mount and race cycle with wrap-around through step, so going back from
            // the first value gives the last.
            case STAGE_BACK -> put(state, CorpseBlock.STAGE, step(CorpseStage.values(), state.getValue(CorpseBlock.STAGE), -1));
            case STAGE_ON -> put(state, CorpseBlock.STAGE, step(CorpseStage.values(), state.getValue(CorpseBlock.STAGE), 1));
            case CAUSE_BACK -> put(state, CorpseBlock.CAUSE, step(CauseOfDeath.values(), state.getValue(CorpseBlock.CAUSE), -1));
            case CAUSE_ON -> put(state, CorpseBlock.CAUSE, step(CauseOfDeath.values(), state.getValue(CorpseBlock.CAUSE), 1));
            case MOUNT_BACK -> mount(player, state, corpse, -1);
            case MOUNT_ON -> mount(player, state, corpse, 1);
            case FACING_BACK -> put(state, CorpseBlock.FACING, turn(state.getValue(CorpseBlock.FACING), -1));
            case FACING_ON -> put(state, CorpseBlock.FACING, turn(state.getValue(CorpseBlock.FACING), 1));
            case SKEW_BACK -> skew(corpse, -SKEW_STEP);
            case SKEW_ON -> skew(corpse, SKEW_STEP);
            case PERSON_BACK -> person(corpse, new Person(corpse.person().race(), corpse.person().variant() - 1));
            case PERSON_ON -> person(corpse, new Person(corpse.person().race(), corpse.person().variant() + 1));
            case REROLL -> reroll(corpse);
            case RACE_BACK -> person(corpse, new Person(step(Race.values(), corpse.person().race(), -1), corpse.person().variant()));
            case RACE_ON -> person(corpse, new Person(step(Race.values(), corpse.person().race(), 1), corpse.person().variant()));
            case BLOOD_BACK -> blood(corpse, -1);
            case BLOOD_ON -> blood(corpse, 1);
            // Each toggle also restarts the since time at the current game time, whether
            // preservation turns on or off.
            case KEEP -> {
                corpse.setPreserved(!corpse.preserved());
                corpse.setSince(level.getGameTime());
                corpse.sync();
                yield true;
            }
            case RESET_POSE -> {
                corpse.setCustomPose(null);
                corpse.sync();
                yield true;
            }
            case MIRROR -> {
                // Mirrors the pose currently resolved for the corpse and stores the result as its
                // custom pose.
                corpse.setCustomPose(corpse.resolvePose().mirrored());
                corpse.sync();
                yield true;
            }
            case SKEW_BACK_FINE -> skew(corpse, -1);
            case SKEW_ON_FINE -> skew(corpse, 1);
            // The rolled name depends on the corpse's person, and rolling also turns name display
            // on.
            case NAME_ROLL -> {
                corpse.setName(Names.roll(corpse.person(), level.getRandom()));
                corpse.setShowName(true);
                corpse.sync();
                yield true;
            }
            case NAME_SHOW -> {
                corpse.setShowName(!corpse.showName());
                corpse.sync();
                yield true;
            }
            case FLIES -> {
                corpse.setFlies(!corpse.flies());
                corpse.sync();
                yield true;
            }
            case WEALTHY -> {
                corpse.setWealthy(!corpse.wealthy());
                corpse.sync();
                yield true;
            }
            // Unknown ids below POSE do nothing and report failure.
            default -> false;
        };
    }

    private <T extends Comparable<T>> boolean put(BlockState state, Property<T> prop, T value) {
        // UPDATE_ALL notifies neighbours and sends the new state to clients.
        level.setBlock(pos, state.setValue(prop, value), Block.UPDATE_ALL);
        return true;
    }

    /* Steps the mount in the given direction, skipping mounts that have no
       wall or hang spot or can't survive there. The moved corpse gets a fresh
       pose for its new mount, and a wall corpse without a pin gets an arrow. */
    private boolean mount(Player player, BlockState state, CorpseBlockEntity corpse, int step) {
        Mount now = state.getValue(CorpseBlock.MOUNT);
        // Tries each other mount at most once, at offsets step, 2·step and so on, wrapping through
        // step; the starting mount is never retried, and the first one that fits is used.
        for (int i = 1; i < Mount.values().length; i++) {
            Mount next = step(Mount.values(), now, step * i);
            BlockState candidate = state.setValue(CorpseBlock.MOUNT, next);
            if (next == Mount.WALL) {
                // Picks a wall-facing direction starting from the current facing; null means there
                // is no wall to mount on, so this mount is skipped.
                Direction facing = CorpseBlock.wallFacing(level, pos, state.getValue(CorpseBlock.FACING));
                if (facing == null) {
                    continue;
                }
                candidate = candidate.setValue(CorpseBlock.FACING, facing);
            }
            BlockPos target = pos;
            if (next == Mount.CEILING) {
                // A ceiling mount may hang the corpse at a different position, which then becomes
                // the target.
                BlockPos hang = CorpseBlock.hangSpot(level, pos);
                if (hang == null) {
                    continue;
                }
                target = hang;
            }
            // The survival check runs at the target, so a hang spot is judged where the corpse
            // will actually be.
            if (!candidate.canSurvive(level, target)) {
                continue;
            }
            if (target.equals(pos)) {
                level.setBlock(pos, candidate, Block.UPDATE_ALL);
            } else {
                CorpseBlock.move(level, pos, target, candidate);
            }
            // Reads the block entity at the target after placing or moving, since a moved corpse
            // no longer lives at pos.
            if (level.getBlockEntity(target) instanceof CorpseBlockEntity moved) {
                Mount resolved = next;
                // Picks a random pose fitting the new mount; on a wall the skew is clamped to
                // between -9 and 9, so 25 becomes 9.
                moved.look(Poses.pick(level.registryAccess(), Poses.of(resolved), level.getRandom()),
                        resolved == Mount.WALL ? Mth.clamp(moved.skew(), -9f, 9f) : moved.skew(), moved.person());
                if (resolved == Mount.WALL && !moved.pinned()) {
                    // Gear 10 is the first pin slot.
                    moved.put(10, new ItemStack(Items.ARROW)); // pin the body to the wall
                }
                moved.sync();
                // The menu's own pos now points at the old spot, so after a move the editor is
                // reopened at the target.
                if (!target.equals(pos) && player instanceof ServerPlayer sp) {
                    CorpseBlock.openEditor(sp, target); // reopen the editor at the new position
                }
                return true;
            }
            // If no corpse entity is found at the target, the method gives up without trying the
            // remaining mounts.
            return false;
        }
        return false;
    }

    private boolean skew(CorpseBlockEntity corpse, int by) {
        corpse.setSkew(corpse.skew() + by);
        corpse.sync();
        return true;
    }

    private boolean person(CorpseBlockEntity corpse, Person person) {
        corpse.setPerson(person);
        corpse.sync();
        return true;
    }

    private boolean blood(CorpseBlockEntity corpse, int by) {
        // Blood cycles through 0, 1 and 2; floorMod wraps 0 - 1 to 2 and 2 + 1 to 0.
        corpse.setBlood(Math.floorMod(corpse.blood() + by, 3));
        corpse.sync();
        return true;
    }

    private boolean reroll(CorpseBlockEntity corpse) {
        // Keeps the race but draws a new random person of it, then lets Corpses.roll redo the
        // corpse around that person.
        Corpses.roll(level.registryAccess(), corpse, level.getRandom(), Person.random(corpse.person().race(), level.getRandom()));
        corpse.sync();
        return true;
    }

    private static <T> T step(T[] values, T from, int by) {
        // Compares by reference, which suits enum constants; if from is not found, i stays 0 and
        // the result is values[by mod length].
        int i = 0;
        for (int j = 0; j < values.length; j++) {
            if (values[j] == from) {
                i = j;
            }
        }
        // floorMod wraps both ways: with four values, index 3 + 1 gives index 0, and index 0 - 1
        // gives index 3.
        return values[Math.floorMod(i + by, values.length)];
    }

    private static Direction turn(Direction from, int by) {
        // Horizontal directions have 2D values 0 to 3 (south, west, north, east), so +1 turns
        // clockwise: east (3) becomes south (0).
        return Direction.from2DDataValue(Math.floorMod(from.get2DDataValue() + by, 4));
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the player loses edit rights, moves too far away, or the block is
        // no longer a corpse.
        return mayEdit(player) && stillValid(access, player, RemainsBlocks.CORPSE.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        /* Shift-click moves stacks between the corpse's gear and the player's inventory. */
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // The 13 gear slots are menu indices 0 to 12; everything above them belongs to the player.
        int body = WORN.length + 4 + 3;
        if (index < body) {
            // Gear goes to the player's slots, filled from the end, so the hotbar is tried before
            // the main inventory.
            if (!moveItemStackTo(stack, body, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, body, false)) {
            return ItemStack.EMPTY;
        }
        // An emptied stack must be replaced by the EMPTY constant; a partly moved one only marks
        // the slot changed.
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return copy;
    }

    /**
     * The corpse's gear as a container; every change syncs the block.
     */
    private record Gear(CorpseBlockEntity entity) implements Container {
        @Override
        public int getContainerSize() {
            // 13 equals the six worn, four pocket and three pin slots, and the fallback
            // SimpleContainer has the same size.
            return 13;
        }

        @Override
        public boolean isEmpty() {
            // Emptiness comes from the corpse's stripped flag rather than from checking each slot.
            return entity.stripped();
        }

        @Override
        public ItemStack getItem(int slot) {
            return entity.gear(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            // Takes directly from the corpse's backing list and syncs only when something was
            // actually removed.
            ItemStack taken = ContainerHelper.removeItem(entity.all(), slot, count);
            if (!taken.isEmpty()) {
                setChanged();
            }
            return taken;
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            // Takes the whole stack with no sync, as the "no update" contract asks.
            return ContainerHelper.takeItem(entity.all(), slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            // Writes go through the corpse's put rather than the raw list.
            entity.put(slot, stack);
        }

        @Override
        public void setChanged() {
            entity.sync();
        }

        @Override
        public boolean stillValid(Player player) {
            return mayEdit(player);
        }

        @Override
        public void clearContent() {
            // Empties the backing list in place, then syncs once.
            entity.all().clear();
            setChanged();
        }
    }
}

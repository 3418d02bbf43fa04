/*
 * Makes a nine-block door, three wide and three high, built around a master block at the bottom
 * centre. Placement checks the eight other spots, and onPlaced fills them with the PART that
 * matches; breaking any part clears the rest. Using the door with an item that passes the key
 * check flips OPEN on every part. Opening also schedules a tick on the master that closes the door
 * 800 ticks later. The master's Swing block entity eases a client-side value toward OPEN each
 * tick.
 */
package dev.jonas.remains.opus.works;

import com.mojang.serialization.MapCodec;

import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.gear.Heist;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9904;

/**
 * A 3x3 vault door. Only a VAULT_KEY that fits this door opens it; anything else
 * reports the door as locked. The master part carries the swinging {@link Swing} panel.
 */
public final class VaultDoor extends class_2383 implements class_2343 {
    public static final MapCodec<VaultDoor> CODEC = method_54094(VaultDoor::new);
    /** 0-8 over the 3x3 panel: part % 3 runs across, part / 3 is the row from the bottom. */
    public static final class_2758 PART = class_2758.method_11867("part", 0, 8);
    public static final class_2746 OPEN = class_2741.field_12537;
    /** The bottom-centre part, which holds the block entity and schedules closing. */
    public static final int MASTER = 1;

    /**
     * Both boxes are a full-height slab six pixels thick through the middle of the block. NS spans
     * X and EW spans Z.
     */
    private static final class_265 NS = class_2248.method_9541(0, 0, 5, 16, 16, 11); // door closed north/south
    private static final class_265 EW = class_2248.method_9541(5, 0, 0, 11, 16, 16); // door closed east/west

    public VaultDoor(class_4970.class_2251 settings) {
        super(settings);
        // The default state is the master part, so the block the item places becomes the master
        // and onPlaced fills in the rest.
        method_9590(this.field_10647.method_11664()
                .method_11657(field_11177, class_2350.field_11043).method_11657(PART, 1).method_11657(OPEN, false));
    }

    @Override protected MapCodec<? extends class_2383> method_53969() { return CODEC; }

    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177, PART, OPEN);
    }

    /** The direction the panel runs along. */
    static class_2350 right(class_2350 facing) { return facing.method_10160(); }

    /** The block position of panel {@code part}, from the master. */
    static class_2338 at(class_2338 master, class_2350 facing, int part) {
        class_2350 right = right(facing);
        // Worked: part 0 sits one block left of the master on row 0, part 5 one block right on row
        // 1, and part 7 two blocks straight above.
        return master.method_10079(right, part % 3 - 1).method_10086(part / 3);
    }

    /** The master (bottom centre) from any part of the panel. */
    public static class_2338 master(class_2338 pos, class_2680 state) {
        int part = state.method_11654(PART);
        class_2350 right = right(state.method_11654(field_11177));
        // Inverse of at: from part 8 it moves one block left and two down, and part 1 stays where
        // it is.
        return pos.method_10079(right, 1 - part % 3).method_10087(part / 3);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The door faces back toward the placer.
        class_2350 facing = context.method_8042().method_10153();
        class_2338 master = context.method_8037();
        // Refuses placement when the master's height plus 2 reaches the level's top bound.
        // Returning null cancels placing.
        if (master.method_10264() + 2 >= context.method_8045().method_31600()) return null;
        for (int part = 0; part < 9; part++) {
            if (part == MASTER) continue;
            // Every other spot must be replaceable for this placement, or nothing is placed.
            if (!context.method_8045().method_8320(at(master, facing, part)).method_26166(context)) return null;
        }
        return this.method_9564().method_11657(field_11177, facing);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 master, class_2680 state, class_1309 placer, class_1799 stack) {
        // Runs after the master is in the world. Each part is written with flag 3 as a copy of the
        // master's state carrying its own PART.
        for (int part = 0; part < 9; part++) {
            if (part == MASTER) continue;
            level.method_8652(at(master, state.method_11654(field_11177), part),
                    state.method_11657(PART, part), 3);
        }
    }

    /** When one part is removed, the rest of the door goes with it. */
    @Override
    protected void method_66388(class_2680 state, class_3218 level, class_2338 pos, boolean projectile) {
        // Opening and closing swap in a state of the same block, so the cleanup runs only when the
        // block here is now something else.
        class_2680 now = level.method_8320(pos);
        if (!now.method_27852(this)) {
            class_2338 master = master(pos, state);
            for (int part = 0; part < 9; part++) {
                class_2338 panel = at(master, state.method_11654(field_11177), part);
                // Parts that are already gone are skipped, which ends the chain as each removed
                // part runs this method in turn. Flag 35 adds the skip-drops bit to the usual 3.
                if (!panel.equals(pos) && level.method_8320(panel).method_27852(this))
                    level.method_8652(panel, class_2246.field_10124.method_9564(), 35);
            }
        }
        super.method_66388(state, level, pos, projectile);
    }

    private static boolean corner(int part) { return part == 0 || part == 2 || part == 6 || part == 8; }

    /** Closed, every part is solid. Open, only the four corners keep their shape. */
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // When open, only the corner parts stay solid, so the middle cross of five parts can be
        // walked through.
        if (state.method_11654(OPEN) && !corner(state.method_11654(PART))) return class_259.method_1073();
        // A door facing north or south lies across Z, so its slab spans X.
        return state.method_11654(field_11177).method_10166() == class_2350.class_2351.field_11051 ? NS : EW;
    }

    protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }

    /** A fitting vault key toggles the door; anything else reports it locked. */
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level,
                                      class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Whichever part is clicked, the key check and the toggle work from the master.
        class_2338 master = master(pos, state);
        // The door needs both a VAULT_KEY item and a passing Heist.fits for this master. Failing
        // either only shows the locked message.
        if (!stack.method_31574(OpusBlocks.VAULT_KEY.get()) || !Heist.fits(stack, master)) {
            locked(level, pos, player);
            return class_1269.field_5812;
        }
        // The new value comes from the clicked part's state, which set keeps equal across all
        // parts.
        boolean open = !state.method_11654(OPEN);
        // State changes run only on the server; the client just returns the same result.
        if (!level.method_8608()) {
            set(level, master, state.method_11654(field_11177), open);
            if (open) {
                // A key that closes the door early does not cancel this tick. When it fires, the
                // tick finds OPEN false and does nothing.
                level.method_64310(master, this, 800); // closes itself after 800 ticks
                if (level instanceof class_3218 serverLevel) Heist.opened(player, serverLevel, master, stack);
            }
        }
        return class_1269.field_5812;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // This path only reports the door as locked.
        locked(level, pos, player);
        return class_1269.field_5812;
    }

    private static void locked(class_1937 level, class_2338 pos, class_1657 player) {
        // Does nothing on the client. The server shows the message on the action bar and plays the
        // sound.
        if (level.method_8608()) return;
        player.method_7353(class_2561.method_43471("message.opus.vault_locked"), true);
        level.method_8396(null, pos, class_3417.field_24062, class_3419.field_15245, 1.0f, 0.6f);
    }

    /** Sets OPEN on every part and plays the door sounds above the master. */
    private void set(class_1937 level, class_2338 master, class_2350 facing, boolean open) {
        for (int part = 0; part < 9; part++) {
            class_2338 panel = at(master, facing, part);
            class_2680 state = level.method_8320(panel);
            // Missing parts are skipped rather than recreated.
            if (state.method_27852(this)) level.method_8652(panel, state.method_11657(OPEN, open), 3);
        }
        // The sounds play one block above the master, in the panel's middle row.
        class_2338 above = master.method_10084();
        level.method_8396(null, above, class_3417.field_48793, class_3419.field_15245, 1.4f, open ? 0.6f : 0.5f);
        level.method_8396(null, above, open ? class_3417.field_14567 : class_3417.field_14819, class_3419.field_15245, 1.2f, 0.45f);
        level.method_8396(null, above, class_3417.field_16865, class_3419.field_15245, 0.8f, 0.5f);
    }

    /**
     * Neighbour updates are ignored; parts are removed only through the replacement hook above.
     */
    protected void method_9612(class_2680 state, class_1937 level, class_2338 master, class_2248 neighbor, class_9904 orientation, boolean movedByPiston) {}

    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 rnd) {
        // Only the master's scheduled tick closes the door, and only while it is still open.
        if (state.method_11654(OPEN) && state.method_11654(PART) == MASTER)
            set(level, pos, state.method_11654(field_11177), false);
    }

    @Override public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Only the master gets a Swing; the other parts have no block entity.
        return state.method_11654(PART) == MASTER ? new Swing(pos, state) : null;
    }

    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // The ticker runs only on the client, and only for the vault door type. The server gets no
        // ticker.
        return level.method_8608() && type == DwarfWork.VAULT_DOOR_BE.get()
                ? (l, p, s, be) -> ((Swing) be).tick(s) : null;
    }

    /** The master's block entity: eases the panel between shut (0) and open (1). */
    public static final class Swing extends class_2586 {
        /**
         * openO holds the value from one tick earlier, next to the current open.
         */
        public float open, openO;

        public Swing(class_2338 pos, class_2680 state) {
            super(DwarfWork.VAULT_DOOR_BE.get(), pos, state);
            // Starts from the state's current value, so a door loaded open does not swing open
            // again.
            this.open = this.openO = state.method_11654(OPEN) ? 1 : 0;
        }

        void tick(class_2680 state) {
            this.openO = this.open;
            float target = state.method_11654(OPEN) ? 1 : 0;
            // Moves at most 1/150 per tick toward the target and stops exactly on it. Worked:
            // closing from 0.5 steps by -1/150 and reaches 0 after 75 ticks.
            this.open += Math.signum(target - this.open) * Math.min(Math.abs(target - this.open), 1f / 150); // 150 ticks for a full swing
        }
    }
}

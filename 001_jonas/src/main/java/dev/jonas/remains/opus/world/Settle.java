package dev.jonas.remains.opus.world;

import dev.jonas.remains.opus.OpusBlocks;

import java.util.ArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.class_2215;
import net.minecraft.class_2241;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2260;
import net.minecraft.class_2272;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2354;
import net.minecraft.class_2356;
import net.minecraft.class_2362;
import net.minecraft.class_2399;
import net.minecraft.class_2440;
import net.minecraft.class_2488;
import net.minecraft.class_2510;
import net.minecraft.class_2546;
import net.minecraft.class_2555;
import net.minecraft.class_2557;
import net.minecraft.class_2577;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3233;
import net.minecraft.class_3481;
import net.minecraft.class_3749;
import net.minecraft.class_5281;
import net.minecraft.class_5544;

/**
 * Removes or reattaches blocks that were left without support after building.
 */
public final class Settle {
    /**
     * Never instantiated; the class only holds static passes.
     */
    private Settle() {}

    /**
     * Positions the builder marked as intentional; the settle passes leave them alone. Kept per thread.
     */
    private static final ThreadLocal<java.util.Set<class_2338>> KEEP =
            ThreadLocal.withInitial(java.util.HashSet::new);

    /** The builder declares this block intentional and hands it to the settle passes unharmed. */
    public static void keep(class_2338 pos) {
        // Stored through method_10062, the same call box uses when it collects cells, so the
        // contains check in one matches by position.
        KEEP.get().add(pos.method_10062());
    }

    /**
     * Horizontal sides only, tried in this order; the first one that holds wins when a class_3749
     * block is turned into a sconce.
     */
    private static final class_2350[] SIDES = {
        class_2350.field_11043, class_2350.field_11035, class_2350.field_11034,
        class_2350.field_11039
    };

    /**
     * Settles a set of cells through the given reads and writes, in up to four passes. Returns how many
     * blocks were changed.
     */
    public static int over(
            Iterable<class_2338> cells,
            Function<class_2338, class_2680> get,
            BiConsumer<class_2338, class_2680> set) {
        int fixed = 0;
        // Removing a block can leave a neighbour without support, so later rounds catch such
        // chains; a chain longer than four steps is left partly settled. The loop stops after the
        // first round with no change.
        for (int round = 0; round < 4; round++) {
            int n = 0;
            for (class_2338 pos : cells) {
                n += one(pos, get, set) ? 1 : 0;
            }
            // A cell changed in more than one round is counted once per round.
            fixed += n;
            if (n == 0) {
                break;
            }
        }
        return fixed;
    }

    static boolean solid(class_2680 s) {
        // Solid here means not air, holding no fluid, and false for method_45474.
        return !s.method_26215() && s.method_26227().method_15769() && !s.method_45474();
    }

    private static boolean one(
            class_2338 pos,
            Function<class_2338, class_2680> get,
            BiConsumer<class_2338, class_2680> set) {
        class_2680 s = get.apply(pos);
        // Air and any cell holding a fluid are never changed, so waterlogged blocks stay as they
        // are.
        if (s.method_26215() || !s.method_26227().method_15769()) {
            return false;
        }
        class_2680 below = get.apply(pos.method_10074());
        class_2680 above = get.apply(pos.method_10084());
        class_2248 b = s.method_26204();

        if (b instanceof class_3749) {
            boolean hanging = s.<Boolean>method_11654(class_3749.field_16545);
            // A hanging one is held by a solid block above or by field_23985; a standing one only
            // by a solid block below.
            boolean held = hanging ? solid(above) || above.method_27852(class_2246.field_23985) : solid(below);
            if (held) {
                return false;
            }
            for (class_2350 d : SIDES) {
                // class_2354 neighbours do not count as a wall. The sconce faces the opposite of
                // d, the same back direction the wall rule below checks.
                if (solid(get.apply(pos.method_10093(d))) && !(get.apply(pos.method_10093(d)).method_26204() instanceof class_2354)) {
                    set.accept(pos, OpusBlocks.SCONCE.get().method_9564()
                            .method_11657(class_2741.field_12481, d.method_10153()));
                    return true;
                }
            }
            // With no wall to use, switch to hanging or standing before giving up and removing it.
            if (solid(above)) {
                set.accept(pos, s.method_11657(class_3749.field_16545, true));
                return true;
            }
            if (solid(below)) {
                set.accept(pos, s.method_11657(class_3749.field_16545, false));
                return true;
            }
            set.accept(pos, class_2246.field_10124.method_9564());
            return true;
        }

        // blocks that stand on the ground go when there is no solid block below
        if (needsFloor(s) && !solid(below)) {
            set.accept(pos, class_2246.field_10124.method_9564());
            return true;
        }
        // wall-mounted blocks need a solid block at their back
        if (b instanceof class_2399 || b instanceof class_2555 || b instanceof class_2546 || (b == OpusBlocks.SCONCE.get())) {
            class_2350 facing = s.<class_2350>method_11654(class_2741.field_12481);
            if (!solid(get.apply(pos.method_10093(facing.method_10153())))) {
                set.accept(pos, class_2246.field_10124.method_9564());
                return true;
            }
            return false;
        }
        // positions the builder marked to keep
        if (KEEP.get().contains(pos)) {
            return false;
        }
        // stairs stay as they were placed
        if (b instanceof class_2510) {
            return false;
        }
        // The listed blocks and those in tag field_15503 are exempt from the isolation rule.
        if (b != class_2246.field_23985 && !s.method_26164(class_3481.field_15503)
                && b != class_2246.field_31037 && b != class_2246.field_10343
                && b != OpusBlocks.CHANDELIER.get()) {
            // removed only when every neighbour is air
            for (class_2350 d : class_2350.values()) {
                // All six directions count, up and down included.
                if (!get.apply(pos.method_10093(d)).method_26215()) {
                    return false;
                }
            }
            set.accept(pos, class_2246.field_10124.method_9564());
            return true;
        }
        return false;
    }

    /** Blocks that need a solid block below them. */
    private static boolean needsFloor(class_2680 s) {
        class_2248 b = s.method_26204();
        return b instanceof class_5544 || b instanceof class_2577 || b instanceof class_2440
                || b instanceof class_2557 || b instanceof class_2362 || b instanceof class_2241
                || b == class_2246.field_10336 || b == class_2246.field_22092
                || b instanceof class_2215 || b instanceof class_2272
                || b instanceof class_2356 || b instanceof class_2488
                || b instanceof class_2260;
    }

    /**
     * Settles every non-air block in a box; in a generation region only the cells it can access. Clears the
     * kept positions afterwards.
     */
    public static int box(class_5281 level, class_2338 min, class_2338 max) {
        var cells = new ArrayList<class_2338>();
        for (class_2338 cell : class_2338.method_10097(min, max)) {
            // Cells the generation region cannot access are skipped without being read.
            if (level instanceof class_3233 region && !region.method_37368(cell)) {
                continue;
            }
            // Only cells that are non-air at this point are visited; blocks that appear later in
            // the box are not.
            if (!level.method_8320(cell).method_26215()) {
                cells.add(cell.method_10062());
            }
        }
        try {
            return over(cells, level::method_8320, (q1, st) -> level.method_8652(q1, st, 2));
        } finally {
            // Runs even when a pass throws, so kept positions never carry into the next box on
            // this thread; over alone does not clear them.
            KEEP.get().clear();
        }
    }
}

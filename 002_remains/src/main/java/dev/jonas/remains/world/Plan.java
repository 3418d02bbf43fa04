package dev.jonas.remains.world;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2465;
import net.minecraft.class_2510;
import net.minecraft.class_2533;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2742;
import net.minecraft.class_2745;
import net.minecraft.class_2756;
import net.minecraft.class_2760;
import net.minecraft.class_2960;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

/**
 * Places blocks in a frame turned to the site's front: {@code a} runs along the front, {@code n} along the
 * right and {@code h} up from the origin.
 */
public final class Plan {

    public final class_5281 level;
    public final class_5819 rnd;
    public final class_2338 o;
    /** The site's front: +a. */
    public final class_2350 front;
    /** The site's right: +n. */
    public final class_2350 right;

    public Plan(class_5281 level, class_5819 rnd, class_2338 origin, class_2350 front) {
        this.level = level;
        this.rnd = rnd;
        this.o = origin.method_10062();
        this.front = front;
        // Right is front turned clockwise, so the frame keeps the same handedness for every front.
        this.right = front.method_10170();
    }

    public class_2350 back() { return this.front.method_10153(); }

    public class_2350 left() { return this.right.method_10153(); }

    public class_2338 at(int a, int h, int n) {
        // For example, with front north, at(2, 3, 1) is two blocks north, one block east and three
        // blocks up from the origin.
        return this.o.method_10079(this.front, a).method_10079(this.right, n).method_10086(h);
    }

    public void set(int a, int h, int n, class_2680 state) { Scenes.put(this.level, at(a, h, n), state); }

    public void set(int a, int h, int n, class_2248 block) { set(a, h, n, block.method_9564()); }

    /**
     * Places the state only where the spot is clear and the block below cannot be replaced; reports whether
     * it did.
     */
    public boolean loose(int a, int h, int n, class_2680 state) {
        class_2338 pos = at(a, h, n);
        // A replaceable block below counts as no support, so nothing is left resting on it.
        if (!Scenes.clear(this.level, pos) || this.level.method_8320(pos.method_10074()).method_45474()) return false;
        Scenes.put(this.level, pos, state);
        return true;
    }

    public class_2680 get(int a, int h, int n) { return this.level.method_8320(at(a, h, n)); }

    public void box(int a0, int a1, int h0, int h1, int n0, int n1, class_2680 state) {
        // Both bounds are inclusive: 0..2 by 0..0 by 0..1 places six blocks. A lower bound above
        // its upper bound places nothing.
        for (int a = a0; a <= a1; a++) for (int h = h0; h <= h1; h++) for (int n = n0; n <= n1; n++) set(a, h, n, state);
    }

    public static class_2680 stair(class_2248 block, class_2350 direction, boolean flipped) {
        return block.method_9564()
            .method_11657(class_2510.field_11571, direction)
            .method_11657(class_2510.field_11572, flipped ? class_2760.field_12619 : class_2760.field_12617);
    }

    public static class_2680 log(class_2248 block, class_2350.class_2351 axis) { return block.method_9564().method_11657(class_2465.field_11459, axis); }

    public static class_2680 facing(class_2248 block, class_2350 direction) {
        class_2680 state = block.method_9564();
        // Horizontal facing wins over full facing. A block with neither property comes back
        // unchanged.
        if (state.method_28498(class_2741.field_12481)) return state.method_11657(class_2741.field_12481, direction);
        if (state.method_28498(class_2741.field_12525)) return state.method_11657(class_2741.field_12525, direction);
        return state;
    }

    public static class_2680 shutter(class_2248 block, class_2350 out) {
        // The trapdoor is always placed open.
        return block.method_9564().method_11657(class_2533.field_11177, out).method_11657(class_2533.field_11631, true);
    }

    /** Both halves of a bed; the head lies one step toward {@code head} from the foot at {@code a, h, n}. */
    public void bed(int a, int h, int n, class_2350 head, class_2248 block) {
        class_2338 foot = at(a, h, n);
        class_2680 flat = block.method_9564().method_11657(class_2244.field_11177, head);
        // Both halves are set with flag 2, which skips neighbour updates, so neither half reacts
        // to the other being absent.
        this.level.method_8652(foot, flat.method_11657(class_2244.field_9967, class_2742.field_12557), 2);
        this.level.method_8652(foot.method_10093(head), flat.method_11657(class_2244.field_9967, class_2742.field_12560), 2);
    }

    /** Both halves of a door, facing opposite to {@code out}. */
    public void door(int a, int h, int n, class_2350 out, class_2248 block) {
        class_2338 lower = at(a, h, n);
        // The door faces against out.
        class_2680 near = block.method_9564().method_11657(class_2323.field_10938, out.method_10153());
        this.level.method_8652(lower, near.method_11657(class_2323.field_10946, class_2756.field_12607), 2);
        this.level.method_8652(lower.method_10084(), near.method_11657(class_2323.field_10946, class_2756.field_12609), 2);
    }

    /** Both halves of a double chest: the anchor at {@code a, h, n}, its twin along {@code along}, both facing {@code facing}. */
    public void chestPair(int a, int h, int n, class_2350 facing, class_2350 along) {
        class_2338 anchor = at(a, h, n);
        class_2338 other = anchor.method_10093(along);
        // The anchor is the left half only when its twin lies clockwise of facing. The two halves
        // always get opposite types.
        boolean anchorIsLeft = along == facing.method_10170();
        class_2680 base = class_2246.field_10034.method_9564().method_11657(class_2281.field_10768, facing);
        Scenes.put(this.level, anchor, base.method_11657(class_2281.field_10770, anchorIsLeft ? class_2745.field_12574 : class_2745.field_12571));
        Scenes.put(this.level, other, base.method_11657(class_2281.field_10770, anchorIsLeft ? class_2745.field_12571 : class_2745.field_12574));
    }

    /** The bed matching a wool or carpet block, falling back to a default bed. */
    public static class_2248 bedFor(class_2248 cloth) {
        // Example: "red_wool" and "red_carpet" both become "red_bed". The namespace is dropped and
        // the default one is used.
        String id = class_7923.field_41175.method_10221(cloth).method_12832().replace("_wool", "_bed").replace("_carpet", "_bed");
        class_2248 bed = class_7923.field_41175.method_63535(class_2960.method_60656(id));
        // Any id that does not resolve to a bed block falls back to the fixed bed.
        return bed instanceof class_2244 ? bed : class_2246.field_10288;
    }

    /** Puts each non-empty stack into a random empty slot of the container at the spot, giving up after eight tries. */
    public void stock(int a, int h, int n, class_1799... items) {
        // If the spot holds no container, nothing is stocked.
        if (!(this.level.method_8321(at(a, h, n)) instanceof class_1263 container)) return;
        for (class_1799 item : items) {
            if (item.method_7960()) continue;
            // Slots may repeat across tries. A stack that finds no empty slot in eight tries is
            // dropped.
            for (int attempt = 0; attempt < 8; attempt++) {
                int slot = this.rnd.method_43048(container.method_5439());
                if (container.method_5438(slot).method_7960()) {
                    container.method_5447(slot, item);
                    break;
                }
            }
        }
    }

    /** A uniform random pick. */
    public <T> T pick(T[] options) { return options[this.rnd.method_43048(options.length)]; }
}

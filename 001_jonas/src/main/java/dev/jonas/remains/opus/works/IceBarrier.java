/*
 * Places and runs a short-lived ice wall block. raise sets up to three blocks side by side with
 * GROW 2. Each block's first scheduled tick copies it one block higher with GROW reduced by one,
 * so columns reach up to three blocks tall. Later ticks count AGE from 0 to 3, and the block then
 * removes itself.
 */
package dev.jonas.remains.opus.works;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2373;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * A short-lived wall of ice. {@link #raise} places three blocks in a line; each grows
 * upward, steps through its AGE, then breaks away on its own.
 */
public final class IceBarrier extends class_2373 {
    public static final MapCodec<IceBarrier> CODEC = method_54094(IceBarrier::new);
    /** Block age: 0 fresh, 3 about to break. */
    public static final class_2758 AGE = class_2758.method_11867("age", 0, 3);
    /** Blocks still to grow upward from this one. */
    public static final class_2758 GROW = class_2758.method_11867("grow", 0, 2);

    public IceBarrier(class_4970.class_2251 settings) {
        super(settings);
        method_9590(this.field_10647.method_11664().method_11657(AGE, 0).method_11657(GROW, 0));
    }

    @Override protected MapCodec<? extends class_2373> method_53969() { return CODEC; }

    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(AGE, GROW); }

    /** Raises three barrier blocks along {@code forward}, centred on {@code origin}. */
    public static void raise(class_3218 level, class_243 origin, class_243 forward) {
        for (int i = -1; i <= 1; i++) {
            // i runs -1, 0, 1, stepping along forward scaled by i and rounding to a block. Spots
            // that are not replaceable are skipped and leave gaps in the wall.
            class_2338 target = class_2338.method_49638(origin.method_1019(forward.method_1021(i)));
            if (level.method_8320(target).method_45474())
                level.method_8652(target, DwarfWork.ICE_BARRIER.get().method_9564().method_11657(GROW, 2), 3);
        }
        level.method_8396(null, class_2338.method_49638(origin), class_3417.field_43154, class_3419.field_15248, 1.2f, 0.6f);
        level.method_8396(null, class_2338.method_49638(origin), class_3417.field_14843, class_3419.field_15248, 1.2f, 0.7f);
    }

    @Override protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 old, boolean moved) {
        // A block that still has GROW left ticks after 2 ticks, so the column rises quickly; a
        // finished block waits 30.
        level.method_64310(pos, this, state.method_11654(GROW) > 0 ? 2 : 30);
        if (level instanceof class_3218 serverLevel)
            serverLevel.method_65096(class_2398.field_28013, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 8, 0.35, 0.35, 0.35, 0.02);
    }

    @Override protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        int grow = state.method_11654(GROW);
        if (grow > 0) {
            class_2338 above = pos.method_10084();
            if (level.method_8320(above).method_45474()) {
                // The new block above inherits this state's AGE with one less GROW, and its own
                // placement schedules its tick. If the spot above is blocked, the column stops
                // there.
                level.method_8652(above, state.method_11657(GROW, grow - 1), 3);
                level.method_8396(null, above, class_3417.field_14843, class_3419.field_15245, 0.8f, 0.8f + random.method_43057() * 0.3f);
            }
            // Flag 2 updates clients without notifying neighbours. With GROW at 0, the next tick
            // starts ageing.
            level.method_8652(pos, state.method_11657(GROW, 0), 2);
            level.method_64310(pos, this, 30);
            return;
        }
        int age = state.method_11654(AGE);
        // Ages 0, 1 and 2 each step forward after 22 to 29 ticks. A block therefore lasts about 66
        // to 87 ticks from its first ageing tick until age 3 breaks it.
        if (age < 3) {
            level.method_8652(pos, state.method_11657(AGE, age + 1), 2);
            level.method_64310(pos, this, 22 + random.method_43048(8));
        } else {
            // Sends a break effect at the position, then clears the block with removeBlock, which
            // drops nothing.
            level.method_20290(2001, pos, class_2248.method_9507(class_2246.field_10295.method_9564()));
            level.method_8650(pos, false);
        }
    }
}

package dev.jonas.opus.neo.client;

import net.minecraft.class_10444;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

/**
 * Render an item stack at a pose, submitted through the caller's {@link Recorder} collector.
 */
public final class ItemDraw {

    private ItemDraw() {}

    public static void renderStatic(class_1799 stack, class_811 ctx, int light, int overlay,
                                    class_4587 pose, class_4597 buf, @Nullable class_1937 level, int seed) {
        // Only buffers backed by a recorder can take the submit.
        Recorder r = Recorder.of(buf);
        // Other buffers are a silent no-op: nothing is drawn and no state is built.
        if (r == null || stack.method_7960()) return;
        // A fresh state is made per call, so nothing carries over between draws.
        class_10444 state = new class_10444();
        class_310.method_1551().method_65386().method_65598(state, stack, ctx, level, null, seed);
        // Writes go straight to the recorder's collector, not through buf.
        state.method_65604(pose, r.collector, light, overlay, 0);
    }
}

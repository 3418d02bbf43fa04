package dev.jonas.opus.neo.client;

import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/**
 * Entity renderer under the extract/submit split — the mirror of {@link LegacyBER}.
 * Subclasses write an immediate-mode {@link #render} body; {@link Recorder} lands it on
 * the submit queue.
 */
public abstract class LegacyEntityRenderer<T extends class_1297>
    extends class_897<T, LegacyEntityRenderer.State<T>> {

    public static class State<T> extends class_10017 {
        public T entity;
        public float pt;
        public float yaw;
    }

    protected LegacyEntityRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    @Override
    public State<T> method_55269() {
        return new State<>();
    }

    @Override
    public void method_62354(T entity, State<T> state, float pt) {
        // Super runs first and fills the base state, including the light field read at submit.
        super.method_62354(entity, state, pt);
        state.entity = entity;
        state.pt = pt;
        // Yaw is computed at extract with the same partial tick and stored alongside it.
        state.yaw = entity.method_61415(pt);
    }

    /** The immediate-mode render body, writing to the given buffer source. */
    public abstract void render(T entity, float yaw, float pt, class_4587 pose, class_4597 buffer, int light);

    @Override
    public void method_3936(State<T> state, class_4587 poseStack, class_11659 collector,
                                class_12075 cameraState) {
        // Without an extracted entity the body is skipped, but super still submits.
        if (state.entity != null) {
            Recorder rec = new Recorder(collector, cameraState);
            render(state.entity, state.yaw, state.pt, poseStack, rec, state.field_61820);
            rec.flush();
        }
        // Runs after the body, so the base renderer's own submission still happens alongside the
        // custom one.
        super.method_3936(state, poseStack, collector, cameraState);
    }
}

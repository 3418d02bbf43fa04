package dev.jonas.opus.neo.client;

import net.minecraft.class_11659;
import net.minecraft.class_11683;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_827;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity renderer under the extract/submit split that keeps an immediate-mode
 * {@link #render} body: the block entity is captured at extract and the body is replayed
 * through a {@link Recorder} at submit.
 */
public abstract class LegacyBER<T extends class_2586> implements class_827<T, LegacyBER.State<T>> {

    /**
     * Holds a live reference, so the body reads the block entity as it is at submit time, not a
     * copy made at extract.
     */
    public static class State<T> extends class_11954 {
        public T be;
        public float pt;
    }

    @Override
    public State<T> method_74335() {
        return new State<>();
    }

    @Override
    public void method_74331(T be, State<T> state, float pt, class_243 cam,
                                   @Nullable class_11683.class_11792 crumbling) {
        // Super runs first, so the base state fields, including the light used at submit, are
        // filled in before ours.
        class_827.super.method_74331(be, state, pt, cam, crumbling);
        state.be = be;
        state.pt = pt;
    }

    @Override
    public void method_3569(State<T> state, class_4587 poseStack, class_11659 submitNodeCollector,
                                class_12075 cameraRenderState) {
        // A state that never went through extract has no block entity and draws nothing.
        if (state.be == null) return;
        Recorder rec = new Recorder(submitNodeCollector, cameraRenderState);
        // The overlay is always the fixed constant; only the light comes from the state.
        render(state.be, state.pt, poseStack, rec, state.field_62676, class_4608.field_21444);
        // Each submit gets its own Recorder, which is flushed once the body has returned.
        rec.flush();
    }

    /** The immediate-mode render body, writing to the given buffer source. */
    public abstract void render(T be, float pt, class_4587 pose, class_4597 buffer, int light, int overlay);

    public boolean shouldRenderOffScreen(T be) { return false; }
}

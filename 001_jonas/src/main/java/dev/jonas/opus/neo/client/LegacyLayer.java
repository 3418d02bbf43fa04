package dev.jonas.opus.neo.client;

import net.minecraft.class_10017;
import net.minecraft.class_10042;
import net.minecraft.class_11659;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/**
 * Render layer under the extract/submit split that keeps an immediate-mode {@link #render}
 * body; a {@link Recorder} carries its writes onto the submit queue. The layer's entity
 * arrives through the state key {@link Keys#ENTITY}.
 */
public abstract class LegacyLayer extends class_3887 {

    /** The render state of the current submit, for subclasses. */
    protected class_10017 state;

    protected LegacyLayer(class_3883 parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 pose, class_11659 collector, int light,
                       class_10017 state, float yRot, float xRot) {
        // Only states carrying the Keys.ENTITY entry are drawn; others are skipped silently.
        class_1297 e = Keys.entity(state);
        if (e == null) return;
        float swing = 0f, amount = 0f;
        // Non-living states leave swing and amount at 0.
        if (state instanceof class_10042 ls) {
            swing = ls.field_53450;
            amount = ls.field_53451;
        }
        // This is overwritten on every submit, so subclasses should read it only during render.
        this.state = state;
        // There is no camera state here, so Puppets drawn from a layer fall back to a fresh camera
        // state.
        Recorder rec = new Recorder(collector, null);
        // tickDelta is read from the client at submit time and is not stored in the state.
        render(pose, rec, light, e, swing, amount,
            class_310.method_1551().method_61966().method_60637(false),
            state.field_53328, yRot, xRot);
        rec.flush();
    }

    /** The immediate-mode layer body; swing values come from the living-entity state, or 0. */
    public abstract void render(class_4587 pose, class_4597 buf, int light, class_1297 e,
                                float limbSwing, float limbSwingAmount,
                                float tickDelta, float animationProgress, float netHeadYaw, float headPitch);
}

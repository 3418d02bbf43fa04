package dev.jonas.opus.neo.client.legacy;

import net.minecraft.class_10051;
import net.minecraft.class_12249;
import net.minecraft.class_1453;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_584;
import net.minecraft.class_7833;
import net.minecraft.class_930;
import net.minecraft.class_9940;
import net.minecraft.class_9999;

/**
 * Shared shoulder-parrot and stuck-arrow rendering. Both are entity-independent: the caller supplies the
 * matrix stack already positioned at the attachment point.
 */
public final class Shoulder {
    private Shoulder() {
    }

    private static final class_2960 ARROW = class_2960.method_60656("textures/entity/projectiles/arrow.png");

    /** Built lazily on first use; cleared via {@link #forget()}. */
    private static class_9940 arrowModel;

    /**
     * Draws a parrot of the given variant with the parrot model: {@code age}, limb swing, yaw and pitch are fed
     * into the model state before rendering with the variant's texture.
     */
    public static void parrot(class_584 model, class_1453.class_7989 variant, class_4587 pose,
                              class_4597 buf, int light, float limbSwing, float limbAmount, float yaw, float pitch, int age) {
        // A fresh state is made for each call, so no values carry over between parrots.
        // field_53512 is the same constant every time.
        class_10051 state = new class_10051();
        state.field_53512 = class_584.class_585.field_3464;
        state.field_53510 = variant;
        state.field_53328 = age;
        state.field_53450 = limbSwing;
        state.field_53451 = limbAmount;
        state.field_53447 = yaw;
        state.field_53448 = pitch;
        model.method_17112(state);
        // The texture depends only on the variant. The overlay is always class_4608.field_21444.
        model.method_60879(pose, buf.method_73477(model.method_23500(class_930.method_47906(variant))),
            light, class_4608.field_21444);
    }

    /**
     * One arrow: rotates the matrix stack by {@code yRot - 90} and {@code xRot}, then paints the arrow model
     * with the arrow texture.
     */
    public static void arrow(class_4587 pose, class_4597 buf, int light, float yRot, float xRot) {
        // The model is built on the first call and reused after that. forget() makes the next call
        // build it again from the current model set.
        if (arrowModel == null) {
            arrowModel = new class_9940(class_310.method_1551().method_31974().method_32072(class_5602.field_53017));
        }
        // This is paired with method_22909 below, so both rotations stay local to this arrow. Keep
        // the two calls balanced.
        pose.method_22903();
        // For example, yRot 90 gives 0 degrees, and yRot 0 gives -90.
        pose.method_22907(class_7833.field_40716.rotationDegrees(yRot - 90.0F));
        pose.method_22907(class_7833.field_40718.rotationDegrees(xRot));
        // A new class_9999 is applied on every draw, so every arrow starts from the same model
        // state.
        arrowModel.method_62058(new class_9999());
        arrowModel.method_60879(pose, buf.method_73477(class_12249.method_75990(ARROW)), light, class_4608.field_21444);
        pose.method_22909();
    }

    /** Drop the cached arrow model so it is rebuilt on next use. */
    public static void forget() {
        arrowModel = null;
    }
}

package dev.jonas.opus.neo.client;

import net.minecraft.class_572;

/** Model helpers shared by renderers. */
public final class Models {

    private Models() {}

    /**
     * Copy the pose of every humanoid part, and of the root, from one model to another.
     */
    public static void copyPose(class_572<?> from, class_572<?> to) {
        // Copies seven parts and the root. Parts not named here keep the target's own pose, and
        // each copy is independent of the others.
        to.field_3398.method_32085(from.field_3398.method_32084());
        to.field_3394.method_32085(from.field_3394.method_32084());
        to.field_3391.method_32085(from.field_3391.method_32084());
        to.field_3401.method_32085(from.field_3401.method_32084());
        to.field_27433.method_32085(from.field_27433.method_32084());
        to.field_3392.method_32085(from.field_3392.method_32084());
        to.field_3397.method_32085(from.field_3397.method_32084());
        to.method_63512().method_32085(from.method_63512().method_32084());
    }
}

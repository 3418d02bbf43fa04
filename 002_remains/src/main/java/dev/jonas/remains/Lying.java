package dev.jonas.remains;

import javax.annotation.Nullable;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3532;

/** The geometry of a lying body: the world positions of its fourteen points,
 *  worked out from the same {@link CorpsePose} the body is posed with. */
public final class Lying {

    /** Nine joints and five limb tips. */
    private static final int SLOTS = 14;

    private Lying() {}

    /** The points' world positions, or null unless the body lies on the floor. */
    @Nullable
    public static double[][] points(class_1922 level, class_2338 ground,
                                    class_2680 state, CorpseBlockEntity be) {
        // Wall or other mounts have no lying geometry, so callers must handle null.
        if (state.method_11654(CorpseBlock.MOUNT) != Mount.FLOOR) return null;
        class_2350 head = state.method_11654(CorpseBlock.field_11177);
        CorpsePose pose = be.resolvePose();
        Race race = be.person().race();
        Ragdoll.Figure fig = Ragdoll.figure(be, state.method_11654(CorpseBlock.STAGE));

        // JOML multiplies each step on the right, so a point meets the last step first. Reordering
        // these calls moves every point.
        org.joml.Matrix4d m = new org.joml.Matrix4d().translation(
            ground.method_10263() + 0.5 + be.offX(), ground.method_10264(),
            ground.method_10260() + 0.5 + be.offZ());
        m.rotateY(Math.toRadians(yawOf(head) + be.skew()));
        float sink = Corpses.sink(level, ground);
        // A NaN sink is treated as no sink, and sinks of 0.01 or less are not applied.
        if (Float.isNaN(sink)) sink = 0f;
        if (sink > 0.01f) m.translate(0, -sink, 0);
        m.translate(0, pose.lift(), pose.reach());
        float far = Corpses.sink(level, ground.method_10093(head));
        // With no usable sink at the head block, far equals sink, so the slope is 0.
        if (Float.isNaN(far)) far = sink;
        // slope from the sink difference between this block and the one at the head
        float slope = class_3532.method_15363((sink - far) / 1.45f, -0.42f, 0.42f);
        // An explicit tilt wins over the ground slope. A sink difference of 0.5 gives 0.5 / 1.45 ≈
        // 0.345, about 20 degrees. Slopes of 0.03 or less are ignored, and the clamp keeps asin in
        // range.
        if (be.tilt() != 0f) m.rotateX(Math.toRadians(be.tilt()));
        else if (Math.abs(slope) > 0.03f) m.rotateX(Math.asin(slope));
        m.rotateX(Math.toRadians(90));
        m.rotateY(Math.toRadians(pose.roll()));
        m.scale(-1, -1, 1);
        m.translate(0, -1.501, 0);
        // A race of other proportions is scaled about a point 0.3 blocks up.
        if (!fig.own()
            && (race.width() != 1f || race.height() != 1f || race.depth() != 1f)) {
            m.translate(0, 0.3, 0);
            m.scale(race.width(), race.height(), race.depth());
            m.translate(0, -0.3, 0);
        }

        // Slots 0 to 8 are joints; 9 to 13 are the tips of head, right arm, left arm, right leg
        // and left leg.
        double[][] out = new double[SLOTS][];
        float[][] p = fig.px();
        // joints as placed, limb tips by the pose's euler rotations
        for (int i = 0; i < 9; i++) out[i] = at(m, p[i][0], p[i][1], p[i][2]);
        // The head tip is never turned the animal way.
        out[9] = end(m, p, 0, 9, pose.head());
        boolean animal = fig.animal();
        out[10] = end(m, p, 1, 10, pose.rightArm(), animal);
        out[11] = end(m, p, 2, 11, pose.leftArm(), animal);
        out[12] = end(m, p, 3, 12, pose.rightLeg(), animal);
        out[13] = end(m, p, 4, 13, pose.leftLeg(), animal);
        return out;
    }

    /**
     * Figure coordinates are in sixteenths of a block, so 8 becomes 0.5.
     */
    private static double[] at(org.joml.Matrix4d m, double px, double py, double pz) {
        org.joml.Vector3d out = m.transformPosition(
            new org.joml.Vector3d(px / 16, py / 16, pz / 16));
        return new double[] {out.x, out.y, out.z};
    }

    private static double[] end(org.joml.Matrix4d m, float[][] p, int joint, int end,
                                CorpsePose.Limb limb) {
        return end(m, p, joint, end, limb, false);
    }

    /** A tip swung about its joint by the pose's limb rotations. */
    private static double[] end(org.joml.Matrix4d m, float[][] p, int joint, int end,
                                CorpsePose.Limb limb, boolean animal) {
        // p must hold the joint index and the tip index; each tip is swung about its joint.
        float[] j = p[joint], t = p[end];
        org.joml.Vector3d rel = new org.joml.Vector3d(t[0] - j[0], t[1] - j[1], t[2] - j[2]);
        if (animal) rel.set(0, rel.length(), 0); // pose up-axis is the length
        rel.rotateX(Math.toRadians(limb.pitch()));
        rel.rotateY(Math.toRadians(limb.yaw()));
        rel.rotateZ(Math.toRadians(limb.roll()));
        // Maps the rotated vector back, with y taken from z and z from the negated y.
        if (animal) rel.set(rel.x, rel.z, -rel.y);
        return at(m, j[0] + rel.x, j[1] + rel.y, j[2] + rel.z);
    }

    /**
     * Any direction other than the three named, including vertical ones, gives 0.
     */
    static float yawOf(class_2350 d) {
        return switch (d) {
            case field_11034 -> 90f;
            case field_11043 -> 180f;
            case field_11039 -> 270f;
            default -> 0f;
        };
    }
}

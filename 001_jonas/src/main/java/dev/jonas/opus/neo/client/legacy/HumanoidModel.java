/*
 * Poses a humanoid part tree each frame and passes that pose to other models. The constructor
 * resolves seven named parts from a root tree once. setupAnim then resets the tree and applies, in
 * order, head angles, walk swing, riding, per-arm held-item poses, attack swing, crouch offsets
 * and idle sway. Each step builds on the angles the earlier ones left. The arm poses, crouching
 * and the attack and riding state must be set before setupAnim runs. copy, copyFrom and
 * copyPropertiesTo move part fields between models, and vanilla caches a class_572 built over the
 * same root.
 */
package dev.jonas.opus.neo.client.legacy;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.class_12249;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.jetbrains.annotations.Nullable;

public class HumanoidModel<T extends class_1309> extends HierarchicalModel<T> {

    private final class_630 root;
    public final class_630 head;
    public final class_630 hat;
    public final class_630 body;
    public final class_630 rightArm;
    public final class_630 leftArm;
    public final class_630 rightLeg;
    public final class_630 leftLeg;

    public boolean crouching;
    public float swimAmount;

    /**
     * For the three poses flagged twoHanded, poseArm writes the angles of both arms, not just the
     * arm the pose belongs to.
     */
    public enum ArmPose {
        EMPTY(false),
        ITEM(false),
        BLOCK(false),
        BOW_AND_ARROW(true),
        THROW_SPEAR(false),
        CROSSBOW_CHARGE(true),
        CROSSBOW_HOLD(true),
        SPYGLASS(false),
        TOOT_HORN(false),
        BRUSH(false);

        private final boolean twoHanded;
        ArmPose(boolean twoHanded) { this.twoHanded = twoHanded; }
        public boolean isTwoHanded() { return twoHanded; }
    }

    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;

    public HumanoidModel(class_630 root) {
        this(root, class_12249::method_75994);
    }

    public HumanoidModel(class_630 root, Function<class_2960, class_1921> renderType) {
        super(renderType);
        this.root = root;
        this.head = part(root, "head");
        this.hat = part(root, "hat");
        this.body = part(root, "body");
        this.rightArm = part(root, "right_arm");
        this.leftArm = part(root, "left_arm");
        this.rightLeg = part(root, "right_leg");
        this.leftLeg = part(root, "left_leg");
    }

    // Looks a part up among the root's children first, then under the head;
    // falls back to an empty part so a missing part doesn't throw.
    private static class_630 part(class_630 root, String name) {
        if (root.method_41919(name)) return root.method_32086(name);
        if (root.method_41919("head") && root.method_32086("head").method_41919(name))
            return root.method_32086("head").method_32086(name);
        // The fallback part is not attached under root, so posing it changes nothing that root
        // draws.
        return new class_630(List.of(), Map.of());
    }

    @Override
    public class_630 root() {
        return root;
    }

    public class_630 getHead() {
        return head;
    }

    public class_630 getArm(class_1306 arm) {
        return arm == class_1306.field_6182 ? leftArm : rightArm;
    }

    public void translateToHand(class_1306 arm, class_4587 pose) {
        // The root transform is applied before the arm's own transform, so the arm's offsets land
        // in the root's space rather than the entity's.
        this.root.method_22703(pose);
        this.getArm(arm).method_22703(pose);
    }

    public void setAllVisible(boolean visible) {
        head.field_3665 = visible;
        hat.field_3665 = visible;
        body.field_3665 = visible;
        rightArm.field_3665 = visible;
        leftArm.field_3665 = visible;
        rightLeg.field_3665 = visible;
        leftLeg.field_3665 = visible;
    }

    // True when the hat is a child of the head and so already follows its pose;
    // otherwise the hat is a separate part that copies the head's pose.
    private boolean hatOnHead() {
        return head.method_41919("hat");
    }

    @Override
    public void setupAnim(T e, float limb, float amount, float age, float headYaw, float headPitch) {
        // Runs method_41923 on every part under root before rebuilding the pose, because the
        // crouch and idle steps below add to the current values with += instead of assigning them.
        this.root.method_32088().forEach(class_630::method_41923);

        // When e.method_6003() is above 4, the head's field_3654 is fixed at -π/4 and headPitch is
        // ignored. headYaw and headPitch arrive in degrees and are scaled by π/180.
        boolean flying = e.method_6003() > 4;
        head.field_3675 = headYaw * 0.017453292F;
        head.field_3654 = flying ? -0.7853982F : (headPitch * 0.017453292F);

        // The arms and legs swing in opposite phase, since cos(walk + π) = -cos(walk). For
        // example, with limb = 0 and amount = 1, the right arm gets -1, the left arm 1, the right
        // leg 1.4 and the left leg -1.4.
        float walk = limb * 0.6662F;
        rightArm.field_3654 = class_3532.method_15362(walk + 3.1415927F) * amount;
        leftArm.field_3654 = class_3532.method_15362(walk) * amount;
        rightLeg.field_3654 = class_3532.method_15362(walk) * 1.4F * amount;
        leftLeg.field_3654 = class_3532.method_15362(walk + 3.1415927F) * 1.4F * amount;

        // While riding, both legs are set to a fixed angle and splayed outward by mirrored
        // field_3675 and field_3674 values, and both arms are tilted by a fixed 0.628.
        if (riding) {
            rightArm.field_3654 -= 0.62831855F;
            leftArm.field_3654 -= 0.62831855F;
            rightLeg.field_3654 = leftLeg.field_3654 = -1.4137F;
            rightLeg.field_3675 = 0.31415927F;
            leftLeg.field_3675 = -0.31415927F;
            rightLeg.field_3674 = 0.07853982F;
            leftLeg.field_3674 = -0.07853982F;
        }

        // The right arm is posed before the left. A two-handed pose on the right therefore writes
        // the left arm first, and then the left arm's own pose can replace those values.
        poseArm(rightArmPose, rightArm, true);
        poseArm(leftArmPose, leftArm, false);

        // Runs after the arm poses, so the swing adds onto whatever angles they left.
        setupAttackAnimation(e, age);

        // The crouch offsets are added to position fields, which works only because the reset at
        // the top of setupAnim keeps them from piling up across frames.
        if (crouching) {
            body.field_3654 = 0.5F;
            body.field_3656 += 3.2F;
            head.field_3656 += 4.2F;
            rightArm.field_3654 += 0.4F;
            leftArm.field_3654 += 0.4F;
            rightArm.field_3656 += 3.2F;
            leftArm.field_3656 += 3.2F;
            rightLeg.field_3655 += 4.0F;
            leftLeg.field_3655 += 4.0F;
            rightLeg.field_3656 += 0.2F;
            leftLeg.field_3656 += 0.2F;
        }

        // This is the idle sway driven by age. The two arms use opposite signs so they move as
        // mirror images. An arm in the SPYGLASS pose is left out so it stays on the line poseArm
        // aimed from the head.
        if (rightArmPose != ArmPose.SPYGLASS) {
            rightArm.field_3674 += class_3532.method_15362(age * 0.09F) * 0.05F + 0.05F;
            rightArm.field_3654 += class_3532.method_15374(age * 0.067F) * 0.05F;
        }
        if (leftArmPose != ArmPose.SPYGLASS) {
            leftArm.field_3674 -= class_3532.method_15362(age * 0.09F) * 0.05F + 0.05F;
            leftArm.field_3654 -= class_3532.method_15374(age * 0.067F) * 0.05F;
        }

        // A hat that is not under the head copies the head's final pose, including the crouch
        // offset.
        if (!hatOnHead()) {
            copy(hat, head);
        }
    }

    protected void setupAttackAnimation(T e, float age) {
        // When attackTime is zero or less, the pose from earlier steps is left untouched.
        if (attackTime <= 0.0F) return;
        float t = attackTime;
        class_630 arm = e.method_6068() == class_1306.field_6182 ? leftArm : rightArm;
        // The body twist is sin(√t·2π)·0.2, negated when the swinging arm is the left one. For t =
        // 0.0625 that gives √t = 0.25, sin(π/2) = 1 and a twist of 0.2. For t = 0.25 it gives
        // sin(π) = 0, so no twist.
        body.field_3675 = class_3532.method_15374(class_3532.method_15355(t) * 6.2831855F) * 0.2F * (arm == leftArm ? -1 : 1);
        rightArm.field_3675 += body.field_3675;
        leftArm.field_3675 += body.field_3675;
        leftArm.field_3654 += body.field_3675;
        float k = 1.0F - t;
        // This eases k toward 1 early in the swing. For t = 0.5, k = 1 − 0.5⁴ = 0.9375, so sin(kπ)
        // is already small while sin(tπ) peaks at 1.
        k = 1.0F - k * k * k * k;
        arm.field_3654 -= class_3532.method_15374(k * 3.1415927F) * 1.2F + class_3532.method_15374(t * 3.1415927F) * -(head.field_3654 - 0.7F) * 0.75F;
        arm.field_3675 += body.field_3675 * 2.0F;
        arm.field_3674 += class_3532.method_15374(t * 3.1415927F) * -0.4F;
    }

    /**
     * The cache is keyed by the root part, so every model sharing one root tree shares one
     * class_572.
     */
    private static final Map<class_630, class_572<?>> VANILLA = new WeakHashMap<>();

    /** A cached vanilla humanoid model over this model's part tree, or null
     *  when one can't be built from it. */
    @Nullable
    public static class_572<?> vanilla(HumanoidModel<?> m) {
        // When construction throws, the function returns null, and computeIfAbsent stores no
        // entry. The build is then retried on each later call, and each failed call returns null.
        return VANILLA.computeIfAbsent(m.root(), r -> {
            try { return new class_572(r); } catch (RuntimeException ex) { return null; }
        });
    }

    private void poseArm(ArmPose pose, class_630 arm, boolean right) {
        float side = right ? 1.0F : -1.0F;
        switch (pose) {
            case ITEM -> {
                // The walk angle is halved and then offset. For example, a walk angle of 0.4
                // becomes 0.2 − 0.314 = −0.114.
                arm.field_3654 = arm.field_3654 * 0.5F - 0.31415927F;
                arm.field_3675 = 0.0F;
            }
            case BLOCK -> {
                arm.field_3654 = arm.field_3654 * 0.5F - 0.9424779F;
                arm.field_3675 = side * -3.1415927F / 6.0F;
            }
            // The posing arm is tilted by side × −0.1 and the other arm by side × 0.5. Both add
            // the head's field_3675, and both get field_3654 set to −π/2 plus the head's
            // field_3654, so the pair follows where the head points.
            case BOW_AND_ARROW, CROSSBOW_CHARGE, CROSSBOW_HOLD -> {
                class_630 other = right ? leftArm : rightArm;
                arm.field_3675 = side * -0.1F + head.field_3675;
                other.field_3675 = side * 0.5F + head.field_3675;
                arm.field_3654 = -1.5707964F + head.field_3654;
                other.field_3654 = -1.5707964F + head.field_3654;
            }
            case THROW_SPEAR -> {
                arm.field_3654 = arm.field_3654 * 0.5F - 3.1415927F;
                arm.field_3675 = 0.0F;
            }
            case SPYGLASS -> {
                // The arm follows the head's field_3654, lowered by a further 0.26 while
                // crouching, and is clamped to the range −2.4 to 3.3.
                arm.field_3654 = class_3532.method_15363(head.field_3654 - 1.9198622F - (crouching ? 0.2617994F : 0.0F), -2.4F, 3.3F);
                arm.field_3675 = head.field_3675 - side * 0.2617994F;
            }
            case TOOT_HORN -> {
                arm.field_3654 = class_3532.method_15363(head.field_3654, -1.2F, 1.2F) - 1.4835298F;
                arm.field_3675 = head.field_3675 - side * 3.1415927F / 6.0F;
            }
            case BRUSH -> {
                arm.field_3654 = arm.field_3654 * 0.5F - 0.62831855F;
                arm.field_3675 = 0.0F;
            }
            default -> {
            }
        }
    }

    /**
     * Copies all nine transform fields named here, including the three rotation fields setupAnim
     * writes, from one part onto another. The argument order is destination first.
     */
    public static void copy(class_630 to, class_630 from) {
        to.field_3657 = from.field_3657;
        to.field_3656 = from.field_3656;
        to.field_3655 = from.field_3655;
        to.field_3654 = from.field_3654;
        to.field_3675 = from.field_3675;
        to.field_3674 = from.field_3674;
        to.field_37938 = from.field_37938;
        to.field_37939 = from.field_37939;
        to.field_37940 = from.field_37940;
    }

    // Copies the pose of a vanilla humanoid model's parts onto these parts.
    public void copyFrom(class_572<?> vanilla) {
        copy(head, vanilla.field_3398);
        copy(body, vanilla.field_3391);
        copy(rightArm, vanilla.field_3401);
        copy(leftArm, vanilla.field_27433);
        copy(rightLeg, vanilla.field_3392);
        copy(leftLeg, vanilla.field_3397);
    }

    @Override
    public void copyPropertiesTo(EntityModel<T> other) {
        super.copyPropertiesTo(other);
        // The fields are copied only when the target is also a HumanoidModel. Other models get
        // just what super.copyPropertiesTo copies.
        if (other instanceof HumanoidModel<T> h) {
            h.crouching = this.crouching;
            h.swimAmount = this.swimAmount;
            h.leftArmPose = this.leftArmPose;
            h.rightArmPose = this.rightArmPose;
            copy(h.head, head);
            // The hat is copied only when it is a separate part in both models. A hat under the
            // head already moves with the head copied above.
            if (!h.hatOnHead() && !hatOnHead()) {
                copy(h.hat, hat);
            }
            copy(h.body, body);
            copy(h.rightArm, rightArm);
            copy(h.leftArm, leftArm);
            copy(h.rightLeg, rightLeg);
            copy(h.leftLeg, leftLeg);
        }
    }
}

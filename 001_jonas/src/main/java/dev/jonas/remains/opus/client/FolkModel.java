/*
 * Poses a humanoid model for Folk entities on every frame. setupAnim lets the superclass pose the
 * parts, restores the pivots that the last frame moved, and then calls pose. pose either hands the
 * whole figure to one owner (lying, a boss set piece, dozing or deep sitting, casting) or stacks
 * layers in this order: gait, fight stance or ready hover, shield guard, bow draw or idle,
 * pastime, gestures, strike and flinch. Later layers overwrite or add to the angles of earlier
 * ones. After pose, shoulders, duck and plant shift pivots, and hangHair counters the head. snap
 * and blend let a layer be faded: take a snapshot, apply the layer, then mix the snapshot back in
 * with a weight. The BossPoses, CastPoses, Blows, Staff and Habits helpers receive the model
 * itself and change its parts directly.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.client.legacy.HumanoidModel;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.boss.Boss;
import dev.jonas.remains.opus.boss.Move;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Looks;
import dev.jonas.remains.opus.living.Role;
import dev.jonas.remains.opus.living.Routine;

import javax.annotation.Nullable;

import net.minecraft.class_1306;
import net.minecraft.class_1753;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_3532;
import net.minecraft.class_5603;
import net.minecraft.class_630;

public class FolkModel extends HumanoidModel<Folk> {
    /**
     * Set from 24 minus the right leg's default pivot y. plant multiplies it by how far each leg
     * is swung to work out how far to sink the figure.
     */
    private final float legLength;

    public FolkModel(class_630 root) {
        super(root);
        float l = 24f - rightLeg.method_41921().comp_2998();
        // A difference of 2 or less falls back to 12. For example, a default pivot y of 12 gives
        // 12, while one of 23 gives 1 and so becomes 12.
        this.legLength = l > 2 ? l : 12;
    }

    /**
     * Fist offsets {x, y, z} from each shoulder, read by reach. setupAnim never resets them, so a
     * value set through hands stays until the next hands call.
     */
    private float[] fistRight = {-1, 9, 0}, fistLeft = {1, 9, 0};

    /**
     * A null argument keeps that side's current offset. The array is stored by reference, not
     * copied, so later writes by the caller show up here.
     */
    void hands(@Nullable float[] right, @Nullable float[] left) {
        if (right != null) fistRight = right;
        if (left != null) fistLeft = left;
    }

    /**
     * Finds a turn angle that puts the fist at x = toX. The fist offset is first turned by xRot
     * into (fx, fz), and c is the x shift still needed divided by the offset's length r, bounded
     * to -1..1 so Math.acos stays defined. The two answers phi ± acos(c) are wrapped, and the one
     * with the smaller magnitude is returned. Example: when toX equals the shoulder's default x, c
     * is 0 and acos gives π/2, so the candidates are phi − π/2 and phi + π/2.
     */
    float reach(class_630 arm, float xRot, float toX) {
        float[] f = arm == rightArm ? fistRight : fistLeft;
        float px = arm.method_41921().comp_2997();
        float fx = f[0];
        float fz = f[1] * class_3532.method_15374(xRot) + f[2] * class_3532.method_15362(xRot);
        float r = class_3532.method_15355(fx * fx + fz * fz);
        // With a near-zero offset no angle can move the fist, and returning here also keeps r out
        // of the division below.
        if (r < 0.001f) return 0;
        float c = class_3532.method_15363((toX - px) / r, -1, 1);
        float phi = (float) class_3532.method_15349(fz, fx);
        float a = (float) Math.acos(c);
        float y1 = phi - a, y2 = phi + a;
        // 57.295776 and 0.017453292 convert radians to degrees and back around method_15393, so
        // both candidates are wrapped the same way before their sizes are compared.
        float w1 = class_3532.method_15393(y1 * 57.295776f) * 0.017453292f;
        float w2 = class_3532.method_15393(y2 * 57.295776f) * 0.017453292f;
        return Math.abs(w1) < Math.abs(w2) ? w1 : w2;
    }

    /**
     * Hunches the figure by weight d, added on top of the current pose; any d under 0.01 changes
     * nothing. The head pivot moves by 4.2·d against the body's 3.2·d, so at d = 1 the head shifts
     * one unit more than the shoulders. restorePivots resets these pivots at the next setupAnim,
     * so the offsets never pile up.
     */
    void duck(float d) {
        if (d < 0.01f) return;
        body.field_3654 += 0.5f * d;
        head.field_3656 += 4.2f * d;
        head.field_3654 += 0.25f * d;
        body.field_3656 += 3.2f * d;
        rightArm.field_3656 += 3.2f * d;
        leftArm.field_3656 += 3.2f * d;
        rightArm.field_3654 += 0.4f * d;
        leftArm.field_3654 += 0.4f * d;
        rightLeg.field_3655 += 4f * d;
        leftLeg.field_3655 += 4f * d;
        rightLeg.field_3656 += 0.2f * d;
        leftLeg.field_3656 += 0.2f * d;
    }

    /**
     * Captures field_3654, field_3675 and field_3674 for head, right arm, left arm, right leg and
     * left leg, in that order, with body field_3675 last: 5 × 3 + 1 = 16 floats. blend reads the
     * same layout, so the two part lists must stay in the same order.
     */
    float[] snap() {
        class_630[] parts = {head, rightArm, leftArm, rightLeg, leftLeg};
        float[] f = new float[parts.length * 3 + 1];
        for (int i = 0; i < parts.length; i++) {
            f[i * 3] = parts[i].field_3654;
            f[i * 3 + 1] = parts[i].field_3675;
            f[i * 3 + 2] = parts[i].field_3674;
        }
        f[f.length - 1] = body.field_3675;
        return f;
    }

    /**
     * Mixes each captured angle back in through method_16439 with weight k; a k at or below zero
     * returns before anything changes. Pivots and the body angles other than field_3675 are not in
     * the snapshot, so a faded layer's changes to them stay at full strength.
     */
    void blend(float[] f, float k) {
        if (k <= 0) return;
        class_630[] parts = {head, rightArm, leftArm, rightLeg, leftLeg};
        for (int i = 0; i < parts.length; i++) {
            parts[i].field_3654 = class_3532.method_16439(k, parts[i].field_3654, f[i * 3]);
            parts[i].field_3675 = class_3532.method_16439(k, parts[i].field_3675, f[i * 3 + 1]);
            parts[i].field_3674 = class_3532.method_16439(k, parts[i].field_3674, f[i * 3 + 2]);
        }
        body.field_3675 = class_3532.method_16439(k, body.field_3675, f[f.length - 1]);
    }

    /**
     * Skipped when riding, sleeping, voidborn, even slightly seated, in ASCEND or CRUCIFORM, or in
     * a released LEAP. Otherwise every pivot is shifted by the same amount, derived from the legs'
     * current angles.
     */
    private void plant(Folk folk, float partial, float limbAmount) {
        if (riding || folk.method_6113() || folk.race() == Race.VOIDBORN) return;
        if (class_3532.method_16439(partial, folk.sitO, folk.sit) > 0.01f) return;
        Move.Pose bp = folk.bossPose();
        if (bp == Move.Pose.ASCEND || bp == Move.Pose.CRUCIFORM
                || (bp == Move.Pose.LEAP && folk.bossReleased())) return;
        // Each leg's value is legLength times one minus the product of method_15362 on its
        // field_3654 and field_3674. The smaller of the two sets the drop.
        float r = legLength * (1 - class_3532.method_15362(rightLeg.field_3654) * class_3532.method_15362(rightLeg.field_3674));
        float l = legLength * (1 - class_3532.method_15362(leftLeg.field_3654) * class_3532.method_15362(leftLeg.field_3674));
        // (limbAmount − 0.02) / 0.13 runs from 0 at 0.02 to 1 at 0.15, so still goes from 1 to 0
        // across that range. Because it is squared, still = 0.5 keeps a quarter of the drop.
        float still = 1 - class_3532.method_15363((limbAmount - 0.02f) / 0.13f, 0, 1);
        float drop = Math.min(r, l) * still * still;
        if (drop < 0.01f) return;
        // All six pivots take the same drop, so the figure moves as one piece and its limbs keep
        // their positions relative to each other.
        head.field_3656 += drop;
        body.field_3656 += drop;
        rightArm.field_3656 += drop;
        leftArm.field_3656 += drop;
        rightLeg.field_3656 += drop;
        leftLeg.field_3656 += drop;
    }

    /** Animations mutate pivot offsets; undo them every frame. */
    private void restorePivots() {
        // shoulders runs first and puts the arm x and z pivots at their defaults or at their
        // yaw-swung spots. The lines below then reset the y values and the full leg pivots that
        // duck and plant change.
        shoulders();
        rightArm.field_3656 = rightArm.method_41921().comp_2998();
        leftArm.field_3656 = leftArm.method_41921().comp_2998();
        class_5603 rl = rightLeg.method_41921();
        class_5603 ll = leftLeg.method_41921();
        rightLeg.field_3657 = rl.comp_2997();
        rightLeg.field_3656 = rl.comp_2998();
        rightLeg.field_3655 = rl.comp_2999();
        leftLeg.field_3657 = ll.comp_2997();
        leftLeg.field_3656 = ll.comp_2998();
        leftLeg.field_3655 = ll.comp_2999();
        head.field_3656 = head.method_41921().comp_2998();
        body.field_3656 = body.method_41921().comp_2998();
    }

    /** Swings the shoulder pivots around the spine with the body's yaw;
     *  at zero yaw they sit at their defaults. */
    void shoulders() {
        class_5603 ra = rightArm.method_41921();
        class_5603 la = leftArm.method_41921();
        float b = body.field_3675;
        // Radii come from the absolute default x, with the right arm placed on the negative side,
        // so only the size of each default x matters, not its sign. Below the threshold the
        // defaults are copied exactly.
        if (Math.abs(b) > 0.0001f) {
            float rr = Math.abs(ra.comp_2997()), lr = Math.abs(la.comp_2997());
            rightArm.field_3657 = -class_3532.method_15362(b) * rr;
            rightArm.field_3655 = class_3532.method_15374(b) * rr + ra.comp_2999();
            leftArm.field_3657 = class_3532.method_15362(b) * lr;
            leftArm.field_3655 = -class_3532.method_15374(b) * lr + la.comp_2999();
        } else {
            rightArm.field_3657 = ra.comp_2997();
            rightArm.field_3655 = ra.comp_2999();
            leftArm.field_3657 = la.comp_2997();
            leftArm.field_3655 = la.comp_2999();
        }
    }

    /**
     * Runs last in setupAnim so that it reads the head's final angles; without a "hair" child it
     * does nothing.
     */
    private void hangHair() {
        if (!head.method_41919("hair")) return;
        class_630 hair = head.method_32086("hair");
        // counter the head's tilt so the hair keeps hanging down
        hair.field_3654 = Math.max(0, -head.field_3654) + 0.05f;
        // Only 85% of the head's field_3675 is undone, while field_3674 is undone in full.
        hair.field_3675 = -head.field_3675 * 0.85f;
        hair.field_3674 = -head.field_3674;
    }

    @Override
    protected void setupAttackAnimation(Folk folk, float age) {
    }

    /**
     * True for stacks that V11 reports as swords or axes; only these get the ready hover in pose.
     */
    private static boolean weapon(class_1799 st) {
        return V11.isSword(st) || V11.isAxe(st);
    }

    /**
     * Refreshed from OpusClientConfig on every setupAnim. When false, plant and Habits are
     * skipped.
     */
    private boolean detailed = true;
    /** Staff hold angles, reset on every pass. */
    float staffPitch, staffYaw, staffRoll;

    public static final float JUGGLE_BEAT = 16f;

    @Override
    public void setupAnim(Folk folk, float limbSwing, float limbAmount, float age, float yaw, float pitch) {
        super.setupAnim(folk, limbSwing, limbAmount, age, yaw, pitch);
        restorePivots();
        detailed = OpusClientConfig.detailed(folk);
        pose(folk, limbSwing, limbAmount, age);
        shoulders();
        // age minus field_6012 is the same partial value that pose computes; it weights the step
        // between duckO and duck.
        duck(class_3532.method_16439(age - folk.field_6012, folk.duckO, folk.duck));
        if (detailed) plant(folk, age - folk.field_6012, limbAmount);
        // hat copies head only when the head has no "hat" child of its own.
        if (!head.method_41919("hat")) copy(hat, head);
        hangHair();
    }

    /** Sets the base posture, then layers the detail sub-methods on top. */
    private void pose(Folk folk, float limbSwing, float limbAmount, float age) {
        // Both are zeroed because gait and the later layers add to them with +=. For example, draw
        // adds to head field_3674.
        body.field_3674 = 0;
        head.field_3674 = 0;
        float partial = age - folk.field_6012;
        // main and off swap with the main-arm setting, so one-handed motions mirror for
        // left-handed folk; side = ±1 does the same for angles in the helpers.
        boolean right = folk.method_6068() == class_1306.field_6183;
        class_630 main = right ? rightArm : leftArm;
        class_630 off = right ? leftArm : rightArm;

        // lying: exclusive, early out
        if (folk.method_6113() && folk.sleepsOnGround()) {
            float breath = class_3532.method_15374(age * 0.06f) * 0.03f;
            rightLeg.field_3654 = -1.25f;
            leftLeg.field_3654 = -1.1f;
            rightLeg.field_3675 = 0.1f;
            leftLeg.field_3675 = -0.05f;
            rightArm.field_3654 = -1.15f + breath;
            leftArm.field_3654 = -0.95f + breath;
            rightArm.field_3674 = -0.35f;
            leftArm.field_3674 = 0.3f;
            rightArm.field_3675 = leftArm.field_3675 = 0;
            head.field_3654 = 0.45f;
            head.field_3675 = 0;
            return;
        }
        // The reset comes after the lying early-out, so a lying folk keeps whatever staff angles
        // the previous pass left.
        staffPitch = 0.06f;
        staffYaw = 0;
        staffRoll = 0.04f;

        // a boss set piece owns the whole pose
        Move.Pose bp = folk.bossPose();
        if (bp != Move.Pose.NONE) {
            // BossPoses receives the model and sets the parts itself; nothing after this runs.
            BossPoses.apply(this, folk, bp, age, right);
            return;
        }

        // sit is interpolated from sitO by partial, and every seated target is mixed in with
        // weight sit, so a half-risen folk shows half of each seated angle.
        float sit = class_3532.method_16439(partial, folk.sitO, folk.sit);
        if (sit > 0.01f) {
            rightLeg.field_3654 = class_3532.method_16439(sit, rightLeg.field_3654, -1.35f);
            rightLeg.field_3675 = class_3532.method_16439(sit, rightLeg.field_3675, 0.3f);
            leftLeg.field_3654 = class_3532.method_16439(sit, leftLeg.field_3654, -1.35f);
            leftLeg.field_3675 = class_3532.method_16439(sit, leftLeg.field_3675, -0.3f);
            // hands reach toward the fire at night, rest lower by day,
            // unless attacking or casting
            if (attackTime <= 0 && folk.casting() == null) {
                boolean fire = !Routine.day(folk.method_73183());
                // At night the target is -1.05 plus a small term that changes with age; by day it
                // is a fixed -0.7.
                float reach = fire ? -1.05f + class_3532.method_15374(age * 0.05f) * 0.06f : -0.7f;
                rightArm.field_3654 = class_3532.method_16439(sit, rightArm.field_3654, reach);
                leftArm.field_3654 = class_3532.method_16439(sit, leftArm.field_3654, reach);
                if (fire) {
                    // rubbing to warm the hands
                    float rub = class_3532.method_15374(age * 0.45f) * 0.08f * Math.max(0, class_3532.method_15374(age * 0.03f + folk.method_5628()));
                    rightArm.field_3675 = class_3532.method_16439(sit, rightArm.field_3675, -0.3f + rub);
                    leftArm.field_3675 = class_3532.method_16439(sit, leftArm.field_3675, 0.3f + rub);
                }
            }
            // Dozing overrides the hand targets above and ends pose, so a dozing sitter gets no
            // gestures, casting or stance.
            if (folk.isDozing()) {
                float breath = class_3532.method_15374(age * 0.06f) * 0.03f;
                head.field_3654 = class_3532.method_16439(sit, head.field_3654, 0.62f + breath);
                head.field_3675 = class_3532.method_16439(sit, head.field_3675, 0.15f);
                head.field_3674 = class_3532.method_16439(sit, head.field_3674, 0.12f);
                rightArm.field_3654 = class_3532.method_16439(sit, rightArm.field_3654, -0.55f + breath);
                leftArm.field_3654 = class_3532.method_16439(sit, leftArm.field_3654, -0.5f + breath);
                rightArm.field_3675 = class_3532.method_16439(sit, rightArm.field_3675, -0.25f);
                leftArm.field_3675 = class_3532.method_16439(sit, leftArm.field_3675, 0.25f);
                rightArm.field_3674 = class_3532.method_16439(sit, rightArm.field_3674, 0.05f);
                leftArm.field_3674 = class_3532.method_16439(sit, leftArm.field_3674, -0.05f);
                return;
            }
            // Between 0.01 and 0.5 the seated blend stays in place, and the full standing chain
            // below is applied on top of it.
            if (sit > 0.5f) { // seated: only gestures on top
                life(folk, age, main, off, right);
                return;
            }
        }

        // casting owns the whole pose
        if (CastPoses.apply(this, folk, partial, age, right)) return;

        // voidborn float: legs trail behind
        if (folk.race() == Race.VOIDBORN) {
            // trail is 0.12 at rest and 0.37 at limbAmount 1. gait's race switch falls to its
            // default for VOIDBORN, so the race tweaks there leave these legs alone.
            float trail = 0.12f + limbAmount * 0.25f;
            rightLeg.field_3654 = trail + class_3532.method_15374(age * 0.08f) * 0.05f;
            leftLeg.field_3654 = trail + class_3532.method_15374(age * 0.08f + 0.6f) * 0.05f;
            rightLeg.field_3675 = leftLeg.field_3675 = 0;
            rightLeg.field_3674 = 0.03f;
            leftLeg.field_3674 = -0.03f;
        }

        gait(folk, limbSwing, limbAmount, age);
        if (limbAmount > 0.05f) {
            // Same phase as gait's step, but limbAmount is not capped at 1 here.
            float step = class_3532.method_15362(limbSwing * 0.6662f) * limbAmount;
            head.field_3674 = step * 0.04f;
            body.field_3675 = step * 0.06f;
        }

        // Fight poses (fade out while something else owns the arm)
        var held = folk.method_6047();
        float fight = class_3532.method_16439(partial, folk.fightPoseO, folk.fightPose);
        // The stance is skipped while a class_1753 item is held or any item is in use, so the bow
        // draw is not disturbed.
        if (fight > 0.01f && !(held.method_7909() instanceof class_1753) && !folk.method_6115()) {
            // The pose is snapped before the stance so it can be faded. The weight is 1 − fight·(1
            // − 0.5·m), where m is the movement term: with fight 1 at rest (m = 0) the weight is 0
            // and the stance is kept whole; with fight 1 and m = 1 the weight is 0.5; with fight
            // 0.5 at rest it is also 0.5.
            float[] before = snap();
            Blows.stance(this, folk, age, limbAmount, right);
            // moving weakens the stance by up to half
            blend(before, 1f - fight * (1f - 0.5f * class_3532.method_15363(limbAmount * 2f, 0, 1)));
        } else {
            // Ready stance: blade hovers up and forward
            float hover = Blend.of(folk, 0,
                    !folk.method_6510() && attackTime <= 0 && limbAmount < 0.15f && weapon(held), 0.35f);
            // hover is what Blend.of returns for slot 0 with the condition above; 0.6·hover limits
            // the weight on the main arm to at most 0.6.
            if (hover > 0) main.field_3654 = class_3532.method_16439(0.6f * hover, main.field_3654, -0.35f);
        }
        // Slot 1 holds the guard: a class_1819 item in the off hand, method_6510 false and no
        // attackTime. The off-arm weight is at most 0.5.
        float guard = Blend.of(folk, 1,
                folk.method_6079().method_7909() instanceof class_1819 && !folk.method_6510() && attackTime <= 0,
                0.35f);
        if (guard > 0) off.field_3654 = class_3532.method_16439(0.5f * guard, off.field_3654, -0.3f);
        if (folk.method_6115() && held.method_7909() instanceof class_1753) {
            draw(folk, age, right);
        } else {
            // idle mannerisms, faded in by calm
            float calm = class_3532.method_16439(partial, folk.calmO, folk.calm);
            // With k = 1 − calm, a calm of 1 gives k = 0, so blend returns at once and the idle
            // pose stands in full.
            if (calm > 0.01f) {
                float[] before = snap();
                idle(folk, age, main, off, right);
                blend(before, 1f - calm);
            }
        }
        // pastime and life come after idle and the stance, so activity and gesture targets
        // override them; strike then overrides both.
        pastime(folk, age, main, off, right);
        life(folk, age, main, off, right);
        if (attackTime > 0) Blows.strike(this, folk, attackTime, right);

        // recoil last, it overrules everything above
        Blows.flinch(this, folk, partial);
    }

    /**
     * Adjusts the superclass walk per race. Multiplying field_3654 scales the swing already
     * present, += adds a fixed offset, and assigning body field_3674 replaces the value that pose
     * zeroed.
     */
    private void gait(Folk folk, float limbSwing, float limbAmount, float age) {
        // walk caps limbAmount at 1, so a strong stride gives no larger body sway than a full
        // walk.
        float walk = Math.min(1f, limbAmount);
        float step = class_3532.method_15362(limbSwing * 0.6662f) * walk;
        switch (folk.race()) {
            case ORC -> { // bull forward
                head.field_3654 += 0.12f;
                rightLeg.field_3674 += 0.07f;
                leftLeg.field_3674 -= 0.07f;
                rightArm.field_3674 += 0.14f;
                leftArm.field_3674 -= 0.14f;
                rightArm.field_3654 *= 1.2f;
                leftArm.field_3654 *= 1.2f;
                body.field_3674 = step * 0.05f;
            }
            case ELF -> { // light step, gaze up
                head.field_3654 -= 0.06f;
                rightArm.field_3654 *= 0.55f;
                leftArm.field_3654 *= 0.55f;
                rightArm.field_3674 += 0.04f;
                leftArm.field_3674 -= 0.04f;
            }
            case DWARF -> { // compact, level gaze
                head.field_3654 += 0.04f;
                rightArm.field_3654 *= 0.8f;
                leftArm.field_3654 *= 0.8f;
                rightLeg.field_3674 += 0.05f;
                leftLeg.field_3674 -= 0.05f;
                body.field_3674 = step * 0.06f;
                // The cap comes after the +0.04, so a head tilted 0.2 ends at 0.12 and a level one
                // at 0.04.
                head.field_3654 = Math.min(head.field_3654, 0.12f);
            }
            case ASHEN -> { // gaze down, arms hang out
                head.field_3654 += 0.08f;
                rightArm.field_3674 += 0.1f;
                leftArm.field_3674 -= 0.1f;
                rightLeg.field_3654 *= 0.8f;
                leftLeg.field_3654 *= 0.8f;
                body.field_3674 = step * 0.04f;
            }
            default -> {
            }
        }
        // wizards stoop a little and hold the right arm slightly forward
        if (wizard(folk)) {
            head.field_3654 += 0.08f;
            rightArm.field_3654 = -0.18f + step * 0.1f;
            rightArm.field_3674 += 0.06f;
            leftArm.field_3654 *= 0.6f;
            head.field_3654 = Math.min(head.field_3654, 0.18f);
        }
        // Staff.idle gets the model and step after the race and wizard tweaks, so it sees their
        // results.
        if (Staff.holds(folk)) Staff.idle(this, step, age);
        // slow breathing nod
        head.field_3654 += class_3532.method_15374(age * 0.08f + folk.method_5628()) * 0.015f;
    }

    static boolean wizard(Folk folk) {
        // Matched on the look name; both gait and idle branch on this.
        return "human_wizard".equals(Looks.name(folk.look()));
    }

    /** Wizard idle: a periodic page turn with the left hand, later a glance aside. */
    private void wizardIdle(Folk folk, float age) {
        // The right arm is drawn 80% toward a fixed hold on every frame, outside the cycle.
        rightArm.field_3654 = class_3532.method_16439(0.8f, rightArm.field_3654, -0.22f);
        rightArm.field_3674 = class_3532.method_16439(0.8f, rightArm.field_3674, 0.08f);
        // method_5628·37 staggers the cycle between folk; u is the position within a 220-tick
        // period.
        float clock = age + folk.method_5628() * 37;
        float period = 220, u = (clock % period) / period;
        if (u < 0.35f) { // turning a page
            float t = u / 0.35f;
            // e rises over the first fifth of the phase and falls over the last fifth, holding 1
            // in between. For example, at t = 0.1 it is ease(0.5)·ease(1) = 0.5·1 = 0.5.
            float e = ease(Math.min(1, t * 5)) * ease(Math.min(1, (1 - t) * 5));
            float stroke = class_3532.method_15374(t * (float) Math.PI * 4) * 0.12f;
            leftArm.field_3654 = class_3532.method_16439(e, leftArm.field_3654, -1.35f + stroke);
            leftArm.field_3675 = class_3532.method_16439(e, leftArm.field_3675, -0.5f);
            leftArm.field_3674 = class_3532.method_16439(e, leftArm.field_3674, 0.1f);
            head.field_3654 = class_3532.method_16439(e, head.field_3654, -0.1f);
        } else if (u > 0.6f && u < 0.8f) { // glance aside
            float t = (u - 0.6f) / 0.2f;
            float e = ease(Math.min(1, t * 4)) * ease(Math.min(1, (1 - t) * 4));
            // The glance adds to field_3675 rather than mixing toward a target, so it rides on top
            // of the current look direction.
            head.field_3675 += class_3532.method_15374(t * (float) Math.PI * 2) * 0.5f * e;
            head.field_3654 = class_3532.method_16439(e, head.field_3654, -0.15f);
        }
        // the long hold is the pause between u=0.35 and u=0.60
    }

    /** Bow draw driven by the item-use timer. */
    private void draw(Folk folk, float age, boolean right) {
        // pull reaches 1 after 20 ticks of method_6048. At 10 ticks pull is 0.5 and ease gives e =
        // 0.5. The shake starts only at full pull.
        float pull = class_3532.method_15363(folk.method_6048() / 20f, 0, 1);
        float e = ease(pull);
        float shake = pull >= 1 ? class_3532.method_15374(age * 2.2f) * 0.012f : 0;
        // The string hand is always the off arm, and in = ±1 mirrors its turn and the head roll
        // for left-handed folk.
        var string = right ? leftArm : rightArm;
        float in = right ? 1 : -1;
        string.field_3675 += in * 0.35f * e;
        string.field_3654 += 0.12f * e + shake;
        head.field_3674 += -in * 0.1f * e;
    }

    /**
     * Called between snap and blend in pose, so everything set here is faded by calm.
     */
    private void idle(Folk folk, float age, class_630 main, class_630 off, boolean right) {
        float side = right ? 1 : -1;
        // slow weight shift
        float shift = class_3532.method_15374(age * 0.02f + folk.method_5628());
        // Both legs take the same field_3674 offset with the same sign, so they lean together.
        rightLeg.field_3674 += shift * 0.035f;
        leftLeg.field_3674 += shift * 0.035f;

        // boss-styled folk play their boss's idle motion in the first third of a 120-tick cycle
        Boss boss = folk.styleBoss();
        if (boss != null) {
            // method_5628·13 staggers the cycle. e fades in while t·4 < 1, which is the first 10
            // ticks, and fades out over the last 10 of the 40 ticks.
            float t = ((age + folk.method_5628() * 13) % 120) / 40f;
            if (t < 1) {
                float e = ease(Math.min(1, t * 4)) * ease(Math.min(1, (1 - t) * 4));
                switch (boss) {
                    case BARROW -> {
                        off.field_3654 = class_3532.method_16439(e, off.field_3654, -0.35f);
                        off.field_3675 = class_3532.method_16439(e, off.field_3675, side * 0.6f);
                        head.field_3654 = class_3532.method_16439(e, head.field_3654, -0.12f);
                    }
                    case GRUKK -> {
                        float beat = Math.abs(class_3532.method_15374(t * (float) Math.PI * 4));
                        off.field_3654 = class_3532.method_16439(e, off.field_3654, -1.3f + beat * 0.3f);
                        off.field_3675 = class_3532.method_16439(e, off.field_3675, side * 0.8f);
                        head.field_3654 = class_3532.method_16439(e, head.field_3654, -0.25f);
                    }
                    case AELWEN -> {
                        rightArm.field_3654 = class_3532.method_16439(e, rightArm.field_3654, -0.75f);
                        leftArm.field_3654 = class_3532.method_16439(e, leftArm.field_3654, -0.75f);
                        rightArm.field_3674 = class_3532.method_16439(e, rightArm.field_3674,
                                -0.45f + class_3532.method_15374(age * 0.2f) * 0.05f);
                        leftArm.field_3674 = class_3532.method_16439(e, leftArm.field_3674,
                                0.45f - class_3532.method_15374(age * 0.2f) * 0.05f);
                    }
                    case VOSS -> {
                        float flick = Math.max(0, class_3532.method_15374(t * (float) Math.PI * 3));
                        off.field_3654 = class_3532.method_16439(e, off.field_3654, -0.9f - flick * 0.5f);
                        off.field_3675 = class_3532.method_16439(e, off.field_3675, side * 0.25f);
                        head.field_3654 = class_3532.method_16439(e, head.field_3654, -0.2f * flick);
                    }
                    case EMBER_KING -> {
                        float roll = class_3532.method_15374(t * (float) Math.PI * 2);
                        rightArm.field_3674 = class_3532.method_16439(e, rightArm.field_3674, 0.25f + roll * 0.12f);
                        leftArm.field_3674 = class_3532.method_16439(e, leftArm.field_3674, -0.25f + roll * 0.12f);
                        head.field_3674 = class_3532.method_16439(e, head.field_3674, roll * 0.25f);
                    }
                    case HIGH_SEER -> {
                        rightArm.field_3654 = class_3532.method_16439(e, rightArm.field_3654,
                                -1.1f + class_3532.method_15374(age * 0.3f) * 0.2f);
                        leftArm.field_3654 = class_3532.method_16439(e, leftArm.field_3654,
                                -1.1f - class_3532.method_15374(age * 0.3f) * 0.2f);
                        rightArm.field_3675 = class_3532.method_16439(e, rightArm.field_3675, -0.3f);
                        leftArm.field_3675 = class_3532.method_16439(e, leftArm.field_3675, 0.3f);
                    }
                    default -> {
                    }
                }
            }
            // Boss-styled folk return here even between motions, so the guard head lift, wizard
            // idle, spell hold and habits never reach them.
            return;
        }

        // guards and watchmen keep their heads up
        if (folk.styleJob() == Role.Job.GUARD || folk.styleJob() == Role.Job.WATCH) head.field_3654 -= 0.05f;
        // wizards have their own idle
        if (wizard(folk)) { wizardIdle(folk, age); return; }
        if (folk.styleCombat() == Role.Combat.SPELL) {
            off.field_3654 = class_3532.method_16439(0.8f, off.field_3654, -0.55f);
            // field_3675 is assigned outright here, not mixed, so any earlier value on the off arm
            // is replaced.
            off.field_3675 = side * 0.45f;
            main.field_3654 = class_3532.method_16439(0.6f, main.field_3654, -0.4f);
        }
        // plus any habit they have settled into
        if (detailed) Habits.apply(this, folk, age, main, off, right);
    }

    /** Poses for the folk's current activity. */
    private void pastime(Folk folk, float age, class_630 main, class_630 off, boolean right) {
        // Only activities 4 to 7 have poses; any other value leaves the parts as they are.
        int a = folk.activity();
        float side = right ? 1 : -1;
        switch (a) {
            case 4 -> { // off hand up to the mouth and back
                float t = ((age + folk.method_5628() * 7) % 40) / 40f;
                // Over the 40-tick cycle, up rises during the first 0.2, holds until 0.6, falls
                // back to 0 by 0.85, and stays at 0 until the cycle restarts. chew only runs while
                // t < 0.6.
                float up = t < 0.6f ? ease(Math.min(1, t * 5)) : ease(Math.max(0, 1 - (t - 0.6f) * 4));
                float chew = t < 0.6f ? class_3532.method_15374(age * 1.6f) * 0.06f : 0;
                // This mix starts from a fixed -0.35 rather than the current angle, so the off arm
                // ignores every earlier layer.
                off.field_3654 = class_3532.method_16439(up, -0.35f, -1.75f) + chew;
                off.field_3675 = class_3532.method_16439(up, 0, side * 0.55f);
                off.field_3674 = 0;
                main.field_3654 = class_3532.method_16439(0.7f, main.field_3654, -0.25f);
                head.field_3654 = class_3532.method_16439(up, head.field_3654, 0.12f) + chew * 0.5f;
            }
            case 5 -> { // main hand held still, off hand stroking, head down
                float stroke = class_3532.method_15374(age * 0.35f + folk.method_5628());
                // These angles are set outright and override idle and gait for these parts.
                main.field_3654 = -0.95f;
                main.field_3675 = side * 0.55f;
                off.field_3654 = -0.85f + stroke * 0.18f;
                off.field_3675 = -side * (0.25f + stroke * 0.25f);
                head.field_3654 = 0.55f;
            }
            case 6 -> { // both arms low and forward, head bowed, breathing
                float breathe = class_3532.method_15374(age * 0.06f + folk.method_5628()) * 0.04f;
                rightArm.field_3654 = -0.65f + breathe;
                leftArm.field_3654 = -0.65f + breathe;
                rightArm.field_3674 = 0.12f;
                leftArm.field_3674 = -0.12f;
                rightArm.field_3675 = leftArm.field_3675 = 0;
                head.field_3654 = 0.35f + breathe;
            }
            case 7 -> { // both arms raised, beating alternately
                // method_5628·5 shifts the beat for each folk, and the head bob runs at half the
                // beat's rate.
                float beat = (age + folk.method_5628() * 5) * 0.3926991f;
                rightArm.field_3654 = -1.3f + class_3532.method_15374(beat) * 0.22f;
                leftArm.field_3654 = -1.3f - class_3532.method_15374(beat) * 0.22f;
                rightArm.field_3675 = -0.15f;
                leftArm.field_3675 = 0.15f;
                rightArm.field_3674 = leftArm.field_3674 = 0;
                head.field_3654 = -0.35f + class_3532.method_15374(beat * 0.5f) * 0.08f;
            }
            default -> {
            }
        }
    }

    // gesture durations in ticks, indexed by gesture id (0 = none)
    private static final int[] LENGTH = {0, 36, 34, 50, 36, 18, 44, 44};

    /**
     * pose calls this both for deeply seated folk and at the end of the standing chain.
     */
    private void life(Folk folk, float age, class_630 main, class_630 off, boolean right) {
        if (attackTime > 0) return; // combat wins the arms
        float side = right ? 1 : -1;
        int g = folk.gesture;
        // t is the gesture's progress since gestureAt. An id of 0 or beyond LENGTH gives t = 2,
        // which means no gesture. Example: gesture 5 started 9 ticks ago gives t = 9/18 = 0.5.
        float t = (g > 0 && g < LENGTH.length) ? (age - folk.gestureAt) / LENGTH[g] : 2;
        if (t < 0 || t >= 1) { // no gesture running: talking motions while speaking
            // Talking motions add to the current angles; the main arm joins in only when
            // method_7960 holds for the main-hand stack.
            if (folk.talkingNow()) {
                float beat = Math.abs(class_3532.method_15374(age * 0.22f));
                off.field_3654 += -0.3f - 0.25f * beat;
                off.field_3674 += -side * 0.1f * beat;
                if (folk.method_6047().method_7960())
                    main.field_3654 += -0.15f * Math.abs(class_3532.method_15374(age * 0.3f + 1));
                head.field_3654 += 0.06f * class_3532.method_15374(age * 0.6f);
            }
            return;
        }
        // e fades in over the first 20% and out over the last 20%. For gesture 1 (36 ticks) that
        // is 7.2 ticks at each end.
        float e = ease(Math.min(1, t * 5)) * ease(Math.min(1, (1 - t) * 5));
        switch (g) {
            case 1 -> { // main arm raised, swaying
                main.field_3654 = class_3532.method_16439(e, main.field_3654, -2.5f);
                main.field_3675 = class_3532.method_16439(e, main.field_3675, 0);
                main.field_3674 = class_3532.method_16439(e, main.field_3674, side * (0.55f + 0.35f * class_3532.method_15374(age * 0.8f)));
            }
            case 2 -> { // arms raised high, head back
                main.field_3654 = class_3532.method_16439(e, main.field_3654, -2.9f + 0.25f * class_3532.method_15374(age * 0.7f));
                main.field_3674 = class_3532.method_16439(e, main.field_3674, side * 0.15f);
                // The off arm joins only when method_7960 holds for the off-hand stack, so an
                // off-hand item keeps its earlier pose.
                if (folk.method_6079().method_7960()) {
                    off.field_3654 = class_3532.method_16439(e, off.field_3654, -2.7f + 0.25f * class_3532.method_15374(age * 0.7f + 1.5f));
                    off.field_3674 = class_3532.method_16439(e, off.field_3674, -side * 0.2f);
                }
                head.field_3654 = class_3532.method_16439(e, head.field_3654, -0.3f);
            }
            case 3 -> { // both arms up and inward, head bowed
                rightArm.field_3654 = class_3532.method_16439(e, rightArm.field_3654, -2.4f);
                leftArm.field_3654 = class_3532.method_16439(e, leftArm.field_3654, -2.4f);
                rightArm.field_3674 = class_3532.method_16439(e, rightArm.field_3674, -0.55f);
                leftArm.field_3674 = class_3532.method_16439(e, leftArm.field_3674, 0.55f);
                // field_3675 is zeroed outright on both arms, so any turn from earlier layers is
                // cleared for as long as this gesture runs.
                rightArm.field_3675 = leftArm.field_3675 = 0;
                head.field_3654 = class_3532.method_16439(e, head.field_3654, 0.55f);
            }
            case 4 -> { // hand held out
                main.field_3654 = class_3532.method_16439(e, main.field_3654, -1.5f);
                main.field_3675 = class_3532.method_16439(e, main.field_3675, -side * 0.2f);
                main.field_3674 = class_3532.method_16439(e, main.field_3674, 0);
            }
            case 5 -> // nod
                head.field_3654 += e * 0.3f * class_3532.method_15374(t * (float) Math.PI * 4);
            case 6 -> { // both arms up and outward, head back
                rightArm.field_3654 = class_3532.method_16439(e, rightArm.field_3654, -3f);
                leftArm.field_3654 = class_3532.method_16439(e, leftArm.field_3654, -3f);
                rightArm.field_3674 = class_3532.method_16439(e, rightArm.field_3674, 0.35f);
                leftArm.field_3674 = class_3532.method_16439(e, leftArm.field_3674, -0.35f);
                head.field_3654 = class_3532.method_16439(e, head.field_3654, -0.35f);
            }
            case 7 -> { // main arm across and up, head tilted
                main.field_3654 = class_3532.method_16439(e, main.field_3654, -2.6f);
                main.field_3675 = class_3532.method_16439(e, main.field_3675, -side * 0.9f);
                main.field_3674 = class_3532.method_16439(e, main.field_3674, -side * 0.4f + 0.08f * class_3532.method_15374(age * 1.6f));
                head.field_3654 = class_3532.method_16439(e, head.field_3654, 0.15f);
                head.field_3674 = class_3532.method_16439(e, head.field_3674, side * 0.12f);
            }
            default -> {
            }
        }
    }

    private static float ease(float x) {
        // Cubic 3x² − 2x³: ease(0) = 0, ease(0.5) = 0.5, ease(1) = 1. Outside 0..1 it leaves that
        // range (ease(1.5) = 0, ease(−0.5) = 1), which is why callers pass x through Math.min,
        // Math.max or method_15363 first.
        return x * x * (3 - 2 * x);
    }

}

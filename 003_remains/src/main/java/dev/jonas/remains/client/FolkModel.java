/*
 * Poses the humanoid limbs of a Folk each frame, starting from the rotations the vanilla humanoid
 * model sets and then overriding or adding to them. setupAnim picks one path by priority: sleeping
 * on the ground, a boss pose, sitting, casting, and finally the ordinary standing path through
 * race gait, weapon holds, bow draw or idle stance. Each earlier path returns once it has posed
 * the model, so the later layers never run on that frame; only the sitting and standing paths end
 * in life, which plays a timed gesture or talking motion. Sit and cast strengths are read from the
 * entity's previous and current values blended by the partial tick, and ease shapes every fade in
 * and out. Main and off arm are chosen from the entity's main arm, so one-armed poses mirror for
 * left-handed folk.
 */
package dev.jonas.remains.client;

import dev.jonas.remains.Race;
import dev.jonas.remains.boss.Boss;
import dev.jonas.remains.boss.Move;
import dev.jonas.remains.living.Folk;
import dev.jonas.remains.living.Role;
import dev.jonas.remains.living.Routine;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;

/**
 * The folkish silhouette plus personality: the gestures set on
 * {@link Folk#gesture}, boss poses, sitting, casting and idle stances all
 * shape the humanoid's limb rotations.
 */
public class FolkModel extends HumanoidModel<Folk> {

    public FolkModel(ModelPart root) {
        super(root);
    }

    /**
     * Only swords and axes count; setupAnim uses this to lower a calm, nearly still folk's weapon
     * arm, while other held items keep their default swing.
     */
    private static boolean weapon(ItemStack st) {
        return st.getItem() instanceof SwordItem
                || st.getItem() instanceof AxeItem;
    }

    @Override
    public void setupAnim(Folk e, float limbSwing, float limbAmount, float age, float yaw, float pitch) {
        // The vanilla walk, look and attack rotations are computed first, and every later step
        // either blends away from them with lerp or adds to them.
        super.setupAnim(e, limbSwing, limbAmount, age, yaw, pitch);
        // gait writes body.zRot only for some races, so it is zeroed here to stop a roll from an
        // earlier call staying on the parts.
        this.body.zRot = 0;
        // age carries the partial tick on top of the whole tick count, so the difference is the
        // fraction into the current tick, for example 100.25 - 100 = 0.25, used below to blend the
        // sit and cast values.
        final float pt = age - e.tickCount;
        final boolean right = e.getMainArm() == HumanoidArm.RIGHT;
        // Assigning main and off once lets the one-armed poses below mirror for left-handed folk
        // without repeating each case.
        final ModelPart main = right ? this.rightArm : this.leftArm;
        final ModelPart off = right ? this.leftArm : this.rightArm;

        // A fixed lying pose with a slow breath on both arms; returning here keeps the boss, sit,
        // gait and gesture layers from moving a sleeper.
        if (e.isSleeping() && e.sleepsOnGround()) {
            float breathe = Mth.sin(age * 0.06F) * 0.03F;
            rightLeg.xRot = -1.25F;
            leftLeg.xRot = -1.1F;
            rightLeg.yRot = 0.1F;
            leftLeg.yRot = -0.05F;
            rightArm.xRot = -1.15F + breathe;
            leftArm.xRot = -0.95F + breathe;
            rightArm.zRot = -0.35F;
            leftArm.zRot = 0.3F;
            rightArm.yRot = leftArm.yRot = 0;
            head.xRot = 0.45F;
            head.yRot = 0;
            return;
        }
        // A boss pose takes priority over everything but ground sleep and returns straight after,
        // so sitting, casting, gait and gestures never mix into it.
        final Move.Pose bp = e.bossPose();
        if (bp != Move.Pose.NONE) {
            boss(e, bp, age, main, off, right);
            return;
        }
        // sitO and sit are blended by the partial tick so the seated pose moves smoothly between
        // ticks; sit works as a weight from 0, standing, to 1, fully seated.
        final float sit = Mth.lerp(pt, e.sitO, e.sit);
        if (sit > 0.01F) {
            // Each leg target is reached only in proportion to sit, so half seated (sit 0.5) moves
            // a standing leg halfway to -1.35.
            rightLeg.xRot = Mth.lerp(sit, rightLeg.xRot, -1.35F);
            rightLeg.yRot = Mth.lerp(sit, rightLeg.yRot, 0.3F);
            leftLeg.xRot = Mth.lerp(sit, leftLeg.xRot, -1.35F);
            leftLeg.yRot = Mth.lerp(sit, leftLeg.yRot, -0.3F);
            // Hands rest on the knees; at night they reach forward as if held
            // over a fire, offset per folk so they don't move in unison.
            if (attackTime <= 0 && e.casting() == null) {
                // Night here is simply not Routine.day for the folk's level; by day the hands rest
                // lower at -0.7.
                final boolean fire = !Routine.day(e.level());
                float reach = fire ? -1.05F + Mth.sin(age * 0.05F) * 0.06F : -0.7F;
                rightArm.xRot = Mth.lerp(sit, rightArm.xRot, reach);
                leftArm.xRot = Mth.lerp(sit, leftArm.xRot, reach);
                if (fire) {
                    // the palms turn and flicker, offset per folk
                    float rub = Mth.sin(age * 0.45F) * 0.08F
                            * Math.max(0, Mth.sin(age * 0.03F + e.getId()));
                    // rub is multiplied by a slow wave clamped at zero, so the palms only flicker
                    // while that wave is positive, and the folk's id shifts when those spells
                    // happen.
                    rightArm.yRot = Mth.lerp(sit, rightArm.yRot, -0.3F + rub);
                    leftArm.yRot = Mth.lerp(sit, leftArm.yRot, 0.3F + rub);
                }
            }
            // Above half seated the standing layers are skipped and only gestures play; a folk
            // between 0.01 and 0.5 still runs the casting and standing code below, which can
            // overwrite the sitting limbs.
            if (sit > 0.5F) {
                life(e, age, main, off, right);
                return;
            }
        }
        // Casting strength is blended like sit, and the arms lerp from their current pose toward
        // raised hands in proportion to it.
        final float cast = Mth.lerp(pt, e.castO, e.cast);
        if (cast > 0.01F) {
            float wave = Mth.cos(age * 0.35F) * 0.15F;
            rightArm.xRot = Mth.lerp(cast, rightArm.xRot, -2.3F + wave);
            leftArm.xRot = Mth.lerp(cast, leftArm.xRot, -2.3F - wave);
            rightArm.zRot = Mth.lerp(cast, rightArm.zRot, 0.45F);
            leftArm.zRot = Mth.lerp(cast, leftArm.zRot, -0.45F);
            rightArm.yRot = leftArm.yRot = 0;
            // Lerping toward head.xRot - 0.2 tilts the head by 0.2 times cast, so full casting
            // tilts it 0.2 and half casting 0.1.
            head.xRot = Mth.lerp(cast, head.xRot, head.xRot - 0.2F);
            // Returning here keeps gait, weapon holds and gestures off a casting folk.
            return;
        }
        // the Voidborn hover: legs trail behind with a faint tremor
        if (e.race() == Race.VOIDBORN) {
            // Faster movement lifts the legs further back: limbAmount 0.4 gives 0.12 + 0.1 = 0.22,
            // plus the small tremor; the legs no longer take the vanilla walk swing.
            float hov = 0.12F + limbAmount * 0.25F;
            rightLeg.xRot = hov + Mth.sin(age * 0.08F) * 0.05F;
            leftLeg.xRot = hov + Mth.sin(age * 0.08F + 0.6F) * 0.05F;
            rightLeg.yRot = leftLeg.yRot = 0;
            rightLeg.zRot = 0.03F;
            leftLeg.zRot = -0.03F;
        }
        // gait scales some arm and leg rotations by a factor, so it runs before the weapon, shield
        // and idle steps set their fixed targets, which therefore stay unscaled.
        gait(e, limbSwing, limbAmount, age);
        // Below this walking amount head.zRot and body.yRot keep whatever the earlier steps left
        // on them.
        if (limbAmount > 0.05F) {
            float sway = Mth.cos(limbSwing * 0.6662F) * limbAmount;
            head.zRot = sway * 0.04F;
            body.yRot = sway * 0.06F;
        }
        ItemStack held = e.getMainHandItem();
        // Bows are left out because drawing one is posed separately by draw further down.
        if (e.isAggressive() && attackTime <= 0 && !held.isEmpty()
                && !(held.getItem() instanceof BowItem)) {
            float ready = Mth.sin(age * 0.12F) * 0.05F;
            main.xRot = -1.05F + ready;
            main.yRot = right ? -0.25F : 0.25F;
            head.xRot += -0.08F;
        } else if (!e.isAggressive() && attackTime <= 0
                && limbAmount < 0.15F && weapon(held)) {
            // When calm and nearly still, the weapon arm is pulled 60% of the way toward a lowered
            // hold rather than snapped to it.
            main.xRot = Mth.lerp(0.6F, main.xRot, -0.35F);
        }
        // A calm folk with a shield in the off hand holds it halfway toward a slightly raised
        // angle.
        if (e.getOffhandItem().getItem() instanceof ShieldItem && !e.isAggressive()
                && attackTime <= 0) {
            off.xRot = Mth.lerp(0.5F, off.xRot, -0.3F);
        }
        // Bow drawing and the idle stance exclude each other; idle needs a calm folk that is not
        // swinging, nearly still and not talking.
        if (e.isUsingItem() && held.getItem() instanceof BowItem) {
            draw(e, age, right);
        } else if (!e.isAggressive() && attackTime <= 0 && limbAmount < 0.1F
                && !e.talkingNow()) {
            idle(e, age, main, off, right);
        }
        // life runs last so a gesture overrides the holds and stances set above; it returns at
        // once during an attack swing.
        life(e, age, main, off, right);
    }

    /** Gesture lengths in ticks, indexed by {@link Folk} gesture ids. */
    private static final int[] LENGTH = {0, 36, 34, 50, 36, 18, 44, 44};

    /**
     * Race-specific tweaks to the gait and stance, plus a slow per-folk head bob.
     */
    private void gait(Folk e, float swing, float amount, float age) {
        // the body roll grows with the walking amount, capped at full stride
        float amt = Math.min(1F, amount);
        // This matches the factor setupAnim uses for its own walking sway, so the orc and ashen
        // body roll keeps step with it.
        float sway = Mth.cos(swing * 0.6662F) * amt;
        // Races without a case, such as VOIDBORN, get only the head bob that follows.
        switch (e.race()) {
            case ORC -> {
                head.xRot += 0.12F;
                rightLeg.zRot += 0.07F;
                leftLeg.zRot -= 0.07F;
                rightArm.zRot += 0.14F;
                leftArm.zRot -= 0.14F;
                // The multipliers scale the arm swing already on the parts, so orcs swing 20%
                // wider and elves (0.55) a little over half as wide.
                rightArm.xRot *= 1.2F;
                leftArm.xRot *= 1.2F;
                body.zRot = sway * 0.05F;
            }
            case ELF -> {
                head.xRot -= 0.06F;
                rightArm.xRot *= 0.55F;
                leftArm.xRot *= 0.55F;
                rightArm.zRot += 0.04F;
                leftArm.zRot -= 0.04F;
            }
            case ASHEN -> {
                head.xRot += 0.08F;
                rightArm.zRot += 0.1F;
                leftArm.zRot -= 0.1F;
                rightLeg.xRot *= 0.8F;
                leftLeg.xRot *= 0.8F;
                body.zRot = sway * 0.04F;
            }
            default -> {
            }
        }
        // a slow head bob, offset per folk
        head.xRot += Mth.sin(age * 0.08F + e.getId()) * 0.015F;
    }

    /**
     * Drawing a bow: the string arm turns in and lifts as the pull builds, the
     * head tilts toward it, and at full draw there is a slight shake.
     */
    private void draw(Folk e, float age, boolean right) {
        // The pull reaches full strength after 20 ticks of use; at 5 ticks pull is 0.25 and ease
        // gives 0.25 * 0.25 * 2.5 = 0.156.
        float pull = Mth.clamp(e.getTicksUsingItem() / 20F, 0, 1);
        float e01 = ease(pull);
        // The shake only appears once the draw is complete, and it stays for as long as the bow is
        // held at full pull.
        float wobble = pull >= 1 ? Mth.sin(age * 2.2F) * 0.012F : 0;
        // The string arm is the one opposite the main arm, and dir flips the turn and head tilt
        // for left-handed folk.
        ModelPart string = right ? this.leftArm : this.rightArm;
        float dir = right ? 1 : -1;
        // These are added to the rotations already on the arm and head, so they layer on the
        // existing bow pose rather than replace it.
        string.yRot += dir * 0.35F * e01;
        string.xRot += 0.12F * e01 + wobble;
        this.head.zRot += -dir * 0.1F * e01;
    }

    /**
     * Standing idle: a weight shift, boss- or job-flavoured hands and a
     * spellcaster's raised hands.
     */
    private void idle(Folk e, float age, ModelPart main, ModelPart off, boolean right) {
        float side = right ? 1 : -1;
        // Both legs get the same zRot offset so the whole stance leans one way; the folk's id
        // offsets the phase so neighbours shift at different times.
        float shift = Mth.sin(age * 0.02F + e.getId());
        rightLeg.zRot += shift * 0.035F;
        leftLeg.zRot += shift * 0.035F;
        // Boss-styled folk play a short signature pose once per cycle, offset
        // per folk; everyone else gets job-specific hands below.
        Boss boss = e.styleBoss();
        // A boss-styled folk returns after its signature step, so it never gets the job or
        // spellcaster hands below.
        if (boss != null) {
            final int BOSS_LEN = 40, BOSS_GAP = 80;
            // The cycle is 120 ticks: 40 posing, then 80 at rest. For id 2 at age 100, (100 + 26)
            // % 120 = 6, giving t = 0.15; t of 1 or more is the resting gap.
            float t = ((age + e.getId() * 13) % (BOSS_LEN + BOSS_GAP)) / (float) BOSS_LEN;
            if (t < 1) {
                // The pose fades in over the first quarter (10 ticks), holds, and fades out over
                // the last quarter; at t = 0.15 ease(0.6) = 0.648 and the out-fade is still 1, so
                // a = 0.648.
                float a = ease(Math.min(1, t * 4)) * ease(Math.min(1, (1 - t) * 4));
                switch (boss) {
                    // the off arm beats up and down across the body
                    case GRUKK -> {
                        // The absolute sine makes four beats across one pose, each rising from
                        // rest and back.
                        float s = Math.abs(Mth.sin(t * Mth.PI * 4));
                        off.xRot = Mth.lerp(a, off.xRot, -1.3F + s * 0.3F);
                        off.yRot = Mth.lerp(a, off.yRot, side * 0.8F);
                        head.xRot = Mth.lerp(a, head.xRot, -0.25F);
                    }
                    // hands held low and together, with a faint sway
                    case AELWEN -> {
                        rightArm.xRot = Mth.lerp(a, rightArm.xRot, -0.75F);
                        leftArm.xRot = Mth.lerp(a, leftArm.xRot, -0.75F);
                        rightArm.zRot = Mth.lerp(a, rightArm.zRot, -0.45F + Mth.sin(age * 0.2F) * 0.05F);
                        leftArm.zRot = Mth.lerp(a, leftArm.zRot, 0.45F - Mth.sin(age * 0.2F) * 0.05F);
                    }
                    // the off hand drawn in across the middle, head lifted slightly
                    case BARROW -> {
                        off.xRot = Mth.lerp(a, off.xRot, -0.35F);
                        off.yRot = Mth.lerp(a, off.yRot, side * 0.6F);
                        head.xRot = Mth.lerp(a, head.xRot, -0.2F * 0 - 0.12F);
                    }
                    // the off arm flicks forward a few times, the head following
                    case VOSS -> {
                        // Clamping the sine at zero leaves two pulses, in the first and last
                        // thirds of the pose, with the arm at rest in between.
                        float u = Math.max(0, Mth.sin(t * Mth.PI * 3));
                        off.xRot = Mth.lerp(a, off.xRot, -0.9F - u * 0.5F);
                        off.yRot = Mth.lerp(a, off.yRot, side * 0.25F);
                        head.xRot = Mth.lerp(a, head.xRot, -0.2F * u);
                    }
                    // arms and head roll from side to side
                    case EMBER_KING -> {
                        // One full sine over the pose sweeps the arms and head to one side, back
                        // through centre and to the other.
                        float turn = Mth.sin(t * Mth.PI * 2);
                        rightArm.zRot = Mth.lerp(a, rightArm.zRot, 0.25F + turn * 0.12F);
                        leftArm.zRot = Mth.lerp(a, leftArm.zRot, -0.25F + turn * 0.12F);
                        head.zRot = Mth.lerp(a, head.zRot, turn * 0.25F);
                    }
                    // both hands lift forward together, alternating slightly
                    case HIGH_SEER -> {
                        rightArm.xRot = Mth.lerp(a, rightArm.xRot, -1.1F + Mth.sin(age * 0.3F) * 0.2F);
                        leftArm.xRot = Mth.lerp(a, leftArm.xRot, -1.1F - Mth.sin(age * 0.3F) * 0.2F);
                        rightArm.yRot = Mth.lerp(a, rightArm.yRot, -0.3F);
                        leftArm.yRot = Mth.lerp(a, leftArm.yRot, 0.3F);
                    }
                }
            }
            return;
        }
        // Job styling only applies to folk without a boss style, and only TRADE with an empty main
        // hand, GUARD and WATCH change anything.
        switch (e.styleJob()) {
            case TRADE -> {
                if (e.getMainHandItem().isEmpty()) {
                    // The trader arms lerp 80% of the way to their target, while the turn and roll
                    // are set outright.
                    rightArm.xRot = Mth.lerp(0.8F, rightArm.xRot, 0.42F);
                    leftArm.xRot = Mth.lerp(0.8F, leftArm.xRot, 0.42F);
                    rightArm.yRot = 0.35F;
                    leftArm.yRot = -0.35F;
                    rightArm.zRot = 0.05F;
                    leftArm.zRot = -0.05F;
                }
            }
            case GUARD, WATCH -> head.xRot -= 0.05F;
            default -> {
            }
        }
        // The spellcaster stance runs after the job step and can override the arms it set.
        if (e.styleCombat() == Role.Combat.SPELL) {
            off.xRot = Mth.lerp(0.8F, off.xRot, -0.55F);
            off.yRot = side * 0.45F;
            main.xRot = Mth.lerp(0.6F, main.xRot, -0.4F);
        }
    }

    /**
     * Plays the current gesture from Folk.gesture and Folk.gestureAt, or talking motion when no
     * gesture is running; sitting folk above half sit and standing folk both end here.
     */
    private void life(Folk e, float age, ModelPart main, ModelPart off, boolean right) {
        // No gesture or talking motion is added during an attack swing, so the swing animation
        // stays as the vanilla model set it.
        if (this.attackTime > 0) return;
        float side = right ? 1 : -1;
        int g = e.gesture;
        // Gesture ids outside 1 to 7 fall back to t = 2, so they count as no gesture and the zero
        // entry of LENGTH is never used as a divisor. For gesture 5 (18 ticks) started at 200, age
        // 209 gives t = 0.5.
        float t = g > 0 && g < LENGTH.length ? (age - e.gestureAt) / LENGTH[g] : 2;
        // A gesture start later than age gives t < 0, and a finished one gives t of 1 or more;
        // both count as not gesturing.
        if (t < 0 || t >= 1) {
            // while talking, the off hand gestures on a beat and the head bobs
            if (e.talkingNow()) {
                float gest = Math.abs(Mth.sin(age * 0.22F));
                // The talking motions use += so they add to the pose already set; the main hand
                // only joins in when it is empty.
                off.xRot += -0.3F - gest * 0.25F;
                off.zRot += -side * 0.1F * gest;
                if (e.getMainHandItem().isEmpty()) {
                    main.xRot += -0.15F * Math.abs(Mth.sin(age * 0.3F + 1));
                }
                head.xRot += 0.06F * Mth.sin(age * 0.6F);
            }
            return;
        }
        // Each gesture fades in over its first fifth and out over its last; at t = 0.1 ease(0.5)
        // gives a = 0.5, and for t between 0.2 and 0.8 a is 1.
        float a = ease(Math.min(1, t * 5)) * ease(Math.min(1, (1 - t) * 5));
        switch (g) {
            case 1 -> { // the main arm raised overhead, swaying side to side
                main.xRot = Mth.lerp(a, main.xRot, -2.5F);
                main.yRot = Mth.lerp(a, main.yRot, 0);
                main.zRot = Mth.lerp(a, main.zRot, side * (0.55F + 0.35F * Mth.sin(age * 0.8F)));
            }
            case 2 -> { // both hands come up, head tipped back
                main.xRot = Mth.lerp(a, main.xRot, -2.9F + 0.25F * Mth.sin(age * 0.7F));
                main.zRot = Mth.lerp(a, main.zRot, side * 0.15F);
                if (e.getOffhandItem().isEmpty()) {
                    off.xRot = Mth.lerp(a, off.xRot, -2.7F + 0.25F * Mth.sin(age * 0.7F + 1.5F));
                    off.zRot = Mth.lerp(a, off.zRot, -side * 0.2F);
                }
                head.xRot = Mth.lerp(a, head.xRot, -0.3F);
            }
            case 3 -> { // both arms raised and spread, head bowed
                rightArm.xRot = Mth.lerp(a, rightArm.xRot, -2.4F);
                leftArm.xRot = Mth.lerp(a, leftArm.xRot, -2.4F);
                rightArm.zRot = Mth.lerp(a, rightArm.zRot, -0.55F);
                leftArm.zRot = Mth.lerp(a, leftArm.zRot, 0.55F);
                rightArm.yRot = leftArm.yRot = 0;
                head.xRot = Mth.lerp(a, head.xRot, 0.55F);
            }
            case 4 -> { // the main arm reaches straight forward
                main.xRot = Mth.lerp(a, main.xRot, -1.5F);
                main.yRot = Mth.lerp(a, main.yRot, -side * 0.2F);
                main.zRot = Mth.lerp(a, main.zRot, 0);
            }
            case 5 -> { // the head bobs up and down
                // Two full sine cycles across the gesture give two nods, scaled by a so they start
                // and end at rest.
                head.xRot += a * 0.3F * Mth.sin(t * Mth.PI * 4);
            }
            case 6 -> { // arms raised high, head tipped back
                rightArm.xRot = Mth.lerp(a, rightArm.xRot, -3.0F);
                leftArm.xRot = Mth.lerp(a, leftArm.xRot, -3.0F);
                rightArm.zRot = Mth.lerp(a, rightArm.zRot, 0.35F);
                leftArm.zRot = Mth.lerp(a, leftArm.zRot, -0.35F);
                head.xRot = Mth.lerp(a, head.xRot, -0.35F);
            }
            case 7 -> { // the main arm raised across the body, head tilted
                main.xRot = Mth.lerp(a, main.xRot, -2.6F);
                main.yRot = Mth.lerp(a, main.yRot, -side * 0.9F);
                main.zRot = Mth.lerp(a, main.zRot, -side * 0.4F + 0.08F * Mth.sin(age * 1.6F));
                head.xRot = Mth.lerp(a, head.xRot, 0.15F);
                head.zRot = Mth.lerp(a, head.zRot, side * 0.12F);
            }
        }
    }

    /**
     * Poses the folk for a boss move; the pose lasts bossPoseTicks from bossPoseAt and blends from
     * the rotations the vanilla model set.
     */
    private void boss(Folk e, Move.Pose pose, float age, ModelPart main, ModelPart off, boolean right) {
        float side = right ? 1 : -1;
        // At least one tick, so a zero or negative length cannot divide by zero.
        int ticks = Math.max(1, e.bossPoseTicks());
        // w is the pose's progress from 0 to 1 and stays at 1 once the pose time has passed,
        // keeping the shake at full strength and LEAP in its raised state.
        float w = Mth.clamp((age - e.bossPoseAt) / ticks, 0, 1);
        float a = ease(Math.min(1, w * 3)); // blend in over the first third, then hold
        // a shake builds over the last fifth of the pose
        float shake = w > 0.8F ? Mth.sin(age * 2.6F) * 0.06F * ((w - 0.8F) * 5) : 0;
        switch (pose) {
            case OVERHEAD -> { // main arm raised overhead
                main.xRot = Mth.lerp(a, main.xRot, -3.1F + shake);
                main.yRot = Mth.lerp(a, main.yRot, side * -0.2F);
                main.zRot = Mth.lerp(a, main.zRot, side * 0.15F);
                off.xRot = Mth.lerp(a, off.xRot, -0.7F);
                head.xRot = Mth.lerp(a, head.xRot, -0.15F);
                rightLeg.xRot = Mth.lerp(a, rightLeg.xRot, side * -0.35F); // step into it
                leftLeg.xRot = Mth.lerp(a, leftLeg.xRot, side * 0.3F);
            }
            case THRUST -> { // the off arm leads, the main arm low at the flank
                main.xRot = Mth.lerp(a, main.xRot, 0.7F + shake);
                main.yRot = Mth.lerp(a, main.yRot, side * 0.35F);
                off.xRot = Mth.lerp(a, off.xRot, -1.35F);
                off.yRot = Mth.lerp(a, off.yRot, side * 0.3F);
                head.xRot = Mth.lerp(a, head.xRot, 0.1F);
                rightLeg.xRot = Mth.lerp(a, rightLeg.xRot, -0.6F); // drive forward
                leftLeg.xRot = Mth.lerp(a, leftLeg.xRot, 0.5F);
            }
            case SPIN -> { // both arms held out to the sides
                main.xRot = Mth.lerp(a, main.xRot, -1.45F);
                main.zRot = Mth.lerp(a, main.zRot, side * 1.35F + shake);
                main.yRot = Mth.lerp(a, main.yRot, side * 0.6F);
                off.xRot = Mth.lerp(a, off.xRot, -1.45F);
                off.zRot = Mth.lerp(a, off.zRot, -side * 1.2F);
                head.yRot = Mth.lerp(a, head.yRot, side * 0.4F);
            }
            case SLAM -> { // both fists overhead
                rightArm.xRot = Mth.lerp(a, rightArm.xRot, -3.0F + shake);
                leftArm.xRot = Mth.lerp(a, leftArm.xRot, -3.0F - shake);
                rightArm.zRot = Mth.lerp(a, rightArm.zRot, 0.25F);
                leftArm.zRot = Mth.lerp(a, leftArm.zRot, -0.25F);
                rightArm.yRot = leftArm.yRot = 0;
                head.xRot = Mth.lerp(a, head.xRot, -0.35F);
                rightLeg.xRot = Mth.lerp(a, rightLeg.xRot, -0.25F); // bracing
                leftLeg.xRot = Mth.lerp(a, leftLeg.xRot, -0.25F);
                rightLeg.zRot = Mth.lerp(a, rightLeg.zRot, 0.12F);
                leftLeg.zRot = Mth.lerp(a, leftLeg.zRot, -0.12F);
            }
            case CAST -> { // both hands raised
                float wave = Mth.cos(age * 0.35F) * 0.15F; // the arms sway against each other
                rightArm.xRot = Mth.lerp(a, rightArm.xRot, -2.4F + wave + shake);
                leftArm.xRot = Mth.lerp(a, leftArm.xRot, -2.4F - wave - shake);
                rightArm.zRot = Mth.lerp(a, rightArm.zRot, 0.5F);
                leftArm.zRot = Mth.lerp(a, leftArm.zRot, -0.5F);
                rightArm.yRot = leftArm.yRot = 0;
                head.xRot = Mth.lerp(a, head.xRot, -0.3F);
            }
            case THROW -> { // main arm drawn back overhead, legs in a stride
                main.xRot = Mth.lerp(a, main.xRot, -2.7F + shake);
                main.yRot = Mth.lerp(a, main.yRot, side * 0.5F);
                main.zRot = Mth.lerp(a, main.zRot, side * 0.2F);
                off.xRot = Mth.lerp(a, off.xRot, -1.5F);
                off.yRot = Mth.lerp(a, off.yRot, side * 0.25F);
                rightLeg.xRot = Mth.lerp(a, rightLeg.xRot, side * 0.3F);
                leftLeg.xRot = Mth.lerp(a, leftLeg.xRot, side * -0.3F);
            }
            case LEAP -> { // crouch, then arms thrown up once the pose time is full
                // up only turns true when w reaches 1, and a has been 1 since the first third, so
                // arms, legs and head jump straight from the crouch to the raised pose instead of
                // blending.
                boolean up = w >= 1;
                float arms = up ? -2.8F : 0.9F;
                rightArm.xRot = Mth.lerp(a, rightArm.xRot, arms);
                leftArm.xRot = Mth.lerp(a, leftArm.xRot, arms);
                rightArm.zRot = Mth.lerp(a, rightArm.zRot, 0.2F);
                leftArm.zRot = Mth.lerp(a, leftArm.zRot, -0.2F);
                rightLeg.xRot = Mth.lerp(a, rightLeg.xRot, up ? 0.3F : -0.7F); // crouch, then airborne
                leftLeg.xRot = Mth.lerp(a, leftLeg.xRot, up ? -0.3F : -0.7F);
                head.xRot = Mth.lerp(a, head.xRot, up ? 0.3F : -0.2F);
            }
            case ROAR -> { // head back, arms flung wide
                rightArm.xRot = Mth.lerp(a, rightArm.xRot, -0.5F + shake);
                leftArm.xRot = Mth.lerp(a, leftArm.xRot, -0.5F - shake);
                rightArm.zRot = Mth.lerp(a, rightArm.zRot, 1.25F);
                leftArm.zRot = Mth.lerp(a, leftArm.zRot, -1.25F);
                rightArm.yRot = leftArm.yRot = 0;
                head.xRot = Mth.lerp(a, head.xRot, -0.65F + Mth.sin(age * 1.8F) * 0.04F);
                head.yRot = 0;
            }
            case STUNNED -> { // reeling
                float reel = Mth.sin(age * 0.18F);
                head.xRot = Mth.lerp(a, head.xRot, 0.7F); // hanging chin
                head.zRot = Mth.lerp(a, head.zRot, reel * 0.2F);
                rightArm.xRot = Mth.lerp(a, rightArm.xRot, -0.15F + reel * 0.1F); // hands loose
                leftArm.xRot = Mth.lerp(a, leftArm.xRot, -0.15F - reel * 0.1F);
                rightArm.zRot = Mth.lerp(a, rightArm.zRot, 0.1F);
                leftArm.zRot = Mth.lerp(a, leftArm.zRot, -0.1F);
                rightLeg.zRot = Mth.lerp(a, rightLeg.zRot, 0.08F); // knees buckling
                leftLeg.zRot = Mth.lerp(a, leftLeg.zRot, -0.08F);
            }
        }
    }

    /**
     * Smoothstep, 3x² - 2x³: 0 gives 0, 0.5 gives 0.5 and 1 gives 1, with zero slope at both ends;
     * every caller caps x at 1 first.
     */
    private static float ease(float x) {
        return x * x * (3 - 2 * x);
    }
}

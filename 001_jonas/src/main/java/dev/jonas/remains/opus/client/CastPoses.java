/*
 * Overrides a FolkModel's arm and head rotations while a Folk is casting, or has just released a
 * spell. apply picks between two animations. The release animation is driven by the folk.release
 * tick count. The hold animation is weighted by the interpolated cast strain. Both go through
 * windup and thrown, which choose target angles by Spell.Pose and blend each bone toward them with
 * to. The main flag swaps which arm leads, and the sign m flips y and z so the pose mirrors.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Spell;

import net.minecraft.class_3532;
import net.minecraft.class_630;

/**
 * Arm and head poses for spell casting, one per {@link Spell.Pose}.
 */
final class CastPoses {
    private CastPoses() {}

    /**
     * Poses the arms for a cast in progress (or just thrown). Returns {@code false} when
     * there is nothing to pose, leaving the model's own pose in place.
     */
    static boolean apply(FolkModel model, Folk folk, float partialTick, float age,
                          boolean main) {
        // Falling back to lastCast keeps a pose available for the release frames after casting()
        // has gone null.
        var spell = folk.casting() != null ? folk.casting() : folk.lastCast;
        if (spell == null) return false;
        class_630 arm = main ? model.rightArm : model.leftArm;
        class_630 off = main ? model.leftArm : model.rightArm;
        float m = main ? 1f : -1f;
        var pose = spell.pose();

        // A running release always takes precedence over an ongoing hold.
        if (folk.release > 0) {
            // the thrown frame over 9 ticks: snap from windup to throw, then blend out
            float k = class_3532.method_15363((9 - folk.release + partialTick) / 9f, 0f, 1f);
            // throwFrac reaches 1 once k reaches 0.15, so the snap to the thrown pose takes about
            // 1.35 ticks. For example, k = 0.075 gives 0.5.
            float throwFrac = class_3532.method_15363(k / 0.15f, 0f, 1f);
            // limp holds at 1 until k = 0.35, then eases to 0 at k = 1. For example, k = 0.675
            // gives smooth(0.5) = 0.5.
            float limp = k < 0.35f ? 1f : 1f - smooth((k - 0.35f) / 0.65f);
            // The windup and thrown weights always add up to limp, so one pose cross-fades into
            // the other. Windup is held at full tension with k = 1.
            windup(model, arm, off, m, pose, limp * (1f - throwFrac), age, 1f);
            thrown(model, arm, off, m, pose, limp * throwFrac);
            return true;
        }
        // Once the release is over and no cast is active, the model's own pose is left alone even
        // though lastCast is set.
        if (folk.casting() == null) return false;
        float strain = class_3532.method_16439(partialTick, folk.castO, folk.cast);
        // A near-zero strain returns early, so a fading cast leaves no leftover override.
        if (strain <= 0.01f) return false;
        // windup is floored at 1, which avoids dividing by zero. For example, windup 20 with
        // castTicks 10 and pt 0.5 gives progress 0.525.
        float progress = Math.min(1f, (folk.castTicks + partialTick) / Math.max(1, spell.windup));
        windup(model, arm, off, m, pose, strain, age, progress);
        return true;
    }

    private static float smooth(float t) {
        t = class_3532.method_15363(t, 0f, 1f);
        // This is smoothstep, 3t² - 2t³. For example, 0.5 maps to 0.5 and 0.25 maps to 0.15625.
        return t * t * (3 - 2 * t);
    }

    /** Lerp a part toward a pose by weight; y and z are scaled by the mirror sign. */
    private static void to(class_630 part, float w, float x, float y, float z, float m) {
        // The x rotation is never mirrored. A weight of 0 leaves the part as it is, and a weight
        // of 1 puts it exactly at the target.
        part.field_3654 = class_3532.method_16439(w, part.field_3654, x);
        part.field_3675 = class_3532.method_16439(w, part.field_3675, y * m);
        part.field_3674 = class_3532.method_16439(w, part.field_3674, z * m);
    }

    /** Wind-up: the held pose, tensing with cast progress {@code k}. */
    private static void windup(FolkModel model, class_630 arm, class_630 off, float m,
                                Spell.Pose pose, float w, float age, float k) {
        if (w <= 0.001f) return;
        // shake grows with cast progress k, while sway does not depend on k.
        float shake = class_3532.method_15374(age * 2.1f) * 0.035f * k; // tension creeps in
        float sway = class_3532.method_15362(age * 0.35f) * 0.12f;
        switch (pose) {
            case BOLT -> { // hand presented forward
                to(arm, w, -2.75f - 0.15f * k + shake, 0f, 0.3f, m);
                // Passing -m to the off arm mirrors its y and z relative to the main arm's
                // targets.
                to(off, w, -1.45f + shake, -0.2f, -0.05f, -m);
                // The BOLT head target is relative: 0.05 past the current pitch. The other poses
                // aim the head at absolute pitches.
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654,
                        model.head.field_3654 + 0.05f);
            }
            case GROUND -> { // both hands reaching together
                float reach = -2.7f - 0.25f * k;
                to(arm, w, reach + shake, -0.25f, 0.12f, m);
                to(off, w, reach - shake, -0.25f, 0.12f, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, -0.15f);
            }
            case SKY -> { // both arms up, hands spread
                to(arm, w, -2.55f + sway, 0f, 0.55f + 0.2f * k, m);
                to(off, w, -2.55f - sway, 0f, 0.55f + 0.2f * k, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, -0.55f);
            }
            case AID -> { // hands drawn in, gently bobbing
                float cradle = class_3532.method_15374(age * 0.2f) * 0.05f;
                to(arm, w, -1.2f + cradle, -0.55f, 0f, m);
                to(off, w, -1.2f + cradle, -0.55f, 0f, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, 0.3f);
            }
            case PUSH -> { // palms out, bracing
                to(arm, w, -0.95f + shake, -0.65f, 0f, m);
                to(off, w, -0.95f - shake, -0.65f, 0f, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, 0.1f);
            }
            // Any other Pose value leaves the model untouched, yet apply still returns true.
            default -> { }
        }
    }

    /** The thrown frame: arms thrust out. */
    private static void thrown(FolkModel model, class_630 arm, class_630 off, float m,
                                Spell.Pose pose, float w) {
        // Thrown weights this small are skipped, which matches windup.
        if (w <= 0.001f) return;
        switch (pose) {
            case BOLT -> { // a punch out
                to(arm, w, -1.5f, -0.3f, 0f, m);
                to(off, w, -0.4f, 0f, 0.15f, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, 0.12f);
            }
            case GROUND -> { // hands driven down
                to(arm, w, -0.7f, -0.15f, 0.05f, m);
                to(off, w, -0.7f, -0.15f, 0.05f, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, 0.5f);
            }
            case SKY -> {
                to(arm, w, -1.8f, 0f, 0.3f, m);
                to(off, w, -1.8f, 0f, 0.3f, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, 0f);
            }
            case AID -> { // pushed outward
                to(arm, w, -0.75f, 0f, 1.05f, m);
                to(off, w, -0.75f, 0f, 1.05f, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, -0.25f);
            }
            case PUSH -> { // shoved out flat
                to(arm, w, -1.6f, -0.08f, 0f, m);
                to(off, w, -1.6f, -0.08f, 0f, -m);
                model.head.field_3654 = class_3532.method_16439(w, model.head.field_3654, 0.05f);
            }
            default -> { }
        }
    }
}

/*
 * Poses a boss-style Folk model's limbs and head so an attack can be read before it lands. apply
 * turns the time since bossPoseAt into a 0–1 phase and picks main and off limbs from mainRight.
 * Before release it eases into the move's wind-up, trembling near the end. After release it
 * rebuilds the full wind-up, overshoots into the release pose, then blends back to the angles
 * captured on entry. Tempo sets the per-style timing, and Staff adds its own layer when the Folk
 * holds one.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.remains.opus.boss.Boss;
import dev.jonas.remains.opus.boss.Move;
import dev.jonas.remains.opus.living.Folk;

import net.minecraft.class_3532;
import net.minecraft.class_630;

// tells a boss's MOVE rather than its stance: a telegraphed attack, read in the arms and spine before it lands.
final class BossPoses {
    /**
     * Sentinel meaning "leave this axis alone": when a target equals K, to skips that axis and
     * keeps its current angle. It is checked with Float.isNaN because NaN never compares equal to
     * itself.
     */
    private static final float K = Float.NaN;
    private BossPoses() {}

    // per boss style: share of the pose spent winding up, release speed, overshoot amount and wind-up tremble
    private record Tempo(float in, float out, float past, float shake) {
        static final Tempo HEAVY = new Tempo(0.55f, 4f, 1.9f, 0.08f);
        static final Tempo QUICK = new Tempo(0.2f, 8f, 1.0f, 0.03f);
        static final Tempo EVEN = new Tempo(0.33f, 5f, 1.4f, 0.06f);
        static final Tempo STAFF = new Tempo(0.42f, 4.5f, 1.25f, 0.025f);

        /**
         * A Folk with no style boss, or a boss not listed below, gets EVEN timing.
         */
        static Tempo of(Folk f) {
            Boss b = f.styleBoss();
            if (b == null) return EVEN;
            return switch (b) {
                case GRUKK, EMBER_KING -> HEAVY;
                case VOSS -> QUICK;
                case AELWEN -> STAFF;
                default -> EVEN;
            };
        }
    }

    // overshooting ease-out: goes past 1 by an amount set by `past`, then settles back at 1
    private static float overshoot(float x, float past) {
        // Worked values: x=0 gives u=-1 and 1-(past+1)+past = 0, and x=1 gives exactly 1. With
        // past 1.0 the curve peaks near x≈0.67 at about 1.037; HEAVY's 1.9 peaks at about 1.12.
        float u = x - 1f;
        return 1f + (past + 1f) * u * u * u + past * u * u;
    }

    /**
     * Bundles the mirrored limb picks so wind and release can address main and off sides directly.
     * s is +1 when the main side is right and -1 otherwise, and multiplying yaw and roll targets
     * by it mirrors the pose.
     */
    private record Parts(FolkModel m, class_630 main, class_630 off,
                         class_630 mainLeg, class_630 offLeg, float s) {}

    /**
     * t is on the same clock as bossPoseAt. Writes go straight into the model's angles, so this
     * must run after the model's normal pose is set, because the snapshot below captures that pose
     * as the return point.
     */
    static void apply(FolkModel m, Folk f, Move.Pose pose, float t, boolean mainRight) {
        float s = mainRight ? 1f : -1f;
        class_630 mainArm = mainRight ? m.rightArm : m.leftArm;
        class_630 offArm = mainRight ? m.leftArm : m.rightArm;
        class_630 mainLeg = mainRight ? m.rightLeg : m.leftLeg;
        class_630 offLeg = mainRight ? m.leftLeg : m.rightLeg;
        Parts p = new Parts(m, mainArm, offArm, mainLeg, offLeg, s);

        // The floor of 1 keeps the divisor positive, so a zero or negative tick count cannot
        // produce an infinite or NaN phase.
        int len = Math.max(1, f.bossPoseTicks());
        // The phase is clamped to 0..1, so times before bossPoseAt read as 0 and times past the
        // pose length hold at 1.
        float phase = class_3532.method_15363((t - f.bossPoseAt) / len, 0f, 1f);
        Tempo k = Tempo.of(f);

        if (!f.bossReleased()) {
            // The wind-up completes after the first `in` share of the phase. For HEAVY (in 0.55),
            // phase 0.275 gives 0.5, and the smoothstep of 0.5 is 0.5.
            float e = ease(Math.min(1f, phase / k.in));
            // The tremble starts only past phase 0.8, and (phase-0.8)*5 ramps its amplitude from 0
            // there to the full `shake` at phase 1.
            float vib = phase > 0.8f
                    ? class_3532.method_15374(t * 2.6f) * k.shake * (phase - 0.8f) * 5f
                    : 0f;
            wind(p, pose, e, vib, phase, t);
            // The staff layer runs after the limbs are wound, so it is applied on top of the limb
            // pose.
            if (Staff.holds(f)) Staff.wind(m, pose, e, t, mainRight);
            // Returning here keeps the release and blend-back logic for released moves only.
            return;
        }

        // The snapshot is taken before any boss-pose write in this branch, so it holds the angles
        // the blend-back returns to.
        float[] base = m.snap();
        // Rebuilding the wind-up at full weight without tremble gives release a fixed starting
        // pose to lerp away from.
        wind(p, pose, 1f, 0f, 1f, t);
        // Release speed scales the phase. QUICK (out 8) reaches the curve's end at phase 0.125,
        // while HEAVY (out 4) takes until 0.25. Because overshoot exceeds 1 in between, limbs
        // swing past their release targets and settle back.
        float r = overshoot(Math.min(1f, phase * k.out), k.past);
        release(p, pose, r, phase, t);
        if (Staff.holds(f)) Staff.release(m, pose, r, t, mainRight);
        // These three poses keep their release pose to the end of the move instead of blending
        // back. WHIRL also drives spin while released.
        boolean holdLeft = pose == Move.Pose.WHIRL || pose == Move.Pose.LEAP || pose == Move.Pose.CHARGE;
        // The blend back runs from phase 0.65 to 1. For example, phase 0.825 gives 0.5, and the
        // smoothstep of 0.5 is 0.5, so the model sits halfway between the release pose and the
        // snapshot.
        float back = ease(class_3532.method_15363((phase - 0.65f) / 0.35f, 0f, 1f));
        if (back > 0f && !holdLeft) {
            m.blend(base, back);
            // The staff angles ease toward fixed values here rather than toward the snapshot.
            m.staffPitch = class_3532.method_16439(back, m.staffPitch, 0.06f);
            m.staffYaw = class_3532.method_16439(back, m.staffYaw, 0f);
            m.staffRoll = class_3532.method_16439(back, m.staffRoll, 0.04f);
        }
    }

    /**
     * e weights every lerp toward its target, and vib is the late tremble. Cases that name
     * m.rightArm or m.leftArm directly are symmetric and ignore mainRight, while a, b and s follow
     * the main side. tt drives the idle waves.
     */
    private static void wind(Parts p, Move.Pose pose, float e, float vib, float phase, float tt) {
        FolkModel m = p.m; class_630 a = p.main; class_630 b = p.off; float s = p.s;
        switch (pose) {
            // big overhead wind-up: main arm up and back, feet set
            case OVERHEAD -> { to(a, e, -3.1f + vib, -s * 0.2f, s * 0.15f); to(b, e, -0.7f, K, K); head(m, e, -0.15f, K); legs(p, e, -0.35f, 0.3f); }
            case THRUST -> { to(a, e, 1.0f + vib, s * 0.45f, s * 0.15f); to(b, e, -1.35f, s * 0.3f, K); head(m, e, 0.1f, K); legs(p, e, -0.5f, 0.45f); twist(m, e, s * 0.5f); }
            // Head yaw is written directly because head only targets pitch and roll.
            case SPIN -> { to(a, e, -1.45f, s * 0.6f, s * 1.35f + vib); to(b, e, -1.45f, K, -s * 1.2f); twist(m, e, s * 0.5f); m.head.field_3675 = class_3532.method_16439(e, m.head.field_3675, s * 0.4f); }
            // The tremble is added on the right arm and subtracted on the left, so the raised arms
            // shake against each other.
            case SLAM -> { to(m.rightArm, e, -3.0f + vib, 0, 0.25f); to(m.leftArm, e, -3.0f - vib, 0, -0.25f); head(m, e, -0.35f, K); to(m.rightLeg, e, -0.25f, K, 0.12f); to(m.leftLeg, e, -0.25f, K, -0.12f); }
            // arms raised overhead with a slow wave
            case CAST -> { float spin = class_3532.method_15362(tt * 0.35f) * 0.15f; to(m.rightArm, e, -2.4f + spin + vib, 0, 0.5f); to(m.leftArm, e, -2.4f - spin - vib, 0, -0.5f); head(m, e, -0.3f, K); }
            case THROW -> { to(a, e, -2.7f + vib, s * 0.5f, s * 0.2f); to(b, e, -1.5f, s * 0.25f, K); legs(p, e, -0.3f, 0.3f); twist(m, e, s * 0.3f); }
            case LEAP -> { to(m.rightArm, e, 0.9f, K, 0.2f); to(m.leftArm, e, 0.9f, K, -0.2f); to(m.rightLeg, e, -0.7f, K, K); to(m.leftLeg, e, -0.7f, K, K); head(m, e, -0.2f, K); }
            case ROAR -> { to(m.rightArm, e, -0.5f + vib, 0, 1.25f); to(m.leftArm, e, -0.5f - vib, 0, -1.25f); head(m, e, -0.65f + class_3532.method_15374(tt * 1.8f) * 0.04f, 0f); }
            // wob is one slow wave that rolls the head and swings the two arms' pitch in opposite
            // directions.
            case STUNNED -> { float wob = class_3532.method_15374(tt * 0.18f); head(m, e, 0.7f, K); m.head.field_3674 = class_3532.method_16439(e, m.head.field_3674, wob * 0.2f); to(m.rightArm, e, -0.15f + wob * 0.1f, K, 0.1f); to(m.leftArm, e, -0.15f - wob * 0.1f, K, -0.1f); to(m.rightLeg, e, K, K, 0.08f); to(m.leftLeg, e, K, K, -0.08f); }
            // main arm raised overhead
            case SIGNAL -> { to(a, e, -3.0f + vib, 0, s * 0.1f); to(b, e, -0.3f, K, -s * 0.2f); head(m, e, -0.35f, K); }
            case BASH -> { to(b, e, 0.4f + vib, s * 0.3f, -s * 0.2f); to(a, e, -1.3f, -s * 0.2f, K); twist(m, e, -s * 0.4f); legs(p, e, 0.3f, -0.3f); head(m, e, 0.1f, K); }
            case COMBO -> { to(a, e, -2.4f + vib, s * 0.6f, s * 0.25f); to(b, e, -0.6f, K, -s * 0.3f); twist(m, e, s * 0.35f); legs(p, e, -0.25f, 0.2f); }
            // head down, the main foot pawing late in the wind-up
            case CHARGE -> { float paw = phase > 0.4f ? Math.max(0f, class_3532.method_15374(tt * 0.9f)) * 0.5f : 0f;
                to(m.rightArm, e, 0.5f, K, 0.3f); to(m.leftArm, e, 0.5f, K, -0.3f);
                head(m, e, 0.5f, K); twist(m, e, -s * 0.3f);
                // paw keeps only the positive half of the sine and is zero until phase 0.4.
                // Subtracting it from the main leg's target pitch swings that foot forward and
                // back while the off leg stays planted.
                to(p.mainLeg, e, 0.3f - paw, K, K); to(p.offLeg, e, -0.4f, K, K); }
            case WHIRL -> { to(a, e, -0.2f, 0, s * 1.4f + vib); to(b, e, -0.2f, 0, -s * 1.4f); head(m, e, 0.15f, K); to(m.rightLeg, e, -0.2f, K, 0.14f); to(m.leftLeg, e, -0.2f, K, -0.14f); twist(m, e, s * 0.5f); }
            // low grip and bent legs, then the arms rise overhead late in the wind-up
            case HEAVE -> { float rise = ease(class_3532.method_15363((phase - 0.55f) / 0.45f, 0f, 1f));
                // rise is 0 until phase 0.55 and reaches 1 at phase 1. At phase 0.775 it is the
                // smoothstep of 0.5, which is 0.5, so the arm pitch target is halfway from -0.6 to
                // -3.0, at -1.8.
                float arm = class_3532.method_16439(rise, -0.6f, -3.0f);
                to(m.rightArm, e, arm + vib, class_3532.method_16439(rise, -0.35f, -0.25f), 0f);
                to(m.leftArm, e, arm - vib, class_3532.method_16439(rise, 0.35f, 0.25f), 0f);
                head(m, e, class_3532.method_16439(rise, 0.55f, -0.25f), K);
                // The squat shrinks from 0.6 to 0.25 as the arms rise. The off leg takes the
                // negative and the main leg the positive, so the stance splits front to back.
                float squat = class_3532.method_16439(rise, 0.6f, 0.25f);
                to(p.offLeg, e, -squat, K, 0f); to(p.mainLeg, e, squat, K, 0f);
                // A second pass with a K pitch sets only the leg roll and keeps the pitch written
                // just above.
                to(m.rightLeg, e, K, K, 0.15f); to(m.leftLeg, e, K, K, -0.15f); }
            // dropped to one knee, hands gathering in front
            case KNEEL -> { float breathe = class_3532.method_15374(tt * 0.45f) * 0.08f * e;
                to(p.offLeg, e, -1.15f, K, K); to(p.mainLeg, e, 1.0f, K, K);
                to(a, e, -0.65f + vib + breathe, -s * 0.15f, s * 0.25f); to(b, e, -0.6f - breathe, s * 0.15f, -s * 0.25f);
                head(m, e, 0.7f, K); twist(m, e, s * 0.12f); }
            // both arms reaching out in front with a slight pulse
            case FAN -> { float flare = class_3532.method_15374(tt * 0.6f) * 0.05f * e;
                // The yaw target comes from m.reach for each arm, with opposite signs on the two
                // sides.
                to(m.rightArm, e, -1.45f + vib + flare, m.reach(m.rightArm, -1.45f, 1.6f), 0.1f);
                to(m.leftArm, e, -1.45f - vib - flare, m.reach(m.leftArm, -1.45f, -1.6f), -0.1f);
                head(m, e, 0.22f, K); twist(m, e, s * 0.25f); legs(p, e, -0.2f, 0.15f); }
            // main arm raised to the sky, off arm held out to the side
            case SKYCALL -> { float cup = class_3532.method_15374(tt * 0.3f) * 0.06f * e;
                to(a, e, -3.05f + vib, 0, s * (0.15f + cup));
                to(b, e, -0.9f, s * 0.2f, -s * 0.6f);
                head(m, e, -0.65f, K); twist(m, e, s * 0.15f); legs(p, e, 0.15f, -0.1f); }
            // lift is added to both arms' roll, so they tilt together rather than spreading apart.
            case ASCEND -> { float lift = class_3532.method_15374(tt * 0.35f) * 0.12f * e;
                to(m.rightArm, e, -2.9f + vib, 0f, 0.75f + lift);
                to(m.leftArm, e, -2.9f - vib, 0f, -0.75f + lift);
                head(m, e, -0.6f, K);
                // dance is added to one leg's pitch and subtracted from the other's, so they step
                // against each other.
                float dance = class_3532.method_15374(tt * 0.15f) * 0.1f * e;
                to(m.rightLeg, e, 0.2f + dance, 0f, 0.05f); to(m.leftLeg, e, 0.1f - dance, 0f, -0.05f); }
            case LASH -> { to(a, e, -2.4f + vib, -s * 1.2f, -s * 0.4f); to(b, e, -0.6f, K, -s * 0.5f); twist(m, e, -s * 0.55f); legs(p, e, -0.35f, 0.3f); head(m, e, 0.05f, K); }
            // both arms forward and low, head tilted back
            case SUMMON -> { to(m.rightArm, e, 0.9f + vib, 0f, 0.45f); to(m.leftArm, e, 0.9f - vib, 0f, -0.45f);
                head(m, e, -0.45f, K); legs(p, e, -0.25f, 0.2f); }
            case DRINK -> { float sip = class_3532.method_15374(tt * 0.5f) * 0.04f * e;
                to(b, e, -2.05f + sip, s * 0.55f, -s * 0.15f); to(a, e, -0.15f, K, s * 0.1f); head(m, e, -0.55f, K); }
            case FLICK -> { to(b, e, -0.3f + vib, s * 0.25f, 0f); to(a, e, -0.6f, -s * 0.2f, K); head(m, e, 0.25f, K); }
            case CLOAK -> { to(a, e, -1.9f + vib, -s * 0.95f, 0f); to(b, e, -0.4f, K, -s * 0.2f); head(m, e, 0.2f, K); twist(m, e, -s * 0.25f); }
            case CROUCH -> { to(a, e, -0.5f + vib, -s * 0.2f, s * 0.2f); to(b, e, -0.5f - vib, s * 0.2f, -s * 0.2f); legs(p, e, -0.7f, 0.5f); head(m, e, 0.25f, K); }
            case FLURRY -> { to(a, e, -1.3f + vib, -s * 0.3f, K); to(b, e, -1.3f - vib, s * 0.3f, K); head(m, e, 0.1f, K); legs(p, e, -0.3f, 0.25f); }
            case OFFER -> { float lift = class_3532.method_15374(tt * 0.15f) * 0.06f;
                to(m.rightArm, e, -0.9f + lift + vib, 0, 0.7f); to(m.leftArm, e, -0.9f + lift - vib, 0, -0.7f); head(m, e, -0.4f, K); }
            case CALL_DOWN -> { to(m.rightArm, e, -3.05f + vib, 0, -0.2f); to(m.leftArm, e, -3.05f - vib, 0, 0.2f); head(m, e, -0.55f, K); }
            case BREATH -> { float fill = class_3532.method_15374(tt * 0.3f) * 0.05f;
                head(m, e, -0.7f + fill, K); to(m.rightArm, e, 0.4f + vib, 0f, 0.7f + fill); to(m.leftArm, e, 0.4f - vib, 0f, -0.7f - fill); }
            case POUND -> { to(a, e, -3.0f + vib, 0f, s * 0.2f); to(b, e, -0.5f, K, -s * 0.3f); head(m, e, -0.1f, K); to(m.rightLeg, e, K, K, 0.15f); to(m.leftLeg, e, K, K, -0.15f); }
            case POINT -> { to(a, e, -2.4f + vib, s * 0.5f, K); to(b, e, -0.3f, K, -s * 0.2f); twist(m, e, s * 0.25f); }
            case CURL -> { to(m.rightArm, e, -1.6f + vib, m.reach(m.rightArm, -1.6f, 2.0f), 0f); to(m.leftArm, e, -1.6f - vib, m.reach(m.leftArm, -1.6f, -2.0f), 0f); head(m, e, 0.6f, K); to(m.rightLeg, e, -0.3f, 0f, 0f); to(m.leftLeg, e, -0.3f, 0f, 0f); }
            case CLENCH -> { float tighten = class_3532.method_15374(tt * 1.4f) * 0.04f;
                to(m.rightArm, e, -1.55f + tighten + vib, -0.2f, 0f); to(m.leftArm, e, -1.55f - tighten - vib, 0.2f, 0f); head(m, e, 0.1f, K); legs(p, e, -0.2f, 0.25f); }
            case CRUCIFORM -> { to(m.rightArm, e, 0f, 0f, 1.5f + vib); to(m.leftArm, e, 0f, 0f, -1.5f - vib);
                head(m, e, -0.4f, K); to(m.rightLeg, e, 0.1f, 0f, 0f); to(m.leftLeg, e, 0.1f, 0f, 0f); }
            case HOLD -> { to(a, e, -2.4f + vib, -s * 0.1f, s * 0.1f); to(b, e, -0.5f, K, -s * 0.25f); head(m, e, -0.2f, K); }
            // Poses with no wind-up case leave the model as it was.
            default -> {}
        }
    }

    /**
     * r comes from overshoot and can exceed 1 mid-release, so each lerp briefly extrapolates past
     * its target.
     */
    private static void release(Parts p, Move.Pose pose, float r, float phase, float tt) {
        FolkModel m = p.m; class_630 a = p.main; class_630 b = p.off; float s = p.s;
        switch (pose) {
            case OVERHEAD -> { to(a, r, -0.3f, -s * 0.1f, 0f); to(b, r, -0.2f, K, -s * 0.3f); head(m, r, 0.3f, K); twist(m, r, -s * 0.2f); legs(p, r, -0.45f, 0.35f); }
            case THRUST -> { to(a, r, -0.3f, -s * 0.05f, 0f); to(b, r, 0.3f, 0f, -s * 0.3f); head(m, r, 0.05f, K); twist(m, r, -s * 0.35f); to(p.mainLeg, r, -0.7f, K, K); to(p.offLeg, r, 0.5f, K, K); }
            case SPIN -> { to(a, r, -1.5f, -s * 1.3f, s * 0.3f); to(b, r, -1.2f, s * 0.2f, -s * 1.0f); twist(m, r, -s * 0.7f); m.head.field_3675 = class_3532.method_16439(r, m.head.field_3675, -s * 0.4f); }
            case SLAM -> { to(m.rightArm, r, -0.5f, 0, 0.1f); to(m.leftArm, r, -0.5f, 0, -0.1f); head(m, r, 0.45f, K); to(m.rightLeg, r, -0.4f, K, 0.18f); to(m.leftLeg, r, -0.4f, K, -0.18f); }
            case CAST -> { to(m.rightArm, r, -1.6f, 0, 0.2f); to(m.leftArm, r, -1.6f, 0, -0.2f); head(m, r, 0f, K); }
            case THROW -> { to(a, r, -1.3f, -s * 0.5f, 0f); to(b, r, -0.4f, K, -s * 0.4f); twist(m, r, -s * 0.4f); legs(p, r, 0.3f, -0.3f); }
            case LEAP -> { // arms up while airborne, switching to the landing pose late in the move
                boolean land = phase > 0.85f;
                float c = land ? -0.4f : -2.8f;
                to(m.rightArm, r, c, 0, 0.2f); to(m.leftArm, r, c, 0, -0.2f);
                // In flight the legs are staggered at different pitches; on landing both take the
                // same pitch.
                to(m.rightLeg, r, land ? -0.5f : -0.6f, K, K); to(m.leftLeg, r, land ? -0.5f : -0.3f, K, K);
                head(m, r, land ? 0.45f : 0.3f, K); }
            case SIGNAL -> { to(a, r, -0.55f, -s * 0.05f, 0f); head(m, r, 0.05f, K); }
            case BASH -> { to(b, r, -1.5f, s * 0.3f, 0f); twist(m, r, s * 0.45f); legs(p, r, 0.45f, -0.6f); head(m, r, 0.15f, K); }
            // three cuts in a row, each blending from one keyframe to the next
            case COMBO -> { float beat = 0.28f;
                // Each cut lasts 0.28 of the phase. The cap at 2 keeps key+1 inside the four
                // keyframes, so from phase 0.56 on the move blends toward the last, resting row.
                int key = Math.min(2, (int) (phase / beat));
                // Each transition finishes within the first 35% of its beat. At phase 0.35, key is
                // 1 and (0.35-0.28)/0.28/0.35 ≈ 0.714, which eases to about 0.80.
                float u = ease(Math.min(1f, (phase - key * beat) / beat / 0.35f));
                // The columns are the main arm's pitch, yaw and roll, then the body's yaw. The s
                // factors mirror the yaw and roll values to the main side.
                float[][] keys = {{-2.4f, s * 0.6f, s * 0.25f, s * 0.35f},
                        {-0.7f, -s * 0.8f, -s * 0.1f, -s * 0.4f},
                        {-1.2f, s * 0.9f, s * 0.3f, s * 0.35f},
                        {-0.35f, 0f, 0f, 0f}};
                float[] ka = keys[key], kb = keys[key + 1];
                // These are set outright from the keyframes, so r and its overshoot play no part
                // in COMBO.
                a.field_3654 = class_3532.method_16439(u, ka[0], kb[0]);
                a.field_3675 = class_3532.method_16439(u, ka[1], kb[1]);
                a.field_3674 = class_3532.method_16439(u, ka[2], kb[2]);
                m.body.field_3675 = class_3532.method_16439(u, ka[3], kb[3]);
                // The stance flips on the middle cut. A weight of 1 snaps the legs straight to it
                // rather than easing.
                float st = key == 1 ? -1f : 1f;
                to(p.offLeg, 1f, -0.3f * st, K, K); to(p.mainLeg, 1f, 0.25f * st, K, K);
                if (key == 2) head(m, u, 0.3f, K); }
            case CHARGE -> { float run = tt * 1.3f;
                // The legs are set directly from a running sine in opposite phase, and the arms
                // swing against them, which gives a gallop while CHARGE holds.
                m.rightLeg.field_3654 = class_3532.method_15374(run) * 0.9f; m.leftLeg.field_3654 = -class_3532.method_15374(run) * 0.9f;
                to(m.rightArm, r, -0.4f + class_3532.method_15374(run) * 0.3f, K, 0.25f); to(m.leftArm, r, -0.4f - class_3532.method_15374(run) * 0.3f, K, -0.25f);
                head(m, r, 0.5f, K); }
            case WHIRL -> { float dizzy = class_3532.method_15374(tt * 0.8f) * 0.1f;
                to(a, r, -0.3f, 0, s * 1.5f + dizzy); to(b, r, -0.3f, 0, -s * 1.5f - dizzy); head(m, r, 0.1f, K); }
            case HEAVE -> { to(m.rightArm, r, -1.5f, -0.3f, 0f); to(m.leftArm, r, -1.5f, 0.3f, 0f); head(m, r, 0.15f, K); twist(m, r, -s * 0.25f); legs(p, r, -0.4f, 0.3f); }
            case KNEEL -> { to(a, r, -0.35f, 0f, s * 0.4f); to(b, r, -0.35f, 0f, -s * 0.4f); head(m, r, 0.75f, K); twist(m, r, 0f); }
            case FAN -> { to(m.rightArm, r, -1.4f, 0.85f, 0.7f); to(m.leftArm, r, -1.4f, -0.85f, -0.7f); head(m, r, -0.1f, K); twist(m, r, 0f); legs(p, r, -0.3f, 0.25f); }
            case SKYCALL -> { to(a, r, -1.3f, -s * 0.05f, 0f); to(b, r, 0.3f, K, -s * 0.5f); head(m, r, 0.1f, K); twist(m, r, -s * 0.2f); legs(p, r, -0.4f, 0.3f); }
            case ASCEND -> { to(m.rightArm, r, 0.35f, 0f, 1.1f); to(m.leftArm, r, 0.35f, 0f, -1.1f); head(m, r, 0.35f, K); }
            case LASH -> { to(a, r, -1.35f, s * 1.1f, s * 0.5f); to(b, r, -0.3f, K, -s * 0.2f); twist(m, r, s * 0.6f); legs(p, r, -0.45f, 0.35f); head(m, r, 0.1f, K); }
            case SUMMON -> { to(m.rightArm, r, -2.0f, 0f, 0.15f); to(m.leftArm, r, -2.0f, 0f, -0.15f); head(m, r, -0.15f, K); legs(p, r, -0.4f, 0.3f); }
            case FLICK -> { to(b, r, -2.3f, s * 0.1f, -s * 0.1f); head(m, r, -0.3f, K); }
            case CLOAK -> { to(a, r, -1.2f, s * 0.9f, s * 0.6f); twist(m, r, s * 0.3f); }
            case CROUCH -> { to(a, r, -0.15f, -s * 0.15f, 0f); to(b, r, -0.15f, s * 0.15f, 0f); head(m, r, 0.3f, K); legs(p, r, -0.55f, 0.45f); }
            // aa and bb keep only the positive half of the same wave, offset by half a period, so
            // the two arms punch in turn.
            case FLURRY -> { float aa = Math.max(0f, class_3532.method_15374(tt * 1.6f)), bb = Math.max(0f, class_3532.method_15374(tt * 1.6f + (float) Math.PI));
                // Capping the weight at 1 drops the overshoot here, so the alternating punches
                // never swing past their targets.
                float k = Math.min(1f, r);
                to(a, k, -0.9f + 0.7f * aa, -s * (0.3f - 0.25f * aa), K); to(b, k, -0.9f + 0.7f * bb, s * (0.3f - 0.25f * bb), K);
                twist(m, k, class_3532.method_15374(tt * 1.6f) * 0.25f * s); }
            case OFFER -> { to(m.rightArm, r, -2.8f, 0, 0.4f); to(m.leftArm, r, -2.8f, 0, -0.4f); head(m, r, -0.6f, K); }
            case CALL_DOWN -> { to(m.rightArm, r, -0.8f, -0.2f, 0f); to(m.leftArm, r, -0.8f, 0.2f, 0f); head(m, r, 0.3f, K); }
            case BREATH -> { head(m, r, 0.25f + class_3532.method_15374(tt * 1.5f) * 0.05f, K); to(m.rightArm, r, 0.5f, 0f, 0.4f); to(m.leftArm, r, 0.5f, 0f, -0.4f); legs(p, r, -0.3f, 0.3f); }
            case POUND -> { to(a, r, -0.3f, -s * 0.1f, 0f); head(m, r, 0.45f, K); legs(p, r, -0.5f, 0.3f); }
            case POINT -> { to(a, r, -1.6f, -s * 0.05f, 0f); twist(m, r, -s * 0.3f); head(m, r, 0.05f, K); }
            case CURL -> { to(m.rightArm, r, -0.4f, 0f, 1.5f); to(m.leftArm, r, -0.4f, 0f, -1.5f); head(m, r, -0.5f, K); to(m.rightLeg, r, 0f, 0f, 0.12f); to(m.leftLeg, r, 0f, 0f, -0.12f); }
            case CLENCH -> { to(m.rightArm, r, -1.4f, m.reach(m.rightArm, -1.4f, -0.8f), 0f); to(m.leftArm, r, -1.4f, m.reach(m.leftArm, -1.4f, 0.8f), 0f); head(m, r, 0.2f, K); }
            case CRUCIFORM -> { float quiver = class_3532.method_15374(tt * 2.2f) * 0.04f;
                to(m.rightArm, r, -0.2f + quiver, 0f, 1.55f); to(m.leftArm, r, -0.2f - quiver, 0f, -1.55f); head(m, r, -0.5f, K); }
            case HOLD -> { to(a, r, -1.2f, m.reach(a, -1.2f, 0f), 0f); head(m, r, 0.1f, K); }
            // Poses with no release case, such as ROAR, STUNNED and DRINK, keep the full wind-up
            // laid down just before and then blend back.
            default -> {}
        }
    }

    // spin angle while a released WHIRL plays, zero otherwise
    static float spin(Folk f, float lerped) {
        // The angle grows by 38 for each unit of time since bossPoseAt. For example, 2.5 elapsed
        // gives 95; any other state returns 0.
        return f.bossPose() == Move.Pose.WHIRL && f.bossReleased()
                ? (f.field_6012 + lerped - f.bossPoseAt) * 38f : 0f;
    }

    private static void to(class_630 p, float r, float pitch, float yaw, float roll) {
        // Each axis moves from its current angle toward the target by r. At r=0 nothing changes,
        // at r=1 it lands on the target, and above 1 it goes past.
        if (!Float.isNaN(pitch)) p.field_3654 = class_3532.method_16439(r, p.field_3654, pitch);
        if (!Float.isNaN(yaw)) p.field_3675 = class_3532.method_16439(r, p.field_3675, yaw);
        if (!Float.isNaN(roll)) p.field_3674 = class_3532.method_16439(r, p.field_3674, roll);
    }

    /**
     * Head yaw is always passed as K here, so callers that need to turn the head write its yaw
     * directly.
     */
    private static void head(FolkModel m, float r, float pitch, float roll) { to(m.head, r, pitch, K, roll); }

    /**
     * Only the body's yaw is touched, which turns the upper body toward or away from the main
     * side.
     */
    private static void twist(FolkModel m, float r, float yaw) { m.body.field_3675 = class_3532.method_16439(r, m.body.field_3675, yaw); }

    // lead goes to the off leg, rear to the main leg; left alone while riding
    private static void legs(Parts p, float r, float lead, float rear) {
        // Returning while riding keeps the leg angles the model already set for that state.
        if (p.m.riding) return;
        to(p.offLeg, r, lead, K, K);
        to(p.mainLeg, r, rear, K, K);
    }

    /**
     * This is a smoothstep: 0 maps to 0, 1 to 1 and 0.5 to 0.5, while 0.25 maps to 0.15625, so
     * motion starts and ends gently.
     */
    private static float ease(float x) { return x * x * (3f - 2f * x); }
}

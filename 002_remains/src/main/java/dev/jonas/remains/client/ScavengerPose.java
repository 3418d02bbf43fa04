package dev.jonas.remains.client;

import dev.jonas.remains.Scavengers;
import dev.jonas.remains.mixin.WolfModelAccessor;

import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1642;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_583;
import net.minecraft.class_624;
import net.minecraft.class_630;

/**
 * A scavenger's eating posture: a feeding zombie crouches low over the meat with its head down
 * and tearing, a feeding wolf lowers and gnaws with its head.
 */
public final class ScavengerPose {

    private ScavengerPose() {}

    /**
     * 60 degrees is pi/3.
     */
    private static final float LEAN = 1.0471975511965976f; // ~60° forward

    /** Pose {@code model} for {@code e} while it eats; a zombie that isn't eating gets its z offsets cleared. */
    public static void apply(net.minecraft.class_1309 e, net.minecraft.class_583<?> model, float age) {
        if (!Scavengers.eating(e)) {
            // Clear the z offsets the crouch leaves on the body, head and hat.
            if (e instanceof class_1642 && model instanceof class_572<?> m) {
                m.field_3394.field_3655 = 0;
                m.field_3398.field_3655 = 0;
                m.field_3391.field_3655 = 0;
            }
            return;
        }
        if (e instanceof net.minecraft.class_1642 && model instanceof net.minecraft.class_572<?> m)
            crouch(m, age + e.method_5628() * 7); // the entity id keeps feeders out of step
        else if (e instanceof net.minecraft.class_1493 && model instanceof net.minecraft.class_624 w) {
            var head = ((dev.jonas.remains.mixin.WolfModelAccessor) w).remains$head();
            // Gnawing: head held low, nodding and turning.
            head.field_3654 = 0.95f + net.minecraft.class_3532.method_15374(age * 0.45f) * 0.12f;
            head.field_3675 = net.minecraft.class_3532.method_15374(age * 0.13f) * 0.15f;
        }
    }

    // Humanoid proportions: legs 12, torso 12, shoulders 2 below the neck, arms 12.
    private static void crouch(net.minecraft.class_572<?> m, float age) {
        float s = net.minecraft.class_3532.method_15374(LEAN);
        float c = net.minecraft.class_3532.method_15362(LEAN);
        // With cos 0.5 and sin about 0.866, the hips sit at 18, the neck at 12 and the torso 10.39
        // forward.
        final float HY = 24 - 12 * c; // hips drop as the legs fold
        float upY = HY - 12 * c;  // neck height along the leaning torso
        float up = -12 * s;
        // The chew: brief tears upward, with idle breathing.
        float nip = Math.max(0, net.minecraft.class_3532.method_15374(age * 0.35f));
        float b = net.minecraft.class_3532.method_15374(age * 0.08f) * 0.2f;
        // Hips: a folded crouch.
        m.field_3392.method_2851(-1.9f, HY, 0);
        m.field_3397.method_2851(1.9f, HY, 0);
        m.field_3392.field_3654 = 1.0971975f;     // 63°
        m.field_3397.field_3654 = 0.9671976f;     // 55°
        m.field_3392.field_3675 = 0.06f;
        m.field_3397.field_3675 = -0.1f;
        m.field_3397.field_3674 = m.field_3392.field_3674 = 0;
        // Torso: pitched forward from the neck.
        m.field_3391.method_2851(0, upY + b, up);
        m.field_3391.field_3654 = LEAN;      // 60° — the crouch
        m.field_3391.field_3674 = m.field_3391.field_3675 = 0;
        // Arms: hung from the shoulders, angled to reach toward the ground, swaying against each other.
        float shY = upY + 2 * c + b, shZ = up + 2 * s;
        float reach = 24 - shY; // shoulder height above the ground
        // The clamp keeps acos defined when the ground is beyond arm's reach. A reach of 11 gives
        // acos(11/12) = 0.412, and times 0.9 about -0.371 rad.
        float mid = -(float) Math.acos(net.minecraft.class_3532.method_15363(reach / 12, -1, 1)) * 0.9f;
        float chop = net.minecraft.class_3532.method_15374(age * 0.21f) * 0.08f;
        m.field_3401.method_2851(-5, shY, shZ);         // right arm at -5, left at +5
        m.field_27433.method_2851(5, shY, shZ);
        float pin = mid - 0.12f + chop;
        m.field_3401.field_3654 = pin;
        m.field_27433.field_3654 = mid - 0.05f - chop;
        m.field_3401.field_3675 = m.field_27433.field_3675 = 0;
        m.field_3401.field_3674 = 0.08f;
        m.field_27433.field_3674 = -0.08f;
        // Head: pitched down to the meat, torn upward and side to side on each nip.
        m.field_3398.method_2851(0, upY + b + 0.5f, up - 0.5f);
        m.field_3398.field_3654 = 1.75f + nip * 0.3f;
        m.field_3398.field_3675 = net.minecraft.class_3532.method_15374(age * 0.35f) * nip * 0.25f;
        m.field_3398.field_3674 = 0;
        m.field_3394.method_41923();
    }

}

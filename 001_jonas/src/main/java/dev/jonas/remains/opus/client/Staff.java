package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.ItemDraw;
import dev.jonas.opus.neo.client.legacy.HumanoidModel;
import dev.jonas.opus.neo.client.legacy.RenderLayer;
import dev.jonas.opus.neo.client.legacy.RenderLayerParent;
import dev.jonas.remains.opus.boss.King;
import dev.jonas.remains.opus.boss.Move;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Looks;

import net.minecraft.class_1799;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Quaternionf;

/** Arm and staff poses for the staff-carrying look, plus the layer that draws the staff in the right hand.
 *
 * <p>Each pose is six values: right arm pitch, yaw and roll, then staff pitch, yaw and roll. A move has a wound-up pose and a released pose; {@link #release} blends between them. */
final class Staff {

  /**
   * Only static helpers; never instantiated.
   */
  private Staff() {}

  /** Only the "elf_aelwen" look carries the staff. */
  static boolean holds(Folk piece) {
    return "elf_aelwen".equals(Looks.name(piece.look()));
  }

  /** Resting pose: arm slightly forward with the stride, staff swaying gently over time. */
  static void idle(FolkModel model, float dir, float look) {
    // Arm and staff tilt follow dir; with dir = 1 the arm pitch is -0.12 and the staff pitch 0.12
    // before the sway term.
    model.rightArm.field_3654 = -0.22f + dir * 0.10f;
    model.rightArm.field_3675 = 0;
    model.rightArm.field_3674 = 0.06f;
    // The sway is a sine of look * 0.05 with amplitude 0.015, so it never moves the pitch more
    // than that.
    model.staffPitch = 0.06f + dir * 0.06f + class_3532.method_15374(look * 0.05f) * 0.015f;
    model.staffYaw = 0;
    model.staffRoll = 0.04f;
  }

  /** Wound-up pose for the move; {@code w} mirrors the sided values. */
  private static float[] wound(Move.Pose pose, float w, float time) {
    return switch (pose) {
      // Every sided value is multiplied by w, so a non-strike (w = -1) mirrors it: FAN's arm yaw
      // becomes -0.85.
      case LASH -> new float[]{0.55f, 0, 0.10f * w, -0.95f, 0, 0};
      case FAN -> new float[]{-1.15f, 0.85f * w, 0, 1.35f, 0.90f * w, 0};
      case SKYCALL -> new float[]{-2.95f, 0, 0.15f * w, -0.08f, 0, 0};
      // Staff yaw grows by 0.45 per unit of time, so the staff keeps turning for as long as this
      // pose is held.
      case OFFER -> new float[]{-2.60f, 0, 0, 1.57f, time * 0.45f, 0};
      case SUMMON -> new float[]{-1.40f, 0, 0, 1.00f, 0, 0};
      case SPIN -> new float[]{-1.25f, 0.95f * w, 0, 1.50f, 1.10f * w, 0};
      case ROAR -> new float[]{-2.70f, 0, 0.10f * w, 0, 0, 0};
      // Same values as SKYCALL's wound-up pose.
      case ASCEND -> new float[]{-2.95f, 0, 0.15f * w, -0.08f, 0, 0};
      case KNEEL -> new float[]{-2.35f, 0, 0.12f * w, -0.05f, 0, 0.05f};
      case STUNNED -> new float[]{-0.10f, 0, 0.10f * w, 0.45f, 0, 0.30f * w};
      default -> new float[]{-0.40f, 0, 0.05f * w, 0.10f, 0, 0};
    };
  }

  /** Released pose for the move; moves without one stay at their wound-up pose. */
  private static float[] released(Move.Pose pose, float w, float time) {
    return switch (pose) {
      case KNEEL -> new float[]{-0.45f, 0, 0.08f * w, 0.12f, 0, 0.02f};
      case LASH -> new float[]{-1.60f, 0, 0, 1.57f, 0, 0};
      case FAN -> new float[]{-1.30f, -0.65f * w, 0, 1.45f, -0.75f * w, 0};
      case SKYCALL -> new float[]{-1.45f, 0, 0, 1.30f, 0, 0};
      case ASCEND -> new float[]{-0.90f, 0, 0.10f * w, 0.60f, 0, 0};
      case SPIN -> new float[]{-1.25f, -1.20f * w, 0, 1.50f, -1.40f * w, 0};
      case OFFER -> new float[]{-3.00f, 0, 0, 0, 0, 0};
      case SUMMON -> new float[]{-0.35f, 0, 0.05f * w, 0.10f, 0, 0};
      // ROAR, STUNNED and unlisted moves land here, so release keeps them still whatever t is.
      default -> wound(pose, w, time);
    };
  }

  /** Winding: lerp from the current pose toward the wound-up pose by {@code apply}. */
  static void wind(FolkModel model, Move.Pose pose, float apply, float time, boolean strike) {
    var w = strike ? 1f : -1f;
    var pose1 = wound(pose, w, time);
    arm(model.rightArm, apply, pose1);
    // apply 0 keeps the current value and 1 snaps to the target; staffPitch 0 toward LASH's -0.95
    // with apply 0.5 gives -0.475.
    model.staffPitch = class_3532.method_16439(apply, model.staffPitch, pose1[3]);
    model.staffYaw = class_3532.method_16439(apply, model.staffYaw, pose1[4]);
    model.staffRoll = class_3532.method_16439(apply, model.staffRoll, pose1[5]);
  }

  /** Release: blend from the wound-up pose to the released pose by {@code t}. */
  static void release(FolkModel model, Move.Pose pose, float t, float time, boolean strike) {
    var w = strike ? 1f : -1f;
    var from = wound(pose, w, time);
    var to = released(pose, w, time);
    var blend = new float[6];
    // t 0 is the wound-up pose and 1 the released one; LASH arm pitch at t 0.5 is 0.55 + (-1.60 -
    // 0.55) * 0.5 = -0.525.
    for (var i = 0; i < 6; i++) blend[i] = from[i] + (to[i] - from[i]) * t;
    // Release writes absolute values, so the pose left by idle or wind has no effect here.
    model.rightArm.field_3654 = blend[0];
    model.rightArm.field_3675 = blend[1];
    model.rightArm.field_3674 = blend[2];
    model.staffPitch = blend[3];
    model.staffYaw = blend[4];
    model.staffRoll = blend[5];
  }

  /**
   * Blends pitch, yaw and roll from pose[0], pose[1] and pose[2] toward the target by k.
   */
  private static void arm(class_630 part, float k, float[] pose) {
    part.field_3654 = class_3532.method_16439(k, part.field_3654, pose[0]);
    part.field_3675 = class_3532.method_16439(k, part.field_3675, pose[1]);
    part.field_3674 = class_3532.method_16439(k, part.field_3674, pose[2]);
  }

  /** Draws the staff item in the right hand of visible staff carriers. */
  static final class Layer extends RenderLayer<Folk, HumanoidModel<Folk>> {

    /** Built once and reused for every draw. */
    private static class_1799 stack;

    Layer(RenderLayerParent<Folk, HumanoidModel<Folk>> renderer) {
      super(renderer);
    }

    @Override
    public void render(class_4587 stack, class_4597 buffer, int light, Folk king, float swing, float swingAmount, float partial, float bob, float yaw, float pitch) {
      // Returning before the push keeps push and pop balanced.
      if (king.method_5767() || !Staff.holds(king) || !(getParentModel() instanceof FolkModel model)) return;
      // The stack parameter hides this field, so the cached item is always reached as Layer.stack;
      // it is created on the first draw and shared by every layer.
      if (Layer.stack == null) Layer.stack = new class_1799(King.MOONBOUGH.get());
      var arm = model.rightArm;
      stack.method_22903();
      // Moves the matrix into the right arm's frame before offsetting to the hand.
      arm.method_22703(stack);
      stack.method_46416(-0.06f, 0.78f, 0.02f);
      // Undo the arm's rotation so the staff angles below apply in the hand's frame.
      stack.method_22907(new Quaternionf().rotationZYX(arm.field_3674, arm.field_3675, arm.field_3654).conjugate());
      // Yaw, then negated pitch, then roll; rotations do not commute, so this order shapes the
      // final angle.
      stack.method_22907(class_7833.field_40716.rotation(model.staffYaw));
      stack.method_22907(class_7833.field_40714.rotation(-model.staffPitch));
      stack.method_22907(class_7833.field_40718.rotation(model.staffRoll));
      stack.method_22907(class_7833.field_40714.rotationDegrees(180f));
      stack.method_46416(0, 0.25f, 0);
      ItemDraw.renderStatic(Layer.stack, class_811.field_4315, light, class_4608.field_21444, stack, buffer, king.method_73183(), king.method_5628());
      stack.method_22909();
    }
  }
}

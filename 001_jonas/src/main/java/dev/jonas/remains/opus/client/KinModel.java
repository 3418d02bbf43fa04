package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.legacy.HumanoidModel;

import net.minecraft.class_3532;
import net.minecraft.class_630;
import net.minecraft.class_742;

/// Humanoid model for kin players: each race gets its own idle stance,
/// and designed models lower their parts by hand while crouching.
public class KinModel extends HumanoidModel<class_742> {

	private final boolean designed;

	public KinModel(final class_630 root, final boolean designed) {
		super(root);
		this.designed = designed;
	}

	@Override
	public void setupAnim(
		final class_742 player, final float limbSwing, final float limbAmount, final float age, final float yaw, final float pitch
	) {
		super.setupAnim(player, limbSwing, limbAmount, age, yaw, pitch);
		this.stance(player, limbAmount, age);
		if (!this.designed) {
			return;
		}
		// Crouching is all or nothing, so the drops are either full or zero: head 4.2, body and
		// arms 3.2.
		var sit = this.crouching ? 1.0f : 0.0f;
		// Positions are rebuilt from the rest pose each frame, so the offsets never pile up.
		this.head.field_3656 = this.head.method_41921().comp_2998() + 4.2f * sit;
		this.body.field_3656 = this.body.method_41921().comp_2998() + 3.2f * sit;
		this.shoulders(this.rightArm, 3.2f * sit);
		this.shoulders(this.leftArm, 3.2f * sit);
		this.hips(this.rightLeg, sit);
		this.hips(this.leftLeg, sit);
		//* Without a hat part of its own, the hat follows the head's pose.
		if (!this.head.method_41919("hat")) {
			HumanoidModel.copy(this.hat, this.head);
		}
		//* Hair hangs against the head's tilt instead of turning with it.
		if (this.head.method_41919("hair")) {
			var hair = this.head.method_32086("hair");
			// Raising the head swings the hair forward, and the hair never goes below 0.05. A head
			// pitch of -0.4 gives 0.45; a head pitch of 0.3 gives 0.05.
			hair.field_3654 = Math.max(0.0f, -this.head.field_3654) + 0.05f;
			hair.field_3675 = -this.head.field_3675 * 0.85f;
			hair.field_3674 = -this.head.field_3674;
		}
	}

	private void stance(final class_742 player, final float limbAmount, final float age) {
		// The stance fades out as limbs move. It is 1 at rest, 0.4 at a limbAmount of 0.1, and 0
		// from 1/6 on.
		var still = class_3532.method_15363(1.0f - limbAmount * 6.0f, 0.0f, 1.0f);
		// Any of these states leaves the pose exactly as the base model set it.
		if (
			still <= 0.0f
			|| this.attackTime > 0.0f
			|| player.method_6115()
			|| this.crouching
			|| this.swimAmount > 0.0f
			|| player.method_6128()
			|| player.method_5765()
		) {
			return;
		}
		// Only an empty or item-holding arm is moved, so other arm poses keep their aim.
		var free = this.rightArmPose == HumanoidModel.ArmPose.EMPTY || this.rightArmPose == HumanoidModel.ArmPose.ITEM;
		var freeL = this.leftArmPose == HumanoidModel.ArmPose.EMPTY || this.leftArmPose == HumanoidModel.ArmPose.ITEM;
		//* A slow breath keeps a standing figure from looking frozen.
		var breath = class_3532.method_15374(age * 0.07f);
		switch (KinClient.of(player).race()) {
			case ORC -> { //* Head and body lean forward, arms held out.
				this.head.field_3654 += 0.08f * still;
				if (free) {
					// The two arms get opposite signs, so they mirror each other.
					this.rightArm.field_3674 += (0.12f + breath * 0.025f) * still;
				}
				if (freeL) {
					this.leftArm.field_3674 -= (0.12f + breath * 0.025f) * still;
				}
				this.body.field_3654 += (0.04f + breath * 0.012f) * still;
			}
			case ELF -> { //* Head raised, arms held close.
				this.head.field_3654 -= 0.05f * still;
				if (free) {
					this.rightArm.field_3674 -= 0.03f * still;
				}
				if (freeL) {
					this.leftArm.field_3674 += 0.03f * still;
				}
			}
			case DWARF -> { //* Arms low and out.
				if (free) {
					this.rightArm.field_3674 += (0.09f + breath * 0.015f) * still;
					this.rightArm.field_3654 -= 0.06f * still;
				}
				if (freeL) {
					this.leftArm.field_3674 -= (0.09f + breath * 0.015f) * still;
					this.leftArm.field_3654 -= 0.06f * still;
				}
			}
			default -> {
			}
		}
	}

	/**
	 * At a body angle of 0 this gives back the rest position. As the body turns, the arm circles
	 * the body's axis at its rest distance, on the same side it started.
	 */
	private void shoulders(final class_630 arm, final float down) {
		var init = arm.method_41921();
		var b = this.body.field_3675;
		var r = Math.abs(init.comp_2997());
		var side = Math.signum(init.comp_2997());
		arm.field_3657 = side * class_3532.method_15362(b) * r;
		arm.field_3655 = -side * class_3532.method_15374(b) * r + init.comp_2999();
		arm.field_3656 = init.comp_2998() + down;
	}

	private void hips(final class_630 leg, final float stoop) {
		var init = leg.method_41921();
		leg.field_3657 = init.comp_2997();
		// A full stoop moves each leg 0.2 down and 4.0 along the third axis.
		leg.field_3656 = init.comp_2998() + 0.2f * stoop;
		leg.field_3655 = init.comp_2999() + 4.0f * stoop;
	}
}

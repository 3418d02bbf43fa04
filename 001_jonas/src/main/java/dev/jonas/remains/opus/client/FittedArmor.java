package dev.jonas.remains.opus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.jonas.opus.v21.Draw;
import dev.jonas.remains.opus.OpusConfig;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Armour follows the mob.
 */
public final class FittedArmor {
	private FittedArmor() {}

	/** Humanoid defaults, head to toe — what an armour model authors its plates against. */
	private static final float[][] VANILLA = {
			{-4f, -8f, -4f, 4f, 0f, 4f},
			{-4f, 0f, -2f, 4f, 12f, 2f},
			{-3f, -2f, -2f, 1f, 10f, 2f},
			{-1f, -2f, -2f, 3f, 10f, 2f},
			{-2f, 0f, -2f, 2f, 12f, 2f},
			{-2f, 0f, -2f, 2f, 12f, 2f},
	};

	/** One armour model; when fitted, drawn onto the wearer's parts. */
	public static class Suit<T extends LivingEntity> extends HumanoidModel<T> {
		@Nullable HumanoidModel<?> on;
		@Nullable float[][] fit;
		private final boolean legs;

		public Suit(ModelPart root, boolean legs) {
			super(root);
			this.legs = legs;
		}

		@Override
		public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay, float r, float g, float b, float a) {
			var c = Draw.argb(r, g, b, a);
			if (on != null && fit != null) {
				var mine = new ModelPart[] {this.f_102808_, this.f_102810_, this.f_102811_, this.f_102812_, this.f_102813_, this.f_102814_};
				var theirs = new ModelPart[] {on.f_102808_, on.f_102810_, on.f_102811_, on.f_102812_, on.f_102813_, on.f_102814_};
				for (int i = 0; i < mine.length; i++)
					piece(pose, vc, light, overlay, c, mine[i], theirs[i], i == 1 && legs ? belt() : fit[i], VANILLA[i]);
				// The extra part at index 1 is placed on the wearer's first part with the first
				// fit box.
				piece(pose, vc, light, overlay, c, this.f_102809_, on.f_102808_, fit[0], VANILLA[0]);
			} else {
				super.m_7695_(pose, vc, light, overlay, r, g, b, a);
			}
		}

		/** The leggings' belt: the body's box, its height set by the legs' scale. */
		@Nullable private float[] belt() {
			var b = fit[1];
			var l = fit[4];
			if (b == null) return null;

			var sy = l == null ? 1f : scale(l[4] - l[1], 12f);

			// Keeps the body box's top, width and depth, and sets the height to 12 times the leg
			// scale. For example, a body with y 0..12 and legs 15 tall give sy 1.25, so the belt
			// spans -3..12.
			return new float[] {b[0], b[4] - 12f * sy, b[2], b[3], b[4], b[5]};
		}

		/**
		 * One armour plate, drawn at the wearer's matching part and moved and
		 * scaled from the vanilla box to the fitted box.
		 */
		static void piece(PoseStack pose, VertexConsumer vc, int light, int overlay, int c,
				ModelPart mine, ModelPart theirs, @Nullable float[] box, float[] base) {
			// Hidden parts return before the push, so the stack stays balanced.
			if (!mine.f_104207_) return;

			pose.m_85836_();

			theirs.m_104299_(pose);

			if (box != null) {
				var sx = scale(box[3] - box[0], base[3] - base[0]);
				var sy = scale(box[4] - box[1], base[4] - base[1]);
				var sz = scale(box[5] - box[2], base[5] - base[2]);

				// Moves the box centre from the scaled vanilla centre to the fitted centre, then
				// divides by 16 to turn model pixels into pose units. For example, base x -4..4
				// and box -6..4 give sx 1.25 and x offset -1/16.
				pose.m_252880_(
						((box[0] + box[3]) / 2 - sx * (base[0] + base[3]) / 2) / 16,
						((box[1] + box[4]) / 2 - sy * (base[1] + base[4]) / 2) / 16,
						((box[2] + box[5]) / 2 - sz * (base[2] + base[5]) / 2) / 16);
				pose.m_85841_(sx, sy, sz);
			}

			var x = mine.f_104200_;
			var y = mine.f_104201_;
			var z = mine.f_104202_;
			var xr = mine.f_104203_;
			var yr = mine.f_104204_;
			var zr = mine.f_104205_;

			// Zeroes this part's own offset and rotation, since the wearer's part transform is
			// already on the stack. Otherwise the part's pose would be applied twice.
			mine.f_104200_ = mine.f_104201_ = mine.f_104202_ = 0;
			mine.f_104203_ = mine.f_104204_ = mine.f_104205_ = 0;

			Draw.part(mine, pose, vc, light, overlay, c);

			// Puts the pose back, because the same model parts are drawn again for later wearers
			// and slots.
			mine.f_104200_ = x;
			mine.f_104201_ = y;
			mine.f_104202_ = z;
			mine.f_104203_ = xr;
			mine.f_104204_ = yr;
			mine.f_104205_ = zr;

			pose.m_85849_();
		}

		/** Ratio of the sizes, clamped. */
		static float scale(float size, float base) {
			// Clamped to 0.55–2.2, so a degenerate or extreme fit can't flatten or blow up a
			// plate. For example, a width of 10 against 8 gives 1.25, and 30 against 8 gives 2.2.
			return Mth.m_14036_(size / base, 0.55f, 2.2f);
		}
	}

	/** The vanilla armour layer, fitting the armour to wearers that have fits. */
	public static class Layer<T extends LivingEntity, M extends HumanoidModel<T>>
			extends HumanoidArmorLayer<T, M, HumanoidModel<T>> {
		private final Suit<T> inner;
		private final Suit<T> outer;
		private final Function<T, float[][]> fits;

		/** Slots whose armour isn't drawn. */
		@Nullable Predicate<EquipmentSlot> skip;

		private Layer(RenderLayerParent<T, M> parent, Suit<T> inner, Suit<T> outer,
				EntityRendererProvider.Context ctx,
				Function<T, float[][]> fits) {
			super(parent, inner, outer, ctx.m_266367_());
			this.inner = inner;
			this.outer = outer;
			this.fits = fits;
		}

		/** A layer built from the player's inner and outer armour models. */
		public static <T extends LivingEntity, M extends HumanoidModel<T>> Layer<T, M> of(
				RenderLayerParent<T, M> parent,
				EntityRendererProvider.Context ctx,
				Function<T, float[][]> fits) {
			return new Layer<>(parent,
					new Suit<>(ctx.m_174023_(ModelLayers.f_171164_), true),
					new Suit<>(ctx.m_174023_(ModelLayers.f_171165_), false),
					ctx, fits);
		}

		@Override public void m_6494_(PoseStack pose, MultiBufferSource buf, int light,
				T who, float limbSwing, float limbAmount,
				float partial, float age, float yaw, float pitch) {
			// Null means the wearer has no fits.
			var f = fits.apply(who);

			// Fitted wearers show armour only when it is enabled.
			if (f != null && !OpusConfig.PEOPLE_ARMOUR.get()) return;

			// Fitted armour is drawn onto the parent model's parts.
			var on = f == null ? null : (HumanoidModel<?>) m_117386_();

			// Set on every render, so nothing carries over from the last entity. For unfitted
			// wearers both are cleared, and the suits draw as plain humanoid models.
			inner.on = outer.on = on;
			inner.fit = outer.fit = f;

			super.m_6494_(pose, buf, light, who, limbSwing, limbAmount, partial, age, yaw, pitch);
		}

		/** Swaps other armour models for fitted ones on fitted wearers. */
		@Override protected Model getArmorModelHook(T who, ItemStack st,
				EquipmentSlot slot, HumanoidModel<T> model) {
			// Hidden slots get a model that draws nothing.
			if (skip != null && skip.test(slot)) return NOTHING;

			var m = super.getArmorModelHook(who, st, slot, model);

			// Unfitted wearers, and this layer's own suits, keep the model as it came.
			if (inner.on == null || m == inner || m == outer)
				return m;

			// Models with empty humanoid parts are posed whole; others are fitted part by part.
			if (m instanceof HumanoidModel<?> own)
				return hollow(own)
						? new Joints(own, inner.on)
						: new Fitted(own, inner.on, inner.fit, slot == EquipmentSlot.LEGS);

			return NOTHING;
		}
	}

	/**
	 * True when none of the humanoid parts, nor any of their children,
	 * holds a cube.
	 */
	private static boolean hollow(HumanoidModel<?> m) {
		// A model whose cubes all sit outside these parts can't be fitted part by part.
		for (var p : new ModelPart[] {m.f_102808_, m.f_102809_, m.f_102810_, m.f_102811_, m.f_102812_, m.f_102813_, m.f_102814_})
			if (p.m_171331_().anyMatch(c -> !c.m_171326_())) return false;

		return true;
	}

	/**
	 * Another armour model, drawn part by part onto the wearer's fitted boxes.
	 */
	private static final class Fitted extends Model {
		private final HumanoidModel<?> own;
		private final HumanoidModel<?> on;
		private final float[][] fit;
		private final boolean legs;

		Fitted(HumanoidModel<?> own, HumanoidModel<?> on, float[][] fit, boolean legs) {
			super(RenderType::m_110431_);

			this.own = own;
			this.on = on;
			this.fit = fit;
			this.legs = legs;
		}

		@Override public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay,
				float r, float g, float b, float a) {
			var c = Draw.argb(r, g, b, a);

			var mine = new ModelPart[] {own.f_102808_, own.f_102810_, own.f_102811_, own.f_102812_, own.f_102813_, own.f_102814_};
			var theirs = new ModelPart[] {on.f_102808_, on.f_102810_, on.f_102811_, on.f_102812_, on.f_102813_, on.f_102814_};

			var belt = fit[1];
			var l = fit[4];
			if (legs && belt != null) {
				var sy = l == null ? 1f : Suit.scale(l[4] - l[1], 12f);
				belt = new float[] {belt[0], belt[4] - 12f * sy, belt[2], belt[3], belt[4], belt[5]};
			}

			for (int i = 0; i < mine.length; i++)
				Suit.piece(pose, vc, light, overlay, c, mine[i], theirs[i], i == 1 ? belt : fit[i], VANILLA[i]);

			Suit.piece(pose, vc, light, overlay, c, own.f_102809_, on.f_102808_, fit[0], VANILLA[0]);
		}
	}

	/** What stands in where the armour isn't. Draws a vertex never. */
	static final Model NOTHING = new Model(RenderType::m_110458_) {
		@Override public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay,
				float r, float g, float b, float a) {
			Draw.argb(r, g, b, a);
		}
	};

	/**
	 * Another armour model whose humanoid parts are empty: for the draw, its
	 * parts take the wearer's poses.
	 */
	private static final class Joints extends Model {
		private final HumanoidModel<?> own;
		private final HumanoidModel<?> on;

		Joints(HumanoidModel<?> own, HumanoidModel<?> on) {
			super(RenderType::m_110431_);

			this.own = own;
			this.on = on;
		}

		@Override public void m_7695_(PoseStack pose, VertexConsumer vc, int light, int overlay,
				float r, float g, float b, float a) {
			var c = Draw.argb(r, g, b, a);

			var mine = new ModelPart[] {own.f_102808_, own.f_102809_, own.f_102810_, own.f_102811_, own.f_102812_, own.f_102813_, own.f_102814_};
			// The first wearer part appears twice, so index 1 of own takes the same pose as index
			// 0. Both arrays must stay index-aligned.
			var theirs = new ModelPart[] {on.f_102808_, on.f_102808_, on.f_102810_, on.f_102811_, on.f_102812_, on.f_102813_, on.f_102814_};

			var was = new PartPose[mine.length];
			for (int i = 0; i < mine.length; i++) {
				// Saves each pose before copying the wearer's, so the finally block can restore
				// it.
				was[i] = mine[i].m_171308_();
				mine[i].m_171322_(theirs[i].m_171308_());
			}
			// The own poses come back after the draw, even when it fails.
			try {
				Draw.model(own, pose, vc, light, overlay, c);
			} finally {
				for (int i = 0; i < mine.length; i++)
					mine[i].m_171322_(was[i]);
			}
		}
	}
}

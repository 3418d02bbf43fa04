/*
 * Renders a player as the body of their kin. The body is a per-race build, a designed model when
 * the kin's design has a model layer, or the human default. render stores the kin and swaps the
 * model before the superclass draws, and each added layer reads that stored kin through design()
 * and chest(). The kin field is therefore shared state that holds whichever kin render or arm set
 * last. The constructor builds every model up front and registers the layers. arm draws a single
 * rest-posed arm for first person, and FirstPerson hides head, body and legs during another mod's
 * arm-only pass.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.ItemDraw;
import dev.jonas.opus.neo.client.legacy.CustomHeadLayer;
import dev.jonas.opus.neo.client.legacy.ElytraLayer;
import dev.jonas.opus.neo.client.legacy.HumanoidModel;
import dev.jonas.opus.neo.client.legacy.ItemInHandLayer;
import dev.jonas.opus.neo.client.legacy.LivingEntityRenderer;
import dev.jonas.opus.neo.client.legacy.PlayerModel;
import dev.jonas.opus.neo.client.legacy.RenderLayer;
import dev.jonas.opus.neo.client.legacy.Shoulder;
import dev.jonas.remains.BloodColour;
import dev.jonas.remains.Race;
import dev.jonas.remains.client.CorpseModels;
import dev.jonas.remains.client.WoundDecals;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.kin.Kin;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Looks;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_12249;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1453;
import net.minecraft.class_1664;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1839;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4050;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_572;
import net.minecraft.class_5819;
import net.minecraft.class_584;
import net.minecraft.class_630;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_898;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws the player as their kin: the race's build or a designed body, with armour, held items,
 * elytra, head, glow, stuck arrows, wounds, cape and shoulder parrots.
 */
public class KinRenderer extends LivingEntityRenderer<class_742, HumanoidModel<class_742>> {
    /**
     * Race builds for each playable race except human, filled once in the constructor; model(Kin)
     * falls back to the human body for any race with no entry here.
     */
    private final Map<Race, KinModel> builds = new HashMap<>();
    /** One body per design that has a model layer. */
    private final Map<String, KinModel> designed = new HashMap<>();
    /**
     * The kin being drawn, starting as Kin.NONE. render and arm set it first, and scale,
     * getTextureLocation, design(), chest() and the layers read it, so it keeps the last drawn kin
     * between calls.
     */
    private Kin kin = Kin.NONE;
    /** The default body, kept for the human race. */
    private final KinModel human;

    /**
     * Builds the human model through super, then a build for each other playable race plus one
     * designed model per look, and finally one per shape. Designs whose FolkModels.layer is null
     * are skipped. A design met twice keeps the last model put into the map.
     */
    public KinRenderer(class_5617.class_5618 ctx) {
        super(ctx, new KinModel(ctx.method_32167(CorpseModels.flesh(Race.HUMAN)), false), 0.5f);
        // render reassigns model for each kin, so the superclass's initial model is cast back and
        // kept here as the human fallback.
        human = (KinModel) model;
        for (Race r : Kin.PLAYABLE)
            if (r != Race.HUMAN) {
                builds.put(r, new KinModel(ctx.method_32167(CorpseModels.flesh(r)), false));
                // Look 0 is not visited; the loop covers looks 1 through Kin.looks(r) - 1, and
                // each builds its design through a Kin whose third argument is true.
                for (int i = 1; i < Kin.looks(r); i++) {
                    String d = new Kin(r, i, true).design();
                    if (d != null && FolkModels.layer(d) != null)
                        designed.put(d, new KinModel(ctx.method_32167(FolkModels.layer(d)), true));
                }
            }
        for (String d : Kin.shapes())
            if (FolkModels.layer(d) != null)
                designed.put(d, new KinModel(ctx.method_32167(FolkModels.layer(d)), true));

        // The lambda runs at draw time, so it sees the kin set by the current render; a race build
        // gets a null fit.
        addLayer(new Armour(this, FittedArmor.Layer.of(this, ctx, pl -> design() == null ? null
                : FolkModels.fit(design()))));
        addLayer(new Hands(this, null));
        addLayer(new ElytraLayer<>(this, ctx.method_32170()));
        addLayer(new CustomHeadLayer<>(this, ctx.method_32170(), null));
        addLayer(new Glow(this));
        addLayer(new Stuck(this, ctx.method_32166()));
        addLayer(wounds(this));
        addLayer(new Cape(this, new PlayerModel<>(ctx.method_32167(class_5602.field_27577), false)));
        addLayer(new Shoulders(this, new class_584(ctx.method_32167(class_5602.field_27619))));
    }

    /** The current kin's design, or null when it has no body here. */
    @Nullable
    private String design() {
        // A design with no entry in designed counts as no design at all. Scale, armour, hands,
        // glow, parrots and the cape then treat the kin as a plain race build.
        String d = kin.design();
        return d != null && designed.containsKey(d) ? d : null;
    }

    /** The body model for the given kin. */
    public HumanoidModel<class_742> model(Kin k) {
        // Lookup order is design, then race build, then the human model. For example, a human kin
        // whose design has no model finds no entry in builds and gets human.
        String d = k.design();
        if (d != null && designed.containsKey(d))
            return designed.get(d);
        return builds.getOrDefault(k.race(), human);
    }

    /** The skin for the given kin. */
    public class_2960 texture(Kin k) {
        String d = k.design();
        // Designed bodies take a KinTextures skin made from the kin's colours when own() is true,
        // and otherwise the design's stock texture.
        if (d != null && designed.containsKey(d))
            return k.own() ? KinTextures.get(d, k.colours()) : FolkModels.texture(d);
        // painted is clamped at 0 and wrapped by the race's variant count, with a count of 0
        // treated as 1. For example, painted 7 with 3 variants gives 7 % 3 = 1, so 1_alive.png,
        // and painted -2 gives 0.
        int v = Math.max(0, k.painted()) % Math.max(1, k.race().variants());
        return class_2960.method_60655("remains",
                "textures/entity/corpse/" + k.race().method_15434() + "/" + v + "_alive.png");
    }

    /** Renders the player as the given kin. */
    public void render(class_742 player, Kin k, float partial, class_4587 pose, class_4597 buf, int light) {
        kin = k; // before super: the layers read the shape while it renders
        // After this swap, getParentModel() in every layer returns this kin's body for the rest of
        // the render.
        model = model(k);
        field_4673 = 0.5f * k.race().width(); // shadow follows the race's width
        // Poses are worked out per hand, main and off, and only afterwards mapped onto the right
        // and left arms.
        HumanoidModel.ArmPose main = arm(player, class_1268.field_5808);
        HumanoidModel.ArmPose off = arm(player, class_1268.field_5810);
        // A two-handed main pose leaves the off arm only EMPTY or ITEM, so the off hand cannot add
        // a use pose of its own.
        if (main.isTwoHanded())
            off = player.method_6079().method_7960() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        // When method_6068 reports field_6183, the main-hand pose goes to the right arm; otherwise
        // the two poses swap sides.
        boolean right = player.method_6068() == class_1306.field_6183;
        model.rightArmPose = right ? main : off;
        model.leftArmPose = right ? off : main;
        // sneaking is a crouch; a tall race standing under a low ceiling crouches too
        model.crouching = player.method_18276()
                || (player.method_18376() == class_4050.field_18076 && k.race().height() > 1f
                    && Folk.lowAbove(player, player.method_17682() + 0.12f));
        // in playerAnim's first-person pass only the arms are drawn
        boolean firstPerson = FirstPerson.pass(player);
        // Only head, hat, body and both legs are hidden, and the arms stay visible. The models are
        // shared by every player drawn, so the finally block below makes the same parts visible
        // again even if rendering throws.
        if (firstPerson) {
            class_630 head = model.head, hat = model.hat;
            model.body.field_3665 = false;
            hat.field_3665 = false;
            head.field_3665 = false;

            class_630 leftLeg = model.leftLeg;
            model.rightLeg.field_3665 = false;
            leftLeg.field_3665 = false;
        }
        try {
            // The yaw handed to the superclass is interpolated by partial between field_5982 and
            // method_36454().
            super.render(player, class_3532.method_16439(partial, player.field_5982, player.method_36454()),
                    partial, pose, buf, light);
        } finally {
            // Visibility is set back to true rather than to the values the parts had before this
            // call.
            if (firstPerson) {
                class_630 head = model.head, hat = model.hat;
                model.body.field_3665 = true;
                hat.field_3665 = true;
                head.field_3665 = true;

                class_630 leftLeg = model.leftLeg;
                model.rightLeg.field_3665 = true;
                leftLeg.field_3665 = true;
            }
        }
    }

    /**
     * Whether playerAnim is drawing its first-person pass for the camera's own player in first
     * person. The mod's check is looked up reflectively once, so this works without it installed.
     */
    static final class FirstPerson {
        /**
         * The cached method, or null when the class or method could not be found; a null here
         * makes pass return false on every later call.
         */
        private static Method check;
        /**
         * Becomes true on the first call that passes the camera check, so the reflective lookup
         * runs at most once.
         */
        private static boolean looked;

        static boolean pass(class_742 player) {
            class_310 mc = class_310.method_1551();
            // Only the camera's own entity, and only while the camera option reports first person,
            // can be in the pass. Every other case returns before any reflection.
            if (player != mc.method_1560() || !mc.field_1690.method_31044().method_31034())
                return false;
            if (!looked) {
                looked = true;
                // LinkageError is caught alongside reflective failures, so a missing or broken
                // class leaves check null instead of failing the render.
                try {
                    check = Class.forName("dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode")
                            .getMethod("isFirstPersonPass");
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
            }
            try {
                // isFirstPersonPass is invoked statically with a null receiver and its result
                // unboxed; any exception during the call counts as not in the pass.
                return check != null && (boolean) check.invoke(null);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                return false;
            }
        }
    }

    /** The arm pose for what the player holds in the given hand. */
    private static HumanoidModel.ArmPose arm(class_742 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // An empty stack gives EMPTY. While this hand is the one in use (method_6058 matches and
        // method_6014 is above zero), the value of method_7976 picks the pose, and unlisted values
        // fall back to ITEM.
        if (stack.method_7960()) return HumanoidModel.ArmPose.EMPTY;
        if (player.method_6058() == hand && player.method_6014() > 0) {
            return switch (stack.method_7976()) {
                case class_1839.field_8949 -> HumanoidModel.ArmPose.BLOCK;
                case class_1839.field_8953 -> HumanoidModel.ArmPose.BOW_AND_ARROW;
                case class_1839.field_8951 -> HumanoidModel.ArmPose.THROW_SPEAR;
                case class_1839.field_8947 -> HumanoidModel.ArmPose.CROSSBOW_CHARGE;
                case class_1839.field_27079 -> HumanoidModel.ArmPose.SPYGLASS;
                case class_1839.field_39058 -> HumanoidModel.ArmPose.TOOT_HORN;
                case class_1839.field_42717 -> HumanoidModel.ArmPose.BRUSH;
                default -> HumanoidModel.ArmPose.ITEM;
            };
        }
        // Outside use, a class_1764 stack for which method_7781 holds gets CROSSBOW_HOLD unless
        // field_6252 is set. Everything else is ITEM.
        if (!player.field_6252 && stack.method_7909() instanceof class_1764
                && class_1764.method_7781(stack))
            return HumanoidModel.ArmPose.CROSSBOW_HOLD;
        return HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public class_2960 getTextureLocation(class_742 player) {
        // Reads the stored kin rather than anything on the player, so the result follows whatever
        // render or arm set last.
        return texture(kin);
    }

    /** Undoes the player's own scale; plain builds then take the race's proportions. */
    @Override
    protected void scale(class_742 player, class_4587 pose, float partial) {
        // The player's scale s is divided out on every axis, and a non-positive s is treated as 1
        // to avoid dividing by zero or mirroring. Designed bodies stop there. Race builds also
        // multiply by width, height and depth; for example, s = 2 with a race height of 1.2 gives
        // a vertical factor of 0.6.
        float s = player.method_55693();
        if (s <= 0f) s = 1f;
        Race r = kin.race();
        if (design() != null) pose.method_22905(1f / s, 1f / s, 1f / s);
        else pose.method_22905(r.width() / s, r.height() / s, r.depth() / s);
    }

    /** Elytra flight and swimming tilt the body as for a vanilla player. */
    @Override
    protected void setupRotations(class_742 player, class_4587 pose, float bob, float bodyRot, float partial,
                                  float scale) {
        float swim = player.method_6024(partial);
        float pitch = player.method_5695(partial);
        if (player.method_6128()) {
            super.setupRotations(player, pose, bob, bodyRot, partial, scale);
            // The pitch toward -90 - pitch eases in by k = clamp(t*t/100, 0, 1), where t is
            // method_6003 plus partial. So t = 5 gives 0.25 of the tilt, and the full tilt is
            // reached at t = 10. The pitch is skipped while method_6123 holds.
            float t = player.method_6003() + partial;
            float k = class_3532.method_15363(t * t / 100f, 0f, 1f);
            if (!player.method_6123())
                pose.method_22907(class_7833.field_40714.rotationDegrees(k * (-90f - pitch)));
            // The roll is the signed angle between motion and look in the x/z plane. Its cosine is
            // the dot product over the root of the squared lengths m and l, and its sign comes
            // from the cross product. Both lengths must be positive to avoid dividing by zero. cos
            // is clamped to [-1, 1] because rounding past 1 would make Math.acos return NaN.
            class_243 look = player.method_5828(partial);
            class_243 move = player.method_18798();
            double m = move.method_37268(), l = look.method_37268();
            if (m > 0 && l > 0) {
                double cos = (move.field_1352 * look.field_1352 + move.field_1350 * look.field_1350) / Math.sqrt(m * l);
                double side = move.field_1352 * look.field_1350 - move.field_1350 * look.field_1352;
                pose.method_22907(class_7833.field_40716
                        .rotation((float) (Math.signum(side) * Math.acos(class_3532.method_15350(cos, -1, 1)))));
            }
        } else if (swim > 0f) {
            // The tilt blends from none to its target by swim: -90 - pitch when method_5799 holds,
            // else a flat -90. For example, swim 0.5 and pitch 20 give -55 degrees. method_20232
            // adds a fixed offset of (0, -1, 0.3).
            super.setupRotations(player, pose, bob, bodyRot, partial, scale);
            float to = player.method_5799() ? -90f - pitch : -90f;
            pose.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_16439(swim, 0f, to)));
            if (player.method_20232()) pose.method_46416(0f, -1f, 0.3f);
        } else super.setupRotations(player, pose, bob, bodyRot, partial, scale);
    }

    /** Draws one bare arm of the kin's body at a fixed rest pose, for the first-person view. */
    public void arm(class_742 player, Kin k, class_1306 side,
                    class_4587 pose, class_4597 buf, int light) {
        // kin is set so that design() and texture() see this kin. model itself is left alone, and
        // the arm comes straight from model(k).
        kin = k;
        HumanoidModel<class_742> m = model(k);
        // neutral pose: no swing, crouch or swim
        m.attackTime = 0f;
        m.crouching = false;
        m.swimAmount = 0f;
        // Zero motion, with swing, crouch and swim cleared above, gives a neutral pose before the
        // position and rotations are overridden below.
        m.setupAnim(player, 0, 0, 0, 0, 0);
        class_630 part = side == class_1306.field_6183 ? m.rightArm : m.leftArm;
        // Only the position is saved and put back at the end. The three rotations zeroed below
        // stay zero on the shared model until its next setupAnim.
        float x = part.field_3657, y = part.field_3656, z = part.field_3655;
        // a fixed shoulder position and no rotation; the position is restored afterwards
        part.field_3657 = side == class_1306.field_6183 ? -5f : 5f;
        part.field_3656 = 2f;
        part.field_3655 = 0f;
        part.field_3674 = 0f;
        part.field_3675 = 0f;
        part.field_3654 = 0f;
        pose.method_22903();
        // Race builds are scaled by width and depth only, with height left at 1, about the pose's
        // current origin.
        if (design() == null)
            pose.method_22905(k.race().width(), 1f, k.race().depth());
        else {
            // scale the fitted arm by its thickness toward a player-sized arm
            float[][] f = FolkModels.fit(design());
            float[] box = f == null ? null : f[side == class_1306.field_6183 ? 2 : 3];
            if (box != null) {
                // box holds min x, y, z at 0..2 and max x, y, z at 3..5, so thick is the larger of
                // the x and z extents. s = clamp(4.6 / thick, 0.55, 1.1): a 4-pixel arm gives 1.15
                // capped to 1.1, and an 8-pixel arm gives 0.575. A thickness below 0.1 counts as
                // 0.1.
                float thick = Math.max(box[3] - box[0], box[5] - box[2]);
                float s = class_3532.method_15363(4.6f / Math.max(0.1f, thick), 0.55f, 1.1f);
                // scaled about the rest shoulder
                pose.method_46416(part.field_3657 / 16f, part.field_3656 / 16f, part.field_3655 / 16f);
                pose.method_22905(s, s, s);
                pose.method_46416(-part.field_3657 / 16f, -part.field_3656 / 16f, -part.field_3655 / 16f);
            }
        }
        part.method_22698(pose, buf.method_73477(class_12249.method_75994(texture(k))), light,
                class_4608.field_21444);
        pose.method_22909();
        // The saved shoulder position is restored so the next full render starts from the model's
        // own values.
        part.field_3657 = x;
        part.field_3656 = y;
        part.field_3655 = z;
    }

    /**
     * Armour: on a designed body the race's own armour takes the slots it can draw (if enabled
     * in the config), and the fitted vanilla armour covers the rest.
     */
    private static class Armour extends RenderLayer<class_742, HumanoidModel<class_742>> {
        private final KinRenderer owner;
        private final FittedArmor.Layer<class_742, HumanoidModel<class_742>> fitted;

        Armour(KinRenderer owner, FittedArmor.Layer<class_742, HumanoidModel<class_742>> fitted) {
            super(owner);
            this.owner = owner;
            this.fitted = fitted;
        }

        @Override
        public void render(class_4587 pose, class_4597 buf, int light, class_742 player,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            String d = owner.design();
            // With a design and PEOPLE_ARMOUR off, no armour is drawn at all, not even the fitted
            // vanilla set.
            if (d != null && !(boolean) OpusConfig.PEOPLE_ARMOUR.get()) return;
            String people = owner.kin.race().method_15434();
            EnumSet<class_1304> drawn = EnumSet.noneOf(class_1304.class);
            // Each slot in RaceArmour.WORN is offered to the race's own armour, keyed by the
            // race's method_15434 name. The slots it reports as drawn are collected, and a race
            // build offers none.
            if (d != null) for (class_1304 slot : RaceArmour.WORN) {
                if (RaceArmour.render(pose, buf, light, (HumanoidModel) getParentModel(),
                        people, slot, player.method_6118(slot))) drawn.add(slot);
            }
            // the vanilla set over the slots the race's armour did not draw
            fitted.skip = drawn::contains;
            // skip is set for this single call and cleared in finally because the fitted layer is
            // one shared instance. An empty set skips nothing.
            try {
                fitted.render(pose, buf, light, player, limbSwing, limbAmount, partial, age, yaw, pitch);
            } finally {
                fitted.skip = null;
            }
        }
    }

    /** Held items, placed at the design's fitted hand where it has one, else in front of the arm. */
    private static class Hands extends ItemInHandLayer<class_742, HumanoidModel<class_742>> {
        private final KinRenderer owner;
        private final class_759 items;

        Hands(KinRenderer owner, class_759 items) {
            super(owner, items);
            this.owner = owner;
            this.items = items;
        }

        @Override
        protected void renderArmWithItem(class_1309 who, class_1799 stack, class_811 ctx,
                                        class_1306 arm, class_4587 pose, class_4597 buf, int light) {
            if (stack.method_7960()) return;
            String d = owner.design();
            // fist is the design's hand point for this arm, or null for race builds and for
            // designs without one.
            float[] fist = d == null ? null : FolkModels.hand(d, arm == class_1306.field_6182);
            pose.method_22903();
            getParentModel().translateToHand(arm, pose);
            // Both rotations come before either offset below, so the fist and the fallback offsets
            // are expressed in this rotated frame.
            pose.method_22907(class_7833.field_40714.rotationDegrees(-90f));
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f));
            boolean left = arm == class_1306.field_6182;
            // fist is in pixels. Its first value is negated for x, its third sets the height as 2
            // minus it, and its second, negated, sets depth, all divided by 16. For example, (1,
            // 3, 6) gives (-1/16, -4/16, -3/16). Without a fist, the offset is 1/16 toward the
            // arm's side, 0.125 vertically, and 0.625 forward plus reach; reach 4 gives -0.875.
            if (fist != null) // pixels in the hand's own space
                pose.method_46416(-fist[0] / 16f, (2f - fist[2]) / 16f, -fist[1] / 16f);
            else
                pose.method_46416(left ? -1 / 16f : 1 / 16f,
                        0.125f,
                        // the design's reach lengthens the hold forward
                        -0.625f - (d == null ? 0f : Looks.reach(d)) / 16f);
            // the stack scaled to the race's grip
            float f = FolkRenderer.grip(owner.kin.race(), stack);
            // grip returns one uniform factor, and a value of exactly 1 skips the extra scale.
            if (f != 1f) pose.method_22905(f, f, f);
            ItemDraw.renderStatic(stack, ctx, light, class_4608.field_21444, pose, buf,
                    who.method_73183(), who.method_5628());
            pose.method_22909();
        }
    }

    /** The chest the cape hangs from — the design's fitted body where there is one, a player's else. */
    private float[] chest() {
        // Returns {top, back, width} in pixels from the body box f[1]: min y, max z and the x
        // extent. Without a fitted body it gives 0, 2 and 8, which the cape turns into a
        // 0.125-block back shift and a width factor of 1.
        String d = design();
        float[][] f = d == null ? null : FolkModels.fit(d);
        if (f != null && f[1] != null)
            return new float[]{ f[1][1], f[1][5], f[1][3] - f[1][0] };
        return new float[]{ 0f, 2f, 8f };
    }

    /** The player's cape, hung from the chest and widened to its breadth. */
    private static class Cape extends RenderLayer<class_742, HumanoidModel<class_742>> {
        private final KinRenderer owner;
        private final PlayerModel<class_742> cloak;

        Cape(KinRenderer owner, PlayerModel<class_742> cloak) {
            super(owner);
            this.owner = owner;
            this.cloak = cloak;
        }

        @Override
        public void render(class_4587 pose, class_4597 buf, int light, class_742 player,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            // Every early return happens before the pose is pushed, so none of them needs a
            // matching method_22909.
            if (player.method_5767() || !player.method_74091(class_1664.field_7559)) return;
            class_2960 cape = player.method_52814().comp_1627() == null ? null
                    : player.method_52814().comp_1627().comp_3627();
            if (cape == null || player.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) return;

            float[] c = owner.chest();
            pose.method_22903();
            ((HumanoidModel) getParentModel()).body.method_22703(pose);
            // The cape hangs from the chest's top and sits (back - 2) pixels plus 0.125 behind the
            // body pivot.
            pose.method_46416(0f, c[0] / 16f, (c[1] - 2f) / 16f + 0.125f);

            // dx, dy and dz are the gap between the point from method_74192 and the interpolated
            // position. The body yaw splits the horizontal gap into a forward part (swing, times
            // 100, clamped 0..150) and a sideways part (side, times 100, clamped -20..20). dy
            // times 10 gives lift, clamped -6..32. 0.017453292 converts degrees to radians.
            double dx = player.method_74192().method_74200(partial)
                    - class_3532.method_16436(partial, player.field_6014, player.method_23317());
            double dy = player.method_74192().method_74201(partial)
                    - class_3532.method_16436(partial, player.field_6036, player.method_23318());
            double dz = player.method_74192().method_74202(partial)
                    - class_3532.method_16436(partial, player.field_5969, player.method_23321());
            float body = class_3532.method_17821(partial, player.field_6220, player.field_6283);
            double sin = class_3532.method_15374(body * 0.017453292f);
            double cos = -class_3532.method_15362(body * 0.017453292f);
            float lift = class_3532.method_15363((float) dy * 10f, -6f, 32f);
            float swing = class_3532.method_15363(
                    (float) (dx * sin + dz * cos) * 100f, 0f, 150f);
            float side = class_3532.method_15363(
                    (float) (dx * cos - dz * sin) * 100f, -20f, 20f);
            // lift then gains sin(method_74206 * 6) * 32 * bob, and 25 more while method_18276
            // holds. The rotations apply 6 + swing/2 + lift degrees, then split side across the
            // other two axes.
            float bob = player.method_74192().method_74204(partial);
            lift += class_3532.method_15374(
                    player.method_74192().method_74206(partial) * 6f) * 32f * bob;
            if (player.method_18276()) lift += 25f;
            pose.method_22907(class_7833.field_40714.rotationDegrees(6f + swing / 2f + lift));
            pose.method_22907(class_7833.field_40718.rotationDegrees(side / 2f));
            pose.method_22907(class_7833.field_40716.rotationDegrees(180f - side / 2f));
            // widen the cloak to the chest's breadth
            float wide = class_3532.method_15363(c[2] / 8f, 0.8f, 1.6f);
            // wide = clamp(width/8, 0.8, 1.6) stretches only x. A 12-pixel chest gives 1.5, and a
            // 16-pixel chest is capped at 1.6.
            pose.method_22905(wide, 1f, 1f);
            cloak.renderCloak(pose, buf.method_73477(class_12249.method_75982(cape)),
                    light, class_4608.field_21444);
            pose.method_22909();
        }
    }

    /** Shoulder parrots, set on the design's fitted arms where it has them. */
    private static class Shoulders extends RenderLayer<class_742, HumanoidModel<class_742>> {
        private final KinRenderer owner;
        private final class_584 parrot;

        Shoulders(KinRenderer owner, class_584 parrot) {
            super(owner);
            this.owner = owner;
            this.parrot = parrot;
        }

        @Override
        public void render(class_4587 pose, class_4597 buf, int light, class_742 player,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            // The two sides are independent; an empty shoulder entry skips only its own side.
            side(pose, buf, light, player, limbSwing, limbAmount, yaw, pitch, true);
            side(pose, buf, light, player, limbSwing, limbAmount, yaw, pitch, false);
        }

        private void side(class_4587 pose, class_4597 buf, int light, class_742 player,
                          float limbSwing, float limbAmount, float yaw, float pitch, boolean left) {
            Optional<class_1453.class_7989> shoulderOpt = left ? player.method_74136() : player.method_74137();
            if (shoulderOpt.isEmpty()) return; // nothing here
            class_630 arm = left ? ((HumanoidModel) getParentModel()).leftArm
                    : ((HumanoidModel) getParentModel()).rightArm;
            String d = owner.design();
            float[][] f = d == null ? null : FolkModels.fit(d);
            // f[3] is the left arm's box and f[2] the right's, the same indices arm() uses.
            float[] box = f == null ? null : f[left ? 3 : 2];
            // the fitted arm's centre and top where there is one, a player's shoulder else
            float x = box == null ? (left ? 6f : -6f)
                    : arm.method_41921().comp_2997() + (box[0] + box[3]) / 2f;
            // x is the arm pivot's comp_2997 plus the box's x centre, else ±6 pixels; top is the
            // pivot's comp_2998 plus the box's min y. For example, pivot x -5 with a box spanning
            // -3 to 1 gives -6. The drop is -1.5 blocks, or -1.3 while method_18276 holds, plus
            // top/16.
            float top = box == null ? 0f : arm.method_41921().comp_2998() + box[1];
            pose.method_22903();
            pose.method_46416(x / 16f + (left ? 0.025f : -0.025f),
                    (player.method_18276() ? -1.3f : -1.5f) + top / 16f, 0f);
            class_1453.class_7989 variant = shoulderOpt.get();
            Shoulder.parrot(parrot, variant, pose, buf, light,
                    limbSwing, limbAmount, yaw, pitch, player.field_6012);
            pose.method_22909();
        }
    }

    /**
     * Arrows stuck in the player, each placed at a random point of a random cube of the visible
     * parts, seeded by the entity id.
     */
    private static class Stuck extends RenderLayer<class_742, HumanoidModel<class_742>> {
        private final class_898 dispatcher;

        Stuck(KinRenderer owner, class_898 dispatcher) {
            super(owner);
            this.dispatcher = dispatcher;
        }

        @Override
        public void render(class_4587 pose, class_4597 buf, int light, class_742 player,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            // The random source is reseeded from method_5628 each frame. Each arrow draws one int
            // and three floats from it, so with unchanged visible parts the first n placements are
            // identical every frame, and a new arrow leaves the earlier ones in place.
            int n = player.method_6022();
            if (n <= 0) return;
            HumanoidModel<class_742> m = getParentModel();
            List<Matrix4f> at = new ArrayList<>();
            List<Matrix3f> turn = new ArrayList<>();
            List<class_630.class_628> boxes = new ArrayList<>();
            // Cubes come only from visible parts. Each keeps a copy of its transform, taken from a
            // fresh pose stack, so the transform is relative to the model and is multiplied onto
            // the current pose later.
            for (class_630 part : new class_630[]{ m.head, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg })
                if (part.field_3665)
                    part.method_35745(new class_4587(), (where, path, index, box) -> {
                        at.add(new Matrix4f(where.method_23761()));
                        turn.add(new Matrix3f(where.method_23762()));
                        boxes.add(box);
                    });
            // If every part is hidden there is nowhere to place an arrow.
            if (boxes.isEmpty()) return;
            class_5819 r = class_5819.method_43049(player.method_5628());
            for (int i = 0; i < n; i++) {
                pose.method_22903();
                // k indexes boxes, at and turn together, since the three lists were filled in
                // step.
                int k = r.method_43048(boxes.size());
                class_630.class_628 cube = boxes.get(k);
                pose.method_23760().method_23761().mul(at.get(k));
                pose.method_23760().method_23762().mul(turn.get(k));
                float fx = r.method_43057(), fy = r.method_43057(), fz = r.method_43057();
                // Each of the three floats in 0..1 picks a point between the cube's min and max on
                // its axis, converted from pixels to blocks.
                pose.method_46416(class_3532.method_16439(fx, cube.field_3645, cube.field_3648) / 16f,
                        class_3532.method_16439(fy, cube.field_3644, cube.field_3647) / 16f,
                        class_3532.method_16439(fz, cube.field_3643, cube.field_3646) / 16f);
                // reverse the unit offset, then aim the arrow's own axis into it
                float x = -(fx * 2f - 1f), y = -(fy * 2f - 1f), z = -(fz * 2f - 1f);
                // 57.2957763671875 converts radians to degrees. For example, fx = 1 puts the point
                // on the max-x face and gives x = -1, so the yaw aims back into the cube.
                Shoulder.arrow(pose, buf, light,
                        (float) (Math.atan2(x, z) * 57.2957763671875),
                        (float) (Math.atan2(y, class_3532.method_15355(x * x + z * z)) * 57.2957763671875));
                pose.method_22909();
            }
        }
    }

    /** The player's wounds as decals on the body, in the player's blood colour. */
    private static RenderLayer<class_742, HumanoidModel<class_742>> wounds(KinRenderer owner) {
        return new RenderLayer<>(owner) {
            @Override
            public void render(class_4587 pose, class_4597 buf, int light, class_742 player,
                               float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
                // Wounds are longs copied into a primitive array. Nothing is drawn while
                // method_5767 holds, when the list is empty, or when HumanoidModel.vanilla finds
                // no vanilla model.
                if (player.method_5767()) return;
                List<Long> all = dev.jonas.remains.Wounds.of(player);
                class_572<?> m = HumanoidModel.vanilla(getParentModel());
                if (all.isEmpty() || m == null) return;
                long[] w = new long[all.size()];
                // 576 is 24 squared and is compared with a squared distance. WoundDecals.near is a
                // static flag written just before each draw.
                for (int i = 0; i < w.length; i++) w[i] = all.get(i);
                // within 24 blocks of the camera
                WoundDecals.near = class_310.method_1551().field_1773.method_19418()
                        .method_71156().method_1025(player.method_73189()) < 576.0;
                WoundDecals.draw(m, w, pose, buf, light, player.method_73183(), 255, BloodColour.of(player));
            }
        };
    }

    /** The design's glow texture, drawn at full brightness. */
    private static class Glow extends RenderLayer<class_742, HumanoidModel<class_742>> {
        private final KinRenderer owner;

        Glow(KinRenderer owner) {
            super(owner);
            this.owner = owner;
        }

        @Override
        public void render(class_4587 pose, class_4597 buf, int light, class_742 player,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            String d = owner.design();
            // Only designed bodies whose design glows are drawn, with the packed light 0xF000F0
            // for full brightness and 0xFFFFFFFF as the colour.
            if (d == null || player.method_5767() || !FolkModels.glows(d)) return;
            getParentModel().renderToBuffer(pose,
                    buf.method_73477(class_12249.method_76014(FolkModels.glow(d))),
                    0xF000F0, class_4608.field_21444, 0xFFFFFFFF);
        }
    }
}

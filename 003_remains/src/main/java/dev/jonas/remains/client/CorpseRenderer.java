package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsClientConfig;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Draws a corpse block: the posed figure with its skin, cause marks and armour,
 * its dropped and pinned gear, a rope when hung from a ceiling, and its name.
 */
public class CorpseRenderer implements BlockEntityRenderer<CorpseBlockEntity> {

    private static final int LEATHER = 0xA06540;
    private static final ResourceLocation SKELETON =
            ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");
    /** Translucent tissue overlay for a tattered corpse. */
    private static final ResourceLocation TISSUE = tex("bone/tissue");

    /** The rope a hanged corpse hangs from, and the pool textures. */
    private static final ResourceLocation ROPE = tex("rope");
    private static final ResourceLocation[] BLOOD = {
            tex("pool/blood_0"), tex("pool/blood_1"), tex("pool/blood_2")};
    private static final ResourceLocation FROST = tex("pool/frost");
    private static final ResourceLocation BILE = tex("pool/bile");

    /** Tint for charred bones. */
    private static final int CHARRED = 0xFF4A403C;
    /** Tint for frozen bones. */
    private static final int ICED = 0xFFDCE8F4;

    private static final ResourceLocation[][][] FLESH = new ResourceLocation[Race.values().length][][];
    private static final ResourceLocation[][] HAIR = new ResourceLocation[Race.values().length][];
    /**
     * Column 0 holds wide-armed marks, column 1 slim-armed ones.
     */
    private static final ResourceLocation[][] CAUSE = new ResourceLocation[CauseOfDeath.values().length][2];
    static {
        String[] stages = {"fresh", "bloated", "opened"};
        for (Race r : Race.values()) {
            // Indexed by stage.ordinal() for every stage that isn't bare. Those stages must keep
            // ordinals 0 to 2, matching the order of the stage names above.
            FLESH[r.ordinal()] = new ResourceLocation[r.variants()][3];
            HAIR[r.ordinal()] = new ResourceLocation[r.variants()];
            for (int v = 0; v < r.variants(); v++) {
                for (int s = 0; s < 3; s++)
                    FLESH[r.ordinal()][v][s] = tex(r.getSerializedName() + "/" + v + "_" + stages[s]);
                HAIR[r.ordinal()][v] = tex("bone/" + r.getSerializedName() + "/" + v + "_hair");
            }
        }
        for (CauseOfDeath c : CauseOfDeath.values()) {
            CAUSE[c.ordinal()][0] = tex("cause/" + c.getSerializedName() + "_wide");
            CAUSE[c.ordinal()][1] = tex("cause/" + c.getSerializedName() + "_slim");
        }
    }

    /** Height of a full support; the figure sinks by whatever the support below lacks of it. */
    private static final float HANG_DROP = 1.0F;

    /** Height of the rope's top end within the block. */
    private static final float BEAM = 1.0F;

    /** How far above the ground below a hanged figure's neck knot sits. */
    private static final float NECK_TO_FEET = 1.375F;

    /** How far behind the neck the rope strands sit. */
    private static final float ROPE_BACK = 0.15F;

    /** The shortest rope. */
    private static final float ROPE_LEAST = 0.55F;

    /** Where pinned items sit on the torso, in model pixels. */
    private static final float[][] PINS = {
            {1.8F, 3.5F, -1.4F},
            {-2.4F, 6.5F, -1.4F},
            {0.6F, 9.5F, -1.4F},
    };

    /** Global switch for the name labels. */
    public static boolean labels = true;
    /**
     * One model per race, built once and shared by all corpses. Every part field changed while
     * rendering (angles, scales, visibility) must be set or restored per render.
     */
    private final HumanoidModel<Skeleton>[] flesh = new HumanoidModel[Race.values().length];
    private final HumanoidModel<Skeleton>[] bone = new HumanoidModel[Race.values().length];
    private final HumanoidModel<Skeleton> innerArmour;
    private final HumanoidModel<Skeleton> outerArmour;
    private final ItemRenderer items;
    private final Font font;
    private final EntityRenderDispatcher entities;

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("remains", "textures/entity/corpse/" + name + ".png");
    }

    public CorpseRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.getFont();
        this.entities = ctx.getEntityRenderer();
        for (Race r : Race.values()) {
            flesh[r.ordinal()] = new HumanoidModel<>(ctx.bakeLayer(CorpseModels.flesh(r)));
            bone[r.ordinal()] = new HumanoidModel<>(ctx.bakeLayer(CorpseModels.bone(r)));
            // Always drawn with adult proportions.
            flesh[r.ordinal()].young = false;
            bone[r.ordinal()].young = false;
        }
        this.innerArmour = new HumanoidModel<>(ctx.bakeLayer(ModelLayers.SKELETON_INNER_ARMOR));
        this.outerArmour = new HumanoidModel<>(ctx.bakeLayer(ModelLayers.SKELETON_OUTER_ARMOR));
        this.items = ctx.getItemRenderer();
        innerArmour.young = false;
        outerArmour.young = false;
    }

    /**
     * The top of the block's collision shape at {@code at}, capped at 1.
     * Without a level the block counts as full; an empty shape gives {@code NaN}.
     */
    private static float top(@Nullable BlockGetter level, BlockPos at) {
        // With no level, assume a full block below, so a floor corpse does not sink.
        if (level == null) return 1.0F;
        VoxelShape shape = level.getBlockState(at).getCollisionShape(level, at);
        // An empty shape means no support. The callers read NaN as "nothing here".
        if (shape.isEmpty()) return Float.NaN;
        // The height at the block's centre column, not the shape's highest point.
        double mid = shape.max(Direction.Axis.Y, 0.5, 0.5);
        // Nothing at the centre: fall back to the highest point of the shape.
        if (mid <= 0.0) mid = shape.max(Direction.Axis.Y);
        return (float) Math.min(1.0, mid);
    }

    private static float drop(@Nullable BlockGetter level, BlockPos pos) {
        float t = top(level, pos.below());
        if (Float.isNaN(t)) return Float.NaN;
        // Sinks by what the support below lacks of a full block, at most 0.94. A slab (top 0.5)
        // gives 0.5, a carpet (top 0.0625) gives 0.9375, a full block gives 0. NaN (nothing below)
        // passes through so the caller can decide.
        return Mth.clamp(HANG_DROP - t, 0.0F, 0.94F);
    }

    /** Height of a hanged corpse's neck knot within its block; 0 when no ground is found below. */
    public static float neck(@Nullable BlockGetter level, BlockPos pos) {
        float ground = groundBelow(level, pos);
        if (Float.isNaN(ground)) return 0.0F;
        // Ground is relative to this block's floor, so a full block two below gives 1.0 - 2 =
        // -1.0, and the knot sits at -1.0 + 1.375 = 0.375. Ground directly below (0.0) would give
        // 1.375, capped to 0.45. Ground three below (-2.0) gives -0.625, raised to 0.
        return Mth.clamp(ground + NECK_TO_FEET, 0.0F, 0.45F);
    }

    /** The first support top in the three blocks below, relative to this block's floor; {@code NaN} if none. */
    private static float groundBelow(@Nullable BlockGetter level, BlockPos pos) {
        for (int k = 1; k <= 3; k++) {
            float t = top(level, pos.below(k));
            // Convert the top to this block's frame. A slab one below gives 0.5 - 1 = -0.5. Only
            // the first block with any collision shape counts, even if it is low.
            if (!Float.isNaN(t)) return t - k;
        }
        return Float.NaN;
    }

    @Override
    public void render(CorpseBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buf, int light, int overlay) {
        BlockState state = be.getBlockState();
        CorpseStage stage = state.getValue(CorpseBlock.STAGE);
        CauseOfDeath cause = state.getValue(CorpseBlock.CAUSE);
        Direction head = state.getValue(CorpseBlock.FACING);
        Mount mount = state.getValue(CorpseBlock.MOUNT);
        CorpsePose corpsePose = be.resolvePose();
        Person who = be.person();
        Race race = who.race();
        HumanoidModel<Skeleton> model = stage.bare() ? bone[race.ordinal()] : flesh[race.ordinal()];
        ResourceLocation skin = stage.bare() ? SKELETON : FLESH[race.ordinal()][who.variant()][stage.ordinal()];
        boolean headless = cause == CauseOfDeath.BEHEADED;
        boolean wall = mount == Mount.WALL;
        boolean hung = mount == Mount.CEILING;
        boolean mounted = wall || hung;

        pose.pushPose();
        // Drawn before the translate and yaw, so the pool stays in block space.
        BloodPool.render(be, pose, buf, light, stage, cause);
        pose.translate(0.5 + be.offX(), 0.0, 0.5 + be.offZ());
        // A wall corpse is turned around to face out of the wall.
        pose.mulPose(Axis.YP.rotationDegrees(yawOf(head) + (wall ? 180.0F : 0.0F) + be.skew()));

        // A floor corpse sinks onto a support lower than a full block.
        float sink = mounted ? 0.0F : drop(be.getLevel(), be.getBlockPos());
        // Air below: keep the figure on the block floor.
        if (Float.isNaN(sink)) sink = 0.0F;
        // Ignore tiny sinks from shapes that are nearly full.
        if (sink > 0.01F) pose.translate(0.0, -sink, 0.0);
        // Dropped items take the yaw and sink but not the body's roll or tilt, so they lie flat on
        // the ground.
        dropped(be, pose, buf, light, be.gear(0), HumanoidArm.RIGHT, corpsePose, mounted);
        dropped(be, pose, buf, light, be.gear(1), HumanoidArm.LEFT, corpsePose, mounted);

        float knot = hung ? neck(be.getLevel(), be.getBlockPos()) : 0.0F;
        if (hung) rope(pose, buf, light, knot);

        set(model, corpsePose, stage, cause);
        if (headless) severed(be, model, skin, pose, buf, light, stage, cause, race, corpsePose, wall, hung);

        pose.pushPose();
        // Order matters: move to the knot, roll about the knot, then apply lift and reach. The
        // body swings from the rope rather than from the block floor.
        if (hung) {
            pose.translate(0.0, knot, 0.0);
            pose.mulPose(Axis.ZP.rotationDegrees(corpsePose.roll()));
            pose.translate(0.0, corpsePose.lift(), corpsePose.reach());
        } else if (wall) {
            // A wall corpse stands 0.34 out from the block centre, and reach pulls it back toward
            // the wall.
            pose.translate(0.0, corpsePose.lift(), 0.34F - corpsePose.reach());
            pose.mulPose(Axis.ZP.rotationDegrees(corpsePose.roll()));
        } else {
            pose.translate(0.0, corpsePose.lift(), corpsePose.reach());
            float far = drop(be.getLevel(), be.getBlockPos().relative(head));
            // No support under the head block means no lean, because slope becomes 0.
            if (Float.isNaN(far)) far = sink;
            // Lean the body along a step between its own block and the one its head points to.
            float slope = Mth.clamp((sink - far) / 1.45F, -0.42F, 0.42F);
            // A stored tilt replaces the slope lean.
            if (be.tilt() != 0.0F)
                pose.mulPose(Axis.XP.rotationDegrees(be.tilt()));
            else if (Math.abs(slope) > 0.03F)
                pose.mulPose(Axis.XP.rotationDegrees((float) Math.toDegrees(Math.asin(slope))));
            // Lay the upright model flat on its back.
            pose.mulPose(Axis.XP.rotationDegrees(90.0F));
            pose.mulPose(Axis.YP.rotationDegrees(corpsePose.roll()));
        }
        // Flip into model space as living-entity renderers do. The model hangs from its origin, so
        // -1.501 lifts the feet to the current floor.
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.translate(0.0f, -1.501f, 0.0f);
        // The pivot the race scale keeps fixed, per mount: the knot for a hanged corpse, 0.45 for
        // a wall corpse, 0.30 on the floor.
        race(pose, race, hung ? 0.0F : wall ? 0.45F : 0.30F);
        // A beheaded figure hides its head here; severed() draws it apart.
        model.head.visible = !headless;
        model.hat.visible = !headless;

        figure(model, pose, buf, light, who, stage, cause);
        // Armour goes on after the figure, from the feet up. A headless corpse skips its helmet
        // here because severed() draws it with the loose head.
        armour(model, pose, buf, light, be.gear(5), EquipmentSlot.FEET);
        armour(model, pose, buf, light, be.gear(4), EquipmentSlot.LEGS);
        armour(model, pose, buf, light, be.gear(3), EquipmentSlot.CHEST);
        if (!headless) {
            armour(model, pose, buf, light, be.gear(2), EquipmentSlot.HEAD);
        }
        // Gear slots 10 to 12 hold pinned items; index i picks the spot.
        for (int i = 0; i < 3; i++)
            pin(be, model, pose, buf, light, be.gear(10 + i), i);

        // The models are shared by every corpse of a race, so the head must be shown again, or the
        // next corpse would render headless.
        model.head.visible = true;
        model.hat.visible = true;
        pose.popPose();
        pose.popPose();

        label(be, state, pose, buf, light, knot);
    }

    /**
     * The corpse's name, turned to the camera, with a faint copy showing through
     * walls. Skipped beyond the configured distance or out of sight.
     */
    private void label(CorpseBlockEntity be, BlockState state, PoseStack pose,
                       MultiBufferSource buf, int light, float knot) {
        if (!labels || !Minecraft.renderNames() || !be.showName()
                || be.name().isEmpty() || !RemainsClientConfig.names()) return;
        Camera cam = this.entities.camera;
        if (cam == null) return;
        // Passing BlockPos.ZERO keeps mid relative to the block. It is used directly as the local
        // translate below, and added to the block corner only for the distance and sight checks.
        Vec3 mid = CorpseBlock.middle(state, BlockPos.ZERO);
        double offsetY = switch (state.getValue(CorpseBlock.MOUNT)) {
            case FLOOR -> 0.8;
            case WALL -> 1.55;
            case CEILING -> knot + 0.85;
        };
        // A wall corpse's name is pushed out from the wall.
        if (state.getValue(CorpseBlock.MOUNT) == Mount.WALL) {
            Direction out = state.getValue(CorpseBlock.FACING);
            mid = mid.add(out.getStepX() * 0.35, 0.0, out.getStepZ() * 0.35);
        }
        Vec3 at = Vec3.atLowerCornerOf(be.getBlockPos()).add(mid.x, offsetY, mid.z);
        double far = RemainsClientConfig.distance();
        // Squared distances avoid a square root. A limit of 32 compares against 1024.
        if (cam.getPosition().distanceToSqr(at) > far * far) return;
        if (!Sight.visible(be.getBlockPos().asLong(), at, be.getBlockPos())) return;

        boolean bare = state.getValue(CorpseBlock.STAGE).bare();
        int colour = be.wealthy() ? 0xFFD35A : bare ? 0xC8C8C8 : 0xFFFFFF;
        Component text = Component.literal("\u2020 ")
                .withStyle(style -> style.withColor(be.wealthy() ? 0xC89A2A : 0x9A9A9A))
                .append(Component.literal(be.name())
                        .withStyle(style -> style.withColor(colour)));

        pose.pushPose();
        pose.translate(mid.x, offsetY, mid.z);
        pose.mulPose(this.entities.cameraOrientation());
        // Negative Y turns the downward-growing font coordinates upright. 0.025 is the size per
        // font pixel.
        pose.scale(0.025F, -0.025F, 0.025F);
        Matrix4f matrix = pose.last().pose();
        // The background band's alpha in the top byte. The default 0.25 gives (int) 63.75 = 63, so
        // 0x3F000000.
        int band = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25F) * 255.0F) << 24;
        float textX = -font.width(text) / 2.0F;
        // the faint see-through copy, then the normal text
        font.drawInBatch(text, textX, 0.0F, 0x20FFFFFF, false, matrix, buf,
                Font.DisplayMode.SEE_THROUGH, band, light);
        font.drawInBatch(text, textX, 0.0F, 0xFFFFFFFF, false, matrix, buf,
                Font.DisplayMode.NORMAL, 0, light);
        pose.popPose();
    }

    /** Draws the skin, the race parts, tissue and hair for a tattered corpse, then the cause marks. */
    static void figure(HumanoidModel<Skeleton> model, PoseStack pose, MultiBufferSource buf,
                       int light, Person who, CorpseStage stage, CauseOfDeath cause) {
        // Only fresh race parts shine.
        figure(model, pose, buf, light, who, stage, cause, stage == CorpseStage.FRESH ? 0.3F : 0.0F);
    }

    /** As above, with an explicit shine for the race parts. */
    static void figure(HumanoidModel<Skeleton> model, PoseStack pose, MultiBufferSource buf,
                       int light, Person who, CorpseStage stage, CauseOfDeath cause, float sheen) {
        Race race = who.race();
        ResourceLocation skin = skin(who, stage);
        int tint = tint(stage, cause);
        model.renderToBuffer(pose, buf.getBuffer(RenderType.entityCutoutNoCull(skin)),
                light, OverlayTexture.NO_OVERLAY, tint);
        // Bare race parts are drawn untinted.
        RaceParts.render(model, pose, buf, light, OverlayTexture.NO_OVERLAY,
                race, stage.bare(), stage.bare() ? -1 : tint, false, 0.0F, 0.0F, sheen);
        // Tissue and hair only on a tattered corpse whose cause does not char.
        if (stage == CorpseStage.TATTERED && !cause.chars()) {
            model.renderToBuffer(pose, buf.getBuffer(RenderType.entityTranslucent(TISSUE)),
                    light, OverlayTexture.NO_OVERLAY, tint);
            model.renderToBuffer(pose, buf.getBuffer(
                            RenderType.entityTranslucent(HAIR[race.ordinal()][who.variant()])),
                    light, OverlayTexture.NO_OVERLAY, tint);
        }
        // The cause marks fade with each later stage.
        if (!stage.bare()) {
            // Alpha 255, 216 (0xD8) and 152 for fresh, bloated and later stages. It is combined
            // with the tint's colour bits.
            int alpha = switch (stage) { case FRESH -> 255; case BLOATED -> 216; default -> 152; };
            model.renderToBuffer(pose, buf.getBuffer(RenderType.entityTranslucent(
                            CAUSE[cause.ordinal()][race.slim() ? 1 : 0])),
                    light, OverlayTexture.NO_OVERLAY, (alpha << 24) | (tint & 0xFFFFFF));
        }
    }

    /** The skin a corpse wears: the skeleton's once bare, else its own for the stage. */
    static ResourceLocation skin(Person who, CorpseStage stage) {
        return stage.bare() ? SKELETON : FLESH[who.race().ordinal()][who.variant()][stage.ordinal()];
    }

    /** Bare bones are charred, frozen or untinted; flesh takes the cause's tint. */
    static int tint(CorpseStage stage, CauseOfDeath cause) {
        // -1 is opaque white and leaves the texture as is.
        return stage.bare()
                ? (cause.chars() ? CHARRED : cause == CauseOfDeath.FROZEN ? ICED : -1)
                : FastColor.ARGB32.opaque(cause.tint());
    }

    /** Scales the figure by its race's build about the given height. */
    static void race(PoseStack pose, Race race, float about) {
        // No scaling at all for a race of build 1, 1, 1.
        if (race.width() == 1.0F && race.height() == 1.0F && race.depth() == 1.0F) return;
        // Scale about height `about`: a point at y maps to about + scale * (y - about). With about
        // 0.30 and height 0.9, a point at 1.30 moves to 1.20, and the point at 0.30 stays put.
        pose.translate(0.0f, about, 0.0f);
        pose.scale(race.width(), race.height(), race.depth());
        pose.translate(0.0f, -about, 0.0f);
    }

    /**
     * A beheaded corpse's head, lying on its side apart from the body, with its
     * helmet. A hung corpse's head lies on the ground below, and is skipped when
     * no ground is found.
     */
    private void severed(CorpseBlockEntity be, HumanoidModel<Skeleton> model, ResourceLocation skin, PoseStack pose,
            MultiBufferSource buf, int light, CorpseStage stage, CauseOfDeath cause,
            Race race, CorpsePose corpsePose, boolean wall, boolean hung) {
        float bx;
        float by;
        float bz;
        if (wall) {
            bx = 0.30F; by = -0.98F; bz = -0.25F;
        } else if (hung) {
            float ground = groundBelow(be.getLevel(), be.getBlockPos());
            // A hanged head with no ground below has nowhere to lie and is not drawn.
            if (Float.isNaN(ground)) return;
            bx = 0.35F; by = ground + 0.005F; bz = 0.20F;
        } else {
            bx = 0.62F; by = 0.005F; bz = 0.05F;
        }
        pose.pushPose();
        // Lifted by 0.25 times the race width, so the head, turned nearly onto its side, rests on
        // the ground rather than sinking into it.
        pose.translate(bx, by + 0.25F * race.width(), bz);
        pose.mulPose(Axis.YP.rotationDegrees(70.0F + be.skew() * 3.0F));
        pose.mulPose(Axis.ZP.rotationDegrees(86.0F));
        pose.scale(-1.0F, -1.0F, 1.0F);
        pose.scale(race.width(), race.height(), race.depth());
        pose.translate(0.0F, 0.25F, 0.0F);
        // Draw the head unrotated, then give back its posed angles.
        ModelPart head = model.head;
        float xRot = head.xRot;
        float yRot = head.yRot;
        float zRot = head.zRot;
        head.zRot = 0.0F;
        head.yRot = 0.0F;
        head.xRot = 0.0F;
        // The hat follows the now-unrotated head.
        model.hat.copyFrom(head);
        // Like tint(), except bare frozen bones stay untinted here.
        int tint = stage.bare() ? (cause.chars() ? CHARRED : -1) : FastColor.ARGB32.opaque(cause.tint());
        head.render(pose, buf.getBuffer(RenderType.entityCutoutNoCull(skin)), light, OverlayTexture.NO_OVERLAY, tint);
        model.hat.render(pose, buf.getBuffer(RenderType.entityCutoutNoCull(skin)), light, OverlayTexture.NO_OVERLAY,
                tint);
        if (!stage.bare()) {
            head.render(pose, buf.getBuffer(RenderType.entityTranslucent(CAUSE[cause.ordinal()][race.slim() ? 1 : 0])),
                    light, OverlayTexture.NO_OVERLAY, tint);
        }
        ItemStack helmet = be.gear(2);
        if (helmet.getItem() instanceof ArmorItem armour && armour.getEquipmentSlot() == EquipmentSlot.HEAD) {
            // The armour model is shared, and armour() may have hidden these parts, so they are
            // shown again.
            outerArmour.head.copyFrom(head);
            outerArmour.hat.copyFrom(head);
            outerArmour.head.visible = true;
            outerArmour.hat.visible = true;
            for (ArmorMaterial.Layer layer : armour.getMaterial().value().layers()) {
                int layerTint = layer.dyeable()
                        ? FastColor.ARGB32.opaque(DyedItemColor.getOrDefault(helmet, LEATHER)) : -1;
                VertexConsumer vc = buf.getBuffer(RenderType.armorCutoutNoCull(layer.texture(false)));
                outerArmour.head.render(pose, vc, light, OverlayTexture.NO_OVERLAY, layerTint);
                outerArmour.hat.render(pose, vc, light, OverlayTexture.NO_OVERLAY, layerTint);
            }
        }
        // Give back the posed angles before the body and armour are drawn. Armour copies its pose
        // from this model.
        head.xRot = xRot;
        head.yRot = yRot;
        head.zRot = zRot;
        pose.popPose();
    }

    /** The rope: four faces of a square strand from the top of the block down to the knot. */
    private void rope(PoseStack pose, MultiBufferSource buf, int light, float knot) {
        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(ROPE));
        PoseStack.Pose last = pose.last();
        float r = 0.055F;
        float top = BEAM;
        float bot = knot;
        float u1 = 1.0F / 8.0F;
        // The texture runs one unit per block of rope. A knot at 0.375 gives v1 = 0.625. u1 is one
        // eighth of the texture's width.
        float v1 = top - bot;
        // The strand sits a little behind the neck.
        float b = ROPE_BACK;
        // Four faces around a square 0.11 wide, centred 0.15 behind the neck.
        strand(vc, last, light, -r, b - r, r, b - r, top, bot, u1, v1);
        strand(vc, last, light, r, b - r, r, b + r, top, bot, u1, v1);
        strand(vc, last, light, r, b + r, -r, b + r, top, bot, u1, v1);
        strand(vc, last, light, -r, b + r, -r, b - r, top, bot, u1, v1);
    }

    private static void strand(VertexConsumer vc, PoseStack.Pose last, int light,
                               float ax, float az, float lx, float lz,
                               float top, float bot, float u1, float v1) {
        put(vc, last, light, 1f, 1f, 1f, 1f, ax, top, az, 0f, 0f);
        put(vc, last, light, 1f, 1f, 1f, 1f, ax, bot, az, 0f, v1);
        put(vc, last, light, 1f, 1f, 1f, 1f, lx, bot, lz, u1, v1);
        put(vc, last, light, 1f, 1f, 1f, 1f, lx, top, lz, u1, 0f);
    }

    /** A blood, frost or bile pool under the body, smaller and fainter for less blood. */
    private void pool(PoseStack pose, MultiBufferSource buf, int light, CorpseStage stage,
                      CauseOfDeath cause, CorpseBlockEntity be, CorpsePose corpsePose) {
        // A blood level of 2 draws no pool. Level 1 draws at half opacity and 0.78 size.
        if (be.blood() == 2 || cause.pool() == CauseOfDeath.Pool.NONE) return;
        float tame = be.blood() == 1 ? 0.5F : 1.0F;
        float scale = be.blood() == 1 ? 0.78F : 1.0F;
        ResourceLocation tex;
        float a; float r; float g; float b;
        switch (cause.pool()) {
            case FROST -> { tex = FROST; a = 0.85F * tame; r = g = b = 1.0F; }
            case BILE -> { tex = BILE;
                // Bile shows 0.25 more than the stage's blood before the cap at 1.
                a = Math.min(1.0F, (0.25F + stage.blood()) * cause.bleed() * tame);
                r = g = b = 1.0F; }
            default -> {
                a = stage.blood() * cause.bleed() * tame;
                // thinner blood is drawn paler
                float dread = Math.min(1.0F, a * 1.4F);
                r = 0.72F + 0.28F * dread; g = 0.5F + 0.5F * dread; b = 0.46F + 0.5F * dread;
                // The person's variant picks one of the three blood shapes.
                tex = BLOOD[be.person().variant() % BLOOD.length];
            }
        }
        // Skip pools too faint to see.
        if (a <= 0.02F) return;
        a = Math.min(1.0F, a);
        float half = 0.8F * scale;
        // The pool runs from just past the hips to 0.45 short of reach.
        float near = 0.45F * scale, far = corpsePose.reach() - 0.45F * scale;
        VertexConsumer vc = buf.getBuffer(RenderType.entityTranslucent(tex));
        PoseStack.Pose last = pose.last();
        quad(vc, last, light, r, g, b, a, -half, near, half, far);
    }

    /** One flat rectangle just above the surface. */
    private static void quad(VertexConsumer vc, PoseStack.Pose last, int light,
                             float r, float g, float b, float a,
                             float x0, float z0, float x1, float z1) {
        // Just above the floor, so the pool does not flicker into it.
        float y = 0.011F;
        put(vc, last, light, r, g, b, a, x0, y, z0, 0, 0);
        put(vc, last, light, r, g, b, a, x0, y, z1, 0, 1);
        put(vc, last, light, r, g, b, a, x1, y, z1, 1, 1);
        put(vc, last, light, r, g, b, a, x1, y, z0, 1, 0);
    }

    private static void put(VertexConsumer vc, PoseStack.Pose last, int light,
                            float r, float g, float b, float a,
                            float x, float y, float z, float u, float v) {
        // Normals point up, so the flat quads are lit as ground.
        vc.addVertex(last, x, y, z).setColor(r, g, b, a).setUv(u, v)
          .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0.0F, 1.0F, 0.0F);
    }

    /** One armour piece over the body, using this renderer's armour models. */
    private void armour(HumanoidModel<Skeleton> body, PoseStack pose, MultiBufferSource buf,
                        int light, ItemStack stack, EquipmentSlot slot) {
        armour(innerArmour, outerArmour, body, pose, buf, light, stack, slot);
    }

    /**
     * Draws the armour in {@code stack} if it belongs in {@code slot}, posed like
     * {@code body}. Leggings use the inner model, everything else the outer one.
     */
    static void armour(HumanoidModel<Skeleton> innerArmour, HumanoidModel<Skeleton> outerArmour,
                       HumanoidModel<Skeleton> body, PoseStack pose, MultiBufferSource buf,
                       int light, ItemStack stack, EquipmentSlot slot) {
        if (!(stack.getItem() instanceof ArmorItem armour) || armour.getEquipmentSlot() != slot) return;
        // Leggings use the inner model and the inner layer texture, as vanilla armour does.
        boolean thin = slot == EquipmentSlot.LEGS;
        HumanoidModel<Skeleton> layered = thin ? innerArmour : outerArmour;
        body.copyPropertiesTo(layered);
        // Hide everything, then show only the parts this slot covers.
        layered.setAllVisible(false);
        switch (slot) {
            case HEAD -> { layered.head.visible = true; layered.hat.visible = true; }
            case CHEST -> { layered.body.visible = true; layered.rightArm.visible = true; layered.leftArm.visible = true; }
            case LEGS -> { layered.body.visible = true; layered.rightLeg.visible = true; layered.leftLeg.visible = true; }
            case FEET -> { layered.rightLeg.visible = true; layered.leftLeg.visible = true; }
            // Hand and other slots draw nothing.
            default -> { return; }
        }
        for (ArmorMaterial.Layer layer : armour.getMaterial().value().layers()) {
            // 0xFFFFFFFF leaves undyed layers untinted.
            int tint = layer.dyeable() ? FastColor.ARGB32.opaque(DyedItemColor.getOrDefault(stack, LEATHER)) : 0xFFFFFFFF;
            layered.renderToBuffer(pose, buf.getBuffer(RenderType.armorCutoutNoCull(layer.texture(thin))),
                    light, OverlayTexture.NO_OVERLAY, tint);
        }
    }

    /**
     * A hand item lying beside the body on its own side; for a wall or ceiling
     * corpse, below it instead.
     */
    private void dropped(CorpseBlockEntity be, PoseStack pose, MultiBufferSource buf,
                         int light, ItemStack stack, HumanoidArm arm, CorpsePose corpsePose, boolean mounted) {
        if (stack.isEmpty()) return;
        float side = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
        pose.pushPose();
        if (mounted) pose.translate(side * 0.42F, -0.98F, -0.32F);
        else pose.translate(side * 0.66F, 0.015F, corpsePose.reach() * (arm == HumanoidArm.LEFT ? 0.66F : 0.38F));
        // The left item is turned half a turn, so the two mirror each other.
        pose.mulPose(Axis.YP.rotationDegrees(45.0F + (arm == HumanoidArm.LEFT ? 180.0F : 0.0F) + side * 16.0F + be.skew() * 0.5F));
        pose.mulPose(Axis.XP.rotationDegrees(90.0F));
        pose.scale(0.86F, 0.86F, 0.86F);
        this.items.renderStatic(stack, ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, pose, buf, be.getLevel(), 0);
        pose.popPose();
    }

    /**
     * An item stuck into the body: into the torso at one of {@link #PINS}, or
     * for a crucified corpse through the right arm, left arm and right leg.
     */
    private void pin(CorpseBlockEntity be, HumanoidModel<Skeleton> body, PoseStack pose,
                     MultiBufferSource buf, int light, ItemStack stack, int index) {
        if (stack.isEmpty()) return;
        pose.pushPose();
        if (crucified(be)) {
            // Index 0, 1, 2 pins the right arm, left arm and right leg. Those slots need no
            // wrapping.
            ModelPart limb = index == 0 ? body.rightArm : index == 1 ? body.leftArm : body.rightLeg;
            limb.translateAndRotate(pose);
            float along = index == 0 ? -1.0F : index == 1 ? 1.0F : 2.0F;
            float athwart = index == 2 ? 10.0F : 9.0F;
            // Offsets are model pixels, 16 to a block.
            pose.translate(along / 16.0F, athwart / 16.0F, 0.0F);
            pose.mulPose(Axis.YP.rotationDegrees(90.0F));
            pose.mulPose(Axis.ZP.rotationDegrees(index == 2 ? -20.0F : 8.0F));
            pose.scale(0.7F, 0.7F, 0.7F);
            this.items.renderStatic(stack, ItemDisplayContext.FIXED, light,
                    OverlayTexture.NO_OVERLAY, pose, buf, be.getLevel(), 0);
            pose.popPose();
            return;
        }
        // Index wraps into the three torso spots.
        float[] at = PINS[index % PINS.length];
        body.body.translateAndRotate(pose);
        pose.translate(at[0] / 16.0F, at[1] / 16.0F, at[2] / 16.0F);
        pose.mulPose(Axis.YP.rotationDegrees(90.0F));
        // Tilts of 18°, 4° and -10° for indexes 0, 1 and 2.
        pose.mulPose(Axis.ZP.rotationDegrees(18.0F - index * 14.0F));
        pose.scale(0.85F, 0.85F, 0.85F);
        this.items.renderStatic(stack, ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, pose, buf, be.getLevel(), 0);
        pose.popPose();
    }

    /** A named pose whose id starts with "crucified"; a custom pose never counts. */
    private static boolean crucified(CorpseBlockEntity be) {
        ResourceLocation id = be.poseId();
        // A custom pose never counts, even when a named pose id is still set.
        return be.customPose() == null && id != null && id.getPath().startsWith("crucified");
    }

    /** Hand every part the resolved angle, and the body and limbs their swell and build scale. */
    static void set(HumanoidModel<Skeleton> model, CorpsePose corpsePose, CorpseStage stage, CauseOfDeath cause) {
        limb(model.head, corpsePose.head());
        // The torso is never posed; it only takes scale.
        model.body.zRot = 0.0f;
        model.body.yRot = 0.0f;
        model.body.xRot = 0.0f;
        limb(model.rightArm, corpsePose.rightArm());
        limb(model.leftArm, corpsePose.leftArm());
        limb(model.rightLeg, corpsePose.rightLeg());
        limb(model.leftLeg, corpsePose.leftLeg());
        float swell = stage.swell();
        float flat = cause.thin();
        float spread = cause.flat();
        // Limbs swell less than the torso.
        float brace = 1.0f + (swell - 1.0f) * 0.45f;
        scale(model.body, swell * flat, 1.0f, swell * flat * spread);
        // A crushed head is flattened front to back to 0.88.
        scale(model.head, 1.0f, 1.0f, cause == CauseOfDeath.CRUSHED ? 0.88f : 1.0f);
        for (ModelPart limb : new ModelPart[]{model.rightArm, model.leftArm, model.rightLeg, model.leftLeg})
            scale(limb, brace * flat, 1.0f, brace * flat * (spread < 1.0F ? 0.85f : 1.0f));
        // The hat must follow the head after its scale is set.
        model.hat.copyFrom(model.head);
    }

    private static void scale(ModelPart part, float x, float y, float z) {
        part.xScale = x;
        part.yScale = y;
        part.zScale = z;
    }

    private static void limb(ModelPart part, CorpsePose.Limb angles) {
        part.xRot = rad(angles.pitch());
        part.yRot = rad(angles.yaw());
        part.zRot = rad(angles.roll());
    }

    private static float rad(float deg) {
        return deg * Mth.DEG_TO_RAD;
    }

    static float yawOf(Direction d) {
        return switch (d) {
            case EAST -> 90.0F;
            case NORTH -> 180.0F;
            case WEST -> 270.0F;
            // South and any vertical facing give no yaw.
            default -> 0.0F;
        };
    }

    @Override
    public boolean shouldRenderOffScreen(CorpseBlockEntity be) {
        // Drawn only while its bounding box is in view.
        return false;
    }

    @Override
    public AABB getRenderBoundingBox(CorpseBlockEntity be) {
        var p = be.getBlockPos();
        // Spans 2.5 blocks out on each side and 3 blocks down. That covers a hanged corpse's head,
        // which may lie up to three blocks below.
        return new AABB(p.getX() - 2.5, p.getY() - 3, p.getZ() - 2.5,
                p.getX() + 3.5, p.getY() + 2.5, p.getZ() + 3.5);
    }

    @Override
    public int getViewDistance() {
        // Not drawn beyond 64 blocks.
        return 64;
    }
}

/*
 * Draws a tumbling corpse entity. It interpolates the entity's simulated part positions, derives a
 * body frame and limb angles through Ragdoll, and builds a CorpsePose from them. CorpseRenderer
 * then draws the figure, followed by an optional glow layer and the body's armour. Person and gear
 * come from a CorpseBlockEntity built once per entity from its body tag. Ashen and voidborn bodies
 * get a timed glow, and voidborn limbs vanish or jump during the first 44 ticks, driven by a hash
 * that repeats for the same entity, tick pair and salt. All models are shared across bodies, so
 * render puts their visibility and part offsets back before returning.
 */
package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.FallingBody;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.Ragdoll;
import dev.jonas.remains.RemainsBlocks;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Skeleton;

import org.joml.Matrix4f;

public class FallingBodyRenderer extends EntityRenderer<FallingBody> {

    private final HumanoidModel<Skeleton>[] flesh = new HumanoidModel[Race.values().length];
    private final HumanoidModel<Skeleton>[] bone = new HumanoidModel[Race.values().length];
    /**
     * Skeleton armour models, handed to CorpseRenderer.armour for the worn gear.
     */
    private final HumanoidModel<Skeleton> inner, outer;

    /**
     * Weak keys let an entry go once its entity is no longer held elsewhere.
     */
    private final Map<FallingBody, CorpseBlockEntity> data = new WeakHashMap<>();

    public FallingBodyRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        for (Race r : Race.values()) {
            flesh[r.ordinal()] = new HumanoidModel<>(ctx.bakeLayer(CorpseModels.flesh(r)));
            bone[r.ordinal()] = new HumanoidModel<>(ctx.bakeLayer(CorpseModels.bone(r)));
            flesh[r.ordinal()].young = false;
            bone[r.ordinal()].young = false;
        }
        inner = new HumanoidModel<>(ctx.bakeLayer(ModelLayers.SKELETON_INNER_ARMOR));
        outer = new HumanoidModel<>(ctx.bakeLayer(ModelLayers.SKELETON_OUTER_ARMOR));
        inner.young = outer.young = false;
    }

    /**
     * The first call for an entity builds a block entity at BlockPos.ZERO and loads the body tag
     * into it; if the level is null at that moment, the empty block entity is what stays cached
     * for that entity.
     */
    private CorpseBlockEntity of(FallingBody e) {
        return data.computeIfAbsent(e, b -> {
            CorpseBlockEntity be = new CorpseBlockEntity(BlockPos.ZERO,
                    RemainsBlocks.CORPSE.get().defaultBlockState());
            if (b.level() != null) be.loadCustomOnly(b.body(), b.level().registryAccess());
            return be;
        });
    }

    @Override
    public void render(FallingBody e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // read both part arrays once so the whole frame works from the same pair
        float[] now = e.parts;
        float[] before = e.partsO;
        // No parts yet means nothing is drawn; without a previous array the current one is used,
        // so the lerp just yields the current positions.
        if (now == null) return;
        if (before == null) before = now;
        CorpseBlockEntity be = of(e);
        Person who = be.person();
        CorpseStage stage = e.stage();
        HumanoidModel<Skeleton> model = stage.bare() ? bone[who.race().ordinal()] : flesh[who.race().ordinal()];

        // Interpolated entity position, subtracted below so part positions are relative to where
        // the entity is drawn.
        double bx = Mth.lerp(pt, e.xo, e.getX());
        double by = Mth.lerp(pt, e.yo, e.getY());
        double bz = Mth.lerp(pt, e.zo, e.getZ());

        // interpolated part positions relative to the interpolated entity position
        double[][] p = new double[Ragdoll.SHOWN.length][3];
        // Parts are packed three floats each; with anchor x 10, a lerped part x of 0.5 and bx
        // 10.2, the relative x is 0.3.
        for (int k = 0; k < p.length; k++) {
            p[k][0] = e.partsAnchor.x + Mth.lerp(pt, before[k * 3], now[k * 3]) - bx;
            p[k][1] = e.partsAnchor.y + Mth.lerp(pt, before[k * 3 + 1], now[k * 3 + 1]) - by;
            p[k][2] = e.partsAnchor.z + Mth.lerp(pt, before[k * 3 + 2], now[k * 3 + 2]) - bz;
        }
        // Entry 0 is treated as the torso below; the frame's three rows become the figure's
        // rotation.
        double[][] f = Ragdoll.frame(p, false);
        float[][] limbs = Ragdoll.limbs(p, f);
        CorpsePose shape = new CorpsePose(Mount.FLOOR, 0, 0, 0,
                new CorpsePose.Limb(limbs[0][0], e.turn(), limbs[0][1]),
                new CorpsePose.Limb(limbs[1][0], 0, limbs[1][1]),
                new CorpsePose.Limb(limbs[2][0], 0, limbs[2][1]),
                new CorpsePose.Limb(limbs[3][0], 0, limbs[3][1]),
                new CorpsePose.Limb(limbs[4][0], 0, limbs[4][1]));
        CorpseRenderer.set(model, shape, stage, e.cause());

        float shine = shine(e, pt);
        // glitch runs after set, so its hidden parts and shifted offsets land on top of the pose;
        // it returns false for any body that is not voidborn or is 44 ticks or older.
        boolean glitching = glitch(e, model);

        pose.pushPose();

        // the figure goes where its torso went
        pose.translate(p[0][0], p[0][1], p[0][2]);

        // and takes the orientation of the ragdoll's frame
        pose.mulPose(new Matrix4f(
                (float) f[0][0], (float) f[0][1], (float) f[0][2], 0,
                (float) f[1][0], (float) f[1][1], (float) f[1][2], 0,
                (float) f[2][0], (float) f[2][1], (float) f[2][2], 0,
                0, 0, 0, 1));

        CorpseRenderer.race(pose, who.race(), 0);
        // About 12% of two-tick windows jolt the figure by up to ±0.25 in x and z and ±0.15 in y.
        if (glitching && jump(e, 99) < 0.12f) {
            // occasionally jolt the whole figure
            pose.translate((jump(e, 5) - 0.5f) * 0.5f, (jump(e, 6) - 0.5f) * 0.3f, (jump(e, 7) - 0.5f) * 0.5f);
        }
        boolean headless = e.cause() == CauseOfDeath.BEHEADED;
        // The head stays hidden if glitch hid it or the body is beheaded, and the hat follows the
        // head.
        model.head.visible = model.hat.visible = model.head.visible && !headless;
        CorpseRenderer.figure(model, pose, buf, light, who, stage, e.cause(), shine);

        // full-bright glow layer for races that have one
        ResourceLocation lit = GLOW[who.race().ordinal()] == null ? null
                : GLOW[who.race().ordinal()][who.variant() % GLOW[who.race().ordinal()].length];
        if (lit != null && shine > 0.02f) {
            // Shine is clamped to 1 before scaling: 1.6 gives 255 and a white tint, and 0.5 gives
            // 127, or 0xff7f7f7f; 0xf000f0 is full-bright light.
            int c = (int) (255 * Math.min(1f, shine));
            model.renderToBuffer(pose, buf.getBuffer(RenderType.eyes(lit)), 0xf000f0, OverlayTexture.NO_OVERLAY,
                    0xff000000 | c << 16 | c << 8 | c);
        }

        // armour rides along
        CorpseRenderer.armour(inner, outer, model, pose, buf, light, be.gear(5), EquipmentSlot.FEET);
        CorpseRenderer.armour(inner, outer, model, pose, buf, light, be.gear(4), EquipmentSlot.LEGS);
        CorpseRenderer.armour(inner, outer, model, pose, buf, light, be.gear(3), EquipmentSlot.CHEST);
        if (!headless) {
            CorpseRenderer.armour(inner, outer, model, pose, buf, light, be.gear(2), EquipmentSlot.HEAD);
        }

        // the models are shared, so restore visibility and part offsets for the next render
        ModelPart head = model.head, body = model.body;
        ModelPart rightArm = model.rightArm, leftArm = model.leftArm;
        ModelPart rightLeg = model.rightLeg, leftLeg = model.leftLeg;
        model.hat.visible = true;
        head.visible = true;
        body.visible = true;
        rightArm.visible = leftArm.visible = true;
        rightLeg.visible = leftLeg.visible = true;
        // glitch adds to offsets with +=, so without this reset the jumps would pile up frame
        // after frame on the shared model.
        for (ModelPart part : new ModelPart[] { head, body, rightArm, leftArm, rightLeg, leftLeg }) {
            PartPose home = part.getInitialPose();
            part.x = home.x;
            part.y = home.y;
            part.z = home.z;
        }
        pose.popPose();

        super.render(e, yaw, pt, pose, buf, light);
    }

    /** where each race's glow texture lives, per variant */
    private static final ResourceLocation[][] GLOW = new ResourceLocation[Race.values().length][];

    static {
        // only these two races have glow textures
        for (Race r : new Race[] { Race.ASHEN, Race.VOIDBORN }) {
            // One glow texture per variant, named by variant index.
            GLOW[r.ordinal()] = new ResourceLocation[r.variants()];
            for (int v = 0; v < r.variants(); v++) {
                GLOW[r.ordinal()][v] = ResourceLocation.fromNamespaceAndPath("remains",
                        "textures/entity/corpse/" + r.getSerializedName() + "/" + v + "_glow.png");
            }
        }
    }

    /**
     * Brightness of the glow layer over the body's lifetime, per race.
     */
    private static float shine(FallingBody e, float pt) {
        // Ashen sits at 1.6 for six ticks, then falls from 1.2 to 0 at tick 66, e.g. 0.6 at t =
        // 36. Voidborn flickers between 0.2 and 1 until tick 44, then falls from 1 to 0 by tick
        // 64, e.g. 0.5 at t = 54.
        float t = e.tickCount + pt;
        return switch (e.race()) {
            case ASHEN -> t < 6 ? 1.6f : Math.max(0, 1.2f * (1 - (t - 6) / 60f)); // flares up, then fades over 60 ticks
            case VOIDBORN -> {
                if (t < 44) {
                    // random flicker while glitching
                    yield jump(e, 11) < 0.3f ? 0.2f : 1f;
                }
                yield Math.max(0, 1 - (t - 44) / 20f); // the flash goes out
            }
            default -> 0;
        };
    }

    /** For the first 44 ticks of a voidborn body, limbs randomly vanish or jump about,
     * more often as time goes on. Returns whether the glitch is active. */
    private static boolean glitch(FallingBody e, HumanoidModel<Skeleton> m) {
        // only the first moments, and only the void
        if (e.race() != Race.VOIDBORN || e.tickCount >= 44) return false;

        ModelPart[] parts = { m.head, m.body, m.rightArm, m.leftArm, m.rightLeg, m.leftLeg };
        // fade goes 0 to 1 over the glitch; at tick 22 (fade 0.5), a roll under 0.22 hides a part,
        // and 0.22 to 0.4 shifts it by up to ±3.5 units in x and z and ±2.5 in y.
        float fade = e.tickCount / 44f;
        for (int k = 0; k < parts.length; k++) {
            float r = jump(e, k);
            if (r < 0.12f + 0.2f * fade) parts[k].visible = false;
            else if (r < 0.3f + 0.2f * fade) {
                parts[k].x += (jump(e, k + 20) - 0.5f) * 7;
                parts[k].y += (jump(e, k + 30) - 0.5f) * 5;
                parts[k].z += (jump(e, k + 40) - 0.5f) * 7;
            }
        }
        // the hat follows the head
        m.hat.visible = m.head.visible;
        return true;
    }

    /**
     * Deterministic pseudo-random value in [0, 1) per entity, salt and pair of ticks, so the
     * flicker holds steady for two ticks.
     */
    private static float jump(FallingBody e, int salt) {
        // Halving tickCount makes ticks 10 and 11 give the same value, and different salts give
        // unrelated draws for the same moment; the low 24 bits over 2^24 land in [0, 1).
        long h = e.getId() * -7046029254386353131L ^ (e.tickCount / 2) * -4417276706812531889L
                ^ salt * 1609587929392839161L;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        return (h & 0xFFFFFF) / 16777216f;
    }

    @Override
    public ResourceLocation getTextureLocation(FallingBody e) {
        return ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png");
    }
}

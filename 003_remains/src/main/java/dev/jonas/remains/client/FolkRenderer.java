/*
 * Draws living folk by swapping in the model baked for the folk's race on each frame, setting arm
 * poses from the held items, letting the base renderer draw the body and its layers, and then
 * drawing a speech bubble on top. Textures are chosen by race and person variant from tables that
 * the static block builds once. The parts and glow layers add the race's detail parts and emissive
 * skin. The static squeeze factor is shared by every folk renderer: it narrows width and depth
 * and, while below 1, hides name tags and speech.
 */
package dev.jonas.remains.client;

import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.living.Folk;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/** Renders the living folk with their race's model, textures, detail parts and glow. */
public class FolkRenderer extends MobRenderer<Folk, HumanoidModel<Folk>> {

    /**
     * Holds one model per race, indexed by ordinal and filled in the constructor; render() assigns
     * the matching one to the inherited model field before drawing.
     */
    private final HumanoidModel<Folk>[] builds = new HumanoidModel[Race.values().length];

    /**
     * Skin textures indexed by race ordinal, then variant, with one file per variant whose path is
     * built from the race's serialized name and the variant number.
     */
    private static final net.minecraft.resources.ResourceLocation[][] ALIVE = new net.minecraft.resources.ResourceLocation[Race.values().length][];
    /**
     * Emissive textures are filled only for ASHEN and VOIDBORN; every other race's row stays null,
     * which the Glow layer reads as no glow.
     */
    private static final net.minecraft.resources.ResourceLocation[][] GLOW = new net.minecraft.resources.ResourceLocation[Race.values().length][];

    static {
        for (Race r : Race.values()) {
            ALIVE[r.ordinal()] = new net.minecraft.resources.ResourceLocation[r.variants()];
            for (int v = 0; v < r.variants(); v++)
                ALIVE[r.ordinal()][v] = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "remains", "textures/entity/corpse/" + r.getSerializedName() + "/" + v + "_alive.png");
        }
        for (Race r : new Race[]{Race.ASHEN, Race.VOIDBORN}) {
            GLOW[r.ordinal()] = new net.minecraft.resources.ResourceLocation[r.variants()];
            for (int v = 0; v < r.variants(); v++)
                GLOW[r.ordinal()][v] = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "remains", "textures/entity/corpse/" + r.getSerializedName() + "/" + v + "_glow.png");
        }
    }

    public FolkRenderer(EntityRendererProvider.Context ctx) {
        // The model given to the base renderer is replaced by the race's build at the start of
        // every render; 0.5 is the base shadow radius, which render() rescales per race.
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(CorpseModels.flesh(Race.HUMAN))), 0.5F);
        for (Race r : Race.values()) this.builds[r.ordinal()] = new FolkModel(ctx.bakeLayer(CorpseModels.flesh(r)));

        addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), ctx.getModelManager()));
        addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
        addLayer(new CustomHeadLayer<>(this, ctx.getModelSet(), ctx.getItemInHandRenderer()));
        // Layers draw in the order added, so the detail parts go over armor and held items, and
        // the glow pass comes last.
        addLayer(new Parts(this));
        addLayer(new Glow(this));
    }

    /** The race's detail parts, drawn over the body and animated while alive. */
    private static final class Parts extends RenderLayer<Folk, HumanoidModel<Folk>> {
        Parts(FolkRenderer parent) {
            super(parent);
        }

        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.renderer.MultiBufferSource buf,
                           int light, Folk folk, float ls, float lsa, float pt, float age, float head, float pitch) {
            if (folk.isInvisible()) return;
            // Ashen glow pulses, each on its own phase
            float breathe = folk.race() == Race.ASHEN
                    ? 0.78F + 0.22F * Mth.sin(age * 0.09F + folk.getId()) : 1.0F;
            // The pulse factor swings between 0.56 and 1.0 for the ashen and stays at 1.0 for
            // other races. The age is offset by seven ticks per entity id so folk of one race do
            // not sway together. The limb swing amount is clamped to 0..1 as the stride, false
            // picks the flesh set, and -1 gives an untinted white colour.
            RaceParts.render(getParentModel(), pose, buf, light,
                    LivingEntityRenderer.getOverlayCoords(folk, 0.0F), folk.race(), false, -1,
                    true, age + folk.getId() * 7.0F, Mth.clamp(lsa, 0.0F, 1.0F), breathe);
        }
    }

    /** Emissive texture for the ashen and the voidborn, lit even in the dark. */
    private static final class Glow extends RenderLayer<Folk, HumanoidModel<Folk>> {
        Glow(FolkRenderer parent) {
            super(parent);
        }

        @Override
        public void render(com.mojang.blaze3d.vertex.PoseStack pose, net.minecraft.client.renderer.MultiBufferSource buf,
                           int light, Folk folk, float ls, float lsa, float pt, float age, float head, float pitch) {
            // Races without glow textures have a null row and draw nothing here.
            var set = GLOW[folk.race().ordinal()];
            if (set == null || folk.isInvisible()) return;
            // Ashen veins pulse, each on its own phase; others hold steady
            float k = folk.race() == Race.ASHEN
                    ? 0.78F + 0.22F * Mth.sin(age * 0.09F + folk.getId()) : 1.0F;
            // k spans 0.56 to 1.0, so c runs from 142 to 255; the grey tint dims the glow, while
            // the full-bright light ignores the world's light level.
            int c = (int) (255 * k);
            getParentModel().renderToBuffer(pose, buf.getBuffer(RenderType.eyes(set[folk.person().variant()])),
                    LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    0xFF000000 | c << 16 | c << 8 | c);
        }
    }

    @Override
    public void render(Folk folk, float yaw, float pt, com.mojang.blaze3d.vertex.PoseStack pose,
                       net.minecraft.client.renderer.MultiBufferSource buf, int light) {
        // This must happen before super.render, which draws with this.model and hands it to every
        // layer.
        this.model = builds[folk.race().ordinal()];
        // The shadow scales with the race's width, so a width of 1.2 gives a radius of 0.6.
        this.shadowRadius = 0.5F * folk.race().width();
        // Arm poses follow the held items, mirrored for left-handed folk
        HumanoidModel.ArmPose main = arm(folk, folk.getMainHandItem(), true);
        HumanoidModel.ArmPose off = arm(folk, folk.getOffhandItem(), false);
        // For a left-handed folk, the main-hand pose goes on the left arm and the offhand pose on
        // the right.
        boolean right = folk.getMainArm() == HumanoidArm.RIGHT;
        this.model.rightArmPose = right ? main : off;
        this.model.leftArmPose = right ? off : main;
        super.render(folk, yaw, pt, pose, buf, light);
        // The bubble is drawn after super.render, which has popped its own transforms, so the
        // bubble starts from the entity origin.
        bubble(folk, pt, pose, buf);
    }

    /** Draws the folk's current speech line above the head, revealed over time and fading out. */
    private void bubble(Folk folk, float pt, com.mojang.blaze3d.vertex.PoseStack pose,
                        net.minecraft.client.renderer.MultiBufferSource buf) {
        // Nothing is drawn when there is no line, while invisible or squeezed, when the game hides
        // names, or when Talking.inWindow reports this folk.
        if (folk.speech == null || folk.isInvisible() || squeeze < 1.0F || !net.minecraft.client.Minecraft.renderNames()
                || Talking.inWindow(folk)) return;
        // This is the number of ticks since the line started, including the partial tick; outside
        // 0..speechLen, or beyond 20 blocks, the bubble is skipped.
        float age = folk.tickCount - folk.speechAt + pt;
        if (age < 0 || age > folk.speechLen || entityRenderDispatcher.distanceToSqr(folk) > 20 * 20) return;
        String all = folk.speech.getString();
        // Revealed characters grow at 1.6 per tick, with one showing from the start, so 17 show
        // after 10 ticks; rows wrap at 160 font units.
        Talking.Revealed revealed = Talking.revealRows(getFont(), all, (int) (age * 1.6F) + 1, 160);
        java.util.List<String> lines = revealed.lines();
        // Fade stays at 1 until the last 10 ticks, then falls linearly: with speechLen 100 and age
        // 95, fade is 0.5, the text alpha is 127 and the backdrop alpha is 92.
        float fade = Math.min(1, (folk.speechLen - age) / 10.0F);
        int colour = ((int) (255 * fade) << 24) | 0xF4EEE2;
        int shade = ((int) (185 * fade) << 24) | 0x0C0A08;
        if (fade <= 0.05F) return; // nobody squints at nothing
        pose.pushPose();
        // Above the name tag when it is shown; higher for the voidborn
        float over = (shouldShowName(folk) ? 0.8F : 0.55F) + (folk.race() == Race.VOIDBORN ? 0.40F : 0);
        // The bubble is anchored at the top of the bounding box plus over: 0.8 with a name tag,
        // 0.55 without, and 0.4 more for the voidborn.
        pose.translate(0, folk.getBbHeight() + over, 0);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        // The negative y scale turns the text upright, since font y grows downward; 0.028 is the
        // size of one font unit in blocks.
        pose.scale(0.028F, -0.028F, 0.028F);
        var matrix = pose.last().pose();
        // Text starts rows times 10 units above the anchor, so that block of 10-unit lines ends at
        // the anchor.
        float y = -revealed.rows() * 10;
        for (String line : lines) {
            // Centres each line horizontally over the head.
            float x = -getFont().width(line) / 2.0F;
            // faint when the wall is between them
            getFont().drawInBatch(line, x, y, (colour & 0xFF000000) >>> 3 & 0xFF000000 | 0xF4EEE2, false, matrix, buf,
                    net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH, shade, LightTexture.FULL_BRIGHT);
            // The see-through pass above keeps about an eighth of the alpha, because the alpha
            // byte is shifted right three bits (255 becomes 31) and drawn over the shaded
            // backdrop; this pass draws the full-alpha text with normal depth testing.
            getFont().drawInBatch(line, x, y, colour, false, matrix, buf,
                    net.minecraft.client.gui.Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
            y += 10;
        }
        // Balances the pushPose above so later entities start from an unchanged pose.
        pose.popPose();
    }

    /** Picks the arm pose from the held item. */
    private static HumanoidModel.ArmPose arm(Folk folk, net.minecraft.world.item.ItemStack held, boolean main) {
        // An empty hand always gets EMPTY, before any item check.
        if (held.isEmpty()) return HumanoidModel.ArmPose.EMPTY;
        // The bow pose needs the main hand and an item in use; a shield blocks only from the
        // offhand and only while the folk is aggressive; anything else held gets ITEM.
        if (main && folk.isUsingItem() && held.getItem() instanceof net.minecraft.world.item.BowItem)
            return HumanoidModel.ArmPose.BOW_AND_ARROW;
        if (!main && held.getItem() instanceof net.minecraft.world.item.ShieldItem && folk.isAggressive())
            return HumanoidModel.ArmPose.BLOCK;
        return HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public net.minecraft.resources.ResourceLocation getTextureLocation(Folk folk) {
        Person p = folk.person();
        // Indexed by the person's race and variant, so the variant must be below that race's
        // variants() count.
        return ALIVE[p.race().ordinal()][p.variant()];
    }

    /** Sleeping on the ground: the body quarter-turns onto its side. */
    @Override
    protected void setupRotations(Folk folk, com.mojang.blaze3d.vertex.PoseStack pose, float ticks, float yaw, float pt, float scale) {
        // The extra turn comes after the base rotations, so it turns the already-rotated body 90
        // degrees about Y and shifts it 0.15 along its own Z.
        super.setupRotations(folk, pose, ticks, yaw, pt, scale);
        if (folk.isSleeping() && folk.sleepsOnGround()) {
            pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(90));
            pose.translate(0, 0, -0.15F);
        }
    }

    /** Applies the race's build and the unfolding; lowers sitting folk and lets the voidborn hover. */
    @Override
    protected void scale(Folk folk, com.mojang.blaze3d.vertex.PoseStack pose, float pt) {
        Race r = folk.race();
        // The product of squeeze and unfolding scales width and depth only, while height keeps the
        // race's value; squeeze 0.5 with full unfolding halves the width.
        float open = squeeze * folk.unfolding(pt);
        pose.scale(r.width() * open, r.height(), r.depth() * open);
        // Sit is interpolated between the last and current tick values. The base renderer has
        // already flipped the pose here, so positive y moves down, and a full sit lowers the body
        // by 0.62.
        float sit = Mth.lerp(pt, folk.sitO, folk.sit);
        if (sit > 0.01F) pose.translate(0, 0.62F * sit, 0); // hips down to the seat
        // The voidborn float above the ground, bobbing gently
        if (r == Race.VOIDBORN && !folk.isSleeping()) {
            // The hover height runs from 0.11 to 0.21, phased by entity id; the negative translate
            // raises the body because of the flip, and sleeping voidborn rest on the ground.
            float hang = 0.16F + 0.05F * Mth.sin((folk.tickCount + pt) * 0.08F + folk.getId());
            pose.translate(0, -hang, 0);
        }
    }

    /** Named folk show their tag within the configured distance and only when in sight. Hidden while squeezed. */
    @Override
    protected boolean shouldShowName(Folk folk) {
        // Any one of these conditions hides the tag before the distance and sight checks run.
        if (!folk.hasCustomName() || folk.isInvisible() || squeeze < 1.0F
                || !net.minecraft.client.Minecraft.renderNames() || Talking.portrait) return false;
        double reach = dev.jonas.remains.RemainsClientConfig.distance();
        // The configured distance is compared in squares, so a distance of 16 gives a limit of
        // 256.
        if (entityRenderDispatcher.distanceToSqr(folk) >= reach * reach) return false;
        // The last test passes Sight.visible a key derived from the entity id, together with the
        // eye position.
        return dev.jonas.remains.client.Sight.visible(0x5A5A_0000_0000_0000L ^ folk.getId(), folk.getEyePosition(), null);
    }

    /**
     * Shared by all folk renderers: scale() multiplies width and depth by it, and any value below
     * 1 hides name tags and speech bubbles.
     */
    static float squeeze = 1;

}

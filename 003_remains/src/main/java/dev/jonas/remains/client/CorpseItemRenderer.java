/*
 * Draws a corpse item as a small posed figure rather than a flat icon. It reads the person, stage
 * and cause from the stack's components, picks a flesh or bare model for the race, and poses it
 * with the fixed ICON pose through CorpseRenderer.set. It then sets up the pose stack and hands
 * drawing to CorpseRenderer.figure. Models are baked on first use and cached per race, so head
 * visibility is reset after each draw for the next caller.
 */
package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsComponents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;

public class CorpseItemRenderer extends BlockEntityWithoutLevelRenderer {

    // the held icon is always this floor pose
    private static final CorpsePose ICON = new CorpsePose(Mount.FLOOR, 0, 0, 0,
            new CorpsePose.Limb(0, 24, 10), new CorpsePose.Limb(-6, 0, 38),
            new CorpsePose.Limb(4, 0, -22), new CorpsePose.Limb(-4, 0, 9),
            new CorpsePose.Limb(2, 0, -13));

    /**
     * One cached model per race, indexed by ordinal; entries start null and are filled by model(),
     * with the bone set used for bare stages.
     */
    private final HumanoidModel<Skeleton>[] flesh = new HumanoidModel[Race.values().length];
    private final HumanoidModel<Skeleton>[] bone = new HumanoidModel[Race.values().length];

    public CorpseItemRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    /**
     * Bakes the layer the first time a race is asked for and keeps it, so every later call gets
     * the same instance and any state left on it carries over; young is cleared so it is not drawn
     * in child form.
     */
    private HumanoidModel<Skeleton> model(Race race, boolean bare) {
        HumanoidModel<Skeleton>[] set = bare ? bone : flesh;
        HumanoidModel<Skeleton> m = set[race.ordinal()];
        if (m == null) {
            m = new HumanoidModel<>(Minecraft.getInstance().getEntityModels()
                    .bakeLayer(bare ? CorpseModels.bone(race) : CorpseModels.flesh(race)));
            m.young = false;
            set[race.ordinal()] = m;
        }
        return m;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose, MultiBufferSource buf,
            int light, int overlay) {
        // Missing components fall back: no person gives Person.DEFAULT, and no block state gives
        // EMPTY, whose property lookups come back null and are handled just below.
        Person who = stack.getOrDefault(RemainsComponents.PERSON.get(), Person.DEFAULT);
        BlockItemStateProperties props = stack.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY);
        CorpseStage stage = props.get(CorpseBlock.STAGE);
        CauseOfDeath cause = props.get(CorpseBlock.CAUSE);
        // A stack with no stage draws as bones, and one with no cause draws as UNKNOWN.
        if (stage == null) stage = CorpseStage.BONES;
        if (cause == null) cause = CauseOfDeath.UNKNOWN;

        Race race = who.race();
        HumanoidModel<Skeleton> model = model(race, stage.bare());
        CorpseRenderer.set(model, ICON, stage, cause);
        // A beheaded corpse hides head and hat for this draw only; both are switched back on at
        // the end because the model is shared.
        boolean headless = cause == CauseOfDeath.BEHEADED;
        model.head.visible = !headless;
        model.hat.visible = !headless;

        pose.pushPose();
        // tilt about the item's centre; the figure is drawn a little larger in the GUI
        pose.translate(0.5f, 0.5f, 0.5f);
        pose.mulPose(Axis.ZP.rotationDegrees(-42f));
        pose.mulPose(Axis.XP.rotationDegrees(-24f));
        float size = ctx == ItemDisplayContext.GUI ? 0.62f : 0.5f;
        pose.scale(size, size, size);
        // The 180° turn, the (-1, -1, 1) flip and the 1.501 lift match the usual living-entity
        // setup, so model space, whose y axis points down, comes out upright.
        pose.translate(0, -1, 0);
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        pose.scale(-1, -1, 1);
        pose.translate(0, -1.501f, 0);
        CorpseRenderer.race(pose, race, 0.9f);
        CorpseRenderer.figure(model, pose, buf, light, who, stage, cause);
        // Pairs with the pushPose above so the caller's matrix is left unchanged.
        pose.popPose();
        model.head.visible = true;
        model.hat.visible = true;
    }
}

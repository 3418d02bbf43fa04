/*
 * Draws a short-lived echo by re-rendering the folk entity it points at, squeezed by a factor that
 * shrinks to nothing over about seven ticks. The target is looked up by id each frame, and the
 * squeeze reaches the folk renderer through the static FolkRenderer.squeeze, which is set only
 * around the delegated call.
 */
package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.remains.living.Folk;
import dev.jonas.remains.vfx.Echo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class EchoRenderer extends EntityRenderer<Echo> {

    public EchoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void render(Echo e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        Entity who = e.level().getEntity(e.of());
        // only a folk body is drawn; anything else renders nothing
        if (!(who instanceof Folk folk)) return;

        // t runs from 0 to 1 over 7 ticks and wide = (1 - t)²; at 3.5 ticks t = 0.5 and wide =
        // 0.25, and past about 6.3 ticks wide drops under 0.01 and nothing is drawn.
        float t = Math.min(1, (e.tickCount + pt) / 7f);
        float wide = (1 - t) * (1 - t);
        if (wide <= 0.01f) return;
        FolkRenderer.squeeze = wide;
        // Resetting in finally means a failing folk render cannot leave every later folk drawn
        // squeezed.
        try {
            // The folk is drawn with the echo's yaw, not its own.
            Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(folk)
                    .render(folk, e.getYRot(), pt, pose, buf, light);
        } finally {
            FolkRenderer.squeeze = 1;
        }
    }

    /** never culled, so the fade always plays out */
    @Override
    public boolean shouldRender(Echo e, Frustum f, double x, double y, double z) {
        return true;
    }

    @Override
    public ResourceLocation getTextureLocation(Echo e) {
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}

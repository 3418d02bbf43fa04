/*
 * Renders an Echo by finding the entity with id echo.of() in the echo's world. If that entity is a
 * Folk, it is drawn through its own renderer at the echo's yaw while the static
 * FolkRenderer.squeeze is lowered. The squeeze falls from 1 toward 0 over the first seven ticks,
 * and after that nothing is drawn. A missing source, or one that is not a Folk, draws nothing.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.LegacyEntityRenderer;
import dev.jonas.opus.neo.client.legacy.EntityRenderer;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.vfx.Echo;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;

/** An Echo draws its source folk's own model, squeezed away over its first seven ticks. */
public class EchoRenderer extends EntityRenderer<Echo> {
    public EchoRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    @Override
    public void render(Echo echo, float yaw, float pt, class_4587 pose, class_4597 buf, int light) {
        class_1297 src = echo.method_73183().method_8469(echo.of());
        if (src instanceof Folk folk) {
            // dawn runs from 0 to 1 over seven ticks. For example, at 3.5 ticks dawn is 0.5 and
            // grow is 0.25.
            float dawn = Math.min(1f, (echo.field_6012 + pt) / 7f);
            // squeeze eases from full down to nothing
            float grow = (1f - dawn) * (1f - dawn);
            if (grow <= 0.01f) return; // fully collapsed: draw nothing
            FolkRenderer.squeeze = grow;
            // squeeze is shared static state. The finally block puts it back to 1 so other Folk
            // renders are not squeezed, even if this render throws.
            try {
                ((LegacyEntityRenderer) class_310.method_1551().method_1561().method_3953(folk))
                        .render(folk, echo.method_36454(), pt, pose, buf, light);
            } finally {
                FolkRenderer.squeeze = 1f;
            }
            return;
        }
    }

    @Override
    public boolean method_3933(Echo echo, class_4604 frustum, double x, double y, double z) {
        // Echoes are never culled by the frustum check, regardless of their own bounds.
        return true;
    }

    @Override
    public class_2960 getTextureLocation(Echo entity) {
        return class_2960.method_60656("textures/misc/white.png");
    }
}

/*
 * base for legacy-style entity renderers on top of LegacyEntityRenderer; subclasses supply the
 * texture and the drawing, and may veto name tags through shouldShowName.
 */
package dev.jonas.opus.neo.client.legacy;

import dev.jonas.opus.neo.client.LegacyEntityRenderer;

import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;

/*
    legacy-style entity renderer. render draws nothing unless overridden.
*/
public abstract class EntityRenderer<T extends class_1297> extends LegacyEntityRenderer<T> {
    protected EntityRenderer(class_5617.class_5618 ctx) {
        super(ctx);
    }

    public class_2960 getTextureLocation(T entity) {
        return null;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, class_4587 matrices, class_4597 consumers, int light) {
    }

    protected boolean shouldShowName(T entity) {
        return super.method_3921(entity, 0d);
    }

    @Override
    protected boolean method_3921(T entity, double cameraDistance) {
        // both checks must pass, so overriding shouldShowName can only hide names the superclass
        // would show, never add them.
        return shouldShowName(entity) && super.method_3921(entity, cameraDistance);
    }
}

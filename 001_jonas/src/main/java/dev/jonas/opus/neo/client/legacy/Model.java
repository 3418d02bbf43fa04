/*
 * Holds the texture-to-render-type function given at construction, which renderType applies per
 * texture. Subclasses supply the five-argument draw. The four-argument form calls it with color
 * −1, an int with every bit set.
 */
package dev.jonas.opus.neo.client.legacy;

import java.util.function.Function;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

public abstract class Model {
    private final Function<class_2960, class_1921> renderType;

    protected Model(Function<class_2960, class_1921> renderType) {
        this.renderType = renderType;
    }

    public final class_1921 renderType(class_2960 texture) {
        return this.renderType.apply(texture);
    }

    public abstract void renderToBuffer(class_4587 pose, class_4588 buffer, int packedLight, int packedOverlay, int color);

    public final void renderToBuffer(class_4587 pose, class_4588 buffer, int packedLight, int packedOverlay) {
        this.renderToBuffer(pose, buffer, packedLight, packedOverlay, -1);
    }
}

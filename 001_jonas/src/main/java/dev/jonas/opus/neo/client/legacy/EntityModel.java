/*
 * abstract base for legacy entity models: it keeps three shared fields, passes a
 * texture-to-render-type function to Model (class_12249::method_75994 unless a subclass supplies
 * one) and leaves setupAnim and renderToBuffer to subclasses.
 */
package dev.jonas.opus.neo.client.legacy;

import java.util.function.Function;

import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

/*
    Model whose state and rendering are specific to an entity type.
*/
public abstract class EntityModel<T extends class_1297> extends Model {
    public float attackTime;
    public boolean riding;
    public boolean young;

    protected EntityModel() {
        this(class_12249::method_75994);
    }

    protected EntityModel(Function<class_2960, class_1921> renderType) {
        super(renderType);
    }

    public abstract void setupAnim(T entity, float walking, float walkingSpeed, float age, float headYaw,
            float headPitch);

    // no-op by default, subclasses may override
    public void prepareMobModel(T entity, float walking, float walkingSpeed, float tickDelta) {
    }

    @Override
    public abstract void renderToBuffer(class_4587 matrices, class_4588 vertices, int light, int overlay, int color);

    /**
     * only these three fields are copied; HumanoidArmorLayer calls this on its parent model to
     * pass that state to the armour model before drawing.
     */
    public void copyPropertiesTo(EntityModel<T> other) {
        other.attackTime = this.attackTime;
        other.riding = this.riding;
        other.young = this.young;
    }
}

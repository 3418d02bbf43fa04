package dev.jonas.opus.neo.client;

import net.fabricmc.fabric.api.client.rendering.v1.SpecialGuiElementRegistry;
import net.minecraft.class_10017;
import net.minecraft.class_11239;
import net.minecraft.class_11256;
import net.minecraft.class_1309;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_8030;
import net.minecraft.class_897;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Paints arbitrary geometry into screen rectangles, queued as special GUI elements and
 * drawn in the GUI pass.
 */
public final class GuiFigure {

    private GuiFigure() {}

    /** Paints into {@code poseStack} with the given buffers. */
    public interface Painter {
        void paint(class_4587 poseStack, class_4597.class_4598 buffers);
    }

    /**
     * The comp_ methods hand the record components unchanged to the implemented interface. draw()
     * always sets scale to 1.
     */
    public record State(int x0, int y0, int x1, int y1, float scale, Painter painter,
                        @Nullable class_8030 scissorArea, @Nullable class_8030 bounds)
        implements class_11256 {
        public int comp_4122() { return x0; }

        public int comp_4123() { return y0; }

        public int comp_4124() { return x1; }

        public int comp_4125() { return y1; }

        public float comp_4133() { return scale; }

        @Nullable
        public class_8030 comp_4128() { return scissorArea; }

        @Nullable
        public class_8030 comp_4274() { return bounds; }
    }

    static final class Renderer extends class_11239<State> {
        Renderer(class_4597.class_4598 buffers) { super(buffers); }

        @Override
        public Class<State> method_70903() { return State.class; }

        /**
         * Lighting is set before every painter, so no painter depends on what the previous element
         * left behind.
         */
        @Override
        protected void method_70905(State state, class_4587 pose) {
            // Set up GUI lighting before painting.
            class_310.method_1551().field_1773.method_71114().method_71034(class_308.class_11274.field_60028);
            state.painter().paint(pose, field_59933);
        }

        @Override
        protected String method_70906() { return "opus figure"; }
    }

    /** Registers the special GUI element renderer. */
    public static void register() {
        // Each renderer writes into the vertex consumers of the context it was created with.
        SpecialGuiElementRegistry.register(ctx -> new Renderer(ctx.vertexConsumers()));
    }

    /** Queue a painter under the current scissor/bounds, like every GUI draw call. */
    public static void draw(class_332 g, int x0, int y0, int x1, int y1, Painter painter) {
        // The scissor is read when the element is queued, so later scissor changes do not affect
        // this element.
        class_8030 scissor = g.field_44659.method_70863();
        // Bounds are computed from this rectangle together with the scissor captured above.
        g.field_59826.method_70922(new State(x0, y0, x1, y1, 1f, painter, scissor,
            class_11256.method_71535(x0, y0, x1, y1, scissor)));
    }

    /**
     * Draws a living entity into the GUI at full brightness, centred on {@code centerX} above
     * {@code bottomY}. {@code scale} is roughly the GUI size per block of height.
     */
    public static void entity(class_332 g, float centerX, float bottomY, float scale,
                              Vector3f offset, Quaternionf pose,
                              @Nullable Quaternionf cameraOrientation, class_1309 entity) {
        class_897<? super class_1309, ?> renderer = class_310.method_1551().method_1561()
            .method_3953(entity);
        class_10017 state = renderer.method_62425(entity, 1.0f);
        // Overrides the extracted light so world lighting does not reach the figure. The next two
        // lines reset further extracted values.
        state.field_61820 = 15728880;
        state.field_61823.clear();
        state.field_61821 = 0;
        // Worked example: scale 30, width 0.6, height 1.8 gives halfW = round(30*1*1.5) = 45 and
        // top = round(64.8) = 65. The floor of 1 keeps narrow entities at least 3*scale wide.
        int halfW = Math.round(scale * Math.max(1.0f, entity.method_17681()) * 1.5f);
        int top = Math.round(scale * entity.method_17682() * 1.2f);
        // The offset is raised by half the entity height. The box bottom sits 0.1*scale past
        // bottomY, which is 3 at scale 30.
        g.method_70856(state, scale, new Vector3f(offset.x, offset.y + entity.method_17682() / 2f, offset.z),
            pose, cameraOrientation, Math.round(centerX - halfW), Math.round(bottomY - top), Math.round(centerX + halfW), Math.round(bottomY + scale * 0.1f));
    }
}

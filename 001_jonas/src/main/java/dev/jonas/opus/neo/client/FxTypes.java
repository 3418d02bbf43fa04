package dev.jonas.opus.neo.client;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_2960;

/**
 * Render types for effects: an additive textured type, a translucent textured type,
 * and untextured glow types. Pipelines are built once where they are shared.
 */
public final class FxTypes {

    private FxTypes() {}

    /**
     * Additive textured pipeline on the entity shader, emissive, without depth writes.
     */
    private static final RenderPipeline ADD = RenderPipeline
        .builder(class_10799.field_60127)
        .withLocation(class_2960.method_60655("opus", "pipeline/fx_add"))
        .withVertexShader("core/entity")
        .withFragmentShader("core/entity")
        .withShaderDefine("EMISSIVE")
        .withShaderDefine("NO_OVERLAY")
        .withShaderDefine("NO_CARDINAL_LIGHTING")
        .withSampler("Sampler0")
        .withBlend(BlendFunction.ADDITIVE)
        .withDepthWrite(false)
        .withCull(false)       // both faces — a card seen edge-on
        .withVertexFormat(
            class_290.field_1580, VertexFormat.class_5596.field_27382)
        .build();

    /**
     * Builds a new pipeline on every call, because glow() caches nothing. The shared settings are
     * lightning blend, no depth writes and both faces drawn.
     */
    private static RenderPipeline pipeline(String name, boolean through) {
        RenderPipeline.Builder b = RenderPipeline
            .builder(class_10799.field_60127)
            .withLocation(class_2960.method_60655("opus", "pipeline/" + name))
            .withVertexShader("core/rendertype_lightning")
            .withFragmentShader("core/rendertype_lightning")
            .withBlend(BlendFunction.LIGHTNING)
            .withDepthWrite(false)
            .withCull(false)
            .withVertexFormat(
                class_290.field_1576, VertexFormat.class_5596.field_27382);
        // Only through-wall glows drop the depth test; the others keep the builder's default.
        if (through) b.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST);
        return b.build();
    }

    /**
     * Additive blend with the given texture as the mask.
     */
    public static class_1921 add(class_2960 texture) {
        // Every add type shares the name opus_fx_add and a buffer size of 1536; only the sampler
        // texture differs.
        return class_1921.method_75940("opus_fx_add",
            class_12247.method_75927(ADD)
                .method_75934("Sampler0", texture)
                .method_75929(1536)
                .method_75937()
                .method_75938());
    }

    /** Vanilla translucent textured type. */
    public static class_1921 alpha(class_2960 texture) {
        return class_12249.method_76002(texture);
    }

    /**
     * Untextured glow type on the lightning pipeline. Through-wall glows skip the depth test.
     */
    public static class_1921 glow(String name, boolean through) {
        // Defaults are a buffer size of 1536 and the sort step on, the same as add().
        return glow(name, through, 1536, true);
    }

    public static class_1921 glow(String name, boolean through, int bufferSize, boolean sort) {
        // The location drops every "opus_" in the name. opus_spark gives opus:pipeline/spark,
        // while the render type keeps the name opus_spark.
        class_12247.class_12248 b = class_12247.method_75927(pipeline(name.replace("opus_", ""), through))
            .method_75929(bufferSize);
        if (sort) b.method_75937();
        return class_1921.method_75940(name, b.method_75938());
    }
}

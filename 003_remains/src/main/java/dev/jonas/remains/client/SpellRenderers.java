package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import dev.jonas.remains.vfx.BoneSpike;
import dev.jonas.remains.vfx.Roots;
import dev.jonas.remains.vfx.SpellBolt;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Client renderers for the spell entities. Bolts are camera-facing ribbons, void bolts a camera-facing orb.
 */
public final class SpellRenderers {
    private SpellRenderers() {}

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("remains", "textures/entity/spell/" + name + ".png");
    }

    static final ResourceLocation FLAME = tex("flame");
    static final ResourceLocation VOID_CORE = tex("void_core");
    static final ResourceLocation VOID_RIM = tex("void_rim");
    static final ResourceLocation BONE = tex("bone");
    static final ResourceLocation ROOT = tex("root");

    /**
     * Packed light with block and sky light both at 15 (0xF000F0), the same value as
     * LightTexture.FULL_BRIGHT. Quads drawn with it ignore world lighting.
     */
    private static final int FULL = 15728880;

    /**
     * Extends RenderType only so the protected shard constants below can be reached. It is never
     * constructed, which is why the super arguments can be null.
     */
    private static final class Types extends RenderType {
        private Types() {
            super(null, null, null, 0, false, false, null, null);
        }

        /**
         * Memoized per texture, so every call with the same texture returns the same RenderType.
         * COLOR_WRITE skips depth writes, so stacked additive layers never hide one another.
         */
        static final Function<ResourceLocation, RenderType> ADDITIVE = Util.memoize(t -> RenderType.create(
                "remains_additive", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, true, RenderType.CompositeState.builder()
                        .setShaderState(RENDERTYPE_ENERGY_SWIRL_SHADER)
                        .setTextureState(new RenderStateShard.TextureStateShard(t, false, false))
                        .setTransparencyState(ADDITIVE_TRANSPARENCY)
                        .setCullState(NO_CULL)
                        .setWriteMaskState(COLOR_WRITE)
                        .setLightmapState(LIGHTMAP)
                        .setOverlayState(OVERLAY)
                        .createCompositeState(false)));
    }

    /**
     * The colour is 0xRRGGBB and any top byte is ignored; alpha comes in separately. The normal is
     * a fixed up vector.
     */
    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, Vector3f p, float u, float v, int colour, int alpha, int light) {
        vc.addVertex(pose.pose(), p.x, p.y, p.z)
                .setColor((colour >> 16) & 0xFF, (colour >> 8) & 0xFF, colour & 0xFF, alpha)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0, 1, 0);
    }

    /** A quad with corners a,b,c,d in order. UVs map the full sprite regardless of orientation. */
    private static void quad(VertexConsumer vc, PoseStack.Pose pose, Vector3f a, Vector3f b, Vector3f c, Vector3f d, int colour, int alpha, int light) {
        vertex(vc, pose, a, 1, 0, colour, alpha, light);
        vertex(vc, pose, b, 0, 0, colour, alpha, light);
        vertex(vc, pose, c, 0, 1, colour, alpha, light);
        vertex(vc, pose, d, 1, 1, colour, alpha, light);
    }

    /** Fire spells: a two-layer flame tongue laid along the flight direction, turned to face the camera. */
    public static class Bolt extends EntityRenderer<SpellBolt> {
        public Bolt(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void render(SpellBolt e, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
            Vec3 cam = entityRenderDispatcher.camera.getPosition();
            Vec3 at = e.getPosition(partial);

            // for the camera-facing side of the ribbon
            Vec3 toCam = cam.subtract(at).normalize();
            float age = e.tickCount + partial;

            if (e.kind() == SpellBolt.Kind.VOID) {
                orb(e, pose, buf, age);
                return;
            }

            // direction of motion : the tongue runs from tail to tip along it so it reads as moving
            Vec3 v = e.getDeltaMovement();
            // A bolt at rest has no direction, so it falls back to pointing straight down and
            // still draws.
            Vec3 d = v.lengthSqr() < 1e-6 ? new Vec3(0, -1, 0) : v.normalize();
            Vec3 side = d.cross(toCam);
            // When the bolt flies straight at or away from the camera, d and toCam are parallel
            // and their cross product is zero. The fallback axis is tilted by 0.01 so it stays
            // non-parallel even when d is vertical.
            if (side.lengthSqr() < 1e-6) {
                side = d.cross(new Vec3(0, 1, 0.01));
            }
            side = side.normalize();

            float big = e.kind() == SpellBolt.Kind.METEOR ? 1.6f : 1f;
            // Keeps the width factor between 0.85 and 1.15.
            float flick = 1f + 0.10f * Mth.sin(age * 1.9f) + 0.05f * Mth.sin(age * 3.7f);

            // No rotation is pushed here, so the offsets built in tongue are in world axes around
            // the entity.
            PoseStack.Pose p = pose.last();
            // The outer tongue is 0.34 wide with a 0.26 head and a 1.0 tail. The core tongue drawn
            // after it is 0.15 wide, 0.20 ahead and 0.50 behind, so it stays inside the outer one.
            // METEOR scales both by 1.6.
            tongue(buf.getBuffer(RenderType.entityTranslucentEmissive(FLAME)), p, d, side, 0.34f * big * flick, 0.26f * big, 1.0f * big, e.colour(), 200);
            // hot pale core tongue, additive
            tongue(buf.getBuffer(Types.ADDITIVE.apply(FLAME)), p, d, side, 0.15f * big * flick, 0.20f * big, 0.50f * big, 0xFFF0C8, 255);
        }

        /**
         * A flat ribbon of width {@code 2 * w} along the motion: its tip lies {@code head} ahead of the entity
         * and its tail {@code tail} behind it.
         */
        private static void tongue(VertexConsumer vc, PoseStack.Pose p, Vec3 d, Vec3 side, float w, float head, float tail, int colour, int alpha) {
            Vector3f h = new Vector3f((float)d.x, (float)d.y, (float)d.z).mul(head); // forward tip
            Vector3f t = new Vector3f((float)d.x, (float)d.y, (float)d.z).mul(-tail); // tail, behind the entity
            Vector3f s = new Vector3f((float)side.x, (float)side.y, (float)side.z).mul(w);
            // By the corner UVs in quad, the tip edge gets v = 0 and the tail edge v = 1.
            quad(vc, p,
                    new Vector3f(h).add(s), new Vector3f(h).sub(s),
                    new Vector3f(t).sub(s), new Vector3f(t).add(s),
                    colour, alpha, FULL);
        }

        /** The void seed : a small white core with a slowly rotating additive rim. */
        private void orb(SpellBolt e, PoseStack pose, MultiBufferSource buf, float age) {
            // Must stay paired with popPose below, or the camera rotation leaks into whatever
            // renders next.
            pose.pushPose();
            pose.mulPose(entityRenderDispatcher.cameraOrientation()); // face camera in the MODEL frame
            // Pulses between 0.94 and 1.06.
            float pulse = 1f + 0.06f * Mth.sin(age * 0.8f);

            // full bright, so the core shows its own glow instead of going black in the dark
            PoseStack.Pose p = pose.last();
            // The core half-size is 0.30 against 0.38 for the rim, so the rim always shows around
            // the core.
            float c = 0.30f * pulse;
            quad(buf.getBuffer(RenderType.entityTranslucent(VOID_CORE)), p,
                    new Vector3f(c, c, 0), new Vector3f(-c, c, 0), new Vector3f(-c, -c, 0), new Vector3f(c, -c, 0),
                    0xFFFFFF, 255, FULL);

            // a slow turning additive rim
            pose.mulPose(Axis.ZP.rotation(age * 0.12f));
            // The rim turns 0.12 radians per tick, about one full turn every 52 ticks.
            p = pose.last();
            float r = 0.38f * pulse;
            quad(buf.getBuffer(Types.ADDITIVE.apply(VOID_RIM)), p,
                    new Vector3f(r, r, 0), new Vector3f(-r, r, 0), new Vector3f(-r, -r, 0), new Vector3f(r, -r, 0),
                    e.colour(), 255, FULL);

            pose.popPose();
        }

        @Override
        public ResourceLocation getTextureLocation(SpellBolt e) {
            return FLAME;
        }
    }

    /**
     * Bone Spikes : three sharp spears erupt together after the entity's delay, rotated into its yaw and
     * carrying the bone texture, then sink back into the ground.
     */
    public static class Spike extends EntityRenderer<BoneSpike> {
        // x, z, height, radius, lean
        private static final float[][] SPIKES = {
                { 0.0f,  0.0f,  1.25f, 0.20f,  0.12f },
                { 0.28f, 0.12f, 0.80f, 0.14f, -0.20f },
                {-0.22f, 0.20f, 0.62f, 0.11f,  0.25f },
        };

        public Spike(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void render(BoneSpike e, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
            // Ticks since the delay ran out. It is negative during the delay.
            float up = e.tickCount + partial - e.delay();
            if (up < 0) {
                return; // still within the delay
            }
            // erupt fast (quad out), then sink back in
            float rise = Mth.clamp(up / 3f, 0f, 1f);
            // Quadratic ease-out: at up = 1.5, rise is 0.5 before this line and 0.75 after it. It
            // is fully out at 3 ticks.
            rise = 1f - (1f - rise) * (1f - rise);
            // Sinking starts 18 ticks after the eruption and ends at 24.
            float sink = Mth.clamp((up - 18f) / 6f, 0f, 1f);
            float out = rise * (1f - sink);

            pose.pushPose();
            // Negated to follow the entity yaw convention.
            pose.mulPose(Axis.YP.rotationDegrees(-e.getYRot()));
            VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(BONE));
            for (float[] s : SPIKES) {
                float h = s[2];
                // The tip sits at y0 + h + 0.3, which equals out * h. At out = 0 the tip is at
                // floor level and the whole spike is below it, so nothing shows even though
                // drawing continues.
                float base = -0.30f - (1f - out) * h; // buried below the floor as it lowers
                spike(vc, pose.last(), s[0], s[1], base, h, s[3], s[4], light);
            }
            pose.popPose();
        }

        /** A tapered four-sided spear : a square base ring fanning to an offset point, all on the spike texture. */
        private static void spike(VertexConsumer vc, PoseStack.Pose p, float x, float z, float y0, float h, float r, float lean, int light) {
            // Lean shifts the tip 0.3 * lean in x and 0.15 * lean in z. This is what lets the
            // spikes point different ways.
            Vector3f tip = new Vector3f(x + lean * 0.3f, y0 + h + 0.3f, z + lean * 0.15f);
            Vector3f[] c = {
                    new Vector3f(x - r, y0, z - r), new Vector3f(x + r, y0, z - r),
                    new Vector3f(x + r, y0, z + r), new Vector3f(x - r, y0, z + r),
            };
            for (int k = 0; k < 4; k++) {
                Vector3f a = c[k];
                // The modulo wraps the last side back to the first corner, closing the ring.
                Vector3f b = c[(k + 1) % 4];
                // The tip is emitted twice, so each QUADS quad collapses into a triangle. No-cull
                // makes winding irrelevant.
                vertex(vc, p, tip, 0.5f, 0.0f, 0xFFFFFF, 255, light);
                vertex(vc, p, tip, 0.5f, 0.0f, 0xFFFFFF, 255, light);
                vertex(vc, p, a, 0.0f, 1.0f, 0xFFFFFF, 255, light);
                vertex(vc, p, b, 1.0f, 1.0f, 0xFFFFFF, 255, light);
            }
        }

        @Override
        public ResourceLocation getTextureLocation(BoneSpike e) {
            return BONE;
        }
    }

    /**
     * Roots : a rotating rune circle and, outside bloom mode, a burst of vine tubes that grow out and arc
     * up, then fade back as the entity's life runs out.
     */
    public static class Root extends EntityRenderer<Roots> {
        private static final ResourceLocation BARK = tex("root_bark");
        private static final ResourceLocation RUNE_ROOTS = tex("rune_roots");
        private static final ResourceLocation RUNE_BLOOM = tex("rune_bloom");

        private static final int N = 7;
        private static final int SEG = 14;
        private static final int SIDES = 6;

        public Root(EntityRendererProvider.Context ctx) {
            super(ctx);
        }

        @Override
        public void render(Roots e, float yaw, float partial, PoseStack pose, MultiBufferSource buf, int light) {
            float age = e.tickCount + partial;
            boolean bloom = e.mode() == 1;
            // Grows in over 5 ticks in bloom mode and over 7 otherwise.
            float grow = Mth.clamp(age / (bloom ? 5f : 7f), 0f, 1f);
            // Fades over the last 10 ticks of life; for example, life 100 at age 95 gives 0.5. f
            // is the smaller of grow and fade, so both the start and the end scale everything.
            float let = Mth.clamp((e.life() - age) / 10f, 0f, 1f);
            float f = Math.min(grow, let);
            // Skips drawing when the effect is all but invisible.
            if (f <= 0.01f) {
                return;
            }

            circle(pose, buf, age, f, bloom);
            if (!bloom) {
                roots(e, pose, buf, light, f);
            }
        }

        /** A glowing rune circle and its fainter, larger outer ring, rotating on the ground. */
        private void circle(PoseStack pose, MultiBufferSource buf, float age, float f, boolean bloom) {
            int col = bloom ? 0xD8F07A : 0x5CE04A;
            float r = bloom ? 1.25f : 1.45f;
            r *= 0.6f + 0.4f * f; // swells open
            // Degrees per tick. Bloom spins one way and roots the other.
            float spin = age * (bloom ? 2.2f : -1.4f);

            for (int pass = 0; pass < 2; pass++) {
                pose.pushPose();
                // The passes sit 0.005 apart so the two layers never share a plane.
                pose.translate(0, 0.03 + pass * 0.005, 0); // just above the floor
                pose.mulPose(Axis.YP.rotationDegrees(spin));
                float s = pass == 0 ? r * 1.12f : r;
                // Pass 0 is the outer ring, 1.12 times larger and faint. The cast truncates, so f
                // = 0.5 gives alphas 35 and 115.
                int a = (int) ((pass == 0 ? 70 : 230) * f);
                VertexConsumer vc = buf.getBuffer(Types.ADDITIVE.apply(bloom ? RUNE_BLOOM : RUNE_ROOTS));
                PoseStack.Pose p = pose.last();
                // the inner circle is a paler mix of the circle colour
                int c = pass == 0 ? col : mix(col, 0xFFFFFF, 0.35f);
                vertex(vc, p, new Vector3f(-s, 0, -s), 0, 0, c, a, FULL);
                vertex(vc, p, new Vector3f(-s, 0, s), 0, 1, c, a, FULL);
                vertex(vc, p, new Vector3f(s, 0, s), 1, 1, c, a, FULL);
                vertex(vc, p, new Vector3f(s, 0, -s), 1, 0, c, a, FULL);
                pose.popPose();
            }
        }

        /**
         * Blends per channel and truncates; the alpha byte is dropped. For example, mix(0x5CE04A,
         * 0xFFFFFF, 0.35) gives 0x95EA89.
         */
        private static int mix(int a, int b, float t) {
            int r = (int) Mth.lerp(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
            int g = (int) Mth.lerp(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
            int bl = (int) Mth.lerp(t, a & 0xFF, b & 0xFF);
            return (r << 16) | (g << 8) | bl;
        }

        private void roots(Roots e, PoseStack pose, MultiBufferSource buf, int light, float f) {
            // a bark pass, then a wider additive glow pass over it
            tubes(e, pose.last(), buf.getBuffer(RenderType.entityCutoutNoCull(BARK)), light, f, 1.0f, 0xFFFFFF, 255);
            // The glow pass is lit with FULL, is 1.4 times thicker and reaches at most alpha 55.
            // It is drawn after the bark so it lays over it.
            tubes(e, pose.last(), buf.getBuffer(Types.ADDITIVE.apply(BARK)), FULL, f, 1.4f, 0x2E8A20, (int) (55 * f));
        }

        /** Per-vine shape, seeded from the entity id. */
        private record Shape(double a0, double r0, double turn, double top, double thick, float sway) {
        }

        /**
         * Weak keys let an entry go once its entity is no longer referenced. Both passes and every
         * frame reuse the same shapes.
         */
        private static final Map<Roots, Shape[]> SHAPES = new WeakHashMap<>();

        private static Shape[] shapes(Roots e) {
            return SHAPES.computeIfAbsent(e, en -> {
                // Seeded from the id, so a given id always gives the same vines.
                Random rnd = new Random(en.getId() * 31L);
                Shape[] out = new Shape[N];
                for (int k = 0; k < N; k++) {
                    // Vines are spaced 360/7 degrees apart, with -12 to +11 degrees of jitter.
                    // Reach is 1.0 to 1.35, turn magnitude 1.6 to 3.0 radians with a random sign,
                    // height 0.8 to 1.4, and thickness 0.11 to 0.16.
                    out[k] = new Shape(
                            Math.toRadians(k * (360.0 / N) + rnd.nextInt(24) - 12), // around the caster
                            1.0 + rnd.nextDouble() * 0.35, // base reach
                            (rnd.nextBoolean() ? 1 : -1) * (1.6 + rnd.nextDouble() * 1.4), // deflection (turning)
                            0.8 + rnd.nextDouble() * 0.6, // height
                            0.11 + rnd.nextDouble() * 0.05, // thickness
                            (float) (rnd.nextDouble() * 6.28) // sway phase
                    );
                }
                return out;
            });
        }

        /** N tapered hexagonal-prism tubes, swept out from the caster and arched up. */
        private void tubes(Roots e, PoseStack.Pose p, VertexConsumer vc, int light, float f, float fat, int colour, int alpha) {
            Shape[] shapes = shapes(e);
            for (int k = 0; k < N; k++) {
                Shape shp = shapes[k];
                double a0 = Math.toRadians(e.getYRot()) + shp.a0();
                double r0 = shp.r0();
                double turn = shp.turn();
                double top = shp.top();
                double thick = shp.thick();
                float sway = shp.sway();
                // Growth reveals more of a fixed path rather than stretching it, because t divides
                // by SEG, not segs. For example, f = 0.5 draws 7 of 14 segments. At least one
                // segment is always drawn.
                int segs = Math.max(1, Math.round(SEG * f));
                Vector3f[] prev = null;
                for (int i = 0; i <= segs; i++) {
                    double t = i / (double) SEG;
                    double ang = a0 + turn * t * t; // curves as it extends
                    // Radius moves from r0 to 0.22 and reaches it at t = 0.625 (1 / 1.6). A small
                    // wobble of up to 0.03 is added on top.
                    double rad = Mth.lerp((float) Math.min(1.0, t * 1.6), (float) r0, 0.22f) + Math.sin(t * 9 + sway) * 0.03;
                    // Starts 0.2 below the floor and ends at top - 0.2 when t = 1.
                    double y = -0.2 + top * Math.pow(t, 0.8) + (1 - t) * Math.sin(t * Math.PI) * 0.25; // arcs up, then settles
                    Vec3 c = new Vec3(Math.cos(ang) * rad, y, Math.sin(ang) * rad);

                    // tangent to the path, for a stable cross-section frame
                    double tt = Math.min(1.0, t + 0.03);
                    double ang2 = a0 + turn * tt * tt;
                    double rad2 = Mth.lerp((float) Math.min(1.0, tt * 1.6), (float) r0, 0.22f);
                    Vec3 next = new Vec3(Math.cos(ang2) * rad2, -0.2 + top * Math.pow(tt, 0.8) + (1 - tt) * Math.sin(tt * Math.PI) * 0.25, Math.sin(ang2) * rad2);
                    Vec3 tan = next.subtract(c);
                    // At t = 1, tt clamps to 1 and next differs from c only by the wobble term,
                    // which can be near zero. The up vector stands in then.
                    if (tan.lengthSqr() < 1e-8) {
                        tan = new Vec3(0, 1, 0);
                    }
                    tan = tan.normalize();
                    Vec3 n1 = tan.cross(new Vec3(0, 1, 0));
                    // A vertical tangent has no cross product with up, so the x axis stands in.
                    if (n1.lengthSqr() < 1e-6) {
                        n1 = new Vec3(1, 0, 0);
                    }
                    n1 = n1.normalize();
                    Vec3 n2 = tan.cross(n1).normalize();

                    double rr = thick * fat * (1 - t * 0.8); // tapers towards the end; fat widens the glow pass
                    // One extra point repeats the first, at angle 2π. This lets u run from 0 to 1
                    // around the tube without reusing u = 0 for the closing side.
                    Vector3f[] ring = new Vector3f[SIDES + 1];
                    for (int s = 0; s <= SIDES; s++) {
                        double q = s * (2 * Math.PI) / SIDES;
                        Vec3 o = c.add(n1.scale(Math.cos(q) * rr)).add(n2.scale(Math.sin(q) * rr));
                        ring[s] = v(o);
                    }
                    if (prev != null) {
                        // v follows the same i / SEG as t, so the bark texture does not stretch as
                        // the vine grows. The first ring only opens the tube; quads start from the
                        // second one.
                        float v0 = (float) ((i - 1) / (double) SEG);
                        float v1 = (float) t;
                        for (int s = 0; s < SIDES; s++) {
                            float u0 = s / (float) SIDES;
                            float u1 = (s + 1) / (float) SIDES;
                            vertex(vc, p, prev[s], u0, v0, colour, alpha, light);
                            vertex(vc, p, prev[s + 1], u1, v0, colour, alpha, light);
                            vertex(vc, p, ring[s + 1], u1, v1, colour, alpha, light);
                            vertex(vc, p, ring[s], u0, v1, colour, alpha, light);
                        }
                    }
                    prev = ring;
                }
            }
        }

        private static Vector3f v(Vec3 p) {
            return new Vector3f((float)p.x, (float)p.y, (float)p.z);
        }

        @Override
        public ResourceLocation getTextureLocation(Roots e) {
            return BARK;
        }
    }
}

/*
 * Builds the geometry for each PowerShape kind at render time and emits it as coloured vertices.
 * render interpolates the entity's rotation and scale between ticks and applies them to the pose.
 * It then dispatches on the kind to a builder: shard, fang, funnel, beam, blob or pane. Each
 * builder produces rings or grids of local points and passes them to a per-frame Faces, which
 * applies an optional Z roll, computes a flat normal, optionally shades the colour against a fixed
 * light direction, and writes four vertices per face. Colours are packed 0xRRGGBB ints, and alpha
 * is passed separately.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.legacy.EntityRenderer;
import dev.jonas.remains.opus.ability.PowerShape;

import net.minecraft.class_12249;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws a {@link PowerShape} as built geometry: a crystal, a fang, a spinning
 * funnel, a beam, a blob, a pane of light.
 */
final class PowerShapeRenderer extends EntityRenderer<PowerShape> {

    /**
     * Every kind draws with this one texture, and Faces pins all UVs to its centre, so the texture
     * works as a flat fill that the vertex colour tints.
     */
    private static final class_2960 PLAIN = class_2960.method_60655("remains",
            "textures/entity/spell/plain.png");
    /** Full brightness regardless of where the shape happens to hang. */
    private static final int FULL = 0x00F000F0;
    /** A fixed "sun" direction for cheap Lambert shading on the faceted kinds. */
    private static final Vector3f SUN = new Vector3f(0.35f, 0.85f, 0.40f).normalize();

    PowerShapeRenderer(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public boolean method_3933(PowerShape entity, class_4604 frustum, double cx, double cy, double cz) {
        // A shape whose field_6012 is zero or below is never drawn, even inside the frustum.
        if (entity.field_6012 <= 0) return false;
        // The squared distance is compared with 96² = 9216, so no square root is needed. Beyond 96
        // blocks the shape is culled.
        return entity.method_5649(cx, cy, cz) < 96.0 * 96.0;
    }

    @Override
    public void render(PowerShape entity, float yaw, float partial, class_4587 pose,
            class_4597 buffers, int light) {

        // The rotation is slerped and the scale lerped from the previous tick's values toward the
        // current ones, so motion is smooth between ticks.
        Quaternionf twist = new Quaternionf(entity.rotO).slerp(entity.rot, partial);
        Vector3f scale = new Vector3f(entity.scaleO).lerp(entity.scale, partial);
        // Only x and y are tested, so a shape shrunk to nothing in those two axes is skipped
        // whatever its z scale is.
        if (scale.x < 0.001f && scale.y < 0.001f) return;

        // This is the animation clock in ticks with a fractional part. It drives every spin, pulse
        // and ripple below.
        float t = entity.field_6012 + partial;

        // The pose entry pushed here is popped at the end of the method, so the twist and scale do
        // not leak into later draws.
        pose.method_22903();
        pose.method_22907(twist);
        pose.method_22905(scale.x, scale.y, scale.z);

        // A fresh Faces is made every frame, so spinZ starts at zero for every kind except SHARD,
        // which sets it.
        Faces faces = new Faces(pose.method_23760(), twist);
        int colour = entity.colour();

        switch (entity.kind()) {
            case SHARD -> shard(faces, buffers, colour, t);
            // The value from entity.method_5628() seeds the fang's surface jitter, so one shape
            // keeps the same roughness from frame to frame.
            case FANG -> fang(faces, buffers, colour, light, entity.method_5628());
            // FUNNEL has 3 strands and 2.2 turns and lies along Z. WHIRL has 5 strands and 3
            // turns, stands along Y, and adds a bright spine band.
            case FUNNEL -> funnel(faces, buffers, colour, light, t, 3, 2.2f, false);
            case WHIRL -> funnel(faces, buffers, colour, light, t, 5, 3.0f, true);
            case BEAM -> beam(faces, buffers, colour, t);
            case BLOB -> blob(faces, buffers, colour, light, t);
            case PANE -> pane(faces, buffers, colour, t);
        }

        pose.method_22909();
    }

    // --- kinds -----------------------------------------------------------

    /** A pale, faceted crystal: an elongated double pyramid. */
    private static void shard(Faces f, class_4597 buffers, int colour, float t) {
        class_4588 translucent = buffers.method_73477(class_12249.method_76002(PLAIN));
        // Setting the spin on the shared Faces rolls both crystal layers together. At 0.25 rad per
        // tick, one full turn takes about 25 ticks.
        f.spinZ = t * 0.25f;

        // The tinted outer shell at alpha 150 is drawn first, then a narrower white core at width
        // 0.45 and alpha 230.
        crystal(f, translucent, 1.0f, colour, 150, FULL);
        crystal(f, translucent, 0.45f, 0xFFFFFF, 230, FULL);
    }

    private static void crystal(Faces f, class_4588 vc, float width, int colour, int a, int light) {
        int sides = 6;
        // Each entry is {z, radius}. A ring sits at z -0.18 and a wider one at z 0.16, and they
        // are joined to the tip at z -0.5 and the nose at z 0.5. Together they make a six-sided
        // double pyramid with a belt.
        float[][] ring = { { -0.18f, 0.32f * width }, { 0.16f, 0.50f * width } };
        Vector3f tip = new Vector3f(0, 0, -0.50f);
        Vector3f nose = new Vector3f(0, 0, 0.50f);
        for (int s = 0; s < sides; s++) {
            Vector3f a0 = ring(ring[0], s, sides);
            Vector3f a1 = ring(ring[0], s + 1, sides);
            Vector3f b0 = ring(ring[1], s, sides);
            Vector3f b1 = ring(ring[1], s + 1, sides);
            // Neighbouring facets get slightly different tints, so the faceting shows even before
            // sun shading.
            int c = shadeTint(colour, s);
            f.tri(vc, tip, a1, a0, c, a, light, true);
            f.quad(vc, a0, a1, b1, b0, c, a, light, true);
            f.tri(vc, b0, b1, nose, c, a, light, true);
        }
    }

    /** A curved, tapering horn with a rough surface. */
    private static void fang(Faces f, class_4597 buffers, int colour, int light, int seed) {
        class_4588 vc = buffers.method_73477(class_12249.method_75994(PLAIN));
        int sides = 8;
        int rings = 7;

        // A curved centreline; each ring is a jittered loop around it so the
        // surface is not a smooth drainpipe.
        Vector3f[][] shell = new Vector3f[rings][sides];
        for (int r = 0; r < rings; r++) {
            // k runs 0 to 6/7 and never reaches 1. The separate point at y = 1 closes the horn.
            float k = (float) r / rings;
            // The radius shrinks from 0.5 at the root. At k = 6/7 it is about 0.5 × 0.117 ≈ 0.058.
            float radius = 0.5f * (float) Math.pow(1.0f - k, 1.1);
            // The bow pushes the centreline along z quadratically, reaching about 0.21 at the last
            // ring. The point's z of 0.30 carries the curve on.
            float bow = 0.28f * k * k;
            for (int s = 0; s < sides; s++) {
                double a = Math.PI * 2.0 * s / sides;
                // hash returns a value in [-0.5, 0.5], so each vertex's radius varies by at most
                // ±6%.
                float jitter = 1.0f + 0.12f * hash(seed, r, s);
                shell[r][s] = new Vector3f(
                        (float) Math.cos(a) * radius * jitter,
                        k,
                        (float) Math.sin(a) * radius * jitter + bow);
            }
        }
        Vector3f point = new Vector3f(0, 1, 0.30f);

        for (int r = 0; r < rings; r++) {
            float k = (float) r / rings;
            // from gold near the root to bright cream at the point
            int c = mix(mix(colour, 0xFFE8B8, 0.20f), mix(colour, 0xFFFAEC, 0.6f), k);
            // Odd rings are 8% darker, which gives the horn visible bands.
            if (r % 2 == 1) c = darken(c, 0.92f);

            for (int s = 0; s < sides; s++) {
                int s1 = (s + 1) % sides;
                // Every ring except the last joins to the next ring with quads. The last ring
                // closes onto the point with triangles.
                if (r + 1 < rings) {
                    f.quad(vc, shell[r][s], shell[r][s1], shell[r + 1][s1], shell[r + 1][s],
                            c, 255, light, false);
                } else {
                    f.tri(vc, shell[r][s], shell[r][s1], point, c, 255, light, false);
                }
            }
        }
    }

    /**
     * A swirling funnel. Several helical strands winding out from a narrow
     * throat; alpha fades toward both ends.
     */
    private static void funnel(Faces f, class_4597 buffers, int colour, int light,
            float t, int strands, float turns, boolean upright) {
        class_4588 vc = buffers.method_73477(class_12249.method_76000(PLAIN));
        int samples = 28;
        // The ribbon width is an angle in radians subtracted in helix, so each strand trails its
        // core line by that angle.
        float ribbon = upright ? 0.55f : 0.70f;

        for (int s = 0; s < strands; s++) {
            // Strands are spaced evenly around the circle, and the whole set turns over time. The
            // upright whirl turns more slowly, at 0.35 rad per tick against 0.6.
            float offset = (float) (Math.PI * 2.0 * s / strands) + t * (upright ? 0.35f : 0.6f);

            for (int i = 0; i < samples; i++) {
                float u0 = (float) i / samples;
                float u1 = (float) (i + 1) / samples;

                Vector3f core0 = helix(u0, offset, 0.0f, upright, turns);
                Vector3f core1 = helix(u1, offset, 0.0f, upright, turns);
                Vector3f edge0 = helix(u0, offset, ribbon, upright, turns);
                Vector3f edge1 = helix(u1, offset, ribbon, upright, turns);

                // Fade in from the narrow end and out toward the wide end.
                float lift = Math.min(1.0f, Math.min(u0 * 5.0f, (1.0f - u0) * 3.0f));
                int a = (int) (200 * lift);

                // Adding s and i varies the tint both along a strand and between strands.
                int tint = shadeTint(colour, s + i);
                f.quad(vc, core0, core1, edge1, edge0, tint, a, light, false);

                // A thin bright band along the core edge of each strand.
                if (upright) {
                    // The spine is the strip between the core and an angle 0.12 back, drawn 40
                    // alpha brighter than the ribbon and mostly white.
                    Vector3f spine0 = helix(u0, offset, 0.12f, true, turns);
                    Vector3f spine1 = helix(u1, offset, 0.12f, true, turns);
                    f.quad(vc, core0, core1, spine1, spine0, mix(colour, 0xFFFFFF, 0.75f),
                            Math.min(255, a + 40), light, false);
                }
            }
        }
    }

    private static Vector3f helix(float u, float offset, float ribbon, boolean upright, float turns) {
        // Both modes widen from 0.08 at u = 0 to 0.5 at u = 1. The lying form grows slightly
        // slower in between, for example 0.28 against 0.29 at u = 0.5.
        float radius = 0.08f + 0.42f * u * (upright ? 1.0f : 0.9f + 0.1f * u);
        double a = (double) u * turns * (Math.PI * 2.0) + offset - ribbon;
        float x = (float) Math.cos(a) * radius;
        float z = (float) Math.sin(a) * radius;
        // The upright form rises along Y from 0 to 1. The lying form runs along Z from -0.5 to
        // 0.5, with its circle in the XY plane.
        return upright ? new Vector3f(x, u, z) : new Vector3f(x, z, u - 0.5f);
    }

    /** A long narrow lance of energy: a bright core inside a faint halo. */
    private static void beam(Faces f, class_4597 buffers, int colour, float t) {
        class_4588 vc = buffers.method_73477(class_12249.method_76002(PLAIN));
        // The flicker swings between 0.7 and 1.0.
        float flicker = 0.85f + 0.15f * class_3532.method_15374(t * 3.1f);

        // There are three nested tubes. The outer halo and the white core breathe with the
        // flicker, and the middle layer keeps a fixed radius.
        tube(f, vc, 0.50f * flicker, colour, 150);
        tube(f, vc, 0.32f, mix(colour, 0xFFFFFF, 0.5f), 230);
        tube(f, vc, 0.17f * flicker, 0xFFFFFF, 255);
    }

    private static void tube(Faces f, class_4588 vc, float radius, int colour, int a) {
        int sides = 6;
        for (int s = 0; s < sides; s++) {
            // Each tube is an open hexagonal prism from z -0.5 to 0.5 with no end caps.
            Vector3f a0 = ring(new float[] { -0.5f, radius }, s, sides);
            Vector3f a1 = ring(new float[] { -0.5f, radius }, s + 1, sides);
            Vector3f b0 = ring(new float[] { 0.5f, radius }, s, sides);
            Vector3f b1 = ring(new float[] { 0.5f, radius }, s + 1, sides);
            f.quad(vc, a0, a1, b1, b0, colour, a, FULL, false);
        }
    }

    /** A rippling, organic sphere. */
    private static void blob(Faces f, class_4597 buffers, int colour, int light, float t) {
        class_4588 vc = buffers.method_73477(class_12249.method_76000(PLAIN));
        int lat = 7;
        int lon = 10;
        // There are lat + 1 rows, so both poles are included. Each pole row repeats one point lon
        // times, which makes the faces there collapse to triangles.
        Vector3f[][] ring = new Vector3f[lat + 1][lon];

        for (int i = 0; i <= lat; i++) {
            double pitch = Math.PI * i / lat;
            for (int j = 0; j < lon; j++) {
                double yaw = Math.PI * 2.0 * j / lon;
                // The wobble is within ±0.14, so the radius ranges from 0.43 to 0.57 and ripples
                // in both latitude and longitude.
                float wobble = 0.14f * class_3532.method_15374((float) (3 * pitch) + t * 0.7f)
                        * class_3532.method_15374((float) (2 * yaw) + t * 0.45f);
                float r = 0.5f * (1.0f + wobble);
                float px = (float) (Math.sin(pitch) * Math.cos(yaw)) * r;
                float py = (float) Math.cos(pitch) * r;
                float pz = (float) (Math.sin(pitch) * Math.sin(yaw)) * r;
                ring[i][j] = new Vector3f(px, py, pz);
            }
        }

        for (int i = 0; i < lat; i++) {
            for (int j = 0; j < lon; j++) {
                int j1 = (j + 1) % lon;
                // deeper in shadow toward the underside, a hot rim at the top
                float top = Math.max(0, ring[i][j].y) * 1.4f;
                int c = mix(0x0C0610, colour, top);
                f.quad(vc, ring[i][j], ring[i][j1], ring[i + 1][j1], ring[i + 1][j], c, 235, light, false);
            }
        }
    }

    /** A hexagonal ward: a faint pulsing centre, a bright rim and six spokes. */
    private static void pane(Faces f, class_4597 buffers, int colour, float t) {
        class_4588 vc = buffers.method_73477(class_12249.method_76002(PLAIN));
        // The pulse runs from 0.5 to 1.0. The centre fan alpha therefore varies from 35 to 70 and
        // the spokes from 75 to 150.
        float pulse = 0.75f + 0.25f * class_3532.method_15374(t * 0.5f);

        Vector3f centre = new Vector3f();
        for (int i = 0; i < 6; i++) {
            Vector3f o0 = hex(i, 0.50f);
            Vector3f o1 = hex(i + 1, 0.50f);
            Vector3f m0 = hex(i, 0.42f);
            Vector3f m1 = hex(i + 1, 0.42f);
            // The centre fan reaches the inner ring at 0.42. The rim is the band from 0.42 to
            // 0.50.
            f.tri(vc, centre, m0, m1, colour, (int) (70 * pulse), FULL, false);
            f.quad(vc, m0, o0, o1, m1, mix(colour, 0xFFFFFF, 0.55f), 235, FULL, false);

            // spokes from the centre to each inner corner
            Vector3f dir = hex(i, 0.42f);
            // This is a perpendicular in the pane's plane with length 0.025. The spoke is 0.05
            // wide at the centre and tapers to 0.015 at the inner corner.
            Vector3f side = new Vector3f(-dir.y, dir.x, 0).normalize(0.025f);
            // The copies are needed because JOML's add, sub and mul change the vector they are
            // called on.
            f.quad(vc, new Vector3f(side), new Vector3f(dir).add(new Vector3f(side).mul(0.30f)),
                    new Vector3f(dir).sub(new Vector3f(side).mul(0.30f)),
                    new Vector3f(side).negate(), 0xFFFFFF, (int) (150 * pulse), FULL, false);
        }
    }

    // --- helpers ---------------------------------------------------------

    private static Vector3f ring(float[] r, int s, int sides) {
        // r is {z, radius}. An index of sides lands on the same angle as 0, which closes the loop.
        double a = Math.PI * 2.0 * s / sides;
        return new Vector3f((float) Math.cos(a) * r[1], (float) Math.sin(a) * r[1], r[0]);
    }

    private static Vector3f hex(int i, float radius) {
        // The π/6 offset puts the corners at 30°, 90° and so on, so one corner points along +Y.
        double a = Math.PI * 2.0 * i / 6.0 + Math.PI / 6.0;
        return new Vector3f((float) Math.cos(a) * radius, (float) Math.sin(a) * radius, 0);
    }

    /** A stable per-cell value in roughly [-0.5, 0.5]. */
    private static float hash(int seed, int i, int j) {
        // The seed and both cell indices are mixed by multiplication and XOR, so the same triple
        // always gives the same value.
        int h = seed * 73856093 ^ i * 19349663 ^ j * 83492791;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        // Sixteen bits divided by 65535 give 0 to 1, which is shifted to [-0.5, 0.5].
        return ((h >>> 8) & 0xffff) / 65535.0f - 0.5f;
    }

    private static int shadeTint(int colour, int face) {
        // For a non-negative face, (face × 7) % 5 gives 0 to 4, so k lies in 0.88 to 1.0. For
        // example, face 1 gives 0.94.
        float k = 0.88f + 0.12f * ((face * 7) % 5) / 4.0f;
        return darken(colour, k);
    }

    private static int darken(int c, float k) {
        // Only the RGB bytes are kept, and the result's top byte is zero. Alpha is passed
        // separately to quad.
        int r = (int) (((c >> 16) & 255) * k);
        int g = (int) (((c >> 8) & 255) * k);
        int b = (int) ((c & 255) * k);
        return (r << 16) | (g << 8) | b;
    }

    private static int mix(int a, int b, float t) {
        // Clamping lets callers pass factors above 1, as blob does, and get b at full strength.
        t = class_3532.method_15363(t, 0f, 1f);
        int r = (int) class_3532.method_16439(t, (a >> 16) & 255, (b >> 16) & 255);
        int g = (int) class_3532.method_16439(t, (a >> 8) & 255, (b >> 8) & 255);
        int bl = (int) class_3532.method_16439(t, a & 255, b & 255);
        return (r << 16) | (g << 8) | bl;
    }

    /** Vertex emission with flat shading baked into the colour. */
    private static final class Faces {

        /**
         * The pose entry is captured once per frame. rot is used only to turn normals into the
         * frame the sun is measured in.
         */
        final class_4587.class_4665 pose;
        final Quaternionf rot;
        /** Roll about local Z applied on top of the shape's own orientation. */
        float spinZ;

        Faces(class_4587.class_4665 pose, Quaternionf rot) {
            this.pose = pose;
            this.rot = rot;
        }

        void tri(class_4588 vc, Vector3f a, Vector3f b, Vector3f c, int colour, int alpha,
                int light, boolean facet) {
            // Repeating c as the fourth vertex sends triangles through the same four-vertex path
            // as quads.
            quad(vc, a, b, c, c, colour, alpha, light, facet);
        }

        void quad(class_4588 vc, Vector3f p1, Vector3f p2, Vector3f p3, Vector3f p4,
                int colour, int alpha, int light, boolean shade) {
            Vector3f a = spun(p1);
            Vector3f b = spun(p2);
            Vector3f c = spun(p3);
            Vector3f d = spun(p4);

            // The normal comes from the first three points. Winding order decides which way it
            // faces.
            Vector3f n = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
            // A pole quad of the blob or a tri with two equal points gives a zero cross product.
            // The diagonals d − a and c − b are used instead.
            if (n.lengthSquared() < 1.0e-12) {
                // degenerate triangle: take any non-zero cross product
                n = new Vector3f(d).sub(a).cross(new Vector3f(c).sub(b));
            }
            n.normalize();
            // If both attempts give a zero vector, normalising yields non-finite values, so the
            // normal falls back to +Y.
            if (!Float.isFinite(n.x)) n.set(0, 1, 0);

            if (shade) {
                // The local normal, which already includes spinZ, is turned by the shape's
                // rotation. Shading then stays fixed relative to SUN as the shape turns. It ranges
                // from 0.62 to 1.0 of the colour.
                Vector3f world = rot.transform(new Vector3f(n));
                float lit = 0.62f + 0.38f * Math.abs(world.dot(SUN));
                colour = darken(colour, lit);
            }

            // All four vertices share one colour, alpha, normal and centre UV, which gives
            // flat-shaded faces.
            for (Vector3f v : new Vector3f[] { a, b, c, d }) {
                vc.method_22918(pose.method_23761(), v.x, v.y, v.z)
                        .method_1336((colour >> 16) & 255, (colour >> 8) & 255, colour & 255, alpha)
                        .method_22913(0.5f, 0.5f)
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_60831(pose, n.x, n.y, n.z);
            }
        }

        private Vector3f spun(Vector3f v) {
            // With no spin the input is returned as is. quad only reads these vectors and builds
            // new ones for its normal.
            if (spinZ == 0.0f) return v;
            float c = class_3532.method_15362(spinZ), s = class_3532.method_15374(spinZ);
            return new Vector3f(v.x * c - v.y * s, v.x * s + v.y * c, v.z);
        }
    }

    @Override
    protected int method_24087(PowerShape entity, class_2338 pos) {
        // This samples one light layer of the world at the block above the entity's position
        // instead of at the entity's own block.
        return entity.method_73183().method_8314(class_1944.field_9282, pos.method_10084());
    }

    @Override
    protected int method_27950(PowerShape entity, class_2338 pos) {
        // This samples the other light layer at the same block above, so the two overrides read
        // from one place.
        return entity.method_73183().method_8314(class_1944.field_9284, pos.method_10084());
    }

    @Override
    public class_2960 getTextureLocation(PowerShape entity) {
        // Every kind reports the same plain texture.
        return PLAIN;
    }
}

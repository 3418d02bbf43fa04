/*
 * Draws three boss effect entities on the client by building geometry on the pose stack and
 * sending it to the vertex buffers it is given. Thrown projectiles choose their look from an
 * integer kind: an arrow, spikes that may trail a vine to a holder, small spinning items, or an
 * item on a chain from the holder's hand. Fangs reuse a stock fang model driven by a progress
 * value, and walls stack block models that rise and shake. Each render method pushes the pose
 * stack, draws, pops back to the entity origin, and then calls the parent render last. The shared
 * static block helper draws any block state with the block atlas.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.ItemDraw;
import dev.jonas.opus.neo.client.legacy.EntityRenderer;
import dev.jonas.remains.opus.boss.KingThrown;
import dev.jonas.remains.opus.boss.KingWall;
import dev.jonas.remains.opus.boss.RootFang;

import java.util.Random;

import net.minecraft.class_10020;
import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_12249;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_568;
import net.minecraft.class_778;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client renderers for the King's effect entities. */
public final class KingRenderers {
    private KingRenderers() {}

    /**
     * Draws the block model of the given state as one unit cube from the pose origin at full white
     * tint. Callers scale and translate the pose first to place and size it.
     */
    static void block(class_2680 state, class_4587 pose, class_4597 buf, int light, boolean cutout) {
        class_1087 model = class_310.method_1551().method_1541().method_3349(state);
        // The cutout flag picks between two render layers built on the same block atlas. Chain
        // links pass true; wall stones pass false.
        class_4588 vc = buf.method_73477(cutout ? class_12249.method_75994(class_1059.field_5275) : class_12249.method_75982(class_1059.field_5275));
        class_778.method_3367(pose.method_23760(), vc, model, 1f, 1f, 1f, light, class_4608.field_21444);
    }

    /** Renders the King's thrown projectiles, shaped by their kind. */
    public static final class Thrown extends EntityRenderer<KingThrown> {
        private static final class_2960 THORN = class_2960.method_60655("opus", "textures/entity/thorn.png");
        private static final class_2960 EMBERS = class_2960.method_60655("opus", "textures/entity/ember_lash.png");
        private static final class_2960 SHARD = class_2960.method_60655("opus", "textures/entity/void_shard.png");
        private static final class_2960 VINE = class_2960.method_60655("opus", "textures/entity/vine.png");

        public Thrown(class_5617.class_5618 context) { super(context); }

        @Override
        public void render(KingThrown thrown, float yaw, float partial, class_4587 pose, class_4597 buf, int light) {
            // Ticks lived plus the partial tick, so spins and sways advance smoothly between
            // ticks.
            float age = thrown.field_6012 + partial;
            // Kind 2 is drawn at full brightness.
            int lit = thrown.kind() == 2 ? 0xF000F0 : light;
            // Kind 3 is drawn as an arrow with the thorn arrow texture.
            if (thrown.kind() == 3) {
                // The arrow path uses the plain light, not the full-bright value, and returns
                // before any other kind check runs.
                arrow(thrown, partial, pose, buf, light);
                super.render(thrown, yaw, partial, pose, buf, light);
                return;
            }
            // Kinds 3 to 6 are drawn as textured spikes.
            boolean explosive = thrown.kind() == 3
                    || thrown.kind() == 4
                    || thrown.kind() == 5
                    || thrown.kind() == 6;
            // The spike branch lifts the model 0.3 up, then aims it along a direction vector.
            // Stems (kinds 4 and 5) also get a vine, and kinds 5 and 6 glow.
            if (explosive) {
                boolean stem = thrown.kind() == 4
                        || thrown.kind() == 5;
                // Only embers and void shards take the full-bright value; the other spike kinds
                // use world light.
                int glow = thrown.kind() == 5
                        || thrown.kind() == 6 ? 0xF000F0 : light;
                class_2960 tex = thrown.kind() == 5 ? EMBERS
                        : thrown.kind() == 6 ? SHARD : THORN;
                pose.method_22903();
                pose.method_22904(0, 0.3, 0);
                class_243 v = thrown.method_18798();
                // Held stems point away from a spot 1.2 above the holder
                // instead of along the velocity.
                if (stem && thrown.holder() instanceof class_1309 horder) {
                    // The direction is the projectile position minus the holder position raised by
                    // 1.2, so the spike tip faces away from the holder.
                    v = thrown.method_73189().method_1020(horder.method_73189().method_1031(0, 1.2, 0));
                }
                // A near-zero squared length skips aiming rather than passing a degenerate vector
                // to atan2, which would leave the spike pointing along +Z.
                if (v.method_1027() > 1.0E-4) {
                    // Yaw about Y comes from atan2(x, z), then pitch about X from the vertical
                    // part against the horizontal length. This turns local +Z, the spike axis,
                    // onto the direction.
                    pose.method_22907(class_7833.field_40716.rotation((float) Math.atan2(v.field_1352, v.field_1350)));
                    pose.method_22907(class_7833.field_40714.rotation((float) -Math.atan2(v.field_1351,
                            Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350))));
                }
                class_4588 vc = buf.method_73477(class_12249.method_75994(tex));
                if (thrown.kind() == 3) {
                    spike(pose, vc, light, -0.55f, 0.55f, 0.11f);
                } else if (thrown.kind() == 6) {
                    // Void shards spin with a spike at each end.
                    pose.method_22907(class_7833.field_40718.rotationDegrees(age * 25f));
                    spike(pose, vc, glow, -0.2f, 0.75f, 0.16f);
                    pose.method_22907(class_7833.field_40716.rotationDegrees(180f));
                    spike(pose, vc, glow, -0.2f, 0.35f, 0.16f);
                } else {
                    // The main spike is 0.55 long, with three thin 0.3 barbs spaced 120 degrees
                    // apart and tilted 60 degrees off the axis. All of them turn together at 12
                    // degrees per tick.
                    spike(pose, vc, glow, -0.2f, 0.55f, 0.12f);
                    pose.method_22907(class_7833.field_40718.rotationDegrees(age * 12f));
                    for (int i = 0; i < 3; i++) {
                        pose.method_22903();
                        pose.method_22907(class_7833.field_40718.rotationDegrees(i * 120f));
                        pose.method_22907(class_7833.field_40714.rotationDegrees(-60f));
                        spike(pose, vc, glow, 0f, 0.3f, 0.04f);
                        pose.method_22909();
                    }
                }
                // The pose is popped before the vine because the vine builds its own positions
                // relative to the entity origin, not the aimed frame.
                pose.method_22909();
                // Stems draw a vine from the holder's hand to the projectile.
                if (stem && thrown.holder() instanceof class_1309 holder) {
                    // Ember stems use their own texture and a thickness factor of 1.8; vine stems
                    // use 1.0.
                    vine(thrown, holder, partial, pose, buf, glow,
                            thrown.kind() == 5 ? EMBERS : VINE,
                            thrown.kind() == 5 ? 1.8f : 1.0f);
                }
                // Each kind branch ends by calling the parent render and returning, so no
                // projectile is drawn by two branches.
                super.render(thrown, yaw, partial, pose, buf, light);
                return;
            }
            // Kinds 7 and 8 are small items; kind 7 rolls along its heading.
            if (thrown.kind() == 7 || thrown.kind() == 8) {
                pose.method_22903();
                pose.method_22904(0, 0.25, 0);
                class_243 v = thrown.method_18798();
                // Kind 7 faces its heading turned by a quarter turn about Y and rolls about Z at
                // 45 degrees per tick. Kind 8, or kind 7 at near-zero speed, spins about Y
                // instead.
                if (thrown.kind() == 7 && v.method_1027() > 1.0E-4) {
                    pose.method_22907(class_7833.field_40716.rotation((float) Math.atan2(v.field_1352, v.field_1350)
                            - 1.5707964f));
                    pose.method_22907(class_7833.field_40718.rotationDegrees(-age * 45f));
                    pose.method_22905(0.8f, 0.8f, 0.8f);
                } else {
                    pose.method_22907(class_7833.field_40716.rotationDegrees(age * 25f));
                    pose.method_22905(0.45f, 0.45f, 0.45f);
                }
                // The item drawn is whatever stack the projectile reports as its look. World and
                // entity id are passed along for the item renderer.
                ItemDraw.renderStatic(thrown.look(), class_811.field_4319, light, class_4608.field_21444, pose, buf,
                        thrown.method_73183(), thrown.method_5628());
                pose.method_22909();
                super.render(thrown, yaw, partial, pose, buf, light);
                return;
            }
            // Only kinds 0, 1, 2 and kinds outside 0 to 8 reach this switch. Kinds 3 to 8 have
            // already returned.
            pose.method_22903();
            pose.method_22904(0, 0.3, 0);
            switch (thrown.kind()) {
                case 0 -> {
                    class_243 v = thrown.method_18798();
                    if (v.method_1027() > 1.0E-4) {
                        // Aim along the velocity: yaw about Y, then pitch about X.
                        float yaw2 = (float) Math.atan2(v.field_1352, v.field_1350);
                        float pitch = (float) -Math.atan2(v.field_1351,
                                Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350));
                        pose.method_22907(class_7833.field_40716.rotation(yaw2));
                        pose.method_22907(class_7833.field_40714.rotation(pitch));
                    }
                    // A sway about Z of at most 6 degrees either way, following sin(age * 0.9).
                    pose.method_22907(class_7833.field_40718.rotationDegrees(
                            class_3532.method_15374(age * 0.9f) * 6f));
                    // Lay the model so its long axis runs along the aimed Z.
                    pose.method_22907(class_7833.field_40714.rotationDegrees(90));
                    pose.method_22907(class_7833.field_40716.rotationDegrees(90));
                    // Kinds 0 and 1 are drawn at 1.6 scale; the default spin uses 0.7.
                    pose.method_22905(1.6f, 1.6f, 1.6f);
                }
                case 1 -> {
                    // Tumbles on two axes.
                    pose.method_22907(class_7833.field_40714.rotationDegrees(age * 9f));
                    pose.method_22907(class_7833.field_40718.rotationDegrees(age * 6f));
                    pose.method_22905(1.6f, 1.6f, 1.6f);
                }
                // Kind 2 and any kind without a branch above spin about Y at 20 degrees per tick.
                default -> {
                    // Spins about Y.
                    pose.method_22907(class_7833.field_40716.rotationDegrees(age * 20f));
                    pose.method_22905(0.7f, 0.7f, 0.7f);
                }
            }
            // Kind 0 uses a different item display context from the other kinds, and kind 2 uses
            // the full-bright light picked earlier.
            ItemDraw.renderStatic(thrown.look(), thrown.kind() == 0
                    ? class_811.field_4315 : class_811.field_4319,
                    lit, class_4608.field_21444, pose, buf,
                    thrown.method_73183(), thrown.method_5628());
            pose.method_22909();
            // Kind 0 trails a chain back to its holder's hand.
            if (thrown.kind() == 0 && thrown.holder() instanceof class_1309 lord) {
                // The chain is drawn after the pop, in entity-relative coordinates, like the vine.
                chain(thrown, lord, partial, pose, buf, light);
            }
            super.render(thrown, yaw, partial, pose, buf, light);
        }

        /** Texture for the arrow-style quads drawn at vanilla arrow scale. */
        private static final class_2960 THORN_ARROW
                = class_2960.method_60655("opus", "textures/entity/thorn_arrow.png");

        /**
         * Builds an arrow in pixel-like units. It aims by velocity yaw and pitch, rolls 45
         * degrees, scales by 0.05625 and shifts 4 units back, then emits two end caps and four fin
         * quads.
         */
        private static void arrow(KingThrown thrown, float partial, class_4587 pose, class_4597 buf, int light) {
            class_243 v = thrown.method_18798();
            // The factor converts radians to degrees. The same atan2-style helper gets pitch from
            // the vertical velocity against the horizontal length.
            float yRot = (float) (class_3532.method_15349(v.field_1352, v.field_1350) * 57.2957763671875);
            float xRot = (float) (class_3532.method_15349(v.field_1351, v.method_37267()) * 57.2957763671875);
            pose.method_22903();
            pose.method_22907(class_7833.field_40716.rotationDegrees(yRot - 90f));
            pose.method_22907(class_7833.field_40718.rotationDegrees(xRot));
            pose.method_22907(class_7833.field_40714.rotationDegrees(45f));
            float s = 0.05625f;
            pose.method_22905(s, s, s);
            pose.method_46416(-4f, 0f, 0f);
            class_4588 vc = buf.method_73477(class_12249.method_75990(THORN_ARROW));
            class_4587.class_4665 p = pose.method_23760();
            // Two quads at x = -7 form the rear cap, one facing each way along X with matching
            // normals, so the cap is seen from both sides.
            av(p, vc, -7, -2, -2, 0f, 0.15625f, -1, 0, 0, light);
            av(p, vc, -7, -2, 2, 0.15625f, 0.15625f, -1, 0, 0, light);
            av(p, vc, -7, 2, 2, 0.15625f, 0.3125f, -1, 0, 0, light);
            av(p, vc, -7, 2, -2, 0f, 0.3125f, -1, 0, 0, light);
            av(p, vc, -7, 2, -2, 0f, 0.15625f, 1, 0, 0, light);
            av(p, vc, -7, 2, 2, 0.15625f, 0.15625f, 1, 0, 0, light);
            av(p, vc, -7, -2, 2, 0.15625f, 0.3125f, 1, 0, 0, light);
            av(p, vc, -7, -2, -2, 0f, 0.3125f, 1, 0, 0, light);
            // Each turn adds 90 degrees about X before emitting a 16-unit quad, so the four quads
            // form a crossed pair of fins along the shaft. The rotations stay inside the push at
            // 195 and are undone at 220.
            for (int j = 0; j < 4; j++) {
                pose.method_22907(class_7833.field_40714.rotationDegrees(90f));
                p = pose.method_23760();
                av(p, vc, -8, -2, 0, 0f, 0f, 0, 1, 0, light);
                av(p, vc, 8, -2, 0, 0.5f, 0f, 0, 1, 0, light);
                av(p, vc, 8, 2, 0, 0.5f, 0.15625f, 0, 1, 0, light);
                av(p, vc, -8, 2, 0, 0f, 0.15625f, 0, 1, 0, light);
            }
            pose.method_22909();
        }

        /**
         * Emits one vertex at integer coordinates with opaque white colour, the given UV and
         * light, and a normal from the components.
         */
        private static void av(class_4587.class_4665 p, class_4588 vc, int x, int y, int z,
                float u, float v, int nx, int ny, int nz, int light) {
            vc.method_56824(p, x, y, z).method_39415(-1).method_22913(u, v)
                    .method_22922(class_4608.field_21444).method_60803(light)
                    .method_60831(p, nx, nz, ny);
        }

        /**
         * Builds a four-sided pyramid. The base is a diamond of radius r at depth back, and the
         * apex is on the axis at depth tip.
         */
        private static void spike(class_4587 pose, class_4588 vc, int light, float back, float tip, float r) {
            class_4587.class_4665 p = pose.method_23760();
            float[][] c = {{r, 0}, {0, r}, {-r, 0}, {0, -r}};
            for (int i = 0; i < 4; i++) {
                float[] a = c[i];
                float[] b = c[(i + 1) % 4];
                // Each face normal is the sum of its two base corners, with a fixed 0.2 forward
                // part. For corners (r, 0) and (0, r) it is (r, r, 0.2).
                float nx = a[0] + b[0];
                float ny = a[1] + b[1];
                vert(vc, p, a[0], a[1], back, 0, 1, light, nx, ny);
                vert(vc, p, b[0], b[1], back, 1, 1, light, nx, ny);
                // The apex is emitted twice so each triangle fills the four-vertex quad format.
                vert(vc, p, 0, 0, tip, 0.5f, 0, light, nx, ny);
                vert(vc, p, 0, 0, tip, 0.5f, 0, light, nx, ny);
            }
        }

        /**
         * Shared by spikes and vine prisms; the caller supplies the normal's X and Y.
         */
        private static void vert(class_4588 vc, class_4587.class_4665 p, float x, float y, float z,
                float u, float v, int light, float nx, float ny) {
            vc.method_56824(p, x, y, z).method_39415(-1).method_22913(u, v)
                    .method_22922(class_4608.field_21444).method_60803(light)
                    .method_60831(p, nx, ny, 0.2f);
        }

        /**
         * Draws a swaying vine from a point beside the holder's body to the projectile's lifted
         * centre. It splits the gap into segments and draws each as a prism.
         */
        private void vine(KingThrown thrown, class_1309 holder, float partial, class_4587 pose,
                class_4597 buf, int light, class_2960 tex, float thick) {
            // Body yaw is blended between previous and current values by the partial tick, then
            // turned to radians for the hand offset.
            double bodyYaw = Math.toRadians(class_3532.method_16439(partial, holder.field_6220, holder.field_6283));
            // The hand point is the interpolated holder position moved 0.45 sideways by the body
            // yaw and raised to 62 percent of the holder's height.
            class_243 hand = new class_243(
                    class_3532.method_16436(partial, holder.field_6014, holder.method_23317()),
                    class_3532.method_16436(partial, holder.field_6036, holder.method_23318()),
                    class_3532.method_16436(partial, holder.field_5969, holder.method_23321()))
                    .method_1031(-Math.cos(bodyYaw) * 0.45, holder.method_17682() * 0.62, -Math.sin(bodyYaw) * 0.45);
            // The projectile end gets the same +0.3 lift as the spike drawing, so the vine meets
            // the model's centre.
            class_243 at = new class_243(
                    class_3532.method_16436(partial, thrown.field_6014, thrown.method_23317()),
                    class_3532.method_16436(partial, thrown.field_6036, thrown.method_23318()) + 0.3,
                    class_3532.method_16436(partial, thrown.field_5969, thrown.method_23321()));
            // The vector runs from the projectile to the hand. The pose origin is the projectile,
            // so every point below is the projectile plus a fraction of this vector.
            class_243 d = hand.method_1020(at);
            double len = d.method_1033();
            // Gaps under 0.3 draw nothing.
            if (len < 0.3) return;
            // Segments are about 0.6 long with at least two. For example, a length of 2.0 gives
            // ceil(3.33) = 4 segments.
            int n = Math.max(2, (int) Math.ceil(len / 0.6));
            class_4588 vc = buf.method_73477(class_12249.method_75994(tex));
            // Sway goes along the cross product of the span with world up. If the span is nearly
            // vertical that product vanishes, and +X is used instead to avoid normalizing a zero
            // vector.
            class_243 side = d.method_1036(new class_243(0, 1, 0));
            side = side.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : side.method_1029();
            float age = thrown.field_6012 + partial;
            // The first segment starts at the lifted projectile centre (0, 0.3, 0).
            class_243 prev = new class_243(0, 0.3, 0);
            for (int i = 1; i <= n; i++) {
                double f = (double) i / n;
                // The sway peaks mid-span and travels along the length.
                double wave = Math.sin(f * Math.PI) * Math.sin(age * 0.6 + f * 6) * 0.25;
                // The point is a fraction f along the span, pushed sideways by the wave and lifted
                // 0.3. The sin(f * PI) factor pins both ends to zero sway.
                class_243 p = d.method_1021(f).method_1019(side.method_1021(wave)).method_1031(0, 0.3, 0);
                // Each segment is a four-sided prism, thicker toward the hand.
                stem(pose, vc, light, prev, p, (0.06f + 0.03f * (float) f) * thick);
                prev = p;
            }
        }

        /** One vine segment as a stretched four-sided prism. */
        private static void stem(class_4587 pose, class_4588 vc, int light, class_243 a, class_243 b, float r) {
            class_243 dir = b.method_1020(a);
            double len = dir.method_1033();
            // Segments shorter than 1.0E-4 are skipped because they cannot be aimed.
            if (len < 1.0E-4) return;
            pose.method_22903();
            // Moves to the segment start, then uses the same yaw and pitch as the spikes to turn
            // local +Z along the segment.
            pose.method_22904(a.field_1352, a.field_1351, a.field_1350);
            pose.method_22907(class_7833.field_40716.rotation((float) Math.atan2(dir.field_1352, dir.field_1350)));
            pose.method_22907(class_7833.field_40714.rotation((float) -Math.atan2(dir.field_1351,
                    Math.sqrt(dir.field_1352 * dir.field_1352 + dir.field_1350 * dir.field_1350))));
            class_4587.class_4665 p = pose.method_23760();
            float l = (float) len;
            // The square's corners go around the axis so that each pair forms one side face.
            float[][] c = {{r, r}, {-r, r}, {-r, -r}, {r, -r}};
            for (int i = 0; i < 4; i++) {
                float[] u = c[i];
                float[] w = c[(i + 1) % 4];
                float nx = u[0] + w[0];
                float ny = u[1] + w[1];
                vert(vc, p, u[0], u[1], 0, 0, 0, light, nx, ny);
                vert(vc, p, w[0], w[1], 0, 0.25f, 0, light, nx, ny);
                // The V coordinate equals the segment length, so the texture runs once per block
                // of length instead of stretching. Each face takes a quarter of U.
                vert(vc, p, w[0], w[1], l, 0.25f, l, light, nx, ny);
                vert(vc, p, u[0], u[1], l, 0, l, light, nx, ny);
            }
            pose.method_22909();
        }

        /**
         * Draws a row of block links from the projectile's lifted centre to the holder's hand
         * point, computed the same way as the vine.
         */
        private void chain(KingThrown thrown, class_1309 holder, float partial, class_4587 pose,
                class_4597 buf, int light) {
            double bodyYaw = Math.toRadians(class_3532.method_16439(partial, holder.field_6220, holder.field_6283));
            class_243 hand = new class_243(
                    class_3532.method_16436(partial, holder.field_6014, holder.method_23317()),
                    class_3532.method_16436(partial, holder.field_6036, holder.method_23318()),
                    class_3532.method_16436(partial, holder.field_5969, holder.method_23321()))
                    .method_1031(-Math.cos(bodyYaw) * 0.45, holder.method_17682() * 0.62, -Math.sin(bodyYaw) * 0.45);
            class_243 at = new class_243(
                    class_3532.method_16436(partial, thrown.field_6014, thrown.method_23317()),
                    class_3532.method_16436(partial, thrown.field_6036, thrown.method_23318()) + 0.3,
                    class_3532.method_16436(partial, thrown.field_5969, thrown.method_23321()));
            class_243 d = hand.method_1020(at);
            double len = d.method_1033();
            if (len < 0.3) return;
            // Links are at most 0.9 long with at least one. A length of 2.0 gives 3 links of 0.667
            // each.
            int n = Math.max(1, (int) Math.ceil(len / 0.9));
            Vector3f dir = d.method_1029().method_46409();
            // This rotation turns the block's +Y axis onto the span, so each link's scaled height
            // lies along it.
            Quaternionf along = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), dir);
            class_2680 link = class_2246.field_23985.method_9564();
            float seg = (float) (len / n);
            for (int i = 0; i < n; i++) {
                // Links span the hand-to-projectile gap, every other one
                // turned by 90 degrees.
                pose.method_22903();
                pose.method_22904(0, 0.3, 0);
                // Link i starts at fraction i / n of the span, after the shared 0.3 lift.
                pose.method_22904((d.field_1352 * i) / n, (d.field_1351 * i) / n, (d.field_1350 * i) / n);
                pose.method_22907(along);
                pose.method_22907(class_7833.field_40716.rotationDegrees(i % 2 == 0 ? 0f : 90f));
                // X and Z shrink to 0.8 and Y stretches to the link length. The -0.5 shift centres
                // the cube's footprint on the span.
                pose.method_22905(0.8f, seg, 0.8f);
                pose.method_22904(-0.5, 0, -0.5);
                KingRenderers.block(link, pose, buf, light, true);
                pose.method_22909();
            }
        }

        /**
         * Returns true for every frustum and position without testing the entity's bounds.
         */
        @Override public boolean method_3933(KingThrown t, class_4604 frustum, double x, double y, double z) { return true; }

        /**
         * Reports the block atlas as the texture, while the spike, vine and arrow paths bind their
         * own textures.
         */
        @Override public class_2960 getTextureLocation(KingThrown thrown) { return class_1059.field_5275; }
    }

    /** Rising root fangs drawn with the vanilla fang model. */
    public static final class Fang extends EntityRenderer<RootFang> {
        private static final class_2960 TEX = class_2960.method_60655("opus", "textures/entity/root_fangs.png");
        /**
         * Built once from the context's model layer and reused for every fang drawn by this
         * renderer.
         */
        private final class_568 model;

        public Fang(class_5617.class_5618 context) {
            super(context);
            model = new class_568(context.method_32167(class_5602.field_27565));
        }

        @Override
        public void render(RootFang fang, float yaw, float partial, class_4587 pose, class_4597 buf, int light) {
            // A progress of exactly 0 returns at once, so neither the model nor the parent render
            // runs.
            float p = fang.progress(partial);
            if (p == 0f) return;
            // Shrinks away over the last tenth of its progress.
            float k = 2f;
            // Scale holds at 2 up to 90 percent progress, then drops linearly to 0. At p = 0.95, k
            // = 2 * 0.05 / 0.1 = 1.
            if (p > 0.9f) k *= (1f - p) / 0.1f;
            pose.method_22903();
            pose.method_22907(class_7833.field_40716.rotationDegrees(90f - fang.method_36454()));
            // Negative X and Y scale flip the model upright. The shift and extra halving then
            // place it at the entity origin.
            pose.method_22905(-k, -k, k);
            pose.method_46416(0, -0.626f, 0);
            pose.method_22905(0.5f, 0.5f, 0.5f);
            // A fresh state object carries progress and yaw into the model, which sets its pose
            // from them before drawing.
            class_10020 state = new class_10020();
            state.field_53353 = p;
            state.field_53352 = fang.method_36454();
            model.method_62086(state);
            model.method_60879(pose, buf.method_73477(model.method_23500(TEX)), light, class_4608.field_21444);
            pose.method_22909();
            super.render(fang, yaw, partial, pose, buf, light);
        }

        @Override public class_2960 getTextureLocation(RootFang fang) { return TEX; }
    }

    /** A wall of stacked stones that rises out of the ground. */
    public static final class Wall extends EntityRenderer<KingWall> {
        public Wall(class_5617.class_5618 context) {
            super(context);
            this.field_4673 = 0f;
        }

        @Override
        public void render(KingWall wall, float yaw, float partial, class_4587 pose, class_4597 buf, int light) {
            // A cubic ease-out of the rise value. At up = 0.5 it gives 0.875, so the wall sits 3 *
            // 0.125 = 0.375 below its final height.
            float up = wall.risen(partial);
            float eased = 1f - (1f - up) * (1f - up) * (1f - up);
            // Seeding by entity id gives the same random sequence every frame, so stone offsets
            // and the top height do not flicker.
            Random random = new Random(wall.method_5628() * 31L);
            pose.method_22903();
            // Rises from below with an ease-out; cracks make it shake
            // sideways.
            pose.method_46416(0, -3f * (1f - eased), 0);
            // Turns the wall to face its yaw before any stone is placed.
            pose.method_22907(class_7833.field_40716.rotationDegrees(-wall.method_36454()));
            if (wall.cracks() > 0) {
                // Shifts 0.012 per crack, alternating sign on even and odd ticks. Three cracks
                // move it 0.036 left or right.
                pose.method_46416((wall.field_6012 % 2 == 0 ? 1 : -1) * 0.012f * wall.cracks(), 0, 0);
            }
            // Style 1: two narrowing columns crowned by a floating block.
            if (wall.style() == 1) {
                // Style 1 reads stones 0 to 2 from the wall's array, so that array must hold at
                // least three states.
                float time = wall.field_6012 + partial;
                for (int i = 0; i < 2; i++) {
                    pose.method_22903();
                    pose.method_46416(0, i, 0);
                    // Each column is one block tall and stacked at heights 0 and 1. Their widths
                    // are 0.7, then 0.58.
                    pose.method_22905(0.7f - i * 0.12f, 1.0f, 0.7f - i * 0.12f);
                    pose.method_22904(-0.5, 0, -0.5);
                    KingRenderers.block(wall.stones()[i], pose, buf, light, false);
                    pose.method_22909();
                }
                // The crown bobs, spins on a corner and is drawn at full
                // brightness.
                pose.method_22903();
                // The crown floats at 2.35 and bobs 0.08 up and down, turning about Y at 3 degrees
                // per tick.
                pose.method_46416(0, 2.35f + class_3532.method_15374(time * 0.12f) * 0.08f, 0);
                pose.method_22907(class_7833.field_40716.rotationDegrees(time * 3f));
                pose.method_22907(new org.joml.Quaternionf().rotateXYZ(0.6155f, 0, 0.7854f));
                pose.method_22905(0.5f, 0.5f, 0.5f);
                // Centring the half-size cube on the origin makes the tilt and spin turn it about
                // its middle.
                pose.method_22904(-0.5, -0.5, -0.5);
                KingRenderers.block(wall.stones()[2], pose, buf, 0xF000F0, false);
                pose.method_22909();
                // The second pop closes the outer push made before the rise offset.
                pose.method_22909();
                super.render(wall, yaw, partial, pose, buf, light);
                return;
            }
            // Running height of the next stone. Each stone sits at 98 percent of the previous
            // stone's height, so they overlap slightly.
            float y = 0f;
            for (int i = 0; i < 3; i++) {
                // Each stone is offset and tilted by a random seeded from
                // the entity id; the top stone gets a random height.
                float h = i < 2 ? 1.0f : 0.55f + random.nextFloat() * 0.45f;
                float wide = 1.12f - i * 0.1f;
                float deep = 0.95f - i * 0.12f;
                pose.method_22903();
                // Sideways offset is within ±0.06 and depth offset within ±0.05. Tilt limits widen
                // with i: ±2, ±4 and ±6 degrees about Z.
                pose.method_46416((random.nextFloat() - 0.5f) * 0.12f, y, (random.nextFloat() - 0.5f) * 0.1f);
                pose.method_22907(class_7833.field_40718.rotationDegrees((random.nextFloat() - 0.5f) * (4f + i * 4f)));
                pose.method_22907(class_7833.field_40714.rotationDegrees((random.nextFloat() - 0.5f) * (3f + i * 4f)));
                pose.method_22905(wide, h, deep);
                pose.method_22904(-0.5, 0, -0.5);
                KingRenderers.block(wall.stones()[i], pose, buf,
                        wall.style() == 1 && i == 2 ? 0xF000F0 : light, false);
                pose.method_22909();
                y += h * 0.98f;
            }
            // Pops the outer push once all three stones are drawn, then hands off to the parent
            // render.
            pose.method_22909();
            super.render(wall, yaw, partial, pose, buf, light);
        }

        @Override public class_2960 getTextureLocation(KingWall wall) { return class_1059.field_5275; }
    }
}

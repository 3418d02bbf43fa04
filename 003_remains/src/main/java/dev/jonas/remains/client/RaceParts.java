/*
 * Builds and draws each race's detail parts from one JSON resource per race. register() defines
 * two model layers, flesh and bone, for each race with data, each a humanoid skeleton with the
 * JSON parts hung on its bones. The first render call bakes those layers once and collects the
 * parts that sway or hover as motions. Each render copies the caller's bone poses onto the parts
 * model, resets and animates the moving parts, then draws the texture and, for flesh only, a
 * full-bright glow pass. Parsed JSON and baked sets stay cached in static arrays.
 */
package dev.jonas.remains.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.jonas.remains.Race;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * The races' detail parts, read from a JSON file per race. Each file holds a flesh and
 * a bone set of parts hung on the humanoid bones; parts may sway or hover, and are drawn
 * with their own texture and an optional glow texture.
 */
public final class RaceParts {
    private RaceParts() {
    }

    /**
     * These are the child names HumanoidModel looks up on its root; layer() creates all seven even
     * when a race hangs nothing on one.
     */
    private static final String[] BONES = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    /** Pivots of the humanoid bones, in the order of BONES. */
    private static final float[][] PIVOTS = {
            {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {-5, 2, 0}, {5, 2, 0}, {-1.9F, 12, 0}, {1.9F, 12, 0}};

    /**
     * For sway, axis is the letter from the JSON, degrees is the amplitude and speed is per age
     * tick; hover motions ignore axis and degrees.
     */
    private record Motion(ModelPart part, char axis, float degrees, float speed, float phase, boolean hover) {
    }

    /**
     * One baked parts set: the model carrying the parts, its motions, and the texture and glow
     * texture named after the race.
     */
    private static final class Set {
        final HumanoidModel<LivingEntity> model;
        final List<Motion> motion = new ArrayList<>();
        final ResourceLocation tex, glow;

        Set(HumanoidModel<LivingEntity> model, Race race) {
            this.model = model;
            String base = "textures/entity/raceparts/" + race.getSerializedName();
            this.tex = ResourceLocation.fromNamespaceAndPath("remains", base + ".png");
            this.glow = ResourceLocation.fromNamespaceAndPath("remains", base + "_glow.png");
        }
    }

    /**
     * Layer locations per race, with index 0 for flesh and 1 for bone; entries stay null for races
     * without parts data.
     */
    private static final ModelLayerLocation[][] LAYERS = new ModelLayerLocation[Race.values().length][2];
    /**
     * Parsed JSON per race, read at most once; a missing or unreadable file leaves an empty
     * object.
     */
    private static final com.google.gson.JsonObject[] DATA = new com.google.gson.JsonObject[Race.values().length];
    /**
     * Baked sets per race and per flesh/bone, built on the first set() call and kept afterwards.
     */
    @Nullable
    private static Set[][] baked;

    @Nullable
    private static com.google.gson.JsonObject data(Race race) {
        int i = race.ordinal();
        if (DATA[i] == null) {
            try (var in = RaceParts.class.getResourceAsStream("/assets/remains/raceparts/" + race.getSerializedName() + ".json")) {
                DATA[i] = in == null ? new com.google.gson.JsonObject()
                        : com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                com.mojang.logging.LogUtils.getLogger().warn("race parts for {} could not be read", race.getSerializedName(), e);
                DATA[i] = new com.google.gson.JsonObject();
            }
        }
        // A file without a "flesh" member counts as having no parts, so that race is skipped in
        // both registering and baking.
        return DATA[i].has("flesh") ? DATA[i] : null; // races without a parts file have none
    }

    /**
     * Must run during layer registration, before set() first bakes; only races given layers here
     * get baked.
     */
    static void register(net.neoforged.neoforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions e) {
        for (Race r : Race.values()) {
            var d = data(r);
            if (d == null) continue;
            for (int b = 0; b < 2; b++) { // 0 = flesh, 1 = bone
                String set = b == 0 ? "flesh" : "bone";
                LAYERS[r.ordinal()][b] = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath(
                        "remains", "parts_" + r.getSerializedName() + "_" + set), "main");
                // The supplier builds the layer from the already parsed JSON and the set name
                // captured on this loop pass.
                e.registerLayerDefinition(LAYERS[r.ordinal()][b], () -> layer(d, set));
            }
        }
    }

    private static LayerDefinition layer(com.google.gson.JsonObject d, String set) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // A missing set object leaves all seven bones empty.
        var bones = d.getAsJsonObject(set);
        for (int k = 0; k < BONES.length; k++) {
            PartDefinition bone = root.addOrReplaceChild(BONES[k], CubeListBuilder.create(),
                    PartPose.offset(PIVOTS[k][0], PIVOTS[k][1], PIVOTS[k][2]));
            // Parts hang on the bone in JSON order, positioned relative to the bone's pivot.
            if (bones != null && bones.has(BONES[k]))
                for (var p : bones.getAsJsonArray(BONES[k])) add(bone, p.getAsJsonObject());
        }
        // The texture is 64 by 64 when "size" is absent.
        int size = d.has("size") ? d.get("size").getAsInt() : 64;
        return LayerDefinition.create(mesh, size, size);
    }

    /**
     * Each part needs "cubes", "pivot", "rot", "name" and "children"; each cube needs a six-number
     * "box" (origin, then size), a two-number "uv" and an "inflate".
     */
    private static void add(PartDefinition parent, com.google.gson.JsonObject p) {
        CubeListBuilder cubes = CubeListBuilder.create();
        for (var ce : p.getAsJsonArray("cubes")) {
            var c = ce.getAsJsonObject();
            float[] b = floats(c.getAsJsonArray("box"));
            var uv = c.getAsJsonArray("uv");
            cubes.texOffs(uv.get(0).getAsInt(), uv.get(1).getAsInt())
                    .addBox(b[0], b[1], b[2], b[3], b[4], b[5], new CubeDeformation(c.get("inflate").getAsFloat()));
        }
        // Rotations are given in degrees in the JSON and converted to radians for the part pose.
        float[] at = floats(p.getAsJsonArray("pivot")), r = floats(p.getAsJsonArray("rot"));
        PartDefinition part = parent.addOrReplaceChild(p.get("name").getAsString(), cubes,
                PartPose.offsetAndRotation(at[0], at[1], at[2], rad(r[0]), rad(r[1]), rad(r[2])));
        // Children recurse onto this part, so they inherit its pivot and rotation.
        for (var ch : p.getAsJsonArray("children")) add(part, ch.getAsJsonObject());
    }

    private static float[] floats(com.google.gson.JsonArray array) {
        float[] f = new float[array.size()];
        for (int i = 0; i < f.length; i++) f[i] = array.get(i).getAsFloat();
        return f;
    }

    private static float rad(float deg) {
        return deg * Mth.DEG_TO_RAD;
    }

    @Nullable
    private static Set set(Race race, boolean bare) {
        // The first call bakes every race at once; later calls only index into the cache.
        if (baked == null) {
            baked = new Set[Race.values().length][2];
            for (Race r : Race.values()) {
                var d = data(r);
                // Races whose layers were never registered keep null sets.
                if (d == null || LAYERS[r.ordinal()][0] == null) continue;
                for (int b = 0; b < 2; b++) {
                    ModelPart root = Minecraft.getInstance().getEntityModels().bakeLayer(LAYERS[r.ordinal()][b]);
                    Set s = new Set(new HumanoidModel<>(root), r);
                    var bones = d.getAsJsonObject(b == 0 ? "flesh" : "bone");
                    for (String name : BONES) {
                        if (bones == null || !bones.has(name)) continue;
                        for (var p : bones.getAsJsonArray(name))
                            motion(s, root.getChild(name), p.getAsJsonObject());
                    }
                    baked[r.ordinal()][b] = s;
                }
            }
        }
        // bare selects the bone set (index 1), otherwise flesh (index 0); the result is null for
        // races without parts.
        return baked[race.ordinal()][bare ? 1 : 0];
    }

    private static void motion(Set s, ModelPart parent, com.google.gson.JsonObject p) {
        ModelPart part = parent.getChild(p.get("name").getAsString());
        // The phase comes from the low eight bits of the name's hash divided by 40, giving a value
        // from 0 to 6.375, about one sine period.
        float phase = (p.get("name").getAsString().hashCode() & 0xff) / 40f; // so parts don't sway in unison
        if (p.has("sway")) {
            var w = p.getAsJsonArray("sway");
            // The sway array is [axis, degrees, speed], and only the first character of the axis
            // string is kept.
            s.motion.add(new Motion(part, w.get(0).getAsString().charAt(0),
                    w.get(1).getAsFloat(), w.get(2).getAsFloat(), phase, false));
        }
        if (p.has("hover"))
            s.motion.add(new Motion(part, 'y', 0, 0.08F, phase, true));
        // Children are walked the same way add() built them, so moving parts are found at any
        // depth.
        for (var ch : p.getAsJsonArray("children")) motion(s, part, ch.getAsJsonObject());
    }

    public static void render(HumanoidModel<?> figure, PoseStack pose, MultiBufferSource buf, int light, int overlay,
                              Race race, boolean bare, int tint, boolean alive, float age, float stride, float glow) {
        Set s = set(race, bare);
        if (s == null) return;
        var m = s.model;
        // Copying the figure's bones makes the parts follow its pose and animation.
        m.young = figure.young;
        copy(m.head, figure.head);
        copy(m.hat, figure.hat);
        copy(m.body, figure.body);
        copy(m.rightArm, figure.rightArm);
        copy(m.leftArm, figure.leftArm);
        copy(m.rightLeg, figure.rightLeg);
        copy(m.leftLeg, figure.leftLeg);
        for (var mo : s.motion) {
            // resetPose restores the baked pose, so the offsets added below do not pile up from
            // frame to frame.
            mo.part().resetPose();
            if (mo.hover()) {
                // Hovering parts vanish on the dead.
                mo.part().visible = alive;
                if (alive) {
                    // The bob moves 0.7 units up and down, and the spin adds 0.025 radians per
                    // tick of age.
                    mo.part().y += Mth.sin(age * mo.speed() + mo.phase()) * 0.7F;
                    mo.part().yRot += age * 0.025F;
                }
                continue;
            }
            if (!alive) continue; // the dead are still
            // With 10 degrees and a stride of 0.5, the amplitude becomes 18 degrees and the swing
            // runs 1.5 times as fast; a stride of 0 leaves the plain sway.
            float a = rad(mo.degrees()) * (1 + 1.6F * stride) * Mth.sin(age * mo.speed() * (1 + stride) + mo.phase());
            switch (mo.axis()) {
                // 'x' swings only one way about X and 'f' only the other way, 'y' swings both ways
                // about Y, and any other letter swings about Z.
                case 'x' -> mo.part().xRot += Math.abs(a);
                case 'f' -> mo.part().xRot -= Math.abs(a);
                case 'y' -> mo.part().yRot += a;
                default -> mo.part().zRot += a;
            }
        }
        // The no-cull cutout type also shows back faces of thin parts.
        m.renderToBuffer(pose, buf.getBuffer(RenderType.entityCutoutNoCull(s.tex)), light, overlay, tint);
        if (glow > 0 && !bare) {
            // Glow is clamped to 0..1 before becoming a grey tint, so 0.78 gives 198; the bone set
            // never glows.
            int c = (int) (255 * Mth.clamp(glow, 0, 1));
            m.renderToBuffer(pose, buf.getBuffer(RenderType.eyes(s.glow)), LightTexture.FULL_BRIGHT,
                    overlay, 0xFF000000 | c << 16 | c << 8 | c);
        }
    }

    /**
     * copyFrom carries the position and rotation; visibility and scale are copied too, so hidden
     * or scaled bones hide or scale their parts.
     */
    private static void copy(ModelPart to, ModelPart from) {
        to.copyFrom(from);
        to.visible = from.visible;
        to.xScale = from.xScale;
        to.yScale = from.yScale;
        to.zScale = from.zScale;
    }
}

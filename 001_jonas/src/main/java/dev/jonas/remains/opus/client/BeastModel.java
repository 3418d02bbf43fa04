package dev.jonas.remains.opus.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jonas.opus.neo.client.legacy.HierarchicalModel;
import dev.jonas.opus.neo.neoforge.client.event.EntityRenderersEvent;
import dev.jonas.remains.opus.Opus;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_5601;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * A {@link HierarchicalModel} built from a JSON model file: an ordered bone list
 * (name, parent, pivot), a parts list of cubes on those bones (offset, rotation,
 * origin, size, grow, uv) and the texture size.
 * <p>
 * After the animator has posed the bones, each bone's pose is eased toward the
 * animated one per entity ({@link #lag}), and an optional second animator
 * ({@link #settle}) runs on top.
 */
public class BeastModel<T extends class_1297> extends HierarchicalModel<T> {

    /** Poses the model for an entity at the given age and partial tick. */
    public interface Animator<T> {
        void pose(BeastModel<?> model, T entity, float age, float partialTick);
    }

    /**
     * These static maps are keyed by beast name and filled by register(). A beast that was never
     * registered gets no layer, no glow and no bones.
     */
    private static final java.util.Map<String, class_5601> LAYERS = new java.util.HashMap<>();
    private static final java.util.Map<String, Boolean> GLOWS = new java.util.HashMap<>();
    private static final java.util.Map<String, List<String>> BONES = new java.util.HashMap<>();

    private final class_630 root;
    private final java.util.Map<String, class_630> bones = new java.util.HashMap<>();

    private final Animator<T> animator;
    /** Partial tick of the frame being drawn, passed on to the animators. */
    public float partialTick;
    @Nullable
    public Animator<T> settle;

    /**
     * Only bones named in the beast's file are looked up, and a name missing from the tree is
     * skipped.
     */
    public BeastModel(class_630 root, String beast, Animator<T> animator) {
        this.root = root;
        this.animator = animator;
        for (String name : BONES.getOrDefault(beast, List.of()))
            getAnyDescendantWithName(name).ifPresent(p -> bones.put(name, p));
    }

    /** A bone by name, null if the file has none. */
    public class_630 bone(String name) {
        return bones.get(name);
    }

    public boolean has(String name) {
        return bones.containsKey(name);
    }

    @Override
    public class_630 root() {
        return root;
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
                          float headPitch) {
        // Every part is reset before posing, so one frame's pose never builds on the previous one.
        root.method_32088().forEach(class_630::method_41923);
        animator.pose(this, entity, ageInTicks, partialTick);
        // Smoothing runs on the animator's fresh pose, which is why it comes between the two
        // animators.
        smooth(entity, ageInTicks);
        // The optional second animator runs after the smoothing.
        if (settle != null) settle.pose(this, entity, ageInTicks, partialTick);
    }

    /** The bone and its named ancestors, outermost first, at most 32 deep. */
    public java.util.List<class_630> chain(String bone) {
        java.util.LinkedList<class_630> out = new java.util.LinkedList<>();
        // Each parent is found by scanning every bone. The walk stops at an unknown bone or after
        // 32 bones, which also ends a loop.
        for (String at = bone, p; at != null && out.size() < 32; at = p) {
            class_630 b = bones.get(at);
            if (b == null) break;
            out.addFirst(b);
            p = null;
            for (var e : bones.entrySet())
                if (e.getValue().method_41919(at)) { p = e.getKey(); break; }
        }
        return out;
    }

    /**
     * A point in the last bone's coordinates, in model units, taken through the
     * current pose of the root and of every bone in the chain.
     */
    public org.joml.Vector3f modelPoint(java.util.List<class_630> chain,
                                        float x, float y, float z) {
        // The root transform comes first, then the chain from outermost to innermost, the same
        // order as drawing. Units are divided by 16 here and multiplied back at the end, so 8
        // becomes 0.5 and then 8 again.
        class_4587 ps = new class_4587();
        root.method_22703(ps);
        for (class_630 b : chain) b.method_22703(ps);
        Vector4f v = new Vector4f(x / 16, y / 16, z / 16, 1);
        v.mul(ps.method_23760().method_23761());
        return new org.joml.Vector3f(v.x * 16, v.y * 16, v.z * 16);
    }

    /**
     * From model units to a world position for an entity at {@code pos} facing
     * {@code bodyYaw}: x and y flipped, raised by 1.501 blocks, and turned by
     * {@code 180 - bodyYaw} about Y.
     */
    public static class_243 toWorld(Vector3f m, class_243 pos, float bodyYaw) {
        // With bodyYaw 180 the turn is zero. A point (16, -24, 0) then lands at pos + (-1, 3.001,
        // 0).
        double x = -m.x / 16.0, y = -m.y / 16.0 + 1.501, z = m.z / 16.0;
        double r = Math.toRadians(180 - bodyYaw), c = Math.cos(r), s = Math.sin(r);
        return pos.method_1031(x * c + z * s, y, -x * s + z * c);
    }

    // Smoothing state: the default rate, each entity's last smoothed pose and age, and the rules from lag().
    public float follow = 0.35f;
    /**
     * The state is keyed by entity id, because one model instance draws many entities.
     */
    private final java.util.Map<Integer, float[]> last = new java.util.HashMap<>();
    private final java.util.Map<Integer, Float> lastAge = new java.util.HashMap<>();
    /**
     * Indices into order, rates and the six-float blocks all match. Rates take their names from
     * bones.keySet(), which lines up with bones.values() only while bones stays unchanged.
     */
    private java.util.List<class_630> order;
    private float[] rates;
    private final java.util.List<Object[]> rules = new java.util.ArrayList<>();

    /**
     * Gives the bones named {@code prefix} plus a number the smoothing rate
     * {@code base - step * number}, at least 0.05; the bare prefix counts as 0.
     * Other bones keep {@link #follow}. A later matching rule overrides an earlier one.
     */
    public BeastModel<T> lag(String prefix, float base, float step) {
        rules.add(new Object[]{prefix, base, step});
        // Rates are recomputed on the next frame, so rules may be added at any time.
        rates = null;
        return this;
    }

    /**
     * Eases every bone's position and rotation toward the animated pose, per
     * entity. The first frame, a gap of more than 20 ticks or a rewind restarts
     * from the animated pose.
     */
    private void smooth(T entity, float age) {
        if (order == null) order = new java.util.ArrayList<>(bones.values());
        if (rates == null) {
            rates = new float[order.size()];
            java.util.List<String> names = new java.util.ArrayList<>(bones.keySet());
            for (int i = 0; i < rates.length; i++) {
                rates[i] = follow;
                for (Object[] r : rules) {
                    String prefix = (String) r[0], n = names.get(i);
                    if (!n.startsWith(prefix)) continue;
                    String tail = n.substring(prefix.length());
                    // For a rule ("tail", 0.5, 0.1), "tail3" gets 0.2 and "tail12" is clamped to
                    // 0.05. "tailTip" has a non-digit tail, so the rule skips it.
                    int s = tail.chars().allMatch(Character::isDigit) && !tail.isEmpty()
                            ? Integer.parseInt(tail) : tail.isEmpty() ? 0 : -1;
                    if (s >= 0) rates[i] = Math.max(0.05f, (float) r[1] - (float) r[2] * s);
                }
            }
        }
        int n = order.size();
        float[] prev = last.get(entity.method_5628());
        Float before = lastAge.get(entity.method_5628());
        lastAge.put(entity.method_5628(), age);
        // A length mismatch also restarts, which covers a change in the bone count.
        if (prev == null || prev.length != n * 6 || before == null || age - before > 20 || age < before) {
            prev = new float[n * 6];
            for (int i = 0; i < n; i++) put(prev, i, order.get(i));
            last.put(entity.method_5628(), prev);
            // Past 64 entities, all state except the current entity's is dropped.
            if (last.size() > 64) {
                last.keySet().removeIf(id -> id != entity.method_5628());
                lastAge.keySet().removeIf(id -> id != entity.method_5628());
            }
            return;
        }
        float dt = age - before;
        // dt can only be 0 here, since a rewind already restarted above. The stored pose
        // overwrites the animator's.
        if (dt <= 0) { for (int i = 0; i < n; i++) get(prev, i, order.get(i)); return; } // same frame again: hold it still
        for (int i = 0; i < n; i++) {
            // Exponential approach over the elapsed ticks, so the result does not depend on the frame rate.
            float a = 1 - (float) Math.exp(-rates[i] * dt);
            class_630 p = order.get(i);
            int k = i * 6;
            prev[k] += (p.field_3657 - prev[k]) * a;
            prev[k + 1] += (p.field_3656 - prev[k + 1]) * a;
            prev[k + 2] += (p.field_3655 - prev[k + 2]) * a;
            prev[k + 3] += (p.field_3654 - prev[k + 3]) * a;
            prev[k + 4] += (p.field_3675 - prev[k + 4]) * a;
            prev[k + 5] += (p.field_3674 - prev[k + 5]) * a;
            get(prev, i, p);
        }
    }

    /**
     * put() and get() must keep the same six-float layout per bone as smooth().
     */
    private static void put(float[] v, int i, class_630 p) {
        int k = i * 6;
        v[k] = p.field_3657; v[k + 1] = p.field_3656; v[k + 2] = p.field_3655;
        v[k + 3] = p.field_3654; v[k + 4] = p.field_3675; v[k + 5] = p.field_3674;
    }

    private static void get(float[] v, int i, class_630 p) {
        int k = i * 6;
        p.field_3657 = v[k]; p.field_3656 = v[k + 1]; p.field_3655 = v[k + 2];
        p.field_3654 = v[k + 3]; p.field_3675 = v[k + 4]; p.field_3674 = v[k + 5];
    }

    public static class_5601 layer(String beast) {
        return LAYERS.get(beast);
    }

    public static boolean glows(String beast) {
        return GLOWS.getOrDefault(beast, false);
    }

    /** Damage stage: 0 above two thirds of the health, 1 above a third, 2 below that or dead. */
    public static int stage(class_1309 e) {
        // 15 of 30 health is stage 1 and 9 of 30 is stage 2. A max of 0 gives NaN, which fails
        // both comparisons, so the stage is 0 unless the entity is dead.
        float f = e.method_6032() / e.method_6063();
        return e.method_29504() || f < 1f / 3f ? 2 : f < 2f / 3f ? 1 : 0;
    }

    private static final java.util.Map<String, class_2960> STAGED = new java.util.HashMap<>();

    /** The texture for a damage stage: the plain one for 0, otherwise the beast's {@code _hurt} variant. */
    public static class_2960 texture(String beast, int stage) {
        // Only the staged paths are cached. The "g" suffix keeps the glow entries apart from the
        // plain ones for the same beast and stage.
        return stage == 0 ? texture(beast) : STAGED.computeIfAbsent(beast + stage, id ->
                class_2960.method_60655("opus", "textures/entity/beast/" + beast + "_hurt" + stage + ".png"));
    }

    public static class_2960 glowTexture(String beast, int stage) {
        return stage == 0 ? glowTexture(beast) : STAGED.computeIfAbsent(beast + stage + "g", id ->
                class_2960.method_60655("opus", "textures/entity/beast/" + beast + "_hurt" + stage + "_glow.png"));
    }

    public static class_2960 texture(String beast) {
        return class_2960.method_60655("opus", "textures/entity/beast/" + beast + ".png");
    }

    public static class_2960 glowTexture(String beast) {
        return class_2960.method_60655("opus", "textures/entity/beast/" + beast + "_glow.png");
    }

    public static void register(EntityRenderersEvent.RegisterLayerDefinitions e, String... beasts) {
        for (String beast : beasts) {
            String path = "/assets/opus/models/beast/" + beast + ".json";
            try (var in = BeastModel.class.getResourceAsStream(path)) {
                // A missing file is logged and skipped, so layer() returns null for that beast.
                if (in == null) {
                    Opus.LOG.error("No model for the beast {}", beast);
                    continue;
                }
                JsonObject json = JsonParser.parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))
                        .getAsJsonObject();
                class_5601 loc = new class_5601(class_2960.method_60655("opus", "beast/" + beast), "main");
                LAYERS.put(beast, loc);
                GLOWS.put(beast, json.get("glow").getAsBoolean());
                java.util.List<String> names = new java.util.ArrayList<>();
                for (com.google.gson.JsonElement b : json.getAsJsonArray("bones"))
                    names.add(b.getAsJsonObject().get("name").getAsString());
                BONES.put(beast, names);
                // Building is deferred until the definition is requested, and the parsed JSON is
                // kept until then.
                e.registerLayerDefinition(loc, () -> build(json));
            } catch (Exception ex) {
                Opus.LOG.error("Could not read the model of the beast {}", beast, ex);
            }
        }
    }

    private static class_5607 build(JsonObject json0) {
        JsonObject json = dev.jonas.remains.client.Flush.apart(json0);
        class_5609 mesh = new class_5609();
        class_5610 top = mesh.method_32111();
        java.util.Map<String, class_5610> defs = new java.util.HashMap<>();
        // Bones must be declared before their children: the file's order is exactly that.
        for (com.google.gson.JsonElement el : json.getAsJsonArray("bones")) {
            JsonObject b = el.getAsJsonObject();
            String parent = b.get("parent").isJsonNull() ? null : b.get("parent").getAsString();
            float[] p = floats(b.getAsJsonArray("pivot"));
            // A parent must appear earlier in the list; otherwise defs has no entry and the build
            // fails.
            class_5610 up = parent == null ? top : defs.get(parent);
            defs.put(b.get("name").getAsString(), up.method_32117(b.get("name").getAsString(),
                    class_5606.method_32108(), class_5603.method_32090(p[0], p[1], p[2])));
        }
        int i = 0;
        for (com.google.gson.JsonElement el : json.getAsJsonArray("parts")) {
            JsonObject part = el.getAsJsonObject();
            float[] off = floats(part.getAsJsonArray("offset"));
            float[] rot = floats(part.getAsJsonArray("rot"));
            float[] o = floats(part.getAsJsonArray("origin")), g = floats(part.getAsJsonArray("grow"));
            JsonArray s = part.getAsJsonArray("size"), uv = part.getAsJsonArray("uv");
            // Each cube gets its own child named "~" plus a running index, so parts never share a
            // name.
            defs.get(part.get("bone").getAsString()).method_32117("~" + i++,
                    class_5606.method_32108().method_32101(uv.get(0).getAsInt(), uv.get(1).getAsInt())
                            .method_32098(o[0], o[1], o[2],
                                    s.get(0).getAsInt(), s.get(1).getAsInt(), s.get(2).getAsInt(),
                                    new class_5605(g[0], g[1], g[2])),
                    class_5603.method_32091(off[0], off[1], off[2], rot[0], rot[1], rot[2]));
        }
        JsonArray t = json.getAsJsonArray("tex");
        // "tex" holds the texture width and then the height.
        return class_5607.method_32110(mesh, t.get(0).getAsInt(), t.get(1).getAsInt());
    }

    private static float[] floats(JsonArray a) {
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }
}

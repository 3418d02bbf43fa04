package dev.jonas.remains.opus.living;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jonas.remains.Person;
import dev.jonas.remains.Ragdoll;
import dev.jonas.remains.opus.Opus;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * The figures as they stand: the data-driven Ragdoll body resolves its part
 * list here, from the folk model JSON, cached per look.
 */
public final class Figures implements Ragdoll.Builds {
    /**
     * Misses are kept as empty Optionals, since computeIfAbsent stores no null. A look that failed
     * to read is never retried.
     */
    private static final Map<String, Optional<float[][]>> FIGURES = new ConcurrentHashMap<>();

    public static void register() {
        Ragdoll.builds = new Figures();
    }

    @Override
    @Nullable
    public float[][] figure(Person who, String look) {
        float[][] f = load(look);
        // The race and variant fallback is only tried when a person is given.
        if (f == null && who != null)
            f = load(Looks.fallback(who.race(), who.variant()));
        return f;
    }

    @Nullable
    private static float[][] load(String look) {
        // A null or empty look returns before the cache and is never stored.
        if (look == null || look.isEmpty()) return null;
        return FIGURES.computeIfAbsent(look, l -> Optional.ofNullable(read(l))).orElse(null);
    }

    @Nullable
    private static float[][] read(String look) {
        String path = "/assets/opus/models/folk/" + look + ".json";
        try (InputStream in = Figures.class.getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject j = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return build(j);
        } catch (Exception ex) {
            Opus.LOG.error("Could not read the figure of {}", look, ex);
            return null;
        }
    }

    /** A figure's bones and cubes, resolved into the fourteen rig points the
     *  ragdoll needs: the neck at 0,0,0, the four limb joints, four hip points,
     *  the head, and the tips of the four limbs.
     *  Null when the model lacks a needed bone or its proportions don't fit. */
    @Nullable
    static float[][] build(JsonObject j) {
        JsonObject bones = j.getAsJsonObject("bones");
        float[] armR = pivot(bones, "arm-1"), armL = pivot(bones, "arm1");
        float[] legR = pivot(bones, "leg-1"), legL = pivot(bones, "leg1");
        float[] body = pivot(bones, "body"), head = pivot(bones, "head");
        if (armR == null || armL == null || legR == null || legL == null
                || body == null || head == null) return null;
        // the extent of the cubes on each bone ([x0,y0,z0,x1,y1,z1])
        Map<String, float[]> reach = new HashMap<>();
        for (JsonElement el : j.getAsJsonArray("parts")) {
            JsonObject p = el.getAsJsonObject();
            String bone = p.get("bone").getAsString();
            float[] o = floats(p.getAsJsonArray("origin")), s = floats(p.getAsJsonArray("size"));
            float[] t = p.has("offset") ? floats(p.getAsJsonArray("offset")) : new float[3];
            // The sentinels let the first cube on a bone set both bounds.
            float[] r = reach.computeIfAbsent(bone, b -> new float[]{
                    1e9f, 1e9f, 1e9f, -1e9f, -1e9f, -1e9f});
            for (int axis = 0; axis < 3; axis++) {
                r[axis] = Math.min(r[axis], o[axis] + t[axis]);
                r[axis + 3] = Math.max(r[axis + 3], o[axis] + t[axis] + s[axis]);
            }
        }
        float[] armReachR = reach.get("arm-1"), armReachL = reach.get("arm1");
        float[] legReachR = reach.get("leg-1"), legReachL = reach.get("leg1");
        float[] bodyReach = reach.get("body"), headReach = reach.get("head");
        if (armReachR == null || armReachL == null || legReachR == null
                || legReachL == null || bodyReach == null || headReach == null) return null;
        // Y grows downward in this frame. The head sits at -up, and the hips must lie below the
        // shoulders by having a larger y.
        float hip = (legR[1] + legL[1]) / 2f;
        // the body's front and back rows; a fixed span when the body is too thin
        float front = body[2] + bodyReach[2] + 1f, back = body[2] + bodyReach[5] - 1f;
        // With body pivot z 0, a cube from z -1 to 1 insets to front 0 and back 0, then falls back
        // to -2 and 2.
        if (back - front < 2f) { front = -2f; back = 2f; }
        float hx = head[0] + (headReach[0] + headReach[3]) / 2f,
                hy = head[1] + (headReach[1] + headReach[4]) / 2f,
                hz = head[2] + (headReach[2] + headReach[5]) / 2f;
        // The head goes straight up at its distance from the neck, never nearer than 3.
        float up = Math.max(3f, (float) Math.sqrt(hx * hx + hy * hy + hz * hz));
        float[][] f = new float[14][];
        f[0] = new float[]{0f, 0f, 0f};
        f[1] = armR.clone();
        f[2] = armL.clone();
        f[3] = legR.clone();
        f[4] = legL.clone();
        // Hip points sit at a third and five sixths of hip height; hip 12 gives 4 and 10.
        f[5] = new float[]{0f, hip / 3f, front};
        f[6] = new float[]{0f, hip / 3f, back};
        f[7] = new float[]{0f, hip * 5f / 6f, front};
        f[8] = new float[]{0f, hip * 5f / 6f, back};
        f[9] = new float[]{0f, -up, 0f};
        // Limb tips extend by the bone's lowest cube edge, at least 4. An arm pivot at y 2 with
        // cubes down to 10 gives a tip at 12.
        f[10] = new float[]{armR[0], armR[1] + Math.max(4f, armReachR[4]), armR[2]};
        f[11] = new float[]{armL[0], armL[1] + Math.max(4f, armReachL[4]), armL[2]};
        f[12] = new float[]{legR[0], legR[1] + Math.max(4f, legReachR[4]), legR[2]};
        f[13] = new float[]{legL[0], legL[1] + Math.max(4f, legReachL[4]), legL[2]};
        // reject figures whose hips sit no lower than the shoulders or whose arms overlap
        if (hip <= Math.max(armR[1], armL[1]) || Math.abs(armL[0] - armR[0]) < 2f) return null;
        return f;
    }

    @Nullable
    private static float[] pivot(JsonObject bones, String name) {
        if (!bones.has(name)) return null;
        return floats(bones.getAsJsonObject(name).getAsJsonArray("pivot"));
    }

    private static float[] floats(JsonArray a) {
        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();
        return f;
    }
}

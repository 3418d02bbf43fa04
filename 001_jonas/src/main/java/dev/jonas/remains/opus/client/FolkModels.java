package dev.jonas.remains.opus.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.jonas.opus.neo.neoforge.client.event.EntityRenderersEvent;
import dev.jonas.remains.Person;
import dev.jonas.remains.client.Designed;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.living.Looks;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_5601;
import net.minecraft.class_5607;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The folk models, read from the JSON files under {@code assets/opus/models/folk}.
 */
public final class FolkModels {

    private FolkModels() {}

    /** The layers by look name. */
    private static final Map<String, class_5601> LAYERS = new HashMap<>();

    /** Which of them have a glow layer. */
    private static final Map<String, Boolean> GLOWS = new HashMap<>();
    public static class_5601 layer(String look) { return LAYERS.get(look); }
    /**
     * A look that never loaded does not glow.
     */
    public static boolean glows(String look) { return GLOWS.getOrDefault(look, false); }

    /** The skins, by name. */
    private static final Map<String, class_2960> TEXTURES = new HashMap<>();
    /** The glow textures laid over them, by name. */
    private static final Map<String, class_2960> GLOW_TEXTURES = new HashMap<>();

    /** The skin a look is drawn in. */
    public static class_2960 texture(String look) {
        // Built once per name, then reused.
        return TEXTURES.computeIfAbsent(look,
                l -> class_2960.method_60655("opus", "textures/entity/folk/" + l + ".png"));
    }

    /** Its glow texture. */
    public static class_2960 glow(String look) {
        return GLOW_TEXTURES.computeIfAbsent(look,
                l -> class_2960.method_60655("opus", "textures/entity/folk/" + l + "_glow.png"));
    }

    /** The source handed to the renderer. */
    private static final Designed.Source SOURCE = new Designed.Source() {

        // A live view of the keys, not a copy.
        @Override
        public Collection<String> looks() {

            // Only the looks whose model was loaded.
            return LAYERS.keySet();
        }

        /** The shape part of a look, before any ~. */
        private static String base(String look) {

            int i = look.indexOf('~');
            return i < 0 ? look : look.substring(0, i);
        }

        @Override
        public class_5601 layer(String look) { return LAYERS.get(base(look)); }

        @Override
        public String look(Person who, String stored) {

            // A stored look without a loaded shape falls back to the race's default, or to none.
            if (LAYERS.containsKey(base(stored))) return stored;
            // The fallback is kept only if its own model loaded, else no look.
            String l = Looks.fallback(who.race(), who.variant());
            return LAYERS.containsKey(l) ? l : "";
        }

        @Override
        public class_2960 texture(String look, String suffix) {

            // A look with gear after a ~ is drawn in the shape_gear skin.
            int i = look.indexOf('~');
            // "a~b" is drawn in the "a_b" skin, and the suffix is then ignored.
            if (i >= 0)
                return FolkModels.texture(look.substring(0, i) + "_" + look.substring(i + 1));
            return class_2960.method_60655("opus", "textures/entity/folk/" + look + suffix + ".png");
        }

        @Override
        public class_2960 cause(String look, String cause) {

            // Cause overlays belong to the shape, without the gear.
            return class_2960.method_60655("opus",
                    "textures/entity/folk/cause/" + base(look) + "_" + cause + ".png");
        }

        @Override
        public float[] boneScale(String look) {

            // The gear is dropped first, so race and boss tests see the shape alone.
            look = base(look);

            // Kin looks carry a "kin_" prefix before the race.
            if (look.startsWith("kin_")) look = look.substring(4);

            // Each race scales the frame differently.
            float[] s = look.startsWith("orc_")   ? new float[] { 1.30F, 1.20F, 1.30F }
                      : look.startsWith("elf_")   ? new float[] { 0.95F, 1.14F, 0.95F }
                      : look.startsWith("dwarf_") ? new float[] { 1.15F, 0.85F, 1.15F }
                      : look.startsWith("ashen_") ? new float[] { 1.06F, 1.04F, 1.06F }
                      : new float[] { 1F, 1F, 1F };

            // The named bosses stand taller.
            boolean boss = look.equals("orc_grukk") || look.equals("elf_aelwen")
                    || look.equals("human_lord_barrow") || look.equals("human_master_voss")
                    || look.equals("dwarf_king") || look.equals("ashen_ember_king");

            // The arrays above are new each call, so scaling in place touches no shared values. A
            // boss general gets 1.12 × 1.06 ≈ 1.187; an orc boss's height is 1.20 × 1.12 = 1.344.
            if (boss) {

                s[0] *= 1.12F;
                s[1] *= 1.12F;
                s[2] *= 1.12F;
            }

            // Generals stand a little taller too.
            if (look.endsWith("_general")) {

                s[0] *= 1.06F;
                s[1] *= 1.06F;
                s[2] *= 1.06F;
            }

            // A fresh array each call, free for the caller to change.
            return s;
        }
    };

    /** Loads the model of every known look and registers its layer. */
    public static void register(EntityRenderersEvent.RegisterLayerDefinitions e) {

        // The source reads LAYERS live, so looks loaded below are seen by it.
        Designed.source = SOURCE;

        // Arrays.asList is fixed-size, so it is copied before more names are added.
        java.util.List<String> all = new java.util.ArrayList<>(java.util.Arrays.asList(Looks.NAMES));
        all.addAll(dev.jonas.remains.opus.kin.Kin.shapes());
        all.addAll(RaceArmour.names());
        for (String look : all) {

            // The empty name stands for no look and has no model.
            if (look.isEmpty()) continue;

            String path = "/assets/opus/models/folk/" + look + ".json";
            try (java.io.InputStream in = FolkModels.class.getResourceAsStream(path)) {

                // A look with no model file stays out of LAYERS, so the source falls back for it.
                if (in == null) continue;

                JsonObject j = JsonParser.parseReader(
                        new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();

                class_5601 loc = new class_5601(
                        class_2960.method_60655("opus", "folk/" + look), "main");
                // Put before the rest is read; if a later read throws, the look keeps its layer
                // while its glow, hands and fits stay unset.
                LAYERS.put(look, loc);

                // Whether the look has a glow layer.
                GLOWS.put(look, j.get("glow").getAsBoolean());

                // The grip points of both hands.
                HANDS.put(look, new float[][] { hand(j, "arm-1"), hand(j, "arm1") });

                // The boxes the gear is fitted to.
                FITS.put(look, fits(j));

                // The lambda holds the parsed JSON until the definition is built.
                e.registerLayerDefinition(loc, () -> build(j));
            } catch (Exception ex) {

                // One bad model is logged and the other looks still load.
                Opus.LOG.error("Could not read the model of {}", look, ex);
            }
        }
    }

    /** The boxes each fit bone covers, by look. */
    private static final Map<String, float[][]> FITS = new HashMap<>();
    private static final String[] FIT_BONES = { "head", "body", "arm-1", "arm1", "leg-1", "leg1" };

    /** The covered boxes of a look's bones; null if the look has no model. */
    @Nullable
    public static float[][] fit(String look) { return FITS.get(look); }

    /** The box each fit bone covers: its largest cube, widened by other large cubes centred over it. */
    private static float[][] fits(JsonObject j) {

        float[][] out = new float[FIT_BONES.length][];
        JsonObject bones = j.getAsJsonObject("bones");

        for (int b = 0; b < FIT_BONES.length; b++) {

            // One axis-aligned box per cube of the bone, with the cube's rotation applied.
            java.util.List<float[]> boxes = new java.util.ArrayList<>();

            for (JsonElement el : j.getAsJsonArray("parts")) {

                JsonObject p = el.getAsJsonObject();
                if (!p.get("bone").getAsString().equals(FIT_BONES[b])) continue;

                float[] r = floats(p.getAsJsonArray("rot"));
                float[] or = floats(p.getAsJsonArray("origin"));
                float[] sz = floats(p.getAsJsonArray("size"));
                float[] g = floats(p.getAsJsonArray("grow"));
                float[] t = floats(p.getAsJsonArray("offset"));

                // rot holds x, y, z angles, read as radians by JOML and applied in ZYX order.
                Quaternionf q = new Quaternionf().rotationZYX(r[2], r[1], r[0]);
                // Starts inverted so the first corner sets both ends.
                float[] box = { Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                        -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };

                // Bits 0, 1 and 2 of c pick the low or high side on x, y and z, covering all eight
                // corners of the grown cube.
                for (int c = 0; c < 8; c++) {

                    Vector3f v = new Vector3f(
                            (c & 1) == 0 ? or[0] - g[0] : or[0] + sz[0] + g[0],
                            (c & 2) == 0 ? or[1] - g[1] : or[1] + sz[1] + g[1],
                            (c & 4) == 0 ? or[2] - g[2] : or[2] + sz[2] + g[2]);
                    // The corner turns about the model origin, not the cube's, and the offset is
                    // added after turning.
                    q.transform(v).add(t[0], t[1], t[2]);

                    box[0] = Math.min(box[0], v.x);
                    box[1] = Math.min(box[1], v.y);
                    box[2] = Math.min(box[2], v.z);
                    box[3] = Math.max(box[3], v.x);
                    box[4] = Math.max(box[4], v.y);
                    box[5] = Math.max(box[5], v.z);
                }

                boxes.add(box);
            }

            // The largest cube is the core.
            float[] core = null;
            for (float[] x : boxes)
                if (core == null || volume(x) > volume(core)) core = x;
            // A bone with no cubes leaves its entry null.
            if (core == null) continue;

            // Except on the head, cubes of at least a quarter of the core's volume whose centre
            // lies over the core widen the box.
            float[] u = core.clone();

            // Index 0 is the head, so the order of FIT_BONES matters here and below.
            if (b > 0) {

                for (float[] x : boxes) {

                    if (x == core || volume(x) < volume(core) * 0.25F) continue;

                    float cx = (x[0] + x[3]) / 2F, cz = (x[2] + x[5]) / 2F;
                    // Only the x and z centre is checked, with 1 unit of slack; y may lie
                    // anywhere.
                    if (cx < core[0] - 1F || cx > core[3] + 1F
                            || cz < core[2] - 1F || cz > core[5] + 1F) continue;

                    for (int i = 0; i < 3; i++) {

                        u[i] = Math.min(u[i], x[i]);
                        u[i + 3] = Math.max(u[i + 3], x[i + 3]);
                    }
                }
            }

            // The body box ends at the hips when the legs start well below its top.
            if (b == 1 && bones.has("leg-1")) {

                // The leg pivot relative to the body pivot. With body pivot 0 and leg pivot 12,
                // hip is 12; a box topping at 0 gets its bottom cut to 12.
                float hip = floats(bones.getAsJsonObject("leg-1").getAsJsonArray("pivot"))[1]
                        - floats(bones.getAsJsonObject("body").getAsJsonArray("pivot"))[1];

                // Only ever raises the bottom, since larger y is lower.
                if (hip > u[1] + 4F) u[4] = Math.min(u[4], hip);
            }

            out[b] = u;
        }

        return out;
    }

    private static float volume(float[] x) {

        return (x[3] - x[0]) * (x[4] - x[1]) * (x[5] - x[2]);
    }

    /**
     * The grip point of a look's left or right hand; null if the look or the hand has none.
     */
    @Nullable
    public static float[] hand(String look, boolean left) {

        float[][] h = HANDS.get(look);
        // HANDS stores arm-1 then arm1, so the left hand is arm1.
        return h == null ? null : h[left ? 1 : 0];
    }

    /** The grip points per look, arm-1 then arm1. */
    private static final Map<String, float[][]> HANDS = new HashMap<>();

    /**
     * A bone's grip point: the one written under {@code grips}, or else the centre of the
     * largest cube whose lower end lies within 2 of the lowest end of the bone's cubes.
     */
    private static float[] hand(JsonObject j, String bone) {

        if (j.has("grips") && j.getAsJsonObject("grips").has(bone))
            return floats(j.getAsJsonObject("grips").getAsJsonArray(bone));

        // In this model space a larger y is lower, so the lowest end is the largest cube bottom;
        // the start value makes the first cube win.
        float lowest = -1E9F;
        java.util.List<float[]> cubes = new java.util.ArrayList<>();

        for (JsonElement el : j.getAsJsonArray("parts")) {

            JsonObject p = el.getAsJsonObject();
            if (!p.get("bone").getAsString().equals(bone)) continue;

            float[] o = floats(p.getAsJsonArray("origin"));
            float[] s = floats(p.getAsJsonArray("size"));
            float[] g = floats(p.getAsJsonArray("grow"));
            float[] t = floats(p.getAsJsonArray("offset"));

            float w = s[0] + 2 * g[0], h = s[1] + 2 * g[1], d = s[2] + 2 * g[2];
            float top = o[1] + t[1] - g[1];
            // Each entry holds bottom y, centre x, y and z, then grown volume. With origin y 2, no
            // offset, grow 0.5 and size 10: top 1.5, height 11, bottom 12.5, centre 7.
            cubes.add(new float[] { top + h, o[0] + t[0] + s[0] / 2, top + h / 2, o[2] + t[2] + s[2] / 2, w * h * d });
            lowest = Math.max(lowest, top + h);
        }

        float[] best = null;
        for (float[] c : cubes)
            if (c[0] >= lowest - 2F && (best == null || c[4] > best[4])) best = c;

        return best == null ? null : new float[] { best[1], best[2], best[3] };
    }

    private static float[] floats(JsonArray a) {

        float[] f = new float[a.size()];
        for (int i = 0; i < f.length; i++) f[i] = a.get(i).getAsFloat();

        return f;
    }

    private static class_5607 build(JsonObject j) {

        return dev.jonas.remains.client.FolkModels.build(j);
    }
}

package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.client.legacy.HumanoidModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_12249;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3489;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5251;
import net.minecraft.class_8053;
import net.minecraft.class_9282;
import net.minecraft.class_9334;

/**
 * Folk armour, chosen by the worn item.
 *
 * <p>An orc in a diamond helmet wears the orc diamond helmet. Only pieces that
 * {@code FolkModels} has a layer for are drawn; for any other item nothing is
 * drawn.</p>
 */
public final class RaceArmour {

    private RaceArmour() {}

    /** The peoples that may wear armour. */
    public static final String[] PEOPLES = { "orc", "elf", "dwarf", "human" };

    /** Vanilla armour materials. */
    public static final String[] MATERIALS = {
        "leather",
        "chainmail",
        "iron",
        "gold",
        "diamond",
        "netherite"
    };

    /** Our own costumes and the slots they go in. */
    private static final Map<String, String[]> OWN = Map.of(
            "aurum", new String[] {"head", "chest", "legs", "feet"},
            "frost", new String[] {"chest"},
            "cinderhide", new String[] {"head", "chest", "legs", "feet"},
            "emberleaf", new String[] {"head", "chest", "legs", "feet"},
            "salamander", new String[] {"head", "chest", "legs", "feet"},
            "maw_cloak", new String[] {"chest"},
            "storm_crown", new String[] {"head"});

    /** Every armour model name this class can ask for. */
    public static List<String> names() {
        // 4 peoples × 6 materials × 4 slots give 96 names, e.g. "armour_orc_diamond_head". OWN
        // adds 19 per people, another 76.
        List<String> out = new ArrayList<>();
        for (String people : PEOPLES) {
            for (String material : MATERIALS) {
                // SLOTS is declared further down. That is fine here, since this runs only after
                // class initialisation; a call from an earlier static initialiser would see null.
                for (String slot : SLOTS) {
                    out.add("armour_" + people + "_" + material + "_" + slot);
                }
            }
        }
        for (String people : PEOPLES) {
            // Map.of has no fixed iteration order, so the order of this second block is not
            // stable.
            for (Map.Entry<String, String[]> entry : OWN.entrySet()) {
                for (String slot : entry.getValue()) {
                    out.add("armour_" + people + "_" + entry.getKey() + "_" + slot);
                }
            }
        }
        return out;
    }

    public static final String[] SLOTS = { "head", "chest", "legs", "feet" };

    /**
     * The material an item is made of, read off its equipment asset id.
     *
     * <p>Vanilla assets count only when listed in {@link #MATERIALS}; opus and
     * bestiary assets only when listed in {@code OWN}. Anything else has no
     * material here and wears nothing.</p>
     */
    @Nullable
    private static String material(class_1799 stack) {
        class_2960 asset = V11.armourAsset(stack);
        if (asset == null) return null;

        String ns = asset.method_12836();
        // Only the path is matched, so "opus:frost" and "bestiary:frost" resolve to the same
        // material.
        if (ns.equals("opus") || ns.equals("bestiary")) {
            return OWN.containsKey(asset.method_12832()) ? asset.method_12832() : null;
        }
        if (!ns.equals("minecraft")) return null;
        for (String m : MATERIALS) {
            if (m.equals(asset.method_12832())) return m;
        }
        return null;
    }

    private static String slot(class_1304 s) {
        return switch (s) {
            case field_6169 -> "head";
            case field_6174 -> "chest";
            case field_6172 -> "legs";
            // Every slot other than the three above maps to "feet".
            default -> "feet";
        };
    }

    /** The right armour for this model, slot and item, or {@code null} when nothing fits. */
    @Nullable
    private static String name(String people, class_1304 slot, class_1799 stack) {
        String material = material(stack);
        if (material == null || !V11.armourIn(stack, slot)) return null;
        String name = "armour_" + people + "_" + material + "_" + slot(slot);
        // A name with no layer in FolkModels draws nothing, even when the material and slot match.
        return FolkModels.layer(name) == null ? null : name;
    }

    /** Whether a worn item has drawable armour here. */
    public static boolean has(String people, class_1304 slot, class_1799 stack) {
        return name(people, slot, stack) != null;
    }

    /**
     * One model per armour name, shared by every wearer until forget().
     */
    private static final Map<String, HumanoidModel<?>> MODELS = new HashMap<>();
    private static final Map<String, class_2960> TEXTURES = new HashMap<>();
    /** {@code name+suffix}, once asked. Some armour has none of these. */
    private static final Map<String, Optional<class_2960>> EXTRAS = new HashMap<>();

    /**
     * A piece's optional layer, or {@code null} when no such texture exists in
     * the loaded resources. The lookup is cached.
     */
    @Nullable
    private static class_2960 extra(String name, String suffix) {
        // Keys look like "armour_orc_diamond_head_trim". A missing texture is cached as empty, so
        // it is not looked up again each frame.
        return EXTRAS.computeIfAbsent(name + suffix, none -> {
            class_2960 id = class_2960.method_60655("opus", "textures/entity/folk/" + name + suffix + ".png");
            return class_310.method_1551().method_1478().method_14486(id).map(r -> id);
        }).orElse(null);
    }

    /**
     * Drop every cached model and optional-layer lookup, so they are rebuilt
     * on next use.
     */
    public static void forget() {
        // TEXTURES is kept because its ids depend only on the name.
        MODELS.clear();
        EXTRAS.clear();
    }

    private static HumanoidModel model(String name) {
        return MODELS.computeIfAbsent(name, n -> {
            var layer = FolkModels.layer(n);
            return new HumanoidModel<>(class_310.method_1551().method_31974().method_32072(layer));
        });
    }

    /**
     * Render one armour piece, posed to the body beneath it.
     *
     * @return true when the piece was drawn
     */
    public static boolean render(
            class_4587 pose, class_4597 buffers, int light, HumanoidModel<?> body, String people, class_1304 slot, class_1799 stack) {

        String name = name(people, slot, stack);
        if (name == null) return false;

        HumanoidModel model = model(name);
        // The cached model is shared by all wearers, so per-wearer state must be set on every
        // call.
        model.young = false;
        model.crouching = body.crouching;

        // Follow the body's pose.
        HumanoidModel.copy(model.head, body.head);
        if (!body.head.method_41919("hat")) HumanoidModel.copy(model.hat, body.head);
        HumanoidModel.copy(model.body, body.body);
        HumanoidModel.copy(model.rightArm, body.rightArm);
        HumanoidModel.copy(model.leftArm, body.leftArm);
        HumanoidModel.copy(model.rightLeg, body.rightLeg);
        HumanoidModel.copy(model.leftLeg, body.leftLeg);

        class_2960 texture = TEXTURES.computeIfAbsent(name, n -> class_2960.method_60655("opus", "textures/entity/folk/" + n + ".png"));

        // Dyeable pieces take their colour from the item's dye; everything
        // else is drawn untinted.
        int tint = stack.method_31573(class_3489.field_48803) ? 0xFF000000 | class_9282.method_57470(stack, 0xFFA06540) : -1;

        model.renderToBuffer(
                pose,
                buffers.method_73477(class_12249.method_75966(texture)),
                light,
                class_4608.field_21444,
                tint);

        // Optional layers over the base: an untinted overlay for dyed pieces,
        // the trim, and a glow.
        class_2960 overlay = extra(name, "_overlay");
        if (tint != -1 && overlay != null) {
            var oc = buffers.method_73477(class_12249.method_75966(overlay));
            model.renderToBuffer(pose, oc, light, class_4608.field_21444, -1);
        }

        class_8053 trim = stack.method_58694(class_9334.field_49607);
        // The trim texture is only looked up when the stack carries a trim.
        class_2960 tr = trim == null ? null : extra(name, "_trim");
        if (tr != null) {
            // Tinted by the trim material's text colour, white when it has none.
            class_5251 dye = trim.comp_3179().comp_349().comp_1212().method_10866().method_10973();
            int rgb = dye == null ? 0xFFFFFF : dye.method_27716();

            var trimc = buffers.method_73477(class_12249.method_75966(tr));
            // The trim colour is forced opaque.
            model.renderToBuffer(pose, trimc, light, class_4608.field_21444, 0xFF000000 | rgb);
        }

        class_2960 glow = extra(name, "_glow");
        if (glow != null) {
            var ec = buffers.method_73477(class_12249.method_76014(glow));
            // The glow ignores the world light and is always drawn at 0xF000F0.
            model.renderToBuffer(pose, ec, 0xF000F0, class_4608.field_21444, -1);
        }

        // The enchantment glint.
        if (stack.method_7958()) {
            // The glint goes after every other layer, so it covers all of them.
            var gc = buffers.method_73477(class_12249.method_75989());
            model.renderToBuffer(pose, gc, light, class_4608.field_21444, -1);
        }

        return true;
    }

    /** The armour slots, head to feet. */
    public static final class_1304[] WORN = { class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166 };
}

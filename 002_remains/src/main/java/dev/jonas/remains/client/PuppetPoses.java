package dev.jonas.remains.client;

import dev.jonas.remains.Animals;
import dev.jonas.remains.MobCorpses;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_3532;
import net.minecraft.class_572;
import net.minecraft.class_583;
import net.minecraft.class_630;

/**
 * Corpse poses, applied to the entity's model parts at render time.
 */
public final class PuppetPoses {
    private PuppetPoses() {}

    /** Entity → limb angles {@code [head, rightArm, leftArm, rightLeg, leftLeg]} in degrees. */
    private static final Map<class_1297, float[][]> POSES = new WeakHashMap<>();

    /** Entities whose head is hidden this render. */
    private static final Set<class_1297> HEADLESS = Collections.newSetFromMap(new WeakHashMap<>());

    /** Every part hidden this render, shown again by {@link #restoreParts}. Models are shared, so a part left hidden stays hidden for every mob. */
    private static final java.util.List<class_630> hidden = new java.util.ArrayList<>();

    /** Sets the limb angles for this entity. */
    public static void set(class_1297 e, float[][] limbs) { POSES.put(e, limbs); }

    /** Entity → draw only the head this render. */
    private static final Set<class_1297> HEADONLY = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Stays set until it is turned off or clear runs; it is not reset per render.
     */
    public static void headOnly(class_1297 e, boolean on) {
        if (on) HEADONLY.add(e); else HEADONLY.remove(e);
    }

    /** Hide every part except the head (which the caller then turns). */
    private static void hideAllButHead(class_630 root) {
        // Only these names are hidden, and each one is queued so restoreParts shows it again. The
        // head and any part not listed stay visible.
        for (String n : new String[]{"body", "arms", "right_arm", "left_arm",
                "right_leg", "left_leg", "cape"}) {
            if (root.method_41919(n)) {
                class_630 p = root.method_32086(n);
                p.field_3665 = false;
                hidden.add(p);
            }
        }
    }

    /** Same, and also marks whether the head is hidden. */
    public static void set(class_1297 e, float[][] limbs, boolean headless) {
        // Unlike the two-argument set, this also replaces the headless flag. Neither set touches
        // the head-only flag.
        POSES.put(e, limbs);
        if (headless) HEADLESS.add(e); else HEADLESS.remove(e);
    }

    /** The limb angles set for this entity, or null. */
    @Nullable public static float[][] limbs(class_1297 e) { return POSES.get(e); }

    /** Capture an entity's pose and head flags so they can be put back later. */
    @Nullable static Object[] snap(class_1297 e) {
        // A corpse with no pose gives null even if its head flags are set, so flags are never
        // captured on their own.
        float[][] l = POSES.get(e);
        return l == null ? null
                : new Object[] { l, HEADLESS.contains(e), HEADONLY.contains(e) };
    }

    /** Re-apply a {@link #snap captured} pose. */
    static void restore(class_1297 e, Object[] s) {
        // The array must come from snap: element 0 is the limbs, 1 is headless, 2 is head-only.
        // Any other layout fails the casts.
        POSES.put(e, (float[][]) s[0]);
        if ((boolean) s[1]) HEADLESS.add(e); else HEADLESS.remove(e);
        if ((boolean) s[2]) HEADONLY.add(e); else HEADONLY.remove(e);
    }

    /** Drops the entity's pose, arms and skirt, and puts the model parts back. */
    public static void clear(class_1297 e) { POSES.remove(e); HEADONLY.remove(e); PuppetArms.want(e, false); PuppetSkirt.drop(e); restoreParts(); }

    /** Puts hidden, turned and scaled parts back — the model is shared with healthy mobs. */
    public static void restoreParts() {
        // This resets every entity's parts, not just one: everything hidden, turned or scaled
        // since the last call. It must run after each posed render, before the shared model draws
        // another mob.
        for (class_630 p : hidden) p.field_3665 = true;
        hidden.clear();
        TURNED.forEach((p, r) -> { p.field_3654 = r[0]; p.field_3675 = r[1]; p.field_3674 = r[2]; });
        TURNED.clear();
        // Scales go back to 1 on each axis, not to a saved value.
        for (class_630 p : THINNED) { p.field_37940 = 1f; p.field_37939 = 1f; p.field_37938 = 1f; }
        THINNED.clear();
    }

    /** Apply this entity's pose to {@code model}'s parts, or nothing. */
    public static void apply(class_1297 e, class_583<?> model) {
        // Limb arrays need five rows of at least three angles; shorter ones throw.
        float[][] l = POSES.get(e);
        if (l == null) return;
        // The ON_SIDE tag is checked before the model type, so a tagged mob takes the animal path
        // whatever its model.
        if (e.method_5864().method_20210(MobCorpses.ON_SIDE)) { applyAnimal(e, model, l); return; }
        // Every model that is not a class_572 is posed through its part names here.
        if (model instanceof class_583<?> h && !(model instanceof class_572<?>)) {
            applyParts(e, h, l); return;
        }
        if (!(model instanceof class_572<?> m)) return;
        // Body straight, limbs to the pose.
        class_630 first = m.field_3391;
        class_630 second = m.field_3391;
        m.field_3391.field_3674 = 0f; second.field_3675 = 0f; first.field_3654 = 0f;
        turn(m.field_3398, l[0]);
        turn(m.field_3401, l[1]);
        turn(m.field_27433, l[2]);
        turn(m.field_3392, l[3]);
        turn(m.field_3397, l[4]);
        m.field_3394.method_41923();
        // The head goes into hidden so the next restoreParts shows it again.
        if (HEADLESS.contains(e)) {
            class_630 head = m.field_3398;
            m.field_3394.field_3665 = false; head.field_3665 = false;
            hidden.add(m.field_3398); hidden.add(m.field_3394);
        }
        // Only the head is drawn: hide the body and limbs.
        if (HEADONLY.contains(e)) {
            for (class_630 p : new class_630[]{m.field_3391, m.field_3401, m.field_27433, m.field_3392, m.field_3397})
                { p.field_3665 = false; hidden.add(p); }
        } else PuppetSkirt.take(e, model, m.field_3391, hidden);
    }

    /** Poses a non-biped model through its named parts. */
    private static void applyParts(class_1297 e, class_583<?> model, float[][] l) {
        class_630 root = model.method_63512();
        // Hiding runs before the turns. The head stays visible unless the corpse is also headless.
        if (HEADONLY.contains(e)) hideAllButHead(root);
        if (root.method_41919("head")) {
            class_630 head = root.method_32086("head");
            turn(head, l[0]);
            if (HEADLESS.contains(e)) { head.field_3665 = false; hidden.add(head); }
        }
        // Legs use rows 3 and 4; a part the model lacks is skipped.
        if (root.method_41919("right_leg")) turn(root.method_32086("right_leg"), l[3]);
        if (root.method_41919("left_leg")) turn(root.method_32086("left_leg"), l[4]);
        if (!HEADONLY.contains(e) && root.method_41919("body"))
            PuppetSkirt.take(e, model, root.method_32086("body"), hidden);
        // Only folded "arms": hide them and let the puppet arms draw instead.
        if (root.method_41919("arms") && !root.method_41919("right_arm")) {
            class_630 arms = root.method_32086("arms");
            arms.field_3665 = false; hidden.add(arms);
            // In head-only mode the puppet arms are switched off as well.
            PuppetArms.want(e, !HEADONLY.contains(e));
        }
        // Folded and separate arms: show the separate ones and turn them.
        if (root.method_41919("right_arm") && root.method_41919("left_arm") && root.method_41919("arms")) {
            root.method_32086("arms").field_3665 = false; hidden.add(root.method_32086("arms"));
            class_630 rightArm = root.method_32086("right_arm"), leftArm = root.method_32086("left_arm");
            if (!HEADONLY.contains(e)) { leftArm.field_3665 = true; rightArm.field_3665 = true; }
            turn(rightArm, l[1]); turn(leftArm, l[2]);
        }
    }

    // Smoothed copy of each corpse's limb angles, and when it was last read.
    private static final java.util.Map<class_1297, float[][]> SMOOTH = new java.util.WeakHashMap<>();
    private static final java.util.Map<class_1297, Long> SMOOTH_AT = new java.util.WeakHashMap<>();

    /** The corpse's limbs, eased toward the latest target at a capped, time-based rate. */
    private static float[][] smoothed(class_1297 e, float[][] target) {
        long now = System.nanoTime();
        float[][] s = SMOOTH.get(e);
        // put returns the previous read time, so a missing entry marks the first read.
        Long was = SMOOTH_AT.put(e, now);
        if (s == null || was == null) {
            s = new float[5][3];
            // Rows are copied rather than shared, because s is changed in place on later reads.
            for (int k = 0; k < 5; k++) System.arraycopy(target[k], 0, s[k], 0, 3);
            SMOOTH.put(e, s);             // first pose: lands exactly where told
            return s;
        }
        // Elapsed time is clamped to 0–0.1 s, so after a long pause limbs move no further than 0.1
        // s would allow.
        float dt = Math.min(0.1f, Math.max(0f, (now - was) / 1e9f));
        if (dt <= 0f) return s;           // no time passed: nothing moves
        // For example, 0.05 s gives 1 - e^-0.6 ≈ 0.45 of the remaining gap.
        float follow = 1f - (float) Math.exp(-dt * 12f);        // ease toward the target
        for (int k = 0; k < 5; k++) {
            // At 0.05 s the head may move 11° in one read and the other limbs 18°.
            float most = (k == 0 ? 220f : 360f) * dt;           // deg/sec each limb moves at most
            for (int c = 0; c < 3; c++) {
                float d = class_3532.method_15393(target[k][c] - s[k][c]) * follow;
                // The step is kept within ±most, so large gaps close at the capped rate.
                s[k][c] += class_3532.method_15363(d, -most, most);
            }
        }
        // The same array comes back on every read and keeps changing afterwards.
        return s;
    }

    // Per model: every named part except the head's, and the parts for each limb slot.
    private static final java.util.Map<class_583<?>, java.util.List<class_630>> ANIMAL_ALL = new java.util.WeakHashMap<>();
    private static final java.util.Map<class_583<?>, class_630[][]> ANIMAL = new java.util.WeakHashMap<>();
    private static final String[][] ANIMAL_NAMES = {
            {"head", "headparts"},
            {"rightfrontleg", "rightwing", "rightmiddlefrontleg", "frontright"},
            {"leftfrontleg", "leftwing", "leftmiddlefrontleg", "frontleft"},
            {"righthindleg", "rightleg", "rightmiddlehindleg", "hindright"},
            {"lefthindleg", "leftleg", "leftmiddlehindleg", "hindleft"} };

    /** Model → its body part, if it has one. */
    private static final Map<class_583<?>, class_630> BODY = new java.util.WeakHashMap<>();
    private static final java.util.List<class_630> THINNED = new java.util.ArrayList<>();

    /** Scales a part; {@link #restoreParts} undoes it. */
    private static void thin(class_630 p, float x, float y, float z) {
        p.field_37938 = x; p.field_37939 = y; p.field_37940 = z;
        THINNED.add(p);
    }

    /** The model part for slot {@code which}: 0 head, 1 body, 2-5 limbs. Null when nothing fits. */
    @Nullable public static class_630 creaturePart(class_583<?> model, int which) {
        // For biped models, any slot of 5 or more maps to the left leg.
        if (model instanceof class_572<?> h) return switch (which) {
            case 0 -> h.field_3398; case 1 -> h.field_3391; case 2 -> h.field_3401; case 3 -> h.field_27433;
            case 4 -> h.field_3392; default -> h.field_3397;
        };
        // Parts are built before the body slot is answered, because animalParts is what fills
        // BODY.
        class_630[][] parts = ANIMAL.computeIfAbsent(model, PuppetPoses::animalParts);
        if (which == 1) return BODY.get(model);
        // Slot 0 maps to parts[0] and slots 2–5 to parts[1..4]. A negative slot, or one above 5,
        // throws here.
        int k = which == 0 ? 0 : which - 1;
        // Only the first part of a slot is returned.
        return parts[k].length > 0 ? parts[k][0] : null;
    }

    /**
     * Cached per model through the callers' computeIfAbsent. It also fills BODY and ANIMAL_ALL
     * along the way.
     */
    private static class_630[][] animalParts(class_583<?> model) {
        java.util.Map<String, class_630> named = new java.util.HashMap<>();
        if (model instanceof class_583<?> h) {
            class_630 root = h.method_63512();
            // Tree parts are collected first, and putIfAbsent keeps the first entry, so a tree
            // part beats a field with the same key.
            collect(root, named);
            if (root.method_41919("body")) collect(root.method_32086("body"), named);
        }
        // Parts held in fields of the model class, keyed by lower-case field name without underscores.
        for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Static fields and fields of other types are skipped. Superclass fields are read
                // too, up to Object.
                if (f.getType() != class_630.class || java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    if (f.get(model) instanceof class_630 p)
                        named.putIfAbsent(f.getName().toLowerCase(java.util.Locale.ROOT).replace("_", ""), p);
                } catch (ReflectiveOperationException | RuntimeException skip) { /* unreadable field: skip it */ }
            }
        if (named.containsKey("body")) BODY.put(model, named.get("body"));
        // "head" wins over "headparts" when both exist.
        class_630 head0 = named.getOrDefault("head", named.get("headparts"));
        java.util.List<class_630> rest = new java.util.ArrayList<>();
        // Keeps everything except head0 and whatever head0.method_32088() yields. With no head,
        // every named part is kept.
        for (class_630 p : named.values()) if (p != head0 && (head0 == null || head0.method_32088().stream().noneMatch(q -> q == p))) rest.add(p);
        ANIMAL_ALL.put(model, rest);
        class_630[][] out = new class_630[5][];
        for (int k = 0; k < 5; k++) {
            java.util.List<class_630> have = new java.util.ArrayList<>();
            // Names are tried in order, so the first match is a slot's primary part. A limb slot
            // can hold several, e.g. a right front leg and a right wing.
            for (String n : ANIMAL_NAMES[k]) {
                class_630 p = named.get(n);
                if (p != null && !have.contains(p) && (k > 0 || have.isEmpty())) have.add(p);   // the head slot takes one part only
            }
            out[k] = have.toArray(new class_630[0]);
        }
        return out;
    }

    /** Part names looked up in the model tree. */
    private static final String[] TREE_NAMES = {"head", "right_front_leg", "left_front_leg", "right_hind_leg",
            "left_hind_leg", "right_leg", "left_leg", "right_wing", "left_wing", "right_middle_front_leg",
            "left_middle_front_leg", "right_middle_hind_leg", "left_middle_hind_leg"};

    /** Turns a sideways-lying animal's head and limbs relative to their rest rotation. */
    private static void applyAnimal(class_1297 e, class_583<?> model, float[][] lim) {
        float[][] l = smoothed(e, lim);
        class_630[][] parts = ANIMAL.computeIfAbsent(model, PuppetPoses::animalParts);
        // The head's pitch is measured from the animal's resting head angle.
        Animals.Build b = Animals.build(class_1299.method_5890(e.method_5864()).toString());
        // The guarded denominator keeps asin defined when both lengths are zero. It is never below
        // |headUp|, so the ratio stays within ±1. Head 3 and headUp 4 give asin(-0.8) ≈ -53.1°.
        float headRest = (float) Math.toDegrees(Math.asin(-b.headUp() / Math.max(0.001, Math.hypot(b.head(), b.headUp()))));
        for (int k = 0; k < 5; k++)
            for (class_630 p : parts[k]) {
                // The rest rotation is saved once until restoreParts, so each pose is an offset
                // from it and repeated calls don't add up.
                TURNED.putIfAbsent(p, new float[] { p.field_3654, p.field_3675, p.field_3674 });
                float[] h = TURNED.get(p);
                if (k == 0) {
                    p.field_3654 = h[0] - (float) Math.toRadians(l[0][0] - headRest);
                    p.field_3675 = h[1] - (float) Math.toRadians(l[0][2]);
                    // The head's yaw and roll come from the pose's third and second angles, the
                    // roll at 60%.
                    p.field_3674 = h[2] + (float) Math.toRadians(l[0][1] * 0.6f);
                } else {
                    // Limbs change pitch and roll only; yaw stays at rest.
                    p.field_3654 = h[0] - (float) Math.toRadians(l[k][0]);
                    p.field_3674 = h[2] - (float) Math.toRadians(l[k][2]);
                }
            }
        // Bones: thin limbs and head, hide the body.
        if (MobDecay.bones(e)) {
            // Scales are queued in THINNED and undone by restoreParts.
            for (int k = 1; k < 5; k++) for (class_630 p : parts[k]) thin(p, 0.42f, 1f, 0.42f);
            for (class_630 p : parts[0]) thin(p, 0.85f, 0.85f, 0.9f);
            class_630 body = BODY.get(model);
            if (body != null) { body.field_3665 = false; hidden.add(body); }
        }
        if (HEADLESS.contains(e)) for (class_630 p : parts[0]) { p.field_3665 = false; hidden.add(p); }
        // Head-only hides everything in ANIMAL_ALL except the head-slot parts.
        if (HEADONLY.contains(e)) for (class_630 p : ANIMAL_ALL.getOrDefault(model, java.util.List.of()))
            if (!java.util.Arrays.asList(parts[0]).contains(p)) { p.field_3665 = false; hidden.add(p); }
    }

    /** Adds the known child parts of {@code from}, keyed without underscores. */
    private static void collect(class_630 from, java.util.Map<String, class_630> named) {
        for (String n : new String[]{"body", "tail", "neck", "upper_body", "right_horn", "left_horn"})
            if (from.method_41919(n)) named.putIfAbsent(n.replace("_", ""), from.method_32086(n));
        for (String n : TREE_NAMES) if (from.method_41919(n)) named.putIfAbsent(n.replace("_", ""), from.method_32086(n));
    }

    /** Model part → its original {pitch, yaw, roll}, put back by {@link #restoreParts}. */
    private static final Map<class_630, float[]> TURNED = new java.util.IdentityHashMap<>();


    /**
     * Angles are absolute, in degrees converted to radians (90° ≈ 1.571). The first rotation seen
     * since restoreParts is the one kept for undoing.
     */
    private static void turn(class_630 p, float[] deg) {
        TURNED.putIfAbsent(p, new float[] { p.field_3654, p.field_3675, p.field_3674 });
        p.field_3654 = (float) Math.toRadians(deg[0]);
        p.field_3675 = (float) Math.toRadians(deg[1]);
        p.field_3674 = (float) Math.toRadians(deg[2]);
    }
}

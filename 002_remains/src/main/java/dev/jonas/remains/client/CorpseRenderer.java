/*
 * Draws a corpse block entity each frame, including floor, wall and ceiling mounts, through one
 * large render method and a set of public static helpers that take their models as arguments.
 * render places the pose stack using the block offset and yaw, sinking into low terrain, tilting
 * along a slope or hanging from a knot. It then poses a per-race model through set and draws the
 * body, wound overlays, armour, elytra, pinned items, severed head, the lower half of a bisected
 * body and the name label. The flesh and bone models are shared by every corpse this renderer
 * draws, so render and legs restore each part visibility they change before returning. A mob
 * corpse draws its puppet instead, with a one-time burn scan captured in block space and reused on
 * later frames. Texture identifiers are built once in the static block and indexed by race,
 * variant, stage and cause ordinals.
 */
package dev.jonas.remains.client;

import dev.jonas.remains.Brutality;
import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpsePose;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Corpses;
import dev.jonas.remains.MobCorpses;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsClientConfig;
import dev.jonas.remains.RemainsConfig;
import dev.jonas.remains.RemainsMod;
import dev.jonas.opus.neo.client.ItemDraw;
import dev.jonas.opus.neo.client.LegacyBER;
import dev.jonas.opus.neo.client.Models;
import dev.jonas.opus.neo.client.Puppets;
import dev.jonas.opus.neo.client.Recorder;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10034;
import net.minecraft.class_12249;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1744;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5614;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_8685;
import net.minecraft.class_898;
import net.minecraft.class_918;
import net.minecraft.class_9848;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Block-entity renderer for corpses; the constructor bakes one flesh and one bone model per race
 * plus the two armour models, and every corpse drawn by this instance poses those same objects
 * anew each frame.
 */
public class CorpseRenderer extends LegacyBER<CorpseBlockEntity> {

    /** The stock leather colour for dyeable armour. */
    private static final int LEATHER = 0xA06540;
    /**
     * Vanilla skeleton texture, used for every bare stage and as the bone texture handed to the
     * burn effect.
     */
    private static final class_2960 SKELETON = class_2960.method_60656("textures/entity/skeleton/skeleton.png");
    /**
     * Torn-tissue overlay drawn over tattered corpses whose cause does not char.
     */
    private static final class_2960 TISSUE = tex("bone/tissue");
    /**
     * Bone overlays for causes of death; onBones chooses among these, and several causes share
     * one, for example slashing, beheading and bisection all use BONE_SLASHED.
     */
    private static final class_2960 BONE_OVERGROWN = tex("bone/overgrown");
    private static final class_2960 BONE_SCULKED = tex("bone/sculked");
    private static final class_2960 BONE_WEBBED = tex("bone/webbed");
    private static final class_2960 BONE_MUMMIFIED = tex("bone/mummified");
    private static final class_2960 BONE_EARTH = tex("bone/earth");
    private static final class_2960 BONE_CRUSHED = tex("bone/crushed");
    private static final class_2960 BONE_PIERCED = tex("bone/pierced");
    private static final class_2960 BONE_SLASHED = tex("bone/slashed");
    private static final class_2960 BONE_MAULED = tex("bone/mauled");
    private static final class_2960 BONE_DROWNED = tex("bone/drowned");
    private static final class_2960 BONE_POISONED = tex("bone/poisoned");
    /**
     * Texture for the rope strands drawn by rope and ropeBetween.
     */
    private static final class_2960 ROPE = tex("rope");

    /**
     * Three blood-pool variants, chosen in pool by the person's variant modulo three, so variant 4
     * would pick blood_1.
     */
    private static final class_2960[] BLOOD = {
            tex("pool/blood_0"), tex("pool/blood_1"), tex("pool/blood_2")
    };
    private static final class_2960 FROST = tex("pool/frost");
    private static final class_2960 BILE = tex("pool/bile");

    /**
     * ARGB tint for bare bones when the cause chars; ICED below is the tint for bare bones of a
     * frozen corpse.
     */
    private static final int CHARRED = 0xFF4A403C;
    private static final int ICED = 0xFFDCE8F4;

    /**
     * Flesh skins indexed [race ordinal][variant][0 fresh, 1 bloated, 2 opened]; skin indexes the
     * last level by stage.ordinal(), so any non-bare stage must have an ordinal below 3 or the
     * lookup goes out of range.
     */
    private static final class_2960[][][] FLESH = new class_2960[Race.values().length][][];
    /**
     * Hair overlays per race and variant, drawn on tattered corpses only when exists finds the
     * texture.
     */
    private static final class_2960[][] HAIR = new class_2960[Race.values().length][];

    /** 0 wide, 1 slim — per wounded race skin. */
    private static final class_2960[][] CAUSE = new class_2960[CauseOfDeath.values().length][2];

    static {
        // Stage names in the order of FLESH's third index; a race's variant v at stage s resolves
        // to "<race name>/<v>_<stage>".
        String[] stages = {"fresh", "bloated", "opened"};
        for (Race r : Race.values()) {
            // Array sizes follow r.variants(), so a person's variant must stay below that count;
            // skin and figure guard only the human fallback with a modulo.
            FLESH[r.ordinal()] = new class_2960[r.variants()][3];
            HAIR[r.ordinal()]  = new class_2960[r.variants()];
            for (int v = 0; v < r.variants(); v++) {
                // Each variant gets all three stage textures whether or not the file exists;
                // missing ones are not checked here.
                for (int s = 0; s < 3; s++)
                    FLESH[r.ordinal()][v][s] = tex(r.method_15434() + "/" + v + "_" + stages[s]);
                // Hair lives under the bone folder, e.g. race variant 2 gives "bone/<race
                // name>/2_hair".
                HAIR[r.ordinal()][v] = tex("bone/" + r.method_15434() + "/" + v + "_hair");
            }
        }
        // Each cause gets a wide texture at index 0 and a slim one at index 1, picked by
        // race.slim() or PlayerLook.thin.
        for (CauseOfDeath c : CauseOfDeath.values()) {
            CAUSE[c.ordinal()][0] = tex("cause/" + c.method_15434() + "_wide");
            CAUSE[c.ordinal()][1] = tex("cause/" + c.method_15434() + "_slim");
        }
    }

    /**
     * Asks the client resource manager once per identifier whether the resource is present and
     * caches the answer in EXISTS, so later frames do not repeat the lookup; computeIfAbsent on
     * the concurrent map runs the lookup at most once per key.
     */
    static boolean exists(class_2960 tex) {
        return EXISTS.computeIfAbsent(tex, k -> class_310.method_1551()
                .method_1478().method_14486(k).isPresent());
    }

    /**
     * Maps a short name to the mod's namespace, e.g. "rope" becomes
     * remains:textures/entity/corpse/rope.png.
     */
    private static class_2960 tex(String name) {
        return class_2960.method_60655("remains", "textures/entity/corpse/" + name + ".png");
    }

    /**
     * Per-race models indexed by race ordinal; bone holds the skeleton variant used for bare
     * stages and for the burning skeleton inside mobs.
     */
    private final class_572<class_10034>[] flesh = new class_572[Race.values().length];
    private final class_572<class_10034>[] bone  = new class_572[Race.values().length];
    private final class_572<class_10034> innerArmour;
    private final class_572<class_10034> outerArmour;
    private final class_918 items;
    private final class_327 font;
    private final class_898 entities;

    /**
     * Bakes every model from the context's layer definitions up front, and keeps the font, the
     * entity render dispatcher (whose camera the label uses) and the item renderer used for pins.
     */
    public CorpseRenderer(class_5614.class_5615 ctx) {
        this.font = ctx.comp_4540();
        this.entities = ctx.comp_4538();
        for (Race r : Race.values()) {
            flesh[r.ordinal()] = new class_572<>(ctx.method_32140(CorpseModels.flesh(r)));
            bone[r.ordinal()]  = new class_572<>(ctx.method_32140(CorpseModels.bone(r)));
        }
        innerArmour = new class_572<>(ctx.method_32140(CorpseModels.ARMOUR_INNER));
        outerArmour = new class_572<>(ctx.method_32140(CorpseModels.ARMOUR_OUTER));
        items = ctx.comp_4537();
    }

    /**
     * Global switch for name labels, checked before anything else in label; setting it false stops
     * all corpse labels.
     */
    public static boolean labels = true;

    /**
     * Used in three places: the seat height of a rope-3 hang, the full depth a sinking corpse
     * drops over 200 ticks, and the lower bound of the leg-swing range for hanged corpses.
     */
    private static final float SAG_LOW = 0.90F;

    private static final class_2960 ELYTRA = class_2960.method_60656("textures/entity/elytra.png");

    /**
     * Baked lazily on the first elytra draw and then reused by every corpse.
     */
    @Nullable
    private static class_630 elytraModel;

    /**
     * Returns the top of a block's collision shape as a fraction of a block, NaN when the shape is
     * empty (no floor), and 1.0 with no level. The height is read at the block's centre column
     * and, when that is zero or less, falls back to the shape's overall top, so a bottom slab
     * gives 0.5. The min caps taller shapes at 1.
     */
    private static float top(@Nullable class_1922 level, class_2338 at) {
        if (level == null) return 1.0F;
        class_265 shape = level.method_8320(at).method_26220(level, at);
        if (shape.method_1110()) return Float.NaN;
        double mid = shape.method_1102(class_2350.class_2351.field_11052, 0.5, 0.5);
        if (mid <= 0) mid = shape.method_1105(class_2350.class_2351.field_11052);
        return (float) Math.min(1.0, mid);
    }

    /**
     * Sinking depth into sub-block terrain, 0 without a level; the result can be NaN, which render
     * treats as no sink.
     */
    private static float drop(@Nullable class_1922 level, class_2338 at) {
        return level == null ? 0 : Corpses.sink(level, at);
    }

    /** How far above its floor a corpse hangs at full scale. */
    public static float neck(@Nullable class_1922 level, class_2338 pos) {
        return neck(level, pos, 0, 0);
    }

    /**
     * Knot height at full scale (1.0) for a given rope setting and slack.
     */
    public static float neck(@Nullable class_1922 level, class_2338 pos, int rope, int slack) {
        return neck(level, pos, rope, slack, 1.0F);
    }

    /** Mobs hang at unit height; people at their race's height. */
    public static float height(CorpseBlockEntity be) {
        // Only people scale by race height; the result feeds neck so taller races hang their knot
        // higher above the floor.
        return be.isMob() ? 1.0F : be.person().race().height();
    }

    /**
     * Knot height relative to the block's base. high is the highest knot allowed, 1 + slack -
     * ROPE_LEAST. Rope 1 wants high and rope 2 half of it; with no floor within three blocks that
     * wish is returned as is, so rope 0 and rope 3 then give 0. With a full block right below
     * (ground 0), slack 0 and scale 1, high is 0.45 and both rope 0 and rope 1 give min(1.375,
     * 0.45) = 0.45. With ground at -2, rope 0 clamps -0.625 up to 0 while rope 1 keeps 0.45.
     */
    public static float neck(@Nullable class_1922 level, class_2338 pos, int rope, int slack, float scale) {
        float feet = NECK_TO_FEET * scale;
        float seat = SAG_LOW * scale;
        float want = 0;
        float ground = groundBelow(level, pos);
        // ROPE_LEAST keeps at least that much rope visible above the knot; each slack block raises
        // the ceiling by one.
        float high = 1.0F + slack - ROPE_LEAST;
        if (rope > 0 && rope < 3) want = rope == 1 ? high : (want + high) / 2;
        // No floor in reach means nothing to rest on, so only the rope setting decides.
        if (Float.isNaN(ground)) return want;
        // the lowest rung rests where the corpse lands
        if (rope == 3) return class_3532.method_15363(ground + seat, 0.0F - slack, high);
        // Otherwise the feet are kept at or above the floor (ground + feet), and a rope setting
        // may only lift the knot further, never below that.
        return class_3532.method_15363(rope > 0 ? Math.max(want, ground + feet) : ground + feet, 0.0F, high);
    }

    /** The first floor up to 32 blocks below. */
    private static float groundFar(@Nullable class_1922 level, class_2338 pos) {
        // Searches down to 32 blocks for the first non-empty shape and returns its top relative to
        // this block's base, e.g. a full block five below gives 1 - 5 = -4; used for heads and
        // items falling from mounted corpses.
        for (int k = 1; k <= 32; k++)
            if (!Float.isNaN(top(level, pos.method_10087(k)))) return top(level, pos.method_10087(k)) - k;
        return Float.NaN;
    }

    /** The first floor up to 3 blocks below. */
    private static float groundBelow(@Nullable class_1922 level, class_2338 pos) {
        // Same search limited to three blocks, e.g. a bottom slab two below gives 0.5 - 2 = -1.5;
        // neck and the leg swing use this shorter reach.
        for (int k = 1; k <= 3; k++) {
            float t = top(level, pos.method_10087(k));
            if (!Float.isNaN(t)) return t - k;
        }
        return Float.NaN;
    }

    private static final float HANG_DROP = 1.0F;

    private static final float BEAM = 1.0F;

    /** From the knot at the neck down to the feet, unscaled. */
    private static final float NECK_TO_FEET = 1.375F;

    /** How far below the top of the rope the knot sits at least. */
    private static final float ROPE_LEAST = 0.55F;

    /** How far the rope sits off the block's centre. */
    private static final float ROPE_BACK = 0.15F;

    /**
     * Draws one corpse; the outer push at 262 and inner push at 297 must stay paired with the pops
     * at 387 and 385, and every model visibility changed here is reset before the label is drawn.
     */
    @Override
    public void render(CorpseBlockEntity be, float pt, class_4587 pose, class_4597 buf, int light, int overlay) {
        // Squared distance from the camera to the block centre, compared against squared
        // thresholds: mob corpses past 48 blocks are skipped, and wound decals draw in detail only
        // within 24.
        double camDist2 = class_310.method_1551().field_1773.method_19418().method_71156().method_1025(class_243.method_24953(be.method_11016()));
        if (be.isMob() && camDist2 > 48 * 48) return;
        WoundDecals.near = camDist2 < 24 * 24;
        // Sinking corpses ease down with the square of progress over 200 ticks, e.g. 100 ticks in
        // gives k = 0.5 and a drop of 0.9 × 0.25 = 0.225.
        if (be.sinking() != 0L && be.method_10997() != null) {
            float k = class_3532.method_15363((be.method_10997().method_75260() - be.sinking() + pt) / 200F, 0, 1);
            pose.method_46416(0, -SAG_LOW * k * k, 0);
        }
        // When the remnants renderer handles this corpse it returns true and nothing else here is
        // drawn, not even the label.
        if (RemnantsRenderer.render(be, pt, pose, buf, light)) return;
        class_2680 state = be.method_11010();
        // Position-only model matrix, captured before the corpse's own transforms:
        // the burn scan projects vertices through it back into block space.
        Matrix4f blockSpace = new Matrix4f(pose.method_23760().method_23761());
        // Stage and cause are passed through Brutality with the level, so what is drawn can differ
        // from the raw block-state values.
        CorpseStage stage = Brutality.stage(be.method_10997(), state.method_11654(CorpseBlock.STAGE));
        CauseOfDeath cause = Brutality.cause(be.method_10997(), state.method_11654(CorpseBlock.CAUSE));
        class_2350 head = state.method_11654(CorpseBlock.field_11177);
        Mount mount = state.method_11654(CorpseBlock.MOUNT);
        // Wall and ceiling corpses draw nothing at all when Brutality.mounts is off for this
        // level.
        if (mount != Mount.FLOOR && !Brutality.mounts(be.method_10997())) return;
        CorpsePose f = be.resolvePose();
        Person who = be.person();
        Race race = who.race();
        String look = Designed.look(be);
        // A designed look applies only to non-bare stages; bare corpses fall back to the race's
        // bone model and the skeleton texture even when a look is set.
        boolean designed = !look.isEmpty() && !stage.bare();
        class_572<class_10034> model = stage.bare() ? bone[race.ordinal()] : designed ? Designed.model(look) : flesh[race.ordinal()];
        class_2960 skin = stage.bare() ? SKELETON
                : designed ? Designed.source.texture(look, Designed.suffix(stage))
                : FLESH[race.ordinal()][who.variant()][stage.ordinal()];
        boolean headless = cause == CauseOfDeath.BEHEADED;
        boolean wall = mount == Mount.WALL;
        boolean hung = mount == Mount.CEILING;
        boolean upright = wall || hung;

        // Outer push: the blood pool, yaw, sink, dropped items, rope and severed head all live in
        // this frame.
        pose.method_22903();
        // The pool is drawn before the offset and yaw, in the block's own frame; bone-kind mobs
        // leave no pool.
        if (Brutality.blood(be.method_10997()) && (!be.isMob() || !MobCorpses.boneKind(be.mobKind())))
            BloodPool.render(be, pose, buf, light, stage, cause);
        // Centres on the block plus the entity's own offset, then turns to face head; wall corpses
        // turn a further half-turn, and skew adds per-corpse variation.
        pose.method_22904(0.5 + be.offX(), 0, 0.5 + be.offZ());
        pose.method_22907(class_7833.field_40716.rotationDegrees(yawOf(head) + (wall ? 180.0F : 0.0F) + be.skew()));
        // A corpse lying on sub-block terrain sinks to it.
        float sink = upright ? 0 : drop(be.method_10997(), be.method_11016());
        // drop can return NaN, which would poison every later transform, so it is treated as no
        // sink.
        if (Float.isNaN(sink)) sink = 0;
        if (sink > 0.01F) pose.method_22904(0, -sink, 0);
        // Weapons resting beside the corpse, drawn before the tilt.
        dropped(be, pose, buf, light, be.gear(0), class_1306.field_6183, f, upright);
        dropped(be, pose, buf, light, be.gear(1), class_1306.field_6182, f, upright);
        // A hanged corpse's knot height, resolved against the ground below every frame.
        float scale = height(be);
        // Hanged corpses recompute the knot every frame from the current terrain, scaled by height
        // so taller races hang higher.
        float knot = hung ? neck(be.method_10997(), be.method_11016(), be.rope(), be.slack(), scale) : 0;
        // The rope is drawn from above the block down to the knot, in the yawed frame but before
        // any body transform.
        if (hung) rope(pose, buf, light, knot, be.slack());

        set(model, f, stage, cause);

        // Hanging low enough for the feet to reach the ground, the legs swing forward.
        if (hung) {
            float floor = groundBelow(be.method_10997(), be.method_11016());
            if (!Float.isNaN(floor)) {
                // sag is how far the feet would sink below the floor at this knot. With floor 0,
                // scale 1 and knot 0.45, sag = 1.375 - 0.45 = 0.925, which over the range (1.375 -
                // 0.9) = 0.475 clamps k to 1, so both legs swing fully to -88 degrees.
                float sag = floor + NECK_TO_FEET * scale - knot;
                if (sag > 0.01F) {
                    float k = class_3532.method_15363(sag / ((NECK_TO_FEET - SAG_LOW) * scale), 0, 1);
                    float out = -(float) Math.toRadians(88) * k;
                    // Lerps from the posed pitch toward the swing by k, so a slight sag only
                    // partly lifts the legs.
                    model.field_3392.field_3654 = class_3532.method_16439(k, model.field_3392.field_3654, out);
                    model.field_3397.field_3654 = class_3532.method_16439(k, model.field_3397.field_3654, out);
                }
            }
        }

        // The severed head is drawn in the yawed outer frame, before the body's lift, tilt and
        // flip, so it lies or falls independently of the torso pose.
        if (headless) severed(be, model, skin, pose, buf, light, stage, cause, race, f, wall, hung, designed ? look : "", blockSpace);

        pose.method_22903();
        // Hanged: up to the knot first so the roll pivots at the neck, then the pose's own lift
        // and reach.
        if (hung) {
            pose.method_22904(0, knot, 0);
            pose.method_22907(class_7833.field_40718.rotationDegrees(f.roll()));
            pose.method_22904(0, f.lift(), f.reach());
        } else if (wall) {
            // Wall-mounted: pushed 0.34 toward the wall less the pose's reach, rolled after the
            // shift.
            pose.method_22904(0, f.lift(), 0.34F - f.reach());
            pose.method_22907(class_7833.field_40718.rotationDegrees(f.roll()));
        } else {
            pose.method_22904(0, f.lift(), f.reach());
            // Measure one block out the facing to tilt the body along the slope.
            float far = drop(be.method_10997(), be.method_11016().method_10093(head));
            if (Float.isNaN(far)) far = sink;
            // Slope from the sink difference over 1.45 blocks, clamped to ±0.42, i.e. at most
            // about 24.8 degrees via asin; sink 0.5 with far 0 gives 0.345 and about 20.2 degrees.
            // A stored tilt overrides it, and slopes of 0.03 or less are ignored.
            float slope = class_3532.method_15363((sink - far) / 1.45F, -0.42F, 0.42F);
            if (be.tilt() != 0) pose.method_22907(class_7833.field_40714.rotationDegrees(be.tilt()));
            else if (Math.abs(slope) > 0.03F) pose.method_22907(class_7833.field_40714.rotationDegrees((float) Math.toDegrees(Math.asin(slope))));
            // Lays the figure on its back with a quarter turn about X, then applies the pose's
            // roll about the body's own axis.
            pose.method_22907(class_7833.field_40714.rotationDegrees(90));
            pose.method_22907(class_7833.field_40716.rotationDegrees(f.roll()));
        }

        // Flips X and Y and moves down 1.501 into model-part space, the usual setup for entity
        // models whose parts hang downward from a point about 1.5 blocks up.
        pose.method_22905(-1, -1, 1);
        pose.method_46416(0, -1.501f, 0);
        // Scales about a pivot that depends on the mount (0 hung, 0.45 wall, 0.3 floor), so that
        // height stays fixed while the figure grows or shrinks.
        size(pose, race, look, stage, hung ? 0 : wall ? 0.45F : 0.3F);

        // Hides both head parts for a beheaded corpse, since the head is drawn separately by
        // severed; set makes field_3394 follow the head.
        model.field_3398.field_3665 = !headless;
        model.field_3394.field_3665 = !headless;
        // Only people are cut in half; a bisected mob keeps its legs.
        boolean halved = cause == CauseOfDeath.BISECTED && !be.isMob();
        model.field_3392.field_3665 = model.field_3397.field_3665 = !halved;
        // The skirt hides along with the legs.
        boolean skirted = model.field_3391.method_41919("skirt");
        if (skirted) model.field_3391.method_32086("skirt").field_3665 = !halved;
        // A mob corpse draws its puppet; bare bones only for bone-kind or side-lying mobs.
        class_1309 mob = be.isMob() && be.method_10997() != null && (!stage.bare() || MobCorpses.boneKind(be.mobKind()) || MobCorpses.onSide(be.mobKind()))
                ? MobLook.puppet(be, be.method_10997(), be.mobKind(), be.mobLook()) : null;
        // Mob corpse path: draw the puppet, scorched when burned.
        if (mob != null) {
            // Burn amount from the current game time; 0 or less means the puppet draws with no
            // scorch.
            float burn = be.burned(be.method_10997().method_75260());
            BurnFx scorch = null;
            if (burn > 0) {
                // Bone-kind and side-lying mobs get no separate inner skeleton; the burn effect
                // works on the puppet alone.
                boolean tower = MobCorpses.boneKind(be.mobKind()) || MobCorpses.onSide(be.mobKind());
                BurnFx fx = BurnFx.of(be, Puppets.texture(mob), SKELETON, tower);
                class_572<class_10034> boneModel = bone[race.ordinal()];
                // The scan runs once per BurnFx: vertices of the puppet, and of the skeleton
                // unless tower, are captured through a throwaway buffer and projected by the
                // inverse of blockSpace back into block coordinates.
                if (!fx.scanned()) {
                    // Capture the puppet's skin once, in block space.
                    Matrix4f toBlock = new Matrix4f(blockSpace).invert();
                    BurnFx.CaptureBuffer seen = new BurnFx.CaptureBuffer();
                    MobLook.draw(mob, f, f.head().yaw(), be, pose, seen, light, headless, stage, cause, fx);
                    fx.readSkin(seen.capture, toBlock);
                    if (!tower) {
                        // And the skeleton under it.
                        BurnFx.Capture bones = new BurnFx.Capture();
                        set(boneModel, f, CorpseStage.BONES, CauseOfDeath.UNKNOWN);
                        // The bone model's head parts follow headless only for the capture and are
                        // shown again straight after, so later draws of the shared model are
                        // unaffected.
                        boneModel.field_3398.field_3665 = boneModel.field_3394.field_3665 = !headless;
                        boneModel.method_62100(pose, bones, light, class_4608.field_21444, 0xFFFFFFFF);
                        boneModel.field_3398.field_3665 = boneModel.field_3394.field_3665 = true;
                        fx.readBone(bones, toBlock);
                    }
                    fx.scanDone();
                    // Logged once per scan, since scanned() stays true afterwards.
                    RemainsMod.LOG.info("A {} burns: {}", be.mobKind(), fx.counts());
                }
                // The fire state advances every frame from the burn amount, whether it is still
                // burning, and the position.
                fx.update(burn, be.burning(), be.method_11016());
                if (!tower) burningBones(fx, boneModel, f, headless, pose, buf, light);
                scorch = fx;
            }
            // scorch is null unless burned, so an unburned mob draws its plain puppet.
            MobLook.draw(mob, f, f.head().yaw(), be, pose, buf, light, headless, stage, cause, scorch);
        } else if (designed) {
            designedFigure(model, look, pose, buf, light, stage, cause);
        } else {
            // A fresh person gets a 0.3 wet sheen; the dead player's own skin, when PlayerLook
            // supplies one, replaces the race skin.
            figure(model, pose, buf, light, who, stage, cause, stage == CorpseStage.FRESH ? 0.3F : 0, PlayerLook.skin(be));
            // Wound decals fade with decay: alpha 255 fresh, 216 bloated, 152 otherwise.
            if (!stage.bare()) WoundDecals.draw(model, be.wounds(), pose, buf, light, be.method_10997(),
                    stage == CorpseStage.FRESH ? 255 : stage == CorpseStage.BLOATED ? 216 : 152);
            // Boots and leggings are skipped on a bisected body because legs draws them on the
            // lower half.
            if (!halved) {
                armour(model, pose, buf, light, be.gear(5), class_1304.field_6166);
                armour(model, pose, buf, light, be.gear(4), class_1304.field_6172);
            }
            armour(model, pose, buf, light, be.gear(3), class_1304.field_6174);
            // A beheaded corpse's helmet is drawn on the severed head instead.
            if (!headless) armour(model, pose, buf, light, be.gear(2), class_1304.field_6169);
            elytra(pose, buf, light, be.gear(3), PlayerLook.skin(be));
        }

        // Up to three items stuck into the body.
        for (int i = 0; i < 3; i++) pin(items, be, model, pose, buf, light, be.gear(10 + i), i);

        // Drawn after the torso, with the head parts still hidden from above; the visibility is
        // reset straight after.
        if (halved) legs(be, model, pose, buf, light, who, stage, cause, designed ? look : "");

        // Restores every part this method hid, so the next corpse drawn with the same shared model
        // starts fully visible.
        model.field_3398.field_3665 = true;
        model.field_3394.field_3665 = true;
        model.field_3392.field_3665 = model.field_3397.field_3665 = true;
        if (skirted) model.field_3391.method_32086("skirt").field_3665 = true;
        pose.method_22909();

        pose.method_22909();

        // The label is drawn after both pops, in the block's frame, and needs knot to sit above a
        // hanged body.
        label(be, state, pose, buf, light, knot);
    }

    /** Draws the burning skeleton inside a mob corpse. */
    private void burningBones(BurnFx fx, class_572<class_10034> boneModel, CorpsePose f,
                              boolean headless, class_4587 pose, class_4597 buf, int light) {
        set(boneModel, f, CorpseStage.BONES, CauseOfDeath.UNKNOWN);
        // Head parts follow headless for these draws and are restored afterwards because the bone
        // model is shared.
        boneModel.field_3398.field_3665 = boneModel.field_3394.field_3665 = !headless;
        boneModel.method_62100(pose, buf.method_73477(
                class_12249.method_75994(fx.boneBody())), light, class_4608.field_21444, 0xFFFFFFFF);
        boneModel.method_62100(pose, buf.method_73477(
                class_12249.method_76014(fx.boneGlow())), 15728880, class_4608.field_21444,
                MobDecay.glowColour(fx.lit()));
        boneModel.field_3398.field_3665 = boneModel.field_3394.field_3665 = true;
    }

    /** The lower half of a bisected corpse, drawn without the torso and tilted aside. */
    private void legs(CorpseBlockEntity be, class_572<class_10034> model, class_4587 pose, class_4597 buf, int light, Person who, CorpseStage stage, CauseOfDeath cause, String look) {
        model.field_3398.field_3665 = model.field_3394.field_3665 = false;
        model.field_3401.field_3665 = model.field_27433.field_3665 = false;
        model.field_3392.field_3665 = model.field_3397.field_3665 = true;
        boolean skirted = model.field_3391.method_41919("skirt");
        // The body part stays visible only to carry its skirt child; onlySkirt hides its own cubes
        // and numbered parts.
        model.field_3391.field_3665 = skirted;
        if (skirted) {
            onlySkirt(model.field_3391, true);
            model.field_3391.method_32086("skirt").field_3665 = true;
        }
        pose.method_22903();
        // The body is torn in two: the lower half lolls aside from the other.
        float side = (be.method_11016().method_10063() & 1L) == 0 ? 1.0F : -1.0F;
        pose.method_46416(0.1F * side, 0.42F, 0);
        pose.method_46416(0, 0.75F, 0);
        // Rotates 22 degrees about a pivot 0.75 down the model, by translating to it, rotating and
        // translating back.
        pose.method_22907(class_7833.field_40718.rotationDegrees(22 * side));
        pose.method_46416(0, -0.75F, 0);
        // Designed looks get only the body texture and cause overlay; people also get boots and
        // leggings, which render skipped on the upper half.
        if (!look.isEmpty()) { designedFigure(model, look, pose, buf, light, stage, cause); }
        else {
            figure(model, pose, buf, light, who, stage, cause, 0, PlayerLook.skin(be));
            armour(model, pose, buf, light, be.gear(5), class_1304.field_6166);
            armour(model, pose, buf, light, be.gear(4), class_1304.field_6172);
        }
        pose.method_22909();
        if (skirted) onlySkirt(model.field_3391, false);
        model.field_3391.field_3665 = true;
        model.field_3401.field_3665 = model.field_27433.field_3665 = true;
    }

    /**
     * Draws the floating name with a dagger prefix above the corpse, only when labels is on, the
     * client check passes, the corpse shows a non-empty name, the config allows names, a camera
     * exists, the point is within the configured distance and Sight reports it visible.
     */
    private void label(CorpseBlockEntity be, class_2680 state, class_4587 pose, class_4597 buf, int light, float knot) {
        if (!labels) return;
        if (!class_310.method_1498()) return;
        if (!be.showName() || be.name().isEmpty() || !RemainsClientConfig.names()) return;
        class_4184 cam = entities.field_4686;
        if (cam == null) return;
        class_243 mid = CorpseBlock.middle(state, class_2338.field_10980);
        // Label height per mount: 0.8 on the floor, 1.55 on a wall, and 0.85 above the knot when
        // hanged.
        double y = switch (state.method_11654(CorpseBlock.MOUNT)) {
            case FLOOR -> 0.8;
            case WALL -> 1.55;
            case CEILING -> knot + 0.85;
        };
        // Wall labels move 0.35 out along the facing so they sit over the body rather than in the
        // wall.
        if (state.method_11654(CorpseBlock.MOUNT) == Mount.WALL) {
            class_2350 out = state.method_11654(CorpseBlock.field_11177);
            mid = mid.method_1031(out.method_10148() * 0.35, 0, out.method_10165() * 0.35);
        }
        class_243 at = class_243.method_24954(be.method_11016()).method_1031(mid.field_1352, y, mid.field_1350);
        double far = RemainsClientConfig.distance();
        // Compares squared distances, so the configured distance is squared too.
        if (cam.method_71156().method_1025(at) > far * far) return;
        // Not through walls.
        if (!Sight.visible(be.method_11016().method_10063(), at, be.method_11016())) return;

        boolean bare = Brutality.stage(be.method_10997(), state.method_11654(CorpseBlock.STAGE)).bare();
        // The wealthy dead read gold; bare bone keeps a dimmer grey.
        int colour = be.wealthy() ? 0xFFD35A : bare ? 0xC8C8C8 : 0xFFFFFF;
        // The dagger is never part of what the dead are called.
        class_2561 text = class_2561.method_43470("† ").method_27694(s -> s.method_36139(be.wealthy() ? 0xC89A2A : 0x9A9A9A))
                .method_10852(class_2561.method_43470(be.name()).method_27694(s -> s.method_36139(colour)));

        pose.method_22903();
        pose.method_22904(mid.field_1352, y, mid.field_1350);
        // Turns the label to face the viewer using the orientation Recorder gives for this buffer
        // source.
        pose.method_22907(Recorder.orientation(buf));
        float s = 0.025f;
        // 0.025 blocks per font unit, with Y flipped because font coordinates run downward.
        pose.method_22905(s, -s, s);
        Matrix4f m = pose.method_23760().method_23761();
        // Background plate at the player's text background opacity.
        int band = (int) (class_310.method_1551().field_1690.method_19343(0.25F) * 255) << 24;
        float x = -font.method_27525(text) / 2f;
        // Two passes with different text layer types: first a faint 0x20 alpha copy with the
        // background plate, then the full-colour text with no plate.
        font.method_27522(text, x, 0, 0x20FF_FFFF, false, m, buf, class_327.class_6415.field_33994, band, light);
        font.method_27522(text, x, 0, 0xFFFF_FFFF, false, m, buf, class_327.class_6415.field_33993, 0, light);
        pose.method_22909();
    }

    /**
     * Uses the default sheen: 0.3 for fresh corpses, none otherwise.
     */
    public static void figure(class_572<class_10034> model, class_4587 pose, class_4597 buf, int light,
            Person who, CorpseStage stage, CauseOfDeath cause) {
        figure(model, pose, buf, light, who, stage, cause, stage == CorpseStage.FRESH ? 0.3F : 0);
    }

    /** {@code shine} is the wet sheen; {@code own} paints the dead with their
     *  own skin (see {@link PlayerLook}). */
    public static void figure(class_572<class_10034> model, class_4587 pose, class_4597 buf, int light,
            Person who, CorpseStage stage, CauseOfDeath cause, float shine) {
        figure(model, pose, buf, light, who, stage, cause, shine, null);
    }

    /**
     * Body drawing shared by corpses and other callers. With an own skin and a non-bare stage it
     * takes the PlayerLook route and returns early; otherwise it draws the race skin, race parts,
     * tattered tissue and hair, bone overlays and wound overlays in that order.
     */
    public static void figure(class_572<class_10034> model, class_4587 pose, class_4597 buf, int light,
            Person who, CorpseStage stage, CauseOfDeath cause, float shine, @Nullable class_8685 own) {
        // They stand for themselves — a recognisable face beats a generic one.
        if (own != null && !stage.bare()) {
            // PlayerLook adjusts the cause tint for the stage before drawing; the last argument is
            // true when the cause does not char.
            int tint = PlayerLook.tint(tint(stage, cause), stage);
            PlayerLook.draw(model, own, pose, buf, light, tint, !cause.chars());
            // Decay is faked on a player skin by laying the human flesh texture over it, at alpha
            // 0x96 when bloated and fully opaque when opened; the modulo keeps any variant in the
            // human range, e.g. variant 7 with 3 human variants uses 1.
            if (stage == CorpseStage.BLOATED || stage == CorpseStage.OPENED)
                PlayerLook.cover(model, own,
                        FLESH[Race.HUMAN.ordinal()][who.variant() % Race.HUMAN.variants()][stage.ordinal()],
                        pose, buf, light, (stage == CorpseStage.OPENED ? 0xFF : 0x96) << 24 | (tint & 0xFFFFFF));
            // Wound overlay on a player skin picks the slim or wide texture from the skin's own
            // arm type; a charring cause stays fully opaque at every stage.
            if (wounds(cause)) PlayerLook.over(model, own,
                    CAUSE[cause.ordinal()][PlayerLook.thin(own) ? 1 : 0], pose, buf, light,
                    (cause.chars() ? 0xFF : stage == CorpseStage.FRESH ? 0xFF
                            : stage == CorpseStage.BLOATED ? 0xD8 : 0x98) << 24 | (tint & 0xFFFFFF));
            return;
        }
        Race race = who.race();
        class_2960 skin = skin(who, stage);

        // A single tint drives the skin, the race parts (white when bare) and the overlays below.
        int tint = tint(stage, cause);
        model.method_62100(pose, buf.method_73477(class_12249.method_75994(skin)),
                light, class_4608.field_21444, tint);
        // Race features ride along.
        RaceParts.render(model, pose, buf, light, class_4608.field_21444, race,
                stage.bare(), stage.bare() ? 0xFFFFFFFF : tint, false, 0, 0, shine);
        // Torn tissue and what hair remains on a tattered corpse.
        if (stage == CorpseStage.TATTERED && !cause.chars()) {
            // Tissue and hair are drawn with a different render layer than the base skin, for
            // overlays.
            model.method_62100(pose, buf.method_73477(class_12249.method_76000(TISSUE)),
                    light, class_4608.field_21444, tint);
            class_2960 hair = HAIR[race.ordinal()][who.variant()];
            if (exists(hair))
                model.method_62100(pose, buf.method_73477(class_12249.method_76000(hair)),
                        light, class_4608.field_21444, tint);
        }
        // The cause of death marks the bare bones.
        class_2960 over = stage.bare() ? onBones(cause) : null;
        if (over != null)
            model.method_62100(pose, buf.method_73477(class_12249.method_76000(over)),
                    light, class_4608.field_21444, 0xFFFFFFFF);
        // Flesh wounds fade with decay: alpha 0xFF fresh, 0xD8 bloated, 0x98 otherwise, keeping
        // the tint's RGB, e.g. bloated over tint 0xFFFFFFFF gives 0xD8FFFFFF.
        if (!stage.bare() && wounds(cause))
            model.method_62100(pose,
                    buf.method_73477(class_12249.method_76000(CAUSE[cause.ordinal()][race.slim() ? 1 : 0])),
                    light, class_4608.field_21444,
                    (stage == CorpseStage.FRESH ? 0xFF : stage == CorpseStage.BLOATED ? 0xD8 : 0x98) << 24 | (tint & 0xFFFFFF));
    }

    /** The overlay a cause of death leaves on bare bones, or null. */
    @Nullable
    static class_2960 onBones(CauseOfDeath cause) { return switch (cause) {
        case OVERGROWN -> BONE_OVERGROWN;
        case SCULKED -> BONE_SCULKED;
        case WEBBED -> BONE_WEBBED;
        case MUMMIFIED -> BONE_MUMMIFIED;
        case UNKNOWN, STARVED -> BONE_EARTH;
        case CRUSHED -> BONE_CRUSHED;
        case PIERCED -> BONE_PIERCED;
        case SLASHED, BEHEADED, BISECTED -> BONE_SLASHED;
        case MAULED -> BONE_MAULED;
        case DROWNED -> BONE_DROWNED;
        case POISONED -> BONE_POISONED;
        default -> null;
    }; }

    /** A designed look's body and its cause-of-death overlay. */
    public static void designedFigure(class_572<class_10034> model, String look, class_4587 pose,
            class_4597 buf, int light, CorpseStage stage, CauseOfDeath cause) {
        int tint = tint(stage, cause);
        model.method_62100(pose, buf.method_73477(class_12249.method_75994(
                Designed.source.texture(look, Designed.suffix(stage)))), light, class_4608.field_21444, tint);
        if (wounds(cause) && !lacks(cause))
            model.method_62100(pose, buf.method_73477(class_12249.method_76000(Designed.source.cause(look, cause.method_15434()))),
                    light, class_4608.field_21444,
                    (stage == CorpseStage.FRESH ? 0xFF : stage == CorpseStage.BLOATED ? 0xD8 : 0x98) << 24 | (tint & 0xFFFFFF));
    }

    /** Scales the figure to its race, or a designed skeleton to its bone scale. */
    public static void size(class_4587 pose, Race race, String look, CorpseStage stage, float about) {
        if (look.isEmpty()) {
            race(pose, race, about);
        } else if (stage.bare()) {
            float[] s = Designed.source.boneScale(look);
            pose.method_46416(0, about, 0);
            pose.method_22905(s[0], s[1], s[2]);
            pose.method_46416(0, -about, 0);
        }
    }

    /** Designed looks lack no cause overlays. */
    private static boolean lacks(CauseOfDeath cause) { return false; }

    /** Blood wounds only show when blood is enabled; other causes always do. */
    public static boolean wounds(CauseOfDeath cause) {
        return cause.pool() != CauseOfDeath.Pool.BLOOD || Brutality.blood(null);
    }

    /**
     * Skeleton for bare stages. A race that is not present falls back to human flesh with the
     * variant wrapped into range; otherwise the person's own race, variant and stage.
     */
    public static class_2960 skin(Person who, CorpseStage stage) {
        if (stage.bare()) return SKELETON;
        if (!who.race().isPresent()) return FLESH[Race.HUMAN.ordinal()][who.variant() % Race.HUMAN.variants()][stage.ordinal()];
        return FLESH[who.race().ordinal()][who.variant()][stage.ordinal()];
    }

    /**
     * Wide texture at index 0, slim at 1, as filled in the static block.
     */
    public static class_2960 causeTexture(CauseOfDeath cause, boolean slim) {
        return CAUSE[cause.ordinal()][slim ? 1 : 0];
    }

    /** Bones are charred, iced or untinted; flesh takes the cause's tint. */
    public static int tint(CorpseStage stage, CauseOfDeath cause) {
        return stage.bare() ? cause.chars() ? CHARRED
                : cause == CauseOfDeath.FROZEN ? ICED : 0xFFFFFFFF
                : net.minecraft.class_9848.method_61334(cause.tint());
    }

    /** Scales the figure to its race's size about the height {@code about}. */
    public static void race(class_4587 pose, Race race, float about) {
        if (race.width() == 1 && race.height() == 1 && race.depth() == 1) return;
        pose.method_46416(0, about, 0);
        pose.method_22905(race.width(), race.height(), race.depth());
        pose.method_46416(0, -about, 0);
    }

    // ------------------------------------------------------------------
    // severed head
    // ------------------------------------------------------------------

    /** Gravity of a falling head, in blocks per tick squared. */
    private static final float HEAD_PULL = 0.022F;

    /** Ticks the head bounces after landing. */
    private static final float BOUNCE = 6.0F;

    /** Draws the severed head beside the body, or falling to the ground below a mounted one. */
    private void severed(CorpseBlockEntity be, class_572<class_10034> model, class_2960 skin,
                         class_4587 pose, class_4597 buf, int light, CorpseStage stage,
                         CauseOfDeath cause, Race race, CorpsePose f, boolean wall, boolean hung,
                         String look, Matrix4f blockSpace) {
        float fall = 1.0F;
        float spin = 0.0F;
        // Where the head comes to rest; a mounted one rests on the ground below.
        float x, y, z;
        if (wall || hung) {
            float ground = groundFar(be.method_10997(), be.method_11016());
            if (Float.isNaN(ground)) return;
            x = wall ? 0.3F : 0.35F;
            z = wall ? -0.25F : 0.2F;
            y = ground + 0.005F;
            // Falls from the neck after the severing, then bounces once.
            if (be.headFell() != 0L && be.method_10997() != null) {
                // Time since the fall in ticks, including the partial tick from the client's
                // render counter, so the motion is smooth between ticks.
                float t = (be.method_10997().method_75260() - be.headFell())
                        + class_310.method_1551().method_61966().method_60637(false);
                float from = wall ? f.lift() + 1.45F : knotHeight(be) - 0.1F;
                float drop = Math.max(0.01F, from - y);
                // Time to land from d = g t² / 2 is approximated here as sqrt(drop / g), e.g. a
                // 2-block drop gives sqrt(2 / 0.022) ≈ 9.5 ticks. drop is at least 0.01 so the
                // root never sees zero or a negative value.
                float land = class_3532.method_15355(drop / HEAD_PULL);
                if (t < land) {
                    fall = t / land;
                    // While falling, the head slides from near the neck to its resting x and z and
                    // spins, and fall grows from 0 to 1, which also scales the 86-degree roll so
                    // the head tips over as it lands.
                    y = from - HEAD_PULL * t * t;
                    x = class_3532.method_16439(fall, 0.05F, x);
                    z = class_3532.method_16439(fall, wall ? -0.1F : 0.0F, z);
                    spin = (1.0F - fall) * 200;
                } else if (t < land + BOUNCE) y += 0.14F * class_3532.method_15374((float) Math.PI * (t - land) / BOUNCE) * Math.min(1, drop);
            }
        } else {
            x = 0.62F;
            y = 0.005F;
            z = 0.05F;
        }
        pose.method_22903();
        // Raised by a quarter of the race's width so a wider head does not sink into the ground.
        pose.method_46416(x, y + 0.25F * race.width(), z);
        pose.method_22907(class_7833.field_40716.rotationDegrees(70.0F + be.skew() * 3.0F + spin));
        pose.method_22907(class_7833.field_40718.rotationDegrees(86.0F * fall));
        pose.method_22905(-1, -1, 1);
        // Same puppet condition as render, so a mob's head appears exactly when its body puppet
        // does.
        class_1309 creature = be.isMob() && be.method_10997() != null
                && (!stage.bare() || MobCorpses.boneKind(be.mobKind()) || MobCorpses.onSide(be.mobKind()))
                ? MobLook.puppet(be, be.method_10997(), be.mobKind(), be.mobLook()) : null;
        if (creature != null) {
            pose.method_46416(0, 0.25F, 0);
            float burn = be.burned(be.method_10997().method_75260());
            if (burn > 0) {
                // Here only bone-kind mobs skip the separate skull; side-lying mobs still get one.
                boolean tower = MobCorpses.boneKind(be.mobKind());
                BurnFx fx = BurnFx.of(be, Puppets.texture(creature), SKELETON, tower);
                class_572<class_10034> boneModel = bone[race.ordinal()];
                // The skull is read and drawn unrotated, in the head's own frame.
                float hx = boneModel.field_3398.field_3654, hy = boneModel.field_3398.field_3675,
                        hz = boneModel.field_3398.field_3674;
                boneModel.field_3398.field_3654 = boneModel.field_3398.field_3675 = boneModel.field_3398.field_3674 = 0.0F;
                boneModel.field_3394.method_41923();
                // The head is read at most once, and only when the body scan has not already run.
                if (!fx.scanned() && !fx.headRead()) {
                    Matrix4f toBlock = new Matrix4f(blockSpace).invert();
                    BurnFx.CaptureBuffer seen = new BurnFx.CaptureBuffer();
                    MobLook.drawHead(creature, be, pose, seen, light, fx);
                    fx.readSkin(seen.capture, toBlock);
                    if (!tower) {
                        BurnFx.Capture skull = new BurnFx.Capture();
                        boneModel.field_3398.method_22699(pose, skull, light,
                                class_4608.field_21444, 0xFFFFFFFF);
                        fx.readBone(skull, toBlock);
                    }
                    fx.headDone();
                }
                // Skull drawn twice like burningBones: lit body texture, then full-bright glow.
                if (!tower) {
                    class_4588 body = buf.method_73477(class_12249.method_75994(fx.boneBody()));
                    boneModel.field_3398.method_22699(pose, body, light, class_4608.field_21444, 0xFFFFFFFF);
                    class_4588 glow = buf.method_73477(class_12249.method_76014(fx.boneGlow()));
                    boneModel.field_3398.method_22699(pose, glow, 15728880, class_4608.field_21444,
                            MobDecay.glowColour(fx.lit()));
                }
                // Restores the skull rotation saved above, because the bone model is shared with
                // the body draws.
                boneModel.field_3398.field_3654 = hx;
                boneModel.field_3398.field_3675 = hy;
                boneModel.field_3398.field_3674 = hz;

                MobLook.drawHead(creature, be, pose, buf, light, fx);
            } else MobLook.drawHead(creature, be, pose, buf, light);
        } else head(model, outerArmour, pose, buf, light, be.person(), stage, cause, be.gear(2), PlayerLook.skin(be), look);
        pose.method_22909();
    }

    /** Just the skinned head, its helmet topping it off, its crown at the origin. */
    public static void head(class_572<class_10034> model, class_572<class_10034> outer,
                            class_4587 pose, class_4597 buf, int light,
                            Person who, CorpseStage stage, CauseOfDeath cause, class_1799 helmet) {
        head(model, outer, pose, buf, light, who, stage, cause, helmet, null);
    }

    public static void head(class_572<class_10034> model, class_572<class_10034> outer,
                            class_4587 pose, class_4597 buf, int light,
                            Person who, CorpseStage stage, CauseOfDeath cause,
                            class_1799 helmet, @Nullable class_8685 own) {
        head(model, outer, pose, buf, light, who, stage, cause, helmet, own, "");
    }

    /**
     * Draws the head alone, unrotated with its crown at the origin, then restores the head's saved
     * rotation so the shared model keeps its pose. Designed skins apply only when a look is set,
     * the stage is not bare and there is no own skin. Only non-designed heads are scaled by the
     * race's size.
     */
    public static void head(class_572<class_10034> model, class_572<class_10034> outer,
                            class_4587 pose, class_4597 buf, int light,
                            Person who, CorpseStage stage, CauseOfDeath cause,
                            class_1799 helmet, @Nullable class_8685 own, String look) {
        Race race = who.race();
        boolean designed = !look.isEmpty() && !stage.bare() && own == null;
        class_2960 skin = designed ? Designed.source.texture(look, Designed.suffix(stage)) : skin(who, stage);
        pose.method_22903();
        if (!designed) pose.method_22905(race.width(), race.height(), race.depth());
        pose.method_46416(0, 0.25F, 0);
        class_630 h = model.field_3398;
        float hx = h.field_3654, hy = h.field_3675, hz = h.field_3674;
        h.field_3674 = h.field_3675 = h.field_3654 = 0;
        model.field_3394.method_41923();
        // Their own skin wins over all else (see PlayerLook).
        int tint = stage.bare() ? cause.chars() ? CHARRED : -1 : net
                .minecraft.class_9848.method_61334(cause.tint());
        // With an own skin, the player model's head takes this head's transform and is drawn with
        // the player's skin texture.
        if (own != null && !stage.bare()) {
            class_591 full = PlayerLook.model(PlayerLook.thin(own));
            full.field_3398.method_32085(h.method_32084());
            full.field_3394.method_41923();
            full.field_3398.field_3665 = full.field_3394.field_3665 = true;
            int t = PlayerLook.tint(tint, stage);
            full.field_3398.method_22699(pose, buf.method_73477(
                    class_12249.method_75994(own.comp_1626().comp_3627())), light, class_4608.field_21444, t);
        } else h.method_22699(pose, buf.method_73477(
                class_12249.method_75994(skin)), light, class_4608.field_21444, tint);
        // Wound overlay after the skin, the designed look's own cause texture or the race's wide
        // or slim one; the helmet follows.
        if (!stage.bare() && wounds(cause) && !(designed && lacks(cause)))
            h.method_22699(pose, buf.method_73477(
                            class_12249.method_76000(designed ? Designed.source.cause(look, cause.method_15434())
                                    : CAUSE[cause.ordinal()][race.slim() ? 1 : 0])),
                    light, class_4608.field_21444, tint);
        // The helmet over the head.
        if (ArmourLayers.slot(helmet) == class_1304.field_6169) {
            outer.field_3398.method_32085(h.method_32084());
            outer.field_3394.method_41923();
            outer.field_3398.field_3665 = outer.field_3394.field_3665 = true;
            var layers = ArmourLayers.of(helmet, class_1304.field_6169, false, LEATHER);
            if (layers != null) for (var layer : layers)
                outer.field_3398.method_22699(pose, buf.method_73477(
                                class_12249.method_75966(layer.texture())),
                        light, class_4608.field_21444, layer.tint());
        }
        h.field_3654 = hx;
        h.field_3675 = hy;
        h.field_3674 = hz;
        pose.method_22909();
    }

    // ------------------------------------------------------------------
    // ropes
    // ------------------------------------------------------------------

    private void rope(class_4587 pose, class_4597 buf, int light, float knot, int slack) {
        class_4588 vc = buf.method_73477(class_12249.method_75994(ROPE));
        class_4587.class_4665 m = pose.method_23760();
        float r = 0.055F;
        // from above the block down to the knot
        float top = 1F + slack, bot = knot;
        float u1 = 2 / 16F, v1 = top - bot;
        float b = ROPE_BACK;
        strand(vc, m, light, -r, b - r, r, b - r, top, bot, u1, v1);
        strand(vc, m, light, r, b - r, r, b + r, top, bot, u1, v1);
        strand(vc, m, light, r, b + r, -r, b + r, top, bot, u1, v1);
        strand(vc, m, light, -r, b + r, -r, b - r, top, bot, u1, v1);
    }

    /** A rope between two points. */
    public static void ropeBetween(class_4587 pose, class_4597 buf, int light, class_243 from, class_243 to) {
        class_243 d = to.method_1020(from);
        float len = (float) d.method_1033();
        if (len < 0.05F) return;
        pose.method_22903();
        pose.method_22904(from.field_1352, from.field_1351, from.field_1350);
        pose.method_22907(new Quaternionf().rotationTo(0, 1, 0,
                (float) (d.field_1352 / len), (float) (d.field_1351 / len), (float) (d.field_1350 / len)));
        class_4588 vc = buf.method_73477(class_12249.method_75994(ROPE));
        class_4587.class_4665 m = pose.method_23760();
        float r = 0.045F, u1 = 2 / 16F;
        strand(vc, m, light, -r, -r, r, -r, len, 0, u1, len);
        strand(vc, m, light, r, -r, r, r, len, 0, u1, len);
        strand(vc, m, light, r, r, -r, r, len, 0, u1, len);
        strand(vc, m, light, -r, r, -r, -r, len, 0, u1, len);
        pose.method_22909();
    }

    /** One face of a rope, from y={@code top} down to {@code bot}. */
    private static void strand(class_4588 vc, class_4587.class_4665 m, int light,
                               float x0, float z0, float x1, float z1, float top, float bot, float u1, float v1) {
        put(vc, m, light, 1, 1, 1, 1F, x0, top, z0, 0, 0);
        put(vc, m, light, 1, 1, 1, 1F, x0, bot, z0, 0, v1);
        put(vc, m, light, 1, 1, 1, 1F, x1, bot, z1, u1, v1);
        put(vc, m, light, 1, 1, 1, 1F, x1, top, z1, u1, 0);
    }

    // ------------------------------------------------------------------
    // pool
    // ------------------------------------------------------------------

    private void pool(class_4587 pose, class_4597 buf, int light,
                      CorpseStage stage, CauseOfDeath cause, CorpseBlockEntity be, CorpsePose f) {
        if (be.blood() == 2 || cause.pool() == CauseOfDeath.Pool.NONE) return;
        float amount = be.blood() == 1 ? 0.5F : 1.0F;
        float size = be.blood() == 1 ? 0.78F : 1.0F;
        class_2960 tex; float a, r, g, b;
        switch (cause.pool()) {
            case FROST -> {
                tex = FROST;
                a = 0.85F * amount; r = g = b = 1.0F;
            }
            case BILE -> {
                tex = BILE;
                a = Math.min(1F, (0.25F + stage.blood()) * cause.bleed() * amount); r = g = b = 1.0F;
            }
            default -> {
                tex = BLOOD[be.person().variant() % BLOOD.length];
                // Paler when thin, deeper as the loss grows.
                a = stage.blood() * cause.bleed() * amount;
                float wet = Math.min(1F, a * 1.4F);
                r = 0.72F + 0.28F * wet; g = 0.5F + 0.5F * wet; b = 0.46F + 0.5F * wet;
            }
        }
        if (a <= 0.02F) return;
        a = Math.min(1F, a);
        float half = 0.8F * size, front = 0.45F * size, back = f.reach() - 0.45F * size;
        class_4588 vc = buf.method_73477(class_12249.method_76000(tex));
        class_4587.class_4665 m = pose.method_23760();
        quad(vc, m, light, r, g, b, a, -half, front, half, back);
    }

    private static void quad(class_4588 vc, class_4587.class_4665 m, int light,
                             float r, float g, float b, float a, float x0, float z0, float x1, float z1) {
        float y = 0.011F; // just above the surface
        put(vc, m, light, r, g, b, a, x0, y, z0, 0, 0);
        put(vc, m, light, r, g, b, a, x0, y, z1, 0, 1);
        put(vc, m, light, r, g, b, a, x1, y, z1, 1, 1);
        put(vc, m, light, r, g, b, a, x1, y, z0, 1, 0);
    }

    /**
     * Emits one vertex with colour, UV, no overlay, the given light, and an upward normal on every
     * vertex whatever the face's direction.
     */
    private static void put(class_4588 vc, class_4587.class_4665 m, int light,
                            float r, float g, float b, float a, float x, float y, float z, float u, float v) {
        vc.method_56824(m, x, y, z).method_22915(r, g, b, a).method_22913(u, v)
                .method_22922(class_4608.field_21444).method_60803(light).method_60831(m, 0, 1, 0);
    }

    // ------------------------------------------------------------------
    // armour: the real armour models, on the corpse's bones
    // ------------------------------------------------------------------

    private void armour(class_572<class_10034> body, class_4587 pose, class_4597 buf, int light, class_1799 stack,
                        class_1304 slot) {
        armour(innerArmour, outerArmour, body, pose, buf, light, stack, slot);
    }

    /** An elytra worn on the chest, in the dead player's own cape texture if they had one. */
    public static void elytra(class_4587 pose, class_4597 buf, int light, class_1799 stack, @Nullable class_8685 own) {
        if (!stack.method_31574(class_1802.field_8833)) return;
        if (elytraModel == null)
            elytraModel = class_310.method_1551().method_31974().method_32072(class_5602.field_27559);
        class_2960 tex = ELYTRA;
        if (own != null) {
            if (own.comp_1628() != null) tex = own.comp_1628().comp_3627();
            else if (own.comp_1627() != null) tex = own.comp_1627().comp_3627();
        }
        pose.method_22903();
        pose.method_46416(0, 0, 0.125F);
        elytraModel.method_22698(pose,
                class_918.method_23181(buf, class_12249.method_75966(tex), false, stack.method_7958()), light,
                class_4608.field_21444);
        pose.method_22909();
    }

    /**
     * Armour on a posed body. Leggings use the inner model and every other slot the outer one. The
     * chosen model copies the body's pose, hides all parts and shows only the slot's parts, and
     * each layer from ArmourLayers is drawn with its own texture and tint. A stack for another
     * slot, or a slot with no case, draws nothing.
     */
    public static void armour(class_572<class_10034> innerArmour, class_572<class_10034> outerArmour,
                              class_572<class_10034> body, class_4587 pose, class_4597 buf, int light,
                              class_1799 stack, class_1304 slot) {
        if (ArmourLayers.slot(stack) != slot) return;
        boolean thin = slot == class_1304.field_6172;
        class_572<class_10034> m = thin ? innerArmour : outerArmour;
        Models.copyPose(body, m);
        m.method_2805(false);
        switch (slot) {
            case field_6169 -> {
                m.field_3398.field_3665 = true;
                m.field_3394.field_3665 = true;
            }
            case field_6174 -> {
                m.field_3391.field_3665 = true;
                m.field_3401.field_3665 = true;
                m.field_27433.field_3665 = true;
            }
            case field_6172 -> {
                m.field_3391.field_3665 = true;
                m.field_3392.field_3665 = true;
                m.field_3397.field_3665 = true;
            }
            case field_6166 -> {
                m.field_3392.field_3665 = true;
                m.field_3397.field_3665 = true;
            }
            default -> {
                return;
            }
        }
        var layers = ArmourLayers.of(stack, slot, thin, LEATHER);
        if (layers != null) for (var layer : layers)
            m.method_62100(pose, buf.method_73477(class_12249.method_75966(layer.texture())), light,
                    class_4608.field_21444, layer.tint());
    }

    /**
     * The same knot height render computes for a hanged corpse, used as the start of a falling
     * head.
     */
    private static float knotHeight(CorpseBlockEntity be) {
        return neck(be.method_10997(), be.method_11016(), be.rope(), be.slack(), height(be));
    }

    /** A held item lying beside the corpse; under a mounted one, on the ground below. */
    private void dropped(CorpseBlockEntity be, class_4587 pose, class_4597 buf, int light, class_1799 stack,
                         class_1306 arm, CorpsePose f, boolean upright) {
        if (stack.method_7960()) return;
        float side = arm == class_1306.field_6182 ? -1.0F : 1.0F;
        pose.method_22903();
        if (upright) {
            float ground = groundFar(be.method_10997(), be.method_11016());
            if (Float.isNaN(ground)) {
                pose.method_22909();
                return;
            }
            pose.method_46416(side * 0.42F, ground + 0.02F, -0.32F);
        } else {
            pose.method_46416(side * 0.66F, 0.015F, f.reach() * (arm == class_1306.field_6182 ? 0.66F : 0.38F));
        }
        // Yaw mirrors the left hand with an extra half turn and a side-signed 16 degrees, then the
        // item is laid flat and drawn at 86 percent size.
        pose.method_22907(class_7833.field_40716.rotationDegrees(45.0F + (arm == class_1306.field_6182 ? 180.0F : 0.0F)
                + side * 16.0F + be.skew() * 0.5F));
        pose.method_22907(class_7833.field_40714.rotationDegrees(90));
        pose.method_22905(0.86F, 0.86F, 0.86F);
        ItemDraw.renderStatic(stack, class_811.field_4319, light, class_4608.field_21444, pose, buf, be.method_10997(), 0);
        pose.method_22909();
    }

    /**
     * Torso pixel positions per pin index: x, y and a Z inset used as under = 2 + z, e.g. -1.4
     * gives 0.6 pixels in from the torso face.
     */
    private static final float[][] PINS = {
            {2.4F, 2.6F, -1.4F},
            {-2.6F, 6.4F, -1.4F},
            {1.2F, 10.2F, -1.4F},
    };
    /**
     * Lean in degrees per pin, tipping each item away from the torso's centre; bare bones use no
     * lean.
     */
    private static final float[] LEAN = {13.0F, 10, 15};
    /**
     * Roll in degrees per pin about the item's axis, added to half the corpse's skew.
     */
    private static final float[] SPIN = {0, 55, -38};

    /** How far a pinned item sticks out of the body. */
    private static final float OUT = 0.21875F;

    private static final class_2960 ARROW_TEX = class_2960.method_60656("textures/entity/projectiles/arrow.png");
    private static final class_2960 SPECTRAL_TEX = class_2960.method_60656("textures/entity/projectiles/spectral_arrow.png");
    private static final class_2960 TIPPED_TEX = class_2960.method_60656("textures/entity/projectiles/tipped_arrow.png");

    /** Cached results of texture lookups. */
    private static final Map<class_2960, Boolean> EXISTS = new ConcurrentHashMap<>();

    /** An item stuck into the body: through the hands and feet of the crucified, otherwise
     *  into the torso on the side facing up. */
    public static void pin(class_918 items, CorpseBlockEntity be, class_572<class_10034> body, class_4587 pose,
                           class_4597 buf, int light, class_1799 stack, int index) {
        if (stack.method_7960()) return;
        pose.method_22903();
        if (crucified(be)) {
            class_630 part = index == 0 ? body.field_3401 : index == 1 ? body.field_27433 : body.field_3392;
            part.method_22703(pose);
            float x = index == 0 ? -1.0F : index == 1 ? 1.0F : 2.0F;
            pose.method_46416(x / 16.0F, (index == 2 ? 10.0F : 9.0F) / 16.0F, 0);
            pose.method_22907(class_7833.field_40716.rotationDegrees(90));
            pose.method_22907(class_7833.field_40718.rotationDegrees(index == 2 ? -20.0F : 8.0F));
            pose.method_22905(0.7F, 0.7F, 0.7F);
            ItemDraw.renderStatic(stack, class_811.field_4319, light, class_4608.field_21444, pose, buf,
                    be.method_10997(), 0);
            pose.method_22909();
            return;
        }
        float[] at = PINS[index % PINS.length];
        boolean bare = be.method_11010().method_11654(CorpseBlock.STAGE).bare();
        body.field_3391.method_22703(pose);
        // Which side of the torso faces up: 0 front, 1 back, 2 and 3 the flanks.
        int side = 0;
        if (be.method_11010().method_11654(CorpseBlock.MOUNT) == Mount.FLOOR) {
            // Inverts the current pose to find world up in torso space; the larger of its Z and X
            // parts picks the front or back, or else a flank. Only floor corpses check this, so
            // wall and ceiling ones always use the front.
            Vector3f up = new Matrix4f(pose.method_23760().method_23761()).invert()
                    .transformDirection(0, 1, 0, new Vector3f());
            if (Math.abs(up.z) >= Math.abs(up.x)) side = up.z < 0 ? 0 : 1;
            else side = up.x > 0 ? 2 : 3;
        }
        float px = at[0];
        float py = at[1];
        if (bare) {
            float[][] rib = {{0.5F, 3.5F}, {-2.5F, 3.5F}, {2.5F, 4.5F}};
            // On bare bones pins sit between the ribs; on the back side indexes 0 and 2 use x =
            // 0.5 and index 1 uses -0.5.
            px = side == 1 ? index == 1 ? -0.5F : 0.5F : rib[index % rib.length][0];
            py = rib[index % rib.length][1];
        }
        // Per-pixel scales map the standard 8×12×4 torso onto the model's real torso. For the
        // default box sx = sy = sz = 1, so pin 0 on the front lands at wx = 2.4/16 = 0.15, wy =
        // 2.6/16 = 0.1625 and wz = (-2 + 0.6)/16 = -0.0875.
        float[] t = torso(body);
        float cx = (t[0] + t[3]) / 2;
        float cz = (t[2] + t[5]) / 2;
        float sx = (t[3] - t[0]) / 8;
        float sy = (t[4] - t[1]) / 12;
        float sz = (t[5] - t[2]) / 4;
        float under = 2.0F + at[2];
        float wy = (t[1] + py * sy) / 16;
        float nx = 0, nz = 0;
        float wx, wz;
        switch (side) {
            case 1 -> {
                wx = (cx + px * sx) / 16;
                wz = (t[5] - under) / 16;
                nz = 1;
            }
            case 2 -> {
                // Flank pins sit 1.34 scaled pixels in from the side edge and spread along Z at 60
                // percent of px.
                wx = (t[3] - 1.34F * sx) / 16;
                wz = (cz + px * 0.6F * sz) / 16;
                nx = 1;
            }
            case 3 -> {
                wx = (t[0] + 1.34F * sx) / 16;
                wz = (cz + px * 0.6F * sz) / 16;
                nx = -1;
            }
            default -> {
                wx = (cx + px * sx) / 16;
                wz = (t[2] + under) / 16;
                nz = -1;
            }
        }
        pose.method_46416(wx, wy, wz);
        // Lean the item away from the torso's centre.
        float lean = bare ? 0 : LEAN[index % LEAN.length];
        // The offset from the torso centre, ignoring the normal's axis; the lean axis is the
        // normal crossed with it, and a zero-length offset or a parallel axis skips the lean.
        float lx = nx != 0 ? 0 : wx - cx / 16;
        float ly = wy - (t[1] + t[4]) / 32;
        float lz = nz != 0 ? 0 : wz - cz / 16;
        float len = class_3532.method_15355(lx * lx + ly * ly + lz * lz);
        if (lean > 0 && len > 0.0001F) {
            Vector3f axis = new Vector3f(nx, 0, nz).cross(lx / len, ly / len, lz / len);
            if (axis.lengthSquared() > 1e-06F)
                pose.method_22907(new Quaternionf().rotationAxis(rad(lean), axis.normalize()));
        }
        pose.method_22907(class_7833.field_40716.rotationDegrees(switch (side) {
            case 1 -> -90.0F;
            case 2 -> 0.0F;
            case 3 -> 180.0F;
            default -> 90.0F;
        }));
        pose.method_22907(class_7833.field_40714.rotationDegrees(SPIN[index % SPIN.length] + be.skew() * 0.5F));
        pose.method_46416(OUT, 0, 0);
        // Arrows get a half turn so the fins point outward, and are drawn as a projectile instead
        // of an item model.
        if (stack.method_7909() instanceof class_1744) {
            pose.method_22907(class_7833.field_40716.rotationDegrees(180));
            arrow(pose, buf, light, stack);
        } else {
            pose.method_22907(class_7833.field_40718.rotationDegrees(45));
            pose.method_22905(0.85F, 0.85F, 0.85F);
            ItemDraw.renderStatic(stack, class_811.field_4319, light, class_4608.field_21444, pose, buf,
                    be.method_10997(), 0);
        }
        pose.method_22909();
    }

    /** An arrow drawn like a stuck projectile: a tail cross and four fins. */
    private static void arrow(class_4587 pose, class_4597 buf, int light, class_1799 stack) {
        class_2960 tex = stack.method_31574(class_1802.field_8236) ? SPECTRAL_TEX
                : stack.method_31574(class_1802.field_8087) ? TIPPED_TEX : ARROW_TEX;
        class_4588 vc = buf.method_73477(class_12249.method_75990(tex));
        pose.method_22903();
        pose.method_22907(class_7833.field_40714.rotationDegrees(45));
        float k = 0.044999998F;
        pose.method_22905(k, k, k);
        class_4587.class_4665 p = pose.method_23760();
        arrowVertex(p, vc, -7, -2, -2, 0.0F, 0.15625F, -1, 0, 0, light);
        arrowVertex(p, vc, -7, -2, 2, 0.15625F, 0.15625F, -1, 0, 0, light);
        arrowVertex(p, vc, -7, 2, 2, 0.15625F, 0.3125F, -1, 0, 0, light);
        arrowVertex(p, vc, -7, 2, -2, 0.0F, 0.3125F, -1, 0, 0, light);
        arrowVertex(p, vc, -7, 2, -2, 0.0F, 0.15625F, 1, 0, 0, light);
        arrowVertex(p, vc, -7, 2, 2, 0.15625F, 0.15625F, 1, 0, 0, light);
        arrowVertex(p, vc, -7, -2, 2, 0.15625F, 0.3125F, 1, 0, 0, light);
        arrowVertex(p, vc, -7, -2, -2, 0.0F, 0.3125F, 1, 0, 0, light);
        for (int j = 0; j < 4; j++) {
            pose.method_22907(class_7833.field_40714.rotationDegrees(90));
            class_4587.class_4665 q = pose.method_23760();
            arrowVertex(q, vc, -8, -2, 0, 0.0F, 0.0F, 0, 1, 0, light);
            arrowVertex(q, vc, 8, -2, 0, 0.5F, 0.0F, 0, 1, 0, light);
            arrowVertex(q, vc, 8, 2, 0, 0.5F, 0.15625F, 0, 1, 0, light);
            arrowVertex(q, vc, -8, 2, 0, 0.0F, 0.15625F, 0, 1, 0, light);
        }
        pose.method_22909();
    }

    /**
     * Vertex with white colour (-1), no overlay and the given light and normal, transformed by the
     * pose entry.
     */
    private static void arrowVertex(class_4587.class_4665 p, class_4588 vc, int x, int y, int z, float u, float v,
                                    int nx, int ny, int nz, int light) {
        vc.method_56824(p, x, y, z).method_39415(-1).method_22913(u, v).method_22922(class_4608.field_21444)
                .method_60803(light).method_60831(p, nx, ny, nz);
    }

    /** The body's largest own cube, {@code [x0,y0,z0,x1,y1,z1]} in pixels, cached per model. */
    private static float[] torso(class_572<?> m) {
        return TORSOS.computeIfAbsent(m, k -> {
            float[] best = {-4, 0, -2, 4, 12, 2};
            float[] most = {0F};
            k.field_3391.method_35745(new class_4587(), (p, path, i, c) -> {
                float v = (c.field_3648 - c.field_3645) * (c.field_3647 - c.field_3644)
                        * (c.field_3646 - c.field_3643);
                if (!path.isEmpty() || v <= most[0]) return;
                most[0] = v;
                best[0] = c.field_3645;
                best[1] = c.field_3644;
                best[2] = c.field_3643;
                best[3] = c.field_3648;
                best[4] = c.field_3647;
                best[5] = c.field_3646;
            });
            return best;
        });
    }

    /**
     * Keyed by model identity, as the per-race models are fixed objects created in the
     * constructor.
     */
    private static final Map<class_572<?>, float[]> TORSOS = new IdentityHashMap<>();

    /** A crucified pose, unless a custom pose replaces it. */
    private static boolean crucified(CorpseBlockEntity be) {
        // A custom pose always wins; otherwise any pose id whose path starts with "crucified"
        // counts.
        class_2960 id = be.poseId();
        return be.customPose() == null && id != null && id.method_12832().startsWith("crucified");
    }

    /**
     * Applies the pose's limb angles in degrees, zeroes the body rotation, keeps the skirt between
     * the legs and scales parts for decay and cause. With swell 1.4 and thin = flat = 1, the torso
     * widens and deepens to 1.4 while limbs get 1 + 0.4 × 0.45 = 1.18. A crushed head is flattened
     * to 0.88 deep, and limbs lose another 15 percent of depth whenever flat < 1.
     */
    public static void set(class_572<class_10034> m, CorpsePose f, CorpseStage stage, CauseOfDeath cause) {
        limb(m.field_3398, f.head());
        m.field_3391.field_3674 = m.field_3391.field_3675 = m.field_3391.field_3654 = 0;
        limb(m.field_3401, f.rightArm());
        limb(m.field_27433, f.leftArm());
        limb(m.field_3392, f.rightLeg());
        limb(m.field_3397, f.leftLeg());
        skirt(m);
        float swell = stage.swell();
        float thin = cause.thin(), flat = cause.flat();
        // Limbs swell less than the torso; a crushed corpse is flattened front to back.
        float limbs = 1.0F + (swell - 1.0F) * 0.45F;
        scale(m.field_3391, swell * thin, 1, swell * thin * flat);
        scale(m.field_3398, 1, 1, cause == CauseOfDeath.CRUSHED ? 0.88F : 1F);
        for (class_630 p : new class_630[]{m.field_3401, m.field_27433, m.field_3392, m.field_3397})
            scale(p, limbs * thin, 1, limbs * thin * (flat < 1 ? 0.85F : 1F));
        m.field_3394.method_41923();
    }

    /** Keeps a skirt, if the model has one, midway between its two legs. */
    private static void skirt(class_572<class_10034> m) {
        // Skirt rotations are the legs' average minus the body's, since the skirt is the body's
        // child, e.g. leg pitches 0.2 and -0.4 with body 0 give -0.1.
        if (!m.field_3391.method_41919("skirt")) return;
        class_630 s = m.field_3391.method_32086("skirt");
        s.field_3654 = (m.field_3392.field_3654 + m.field_3397.field_3654) / 2 - m.field_3391.field_3654;
        s.field_3675 = (m.field_3392.field_3675 + m.field_3397.field_3675) / 2 - m.field_3391.field_3675;
        s.field_3674 = (m.field_3392.field_3674 + m.field_3397.field_3674) / 2 - m.field_3391.field_3674;
    }

    /** Shows only the skirt: hides the body's own cubes and its numbered "r" parts. */
    private static void onlySkirt(class_630 body, boolean on) {
        // Parts named r0, r1 and so on are toggled in order until the first missing index.
        body.field_38456 = on;
        for (int i = 0; body.method_41919("r" + i); i++)
            body.method_32086("r" + i).field_3665 = !on;
    }

    /**
     * Sets a part's per-axis scale; set calls this every frame, so values never carry over from
     * the previous corpse.
     */
    private static void scale(class_630 p, float x, float y, float z) {
        p.field_37938 = x;
        p.field_37939 = y;
        p.field_37940 = z;
    }

    /**
     * Writes the limb's angles, converted from degrees, into the part's pitch, yaw and roll.
     */
    private static void limb(class_630 part, CorpsePose.Limb l) {
        part.field_3654 = rad(l.pitch());
        part.field_3675 = rad(l.yaw());
        part.field_3674 = rad(l.roll());
    }

    /** Degrees → radians: the one conversion all the limb rotations pass through. */
    private static float rad(float deg) { return deg * (float) (Math.PI / 180.0); }

    // ------------------------------------------------------------------

    /** The yaw that turns the model's front (+Z) toward {@code d}. */
    public static float yawOf(class_2350 d) {
        // Directions not listed, the fourth horizontal one and the two vertical ones, give 0.
        return switch (d) {
            case field_11043 -> 180.0F;
            case field_11034 -> 90.0F;
            case field_11039 -> 270.0F;
            default -> 0.0F;
        };
    }

    public boolean shouldRenderOffScreen(CorpseBlockEntity be) {
        return false;
    }

    /**
     * The box reaches 2.5 blocks out on each side, upward by 2.5 plus the rope slack, and downward
     * 3 blocks, or 34 for wall and ceiling corpses so falling heads and dropped items on floors up
     * to 32 below stay inside it.
     */
    public class_238 getRenderBoundingBox(CorpseBlockEntity be) {
        class_2338 p = be.method_11016();
        // A mounted corpse's head can fall far below its block.
        boolean upright = be.method_11010().method_11654(CorpseBlock.MOUNT) != Mount.FLOOR;
        return new class_238(p.method_10263() - 2.5, p.method_10264() - (upright ? 34 : 3), p.method_10260() - 2.5,
                p.method_10263() + 3.5, p.method_10264() + 2.5 + be.slack(), p.method_10260() + 3.5);
    }

    /**
     * Returns 32 when RemainsConfig.light() is set and 64 otherwise.
     */
    public int method_33893() {
        return RemainsConfig.light() ? 32 : 64;
    }

}

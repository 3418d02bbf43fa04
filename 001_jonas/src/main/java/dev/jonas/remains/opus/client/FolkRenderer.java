package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.client.legacy.CustomHeadLayer;
import dev.jonas.opus.neo.client.legacy.HumanoidArmorLayer;
import dev.jonas.opus.neo.client.legacy.HumanoidModel;
import dev.jonas.opus.neo.client.legacy.ItemInHandLayer;
import dev.jonas.opus.neo.client.legacy.LivingEntityRenderer;
import dev.jonas.opus.neo.client.legacy.MobRenderer;
import dev.jonas.opus.neo.client.legacy.RenderLayer;
import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.remains.Race;
import dev.jonas.remains.client.CorpseModels;
import dev.jonas.remains.client.Sight;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Looks;
import dev.jonas.remains.opus.living.Undead;

import net.minecraft.class_2960;
import net.minecraft.class_5617;

/**
 * Renders folk: a stock build per {@link Race}, or the model of a designed look
 * where one is fitted.
 */
public class FolkRenderer extends MobRenderer<Folk, HumanoidModel<Folk>> {

    /**
     * One slot per Race, indexed by ordinal.
     */
    private final HumanoidModel<Folk>[] builds = new HumanoidModel[Race.values().length];

    @SuppressWarnings("unchecked")
    public FolkRenderer(class_5617.class_5618 ctx) {
        // The human model is only a start; render swaps in the right model each frame.
        super(ctx, new HumanoidModel<>(ctx.method_32167(CorpseModels.flesh(Race.HUMAN))), 0.5f);
        // One stock build per race.
        for (Race r : Race.values()) builds[r.ordinal()] = new FolkModel(ctx.method_32167(CorpseModels.flesh(r)));
        // Every designed look with a model layer gets its own model and hand positions.
        for (String look : Looks.NAMES) {
            // Looks skipped here never reach designed, so lookOf turns them into "" and they draw
            // as the stock build.
            if (look.isEmpty() || FolkModels.layer(look) == null) continue;
            var m = new FolkModel(ctx.method_32167(FolkModels.layer(look)));
            m.hands(FolkModels.hand(look, false), FolkModels.hand(look, true));
            // designed is declared below the constructor, but instance field initialisers run
            // right after super() returns, so the map already exists here.
            designed.put(look, m);
        }

        addLayer(new Armor(this,
            new HumanoidModel<>(ctx.method_32167(HumanoidArmorLayer.INNER)),
            new HumanoidModel<>(ctx.method_32167(HumanoidArmorLayer.OUTER)),
            ctx.method_64071()));
        addLayer(new Hands(this, null));
        addLayer(new CustomHeadLayer<>(this, ctx.method_32170(), null));
        addLayer(new Parts(this));
        addLayer(new Staff.Layer(this));
        addLayer(new Glow(this));
        addLayer(new Juggled(this));
        addLayer(new DesignGlow(this));
    }

    /** Models of the designed looks, by look name. */
    private final java.util.Map<String, HumanoidModel<Folk>> designed = new java.util.HashMap<>();

    /** The design this folk walks in, or {@code ""} for one of the stock builds. */
    private String lookOf(Folk folk) {
        String look = Looks.name(folk.look());
        // No chosen look: fall back to the default for the race and variant.
        if (look.isEmpty()) look = Looks.fallback(folk.race(), folk.person().variant());
        return designed.containsKey(look) ? look : "";
    }

    /**
     * Height of the neck above the feet in blocks, taken from the model actually
     * in use, or -1 when there is none.
     */
    public float neck(Folk folk) {
        String look = lookOf(folk);
        HumanoidModel<Folk> m = look.isEmpty() ? builds[folk.race().ordinal()] : designed.get(look);
        if (m == null) return -1f;
        // Model y grows downward from 24 px at the feet. A head pivot at 0 px gives 24 / 16 = 1.5
        // blocks, times the race height for stock builds only, matching how scale stretches them.
        return (24f - m.head.field_3656) / 16f * (look.isEmpty() ? folk.race().height() : 1f);
    }

    /** Measured widths in pixels, cached per stock build or design. */
    private final java.util.Map<String, Float> breadths = new java.util.HashMap<>();

    /** Width across head, body and arms in blocks, or -1 when it can't be measured. */
    public float breadth(Folk folk) {
        String look = lookOf(folk);
        HumanoidModel<Folk> m = look.isEmpty() ? builds[folk.race().ordinal()] : designed.get(look);
        if (m == null) return -1f;
        float stretch = look.isEmpty() ? folk.race().width() : 1f;
        // The cache holds unscaled pixel widths, keyed "#" plus the race ordinal for stock builds
        // and the look name otherwise; the race stretch is applied after the cache.
        Float px = breadths.computeIfAbsent(look.isEmpty() ? "#" + folk.race().ordinal() : look, k -> {
            float[] span = {Float.MAX_VALUE, -Float.MAX_VALUE};
            for (var part : new net.minecraft.class_630[]{m.head, m.body, m.rightArm, m.leftArm}) {
                var was = part.method_32084();
                part.method_41923();
                part.method_35745(new net.minecraft.class_4587(), (pose, path, i, cube) -> {
                    // Every corner of the cube, through the part's own pose
                    for (int c = 0; c < 8; c++) {
                        // Bits 0, 1 and 2 of c each pick one of the cube's two bounds on one axis,
                        // so c = 0..7 visits all eight corners. Pixels become blocks here, and
                        // line 105 turns the result back into pixels.
                        var v = pose.method_23761().transformPosition(new org.joml.Vector3f(
                            ((c & 1) == 0 ? cube.field_3645 : cube.field_3648) / 16f,
                            ((c & 2) == 0 ? cube.field_3644 : cube.field_3647) / 16f,
                            ((c & 4) == 0 ? cube.field_3643 : cube.field_3646) / 16f), new org.joml.Vector3f());
                        span[0] = Math.min(span[0], v.x);
                        span[1] = Math.max(span[1], v.x);
                    }
                });
                part.method_32085(was);
            }
            // computeIfAbsent stores nothing for a null result, so a model without cubes is
            // measured again on every call rather than cached.
            return span[0] > span[1] ? null : (span[1] - span[0]) * 16f;
        });
        // For example, a span from -0.5 to 0.5 is 16 px, so 1 block before the race width.
        return px == null ? -1f : px / 16f * stretch;
    }

    /** Height of the top of the head above the feet in blocks, measured from the head's cubes. */
    public float crown(Folk folk) {
        String look = lookOf(folk);
        HumanoidModel<Folk> m = look.isEmpty() ? builds[folk.race().ordinal()] : designed.get(look);
        if (m == null) return -1f;
        float stretch = look.isEmpty() ? folk.race().height() : 1f;
        Float px = crowns.computeIfAbsent(look.isEmpty() ? "#" + folk.race().ordinal() : look, k -> {
            float[] min = {Float.MAX_VALUE};
            var was = m.head.method_32084();
            m.head.method_41923();
            m.head.method_35745(new net.minecraft.class_4587(), (pose, path, i, cube) -> {
                for (int c = 0; c < 8; c++) {
                    var v = pose.method_23761().transformPosition(new org.joml.Vector3f(
                        ((c & 1) == 0 ? cube.field_3645 : cube.field_3648) / 16f,
                        ((c & 2) == 0 ? cube.field_3644 : cube.field_3647) / 16f,
                        ((c & 4) == 0 ? cube.field_3643 : cube.field_3646) / 16f), new org.joml.Vector3f());
                    // y grows downward, so the smallest y of any head corner is the crown.
                    min[0] = Math.min(min[0], v.y);
                }
            });
            m.head.method_32085(was);
            return min[0] == Float.MAX_VALUE ? null : min[0] * 16f;
        });
        // No head cubes: half a block above the neck stands in.
        if (px == null) return neck(folk) + 0.5f;
        // A crown at -8 px gives (24 + 8) / 16 = 2 blocks before the race height.
        return (24f - px) / 16f * stretch;
    }

    private final java.util.Map<String, Float> crowns = new java.util.HashMap<>();

    /** Armour, worn only on the stock builds. */
    private static class Armor extends HumanoidArmorLayer<Folk, HumanoidModel<Folk>, HumanoidModel<Folk>> {
        private final FolkRenderer owner;

        Armor(FolkRenderer owner, HumanoidModel<Folk> inner, HumanoidModel<Folk> outer, Object modelSet) {
            super(owner, inner, outer, modelSet);
            this.owner = owner;
        }

        @Override
        public void render(net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light, Folk folk,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            if (owner.lookOf(folk).isEmpty() && !folk.method_5767()) {
                super.render(pose, buf, light, folk, limbSwing, limbAmount, partial, age, yaw, pitch);
            }
        }
    }

    /** Held items, placed at a designed look's own hand where it gives one. */
    private static class Hands extends ItemInHandLayer<Folk, HumanoidModel<Folk>> {
        private final FolkRenderer owner;

        Hands(FolkRenderer owner, net.minecraft.class_759 items) {
            super(owner, items);
            this.owner = owner;
        }

        @Override
        public void render(net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light, Folk folk,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            // Nothing in hand while sleeping, dozing, juggling or invisible.
            if (folk.method_6113() || folk.isDozing()) return;
            // Activity 7 is the one Juggled draws balls for.
            if (folk.activity() == 7) return;
            if (folk.method_5767()) return;

            // While eating, the food is shown in the other hand.
            if (folk.activity() != 4) { super.render(pose, buf, light, folk, limbSwing, limbAmount, partial, age, yaw, pitch); return; }
            var arm = folk.method_6068();
            pose.method_22903();
            // The main-hand item takes the context for the main arm's side, and the food takes the
            // other context on the opposite arm.
            renderArmWithItem(folk, folk.method_6047(), arm == net.minecraft.class_1306.field_6183
                ? net.minecraft.class_811.field_4320 : net.minecraft.class_811.field_4323, arm, pose, buf, light);
            renderArmWithItem(folk, dev.jonas.remains.opus.living.Pastime.food(folk),
                arm == net.minecraft.class_1306.field_6183 ? net.minecraft.class_811.field_4323 : net.minecraft.class_811.field_4320,
                arm.method_5928(), pose, buf, light);
            pose.method_22909();
        }


        @Override
        protected void renderArmWithItem(net.minecraft.class_1309 who,
                                         net.minecraft.class_1799 st, net.minecraft.class_811 ctx,
                                         net.minecraft.class_1306 arm, net.minecraft.class_4587 pose,
                                         net.minecraft.class_4597 buf, int light) {
            if (st.method_7960()) return;
            pose.method_22903();
            getParentModel().translateToHand(arm, pose);
            pose.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(-90f));
            pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(180f));
            // A designed look's hand position, in pixels
            var fist = who instanceof Folk folkFist ? FolkModels.hand(owner.lookOf(folkFist), arm == net.minecraft.class_1306.field_6182)
                : null;
            // After the two rotations the axes are turned, so fist[2] moves along y and fist[1]
            // along z, all in pixels.
            if (fist != null)
                pose.method_46416(-fist[0] / 16f, (2f - fist[2]) / 16f, -fist[1] / 16f);
            else {
                // Otherwise the usual offset, pushed out by the look's extra reach
                float reach = who instanceof Folk folkReach ? Looks.reach(owner.lookOf(folkReach)) : 0f;
                // One pixel outward per side; a reach of 4 px moves the item from -0.625 to
                // -0.875.
                pose.method_46416((arm == net.minecraft.class_1306.field_6182 ? -1 : 1) / 16f,
                    0.125f, -0.625f - reach / 16f);
            }
            // Non-folk holders keep scale 1, and a scale of 1 is not applied at all.
            var k = who instanceof Folk folkGrip ? grip(folkGrip.race(), st) : 1f;
            if (k != 1f) pose.method_22905(k, k, k);
            dev.jonas.opus.neo.client.ItemDraw.renderStatic(st, ctx, light,
                net.minecraft.class_4608.field_21444, pose, buf, who.method_73183(), who.method_5628());
            pose.method_22909();
        }
    }

    /** Scale of a held item for the given race; vanilla items always keep their size. */
    static float grip(Race race, net.minecraft.class_1799 st) {
        // Items in the "minecraft" namespace keep scale 1 for every race.
        if ("minecraft".equals(net.minecraft.class_7923.field_41178.method_10221(st.method_7909()).method_12836()))
            return 1f;
        return switch (race) {
            case ORC            -> 1.15f;
            case ASHEN          -> 1.08f;
            default             -> 1f;
        };
    }

    private static boolean far(FolkRenderer owner, Folk folk) {
        // The limit is 64 * 64 = 4096.
        return owner.field_4676.method_23168(folk) > 64 * 64;
    }

    /** Glow texture over designed looks that have one, and over undead ones. */
    private static class DesignGlow extends RenderLayer<Folk, HumanoidModel<Folk>> {
        private final FolkRenderer owner;

        DesignGlow(FolkRenderer parent) { super(parent); this.owner = parent; }

        @Override
        public void render(net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light, Folk folk,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            String look = owner.lookOf(folk);
            var risen = folk instanceof Undead d ? d : null;
            // && binds tighter than ||, so undead always get this pass, while living folk get it
            // only when their design glows; stock builds, method_5767 folk and far ones get none.
            if (look.isEmpty() || folk.method_5767() || risen == null && !FolkModels.glows(look) || far(owner, folk)) return;
            // Undead use their design's glow texture with the undead suffix, as in
            // getTextureLocation.
            if (risen != null) look += risen.suffix();
            // Ashen glow pulses slowly, each folk at its own phase
            float pulse = folk.race() == Race.ASHEN ? (0.78f + 0.22f * net.minecraft.class_3532.method_15374(age * 0.09f + folk.method_5628())) : 1f;
            int c = (int) (255 * pulse);
            getParentModel().renderToBuffer(pose,
                buf.method_73477(net.minecraft.class_12249.method_76014(FolkModels.glow(look))),
                0xF000F0, net.minecraft.class_4608.field_21444, 0xff000000 | c << 16 | c << 8 | c);
        }
    }

    /** Extra race parts, drawn on the stock builds only. */
    private static class Parts extends RenderLayer<Folk, HumanoidModel<Folk>> {
        private final FolkRenderer owner;
        Parts(FolkRenderer parent) { super(parent); this.owner = parent; }

        @Override
        public void render(net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light, Folk folk,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            if (folk.method_5767() || !owner.lookOf(folk).isEmpty()) return;
            // Same curve as the Ashen glow, so parts and glow breathe together.
            float breathe = folk.race() == Race.ASHEN ? (0.78f + 0.22f * net.minecraft.class_3532.method_15374(age * 0.09f + folk.method_5628())) : 1f;
            dev.jonas.remains.client.RaceParts.render(HumanoidModel.vanilla(getParentModel()), pose, buf, light,
                LivingEntityRenderer.getOverlayCoords(folk, 0f), folk.race(), false, -1,
                true, age + folk.method_5628() * 7f, net.minecraft.class_3532.method_15363(limbAmount, 0, 1), breathe);
        }
    }

    /** Glow textures of the stock builds, for the races that have them. */
    private static class Glow extends RenderLayer<Folk, HumanoidModel<Folk>> {
        private final FolkRenderer owner;
        Glow(FolkRenderer parent) { super(parent); this.owner = parent; }

        @Override
        public void render(net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light, Folk folk,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            // Only Ashen and Voidborn have a glow row; others are null and stop here before any
            // variant lookup.
            var set = GLOW[folk.race().ordinal()];
            if (set == null || folk.method_5767() || !owner.lookOf(folk).isEmpty()) return;
            if (far(owner, folk)) return;
            // Ashen glow pulses slowly, each folk at its own phase
            float pulse = folk.race() == Race.ASHEN ? (0.78f + 0.22f * net.minecraft.class_3532.method_15374(age * 0.09f + folk.method_5628())) : 1f;
            int c = (int) (255 * pulse);
            getParentModel().renderToBuffer(pose,
                buf.method_73477(net.minecraft.class_12249.method_76014(set[folk.person().variant()])),
                0xF000F0, net.minecraft.class_4608.field_21444, 0xff000000 | c << 16 | c << 8 | c);
        }
    }

    /** Three blocks tossed from hand to hand in front of a juggling folk. */
    private static class Juggled extends RenderLayer<Folk, HumanoidModel<Folk>> {
        private static final net.minecraft.class_2680[] BALLS = {
            net.minecraft.class_2246.field_10314.method_9564(),
            net.minecraft.class_2246.field_10490.method_9564(),
            net.minecraft.class_2246.field_10259.method_9564()
        };

        Juggled(FolkRenderer owner) { super(owner); }

        @Override
        public void render(net.minecraft.class_4587 pose, net.minecraft.class_4597 buf, int light, Folk folk,
                           float limbSwing, float limbAmount, float partial, float age, float yaw, float pitch) {
            if (folk.activity() != 7) return;
            var blocks = net.minecraft.class_310.method_1551().method_1541();
            float period = 16f;
            // Each folk starts at a different phase, so a group of jugglers are not
            // all juggling the same ball at the same spot.
            float phase = age + folk.method_5628() * 5;
            for (int i = 0; i < 3; i++) {
                // The i * 2/3 offsets put the three balls a third of an arc apart. At t = 1.333
                // the ball is in arc 1 at u = 0.333.
                float t = (phase / period + i * (2f / 3f));
                int up = net.minecraft.class_3532.method_15375(t);
                float u = t - up;                                  // 0..1 along this arc
                // An even arc goes from -0.36 to 0.36 and an odd one back, so each toss lands in
                // the other hand.
                float side = (up & 1) == 0 ? -0.36f : 0.36f;       // alternate sides
                float x = net.minecraft.class_3532.method_16439(u, side, -side);
                // The value is 0.28 at both hands (u = 0 and 1) and -0.72 at mid-arc (u = 0.5).
                float h = 0.28f - 4f * u * (1f - u);               // the toss
                pose.method_22903();
                pose.method_46416(x, h, -0.6f);                    // out in front
                pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees((age + i * 40) * 9f));
                pose.method_22905(0.14f, 0.14f, 0.14f);            // block units -> small balls
                pose.method_46416(-0.5f, -0.5f, -0.5f);            // centre the unit cube on its origin
                blocks.method_3353(BALLS[i], pose, buf, light, net.minecraft.class_4608.field_21444);
                pose.method_22909();
            }
        }
    }

    @Override
    public void render(Folk folk, float yaw, float partial, net.minecraft.class_4587 pose,
                       net.minecraft.class_4597 buf, int light) {
        String look = lookOf(folk);
        // The model is chosen again for every folk each frame; the layers draw through
        // getParentModel, so they follow it.
        model = look.isEmpty() ? builds[folk.race().ordinal()] : designed.get(look);
        field_4673 = 0.5f * folk.race().width();
        var main = arm(folk, folk.method_6047(), true);
        var off = arm(folk, folk.method_6079(), false);
        // Main and off poses go to the right or left arm depending on which arm is the main one.
        boolean right = folk.method_6068() == net.minecraft.class_1306.field_6183;
        model.rightArmPose = right ? main : off;
        model.leftArmPose = right ? off : main;
        super.render(folk, yaw, partial, pose, buf, light);
        bubble(folk, partial, pose, buf);
    }

    /** Speech bubble over the head: the words are typed out over time and fade at the end. */
    private void bubble(Folk folk, float partial, net.minecraft.class_4587 pose, net.minecraft.class_4597 buf) {
        if (folk.speech == null || folk.method_5767() || squeeze < 1f || !net.minecraft.class_310.method_1498() || Talking.inWindow(folk)) return;
        float age = (folk.field_6012 - folk.speechAt) + partial;
        // Nothing is drawn before the speech starts, after it ends, or beyond 20 blocks (20 * 20
        // squared).
        if (age < 0 || age > folk.speechLen || field_4676.method_23168(folk) > 20 * 20) return;

        String all = folk.speech.getString();
        // The visible characters grow 1.6 per tick: 10 ticks in shows 17 characters, wrapped at
        // 160 wide.
        Talking.Revealed revealed = Talking.revealRows(method_3932(), all, (int) (age * 1.6f) + 1, 160);
        var lines = revealed.lines();
        // The fade runs over the last 10 ticks: 5 ticks left gives 0.5, with alpha 127 on the
        // text.
        float fade = Math.min(1f, (folk.speechLen - age) / 10f);
        int text = (int) (255 * fade) << 24 | 0xF4EEE2;
        int ground = (int) (185 * fade) << 24 | 0x0C0A08;
        // Nearly faded bubbles are skipped before the pose is pushed.
        if (fade <= 0.05f) return;

        pose.method_22903();
        // Higher when a name is shown below it, and over the taller voidborn.
        float over = (shouldShowName(folk) ? 0.8f : 0.55f) + (folk.race() == Race.VOIDBORN ? 0.4f : 0f);
        pose.method_46416(0f, folk.method_17682() + over, 0f);
        pose.method_22907(field_4676.field_4686.method_23767()); // face the watcher
        // The negative y scale turns the text upright.
        pose.method_22905(0.028f, -0.028f, 0.028f);
        var m = pose.method_23760().method_23761();
        // Rows are 10 units tall and start rows * 10 above, so the last row ends at the anchor.
        float y = -revealed.rows() * 10f;
        for (String s : lines) {
            // Each line centred
            float x = -method_3932().method_1727(s) / 2f;
            // A faint see-through pass with the backdrop, then the text itself.
            method_3932().method_27521(s, x, y, (text & 0xFF000000) >>> 3 & 0xFF000000 | 0xF4EEE2, false, m, buf,
                net.minecraft.class_327.class_6415.field_33994, ground, 0xF000F0);
            method_3932().method_27521(s, x, y, text, false, m, buf,
                net.minecraft.class_327.class_6415.field_33993, 0, 0xF000F0);
            y += 10f;
        }
        pose.method_22909();
    }

    /** Arm pose for the item held in one hand. */
    private static HumanoidModel.ArmPose arm(Folk folk, net.minecraft.class_1799 st, boolean main) {
        if (st.method_7960()) return HumanoidModel.ArmPose.EMPTY;
        // A shield in the off hand is raised only while blocking.
        if (!main && st.method_7909() instanceof net.minecraft.class_1819) {
            return folk.method_6510() ? HumanoidModel.ArmPose.BLOCK
                : HumanoidModel.ArmPose.ITEM;
        }
        // A bow is drawn only while it is being used from that hand.
        if (folk.method_6115() && st.method_7909() instanceof net.minecraft.class_1753
                && folk.method_6058() == (main ? net.minecraft.class_1268.field_5808
                    : net.minecraft.class_1268.field_5810)) {
            return HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
        return HumanoidModel.ArmPose.ITEM;
    }

    @Override
    public net.minecraft.class_2960 getTextureLocation(Folk folk) {
        String look = lookOf(folk);
        if (!look.isEmpty()) {
            // Undead wear their design's own undead texture.
            return folk instanceof Undead d ? FolkModels.texture(look + d.suffix()) : FolkModels.texture(look);
        }
        var p = folk.person();
        // The variant must be below the race's variants() count, the length of its ALIVE row.
        return ALIVE[p.race().ordinal()][p.variant()];
    }

    @Override
    protected void setupRotations(Folk folk, net.minecraft.class_4587 pose, float bob, float bodyRot,
                                  float partial, float scale) {
        super.setupRotations(folk, pose, bob, bodyRot, partial, scale);
        // Extra spin from boss poses.
        float spin = BossPoses.spin(folk, partial);
        if (spin != 0f) pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(spin));
        // Sleeping on the ground: turned and shifted to lie in place.
        if (folk.method_6113() && folk.sleepsOnGround()) {
            pose.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(90f));
            pose.method_46416(0f, 0f, -0.15f);
        }
    }

    /** Living textures of the stock builds, by race and variant. */
    private static final class_2960[][] ALIVE = new class_2960[Race.values().length][];

    /** Glow textures of the stock builds; only Ashen and Voidborn have them. */
    private static final class_2960[][] GLOW;
    static {
        for (Race r : Race.values()) {
            ALIVE[r.ordinal()] = new class_2960[r.variants()];
            for (int v = 0; v < r.variants(); v++)
                ALIVE[r.ordinal()][v] = class_2960.method_60655("remains", "textures/entity/corpse/" + r.method_15434() + "/" + v + "_alive.png");
        }
        // Rows for races other than Ashen and Voidborn stay null; Glow checks this.
        GLOW = new class_2960[Race.values().length][];
        for (Race r : new Race[]{Race.ASHEN, Race.VOIDBORN}) {
            GLOW[r.ordinal()] = new class_2960[r.variants()];
            for (int v = 0; v < r.variants(); v++)
                GLOW[r.ordinal()][v] = class_2960.method_60655("remains", "textures/entity/corpse/" + r.method_15434() + "/" + v + "_glow.png");
        }
    }

    /**
     * Static, so one value serves every FolkRenderer. Below 1 it hides bubbles and names and
     * narrows width and depth in scale.
     */
    static float squeeze = 1f;

    @Override
    protected void scale(Folk folk, net.minecraft.class_4587 pose, float partial) {
        var r = folk.race();
        // Only width and depth open; height is never scaled by this.
        float open = squeeze * folk.unfolding(partial);
        // Stock builds take the race's proportions; a designed look keeps its own.
        if (lookOf(folk).isEmpty()) pose.method_22905(r.width() * open, r.height(), r.depth() * open);
        else pose.method_22905(open, 1f, open);
        // Dissolving: thinner and taller as it goes.
        float gone = folk.dissolving(partial);
        if (gone > 0f) {
            // Squared, so dissolving starts slowly. At 0.5, g = 0.25 gives width 0.79, height 1.09
            // and a 0.15 lift; at 1 it is width 0.15, height 1.35 and a 0.6 lift.
            float g = gone * gone;
            pose.method_46416(0f, 0.6f * g, 0f);
            pose.method_22905(1f - 0.85f * g, 1f + 0.35f * g, 1f - 0.85f * g);
        }
        // Sitting: lowered by the leg's length, read off the model's own leg pivot.
        float sit = net.minecraft.class_3532.method_16439(partial, folk.sitO, folk.sit);
        if (sit > 0.01f) {
            float hip = getModel().rightLeg.method_41921().comp_2998();
            // A hip pivot at 12 px gives (24 - 12 - 2) / 16 = 0.625 blocks, never less than 0.2.
            // This offset comes after the scales above, so they stretch it too.
            float seat = Math.max(0.2F, (24F - hip - 2F) / 16F);
            pose.method_46416(0f, seat * sit, 0f);
        }
        // Voidborn hover with a slow bob while awake.
        if (r == Race.VOIDBORN && !folk.method_6113()) pose.method_46416(0f, -(0.16f + 0.05f
            * net.minecraft.class_3532.method_15374((folk.field_6012 + partial) * 0.08f + folk.method_5628())), 0f);
    }

    @Override
    protected net.minecraft.class_1921 getRenderType(Folk folk, boolean body, boolean translucent, boolean glowing) {
        // Ghost designs get their own render type.
        if (body && lookOf(folk).endsWith("_ghost"))
            return net.minecraft.class_12249.method_76002(getTextureLocation(folk));
        return super.getRenderType(folk, body, translucent, glowing);
    }

    @Override
    protected boolean shouldShowName(Folk folk) {
        if (!folk.method_16914() || folk.method_5767() || squeeze < 1f || !net.minecraft.class_310.method_1498()) return false;
        // No name in portrait mode, or when a health-bar mod is loaded.
        if (Talking.portrait || BARS_NAME_THEM) return false;
        // Only within the configured distance, and only when in sight.
        double reach = dev.jonas.remains.RemainsClientConfig.distance();
        // Compared squared; a folk exactly at the configured distance shows no name.
        if (field_4676.method_23168(folk) >= reach * reach) return false;
        // XOR with the entity id gives each folk its own key.
        return Sight.visible(0x5a5a000000000000L ^ folk.method_5628(), folk.method_33571(), null);
    }

    /** Whether one of the known health-bar mods is loaded. */
    private static final boolean BARS_NAME_THEM = java.util.stream.Stream.of(new String[]{"neat", "torohealth",
            "healthindicators", "mobhealthbar", "healthbars", "health_bars", "healthbar", "simplehealthbars",
            "provihealth"})
        .anyMatch(ModList.get()::isLoaded);
}

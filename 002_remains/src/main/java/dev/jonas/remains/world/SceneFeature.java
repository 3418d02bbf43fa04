/*
 * Places one scripted scene of the dead during world generation: the Config's Kind chooses which
 * placer runs, and its Style chooses materials, faction and sign keys. method_13151 runs cheap
 * gates first: the worldgen switch, the people check, a density roll, then the crowded and claimed
 * scans. It calls Scenes.begin before the placer and, on success, Scenes.tidy and Scenes.settle,
 * then logs the scene to SceneLog. Most placers find the surface, demand flat ground with
 * Scenes.level, build props and lay bodies, offering the Config's story chance until one lay
 * returns 2 and zero after that. The larger scenes lay out buildings in Plan's local coordinates
 * and drop most of their dead through scatter.
 */
package dev.jonas.remains.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.Peoples;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsConfig;
import dev.jonas.remains.RemainsHooks;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2465;
import net.minecraft.class_2533;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2760;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_3195;
import net.minecraft.class_3481;
import net.minecraft.class_3542;
import net.minecraft.class_3708;
import net.minecraft.class_3922;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6012;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;

/**
 * One feature, many scenes: the configured {@link Kind} picks the placer,
 * and every placer builds through {@link Scenes}.
 */
public class SceneFeature extends class_3031<SceneFeature.Config> {

    /**
     * Passes Config.CODEC to the superclass, so this feature's configuration is the Config record
     * decoded by that codec.
     */
    public SceneFeature() {
        super(Config.CODEC);
    }

    /**
     * The ten scene kinds, each with one case in method_13151's switch. method_15434 gives the
     * lowercase name that logName and Config.place fall back on; for example, HANGING_TREE gives
     * hanging_tree.
     */
    public enum Kind implements class_3542 {
        CAMP("camp"),
        CROSS("cross"),
        GALLOWS("gallows"),
        HANGING_TREE("hanging_tree"),
        GRAVES("graves"),
        CASTLE("castle"),
        GREAT_BATTLE("great_battle"),
        SHIPWRECK("shipwreck"),
        CARAVAN("caravan"),
        HAMLET("hamlet");

        private final String name;

        Kind(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    /**
     * Which people a scene belongs to. Elf and orc scenes only generate where
     * {@code Peoples.others} allows them.
     */
    public enum Style implements class_3542 {
        /**
         * HUMAN is the codec's default when a config gives no style, and it is the only style that
         * skips the Peoples.others gate in method_13151.
         */
        HUMAN("human"),
        ELF("elf"),
        ORC("orc");

        private final String name;

        Style(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    /**
     * Scene settings as read from data. Only kind, victims, stages and causes are required; the
     * rest take codec defaults. min and max are each held to 1 through 40, but nothing makes min
     * at most max, which count tolerates. The placers compare sign, blood and foeChance against
     * rnd.method_43057() draws, while story is handed on to Scenes.lay and Scenes.body.
     */
    public record Config(Kind kind, Style style, int min, int max, class_6012<class_2960> victims,
                         class_6012<class_2960> foes, float foeChance, class_6012<CorpseStage> stages,
                         class_6012<CauseOfDeath> causes, float story, Optional<String> where,
                         float sign, float blood) implements class_3037 {

        /**
         * Enum codecs for CorpseStage and CauseOfDeath, built once so that the weighted stages and
         * causes lists in CODEC can wrap them.
         */
        private static final Codec<CorpseStage> STAGE = class_3542.method_28140(CorpseStage::values);
        private static final Codec<CauseOfDeath> CAUSE = class_3542.method_28140(CauseOfDeath::values);

        /**
         * where uses optionalFieldOf with no default, so an absent key decodes to an empty
         * Optional, and place() then substitutes the kind's name.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_3542.method_28140(Kind::values).fieldOf("kind").forGetter(Config::kind),
                class_3542.method_28140(Style::values).optionalFieldOf("style", Style.HUMAN).forGetter(Config::style),
                Codec.intRange(1, 40).optionalFieldOf("min", 1).forGetter(Config::min),
                Codec.intRange(1, 40).optionalFieldOf("max", 3).forGetter(Config::max),
                class_6012.method_34991(class_2960.field_25139).fieldOf("victims").forGetter(Config::victims),
                class_6012.method_34991(class_2960.field_25139).optionalFieldOf("foes", class_6012.method_34990()).forGetter(Config::foes),
                Codec.FLOAT.optionalFieldOf("foe_chance", 0f).forGetter(Config::foeChance),
                class_6012.method_34991(STAGE).fieldOf("stages").forGetter(Config::stages),
                class_6012.method_34991(CAUSE).fieldOf("causes").forGetter(Config::causes),
                Codec.FLOAT.optionalFieldOf("story", 0.3f).forGetter(Config::story),
                Codec.STRING.optionalFieldOf("where").forGetter(Config::where),
                Codec.FLOAT.optionalFieldOf("sign", 0.7f).forGetter(Config::sign),
                Codec.FLOAT.optionalFieldOf("blood", 0.6f).forGetter(Config::blood)
        ).apply(i, Config::new));

        /**
         * The place label handed on with every body: where when set, otherwise the kind's name, so
         * a shipwreck config without where labels its dead shipwreck.
         */
        String place() {
            return where.orElse(kind.method_15434());
        }

        /**
         * How many bodies a scene aims for. If max is not above min, including a config where min
         * exceeds max, the result is plain min. Otherwise it is min plus rnd.method_43048 over the
         * span max - min + 1, so min 2 and max 5 pass a span of 4. Each such call draws again, so
         * the placers read it once.
         */
        int count(class_5819 rnd) {
            return max <= min ? min : min + rnd.method_43048(max - min + 1);
        }
    }

    /**
     * Builds an id in the remains namespace with the given path. Only the crucifixion poses below
     * use it.
     */
    private static class_2960 pose(String name) {
        return class_2960.method_60655("remains", name);
    }

    /**
     * Poses for crucified bodies. crosses picks one per body with
     * rnd.method_43048(CRUCIFIED.length), so adding a pose here needs no other change.
     */
    private static final class_2960[] CRUCIFIED = {
            pose("crucified"), pose("crucified_slumped"), pose("crucified_head_back"),
    };

    /**
     * Reach passed to Scenes.tidy after a successful build, as ROOM + 1 = 15 around the origin. It
     * matches the 14-block square that crowded scans for existing corpses.
     */
    private static final int ROOM = 14;

    @Override
    public boolean method_13151(class_5821<Config> ctx) {
        // The gates run cheapest first, so the block scans in crowded and claimed happen only for
        // attempts that passed the worldgen switch, the people check and the density roll.
        if (!RemainsConfig.worldgen()) return false;
        // Elf and orc scenes only where other peoples are allowed.
        if (ctx.method_33656().style() != Style.HUMAN && !Peoples.others(ctx.method_33652())) return false;
        class_5819 rnd = ctx.method_33654();
        // A draw at or above RemainsConfig.density() ends the attempt. The draw comes from the
        // same rnd the placer uses, so it shifts every later random choice of the scene.
        if (rnd.method_43058() >= RemainsConfig.density()) return false;
        Config cfg = ctx.method_33656();
        class_5281 level = ctx.method_33652();
        class_2338 origin = ctx.method_33655();
        // crowded runs before claimed; because of ||, the chunk structure scan is skipped whenever
        // a corpse already lies nearby.
        if (crowded(level, origin) || claimed(level, origin)) return false;

        // Scenes.begin is called ahead of every placer, while tidy and settle follow only when the
        // placer returns true. A failed placer leaves whatever it already placed without those two
        // passes.
        Scenes.begin();
        // A switch expression over an enum must cover every constant, so adding a Kind forces a
        // new case here before the code compiles.
        boolean built = switch (cfg.kind()) {
            case CAMP -> camp(level, rnd, cfg, origin);
            case CROSS -> crosses(level, rnd, cfg, origin);
            case GALLOWS -> gallows(level, rnd, cfg, origin);
            case HANGING_TREE -> hangingTree(level, rnd, cfg, origin);
            case GRAVES -> graves(level, rnd, cfg, origin);
            case CASTLE -> castle(level, rnd, cfg, origin);
            case GREAT_BATTLE -> greatBattle(level, rnd, cfg, origin);
            case SHIPWRECK -> shipwreck(level, rnd, cfg, origin);
            case CARAVAN -> caravan(level, rnd, cfg, origin);
            case HAMLET -> hamlet(level, rnd, cfg, origin);
        };
        if (built) {
            Scenes.tidy(level, origin, ROOM + 1);
            Scenes.settle(level);
        }
        if (built) {
            // The log position is the surface above the origin's column when one is found, and the
            // raw origin otherwise, so the entry is written even when surface returns null.
            class_2338 ground = Scenes.surface(level, origin.method_10263(), origin.method_10260());
            SceneLog.note(level, logName(cfg), ground != null ? ground : origin);
        }
        return built;
    }

    /**
     * Camp, cross and graves names carry the style; for example, CAMP with ORC gives camp_orc.
     * Every other kind logs its bare name whatever its style.
     */
    public static String logName(Config cfg) {
        return switch (cfg.kind()) {
            case CAMP, CROSS, GRAVES -> cfg.kind().method_15434() + "_" + cfg.style().method_15434();
            default -> cfg.kind().method_15434();
        };
    }

    /**
     * Banner faction for a camp's style. castle and greatBattle name their factions directly and
     * do not call this.
     */
    private static Banners.Faction faction(Style style) {
        return switch (style) {
            case ELF -> Banners.Faction.ELVES;
            case ORC -> Banners.Faction.TUSK;
            case HUMAN -> Banners.Faction.BARROW;
        };
    }

    /**
     * Claimed ground: a structure from another mod has started in this chunk
     * or one of its neighbours. Vanilla structures and our own don't count.
     */
    private static boolean claimed(class_5281 level, class_2338 origin) {
        // Checks the 3 by 3 block of chunks centred on the origin's chunk. Shifting a coordinate
        // right by 4 gives its chunk index, so x = 37 is chunk 2 and the scan covers chunks 1 to
        // 3; x = -5 shifts to -1, because the arithmetic shift keeps negatives in the right chunk.
        try {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // method_8402 is asked for the chunk at status class_2806.field_16422, with
                    // false as its last argument. A null chunk is skipped, so a neighbour that is
                    // not available never counts as claimed.
                    class_2791 chunk = level.method_8402((origin.method_10263() >> 4) + dx,
                            (origin.method_10260() >> 4) + dz, class_2806.field_16422, false);
                    if (chunk == null) continue;
                    // Each entry maps a structure to a set of longs. An empty set is skipped, and
                    // the first entry whose registry id has a namespace other than minecraft or
                    // remains returns true at once.
                    for (Map.Entry<class_3195, LongSet> e : chunk.method_12179().entrySet()) {
                        if (e.getValue().isEmpty()) continue;
                        // A structure with no id in class_7923.field_41147 yields null here and is
                        // ignored.
                        class_2960 type = class_7923.field_41147.method_10221(e.getKey().method_41618());
                        if (type == null) continue;
                        String ns = type.method_12836();
                        if (ns.equals("minecraft") || ns.equals("remains")) continue;
                        return true;
                    }
                }
            }
            return false;
        } catch (RuntimeException e) {
            return false; // never block worldgen
        }
    }

    /** True if a corpse already lies near the surface within range of the origin. */
    private static boolean crowded(class_5281 level, class_2338 origin) {
        // Samples every second column in the square from -14 to 14 on each axis, 15 by 15 = 225
        // columns. In each column it checks the eleven cells from 3 below to 7 above method_8624's
        // height for a corpse block, and the first hit returns true. The mutable position p is
        // reused for every lookup.
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int dx = -14; dx <= 14; dx += 2) {
            for (int dz = -14; dz <= 14; dz += 2) {
                int x = origin.method_10263() + dx;
                int z = origin.method_10260() + dz;
                int top = level.method_8624(class_2902.class_2903.field_13203, x, z);
                for (int y = top - 3; y <= top + 7; y++) {
                    if (level.method_8320(p.method_10103(x, y, z)).method_27852(RemainsBlocks.CORPSE.get())) return true;
                }
            }
        }
        return false;
    }

    /** One culture per scene: what the wood and cloth and fences are made of. */
    private record Kit(class_2680 cloth, class_2680 log, class_2680 fence, class_2680 bedroll, class_2680 sign) {
    }

    /**
     * One fixed Kit per style. camp, crosses, gallows and graves read their cloth, log, fence,
     * bedroll and sign states from it; the other placers never call it.
     */
    private static Kit kit(Style style) {
        return switch (style) {
            case ELF -> new Kit(class_2246.field_10170.method_9564(), class_2246.field_10511.method_9564(),
                    class_2246.field_10299.method_9564(), class_2246.field_10040.method_9564(),
                    class_2246.field_10231.method_9564());
            case ORC -> new Kit(class_2246.field_10113.method_9564(), class_2246.field_10010.method_9564(),
                    class_2246.field_10132.method_9564(), class_2246.field_10473.method_9564(),
                    class_2246.field_10330.method_9564());
            case HUMAN -> new Kit(class_2246.field_10446.method_9564(), class_2246.field_10037.method_9564(),
                    class_2246.field_10020.method_9564(), class_2246.field_10536.method_9564(),
                    class_2246.field_10411.method_9564());
        };
    }

    /**
     * Sets the class_2465.field_11459 axis only when the state has that property, and returns the
     * state unchanged otherwise, so a kit block without it still places.
     */
    private static class_2680 along(class_2680 log, class_2350.class_2351 axis) {
        return log.method_28498(class_2465.field_11459) ? log.method_11657(class_2465.field_11459, axis) : log;
    }

    /**
     * Picks the type of one body. When cfg.foes().method_34993() is true, the foeChance roll is
     * skipped and victims are used. Otherwise a rnd.method_43057() draw below foeChance switches
     * to foes, so the default foeChance of 0 never picks them. Scenes.pick gets null as its
     * fallback, so the result may be null and is passed on as is.
     */
    @Nullable
    private static class_2960 who(Config cfg, class_5819 rnd) {
        boolean foe = !cfg.foes().method_34993() && rnd.method_43057() < cfg.foeChance();
        return Scenes.pick(foe ? cfg.foes() : cfg.victims(), rnd, null);
    }

    /* ----------------------------------------------------------------------------------
     *  CAMP
     * ---------------------------------------------------------------------------------- */

    private boolean camp(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // Every camp prop is measured from c, the surface at the origin's column. Scenes.level
        // with 4 and 1 must pass before anything is placed, so a failed check leaves no trace.
        class_2338 c = Scenes.surface(level, origin.method_10263(), origin.method_10260());
        if (c == null || !Scenes.level(level, c, 4, 1)) return false;
        Scenes.trample(level, c, 5);
        Kit kit = kit(cfg.style());
        // d points from the fire toward the tent, and a is d.method_10170(). Seats, stores, lamp,
        // banner and stake are all laid out on this d and a grid.
        class_2350 d = class_2350.method_10139(rnd.method_43048(4));
        class_2350 a = d.method_10170();
        // The cold fire at the centre.
        Scenes.put(level, c, class_2246.field_17350.method_9564()
                .method_11657(class_3922.field_17352, false)
                .method_11657(class_3922.field_17564, d));
        // The tent: three cells of cloth walls and roof.
        class_2338 t = c.method_10079(d, 3);
        // The tent begins three blocks along d from the fire, at t, and its three cells run t, t +
        // d, t + 2d. inside collects the two back cells, so the tent body lies at t + 2d, five
        // blocks from the fire.
        List<class_2338> inside = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            class_2338 p = t.method_10079(d, k);
            Scenes.put(level, p.method_10093(a), kit.cloth());
            Scenes.put(level, p.method_10093(a.method_10153()), kit.cloth());
            Scenes.put(level, p.method_10084(), kit.cloth());
            Scenes.footing(level, p.method_10093(a), class_2246.field_10566.method_9564(), 2);
            Scenes.footing(level, p.method_10093(a.method_10153()), class_2246.field_10566.method_9564(), 2);
            Scenes.footing(level, p, class_2246.field_10566.method_9564(), 2);
            // A cell is emptied when Scenes.clear accepts it or its state reports method_45474.
            // Any other block in the cell stays, and the tent is built around it.
            if (Scenes.clear(level, p) || level.method_8320(p).method_45474())
                Scenes.put(level, p, class_2246.field_10124.method_9564());
            // The two back cells are where a body can lie.
            if (k > 0) inside.add(p);
        }
        // The bedroll goes in the middle cell, t + d, the first entry of inside. The tent body
        // uses the last entry, so the two never share a cell.
        if (rnd.method_43056()) Scenes.put(level, t.method_10079(d, 1), kit.bedroll());
        // A log seat on each side, sometimes.
        for (class_2350 side : new class_2350[]{a, a.method_10153()}) {
            // Each seat sits two blocks from the fire along a or its opposite. It is placed only
            // within one block of the fire's height, and only when rnd.method_43048(3) is
            // non-zero; its log runs along d's axis.
            class_2338 seat = Scenes.surface(level, c.method_10079(side, 2).method_10263(), c.method_10079(side, 2).method_10260());
            if (seat != null && Math.abs(seat.method_10264() - c.method_10264()) <= 1 && rnd.method_43048(3) != 0)
                Scenes.put(level, seat, along(kit.log(), d.method_10166()));
        }
        // A barrel of stores across the fire from the tent.
        class_2338 stores = c.method_10079(d.method_10153(), 2).method_10079(a, 2);
        // The stores sit two blocks back against d and two along a. The lamp below mirrors them
        // two along a's opposite, and both need ground within one block of c's height.
        class_2338 sg = Scenes.surface(level, stores.method_10263(), stores.method_10260());
        // The loot table id carries the style; for example, ELF gives chests/camp_elf.
        if (sg != null && Math.abs(sg.method_10264() - c.method_10264()) <= 1)
            Scenes.container(level, rnd, sg, class_2246.field_16328.method_9564()
                            .method_11657(class_3708.field_16320, class_2350.field_11036),
                    class_2960.method_60655("remains", "chests/camp_" + cfg.style().method_15434()));
        // The lamp, opposite the stores.
        class_2338 lamp = c.method_10079(d.method_10153(), 2).method_10079(a.method_10153(), 2);
        // Orc camps get class_2246.field_10166 as the lamp and the other styles get field_16541.
        // The lamp's ground cell must also pass Scenes.clear.
        class_2338 lg = Scenes.surface(level, lamp.method_10263(), lamp.method_10260());
        if (lg != null && Math.abs(lg.method_10264() - c.method_10264()) <= 1 && Scenes.clear(level, lg))
            Scenes.put(level, lg, cfg.style() == Style.ORC
                    ? class_2246.field_10166.method_9564() : class_2246.field_16541.method_9564());
        // The banner: who claims the ground.
        if (rnd.method_43048(4) != 0) {
            class_2338 flag = c.method_10079(a, 4).method_10093(d.method_10153());
            class_2338 fg = Scenes.surface(level, flag.method_10263(), flag.method_10260());
            // The banner stands four along a and one back against d, needs its cell and the cell
            // above to be clear, and takes rnd.method_43048(16) as its last argument. The whole
            // step is skipped when the preceding rnd.method_43048(4) is 0.
            if (fg != null && Math.abs(fg.method_10264() - c.method_10264()) <= 1
                    && Scenes.clear(level, fg) && Scenes.clear(level, fg.method_10084()))
                Banners.stand(level, fg, faction(cfg.style()), rnd.method_43048(16));
        }
        // Orcs put a trophy on a post.
        if (cfg.style() == Style.ORC) {
            // The orc stake mirrors the banner across the fire: four along a's opposite and one
            // back. The block on top takes a class_2741.field_12532 value from
            // rnd.method_43048(16).
            class_2338 stake = c.method_10079(a.method_10153(), 4).method_10093(d.method_10153());
            class_2338 s = Scenes.surface(level, stake.method_10263(), stake.method_10260());
            if (s != null && Scenes.clear(level, s) && Scenes.clear(level, s.method_10084())) {
                Scenes.put(level, s, kit.fence());
                Scenes.put(level, s.method_10084(), class_2246.field_10481.method_9564()
                        .method_11657(class_2741.field_12532, rnd.method_43048(16)));
            }
        }
        // One stage is drawn for the whole camp, so every body here shares it. placed also counts
        // the tent body, and told records whether a lay has returned 2.
        int placed = 0;
        String where = cfg.place();
        boolean told = false;
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.TATTERED);
        // Often one lies inside the tent.
        if (!inside.isEmpty() && rnd.method_43048(3) != 0) {
            // The tent body lies in the back cell facing d. It is drawn from victims directly
            // rather than through who, so it is never a foe, and it is offered story 0.
            class_2338 head = inside.get(inside.size() - 1);
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.SLASHED);
            if (Scenes.body(level, rnd, head, d, stage, cause, Mount.FLOOR,
                    Scenes.pick(cfg.victims(), rnd, null), null, where, 0)) placed++;
        }
        // Human camps get a burnt wagon unless rnd.method_43048(3) is 0. It stands five blocks
        // along a's opposite and one along d, facing d.
        if (cfg.style() == Style.HUMAN && rnd.method_43048(3) > 0)
            StoryDetails.burntWagon(level, rnd, c.method_10079(a.method_10153(), 5).method_10079(d, 1), d);
        // The rest lie around the fire.
        int want = cfg.count(rnd);
        // The tent body already counts toward want, so with want 3 and a tent body only two more
        // are sought. Each try takes a radius of 2 plus rnd.method_43048(4) and a random angle,
        // then rounds the cosine and sine to a column; radius 3 at angle 0 gives offset (3, 0).
        // Thirty tries cap the work when no spot qualifies.
        for (int tries = 0; tries < 30 && placed < want; tries++) {
            int r = 2 + rnd.method_43048(4);
            double ang = rnd.method_43058() * Math.PI * 2;
            int x = c.method_10263() + (int) Math.round(Math.cos(ang) * r);
            int z = c.method_10260() + (int) Math.round(Math.sin(ang) * r);
            class_2338 g = Scenes.surface(level, x, z);
            // A spot must be within one block of the fire's height and clear. The cell behind the
            // body, against its facing, must also be clear.
            if (g == null || Math.abs(g.method_10264() - c.method_10264()) > 1 || !Scenes.clear(level, g)) continue;
            class_2350 facing = class_2350.method_10139(rnd.method_43048(4));
            if (!Scenes.clear(level, g.method_10093(facing.method_10153()))) continue;
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.SLASHED);
            // Until some lay returns 2, each body is offered cfg.story(); after that each is
            // offered 0.
            float story = told ? 0 : cfg.story();
            int got = Scenes.lay(level, rnd, g, facing, stage, cause, Mount.FLOOR,
                    who(cfg, rnd), null, where, story);
            if (got != 0) {
                placed++;
                // Any non-zero result counts as placed and gets blood around it at cfg.blood();
                // only a result of 2 sets told.
                told |= got == 2;
                Scenes.bloodAround(level, rnd, g, facing, stage, cause, cfg.blood());
            }
        }
        // Orc camps may get the elf hunter detail, but only when RemainsHooks.story() holds and
        // rnd.method_43056() comes up true.
        if (cfg.style() == Style.ORC && RemainsHooks.story() && rnd.method_43056())
            StoryDetails.elfHunterWasHere(level, rnd, c);
        // Once the ground has passed the level check, the camp reports success even if no body was
        // laid, so tidy, settle and the log still run.
        return true;
    }

    /* ----------------------------------------------------------------------------------
     *  CROSS — a line of crosses, a body on each.
     * ---------------------------------------------------------------------------------- */

    private boolean crosses(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // Needs flat ground by Scenes.level with 4 and 1, then tramples radius 6. The crosses
        // stand in a line along a, with their bodies facing d.
        class_2338 c = Scenes.surface(level, origin.method_10263(), origin.method_10260());
        if (c == null || !Scenes.level(level, c, 4, 1)) return false;
        Scenes.trample(level, c, 6);
        Kit kit = kit(cfg.style());
        class_2350 d = class_2350.method_10139(rnd.method_43048(4));
        class_2350 a = d.method_10170();
        int n = cfg.count(rnd);
        String where = cfg.place();
        boolean told = false;
        int built = 0;
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.OPENED);
        // The offsets 4i - 2(n - 1) centre the row on c with four blocks between posts: n = 3
        // gives -4, 0 and 4, and n = 2 gives -2 and 2. A cross whose ground is more than one block
        // off c's height, or whose body cells are blocked, is skipped without shifting the others.
        for (int i = 0; i < n; i++) {
            // Even spacing along the axis, centred on the origin.
            class_2338 at = c.method_10079(a, 4 * i - 2 * (n - 1));
            class_2338 b = Scenes.surface(level, at.method_10263(), at.method_10260());
            if (b == null || Math.abs(b.method_10264() - c.method_10264()) > 1) continue;
            // The body goes one block along d from the post and two up, level with the arms, so it
            // hangs against the cross's front.
            class_2338 body = b.method_10093(d).method_10086(2);
            if (!Scenes.clear(level, body) || !Scenes.clear(level, body.method_10074())) continue;
            // The cross: a four-high post with two arms.
            for (int h = 0; h < 4; h++) Scenes.put(level, b.method_10086(h), along(kit.log(), class_2350.class_2351.field_11052));
            // Each arm is a single log at height 2 running along a's axis. The post is four
            // vertical logs from the surface block up.
            Scenes.put(level, b.method_10086(2).method_10093(a), along(kit.log(), a.method_10166()));
            Scenes.put(level, b.method_10086(2).method_10093(a.method_10153()), along(kit.log(), a.method_10166()));

            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.PIERCED);
            // Each body draws its own pose and cause while sharing the row's stage, and it is
            // mounted as Mount.WALL.
            class_2960 pose = CRUCIFIED[rnd.method_43048(CRUCIFIED.length)];
            float story = told ? 0 : cfg.story();
            int got = Scenes.lay(level, rnd, body, d, stage, cause, Mount.WALL,
                    who(cfg, rnd), pose, where, story);
            if (got != 0) {
                // Arrows go in only after a successful lay, since nail acts only on a
                // CorpseBlockEntity at the body cell.
                nail(level, body, cfg.style(), rnd);
                built++;
                told |= got == 2;
                // Bare stages get no stain. Otherwise a draw below cfg.blood() stains the ground
                // in front of the post, with 3 or 0 as the last argument chosen by a coin.
                if (!stage.bare() && rnd.method_43057() < cfg.blood())
                    Scenes.stain(level, b.method_10093(d), d, rnd.method_43056() ? 3 : 0);
                // Sometimes a skull at the foot.
                if (rnd.method_43048(3) == 0)
                    Scenes.skull(level, rnd, b.method_10093(d).method_10093(rnd.method_43056() ? a : a.method_10153()));
            }
        }
        // A sign in front of the crosses.
        if (built > 0 && RemainsHooks.story() && rnd.method_43057() < cfg.sign()) {
            // The sign stands four along d from c, in front of the middle of the row, and needs a
            // clear cell. built must be above zero, so a row without bodies never gets one.
            class_2338 s = Scenes.surface(level, c.method_10079(d, 4).method_10263(), c.method_10079(d, 4).method_10260());
            if (s != null && Scenes.clear(level, s)) {
                // Keys end in 1 to 4 per style; for example, sign.remains.cross.orc.1 through
                // sign.remains.cross.orc.4, each line a translatable text.
                String k = "sign.remains.cross." + cfg.style().method_15434() + ".";
                Scenes.sign(level, s, d, kit.sign(),
                        class_2561.method_43471(k + "1"), class_2561.method_43471(k + "2"),
                        class_2561.method_43471(k + "3"), class_2561.method_43471(k + "4"));
            }
        }
        // Success needs at least one body. Crosses whose lay failed stay standing, but the method
        // then returns false, so tidy and settle are skipped.
        return built > 0;
    }

    /** Puts two or three arrows into the corpse's slots 10 to 12. */
    private static void nail(class_5281 level, class_2338 body, Style style, class_5819 rnd) {
        // Does nothing when the block entity at body is not a CorpseBlockEntity.
        if (!(level.method_8321(body) instanceof CorpseBlockEntity be)) return;
        // n is 2 when rnd.method_43048(3) is 0, and 3 otherwise.
        int n = rnd.method_43048(3) == 0 ? 2 : 3;
        // Slots 10, 11 and 12 are written on every call. A slot at or past n receives
        // class_1799.field_8037, so with n = 2 slot 12 gets that stack instead of keeping what it
        // held.
        for (int i = 0; i < 3; i++) {
            class_1799 arrow = i < n ? new class_1799(class_1802.field_8107) : class_1799.field_8037;
            // Orcish arrows get their own name.
            if (!arrow.method_7960() && style == Style.ORC)
                arrow.method_57379(class_9334.field_50239,
                        class_2561.method_43471("item.remains.orcish_arrow"));
            be.put(10 + i, arrow);
        }
    }

    /* ----------------------------------------------------------------------------------
     *  GALLOWS — two posts, a beam, up to three hanged.
     * ---------------------------------------------------------------------------------- */

    private boolean gallows(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        class_2338 c = Scenes.surface(level, origin.method_10263(), origin.method_10260());
        // Gallows need flatness by Scenes.level with 3 and 1, and trample radius 4.
        if (c == null || !Scenes.level(level, c, 3, 1)) return false;
        Scenes.trample(level, c, 4);
        Kit kit = kit(cfg.style());
        class_2350 d = class_2350.method_10139(rnd.method_43048(4));
        class_2350 a = d.method_10170();
        // Room under the beam for the hanged.
        for (int k = -3; k <= 3; k++) {
            // Every position from -3 to 3 along a must be clear at heights 2 and 3 before anything
            // is placed, so a blocked span aborts with no posts or beam left behind.
            if (!Scenes.clear(level, c.method_10079(a, k).method_10086(2))
                    || !Scenes.clear(level, c.method_10079(a, k).method_10086(3))) return false;
        }
        // The posts stand at -3 and 3 along a, and each runs from its own surface up to c.y + 3. A
        // post whose ground is one lower than c gets five logs, one on higher ground gets fewer,
        // and a null surface starts it at c.y.
        for (int side : new int[]{-3, 3}) {
            class_2338 post = c.method_10079(a, side);
            class_2338 g = Scenes.surface(level, post.method_10263(), post.method_10260());
            int from = g == null ? c.method_10264() : g.method_10264();
            for (int y = from; y < c.method_10264() + 4; y++)
                Scenes.put(level, new class_2338(post.method_10263(), y, post.method_10260()), along(kit.log(), class_2350.class_2351.field_11052));
        }
        // The beam spans seven cells at height 4, just above the post tops at c.y + 3.
        for (int k = -3; k <= 3; k++)
            Scenes.put(level, c.method_10079(a, k).method_10086(4), along(kit.log(), a.method_10166()));
        // The road details are added whether or not any body gets hung.
        StoryDetails.gallowsRoad(level, rnd, c, a);
        // At most three bodies, one per spot at -2, 0 and 2. Each spot is removed when drawn, so
        // no two bodies share a spot, even after a failed lay.
        int n = Math.min(3, cfg.count(rnd));
        List<Integer> spots = new ArrayList<>(List.of(-2, 0, 2));
        String where = cfg.place();
        boolean told = false;
        int hung = 0;
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.BLOATED);
        for (int i = 0; i < n && !spots.isEmpty(); i++) {
            int k = spots.remove(rnd.method_43048(spots.size()));
            // Bodies hang at height 3, directly under the beam at 4, and face d or its opposite by
            // a coin.
            class_2338 at = c.method_10079(a, k).method_10086(3);
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.UNKNOWN);
            class_2350 facing = rnd.method_43056() ? d : d.method_10153();
            float story = told ? 0 : cfg.story();
            int got = Scenes.lay(level, rnd, at, facing, stage, cause, Mount.CEILING,
                    who(cfg, rnd), null, where, story);
            if (got != 0) {
                hung++;
                told |= got == 2;
            }
        }
        // A sign in front of the gallows.
        if (hung > 0 && RemainsHooks.story() && rnd.method_43057() < cfg.sign()) {
            // The sign stands three along d from c and is checked like the cross sign, with the
            // style in its keys; for example, sign.remains.gallows.human.1 to .4.
            class_2338 s = Scenes.surface(level, c.method_10079(d, 3).method_10263(), c.method_10079(d, 3).method_10260());
            if (s != null && Scenes.clear(level, s)) {
                String k = "sign.remains.gallows." + cfg.style().method_15434() + ".";
                Scenes.sign(level, s, d, kit.sign(),
                        class_2561.method_43471(k + "1"), class_2561.method_43471(k + "2"),
                        class_2561.method_43471(k + "3"), class_2561.method_43471(k + "4"));
            }
        }
        // Posts and beam stay even when no body was hung, but the method then returns false.
        return hung > 0;
    }

    /* ----------------------------------------------------------------------------------
     *  HANGING TREE — bodies hung from the trees around the origin.
     * ---------------------------------------------------------------------------------- */

    private boolean hangingTree(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // Collects hang spots in the 13 by 13 columns around the origin. This kind builds no
        // structure and needs no flat ground; it only uses supports the terrain already offers.
        List<class_2338> hooks = new ArrayList<>();
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                class_2338 g = Scenes.surface(level, origin.method_10263() + dx, origin.method_10260() + dz);
                if (g == null || !Scenes.clear(level, g)) continue;
                // The surface cell g must be clear before CorpseBlock.hangSpot is asked. A spot is
                // kept only when it is at least two above g and the block above it carries tag
                // class_3481.field_15503 or field_15475.
                class_2338 spot = CorpseBlock.hangSpot(level, g);
                if (spot != null && spot.method_10264() >= g.method_10264() + 2) {
                    class_2680 beam = level.method_8320(spot.method_10084());
                    if (beam.method_26164(class_3481.field_15503) || beam.method_26164(class_3481.field_15475)) hooks.add(spot);
                }
            }
        }
        // With fewer than two hooks the scene is refused, so a lone support never gets a body.
        if (hooks.size() < 2) return false;
        int n = cfg.count(rnd);
        String where = cfg.place();
        boolean told = false;
        List<class_2338> used = new ArrayList<>();
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.OPENED);
        // Up to 40 tries, each picking any hook at random. A hook within method_19455 distance 3
        // of a used one is rejected, which also rejects a used hook drawn again. A hook whose lay
        // failed is not marked used and may be tried again.
        for (int tries = 0; tries < 40 && used.size() < n; tries++) {
            class_2338 h = hooks.get(rnd.method_43048(hooks.size()));
            boolean close = false;
            for (class_2338 u : used) close |= u.method_19455(h) < 3;
            if (close) continue;
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.UNKNOWN);
            float story = told ? 0 : cfg.story();
            int got = Scenes.lay(level, rnd, h, class_2350.method_10139(rnd.method_43048(4)), stage, cause,
                    Mount.CEILING, who(cfg, rnd), null, where, story);
            if (got != 0) {
                used.add(h);
                told |= got == 2;
            }
        }
        // A skull on the ground beneath the first one.
        if (!used.isEmpty() && rnd.method_43048(2) == 0) {
            // Only the first hung body can get a skull, and it is skipped when rnd.method_43048(2)
            // is non-zero. Scenes.ground looks below the body with 6 as its limit, and the skull
            // goes one random horizontal step from the result.
            class_2338 under = used.get(0);
            class_2338 g = Scenes.ground(level, under, 6);
            if (g != null) Scenes.skull(level, rnd, g.method_10093(class_2350.method_10139(rnd.method_43048(4))));
        }
        return !used.isEmpty();
    }

    /* ----------------------------------------------------------------------------------
     *  GRAVES — a row of dug graves, each marked after its style.
     * ---------------------------------------------------------------------------------- */

    private boolean graves(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // Graves need flatness by Scenes.level with 3 and 1 and, unlike most kinds, trample
        // nothing.
        class_2338 c = Scenes.surface(level, origin.method_10263(), origin.method_10260());
        if (c == null || !Scenes.level(level, c, 3, 1)) return false;
        Kit kit = kit(cfg.style());
        class_2350 d = class_2350.method_10139(rnd.method_43048(4));
        class_2350 a = d.method_10170();
        int n = cfg.count(rnd);
        int dug = 0;
        String where = cfg.place();
        for (int i = 0; i < n; i++) {
            // Graves lie two apart, centred on c: n = 3 gives -2, 0 and 2 along a, and n = 4 gives
            // -3, -1, 1 and 3.
            class_2338 at = c.method_10079(a, 2 * i - (n - 1));
            class_2338 g = Scenes.surface(level, at.method_10263(), at.method_10260());
            if (g == null || Math.abs(g.method_10264() - c.method_10264()) > 1) continue;
            // The body lies two below the surface position g, with the legs one cell back against
            // d. Both cells must fail method_26215, and the block under the head must pass
            // method_26206 upward, so a grave is dug into ground, never opened in air.
            class_2338 grave = g.method_10087(2);
            class_2338 legs = grave.method_10093(d.method_10153());
            if (!level.method_8320(grave.method_10074()).method_26206(level, grave.method_10074(), class_2350.field_11036)
                    || level.method_8320(grave).method_26215()
                    || level.method_8320(legs).method_26215()) continue;
            // Both cells are emptied before the body call. If Scenes.body fails, they are refilled
            // with the field_10566 state so the ground is not left hollow.
            Scenes.put(level, legs, class_2246.field_10124.method_9564());
            Scenes.put(level, grave, class_2246.field_10124.method_9564());
            CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.BONES);
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.UNKNOWN);
            if (!Scenes.body(level, rnd, grave, d, stage, cause, Mount.FLOOR,
                    who(cfg, rnd), null, where, cfg.story())) {
                Scenes.put(level, grave, class_2246.field_10566.method_9564());
                Scenes.put(level, legs, class_2246.field_10566.method_9564());
                continue;
            }
            // Cover it over.
            Scenes.put(level, g.method_10074(), (cfg.style() == Style.ORC ? class_2246.field_10445 : class_2246.field_10253).method_9564());
            // The cells above head and legs are covered, and dug counts only graves whose body was
            // placed.
            Scenes.put(level, legs.method_10084(), (cfg.style() == Style.ORC ? class_2246.field_9989 : class_2246.field_10253).method_9564());
            dug++;
            // The marker.
            String name = Scenes.nameAt(level, grave);
            // The name is read back from the laid body through Scenes.nameAt. The marker goes one
            // along d from g, and the sign stands at g facing back over the grave.
            class_2338 head = g.method_10093(d);
            switch (cfg.style()) {
                // Elf graves get a head block chosen by a coin and a sign with the name and a key
                // chosen with rnd.method_43048(4) on its middle lines; the first and last lines
                // use class_2561.method_43473().
                case ELF -> {
                    if (Scenes.clear(level, head))
                        Scenes.put(level, head, (rnd.method_43056() ? class_2246.field_10548 : class_2246.field_9995).method_9564());
                    if (Scenes.clear(level, g))
                        Scenes.sign(level, g, d.method_10153(), kit.sign(),
                                class_2561.method_43473(), class_2561.method_43470(name),
                                class_2561.method_43471("sign.remains.grave.elf." + rnd.method_43048(4)),
                                class_2561.method_43473());
                }
                // Orc graves carry no name: g gets a marker block when clear, and the skull goes
                // at head with no clear check here.
                case ORC -> {
                    // No name: a marker block and a skull.
                    if (Scenes.clear(level, g)) Scenes.put(level, g, class_2246.field_10625.method_9564());
                    Scenes.skull(level, rnd, head);
                }
                case HUMAN -> {
                    if (Scenes.clear(level, head)) Scenes.put(level, head,
                            (rnd.method_43056() ? class_2246.field_9990 : class_2246.field_10625).method_9564());
                    if (Scenes.clear(level, g)) {
                        // The name is split at its first space over two lines, so a name like A B
                        // C shows A and B C. A name without a space leaves the third line empty.
                        String[] parts = name.split(" ", 2);
                        Scenes.sign(level, g, d.method_10153(), kit.sign(),
                                class_2561.method_43471("sign.remains.grave.here_lies"),
                                class_2561.method_43470(parts[0]),
                                class_2561.method_43470(parts.length > 1 ? parts[1] : ""),
                                class_2561.method_43471("sign.remains.grave.human." + rnd.method_43048(6)));
                    }
                }
            }
        }
        return dug > 0;
    }

    /* ----------------------------------------------------------------------------------
     *  CASTLE — walls, a yard, and the dead inside and outside the gate.
     * ---------------------------------------------------------------------------------- */

    private static class_2338 centre(class_2338 origin) {
        // Moves a position to the middle of its chunk by clearing the low four bits and adding 8:
        // x = 37 becomes 32 + 8 = 40, and x = -5 becomes -16 + 8 = -8. Y is kept, and the large
        // scenes read their surface at this column.
        return new class_2338((origin.method_10263() & ~0xf) + 8, origin.method_10264(), (origin.method_10260() & ~0xf) + 8);
    }

    /**
     * Lays up to {@code want} bodies at random spots within {@code radius} of
     * {@code c}; returns how many were placed.
     */
    private static int scatter(class_5281 level, class_5819 rnd, Config cfg, class_2338 c, int radius,
                               int want, CorpseStage stage, boolean[] told, int tolerance, boolean foes) {
        // Tries at most want * 8 times, so want 0 makes no tries and returns 0. told is a
        // one-element array, so a flag set in one call is seen by the next call in the same scene.
        int placed = 0;
        for (int tries = 0; tries < want * 8 && placed < want; tries++) {
            // Each axis offset is rnd.method_43048(2 * radius + 1) - radius; for radius 4 that is
            // rnd.method_43048(9) - 4.
            int x = c.method_10263() + rnd.method_43048(2 * radius + 1) - radius;
            int z = c.method_10260() + rnd.method_43048(2 * radius + 1) - radius;
            class_2338 g = Scenes.surface(level, x, z);
            if (g == null || Math.abs(g.method_10264() - c.method_10264()) > tolerance || !Scenes.clear(level, g)) continue;
            // A spot directly above an existing corpse block is skipped, so scattered bodies never
            // stack.
            if (level.method_8320(g.method_10074()).method_27852(RemainsBlocks.CORPSE.get())) continue;
            class_2350 facing = class_2350.method_10139(rnd.method_43048(4));
            if (!Scenes.clear(level, g.method_10093(facing.method_10153()))) continue;
            CauseOfDeath cause = Scenes.pick(cfg.causes(), rnd, CauseOfDeath.SLASHED);
            float story = told[0] ? 0 : cfg.story();
            // With foes true, the body comes straight from cfg.foes() regardless of foeChance;
            // otherwise who decides. Either way the place label is cfg.place().
            class_2960 victim = foes ? Scenes.pick(cfg.foes(), rnd, null) : who(cfg, rnd);
            int got = Scenes.lay(level, rnd, g, facing, stage, cause, Mount.FLOOR,
                    victim, null, cfg.place(), story);
            if (got != 0) {
                placed++;
                told[0] |= got == 2;
                Scenes.bloodAround(level, rnd, g, facing, stage, cause, cfg.blood());
            }
        }
        return placed;
    }

    private static class_2680 stone(class_5819 rnd) {
        // A weighted pick: r under 5 gives field_10056, 5 to 7 gives field_10065, and anything
        // higher gives field_10416.
        int r = rnd.method_43048(10);
        return (r < 5 ? class_2246.field_10056 : r < 8 ? class_2246.field_10065 : class_2246.field_10416)
                .method_9564();
    }

    private boolean castle(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // The castle is centred on the chunk middle and needs Scenes.level with 12 and 4.
        // Castle.build returns the yard and gate positions that the banners and bodies are placed
        // around.
        class_2338 c = Scenes.surface(level, centre(origin).method_10263(), centre(origin).method_10260());
        if (c == null || !Scenes.level(level, c, 12, 4)) return false;
        class_2350 d = class_2350.method_10139(rnd.method_43048(4));
        Castle.Built castle = Castle.build(level, rnd, c, d, true, Banners.Faction.BARROW);
        // The defenders' banners in the yard.
        for (int k = -1; k <= 1; k += 2) {
            // Two yard banners stand three either side along d.method_10170(), each only when its
            // two cells are clear and rnd.method_43048(3) is non-zero. All castle banners share
            // d.method_10161() * 4 as their last argument.
            class_2338 flag = castle.yard().method_10079(d.method_10170(), k * 3);
            class_2338 fg = Scenes.surface(level, flag.method_10263(), flag.method_10260());
            if (fg != null && Scenes.clear(level, fg) && Scenes.clear(level, fg.method_10084())
                    && rnd.method_43048(3) != 0)
                Banners.stand(level, fg, Banners.Faction.BARROW, d.method_10161() * 4);
        }
        // The besiegers' standard, outside the gate.
        if (!cfg.foes().method_34993()) {
            class_2338 flag = castle.gate().method_10079(d.method_10170(), 2);
            class_2338 fg = Scenes.surface(level, flag.method_10263(), flag.method_10260());
            if (fg != null && Scenes.clear(level, fg) && Scenes.clear(level, fg.method_10084()))
                Banners.stand(level, fg, Banners.Faction.TUSK, d.method_10161() * 4);
        }
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.TATTERED);
        boolean[] told = {false};
        // Yard bodies number cfg.count and come through who. The gate group is 2 plus
        // rnd.method_43048(3), drawn only from foes and laid around the point two along d from the
        // gate. Both groups share one stage and one told flag.
        int inside = scatter(level, rnd, cfg, castle.yard(), 4, cfg.count(rnd), stage, told, 2, false);
        int outside = cfg.foes().method_34993() ? 0
                : scatter(level, rnd, cfg, castle.gate().method_10079(d, 2), 3, 2 + rnd.method_43048(3), stage, told, 2, true);
        // Success needs at least one body inside or outside; the walls alone do not count.
        return inside + outside > 0;
    }

    /* ----------------------------------------------------------------------------------
     *  GREAT BATTLE — a wide field of churned ground, lines, banners and the dead.
     * ---------------------------------------------------------------------------------- */

    private boolean greatBattle(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // Centred on the chunk middle with Scenes.level of 12 and 3, then trampled out to radius
        // 18. Everything below is placed in p's local (i, j) coordinates through ground().
        class_2338 c = Scenes.surface(level, centre(origin).method_10263(), centre(origin).method_10260());
        if (c == null || !Scenes.level(level, c, 12, 3)) return false;
        Scenes.trample(level, c, 18);
        Plan p = new Plan(level, rnd, c, class_2350.method_10139(rnd.method_43048(4)));
        // Churned ground, thickest near the middle.
        for (int k = 0; k < 140; k++) {
            // 140 marks: the first 90 draw i from rnd.method_43048(11) - 5, a narrow band around i
            // = 0; the last 50 draw from rnd.method_43048(33) - 16. All of them draw j from
            // rnd.method_43048(35) - 17.
            boolean met = k < 90;
            int i = met ? rnd.method_43048(11) - 5 : rnd.method_43048(33) - 16;
            int j = rnd.method_43048(35) - 17;
            class_2338 g = ground(p, c, i, j);
            // Only a block under the surface that carries tag class_3481.field_29822 is replaced,
            // so other ground stays as it was.
            if (g == null || !level.method_8320(g.method_10074()).method_26164(class_3481.field_29822)) continue;
            Scenes.put(level, g.method_10074(), (rnd.method_43048(3) == 0 ? class_2246.field_37576
                    : rnd.method_43048(4) == 0 ? class_2246.field_10520 : class_2246.field_10253).method_9564());
        }
        for (int j = -15; j <= 15; j++) {
            // Math.floorMod keeps negative j right: j = -3 gives 1 and so i = -7, where j % 2
            // would give -1 and leave i at -8. The line alternates between i = -8 on even j and -7
            // on odd j.
            int i = -8 + (Math.floorMod(j, 2) == 1 ? 1 : 0); // the front line wanders
            class_2338 g = ground(p, c, i, j);
            // A rnd.method_43048(4) of 0 leaves a gap. Otherwise an upright gets a second block
            // above it unless another rnd.method_43048(4) is 0 or that cell is not clear.
            if (g == null || rnd.method_43048(4) == 0) continue;
            Scenes.put(level, g, class_2246.field_10020.method_9564());
            if (rnd.method_43048(4) != 0 && Scenes.clear(level, g.method_10084()))
                Scenes.put(level, g.method_10084(), class_2246.field_10020.method_9564());
        }
        // Barricades in four short runs.
        for (int k = 0; k < 4; k++) {
            // Runs start at j = -13, -6, 1 and 8, plus rnd.method_43048(3), and each is three long
            // at i = -6. A piece sets class_2533.field_11631 false when down, which is true when
            // rnd.method_43048(4) is 0.
            int j0 = -13 + k * 7 + rnd.method_43048(3);
            for (int j = j0; j < j0 + 3; j++) {
                class_2338 g = ground(p, c, -6, j);
                if (g == null || !Scenes.clear(level, g)) continue;
                boolean down = rnd.method_43048(4) == 0; // some are shut
                Scenes.put(level, g, class_2246.field_10323.method_9564()
                        .method_11657(class_2533.field_11177, p.front)
                        .method_11657(class_2533.field_11631, !down)
                        .method_11657(class_2533.field_11625, class_2760.field_12617));
            }
        }
        // Craters, and the wrecked engine.
        for (int k = 0; k < 5; k++) crater(p, c, -12 + rnd.method_43048(10), rnd.method_43048(27) - 13);
        // The engine sits at i = 12, across from the line at -8, and faces p.back(). The wagon
        // sits at i = -13 and faces p.right. Each gets its own Plan centred on its ground, so its
        // local coordinates are independent of p.
        class_2338 eg = ground(p, c, 12, rnd.method_43048(9) - 4);
        if (eg != null) engine(new Plan(level, rnd, eg, p.back()));
        // A wagon in the rear.
        class_2338 wg = ground(p, c, -13, rnd.method_43048(13) - 6);
        if (wg != null) wagon(new Plan(level, rnd, wg, p.right));
        // A row of graves, the last one still open.
        int graves = 3 + rnd.method_43048(3);
        // graves is 3 plus rnd.method_43048(3). They lie at i = -16, two apart in j starting from
        // gj, and only the last is open.
        int gj = rnd.method_43048(7) - 9;
        for (int k = 0; k < graves; k++) grave(p, c, -16, gj + k * 2, k == graves - 1);
        // The banners: both lines and no-man's-land.
        int standards = 4 + rnd.method_43048(4);
        for (int k = 0; k < standards; k++) {
            boolean near = k % 2 == 0;
            // The first two standards stand near the middle, with i from rnd.method_43048(7) - 3.
            // After that, even k stands at -10 minus rnd.method_43048(3) and odd k at 8 plus
            // rnd.method_43048(4).
            int i = k < 2 ? rnd.method_43048(7) - 3 : (near ? -10 - rnd.method_43048(3) : 8 + rnd.method_43048(4));
            class_2338 g = ground(p, c, i, rnd.method_43048(29) - 14);
            if (g == null || !Scenes.clear(level, g) || !Scenes.clear(level, g.method_10084())) continue;
            if (rnd.method_43048(3) == 0) Scenes.put(level, g, class_2246.field_10020.method_9564());
            else {
                // Near banners are BARROW, or ELVES when rnd.method_43048(4) is 0; far ones are
                // always TUSK. When rnd.method_43048(3) is 0, a standard is only a post.
                Banners.Faction f = near ? rnd.method_43048(4) == 0 ? Banners.Faction.ELVES : Banners.Faction.BARROW
                        : Banners.Faction.TUSK;
                // Addition binds tighter than &, so the whole sum is masked: a direction value of
                // 0 with a jitter of -1 gives -1 & 15 = 15, which keeps the result within 0 to 15.
                Banners.stand(level, g, f,
                        (near ? p.front : p.back()).method_10161() * 4 + rnd.method_43048(3) - 1 & 15);
            }
        }
        // The dead: two thirds near the middle, the rest further out.
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.TATTERED);
        boolean[] told = {false};
        int want = cfg.count(rnd);
        // Integer division splits want between two rings: want 5 gives 5 * 2 / 3 = 3 within radius
        // 7 and 2 within 16. want 1 gives 0 and 1, so a single body always lands in the outer
        // ring.
        int placed = scatter(level, rnd, cfg, c, 7, want * 2 / 3, stage, told, 3, false);
        placed += scatter(level, rnd, cfg, c, 16, want - want * 2 / 3, stage, told, 3, false);
        // The battlefield detail is added once the dead are laid, whether or not any body was
        // placed.
        StoryDetails.battlefield(level, rnd, c, 16);
        return placed > 0;
    }

    @Nullable
    private static class_2338 ground(Plan p, class_2338 c, int i, int j) {
        // Resolves plan cell (i, 0, j) to its surface. It returns null when there is none or when
        // it lies more than 3 from c's height, and every battle prop then skips that cell.
        class_2338 at = p.at(i, 0, j);
        class_2338 g = Scenes.surface(p.level, at.method_10263(), at.method_10260());
        return g == null || Math.abs(g.method_10264() - c.method_10264()) > 3 ? null : g;
    }

    private static void crater(Plan p, class_2338 c, int i, int j) {
        class_2338 g = ground(p, c, i, j);
        // A crater needs a centre whose lower block carries tag field_29822; otherwise nothing
        // changes.
        if (g == null || !p.level.method_8320(g.method_10074()).method_26164(class_3481.field_29822)) return;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Cells with dx or dz zero, that is the centre and its four neighbours, are always
                // handled, and each corner only on a coin. A rim cell one below the surface
                // changes only when it is tagged and the cell above it is clear.
                if (dx == 0 || dz == 0 || !p.rnd.method_43056()) { // a ragged rim
                    class_2338 q = g.method_10069(dx, -1, dz);
                    if (p.level.method_8320(q).method_26164(class_3481.field_29822) && Scenes.clear(p.level, q.method_10084()))
                        Scenes.put(p.level, q, (p.rnd.method_43048(3) == 0
                                ? class_2246.field_10255 : class_2246.field_10253).method_9564());
                }
            }
        }
        // The centre's lower block is written last, so it ends as field_10445 or field_9989
        // whatever the loop put there.
        Scenes.put(p.level, g.method_10074(), (p.rnd.method_43056()
                ? class_2246.field_10445 : class_2246.field_9989).method_9564());
    }

    /** A wrecked siege engine lying on its sled. */
    private static void engine(Plan p) {
        // along is p.front's axis and across is p.right's, so the engine's long pieces follow its
        // own Plan front whichever way the battle faces.
        class_5819 rnd = p.rnd;
        class_2350.class_2351 along = p.front.method_10166();  // the engine's long axis
        class_2350.class_2351 across = p.right.method_10166(); // its width
        // The sled: two runners and two cross pieces.
        for (int i = -2; i <= 2; i++) {
            // Runners lie at j = -1 and 1 for i from -2 to 2, ten logs, each with footing three
            // deep. Two cross pieces follow at i = -2 and 2 on j = 0.
            for (int j = -1; j <= 1; j += 2) {
                p.set(i, 0, j, Plan.log(class_2246.field_10010, along));
                Scenes.footing(p.level, p.at(i, 0, j), class_2246.field_10566.method_9564(), 3);
            }
        }
        for (int i = -2; i <= 2; i += 4) p.set(i, 0, 0, Plan.log(class_2246.field_10010, across));
        // The frame, one leg snapped.
        int snapped = rnd.method_43056() ? -1 : 1;
        // snapped picks the broken side: the other leg stands three high in field_10010 logs,
        // while the snapped side keeps only a one-high stump of field_10244.
        for (int h = 1; h <= 3; h++) {
            p.set(0, h, -snapped, Plan.log(class_2246.field_10010, class_2350.class_2351.field_11052));
            if (h == 1) p.set(0, h, snapped, Plan.log(class_2246.field_10244, class_2350.class_2351.field_11052));
        }
        // The crossbeam and the arm.
        p.set(0, 2, 0, Plan.log(class_2246.field_10010, across));
        // The crossbeam at height 2 covers j = 0 and the snapped side, the latter in the stump's
        // material.
        p.set(0, 2, snapped, Plan.log(class_2246.field_10244, across));
        // The arm runs from i = -1 to 3 at height 1 but drops to height 0 at i = 3, so it slopes
        // to the ground; a post block sits at its tip, i = 4.
        for (int i = -1; i <= 3; i++)
            p.set(i, i <= 2 ? 1 : 0, 0, Plan.log(class_2246.field_10436, along));
        p.set(4, 0, 0, class_2246.field_10020);
        // Stones scattered behind it.
        for (int k = 0; k < 4; k++)
            p.loose(-3 - rnd.method_43048(2), 0, rnd.method_43048(5) - 2,
                    (rnd.method_43056() ? class_2246.field_10445 : class_2246.field_9989).method_9564());
        // Four loose stones lie at i = -3 or -4 behind the engine, plus one raised at (-3, 1, 0),
        // all placed through p.loose rather than p.set.
        p.loose(-3, 1, 0, class_2246.field_10445.method_9564());
    }

    /** An abandoned wagon with its load spilled. */
    private static void wagon(Plan p) {
        class_5819 rnd = p.rnd;
        // The bed, five long, with a rail at each end.
        for (int i = -2; i <= 2; i++) {
            // The bed is five planks from i = -2 to 2. Above it, the two end cells get posts and
            // the middle three get more planks, with footing three deep under each.
            p.set(i, 0, 0, class_2246.field_9975);
            p.set(i, 1, 0, Math.abs(i) == 2
                    ? class_2246.field_10020.method_9564() : class_2246.field_9975.method_9564());
            Scenes.footing(p.level, p.at(i, 0, 0), class_2246.field_10566.method_9564(), 3);
        }
        // A shutter hangs at (-1, 1, -1) facing p.left(); another lies loose at (3, 0, -1) beside
        // the post at (3, 0, 0), facing p.front.
        p.set(-1, 1, -1, Plan.shutter(class_2246.field_10246, p.left()));
        p.loose(3, 0, -1, class_2246.field_10246.method_9564().method_11657(class_2533.field_11177, p.front));
        p.set(3, 0, 0, class_2246.field_10020);
        // The stores.
        Scenes.container(p.level, rnd, p.at(-1, 0, 1),
                Plan.facing(class_2246.field_16328, p.right),
                class_2960.method_60655("remains", "chests/camp_human"));
        // The load where it fell.
        p.loose(1, 0, 2, Plan.facing(class_2246.field_16328, class_2350.field_11036));
        p.loose(0, 0, 1, class_2246.field_10359.method_9564());
        p.loose(-2, 0, 2, class_2246.field_10359.method_9564());
        p.loose(2, 0, 1, class_2246.field_10466.method_9564());
    }

    /** One grave two blocks long; an open one leaves a pit and a heap of spoil. */
    private static void grave(Plan p, class_2338 c, int i, int j, boolean open) {
        // Two cells, (i, j) and (i + 1, j), must both resolve through ground() at the same height;
        // otherwise no grave is made.
        class_2338 g = ground(p, c, i, j);
        class_2338 f = ground(p, c, i + 1, j);
        if (g == null || f == null || g.method_10264() != f.method_10264()) return;
        // An open grave empties both ground blocks, puts field_10253 two below to leave a pit one
        // deep, and heaps spoil at j + 1 when that cell is clear.
        if (open) {
            Scenes.put(p.level, g.method_10074(), class_2246.field_10124.method_9564());
            Scenes.put(p.level, f.method_10074(), class_2246.field_10124.method_9564());
            Scenes.put(p.level, g.method_10087(2), class_2246.field_10253.method_9564());
            Scenes.put(p.level, f.method_10087(2), class_2246.field_10253.method_9564());
            class_2338 spoil = ground(p, c, i, j + 1); // the dug earth
            if (spoil != null && Scenes.clear(p.level, spoil))
                Scenes.put(p.level, spoil, class_2246.field_10253.method_9564());
            return;
        }
        // A closed grave replaces both ground blocks, with field_10253 at the head cell and
        // field_28685 at the foot. A marker goes at i - 1 when that cell is clear.
        Scenes.put(p.level, g.method_10074(), class_2246.field_10253.method_9564());
        Scenes.put(p.level, f.method_10074(), class_2246.field_28685.method_9564());
        class_2338 head = ground(p, c, i - 1, j);
        if (head != null && Scenes.clear(p.level, head))
            Scenes.put(p.level, head, (p.rnd.method_43056()
                    ? class_2246.field_9990 : class_2246.field_10625).method_9564());
    }

    /* ----------------------------------------------------------------------------------
     *  SHIPWRECK — a hull run aground on sand.
     * ---------------------------------------------------------------------------------- */

    private boolean shipwreck(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // Needs the block under c to carry tag class_3481.field_15466, plus flatness by
        // Scenes.level with 6 and 2. a is the hull's long axis and w runs across it.
        class_2338 c = Scenes.surface(level, centre(origin).method_10263(), centre(origin).method_10260());
        if (c == null || !level.method_8320(c.method_10074()).method_26164(class_3481.field_15466)
                || !Scenes.level(level, c, 6, 2)) return false;
        class_2350 a = class_2350.method_10139(rnd.method_43048(4));
        class_2350 w = a.method_10170();
        // One plank type is drawn for the whole hull, and the keel is field_10436 logs along a.
        class_2680 plank = (rnd.method_43056() ? class_2246.field_9975 : class_2246.field_10075).method_9564();
        class_2680 log = class_2246.field_10436.method_9564();
        int y0 = c.method_10264() - 1; // the keel sits one below the surface
        // A smashed stretch of four cells lies on one side, j = 2 or -2, starting at i =
        // stoveFrom, which is rnd.method_43048(5) - 3.
        int stove = rnd.method_43056() ? 2 : -2;
        int stoveFrom = rnd.method_43048(5) - 3;
        List<class_2338> deck = new ArrayList<>();
        for (int i = -5; i <= 5; i++) {
            for (int j = -2; j <= 2; j++) {
                // The hull tapers: the rows at |i| = 5 are one cell wide (half 0), |i| = 4 three
                // wide, and the rest five wide, so 2·1 + 2·3 + 7·5 = 43 floor cells.
                int half = Math.abs(i) >= 5 ? 0 : Math.abs(i) == 4 ? 1 : 2;
                if (Math.abs(j) > half) continue;
                class_2338 col = new class_2338(c.method_10263(), y0, c.method_10260()).method_10079(a, i).method_10079(w, j);
                Scenes.put(level, col, j == 0 ? along(log, a.method_10166()) : plank);
                // side marks the outermost cell of its row. In the end rows the single keel cell
                // is a side too.
                boolean side = Math.abs(j) == half;
                boolean smashed = j == stove && i >= stoveFrom && i <= stoveFrom + 3;
                for (int h = 1; h <= 2; h++) {
                    // Side cells outside the smashed stretch get a plank only when the draw
                    // exceeds 0.08 at h 1 and 0.3 at h 2, leaving gaps. Smashed side cells get
                    // nothing, neither plank nor air.
                    class_2338 p = col.method_10086(h);
                    // The sides stand with gaps; the inside is cleared.
                    if (side && !smashed && rnd.method_43057() > (h == 2 ? 0.3f : 0.08f)) {
                        Scenes.put(level, p, plank);
                    } else if (!side) {
                        // Inner cells are cleared at both heights, and the h 1 cell is recorded in
                        // deck for the barrel and the bodies.
                        Scenes.put(level, p, class_2246.field_10124.method_9564());
                        if (h == 1) deck.add(p);
                    }
                }
                // Debris beside the smashed stretch.
                if (smashed && rnd.method_43048(3) == 0) {
                    // Debris lands two cells further out along w on the smashed side, when
                    // rnd.method_43048(3) is 0 and the surface there is clear.
                    class_2338 g = Scenes.surface(level, col.method_10079(w, Integer.signum(stove) * 2).method_10263(),
                            col.method_10079(w, Integer.signum(stove) * 2).method_10260());
                    if (g != null && Scenes.clear(level, g))
                        Scenes.put(level, g, class_2246.field_10071.method_9564());
                }
            }
        }
        // The mast, with scraps of sail near the top.
        class_2338 mast = new class_2338(c.method_10263(), y0 + 1, c.method_10260());
        // The mast rises from y0 + 1 at the hull centre, 3 plus rnd.method_43048(4) high. That
        // cell is also in deck, so the barrel skips hold equal to mast.
        int tall = 3 + rnd.method_43048(4);
        for (int h = 0; h < tall; h++) Scenes.put(level, mast.method_10086(h), class_2246.field_10020.method_9564());
        // Sail scraps appear only on masts of 5 or more, at heights tall - 3 and tall - 2 on each
        // side along w, each when its draw is below 0.6.
        if (tall >= 5)
            for (int j = -1; j <= 1; j++)
                for (int h = tall - 3; h < tall - 1; h++)
                    if (j != 0 && rnd.method_43057() < 0.6f)
                        Scenes.put(level, mast.method_10086(h).method_10079(w, j), class_2246.field_10446.method_9564());
        // A barrel of cargo somewhere on deck.
        if (!deck.isEmpty()) {
            // When rnd.method_43048(5) is 0, the barrel uses the treasure table id instead of the
            // supply one.
            class_2338 hold = deck.get(rnd.method_43048(deck.size()));
            if (!hold.equals(mast))
                Scenes.container(level, rnd, hold, class_2246.field_16328.method_9564()
                                .method_11657(class_3708.field_16320, class_2350.field_11036),
                        class_2960.method_60656(
                                rnd.method_43048(5) == 0 ? "chests/shipwreck_treasure" : "chests/shipwreck_supply"));
        }
        // The drowned: at most two on deck.
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.BLOATED);
        boolean[] told = {false};
        int aboard = 0;
        // At most two bodies go on deck, in six tries, each facing a or its opposite with the cell
        // behind it clear.
        for (int k = 0; k < 6 && aboard < 2 && !deck.isEmpty(); k++) {
            class_2338 p = deck.get(rnd.method_43048(deck.size()));
            class_2350 f = rnd.method_43056() ? a : a.method_10153();
            if (!Scenes.clear(level, p) || !Scenes.clear(level, p.method_10093(f.method_10153()))) continue;
            int got = Scenes.lay(level, rnd, p, f, stage, Scenes.pick(cfg.causes(), rnd, CauseOfDeath.DROWNED),
                    Mount.FLOOR, who(cfg, rnd), null, cfg.place(), told[0] ? 0 : cfg.story());
            if (got != 0) {
                aboard++;
                told[0] |= got == 2;
            }
        }
        // The rest came ashore around the wreck.
        scatter(level, rnd, cfg, c, 9, cfg.count(rnd), stage, told, 2, false);
        // The shore group uses the full cfg.count, not reduced by the deck bodies, and the wreck
        // reports success even when no body was laid.
        return true;
    }

    /* ----------------------------------------------------------------------------------
     *  CARAVAN — wagons on a road, stores strewn about, the dead.
     * ---------------------------------------------------------------------------------- */

    private boolean caravan(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // Caravans need flatness by Scenes.level with 6 and 2, and trample radius 7. a runs along
        // the road and w across it.
        class_2338 c = Scenes.surface(level, origin.method_10263(), origin.method_10260());
        if (c == null || !Scenes.level(level, c, 6, 2)) return false;
        Scenes.trample(level, c, 7);
        class_2350 a = class_2350.method_10139(rnd.method_43048(4));
        class_2350 w = a.method_10170();
        // The guild's banner.
        class_2338 flag = c.method_10079(w, 3);
        // The GUILD banner stands three along w, needs two clear cells, and appears when
        // rnd.method_43048(3) is non-zero.
        class_2338 fg = Scenes.surface(level, flag.method_10263(), flag.method_10260());
        if (fg != null && Scenes.clear(level, fg) && Scenes.clear(level, fg.method_10084())
                && rnd.method_43048(3) != 0) Banners.stand(level, fg, Banners.Faction.GUILD, rnd.method_43048(16));
        // The road they died on.
        for (int i = -8; i <= 8; i++)
            for (int j = -1; j <= 0; j++) {
                // The road covers i from -8 to 8 and j from -1 to 0, 34 columns. Only a lower
                // block that is field_10219 changes, and only when rnd.method_43048(5) is
                // non-zero.
                class_2338 g = Scenes.surface(level, c.method_10079(a, i).method_10079(w, j).method_10263(),
                        c.method_10079(a, i).method_10079(w, j).method_10260());
                if (g != null && level.method_8320(g.method_10074()).method_27852(class_2246.field_10219) && rnd.method_43048(5) != 0)
                    Scenes.put(level, g.method_10074(), class_2246.field_10194.method_9564());
            }
        // The first wagon.
        class_2338 w1 = c.method_10079(a, 3);
        // The first wagon covers 3 by 2 cells centred three along a. The end rows, i = ±1, get a
        // log along w's axis with a plank on top; the middle row has a plank at ground level.
        for (int i = -1; i <= 1; i++)
            for (int j = 0; j <= 1; j++) {
                class_2338 p = w1.method_10079(a, i).method_10079(w, j);
                class_2338 g = Scenes.surface(level, p.method_10263(), p.method_10260());
                if (g == null) continue;
                if (i != 0) Scenes.put(level, g, along(class_2246.field_10010.method_9564(), w.method_10166()));
                Scenes.put(level, g.method_10086(i != 0 ? 1 : 0), class_2246.field_9975.method_9564());
            }
        // A second wagon and a loose wheel.
        class_2338 w2 = c.method_10079(a, -3).method_10079(w, 1);
        // The second wagon is one row of three planks at -3 along a and 1 along w, each with a
        // coin for debris on top. The wheel, a vertical log, lies two further along w.
        for (int i = -1; i <= 1; i++) {
            class_2338 g = Scenes.surface(level, w2.method_10079(a, i).method_10263(), w2.method_10079(a, i).method_10260());
            if (g == null) continue;
            Scenes.put(level, g, class_2246.field_9975.method_9564());
            if (rnd.method_43056()) Scenes.put(level, g.method_10084(), class_2246.field_10071.method_9564());
        }
        class_2338 wheel = Scenes.surface(level, w2.method_10079(w, 2).method_10263(), w2.method_10079(w, 2).method_10260());
        if (wheel != null && Scenes.clear(level, wheel))
            Scenes.put(level, wheel, along(class_2246.field_10010.method_9564(), class_2350.class_2351.field_11052));
        // Stores strewn about.
        for (int k = 0; k < 5; k++) {
            // Five strewn items within 5 of c on each axis, only on clear cells.
            // rnd.method_43048(4) chooses a loot barrel, a field_10359 block, debris, or one of
            // two blocks by a coin.
            class_2338 g = Scenes.surface(level, c.method_10263() + rnd.method_43048(11) - 5, c.method_10260() + rnd.method_43048(11) - 5);
            if (g == null || !Scenes.clear(level, g)) continue;
            switch (rnd.method_43048(4)) {
                case 0 -> Scenes.container(level, rnd, g, class_2246.field_16328.method_9564()
                                .method_11657(class_3708.field_16320, class_2350.method_10139(rnd.method_43048(4))),
                        class_2960.method_60655("remains", "chests/caravan"));
                case 1 -> Scenes.put(level, g, class_2246.field_10359.method_9564());
                case 2 -> Scenes.put(level, g, class_2246.field_10071.method_9564());
                default -> Scenes.put(level, g, (rnd.method_43056() ? class_2246.field_10466 : class_2246.field_10473).method_9564());
            }
        }
        // A crate nobody opened.
        class_2338 crate = w2.method_10079(w, -2).method_10079(a, 1);
        // The untouched crate goes two back along w and one along a from the second wagon, and
        // only when RemainsHooks.story() holds.
        class_2338 cg = Scenes.surface(level, crate.method_10263(), crate.method_10260());
        if (cg != null && RemainsHooks.story()) StoryDetails.untouchedCrate(level, rnd, cg, w);
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.OPENED);
        boolean[] told = {false};
        // Bodies scatter within 7 of c but within 1 block of its height, the strictest tolerance
        // of any scene. The wagons alone never make the caravan a success.
        return scatter(level, rnd, cfg, c, 7, cfg.count(rnd), stage, told, 1, false) > 0;
    }

    /* ----------------------------------------------------------------------------------
     *  HAMLET — a well, cottages with gardens, a barn, a church and paths between.
     * ---------------------------------------------------------------------------------- */

    private boolean hamlet(class_5281 level, class_5819 rnd, Config cfg, class_2338 origin) {
        // Trees are cleared first: before the surface lookup and the flatness check, and even when
        // that check then fails.
        Scenes.clearTrees(level, centre(origin), 22);
        class_2338 c = Scenes.surface(level, centre(origin).method_10263(), centre(origin).method_10260());
        if (c == null || !Scenes.level(level, c, 11, 3)) return false;
        Scenes.trample(level, c, 16);
        // The well goes at c, the square every path leads to.
        well(level, rnd, c);
        // The houses ring the well, facing it.
        int houses = 4 + rnd.method_43048(2);
        // houses is 4 plus rnd.method_43048(2), spread evenly from a random start angle; with 4,
        // each stands a quarter turn from the next.
        double turn = rnd.method_43058() * Math.PI * 2;
        boolean cellar = false;
        int gardens = 0;
        for (int hI = 0; hI < houses; hI++) {
            double ang = turn + hI * Math.PI * 2 / houses;
            boolean barn = hI == houses - 1; // the last one is a barn
            // The barn, always the last index, sits at radius 13, and the cottages sit at 11.
            int r = barn ? 13 : 11;
            class_2338 hc = Scenes.surface(level, c.method_10263() + (int) Math.round(Math.cos(ang) * r),
                    c.method_10260() + (int) Math.round(Math.sin(ang) * r));
            // A building whose surface lies more than 3 from c is skipped along with its path, but
            // it still uses up its angle and index.
            if (hc == null || Math.abs(hc.method_10264() - c.method_10264()) > 3) continue;
            // Each Plan faces toward(ang), back at the well. Paths start one step past the
            // doorway: p.at(3, 0, 0) for a cottage, whose door is at i = 2, and p.at(4, 0, 0) for
            // the barn, whose door is at i = 3.
            Plan p = new Plan(level, rnd, hc, toward(ang));
            if (barn) {
                barn(p);
            } else {
                cottage(p);
                // Only the first cottage built while story is enabled gets the cellar.
                if (!cellar && RemainsHooks.story()) {
                    StoryDetails.cellar(level, rnd, hc, p.front);
                    cellar = true;
                }
                // garden runs only while fewer than two exist and rnd.method_43048(3) is non-zero.
                // A garden refused for rough ground is not counted, so a later cottage can try.
                if (gardens < 2 && rnd.method_43048(3) != 0 && garden(p)) gardens++;
            }
            // A path from each door to the square.
            Scenes.path(level, rnd, p.at(barn ? 4 : 3, 0, 0), c);
        }
        // The church, further out between two houses.
        double ca = turn + Math.PI / houses;
        // The church stands at radius 18 on the angle half a step past the first house, between
        // the first two buildings. It must be within 2 of c's height and faces the centre.
        class_2338 church = Scenes.surface(level, c.method_10263() + (int) Math.round(Math.cos(ca) * 18),
                c.method_10260() + (int) Math.round(Math.sin(ca) * 18));
        if (church != null && Math.abs(church.method_10264() - c.method_10264()) <= 2)
            StoryDetails.church(level, rnd, church, toward(ca));
        CorpseStage stage = Scenes.pick(cfg.stages(), rnd, CorpseStage.OPENED);
        boolean[] told = {false};
        // Bodies scatter within 13 of the well; the buildings alone do not make the hamlet a
        // success.
        return scatter(level, rnd, cfg, c, 13, cfg.count(rnd), stage, told, 2, false) > 0;
    }

    /** The direction from a point at this angle back toward the centre. */
    private static class_2350 toward(double ang) {
        // Uses whichever of cos and sin has the larger magnitude. Angle 0 (cos 1) yields
        // field_11039 and angle π/2 (sin 1) yields field_11043; where the magnitudes are equal,
        // the sin branch wins.
        return Math.abs(Math.cos(ang)) > Math.abs(Math.sin(ang))
                ? (Math.cos(ang) > 0 ? class_2350.field_11039 : class_2350.field_11034)
                : (Math.sin(ang) > 0 ? class_2350.field_11043 : class_2350.field_11035);
    }

    private static void well(class_5281 level, class_5819 rnd, class_2338 c) {
        // Each of the eight ring cells around c gets a base block with footing four deep, and a
        // rim block that is field_9990 when rnd.method_43048(4) is 0.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                class_2338 p = c.method_10069(dx, 0, dz);
                Scenes.put(level, p.method_10074(), class_2246.field_10445.method_9564());
                Scenes.footing(level, p.method_10074(), class_2246.field_10445.method_9564(), 4);
                Scenes.put(level, p, (rnd.method_43048(4) == 0
                        ? class_2246.field_9990 : class_2246.field_10625).method_9564());
            }
        // The shaft is air at c and field_10382 in the two cells below, closed by field_10445
        // three down.
        Scenes.put(level, c, class_2246.field_10124.method_9564());
        Scenes.put(level, c.method_10074(), class_2246.field_10382.method_9564());
        Scenes.put(level, c.method_10087(2), class_2246.field_10382.method_9564());
        Scenes.put(level, c.method_10087(3), class_2246.field_10445.method_9564());
        // a is chosen by a coin from two directions. Posts stand at ±1 along a, two high, and the
        // beam at height 3 spans -1 to 1 with a stair on each side, each facing back toward the
        // beam.
        class_2350 a = rnd.method_43056() ? class_2350.field_11034 : class_2350.field_11035;
        class_2350 side = a.method_10170();
        // The frame: two posts, a beam and a little roof.
        for (int s = -1; s <= 1; s += 2)
            for (int h = 1; h <= 2; h++)
                Scenes.put(level, c.method_10079(a, s).method_10086(h), class_2246.field_10020.method_9564());
        for (int s = -1; s <= 1; s++) {
            class_2338 beam = c.method_10079(a, s).method_10086(3);
            Scenes.put(level, beam, Plan.log(class_2246.field_10037, a.method_10166()));
            Scenes.put(level, beam.method_10093(side), Plan.stair(class_2246.field_10569, side.method_10153(), false));
            Scenes.put(level, beam.method_10093(side.method_10153()), Plan.stair(class_2246.field_10569, side, false));
        }
        // The cell two above c, between the posts and under the beam, gets field_23985.
        Scenes.put(level, c.method_10086(2), class_2246.field_23985.method_9564());
    }

    /** A ruined cottage: timber walls, a chimney, a broken roof. */
    private static void cottage(Plan p) {
        // The cottage footprint is i from -2 to 2 by j from -3 to 3 in Plan coordinates, and the
        // ridge runs along p.right's axis.
        class_5819 rnd = p.rnd;
        class_2350.class_2351 along = p.right.method_10166(); // the ridge
        class_2350.class_2351 across = p.front.method_10166();
        class_2680 post = Plan.log(class_2246.field_10010, class_2350.class_2351.field_11052);
        // Each floor cell at h = -1 gets field_10253, field_9989 or field_10445 and a footing four
        // deep.
        for (int i = -2; i <= 2; i++) {
            for (int j = -3; j <= 3; j++) {
                p.set(i, -1, j, (rnd.method_43048(4) == 0 ? class_2246.field_10253
                        : rnd.method_43048(4) == 0 ? class_2246.field_9989 : class_2246.field_10445).method_9564());
                Scenes.footing(p.level, p.at(i, -1, j), class_2246.field_10445.method_9564(), 4);
                // wall is any perimeter cell. corner and stud choose the posts, with studs at j =
                // ±1 on the i = ±2 walls.
                boolean wall = Math.abs(i) == 2 || Math.abs(j) == 3;
                boolean corner = Math.abs(i) == 2 && Math.abs(j) == 3;
                boolean stud = Math.abs(i) == 2 && Math.abs(j) == 1;
                for (int h = 0; h <= 5; h++) {
                    // Interior cells and everything above h 3 are opened, and the front wall at i
                    // = 2, j = 0 is opened at h 0 and 1 for a two-high doorway.
                    if (!wall || h > 3 || (i == 2 && j == 0 && h < 2)) {
                        open(p, i, h, j);
                    } else if (h == 0) {
                        p.set(i, h, j, class_2246.field_10445); // sill course
                    } else if (corner || stud) {
                        p.set(i, h, j, post);
                    } else if (i == 2 && j == 0) {
                        // The lintel over the doorway.
                        p.set(i, h, j, Plan.log(class_2246.field_10010, along));
                    } else if (h == 3) {
                        // The top course: a beam, or a gap.
                        if (rnd.method_43057() < 0.6f) p.set(i, h, j, Plan.log(class_2246.field_10010, Math.abs(i) == 2 ? along : across));
                        else open(p, i, h, j);
                    } else if (rnd.method_43057() < (h == 1 ? 0.2f : 0.45f)) {
                        // Infill opens when its draw falls below 0.2 at h 1 or 0.45 at h 2. What
                        // stays is field_10244 when rnd.method_43048(3) is 0, and field_10161
                        // otherwise.
                        open(p, i, h, j);
                    } else {
                        p.set(i, h, j, rnd.method_43048(3) == 0
                                ? class_2246.field_10244 : class_2246.field_10161);
                    }
                }
            }
        }
        // The chimney stack on the back wall.
        for (int j = -1; j <= 1; j++)
            for (int h = -1; h <= 2; h++) {
                // The chimney fills j from -1 to 1 at i = -2, overwriting the back wall, and at i
                // = -3 outside it, from h -1 to 2, with footing under the outer column.
                p.set(-2, h, j, h >= 0 && rnd.method_43048(5) == 0
                        ? class_2246.field_9989 : class_2246.field_10445);
                p.set(-3, h, j, class_2246.field_10445);
                if (h == -1) Scenes.footing(p.level, p.at(-3, -1, j), class_2246.field_10445.method_9564(), 4);
            }
        // The flue rises at (-3, 3 to 6, 0), topped at h 6 by field_10625. The hearth placed next
        // replaces the chimney block at (-2, 0, 0).
        for (int h = 3; h <= 6; h++)
            p.set(-3, h, 0, h == 6
                    ? class_2246.field_10625 : class_2246.field_10445);
        // The hearth, cold.
        p.set(-2, 0, 0, class_2246.field_17350
                .method_9564().method_11657(class_3922.field_17352, false)
                .method_11657(class_3922.field_17564, p.front));
        // The tie beams, one side fallen to the floor.
        int fell = rnd.method_43048(3) - 1; // 0: none fell
        // fell is drawn from -1 to 1, but j takes only -1 and 1, so fell = 0 matches neither row
        // and both beams stay up. A fallen row gets no beam at h 3; only its i = 0 and 1 pieces
        // lie on the floor in field_10244.
        for (int j = -1; j <= 1; j += 2)
            for (int i = -1; i <= 1; i++) {
                if (j == fell) {
                    if (i >= 0) p.set(i, 0, j, Plan.log(class_2246.field_10244, across));
                    continue;
                }
                p.set(i, 3, j, Plan.log(class_2246.field_10010, across));
            }
        // Fixed furnishings: field_9980 at (-1, 0, -2), a bed at (1, 0, 2) facing p.back(), and a
        // village loot container at (-1, 0, 2).
        p.set(-1, 0, -2, class_2246.field_9980);
        p.bed(1, 0, 2, p.back(), rnd.method_43056() ? class_2246.field_10288 : class_2246.field_10141);
        Scenes.container(p.level, rnd, p.at(-1, 0, 2),
                Plan.facing(class_2246.field_16328, class_2350.field_11036),
                class_2960.method_60656("chests/village/village_plains_house"));
        // Clutter on the floor.
        for (int k = 0; k < 4; k++) {
            // Four clutter attempts in the inner 3 by 5 floor. A cell is used only if it passes
            // method_26215 and the block below fails method_45474.
            int i = rnd.method_43048(3) - 1;
            int j = rnd.method_43048(5) - 2;
            if (p.get(i, 0, j).method_26215() && !p.get(i, -1, j).method_45474())
                p.set(i, 0, j, rnd.method_43056() ? class_2246.field_10591 : class_2246.field_10209);
        }
        // What is left of the roof, at one end.
        int end = rnd.method_43056() ? -3 : 3;
        int len = 1 + rnd.method_43048(3);
        // end is -3 or 3, and len is 1 plus rnd.method_43048(3). The roof covers rows from end -
        // sign(end)·len to end, so end 3 with len 2 gives rows 1 to 3, and end -3 with len 1 gives
        // -3 to -2.
        roof(p, 2, 4, Math.min(end, end - Integer.signum(end) * len),
                Math.max(end, end - Integer.signum(end) * len), class_2246.field_10616, class_2246.field_10500);
        // shed then drops floating blocks over the whole house box, i from -2 to 2 and j from -3
        // to 3.
        shed(p, -2, 2, -3, 3);
    }

    /** Stair roofing over rows {@code j0} to {@code j1}, with a slab ridge. */
    private static void roof(Plan p, int half, int eave, int j0, int j1, class_2248 stairs, class_2248 slab) {
        // For each row, half stairs climb each side one per step and a slab caps the ridge. With
        // half 2 and eave 4: stairs at (2, 4) and (1, 5) face p.back(), stairs at (-2, 4) and (-1,
        // 5) face p.front, and the slab sits at (0, 6).
        for (int j = j0; j <= j1; j++) {
            for (int k = 0; k < half; k++) {
                p.set(half - k, eave + k, j, Plan.stair(stairs, p.back(), false));
                p.set(-half + k, eave + k, j, Plan.stair(stairs, p.front, false));
            }
            p.set(0, eave + half, j, slab);
        }
    }

    /** A ruined barn with a wide doorway in its front wall. */
    private static void barn(Plan p) {
        // The barn footprint is i from -3 to 3 by j from -4 to 4, with a rough floor and footing
        // four deep.
        class_5819 rnd = p.rnd;
        class_2350.class_2351 along = p.right.method_10166();
        class_2350.class_2351 across = p.front.method_10166();
        class_2680 post = Plan.log(class_2246.field_10037, class_2350.class_2351.field_11052);
        for (int i = -3; i <= 3; i++)
            for (int j = -4; j <= 4; j++) {
                p.set(i, -1, j, (rnd.method_43048(3) == 0 ? class_2246.field_10253 : class_2246.field_37556).method_9564());
                Scenes.footing(p.level, p.at(i, -1, j), class_2246.field_10445.method_9564(), 4);
                boolean wall = Math.abs(i) == 3 || Math.abs(j) == 4;
                // Posts stand on the i = ±3 walls at even j and on the j = ±4 walls at odd i,
                // which includes the corners.
                boolean frame = wall && (Math.abs(i) == 3 ? j % 2 == 0 : Math.abs(i) % 2 == 1 || Math.abs(i) == 3);
                for (int h = 0; h <= 6; h++) {
                    // The doorway at i = 3, |j| ≤ 1 is open for h 0 to 2, three wide and three
                    // high. Its centre, j = 0, skips the post that even j would give.
                    if (!wall || h > 4 || (i == 3 && Math.abs(j) <= 1 && h < 3)) {
                        open(p, i, h, j);
                    } else if (h == 0) {
                        p.set(i, h, j, class_2246.field_10445); // the plinth course
                    } else if (frame && !(i == 3 && j == 0)) {
                        p.set(i, h, j, post);
                    } else if (h == 4 || (i == 3 && Math.abs(j) <= 1)) {
                        // The top beam and the beam over the doorway.
                        if (rnd.method_43057() >= 0.65f && (i != 3 || Math.abs(j) > 1)) open(p, i, h, j);
                        else p.set(i, h, j, Plan.log(class_2246.field_10037, Math.abs(i) == 3 ? along : across));
                    } else if (rnd.method_43057() < 0.15f + 0.15f * h) {
                        // Infill opens when its draw falls below 0.15 + 0.15·h: 0.3 at h 1, 0.45
                        // at h 2, 0.6 at h 3. The beams at h 4 drop on a draw of 0.65 or more, but
                        // the beams over the doorway always stay.
                        open(p, i, h, j);
                    } else {
                        p.set(i, h, j, rnd.method_43048(3) == 0
                                ? class_2246.field_10244 : class_2246.field_9975);
                    }
                }
            }
        // The tie beams.
        for (int j = -2; j <= 2; j += 4)
            for (int i = -2; i <= 2; i++)
                p.set(i, 4, j, Plan.log(class_2246.field_10037, across));
        // Bales stacked along one wall.
        for (int j = -3; j <= 3; j++)
            for (int h = 0; h < 2 + rnd.method_43048(2); h++) {
                // Bales stand along i = -2. The bound 2 + rnd.method_43048(2) is drawn again on
                // every pass of h, and one cell in five is skipped.
                if (rnd.method_43048(5) == 0) continue;
                // A bale above h 0 needs the cell below it to fail method_26215, so a skipped cell
                // ends the stack instead of leaving a bale in the air.
                if (h == 0 || !p.get(-2, h - 1, j).method_26215())
                    p.set(-2, h, j, class_2246.field_10359);
            }
        // Clutter on the floor.
        for (int k = 0; k < 4; k++) {
            int i = rnd.method_43048(3) - 1;
            int j = rnd.method_43048(7) - 3;
            // Floor clutter goes in the inner area, i from -1 to 1 and j from -3 to 3, and only on
            // cells that pass method_26215.
            if (p.get(i, 0, j).method_26215())
                p.set(i, 0, j, rnd.method_43056() ? class_2246.field_10359 : class_2246.field_10512);
        }
        p.set(2, 0, -3, class_2246.field_17563);
        Scenes.container(p.level, rnd, p.at(2, 0, 3),
                Plan.facing(class_2246.field_16328, class_2350.field_11036),
                class_2960.method_60656("chests/village/village_plains_house"));
        // What is left of the roof, at one end.
        int end = rnd.method_43056() ? -4 : 4;
        int len = 2 + rnd.method_43048(3);
        // The surviving roof section uses end ±4 and len 2 plus rnd.method_43048(3). With half 3
        // and eave 5, its ridge slab sits at h 8.
        roof(p, 3, 5, Math.min(end, end - Integer.signum(end) * len),
                Math.max(end, end - Integer.signum(end) * len), class_2246.field_10569, class_2246.field_10071);
        // shed covers the full barn box, i from -3 to 3 and j from -4 to 4.
        shed(p, -3, 3, -4, 4);
    }

    /** A fenced garden beside the house; false if the ground there isn't flat and solid. */
    private static boolean garden(Plan p) {
        class_5819 rnd = p.rnd;
        // js picks the side. The plots run k = 5 to 9 out along j times js, a 5 by 5 patch just
        // beyond the cottage's j = ±3 wall.
        int js = rnd.method_43056() ? 1 : -1; // which side of the house
        // Only on flat, solid ground.
        for (int i = -2; i <= 2; i++)
            for (int k = 5; k <= 9; k++) {
                class_2338 g = Scenes.surface(p.level, p.at(i, 0, k * js).method_10263(), p.at(i, 0, k * js).method_10260());
                // All 25 cells are checked before any block is placed. Each surface must match
                // p.o's height, and the block below must pass method_26216, so a refusal changes
                // nothing.
                if (g == null || g.method_10264() != p.o.method_10264() || !p.get(i, -1, k * js).method_26216()) return false;
            }
        class_2248[] crops = {class_2246.field_10293, class_2246.field_10609, class_2246.field_10247, class_2246.field_10341};
        for (int i = -2; i <= 2; i++)
            for (int k = 5; k <= 9; k++) {
                int j = k * js;
                boolean edge = Math.abs(i) == 2 || k == 5 || k == 9;
                if (edge) {
                    // The edge ring becomes fence, with a gate at i = 2, k = 7 facing p.front. Any
                    // other edge cell becomes a gap when rnd.method_43048(7) is 0.
                    if (i == 2 && k == 7)
                        p.set(i, 0, j, Plan.facing(class_2246.field_10291, p.front));
                    else if (rnd.method_43048(7) != 0) p.set(i, 0, j, class_2246.field_10020);
                    else open(p, i, 0, j);
                    continue;
                }
                // Water in the middle; some plots left bare.
                if (i == 0 && k == 7) {
                    // The centre plot, i 0 and k 7, gets field_10382 at floor level with air above
                    // it.
                    p.set(i, -1, j, class_2246.field_10382);
                    open(p, i, 0, j);
                    continue;
                }
                // Other inner plots are left bare when rnd.method_43048(3) is 0. The rest get
                // field_10362 with class_2741.field_12510 at 7 and a crop.
                if (rnd.method_43048(3) == 0) {
                    p.set(i, -1, j, class_2246.field_10253);
                    open(p, i, 0, j);
                    continue;
                }
                p.set(i, -1, j, class_2246.field_10362.method_9564().method_11657(class_2741.field_12510, 7));
                // The crop follows (i + k) modulo 4, giving diagonal stripes: i = -1, k = 6 gives
                // 5 mod 4 = 1, the second crop, and i = 0, k = 6 gives 2.
                class_2248 crop = crops[Math.floorMod(i + k, crops.length)];
                // A crop with field_12550 takes a value from rnd.method_43048(8), and one with
                // field_12497 a value from rnd.method_43048(4). Others keep their state.
                class_2680 s = crop.method_9564();
                // A random growth stage.
                if (s.method_28498(class_2741.field_12550)) s = s.method_11657(class_2741.field_12550, rnd.method_43048(8));
                else if (s.method_28498(class_2741.field_12497)) s = s.method_11657(class_2741.field_12497, rnd.method_43048(4));
                p.set(i, 0, j, s);
            }
        // Returns true only once the patch is planted, and only then does the caller count a
        // garden.
        return true;
    }

    /** Clears the cell to air unless it is air already. */
    private static void open(Plan p, int i, int h, int j) {
        // Cells that already pass method_26215 are skipped, so no needless p.set is made.
        if (!p.get(i, h, j).method_26215()) p.set(i, h, j, class_2246.field_10124);
    }

    /**
     * Two passes over the box that remove blocks left floating: nothing to
     * collide with below them or beside them. Fluids and tagged blocks stay.
     */
    private static void shed(Plan p, int i0, int i1, int j0, int j1) {
        // The second round catches blocks that lost their support during the first, such as a
        // block beside one removed later in the same round. Only heights 1 to 5 are examined, so
        // floors and anything higher stay.
        for (int round = 0; round < 2; round++) {
            for (int h = 1; h <= 5; h++) {
                for (int i = i0; i <= i1; i++) {
                    for (int j = j0; j <= j1; j++) {
                        class_2338 at = p.at(i, h, j);
                        class_2680 s = p.level.method_8320(at);
                        // Air, cells whose fluid state fails method_15769, and blocks tagged
                        // class_3481.field_23799 are never removed.
                        if (s.method_26215() || !s.method_26227().method_15769()
                                || s.method_26164(class_3481.field_23799)) continue;
                        // When the block below has a collision shape for which method_1110 is
                        // false, the block is kept and the check moves on.
                        if (!p.level.method_8320(at.method_10074()).method_26220(p.level, at.method_10074()).method_1110())
                            continue;
                        // held counts neighbours in class_2350.class_2353.field_11062 whose
                        // collision shape fails method_1110. Only when held is 0 is the block set
                        // to field_10124, with flag 2.
                        int held = 0;
                        for (class_2350 d : class_2350.class_2353.field_11062) {
                            class_2680 n = p.level.method_8320(at.method_10093(d));
                            if (!n.method_26220(p.level, at.method_10093(d)).method_1110()) held++;
                        }
                        if (held == 0) p.level.method_8652(at, class_2246.field_10124.method_9564(), 2);
                    }
                }
            }
        }
    }

}

package dev.jonas.remains.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.jonas.remains.CauseOfDeath;
import dev.jonas.remains.CorpseBlock;
import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.CorpseStage;
import dev.jonas.remains.Mount;
import dev.jonas.remains.RemainsConfig;

import java.util.Optional;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_3542;
import net.minecraft.class_3612;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6012;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Lays bodies on the already-generated terrain. Anything that needs the neighbourhood (whether a wall
 * is there to lean on, or an overhang to hang from) is asked of the real surface.
 */
public class CorpseFeature extends class_3031<CorpseFeature.Config> {
    public CorpseFeature() {
        // Feature settings are read through Config.CODEC.
        super(Config.CODEC);
    }

    public enum Sky implements class_3542 {
        /**
         * These lower-case names are the values a config's "sky" field accepts.
         */
        ANY("any"), OPEN("open"), COVERED("covered"), WATER("water");
        private final String name;

        Sky(String name) {
            this.name = name;
        }

        @Override
        public String method_15434() {
            return name;
        }
    }

    /** Something the body has to be lying next to — a table, a campfire, a door. */
    public record Near(class_6862<class_2248> blocks, int radius) {
        /**
         * radius must be 1..8 and defaults to 3.
         */
        public static final Codec<Near> CODEC = RecordCodecBuilder.create(i -> i.group(
                class_6862.method_40090(class_7924.field_41254).fieldOf("blocks").forGetter(Near::blocks),
                Codec.intRange(1, 8).optionalFieldOf("radius", 3).forGetter(Near::radius)
        ).apply(i, Near::new));
    }

    /** A short written fragment the body can carry. */
    public record Tale(String where, float chance) {
        /**
         * chance defaults to 0.2 and is not range-checked.
         */
        public static final Codec<Tale> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.fieldOf("where").forGetter(Tale::where),
                Codec.FLOAT.optionalFieldOf("chance", 0.2f).forGetter(Tale::chance)
        ).apply(i, Tale::new));
    }

    public record Config(
            /** How many spots each body tries before giving up. */
            int tries,
            /** How far to search vertically from the surface guess for somewhere a body can stand. */
            int search,
            /** Chance the body is propped against a wall if there's one to hand. */
            float wallChance,
            /** Chance the body is hung from an overhang. */
            float hangChance,
            /** Only plant somewhere with this amount of sky above it. */
            Sky sky,
            /**
             * Chance each extra body in the group is actually placed; 0 keeps it solitary.
             */
            float second,
            /** How many extra bodies may be laid near the first. */
            int group,
            /** Pool the outfit is drawn from; empty means undressed. */
            class_6012<class_2960> outfits,
            /** Outfit for wall bodies; without one no body is propped against a wall. */
            Optional<class_2960> wallOutfit,
            /** Same, for hanging bodies. */
            Optional<class_2960> hangOutfit,
            class_6012<CorpseStage> stages,
            class_6012<CauseOfDeath> causes,
            /** Must be lying near one of these, if present. */
            Optional<Near> near,
            /** A line or two of the dead, if the roll lands. */
            Optional<Tale> story,
            /** How generously the ground under a body is stained. */
            float blood,
            /**
             * Chance a CRUSHED body gets fallen blocks beside it.
             */
            float rubble
    ) implements class_3037 {
        private static final Codec<CorpseStage> STAGE = class_3542.method_28140(CorpseStage::values);
        private static final Codec<CauseOfDeath> CAUSE = class_3542.method_28140(CauseOfDeath::values);
        private static final Codec<Sky> SKY = class_3542.method_28140(Sky::values);

        /**
         * outfits, stages and causes are required; every other field has a default. tries of 0 or
         * less means lay never places anything.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.optionalFieldOf("tries", 8).forGetter(Config::tries),
                Codec.INT.optionalFieldOf("search", 8).forGetter(Config::search),
                Codec.FLOAT.optionalFieldOf("wall_chance", 0f).forGetter(Config::wallChance),
                Codec.FLOAT.optionalFieldOf("hang_chance", 0f).forGetter(Config::hangChance),
                SKY.optionalFieldOf("sky", Sky.ANY).forGetter(Config::sky),
                Codec.FLOAT.optionalFieldOf("second", 0f).forGetter(Config::second),
                Codec.intRange(1, 12).optionalFieldOf("group", 1).forGetter(Config::group),
                class_6012.method_34991(class_2960.field_25139).fieldOf("outfits").forGetter(Config::outfits),
                class_2960.field_25139.optionalFieldOf("wall_outfit").forGetter(Config::wallOutfit),
                class_2960.field_25139.optionalFieldOf("hang_outfit").forGetter(Config::hangOutfit),
                class_6012.method_34991(STAGE).fieldOf("stages").forGetter(Config::stages),
                class_6012.method_34991(CAUSE).fieldOf("causes").forGetter(Config::causes),
                Near.CODEC.optionalFieldOf("near").forGetter(Config::near),
                Tale.CODEC.optionalFieldOf("story").forGetter(Config::story),
                Codec.FLOAT.optionalFieldOf("blood", .5f).forGetter(Config::blood),
                Codec.FLOAT.optionalFieldOf("rubble", 0f).forGetter(Config::rubble)
        ).apply(i, Config::new));
    }

    @Override
    public boolean method_13151(class_5821<Config> ctx) {
        // The global switch is checked before any random draw.
        if (!RemainsConfig.worldgen()) return false;
        class_5819 rnd = ctx.method_33654();
        // only a configured fraction of placements go ahead
        if (rnd.method_43058() >= RemainsConfig.density()) return false;

        Config cfg = ctx.method_33656();
        class_5281 level = ctx.method_33652();
        class_2338 origin = ctx.method_33655();
        class_2338 first = lay(level, rnd, cfg, origin);
        // The feature fails only when the first body can't be laid; extra bodies may fail without
        // effect.
        if (first == null) return false;

        // the rest of the party lies near the first, not at a random spot in the chunk — one scene
        int spread = cfg.group() > 1 ? 11 : 7;
        // The loop runs group times, so group 1 still allows one extra body. Offsets span -5..5
        // with spread 11 and -3..3 with spread 7.
        for (int k = 0; k < cfg.group(); k++) {
            // second 0 never adds a body; 1 or more always attempts one.
            if (rnd.method_43057() >= cfg.second()) continue;
            lay(level, rnd, cfg, first.method_10069(
                    rnd.method_43048(spread) - spread / 2, 0, rnd.method_43048(spread) - spread / 2));
        }
        return true;
    }

    @Nullable
    private class_2338 lay(class_5281 level, class_5819 rnd, Config cfg, class_2338 around) {
        // Without a story, where is empty and the chance is 0.
        String where = cfg.story().map(Tale::where).orElse("");
        float story = cfg.story().map(Tale::chance).orElse(0f);

        for (int t = 0; t < cfg.tries(); t++) {
            // Each try shifts -4..4 in x and z; only x and z move here, and ground or seabed pick
            // the height.
            class_2338 at = around.method_10069(rnd.method_43048(9) - 4, 0, rnd.method_43048(9) - 4);
            // a drowned man lies on the bottom, not on a roof
            class_2338 floor = cfg.sky() == Sky.WATER ? seabed(level, at) : Scenes.ground(level, at, cfg.search());
            if (floor == null) continue;
            // open/covered only mean something on dry land — under water there is no sky over anyone
            if (!sky(level, floor, cfg.sky())) continue;
            // with a Near configured, the spot must be close to one of its blocks
            if (cfg.near().isPresent() && !near(level, floor, cfg.near().get())) continue;

            // Facing, stage and cause are drawn on every try, before any branch, so each try
            // consumes them from rnd.
            class_2350 facing = class_2350.method_10139(rnd.method_43048(4));
            CorpseStage stage = pick(cfg.stages(), rnd, CorpseStage.TATTERED);
            CauseOfDeath cause = pick(cfg.causes(), rnd, CauseOfDeath.UNKNOWN);

            // a wall body leans against the wall it meets, which only the real neighbourhood can tell us
            if (cfg.wallOutfit().isPresent() && rnd.method_43057() < cfg.wallChance()) {
                class_2350 wall = wall(level, floor, rnd);
                if (wall != null && Scenes.body(level, rnd, floor, wall, stage, cause, Mount.WALL,
                        cfg.wallOutfit().get(), null, where, story)) return floor;
            }
            // a hanging body hangs from an overhang above the floor
            if (cfg.hangOutfit().isPresent() && rnd.method_43057() < cfg.hangChance()) {
                class_2338 hook = hanging(level, floor);
                if (hook != null && Scenes.body(level, rnd, hook, facing, stage, cause,
                        Mount.CEILING, cfg.hangOutfit().get(), null, where, story))
                    return hook;
            }
            // Under water, the spot behind the body is not checked.
            if (cfg.sky() != Sky.WATER && !Scenes.clear(level, floor.method_10093(facing.method_10153())))
                continue;
            class_2960 outfit = cfg.outfits().method_34992(rnd).orElse(null);
            if (Scenes.body(level, rnd, floor, facing, stage, cause, Mount.FLOOR, outfit, null, where, story)) {
                // an unpinned floor body is left to settle
                if (level.method_8321(floor) instanceof CorpseBlockEntity laid
                        && !laid.pinned()) laid.setSettle(true);
                Scenes.bloodAround(level, rnd, floor, facing, stage, cause, cfg.blood());
                if (cause == CauseOfDeath.CRUSHED && rnd.method_43057() < cfg.rubble())
                    rubble(level, rnd, floor, facing);
                return floor;
            }
        }
        return null;
    }

    /** The water-covered spot on solid ground at the bottom of this column, or null. */
    @Nullable
    private static class_2338 seabed(class_5281 level, class_2338 at) {
        int y = level.method_8624(class_2902.class_2903.field_13195, at.method_10263(), at.method_10260());
        class_2338 p = new class_2338(at.method_10263(), y, at.method_10260());
        // The heightmap spot and the one two above must both hold water, and the block below must
        // have a sturdy top face.
        if (level.method_8316(p).method_15772() != class_3612.field_15910) return null;
        // require water two blocks up as well
        if (level.method_8316(p.method_10086(2)).method_15772() != class_3612.field_15910) return null;
        class_2338 under = p.method_10074();
        return level.method_8320(under).method_26206(level, under, class_2350.field_11036) ? p : null;
    }

    /**
     * Is any of the wanted blocks within the radius? A fallen body wants to be found among something,
     * not alone in the middle of a field.
     */
    private static boolean near(class_5281 level, class_2338 pos, Near near) {
        int r = near.radius();
        // The box reaches r sideways but only r-1 up and down: radius 3 checks 7×5×7 = 245
        // positions.
        for (var p : class_2338.method_10097(
                pos.method_10069(-r, -(r - 1), -r), pos.method_10069(r, r - 1, r))) {
            if (level.method_8320(p).method_26164(near.blocks())) return true;
        }
        return false;
    }

    /**
     * Scatter fallen blocks around a crushed body, on one random side of it and past its feet. A block
     * is only placed in open air over a solid floor, so nothing floats, and only sometimes.
     */
    private static void rubble(class_5281 level, class_5819 rnd, class_2338 head, class_2350 facing) {
        class_2338 feet = head.method_10093(facing.method_10153());
        // One side is chosen per body, and every spill spot uses it.
        class_2350 side = rnd.method_43056() ? facing.method_10170() : facing.method_10160();
        class_2338[] spill = {
                head.method_10093(side),                              // beside the head
                feet.method_10093(side),                              // beside the feet
                feet.method_10093(facing.method_10153()),             // past the feet
                head.method_10093(side).method_10093(side),           // further out by the head
                feet.method_10093(side).method_10084(),               // one up, beside the feet
        };
        for (int i = 0; i < spill.length; i++) {
            var p = spill[i];
            // one in five spots is skipped; the rest need a solid floor below
            if (Scenes.clear(level, p) && rnd.method_43048(5) != 0
                    && level.method_8320(p.method_10074()).method_26206(level, p.method_10074(), class_2350.field_11036))
                Scenes.put(level, p, (rnd.method_43048(3) == 0
                        ? class_2246.field_10445 : class_2246.field_10255).method_9564());
        }
    }

    @Nullable
    private static class_2338 hanging(class_5281 level, class_2338 floor) {
        class_2338 spot = CorpseBlock.hangSpot(level, floor);
        // needs at least two blocks of room above the floor
        return spot != null && spot.method_10264() >= floor.method_10264() + 2 ? spot : null;
    }

    private static boolean sky(class_5281 level, class_2338 pos, Sky want) {
        if (want == Sky.ANY || want == Sky.WATER) return true;
        // Open means the heightmap is no higher than y+1, so nothing stands over the body's own
        // block.
        boolean open = level.method_8624(class_2902.class_2903.field_13202,
                pos.method_10263(), pos.method_10260()) <= pos.method_10264() + 1;
        // Reads as (want == OPEN) == open, so COVERED requires open to be false.
        return want == Sky.OPEN == open;
    }

    /** The horizontal wall this body has at its back, starting from a random face of the compass. */
    @Nullable
    private static class_2350 wall(class_5281 level, class_2338 pos, class_5819 rnd) {
        int turn = rnd.method_43048(4);
        for (int i = 0; i < 4; i++) {
            // (turn + i) % 4 visits each horizontal direction once, starting at turn.
            class_2350 back = class_2350.method_10139((turn + i) % 4);
            class_2338 behind = pos.method_10093(back);
            // The neighbour's face toward the body must be sturdy for the body to lean on it.
            if (level.method_8320(behind).method_26206(level, behind, back.method_10153())) {
                return back.method_10153(); // faces out, as though leaning on it
            }
        }
        return null;
    }

    private static <T> T pick(class_6012<T> list, class_5819 rnd, T fallback) {
        return list.method_34992(rnd).orElse(fallback);
    }
}

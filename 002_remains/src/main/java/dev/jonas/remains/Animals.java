package dev.jonas.remains;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_1299;

/**
 * Body proportions for animal corpses: a fixed table for vanilla animals,
 * measured from the entity's own size for everything else, plus the procedural
 * figure and lying pose built from them.
 */
public final class Animals {
    private Animals() {}

    /** Build scale in model units (16 per block) — torso proportions, not a blueprint. */
    public record Build(float length, float back, float half, float head, float headUp, boolean beheads) {}

    /**
     * COW is shared by cow and mooshroom so both lie with the same proportions.
     */
    private static final Build COW = new Build(16, 17, 6, 8, 4, true);
    private static final Build HORSE = new Build(20, 18, 5, 11, 10, true);

    /**
     * Map.ofEntries throws at class load on a duplicate key, so each kind may appear only once.
     * Its get also throws on null, so callers of build must pass a non-null kind.
     */
    private static final Map<String, Build> BUILDS = Map.ofEntries(
            Map.entry("minecraft:cow", COW),
            Map.entry("minecraft:mooshroom", COW),
            Map.entry("minecraft:pig", new Build(14, 10, 5, 6, 1, true)),
            Map.entry("minecraft:sheep", new Build(14, 15, 4, 7, 3, true)),
            Map.entry("minecraft:goat", new Build(13, 15, 4, 7, 5, true)),

            Map.entry("minecraft:horse", HORSE),
            Map.entry("minecraft:donkey", new Build(18, 15, 5, 10, 9, true)),
            Map.entry("minecraft:mule", new Build(18, 16, 5, 10, 9, true)),
            Map.entry("minecraft:llama", new Build(16, 17, 6, 6, 14, true)),
            Map.entry("minecraft:trader_llama", new Build(16, 17, 6, 6, 14, true)),
            Map.entry("minecraft:camel", new Build(26, 25, 7, 14, 10, true)),

            Map.entry("minecraft:wolf", new Build(9, 10, 3, 6, 2, true)),
            Map.entry("minecraft:fox", new Build(8, 7, 3, 6, 2, true)),
            Map.entry("minecraft:cat", new Build(12, 7, 2, 5, 2, true)),
            Map.entry("minecraft:ocelot", new Build(12, 7, 2, 5, 2, true)),
            Map.entry("minecraft:polar_bear", new Build(22, 15, 7, 10, 0, true)),
            Map.entry("minecraft:panda", new Build(22, 15, 9, 9, 0, true)),

            Map.entry("minecraft:hoglin", new Build(20, 18, 8, 12, -2, true)),
            Map.entry("minecraft:zoglin", new Build(20, 18, 8, 12, -2, true)),
            Map.entry("minecraft:ravager", new Build(28, 25, 10, 14, 2, true)),

            Map.entry("minecraft:spider", new Build(12, 6, 7, 6, 0, false)),
            Map.entry("minecraft:cave_spider", new Build(8, 4, 5, 4, 0, false)),
            Map.entry("minecraft:creeper", new Build(4, 12, 4, 1, 10, true)),
            Map.entry("minecraft:parrot", new Build(5, 6, 2, 3, 3, true)),
            Map.entry("minecraft:chicken", new Build(6, 7, 3, 4, 4, true)));

    /**
     * Fallback for kinds whose id names no entity type; it is cached like any measured build.
     */
    private static final Build ANY = new Build(14, 12, 5, 7, 3, true);

    /** Whether this mob kind is drawn as an animal body. */
    public static boolean is(@Nullable String kind) {
        // Null and empty kinds are rejected here, before they can reach the table lookup.
        return kind != null && !kind.isEmpty() && MobCorpses.onSide(kind);
    }

    /**
     * Table first, then a measured build that is computed once per kind and kept.
     */
    public static Build build(String kind) {
        Build b = BUILDS.get(kind);
        // computeIfAbsent on a ConcurrentHashMap runs measure at most once per kind, even with
        // concurrent callers.
        return b != null ? b : MEASURED.computeIfAbsent(kind, Animals::measure);
    }

    private static final Map<String, Build> MEASURED = new ConcurrentHashMap<>();

    /** Unlisted animal: proportions from the entity type's own width and height;
     * unknown kinds fall back to a generic build. */
    private static Build measure(String kind) {
        // Sizes are scaled by 16 into model units. For a 0.9 by 1.4 type, w=14.4 and h=22.4,
        // giving length 16.56, back 12.32, half 5.04, head 7.45 and headUp 4.03. The floors keep
        // very small mobs from collapsing to a point. Measured kinds always behead.
        return class_1299.method_5898(kind).map(t -> {
            float w = t.method_17685() * 16;
            float h = t.method_17686() * 16;
            float length = Math.max(4, w * 1.15f);
            float back = Math.max(3, h * 0.55f);
            return new Build(length, back, Math.max(1.5f, w * 0.35f), length * 0.45f, h * 0.18f, true);
        }).orElse(ANY);
    }

    /** Procedural figure for an animal: fourteen points spanning body, legs and head,
     * scaled from its build. */
    public static Ragdoll.Figure figure(String kind) {
        Build b = build(kind);
        float l = b.length(), h = b.back(), w = b.half();
        // Spine offset is 0.7 of half, clamped to 2..5. Half 6 gives 4.2, half 9 clamps to 5, half
        // 2 clamps to 2.
        float t = Math.max(2, Math.min(5, b.half() * 0.7f));
        // Point order is fixed: grip returns indices into it (9 head, 10 and 12 corners), so
        // reordering breaks gripping. 1 to 4 are body corners at 0 depth, 10 to 13 the same
        // corners at -back, and 5 to 8 spine points either side.
        float[][] px = new float[][] {
                {0, 0, 0},
                {-w, 1, 0},
                {w, 1, 0},
                {-w, l - 1, 0},
                {w, l - 1, 0},
                {0, l * 0.3f, -t},
                {0, l * 0.3f, t},
                {0, l * 0.7f, -t},
                {0, l * 0.7f, t},
                {0, -b.head(), b.headUp()},
                {-w, 1, -h},
                {w, 1, -h},
                {-w, l - 1, -h},
                {w, l - 1, -h}
            };
        return new Ragdoll.Figure(px, true, true);
    }

    /** Grip points of the figure: the head, or the first point when headless; spiders and parrots use fixed ones. */
    public static int[] grip(String kind, boolean headless) {
        // Matches both spider and cave_spider, and any other kind ending in "spider".
        if (kind.endsWith("spider")) return new int[] {10};
        if (kind.equals("minecraft:parrot")) return new int[] {12};
        return new int[] {headless ? 0 : 9};
    }

    /** Whether the head can come off; spiders keep theirs. */
    public static boolean beheads(String kind) {
        return build(kind).beheads();
    }

    /** Lateral-lying death pose: collapsed onto one side instead of belly-up.
     * Deterministic from a seed. */
    public static CorpsePose lying(CorpsePose base, int seed) {
        // Same seed, same pose. Changing the order or count of draws below changes the pose of
        // every existing seed.
        Random r = new Random(seed);
        // First angle 10 to 45, second -20 to 20, third -15 to 15.
        CorpsePose.Limb head = new CorpsePose.Limb(10 + r.nextFloat() * 35, (r.nextFloat() - 0.5f) * 40, (r.nextFloat() - 0.5f) * 30);
        CorpsePose.Limb[] legs = new CorpsePose.Limb[4];
        for (int k = 0; k < 4; k++)
            legs[k] = new CorpsePose.Limb((r.nextFloat() - 0.5f) * 50, 0, (r.nextFloat() - 0.3f) * 25);
        // Rolled a full 90 degrees to either side; the base pose only contributes its mount.
        return new CorpsePose(base.mount(), r.nextBoolean() ? 90 : -90, 0, 0, head, legs[0], legs[1], legs[2], legs[3]);
    }
}

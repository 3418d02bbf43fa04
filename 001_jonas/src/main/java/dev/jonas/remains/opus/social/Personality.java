/*
 * Derives a folk's humor, temper, stance and attitude to each faction from a Random seeded with
 * its UUID, so the same folk in the same faction always gets the same result. Humor and temper use
 * weights chosen by the folk's faction, and stance uses fixed weights. Attitudes start from the
 * folk's own row of BASE, are shifted by stance, sometimes nudged by one, and are clamped to
 * -2..2. The draws happen in a fixed order, so reordering them or adding one changes every
 * existing folk's personality.
 */
package dev.jonas.remains.opus.social;

import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

/** Everything a NPC thinks and how he speaks, decided once from its UUID. */
public record Personality(
        Humor humor,
        Temper temper,
        Stance stance,
        Map<Faction, Integer> attitude) {

    public enum Humor {
        NONE, DRY, CRUDE, DARK, SILLY
    }

    public enum Temper {
        FRIENDLY, GRUFF, NERVOUS, PROUD, WEARY
    }

    /** How a folk holds its faction's dislikes: as given, softened or hardened. */
    public enum Stance {
        LINE, DOUBTER, HARDLINER
    }

    /**
     * of() puts every faction into the map, so the 0 default only matters for a Personality built
     * some other way.
     */
    public int about(Faction f) {
        return attitude.getOrDefault(f, 0);
    }

    /* base[from][about] in -2..2, indexed by faction ordinal. */
    private static final int[][] BASE = {
                {  2,   1,   1,   -2,   -1,    0,    0,   -2,  -1,   -1,     1,    -2 },
                {  0,   2,   0,   -2,   -1,    1,    1,   -2,  -2,   -1,     1,    -2 },
                {  1,   0,   2,    0,    0,    0,    1,   -2,   0,    1,     1,    -2 },
                { -2,  -1,   1,    2,   -1,   -2,   -1,   -1,   0,   -1,    -2,    -2 },
                { -2,   0,   0,   -1,    2,    1,    0,   -1,  -1,    0,     0,    -2 },
                { -1,   0,  -1,   -2,    1,    2,    0,   -2,  -2,    0,    -1,    -2 },
                {  0,   1,   1,   -1,    0,    0,    2,   -2,  -1,    0,     1,    -2 },
                { -2,  -1,  -1,   -1,   -1,   -1,    0,    2,  -1,   -1,    -1,    -2 },
                { -1,  -1,  -1,    0,   -1,   -2,   -1,   -1,   2,   -2,    -1,    -2 },
                {  0,   0,   1,   -1,    0,    0,    0,   -1,  -1,    2,     0,    -2 },
                {  0,   1,  -1,   -2,    0,   -1,    1,   -2,  -1,    0,     2,    -2 },
                { -2,  -2,  -2,   -2,   -2,   -2,   -2,   -2,  -2,   -2,    -2,     2 },
    };

    /**
     * Rows and columns follow Faction ordinals, so adding or reordering faction constants means
     * the table has to change with them.
     */
    public static int base(Faction from, Faction about) {
        return BASE[from.ordinal()][about.ordinal()];
    }

    /** Seeded by the UUID, so the same folk always rolls the same personality. */
    public static Personality of(Folk f) {
        // Only the UUID's high 64 bits feed the seed.
        Random r = new Random(f.method_5667().getMostSignificantBits() ^ 0x5DEECE66DL);

        Faction side = f.faction();

        Humor humor = pick(r, humorWeights(side), Humor.values());
        Temper temper = pick(r, temperWeights(side), Temper.values());
        Stance stance = pick(r, new int[] {6, 2, 2}, Stance.values());

        Map<Faction, Integer> att = new EnumMap<>(Faction.class);
        for (Faction o : Faction.values()) {
            int a = base(side, o);
            if (o != side) {
                // A doubter softens each dislike by one, so -2 becomes -1; neutral and liked
                // factions stay as they are.
                if (stance == Stance.DOUBTER && a < 0) {
                    a += 1;
                }
                // A hardliner hardens every dislike to -2; positive attitudes are kept.
                if (stance == Stance.HARDLINER && a < 0) {
                    a = -2;
                }
                // This runs after the previous check, so a value set to -2 is never changed again;
                // only a true 0 becomes -1.
                if (stance == Stance.HARDLINER && a == 0) {
                    a = -1;
                }
                // Each other faction has a one in seven chance of a shift of one either way; the
                // folk's own faction draws nothing and keeps the diagonal of BASE.
                if (r.nextInt(7) == 0) {
                    a += r.nextBoolean() ? 1 : -1;
                }
            }
            // Clamping keeps the range; for example, a hardliner's -2 nudged to -3 ends up back at
            // -2.
            att.put(o, Math.max(-2, Math.min(2, a)));
        }
        return new Personality(humor, temper, stance, att);
    }

    private static int[] humorWeights(Faction side) {
        return switch (side) {
            // Weights follow Humor's order (NONE, DRY, CRUDE, DARK, SILLY); a zero weight means
            // that humor is never rolled, so elves are never CRUDE.
            case TUSK    -> new int[] {2, 0, 5, 3, 1};
            case ELVES   -> new int[] {3, 5, 0, 1, 1};
            case BARROW  -> new int[] {3, 3, 1, 3, 1};
            case GUILD   -> new int[] {2, 4, 1, 1, 2};
            case VILLAGE -> new int[] {2, 1, 2, 1, 4};
            case HERDERS -> new int[] {3, 2, 1, 1, 3};
            case BANDIT  -> new int[] {1, 1, 4, 3, 1};
            case ASHEN   -> new int[] {4, 1, 0, 4, 0};
            case VOIDBORN   -> new int[] {5, 3, 0, 1, 1};
            case DWARVES -> new int[] {1, 4, 3, 2, 1};
            default      -> new int[] {2, 2, 2, 2, 2};
        };
    }

    private static int[] temperWeights(Faction side) {
        // Weights follow Temper's order; dwarves are never NERVOUS.
        return side == Faction.DWARVES
                ? new int[] {2, 4, 0, 4, 1}
                : new int[] {3, 2, 2, 2, 2};
    }

    /**
     * Draws k from 0 up to the weight sum and subtracts each weight until k goes negative; with 6,
     * 2, 2, a k of 0..5 picks the first, 6..7 the second and 8..9 the third. The weights must sum
     * to more than zero, or nextInt throws.
     */
    private static <T> T pick(Random r, int[] w, T[] of) {
        int sum = 0;
        for (int x : w) {
            sum += x;
        }
        int k = r.nextInt(sum);
        for (int i = 0; i < w.length; i++) {
            k -= w[i];
            if (k < 0) {
                return of[i];
            }
        }
        return of[0];
    }
}

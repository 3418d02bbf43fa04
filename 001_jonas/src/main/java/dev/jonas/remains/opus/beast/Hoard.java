/*
 * Keeps the colossus errand state for each player and the currency logic and wares that
 * ColossusTalk uses. The errand compound sits under a key in Persist data and is created on first
 * read, so stage reads default to 0. Currency is counted and spent by value per item: 1 or 9.
 * Kills count toward the strays errand only at stage 2.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.social.SocialItems;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1806;
import net.minecraft.class_1887;
import net.minecraft.class_1889;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_21;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.class_9636;

/** The ice colossus's errand state and wares. */
public final class Hoard {
    private Hoard() {}

    /**
     * The currency value owed to finish stage 1.
     */
    public static final int HOARD_GOLD = 32;
    /**
     * The stray kills needed at stage 2; strayKilled stops counting at this value.
     */
    public static final int STRAYS = 8;

    /** The colossus's quest state for a player. Older saves stored it under opus_hrimvar. */
    static class_2487 errands(class_1657 p) {
        class_2487 all = Persist.of(p);
        // Moves the old compound to the new key, then deletes the old key, so this runs once per
        // player. If both keys exist, the old compound overwrites the new one.
        if (all.method_10545("opus_hrimvar")) {
            all.method_10566("opus_ice_colossus", all.method_68568("opus_hrimvar"));
            all.method_10551("opus_hrimvar");
        }
        if (!all.method_10545("opus_ice_colossus"))
            all.method_10566("opus_ice_colossus", new class_2487());
        return all.method_68568("opus_ice_colossus");
    }

    public static int stage(class_1657 p) {
        return errands(p).method_68083("stage", 0);
    }

    /** Called on a stray's death; counts toward the strays errand. */
    public static void strayKilled(class_1657 p) {
        class_2487 e = errands(p);
        // Kills outside stage 2, or after the target is reached, are ignored, so the counter never
        // goes past STRAYS.
        if (e.method_68083("stage", 0) != 2 || e.method_68083("strays", 0) >= STRAYS) return;
        e.method_10569("strays", e.method_68083("strays", 0) + 1);
        p.method_7353(BeastTalk.t("colossus.strays_count", e.method_68083("strays", 0), STRAYS), true);
    }

    /** Total currency value of the player's inventory. */
    static int gold(class_1657 p) {
        int total = 0;
        // Items that are not currency are worth 0, so only currency stacks add to the total.
        for (class_1799 s : p.method_31548().method_67533())
            total += worth(s) * s.method_7947();
        return total;
    }

    private static int worth(class_1799 s) {
        if (s.method_31574(class_1802.field_8695) || s.method_31574(SocialItems.GOLD.get())) return 1;
        if (s.method_31574(class_1802.field_8494)) return 9;
        return 0;
    }

    /** Deducts the price, SocialItems.GOLD first, then the other currencies; overpayment is refunded. Creative players pay nothing. */
    static boolean payGold(class_1657 p, int price) {
        if (p.method_31549().field_7477) return true;
        // It refuses before removing anything, so a failed payment leaves the inventory untouched.
        if (gold(p) < price) return false;
        int owed = price;
        // Tier 0 spends SocialItems.GOLD, tier 1 spends field_8695, and tier 2 spends the 9-value
        // field_8494.
        for (int tier = 0; tier < 3 && owed > 0; tier++) {
            for (class_1799 s : p.method_31548().method_67533()) {
                if (owed <= 0) break;
                boolean match = tier == 0
                        ? s.method_31574(SocialItems.GOLD.get())
                        : tier == 1 ? s.method_31574(class_1802.field_8695) : s.method_31574(class_1802.field_8494);
                if (!match) continue;
                int each = worth(s);
                // Takes enough items to cover owed, rounded up and capped at the stack size. For
                // example, if owed is 5 and only 9-value items remain, n = (5+8)/9 = 1, so owed
                // becomes -4.
                int n = Math.min(s.method_7947(), (owed + each - 1) / each);
                s.method_7934(n);
                owed -= n * each;
            }
        }
        // The overpayment is refunded in 1-value field_8695 items; in the example above, 4 of
        // them.
        if (owed < 0) BeastTalk.give(p, new class_1799(class_1802.field_8695, -owed));
        return true;
    }

    /** A random piece of the colossus's hoard; otherwise a treasure-enchanted book. */
    static class_1799 hoardPiece(class_3218 lvl, class_5819 rng) {
        // With roll from 0 to 99, the bands are 8%, 27%, 20% and 15%; the remaining 30% (70 to 99)
        // gives the enchanted book.
        int roll = rng.method_43048(100);
        if (roll < 8) return new class_1799(class_1802.field_8367);
        if (roll < 35) return new class_1799(class_1802.field_8477, 3 + rng.method_43048(3));
        if (roll < 55) return new class_1799(class_1802.field_8687, 6 + rng.method_43048(6));
        if (roll < 70) return new class_1799(class_1802.field_27063, 16);
        class_1799 book = new class_1799(class_1802.field_8529);
        class_5455 reg = lvl.method_30349();
        // Enchants the book at level 30, using the enchantments under the registry tag
        // class_9636.field_51547.
        return class_1890.method_60133(rng, book, 30, reg,
                reg.method_30530(class_7924.field_41265).method_46733(class_9636.field_51547));
    }

    /** A map marking this world's volcano, found or created; null if there is none. */
    static class_1799 mapToTheFire(class_3218 lvl) {
        // Uses a known volcano first. Failing that, it tries to create one near spawn, and it
        // returns null only if that also fails.
        class_2338 at = Volcano.where(lvl);
        if (at == null) {
            class_2338 home = Volcano.ensure(lvl, V11.spawn(lvl));
            if (home != null) at = home;
        }
        if (at == null) return null;
        // Creates a map centred on the volcano's x and z, with scale byte 2.
        class_1799 map = class_1806.method_8005(lvl, at.method_10263(), at.method_10260(), (byte) 2, true, true);
        class_1806.method_8002(lvl, map);
        // Marks the volcano's position with a "+" decoration.
        class_22.method_110(map, at, "+", class_21.field_110);
        map.method_57379(class_9334.field_50239, BeastTalk.t("colossus.map_name"));
        return map;
    }

    /** An enchanted book at level 2. */
    static class_1799 frostBook(class_3218 lvl) {
        // Looks up field_9122 in this level's enchantment registry and puts it at level 2 on the
        // book.
        class_2378<class_1887> reg = lvl.method_30349().method_30530(class_7924.field_41265);
        return class_1890.method_61711(
                new class_1889(reg.method_46747(class_1893.field_9122), 2));
    }
}

package dev.jonas.remains.opus.social;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3545;
import net.minecraft.class_5250;
import net.minecraft.class_9306;

/**
 * Money, counted in copper. When Numismatic Overhaul is present its purse and coins
 * are used; otherwise we carry our own gold, silver and copper items.
 */
public final class Coins {
    private Coins() {}

    /** Copper a coin item is worth. Silver ten copper, gold a hundred. */
    public static final int SILVER = 10;
    public static final int GOLD = 100;

    /** What the coin is worth, as far as we care about it; 0 if it isn't a coin. */
    public static int value(class_1792 item) {
        if (item == SocialItems.GOLD.get()) {
            return GOLD;
        }
        if (item == SocialItems.SILVER.get()) {
            return SILVER;
        }
        if (item == SocialItems.COPPER.get()) {
            return 1;
        }
        return 0;
    }

    /** Total value of the coins the player carries (includes their Numismatic purse). */
    public static int held(class_1657 p) {
        // The purse is held in Numismatic bronze, so dividing by RATE gives copper, with the
        // remainder dropped (1234 bronze counts as 123 copper). The cap of 1073741823 leaves int
        // headroom for the loose coins added below.
        int sum = Numismatic.present()
                ? (int) Math.min(1073741823L, Numismatic.purse(p) / Numismatic.RATE) : 0;
        // Counts the main inventory first, then the offhand.
        for (class_1799 st : p.method_31548().method_67533()) {
            sum += value(st.method_7909()) * st.method_7947();
        }
        for (class_1799 st : List.of(p.method_6079())) {
            sum += value(st.method_7909()) * st.method_7947();
        }
        return sum;
    }

    /**
     * Takes {@code copper} worth of coin: all loose coins are taken and the change is
     * handed back. True if the player carried enough; false leaves everything untouched.
     */
    public static boolean pay(class_1657 p, int copper) {
        if (copper <= 0) {
            return true;
        }
        int have = held(p);
        if (have < copper) {
            return false;
        }
        // All loose coins are cleared and only the difference reaches the purse. A negative
        // difference takes the rest from the purse: with 30 copper loose and a price of 50, the
        // purse is changed by -200 bronze.
        if (Numismatic.present()) {
            // one charge against the purse, then clear what is on the person.
            long loose = 0;
            for (List<class_1799> list
                    : List.of(p.method_31548().method_67533(), List.of(p.method_6079()))) {
                for (int i = 0; i < list.size(); i++) {
                    // Only Opus coin items have a value here, so Numismatic's own coin items are
                    // neither counted nor cleared.
                    if (value(list.get(i).method_7909()) > 0) {
                        loose += (long) value(list.get(i).method_7909()) * list.get(i).method_7947();
                        list.get(i).method_7939(0);
                    }
                }
            }
            Numismatic.change(p, (loose - copper) * Numismatic.RATE);
            return true;
        }
        for (List<class_1799> list
                : List.of(p.method_31548().method_67533(), List.of(p.method_6079()))) {
            for (int i = 0; i < list.size(); i++) {
                if (value(list.get(i).method_7909()) > 0) {
                    list.get(i).method_7939(0);
                }
            }
        }
        // Every coin is removed and the change comes back in the fewest coins. With 237 held and a
        // price of 150, 87 returns as 8 silver and 7 copper.
        give(p, have - copper);
        return true;
    }

    /** Dropped at the player's feet if the inventory is full. */
    public static void give(class_1657 p, int copper) {
        if (copper <= 0) {
            return;
        }
        if (Numismatic.present()) {
            Numismatic.change(p, copper * Numismatic.RATE);
            return;
        }
        // Greedy split into coins: 237 copper becomes 2 gold, 3 silver and 7 copper.
        int g = copper / GOLD;
        int s = (copper % GOLD) / SILVER;
        int c = copper % SILVER;
        add(p, new class_1799(SocialItems.GOLD.get(), g));
        add(p, new class_1799(SocialItems.SILVER.get(), s));
        add(p, new class_1799(SocialItems.COPPER.get(), c));
    }

    /**
     * Moves loose coins into the Numismatic purse. Without Numismatic there is nothing
     * to absorb into, so the coins stay on the person.
     */
    public static boolean absorb(class_1657 p) {
        if (!Numismatic.present()) {
            return false;
        }
        long loose = 0;
        for (List<class_1799> list
                : List.of(p.method_31548().method_67533(), List.of(p.method_6079()))) {
            for (int i = 0; i < list.size(); i++) {
                if (value(list.get(i).method_7909()) > 0) {
                    loose += (long) value(list.get(i).method_7909()) * list.get(i).method_7947();
                    list.get(i).method_7939(0);
                }
            }
        }
        // The purse is touched only when something was cleared. True means coins were moved.
        if (loose > 0) {
            Numismatic.change(p, loose * Numismatic.RATE);
        }
        return loose > 0;
    }

    /**
     * A price as at most two piles of coins. A remainder that would not fit in a pile
     * is rounded up to the next larger coin.
     */
    public static net.minecraft.class_3545<net.minecraft.class_9306,
            java.util.Optional<net.minecraft.class_9306>> price(int copper) {
        class_1792 big = Numismatic.present() ? Numismatic.gold() : SocialItems.GOLD.get();
        class_1792 mid = Numismatic.present() ? Numismatic.silver() : SocialItems.SILVER.get();
        class_1792 small = Numismatic.present() ? Numismatic.bronze() : SocialItems.COPPER.get();

        // Under Numismatic everything is in bronze: 100 bronze make a silver and 10000 make a
        // gold.
        int value = Numismatic.present() ? copper * (int) Numismatic.RATE : copper;
        int toBig = Numismatic.present() ? 10000 : GOLD;
        int toMid = Numismatic.present() ? 100 : SILVER;

        // round up to one mid-coin when the remainder would overflow the second slot
        if (value % toMid > 64) {
            value = (value / toMid + 1) * toMid;
        }

        if (value >= toBig) {
            int g = value / toBig;
            // The silver count is rounded up. If it passes 64, it becomes one more gold instead:
            // 19900 bronze gives 1 gold and 99 silver, which turns into 2 gold.
            int s = (value % toBig + toMid - 1) / toMid;
            if (s > 64) {
                g++;
                s = 0;
            }
            // The gold pile is capped at 64, so larger prices are shown as 64 gold.
            return new net.minecraft.class_3545<>(
                    new net.minecraft.class_9306(big, Math.min(64, g)),
                    s > 0 ? java.util.Optional.of(new net.minecraft.class_9306(mid, s))
                            : java.util.Optional.empty());
        } else if (value >= toMid) {
            int s = value / toMid;
            int c = value % toMid;
            return new net.minecraft.class_3545<>(
                    new net.minecraft.class_9306(mid, s),
                    c > 0 ? java.util.Optional.of(new net.minecraft.class_9306(small, c))
                            : java.util.Optional.empty());
        }
        return new net.minecraft.class_3545<>(
                new net.minecraft.class_9306(small, value), java.util.Optional.empty());
    }

    /** One pile of coins, paid out to the player. */
    public static class_1799 payout(int copper) {
        // Returns a single pile. Gold is used only for exact multiples; otherwise silver is used,
        // truncated. Any remainder, and anything past 64 coins, is not in the pile: 150 copper
        // pays out as 15 silver.
        if (Numismatic.present()) {
            long v = copper * Numismatic.RATE;
            if (v >= 10000L && v % 10000L == 0) {
                return new class_1799(Numismatic.gold(), (int) Math.min(64, v / 10000L));
            }
            if (v >= 100L) {
                return new class_1799(Numismatic.silver(), (int) Math.min(64, v / 100L));
            }
            return new class_1799(Numismatic.bronze(), (int) Math.min(64, v));
        }
        if (copper >= GOLD && copper % GOLD == 0) {
            return new class_1799(SocialItems.GOLD.get(), Math.min(64, copper / GOLD));
        }
        if (copper >= SILVER) {
            return new class_1799(SocialItems.SILVER.get(), Math.min(64, copper / SILVER));
        }
        return new class_1799(SocialItems.COPPER.get(), copper);
    }

    /**
     * Splits the stack into pieces no larger than the item's max stack size until it is empty.
     * Whatever the inventory refuses is dropped at the player's feet. A zero count adds nothing.
     */
    private static void add(class_1657 p, class_1799 st) {
        while (!st.method_7960()) {
            class_1799 part = st.method_7971(Math.min(st.method_7947(), st.method_7914()));
            p.method_31548().method_7394(part);
            if (!part.method_7960()) {
                p.method_7328(part, false);
            }
        }
    }

    /** "2 gold, 5 silver" as text. */
    public static class_5250 text(int copper) {
        if (Numismatic.present()) {
            long v = copper * Numismatic.RATE;
            // Bronze is split at 10000 and 100 into gold, silver and bronze.
            long[] parts = {
                    v / 10000L,
                    (v % 10000L) / 100L,
                    v % 100L
            };
            String[] names = {"gold", "silver", "bronze"};
            class_5250 out = class_2561.method_43473();
            boolean any = false;
            for (int i = 0; i < 3; i++) {
                if (parts[i] == 0) {
                    continue;
                }
                if (any) {
                    out.method_27693(", ");
                }
                out.method_27693(parts[i] + " ")
                        .method_10852(class_2561.method_43471("currency.numismaticoverhaul." + names[i]));
                any = true;
            }
            return any ? out : class_2561.method_43471("coin.remains.none");
        }
        int g = copper / GOLD;
        int s = (copper % GOLD) / SILVER;
        int c = copper % SILVER;
        class_5250 out = class_2561.method_43473();
        boolean any = false;
        // Each pair is {count, index}. The index selects the translation key, and zero counts are
        // skipped.
        for (int[] part : new int[][] {{g, 0}, {s, 1}, {c, 2}}) {
            if (part[0] == 0) {
                continue;
            }
            if (any) {
                out.method_27693(", ");
            }
            out.method_10852(class_2561.method_43469(
                    "coin.remains." + (part[1] == 0 ? "gold" : part[1] == 1 ? "silver" : "copper"),
                    part[0]));
            any = true;
        }
        return any ? out : class_2561.method_43471("coin.remains.none");
    }
}

package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.v11.ArmorItem;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Uniques;

import java.util.List;

import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1835;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_9334;

/**
 * Dynamic prices: standing, war, and supply and demand each shift a price. With
 * {@code DYNAMIC_PRICES} off, only a fixed standing table remains and the other factors
 * fold to zero.
 */
public final class Prices {
    private Prices() {}

    /** Extra war pressure per faction; none by default. */
    public static java.util.function.ToDoubleFunction<Faction> WAR_PRESSURE = f -> 0;

    /** What kind of ware a stack is. */
    public enum Kind { ARMS, ARMOUR, FOOD, GOODS }

    /**
     * Order matters: anything that passes an arms test is ARMS, even if it is also armour or food.
     * FOOD needs the food component.
     */
    public static Kind kind(class_1799 s) {
        if (s.method_31573(class_3489.field_42611) || s.method_31573(class_3489.field_42612)
            || s.method_7909() instanceof class_1753 || s.method_7909() instanceof class_1764
                || s.method_7909() instanceof class_1835
                || s.method_31573(class_3489.field_18317)) return Kind.ARMS;
        if (s.method_7909() instanceof ArmorItem || s.method_7909() instanceof class_1819) return Kind.ARMOUR;
        if (s.method_57826(class_9334.field_50075)) return Kind.FOOD;
        return Kind.GOODS;
    }

    /** The kind by name, or the stack's own kind when no name is given. */
    public static Kind kind(String committed, class_1799 fallback) {
        // Null or empty falls back to the stack. Unknown names become GOODS, not the stack's own
        // kind. Both spellings of armour are accepted.
        if (committed == null || committed.isEmpty()) return kind(fallback);
        return switch (committed) {
            case "arms" -> Kind.ARMS;
            case "armour", "armor" -> Kind.ARMOUR;
            case "food" -> Kind.FOOD;
            default -> Kind.GOODS;
        };
    }

    private static boolean on() { return OpusConfig.DYNAMIC_PRICES.get(); }

    // ---- standing ---------------------------------------------------------

    /** Change to their selling price from standing: friends get a discount, foes pay more. */
    public static float standing(int rep) {
        // Fixed table with dynamic prices off: honoured -10%, friend -5%, any negative rep +15%,
        // otherwise 0. The thresholds are checked from the top down.
        if (!on()) return rep >= Rep.HONORED.from ? -0.1F
            : rep >= Rep.FRIEND.from ? -0.05F : rep < 0 ? 0.15F : 0;
        var k = OpusConfig.STANDING_WEIGHT.get().floatValue();
        // Linear and unclamped. With weight 1, rep -50 gives +0.15 and rep 100 gives -0.15. Foes
        // are charged at twice the slope of the friends' discount.
        return k * (rep < 0 ? 0.30F * -rep / 100 : -0.15F * rep / 100);
    }

    /** Change to what they pay the player, from standing: more for friends, less for foes. */
    public static float standingPays(int rep) {
        if (!on()) return 0;
        var k = OpusConfig.STANDING_WEIGHT.get().floatValue();
        // With weight 1, rep -50 gives -0.10 and rep 100 gives +0.10.
        return k * (rep < 0 ? 0.20F * rep / 100 : 0.10F * rep / 100);
    }

    // ---- war --------------------------------------------------------------

    /**
     * How hard pressed a faction is, at most 1 before the war weight: a dead ruler counts
     * for half, plus any war pressure.
     */
    public static float plight(net.minecraft.class_3218 level, Faction f) {
        if (!on()) return 0;
        float p = 0;
        var ruler = ruler(f);
        // Rulers are looked up as uniques in the "remains" namespace. Factions without a ruler get
        // only war pressure.
        if (ruler != null && Uniques.isDead(level, class_2960.method_60655("remains", ruler)))
            p += 0.5F;
        p += (float) WAR_PRESSURE.applyAsDouble(f);
        // Only the top is capped. A dead ruler (0.5) plus 0.7 pressure gives 1.2, capped to 1,
        // then times the war weight.
        return Math.min(1, p) * OpusConfig.WAR_WEIGHT.get().floatValue();
    }

    /** The unique who rules a faction, or null. */
    private static String ruler(Faction f) {
        return switch (f) {
            case DWARVES -> "dwarf_king";
            case BARROW -> "lord_barrow";
            case TUSK -> "chief_grukk";
            case ELVES -> "elf_queen";
            case GUILD -> "master_voss";
            case ASHEN -> "ember_king";
            case VOIDBORN -> "high_seer";
            default -> null;
        };
    }

    /** What war adds to their selling prices; goods are not affected. */
    public static float warSells(float plight, Kind k) {
        // At plight 1 this adds 40% to arms, armour and food.
        return k == Kind.GOODS ? 0 : 0.4F * plight;
    }

    /** What war adds to what they pay; goods are not affected. */
    public static float warPays(float plight, Kind k) {
        return k == Kind.GOODS ? 0 : 0.3F * plight;
    }

    /** The most war can add to what they pay. */
    public static float maxWarPays() {
        // Equals warPays at the highest plight, since plight never exceeds 1 times the war weight.
        return 0.3F * OpusConfig.WAR_WEIGHT.get().floatValue();
    }

    /** A surcharge when you are honoured by one of this faction's enemies. */
    public static float enemyFriend(Standing s, Faction f) {
        if (!on()) return 0;
        // A flat 10% once any hostile faction honours the player. It does not grow with more such
        // factions.
        for (var e : Faction.values()) if (e != f && f.hostile(e) && s.rep(e) >= Rep.HONORED.from) return 0.1F;
        return 0;
    }

    // ---- stock & demand ---------------------------------------------------

    /** Key of the market book in a folk's persistent data. */
    private static final String TAG = "opus_market";

    private static net.minecraft.class_2487 book(dev.jonas.remains.opus.living.Folk f) {
        var d = Persist.of(f);
        var b = d.method_68568(TAG);
        // Days count whole 24000-tick spans of the world time: 50,000 gives day 2.
        long day = f.method_73183().method_8532() / 24_000L;
        // A book with no Day yet counts as today, so the first read neither resets nor decays.
        long was = b.method_10545("Day") ? b.method_68080("Day", 0L) : day;
        if (was != day) {
            // A new day: today's purchases start over and past sales fade
            b.method_10566("Bought", new net.minecraft.class_2487());
            var sold = b.method_68568("Sold");
            // Past sales halve each day and are dropped below a quarter.
            float k = (float) Math.pow(0.5, Math.max(1, day - was));
            // Iterates over a copy of the keys because entries are removed inside the loop.
            for (var id : List.copyOf(sold.method_10541())) {
                float v = sold.method_66563(id, 0) * k;
                if (v < 0.25F) sold.method_10551(id);
                else sold.method_10548(id, v);
            }
            b.method_10566("Sold", sold);
        }
        // The book is stored back every time, so the day stamp and any decay persist.
        b.method_10544("Day", day);
        d.method_10566(TAG, b);
        return b;
    }

    /** How many of this the player has bought from them today. */
    public static int bought(dev.jonas.remains.opus.living.Folk f, String id) {
        // Zero whenever dynamic prices or stock are off, so scarcity never builds up then.
        return !on() || !OpusConfig.STOCK.get() ? 0 : book(f).method_68568("Bought").method_68083(id, 0);
    }

    /** How much of this the player has sold them lately, fading day by day. */
    public static float sold(dev.jonas.remains.opus.living.Folk f, String id) {
        return on() ? book(f).method_68568("Sold").method_66563(id, 0F) : 0;
    }

    /** Counts one sale to the player for today. */
    public static void recordSale(dev.jonas.remains.opus.living.Folk f, String id) {
        if (!on()) return;
        var b = book(f);
        var t = b.method_68568("Bought");
        t.method_10569(id, t.method_68083(id, 0) + 1); b.method_10566("Bought", t);
    }

    /** Counts one purchase from the player. */
    public static void recordPurchase(dev.jonas.remains.opus.living.Folk f, String id) {
        if (!on()) return;
        var b = book(f);
        var t = b.method_68568("Sold");
        t.method_10548(id, t.method_66563(id, 0F) + 1); b.method_10566("Sold", t);
    }

    /** Opening stock: the given amount, else fewer of dearer things; 0 with stock off. */
    public static int stock(int given, int price) {
        if (!on() || !OpusConfig.STOCK.get()) return 0;
        if (given > 0) return given;
        // Price 50 gives 4, price 400 or more gives 1, and anything under 15 gives 16.
        return price >= 400 ? 1 : price >= 100 ? 2 : price >= 40 ? 4 : price >= 15 ? 8 : 16;
    }

    /** Price rise for what the player has already bought today. */
    public static float scarcity(int boughtToday) {
        // Five bought today raises the price by 20%, with no cap.
        return on() ? 0.04F * boughtToday : 0;
    }

    /** Price drop, at most half before the demand weight, for what the player sold lately. */
    public static float glut(float soldLately) {
        // Capped once 6.25 have been sold lately. Three sold gives 0.24 before the weight.
        return on() ? Math.min(0.5F, 0.08F * soldLately) * OpusConfig.DEMAND_WEIGHT.get().floatValue() : 0;
    }

    /** The reasons behind a price, as one line of text. */
    public static net.minecraft.class_5250 reasons(net.minecraft.class_3222 p, dev.jonas.remains.opus.living.Folk f,
                                                   float standing, float plight, float enemy) {
        var parts = new java.util.ArrayList<class_2561>();
        // A negative standing change is a discount, so it is labelled as friendship. War is shown
        // as its effect on arms, because goods are exempt.
        int s = Math.round(standing * 100);
        if (s != 0) parts.add(class_2561.method_43469(s < 0 ? "trade.opus.reason.friend"
            : "trade.opus.reason.foe", signed(s)));
        int w = Math.round(warSells(plight, Kind.ARMS) * 100);
        if (w != 0) parts.add(class_2561.method_43469("trade.opus.reason.war", signed(w)));
        int e = Math.round(enemy * 100);
        if (e != 0) parts.add(class_2561.method_43469("trade.opus.reason.enemies", signed(e)));
        var out = class_2561.method_43473();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) out.method_27693(" · ");
            out.method_10852(parts.get(i));
        }
        return out;
    }

    /**
     * Negative values already carry their minus sign. Zero never reaches here because callers skip
     * it.
     */
    private static String signed(int pct) { return (pct > 0 ? "+" : "") + pct + "%"; }
}

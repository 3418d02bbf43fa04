/*
 * Builds the offers a folk shows a player and runs the trade screen that shows them. offers
 * gathers goods from the role tables, or the faction tables when the role has none. It then adds
 * arms, engineer extras, the arms dealer's rack and data sheets, and prices each entry in coin
 * through Coins or in kind, moved by standing, oath, kin, war, enmity, scarcity and glut through
 * Prices. Each priced offer is tagged with a key string in the weak KEYS map, and Deal reads that
 * key when the offer is used so Prices can count sales and purchases. The static tables cheapest
 * and bestBuy are folded lazily from every table and sheet; bestBuy sets a floor so no sale
 * undercuts a buyback, and forget clears both so they rebuild.
 */
package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.arms.Arms;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.opus.compat.Compat;
import dev.jonas.remains.opus.gear.Bombs;
import dev.jonas.remains.opus.gear.HeistTalk;
import dev.jonas.remains.opus.gear.Wards;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Role;
import dev.jonas.remains.telemetry.Telemetry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1914;
import net.minecraft.class_1915;
import net.minecraft.class_1916;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3545;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9306;

/**
 * What different folk sell and buy.
 */
public final class Trades {
	/** The arms dealer's role name. */
	public static final String ARMS_DEALER = "arms_dealer";

	private Trades() {}

	/**
	 * A shop offer. {@code currency} null prices it in coin (through {@link Coins}); set, the
	 * buyer pays with that exact item instead.
	 */
	private record Sell(class_1799 what, int price, @Nullable class_1792 currency, int minStanding,
			int stock, String kind) {
		/**
		 * Delegates with a null currency, so this sale is priced in coin.
		 */
		Sell(class_1799 w, int p) { this(w, p, null); }
		/**
		 * Defaults: Integer.MIN_VALUE as minStanding means any standing passes the rep <
		 * minStanding test in offers, stock 0 goes to Prices.stock as the role's stock, and the
		 * kind is the empty string.
		 */
		Sell(class_1799 w, int p, @Nullable class_1792 c) { this(w, p, c, Integer.MIN_VALUE, 0, ""); }
	}

	/** What they buy, and what they pay for it. */
	private record Buy(class_1792 what, int count, int pays, @Nullable class_1792 currency, int minStanding,
			String kind) {
		Buy(class_1792 w, int c, int p) { this(w, c, p, null); }
		Buy(class_1792 w, int c, int p, @Nullable class_1792 cur) {
			// Same defaults as Sell: no standing gate and an empty kind; with cur null the buy
			// pays out in coin.
			this(w, c, p, cur, Integer.MIN_VALUE, "");
		}
	}

	/** The data-driven stock for a role and faction; a replacing sheet clears what came before. */
	private static void sheets(String role, Faction f, List<Sell> sells, List<Buy> buys) {
		// Sheets apply in the order TradeData.of returns them. Because offers calls this last, a
		// replacing sheet wipes earlier sheets and also the role or faction stock, arms, engineer
		// extras and dealer rack already in the lists.
		for (TradeData.Sheet sh : TradeData.of(role, f)) {
			if (sh.replace()) { sells.clear(); buys.clear(); }
			for (TradeData.Entry e : sh.sells())
				sells.add(new Sell(e.what().method_7972(), e.price(), e.currency(),
						e.minStanding(), e.stock(), e.kind()));
			// A buy entry's goods are split into the Buy record's item and count fields, so the
			// sheet's stack size becomes the count traded in one go.
			for (TradeData.Entry e : sh.buys())
				buys.add(new Buy(e.what().method_7909(), e.what().method_7947(),
						e.price(), e.currency(), e.minStanding(), e.kind()));
		}
	}
    
    /** Drops the folded price tables so they are built again on next use. */
    static void forget() { cheapest = null; bestBuy = null; }

    /** Whether they deal at all: traders, farmers and herders always; others only with standing and wares. */
    public static boolean trades(Folk f, class_3222 p) {
        // No role, a non-null stranded() or a unique folk rules trading out before the job is
        // looked at.
        if (f.role() == null || f.stranded() != null || f.unique()) return false;
        Role.Job job = f.job();
        if (job == Role.Job.TRADE || job == Role.Job.FARM
                || job == Role.Job.HERD) return true;
        // Other jobs need standing of at least 10 and a non-empty faction shop. UNDEAD and BANDIT
        // have empty wares, so their folk outside the three jobs never trade.
        return Social.of(p).rep(f.faction()) >= 10 && !wares(f.faction()).isEmpty();
    }

    /** Each faction's shop — what they sell and at what price. */
    private static List<Sell> wares(Faction f) {
        // This switch has no default, so every Faction constant needs a case. The lists are
        // immutable List.of results, which is why offers copies them before adding.
        return switch (f) {
            case BARROW -> List.of(new Sell(new class_1799(class_1802.field_8229, 3), 5), new Sell(new class_1799(class_1802.field_8107, 12), 9),
                    new Sell(new class_1799(class_1802.field_8620, 1), 16), new Sell(new class_1799(class_1802.field_8255, 1), 55), new Sell(new class_1799(class_1802.field_8873, 1), 90));
            case FREE -> List.of(new Sell(new class_1799(class_1802.field_8810, 12), 5), new Sell(new class_1799(class_1802.field_8895, 1), 20), new Sell(new class_1799(class_1802.field_8251, 1), 30), new Sell(new class_1799(class_1802.field_8719, 1), 15));
            case TUSK -> List.of(new Sell(new class_1799(class_1802.field_8745, 3), 9), new Sell(new class_1799(class_1802.field_8176, 3), 8),
                    new Sell(new class_1799(class_1802.field_8606, 8), 4), new Sell(new class_1799(class_1802.field_8475, 1), 55), new Sell(new class_1799(class_1802.field_8175, 1), 80));
            case ELVES -> {
            	List<Sell> w = new ArrayList<>(List.of(new Sell(new class_1799(class_1802.field_8107, 16), 8),
                        new Sell(new class_1799(class_1802.field_8102, 1), 30), new Sell(new class_1799(class_1802.field_16998, 8), 4),
                        new Sell(new class_1799(class_1802.field_20417, 2), 8), new Sell(new class_1799(class_1802.field_8759, 4), 12)));
            	// Rows are {id, count, price}. Rows whose item Compat.ARS can't supply are dropped
            	// inside mod, so without it ELVES sell only the five fixed goods.
            	w.addAll(mod(Compat.ARS, new Object[][] { {"magebloom", 2, 12}, {"sourceberry_bush", 4, 10} }));
                yield w;
            }
            case HERDERS -> List.of(new Sell(new class_1799(class_1802.field_19044, 4), 6), new Sell(new class_1799(class_1802.field_8745, 2), 8));
            case VILLAGE -> List.of(new Sell(new class_1799(class_1802.field_8229, 3), 5), new Sell(new class_1799(class_1802.field_8279, 3), 4));
            case GUILD -> List.of(new Sell(new class_1799(class_1802.field_8407, 8), 4), new Sell(new class_1799(class_1802.field_8529, 1), 10), new Sell(new class_1799(class_1802.field_8620, 1), 14));
            case DWARVES -> List.of(new Sell(new class_1799(class_1802.field_8620, 2), 22), new Sell(new class_1799(class_1802.field_16539, 2), 20), new Sell(new class_1799(class_1802.field_8129, 16), 50),
                    new Sell(new class_1799(class_1802.field_8403, 1), 60), new Sell(new class_1799(class_1802.field_8695, 1), 16));
            // The Ashen and the Voidborn take payment in kind rather than coin.
            case ASHEN -> List.of(new Sell(new class_1799(class_1802.field_8135, 2), 1, class_1802.field_8695), new Sell(new class_1799(class_1802.field_8183, 2), 1, class_1802.field_8695),
                    new Sell(new class_1799(class_1802.field_8155, 12), 1, class_1802.field_8695), new Sell(new class_1799(class_1802.field_8814, 3), 1, class_1802.field_8695),
                    new Sell(new class_1799(class_1802.field_8281, 2), 1, class_1802.field_8695));
            // The third argument prices these as a count of class_1802.field_8695 rather than
            // coin; offers turns them into barter offers with no mark-up, e.g. the last one costs
            // 12 of that item.
            case VOIDBORN -> List.of(new Sell(new class_1799(class_1802.field_8634, 2), 3, class_1802.field_8695), new Sell(new class_1799(class_1802.field_8233, 8), 1, class_1802.field_8695),
                    new Sell(new class_1799(class_1802.field_8056, 4), 2, class_1802.field_8695), new Sell(new class_1799(class_1802.field_8815, 1), 12, class_1802.field_8695));
            // The dead and the bandits sell nothing.
            case UNDEAD -> List.of();
            case BANDIT -> List.of();
        };
    }

    /** Blades and bows a folk sells to those it trusts. */
    private static List<Sell> arms(Folk f, int rep) {
        // Unique folk never sell arms, and standing below Rep.FRIEND.from gets nothing from this
        // rack.
        if (f.unique() || rep < Rep.FRIEND.from) return List.of();
        boolean honoured = rep >= Rep.HONORED.from;
        // Race is tested before faction, so a dwarf gets the dwarf rack whatever faction it
        // serves.
        List<Sell> all = f.race() == Race.DWARF
                ? List.of(new Sell(arm(Arms.RUNEAXE), 140), new Sell(arm(Arms.CROSSBOW), 120), new Sell(arm(Arms.WARHAMMER), 160))
                : switch (f.faction()) {
            case BARROW -> List.of(new Sell(arm(Arms.LONGSWORD), 90), new Sell(arm(Arms.HALBERD), 110), new Sell(arm(Arms.MACE), 120));
            case TUSK -> List.of(new Sell(arm(Arms.SHORTBOW), 50), new Sell(arm(Arms.BONECRUSHER), 75), new Sell(arm(Arms.CLEAVER), 85));
            case ELVES -> List.of(new Sell(arm(Arms.LONGBOW), 70), new Sell(arm(Arms.LEAFBLADE), 80), new Sell(arm(Arms.GLAIVE), 100));
            case ASHEN -> List.of(new Sell(arm(Arms.EMBERBLADE), 8, class_1802.field_8695),
                        new Sell(arm(Arms.MAGMA_CLEAVER), 10, class_1802.field_8695),
                        new Sell(arm(Arms.SLAGMAUL), 14, class_1802.field_8695));
            case VOIDBORN -> List.of(new Sell(arm(Arms.SHARDBLADE), 10, class_1802.field_8695),
                        new Sell(arm(Arms.VOIDBOW), 12, class_1802.field_8695),
                        new Sell(arm(Arms.REAPER), 14, class_1802.field_8695));
            // Other factions have no rack. The isEmpty test on the next line keeps subList(0, 1)
            // away from an empty list, where it would throw.
            default -> List.<Sell>of();
        };
        // Friends get the first piece; the honoured get the whole rack.
        List<Sell> out = honoured || all.isEmpty() ? all : all.subList(0, 1);
        // The honoured, outside the dwarves, can also buy their faction's ward set.
        List<DeferredItem<Wards.Piece>> ward = honoured && f.race() != Race.DWARF ? switch (f.faction()) {
        	// Only BARROW, TUSK and ELVES have a ward set; a dwarf or a non-honoured folk always
        	// gets the empty list.
        	case BARROW -> Wards.SALAMANDER_SET; case TUSK -> Wards.CINDERHIDE_SET; case ELVES -> Wards.EMBERLEAF_SET;
        	default -> List.<DeferredItem<Wards.Piece>>of(); } : List.<DeferredItem<Wards.Piece>>of();
        // With no ward set the list goes back as built, possibly immutable.
        if (ward.isEmpty()) return out;
        // Copied because List.of and its subList views reject add.
        out = new ArrayList<>(out);
        // Ward prices go by position in the set: piece 0 costs 1500, piece 1 costs 2400, piece 2
        // costs 2000 and piece 3 costs 1200.
        int[] price = { 1500, 2400, 2000, 1200 };
        for (int i = 0; i < ward.size(); i++) out.add(new Sell(arm(ward.get(i)), price[i]));
        return out;
    }

    /**
     * The arms dealer's stock: bombs, plus one weapon from each of five of the six peoples' racks,
     * picked with the dealer's own seed.
     */
    private static List<Sell> dealer(Folk f) {
        // Shuffled with the dealer's seed, so each dealer keeps the same pick.
        List<List<Sell>> peoples = new ArrayList<>(List.of(
                List.of(new Sell(arm(Arms.LONGSWORD), 130), new Sell(arm(Arms.HALBERD), 160), new Sell(arm(Arms.MACE), 170)),
                List.of(new Sell(arm(Arms.LONGBOW), 100), new Sell(arm(Arms.LEAFBLADE), 115), new Sell(arm(Arms.GLAIVE), 140)),
                List.of(new Sell(arm(Arms.SHORTBOW), 75), new Sell(arm(Arms.BONECRUSHER), 105), new Sell(arm(Arms.CLEAVER), 120)),
                List.of(new Sell(arm(Arms.RUNEAXE), 200), new Sell(arm(Arms.CROSSBOW), 170), new Sell(arm(Arms.WARHAMMER), 220)),
                List.of(new Sell(arm(Arms.EMBERBLADE), 260), new Sell(arm(Arms.MAGMA_CLEAVER), 300), new Sell(arm(Arms.SLAGMAUL), 380)),
                List.of(new Sell(arm(Arms.SHARDBLADE), 300), new Sell(arm(Arms.VOIDBOW), 340), new Sell(arm(Arms.REAPER), 400))));
        // The seed is the low 64 bits of the folk's method_5667 id. One Random drives both the
        // shuffle and the picks in a fixed order, so the same dealer always shows the same rack.
        Random rnd = new Random(f.method_5667().getLeastSignificantBits());
        Collections.shuffle(peoples, rnd);
        // The two bombs always come first, ahead of the weapons.
        List<Sell> out = new ArrayList<>(List.of(new Sell(of(Bombs.SMOKE_BOMB.get(), 2), 30),
                new Sell(of(Bombs.BLAST_BOMB.get(), 1), 35)));
        // Only the first five shuffled racks are used, so one people is always left out. Each of
        // the five gives one weapon at nextInt(3), which is index 0, 1 or 2.
        for (List<Sell> arms : peoples.subList(0, 5)) out.add(arms.get(rnd.nextInt(arms.size())));
        return out;
    }

    /**
     * Resolves the deferred item on every call; the racks that use it are rebuilt on each call
     * too, so nothing is cached.
     */
    private static class_1799 arm(DeferredItem<? extends class_1792> d) { return new class_1799(d.get()); }

    /** What each faction buys, and what it pays. */
    private static List<Buy> wants(Faction f) {
        // Unlike wares this switch has a default, so a faction with no case buys nothing.
        return switch (f) {
            case BARROW -> List.of(new Buy(class_1802.field_8620, 2, 12), new Buy(class_1802.field_8745, 4, 7), new Buy(class_1802.field_8713, 8, 4));
            case FREE -> List.of(new Buy(class_1802.field_8511, 16, 2), new Buy(class_1802.field_8620, 1, 7));
            case TUSK -> List.of(new Buy(class_1802.field_8695, 1, 14), new Buy(class_1802.field_8620, 2, 12), new Buy(class_1802.field_8389, 6, 5));
            case DWARVES -> {
            	List<Buy> w = new ArrayList<>(List.of(new Buy(class_1802.field_33400, 4, 10), new Buy(class_1802.field_8713, 8, 4),
                        new Buy(class_1802.field_8861, 12, 4), new Buy(class_1802.field_8583, 8, 5)));
            	// Rows are {id, count, pays}. Items a compat mod can't supply are dropped, so the
            	// dwarves' wants grow only with the mods that are present.
            	w.addAll(modBuys(Compat.MEKANISM, new Object[][] { {"raw_osmium", 4, 10}, {"raw_tin", 4, 8}, {"raw_lead", 4, 8}, {"raw_uranium", 2, 14} }));
            	w.addAll(modBuys(Compat.AE2, new Object[][] { {"certus_quartz_crystal", 4, 10}, {"fluix_crystal", 2, 12} }));
            	w.addAll(modBuys(Compat.CREATE, new Object[][] { {"raw_zinc", 4, 9} }));
            	yield w;
            }
            case ELVES -> List.of(new Buy(class_1802.field_8606, 8, 3), new Buy(class_1802.field_27063, 2, 6), new Buy(class_1802.field_8276, 6, 4));
            case VILLAGE, HERDERS, GUILD -> List.of();
            // A bartered buy: with a currency set, offers ignores pays and count and builds a
            // fixed trade of eight class_1802.field_8695 for one class_1802.field_22021.
            case ASHEN -> List.of(new Buy(class_1802.field_8695, 1, 0, class_1802.field_22021));
            case VOIDBORN -> List.of();
            default -> List.of();
        };
    }

    private static class_1799 of(class_1792 item, int count) { return new class_1799(item, count); }

    private static class_1799 potion(class_6880<class_1842> p) {
        return class_1844.method_57400(class_1802.field_8574, p);
    }

    /** This role's own goods plus the mod goods that fit it. */
    private static List<Sell> sells(String role) {
        // Copied so mod goods can be appended to what may be an immutable List.of.
        List<Sell> l = new ArrayList<>(baseSells(role));
        l.addAll(modSells(role));
        return l;
    }

    /** Each role's own goods. */
    private static List<Sell> baseSells(String role) {
        // Any role not named here sells nothing. If its buys are empty too, offers falls back to
        // the faction's wares and wants.
        return switch (role) {
            // Master Voss carries three rarer goods beyond the merchant's stock.
            case "merchant", "master_voss" -> {
                List<Sell> l = new ArrayList<>(List.of(new Sell(of(class_1802.field_8229, 4), 6), new Sell(of(class_1802.field_8176, 2), 8),
                        new Sell(of(class_1802.field_8107, 16), 10), new Sell(of(class_1802.field_8810, 8), 4), new Sell(of(class_1802.field_8620, 1), 14),
                        new Sell(of(class_1802.field_8255, 1), 50), new Sell(of(class_1802.field_8371, 1), 70),
                        new Sell(of(class_1802.field_8577, 1), 30), new Sell(of(class_1802.field_8550, 1), 40), new Sell(of(class_1802.field_8719, 1), 18),
                        new Sell(of(class_1802.field_8175, 1), 90), new Sell(of(class_1802.field_8895, 1), 25)));
                // Only master_voss adds these three, after the twelve shared merchant goods.
                if (role.equals("master_voss")) {
                    l.add(new Sell(of(class_1802.field_8448, 1), 120));
                    l.add(new Sell(of(class_1802.field_8463, 1), 150));
                    l.add(new Sell(of(class_1802.field_8477, 1), 180));
                }
                yield l;
            }
            // The alchemist sells potions.
            case "guild_alchemist" -> List.of(
                    new Sell(potion(class_1847.field_8963), 40), new Sell(potion(class_1847.field_9005), 45),
                    new Sell(potion(class_1847.field_8987), 55), new Sell(potion(class_1847.field_8986), 70),
                    new Sell(potion(class_1847.field_8978), 80), new Sell(potion(class_1847.field_8968), 40));
            case "farmer" -> List.of(new Sell(of(class_1802.field_8229, 3), 5), new Sell(of(class_1802.field_8512, 4), 5),
                    new Sell(of(class_1802.field_8741, 1), 4), new Sell(of(class_1802.field_8279, 3), 4), new Sell(of(class_1802.field_8544, 2), 6),
                    new Sell(of(class_1802.field_17534, 1), 18));
            case "orc_herder" -> List.of(new Sell(of(class_1802.field_19044, 4), 6), new Sell(of(class_1802.field_8347, 2), 6),
                    new Sell(of(class_1802.field_8745, 2), 8), new Sell(of(class_1802.field_8103, 1), 12));
            // Engineers sell Create parts, when Create is installed.
            case "dwarf_engineer", "guild_engineer" -> engineer(new Object[][] {
                    { "andesite_alloy", 4, 12 }, { "shaft", 8, 8 }, { "cogwheel", 4, 10 },
                    { "large_cogwheel", 2, 10 }, { "hand_crank", 1, 8 }, { "water_wheel", 1, 24 },
                    { "belt_connector", 2, 14 }, { "andesite_casing", 4, 16 },
                    { "zinc_ingot", 2, 18 }, { "brass_ingot", 1, 16 },
                    { "wrench", 1, 30 }, { "goggles", 1, 35 }, { "super_glue", 1, 20 },
                    { "builders_tea", 2, 10 } });
            // Engineers outside a Create install return an empty list from engineer, so this role
            // may sell nothing until engineerFine adds extras.
            default -> List.of();
        };
    }

    /** Create goods by id, count and price; those Create lacks are skipped. */
    private static java.util.List<Sell> engineer(Object[][] wares) {
        java.util.List<Sell> l = new java.util.ArrayList<>();
        for (Object[] w : wares) {
            // Rows are {id, count, price}. A null stack skips the row; a cell of the wrong type
            // would throw ClassCastException at these casts.
            class_1799 st = Compat.CREATE.stack((String) w[0], (Integer) w[1]);
            if (st != null) l.add(new Sell(st, (int) w[2]));
        }
        return l;
    }

    /** Goods an installed mod adds to a role's stock - silent when the mod is absent. */
    private static java.util.List<Sell> mod(Compat mod, Object[][] wares) {
    	java.util.List<Sell> l = new java.util.ArrayList<>();
    	for (Object[] w : wares) {
    		// Same row shape and skip rule as engineer, but for any compat mod passed in.
    		class_1799 st = mod.stack((String) w[0], (Integer) w[1]);
    		if (st != null) l.add(new Sell(st, (int) w[2]));
    	}
    	return l;
    }

    /** Items an installed mod lets a role buy. Silent when the mod is absent. */
    private static java.util.List<Buy> modBuys(Compat mod, Object[][] wants) {
    	java.util.List<Buy> l = new java.util.ArrayList<>();
    	for (Object[] w : wants) {
    		// Rows are {id, count, pays}. The buy keeps only the item, so a missing item simply
    		// yields no offer.
    		class_1792 i = mod.item((String) w[0]);
    		if (i != null) l.add(new Buy(i, (int) w[1], (int) w[2]));
    	}
    	return l;
    }

    /** Installed-mod goods for this role. */
    private static java.util.List<Sell> modSells(String role) {
    	java.util.List<Sell> l = new java.util.ArrayList<>();
        // Arrow cases with no default: any role not named gets an empty list.
        switch (role) {
        case "merchant", "master_voss" -> {
            l.addAll(mod(Compat.WAYSTONES, new Object[][] { {"return_scroll", 1, 30}, {"warp_scroll", 1, 45}, {"warp_stone", 1, 160} }));
            l.addAll(mod(Compat.BACKPACKS, new Object[][] { {"backpack", 1, 90}, {"iron_backpack", 1, 220} }));
            l.addAll(mod(Compat.SUPPLEMENTARIES, new Object[][] { {"rope", 16, 8}, {"sack", 1, 12}, {"globe", 1, 140}, {"quiver", 1, 60} }));
            l.addAll(mod(Compat.FARMERS_DELIGHT, new Object[][] { {"iron_knife", 1, 30}, {"cooking_pot", 1, 60} }));
        }
        case "farmer" -> l.addAll(mod(Compat.FARMERS_DELIGHT, new Object[][] { {"tomato", 4, 4}, {"cabbage", 2, 4}, {"onion", 4, 4}, {"rice", 6, 4}, {"vegetable_soup", 1, 8}, {"beef_stew", 1, 10}, {"chicken_soup", 1, 10}, {"apple_pie", 1, 14}, {"tomato_seeds", 4, 3}, {"cabbage_seeds", 4, 3} }));
        case "orc_herder" -> l.addAll(mod(Compat.FARMERS_DELIGHT, new Object[][] { {"ham", 1, 12}, {"smoked_ham", 1, 18}, {"bacon", 4, 6} }));
        case "guild_alchemist" -> {
            l.addAll(mod(Compat.ARS, new Object[][] { {"source_gem", 2, 18}, {"magebloom", 2, 14}, {"novice_spell_book", 1, 180} }));
            l.addAll(mod(Compat.IRONS, new Object[][] { {"common_ink", 2, 20}, {"uncommon_ink", 1, 45}, {"blank_rune", 2, 14}, {"arcane_essence", 4, 16} }));
        }
        }
        return l;
    }

    /** Installed-mod buys a role keeps. */
    private static java.util.List<Buy> modBuysOf(String role) {
    	java.util.List<Buy> l = new java.util.ArrayList<>();
        switch (role) {
        // Farmers buy these in bulk, e.g. 12 tomatoes pay 4, while they sell 4 tomatoes for 4.
        case "farmer" -> l.addAll(modBuys(Compat.FARMERS_DELIGHT, new Object[][] { {"tomato", 12, 4}, {"cabbage", 8, 4}, {"onion", 12, 4}, {"rice", 16, 4} }));
        case "guild_alchemist" -> {
            l.addAll(modBuys(Compat.ARS, new Object[][] { {"wilden_horn", 1, 8}, {"wilden_spike", 1, 8}, {"wilden_wing", 1, 8} }));
            l.addAll(modBuys(Compat.IRONS, new Object[][] { {"mithril_scrap", 1, 40} }));
        }
        }
        return l;
    }

    /** Engineers stock finer Create parts for friends, and more still for the honoured. */
    private static java.util.List<Sell> engineerFine(String role, int rep) {
        // Only the two engineer roles qualify, and the check comes before any compat lookup.
        if (!role.equals("dwarf_engineer") && !role.equals("guild_engineer")) return java.util.List.of();
        if (rep < Rep.FRIEND.from) return java.util.List.of();
        java.util.List<Sell> l = new java.util.ArrayList<>(engineer(new Object[][] {
                { "electron_tube", 2, 40 }, { "precision_mechanism", 1, 90 },
                { "brass_casing", 4, 50 }, { "empty_blaze_burner", 1, 60 } }));
        // Getting here already took friend standing, so honoured engineers list the four friend
        // goods followed by these three, when present.
        if (rep >= Rep.HONORED.from)
            l.addAll(engineer(new Object[][] { { "copper_backtank", 1, 110 },
                    { "extendo_grip", 1, 120 }, { "schematic_and_quill", 1, 80 } }));
        return l;
    }

    /** What engineers buy: two vanilla goods, plus Create materials when Create is installed. */
    private static java.util.List<Buy> engineerWants() {
        // The two vanilla buys are always there, so engineerWants is never empty even without the
        // compat mod.
        java.util.List<Buy> l = new java.util.ArrayList<>(java.util.List.of(
                new Buy(class_1802.field_20407, 32, 5), new Buy(class_1802.field_27022, 8, 6)));
        Object[][] wants = { { "raw_zinc", 4, 10 }, { "rose_quartz", 2, 8 },
                { "iron_sheet", 4, 32 }, { "copper_sheet", 8, 9 },
                { "andesite_alloy", 16, 12 }, { "precision_mechanism", 1, 45 } };
        for (Object[] w : wants) {
            // Unknown ids are skipped the same way modBuys skips them.
            class_1792 i = Compat.CREATE.item((String) w[0]);
            if (i != null) l.add(new Buy(i, (int) w[1], (int) w[2]));
        }
        return l;
    }

    /** A role's own buys plus the mod goods it takes. */
    private static List<Buy> buys(String role) {
        // Copied so mod buys can be appended to an immutable base list.
        List<Buy> l = new ArrayList<>(baseBuys(role));
        l.addAll(modBuysOf(role));
        return l;
    }

    /**
     * merchant and master_voss share one list, and so do the two engineers. That is why bestBuy
     * can fold just one role of each pair without changing any maximum.
     */
    private static List<Buy> baseBuys(String role) {
        return switch (role) {
            case "merchant", "master_voss" -> List.of(new Buy(class_1802.field_8861, 20, 6), new Buy(class_1802.field_8620, 1, 7),
                    new Buy(class_1802.field_8695, 1, 12), new Buy(class_1802.field_8477, 1, 90), new Buy(class_1802.field_8687, 1, 15),
                    new Buy(class_1802.field_8745, 4, 8), new Buy(class_1802.field_8606, 16, 4), new Buy(class_1802.field_8276, 8, 4),
                    new Buy(class_1802.field_8054, 4, 6), new Buy(class_1802.field_8511, 16, 2));
            case "guild_alchemist" -> List.of(new Buy(class_1802.field_8601, 4, 6), new Buy(class_1802.field_8725, 8, 5),
                    new Buy(class_1802.field_8680, 2, 5), new Buy(class_1802.field_8790, 4, 8), new Buy(class_1802.field_8183, 1, 7),
                    new Buy(Beasts.CROWN_NECTAR.get(), 1, 40),
                    new Buy(Beasts.DEEP_INK.get(), 1, 30));
            case "farmer" -> List.of(new Buy(class_1802.field_8861, 16, 5), new Buy(class_1802.field_8179, 12, 5),
                    new Buy(class_1802.field_8567, 12, 5), new Buy(class_1802.field_8186, 12, 5), new Buy(class_1802.field_8803, 12, 4));
            case "orc_herder" -> List.of(new Buy(class_1802.field_8861, 20, 6));
            case "noble" -> List.of(new Buy(class_1802.field_8689, 1, 12), new Buy(class_1802.field_8635, 1, 15),
                    new Buy(class_1802.field_8614, 1, 20), new Buy(class_1802.field_8786, 2, 14), new Buy(class_1802.field_8680, 3, 9),
                    new Buy(class_1802.field_8323, 1, 18), new Buy(class_1802.field_8511, 32, 6),
                    new Buy(class_1802.field_8450, 1, 10), new Buy(class_1802.field_8153, 8, 6),
                    new Buy(class_1802.field_8777, 2, 12));
            case "dwarf_engineer", "guild_engineer" -> engineerWants();
            default -> List.of();
        };
    }

    /**
     * The share taken off the price: faction standing, a guild oath, and kin.
     */
    private static float discount(Folk f, class_3222 p) {
        Standing s = Social.of(p);
        int r = s.rep(f.faction());
        // Prices.standing is negated, so a negative standing value turns into a discount and a
        // positive one into a mark-up; the total can drop below zero.
        float d = -Prices.standing(r);
        // The oath bonus holds whatever faction the folk belongs to. A GUILD-sworn player with
        // guild standing 85 gets 0.30 off even at a TUSK stall, and with standing 79 gets 0.20.
        if (s.oath == Faction.GUILD) d += s.rep(Faction.GUILD) >= 80 ? 0.30f : 0.20f;
        // Kin adds on top; no cap is applied here, and only offers caps this share for map prices.
        d += Kins.discount(p, f.faction());
        return d;
    }

    /** Every trade's floor and top, folded once. */
    private static Map<class_1792, Float> cheapest, bestBuy;

    /**
     * Cap on the payout bonus in offers. The same value is built into cheapest's deepest discount
     * and into the sale floor, so neither can be undercut by the largest bonus.
     */
    private static final float MAX_BONUS = 0.10f;

    /** The cheapest any folk sells an item for, per single item, after the deepest discount a
     *  player could reach. Zero when nobody sells it for coin. */
    public static float cheapest(class_1792 item) {
        // Built on first call and kept until forget clears it; later changes to sheets don't show
        // until then.
        if (cheapest == null) {
            Map<class_1792, Float> m = new HashMap<>();
            List<Sell> all = new ArrayList<>();
            // All seven selling roles, every faction and every sheet are folded, whether or not
            // any folk actually stocks them.
            for (String r : List.of("merchant", "master_voss", "guild_alchemist",
                    "farmer", "orc_herder", "guild_engineer", "dwarf_engineer"))
                all.addAll(sells(r));
            for (Faction f : Faction.values()) all.addAll(wares(f));
            // Sheet entries are added with no stock, kind or minStanding, so gated goods still
            // count towards the minimum.
            for (TradeData.Sheet sh : TradeData.all())
                for (TradeData.Entry e : sh.sells())
                    all.add(new Sell(e.what(), e.price(), e.currency()));
            // The deepest possible discount: top standing, the guild oath and the largest bonus.
            float off = -Prices.standing(100) + 0.30f + MAX_BONUS;
            for (Sell s : all) {
                // Barter sales are left out, and so are zero counts, which would divide by zero
                // below.
                if (s.currency() != null || s.what().method_7947() <= 0) continue;
                // Keeps the lowest per-item figure. With off 0.55, a sale of 4 for 50 folds to 50
                // × 0.45 / 4 = 5.625 each.
                m.merge(s.what().method_7909(), s.price() * (1 - off) / s.what().method_7947(), Math::min);
            }
            cheapest = m;
        }
        // An item nobody sells for coin reads as 0.
        return cheapest.getOrDefault(item, 0f);
    }

    /** The most any folk pays for an item, per single item, at the base rate. Zero when nobody
     *  buys it for coin. */
    private static float bestBuy(class_1792 item) {
        if (bestBuy == null) {
            Map<class_1792, Float> m = new HashMap<>();
            List<Buy> all = new ArrayList<>();
            for (String r : List.of("merchant", "guild_alchemist", "farmer", "orc_herder", "guild_engineer"))
                all.addAll(buys(r));
            for (Faction f : Faction.values()) all.addAll(wants(f));
            for (TradeData.Sheet sh : TradeData.all())
                for (TradeData.Entry e : sh.buys())
                    all.add(new Buy(e.what().method_7909(), e.what().method_7947(), e.price(), e.currency()));
            // Keeps the highest per-item pay. field_8620 is bought 2 for 12 by BARROW and TUSK (6
            // each) and 1 for 7 by the merchant and FREE (7 each), so 7 is stored.
            for (Buy b : all) if (b.currency() == null) m.merge(b.what(), (float) b.pays() / b.count(), Math::max);
            // An ingot is worth at least what its Create sheet fetches.
            for (String[] c : new String[][] { {"iron_ingot", "iron_sheet"},
                    {"copper_ingot", "copper_sheet"}, {"gold_ingot", "golden_sheet"} }) {
                // The ingot is looked up by id in class_7923.field_41178.
                class_1792 bar = class_7923.field_41178
                        .method_63535(class_2960.method_60656(c[0]));
                class_1792 made = Compat.CREATE.item(c[1]);
                // This only runs when the compat item exists and already has a rate. Because
                // engineerWants buys iron_sheet at 4 for 32, which is 8 per sheet, iron_ingot's
                // rate becomes at least 8.
                if (made != null && m.containsKey(made)) m.merge(bar, m.get(made), Math::max);
            }
            bestBuy = m;
        }
        // Items no folk buys for coin read as 0, which turns the sale floor in offers off.
        return bestBuy.getOrDefault(item, 0f);
    }

    /**
     * Builds a fresh offer list for this folk and player on every call, registering each priced
     * offer's key in KEYS. Open the screen with this same list so Deal can find those keys.
     */
    public static class_1916 offers(Folk f, class_3222 p) {
        class_1916 out = new class_1916();
        class_2960 role = f.role();
        // A folk with no role gets an empty list.
        if (role == null) return out;
        float d = discount(f, p);
        Standing st = Social.of(p);
        int rep = st.rep(f.faction());
        // The role's own stock, or else the faction's wares; then arms, engineer extras, the
        // dealer's rack, and any data sheets for the role and faction.
        List<Sell> sells = sells(role.method_12832());
        List<Buy> buys = buys(role.method_12832());
        // The faction tables are used only when the role has neither sells nor buys, so a role
        // with just sells never gets faction buys.
        if (sells.isEmpty() && buys.isEmpty()) { sells = wares(f.faction()); buys = wants(f.faction()); }
        // Copied because both sources can be immutable and the steps below append to them.
        sells = new ArrayList<>(sells);
        buys = new ArrayList<>(buys);
        // Order matters: arms, engineer extras and the dealer's rack are added before the sheets,
        // so a replacing sheet removes them as well.
        sells.addAll(arms(f, rep));
        sells.addAll(engineerFine(role.method_12832(), rep));
        if (role.method_12832().equals(ARMS_DEALER)) sells.addAll(dealer(f));
        sheets(role.method_12832(), f.faction(), sells, buys);
        // Prices move with war, with enmity towards the player's friends, and with standing.
        float plight = p.method_51469() instanceof class_3218 sl ? Prices.plight(sl, f.faction()) : 0f;
        float enemy = Prices.enemyFriend(st, f.faction());
        // Since d is -standing + oath + kin, d + Prices.standing(rep) is just the oath and kin
        // share. It only adds to the payout bonus when positive, and the total is capped at
        // MAX_BONUS below.
        float paysBonus = Prices.standingPays(rep) + Math.max(0f, d + Prices.standing(rep));
        for (Sell s : sells) {
            // Entries without their own minStanding carry Integer.MIN_VALUE and are never skipped.
            if (rep < s.minStanding()) continue; // still shy of trusting them for this
            // The key joins the registry id and the count, e.g. "s:ns:item*3". The same goods in a
            // different count are tracked apart.
            String key = "s:" + class_7923.field_41178.method_10221(s.what().method_7909()) + "*" + s.what().method_7947();
            // In-kind prices are scaled by 100 before going to Prices.stock, while coin prices go
            // as they are.
            int stock = Prices.stock(s.stock(), s.currency() != null ? s.price() * 100 : s.price());
            int sold = Prices.bought(f, key);
            // The offer opens with min(sold, stock) uses already spent. Unlimited stock starts at
            // 0 uses with a ceiling of 9999.
            int uses = stock > 0 ? Math.min(sold, stock) : 0;
            int max = stock > 0 ? stock : 9999;
            if (s.currency() != null) {
                // Paid in kind: no coin and no mark-ups.
                var o = new class_1914(new class_9306(s.currency(), s.price()),
                        Optional.empty(), s.what().method_7972(), uses, max, 0, 0);
                // Barter sales still get a key, so they are recorded as sales by Deal.
                KEYS.put(o, key);
                out.add(o);
                continue;
            }
            // War, enmity and scarcity mark the price up, by kind of goods.
            Prices.Kind kind = Prices.kind(s.kind(), s.what());
            // Scarcity rises with the count this folk has already sold of this key.
            float more = Prices.warSells(plight, kind) + enemy + Prices.scarcity(sold);
            // Example: price 50, d 0.20 and more 0.05 give 50 × 0.85 = 42.5, which rounds to 43.
            // The result is never below 1.
            int price = Math.max(1, Math.round(s.price() * (1 - d + more)));
            // Never sell below what the best buyer would pay back for it, with room for the
            // largest bonus and war pay, plus one so rounding can't undercut it.
            float floor = bestBuy(s.what().method_7909());
            // Example: a floor of 7 for one item, with Prices.maxWarPays at 0, gives ceil(7 × 1.10
            // + 0.5) + 1 = ceil(8.2) + 1 = 10, so a price of 8 is raised to 10.
            if (floor > 0)
                price = Math.max(price, (int) Math.ceil(floor * s.what().method_7947()
                        * (1 + MAX_BONUS + Prices.maxWarPays()) + 0.5f) + 1);
            // Coins.price turns one coin total into a first cost and an optional second cost for
            // the offer.
            class_3545<class_9306, Optional<class_9306>> c = Coins.price(price);
            var o = new class_1914(c.method_15442(), c.method_15441(), s.what().method_7972(), uses, max, 0, 0);
            KEYS.put(o, key);
            out.add(o);
        }
        for (Buy b : buys) {
            // Buys are gated the same way as sells.
            if (rep < b.minStanding()) continue;
            String key = "b:" + class_7923.field_41178.method_10221(b.what()) + "*" + b.count();
            // Barter buys get no KEYS entry, so using them records nothing in Prices.
            if (b.currency() != null) {
                // Bartered buys: a fixed rate paid in kind that never runs out.
                out.add(new class_1914(new class_9306(b.what(), 8),
                        Optional.empty(), new class_1799(b.currency()), 9999, 0, 0));
                continue;
            }
            // Payouts rise with standing and war, and fall with a glut of recent sales.
            Prices.Kind kind = Prices.kind(b.kind(), new class_1799(b.what()));
            // Example: pays 12, paysBonus 0.3 capped to 0.10, war pay 0 and a glut of 0.20 give
            // mult 0.90, and 12 × 0.9 = 10.8, which rounds to 11.
            float mult = 1 + Math.min(paysBonus, MAX_BONUS) + Prices.warPays(plight, kind)
                    - Prices.glut(Prices.sold(f, key));
            // mult is floored at 0.25, so a deep glut still pays at least a quarter, and never
            // less than 1.
            int pays = Math.max(1, Math.round(b.pays() * Math.max(0.25f, mult)));
            var offer = new class_1914(new class_9306(b.what(), b.count()),
                    Optional.empty(), Coins.payout(pays), 9999, 0, 0);
            // The key starts with "b:", which Deal treats as a purchase.
            KEYS.put(offer, key);
            out.add(offer);
        }
        // Merchants also sell maps to places.
        if (role.method_12832().equals("merchant") || role.method_12832().equals("master_voss"))
            for (PlaceMap.Place place : PlaceMap.PLACES) {
                // The discount used here is capped at 0.30 but not floored. Price 100 with d 0.45
                // costs 70, while d -0.10 costs 110.
                var c = Coins.price(Math.max(1, Math.round(place.price() * (1 - Math.min(d, 0.30f)))));
                out.add(new class_1914(c.method_15442(), c.method_15441(), PlaceMap.of(place), 9999, 0, 0));
            }
        // Merchants change coins too.
        if (role.method_12832().equals("merchant") || role.method_12832().equals("master_voss")) exchange(out);
        // HeistTalk can't reach the private KEYS, so anything it adds goes unrecorded when used.
        HeistTalk.extra(f, p, out);
        return out;
    }

    /** Coin exchange: ten silver for a gold and back, ten copper for a silver and back. Left out
     *  when Numismatic is present. */
    private static void exchange(class_1916 out) {
        // With Numismatic present, no exchange offers are added.
        if (Numismatic.present()) return;
        class_1792 g = SocialItems.GOLD.get(), s = SocialItems.SILVER.get(), c = SocialItems.COPPER.get();
        int n = 10;
        // Each pair is symmetric at 10 to 1, so changing coins up and back neither gains nor
        // loses.
        out.add(new class_1914(new class_9306(s, n), Optional.empty(), new class_1799(g), 9999, 0, 0));
        out.add(new class_1914(new class_9306(g, 1), Optional.empty(), new class_1799(s, n), 9999, 0, 0));
        out.add(new class_1914(new class_9306(c, 10), Optional.empty(), new class_1799(s), 9999, 0, 0));
        out.add(new class_1914(new class_9306(s, 1), Optional.empty(), new class_1799(c, 10), 9999, 0, 0));
    }

    /** The trade key of each offer, weakly held so old offers drop away. */
    private static final Map<class_1914, String> KEYS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Opens the trade screen with this folk. */
    public static void open(Folk f, class_3222 p, class_1916 offers) {
        // The player is set on the Deal before the screen opens, so method_8257 and method_65125
        // see them from the start.
        Deal deal = new Deal(f, offers);
        deal.method_8259(p);
        f.keepTalking(p);
        // The title is worked out once at opening; offers were priced before this call.
        deal.method_17449(p, title(f, p), 0);
    }

    /** The folk's name, followed by the reasons its prices differ, if any. */
    private static class_2561 title(Folk f, class_3222 p) {
        Standing st = Social.of(p);
        float plight = p.method_51469() instanceof class_3218 sl ? Prices.plight(sl, f.faction()) : 0f;
        // The discount goes in negated, matching Prices.reasons' sign.
        class_5250 why = Prices.reasons(p, f, -discount(f, p), plight, Prices.enemyFriend(st, f.faction()));
        // With no reasons the folk's own name is used unchanged.
        if (why.method_10855().isEmpty()) return f.method_5476();
        // Otherwise the reasons follow the name after two spaces, styled with
        // class_124.field_1063.
        return f.method_5476().method_27661()
                .method_10852(class_2561.method_43470("  "))
                .method_10852(why.method_27692(class_124.field_1063));
    }

    /**
     * The merchant behind the trade screen: a fixed set of offers tied to one folk.
     */
    private static final class Deal implements class_1915 {
        private final Folk folk;
        /**
         * Not final: method_8261 may replace the list while the screen is open.
         */
        private class_1916 offers;
        @Nullable private class_1657 player;

        /**
         * Compares by identity, so only the player set through method_8259 matches.
         */
        public boolean method_65125(class_1657 other) { return player == other; }

        Deal(Folk folk, class_1916 offers) {
            this.folk = folk;
            this.offers = offers;
        }

        @Override public void method_8259(@Nullable class_1657 p) { player = p; }
        @Override public @Nullable class_1657 method_8257() { return player; }
        @Override public class_1916 method_8264() { return offers; }
        @Override public void method_8261(class_1916 o) { offers = o; }

        /**
         * Runs for every used offer, including barter and map trades.
         */
        @Override public void method_8262(class_1914 o) {
            o.method_8244();
            // Offers not built by offers, and the unkeyed ones there, give a null key here and are
            // recorded nowhere.
            String key = Trades.KEYS.get(o);
            // "s:" keys are goods the folk sold, so they go to recordSale; "b:" keys go to
            // recordPurchase.
            if (key != null && key.startsWith("s:")) Prices.recordSale(folk, key);
            else if (key != null) Prices.recordPurchase(folk, key);
            // Telemetry is keyed by the folk's race, so every trade counts whether or not it has a
            // key.
            Telemetry.count("opus.trade." + folk.race().method_15434());
            Telemetry.first("opus.trade");
            // Plays the same sound that method_18010 returns, at 0.4 and 1.2.
            folk.method_5783(class_3417.field_14815, 0.4f, 1.2f);
        }

        /**
         * Stock changes, experience and leveling are not used by this trade screen.
         */
        @Override public void method_8258(class_1799 changed) { }
        @Override public int method_19269() { return 0; }
        @Override public void method_19271(int xp) { }
        @Override public boolean method_19270() { return false; }
        @Override public class_3414 method_18010() {
            return class_3417.field_14815;
        }

        /**
         * Delegates to method_8608 on the folk's method_73183 value.
         */
        @Override public boolean method_38069() { return folk.method_73183().method_8608(); }
    }
}

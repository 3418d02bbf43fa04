/*
 * Runs the ice colossus's dialogue: hello picks a greeting from the player's errand stage, and
 * answer dispatches each chosen menu id to a submenu, a trade, a haggle, errand progress or the
 * fight. Haggle state is kept per player UUID as a [discount, attempts] pair. The discount lowers
 * the prices goods shows and trade charges. Errand progress lives in the compound from
 * Hoard.errands, under "stage" (0 to 4) and "strays". The errand needs this order of choices: WORK
 * shows the offer at stage 0, ACCEPT sets stage 1, WORK then offers TURN_IN once the stage's
 * condition holds, and turnIn hands out rewards and advances the stage.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.V11;
import dev.jonas.skarrn.beasts.ColossusSounds;
import dev.jonas.skarrn.beasts.IceColossus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

/** The ice colossus's dialogue: errands, trades, haggling and the fight. */
final class ColossusTalk {
    // ── menu ids ────────────────────────────────────────────────────────
    static final int WHO = 0;
    /**
     * Each id is the value answer receives for the chosen option, so the ids must stay distinct.
     */
    static final int TRADE = 1;
    static final int WORK = 2;
    static final int FIGHT = 3;
    static final int BYE = 4;
    static final int T_HOARD = 10;
    static final int T_MAP = 11;
    static final int BACK = 13;
    static final int T_BLESS = 14;
    static final int HAGGLE = 15;
    static final int ACCEPT = 20;
    static final int TURN_IN = 21;
    static final int FIGHT_YES = 22;
    /** base prices, lowered by a successful haggle. */
    private static final int P_HOARD = 24, P_MAP = 8, P_BLESS = 12;
    /**
     * The colossus that speaks, plays the sounds, and supplies the level and random source.
     */
    private final IceColossus who;
    /** per player: [discount %, haggle attempts]. */
    private final Map<UUID, int[]> haggle = new HashMap<>();

    ColossusTalk(IceColossus who) {
        this.who = who;
    }

    /**
     * A player's first use creates a zeroed pair, so each player starts at full price with no
     * attempts; the entry stays until an angry haggle removes it.
     */
    private int[] haggleOf(class_3222 p) {
        return haggle.computeIfAbsent(p.method_5667(), u -> new int[2]);
    }

    /**
     * Applies the discount, rounds, and never goes below 1. At a 35% discount, P_HOARD 24 gives
     * round(15.6) = 16 and P_MAP 8 gives round(5.2) = 5.
     */
    private int price(class_3222 p, int base) {
        return Math.max(1, Math.round(base * (100 - haggleOf(p)[0]) / 100f));
    }

    /**
     * Stage 4 or more gets the friendly greeting, stages 1 to 3 the returning one, and stage 0 the
     * first greeting.
     */
    void hello(class_3222 p) {
        // the greeting depends on how far the player has come with the errands.
        int stage = Hoard.stage(p);
        class_2561 hi = BeastTalk.t(stage >= 4 ? "colossus.hello_friend"
                : stage > 0 ? "colossus.hello_again"
                : "ice_colossus.hello");
        menu(p, hi);
    }

    /**
     * The last argument is false here; it is true only where the talk ends with no options
     * (FIGHT_YES, BYE, an angry haggle).
     */
    private void menu(class_3222 p, class_2561 hi) {
        BeastTalk.say(p, who, hi, title(),
                List.of(BeastTalk.main(WORK, "colossus.ask_work"), BeastTalk.opt(TRADE, "colossus.ask_trade"),
                        BeastTalk.opt(WHO, "colossus.ask_who"), BeastTalk.opt(FIGHT, "colossus.ask_fight"),
                        BeastTalk.opt(BYE, "bye")),
                false);
    }

    /**
     * Prices are recomputed for this player each time, so a successful haggle shows the new prices
     * at once.
     */
    private void goods(class_3222 p, class_2561 hi) {
        BeastTalk.say(p, who, hi, title(),
                List.of(BeastTalk.opt(T_HOARD, "colossus.t_hoard", price(p, P_HOARD)),
                        BeastTalk.opt(T_MAP, "colossus.t_map", price(p, P_MAP)),
                        BeastTalk.opt(T_BLESS, "colossus.t_bless", price(p, P_BLESS)),
                        BeastTalk.opt(HAGGLE, "ice_colossus.ask_haggle"),
                        BeastTalk.opt(BACK, "back")),
                false);
    }

    private static class_2561 title() {
        return BeastTalk.t("ice_colossus.title");
    }

    /**
     * The stage is read once before the switch; ACCEPT and turnIn act on this snapshot.
     */
    void answer(class_3222 p, int id) {
        class_3218 lvl = (class_3218) who.method_73183();
        class_2487 errand = Hoard.errands(p);
        int stage = errand.method_68083("stage", 0);
        switch (id) {
            case WHO -> menu(p, BeastTalk.t("ice_colossus.who"));
            case TRADE -> goods(p, BeastTalk.t("colossus.trade"));
            case HAGGLE -> haggle(p, lvl);
            // The hoard piece is rolled before trade runs, so a failed payment still uses up a
            // random roll.
            case T_HOARD -> trade(p, price(p, P_HOARD), Hoard.hoardPiece(lvl, who.method_59922()),
                    "colossus.traded_hoard");
            case T_MAP -> {
                class_1799 map = Hoard.mapToTheFire(lvl);
                // With no volcano the player is sent back to the main menu and is not charged.
                if (map == null) {
                    menu(p, BeastTalk.t("colossus.map_none"));
                } else {
                    trade(p, price(p, P_MAP), map, "colossus.traded_map");
                }
            }
            case T_BLESS -> {
                int price = price(p, P_BLESS);
                // If payment fails, the goods menu comes back showing the price, and no effect or
                // sound follows.
                if (!Hoard.payGold(p, price)) {
                    goods(p, BeastTalk.t("colossus.poor", price));
                    return;
                }
                // The effect is applied with a duration of 9600.
                p.method_6092(
                        new class_1293(V11.effect(class_1294.field_5918), 9600));
                BeastFx.burst(lvl, BeastFx.FROST, 0xDFF6FF, 1.1f,
                        p.method_73189().method_1031(0, 1, 0), 40, 0.6, 0.05, 0.1);
                who.method_5783((class_3414) ColossusSounds.SNORT.get(), 2.0f, 1.2f);
                menu(p, BeastTalk.t("colossus.traded_bless"));
            }
            case WORK -> {
                // Each stage has its own completion check; any stage above 3 has no work left.
                if (stage == 0) {
                    BeastTalk.say(p, who, BeastTalk.t("colossus.hoard_offer", Hoard.HOARD_GOLD), title(),
                            List.of(BeastTalk.main(ACCEPT, "colossus.accept"), BeastTalk.opt(BACK, "back")), false);
                } else if (stage == 1) {
                    // Stage 1 counts as ready when the inventory's currency value reaches
                    // HOARD_GOLD (32). turnIn still checks this again through payGold.
                    errand(p, Hoard.gold(p) >= Hoard.HOARD_GOLD, "colossus.hoard_wait", Hoard.HOARD_GOLD);
                } else if (stage == 2) {
                    // The "strays" counter is raised by Hoard.strayKilled while the player is at
                    // stage 2.
                    errand(p, errand.method_68083("strays", 0) >= Hoard.STRAYS,
                            "colossus.strays_wait", errand.method_68083("strays", 0), Hoard.STRAYS);
                } else if (stage == 3) {
                    // Stage 3 depends on the Beasts.Ledger record for "ember_heart" in this level,
                    // not on anything this player has done.
                    errand(p, Beasts.Ledger.dead(lvl, "ember_heart"), "colossus.ember_wait");
                } else {
                    menu(p, BeastTalk.t("colossus.no_work"));
                }
            }
            case ACCEPT -> {
                // Only stage 0 moves forward, so choosing ACCEPT again never resets later
                // progress.
                if (stage == 0) errand.method_10569("stage", 1);
                menu(p, BeastTalk.t("colossus.accepted"));
            }
            case TURN_IN -> turnIn(p, lvl, errand, stage);
            case FIGHT -> BeastTalk.say(p, who, BeastTalk.t("colossus.fight_sure"), title(),
                    List.of(BeastTalk.opt(FIGHT_YES, "colossus.fight_yes"),
                            BeastTalk.opt(BACK, "colossus.fight_no")),
                    false);
            case FIGHT_YES -> {
                BeastTalk.say(p, who, BeastTalk.t("colossus.fight_on"), title(), List.of(), true);
                // The closing line is sent first, then the colossus is angered.
                who.anger(lvl);
            }
            case BACK -> menu(p, BeastTalk.t("colossus.back"));
            case BYE -> BeastTalk.say(p, who, BeastTalk.t("colossus.bye"), title(), List.of(), true);
            // An unknown id falls back to the main menu.
            default -> menu(p, BeastTalk.t("colossus.hello_again"));
        }
    }

    /** haggle: early attempts may win a discount; pushing too far angers the colossus. */
    private void haggle(class_3222 p, class_3218 lvl) {
        // Attempt 1 succeeds with chance 0.8 and adds 20; attempt 2 succeeds with 0.45 and adds
        // 15; from attempt 3 on, the chance is 0.
        int[] h = haggleOf(p);
        h[1]++;
        float chance = h[1] == 1 ? 0.8f : h[1] == 2 ? 0.45f : 0f;
        if (who.method_59922().method_43057() < chance) {
            // The discount is capped at 35: two successes give 20 + 15 = 35, and a failure
            // followed by a success gives 15.
            h[0] = Math.min(35, h[0] + (h[1] == 1 ? 20 : 15));
            who.method_5783((class_3414) ColossusSounds.SNORT.get(), 2.0f, 0.9f);
            goods(p, BeastTalk.t(h[1] == 1 ? "ice_colossus.haggle_yes" : "ice_colossus.haggle_yes2"));
        } else if (h[1] < 3 && h[1] - h[0] / 15 < 2) {
            who.method_5783((class_3414) ColossusSounds.SNORT.get(), 3.0f, 0.7f);
            goods(p, BeastTalk.t("ice_colossus.haggle_warn"));
        } else {
            BeastTalk.say(p, who, BeastTalk.t("ice_colossus.haggle_angry"), title(), List.of(), true);
            // Dropping the entry resets both discount and attempts, so the player haggles again
            // from full price.
            haggle.remove(p.method_5667());
            who.anger(lvl);
        }
    }

    /**
     * When done, offers TURN_IN. Otherwise the main menu shows the wait text, filled in with args.
     */
    private void errand(class_3222 p, boolean done, String wait, Object... args) {
        if (done) {
            BeastTalk.say(p, who, BeastTalk.t("colossus.ready"), title(),
                    List.of(BeastTalk.main(TURN_IN, "colossus.turn_in"), BeastTalk.opt(BACK, "back")),
                    false);
        } else {
            menu(p, BeastTalk.t(wait, args));
        }
    }

    /**
     * Each stage's condition is checked again here. A failed check returns early, which also skips
     * the closing sound.
     */
    private void turnIn(class_3222 p, class_3218 lvl, class_2487 errand, int stage) {
        switch (stage) {
            case 1 -> {
                if (!Hoard.payGold(p, Hoard.HOARD_GOLD)) {
                    menu(p, BeastTalk.t("colossus.hoard_wait", Hoard.HOARD_GOLD));
                    return;
                }
                // The counter is reset to 0 when stage 2 begins, so only kills made from this
                // point count.
                BeastTalk.give(p, new class_1799(class_1802.field_8477, 3));
                errand.method_10569("stage", 2);
                errand.method_10569("strays", 0);
                menu(p, BeastTalk.t("colossus.hoard_done", Hoard.STRAYS));
            }
            case 2 -> {
                if (errand.method_68083("strays", 0) < Hoard.STRAYS) return;
                BeastTalk.give(p, Hoard.frostBook(lvl));
                BeastTalk.give(p, new class_1799(class_1802.field_8178, 16));
                errand.method_10569("stage", 3);
                menu(p, BeastTalk.t("colossus.strays_done"));
            }
            case 3 -> {
                if (!Beasts.Ledger.dead(lvl, "ember_heart")) return;
                BeastTalk.give(p, new class_1799(Beasts.COLOSSUS_HEART.get()));
                errand.method_10569("stage", 4);
                menu(p, BeastTalk.t("colossus.ember_done"));
            }
            default -> menu(p, BeastTalk.t("colossus.no_work"));
        }
        // Reached only after a reward was given, or in the default case.
        who.method_5783(class_3417.field_26980, 2.0f, 0.6f);
    }

    private void trade(class_3222 p, int price, class_1799 goodStack, String warm) {
        // Payment comes first; if it fails, the stack is not given.
        if (!Hoard.payGold(p, price)) {
            goods(p, BeastTalk.t("colossus.poor", price));
            return;
        }
        BeastTalk.give(p, goodStack);
        who.method_5783(class_3417.field_26980, 2.0f, 0.8f);
        menu(p, BeastTalk.t(warm, goodStack.method_7964()));
    }
}

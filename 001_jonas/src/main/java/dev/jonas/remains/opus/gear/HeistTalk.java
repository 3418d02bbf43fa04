/*
 * Runs the heist's side of the dialogue system for the wandering vaskar and the named heist folk,
 * and builds the trade lists for their stalls. For each conversation, greet or tip picks an
 * opening line and options fills the choice list, both read from the player's Heist.State, the
 * Persist flags and standing. Then choose acts on the id the player picked: it moves the state
 * along, calls Heist.save, and answers through say. Dialogue routing sends only ids that ours
 * accepts here. The ARMOUR_ASKED set and the persisted flags carry small facts between calls, and
 * their values decide which lines and choices appear later.
 */
package dev.jonas.remains.opus.gear;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Wanderer;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Coins;
import dev.jonas.remains.opus.social.Conversation;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.QuestGen;
import dev.jonas.remains.opus.social.Rep;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.opus.social.Trades;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1806;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_21;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3545;
import net.minecraft.class_3902;
import net.minecraft.class_5250;
import net.minecraft.class_9306;
import net.minecraft.class_9334;

/**
 * Every line of the heist's speech, and the choices themselves.
 */
public final class HeistTalk {
    // Dialogue option ids.
    static final int I_WHAT = 200;
    /**
     * The ids come in bands of tens per speaker: 200s for the informant, Elster, Dorn, the smith,
     * Nal and the underjoker, and 300s for the crossroads, the portal and the ward questions.
     * options and choose use the same numbers as literals, and all of them lie inside the 200–399
     * range that ours claims.
     */
    static final int I_DONE = 201;
    static final int E_SENT = 210;
    static final int E_ROBBED = 211;
    static final int E_WARES = 212;
    static final int E_PAY = 213;
    static final int E_NAL = 214;
    static final int D_SENT = 220;
    static final int D_FREE = 221;
    static final int S_FORGE = 230;
    static final int N_ORDER = 240;
    static final int N_BACK = 241;
    static final int J_JOKE = 250;
    static final int J_WHO = 251;
    static final int J_TRICK = 252;
    static final int J_WARES = 253;
    static final int P_TELL = 330;
    static final int P_KNOW = 331;
    static final int W_ARMOUR = 332;
    static final int W_AURUM = 333;
    static final int W_TUSK = 334;
    static final int W_ELVES = 335;
    static final int W_BARROW = 336;
    static final int W_RELICS = 337;
    static final int X_AURUM = 300;
    static final int X_PALACE = 301;
    static final int X_OWN = 302;
    static final int X_SHADOW = 310;
    static final int X_BLOOD = 311;
    static final int X_LATER = 312;
    static final int X_MARKET = 320;

    /** Set once the vaskar has said the wards must come from elsewhere. */
    static final String AURUM_OFFERED = "opus_vaskar_aurum_offered";

    private HeistTalk() {}

    /** Access to the market: the feather, or standing as royal or kingslayer. */
    static boolean access(class_1657 player, Heist.State state) {
        // The feather only has to be somewhere in the inventory, so any count above zero is
        // enough. Royal or kingslayer standing grants access even with no feather.
        return state.kingslayer || state.royal || player.method_31548().method_18861(Heist.FEATHER.get()) > 0;
    }

    /** Ingots the ember smith needs to forge a key copy. */
    static final int COLD_ICE = 8;

    /**
     * Every translation key gets the "heist.opus." prefix, so t("elster.owe", 4) looks up
     * heist.opus.elster.owe with 4 as its argument.
     */
    private static class_5250 t(String key, Object... args) { return class_2561.method_43469("heist.opus." + key, args); }

    /**
     * Option labels live under "opt.", so opt(213, "e_pay", 9) shows heist.opus.opt.e_pay with 9
     * filled in.
     */
    private static OpusNetwork.Option opt(int id, String key, Object... args) {
        return new OpusNetwork.Option(id, t("opt." + key, args));
    }

    // --- talk hand-ins ---

    /** The greeting, depending on who is spoken to and where the heist stands. */
    @Nullable
    public static class_5250 greet(class_3222 player, Folk folk) {
        // The state is read once here, and every later branch checks it in a fixed order, so the
        // first matching line wins.
        Heist.State state = Heist.of(player);
        boolean wolf = Wanderer.is(folk);
        if (wolf) {
            // A pending portal talk comes before anything else the vaskar might say.
            if (Heist.portalTalk(player, false)) return t("vaskar.portal_ask");
            // Said only once: with both dwarves and market shut, the wards must come from elsewhere.
            if (!Persist.of(player).method_68566(AURUM_OFFERED, false) && shutOut(player, state)
                    && NetherRules.wards(player) < 4 && state.offered(Heist.Cross.NETHER)) {
                // The flag is set before the line is returned, so this greeting fires at most once
                // per player. tip checks the same conditions but never sets the flag.
                Persist.of(player).method_10556(AURUM_OFFERED, true);
                return t("vaskar.wards_elsewhere");
            }
            // crossroads already returns NONE for a crossing the player declined and that is not
            // pending.
            Heist.Cross cross = crossroads(player, state);
            // Remember that the king's road has been told.
            if (cross == Heist.Cross.KING) {
                // KING_TOLD is stored inside the nested "PlayerPersisted" compound, not at the top
                // level. The compound is read, changed and written back whole, and kingTold reads
                // it from the same place.
                class_2487 kept = Persist.of(player).method_68568("PlayerPersisted");
                kept.method_10556(KING_TOLD, true);
                Persist.of(player).method_10566("PlayerPersisted", kept);
            }
            // The crossing's name picks the line, so a crossing named VAULT maps to vaskar.vault.
            // NONE gives null, which means no greeting.
            return cross == Heist.Cross.NONE ? null : t("vaskar." + cross.name().toLowerCase());
        }
        // Folk that Heist.who does not recognise get no heist greeting at all.
        String who = Heist.who(folk);
        if (who == null) return null;
        return switch (who) {
            case "elster" -> {
                // debt is divided by 100 for display, and a late payer is quoted double. For
                // example, a debt of 450 shows as 9 when late and as 4 when merely owed, because
                // integer division drops the rest. The same doubling is used for the pay option in
                // options.
                if (Nal.late(player.method_51469(), state)) yield t("elster.late", state.debt * 2 / 100);
                if (state.debt > 0) yield t("elster.owe", state.debt / 100);
                if (!access(player, state)) yield t("elster.stranger");
                // The kingslayer line shows only at the NAL step. At every other step the normal
                // step lines are used.
                if (state.kingslayer && state.step == Heist.Step.NAL) yield t("elster.kingslayer");
                yield switch (state.step) {
                    case FIND_ELSTER -> t("elster.hello");
                    case ROB_GUILD -> t("elster.waiting");
                    case BACK_TO_ELSTER -> t("elster.back");
                    default -> t("elster.idle");
                };
            }
            case "dorn" -> switch (state.step) {
                case FIND_DORN -> t("dorn.hello");
                case RESCUE -> t("dorn.waiting");
                case BACK_TO_DORN -> t("dorn.back");
                case GET_BOX, NIGHT -> t("dorn.night");
                default -> t("dorn.idle");
            };
            case "informant" -> switch (state.step) {
                case FIND_INFORMANT -> t("informant.hello");
                // The number shown is the thefts still to do, clamped at zero: 1 theft done shows
                // 2, and 5 done shows 0.
                case THEFTS -> t("informant.thefts", 3 - Math.min(3, state.thefts));
                case BACK_TO_INFORMANT -> t("informant.back");
                default -> t("informant.idle");
            };
            case "ember_smith" -> state.step == Heist.Step.EMBER_SMITH ? t("smith.hello") : t("smith.idle");
            // Nal checks debt first, then items waiting to be returned, then whether the player is
            // royal or a kingslayer.
            case "nal" -> state.debt > 0 ? t("nal.owe", state.debt / 100)
                    : Nal.hasBack(state) ? t("nal.back")
                    : (state.royal || state.kingslayer) ? t("nal.hello") : t("nal.stranger");
            // One of six greeting variants, numbered 0 to 5, is picked at random from the player's
            // random source each time.
            case "underjoker" -> t("underjoker.hello." + player.method_59922().method_43048(6));
            default -> null;
        };
    }

    /** The vaskar's unprompted hint, if there is one. */
    @Nullable
    public static class_5250 tip(class_3222 player) {
        // The tip follows the same order as the vaskar's greeting, but it only reads the flags and
        // never sets them.
        if (Heist.portalTalk(player, false)) return t("vaskar.tip.portal");
        // Hint that the wards must come from elsewhere while that has not been said yet.
        if (!Persist.of(player).method_68566(AURUM_OFFERED, false) && shutOut(player, Heist.of(player))
                && NetherRules.wards(player) < 4 && Heist.of(player).offered(Heist.Cross.NETHER)) {
            return t("vaskar.tip.wards_elsewhere");
        }
        // Once greet has shown the king's road and set KING_TOLD, the tip stays quiet about that
        // road from then on.
        Heist.Cross cross = crossroads(player, Heist.of(player));
        // The king's road is told only once.
        if (cross == Heist.Cross.KING && kingTold(player)) return null;
        return cross == Heist.Cross.NONE ? null : t("vaskar.tip." + cross.name().toLowerCase());
    }

    /** Flag in the player's persisted data. */
    static final String KING_TOLD = "opus_king_told";

    public static boolean kingTold(class_1657 player) {
        // This defaults to false when the compound or the key is missing, so a fresh player counts
        // as not told.
        return Persist.of(player).method_68568("PlayerPersisted").method_68566(KING_TOLD, false);
    }

    /**
     * The crossing on offer, or NONE when the player has already declined it and it is not pending.
     */
    static Heist.Cross crossroads(class_3222 player, Heist.State state) {
        // declined is a bitmask indexed by crossing ordinal. A crossing whose bit is set is hidden
        // unless it is the one pending, because a pending crossing always stays on offer.
        Heist.Cross cross = open(player, state);
        return cross != Heist.Cross.NONE && state.pending != cross
                && (state.declined & (1 << cross.ordinal())) != 0 ? Heist.Cross.NONE : cross;
    }

    static Heist.Cross open(class_3222 player, Heist.State state) {
        // A pending crossing overrides everything else, including the conditions below.
        if (state.pending != Heist.Cross.NONE) return state.pending;
        // The vault choice appears only while no road has been picked and the player is not a
        // kingslayer.
        if (state.offered(Heist.Cross.VAULT) && state.road == Heist.Road.NONE && !state.kingslayer)
            return Heist.Cross.VAULT;
        // With full wards the nether crossing is no longer offered.
        if (state.offered(Heist.Cross.NETHER) && state.ore == Heist.Ore.NONE
                && state.road == Heist.Road.NONE && NetherRules.wards(player) < 4)
            return Heist.Cross.NETHER;
        // KING is never chosen here, so it can reach crossroads only as state.pending.
        return Heist.Cross.NONE;
    }

    public static void options(class_3222 player, Folk folk, List<OpusNetwork.Option> out) {
        Heist.State state = Heist.of(player);
        // For the vaskar, the portal questions, ward questions and crossing choices are stacked.
        // The portal case returns early so that only its two options show.
        if (Wanderer.is(folk)) {
            // Passing false reads whether portal talk is pending. choose passes true after
            // answering.
            if (Heist.portalTalk(player, false)) {
                out.add(opt(330, "p_tell"));
                out.add(opt(331, "p_know"));
                return;
            }
            // Ward questions need the portal intro flag and fewer than four wards. Until the
            // player asks the armour question, only that question shows. After it, the five
            // follow-ups replace it.
            if (Persist.of(player).method_68566("opus_portal_intro", false) && NetherRules.wards(player) < 4) {
                if (!ARMOUR_ASKED.contains(player.method_5667())) {
                    out.add(opt(332, "w_armour"));
                } else {
                    out.add(opt(333, "w_aurum"));
                    out.add(opt(334, "w_tusk"));
                    out.add(opt(335, "w_elves"));
                    out.add(opt(336, "w_barrow"));
                    out.add(opt(337, "w_relics"));
                }
            }
            // Crossing choices are added after any ward questions, so both sets can be on screen
            // together.
            switch (crossroads(player, state)) {
                case NETHER -> {
                    out.add(opt(300, "x_aurum"));
                    out.add(opt(301, "x_palace"));
                    out.add(opt(302, "x_own")); // refusal, and lasting too
                }
                case VAULT -> {
                    out.add(opt(310, "x_shadow"));
                    out.add(opt(311, "x_blood"));
                    out.add(opt(312, "x_later")); // asked, not refused
                }
                case KING -> out.add(opt(320, "x_market"));
                default -> {}
            }
            return;
        }
        // Folk that Heist.who does not recognise get no options, which leaves the list as it was
        // passed in.
        String who = Heist.who(folk);
        if (who == null) return;
        switch (who) {
            case "informant" -> {
                if (state.step == Heist.Step.FIND_INFORMANT) out.add(opt(200, "i_what"));
                if (state.step == Heist.Step.BACK_TO_INFORMANT) out.add(opt(201, "i_done"));
            }
            case "dorn" -> {
                if (state.step == Heist.Step.FIND_DORN) out.add(opt(220, "d_sent"));
                if (state.step == Heist.Step.BACK_TO_DORN) out.add(opt(221, "d_free"));
            }
            case "elster" -> {
                // Late payers and strangers get nothing but the bill.
                boolean late = Nal.late(player.method_51469(), state);
                // The pay option shows the same doubled amount that the late greeting quotes.
                if (state.debt > 0) out.add(opt(213, "e_pay", (late ? state.debt * 2 : state.debt) / 100));
                // break leaves the switch, so a late payer or a player without access sees only
                // the pay option, if there is any debt at all.
                if (late || !access(player, state)) break;
                if (state.step == Heist.Step.FIND_ELSTER) out.add(opt(210, "e_sent"));
                if (state.step == Heist.Step.BACK_TO_ELSTER) out.add(opt(211, "e_robbed"));
                out.add(opt(212, "e_wares")); // always her stall
                // Asking about Nal is offered only before Nal's job has started, which means stage
                // 0.
                if ((state.royal || state.kingslayer) && Nal.stage(state) == 0) out.add(opt(214, "e_nal"));
            }
            case "nal" -> {
                // Items waiting to be returned take the place of everything else Nal might offer.
                if (Nal.hasBack(state)) { out.add(opt(241, "n_back")); break; }
                // An order needs royal or kingslayer standing, no debt, and no job already
                // running.
                if (!(state.royal || state.kingslayer) || state.debt != 0 || Nal.stage(state) != 0) break;
                out.add(opt(240, "n_order"));
            }
            case "underjoker" -> {
                out.add(opt(250, "j_joke"));
                out.add(opt(251, "j_who"));
                out.add(opt(252, "j_trick"));
                out.add(opt(253, "j_wares"));
            }
            case "ember_smith" -> {
                // Only an imprint in the inventory opens the forge option. The ingot count is
                // checked later, in choose.
                if (player.method_31548().method_18861(Heist.IMPRINT.get()) > 0) out.add(opt(230, "s_forge"));
            }
            default -> {}
        }
    }

    public static void choose(class_3222 player, Folk folk, int id) {
        class_3218 level = player.method_51469();
        Heist.State state = Heist.of(player);
        // Each case changes state and calls Heist.save before say, so the saved state already
        // matches the reply the player sees.
        switch (id) {
            case 200 -> { // informant: what for?
                state.step = Heist.Step.THEFTS;
                // The informant's current position is recorded in the state, and the same position
                // is set as the informant's home, keeping them near where the task was given.
                state.met = folk.method_24515();
                folk.setHome(folk.method_24515(), 6);
                Heist.save(player, state);
                say(player, folk, t("informant.task"), false);
            }
            case 201 -> { // informant: done
                state.step = Heist.Step.FIND_ELSTER;
                // This places or finds the market around the player. Its position is not used
                // here, only its creation.
                Heist.market(level, player.method_24515());
                Heist.save(player, state);
                // The feather that access looks for is handed out here, together with the step
                // that sends the player to Elster.
                give(player, new class_1799(Heist.FEATHER.get()));
                say(player, folk, t("informant.feather"), true);
            }
            case 210 -> { // Elster: what do I take?
                state.step = Heist.Step.ROB_GUILD;
                Heist.save(player, state);
                say(player, folk, t("elster.task"), false);
            }
            case 211 -> { // Elster: robbed
                // Raise bandit standing to at least 12.
                Standing s = Social.of(player);
                // Bandit rep is topped up to exactly 12 and never lowered. For example, at rep 5
                // the gap of 7 is added, and at 15 nothing changes.
                if (s.rep(Faction.BANDIT) < 12)
                    Social.rep(player, Faction.BANDIT, 12 - s.rep(Faction.BANDIT), false);
                state.step = Heist.Step.FIND_DORN;
                Heist.save(player, state);
                say(player, folk, t("elster.dorn"), false);
            }
            case 212 -> { // Elster: wares
                // The conversation is ended before the trade screen opens with Elster's stall from
                // market().
                Conversation.end(player);
                class_1916 stall = market(player);
                Trades.open(folk, player, stall);
            }
            case 213 -> { // Elster: settle
                // Nal.pay decides whether the debt is settled. The state is saved only on success,
                // since a failed payment leaves nothing to store.
                if (Nal.pay(player, state)) {
                    Heist.save(player, state);
                    say(player, folk, t("elster.paid"), false);
                } else {
                    say(player, folk, t("elster.poor"), false);
                }
            }
            case 214 -> // Elster: about Nal
                say(player, folk, t("elster.nal"), false);
            case 220 -> { // Dorn: sent
                // The quest is built and stored on the player's standing first, so its id can be
                // kept in state.rescue.
                Quest q = rescue(level, player, folk);
                state.rescue = q.id;
                state.step = Heist.Step.RESCUE;
                Heist.save(player, state);
                say(player, folk, t("dorn.task"), false);
            }
            case 221 -> { // Dorn: how — by night?
                // A player who already holds an imprint box skips the GET_BOX step and goes
                // straight to NIGHT.
                state.step = player.method_31548().method_18861(Heist.IMPRINT_BOX.get()) > 0
                        ? Heist.Step.NIGHT : Heist.Step.GET_BOX;
                Heist.save(player, state);
                say(player, folk, t("dorn.how"), false);
            }
            case 230 -> { // smith: forge
                // The smith needs COLD_ICE of this item. With fewer, the smith only complains, and
                // nothing is taken.
                if (player.method_31548().method_18861(class_1802.field_8178) < COLD_ICE) {
                    say(player, folk, t("smith.cold"), false);
                    return;
                }
                // The imprint is taken first because its VAULT component is copied onto the key.
                // Then the ingots are removed one at a time, eight calls of take.
                class_1799 imprint = take(player, Heist.IMPRINT.get());
                for (int i = 0; i < COLD_ICE; i++) take(player, class_1802.field_8178);
                class_1799 key = new class_1799(OpusBlocks.VAULT_KEY.get());
                // Marking the key with COPY sets this forged key apart from other VAULT_KEY
                // stacks.
                key.method_57379(Heist.COPY.get(), class_3902.field_17274);
                // The door position comes from the imprint. If the imprint has none, the key gets
                // no VAULT component.
                class_2338 door = imprint.method_58694(Heist.VAULT.get());
                if (door != null) key.method_57379(Heist.VAULT.get(), door);
                give(player, key);
                // The step moves forward only on the shadow road and only if OPEN_VAULT is still
                // ahead, so a later step is never set back.
                if (state.road == Heist.Road.SHADOW && state.step.ordinal() < Heist.Step.OPEN_VAULT.ordinal()) {
                    state.step = Heist.Step.OPEN_VAULT;
                    Heist.save(player, state);
                }
                level.method_8396(null, folk.method_24515(), class_3417.field_14559,
                        class_3419.field_15254, 1.0F, 0.7F);
                level.method_65096(class_2398.field_11239, folk.method_23317(), folk.method_23318() + 1.0, folk.method_23321(), 12, 0.3, 0.3, 0.3, 0.05);
                say(player, folk, t("smith.done"), true);
            }
            case 240 -> { // nal: order
                // When Nal.start refuses, the player gets a plain line that leaves the
                // conversation open. When it starts, the rules line includes a smell text chosen
                // by Nal.race.
                if (Nal.start(player, folk, state)) say(player, folk, t("nal.rules",
                        t("smells." + Nal.race(player))), true);
                else say(player, folk, t("nal.nothing"), false);
            }
            case 241 -> { // nal: give back
                // Every returned stack goes through give, so anything that does not fit in the
                // inventory is dropped at the player.
                for (class_1799 s : Nal.takeBack(player, state)) give(player, s);
                Heist.save(player, state);
                say(player, folk, t("nal.returned"), false);
            }
            case 250 -> // underjoker: joke
                say(player, folk, t("underjoker.joke." + player.method_59922().method_43048(12)), false);
            case 251 -> // underjoker: who are you
                say(player, folk, t("underjoker.who." + player.method_59922().method_43048(3)), false);
            case 252 -> { // underjoker: allow a trick
                // forcePastime is set on the folk itself, not in the player's heist state.
                folk.forcePastime = 7;
                say(player, folk, t("underjoker.trick." + player.method_59922().method_43048(3)), true);
            }
            case 253 -> { // underjoker: trade
                Conversation.end(player);
                class_1916 stall = clown();
                Trades.open(folk, player, stall);
            }
            // --- the crossroads ---
            case 300 -> { // carry
                // The ore quest starts only if it has not begun, so asking again never resets its
                // progress. Once ore is no longer NONE, open stops offering the nether crossing.
                if (state.ore == Heist.Ore.NONE) state.ore = Heist.Ore.FIND_BRANN;
                state.pending = Heist.Cross.NONE;
                Heist.save(player, state);
                say(player, folk, t("vaskar.aurum"), true);
                Heist.relightPortal(player, folk.method_73189());
            }
            case 301 -> { // the palace map
                state.pending = Heist.Cross.NONE;
                // Taking the palace map counts as declining the nether crossing, by setting its
                // bit in declined.
                state.declined |= 1 << Heist.Cross.NETHER.ordinal();
                Heist.save(player, state);
                give(player, new class_1799(Heist.PALACE_MAP.get()));
                say(player, folk, t("vaskar.palace"), true);
                Heist.relightPortal(player, folk.method_73189());
            }
            case 302, 312 -> { // "for my own / later"
                // "My own" sets the nether's declined bit for good. "Later" only tells Wanderer it
                // was asked, so the vault choice can come back.
                if (id == 302) state.declined |= 1 << Heist.Cross.NETHER.ordinal();
                else Wanderer.crossAsked(player);
                state.pending = Heist.Cross.NONE;
                Heist.save(player, state);
                // Both replies end the conversation and relight the portal. Only the line differs.
                say(player, folk, t(id == 302 ? "vaskar.own" : "vaskar.later"), true);
                Heist.relightPortal(player, folk.method_73189());
            }
            case 310 -> { // the shadow road
                // Road and step are set together, and the road makes open stop offering both the
                // vault and the nether crossing.
                state.road = Heist.Road.SHADOW;
                state.step = Heist.Step.FIND_INFORMANT;
                state.pending = Heist.Cross.NONE;
                Heist.save(player, state);
                give(player, new class_1799(Heist.WHITE_FLAG.get()));
                say(player, folk, t("vaskar.shadow"), true);
            }
            case 311 -> { // the blood road
                // The blood road skips the informant chain and goes straight to KILL_KING. Unlike
                // the shadow road, no flag is given.
                state.road = Heist.Road.BLOOD;
                state.step = Heist.Step.KILL_KING;
                state.pending = Heist.Cross.NONE;
                Heist.save(player, state);
                say(player, folk, t("vaskar.blood"), true);
            }
            case 320 -> { // the market
                state.pending = Heist.Cross.NONE;
                // The white flag is handed over even when no market position comes back. In that
                // case the short line below is used and no map is made.
                class_2338 m = Heist.market(level, player.method_24515());
                Heist.save(player, state);
                give(player, new class_1799(Heist.WHITE_FLAG.get()));
                if (m == null) { say(player, folk, t("vaskar.market"), true); return; }
                // Mark the market on a map and tell its rough direction and distance.
                class_1799 map = class_1806.method_8005(level, m.method_10263(), m.method_10260(), (byte) 2, true, true);
                class_1806.method_8002(level, map);
                class_22.method_110(map, m, "+", class_21.field_110);
                map.method_57379(class_9334.field_50239, t("market_map"));
                give(player, map);
                // The offsets run from the player to the market, using the block's x and z against
                // the player's current position.
                double dx = m.method_10263() - player.method_23317();
                double dz = m.method_10260() - player.method_23321();
                // One axis wins when it is more than twice the other. Otherwise the direction is
                // diagonal. For example, dx 300 and dz 100 gives "east", while dx 100 and dz -120
                // gives "northeast".
                String dir = Math.abs(dx) > Math.abs(dz) * 2 ? (dx > 0 ? "east" : "west")
                        : Math.abs(dz) > Math.abs(dx) * 2 ? (dz > 0 ? "south" : "north")
                        : (dz > 0 ? "south" : "north") + (dx > 0 ? "east" : "west");
                // The distance is rounded to the nearest fifty. For example, hypot(300, 100) is
                // about 316, which divides to 6.3, rounds to 6, and shows as 300.
                say(player, folk, t("vaskar.market_way",
                        class_2561.method_43471("heist.opus.dir." + dir),
                        (int) Math.round(Math.hypot(dx, dz) / 50.0) * 50), true); // nearest fifty
            }
            case 330 -> { // portal: what is it for?
                // Passing true marks the portal talk as done, so greet and tip stop asking about
                // it.
                Heist.portalTalk(player, true);
                // If the nether crossing is open, the reply stays open, ending in a prompt so the
                // crossing choices can follow. Otherwise the conversation ends and the portal is
                // relit.
                boolean choose = open(player, state) == Heist.Cross.NETHER;
                say(player, folk, portal(player, state, choose), !choose);
                if (!choose) Heist.relightPortal(player, folk.method_73189());
            }
            case 331 -> { // portal: I know it
                Heist.portalTalk(player, true);
                if (state.pending == Heist.Cross.NETHER) {
                    state.declined |= 1 << Heist.Cross.NETHER.ordinal();
                    state.pending = Heist.Cross.NONE;
                    Heist.save(player, state);
                }
                say(player, folk, t("vaskar.portal_know"), true);
                Heist.relightPortal(player, folk.method_73189());
            }
            case 332 -> { // wolf: what kind of stuff do you need?
                // After this, options shows the five ward follow-ups instead of the armour
                // question.
                ARMOUR_ASKED.add(player.method_5667());
                int wards = NetherRules.wards(player);
                // Full wards means four or more, and partial means one to three. With none, the
                // armour.none line follows the intro.
                say(player, folk, t("vaskar.armour.intro").method_27693(" ")
                        .method_10852(t(wards >= 4 ? "vaskar.portal.ward_full"
                                : wards > 0 ? "vaskar.portal.ward_part" : "vaskar.armour.none")), false);
            }
            case 333 -> { // wolf: stuff for the portal
                say(player, folk, t("vaskar.portal.ward_" + aurumWay(player, state)), false);
            }
            case 334, 335, 336 -> { // wolf: stuff from the tusk / the elves / the barrow
                // The three ids share one branch and are told apart only by which faction they
                // pick.
                Faction side = id == 334 ? Faction.TUSK : id == 335 ? Faction.ELVES : Faction.BARROW;
                // Honoured standing earns an extra line.
                class_5250 c = t("vaskar.armour." + side.method_15434());
                // Any tier from HONORED upward adds the extra sentence, compared by tier ordinal.
                if (Social.of(player).tier(side).ordinal() >= Rep.HONORED.ordinal())
                    c.method_27693(" ").method_10852(t("vaskar.armour.honoured"));
                say(player, folk, c, false);
            }
            case 337 -> // wolf: the relics
                say(player, folk, t("vaskar.armour.relics"), false);
            default -> {}
        }
    }

    // --- portal talk ---

    /** Shut out by both the dwarves and the market. */
    public static boolean shutOut(class_3222 player, Heist.State state) {
        Standing s = Social.of(player);
        // A side counts as shut at rep -30 or below, or through its other cause: Brann refusing
        // for the dwarves, a late Nal payment for the market. Both sides must be shut for the
        // result to be true.
        boolean dwarves = s.rep(Faction.DWARVES) <= -30 || Heist.brannRefuses(player);
        boolean market = s.rep(Faction.BANDIT) <= -30 || Nal.late(player.method_51469(), state);
        return dwarves && market;
    }

    /** What keeps the gate shut around you — and the way to open it, when there is one. */
    static class_5250 portal(class_3222 player, Heist.State state, boolean choose) {
        Standing s = Social.of(player);
        // The token counts if any stack in the inventory matches it.
        boolean token = player.method_31548().method_7379(new class_1799(Heist.EMBER_TOKEN.get()));
        boolean marketHates = s.rep(Faction.BANDIT) <= -30 || Nal.late(player.method_51469(), state);
        int wards = NetherRules.wards(player);
        // This picks a ward outcome by falling through the checks in order: full, part, both sides
        // shut, Brann refusing, dwarf hatred, and otherwise Brann.
        String ward = wards >= 4 ? "full"
                : wards > 0 ? "part"
                : shutOut(player, state) ? "vaskar"
                : Heist.brannRefuses(player) ? "brann_no"
                : s.rep(Faction.DWARVES) <= -30 ? "dwarves_hate" : "brann";
        // The reply is joined from five translated parts with spaces between them. The token part
        // says "have", "hated" or "buy", the ward part says "full" or "ask", and the last part
        // either offers the choice or closes.
        return t("vaskar.portal.ashen").method_27693(" ")
                .method_10852(t("vaskar.portal.token_" + (token ? "have" : marketHates ? "hated" : "buy"))).method_27693(" ")
                .method_10852(t("vaskar.portal.nether")).method_27693(" ")
                .method_10852(t(wards >= 4 ? "vaskar.portal.ward_full" : "vaskar.portal.ward_ask")).method_27693(" ")
                .method_10852(t(choose ? "vaskar.portal.choose" : "vaskar.portal.end"));
    }

    /** Players who have asked the vaskar about armour. */
    static final Set<UUID> ARMOUR_ASKED = ConcurrentHashMap.newKeySet();

    // --- plumbing ---

    /** Whether a dialogue option id belongs to the heist. */
    public static boolean ours(int id) {
        // The range covers 200 to 399, so every id in options falls inside it, along with some
        // unused ids.
        return id >= 200 && id < 400;
    }

    /** Which way to ward stuff the vaskar names. */
    static String aurumWay(class_3222 player, Heist.State state) {
        // This uses the same order as the ward fallthrough in portal, minus the full and part
        // cases. The result picks the vaskar.portal.ward_ line for option 333.
        Standing s = Social.of(player);
        return shutOut(player, state) ? "vaskar" : Heist.brannRefuses(player) ? "brann_no"
                : s.rep(Faction.DWARVES) <= -30 ? "dwarves_hate" : "brann";
    }

    private static void say(class_3222 player, Folk folk, class_2561 line, boolean end) {
        // end is passed straight to Conversation.reply. The cases above pass true where the
        // exchange finishes and false where more choices should follow.
        Conversation.reply(player, folk, line, end);
    }

    static void give(class_3222 player, class_1799 stack) {
        // A stack that does not fit in the inventory is dropped at the player rather than lost.
        if (!player.method_31548().method_7394(stack)) player.method_7328(stack, false);
    }

    private static class_1799 take(class_3222 player, class_1792 item) {
        var inv = player.method_31548();
        // The first matching stack loses one item, and a one-item copy of it is returned.
        for (class_1799 s : inv.method_67533()) {
            if (s.method_31574(item)) {
                class_1799 one = s.method_46651(1);
                s.method_7934(1);
                return one;
            }
        }
        // If nothing matches, the shared empty stack is returned. The forge case then finds no
        // VAULT component and gives a key without one.
        return class_1799.field_8037;
    }

    /** Dorn's rescue quest. */
    private static Quest rescue(class_3218 level, class_3222 player, Folk dorn) {
        // The quest is filled in field by field, with Dorn as giver and home, and Brimm as the
        // named target.
        Quest q = new Quest();
        q.type = Quest.Type.RESCUE;
        q.faction = Faction.DWARVES.method_15434();
        q.giverName = Heist.name("dorn");
        q.giver = dorn.method_5667();
        q.home = dorn.method_24515();
        // QuestGen.place looks for a "hostages" spot around Dorn, given the level's random source
        // and 64.
        QuestGen.Found camp = QuestGen.place(level, dorn.method_24515(), "hostages", level.field_9229, 64);
        // Without a camp, the market position is used as the target.
        q.target = camp != null ? camp.pos() : Heist.market(level, player.method_24515()); // no camp found: the market
        q.place = "bandit_hideout";
        q.targetName = class_2561.method_43471("heist.opus.name.brimm").getString();
        q.race = Race.DWARF.ordinal();
        q.variant = 1;
        q.reward = 40;
        q.rep = 6;
        // The seed and creation time come from the level when the quest is made.
        q.seed = level.field_9229.method_43055();
        q.made = level.method_75260();
        Standing s = Social.of(player);
        s.quests.add(q);
        // The changed standing is set back on the player, so the added quest is stored with it.
        Attach.set(player, Social.STANDING, s);
        return q;
    }

    // --- market / trade-screen extras ---

    /** Elster's stall. */
    static class_1916 market(class_3222 player) {
        // Sell prices and payouts are given in copper and turned into coins. For example, 800
        // copper for the imprint box goes through Coins.price.
        class_1916 out = new class_1916();
        sell(out, new class_1799(Heist.IMPRINT_BOX.get()), 800);
        sell(out, new class_1799(Heist.EMBER_TOKEN.get()), 600);
        sell(out, new class_1799(Heist.WHITE_FLAG.get()), 50);
        sell(out, new class_1799(Heist.PALACE_MAP.get()), 400);
        sell(out, new class_1799(Aurum.RAW.get()), 300);
        sell(out, class_1844.method_57400(class_1802.field_8574, class_1847.field_8997), 200);
        buy(out, Aurum.INGOT.get(), 1, 250);
        buy(out, class_1802.field_8695, 2, 18);
        buy(out, class_1802.field_8477, 1, 70);
        buy(out, class_1802.field_8687, 1, 12);
        return out;
    }

    /** Sells an item for a coin price in copper. */
    private static void sell(class_1916 out, class_1799 what, int copper) {
        // A price of zero or less adds no offer. buy has no such check.
        if (copper <= 0) return;
        // Coins.price gives a first cost and an optional second one, which become the offer's two
        // inputs.
        class_3545<class_9306, Optional<class_9306>> c = Coins.price(copper);
        out.add(new class_1914(c.method_15442(), c.method_15441(), what, 9999, 0, 0F));
    }

    /** Buys an item for a coin payout in copper. */
    private static void buy(class_1916 out, class_1792 what, int count, int copper) {
        // buy reverses the trade: the player hands over count of the item and gets
        // Coins.payout(copper) back.
        out.add(new class_1914(new class_9306(what, count), Optional.empty(),
                Coins.payout(copper), 9999, 0, 0F));
    }

    /** Underjoker's stall. */
    static class_1916 clown() {
        // Every underjoker offer goes through sell, so all its prices are in copper too.
        class_1916 out = new class_1916();
        sell(out, new class_1799(class_1802.field_8276, 8), 4);
        // The six items in this array share one price, 6 copper for a stack of 4.
        for (class_1792 h : new class_1792[]{class_1802.field_19044, class_1802.field_19058, class_1802.field_19048,
                class_1802.field_19054, class_1802.field_19049, class_1802.field_19047})
            sell(out, new class_1799(h, 4), 6);
        sell(out, new class_1799(class_1802.field_8153, 4), 4);
        sell(out, new class_1799(class_1802.field_8777, 2), 10);
        sell(out, new class_1799(class_1802.field_8639, 3), 12);
        sell(out, new class_1799(class_1802.field_17534), 15);
        sell(out, new class_1799(class_1802.field_16315), 30);
        return out;
    }

    /** The merchant's own page, read off who stands behind the stall. */
    public static void extra(Folk folk, class_3222 player, class_1916 out) {
        // Folk without a role add nothing to the trade page.
        if (folk.role() == null) return;
        String role = folk.role().method_12832();
        // Rep is read for the folk's own faction. Only the dwarf branch uses it.
        int rep = Social.of(player).rep(folk.faction());

        switch (folk.faction()) {
            case DWARVES -> {
                // Dwarves always sell the palace map, for 300 copper against Elster's 400.
                sell(out, new class_1799(Heist.PALACE_MAP.get()), 300);
                // Raw Aurum only for the honoured, and never for a kingslayer.
                if (rep >= Rep.HONORED.from && !Heist.of(player).kingslayer)
                    sell(out, new class_1799(Aurum.RAW.get(), 2), 800);
            }
            // The ashen side trades one Aurum ingot for two of another item, with no coins
            // involved.
            case ASHEN ->
                    out.add(new class_1914(
                            new class_9306(Aurum.INGOT.get(), 1),
                            Optional.empty(),
                            new class_1799(class_1802.field_22021, 2), 9999, 0, 0F));
            case GUILD -> {
                // Among the guild, only the roles "merchant" and "master_voss" add heist goods.
                // They pay 300 per ingot, against Elster's 250.
                if (role.equals("merchant") || role.equals("master_voss")) {
                    sell(out, new class_1799(Heist.PALACE_MAP.get()), 400);
                    sell(out, new class_1799(Heist.WHITE_FLAG.get()), 40);
                    buy(out, Aurum.INGOT.get(), 1, 300);
                }
            }
            // The tusk side only buys ingots, paying 200 copper each.
            case TUSK ->
                buy(out, Aurum.INGOT.get(), 1, 200);
            default -> {}
        }
    }
}

/*
 * Runs a server-side dialogue between a player and a folk, keyed per player and always tied to one
 * folk. `open` builds a `State` (opinion topics, a rolled small-talk pool and a snapshot of how
 * well the two know each other), stores it in `STATES` and sends an opening line through `say`.
 * Each reply id the client sends comes to `choose`, which ignores it unless the stored `State`
 * belongs to that same folk, then dispatches on the id, usually changes the player's `Standing`
 * and calls `say` again. `say` rebuilds the visible options from the `State` every time, through
 * `options`, `rank` and `marked`, and pushes them to the client with the line. `close` drops the
 * `State`, after which `choose` does nothing.
 */
package dev.jonas.remains.opus.social;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.Hints;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.chronicle.Chronicle;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.gear.HeistTalk;
import dev.jonas.remains.opus.kin.Kin;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Ambush;
import dev.jonas.remains.opus.living.Escort;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Favour;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Role;
import dev.jonas.remains.opus.living.Speech;
import dev.jonas.remains.opus.living.VaultDebt;
import dev.jonas.remains.opus.living.Wanderer;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.war.GeneralTalk;
import dev.jonas.remains.opus.war.War;
import dev.jonas.remains.telemetry.Telemetry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

/** Server-side conversation with a folk: keeps per-player state and sends each line
 *  together with its reply options to the client. A reply is an id; {@link #choose}
 *  branches on it. */
public final class Conversation {

    // --- reply ids ----------------------------------------------------------------------
    public static final int WHO = 0, HOW = 1, NEWS = 2, JOKE = 3, WORK = 4;
    /**
     * Opinion ids run from 10 up to 10 plus the faction count minus one, and both `choose` and
     * `option` test that range before anything else. The range must end below 24, where PAST
     * starts, or an opinion id would shadow a real option.
     */
    public static final int OPINION = 10; // + faction ordinal, one per faction
    /**
     * Offer sub-menu ids. `options` shows only these four while `State.menu` is "offer".
     */
    public static final int ACCEPT = 30, HAGGLE = 31, MORE = 32, DECLINE = 33;
    public static final int TURNIN = 40, PROGRESS = 41, ABANDON = 42, DELIVER = 43;
    /**
     * Oath ids. SWEAR and NOTYET appear only while the menu is "oath". OATH and RENOUNCE are
     * picked from the root menu.
     */
    public static final int OATH = 50, SWEAR = 51, NOTYET = 52, RENOUNCE = 53;
    /**
     * RECRUIT opens the "recruit" sub-menu, which shows PAY and TOOMUCH. FOLLOW, GUARD and DISMISS
     * are orders for a folk already hired by this player.
     */
    public static final int RECRUIT = 60, PAY = 61, TOOMUCH = 62, FOLLOW = 63, GUARD = 64, DISMISS = 65;
    public static final int TRADE = 70, COMEWITHME = 71, FREE = 72, SEAT = 80, BYE = 99;
    /**
     * Deeper-talk ids: PAST, WORRY, KIN, PEACE. KIN_REPLY answers a kin greeting and is offered
     * only on the first turn.
     */
    public static final int PAST = 24, WORRY = 25, KIN = 26, PEACE = 27, KIN_REPLY = 28;
    /**
     * Wanderer ids. `rank` puts these first among the options, and `choose` rejects them when the
     * folk is not a wanderer.
     */
    public static final int LOAN = 90, LOAN_NO = 91, FAVOUR_GIVE = 92, FAVOUR_REFUSE = 93, FAVOUR_PAY = 94;
    public static final int VAULT_YES = 95, VAULT_NO = 96, VAULT_GIVE = 97;
    public static final int ESCORT = 110, BETRAY = 111, LEND = 112, ALMS = 113;
    /**
     * `choose` handles only 120 to 122, and `rank` treats only that span as pressing. So at most
     * three favour kinds get a working button, even though `options` adds one per entry of
     * `Favour.kinds()`.
     */
    public static final int FAVOUR_CHOOSE = 120; // 120.. one per favour kind
    /**
     * These three must stay consecutive, because `topic` and `rank` test them as the range
     * GENERAL_WAR..GENERAL_LORE.
     */
    public static final int GENERAL_WAR = 130, GENERAL_COUNCIL = 131, GENERAL_LORE = 132;

    /**
     * Static-only holder; all conversation state lives in `STATES`.
     */
    private Conversation() {}

    /** Options that are always shown first and marked as main. */
    private static final java.util.Set<Integer> MAIN = java.util.Set.of(
            TURNIN, DELIVER, COMEWITHME, FREE, SEAT, LOAN, FAVOUR_GIVE);

    // --- state ---------------------------------------------------------------------------

    private static final class State {
        /**
         * UUID of the folk this talk is with. `choose` drops any id whose folk does not match, so
         * a reply meant for one folk cannot act on a talk with another.
         */
        final java.util.UUID folk;
        /**
         * Holds "root", "offer", "oath" or "recruit". For any value other than "root", `options`
         * returns just that sub-menu's buttons. The handlers that close a sub-menu set it back to
         * "root".
         */
        String menu = "root";
        /** The quest currently offered. */
        @Nullable Quest offer;
        /**
         * Set by `haggle` on its first call for an offer. It blocks a second attempt and hides the
         * HAGGLE button. `work` clears it whenever a new offer is made.
         */
        boolean haggled;
        /** Hire price while recruiting. */
        int price;
        /** Factions to ask opinions about, rolled once on open. */
        final java.util.List<Faction> topics = new java.util.ArrayList<>();
        /**
         * Counts JOKE replies in this talk. From the third joke on, the folk answers with a
         * "joke.again" line instead of a fresh joke.
         */
        int jokes;
        /** Replies chosen so far in this talk. */
        int turns;
        /** Label key of the reply to a kin greeting, if one is waiting. */
        @Nullable String kinReply;
        // the small-talk options on offer for this folk, rolled on open
        java.util.List<Integer> chat = java.util.List.of();
        /** What we knew of them when this talk opened. */
        Acquaintance known;
        /** Options already chosen in this talk. */
        final java.util.Set<Integer> asked = new java.util.HashSet<>();
        /**
         * Every other field starts empty. `open` fills topics, chat and known before the `State`
         * is stored.
         */
        State(final java.util.UUID folk) { this.folk = folk; }
    }

    /**
     * One live `State` per player UUID. `open` replaces the entry, `close` removes it, and `say`
     * reads it to decide whether to offer options. A player therefore has at most one open talk.
     */
    private static final java.util.Map<java.util.UUID, State> STATES = new java.util.concurrent.ConcurrentHashMap<>();

    /** Role paths of folk that count as officers: they take oaths and judge faction quests. */
    private static final java.util.Set<String> OFFICERS = java.util.Set.of(
            "barrow_commander", "barrow_knight", "lord_barrow",
            "farmer", "master_voss", "guild_alchemist", "merchant",
            "tusk_warlord", "chief_grukk", "tusk_shaman", "herder_shaman",
            "elf_captain", "elf_queen", "elf_druid",
            "ashen_warlord", "ashen_pyromancer",
            "void_elder", "void_seer",
            "dwarf_thane", "dwarf_runesmith",
            "tusk_general", "barrow_general", "elf_general",
            "dwarf_general", "ashen_general", "void_general");
    /**
     * Soft limit on how many options are listed before BYE. The count grows by one per turn up to
     * this value, but pressing options are never cut to meet it.
     */
    private static final int MAX_SHOWN = 5;

    /**
     * Unique folk always count as officers. Otherwise the role path must be listed in `OFFICERS`,
     * and a null role means not an officer. This gates oaths, seat tasks and who may accept
     * main-quest turn-ins in `givenBy`.
     */
    public static boolean officer(final Folk folk) {
        final var role = folk.role();
        return folk.unique() || role != null && OFFICERS.contains(role.method_12832());
    }

    // --- open ---------------------------------------------------------------------------

    public static void open(final class_3222 player, final Folk folk) {
        // The new `State` is built first. `close` then removes whatever talk the player had
        // before, possibly with another folk, and logs its turn count. The new `State` is stored
        // further down.
        final State state = new State(folk.method_5667());
        close(player); // one open conversation per player; this supersedes any other
        // `first` and `count` record usage. Counts are keyed by the folk's race and faction name.
        Telemetry.first("opus.talk");
        if (Wanderer.is(folk)) Telemetry.first("opus.talk_wanderer");
        Telemetry.count("opus.talk." + folk.race().method_15434());
        Telemetry.count("opus.talk_faction." + folk.faction().name().toLowerCase());
        if (Wanderer.is(folk)) Telemetry.count("opus.talk_wanderer");

        // The personality's temper chooses the key family for the generic opening line below.
        final Personality personality = Personality.of(folk);
        // The opinion topics: the folk's first enemy, plus one more that drifts with time.
        final var enemies = QuestGen.enemies(folk.faction());
        state.topics.add(enemies.get(0));
        final Faction[] others = {Faction.BARROW, Faction.TUSK, Faction.ELVES, Faction.GUILD,
                Faction.HERDERS, Faction.VILLAGE};
        // `floorMod` keeps the index in 0..5 even when the sum is negative. For example, a sum of
        // -7 gives `floorMod(-7, 6) = 5`, which is VILLAGE. Because `player.field_6012 / 2400`
        // grows, the second topic shifts between talks with the same folk.
        final Faction other = others[Math.floorMod(
                (int) (folk.method_5667().getLeastSignificantBits() + player.field_6012 / 2400), others.length)];
        // The drifting pick is skipped when it repeats the first enemy or is the folk's own
        // faction. So `topics` may hold just one entry.
        if (other != state.topics.get(0) && other != folk.faction()) state.topics.add(other);
        final Standing standing = Social.of(player);
        // the faction the player is sworn to is always a topic
        if (standing.oath != null && !state.topics.contains(standing.oath)
                && standing.oath != folk.faction()) {
            if (state.topics.size() < 2) state.topics.add(standing.oath);
            else state.topics.set(state.topics.size() - 1, standing.oath);
        }
        // small-talk pool, shuffled; the better they know you, the more of it is offered
        final java.util.List<Integer> chatAll = new java.util.ArrayList<>(java.util.List.of(WHO, HOW, NEWS, JOKE));
        // Each topic becomes an opinion id (OPINION plus the faction ordinal) in the pool, next to
        // the four basics.
        for (final Faction topic : state.topics) chatAll.add(OPINION + topic.ordinal());
        // The shuffle uses the seeded generator from `rnd`, so the same folk, player and time
        // value always give the same order.
        java.util.Collections.shuffle(chatAll, rnd(folk, player));
        state.known = Acquaintance.of(folk, player);
        // Keeps 3 options plus one per three earlier talks, capped at 2 extra and at the pool
        // size. For example, 7 earlier talks give `3 + min(2, 2) = 5`; with a pool of 6 (four
        // basics plus two topics) that leaves one topic out.
        state.chat = new java.util.ArrayList<>(chatAll.subList(0, Math.min(
                3 + Math.min(2, state.known.talks / 3), chatAll.size())));
        // Wanderers always get exactly the four basics and no opinion topics.
        if (Wanderer.is(folk))
            state.chat = new java.util.ArrayList<>(java.util.List.of(WHO, HOW, NEWS, JOKE));
        // The `State` must be stored before the greeting is sent. `say` looks it up here, and
        // without it the greeting would go out with no options.
        STATES.put(player.method_5667(), state);
        // The first talk ever moves the player from MEET to TRUST. The change is saved with
        // `Attach.set` and reported in chat.
        if (standing.step == Standing.Step.MEET) {
            standing.step = Standing.Step.TRUST;
            Attach.set(player, Social.STANDING, standing);
            player.method_7353(dev.jonas.remains.opus.social.Texts.word("msg.step",
                    Social.stepText(standing)).method_27692(class_124.field_1076), false);
        }

        // Separate generator for choosing the opening. `rnd` takes the same inputs as the
        // shuffle's generator.
        final Random random = rnd(folk, player);
        // Openings: a heist cue, a hired follower, a captive's plea, a stranded folk's plea,
        // a traitor's cold welcome, a known face's callback, a kin greeting, a title, then the temper's greeting.
        final class_5250 heist = dev.jonas.remains.opus.gear.HeistTalk.greet(player, folk);
        // The first branch that yields a line wins. The instanceof patterns bind only non-null
        // results, so a null from `traitor`, `again`, `Kins.greeting` or `Titles` falls through to
        // the next case. The kin greeting is tried only on a first meeting (talks == 0). The last
        // case gives a temper or voice greeting half the time and otherwise null, which leaves it
        // to `Speech`'s "greet" line.
        final class_5250 hello
                = heist != null ? heist
                : (folk.hiredBy() != null && folk.hiredBy().equals(player.method_5667()))
                        ? dev.jonas.remains.opus.social.Texts.word("recruit.hired")
                        : folk.captive() ? dev.jonas.remains.opus.social.Lines.pick("captive.help", random)
                : folk.stranded() != null ? dev.jonas.remains.opus.social.Lines.pick("rescue.found", random)
                : traitor(player, folk, standing, random) instanceof class_5250 cold ? cold
                : again(player, folk, state.known, standing, random) instanceof class_5250 back ? back
                : state.known.talks == 0 && Kins.greeting(folk, player) instanceof final String k
                        ? kinOpening(state, k, player, random)
                : Titles.greeting(player, folk, random) instanceof class_5250 named ? named
                : random.nextBoolean() ? dev.jonas.remains.opus.social.Lines.first(random, new Object[0],
                        random.nextBoolean() ? "open.f." + Speech.voice(folk) : "open." + dev.jonas.remains.opus.social.Texts.key(personality.temper()),
                        "open." + dev.jonas.remains.opus.social.Texts.key(personality.temper()),
                        "open.friendly")
                : null;
        // Called only after `again` has read `state.known`. Because the snapshot was taken before
        // this update, callbacks compare against the previous talk, not this one.
        Acquaintance.met(folk, player, standing);
        // Fallback order for the opening is the chosen line, then the folk's "greet" line, then a
        // literal "...".
        final class_2561 line = hello != null ? hello : Speech.line(folk, "greet");
        say(player, folk, line != null ? line : class_2561.method_43470("..."), Speech.Gesture.WAVE, false);
    }

    /** A cold welcome from the player's own kin when the player is sworn to a faction hostile to them. */
    @Nullable
    private static class_5250 traitor(final class_3222 player, final Folk folk, final Standing standing,
            final Random random) {
        // Applies only while kins are enabled and the player is sworn to some faction.
        if (!Kins.on() || standing.oath == null) return null;
        final var mine = Kins.race(player);
        final var home = Kin.home(mine);
        // The folk must belong to the player's kin home faction, the player's oath must be to
        // another faction, and the home faction must be hostile to it. Only then is the
        // race-specific traitor line picked.
        return home != null && folk.faction() == home
                && standing.oath != home && home.hostile(standing.oath)
                ? dev.jonas.remains.opus.social.Lines.pick("kin.traitor." + mine.method_15434(), random,
                        dev.jonas.remains.opus.social.Texts.address(player, folk),
                        dev.jonas.remains.opus.social.Texts.dat(standing.oath)) : null;
    }

    /** A kin greeting; also remembers the matching reply option. */
    private static class_5250 kinOpening(final State state, final String key,
            final class_3222 player, final Random random) {
        // A key with at least three dot-separated parts, for example "x.y.z", leads to the reply
        // label "opt.kin_reply.y.z". A shorter key leaves `kinReply` null, so no reply option
        // appears.
        final String[] parts = key.split("[.]");
        state.kinReply = parts.length >= 3 ? "opt.kin_reply." + parts[1] + "." + parts[2] : null;
        // Picks a numbered variant of the key. If `Lines` knows of no variants (n is 0), the index
        // is drawn from 0..2.
        final int n = dev.jonas.remains.opus.social.Lines.count(key);
        return dev.jonas.remains.opus.social.Texts.word(key + "." + random.nextInt(n > 0 ? n : 3),
                dev.jonas.remains.opus.social.Texts.address(player));
    }

    /** A known face's callback: names what changed since the last talk (oath, standing,
     *  long absence), else sometimes nothing, else a plain welcome back by standing. */
    @Nullable
    private static class_5250 again(final class_3222 player, final Folk folk,
            final Acquaintance known, final Standing standing, final Random random) {
        // A first meeting has nothing to call back to, and wanderers never use these callbacks.
        if (known.talks == 0 || Wanderer.is(folk)) return null;
        // Shared format args: how the folk addresses the player, and the oath faction's dative
        // form, or empty text when the player is unsworn.
        final Object[] args = {dev.jonas.remains.opus.social.Texts.address(player, folk),
                standing.oath == null ? class_2561.method_43473()
                        : dev.jonas.remains.opus.social.Texts.dat(standing.oath)};
        final Rep now = standing.tier(folk.faction());
        // Fires only when the oath differs from the one remembered at the last talk and is not
        // null. A renounced oath falls through to the tier checks. A new oath that is neither this
        // faction nor one of its enemies also falls through.
        if (standing.oath != known.oath && standing.oath != null) {
            if (standing.oath == folk.faction()) return dev.jonas.remains.opus.social.Lines.pick("open.sworn.ours", random, args);
            if (QuestGen.enemies(folk.faction()).contains(standing.oath))
                return dev.jonas.remains.opus.social.Lines.pick("open.sworn.enemy", random, args);
        }
        // Compares tier ordinals, which relies on `Rep` constants being ordered from worst to best
        // standing. The same ordering is used for the FRIEND and WARY checks below.
        if (known.tier != null && now.ordinal() > known.tier.ordinal())
            return dev.jonas.remains.opus.social.Lines.pick("open.risen", random, args);
        if (known.tier != null && now.ordinal() < known.tier.ordinal())
            return dev.jonas.remains.opus.social.Lines.pick("open.fallen", random, args);
        // A long gap since the last talk, measured on the level's time value, earns its own line
        // before the generic welcome back.
        if (player.method_51469().method_75260() - known.last > 120_000L)
            return dev.jonas.remains.opus.social.Lines.pick("open.back.long", random, args);
        // One time in four there is no callback, so `open` moves on to titles and the temper
        // greeting.
        if (random.nextInt(4) == 0) return null;
        // The plain welcome back depends on the current tier: FRIEND or better is warm, WARY or
        // worse is cold, and anything between gets the neutral line.
        return dev.jonas.remains.opus.social.Lines.pick(now.ordinal() >= Rep.FRIEND.ordinal() ? "open.back.friend"
                : now.ordinal() <= Rep.WARY.ordinal() ? "open.back.cold" : "open.back", random, args);
    }

    /** A line in the folk's own voice most of the time, else the generic one. */
    private static class_5250 own(final String kind, final Folk folk, final Random random) {
        // The voice-specific key is tried two times in three. When that draw misses or the key
        // yields nothing, the generic key is used.
        final String mine = kind + ".f." + Speech.voice(folk);
        final class_5250 picked = random.nextInt(3) > 0
                ? dev.jonas.remains.opus.social.Lines.pick(mine, random) : null;
        return picked != null ? picked : dev.jonas.remains.opus.social.Lines.pick(kind, random);
    }

    /**
     * Operator precedence makes this `folkBits ^ (time * 7) ^ playerBits`. Within one time value
     * every call for the same folk and player returns a generator with the same sequence.
     */
    private static java.util.Random rnd(final Folk folk, final class_3222 player) {
        return new java.util.Random(folk.method_5667().getMostSignificantBits()
                ^ player.method_51469().method_75260() * 7L ^ player.method_5667().getLeastSignificantBits());
    }

    // --- choose -------------------------------------------------------------------------

    public static void choose(final class_3222 player, final Folk folk, final int id) {
        // Ids for a folk other than the one in the live talk are ignored, as are ids after
        // `close`. Nothing is sent back in that case.
        final State state = STATES.get(player.method_5667());
        if (state == null || !state.folk.equals(folk.method_5667())) return; // no live talk
        // Both updates happen before dispatch. The `say` at the end of each handler then sees the
        // new turn count, which raises `stage` and the option cap. The option is also dimmed even
        // when its handler refuses it.
        state.turns++;
        state.asked.add(id);
        Telemetry.count("opus.option." + option(id));
        final class_3218 level = player.method_51469();
        final Standing standing = Social.of(player);
        final Personality personality = Personality.of(folk);
        final Random random = rnd(folk, player);
        dev.jonas.remains.opus.social.Texts.key(personality.temper());

        // Heist reply ids are handed to `HeistTalk` whole and skip every branch below, including
        // the switch.
        if (dev.jonas.remains.opus.gear.HeistTalk.ours(id)) {
            dev.jonas.remains.opus.gear.HeistTalk.choose(player, folk, id);
            return;
        }

        // An opinion id maps back to its faction by subtracting OPINION. For example, 10 plus
        // BARROW's ordinal gives BARROW.
        if (id >= OPINION && id < OPINION + Faction.values().length) {
            final Faction about = Faction.values()[id - OPINION];
            say(player, folk, dev.jonas.remains.opus.social.Texts.opinion(folk, personality, about, random),
                    Speech.Gesture.NONE, false);
            return;
        }

        switch (id) {
            case WHO -> { // their name
                // Uses the given name when set, otherwise the entity's display name.
                final String them = folk.given().isEmpty() ? folk.method_5477().getString() : folk.given();
                final var role = folk.roleData();
                // uniques and titled Ashen/Voidborn folk answer with the ruler line
                final boolean easts = folk.unique()
                        || (folk.faction() == Faction.ASHEN
                                || folk.faction() == Faction.VOIDBORN)
                                && role != null && role.title().isPresent();
                final class_2561 bold = easts ? Speech.line(folk, "ruler", them) : null;
                final class_2561 said = bold != null ? bold : Speech.line(folk, "who", them);
                // Marks the name as known. `marked` reads it fresh, so WHO is dimmed in the same
                // talk.
                Acquaintance.toldName(folk, player);
                say(player, folk, said != null ? said : folk.method_5477(), Speech.Gesture.NOD, false);
            }
            case HOW -> { // small talk
                final class_2561 talk = dev.jonas.remains.opus.social.Texts.small(folk, personality, random);
                // On a first meeting with a non-wanderer, the small talk is followed by a
                // "how.back" line.
                final class_5250 refusal = state.known != null && state.known.talks == 0
                        && !Wanderer.is(folk)
                        ? dev.jonas.remains.opus.social.Lines.pick("how.back", random) : null;
                say(player, folk, refusal == null ? talk
                        : talk.method_27661().method_27693(" ").method_10852(refusal),
                        Speech.Gesture.NONE, false);
            }
            case NEWS -> {
                class_2561 news;
                // Wanderers give a tip instead of news and return before the "news.then" lead-in
                // below.
                if (Wanderer.is(folk)) {
                    news = Wanderer.tip(player, random);
                    say(player, folk, news, Speech.Gesture.POINT, false);
                    return;
                } else {
                    // News fallback chain: a rumour two times in three, then war news half the
                    // time when the folk is in a server level, then for elves a one-in-three
                    // special line, then the generic "news" line, and finally "...".
                    news = random.nextInt(3) > 0 ? Speech.rumour(folk) : null;
                    if (news == null && random.nextBoolean()
                            && folk.method_73183() instanceof final class_3218 serverLevel) {
                        news = War.news(serverLevel, folk.method_24515());
                    }
                    if (news == null && folk.faction() == Faction.ELVES
                            && random.nextInt(3) == 0)
                        news = Speech.line(folk, "news_skarrn");
                    if (news == null) news = Speech.line(folk, "news");
                    if (news == null) news = class_2561.method_43470("...");
                }
                // at the deepest stage, news leads on to asking for work
                final class_5250 look = stage(state) == 2 && !state.asked.contains(WORK)
                        ? dev.jonas.remains.opus.social.Lines.pick("news.then", random) : null;
                say(player, folk, look == null ? news : news.method_27661().method_27693(" ").method_10852(look),
                        Speech.Gesture.POINT, false);
            }
            case JOKE -> {
                // after two jokes they run dry
                class_2561 joke;
                // The counter rises before the check, so the first and second jokes are real and
                // the third onward repeat "joke.again". The gesture is NONE for humourless folk
                // and CHEER otherwise.
                state.jokes++;
                joke = state.jokes > 2 ? dev.jonas.remains.opus.social.Lines.pick("joke.again", random)
                        : dev.jonas.remains.opus.social.Texts.joke(folk, personality, random);
                say(player, folk, joke,
                        personality.humor() == Personality.Humor.NONE ? Speech.Gesture.NONE : Speech.Gesture.CHEER, false);
            }
            case WORK -> work(player, folk, state, standing, personality, random);
            case PAST ->
                say(player, folk, own("past", folk, random), Speech.Gesture.NONE, false);
            case WORRY ->
                say(player, folk, own("worry", folk, random), Speech.Gesture.SCRATCH, false);
            case KIN ->
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("kin", random), Speech.Gesture.NOD, false);
            case PEACE ->
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("peace", random), Speech.Gesture.NONE, false);
            // Clearing `kinReply` and the earlier `asked.add` together keep the kin reply from
            // being offered again.
            case KIN_REPLY -> {
                state.kinReply = null;
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("kin.replied", random), Speech.Gesture.NOD, false);
            }
            case ACCEPT -> accept(player, folk, state, standing, personality, random);
            case HAGGLE -> haggle(player, folk, state, standing, personality, random);
            // Explains the current offer, or says "..." when no offer is pending.
            case MORE ->
                say(player, folk, state.offer != null ? dev.jonas.remains.opus.social.Texts.why(state.offer)
                        : class_2561.method_43470("..."), Speech.Gesture.SCRATCH, false);
            // Drops the pending offer and returns to the root menu. The folk can make a new offer
            // through WORK.
            case DECLINE -> {
                state.menu = "root";
                state.offer = null;
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.decline", random), Speech.Gesture.NONE, false);
            }
            case TURNIN -> turnIn(player, folk, state, standing, random);
            case PROGRESS ->
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.progress", random), Speech.Gesture.NONE, false);
            // Only this folk's own side quests that are not finished (stage 2 means done) are
            // dropped; main quests are kept. Ids are gathered in a full pass before any
            // `Social.abandon` call. If none qualify, the method returns without sending a line.
            case ABANDON -> {
                // drops this folk's unfinished side quests
                List<java.util.UUID> mine = new ArrayList<>();
                for (final Quest q : standing.quests)
                    if (folk.method_5667().equals(q.giver) && q.stage != 2 && !q.main) mine.add(q.id);
                if (mine.isEmpty()) return;
                for (final java.util.UUID questId : mine) Social.abandon(player, questId);
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.abandon", random), Speech.Gesture.NONE, false);
            }
            case DELIVER -> deliver(player, folk, standing, random);
            // Checks run in order: already sworn elsewhere, standing below the kin-adjusted oath
            // threshold, folk not an officer. Only when all pass does the oath menu open. A
            // standing of at least 25 picks the kin-flavoured refusal.
            case OATH -> {
                if (standing.oath != null) {
                    say(player, folk, dev.jonas.remains.opus.social.Texts.word(
                            "oath.other", dev.jonas.remains.opus.social.Texts.dat(standing.oath)),
                            Speech.Gesture.NONE, false);
                    return;
                }
                if (standing.rep(folk.faction()) < Kins.oath(player, folk.faction())) {
                    say(player, folk, dev.jonas.remains.opus.social.Texts.word(
                            standing.rep(folk.faction()) >= 25 ? "oath.notfriend.kin" : "oath.notfriend"),
                            Speech.Gesture.NONE, false);
                    return;
                }
                if (!officer(folk)) {
                    say(player, folk, dev.jonas.remains.opus.social.Texts.word("oath.notofficer"),
                            Speech.Gesture.NONE, false);
                    return;
                }
                state.menu = "oath";
                say(player, folk, dev.jonas.remains.opus.social.Texts.word("oath.offer",
                        dev.jonas.remains.opus.social.Texts.acc(folk.faction()),
                        dev.jonas.remains.opus.social.Texts.word("gift." + folk.faction().method_15434())),
                        Speech.Gesture.NONE, false);
            }
            case SWEAR -> {
                // Repeats every OATH check. SWEAR is acted on whenever it arrives, not only from
                // the oath menu. When a check fails, nothing happens and no line is sent.
                if (standing.oath == null && standing.rep(folk.faction()) >= Kins.oath(player, folk.faction())
                        && officer(folk)) {
                    // Records the faction, the time of swearing and a reset count of deeds since
                    // the oath. These are saved before the +5 standing and the step update, which
                    // read the player's standing again through `Social`.
                    standing.oath = folk.faction();
                    standing.sworn = level.method_75260();
                    standing.doneSinceOath = 0;
                    Attach.set(player, Social.STANDING, standing);
                    Social.rep(player, folk.faction(), 5, true);
                    Social.step(player, Social.of(player));
                    state.menu = "root";
                    say(player, folk, dev.jonas.remains.opus.social.Texts.word("oath.sworn"),
                            Speech.Gesture.CHEER, false);
                }
            }
            case NOTYET -> {
                state.menu = "root";
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.decline", random), Speech.Gesture.NONE, false);
            }
            // Clears the oath, saves it, then costs 30 standing with the former faction. When the
            // player was unsworn, only the step is refreshed.
            case RENOUNCE -> { // renouncing costs standing with the former faction
                final var was = standing.oath;
                standing.oath = null;
                Attach.set(player, Social.STANDING, standing);
                if (was != null) Social.rep(player, was, -30, false);
                Social.step(player, Social.of(player));
                say(player, folk, dev.jonas.remains.opus.social.Texts.word("oath.renounced"),
                        Speech.Gesture.NONE, false);
            }
            case RECRUIT -> recruit(player, folk, state, standing);
            // Short-circuit order matters. `Coins.pay` is the last test, so coins are taken only
            // when a price was quoted and the folk is still recruitable. Any failure is reported
            // as "recruit.poor".
            case PAY -> {
                if (state.price <= 0 || recruitable(player, folk, standing) != null || !dev.jonas.remains.opus.social.Coins.pay(player, state.price)) {
                    say(player, folk, dev.jonas.remains.opus.social.Texts.word("recruit.poor"), Speech.Gesture.NONE, false);
                    return;
                }
                folk.hire(player.method_5667());
                Telemetry.count("opus.recruited." + folk.race().method_15434());
                Telemetry.first("opus.recruit");
                // `recruits` holds the UUIDs counted against the hire cap in `recruitable`.
                // DISMISS removes from it again.
                standing.recruits.add(folk.method_5667());
                Attach.set(player, Social.STANDING, standing);
                state.menu = "root";
                say(player, folk, dev.jonas.remains.opus.social.Texts.word("recruit.hired"), Speech.Gesture.CHEER, false);
                Hints.give(player, "recruit_orders");
            }
            case TOOMUCH -> {
                state.menu = "root";
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.decline", random), Speech.Gesture.NONE, false);
            }
            case FOLLOW -> {
                // Orders work only on a folk hired by this player. Other ids are dropped silently.
                // Order 0 with no position is used for follow, and order 1 with the folk's current
                // block position for guard.
                if (!hired(player, folk)) return;
                folk.order(0, null);
                say(player, folk, dev.jonas.remains.opus.social.Texts.word("recruit.follow"), Speech.Gesture.NOD, true);
            }
            case GUARD -> {
                if (!hired(player, folk)) return;
                folk.order(1, folk.method_24515());
                say(player, folk, dev.jonas.remains.opus.social.Texts.word("recruit.guard"), Speech.Gesture.NOD, true);
            }
            case DISMISS -> {
                if (!hired(player, folk)) return;
                // Releases the folk and takes it off the recruit list, freeing a slot under the
                // cap.
                folk.release();
                standing.recruits.remove(folk.method_5667());
                Attach.set(player, Social.STANDING, standing);
                say(player, folk, dev.jonas.remains.opus.social.Texts.word("recruit.dismiss"), Speech.Gesture.WAVE, true);
            }
            case TRADE -> {
                // The talk ends before the trade screen opens, so no `State` is left for this
                // player.
                end(player);
                folk.openTrade(player);
            }
            case COMEWITHME -> {
                // A captive is freed right away. Otherwise this works only on a stranded folk,
                // which is hired, told to follow and given the way home.
                if (folk.captive()) { // a captive is simply freed
                    Social.free(player, folk);
                    say(player, folk, dev.jonas.remains.opus.social.Lines.pick("captive.freed", random), Speech.Gesture.CHEER, true);
                    return;
                }
                if (folk.stranded() == null) return;
                folk.hire(player.method_5667()); // a stranded folk follows you home
                Telemetry.count("opus.recruited." + folk.race().method_15434());
                Telemetry.first("opus.recruit");
                folk.order(0, null);
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("rescue.follow", random), Speech.Gesture.NOD, true);
                Social.wayHome(player, folk);
            }
            case FREE -> {
                if (!folk.captive()) return;
                Social.free(player, folk);
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("captive.freed", random), Speech.Gesture.CHEER, true);
            }
            case SEAT -> { // the last task for a sworn player who has reached the seat step
                // Allowed only at the SEAT step and only with a folk of the player's own oath
                // faction. If `Social.last` finds no task, the folk says there is no work and
                // nothing changes.
                if (standing.step != Standing.Step.SEAT || standing.oath != folk.faction()) return;
                final var seat = standing.oath == null ? null
                        : Social.last(level, player, folk, standing.oath);
                if (seat == null) {
                    say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.none", random), Speech.Gesture.NONE, false);
                    return;
                }
                // The last task is added as a quest, and the step moves to LAST so the seat option
                // no longer appears.
                standing.quests.add(seat);
                standing.step = Standing.Step.LAST;
                Attach.set(player, Social.STANDING, standing);
                say(player, folk, dev.jonas.remains.opus.social.Texts.word("last.ask",
                        dev.jonas.remains.opus.social.Texts.outlaw(seat),
                        dev.jonas.remains.opus.social.Texts.where(level, folk.method_24515(), seat.target)),
                        Speech.Gesture.POINT, false);
            }
            // Wanderer-only, and only while the "remains_wiz_loan_asked" flag is unset. In this
            // code only LOAN_NO sets the flag; LOAN hands off to `Wanderer.lend`.
            case LOAN, LOAN_NO -> { // the wanderer's loan is offered once
                if (!Wanderer.is(folk) || Persist.of(player).method_68566("remains_wiz_loan_asked", false))
                    return;
                if (id == LOAN) Wanderer.lend(player);
                else Persist.of(player).method_10556("remains_wiz_loan_asked", true);
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick(id == LOAN ? "wiz.loan.yes" : "wiz.loan.no", random),
                        id == LOAN ? Speech.Gesture.CHEER : Speech.Gesture.NOD, false);
            }
            case FAVOUR_GIVE -> {
                // `Favour.give` both checks and performs the hand-over. A false result means
                // nothing was given and no line is sent.
                if (!Wanderer.is(folk) || !Favour.give(player)) return;
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("wiz.favour.thanks", random),
                        Speech.Gesture.CHEER, false);
            }
            case FAVOUR_REFUSE -> {
                if (!Wanderer.is(folk) || !Favour.pending(player)) return;
                Favour.refuse(player);
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("wiz.favour.refused", random),
                        Speech.Gesture.POINT, true);
            }
            case VAULT_YES, VAULT_NO -> {
                // `Wanderer.rescue` produces the line for either answer; `id == VAULT_YES` is
                // passed as the choice.
                if (!Wanderer.is(folk) || !Wanderer.rescuing(player)) return;
                say(player, folk, Wanderer.rescue(player, folk, id == VAULT_YES),
                        id == VAULT_YES ? Speech.Gesture.CHEER : Speech.Gesture.NOD, true);
            }
            case VAULT_GIVE -> {
                if (!Wanderer.is(folk) || !VaultDebt.give(player)) return;
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("wiz.vault.paid", random),
                        Speech.Gesture.CHEER, false);
            }
            case ESCORT -> {
                // Accepting needs a folk that leads an escort and a player not already escorting.
                // Betraying needs a leading folk and `Ambush.spared` to be true.
                if (!Escort.leads(folk) || Escort.escorting(player)) return;
                say(player, folk, Escort.accept(player, folk, random), Speech.Gesture.NOD, true);
            }
            case BETRAY -> {
                if (!Escort.leads(folk) || !Ambush.spared(player)) return;
                say(player, folk, Escort.betray(player, folk, random), Speech.Gesture.POINT, true);
            }
            case LEND -> { // lend the held item to a stranded folk
                // `lendSlot` decides which slot the held item would fill. A null slot, or a folk
                // that is not stranded, ends the handler. Otherwise one item of the held stack is
                // passed to `folk.lend`.
                net.minecraft.class_1799 held = player.method_6047();
                net.minecraft.class_1304 carried = folk.lendSlot(held);
                if (carried == null || folk.stranded() == null) return;
                folk.lend(player, held.method_7971(1), carried);
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick("rescue.lent", random), Speech.Gesture.NOD, true);
            }
            case ALMS -> { // ten coins to a beggar
                // Needs a folk whose role path is "beggar" and a successful 10-coin payment. Both
                // are tested before anything is granted.
                if (folk.role() == null || !folk.role().method_12832().equals("beggar")
                        || !dev.jonas.remains.opus.social.Coins.pay(player, 10)) return;
                // The reward is one point of FREE standing and an effect. A one-in-four draw also
                // gives one of five items, which is dropped at the player's feet when the
                // inventory rejects it.
                Social.rep(player, Faction.FREE, 1, false);
                player.method_6092(new class_1293(V11.effect(class_1294.field_5926), 12000, 0));
                class_1799 boon = null;
                if (random.nextInt(4) == 0) { // sometimes a trinket in return
                    class_1792[] boons = {
                            class_1802.field_8073, class_1802.field_8687,
                            class_1802.field_28659, class_1802.field_8557, class_1802.field_8074
                    };
                    boon = new class_1799(boons[random.nextInt(boons.length)]);
                    if (!player.method_31548().method_7394(boon)) player.method_7328(boon, false);
                }
                say(player, folk, dev.jonas.remains.opus.social.Lines.pick(boon != null ? "alms.gift" : "alms.thanks", random),
                        Speech.Gesture.NOD, false);
            }
            // The offset from FAVOUR_CHOOSE selects the kind. For example, 121 picks
            // `kinds.get(1)`. Offsets past the end of the list are ignored.
            case FAVOUR_CHOOSE, FAVOUR_CHOOSE + 1, FAVOUR_CHOOSE + 2 -> {
                final java.util.List<String> kinds = Favour.kinds();
                if (!Wanderer.is(folk) || !Favour.choosing(player)
                        || id - FAVOUR_CHOOSE >= kinds.size()) return;
                say(player, folk, Favour.choose(player, kinds.get(id - FAVOUR_CHOOSE), random),
                        Speech.Gesture.POINT, false);
            }
            case GENERAL_WAR ->
                say(player, folk, GeneralTalk.war(player, folk, random), Speech.Gesture.POINT, false);
            case GENERAL_COUNCIL ->
                say(player, folk, GeneralTalk.council(player, folk), Speech.Gesture.POINT, false);
            case GENERAL_LORE ->
                say(player, folk, GeneralTalk.lore(player, folk, random), Speech.Gesture.NONE, false);
            // BYE and any unhandled id both land here. `close` runs first, so the following `say`
            // with end=true finds no `State` and sends no options.
            default -> { // BYE (and anything unknown)
                close(player);
                final class_2561 bye = Speech.line(folk, "bye");
                say(player, folk, bye != null ? bye : class_2561.method_43470("..."), Speech.Gesture.WAVE, true);
                folk.stopTalking();
            }
        }
    }

    /** Whether the folk is hired by this player. */
    private static boolean hired(final class_3222 player, final Folk folk) {
        // True only when the hirer is this exact player. An unhired folk (null hirer) gives false.
        return folk.hiredBy() != null && folk.hiredBy().equals(player.method_5667());
    }

    /** The conversation was dismissed or the player walked off. */
    public static void end(final class_3222 player) {
        // Public entry for ending a talk from outside. It only drops the `State`; no line is sent.
        close(player);
    }

    /**
     * Removing an absent entry is harmless. Turn counts are logged only for a talk that existed,
     * and 10 or more turns share the "10_plus" bucket.
     */
    private static void close(final class_3222 player) {
        final State gone = STATES.remove(player.method_5667());
        if (gone != null) {
            Telemetry.count("opus.talk_turns." + (gone.turns >= 10 ? "10_plus" : String.valueOf(gone.turns)));
        }
    }

    /** Telemetry name for a reply id. */
    private static String option(final int id) {
        // Opinion ids collapse to "opinion", and unlisted ids such as the favour-choice ids become
        // "other".
        if (id >= OPINION && id < OPINION + Faction.values().length) return "opinion";
        return switch (id) {
            case WHO -> "who";
            case HOW -> "how";
            case NEWS -> "news";
            case JOKE -> "joke";
            case WORK -> "work";
            case PAST -> "past";
            case WORRY -> "worry";
            case KIN -> "kin";
            case PEACE -> "peace";
            case KIN_REPLY -> "kin_reply";
            case ACCEPT -> "accept";
            case HAGGLE -> "haggle";
            case MORE -> "more";
            case DECLINE -> "decline";
            case TURNIN -> "turnin";
            case PROGRESS -> "progress";
            case ABANDON -> "abandon";
            case DELIVER -> "deliver";
            case OATH -> "oath";
            case SWEAR -> "swear";
            case NOTYET -> "notyet";
            case RENOUNCE -> "renounce";
            case RECRUIT -> "recruit";
            case PAY -> "pay";
            case TOOMUCH -> "toomuch";
            case FOLLOW -> "follow";
            case GUARD -> "guard";
            case DISMISS -> "dismiss";
            case TRADE -> "trade";
            case COMEWITHME -> "comewithme";
            case FREE -> "free";
            case SEAT -> "seat";
            case BYE -> "bye";
            case LOAN -> "loan"; case LOAN_NO -> "loan_no";
            case FAVOUR_GIVE -> "favour_give"; case FAVOUR_REFUSE -> "favour_refuse";
            case FAVOUR_PAY -> "favour_pay";
            case VAULT_YES -> "vault_yes"; case VAULT_NO -> "vault_no"; case VAULT_GIVE -> "vault_give";
            case ESCORT -> "escort"; case BETRAY -> "betray"; case LEND -> "lend";
            case GENERAL_WAR -> "general_war"; case GENERAL_COUNCIL -> "general_council";
            case GENERAL_LORE -> "general_lore";
            default -> "other";
        };
    }

    // --- the triggers -------------------------------------------------------------------

    private static void work(final class_3222 player, final Folk folk, final State state,
            final Standing standing, final Personality personality, final Random random) {
        // Refuses work at -10 standing or lower with the folk's faction.
        if (standing.rep(folk.faction()) <= -10) {
            say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.wary", random), Speech.Gesture.NONE, false);
            return;
        }
        // no work from a faction hostile to the player's kin unless they like the player
        if (Kins.on()) {
            final var parentage = Kin.home(Kins.race(player));
            if (parentage != null && folk.faction() != parentage) {
                if (folk.faction().hostile(parentage) && standing.rep(folk.faction()) < Rep.LIKED.from) {
                    say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.enemy_kin", random), Speech.Gesture.NONE, false);
                    return;
                }
            }
        }
        // With 5 or more side quests open, no new one is offered.
        if (standing.sideQuests() >= 5) {
            say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.full", random), Speech.Gesture.NONE, false);
            return;
        }
        // A generated quest is offered only when none of the player's quests already has the same
        // seed, and only when this folk has not had a quest turned in today.
        final Quest quest = QuestGen.make(player.method_51469(), folk, player.method_5667());
        if (quest != null && !standing.quests.stream().anyMatch(q -> q.seed == quest.seed)
                && !recentlyDone(standing, folk, player.method_51469())) {
            // Offering a quest switches to the offer menu and resets the haggle flag for this
            // offer.
            state.offer = quest;
            state.haggled = false;
            state.menu = "offer";
            say(player, folk, dev.jonas.remains.opus.social.Texts.pitch(player.method_51469(), quest, personality), Speech.Gesture.NONE, false);
            return;
        }
        say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.none", random), Speech.Gesture.SCRATCH, false);
    }

    /** Whether this folk already had a quest turned in today (stored on the folk). */
    private static boolean recentlyDone(Standing standing, Folk folk, class_3218 sl) {
        // `turnIn` stores day + 1 under "remains_done_day", so the default 0 never matches a real
        // day. For example, a turn-in on day 5 stores 6, and this check returns true until day 6
        // begins. A non-zero "remains_done_<day>" entry also counts.
        long day = sl.method_75260() / 24000L;
        var pers = Persist.of(folk);
        return pers.method_68080("remains_done_day", 0L) == day + 1L
                || pers.method_68080("remains_done_" + day, 0L) != 0L;
    }

    /** Once per offer: the chance grows with standing and depends on temper; on a failed
     *  haggle the folk may withdraw the offer, and a proud one takes offence. */
    private static void haggle(final class_3222 player, final Folk folk, final State state,
            final Standing standing, final Personality personality, final Random random) {
        // Runs only while an offer exists and has not been haggled over. The flag is set before
        // any roll, so a second HAGGLE does nothing.
        if (state.offer == null || state.haggled) return;
        state.haggled = true;
        // Success chance is 35 plus half the standing, adjusted by temper, plus 15 when sworn to
        // GUILD. For example, standing 40 with a PROUD folk and a GUILD oath gives `35 + 20 - 15 +
        // 15 = 55` percent.
        int chanceSucceed = 35 + standing.rep(folk.faction()) / 2;
        chanceSucceed += switch (personality.temper()) {
            case NERVOUS -> 20;
            case PROUD -> -15;
            case GRUFF -> -10;
            default -> 0;
        };
        if (standing.oath == Faction.GUILD) chanceSucceed += 15;
        boolean success = random.nextInt(100) < chanceSucceed;
        int denialWithdraw = withdraw(personality, standing.rep(folk.faction()));
        if (success) {
            // A win raises the reward by 30 percent, rounded. For example, 100 becomes 130.
            state.offer.reward = Math.round(state.offer.reward * 1.3f);
            say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.haggle.yes", random,
                            dev.jonas.remains.opus.social.Coins.text(state.offer.reward)), Speech.Gesture.NOD, false);
        } else if (random.nextInt(100) < denialWithdraw) {
            boolean insulted = personality.temper() == Personality.Temper.PROUD;
            state.offer = null;
            state.menu = "root";
            if (insulted) Social.rep(player, folk.faction(), -2, false);
            say(player, folk, dev.jonas.remains.opus.social.Lines.pick(
                    insulted ? "q.haggle.insulted" : "q.haggle.gone", random), Speech.Gesture.NONE, false);
        } else {
            say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.haggle.no", random), Speech.Gesture.NONE, false);
        }
    }

    /** Percent chance that a failed haggle withdraws the offer; at least 10, lower with good standing. */
    private static int withdraw(Personality p, int rep) {
        // Base percentages by temper: PROUD 55, GRUFF 45, NERVOUS 20, any other 35. A `default`
        // placed before a later case does not change which case matches.
        int base = switch (p.temper()) {
            case PROUD -> 55; case GRUFF -> 45; default -> 35; case NERVOUS -> 20;
        };
        // Positive standing lowers the chance by a quarter of its value, and the result never goes
        // below 10. For example, PROUD at standing 40 gives `55 - 10 = 45`, and at standing 200
        // gives 10.
        return Math.max(10, base - Math.max(0, rep) / 4);
    }

    private static void accept(final class_3222 player, final Folk folk, final State state,
            final Standing standing, final Personality personality, final Random random) {
        // The pending offer is moved into the player's quests and cleared from the `State`, so a
        // repeated ACCEPT finds null and does nothing.
        final Quest quest = state.offer;
        if (quest == null) return;
        state.offer = null;
        state.menu = "root";
        standing.quests.add(quest);
        Telemetry.count("opus.quest_accepted." + quest.type.name().toLowerCase());
        Telemetry.first("opus.quest_accepted");
        Attach.set(player, Social.STANDING, standing);
        // Standing is saved before the book and letter are handed out.
        Chronicle.ensureBook(player);
        // Delivery quests come with a letter item tagged with the quest, named after the giver and
        // describing where it goes. `letterFor` later looks for this tagged letter.
        if (quest.type == Quest.Type.DELIVER) {
            final class_1799 letter = Social.tagged(
                    dev.jonas.remains.opus.social.SocialItems.LETTER.get(), quest,
                    dev.jonas.remains.opus.social.Texts.word("item.letter", quest.giverName),
                    dev.jonas.remains.opus.social.Texts.word("item.letter.lore",
                            dev.jonas.remains.opus.social.Texts.to(quest.place, quest.home, quest.target)));
            // When the inventory rejects the letter, it is dropped at the player instead.
            if (!player.method_31548().method_7394(letter)) player.method_7328(letter, false);
        }
        player.method_7353(dev.jonas.remains.opus.social.Texts.word("msg.accepted", dev.jonas.remains.opus.social.Texts.summary(player.method_51469(), quest))
                .method_27692(class_124.field_1054), false);
        say(player, folk, dev.jonas.remains.opus.social.Lines.first(random, new Object[0],
                "q.accept." + dev.jonas.remains.opus.social.Texts.key(personality.temper()),
                "q.accept.friendly"), Speech.Gesture.NOD, false);
    }

    private static void turnIn(final class_3222 player, final Folk folk, final State state,
            final Standing standing, final Random random) {
        // The loop runs over a copy, so changes that `Social.finish` makes to `standing.quests`
        // cannot disturb the iteration. Only the first quest that qualifies is turned in.
        for (final Quest quest : new ArrayList<>(standing.quests)) {
            if (!givenBy(quest, folk)) continue;
            if (quest.stage == 2) continue;
            // a gather quest is done when the items are in the inventory; they are taken here
            if (quest.type == Quest.Type.GATHER && quest.stage == 0) {
                final var item = class_7923.field_41178.method_63535(
                        class_2960.method_60654(quest.item));
                if (player.method_31548().method_18861(item) < quest.need) continue;
                int need = quest.need;
                for (int i = 0; i < player.method_31548().method_5439() && need > 0; i++) {
                    final class_1799 stack = player.method_31548().method_5438(i);
                    if (stack.method_31574(item)) {
                        final int take = Math.min(need, stack.method_7947());
                        stack.method_7934(take);
                        need -= take;
                    }
                }
            } else if (quest.stage != 1) {
                continue;
            }
            // A missing-person quest also takes back the keepsake tagged with this quest's id.
            if (quest.type == Quest.Type.MISSING) {
                Social.take(player, dev.jonas.remains.opus.social.SocialItems.KEEPSAKE.get(), quest.id);
            }
            // Thanks depend on the quest: missing and rescue quests use a gendered line, main
            // quests use "last.done", kin rites use a line keyed by the faction's race, and all
            // others use a generic line.
            final class_2561 thanks = quest.type == Quest.Type.MISSING
                    || quest.type == Quest.Type.RESCUE
                    ? dev.jonas.remains.opus.social.Lines.pick("q.thanks." + dev.jonas.remains.opus.social.Texts.key(quest.type)
                            + "." + (quest.female ? "f" : "m"), random)
                    : quest.main ? dev.jonas.remains.opus.social.Texts.word("last.done")
                    : quest.place.equals("kin:rite")
                    ? dev.jonas.remains.opus.social.Texts.word("rite.done."
                            + dev.jonas.remains.opus.social.Texts.race(folk.faction()).method_15434())
                    : dev.jonas.remains.opus.social.Lines.pick("q.thanks.any", random);
            Social.finish(player, quest);
            // remember the day on the folk, for recentlyDone
            Persist.of(folk).method_10544("remains_done_day",
                    player.method_51469().method_75260() / 24000L + 1L);
            say(player, folk, thanks, Speech.Gesture.CHEER, false);
            return;
        }
        // Reached when no quest from this folk qualifies. It is the same line as PROGRESS.
        say(player, folk, dev.jonas.remains.opus.social.Lines.pick("q.progress", random), Speech.Gesture.NONE, false);
    }

    /** Whether this folk may take the quest back: its giver; for a kin rite anyone of the
     *  quest's faction; for a main quest other than a story one, any officer of that faction. */
    private static boolean givenBy(final Quest quest, final Folk folk) {
        // The giver can always take a quest back. A kin rite can be returned to any folk of the
        // quest's faction. A non-story main quest can be returned to any officer of that faction.
        if (folk.method_5667().equals(quest.giver)) return true;
        if (quest.place.equals("kin:rite"))
            return folk.faction().method_15434().equals(quest.faction);
        return quest.main && quest.type != Quest.Type.STORY
                && officer(folk) && folk.faction().method_15434().equals(quest.faction);
    }

    private static void deliver(final class_3222 player, final Folk folk,
            final Standing standing, final Random random) {
        // Finishes the first open delivery quest whose tagged letter this folk can receive. If
        // none qualifies, no line is sent.
        for (final Quest quest : standing.quests) {
            if (quest.type == Quest.Type.DELIVER && quest.open()
                    && letterFor(player, folk, quest)) {
                Social.take(player,
                        dev.jonas.remains.opus.social.SocialItems.LETTER.get(), quest.id);
                final class_2561 thanks =
                        dev.jonas.remains.opus.social.Lines.pick("deliver.receive", random, quest.giverName);
                Social.finish(player, quest);
                say(player, folk, thanks, Speech.Gesture.NOD, false);
                return;
            }
        }
    }

    /** Whether this folk can receive the carried letter: near the target, and of the addressed
     *  faction, or living there and not hostile to the player. */
    private static boolean letterFor(final class_3222 player, final Folk folk, final Quest quest) {
        // The letter goes to the quest's enemy faction when one is set, otherwise to the quest's
        // own faction.
        String addressed = quest.enemy.isEmpty() ? quest.faction : quest.enemy;
        // There is no delivery without a target, to the giver itself, or when the player lacks
        // this quest's letter.
        if (quest.target == null || folk.method_5667().equals(quest.giver)
                || !Social.carries(player,
                        dev.jonas.remains.opus.social.SocialItems.LETTER.get(), quest.id))
            return false;
        // The folk counts as in town when it, or its home, is within 160 of the target. It can
        // then take the letter if it belongs to the addressed faction, or if its home is in range
        // and it is not hostile to the player.
        boolean atTown = folk.method_24515().method_19771(quest.target, 160)
                || (folk.home() != null && folk.home().method_19771(quest.target, 160));
        boolean homeside = folk.home() != null && folk.home().method_19771(quest.target, 160);
        return atTown && (folk.faction().method_15434().equals(addressed)
                || homeside && !Social.hostile(folk, player));
    }

    // --- recruitment --------------------------------------------------------------------

    /** Why a folk can't be hired right now, or null. */
    @Nullable
    private static class_2561 recruitable(final class_3222 player,
            final Folk folk, final Standing standing) {
        // Own-faction folk need 25 standing and outsiders 50. Then the hire cap applies: 2 for
        // outsiders, 3 for sworn members, 5 for sworn members at 80 or more.
        final boolean own = standing.oath == folk.faction();
        if (standing.rep(folk.faction()) < (own ? 25 : 50))
            return dev.jonas.remains.opus.social.Texts.word("recruit.untrusted");
        // the sworn may lead more recruits
        int cap = !own ? 2
                : standing.rep(folk.faction()) >= 80 ? 5 : 3;
        if (standing.recruits.size() >= cap)
            return dev.jonas.remains.opus.social.Texts.word("recruit.full");
        // A folk that fails `hireable` gets a "q.none" line as its reason.
        if (!hireable(folk)) return dev.jonas.remains.opus.social.Lines.pick("q.none", new Random());
        return null;
    }

    /** Fighting folk without a title, not unique, not traders, not captive and not hired. */
    private static boolean hireable(Folk folk) {
        // Requires role data with a fighting kind, no title, not unique, not a trader, not captive
        // and not already hired by anyone.
        final var role = folk.roleData();
        return role != null && role.combat() != Role.Combat.NONE
                && !folk.unique() && role.title().isEmpty()
                && folk.job() != Role.Job.TRADE
                && !folk.captive()
                && folk.hiredBy() == null;
    }

    /** Base hire price from the role's strength, rounded to tens; 200 without role data. */
    public static int price(Folk folk) {
        // For example, health 20, damage 5 and no spells give `60 + round(80 + 75) = 215`, and
        // `(215 + 5) / 10 * 10 = 220`. The +5 rounds halves up.
        final var role = folk.roleData();
        if (role == null) return 200;
        int sum = 60 + Math.round(role.health() * 4 + role.damage() * 15)
                + (role.spells().isEmpty() ? 0 : 90);
        return (sum + 5) / 10 * 10;
    }

    private static void recruit(final class_3222 player, final Folk folk,
            final State state, final Standing standing) {
        // The quote is only made when `recruitable` finds no reason to refuse. PAY checks it again
        // before charging.
        final class_2561 whyNot = recruitable(player, folk, standing);
        if (whyNot != null) {
            say(player, folk, whyNot, Speech.Gesture.NONE, false);
            return;
        }
        // Outsiders pay 1.6 times the base price, and both cases are scaled by `Kins.hire`. For
        // example, a base of 220 with a factor of 1 gives 352 for an outsider.
        final boolean own = standing.oath == folk.faction();
        // outsiders pay more; kin adjusts the price
        state.price = Math.round((own ? price(folk) : price(folk) * 1.6f) * Kins.hire(player, folk));
        state.menu = "recruit";
        // The kin wording is used only for a non-sworn player of the same non-human race as the
        // folk, with kins enabled.
        final boolean kin = !own && Kins.on()
                && Kins.race(player) == folk.race() && folk.race() != Race.HUMAN;
        say(player, folk, dev.jonas.remains.opus.social.Texts.word(
                own ? "recruit.price" : kin ? "recruit.price.kin" : "recruit.price.outsider",
                dev.jonas.remains.opus.social.Coins.text(state.price)), Speech.Gesture.NONE, false);
    }

    // --- reply menus --------------------------------------------------------------------

    private static java.util.List<OpusNetwork.Option> options(final class_3222 player,
            final Folk folk, final State state) {
        // Reads `Standing` fresh on every call, so options always reflect changes made earlier in
        // the same reply.
        final java.util.List<OpusNetwork.Option> buttons = new ArrayList<>();
        final Standing standing = Social.of(player);

        // Sub-menus return their buttons straight away and skip the staging, ranking and cap
        // below, as well as the BYE button.
        switch (state.menu) {
            case "offer" -> {
                buttons.add(opt(ACCEPT, dev.jonas.remains.opus.social.Texts.word("opt.accept")));
                if (!state.haggled) {
                    buttons.add(opt(HAGGLE, dev.jonas.remains.opus.social.Texts.word("opt.haggle")));
                }
                buttons.add(opt(MORE, dev.jonas.remains.opus.social.Texts.word("opt.more")));
                buttons.add(opt(DECLINE, dev.jonas.remains.opus.social.Texts.word("opt.decline")));
                return buttons;
            }
            case "oath" -> {
                buttons.add(opt(SWEAR, dev.jonas.remains.opus.social.Texts.word("opt.swear")));
                buttons.add(opt(NOTYET, dev.jonas.remains.opus.social.Texts.word("opt.notyet")));
                return buttons;
            }
            case "recruit" -> {
                buttons.add(opt(PAY, dev.jonas.remains.opus.social.Texts.word("opt.pay",
                        dev.jonas.remains.opus.social.Coins.text(state.price))));
                buttons.add(opt(TOOMUCH, dev.jonas.remains.opus.social.Texts.word("opt.toomuch")));
                return buttons;
            }
        }

        // a captive can only be freed
        if (folk.captive()) {
            buttons.add(opt(FREE, dev.jonas.remains.opus.social.Texts.word("opt.free")));
            buttons.add(opt(BYE, dev.jonas.remains.opus.social.Texts.word("opt.bye")));
            return buttons;
        }

        // Heist options go in first. An "underjoker" folk then adds only BYE.
        dev.jonas.remains.opus.gear.HeistTalk.options(player, folk, buttons);
        if (Heist.is(folk, "underjoker")) {
            buttons.add(opt(BYE, dev.jonas.remains.opus.social.Texts.word("opt.bye")));
            return buttons;
        }
        boolean wizard = Wanderer.is(folk);
        final boolean mine = folk.hiredBy() != null && folk.hiredBy().equals(player.method_5667());
        // A stranded folk not hired by this player offers COMEWITHME once for each open rescue
        // quest that targets it.
        if (folk.stranded() != null && !mine) {
            for (final Quest quest : standing.quests) {
                if (quest.type == Quest.Type.RESCUE && quest.open()
                        && folk.method_5667().equals(quest.targetId)) {
                    buttons.add(opt(COMEWITHME, dev.jonas.remains.opus.social.Texts.word("opt.comewithme")));
                }
            }
        }
        // one turn-in or progress option: the first ready quest, else the first unfinished one
        Quest ready = null, working = null;
        // Finished quests and quests this folk cannot take back are skipped. A gather quest counts
        // as ready when the inventory holds enough of the item, as `turnIn` checks.
        for (final Quest quest : standing.quests) {
            if (quest.stage == 2 || !givenBy(quest, folk)) continue;
            final boolean done = quest.stage == 1 || (quest.type == Quest.Type.GATHER
                    && player.method_31548().method_18861(class_7923.field_41178.method_63535(
                            class_2960.method_60654(quest.item))) >= quest.need);
            if (done && ready == null) ready = quest;
            else if (!done && working == null) working = quest;
        }
        // TURNIN wins over PROGRESS. ABANDON appears only beside PROGRESS and only for a side
        // quest.
        if (ready != null) buttons.add(opt(TURNIN, dev.jonas.remains.opus.social.Texts.word("opt.turnin")));
        else if (working != null) {
            buttons.add(opt(PROGRESS, dev.jonas.remains.opus.social.Texts.word("opt.progress")));
            if (!working.main) buttons.add(opt(ABANDON, dev.jonas.remains.opus.social.Texts.word("opt.abandon")));
        }
        // At most one DELIVER button, labelled with the first qualifying quest's giver.
        for (final Quest quest : standing.quests) {
            if (quest.type == Quest.Type.DELIVER && quest.open()
                    && letterFor(player, folk, quest)) {
                buttons.add(opt(DELIVER, dev.jonas.remains.opus.social.Texts.word("opt.deliver", quest.giverName)));
                break;
            }
        }
        // LEND is offered to one's own hired stranded folk when the held item fits a slot. Orders
        // are given only to hired folk that are no longer stranded.
        if (mine && folk.stranded() != null && folk.lendSlot(player.method_6047()) != null) {
            buttons.add(opt(LEND, dev.jonas.remains.opus.social.Texts.word("opt.lend", player.method_6047().method_7964())));
        }
        // orders for a hired folk
        if (mine && folk.stranded() == null) {
            buttons.add(opt(FOLLOW, dev.jonas.remains.opus.social.Texts.word("opt.follow")));
            buttons.add(opt(GUARD, dev.jonas.remains.opus.social.Texts.word("opt.guard")));
            buttons.add(opt(DISMISS, dev.jonas.remains.opus.social.Texts.word("opt.dismiss")));
        }
        // the wanderer's favour
        if (wizard && Favour.pending(player)) {
            if (Favour.choosing(player)) {
                java.util.List<String> kinds = Favour.kinds();
                for (int i = 0; i < kinds.size(); i++)
                    buttons.add(opt(FAVOUR_CHOOSE + i, dev.jonas.remains.opus.social.Texts.word(
                            "opt.favour_take." + kinds.get(i))));
            }
            if (Favour.carries(player))
                buttons.add(opt(FAVOUR_GIVE, dev.jonas.remains.opus.social.Texts.word("opt.favour_give."
                        + Favour.kind(player))));
            if (Persist.of(player).method_68083("remains_wiz_curse", 0) == 0)
                buttons.add(opt(FAVOUR_REFUSE, dev.jonas.remains.opus.social.Texts.word("opt.favour_refuse")));
        }
        // BETRAY appears only alongside ESCORT, so it needs a folk leading an escort and a player
        // not escorting yet.
        if (Escort.leads(folk)) {
            if (!Escort.escorting(player)) {
                buttons.add(opt(ESCORT, dev.jonas.remains.opus.social.Texts.word("opt.escort")));
                if (Ambush.spared(player))
                    buttons.add(opt(BETRAY, dev.jonas.remains.opus.social.Texts.word("opt.betray")));
            }
        }
        if (wizard && Wanderer.rescuing(player)) {
            buttons.add(opt(VAULT_YES, dev.jonas.remains.opus.social.Texts.word("opt.vault_yes", 2)));
            buttons.add(opt(VAULT_NO, dev.jonas.remains.opus.social.Texts.word("opt.vault_no")));
        }
        if (wizard && VaultDebt.carries(player)) {
            buttons.add(opt(VAULT_GIVE, dev.jonas.remains.opus.social.Texts.word("opt.vault_give",
                    VaultDebt.bars(player))));
        }
        // The loan pair stays listed until the "remains_wiz_loan_asked" flag is set.
        if (wizard && !Persist.of(player).method_68566("remains_wiz_loan_asked", false)) {
            buttons.add(opt(LOAN, dev.jonas.remains.opus.social.Texts.word("opt.loan", dev.jonas.remains.opus.social.Coins.text(500))));
            buttons.add(opt(LOAN_NO, dev.jonas.remains.opus.social.Texts.word("opt.loan_no")));
        }
        // ALMS is listed only when the player holds at least the 10 coins that `choose` charges.
        if (folk.role() != null && folk.role().method_12832().equals("beggar")
                && dev.jonas.remains.opus.social.Coins.held(player) >= 10) {
            buttons.add(opt(ALMS, dev.jonas.remains.opus.social.Texts.word("opt.alms")));
        }
        // Work, seat and trade are never offered by wanderers.
        if (!wizard) {
        // a sworn player at the seat step asks an officer of their faction for the last task,
        // near the seat (or anywhere from a unique); everyone else asks for work
        if (standing.step == Standing.Step.SEAT && standing.oath == folk.faction() && officer(folk)
                && (standing.seat == null || folk.method_73183().method_27983() == Social.seatDim(standing.oath)
                    && folk.method_24515().method_19771(standing.seat, 96) || folk.unique())) {
            buttons.add(opt(SEAT, dev.jonas.remains.opus.social.Texts.word("opt.work")));
        } else if (!mine && folk.stranded() == null) {
            buttons.add(opt(WORK, dev.jonas.remains.opus.social.Texts.word("opt.work")));
        }
        if (Trades.trades(folk, player)) {
            buttons.add(opt(TRADE, dev.jonas.remains.opus.social.Texts.word("opt.trade")));
        }
        }
        // small talk rolled on open
        if (state.chat.contains(WHO))
            buttons.add(opt(WHO, dev.jonas.remains.opus.social.Texts.word("opt.who")));
        if (state.chat.contains(HOW))
            buttons.add(opt(HOW, dev.jonas.remains.opus.social.Texts.word("opt.how")));
        if (state.chat.contains(NEWS))
            buttons.add(opt(NEWS, dev.jonas.remains.opus.social.Texts.word("opt.news")));
        for (final Faction topic : state.topics) {
            if (state.chat.contains(OPINION + topic.ordinal()))
            buttons.add(opt(OPINION + topic.ordinal(),
                    dev.jonas.remains.opus.social.Texts.word("opt.opinion", dev.jonas.remains.opus.social.Texts.dat(topic))));
        }
        if (state.chat.contains(JOKE))
            buttons.add(opt(JOKE, dev.jonas.remains.opus.social.Texts.word("opt.joke")));
        // deeper talk opens with familiarity and standing
        if (!wizard) {
            // PAST needs 3 earlier talks. WORRY needs 6 and at least the LIKED tier. KIN is for
            // one's own oath faction, PEACE for an enemy of it.
            Rep tier = standing.tier(folk.faction());
            if (state.known.talks >= 3) buttons.add(opt(PAST, dev.jonas.remains.opus.social.Texts.word("opt.past")));
            if (state.known.talks >= 6 && tier.ordinal() >= Rep.LIKED.ordinal())
                buttons.add(opt(WORRY, dev.jonas.remains.opus.social.Texts.word("opt.worry")));
            if (standing.oath == folk.faction()) {
                buttons.add(opt(KIN, dev.jonas.remains.opus.social.Texts.word("opt.kin")));
            } else if (standing.oath != null
                    && QuestGen.enemies(folk.faction()).contains(standing.oath)) {
                buttons.add(opt(PEACE, dev.jonas.remains.opus.social.Texts.word("opt.peace")));
            }
        }
        // Generals show all three general topics whenever the tier is at least UNKNOWN.
        if (GeneralTalk.is(folk)
                && standing.tier(folk.faction()).ordinal() >= Rep.UNKNOWN.ordinal()) {
            buttons.add(opt(GENERAL_WAR, dev.jonas.remains.opus.social.Texts.word("opt.general.war")));
            buttons.add(opt(GENERAL_COUNCIL, dev.jonas.remains.opus.social.Texts.word("opt.general.council")));
            buttons.add(opt(GENERAL_LORE, dev.jonas.remains.opus.social.Texts.word("opt.general.lore."
                    + folk.faction().method_15434())));
        }

        // OATH appears for an unsworn player at officers of factions that accept oaths. RENOUNCE
        // appears at officers of the player's own oath faction.
        if (!wizard && Rep.swornTo(folk.faction()) && officer(folk) && standing.oath == null) {
            buttons.add(opt(OATH, dev.jonas.remains.opus.social.Texts.word("opt.oath")));
        } else if (!wizard && standing.oath == folk.faction() && officer(folk)) {
            buttons.add(opt(RENOUNCE, dev.jonas.remains.opus.social.Texts.word("opt.renounce")));
        }
        // The button shows from 10 standing, below `recruitable`'s thresholds of 25 and 50.
        // Picking it early gets the refusal reason instead of a price.
        if (!wizard && !mine && folk.stranded() == null && hireable(folk) && standing.rep(folk.faction()) >= 10) {
            buttons.add(opt(RECRUIT, dev.jonas.remains.opus.social.Texts.word("opt.recruit")));
        }
        // the reply to a kin greeting, first and only on the first turn
        if (state.kinReply != null && !state.asked.contains(KIN_REPLY) && state.turns == 0) buttons.add(0, opt(KIN_REPLY,
                dev.jonas.remains.opus.social.Texts.word(state.kinReply)));
        // hide topics deeper than the current stage, and make sure the opening ones are there
        List<OpusNetwork.Option> shown = new ArrayList<>(buttons);
        // Options with a topic stage above the current stage are removed. Ids outside the ladder
        // (-1), such as quest or wanderer options, always stay. Stage 0 always has HOW, and WHO
        // unless the name is known. Stage 1 gets NEWS until it is asked.
        if (!wizard) {
        int stage = stage(state);
        shown.removeIf(o -> topic(o.id()) > stage);
        if (stage == 0 && shown.stream().noneMatch(o -> o.id() == HOW)) shown.add(opt(HOW, dev.jonas.remains.opus.social.Texts.word("opt.how")));
        if (stage == 0 && shown.stream().noneMatch(o -> o.id() == WHO)
                && (state.known == null || !state.known.toldName))
            shown.add(opt(WHO, dev.jonas.remains.opus.social.Texts.word("opt.who")));
        if (stage == 1 && shown.stream().noneMatch(o -> o.id() == NEWS) && !state.asked.contains(NEWS))
            shown.add(opt(NEWS, dev.jonas.remains.opus.social.Texts.word("opt.news")));
        }
        // most pressing first; show 3 on the first turn, one more each turn up to MAX_SHOWN,
        // but never cut a pressing option; bye always comes last
        shown.sort(Comparator.comparingInt(o -> rank(o.id(), state)));
        // Options ranked 0 or 1 count as pressing. The cap is never below their number, so none of
        // them is cut.
        final long pending = shown.stream().filter(o -> rank(o.id(), state) <= 1).count();
        // The cap is 3 plus the turns so far, at most `MAX_SHOWN`. For example, turn 0 gives 3,
        // turn 2 gives 5, and 6 pressing options give 6.
        int cap = (int) Math.max(pending, Math.min(MAX_SHOWN, 3 + state.turns));
            shown = new ArrayList<>(shown.subList(0, Math.min(shown.size(), cap)));
        // BYE is added after the cut so it is always present and last.
        shown.add(opt(BYE, dev.jonas.remains.opus.social.Texts.word("opt.bye")));
        return shown;
    }

    /** Conversation stage from familiarity and turns so far: 0 = opening, 1 = deeper, 2 = everything. */
    private static int stage(final State state) {
        // 0 earlier talks start at stage 0, 1 to 3 at stage 1, and 4 or more at stage 2. Each turn
        // adds one, capped at 2. For example, 2 talks and 1 turn give `min(2, 1 + 1) = 2`.
        final int talks = state.known == null ? 0 : state.known.talks;
        final int base = talks >= 4 ? 2 : talks >= 1 ? 1 : 0;
        return Math.min(2, base + state.turns);
    }

    /** Stage at which an option may show; -1 for options outside the topic ladder. */
    private static int topic(int id) {
        // Stage 0 holds the opening replies, stage 1 small talk, opinions and general topics, and
        // stage 2 the commitments: work, seat, trade, recruit, oath, renounce.
        if (id == WHO || id == HOW || id == KIN_REPLY) return 0;
        if (id == NEWS || id == JOKE || id == PAST || id == WORRY || id == KIN || id == PEACE
                || id >= OPINION && id < OPINION + Faction.values().length
                || id >= GENERAL_WAR && id <= GENERAL_LORE) return 1;
        if (id == WORK || id == SEAT || id == TRADE || id == RECRUIT || id == OATH || id == RENOUNCE) return 2;
        return -1;
    }

    /** Sort key for options: lower shows first. */
    private static int rank(int id, final State state) {
        // Order of checks matters. Pressing ids (the kin reply, main options and wanderer options)
        // get 0. Already asked options, and WHO once the name is known, get 7. Opening topics at
        // the current stage get 1 or 2. Ids not matched at all, such as PROGRESS, DELIVER and the
        // orders, fall to 1.
        if (id == KIN_REPLY) return 0;
        if (MAIN.contains(id) || id == LOAN || id == LOAN_NO || id == FAVOUR_GIVE
                || id == FAVOUR_REFUSE || id == FAVOUR_PAY || id == VAULT_YES || id == VAULT_NO || id == VAULT_GIVE
                || id == ESCORT || id == BETRAY || id >= FAVOUR_CHOOSE && id <= FAVOUR_CHOOSE + 2)
            return 0;
        if (state.asked.contains(id) || (id == WHO && state.known != null && state.known.toldName))
            return 7; // already asked or already known
        if (topic(id) == stage(state) && stage(state) < 2) return id == HOW || id == NEWS ? 1 : 2;
        if (id == WORK || id == SEAT) return 2;
        if (id == TRADE) return 3;
        if (id == WHO || id == HOW || id == NEWS || id == JOKE || id == PAST || id == WORRY
                || id == KIN || id == PEACE || (id >= OPINION && id < OPINION + Faction.values().length)
                || (id >= GENERAL_WAR && id <= GENERAL_LORE)) return 4;
        if (id == RECRUIT) return 2;
        if (id == OATH || id == RENOUNCE) return 5;
        if (id == ABANDON) return 6;
        return 1;
    }

    // --- view ---------------------------------------------------------------------------

    /** Adds display flags: 1 marks main options, 2 dims ones already asked or known. */
    private static List<OpusNetwork.Option> marked(final class_3222 player,
            final Folk folk, final State state, final List<OpusNetwork.Option> buttons) {
        // Reads the acquaintance fresh, not the snapshot in `state.known`, so a name told during
        // this talk already dims WHO.
        final boolean toldName = Acquaintance.of(folk, player).toldName;
        final var out = new ArrayList<OpusNetwork.Option>(buttons.size());
        for (final OpusNetwork.Option o : buttons) {
            final boolean main = MAIN.contains(o.id()) || dev.jonas.remains.opus.gear.HeistTalk.ours(o.id());
            int flags = main ? 1 : 0;
            // Flag 1 marks main or heist options, and flag 2 dims an option already asked. Main
            // options and BYE are never dimmed.
            if (o.id() != BYE && !main
                    && (state.asked.contains(o.id()) || (o.id() == WHO && toldName)))
                flags |= 2;
            out.add(new OpusNetwork.Option(o.id(), o.label(), flags));
        }
        return out;
    }

    private static OpusNetwork.Option opt(final int id, final class_2561 label) {
        return new OpusNetwork.Option(id, label);
    }

    // --- output -------------------------------------------------------------------------

    /** Sends a line from outside the conversation, with the current options. */
    public static void reply(final class_3222 player, final Folk folk, final class_2561 line, final boolean end) {
        // Sends with the NONE gesture and keeps the current options unless `end` is set.
        say(player, folk, line, Speech.Gesture.NONE, end);
    }

    private static void say(final class_3222 player, final Folk folk, final class_2561 line,
            final Speech.Gesture gesture, final boolean end) {
        // No options are sent when the line ends the talk or when the player has no live `State`.
        final State state = STATES.get(player.method_5667());
        final List<OpusNetwork.Option> offered = end || state == null
                ? List.of() : marked(player, folk, state, options(player, folk, state));
        final Standing standing = Social.of(player);
        // The header text combines the folk's faction side with the player's tier with that
        // faction.
        final class_2561 standingFace = dev.jonas.remains.opus.social.Texts.word("tier",
                dev.jonas.remains.opus.social.Texts.side(folk.faction()), standing.tier(folk.faction()).text());
        // Sends one packet with the folk's entity id, the faction ordinal, the line, the tier
        // text, the options and the end flag.
        PacketDistributor.sendToPlayer(player, new OpusNetwork.Talk(
                folk.method_5628(), folk.faction().ordinal(), line, standingFace, offered, end));
        Speech.speak(folk, line, gesture, false);
        // An ending line stops the folk talking and drops the `State`. Otherwise the folk is kept
        // talking to this player.
        if (end) {
            folk.stopTalking();
            close(player);
        } else {
            folk.keepTalking(player);
        }
    }
}

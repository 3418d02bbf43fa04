package dev.jonas.remains.opus.social;

import dev.jonas.remains.Names;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Routine;
import dev.jonas.remains.opus.living.Speech;

import java.util.Locale;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class Texts {

    private Texts() {
    }

    public static class_5250 word(String key, Object... args) {
        // Every key built here gets the talk.remains. prefix; titles and story quests use their
        // own prefixes.
        return class_2561.method_43469("talk.remains." + key, args);
    }

    /** The player's plain name. */
    public static class_5250 address(class_3222 p) {
        return p.method_5477().method_27661();
    }

    /**
     * How a member of the given folk addresses the player: with a title when one
     * applies, otherwise by plain name.
     */
    public static class_5250 address(class_3222 p, Folk f) {
        // The seed depends only on the player's UUID and f, so Titles.address gets the same draws
        // for the same player and folk every time.
        var t = Titles.address(p, f, new Random(p.method_5667().getLeastSignificantBits() ^ f.method_5628()));
        return t == null ? p.method_5477().method_27661()
                : class_2561.method_43469("title.opus.address", p.method_5477(), t.name());
    }

    /** Lower-case key for an enum constant. */
    public static String key(Enum<?> e) {
        // Locale.ROOT keeps lower-casing the same under every default locale, so keys built from
        // enum names match.
        return e.name().toLowerCase(Locale.ROOT);
    }

    /** The faction's name as a group. */
    public static class_5250 group(Faction f) {
        return word("group." + f.method_15434());
    }

    /** The faction's name as a side. */
    public static class_5250 side(Faction f) {
        return word("side." + f.method_15434());
    }

    /** The faction's name, dative form. */
    public static class_5250 dat(Faction f) {
        return word("dat." + f.method_15434());
    }

    /** The faction's name, accusative form. */
    public static class_5250 acc(Faction f) {
        return word("acc." + f.method_15434());
    }

    /**
     * Distance and direction from one place to another, together with the kind of land
     * at the target.
     */
    public static class_5250 where(
            class_3218 level,
            class_2338 from,
            class_2338 to) {
        return word("place", distance(from, to), land(level, to));
    }

    /** How far and in which compass direction the target lies. */
    public static class_5250 distance(
            class_2338 from, class_2338 to) {
        double dx = to.method_10263() - from.method_10263();
        double dz = to.method_10260() - from.method_10260();
        // Horizontal distance only; height is ignored. Under 160 is near, under 420 mid, else far.
        // An offset of 300 east and 400 south gives 500, so far.
        double d = Math.sqrt(dx * dx + dz * dz);
        String band = d < 160 ? "near" : d < 420 ? "mid" : "far";
        return word("where." + band, word("dir." + compass(dx, dz)));
    }

    /** One of eight compass points for a horizontal offset. */
    public static String compass(double dx, double dz) {
        // x points east, negative z points north
        double a = Math.toDegrees(Math.atan2(dx, -dz));
        // The angle runs clockwise from north, so index 0 is n and 2 is e. Rounding picks the
        // nearest 45 degrees, with exactly 22.5 going to ne. floorMod folds negatives: -135 gives
        // -3, then 5, which is sw. A zero offset makes -dz equal -0.0, and atan2(0.0, -0.0) is pi,
        // so it comes out s.
        int k = Math.floorMod(Math.round(a / 45.0), 8);
        return new String[]{"n", "ne", "e", "se", "s", "sw", "w", "nw"}[k];
    }

    /**
     * The kind of land at a place, read from its biome tags in order; plains when
     * nothing else fits.
     */
    public static class_5250 land(
            class_3218 level, class_2338 at) {
        var b = level.method_23753(at);
        // The first matching tag wins, so a biome carrying several of these gets the earliest
        // word; reordering changes the answer.
        String k = b.method_40220(class_6908.field_36518) ? "nether"
                : b.method_40220(class_6908.field_37394) ? "end"
                : b.method_40220(class_6908.field_36509)
                        || b.method_40220(class_6908.field_36510) ? "sea"
                : b.method_40220(class_6908.field_36511) ? "river"
                : is(b, "c:is_swamp") ? "swamp"
                : b.method_40220(class_6908.field_36513) ? "badlands"
                : b.method_40220(class_6908.field_36516) ? "jungle"
                : is(b, "c:is_snowy") ? "snow"
                : is(b, "c:is_desert") ? "desert"
                : b.method_40220(class_6908.field_37392) ? "savanna"
                : b.method_40220(class_6908.field_36515) ? "taiga"
                : b.method_40220(class_6908.field_36512) ? "mountains"
                : b.method_40220(class_6908.field_36514) ? "hills"
                : b.method_40220(class_6908.field_36517) ? "forest"
                : "plains";
        return word("land." + k);
    }

    private static boolean is(class_6880<class_1959> b,
            String tag) {
        return b.method_40220(class_6862.method_40092(
                class_7924.field_41236,
                class_2960.method_60654(tag)));
    }

    /** The kind of destination and how far away it lies. */
    public static class_5250 to(
            String kind, class_2338 from, class_2338 at) {
        return word("to.place", word("to." + kind), distance(from, at));
    }

    /** The race that goes with a faction. */
    public static Race race(Faction f) {
        // Every faction not listed maps to HUMAN.
        return switch (f) {
            case TUSK, HERDERS -> Race.ORC;
            case ELVES -> Race.ELF;
            case ASHEN -> Race.ASHEN;
            case VOIDBORN -> Race.VOIDBORN;
            case DWARVES -> Race.DWARF;
            default -> Race.HUMAN;
        };
    }

    /**
     * Draws from r come in a fixed order, some only on certain branches; with a seeded r, adding
     * or moving a draw changes every later part.
     */
    public static class_5250 opinion(Folk speaker, Personality p, Faction about, Random r) {
        String temper = key(p.temper());
        var own = speaker.faction();
        if (about == own) {
            // one's own faction has its own lines
            return Lines.first(r, new Object[0], "op.own." + temper, "op.own.friendly");
        }
        int a = p.about(about);
        // -2 or lower is hate, -1 dislike, 0 meh, 1 like, and 2 or higher love.
        String lvl = a <= -2 ? "hate" : a == -1 ? "dislike" : a == 0 ? "meh" : a == 1 ? "like" : "love";
        // an opening phrase, two times in three
        var intro = r.nextInt(3) == 0 ? null : Lines.pick("op.intro." + temper, r);
        var core = Lines.pick("op." + lvl, r, group(about));
        // a reason, three times in four; indifference picks a side at random
        String sign = a < 0 ? "neg" : "pos";
        var why = r.nextInt(4) == 0 ? null
                : Lines.pick("op.why." + own.method_15434() + "." + about.method_15434() + "." + (a == 0 ? (r.nextBoolean() ? "neg" : "pos") : sign), r);
        // a remark on the other race; a doubter is mostly kind, others follow their opinion
        var mine = speaker.race();
        var theirs = race(about);
        class_5250 blood = null;
        if (mine != theirs && r.nextInt(3) > 0) {
            // Outside doubters only a > 0 counts as kind, so an indifferent speaker's race remark
            // is negative.
            boolean kind = p.stance() == Personality.Stance.DOUBTER ? r.nextInt(4) > 0 : a > 0;
            blood = Lines.pick("op.race." + key(mine) + "." + key(theirs)
                    + "." + (kind ? "pos" : "neg"), r);
        }
        // a doubter adds a second thought to a bad opinion
        class_5250 after = null;
        if (a < 0 && p.stance() == Personality.Stance.DOUBTER && r.nextInt(3) > 0) {
            after = Lines.pick("op.doubt", r);
        }
        // and a hardliner speaks harder
        if (a < 0 && p.stance() == Personality.Stance.HARDLINER && r.nextInt(3) > 0) {
            after = Lines.pick("op.hard", r);
        }
        // now and then a joke at the disliked faction's expense, from anyone with humour
        var jab = (a < 0 && p.humor() != Personality.Humor.NONE && r.nextInt(4) == 0)
                ? Lines.pick("jokeon." + about.method_15434(), r) : null;
        return Lines.join(intro, core, why, blood, after, jab);
    }

    /** A joke fitting the speaker's humour, or a refusal when they have none. */
    public static class_5250 joke(Folk speaker, Personality p, Random r) {
        String voice = Speech.voice(speaker);
        if (p.humor() == Personality.Humor.NONE)
            return Lines.first(r, new Object[0], "nojoke." + voice, "nojoke");
        // now and then, a joke in the speaker's own voice
        if (r.nextInt(3) == 0 && Lines.has("joke.f." + voice))
            return Lines.pick("joke.f." + voice, r);
        // now and then, a joke about a faction they dislike, leaning to the most disliked
        if (r.nextInt(3) == 0) {
            Faction worst = null;
            for (var f : Faction.values()) {
                // Skips the speaker's own faction, factions not disliked, and factions with no
                // jokes.
                if (f == speaker.faction() || p.about(f) >= 0 || !Lines.has("jokeon." + f.method_15434())) continue;
                // This is not strictly the most disliked faction: a later one also wins a coin
                // flip, which is drawn only when it scores no lower. With scores -1, -3, -2 in
                // that order, -3 always replaces -1, then -2 replaces -3 half the time.
                if (worst == null || p.about(f) < p.about(worst)
                        || r.nextBoolean()) worst = f;
            }
            if (worst != null) return Lines.pick("jokeon." + worst.method_15434(), r);
        }
        return Lines.pick("joke." + key(p.humor()), r);
    }

    /**
     * Small talk: an opener, sometimes a word on the weather, and sometimes gossip
     * about someone.
     */
    public static class_5250 small(Folk speaker, Personality p, Random r) {
        String voice = Speech.voice(speaker);
        class_5250 how = r.nextBoolean() ? Lines.pick("small.f." + voice, r) : null;
        // Temper lines are used both when the coin says no and when the voice pick returns null.
        if (how == null) how = Lines.pick("small." + key(p.temper()), r);
        // a word on the weather, one time in three
        class_5250 sky = null;
        if (r.nextInt(3) == 0) {
            var level = speaker.method_73183();
            // Dimension is checked before weather, so the nether and end never report rain or
            // thunder.
            String w = level.method_27983() == class_1937.field_25180 ? "nether"
                    : level.method_27983() == class_1937.field_25181 ? "end"
                    : level.method_8546() ? "thunder"
                    : level.method_8419() ? "rain"
                    : Routine.night(level) ? "night" : "clear";
            sky = Lines.first(r, new Object[0], "weather." + w + "." + voice, "weather." + w);
        }
        var gossip = (class_5250) null;
        if (r.nextInt(2) == 0) { // gossip about someone, half the time
            boolean own = r.nextBoolean() && Lines.has("gossip.f." + voice);
            // The person and name come from speaker.method_59922(), not r, so they can't be
            // reproduced from r.
            var who = Person.random(speaker.race(), speaker.method_59922());
            // For voice gossip only, this rerolls up to 12 times while the person is female; after
            // that the last roll is kept.
            for (int t = 0; own && t < 12 && who.race().female(who.variant()); t++)
                who = Person.random(speaker.race(), speaker.method_59922());
            // Only the first space-separated word of the name is used.
            var name = Names.roll(who, speaker.method_59922()).split(" ")[0];
            gossip = own ? Lines.pick("gossip.f." + voice, r, name) : null;
            gossip = gossip != null ? gossip : Lines.pick("gossip", r, name);
        }
        return Lines.join(how, sky, gossip);
    }

    /** The quest pitch. Always the same for a given quest, since it is seeded by the quest. */
    public static class_5250 pitch(
            class_3218 level, Quest q, @Nullable Personality p) {
        // The quest seed feeds offer, then body, then pay; reordering or adding a draw changes the
        // pitch of every existing quest.
        var r = new Random(q.seed);
        String temper = p == null ? "friendly" : key(p.temper());
        var offer = Lines.first(r, new Object[0], "q.offer." + temper, "q.offer.friendly");
        var body = body(level, q, r, true);
        var pay = Lines.pick("q.reward", r, Coins.text(q.reward));
        return Lines.join(offer, body, pay);
    }

    private static class_5250 body(
            class_3218 level, Quest q, Random r, boolean full) {
        var enemy = faction(q.enemy);
        // Without a target, at is home, so where and to report a zero distance: near, direction s.
        var at = q.target != null ? q.target : q.home;
        return switch (q.type) {
            case MISSING, RESCUE -> {
                var who = Lines.pick("q.rel." + (q.female ? "f" : "m"), r, q.targetName);
                var errand = Lines.pick("q.errand", r);
                var where = where(level, q.home, at);
                yield Lines.pick("q.pitch." + key(q.type) + "." + (q.female ? "f" : "m"), r, who, errand, where);
            }
            case BOUNTY -> Lines.pick("q.pitch.bounty", r, outlaw(q),
                    Lines.pick("q.crime", r), where(level, q.home, at));
            case SLAY -> Lines.pick("q.pitch.slay", r, q.need,
                    enemy == null ? class_2561.method_43470("?") : group(enemy));
            case DELIVER -> Lines.pick("q.pitch.deliver", r, to(q.place, q.home, at));
            case GATHER -> Lines.pick("q.pitch.gather", r, q.need, item(q.item));
            case SCOUT -> Lines.pick("q.pitch.scout", r, to(q.place, q.home, at));
            case DEFEND -> Lines.pick("q.pitch.defend", r,
                    enemy == null ? class_2561.method_43470("?") : group(enemy));
            case HUNT -> Lines.pick("q.pitch.hunt", r, q.need);
            case GRUDGE -> Lines.pick("q.pitch.grudge." + Grudges.slug(q.item), r, q.need);
            case STORY -> class_2561.method_43469("quest.opus." + q.item, q.have, q.need);
        };
    }

    /** Why the giver wants the quest done. */
    public static class_5250 why(Quest q) {
        var r = new Random(q.seed * 31L + 7L);
        return q.type == Quest.Type.GRUDGE
                ? Lines.first(r, new Object[0], "q.why.grudge." + Grudges.slug(q.item), "q.why.gather")
                : Lines.first(r, new Object[0], "q.why." + key(q.type), "q.why.gather");
    }

    /** The name of the creature a grudge quest is about. */
    private static class_2561 grudgeName(Quest q) {
        var g = Grudges.find(q.item);
        if (g == null) return class_2561.method_43470("?");
        Optional<class_1299<?>> type = class_7923.field_41177
                .method_17966(g.entity());
        return type.isPresent() ? type.get().method_5897() : class_2561.method_43470("?");
    }

    /** A one-line summary of the quest's current state. */
    public static class_5250 summary(
            class_3218 level, Quest q) {
        // Stage 1 overrides the type, so every quest then reads as a return to the giver.
        if (q.stage == 1) return word("qs.back", q.giverName);
        var enemy = faction(q.enemy);
        var at = q.target != null ? q.target : q.home;
        return switch (q.type) {
            case MISSING -> word("qs.missing", q.targetName, where(level, q.home, at));
            // While escorting, or once finished with the target spawned, the direction runs from
            // the target (or at) back to home.
            case RESCUE -> Social.escorting(level, q)
                    || (q.stage == 2 && q.spawned)
                    ? word("qs.rescue.back", q.targetName,
                            where(level, q.target != null ? q.target : at, q.home))
                    // held at a bandit hideout
                    : q.place.equals("bandit_hideout")
                    ? word("qs.rescue.camp", q.targetName, where(level, q.home, at))
                    : word("qs.rescue", q.targetName, where(level, q.home, at));
            case BOUNTY -> word("qs.bounty", outlaw(q), where(level, q.home, at));
            // Stage 2 shows the full need and earlier stages what is left; need 10 with have 4
            // reads 6.
            case SLAY -> word("qs.slay", q.stage == 2 ? q.need : q.need - q.have,
                    enemy == null ? class_2561.method_43470("?") : side(enemy));
            case DELIVER -> word("qs.deliver", to(q.place, q.home, at));
            case GATHER -> word("qs.gather", q.need, item(q.item));
            case SCOUT -> word("qs.scout", to(q.place, q.home, at));
            case DEFEND -> word("qs.defend", q.giverName);
            case HUNT -> word("qs.hunt", q.stage == 2 ? q.need : q.need - q.have, q.giverName);
            case GRUDGE -> word("qs.grudge", grudgeName(q), q.giverName);
            case STORY -> class_2561.method_43469("quest.opus." + q.item, q.have, q.need);
        };
    }

    /** The bounty target's name: a faction's champion, or an outlaw with an epithet. */
    public static class_5250 outlaw(Quest q) {
        // After the 9-character champion: prefix, the rest must be a faction's serialized name.
        if (q.place.startsWith("champion:"))
            return word("champion", q.targetName,
                    dat(faction(q.place.substring(9))));
        // an epithet chosen by the quest seed
        return word("outlaw", q.targetName,
                class_2561.method_43471("talk.remains.q.epithet."
                + Math.abs(q.seed) % Math.max(1, Lines.count("q.epithet"))));
    }

    public static class_2561 item(String id) {
        class_1792 it = class_7923.field_41178
                .method_63535(class_2960.method_60654(id));
        return it.method_63680();
    }

    /**
     * Returns null when no name matches; body and summary show "?" for slay and defend then.
     */
    public static @Nullable Faction faction(String name) {
        for (var f : Faction.values()) if (f.method_15434().equals(name)) return f;
        return null;
    }
}

/*
 * Keeps a player's caravan escort as a compound under KEY in the player's persisted data: the
 * leader's id, the member count, the start time and the encoded destination. accept writes that
 * record and puts a story quest at the front of the player's quests. tick keeps the deal going: it
 * replaces a dead or unloaded leader with a nearby caravan member, ends the deal on timeout or
 * distance, and pays out once the leader has no destination. end removes both record and quest,
 * giveUp only the record, forget only the quest.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.remains.opus.social.Coins;
import dev.jonas.remains.opus.social.Lines;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.opus.social.Texts;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1928;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Escorting a guild caravan: the player stays with its leader until he reaches
 * his destination and is paid per surviving member. Betraying it calls an ambush.
 */
public final class Escort {
    static final String KEY = "opus_escort";
    public static final String TASK = "escort:caravan";
    /**
     * Pay is BASE plus EACH per living member: three members give 30 + 25 × 3 = 105.
     */
    private static final int EACH = 25, BASE = 30;
    /**
     * Measured as level time since the stored start.
     */
    private static final long LONGEST = 72000L; // an hour of real time to get him there

    private Escort() {}

    /**
     * A leader is a roaming guild-caravan folk with no leader of its own and somewhere to go.
     */
    public static boolean leads(Folk f) {
        return f.roamer() && "guild_caravan".equals(f.party()) && f.leader() == null
                && f.destination() != null;
    }

    /**
     * True while the record exists, whether or not the leader is loaded.
     */
    public static boolean escorting(class_3222 p) {
        return Persist.of(p).method_10545(KEY);
    }

    private static List<Folk> members(class_3218 level, Folk lead) {
        // Counts the leader itself plus living folk within 32 of it that name it as leader.
        return level.method_8390(Folk.class, lead.method_5829().method_1014(32.0),
                f -> f.method_5805() && (f == lead || lead.method_5667().equals(f.leader())));
    }

    /** A deal made. The story quest is plain: get him there. */
    public static class_5250 accept(class_3222 p, Folk lead, Random r) {
        class_2487 t = new class_2487();
        t.method_10566("lead", Nbt.uuid(lead.method_5667()));
        t.method_10569("count", members(p.method_51469(), lead).size());
        t.method_10544("since", p.method_51469().method_75260());
        // Written only when there is a destination; tick reuses it when a new leader takes over.
        if (lead.destination() != null) t.method_10544("to", lead.destination().method_10063());
        Persist.of(p).method_10566(KEY, t);
        Standing s = Social.of(p);
        // Any earlier escort quest is removed first, so only one stays, at index 0.
        s.quests.removeIf(q -> q.place.equals(TASK));
        Quest q = new Quest();
        q.type = Quest.Type.STORY; q.item = "escort"; q.place = TASK;
        q.giverName = lead.method_5477().getString();
        q.faction = Faction.GUILD.method_15434();
        q.dim = p.method_51469().method_27983().method_29177().toString();
        q.target = lead.destination();
        q.home = lead.destination() != null ? lead.destination() : lead.method_24515();
        q.made = p.method_51469().method_75260();
        q.seed = lead.method_5667().hashCode();
        s.quests.add(0, q);
        Attach.set(p, Social.STANDING, s);
        return Lines.pick("escort.yes", r);
    }

    /** The ambush, and your name on it. */
    public static class_5250 betray(class_3222 p, Folk lead, Random r) {
        class_3218 level = p.method_51469();
        // The player is passed to the ambush here, unlike the random raid in tick, which passes
        // null; the escort record itself is left as is.
        Ambush.raid(level, lead, p);
        Social.rep(p, Faction.BANDIT, +15, false);
        Social.rep(p, Faction.GUILD, -30, false);
        return Lines.pick("escort.betrayed", r);
    }

    static void tick(class_3222 p, class_3218 level, Random r) {
        class_2487 t = Persist.of(p).method_68568(KEY);
        UUID id = t.method_10545("lead") ? Nbt.uuid(t.method_10580("lead")) : null;
        // The leader counts only if loaded in this level and alive; with no stored lead, id is
        // null and the takeover runs.
        Folk lead = id != null && level.method_66347(id) instanceof Folk f && f.method_5805() ? f : null;
        if (lead == null) {
            // The leader is gone: another caravan member nearby takes over and
            // the rest of the caravan follows him.
            Folk next = level.method_8390(Folk.class, p.method_5829().method_1014(48.0),
                            c -> c.method_5805() && c.roamer() && "guild_caravan".equals(c.party()))
                    .stream().findFirst().orElse(null);
            if (next == null) { end(p, "msg.escort.wiped", 0); return; }
            // A follower is promoted with the stored destination, or with one from Roaming.onward
            // when "to" is missing; one already leading keeps its own.
            if (next.leader() != null) {
                next.setLeader(null);
                next.setDestination(id != null && t.method_10545("to")
                        ? class_2338.method_10092(t.method_68080("to", 0L)) : Roaming.onward(level, next.method_24515()));
                next.refreshGoals();
            }
            for (Folk follower : level.method_8390(Folk.class,
                    next.method_5829().method_1014(32.0),
                    c -> c != next && c.method_5805() && "guild_caravan".equals(c.party()))) {
                follower.setLeader(next.method_5667());
                follower.refreshGoals();
            }
            t.method_10566("lead", Nbt.uuid(next.method_5667()));
            lead = next;
        }
        // Fails on running past LONGEST or on straying more than 96 from the leader.
        if (level.method_75260() - t.method_68080("since", 0L) > LONGEST
                || !p.method_24515().method_19771(lead.method_24515(), 96.0)) {
            end(p, "msg.escort.lost", 0); return;
        }
        // A cleared destination means arrival, and pay counts who is alive now: a leader plus two
        // followers gives 105 coins and 6 guild standing.
        if (lead.destination() == null) {
            int alive = members(level, lead).size();
            int pay = BASE + EACH * alive;
            Coins.give(p, pay);
            Social.rep(p, Faction.GUILD, 3 + alive, false);
            end(p, "msg.escort.paid", pay);
            return;
        }
        // at most one bandit raid strikes along the way
        if (!t.method_68566("raided", false) && r.nextFloat() < 0.12f
                && (Boolean) level.method_64395().method_76185(class_1928.field_19390)) {
            t.method_10556("raided", true);
            Ambush.raid(level, lead, null);
        }
    }

    static void forget(class_3222 p) {
        Standing s = Social.of(p);
        if (s.quests.removeIf(q -> q.place.equals(TASK))) Attach.set(p, Social.STANDING, s);
    }

    public static void giveUp(class_3222 p) {
        Persist.of(p).method_10551(KEY);
    }

    private static void end(class_3222 p, String msg, int pay) {
        // Clears the record before the quest, so a later tick finds nothing to continue.
        Persist.of(p).method_10551(KEY);
        Standing s = Social.of(p);
        if (s.quests.removeIf(q -> q.place.equals(TASK))) Attach.set(p, Social.STANDING, s);
        // Paid and unpaid endings are shown in different colours.
        p.method_7353(Texts.word(msg, Coins.text(pay))
                .method_27692(pay > 0 ? class_124.field_1060 : class_124.field_1080), false);
    }

    /** The caravan leader the player is escorting, if he is loaded. */
    @Nullable static Folk lead(class_3222 p) {
        // Unlike tick, this does not check that the leader is alive.
        class_2487 t = Persist.of(p).method_68568(KEY);
        return t.method_10545("lead")
                && p.method_51469().method_66347(Nbt.uuid(t.method_10580("lead"))) instanceof Folk f ? f : null;
    }
}

/*
 * Holds one player's standing with the factions and converts it to and from an NBT compound, which
 * is how CODEC carries it. Reputation goes through setRep, which clamps it, and any faction
 * without an entry reads as zero. save writes every field except seatTried. load rebuilds each
 * field and uses a default whenever a key is missing.
 */
package dev.jonas.remains.opus.social;

import com.mojang.serialization.Codec;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.opus.living.Faction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_3532;

/**
 * A player's standing with the factions: reputation, oath, finished and open quests,
 * recruits and progress.
 */
public final class Standing {

    /**
     * Kept private so that writes through setRep are clamped. Factions never set have no entry,
     * and rep(Faction) reports them as 0.
     */
    private final Map<Faction, Integer> rep = new EnumMap<>(Faction.class);

    /** The faction sworn to, if any. */
    @Nullable
    public Faction oath;
    /** When the oath was taken. */
    public long sworn;
    /** Quests finished for each faction. */
    public final Map<Faction, Integer> done = new EnumMap<>(Faction.class);
    /** Quests finished since the oath was taken. */
    public int doneSinceOath;

    public static final int MAX_QUESTS = 5;

    /**
     * Saved and loaded in list order. quest(UUID) returns the first entry whose id matches, so a
     * duplicate id hides any later entry.
     */
    public final List<Quest> quests = new ArrayList<>();
    /** Recruited companions. */
    public final Set<UUID> recruits = new HashSet<>();

    /** Progress steps, in order. */
    public enum Step { MEET, TRUST, SWEAR, PROVE, SEAT, LAST, HERO }

    /**
     * MEET is also the fallback that load uses when the saved step name is missing or unknown.
     */
    public Step step = Step.MEET;

    /** Position of the seat, if any. */
    @Nullable
    public class_2338 seat;

    /** What is being tracked; empty when nothing is. */
    public String tracked = "";
    /** When a seat was last tried; not saved. */
    public transient int seatTried = -100000;
    /** Jokes heard so far. */
    public int jokesHeard;

    public int rep(Faction f) {
        return rep.getOrDefault(f, 0);
    }

    public void setRep(Faction f, int v) {
        // Clamps to the range -100 to 100. For example, setRep(f, 130) stores 100 and setRep(f,
        // -250) stores -100.
        rep.put(f, class_3532.method_15340(v, -100, 100));
    }

    public Rep tier(Faction f) {
        return Rep.of(rep(f));
    }

    @Nullable
    public Quest quest(UUID id) {
        for (var q : quests) if (q.id.equals(id)) return q;
        return null;
    }

    /** Counts side quests that are not yet finished. */
    public int sideQuests() {
        int n = 0;
        // Stage 2 counts as finished, and main quests are never counted, whatever their stage.
        for (var q : quests) if (!q.main && q.stage != 2) n++;
        return n;
    }

    /**
     * Decoding goes through load and encoding through save, so both directions keep the same key
     * names.
     */
    public static final Codec<Standing> CODEC =
            class_2487.field_25128.xmap(Standing::load, Standing::save);

    public class_2487 save() {
        var tag = new class_2487();
        var reps = new class_2487();
        for (var e : rep.entrySet()) reps.method_10569(e.getKey().method_15434(), e.getValue());
        tag.method_10566("Rep", reps);
        var dones = new class_2487();
        for (var e : done.entrySet()) dones.method_10569(e.getKey().method_15434(), e.getValue());
        tag.method_10566("Done", dones);
        // Omitted when null, so load finds no matching faction and leaves oath null.
        if (oath != null) tag.method_10582("Oath", oath.method_15434());
        tag.method_10544("Sworn", sworn);
        tag.method_10569("DoneSinceOath", doneSinceOath);
        var qs = new class_2499();
        for (var q : quests) qs.add(q.save());
        tag.method_10566("Quests", qs);
        var rs = new class_2499();
        for (var u : recruits) rs.add(Nbt.uuid(u));
        tag.method_10566("Recruits", rs);
        tag.method_10582("Step", step.name());
        if (seat != null) tag.method_67494("Seat", class_2338.field_25064, seat);
        tag.method_10569("Jokes", jokesHeard);
        // Written only when non-empty. load reads a missing key back as the empty string.
        if (!tracked.isEmpty()) tag.method_10582("Tracked", tracked);
        return tag;
    }

    public static Standing load(class_2487 tag) {
        var s = new Standing();
        var reps = tag.method_68568("Rep");
        var dones = tag.method_68568("Done");
        for (var f : Faction.values()) {
            // Loops over the known factions, so keys in the tag for other names are ignored.
            // Factions without a key stay absent.
            if (reps.method_10545(f.method_15434())) s.rep.put(f, reps.method_68083(f.method_15434(), 0));
            if (dones.method_10545(f.method_15434())) s.done.put(f, dones.method_68083(f.method_15434(), 0));
            if (f.method_15434().equals(tag.method_68564("Oath", ""))) s.oath = f;
        }
        s.sworn = tag.method_68080("Sworn", 0L);
        s.doneSinceOath = tag.method_68083("DoneSinceOath", 0);
        // Each entry is cast to a compound, so the list must hold only compounds written by
        // Quest.save.
        for (class_2520 q : tag.method_68569("Quests")) s.quests.add(Quest.load((class_2487) q));
        for (class_2520 u : tag.method_68569("Recruits")) s.recruits.add(Nbt.uuid(u));
        try {
            // valueOf throws on a missing or unknown name, and the catch then falls back to MEET.
            s.step = Step.valueOf(tag.method_68564("Step", ""));
        } catch (IllegalArgumentException e) {
            s.step = Step.MEET;
        }
        // A missing or unreadable Seat entry leaves seat null.
        s.seat = tag.method_67491("Seat", class_2338.field_25064).orElse(null);
        s.jokesHeard = tag.method_68083("Jokes", 0);
        s.tracked = tag.method_68564("Tracked", "");
        return s;
    }
}

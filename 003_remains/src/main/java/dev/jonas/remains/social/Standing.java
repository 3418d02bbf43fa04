/*
 * Holds one player's per-faction reputation and quest counts, sworn oath, active quests, recruits,
 * story step, seat and a joke counter. It converts all of this to and from a CompoundTag, and
 * CODEC exposes that conversion through xmap. Reputation is read with a default of 0 and written
 * clamped to -100..100.
 */
package dev.jonas.remains.social;

import com.mojang.serialization.Codec;

import dev.jonas.remains.living.Faction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;

/**
 * The player's standing with the world: reputation, oath, quests,
 * recruits and story progress.
 */
public final class Standing {

    public static final int MAX_QUESTS = 5;

    /** Story progress. */
    public enum Step { MEET, TRUST, SWEAR, PROVE, SEAT, LAST, HERO }

    /**
     * A faction with no entry counts as 0, which Rep.of places in UNKNOWN.
     */
    private final Map<Faction, Integer> rep = new EnumMap<>(Faction.class);
    @Nullable public Faction oath;
    public long sworn;
    /** Quests finished per faction. */
    public final Map<Faction, Integer> done = new EnumMap<>(Faction.class);
    /** Quests finished since the oath. */
    public int doneSinceOath;
    public final List<Quest> quests = new ArrayList<>();
    public final Set<UUID> recruits = new HashSet<>();
    public Step step = Step.MEET;
    @Nullable public BlockPos seat;
    public int jokesHeard;

    public int rep(Faction f) { return rep.getOrDefault(f, 0); }

    public void setRep(Faction f, int v) {
        // Example: setting 130 stores 100.
        rep.put(f, Mth.clamp(v, Rep.MIN, Rep.MAX));
    }

    public Rep tier(Faction f) { return Rep.of(rep(f)); }

    @Nullable
    public Quest quest(UUID id) {
        // Linear scan. Returns null when no quest has this id.
        for (Quest q : quests) if (q.id.equals(id)) return q;
        return null;
    }

    public int sideQuests() {
        int n = 0;
        // Counts quests that are not main quests and whose stage is not 2.
        for (Quest q : quests) if (!q.main && q.stage != 2) n++;
        return n;
    }

    /**
     * Decoding runs load and encoding runs save.
     */
    public static final Codec<Standing> CODEC =
        CompoundTag.CODEC.xmap(Standing::load, Standing::save);

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        CompoundTag r = new CompoundTag();
        for (var e : rep.entrySet()) r.putInt(e.getKey().getSerializedName(), e.getValue());
        t.put("Rep", r);
        CompoundTag d = new CompoundTag();
        for (var e : done.entrySet()) d.putInt(e.getKey().getSerializedName(), e.getValue());
        t.put("Done", d);
        // The Oath key is written only when an oath is set.
        if (oath != null) t.putString("Oath", oath.getSerializedName());
        t.putLong("Sworn", sworn);
        t.putInt("DoneSinceOath", doneSinceOath);
        ListTag qs = new ListTag();
        for (Quest q : quests) qs.add(q.save());
        t.put("Quests", qs);
        ListTag rs = new ListTag();
        for (UUID u : recruits) rs.add(NbtUtils.createUUID(u));
        t.put("Recruits", rs);
        t.putString("Step", step.name());
        if (seat != null) t.put("Seat", NbtUtils.writeBlockPos(seat));
        t.putInt("Jokes", jokesHeard);
        return t;
    }

    public static Standing load(CompoundTag t) {
        Standing s = new Standing();
        CompoundTag r = t.getCompound("Rep"), d = t.getCompound("Done");
        // Only keys that match a current faction name are read back. Anything else in the tag is
        // dropped.
        for (Faction f : Faction.values()) {
            if (r.contains(f.getSerializedName())) s.rep.put(f, r.getInt(f.getSerializedName()));
            if (d.contains(f.getSerializedName())) s.done.put(f, d.getInt(f.getSerializedName()));
            if (f.getSerializedName().equals(t.getString("Oath"))) s.oath = f;
        }
        s.sworn = t.getLong("Sworn");
        s.doneSinceOath = t.getInt("DoneSinceOath");
        // NBT type 10 is a compound and 11 an int array, the form createUUID writes.
        for (Tag q : t.getList("Quests", 10)) s.quests.add(Quest.load((CompoundTag) q));
        for (Tag u : t.getList("Recruits", 11)) s.recruits.add(NbtUtils.loadUUID(u));
        // A missing or unknown step name falls back to MEET.
        try { s.step = Step.valueOf(t.getString("Step")); } catch (IllegalArgumentException e) { s.step = Step.MEET; }
        // A missing seat loads as null.
        s.seat = NbtUtils.readBlockPos(t, "Seat").orElse(null);
        s.jokesHeard = t.getInt("Jokes");
        return s;
    }
}

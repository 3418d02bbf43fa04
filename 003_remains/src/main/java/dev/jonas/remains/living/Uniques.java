package dev.jonas.remains.living;

import dev.jonas.remains.boss.BossFight;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One-of-a-kind roles, stored with the overworld: which entity currently holds
 * each role, and which roles have died.
 */
public final class Uniques extends SavedData {
    private final Map<String, UUID> alive = new HashMap<>();
    private final Set<String> dead = new HashSet<>();

    /**
     * Always reads the overworld's storage, whatever level is passed, so every dimension shares
     * one record. It is created empty on first use.
     */
    private static Uniques get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Uniques::new, Uniques::load), "remains_uniques");
    }

    /**
     * Claim the role for {@code who}. Fails for a null role, a dead role, or one
     * already held by someone else.
     */
    public static boolean claim(ServerLevel level, @Nullable ResourceLocation role, UUID who) {
        if (role == null) {
            return false;
        }
        // Returns before the record is read or written, so claims made in test mode are never
        // stored.
        if (BossFight.test) {
            return true; /* in test mode every claim succeeds */
        }
        Uniques q = get(level);
        String key = role.toString();
        if (q.dead.contains(key)) {
            return false;
        }
        UUID have = q.alive.get(key);
        // The first claimant takes the role. A repeat claim by the same holder still succeeds, and
        // any other UUID fails.
        if (have == null) {
            q.alive.put(key, who);
            q.setDirty();
            return true;
        }
        return have.equals(who);
    }

    /** The holder died; the role is marked dead and can no longer be claimed. */
    public static void died(ServerLevel level, @Nullable ResourceLocation role) {
        if (role == null) {
            return;
        }
        // Works even if the role was never claimed. The role is marked dead all the same.
        Uniques q = get(level);
        q.alive.remove(role.toString());
        q.dead.add(role.toString());
        q.setDirty();
    }

    /** Clears every claim and every death, so each role can be claimed again. */
    public static void forget(ServerLevel level) {
        Uniques q = get(level);
        q.alive.clear();
        q.dead.clear();
        q.setDirty();
    }

    public static boolean isDead(ServerLevel level, ResourceLocation role) {
        return get(level).dead.contains(role.toString());
    }

    private static Uniques load(CompoundTag tag, HolderLookup.Provider lookup) {
        Uniques q = new Uniques();
        CompoundTag alive = tag.getCompound("Alive");
        for (String key : alive.getAllKeys()) {
            q.alive.put(key, alive.getUUID(key));
        }
        // A missing list, or one of another element type, reads as empty, so old saves load with
        // nothing dead.
        for (Tag t : tag.getList("Dead", Tag.TAG_STRING)) {
            q.dead.add(t.getAsString());
        }
        return q;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag alive = new CompoundTag();
        // Keys are role ids as strings, matching the keys that load reads back with getUUID.
        this.alive.forEach(alive::putUUID);
        tag.put("Alive", alive);
        ListTag dead = new ListTag();
        for (String key : this.dead) {
            dead.add(StringTag.valueOf(key));
        }
        tag.put("Dead", dead);
        return tag;
    }
}

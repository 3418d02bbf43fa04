/*
 * Keeps a persistent list of generated scenes in the overworld's saved data under
 * "remains_scenes". Each entry holds a dimension id, a kind and a position. Worldgen calls note,
 * which pushes entries onto a concurrent queue. The tick listener installed by register drains
 * that queue into the log on the server thread and marks the log dirty so it gets written. forget
 * drops page entries at a position. load and save map entries to and from an "Entries" list of
 * compound tags, with positions packed as longs.
 */
package dev.jonas.remains.world;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Persistent log of generated scenes, stored with the overworld's saved data.
 */
public final class SceneLog extends SavedData {

    public record Entry(String dim, String kind, BlockPos pos) {
    }

    /**
     * Worldgen threads add to this queue and only tick removes from it, so note never touches the
     * ArrayList directly.
     */
    private static final ConcurrentLinkedQueue<Entry> PENDING = new ConcurrentLinkedQueue<>();

    /** Queues a scene from worldgen; it is added to the log on the next server tick. */
    public static void note(LevelAccessor level, String kind, BlockPos pos) {
        // A worldgen region resolves to its backing level's dimension. An accessor that is neither
        // kind yields null, and that scene is not recorded.
        ResourceKey<Level> dim = level instanceof WorldGenLevel w ? w.getLevel().dimension()
                : level instanceof Level l ? l.dimension() : null;
        if (dim != null)
            PENDING.add(new Entry(dim.location().toString(), kind, pos.immutable()));
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener(SceneLog::tick);
    }

    /** Removes the page entries at {@code pos}. */
    public static void forget(ServerLevel level, BlockPos pos) {
        get(level.getServer()).entries.removeIf(
                e -> e.pos().equals(pos) && e.kind().startsWith("page"));
        get(level.getServer()).setDirty();
    }

    private static void tick(ServerTickEvent.Post e) {
        // Skips the saved-data lookup on ticks with nothing queued.
        if (PENDING.isEmpty()) return;
        SceneLog log = get(e.getServer());
        // Polling until null also picks up entries queued while the loop runs.
        for (Entry n; (n = PENDING.poll()) != null; ) log.entries.add(n);
        log.setDirty();
    }

    private final List<Entry> entries = new ArrayList<>();

    /**
     * The first call loads the log from disk or creates an empty one, and later calls return the
     * stored instance. Scenes from every dimension share this one overworld log.
     */
    public static SceneLog get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(SceneLog::new, SceneLog::load), "remains_scenes");
    }

    public List<Entry> entries() {
        return entries;
    }

    private static SceneLog load(CompoundTag tag, HolderLookup.Provider registries) {
        SceneLog log = new SceneLog();
        // A missing "Entries" list reads as empty, so the log starts empty. Each Pos is unpacked
        // from the long written by asLong in save.
        for (Tag t : tag.getList("Entries", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) t;
            log.entries.add(new Entry(c.getString("Dim"), c.getString("Kind"),
                    BlockPos.of(c.getLong("Pos"))));
        }
        return log;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag c = new CompoundTag();
            c.putString("Dim", e.dim());
            c.putString("Kind", e.kind());
            c.putLong("Pos", e.pos().asLong());
            list.add(c);
        }
        tag.put("Entries", list);
        return tag;
    }
}

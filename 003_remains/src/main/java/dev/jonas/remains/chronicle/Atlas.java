package dev.jonas.remains.chronicle;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.common.util.INBTSerializable;

/**
 * The back of the Chronicle: what the player has actually walked. Two layers:
 *
 * <ul>
 *   <li><b>Land</b>: per dimension, {@code chunkKey -> packed colour swatch},
 *       sampled from loaded chunks around the player in dimensions without a
 *       ceiling.</li>
 *   <li><b>Places</b>: structures the player stands in, either {@code remains:<kind>}
 *       structures or the vanilla landmarks listed in {@link #VANILLA}.</li>
 * </ul>
 */
public final class Atlas implements INBTSerializable<CompoundTag> {
    /**
     * REACH 4 visits a 9 by 9 square, 81 chunks per tick.
     */
    private static final int REACH = 4;          // (2r+1)^2 chunks sampled per tick
    /**
     * The cap is checked once before the loop, so one tick can add up to 81 more. At 59,999 known
     * chunks a dimension can reach 60,080.
     */
    private static final int MAX_CHUNKS = 60_000; // per dimension; no new chunks are sampled past this
    /**
     * A 97 by 97 chunk square, 9,409 chunks at most.
     */
    public static final int SHOWN = 48;          // chunks either side the client maps
    private static final int VERSION = 3;        // save format version

    /** dimension -> chunkKey -> packed colours. */
    private final Map<String, Long2IntOpenHashMap> land = new HashMap<>();
    private final List<Place> places = new ArrayList<>();

    public record Place(String dim, String kind, int x, int z) {}

    /** Vanilla structure ids shown on the map, and the place kind each counts as;
     *  {@code remains:} structures use their path as the kind. */
    private static final Map<String, String> VANILLA = Map.ofEntries(
            Map.entry("minecraft:village_plains", "village"),
            Map.entry("minecraft:village_desert", "village"),
            Map.entry("minecraft:village_savanna", "village"),
            Map.entry("minecraft:village_snowy", "village"),
            Map.entry("minecraft:village_taiga", "village"),
            Map.entry("minecraft:pillager_outpost", "outpost"),
            Map.entry("minecraft:mansion", "mansion"),
            Map.entry("minecraft:desert_pyramid", "temple"),
            Map.entry("minecraft:jungle_pyramid", "temple"),
            Map.entry("minecraft:swamp_hut", "witch_hut"),
            Map.entry("minecraft:igloo", "igloo"),
            Map.entry("minecraft:monument", "monument"),
            Map.entry("minecraft:trial_chambers", "trial_chambers"),
            Map.entry("minecraft:ancient_city", "ancient_city"),
            Map.entry("minecraft:fortress", "fortress"),
            Map.entry("minecraft:bastion_remnant", "bastion"),
            Map.entry("minecraft:end_city", "end_city"));

    /**
     * Each player has their own atlas.
     */
    public static Atlas of(ServerPlayer p) {
        return p.getData(Chronicle.ATLAS);
    }

    /** Samples the land ring around the player, then looks for places. */
    public static void tick(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        Atlas a = of(p);
        String dim = level.dimension().location().toString();
        // Land is skipped in dimensions with a ceiling, but places are still discovered there.
        if (!level.dimensionType().hasCeiling()) {
            Long2IntOpenHashMap known = a.land.computeIfAbsent(dim, k -> new Long2IntOpenHashMap());
            if (known.size() < MAX_CHUNKS) {
                ChunkPos c = p.chunkPosition();
                for (int dx = -REACH; dx <= REACH; dx++) for (int dz = -REACH; dz <= REACH; dz++) {
                    long key = ChunkPos.asLong(c.x + dx, c.z + dz);
                    // A sampled chunk is never sampled again, so later terrain changes do not
                    // show.
                    if (known.containsKey(key)) continue;
                    // getChunkNow never loads a chunk. An unloaded chunk stays unknown and is
                    // tried again on a later tick.
                    LevelChunk chunk = level.getChunkSource().getChunkNow(c.x + dx, c.z + dz);
                    if (chunk != null) known.put(key, sample(level, chunk));
                }
            }
        }
        a.discover(p, level, dim);
    }

    /** Samples four surface colours per chunk (quadrant centres) with a light
     *  shade: each byte is a packed map colour id with a 3-step brightness, so
     *  slopes read at a glance just like the vanilla map item. */
    private static int sample(ServerLevel level, LevelChunk chunk) {
        int out = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int k = 0; k < 4; k++) {
            // Bit 0 picks x and bit 1 picks z: k=0 is (4,4), 1 is (12,4), 2 is (4,12), 3 is
            // (12,12).
            int lx = (k & 1) == 0 ? 4 : 12, lz = (k & 2) == 0 ? 4 : 12;
            // The heightmap gives the first free block above the surface, so minus one is the top
            // block itself.
            int y = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz) - 1;
            // The shade compares with the block 4 to the north, at lz 0 or 8, which stays inside
            // the chunk.
            int north = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, lx, lz - 4) - 1;
            m.set(chunk.getPos().getMinBlockX() + lx, y, chunk.getPos().getMinBlockZ() + lz);
            MapColor col = chunk.getBlockState(m).getMapColor(level, m);
            // Water is always normal brightness, so it reads flat.
            MapColor.Brightness b = col == MapColor.WATER ? MapColor.Brightness.NORMAL
                    : y > north ? MapColor.Brightness.HIGH
                    : y < north ? MapColor.Brightness.LOW : MapColor.Brightness.NORMAL;
            // Byte k holds quadrant k. The mask stops a high packed id from spilling into the
            // other bytes.
            out |= (col.getPackedId(b) & 0xFF) << (k * 8);
        }
        return out;
    }

    private void discover(ServerPlayer p, ServerLevel level, String dim) {
        Map<Structure, LongSet> here = level.structureManager().getAllStructuresAt(p.blockPosition());
        if (here.isEmpty()) return;
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (Map.Entry<Structure, LongSet> e : here.entrySet()) {
            ResourceLocation id = registry.getKey(e.getKey());
            if (id == null) continue;
            // A remains structure's kind is its path. Other structures count only if listed in
            // VANILLA.
            String kind = id.getNamespace().equals("remains") ? id.getPath() : VANILLA.get(id.toString());
            if (kind == null) continue;
            StructureStart start = level.structureManager().getStructureAt(p.blockPosition(), e.getKey());
            if (!start.isValid()) continue;
            BlockPos mid = start.getBoundingBox().getCenter();
            // Underground kinds only count once the player is well below the surface.
            boolean cave = kind.equals("cave_dead") || kind.equals("dripstone_dead") || kind.equals("deep_dark_dead");
            // Cave kinds need the player at least 6 blocks below the ocean floor heightmap; with a
            // floor at 64, that means y 58 or lower.
            if (cave && p.getBlockY() > p.level().getHeight(Heightmap.Types.OCEAN_FLOOR, p.getBlockX(), p.getBlockZ()) - 6) continue;
            int x = mid.getX(), z = mid.getZ();
            // Places are de-duplicated by position only. Any recorded place of any kind within 24
            // blocks on both axes blocks a new one.
            if (known(dim, x, z)) continue;
            places.add(new Place(dim, kind, x, z));
            // true sends the message to the action bar.
            p.displayClientMessage(Component.translatable("gui.remains.atlas.found",
                            Component.translatable("atlas.remains." + kind))
                    .withColor(0xD8C08A), true);
            // A null player means everyone nearby hears it, including this player.
            level.playSound(null, p.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 0.8f, 1.1f);
        }
    }

    /** Whether a place within 24 blocks is already recorded in this dimension. */
    private boolean known(String dim, int x, int z) {
        for (Place pl : places) {
            if (pl.dim.equals(dim) && Math.abs(pl.x - x) < 24 && Math.abs(pl.z - z) < 24) return true;
        }
        return false;
    }

    /**
     * Opening snapshot: the land within {@link #SHOWN} chunks of the player, this
     * dimension's places, and the story and task pins.
     */
    public CompoundTag snapshot(ServerPlayer p, Set<String> deadRulers) {
        CompoundTag out = new CompoundTag();
        String dim = p.level().dimension().location().toString();
        ChunkPos c = p.chunkPosition();
        out.putInt("cx", c.x);
        out.putInt("cz", c.z);
        out.putDouble("px", p.getX());
        out.putDouble("pz", p.getZ());
        out.putFloat("yaw", p.getYRot());
        out.putBoolean("sky", !p.level().dimensionType().hasCeiling());
        Long2IntOpenHashMap known = land.get(dim);
        List<Long> keys = new ArrayList<>();
        List<Integer> cols = new ArrayList<>();
        if (known != null) for (var e : known.long2IntEntrySet()) {
            long k = e.getLongKey();
            // A square window: both axes must be within SHOWN chunks of the centre.
            if (Math.abs(ChunkPos.getX(k) - c.x) <= SHOWN && Math.abs(ChunkPos.getZ(k) - c.z) <= SHOWN) {
                keys.add(k);
                cols.add(e.getIntValue());
            }
        }
        // keys and cols are parallel: index i of cols is the swatch for index i of keys.
        out.putLongArray("keys", keys.stream().mapToLong(Long::longValue).toArray());
        out.putIntArray("cols", cols.stream().mapToInt(Integer::intValue).toArray());
        ListTag list = new ListTag();
        for (Place pl : places) {
            if (!pl.dim.equals(dim)) continue;
            CompoundTag t = new CompoundTag();
            t.putString("kind", pl.kind);
            t.putInt("x", pl.x);
            t.putInt("z", pl.z);
            String ruler = RULERS.get(pl.kind);
            if (ruler != null) {
                t.putString("ruler", ruler);
                // Only places with a ruler get the ruler and dead fields.
                t.putBoolean("dead", deadRulers.contains(ruler));
            }
            list.add(t);
        }
        out.put("places", list);
        // Pins for the client to draw: the story target, and the task target
        // when it is in this dimension.
        var story = Guide.storyTarget(p);
        if (story != null) {
            out.putInt("sx", story.getX());
            out.putInt("sz", story.getZ());
        }
        GlobalPos task = Guide.task(p);
        // The story pin is sent whatever its dimension; the task pin only when it is in this one.
        if (task != null && task.dimension() == p.level().dimension()) {
            out.putInt("tx", task.pos().getX());
            out.putInt("tz", task.pos().getZ());
        }
        return out;
    }

    /** Streaming recentre: the land window around a new centre (land only). */
    public CompoundTag window(String dim, int cx, int cz) {
        CompoundTag out = new CompoundTag();
        out.putInt("cx", cx);
        out.putInt("cz", cz);
        Long2IntOpenHashMap known = land.get(dim);
        List<Long> keys = new ArrayList<>();
        List<Integer> cols = new ArrayList<>();
        if (known != null) for (var e : known.long2IntEntrySet()) {
            long k = e.getLongKey();
            if (Math.abs(ChunkPos.getX(k) - cx) <= SHOWN && Math.abs(ChunkPos.getZ(k) - cz) <= SHOWN) {
                keys.add(k);
                cols.add(e.getIntValue());
            }
        }
        out.putLongArray("keys", keys.stream().mapToLong(Long::longValue).toArray());
        out.putIntArray("cols", cols.stream().mapToInt(Integer::intValue).toArray());
        return out;
    }

    /** Place kind -> the ruler seated there. */
    public static final Map<String, String> RULERS = Map.of(
            "barrow_keep", "lord_barrow",
            "tusk_stronghold", "chief_grukk",
            "elf_grove", "elf_queen",
            "guild_hall", "master_voss",
            "ashen_hold", "ember_king",
            "void_spire", "high_seer");

    /** Whether the player has found the place this ruler is seated at. */
    public boolean foundSeat(String ruler) {
        for (Place pl : places) {
            // Places with no ruler give null from RULERS.get, which never equals the ruler.
            // Dimension is not checked.
            if (ruler.equals(RULERS.get(pl.kind))) return true;
        }
        return false;
    }

    /** Total places discovered so far. */
    public int placesFound() {
        return places.size();
    }

    /** { "land 1234 chunks (987 coloured), places 5" }: mapper sanity at a glance. */
    public String debug(String dim) {
        Long2IntOpenHashMap known = land.get(dim);
        int coloured = 0;
        // Any swatch that is not zero counts as coloured.
        if (known != null) for (int v : known.values()) if (v != 0) coloured++;
        return "land " + (known == null ? 0 : known.size()) + " chunks (" + coloured
                + " coloured), places " + places.size();
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("v", VERSION);
        CompoundTag lands = new CompoundTag();
        land.forEach((dim, map) -> {
            CompoundTag t = new CompoundTag();
            long[] k = new long[map.size()];
            int[] v = new int[map.size()];
            int i = 0;
            for (var e : map.long2IntEntrySet()) {
                k[i] = e.getLongKey();
                v[i++] = e.getIntValue();
            }
            t.putLongArray("k", k);
            t.putIntArray("v", v);
            lands.put(dim, t);
        });
        tag.put("land", lands);
        ListTag list = new ListTag();
        for (Place p : places) {
            CompoundTag t = new CompoundTag();
            t.putString("dim", p.dim);
            t.putString("kind", p.kind);
            t.putInt("x", p.x);
            t.putInt("z", p.z);
            list.add(t);
        }
        tag.put("places", list);
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider registries, CompoundTag tag) {
        land.clear();
        places.clear();
        // Checked after clearing, so an old or unversioned save (v reads 0) leaves an empty atlas.
        if (tag.getInt("v") < VERSION) return; // older saves are dropped and mapped afresh
        CompoundTag lands = tag.getCompound("land");
        for (String dim : lands.getAllKeys()) {
            CompoundTag t = lands.getCompound(dim);
            long[] k = t.getLongArray("k");
            int[] v = t.getIntArray("v");
            Long2IntOpenHashMap map = new Long2IntOpenHashMap(k.length);
            // If the arrays differ in length, entries beyond the shorter one are dropped.
            for (int i = 0; i < Math.min(k.length, v.length); i++) map.put(k[i], v[i]);
            land.put(dim, map);
        }
        // 10 is the compound tag type; entries of other types are not returned.
        for (Tag t : tag.getList("places", 10)) {
            CompoundTag c = (CompoundTag) t;
            places.add(new Place(c.getString("dim"), c.getString("kind"), c.getInt("x"), c.getInt("z")));
        }
    }
}

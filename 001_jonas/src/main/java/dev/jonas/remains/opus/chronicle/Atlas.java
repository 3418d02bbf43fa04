/*
 * Keeps a per-player record of explored land and found structures, held on the player through an
 * attachment and saved to and loaded from NBT. On each tick, survey packs every loaded,
 * not-yet-known chunk in a 9×9 square around the player into one int of four shaded colour bytes.
 * That land is keyed by dimension id or, in ceilinged dimensions, by 32-block height band.
 * discover then records each qualifying structure the player stands in, calls Journey.grant with
 * "found_" plus its kind and plays a sound. snapshot and window read back a 97×97-chunk slice of
 * that land; snapshot also adds places, armies and the task target.
 */
package dev.jonas.remains.opus.chronicle;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.common.util.INBTSerializable;
import dev.jonas.remains.opus.war.War;
import dev.jonas.remains.opus.war.WarMap;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_3620;
import net.minecraft.class_4208;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

/**
 * Per-player map: as the player walks, the chunks around them are sampled into packed map
 * colours, and structures they enter are recorded as places.
 */
public final class Atlas implements INBTSerializable<class_2487> {

    /**
     * Offsets run from -4 to 4, so each survey visits 9×9 = 81 chunks.
     */
    private static final int REACH = 4;
    /**
     * Limit per map key. It is tested once at the start of survey, so a single call can still add
     * up to 81 entries past it.
     */
    private static final int MAX_CHUNKS = 60_000;
    /**
     * Written as "v". deserializeNBT discards any save whose version is below this and leaves the
     * atlas empty.
     */
    private static final int VERSION = 3;

    /**
     * Keyed by mapKey rather than plain dimension id, so ceilinged dimensions get one entry per
     * 32-block band. Each inner map goes from a packed chunk position to the colour word built by
     * sample or sampleFloor.
     */
    private final Map<String, Long2IntOpenHashMap> land = new HashMap<>();
    /**
     * Places in the order found. known() scans this list to avoid duplicates, and nothing removes
     * entries except a load.
     */
    private final List<Place> places = new ArrayList<>();

    /** Stored y of a place saved without one. */
    public static final int NO_Y = Integer.MIN_VALUE;

    /**
     * y is the structure's centre height or the surface height, as chosen in discover, or NO_Y
     * when loaded from a tag without one.
     */
    public record Place(String dim, String kind, int x, int y, int z) {}

    /**
     * Turns registry ids outside the mod's own namespaces into a kind. Ids not listed give null,
     * and discover skips them. Several variants collapse into one kind, such as the five villages.
     */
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
            Map.entry("minecraft:end_city", "end_city")
    );

    /**
     * Every static entry point reaches the per-player instance through this lookup of the
     * Chronicle.ATLAS attachment.
     */
    public static Atlas of(class_3222 player) { return Attach.get(player, Chronicle.ATLAS); }

    /** Per player tick: the land itself and any structure standing underfoot. */
    public static void tick(class_3222 player) {
        survey(player);
        // discover gets the plain dimension id, not the layered map key, so places are shared
        // across all height bands of a dimension.
        of(player).discover(player, player.method_51469(), player.method_51469().method_27983().method_29177().toString());
    }

    /** Sample the not-yet-known chunks around the player into packed map colours. */
    public static void survey(class_3222 player) {
        class_3218 level = player.method_51469();
        Atlas atlas = of(player);
        String dim = mapKey(player);
        // The inner map is created on the first visit under this key, so it exists and is saved
        // even if no chunk gets sampled.
        Long2IntOpenHashMap known = atlas.land.computeIfAbsent(dim, d -> new Long2IntOpenHashMap());
        if (known.size() >= MAX_CHUNKS) return;
        class_1923 centre = player.method_31476();
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                long key = class_1923.method_8331(centre.field_9181 + dx, centre.field_9180 + dz);
                // Sampled chunks are never sampled again, so later changes to the terrain do not
                // show on the map.
                if (known.containsKey(key)) continue;
                class_2818 chunk = level.method_14178().method_21730(centre.field_9181 + dx, centre.field_9180 + dz);
                // A null chunk records nothing, so that position is tried again on a later tick.
                if (chunk == null) continue;
                // Ceilinged dimensions sample a floor near the player's height; the others use the
                // top surface.
                known.put(key, level.method_8597().comp_643()
                        ? sampleFloor(level, chunk, player.method_31478())
                        : sample(level, chunk));
            }
        }
    }

    // four corner samples packed at 8 bits each: top colour tone, shaded by the step to the
    // neighbour sampled to the north
    private static int sample(class_3218 level, class_2818 chunk) {
        int out = 0;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int corner = 0; corner < 4; corner++) {
            // Bit 0 of the corner picks x and bit 1 picks z, so corners 0 to 3 are (4,4), (12,4),
            // (4,12) and (12,12). Corner n fills byte n of the result, bits 8n to 8n+7.
            int lx = (corner & 1) == 0 ? 4 : 12;
            int lz = (corner & 2) == 0 ? 4 : 12;
            int y = chunk.method_12005(class_2902.class_2903.field_13202, lx, lz) - 1;
            // relief against the block's own neighbour halfway to the north
            int north = chunk.method_12005(class_2902.class_2903.field_13202, lx, lz - 4) - 1;
            pos.method_10103(chunk.method_12004().method_8326() + lx, y, chunk.method_12004().method_8328() + lz);
            class_3620 colour = chunk.method_8320(pos).method_26205(level, pos);
            class_3620.class_6594 b = class_3620.class_6594.field_34760;
            // A colour equal to field_16019 keeps the default shade whatever the relief. Otherwise
            // a column higher than its north one gets field_34761, a lower one gets field_34759,
            // and equal heights keep the default.
            if (colour == class_3620.field_16019) b = class_3620.class_6594.field_34760;
            else if (y > north) b = class_3620.class_6594.field_34761;
            else if (y < north) b = class_3620.class_6594.field_34759;
            // Masking to 8 bits keeps each corner inside its own byte. debug counts a chunk as
            // coloured only when the whole word is non-zero.
            out |= (colour.method_38481(b) & 0xFF) << (corner * 8);
        }
        return out;
    }

    /** Height of each vertical band that gets its own map in ceilinged dimensions. */
    private static final int LAYER = 32;

    /**
     * For example, y=70 gives floorDiv(70, 32) = 2 and the key "dim#2". y=-5 gives -1, because
     * floorDiv rounds down, not toward zero. Outside ceilinged dimensions the key is just the
     * dimension id.
     */
    public static String mapKey(class_3222 player) {
        String dim = player.method_51469().method_27983().method_29177().toString();
        return player.method_51469().method_8597().comp_643()
                ? dim + "#" + Math.floorDiv(player.method_31478(), Atlas.LAYER) : dim;
    }

    /** For ceilinged dimensions: walk down from just above the player until a floor appears.
     *  Shade by the column's step toward the north neighbour. */
    private static int sampleFloor(class_3218 level, class_2818 chunk, int around) {
        int out = 0;
        class_2338.class_2339 pos = new class_2338.class_2339();
        // The search runs from three blocks above the player to 24 below, clamped to the level's
        // limits. A player at y=70 scans from 73 down to 46 when both ends are in range.
        int top = Math.min(level.method_31600() - 2, around + 3);
        int bottom = Math.max(level.method_31607(), around - 24);
        for (int corner = 0; corner < 4; corner++) {
            int lx = (corner & 1) == 0 ? 4 : 12;
            int lz = (corner & 2) == 0 ? 4 : 12;
            int x = chunk.method_12004().method_8326() + lx;
            int z = chunk.method_12004().method_8328() + lz;
            int y = floor(chunk, pos, x, z, top, bottom);
            int north = floor(chunk, pos, x, z - 4, top, bottom);
            class_3620 colour;
            class_3620.class_6594 b = class_3620.class_6594.field_34760;
            // When no floor is found, the colour depends only on whether the block at the player's
            // own height is air. The separate shade field_34762 sets these cells apart from real
            // floors.
            if (y == Integer.MIN_VALUE) {
                pos.method_10103(x, around, z);
                colour = chunk.method_8320(pos).method_26215() ? class_3620.field_16008 : class_3620.field_16023;
                b = class_3620.class_6594.field_34762;
            } else {
                pos.method_10103(x, y, z);
                colour = chunk.method_8320(pos).method_26205(level, pos);
                // A north column with no floor leaves the default shade.
                if (north != Integer.MIN_VALUE && y > north) b = class_3620.class_6594.field_34761;
                else if (north != Integer.MIN_VALUE && y < north) b = class_3620.class_6594.field_34759;
            }
            out |= (colour.method_38481(b) & 0xFF) << (corner * 8);
        }
        return out;
    }

    /** Walk down for a real surface — the first solid block below two stacked air blocks. */
    private static int floor(class_2818 chunk, class_2338.class_2339 pos, int x, int z, int top, int bottom) {
        boolean air = false;
        int open = 0;
        // Counts consecutive air blocks going down; a solid block returns its y only when at least
        // two air blocks lie directly above it, otherwise the count resets. For example, air at 73
        // and 72 over stone at 71 returns 71. Stone at 73, air at 72 and 71, then stone at 70
        // returns 70. If no such block is found, the result is Integer.MIN_VALUE.
        for (int y = top; y >= bottom; y--) {
            pos.method_10103(x, y, z);
            class_2680 state = chunk.method_8320(pos);
            if (state.method_26215()) { open++; }
            else {
                if (open >= 2) return y;
                open = 0;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** Stand inside a structure and it joins the atlas, once, for good. */
    private void discover(class_3222 player, class_3218 level, String dim) {
        Map<class_3195, LongSet> here = level.method_27056().method_41037(player.method_24515());
        // Holds the structures at the player's block position; an empty map ends discovery for
        // this tick at once.
        if (here.isEmpty()) return;
        class_2378<class_3195> registry = level.method_30349().method_30530(class_7924.field_41246);
        for (var entry : here.entrySet()) {
            class_2960 id = registry.method_10221(entry.getKey());
            if (id == null) continue;
            // Ids from the three namespaces remains, opus and bestiary use their path as the kind.
            // Any other id must be listed in VANILLA.
            String namedKind = !id.method_12836().equals("remains") && !id.method_12836().equals("opus")
                    && !id.method_12836().equals("bestiary") ? VANILLA.get(id.toString()) : id.method_12832();
            // Unnamed and dead kinds are skipped here, so they never reach the list.
            if (namedKind == null || isDead(namedKind)) continue;
            // the place is recorded at the centre of the structure's bounds
            class_3449 start = level.method_27056().method_28388(player.method_24515(), entry.getKey());
            // A start that fails method_16657 is skipped before its bounds are read.
            if (!start.method_16657()) continue;
            class_2338 mid = start.method_14969().method_22874();
            // underground places count only when actually standing inside one of their pieces
            final boolean under = UNDER.contains(namedKind);
            // Being inside the structure's overall bounds is not enough here; the position must
            // also fall in one piece's box as checked by inPiece.
            if (under && !inPiece(start, player.method_24515())) continue;
            // surface places must have your feet near the ground
            int ground = player.method_51469().method_8624(
                    class_2902.class_2903.field_13200, player.method_31477(), player.method_31479());
            // In non-ceilinged dimensions, surface places need the player's feet at most 14 blocks
            // below the height at their column. With a height of 64, y=50 passes and y=49 is
            // rejected.
            if (!under && !level.method_8597().comp_643() && player.method_31478() < ground - 14) continue;

            int x = mid.method_10263(), z = mid.method_10260();
            // Any place already recorded in this dimension within 23 blocks of the centre on both
            // axes blocks a new record. This includes one added earlier in this same loop.
            if (known(dim, x, z)) continue;
            // Surface places also need the player within 24 blocks horizontally of the centre;
            // underground ones are already bounded by inPiece.
            if (!under && Math.hypot(player.method_23317() - x, player.method_23321() - z) > 24) continue;

            // underground places report the heart of the structure; the rest the surface height
            int y = under || level.method_8597().comp_643()
                    ? mid.method_10264() : level.method_8624(class_2902.class_2903.field_13202, x, z);
            // Because known() now matches this place, the grant and the sound below happen only
            // once for it.
            places.add(new Place(dim, namedKind, x, y, z));
            Journey.grant(player, "found_" + namedKind);
            level.method_8396(null, player.method_24515(), class_3417.field_17481,
                    class_3419.field_15248, 0.8f, 1.1f);
        }
    }

    /** Places under the world proper — only found by walking their bounds, not their halo. */
    private static final Set<String> UNDER = Set.of("dwarf_deep_forge", "dwarf_palace", "dwarf_mine",
            "deep_mother_temple", "sand_maw_grotto", "ancient_city", "trial_chambers", "monument");

    private static boolean inPiece(class_3449 start, class_2338 at) {
        for (class_3443 piece : start.method_14963())
            if (piece.method_14935().method_35410(2).method_14662(at)) return true;
        return false;
    }

    /** Translatable place name, with a readable fallback built from the kind. */
    public static class_2561 name(String kind) {
        // For example, "witch_hut" gives the key "atlas.remains.witch_hut" with the fallback
        // "Witch hut". kind must not be empty, because charAt(0) is read.
        String plain = kind.replace('_', ' ');
        return class_2561.method_48321("atlas.remains." + kind,
                Character.toUpperCase(plain.charAt(0)) + plain.substring(1));
    }

    private boolean known(String dim, int x, int z) {
        for (Place place : places)
            if (place.dim.equals(dim) && Math.abs(place.x - x) < 24 && Math.abs(place.z - z) < 24) return true;
        return false;
    }

    /** A windowed view: only land within {@link #SHOWN} chunks of the player is sent, along
     *  with the places, armies and current task target. */
    public class_2487 snapshot(class_3222 player, java.util.Set<String> deadRulers) {
        class_2487 out = new class_2487();
        String dim = player.method_51469().method_27983().method_29177().toString();
        // Land is looked up by the layered map key, while places below are filtered by the plain
        // dimension id.
        String map = mapKey(player);
        class_1923 centre = player.method_31476();
        out.method_10569("cx", centre.field_9181);
        out.method_10569("cz", centre.field_9180);
        out.method_10549("px", player.method_23317());
        out.method_10549("pz", player.method_23321());
        out.method_10548("yaw", player.method_36454());
        // "sky" is always written as true here.
        out.method_10556("sky", true);
        Long2IntOpenHashMap known = land.get(map);
        List<Long> keys = new ArrayList<>();
        List<Integer> cols = new ArrayList<>();
        if (known != null) {
            var it = known.long2IntEntrySet().iterator();
            while (it.hasNext()) {
                var entry = it.next();
                long key = entry.getLongKey();
                // Only chunks at most 48 from the centre chunk on both axes are kept, up to 97×97
                // = 9409 entries. keys and cols are filled together, so index i pairs them.
                if (Math.abs(class_1923.method_8325(key) - centre.field_9181) <= SHOWN
                        && Math.abs(class_1923.method_8332(key) - centre.field_9180) <= SHOWN) {
                    keys.add(key);
                    cols.add(entry.getIntValue());
                }
            }
        }
        out.method_10564("keys", keys.stream().mapToLong(Long::longValue).toArray());
        out.method_10539("cols", cols.stream().mapToInt(Integer::intValue).toArray());

        class_2499 list = new class_2499();
        for (Place place : places) {
            if (!place.dim.equals(dim)) continue;
            class_2487 t = new class_2487();
            t.method_10582("kind", place.kind);
            t.method_10569("x", place.x);
            t.method_10569("z", place.z);
            // This is the default tint from colour(kind); it is overwritten below when a war hold
            // covers the place.
            t.method_10569("colour", colour(place.kind));
            // places held in a war are tinted by whoever holds that land now
            WarMap.Hold war = War.onMap(player.method_51469(), place.dim, place.x, place.z);
            if (war != null) {
                t.method_10569("colour", War.colour(war));
                // The holder is stored as JSON text produced by V11.toJson with the player's
                // registry access.
                t.method_10582("held", V11.toJson(War.held(war), player.method_56673()));
            }
            String lord = RULERS.get(place.kind);
            if (lord != null) {
                t.method_10582("ruler", lord);
                // dead is true only if the caller's set contains that ruler. Places with no ruler
                // carry neither tag.
                t.method_10556("dead", deadRulers.contains(lord));
            }
            list.add(t);
        }
        out.method_10566("places", list);

        class_2499 armies = new class_2499();
        for (War.ArmyMark mark : War.armies(player.method_51469(), player.method_24515(), 512)) {
            class_2487 t = new class_2487();
            t.method_10569("x", mark.at().method_10263());
            t.method_10569("z", mark.at().method_10260());
            // Masking keeps the low 24 bits, dropping any top byte from the side's colour.
            t.method_10569("colour", mark.side().colour & 0xFFFFFF);
            t.method_10582("label", V11.toJson(mark.label(), player.method_56673()));
            armies.add(t);
        }
        out.method_10566("armies", armies);

        // the current task's target, if it lies in this dimension
        class_4208 task = Guide.task(player);
        // The target is sent only when its dimension key is the same instance as the player's
        // level key. Otherwise tx and tz are left out.
        if (task != null && task.comp_2207() == player.method_51469().method_27983()) {
            out.method_10569("tx", task.comp_2208().method_10263());
            out.method_10569("tz", task.comp_2208().method_10260());
        }
        return out;
    }

    /** A view centred on another chunk: land only, without places or armies. */
    public class_2487 window(String dim, int cx, int cz) {
        // dim must be a map key of the kind mapKey produces, because land is keyed that way. An
        // unknown key gives empty arrays.
        class_2487 out = new class_2487();
        out.method_10569("cx", cx);
        out.method_10569("cz", cz);
        Long2IntOpenHashMap known = land.get(dim);
        List<Long> keys = new ArrayList<>();
        List<Integer> cols = new ArrayList<>();
        if (known != null) {
            var it = known.long2IntEntrySet().iterator();
            while (it.hasNext()) {
                var entry = it.next();
                long key = entry.getLongKey();
                if (Math.abs(class_1923.method_8325(key) - cx) <= SHOWN
                        && Math.abs(class_1923.method_8332(key) - cz) <= SHOWN) {
                    keys.add(key);
                    cols.add(entry.getIntValue());
                }
            }
        }
        out.method_10564("keys", keys.stream().mapToLong(Long::longValue).toArray());
        out.method_10539("cols", cols.stream().mapToInt(Integer::intValue).toArray());
        return out;
    }

    /** The visible slice, in chunks around the centre in each direction. */
    public static final int SHOWN = 48;

    /** Named rulers, by the kind of place each one reigns from. */
    public static final Map<String, String> RULERS = Map.of(
            "barrow_keep", "lord_barrow", "tusk_stronghold", "chief_grukk",
            "elf_grove", "elf_queen", "guild_hall", "master_voss",
            "ashen_hold", "ember_king", "void_spire", "high_seer",
            "dwarf_palace", "dwarf_king");

    /** Whether a place this ruler reigns from has been found. */
    public boolean foundSeat(String lord) {
        // Linear scan that returns true as soon as any recorded place's kind maps to this ruler.
        for (Place place : places) if (lord.equals(RULERS.get(place.kind))) return true;
        return false;
    }

    /**
     * A read-only view over the live list, so later discoveries show through it.
     */
    public java.util.List<Place> places() { return java.util.Collections.unmodifiableList(places); }

    /** The tint a territory shows on the map. */
    public static int colour(String kind) {
        // The first match wins, so order matters. "barrow_dead" gets 0xB8342A rather than the dead
        // tint, "ruined_hamlet" gets 0xC89A40, and anything unmatched falls through to 0x5A5A5A.
        if (kind.startsWith("barrow") || kind.equals("castle")) return 0xB8342A;
        if (kind.startsWith("tusk") || kind.equals("war_camp") || kind.contains("orc")) return 0x3A3430;
        if (kind.startsWith("elf") || kind.contains("elf")) return 0x3E8A2E;
        if (kind.startsWith("guild") || kind.equals("trading_post") || kind.equals("caravan")) return 0x2E5AA0;
        if (kind.startsWith("ashen")) return 0xE0601A;
        if (kind.startsWith("void")) return 0x9A50D8;
        if (kind.startsWith("dwarf")) return 0x8A6A3A;
        if (kind.startsWith("bandit")) return 0x7A5030;
        if (kind.contains("hamlet") || kind.equals("village") || kind.equals("lumber_camp")
                || kind.equals("herder_camp")) return 0xC89A40;
        if (isDead(kind)) return 0x6E1E14;
        return 0x5A5A5A;
    }

    /** A kind marking a dead site; such places are never recorded. */
    public static boolean isDead(String kind) {
        // Checked both in discover and when loading, so a matching kind is dropped at both points.
        // The contains tests are broad: any kind with "grave", "cross" or "battle" anywhere
        // counts.
        return kind.endsWith("_dead") || kind.contains("grave") || kind.contains("cross")
                || kind.equals("gallows") || kind.equals("hanging_tree") || kind.contains("battle")
                || kind.equals("shipwreck") || kind.equals("camp_human");
    }

    public int placesFound() { return places.size(); }
    public String debug(String dim) {
        Long2IntOpenHashMap known = land.get(dim);
        int c = 0;
        // Counts chunks whose packed word is non-zero as coloured.
        if (known != null) for (int v : known.values()) if (v != 0) c++;
        return "land " + (known == null ? 0 : known.size()) + " chunks (" + c + " coloured), places " + places.size();
    }

    @Override
    public class_2487 serializeNBT(class_7225.class_7874 reg) {
        class_2487 tag = new class_2487();
        // The top-level "v" is the version. Each dimension's values are also stored under "v", but
        // inside their own compound.
        tag.method_10569("v", VERSION);
        class_2487 lands = new class_2487();
        land.forEach((dim, map) -> {
            class_2487 t = new class_2487();
            // Keys and values go into parallel arrays in the map's iteration order, paired by
            // index i.
            long[] keys = new long[map.size()];
            int[] vals = new int[map.size()];
            int i = 0;
            var it = map.long2IntEntrySet().iterator();
            while (it.hasNext()) {
                var e = it.next();
                keys[i] = e.getLongKey(); vals[i++] = e.getIntValue();
            }
            t.method_10564("k", keys);
            t.method_10539("v", vals);
            lands.method_10566(dim, t);
        });
        tag.method_10566("land", lands);
        class_2499 list = new class_2499();
        for (Place place : places) {
            class_2487 t = new class_2487();
            t.method_10582("dim", place.dim); t.method_10582("kind", place.kind);
            t.method_10569("x", place.x); t.method_10569("y", place.y); t.method_10569("z", place.z);
            list.add(t);
        }
        tag.method_10566("places", list);
        return tag;
    }

    @Override
    public void deserializeNBT(class_7225.class_7874 reg, class_2487 tag) {
        // Clearing first makes a load replace the current state rather than merge into it. For
        // older versions both collections stay empty.
        land.clear(); places.clear();
        if (tag.method_68083("v", 0) < VERSION) return; // older saves are dropped
        class_2487 lands = tag.method_68568("land");
        for (String dim : lands.method_10541()) {
            class_2487 t = lands.method_68568(dim);
            long[] keys = t.method_10565("k").orElse(new long[0]);
            int[] vals = t.method_10561("v").orElse(new int[0]);
            Long2IntOpenHashMap map = new Long2IntOpenHashMap(keys.length);
            // Only pairs up to the shorter array are read, so a save with arrays of unequal length
            // loses the extra tail instead of throwing.
            for (int i = 0; i < Math.min(keys.length, vals.length); i++) map.put(keys[i], vals[i]);
            land.put(dim, map);
        }
        for (class_2520 tag1 : tag.method_68569("places")) {
            // Each list entry is cast to a compound.
            class_2487 t = (class_2487) tag1;
            if (isDead(t.method_68564("kind", ""))) continue; // dead kinds are not kept
            places.add(new Place(t.method_68564("dim", ""), t.method_68564("kind", ""), t.method_68083("x", 0),
                    t.method_10545("y") ? t.method_68083("y", 0) : NO_Y, t.method_68083("z", 0)));
        }
    }
}

/*
 * A data-pack reload listener that reads every JSON file under remains/outfits, decodes each one
 * with Outfit.CODEC, and replaces the contents of a static map on each reload. The static get, has
 * and names methods read that map, so callers need no instance.
 */
package dev.jonas.remains.outfit;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads corpse outfits from data packs under remains/outfits and
 * looks them up by id.
 */
public final class Outfits extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();
    private static final Logger LOG =
        LoggerFactory.getLogger("remains");
    /**
     * Keyed by the id the reload listener derives from each file's path, and shared by every
     * caller of the static lookups.
     */
    private static final Map<ResourceLocation, Outfit> LOADED =
        new ConcurrentHashMap<>();

    public Outfits() {
        super(GSON, "remains/outfits");
    }

    public static Outfit get(ResourceLocation id) {
        // Unknown ids return Outfit.EMPTY rather than null; use has to tell a missing outfit from
        // an empty one.
        return LOADED.getOrDefault(id, Outfit.EMPTY);
    }

    public static boolean has(ResourceLocation id) {
        return LOADED.containsKey(id);
    }

    public static Set<ResourceLocation> names() {
        // Returns the map's live key set, so it changes on the next reload.
        return LOADED.keySet();
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager manager, ProfilerFiller profiler) {
        // Cleared first so outfits removed from the data packs do not linger after a reload.
        LOADED.clear();
        // resultOrPartial logs each decoding error and still stores a partial result when the
        // codec yields one. A file with no usable result is skipped.
        files.forEach((id, json) -> Outfit.CODEC
            .parse(JsonOps.INSTANCE, json)
            .resultOrPartial(e -> LOG.error("outfit {} is broken: {}", id, e))
            .ifPresent(o -> LOADED.put(id, o)));
        LOG.info("{} corpse outfits loaded", LOADED.size());
    }
}

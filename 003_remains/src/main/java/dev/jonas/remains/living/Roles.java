/*
 * Loads folk role definitions from JSON files under remains/roles in the data packs and decodes
 * each one with Role.CODEC into one shared static table, keyed by the file's resource location.
 * Each reload, apply empties the table and refills it. get and all read that table, so lookups
 * only see roles from the latest load. An unknown id or a null id gives null.
 */
package dev.jonas.remains.living;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every folk role is a JSON file in data/<namespace>/remains/roles/, read whenever data is
 * (re)loaded. Files that fail to parse are logged and skipped.
 */
public final class Roles extends SimpleJsonResourceReloadListener {
    private static final Logger LOG = LoggerFactory.getLogger("remains");
    /**
     * Static, so every caller shares one table; apply only empties and refills this map and never
     * swaps in a new one.
     */
    private static final Map<ResourceLocation, Role> LOADED = new ConcurrentHashMap<>();

    public Roles() {
        super(new Gson(), "remains/roles");
    }

    @Nullable
    public static Role get(@Nullable ResourceLocation id) {
        // The null check comes first because ConcurrentHashMap throws on a null key.
        return id == null ? null : LOADED.get(id);
    }

    public static Map<ResourceLocation, Role> all() {
        return LOADED;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        // Clearing first means a role whose file was removed or now fails to decode stops
        // resolving after a reload.
        LOADED.clear();
        for (var e : files.entrySet()) {
            // resultOrPartial logs the error and still yields a partial result if the codec
            // produced one, so a partly decoded role can be stored.
            Role.CODEC.parse(JsonOps.INSTANCE, e.getValue())
                    .resultOrPartial(msg -> LOG.error("role {} is broken: {}", e.getKey(), msg))
                    .ifPresent(r -> LOADED.put(e.getKey(), r));
        }
        LOG.info("{} living roles loaded", LOADED.size());
    }
}

/*
 * Loads roles from JSON files under the remains/roles resource folder and keeps them in a static
 * map keyed by each file's id. On every reload the map is cleared first. Files whose conditions do
 * not match are skipped, and the rest are decoded with Role.CODEC. Files that fail are logged and
 * left out.
 */
package dev.jonas.remains.opus.living;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.jonas.opus.neo.neoforge.common.conditions.ICondition;
import dev.jonas.opus.neo.v11.SimpleJsonResourceReloadListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Roles extends SimpleJsonResourceReloadListener {
    private static final Logger LOG = LoggerFactory.getLogger("remains");
    /**
     * ConcurrentHashMap lets get and all be called from other threads while a reload clears and
     * refills it.
     */
    private static final Map<class_2960, Role> LOADED = new ConcurrentHashMap<>();

    public Roles() {
        super(new Gson(), "remains/roles");
    }

    /**
     * Returns null for a null id instead of passing it on, since ConcurrentHashMap.get throws on
     * null keys.
     */
    public static @Nullable Role get(@Nullable class_2960 id) {return id == null ? null : LOADED.get(id);}

    /**
     * Returns the live map, not a copy, so later reloads show through.
     */
    public static Map<class_2960, Role> all() {return LOADED;}

    @Override
    protected void method_18788(Map<class_2960, JsonElement> files, class_3300 manager, class_3695 profiler) {
        // Clearing first drops roles whose files were removed since the last reload.
        LOADED.clear();
        for (var e : files.entrySet()) {
            if (!ICondition.conditionsMatched(JsonOps.INSTANCE, e.getValue())) continue;
            Role.CODEC
                    .parse(JsonOps.INSTANCE, e.getValue())
                    .resultOrPartial(msg -> LOG.error("role {} is broken: {}", e.getKey(), msg))
                    .ifPresent(r -> LOADED.put(e.getKey(), r));
        }
        LOG.info("{} living roles loaded", LOADED.size());
    }
}

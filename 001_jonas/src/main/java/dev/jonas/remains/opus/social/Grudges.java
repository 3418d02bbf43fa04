package dev.jonas.remains.opus.social;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.opus.neo.v11.SimpleJsonResourceReloadListener;
import dev.jonas.remains.opus.living.Faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The grudges themselves, loaded from the data. */
public final class Grudges extends SimpleJsonResourceReloadListener {
    private static final Logger LOG = LoggerFactory.getLogger("remains");
    private static final Map<class_2960, Grudge> LOADED = new ConcurrentHashMap<>();

    public Grudges() {
        super(new Gson(), "remains/grudges");
    }

    /** The grudge by its full id. */
    @Nullable
    public static Grudge get(class_2960 id) {
        return LOADED.get(id);
    }

    /** Ids of every loaded grudge of this faction whose mod is present. */
    public static List<class_2960> available(Faction f) {
        List<class_2960> out = new ArrayList<>();
        for (var e : LOADED.entrySet()) {
            Grudge g = e.getValue();
            // Grudges whose mod is absent stay loaded but are never offered.
            if (g.faction() == f && ModList.get().isLoaded(g.mod())) {
                out.add(e.getKey());
            }
        }
        // Sorting makes the order independent of the map's iteration order, so picks by index stay
        // the same across reloads.
        out.sort(null); // natural order of the ids
        return out;
    }

    /** Whether {@code dead} is the mob the grudge {@code id} is held against. */
    public static boolean matches(String id, class_1309 dead) {
        Grudge g = find(id);
        if (g == null) {
            return false;
        }
        // The dead mob is compared by the registry id of its entity type.
        class_2960 actual = class_7923.field_41177.method_10221(dead.method_5864());
        return g.entity().equals(actual);
    }

    /** The grudge an id string names, or null if it is malformed or unknown. */
    @Nullable
    public static Grudge find(String id) {
        // Parsing throws on an id with invalid characters. The exception is caught here, so
        // callers only ever see null.
        try {
            return get(class_2960.method_60654(id));
        } catch (Exception e) {
            return null;
        }
    }

    /** The grudge id without its namespace. */
    public static String slug(String id) {
        // An id without a colon is returned whole.
        int i = id.indexOf(':');
        return i < 0 ? id : id.substring(i + 1);
    }

    @Override
    protected void method_18788(Map<class_2960, JsonElement> files, class_3300 manager, class_3695 profiler) {
        // Clearing first means grudges whose files were removed disappear on reload. A broken file
        // is logged, and any partial result the codec recovers is still stored.
        LOADED.clear();
        for (var e : files.entrySet()) {
            Grudge.CODEC.parse(JsonOps.INSTANCE, e.getValue())
                    .resultOrPartial(msg -> LOG.error("grudge {} is broken: {}", e.getKey(), msg))
                    .ifPresent(g -> LOADED.put(e.getKey(), g));
        }
        LOG.info("{} grudges loaded", LOADED.size());
    }
}

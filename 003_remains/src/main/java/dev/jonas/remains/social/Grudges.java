/*
 * loads every grudge json under remains/grudges into one static map on each resource reload and
 * answers lookups against it. apply empties the map and refills it, so a grudge dropped from the
 * data is gone after the next reload. files that fail to parse are logged and left out. get, find,
 * available and matches only read the map, so they find nothing before the first reload.
 */
package dev.jonas.remains.social;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.jonas.remains.living.Faction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// live map of grudges. SimpleJsonResourceReloadListener does the parsing.
public final class Grudges extends SimpleJsonResourceReloadListener {
	private static final Logger LOG = LoggerFactory.getLogger("remains");
	private static final Map<ResourceLocation, Grudge> LOADED = new ConcurrentHashMap<>();

	public Grudges() {
		super(new Gson(), "remains/grudges");
	}

	@Nullable
	public static Grudge get(ResourceLocation id) {
		return LOADED.get(id);
	}

	// grudges this faction carries for a mod that is actually loaded, sorted by id.
	public static List<ResourceLocation> available(Faction faction) {
		List<ResourceLocation> out = new ArrayList<>();
		for (Map.Entry<ResourceLocation, Grudge> e : LOADED.entrySet()) {
			Grudge g = e.getValue();
			if (g.faction() == faction && ModList.get().isLoaded(g.mod())) {
				out.add(e.getKey());
			}
		}
		out.sort(null);
		return out;
	}

	// did `dead` fall to the foe this grudge carries.
	public static boolean matches(String id, LivingEntity dead) {
		Grudge g = find(id);
		if (g == null) {
			return false;
		}
		ResourceLocation actual = BuiltInRegistries.ENTITY_TYPE.getKey(dead.getType());
		return g.entity().equals(actual);
	}

	@Nullable
	public static Grudge find(String id) {
		// parse throws on an id with illegal characters, and that is turned into null just like an
		// unknown id.
		try {
			return get(ResourceLocation.parse(id));
		} catch (Exception e) {
			return null;
		}
	}

	// the path part of an id, without the namespace.
	public static String slug(String id) {
		// e.g. remains:orc_chief gives orc_chief. with no colon the whole string comes back.
		int i = id.indexOf(':');
		return i < 0 ? id : id.substring(i + 1);
	}

	@Override
	protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
		LOADED.clear();
		for (Map.Entry<ResourceLocation, JsonElement> e : files.entrySet()) {
			Grudge.CODEC.parse(JsonOps.INSTANCE, e.getValue())
				.resultOrPartial(msg -> LOG.error("grudge {} is broken: {}", e.getKey(), msg))
				.ifPresent(g -> LOADED.put(e.getKey(), g));
		}
		LOG.info("{} grudges loaded", LOADED.size());
	}
}

/*
 * loads one file, remains:remains/talk.json, as a map from kind to line count on each resource
 * reload, and builds chat lines from it as translation keys. prepare fills a local map off the
 * main thread and apply swaps it in whole through the volatile field, so readers never see a
 * half-filled map. a kind missing from the file counts as zero and yields no line.
 */
package dev.jonas.remains.social;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.jonas.remains.RemainsMod;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

// talk.json gives you how many lines per key. the text itself comes from
// translation keys, so the random lookup picks a key by number.
public final class Lines extends SimplePreparableReloadListener<Map<String, Integer>> {
	private static final ResourceLocation FILE = ResourceLocation.fromNamespaceAndPath("remains", "remains/talk.json");
	private static volatile Map<String, Integer> counts = Map.of();

	@Override
	protected Map<String, Integer> prepare(ResourceManager manager, ProfilerFiller profiler) {
		// a missing file leaves this empty, so every count is 0. if parsing stops on a bad value,
		// the entries read before it are still kept.
		Map<String, Integer> out = new HashMap<>();
		manager.getResource(FILE).ifPresent(res -> {
			try (Reader reader = res.openAsReader()) {
				JsonObject root = new Gson().fromJson(reader, JsonObject.class);
				for (Map.Entry<String, JsonElement> e : root.entrySet()) {
					out.put(e.getKey(), e.getValue().getAsInt());
				}
			} catch (Exception e) {
				RemainsMod.LOG.error("talk.json is broken", e);
			}
		});
		return out;
	}

	@Override
	protected void apply(Map<String, Integer> loaded, ResourceManager manager, ProfilerFiller profiler) {
		counts = loaded;
	}

	public static int count(String kind) {
		return counts.getOrDefault(kind, 0);
	}

	public static boolean has(String kind) {
		return count(kind) > 0;
	}

	// talk.remains.<kind>.<n>, n picked at random. null when the kind has no lines.
	@Nullable
	public static MutableComponent pick(String kind, Random rnd, Object... args) {
		int n = count(kind);
		if (n <= 0) {
			return null;
		}
		// e.g. a count of 3 for greet picks one of talk.remains.greet.0, .1 or .2.
		return Component.translatable("talk.remains." + kind + "." + rnd.nextInt(n), args);
	}

	// first kind that has lines. the fallback chain in one call.
	@Nullable
	public static MutableComponent first(Random rnd, Object[] args, String... kinds) {
		for (String kind : kinds) {
			MutableComponent c = pick(kind, rnd, args);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/**
	 * null parts are skipped, so pick and first results can go straight in. parts get one space
	 * between them, and all null gives an empty component.
	 */
	public static MutableComponent join(Component... parts) {
		MutableComponent out = Component.empty();
		boolean any = false;
		for (Component part : parts) {
			if (part == null) {
				continue;
			}
			if (any) {
				out.append(" ");
			}
			out.append(part);
			any = true;
		}
		return out;
	}
}

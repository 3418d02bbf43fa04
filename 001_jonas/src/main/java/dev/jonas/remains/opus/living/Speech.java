package dev.jonas.remains.opus.living;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.opus.net.OpusNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3300;
import net.minecraft.class_3695;
import net.minecraft.class_4080;

/**
 * What people say — line counts per voice and topic, loaded from `data/remains/remains/speech.json`.
 *
 * Lines are language keys chosen at random (`speech.remains.<voice>.<topic>.<n>`).
 */
public final class Speech extends class_4080<Map<String, Map<String, Integer>>> {
	private static final class_2960 FILE = class_2960.method_60655("remains", "remains/speech.json");

	/**
	 * Swapped as a whole map on each reload, so readers see either the old or the new counts. It
	 * stays empty until the first reload, and until then every line() returns null.
	 */
	private static volatile Map<String, Map<String, Integer>> counts = Map.of();
	private static final Set<String> LOUD = Set.of("battle", "threat", "victory", "flee", "hurt");

	@Override
	protected Map<String, Map<String, Integer>> method_18789(class_3300 manager, class_3695 profiler) {
		Map<String, Map<String, Integer>> out = new HashMap<>();
		var resource = manager.method_14486(FILE);
		// A missing file gives no voices, so every speaker stays silent rather than failing.
		if (resource.isEmpty()) return out;
		try (var reader = resource.get().method_43039()) {
			var root = new Gson().fromJson(reader, JsonObject.class);
			for (var voice : root.entrySet()) {
				Map<String, Integer> topics = new HashMap<>();
				for (var topic : voice.getValue().getAsJsonObject().entrySet()) {
					topics.put(topic.getKey(), topic.getValue().getAsInt());
				}
				out.put(voice.getKey(), topics);
			}
		} catch (Exception e) {
			RemainsMod.LOG.error("speech.json is broken", e);
		}
		return out;
	}

	@Override
	protected void method_18788(Map<String, Map<String, Integer>> loaded, class_3300 manager, class_3695 profiler) {
		counts = loaded;
	}

	/**
	 * The voice a folk speaks in: wanderers speak as wizards, beggars, nobles and the
	 * underjoker in their own voice, everyone else in their faction's.
	 */
	public static String voice(Folk f) {
		class_2960 role = f.role();
		if (role != null && role.method_12832().equals("wanderer")) return "wizard";
		if (role != null && (role.method_12832().equals("beggar") || role.method_12832().equals("noble"))) return role.method_12832();
		if (role != null && role.method_12832().equals("underjoker"))   return role.method_12832();
		return f.faction().method_15434();
	}

	/** Builds a random line for the speaker, or null when their voice has nothing for the topic. */
	@Nullable
	public static class_2561 line(Folk f, String topic, Object... args) {
		String voice = voice(f);
		Map<String, Integer> topics = counts.getOrDefault(voice, Map.of());
		Integer n = topics.get(topic);
		// A count of zero or less means the voice has no lines for the topic.
		if (n == null || n <= 0) return null;
		// The index runs from 0 to n-1. For example, a count of 3 yields keys ending in .0, .1 or
		// .2.
		String key = "speech.remains." + voice + "." + topic + "." + f.method_59922().method_43048(n);
		return class_2561.method_43469(key, args);
	}

	/** Tries to speak: only on the server, while alive, when free to talk (unless urgent) and the voice knows the topic. */
	public static boolean say(Folk f, String topic, Gesture g, boolean urgent, Object... args) {
		// Both the client side and a dead speaker are refused before any line is built.
		if (f.method_73183().method_8608() || !f.method_5805()) return false;
		if (!urgent && !f.mayTalk()) return false;
		class_2561 c = line(f, topic, args);
		if (c == null) return false;
		speak(f, c, g, LOUD.contains(topic));
		return true;
	}

	/** Sends a line (or none) and a gesture to the players tracking the speaker. */
	public static void speak(Folk f, @Nullable class_2561 c, Gesture g, boolean loud) {
		if (f.ghost() || f.risen()) return;
		// A line holds the speaker for 70 to 109 ticks. A bare gesture passes 0.
		f.spoke(c == null ? 0 : 70 + f.method_59922().method_43048(40));
		PacketDistributor.sendToPlayersTrackingEntity(f,
				new OpusNetwork.Act(f.method_5628(), Optional.ofNullable(c), g.ordinal()));
	}

	/** Approximate reading time of a line, in ticks. */
	public static int readTicks(@Nullable class_2561 c) {
		// Multiplying before dividing keeps the fraction. For example, 30 characters gives 40 +
		// 150 / 3 = 90 ticks. The 600 cap is reached at 336 characters.
		return c == null ? 0 : Math.min(600, 40 + c.getString().length() * 5 / 3);
	}

	public static void gesture(Folk f, Gesture g) {
		PacketDistributor.sendToPlayersTrackingEntity(f,
				new OpusNetwork.Act(f.method_5628(), Optional.empty(), g.ordinal()));
	}

	/** A rumour worth passing: where the nearest leader of another roaming party is. */
	@Nullable
	public static class_2561 rumour(Folk f) {
		Folk best = null;
		double bestDist = Double.MAX_VALUE;
		// The search box reaches 256 blocks out horizontally and 64 vertically. Only leaderless
		// roamers of another non-empty party count.
		for (Folk o : f.method_73183().method_8390(Folk.class,
				new class_238(f.method_24515()).method_1009(256, 64, 256),
				o -> o.roamer() && o.leader() == null && !o.party().isEmpty() && !o.party().equals(f.party()))) {
			// This is a squared distance, which is why the near/far test below compares against 96
			// * 96.
			double d = o.method_5858(f);
			if (d < bestDist) { bestDist = d; best = o; }
		}
		if (best == null) return null;
		// A compass direction rather than a coordinate.
		class_2338 mine = f.method_24515(), theirs = best.method_24515();
		int dx = theirs.method_10263() - mine.method_10263(), dz = theirs.method_10260() - mine.method_10260();
		// A tie between |dx| and |dz| goes to north or south, and a zero offset gives "n".
		String dir = Math.abs(dx) > Math.abs(dz) ? (dx > 0 ? "e" : "w") : (dz > 0 ? "s" : "n");
		return class_2561.method_43469(bestDist < 96 * 96 ? "talk.remains.rumour.near" : "talk.remains.rumour.far",
				class_2561.method_43471("talk.remains.party." + best.party()),
				class_2561.method_43471("talk.remains.dir." + dir));
	}

	/** Body language — sent as its ordinal, replayed by the watchers. */
	public enum Gesture { NONE, WAVE, CHEER, COWER, POINT, NOD, STRETCH, SCRATCH }
}

// Stand-in for net.minecraft.client.sounds.SoundManager: keeps which sound instances are playing (those the sounds.json files define); plays no audio.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_1144 {
	public final Set<class_1113> playing = new LinkedHashSet<>();
	/** What was started, stopped or refused ("play id" / "stop id" / "unknown id"), for the console. */
	public final java.util.List<String> log = new java.util.ArrayList<>();
	/** The sound ids the loaded packs' sounds.json files define (minecraft's own pack is not shipped: its ids all count). */
	private final Set<String> defined = new java.util.HashSet<>();
	public void reload(class_3300 r) {
		defined.clear();
		r.listFiles("", id -> id.method_12832().equals("sounds.json")).forEach((id, p) -> {
			try (var in = java.nio.file.Files.newBufferedReader(p)) {
				for (String k : com.google.gson.JsonParser.parseReader(in).getAsJsonObject().keySet()) defined.add(id.method_12836() + ":" + k);
			} catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
		});
	}
	/** Plays a sound whose id a sounds.json defines; an unknown one plays nothing. */
	public void method_4873(class_1113 s) {
		class_2960 id = s.method_4775();
		if (!id.method_12836().equals("minecraft") && !defined.contains(id.toString())) { log.add("unknown " + id); return; }
		if (playing.add(s)) log.add("play " + id);
	}
	public boolean method_4877(class_1113 s) { return playing.contains(s); }
	public void method_4870(class_1113 s) { if (playing.remove(s)) log.add("stop " + s.method_4775()); }
	public void method_4881() { playing.clear(); }
}

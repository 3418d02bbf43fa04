// Stand-in for net.minecraft.server.PlayerAdvancements: the player's progress on each advancement, announced in chat when one is completed and kept in the world's advancements folder.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Function;

public class class_2985 {
	/** The criteria an advancement needs (the advancement loader sets it); with none known, one award completes it. */
	public static Function<class_8779, Collection<String>> CRITERIA = a -> List.of();
	private class_3222 field_13391;
	private final Path file;
	private final Map<class_8779, class_167> progress = new HashMap<>();
	public class_2985(class_3222 p) { this(p, null); }
	/** The progress saved in the file, of the advancements the server knows. */
	public class_2985(class_3222 p, Path file) {
		field_13391 = p;
		this.file = file;
		if (file == null || !Files.isRegularFile(file)) return;
		try {
			for (var e : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
				class_8779 a = p.field_13995.method_3851().method_12896(class_2960.method_60654(e.getKey()));
				if (a != null) e.getValue().getAsJsonObject().getAsJsonArray("criteria").forEach(c -> method_12882(a).method_743(c.getAsString()));
			}
		} catch (IOException ex) { throw new java.io.UncheckedIOException(ex); }
	}
	public void method_12875(class_3222 p) { field_13391 = p; }
	public class_167 method_12882(class_8779 a) { return progress.computeIfAbsent(a, k -> new class_167(CRITERIA.apply(k))); }
	/** Grants a criterion; the advancement this completes is announced to all players when its display says so. */
	public boolean method_12878(class_8779 a, String criterion) {
		class_167 p = method_12882(a);
		boolean was = p.method_740();
		boolean got = p.method_743(criterion);
		if (got && !was && p.method_740()) a.comp_1920().comp_1913().filter(class_185::method_808).ifPresent(d -> field_13391.field_13995.method_3760().method_43514(
				class_2561.method_43469("chat.type.advancement." + d.method_815().method_15434(), field_13391.method_5476(), class_2561.method_43470("[").method_10852(d.method_811()).method_27693("]")), false));
		return got;
	}
	public boolean method_12883(class_8779 a, String criterion) { return method_12882(a).method_729(criterion); }
	/** Writes the started advancements with their done criteria. */
	public void method_12890() {
		if (file == null) return;
		JsonObject all = new JsonObject();
		progress.forEach((a, p) -> {
			if (!p.method_742()) return;
			JsonObject o = new JsonObject();
			JsonArray done = new JsonArray();
			p.method_734().forEach(done::add);
			o.add("criteria", done);
			o.addProperty("done", p.method_740());
			all.add(a.comp_1919().toString(), o);
		});
		try { Files.createDirectories(file.getParent()); Files.writeString(file, all.toString()); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
	}
}

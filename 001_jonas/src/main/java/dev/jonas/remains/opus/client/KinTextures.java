package dev.jonas.remains.opus.client;

import dev.jonas.remains.opus.Opus;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9848;

/// Bakes a folk skin together with its colour overlays into one texture.
/// Each combination is baked once and cached.
public final class KinTextures {

	private KinTextures() {}

	private static final Map<String, class_2960> MADE = new HashMap<>();

	/// The baked skin for a shape and its colour overlays,
	/// or the plain skin when there is nothing to lay over it.
	/// If baking fails, the plain skin is cached instead.
	public static class_2960 get(final String shape, final List<String> parts) {
		if (parts.isEmpty()) {
			return FolkModels.texture(shape);
		}
		// The key joins the shape and parts with '_', as in "stone_red_blue".
		var key = shape + "_" + String.join("_", parts);
		var done = MADE.get(key);
		if (done != null) {
			return done;
		}
		// The plain skin is the fallback. A failed bake caches it, so baking is not retried until
		// forget.
		var out = FolkModels.texture(shape);
		try {
			var base = KinTextures.read(FolkModels.texture(shape));
			var mixed = new class_1011(base.method_4307(), base.method_4323(), true);
			mixed.method_4317(base);
			for (var part : parts) {
				var at = class_2960.method_60655(
					"opus", "textures/entity/folk/kin/" + shape.substring(4) + "_" + part + ".png"
				);
				try (
					var over = KinTextures.read(at)
				) {
					//* An overlay of another size is skipped.
					if (over.method_4307() != base.method_4307() || over.method_4323() != base.method_4323()) {
						continue;
					}
					for (var y = 0; y < base.method_4323(); y++) {
						for (var x = 0; x < base.method_4307(); x++) {
							//* Only pixels where the overlay differs from the base are copied.
							var v = class_9848.method_61337(over.method_61940(x, y));
							if (v != class_9848.method_61337(base.method_61940(x, y))) {
								mixed.method_4305(x, y, v);
							}
						}
					}
				}
			}
			base.close();
			out = class_2960.method_60655("opus", "kin/" + key);
			// The mixed image is handed to the registered texture, so it is not closed here.
			class_310.method_1551().method_1531().method_4616(out, new class_1043(() -> "opus", mixed));
		} catch (final Exception e) {
			Opus.LOG.warn("Could not lay the colours {} over {}", parts, shape, e);
		}
		MADE.put(key, out);
		return out;
	}

	private static class_1011 read(final class_2960 at) throws IOException {
		try (
			final InputStream in = class_310.method_1551().method_1478().open(at)
		) {
			// The caller owns the returned image and must close it.
			return class_1011.method_4309(in);
		}
	}

	public static void forget() {
		// Only the cache is cleared. The next get bakes again under the same id.
		MADE.clear();
	}
}

package dev.jonas.remains.client;

import dev.jonas.remains.Brutality;
import dev.jonas.remains.RemainsMod;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9848;

// The wings of a hurt phantom, torn with holes as its health drops. The torn skins are made
// from the phantom's own texture, with a darkened rim around each hole, and kept for reuse.
public final class PhantomWings {
	private PhantomWings() {
	}

	// the pieces of membrane on the texture: left, top, width, height.
	private static final int[][] FACES = {{32, 12, 6, 9}, {25, 24, 13, 9}};
	private static final Map<String, class_2960> MADE = new HashMap<>();

	// returns the skin with its wings torn, or null if there is nothing to tear.
	public static class_2960 skin(class_1309 entity, class_2960 base) {
		// Only this one entity type is torn, and only when Brutality.blood agrees; otherwise null
		// tells the caller to keep the skin it has.
		if (entity.method_5864() != class_1299.field_6078 || !Brutality.blood(entity.method_73183())) return null;
		// The missing share of health times 14, rounded down: 20 of 20 gives 0, 10 of 20 gives 7,
		// 0 left gives 14. The max(1, ...) keeps a zero maximum from dividing by zero.
		int holes = (int) Math.floor((1.0F - entity.method_6032() / Math.max(1.0F, entity.method_6063())) * 14);
		if (holes <= 0) return null;
		// one of four patterns per phantom, part of the key so each one keeps its own holes
		int seed = Math.floorMod(entity.method_5628(), 4);
		String key = base + "#" + holes + "#" + seed;
		class_2960 already = MADE.get(key);
		if (already != null) return already;
		class_2960 torn = base;
		try (InputStream in = class_310.method_1551().method_1478().open(base);
			class_1011 source = class_1011.method_4309(in)) {
			// a private copy, so the skin everything shares is never touched
			class_1011 image = new class_1011(source.method_4307(), source.method_4323(), true);
			image.method_4317(source);
			// Face coordinates are on a 64-wide layout; a 128-wide texture gives scale 2.
			float scale = source.method_4307() / 64.0F;
			// Seeded only from the pattern, so the same key always gets the same holes.
			Random r = new Random(seed * 7919L + 13);
			// the holes alternate between the two faces, and each is mirrored onto the other half
			for (int i = 0; i < holes; i++) {
				int[] face = FACES[(i % 2 == 0) ? 1 : 0];
				// Offsets stay one pixel inside the face: for a face 6 wide, x is 1 to 4.
				int x = r.nextInt(face[2] - 2) + 1;
				int y = r.nextInt(face[3] - 2) + 1;
				// the holes after the sixth are a pixel larger
				int size = 1 + r.nextInt(2) + (i > 6 ? 1 : 0);
				punch(image, scale, face[0] + x, face[1] + y, size);
				// The mirror lies just right of the face, at the same distance from its far edge:
				// left 32, width 6, x 1 gives 42.
				punch(image, scale, face[0] + face[2] + (face[2] - 1 - x), face[1] + y, size);
			}
			torn = class_2960.method_60655("remains",
				"phantom_torn/" + holes + "_" + seed + "_" + base.method_12832().replaceAll("[^a-z0-9/._-]", "_"));
			class_310.method_1551().method_1531().method_4616(torn, new class_1043(() -> "remains", image));
		} catch (Exception ex) {
			RemainsMod.LOG.warn("Could not tear the wings of {}: {}", base, ex.toString());
		}
		// A failed load is stored too, as the base skin, so that key is not tried again.
		MADE.put(key, torn);
		return torn;
	}

	// cuts a transparent hole with a one pixel rim around it, where the visible pixels are darkened.
	private static void punch(class_1011 image, float scale, int left, int top, int size) {
		int cx = (int) (left * scale);
		int cy = (int) (top * scale);
		// At least one pixel, however small the scale.
		int s = Math.max(1, (int) (size * scale));
		// From -1 to s takes in the one pixel rim around the s by s hole.
		for (int y = -1; y <= s; y++) {
			for (int x = -1; x <= s; x++) {
				int px = cx + x, py = cy + y;
				if (px < 0 || py < 0 || px >= image.method_4307() || py >= image.method_4323()) continue;
				boolean border = x < 0 || y < 0 || x >= s || y >= s;
				if (!border) {
					image.method_4305(px, py, 0);
				} else {
					int c = class_9848.method_61337(image.method_61940(px, py));
					// Rim pixels that are already fully transparent are left alone, so no dark
					// edge appears on empty texture.
					if ((c >>> 24) == 0) continue;
					// darken the rim
					int r = (int) (((c) & 0xFF) * 0.55F);
					int g = (int) (((c >>> 8) & 0xFF) * 0.60F);
					int b = (int) (((c >>> 16) & 0xFF) * 0.55F);
					image.method_4305(px, py, 0xFF000000 | (b << 16) | (g << 8) | r);
				}
			}
		}
	}
}

package dev.jonas.remains.client;

import dev.jonas.remains.BloodColour;
import dev.jonas.remains.RemainsMod;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9848;

/**
 * Decayed variants of an animal's own skin, generated once per skin, variant and blood colour
 * and then cached.
 */
public final class AnimalRot {

	private AnimalRot() {
	}

	/**
	 * These values index NAME and must stay in range 0..3.
	 */
	public static final int GORE = 0, OPEN = 1, TATTERED = 2, BONES = 3;

	private static final String[] NAME = {"gore", "open", "tattered", "bones"};

	// Generated textures by skin, variant and colour (kept for the whole session)
	private static final Map<String, class_2960> MADE = new HashMap<>();

	/**
	 * Texture for a body variant of an animal skin - red blood.
	 *
	 * @param skin  animal skin texture
	 * @param kind  body variant (GORE ..BONES)
	 * @return a decayed texture to wear, the original skin if none could be made
	 */
	public static class_2960 of(class_2960 skin, int kind) {
		return of(skin, kind, BloodColour.RED);
	}

	/**
	 * Texture for a body variant of an animal skin blended with a blood colour.
	 *
	 * @param skin    animal skin texture
	 * @param kind    body variant (GORE ..BONES)
	 * @param colour  blended blood colour
	 * @return a decayed texture to wear, the original skin if none could be made
	 */
	public static class_2960 of(class_2960 skin, int kind, @Nullable BloodColour colour) {
		// A null colour uses the red cache entry.
		if (colour == null) {
			colour = BloodColour.RED;
		}
		// Each skin gets one cache entry per variant and colour.
		String key = skin + "#" + kind + "#" + colour.method_15434();
		class_2960 have = MADE.get(key);
		if (have != null) {
			return have;
		}
		// On any failure the original skin is returned and cached, so the attempt and its warning
		// happen once per key.
		class_2960 out = skin;
		try (InputStream in = class_310.method_1551().method_1478().open(skin);
			 class_1011 src = class_1011.method_4309(in)) {
			// Must be set before make(), because blood() reads this field.
			tint = colour;
			// Seeding from the skin keeps the same pattern across variants of one skin.
			class_1011 img = make(src, kind, skin.hashCode());
			// Characters outside lowercase letters, digits and / . _ - become underscores, since
			// only these are allowed in an identifier path.
			out = class_2960.method_60655("remains", "animal_rot/" + NAME[kind] + "_"
					+ colour.method_15434() + "/" + skin.method_12836() + "/"
					+ skin.method_12832().replaceAll("[^a-z0-9/._-]", "_"));
			class_310.method_1551().method_1531().method_4616(out, new class_1043(() -> "remains", img));
		} catch (Exception ex) {
			RemainsMod.LOG.warn("Could not make the {} of {}: {}", NAME[kind], skin, ex.toString());
		}
		MADE.put(key, out);
		return out;
	}

	private static class_1011 make(class_1011 src, int kind, int seed) {
		int w = src.method_4307(), h = src.method_4323();
		class_1011 img = new class_1011(w, h, true);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int abgr = class_9848.method_61337(src.method_61940(x, y)); // native -> our convention
				int a = abgr >>> 24 & 0xff;
				int out = 0;
				// Near-transparent pixels (alpha 8 or less) come out fully transparent.
				if (a > 8) {
					int r = abgr & 0xff, g = abgr >>> 8 & 0xff, b = abgr >>> 16 & 0xff;
					float lum = (0.3f * r + 0.59f * g + 0.11f * b) / 255f;
					// Tattered patches are larger (3.5-pixel cells instead of 2.5).
					float n = blot(x, y, seed, kind == TATTERED ? 3.5f : 2.5f);
					float j = hash(x, y, seed + 7);
					out = switch (kind) {
						case GORE -> n > 0.80f ? blood(j, true) : n > 0.74f ? blood(j, false) : 0;
						case OPEN -> n > 0.86f ? bone(lum, j) : n > 0.66f ? blood(j, true) : n > 0.60f ? blood(j, false) : 0;
						// Low noise gives bone with rib gaps, then a band of dark flesh, and the
						// rest is rotted skin.
						case TATTERED -> n < 0.30f ? (rib(x, y, seed) ? 0 : bone(lum, j))
								: n < 0.40f ? argb(0xff, 92 - (int) (j * 20), 0x1e, 0x18)
										: rot(r, g, b, j);
						default /* BONES */ ->
								rib(x, y, seed) || j < 0.12f ? 0 : bone(lum, j);
					};
				}
				img.method_4305(x, y, out);
			}
		}
		return img;
	}

	// Bone colour from the skin's shade with a roughness dither
	private static int bone(float lum, float j) {
		if (lum < 0.14f) {
			return argb(0xff, 0x2e, 0x26, 0x20); // dark parts stay dark
		}
		// The scale runs from 0.78 to 1.04. At full light with j = 1, red becomes 0xe2 × 1.04 =
		// 235.
		float s = 0.78f + 0.14f * j + 0.12f * Math.min(1f, lum);
		return argb(0xff, Math.min(0xff, (int) (0xe2 * s)), Math.min(0xff, (int) (0xd6 * s)),
				Math.min(0xff, (int) (0xb8 * s)));
	}

	// Blood colour of the texture being made
	private static BloodColour tint = BloodColour.RED;

	/** Red uses fixed dark shades. Any other colour is scaled from the blood colour, the wet
	 * layer brighter and with a jitter. */
	private static int blood(float j, boolean wet) {
		if (tint == BloodColour.RED) {
			return wet ? argb(0xeb, 0x70 + (int) (j * 30), 0x0e, 0x0c)
					: argb(0x96, 0x60, 0x16, 0x10);
		}
		// Wet blood is 1.25 to 1.55 times brighter. Each channel is capped at 0xff.
		float k = wet ? 1.25f + j * 0.30f : 1.0f;
		return argb(wet ? 0xeb : 0x96,
				(int) Math.min(0xff, 255f * tint.r * k),
				(int) Math.min(0xff, 255f * tint.g * k),
				(int) Math.min(0xff, 255f * tint.b * k));
	}

	// Sickly darkening of the skin
	private static int rot(int r, int g, int b, float j) {
		// Darkens to 62–74%, with red and blue cut further.
		float d = 0.62f + 0.12f * j;
		return argb(0xff, (int) (r * d * 0.92f), (int) (g * d), (int) (b * d * 0.85f));
	}

	// Dashed rib gaps on every fourth row
	private static boolean rib(int x, int y, int seed) {
		// Rows with y % 4 == 2, with about 85% of their pixels as gaps.
		return (y & 3) == 2 && hash(x, y, seed + 13) < 0.85f;
	}

	// Bilinear value noise for whole areas of blood and wounds
	private static float blot(int x, int y, int seed, float size) {
		float fx = x / size, fy = y / size;
		int x0 = (int) Math.floor(fx), y0 = (int) Math.floor(fy);
		float tx = fx - x0, ty = fy - y0;
		// Smoothstep, so the blots have soft edges without grid creases.
		tx = tx * tx * (3 - 2 * tx);
		ty = ty * ty * (3 - 2 * ty);
		float a = hash(x0, y0, seed), b = hash(x0 + 1, y0, seed);
		float c = hash(x0, y0 + 1, seed), d = hash(x0 + 1, y0 + 1, seed);
		return (a + (b - a) * tx) * (1 - ty) + (c + (d - c) * tx) * ty;
	}

	// Value noise -> [0,1]
	private static float hash(int x, int y, int seed) {
		// Integer overflow is intended here and simply wraps.
		int h = x * 374761393 + y * 668265263 + seed * 1274126177;
		h = (h ^ (h >>> 13)) * 1274126177;
		// Keeps the low 24 bits, giving a value in [0, 1).
		return ((h ^ (h >>> 16)) & 0xffffff) / (float) 0x1000000;
	}

	// NativeImage ABGR
	private static int argb(int a, int r, int g, int b) {
		// Packs ABGR despite the name: red goes in the low byte, as NativeImage expects.
		return a << 24 | (b & 0xff) << 16 | (g & 0xff) << 8 | (r & 0xff);
	}
}

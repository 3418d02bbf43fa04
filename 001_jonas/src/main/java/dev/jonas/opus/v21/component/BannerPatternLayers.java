package dev.jonas.opus.v21.component;

import net.minecraft.class_1767;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2582;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7871;

/** Banner-pattern layers, kept as the raw pattern list tag. */
public record BannerPatternLayers(class_2499 tag) {

	/** Accumulates layers, each a pattern stamped with a dye colour. */
	public static final class Builder {
		private final class_2499 tag = new class_2499();

		/**
		 * Layers are appended in call order, which becomes their order in the tag.
		 */
		public Builder add(class_6880<class_2582> pattern, class_1767 colour) {
			var entry = new class_2487();
			entry.method_10582("Pattern", pattern.comp_349().method_10945());
			entry.method_10569("Color", colour.method_7789());
			tag.add(entry);
			return this;
		}

		/** Adds the layer only if the getter resolves the pattern key. */
		public Builder addIfRegistered(class_7871<class_2582> getter, class_5321<class_2582> key,
			class_1767 colour) {
			// An unresolved key is skipped silently and the chain continues.
			getter.method_46746(key).ifPresent(p -> add(p, colour));
			return this;
		}

		/**
		 * Hands over the builder's own list, not a copy, so adds after build() also change the
		 * built layers.
		 */
		public BannerPatternLayers build() {
			return new BannerPatternLayers(tag);
		}
	}
}

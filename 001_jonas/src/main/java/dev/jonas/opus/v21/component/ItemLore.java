package dev.jonas.opus.v21.component;

import java.util.List;

import net.minecraft.class_2561;

/** Lore component over the lore-tag representation: a list of text lines. */
public record ItemLore(List<class_2561> lines) {

	/**
	 * Shared immutable instance; setting it stores an empty lore list.
	 */
	public static final ItemLore EMPTY = new ItemLore(List.of());
}

package dev.jonas.opus.v21.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;

/**
 * Typed view of a crossbow's charged-projectile tag. Built per call from the
 * stack tag; readers are side-effect free.
 */
public record ChargedProjectiles(List<class_1799> items) {

	/** Reads the crossbow's charged-projectile tag into typed stacks. */
	public static ChargedProjectiles of(class_1799 crossbow) {
		var projectiles = new ArrayList<class_1799>();
		// A stack with no tag yields an empty list, never null.
		if (crossbow.method_7985()) {
			// 10: compound tag type
			for (var tag : crossbow.method_7969().method_10554("ChargedProjectiles", 10)) {
				projectiles.add(class_1799.method_7915((class_2487) tag));
			}
		}
		return new ChargedProjectiles(projectiles);
	}

	/** Whether any loaded projectile is of {@code item}. */
	public boolean contains(class_1792 item) {
		// Stops at the first match; an empty list gives false.
		for (var stack : items) {
			if (stack.method_31574(item)) {
				return true;
			}
		}
		return false;
	}

	/** Whether nothing is loaded. */
	public boolean isEmpty() {
		return items.isEmpty();
	}

	/** The loaded stacks. */
	public List<class_1799> getItems() {
		// Returns the record's own mutable list, not a copy.
		return items;
	}
}

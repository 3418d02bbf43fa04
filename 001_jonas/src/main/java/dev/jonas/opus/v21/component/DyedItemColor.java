package dev.jonas.opus.v21.component;

import net.minecraft.class_1799;

/** Dye colour stored in the stack's display tag. */
public record DyedItemColor(int rgb, boolean showInTooltip) {
	public static final int LEATHER_COLOR = 0xA06540;
	/** The stored colour, else {@code defaultValue}. */
	public static int getOrDefault(class_1799 stack, int defaultValue) {
		// A stack with no stored colour gives defaultValue; LEATHER_COLOR is not applied
		// automatically.
		DyedItemColor color = Components.get(stack, DataComponents.DYED_COLOR);
		return color == null ? defaultValue : color.rgb();
	}
}

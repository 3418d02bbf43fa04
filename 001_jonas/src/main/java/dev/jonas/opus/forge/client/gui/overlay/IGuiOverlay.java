/*
 * Single-method callback drawing into guiGraphics for a frame, given partial tick and screen size.
 */
package dev.jonas.opus.forge.client.gui.overlay;

import net.minecraft.class_329;
import net.minecraft.class_332;

@FunctionalInterface
public interface IGuiOverlay {

    void render(class_329 gui, class_332 guiGraphics, float partialTick, int screenWidth, int screenHeight);
}

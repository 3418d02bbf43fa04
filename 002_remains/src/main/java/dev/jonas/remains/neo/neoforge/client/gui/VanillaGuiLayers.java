package dev.jonas.remains.neo.neoforge.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_2960;

/**
 * NeoForge-style names for the vanilla HUD layers, each taken directly from the
 * matching {@link VanillaHudElements} constant.
 */
public final class VanillaGuiLayers {
    /**
     * Holds constants only; never instantiated.
     */
    private VanillaGuiLayers() {}

    public static final class_2960 CROSSHAIR        = VanillaHudElements.CROSSHAIR;
    /**
     * Named differently from its source: CAMERA_OVERLAYS is the same identifier as MISC_OVERLAYS.
     */
    public static final class_2960 CAMERA_OVERLAYS  = VanillaHudElements.MISC_OVERLAYS;
    public static final class_2960 HOTBAR           = VanillaHudElements.HOTBAR;
}

package dev.jonas.opus.neo.neoforge.client.gui;

import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;

/**
 * Identifiers of some built-in GUI layers, mapped to Fabric's vanilla HUD elements.
 */
public final class VanillaGuiLayers {
    private VanillaGuiLayers() {}

    /**
     * These are the same identifiers as Fabric's, so anything keyed on them refers to Fabric's HUD
     * elements.
     */
    public static final net.minecraft.class_2960 CROSSHAIR = VanillaHudElements.CROSSHAIR;
    /**
     * The names differ here: CAMERA_OVERLAYS points at Fabric's MISC_OVERLAYS element.
     */
    public static final net.minecraft.class_2960 CAMERA_OVERLAYS = VanillaHudElements.MISC_OVERLAYS;
    public static final net.minecraft.class_2960 HOTBAR = VanillaHudElements.HOTBAR;
    public static final net.minecraft.class_2960 CHAT = VanillaHudElements.CHAT;
}

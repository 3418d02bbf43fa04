/*
 * Enumerates six overlay names; each constructor builds its id once as a class_2960 in the
 * "minecraft" namespace from the lowercase path, and id() returns that stored value.
 */
package dev.jonas.opus.forge.client.gui.overlay;

import net.minecraft.class_2960;

public enum VanillaGuiOverlay {
    CROSSHAIR("crosshair"),
    HOTBAR("hotbar"),
    FROSTBITE("frostbite"),
    BOSS_EVENT_PROGRESS("boss_event_progress"),
    PLAYER_HEALTH("player_health"),
    CHAT_PANEL("chat_panel");

    private final class_2960 id;

    VanillaGuiOverlay(String path) {
        this.id = new class_2960("minecraft", path);
    }

    public class_2960 id() {
        return this.id;
    }
}

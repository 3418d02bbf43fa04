/*
 * Holds the remains-namespace ids for corpse and chest loot sources, all built through id.
 */
package dev.jonas.remains.opus.world;

import net.minecraft.class_2960;

/** Resource ids in the remains namespace, in one place. */
final class ResourceIds {
    private ResourceIds() {}

    static final class_2960 TREASURE = id("corpse/pouch_treasure");
    static final class_2960 CAMP_HUMAN = id("chests/camp_human");
    static final class_2960 CAMP_ORC = id("chests/camp_orc");
    static final class_2960 CAMP_ELF = id("chests/camp_elf");
    static final class_2960 CARAVAN = id("chests/caravan");

    static class_2960 id(String p) {
        // Example: "chests/caravan" becomes remains:chests/caravan.
        return class_2960.method_60655("remains", p);
    }
}

// Stand-in for the Accessories mod's AccessoriesCapability: the accessory containers of a player, one for each slot type the stand-in registers.
package io.wispforest.accessories.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

public final class AccessoriesCapability {
    /** The slot types and their slot counts; an item fits a slot type when it is in the item tag accessories:TYPE. */
    public static final Map<String, Integer> SLOTS = Map.of("ring", 2);
    /** Each player's accessories, by UUID, so they stay with the player through a respawn. */
    private static final Map<UUID, AccessoriesCapability> PLAYERS = new HashMap<>();
    private final Map<String, AccessoriesContainer> containers = new LinkedHashMap<>();

    private AccessoriesCapability(class_1309 e) { SLOTS.forEach((type, n) -> containers.put(type, new AccessoriesContainer(e.method_5477().getString() + "'s " + type, n))); }

    /** A player's accessories; null for other entities, which have no slots. */
    public static AccessoriesCapability get(class_1309 e) { return e instanceof class_1657 ? PLAYERS.computeIfAbsent(e.method_5667(), u -> new AccessoriesCapability(e)) : null; }

    public Map<String, AccessoriesContainer> getContainers() { return containers; }
}

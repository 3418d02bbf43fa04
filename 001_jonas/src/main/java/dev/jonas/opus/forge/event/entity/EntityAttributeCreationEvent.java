/*
 * Lets listeners register default attributes for an entity type, and put passes each type and
 * supplier pair straight to Fabric's default attribute registry, so the event itself keeps
 * nothing.
 */
package dev.jonas.opus.forge.event.entity;

import dev.jonas.opus.forge.eventbus.api.Event;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_5132;

public class EntityAttributeCreationEvent extends Event {

    public void put(class_1299<? extends class_1309> type, class_5132 supplier) {
        FabricDefaultAttributeRegistry.register(type, supplier);
    }
}

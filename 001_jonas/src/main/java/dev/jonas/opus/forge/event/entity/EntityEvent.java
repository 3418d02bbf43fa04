/*
 * Abstract base for events about one entity, which is fixed in the constructor and returned
 * unchanged by getEntity.
 */
package dev.jonas.opus.forge.event.entity;

import dev.jonas.opus.forge.eventbus.api.Event;

import net.minecraft.class_1297;

public abstract class EntityEvent extends Event {

    private final class_1297 entity;

    protected EntityEvent(class_1297 entity) {
        this.entity = entity;
    }

    public class_1297 getEntity() {
        return entity;
    }
}

/*
 * Entity event that also carries the class_5321 key of the destination dimension, set once in the
 * constructor and read back through getDimension.
 */
package dev.jonas.opus.forge.event.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_5321;

public class EntityTravelToDimensionEvent extends EntityEvent {

    private final class_5321<class_1937> dimension;

    public EntityTravelToDimensionEvent(class_1297 entity, class_5321<class_1937> dimension) {
        super(entity);
        this.dimension = dimension;
    }

    public class_5321<class_1937> getDimension() {
        return dimension;
    }
}

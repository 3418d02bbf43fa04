/*
 * Base for events about a class_1309 entity, with LivingTickEvent as a plain subclass that carries
 * nothing extra.
 */
package dev.jonas.opus.forge.event.entity.living;

import dev.jonas.opus.forge.event.entity.EntityEvent;

import net.minecraft.class_1309;

public abstract class LivingEvent extends EntityEvent {

    /**
     * Same object as the parent's entity, kept with the narrower type so getEntity can return
     * class_1309 without a cast.
     */
    private final class_1309 living;

    protected LivingEvent(class_1309 entity) {
        super(entity);
        this.living = entity;
    }

    @Override
    public class_1309 getEntity() {
        return living;
    }

    public static class LivingTickEvent extends LivingEvent {

        public LivingTickEvent(class_1309 entity) {
            super(entity);
        }
    }

}

/*
 * Base for explosion events that keeps the level and the explosion. Detonate adds the list of
 * affected entities given at construction, while it reads its affected blocks from the explosion
 * through method_8346 on every call.
 */
package dev.jonas.opus.forge.event.level;

import dev.jonas.opus.forge.eventbus.api.Event;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public abstract class ExplosionEvent extends Event {

    private final class_1937 level;
    private final class_1927 explosion;

    protected ExplosionEvent(class_1937 level, class_1927 explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public class_1937 getLevel() {
        return level;
    }

    public class_1927 getExplosion() {
        return explosion;
    }

    public static class Detonate extends ExplosionEvent {

        private final List<class_1297> entities;

        public Detonate(class_1937 level, class_1927 explosion, List<class_1297> entities) {
            super(level, explosion);
            this.entities = entities;
        }

        /**
         * Not cached: each call asks the explosion again, so two calls can give different lists if
         * the explosion's list changes in between.
         */
        public List<class_2338> getAffectedBlocks() {
            return getExplosion().method_8346();
        }

        public List<class_1297> getAffectedEntities() {
            return entities;
        }
    }
}

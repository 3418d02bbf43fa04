/*
 * Base for events about a class_1936 level fixed at construction. Load and Unload are concrete
 * subclasses that add nothing and differ only in type.
 */
package dev.jonas.opus.forge.event.level;

import dev.jonas.opus.forge.eventbus.api.Event;

import net.minecraft.class_1936;

public abstract class LevelEvent extends Event {

    private final class_1936 level;

    protected LevelEvent(class_1936 level) {
        this.level = level;
    }

    public class_1936 getLevel() {
        return level;
    }

    public static class Load extends LevelEvent {

        public Load(class_1936 level) {
            super(level);
        }
    }

    public static class Unload extends LevelEvent {

        public Unload(class_1936 level) {
            super(level);
        }
    }
}

/*
 * Base for block events that fixes the level, position and block state at construction. BreakEvent
 * adds the class_1657 player, EntityPlaceEvent adds the class_1297 entity and PortalSpawnEvent
 * adds nothing; no field can change after construction.
 */
package dev.jonas.opus.forge.event.level;

import dev.jonas.opus.forge.eventbus.api.Event;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

public abstract class BlockEvent extends Event {

    private final class_1936 level;

    private final class_2338 pos;

    private final class_2680 state;

    /**
     * All three values are stored as passed with no null checks, so each subclass's caller decides
     * what goes in.
     */
    protected BlockEvent(class_1936 level, class_2338 pos, class_2680 state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public class_1936 getLevel() {
        return level;
    }

    public class_2338 getPos() {
        return pos;
    }

    public class_2680 getState() {
        return state;
    }


    public static class BreakEvent extends BlockEvent {

        private final class_1657 player;

        /**
         * The player is stored as given, and the constructor does not check it for null.
         */
        public BreakEvent(class_1936 level, class_2338 pos, class_2680 state, class_1657 player) {
            super(level, pos, state);
            this.player = player;
        }

        public class_1657 getPlayer() {
            return player;
        }
    }

    public static class EntityPlaceEvent extends BlockEvent {

        private final class_1297 entity;

        public EntityPlaceEvent(class_1936 level, class_2338 pos, class_2680 state, class_1297 entity) {
            super(level, pos, state);
            this.entity = entity;
        }

        public class_1297 getEntity() {
            return entity;
        }
    }

    /**
     * Carries only the inherited level, position and state.
     */
    public static class PortalSpawnEvent extends BlockEvent {

        public PortalSpawnEvent(class_1936 level, class_2338 pos, class_2680 state) {
            super(level, pos, state);
        }
    }
}

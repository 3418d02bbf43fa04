package dev.jonas.opus.neo.neoforge.client.event;

import dev.jonas.opus.neo.bus.api.Event;

import java.util.Map;

import net.minecraft.class_1087;
import net.minecraft.class_1091;

/**
 * The model baking events. {@link ModifyBakingResult} gives every listener the
 * baked model map.
 */
public abstract class ModelEvent extends Event {
    public static class ModifyBakingResult extends ModelEvent {
        /**
         * Kept as given and never copied, so edits go into the caller's map.
         */
        private final Map<class_1091, class_1087> models;

        public ModifyBakingResult(Map<class_1091, class_1087> models) {
            this.models = models;
        }

        public Map<class_1091, class_1087> getModels() {
            return models;
        }
    }
}

/*
 * Event carrying a map from class_2960 keys to class_1087 values. getModels returns the same map
 * object the constructor received, so any change a handler makes lands in the caller's map.
 */
package dev.jonas.remains.forge.client.event;

import dev.jonas.remains.forge.eventbus.api.Event;

import java.util.Map;

import net.minecraft.class_1087;
import net.minecraft.class_2960;

public abstract class ModelEvent extends Event {

	public static class ModifyBakingResult extends ModelEvent {

		private final Map<class_2960, class_1087> models;

		public ModifyBakingResult(Map<class_2960, class_1087> models) {
			this.models = models;
		}

		public Map<class_2960, class_1087> getModels() {
			return models;
		}
	}
}

/*
 * Empty event type that carries no data beyond what Event provides.
 */
package dev.jonas.opus.forge.event.entity.player;

import dev.jonas.opus.forge.eventbus.api.Event;

public class EntityItemPickupEvent extends Event {
}

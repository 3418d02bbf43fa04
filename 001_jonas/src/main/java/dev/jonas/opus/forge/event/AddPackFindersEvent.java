package dev.jonas.opus.forge.event;

import dev.jonas.opus.forge.eventbus.api.Event;

import net.minecraft.class_3264;

/**
 * Shim for {@code net.minecraftforge.event.AddPackFindersEvent}; always reports the
 * client resources pack type.
 */
public class AddPackFindersEvent extends Event {

    public class_3264 getPackType() {
        // Returns the same value on every call; no other pack type is ever reported.
        return class_3264.field_14188;
    }
}

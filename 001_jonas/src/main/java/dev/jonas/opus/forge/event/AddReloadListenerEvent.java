package dev.jonas.opus.forge.event;

import dev.jonas.opus.forge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3302;

/**
 * Shim of {@code net.minecraftforge.event.AddReloadListenerEvent}. Listeners added to this
 * event are collected in {@link #listeners}.
 */
public class AddReloadListenerEvent extends Event {

    /**
     * Kept in insertion order, with no check for duplicates or nulls. The list is public and
     * mutable.
     */
    public final List<class_3302> listeners = new ArrayList<>();

    public void addListener(class_3302 listener) {
        this.listeners.add(listener);
    }
}

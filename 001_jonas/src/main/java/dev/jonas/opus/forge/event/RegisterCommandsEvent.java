/*
 * Event that carries the command dispatcher, a class_2170.class_5364 selection and a class_7157
 * build context to listeners. All three fields are final and set only in the constructor, and the
 * getters return the same references. Each listener that registers commands therefore works
 * against the dispatcher instance passed in by whoever posts the event.
 */
package dev.jonas.opus.forge.event;

import com.mojang.brigadier.CommandDispatcher;

import dev.jonas.opus.forge.eventbus.api.Event;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7157;

/**
 * Shim of {@code net.minecraftforge.event.RegisterCommandsEvent}, carrying the command
 * dispatcher, selection and build context.
 */
public class RegisterCommandsEvent extends Event {

    private final CommandDispatcher<class_2168> dispatcher;
    private final class_2170.class_5364 selection;
    private final class_7157 context;

    public RegisterCommandsEvent(CommandDispatcher<class_2168> dispatcher,
                                 class_2170.class_5364 selection, class_7157 context) {
        this.dispatcher = dispatcher;
        this.selection = selection;
        this.context = context;
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return this.dispatcher;
    }

    public class_2170.class_5364 getCommandSelection() {
        return this.selection;
    }

    public class_7157 getBuildContext() {
        return this.context;
    }
}

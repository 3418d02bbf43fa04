/*
 * Name-only record; get() returns a new instance, equal to others by name.
 */
package dev.jonas.opus.forge.common;

/** Minimal {@code net.minecraftforge.common.ToolAction} shim. */
public record ToolAction(String name) {

    public static ToolAction get(String name) {
        return new ToolAction(name);
    }
}

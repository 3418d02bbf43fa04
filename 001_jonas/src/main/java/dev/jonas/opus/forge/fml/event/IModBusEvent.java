package dev.jonas.opus.forge.fml.event;

/**
 * Marker for mod-bus events, kept for API compatibility with Forge.
 */
public interface IModBusEvent {}

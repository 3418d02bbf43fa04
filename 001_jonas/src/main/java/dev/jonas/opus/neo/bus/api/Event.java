/*
 * Empty abstract base type that the bus's listener and post methods require for their event types.
 */
package dev.jonas.opus.neo.bus.api;

public abstract class Event {}

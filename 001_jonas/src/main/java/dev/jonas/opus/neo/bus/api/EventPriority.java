/*
 * Five listener priority levels, declared in order from HIGHEST down to LOWEST.
 */
package dev.jonas.opus.neo.bus.api;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}

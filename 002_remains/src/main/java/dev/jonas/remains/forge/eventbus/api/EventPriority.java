/*
 * Five listener priority levels, declared from HIGHEST to LOWEST, so ordinal() follows that order.
 */
package dev.jonas.remains.forge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}

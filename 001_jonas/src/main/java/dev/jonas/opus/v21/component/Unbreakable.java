/*
 * Immutable value carrying one boolean, showInTooltip; record equality and hashing depend only on
 * it.
 */
package dev.jonas.opus.v21.component;

public record Unbreakable(boolean showInTooltip) {
}

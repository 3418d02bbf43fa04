/*
 * Two constant ToolAction values; through record equality they equal any other ToolAction with the
 * same name.
 */
package dev.jonas.opus.forge.common;

/** Minimal {@code net.minecraftforge.common.ToolActions} shim. */
public final class ToolActions {

    private ToolActions() {}

    public static final ToolAction SWORD_SWEEP = new ToolAction("sword_sweep");
    public static final ToolAction SWORD_DIG = new ToolAction("sword_dig");
}

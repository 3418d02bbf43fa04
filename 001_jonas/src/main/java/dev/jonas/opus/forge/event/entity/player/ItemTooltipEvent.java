/*
 * Player event that holds an item stack, its tooltip lines and class_1836 flags, all set once in
 * the constructor.
 */
package dev.jonas.opus.forge.event.entity.player;

import java.util.List;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

public class ItemTooltipEvent extends PlayerEvent {

    private final class_1799 stack;
    /**
     * Stored and returned by getToolTip as the same reference, so listeners edit the caller's list
     * in place.
     */
    private final List<class_2561> lines;
    private final class_1836 flags;

    public ItemTooltipEvent(class_1799 stack, class_1657 player, List<class_2561> lines, class_1836 flags) {
        super(player);
        this.stack = stack;
        this.lines = lines;
        this.flags = flags;
    }

    public class_1799 getItemStack() {
        return stack;
    }

    public List<class_2561> getToolTip() {
        return lines;
    }

    public class_1836 getFlags() {
        return flags;
    }

}

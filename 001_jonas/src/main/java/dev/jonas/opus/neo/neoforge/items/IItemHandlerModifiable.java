package dev.jonas.opus.neo.neoforge.items;

import net.minecraft.class_1799;

/** Slot-indexed item storage whose stacks can be read and replaced. */
public interface IItemHandlerModifiable {
    int getSlots();

    class_1799 getStackInSlot(int slot);

    /**
     * Replaces the slot's whole stack, as the interface's own description says.
     */
    void setStackInSlot(int slot, class_1799 stack);
}

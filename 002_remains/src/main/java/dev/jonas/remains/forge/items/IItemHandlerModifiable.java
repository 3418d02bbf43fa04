package dev.jonas.remains.forge.items;

import net.minecraft.class_1799;

/**
 * Stand-in for Forge's IItemHandlerModifiable with slot-by-slot access.
 */
public interface IItemHandlerModifiable {
    int getSlots();

    class_1799 getStackInSlot(int slot);

    void setStackInSlot(int slot, class_1799 stack);
}

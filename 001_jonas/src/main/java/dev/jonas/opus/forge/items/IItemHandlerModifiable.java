package dev.jonas.opus.forge.items;

import net.minecraft.class_1799;

/**
 * Item handler with in-place slot replacement, mirrored from Forge's {@code
 * IItemHandlerModifiable}.
 */
public interface IItemHandlerModifiable {

    /**
     * @return the slot count.
     */
    int getSlots();

    /**
     * Returns the stack in a slot.
     *
     * @param slot the slot
     * @return the stack in it
     */
    class_1799 getStackInSlot(int slot);

    /**
     * Replaces the stack in a slot.
     *
     * @param slot  the slot to write
     * @param stack the stack to place
     */
    void setStackInSlot(int slot, class_1799 stack);
}

package dev.jonas.remains;

import javax.annotation.Nullable;

/** A body that a player can drag. */
public interface Dragged {
    /**
     * Every call in Drag passes a null reason.
     */
    void letGo(@Nullable String reason);
    /**
     * The implementer must be an entity; any other implementation fails this cast.
     */
    default boolean isRemoved() { return ((net.minecraft.class_1297) this).method_31481(); }

    /** Hang the body from the beam at the given block; false when that fails. */
    boolean hang(net.minecraft.class_3222 drager, net.minecraft.class_2338 beam);

    /** Nail the body to the given block face with the item in hand; false when that fails. */
    boolean nailTo(net.minecraft.class_3222 drager, net.minecraft.class_2338 pos,
                   net.minecraft.class_2350 face, net.minecraft.class_1799 hand);
}

/*
 * Each payload reports a Type, a record wrapping one class_2960 id and compared by it.
 */
package dev.jonas.opus.v21.custom;

import net.minecraft.class_2960;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    public record Type<T extends CustomPacketPayload>(class_2960 id) {
    }
}

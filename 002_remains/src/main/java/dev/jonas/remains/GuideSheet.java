package dev.jonas.remains;

import dev.jonas.remains.telemetry.Telemetry;

/** A guide that opens its screen on use and may burn away once read. */
public class GuideSheet extends net.minecraft.class_1792 {
    public GuideSheet(net.minecraft.class_1792.class_1793 p) {
        super(p);
    }

    @Override
    public net.minecraft.class_1269 method_7836(net.minecraft.class_1937 level, net.minecraft.class_1657 player,
                                                net.minecraft.class_1268 hand) {
        net.minecraft.class_1799 stack = player.method_5998(hand);
        // The client opens the screen; the server burns the sheet if configured.
        boolean burns = RemainsConfig.guideBurns();
        // Both sides return field_5812. Only the server shrinks the stack and counts the read.
        if (level.method_8608()) {
            dev.jonas.remains.client.GuideSheetScreen.open(burns);
        } else if (burns) {
            stack.method_7934(1);
            Telemetry.count("remains.guide.read");
        }
        return net.minecraft.class_1269.field_5812;
    }
}

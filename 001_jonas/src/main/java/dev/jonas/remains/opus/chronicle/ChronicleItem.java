/*
 * Chronicle book item. On the server, using it marks the book as given in the player's Progress
 * and sends a freshly built Chronicle.snapshot so the client opens the chronicle screen. Both
 * sides play a sound and report success. The tooltip adds one grey hint line.
 */
package dev.jonas.remains.opus.chronicle;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.opus.net.OpusNetwork;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_10712;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;

public class ChronicleItem extends class_1792 {
    public ChronicleItem(class_1792.class_1793 props) { super(props); }

    @Override
    public class_1269 method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        player.method_5998(hand);
        if (player instanceof class_3222 serverPlayer) {
            // Opening a chronicle counts as having been given one.
            if (!Chronicle.of(serverPlayer).book) {
                Chronicle.of(serverPlayer).book = true;
                // Stores the progress back without firing the progress trigger, unlike
                // Chronicle.changed.
                Attach.set(serverPlayer, Chronicle.PROGRESS, Chronicle.of(serverPlayer));
            }
            // The snapshot is rebuilt on every use, so the screen always shows current progress,
            // quests and atlas.
            PacketDistributor.sendToPlayer(serverPlayer, new OpusNetwork.OpenChronicle(Chronicle.snapshot(serverPlayer)));
        }
        // Runs outside the server check, so the sound plays on both sides.
        player.method_5783(class_3417.field_17481, 1.0f, 1.0f);
        return class_1269.field_5812;
    }

    @Override
    public void method_67187(class_1799 stack, class_1792.class_9635 tooltipContext, class_10712 tooltipDisplay,
                             Consumer<class_2561> lines, class_1836 flag) {
        List<class_2561> list = V11.lines(lines);
        list.add(class_2561.method_43471("item.remains.chronicle.hint").method_27692(class_124.field_1063));
    }
}

/*
 * Builds translated dialog lines under the "opus.talk." prefix, wraps them as OpusNetwork.Option
 * answers, sends OpusNetwork.Talk packets naming the speaking entity, and counts, removes or gives
 * inventory items for the beasts' dialog.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.remains.opus.net.OpusNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * Dialog helpers shared by the beasts: translated lines, answer options,
 * sending a dialog to the player, and counting, taking and giving items.
 */
final class BeastTalk {
    private BeastTalk() {}

    static class_5250 t(String key, Object... args) {
        return class_2561.method_43469("opus.talk." + key, args);
    }

    static OpusNetwork.Option opt(int id, String key, Object... args) {
        return new OpusNetwork.Option(id, t(key, args), 0);
    }

    /**
     * Differs from opt only in the third Option argument, 1 instead of 0.
     */
    static OpusNetwork.Option main(int id, String key, Object... args) {
        return new OpusNetwork.Option(id, t(key, args), 1);
    }

    static void say(class_3222 p, class_1309 who, class_2561 line, class_2561 name,
                     List<OpusNetwork.Option> opts, boolean end) {
        // When end is true the options are replaced by an empty list; otherwise they are copied
        // into a new ArrayList. The second argument is always −1.
        PacketDistributor.sendToPlayer(p, new OpusNetwork.Talk(
            who.method_5628(), -1, line, name,
            end ? List.of() : new ArrayList<>(opts), end));
    }

    static int count(class_1657 p, class_1792 item) {
        int n = 0;
        for (class_1799 s : p.method_31548().method_67533())
            if (s.method_31574(item)) n += s.method_7947();
        return n;
    }

    /**
     * When field_7477 of method_31549 is set, nothing is removed and true is returned. Otherwise
     * the total is checked first, so a short inventory loses nothing. Stacks are then shrunk in
     * order: needing 5 from stacks of 3 and 4 takes 3, then 2.
     */
    static boolean take(class_1657 p, class_1792 item, int n) {
        if (p.method_31549().field_7477) return true;
        if (count(p, item) < n) return false;
        for (class_1799 s : p.method_31548().method_67533()) {
            if (n <= 0) break;
            if (!s.method_31574(item)) continue;
            int k = Math.min(n, s.method_7947());
            s.method_7934(k);
            n -= k;
        }
        return true;
    }

    static void give(class_1657 p, class_1799 s) {
        // If method_7394 returns false, the stack goes to method_7328 instead.
        if (!p.method_31548().method_7394(s)) p.method_7328(s, false);
    }
}

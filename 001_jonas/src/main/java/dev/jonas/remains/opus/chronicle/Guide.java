package dev.jonas.remains.opus.chronicle;

import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.remains.opus.OpusComponents;
import dev.jonas.remains.opus.OpusItems;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_4208;

/** Points the chronicle's guide ring at the player's current objective by
 *  stamping a target position on every carried chronicle. */
public final class Guide {
    private Guide() {}

    /**
     * Nothing is stamped unless a chronicle is carried.
     */
    public static void tick(class_3222 player) {
        if (!Chronicle.carries(player)) return;
        stamp(player, task(player));
    }

    /** The active objective's position in this dimension, or null: the tracked
     *  quest, else the seat during the seat step, else the nearest quest. */
    @Nullable
    public static class_4208 task(class_3222 player) {
        Standing standing = Social.of(player);
        // The quest the player picked wins.
        Quest chosen = tracked(player);
        // A tracked quest takes precedence even during the seat step.
        if (chosen != null) return class_4208.method_19443(player.method_51469().method_27983(),
                aim(player, chosen));
        if (standing.step == Standing.Step.SEAT && standing.seat != null
                && standing.oath != null
                && Social.seatDim(standing.oath) == player.method_51469().method_27983()) {
            return class_4208.method_19443(player.method_51469().method_27983(),
                    standing.seat);
        }
        Quest quest = taskQuest(player);
        return quest == null ? null : class_4208.method_19443(player.method_51469().method_27983(),
                aim(player, quest));
    }

    /** True while the ring points at the seat rather than at a quest. */
    public static boolean toSeat(class_3222 player) {
        if (tracked(player) != null) return false;
        Standing standing = Social.of(player);
        return standing.step == Standing.Step.SEAT && standing.seat != null
                && standing.oath != null
                && Social.seatDim(standing.oath) == player.method_51469().method_27983();
    }

    /** The quest the ring points at: the tracked one if any, else main quests
     *  first, then the nearest one in this dimension. Slay quests count only
     *  once they are on their way back. */
    @Nullable
    public static Quest taskQuest(class_3222 player) {
        Quest chosen = tracked(player);
        if (chosen != null) return chosen;
        Standing standing = Social.of(player);
        String dim = player.method_51469().method_27983().method_29177().toString();
        Quest best = null;
        double d = Double.MAX_VALUE;
        for (Quest quest : standing.quests) {
            if (!quest.dim.equals(dim) || quest.stage == 2) continue;
            // Slay quests count only in stage 1, on the way back.
            if (quest.type == Quest.Type.SLAY && quest.stage != 1) continue;
            // Main quests lead regardless of distance.
            double dd = quest.main ? -1 : aim(player, quest).method_10262(player.method_24515());
            if (dd < d) { d = dd; best = quest; }
        }
        return best;
    }

    /** The key naming a quest, shared by the server and the screen. */
    public static String key(Quest quest) {
        // Story quests are keyed by place, all others by id. Two story quests with the same place
        // share a key.
        return quest.type == Quest.Type.STORY ? quest.place : quest.id.toString();
    }

    /** The tracked quest, if it is still open and in this dimension. */
    @Nullable
    public static Quest tracked(class_3222 player) {
        Standing standing = Social.of(player);
        // An empty string means nothing is tracked.
        if (standing.tracked.isEmpty()) return null;
        String dim = player.method_51469().method_27983().method_29177().toString();
        for (var quest : standing.quests)
            if (quest.stage != 2 && key(quest).equals(standing.tracked)
                    && quest.dim.equals(dim)) return quest;
        return null; // done, lost or in another dimension
    }

    /** Toggles tracking of a quest ("" un-tracks) and refreshes the stamp
     *  right away. */
    public static void track(class_3222 player, String key) {
        Standing standing = Social.of(player);
        // Tracking the same key again clears it. Passing "" clears whatever is tracked.
        standing.tracked = standing.tracked.equals(key) ? "" : key;
        Attach.set(player, Social.STANDING, standing);
        stamp(player, task(player));
    }

    private static class_2338 aim(class_3222 player, Quest quest) {
        // An escort leads home; otherwise the target until the way back.
        if (Social.escorting(player.method_51469(), quest)) return quest.home;
        // On the way back, or with no target set, the aim is home.
        return quest.stage == 1 || quest.target == null ? quest.home : quest.target;
    }

    /** Writes the target on every carried chronicle; null removes it. */
    private static void stamp(class_3222 player, @Nullable class_4208 target) {
        class_1661 inv = player.method_31548();
        // Searches the same slots as Chronicle.carries: the main inventory and the off hand.
        for (List<class_1799> list : List.of(inv.method_67533(),
                List.of(inv.field_7546.method_6079())))
            for (class_1799 s : list) {
                if (!s.method_31574(OpusItems.CHRONICLE.get())) continue;
                // Stacks already holding this target are left untouched, so nothing is rewritten
                // each tick.
                if (Objects.equals(s.method_58694(OpusComponents.TARGET.get()), target)) continue;
                if (target == null) s.method_57381(OpusComponents.TARGET.get());
                else s.method_57379(OpusComponents.TARGET.get(), target);
            }
    }
}

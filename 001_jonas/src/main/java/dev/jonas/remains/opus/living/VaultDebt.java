package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.gear.Aurum;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Coins;
import dev.jonas.remains.opus.social.Lines;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.Texts;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_3222;
import net.minecraft.class_5250;

/**
 * A debt of golden ingots owed by the player, payable in bars or coin; left
 * unpaid past the term it turns into a curse.
 */
public final class VaultDebt {

    static final String OWED = "opus_vault_debt";
    static final String SINCE = "opus_vault_debt_at";
    static final String CURSED = "opus_vault_debt_curse";
    public static final int BARS = 2;
    /**
     * Coin owed is COIN per BARS bars: 2 bars cost 2000, 3 bars cost 3000.
     */
    public static final int COIN = 2000;

    private static final long DAY = 24000L;
    /** Five days before the debt is collected. */
    private static final long TERM = 5 * DAY;

    private VaultDebt() {}

    private static class_1792 bar() {
        return Aurum.INGOT.get();
    }

    public static boolean owed(class_3222 player) {
        return bars(player) > 0;
    }

    public static int bars(class_3222 player) {
        return Persist.of(player).method_68083(OWED, 0);
    }

    public static int coin(class_3222 player) {
        return bars(player) * COIN / 2;
    }

    static void ask(class_3222 player) {
        // A second debt adds to the first and restarts the term for the whole sum.
        Persist.of(player).method_10569(OWED, bars(player) + BARS);
        Persist.of(player).method_10544(SINCE, player.method_51469().method_75260());
        OpusNetwork.Note.send(player, Texts.word("msg.vault_debt.owed", bars(player)).method_27692(class_124.field_1065));
    }

    public static boolean carries(class_3222 player) {
        return owed(player) && player.method_31548().method_18861(bar()) >= bars(player);
    }

    /** Take the owed bars and settle the debt. Returns whether it went through. */
    public static boolean give(class_3222 player) {
        // Bars are taken before the debt is cleared, so a failed take leaves the debt untouched.
        if (!owed(player) || !take(player)) return false;
        settle(player);
        return true;
    }

    private static boolean take(class_3222 player) {
        if (!carries(player)) return false;
        int left = bars(player);
        class_1661 inv = player.method_31548();
        // carries has confirmed the full amount is held, so this loop always ends with left at
        // zero.
        for (int i = 0; i < inv.method_5439() && left > 0; i++) {
            if (!inv.method_5438(i).method_31574(bar())) continue;
            int taken = Math.min(left, inv.method_5438(i).method_7947());
            inv.method_5438(i).method_7934(taken);
            left -= taken;
        }
        return true;
    }

    private static void settle(class_3222 player) {
        Persist.of(player).method_10551(OWED);
        Persist.of(player).method_10551(SINCE);
        Persist.of(player).method_10551(CURSED);
        player.method_6016(V11.effect(class_1294.field_5909));
        player.method_7353(Texts.word("msg.vault_debt.paid").method_27692(class_124.field_1060), false);
    }

    /** The story quest shown while the debt is owed; have counts the days left in the term. */
    @Nullable
    public static Quest task(class_3222 player) {
        if (!owed(player)) return null;
        Quest quest = new Quest();
        quest.type = Quest.Type.STORY;
        quest.main = true;
        quest.item = "vault_debt";
        quest.place = "heist:vault_debt";
        quest.giverName = "Vaskar";
        quest.faction = "free";
        quest.dim = "opus:nowhere";
        quest.home = player.method_24515();
        // A missing stamp counts as 0, so that debt reads as long overdue.
        long left = TERM - (player.method_51469().method_75260() - Persist.of(player).method_68080(SINCE, 0L));
        // Days left, rounded up: 30000 ticks left gives 2, one tick gives 1, zero or less gives 0.
        quest.have = (int) Math.max(0L, (left + DAY - 1L) / DAY);
        quest.need = bars(player);
        quest.made = player.method_51469().method_75260();
        quest.seed = quest.item.hashCode();
        return quest;
    }

    /** Whether the term has run out on an owed debt. */
    static boolean collecting(class_3222 player) {
        // A missing stamp counts as 0, so an owed debt without one is collected at once.
        return owed(player)
            && player.method_51469().method_75260() - Persist.of(player).method_68080(SINCE, 0L) >= TERM;
    }

    /** While cursed and still owing, keeps a level-two effect on the player. */
    static void tick(class_3222 player) {
        if (!owed(player)) return;
        if (!Persist.of(player).method_68566(CURSED, false)) return;
        class_1293 doom = player.method_6112(V11.effect(class_1294.field_5909));
        // A weaker copy of the effect is removed so the amplifier-1 copy is applied in its place.
        if (doom != null && doom.method_5578() < 1) player.method_6016(V11.effect(class_1294.field_5909));
        // Reapplied for 200 ticks whenever under 120 remain, so it never lapses between ticks.
        if (doom == null || doom.method_5578() < 1 || doom.method_5584() < 120) {
            player.method_6092(new class_1293(V11.effect(class_1294.field_5909), 200, 1, false, true, true));
        }
    }

    /**
     * Settlement once the term has run: bars first, then coin; if neither can
     * be paid the player is cursed.
     */
    static class_5250 collect(class_3222 player, Random random) {
        if (take(player)) {
            settle(player);
            return Lines.pick("wiz.vault.paid", random);
        }
        // Coin is tried only if the bars could not be taken; both the held check and the payment
        // must succeed.
        if (Coins.held(player) >= coin(player) && Coins.pay(player, coin(player))) {
            settle(player);
            return Lines.pick("wiz.vault.gold", random);
        }
        // The curse lasts until settle clears it; tick keeps the effect on meanwhile.
        Persist.of(player).method_10556(CURSED, true);
        // shift the clock back so the term runs out again one day from now
        Persist.of(player).method_10544(SINCE, player.method_51469().method_75260() - TERM + DAY);
        OpusNetwork.Note.send(player, Texts.word("msg.vault_debt.cursed").method_27692(class_124.field_1064));
        return Lines.pick("wiz.vault.curse", random);
    }
}

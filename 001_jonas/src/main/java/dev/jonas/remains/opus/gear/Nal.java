/*
 * Runs a job in which the NPC found as "nal" takes the player's workable items to the smith Brann
 * for reforging. Progress is kept as a stage number plus data in Heist.State's nal tag. start
 * moves up to four items and as many ingots out of the inventory, and repeated tick calls then
 * advance ESCORT, TALK, WORK and BRING one stage at most per call. While the NPC is at the smithy,
 * watch raises the bribe, and a second sighting aborts the job, leaving the items under "Back" for
 * takeBack. Every charge goes through owe, and pay settles the debt.
 */
package dev.jonas.remains.opus.gear;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.opus.beast.Brann;
import dev.jonas.remains.opus.beast.Smithy;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Speech;
import dev.jonas.remains.opus.social.Coins;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

final class Nal {

    /**
     * Stage values kept under "Stage". tick writes 4 directly when leaving WORK, which matches
     * BRING.
     */
    static final int NONE = 0, ESCORT = 1, TALK = 2, WORK = 3, BRING = 4;
    /**
     * Amounts are in the units owe takes as copper, and messages divide them by 100: the starting
     * bribe of 3200 shows as 32, FEE is added on delivery, and SMELL is added per sniff.
     */
    static final int BRIBE = 3200;
    static final int FEE = 1600;
    static final int SMELL = 400;
    /**
     * Ticks until a debt falls due. It also paces the dialogue, since DAYS / 1000 gives 120 ticks
     * per line.
     */
    static final long DAYS = 120000L;
    /**
     * Block distances: NEAR is how far the player may stray during the talk and also the hearing
     * radius around Brann; NOSE is the smell range and EYES the sight range.
     */
    private static final int NEAR = 48, NOSE = 16, EYES = 24;

    private Nal() {}

    static String race(class_3222 player) {
        return Kins.of(player).race().method_15434();
    }

    /**
     * A missing Stage reads as NONE, so an empty tag means no job.
     */
    static int stage(Heist.State state) {
        return state.nal.method_68083("Stage", NONE);
    }

    /**
     * Returns false and changes nothing without at least one workable item and one ingot.
     * Otherwise count is min(4, workable slots, ingots). With 6 workable items and 3 ingots, one
     * item is split off each of the first 3 workable slots into "Work", then 3 ingots are removed
     * scanning slots in order. The new tag replaces state.nal, the NPC is hired and the state
     * saved.
     */
    static boolean start(class_3222 player, Folk nal, Heist.State state) {
        List<Integer> slots = new ArrayList<>();
        class_2371<class_1799> inv = player.method_31548().method_67533();
        for (int i = 0; i < inv.size(); i++) {
            if (Aurum.workable(inv.get(i))) slots.add(i);
        }
        int ingots = player.method_31548().method_18861(Aurum.INGOT.get());
        int count = Math.min(4, Math.min(slots.size(), ingots));
        if (count == 0) return false;
        class_2499 workTag = new class_2499();
        for (int n = 0; n < count; n++) {
            workTag.add(Nbt.saveItem(inv.get(slots.get(n)).method_7971(1), player.method_56673()));
        }
        // One ingot is consumed per item handed over
        int left = count;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (left <= 0) break;
            if (!stack.method_31574(Aurum.INGOT.get())) continue;
            int take = Math.min(left, stack.method_7947());
            stack.method_7934(take);
            left -= take;
        }
        class_2487 tag = new class_2487();
        tag.method_10569("Stage", ESCORT);
        tag.method_10566("Work", workTag);
        tag.method_10569("Bribe", BRIBE);
        state.nal = tag;
        nal.hire(player.method_5667());
        Heist.save(player, state);
        return true;
    }

    /**
     * First Brann within 40 blocks of the smithy, or null when either the smithy or Brann is
     * missing.
     */
    @Nullable
    private static Brann brann(class_3218 level) {
        class_2338 sm = Smithy.where(level);
        if (sm == null) return null;
        List<Brann> found = level.method_18467(Brann.class, new class_238(sm).method_1014(40));
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Returns true when a stage changed or watch fired. It returns false with no job, or when the
     * NPC or Brann is missing, and leaves the stage as it was.
     */
    static boolean tick(class_3218 level, class_3222 player, Heist.State state, boolean night) {
        int stage = stage(state);
        if (stage == NONE) return false;
        Folk nal = Heist.find(level, "nal");
        Brann brann = brann(level);
        if (nal == null || brann == null) return false;
        class_2487 tag = state.nal;
        long now = level.method_75260();
        switch (stage) {
            // Escort ends once the NPC is within 20 of Brann. The NPC is released and homed near
            // Brann with radius 2, and the dialogue clock starts.
            case ESCORT -> {
                if (nal.method_5739(brann) >= 20) return false;
                nal.release();
                nal.setHome(brann.method_24515().method_10077(2), 2);
                tag.method_10569("Stage", TALK);
                tag.method_10544("Since", now);
                tag.method_10569("Said", 0);
                player.method_7353(class_2561.method_43471("heist.opus.nal.hide").method_27692(class_124.field_1065), false);
                return true;
            }
            case TALK -> {
                if (watch(level, player, nal, brann, state)) return true;
                // A distant player pauses the talk: each such call moves Since 40 ticks later,
                // offsetting elapsed time.
                if (player.method_5739(nal) > NEAR) {
                    tag.method_10544("Since", tag.method_68080("Since", 0L) + 40L);
                    player.method_7353(class_2561.method_43471("heist.opus.nal.wait"), true);
                    return false;
                }
                // The NPC is walked back toward Brann. After more than four consecutive failing
                // calls, it is placed straight beside him instead.
                if (nal.method_5739(brann) > 5) {
                    nal.setHome(brann.method_24515(), 2);
                    int tries = tag.method_68083("Tries", 0) + 1;
                    tag.method_10569("Tries", tries);
                    if (tries > 4) nal.method_5859(brann.method_23317() + 1.5, brann.method_23318(), brann.method_23321() + 1.5);
                    else nal.method_5942().method_6335(brann, 0.8);
                    return false;
                }
                tag.method_10569("Tries", 0);
                long said = (now - tag.method_68080("Since", 0L)) / (DAYS / 1000L);
                int done = tag.method_68083("Said", 0);
                if (said > done && done < 4) {
                    tag.method_10569("Said", done + 1);
                    class_2561 line = class_2561.method_43469("heist.opus.nal.talk." + done, tag.method_68083("Bribe", 0) / 100,
                            class_2561.method_43471("heist.opus.smell." + race(player)));
                    if (done % 2 == 0) Speech.speak(nal, line, Speech.Gesture.NONE, false);
                    for (class_3222 near : level.method_18467(class_3222.class, brann.method_5829().method_1014(NEAR))) {
                        near.method_64398(class_2561.method_43469(done % 2 == 0 ? "heist.opus.nal.says" : "heist.opus.brann.says", line).method_27692(class_124.field_1080));
                    }
                }
                // done was read before the increment, so forging starts on the call after the
                // fourth line. If forgeFor refuses, the stage stays TALK and the request is
                // retried on the next call.
                if (done >= 4) {
                    List<class_1799> work = new ArrayList<>();
                    class_2499 workTag = tag.method_68569("Work");
                    for (int i = 0; i < workTag.size(); i++) {
                        Nbt.parseItem(player.method_56673(), workTag.method_68582(i)).ifPresent(work::add);
                    }
                    if (!brann.forgeFor(nal.method_5667(), Heist.name("nal"), work)) return false;
                    tag.method_10569("Stage", WORK);
                    return true;
                }
            }
            // Once Brann hands over finished items, they are saved under "Made", Tries is reset
            // for the return walk and the NPC is hired again.
            case WORK -> {
                if (watch(level, player, nal, brann, state)) return true;
                List<class_1799> made = brann.collectFor(nal.method_5667());
                if (made.isEmpty()) return false;
                class_2499 madeList = new class_2499();
                for (class_1799 stack : made) madeList.add(Nbt.saveItem(stack, player.method_56673()));
                tag.method_10566("Made", madeList);
                tag.method_10569("Stage", 4);
                tag.method_10569("Tries", 0);
                nal.hire(player.method_5667());
                return true;
            }
            case BRING -> {
                if (nal.method_5739(player) > 20) {
                    int tries = tag.method_68083("Tries", 0) + 1;
                    tag.method_10569("Tries", tries);
                    // Teleport behind the player if the walk keeps failing
                    if (tries > 5) {
                        // The player's look vector, flattened and scaled by -2.5: looking toward
                        // +x puts the NPC 2.5 blocks toward -x.
                        class_243 back = player.method_5720().method_18805(-2.5, 0, -2.5);
                        nal.method_5859(player.method_23317() + back.field_1352, player.method_23318(), player.method_23321() + back.field_1350);
                        tag.method_10569("Tries", 0);
                    }
                    return false;
                }
                // Within 6 blocks, each saved item goes into the inventory or is dropped if it
                // doesn't fit. Then the bribe plus FEE is charged, e.g. 3200 + 1600 = 4800. The
                // empty tag left behind reads as NONE.
                if (nal.method_5739(player) >= 6) return false;
                class_2499 madeList = tag.method_68569("Made");
                for (int i = 0; i < madeList.size(); i++) {
                    Nbt.parseItem(player.method_56673(), madeList.method_68582(i)).ifPresent(saved -> {
                        if (!player.method_31548().method_7394(saved)) player.method_7328(saved, false);
                    });
                }
                owe(level, player, state, tag.method_68083("Bribe", 0) + FEE);
                state.nal = new class_2487();
                nal.release();
                Heist.World world = Heist.World.of(level);
                if (world.market != null) nal.setHome(world.market.method_10069(3, 0, 2), 6);
                Speech.speak(nal, class_2561.method_43469("heist.opus.nal.done", state.debt / 100), Speech.Gesture.NOD, false);
                if (state.step == Heist.Step.NAL) state.step = Heist.Step.DONE;
                return true;
            }
            default -> {
            }
        }
        return false;
    }

    /**
     * Returns true when a sighting or smell fired, which makes tick skip the rest of that stage.
     * Each event has its own 200-tick cooldown, kept in SeenAt and SmeltAt.
     */
    private static boolean watch(class_3218 level, class_3222 player, Folk nal, Brann brann, Heist.State state) {
        class_2487 tag = state.nal;
        long now = level.method_75260();
        double dist = player.method_5739(brann);
        if (dist < EYES && !player.method_5767() && brann.method_6057(player) && now - tag.method_68080("SeenAt", 0L) > 200L) {
            // Only counts as seen when the player is roughly in front of the smith
            class_243 look = brann.method_5828(1f).method_18805(1, 0, 1).method_1029();
            class_243 to = player.method_73189().method_1020(brann.method_73189()).method_18805(1, 0, 1).method_1029();
            // Both vectors are flattened and normalized, so a dot product above 0.2 puts the
            // player within about 78 degrees of Brann's facing.
            if (look.method_1026(to) > 0.2) {
                tag.method_10544("SeenAt", now);
                int seen = tag.method_68083("Seen", 0) + 1;
                tag.method_10569("Seen", seen);
                // The first sighting doubles the bribe, e.g. 3200 to 6400, including any smell
                // additions. The second cancels the forge order, charges the bribe as it stands
                // and leaves only "Back" in state.nal, which reads as NONE.
                if (seen == 1) {
                    tag.method_10569("Bribe", tag.method_68083("Bribe", 0) * 2);
                    player.method_7353(class_2561.method_43471("heist.opus.nal.seen_once").method_27692(class_124.field_1061), false);
                    return true;
                }
                brann.cancelFor(nal.method_5667());
                tag.method_10569("Stage", NONE);
                class_2487 back = new class_2487();
                back.method_10566("Back", tag.method_68569("Work"));
                owe(level, player, state, tag.method_68083("Bribe", 0));
                state.nal = back;
                nal.release();
                Heist.World world = Heist.World.of(level);
                if (world.market != null) nal.setHome(world.market.method_10069(3, 0, 2), 6);
                player.method_7353(class_2561.method_43471("heist.opus.nal.seen_twice").method_27692(class_124.field_1079), false);
                return true;
            }
        }
        // Also reached when Brann could see the player but was facing away. In that case the bribe
        // rises by SMELL at most once per 200 ticks.
        if (dist < NOSE && now - tag.method_68080("SmeltAt", 0L) > 200L) {
            tag.method_10544("SmeltAt", now);
            tag.method_10569("Bribe", tag.method_68083("Bribe", 0) + SMELL);
            player.method_7353(class_2561.method_43471("heist.opus.nal.smelt").method_27692(class_124.field_1065), true);
            return true;
        }
        return false;
    }

    /**
     * Every charge resets the deadline to now + DAYS, so a charge made at tick 5000 falls due at
     * 125000. The message shows debt / 100, rounded down.
     */
    static void owe(class_3218 level, class_3222 player, Heist.State state, int copper) {
        state.debt += copper;
        state.due = level.method_75260() + DAYS;
        player.method_7353(class_2561.method_43469("heist.opus.debt", state.debt / 100).method_27692(class_124.field_1065), false);
    }

    /**
     * Returns the items under "Back", or an empty list, and removes the key so they can be claimed
     * only once.
     */
    static List<class_1799> takeBack(class_3222 player, Heist.State state) {
        List<class_1799> items = new ArrayList<>();
        class_2499 backTag = state.nal.method_68569("Back");
        for (int i = 0; i < backTag.size(); i++) {
            Nbt.parseItem(player.method_56673(), backTag.method_68582(i)).ifPresent(items::add);
        }
        state.nal.method_10551("Back");
        return items;
    }

    static boolean hasBack(Heist.State state) {
        return !state.nal.method_68569("Back").isEmpty();
    }

    /**
     * Past due, a debt of 4800 costs 9600. When player.method_31549().field_7477 is set, the debt
     * clears without Coins.pay. A failed payment leaves debt and due unchanged.
     */
    static boolean pay(class_3222 player, Heist.State state) {
        int owed = state.debt;
        // Paying after the due time costs double
        if (player.method_51469().method_75260() > state.due) owed *= 2;
        if (player.method_31549().field_7477 || Coins.pay(player, owed)) {
            state.debt = 0;
            state.due = 0;
            return true;
        }
        return false;
    }

    /**
     * Uses the same strict comparison as pay, so a debt exactly at its due time is not yet late.
     */
    static boolean late(class_3218 level, Heist.State state) {
        return state.debt > 0 && level.method_75260() > state.due;
    }

    static Faction side() {
        return Faction.BANDIT;
    }
}

/*
 * Runs a multi-piece workshop job for one owner. start fills a queue of stacks. Each tick call
 * then moves the front piece through four timed phases, but only while Brann stands at that
 * phase's spot, and when the piece finishes its upgraded result goes to a done list. One tick
 * counter spans all phases and resets per piece, so the phase is derived from it alone. A floating
 * item display is spawned per phase and removed when the queue empties or the job is cancelled,
 * and sweep clears stray tagged displays. save and load keep owner, name, ticks and both lists
 * under one "Aurum" compound, but not the display itself.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.remains.opus.gear.Aurum;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_7225;
import net.minecraft.class_8113;

/**
 * Brann's workshop job. Each piece goes through four phases at four spots around his home, with a floating item
 * display showing the piece at each station, and is upgraded at the end.
 * <p>
 * Holds one job, for one owner, at a time.
 */
final class BrannAurum {

    /** Phase lengths in ticks. */
    static final int HEAT = 360;
    static final int HAMMER = 500;
    static final int QUENCH = 140;
    /**
     * With these values PIECE is 1500 ticks, and the phase boundaries fall at ticks 360, 860 and
     * 1000.
     */
    static final int RUNES = 500;
    /** Ticks for one piece: all four phases. */
    static final int PIECE = HEAT + HAMMER + QUENCH + RUNES;

    /**
     * Entity tag put on every spawned display so sweep can find them again, including after a
     * reload when shown is null.
     */
    private static final String SHOWN = "opus_brann_work";

    /**
     * The worker whose position, spot-walking and facing tick relies on.
     */
    private final Brann brann;

    /**
     * Null means no job and no unclaimed work: save writes nothing, and readyFor never matches.
     */
    @Nullable
    private UUID owner;
    private String ownerName = "";
    /** First entry is the piece being worked on right now. */
    private final List<class_1799> pieces = new ArrayList<>();
    /** Finished pieces, waiting for their owner to take them. */
    private final List<class_1799> done = new ArrayList<>();
    /**
     * Ticks spent on the current piece, from 0 up to PIECE, shared by all four phases.
     */
    private int ticks;
    /** The display entity showing the current piece. Not saved. */
    @Nullable
    private class_8113.class_8122 shown;
    /**
     * Phase the display was last built for; -1 makes tick rebuild the display and resend the phase
     * message on its next working tick.
     */
    private int shownPhase = -1;

    BrannAurum(Brann brann) {
        this.brann = brann;
    }

    /**
     * tick must only be called while this holds, since it reads pieces.get(0).
     */
    boolean busy() {
        return !pieces.isEmpty();
    }

    /** The finished work waiting only for its owner's hand. */
    boolean readyFor(class_1657 player) {
        // Needs an empty queue, at least one finished piece, and the caller's UUID equal to owner.
        return pieces.isEmpty() && !done.isEmpty() && player.method_5667().equals(owner);
    }

    /** Either working for somebody else, or finished work for somebody else. */
    boolean busyFor(class_1657 player) {
        // && binds tighter than ||, so this is busy() or (finished work present and owned by
        // someone else); an idle worker with nothing done is free for anyone.
        return busy() || !done.isEmpty() && !player.method_5667().equals(owner);
    }

    /** Rounded up, and never below one minute. */
    int minutesLeft() {
        // The whole queue is counted as full pieces, minus progress on the current one. Example: 2
        // pieces at ticks 300 gives 3000 - 300 = 2700, and (2700 + 1199) / 1200 = 3 minutes at
        // 1200 ticks per minute. With an empty queue left is zero or below, so the result is 1.
        int left = pieces.size() * PIECE - ticks;
        return Math.max(1, (left + 1199) / 1200);
    }

    void start(class_3222 player, List<class_1799> work) {
        // Passes on the player's UUID and profile name.
        start(player.method_5667(), player.method_7334().name(), work);
    }

    void start(UUID who, String name, List<class_1799> work) {
        this.owner = who;
        this.ownerName = name;
        // Replaces any earlier queue and discards any unclaimed finished pieces.
        pieces.clear();
        pieces.addAll(work);
        done.clear();
        ticks = 0;
        // -1 makes the first working tick spawn the display and send the phase-0 message.
        shownPhase = -1;
    }

    /** Skips ahead to the last two seconds of the current piece. */
    void hurry() {
        // Math.max never moves progress backwards; 1500 - 40 = 1460 leaves the current piece in
        // its rune phase with 40 ticks left. Later pieces keep their full length.
        if (busy()) ticks = Math.max(ticks, PIECE - 40);
    }

    String debug() {
        return "owner " + ownerName + " pieces " + pieces.size() + " done " + done.size() + " ticks " + ticks
                + " shown " + shownPhase;
    }

    boolean ownedBy(UUID who) {
        return who.equals(owner);
    }

    /** Drops the whole job, finished pieces included, and removes the display. */
    void cancel() {
        pieces.clear();
        done.clear();
        owner = null;
        ticks = 0;
        unshow();
    }

    List<class_1799> collect() {
        // The finished pieces are copied before clearing, so the returned list belongs to the
        // caller; clearing owner frees the worker for anyone.
        List<class_1799> out = new ArrayList<>(done);
        done.clear();
        owner = null;
        return out;
    }

    void tick(class_3218 level, class_2338 home) {
        // Throws on an empty queue, so callers check busy() first.
        class_1799 piece = pieces.get(0);
        // Example: ticks 900 is past 860 (360 + 500) but below 1000, so phase 2.
        int phase = ticks < HEAT ? 0 : ticks < HEAT + HAMMER ? 1 : ticks < HEAT + HAMMER + QUENCH ? 2 : 3;
        // Each phase has its own work spot; nothing progresses until he stands there.
        class_2338 spot = switch (phase) {
            case 0 -> home.method_10069(0, 0, -1);
            case 1 -> home.method_10069(-3, 0, 2);
            case 2 -> home.method_10069(9, 0, 0);
            default -> home.method_10069(7, 0, -3);
        };
        // Returning before ++ticks means the counter, effects and messages all wait while he
        // walks.
        if (!brann.reachSpot(spot)) return;
        brann.faceNorthNow();
        brann.doingNow(phase == 0 ? 5 : phase == 1 ? 1 : phase == 2 ? 6 : 7);

        // Runs once per phase change, so the display is respawned and the owner told once per
        // phase rather than every tick.
        if (phase != shownPhase) {
            shownPhase = phase;
            show(level, piece, phase, home);
            // The key ends in the phase number, 0 to 3, with the piece's name as argument.
            tell(level, class_2561.method_43469("message.opus.brann_aurum." + phase, piece.method_7964()));
        }

        // Effects center on the display when one exists, else on Brann himself, as when spawning
        // failed.
        class_243 at = shown != null ? shown.method_73189() : brann.method_73189();
        switch (phase) {
            case 0 -> {
                // Each effect fires on its own period of the tick count (4, 20, 6, 60 and 40
                // ticks), with offsets such as 5 and 10 so they don't all land on one tick.
                if (ticks % 4 == 0) level.method_65096(class_2398.field_11240, at.field_1352, at.field_1351 + 0.2, at.field_1350, 2, 0.15, 0.1, 0.15, 0.01);
                if (ticks % 20 == 5) level.method_65096(class_2398.field_11239, at.field_1352, at.field_1351, at.field_1350, 2, 0.1, 0.05, 0.1, 0.0);
                if (ticks % 6 == 0) level.method_65096(class_2398.field_27783, at.field_1352, at.field_1351 + 0.4, at.field_1350, 3, 0.2, 0.3, 0.2, 0.02);
                if (ticks % 60 == 0) level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14970, class_3419.field_15254, 0.4f, 0.5f);
                if (ticks % 40 == 10) level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_17483, class_3419.field_15254, 1f, 0.8f);
            }
            case 1 -> { // One burst every two seconds, timed off Brann's age.
                if (brann.field_6012 % 40 == 31) {
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14559, class_3419.field_15254, 0.7f, 0.9f + brann.method_59922().method_43057() * 0.2f);
                    level.method_65096(class_2398.field_11239, at.field_1352, at.field_1351 + 0.1, at.field_1350, 3, 0.1, 0.05, 0.1, 0.02);
                    level.method_65096(class_2398.field_27783, at.field_1352, at.field_1351 + 0.1, at.field_1350, 6, 0.15, 0.05, 0.15, 0.06);
                    level.method_65096(class_2398.field_11240, at.field_1352, at.field_1351 + 0.15, at.field_1350, 10, 0.05, 0.05, 0.05, 0.12);
                    level.method_65096(class_2398.field_11205, at.field_1352, at.field_1351 + 0.2, at.field_1350, 6, 0.1, 0.1, 0.1, 0.3);
                }
            }
            case 2 -> {
                // p counts ticks into the quench, 0 to 139; both sounds play once at p = 10, the
                // effects below start there, and one of them stops at p = 90.
                int p = ticks - HEAT - HAMMER;
                if (p == 10) {
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_19198, class_3419.field_15254, 1.2f, 0.7f);
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14737, class_3419.field_15254, 0.6f, 1.0f);
                }
                if (p >= 10 && p % 3 == 0) level.method_65096(class_2398.field_11204, at.field_1352, at.field_1351 + 0.4, at.field_1350, 3, 0.2, 0.1, 0.2, 0.03);
                if (p >= 10 && p < 90 && p % 4 == 0) level.method_65096(class_2398.field_17430, at.field_1352, at.field_1351 + 0.5, at.field_1350, 2, 0.15, 0.1, 0.15, 0.04);
                if (p >= 10 && p % 5 == 0) level.method_65096(class_2398.field_11241, at.field_1352, at.field_1351 + 0.2, at.field_1350, 4, 0.25, 0.05, 0.25, 0.01);
            }
            default -> {
                // p runs 0 to 499; the p % n == 0 effects fire right at the phase start, since p
                // begins at 0.
                int p = ticks - HEAT - HAMMER - QUENCH;
                if (p % 40 == 5) level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_16865, class_3419.field_15254, 0.5f, 1.2f);
                if (p % 3 == 0) level.method_65096(class_2398.field_11215, at.field_1352, at.field_1351 + 0.6, at.field_1350, 4, 0.3, 0.3, 0.3, 0.4);
                if (p % 25 == 0) level.method_65096(class_2398.field_29643, at.field_1352, at.field_1351 + 0.15, at.field_1350, 3, 0.15, 0.02, 0.15, 0.1);
                if (p % 10 == 0) level.method_65096(class_2398.field_28479, at.field_1352, at.field_1351 + 0.3, at.field_1350, 2, 0.2, 0.15, 0.2, 0.01);
                // Slowly spins the displayed piece.
                if (shown != null) shown.method_36456(shown.method_36454() + 4f);
            }
        }

        // Pre-increment: the piece finishes on the call that raises ticks to 1500, after 1500
        // working ticks.
        if (++ticks < PIECE) return;

        // Resetting ticks and shownPhase below starts the next piece at phase 0 with a fresh
        // display.
        class_1799 upgraded = Aurum.upgrade(piece);
        done.add(upgraded);
        pieces.remove(0);
        ticks = 0;
        shownPhase = -1;
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26980,
                class_3419.field_15254, 1.5f, 0.8f);
        level.method_65096(class_2398.field_11207, at.field_1352, at.field_1351 + 0.5, at.field_1350,
                12, 0.2, 0.3, 0.2, 0.05);
        // The display is only removed after the last piece; for a next piece, the shownPhase reset
        // replaces it on its first working tick.
        if (pieces.isEmpty()) {
            unshow();
            // The message carries the count of finished pieces waiting.
            tell(level, class_2561.method_43469("message.opus.brann_aurum.done", done.size()));
        }
    }

    // ---- The show ----

    /**
     * Replaces the display with one showing the piece at the station for this phase. The display entity is built
     * from NBT, the way /summon does it.
     */
    private void show(class_3218 level, class_1799 piece, int phase, class_2338 home) {
        // The old display is removed first, so shown holds at most one display.
        unshow();
        class_243 at = switch (phase) {
            // Offsets are from the home block's corner, e.g. phase 1 lands at home + (-2.5, 1.05,
            // 1.5).
            case 0 -> class_243.method_24954(home).method_1031(0.5, 1.45, -2.4);
            case 1 -> class_243.method_24954(home).method_1031(-2.5, 1.05, 1.5);
            case 2 -> class_243.method_24954(home).method_1031(9.5, 0.75, -0.5);
            default -> class_243.method_24954(home).method_1031(7.5, 1.05, -3.5);
        };
        // Every phase but the first lays the item flat: a -90 degree turn about the X axis.
        boolean flat = phase != 0;

        class_2487 tag = new class_2487();
        tag.method_10582("id", "minecraft:item_display");
        tag.method_10566("item", Nbt.saveItem(piece.method_46651(1), level.method_30349()));
        tag.method_10582("item_display", "fixed");

        class_2487 transform = new class_2487();
        // half = sqrt(0.5) ≈ 0.7071, so the quaternion (x, y, z, w) = (-0.7071, 0, 0, 0.7071) is
        // the flat turn, and (0, 0, 0, 1) is no rotation.
        float half = (float) Math.sqrt(0.5);
        transform.method_10566("left_rotation", floats(flat ? -half : 0, 0, 0, flat ? half : 1));
        transform.method_10566("right_rotation", floats(0, 0, 0, 1));
        transform.method_10566("translation", floats(0, 0, 0));
        // Draws the piece at three quarters size on each axis.
        transform.method_10566("scale", floats(0.75f, 0.75f, 0.75f));
        tag.method_10566("transformation", transform);

        class_2487 light = new class_2487();
        light.method_10569("sky", 15);
        light.method_10569("block", 15); // always fully lit
        tag.method_10566("brightness", light);

        class_2499 tags = new class_2499();
        tags.add(class_2519.method_23256(SHOWN));
        tag.method_10566("Tags", tags);

        // The callback places the entity at the station with yaw 180 before it is added to the
        // level.
        class_1297 e = class_1299.method_71371(tag, level, class_3730.field_52444, spawned -> {
            spawned.method_5808(at.field_1352, at.field_1351, at.field_1350, 180f, 0f);
            return spawned;
        });
        // shown is only set when the entity is an item display and the level accepted it;
        // otherwise it stays null from unshow.
        if (e instanceof class_8113.class_8122 display && level.method_8649(display)) shown = display;
    }

    private static class_2499 floats(float... values) {
        class_2499 floats = new class_2499();
        // Wraps each value as a float tag in order, so floats(x, y, z, w) gives a four-element
        // list.
        for (float v : values) floats.add(class_2494.method_23244(v));
        return floats;
    }

    void unshow() {
        // shown is cleared even when it was already null, so a later sweep treats no display as
        // current.
        if (shown != null) shown.method_31472();
        shown = null;
    }

    /** Removes tagged displays nearby that aren't the current one, such as leftovers from before a reload. */
    void sweep(class_3218 level) {
        // Searches a box grown 24 blocks in every direction around Brann's block for entities
        // carrying the tag.
        for (class_1297 e : level.method_8333(null, new class_238(brann.method_24515()).method_1014(24), e -> e.method_5752().contains(SHOWN))) {
            // The current display is spared by identity; with shown null, every tagged display
            // found is removed.
            if (e != shown) e.method_31472();
        }
    }

    /** Sends the line to the owner's action bar, if they are within 48 blocks. */
    private void tell(class_3218 level, class_2561 line) {
        if (owner == null) return;
        class_1657 player = level.method_18470(owner);
        // 2304 is 48 squared, compared against the squared distance; true sends the line to the
        // action bar.
        if (player != null && player.method_5858(brann) < 2304.0) player.method_7353(line, true);
    }

    // ---- NBT ----

    void save(class_2487 tag, class_7225.class_7874 reg) {
        // With no owner nothing is written, so a later load finds no "Aurum" key and returns
        // without changing anything.
        if (owner == null) return;
        class_2487 data = new class_2487();
        data.method_10566("Owner", Nbt.uuid(owner));
        data.method_10582("Name", ownerName);
        data.method_10569("Ticks", ticks);
        data.method_10566("Pieces", list(pieces, reg));
        data.method_10566("Done", list(done, reg));
        tag.method_10566("Aurum", data);
    }

    void load(class_2487 tag, class_7225.class_7874 reg) {
        if (!tag.method_10545("Aurum")) return;
        class_2487 data = tag.method_68568("Aurum");
        owner = Nbt.uuid(data.method_10580("Owner"));
        // Defaults keep a missing Name or Ticks entry from failing the load.
        ownerName = data.method_68564("Name", "");
        ticks = data.method_68083("Ticks", 0);
        // read clears each list before filling it, so loading replaces the lists rather than
        // appending.
        read(data.method_68569("Pieces"), pieces, reg);
        read(data.method_68569("Done"), done, reg);
    }

    private static class_2499 list(List<class_1799> stacks, class_7225.class_7874 reg) {
        class_2499 out = new class_2499();
        // Empty stacks are left out of the saved list.
        for (class_1799 stack : stacks) if (!stack.method_7960()) out.add(Nbt.saveItem(stack, reg));
        return out;
    }

    private static void read(class_2499 source, List<class_1799> into, class_7225.class_7874 reg) {
        into.clear();
        // Entries that fail to parse are skipped through ifPresent, so a loaded list can be
        // shorter than the saved one.
        for (int i = 0; i < source.size(); i++) Nbt.parseItem(reg, source.method_68582(i)).ifPresent(into::add);
    }
}

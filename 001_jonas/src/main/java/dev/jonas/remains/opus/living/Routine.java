/*
 * Gives the folk a daily round driven by the level's day clock, using three goals: Sleep at night,
 * Gather in the evening (and for camps now and then by day), and Work by day. The static finders
 * chair, spot, lieDown and wall pick a nearby position by random sampling or by scanning, and they
 * share the open and ground tests. Each goal picks its target once in method_6269, walks to it or
 * acts on it in method_6268, and undoes its state in method_6270. Sleep also keeps one static
 * claim map that all Sleep goals share, so that two folk do not take the same bed.
 */
package dev.jonas.remains.opus.living;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1352;
import net.minecraft.class_1429;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2244;
import net.minecraft.class_2246;
import net.minecraft.class_2302;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_4153;
import net.minecraft.class_5321;
import net.minecraft.class_7477;

/** Daily life: a clock , sleep at a bed, lie down at night, gather, walk a guard route, watch, herd, farm. */
public final class Routine {

    private Routine() {}

    /**
     * floorMod keeps the result in 0..23999 even for a negative clock value, so -100 becomes
     * 23900, which day() counts as day.
     */
    public static long time(class_1937 level) { return Math.floorMod(level.method_8532(), 24000L); }

    /**
     * Together the three windows cover every value from 0 to 23999 exactly once: day is below
     * 11500 or from 23500 on, evening is 11500 to 12999, and night is 13000 to 23499.
     */
    public static boolean day(class_1937 level)     { long t = time(level); return t < 11500 || t >= 23500; }
    public static boolean evening(class_1937 level) { long t = time(level); return t >= 11500 && t < 13000; }
    public static boolean night(class_1937 level)   { long t = time(level); return t >= 13000 && t < 23500; }

    /** No target, not hurt lately, and not in water. */
    static boolean calm(Folk f) {
        // The middle clause holds when there is no recorded attacker, or when the recorded attack
        // tick plus 200 is already behind the folk's age counter, so a folk stays uncalm for 200
        // ticks after being hurt.
        return f.method_5968() == null
                && (f.method_6065() == null || f.method_6117() + 200 < f.field_6012)
                && !f.method_5799();
    }

    /** A free seat near the spot, the nearest with a little randomness. */
    @Nullable
    static class_2338 chair(Folk f, class_2338 around, int r) {
        class_1937 level = f.method_73183();
        class_2338 best = null;
        double bd = Double.MAX_VALUE;
        // Scans a box of (2r+1) by 5 by (2r+1) positions, which is 845 for r = 6. A seat counts
        // only if the block above it has no collision shape and no other Folk stands in the seat's
        // box stretched one block up.
        for (class_2338 q : class_2338.method_10097(around.method_10069(-r, -2, -r), around.method_10069(r, 2, r))) {
            if (!Folk.seat(level.method_8320(q))
                    || !level.method_8320(q.method_10084()).method_26220(level, q.method_10084()).method_1110()) continue;
            if (!level.method_8390(Folk.class, new class_238(q).method_1012(0.0, 1.0, 0.0),
                    o -> o != f).isEmpty()) continue;
            // The score is the squared distance plus a random 0 to 5, so near seats usually win
            // but not always. A seat at squared distance 4 that rolls 5 scores 9 and loses to one
            // at 8 that rolls 0.
            double d = q.method_10262(around) + f.method_59922().method_43048(6);
            if (d < bd) { bd = d; best = q.method_10062(); }
        }
        return best;
    }

    /**
     * Makes up to 16 random tries with each horizontal offset in -r..r. Each column is checked
     * from 3 above down to 3 below, and the first position with two free blocks, solid footing and
     * no fluid is returned. Returns null after 16 misses. Its footing test is looser than
     * ground(), which needs a full block below.
     */
    @Nullable
    static class_2338 spot(Folk f, class_2338 around, int r) {
        class_1937 level = f.method_73183();
        for (int t = 0; t < 16; t++) {
            class_2338 p = around.method_10069(f.method_59922().method_43048(2 * r + 1) - r, 0, f.method_59922().method_43048(2 * r + 1) - r);
            for (int dy = 3; dy >= -3; dy--) {
                class_2338 q = p.method_10086(dy);
                if (level.method_8320(q).method_26220(level, q).method_1110()
                        && level.method_8320(q.method_10084()).method_26220(level, q.method_10084()).method_1110()
                        && !level.method_8320(q.method_10074()).method_26220(level, q.method_10074()).method_1110()
                        && level.method_8316(q).method_15769()) return q;
            }
        }
        return null;
    }

    /** Open ground to lie on, first with all eight neighbours clear, then with four. */
    @Nullable
    public static class_2338 lieDown(Folk f, class_2338 around, int r) {
        // Eight means all eight neighbours must be ground. Four uses only the first four entries
        // of round, which are the straight neighbours, so a cramped spot is taken only when no
        // roomy one turns up.
        for (int ring : new int[]{8, 4}) {
            class_2338 q = lieDown(f, around, r, ring);
            if (q != null) return q;
        }
        return null;
    }

    @Nullable
    private static class_2338 lieDown(Folk f, class_2338 around, int r, int ring) {
        class_1937 level = f.method_73183();
        // Heights are tried nearest first (0, then 1 down, 1 up, 2 down, 2 up), so the flattest
        // match wins. The first four entries of round are the straight neighbours and the last
        // four are the diagonals.
        int[] order = {0, -1, 1, -2, 2};
        int[][] round = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
        for (int t = 0; t < 24; t++) {
            // The first of the 24 tries tests the given position itself, and the other 23 tries
            // are random offsets within r.
            class_2338 p = t == 0 ? around
                    : around.method_10069(f.method_59922().method_43048(2 * r + 1) - r, 0, f.method_59922().method_43048(2 * r + 1) - r);
            for (int dy : order) {
                class_2338 q = p.method_10086(dy);
                if (!ground(level, q)) continue;
                boolean room = true;
                // The neighbour loop stops at the first neighbour that is not ground.
                for (int k = 0; k < ring && room; k++)
                    room = ground(level, q.method_10069(round[k][0], 0, round[k][1]));
                if (room) return q;
            }
        }
        return null;
    }

    /** A spot with a solid wall behind it.
     *  Returns {spot, horizontal index of the facing in x} or null when there is none near. */
    @Nullable
    static class_2338[] wall(Folk f, class_2338 around, int r) {
        class_1937 level = f.method_73183();
        // Makes 40 random columns, each checked from 2 below to 2 above, and tests every
        // horizontal direction at each position that is ground.
        for (int t = 0; t < 40; t++) {
            class_2338 p = around.method_10069(f.method_59922().method_43048(2 * r + 1) - r, 0, f.method_59922().method_43048(2 * r + 1) - r);
            for (int dy = -2; dy <= 2; dy++) {
                class_2338 q = p.method_10086(dy);
                if (!ground(level, q)) continue;
                for (class_2350 d : class_2350.class_2353.field_11062) {
                    class_2338 back = q.method_10093(d);
                    // a wall behind, open space in front
                    if (!level.method_8320(back).method_26234(level, back)
                            || !level.method_8320(back.method_10084()).method_26234(level, back.method_10084())
                            || !open(level, q.method_10093(d.method_10153())))
                        continue;
                    // The second element is not a real position: its x holds the horizontal index
                    // of the direction facing away from the wall, and y and z are 0. Sleep reads
                    // it back with class_2350.method_10139.
                    return new class_2338[]{q, new class_2338(d.method_10153().method_10161(), 0, 0)};
                }
            }
        }
        return null;
    }

    /**
     * Ground is an open position with a full block under it that is not one of the excluded kinds,
     * so a folk can lie or stand on it.
     */
    private static boolean ground(class_1937 level, class_2338 q) {
        if (!open(level, q)) return false;
        var under = level.method_8320(q.method_10074());
        // a full block below, and none of the excluded kinds
        return under.method_26234(level, q.method_10074()) && !under.method_27852(class_2246.field_10359)
                && !under.method_26164(class_3481.field_23799) && !under.method_26164(class_3481.field_15503);
    }

    /**
     * Open means the position and the block above it have no collision shape, the position holds
     * no fluid, and the position is not tagged class_3481.field_23799.
     */
    private static boolean open(class_1937 level, class_2338 q) {
        return level.method_8320(q).method_26220(level, q).method_1110()
                && level.method_8320(q.method_10084()).method_26220(level, q.method_10084()).method_1110()
                && level.method_8316(q).method_15769() && !level.method_8320(q).method_26164(class_3481.field_23799);
    }

    /**
     * Compares squared distances, so d is a plain radius: d = 1.8 means closer than 3.24 squared.
     */
    static boolean near(Folk f, class_2338 p, double d) {
        return f.method_73189().method_1025(class_243.method_24955(p)) < d * d;
    }

    /** Goes to its bed when the sun is down and stays until morning. */
    public static class Sleep extends class_1352 {
        /** Beds are claimed per dimension and position. */
        private record Bed(class_5321<class_1937> dim,
                           class_2338 pos) {}
        /**
         * Static, so it is shared by every Sleep goal. It maps a bed to the UUID of the folk that
         * holds it and is a concurrent map.
         */
        private static final Map<Bed, UUID> CLAIMED = new ConcurrentHashMap<>();

        private final Folk folk;
        @Nullable private class_2338 bed;
        /**
         * True only when bed is a claimed bed block and not a wall or ground spot. It picks the
         * arrival radius and decides whether method_6270 releases a claim.
         */
        private boolean real;
        /**
         * Counts ticks since start. method_6266 allows 600 of them to reach the bed before giving
         * up.
         */
        private int tries;

        /**
         * A claim blocks other folk only while its holder resolves to a living Folk. A missing or
         * dead holder's entry is dropped here, and the bed then counts as free. A folk's own claim
         * never blocks it.
         */
        private static boolean taken(class_3218 level, class_2338 bed, Folk asking) {
            UUID who = CLAIMED.get(new Bed(level.method_27983(), bed));
            if (who == null || who.equals(asking.method_5667())) return false;
            class_1297 e = level.method_66347(who);
            if (e instanceof Folk f && f.method_5805()) return true;
            // The two-argument remove deletes the entry only if it still maps to that same UUID.
            CLAIMED.remove(new Bed(level.method_27983(), bed), who);
            return false;
        }

        /** Which way the folk faces while it snoozes against a wall. */
        @Nullable private class_2350 wall;

        public Sleep(Folk folk) {
            this.folk = folk;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            // Even when every other condition holds, the 1-in-20 roll per check spreads bedtimes
            // over several moments.
            return folk.home() != null && night(folk.method_73183()) && !folk.nightWatch()
                    && calm(folk) && !folk.wokenRecently()
                    // drifts off at a random moment, unless on watch tonight
                    && folk.method_59922().method_43048(20) == 0;
        }

        @Override
        public boolean method_6266() {
            // The goal ends at daybreak, on disturbance, or after 600 ticks without lying down. It
            // also ends right away if method_6269 found no bed at all.
            return night(folk.method_73183()) && calm(folk) && !folk.wokenRecently()
                    && (folk.method_6113() || folk.isDozing() || tries < 600) && bed != null;
        }

        @Override
        public void method_6269() {
            // rubbing the eyes when the dark comes on
            if (folk.method_59922().method_43057() < 0.3f)
                Speech.say(folk, "night", Speech.Gesture.STRETCH, false);
            tries = 0;
            this.real = false;
            // a real bed by preference, claimed so others leave it alone
            this.bed = null;
            if (folk.method_73183() instanceof class_3218 server) {
                // Searches the server's point-of-interest store around home within homeRange for a
                // position whose block is a class_2244 with field_9968 false and that taken() does
                // not report as claimed.
                var b = server.method_19494().method_34712(h -> h.method_40225(class_7477.field_39291),
                        p -> { class_2680 s = server.method_8320(p);
                            return s.method_26204() instanceof class_2244
                                    && !s.method_11654(class_2244.field_9968)
                                    && !taken(server, p, folk); },
                        folk.home(), folk.homeRange(),
                        class_4153.class_4155.field_18489);
                if (b.isPresent()) {
                    // The claim is written before walking, so other folk starting to sleep
                    // meanwhile skip this bed.
                    CLAIMED.put(new Bed(server.method_27983(), b.get()), folk.method_5667());
                    this.bed = b.get();
                    this.real = true;
                }
            }
            // no bed: most of the time a wall to lean on will do
            this.wall = null;
            if (this.bed == null && folk.method_59922().method_43057() < 0.65f) {
                // The wall search radius is homeRange clamped to 3..10, so a homeRange of 16 gives
                // 10 and a homeRange of 2 gives 3.
                class_2338[] w = Routine.wall(folk, folk.home(), Math.min(10, Math.max(3, folk.homeRange())));
                if (w != null) {
                    this.bed = w[0];
                    this.wall = class_2350.method_10139(w[1].method_10263());
                }
            }
            // This is the last resort. It searches around the folk itself when it is within 8 of
            // home, otherwise around home, and may still leave bed null.
            if (this.bed == null)
                this.bed = Routine.lieDown(folk, near(folk, folk.home(), 8)
                                ? folk.method_24515() : folk.home(), 3);
            // Stands the folk up in case it was sitting, since it has to walk to the bed.
            folk.setSitting(false);
        }

        @Override
        public void method_6268() {
            if (this.bed == null || folk.method_6113() || folk.isDozing()) return;
            tries++;
            // how close counts as arrived depends on the kind of bed
            double need = this.real ? 1.8 : 1.2;
            // The arrival radius is 1.8 for a real bed and 1.2 otherwise. If navigation is idle
            // after more than 20 ticks, a wider 3.2 or 2.0 also counts, so a folk stuck just short
            // still lies down. Otherwise the walk order is reissued on ticks 1, 21, 41 and so on.
            if (near(folk, this.bed, need)
                    || (folk.method_5942().method_6357() && tries > 20 && near(folk, this.bed, this.real ? 3.2 : 2.0))) {
                folk.method_5942().method_6340();
                // Navigation is stopped first so the folk does not drift off the spot while lying
                // down.
                if (this.wall != null) folk.doze(this.bed, this.wall); else folk.sleepAt(this.bed, this.real);
            } else if (tries % 20 == 1)
                folk.walkTo(this.bed.method_10263() + 0.5, this.bed.method_10264(), this.bed.method_10260() + 0.5, 0.7);
        }

        @Override
        public void method_6270() {
            folk.wake();
            // Only a real bed was claimed. The two-argument remove leaves the entry alone if
            // another folk holds it by now.
            if (this.real && this.bed != null && folk.method_73183() instanceof class_3218 server)
                CLAIMED.remove(new Bed(server.method_27983(), this.bed), folk.method_5667());
            this.bed = null;
        }

        /**
         * Returning true has the goal ticked every game tick, so tries and the 20-tick steps count
         * real ticks.
         */
        @Override
        public boolean method_38846() { return true; }
    }

    /** In the evening folk sit down near home. By day, camps have their pause. */
    public static class Gather extends class_1352 {
        private final Folk folk;
        @Nullable private class_2338 seat;
        private int time;

        public Gather(Folk folk) {
            this.folk = folk;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            // Evening chance is 1 in 40 per check. By day only camp folk gather, at 1 in 900.
            if (folk.home() == null || !calm(folk)) return false;
            if (evening(folk.method_73183()))
                // not a hard schedule, most, not all
                return folk.method_59922().method_43048(40) == 0;
            // a camp pauses now and then by day
            return day(folk.method_73183()) && folk.job() == Role.Job.CAMP
                    && folk.method_59922().method_43048(900) == 0;
        }

        @Override
        public boolean method_6266() {
            // Night ends the gathering, and so does running out of seated time.
            return this.seat != null && this.time > 0 && calm(folk) && !night(folk.method_73183());
        }

        @Override
        public void method_6269() {
            this.seat = chair(folk, folk.home(), 6);
            if (this.seat == null) this.seat = spot(folk, folk.home(), 3);
            // Sitting time is 400 to 1199 ticks. It only counts down while seated, so walking to
            // the seat does not use it up.
            this.time = 400 + folk.method_59922().method_43048(800);
        }

        @Override
        public void method_6268() {
            if (this.seat == null) return;
            // Until seated, the folk walks toward the seat and sits once within 1.0. Tick returns
            // early so the countdown does not start.
            if (!folk.isSitting()) {
                if (near(folk, this.seat, 1.0)) {
                    folk.method_5942().method_6340();
                    folk.sitOn(this.seat);
                } else folk.walkTo(this.seat.method_10263() + 0.5, this.seat.method_10264(),
                        this.seat.method_10260() + 0.5, 0.6);
                return;
            }
            time--;
            // now and then look at a player close by, otherwise at home
            class_1657 p = folk.method_59922().method_43048(3) == 0 ? folk.method_73183().method_18460(folk, 6.0) : null;
            if (p != null) folk.method_5988().method_35111(p);
            else folk.method_5988().method_19615(class_243.method_24953(folk.home()));
        }

        @Override
        public void method_6270() { folk.setSitting(false); this.seat = null; }

        @Override
        public boolean method_38846() { return true; }
    }

    /** The daytime job: keep the crops, walk the guard route, keep watch, look after the herd, mind the stall. */
    public static class Work extends class_1352 {
        private final Folk folk;
        @Nullable private class_2338 target;
        private int wait;
        private int timeout;
        /**
         * Step counter through the eight ring points. It keeps increasing across patrols, so a new
         * patrol goes on where the last left off.
         */
        private int patrol;

        public Work(Folk folk) {
            this.folk = folk;
            // Only two control flags, unlike Sleep and Gather.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            Role.Job job = folk.job();
            // A 1-in-10 roll per check. NONE and CAMP folk have no daytime work here.
            return folk.home() != null && day(folk.method_73183()) && calm(folk)
                    && Pastime.onDuty(folk)
                    && job != Role.Job.NONE && job != Role.Job.CAMP
                    && folk.method_59922().method_43048(10) == 0;
        }

        @Override
        public boolean method_6266() {
            return day(folk.method_73183()) && calm(folk) && this.timeout > 0 && Pastime.onDuty(folk)
                    // only while no other activity is going on
                    && folk.activity() == 0;
        }

        /**
         * The work spell lasts 1200 to 2399 ticks, counted down in method_6268.
         */
        @Override
        public void method_6269() { this.target = null; this.wait = 0; this.timeout = 1200 + folk.method_59922().method_43048(1200); }

        @Override
        public void method_6270() { folk.method_5942().method_6340(); this.target = null; }

        @Override
        public boolean method_38846() { return true; }

        @Override
        public void method_6268() {
            this.timeout--;
            // Jobs other than these five do nothing until the timeout runs out.
            switch (folk.job()) {
                case FARM -> farm();
                case GUARD -> patrol();
                case WATCH -> watch();
                case HERD -> herd();
                case TRADE -> trade();
                default -> {}
            }
        }

        /** Walk to a spot, true once we are on it. */
        private boolean go(class_2338 p, double speed, double close) {
            // Reissues the walk order on every call while farther than close, and stops navigation
            // once within it.
            if (near(folk, p, close)) { folk.method_5942().method_6340(); return true; }
            folk.walkTo(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5, speed);
            return false;
        }

        private final List<class_2338> crops = new ArrayList<>();
        /**
         * The very negative start makes the first farm() call scan right away, since age minus
         * -99999 is above 1200.
         */
        private int cropsAt = -99999;

        /** Collects the crop blocks around home. */
        private void scanCrops() {
            this.crops.clear();
            this.cropsAt = folk.field_6012;
            class_2338 h = folk.home();
            // The radius is capped at 14, which gives at most 29 by 7 by 29 positions, or 5887.
            int r = Math.min(14, folk.homeRange());
            for (class_2338 p : class_2338.method_10097(h.method_10069(-r, -3, -r), h.method_10069(r, 3, r)))
                if (folk.method_73183().method_8320(p).method_26204() instanceof class_2302)
                    this.crops.add(p.method_10062());
        }

        /** The crops are rescanned on a timer, not every tick, a block scan this wide is costly. */
        private void farm() {
            // The list can go stale between scans, which is why every use below checks again that
            // the block is still a class_2302.
            if (folk.field_6012 - this.cropsAt > 1200) scanCrops();
            if (crops.isEmpty()) { idleNear(folk.home(), 6); return; }
            // Makes up to eight random draws looking for a crop for which method_9825 holds.
            // Otherwise any listed crop is taken, so the folk still tends something.
            if (this.target == null || !(folk.method_73183().method_8320(this.target).method_26204() instanceof class_2302)) {
                this.target = null;
                for (int t = 0; t < 8 && this.target == null; t++) {
                    class_2338 p = crops.get(folk.method_59922().method_43048(crops.size()));
                    class_2680 s = folk.method_73183().method_8320(p);
                    if (s.method_26204() instanceof class_2302 c && c.method_9825(s)) this.target = p;
                }
                if (this.target == null)                       // no ripe one found, any crop will do
                    this.target = crops.get(folk.method_59922().method_43048(crops.size()));
                this.wait = 0;
            }
            if (!go(this.target, 0.6, 1.8)) return;
            folk.method_5988().method_19615(class_243.method_24953(this.target));
            // a moment over it
            if (++this.wait < 30) return;
            class_2680 s = folk.method_73183().method_8320(this.target);
            if (s.method_26204() instanceof class_2302 c) {
                // a little swing as it tends the crop
                folk.method_6104(class_1268.field_5808);
                if (c.method_9825(s)) {
                    // A ripe crop is replaced by its method_9828(0) state and a sound plays. Then
                    // one or two of the item matching one of four block kinds goes into the folk's
                    // pocket, and other kinds give nothing.
                    folk.method_73183().method_8652(this.target, c.method_9828(0), 3);
                    folk.method_73183().method_8396(null, this.target, class_3417.field_17610,
                            class_3419.field_15254, 0.8f, 1.0f);
                    class_1792 crop = s.method_27852(class_2246.field_10293) ? class_1802.field_8861
                            : s.method_27852(class_2246.field_10609) ? class_1802.field_8179
                            : s.method_27852(class_2246.field_10247) ? class_1802.field_8567
                            : s.method_27852(class_2246.field_10341) ? class_1802.field_8186 : null;
                    if (crop != null) folk.pocket(new class_1799(crop, 1 + folk.method_59922().method_43048(2)));
                }
            }
            // The target is cleared whether or not anything was harvested, so the next tick picks
            // a new crop.
            this.target = null;
        }

        /** Walk a ring of points round the home. */
        private void patrol() {
            if (this.wait > 0) {
                this.wait--;
                // eyes still on the horizon
                if (this.wait % 40 == 0) {
                    // Looks 8 blocks further out along the line from home through the folk, raised
                    // 1.5, every 40 ticks of the pause.
                    class_243 out = folk.method_73189().method_1020(class_243.method_24953(folk.home())).method_1029().method_1021(8.0);
                    folk.method_5988().method_19615(folk.method_73189().method_1019(out).method_1031(0.0, 1.5, 0.0));
                }
                return;
            }
            if (this.target == null) {
                // points of a ring, so the route is going round, not back and forth
                int r = Math.max(4, (int) (folk.homeRange() * 0.6));
                // Eight points 45 degrees apart, visited in order. With patrol at 2 and r at 12
                // the point is 12 blocks along +z from home.
                double a = Math.PI / 4 * (patrol++ % 8);
                class_2338 ring = folk.home().method_10069((int) Math.round(Math.cos(a) * r), 0, (int) Math.round(Math.sin(a) * r));
                this.target = spot(folk, ring, 1);
                // A ring point with no standing spot within 1 costs a 40-tick pause. The counter
                // has already moved on, so the next attempt tries the following point.
                if (this.target == null) { this.wait = 40; return; }
            }
            // On arrival within 1.5 the folk pauses 60 to 139 ticks before heading to the next
            // point.
            if (go(this.target, 0.55, 1.5)) { this.target = null; this.wait = 60 + folk.method_59922().method_43048(80); }
        }

        /** A post somewhere out at the edge of the range, for a while. */
        private void watch() {
            if (this.target == null) {
                // The post sits at 75% of homeRange, at least 4, at a random angle. The int casts
                // cut toward zero.
                int r = Math.max(4, (int) (folk.homeRange() * 0.75));
                double a = folk.method_59922().method_43058() * Math.PI * 2;
                this.target = spot(folk, folk.home().method_10069((int) (Math.cos(a) * r), 0, (int) (Math.sin(a) * r)), 2);
                // The hold time of 400 to 799 ticks counts down only while the folk stands on the
                // post, because the walk returns before the decrement.
                this.wait = 400 + folk.method_59922().method_43048(400);
                if (this.target == null) return;
            }
            if (!go(this.target, 0.6, 1.2)) return;
            // eyes out, scanning
            class_243 out = folk.method_73189().method_1020(class_243.method_24953(folk.home())).method_1029().method_1021(12.0);
            folk.method_5988().method_19615(folk.method_73189().method_1019(out).method_1031(0.0, 1.6, 0.0));
            // When the time is up the target is cleared, and the next tick picks a new post.
            if (--this.wait <= 0) this.target = null;
        }

        /** Walk up to a random animal nearby and keep an eye on it. */
        private void herd() {
            // Between picks the folk does nothing new for the pause. The look set at the last pick
            // stays as it was.
            if (this.wait > 0) { this.wait--; return; }
            List<class_1429> beasts =
                    folk.method_73183().method_8390(class_1429.class,
                            folk.method_5829().method_1014(folk.homeRange()), a -> a.method_5805());
            if (beasts.isEmpty()) { idleNear(folk.home(), 6); return; }
            var a = beasts.get(folk.method_59922().method_43048(beasts.size()));
            // Walks only when the animal is farther than 3 blocks (squared distance above 9).
            if (folk.method_5858(a) > 9) folk.walkTo(a, 0.55);
            folk.method_5988().method_35111(a);
            this.wait = 80 + folk.method_59922().method_43048(80);
        }

        /** Stays at home and faces the nearest player, if one is close. */
        private void trade() {
            // Returns to within 3.5 of home before anything else.
            if (!near(folk, folk.home(), 3.5)) { go(folk.home(), 0.5, 3.0); return; }
            // A player within 8 stops the folk in place facing them. With none, it drifts within 3
            // of home.
            class_1657 p = folk.method_73183().method_18460(folk, 8.0);
            if (p != null) { folk.method_5942().method_6340(); folk.method_5988().method_35111(p); }
            else idleNear(folk.home(), 3);
        }

        private void idleNear(class_2338 around, int r) {
            // Shared by the farm, herd and trade jobs. It sets a new 100 to 199 tick pause even
            // when no spot is found, so a failed search is not retried every tick.
            if (this.wait > 0) { this.wait--; return; }
            class_2338 p = spot(folk, around, r);
            if (p != null) folk.walkTo(p.method_10263() + 0.5, p.method_10264(), p.method_10260() + 0.5, 0.5);
            this.wait = 100 + folk.method_59922().method_43048(100);
        }
    }
}

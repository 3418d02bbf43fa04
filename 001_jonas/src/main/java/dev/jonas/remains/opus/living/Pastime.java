package dev.jonas.remains.opus.living;

import dev.jonas.remains.opus.OpusBlocks;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.class_1268;
import net.minecraft.class_1352;
import net.minecraft.class_1665;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1819;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2392;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;

/**
 * Daytime leisure for folk with a home who are calm and otherwise free: drilling at a prop,
 * sparring with a partner, archery, eating, sharpening, meditating, or juggling and telling
 * jokes for a jester.
 */
public class Pastime extends class_1352 {

    public static final int NONE = 0, DRILL = 1, SPAR = 2, ARCHERY = 3, EAT = 4, SHARPEN = 5,
            MEDITATE = 6, JUGGLE = 7, JOKES = 12;

    private final Folk folk;
    private int kind, time, beat;
    @Nullable private class_2338 at, post;
    private boolean lead;
    /** Whether this run began from a requested pastime, which keeps the looser start conditions. */
    private boolean forced;
    /** Sideways offset of this archer's shooting spot, so archers at one target stand apart. */
    private int lane;

    public Pastime(Folk folk) {
        this.folk = folk;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                class_1352.class_4134.field_18407));
    }

    /**
     * Guards and watchmen alternate 4000-tick shifts, offset by their UUID so two of them are not
     * off at the same time; every other job counts as on duty.
     */
    public static boolean onDuty(Folk f) {
        var j = f.job();
        if (j != Role.Job.GUARD && j != Role.Job.WATCH) return true;
        long shift = Routine.time(f.method_73183()) / 4000L;
        // The UUID's low bit flips which shifts are on duty. At time 9000 the shift is 2, so an
        // even hash is on duty and an odd one is off.
        return (shift + (f.method_5667().hashCode() & 1)) % 2 == 0;
    }

    /** Ticks 5000 to 7000 of the day are the midday meal. */
    private static boolean midday(Folk f) {
        long t = Routine.time(f.method_73183());
        return t >= 5000 && t < 7000;
    }

    /**
     * The food a folk eats, chosen by race; the pick between two dishes is keyed to the UUID, so
     * the same folk always eats the same thing.
     */
    public static net.minecraft.class_1799 food(Folk f) {
        // floorMod keeps k at 0 or 1 even for negative hash codes.
        int k = Math.floorMod(f.method_5667().hashCode(), 2);
        class_1792 item = switch (f.race()) {
            case ORC -> k == 0 ? class_1802.field_8347 : class_1802.field_8261;
            case ELF -> k == 0 ? class_1802.field_8279 : class_1802.field_8229;
            case DWARF -> k == 0 ? class_1802.field_8176 : class_1802.field_8229;
            case ASHEN -> class_1802.field_8261;
            case VOIDBORN -> class_1802.field_8233;
            default -> k == 0 ? class_1802.field_8229 : class_1802.field_8279;
        };
        return new net.minecraft.class_1799(item);
    }

    /** Leisure needs a home, daytime, calm, and a folk not asleep, riding, hired, captive or stranded. */
    private boolean free() {
        return folk.home() != null && Routine.day(folk.method_73183())
                && Routine.calm(folk) && !folk.method_6113() && !folk.method_5765()
                && folk.hiredBy() == null && !folk.captive() && folk.stranded() == null;
    }

    /** Folk with the underjoker role juggle and tell jokes instead of other pastimes. */
    public static boolean jester(Folk f) {
        return f.role() != null && f.role().method_12832().equals("underjoker");
    }

    @Override public boolean method_6264() {
        // A folk that was picked as a partner starts sparring whenever it is free, with no random
        // roll.
        if (folk.sparWith != null) return free();
        if (jester(folk)) return audience() && (folk.forcePastime > 0 || folk.method_59922().method_43048(20) == 0);
        // A requested pastime skips the daytime, sleep, hire and duty checks and needs only a home
        // and calm.
        if (folk.forcePastime > 0) return folk.home() != null && Routine.calm(folk);
        if (!free() || folk.isSitting()) return false;
        if (midday(folk)) return folk.method_59922().method_43048(60) == 0; // leisure around the table
        boolean offDuty = !onDuty(folk) || folk.job() == Role.Job.CAMP || folk.job() == Role.Job.NONE;
        return offDuty && folk.method_59922().method_43048(80) == 0;
    }

    @Override public boolean method_6266() {
        // Juggling ignores free(), so a jester without a home still performs for an audience.
        if (kind == JUGGLE) return time > 0 && audience();
        // Sparring lasts only while the link is still mutual and the partner is alive. If either
        // side clears it, both stop.
        return (forced ? folk.home() != null && Routine.calm(folk) : free())
                && time > 0 && (kind != SPAR || (folk.sparWith != null
                && folk.sparWith.method_5805() && folk.sparWith.sparWith == this.folk));
    }

    @Override public void method_6269() {
        beat = 0;
        post = null;
        at = null;
        lead = false;
        forced = false;
        // The default run lasts 300 to 699 ticks. Eating and juggling override it below.
        time = 300 + folk.method_59922().method_43048(400);
        // A folk that already has a sparring partner was chosen by another folk's partner() and
        // follows. It never leads, so only one side moves both bodies and counts the exchanges.
        if (folk.sparWith != null) { kind = SPAR; folk.setActivity(SPAR); return; }
        forced = folk.forcePastime > 0;
        kind = pick();
        folk.setActivity(kind);
        // beat starts at 100, so the first joke comes after about 60 ticks, once beat passes 160.
        if (kind == JUGGLE) { time = 600 + folk.method_59922().method_43048(600); beat = 100; } // 30-60s of juggling
        switch (kind) {
            case SPAR -> lead = true; // the one who found the partner drives the exchange
            case ARCHERY -> {
                int n = folk.method_73183().method_8390(Folk.class, folk.method_5829().method_1014(16),
                        o -> o != folk && o.activity() == ARCHERY).size();
                // Lanes are counted from the archers already shooting within 16 blocks, so each
                // newcomer takes the next slot. The sixth archer wraps to lane 0: n = 5 gives 5 %
                // 5 = 0.
                lane = new int[]{0, 2, -2, 4, -4}[n % 5];
            }
            case EAT -> time = 140 + folk.method_59922().method_43048(80);
            case SHARPEN, MEDITATE -> { // find a spot to sit, or stay where standing
                at = Routine.spot(folk, folk.method_24515(), 3);
                // Without a free spot within 3 blocks, the folk sits where it stands.
                if (at == null) at = folk.method_24515();
            }
            default -> {}
        }
    }

    private int pick() {
        // A requested pastime comes first; sparring and drilling fall back to eating when no partner or prop is found.
        if (folk.forcePastime > 0) {
            int k = folk.forcePastime;
            folk.forcePastime = 0;
            // partner() also links the pair when it succeeds, so the forced spar is already set up
            // here.
            if (k == SPAR && partner() == null) return EAT;
            if (k == DRILL && (post = target(10, 0, false)) == null) return EAT;
            if (k == ARCHERY) post = target(16, 6, true);
            return k;
        }
        if (jester(folk)) return JUGGLE;
        if (midday(folk)) return EAT;
        var held = folk.method_6047();
        var c = folk.combatKind();
        int r = folk.method_59922().method_43048(10);
        if (c == Role.Combat.RANGED && (held.method_7909() instanceof class_1753
                || held.method_7909() instanceof class_1764)) {
            post = target(16, 6, true);
            return r < 7 ? ARCHERY : r < 9 ? EAT : SHARPEN; // archers mostly shoot, else eat or sharpen
        }
        if (c == Role.Combat.SPELL)
            return r < 7 ? MEDITATE : EAT; // casters mostly meditate, else eat
        if (c == Role.Combat.MELEE && !held.method_7960()) {
            if (r < 4 && partner() != null) return SPAR;
            if (r < 7 && (post = target(10, 0, false)) != null) return DRILL;
            return r < 9 ? SHARPEN : EAT;
        }
        return EAT; // unarmed leisure is a meal
    }

    /** Fellowship for sparring: another armed melee folk of the faction, idle and free. */
    @Nullable
    private Folk partner() {
        var near = folk.method_73183().method_8390(Folk.class, folk.method_5829().method_1014(12),
                o -> o != folk && o.method_5805() && o.faction() == folk.faction()
                        && o.combatKind() == Role.Combat.MELEE && o.sparWith == null
                        && o.activity() == NONE && !o.method_6113() && !o.isSitting()
                        && o.method_5968() == null && o.hiredBy() == null
                        && !o.method_6047().method_7960() && !o.unique());
        if (near.isEmpty()) return null;
        Folk o = near.get(folk.method_59922().method_43048(near.size()));
        // Both links are set here, before the partner's own goal runs. Its next start check then
        // sees sparWith and begins sparring as the follower.
        o.sparWith = folk;
        folk.sparWith = o;
        return o;
    }

    /**
     * Best training block around home: the proper prop first, then the fallback blocks, then
     * tagged blocks for melee only; nearest within a rank. Blocks closer than {@code min} are
     * skipped unless they are the proper prop for shooting.
     */
    @Nullable
    private class_2338 target(int r, int min, boolean shoot) {
        var h = folk.home();
        class_2338 best = null;
        double bestD = Double.MAX_VALUE;
        int bestRank = 9; // 0 proper prop · 1 fallback block · 2 tagged block (melee) · 9 nothing
        // The scan covers a box around home, 2 below to 3 above. With r = 16 that is 33 × 6 × 33 =
        // 6534 blocks per call.
        for (var p : class_2338.method_10097(h.method_10069(-r, -2, -r), h.method_10069(r, 3, r))) {
            int rank = rank(folk.method_73183().method_8320(p), shoot);
            // A worse rank than one already found is skipped. A better rank replaces the best even
            // if it is farther away.
            if (rank == 9 || rank > bestRank) continue;
            double d = folk.method_5707(net.minecraft.class_243.method_24953(p));
            // Distances are squared on both sides, so min = 6 skips blocks nearer than 6 blocks.
            // Archery targets are exempt, since they have their own lane.
            if (d < min * min && !(shoot && rank == 0)) continue; // too close to shoot at
            if (rank < bestRank || (rank == bestRank && d < bestD)) {
                bestRank = rank; bestD = d; best = p.method_10062();
            }
        }
        return best;
    }

    private static int rank(net.minecraft.class_2680 s, boolean shoot) {
        if (s.method_27852(shoot ? OpusBlocks.ARCHERY_TARGET.get() : OpusBlocks.TRAINING_DUMMY.get())) return 0;
        if (s.method_27852(class_2246.field_10359) || s.method_27852(class_2246.field_22422)) return 1;
        // Shooting accepts only ranks 0 and 1. Tagged blocks count for melee only.
        return shoot || !s.method_26164(class_3481.field_16584) ? 9 : 2;
    }

    /** Point to aim at: up the dummy's body, at the target's face, or the centre of any other block. */
    private class_243 aimAt(class_2338 p) {
        var s = folk.method_73183().method_8320(p);
        if (s.method_27852(OpusBlocks.TRAINING_DUMMY.get())) return net.minecraft.class_243.method_24955(p).method_1031(0, 1.0, 0);
        if (s.method_27852(OpusBlocks.ARCHERY_TARGET.get())) return net.minecraft.class_243.method_24955(p).method_1031(0, 0.75, 0);
        return net.minecraft.class_243.method_24953(p);
    }

    private static void face(Folk f, class_243 at) {
        double dx = at.field_1352 - f.method_23317(), dz = at.field_1350 - f.method_23321();
        // Within 0.01 blocks horizontally the direction is undefined, so the folk keeps its yaw.
        if (dx * dx + dz * dz < 1.0E-4) return;
        float yaw = (float) (net.minecraft.class_3532.method_15349(dz, dx) * (180F / Math.PI)) - 90F;
        f.method_36456(yaw);
        // Body and head yaw are set to the same value so the whole body turns at once.
        f.field_6283 = yaw;
        f.field_6241 = yaw;
    }

    @Override public void method_6268() {
        time--;
        switch (kind) {
            case DRILL -> drill();
            case SPAR -> spar();
            case ARCHERY -> archery();
            case EAT -> eat();
            case SHARPEN, MEDITATE -> sit();
            case JUGGLE -> juggle();
            default -> {}
        }
    }

    @Override public void method_6270() {
        folk.setActivity(NONE);
        folk.method_19540(false);
        folk.setSitting(false);
        if (folk.method_6115()) folk.method_6021();
        var o = folk.sparWith;
        folk.sparWith = null;
        // The partner is only reset when it still points back at this folk. A link it has since
        // moved on from is left alone.
        if (o != null && o.sparWith == folk) {
            o.sparWith = null;
            o.setActivity(NONE);
            o.method_19540(false);
            if (o.method_6115()) o.method_6021();
        }
        folk.method_5942().method_6340();
    }

    @Override public boolean method_38846() { return true; }

    // — Drill: walk up to the prop, swing at it in bursts, now and then step around it. —
    private void drill() {
        if (post == null) { time = 0; return; }
        var drillAim = aimAt(post);
        if (folk.method_5707(drillAim) > 2.6 * 2.6) {
            folk.walkTo(post.method_10263() + 0.5, post.method_10264(), post.method_10260() + 0.5, 0.6);
            return;
        }
        folk.method_5942().method_6340();
        face(folk, drillAim);
        folk.method_5988().method_19615(drillAim);
        folk.method_19540(true);
        int phase = beat++ % 120;
        // In each 120-tick cycle, swings land at phases 0, 17, 34, 51 and 68. Phase 100 is a step
        // around the prop, and the rest is a pause.
        if (phase < 70 && phase % 17 == 0) {
            folk.method_6104(class_1268.field_5808);
            var ws = folk.method_73183().method_8320(post);
            folk.method_73183().method_8396(null, post, ws.method_27852(class_2246.field_10359)
                    ? class_3417.field_14720 : class_3417.field_14897, class_3419.field_15254,
                    0.5F, 0.9F + folk.method_59922().method_43057() * 0.2F);
            if (folk.method_73183() instanceof class_3218 sl)
                sl.method_65096(new class_2388(class_2398.field_11217, ws),
                        drillAim.field_1352, drillAim.field_1351 + 0.3, drillAim.field_1350, 4, 0.2, 0.2, 0.2, 0.05);
        } else if (phase == 100) { // step a little way around the prop
            // The offset from the aim point is turned by 0.6 radians, moving the folk along an arc
            // at the same distance.
            var round = folk.method_73189().method_1020(drillAim).method_1024(0.6f).method_1019(drillAim);
            folk.walkTo(round.field_1352, folk.method_23318(), round.field_1350, 0.5);
        }
    }

    // — Spar: the leader keeps both at a fighting distance and trades swings every 22 ticks;
    //   a defender with a shield blocks, otherwise swings back. —
    private void spar() {
        var o = folk.sparWith;
        if (o == null) return;
        folk.method_19540(true);
        folk.method_5988().method_6226(o, 30, 30);
        if (!lead) return; // the partner is driven by the leader
        o.setActivity(SPAR);
        o.method_19540(true);
        o.method_5988().method_6226(folk, 30, 30);
        class_243 mid = folk.method_73189().method_1019(o.method_73189()).method_1021(0.5);
        class_243 dir = folk.method_73189().method_1020(o.method_73189());
        // When both stand on nearly the same spot, the x-axis is used so normalising never divides
        // by zero.
        dir = dir.method_1027() < 1.0E-2 ? new class_243(1, 0, 0) : dir.method_1029();
        double gap = folk.method_5739(o);
        if (gap > 3.0) {
            // Too far apart: each walks to a spot 1.1 blocks to either side of the middle.
            class_243 a = mid.method_1019(dir.method_1021(1.1)), b = mid.method_1020(dir.method_1021(1.1));
            folk.walkTo(a.field_1352, folk.method_23318(), a.field_1350, 0.6);
            o.walkTo(b.field_1352, o.method_23318(), b.field_1350, 0.6);
            return;
        }
        if (gap < 1.2) { // too close — push apart
            folk.method_5762(dir.field_1352 * 0.1, 0, dir.field_1350 * 0.1);
            o.method_5762(-dir.field_1352 * 0.1, 0, -dir.field_1350 * 0.1);
        }
        folk.method_5942().method_6340();
        o.method_5942().method_6340();
        face(folk, o.method_73189());
        face(o, folk.method_73189());
        beat++;
        // Halfway between exchanges, lower any raised shield.
        if (beat % 22 == 11) {
            if (folk.method_6115()) folk.method_6021();
            if (o.method_6115()) o.method_6021();
        }
        if (beat % 22 != 0) return; // one exchange every 22 ticks
        // Attacker and defender alternate each exchange. A 1-in-4 roll flips the order so the
        // pattern is uneven.
        boolean mine = (beat / 22 + (folk.method_59922().method_43048(4) == 0 ? 1 : 0)) % 2 == 0;
        var hit = mine ? folk : o;
        var guard = mine ? o : folk;
        hit.method_6104(class_1268.field_5808);
        boolean shield = guard.method_6079().method_7909() instanceof class_1819;
        if (shield) guard.method_6019(class_1268.field_5810);
        else guard.method_6104(class_1268.field_5808);
        // The defender is nudged 0.18 away from the hitter.
        class_243 back = guard.method_73189().method_1020(hit.method_73189()).method_1029().method_1021(0.18);
        guard.method_5762(back.field_1352, 0.02, back.field_1350);
        folk.method_73183().method_8396(null, guard.method_24515(),
                shield ? class_3417.field_15150.comp_349() : class_3417.field_14833, class_3419.field_15254,
                shield ? 0.5F : 0.12F, shield ? 1.0F : 1.8F + folk.method_59922().method_43057() * 0.2F);
    }

    // — Archery: walk to a lane in front of the target, then draw and loose every 60 ticks. —
    private void archery() {
        var aim = post != null ? aimAt(post) : null;
        // At an archery target each archer stands 8 blocks out in front, offset sideways by its lane.
        var archMark = post != null ? folk.method_73183().method_8320(post) : null;
        if (archMark != null && archMark.method_27852(OpusBlocks.ARCHERY_TARGET.get())) {
            var face = archMark.method_11654(OpusBlocks.Training.field_11177);
            // The spot is 8 blocks out along the target's facing, shifted sideways by lane blocks.
            var lanePos = net.minecraft.class_243.method_24955(
                    post.method_10079(face, 8).method_10079(face.method_10170(), lane));
            // The walk is capped at 200 ticks through beat, so an unreachable lane still ends in
            // shooting from wherever the folk stands.
            if (folk.method_5649(lanePos.field_1352, folk.method_23318(), lanePos.field_1350) > 1.5 * 1.5 && beat < 200) {
                folk.walkTo(lanePos.field_1352, lanePos.field_1351, lanePos.field_1350, 0.6);
                beat++;
                return;
            }
            // Jumping to beat 200 puts the phase at 20. The first draw then comes at beat 240
            // (phase 0) and the release at beat 264.
            if (beat < 200) beat = 200; // in the lane, or walked long enough: start shooting
        }
        if (aim == null) { // no target: shoot at the surface 10 blocks out, away from home
            class_243 out = folk.method_73189().method_1020(net.minecraft.class_243.method_24953(folk.home()));
            // Standing on the home centre gives no direction, so it falls back to +z.
            out = out.method_1027() < 1.0E-2 ? new class_243(0, 0, 1) : out.method_1029();
            var sky = folk.method_73183().method_8598(net.minecraft.class_2902.class_2903.field_13203,
                    class_2338.method_49638(folk.method_73189().method_1019(out.method_1021(10))));
            // Keep the spot so later ticks aim at the same place.
            post = sky;
            aim = net.minecraft.class_243.method_24955(post);
        }
        folk.method_5942().method_6340();
        face(folk, aim);
        folk.method_5988().method_19615(aim);
        int phase = beat++ % 60;
        var bow = folk.method_6047();
        if (phase == 0 && !folk.method_6115()) folk.method_6019(class_1268.field_5808);
        if (phase == 24 && folk.method_6115()) {
            folk.method_6021();
            var arrow = net.minecraft.class_1675.method_18813(folk,
                    new net.minecraft.class_1799(class_1802.field_8107), 1.0F, bow);
            double dx = aim.field_1352 - folk.method_23317(), dz = aim.field_1350 - folk.method_23321();
            double dy = aim.field_1351 - arrow.method_23318(), flat = Math.sqrt(dx * dx + dz * dz);
            // Lifting the aim by 0.12 per block of flat distance aims 1.2 blocks high for a target
            // 10 blocks out.
            arrow.method_7485(dx, dy + flat * 0.12, dz, 1.6F, 3.0F); // aim a little high for the arc
            arrow.field_7572 = class_1665.class_1666.field_7592;
            folk.method_73183().method_8649(arrow);
            folk.method_73183().method_8396(null, folk.method_24515(), class_3417.field_14600,
                    class_3419.field_15254, 0.6F, 1.1F);
        }
    }

    // — Juggle: the jester needs calm, no target, and a player within 12 blocks to play to. —
    private boolean audience() {
        return Routine.calm(folk) && folk.method_5968() == null && !folk.method_6113()
                && !folk.method_5765() && folk.hiredBy() == null && !folk.captive()
                && folk.method_73183().method_18460(folk, 12) != null;
    }

    private void juggle() {
        folk.method_5942().method_6340();
        var p = folk.method_73183().method_18460(folk, 10);
        if (p == null) return;
        folk.method_5988().method_35111(p);
        // Jokes need the player within 8 blocks, since 64 is 8 squared. The audience check reaches
        // 12 blocks, so between 10 and 12 the jester only stands still.
        if (beat++ > 160 && folk.mayTalk() && folk.method_5858(p) < 64.0) {
            // After a joke beat restarts at 0 to 79, so the next joke comes 81 to 160 ticks later.
            beat = folk.method_59922().method_43048(80); // the next joke takes another moment
            Speech.speak(folk, net.minecraft.class_2561.method_43471(
                    "heist.opus.underjoker.joke." + folk.method_59922().method_43048(12)),
                    Speech.Gesture.NONE, false);
        }
    }

    // — Eat: sometimes sit down first, then eat with sounds and crumbs. —
    private void eat() {
        folk.method_5942().method_6340();
        // beat is 0 only on the first tick, so the sit-down roll happens once per meal.
        if (beat == 0 && folk.method_59922().method_43056()) { // half the time, sit down first
            var chair = Routine.chair(folk, folk.method_24515(), 2);
            if (chair != null) folk.sitOn(chair);
            else if (Routine.spot(folk, folk.method_24515(), 1) != null) folk.setSitting(true);
        }
        int phase = beat++ % 40;
        // Six chews, at phases 0 to 20 every 4 ticks, then a 16-tick pause in each 40-tick cycle.
        if (phase < 24 && phase % 4 == 0) {
            folk.method_73183().method_8396(null, folk.method_24515(), class_3417.field_20614.comp_349(),
                    class_3419.field_15254, 0.4F, 0.9F + folk.method_59922().method_43057() * 0.2F);
            if (folk.method_73183() instanceof class_3218 sl) {
                // Crumbs of the race's food just in front of the mouth.
                class_243 mouth = folk.method_33571().method_1019(folk.method_5720().method_1021(0.35)).method_1023(0, 0.15, 0);
                sl.method_65096(new class_2392(class_2398.field_11218, food(folk)),
                        mouth.field_1352, mouth.field_1351, mouth.field_1350, 3, 0.05, 0.05, 0.05, 0.03);
            }
        }
    }

    // — Sharpen / meditate: walk to the spot, sit down, then sharpen or meditate there. —
    private void sit() {
        if (at == null) { time = 0; return; }
        if (folk.isSitting()) { // seated at the work: the grind of steel, the mutter of pages
            beat++;
            if (kind == SHARPEN && beat % 30 == 0) {
                folk.method_73183().method_8396(null, folk.method_24515(), class_3417.field_16865,
                        class_3419.field_15254, 0.15F, 1.6F);
                if (folk.method_73183() instanceof class_3218 sl) {
                    class_243 lap = folk.method_73189().method_1019(folk.method_5720().method_1021(0.5)).method_1031(0, 0.6, 0);
                    sl.method_65096(class_2398.field_11205, lap.field_1352, lap.field_1351, lap.field_1350,
                            2, 0.1, 0.05, 0.1, 0.05);
                }
            }
            if (kind == MEDITATE && beat % 12 == 0 && folk.method_73183() instanceof class_3218 sl)
                sl.method_65096(class_2398.field_11215, folk.method_23317(), folk.method_23318() + 1.2, folk.method_23321(),
                        2, 0.4, 0.3, 0.4, 0.3);
            class_243 down = folk.method_73189().method_1019(folk.method_5720().method_18805(1, 0, 1).method_1021(1.5));
            // Sharpeners look down to the lap at 0.2 above the feet. Meditators look ahead at 1.0.
            folk.method_5988().method_20248(down.field_1352, folk.method_23318() + (kind == SHARPEN ? 0.2 : 1.0), down.field_1350);
            return;
        }
        // After 100 ticks of walking the folk sits where it is, so an unreachable spot still ends
        // seated.
        if (Routine.near(folk, at, 1.5) || beat++ > 100) {
            folk.method_5942().method_6340();
            folk.sitOn(at);
        } else folk.walkTo(at.method_10263() + 0.5, at.method_10264(), at.method_10260() + 0.5, 0.55);
    }
}

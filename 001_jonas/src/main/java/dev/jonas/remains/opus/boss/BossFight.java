/*
 * Runs one boss encounter, driven by a call on every tick of the boss mob. A once-per-second watch
 * engages the fight when players come near and resets it when they leave. Health falling under two
 * thirds and then one third starts phases 2 and 3, and each phase picks weighted moves by distance
 * and cooldown. A move marks its ground, winds up for a set number of ticks, strikes, and leaves a
 * cooldown and a recovery; dashes, leaps, whirls, stuns and staggers are separate timers that take
 * over the tick while they run. Per-boss helpers receive this instance and work through its
 * package-level methods. Summoned adds and every block set through change are recorded, so reset
 * can dismiss the one and restore the other.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.Nbt;
import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.Routine;
import dev.jonas.remains.opus.living.Spell;
import dev.jonas.remains.opus.vfx.Vfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_10583;
import net.minecraft.class_10824;
import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1493;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2494;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_8103;
import net.minecraft.class_8113;
import net.minecraft.class_9381;

/**
 * One boss's fight: phases by health threshold, moves chosen by range and weight, a readable
 * windup over a laid-out {@link Area}, a recovery after, each boss's phase mechanics, and the
 * bossbar. Lives only in memory.
 */
public final class BossFight {

    private static final double REACH = 36;

    /** When set, the fight engages on any target, with no player needed nearby. */
    public static boolean test;

    private final Folk boss;
    public final Boss kind;

    /**
     * Current phase, 1 to 3; it only moves forward until reset puts it back to 1, and forcePhase
     * clamps requests into 2..3.
     */
    private int phase = 1;
    /**
     * Until this is true, tick does nothing past the once-per-second watch and the main-hand
     * check.
     */
    private boolean engaged;
    /**
     * Set on the first live tick, so the stale-scene check in tick runs once per instance.
     */
    private boolean started;
    /**
     * Ticks with no player near, grown by 20 on each watch call; reaching 200 resets the fight.
     */
    private int idle;
    /** Stillness after a phase change. */
    private int stagger;
    /** Dazed; takes more damage. 0 outside. */
    private int stunned;
    /** The move winding up, if any. */
    @Nullable private Move current;
    /**
     * Ticks left in the current move's windup; the strike fires on the call that counts it down to
     * zero.
     */
    private int windupLeft;
    /** The ground the current move has declared. */
    private final List<Area> areas = new ArrayList<>();
    /**
     * The target captured when the move began; strikes and the whirl aim at it even if the boss's
     * target changes meanwhile.
     */
    @Nullable private class_1309 aim;
    /** The boss's facing through the windup. */
    private float aimYaw;
    /**
     * Boss tick count before which no new move is chosen.
     */
    private int nextMoveAt;
    /** Tick from which each move may be used again. */
    private final Map<Move, Integer> ready = new EnumMap<>(Move.class);
    /** The committed lunge; ticks left. */
    private int dash;
    private class_243 dashDir = class_243.field_1353;
    /**
     * Blocks per tick the dash sets as horizontal velocity; LUNGE's 7 ticks at 1.3 cover about 9
     * blocks, the length of its marked line.
     */
    private double dashSpeed;
    private float dashDamage;
    private boolean dashStuns;
    /** Who one dash has already struck; a lunge lands once. */
    private final Set<UUID> dashHit = new HashSet<>();
    /** The leap's arc. {@code leap} counts down across it; 0 is no leap. */
    private int leap;
    /**
     * The leap's total length in ticks, so leapTick can turn the countdown into a 0..1 fraction.
     */
    private int leapLength;
    /**
     * Ticks of standing still after a strike; the pose is cleared when it reaches zero.
     */
    private int recover;
    /**
     * Ticks left in the whirlwind, counted down in whirlTick, which strikes on every multiple of
     * eight.
     */
    private int whirl;
    /** The pose holding the boss aloft, and the height it rose from. */
    @Nullable private Move.Pose hover;
    /**
     * The Y the boss stood at when the hover began; hoverTick raises it to this plus 1.0 or 0.7.
     */
    private double hoverFrom;
    /** Grukk's boulder, while he carries it. Null otherwise. */
    @Nullable private class_8113.class_8115 rock;
    private class_243 leapFrom = class_243.field_1353;
    private class_243 leapTo = class_243.field_1353;
    /** Summoned adds, and the blocks changed during the fight. */
    private final List<UUID> adds = new ArrayList<>();
    /**
     * Log of block changes in the order made; reset replays it backwards.
     */
    private final List<Placed> changed = new ArrayList<>();

    /** A changed block and what stood there; kept to restore the stage on reset. */
    private record Placed(class_2338 pos, class_2680 was) {}

    /** Aelwen's wards; each stands while its stone does. */
    private final List<Area> wards = new ArrayList<>();
    /** Anchor blocks that shield the boss while they stand. */
    private final List<class_2338> anchors = new ArrayList<>();
    /**
     * Countdown to the Ember King's next fire circle; set at the start of each phase and again
     * after each circle.
     */
    private int ringTimer;

    /**
     * Countdown to the High Seer's next lift, used only in phase 3.
     */
    private int liftTimer;
    /**
     * Shape of the last fire circle; flipped before each one, so the first circle is the inner
     * disc.
     */
    private boolean ringInner;
    /**
     * Set when Barrow reaches phase 3; cleared on reset.
     */
    private boolean lastStand;
    /** Voss has called his doubles; once per fight. */
    private boolean twins;

    /** Dwarf King's extra state; null for the others. */
    @Nullable final King king;
    /** Ember King's extra state. */
    @Nullable final Ember ember;
    /** High Seer's extra state. */
    @Nullable final Seer seer;

    /**
     * Only the matching boss kind gets its helper; for every other kind all three stay null, and
     * the rest of the class uses that null as its test for which boss this is.
     */
    public BossFight(Folk boss, Boss kind) {
        this.boss = boss;
        this.kind = kind;
        this.king = kind == Boss.DWARF_KING ? new King(this) : null;
        this.ember = kind == Boss.EMBER_KING ? new Ember(this) : null;
        this.seer = kind == Boss.HIGH_SEER ? new Seer(this) : null;
    }

    public int phase() { return phase; }
    public boolean engaged() { return engaged; }

    /** Whether it is mid-exchange and should not be interrupted. The parley window counts. */
    public boolean busy() {
        // Stagger and stun count as busy too, so the goal below keeps the boss from wandering
        // while it stands dazed or roaring.
        return current != null || dash > 0 || leap > 0 || stagger > 0 || stunned > 0 || recover > 0 || whirl > 0
                || (king != null && king.parleying());
    }

    /** The point the fight is measured from: its home when it has one, else where it stands. */
    private class_243 seat() {
        // Falls back to the boss's current position when it has no home, so a homeless boss's
        // arena moves with it.
        class_2338 h = boss.home();
        return h != null ? class_243.method_24955(h) : boss.method_73189();
    }

    /** Called every tick from the mob's tick. */
    public void tick() {
        // Works only in a server level and only while the boss is alive.
        if (!(boss.method_73183() instanceof class_3218 level) || !boss.method_5805()) return;
        if (!started) {
            started = true;
            if (boss.method_6032() < boss.method_6063()) reset(level); // restart-safe: strip a stale scene
        }

        // Adding the entity id spreads different bosses' watch calls over the twenty ticks of a
        // second; each boss still runs it once every 20 ticks.
        if ((boss.field_6012 + boss.method_5628()) % 20 == 0) watch(level);

        // Aelwen never keeps this item in her main hand.
        if (kind == Boss.AELWEN && boss.method_6047().method_31574(class_1802.field_8600)) {
            boss.method_5673(class_1304.field_6173, class_1799.field_8037);
        }
        // Everything below runs only while the fight is engaged.
        if (!engaged) return;
        // The King's parley can take the whole tick, in which case no phase, timer or move
        // advances.
        if (king != null) { king.engagedTick(); if (king.parleyTick()) return; }
        // Health as a fraction of max: 65 of 100 gives 0.65, under 0.66, so phase 1 turns to 2,
        // while 66 gives exactly 0.66 and does not. Phases advance one step at a time and never
        // during stagger, so a boss knocked from full to 20% enters phase 2, staggers 40 ticks,
        // then enters phase 3; a running dash, leap or whirl also delays the change.
        float left = boss.method_6032() / boss.method_6063();
        if (phase == 1 && left < 0.66f && stagger == 0 && !busyStriking()) { beginPhase(level, 2); }
        else if (phase == 2 && left < 0.33f && stagger == 0 && !busyStriking()) { beginPhase(level, 3); }

        // A phase change is a moment: it stands still, then starts the phase's mechanic.
        if (stagger > 0) { boss.method_5942().method_6340(); if (-- stagger == 0) { boss.setBossPose(Move.Pose.NONE, 0); startMechanic(level); } return; }
        // Stunned: standing still and prone to heavier hits. Nothing else while it lasts.
        if (stunned > 0) {
            boss.method_5942().method_6340();
            // Particles above the head on every tenth tick of the stun.
            if (stunned % 10 == 0)
                level.method_65096(class_2398.field_11205, boss.method_23317(), boss.method_23318() + boss.method_17682() + 0.3, boss.method_23321(), 4, 0.3, 0.1, 0.3, 0.05);
            if (-- stunned == 0) boss.setBossPose(Move.Pose.NONE, 0);
            return;
        }
        // Mechanics, the Ember helper, pending actions and hovering advance on every tick not
        // taken by stagger or stun, before the motion timers, so scheduled effects keep firing
        // through dashes, leaps and windups.
        mechanics(level);
        if (ember != null) ember.tick(level);
        firePending(level);
        hoverTick();

        // At most one of these timers advances per tick, in this order, and a new move is chosen
        // only when none is running.
        if (whirl > 0) { whirlTick(level); return; }
        if (dash > 0) { dashTick(level); return; }
        if (leap > 0) { leapTick(level); return; }
        if (recover > 0) {
            boss.method_5942().method_6340();
            if (-- recover == 0) boss.setBossPose(Move.Pose.NONE, 0);
            return;
        }
        if (current != null) { windupTick(level); return; }

        class_1309 t = boss.method_5968();
        // No choice until there is a live target and the boss's tick count has reached nextMoveAt.
        if (t == null || !t.method_5805() || boss.field_6012 < nextMoveAt) return;
        choose(level, t);
    }

    /** Committed to a swing whose impact must not land into empty air. */
    private boolean busyStriking() { return dash > 0 || leap > 0 || whirl > 0; }

    private void watch(class_3218 level) {
        class_243 seat = seat();
        // Players near the seat or near the boss.
        List<class_3222> near = new ArrayList<>();
        for (class_3222 p : level.method_18456()) {
            if (p.method_7325() || p.method_68878() || !p.method_5805()) continue;
            // A player counts as near within 36 blocks of the seat or 32 of the boss; squared
            // distances avoid a square root. Players dropped by the two flag checks, and dead
            // ones, are skipped.
            if (p.method_73189().method_1025(seat) < 36 * 36 || p.method_5858(boss) < 32 * 32) near.add(p);
        }
        // Fighting means a player is the target, or a player hurt the boss within the last 200
        // ticks.
        boolean fighting = boss.method_5968() instanceof class_1657
                || (boss.method_6065() instanceof class_1657 && boss.field_6012 - boss.method_6117() < 200);
        // Test mode engages on any target with a 20-tick pause before the first move, and skips
        // the nearby-player rules, the notice, the idle reset and the bossbar update.
        if (test) { fighting = boss.method_5968() != null; if (!engaged && fighting) { engaged = true; nextMoveAt = boss.field_6012 + 20; } boss.setFightPhase(engaged ? phase : 0); return; }

        if (!engaged && fighting && !near.isEmpty()) {
            engaged = true;
            idle = 0;
            // The one-time notice is remembered in the player's persistent data under
            // "opus_ruler_told", so each player sees it once across all fights.
            for (class_1657 p : near) if (p instanceof class_3222 sp && !Persist.of(sp).method_68566("opus_ruler_told", false)) {
                    Persist.of(sp).method_10556("opus_ruler_told", true);
                    sp.method_64398(class_2561.method_43469("message.remains.ruler_once", boss.method_5476()).method_27692(class_124.field_1065));
                }
            nextMoveAt = boss.field_6012 + 30; // a beat to take the stance before the first blow
        }
        // Each near player within 20 blocks meets the King on every watch; the flag says whether
        // that player hurt the boss within the last 100 ticks.
        if (engaged && king != null) for (class_3222 p : near) if (p.method_5858(boss) < 20 * 20)
            king.meet(p, boss.method_6065() == p && boss.field_6012 - boss.method_6117() < 100);
        // Zero tells the mob no fight is on; otherwise it gets the current phase.
        boss.setFightPhase(engaged ? phase : 0);
        if (!engaged) return;

        // Ten watches in a row with nobody near, about 200 ticks, reset the fight; one near player
        // sets the count back to zero.
        if (near.isEmpty()) {
            idle += 20;
            if (idle >= 200) reset(level); // everyone gone: reset the fight
        } else idle = 0;

        class_3213 bar = boss.bossBar();
        if (bar != null) {
            // Bossbar colour follows the phase, one colour per phase; the style is set again on
            // every watch.
            bar.method_5416(phase == 1 ? class_1259.class_1260.field_5782 : phase == 2 ? class_1259.class_1260.field_5784 : class_1259.class_1260.field_5783);
            bar.method_5409(class_1259.class_1261.field_5796);
        }
    }

    /**
     * Cancels any windup and its marked ground, then holds the boss for 40 stagger ticks, the same
     * length as its roar pose. startMechanic runs when the stagger ends, not here, and during the
     * stagger incoming treats the boss as shielded.
     */
    private void beginPhase(class_3218 level, int to) {
        phase = to;
        current = null;
        areas.clear();
        stagger = 40;
        boss.method_5942().method_6340();
        boss.setBossPose(Move.Pose.ROAR, 40);
        level.method_8396(null, boss.method_24515(), kind.roar, class_3419.field_15251, 3f, kind.roarPitch);
        Area.shake(level, boss.method_73189(), 0.45f, 22, 30);
        Vfx.ring(level, OpusParticles.RING.get().of(kind.colour, 1.4f, 7f, 20), boss.method_23317(), boss.method_23318() + 0.06, boss.method_23321());
        // A roar has weight: whoever stands too close is knocked back.
        for (class_1309 e : level.method_8390(class_1309.class, boss.method_5829().method_1014(5), this::foe)) {
            // Push is horizontal, away from the boss, normalised and scaled to 0.9, with 0.35
            // added upward.
            class_243 push = e.method_73189().method_1020(boss.method_73189()).method_18805(1, 0, 1).method_1029().method_1021(0.9);
            e.method_5762(push.field_1352, 0.35, push.field_1350);
            e.field_6037 = true;
        }
        // For a boss whose key is "grukk", entering phase 2 sends "boss.remains.grukk.phase2".
        tell(level, "boss.remains." + kind.key() + ".phase" + to);
    }

    /** The phase's new move: what each boss changes when its health runs down to a new register. */
    private void startMechanic(class_3218 level) {
        switch (kind) {
            case BARROW -> {
                if (phase == 2) {
                    // Barrow's phase 2 calls three archers at 5 blocks from the seat; phase 3
                    // takes the drink instead.
                    call(level, "barrow_archer", 3, 5);
                } else {
                    lastStand = true;
                    // The buff runs in Court.drink's callback: 12% of max health back, 24 on a
                    // 200-health boss, plus two effects for 20*60 ticks and a rally cast on
                    // itself.
                    Court.drink(this, level, () -> {
                        boss.method_6025(boss.method_6063() * 0.12f);
                        boss.method_6092(new class_1293(V11.effect(class_1294.field_5904), 20 * 60, 0, false, false));
                        boss.method_6092(new class_1293(V11.effect(class_1294.field_5910), 20 * 60, 0, false, false));
                        Spell.RALLY.cast(boss, boss);
                    });
                }
            }
            // Grukk's cages release two beasts in phase 2 and three in phase 3, and phase 3 also
            // gives him two effects for 20*90 ticks.
            case GRUKK -> { openCages(level, phase == 2 ? 2 : 3); if (phase == 3) {
                    boss.method_6092(new class_1293(V11.effect(class_1294.field_5904), 20 * 90, 0, false, false));
                    boss.method_6092(new class_1293(V11.effect(class_1294.field_5910), 20 * 90, 0, false, false));
                } }
            // Aelwen lights four wards at phase 2 and three at phase 3; lightWards breaks any
            // still standing first.
            case AELWEN -> lightWards(level, phase == 2 ? 4 : 3);
            case VOSS -> {
                // Voss calls three guards at 6 blocks in phase 2; in phase 3 the two doubles come
                // only once, guarded by twins even if phase 3 is entered again.
                if (phase == 2) call(level, "guild_guard", 3, 6);
                else if (!twins) { twins = true; call(level, "voss_double", 2, 4); Spell.SMOKE.cast(boss, boss); }
            }
            case EMBER_KING -> {
                // The first fire circle comes 40 ticks after the stagger ends; phase 2 also lays
                // slag.
                ringTimer = 40;
                if (phase == 2) ember.slag(level);
            }
            // The Seer raises in phase 2; in phase 3 the first lift is 60 ticks away.
            case HIGH_SEER -> { if (phase == 2) seer.raise(level); else liftTimer = 60; }
            case DWARF_KING -> king.phase(level, phase);
            default -> {
            }
        }
    }

    /** Each boss's second-act machine: what it does between its named moves, once down in health. */
    private void mechanics(class_3218 level) {
        // Phase 1 has no mechanic.
        if (phase < 2) return;
        switch (kind) {
            case AELWEN -> wardTick(level);
            // Pre-decrement: the circle fires on the tick the counter reaches zero, 40 ticks after
            // startMechanic set it.
            case EMBER_KING -> { if (-- ringTimer == 0) {
                    // Alternate the inner circle and the outer ring.
                    ringInner = !ringInner;
                    class_243 c = ground(level, seat());
                    // Inner disc of radius 5.5, or the band from 5.5 to 12, so a player can always
                    // stand in the half that is not burning.
                    Area a = ringInner ? Area.circle(c, 5.5f) : Area.ring(c, 5.5f, 12f);
                    a.show(level, 40, kind.colour);
                    boss.setBossPose(Move.Pose.SKYCALL, 40);
                    level.method_8396(null, boss.method_24515(), class_3417.field_14991, class_3419.field_15251, 2f, 0.5f);
                    // Glow through the warning, then burn.
                    for (int k = 0; k < 40; k += 4) later(k, () -> Ember.ringGlow(level, a));
                    later(40, () -> emberRing(level, a));
                    // Circles then recur every 190 ticks in phase 2 and every 150 in phase 3.
                    ringTimer = phase == 3 ? 150 : 190;
                } }
            case HIGH_SEER -> { seer.pylonTick(level);
                // The && keeps the lift counter still outside phase 3; it first reaches zero 60
                // ticks after phase 3 begins, then every 240.
                if (phase == 3 && -- liftTimer == 0) {
                    seer.lift(level);
                    liftTimer = 240;
                } }
            case DWARF_KING -> king.mechanics(level);
            default -> { }
        }
    }

    /** An action scheduled for a later tick. */
    private record Pending(int at, Runnable fire) {}
    /**
     * Actions waiting to fire, in insertion order; reset and died drop them unfired.
     */
    private final List<Pending> pending = new ArrayList<>();
    /**
     * Tick the current wards were lit; wardTick waits 14 ticks from it.
     */
    private int wardsAt;
    /**
     * Delays count on the boss's tick clock, so a delay of 0 fires at the next firePending pass.
     */
    private void later(int ticks, Runnable fire) { pending.add(new Pending(boss.field_6012 + ticks, fire)); }

    /**
     * Walks backwards so removing entry i does not shift entries still to visit. The size check
     * skips indices left past the end if a fired action shrinks the list, and actions added during
     * the pass land above the current index and wait for the next tick.
     */
    private void firePending(class_3218 level) {
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (i >= pending.size()) continue;
            Pending p = pending.get(i);
            if (boss.field_6012 < p.at) continue;
            pending.remove(i);
            p.fire.run();
        }
    }

    /** The ring burns whoever stands in it. */
    private void emberRing(class_3218 level, Area a) {
        // Every foe inside takes 6 damage and is set alight for 4; then 60 flame samples are tried
        // over the area.
        for (class_1309 e : in(level, a)) { e.method_64420(boss.method_48923().method_48794(), 6); e.method_5639(4); }
        flames(level, a, 60);
        level.method_8396(null, class_2338.method_49638(a.at()), class_3417.field_14970, class_3419.field_15251, 2f, 0.6f);
    }

    /** Lifts whoever stands in the area and hurts them. */
    private void lift(class_3218 level, Area a) {
        // Every foe inside gets a 36-tick effect at amplifier 1 from the boss and 3 damage.
        for (class_1309 e : in(level, a)) {
            e.method_37222(new class_1293(V11.effect(class_1294.field_5902), 36, 1, false, true), boss);
            e.method_64420(boss.method_48923().method_48815(boss, boss), 3);
        }
        Vfx.ring(level, OpusParticles.RING.get().of(kind.colour, 1.2f, 11, 16), a.at().field_1352, a.at().field_1351 + 0.06, a.at().field_1350);
        level.method_8396(null, boss.method_24515(), class_3417.field_15000, class_3419.field_15251, 2f, 0.5f);
    }

    private void lightWards(class_3218 level, int n) {
        clearWards(level);
        wardsAt = boss.field_6012;
        boss.setBossPose(Move.Pose.KNEEL, true, Move.Pose.KNEEL.follow());
        class_243 c = seat();
        // The first ward's angle is random in [0, π) and the rest follow evenly, so n = 4 gives
        // four wards 90° apart, 7.5 blocks from the seat.
        double turn = boss.method_59922().method_43058() * Math.PI;
        for (int k = 0; k < n; k++) {
            double a = turn + k * Math.PI * 2 / n;
            class_243 at = ground(level, c.method_1031(Math.cos(a) * 7.5, 0, Math.sin(a) * 7.5));
            Area w = Area.circle(at, 1.4f);
            wards.add(w);
            w.show(level, 20 * 30, kind.colour);
            // Each ward has a stone. It is the only target.
            class_2338 base0 = class_2338.method_49638(at);
            class_2338 base = level.method_8320(base0).method_45474() ? base0 : base0.method_10084(); // sit on the floor, not in the turf
            // The top stone's position goes into wardStones in step with wards, index for index;
            // wardTick depends on that pairing.
            wardStones.add(base.method_10084());
            // Both stone blocks are placed through change, so reset can put back what stood there.
            Grove.stoneRising(this, level, base, () -> {
                change(level, base, class_2246.field_10059.method_9564());
                change(level, base.method_10084(), class_2246.field_37573.method_9564());
            });
            level.method_65096(new class_2388(class_2398.field_11217, class_2246.field_28681.method_9564()),
                base.method_10263() + .5, base.method_10264() + .5, base.method_10260() + .5, 30, 0.4, 0.5, 0.4, 0.1);
            level.method_8396(null, base, class_3417.field_28604, class_3419.field_15251, 1.5f, 0.6f);
        }
        tell(level, "boss.remains.aelwen.wards");
    }

    /**
     * Top blocks of the ward stones, paired by index with wards.
     */
    private final List<class_2338> wardStones = new ArrayList<>();
    /**
     * Tag added to each boulder entity so it can be recognised by this string.
     */
    public static final String ROCK_TAG = "remains_boss_rock";

    /** Whether the current dash poisons what it hits. */
    private boolean poisonDash;
    static final float WHIRL_R = 2.8F;
    static final int CUT = 8;

    /**
     * Breaks each recorded stone and forgets every ward and stone.
     */
    private void clearWards(class_3218 level) {
        for (class_2338 top : wardStones)
            breakStone(level, top);
        wardStones.clear(); wards.clear();
    }

    private void breakStone(class_3218 level, class_2338 top) {
        // Checks the top block and the one below it; only the two stone block kinds are removed,
        // so a spot already broken or replaced is left alone.
        for (class_2338 q : new class_2338[]{ top, top.method_10074() }) if (level.method_8320(q).method_27852(class_2246.field_37573) || level.method_8320(q).method_27852(class_2246.field_10059)) {
            level.method_65096(new class_2388(class_2398.field_11217, level.method_8320(q)),
                q.method_10263() + .5, q.method_10264() + .5, q.method_10260() + .5, 24, 0.3, 0.3, 0.3, 0.1);
            level.method_8652(q, class_2246.field_10124.method_9564(), 3);
        }
    }

    /** Each ward shields Aelwen while its stone stands; a thread of motes runs from it to her hand. */
    private void wardTick(class_3218 level) {
        // For 14 ticks after the wards are lit, nothing is checked or removed.
        if (wards.isEmpty() || boss.field_6012 - wardsAt < 14) return;
        // Every 600 ticks each ward is shown again for 600 ticks, so its marking does not lapse
        // while it stands.
        boolean refresh = boss.field_6012 % (20 * 30) == 0;
        // Backwards, so removing ward i leaves lower indices and their paired stones in place.
        for (int i = wards.size() - 1; i >= 0; i--) {
            Area w = wards.get(i);
            // A ward with no paired stone fails the stone check below and is removed at once.
            class_2338 top = i < wardStones.size() ? wardStones.get(i) : null;
            if (refresh) w.show(level, 20 * 30, kind.colour);
            // Every half second a thin mote chain runs from the ward up to her hand.
            if (boss.field_6012 % 10 == 0) {
                class_243 from = top != null ? class_243.method_24953(top) : w.at().method_1031(0, 0.30, 0);
                class_243 to = King.hand(boss).method_1031(0, 1.5, 0);
                class_243 step = to.method_1020(from);
                // k from 1 to 7 puts seven motes at eighths along the line, leaving out both ends.
                for (int k = 1; k < 8; k++) {
                    class_243 p = from.method_1019(step.method_1021(k / 8.0));
                    level.method_65096(class_2398.field_11207, p.field_1352, p.field_1351, p.field_1350, 1, 0.02, 0.02, 0.02, 0.0);
                }
            }
            if (top != null && boss.field_6012 % 4 == 0)
                level.method_65096(class_2398.field_11207, top.method_10263() + .5, top.method_10264() + 1.1, top.method_10260() + .5, 2, 0.2, 0.3, 0.2, 0.01);
            // A ward lasts exactly as long as its top block is the stone block.
            if (top != null && level.method_8320(top).method_27852(class_2246.field_37573)) continue;
            // Removing from both lists at the same index keeps the pairing intact.
            wards.remove(i);
            if (top != null) {
                wardStones.remove(i);
                breakStone(level, top);
                Grove.cry(this, level);
            }
            Area.clear(level, w.at(), w.a() + 0.3f);
            level.method_65096(class_2398.field_11207, w.at().field_1352, w.at().field_1351 + 0.8, w.at().field_1350, 24, 0.4, 0.4, 0.4, 0.08);
            level.method_8396(null, class_2338.method_49638(w.at()), class_3417.field_26979, class_3419.field_15251, 2, 1.2f);
            level.method_8396(null, boss.method_24515(), class_3417.field_43154, class_3419.field_15251, 2, 0.6f);
            // The shield message goes out only when the last ward falls.
            if (wards.isEmpty()) tell(level, "boss.remains.shield_down");
        }
    }

    /** Finds the anchor blocks around the seat, or places four when too few stand. */
    private void raiseAnchors(class_3218 level) {
        // Scans a 33×17×33 box around the seat and keeps at most six anchor blocks found there.
        // Fewer than three found means four more are placed through change at the diagonals 8
        // blocks out (45°, 135°, 225°, 315°), and the ones found stay too, so two found plus four
        // placed gives six.
        anchors.clear();
        class_2338 h = class_2338.method_49638(seat());
        for (class_2338 p : class_2338.method_10097(h.method_10069(-16, -6, -16), h.method_10069(16, 10, 16)))
            if (level.method_8320(p).method_27852(class_2246.field_10455) && anchors.size() < 6) anchors.add(p.method_10062());
        if (anchors.size() < 3) {
            for (int k = 0; k < 4; k++) {
                double a = k * Math.PI / 2 + Math.PI / 4;
                class_2338 at = class_2338.method_49638(ground(level, seat().method_1031(Math.cos(a) * 8, 0, Math.sin(a) * 8)));
                if (!level.method_8320(at).method_45474()) at = at.method_10084();
                change(level, at, class_2246.field_10455.method_9564());
                anchors.add(at);
            }
        }
        tell(level, "boss.remains.high_seer.anchors");
    }

    /** Each standing anchor feeds the boss; the shield falls with the last one. */
    private void anchorTick(class_3218 level) {
        // Every tenth tick, anchors whose block is gone are dropped; the message and sound play on
        // the check that empties the list.
        if (anchors.isEmpty() || boss.field_6012 % 10 != 0) return;
        anchors.removeIf(p -> !level.method_8320(p).method_27852(class_2246.field_10455));
        for (class_2338 p : anchors)
            Vfx.fly(level, kind.colour, 0.1f, class_243.method_24953(p), boss.method_73189().method_1031(0, boss.method_17682() * 0.6, 0), 8);
        if (anchors.isEmpty()) {
            tell(level, "boss.remains.shield_down");
            level.method_8396(null, boss.method_24515(), class_3417.field_19344, class_3419.field_15251, 2, 0.8f);
        }
    }

    /** Grukk's kennels: opens cage bars and lets wolves out at the target. */
    private void openCages(class_3218 level, int wolves) {
        class_2338 h = class_2338.method_49638(seat());
        List<class_2338> bars = new ArrayList<>();
        // Scans a 41×11×41 box around the seat for the bar block; each position is kept as a copy.
        for (class_2338 p : class_2338.method_10097(h.method_10069(-20, -4, -20), h.method_10069(20, 6, 20)))
            if (level.method_8320(p).method_27852(class_2246.field_10576)) bars.add(p.method_10062());
        // Seeded by id × 31 + phase, so one boss opens the same choice of bars in a given phase
        // each time, as long as the bars themselves are unchanged.
        Collections.shuffle(bars, new Random((long) boss.method_5628() * 31 + phase));
        List<class_2338> doors = new ArrayList<>();
        for (class_2338 p : bars) {
            // Opens at most as many bars as beasts wanted.
            if (doors.size() >= wolves) break;
            change(level, p, class_2246.field_10124.method_9564());
            level.method_65096(new class_2388(class_2398.field_11217, class_2246.field_10576.method_9564()),
                p.method_10263() + .5, p.method_10264() + .5, p.method_10260() + .5, 20, 0.3, 0.4, 0.3, 0.1);
            level.method_8396(null, p, class_3417.field_24065, class_3419.field_15251, 1.5f, 0.8f);
            doors.add(p);
        }
        // Any shortfall is made up with random spots, each axis offset -4 to 4 from the seat.
        for (int k = doors.size(); k < wolves; k++)
            doors.add(class_2338.method_49638(seat()).method_10069(boss.method_59922().method_43048(9)-4, 0, boss.method_59922().method_43048(9)-4));
        for (class_2338 at : doors) {
            class_1493 w = class_1299.field_6055.method_5883(level, class_3730.field_16471);
            // A failed spawn skips that door, so the count can come out short.
            if (w == null) continue;
            class_2338 spot = Routine.lieDown(boss, at, 2);
            class_2338 p = spot != null ? spot : at;
            w.method_5808(p.method_10263() + .5, p.method_10264(), p.method_10260() + .5, boss.method_59922().method_43057() * 360, 0);
            class_1309 t = boss.method_5968();
            level.method_8649(w);
            // Beasts released while the boss has no target are given none.
            if (t != null) {
                w.method_5980(t); w.method_29513(class_10583.method_73300(t.method_5667())); w.method_75131(1200L);
            }
            // Max health set to 16 and current health to match.
            w.method_5996(class_5134.field_23716).method_6192(16);
            w.method_6033(16);
            w.method_5665(class_2561.method_43471("boss.remains.grukk.beast"));
            // Tracked in adds, so reset dismisses them and addsAlive counts them.
            adds.add(w.method_5667());
            level.method_8396(null, p, class_3417.field_57074.get(class_10824.class_10825.field_57087).comp_3781().comp_349(), class_3419.field_15251, 1.5f, 0.7f);
        }
        tell(level, "boss.remains.grukk.cages");
    }

    /** Summons {@code n} folk of the given role around the seat, set on the boss's target. */
    private void call(class_3218 level, String role, int n, double radius) {
        class_243 c = seat();
        for (int k = 0; k < n; k++) {
            // Each summon picks its own random angle, so two may land close together; lieDown
            // searches within 3 of the ring point, and without a result the summon appears at the
            // boss's position.
            double a = boss.method_59922().method_43058() * Math.PI * 2;
            class_2338 at = class_2338.method_49638(c.method_1031(Math.cos(a) * radius, 0, Math.sin(a) * radius));
            class_2338 ground = Routine.lieDown(boss, at, 3);
            Folk f = FolkEggItem.spawn(level, ground != null ? ground : boss.method_24515(),
                class_2960.method_60655("remains", role));
            // A failed spawn is skipped, not retried.
            if (f == null) continue;
            // Tied to the boss's home with radius 16 so they stay at the arena.
            if (boss.home() != null) f.setHome(boss.home(), 16);
            f.method_5980(boss.method_5968());
            adds.add(f.method_5667());
            level.method_65096(class_2398.field_11203, f.method_23317(), f.method_23318() + 1, f.method_23321(), 10, 0.3, 0.5, 0.3, 0.02);
        }
    }

    /**
     * Counts adds that still resolve to a live entity; dead or unloaded ones drop out of the count
     * but stay in the list.
     */
    private int addsAlive(class_3218 level) {
        int n = 0;
        for (UUID id : adds) if (level.method_66347(id) instanceof class_1309 l && l.method_5805()) n++;
        return n;
    }

    /** Adjusts damage the boss takes: shields, Voss's guards, Ember's shell, the King's weak spots, stuns. */
    public float incoming(class_1282 source, float amount) {
        // Order matters: the bypass tag beats everything, a shield or stagger returns 0 before any
        // multiplier, and Voss's guard cut returns before the stun bonus. Example: 10 damage on
        // the King from a head hit from behind while stunned gives 10 × 1.5 × 1.25 = 18.75, then ×
        // 1.5 = 28.125.
        if (!(boss.method_73183() instanceof class_3218 level)) return amount;
        // Damage of this tag always passes through.
        if (source.method_48789(class_8103.field_42242)) return amount;
        boolean shielded = stagger > 0 || !wards.isEmpty() || !anchors.isEmpty() || (seer != null && seer.warded());
        if (shielded) {
            if (source.method_5529() != null) Vfx.ward(level, boss, source.method_5529(), kind.colour);
            level.method_8396(null, boss.method_24515(), class_3417.field_15150.comp_349(), class_3419.field_15251, 1, 1.3f);
            return 0;
        }
        // Voss takes little while his called guards stand.
        if (kind == Boss.VOSS && phase >= 2 && addsAlive(level) > 0) {
            // The ward effect shows on about one in three reduced hits; the damage cut to 30%
            // applies to all of them.
            if (source.method_5529() != null && this.boss.method_59922().method_43048(3) == 0) Vfx.ward(level, boss, source.method_5529(), kind.colour);
            return amount * 0.3f;
        }
        if (ember != null) { amount = ember.incoming(level, source, amount); if (amount <= 0) return 0; }
        // interrupted is told of every hit that gets this far; the min keeps a huge product from
        // rising past the largest finite float.
        if (king != null) { king.interrupted(); amount = Math.min(Float.MAX_VALUE, amount * zone(level, source)); }
        if (stunned > 0) return Math.min(Float.MAX_VALUE, amount * 1.5f);
        return amount;
    }

    /** Hits that tell where they landed: the head, behind it. */
    private float zone(class_3218 level, class_1282 source) {
        // Works from the direct damaging entity; with none, there is no multiplier.
        class_1297 by = source.method_5526();
        if (by == null) return 1f;
        float k = 1f;
        // The head line is at 78% of the boss's height: 1.95 above the feet on a boss 2.5 tall.
        double headAt = boss.method_23318() + boss.method_17682() * 0.78;
        // One checked kind counts as a head hit by its own height within 0.1 of the line; the
        // other by its eye height carried along its look direction over its distance to the boss.
        boolean head = by instanceof class_1676
                ? by.method_23318() >= headAt - 0.1
                : by instanceof class_1309 l && l.method_23320() + l.method_5828(1f).field_1351 * Math.sqrt(l.method_5858(boss)) >= headAt;
        if (head) {
            k *= 1.5f;
            level.method_65096(class_2398.field_11205, boss.method_23317(), headAt + 0.2, boss.method_23321(), 10, 0.25, 0.15, 0.25, 0.2);
            level.method_8396(null, boss.method_24515(), class_3417.field_14833, class_3419.field_15251, 0.4f, 2f);
        }
        class_243 face = class_243.method_1030(0, boss.field_6283).method_18805(1, 0, 1).method_1029();
        class_243 from = by.method_73189().method_1020(boss.method_73189()).method_18805(1, 0, 1);
        // Behind means the attacker's horizontal direction from the boss has a dot under -0.4 with
        // the facing, more than about 114° off; attackers within 0.1 block horizontally are never
        // behind.
        if (from.method_1027() > 0.01 && face.method_1026(from.method_1029()) < -0.4) k *= 1.25f;
        return k;
    }

    /** Starts a move at once against the given target. */
    public void force(Move m, class_1309 t) {
        // Skips cooldown, range and the nearby-player rule, and marks the fight engaged directly.
        if (!(boss.method_73183() instanceof class_3218 level)) return;
        engaged = true;
        boss.method_5980(t);
        begin(level, m, t);
    }

    /** Enters phase 2 or 3 at once. */
    public void forcePhase(int to) { if (!(boss.method_73183() instanceof class_3218 level)) return; engaged = true; beginPhase(level, Math.max(2, Math.min(3, to))); }

    /**
     * The King first answers cheesing and ranged fire with fixed moves; otherwise the move is a
     * weighted draw.
     */
    private void choose(class_3218 level, class_1309 t) {
        double d = boss.method_5739(t);
        // Answer a cheesing foe with the moves that reach him.
        if (king != null && king.cheesed(t)) {
            // Hammerfall only within 12 blocks and off cooldown, else the chain hammer if ready;
            // if neither is ready the normal draw goes on.
            Move m = d <= 12 && ready.getOrDefault(Move.HAMMERFALL, 0) <= boss.field_6012 ? Move.HAMMERFALL
                : ready.getOrDefault(Move.CHAIN_HAMMER, 0) <= boss.field_6012 ? Move.CHAIN_HAMMER : null;
            if (m != null) { begin(level, m, t); return; }
        }
        // Shot at from range: raise a stone wall.
        if (king != null && king.shotAt(t) && d >= Move.STONE_WALL.near && ready.getOrDefault(Move.STONE_WALL, 0) <= boss.field_6012)
            { begin(level, Move.STONE_WALL, t); return; }
        // Candidates are this boss's moves whose phase is at or below the current one, whose
        // near..far range holds the distance, and whose cooldown has passed.
        int total = 0; List<Move> can = new ArrayList<>();
        for (Move m : kind.moves) {
            if (m.phase > phase || d < m.near || d > m.far) continue;
            if (ready.getOrDefault(m, 0) > boss.field_6012) continue;
            can.add(m); total += m.weight;
        }
        // Nothing usable: look again in 10 ticks.
        if (can.isEmpty()) { nextMoveAt = boss.field_6012 + 10; return; }
        // Weights 3, 1, 2 give a total of 6; a roll of 4 goes 4-3=1, 1-1=0, 0-2=-2, picking the
        // third move. Rolls 0–2 pick the first, 3 the second, 4–5 the third.
        int k = boss.method_59922().method_43048(total);
        Move pick = can.get(0);
        for (Move m : can) { k -= m.weight; if (k < 0) { pick = m; break; } }
        begin(level, pick, t);
    }

    private void begin(class_3218 level, Move m, class_1309 t) {
        current = m;
        this.aim = t;
        // Phase-3 windup is 85% rounded down with a floor of 8: 30 becomes 25, and 9 becomes 7,
        // raised to 8.
        int windup = phase == 3 ? Math.max(8, (int) (m.windup * 0.85f)) : m.windup;
        this.windupLeft = windup;
        // Facing is set once here and held by windupTick every tick, so stepping out of the marked
        // ground is how a target escapes.
        aimYaw = yawTo(boss.method_73189(), t.method_73189());
        boss.method_36456(aimYaw);
        boss.field_6283 = aimYaw;
        boss.field_6241 = aimYaw;
        boss.method_5942().method_6340();
        // Areas are rebuilt for each move; strike reads the first entry for most moves.
        areas.clear();
        // Areas anchored on the boss use this ground point; areas aimed at the target use the
        // ground under the target.
        class_243 feet = ground(level, boss.method_73189());
        switch (m) {
            case LUNGE, CHARGE -> areas.add(Area.line(feet, aimYaw, m == Move.CHARGE ? 14 : 9, m == Move.CHARGE ? 2.4f : 2));
            case SWEEP -> areas.add(Area.circle(feet, 3.2f));
            case CLEAVE, CHOP -> areas.add(Area.cone(feet, aimYaw, m == Move.CHOP ? 4 : 4.2f, (float)Math.toRadians(m == Move.CHOP ? 35 : 50)));
            case VOLLEY -> {
                // One circle on the target and five scattered up to 5 blocks off on each axis, six
                // in all.
                areas.add(Area.circle(ground(level, t.method_73189()), 1.8f));
                for (int i = 0; i < 5; i++) areas.add(Area.circle(ground(level, t.method_73189().method_1031(rnd(5), 0, rnd(5))), 1.8f));
            }
            case SLAM -> areas.add(Area.circle(feet, 4.5f));
            case LEAP -> areas.add(Area.circle(ground(level, t.method_73189()), 3.5f));
            case ROOT_FIELD -> {
                for (class_1309 e : foes(level, 16)) {
                    areas.add(Area.circle(ground(level, e.method_73189()), 1.8f));
                }
            }
            case THORNS -> areas.add(Area.cone(feet, aimYaw, 14, (float)Math.toRadians(24)));
            case MOONBEAM -> {
                areas.add(Area.circle(ground(level, t.method_73189()), 2.2f));
                // From phase 2 on, one extra circle per phase number: three circles in phase 2,
                // four in phase 3.
                if (phase >= 2) for (int i = 0; i < phase; i++) areas.add(Area.circle(ground(level, t.method_73189().method_1031(rnd(6), 0, rnd(6))), 2.2f));
            }
            case STAFF_SWEEP -> areas.add(Area.circle(feet, 3.3f));
            case BLOSSOM -> areas.add(Area.circle(ground(level, t.method_73189()), 4.5f));
            case KNIVES -> areas.add(Area.cone(feet, aimYaw, 11, (float)Math.toRadians(20)));
            case STAB -> areas.add(Area.line(feet, aimYaw, 6, 1.4f));
            case MOONFALL -> areas.add(Area.ring(feet, 2.6f, 11));
            case COIN_BOMBS -> {
                areas.add(Area.circle(ground(level, t.method_73189()), 1.7f));
                // One circle on the target plus 2 + phase scattered: four in phase 1, six in phase
                // 3.
                for (int i = 0; i < 2 + phase; i++) areas.add(Area.circle(ground(level, t.method_73189().method_1031(rnd(4.5), 0, rnd(4.5))), 1.7f));
            }
            case VANISH, RIFT_STEP -> areas.add(Area.circle(feet, 3.2f));
            case FLAME_WHIP -> areas.add(Area.cone(feet, aimYaw, 5, (float)Math.toRadians(45)));
            case ERUPTION -> {
                // Up to four circles under foes, then one random extra, five at most.
                for (class_1309 e : foes(level, 16)) if (areas.size() < 4) areas.add(Area.circle(ground(level, e.method_73189()), 2f));
                areas.add(Area.circle(ground(level, t.method_73189().method_1031(rnd(5), 0, rnd(5))), 2f));
            }
            case EMBER_RAIN -> { for (class_1309 e : foes(level, 16)) { if (areas.size() >= 3) break;
                areas.add(Area.circle(ground(level, e.method_73189()), 1.6f)); } }
            case METEOR -> areas.add(Area.circle(ground(level, t.method_73189()), 3.8f));
            case VOID_VOLLEY -> areas.add(Area.circle(ground(level, t.method_73189()), 1.4f));
            case SHARD_NOVA -> areas.add(Area.ring(feet, 2.2f, 8));
            case GRAVITY -> areas.add(Area.circle(feet, 3.2f));
            case SHIELD_BASH -> areas.add(Area.line(feet, aimYaw, 3.5f, 2.4f));
            case THREE_CUTS -> {
                areas.add(Area.cone(feet, aimYaw - 25, 4, (float)Math.toRadians(40)));
                areas.add(Area.cone(feet, aimYaw + 25, 4, (float)Math.toRadians(40)));
                areas.add(Area.cone(feet, aimYaw, 4.6f, (float)Math.toRadians(28)));
                // Each cone stays shown 8 ticks longer than the one before, so the markings run
                // out cut by cut; the return skips the general show and the hover check below.
                for (int i = 0; i < 3; i++) areas.get(i).show(level, windup + i * 8, kind.colour);
                boss.setBossPose(m.pose, windup);
                windUpSound(level, m);
                return; // staggered shows, one per cut
            }
            case WHIRLWIND -> areas.add(Area.circle(feet, 2.8f));
            case BOULDER -> areas.add(Area.circle(ground(level, t.method_73189()), 2.6f));
            case VINE_LASH -> areas.add(Area.line(feet, aimYaw, 10, 1.6f));
            case SPIRIT_STAGS -> {
                float run = boss.method_59922().method_43057() * 360;
                class_243 dir = class_243.method_1030(0, run).method_18805(1, 0, 1).method_1029();
                class_243 across = new class_243(-dir.field_1350, 0, dir.field_1352);
                for (int i = -1; i <= 1; i++) areas.add(Area.line(
                    ground(level, t.method_73189().method_1020(dir.method_1021(9)).method_1019(across.method_1021(i * 3.2))), run, 18, 2.2f));
            }
            case BACKSTAB -> {
                class_243 at = Moves.behind(level, boss, t);
                // With no spot behind the target the move becomes a STAB: current is swapped, so
                // the strike, cooldown and recovery are STAB's.
                if (at == null) { current = Move.STAB; areas.add(Area.line(feet, aimYaw, 6, 1.4f)); for (Area a : areas) a.show(level, windup, kind.colour); boss.setBossPose(Move.STAB.pose, windup); windUpSound(level, Move.STAB); return; }
                areas.add(Area.circle(at, 1.9f));
            }
            case FLURRY -> areas.add(Area.cone(feet, aimYaw, 3.5f, (float) Math.toRadians(40)));
            case FIRE_BREATH -> areas.add(Area.cone(feet, aimYaw, 8, (float) Math.toRadians(30)));
            case FIRE_LINE -> areas.add(Area.line(feet, aimYaw, 13, 2));
            // Four lines at 90° steps, starting along the aim.
            case RIFT_CROSS -> { for (int i = 0; i < 4; i++) areas.add(Area.line(feet, aimYaw + i * 90f, 14, 1.6f)); }
            case SINGULARITY -> areas.add(Area.circle(ground(level, t.method_73189()), 3));
            case HAMMERFALL -> areas.add(Area.circle(feet, 12));
            case CHANDELIER -> { for (class_1309 e : foes(level, 18)) { if (areas.size() >= 4) break;
                areas.add(Area.circle(ground(level, e.method_73189()), 1.6f)); } }
            case MIRROR -> areas.add(Area.circle(feet, 2));
            case STONE_WALL -> areas.add(Area.line(feet, aimYaw, 3, 6));
            case CHAIN_HAMMER -> areas.add(Area.line(feet, aimYaw, 17, 1));
            case ROCKFALL -> areas.add(Area.circle(feet, 24));
            default -> { }
        }
        for (Area a : areas) a.show(level, windup, kind.colour);
        boss.setBossPose(m.pose, windup);
        windUpSound(level, m);
        // Only these two poses hover; hoverFrom is the Y at the start of the windup.
        if (m.pose == Move.Pose.ASCEND || m.pose == Move.Pose.CRUCIFORM) { hover = m.pose; hoverFrom = boss.method_23318(); }
    }

    /** Rise and hold while the move winds up, then settle. Cruciform holds a little into its recovery. */
    private void hoverTick() {
        if (hover == null) return;
        // Held up through the windup; cruciform also through its recovery until 6 ticks remain.
        boolean up = current != null || (hover == Move.Pose.CRUCIFORM && recover > 6);
        if (up) {
            double height = hover == Move.Pose.ASCEND ? 1.0 : 0.7;
            boss.method_5875(true);
            boss.method_18799(class_243.field_1353);
            // Covers a quarter of the remaining gap each tick: rising 1.0 from rest goes 0.25,
            // then 0.4375, then about 0.578.
            boss.method_5814(boss.method_23317(), class_3532.method_16436(0.25, boss.method_23318(), hoverFrom + height), boss.method_23321());
        } else {
            boss.method_5875(false);
            // The hover pose is forgotten only when neither a windup nor a recovery remains.
            if (current == null && recover == 0) hover = null;
        }
    }

    /** What he carries: the block he stands on if it is one of the liftable kinds, else a fallback block. */
    class_2680 rockState() {
        // Reads the block under the boss's feet; one with neither of the two tags is swapped for a
        // fixed fallback block.
        class_2680 s = boss.method_73183().method_8320(boss.method_24515().method_10074());
        return !s.method_26164(class_3481.field_25806) && !s.method_26164(class_3481.field_25807)
                ? class_2246.field_10445.method_9564() : s;
    }

    /** The carried boulder: moved to {@code at}, or spawned there if there is none. */
    @Nullable class_8113.class_8115 rock(class_3218 level, class_243 at) {
        // A live boulder is moved; a dead or missing one is replaced with a new entity, and null
        // comes back if none can be made.
        if (rock != null && rock.method_5805()) {
            rock.method_5808(at.field_1352, at.field_1351, at.field_1350, rock.method_36454(), rock.method_36455());
        } else {
            rock = class_1299.field_42460.method_5883(level, class_3730.field_16471);
            if (rock == null) return null;
            class_2487 tag = new class_2487();
            tag.method_10566("block_state", class_2512.method_10686(rockState()));
            tag.method_10569("teleport_duration", 2);
            class_2487 tr = new class_2487();
            // At scale 1.2 the block spans 0 to 1.2 on each axis; the -0.6 translation centres it
            // on the entity's position.
            tr.method_10566("translation", floats(-0.6f, -0.6f, -0.6f));
            tr.method_10566("scale", floats(1.2f, 1.2f, 1.2f));
            // Identity rotations, components 0, 0, 0, 1.
            tr.method_10566("left_rotation", floats(0, 0, 0, 1));
            tr.method_10566("right_rotation", floats(0, 0, 0, 1));
            tag.method_10566("transformation", tr);

            Nbt.load(rock, tag);
            rock.method_5780(ROCK_TAG);
            rock.method_5808(at.field_1352, at.field_1351, at.field_1350, 0, 0);
            level.method_8649(rock);
        }
        return rock;
    }

    void dropRock() {
        // With no boulder, only the field is cleared.
        if (rock != null) rock.method_31472();
        rock = null;
    }

    /**
     * Builds a list tag of float tags in argument order.
     */
    private static class_2499 floats(float... f) {
        class_2499 l = new class_2499();
        for (float x : f) l.add(class_2494.method_23244(x));
        return l;
    }

    /** Partway through the boulder windup, the rock appears over his head. */
    private void heaveTick(class_3218 level, int windup) {
        // Fires once, on the tick windupLeft equals 40% of the windup (at least 1): a 30-tick
        // windup shows the rock at 12 left, 1.4 blocks above the head.
        if (current == Move.BOULDER && windupLeft == Math.max(1, (int)(windup * 0.4f)))
            rock(level, boss.method_73189().method_1031(0, boss.method_17682() + 1.4, 0));
    }

    /**
     * A 4-tick poisoning dash at 1.5 for 9 damage, callable by helper code outside a windup.
     */
    void stabInstead(float yaw) {
        startDash(yaw, 4, 1.5, 9, false);
        poisonDash = true;
        boss.setBossPose(Move.Pose.THRUST, true, 4);
    }

    private void windupTick(class_3218 level) {
        Move m = current;
        if (m == null) return;
        boss.method_5942().method_6340();
        // The locked yaw is applied again every tick so nothing turns the boss during the windup.
        boss.method_36456(aimYaw); boss.field_6283 = aimYaw; boss.field_6241 = aimYaw;
        if (boss.field_6012 % 2 == 0) {
            // Gathering: motes at the hands thicken as the windup runs out.
            float k = 1f - (float) windupLeft / Math.max(1, m.windup);
            class_243 hands = boss.method_73189().method_1031(0, boss.method_17682() * 0.7, 0)
                    .method_1019(class_243.method_1030(0, aimYaw).method_1021(0.4));
            if (kind == Boss.AELWEN) {
                // Aelwen gathers it above her hand instead.
                class_243 head = King.hand(boss).method_1031(0, 1.5, 0);
                level.method_65096(class_2398.field_11207, head.field_1352, head.field_1351, head.field_1350, 1 + (int)(2 * k), 0.12, 0.12, 0.12, 0.01);
                if (k > 0.5f)
                    level.method_65096(class_2398.field_17741, head.field_1352, head.field_1351, head.field_1350, 1, 0.2, 0.2, 0.2, 0);
            } else
                Vfx.burst(level, OpusParticles.MOTE.get().of(kind.colour, 0.05f + 0.07f * k), hands, 2 + (int)(4 * k), 0.35, 0.02);
        }
        // A last flash and sound four ticks before the strike.
        if (windupLeft == 4)
            level.method_65096(class_9381.method_58256(class_2398.field_17909, -1),
                boss.method_23317(), boss.method_23318() + boss.method_17682() * 0.7, boss.method_23321(), 1,
                0, 0, 0, 0);
        if (windupLeft == 4) level.method_8396(null, boss.method_24515(), class_3417.field_14698, class_3419.field_15251, 1.2f, 1.6f);
        // Foes within 10 are drawn 0.09 per tick horizontally toward the boss; those within 1
        // block are left alone so they are not pulled through it.
        if (m == Move.GRAVITY) for (class_1309 e : level.method_8390(class_1309.class, boss.method_5829().method_1014(10), this::foe)) {
            class_243 pull = boss.method_73189().method_1020(e.method_73189()).method_18805(1, 0, 1);
            if (pull.method_1027() < 1) continue;
            pull = pull.method_1029().method_1021(0.09);
            e.method_5762(pull.field_1352, 0, pull.field_1350);
            e.field_6037 = true;
            if (boss.field_6012 % 3 == 0)
                Vfx.fly(level, kind.colour, 0.06f, e.method_73189().method_1031(0, 1, 0), boss.method_73189().method_1031(0, 1, 0), 6);
        }
        // Over the last 12 ticks, particles hang 1.2 blocks per remaining tick over the target:
        // 14.4 at 12, 1.2 at 1.
        if (m == Move.METEOR && windupLeft <= 12 && !areas.isEmpty()) {
            class_243 c = areas.get(0).at();
            double h = windupLeft * 1.2;
            level.method_65096(class_2398.field_11240, c.field_1352, c.field_1351 + h, c.field_1350, 12, 0.4, 0.4, 0.4, 0.02);
            level.method_65096(class_2398.field_11237, c.field_1352, c.field_1351 + h + 0.6, c.field_1350, 4, 0.3, 0.3, 0.3, 0.01);
        }
        // Only the remaining count is stored, so the phase-3 windup is worked out again here as
        // begin did.
        heaveTick(level, phase == 3 ? Math.max(8, (int) (m.windup * 0.85f)) : m.windup);
        if (king != null) king.windup(level, m, windupLeft);
        if (ember != null) ember.windup(level, m, windupLeft,
            phase == 3 ? Math.max(8, (int) (m.windup * 0.85f)) : m.windup);
        if (seer != null) seer.windup(level, m, windupLeft,
            phase == 3 ? Math.max(8, (int) (m.windup * 0.85f)) : m.windup);
        if (kind == Boss.AELWEN) Grove.windup(this, level, m, windupLeft,
            phase == 3 ? Math.max(8, (int) (m.windup * 0.85f)) : m.windup);
        // Pre-decrement: a 25-tick windup strikes on its 25th call.
        if (-- windupLeft > 0) return;

        // Cleared before strike, so anything strike starts sees no windup in progress.
        current = null;
        strike(level, m);
        // Cooldown: a rest of 100 ticks is 100 in phases 1 and 2, 80 in phase 3.
        ready.put(m, boss.field_6012 + (int)(m.rest * (phase == 3 ? 0.8f : 1)));
        // Next choice in 30–49 ticks, 20–39 in phase 3.
        nextMoveAt = boss.field_6012 + (phase == 3 ? 20 : 30) + boss.method_59922().method_43048(20);
        // Recovery, unless the strike started a motion of its own.
        if (dash == 0 && leap == 0 && stunned == 0 && whirl == 0 && recover == 0){ recover = m.pose.follow(); boss.setBossPose(m.pose, true, recover); }
    }

    private void strike(class_3218 level, Move m) {
        // Ember and Seer helpers may claim the move first; a true return means they handled it.
        if (ember != null && ember.strike(level, m)) return;
        if (seer != null && seer.strike(level, m)) return;
        switch (m) {
            case LUNGE -> { startDash(aimYaw, 7, 1.3, 9, false); boss.setBossPose(m.pose, true, 7); }
            case SWEEP -> {
                hit(level, areas.get(0), 7, 0.8f);
                // The sweep shows itself: motes arc around the boss.
                for (int k = 0; k < 10; k++) {
                    double a = Math.toRadians(aimYaw + 90) + k * Math.PI / 5;
                    // k/3 is integer division: k = 0..9 gives delays 0,0,0,1,1,1,2,2,2,3, so the
                    // ten motes trace the arc over four ticks.
                    later(k / 3, () -> level.method_65096(class_2398.field_11227,
                        boss.method_23317() + Math.cos(a) * 2.2, boss.method_23318() + 1, boss.method_23321() + Math.sin(a) * 2.2, 1, 0, 0, 0, 0));
                }
                level.method_8396(null, boss.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.5f, 0.7f);
            }
            case CLEAVE, CHOP -> {
                hit(level, areas.get(0), m == Move.CHOP ? 10 : 9, 0.6f);
                class_243 f = class_243.method_1030(0, aimYaw).method_1021(2);
                level.method_65096(class_2398.field_11227, boss.method_23317() + f.field_1352, boss.method_23318() + 1, boss.method_23321() + f.field_1350, 3, 0.5, 0.2, 0.5, 0);
                // Only Barrow adds the crack line.
                if (kind == Boss.BARROW) Court.crackLine(this, level, aimYaw);
                level.method_8396(null, boss.method_24515(), class_3417.field_14840, class_3419.field_15251, 1.5f, 0.6f);
            }
            case VOLLEY -> {
                // Four arrows per circle at random points in the square around it; with six
                // circles that is 24 arrows.
                for (Area a : areas) for (int i = 0; i < 4; i++)
                    rainArrow(level, a.at().method_1031(rnd(a.a()), 0, rnd(a.a())));
                level.method_8396(null, boss.method_24515(), class_3417.field_14600, class_3419.field_15251, 2f, 0.6f);
            }
            case SLAM -> {
                hit(level, areas.get(0), 8, 1.1f);
                crack(level, boss.method_73189(), 4.5);
                Area.shake(level, boss.method_73189(), 0.6f, 14, 12);
                level.method_8396(null, boss.method_24515(), class_3417.field_15152.comp_349(), class_3419.field_15251, 1.4f, 0.8f);
            }
            case CHARGE -> {
                startDash(aimYaw, 12, 1.25, 10, true);
                boss.setBossPose(m.pose, true, 12);
                level.method_8396(null, boss.method_24515(), class_3417.field_14733, class_3419.field_15251, 1.5f, 1.1f);
            }
            case LEAP -> {
                leapFrom = boss.method_73189();
                leapTo = areas.get(0).at();
                // The leap runs 14 ticks to the marked circle's centre.
                leapLength = 14;
                leap = leapLength;
                boss.setBossPose(Move.Pose.LEAP, true, leapLength);
                level.method_8396(null, boss.method_24515(), class_3417.field_15240, class_3419.field_15251, 1.5f, 0.8f);
            }
            case ROOT_FIELD -> Grove.rootRows(this, level);
            case THORNS -> { Grove.thorns(this, level, aimYaw); level.method_8396(null, boss.method_24515(), class_3417.field_14600, class_3419.field_15251, 1.5f, 1.3f); }
            case MOONBEAM -> {
                for (Area a : areas) {
                    hit(level, a, 9, 0.3f);
                    beam(level, a.at(), a.a());
                    if (kind == Boss.AELWEN) Grove.beamStrike(level, a);
                }
                level.method_8396(null, class_2338.method_49638(areas.get(0).at()), class_3417.field_14891, class_3419.field_15251, 2f, 1.6f);
            }
            case MOONFALL -> Grove.moonfall(this, level);
            case BLOSSOM -> Grove.blossom(this, level, areas.get(0));
            case STAFF_SWEEP -> {
                hit(level, areas.get(0), 7, 1.0f);
                for (int k = 0; k < 8; k++) { double a = Math.toRadians(aimYaw + 90) + k * Math.PI / 4;
                    // Eight motes at 45° steps, with delays 0,0,0,1,1,1,2,2.
                    later(k / 3, () -> level.method_65096(class_2398.field_11227, boss.method_23317() + Math.cos(a) * 2.2, boss.method_23318() + 1.1, boss.method_23321() + Math.sin(a) * 2.2, 1, 0, 0, 0, 0)); }
                level.method_65096(class_2398.field_43379, boss.method_23317(), boss.method_23318() + 1.2, boss.method_23321(), 16, 1.6, 0.3, 1.6, 0.02);
                level.method_8396(null, boss.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.5f, 0.8f);
            }
            case KNIVES -> { Court.knives(this, level, aimYaw); level.method_8396(null, boss.method_24515(), class_3417.field_15001.comp_349(), class_3419.field_15251, 1.5f, 1.5f); }
            case STAB -> { startDash(aimYaw, 4, 1.5, 8, false); poisonDash = true; boss.setBossPose(m.pose, true, 4); }
            case COIN_BOMBS -> Court.coins(this, level);
            // Cast on the aim, or on the boss itself when there is none.
            case VANISH -> Spell.SMOKE.cast(boss, aim != null ? aim : boss);
            // The position is saved before the blink so the afterimage appears where the Seer
            // stood.
            case RIFT_STEP -> { class_243 was = boss.method_73189(); Spell.BLINK.cast(boss, boss); if (seer != null) seer.afterimage(level, was); }
            case FLAME_WHIP -> {
                for (class_1309 e : in(level, areas.get(0))) {
                    e.method_64420(boss.method_48923().method_48812(boss), 8);
                    e.method_5639(4);
                }
                flames(level, areas.get(0), 30);
                level.method_8396(null, boss.method_24515(), class_3417.field_15013, class_3419.field_15251, 1.5f, 0.7f);
            }
            case ERUPTION -> {
                for (Area a : areas) {
                    for (class_1309 e : in(level, a)) { e.method_64420(boss.method_48923().method_48794(), 8);
                        e.method_5639(5); e.method_5762(0, .6, 0); e.field_6037 = true; }
                    level.method_65096(class_2398.field_11239, a.at().field_1352, a.at().field_1351 + 0.2, a.at().field_1350, 14, 0.6, 0.1, 0.6, 0);
                    for (int h = 0; h < 5; h++) level.method_65096(class_2398.field_11240,
                        a.at().field_1352, a.at().field_1351 + h * 0.6, a.at().field_1350, 10, 0.4, 0.2, 0.4, 0.02);
                }
                level.method_8396(null, class_2338.method_49638(areas.get(0).at()), class_3417.field_14576, class_3419.field_15251, 2f, .5f);
                Area.shake(level, areas.get(0).at(), .35f, 12, 8);
                if (ember != null) ember.openHeart(level);
            }
            case EMBER_RAIN -> { if (aim != null) Spell.EMBER_STORM.cast(boss, aim); }
            case METEOR -> {
                Area a = areas.get(0);
                // 14 damage with knock 1.5, the heaviest area hit in this class.
                hit(level, a, 14, 1.5f);
                Area.shake(level, a.at(), 1f, 26, 18);
                level.method_65096(class_2398.field_11221, a.at().field_1352, a.at().field_1351 + 0.5, a.at().field_1350, 1, 0, 0, 0, 0);
                flames(level, a, 40);
                crack(level, a.at(), a.a());
                level.method_8396(null, class_2338.method_49638(a.at()), class_3417.field_15152.comp_349(), class_3419.field_15251, 3f, .6f);
                }
            case VOID_VOLLEY -> { if (aim != null) for (int i = 0; i < 3; i++) Spell.VOID_BOLT.cast(boss, aim); }
            case SHARD_NOVA -> {
                hit(level, areas.get(0), 8, 0.7f);
                Vfx.ring(level, OpusParticles.RING.get().of(kind.colour, 1.3f, 8, 14), boss.method_23317(), boss.method_23318() + 0.06, boss.method_23321());
                Vfx.burst(level, OpusParticles.SHARD.get().of(kind.colour, 0.12f), boss.method_73189().method_1031(0, 1, 0), 40, 0.4, 0.5);
                level.method_8396(null, boss.method_24515(), class_3417.field_26942, class_3419.field_15251, 2f, 0.6f);
            }
            case GRAVITY -> {
            hit(level, areas.get(0), 10, 1.3f);
            Area.shake(level, boss.method_73189(), 0.5f, 12, 10);
            Vfx.burst(level, OpusParticles.SHARD.get().of(kind.colour, 0.1f), boss.method_73189().method_1031(0, 1, 0), 30, 0.3, 0.4);
            level.method_8396(null, boss.method_24515(), class_3417.field_14550, class_3419.field_15251, 2f, 0.6f);
            }
            // King moves; for any other kind these do nothing.
            case HAMMERFALL, STONE_WALL, CHAIN_HAMMER, ROCKFALL -> {
                if (king != null) king.strike(level, m);
            }
            // Every remaining move goes to Moves.strike.
            default -> Moves.strike(this, level, m);
        }
    }

    private void startDash(float yaw, int ticks, double speed, float damage, boolean stuns) {
        // Direction from the yaw, flattened and normalised. The poison flag and the hit set are
        // cleared so each dash starts fresh; callers that poison set the flag after this call.
        dashDir = class_243.method_1030(0, yaw).method_18805(1, 0, 1).method_1029();
        dash = ticks;
        dashSpeed = speed;
        dashDamage = damage;
        dashStuns = stuns;
        poisonDash = false;
        dashHit.clear();
    }

    void startWhirl(int ticks) {
        // With 40 ticks, rings land after the first decrement at 32, 24, 16, 8 and 0, five in all.
        whirl = ticks;
        boss.setBossPose(Move.Pose.WHIRL, true, ticks);
    }

    /** The whirlwind: he spins, travels, and throws a ring every eight ticks; dizzy at the end. */
    private void whirlTick(class_3218 level) {
        whirl--;
        // Follows the move's aim while alive, else the current target.
        class_1309 t = aim != null && aim.method_5805() ? aim : boss.method_5968();
        if (t != null) {
            class_243 to = t.method_73189().method_1020(boss.method_73189()).method_18805(1, 0, 1);
            if (to.method_1027() > 1) {
                // Chases at 0.18 per tick, 0.24 in phase 3, keeping vertical speed; within 1 block
                // it stops steering.
                to = to.method_1029().method_1021(phase == 3 ? 0.24 : 0.18);
                boss.method_18800(to.field_1352, boss.method_18798().field_1351, to.field_1350);
                boss.field_6037 = true;
            }
        }
        // One tick before each ring its circle is shown for 8 ticks, while more than 8 ticks
        // remain.
        if (whirl % 8 == 7 && whirl > 8) Area.circle(boss.method_73189(), 2.8f).show(level, 8, kind.colour);
        if (whirl % 8 == 0) {
            Area a = Area.circle(boss.method_73189(), 2.8f);
            hit(level, a, 3.5f, 0.8f);
            Vfx.ring(level, OpusParticles.RING.get().of(kind.colour, 0.8f, 2.8f, 8), boss.method_23317(), boss.method_23318() + 0.1, boss.method_23321());
            level.method_65096(class_2398.field_11227, boss.method_23317(), boss.method_23318() + 1, boss.method_23321(), 4, 1.4, 0.1, 1.4, 0);
            level.method_8396(null, boss.method_24515(), OpusSounds.WHIRL.get(), class_3419.field_15251, 1.5f, 0.9f + boss.method_59922().method_43057() * 0.2f);
        }
        // The end always leaves him stunned for 30 ticks, when incoming takes 1.5×.
        if (whirl == 0) {
            boss.method_18799(class_243.field_1353);
            stunned = 30;
            boss.setBossPose(Move.Pose.STUNNED, 30);
            tell(level, "boss.remains.grukk.dizzy");
        }
    }

    /**
     * The package-level methods below hand this fight's state and private helpers to code given
     * this instance; they hold no logic of their own.
     */
    Folk boss() { return boss; }

    List<Area> areas() { return areas; }

    @Nullable class_1309 aim() { return aim; }

    float aimYaw() { return aimYaw; }

    int phaseNow() { return phase; }

    void schedule(int ticks, Runnable fire) { later(ticks, fire); }

    /**
     * Overwrites any recovery in progress.
     */
    void recover(int ticks) { recover = ticks; }

    void hitArea(class_3218 level, Area a, float damage, float knock) { hit(level, a, damage, knock); }

    List<class_1309> inArea(class_3218 level, Area a) { return in(level, a); }

    List<class_1309> foesNear(class_3218 level, double r) { return level.method_8390(class_1309.class, boss.method_5829().method_1014(r), this::foe); }

    void crackAt(class_3218 level, class_243 at, double r) { crack(level, at, r); }

    void flamesIn(class_3218 level, Area a, int n) { flames(level, a, n); }

    /**
     * Overwrites the stun length and shows the stunned pose for the same ticks.
     */
    void stun(int ticks) {
        stunned = ticks;
        boss.setBossPose(Move.Pose.STUNNED, ticks);
    }

    void say(class_3218 level, String key) { tell(level, key); }

    class_243 seatNow() { return seat(); }

    /** Tracks an entity summoned elsewhere as one of the adds, to be dismissed with the rest. */
    void called(class_1297 e) { adds.add(e.method_5667()); }

    /** Passes a player's parley answer to the King. */
    public boolean answer(class_1657 p, int choice) { return king != null && king.answer(p, choice); }

    /** The ground at or just below a point. */
    static class_243 groundAt(class_3218 level, class_243 p) { return ground(level, p); }

    private void dashTick(class_3218 level) {
        dash--;
        // Horizontal velocity is set every tick and vertical kept, so the dash follows slopes and
        // falls.
        boss.method_18800(dashDir.field_1352 * dashSpeed, boss.method_18798().field_1351, dashDir.field_1350 * dashSpeed);
        boss.field_6037 = true;
        level.method_65096(class_2398.field_11204, boss.method_23317(), boss.method_23318() + 0.2, boss.method_23321(), 2, 0.2, 0.05, 0.2, 0.01);

        // Contact reach is the boss's box grown by 0.9.
        for (class_1309 e : level.method_8390(class_1309.class, boss.method_5829().method_1014(0.9), this::foe)) {
            if (!dashHit.add(e.method_5667())) continue;      // one dash, one strike, no matter how long it overlaps
            // A refused hit brings no knock or poison, but still counts as this dash's one strike
            // on that entity.
            if (!e.method_64420(boss.method_48923().method_48812(boss), dashDamage)) continue;
            e.method_5762(dashDir.field_1352 * 0.8, 0.3, dashDir.field_1350 * 0.8);
            e.field_6037 = true;
            // Poison lasts 80 ticks at amplifier 0.
            if (poisonDash) e.method_37222(new class_1293(V11.effect(class_1294.field_5899), 80, 0), boss);
        }
        // Only a stunning dash, such as CHARGE, checks this collision flag.
        if (dashStuns && boss.field_5976) {
            // Charged into a wall: dazed, and open to heavier hits.
            dash = 0;
            this.stunned = 60;
            boss.method_18799(class_243.field_1353);
            boss.setBossPose(Move.Pose.STUNNED, 60);
            level.method_8396(null, boss.method_24515(), class_3417.field_14833, class_3419.field_15251, 1.2f, 0.6f);
            Area.shake(level, boss.method_73189(), 0.8f, 14, 14);
            crack(level, boss.method_73189().method_1019(dashDir), 1.5);
            tell(level, "boss.remains.grukk.dazed");
            return;
        }
        if (dash == 0) {
            // Keeps a fifth of the horizontal speed, so the boss slides to a stop.
            boss.method_18799(boss.method_18798().method_18805(0.2, 1, 0.2));
            boss.setBossPose(Move.Pose.NONE, 0);
        }
    }

    /** Carries the boss along the leap's arc, then lands the blow. */
    private void leapTick(class_3218 level) {
        leap--;
        // In a 14-tick leap the first tick gives t = 1/14; at leap 7, t = 0.5, where the sine arch
        // adds its full 4.5; at leap 0, t = 1, exactly on leapTo.
        float t = 1 - (float) leap / leapLength;
        double y = class_3532.method_16436(t, leapFrom.field_1351, leapTo.field_1351) + Math.sin(t * Math.PI) * 4.5;
        class_243 at = new class_243(class_3532.method_16436(t, leapFrom.field_1352, leapTo.field_1352), y, class_3532.method_16436(t, leapFrom.field_1350, leapTo.field_1350));
        boss.method_18799(class_243.field_1353);
        // Position is set directly and velocity zeroed, so terrain does not bend the arc.
        boss.method_5808(at.field_1352, at.field_1351, at.field_1350, aimYaw, 0);
        if (leap > 0) return;

        // A fresh 3.5 circle at the landing stands in if the areas were cleared mid-leap.
        Area a = areas.isEmpty() ? Area.circle(leapTo, 3.5f) : areas.get(0);
        hit(level, a, 11, 1.2f);
        crack(level, leapTo, 3.5);
        Area.shake(level, leapTo, 0.7f, 16, 12);
        level.method_8396(null, class_2338.method_49638(leapTo), class_3417.field_15152.comp_349(), class_3419.field_15251, 1.6f, 0.7f);
        boss.setBossPose(Move.Pose.NONE, 0);
    }

    private boolean foe(class_1309 e) {
        // Never the boss itself, dead entities, or those the third check excludes.
        if (e == boss || !e.method_5805() || boss.method_5722(e)) return false;
        // Players count unless dropped by either flag check.
        if (e instanceof class_1657 p) return !p.method_68878() && !p.method_7325();
        // Others count only as enemies of the boss, its target, or the entity whose id matches
        // hiredBy.
        return boss.isEnemy(e) || e == boss.method_5968() || e.method_5667().equals(boss.hiredBy());
    }

    /** Everything hostile near the boss, counting the one it is aiming at. */
    private List<class_1309> foes(class_3218 level, double r) {
        List<class_1309> out = level.method_8390(class_1309.class, boss.method_5829().method_1014(r), this::foe);
        // The aim goes first even when out of range or not a foe, so per-foe moves always mark it.
        if (aim != null && !out.contains(aim)) out.add(0, aim);
        return out;
    }

    private List<class_1309> in(class_3218 level, Area a) {
        // A broad box first, sized from the larger of a and b plus 1.5 and spanning 3 down to 4
        // up, then the exact shape test.
        double r = Math.max(a.a(), a.b()) + 1.5;
        class_238 box = new class_238(a.at().field_1352 - r, a.at().field_1351 - 3, a.at().field_1350 - r, a.at().field_1352 + r, a.at().field_1351 + 4, a.at().field_1350 + r);
        List<class_1309> out = new ArrayList<>();
        for (class_1309 e : level.method_8390(class_1309.class, box, this::foe))
            if (a.contains(e)) out.add(e);
        return out;
    }

    private void hit(class_3218 level, Area a, float damage, float knock) {
        for (class_1309 e : in(level, a)) {
            if (!e.method_64420(boss.method_48923().method_48812(boss), damage)) continue;
            // Knock comes from the area's centre for shape codes 0 and 1, from the boss for the
            // rest.
            class_243 from = (a.shape() == 0 || a.shape() == 1) ? a.at() : boss.method_73189();
            class_243 push = e.method_73189().method_1020(from).method_18805(1, 0, 1);
            // A target standing on the push origin is knocked along the boss's facing.
            if (push.method_1027() < 0.01) push = class_243.method_1030(0, aimYaw);
            push = push.method_1029().method_1021(knock);
            // The upward part grows with knock: 0.8 gives 0.41, 1.5 gives 0.55.
            e.method_5762(push.field_1352, 0.25 + knock * 0.2, push.field_1350);
            e.field_6037 = true;
        }
    }

    private void shoot(class_3218 level, float yaw, float speed, float damage, @Nullable class_6880<class_1842> potion) {
        // A plain arrow item, or a tipped one carrying the potion.
        class_1799 st = potion == null ? new class_1799(class_1802.field_8107) : class_1844.method_57400(class_1802.field_8087, potion);
        class_1667 a = new class_1667(level, boss, st, null);

        // Pitch -2 along the yaw; the arrow starts 0.6 ahead and 0.3 below eye level.
        class_243 dir = class_243.method_1030(-2, yaw);
        a.method_5814(boss.method_23317() + dir.field_1352 * 0.6, boss.method_23320() - 0.3, boss.method_23321() + dir.field_1350 * 0.6);
        a.method_7485(dir.field_1352, dir.field_1351, dir.field_1350, speed, 1.5f);
        // Base damage is divided by speed because the arrow's hit grows with its speed: 6 damage
        // at speed 2 sets 3.
        a.method_7438(damage / speed);
        a.field_7572 = class_1665.class_1666.field_7592;
        level.method_8649(a);
    }

    /** One arrow falling at a point from overhead, slanted along the boss's facing. */
    private void rainArrow(class_3218 level, class_243 at) {
        // Spawned 22 above the point and 6 behind along the facing, aimed along (-back/22, -1): 6
        // across per 22 down, so apart from gravity and drag it comes down on the point.
        class_243 back = class_243.method_1030(0, aimYaw).method_18805(1, 0, 1).method_1029().method_1021(-6);
        class_1667 a = new class_1667(level,
            at.field_1352 + back.field_1352 + rnd(0.5), at.field_1351 + 22, at.field_1350 + back.field_1350 + rnd(0.5), new class_1799(class_1802.field_8107), null);
        // Owner is the boss, so hits are credited to it.
        a.method_7432(boss);
        a.method_7485(-back.field_1352 / 22, -1, -back.field_1350 / 22, 1.5f, 2);
        a.method_7438(3);
        a.field_7572 = class_1665.class_1666.field_7592;
        level.method_8649(a);
    }

    private void beam(class_3218 level, class_243 at, float r) {
        // Twelve puffs 0.7 apart make a column about 7.7 tall, spread in proportion to r.
        for (int h = 0; h < 12; h++) level.method_65096(class_2398.field_11207, at.field_1352, at.field_1351 + h * 0.7, at.field_1350, 3, r * 0.25, 0.2, r * 0.25, 0.01);
        // Sixteen points at 22.5° steps on a circle 0.4 outside the radius.
        for (int k = 0; k < 16; k++) { double a = k * Math.PI / 8;
            level.method_65096(class_2398.field_11207, at.field_1352 + Math.cos(a) * (r + 0.4), at.field_1351 + 0.1, at.field_1350 + Math.sin(a) * (r + 0.4), 1, 0, 0.02, 0, 0.01); }
    }

    private void flames(class_3218 level, Area a, int n) {
        // Samples the square around the centre; points outside the shape are dropped, so fewer
        // than n puffs appear.
        double r = Math.max(a.a(), a.b());
        for (int i = 0; i < n; i++) {
            class_243 p = a.at().method_1031(rnd(r), 0, rnd(r));
            if (!a.contains(p)) continue;
            level.method_65096(class_2398.field_11240, p.field_1352, p.field_1351 + 0.2, p.field_1350, 2, 0.1, 0.3, 0.1, 0.03);
        }
    }

    /** Block dust thrown up from the floor around a heavy blow. */
    private void crack(class_3218 level, class_243 at, double r) {
        // Fourteen directions at π/7 steps, each 0.5 to 0.5 + r out; 0.5 below the point reads the
        // floor block, and air is skipped.
        for (int k = 0; k < 14; k++) {
            double a = k * Math.PI / 7;
            double d = 0.5 + boss.method_59922().method_43058() * r;
            class_2338 under = class_2338.method_49637(at.field_1352 + Math.cos(a) * d, at.field_1351 - 0.5, at.field_1350 + Math.sin(a) * d);
            class_2680 s = level.method_8320(under);
            if (s.method_26215()) continue;
            level.method_65096(new class_2388(class_2398.field_11217, s), under.method_10263() + .5, under.method_10264() + 1.1, under.method_10260() + .5, 5, 0.3, 0.1, 0.3, 0.15);
        }
    }

    /** One windup sound per kind of pose. */
    private void windUpSound(class_3218 level, Move m) {
        // Poses not listed fall to the default sound.
        class_3414 sound = switch (m.pose) {
            case OVERHEAD, THRUST, COMBO, BASH, SIGNAL -> class_3417.field_14862.comp_349();
            case SLAM, LEAP, CHARGE, HEAVE, POUND -> class_3417.field_14822;
            case WHIRL -> class_3417.field_14733;
            case CAST, SKYCALL, ASCEND, KNEEL, SUMMON, OFFER, CALL_DOWN, CRUCIFORM, CURL, CLENCH, HOLD, POINT -> class_3417.field_14908;
            case THROW, FAN, FLICK, FLURRY, CROUCH -> class_3417.field_14860.comp_349();
            case LASH -> class_3417.field_15013;
            case BREATH -> class_3417.field_14991;
            case CLOAK -> class_3417.field_14581.comp_349();
            default -> class_3417.field_14883.comp_349();
        };
        // Pitch varies from 0.8 to 1.0.
        level.method_8396(null, boss.method_24515(), sound, class_3419.field_15251, 1.2f, 0.8f + boss.method_59922().method_43057() * 0.2f);
    }

    /**
     * Uniform in [-r, r).
     */
    private double rnd(double r) { return (boss.method_59922().method_43058() * 2 - 1) * r; }

    private static float yawTo(class_243 from, class_243 to) {
        // atan2(dz, dx) in degrees minus 90, since yaw 0 faces +z: a target due +x gives 0 - 90 =
        // -90.
        return (float)(class_3532.method_15349(to.field_1350 - from.field_1350, to.field_1352 - from.field_1352) * 57.29577951308232) - 90;
    }

    /** The ground at or just below a point, so strikes land where the feet meet the floor. */
    private static class_243 ground(class_3218 level, class_243 p) {
        // Starts one block above p and steps down at most eight times, returning the first Y whose
        // block below has a collision shape and whose own block has none: feet at 64.3 over a
        // floor block at 63 start at 65, fail, and return 64.
        class_2338.class_2339 m = class_2338.method_49637(p.field_1352, p.field_1351 + 1, p.field_1350).method_25503();
        for (int i = 0; i < 8; i++) {
            class_2680 s = level.method_8320(m.method_10074());
            if (!s.method_26220(level, m.method_10074()).method_1110() && level.method_8320(m).method_26220(level, m).method_1110())
                return new class_243(p.field_1352, m.method_10264(), p.field_1350);
            m.method_10100(0, -1, 0);
        }
        // After eight misses, the column's height-map top is used when within 8 blocks of p, else
        // p's own Y.
        int y = level.method_8624(class_2902.class_2903.field_13203,
            class_3532.method_15357(p.field_1352), class_3532.method_15357(p.field_1350));
        return new class_243(p.field_1352, Math.abs(y - p.field_1351) < 8 ? y : p.field_1351, p.field_1350);
    }

    private void change(class_3218 level, class_2338 p, class_2680 to) {
        // Logs a copy of the position with its prior state before setting the new one, so reset
        // can restore it.
        changed.add(new Placed(p.method_10062(), level.method_8320(p)));
        level.method_8652(p, to, 3);
    }

    /** Sends a line to the players near the fight. */
    private void tell(class_3218 level, String key) {
        if (kind == Boss.AELWEN || kind == Boss.EMBER_KING || kind == Boss.HIGH_SEER) {
            // These bosses speak their lines themselves, in chat under their own name.
            String me = "boss.remains." + kind.key() + ".";
            // With key "aelwen", "boss.remains.shield_down" becomes
            // "boss.remains.aelwen.say.shield_down" and "boss.remains.aelwen.wards" becomes
            // "boss.remains.aelwen.say.wards"; other keys pass unchanged.
            String own = key.equals("boss.remains.shield_down") ? me + "say.shield_down"
                : key.startsWith(me) ? key.replace(me, me + "say.") : key;
            class_2561 line = class_2561.method_43473()
                .method_10852(boss.method_5476().method_27661().method_27692(class_124.field_1065)).method_27693(": ")
                .method_10852(class_2561.method_43469(own, boss.method_5476()).method_27692(class_124.field_1056));
            class_243 seat = seat();
            for (class_3222 p : level.method_18456()) {
                // Heard within 48 blocks of the seat or 40 of the boss.
                if (p.method_73189().method_1025(seat) < 48 * 48 || p.method_5858(boss) < 40 * 40)
                    V11.tell(p, line);
            }
            return;
        }
        // Every other boss sends a line in its colour, with the second argument true, to players
        // in the same range.
        class_2561 msg = class_2561.method_43469(key, boss.method_5476()).method_54663(kind.colour);
        class_243 seat = seat();
        for (class_3222 p : level.method_18456()) {
            if (p.method_73189().method_1025(seat) < 48 * 48 || p.method_5858(boss) < 40 * 40) p.method_7353(msg, true);
        }
    }

    /** Out of combat: end the fight, dismiss the adds and restore the changed blocks. */
    public void reset(class_3218 level) {
        // Clears every timer and the boulder first, so nothing mid-move survives the reset.
        engaged = false; idle = 0; phase = 1; whirl = 0; recover = 0; leap = 0; dash = 0; stunned = 0; stagger = 0;  hover = null; boss.method_5875(false); dropRock(); current = null;
        areas.clear();
        pending.clear();
        clearWards(level); anchors.clear(); ready.clear();
        twins = false; lastStand = false;
        if (king != null) king.reset(level);
        if (kind == Boss.AELWEN) Grove.clear();
        if (ember != null) ember.clear();
        if (seer != null) seer.clear();
        boss.setFightPhase(0);
        Area.clear(level, seat(), 40);
        boss.method_6012();
        boss.setBossPose(Move.Pose.NONE, 0);
        dismiss(level);
        // Reverse order: a block changed twice is set back to the state it had before its first
        // change.
        for (int i = changed.size() - 1; i >= 0; i--) level.method_8652(changed.get(i).pos, changed.get(i).was, 3);
        changed.clear();
        class_3213 bar = boss.bossBar();
        // Bar colour returns to phase 1's.
        if (bar != null) bar.method_5416(class_1259.class_1260.field_5782);
    }

    /** On death: illusions and ghosts vanish with the boss, and the arena is cleared. */
    public void died(class_3218 level) {
        // Only adds that are illusions or ghosts dissolve; other adds stay in the world, and
        // changed blocks are not restored here.
        for (UUID id : adds) if (level.method_66347(id) instanceof Folk f && (f.illusion() || f.ghost()))
            f.dissolve();
        if (king != null) king.clear(level);
        if (ember != null) ember.clear();
        if (seer != null) seer.clear();
        boss.setFightPhase(0);
        clearWards(level);
        Area.clear(level, seat(), 40);
        boss.method_5875(false); dropRock();
        wards.clear(); anchors.clear();
        pending.clear();
        tell(level, "boss.remains." + kind.key() + ".fallen");
    }

    /**
     * Removes each live add with a puff; dead or unloaded ids are simply dropped when the list is
     * cleared.
     */
    private void dismiss(class_3218 level) {
        for (UUID id : adds) {
            class_1297 e = level.method_66347(id);
            if (e != null && e.method_5805()) {
                level.method_65096(class_2398.field_11203, e.method_23317(), e.method_23318() + 1, e.method_23321(), 8, 0.3, 0.5, 0.3, 0.02);
                e.method_31472();
            }
        }
        adds.clear();
    }

    /** The goal: while the fight is busy, it owns movement, jumping and looking. */
    public class_1352 goal() {
        return new class_1352() {
            { method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18407)); }
            @Override public boolean method_6264() { return busy(); }
            @Override public boolean method_6266() { return busy(); }
            // Asks to be ticked every game tick.
            @Override public boolean method_38846() { return true; }
            // Navigation is halted each tick except while a dash or leap moves the boss.
            @Override public void method_6268() { if (dash == 0 && leap == 0) boss.method_5942().method_6340(); }
        };
    }
}

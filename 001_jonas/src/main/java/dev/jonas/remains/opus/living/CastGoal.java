/*
 * Runs a spellcaster's fight one tick at a time. Each tick either carries on a windup already
 * begun or, when idle, places the caster against its target and looks for the next spell. When
 * idle it tries, in order, an aid spell someone needs, then the nova when crowded, then a weighted
 * random pick among attack spells that are in reach and off cooldown. begin stores the spell, its
 * target, its mark and the caster's current health. The windup branch uses those until the count
 * runs out, then casts and records the cooldown in ready.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.boss.Area;
import dev.jonas.remains.opus.vfx.Roots;
import dev.jonas.remains.opus.vfx.Vfx;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5532;

/**
 * Picks a spell by range, line-of-sight and readiness, has the caster stand and
 * work through its windup, and hands off to it. Telegraphs are drawn while the
 * windup runs; the interrupt rule (taking hits cancels anything but the nova) is here.
 */
public class CastGoal extends class_1352 {
    /**
     * Both are compared against squared distance, e.g. FAR becomes 196.
     */
    private static final double FAR = 14.0, NEAR = 5.0;

    private final Folk folk;
    /**
     * Tick at which each spell is next usable; a missing entry reads as 0, so a spell never cast
     * is ready at once.
     */
    private final Map<Spell, Integer> ready = new EnumMap<>(Spell.class);
    private Spell casting;
    /**
     * May be the caster itself for aid spells, in which case the caster looks at its target
     * instead.
     */
    private class_1309 at;
    /**
     * Whatever prepare returned for the current spell, handed back to cast or fizzle.
     */
    private Area mark;
    private int windup;
    private float healthAtStart;
    /**
     * Last attack spell begun, weighted down in choose; aid spells never set it.
     */
    private Spell last;

    public CastGoal(Folk folk) {
        this.folk = folk;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override public boolean method_6264() {
        class_1309 t = folk.method_5968();
        // Reports true only with a living target and at least one known spell.
        return t != null && t.method_5805() && !folk.spells().isEmpty();
    }

    @Override public void method_6270() {
        // Drops any windup without casting or fizzling it, and undoes the flag method_6269 raises.
        casting = null;
        folk.setCasting(null);
        folk.method_19540(false);
    }

    @Override public void method_6269() { folk.method_19540(true); }

    @Override public boolean method_38846() { return true; }

    @Override public void method_6268() {
        class_1309 t = folk.method_5968();
        if (t == null) return;
        int now = folk.field_6012;

        // While winding up the caster halts and keeps facing, and the branch returns early so
        // nothing new starts.
        if (casting != null) {
            folk.method_5942().method_6340();
            folk.method_5988().method_6226(at == folk ? t : at, 30.0f, 30.0f);
            // Starting at 20 health, falling below 16 fizzles the spell; the nova ignores damage.
            if (casting != Spell.NOVA && folk.method_6032() < healthAtStart - 4.0f) {
                casting.fizzle(folk, mark);
                casting = null;
                folk.setCasting(null);
                return;
            }
            // The test uses the remaining count before it drops, so a 20-tick windup rings at 16
            // and 8.
            if (folk.method_73183() instanceof class_3218 sl && windup % 8 == 0) {
                Vfx.ring(sl, OpusParticles.RING.get().of(casting.colour, 0.3f, 1.4f, 10.0f),
                        folk.method_23317(), folk.method_23318() + 0.06, folk.method_23321());
            }
            // Fires on the tick with six left, five ticks before release; spells with a windup
            // under six never flash.
            if (windup == 6 && !casting.aid && folk.method_73183() instanceof class_3218 sl) {
                class_243 hands = folk.method_73189().method_1031(0.0, folk.method_17682() + 0.2, 0.0);
                sl.method_65096(OpusParticles.FLASH.get().of(casting.colour, 0.7f, 2.2f, 5.0f),
                        hands.field_1352, hands.field_1351, hands.field_1350, 1, 0.0, 0.0, 0.0, 0.0);
                sl.method_8396(null, folk.method_24515(), class_3417.field_23116, class_3419.field_15251, 0.55f, 1.7f);
            }
            if (--windup <= 0) {
                // A dead target wastes the spell, but the cooldown is charged either way: now plus
                // cooldown plus a random extra under 20.
                if (at.method_5805()) casting.cast(folk, at, mark);
                ready.put(casting, now + casting.cooldown + folk.method_59922().method_43048(20));
                casting = null;
                folk.setCasting(null);
            }
            return;
        }

        // Squared distance; every range test below uses squared bounds.
        double d = folk.method_5858(t);
        // sample distance every sixteen ticks for closing detection
        if ((now & 15) == 0) { prevDist = curDist; curDist = Math.sqrt(d); }
        boolean see = folk.method_5985().method_6369(t);
        if (d > FAR * FAR || !see) {
            folk.walkTo(t, 1.0);
        } else if (d < NEAR * NEAR) {
            // Retreats only when method_6357 allows it, toward a point chosen away from the
            // target; no point found means standing still.
            if (folk.method_5942().method_6357()) {
                class_243 away = class_5532.method_31511(folk, 8, 4, t.method_73189());
                if (away != null) folk.walkTo(away.field_1352, away.field_1351, away.field_1350, 1.2);
            }
        } else {
            folk.method_5942().method_6340();
        }
        folk.method_5988().method_6226(t, 30.0f, 30.0f);

        List<Spell> spells = folk.spells();
        // answering a cry for help
        for (Spell s : spells) if (s.aid && ready.getOrDefault(s, 0) <= now
                && (now + folk.method_5628()) % 10 == 0) {
            class_1309 who = s.aidFor(folk);
            if (who != null) { begin(s, who); return; }
        }
        // a press of bodies gets the circle, whatever the range
        if (ready.getOrDefault(Spell.NOVA, 0) <= now && crowded()) {
            begin(Spell.NOVA, t);
            return;
        }
        // Aid spells and the nova need neither sight nor range; the attack pick below needs both.
        if (!see || d > FAR * FAR) return;
        // gather everything that could be cast right now and weight it to the moment
        List<Spell> can = new ArrayList<>();
        for (Spell s : spells) {
            // Drops aid spells, those on cooldown, and those whose reach is shorter than the
            // distance.
            if (s.aid || ready.getOrDefault(s, 0) > now || d > s.reach * s.reach) continue;
            can.add(s);
        }
        if (can.isEmpty()) return;
        Spell pick = choose(can, t, d);
        if (pick != null) begin(pick, t);
    }

    /** True when enough hostile living things press around the caster. */
    private boolean crowded() {
        // Counts living things in a box grown 4.5 sideways and 2 up and down that are foes, the
        // current target, or mobs targeting the caster.
        int n = folk.method_73183().method_8390(class_1309.class,
                        folk.method_5829().method_1009(4.5, 2.0, 4.5),
                        e -> e.method_5805() && e != folk && !folk.method_5722(e)
                                && (folk.isEnemy(e) || e == folk.method_5968()
                                || (e instanceof class_1308 m
                                && m.method_5968() == folk)))
                .size();
        // two foes close by, or one while below half health
        return n >= 2
                || (n >= 1 && folk.method_6032() < folk.method_6063() * 0.5f);
    }

    /**
     * Sixteen ticks apart; prevDist stays -1 until the second sample, which keeps rushing false
     * until then.
     */
    private double prevDist = -1, curDist = -1;

    /** Weight the castable moves against the fight as it is, not as it sits. */
    private Spell choose(List<Spell> can, class_1309 t, double distSqr) {
        double dist = Math.sqrt(distSqr);
        // True when the target closed more than 1.5 blocks between the last two samples.
        boolean rushing = prevDist > 0 && (prevDist - curDist) > 1.5;
        boolean darting = t.method_18798().method_37268() > 0.04;
        double[] w = new double[can.size()];
        double total = 0;
        for (int i = 0; i < can.size(); i++) {
            Spell s = can.get(i);
            double k = 1.0;
            // Short-reach spells replace the base weight: 6 under four blocks, else 0.5.
            if (s.reach < 6.0) k = dist < 4.0 ? 6.0 : 0.5;          // point blank or pointless
            if (rushing && (s == Spell.ROOTS || s == Spell.GUST || s == Spell.SLAM || s == Spell.SMOKE)) k *= 3.0;
            if (dist > 9.0 && s.pose() == Spell.Pose.BOLT) k *= 2.0;
            if (darting && (s == Spell.EMBER_STORM || s == Spell.STARFALL || s == Spell.ROOTS || s == Spell.BONE_SPIKES)) k *= 0.5;
            if (s == last) k *= 0.25;                                 // not the same sentence twice
            // A target already held by roots gives roots no weight at all.
            if (s == Spell.ROOTS && Roots.holding(t)) k = 0;
            w[i] = k; total += k;
        }
        if (total <= 0) return null;
        // Roulette pick: with weights 6, 1 and 0.25 the total is 7.25; a roll of 3.625 minus 6
        // drops to zero or below, so the first spell wins.
        double r = folk.method_59922().method_43058() * total;
        for (int i = 0; i < can.size(); i++) { r -= w[i]; if (r <= 0) return can.get(i); }
        // Reached only if rounding leaves r just above zero.
        return can.get(can.size() - 1);
    }

    /** Starts a given spell on an entity, for callers outside the goal. */
    public void force(Spell s, class_1309 who) { begin(s, who); }

    /**
     * Replaces any spell still winding up without fizzling it.
     */
    private void begin(Spell s, class_1309 who) {
        if (!s.aid) last = s;
        casting = s; at = who;
        windup = s.windup;
        healthAtStart = folk.method_6032();
        folk.setCasting(s);
        // Runs after windup is set so prepare sees the full count.
        mark = s.prepare(folk, who, windup);
        // wanderers announce their casts aloud
        if (Wanderer.is(folk)) {
            folk.method_5783(OpusSounds.WIZARD_CAST.get(), 1.0f,
                    0.9f + folk.method_59922().method_43057() * 0.2f);
            Wanderer.quip(folk, s);
        }
    }
}

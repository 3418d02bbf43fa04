/*
 * Drives the boss's moves in two steps: windup takes a Move with ticks left and the total and
 * draws its tell, then strike performs VOID_VOLLEY, SHARD_NOVA or MIRROR. Later steps are queued
 * with f.schedule tick delays, so volleys, second rings, afterimage bursts and lifts play out
 * after the call returns. Two pieces of state last across calls. The singularity shape is spawned
 * during its windup, swelled by singularityHold and popped by singularityBurst. The pylon list is
 * filled by raise, pruned by warded and the pylons' own callbacks, and drawn by pylonTick; clear
 * removes both.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.ability.PowerShape;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.Routine;
import dev.jonas.remains.opus.vfx.Vfx;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The brains. Owns the anchors, the singularity and the moves'
 * tells.
 */
final class Seer {
    /**
     * Shared value passed to PowerShape.spawn, Vfx.fly and the SHARD particle's of(), so every
     * effect here uses the same one.
     */
    static final int VOID = 0xC070FF;

    private final BossFight f;
    /**
     * Null until a SINGULARITY windup spawns one; singularityBurst hands it off and nulls this, so
     * the next windup spawns a fresh shape.
     */
    private @Nullable PowerShape singularity;
    /**
     * Walls from raise; an entry leaves through its own death callback, through warded's prune, or
     * through clearPylons.
     */
    private final List<KingWall> pylons = new ArrayList<>();

    Seer(BossFight f) {
        this.f = f;
    }

    private Folk seer() {
        return f.boss();
    }

    /**
     * Runs once per windup tick; left counts down toward zero, so p rises from 0 to 1, e.g. total
     * 40 and left 10 give p = 0.75. Math.max keeps a zero total from dividing by zero.
     */
    void windup(class_3218 level, Move m, int left, int total) {
        Folk s = seer();
        float p = 1f - (float) left / Math.max(1, total);
        // Point 0.6 of s.method_17682() above the seer's position, used as the source for the
        // SHARD_NOVA ring and the MIRROR tell.
        class_243 chest = s.method_73189().method_1031(0, s.method_17682() * 0.6, 0);
        switch (m) {
            case VOID_VOLLEY -> level.method_65096(
                    class_2398.field_23190,
                    King.hand(s).field_1352, King.hand(s).field_1351, King.hand(s).field_1350,
                    4, 0.15, 0.15, 0.15, 0.02);
            case SHARD_NOVA -> {
                // The ring tightens as p fills, from radius 2.4 at p = 0 to 0.8 at p = 1; its
                // eight points sit 45 degrees apart and turn 0.25 radian per tick of s.field_6012.
                double r = 2.4 - 1.6 * p;
                for (int i = 0; i < 8; i++) {
                    double a = i * Math.PI / 4 + s.field_6012 * 0.25;
                    level.method_65096(
                            class_2398.field_11207,
                            chest.field_1352 + Math.cos(a) * r, chest.field_1351, chest.field_1350 + Math.sin(a) * r,
                            1, 0, 0, 0, 0);
                }
            }
            case GRAVITY -> {
                // Draws only on even values of left, halving the particle count; return just
                // leaves windup.
                if (left % 2 != 0) return;
                for (int i = 0; i < 6; i++) {
                    // Random angle and a distance of 3 to 10 from the seer; both particles get a
                    // velocity of minus cos and minus sin, which points back toward the seer.
                    double a = level.field_9229.method_43058() * Math.PI * 2;
                    double d = 3 + level.field_9229.method_43058() * 7;
                    class_243 from = BossFight.groundAt(level,
                            s.method_73189().method_1031(Math.cos(a) * d, 0, Math.sin(a) * d));
                    class_2680 under = level.method_8320(class_2338.method_49637(from.field_1352, from.field_1351 - 0.5, from.field_1350));
                    if (!under.method_26215())
                        level.method_65096(new class_2388(class_2398.field_11217, under),
                                from.field_1352, from.field_1351 + 0.1, from.field_1350, 0, -Math.cos(a) * 0.6, 0.1, -Math.sin(a) * 0.6, 1);
                    level.method_65096(class_2398.field_23190,
                            from.field_1352, from.field_1351 + 0.5, from.field_1350, 0, -Math.cos(a), 0.05, -Math.sin(a), 0.4);
                }
            }
            case RIFT_CROSS -> curtains(level, f.areas(), p);
            case SINGULARITY -> {
                // With no areas there is nowhere to place the singularity, so the tell is skipped;
                // otherwise the first area plus 1 on the second axis is used.
                if (f.areas().isEmpty()) return;
                class_243 c = f.areas().get(0).at().method_1031(0, 1, 0);
                // Respawned if missing or no longer alive; its lifetime of total + 60 outlasts the
                // windup so the hold and burst can still reach it.
                if (singularity == null || !singularity.method_5805())
                    singularity = PowerShape.spawn(level, PowerShape.Kind.BLOB, c, VOID, total + 60);
                // PowerShape.spawn may return null, in which case this tick draws nothing.
                if (singularity != null) {
                    // Scale grows from 0.3 to 1.1 at p = 1, the same 1.1 that singularityHold
                    // starts from.
                    float sc = 0.3f + 0.8f * p;
                    singularity.to(c).pose(new Quaternionf().rotateY(s.field_6012 * 0.1f),
                            new Vector3f(sc, sc, sc));
                }
            }
            case MIRROR -> {
                level.method_65096(class_2398.field_23190, chest.field_1352, chest.field_1351, chest.field_1350,
                        6, 0.4, 0.6, 0.4, 0.05);
            }
            default -> {}
        }
    }

    /** Particle curtains along each line, thickening as the windup fills. */
    static void curtains(class_3218 level, List<Area> lines, float p) {
        // For each area, the direction from its yaw has its second component zeroed and is
        // normalised, then points are placed every 1.2 from 1 up to a.a(); a.a() of 5 gives k = 1,
        // 2.2, 3.4 and 4.6.
        for (Area a : lines) {
            class_243 dir = class_243.method_1030(0, a.yaw()).method_18805(1, 0, 1).method_1029();
            for (double k = 1; k <= a.a(); k += 1.2) {
                class_243 at = a.at().method_1019(dir.method_1021(k));
                level.method_65096(class_2398.field_11214, at.field_1352, at.field_1351 + 1.2, at.field_1350,
                        1, 0.02 + 0.05 * p, 0.6 + 0.4 * p, 0.02 + 0.05 * p, 0.1);
                // Chance of the extra particle is p * 0.5, so it reaches 50% only at a full
                // windup.
                if (level.field_9229.method_43057() < p * 0.5)
                    level.method_65096(class_2398.field_11207,
                            at.field_1352, at.field_1351 + 0.2 + level.field_9229.method_43058() * 2, at.field_1350,
                            1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Returns true when this class handled the move, including a VOID_VOLLEY with no target, and
     * false for any other move so the caller deals with it.
     */
    boolean strike(class_3218 level, Move m) {
        Folk s = seer();
        switch (m) {
            case VOID_VOLLEY -> {
                class_1309 t = f.aim();
                if (t == null) return true;
                // Three shots at 0, 4 and 8 ticks; each lambda runs later, so it checks again that
                // both seer and target are alive.
                for (int i = 0; i < 3; i++) f.schedule(i * 4, () -> {
                    if (!s.method_5805() || !t.method_5805()) return;
                    class_243 from = King.hand(s).method_1031(0, 0.3, 0);
                    // Leads the target: d is the square root of t.method_5707(from), and d / 1.6
                    // scales the target's flattened velocity, matching the launch speed of 1.6; at
                    // d = 16 the aim point moves ahead by ten times that velocity.
                    double d = Math.sqrt(t.method_5707(from));
                    class_243 to = t.method_73189().method_1031(0, t.method_17682() * 0.55, 0)
                            .method_1019(t.method_18798().method_18805(1, 0, 1).method_1021(d / 1.6));
                    KingThrown.launch(level, s, 6, new class_1799(class_1802.field_27063), from,
                            to.method_1020(from).method_1029().method_1021(1.6), 6f);
                    level.method_8396(null, s.method_24515(), class_3417.field_26980,
                            class_3419.field_15251, 1.5f, 0.6f);
                });
            }
            case SHARD_NOVA -> {
                nova(level, 1.1, 0);
                // From phase 2 a second, low ring follows 10 ticks later, turned by pi/16, half
                // the pi/8 spacing, so its shards fall between those of the first.
                if (f.phaseNow() >= 2)
                    f.schedule(10, () -> nova(level, 0.35, Math.PI / 16)); // staggered
                level.method_8396(null, s.method_24515(), class_3417.field_26942,
                        class_3419.field_15251, 2, 0.6f);
            }
            case MIRROR -> mirror(level);
            default -> { return false; }
        }
        return true;
    }

    /** Sixteen shards out in a ring at height — a low height turns it into a sweep you jump. */
    private void nova(class_3218 level, double height, double turn) {
        // Also runs from a schedule, so a seer that died in the meantime fires nothing.
        Folk s = seer();
        if (!s.method_5805()) return;
        for (int i = 0; i < 16; i++) {
            // Sixteen directions pi/8 apart, each shard starting 0.8 out from the seer at the
            // given height and moving at 0.85.
            double a = turn + i * Math.PI / 8;
            class_243 dir = new class_243(Math.cos(a), 0, Math.sin(a));
            KingThrown.launch(level, s, 6, new class_1799(class_1802.field_27063),
                    s.method_73189().method_1031(0, height, 0).method_1019(dir.method_1021(0.8)), dir.method_1021(0.85), 7f);
        }
    }

    /** A leftover of the seer at {@code at}; bursts after a beat. */
    void afterimage(class_3218 level, class_243 at) {
        // The twin lingers.
        for (int t = 0; t < 20; t += 2) f.schedule(t, () -> {
            // Runs on ticks 0, 2 through 18, drawing a column of particles from 0.2 up to just
            // under 2 above the spot.
            for (double y = 0.2; y < 2; y += 0.3)
                level.method_65096(class_2398.field_23190, at.field_1352, at.field_1351 + y, at.field_1350,
                        2, 0.15, 0.05, 0.15, 0.01);
            level.method_65096(class_2398.field_11207, at.field_1352, at.field_1351 + 1, at.field_1350, 1, 0.2, 0.5, 0.2, 0);
        });
        // Fires at tick 20, after the last linger tick at 18, hitting a circle of radius 2.6 with
        // 8f and 0.8f.
        f.schedule(20, () -> {
            Area a = Area.circle(at, 2.6f);
            f.hitArea(level, a, 8f, 0.8f);
            Vfx.burst(level, OpusParticles.SHARD.get().of(VOID, 0.1f), at.method_1031(0, 1, 0), 30, 0.3, 0.4);
            level.method_8396(null, class_2338.method_49638(at), OpusSounds.VOID_BURST.get(),
                    class_3419.field_15251, 1.8f, 1.2f);
        });
    }

    void singularityBurst() {
        if (singularity == null) return;
        // Three growing pulses, then it's gone.
        PowerShape sh = singularity;
        // The field is nulled before the pulses are queued, so hold and windup no longer touch
        // this shape; the local sh keeps it for the lambdas.
        singularity = null;
        // Pulses at ticks 1, 2 and 3 scale to 1.1 times 1.5, 2 and 2.5, so 1.65, 2.2 and 2.75;
        // tick 4 calls method_31472 on the shape.
        float[] sc = {1.1f};
        for (int i = 1; i <= 3; i++) {
            int n = i;
            f.schedule(i, () -> sh.pose(new Quaternionf(), new Vector3f(
                    sc[0] * (1 + n * 0.5f), sc[0] * (1 + n * 0.5f), sc[0] * (1 + n * 0.5f))));
        }
        f.schedule(4, sh::method_31472);
    }

    /** Swells the singularity while it's held. */
    void singularityHold(int k, int hold) {
        if (singularity == null || !singularity.method_5805()) {
            return;
        }
        // 0.4f * k is a float before dividing, so the ratio keeps its fraction: k = 10 of hold =
        // 20 gives 1.3, and k = hold gives 1.5.
        float sc = 1.1f + 0.4f * k / hold;
        singularity.pose(new Quaternionf().rotateY(seer().field_6012 * 0.1f), new Vector3f(sc, sc, sc));
    }

    // === Mirror: two wrong folk ============================================

    private void mirror(class_3218 level) {
        Folk s = seer();
        // Two doubles, each at a random angle 4 out from the seer; Routine.lieDown is given 3 for
        // the search, and a null result falls back to the seer's own block.
        for (int i = 0; i < 2; i++) {
            double a = level.field_9229.method_43058() * Math.PI * 2;
            class_2338 want = class_2338.method_49638(s.method_73189().method_1031(Math.cos(a) * 4, 0, Math.sin(a) * 4));
            class_2338 ground = Routine.lieDown(s, want, 3);
            Folk g = FolkEggItem.spawn(level, ground != null ? ground : s.method_24515(),
                    class_2960.method_60655("remains", "seer_double"));
            // A failed spawn skips only that double.
            if (g == null) continue;
            // Each double takes the seer's name, home with range 16 if it has one, and its current
            // target; f.called registers it with the fight.
            g.method_5665(s.method_5476().method_27661());
            if (s.home() != null) g.setHome(s.home(), 16);
            g.method_5980(s.method_5968()); // they already hate you
            f.called(g);
            level.method_65096(class_2398.field_23190, g.method_23317(), g.method_23318() + 1, g.method_23321(),
                    30, 0.3, 0.7, 0.3, 0.05);
        }
        level.method_8396(null, s.method_24515(), class_3417.field_14941,
                class_3419.field_15251, 2, 0.7f);
        f.say(level, "boss.remains.high_seer.mirror");
    }

    // === Phase change: raise the anchors =====================================

    void raise(class_3218 level) {
        // Clears first so a repeated raise does not stack a second set of pylons.
        clearPylons();
        class_243 c = f.seatNow();
        // Four anchors on the diagonals; kill all four and the line is cut.
        for (int k = 0; k < 4; k++) {
            // Angles of 45, 135, 225 and 315 degrees, 8 out from f.seatNow(), each put on the
            // ground.
            double a = k * Math.PI / 2 + Math.PI / 4;
            class_243 at = BossFight.groundAt(level, c.method_1031(Math.cos(a) * 8, 0, Math.sin(a) * 8));
            // A one-element array lets the death callback remove its own wall, since w[0] is set
            // only after the lambda exists.
            KingWall[] w = new KingWall[1];
            w[0] = KingWall.pylon(level, at.field_1352, at.field_1351, at.field_1350, () -> {
                pylons.remove(w[0]);
                level.method_8396(null, seer().method_24515(), class_3417.field_43154,
                        class_3419.field_15251, 2, 0.6f);
                // Last one down → the wards fall.
                if (pylons.isEmpty()) {
                    f.say(level, "boss.remains.shield_down");
                    level.method_8396(null, seer().method_24515(), class_3417.field_19344,
                            class_3419.field_15251, 2, 0.8f);
                }
            });
            pylons.add(w[0]);
            level.method_8396(null, class_2338.method_49638(at), class_3417.field_26940,
                    class_3419.field_15251, 2, 0.5f);
        }
        f.say(level, "boss.remains.high_seer.anchors");
    }

    boolean warded() {
        // Drops dead pylons first, so the seer stays warded while any live pylon remains.
        pylons.removeIf(p -> !p.method_5805());
        return !pylons.isEmpty();
    }

    /** Live wards show a line back to the seer. */
    void pylonTick(class_3218 level) {
        // Draws only when the seer's field_6012 is a multiple of 10, and only for live pylons.
        if (pylons.isEmpty() || seer().field_6012 % 10 != 0) return;
        for (KingWall p : pylons) {
            if (p.method_5805())
                Vfx.fly(level, VOID, 0.1f,
                        p.method_73189().method_1031(0, 2.4, 0),
                        seer().method_73189().method_1031(0, seer().method_17682() * 0.6, 0), 8);
        }
    }

    // === Lift: up they go, briefly ===========================================

    void lift(class_3218 level) {
        Folk s = seer();
        // The list is taken once, radius 11; foes arriving later get only what this list holds.
        List<class_1309> near = f.foesNear(level, 11);
        s.setBossPose(Move.Pose.ASCEND, 30);
        level.method_8396(null, s.method_24515(), class_3417.field_14690,
                class_3419.field_15251, 2, 0.5f);
        // Marker columns on each listed foe every 2 ticks, from 0 to 28.
        for (int t = 0; t < 30; t += 2) f.schedule(t, () -> {
            for (class_1309 e : near)
                for (double y = 0; y < 3; y += 0.5)
                    level.method_65096(class_2398.field_11207, e.method_23317(), e.method_23318() + y, e.method_23321(),
                            1, 0.35, 0.05, 0.35, 0.01);
        });
        // …then those still close are lifted and shot.
        f.schedule(30, () -> {
            for (class_1309 e : near) {
                // At tick 30 only foes still alive and within 13 (squared 169) are hit, so
                // stepping away during the markers avoids it.
                if (!e.method_5805() || e.method_5858(s) > 13 * 13) continue;
                // Effect for 36 ticks at amplifier 1, plus 3 damage from the seer.
                e.method_37222(new class_1293(V11.effect(class_1294.field_5902), 36, 1, false, true), s);
                e.method_64420(s.method_48923().method_48815(s, s), 3);
                // Three shots 12, 18 and 24 ticks after this step, each checking that both are
                // still alive.
                for (int i = 0; i < 3; i++) f.schedule(12 + i * 6, () -> {
                    if (!s.method_5805() || !e.method_5805()) return;
                    class_243 from = King.hand(s).method_1031(0, 0.3, 0);
                    KingThrown.launch(level, s, 6, new class_1799(class_1802.field_27063), from,
                            e.method_73189().method_1031(0, 1, 0).method_1020(from).method_1029().method_1021(1.5), 5f);
                });
            }
            level.method_8396(null, s.method_24515(), class_3417.field_15000,
                    class_3419.field_15251, 2, 0.5f);
        });
    }

    private void clearPylons() {
        for (KingWall p : pylons) p.method_31472();
        pylons.clear();
    }

    void clear() {
        clearPylons();
        if (singularity != null) singularity.method_31472();
        singularity = null;
    }
}

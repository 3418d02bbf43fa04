/*
 * Draws the grove boss's charge-up effects and carries out the strikes that follow them, all on
 * the server world passed in. `windup` runs once per charge tick for a `Move`, where `left` counts
 * down toward zero out of `of`. The static `beams` list and `moon` orb carry spawned visuals from
 * one `windup` tick to the next. `moonfall` takes over the orb, and `clear` discards it. The
 * strike methods queue their later steps with `BossFight.schedule`, so ring waves, blossom pulses
 * and rising stones play out over the following ticks.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.ability.PowerBlock;
import dev.jonas.remains.opus.ability.PowerOrb;
import dev.jonas.remains.opus.ability.PowerShape;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.vfx.Vfx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_9381;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Move effects for the grove boss: wind-up visuals and the strikes
 * that follow them.
 */
final class Grove {
    private Grove() {
    }

    /**
     * Colour shared by the moon visuals: the windup beams, the orb, the beam strike, and the
     * moonfall flash and rings.
     */
    static final int MOON = 0xE8F4FF;

    /**
     * Called once per charge tick, with `left` falling toward zero. Each case reads the area list
     * and boss position afresh, so visuals follow areas and a boss that move during the charge.
     */
    static void windup(BossFight f, class_3218 s, Move m, int left, int of) {
        Folk boss = f.boss();
        // Charge fraction from 0 to 1, for example of = 40 and left = 10 gives k = 0.75.
        // `Math.max` keeps of = 0 from dividing by zero.
        float k = 1f - (float) left / Math.max(1, of);
        switch (m) {
            case ROOT_FIELD -> {
                // Block particles creep out from the boss towards each area,
                // reaching further as the charge builds.
                if (left % 3 != 0) break;
                // The particle trail below runs only on every third tick.
                class_243 bc = boss.method_73189();
                for (Area a : f.areas()) {
                    // Horizontal offset from the boss to the area; the Y component is zeroed so
                    // the trail follows the ground.
                    class_243 off = a.at().method_1020(bc).method_18805(1, 0, 1);
                    // The trail is capped at 16 blocks. An area within 0.5 blocks of the boss is
                    // skipped along with its sound, since it gives no usable direction.
                    double len = Math.min(16.0, off.method_1033());
                    if (len < 0.5) continue;
                    off = off.method_1029();
                    // With len = 10 and k = 0.5, reach is 5, so t takes 1.2, 2.45, 3.7 and 4.95,
                    // four points in all. Each point is snapped to the ground, and particles
                    // appear only where the block below it is not air.
                    double reach = len * k;
                    for (double t = 1.2; t <= reach; t += 1.25) {
                        class_243 at = BossFight.groundAt(s, bc.method_1019(off.method_1021(t)));
                        class_2680 bs = s.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.5,
                                at.field_1350));
                        if (!bs.method_26215()) {
                            s.method_65096(new class_2388(class_2398.field_11217, bs), at.field_1352,
                                    at.field_1351 + 0.05, at.field_1350, 2, 0.2, 0.02, 0.2, 0.05);
                        }
                    }
                    // Every sixth tick; the sound plays once for each area that has a trail, not
                    // once per tick.
                    if (left % 6 == 0)
                        s.method_8396(null, class_2338.method_49638(bc), class_3417.field_28603,
                                class_3419.field_15251, 1.2F, 0.6F);
                }
            }
            case MOONBEAM -> {
                // A beam over each area that extends downwards and widens
                // with the charge.
                if (left == of - 1) beams.clear();
                // Beam i belongs to area i. The list is emptied on the first charge tick, when
                // left == of - 1, and refilled here one entry per area.
                for (int i = 0; i < f.areas().size(); i++) {
                    Area a = f.areas().get(i);
                    double top = a.at().field_1351 + 16.0;
                    double floor = top - 16.0F * k;
                    // Spawned 16 blocks above the area, with of + 2 as its last argument. A null
                    // result is still added so the indices stay aligned with the areas, and it is
                    // then skipped by the alive check.
                    if (beams.size() <= i) beams.add(PowerShape.spawn(s, PowerShape.Kind.BEAM,
                            a.at().method_1031(0, 16.0, 0), MOON, of + 2));
                    PowerShape b = beams.get(i);
                    if (b != null && b.method_5805()) {
                        // Width grows from 0.18 to 0.53. The beam is centred between top and floor
                        // with length top - floor (at least 0.2), so it hangs down from the top.
                        // With k = 0.5 it spans from 8 to 16 blocks up, centred at 12.
                        float w = 0.18F + 0.35F * k;
                        b.to(new class_243(a.at().field_1352, (top + floor) / 2, a.at().field_1350))
                                .pose(new Quaternionf().rotateX(-1.5707964F),
                                        new Vector3f(w, w, (float) Math.max(0.2, top - floor)));
                    }
                }
                for (Area a : f.areas()) {
                    // Particles trail down the beam, spreading as the charge builds.
                    double top = a.at().field_1351 + 14.0;
                    // Particles fall in 1.4-block steps from 14 blocks up. At k = 1 that gives ten
                    // points per area, and their sideways spread grows with k.
                    double floor = top - 14.0F * k;
                    for (double y = top; y > floor; y -= 1.4)
                        s.method_65096(class_2398.field_11207, a.at().field_1352, y, a.at().field_1350, 1,
                                0.02 + 0.1 * k, 0.1, 0.02 + 0.1 * k, 0);
                    // During the last five charge ticks, particles also gather at ground level,
                    // spread by `a.a()`.
                    if (left < 6) s.method_65096(class_2398.field_11207, a.at().field_1352, a.at().field_1351 + 0.2,
                            a.at().field_1350, 4, a.a() * 0.3, 0.05, a.a() * 0.3, 0.01);
                }
            }
            case MOONFALL -> {
                // An orb above the boss that grows with the charge.
                class_243 at = boss.method_73189().method_1031(0, 9, 0);
                // The orb is respawned if it is missing or dead. Its last argument, of + 20, is
                // larger than the charge length.
                if (moon == null || !moon.method_5805())
                    moon = PowerOrb.spawn(s, at, MOON, 0.6F, of + 20);
                if (moon != null) {
                    moon.method_24203(at.field_1352, at.field_1351, at.field_1350);
                    // The orb is kept 9 blocks above the boss and grows from size 0.6 at the start
                    // to 4.0 at full charge.
                    moon.size(0.6F + 3.4F * k);
                }
                // Every fourth tick, particles spread by up to 1.2 blocks at full charge.
                if (left % 4 == 0)
                    s.method_65096(class_2398.field_11207, at.field_1352, at.field_1351, at.field_1350, 6,
                            1.2 * k, 1.2 * k, 1.2 * k, 0.02);
            }
            case BLOSSOM -> {
                // Leaves drifting above the boss's hands.
                class_243 hands = boss.method_73189().method_1031(0, boss.method_17682() * 0.7, 0);
                // Three leaf particles each tick, 0.6 above a point at 70% of the boss's height.
                s.method_65096(class_2398.field_43379, hands.field_1352, hands.field_1351 + 0.6, hands.field_1350, 3,
                        0.5, 0.3, 0.5, 0.02);
            }
        }
    }

    /**
     * Static, so the beams are shared by every caller of this class. Only the MOONBEAM windup adds
     * to or clears this list.
     */
    private static final List<PowerShape> beams = new ArrayList<>();

    /** A short beam over one area, with a flash and a ground ring. */
    static void beamStrike(class_3218 s, Area a) {
        // Centred 8 blocks up with length 16 and the same downward rotation as the windup beam, so
        // it spans from the area up to 16 blocks. Its last argument is 9.
        PowerShape b = PowerShape.spawn(s, PowerShape.Kind.BEAM, a.at().method_1031(0, 8.0, 0), MOON, 9);
        if (b != null) b.pose(new Quaternionf().rotateX(-1.5707964F), new Vector3f(1.6F, 1.6F, 16.0F));
        s.method_65096(OpusParticles.FLASH.get().of(MOON, 1.0F, 2.2F, 5.0F), a.at().field_1352,
                a.at().field_1351 + 0.4, a.at().field_1350, 1, 0, 0, 0, 0);
        Vfx.ring(s, OpusParticles.RING.get().of(MOON, 1.1F, a.a() + 0.6F, 10), a.at().field_1352,
                a.at().field_1351 + 0.06, a.at().field_1350);
    }

    /** One row of root fangs from the boss towards each area. */
    static void rootRows(BossFight f, class_3218 s) {
        // Follows the same direction maths as the ROOT_FIELD windup, so the fangs land along the
        // trail the charge showed.
        Folk boss = f.boss();
        class_243 bc = boss.method_73189();
        for (Area a : f.areas()) {
            class_243 off = a.at().method_1020(bc).method_18805(1, 0, 1);
            // Adds 1.5 blocks so the row runs slightly past the area, up to the 16-block cap.
            double len = Math.min(16.0, off.method_1033() + 1.5);
            if (len < 0.5) continue;
            off = off.method_1029();
            // Yaw in degrees from atan2(z, x) of the unit direction, passed to each fang in the
            // row.
            float yaw = (float) Math.toDegrees(Math.atan2(off.field_1350, off.field_1352));
            int i = 0;
            for (double t = 1.2; t <= len; t += 1.25, i++) {
                class_243 at = BossFight.groundAt(s, bc.method_1019(off.method_1021(t)));
                // Fang i gets a delay of (int) (i * 1.5): 0, 1, 3, 4, 6 and so on. The row
                // therefore ripples outward from the boss instead of rising all at once.
                RootFang.at(s, boss, at.field_1352, at.field_1351, at.field_1350, yaw, (int) (i * 1.5), 6F);
            }
        }
        // The sound and the shake run once after every row has been queued, not once per area.
        s.method_8396(null, boss.method_24515(), class_3417.field_28601, class_3419.field_15251, 2F, 0.5F);
        Area.shake(s, bc, 0.35F, 12F, 8);
    }

    /**
     * Five root blocks in a rough circle inside one area, plus a burst of block particles at its
     * centre.
     */
    static void roots(class_3218 s, Area a) {
        for (int i = 0; i < 5; i++) {
            // The five angles are 72 degrees apart, each pushed by a random extra of up to 1
            // radian.
            double ang = i * Math.PI * 2 / 5 + s.field_9229.method_43058();
            // Distance from the centre runs from 0.4 to 0.4 + `a.a()`. Each root is sunk 0.6 below
            // the area height.
            double r = 0.4 + s.field_9229.method_43058() * a.a();
            class_243 at = new class_243(a.at().field_1352 + Math.cos(ang) * r,
                    a.at().field_1351 - 0.6, a.at().field_1350 + Math.sin(ang) * r);
            // The last argument, 40, is the same for every root; a null spawn just skips the
            // posing.
            PowerBlock root = PowerBlock.spawn(s, class_2246.field_37546.method_9564(), at, 40);
            if (root != null) {
                // The tilt turns the root to face its angle and leans it randomly by up to ±0.3
                // radians.
                Quaternionf tilt = new Quaternionf().rotateY((float) -ang)
                        .rotateZ((float) ((s.field_9229.method_43057() - 0.5) * 0.6));
                // Starts small...
                root.pose(tilt, new Vector3f(0.3F, 0.2F, 0.3F), PowerBlock.Pivot.BOTTOM, 0);
                // ...then is stretched up.
                root.pose(tilt, new Vector3f(0.35F, 1.3F + s.field_9229.method_43057() * 0.6F, 0.35F),
                        PowerBlock.Pivot.BOTTOM, 3);
            }
        }
        // Thirty block particles, spread by 0.4 times `a.a()` across the area.
        s.method_65096(new class_2388(class_2398.field_11217, class_2246.field_28685.method_9564()),
                a.at().field_1352, a.at().field_1351 + 0.2, a.at().field_1350, 30, a.a() * 0.4, 0.2, a.a() * 0.4,
                0.15);
    }

    /**
     * Fires seven thrown items in a fan centred on `yaw`.
     */
    static void thorns(BossFight f, class_3218 s, float yaw) {
        Folk boss = f.boss();
        for (int i = -3; i <= 3; i++) {
            // Offsets i * 7 for i from -3 to 3 give a 42-degree fan. The polar pitch of -2 angles
            // each shot slightly.
            class_243 dir = class_243.method_1030(-2, yaw + i * 7f);
            // Launch point is 0.3 below the boss's eye height and 0.6 out along each shot's
            // direction, at speed 1.5.
            class_243 from = boss.method_73189().method_1031(0, boss.method_5751() - 0.3, 0)
                    .method_1019(dir.method_1021(0.6));
            KingThrown.launch(s, boss, 3, new class_1799(class_1802.field_8600), from,
                    dir.method_1021(1.5), 5F);
        }
    }

    /**
     * Hurls one item from the boss's hand at the target's mid-height, at speed 1.8, then calls
     * `f.recover(20)`.
     */
    static void vine(BossFight f, class_3218 s, class_1309 target) {
        Folk boss = f.boss();
        class_243 from = King.hand(boss).method_1031(0, 0.2, 0);
        double d = Math.sqrt(target.method_5707(from));
        class_243 v = target.method_73189().method_1031(0, target.method_17682() * 0.5, 0)
                .method_1020(from).method_1029().method_1021(1.8);
        KingThrown hurl = KingThrown.launch(s, boss, 4, new class_1799(class_1802.field_17523), from, v, 6F);
        // The `outFor` time grows with distance and is capped at 10: d = 10 gives 5 + 3 = 8, and d
        // = 20 gives 11 + 3 = 14, which becomes 10.
        hurl.outFor(Math.min(10, (int) (d / 1.7) + 3));
        s.method_8396(null, boss.method_24515(), class_3417.field_28573, class_3419.field_15251, 2F, 0.6F);
        f.recover(20);
    }

    /**
     * The orb from the MOONFALL windup. It is written by `windup`, and taken and nulled by
     * `moonfall` and `clear`.
     */
    @Nullable
    private static PowerOrb moon;

    /** Drops the charged orb onto the ground, then sends out expanding rings that hit grounded foes once each. */
    static void moonfall(BossFight f, class_3218 s) {
        Folk boss = f.boss();
        class_243 c = BossFight.groundAt(s, boss.method_73189());
        // The orb is taken and the field is nulled at once. A later `windup` then spawns a fresh
        // orb, and `clear` cannot discard the one still falling.
        PowerOrb m = moon;
        moon = null;
        if (m != null && m.method_5805()) {
            class_243 from = m.method_73189();
            // Moves the orb a third of the way to the ground on each of ticks 1, 2 and 3, then
            // discards it on tick 4. If there is no live orb, the impact below still happens.
            for (int i = 1; i <= 3; i++) {
                class_243 p = from.method_35590(c, i / 3.0);
                f.schedule(i, () -> m.method_24203(p.field_1352, p.field_1351, p.field_1350));
            }
            f.schedule(4, m::method_31472);
        }
        // One set shared by all eleven ring waves, so each foe is struck at most once across the
        // whole attack.
        Set<UUID> struck = new HashSet<>();
        // Impact on tick 4, the same tick the orb is removed: flash, shake, sound and one more
        // particle.
        f.schedule(4, () -> {
            s.method_65096(OpusParticles.FLASH.get().of(MOON, 1.4F, 4.0F, 6.0F), c.field_1352, c.field_1351 + 0.8,
                    c.field_1350, 1, 0, 0, 0, 0);
            Area.shake(s, c, 0.6F, 18F, 12);
            s.method_8396(null, class_2338.method_49638(c), class_3417.field_14891, class_3419.field_15251, 3F, 0.6F);
            s.method_65096(class_9381.method_58256(class_2398.field_17909, -1),
                    c.field_1352, c.field_1351 + 0.5, c.field_1350, 1, 0, 0, 0, 0);
        });
        // Ring n fires on tick 4 + n with radius 1.2 + n, so the rings grow from 2.2 on tick 5 to
        // 12.2 on tick 15.
        for (int ring = 1; ring <= 11; ring++) {
            double r = 1.2 + ring * 1.0;
            f.schedule(4 + ring, () -> {
                Vfx.ring(s, OpusParticles.RING.get().of(MOON, 1.0F, (float) r, 5), c.field_1352,
                        c.field_1351 + 0.08, c.field_1350);
                // About one particle per 1.4 blocks of circumference, at least 12. At r = 2.2 that
                // is 9, raised to 12; at r = 12.2 it is 54.
                int pts = Math.max(12, (int) (Math.PI * 2 * r / 1.4));
                for (int i = 0; i < pts; i++) {
                    double a = i * Math.PI * 2 / pts;
                    s.method_65096(class_2398.field_11207, c.field_1352 + Math.cos(a) * r, c.field_1351 + 0.25,
                            c.field_1350 + Math.sin(a) * r, 1, 0.05, 0.1, 0.05, 0.02);
                }
                // `foesNear` with r + 2 gathers candidates. The horizontal-distance check below
                // keeps only those inside the ring's band.
                for (class_1309 e : f.foesNear(s, r + 2)) {
                    if (struck.contains(e.method_5667())) continue;
                    double d = Math.sqrt(class_3532.method_33723(e.method_23317() - c.field_1352)
                            + class_3532.method_33723(e.method_23321() - c.field_1350));
                    // The band runs from r - 0.8 to r + 0.5. Since r is at least 2.2, a foe that
                    // passes is at least 1.4 from the centre, so the outward direction is never
                    // zero.
                    if (d < r - 0.8 || d > r + 0.5) continue;
                    // Only foes standing on the ground are hit.
                    if (e.method_23318() - BossFight.groundAt(s, e.method_73189()).field_1351 > 0.5) continue;
                    // The foe is recorded before the shield check, so a shielded foe is also never
                    // hit by a later ring.
                    struck.add(e.method_5667());
                    if (KingThrown.shielded(e, c)) {
                        s.method_8396(null, e.method_24515(), class_3417.field_15150.comp_349(),
                                class_3419.field_15248, 1.2F, 1.2F);
                        continue;
                    }
                    // Damage is 12. Knockback is applied only if the damage call returns true: 0.6
                    // horizontally away from the impact and 0.5 upward.
                    if (e.method_64420(boss.method_48923().method_48815(boss, boss), 12f)) {
                        class_243 out = e.method_73189().method_1020(c).method_18805(1, 0, 1).method_1029();
                        e.method_5762(out.field_1352 * 0.6, 0.5, out.field_1350 * 0.6);
                        e.field_6037 = true;
                    }
                }
            });
        }
    }

    /** Fills an area with leaves and petals for a while, applying two effects to everyone inside. */
    static void blossom(BossFight f, class_3218 s, Area a) {
        // The opening sound plays once. After it come 30 pulses scheduled on ticks 0, 4, 8 and so
        // on up to 116.
        s.method_8396(null, class_2338.method_49638(a.at()), class_3417.field_42556, class_3419.field_15251, 2F, 0.6F);
        for (int t = 0; t < 120; t += 4) {
            int tick = t;
            f.schedule(t, () -> {
                // Each pulse checks the boss on its own, so the field stops as soon as the boss
                // dies.
                if (!f.boss().method_5805()) return;
                s.method_65096(class_2398.field_43379, a.at().field_1352, a.at().field_1351 + 1.5, a.at().field_1350,
                        30, a.a() * 0.6, 1.0, a.a() * 0.6, 0.02);
                s.method_65096(class_2398.field_28803, a.at().field_1352, a.at().field_1351 + 1.2, a.at().field_1350,
                        8, a.a() * 0.5, 0.8, a.a() * 0.5, 0.01);
                Vfx.burst(s, OpusParticles.PETAL.get().of(0xF2A7C8, 0.09F), a.at().method_1031(0, 1.2, 0), 6,
                        a.a() * 0.6, 0.05);
                // On ticks 0, 20, 40, 60, 80 and 100, so the sound plays six times.
                if (tick % 20 == 0)
                    s.method_8396(null, class_2338.method_49638(a.at()), class_3417.field_42560,
                            class_3419.field_15251, 1.5F, 0.6F);
                for (class_1309 e : f.inArea(s, a)) {
                    // Both effects are reapplied every 4 ticks and last 40 and 30 ticks, so they
                    // persist while a foe stays in the area and run out shortly after it leaves.
                    // The boss is given as their source.
                    e.method_37222(new class_1293(V11.effect(class_1294.field_5919), 40, 0, false, false), f.boss());
                    e.method_37222(new class_1293(V11.effect(class_1294.field_5909), 30, 1, false, false), f.boss());
                }
            });
        }
    }

    /** Raises two stacked blocks up out of {@code base} over ten ticks,
     *  then removes them and runs {@code stand}. */
    static void stoneRising(BossFight f, class_3218 s, class_2338 base, Runnable stand) {
        // Both blocks start one block below `base`, with 14 as their last argument. The higher
        // block is kept one block above the lower as they rise.
        class_243 at = class_243.method_24955(base);
        PowerBlock lo = PowerBlock.spawn(s, class_2246.field_10065.method_9564(), at.method_1031(0, -1, 0), 14);
        PowerBlock hi = PowerBlock.spawn(s, class_2246.field_37573.method_9564(), at.method_1031(0, -1, 0), 14);
        for (int i = 1; i <= 10; i++) {
            // Tick i puts the lower block at -1 + 0.1i, so by tick 10 it has risen to the base and
            // the higher block sits one above it.
            double y = -1 + i * 0.1;
            int step = i;
            f.schedule(i, () -> {
                if (lo != null) lo.method_24203(at.field_1352, at.field_1351 + y, at.field_1350);
                if (hi != null) hi.method_24203(at.field_1352, at.field_1351 + y + 1, at.field_1350);
                // Particles on the even steps only, five bursts in total.
                if (step % 2 == 0)
                    s.method_65096(new class_2388(class_2398.field_11217, class_2246.field_28681.method_9564()),
                            at.field_1352, at.field_1351 + 0.1, at.field_1350, 8, 0.4, 0.05, 0.4, 0.12);
            });
        }
        // On tick 11 both blocks are discarded and `stand` runs, so the rising blocks and whatever
        // `stand` does never appear together.
        f.schedule(11, () -> {
            if (lo != null) lo.method_31472();
            if (hi != null) hi.method_31472();
            stand.run();
        });
        // The sound plays right away, on the call itself, not on a scheduled tick.
        s.method_8396(null, base, class_3417.field_28601, class_3419.field_15251, 2F, 0.5F);
    }

    /**
     * Plays two sounds together at the boss's block position.
     */
    static void cry(BossFight f, class_3218 s) {
        s.method_8396(null, f.boss().method_24515(), class_3417.field_38369, class_3419.field_15251, 2F, 0.55F);
        s.method_8396(null, f.boss().method_24515(), class_3417.field_43154, class_3419.field_15251, 2F, 0.6F);
    }

    /**
     * Discards only the windup orb. Entries in `beams` stay in the list until the next MOONBEAM
     * charge empties it.
     */
    static void clear() {
        if (moon != null) moon.method_31472();
        moon = null;
    }
}

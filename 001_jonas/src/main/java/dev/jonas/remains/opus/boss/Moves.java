/*
 * Turns each boss move into hits, effects, pushes, particles and sounds. strike switches on the
 * move and reads the fight's areas, aim yaw and colour once at the start. Many moves pass later
 * steps to fight.schedule with tick delays. Each delayed step looks up entities again when it
 * runs. Some steps first check method_5805 on the boss and stop if it is false, but others (the
 * boulder's flight, the fire line, the singularity) always run. A case that calls areas.get(0)
 * needs at least one area. behind and safe find and check a spot the boss can teleport to.
 * riftLines deals one wave of rift lines and is used twice by RIFT_CROSS.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.vfx.Vfx;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8113;

/// The damage side of every boss move, as free functions that take the fight and the level.
final class Moves {

    /**
     * Private, so nothing creates an instance; every member is static.
     */
    private Moves() {}

    /// Resolves a move into its hitboxes, particles and sounds.
    static void strike(BossFight fight, class_3218 level, Move move) {
        var boss = fight.boss();
        var areas = fight.areas();
        // The aim yaw is read once, so delayed steps of FLURRY and FIRE_BREATH keep firing along
        // the yaw from when the move began, even if the aim moves later.
        var aim = fight.aimYaw();
        var colour = fight.kind.colour;

        // Moves with no case fall into the empty default branch and do nothing here.
        switch (move) {
            case SHIELD_BASH -> {
                // The effect is applied to every entity inArea returns before hitArea deals the
                // bash's damage to the same area.
                for (var hit : fight.inArea(level, areas.get(0)))
                    hit.method_37222(new class_1293(V11.effect(class_1294.field_5909), 50, 1), boss);
                fight.hitArea(level, areas.get(0), 6, 1.7F);
                level.method_8396(null, boss.method_24515(), OpusSounds.SHIELD_BASH.get(), class_3419.field_15251, 1.6F, 0.9F);
                // This point is the aim-yaw vector from method_1030 scaled by 1.5 and added to the
                // boss's position; the sparks rise one block above it.
                var face = boss.method_73189().method_1019(class_243.method_1030(0, aim).method_1021(1.5));
                level.method_65096(class_2398.field_11205, face.field_1352, face.field_1351 + 1, face.field_1350, 14, 0.5, 0.4, 0.5, 0.2);
            }
            case THREE_CUTS -> {
                // Each cut lands 8 ticks after the one before; the last one hits hardest.
                var cuts = List.copyOf(areas);
                for (int i = 0; i < cuts.size(); i++) {
                    var area = cuts.get(i);
                    // With three areas, the cuts run at ticks 0, 8 and 16. Only the cut at 16 uses
                    // damage 9 and 0.9 instead of 6 and 0.4, and the fixed pitch 0.8.
                    final boolean last = i == cuts.size() - 1;
                    Runnable cut = () -> {
                        // A cut still pending when method_5805 is false for the boss is dropped.
                        if (!boss.method_5805()) return;
                        fight.hitArea(level, area, last ? 9 : 6, last ? 0.9F : 0.4F);
                        var d = class_243.method_1030(0, area.yaw()).method_1021(2);
                        level.method_65096(class_2398.field_11227, boss.method_23317() + d.field_1352, boss.method_23318() + 1, boss.method_23321() + d.field_1350, 3, 0.5, 0.2, 0.5, 0);
                        // Cuts before the last get a random pitch from 0.95 up to just under 1.05.
                        level.method_8396(null, boss.method_24515(), OpusSounds.SWING_HEAVY.get(), class_3419.field_15251, 1.5F, last ? 0.8F : 0.95F + (float) Math.random() * 0.1F);
                    };
                    // The first cut runs at once instead of being handed to schedule, so it lands
                    // in the same tick as the move.
                    if (i == 0) cut.run(); else fight.schedule(8 * i, cut);
                }
                // Recovery and the combo pose are set right away, while the later cuts are still
                // pending.
                fight.recover(Move.Pose.COMBO.follow());
                boss.setBossPose(Move.Pose.COMBO, true, Move.Pose.COMBO.follow());
            }
            case WHIRLWIND -> {
                // The whirl lasts 48 in phase 3 and 40 in every other phase.
                fight.startWhirl(fight.phaseNow() == 3 ? 48 : 40);
                level.method_8396(null, boss.method_24515(), class_3417.field_14733, class_3419.field_15251, 1.5F, 1.2F);
            }
            case BOULDER -> {
                var area = areas.get(0);
                // The particle option carries the fight's rock state, so the dust matches the rock
                // being thrown.
                var chunk = new class_2388(class_2398.field_11217, fight.rockState());
                var from = boss.method_73189().method_1031(0, boss.method_17682() + 1.4, 0);
                var to = area.at().method_1031(0, 0.5, 0);
                // The thrown rock, moved along an arc to the target each tick.
                var stone = fight.rock(level, from);

                // The flight takes 12 ticks, with one position step per tick.
                int fly = 12;
                for (int i = 1; i <= fly; i++) {
                    // f runs from 1/12 up to exactly 1. The sine term adds height above the
                    // straight line from start to target: 4.5 at i = 6, where f = 0.5, and almost
                    // nothing at i = 12, so the rock ends at the target.
                    float f = (float) i / fly;
                    var p = from.method_35590(to, f).method_1031(0, Math.sin(f * Math.PI) * 4.5, 0);
                    // k holds a copy of i for the lambda. The two angles passed to method_5808
                    // grow by 40 and 25 each step, so the rock tumbles as it flies.
                    int k = i;
                    fight.schedule(i, () -> {
                        // The stone may be null or gone, but the trail particles still follow the
                        // arc.
                        if (stone != null && stone.method_5805())
                            stone.method_5808(p.field_1352, p.field_1351, p.field_1350, k * 40F, k * 25F);
                        level.method_65096(chunk, p.field_1352, p.field_1351, p.field_1350, 3, 0.2, 0.2, 0.2, 0.02);
                    });
                }
                // The burst at the boss's feet plays at the moment of the throw, before any flight
                // step.
                level.method_65096(chunk, boss.method_23317(), boss.method_23318() + 0.1, boss.method_23321(), 30, 0.6, 0.1, 0.6, 0.15);
                level.method_8396(null, boss.method_24515(), OpusSounds.ROCK_RIP.get(), class_3419.field_15251, 2, 1);

                // Impact is scheduled for the same delay as the last flight step, tick 12.
                fight.schedule(fly, () -> {
                    fight.dropRock();
                    fight.hitArea(level, area, 10, 1);
                    // The crack uses the area's a() as its size, matching the hit radius.
                    fight.crackAt(level, area.at(), area.a());
                    Area.shake(level, area.at(), 0.5F, 12, 10);
                    level.method_65096(chunk, area.at().field_1352, area.at().field_1351 + 0.5, area.at().field_1350, 60, 0.8, 0.4, 0.8, 0.2);
                    level.method_8396(null, class_2338.method_49638(area.at()), OpusSounds.ROCK_IMPACT.get(), class_3419.field_15251, 2, 1);
                });
            }
            case VINE_LASH -> {
                // With a live aim the vine grabs it; otherwise it lashes the area and pulls
                // whatever it hits toward the boss.
                if (fight.aim() != null && fight.aim().method_5805()) {
                    Grove.vine(fight, level, fight.aim());
                } else {
                    var area = areas.get(0);
                    for (var hit : fight.inArea(level, area)) {
                        // Only entities for which the damage call returns true are pulled and
                        // slowed. The others are skipped.
                        if (!hit.method_64420(boss.method_48923().method_48812(boss), 6)) continue;
                        // The pull is the horizontal offset from the hit entity to the boss, with
                        // y zeroed.
                        var pull = boss.method_73189().method_1020(hit.method_73189()).method_18805(1, 0, 1);
                        // A pull with method_1027 above 1 is rescaled to length 1.3, so distant
                        // targets get the same pull. A near one keeps its raw, smaller offset.
                        if (pull.method_1027() > 1) pull = pull.method_1029().method_1021(1.3);
                        hit.method_5762(pull.field_1352, 0.3, pull.field_1350);
                        hit.field_6037 = true;
                        hit.method_37222(new class_1293(V11.effect(class_1294.field_5909), 40, 2), boss);
                    }
                    var from = boss.method_73189().method_1031(0, 1.3, 0);
                    // The lash ends at the area's point pushed a() further along the aim yaw and
                    // raised 0.8.
                    var to = area.at().method_1019(class_243.method_1030(0, aim).method_1021(area.a())).method_1031(0, 0.8, 0);
                    // i runs from 0 to 5, so the puffs go from the start up to 5/6 of the way and
                    // stay at the start's height. The end gets its own burst on the next line.
                    for (int i = 0; i < 6; i++) level.method_65096(class_2398.field_17741,
                            from.field_1352 + (to.field_1352 - from.field_1352) * i / 6,
                            from.field_1351,
                            from.field_1350 + (to.field_1350 - from.field_1350) * i / 6, 2, 0.1, 0.1, 0.1, 0);
                    level.method_65096(class_2398.field_43379, to.field_1352, to.field_1351, to.field_1350, 14, 0.5, 0.3, 0.5, 0.02);
                    level.method_8396(null, boss.method_24515(), OpusSounds.VINE_LASH.get(), class_3419.field_15251, 1.8F, 1);
                    // The early return stops the sound below from playing a second time in this
                    // branch.
                    return;
                }
                // Only the grab branch reaches this sound.
                level.method_8396(null, boss.method_24515(), OpusSounds.VINE_LASH.get(), class_3419.field_15251, 1.8F, 1);
            }
            case SPIRIT_STAGS -> {
                var charges = List.copyOf(areas);
                for (int i = 0; i < charges.size(); i++) {
                    var area = charges.get(i);
                    // Charges start 5 ticks apart: 0, 5, 10 and so on, one for each area.
                    fight.schedule(i * 5, () -> {
                        if (!boss.method_5805()) return;
                        // push is a horizontal unit vector along the area's yaw. It sets both the
                        // knockback and the trail direction.
                        var push = class_243.method_1030(0, area.yaw()).method_18805(1, 0, 1).method_1029();
                        for (var hit : fight.inArea(level, area)) {
                            // A damage call of 8 that returns false leaves that entity unpushed.
                            if (!hit.method_64420(boss.method_48923().method_48815(boss, boss), 8)) continue;
                            hit.method_5762(push.field_1352 * 0.9, 0.35, push.field_1350 * 0.9);
                            hit.field_6037 = true;
                        }
                        // Trail along the stag's run.
                        var from = area.at().method_1031(0, 1, 0);
                        var to = from.method_1019(push.method_1021(area.a()));
                        // t steps by 0.06 from 0 to 0.96, which gives 17 puffs. The next step,
                        // 1.02, fails the test, so the end itself gets no trail puff.
                        for (double t = 0; t <= 1; t += 0.06)
                            level.method_65096(class_2398.field_11207, from.field_1352 + (to.field_1352 - from.field_1352) * t, from.field_1351 + 0.4, from.field_1350 + (to.field_1350 - from.field_1350) * t, 2, 0.2, 0.4, 0.2, 0.01);
                        level.method_65096(class_2398.field_43379, to.field_1352, to.field_1351, to.field_1350, 18, 0.6, 0.4, 0.6, 0.02);
                        // The hooves sound plays at the midpoint between the run's start and end.
                        level.method_8396(null, class_2338.method_49638(from.method_1019(to).method_1021(0.5)), OpusSounds.HOOVES.get(), class_3419.field_15251, 2, 1);
                    });
                }
                // The call sound plays at once, before any charge runs.
                level.method_8396(null, boss.method_24515(), OpusSounds.SPIRIT_CALL.get(), class_3419.field_15251, 2, 1);
            }
            case BACKSTAB -> {
                var back = areas.get(0);
                level.method_65096(class_2398.field_11237, boss.method_23317(), boss.method_23318() + 1, boss.method_23321(), 30, 0.4, 0.6, 0.4, 0.02);
                var aimed = fight.aim();
                // Only teleport if the boss can stand safely at the spot.
                var spot = back.at();
                // With no aimed target, the spot's own height is the reference, so the 2.5-block
                // height check in safe always passes.
                var below = aimed != null ? aimed.method_23318() : spot.field_1351;
                if (!safe(level, boss, spot, below)) {
                    // It strikes from where it stands instead.
                    fight.stabInstead(aim);
                    return;
                }
                boss.method_5859(spot.field_1352, spot.field_1351, spot.field_1350);
                // Turn to face the aimed target.
                if (aimed != null) {
                    // atan2 gives the bearing from the spot to the target in degrees, and 90 is
                    // subtracted. A target straight along +z gives atan2 of 90, so facing is 0.
                    // One along +x gives -90.
                    var facing = (float) (Math.atan2(aimed.method_23321() - spot.field_1350, aimed.method_23317() - spot.field_1352) * (180 / Math.PI)) - 90;
                    // The same angle goes to method_36456, field_6283 and field_6241, so all three
                    // agree after the jump.
                    boss.method_36456(facing);
                    boss.field_6283 = facing;
                    boss.field_6241 = facing;
                }
                level.method_65096(class_2398.field_11237, spot.field_1352, spot.field_1351 + 1, spot.field_1350, 30, 0.4, 0.6, 0.4, 0.02);
                level.method_8396(null, boss.method_24515(), OpusSounds.SMOKE_STEP.get(), class_3419.field_15251, 1.5F, 1);
                // The stab hits the back area after the teleport. Both effects go only on entities
                // whose damage call of 11 returned true.
                for (var hit : fight.inArea(level, back)) {
                    if (!hit.method_64420(boss.method_48923().method_48812(boss), 11)) continue;
                    hit.method_37222(new class_1293(V11.effect(class_1294.field_5899), 80, 1), boss);
                    hit.method_37222(new class_1293(V11.effect(class_1294.field_5909), 40, 1), boss);
                }
                level.method_8396(null, boss.method_24515(), class_3417.field_15016, class_3419.field_15251, 1.5F, 0.8F);
            }
            case FLURRY -> {
                var cone = areas.get(0);
                // Six hits run 4 ticks apart, at ticks 0 through 20.
                for (int i = 0; i < 6; i++) {
                    int k = i;
                    fight.schedule(i * 4, () -> {
                        if (!boss.method_5805()) return;
                        for (var hit : fight.inArea(level, cone)) {
                            // quick runs before each hit, so a cooldown left by the boss's
                            // previous flurry hit does not block the next one.
                            quick(hit, boss);
                            hit.method_64420(boss.method_48923().method_48812(boss), 2.5F);
                            // Only the sixth hit, k = 5, adds the extra effect. It is applied
                            // whether or not the damage call succeeded.
                            if (k == 5) hit.method_37222(new class_1293(V11.effect(class_1294.field_5899), 60, 0), boss);
                        }
                        var d = class_243.method_1030(0, aim).method_1021(1.6);
                        level.method_65096(class_2398.field_11205, boss.method_23317() + d.field_1352, boss.method_23318() + 1.1, boss.method_23321() + d.field_1350, 5, 0.4, 0.3, 0.4, 0.1);
                        // The pitch climbs from 1.1 to 1.3 across the six hits.
                        level.method_8396(null, boss.method_24515(), OpusSounds.SWING_LIGHT.get(), class_3419.field_15251, 1.1F, 1.1F + k * 0.04F);
                    });
                }
                fight.recover(Move.Pose.FLURRY.follow());
                boss.setBossPose(Move.Pose.FLURRY, true, Move.Pose.FLURRY.follow());
            }
            case FIRE_BREATH -> {
                var cone = areas.get(0);
                // The direction is fixed when the move starts; the mouth position is worked out
                // again on each tick.
                var dir = class_243.method_1030(0, aim);
                for (int i = 0; i < 6; i++) {
                    fight.schedule(i * 4, () -> {
                        if (!boss.method_5805()) return;
                        for (var hit : fight.inArea(level, cone)) {
                            quick(hit, boss);
                            // This damage source comes from method_48794 with no boss passed in.
                            // quick clears cooldowns for that case too.
                            hit.method_64420(boss.method_48923().method_48794(), 2.5F);
                            // Every entity in the cone is set on fire with 4, whatever the damage
                            // call returned.
                            hit.method_5639(4);
                        }
                        var mouth = boss.method_73189().method_1031(0, boss.method_17682() * 0.85, 0).method_1019(dir.method_1021(0.5));
                        // Flame particles fanned out across the cone.
                        for (int p = 0; p < 18; p++) {
                            // spread is a random value from -1 up to 1, times cone.b().
                            // Math.toDegrees then treats it as radians for the yaw offset.
                            float spread = ((boss.method_59922().method_43057() - 0.5F) * 2F) * cone.b();
                            var velocity = class_243.method_1030(5 + boss.method_59922().method_43057() * 10, aim + (float) Math.toDegrees(spread));
                            // The count is 0, and the velocity goes where other calls here pass
                            // the spread, with a speed from 0.45 up to 0.7.
                            level.method_65096(class_2398.field_11240, mouth.field_1352, mouth.field_1351, mouth.field_1350, 0, velocity.field_1352, velocity.field_1351, velocity.field_1350, 0.45 + boss.method_59922().method_43058() * 0.25);
                        }
                    });
                }
                level.method_8396(null, boss.method_24515(), OpusSounds.FIRE_BREATH.get(), class_3419.field_15251, 2, 1);
                if (fight.ember != null) fight.ember.breathed(level);
                fight.recover(Move.Pose.BREATH.follow());
                boss.setBossPose(Move.Pose.BREATH, true, Move.Pose.BREATH.follow());
            }
            case FIRE_LINE -> {
                // A rolling burst along the line, rather than all of it at once.
                var line = areas.get(0);
                // The direction is flattened to horizontal and normalised, so spots are spaced
                // evenly on the ground.
                var dir = class_243.method_1030(0, aim).method_18805(1, 0, 1).method_1029();
                for (int i = 0; i < 8; i++) {
                    // Eight spots lie 1, 2.6, 4.2 and on up to 12.2 units along the line. Each is
                    // snapped to the ground when the move starts, not when its burst runs.
                    var spot = BossFight.groundAt(level, line.at().method_1019(dir.method_1021(1 + i * 1.6)));
                    // The spots are 1.6 apart and the circles have radius 1.4, so neighbouring
                    // circles overlap. An entity between two spots is inside both.
                    var bit = Area.circle(spot, 1.4F);
                    // Bursts go off 2 ticks apart, from tick 0 to tick 14. None of them check the
                    // boss first.
                    fight.schedule(i * 2, () -> {
                        for (var hit : fight.inArea(level, bit)) {
                            if (!hit.method_64420(boss.method_48923().method_48794(), 7)) continue;
                            hit.method_5639(4);
                            hit.method_5762(0, 0.55, 0);
                            hit.field_6037 = true;
                        }
                        level.method_65096(class_2398.field_11239, spot.field_1352, spot.field_1351 + 0.2, spot.field_1350, 6, 0.4, 0.1, 0.4, 0);
                        for (int l = 0; l < 4; l++)
                            level.method_65096(class_2398.field_11240, spot.field_1352, spot.field_1351 + l * 0.5, spot.field_1350, 6, 0.3, 0.2, 0.3, 0.02);
                        fight.crackAt(level, spot, 1.2);
                        level.method_8396(null, class_2338.method_49638(spot), OpusSounds.FIRE_BURST.get(), class_3419.field_15251, 1.4F, 0.9F + boss.method_59922().method_43057() * 0.2F);
                    });
                }
                // The shake happens once at the start, at the boss, and not at each burst.
                Area.shake(level, boss.method_73189(), 0.4F, 12, 10);
            }
            case RIFT_CROSS -> {
                // The first lines strike now; a second set, turned 45 degrees, follows 20 ticks later.
                riftLines(fight, level, areas, colour);
                var second = new ArrayList<Area>();
                // Each second line keeps the first line's start, a() and b(), with its yaw turned
                // 45 degrees.
                for (var a : areas) second.add(Area.line(a.at(), a.yaw() + 45, a.a(), a.b()));
                for (var a : second) a.show(level, 20, colour);
                // Ten curtain steps run at ticks 0, 2 and on to 18, with progress p from 0 to 0.9.
                for (int i = 0; i < 20; i += 2) {
                    float p = i / 20F;
                    fight.schedule(i, () -> Seer.curtains(level, second, p));
                }
                // The first wave always strikes. The second strikes at tick 20 only if method_5805
                // is still true for the boss.
                fight.schedule(20, () -> {
                    if (boss.method_5805()) riftLines(fight, level, second, colour);
                });
                fight.recover(Move.Pose.CRUCIFORM.follow());
                boss.setBossPose(Move.Pose.CRUCIFORM, true, Move.Pose.CRUCIFORM.follow());
            }
            case SINGULARITY -> {
                // A well that draws foes in while it holds, then bursts.
                var well = areas.get(0);
                // The well's centre is one block above its ground point and is used for pulls,
                // particles and sounds.
                var at = well.at().method_1031(0, 1, 0);
                int hold = 40;
                Area.circle(well.at(), well.a()).show(level, hold, colour);
                // The pull runs every 2 ticks, 20 times in all, from tick 0 to tick 38. The burst
                // then comes at tick 40.
                for (int i = 0; i < hold; i += 2) {
                    int held = i;
                    fight.schedule(i, () -> {
                        if (fight.seer != null) fight.seer.singularityHold(held, hold);
                        // Only foes within 14 are checked, so a pull radius a() + 3 above 14 is
                        // still limited to 14.
                        for (var hit : fight.foesNear(level, 14)) {
                            var d = at.method_1020(hit.method_73189()).method_18805(1, 0, 1);
                            double r = well.a() + 3;
                            // Entities within about 0.71 of the centre, or beyond a() + 3, are not
                            // pulled. With a() = 5, that means beyond 8, or a squared distance
                            // over 64.
                            if (d.method_1027() < 0.5 || d.method_1027() > r * r) continue;
                            // A steady pull toward the well.
                            d = d.method_1029().method_1021(0.09);
                            hit.method_5762(d.field_1352, 0, d.field_1350);
                            hit.field_6037 = true;
                        }
                        // Matter falling into it.
                        var p = at.method_1031((boss.method_59922().method_43058() - 0.5) * 8, (boss.method_59922().method_43058() - 0.3) * 3, (boss.method_59922().method_43058() - 0.5) * 8);
                        Vfx.fly(level, colour, 0.08F, p, at, 8);
                        level.method_65096(class_2398.field_23190, at.field_1352, at.field_1351, at.field_1350, 6, 0.3, 0.3, 0.3, 0.05);
                    });
                }
                level.method_8396(null, class_2338.method_49638(at), OpusSounds.VOID_PULL.get(), class_3419.field_15251, 2.5F, 1);
                // The burst is not checked against the boss, so it goes off even if the boss falls
                // during the hold.
                fight.schedule(hold, () -> {
                    if (fight.seer != null) fight.seer.singularityBurst();
                    fight.hitArea(level, well, 12, 1.4F);
                    Vfx.burst(level, OpusParticles.SHARD.get().of(colour, 0.12F), at, 50, 0.3, 0.6);
                    Vfx.ring(level, OpusParticles.RING.get().of(colour, 1.3F, well.a() + 1, 14), at.field_1352, well.at().field_1351 + 0.06, at.field_1350);
                    Area.shake(level, at, 0.6F, 14, 12);
                    level.method_8396(null, class_2338.method_49638(at), OpusSounds.VOID_BURST.get(), class_3419.field_15251, 2.5F, 1);
                });
            }
            default -> {
            }
        }
    }

    /// Clears the hit cooldown left by the boss's own previous hit, or by one that named no
    /// attacker (as the breath's does), so rapid small hits all land.
    private static void quick(class_1309 entity, Folk boss) {
        // When method_6081 returns null, nothing is cleared.
        var cause = entity.method_6081();
        // The cooldown is cleared only when this boss, or no attacker at all, dealt the last hit; a
        // hit from anyone else keeps its cooldown.
        if (cause != null && (cause.method_5529() == boss || cause.method_5529() == null)) entity.field_6008 = 0;
    }

    /// A safe ground point behind [target], trying turned directions in turn; null if none is safe.
    @Nullable
    static class_243 behind(class_3218 level, Folk boss, class_1309 target) {
        // Its horizontal facing, else the bearing from the boss to it, else a fixed direction.
        var facing = target.method_5720().method_18805(1, 0, 1);
        // A threshold of 0.0001 on method_1027 falls back to the bearing when the facing's
        // horizontal length is under 0.01. The fixed +z direction is used when the target stands
        // right on the boss too.
        if (facing.method_1027() < 0.0001) facing = target.method_73189().method_1020(boss.method_73189()).method_18805(1, 0, 1);
        if (facing.method_1027() < 0.0001) facing = new class_243(0, 0, 1);
        facing = facing.method_1029();
        // Turns are tried in this order, closest first and alternating sides. The side straight in
        // front of the target, 180 degrees, is never tried.
        for (int turn : new int[]{0, 45, -45, 90, -90, 135, -135}) {
            double r = Math.toRadians(turn);
            // This rotates the facing about the vertical axis. Facing (0, 0, 1) turned 90 gives
            // (-1, 0, 0).
            var from = new class_243(
                    facing.field_1352 * Math.cos(r) - facing.field_1350 * Math.sin(r), 0,
                    facing.field_1352 * Math.sin(r) + facing.field_1350 * Math.cos(r));
            // 1.4 blocks back along the turned direction, only where the boss can stand.
            var spot = BossFight.groundAt(level, target.method_73189().method_1020(from.method_1021(1.4)));
            // The height check measures the spot against the target's own y, so a spot on a ledge
            // far above or below it is rejected.
            if (safe(level, boss, spot, target.method_23318())) return spot;
        }
        return null;
    }

    /// Whether the boss can stand at [at]: within 2.5 blocks of [y], no fluid at or under its feet,
    /// solid ground below, and room for its collision box.
    static boolean safe(class_3218 level, Folk boss, class_243 at, double y) {
        // With y = 64, a spot at 66.5 passes and one at 66.6 fails.
        if (Math.abs(at.field_1351 - y) > 2.5) return false;
        var feet = class_2338.method_49638(at);
        if (!level.method_8316(feet).method_15769() || !level.method_8316(feet.method_10074()).method_15769())
            return false;
        // A block below the feet with an empty collision shape counts as no ground.
        if (level.method_8320(feet.method_10074()).method_26220(level, feet.method_10074()).method_1110()) return false;
        // The boss's box for its current pose is moved to the spot and checked against the level
        // for room.
        return level.method_8587(boss, boss.method_18377(boss.method_18376()).method_30757(at));
    }

    /**
     * Hits every line with 8 and 0.7 and traces its trail and end shards, then plays one rift
     * sound for the whole wave rather than one per line.
     */
    private static void riftLines(BossFight fight, class_3218 level, List<Area> lines, int colour) {
        var boss = fight.boss();
        for (var line : lines) {
            fight.hitArea(level, line, 8, 0.7F);
            var dir = class_243.method_1030(0, line.yaw()).method_18805(1, 0, 1).method_1029();
            // i runs from 1 to a(), so a line with a() = 6 gets six puffs one unit apart and none
            // at its start.
            for (int i = 1; i <= line.a(); i++)
                level.method_65096(class_2398.field_11207, line.at().field_1352 + dir.field_1352 * i, line.at().field_1351 + 0.4, line.at().field_1350 + dir.field_1350 * i, 2, 0.15, 0.3, 0.15, 0.01);
            // Shards burst at the far end of the line.
            Vfx.burst(level, OpusParticles.SHARD.get().of(colour, 0.1F), line.at().method_1019(dir.method_1021(line.a())).method_1031(0, 0.5, 0), 10, 0.3, 0.2);
        }
        level.method_8396(null, boss.method_24515(), OpusSounds.RIFT.get(), class_3419.field_15251, 2, 1);
    }
}

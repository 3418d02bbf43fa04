/*
 * Runs the Ember King's fire moves during a boss fight. windup draws the warning effects for a
 * Move on each tick, and strike then delivers the move, mostly through delayed tasks passed to
 * BossFight.schedule so the hits land after the warning. Some state carries from windup to strike:
 * the meteor orb built during windup is taken by strike, and the crack points laid on the first
 * FIRE_LINE windup tick become the positions of the strike's bursts. tick, incoming and slag
 * manage two timed states, a slag shield that heavy hits wear down and a heart window that doubles
 * hits from the front, and clear resets all of it.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.OpusSounds;
import dev.jonas.remains.opus.ability.PowerBlock;
import dev.jonas.remains.opus.ability.PowerOrb;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.vfx.Vfx;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2390;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The Ember King's craft: he burns and rains fire. */
final class Ember {
    private final BossFight f;
    /**
     * Built during a METEOR windup and kept across ticks so each later windup call can move and
     * grow it; strike takes it and sets this field to null, and clear removes it.
     */
    @Nullable private PowerOrb meteor;
    /**
     * Shield hits left. While above zero, incoming returns 0 and each hit of at least 2 lowers it
     * by one. slag sets it to 8.
     */
    private int slag;
    /**
     * Ticks left in the heart window. openHeart sets it to 70 and tick lowers it by one per call;
     * while it is positive, hits from the front are doubled.
     */
    private int heart;
    /**
     * Makes the heart line play only once until clear resets it.
     */
    private boolean heartTold;
    /**
     * FIRE_LINE ground points in three rows of eight, one row per angle offset, so index l*8+s is
     * step s of row l.
     */
    private final List<class_243> cracks = new ArrayList<>();
    /**
     * Display blocks that circle the king while slag is up; platesTick keeps their count in step
     * with slag.
     */
    private final List<PowerBlock> plates = new ArrayList<>();

    /**
     * Orange glow particle, scale 1.4, built once and shared by the windups, ringGlow and the
     * heart effect.
     */
    private static final class_2390 GLOW = new class_2390(
            V11.rgb(1f, 0.35f, 0.05f), 1.4f);

    Ember(BossFight f) {
        this.f = f;
    }

    private Folk king() {
        return f.boss();
    }

    // ----- windup visuals -----

    void windup(class_3218 level, Move m, int left, int total) {
        Folk k = king();
        // Windup progress from 0 to 1. With total 20, left 20 gives 0 and left 5 gives 0.75;
        // max(1, total) avoids division by zero.
        float p = 1f - (float) left / Math.max(1, total);
        switch (m) {
            case FLAME_WHIP -> {
                class_243 h = King.hand(k);
                level.method_65096(class_2398.field_11240, h.field_1352, h.field_1351 - 0.3,
                        h.field_1350, 3, 0.25, 0.3, 0.25, 0.01);
            }
            case ERUPTION -> {
                // Emits only when left is even, which halves the particle rate.
                if (left % 2 != 0) {
                    return;
                }
                for (Area a : f.areas()) {
                    // Density grows with progress, from 4 particles at p=0 to 14 at p=1.
                    level.method_65096(GLOW, a.at().field_1352, a.at().field_1351 + 0.1,
                            a.at().field_1350, 4 + (int) (10 * p), a.a() * 0.4, 0.02, a.a() * 0.4, 0);
                    level.method_65096(class_2398.field_11251, a.at().field_1352,
                            a.at().field_1351 + 0.2, a.at().field_1350, 2, a.a() * 0.3, 0.1,
                            a.a() * 0.3, 0.02);
                    // A second particle kind joins only in the second half of the windup.
                    if (p > 0.5f) {
                        level.method_65096(class_2398.field_11239, a.at().field_1352,
                                a.at().field_1351 + 0.1, a.at().field_1350, 1, a.a() * 0.3, 0, a.a() * 0.3, 0);
                    }
                }
            }
            case EMBER_RAIN, CHANDELIER -> {
                // Emits only on every third value of left.
                if (left % 3 != 0) {
                    return;
                }
                for (Area a : f.areas()) {
                    // Effects start just under the ceiling above each area, which is where fall
                    // launches the drops.
                    class_243 top = ceiling(level, a.at());
                    level.method_65096(m == Move.CHANDELIER ? class_2398.field_11251
                            : class_2398.field_11239, top.field_1352, top.field_1351, top.field_1350, 3, 0.4, 0.1, 0.4, 0);
                    level.method_65096(class_2398.field_18304, top.field_1352, top.field_1351,
                            top.field_1350, 2, 0.4, 0, 0.4, 0);
                    // Left is always a multiple of 3 here, so the extra left % 6 test plays the
                    // sound on every other emitting tick.
                    if (m == Move.CHANDELIER && left % 6 == 0) {
                        level.method_8396(null, class_2338.method_49638(top), class_3417.field_24064,
                                class_3419.field_15251, 1.5f, 0.6f);
                    }
                }
            }
            case METEOR -> {
                // With no area there is nothing to aim at; strike handles the same case by only
                // opening the heart.
                if (f.areas().isEmpty()) {
                    return;
                }
                class_243 c = f.areas().get(0).at();
                class_243 top = ceiling(level, c);
                // The orb slides from the ceiling point toward 3 blocks above the first area,
                // covering 60% of that distance at p=1.
                class_243 at = top.method_35590(c.method_1031(0, 3, 0), p * 0.6);
                // Spawns a new orb if none exists or the old one is no longer alive, with total +
                // 20 as its last spawn argument.
                if (meteor == null || !meteor.method_5805()) {
                    meteor = PowerOrb.spawn(level, at, 0xFF6A14, 0.5f, total + 20);
                }
                if (meteor != null) {
                    meteor.method_24203(at.field_1352, at.field_1351, at.field_1350);
                    // Size grows from 0.6 at p=0 to 2.8 at p=1.
                    meteor.size(0.6f + 2.2f * p);
                }
                if (left % 2 == 0) {
                    level.method_65096(class_2398.field_11237, at.field_1352, at.field_1351 + 0.5,
                            at.field_1350, 2, 0.4, 0.4, 0.4, 0.01);
                }
            }
            case FIRE_LINE -> {
                // Laid out only on the first windup tick (left == total - 1), so the crack pattern
                // stays where the aim pointed at that moment.
                if (left == total - 1) {
                    cracks.clear();
                    class_243 feet = BossFight.groundAt(level, k.method_73189());
                    for (int l = -1; l <= 1; l++) {
                        // Three rows at aimYaw -25, 0 and +25 degrees, flattened to the ground
                        // plane and normalized; each row holds 8 points spaced 1.5 apart, reaching
                        // 12 blocks out.
                        class_243 dir = class_243.method_1030(0, f.aimYaw() + l * 25).method_18805(1, 0, 1).method_1029();
                        for (int s = 1; s <= 8; s++) {
                            cracks.add(BossFight.groundAt(level, feet.method_1019(dir.method_1021(s * 1.5))));
                        }
                    }
                }
                // Points shown per row. cracks.size()/3 is 8 for three full rows, scaled by p*1.4
                // and capped at 1, so at p=0.5 it is (int)(8*0.7)=5 and the rows are fully shown
                // from about p=0.71.
                int shown = (int) (cracks.size() / 3 * Math.min(1f, p * 1.4f));
                for (int l = 0; l < 3; l++) {
                    // The second bound keeps l*8+s inside the list if it holds fewer than three
                    // full rows.
                    for (int s = 0; s < shown && (l * 8 + s) < cracks.size(); s++) {
                        class_243 c = cracks.get(l * 8 + s);
                        // Adding s to left staggers which points glow on a given tick, so the glow
                        // flickers along the row.
                        if ((left + s) % 3 == 0) {
                            level.method_65096(GLOW, c.field_1352, c.field_1351 + 0.05, c.field_1350, 3, 0.35, 0.01, 0.35, 0);
                        }
                        // Only the current front point of each row gets a flat magma sliver, and
                        // only on even ticks.
                        if (s == shown - 1 && left % 2 == 0) {
                            PowerBlock b = PowerBlock.spawn(level, class_2246.field_10092.method_9564(),
                                    c.method_1031(0, -0.02, 0), total);
                            if (b != null) {
                                b.bright().pose(new Quaternionf().rotateY(level.field_9229.method_43057() * 6.28f),
                                        new Vector3f(0.7f, 0.06f, 0.18f), PowerBlock.Pivot.BOTTOM, 0);
                            }
                        }
                    }
                }
            }
            case FIRE_BREATH -> {
                // Takes the mouth height as 85% of the king's height.
                class_243 mouth = k.method_73189().method_1031(0, k.method_17682() * 0.85, 0);
                level.method_65096(class_2398.field_11251, mouth.field_1352, mouth.field_1351, mouth.field_1350,
                        2, 0.15, 0.1, 0.15, 0.02);
            }
            default -> {
            }
        }
    }

    // ----- strike -----

    boolean strike(class_3218 level, Move m) {
        // Returns true when this class handled the move, including cases that end early, and false
        // for any move without a case here.
        Folk k = king();
        switch (m) {
            case FLAME_WHIP -> {
                class_1309 t = f.aim();
                // With no living target the move still counts as handled, but nothing is thrown.
                if (t == null || !t.method_5805()) {
                    return true;
                }
                class_243 from = King.hand(k).method_1031(0, 0.2, 0);
                // Distance sets the value passed to outFor: at d=9, 9/1.8+2 gives 7, which the cap
                // lowers to 6.
                double d = Math.sqrt(t.method_5707(from));
                // Aims at the target's mid-height at speed 1.9.
                class_243 v = t.method_73189().method_1031(0, t.method_17682() * 0.5, 0)
                        .method_1020(from).method_1029().method_1021(1.9);
                KingThrown w = KingThrown.launch(level, k, 5, new class_1799(class_1802.field_8894),
                        from, v, 7);
                w.outFor(Math.min(6, (int) (d / 1.8) + 2));
                level.method_8396(null, k.method_24515(), class_3417.field_15013,
                        class_3419.field_15251, 1.5f, 0.7f);
                f.recover(12);
            }
            // Kind 2, damage 6, plus two extra drops around each nearby foe.
            case EMBER_RAIN -> fall(level, 2, new class_1799(class_1802.field_8354), 6f, 2);
            case CHANDELIER -> {
                // One drop per area, damage 9, and no extra drops aimed at foes.
                fall(level, 1, new class_1799(class_1802.field_16539), 9f, 0);
                f.say(level, "boss.remains.ember_king.chandelier");
            }
            case METEOR -> {
                if (f.areas().isEmpty()) {
                    // With no area the meteor has nowhere to land, but the heart window still
                    // opens.
                    openHeart(level);
                    return true;
                }
                Area a = f.areas().get(0);
                PowerOrb o = meteor;
                // Cleared at once so the next METEOR windup spawns a new orb instead of reusing
                // this one.
                meteor = null;
                if (o != null && o.method_5805()) {
                    class_243 from = o.method_73189();
                    // Moves the orb in four steps along the line to the area at offsets 1 to 4,
                    // then removes it at offset 5, one step after the impact scheduled at offset
                    // 4.
                    for (int i = 1; i <= 4; i++) {
                        class_243 p = from.method_35590(a.at(), i / 4.0);
                        f.schedule(i, () -> o.method_24203(p.field_1352, p.field_1351, p.field_1350));
                    }
                    f.schedule(5, o::method_31472);
                }
                f.schedule(4, () -> {
                    // The impact is skipped if the king has died before it fires.
                    if (!k.method_5805()) {
                        return;
                    }
                    f.hitArea(level, a, 14f, 1.5f);
                    Area.shake(level, a.at(), 1f, 26f, 18);
                    level.method_65096(class_2398.field_11221, a.at().field_1352, a.at().field_1351 + 0.5,
                            a.at().field_1350, 1, 0, 0, 0, 0);
                    f.flamesIn(level, a, 40);
                    f.crackAt(level, a.at(), a.a());
                    level.method_8396(null, class_2338.method_49638(a.at()), class_3417.field_15152.comp_349(),
                            class_3419.field_15251, 3f, 0.6f);
                });
                openHeart(level);
            }
            case FIRE_LINE -> {
                // Copied so the scheduled bursts keep these points even if a later windup clears
                // cracks before they fire.
                List<class_243> all = List.copyOf(cracks);
                for (int i = 0; i < all.size(); i++) {
                    class_243 p = all.get(i);
                    // Step s of every row bursts at offset 2s, so all three rows advance outward
                    // together.
                    int step = i % 8;
                    f.schedule(step * 2, () -> {
                        if (!k.method_5805()) {
                            return;
                        }
                        Area burst = Area.circle(p, 1.2f);
                        for (class_1309 e : f.inArea(level, burst)) {
                            // Entities the 7 damage does not land on get no fire and no upward
                            // push.
                            if (!e.method_64420(k.method_48923().method_48794(), 7f)) {
                                continue;
                            }
                            e.method_5639(4);
                            // The push goes up by 0.55, and field_6037 is set so the changed
                            // velocity is applied to the entity.
                            e.method_5762(0, 0.55, 0);
                            e.field_6037 = true;
                        }
                        for (int h = 0; h < 5; h++) {
                            level.method_65096(class_2398.field_11240, p.field_1352, p.field_1351 + h * 0.5,
                                    p.field_1350, 5, 0.25, 0.2, 0.25, 0.02);
                        }
                        level.method_65096(class_2398.field_11239, p.field_1352, p.field_1351 + 0.2,
                                p.field_1350, 3, 0.3, 0.1, 0.3, 0);
                        // Sound on even steps only, with pitch randomized between 0.9 and 1.1.
                        if (step % 2 == 0) {
                            level.method_8396(null, class_2338.method_49638(p), OpusSounds.FIRE_BURST.get(),
                                    class_3419.field_15251, 1.2f, 0.9f + level.field_9229.method_43057() * 0.2f);
                        }
                    });
                }
                Area.shake(level, k.method_73189(), 0.5f, 14f, 12);
                level.method_8396(null, k.method_24515(), class_3417.field_14833,
                        class_3419.field_15251, 2f, 0.5f);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes one drop point per area, plus extra points for each foe returned by foesNear(level,
     * 20), each offset randomly up to 4 on x and z. Drops launch from the ceiling above each
     * point, 2 offsets apart in list order: 3 areas and 2 foes with extra 2 give 7 drops at
     * offsets 0 to 12.
     */
    private void fall(class_3218 level, int kind, class_1799 look, float dmg, int extra) {
        List<class_243> at = new ArrayList<>();
        for (Area a : f.areas()) {
            at.add(a.at());
        }
        for (class_1309 e : f.foesNear(level, 20)) {
            for (int i = 0; i < extra; i++) {
                at.add(e.method_73189().method_1031(rnd(level, 4), 0, rnd(level, 4)));
            }
        }
        for (int i = 0; i < at.size(); i++) {
            class_243 top = ceiling(level, at.get(i));
            // Each drop launches with only a slight downward push of 0.15.
            f.schedule(i * 2, () -> KingThrown.launch(level, king(), kind, look, top,
                    new class_243(0, -0.15, 0), dmg));
        }
    }

    /**
     * Scans upward from 2 blocks above c, for at most 24 blocks, to the first block with a
     * non-empty collision shape, and returns a point 0.8 below that block's y. With c at y=64 and
     * a roof block at y=70 the result is at y=69.2; if nothing is found it returns c raised by 14.
     */
    static class_243 ceiling(class_3218 level, class_243 c) {
        class_2338.class_2339 m = class_2338.method_49637(c.field_1352, c.field_1351 + 2, c.field_1350).method_25503();
        for (int up = 0; up < 24; up++) {
            if (!level.method_8320(m).method_26220(level, m).method_1110()) {
                return new class_243(c.field_1352, m.method_10264() - 0.8, c.field_1350);
            }
            m.method_10100(0, 1, 0);
        }
        return c.method_1031(0, 14, 0);
    }

    /** Leaves burning magma patches along the breath's path. */
    void breathed(class_3218 level) {
        Folk k = king();
        class_243 dir = class_243.method_1030(0, f.aimYaw()).method_18805(1, 0, 1).method_1029();
        for (int i = 0; i < 4; i++) {
            // Patches sit 2.5, 4, 5.5 and 7 blocks ahead along aimYaw, each moved sideways by a
            // random amount whose spread grows with distance: up to 0.5, 1, 1.5 and 2 either way.
            class_243 p = BossFight.groundAt(level, k.method_73189().method_1019(dir.method_1021(2.5 + i * 1.5))
                    .method_1019(new class_243(-dir.field_1350, 0, dir.field_1352)
                            .method_1021((level.field_9229.method_43058() - 0.5) * (1 + i))));
            PowerBlock b = PowerBlock.spawn(level, class_2246.field_10092.method_9564(),
                    p.method_1031(0, -0.02, 0), 90);
            if (b != null) {
                b.bright().pose(new Quaternionf().rotateY(level.field_9229.method_43057() * 6.28f),
                        new Vector3f(1.3f, 0.05f, 1.1f), PowerBlock.Pivot.BOTTOM, 0);
            }
            // Checks every 6 offsets across 90, so 15 checks per patch. Each check burns foes
            // within 30 whose squared horizontal distance to the patch is under 0.9 and whose
            // height differs by less than 0.6.
            for (int t = 0; t < 90; t += 6) {
                f.schedule(t, () -> {
                    level.method_65096(class_2398.field_11240, p.field_1352, p.field_1351 + 0.1, p.field_1350, 3, 0.5, 0.05, 0.5, 0.01);
                    for (class_1309 e : f.foesNear(level, 30)) {
                        if (class_3532.method_33723(e.method_23317() - p.field_1352)
                                + class_3532.method_33723(e.method_23321() - p.field_1350) < 0.9
                                && Math.abs(e.method_23318() - p.field_1351) < 0.6) {
                            e.method_64420(k.method_48923().method_48794(), 2f);
                            e.method_5639(3);
                        }
                    }
                });
            }
        }
        // The breath also opens the heart window, which openHeart ignores before phase 3.
        openHeart(level);
    }

    void slag(class_3218 level) {
        // Raises the shield to 8 hits, and platesTick turns that into circling plates.
        slag = 8;
        Folk k = king();
        level.method_8396(null, k.method_24515(), class_3417.field_21869, class_3419.field_15251, 2f, 0.5f);
        level.method_65096(new class_2388(class_2398.field_11217, class_2246.field_23869.method_9564()),
                k.method_23317(), k.method_23318() + 1.0, k.method_23321(), 40, 0.4, 0.8, 0.4, 0.1);
        f.say(level, "boss.remains.ember_king.slag");
    }

    void openHeart(class_3218 level) {
        // Does nothing before phase 3, so callers need no phase check of their own.
        if (f.phaseNow() < 3) {
            return;
        }
        // Sets rather than adds, so a second opening restarts the full 70-tick window.
        heart = 70;
        level.method_8396(null, king().method_24515(), class_3417.field_14991, class_3419.field_15251, 2f, 0.5f);
        if (!heartTold) {
            heartTold = true;
            f.say(level, "boss.remains.ember_king.heart");
        }
    }

    void tick(class_3218 level) {
        Folk k = king();
        // Plates follow slag: kept in step while it is up, then all removed once it reaches zero.
        if (slag > 0) {
            platesTick(level);
        } else if (!plates.isEmpty()) {
            dropPlates();
        }
        // field_6012 drives the timing: shield effects every 10 ticks and a ward every 40.
        if (slag > 0 && k.field_6012 % 10 == 0) {
            level.method_65096(new class_2388(class_2398.field_11217, class_2246.field_23869.method_9564()),
                    k.method_23317(), k.method_23318() + 1.0, k.method_23321(), 3, 0.35, 0.6, 0.35, 0.02);
            level.method_65096(class_2398.field_11251, k.method_23317(), k.method_23318() + 1.4,
                    k.method_23321(), 2, 0.3, 0.4, 0.3, 0.01);
            if (k.field_6012 % 40 == 0) {
                Vfx.wardAround(level, k, 0x2A1A14);
            }
        }
        if (heart > 0) {
            heart--;
            // The chest point is 65% of the king's height, 0.35 ahead along body yaw.
            class_243 chest = k.method_73189().method_1031(0, k.method_17682() * 0.65, 0)
                    .method_1019(class_243.method_1030(0, k.field_6283).method_1021(0.35));
            if (heart % 2 == 0) {
                level.method_65096(class_2398.field_11240, chest.field_1352, chest.field_1351, chest.field_1350,
                        2, 0.08, 0.1, 0.08, 0.01);
                level.method_65096(GLOW, chest.field_1352, chest.field_1351, chest.field_1350, 2, 0.1, 0.1, 0.1, 0);
            }
            // The sound plays when heart is 60, 40, 20 and 0.
            if (heart % 20 == 0) {
                level.method_8396(null, k.method_24515(), class_3417.field_15006, class_3419.field_15251, 1.5f, 0.8f);
            }
        }
    }

    /**
     * Returns the damage the king takes: 0 while slagged, double for a frontal hit during the
     * heart window, and otherwise the amount unchanged.
     */
    float incoming(class_3218 level, class_1282 source, float amount) {
        Folk k = king();
        if (slag > 0) {
            // Hits under 2 are fully absorbed without wearing the shield down.
            if (amount >= 2) {
                slag--;
            }
            level.method_65096(new class_2388(class_2398.field_11217, class_2246.field_27115.method_9564()),
                    k.method_23317(), k.method_23318() + 1.2, k.method_23321(), 16, 0.4, 0.5, 0.4, 0.15);
            level.method_8396(null, k.method_24515(), class_3417.field_14583, class_3419.field_15251, 1.5f, 0.6f);
            // The hit that empties the shield announces it and calls stun(50).
            if (slag == 0) {
                level.method_8396(null, k.method_24515(), class_3417.field_15081, class_3419.field_15251, 2f, 0.5f);
                level.method_65096(new class_2388(class_2398.field_11217, class_2246.field_23869.method_9564()),
                        k.method_23317(), k.method_23318() + 1.0, k.method_23321(), 60, 0.5, 0.8, 0.5, 0.2);
                f.say(level, "boss.remains.shield_down");
                f.stun(50);
            }
            return 0f;
        }
        // A source whose method_5526 is null gets no frontal check and deals normal damage.
        if (heart > 0 && source.method_5526() != null) {
            class_243 face = class_243.method_1030(0, k.field_6283).method_18805(1, 0, 1).method_1029();
            class_243 from = source.method_5526().method_73189().method_1020(k.method_73189())
                    .method_18805(1, 0, 1);
            // A hit counts as frontal when the flat direction to the source is within about 72.5
            // degrees of facing (dot > 0.3). A source almost on top of the king is skipped so a
            // near-zero vector is never normalized. A source straight ahead gives dot 1, so 10
            // damage becomes 20.
            if (from.method_1027() > 0.01 && face.method_1026(from.method_1029()) > 0.3) {
                level.method_65096(class_2398.field_11239, k.method_23317(),
                        k.method_23318() + k.method_17682() * 0.65, k.method_23321(), 8, 0.2, 0.2, 0.2, 0);
                level.method_8396(null, k.method_24515(), class_3417.field_14842, class_3419.field_15251, 1.5f, 0.6f);
                return amount * 2f;
            }
        }
        return amount;
    }

    private void platesTick(class_3218 level) {
        Folk k = king();
        // (slag*8+7)/8 is always equal to slag in integer math, so want is slag + 1: 9 plates at
        // full shield and 2 at one hit left.
        int want = (slag * 8 + 7) / 8 + 1;
        // Extra plates are removed from the end with a burst, so each shield hit sheds one plate.
        while (plates.size() > want) {
            PowerBlock p = plates.remove(plates.size() - 1);
            level.method_65096(new class_2388(class_2398.field_11217, class_2246.field_27115.method_9564()),
                    p.method_23317(), p.method_23318() + 0.3, p.method_23321(), 20, 0.2, 0.2, 0.2, 0.15);
            p.method_31472();
        }
        while (plates.size() < want) {
            // Plates alternate between two block states by index and spawn at the king's position.
            PowerBlock p = PowerBlock.spawn(level, plates.size() % 2 == 0 ? class_2246.field_23869.method_9564()
                    : class_2246.field_27115.method_9564(), k.method_73189(), 100_000);
            // If a spawn fails, filling stops for now; the next call tries again.
            if (p == null) {
                return;
            }
            plates.add(p);
        }
        // Positions are updated only on even ticks.
        if (k.field_6012 % 2 != 0) {
            return;
        }
        for (int i = 0; i < plates.size(); i++) {
            // Plates are spaced evenly on a circle of radius 0.55 that turns 0.03 radians per
            // tick.
            double a = i * Math.PI * 2 / plates.size() + k.field_6012 * 0.03;
            // (i*3)%4 runs 0, 3, 2, 1, so heights cycle through 0.25, 0.75, 0.583 and 0.417 of the
            // king's height.
            double y = k.method_17682() * (0.25 + 0.5 * ((i * 3) % 4) / 3.0);
            PowerBlock p = plates.get(i);
            p.method_24203(k.method_23317() + Math.cos(a) * 0.55, k.method_23318() + y,
                    k.method_23321() + Math.sin(a) * 0.55);
            // Each plate faces along its angle and is tilted -0.3, 0 or +0.3 about Z, chosen by
            // i%3.
            p.pose(new Quaternionf().rotateY((float) -a).rotateZ(0.3f * (i % 3 - 1)),
                    new Vector3f(0.55f, 0.5f, 0.12f), PowerBlock.Pivot.CENTRE, 2);
        }
    }

    private void dropPlates() {
        // Clearing the list lets platesTick rebuild from zero if slag is raised again.
        for (PowerBlock p : plates) {
            p.method_31472();
        }
        plates.clear();
    }

    boolean slagged() {
        return slag > 0;
    }

    /** Scatters glow and smoke particles over the ground inside the area. */
    static void ringGlow(class_3218 level, Area a) {
        // Samples 40 random points in a square of half-width max(a(), b()) and draws only those
        // that contains accepts, so the count drawn depends on the area's shape; each fourth
        // sample index that lands inside also adds smoke.
        double r = Math.max(a.a(), a.b());
        for (int i = 0; i < 40; i++) {
            class_243 p = a.at().method_1031(rnd(level, r), 0, rnd(level, r));
            if (a.contains(p)) {
                level.method_65096(GLOW, p.field_1352, p.field_1351 + 0.05, p.field_1350,
                        1, 0.1, 0, 0.1, 0);
                if (i % 4 == 0) {
                    level.method_65096(class_2398.field_11251, p.field_1352, p.field_1351 + 0.1,
                            p.field_1350, 1, 0.1, 0.1, 0.1, 0.01);
                }
            }
        }
    }

    void clear() {
        // Removes the orb and the plates and zeroes both timers; heartTold is reset so the heart
        // line plays again in the next fight.
        if (meteor != null) {
            meteor.method_31472();
        }
        meteor = null;
        heart = 0;
        slag = 0;
        dropPlates();
        heartTold = false;
        cracks.clear();
    }

    private static double rnd(class_3218 level, double r) {
        // Returns a uniform value in [-r, r).
        return (level.field_9229.method_43058() * 2 - 1) * r;
    }
}

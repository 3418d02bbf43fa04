/*
 * Factory methods build a bolt, store its kind and colour in synced data so clients can draw it,
 * set owner, damage and a velocity of the given speed toward a living target or a fixed point,
 * then add it to the level. On each tick the server bends void bolts toward their target and
 * checks for a collision, handing any hit to the entity or block handler through the collision
 * method, which then discards the bolt. The entity and block handlers deal damage and effects and
 * call impact for the shared flash, particles and sound. On the client, each tick records tail
 * positions, emits trail particles and hums. Both sides then advance the position by the velocity
 * themselves, and a bolt that hits nothing is discarded after 120 ticks.
 */
package dev.jonas.remains.opus.vfx;

import dev.jonas.opus.neo.V11;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.boss.Area;
import dev.jonas.remains.opus.living.OpusEntities;

import java.util.ArrayDeque;

import javax.annotation.Nullable;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1675;
import net.minecraft.class_1676;
import net.minecraft.class_1937;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_3966;

/**
 * The mage's bolt. Server-side flight and hits, client-side trail and sound.
 * Four kinds:
 *  - fire: ember trail, sets what it strikes alight
 *  - meteor: dropped from height; on the ground it shakes the area, smokes and burns what is near
 *  - void: shard trail; homes on its target and applies an effect on a hit
 *  - star: drifting shard trail; applies an effect on a hit
 */
public class SpellBolt extends class_1676 {

    /**
     * Only the ordinal travels in KIND, so server and client must agree on this order.
     */
    public enum Kind { FIRE, METEOR, VOID, STAR }

    /**
     * KIND and COLOUR are synced because the client needs them for trail, hum and impact colour;
     * damage and target below are set only by the server-side factories.
     */
    private static final class_2940<Integer> KIND = class_2945.method_12791(SpellBolt.class, class_2943.field_13327);
    private static final class_2940<Integer> COLOUR = class_2945.method_12791(SpellBolt.class, class_2943.field_13327);

    private float damage = 5f;
    /**
     * Stays null for bolts from shootAt, starAt and dropAt and for the client's copy, so only void
     * bolts made through shoot can home.
     */
    private @Nullable class_1309 target;   // void bolts home on this
    /**
     * Ticks lived, counted separately on each side; it drives the 120-tick limit, the hum cadence
     * and the meteor hum pitch.
     */
    private int life;

    /** Recent positions for the client-side tail, newest first. */
    public final ArrayDeque<class_243> trail = new ArrayDeque<>();
    /**
     * With 10, the deque keeps the current position plus the nine before it.
     */
    public static final int TRAIL = 10;

    public SpellBolt(class_1299<? extends SpellBolt> type, class_1937 level) { super(type, level); this.field_5960 = true; }

    /** Looses one bolt of a kind at a target. */
    public static SpellBolt shoot(class_3218 level, class_1309 caster, Kind kind, int colour,
                                  class_243 from, class_1309 target, float speed, float damage) {
        SpellBolt bolt = new SpellBolt(OpusEntities.SPELL_BOLT.get(), level);
        bolt.method_7432(caster);   // the owner's allies are never hit
        bolt.field_6011.method_12778(KIND, kind.ordinal());
        bolt.field_6011.method_12778(COLOUR, colour);
        bolt.damage = damage;
        bolt.target = target;
        bolt.method_33574(from);
        // Direction from the launch point to the centre of the target's box, normalized and scaled
        // so the bolt covers speed blocks per tick; from (0,10,0) to a centre at (0,0,0) at speed
        // 0.9 gives velocity (0,-0.9,0).
        class_243 aim = target.method_5829().method_1005().method_1020(from).method_1029().method_1021(speed);
        bolt.method_18799(aim);
        level.method_8649(bolt);
        return bolt;
    }

    /** Looses one bolt of a kind at a fixed point. */
    public static SpellBolt shootAt(class_3218 level, class_1309 caster, Kind kind, int colour,
                                    class_243 from, class_243 to, float speed, float damage) {
        SpellBolt bolt = new SpellBolt(OpusEntities.SPELL_BOLT.get(), level);
        bolt.method_7432(caster);
        bolt.field_6011.method_12778(KIND, kind.ordinal());
        bolt.field_6011.method_12778(COLOUR, colour);
        bolt.damage = damage;
        bolt.method_33574(from);
        bolt.method_18799(to.method_1020(from).method_1029().method_1021(speed));
        level.method_8649(bolt);
        return bolt;
    }

    /** A striking star aimed at a fixed spot — drops high, falls true. */
    public static SpellBolt starAt(class_3218 level, class_1309 caster, int colour, class_243 spot, float damage) {
        // The start lies up to 1 block off the spot on each horizontal axis and 10 to 16 blocks
        // above it; with every roll at 0.5 it is spot+(0,13,0), about 19 ticks of flight at 0.7.
        class_243 over = spot.method_1031((level.field_9229.method_43058() - 0.5) * 2.0,
                10 + level.field_9229.method_43058() * 6.0, (level.field_9229.method_43058() - 0.5) * 2.0);
        return shootAt(level, caster, Kind.STAR, colour, over, spot, 0.7f, damage);
    }

    /** A meteor dropped onto a fixed spot from high above. */
    public static SpellBolt dropAt(class_3218 level, class_1309 caster, int colour, class_243 spot, float damage) {
        // 11 to 14 blocks above with the same ±1 spread; 12.5 blocks at speed 0.9 is a fall of
        // about 14 ticks.
        class_243 over = spot.method_1031((level.field_9229.method_43058() - 0.5) * 2.0,
                11 + level.field_9229.method_43058() * 3.0, (level.field_9229.method_43058() - 0.5) * 2.0);
        return shootAt(level, caster, Kind.METEOR, colour, over, spot, 0.9f, damage);
    }

    /** A meteor dropped onto a target from high above. */
    public static SpellBolt drop(class_3218 level, class_1309 caster, int colour, class_1309 target, float damage) {
        // The spread is ±1.5 around the target's position, but shoot re-aims the velocity at the
        // centre of its box, so the offset only changes the angle of approach.
        class_243 over = target.method_73189().method_1031((level.field_9229.method_43058() - 0.5) * 3.0,
                11 + level.field_9229.method_43058() * 3.0, (level.field_9229.method_43058() - 0.5) * 3.0);
        return shoot(level, caster, Kind.METEOR, colour, over, target, 0.9f, damage);
    }

    /** A star falling from above the target, with a slight random drift. */
    public static SpellBolt star(class_3218 level, class_1309 caster, int colour, class_1309 target, float damage) {
        class_243 over = target.method_73189().method_1031((level.field_9229.method_43058() - 0.5) * 4.0,
                10 + level.field_9229.method_43058() * 6.0, (level.field_9229.method_43058() - 0.5) * 4.0);
        SpellBolt bolt = shoot(level, caster, Kind.STAR, colour, over, target, 0.7f, damage);
        // Up to ±0.06 per horizontal axis is added after aiming, so the star can land beside the
        // target; a star never homes, so nothing corrects this drift.
        bolt.method_18799(bolt.method_18798().method_1031((level.field_9229.method_43058() - 0.5) * 0.12, 0,
                (level.field_9229.method_43058() - 0.5) * 0.12));
        return bolt;
    }

    /**
     * floorMod keeps any synced number in range: 5 reads as METEOR and -1 as STAR.
     */
    public Kind kind() { return Kind.values()[Math.floorMod(field_6011.method_12789(KIND), Kind.values().length)]; }
    public int colour() { return field_6011.method_12789(COLOUR); }

    /**
     * These defaults (FIRE and an orange) apply until a factory overwrites both values.
     */
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(KIND, 0);
        builder.method_56912(COLOUR, 0xFF7A20);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The pre-increment makes the first tick life 1; the discard happens on tick 121, before
        // any move on that tick.
        if (++life > 120) { method_31472(); return; }
        class_243 v = method_18798();
        if (!method_73183().method_8608()) {
            // Void bolts home: bend toward the live target (a fixed fraction per tick).
            if (kind() == Kind.VOID && target != null && target.method_5805()) {
                // want keeps the current speed but points at the target's centre, and v moves 12%
                // of the way toward it; v=(1,0,0) and want=(0,1,0) give (0.88,0.12,0), length
                // about 0.89, so sharp turns also slow the bolt.
                class_243 want = target.method_5829().method_1005().method_1020(method_73189()).method_1029().method_1021(v.method_1033());
                v = v.method_1019(want.method_1020(v).method_1021(0.12));
            }
            // Entity candidates must pass method_26958, so owner allies and non-living entities
            // cannot be struck.
            class_239 hit = class_1675.method_49997(this, this::method_26958);
            // The collision method dispatches to the entity or block handler and discards the
            // bolt; returning skips the move, so the bolt stays where the hit was found.
            if (hit.method_17783() != class_239.class_240.field_1333) { method_7488(hit); return; }
        } else {
            // Only the client keeps the tail, newest first, trimmed to TRAIL entries.
            trail.addFirst(method_73189());
            while (trail.size() > TRAIL) trail.removeLast();
            trail(v);
            hum();
        }
        // The client moves its own copy the same way, so its trail and hum keep following the
        // flight between updates.
        method_18799(v);
        method_33574(method_73189().method_1019(v));
        this.method_26962();
    }

    /** The bolt hums while it flies, with a sound per kind. */
    private void hum() {
        // Plays on ticks 1, 7, 13 and so on of the client's own count.
        if (life % 6 != 1) return;
        class_3414 hum = switch (kind()) {
            case FIRE -> class_3417.field_14993;
            case METEOR -> class_3417.field_14734;
            case VOID -> class_3417.field_15045;
            case STAR -> class_3417.field_26980;
        };
        // Meteor pitch climbs with age; star pitch wavers.
        float pitch = switch (kind()) {
            case FIRE -> 1.4f + 0f;
            // Tick 1 gives 0.72, tick 13 gives 0.96 and tick 25 gives 1.2.
            case METEOR -> 0.7f + life * 0.02f;    // deep falling drone
            case VOID -> 1.6f;
            case STAR -> 1.5f + field_5974.method_43057() * 0.3f;
        };
        method_73183().method_8486(method_23317(), method_23318(), method_23321(), hum, class_3419.field_15251,
                kind() == Kind.VOID ? 0.6f : 0.5f, pitch, false);
    }

    private void trail(class_243 v) {
        class_1937 level = method_73183();
        int c = colour();
        // Fire emits 3 embers a tick and meteor 4, each placed up to 0.8 of a tick's travel behind
        // the bolt, jittered by ±0.075 and drifting back at 8% of v with a small lift.
        if (kind() == Kind.FIRE || kind() == Kind.METEOR) {
            int n = kind() == Kind.METEOR ? 4 : 3;
            for (int i = 0; i < n; i++) {
                class_243 p = method_73189().method_1020(v.method_1021(field_5974.method_43058() * 0.8));
                level.method_8406(OpusParticles.EMBER.get().of(c, 0.045f + field_5974.method_43057() * 0.045f),
                        p.field_1352 + (field_5974.method_43058() - 0.5) * 0.15, p.field_1351 + (field_5974.method_43058() - 0.5) * 0.15, p.field_1350 + (field_5974.method_43058() - 0.5) * 0.15,
                        -v.field_1352 * 0.08 + (field_5974.method_43058() - 0.5) * 0.03, -v.field_1351 * 0.08 + 0.02, -v.field_1350 * 0.08 + (field_5974.method_43058() - 0.5) * 0.03);
            }
            // smoke thins into the tail, like the wake of a ball of fire
            if (field_5974.method_43048(kind() == Kind.METEOR ? 2 : 3) == 0)
                level.method_8406(class_2398.field_11251, method_23317() - v.field_1352 * 0.5, method_23318() - v.field_1351 * 0.5, method_23321() - v.field_1350 * 0.5, 0, 0.02, 0);
        } else if (kind() == Kind.VOID) {
            // On about half the ticks one shard appears 0.9 from the centre in a random direction,
            // moving inward at 0.18 of its offset plus the bolt's velocity so it keeps pace.
            if (field_5974.method_43048(2) == 0) {
                class_243 off = new class_243(field_5974.method_43058() - 0.5, field_5974.method_43058() - 0.5, field_5974.method_43058() - 0.5).method_1029().method_1021(0.9);
                level.method_8406(OpusParticles.SHARD.get().of(c, 0.045f + field_5974.method_43057() * 0.03f),
                        method_23317() + off.field_1352, method_23318() + off.field_1351, method_23321() + off.field_1350,
                        -off.field_1352 * 0.18 + v.field_1352, -off.field_1351 * 0.18 + v.field_1351, -off.field_1350 * 0.18 + v.field_1350);
            }
        } else { // STAR
            // A shard trails half a tick's travel behind on about half the ticks; a plain particle
            // appears at the bolt on about a third.
            if (field_5974.method_43048(2) == 0)
                level.method_8406(OpusParticles.SHARD.get().of(c, 0.04f + field_5974.method_43057() * 0.03f),
                        method_23317() - v.field_1352 * 0.5, method_23318() - v.field_1351 * 0.5, method_23321() - v.field_1350 * 0.5, 0, 0.01, 0);
            if (field_5974.method_43048(3) == 0)
                level.method_8406(class_2398.field_11207, method_23317(), method_23318(), method_23321(), 0, 0, 0);
        }
    }

    /**
     * The same filter picks the meteor's splash victims, so allies of the owner are spared there
     * too; with no owner every living entity the parent allows qualifies.
     */
    @Override protected boolean method_26958(class_1297 e) {
        return super.method_26958(e) && e instanceof class_1309
                && (method_24921() == null || !method_24921().method_5722(e));
    }

    /**
     * Server only; a struck non-living entity takes no damage and shows no impact.
     */
    protected void method_7454(class_3966 hit) {
        if (!(method_73183() instanceof class_3218 level)) return;
        if (hit.method_17782() instanceof class_1309 e) {
            class_1297 owner = method_24921();
            // The boolean gates fire and effects: if the damage is refused, nothing is applied,
            // but impact effects still show.
            boolean hurt = e.method_64420(method_48923().method_48815(this, owner), damage);
            switch (kind()) {
                case FIRE -> { if (hurt) e.method_5639(3.0f); }
                case METEOR -> { if (hurt) e.method_5639(3.0f); }
                case VOID -> {
                    if (hurt) {   // a hit applies a brief effect and rings around the target
                        // 30 ticks at amplifier 0, credited to the owner, with rings at the feet
                        // and about 0.6 up.
                        e.method_37222(new class_1293(V11.effect(class_1294.field_5902), 30, 0), owner);
                        Vfx.ring(level, OpusParticles.RING.get().of(colour(), 0.5f, 1.3f, 30f), e.method_23317(), e.method_23318() + 0.05, e.method_23321());
                        Vfx.ring(level, OpusParticles.RING.get().of(colour(), 0.35f, 1.2f, 30f), e.method_23317(), e.method_23318() + 0.6, e.method_23321());
                    }
                }
                // 100 ticks at amplifier 0.
                case STAR -> { if (hurt) e.method_37222(new class_1293(V11.effect(class_1294.field_5912), 100, 0), owner); }
            }
            impact(level, hit.method_17784());
        }
    }

    protected void method_24920(class_3965 hit) {
        if (!(method_73183() instanceof class_3218 level)) return;
        // Every block hit shows impact; only a meteor adds the landing below.
        impact(level, hit.method_17784());
        if (kind() == Kind.METEOR) {
            // Meteor landing: debris of the struck block, a shake, smoke and
            // flame, and splash damage that sets nearby targets alight.
            level.method_65096(new class_2388(class_2398.field_11217, level.method_8320(hit.method_17777())),
                    hit.method_17784().field_1352, hit.method_17784().field_1351 + 0.2, hit.method_17784().field_1350,
                    12, 0.4, 0.2, 0.4, 0.15);
            class_243 at = hit.method_17784();
            Area.shake(level, at, 0.22f, 7f, 6);
            level.method_65096(class_2398.field_17430, at.field_1352, at.field_1351 + 0.1, at.field_1350, 2, 0.2, 0.02, 0.2, 0.01);
            level.method_65096(class_2398.field_11239, at.field_1352, at.field_1351 + 0.1, at.field_1350, 3, 0.2, 0.05, 0.2, 0.0);
            // The box is the bolt's own, grown by 1.8 each way around where it stood when the hit
            // was found, which can be up to one tick's travel short of the hit point; each entity
            // inside takes 60% damage (10 becomes 6) and burns only if that damage lands.
            for (class_1309 e : level.method_8390(class_1309.class, method_5829().method_1014(1.8), this::method_26958))
                if (e.method_64420(method_48923().method_48815(this, method_24921()), damage * 0.6f)) e.method_5639(3.0f);
        }
    }

    @Override
    protected void method_7488(class_239 hit) {
        // The parent dispatches to the handlers above; discarding afterwards means every collision
        // ends the bolt, whatever the handler did.
        super.method_7488(hit);
        method_31472();
    }

    private void impact(class_3218 level, class_243 at) {
        int c = colour();
        // Flash size is 1.3 for meteor, 0.9 for void and 0.8 for fire and star; the last argument
        // is 7 for meteor and 5 otherwise.
        float big = kind() == Kind.METEOR ? 1.3f : kind() == Kind.VOID ? 0.9f : 0.8f;
        level.method_65096(OpusParticles.FLASH.get().of(c, big, 2.6f, kind() == Kind.METEOR ? 7f : 5f),
                at.field_1352, at.field_1351 + 0.15, at.field_1350, 1, 0, 0, 0, 0);
        switch (kind()) {
            case FIRE, METEOR -> {
                // 22 embers for a meteor and 14 for fire.
                Vfx.burst(level, OpusParticles.EMBER.get().of(c, 0.09f), at, kind() == Kind.METEOR ? 22 : 14, 0.25, 0.14);
                Vfx.ring(level, OpusParticles.RING.get().of(c, kind() == Kind.METEOR ? 0.9f : 0.5f, 2.5f, 10f), at.field_1352, at.field_1351 + 0.05, at.field_1350);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15013, class_3419.field_15251, 0.8f, 1.1f);
                // A second blast: louder and deeper for meteor, a sharp tap for fire.
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15152.comp_349(),
                        class_3419.field_15251, kind() == Kind.METEOR ? 0.45f : 0.25f,
                        kind() == Kind.METEOR ? 1.3f : 1.7f);
            }
            case VOID -> {
                // Twelve shards start 1.2 from the hit point; with count 0 the deltas act as
                // velocity, so each moves back toward the centre at a quarter of its offset per
                // tick.
                for (int i = 0; i < 12; i++) {
                    class_243 off = new class_243(field_5974.method_43058() - 0.5, field_5974.method_43058() - 0.5, field_5974.method_43058() - 0.5).method_1029().method_1021(1.2);
                    level.method_65096(OpusParticles.SHARD.get().of(c, 0.06f), at.field_1352 + off.field_1352, at.field_1351 + off.field_1351, at.field_1350 + off.field_1350,
                            0, -off.field_1352 * 0.25, -off.field_1351 * 0.25, -off.field_1350 * 0.25, 1);
                }
                Vfx.ring(level, OpusParticles.RING.get().of(c, 0.6f, 0.2f, 8f), at.field_1352, at.field_1351 + 0.05, at.field_1350);
                Vfx.burst(level, OpusParticles.SHARD.get().of(c, 0.07f), at, 14, 0.3, 0.12);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14895, class_3419.field_15251, 0.8f, 0.7f);
            }
            case STAR -> {
                Vfx.burst(level, OpusParticles.SHARD.get().of(c, 0.07f), at, 12, 0.25, 0.12);
                // the fall lands: a shake at its resting place
                Area.shake(level, at, 0.12f, 5f, 4);
                Vfx.ring(level, OpusParticles.RING.get().of(c, 0.5f, 2f, 10f), at.field_1352, at.field_1351 + 0.05, at.field_1350);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26942, class_3419.field_15251, 0.8f, 1.3f);
            }
        }
    }

    /**
     * Renders within 64 blocks, compared as squared distance (4096).
     */
    public boolean method_5640(double dist) { return dist < 64 * 64; }
}

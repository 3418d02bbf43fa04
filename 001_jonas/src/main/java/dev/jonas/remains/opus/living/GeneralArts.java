/*
 * Carries out the generals' arts as static methods that act on the level directly, and provides
 * two shared mechanisms they rely on. A timed effect is a long stored in the entity's Persist data
 * under a mark name, holding the game time at which it ends; has() compares that value with the
 * current time, and the damage hook reads the marks on both attacker and victim. Work that must be
 * undone or delayed goes into the LATER list, which the server-tick listener drains, running each
 * entry once its condition holds or its deadline passes. register() must run once for either
 * mechanism to work.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.opus.neo.Persist;
import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.vfx.Echo;
import dev.jonas.remains.opus.vfx.Vfx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1665;
import net.minecraft.class_1667;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2183;
import net.minecraft.class_2338;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * The arts generals cast.
 *
 * Timed arts leave a mark on the entity holding the game time they expire at;
 * effects that must be undone later go through one shared server-tick queue.
 */
public final class GeneralArts {

    private GeneralArts() {}

    // -- the marks (read where the mark lives, compared against game time) -------

    static final String BLOODLUST = "opus_bloodlust";
    static final String THORNS   = "opus_thorns";
    static final String SHARDS   = "opus_shards";
    static final String FIREBLADE = "opus_fireblade";

    // -- one server tick queue: "do this later" for things that outlive a cast ----

    private record Later(BooleanSupplier until, Runnable then, long by) {}
    /**
     * Filled by later() from casts; entries are removed only by the tick listener in register().
     */
    private static final List<Later> LATER = new ArrayList<>();

    /** Wires the tick queue and the hurt hook. */
    public static void register() {
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) -> {
            // Deadlines in later() come from this same method_30002 level clock, so scheduling and
            // checking share one time source even when the cast happened in another level.
            long now = e.getServer().method_30002().method_75260();
            Iterator<Later> it = LATER.iterator();
            while (it.hasNext()) {
                Later l = it.next();
                // Each entry fires exactly once, when its condition turns true or when now reaches
                // its deadline, whichever comes first; the deadline also ends entries whose
                // condition never holds.
                if (l.until().getAsBoolean() || now >= l.by()) {
                    it.remove();
                    l.then().run();
                }
            }
        });
        NeoForge.EVENT_BUS.addListener(GeneralArts::hurt);
    }

    static void later(class_3218 level, int ticks, BooleanSupplier until, Runnable then) {
        // Example: 40 ticks scheduled at time 1000 gives a deadline of 1040, so the entry runs at
        // 1040 at the latest.
        LATER.add(new Later(until, then, level.method_8503().method_30002().method_75260() + ticks));
    }

    // -- timed arts: a mark on the entity, until-time compared against the clock --

    private static void mark(class_1309 e, String what, int ticks) {
        // Stores an end time of now plus ticks; a new mark replaces the old one rather than adding
        // to it. Example: 160 ticks at time 500 stores 660, and has() is true through 659.
        Persist.of(e).method_10544(what, e.method_73183().method_75260() + ticks);
    }
    private static boolean has(class_1309 e, String what) {
        // An absent key falls back to 0, which is never later than the current time, so it is
        // never active.
        return Persist.of(e).method_68080(what, 0L) > e.method_73183().method_75260();
    }

    /** The marks that act on damage (Bloodlust's heal, Fireblade's burn,
     *  Thorns/Shards' reflection) all ride the hurt hook. */
    private static void hurt(LivingDamageEvent.Post e) {
        class_1309 hurt = e.getEntity();
        // Damage in a non-server level is ignored.
        if (!(hurt.method_73183() instanceof class_3218 level)) return;
        // The attacker must be a living entity other than the victim, so self-inflicted damage
        // triggers none of the marks.
        if (e.getSource().method_5529() instanceof class_1309 by && by != hurt) {
            // Bloodlust: drink half of what was just dealt.
            if (has(by, BLOODLUST)) {
                by.method_6025(e.getNewDamage() * 0.5F);
                Vfx.burst(level, OpusParticles.MOTE.get().of(0xC0201A, 0.07F),
                    by.method_73189().method_1031(0, by.method_17682() * 0.6, 0), 6, 0.3, 0.04);
            }
            // Fireblade: what they hit with it burns.
            if (has(by, FIREBLADE)) hurt.method_5639(3.0F);
            // Thorns / Shards: whoever strikes the marked is struck back.
            if ((has(hurt, THORNS) || has(hurt, SHARDS))
                    && e.getSource().method_5526() == by) {
                // If the victim holds both marks, Shards wins: 3 damage with shard particles,
                // instead of Thorns' 2 with green motes.
                boolean shards = has(hurt, SHARDS);
                by.method_64420(
                    hurt.method_48923().method_48818(hurt), shards ? 3.0F : 2.0F);
                Vfx.burst(level, (shards ? OpusParticles.SHARD.get() : OpusParticles.MOTE.get())
                        .of(shards ? 0xC070FF : 0x6AB040, 0.07F),
                    by.method_73189().method_1031(0, by.method_17682() * 0.5, 0), 8, 0.3, 0.12);
            }
        }
    }

    /** Folk that have cried a line, capped at 1000 entries. */
    static final Set<UUID> CRIED = ConcurrentHashMap.newKeySet();

    /** The line a general gives as their art starts. */
    static void cry(Folk f, Spell s) {
        if (!(f.method_73183() instanceof class_3218 level)) return;
        if (CRIED.size() < 1000) CRIED.add(f.method_5667());
        // The key is the spell's method_15434 string followed by a random 0 or 1, which picks one
        // of two phrasings.
        class_2561 line = class_2561.method_43471(
            "talk.remains.general.cry." + s.method_15434()
                + "." + f.method_59922().method_43048(2));
        // Said aloud, and echoed with the speaker's name to the chat of players
        // within 32 blocks.
        Speech.speak(f, line, Speech.Gesture.POINT, true);
        var shout = class_2561.method_43473()
            .method_10852(f.method_5476()).method_27693(": ")
            .method_10852(line).method_27692(class_124.field_1065);
        // 1024 is 32 squared, because the distance compared here is squared.
        for (class_3222 player : level.method_18456())
            if (player.method_5858(f) < 1024) V11.tell(player, shout);
    }

    // -- area arts ---------------------------------------------------------------

    /** Rally: every ranged ally within 18 blocks looses an arrow at the target. */
    static void volley(class_3218 level, Folk caster, class_1309 at) {
        int shot = 0;
        // Counts living allies of the same faction, other than the caster, whose role is RANGED;
        // the box grows 18 blocks along each axis, so its corners reach farther than 18.
        for (var f : level.method_8390(Folk.class,
                caster.method_5829().method_1014(18),
                f -> f.method_5805() && f.faction() == caster.faction() && f != caster
                    && f.roleData() != null && f.roleData().combat() == Role.Combat.RANGED)) {
            f.method_5988().method_35111(at);
            // Each archer first turns to look at the target, then fires with power 1.
            f.method_7105(at, 1F);
            shot++;
        }
        // With no archers in range, the general shoots instead.
        if (shot == 0) shoot(level, caster, at, 6F);
        level.method_8396(null, caster.method_24515(), class_3417.field_17266.comp_349(),
            class_3419.field_15251, 1.6F, 1.4F);
    }

    /**
     * Builds one arrow owned by from and aimed at the target, with the given base damage.
     */
    private static void shoot(class_3218 level, class_1309 from, class_1309 at, float damage) {
        var arrow = new class_1667(
            level, from, new class_1799(class_1802.field_8107), null);
        arrow.method_7438(damage);
        arrow.field_7572 = class_1665.class_1666.field_7592;
        double dx = at.method_23317() - from.method_23317(), dz = at.method_23321() - from.method_23321();
        // Aims at a third of the target's height, plus 0.2 blocks of lift per block of flat
        // distance to allow for the drop: at 10 blocks that adds 2. The arrow flies at speed 1.8
        // with spread 4.
        arrow.method_7485(dx, at.method_23323(0.33) - arrow.method_23318() + Math.sqrt(dx * dx + dz * dz) * 0.2,
            dz, 1.8F, 4F);
        level.method_8649(arrow);
    }

    static void bulwark(class_3218 level, Folk caster) {
        caster.method_37222(new class_1293(
            V11.effect(class_1294.field_5907), 100, 1, false, false), caster);
        // The steadfast modifier lasts the same 100 ticks as the effect applied above.
        steadfast(level, caster, 100);
        Vfx.wardAround(level, caster, 0xE8C060);
        level.method_8396(null, caster.method_24515(), class_3417.field_15150.comp_349(), class_3419.field_15251, 1.2F, 0.8F);
    }

    private static final class_2960 STEADFAST =
        class_2960.method_60655("opus", "general_steadfast");

    private static void steadfast(class_3218 level, class_1309 e, int ticks) {
        class_1324 attr = e.method_5996(class_5134.field_23718);
        // An entity without this attribute gets no modifier and nothing is scheduled.
        if (attr == null) return;
        // Removing by the same id first means a recast replaces the modifier instead of stacking a
        // second one.
        attr.method_6200(STEADFAST);
        attr.method_26835(new class_1322(STEADFAST, 1.0, class_1322.class_1323.field_6328));
        // Taken off after the given ticks, or at the first server tick after the entity dies.
        later(level, ticks, () -> !e.method_5805(), () -> attr.method_6200(STEADFAST));
    }

    // -- single-target arts ------------------------------------------------------

    /** Leap at the target; the Slam follows on landing, or after two seconds at most. */
    static void leap(class_3218 level, Folk caster, class_1309 at) {
        class_243 delta = at.method_73189().method_1020(caster.method_73189());
        // Flat speed is 0.16 per block of distance, capped at 1.4 from about 8.75 blocks: at 5
        // blocks it is 0.8. Dividing by at least 1 avoids division by zero when the caster is
        // directly over the target.
        double flat = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
        caster.method_18800(delta.field_1352 / Math.max(1, flat) * Math.min(1.4, flat * 0.16),
            0.75, delta.field_1350 / Math.max(1, flat) * Math.min(1.4, flat * 0.16));
        caster.field_6037 = true;
        level.method_8396(null, caster.method_24515(), class_3417.field_14733, class_3419.field_15251, 1F, 1.2F);
        // The Slam waits for the landing and is cast at the original target.
        long from = level.method_75260();
        // Requiring more than 5 elapsed ticks keeps the caster, which is still on the ground at
        // take-off, from triggering the Slam at once; otherwise the Slam fires at the 40-tick
        // deadline.
        later(level, 40, () -> level.method_75260() - from > 5 && caster.method_24828(), () -> {
            // Only the caster's death cancels the Slam; the target is not rechecked.
            if (caster.method_5805()) Spell.SLAM.cast(caster, at);
        });
    }

    static void bloodlust(class_3218 level, Folk caster) {
        mark(caster, BLOODLUST, 160);
        caster.method_37222(new class_1293(
            V11.effect(class_1294.field_5904), 160, 0, false, false), caster);
        Vfx.burst(level, OpusParticles.MOTE.get().of(0xC0201A, 0.09F),
            caster.method_73189().method_1031(0, 1, 0), 24, 0.5, 0.08);
        level.method_8396(null, caster.method_24515(), class_3417.field_14733, class_3419.field_15251, 1.2F, 0.8F);
    }

    /** Nine arrows rain down around the target, one every two ticks. */
    static void arrowStorm(class_3218 level, Folk caster, class_1309 at) {
        var centre = at.method_73189();
        for (int i = 0; i < 9; i++) {
            // The arrow with index i falls 2 + 2i ticks after the cast, so from 2 to 18 ticks.
            int at_i = i;
            later(level, 2 + at_i * 2, () -> false, () -> {
                var arrow = new class_1667(
                    level, caster, new class_1799(class_1802.field_8107), null);
                arrow.method_7438(3);
                arrow.field_7572 = class_1665.class_1666.field_7592;
                // Each arrow starts up to 2.5 blocks off on each axis and 14 blocks above the
                // centre taken at cast time, so a target that moves can leave the area.
                double x = centre.field_1352 + (level.field_9229.method_43058() - 0.5) * 5;
                double z = centre.field_1350 + (level.field_9229.method_43058() - 0.5) * 5;
                arrow.method_5814(x, centre.field_1351 + 14, z);
                // Fired straight down at speed 2.2 with spread 2.
                arrow.method_7485(0, -1, 0, 2.2F, 2F);
                level.method_8649(arrow);
            });
        }
        level.method_8396(null, caster.method_24515(), class_3417.field_14600, class_3419.field_15251, 1.4F, 0.6F);
    }

    /** Blink two blocks behind the target, if both blocks there are free, and face it. */
    static void stepBehind(class_3218 level, Folk caster, class_1309 at, int colour) {
        class_243 look = at.method_5720().method_18805(1, 0, 1).method_1029();
        // The destination is two blocks behind the target along its flattened facing, so its pitch
        // has no effect.
        class_243 to = at.method_73189().method_1020(look.method_1021(2.0));
        class_2338 pos = class_2338.method_49638(to);
        // Both the feet block and the block above must have an empty collision shape; otherwise
        // the art ends here with no echo, move, particles or sound.
        if (!level.method_8320(pos).method_26220(level, pos).method_1110()
                || !level.method_8320(pos.method_10084()).method_26220(level, pos.method_10084()).method_1110()) return;
        class_243 from = caster.method_73189();
        // The echo is left at the old position before the caster moves.
        Echo.leave(level, caster);
        caster.method_5859(to.field_1352, to.field_1351, to.field_1350);
        caster.method_5702(class_2183.class_2184.field_9851, at.method_33571());
        caster.arrived();
        Vfx.burst(level, OpusParticles.MOTE.get().of(colour, 0.08F), from.method_1031(0, 1, 0), 14, 0.4, 0.06);
        Vfx.burst(level, OpusParticles.MOTE.get().of(colour, 0.08F), to.method_1031(0, 1, 0), 14, 0.4, 0.06);
        level.method_8396(null, class_2338.method_49638(from),
            class_3417.field_14879, class_3419.field_15251, 0.8F, 1.2F);
    }

    // -- group buffs -------------------------------------------------------------

    static void thorns(class_3218 level, Folk caster, boolean shards) {
        if (shards) {
            mark(caster, SHARDS, 200);
            caster.method_37222(new class_1293(
                V11.effect(class_1294.field_5907), 200, 0, false, false), caster);
            Vfx.wardAround(level, caster, 0xC070FF);
        } else {
            // No exclusion is applied, so the caster is marked too, along with every living folk
            // of its faction within 10 blocks on each axis.
            for (var f : level.method_8390(Folk.class, caster.method_5829().method_1014(10),
                    f -> f.method_5805() && f.faction() == caster.faction())) {
                mark(f, THORNS, 200);
                Vfx.burst(level, OpusParticles.MOTE.get().of(0x6AB040, 0.07F),
                    f.method_73189().method_1031(0, 1, 0), 10, 0.4, 0.05);
            }
        }
        level.method_8396(null, caster.method_24515(),
            shards ? class_3417.field_26942 : class_3417.field_17615,
            class_3419.field_15251, 1.0F, 0.9F);
    }

    static void stoneRune(class_3218 level, Folk caster) {
        caster.method_37222(new class_1293(
            V11.effect(class_1294.field_5907), 160, 1, false, false), caster);
        steadfast(level, caster, 160);
        // Dust of the block underfoot.
        var under = caster.method_24515().method_10074();
        level.method_65096(new class_2388(
                class_2398.field_11217, level.method_8320(under)),
            caster.method_23317(), caster.method_23318() + 0.2, caster.method_23321(), 24, 0.5, 0.1, 0.5, 0.1);
        level.method_65096(OpusParticles.FLASH.get().of(0x9AA4B4, 0.6F, 2F, 6F),
            caster.method_23317(), caster.method_23318() + 1.2, caster.method_23321(), 1, 0, 0, 0, 0);
        level.method_8396(null, caster.method_24515(), class_3417.field_14833, class_3419.field_15251, 0.8F, 0.6F);
    }

    // -- fire --------------------------------------------------------------------

    static void emberBanner(class_3218 level, Folk caster) {
        // Includes the caster; the effect and the Fireblade mark share the same 240 ticks, so hits
        // burn for as long as the effect lasts.
        for (var f : level.method_8390(Folk.class, caster.method_5829().method_1014(12),
                f -> f.method_5805() && f.faction() == caster.faction())) {
            f.method_37222(new class_1293(
                V11.effect(class_1294.field_5918), 240, 0, false, false), caster);
            mark(f, FIREBLADE, 240);
            Vfx.burst(level, OpusParticles.EMBER.get().of(0xFF6A14, 0.08F),
                f.method_73189().method_1031(0, 1.2, 0), 10, 0.3, 0.06);
        }
        level.method_8396(null, caster.method_24515(), class_3417.field_14991, class_3419.field_15251, 1.4F, 0.7F);
    }

    /** A sweep of fire in front of the caster: enemies within 4.2 blocks in a forward
     *  arc are hit and set alight. */
    static void magmaCleave(class_3218 level, Folk caster) {
        // Forward comes from yaw alone, so looking up or down does not tilt the arc.
        class_243 fwd = class_243.method_1030(0, caster.method_36454());
        for (class_1309 e : level.method_8390(class_1309.class,
                caster.method_5829().method_1009(4, 1.5, 4),
                e -> e.method_5805() && e != caster && !caster.method_5722(e)
                    && (caster.isEnemy(e) || e == caster.method_5968()))) {
            class_243 to = e.method_73189().method_1020(caster.method_73189()).method_18805(1, 0, 1);
            // A dot product under 0.3 means more than about 72.5 degrees off forward, so the arc
            // covers about 145 degrees in total.
            if (to.method_1033() > 4.2 || to.method_1029().method_1026(fwd) < 0.3) continue;
            // Sets the target burning only when the 7 damage actually landed.
            if (e.method_64420(caster.method_48923().method_48812(caster), 7)) e.method_5639(4);
        }
        // The wave itself, drawn forward of them in a fan.
        for (int i = -6; i <= 6; i++) {
            class_243 d = class_243.method_1030(0, caster.method_36454() + i * 10).method_1021(2.6);
            level.method_65096(OpusParticles.EMBER.get().of(0xFF6A14, 0.1F),
                caster.method_23317() + d.field_1352, caster.method_23318() + 1, caster.method_23321() + d.field_1350, 2, 0.1, 0.1, 0.1, 0.02);
        }
        level.method_8396(null, caster.method_24515(), class_3417.field_14706, class_3419.field_15251, 1.2F, 0.7F);
        level.method_8396(null, caster.method_24515(), class_3417.field_15013, class_3419.field_15251, 1.0F, 0.9F);
    }

    // -- pull --------------------------------------------------------------------

    static void pull(class_3218 level, Folk caster, class_1309 at) {
        class_243 d = caster.method_73189().method_1020(at.method_73189());
        // The length is at least 1, so a target standing on the caster does not divide by zero.
        double len = Math.max(1, d.method_1033());
        // Pulls toward the caster at 0.18 per block of distance, capped at 1.6: at 5 blocks the
        // pull is 0.9, plus a fixed 0.35 upward.
        at.method_5762(d.field_1352 / len * Math.min(1.6, len * 0.18), 0.35, d.field_1350 / len * Math.min(1.6, len * 0.18));
        at.field_6037 = true;
        at.method_64420(caster.method_48923().method_48815(caster, caster), 2F);
        // Eleven shard points along the line from the target back to the caster, one block up.
        for (int i = 0; i <= 10; i++) {
            class_243 point = at.method_73189().method_1019(d.method_1021(i / 10.0)).method_1031(0, 1, 0);
            level.method_65096(OpusParticles.SHARD.get().of(0xC070FF, 0.06F),
                point.field_1352, point.field_1351, point.field_1350, 1, 0.05, 0.05, 0.05, 0);
        }
        level.method_8396(null, at.method_24515(), class_3417.field_14879, class_3419.field_15251, 1F, 0.5F);
    }
}

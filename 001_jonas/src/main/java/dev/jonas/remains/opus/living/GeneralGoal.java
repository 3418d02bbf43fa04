/*
 * Runs a folk's casting as an AI goal. The start check runs about one tick in twelve; it gathers
 * the spells that are off cooldown and whose conditions hold, picks one at random and fixes its
 * target. Starting cries the line and prepares the spell. Each tick then counts the windup down,
 * shows a flash with six ticks left, and casts at zero before setting a cooldown. The ready map
 * holds, for each spell, the folk age at which it may be picked again; interrupting the goal
 * before the cast sets a 40-tick breather.
 */
package dev.jonas.remains.opus.living;

import dev.jonas.remains.opus.OpusParticles;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/** A general announces the art it is about to use, then winds up and casts it.
 *  The arts come from the folk's own spell list. */
public class GeneralGoal extends class_1352 {

    private final Folk folk;
    /**
     * Values are folk ages in ticks; a spell with no entry counts as ready from age 40.
     */
    private final Map<Spell, Integer> ready = new EnumMap<>(Spell.class);
    private Spell casting;
    private class_1309 at;
    private int windup;

    public GeneralGoal(Folk folk) {
        this.folk = folk;
        // Claims both control flags, so no other goal using those flags runs during the windup.
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 t = folk.method_5968();
        if (t == null || !t.method_5805() || folk.spells().isEmpty()) return false;
        // A general considers its arts now and again, not every tick.
        if (folk.method_59922().method_43048(12) != 0) return false;
        int now = folk.field_6012;
        double distance = folk.method_5858(t);
        List<Spell> can = new ArrayList<>();
        for (Spell s : folk.spells()) {
            if (ready.getOrDefault(s, 40) > now) continue;
            // A helping art needs someone to help, not range or line of sight to the
            // target.
            if (s.aid) {
                if (s.aidFor(folk) == null) continue;
            } else if (!(distance <= s.reach * s.reach) || !folk.method_5985().method_6369(t)) {
                continue;
            }
            can.add(s);
        }
        if (can.isEmpty()) return false;
        casting = can.get(folk.method_59922().method_43048(can.size()));
        // A helping art targets whoever aidFor returns, which can differ from the attack target.
        at = casting.aid ? casting.aidFor(folk) : t;
        return at != null;
    }

    @Override
    public void method_6269() {
        windup = casting.windup;
        folk.setCasting(casting);
        folk.method_5942().method_6340();
        // The line first, then the act.
        GeneralArts.cry(folk, casting);
        casting.prepare(folk, at, windup);
    }

    @Override
    public boolean method_6266() {
        // Runs until the windup is over or the caster dies.
        return casting != null && windup > 0 && folk.method_5805();
    }

    @Override
    public boolean method_38846() { return true; }

    @Override
    public void method_6268() {
        if (casting == null) return;
        folk.method_5942().method_6340();
        class_1309 t = folk.method_5968();
        // Keeps looking at the current attack target, which for a helping art is not the spell's
        // own target.
        if (t != null) folk.method_5988().method_6226(t, 30, 30);
        // Late in the windup a flash in the spell's colour shows above the caster.
        if (windup == 6 && folk.method_73183() instanceof class_3218 level) {
            class_243 hands = folk.method_73189().method_1031(0, folk.method_17682() + 0.2, 0);
            level.method_65096(OpusParticles.FLASH.get().of(casting.colour, 0.7F, 2.2F, 5F),
                hands.field_1352, hands.field_1351, hands.field_1350, 1, 0, 0, 0, 0);
            level.method_8396(null, folk.method_24515(), class_3417.field_23116,
                class_3419.field_15251, 0.55F, 1.7F);
        }
        if (--windup <= 0) {
            // The spell is cast only if its target is still alive, but the cooldown is set either
            // way. Example: cooldown 100 at age 1000 makes it ready again at an age from 1100 to
            // 1139.
            if (at.method_5805()) casting.cast(folk, at);
            // Cooldown plus up to two seconds of jitter.
            ready.put(casting, folk.field_6012 + casting.cooldown + folk.method_59922().method_43048(40));
        }
    }

    @Override
    public void method_6270() {
        // A positive windup means the goal stopped before the cast; after a finished cast windup
        // is 0, so the longer cooldown set during the tick stays in place.
        if (casting != null && windup > 0) ready.put(casting, folk.field_6012 + 40); // cancelled: short breather
        casting = null;
        folk.setCasting(null);
    }
}

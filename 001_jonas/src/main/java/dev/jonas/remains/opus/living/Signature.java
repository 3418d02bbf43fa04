package dev.jonas.remains.opus.living;

import dev.jonas.remains.opus.boss.Area;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/** Casts the folk's spells at its target, one at a time, each with a wind-up and a cooldown.
 *  Unique ones call two guards when below half health. */
public class Signature extends class_1352 {

    private final Folk folk;
    /**
     * The tick at which each spell may next be cast. An unlisted spell counts as 20, so nothing is
     * cast before the folk's tick 20.
     */
    private final Map<Spell, Integer> ready = new EnumMap<>(Spell.class);
    private Spell casting;
    private class_1309 at;
    private Area mark;
    private int windup;
    private boolean called;

    public Signature(Folk folk) { this.folk = folk; }

    @Override
    public boolean method_6264() { return folk.method_5968() != null && folk.method_5968().method_5805(); }

    @Override
    public boolean method_38846() { return true; }

    @Override
    public void method_6270() { this.casting = null; folk.setCasting(null); }

    @Override
    public void method_6268() {
        class_1309 t = folk.method_5968();
        if (t == null) return;
        int now = folk.field_6012;

        // the unique call out at half
        if (folk.unique() && !called && folk.method_6032() < folk.method_6063() * 0.5f) {
            // Set once and never reset, so guards come only once per goal instance.
            called = true;
            callGuards();
        }

        // mid-motion: hold, then it lands
        if (casting != null) {
            // A non-aid spell with a mark keeps the folk standing during its wind-up.
            if (mark != null && !casting.aid) folk.method_5942().method_6340();
            if (--windup <= 0) {
                // If the target died during the wind-up nothing is cast, but the cooldown still
                // applies.
                if (at.method_5805()) casting.cast(folk, at, mark);
                // The cooldown plus 0 to 29 ticks.
                ready.put(casting, now + casting.cooldown + folk.method_59922().method_43048(30));
                casting = null;
                folk.setCasting(null);
            }
            return;
        }

        // otherwise: the first spell with its cooldown done commits, in order, one at a time
        double d = folk.method_5858(t);
        // The order of the spells list is the priority.
        for (Spell s : folk.spells()) {
            if (ready.getOrDefault(s, 20) > now) continue;
            // aid spells are only tried every tenth tick
            if (s.aid && (now + folk.method_5628()) % 10 != 0) continue;
            // a helper with nobody to help just waits, an attack needs the target in reach
            class_1309 who = s.aid ? s.aidFor(folk) : d <= s.reach * s.reach ? t : null;
            if (who == null) continue;
            casting = s;
            at = who;
            // aid winds up in half the time
            windup = s.aid ? Math.max(6, s.windup / 2) : s.windup;
            folk.setCasting(s);
            mark = s.prepare(folk, who, windup);
            return;
        }
    }

    /** Spawns two guards of the folk's faction near it and tells players close by. */
    private void callGuards() {
        if (!(folk.method_73183() instanceof class_3218 level)) return;
        String role = switch (folk.faction()) {
            case BARROW -> "barrow_knight";
            case TUSK -> "tusk_warrior";
            case ELVES -> "elf_ranger";
            case GUILD -> "guild_guard";
            case ASHEN -> "ashen_warrior";
            case VOIDBORN -> "void_sentinel";
            case DWARVES -> "dwarf_warrior";
            default -> null;
        };
        // Factions not listed call nobody.
        if (role == null) return;
        for (int k = 0; k < 2; k++) {
            // Within 4 blocks on each side at the folk's height, then moved to open ground within
            // 2. Falls back to the folk's own position when none is found.
            class_2338 at = folk.method_24515().method_10069(folk.method_59922().method_43048(9) - 4, 0, folk.method_59922().method_43048(9) - 4);
            at = Routine.lieDown(folk, at, 2);
            Folk guard = FolkEggItem.spawn(level, at != null ? at : folk.method_24515(),
                    class_2960.method_60655("remains", role));
            if (guard != null) {
                // Guards keep to the caller's home with a range of 12.
                if (folk.home() != null) guard.setHome(folk.home(), 12);
                guard.method_5980(folk.method_5968());
            }
        }
        class_2561 msg = class_2561.method_43469("message.remains.calls_guards", folk.method_5476())
                .method_27692(class_124.field_1061);
        for (class_3222 p : level.method_18456())
            if (p.method_5858(folk) < 48 * 48) p.method_7353(msg, false);
    }
}

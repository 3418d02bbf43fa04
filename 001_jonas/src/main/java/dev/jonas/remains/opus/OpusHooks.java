/*
 * Answers the shared remains code through RemainsHooks. A player's people, figure variant and look
 * come from their Kin, but only while kins are on and the Kin is not vanilla. Non-player Folk
 * report their own race. Corpse searches and takings go to the Chronicle; living and story are
 * always true, and tell always returns false.
 */
package dev.jonas.remains.opus;

import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.Person;
import dev.jonas.remains.Race;
import dev.jonas.remains.RemainsHooks;
import dev.jonas.remains.opus.chronicle.Chronicle;
import dev.jonas.remains.opus.kin.Kin;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Folk;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

final class OpusHooks implements RemainsHooks.Hooks {

    public Person person(class_3222 p) {
        Kin k = Kins.of(p);
        // The variant is painted, clamped at zero, modulo the race's variant count (at least 1):
        // painted 5 with 3 variants gives 2, painted -1 gives 0, and 0 variants gives 0.
        return Kins.on() && !k.vanilla() ? new Person(k.race(), Math.max(0, k.painted()) % Math.max(1, k.race().variants())) : Person.DEFAULT;
    }

    public Race race(class_1309 e) {
        if (e instanceof class_1657 p) {
            if (!Kins.on()) return null;
            Kin k = Kins.of(p);
            return k.vanilla() ? null : k.race();
        }
        return e instanceof Folk f ? f.race() : null;
    }

    public String look(class_3222 p) {
        Kin k = Kins.of(p);
        var design = Kins.on() && !k.vanilla() ? k.design() : null;
        if (design == null) return "";
        // A player's own design with colours becomes design@colours, so design d with colours a
        // and b gives d@a,b; otherwise the design is returned alone.
        return k.own() && !k.colours().isEmpty() ? design + "@" + String.join(",", k.colours()) : design;
    }

    public boolean living() {
        return true;
    }

    public boolean story() {
        return true;
    }

    public void readPage(class_3222 player, CorpseBlockEntity body, class_2338 pos) {
        // The Chronicle hears of a search only when markSearched returns true for this player.
        if (body.markSearched(player.method_5667())) Chronicle.searchedOnly(player, body);
    }

    public void took(class_3222 player, CorpseBlockEntity body, class_1799 stack, int count) {
        Chronicle.took(player, body, stack, count);
    }

    public boolean tell(class_5281 level, class_2338 pos, String id, class_5819 rng) {
        return false;
    }
}

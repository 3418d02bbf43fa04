/*
 * Fills Skarrn's static hook fields and TrollClub.MIGHTY with callbacks into Opus: the orc race
 * check, beast greeting and answer dialog, colossus dialog held per colossus, icicle block tests
 * and the ward effect. Each hook is only a field assignment, so it has effect only once register
 * has run.
 */
package dev.jonas.remains.opus.beast;

import dev.jonas.remains.Race;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.client.KinClient;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.vfx.Vfx;
import dev.jonas.skarrn.beasts.Hooks;
import dev.jonas.skarrn.beasts.IceColossus;
import dev.jonas.skarrn.item.TrollClub;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1308;
import net.minecraft.class_3222;

/**
 * Installs Opus's hooks into Skarrn's beasts: the orc check for the troll
 * club, beast and colossus dialog, the icicle checks and the ward effect.
 */
final class BeastVoices {
    private BeastVoices() {}

    /**
     * Weak keys let an unreferenced colossus drop its ColossusTalk, while each live colossus keeps
     * one instance shared by its hello and answer calls.
     */
    private static final Map<IceColossus, ColossusTalk> COLOSSI =
        new WeakHashMap<>();

    private static ColossusTalk talk(IceColossus it) {
        return COLOSSI.computeIfAbsent(it, k -> new ColossusTalk(it));
    }

    static void register() {
        // Chooses the source of the race by side: when method_8608 is true it asks KinClient,
        // otherwise Kins.
        TrollClub.MIGHTY = p ->
            (p.method_73183().method_8608()
                ? KinClient.raceOf(p)
                : Kins.race(p))
                == Race.ORC;

        Hooks.VOICE =
            new Hooks.Voice() {
                // A draw of 0 uses key.meet and draws 1 or 2 use key.meet2 or key.meet3. Answer 1
                // is the main fight option and 3 the ask option.
                @Override public boolean meet(class_3222 p, class_1308 who, String key) {
                    // Pick one of three greeting variants.
                    int v = who.method_59922().method_43048(3);
                    BeastTalk.say(p, who, BeastTalk.t(key + ".meet" + (v == 0 ? "" : String.valueOf(v+1))),
                        who.method_5476(),
                        List.of(BeastTalk.main(1, key + ".a_fight"),
                            BeastTalk.opt(3, key + ".a_ask")), false);
                    return true;
                }

                @Override public void answer(class_3222 p, class_1308 who, String key, int choice) {
                    // Choice 3 gets the .r3 line and any other choice .r1. The reply ends the
                    // dialog with no options.
                    BeastTalk.say(p, who,
                        BeastTalk.t(key + (choice == 3 ? ".r3" : ".r1")),
                        who.method_5476(), List.of(), true);
                }
            };

        Hooks.COLOSSUS =
            new Hooks.ColossusTalk() {
                @Override public void hello(class_3222 p, IceColossus it) { talk(it).hello(p); }
                @Override public void answer(class_3222 p, IceColossus it, int c) { talk(it).answer(p, c); }
            };

        Hooks.ICICLE = s -> s.method_27852(
            OpusBlocks.ICICLE.get());

        // True only for the icicle block whose TIP property is also set.
        Hooks.ICICLE_TIP = s -> s.method_27852(
            OpusBlocks.ICICLE.get())
            && s.method_11654(OpusBlocks.Icicle.TIP);

        Hooks.WARD = Vfx::ward;
    }
}

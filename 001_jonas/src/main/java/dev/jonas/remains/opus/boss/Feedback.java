/*
 * Reports boss-fight results to an optional class found by reflection. register adds a death
 * listener that reports players killed by a fighting Folk through fell, and won reports a boss
 * defeat. Both target methods are looked up lazily, once, by look and then called statically; a
 * method that is not found stays null, and that report does nothing.
 */
package dev.jonas.remains.opus.boss;

import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingDeathEvent;
import dev.jonas.remains.opus.living.Folk;

import java.lang.reflect.Method;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Reports boss fights to the codex, and only if the codex is there to hear it.
 * Its methods are found once, by name, never by import.
 */
public final class Feedback {
    /**
     * Static handles set by look; null if not found.
     */
    private static Method won;
    private static Method fell;
    /**
     * Set before the lookup, so a failed lookup is never retried.
     */
    private static boolean looked;

    private Feedback() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent e) -> {
            class_1309 victim = e.getEntity();
            if (victim instanceof class_3222 p) {
                class_1297 attacker = e.getSource().method_5529();
                // Reported only when the killer is a Folk with a fight; fell receives the player,
                // the fight id and the boss's name text.
                if (attacker instanceof Folk f && f.fight() != null) {
                    call(fell(), p, id(f), f.method_5476());
                }
            }
        });
    }

    public static void won(Folk boss, class_1297 killer) {
        if (boss.fight() != null) {
            call(won(), boss, id(boss), boss.method_5476(), killer);
        }
    }

    private static class_2960 id(Folk f) {
        // The id uses the opus namespace and the fight kind's role as its path.
        return class_2960.method_60655("opus", f.fight().kind.role);
    }

    private static Method won() {
        look();
        return won;
    }

    private static Method fell() {
        look();
        return fell;
    }

    /**
     * Synchronized so concurrent first calls run the lookup only once.
     */
    private static synchronized void look() {
        if (looked) {
            return;
        }
        looked = true;
        try {
            Class<?> c = Class.forName("dev.jonas.skarrn.bestiary.Suggestion");
            won = c.getMethod("won", class_1297.class, class_2960.class, class_2561.class, class_1297.class);
            fell = c.getMethod("fell", class_3222.class, class_2960.class, class_2561.class);
        } catch (Throwable absent) {
        }
    }

    private static void call(Method m, Object... args) {
        if (m == null) {
            return;
        }
        try {
            // Invoked with a null receiver, so the targets must be static; any failure, including
            // an exception thrown by the target, is ignored.
            m.invoke(null, args);
        } catch (Throwable swallowed) {
        }
    }
}

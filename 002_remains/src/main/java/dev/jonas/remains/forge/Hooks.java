/*
 * Static helpers for mixins. One reads an explosion's centre through an accessor. The others
 * collect a dying entity's item drops, post them as a LivingDropsEvent and then spawn them.
 * startCapture, capture and finishCapture share two static fields and must run in that order for
 * the same entity, with only one capture active at a time.
 */
package dev.jonas.remains.forge;

import dev.jonas.remains.forge.event.entity.living.LivingDropsEvent;
import dev.jonas.remains.forge.mixin.ExplosionPosition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1927;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/**
 * Static helpers called from the mod's mixins.
 */
public final class Hooks {
    private Hooks() {
    }

    /** The explosion's centre, read through its accessor mixin. */
    public static class_243 position(class_1927 e) {
        ExplosionPosition p = (ExplosionPosition) e;
        return new class_243(p.remains$x(), p.remains$y(), p.remains$z());
    }

    // ---- LivingDropsEvent capture ----

    private static List<class_1542> capturing;
    private static class_1309 capturer;

    public static boolean startCapture(class_1309 dying) {
        // A running capture is kept and the nested call gets false; items captured afterwards
        // still go to the running list.
        if (capturing != null)
            return false;
        capturing = new ArrayList<>();
        capturer = dying;
        return true;
    }

    public static boolean capture(class_1542 item) {
        if (capturing == null)
            return false;
        capturing.add(item);
        return true;
    }

    /** Posts the captured drops and spawns them unless the event was canceled. */
    public static void finishCapture(class_1309 dying, class_1282 source, boolean recentlyHit) {
        // Identity check: a call for any other entity returns early and leaves the running capture
        // intact.
        if (capturer != dying)
            return;
        List<class_1542> drops = capturing;
        // Both fields are cleared before posting, so a startCapture made during the event
        // succeeds.
        capturing = null;
        capturer = null;
        boolean canceled = Bus.INSTANCE.post(new LivingDropsEvent(dying, source, drops, 0, recentlyHit));
        if (!canceled && dying.method_37908() instanceof class_3218 level)
            for (class_1542 item : drops)
                level.method_8649(item);
    }
}

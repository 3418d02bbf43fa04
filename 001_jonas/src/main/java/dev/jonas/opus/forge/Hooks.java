package dev.jonas.opus.forge;

import dev.jonas.opus.forge.common.ForgeMod;
import dev.jonas.opus.forge.event.entity.living.LivingDropsEvent;
import dev.jonas.opus.forge.mixin.ExplosionPosition;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1927;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Helpers called from mixins for behaviour the crossloader shares with NeoForge but Fabric
 * lacks: death-drop capture, explosion positions, entity reach and player language.
 */
public final class Hooks {
    private Hooks() {}

    /** Exposes the language a player's client reported. */
    public interface Language { String opus$language(); }

    /**
     * Static state: only one capture can run at a time, across every entity and thread, with no
     * locking.
     */
    private static List<class_1542> capturing;
    private static class_1309 capturer;

    /** The origin of {@code e}, read through the {@link ExplosionPosition} accessor. */
    public static class_243 position(class_1927 e) {
        var p = (dev.jonas.opus.forge.mixin.ExplosionPosition) e;
        return new class_243(p.opus$x(), p.opus$y(), p.opus$z());
    }

    /**
     * Begins capturing the drops of {@code dying}; returns false if a capture is already running.
     */
    public static boolean startCapture(class_1309 dying) {
        // A nested capture is refused, and the caller has to drop the item normally.
        if (capturing != null) return false;
        capturing = new java.util.ArrayList<>();
        capturer = dying;
        return true;
    }

    /** Adds {@code item} to the running capture; returns false if none is running. */
    public static boolean capture(class_1542 item) {
        // With no capture running, the item is not held; the caller decides what to do with it.
        if (capturing == null) return false;
        capturing.add(item);
        return true;
    }

    /**
     * Ends the capture started for {@code dying}, posts a {@link LivingDropsEvent} and, unless
     * it is cancelled, spawns the captured drops into the world.
     */
    public static void finishCapture(class_1309 dying, net.minecraft.class_1282 source, boolean recentlyHit) {
        // A finish from any other entity is ignored and leaves the capture open. Until the
        // capturer finishes, every new startCapture is refused.
        if (capturer != dying) return;
        var drops = capturing;
        capturing = null;
        capturer = null;

        // The looting level is always 0.
        boolean canceled = Bus.INSTANCE.post(new LivingDropsEvent(
            dying, source, drops, /* lootingLevel */ 0, recentlyHit));
        // Drops are only spawned on a class_3218 level; otherwise they are discarded.
        if (!canceled && dying.method_37908() instanceof class_3218 level) {
            for (var item : drops) {
                level.method_8649(item);
            }
        }
    }

    /**
     * The player's entity reach: the entity reach attribute plus 2 in creative; a player without
     * the attribute gets 5 in creative and 3 otherwise.
     */
    public static double entityReach(class_1657 p) {
        // For example, an attribute value of 4.5 gives 6.5 in creative and 4.5 otherwise.
        var reach = p.method_5996(ForgeMod.ENTITY_REACH.get());
        return reach != null
            ? reach.method_6194() + (p.method_7337() ? 2 : 0)
            : (p.method_7337() ? 5.0 : 3.0);
    }

    /** A player's language as their client reported it, defaulting to {@code en_us}. */
    public static String language(class_3222 p) {
        // Null means the client has not reported a language yet.
        String l = ((Language) p).opus$language();
        return l == null ? "en_us" : l;
    }
}

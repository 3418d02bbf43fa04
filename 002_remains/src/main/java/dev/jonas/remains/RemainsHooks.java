package dev.jonas.remains;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

/**
 * Hooks core code calls. The defaults do nothing harmful unless another
 * implementation is set.
 */
public final class RemainsHooks {

    private RemainsHooks() {}

    /**
     * Every method has a default, so an implementation overrides only what it needs.
     */
    public interface Hooks {

        /** False by default. */
        default boolean living() {
            return false;
        }

        /** False by default. */
        default boolean story() {
            return false;
        }

        /** The person for this player; the default person unless overridden. */
        default Person person(class_3222 owner) {
            return Person.DEFAULT;
        }

        /** Empty by default. */
        default String look(class_3222 owner) {
            return "";
        }

        /** Called when the player reads a page of a body. */
        default void readPage(class_3222 owner, CorpseBlockEntity body, class_2338 pos) {}

        /** Called when the player took items from a body. */
        default void took(class_3222 owner, CorpseBlockEntity body, class_1799 stack, int count) {}

        /**
         * Returns false by default.
         */
        default boolean tell(class_5281 level, class_2338 pos, String where, class_5819 rnd) {
            return false;
        }
    }

    /**
     * Starts as an implementation that keeps every default; set() replaces it as a whole.
     */
    private static Hooks hooks = new Hooks() {};

    /**
     * next must not be null, or every later call through get(), living() or story() throws.
     */
    public static void set(Hooks next) {
        hooks = next;
    }

    public static Hooks get() {
        return hooks;
    }

    /**
     * These read the current hooks at call time, so they follow a later set().
     */
    public static boolean living() {
        return hooks.living();
    }

    public static boolean story() {
        return hooks.story();
    }
}

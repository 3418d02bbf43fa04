package dev.jonas.opus.neo.neoforge.common;

/**
 * Opus compat replacement for {@code net.neoforged.neoforge.common.ItemAbility}.
 *
 * <p>An item ability identified only by its name; no registry is kept.
 *
 * @param name the name of this ability (e.g. {@code "sword_dig"})
 */
public record ItemAbility(String name) {

    /**
     * Create a new ability with the given name.
     *
     * @param name the name of the ability
     * @return a new {@link ItemAbility} instance
     */
    public static ItemAbility get(String name) {
        // Returns a new instance on each call. Equal names give equal records, but two results are
        // never the same object.
        return new ItemAbility(name);
    }
}

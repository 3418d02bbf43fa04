package dev.jonas.opus.forge.fml;

import java.util.Optional;

/**
 * Handle identifying a loaded mod; it exists for API compatibility with code written against Forge.
 */
public final class ModContainer {
    /**
     * Compared with each listed mod's id; when none matches, getModInfo builds a fallback entry
     * from this id.
     */
    private final String id;

    /**
     * Creates a container for the given mod id.
     *
     * @param id the loaded mod's id
     */
    public ModContainer(String id) {
        this.id = id;
    }

    /**
     * @return the mod id.
     */
    public String getModId() {
        return id;
    }

    /**
     * Returns the {@link ModList.ModInfo} listed for this mod.
     *
     * @return the mod's metadata
     */
    public ModList.ModInfo getModInfo() {
        // Falls back to a minimal entry when the mod is not listed.
        return ModList.get().getMods().stream()
            .filter(mod -> mod.getModId().equals(id))
            .findFirst()
            .orElse(new ModList.ModInfo(id, "0", id));
    }

    /**
     * No custom extensions are supported.
     *
     * @param type the extension class
     * @return never present
     */
    public <T> Optional<T> getCustomExtension(final Class<T> type) {
        // Always empty whatever type is asked for, so callers must handle absence.
        return Optional.empty();
    }
}

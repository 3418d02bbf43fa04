/*
 * Wraps a mod id and looks up its ModInfo in ModList by matching that id, taking the first match.
 */
package dev.jonas.remains.forge.fml;

import java.util.Optional;

public final class ModContainer {
    private final String id;

    public ModContainer(String id) {
        this.id = id;
    }

    public String getModId() {
        return id;
    }

    public ModList.ModInfo getModInfo() {
        // When no mod matches, a fresh ModInfo(id, "0", id) is returned, so the caller always gets
        // a value.
        return ModList.get().getMods().stream()
                .filter(m -> m.getModId().equals(id))
                .findFirst()
                .orElse(new ModList.ModInfo(id, "0", id));
    }

    public <T> Optional<T> getCustomExtension(Class<T> type) {
        return Optional.empty();
    }
}

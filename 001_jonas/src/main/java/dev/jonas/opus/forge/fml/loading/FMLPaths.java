package dev.jonas.opus.forge.fml.loading;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Forge's {@code FMLPaths} is an enum of the directories your mod cares about; call {@link #get()}
 * to resolve the {@link Path}. Each variant is a thin shim over Fabric Loader's own directories.
 */
public enum FMLPaths {
    /** The game (instance) directory. */
    GAMEDIR,
    /** The directory of mod configuration files. */
    CONFIGDIR,
    /** The {@code mods} folder inside the game directory. */
    MODSDIR;

    /** Resolves this enum value to a concrete path via Fabric Loader. */
    public Path get() {
        // The switch expression covers every constant, so adding one without a case fails to
        // compile.
        return switch (this) {
            case GAMEDIR -> FabricLoader.getInstance().getGameDir();
            case CONFIGDIR -> FabricLoader.getInstance().getConfigDir();
            // Derived as gameDir/mods; resolve only builds the path, and nothing here creates the
            // folder.
            case MODSDIR -> FabricLoader.getInstance().getGameDir().resolve("mods");
        };
    }
}

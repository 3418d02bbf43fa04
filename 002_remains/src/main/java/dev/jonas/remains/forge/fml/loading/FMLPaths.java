/*
 * Maps three directory names to paths from the Fabric loader, looked up again on each get() call.
 */
package dev.jonas.remains.forge.fml.loading;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR,
    MODSDIR;

    public Path get() {
        return switch (this) {
            case GAMEDIR -> FabricLoader.getInstance().getGameDir();
            case CONFIGDIR -> FabricLoader.getInstance().getConfigDir();
            // The mods directory has no loader accessor of its own here; it is the "mods" child of
            // the game directory.
            case MODSDIR -> FabricLoader.getInstance().getGameDir().resolve("mods");
        };
    }
}

/*
 * Maps each constant to a path from the Fabric loader on every call, so nothing is cached; MODSDIR
 * is the game directory's mods subfolder.
 */
package dev.jonas.opus.neo.fml.loading;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** NeoForge-style game paths, backed by Fabric loader paths. */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR,
    MODSDIR;

    public Path get() {
        return switch (this) {
            case GAMEDIR -> FabricLoader.getInstance().getGameDir();
            case CONFIGDIR -> FabricLoader.getInstance().getConfigDir();
            case MODSDIR -> FabricLoader.getInstance().getGameDir().resolve("mods");
        };
    }
}

package dev.jonas.opus.forge.common.util;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.minecraft.class_3218;

/**
 * Minimal {@code net.minecraftforge.common.util.FakePlayerFactory} shim backed by
 * Fabric's {@code FakePlayer}.
 */
public final class FakePlayerFactory {

    private FakePlayerFactory() {}

    public static FakePlayer get(class_3218 level, GameProfile profile) {
        // Passes the level and profile straight through without caching anything here.
        return FakePlayer.get(level, profile);
    }
}

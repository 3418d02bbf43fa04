package dev.jonas.remains.opus.mixin;

import dev.jonas.remains.RemainsMod;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_3193;
import net.minecraft.class_3218;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Unloading a chunk that is still held by its generation. While the server runs, the map's own
 * check is kept; once the server is stopping, a chunk that keeps being refused is let go after
 * 5000 tries and saved as it stands, so closing the world does not wait on it forever.
 */
@Mixin(class_3898.class)
public abstract class ChunkMapMixin {
    @Shadow @Final class_3218 field_17214;

    /**
     * Refusal counts, one per holder. Weak keys let a holder dropped elsewhere take its count with
     * it. The one-slot array is bumped in place.
     */
    @Unique
    private final Map<class_3193, int[]> opus$tries = new WeakHashMap<>();

    /**
     * With require = 0, a missing target lambda only skips this redirect, and unloading then keeps
     * the map's own check throughout.
     */
    @Redirect(
            method = "lambda$scheduleUnload$12",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3193;method_60436()Z"),
            require = 0
    )
    private boolean opus$letGo(class_3193 holder) {
        if (holder.method_60436()) return true;
        if (field_17214.method_8503().method_3806()) return false;
        int n = ++opus$tries.computeIfAbsent(holder, h -> new int[1])[0];
        // The 5000th refused try after the stop begins lets go. Tries made while the server still
        // runs are never counted.
        if (n < 5000) return false;
        RemainsMod.LOG.warn("Opus: chunk {} in {} still held by its generation ({} claims) "
                + "while the world closes - saved as it is", holder.method_60473(),
                field_17214.method_27983().method_29177(), holder.field_51874.get());
        // Cleared so that a later unload of the same holder counts from zero again.
        opus$tries.remove(holder);
        return true;
    }
}

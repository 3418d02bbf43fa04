/*
 * Stops method_57781 for a world that WorldVersion.olderThanCurrent reports, and shows a class_405
 * screen instead. Its first callback calls method_54532 on the access and runs onFail. Its second
 * may run class_524.method_2701 on the access, then sets opus$warned and calls method_57781 again;
 * because of the flag, that call gets past this check once.
 */
package dev.jonas.remains.opus.mixin.client;

import com.mojang.serialization.Dynamic;

import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.world.WorldVersion;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_32;
import net.minecraft.class_34;
import net.minecraft.class_405;
import net.minecraft.class_5218;
import net.minecraft.class_524;
import net.minecraft.class_7196;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Warns before opening a world last played with an older Opus version and offers a backup.
 * After the dialog is answered, the open is run again with the warning skipped once.
 */
@Mixin(class_7196.class)
public abstract class WorldOpenFlowsMixin {
    @Shadow @Final private class_310 field_37914;
    @Shadow protected abstract void method_57781(class_32.class_5143 access, class_34 summary, Dynamic<?> data, Runnable onFail);

    /**
     * One-shot flag held by this instance: it is set just before the re-entry and cleared by it,
     * so the next open is checked again.
     */
    @Unique private boolean opus$warned;

    @Inject(method = "method_57781", at = @At("HEAD"), cancellable = true)
    private void opus$warnOlderWorld(class_32.class_5143 access, class_34 summary, Dynamic<?> data,
                                     Runnable onFail, CallbackInfo ci) {
        if (opus$warned) { opus$warned = false; return; }
        if (!summary.method_38496()) return;
        // The property only has to be set; its value is not read.
        if (System.getProperty("remains.autoshot") != null) return;
        String saved = WorldVersion.olderThanCurrent(access.method_27010(class_5218.field_24188));
        // A null answer lets the open go on untouched; any string, "?" included, leads to the
        // dialog.
        if (saved == null) return;
        ci.cancel();
        Opus.LOG.info("World {} was last played with Opus {}, offering a backup", access.method_27005(), saved);
        // "?" means the saved version is unknown; the dialog says so
        class_2561 savedName = "?".equals(saved)
                ? class_2561.method_43471("opus.world_version.unknown")
                : class_2561.method_43470(saved);
        field_37914.method_1507(new class_405(
                () -> { access.method_54532(); onFail.run(); },
                (backup, eraseCache) -> {
                    if (backup) class_524.method_2701(access);
                    // Set before the call because the re-entered method reads it at its head and
                    // clears it there.
                    opus$warned = true;
                    method_57781(access, summary, data, onFail);
                },
                class_2561.method_43471("opus.world_version.title")
                        .method_27692(class_124.field_1065),
                class_2561.method_43469("opus.world_version.warning",
                        savedName, WorldVersion.current().toString()),
                false));
    }
}

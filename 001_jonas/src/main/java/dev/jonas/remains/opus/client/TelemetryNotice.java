package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.fml.ModList;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.fml.loading.FMLPaths;
import dev.jonas.opus.neo.neoforge.client.event.ClientPlayerNetworkEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * A one-time chat notice shown on joining when a known "no telemetry" mod is loaded
 * (identified by its mod id). A marker file in the config directory keeps it from being
 * shown again.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class TelemetryNotice {
    private TelemetryNotice() {
    }

    /** Known "no telemetry" blockers, by mod id. */
    private static final List<String> BLOCKERS = List.of(
            "notelemetry", "no_telemetry", "telemetryblocker", "no_telemetry_mod");

    @SubscribeEvent
    public static void joined(ClientPlayerNetworkEvent.LoggingIn e) {
        String blocker = null;
        // If several are loaded, the last id in the list is the one named.
        for (String id : BLOCKERS) if (ModList.get().isLoaded(id)) blocker = id;
        if (blocker == null) return;
        Path told = FMLPaths.CONFIGDIR.get()
                .resolve("lorven-telemetry.notice");
        // The marker file is the only record, so deleting it shows the notice again.
        if (Files.exists(told)) return; // already shown once
        try {
            Files.writeString(told, "Shown once: the note about anonymous statistics, because "
                    + blocker + " is installed.");
        } catch (Exception ignored) {
        }
        String name = ModList.get().getModContainerById(blocker)
                .map(c -> c.getModInfo().getDisplayName()).orElse(blocker);
        // Runs on the client thread. The player may be gone by then, so it is checked inside.
        class_310.method_1551().execute(() -> {
            if (class_310.method_1551().field_1724 != null) {
                class_310.method_1551().field_1724.method_7353(
                        class_2561.method_43469("opus.telemetry.notice", name)
                                .method_27692(class_124.field_1080),
                        false);
            }
        });
    }
}

package dev.jonas.opus.forge.event;

import dev.jonas.opus.forge.eventbus.api.Event;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1935;
import net.minecraft.class_5321;

/**
 * Shim of {@code net.minecraftforge.event.BuildCreativeModeTabContentsEvent}: a builder
 * for a creative tab's contents.
 * <p>
 * Forge's {@code accept(...)} adds entries; the shim forwards each call to Fabric's
 * {@link FabricItemGroupEntries} builder.
 */
public class BuildCreativeModeTabContentsEvent extends Event {

    /**
     * Each accept goes straight to these entries; this event buffers nothing.
     */
    private final class_5321<class_1761> key;
    private final FabricItemGroupEntries entries;

    public BuildCreativeModeTabContentsEvent(class_5321<class_1761> key, FabricItemGroupEntries entries) {
        this.key = key;
        this.entries = entries;
    }

    public class_5321<class_1761> getTabKey() {
        return this.key;
    }

    /**
     * The three overloads map to different Fabric methods. Only the last one passes a visibility.
     */
    public void accept(class_1799 stack) {
        this.entries.method_45420(stack);
    }

    public void accept(class_1935 item) {
        this.entries.method_45421(item);
    }

    public void accept(class_1799 stack, class_1761.class_7705 visibility) {
        this.entries.method_45417(stack, visibility);
    }
}

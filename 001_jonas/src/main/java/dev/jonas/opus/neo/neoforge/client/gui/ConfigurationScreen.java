package dev.jonas.opus.neo.neoforge.client.gui;

import dev.jonas.opus.neo.fml.ModContainer;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Stand-in for {@code net.neoforged.neoforge.client.gui.ConfigurationScreen}.
 * Placeholder that immediately returns to the parent screen when opened.
 */
public class ConfigurationScreen extends class_437 {
    private final class_437 parent;

    public ConfigurationScreen(ModContainer container, class_437 parent) {
        // The mod id is used as the title text.
        super(class_2561.method_43470(container.getModId()));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.field_22787.method_1507(parent);
    }
}

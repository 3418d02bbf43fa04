package dev.jonas.opus.neo.neoforge.client.gui;

import dev.jonas.opus.neo.fml.ModContainer;

import net.minecraft.class_437;

/**
 * {@code IConfigScreenFactory} is to display configs associated to a specific {@link ModContainer}.
 *
 * In most cases it should be implemented as a lambda to the constructor of {@link ConfigurationScreen}.
 */
public interface IConfigScreenFactory {

    /**
     * Return an instance of {@link ConfigurationScreen} in most cases.
     * @param container the mod owning the returned config screen.
     * @param parent the screen one opens the config menu from.
     * @return an instance of a {@link class_437} class.
     */
    class_437 createScreen(ModContainer container, class_437 parent);
}

/*
 * Adapts a three-argument menu factory into a Fabric ExtendedScreenHandlerType. create passes
 * factory::create as the constructor, so each opened menu receives its container id, the player
 * inventory and the class_2540 data.
 */
package dev.jonas.opus.forge.common.extensions;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2540;
import net.minecraft.class_3917;

/** Minimal {@code net.minecraftforge.common.extensions.IForgeMenuType} shim. */
public interface IForgeMenuType {

    static <T extends class_1703> class_3917<T> create(Factory<T> factory) {
        return new ExtendedScreenHandlerType<>(factory::create);
    }

    @FunctionalInterface
    interface Factory<T extends class_1703> {
        T create(int containerId, class_1661 inventory, class_2540 data);
    }
}

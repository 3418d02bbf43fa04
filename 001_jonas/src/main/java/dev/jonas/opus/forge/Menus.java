/*
 * Opens a menu from a provider for a server player. It is opened either directly or through a
 * Fabric extended screen handler factory whose opening data comes from a caller-supplied consumer.
 */
package dev.jonas.opus.forge;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

/**
 * Opens menus for a player, optionally with extra opening data written for the client.
 */
public final class Menus {
    private Menus() {}

    /**
     * Title and menu creation are delegated to provider. data runs only when Fabric asks for the
     * opening data, writing into the buffer it supplies.
     */
    public static void open(class_3222 player, class_3908 provider, java.util.function.Consumer<class_2540> data) {
        player.method_17355(new net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory() {
            public void writeScreenOpeningData(class_3222 p, class_2540 buf) { data.accept(buf); }
            @Override public class_2561 method_5476() { return provider.method_5476(); }
            @Override public class_1703 createMenu(int id, class_1661 inv, class_1657 p) {
                return provider.createMenu(id, inv, p);
            }
        });
    }

    /**
     * Sends no extra opening data.
     */
    public static void open(class_3222 player, class_3908 provider) {
        player.method_17355(provider);
    }
}

/*
 * Opens a menu for a server player from a provider, either directly or wrapped so that a
 * caller-supplied writer fills the screen-opening buffer.
 */
package dev.jonas.remains.forge;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

/**
 * Opening screen-handler menus, optionally with extra screen-opening data.
 */
public final class Menus {
    private Menus() {
    }

    public static void open(class_3222 player, class_3908 provider, Consumer<class_2540> data) {
        // The anonymous factory delegates the title and menu creation to provider and only adds
        // the opening data; the player argument p is not passed to data.
        player.method_17355(new ExtendedScreenHandlerFactory() {
            @Override
            public void writeScreenOpeningData(class_3222 p, class_2540 buf) {
                data.accept(buf);
            }

            @Override
            public class_2561 method_5476() {
                return provider.method_5476();
            }

            @Override
            public class_1703 createMenu(int id, class_1661 inv, class_1657 p) {
                return provider.createMenu(id, inv, p);
            }
        });
    }

    /** Menus without extra screen-opening data. */
    public static void open(class_3222 player, class_3908 provider) {
        // Passes the provider as is, so no opening data is written.
        player.method_17355(provider);
    }
}

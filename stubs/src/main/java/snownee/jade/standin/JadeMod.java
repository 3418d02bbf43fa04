// Stand-in for the Jade mod's entry points: registers the "jade" entry points' common providers at start, and on the client their client ones and Jade's overlay on the HUD.
package snownee.jade.standin;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import snownee.jade.api.IWailaPlugin;

public class JadeMod implements ModInitializer, ClientModInitializer {
    private static boolean common;

    @Override public void onInitialize() {
        if (common) return;
        common = true;
        for (IWailaPlugin p : plugins()) p.register(Jade.INSTANCE);
    }
    /** The common providers come first, also where the host runs only this client entry point. */
    @Override public void onInitializeClient() {
        onInitialize();
        for (IWailaPlugin p : plugins()) p.registerClient(Jade.INSTANCE);
        HudElementRegistry.addLast(class_2960.method_60655("jade", "tooltip"), Jade::render);
    }

    private static java.util.List<IWailaPlugin> plugins() { return FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class); }
}

// Stand-in for the JourneyMap mod's client entry point: hands its API to the "journeymap" entry points of the other mods, reads the chat, and draws its map each client tick.
package journeymap.standin;

import journeymap.api.v2.client.IClientPlugin;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;

public class JourneyMapMod implements ClientModInitializer {
    @Override public void onInitializeClient() {
        JourneyMap.load(FabricLoader.getInstance().getEntrypoints("journeymap", IClientPlugin.class));
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> JourneyMap.INSTANCE.read(message.getString()));
        ClientTickEvents.END_CLIENT_TICK.register(c -> JourneyMap.INSTANCE.show(c.field_1687));
    }
}

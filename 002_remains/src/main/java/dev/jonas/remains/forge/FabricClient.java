/*
 * Bridges the Fabric client entrypoint to the mod's Forge-style event bus. It subscribes the
 * client subscriber classes and wires each SimpleChannel's client receiver. It then posts the
 * registration and setup events in a fixed order and installs item renderers and block render
 * layers. Last, it registers Fabric client callbacks that post matching bus events for commands,
 * ticks, loads, connections, screens and world rendering. All of these go through the single Bus
 * instance and the static fields of SimpleChannel.
 */
package dev.jonas.remains.forge;

import dev.jonas.remains.forge.client.event.ClientPlayerNetworkEvent;
import dev.jonas.remains.forge.client.event.EntityRenderersEvent;
import dev.jonas.remains.forge.client.event.RegisterClientCommandsEvent;
import dev.jonas.remains.forge.client.event.RegisterKeyMappingsEvent;
import dev.jonas.remains.forge.client.event.RegisterParticleProvidersEvent;
import dev.jonas.remains.forge.client.event.RenderLevelStageEvent;
import dev.jonas.remains.forge.client.event.ScreenEvent;
import dev.jonas.remains.forge.client.extensions.common.IClientItemExtensions;
import dev.jonas.remains.forge.event.TickEvent;
import dev.jonas.remains.forge.event.entity.EntityJoinLevelEvent;
import dev.jonas.remains.forge.event.level.ChunkEvent;
import dev.jonas.remains.forge.fml.LogicalSide;
import dev.jonas.remains.forge.fml.event.lifecycle.FMLClientSetupEvent;
import dev.jonas.remains.forge.network.NetworkDirection;
import dev.jonas.remains.forge.network.NetworkEvent;
import dev.jonas.remains.forge.network.simple.SimpleChannel;

import java.lang.reflect.Method;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1792;
import net.minecraft.class_2168;
import net.minecraft.class_4587;
import net.minecraft.class_756;
import net.minecraft.class_7923;

public final class FabricClient implements ClientModInitializer {
    private static final Bus BUS = Bus.INSTANCE;

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onInitializeClient() {
        // Subscribers are loaded and subscribed before any event is posted, so they receive the
        // registration events below.
        for (String name : Subscribers.CLIENT) {
            BUS.subscribe(FabricMain.load(name), true);
        }
        // Client-to-server packets are sent by assigning Fabric's send to this static hook.
        SimpleChannel.toServer = ClientPlayNetworking::send;
        for (SimpleChannel channel : SimpleChannel.ALL) {
            // Each channel's handler gets a PLAY_TO_CLIENT context with no sender, whose executor
            // is the client's execute, so deferred work runs through the client.
            ClientPlayNetworking.registerGlobalReceiver(channel.name(),
                    (mc, handler, buf, sender) -> channel.receive(buf,
                            new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, mc::execute)));
        }

        // The order is fixed: layer definitions, renderers, particle providers, key mappings, then
        // client setup, and only after that the item renderers and render layers.
        BUS.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        BUS.post(new EntityRenderersEvent.RegisterRenderers());
        BUS.post(new RegisterParticleProvidersEvent());
        BUS.post(new RegisterKeyMappingsEvent());
        BUS.post(new FMLClientSetupEvent());
        itemRenderers();
        ClientBlocks.init();

        // Commands are built in a separate dispatcher typed for class_2168, and then each
        // top-level node is copied onto Fabric's client dispatcher root.
        ClientCommandRegistrationCallback.EVENT.register((fabric, ctx) -> {
            var own = new com.mojang.brigadier.CommandDispatcher<class_2168>();
            BUS.post(new RegisterClientCommandsEvent(own, ctx));
            for (var node : own.getRoot().getChildren()) addRaw(fabric.getRoot(), node);
        });

        ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.register((be, level) -> {
            // Only corpse block entities get onLoad when they load on the client.
            if (be instanceof dev.jonas.remains.CorpseBlockEntity c) c.onLoad();
        });

        // Each Fabric tick phase posts the matching START or END event; world ticks also carry the
        // level, marked CLIENT.
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_CLIENT_TICK.register(
                mc -> BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START)));
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_CLIENT_TICK.register(
                mc -> BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.START_WORLD_TICK.register(
                l -> BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, l)));
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents.END_WORLD_TICK.register(
                l -> BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, l)));

        // Both the entity join and the chunk load are posted with the flag false for every client
        // load.
        ClientEntityEvents.ENTITY_LOAD.register((e, level) -> BUS.post(new EntityJoinLevelEvent(e, level, false)));
        net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents.CHUNK_LOAD.register(
                (level, chunk) -> BUS.post(new ChunkEvent.Load(chunk, level, false)));
        // Login and logout events carry the client's player field and the handler's connection.
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.JOIN.register(
                (h, sender, mc) -> BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.field_1724, h.method_48296())));
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents.DISCONNECT.register(
                (h, mc) -> BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.field_1724, h.method_48296())));

        // Render and click hooks are registered on each screen after it initializes, so every new
        // screen gets its own listeners. A click goes through only when post returns false, so a
        // true result cancels it.
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            BUS.post(new ScreenEvent.Init.Post(screen));
            ScreenEvents.beforeRender(screen).register((s, g, x, y, t) -> BUS.post(new ScreenEvent.Render.Pre(s, g, x, y, t)));
            ScreenEvents.afterRender(screen).register((s, g, x, y, t) -> BUS.post(new ScreenEvent.Render.Post(s, g, x, y, t)));
            ScreenMouseEvents.allowMouseClick(screen).register(
                    (s, x, y, b) -> !BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, b)));
        });

        // Fabric's after-translucent and last stages are reported as AFTER_TRANSLUCENT_BLOCKS and
        // AFTER_PARTICLES.
        WorldRenderEvents.AFTER_ENTITIES.register(c -> stage(c, RenderLevelStageEvent.Stage.AFTER_ENTITIES));
        WorldRenderEvents.AFTER_TRANSLUCENT.register(
                c -> stage(c, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
        WorldRenderEvents.LAST.register(c -> stage(c, RenderLevelStageEvent.Stage.AFTER_PARTICLES));
    }

    private static void itemRenderers() {
        // Walks every registered item, but acts only on items with the remains namespace whose
        // class has a public initializeClient(Consumer) method; all other items are skipped.
        for (class_1792 item : class_7923.field_41178) {
            if (!class_7923.field_41178.method_10221(item).method_12836().equals("remains")) continue;
            Method m;
            try {
                m = item.getClass().getMethod("initializeClient", java.util.function.Consumer.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                // The consumer registers a built-in renderer that looks up the extension's custom
                // renderer on each draw and draws nothing when it is null.
                java.util.function.Consumer<IClientItemExtensions> take = ext ->
                        BuiltinItemRendererRegistry.INSTANCE.register(item, (stack, mode, pose, buffers, light, overlay) -> {
                            class_756 r = ext.getCustomRenderer();
                            if (r != null) r.method_3166(stack, mode, pose, buffers, light, overlay);
                        });
                m.setAccessible(true);
                m.invoke(item, take);
            } catch (ReflectiveOperationException e) {
                // A failed reflective call is rethrown unchecked, which stops the rest of
                // onInitializeClient.
                throw new IllegalStateException(e);
            }
        }
    }

    private static void stage(WorldRenderContext ctx, RenderLevelStageEvent.Stage stage) {
        // A fresh pose stack is used when the context gives none, so listeners never get a null
        // pose.
        class_4587 pose = ctx.matrixStack() != null ? ctx.matrixStack() : new class_4587();
        BUS.post(new RenderLevelStageEvent(stage, ctx.worldRenderer(), pose, ctx.projectionMatrix(),
                0, ctx.tickDelta(), ctx.camera()));
    }

    /** Adds a node to a root of another command source type. */
    private static void addRaw(com.mojang.brigadier.tree.CommandNode root,
                               com.mojang.brigadier.tree.CommandNode node) {
        // The raw parameter types let a node built for class_2168 join Fabric's client root, with
        // no check that the command source types match.
        root.addChild(node);
    }
}

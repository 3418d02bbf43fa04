/*
 * Connects the mod's client side to Fabric. It registers the client subscriber classes on the
 * shared Bus and runs the registration helpers. It then posts the one-shot registration events in
 * a fixed order and attaches Fabric callbacks that repost each later game occurrence as the
 * matching bus event. Payload handlers queued in PayloadRegistrar.CLIENT are hooked to Fabric
 * networking through receive, and outgoing sends are routed to ClientPlayNetworking. Results flow
 * back where Fabric expects them: a cancelled chat or click event returns false to veto it, and
 * the reload listeners and command nodes collected on events are handed to Fabric's registries.
 */
package dev.jonas.opus.neo;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import dev.jonas.opus.neo.client.GuiFigure;
import dev.jonas.opus.neo.client.LegacyItemProperties;
import dev.jonas.opus.neo.client.LegacyTints;
import dev.jonas.opus.neo.client.TexturedShield;
import dev.jonas.opus.neo.client.legacy.HumanoidArmorLayer;
import dev.jonas.opus.neo.fml.event.lifecycle.FMLClientSetupEvent;
import dev.jonas.opus.neo.neoforge.client.event.ClientChatReceivedEvent;
import dev.jonas.opus.neo.neoforge.client.event.ClientPlayerNetworkEvent;
import dev.jonas.opus.neo.neoforge.client.event.ClientTickEvent;
import dev.jonas.opus.neo.neoforge.client.event.EntityRenderersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterClientCommandsEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterClientReloadListenersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterColorHandlersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterGuiLayersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterKeyMappingsEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterMenuScreensEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterParticleProvidersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RenderLevelStageEvent;
import dev.jonas.opus.neo.neoforge.client.event.ScreenEvent;
import dev.jonas.opus.neo.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import dev.jonas.opus.neo.neoforge.event.entity.EntityJoinLevelEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.ItemTooltipEvent;
import dev.jonas.opus.neo.neoforge.event.level.ChunkEvent;
import dev.jonas.opus.neo.neoforge.event.tick.LevelTickEvent;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.opus.neo.neoforge.network.handling.IPayloadContext;
import dev.jonas.opus.neo.neoforge.network.registration.PayloadRegistrar;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_4587;
import net.minecraft.class_8710;

import org.joml.Matrix4f;

/** Client entry point: bridges Fabric client callbacks onto the NeoForge-style event bus. */
public final class FabricClient implements ClientModInitializer {

    /**
     * Singleton bus; every registration and post in this class goes through this one instance.
     */
    private static final Bus BUS = Bus.INSTANCE;

    @Override public void onInitializeClient() {
        // Each name in Subscribers.CLIENT is loaded through FabricMain.load and registered before
        // anything is posted, so the setup events below can reach these subscribers.
        for (String n : Subscribers.CLIENT) {
            BUS.register(FabricMain.load(n));
        }

        HumanoidArmorLayer.registerLayers();
        LegacyTints.register();
        LegacyItemProperties.registerProperty();
        TexturedShield.register();
        GuiFigure.register();
        // From here on, client-to-server sends go through Fabric. This is set before
        // FMLClientSetupEvent and the callbacks, so code they trigger can already send.
        PacketDistributor.toServer = ClientPlayNetworking::send;
        // Each queued handler is hooked separately through receive, so every payload type keeps
        // its own generic type.
        for (PayloadRegistrar.ClientHandler<?> h : PayloadRegistrar.CLIENT) receive(h);
        // Emptied once hooked, so remains' client entry point, which reads the same list, does
        // not hook these types a second time.
        PayloadRegistrar.CLIENT.clear();
        // These registration events are posted once each, in this order. AddLayers is different:
        // Fabric fires it per living-entity renderer, so it is wired as a callback instead of a
        // single post.
        BUS.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        BUS.post(new EntityRenderersEvent.RegisterRenderers());
        LivingEntityFeatureRendererRegistrationCallback.EVENT
                .register((type, renderer, helper, ctx) -> BUS.post(new EntityRenderersEvent.AddLayers(type, renderer, ctx)));
        BUS.post(new RegisterParticleProvidersEvent());
        BUS.post(new RegisterMenuScreensEvent());
        BUS.post(new RegisterKeyMappingsEvent());
        BUS.post(new RegisterGuiLayersEvent());
        BUS.post(new RegisterClientExtensionsEvent());
        BUS.post(new RegisterColorHandlersEvent.Item());

        // Game messages (overlay ones too, told apart by isOverlay) and chat messages go through
        // ClientChatReceivedEvent; cancelling it drops the message.
        ClientReceiveMessageEvents.ALLOW_GAME.register((msg, overlay) -> {
            // The second constructor argument is true here and false for ALLOW_CHAT. The overlay
            // flag is only forwarded for game messages; chat messages always get false.
            ClientChatReceivedEvent cancel =
                    BUS.post(new ClientChatReceivedEvent(msg, true, overlay));
            return !cancel.isCanceled();
        });
        ClientReceiveMessageEvents.ALLOW_CHAT.register(
                (msg, signed, sender, params, ts) -> !BUS.post(
                        new ClientChatReceivedEvent(msg, false, false)).isCanceled());

        // Client setup is posted only after every registration event above, so its handlers run
        // once renderers, key mappings, menu screens and colour handlers have had their turn.
        BUS.post(new FMLClientSetupEvent());
        // The mod's config screen, for whoever asks the container for it.
        dev.jonas.opus.neo.fml.ModList.get().getModContainerById("opus").ifPresent(c -> c.registerExtensionPoint(
                dev.jonas.opus.neo.neoforge.client.gui.IConfigScreenFactory.class,
                dev.jonas.opus.neo.neoforge.client.gui.ConfigurationScreen::new));

        // Each collected reload listener is registered with Fabric under its own
        // `opus:client_reload_N` id.
        var reloadEvent = BUS.post(new RegisterClientReloadListenersEvent());
        // Post-increment numbering starts at zero, so the first listener gets client_reload_0, the
        // second client_reload_1, and so on. An empty listener list registers nothing. All of them
        // go under the same resource type, class_3264.field_14188.
        int reloadSlot = 0;
        for (var listener : reloadEvent.listeners) {
            ResourceLoader.get(class_3264.field_14188)
                    .registerReloader(class_2960.method_60655(
                            "opus", "client_reload_" + reloadSlot++), listener);
        }

        // Tooltip lines → ItemTooltipEvent.
        ItemTooltipCallback.EVENT.register((stack, ctx, type, lines) ->
                BUS.post(new ItemTooltipEvent(
                        stack, class_310.method_1551().field_1724, lines, type, ctx)));

        // Drop tracked parts when the client unloads an entity.
        ClientEntityEvents.ENTITY_UNLOAD.register((e, l) -> Parts.unloaded(e));

        // Client commands are built on a separate dispatcher, then their nodes are
        // spliced into Fabric's client command tree.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, ctx) -> {
            // A fresh dispatcher is made on each callback run, so nodes from an earlier
            // registration round are not carried over. Only the root's direct children are copied,
            // and each brings its own subtree with it.
            var opusDispatcher = new CommandDispatcher<class_2168>();
            BUS.post(new RegisterClientCommandsEvent(opusDispatcher, ctx));
            for (var child : opusDispatcher.getRoot().getChildren()) addRaw(dispatcher.getRoot(), child);
        });

        // Fabric's start and end hooks become Pre and Post, for the client tick and for each world
        // tick.
        ClientTickEvents.START_CLIENT_TICK.register(mc -> BUS.post(new ClientTickEvent.Pre()));
        ClientTickEvents.END_CLIENT_TICK.register(mc -> BUS.post(new ClientTickEvent.Post()));
        ClientTickEvents.START_WORLD_TICK.register(l -> BUS.post(new LevelTickEvent.Pre(l)));
        ClientTickEvents.END_WORLD_TICK.register(l -> BUS.post(new LevelTickEvent.Post(l)));
        // Entity loads and chunk loads are reposted with false as the third argument in both
        // cases.
        ClientEntityEvents.ENTITY_LOAD.register((e, l) ->
                BUS.post(new EntityJoinLevelEvent(e, l, false)));
        ClientChunkEvents.CHUNK_LOAD.register((l, c) ->
                BUS.post(new ChunkEvent.Load(c, l, false)));
        // The player is read from mc.field_1724 at the moment of join or disconnect, and the
        // connection comes from h.method_48296().
        ClientPlayConnectionEvents.JOIN.register((h, s, mc) ->
                BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.field_1724, h.method_48296())));
        ClientPlayConnectionEvents.DISCONNECT.register((h, mc) ->
                BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.field_1724, h.method_48296())));

        // Screen init, render and mouse clicks; a cancelled click event blocks the click.
        ScreenEvents.AFTER_INIT.register((mc, screen, w, h) -> {
            // Fabric's render and click hooks belong to one screen instance, so they are
            // registered again each time a screen finishes init. The click record's comp_4798,
            // comp_4799 and method_74245 become the event's three values.
            BUS.post(new ScreenEvent.Init.Post(screen));
            ScreenEvents.beforeRender(screen).register((s, g, x, y, t) -> BUS.post(
                    new ScreenEvent.Render.Pre(s, g, x, y, t)));
            ScreenEvents.afterRender(screen).register((s, g, x, y, t) -> BUS.post(
                    new ScreenEvent.Render.Post(s, g, x, y, t)));
            ScreenMouseEvents.allowMouseClick(screen)
                    .register((s, ev) -> !BUS.post(new ScreenEvent
                            .MouseButtonPressed.Pre(s, ev.comp_4798(), ev.comp_4799(), ev.method_74245()))
                            .isCanceled());
        });

        // World render stages → RenderLevelStageEvent.
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> stage(ctx, RenderLevelStageEvent.Stage.AFTER_ENTITIES));
        // Fabric's BEFORE_TRANSLUCENT is posted as AFTER_TRANSLUCENT_BLOCKS and END_MAIN as
        // AFTER_PARTICLES, so subscribers only see the bus stage names.
        WorldRenderEvents.BEFORE_TRANSLUCENT.register(ctx -> stage(ctx, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
        WorldRenderEvents.END_MAIN.register(ctx -> stage(ctx, RenderLevelStageEvent.Stage.AFTER_PARTICLES));
    }

    /**
     * Builds one RenderLevelStageEvent from the Fabric context. The two matrices are new JOML
     * Matrix4f objects, which start as identity, instead of values taken from the context. The int
     * argument is always 0. The last two values are read from the instance returned by
     * class_310.method_1551().
     */
    private static void stage(WorldRenderContext ctx,
            RenderLevelStageEvent.Stage stage) {
        class_310 mc = class_310.method_1551();
        // When the context has no pose stack, a blank class_4587 is passed, so subscribers never
        // receive null here.
        class_4587 pose = ctx.matrices() != null ? ctx.matrices() : new class_4587();
        BUS.post(new RenderLevelStageEvent(stage, ctx.worldRenderer(), pose,
                new Matrix4f(), new Matrix4f(), 0, mc.method_61966(), mc.field_1773.method_19418()));
    }

    // Raw types let nodes built for class_2168 sources join the Fabric client command tree.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addRaw(CommandNode root, CommandNode child) {
        // If root already has a child with the same name, Brigadier merges the new node's command
        // and children into that child instead of adding a duplicate.
        root.addChild(child);
    }

    /**
     * The generic T ties the handler's payload type to the registered type without a cast. Each
     * received payload gets a new IPayloadContext adapter. Its player() forwards to Fabric's
     * context, and enqueueWork hands the task to ctx.client().method_20493 and returns that call's
     * future unchanged.
     */
    private static <T extends class_8710> void receive(PayloadRegistrar.ClientHandler<T> h) {
        ClientPlayNetworking.registerGlobalReceiver(h.type(), (payload, ctx) ->
                h.handler().handle(payload, new IPayloadContext() {
                    public class_1657 player() { return ctx.player(); }
                    public CompletableFuture<Void> enqueueWork(Runnable task) {
                        return ctx.client().method_20493(task);
                    }
                }));
    }

}

/*
 * Client entry point that re-posts Fabric client callbacks on the shared Bus, so code written
 * against this mod's Forge-style event classes runs on Fabric. onInitializeClient first gives
 * SimpleChannel its client send hook and receivers, then posts the one-time registration events in
 * a fixed order, and after that registers Fabric callbacks that re-post ticks, entity and chunk
 * loads, connections, screen, tooltip and world-render events. Reload listeners gathered from a
 * fired event are wrapped as identifiable Fabric listeners, and custom item renderers are found by
 * reflection on items in the "opus" namespace.
 */
package dev.jonas.opus.forge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;

import dev.jonas.opus.forge.client.event.ClientChatReceivedEvent;
import dev.jonas.opus.forge.client.event.ClientPlayerNetworkEvent;
import dev.jonas.opus.forge.client.event.EntityRenderersEvent;
import dev.jonas.opus.forge.client.event.RegisterClientCommandsEvent;
import dev.jonas.opus.forge.client.event.RegisterClientReloadListenersEvent;
import dev.jonas.opus.forge.client.event.RegisterColorHandlersEvent;
import dev.jonas.opus.forge.client.event.RegisterGuiOverlaysEvent;
import dev.jonas.opus.forge.client.event.RegisterKeyMappingsEvent;
import dev.jonas.opus.forge.client.event.RegisterParticleProvidersEvent;
import dev.jonas.opus.forge.client.event.RenderLevelStageEvent;
import dev.jonas.opus.forge.client.event.ScreenEvent;
import dev.jonas.opus.forge.client.extensions.common.IClientItemExtensions;
import dev.jonas.opus.forge.event.TickEvent;
import dev.jonas.opus.forge.event.entity.EntityJoinLevelEvent;
import dev.jonas.opus.forge.event.entity.player.ItemTooltipEvent;
import dev.jonas.opus.forge.event.level.ChunkEvent;
import dev.jonas.opus.forge.fml.LogicalSide;
import dev.jonas.opus.forge.fml.event.lifecycle.FMLClientSetupEvent;
import dev.jonas.opus.forge.network.NetworkDirection;
import dev.jonas.opus.forge.network.NetworkEvent;
import dev.jonas.opus.forge.network.simple.SimpleChannel;
import dev.jonas.opus.neo.SeparateTransforms;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1792;
import net.minecraft.class_2168;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3695;
import net.minecraft.class_4587;
import net.minecraft.class_756;
import net.minecraft.class_7923;

public final class FabricClient implements ClientModInitializer {

  private static final Bus BUS = Bus.INSTANCE;

  @Override
  public void onInitializeClient() {
    // From here on, SimpleChannel sends to the server through ClientPlayNetworking::send.
    SimpleChannel.toServer = ClientPlayNetworking::send;
    // Only channels already in SimpleChannel.ALL at this point get a receiver, because the loop
    // runs once.
    for (final SimpleChannel channel : SimpleChannel.ALL) {
      ClientPlayNetworking.registerGlobalReceiver(channel.name(), (mc, handler, buf, sender) ->
        channel.receive(buf, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, mc::execute)));
    }

    // These are posted in this order, before FMLClientSetupEvent, so setup listeners run after
    // renderers, particles, overlays, keys and item colours have been registered.
    BUS.post(new EntityRenderersEvent.RegisterLayerDefinitions());
    BUS.post(new EntityRenderersEvent.RegisterRenderers());
    BUS.post(new RegisterParticleProvidersEvent());
    BUS.post(new RegisterGuiOverlaysEvent());
    BUS.post(new RegisterKeyMappingsEvent());
    BUS.post(new RegisterColorHandlersEvent.Item());
    // Overlay messages always pass; other chat is shown only if no listener cancels the event,
    // which fire returns so its state can be read.
    ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> overlay || !BUS.fire(new ClientChatReceivedEvent(message)).isCanceled());
    BUS.post(new FMLClientSetupEvent());
    // Runs after client setup, so items are scanned once their registration has finished.
    itemRenderers();

    ClientCommandRegistrationCallback.EVENT.register((fabric, ctx) -> {
      final CommandDispatcher<class_2168> own = new CommandDispatcher<>();
      BUS.post(new RegisterClientCommandsEvent(own, ctx));
      // Each Fabric command rebuild gets a fresh dispatcher whose top-level nodes are grafted onto
      // Fabric's root; Brigadier's addChild merges a node whose name already exists there.
      for (final CommandNode<class_2168> node : own.getRoot().getChildren()) addRaw((CommandNode) fabric.getRoot(), node);
    });
    ClientTickEvents.START_CLIENT_TICK.register(mc -> BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START)));
    ClientTickEvents.END_CLIENT_TICK.register(mc -> BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
    ClientTickEvents.START_WORLD_TICK.register(level -> BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.START, level)));
    ClientTickEvents.END_WORLD_TICK.register(level -> BUS.post(new TickEvent.LevelTickEvent(LogicalSide.CLIENT, TickEvent.Phase.END, level)));
    ClientEntityEvents.ENTITY_LOAD.register((e, level) -> BUS.post(new EntityJoinLevelEvent(e, level, false)));
    ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> BUS.post(new ChunkEvent.Load(chunk, level, false)));
    ClientPlayConnectionEvents.JOIN.register((handler, sender, mc) -> BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.field_1724, handler.method_48296())));
    ClientPlayConnectionEvents.DISCONNECT.register((handler, mc) -> BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.field_1724, handler.method_48296())));
    // The per-screen render and click hooks are attached on every screen init, right after
    // Init.Post is posted.
    ScreenEvents.AFTER_INIT.register((mc, screen, width, height) -> {
      BUS.post(new ScreenEvent.Init.Post(screen));
      ScreenEvents.beforeRender(screen).register((s, g, x, y, delta) -> BUS.post(new ScreenEvent.Render.Pre(s, g, x, y, delta)));
      ScreenEvents.afterRender(screen).register((s, g, x, y, delta) -> BUS.post(new ScreenEvent.Render.Post(s, g, x, y, delta)));
      // A click goes through only when post returns false, so a true result from posting
      // MouseButtonPressed.Pre cancels it.
      ScreenMouseEvents.allowMouseClick(screen).register((s, x, y, button) -> !BUS.post(new ScreenEvent.MouseButtonPressed.Pre(s, x, y, button)));
    });

    SeparateTransforms.init("opus");

    // fire returns the event, so the listeners that handlers added to it can be read back.
    final RegisterClientReloadListenersEvent reload = BUS.fire(new RegisterClientReloadListenersEvent());
    int index = 0;
    for (final class_3302 listener : reload.listeners) {
      // Ids run opus:client_reload_0, opus:client_reload_1 and so on in list order, so each is
      // unique within one run.
      final class_2960 id = new class_2960("opus", "client_reload_" + index++);
      // Each listener is registered for class_3264.field_14188 resources, wrapped only to give
      // Fabric an id; reload and name calls are forwarded unchanged.
      ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new IdentifiableResourceReloadListener() {
        @Override public class_2960 getFabricId() { return id; }
        @Override public CompletableFuture<Void> method_25931(final class_3302.class_4045 barrier, final class_3300 manager, final class_3695 prep, final class_3695 apply, final Executor background, final Executor game) {
          return listener.method_25931(barrier, manager, prep, apply, background, game);
        }
        @Override public String method_22322() { return listener.method_22322(); }
      });
    }

    // Registered after the EntityJoinLevelEvent callback on the same Fabric event, so for a given
    // entity Parts.loaded runs after that event is posted.
    ClientEntityEvents.ENTITY_LOAD.register((e, level) -> Parts.loaded(e));
    ClientEntityEvents.ENTITY_UNLOAD.register((e, level) -> Parts.unloaded(e));

    // The player is read from class_310.method_1551().field_1724 each time a tooltip is built, not
    // captured at init.
    ItemTooltipCallback.EVENT.register((stack, flag, lines) -> BUS.post(new ItemTooltipEvent(stack, class_310.method_1551().field_1724, lines, flag)));

    WorldRenderEvents.AFTER_ENTITIES.register(ctx -> stage(ctx, RenderLevelStageEvent.Stage.AFTER_ENTITIES));
    WorldRenderEvents.AFTER_TRANSLUCENT.register(ctx -> stage(ctx, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS));
    // Fabric's LAST stage is posted as AFTER_PARTICLES.
    WorldRenderEvents.LAST.register(ctx -> stage(ctx, RenderLevelStageEvent.Stage.AFTER_PARTICLES));
  }

  // Items of this mod may expose initializeClient(Consumer); their custom renderer is bridged to Fabric's registry.
  @SuppressWarnings("unchecked")
  private static void itemRenderers() {
    for (final class_1792 item : class_7923.field_41178) {
      // Only items whose registry id has the "opus" namespace are checked.
      if (!class_7923.field_41178.method_10221(item).method_12836().equals("opus")) continue;
      final Method m;
      try {
        // getMethod finds only public methods, inherited ones included; items without
        // initializeClient(Consumer) are skipped.
        m = item.getClass().getMethod("initializeClient", Consumer.class);
      } catch (final NoSuchMethodException e) {
        continue;
      }
      try {
        // The registered renderer asks ext for its custom renderer on every draw, so when that
        // returns null the item draws nothing.
        final Consumer<IClientItemExtensions> take = ext ->
          BuiltinItemRendererRegistry.INSTANCE.register(item, (stack, mode, pose, buffers, light, overlay) -> {
            final class_756 renderer = ext.getCustomRenderer();
            if (renderer != null) renderer.method_3166(stack, mode, pose, buffers, light, overlay);
          });
        // setAccessible lets the call succeed even when the item's own class isn't public.
        m.setAccessible(true);
        m.invoke(item, take);
      } catch (final ReflectiveOperationException e) {
        // A reflective failure aborts client initialization instead of skipping the item.
        throw new IllegalStateException(e);
      }
    }
  }

  private static void stage(final WorldRenderContext ctx, final RenderLevelStageEvent.Stage stage) {
    // When ctx.matrixStack() is null, a fresh class_4587 is used so the posted event always has a
    // pose.
    final class_4587 pose = ctx.matrixStack() != null ? ctx.matrixStack() : new class_4587();
    BUS.post(new RenderLevelStageEvent(stage, ctx.worldRenderer(), pose, ctx.projectionMatrix(), 0, ctx.tickDelta(), ctx.camera()).frustum(ctx.frustum()));
  }

  // Raw types let nodes built for the own dispatcher be attached to Fabric's client command tree.
  @SuppressWarnings({"unchecked", "rawtypes"})
  private static void addRaw(final CommandNode root, final CommandNode node) {
    root.addChild(node);
  }
}

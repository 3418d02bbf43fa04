/*
 * Wires Fabric API callbacks to the shared crossloader event bus during mod initialisation.
 * onInitialize sets up server tracking, the two attributes and the crossloader mod class. It then
 * registers listeners that turn each Fabric callback into a Forge-named event on BUS. For
 * cancellable events it maps the event's cancellation back into Fabric's return value. Deferred
 * registers are filled before the setup, registry and attribute events are posted, and reload
 * listeners gathered from AddReloadListenerEvent are registered with Fabric under generated ids.
 */
package dev.jonas.opus.forge;

import dev.jonas.opus.forge.common.ForgeMod;
import dev.jonas.opus.forge.event.AddPackFindersEvent;
import dev.jonas.opus.forge.event.server.ServerStartedEvent;
import dev.jonas.opus.forge.fml.event.config.ModConfigEvent;

import fuzs.forgeconfigapiport.api.config.v2.ModConfigEvents;

import net.fabricmc.api.ModInitializer;

/** The Fabric {@link ModInitializer} bridging its event APIs onto the crossloader's Forge-named ones. */
public final class FabricMain implements ModInitializer {

    /**
     * The same singleton that Hooks posts to, so every event posted here reaches the same
     * subscribers.
     */
    private static final Bus BUS = Bus.INSTANCE;

    @Override
    public void onInitialize() {
        // Registers the starting and stopped listeners that keep Server.get() pointing at the
        // running server.
        Server.init();
        ForgeMod.STEP_HEIGHT_ADDITION.register();
        ForgeMod.ENTITY_REACH.register();
        // Construct the crossloader's mod class.
        new dev.jonas.opus.neo.ForgeMain();

        // Only configs belonging to the "opus" mod id are forwarded, as loading and reloading
        // events respectively.
        ModConfigEvents.loading("opus").register(c -> BUS.post(new ModConfigEvent.Loading(c)));
        ModConfigEvents.reloading("opus").register(c -> BUS.post(new ModConfigEvent.Reloading(c)));
        BUS.post(new AddPackFindersEvent());

        // Track which multipart owners are loaded, for part lookups.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD
            .register((e, l) -> dev.jonas.opus.forge.Parts.loaded(e));
        // Removing the owner here keeps inBox and byId from scanning entities that have left the
        // world.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_UNLOAD
            .register((e, l) -> dev.jonas.opus.forge.Parts.unloaded(e));

        // Fabric allows the break only when this returns true, so a cancelled BreakEvent blocks
        // it.
        net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.register(
            (w, p, pos, s, c) -> !BUS.fire(new dev.jonas.opus.forge.event.level.BlockEvent.BreakEvent(w, pos, s, p)).isCanceled());

        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STARTED
            .register(s -> BUS.post(new ServerStartedEvent(s)));

        // Right-click entity / item pass through unless a crossloader listener cancels them.
        net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.register((p, l, h, t, hit) -> {
            // Only calls with a null hit result reach the bus; the rest return field_5811 without
            // firing EntityInteract.
            if (hit != null) return net.minecraft.class_1269.field_5811;
            var e = BUS.fire(new dev.jonas.opus.forge.event.entity.player.PlayerInteractEvent
                .EntityInteract(p, h, t));
            return e.isCanceled() ? net.minecraft.class_1269.field_5814 : net.minecraft.class_1269.field_5811;
        });
        net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.register((p, l, h) -> {
            var e = BUS.fire(new dev.jonas.opus.forge.event.entity.player.PlayerInteractEvent.RightClickItem(p, h));
            // Not cancelled: the player's stack in that hand is wrapped with method_22430.
            if (!e.isCanceled()) return net.minecraft.class_1271.method_22430(p.method_5998(h));
            var r = e.getCancellationResult();
            // A cancel whose result is field_5811 is turned into field_5814, so a cancelled use
            // never yields field_5811; other cancellation results pass through unchanged.
            return new net.minecraft.class_1271(r == net.minecraft.class_1269.field_5811
                ? net.minecraft.class_1269.field_5814 : r, p.method_5998(h));
        });

        // Deferred registers fill in here.
        dev.jonas.opus.forge.registries.DeferredRegister.registerAll();
        // Both register sets are filled before the setup, registry and attribute events below are
        // posted.
        dev.jonas.opus.neo.neoforge.registries.DeferredRegister.registerAll();
        BiomeMods.init("opus");

        // Each of these is posted once, in this order, at initialisation.
        BUS.post(new dev.jonas.opus.forge.fml.event.lifecycle.FMLCommonSetupEvent());
        BUS.post(new dev.jonas.opus.forge.registries.DataPackRegistryEvent.NewRegistry());
        BUS.post(new dev.jonas.opus.forge.event.entity.EntityAttributeCreationEvent());
        BUS.post(new dev.jonas.opus.forge.event.entity.EntityAttributeModificationEvent());
        BUS.post(new dev.jonas.opus.forge.event.entity.SpawnPlacementRegisterEvent());
        // Cancelled gives field_5814, otherwise field_5811.
        net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.register((p, l, h, t, hit) ->
            // A crossloader listener may cancel the attack.
            BUS.fire(new dev.jonas.opus.forge.event.entity.player.AttackEntityEvent(p, t)).isCanceled()
                ? net.minecraft.class_1269.field_5814 : net.minecraft.class_1269.field_5811);
        // Route any AddReloadListenerEvent subscribers onto Fabric's resource-reload registry.
        var reload = BUS.fire(new dev.jonas.opus.forge.event.AddReloadListenerEvent());
        // Counter for generated ids; with three listeners they become opus:reload_0, opus:reload_1
        // and opus:reload_2, in list order.
        int n = 0;
        for (net.minecraft.class_3302 l : reload.listeners) {
            var id = new net.minecraft.class_2960("opus", "reload_" + n++);
            // Each listener is registered separately with the field_14190 resource type.
            net.fabricmc.fabric.api.resource.ResourceManagerHelper
                .get(net.minecraft.class_3264.field_14190)
                .registerReloadListener(new net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener() {
                    // id is a fresh local on each loop pass, so each wrapper keeps its own id.
                    public net.minecraft.class_2960 getFabricId() { return id; }
                    public java.util.concurrent.CompletableFuture<Void> method_25931(
                            net.minecraft.class_3302.class_4045 b, net.minecraft.class_3300 m,
                            net.minecraft.class_3695 p, net.minecraft.class_3695 a,
                            java.util.concurrent.Executor bg, java.util.concurrent.Executor game) {
                        // Reloading is handed straight to the wrapped listener with all six
                        // arguments.
                        return l.method_25931(b, m, p, a, bg, game);
                    }
                    // The wrapped listener's own name is reported.
                    public String method_22322() { return l.method_22322(); }
                });
        }

        // Bridge Fabric's tick events onto the crossloader's TickEvent subscribers.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.START_SERVER_TICK
            .register(s -> BUS.post(new dev.jonas.opus.forge.event.TickEvent.ServerTickEvent(
                dev.jonas.opus.forge.event.TickEvent.Phase.START, s)));
        // START and END post the same event type, told apart only by Phase.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK
            .register(s -> BUS.post(new dev.jonas.opus.forge.event.TickEvent.ServerTickEvent(
                dev.jonas.opus.forge.event.TickEvent.Phase.END, s)));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.START_WORLD_TICK
            .register(l -> BUS.post(new dev.jonas.opus.forge.event.TickEvent.LevelTickEvent(
                dev.jonas.opus.forge.fml.LogicalSide.SERVER,
                dev.jonas.opus.forge.event.TickEvent.Phase.START, l)));
        // World ticks are always tagged as the server logical side.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_WORLD_TICK
            .register(l -> BUS.post(new dev.jonas.opus.forge.event.TickEvent.LevelTickEvent(
                dev.jonas.opus.forge.fml.LogicalSide.SERVER,
                dev.jonas.opus.forge.event.TickEvent.Phase.END, l)));
        // Fabric's arguments arrive as (dispatcher, context, environment) but the event takes them
        // as (d, env, ctx).
        net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback.EVENT
            .register((d, ctx, env) -> BUS.post(new dev.jonas.opus.forge.event.RegisterCommandsEvent(d, env, ctx)));
        // Forward every tab's entries together with the tab's registry key.
        net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.MODIFY_ENTRIES_ALL.register((tab, entries) ->
            net.minecraft.class_7923.field_44687.method_29113(tab).ifPresent(key ->
                BUS.post(new dev.jonas.opus.forge.event.BuildCreativeModeTabContentsEvent(key, entries))));
        // Entity/chunk/level/player bridges onto the crossloader's Forge-named events.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.register((e, l) ->
            BUS.post(new dev.jonas.opus.forge.event.entity.EntityJoinLevelEvent(e, l, false)));
        // The third argument is always false here.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.register((l, c) ->
            BUS.post(new dev.jonas.opus.forge.event.level.ChunkEvent.Load(c, l, false)));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_UNLOAD.register((l, c) ->
            BUS.post(new dev.jonas.opus.forge.event.level.ChunkEvent.Unload(c, l)));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents.LOAD.register((s, l) ->
            BUS.post(new dev.jonas.opus.forge.event.level.LevelEvent.Load(l)));
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents.UNLOAD.register((s, l) ->
            BUS.post(new dev.jonas.opus.forge.event.level.LevelEvent.Unload(l)));
        // The player is read from the handler's field_14140 on both join and disconnect.
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.register((h, s, srv) ->
            BUS.post(new dev.jonas.opus.forge.event.entity.player.PlayerEvent
                .PlayerLoggedInEvent(h.field_14140)));
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.DISCONNECT.register((h, srv) ->
            BUS.post(new dev.jonas.opus.forge.event.entity.player.PlayerEvent
                .PlayerLoggedOutEvent(h.field_14140)));
        // Each level contributes its method_27983 value as the from and to keys.
        net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD
            .register((p, from, to) -> BUS.post(new dev.jonas.opus.forge.event.entity.player.PlayerEvent
                .PlayerChangedDimensionEvent(p, from.method_27983(), to.method_27983())));
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.COPY_FROM.register((oldP, newP, alive) -> {
            // Clone receives the inverted alive flag, while PlayerRespawnEvent below gets it
            // unchanged.
            BUS.post(new dev.jonas.opus.forge.event.entity.player.PlayerEvent
                .Clone(newP, oldP, !alive));
            // Carry the persisted player data over to the new player.
            var kept = Persist.of(oldP).method_10562("PlayerPersisted");
            // Copied only when method_33133 is false for the old tag; the new player gets a
            // method_10553 result under the same key, not the old object.
            if (!kept.method_33133()) {
                Persist.of(newP).method_10566("PlayerPersisted", kept.method_10553());
            }
        });
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.register((oldP, newP, alive) ->
            BUS.post(new dev.jonas.opus.forge.event.entity.player.PlayerEvent
                .PlayerRespawnEvent(newP, alive)));
        // Fabric passes (entity, player) but the tracking events take the player first.
        net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents.START_TRACKING.register((e, p) ->
            BUS.post(new dev.jonas.opus.forge.event.entity.player.PlayerEvent.StartTracking(p, e)));
        net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents.STOP_TRACKING.register((e, p) ->
            BUS.post(new dev.jonas.opus.forge.event.entity.player.PlayerEvent.StopTracking(p, e)));
        // Block interaction: respect any crossloader cancellation, else pass.
        net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.register((p, l, h, hit) -> {
            var e = BUS.fire(new dev.jonas.opus.forge.event.entity.player.PlayerInteractEvent
                .RightClickBlock(p, h, hit));
            // Same mapping as for item use: a cancel reporting field_5811 becomes field_5814, and
            // no cancel gives field_5811.
            return e.isCanceled()
                ? (e.getCancellationResult() == net.minecraft.class_1269.field_5811
                    ? net.minecraft.class_1269.field_5814 : e.getCancellationResult())
                : net.minecraft.class_1269.field_5811;
        });
    }

    /**
     * Loads and initialises the named class, failing with an {@link IllegalStateException}
     * if it cannot be found.
     */
    static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The ClassNotFoundException is kept as the cause.
            throw new IllegalStateException(e);
        }
    }
}

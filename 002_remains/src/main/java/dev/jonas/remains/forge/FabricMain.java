/*
 * Bridges Fabric API callbacks onto a shared Forge-style event bus so the mod's subscribers can
 * run on Fabric. onInitialize starts server tracking, builds the mod, subscribes each class named
 * in Subscribers.COMMON, flushes deferred registrations and posts the setup events in a fixed
 * order. It then registers one Fabric listener per game hook. Each listener turns the callback's
 * arguments into the matching bus event, and two hooks read a fired event back to wrap its
 * listeners or pick a return value.
 */
package dev.jonas.remains.forge;

import dev.jonas.remains.CorpseBlockEntity;
import dev.jonas.remains.RemainsMod;
import dev.jonas.remains.forge.event.AddReloadListenerEvent;
import dev.jonas.remains.forge.event.BuildCreativeModeTabContentsEvent;
import dev.jonas.remains.forge.event.RegisterCommandsEvent;
import dev.jonas.remains.forge.event.TickEvent;
import dev.jonas.remains.forge.event.entity.EntityAttributeCreationEvent;
import dev.jonas.remains.forge.event.entity.EntityJoinLevelEvent;
import dev.jonas.remains.forge.event.entity.player.PlayerEvent;
import dev.jonas.remains.forge.event.entity.player.PlayerInteractEvent;
import dev.jonas.remains.forge.event.level.ChunkEvent;
import dev.jonas.remains.forge.event.level.LevelEvent;
import dev.jonas.remains.forge.fml.LogicalSide;
import dev.jonas.remains.forge.fml.event.lifecycle.FMLCommonSetupEvent;
import dev.jonas.remains.forge.registries.DataPackRegistryEvent;
import dev.jonas.remains.forge.registries.DeferredRegister;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.minecraft.class_1269;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3302;
import net.minecraft.class_3695;
import net.minecraft.class_7923;

/**
 * Fabric entry point: subscribes the {@link Subscribers#COMMON} classes and
 * forwards Fabric API events onto the Forge-style event bus.
 */
public final class FabricMain implements ModInitializer {
    /**
     * The same singleton that Hooks posts to, so events from mixins and from these callbacks reach
     * one set of subscribers.
     */
    private static final Bus BUS = Bus.INSTANCE;

    @Override
    public void onInitialize() {
        // Registers the server lifecycle listeners before any server can start, so Server.get sees
        // the first SERVER_STARTING.
        Server.init();
        new RemainsMod();

        // Each name is resolved through load; with the list as shown, the loop runs zero times.
        for (String name : Subscribers.COMMON)
            BUS.subscribe(load(name), false);

        // Registration runs after construction and subscribing, and the three setup events follow
        // it in this fixed order.
        DeferredRegister.registerAll();
        BUS.post(new FMLCommonSetupEvent());
        BUS.post(new DataPackRegistryEvent.NewRegistry());
        BUS.post(new EntityAttributeCreationEvent());

        // fire returns the posted event, so the listeners that subscribers added to it can be read
        // back here.
        AddReloadListenerEvent reload = BUS.fire(new AddReloadListenerEvent());
        int n = 0;
        for (class_3302 l : reload.listeners) {
            // Ids come from list position, so they are distinct within one run: three listeners
            // get remains:reload_0, remains:reload_1 and remains:reload_2.
            class_2960 id = new class_2960("remains", "reload_" + n++);
            ResourceManagerHelper.get(class_3264.field_14190).registerReloadListener(
                    new IdentifiableResourceReloadListener() {
                        @Override
                        public class_2960 getFabricId() {
                            return id;
                        }

                        @Override
                        public CompletableFuture<Void> method_25931(class_3302.class_4045 barrier,
                                class_3300 manager, class_3695 prep, class_3695 apply, Executor background, Executor game) {
                            return l.method_25931(barrier, manager, prep, apply, background, game);
                        }

                        @Override
                        public String method_22322() {
                            return l.method_22322();
                        }
                    });
        }

        ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.register((be, level) -> {
            // Other block entity types are ignored; only a CorpseBlockEntity gets its onLoad call.
            if (be instanceof CorpseBlockEntity corpse)
                corpse.onLoad();
        });

        // Each server and world tick yields two bus events, START before END; world tick events
        // are tagged LogicalSide.SERVER.
        ServerTickEvents.START_SERVER_TICK.register(s -> BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, s)));
        ServerTickEvents.END_SERVER_TICK.register(s -> BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, s)));
        ServerTickEvents.START_WORLD_TICK.register(l -> BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, l)));
        ServerTickEvents.END_WORLD_TICK.register(l -> BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, l)));

        // Fabric passes dispatcher, context, environment, while the event constructor takes
        // dispatcher, environment, context, hence the reordering.
        CommandRegistrationCallback.EVENT.register((d, ctx, env) -> BUS.post(new RegisterCommandsEvent(d, env, ctx)));

        // A tab gets an event only when method_29113 finds a key for it in field_44687; when the
        // Optional is empty, nothing is posted.
        ItemGroupEvents.MODIFY_ENTRIES_ALL.register((tab, entries) -> class_7923.field_44687
                .method_29113(tab)
                .ifPresent(key -> BUS.post(new BuildCreativeModeTabContentsEvent(key, entries))));

        ServerEntityEvents.ENTITY_LOAD.register((e, level) -> BUS.post(new EntityJoinLevelEvent(e, level, false)));
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk) -> BUS.post(new ChunkEvent.Load(chunk, level, false)));
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) -> BUS.post(new ChunkEvent.Unload(chunk, level)));
        ServerWorldEvents.LOAD.register((s, level) -> BUS.post(new LevelEvent.Load(level)));
        ServerWorldEvents.UNLOAD.register((s, level) -> BUS.post(new LevelEvent.Unload(level)));

        // Both connection events pass the handler's field_14140 rather than the handler itself.
        ServerPlayConnectionEvents.JOIN.register((h, sender, s) ->
                BUS.post(new PlayerEvent.PlayerLoggedInEvent(h.field_14140)));
        ServerPlayConnectionEvents.DISCONNECT.register((h, s) ->
                BUS.post(new PlayerEvent.PlayerLoggedOutEvent(h.field_14140)));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((p, from, to) ->
                BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p, from.method_27983(), to.method_27983())));
        // Carries the persisted player data over to the new player entity.
        ServerPlayerEvents.COPY_FROM.register((old, now, alive) -> {
            // The copy is written under the same PlayerPersisted key via method_10553, and the
            // write is skipped when method_33133 is true for the read compound, leaving the new
            // entity's data untouched.
            class_2487 kept = Persist.of(old).method_10562("PlayerPersisted");
            if (!kept.method_33133())
                Persist.of(now).method_10566("PlayerPersisted", kept.method_10553());
        });
        ServerPlayerEvents.AFTER_RESPAWN.register((old, now, alive) ->
                BUS.post(new PlayerEvent.PlayerRespawnEvent(now, alive)));
        // Fabric gives entity then player, while the event takes player then entity.
        EntityTrackingEvents.START_TRACKING.register((e, p) ->
                BUS.post(new PlayerEvent.StartTracking(p, e)));
        EntityTrackingEvents.STOP_TRACKING.register((e, p) ->
                BUS.post(new PlayerEvent.StopTracking(p, e)));

        UseBlockCallback.EVENT.register((p, level, hand, hit) -> {
            PlayerInteractEvent.RightClickBlock e = BUS.fire(new PlayerInteractEvent.RightClickBlock(p, hand, hit));
            // If the event is not canceled, the result is field_5811. If it is canceled, the
            // result is the event's cancellation result, except that field_5811 is swapped for
            // field_5814. So a canceled event with result field_5811 returns field_5814, and one
            // with any other result returns that result unchanged.
            return e.isCanceled()
                    ? (e.getCancellationResult() == class_1269.field_5811 ? class_1269.field_5814 : e.getCancellationResult())
                    : class_1269.field_5811;
        });
    }

    /**
     * Wraps the checked ClassNotFoundException in IllegalStateException, so a name that does not
     * resolve stops onInitialize at the subscribe loop.
     */
    static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

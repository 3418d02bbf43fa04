/*
 * Sets the mod up when the loader constructs it: registers the common, mob and client configs,
 * installs OpusHooks behind RemainsHooks, calls Telemetry.join, then asks each subsystem to
 * register itself, most of them on the mod bus passed in. Reload, command and entity-join
 * listeners go on the global NeoForge bus instead. Each register class calls the static alias
 * helper on its DeferredRegister just before handing it to the bus, so ids saved under the old
 * namespace keep resolving.
 */
package dev.jonas.remains.opus;

import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.fml.ModContainer;
import dev.jonas.opus.neo.fml.common.Mod;
import dev.jonas.opus.neo.fml.loading.FMLEnvironment;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.AddReloadListenerEvent;
import dev.jonas.opus.neo.neoforge.event.entity.EntityJoinLevelEvent;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.remains.RemainsHooks;
import dev.jonas.remains.opus.arms.Arms;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.opus.boss.Feedback;
import dev.jonas.remains.opus.boss.King;
import dev.jonas.remains.opus.chronicle.BestiaryHandover;
import dev.jonas.remains.opus.chronicle.Chronicle;
import dev.jonas.remains.opus.chronicle.ChronicleEvents;
import dev.jonas.remains.opus.chronicle.Journey;
import dev.jonas.remains.opus.chronicle.Remark;
import dev.jonas.remains.opus.gear.Aurum;
import dev.jonas.remains.opus.gear.Bombs;
import dev.jonas.remains.opus.kin.Kins;
import dev.jonas.remains.opus.living.Ambush;
import dev.jonas.remains.opus.living.Figures;
import dev.jonas.remains.opus.living.GeneralArts;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.opus.living.Roaming;
import dev.jonas.remains.opus.living.Roles;
import dev.jonas.remains.opus.living.Speech;
import dev.jonas.remains.opus.living.Succession;
import dev.jonas.remains.opus.living.Wanderer;
import dev.jonas.remains.opus.net.OpusNetwork;
import dev.jonas.remains.opus.social.Grudges;
import dev.jonas.remains.opus.social.Lines;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Titles;
import dev.jonas.remains.opus.social.TradeData;
import dev.jonas.remains.opus.war.War;
import dev.jonas.remains.opus.works.DwarfWork;
import dev.jonas.remains.opus.world.GreatHall;
import dev.jonas.remains.opus.world.WorldVersion;
import dev.jonas.remains.opus.world.grand.NearSpawn;
import dev.jonas.remains.telemetry.Telemetry;

import net.minecraft.class_2960;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Mod entry point: registers Opus's configs, registries and events. */
@Mod("opus")
public final class Opus {
    /** The mod id. */
    public static final String MODID = "opus";

    /**
     * Registers the old "remains_opus" id of every entry of {@code registry} as an alias of its current id, so
     * worlds saved under that namespace still load.
     */
    public static void alias(DeferredRegister<?> registry) {
        // Only entries already declared get an alias, so callers run this after their holders
        // exist and before register(bus); the register classes here call it from their own
        // register method, which runs after their static fields are set. Example: the item
        // opus:chronicle also answers to remains_opus:chronicle, with the path kept and only the
        // namespace swapped.
        for (DeferredHolder<?, ? extends Object> entry : registry.getEntries())
            registry.addAlias(class_2960.method_60655("remains_opus", entry.getId().method_12832()),
                    entry.getId());
    }


    public static final Logger LOG = LoggerFactory.getLogger(MODID);

    /**
     * The loader calls this once, passing the mod's own event bus and container.
     */
    public Opus(IEventBus bus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, OpusConfig.SPEC);
        MobConfig.register(bus, container);
        // The client spec gets its own file name, so the map toggles are written to
        // opus-maps.toml.
        container.registerConfig(ModConfig.Type.CLIENT, OpusClientConfig.SPEC,
                "opus-maps.toml");
        // The class in the client package is referenced only on a physical client, so a dedicated
        // server never loads it.
        if (FMLEnvironment.dist.isClient())
            dev.jonas.remains.opus.client.OpusClientConfig.register(container);
        // From here the shared remains code asks OpusHooks for a player's people, figure and look,
        // and it passes corpse searches and takings to the Chronicle.
        RemainsHooks.set(new OpusHooks());
        Telemetry.join(MODID);

        OpusTelemetry.register();

        Feedback.register();
        Figures.register();
        DwarfWork.register(bus);
        Bombs.register(bus);
        King.register(bus);
        OpusItems.register(bus);
        OpusBlocks.register(bus);
        Arms.register(bus);
        Aurum.register(bus);
        OpusParticles.register(bus);
        OpusSounds.register(bus);
        OpusComponents.register(bus);
        OpusFeatures.register(bus);
        OpusStructures.register(bus);
        NearSpawn.register();
        GreatHall.register();
        OpusEntities.register(bus);
        Beasts.register(bus);

        Titles.register(bus);
        Chronicle.register(bus);
        ChronicleEvents.register();
        Remark.register();
        Journey.register();
        BestiaryHandover.register();
        Roaming.register();
        War.register();
        GeneralArts.register();
        Ambush.register();
        Succession.register();
        Wanderer.register();
        Social.register(bus);
        Kins.register(bus);
        WorldVersion.register();

        // Network payloads are declared when the mod bus fires the event that
        // OpusNetwork::register takes, not at this call.
        bus.addListener(OpusNetwork::register);
        OpusTab.register(bus);
        // Reload, command and entity-join events are fired on the global game bus, not the mod
        // bus, so these three listeners go there.
        NeoForge.EVENT_BUS.addListener(Opus::reload);
        NeoForge.EVENT_BUS.addListener(OpusCommands::register);
        /* Entities tagged "remains_boss_rock" are not loaded back from disk. */
        NeoForge.EVENT_BUS.addListener(((EntityJoinLevelEvent e) -> {
            // loadedFromDisk is true only for entities read back from saved chunks, so a tagged
            // entity that is spawned fresh still joins; cancelling the event keeps the loaded one
            // out of the level.
            if (e.loadedFromDisk() && e.getEntity().method_5752().contains("remains_boss_rock"))
                e.setCanceled(true);
        }));
    }

    /** The data-pack reload listeners. */
    private static void reload(AddReloadListenerEvent e) {
        // A fresh instance of each listener is handed over every time the event fires.
        e.addListener(new Roles());
        e.addListener(new TradeData());
        e.addListener(new Speech());
        e.addListener(new Lines());
        e.addListener(new Grudges());
    }
}

/*
 * Mod entry point. NeoForge builds it with the mod event bus, and the constructor attaches every
 * deferred register to that bus and registers both config specs. It adds listeners on the mod bus
 * for the data pack pose registry, the vanilla functional blocks tab and network setup. It adds
 * listeners on the game bus for data reload listeners and commands. It also defines the mod's own
 * creative tab, which lists corpse variants, blood and the chronicle, plus extras that appear only
 * when the matching Edition check is on.
 */
package dev.jonas.remains;

import dev.jonas.remains.chronicle.Chronicle;
import dev.jonas.remains.chronicle.ChronicleEvents;
import dev.jonas.remains.living.FolkEggItem;
import dev.jonas.remains.living.RemainsEntities;
import dev.jonas.remains.living.Roaming;
import dev.jonas.remains.living.Roles;
import dev.jonas.remains.living.Speech;
import dev.jonas.remains.menu.RemainsMenus;
import dev.jonas.remains.net.RemainsNetwork;
import dev.jonas.remains.outfit.Outfits;
import dev.jonas.remains.social.Grudges;
import dev.jonas.remains.social.Lines;
import dev.jonas.remains.social.Social;
import dev.jonas.remains.social.SocialItems;
import dev.jonas.remains.story.Stories;
import dev.jonas.remains.world.Banners;
import dev.jonas.remains.world.RemainsFeatures;
import dev.jonas.remains.world.RemainsStructures;
import dev.jonas.remains.world.SceneLog;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(RemainsMod.MODID)
public class RemainsMod {

    public static final String MODID = "remains";
    /**
     * Shared logger named after the mod id, for use anywhere in the mod.
     */
    public static final Logger LOG = LoggerFactory.getLogger(MODID);

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The tab icon is a bones-stage corpse with an unknown cause and the default person.
     * withTabsBefore places the tab after the spawn eggs tab.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("remains", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.remains"))
                    .icon(() -> RemainsBlocks.stack(CorpseStage.BONES, CauseOfDeath.UNKNOWN, Person.DEFAULT))
                    .withTabsBefore(CreativeModeTabs.SPAWN_EGGS)
                    .displayItems((params, out) -> {
                        // Adds one fresh corpse for each variant index of each race, from 0 to
                        // variants() - 1. A race reporting 3 variants adds 3 stacks.
                        for (Race race : Race.values())
                            for (int v = 0; v < race.variants(); v++)
                                out.accept(RemainsBlocks.stack(CorpseStage.FRESH, CauseOfDeath.UNKNOWN,
                                        new Person(race, v)));
                        // Then, for each race, one stack per stage using variant 0, so every stage
                        // can be seen on every race.
                        for (Race race : Race.values())
                            for (CorpseStage stage : CorpseStage.values())
                                out.accept(RemainsBlocks.stack(stage, CauseOfDeath.UNKNOWN,
                                        new Person(race, 0)));
                        // Finally, one fresh body per cause, all using the default person.
                        for (CauseOfDeath cause : CauseOfDeath.values())
                            out.accept(RemainsBlocks.stack(CorpseStage.FRESH, cause, Person.DEFAULT));
                        out.accept(new ItemStack(RemainsBlocks.BLOOD_ITEM.get()));
                        out.accept(new ItemStack(RemainsBlocks.CHRONICLE.get()));
                        if (Edition.living()) {
                            out.accept(new ItemStack(SocialItems.COPPER.get()));
                            out.accept(new ItemStack(SocialItems.SILVER.get()));
                            out.accept(new ItemStack(SocialItems.GOLD.get()));
                        }
                        // Each banner is built with params.holders(), the registry lookup the tab
                        // is given. One egg item is added per entry in RemainsEntities.EGGS.
                        if (Edition.bosses()) {
                            for (Banners.Faction f : Banners.Faction.values())
                                out.accept(Banners.item(params.holders(), f));
                            for (RemainsEntities.Egg egg : RemainsEntities.EGGS)
                                out.accept(FolkEggItem.of(egg));
                        }
                    })
                    .build());

    public RemainsMod(IEventBus bus, ModContainer container) {
        RemainsBlocks.register(bus);
        RemainsBlockEntities.register(bus);
        RemainsComponents.register(bus);
        RemainsParticles.register(bus);
        RemainsMenus.register(bus);
        RemainsFeatures.register(bus);
        RemainsStructures.register(bus);
        RemainsEntities.register(bus);
        Chronicle.register(bus);
        ChronicleEvents.register();
        SceneLog.register();
        Roaming.register();
        Social.register(bus);
        TABS.register(bus);

        // The common spec holds gameplay settings. The client spec only affects drawing and camera
        // effects.
        container.registerConfig(ModConfig.Type.COMMON, RemainsConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, RemainsClientConfig.SPEC);

        // Registry, creative tab and network setup events fire on the mod bus. Reload and command
        // events fire on the game bus, so those two listeners go on NeoForge.EVENT_BUS.
        bus.addListener(RemainsMod::registries);
        bus.addListener(RemainsMod::creative);
        bus.addListener(RemainsNetwork::register);
        NeoForge.EVENT_BUS.addListener(RemainsMod::reload);
        NeoForge.EVENT_BUS.addListener(RemainsCommands::register);
    }

    private static void registries(DataPackRegistryEvent.NewRegistry e) {
        // CorpsePose entries load from data packs. Passing the codec again as the network codec
        // makes the registry sync to clients.
        e.dataPackRegistry(CorpsePose.REGISTRY, CorpsePose.CODEC, CorpsePose.CODEC);
    }

    /** Adds the plain corpse item to the functional blocks tab. */
    private static void creative(BuildCreativeModeTabContentsEvent e) {
        // ResourceKey instances are interned, so comparing by reference is enough to pick out the
        // vanilla functional blocks tab.
        if (e.getTabKey() != CreativeModeTabs.FUNCTIONAL_BLOCKS) return;
        e.accept(new ItemStack(RemainsBlocks.CORPSE_ITEM.get()));
    }

    private static void reload(AddReloadListenerEvent e) {
        // Fresh listener instances are added each time the event fires, so every reload starts
        // from new objects.
        e.addListener(new Outfits());
        e.addListener(new Stories());
        e.addListener(new Roles());
        e.addListener(new Speech());
        e.addListener(new Lines());
        e.addListener(new Grudges());
    }
}

/*
 * Connects the mod's blocks, entities, menus, items and particles to their client-side visuals as
 * the mod bus fires its startup events. Each static handler answers one registration event on its
 * own: renderers, model layers, the corpse screen, a custom item renderer, item property
 * functions, egg tint colours and particle providers. The only state kept is the corpse item
 * renderer, which is built on first use.
 */
package dev.jonas.remains.client;

import dev.jonas.remains.RemainsBlockEntities;
import dev.jonas.remains.RemainsBlocks;
import dev.jonas.remains.RemainsComponents;
import dev.jonas.remains.RemainsParticles;
import dev.jonas.remains.living.FolkEggItem;
import dev.jonas.remains.living.RemainsEntities;
import dev.jonas.remains.menu.RemainsMenus;
import dev.jonas.remains.social.SocialItems;

import java.util.List;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.item.CompassItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Loaded only on the client side and subscribed to the mod bus, where these registration events
 * are posted.
 */
@EventBusSubscriber(modid = "remains", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RemainsClient {

    private RemainsClient() {
    }

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        // Each renderer is given as a constructor reference that the game calls later with its
        // rendering context, one per block entity or entity type.
        e.registerBlockEntityRenderer(RemainsBlockEntities.CORPSE.get(), CorpseRenderer::new);
        e.registerEntityRenderer(RemainsEntities.FOLK.get(), FolkRenderer::new);
        e.registerEntityRenderer(RemainsEntities.SPELL_BOLT.get(), SpellRenderers.Bolt::new);
        e.registerEntityRenderer(RemainsEntities.FALLING_BODY.get(), FallingBodyRenderer::new);
        e.registerEntityRenderer(RemainsEntities.ECHO.get(), EchoRenderer::new);
        e.registerEntityRenderer(RemainsEntities.BONE_SPIKE.get(), SpellRenderers.Spike::new);
        e.registerEntityRenderer(RemainsEntities.ROOTS.get(), SpellRenderers.Root::new);
    }

    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // CorpseModels adds its own layer definitions to this event.
        CorpseModels.register(e);
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent e) {
        // Opens CorpseScreen on the client whenever a menu of the corpse type is opened for this
        // player.
        e.register(RemainsMenus.CORPSE.get(), CorpseScreen::new);
    }

    @SubscribeEvent
    public static void items(RegisterClientExtensionsEvent e) {
        e.registerItem(new IClientItemExtensions() {
            // Built on the first request for a custom renderer and then returned for every later
            // call, so one instance serves all corpse item stacks.
            private CorpseItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new CorpseItemRenderer();
                }
                return renderer;
            }
        }, RemainsBlocks.CORPSE_ITEM.get());
    }

    /**
     * The chronicle points at its stored target like a compass; "tracking" is 1
     * when that target lies in the viewer's dimension, 0 otherwise.
     */
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        // Queued to run on the main thread after the parallel setup phase, and the property
        // registrations below happen there.
        e.enqueueWork(() -> {
            final Item chronicle = RemainsBlocks.CHRONICLE.get();
            final DataComponentType<GlobalPos> target = RemainsComponents.TARGET.get();
            // The vanilla compass function does the pointing. It reads the target from the TARGET
            // component, so a stack without one gives a null target.
            ItemProperties.register(chronicle, ResourceLocation.fromNamespaceAndPath("remains", "angle"),
                    new CompassItemPropertyFunction((level, stack, entity) -> stack.get(target)));
            ItemProperties.register(chronicle, ResourceLocation.fromNamespaceAndPath("remains", "tracking"),
                    (stack, level, entity, seed) -> {
                        final GlobalPos t = stack.get(target);
                        // Prefers the level passed in and falls back to the holder's level. With
                        // neither, for example a stack drawn with no level or entity, tracking
                        // stays 0, as it does when the target is in another dimension from the
                        // viewer.
                        final net.minecraft.world.level.Level l = level != null ? level
                                : entity != null ? entity.level() : null;
                        return t != null && l != null && t.dimension() == l.dimension() ? 1 : 0;
                    });
            // coin stacks pick their model by count: one coin, a few, ten or more
            for (final DeferredItem<Item> coin : List.of(SocialItems.COPPER, SocialItems.SILVER,
                    SocialItems.GOLD)) {
                // All three coins share one "coins" property. A count of 1 gives 0, 2 to 9 gives
                // 0.5, and 10 or more gives 1, so a stack of 5 shows the middle model.
                ItemProperties.register(coin.get(),
                        ResourceLocation.fromNamespaceAndPath("remains", "coins"),
                        (stack, level, entity, seed) -> stack.getCount() >= 10 ? 1 : stack.getCount() > 1 ? 0.5F : 0);
            }
        });
    }

    @SubscribeEvent
    public static void colours(RegisterColorHandlersEvent.Item e) {
        // Tint index 0 colours the base and any other index the spots. A stack with no egg data
        // falls back to a fixed grey pair.
        e.register((stack, tint) -> {
            final RemainsEntities.Egg egg = FolkEggItem.egg(stack);
            if (egg == null) {
                return tint == 0 ? 0xFF8A8A8A : 0xFFD0D0D0;
            }
            // OR-ing in 0xFF000000 sets the alpha byte to full whatever the stored colour holds,
            // so the tint is drawn opaque.
            return tint == 0 ? egg.faction().colour | 0xFF000000 : egg.spots() | 0xFF000000;
        }, RemainsEntities.FOLK_EGG.get());
    }

    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent e) {
        // FLY has its own provider. The remaining eight share SpellParticle.Provider, and each
        // lambda pairs the sprite set the event supplies with a fixed Kind.
        e.registerSpriteSet(RemainsParticles.FLY.get(), FlyParticle.Provider::new);
        e.registerSpriteSet(RemainsParticles.EMBER.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.EMBER));
        e.registerSpriteSet(RemainsParticles.MOTE.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.MOTE));
        e.registerSpriteSet(RemainsParticles.SHARD.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.SHARD));
        e.registerSpriteSet(RemainsParticles.PETAL.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.PETAL));
        e.registerSpriteSet(RemainsParticles.RING.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.RING));
        e.registerSpriteSet(RemainsParticles.HEX.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.HEX));
        e.registerSpriteSet(RemainsParticles.SLIT.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.SLIT));
        e.registerSpriteSet(RemainsParticles.SNORE.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.SNORE));
    }
}

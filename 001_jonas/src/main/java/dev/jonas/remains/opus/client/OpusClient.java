/*
 * Hooks the mod's client side into the event bus: each static handler takes one registration event
 * and hands it the renderers, layer definitions, item-property functions, item colours, HUD layers
 * or particle providers it collects. The setup handler also fills the two Titles hooks with
 * TitleFx and adds a post-tick listener before queuing the item-property work, which ends with
 * arms(). Most property functions return 0, 0.5 or 1, while pull returns a fraction, so model
 * variants can be picked by value. The class keeps no fields; every member is static.
 */
package dev.jonas.remains.opus.client;

import dev.jonas.opus.neo.api.distmarker.Dist;
import dev.jonas.opus.neo.bus.api.SubscribeEvent;
import dev.jonas.opus.neo.client.LegacyItemProperties;
import dev.jonas.opus.neo.fml.common.EventBusSubscriber;
import dev.jonas.opus.neo.fml.event.lifecycle.FMLClientSetupEvent;
import dev.jonas.opus.neo.neoforge.client.event.ClientTickEvent;
import dev.jonas.opus.neo.neoforge.client.event.EntityRenderersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterClientReloadListenersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterColorHandlersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterGuiLayersEvent;
import dev.jonas.opus.neo.neoforge.client.event.RegisterParticleProvidersEvent;
import dev.jonas.opus.neo.neoforge.client.gui.VanillaGuiLayers;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.registries.DeferredItem;
import dev.jonas.remains.opus.OpusBlocks;
import dev.jonas.remains.opus.OpusComponents;
import dev.jonas.remains.opus.OpusItems;
import dev.jonas.remains.opus.OpusParticles;
import dev.jonas.remains.opus.ability.Abilities;
import dev.jonas.remains.opus.arms.Arms;
import dev.jonas.remains.opus.arms.Bow;
import dev.jonas.remains.opus.arms.Crossbow;
import dev.jonas.remains.opus.beast.BeastFx;
import dev.jonas.remains.opus.beast.Beasts;
import dev.jonas.remains.opus.beast.Forged;
import dev.jonas.remains.opus.boss.King;
import dev.jonas.remains.opus.gear.Bombs;
import dev.jonas.remains.opus.gear.Heist;
import dev.jonas.remains.opus.living.FolkEggItem;
import dev.jonas.remains.opus.living.OpusEntities;
import dev.jonas.remains.opus.social.SocialItems;
import dev.jonas.remains.opus.social.Titles;
import dev.jonas.remains.opus.works.DwarfWork;

import java.util.List;

import net.minecraft.class_1764;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_4013;
import net.minecraft.class_6344;
import net.minecraft.class_9278;
import net.minecraft.class_9334;
import net.minecraft.class_953;

/**
 * Client-side registration: renderers, models, item properties, colours, HUD layers and particles.
 */
@EventBusSubscriber(modid = "opus", value = Dist.CLIENT)
public final class OpusClient {

    /**
     * Not meant to be instantiated, since every member is static.
     */
    private OpusClient() {
    }

    /**
     * The lambda needs a target type, and the cast to class_4013 supplies it so the event accepts
     * it as a reload listener.
     */
    @SubscribeEvent
    public static void reloads(RegisterClientReloadListenersEvent e) {
        // Re-wraps the language on every resource reload.
        e.registerReloadListener((class_4013) rm -> MissingLang.wrap());
    }

    /**
     * Binds each entity and block-entity type to a renderer constructor; every type is read
     * through get() at the time this event fires.
     */
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer(OpusEntities.FOLK.get(), FolkRenderer::new);
        // UNDEAD reuses FolkRenderer, so both types are drawn by the same renderer class.
        e.registerEntityRenderer(OpusEntities.UNDEAD.get(), FolkRenderer::new);
        e.registerEntityRenderer(Abilities.POWER_BLOCK.get(), PowerBlockRenderer::new);
        e.registerEntityRenderer(Abilities.POWER_ORB.get(), PowerOrbRenderer::new);
        e.registerEntityRenderer(Abilities.MOTHER_ARM.get(), MotherArmRenderer::new);
        e.registerEntityRenderer(Abilities.POWER_SHAPE.get(), PowerShapeRenderer::new);
        e.registerEntityRenderer(OpusEntities.SPELL_BOLT.get(), SpellRenderers.Bolt::new);
        e.registerEntityRenderer(OpusEntities.ECHO.get(), EchoRenderer::new);
        e.registerEntityRenderer(OpusEntities.DOORWAY.get(), DoorwayRenderer::new);
        e.registerEntityRenderer(OpusEntities.BONE_SPIKE.get(), SpellRenderers.Spike::new);
        e.registerEntityRenderer(OpusEntities.ROOTS.get(), SpellRenderers.Root::new);
        e.registerEntityRenderer(OpusEntities.WARG.get(), WargRenderer::new);
        e.registerEntityRenderer(King.THROWN.get(), KingRenderers.Thrown::new);
        e.registerEntityRenderer(King.WALL.get(), KingRenderers.Wall::new);
        e.registerEntityRenderer(King.ROOT_FANG.get(), KingRenderers.Fang::new);
        e.registerBlockEntityRenderer(DwarfWork.PEDESTAL_BE.get(), PedestalRenderer::new);
        e.registerBlockEntityRenderer(DwarfWork.STATUE_BE.get(), StatueRenderer::new);
        e.registerBlockEntityRenderer(DwarfWork.VAULT_DOOR_BE.get(), VaultDoorRenderer::new);
        // The bomb and smoke entities use game renderer classes (class_953, class_6344) directly
        // instead of classes from this package.
        e.registerEntityRenderer(Bombs.BOMB.get(), class_953::new);
        e.registerEntityRenderer(Bombs.SMOKE.get(), class_6344::new);
        e.registerEntityRenderer(Beasts.BRANN.get(), BrannRenderer::new);
    }

    /**
     * VaultDoorRenderer and WargModel register one layer each here, while FolkModels and
     * BeastModel add theirs through their own register methods, BeastModel given the names
     * deep_arm and brann.
     */
    @SubscribeEvent
    public static void layers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(VaultDoorRenderer.LAYER, VaultDoorRenderer::layer);
        FolkModels.register(e);
        e.registerLayerDefinition(WargModel.LAYER, WargModel::create);
        BeastModel.register(e, "deep_arm", "brann");
    }

    /**
     * The hook assignments and the tick listener happen at once, while the property registrations
     * go through enqueueWork and run as queued work.
     */
    @SubscribeEvent
    public static void setup(FMLClientSetupEvent e) {
        // After this, calls made through Titles.SHOW and Titles.EARNED reach TitleFx.animated and
        // TitleFx.earned.
        Titles.SHOW = TitleFx::animated;
        Titles.EARNED = TitleFx::earned;
        // Added by hand on the NeoForge bus for the Post phase, so TitleFx.tick runs after each
        // client tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post t) -> TitleFx.tick());
        // key_kind is checked ROYAL first, so a key passing method_57826 for both ROYAL and COPY
        // reads 1, COPY alone reads 0.5, and neither reads 0.
        e.enqueueWork(() -> {
            // Item property variants: key kind, trident throwing, shield blocking, chronicle compass, coin piles.
            LegacyItemProperties.register(OpusBlocks.VAULT_KEY.get(), class_2960.method_60655("opus", "key_kind"),
                    (stack, level, entity, seed) -> stack.method_57826(Heist.ROYAL.get()) ? 1f
                            : stack.method_57826(Heist.COPY.get()) ? 0.5f : 0f);
            // Reads 1 only with a non-null holder, method_6115 true and method_6030 returning this
            // very stack (a reference compare), otherwise 0.
            LegacyItemProperties.register(Forged.DEEP_TRIDENT.get(), class_2960.method_60655("opus", "throwing"),
                    (stack, level, entity, seed) -> entity != null && entity.method_6115() && entity.method_6030() == stack ? 1f : 0f);
            // Both shields show their blocking model while raised.
            for (class_1792 sh : new class_1792[]{King.SHIELD.get(), King.BARROW_SHIELD.get()})
                LegacyItemProperties.register(sh, class_2960.method_60656("blocking"),
                        (stack, level, entity, seed) -> entity != null && entity.method_6115() && entity.method_6030() == stack ? 1f : 0f);
            // The chronicle gets two properties built on one TARGET component: angle feeds the
            // stack's TARGET value to a LegacyItemProperties.Compass, and tracking compares that
            // target with the current level.
            class_1792 item = OpusItems.CHRONICLE.get();
            // Resolved once outside the lambdas, so every call of both properties reuses the same
            // component type.
            var target = OpusComponents.TARGET.get();
            LegacyItemProperties.register(item, class_2960.method_60655("opus", "angle"),
                    new LegacyItemProperties.Compass((l, s, ent) -> s.method_58694(target)));
            LegacyItemProperties.register(item, class_2960.method_60655("opus", "tracking"),
                    (stack, level, entity, seed) -> {
                        var t = stack.method_58694(target);
                        // Prefers the level argument and falls back to the holder's method_73183;
                        // with neither, l stays null and tracking reads 0.
                        class_1937 l = level != null ? level : entity != null ? entity.method_73183() : null;
                        // The == is a reference compare of comp_2207 with method_27983, and a
                        // stack without TARGET also reads 0.
                        return t != null && l != null && t.comp_2207() == l.method_27983() ? 1f : 0f;
                    });
            // Coin piles step by method_7947: 10 or more reads 1, 2 to 9 reads 0.5 and 1 reads 0,
            // so a stack of 5 shows the middle pile.
            for (DeferredItem<class_1792> coin : List.of(SocialItems.COPPER, SocialItems.SILVER, SocialItems.GOLD))
                LegacyItemProperties.register(coin.get(), class_2960.method_60655("opus", "coins"),
                        (stack, level, entity, seed) -> stack.method_7947() >= 10 ? 1f
                                : stack.method_7947() > 1 ? 0.5f : 0f);
            // Runs inside the same queued work, after every other property above.
            arms();
        });
    }

    /** Draw and charge properties for the bows and the crossbow. */
    private static void arms() {
        // Built with the one-argument method_60656, unlike the two-argument opus keys, and reused
        // across all three bows and the crossbow.
        class_2960 pull = class_2960.method_60656("pull");
        class_2960 pulling = class_2960.method_60656("pulling");
        // One pulling function shared by every bow, with the same test as the trident and shields.
        LegacyItemProperties.Fn drawing = (stack, level, entity, seed) ->
                entity != null && entity.method_6115() && entity.method_6030() == stack ? 1f : 0f;
        for (DeferredItem<Bow> bow : List.of(Arms.LONGBOW, Arms.SHORTBOW, Arms.VOIDBOW)) {
            // Read once per bow before its lambda, so pull, the difference of method_7935 and
            // method_6014 divided by draw, uses that bow's value; with draw 20 and a difference of
            // 10, pull reads 0.5.
            int draw = bow.get().draw;
            LegacyItemProperties.register(bow.get(), pull,
                    (stack, level, entity, seed) -> entity != null && entity.method_6030() == stack
                            ? (float) (stack.method_7935(entity) - entity.method_6014()) / draw : 0f);
            LegacyItemProperties.register(bow.get(), pulling, drawing);
        }
        // The crossbow's pull divides the same difference by class_1764.method_7775 instead of a
        // fixed draw, and reads 0 once method_7781 holds for the stack.
        Crossbow cb = Arms.CROSSBOW.get();
        LegacyItemProperties.register(cb, pull,
                (stack, level, entity, seed) -> entity != null && !class_1764.method_7781(stack)
                        ? (float) (stack.method_7935(entity) - entity.method_6014())
                        / class_1764.method_7775(stack, entity) : 0f);
        // Pulling only while loading a crossbow that is not yet charged.
        LegacyItemProperties.register(cb, pulling,
                (stack, level, entity, seed) -> entity != null && entity.method_6115()
                        && entity.method_6030() == stack && !class_1764.method_7781(stack) ? 1f : 0f);
        // charged mirrors method_7781 directly, with no holder needed.
        LegacyItemProperties.register(cb, class_2960.method_60656("charged"),
                (stack, level, entity, seed) -> class_1764.method_7781(stack) ? 1f : 0f);
        // firework reads 1 when the class_9334.field_49649 component is present and its
        // method_57438 check passes for class_1802.field_8639; a missing component reads 0.
        LegacyItemProperties.register(cb, class_2960.method_60656("firework"),
                (stack, level, entity, seed) -> {
                    class_9278 shots = stack.method_58694(class_9334.field_49649);
                    return shots != null && shots.method_57438(class_1802.field_8639) ? 1f : 0f;
                });
    }

    /**
     * FolkEggItem.egg reads the stamp; layer 0 takes the base colour and any other layer the
     * spots.
     */
    @SubscribeEvent
    public static void colours(RegisterColorHandlersEvent.Item e) {
        // A faction-stamped egg wears its faction's colours; an unstamped one plain greys.
        e.register((stack, layer) -> {
            OpusEntities.Egg egg = FolkEggItem.egg(stack);
            // An unstamped egg gets 0xFF8A8A8A on layer 0 and 0xFFD0D0D0 on every other layer.
            if (egg == null) return layer == 0 ? 0xFF8A8A8A : 0xFFD0D0D0;
            // OR with 0xFF000000 forces a full alpha byte, so a faction colour of 0x3366CC comes
            // out as 0xFF3366CC.
            return layer == 0 ? egg.faction().colour | 0xFF000000 : egg.spots() | 0xFF000000;
        }, OpusEntities.FOLK_EGG.get());
    }

    /**
     * companions sits above CAMERA_OVERLAYS, the power bar above HOTBAR. The other two both sit above CHAT.
     */
    @SubscribeEvent
    public static void hud(RegisterGuiLayersEvent e) {
        e.registerAbove(VanillaGuiLayers.CAMERA_OVERLAYS,
                class_2960.method_60655("opus", "companions"), Companions::render);
        e.registerAbove(VanillaGuiLayers.HOTBAR,
                class_2960.method_60655("opus", "power_bar"), PowerBar::render);
        // The layer id merrow_note is drawn by VaskarNote, so the id and the class do not share a
        // name.
        e.registerAbove(VanillaGuiLayers.CHAT,
                class_2960.method_60655("opus", "merrow_note"), VaskarNote::render);
        e.registerAbove(VanillaGuiLayers.CHAT,
                class_2960.method_60655("opus", "title_earned"), TitleFx::render);
    }

    /**
     * One provider class per family serves all its types, each given its sprite set and the Kind
     * of the same name: BeastFx types go to BeastParticle and OpusParticles types to
     * SpellParticle.
     */
    @SubscribeEvent
    public static void particles(RegisterParticleProvidersEvent e) {
        // Beast effects.
        e.registerSpriteSet(BeastFx.SMOKE.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.SMOKE));
        e.registerSpriteSet(BeastFx.FLAME.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.FLAME));
        e.registerSpriteSet(BeastFx.SPARK.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.SPARK));
        e.registerSpriteSet(BeastFx.FROST.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.FROST));
        e.registerSpriteSet(BeastFx.SHARD.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.SHARD));
        e.registerSpriteSet(BeastFx.SAND.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.SAND));
        e.registerSpriteSet(BeastFx.SPRAY.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.SPRAY));
        e.registerSpriteSet(BeastFx.INK.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.INK));
        e.registerSpriteSet(BeastFx.MAGMA.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.MAGMA));
        e.registerSpriteSet(BeastFx.DUST.get(), s -> new BeastParticle.Provider(s, BeastParticle.Kind.DUST));
        // Opus's own spell particles.
        e.registerSpriteSet(OpusParticles.EMBER.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.EMBER));
        e.registerSpriteSet(OpusParticles.MOTE.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.MOTE));
        // OpusParticles.SHARD and BeastFx.SHARD are separate types with separate providers and
        // kinds.
        e.registerSpriteSet(OpusParticles.SHARD.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.SHARD));
        e.registerSpriteSet(OpusParticles.PETAL.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.PETAL));
        e.registerSpriteSet(OpusParticles.RING.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.RING));
        e.registerSpriteSet(OpusParticles.HEX.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.HEX));
        e.registerSpriteSet(OpusParticles.SLIT.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.SLIT));
        e.registerSpriteSet(OpusParticles.SNORE.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.SNORE));
        e.registerSpriteSet(OpusParticles.FLASH.get(), s -> new SpellParticle.Provider(s, SpellParticle.Kind.FLASH));
    }
}

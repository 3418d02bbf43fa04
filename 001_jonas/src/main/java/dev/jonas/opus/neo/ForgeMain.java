package dev.jonas.opus.neo;

import dev.jonas.opus.forge.api.distmarker.Dist;
import dev.jonas.opus.forge.common.MinecraftForge;
import dev.jonas.opus.forge.event.AddPackFindersEvent;
import dev.jonas.opus.forge.event.TickEvent;
import dev.jonas.opus.forge.event.entity.EntityAttributeModificationEvent;
import dev.jonas.opus.forge.event.entity.SpawnPlacementRegisterEvent;
import dev.jonas.opus.forge.event.entity.living.LivingAttackEvent;
import dev.jonas.opus.forge.event.entity.living.LivingDamageEvent;
import dev.jonas.opus.forge.event.entity.living.LivingHurtEvent;
import dev.jonas.opus.forge.event.entity.player.PlayerEvent;
import dev.jonas.opus.forge.event.level.ExplosionEvent;
import dev.jonas.opus.forge.eventbus.api.EventPriority;
import dev.jonas.opus.forge.eventbus.api.IEventBus;
import dev.jonas.opus.forge.fml.common.Mod;
import dev.jonas.opus.forge.fml.event.lifecycle.FMLCommonSetupEvent;
import dev.jonas.opus.forge.fml.javafmlmod.FMLJavaModLoadingContext;
import dev.jonas.opus.forge.fml.loading.FMLEnvironment;
import dev.jonas.opus.neo.fml.ModContainer;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.event.brewing.RegisterBrewingRecipesEvent;
import dev.jonas.opus.neo.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.tick.LevelTickEvent;
import dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent;
import dev.jonas.opus.neo.neoforge.event.tick.ServerTickEvent;
import dev.jonas.opus.neo.neoforge.network.event.RegisterPayloadHandlersEvent;
import dev.jonas.opus.v21.Blasts;
import dev.jonas.opus.v21.Packs;
import dev.jonas.opus.v21.V;
import dev.jonas.remains.opus.Opus;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3264;
import net.minecraft.class_3288;
import net.minecraft.class_5352;

/**
 * Mod entrypoint: the constructor wires the Forge mod and game buses onto the neoforge-style Bus,
 * and the order of steps matters.
 */
@Mod("opus")
public final class ForgeMain {
  private static final Bus BUS = Bus.INSTANCE;

  // Tracks incoming-damage scaling between LivingAttackEvent and LivingHurtEvent (same identity).
  private static final Map<class_1309, Float> INCOMING = new WeakHashMap<>();

  @SuppressWarnings("removal")
  public ForgeMain() {
    IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

    // Expose the bundled resourcepacks/opus_over folder as a built-in, always-enabled pack.
    modBus.addListener(
        (AddPackFindersEvent e) ->
            Packs.add(
                e,
                new class_2960("opus", "resourcepacks/opus_over"),
                class_3264.field_14190,
                class_2561.method_43470("Opus"),
                class_5352.field_25348,
                true,
                class_3288.class_3289.field_14280));

    // Construct the Opus entrypoint with our neoforge event bus.
    new Opus(BUS, new ModContainer("opus"));

    // Register common-side NeoForge-event subscribers onto the declared bus.
    for (String name : Subscribers.COMMON) {
      // A misspelled or missing subscriber class throws IllegalStateException here and aborts mod
      // construction.
      BUS.register(load(name));
    }

    // Client-only: register the client subscribers and mod-bus listeners here, behind an explicit
    // side check. Server jars will reference ForgeClient; only clients ever construct it.
    if (FMLEnvironment.dist == Dist.CLIENT) {
      ForgeClient.init();
    }

    // Payload registrars collected during construction.
    BUS.post(new RegisterPayloadHandlersEvent());

    // Register Opus's attributes and ensure every living entity type carries SCALE.
    V.ATTRIBUTES.register(BUS);
    // SCALE is added only where it is missing, so types that already carry it are left unchanged.
    modBus.addListener(
        (EntityAttributeModificationEvent e) -> {
          for (class_1299<? extends class_1309> type : e.getTypes()) {
            if (!e.has(type, V.SCALE.get())) {
              e.add(type, V.SCALE.get());
            }
          }
        });

    // Brewing recipes are registered from common setup.
    modBus.addListener(
        (FMLCommonSetupEvent e) -> e.enqueueWork(() -> BUS.post(new RegisterBrewingRecipesEvent())));

    // Forward placement-registration onto the neoforge bus.
    modBus.addListener(
        (SpawnPlacementRegisterEvent e) -> BUS.post(new RegisterSpawnPlacementsEvent(e)));

    // Game-side tick/entity events onto the neoforge bus.
    IEventBus game = MinecraftForge.EVENT_BUS;
    // For all three tick bridges, START becomes Pre and any other phase becomes Post.
    game.addListener(
        (TickEvent.ServerTickEvent e) ->
            BUS.post(
                e.phase == TickEvent.Phase.START
                    ? new ServerTickEvent.Pre(e.getServer())
                    : new ServerTickEvent.Post(e.getServer())));
    game.addListener(
        (TickEvent.LevelTickEvent e) ->
            BUS.post(
                e.phase == TickEvent.Phase.START
                    ? new LevelTickEvent.Pre(e.level)
                    : new LevelTickEvent.Post(e.level)));
    game.addListener(
        (TickEvent.PlayerTickEvent e) ->
            BUS.post(
                e.phase == TickEvent.Phase.START
                    ? new PlayerTickEvent.Pre(e.player)
                    : new PlayerTickEvent.Post(e.player)));

    // Incoming-damage modifier: server-side LivingIncomingDamageEvent posted at HIGH priority;
    // cancelling it cancels the attack, a changed amount is stashed as a ratio for LivingHurtEvent.
    game.addListener(
        EventPriority.HIGH,
        (LivingAttackEvent e) -> {
          // Client-side levels are skipped, so the incoming event and its stored ratio exist only
          // on the server.
          if (e.getEntity().method_37908().field_9236) {
            return;
          }
          // A ratio left by an earlier attack whose hurt event never came no longer applies.
          synchronized (INCOMING) {
            INCOMING.remove(e.getEntity());
          }
          LivingIncomingDamageEvent incoming =
              BUS.post(
                  new LivingIncomingDamageEvent(e.getEntity(), e.getSource(), e.getAmount()));
          // Cancellation wins, and any amount changed on a cancelled event is ignored.
          if (incoming.isCanceled()) {
            e.setCanceled(true);
          } else if (incoming.getAmount() != e.getAmount()) {
            // WeakHashMap is not thread-safe, so every access to INCOMING locks on the map.
            synchronized (INCOMING) {
              // The change is stored as a ratio. For example, attack 10 raised to 15 gives 1.5,
              // and a later hurt amount of 8 becomes 12. Math.max keeps the divisor above zero
              // when the attack amount is 0.
              INCOMING.put(e.getEntity(), incoming.getAmount() / Math.max(e.getAmount(), 1e-6F));
            }
          }
        });
    game.addListener(
        EventPriority.HIGH,
        (LivingHurtEvent e) -> {
          Float scale;
          synchronized (INCOMING) {
            // Removing the entry means a ratio applies to one hurt event only; weak keys let stale
            // entries go with their entity.
            scale = INCOMING.remove(e.getEntity());
          }
          if (scale != null) {
            // At HIGH priority, listeners running later see the scaled amount.
            e.setAmount(e.getAmount() * scale);
          }
        });

    // Outgoing damage: Pre at NORMAL applies getNewDamage; Post at LOWEST unless cancelled.
    game.addListener(
        (LivingDamageEvent e) ->
            e.setAmount(
                BUS.post(
                        new dev.jonas.opus.neo.neoforge.event.entity.living.LivingDamageEvent.Pre(
                            e.getEntity(), e.getSource(), e.getAmount()))
                    .getNewDamage()));
    // LOWEST lets Post see the amount after all other listeners; both amount arguments get that
    // same final value.
    game.addListener(
        EventPriority.LOWEST,
        (LivingDamageEvent e) -> {
          if (!e.isCanceled()) {
            BUS.post(
                new dev.jonas.opus.neo
                    .neoforge
                    .event
                    .entity
                    .living
                    .LivingDamageEvent
                    .Post(e.getEntity(), e.getSource(), e.getAmount(), e.getAmount()));
          }
        });

    // Sparing blasts.
    game.addListener((ExplosionEvent.Detonate e) -> Blasts.detonate(e));

    // Copy attachments from the old player to the new one on clone.
    game.addListener((PlayerEvent.Clone e) -> Attach.copy(e.getOriginal(), e.getEntity(), e.isWasDeath()));
  }

  /**
   * Wraps ClassNotFoundException so callers need no checked handling; Class.forName also
   * initialises the class.
   */
  static Class<?> load(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}

package dev.jonas.remains.opus.kin;

import dev.jonas.opus.neo.V11;
import dev.jonas.opus.neo.bus.api.IEventBus;
import dev.jonas.opus.neo.neoforge.attachment.Attach;
import dev.jonas.opus.neo.neoforge.attachment.AttachmentType;
import dev.jonas.opus.neo.neoforge.common.NeoForge;
import dev.jonas.opus.neo.neoforge.event.entity.EntityJoinLevelEvent;
import dev.jonas.opus.neo.neoforge.event.entity.living.LivingIncomingDamageEvent;
import dev.jonas.opus.neo.neoforge.event.entity.player.PlayerEvent;
import dev.jonas.opus.neo.neoforge.event.tick.PlayerTickEvent;
import dev.jonas.opus.neo.neoforge.network.PacketDistributor;
import dev.jonas.opus.neo.neoforge.network.event.RegisterPayloadHandlersEvent;
import dev.jonas.opus.neo.neoforge.network.handling.IPayloadContext;
import dev.jonas.opus.neo.neoforge.registries.DeferredHolder;
import dev.jonas.opus.neo.neoforge.registries.DeferredRegister;
import dev.jonas.opus.neo.neoforge.registries.NeoForgeRegistries;
import dev.jonas.remains.Race;
import dev.jonas.remains.opus.Opus;
import dev.jonas.remains.opus.OpusConfig;
import dev.jonas.remains.opus.client.KinClient;
import dev.jonas.remains.opus.living.Faction;
import dev.jonas.remains.opus.living.Folk;
import dev.jonas.remains.opus.living.Wanderer;
import dev.jonas.remains.opus.social.Quest;
import dev.jonas.remains.opus.social.Social;
import dev.jonas.remains.opus.social.Standing;
import dev.jonas.remains.telemetry.Telemetry;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1665;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4844;
import net.minecraft.class_5134;
import net.minecraft.class_6544;
import net.minecraft.class_6833;
import net.minecraft.class_6862;
import net.minecraft.class_6872;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7869;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/** Player kin: the chosen race, its attribute modifiers and perks, client sync, and the homecoming and rite quests. */
public final class Kins {
  private Kins() {}

  /** The chosen kin, stored on the player and kept through death. */
  public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "opus");
  public static final DeferredHolder<AttachmentType<?>, AttachmentType<Kin>> KIN = ATTACHMENTS.register("kin", () -> AttachmentType.builder(() -> Kin.NONE)
      .serialize(Kin.CODEC).copyOnDeath().build());

  /**
   * Attachments and payloads go on the given bus. Game events go on NeoForge.EVENT_BUS.
   */
  public static void register(final IEventBus bus) {
    ATTACHMENTS.register(bus);
    bus.addListener(Kins::payloads);
    NeoForge.EVENT_BUS.addListener(Kins::login);
    NeoForge.EVENT_BUS.addListener(Kins::respawn);
    NeoForge.EVENT_BUS.addListener(Kins::changedDimension);
    NeoForge.EVENT_BUS.addListener(Kins::tracking);
    NeoForge.EVENT_BUS.addListener(Kins::arrow);
    NeoForge.EVENT_BUS.addListener(Kins::rage);
    NeoForge.EVENT_BUS.addListener(Kins::tick);
  }

  public static Kin of(final class_1657 player) { return Attach.get(player, KIN); }

  public static Race race(final class_1657 player) { return of(player).race(); }

  /** Whether the peoples feature is enabled in the config. */
  public static boolean on() { return OpusConfig.PEOPLES.get(); }

  private record Mod(class_6880<class_1320> attribute, double amount, class_1322.class_1323 op) {}
  private static final class_1322.class_1323 ADD = class_1322.class_1323.field_6328;
  private static final class_1322.class_1323 BASE = class_1322.class_1323.field_6330;

  /** Attribute modifiers for each race's body. */
  public static List<Mod> mods(final Race r) {
    return switch (r) {
      case ORC -> List.of(new Mod(class_5134.field_47760, 0.08, ADD), new Mod(class_5134.field_23716, 4.0, ADD),
          new Mod(class_5134.field_23721, 1.5, ADD), new Mod(class_5134.field_23719, -0.03, BASE),
          new Mod(class_5134.field_23718, 0.15, ADD));
      case ELF -> List.of(new Mod(class_5134.field_47760, 0.05, ADD), new Mod(class_5134.field_23716, -2.0, ADD),
          new Mod(class_5134.field_23721, -0.5, ADD), new Mod(class_5134.field_23719, 0.08, BASE),
          new Mod(class_5134.field_23728, 0.12, BASE), new Mod(class_5134.field_49079, 1.5, ADD));
      case DWARF -> List.of(new Mod(class_5134.field_47760, -0.15, ADD), new Mod(class_5134.field_23716, 2.0, ADD),
          new Mod(class_5134.field_23721, 0.5, ADD), new Mod(class_5134.field_23719, -0.08, BASE),
          new Mod(class_5134.field_23718, 0.25, ADD), new Mod(class_5134.field_49076, 0.2, BASE),
          new Mod(class_5134.field_51579, -0.3, BASE));
      default -> List.of();
    };
  }

  /**
   * This list must hold every attribute that any race in mods uses. apply only removes modifiers
   * from attributes listed here, so a missing one would keep an old race's modifier after a
   * change.
   */
  private static final List<class_6880<class_1320>> ALL = List.of(class_5134.field_47760, class_5134.field_23716,
      class_5134.field_23721, class_5134.field_23719, class_5134.field_23718, class_5134.field_23728,
      class_5134.field_49079, class_5134.field_49076, class_5134.field_51579);

  /** One modifier id per attribute: opus:kin/<attribute path>. */
  private static class_2960 id(final class_6880<class_1320> attribute) {
    // An attribute holder without a key falls back to the path kin/x, and all such attributes
    // would share that id.
    return class_2960.method_60655("opus", "kin/" + attribute.method_40230().map(k -> k.method_29177().method_12832()).orElse("x"));
  }

  /** Removes every kin modifier, reapplies the current race's ones when enabled, and clamps health. Idempotent. */
  public static void apply(final class_3222 player) {
    final Kin kin = of(player);
    for (final class_6880<class_1320> attribute : ALL) {
      final class_1324 inst = player.method_5996(attribute);
      if (inst != null) inst.method_6200(id(attribute));
    }
    // Old modifiers are always removed first, so calling this again or changing race never stacks
    // modifiers. When the feature is off, none are left.
    if (on()) for (final Mod mod : mods(kin.race())) {
      final class_1324 inst = player.method_5996(mod.attribute());
      if (inst != null) inst.method_26837(new class_1322(id(mod.attribute()), mod.amount(), mod.op()));
    }
    // Removing modifiers can lower method_6063, so method_6032 is clamped down to it afterwards.
    if (player.method_6032() > player.method_6063()) player.method_6033(player.method_6063());
  }

  // ---- sync -----------------------------------------------------------

  /** The player's kin, sent to the player and everyone tracking them. */
  public record Sync(UUID player, int race, int look, boolean chosen, int parts) implements class_8710 {
    public static final class_8710.class_9154<Sync> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("opus", "kin_sync"));
    /**
     * The codec fields are listed in constructor order. Adding a field means changing both.
     */
    public static final class_9139<ByteBuf, Sync> STREAM_CODEC = class_9139.method_56906(
        class_4844.field_48453, Sync::player,
        class_9135.field_48550, Sync::race, class_9135.field_48550, Sync::look, class_9135.field_48547, Sync::chosen,
        class_9135.field_49675, Sync::parts, Sync::new);

    public Kin kin() {
      final Race found = Race.byId(race);
      // Sync does not carry welcomed, so the client copy sets it equal to chosen. Ids that do not
      // map to a playable race become HUMAN.
      return new Kin(Kin.playable(found) ? found : Race.HUMAN, look, chosen, chosen, parts);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
  }

  /** Server to owner: open the kin screen, for the first choice or again after a reset. */
  public record Ask(boolean again) implements class_8710 {
    public static final class_8710.class_9154<Ask> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("opus", "kin_ask"));
    public static final class_9139<ByteBuf, Ask> STREAM_CODEC = class_9139.method_56434(
        class_9135.field_48547, Ask::again, Ask::new);
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
  }

  /** Owner to server: the chosen race, look and parts. */
  public record Choose(int race, int look, int parts) implements class_8710 {
    public static final class_8710.class_9154<Choose> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("opus", "kin_choose"));
    public static final class_9139<ByteBuf, Choose> STREAM_CODEC = class_9139.method_56436(
        class_9135.field_48550, Choose::race, class_9135.field_48550, Choose::look,
        class_9135.field_49675, Choose::parts, Choose::new);
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
  }

  /** Server to owner: an empty signal for the client turntable. */
  public record Turntable() implements class_8710 {
    public static final class_8710.class_9154<Turntable> TYPE =
        new class_8710.class_9154<>(class_2960.method_60655("opus", "turntable"));
    public static final class_9139<ByteBuf, Turntable> STREAM_CODEC = class_9139.method_56431(new Turntable());
    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
  }

  private static void payloads(final RegisterPayloadHandlersEvent event) {
    event.registrar("1")
        .playToClient(Sync.TYPE, Sync.STREAM_CODEC, (msg, ctx) -> ctx.enqueueWork(() -> KinClient.sync(msg)))
        .playToClient(Ask.TYPE, Ask.STREAM_CODEC, (msg, ctx) -> ctx.enqueueWork(() -> KinClient.ask(msg.again())))
        .playToServer(Choose.TYPE, Choose.STREAM_CODEC, Kins::chosen)
        .playToClient(Turntable.TYPE, Turntable.STREAM_CODEC, (msg, ctx) -> ctx.enqueueWork(() -> KinClient.turntable()));
  }

  private static Sync sync(final class_3222 player) {
    final Kin kin = of(player);
    // The race is sent as its enum ordinal and read back with Race.byId, so byId must map ordinals
    // back. Reordering Race changes the ids on the wire.
    return new Sync(player.method_5667(), kin.race().ordinal(), kin.look(), kin.chosen(), kin.parts());
  }

  public static void send(final class_3222 player) {
    PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, sync(player));
  }

  // ---- the lifecycle --------------------------------------------------

  private static void login(final PlayerEvent.PlayerLoggedInEvent event) {
    if (!(event.getEntity() instanceof final class_3222 player)) return;
    apply(player); // the modifiers are transient, so they are reapplied
    send(player);
    // The kin screen is requested only while the feature is on. A player who logs in while it is
    // off is asked at the next login after it is turned on.
    if (on() && !of(player).chosen()) PacketDistributor.sendToPlayer(player, new Ask(false)); // not chosen yet: open the kin screen
  }

  private static void respawn(final PlayerEvent.PlayerRespawnEvent event) {
    if (!(event.getEntity() instanceof final class_3222 player)) return;
    apply(player);
    // The player respawns at full value, measured against the maximum the new modifiers give.
    player.method_6033(player.method_6063()); // respawn at full health under the kin's maximum
    send(player);
  }

  private static void changedDimension(final PlayerEvent.PlayerChangedDimensionEvent event) {
    if (event.getEntity() instanceof final class_3222 player) send(player);
  }

  private static void tracking(final PlayerEvent.StartTracking event) {
    // Only the player who starts tracking receives the update, and only when the tracked entity is
    // a player.
    if (event.getTarget() instanceof final class_3222 seen && event.getEntity() instanceof final class_3222 looker) PacketDistributor.sendToPlayer(looker, sync(seen));
  }

  // ---- choosing and changing -------------------------------------------

  /** Handles a client's choice; ignored once a kin has been chosen. Unplayable races fall back to human. */
  private static void chosen(final Choose msg, final IPayloadContext ctx) {
    ctx.enqueueWork(() -> {
      if (!(ctx.player() instanceof final class_3222 player) || !on()) return;
      final Kin was = of(player);
      if (was.chosen()) return; // first choice only
      Race r = Race.byId(msg.race());
      if (!Kin.playable(r)) r = Race.HUMAN;
      set(player, new Kin(r, Math.floorMod(msg.look(), Kin.looks(r)), true, true, msg.parts()), !was.welcomed());
    });
  }

  /** Stores the kin, reapplies and syncs it. {@code firstChoice} also grants the starting reputation, announces the choice and starts the homecoming quest. */
  public static void set(final class_3222 player, final Kin kin, final boolean firstChoice) {
    Attach.set(player, KIN, kin);
    apply(player);
    // Later calls keep method_6032 only up to the maximum that apply clamped it to.
    if (player.method_6032() < player.method_6063() && firstChoice) player.method_6033(player.method_6063()); // only a first choice heals to full
    send(player);
    if (!firstChoice) return;
    final Standing s = Social.of(player);
    for (final Faction faction : Faction.values()) {
      final int delta = Kin.startRep(kin.race(), faction);
      // Factions with a zero starting delta are left as they are.
      if (delta != 0) s.setRep(faction, s.rep(faction) + delta);
    }
    Attach.set(player, Social.STANDING, s);
    player.method_7353(class_2561.method_43471("kin.opus.chosen." + kin.race().method_15434())
        .method_27692(class_124.field_1076), false);
    player.method_51469().method_8396(null, player.method_24515(), class_3417.field_15195, class_3419.field_15248, 0.5F, 1.2F);
    Telemetry.count("opus.kin." + kin.race().method_15434());
    homecoming(player, kin.race());
  }

  // ---- the task ---------------------------------------------------------

  /** Drops the player's running home search. */
  public static void dropHomecoming(final class_3222 player) { SOUGHT.remove(player.method_5667()); }

  /** Starts the story quest to find the race's home faction; its target is filled in later by {@link #seek}. */
  private static void homecoming(final class_3222 player, final Race r) {
    final Faction f = Kin.home(r);
    if (f == null || !(player.method_51469() instanceof final class_3218 level)) return;
    // With to null, the quest starts with no target, dim opus:nowhere and the player's position as
    // home. seek later sets target, home and dim once a structure is found.
    final class_2338 to = null; // found later by the search
    // The cached search from an earlier choice is dropped, so it does not go on looking for the
    // old faction's home.
    SOUGHT.remove(player.method_5667()); // any earlier search starts over
    final Standing s = Social.of(player);
    // At most one homecoming quest exists. A new choice replaces the old one, and it is put at
    // index 0.
    s.quests.removeIf(q -> q.place.equals(HOME)); // replaces the quest of an earlier choice
    final Quest q = new Quest();
    q.type = Quest.Type.STORY;
    q.main = true;
    q.item = "kin_home_" + r.method_15434();
    q.place = HOME;
    q.giverName = "";
    q.faction = f.method_15434();
    q.dim = to != null ? "minecraft:overworld" : "opus:nowhere";
    q.home = to != null ? to : player.method_24515();
    q.target = to;
    q.need = 1;
    q.made = level.method_75260();
    // The seed depends only on the item string, so it is the same for every player of a race.
    q.seed = q.item.hashCode();
    s.quests.add(0, q); // listed first
    Attach.set(player, Social.STANDING, s);
    player.method_7353(class_2561.method_43471("kin.opus.task." + r.method_15434())
        .method_27692(class_124.field_1065), false);
  }

  /** A running home search: candidates, index of the next one, start time, reach in chunks, and chunks already tried. */
  private record Search(List<Candidate> places, int[] next, long made, int reach, Set<Long> tried) {}
  private record Candidate(class_1923 chunk, class_6880<class_3195> what, class_6874 how, double far) {}
  private static final Map<UUID, Search> SOUGHT = new HashMap<>();
  private static final int REACH = 64;

  /** Checks one candidate per call for the home quest's structure in the overworld. Each exhausted search doubles the reach from 64 up to 256 chunks; after that it waits a minute before starting over at 64. */
  private static void seek(final class_3222 player) {
    if (!(player.method_51469() instanceof final class_3218 level) || level.method_27983() != class_1937.field_25179) return;
    final Standing s = Social.of(player);
    Quest q = null;
    for (final Quest mine : s.quests) if (mine.place.equals(HOME)) q = mine;
    // The search stops and its state is dropped once the quest is gone or already has a target.
    if (q == null || q.target != null) { SOUGHT.remove(player.method_5667()); return; }
    Faction f = null;
    for (final Faction mine : Faction.values()) if (mine.method_15434().equals(q.faction)) f = mine;
    if (f == null) return;
    Search search = SOUGHT.get(player.method_5667());
    // Back-off: once a search at reach 256 is used up, nothing is tried until 1200 ticks have
    // passed since that search was built. The reach goes 64, 128, 256, then waits and starts again
    // at 64.
    if (search != null && search.next[0] >= search.places.size() && search.reach >= 256 && level.method_75260() - search.made < 1200) return;
    if (search == null || search.next[0] >= search.places.size()) {
      // Growing the reach keeps the tried set, so chunks checked at 64 are not checked again at
      // 128. Only a fresh start at 64 clears it.
      final boolean anew = search == null || search.reach >= 256;
      final int reach = anew ? 64 : search.reach * 2;
      final Set<Long> tried = anew ? new HashSet<>() : search.tried;
      List<Candidate> list = candidates(level, player.method_24515(), f, reach);
      list.removeIf(c -> tried.contains(c.chunk.method_8324()));
      // The list is already sorted nearest first, so keeping the first 24 after filtering keeps
      // the nearest untried ones.
      if (list.size() > 24) list = new ArrayList<>(list.subList(0, 24)); // only the nearest two dozen
      search = new Search(list, new int[1], level.method_75260(), reach, tried);
      SOUGHT.put(player.method_5667(), search);
      // An empty list is stored anyway. On the next call, next[0] >= size (0 >= 0) counts it as
      // used up, so the reach grows, or the wait starts at 256.
      if (search.places.isEmpty()) return;
    }
    // The index lives in an int[1] because record fields are final. It moves forward before the
    // lookup, so each call uses up exactly one candidate whatever the result.
    final Candidate candidate = search.places.get(search.next[0]++);
    search.tried.add(candidate.chunk.method_8324());
    final long start = System.nanoTime();
    final class_6833 there = level.method_27056().method_39783(candidate.chunk, candidate.what.comp_349(), candidate.how, false);
    final long elapsed = (System.nanoTime() - start) / 1_000_000;
    if (elapsed > 50) Opus.LOG.debug("home search: {} ms for one place", elapsed);
    // On field_36240 the chunk stays in tried and the quest keeps no target, so the next call
    // moves on to the next candidate.
    if (there == class_6833.field_36240) return;
    final class_2338 to = candidate.how.method_41636(candidate.chunk);
    q.target = to;
    q.home = to;
    q.dim = "minecraft:overworld";
    Attach.set(player, Social.STANDING, s);
    SOUGHT.remove(player.method_5667());
  }

  /** Random-spread placements of the faction's home structures within {@code reach} chunks, in a biome that allows them, nearest first. */
  private static List<Candidate> candidates(final class_3218 level, final class_2338 from, final Faction f, final int reach) {
    final List<Candidate> out = new ArrayList<>();
    final class_2378<class_3195> registry = level.method_30349().method_30530(class_7924.field_41246);
    final Optional<class_6885.class_6888<class_3195>> set = registry.method_46733(class_6862.method_40092(class_7924.field_41246,
        class_2960.method_60655("remains", "home/" + f.method_15434())));
    // If the faction has no home tag, every search finds nothing, and seek keeps growing the reach
    // and then waiting.
    if (set.isEmpty()) return out;
    final class_7869 state = level.method_14178().method_46642();
    final class_1966 biomes = level.method_14178().method_12129().method_12098();
    final class_6544.class_6552 sampler = level.method_14178().method_41248().method_42371();
    final int cx = from.method_10263() >> 4;
    final int cz = from.method_10260() >> 4;
    for (final class_6880<class_3195> what : set.get()) for (final class_6874 how : state.method_46708(what)) {
      if (!(how instanceof final class_6872 spread)) continue;
      // A spacing of zero is raised to 1 so the floorDiv calls below never divide by zero.
      final int step = Math.max(1, spread.method_41632());
      // the spacing-aligned regions covering the reach around the player
      final int rx0 = Math.floorDiv(cx - reach, step), rx1 = Math.floorDiv(cx + reach, step);
      final int rz0 = Math.floorDiv(cz - reach, step), rz1 = Math.floorDiv(cz + reach, step);
      for (int rx = rx0; rx <= rx1; rx++) for (int rz = rz0; rz <= rz1; rz++) {
        final class_1923 chunk = spread.method_40169(state.method_46714(), rx * step, rz * step);
        if (!how.method_41639(state, chunk.field_9181, chunk.field_9180)) continue;
        // The biome is sampled once per candidate, at height 16, and the structure is kept only if
        // that one sample is allowed.
        final class_6880<class_1959> biome = biomes.method_38109(chunk.method_33940() >> 2, 16, chunk.method_33942() >> 2, sampler);
        if (what.comp_349().method_41607().method_40241(biome)) {
          final double dx = chunk.field_9181 - cx, dz = chunk.field_9180 - cz;
          // far is the squared distance in chunks. For example, dx 3 and dz 4 give 25. It is only
          // used to order candidates, so the square root is skipped.
          out.add(new Candidate(chunk, what, how, dx * dx + dz * dz));
        }
      }
    }
    out.sort(Comparator.comparingDouble(Candidate::far));
    return out;
  }

  /** Within 40 blocks of the found home: completes the quest, grants reputation and starts the rite. */
  private static void arrived(final class_3222 player) {
    final Standing s = Social.of(player);
    Quest q = null;
    for (final Quest mine : s.quests) if (mine.place.equals(HOME)) q = mine;
    if (q == null || q.target == null) return;
    // The quest's dim string must equal the player's current dimension id, so the placeholder
    // opus:nowhere never matches.
    if (!player.method_51469().method_27983().method_29177().toString().equals(q.dim)) return;
    // The distance is measured horizontally from the centre of the target block and ignores
    // height. 40 × 40 = 1600 is compared against the squared distance.
    final double dx = player.method_23317() - q.target.method_10263() - 0.5, dz = player.method_23321() - q.target.method_10260() - 0.5;
    if (dx * dx + dz * dz > 40 * 40) return;
    s.quests.remove(q);
    Attach.set(player, Social.STANDING, s);
    // If no faction name matches q.faction, TUSK receives the reputation and the rite.
    Faction f = Faction.TUSK;
    for (final Faction mine : Faction.values()) if (mine.method_15434().equals(q.faction)) f = mine;
    Social.rep(player, f, 10, false);
    player.method_7353(class_2561.method_43471("kin.opus.home." + race(player).method_15434())
        .method_27692(class_124.field_1065), false);
    player.method_51469().method_8396(null, player.method_24515(), class_3417.field_14709,
        class_3419.field_15248, 0.6F, 0.9F);
    rite(player, f, q.target);
  }

  /** Starts the race's first task for its people, given by the nearest living folk of the faction if any. Humans get none. */
  public static void rite(final class_3222 player, final Faction f, final class_2338 at) {
    final Race r = race(player);
    if (r == Race.HUMAN) return;
    final Standing s = Social.of(player);
    // A second rite is not started while one is open, whatever race or faction it was for.
    if (s.quests.stream().anyMatch(q -> q.place.equals(RITE))) return; // only one rite at a time
    final Quest q = new Quest();
    q.place = RITE;
    q.faction = f.method_15434();
    q.home = at;
    q.dim = "minecraft:overworld";
    q.made = player.method_51469().method_75260();
    q.seed = ("rite" + r.method_15434()).hashCode();
    switch (r) {
      case ORC -> { q.type = Quest.Type.HUNT; q.need = 5; q.reward = 40; }
      case ELF -> { q.type = Quest.Type.GATHER; q.item = "minecraft:oak_sapling"; q.need = 4; q.reward = 35; }
      // The default case covers DWARF and any other non-human race.
      default -> { q.type = Quest.Type.GATHER; q.item = "minecraft:raw_iron"; q.need = 8; q.reward = 45; }
    }
    q.rep = 8;
    final List<Folk> near = player.method_51469().method_8390(Folk.class, player.method_5829().method_1014(48.0),
        o -> o.method_5805() && o.faction() == f);
    // Sorted by squared distance, so the first entry is the nearest matching folk inside the
    // 48-block box.
    near.sort(Comparator.comparingDouble(player::method_5858));
    if (!near.isEmpty()) {
      q.giver = near.getFirst().method_5667();
      q.giverName = near.getFirst().given().isEmpty() ? near.getFirst().method_5477().getString() : near.getFirst().given();
    } else {
      final String n = f.method_15434();
      // Without nearby folk, the giver name is the faction name with a capital first letter. An
      // empty faction name would throw here.
      q.giverName = Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }
    s.quests.add(q);
    Attach.set(player, Social.STANDING, s);
    player.method_7353(class_2561.method_43471("kin.opus.rite." + r.method_15434())
        .method_27692(class_124.field_1065), false);
  }

  // ---- archery ------------------------------------------------------------

  /** Arrows newly shot by an elf get 15% more base damage. */
  private static void arrow(final EntityJoinLevelEvent event) {
    // Arrows loaded from disk are skipped, so the bonus is applied once, when the arrow is shot,
    // and not again each time its chunk reloads.
    if (event.loadedFromDisk() || !(event.getEntity() instanceof final class_1665 arrow) || !(arrow.method_24921() instanceof final class_3222 player)) return;
    if (!on() || race(player) != Race.ELF) return;
    arrow.method_7438(V11.baseDamage(arrow) * 1.15);
  }

  // ---- war and toil ------------------------------------------------------

  /** Orc rage: at 6 health or less, the orc's own direct hits deal 20% more. */
  private static void rage(final LivingIncomingDamageEvent event) {
    if (!(event.getSource().method_5529() instanceof final class_3222 player) || !on()) return;
    // Both source accessors must be the player, so damage dealt through another entity does not
    // count.
    if (race(player) == Race.ORC && player.method_6032() <= 6.0F && event.getSource().method_5526() == player) event.setAmount(event.getAmount() * 1.2F);
  }

  /**
   * The map is weak-keyed by the player object, so entries go away once a player object is no
   * longer referenced.
   */
  private static final Map<class_1657, Float> TIRED = new WeakHashMap<>();

  /** Per-tick race effects: orcs get 20% extra exhaustion on top of what they spent since the last tick; also drives the own-arms check and the home quest. */
  private static void tick(final PlayerTickEvent.Post event) {
    if (!(event.getEntity() instanceof final class_3222 player) || !on()) return;
    if (race(player) == Race.ORC) {
      final float now = player.method_7344().field_7752;
      final Float last = TIRED.put(player, now);
      if (last != null) {
        // Exhaustion drops by 4 each time a point is used up, so a lower value than last tick
        // means it wrapped. For example, last 3.5 and now 0.3 gives 0.3 + 4.0 - 3.5 = 0.8 spent.
        final float spent = now >= last ? now - last : now + 4.0F - last; // exhaustion wraps by 4 when a point is consumed
        // The reading is stored again after the bonus is added, so the 20% extra is not counted as
        // spending on the next tick and does not compound.
        if (spent > 0.0F && spent < 4.0F) { player.method_7344().method_7583(spent * 0.2F); TIRED.put(player, player.method_7344().field_7752); }
      }
    }
    // The checks use different offsets within the tick count (5, 0 and 20), so they land on
    // different ticks. seek tries one candidate every 40 ticks, so a batch of 24 takes 960 ticks.
    if (player.field_6012 % 10 == 5) ownArms(player);
    if (player.field_6012 % 40 == 0) arrived(player);
    if (player.field_6012 % 40 == 20) seek(player);
  }

  private static final class_2960 OWN_ARMS = class_2960.method_60655("opus", "kin/own_arms");

  /** Holding an opus item of the player's own people adds a 10% modifier; letting go removes it. */
  private static void ownArms(final class_3222 player) {
    final class_1324 speed = player.method_5996(class_5134.field_23723);
    if (speed == null) return;
    // Races other than orc, elf and dwarf match items that start with barrow_.
    final String prefix = switch (race(player)) { case ORC -> "tusk_"; case ELF -> "elven_"; case DWARF -> "dwarven_"; default -> "barrow_"; };
    final class_2960 key = class_7923.field_41178.method_10221(player.method_6047().method_7909());
    final boolean own = on() && key.method_12836().equals("opus") && key.method_12832().startsWith(prefix);
    // Nothing changes while the held item and the modifier already agree. Turning the feature off
    // removes the modifier on the next check.
    if (own == speed.method_6196(OWN_ARMS)) return;
    if (own) speed.method_26835(new class_1322(OWN_ARMS, 0.1, class_1322.class_1323.field_6331));
    else speed.method_6200(OWN_ARMS);
  }

  // ---- perception: the people as witnesses -------------------------------

  /** Whether the player's head is covered: head armour other than {@code field_8090}, or {@code field_17519}. */
  public static boolean masked(final class_1657 player, final class_1309 looker) {
    final class_1799 head = player.method_6118(class_1304.field_6169);
    // && binds tighter than ||, so field_17519 counts as covered whether or not the armour test
    // passes.
    return V11.armourIn(head, class_1304.field_6169) && !head.method_31574(class_1802.field_8090) || head.method_31574(class_1802.field_17519);
  }

  /** Whether folk of a faction hostile to the player's people recognise the player as their enemy. */
  public static boolean recognised(final Folk f, final class_1657 player) {
    if (!on()) return false;
    final Race mine = race(player);
    if (mine == Race.HUMAN) return false;
    final Faction own = Kin.home(mine);
    if (own == null || !f.faction().hostile(own) || f.faction() == own) return false;
    // This standing check comes after the race and faction checks, and it overrides race for any
    // faction where the player holds 10 or more.
    if (Social.of(player).rep(f.faction()) >= 10) return false; // enough standing with them outweighs race
    return !masked(player, f);
  }

  /** Oath cost: 40 for swearing to another race's people, otherwise 25. */
  public static int oath(final class_1657 player, final Faction side) {
    if (!on()) return 25;
    final Race mine = race(player), theirs = Kin.people(side);
    // Humans, and sides with no race of their own, always pay 25.
    return mine != Race.HUMAN && theirs != null && theirs != mine ? 40 : 25;
  }

  // ---- trade and reputation ----------------------------------------------

  /** Humans gain 10% more from positive reputation changes. */
  public static int gain(final class_1657 player, final int delta) {
    // Only gains are scaled, rounded to the nearest whole number. For example, 5 becomes 6 and 1
    // stays 1.
    return delta > 0 && on() && race(player) == Race.HUMAN ? Math.round(delta * 1.1F) : delta;
  }

  /** Trade discount: humans 10%, one's own people 5%, orcs pay 15% more except with the guild and bandits. */
  public static float discount(final class_1657 player, final Faction side) {
    if (!on()) return 0;
    final Race mine = race(player);
    if (mine == Race.HUMAN) return 0.1F;
    // This check comes before the orc surcharge, so an orc dealing with their own people gets 5%
    // off instead of paying more. A negative result is a surcharge.
    if (Kin.people(side) == mine) return 0.05F;
    return mine == Race.ORC && side != Faction.GUILD && side != Faction.BANDIT ? -0.15F : 0;
  }

  /** Hiring folk of one's own non-human race costs 75%. */
  public static float hire(final class_1657 player, final Folk f) {
    return on() && race(player) != Race.HUMAN && f.race() == race(player) ? 0.75F : 1;
  }

  /** Greeting key for folk meeting a non-human player, or null for humans and wanderers. */
  public static @Nullable String greeting(final Folk f, final class_1657 player) {
    if (!on()) return null;
    final Race mine = race(player);
    if (mine == Race.HUMAN || Wanderer.is(f)) return null;
    // Folk of the player's own race get the own greeting before any hostility is checked.
    if (f.race() == mine) return "kin.own." + mine.method_15434();
    final Faction own = Kin.home(mine);
    final boolean enemy = own != null && f.faction().hostile(own);
    return "kin.seen." + mine.method_15434() + (enemy ? ".enemy" : "");
  }

  /** Quest place of the homecoming quest. */
  public static final String HOME = "kin:home";

  // ---- quest lookups ------------------------------------------------------

  /** Quest place of the rite quest. */
  public static final String RITE = "kin:rite";
  /**
   * Returns the first homecoming quest's target, or null when there is no quest or its home has
   * not been found yet.
   */
  public static @Nullable class_2338 homeTarget(final class_3222 player) {
    for (final Quest q : Social.of(player).quests) if (q.place.equals(HOME)) return q.target;
    return null;
  }

  /** Clears the chosen flag, keeping the current kin, and asks the client to choose again. */
  public static void reset(final class_3222 player) {
    final Kin kin = of(player);
    // welcomed is kept, so the next choice counts as a repeat and grants no reputation, quest or
    // heal again.
    Attach.set(player, KIN, new Kin(kin.race(), kin.look(), false, kin.welcomed(), kin.parts()));
    send(player);
    PacketDistributor.sendToPlayer(player, new Ask(true));
  }
}

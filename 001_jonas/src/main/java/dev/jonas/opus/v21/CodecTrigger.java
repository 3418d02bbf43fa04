package dev.jonas.opus.v21;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_179;
import net.minecraft.class_195;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_2985;
import net.minecraft.class_3222;
import net.minecraft.class_5257;
import net.minecraft.class_5258;
import net.minecraft.class_5321;

// An advancement trigger whose instances are decoded from JSON with the provided codec; callers
// grant criteria by calling trigger(player, predicate) on their triggering path.
public abstract class CodecTrigger<T extends CodecTrigger.SimpleInstance> implements class_179<CodecTrigger.Inst<T>> {
  // Registry key under which triggers are registered by id.
  public static final class_5321<class_2378<class_179<?>>> REGISTRY =
      class_5321.method_29180(new class_2960("opus", "trigger_type"));

  // Player predicate codec: any input decodes to the empty predicate; encoding yields null.
  public static final Codec<class_5258> PLAYER =
      Codec.PASSTHROUGH.xmap(d -> class_5258.field_24388, p -> null);

  public interface SimpleInstance {
    Optional<class_5258> player();
  }

  /**
   * Always passes the empty player predicate to super; player matching happens in trigger via the
   * caller's test.
   */
  public static final class Inst<T> extends class_195 {
    public final T value;

    Inst(class_2960 id, T value) {
      super(id, class_5258.field_24388);
      this.value = value;
    }
  }

  /**
   * Placeholder id used until bind runs; instances decoded before that carry it.
   */
  private class_2960 id = new class_2960("opus", "unbound");
  /**
   * Keyed by tracker identity; each tracker holds its own listener set.
   */
  private final Map<class_2985, Set<class_179.class_180<Inst<T>>>> players = Maps.newIdentityHashMap();

  public abstract Codec<T> codec();

  /** Binds this singleton to its registry id; must run before any criterion registers. */
  public void bind(class_2960 id) {
    this.id = id;
  }

  @Override
  public class_2960 method_794() {
    return id;
  }

  @Override
  public void method_792(class_2985 adv, class_179.class_180<Inst<T>> l) {
    // The set drops a listener that is added twice.
    players.computeIfAbsent(adv, key -> Sets.newHashSet()).add(l);
  }

  @Override
  public void method_793(class_2985 adv, class_179.class_180<Inst<T>> l) {
    Set<class_179.class_180<Inst<T>>> set = players.get(adv);
    if (set != null) {
      set.remove(l);
      // Empty sets are removed so trackers with no listeners do not stay in the map.
      if (set.isEmpty()) {
        players.remove(adv);
      }
    }
  }

  @Override
  public void method_791(class_2985 adv) {
    // Drops every listener of this tracker at once.
    players.remove(adv);
  }

  @Override
  public Inst<T> method_795(JsonObject json, class_5257 ctx) {
    // getOrThrow(false, ...) throws on any parse error and rejects partial results; the error
    // consumer ignores the message.
    return new Inst<>(
        id,
        codec()
            .parse(JsonOps.INSTANCE, json)
            .getOrThrow(false, error -> {}));
  }

  /** Grants every listening criterion whose decoded predicate matches. */
  public void trigger(class_3222 player, Predicate<T> test) {
    class_2985 adv = player.method_14236();
    Set<class_179.class_180<Inst<T>>> set = players.get(adv);
    if (set == null || set.isEmpty()) {
      return;
    }
    // Matches are collected first, so the set is not being iterated while grants run and may
    // change it.
    List<class_179.class_180<Inst<T>>> met = new ArrayList<>();
    for (class_179.class_180<Inst<T>> listener : set) {
      if (test.test(listener.method_797().value)) {
        met.add(listener);
      }
    }
    for (class_179.class_180<Inst<T>> listener : met) {
      listener.method_796(adv);
    }
  }
}
